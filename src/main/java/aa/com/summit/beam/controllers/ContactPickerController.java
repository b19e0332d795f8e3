/*
 * Keeps the contact picker's state in one process-wide instance: the search, favorite and selected
 * contact lists, weak references to views and adapters, and the database client. Searches and
 * favorite loads are scheduled as tasks that fill the shared lists and then post a UI-thread task
 * to refresh the adapters. Each task publishes only if it is still the controller's current task.
 * The setters must run first: setActivity before initContactDatabase, and the view setters before
 * the methods that call get() on those fields.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.adapter.ContactPickerAdapter;
import aa.com.summit.beam.adapter.FavoritesAdapter;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.viewhelper.ContactPickerTokenView;
import aa.com.summit.beam.viewhelper.CountSpan;
import aa.com.summit.beam.viewhelper.TwoWayGridView;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.ContactPickerFragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/*
 * this class handles all contact picker logic and data  
 */
public class ContactPickerController {

	/**
	 * Null until initContactDatabase runs; searches, favorite loads, avatar loads and addContact
	 * lookups all go through it.
	 */
	oblafen.contacts.BroadworksClient contactDatabase;
	/**
	 * Search results for the current text, cleared and refilled by FillContactSearchListTask2;
	 * getSearchList returns this same list, so the adapter reads it directly.
	 */
	final ArrayList searchList = new ArrayList();
	/**
	 * Favorite entries (ContactPhoneEntryCopy) filled by FillFavoriteListTask; getFavoriteList
	 * returns this same instance.
	 */
	final ArrayList favoriteList = new ArrayList();
	/**
	 * Chosen PhoneContact tokens in the order added; its size drives the token container's
	 * visibility and the call buttons.
	 */
	final ArrayList selectedList = new ArrayList();
	/**
	 * Set when a search is scheduled and cleared by NotifyListChangedTask2 on the UI thread.
	 */
	boolean searchPending = false;
	boolean favoritePending = false;
	final Handler handler = new Handler();
	/**
	 * The most recently scheduled search; a running task that is not this one discards its
	 * database results.
	 */
	FillContactSearchListTask2 searchTask = null;
	FillFavoriteListTask favoriteTask = null;
	String searchText = "";
	/**
	 * Views, adapters and the activity are held weakly so this long-lived singleton does not keep
	 * them alive; get() can return null once they are collected.
	 */
	WeakReference gridView;
	WeakReference activity;
	WeakReference twoWayGridView;
	WeakReference contactAdapter;
	WeakReference favoriteAdapter;
	WeakReference tokenView;
	WeakReference favoriteView;
	private WeakReference defaultSmsPromptView;
	private WeakReference defaultSmsHintView;
	private WeakReference additionalMembersView;
	private WeakReference tokenContainer;
	/**
	 * Count of added tokens shown in the additional members text; addContact raises it, and only
	 * decreaseTokenViewCount lowers it, stopping at zero.
	 */
	private int tokenViewCount;
	private static ContactPickerController instance = null;
	/* flag that indicates favorite holder refresh is pending */
	private boolean favoriteRefreshPending = false;

	protected ContactPickerController() {
	}

	public static ContactPickerController getInstance() {
		if (instance == null) {
			instance = new ContactPickerController();
		}

		return instance;
	}

	/**
	 * The current searchText is copied into the new task, and replacing searchTask makes any
	 * earlier task still running leave its database results unpublished.
	 */
	public void fillSearchContactList(boolean showAnimator) {
		Log.log("ContactPickerController: fillSearchContactList");
		searchPending = true;
		searchTask = new FillContactSearchListTask2(this, searchText, showAnimator);
		TaskScheduler.schedule(searchTask, 0);
	}

	public void setFavoriteRefreshPending(boolean refreshPending) {
		favoriteRefreshPending = refreshPending;
	}

	/**
	 * refresh favorite holder if pending
	 */
	public void refreshIfPending() {
		// Thumbnails are cleared for both flag values and badge drawables are dropped before the
		// refill, so favorites do not show images cached before the refresh was requested.
		if (favoriteRefreshPending) {
			ImageCache.getInstance().clearThumbnailsById(true);
			ImageCache.getInstance().clearThumbnailsById(false);
			ImageCache.getInstance().clearBadgeDrawables();
			fillFavoriteContactList();
			favoriteRefreshPending = false;
		}
	}

