/*
 * Shows the personal contact list with pinned section headers inside the main contacts fragment's
 * pager. On a fresh view it schedules a load after 100 ms, or after 700 ms when built with
 * createDelayedArgs. On recreation it restores contacts, favorites, sections and scroll markers
 * from saved state, and restarts a load that was still running. Scrolling down hides the parent's
 * add button and scrolling up brings it back; scrollAnimating stops animations from overlapping. A
 * favorite popup can open over a row, with the parent's overlay shown until the popup is
 * dismissed.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.viewhelper.PinnedHeaderListView;

import aa.com.summit.beam.adapter.ContactContextMenuAdapter;
import aa.com.summit.beam.adapter.ContactPersonalAdapter;
import aa.com.summit.beam.controllers.ContactPersonalController;
import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.BusinessContactEntry;

import android.app.Activity;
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

public class ContactPersonalFragment
	extends Fragment
	implements AbsListView.OnScrollListener
{
	/**
	 * Arguments that make a fresh view wait 700 ms instead of 100 ms before its first load;
	 * restoreOrLoad reads the flag.
	 */
	public static Bundle	createDelayedArgs()
	{
		final Bundle result = new Bundle();
		result.putBoolean("DELAY_LOADING_EXTRA", true);
		return result;
	}



	public static ContactPersonalFragment newInstance(final Bundle arguments)
	{
		ContactPersonalFragment result = new ContactPersonalFragment();
		result.setArguments(arguments);
		return result;
	}

	PinnedHeaderListView							contactList;
	private TextView								emptyView;
	/**
	 * First visible row from the previous onScroll; comparing it with the new one gives the scroll
	 * direction.
	 */
	private int									firstVisibleItem		= 0;
	/**
	 * End of the visible range last seen at the list's bottom, so updateFragmentState runs once
	 * per new bottom rather than on every scroll event.
	 */
	private int									lastVisibleItem;

	ContactPersonalController						contactListController;
	private ContactPersonalAdapter					contactListAdapter;

	/**
	 * The parent fragment's add button, animated here; it is shared, so its state carries across
	 * tabs.
	 */
	ImageView										floatingButton;

	/**
	 * The open favorite popup, or null; the dismiss listener clears it and onPause dismisses it.
	 */
	ListPopupWindow									favoritePopup;
	/**
	 * True while a scale animation of the add button runs; set before the start and cleared by the
	 * scale listeners when it ends.
	 */
	boolean											scrollAnimating			= false;

	private Handler									handler					= new Handler();
	/**
	 * Set when the view is rebuilt from saved state, so the first onResume does not reload the
	 * list just restored.
	 */
	private boolean									skipNextResume;



	@Override
	public void onAttach(final Activity activity)
	{
		Log.log("ContactPersonalFragment", ": onAttach");
		super.onAttach(activity);

	}



	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Log.log("ContactPersonalFragment", ": onCreate");
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(	final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Log.log("ContactPersonalFragment", " : onCreateView");
		final View result = inflater.inflate(R.layout.aa_contact_personal_fragment, container, false);

		// Example: after a configuration change savedInstanceState is non-null, so the next
		// onResume skips reloadList once.
		skipNextResume = savedInstanceState != null;

		// The controller must exist before setupAdapter reads its favorites, and the adapter
		// before restoreOrLoad hands it to the controller.
		bindViews(result);
		setupController();
		setupAdapter();
		restoreOrLoad(savedInstanceState, getArguments());
		return result;
	}



	private void bindViews(final View container)
	{
		contactList = (PinnedHeaderListView) container.findViewById(R.id.contact_list);
		// The parent must be a ContactMainFragment, or this cast throws ClassCastException.
		floatingButton = ((ContactMainFragment) getParentFragment()).getAddButton();
		emptyView = (TextView) container.findViewById(R.id.empty_list_title);

		contactList.setOnScrollListener(this);
	}



	private void setupAdapter()
	{
		contactListAdapter = new ContactPersonalAdapter(getActivity(), R.layout.aa_contact_list_item,
				contactListController.getFavorites(), contactListController);
		contactList.setAdapter(contactListAdapter);
	}



	private void setupController()
	{
		contactListController = new ContactPersonalController(getActivity(), this);
	}



	@SuppressWarnings("unchecked")
	private void restoreOrLoad(final Bundle inState, final Bundle arguments)
	{
		contactListController.setAdapter(contactListAdapter);
		if (inState == null)
		{
			// Both branches run the same fill through the handler; only the delay differs.
			if (arguments != null && arguments.getBoolean("DELAY_LOADING_EXTRA"))
			{
				handler.postDelayed(new ContactDelayedLoadTask(this), 700);
			}
			else
			{
				handler.postDelayed(new ContactImmediateLoadTask(this), 100);
			}
		}
		else
		{
			// Scroll markers come back first, so the first onScroll after restore compares against
			// the saved values.
			firstVisibleItem = inState.getInt("SAVED_INSTANCE_STATE_PRE_FIRST_ITEM");
			lastVisibleItem = inState.getInt("SAVED_INSTANCE_STATE_PRE_LAST_ITEM");

			// The saved isBusy value is stored under the "list changed" key and restored through
			// setBusy.
			contactListController.setBusy(inState
					.getBoolean("SAVED_INSTANCE_STATE_IS_CONTACT_LIST_CHANGED"));
			contactListController
					.setContacts((ArrayList) inState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST"));
			contactListController
					.setFavorites((ArrayList<BusinessContactEntry>) inState
							.getSerializable("SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST"));

			contactListAdapter.setSections((HashMap<String, Integer>) inState
					.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS"));
			contactListAdapter.setSectionTitles((HashMap<Integer, String>) inState
					.getSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING"));
			contactListAdapter.notifyDataSetChanged();

			// A load that was still running at save time is started again, here with both flags
			// false, unlike the scheduled loads.
			if (inState.getBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST"))
			{
				contactListController.fillPersonalList(false, false);
			}
		}
	}



	@Override
	public void onStart()
	{
		Log.log("ContactPersonalFragment", ": onStart");
		super.onStart();
	}



	@Override
	public void onResume()
	{
		Log.log("ContactPersonalFragment", ": onResume");
		super.onResume();
		// Every resume reloads the contact card except the first one after a restore.
		if (skipNextResume == false)
		{
			reloadList();
		}
		else
		{
			skipNextResume = false;
		}
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab leaves view, a scroll back to row 0 is posted to the list. An add button
		// that was hidden during an animation is made visible again.
		if (isVisibleToUser == false)
		{
			if (contactList != null)
			{
				contactList.post(new ContactScrollToTopTask(this));
			}
			if (floatingButton != null && scrollAnimating == true)
			{
				if (floatingButton.getVisibility() == View.GONE)
				{
					floatingButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}



	@Override
	public void onStop()
	{
		Log.log("ContactPersonalFragment", ": onStop");
		super.onStop();
	}



	@Override
	public void onPause()
	{
		Log.log("ContactPersonalFragment", ": onPause");
		super.onPause();
		if (favoritePopup != null)
		{
			// Dismissing here triggers ContactPopupDismissListener, which hides the overlay and
			// clears this field.
			favoritePopup.dismiss();
		}

	}



	@Override
	public void onDestroy()
	{
		Log.log("ContactPersonalFragment", ": onDestroy");

		if (contactListController != null)
		{
			// The controller is null when no view was ever created, so the picker refresh is
			// skipped then.
			contactListController.refreshPicker();
		}
		super.onDestroy();
	}



	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Each key here must match the key that restoreOrLoad reads back.
		super.onSaveInstanceState(outState);

		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS",
				contactListAdapter.getSections());
		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING",
				contactListAdapter.getSectionTitles());
		outState.putInt("SAVED_INSTANCE_STATE_PRE_FIRST_ITEM", firstVisibleItem);
		outState.putInt("SAVED_INSTANCE_STATE_PRE_LAST_ITEM", lastVisibleItem);
		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST",
				contactListController.getFavorites());

		outState.putSerializable("SAVED_INSTANCE_STATE_CONTACT_LIST",
				contactListController.getContacts());
		outState.putBoolean("SAVED_INSTANCE_STATE_IS_LOADING_LIST",
				contactListController.isLoading());
		outState.putBoolean("SAVED_INSTANCE_STATE_IS_CONTACT_LIST_CHANGED",
				contactListController.isBusy());

	}



	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{
		// The raw scroll state is passed to the controller as its display mode.
		contactListController.setDisplayMode(scrollState);
	}



	@Override
	public void onScroll(final AbsListView view, final int firstItem, final int visibleItems, final int totalItems)
	{

		// Example: first row 30 with 10 visible gives 40; with 40 rows in total that is the
		// bottom, and updateFragmentState runs once until the bottom changes.
		final int currentLastItem = firstItem + visibleItems;
		if (currentLastItem == totalItems && lastVisibleItem != currentLastItem)
		{
			lastVisibleItem = currentLastItem;
			contactListController.updateFragmentState();

		}

		// hide the add button while scrolling down, show it again while scrolling up
		if (floatingButton != null && scrollAnimating == false)
		{
			// firstItem grew, so the list moved down. The button scales out from its center over
			// 200 ms, and ContactScaleOutListener then sets it GONE.
			if (firstVisibleItem < firstItem && floatingButton.getVisibility() != View.GONE)
			{
				final ScaleAnimation scaleOut = new ScaleAnimation(	1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
																	0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleOut.setDuration(200);
				scaleOut.setAnimationListener(new ContactScaleOutListener(this));
				scrollAnimating = true;
				floatingButton.startAnimation(scaleOut);
			}
			else if (firstVisibleItem > firstItem && floatingButton.getVisibility() != View.VISIBLE)
			{
				// Made visible before the scale-in starts, so the animation can draw while the
				// button grows from zero to full size.
				floatingButton.setVisibility(View.VISIBLE);
				final ScaleAnimation scaleIn = new ScaleAnimation(	0.0f, 1, 0.0f, 1, Animation.RELATIVE_TO_SELF,
																	0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleIn.setDuration(200);
				scaleIn.setAnimationListener(new ContactScaleInListener(this));
				scrollAnimating = true;
				floatingButton.startAnimation(scaleIn);
			}
		}
		// Updated on every call, whether or not an animation started.
		firstVisibleItem = firstItem;
	}



	/**
	 * Opens a popup list of entries beside image, with a title header row. Its height is entries ×
	 * 40 + 63 dp; for example, 3 entries give 183 dp. It is centred vertically on the image, moved
	 * up a further 5 dp, and placed one popup width to the left, pulled back by 18 dp. A tap goes
	 * to ContactFavoriteItemClickListener with labels and entries. Dismissing the popup hides the
	 * overlay shown here around anchor.
	 */
	public void showFavoritePopup(	final BusinessContactEntry contact, final View anchor, final ImageView image,
									final ArrayList entries, final ArrayList labels)
	{

		final ListPopupWindow popup = new ListPopupWindow(getActivity());

		final int htotal = AvatarUtils.dpToPx(getActivity(), entries.size() * 40 + 63) ;

		popup.setAnchorView(image);
		final int width = getResources().getDimensionPixelSize(R.dimen.favorite_popup_width);

		popup.setVerticalOffset(-image.getHeight() / 2 - htotal / 2 - AvatarUtils.dpToPx(getActivity(), 5));

		popup.setHorizontalOffset(-width + AvatarUtils.dpToPx(getActivity(), 18));

		popup.setAdapter(new ContactContextMenuAdapter(getActivity(), R.layout.aa_contact_context_menu_item, entries, -1));
		popup.setOnDismissListener(new ContactPopupDismissListener(this));
		popup.setWidth(width);
		popup.setHeight(htotal);

		popup.setOnItemClickListener(new ContactFavoriteItemClickListener(this, contact, labels, entries, image, popup));

		// Transparent window background; the list gets its own background drawable after show.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.show();

		// The list view exists only after show(), so the header and styling are applied here.
		final ListView p = popup.getListView();

		final TextView title = (TextView) getLayoutInflater(null).inflate(R.layout.aa_contact_favorite_popup_title, p,
				false);

		// The header row is not selectable and moves entry positions up by one; the click listener
		// subtracts that one.
		p.addHeaderView(title, null, false);
		p.setBackground(getResources().getDrawable(R.drawable.aa_call_history_context_background_left));

		p.setVerticalFadingEdgeEnabled(false);
		p.setHorizontalFadingEdgeEnabled(false);
		
		
		p.setFadingEdgeLength(0);
		p.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Kept so onPause can dismiss it.
		favoritePopup = popup;

		((ContactMainFragment) getParentFragment()).showOverlay(anchor);

	}



	public void setEmptyVisible(boolean visible)
	{
		if (visible)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
	}



	/**
	 * Called from onResume except on the first resume after a restore.
	 */
	public void reloadList()
	{
		contactListController.refreshContactCard();
	}



	/**
	 * Called by the parent's propagateSearchMode; stores the flag as the controller's busy state.
	 */
	public void setListChanged(boolean changed)
	{
		contactListController.setBusy(changed);
	}
}
