/*
 * Keeps the contact lists for the business contacts screen and starts the background work that
 * fills and changes them. A fill is scheduled through TaskScheduler, and the fetching flag is
 * raised before it starts. That flag is cleared here only by release(). While it is set, loadMore
 * and toggleFavorite do nothing, and updateParentFragment uses it to show or hide the parent's
 * loading indicator. The activity and fragment are held weakly, so callers must cope with them
 * being gone. List changes reach the UI through a notifier posted on the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.adapter.ContactBusinessAdapter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.models.ContactHeader2;
import aa.com.summit.beam.service.bubble.ServiceManager;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.ContactBusinessFragment;
import com.meldevo.beam.views.ContactMainFragment;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.BusinessContactEntry;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ContactController {
	/**
	 * Raw lists, replaced wholesale by the setters; the getters hand out the live list itself, so
	 * callers see later changes.
	 */
	ArrayList contacts = new ArrayList();
	ArrayList businessContacts = new ArrayList();

	/**
	 * Built once from the activity passed to the constructor; toggleFavorite asks it for a
	 * contact's numbers.
	 */
	final BroadworksClient contactRepository;
	/**
	 * Holds the most recently scheduled fill; each new fill overwrites it.
	 */
	ContactFillTask fillTask = null;

	/**
	 * Weak so this controller does not keep a finished activity or fragment alive; get() may
	 * return null, which notifyContactListChanged and updateParentFragment check for.
	 */
	final WeakReference<Activity> activityRef;
	final WeakReference<ContactBusinessFragment> viewRef;
	WeakReference<ContactBusinessAdapter> listenerRef;

	int selectedIndex;
	/**
	 * True from the moment a fill is scheduled until release(); gates loadMore and toggleFavorite.
	 */
	boolean fetching;

	boolean contactCardVisible = false;

	ArrayList favorites = new ArrayList();
	boolean listChanged;
	int scrollState;

	public ContactController(Activity activity, ContactBusinessFragment view) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.viewRef = new WeakReference<ContactBusinessFragment>(view);
		this.contactRepository = new BroadworksClient(activity);
	}

	public void notifyContactListChanged(boolean reload) {
		Log.log("ContactBusinessController: notifyContactListChanged");
		// With reload, a fresh fill is scheduled before the notifier is posted; if the activity is
		// gone, the fill still runs but no UI notification is sent.
		if (reload) {
			fillBusinessContactList(false, false);
		}
		if (activityRef.get() != null) {
			activityRef.get().runOnUiThread(new ContactListChangedNotifier(this, reload));
		}
	}

	public void fillBusinessContactList(boolean showDialog, boolean allowAnimation) {
		Log.log("ContactBusinessController: fillBusinessContactList");
		// Raised before scheduling, so a loadMore arriving before the task runs sees it set and
		// does not start a second fill.
		fetching = true;
		fillTask = new ContactFillTask(this, showDialog, allowAnimation);
		TaskScheduler.schedule(fillTask, 0);
	}

	public void refreshContactCard() {
		boolean isDone = SettingsManager.getInstance().isFragmentVisible(ScreenType.CONTACT_CARD.toString());
		// Refills only when the card was flagged visible and SettingsManager does not report the
		// contact-card fragment as visible; caches are cleared first so the refill does not reuse
		// old images or services.
		if (contactCardVisible && !isDone) {
			ImageCache.getInstance().clearCaches(false, true);
			ServiceManager.getInstance().clearAll();
			fillBusinessContactList(false, true);
		}
	}

	public void dismissContactPicker() {
		// Acts only when a contact-picker fragment is on the fragment stack.
		if (HomeFragmentsViewsController.getInstance().getFragmentStack().findFragment(ScreenType.CONTACT_PICKER.name()) != null) {
			ContactPickerController.getInstance().refreshIfPending();
		}
	}

	// Shows the parent's loading indicator while contacts are being fetched
	public void updateParentFragment() {
		// If the view is gone or its parent is not a ContactMainFragment, neither branch runs and
		// the indicator is left as it is.
		if (viewRef.get() != null && viewRef.get().getParentFragment() instanceof ContactMainFragment && fetching) {
			((ContactMainFragment) viewRef.get().getParentFragment()).setLoadingVisibility(View.VISIBLE);
		} else if (viewRef.get() != null && viewRef.get().getParentFragment() instanceof ContactMainFragment && !fetching) {
			((ContactMainFragment) viewRef.get().getParentFragment()).setLoadingVisibility(View.GONE);
		}
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public ArrayList getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList contacts) {
		this.contacts = contacts;
	}

	public ArrayList getBusinessContacts() {
		return businessContacts;
	}

	public void setBusinessContacts(ArrayList businessContacts) {
		this.businessContacts = businessContacts;
	}

	public ArrayList getFavorites() {
		return favorites;
	}

	public void setFavorites(ArrayList favorites) {
		this.favorites = favorites;
	}

	public boolean isListChanged() {
		return listChanged;
	}

	public void setListChanged(boolean listChanged) {
		this.listChanged = listChanged;
	}

	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * The fill task loads the whole list at once, so there is more to load only before the first
	 * fill has brought any contacts.
	 */
	public void loadMore() {
		if (!fetching && businessContacts.isEmpty()) {
			fillBusinessContactList(false, false);
		}
	}

	/**
	 * A fill still running drops its result, since it is no longer the current one.
	 */
	public void release() {
		fillTask = null;
		fetching = false;
	}

	public void setListener(ContactBusinessAdapter listener) {
		this.listenerRef = new WeakReference<ContactBusinessAdapter>(listener);
	}

	public boolean isFetching() {
		return fetching;
	}

	public void loadContactPhoto(ContactDetail contactDetail, ImageView avatarView, TextView firstLabel, boolean isLoading) {
		// activityRef.get() is passed unchecked, so the task may receive a null activity.
		new MenuItemHolder(this, activityRef.get(), contactDetail, avatarView, firstLabel, isLoading).execute();
	}

	public void loadContactDetails(BusinessContactEntry selectedContact, ImageView avatarView, TextView firstLabel) {
		new ContactDetailsTask(this, activityRef.get(), selectedContact, avatarView, firstLabel).execute();
	}

	public void setFavoriteRemote(BusinessContactEntry business, String selectedNumber, boolean isFavorite) {
		new FavoriteRemoteTask(this, business, selectedNumber, isFavorite).execute();
	}

	public void setContactCardVisible(boolean contactCardVisible) {
		this.contactCardVisible = contactCardVisible;
	}

	public boolean isContactCardVisible() {
		return contactCardVisible;
	}

	public void toggleFavorite(BusinessContactEntry businessContact, View selectedView, ImageView starView) {
		// The indicator is refreshed even when the toggle is then refused because a fill is
		// running.
		this.updateParentFragment();
		if (viewRef != null && viewRef.get() != null && !fetching) {
			ArrayList entries;
			// Unstarring always takes effect at once: the local flag and icon change, then the
			// remote update is sent with no number.
			if (businessContact.starred) {
				businessContact.starred = false;
				starView.setImageResource(R.drawable.aa_icon_contact_favorite_off);
				setFavoriteRemote(businessContact, null, false);
			} else if ((entries = contactRepository.getEntriesByType(businessContact.contactId, businessContact.isCustom)) != null && entries.size() > 0) {
				// The contact has numbers: let the user choose which one becomes the favorite
				ArrayList<ContactHeader2> fullHeaders = new ArrayList<ContactHeader2>();
				ArrayList<String> numbers = new ArrayList<String>();
				ContactHeader2 headerOne;
				// Builds two lists with one item per entry: the header holds the label and the
				// formatted number, while numbers keeps the raw number at the same index.
				for (ContactEntry cn : (ArrayList<ContactEntry>) entries) {
					headerOne = new ContactHeader2();
					headerOne.label = cn.label;
					headerOne.value = AvatarUtils.formatNumber(cn.number);
					fullHeaders.add(headerOne);
					numbers.add(cn.number);
				}
				// No star state changes here; the popup gets both lists and the views to update.
				viewRef.get().showFavoritePopup(businessContact, selectedView, starView, fullHeaders, numbers);
			} else {
				// With no entries (null or empty), the contact is starred directly with no
				// specific number.
				businessContact.starred = true;
				starView.setImageResource(R.drawable.aa_icon_contact_favorite_on);
				setFavoriteRemote(businessContact, null, true);
			}
		}
	}
}
