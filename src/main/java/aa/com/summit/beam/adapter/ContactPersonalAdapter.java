/*
 * Backs a sectioned contact list in which each section is a title and a list of
 * BusinessContactEntry rows. groupContacts builds two maps, sections from title to row list and
 * sectionTitles from section index to title. updateFavorites later inserts or removes the
 * favorites section at index 0 and shifts the other indexes to match. Every lookup by section
 * index goes through lookupSectionTitle, so the two maps must stay in step. Placeholder entries
 * render as a grid row of up to four favorites taken from the controller, and other entries as a
 * single contact row with an avatar and a star.
 */
package aa.com.summit.beam.adapter;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.viewhelper.SectionedBaseAdapter;
import aa.com.summit.beam.controllers.ContactPersonalController;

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
import java.util.Map;
import java.util.Set;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;

public class ContactPersonalAdapter extends SectionedBaseAdapter {

    private final String logTag = "ContactPersonalAdapter";
    /**
     * Evaluated once at construction; it picks which of the two favorite section labels is used
     * everywhere below.
     */
    private final boolean businessMode = BeamApp.getInstance().isNotOtt();
    /**
     * Supplies the favorites list and loads missing avatars; the click listeners also reach it
     * through this field to toggle favorites.
     */
    final ContactPersonalController contactListManager;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Maps each title to an ArrayList of entries; its size is the section count.
     */
    private HashMap sections;
    /**
     * Maps an Integer section index to its title; index 0 holds the favorites label while
     * favorites are shown.
     */
    private HashMap sectionTitles;

    /**
     * Highest position faded in so far; rows at or below it are bound without animation.
     */
    private int lastAnimatedPosition = -1;

    @Override
    public Object getItem(int section, int position) {
        return getContact(section, position);
    }

    @Override
    public Object getSectionTitle(int section) {
        return titleForSection(section);
    }

    public ContactPersonalAdapter(final Context context, final int textViewResourceId, List varObjects, ContactPersonalController contactListManager) {
        super(context, textViewResourceId, varObjects);
        this.context = context;
        this.contactListManager = contactListManager;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = new HashMap();
        sectionTitles = new HashMap();
    }

    /**
     * Fresh maps are built and swapped in at the end; a null or empty list leaves the current
     * grouping untouched.
     */
    public void groupContacts(List entries) {
        if (entries != null && entries.size() > 0) {
            HashMap mySections = new HashMap();
            HashMap mySectionsTitles = new HashMap();
            for (BusinessContactEntry entry : (List<BusinessContactEntry>)entries) {
                // Placeholders all go into the favorites section, whatever their name.
                if (entry.isPlaceholder) {
                    entry.sectionTitle = context.getString(businessMode ? R.string.contact_favorite_label : R.string.contact_personal_favorite_label);
                } else {
                    String c = "";
                    if (entry.displayName != null && entry.displayName.length() > 0) {
                        // The section key is the first character of the name, upper-cased when it
                        // is a letter, so "maria" goes under "M". Names that are empty or start
                        // with a non-letter keep whatever sectionTitle the entry already had.
                        c =  String.valueOf(entry.displayName.charAt(0));
                        if (c.matches("^[\\p{L}]+$")) {
                            c = c.toUpperCase();
                            entry.sectionTitle = c;
                        }
                    }
                }

                // Titles take the next free index in order of first appearance, so sections follow
                // the input order: with input Bob then Anna, "B" gets index 0 and "A" gets index
                // 1.
                if (!mySectionsTitles.containsValue(entry.sectionTitle)) {
                    mySectionsTitles.put(mySectionsTitles.size(), entry.sectionTitle);
                }

                // Appends to the title's list, creating the list on first use; entries keep their
                // input order within a section.
                ArrayList o = (ArrayList) mySections.get(entry.sectionTitle);
                if (o != null) {
                    o.add(entry);
                } else {
                    o = new ArrayList();
                    o.add(entry);
                    mySections.put(entry.sectionTitle, o);
                }
            }

            sections = mySections;
            sectionTitles = mySectionsTitles;
            return;
        }
    }