	/**
	 * Builds a contact from the text typed after the last "$$" marker in the token view. A global
	 * phone number becomes a number contact with normalized and formatted forms; anything else,
	 * including empty text, becomes a contact whose displayName is that text.
	 */
	public oblafen.contacts.model.PhoneContact getTypedContact() {
		String contactNumber = ((ContactPickerTokenView) tokenView.get()).getText().toString();
		Editable searchTextWithCountSpans = ((ContactPickerTokenView) tokenView.get()).getText();
		int index = contactNumber.lastIndexOf("$$");
		if (index >= 0) {
			CountSpan[] countSpans = searchTextWithCountSpans
					.getSpans(0, searchTextWithCountSpans.toString().length() - 1, CountSpan.class);
			if (countSpans.length == 1) {
				// The text starts three characters after the "$$" index, skipping the marker and
				// one more character. Example: "A$$ 5551234" has the index 1, so the substring
				// from 4 is "5551234". With exactly one CountSpan, replaceFirst also removes the
				// span's text once, with a backslash put before it in the pattern. Text that ends
				// at or before that start gives "".
				contactNumber = index + 2 + 1 >= contactNumber.length() ? "" : contactNumber.substring(index + 2 + 1).replaceFirst("\\" + countSpans[0].text, "");
			} else {
				if (index + 2 + 1 >= contactNumber.length()) {
					contactNumber = "";
				} else {
					contactNumber = contactNumber.substring(index + 2 + 1);
				}

			}

		}
		oblafen.contacts.model.PhoneContact contact;
		// isGlobalPhoneNumber accepts digits with dialing characters such as "+", so "+15551234"
		// takes the number branch while "Ann" becomes a name-only contact.
		if (!TextUtils.isEmpty(contactNumber) && PhoneNumberUtils.isGlobalPhoneNumber(contactNumber)) {
			contact = new oblafen.contacts.model.PhoneContact();
			contact.unformattedNumber = contactNumber;
			contact.normalizedNumber = AvatarUtils.normalizeNumber(contactNumber);
			contact.formattedNumber = AvatarUtils.formatNumber(contact.normalizedNumber);
		} else {
			contact = new oblafen.contacts.model.PhoneContact();
			contact.displayName = contactNumber;
		}

		return contact;
	}

