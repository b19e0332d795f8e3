/*
 * Backs a list of contact field types, drawing each row with an icon, a label and a background
 * color chosen by the row's position. getView reuses a row view and the holder stored as its tag,
 * then bindMenuItem tints a mutated copy of the background drawable and sets the icon and label
 * for the field type. Items are supplied whole through setItems and read back through getItems.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import aa.com.summit.beam.models.ContactFieldType;

public class FieldMenuAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList items;

    /**
     * There is one color per row position, so only the first seven rows can be bound; at position
     * seven or later the lookup in bindMenuItem throws, and getView prints it and returns the row
     * unbound.
     */
    private static final int[] menuColors = {
            R.color.contact_edit_menu_field_background_color_1,
            R.color.contact_edit_menu_field_background_color_2,
            R.color.contact_edit_menu_field_background_color_3,
            R.color.contact_edit_menu_field_background_color_4,
            R.color.contact_edit_menu_field_background_color_5,
            R.color.contact_edit_menu_field_background_color_6,
            R.color.contact_edit_menu_field_background_color_7,
    };

    public FieldMenuAdapter(Context context) {
        this.context = context;

        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");

        items = new ArrayList();
    }

    /**
     * Keeps the caller's list rather than a copy and notifies no observers, so the menu redraws
     * only after notifyDataSetChanged.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            EditFieldMenuItemHolder holder;

            // A new row is inflated with no parent and its child views are cached in a holder set
            // as the tag; a reused row gets its holder back from that tag.
            if (view == null) {
                view = inflater.inflate(R.layout.aa_contact_edit_field_menu_item, null);

                holder = new EditFieldMenuItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.contact_edit_menu_item_icon);
                holder.title = (TextView) view.findViewById(R.id.contact_edit_menu_item_title);
                holder.background = view.findViewById(R.id.contact_edit_menu_item_background);

                view.setTag(holder);
            } else {
                holder = (EditFieldMenuItemHolder) view.getTag();
            }

            bindMenuItem(holder, (ContactFieldType) getItem(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void bindMenuItem(EditFieldMenuItemHolder holder, ContactFieldType fieldType, int position) {
        // This assumes the background view's drawable is a GradientDrawable. It is mutated first
        // so that changing its color does not affect other views sharing the same resource.
        GradientDrawable drawable = (GradientDrawable) holder.background.getBackground().mutate();
        drawable.setColor(context.getResources().getColor(menuColors[position]));

        // A type without a case here leaves the icon and title from the row this view last showed;
        // DIRECT_LINE and MAIN_LINE share an icon but have different labels.
        switch (fieldType) {
            case MOBILE:
                holder.icon.setImageResource(R.drawable.aa_icon_mobile);
                holder.title.setText(R.string.contact_edit_mobile);
                break;

            case EMAIL:
                holder.icon.setImageResource(R.drawable.aa_icon_email);
                holder.title.setText(R.string.contact_edit_email);
                break;

            case ADDRESS:
                holder.icon.setImageResource(R.drawable.aa_icon_address);
                holder.title.setText(R.string.contact_edit_address);
                break;

            case DIRECT_LINE:
                holder.icon.setImageResource(R.drawable.aa_icon_line);
                holder.title.setText(R.string.contact_edit_direct_line);
                break;

            case EVENT:
                holder.icon.setImageResource(R.drawable.aa_icon_event);
                holder.title.setText(R.string.contact_edit_event);
                break;

            case FAX:
                holder.icon.setImageResource(R.drawable.aa_icon_fax);
                holder.title.setText(R.string.contact_edit_fax);
                break;

            case HOME:
                holder.icon.setImageResource(R.drawable.aa_icon_home);
                holder.title.setText(R.string.contact_edit_home);
                break;

            case MAIN_LINE:
                holder.icon.setImageResource(R.drawable.aa_icon_line);
                holder.title.setText(R.string.contact_edit_main_line);
                break;

            case WEBSITE:
                holder.icon.setImageResource(R.drawable.aa_icon_website);
                holder.title.setText(R.string.contact_edit_website);
                break;
        }
    }
}
