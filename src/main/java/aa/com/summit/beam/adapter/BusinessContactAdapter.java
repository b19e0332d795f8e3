/*
 * Groups business contact entries into titled sections and draws them in a sectioned list, with
 * favorites shown four to a row. updateItems builds the two maps that the other methods read:
 * sectionTitles maps a section index, in order of first appearance, to a title, and sectionMap
 * maps that title to its entries. sectionKey joins the two maps. getItemView reuses row views
 * through BusinessContactViewHolder and fills either a favorites strip from the controller's
 * favorite list or a single contact row. Avatars come from ImageCache, or the controller is asked
 * to load them. Clicks go through BusinessContactClickListener, which uses this adapter's context
 * and listener.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.controllers.UpdateBusinessContactController;
import aa.com.summit.beam.viewhelper.SectionedBaseAdapter;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;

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
import java.util.List;

/**
 * Sectioned adapter listing business contacts; favorites are shown as rows of up to four items.
 */
public class BusinessContactAdapter extends SectionedBaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Maps a section title to the ArrayList of entries under it; updateItems replaces the whole
     * map at once.
     */
    private HashMap sectionMap;
    /**
     * Maps a section index (0, 1, 2, in order of first appearance) to its title; sectionKey reads
     * this map to find the key into sectionMap.
     */
    private HashMap sectionTitles;

    private final String logTag = "UpdateBusinessContactAdapter";
    final Context context;
    final UpdateBusinessContactController listener;

    //animation vars
    private int lastAnimatedPosition = -1;



    /**
     * Both maps start empty, so getSectionCount returns 0 until updateItems or setSectionMap
     * supplies data.
     */
    public BusinessContactAdapter(Context context, int textViewResourceId, List objects, UpdateBusinessContactController listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionMap = new HashMap();
        sectionTitles = new HashMap();

    }


    //util methods
    public void updateItems(List items) {
        // Rebuilds both maps in one pass and swaps them in only at the end, while a null or empty
        // list clears the current maps in place. Each item must be a BusinessContactEntry, and its
        // sectionTitle field is written here.
        if(items != null && items.size() > 0) {
            HashMap sections = new HashMap();
            HashMap titles = new HashMap();

            for (Object entry : items) {
                BusinessContactEntry ce = (BusinessContactEntry) entry;

                // All placeholder entries share the localized favorites title, so they fall into
                // one section whose rows hold favorites.
                if (ce.isPlaceholder) {
                    //favorites
                    ce.sectionTitle =  context.getString(R.string.contact_business_favorite_label);
                } else {
                    // A name that starts with a letter in any script is titled by that letter in
                    // upper case, so 'émile' goes under 'É'; any other entry keeps the
                    // sectionTitle it already had.
                    if(ce.displayName != null && ce.displayName.length() > 0) {
                        String initial = String.valueOf(ce.displayName.charAt(0));
                        if (initial.matches("^[\\p{L}]+$")) {
                            ce.sectionTitle = initial.toUpperCase();
                        }
                    }
                }

                // Titles are numbered by first appearance, so section order follows item order:
                // items Anna, Bob, Alex give 0 -> A and 1 -> B, and Alex joins section A.
                if(!titles.containsValue(ce.sectionTitle)) {
                    titles.put(titles.size(), ce.sectionTitle);
                }

                // Entries are appended in input order, so rows inside a section keep the order of
                // the incoming list.
                ArrayList secList = (ArrayList) sections.get(ce.sectionTitle);
                if(secList != null) {
                    secList.add(ce);
                } else {
                    secList = new ArrayList();
                    secList.add(ce);
                    sections.put(ce.sectionTitle, secList);
                }

            }

            sectionMap = sections;
            sectionTitles = titles;

        } else {
            sectionMap.clear();
            sectionTitles.clear();
        }
    }

    /**
     * Turns the section index into a title through sectionKey, then reads the row from that
     * title's list; section and row must fall within getSectionCount and getCountForSection.
     */
    public BusinessContactEntry getContact(int section, int row) {
        String keySection = sectionKey(section);
        ArrayList items = (ArrayList) sectionMap.get(keySection);
        return (BusinessContactEntry) items.get(row);
    }

    @Override
    public Object getItem(int section, int row) {
        return getContact(section, row);
    }

    @Override
    public long getItemId(int section, int row) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Counted from sectionMap, which updateItems keeps at one key per title stored in
        // sectionTitles.
        return sectionMap.size();
    }

    @Override
    public int getCountForSection(int section) {
        String keySection = sectionKey(section);
        ArrayList items = (ArrayList) sectionMap.get(keySection);
        return items.size();
    }

    @Override
    public Object getSectionTitle(int section) {
        return sectionLabel(section);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        BusinessContactViewHolder holder = null;

        // A new row inflates one layout that holds both the favorites strip and the single-contact
        // row. It stores all view lookups in a holder kept as the view's tag, and reused rows read
        // that holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.aa_contact_list_item, null);

            holder = new BusinessContactViewHolder(this);

            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);

            holder.favoriteRow = (LinearLayout) convertView.findViewById(R.id.favorite_row_container);
            holder.contactRow = (RelativeLayout) convertView.findViewById(R.id.contact_row_container);

            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_contact_image);
            holder.initials = (TextView) convertView.findViewById(R.id.avatar_contact_initials);

            holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.contact_favorite);

            // Favorite views
            List vList = new ArrayList();
            // Each of the four favorite slots is stored under its index as a list of [slot
            // container, avatar image, initials text, name text]; the binding code below reads
            // these positions 0 to 3.
            RelativeLayout vItem = (RelativeLayout) convertView.findViewById(R.id.favorite_item_0);
            vList.add(vItem);
            vList.add(vItem.findViewById(R.id.avatar_image));//1
            vList.add(vItem.findViewById(R.id.avatar_initials));//2
            vList.add(vItem.findViewById(R.id.display_name_text));//3
            holder.favoriteViews.put(0, vList);

            vList = new ArrayList();
            vItem = (RelativeLayout) convertView.findViewById(R.id.favorite_item_1);
            vList.add(vItem);
            vList.add(vItem.findViewById(R.id.avatar_image));//1
            vList.add(vItem.findViewById(R.id.avatar_initials));//2
            vList.add(vItem.findViewById(R.id.display_name_text));//3
            holder.favoriteViews.put(1, vList);

            vList = new ArrayList();
            vItem = (RelativeLayout) convertView.findViewById(R.id.favorite_item_2);
            vList.add(vItem);
            vList.add(vItem.findViewById(R.id.avatar_image));//1
            vList.add(vItem.findViewById(R.id.avatar_initials));//2
            vList.add(vItem.findViewById(R.id.display_name_text));//3
            holder.favoriteViews.put(2, vList);

            vList = new ArrayList();
            vItem = (RelativeLayout) convertView.findViewById(R.id.favorite_item_3);
            vList.add(vItem);
            vList.add(vItem.findViewById(R.id.avatar_image));//1
            vList.add(vItem.findViewById(R.id.avatar_initials));//2
            vList.add(vItem.findViewById(R.id.display_name_text));//3
            holder.favoriteViews.put(3, vList);

            convertView.setTag(holder);
        } else {
            holder = (BusinessContactViewHolder) convertView.getTag();
        }

        BusinessContactEntry entry = getContact(section, position);

        // Placeholder rows show the favorites strip and hide the contact row, and other rows do
        // the reverse, because one reused view can serve both kinds.
        if(entry.isPlaceholder) {
            holder.favoriteRow.setVisibility(View.VISIBLE);
            holder.contactRow.setVisibility(View.GONE);

            // Row p of the favorites section shows favorites p*4 to p*4+3 and stops at the end of
            // the list. With six favorites, row 0 fills slots 0-3 from items 0-3 and row 1 fills
            // slots 0-1 from items 4-5.
            ArrayList list = listener.getFavoriteList();
            //create four max items
            for(int i=0; (i<4) && ( (position*4 + i) < list.size()); i++) {
                holder.container.setEnabled(false);

                // Each shown slot gets its own click listener bound to that favorite, so a tap
                // opens the editor for that contact.
                ContactDetail contact = (ContactDetail) list.get(position*4 + i);
                List vList = (List) holder.favoriteViews.get(i);
                ((View) vList.get(0)).setVisibility(View.VISIBLE);
                ((View) vList.get(0)).setOnClickListener(new BusinessContactClickListener(this, contact));

                ImageView img = (ImageView) vList.get(1);
                TextView tv = (TextView) vList.get(2);
                TextView name = (TextView) vList.get(3);
                name.setText(contact.displayName);

                // Both avatar views start hidden so a reused slot does not show the previous
                // contact's picture while the new one is found.
                img.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);

                final Bitmap thumbnail = ImageCache.getInstance().getThumbnailById(contact.contactId, contact.isCustom);
                final Drawable avatar = ImageCache.getInstance().getBadgeDrawable(contact.displayName);

                // With neither a cached thumbnail nor a cached badge, the controller loads one
                // into these views; otherwise the thumbnail takes priority over the initials
                // badge.
                if (thumbnail == null && avatar == null) {
                    listener.loadFavoriteAvatar(contact, img, tv, true);
                } else {
                    if (thumbnail != null) {
                        tv.setVisibility(View.INVISIBLE);
                        img.setVisibility(View.VISIBLE);
                        img.setImageBitmap(thumbnail);
                    } else if (avatar != null) {
                        img.setVisibility(View.INVISIBLE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setBackground(avatar);
                        tv.setText(AvatarUtils.getInitials(contact.displayName));
                    }

                }
                // On the last favorite, the slots after it are hidden: with six favorites, row 1
                // ends at i = 1, so x runs from 1 to 2 and hides slots 2 and 3.
                if((position*4 + i) == list.size()-1) {
                    for(int x = 1; x<4-i; x++) {    //hide all empty positions
                        List vList2 = (List) holder.favoriteViews.get(x + i);
                        ((View) vList2.get(0)).setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            holder.favoriteRow.setVisibility(View.GONE);
            holder.contactRow.setVisibility(View.VISIBLE);

            holder.nameText.setText(entry.displayName);

            // Same order as for favorites: clear both avatar views, then show the cached bitmap,
            // else the initials drawable, else pass the views to the controller to load.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.initials.setVisibility(View.INVISIBLE);

            Bitmap bitmap = ImageCache.getInstance().getBitmapById(entry.contactId, entry.isCustom);
            Drawable avatar = ImageCache.getInstance().getAvatarDrawable(entry.displayName);
            if (bitmap == null && avatar == null) {
                listener.loadContactAvatar(entry, holder.avatar, holder.initials);
            } else {
                if (bitmap != null) {
                    holder.initials.setVisibility(View.INVISIBLE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setImageBitmap(bitmap);
                } else if (avatar != null) {
                    holder.avatar.setVisibility(View.INVISIBLE);
                    holder.initials.setVisibility(View.VISIBLE);
                    holder.initials.setBackground(avatar);
                    holder.initials.setText(AvatarUtils.getInitials(entry.displayName));
                }
            }
            // The listener is rebuilt on each bind so a reused row opens the entry it now shows.
            holder.contactRow.setOnClickListener(new BusinessContactClickListener(this, entry));

            // The star is disabled and only reflects entry.starred.
            holder.favoriteIcon.setEnabled(false);
            if(entry.starred) {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_on);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_off);
            }
        }


        // animate in the latest item
        animateIn(holder.container, position);
        return convertView;
    }



    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        // A new header view is inflated on every call, and its text comes from the same
        // sectionLabel used by getSectionTitle.
        convertView = inflater.inflate(R.layout.aa_contact_list_item_header, null);
        TextView lSectionTitle = ((TextView) convertView.findViewById(R.id.contact_list_header_title));

        lSectionTitle.setText(sectionLabel(section));
        return convertView;
    }


    public String sectionLabel(int index) {
        return sectionKey(index);
    }

    private String sectionKey(int index) {
        String sectionTitle = (String) sectionTitles.get(index);
        // An index with no stored title falls back to '#', so a label is always returned.
        if(sectionTitle == null) sectionTitle = "#";
        return sectionTitle ;
    }


    private void animateIn(View target, int position) {

        // A row fades in only when its index is above the highest one animated so far, so
        // scrolling back shows earlier rows without animation. The index is the row within its
        // section, so one counter serves all sections.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            target.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }


    /**
     * Returns the live map, not a copy, so changes made by callers show up in the adapter.
     */
    public HashMap getSectionMap() {
        return sectionMap;
    }

    /**
     * Setting one map without the other can break the link between section indices and keys that
     * sectionKey relies on.
     */
    public void setSectionMap(HashMap sectionMap) {
        this.sectionMap = sectionMap;
    }

    public HashMap getSectionTitles() {
        return sectionTitles;
    }

    public void setSectionTitles(HashMap sectionTitles) {
        this.sectionTitles = sectionTitles;
    }
}