	/**
	 * Asks the database for contacts matching s by name and keeps each non-null search entry that
	 * a contact builds for s. If building an entry throws, the exception is printed and the
	 * entries gathered so far are returned.
	 */
	ArrayList searchContacts(String s) {
		Log.log("ContactPickerController: getAllContactWithSearch");
		ArrayList dbContactList = contactDatabase.getContactsByName(s);
		ArrayList contactSearchEntryList = new ArrayList();
		Log.log("ContactPickerController: getAllContactWithSearch: dbContactList.size() =",
				dbContactList.size());
		if (dbContactList != null)
			try {
				if (dbContactList.size() > 0) {
					oblafen.contacts.model.ContactEntry contactEntry;
					oblafen.contacts.model.ContactSearchEntry contactSearchEntry;
					for (Iterator iterator = dbContactList.iterator(); iterator.hasNext();)
						if ((contactSearchEntry = (contactEntry = (oblafen.contacts.model.ContactEntry) iterator.next()).createSearchEntry(s)) != null)
							contactSearchEntryList.add(contactSearchEntry);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		Log.log("ContactPickerController: getAllContactWithSearch contactSearchEntryList.size() =",
				contactSearchEntryList.size());
		return contactSearchEntryList;
	}

	/**
	 * Posts the UI refresh to the activity's main thread; if the activity has been collected,
	 * nothing is posted and searchPending stays true.
	 */
	public void notifyListChanged(boolean showAnimator) {
		Log.log("ContactPickerController: notifyListChanged");
		if (activity.get() != null) {
			((Activity) activity.get()).runOnUiThread(new NotifyListChangedTask2(this, showAnimator));
		}
	}
	
	/**
	 * Shows the favorites progress indicator before scheduling the load, so setFavoriteView must
	 * have run; NotifyFavoriteListChangedTask hides the indicator again.
	 */
	public void fillFavoriteContactList() {
		Log.log("ContactPickerController: fillFavoriteContactList");
		favoritePending = true;
		((ContactPickerFragment) favoriteView.get()).setFavProgressVisible(View.VISIBLE);
		favoriteTask = new FillFavoriteListTask(this);
		TaskScheduler.schedule(favoriteTask, 0);
	}

	/**
	 * Copies every contact from getAllNumbers with createPhoneEntryCopy; each copy is added in the
	 * loop's update clause, which runs after the body has read the next entry.
	 */
	final ArrayList getAllCallableFavoriteContact() {
		Log.log("ContactPickerController: getAllCallableFavoriteContact");
		ArrayList dbContactList = contactDatabase.getAllNumbers();
		ArrayList contactSearchEntryList = new ArrayList();
		Log.log("ContactPickerController: getAllCallableFavoriteContact: dbContactList.size() =",
				dbContactList.size());
		if (dbContactList != null)
			try {
				if (dbContactList.size() > 0) {
					oblafen.contacts.model.ContactEntry contactEntry;
					for (Iterator contactIterator = dbContactList.iterator(); contactIterator
							.hasNext(); contactSearchEntryList.add(contactEntry.createPhoneEntryCopy())) {
						contactEntry = (oblafen.contacts.model.ContactEntry) contactIterator.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		Log.log("ContactPickerController: getAllCallableFavoriteContact contactSearchEntryList.size() =",
				contactSearchEntryList.size());
		return contactSearchEntryList;
	}

	
	public void notifyFavoriteListChanged() {
		Log.log("ContactPickerController: notifyFavoriteListChanged");
		if (activity.get() != null) {
			((Activity) activity.get()).runOnUiThread(new NotifyFavoriteListChangedTask(this));
		}
	}

	/**
	 * Starts a fresh AvatarLoaderTask on each call, using the activity as its context.
	 */
	public void loadAvatar(oblafen.contacts.model.ContactPhoneEntryCopy favoriteContact, ImageView imageView,
			TextView textView, boolean showAnimator) {
		new AvatarLoaderTask(this, (Context) activity.get(), favoriteContact, imageView,
				textView, showAnimator).execute(new Void[0]);
	}

	
	/**
	 * Adds a contact as a token unless it is already selected. Unsaved contacts are first resolved
	 * against the database; the token view, keypad buttons and additional members text are then
	 * updated.
	 */
	public void addContact(oblafen.contacts.model.PhoneContact contact, boolean focusedView) {
		boolean notInTokenView = true;
		Iterator iterator = getSelectedContacts().iterator();

		while (iterator.hasNext()) {
			oblafen.contacts.model.PhoneContact selectedContact = (oblafen.contacts.model.PhoneContact) iterator.next();
			// Two contacts match when their contactId is equal and either that id is nonzero or
			// both normalized numbers are equal; two typed contacts with id 0 and the same
			// normalized number count as duplicates.
			if (contact.contactId == selectedContact.contactId
					&& (contact.contactId != 0 || contact.normalizedNumber != null
							&& contact.normalizedNumber.equals(selectedContact.normalizedNumber))) {
				notInTokenView = false;
				break;
			}
		}

		if (notInTokenView) {
			oblafen.contacts.model.ContactEntry dbContact;
			// A contact with no unformatted number is looked up by its displayName and dropped,
			// with nothing added, if not found. One with a number is looked up by normalizedNumber
			// and kept as typed if not found.
			if (contact.contactId <= 0) {
				if (contact.unformattedNumber == null || contact.unformattedNumber.equals("")) {
					dbContact = contactDatabase.getContactByNumber(contact.displayName);
					if (dbContact != null) {
						contact = dbContact.createPhoneEntry();
					} else {
						contact = null;
					}
				} else {
					dbContact = contactDatabase.getContactById(contact.normalizedNumber);
					if (dbContact != null) {
						contact = dbContact.createPhoneEntry();
					}
				}
			}

			if (contact != null) {
				if (!focusedView) {
					((ContactPickerTokenView) tokenView.get()).requestFocus();
				}

				// The list changes before updateTokenViewVisibility and the adapter reset so both
				// see the new token, and the count is raised before refreshAdditionalMembersText
				// reads it.
				selectedList.add(contact);
				updateTokenViewVisibility();
				((ContactPickerTokenView) tokenView.get()).setAdapter(new ArrayAdapter((Context) activity.get(),
								android.R.layout.simple_list_item_1,
								selectedList));
				((ContactPickerTokenView) tokenView.get()).performCompletion();
				KeypadController.getInstance().updateSendButton();
				KeypadController.getInstance().updatePlusButton();
				increaseTokenViewCount();
				refreshAdditionalMembersText();
			}
		}
	}

	/**
	 * Unlike addContact, this leaves tokenViewCount and the additional members text as they are.
	 */
	public void removeContact(oblafen.contacts.model.PhoneContact contact) {
		selectedList.remove(contact);
		updateTokenViewVisibility();
		KeypadController.getInstance().updateSendButton();
		KeypadController.getInstance().updatePlusButton();
	}

	/* update visibility of TokenView.
	 * it should be visible if it has more than 1 selected contact
	 *  */
	public void updateTokenViewVisibility() {
		// Does nothing until setTokenContainer has run. Example: one selected contact hides the
		// container and enables the call buttons for its number. Two contacts outside search mode
		// show the container and disable the buttons. In search mode the container is hidden
		// whatever the count.
		if (tokenContainer != null && tokenContainer.get() != null) {
			if ((selectedList.size() <= 1)
					|| (KeypadController.getInstance().isSearchMode())) {
				if (selectedList.size() == 1) {
					oblafen.contacts.model.PhoneContact contact = (oblafen.contacts.model.PhoneContact) selectedList.get(0);
					KeypadController.getInstance().updateCallButtons(true, contact.normalizedNumber);
				} else {
					KeypadController.getInstance().updateCallButtons(false, null);
				}
				((LinearLayout) tokenContainer.get()).setVisibility(View.GONE);
			} else {
				((LinearLayout) tokenContainer.get()).setVisibility(View.VISIBLE);
				KeypadController.getInstance().updateCallButtons(false, null);
			}
		}
	}

	public void showFavoriteView() {
		((ContactPickerFragment) favoriteView.get()).setLoadingState(View.VISIBLE);
	}

	public void hideFavoriteView() {
		((ContactPickerFragment) favoriteView.get()).setLoadingState(View.GONE);
	}

	public void setFavoriteView(ContactPickerFragment favoriteView) {
		this.favoriteView = new WeakReference(favoriteView);
	}

	public ArrayList getSearchList() {
		return searchList;
	}

	public ArrayList getFavoriteList() {
		return favoriteList;
	}

	public void setActivity(Activity activity) {
		this.activity = new WeakReference(activity);
	}

	/**
	 * Needs setActivity first, since the client is built from the activity in the weak reference.
	 */
	public void initContactDatabase() {
		contactDatabase = new oblafen.contacts.BroadworksClient((Context) activity
				.get());
	}

	public boolean isFavoritePending() {
		return favoritePending;
	}

	public void setContactAdapter(ContactPickerAdapter contactPickerAdapter) {
		contactAdapter = new WeakReference(contactPickerAdapter);
	}

	public void setFavoriteAdapter(FavoritesAdapter favoritesAdapter) {
		favoriteAdapter = new WeakReference(favoritesAdapter);
	}

	public void setGridView(GridView gridView) {
		this.gridView = new WeakReference(gridView);
	}

	public String getSearchText() {
		return searchText;
	}

	public int getSearchTextLength() {
		return searchText.length();
	}

	public void setSearchText(String string) {
		searchText = string;
	}

	public void setTokenView(ContactPickerTokenView contactPickerTokenView) {
		tokenView = new WeakReference(contactPickerTokenView);
	}

	public void removeAllTokens() {
		if (tokenView.get() != null) {
			((ContactPickerTokenView) tokenView.get()).removeAllObject();
		}
	}

	/* set visibility of "Additional Members" text 
	 * and set number of count on it 
	 * */
	public void refreshAdditionalMembersText() {
		Log.log("ContactPickerController", ": refreshAdditionalMembersText: tokenViewCount=", tokenViewCount);

		// Returns early if the activity or the view has been collected; setAdditionalMembersView
		// must have run before.
		if (activity.get() == null || additionalMembersView.get() == null) {
			return;
		}

		if (tokenView.get() == null) {
			return;
		}

		boolean hasHiddenSpans = ((ContactPickerTokenView) tokenView.get()).hasHiddenSpans();
		Log.log("ContactPickerController", ": refreshAdditionalMembersText: hasHiddenSpans=", hasHiddenSpans);

		// The count is shown only when the token view reports hidden spans and at least one token
		// was counted; example: a count of 3 with hidden spans fills the string with 3.
		if (hasHiddenSpans && tokenViewCount > 0) {
			((TextView) additionalMembersView.get()).setText(((Activity) activity.get()).getString(R.string.contact_picker_additional_members, tokenViewCount));
			((TextView) additionalMembersView.get()).setVisibility(View.VISIBLE);
		} else {
			((TextView) additionalMembersView.get()).setVisibility(View.GONE);
		}
	}

	public void clearSelectedContacts() {
		selectedList.clear();
		updateTokenViewVisibility();
	}

	public ArrayList getSelectedContacts() {
		return selectedList;
	}

	public void setTwoWayGridView(TwoWayGridView twoWayGridView) {
		this.twoWayGridView = new WeakReference(twoWayGridView);
	}

	public void setTokenContainer(LinearLayout tokenContainer) {
		this.tokenContainer = new WeakReference(tokenContainer);
	}

	/* fade in favorites grid */
	public void fadeInGrid(int delay) {
		// Fades the favorites grid from alpha 0 to 1 over 200 ms after the given delay.
		// FadeInAnimatorListener makes the grid visible when the animation starts, which undoes
		// the GONE set by hideGrid.
		if (twoWayGridView != null) {
			final View twoWayGridView = (View) this.twoWayGridView.get();
			if (twoWayGridView != null) {
				ObjectAnimator fadeInGridAnim = ObjectAnimator.ofFloat(
						twoWayGridView, "alpha", 0f, 1f);
				fadeInGridAnim.setDuration(200);
				fadeInGridAnim.setStartDelay(delay);
				fadeInGridAnim.addListener(new FadeInAnimatorListener(this));
				fadeInGridAnim.start();
			}
		}
	}

	public void hideGrid() {
		if (twoWayGridView != null) {
			final View gridView = (View) this.twoWayGridView.get();
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @return true if tokenView has search text, otherwise false
	 */
	public boolean hasSearchText() {
		return tokenView != null && tokenView.get() != null && ((ContactPickerTokenView) tokenView.get()).getText().length() > 0;
	}
	
	/**
	 * @param view
	 * 
	 * show 1x coverage banner view when needed
	 */
	public void show1xCoverageBanner(View view) {
		// Makes the view visible only when both conditions hold and never hides it, so otherwise
		// the view keeps its current visibility.
		boolean show1xCoverageBannerView = BeamApp.getInstance().isNotOtt()
				&& !AvatarUtils.is3GAvailable((Context) activity.get());
		
		boolean isPhone = (DeviceTypeResolver.getDeviceType((Context)activity.get()) == DeviceType.PHONE)?true:false;
		Log.log("ContactPickerController","show1xCoverageBannerView: show1xCoverageBannerView=", show1xCoverageBannerView, ", isPhone=", isPhone);		
		
		if (show1xCoverageBannerView && isPhone) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/* update warning banners about default sms app */
	public void updateDefaultSmsBanners() {
		// Both banners are shown only with a live activity, the AvatarUtils check true and search
		// mode on; otherwise both are hidden, so both banner view setters must have run.
		if (activity.get() != null && AvatarUtils.isEnhancedNotDefaultSms((Context) activity.get())
				&& KeypadController.getInstance().isSearchMode()) {
			((View) defaultSmsPromptView.get()).setVisibility(View.VISIBLE);
			((View) defaultSmsHintView.get()).setVisibility(View.VISIBLE);
		} else {
			((View) defaultSmsPromptView.get()).setVisibility(View.GONE);
			((View) defaultSmsHintView.get()).setVisibility(View.GONE);
		}
	}

	/**
	 * Once the default SMS app has changed, the banners and the search list are brought up to date.
	 */
	public void refreshContacts() {
		updateDefaultSmsBanners();
		fillSearchContactList(false);
	}

	/**
	 * open default system dialog to set this app as default SMS app 
	 */
	public void requestDefaultSmsApp() {
		// The system dialog's outcome comes back to the activity's onActivityResult under request
		// code 1122.
		Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
		intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, ((Activity) activity.get()).getPackageName());
		((Activity) activity.get()).startActivityForResult(intent, 1122);
	}

	public void setDefaultSmsPromptView(View defaultSmsPromptView) {
		this.defaultSmsPromptView = new WeakReference(defaultSmsPromptView);
	}

	public void setDefaultSmsHintView(View defaultSmsPromptView) {
		this.defaultSmsHintView = new WeakReference(defaultSmsPromptView);
	}

	public void setAdditionalMembersView(TextView additionalMembersView) {
		this.additionalMembersView = new WeakReference(additionalMembersView);
	}

	public void resetTokenViewCount() {
		tokenViewCount = 0;
	}

	public void increaseTokenViewCount() {
		Log.log("ContactPickerController", ": increaseTokenViewCount");
		tokenViewCount++;		
	}

	public void decreaseTokenViewCount() {
		// Stops at zero, so extra calls cannot make the count negative.
		if (tokenViewCount > 0) {
			tokenViewCount--;
		}
	}

	public int getTokenViewCount() {
		return tokenViewCount;
	}

}
