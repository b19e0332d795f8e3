package aa.com.summit.beam.controllers;

import aa.com.summit.beam.adapter.ContactCardAdapter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.ContactCardEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactCardFragment;
import com.meldevo.beam.views.ContactEditFragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactField;
import oblafen.contacts.model.HeaderType;

/**
 * Presenter of the contact card screen: holds the card shown, builds its rows, loads the avatar
 * and reloads the card in the background, and saves the favourite flag.
 */
public class CardPresenter {

    /**
     * Weak references keep the presenter from holding the activity and fragment alive once the
     * screen is gone.
     */
    final WeakReference activityRef;
    final WeakReference fragmentRef;
    final BroadworksClient contactRepository;
    ContactCard contact;
    /**
     * Holds ContactCardEntry rows; setContactCard and release replace the list instead of changing
     * it.
     */
    ArrayList cardSections = new ArrayList();
    /** The name split into its parts, when the card has been split; null otherwise. */
    CallInfo2 nameParts;
    boolean refreshPending;
    private boolean loading;

    public CardPresenter(Activity activity, ContactCardFragment fragment) {
        this.activityRef = new WeakReference(activity);
        this.fragmentRef = new WeakReference(fragment);
        // The repository is built from the activity's context.
        this.contactRepository = new BroadworksClient((Context) activity);
    }

    public void setContactCard(ContactCard contactCard) {
        this.contact = contactCard;
        // The rows are rebuilt each time a card is set, so they always match contact.
        this.cardSections = buildCardSections();
    }

    public ContactCard getContactCard() {
        return contact;
    }

    public ArrayList getItems() {
        return cardSections;
    }

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * One row per field of the card, in the card's order, each run of fields under the same
     * header type (personal, work, ...) preceded by a header row.
     */
    ArrayList buildCardSections() {
        ArrayList sections = new ArrayList();
        if (contact != null) {
            // Starting from null makes the first field always get a header.
            HeaderType current = null;
            for (Object o : contact.getEntries()) {
                ContactField field = (ContactField) o;
                // A header is added only when the type changes, so split runs get separate
                // headers: work, personal, work gives three headers.
                if (field.headerType != current) {
                    current = field.headerType;
                    ContactCardEntry header = new ContactCardEntry();
                    header.isHeader = true;
                    header.headerType = current;
                    sections.add(header);
                }
                ContactCardEntry entry = new ContactCardEntry();
                entry.headerType = field.headerType;
                entry.field = field;
                sections.add(entry);
            }
        }
        return sections;
    }

    /** Gives the adapter the current rows after the given delay in milliseconds. */
    void refreshCardAdapter(final ContactCardAdapter adapter, long delay) {
        // The list is captured now; a card set during the delay does not reach the adapter through
        // this post.
        final ArrayList sections = cardSections;
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(sections);
                adapter.notifyDataSetChanged();
            }
        }, delay);
    }

    void updateNameViews(TextView firstNameView, TextView lastNameView, TextView jobView) {
        if (nameParts != null) {
            firstNameView.setText(nameParts.firstName);
            lastNameView.setText(nameParts.lastName);
            jobView.setText(nameParts.position);
        } else {
            // Without split parts, the whole display name goes into the first-name view and the
            // last-name view is emptied.
            firstNameView.setText(contact.getRoot().displayName);
            lastNameView.setText("");
        }
    }

    public void showNameAndCompany(TextView nameView, TextView companyView, TextView positionView) {
        nameView.setText(AvatarUtils.formatName(contact.getRoot().displayName));
        updateNameViews(nameView, companyView, positionView);
    }

    public void showAvatar(ImageView avatarView, TextView initialsView) {
        // AsyncTask.execute must be called on the main thread, as in loadDetails and setFavorite.
        new AvatarLoadTask(this, avatarView, initialsView).execute();
    }

    /** Loads the card's details in the background, then fills the views. */
    public void loadDetails(ContactCardAdapter adapter, TextView nameView, TextView companyView, TextView positionView) {
        new ContactCardReloadTask(this, adapter, nameView, companyView, positionView).execute();
    }

    public void resumeViews(ContactCardAdapter adapter, ImageView avatarView, TextView nameView, ImageButton favoriteButton,
            TextView companyView, TextView positionView, TextView initialsView) {
        // a card changed while the screen was away is reloaded once
        if (refreshPending) {
            updateViews(adapter, avatarView, nameView, favoriteButton, companyView, positionView, initialsView);
        }
    }

    public void updateViews(ContactCardAdapter adapter, ImageView avatarView, TextView nameView, ImageButton favoriteButton,
            TextView companyView, TextView positionView, TextView initialsView) {
        // Set before the task starts; only setRefreshPending clears it, and while it is true every
        // resumeViews repeats the refresh.
        refreshPending = true;
        new ContactCardRefreshTask(this, adapter, avatarView, nameView, favoriteButton, companyView, positionView, initialsView).execute();
    }

    public void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    public void setFavorite(String name, boolean favorite) {
        new FavoriteSaveTask(this, name, favorite).execute();
    }

    public void editContact() {
        Log.log("ContactCardController", ": editContact");
        // a phone contact is edited in the system's contacts screens, a business contact here
        if (!contact.getRoot().isCustom) {
            Intent edit = new Intent(Intent.ACTION_EDIT);
            // The contact id appended to the Contacts URI, with the item type, opens that row in
            // the system editor.
            edit.setDataAndType(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getRoot().contactId),
                    ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            ((Activity) activityRef.get()).startActivity(edit);
            return;
        }
        // Business contacts are edited in the app, with arguments built from the current card.
        Bundle args = ContactEditFragment.newEditArguments(contact);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_EDIT.name(), args, true);
    }

    /** Drops the views and the card when the screen goes away. */
    public void release() {
        fragmentRef.clear();
        contact = null;
        // An empty list rather than null, so getItems still returns a list after release.
        cardSections = new ArrayList();
    }
}
