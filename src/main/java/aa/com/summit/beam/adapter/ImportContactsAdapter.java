/*
 * Binds a list of ContactFlaggedEntry items into a checkbox list with sticky letter headers, used
 * to pick contacts for import. Each bind shows a cached photo, else a cached initials drawable,
 * else asks the ImportContactsPresenter to load the avatar into the row. The checkbox is checked
 * when the presenter reports select-all or the entry is flagged. Row and checkbox taps go to
 * listeners that clear select-all and edit the entry's flag, so selection lives in the entries and
 * the presenter, not in the views. Headers group rows by first letter, and every non-letter start
 * shares one group.
 */
package aa.com.summit.beam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import aa.com.summit.beam.utils.AvatarUtils;
import com.daimajia.swipe.a.a_2;
import com.stickyheaders.recycler.StickyHeadersAdapter;
import com.pelvatix.v4b.R;
import aa.com.summit.beam.controllers.ImportContactsPresenter;
import aa.com.summit.beam.images.ImageCache;
import oblafen.contacts.model.ContactFlaggedEntry;

import java.util.List;

public class ImportContactsAdapter extends
        a_2 implements
        StickyHeadersAdapter {

    private final String tag = "ImportContactsAdapter";

    private final Context context;
    final ImportContactsPresenter selectionManager;

    private final List contacts;
    /**
     * Highest position that has faded in so far; it starts at -1 so that position 0 animates on
     * its first bind.
     */
    private int lastAnimatedPosition = -1;

    public ImportContactsAdapter(Context context, List contacts, ImportContactsPresenter selectionManager) {
        this.context = context;
        this.selectionManager = selectionManager;
        this.contacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.aa_import_contact_list_item, parent, false);

        return new ImportContactViewHolder(this, view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(
            ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.aa_import_contacts_list_item_header, parent, false);
        return new ImportHeaderViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // This cast holds because onCreateViewHolder only ever creates ImportContactViewHolder.
        ImportContactViewHolder viewHolder = (ImportContactViewHolder) holder;
        ContactFlaggedEntry contact = (ContactFlaggedEntry) contacts.get(position);

        viewHolder.contactRow.setVisibility(View.VISIBLE);

        viewHolder.contactName.setText(contact.displayName);

        // Both avatar views start hidden so a recycled row does not keep the previous contact's
        // avatar; the branches below reveal one of them.
        viewHolder.avatarImage.setVisibility(View.INVISIBLE);
        viewHolder.avatarInitials.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = ImageCache.getInstance().getBitmapById(contact.contactId, contact.isCustom);
        final Drawable avatarDrawable = ImageCache.getInstance().getAvatarDrawable(contact.displayName);
        // The photo wins when both are cached, and the presenter's loader runs only when neither
        // is.
        if (bitmap == null && avatarDrawable == null) {
            selectionManager.loadAvatar(contact, viewHolder.avatarImage, viewHolder.avatarInitials);
        } else if (bitmap != null) {
            viewHolder.avatarInitials.setVisibility(View.INVISIBLE);
            viewHolder.avatarImage.setVisibility(View.VISIBLE);
            viewHolder.avatarImage.setImageBitmap(bitmap);
        } else if (avatarDrawable != null) {
            viewHolder.avatarImage.setVisibility(View.INVISIBLE);
            viewHolder.avatarInitials.setVisibility(View.VISIBLE);
            viewHolder.avatarInitials.setBackground(avatarDrawable);
            viewHolder.avatarInitials.setText(AvatarUtils.getInitials(contact.displayName));
        }

        // Select-all checks every box on display without changing any entry's own flag.
        if (selectionManager.isAllSelected() || contact.isFlagged) {
            viewHolder.selectCheckBox.setChecked(true);
        } else {
            viewHolder.selectCheckBox.setChecked(false);
        }

        // New listeners are made on each bind so they capture this row's entry and position.
        viewHolder.contactRow.setOnClickListener(new ContactRowClickListener(this, contact,
                                                                             position));
        viewHolder.selectCheckBox.setOnClickListener(new SelectCheckListener(this, contact));

        animateItem(viewHolder.contactRow, position);
    }

    @Override
    public void onBindHeaderViewHolder(
            RecyclerView.ViewHolder holder, int position) {
        // Any exception here, for example from charAt on an empty display name, is printed, and
        // the header keeps whatever text it had.
        try {
            ContactFlaggedEntry contact = (ContactFlaggedEntry) contacts.get(position);
            ImportHeaderViewHolder headerHolder = (ImportHeaderViewHolder) holder;
            headerHolder.headerTitle.setText(headerLetter(contact.displayName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row type and one header type, so both view type methods return 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public long getHeaderId(int position) {
        // This path has no try block, so every displayName must be non-null and non-empty.
        ContactFlaggedEntry contact = (ContactFlaggedEntry) contacts.get(position);

        return headerKey(contact.displayName);
    }

    private String headerLetter(String name) {
        // For example, "ada" gives "A" and "3rd" gives "#".
        return Character.isLetter(name.charAt(0)) ? String.valueOf(name.charAt(0)).toUpperCase() : "#";
    }

    private long headerKey(String name) {
        // The key is the lowercased first letter's char code, so "Ada" and "ada" share header 97;
        // every non-letter start maps to 0, the same group that shows "#".
        return Character.isLetter(name.charAt(0)) ? String.valueOf(name.charAt(0)).toLowerCase().charAt(0) : 0;
    }

    @Override
    public int getHeaderViewType(int position) {
        return 0;
    }

    private void animateItem(View view, int position) {
        // Only rows past the furthest one seen fade in, so scrolling back up does not replay the
        // animation.
        if (position > lastAnimatedPosition) {
            view.startAnimation(
                    AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            lastAnimatedPosition = position;
        }
    }
}
