/*
 * Lists contact field types as menu rows, each with an icon, a title and a rounded background
 * whose color depends on its position. Callers supply the items through setItems. getView reuses
 * rows through EditFieldMenuItemHolder, and bindMenuItem maps each ContactFieldType to its icon
 * and string resources.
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

public class EditFieldMenuAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount returns 0 before setItems; setItems stores the caller's
     * own list.
     */
    private ArrayList items;

    /**
     * Holds one color per row position, so the menu supports at most three rows; a higher index
     * throws inside bindMenuItem.
     */
    private static final int[] backgroundColors = new int[]{
            R.color.contact_edit_menu_field_background_color_6,
            R.color.contact_edit_menu_field_background_color_2,
            R.color.contact_edit_menu_field_background_color_7};

    public EditFieldMenuAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items =  new ArrayList();
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        // Errors while binding, such as a failed cast or an index beyond backgroundColors, are
        // printed, and the view is still returned.
        try {
            EditFieldMenuItemHolder holder;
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
            // Items must be ContactFieldType values, because getItem returns them untyped.
            ContactFieldType item = (ContactFieldType) getItem(index);
            bindMenuItem(holder, item, index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    private void bindMenuItem(EditFieldMenuItemHolder holder, ContactFieldType item, int index) {
        // This assumes the background view's drawable is a GradientDrawable. It is mutated first
        // so that changing its color does not affect other views sharing the same resource.
        GradientDrawable bgShape = (GradientDrawable) holder.background.getBackground().mutate();
        // The color follows the row index, not the field type: the first row always uses color_6,
        // the second color_2 and the third color_7.
        bgShape.setColor(this.context.getResources().getColor(backgroundColors[index]));
        // DIRECT_LINE and MAIN_LINE share the line icon and differ only in title.
        switch (item) {
            case DIRECT_LINE:
                holder.icon.setImageResource(R.drawable.aa_icon_line);
                holder.title.setText(R.string.contact_edit_direct_line);
                break;
            case MAIN_LINE:
                holder.icon.setImageResource(R.drawable.aa_icon_line);
                holder.title.setText(R.string.contact_edit_main_line);
                break;
            case MOBILE:
                holder.icon.setImageResource(R.drawable.aa_icon_mobile);
                holder.title.setText(R.string.contact_edit_mobile);
                break;
            case EMAIL:
                holder.icon.setImageResource(R.drawable.aa_icon_email);
                holder.title.setText(R.string.contact_edit_email);
                break;
            case WEBSITE:
                holder.icon.setImageResource(R.drawable.aa_icon_website);
                holder.title.setText(R.string.contact_edit_website);
                break;
            case ADDRESS:
                holder.icon.setImageResource(R.drawable.aa_icon_address);
                holder.title.setText(R.string.contact_edit_address);
                break;
            case HOME:
                holder.icon.setImageResource(R.drawable.aa_icon_home);
                holder.title.setText(R.string.contact_edit_home);
                break;
            case EVENT:
                holder.icon.setImageResource(R.drawable.aa_icon_event);
                holder.title.setText(R.string.contact_edit_event);
                break;
            case FAX:
                holder.icon.setImageResource(R.drawable.aa_icon_fax);
                holder.title.setText(R.string.contact_edit_fax);
                break;
        }
    }
}
