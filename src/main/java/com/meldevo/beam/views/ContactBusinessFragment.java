/*
 * Shows business contacts in a pinned-header list fed by a ContactController, whose listener is
 * the list's adapter. On a fresh start the first fill runs 700 ms or 100 ms later, depending on
 * the delay argument. On re-creation, contacts, favorites, section maps and scroll markers come
 * back from the saved bundle, and the next onResume reload is skipped. Reaching the end of the
 * list asks the controller for more. Scrolling down or up shrinks away or grows back the parent's
 * add button. Picking a number in the favorite popup stars a contact through the controller.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.ContactBusinessAdapter;
import aa.com.summit.beam.adapter.ContactContextMenuAdapter;
import aa.com.summit.beam.controllers.ContactController;
import aa.com.summit.beam.models.ContactHeader2;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.PinnedHeaderListView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.HashMap;

import oblafen.contacts.model.BusinessContactEntry;

public class ContactBusinessFragment extends Fragment implements
		AbsListView.OnScrollListener {

	/**
	 * Runs the initial load tasks after a delay, on the looper of the thread that created the
	 * fragment.
	 */
	private Handler handler = new Handler();

	ContactController contactLoader;
	PinnedHeaderListView contactList;
	private ContactBusinessAdapter contactAdapter;

	private TextView emptyTitle;

	/**
	 * Set when the view is rebuilt from saved state, so the first onResume afterwards doesn't
	 * reload contacts that were just restored.
	 */
	private boolean skipNextResume;

	/**
	 * First visible position seen by the previous onScroll; comparing the new one against it gives
	 * the scroll direction.
	 */
	private int preFirstItem = 0;
	/**
	 * End position for which loadMore was last requested, so sitting at the same end doesn't
	 * request it again.
	 */
	private int preLastItem;

	/**
	 * Favorite popup now showing, or null; PopupDismissListener3 clears it and onPause dismisses
	 * it.
	 */
	ListPopupWindow popupWindow;

	ImageView parentFavoriteIcon;

	/**
	 * True while the add button's scale animation runs, which blocks starting another;
	 * FadeInListener and FadeOutListener reset it.
	 */
	boolean animating = false;

	public ContactBusinessFragment() {
	}

	/**
	 * Arguments that make restoreState wait 700 ms instead of 100 ms before the first fill of the
	 * list.
	 */
	public static Bundle createDelayedArguments() {
		Bundle args = new Bundle();
		args.putBoolean("DELAY_LOADING_EXTRA", true);
		return args;
	}

	public static ContactBusinessFragment newInstance(Bundle args) {
		ContactBusinessFragment fragment = new ContactBusinessFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/********************************************************************************************
	 * Lifecycle methods
	 ********************************************************************************************/

	@Override
	public void onAttach(Activity activity) {
		Log.log("ContactBusinessFragment", ": onAttach");
		super.onAttach(activity);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("ContactBusinessFragment", ": onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.log("ContactBusinessFragment", " : onCreateView");

		View rootView = inflater.inflate(R.layout.aa_contact_business_fragment,
				container, false);
		// A non-null bundle means the view is being rebuilt, so its data comes from the bundle
		// instead of a fresh load.
		skipNextResume = savedInstanceState != null;

		bindViews(rootView);

		// Order matters: the controller must exist before setupAdapter reads its contacts. The
		// adapter must exist before restoreState makes it the controller's listener.
		initContactLoader();
		setupAdapter();
		restoreState(savedInstanceState, getArguments());

		return rootView;
	}

	private void bindViews(View rootView) {
		contactList = (PinnedHeaderListView) rootView
				.findViewById(R.id.contact_list);
		// Requires the parent fragment to be a ContactMainFragment; any other parent throws
		// ClassCastException here.
		parentFavoriteIcon = ((ContactMainFragment) getParentFragment())
				.getAddButton();
		emptyTitle = (TextView) rootView.findViewById(R.id.empty_list_title);

		contactList.setOnScrollListener(this);
	}

	private void setupAdapter() {
		contactAdapter = new ContactBusinessAdapter(getActivity(),
				R.layout.aa_contact_list_item, contactLoader.getContacts(), contactLoader);
		contactList.setAdapter(contactAdapter);
	}

	private void initContactLoader() {
		contactLoader = new ContactController(getActivity(), this);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void restoreState(Bundle savedInstanceState, Bundle args) {
		// attach adapter to loader
		contactLoader.setListener(contactAdapter);

		// Fresh start: the fill is deferred through the handler to DelayedLoadTask or
		// ImmediateLoadTask, which both call fillBusinessContactList(true, false).
		if (savedInstanceState == null) {
			if (args != null && args.getBoolean("DELAY_LOADING_EXTRA")) {
				handler.postDelayed(new DelayedLoadTask(this), 700);
			} else {
				handler.postDelayed(new ImmediateLoadTask(this), 100);
			}
		} else {
			// Restoring both markers keeps the first onScroll from treating the rebuilt list as a
			// new scroll or a new end reached.
			preFirstItem = savedInstanceState
					.getInt("SAVED_INSTANCE_STATE_PRE_FIRST_ITEM");
			preLastItem = savedInstanceState
					.getInt("SAVED_INSTANCE_STATE_PRE_LAST_ITEM");
			contactLoader
					.setListChanged(savedInstanceState
							.getBoolean("SAVED_INSTANCE_STATE_IS_CONTACT_LIST_CHANGED"));

			// update contact loader
			contactLoader
					.setContacts((ArrayList) savedInstanceState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST"));
			contactLoader
					.setFavorites((ArrayList) savedInstanceState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST"));

			// update contact adapter
			contactAdapter
					.setSectionItems((HashMap) savedInstanceState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS"));
			contactAdapter
					.setSectionTitles((HashMap) savedInstanceState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING"));
			// Notified only after both section maps are in place, so the list redraws once with
			// consistent sections.
			contactAdapter.notifyDataSetChanged();

			// A fetch that was running when state was saved is restarted, here with both flags
			// false, unlike the fresh-start path.
			if (savedInstanceState
					.getBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST")) {
				contactLoader.fillBusinessContactList(false, false);
			}
		}
	}

	@Override
	public void onStart() {
		Log.log("ContactBusinessFragment", ": onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.log("ContactBusinessFragment", ": onResume");
		super.onResume();

		// Skips exactly one reload after a rebuild; later resumes reload as usual.
		if (!skipNextResume) {
			reloadContacts();
		} else {
			skipNextResume = false;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab is hidden, the list scrolls back to the top once the current layout pass is
		// done. If an animation is flagged while the add button is gone, the button is shown
		// again.
		if (!isVisibleToUser) {
			if (contactList != null) {
				contactList.post(new ScrollToTopTask(this));
			}

			if (parentFavoriteIcon != null && animating
					&& parentFavoriteIcon.getVisibility() == View.GONE) {
				parentFavoriteIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStop() {
		Log.log("ContactBusinessFragment", ": onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.log("ContactBusinessFragment", ": onPause");
		super.onPause();

		// Dismissing here fires PopupDismissListener3, which hides the parent's overlay and nulls
		// this field.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		Log.log("ContactBusinessFragment", ": onDestroy");
		if (contactLoader != null) {
			contactLoader.release();
		}
		super.onDestroy();
	}

	/********************************************************************************************
	 * Contacts List Methods
	 ********************************************************************************************/

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// The controller gets every scroll state change, as handled in its setScrollState.
		contactLoader.setScrollState(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// check if at the end of the list
		final int lastItem = firstVisibleItem + visibleItemCount;
		// Example: first 40, 10 visible, 50 total gives lastItem 50 equal to the total, so
		// loadMore runs and preLastItem becomes 50. Further calls at that end skip until the total
		// grows.
		if (lastItem == totalItemCount) {
			if (preLastItem != lastItem) {
				preLastItem = lastItem;
				contactLoader.loadMore();
			}
		}

		// Moving the first visible row from 3 to 4 shrinks the button to zero about its centre
		// over 200 ms, and FadeOutListener then hides it. Moving from 4 back to 3 makes it visible
		// first and grows it from zero.
		if (parentFavoriteIcon != null && !animating) {
			if (preFirstItem < firstVisibleItem
					&& parentFavoriteIcon.getVisibility() != View.GONE) {
				ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setAnimationListener(new FadeOutListener(this));
				animating = true;
				parentFavoriteIcon.startAnimation(anim);
			} else if (preFirstItem > firstVisibleItem
					&& parentFavoriteIcon.getVisibility() != View.VISIBLE) {
				parentFavoriteIcon.setVisibility(View.VISIBLE);
				ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(200);
				anim.setAnimationListener(new FadeInListener(this));
				animating = true;
				parentFavoriteIcon.startAnimation(anim);
			}
		}

		// Updated on every call, even while animating, so each comparison uses only the latest
		// step.
		preFirstItem = firstVisibleItem;
	}

	/**
	 * Opens a popup listing a business contact's numbers beside its favorite icon and shows the
	 * parent's overlay over anchorView. Row taps go to FavoriteItemClickListener and closing goes
	 * to PopupDismissListener3. menuItems and phoneNumbers must share indices.
	 */
	public void showFavoritePopup(BusinessContactEntry entry,
			View anchorView,
			ImageView favoriteIcon,
			ArrayList<ContactHeader2> menuItems,
			ArrayList<String> phoneNumbers) {
		final ListPopupWindow window = new ListPopupWindow(getActivity());
		// Height is 63 dp for the title plus 40 dp per row, converted to pixels: three numbers
		// give 63 + 120 = 183 dp.
		final int desiredHeight = AvatarUtils.dpToPx((Context) getActivity(),
				(float) (63 + (menuItems.size() * 40)));

		window.setAnchorView(favoriteIcon);
		final int desiredWidth = getResources().getDimensionPixelSize(
				R.dimen.favorite_popup_width);
		// Lifts the popup by half the icon's height, half its own height and 5 dp more, centring
		// it vertically on the icon. The horizontal offset moves it left by its width less 18 dp.
		window.setVerticalOffset(-favoriteIcon.getHeight() / 2
				- desiredHeight
				/ 2
				- AvatarUtils.dpToPx(getActivity(), 5f));
		window.setHorizontalOffset(-desiredWidth
				+ AvatarUtils.dpToPx(getActivity(), 18f));
		window.setAdapter(new ContactContextMenuAdapter(getActivity(),
				R.layout.aa_contact_context_menu_item, menuItems, -1));
		window.setOnDismissListener(new PopupDismissListener3(this));

		window.setWidth(desiredWidth);
		window.setHeight(desiredHeight);

		window.setOnItemClickListener(new FavoriteItemClickListener(this, entry,
				phoneNumbers, menuItems, favoriteIcon, window));

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup's list view exists only after show(), so the header and styling must follow
		// this call.
		window.show();

		ListView lv = window.getListView();
		TextView title = (TextView) getLayoutInflater(null).inflate(
				R.layout.aa_contact_favorite_popup_title, lv, false);
		// The title header can't be selected but still takes position 0, which is why
		// FavoriteItemClickListener subtracts one.
		lv.addHeaderView(title, null, false);

		lv.setBackground(getResources().getDrawable(
				R.drawable.aa_call_history_context_background_left));

		lv.setVerticalFadingEdgeEnabled(false);
		lv.setHorizontalFadingEdgeEnabled(false);
		lv.setFadingEdgeLength(0);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		this.popupWindow = window;
		((ContactMainFragment) getParentFragment()).showOverlay(anchorView);
	}

	public void setEmptyTitleVisible(boolean visible) {
		if (visible) {
			emptyTitle.setVisibility(View.VISIBLE);
		} else {
			emptyTitle.setVisibility(View.GONE);
		}
	}

	public void reloadContacts() {
		contactLoader.notifyContactListChanged(true);
	}

	public void setListChanged(boolean listChanged) {
		contactLoader.setListChanged(listChanged);
	}

	// --- Save/Restore Instance State ---

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes what restoreState reads back; the keys on both sides must stay identical.
		super.onSaveInstanceState(outState);
		// save adapter
		outState.putSerializable(
				"SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS",
				contactAdapter
						.getSectionItems());
		outState.putSerializable(
				"SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING",
				contactAdapter
						.getSectionTitles());
		outState.putInt("SAVED_INSTANCE_STATE_PRE_FIRST_ITEM", preFirstItem);
		outState.putInt("SAVED_INSTANCE_STATE_PRE_LAST_ITEM", preLastItem);

		// save loader
		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST",
				contactLoader.getFavorites());
		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST",
				contactLoader.getContacts());
		outState.putBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST",
				contactLoader.isFetching());
		outState.putBoolean("SAVED_INSTANCE_STATE_IS_CONTACT_LIST_CHANGED",
				contactLoader.isListChanged());
	}
}
