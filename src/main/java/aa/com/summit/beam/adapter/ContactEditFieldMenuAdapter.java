/*
 * Shows a menu of contact field types, one row per ContactFieldType, each with an icon, a title
 * string and a background tinted by row position. setItems swaps in the list and the standard
 * BaseAdapter calls read it. getView recycles rows through ContactEditMenuViewHolder before
 * bindItem fills them.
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

import aa.com.summit.beam.models.ContactFieldType;

import java.util.ArrayList;

public class ContactEditFieldMenuAdapter extends BaseAdapter {

	/**
	 * One tint per row position, so only positions 0 to 3 have a color. A row at position 4 or
	 * beyond throws in bindItem, and getView's catch then returns that row unbound.
	 */
	private final static int[] backgroundColors = new int[] { R.color.contact_edit_menu_field_background_color_6, R.color.contact_edit_menu_field_background_color_1, R.color.contact_edit_menu_field_background_color_2, R.color.contact_edit_menu_field_background_color_7 };

	private ArrayList items;
	private final LayoutInflater inflater;
	private final Context context;

	public ContactEditFieldMenuAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList();
	}

	/**
	 * Replaces the list reference without notifying observers; the items must be ContactFieldType
	 * values, since getView casts each one.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ContactEditMenuViewHolder holder;

		// Any exception while inflating or binding is printed and swallowed, so the row is still
		// returned, possibly showing a recycled row's old content.
		try {

			if (convertView == null) {
				v = inflater.inflate(R.layout.aa_contact_edit_field_menu_item, null);

				holder = new ContactEditMenuViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.contact_edit_menu_item_icon);
				holder.title = (TextView) v.findViewById(R.id.contact_edit_menu_item_title);
				holder.background = v.findViewById(R.id.contact_edit_menu_item_background);

				v.setTag(holder);
			} else {
				
				holder = (ContactEditMenuViewHolder) v.getTag();
			}

			bindItem(holder, (ContactFieldType)getItem(position), position);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	private void bindItem(ContactEditMenuViewHolder holder, ContactFieldType item, int position){

		// Assumes the background view's drawable is a GradientDrawable; it is mutated so the tint
		// stays on this row.
		GradientDrawable drawable =  (GradientDrawable)holder.background.getBackground().mutate(); 
		// The color follows the row position, not the field type, so reordering the items changes
		// which field gets which tint.
		drawable.setColor(context.getResources().getColor(backgroundColors[position]));
		
		// DIRECT_LINE and MAIN_LINE share the line icon and differ only in title; a value not
		// listed here leaves the icon and title from the recycled row.
		switch (item) {
			case DIRECT_LINE: {
				holder.icon.setImageResource(R.drawable.aa_icon_line);
				holder.title.setText(R.string.contact_edit_direct_line);
				break;
			}
			case MAIN_LINE: {
				holder.icon.setImageResource(R.drawable.aa_icon_line);
				holder.title.setText(R.string.contact_edit_main_line);
				break;
			}
			case MOBILE: {
				holder.icon.setImageResource(R.drawable.aa_icon_mobile);
				holder.title.setText(R.string.contact_edit_mobile);
				break;
			}
			case EMAIL: {
				holder.icon.setImageResource(R.drawable.aa_icon_email);
				holder.title.setText(R.string.contact_edit_email);
				break;
			}
			case WEBSITE: {
				holder.icon.setImageResource(R.drawable.aa_icon_website);
				holder.title.setText(R.string.contact_edit_website);
				break;
			}
			case ADDRESS: {
				holder.icon.setImageResource(R.drawable.aa_icon_address);
				holder.title.setText(R.string.contact_edit_address);
				break;
			}
			case HOME: {
				holder.icon.setImageResource(R.drawable.aa_icon_home);
				holder.title.setText(R.string.contact_edit_home);
				break;
			}
			case EVENT: {
				holder.icon.setImageResource(R.drawable.aa_icon_event);
				holder.title.setText(R.string.contact_edit_event);
				break;
			}
			case FAX: {
				holder.icon.setImageResource(R.drawable.aa_icon_fax);
				holder.title.setText(R.string.contact_edit_fax);
				break;
			}
		}
	}
}
