package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.adapter.ContactPersonalAdapter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.models.ContactHeader2;
import aa.com.summit.beam.service.bubble.ServiceManager;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactMainFragment;
import com.meldevo.beam.views.ContactPersonalFragment;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class is handling the contact's favorite creation and instances of a contact.
 */
public class ContactPersonalController {

    //Attribute declaration
    int displayMode;
    /**
     * Despite the name, this holds the full contact rows shown in the grid, led by placeholder
     * rows that reserve space for the favorites.
     */
    ArrayList favorites = new ArrayList();
    /**
     * Despite the name, this holds the favorite contacts as ContactDetail entries, kept sorted by
     * display name.
     */
    ArrayList contacts = new ArrayList();
    final BroadworksClient db;

    /**
     * While true, toggleFavorite does nothing, so a fill in progress blocks favorite changes.
     */
    boolean loading;
    /**
     * Holds the latest fill task. FillContactListTask checks it to drop stale results.
     */
    FillContactListTask fillTask = null;
    /**
     * Set from outside through setBusy and cleared when a fill finishes. A card refresh reloads
     * only while it is true.
     */
    boolean busy = false;
    WeakReference adapterRef;

    final WeakReference activityRef;
    final WeakReference fragmentRef;

    /**
     * Constructor instances the context of the activity and the fragment.
     *
     * @param activity Instance of `Activity`
     * @param fragment Instance of `ContactPersonalFragment`
     */
    public ContactPersonalController(Activity activity, ContactPersonalFragment fragment) {
        activityRef = new WeakReference(activity);
        fragmentRef = new WeakReference(fragment);
        db = new BroadworksClient(activity);
    }

    /**
     * Fills the list with the create task  `FillContactListTask`
     *
     * @param reloadAllContacts States wether only the first page of contacts is loaded, after a short delay, together with the favorites.
     * @param isPagedRequest    States wether the favorites are loaded again.
     */
    public void fillPersonalList(boolean reloadAllContacts, boolean isPagedRequest) {


        Log.log("ContactPersonalController: fillPersonalContactList");

        this.loading = true;

        // The parameter order is swapped: reloadAllContacts becomes the task's refresh flag and
        // isPagedRequest becomes withFavorites.
        this.fillTask = new FillContactListTask(this, reloadAllContacts, isPagedRequest);

        TaskScheduler.schedule(fillTask, 0);

    }

    /**
     * Clears the image caches, notifies the service manager and reloads the contact list, if the
     * controller is busy and the contact card screen is not active.
     */
    public void refreshContactCard() {

        // The refresh is skipped while the contact card screen is active.
        boolean isContactEdit = SettingsManager.getInstance().isFragmentVisible(ScreenType.CONTACT_CARD.toString());

        if (this.busy && !isContactEdit) {

            ImageCache.getInstance().clearCaches(true, false);
            ServiceManager.getInstance().clearAll();

            // Reloads the favorites but not the first page, and with no delay.
            fillPersonalList(false, true);
        }
    }

    /**
     * Refreshes the `ContactPickerController` if the contact picker is on the fragment stack.
     */
    public void refreshPicker() {

        Object pickerStack = HomeFragmentsViewsController.getInstance().getFragmentStack().findFragment(ScreenType.CONTACT_PICKER.name());
        if (pickerStack != null) {

            ContactPickerController.getInstance().refreshIfPending();
        }

    }

    /**
     * Notifies the views that the contact list changed. If `notifyAdapter` is set, the whole
     * list is loaded again first.
     *
     * @param notifyAdapter States wether the whole contact list shall be loaded again.
     */
    public void notifyContactListChanged(final boolean notifyAdapter) {

        Log.log("ContactPersonalController: notifyContactListChanged");

        // When true, a full reload is scheduled, and the notify below keeps loading set until that
        // reload finishes.
        if (notifyAdapter) {
            this.fillPersonalList(false, false);
        }

        if (activityRef.get() != null) {

            ((Activity) activityRef.get()).runOnUiThread(new NotifyContactListChangedTask(this, notifyAdapter));
        }
    }

