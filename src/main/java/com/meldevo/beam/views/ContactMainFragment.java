/*
 * Hosts the contacts screen: a tab pager of business and personal lists, a search bar, an
 * add-contact button and an overlay that leaves a window over a chosen view. The pager has only a
 * personal tab when the app reports isNotOtt. Text in the search bar drives a debounced search
 * into a results grid. onCreateView binds views, then builds the search controller, then the tabs,
 * since setupTabs takes the results adapter's data from the controller. Helper classes in this
 * package use its package-private fields directly. The selected tab is saved to preferences on
 * stop and reopened on the next view creation.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.viewhelper.FocusableEditText;
import aa.com.summit.beam.viewhelper.SelectiveOverlayView;

import aa.com.summit.beam.adapter.ContactMainAdapter;
import aa.com.summit.beam.adapter.ContactPagerAdapter;
import aa.com.summit.beam.controllers.ContactMainController;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.home.FragmentSwitcher;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.utils.DelayedTask;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class ContactMainFragment
	extends Fragment
	implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Handler on the looper of the thread that builds the fragment; used only to post and cancel
	 * refreshTask.
	 */
	private final Handler						handler					= new Handler();

	private TabLayout tabLayout;
	private ViewPager							viewPager;
	private ContactPagerAdapter					pagerAdapter;
	private ImageView							closeButton;
	/**
	 * Package-private so the touch listener can animate it; child list fragments get it through
	 * getAddButton.
	 */
	ImageView									addContactButton;
	private FocusableEditText					searchBar;
	private GridView							resultsList;
	private ProgressBar							progressBar;
	private ImageView							searchIcon;
	/**
	 * Package-private so ContactOverlayHideListener can set it GONE when the fade-out ends.
	 */
	SelectiveOverlayView						overlayView;
	private RelativeLayout						loadingView;

	private View								tabArea;
	private final KeyboardController					focusState				= KeyboardController
																					.getInstance();
	/**
	 * Search refresh that runs 250 ms after the last non-empty edit. Each edit removes the pending
	 * one and posts it again, so only the last edit in a burst starts fillList.
	 */
	private final DelayedTask refreshTask			= new ContactRefreshTask(					this);

	ContactMainController						searchController;
	ContactMainAdapter							searchAdapter;
	/**
	 * The fade in progress, kept so a new show or hide can cancel one that is still running.
	 */
	private ObjectAnimator						overlayAnimator;

	/**
	 * True when BeamApp reports isNotOtt; then the tab strip is hidden and tab index 0 is the
	 * personal list.
	 */
	private boolean								personalOnly;



	/**
	 * The bundle may be null; it is set as the fragment's arguments as given.
	 */
	public static ContactMainFragment newInstance(final Bundle optionalBundle)
	{
		final ContactMainFragment fragment = new ContactMainFragment();
		fragment.setArguments(optionalBundle);
		return fragment;
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.log("ContactMainFragment", " : onCreate");
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		Log.log("ContactMainFragment", " : onCreateView");
		// attachToRoot is false because the container attaches the returned view itself.
		View v = inflater.inflate(R.layout.aa_contact_main_fragment, container, false);
		// Order matters: setupTabs uses resultsList from bindViews and searchController from
		// setupSearch.
		bindViews(v);
		setupSearch();
		setupTabs();
		return v;
	}



	@Override
	public void onDestroy()
	{
		Log.log("ContactMainFragment", " : onDestroy");
		super.onDestroy();
		// Clears the shared image cache's id bitmaps for both flag values.
		ImageCache.getInstance().clearIdBitmaps(true);
		ImageCache.getInstance().clearIdBitmaps(false);

	}



	@Override
	public void onResume()
	{
		Log.log("ContactMainFragment", " : onResume");
		super.onResume();
	}



	@Override
	public void onPause()
	{
		Log.log("ContactMainFragment", " : onPause");
		super.onPause();
	}



	@Override
	public void onStart()
	{
		Log.log("ContactMainFragment", " : onStart");
		super.onStart();
	}



	@Override
	public void onStop()
	{
		Log.log("ContactMainFragment", " : onStop");
		super.onStop();
		// Saved on each stop so setupTabs can reopen the same tab.
		saveLastTab();
	}



	private void bindViews(View v)
	{
		tabLayout = (TabLayout) v.findViewById(R.id.contacts_tab_layout);
		viewPager = (ViewPager) v.findViewById(R.id.contacts_view_pager);
		closeButton = (ImageView) v.findViewById(R.id.contacts_close_button);
		addContactButton = (ImageView) v.findViewById(R.id.add_contact_button);
		searchBar = (FocusableEditText) v.findViewById(R.id.search_bar_edittext);
		resultsList = (GridView) v.findViewById(R.id.search_results_list);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_top);
		searchIcon = (ImageView) v.findViewById(R.id.search_icon);
		overlayView = (SelectiveOverlayView) v.findViewById(R.id.overlay_view);
		loadingView = (RelativeLayout) v.findViewById(R.id.loading_view);

		tabArea = v.findViewById(R.id.contacts_tab_area);

		closeButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		searchBar.setOnFocusChangeListener(this);
		searchBar.addTextChangedListener(this);

		// scales the add button while it is pressed
		addContactButton.setOnTouchListener(new ContactAddButtonTouchListener(this));

		// Read once per view creation; decides the tab count here and in setupTabs.
		personalOnly = BeamApp.getInstance().isNotOtt();

		if (personalOnly)
		{
			tabArea.setVisibility(View.GONE);
		}
	}



	private void setupSearch()
	{
		searchController = new ContactMainController(getActivity(), this);
		// The grid is set first; setupTabs later builds the adapter and attaches it to both grid
		// and controller.
		searchController.setGridView(resultsList);

	}



	private void setupTabs()
	{
		// Defaults to tab 0 when nothing has been saved.
		final int lastOpenTab = PreferencesController.getIntPreference(getActivity(),
				"CONTACT_LAST_OPENED_TAB", 0);

		pagerAdapter = new ContactPagerAdapter(getActivity(), getChildFragmentManager(), lastOpenTab, personalOnly);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(lastOpenTab);
		viewPager.addOnPageChangeListener(new ContactPageChangeListener(this));
		// Creates the tabs from the pager adapter, so getTabAt only returns tabs after this call.
		tabLayout.setupWithViewPager(viewPager);
		
		// With one tab, index 0 is personal; with two, 0 is business and 1 is personal.
		if (personalOnly)
		{
			tabLayout.getTabAt(0).setIcon(R.drawable.aa_contacts_tab_personal_selector);
		}
		else
		{
			tabLayout.getTabAt(0).setIcon(R.drawable.aa_contacts_tab_business_selector);
			tabLayout.getTabAt(1).setIcon(R.drawable.aa_contacts_tab_personal_selector);
		}

		// The adapter wraps the controller's results list and is then registered with both the
		// grid and the controller.
		searchAdapter = new ContactMainAdapter(getActivity(), searchController.getSearchResults());
		resultsList.setAdapter(searchAdapter);
		searchController.setAdapter(searchAdapter);
	}



	private void saveLastTab()
	{
		PreferencesController.setPreference(getActivity(), "CONTACT_LAST_OPENED_TAB",
				viewPager.getCurrentItem());
	}



	@Override
	public void onClick(View clickedView)
	{
		final int id = clickedView.getId();
		if (id == R.id.contacts_close_button)
		{
			// Removing the listener first means a second tap during the hide can no longer reach
			// this handler.
			closeButton.setOnClickListener(null);
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_MAIN.name(), true);
		}
		else if (id == R.id.add_contact_button)
		{
			// Clearing focus fires onFocusChange with false, which on non-phone devices shows the
			// home keypad again.
			searchBar.clearFocus();
			// On the business tab (index 0 when both tabs exist) the app's own edit screen opens
			// in create mode. Otherwise the platform contacts app is asked to insert a new raw
			// contact.
			if (!personalOnly && viewPager.getCurrentItem() == 0)
			{
				HomeFragmentsViewsController.getInstance()
						.queueFragment(ScreenType.CONTACT_EDIT.name(), ContactEditFragment.newCreateArguments(), true);
			}
			else
			{
				final Intent i = new Intent(Intent.ACTION_INSERT);
				i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				startActivity(i);
			}

		}
	}



	@Override
	public void onFocusChange(final View v, final boolean hasFocus)
	{
		if (v.getId() == R.id.search_bar_edittext)
		{
			if (DeviceTypeResolver.getDeviceType(getActivity()) != DeviceType.PHONE)
			{
				// On non-phone devices the home keypad is hidden while the search bar has focus
				// and shown again when it loses focus.
				HomeFragmentsViewsController.getInstance().setKeypadVisibility(!hasFocus);
			}

			if (hasFocus)
			{
				// Only gaining focus is reported here; losing focus does not set it back to false.
				focusState.setKeyboardVisible(true);
			}

		}
	}



	/**
	 * Swaps the search icon for the progress bar and loading view: VISIBLE hides the icon, any
	 * other value shows it. Any exception from these view calls is ignored.
	 */
	public void setLoadingVisibility(int visibility)
	{
		try
		{
			if (visibility == View.VISIBLE)
			{
				searchIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				searchIcon.setVisibility(View.VISIBLE);
			}

			progressBar.setVisibility(visibility);
			loadingView.setVisibility(visibility);
		}
		catch (Exception ex)
		{

		}
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Shows the spinner as soon as an edit starts; afterTextChanged hides it at once only when
		// the text becomes empty.
		setLoadingVisibility(View.VISIBLE);
	}



	@Override
	public void onTextChanged(final CharSequence text, final int start, final int before, final int count)
	{
	}



	@Override
	public void afterTextChanged(final Editable text)
	{
		final String s = text.toString();
		// Query length and text are set on every edit, including an empty one, before deciding
		// whether to search.
		searchAdapter.setQueryLength(s.length());
		searchController.setSearchText(s);
		if (s.length() > 0)
		{
			// Debounce: typing "abc" quickly posts three times, but each post first removes the
			// pending one, so fillList runs once, 250 ms after the last key.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 250);
		}
		else
		{
			// Empty text hides the results, drops any pending search and hides the spinner right
			// away.
			setResultsVisible(false);
			handler.removeCallbacks(refreshTask);
			setLoadingVisibility(View.GONE);
		}
	}



	public void setResultsVisible(boolean visible)
	{
		if (visible)
		{
			resultsList.setVisibility(View.VISIBLE);
		}
		else
		{
			resultsList.setVisibility(View.GONE);
		}
	}



	/**
	 * Fades the overlay in over 300 ms with a window left at the anchor's bounds. The anchor's top
	 * and bottom are shifted by the pager's top; for example, an anchor at top 40 in a pager at
	 * top 120 gives 160. A null anchor gives an empty window.
	 */
	public void showOverlay(final View anchor)
	{
		if (anchor != null)
		{
			overlayView.setVisibleArea(	anchor.getLeft(), anchor.getRight(), anchor.getTop() + viewPager.getTop(),
										anchor.getBottom() + viewPager.getTop());
		}
		else
		{
			overlayView.setVisibleArea(0, 0, 0, 0);
		}
		overlayView.setVisibility(View.VISIBLE);
		// Cancels a fade still running so two animators never drive alpha at once.
		if (overlayAnimator != null && overlayAnimator.isRunning())
		{
			overlayAnimator.cancel();
		}
		// With one value the animator starts from the view's current alpha, so a half-finished
		// fade continues from where it was.
		overlayAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 1);
		overlayAnimator.setDuration(300);
		overlayAnimator.start();
	}



	public void hideOverlay()
	{
		if (overlayAnimator != null && overlayAnimator.isRunning())
		{
			overlayAnimator.cancel();
		}
		overlayAnimator = ObjectAnimator.ofFloat(overlayView, "alpha", 0);
		overlayAnimator.setDuration(300);
		// When this fade-out ends, the listener sets the overlay GONE.
		overlayAnimator.addListener(new ContactOverlayHideListener(this));
		overlayAnimator.start();
	}



	/**
	 * Passes the flag to the list fragments at pager positions 0 and 1, whichever of the two types
	 * each is; positions with no fragment yet are skipped. Does nothing before setupTabs has made
	 * the pager adapter.
	 */
	public void propagateSearchMode(boolean personal)
	{
		if (pagerAdapter != null)
		{
			// Looks up the child fragment by the pager's id and position through FragmentSwitcher.
			Fragment f1 = FragmentSwitcher.getFragmentFromViewPager(getChildFragmentManager(), viewPager.getId(), 0);
			if (f1 != null && f1 instanceof ContactPersonalFragment)
			{
				ContactPersonalFragment listFragment = (ContactPersonalFragment) f1;
				listFragment.setListChanged(personal);
			}
			else if (f1 != null && f1 instanceof ContactBusinessFragment)
			{
				ContactBusinessFragment listFragment = (ContactBusinessFragment) f1;
				listFragment.setListChanged(personal);
			}

			Fragment f2 = FragmentSwitcher.getFragmentFromViewPager(getChildFragmentManager(), viewPager.getId(), 1);
			if (f2 != null && f2 instanceof ContactPersonalFragment)
			{
				ContactPersonalFragment listFragment = (ContactPersonalFragment) f2;
				listFragment.setListChanged(personal);
			}
			else if (f2 != null && f2 instanceof ContactBusinessFragment)
			{
				ContactBusinessFragment listFragment = (ContactBusinessFragment) f2;
				listFragment.setListChanged(personal);
			}
		}
	}



	/**
	 * Lets child list fragments hide and show the shared add button while they scroll.
	 */
	public ImageView getAddButton()
	{
		return addContactButton;
	}
}
