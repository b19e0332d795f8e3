/*
 * Shows one contact's card: name, avatar or initials, company, position, a recycler list of
 * details, and buttons to close, edit and toggle the favorite. A CardPresenter holds the
 * ContactCard and fills the views. On a first show the card comes from the arguments and its
 * details are loaded; on re-creation the saved card is shown at once. Starring a contact that has
 * numbers goes through a popup of those numbers, while the background fades in, and fades out
 * again on dismiss. refreshIfMatched schedules a delayed refresh when a URI matches one of the
 * card's numbers.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.ContactCardAdapter;
import aa.com.summit.beam.adapter.ContactContextMenuAdapter;
import aa.com.summit.beam.controllers.CardPresenter;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.ContactHeader2;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.ContactCardItemAnimator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.BuddyService;
import oblafen.contacts.model.ContactCard;
import oblafen.contacts.model.ContactDetail;
import oblafen.contacts.model.ContactType;
import oblafen.contacts.model.PhoneContact;

public class ContactCardFragment extends Fragment implements View.OnClickListener {

	CardPresenter presenter;
	private View rootView;
	private RecyclerView cardList;
	private TextView nameView;
	private ImageView avatarView;
	private TextView initialsView;
	private ImageButton closeButton;
	private ImageButton editButton;
	ImageButton favoriteButton;
	/**
	 * Dimming layer faded to alpha 1 when the favorite popup opens, and back to 0 by
	 * CardPopupDismissListener.
	 */
	RelativeLayout background;

	private TextView companyView;
	private TextView positionView;

	ContactCardAdapter cardAdapter;

	/**
	 * Favorite popup now showing, or null once CardPopupDismissListener has run; onPause dismisses
	 * it.
	 */
	ListPopupWindow popupWindow;

	/**
	 * Current fade of background. A running fade is cancelled before a new one starts, so two
	 * animators never drive alpha at once.
	 */
	ObjectAnimator alphaAnimator;

	/**
	 * Used by CardRefreshTask to post the delayed adapter refresh.
	 */
	Handler handler = new Handler();

	public ContactCardFragment() {
	}

	/**
	 * Copies the phone contact's identity fields into a new root-type ContactDetail and wraps it
	 * in a ContactCard. The card is stored under the argument key that restoreState reads; phone
	 * numbers are not copied.
	 */
	public static Bundle createArgumentsFromEntry(PhoneContact entry) {
		Bundle args = new Bundle();
		ContactDetail contact = new ContactDetail();
		contact.contactType = ContactType.CONTACT_ROOT_TYPE;
		contact.isCustom = entry.isCustom;
		contact.displayName = entry.displayName;
		contact.photoId = entry.photoId;
		contact.starred = entry.starred;
		contact.contactId = entry.contactId;
		ContactCard card = new ContactCard();
		card.setDetail(contact);
		args.putSerializable("BUNDLE_EXTRA_CONTACT_CARD_ENTRY", card);
		return args;
	}

	/**
	 * Unlike createArgumentsFromEntry, this changes the caller's detail in place by setting its
	 * type to the root type.
	 */
	public static Bundle createArgumentsFromData(ContactDetail entry) {
		Bundle args = new Bundle();
		entry.contactType = ContactType.CONTACT_ROOT_TYPE;
		ContactCard card = new ContactCard();
		card.setDetail(entry);
		args.putSerializable("BUNDLE_EXTRA_CONTACT_CARD_ENTRY", card);
		return args;
	}

	public static ContactCardFragment newInstance(Bundle args) {
		ContactCardFragment fragment = new ContactCardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/********************************************************************************************
	 * Lifecycle methods
	 ********************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ContactCardFragment", " : onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.log("ContactCardFragment", " : onCreateView");

		rootView = inflater.inflate(R.layout.aa_contact_card_fragment,
				container, false);

		Bundle args = getArguments();

		// Views and the adapter must exist before the presenter is created and restoreState feeds
		// them.
		bindViews();
		createPresenter();
		restoreState(args, savedInstanceState);

		return rootView;
	}

	@Override
	public void onStart() {
		Log.log("ContactCardFragment", ": onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.log("ContactCardFragment", ": onResume");
		super.onResume();

		// The null check covers a resume without a created view, when no presenter exists.
		if (presenter != null) {
			presenter.resumeViews(cardAdapter, avatarView, nameView, favoriteButton,
					companyView, positionView, initialsView);
		}
	}

	@Override
	public void onStop() {
		Log.log("ContactCardFragment", ": onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.log("ContactCardFragment", ": onPause");
		super.onPause();

		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		Log.log("ContactCardFragment", " : onDestroy");

		// Releasing the presenter here ends its work once the fragment is destroyed.
		if (presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

	private void bindViews() {
		background = (RelativeLayout) rootView
				.findViewById(R.id.contact_card_background);
		favoriteButton = (ImageButton) rootView
				.findViewById(R.id.contact_card_favorite_button);

		nameView = (TextView) rootView.findViewById(R.id.name_view);
		avatarView = (ImageView) rootView.findViewById(R.id.contact_avatar);

		closeButton = (ImageButton) rootView
				.findViewById(R.id.contact_card_close_button);
		editButton = (ImageButton) rootView
				.findViewById(R.id.contact_card_edit_button);
		cardList = (RecyclerView) rootView.findViewById(R.id.contact_card_list);

		companyView = (TextView) rootView.findViewById(R.id.company_text_view);
		positionView = (TextView) rootView
				.findViewById(R.id.position_text_view);

		initialsView = (TextView) rootView.findViewById(R.id.avatar_initials);

		// initialize
		cardList.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		cardList.setLayoutManager(mLayoutManager);
		ContactCardItemAnimator animator = new ContactCardItemAnimator(
				getActivity());
		cardList.setItemAnimator(animator);
		cardAdapter = new ContactCardAdapter(getActivity());
		cardList.setAdapter(cardAdapter);
		// All three buttons go to onClick, which tells them apart by view id.
		favoriteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}

	private void createPresenter() {
		presenter = new CardPresenter(getActivity(), this);
	}

	private void restoreState(Bundle args, Bundle savedInstanceState) {
		ContactCard contactCard = null;

		// Rebuilt view: the saved card already carries its details, so the views are filled
		// directly and loadDetails is skipped.
		if (savedInstanceState != null) {
			contactCard = (ContactCard) savedInstanceState
					.getSerializable("SAVED_INSTANCE_EXTRA_CONTACT_CARD_ENTRY");
			presenter.setContactCard(contactCard);
			cardAdapter.setContactModel(contactCard);
			// The adapter gets the card as its model first and then the presenter's items.
			cardAdapter.setItems(presenter.getItems());
			presenter.showNameAndCompany(nameView, companyView, positionView);
			presenter.showAvatar(avatarView, initialsView);
			cardAdapter.notifyDataSetChanged();
		} else {
			// The arguments must hold a card under this key, because the lines after the branch
			// dereference it.
			contactCard = (ContactCard) args
					.getSerializable("BUNDLE_EXTRA_CONTACT_CARD_ENTRY");
			presenter.setContactCard(contactCard);
			cardAdapter.setContactModel(contactCard);
			presenter.showAvatar(avatarView, initialsView);
			presenter.loadDetails(cardAdapter, nameView, companyView, positionView);
		}

		// set name
		nameView.setText(contactCard.getDetail().displayName);

		// The favorite icon follows the card's starred flag in both branches.
		if (contactCard.getDetail().starred) {
			favoriteButton.setImageResource(R.drawable.aa_contact_card_favorite_on);
		} else {
			favoriteButton.setImageResource(R.drawable.aa_contact_card_favorite_off);
		}
	}

	/**
	 * For each phone number on the card, builds a SIP URI from the unformatted number when none is
	 * set and caches it on the entry. It then asks the buddy service to discover that URI's
	 * capabilities. Does nothing when the card has no numbers or there is no buddy service.
	 */
	public void discoverCapabilities(ContactCard contactCard) {
		if (contactCard != null && contactCard.getPhoneContacts() != null
				&& contactCard.getPhoneContacts().size() > 0) {
			BuddyService service = LineManager.getInstance()
					.getBuddyListService();

			if (service != null) {
				for (PhoneContact entry : (ArrayList<PhoneContact>) contactCard.getPhoneContacts()) {
					if (entry.sipUri == null) {
						try {
							entry.sipUri = ContactHelper.formatUriWithType(entry.unformattedNumber, 3);
						} catch (PortalException e) {
							e.printStackTrace();
						}
					}
					service.discoverServiceCaps(new Uri(entry.sipUri));
				}
			}
		}
	}

	public void setLoading(boolean isLoading) {
		presenter.setLoading(isLoading);
	}

	/********************************************************************************************
	 * Implement onClick.
	 ********************************************************************************************/

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

		if (id == R.id.contact_card_close_button) {
			HomeFragmentsViewsController.getInstance().hideFragment(
					ScreenType.CONTACT_CARD.name(), true);
		} else if (id == R.id.contact_card_edit_button) {
			presenter.editContact();
		} else if (id == R.id.contact_card_favorite_button) {
			// Three cases: a starred contact is unstarred at once, and an unstarred one with
			// numbers opens the popup so one number is chosen. Without numbers it is starred
			// directly with a null number.
			if (presenter.getContactCard().getDetail().starred) {
				presenter.setFavorite("", false);
				presenter.getContactCard().getDetail().starred = false;
				favoriteButton.setImageResource(R.drawable.aa_contact_card_favorite_off);
			} else if (presenter.getContactCard().getPhoneContacts() != null
					&& presenter.getContactCard().getPhoneContacts().size() > 0) {
				showFavoritePopup();
			} else {
				// add contact to favorite
				presenter.getContactCard().getDetail().starred = true;
				favoriteButton.setImageResource(R.drawable.aa_contact_card_favorite_on);
				presenter.setFavorite(null, true);
			}
		}
	}

	/**
	 * Builds two lists with the same index per entry: labels and formatted numbers for display,
	 * and unformatted numbers for the click handler. Then opens the popup anchored to the favorite
	 * button.
	 */
	private void showFavoritePopup() {
		final ListPopupWindow window = new ListPopupWindow(getActivity());

		ArrayList<ContactHeader2> menuItems = new ArrayList<ContactHeader2>();
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		for (PhoneContact entry : (ArrayList<PhoneContact>) presenter.getContactCard().getPhoneContacts()) {
			ContactHeader2 indexItem = new ContactHeader2();
			indexItem.label = entry.numberLabel;
			indexItem.value = entry.formattedNumber;
			menuItems.add(indexItem);
			phoneNumbers.add(entry.unformattedNumber);
		}

		// Same sizing as the business list: 63 dp plus 40 dp per number, so two numbers give 143
		// dp.
		final int desiredHeight = AvatarUtils.dpToPx((Context) getActivity(),
				(float) (63 + (menuItems.size() * 40)));

		window.setAnchorView(favoriteButton);
		final int desiredWidth = getResources().getDimensionPixelSize(
				R.dimen.favorite_popup_width);
		// Centres the popup vertically on the button; unlike the business list's popup, no extra 5
		// dp is subtracted.
		window.setVerticalOffset(-favoriteButton.getHeight() / 2
				- desiredHeight / 2);
		window.setHorizontalOffset(-desiredWidth
				+ AvatarUtils.dpToPx(getActivity(), 18f));
		window.setAdapter(new ContactContextMenuAdapter(getActivity(),
				R.layout.aa_contact_context_menu_item, menuItems, -1));
		window.setOnDismissListener(new CardPopupDismissListener(this));

		window.setWidth(desiredWidth);
		window.setHeight(desiredHeight);

		window.setOnItemClickListener(new FavoriteItemClickListener2(this,
				phoneNumbers, menuItems, window));

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The list view exists only after show(), so the header and styling come afterwards.
		window.show();

		ListView lv = window.getListView();
		TextView title = (TextView) getLayoutInflater(null).inflate(
				R.layout.aa_contact_favorite_popup_title, lv, false);
		// The title takes position 0 without being selectable, which FavoriteItemClickListener2
		// must account for.
		lv.addHeaderView(title, null, false);

		lv.setBackground(getResources().getDrawable(
				R.drawable.aa_call_history_context_background_left));

		lv.setVerticalFadingEdgeEnabled(false);
		lv.setHorizontalFadingEdgeEnabled(false);
		lv.setFadingEdgeLength(0);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		this.popupWindow = window;

		// Cancels a fade-out still running from an earlier dismissal so it can't override this
		// fade-in.
		if (alphaAnimator != null && alphaAnimator.isRunning()) {
			alphaAnimator.cancel();
		}

		// Starting at alpha 0 before making the layer visible avoids a one-frame flash of full
		// dimming.
		background.setAlpha(0);
		background.setVisibility(View.VISIBLE);

		alphaAnimator = ObjectAnimator.ofFloat(background, "alpha", 1);
		alphaAnimator.setDuration(300);
		alphaAnimator.start();
	}

	/**
	 * Compares the username of each number's SIP URI with the given URI, filling and caching
	 * missing URIs along the way. On the first match it posts CardRefreshTask to the UI thread and
	 * stops, so one call causes at most one refresh.
	 */
	public void refreshIfMatched(Uri uri) {
		if (presenter != null && presenter.getContactCard() != null
				&& presenter.getContactCard().getPhoneContacts() != null
				&& presenter.getContactCard().getPhoneContacts().size() > 0) {
			for (PhoneContact entry : (ArrayList<PhoneContact>) presenter.getContactCard().getPhoneContacts()) {
				if (entry.sipUri == null) {
					try {
						entry.sipUri = ContactHelper.formatUriWithType(entry.unformattedNumber, 3);
					} catch (PortalException e) {
						e.printStackTrace();
					}
				}

				// Entries whose URI couldn't be built are skipped instead of compared.
				if (entry.sipUri != null) {
					if (new Uri(entry.sipUri).equalsUsername(uri)) {
						getActivity().runOnUiThread(new CardRefreshTask(this));
						break;
					}
				}
			}
		}
	}

	/********************************************************************************************
	 * Save/Restore Instance State
	 ********************************************************************************************/

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the card is saved; restoreState rebuilds the adapter items from it through the
		// presenter.
		super.onSaveInstanceState(outState);

		// save contact card
		outState.putSerializable("SAVED_INSTANCE_EXTRA_CONTACT_CARD_ENTRY",
				presenter.getContactCard());
	}

	/********************************************************************************************
	 * Utils
	 ********************************************************************************************/

	public void refreshViews() {
		// Redraws every view from the presenter's current card.
		presenter.updateViews(cardAdapter, avatarView, nameView, favoriteButton,
				companyView, positionView, initialsView);
	}

	/**
	 * Marks the card as changed while the screen is away; onResume then reloads it once.
	 */
	public void refreshContact(boolean pending) {
		if (presenter != null) {
			presenter.setRefreshPending(pending);
		}
	}
}