    /**
     * Toggles the favorite state of a contact. If the contact has phone numbers to choose from,
     * a popup is shown instead of adding the contact directly.
     * @param contact BusinessContactEntry
     * @param contactSearchLayout The contact's view
     * @param viewToTurn ImageView
     */
    public void toggleFavorite(BusinessContactEntry contact, View contactSearchLayout, ImageView viewToTurn) {

        // Updates the parent's loading indicator before deciding whether the toggle is allowed.
        this.updateFragmentState();

        if (this.fragmentRef != null && this.fragmentRef.get() != null && !this.loading) {

            if (contact.starred) {
                //Remove from favorites
                contact.starred = false;

                viewToTurn.setImageResource(R.drawable.aa_icon_contact_favorite_off);
                this.updateFavoriteInDb(contact, null, contact.starred);

            } else {
                //Add to favorites
                ArrayList backupList = db.getEntriesByType(contact.contactId, contact.isCustom);


                if (backupList != null && backupList.size() > 0) {
                    ArrayList dialItems = new ArrayList();
                    ArrayList dialStrings = new ArrayList();
                    for (ContactEntry entry : (ArrayList<ContactEntry>) backupList) {
                        ContactHeader2 dialItem = new ContactHeader2();
                        dialItem.label = entry.label;
                        // The popup rows line up with dialStrings by index.
                        dialItem.value = AvatarUtils.formatNumber(entry.number);
                        dialItems.add(dialItem);
                        dialStrings.add(entry.number);
                    }

                    ((ContactPersonalFragment) fragmentRef.get()).showFavoritePopup(contact, contactSearchLayout, viewToTurn, dialItems, dialStrings);
                } else {
                    // With no numbers on record, the contact is marked a favorite directly, with
                    // no specific number.
                    contact.starred = true;
                    viewToTurn.setImageResource(R.drawable.aa_icon_contact_favorite_on);
                    this.updateFavoriteInDb(contact, null, contact.starred);

                }

            }
        }

    }

    /**
     * Shows the parent fragment's loading container while loading and sets it to `GONE` otherwise.
     */
    public void updateFragmentState() {

        // Only acts when the parent is a ContactMainFragment; in any other parent nothing changes.
        if (this.fragmentRef.get() != null && ((ContactPersonalFragment) this.fragmentRef.get()).getParentFragment() instanceof ContactMainFragment && this.loading) {

            ((ContactMainFragment) ((ContactPersonalFragment) this.fragmentRef.get()).getParentFragment()).setLoadingVisibility(View.VISIBLE);
        } else if (this.fragmentRef.get() != null && ((ContactPersonalFragment) this.fragmentRef.get()).getParentFragment() instanceof ContactMainFragment && !this.loading) {

            ((ContactMainFragment) ((ContactPersonalFragment) this.fragmentRef.get()).getParentFragment()).setLoadingVisibility(View.GONE);
        }

    }

    /**
     * Sets the display mode for the grid adapter.
     *
     * @param mode The display mode value.
     */
    public void setDisplayMode(int mode) {

        this.displayMode = mode;
    }

    /**
     * Returns the contact list, including the placeholder rows for the favorites.
     *
     * @return List of contacts of type `BusinessContactEntry`.
     */
    public ArrayList getFavorites() {
        return this.favorites;
    }

    /**
     * Sets the contact list.
     *
     * @param contactFavorites List of type `BusinessContactEntry`
     */
    public void setFavorites(ArrayList contactFavorites) {
        this.favorites = contactFavorites;
    }

    /**
     * Returns the list of favorite contacts.
     *
     * @return List of favorites of type `ContactDetail`.
     */
    public ArrayList getContacts() {

        return this.contacts;
    }

    public void setContacts(ArrayList contactsList) {
        this.contacts = contactsList;
    }

    /**
     * Sets the contact adapter.
     *
     * @param adapter ContactPersonalAdapter
     */
    public void setAdapter(ContactPersonalAdapter adapter) {
        this.adapterRef = new WeakReference(adapter);
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void loadFavoriteAvatar(ContactDetail entry, ImageView avatarImageView, TextView nameTextView, boolean showAnim) {

        // Needs the activity to be alive: the task constructor dereferences activityRef to read
        // the avatar size.
        FavoriteAvatarLoadTask backgroundTask = new FavoriteAvatarLoadTask(this, (Context) this.activityRef.get(), entry, avatarImageView, nameTextView, showAnim);


        // Every call starts a new AsyncTask, one per avatar view.
        backgroundTask.execute(new Void[0]);

    }

    public void loadContactAvatar(BusinessContactEntry entry, ImageView avatarImageView, TextView nameTextView) {

        ContactAvatarLoadTask backgroundTask = new ContactAvatarLoadTask(this, (Context) this.activityRef.get(), entry, avatarImageView, nameTextView);


        backgroundTask.execute(new Void[0]);
    }

    /**
     * Stores a changed favorite state and updates the favorite contacts list.
     *
     * @param contactEntry The changed contact.
     * @param newNumber    Contacts phone number.
     * @param isFavorite   Wether the contact shall be added or removed from the list.
     */
    public void updateFavoriteInDb(BusinessContactEntry contactEntry, String newNumber, boolean isFavorite) {

        UpdateFavoriteTask backgroundTask = new UpdateFavoriteTask(this, contactEntry, newNumber, isFavorite);


        // The database write, the list changes and the notify run in onPostExecute, on the UI
        // thread.
        backgroundTask.execute(new Void[0]);
    }

    public void setBusy(boolean isBusy) {
        this.busy = isBusy;
    }

    public boolean isBusy() {
        return this.busy;
    }
}