    /**
     * Keeps the favorites section in step with the placeholder entries at the head of allContacts,
     * without regrouping the other sections.
     */
    public void updateFavorites(List allContacts) {
        final String fav = context.getString(businessMode ? R.string.contact_favorite_label : R.string.contact_personal_favorite_label);
        ArrayList favoritesContacts = new ArrayList();

        // Stops at the first non-favorite contact.
        for (final BusinessContactEntry entry : (List<BusinessContactEntry>)allContacts) {
            if (entry.isPlaceholder) {
                // Adding at index 0 stores the leading placeholders in reverse order of
                // allContacts.
                favoritesContacts.add(0, entry);
            } else break;
        }

        if (favoritesContacts.size() > 0) {
            // When favorites exist but are not yet at index 0, every title moves up one, so {0:A,
            // 1:B} becomes {0:favorites, 1:A, 2:B}. A new map is filled, so the old one is not
            // changed while it is being iterated.
            if (sectionTitles.get(0) == null || !((String) sectionTitles.get(0)).equals(context.getString(businessMode ? R.string.contact_favorite_label : R.string.contact_personal_favorite_label))) {
                String previousFirstTitle = (String) sectionTitles.get(0);
                HashMap mySectionsTitles = new HashMap();
                final String weSwitchedSortOrder = context.getString(businessMode ? R.string.contact_favorite_label : R.string.contact_personal_favorite_label);
                mySectionsTitles.put(0, weSwitchedSortOrder);
                for (Map.Entry<Integer, String> entry : (Set<Map.Entry>) sectionTitles.entrySet()) {
                    mySectionsTitles.put(entry.getKey() + 1, entry.getValue());
                }
                sectionTitles = mySectionsTitles;
            }
            // The favorites list is replaced on every call, even when the title was already in
            // place.
            sections.put(fav, favoritesContacts);
        } else {
            // With no favorites but the label still at index 0, the label is dropped and the rest
            // shift down, so {0:favorites, 1:A} becomes {0:A}.
            if (sectionTitles.get(0) != null && ((String) sectionTitles.get(0)).equals(context.getString(businessMode ? R.string.contact_favorite_label : R.string.contact_personal_favorite_label))) {
                sectionTitles.remove(0);

                HashMap mySectionsTitles = new HashMap();
                for (Map.Entry<Integer, String> entry : (Set<Map.Entry>) sectionTitles.entrySet()) {
                    mySectionsTitles.put(entry.getKey()-1, entry.getValue());
                }
                sectionTitles = mySectionsTitles;
                sections.remove(fav);
            }
        }
    }

