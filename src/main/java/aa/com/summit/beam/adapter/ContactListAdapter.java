/*
 * Lists the phone numbers of one contact entry, one row per number, each with a type icon and a
 * call button. The constructor picks one of two modes. An entry with no members gets a single
 * placeholder item, and its row shows the entry's subtitle. Otherwise the member list is used and
 * each row shows that member's formatted number. getView reuses rows through a ContactViewHolder
 * kept in the row tag and attaches a new ContactCallClickListener on each bind. That listener
 * reads grouped, source and items back from this adapter.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.PhoneContact;
import oblafen.model.ContactEntry;

public class ContactListAdapter extends BaseAdapter
{
       
        Context context;
        ContactEntry source;
        ArrayList<PhoneContact> items;
        /**
         * True only when the source had members. Both getView and ContactCallClickListener branch
         * on it.
         */
        boolean grouped = false;
        private LayoutInflater  inflater = null;
        private int lastPosition = -1;

        public ContactListAdapter(Context context, ContactEntry source)
        {
                this.context = context;
    		this.source = source;                
                // The placeholder PhoneContact keeps getCount at one, so exactly one row is drawn
                // for a memberless entry.
                if (source.getMembers().isEmpty()) {                
                	items = new ArrayList<PhoneContact>();
                	items.add(new PhoneContact());                	
                } else {
                	grouped = true;
                	items = source.getMembers();                		
                }
    
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()
        {
    		return items.size();
        }

        public Object getItem(int position)
        {
                return items.get(position);
        }
    
        public long getItemId(int position)
        {
                // The position doubles as the id, so ids follow list order rather than the
                // contact.
                return position;
        }
        
        public View getView(final int position, View cvView, ViewGroup parent)
        {
                ContactViewHolder viewHolder;
                View row = cvView; // recycle convertView
                try {
                	// A recycled row already carries its holder in its tag, so the view lookups
                	// are skipped.
                	if (row != null) {
                		viewHolder = (ContactViewHolder)row.getTag();
                	} else {
		               	// Inflated with a null parent, so layout params on the layout's root
		               	// element are not applied.
		               	row = inflater.inflate(R.layout.aa_message_contact_detail_list_item, null);
		               	viewHolder = new ContactViewHolder();
                        viewHolder.phoneIcon = (ImageView) row.findViewById(R.id.contact_phone_icon);
                        viewHolder.phoneNumber = (TextView) row.findViewById(R.id.contact_phone_number);
                        viewHolder.callButton = (ImageView) row.findViewById(R.id.contact_call_button);
                        row.setTag(viewHolder);
                	}
                	
                    // Every row shows source.subtitle. getIconResource(2, false) is not primary
                    // and type 2 is neither 1 nor 3, so the default case gives the mobile icon.
                    if (!grouped)
                    {	    	      
                		viewHolder.phoneNumber.setText(source.subtitle);
                		int res = getIconResource(2, false);    	
                		viewHolder.phoneIcon.setImageResource(res);
                    } else {
                    	PhoneContact contact = items.get(position);	                    	
                    	// For a null member nothing is set, so a recycled row keeps the icon and
                    	// text of its previous binding.
                    	if (contact != null) {                    		
                    		boolean primaryNumber = contact.isPrimaryNumber;
                    		int res = getIconResource(contact.numberType, primaryNumber);
                    		viewHolder.phoneIcon.setImageResource(res);
                    		viewHolder.phoneNumber.setText(contact.formattedNumber);
                    	}
                    }
                    // add OnClickListener to call to phone item
                    viewHolder.callButton.setOnClickListener(new ContactCallClickListener(this, position)
                    );
                }
                catch (Exception e)
                {
                        // The exception is only printed, and the row is still returned. It may be
                        // partly bound, or null if inflation itself threw.
                        e.printStackTrace();
                }
                lastPosition = position;
                
                return row;
        }

    	/**
    	 * Starts from the work icon and overrides it by type. Primary numbers: 1 or 2 keep work, 4
    	 * gives home, 5 gives fax, and any other type gives mobile. Non-primary numbers: 1 gives
    	 * home, 3 keeps work, and any other type gives mobile. Type 2 therefore shows work when
    	 * primary and mobile when not.
    	 */
    	private int getIconResource(int type, boolean primaryNumber) {
			int res = R.drawable.aa_contact_card_work;
			
			if (primaryNumber) {
	    		switch (type) {
					case 1:
					case 2:
					break;
					case 4:
		        		res=R.drawable.aa_contact_card_home;
					break;
					case 5:
		        		res=R.drawable.aa_contact_card_fax;
					break;
					default:
		        		res=R.drawable.aa_contact_card_mobile;
					break;
				}
			} else {
	    		switch (type) {
					case 1:
		        		res=R.drawable.aa_contact_card_home;
					break;
					case 3:
					break;
					default:
		        		res=R.drawable.aa_contact_card_mobile;
					break;
				}
			}
			return res;
		}
}
