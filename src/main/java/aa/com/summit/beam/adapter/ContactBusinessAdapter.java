/*
 * Feeds a sectioned contact list. setContacts groups entries into two maps: title to list of
 * entries, and section index to title. Every count, item and header lookup then goes from section
 * index to title to list through resolveSectionTitle. updateFavorites later inserts or removes the
 * favorites section at index 0 by renumbering the index map. getItemView binds one of two row
 * kinds: a placeholder row that lays out up to four of the controller's favorites, one per slot,
 * or a single contact row. Both take avatars from ImageCache and fall back to the controller to
 * load them.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.ContactController;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.SectionedBaseAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;

public class ContactBusinessAdapter extends SectionedBaseAdapter {

	private final String logTag = "ContactBusinessAdapter";

    // Container context.
    private final Context context;
    // List adapter infrastructure.
    private final LayoutInflater inflater;
	/**
	 * Package-private so FavoriteToggleListener can reach it through the adapter; while rows are
	 * bound it also supplies the favorites list and the avatar loaders.
	 */
	final ContactController controller;

	/**
	 * Section title to ArrayList of BusinessContactEntry, each list holding its entries in the
	 * order they arrived.
	 */
	private HashMap sectionItems;
	/**
	 * Integer section index to section title; indices are assigned 0, 1, 2 and so on in order of
	 * each title's first appearance.
	 */
	private HashMap sectionTitles;
    // Position of the last view that was animated.
    private int lastAnimatedPosition = -1;

    /**
     * Create an instance of {@link ContactBusinessAdapter}.
     * @param context The context.
     * @param resource The resource id.
     * @param objects The list of objects to be added.
     */
    public ContactBusinessAdapter(Context context, int resource, List objects, ContactController controller) {
        // The objects list goes only to the superclass; the section maps start empty, so the
        // section lookups show nothing until setContacts runs.
        super(context, resource, objects);
        this.context = context;
	    this.controller = controller;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    sectionItems = new HashMap();
	    sectionTitles = new HashMap();
    }

    /**
     * Publish the contact list to the adapter.
     * @param contacts The list of contacts.
     */
    public void setContacts(List contacts) {

	    // Null or empty input clears the current maps in place, so a map obtained earlier through
	    // the getters is emptied too. A non-empty list builds fresh maps and swaps them in only at
	    // the end.
	    if(contacts != null && contacts.size() > 0) {

		    // Built in locals so the adapter keeps serving its old sections until the whole list
		    // has been grouped.
		    HashMap sectionItems = new HashMap();
		    HashMap sectionTitles = new HashMap();

		    for (BusinessContactEntry entry : (List<BusinessContactEntry>) contacts) {

			    // Placeholder entries, each standing for a row of favorites, all go under the
			    // favorites label.
			    if (entry.isPlaceholder) {
				    entry.sectionTitle = context.getString(R.string.contact_business_favorite_label);
			    } else {

				    if (entry.displayName != null && entry.displayName.length() > 0) {

					    char firstChar = entry.displayName.charAt(0);

					    String character = String.valueOf(firstChar);

					    // Only a first character that is a Unicode letter sets the title,
					    // upper-cased, so "émile" lands under "É".
					    if (character.matches("^[\\p{L}]+$")) {
						    entry.sectionTitle = character.toUpperCase();
					    }
				    }
			    }

			    // Entries matching neither case keep their current section header.
			    if (!sectionTitles.containsValue(entry.sectionTitle)) {

				    // The next index is the current size, so titles are numbered by first
				    // appearance: [placeholder, "alice", "Bob", "anna"] gives {0: favorites label,
				    // 1: "A", 2: "B"}, with "alice" and "anna" both under "A". containsValue scans
				    // every title, so this check is linear in the section count.
				    sectionTitles.put(sectionTitles.size(), entry.sectionTitle);
			    }

			    ArrayList<BusinessContactEntry> list = (ArrayList) sectionItems.get(entry.sectionTitle);
			    if (list == null) {

				    ArrayList matchingEntries = new ArrayList();

				    matchingEntries.add(entry);
				    sectionItems.put(entry.sectionTitle, matchingEntries);
			    } else {

				    list.add(entry);
			    }
		    }

		    this.sectionItems = sectionItems;
		    this.sectionTitles = sectionTitles;
	    } else {

		    sectionItems.clear();
		    sectionTitles.clear();
	    }
    }

	/**
	 * Rebuilds only the favorites section, from the placeholders at the head of contacts,
	 * collected until the first non-placeholder; every other section stays as it is.
	 */
	public void updateFavorites(List contacts) {

		String headerKey = context.getString(R.string.contact_business_favorite_label);

		ArrayList items = new ArrayList();
		for (BusinessContactEntry entry : (List<BusinessContactEntry>) contacts) {

			if(entry.isPlaceholder) {

				// Inserting at the front reverses the placeholders, so [p1, p2, p3] is stored as
				// [p3, p2, p1].
				items.add(0, entry); // Invert order
			} else {
				break;
			}
		}

		if(items.size() > 0) {

			// When index 0 is not already the favorites title, every index moves up by one to make
			// room: {0: "A", 1: "B"} becomes {0: favorites, 1: "A", 2: "B"}. A new map is filled
			// because renumbering keys in place would overwrite entries not yet read.
			if (sectionTitles.get(0) == null || ((String) sectionTitles.get(0)).equals(context.getString(R.string.contact_business_favorite_label)) == false) {

				HashMap filteredSectionTitles = new HashMap();
				filteredSectionTitles.put(0, context.getString(R.string.contact_business_favorite_label));

				Set set = sectionTitles.entrySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iterator.next();
					filteredSectionTitles.put(((Integer) mapEntry.getKey()) + 1, mapEntry.getValue());
				}

				this.sectionTitles = filteredSectionTitles;
			}

			// Replaces any earlier favorites list, so repeated calls never duplicate the section's
			// items.
			this.sectionItems.put(headerKey, items);
		} else {

			// With no placeholders, a favorites section at index 0 is dropped and the rest shift
			// down by one, so {0: favorites, 1: "A"} becomes {0: "A"}.
			if(sectionTitles.get(0) != null && ((String) sectionTitles.get(0)).equals(context.getString(R.string.contact_business_favorite_label)) == true) {

				// Removed before the copy so the old index 0 is not carried over as key -1.
				this.sectionTitles.remove(0);

				HashMap filteredSectionTitles = new HashMap();

				Set set = sectionTitles.entrySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					Map.Entry mapEntry = (Map.Entry) iterator.next();
					filteredSectionTitles.put(((Integer) mapEntry.getKey()) - 1, mapEntry.getValue());
				}

				this.sectionTitles = filteredSectionTitles;
				this.sectionItems.remove(headerKey);
			}
		}
	}