    /**
     * Resolves the index to a title, then the title to its list; that title must have a list in
     * sections, or the get below throws.
     */
    public BusinessContactEntry getContact(int section, int position) {
        ArrayList object = (ArrayList) sections.get(lookupSectionTitle(section));

        return (BusinessContactEntry) object.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Counts the sections map, not sectionTitles; the two sizes match only while the maps are
        // in step.
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        ArrayList object = (ArrayList) sections.get(lookupSectionTitle(section));
        return object.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ContactSectionViewHolder holder = null;
        // A new row view is inflated with both layouts, the plain contact row and the four-slot
        // favorites row, and all their children are cached in the holder for recycled views to
        // reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.aa_contact_list_item, null);
            holder = new ContactSectionViewHolder(this);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.favoriteRowContainer = (LinearLayout) convertView.findViewById(R.id.favorite_row_container);
            holder.contactRowContainer = (RelativeLayout) convertView.findViewById(R.id.contact_row_container);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_contact_image);
            holder.avatarInitials = (TextView) convertView.findViewById(R.id.avatar_contact_initials);
            holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.contact_favorite);


            // Each slot list holds, in this order, the slot layout, avatar image, initials text
            // and name text; the binding code below reads them by indexes 0 to 3.
            List<View> item0 = new ArrayList<>();
            RelativeLayout item0Layout = (RelativeLayout) convertView.findViewById(R.id.favorite_item_0);
            item0.add(item0Layout);
            item0.add(item0Layout.findViewById(R.id.avatar_image));
            item0.add(item0Layout.findViewById(R.id.avatar_initials));
            item0.add(item0Layout.findViewById(R.id.display_name_text));
            holder.favoriteItemViews.put(0, item0);

            List<View> item1 = new ArrayList<>();
            RelativeLayout item1Layout = (RelativeLayout) convertView.findViewById(R.id.favorite_item_1);
            item1.add(item1Layout);
            item1.add(item1Layout.findViewById(R.id.avatar_image));
            item1.add(item1Layout.findViewById(R.id.avatar_initials));
            item1.add(item1Layout.findViewById(R.id.display_name_text));
            holder.favoriteItemViews.put(1, item1);

            List<View> item2 = new ArrayList<>();
            RelativeLayout item2Layout = (RelativeLayout) convertView.findViewById(R.id.favorite_item_2);
            item2.add(item2Layout);
            item2.add(item2Layout.findViewById(R.id.avatar_image));
            item2.add(item2Layout.findViewById(R.id.avatar_initials));
            item2.add(item2Layout.findViewById(R.id.display_name_text));
            holder.favoriteItemViews.put(2, item2);

            List<View> item3 = new ArrayList<>();
            RelativeLayout item3Layout = (RelativeLayout) convertView.findViewById(R.id.favorite_item_3);
            item3.add(item3Layout);
            item3.add(item3Layout.findViewById(R.id.avatar_image));
            item3.add(item3Layout.findViewById(R.id.avatar_initials));
            item3.add(item3Layout.findViewById(R.id.display_name_text));
            holder.favoriteItemViews.put(3, item3);

            convertView.setTag(holder);
        } else {
            holder = (ContactSectionViewHolder) convertView.getTag();
        }

        BusinessContactEntry contact = this.getContact(section, position);

        // A placeholder stands for one grid row of favorites, so only the favorites container is
        // shown.
        if (contact.isPlaceholder) {
            holder.favoriteRowContainer.setVisibility(View.VISIBLE);
            holder.contactRowContainer.setVisibility(View.GONE);

            // The favorites themselves come from the controller, not from the placeholder entry.
            ArrayList<ContactDetail> favArray = contactListManager.getContacts();

            //position will be the row index, so real index will be position*itemPerRow
            for (int i = 0; i < 4 && i + position*4 < favArray.size(); i++) {
                // The outer container is disabled while favorites are shown, and each filled slot
                // gets its own click listener instead.
                holder.container.setEnabled(false);
                // With 6 favorites and position 1, slots 0 and 1 show favorites 4 and 5, and the
                // loop stops at i = 2 because 2 + 4 is not below 6.
                ContactDetail detail = favArray.get(i + position*4);

                List<View> item = (List<View>) holder.favoriteItemViews.get(i);
                // A slot hidden by an earlier bind of this recycled view is made visible again
                // when it receives a favorite.
                item.get(0).setVisibility(View.VISIBLE);
                item.get(0).setOnClickListener(new ContactItemClickListener(this, detail));

                ImageView avatarImage = (ImageView) item.get(1);
                TextView avatarInitials = (TextView) item.get(2);
                TextView displayName = (TextView) item.get(3);

                displayName.setText(detail.displayName);
                // Both avatar views start hidden, so a recycled slot never shows the previous
                // favorite's picture.
                avatarImage.setVisibility(View.INVISIBLE);
                avatarInitials.setVisibility(View.INVISIBLE);


                Bitmap avatarBitmap = ImageCache.getInstance().getThumbnailById(detail.contactId, detail.isCustom);
                Drawable avatarDrawable = ImageCache.getInstance().getBadgeDrawable(detail.displayName);
                // With neither a cached thumbnail nor a badge, the controller is asked to load the
                // avatar into these two views; a cached bitmap takes precedence over a cached
                // badge.
                if (avatarBitmap==null && avatarDrawable==null) {
                    contactListManager.loadFavoriteAvatar(detail, avatarImage, avatarInitials, true);
                } else {
                    if (avatarBitmap!=null) {
                        avatarInitials.setVisibility(View.INVISIBLE);
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarImage.setImageBitmap(avatarBitmap);
                    } else if (avatarDrawable!=null) {
                        avatarImage.setVisibility(View.INVISIBLE);
                        avatarInitials.setVisibility(View.VISIBLE);
                        avatarInitials.setBackground(avatarDrawable);
                        avatarInitials.setText(AvatarUtils.getInitials(detail.displayName));
                    }
                }

                // At the last favorite, the slots after it are hidden: with 6 favorites the last
                // one sits at i = 1 of row 1, so slots 2 and 3 become invisible. A full row ends
                // at i = 3 and hides nothing.
                if ((position*4 + i) == (favArray.size()-1)) {
                    for (int j = 1; j < 4 - i; j++) {
                        //Hide all elements of that and onward this row
                        ((List<View>) holder.favoriteItemViews.get(j+i)).get(0).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else {
            holder.favoriteRowContainer.setVisibility(View.GONE);
            holder.contactRowContainer.setVisibility(View.VISIBLE);

            holder.contactName.setText(contact.displayName);
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.avatarInitials.setVisibility(View.INVISIBLE);


            // Same cache-then-load order as a favorite slot, but using the full-size bitmap and
            // avatar drawable lookups and loadContactAvatar.
            Bitmap avatarBitmap = ImageCache.getInstance().getBitmapById(contact.contactId, contact.isCustom);
            Drawable avatarDrawable = ImageCache.getInstance().getAvatarDrawable(contact.displayName);
            if (avatarBitmap==null && avatarDrawable==null) {
                contactListManager.loadContactAvatar(contact, holder.avatarImage, holder.avatarInitials);
            } else {
                if (avatarBitmap!=null) {
                    holder.avatarInitials.setVisibility(View.INVISIBLE);
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.avatarImage.setImageBitmap(avatarBitmap);
                } else if (avatarDrawable!=null) {
                    holder.avatarImage.setVisibility(View.INVISIBLE);
                    holder.avatarInitials.setVisibility(View.VISIBLE);
                    holder.avatarInitials.setBackground(avatarDrawable);
                    holder.avatarInitials.setText(AvatarUtils.getInitials(contact.displayName));
                }
            }

            holder.contactRowContainer.setOnClickListener(new ContactItemClickListener(this, contact));

            // The star icon mirrors contact.starred at bind time; toggling is left to
            // ContactFavoriteClickListener, which is given this row view.
            if (contact.starred) {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_on);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.aa_icon_contact_favorite_off);
            }

            holder.favoriteIcon.setOnClickListener(new ContactFavoriteClickListener(this, contact, convertView));
        }
        // Runs for both kinds of row; the position compared is the row index within its section.
        animateIn(holder.container, position);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {
        // Headers are inflated anew on every call, and convertView is not reused.
        convertView = inflater.inflate(R.layout.aa_contact_list_item_header, null);
        ((TextView) convertView.findViewById(R.id.contact_list_header_title))
                .setText(titleForSection(section));

        return convertView;
    }

    public String titleForSection(int section) {
        return lookupSectionTitle(section);
    }

    private String lookupSectionTitle(int section) {
        String title = (String) sectionTitles.get(section);
        // Indexes with no title fall back to "#", which then also serves as the key into sections.
        if (title == null) {
            return "#";
        }
        return title;
    }

    private void animateIn(View view, int position) {
        // Only positions above the highest one animated so far fade in, so scrolling back up does
        // not replay the animation.
        if (position > lastAnimatedPosition) {
            final Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            view.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }


    /**
     * Returns the live map, so changes made by callers affect this adapter directly.
     */
    public HashMap getSections() {
        return sections;
    }

    public void setSections(HashMap sections) {
        this.sections = sections;
    }

    public HashMap getSectionTitles() {
        return sectionTitles;
    }

    public void setSectionTitles(HashMap sectionTitles) {
        this.sectionTitles = sectionTitles;
    }
}