//------------------------------------------------------------------------------

    /**
     * Return the item object at the given position.
     * @param position The position of the item.
     * @return The item object.
     */
    @Override
    public Object getItem(int section, int position) {
        return getItemAt(section, position);
    }

    /**
     * Return the item object of the given position.
     * @param position The position of the item.
     * @return The item object.
     */
    public BusinessContactEntry getItemAt(int section, int position) {

        // Position must be below getCountForSection for the same section, since it indexes that
        // section's list directly.
        String key = this.resolveSectionTitle(section);

        ArrayList<BusinessContactEntry> items = (ArrayList<BusinessContactEntry>) sectionItems.get(key);

        return items.get(position);
    }


    @Override
    public Object getSectionTitle(int section) {
        return getSectionTitleAt(section);
    }

	public String getSectionTitleAt(int section) {

		return this.resolveSectionTitle(section);
	}

    /**
     * Return the id of the item of the given position.
     * @param position The position of the item.
     * @return The id object.
     */
    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Counts distinct titles in sectionItems, not entries in sectionTitles, so the two maps
        // are expected to hold the same titles, with indices running from 0 without gaps.
        return sectionItems.size();
    }

    @Override
    public int getCountForSection(int section) {

        String key = this.resolveSectionTitle(section);

        ArrayList items = (ArrayList) sectionItems.get(key);

        return items.size();
    }

    /**
     * Get the item view.
     * @param position The position of the item.
     * @param convertView The cell being recycled.
     * @param parent The list being binded.
     * @return The view for the given position.
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ContactViewHolder2 holder;

        // A fresh row inflates the layout and caches every child view in the holder, so recycled
        // rows skip the findViewById calls.
        if (convertView == null) {

            // Inflate custom layout
            v = inflater.inflate(R.layout.aa_contact_list_item, null);

            holder = new ContactViewHolder2(this);
            holder.container = (RelativeLayout)v.findViewById(R.id.container);
            holder.favoriteRow = (LinearLayout)v.findViewById(R.id.favorite_row_container);
            holder.contactRow = (RelativeLayout)v.findViewById(R.id.contact_row_container);
	        holder.avatarImage = (ImageView) v.findViewById(R.id.avatar_contact_image);
	        holder.avatarInitials = (TextView) v.findViewById(R.id.avatar_contact_initials);
            holder.nameText = (TextView) v.findViewById(R.id.contact_name);
            holder.favoriteIcon = (ImageView) v.findViewById(R.id.contact_favorite);

            {
                // Each of the four favorite slots is stored under its slot number as [container,
                // avatar image, initials text, name text]; the binding code reads them back by
                // those list positions.
                List items = new ArrayList();
                RelativeLayout container = (RelativeLayout)v.findViewById(R.id.favorite_item_0);
                items.add(container);
                items.add(container.findViewById(R.id.avatar_image));
                items.add(container.findViewById(R.id.avatar_initials));
                items.add(container.findViewById(R.id.display_name_text));
                holder.favoriteItems.put(0, items);
            }
            {
                List items = new ArrayList();
                RelativeLayout container = (RelativeLayout)v.findViewById(R.id.favorite_item_1);
                items.add(container);
                items.add(container.findViewById(R.id.avatar_image));
                items.add(container.findViewById(R.id.avatar_initials));
                items.add(container.findViewById(R.id.display_name_text));
                holder.favoriteItems.put(1, items);
            }
            {
                List items = new ArrayList();
                RelativeLayout container = (RelativeLayout)v.findViewById(R.id.favorite_item_2);
                items.add(container);
                items.add(container.findViewById(R.id.avatar_image));
                items.add(container.findViewById(R.id.avatar_initials));
                items.add(container.findViewById(R.id.display_name_text));
                holder.favoriteItems.put(2, items);
            }
            {
                List items = new ArrayList();
                RelativeLayout container = (RelativeLayout)v.findViewById(R.id.favorite_item_3);
                items.add(container);
                items.add(container.findViewById(R.id.avatar_image));
                items.add(container.findViewById(R.id.avatar_initials));
                items.add(container.findViewById(R.id.display_name_text));
                holder.favoriteItems.put(3, items);
            }

            v.setTag(holder);

        } else {

            holder = (ContactViewHolder2)v.getTag();
        }

        BusinessContactEntry item = getItemAt(section, position);

        if(item.isPlaceholder) {

            holder.favoriteRow.setVisibility(View.VISIBLE);
            holder.contactRow.setVisibility(View.GONE);

            ArrayList originalList = controller.getFavorites();

            // The placeholder row at position p shows favorites p*4 to p*4+3 from the controller's
            // list, one per slot.
            for (int j = 0; j < 4; j++) {

                if(((position * 4) + j) < originalList.size()) {

                    holder.container.setEnabled(false);

                    final ContactDetail contact = (ContactDetail)originalList.get((position * 4) + j);

                    List items = (List)holder.favoriteItems.get(j);

                    ((View)items.get(0)).setVisibility(View.VISIBLE);
                    ((View)items.get(0)).setOnClickListener(new ContactCardClickListener(this, contact));

                    ImageView avatarImage = (ImageView)items.get(1);
                    TextView avatarInitials = (TextView)items.get(2);
                    ((TextView)items.get(3)).setText(contact.displayName);

                    avatarImage.setVisibility(View.INVISIBLE);
		            avatarInitials.setVisibility(View.INVISIBLE);

                    // Load the image.
		            Bitmap bitmap = ImageCache.getInstance().getThumbnailById(contact.contactId, contact.isCustom);
		            Drawable drawable = ImageCache.getInstance().getBadgeDrawable(contact.displayName);

                    // A cached thumbnail wins over a cached badge; only when the cache holds
                    // neither is the controller asked to load the photo into these two views.
                    if (bitmap == null && drawable == null) {

                        controller.loadContactPhoto(contact, avatarImage, avatarInitials, true);
                    } else if(bitmap != null) {

                        // Make visible.
		                avatarInitials.setVisibility(View.INVISIBLE);
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarImage.setImageBitmap(bitmap);
		            } else if(drawable != null) {

                        // Make visible.
                        avatarImage.setVisibility(View.INVISIBLE);
                        avatarInitials.setVisibility(View.VISIBLE);
                        avatarInitials.setBackground(drawable);
                        avatarInitials.setText(AvatarUtils.getInitials(contact.displayName));

                    }

                    // Once the slot holding the last favorite is bound, the slots after it are
                    // hidden and the loop stops. With 6 favorites, row 1 binds indices 4 and 5 in
                    // slots 0 and 1, then k = 1 and 2 hide slots 2 and 3.
                    if(((position * 4) + j) == (originalList.size() - 1)) {

                        for (int k = 1; k < (4 - j); k++) {

                            items = (List)holder.favoriteItems.get(k + j);

                            ((View)items.get(0)).setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
	            }
            }
        } else {

            holder.favoriteRow.setVisibility(View.GONE);
            holder.contactRow.setVisibility(View.VISIBLE);

            holder.nameText.setText(item.displayName);
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.avatarInitials.setVisibility(View.INVISIBLE);

            // Load the image.
            Bitmap bitmap = ImageCache.getInstance().getBitmapById(item.contactId, item.isCustom);
            Drawable drawable = ImageCache.getInstance().getAvatarDrawable(item.displayName);

            if (bitmap == null && drawable == null) {

                controller.loadContactDetails(item, holder.avatarImage, holder.avatarInitials);
            } else if(bitmap != null) {

                // Make visible.
                holder.avatarInitials.setVisibility(View.INVISIBLE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.avatarImage.setImageBitmap(bitmap);
            } else if(drawable != null) {

                // Make visible.
                holder.avatarImage.setVisibility(View.INVISIBLE);
                holder.avatarInitials.setVisibility(View.VISIBLE);
                holder.avatarInitials.setBackground(drawable);
                holder.avatarInitials.setText(AvatarUtils.getInitials(item.displayName));

            }

            holder.contactRow.setOnClickListener(new ContactCardClickListener(this, item));

            // The star reflects the entry's current starred flag each time the row is bound, so a
            // recycled row never keeps the previous contact's state.
            if(item.starred) {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_on);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_off);
            }

            // Passes the whole row view v, so the controller gets both the row and the tapped
            // icon.
            holder.favoriteIcon.setOnClickListener(new FavoriteToggleListener(this, item, v));
        }

        //Animate the current item.
        animateEntry(holder.container, position);

        return v;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        // A new header view is inflated on every call; convertView is not reused.
        View v = inflater.inflate(R.layout.aa_contact_list_item_header, null);

        TextView title = (TextView) v.findViewById(R.id.contact_list_header_title);
        title.setText(getSectionTitleAt(section));

        return v;
    }

    private String resolveSectionTitle(int section) {

        String key = (String)sectionTitles.get(section);
        if(key == null) {
            // An index with no title resolves to "#".
            key = "#";
        }

        return key;
    }

    /**
     * Animate the view entry.
     * @param view The view to animate.
     * @param position The position of the item.
     */
    private void animateEntry(View view, int position) {

        // Only a position beyond the highest one seen so far fades in, so scrolling back shows
        // rows without animation. The position is the row's index within its section and the
        // marker is never reset: once section 0 reaches position 5, rows 0 to 5 of later sections
        // appear without fading.
        if(position > lastAnimatedPosition) {

            // APPEARING: Animate the entry.
            Animation animation = AnimationUtils.loadAnimation(context,android.R.anim.fade_in);
            view.startAnimation(animation);

            //Set the last item position.
            lastAnimatedPosition = position;
        }
    }

    /**
     * Return and replace the live maps themselves; a replacement title map needs contiguous
     * Integer keys from 0 whose titles match the keys of the item map.
     */
    public HashMap getSectionItems() {
        return sectionItems;
    }

    public void setSectionItems(HashMap sectionItems) {
        this.sectionItems = sectionItems;
    }

    public HashMap getSectionTitles() {
        return sectionTitles;
    }

    public void setSectionTitles(HashMap sectionTitles) {
        this.sectionTitles = sectionTitles;
    }
}
