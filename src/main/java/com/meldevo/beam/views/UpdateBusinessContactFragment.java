/*
 * Shows a sectioned business contact list and a search box whose results appear in a grid, with an
 * UpdateBusinessContactController acting as presenter that owns the lists and loading.
 * onCreateView binds the views, builds the presenter from the arguments, attaches both adapters,
 * and then either schedules the first load or restores the saved lists. Typing is debounced
 * through one Handler and a single reusable ContactListRefreshTask. The presenter is handed this
 * fragment, and the public setters toggle the result grid, the loading indicators and the
 * empty-list title.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.BusinessContactAdapter;
import aa.com.summit.beam.adapter.BusinessContactSearchAdapter;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.UpdateBusinessContactController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.viewhelper.FocusableEditText;
import aa.com.summit.beam.viewhelper.PinnedHeaderListView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This fragment lets the user search for and add a business contact.
 */
public class UpdateBusinessContactFragment extends Fragment implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener {

    /**
     * Bundle key shared by createArguments, which writes it, and setupPresenter, which reads it
     * back.
     */
    private static final String NUMBER_TO_ADD_EXTRA = "NUMBER_TO_ADD_EXTRA";

    /**
     * Creates Bundle args for Fragments.
     * @return bundle holding the number to add
     */
    public static Bundle createArguments(String numberToAdd) {
        // numberToAdd may be null; putString stores it as is, and setupPresenter then passes null
        // to setFilter.
        Bundle args = new Bundle();
        args.putString(NUMBER_TO_ADD_EXTRA, numberToAdd);
        return args;
    }

    /**
     * The six saved-state keys below are written in onSaveInstanceState and read in restoreState;
     * a key that differs between the two reads back as null, 0 or false.
     */
    private static final String SAVED_INSTANCE_STATE_CONTACT_LIST = "SAVED_INSTANCE_STATE_CONTACT_LIST";
    private static final String SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS = "SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS";
    private static final String SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING = "SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING";
    private static final String SAVED_INSTANCE_STATE_PRE_LAST_ITEM = "SAVED_INSTANCE_STATE_PRE_LAST_ITEM";
    private static final String SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST = "SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST";
    private static final String SAVED_INSTANCE_STATE_IS_LOADING_LIST = "SAVED_INSTANCE_STATE_IS_LOADING_LIST";

    private ImageView backButton;
    /**
     * Package-private so ContactListScrollToTopRunnable can scroll it.
     */
    PinnedHeaderListView contactList;
    private TextView emptyListTitle;

    private FocusableEditText searchEditText;
    private GridView searchResults;
    private ProgressBar progressBar;
    private ImageView searchIcon;
    private RelativeLayout loadingView;

    /**
     * Package-private so ContactListRefreshTask and DelayedContactLoadRunnable can start loads
     * through it.
     */
    UpdateBusinessContactController contactPresenter;

    //List Adapter
    private BusinessContactAdapter contactAdapter;
    private BusinessContactSearchAdapter searchAdapter;
    /**
     * Last item position reached at the end of the list while scrolling.
     */
    private int preLastItem;

    /**
     * Handler used for Debounce during search.
     */
    private Handler handler = new Handler();
    /**
     * One instance is reused for every keystroke, so handler.removeCallbacks(refreshTask) can
     * cancel the pending refresh before a new one is posted.
     */
    private final DelayedTask refreshTask = new ContactListRefreshTask(this);

    //==============================================================================================
    // Life Cycle
    //==============================================================================================

    /**
     * Public factory method to create new UpdateBusinessContactFragment
     * @param args values to populate the fragment arguments
     * @return new UpdateBusinessContactFragment
     */
    public static UpdateBusinessContactFragment newInstance(Bundle args) {
        // The args should hold NUMBER_TO_ADD_EXTRA: setupPresenter reads getArguments() without a
        // null check, so a fragment created with no arguments fails in onCreateView.
        UpdateBusinessContactFragment fragment = new UpdateBusinessContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.debug("UpdateBusinessContactFragment", ": onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("UpdateBusinessContactFragment", ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.debug("UpdateBusinessContactFragment", " : onCreateView");
        View fragmentRoot = inflater.inflate(R.layout.aa_update_business_contact_fragment, container, false);

        // Order matters: bindViews sets searchResults, which setupPresenter passes to the
        // presenter; the presenter must exist before setupAdapters reads its lists; and
        // contactAdapter must exist before restoreState uses it.
        bindViews(fragmentRoot);

        setupPresenter(getArguments());

        setupAdapters();

        restoreState(savedInstanceState);

        return fragmentRoot;
    }

    //==============================================================================================
    // Initialization
    //==============================================================================================

    /**
     * Binds and stores views for easy access.
     * @param rootView the fragments root view
     */
    private void bindViews(View rootView) {
        contactList = (PinnedHeaderListView) rootView.findViewById(R.id.contact_list);
        emptyListTitle = (TextView) rootView.findViewById(R.id.empty_list_title);

        backButton = (ImageView) rootView.findViewById(R.id.navigation_back_button);

        searchEditText = (FocusableEditText) rootView.findViewById(R.id.search_bar_edittext);
        searchResults = (GridView) rootView.findViewById(R.id.search_results_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_top);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.loading_view);

        // This fragment is the scroll, click, focus and text listener for its own views, so all
        // input arrives through the callbacks below.
        contactList.setOnScrollListener(this);
        backButton.setOnClickListener(this);

        searchEditText.setOnFocusChangeListener(this);
        searchEditText.addTextChangedListener(this);
    }

    /**
     * Sets up the adapters for this UI component.
     */
    private void setupAdapters() {
        // Both adapters are built on the presenter's own lists and are given the presenter, so
        // they show the data the presenter holds.
        contactAdapter = new BusinessContactAdapter(getActivity(), R.layout.aa_contact_list_item,
                contactPresenter.getContactList(), contactPresenter);
        contactList.setAdapter(contactAdapter);

        searchAdapter = new BusinessContactSearchAdapter(getActivity(), contactPresenter.getSearchResults(), contactPresenter);
        searchResults.setAdapter(searchAdapter);

        // The presenter keeps the search adapter so it can push new search results into it.
        contactPresenter.setSearchAdapter(searchAdapter);
    }

    /**
     * Sets up the presenter for this UI component..
     */
    private void setupPresenter(Bundle bundle) {
        contactPresenter = new UpdateBusinessContactController(getActivity(), this);
        // getString returns null when the key is absent; setFilter receives that null.
        String numberToAdd = bundle.getString(NUMBER_TO_ADD_EXTRA);
        contactPresenter.setFilter( numberToAdd );

        // The presenter also keeps the result grid, which bindViews has already set.
        contactPresenter.setGridView(searchResults);
    }

    /**
     * Restores state of the UI component..
     */
    private void restoreState(Bundle savedInstanceState) {
        // The presenter gets the contact adapter on both paths, before the first load or the
        // restore.
        contactPresenter.setContactAdapter(contactAdapter);
        // With no saved state, the full list is loaded 100 ms after the view is built; otherwise
        // the saved lists are restored and no fresh load is queued.
        if (null == savedInstanceState) {
            //load the contact list shortly after the view is created
            handler.postDelayed(new DelayedContactLoadRunnable(this), 100);
        } else {
            preLastItem = savedInstanceState.getInt(SAVED_INSTANCE_STATE_PRE_LAST_ITEM);
            // getSerializable returns null for a missing key, and these raw casts do not check the
            // element types.
            contactPresenter.setContactList((ArrayList) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST));

            ArrayList favoriteList = (ArrayList)savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST);
            contactPresenter.setFavoriteList(favoriteList);

            contactAdapter.setSectionMap((HashMap) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS));
            contactAdapter.setSectionTitles((HashMap) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING));
            // Both section maps are set before a single notifyDataSetChanged, so the list redraws
            // once with consistent sections.
            contactAdapter.notifyDataSetChanged();

            //If we were processing this operation, let's keep on processing it
            boolean wereWeLoadingList = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_IS_LOADING_LIST);
            // A load that was in progress when state was saved is restarted with
            // fillContactList(false, false), whereas a fresh start uses (true, false).
            if ( wereWeLoadingList ) contactPresenter.fillContactList(false, false);
        }
    }

    //==============================================================================================
    // Extend Fragment (resume, pause, etc.)
    //==============================================================================================

    @Override
    public void onStart() {
        Log.debug("UpdateBusinessContactFragment", ": onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.debug("UpdateBusinessContactFragment", ": onResume");
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list is checked for null because this hint can arrive before onCreateView has bound
        // the views; posting defers the scroll until the list's next message-loop pass.
        if ((!isVisibleToUser) && ( contactList != null)) {
            contactList.post(new ContactListScrollToTopRunnable(this));
        }
    }

    @Override
    public void onStop() {
        Log.debug("UpdateBusinessContactFragment", ": onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        Log.debug("UpdateBusinessContactFragment", ": onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.debug("UpdateBusinessContactFragment", ": onDestroy");
        super.onDestroy();
    }

    //==============================================================================================
    // Listener callbacks (onClick, etc.)
    //==============================================================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back_button:
                // The back button only tells the presenter, with false and true; this fragment
                // does not remove itself.
                contactPresenter.markBusinessContactUpdate(false, true);
                break;
        }
    }


    @Override
    public void onFocusChange(View view, boolean focused) {
        switch (view.getId()) {
            case R.id.search_bar_edittext:
                if(DeviceTypeResolver.getDeviceType(getActivity()) != DeviceType.PHONE) {
                    //don't change keypad visibility on phone
                    HomeFragmentsViewsController.getInstance().setKeypadVisibility(!focused);
                }
                // Gaining focus shows the soft keyboard; losing focus does not hide it here.
                if (focused) {
                    KeyboardController.getInstance().setKeyboardVisible(true);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The raw AbsListView scroll state (idle, touch scroll or fling) is passed on unchanged.
        contactPresenter.setDisplayMode(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 40 with 10 visible out of 50 gives lastItem 50, which equals
        // the total; if preLastItem is not already 50, it becomes 50 and updateEmptyView runs
        // once. Later callbacks at the same bottom do nothing until the item count changes.
        final int lastItem = firstVisibleItem + visibleItemCount;

        if(lastItem == totalItemCount) {
            if(preLastItem != lastItem) {
                preLastItem = lastItem;
                contactPresenter.updateEmptyView();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The loading indicator is shown before every edit, including one that clears the box;
        // afterTextChanged hides it again when the text ends up empty.
        setLoadingVisible(View.VISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //update search adapter highlighting and filter
        String text = s.toString();

        // The highlight length follows the typed text, for example 3 for "abc", so matches are
        // highlighted up to the current query length.
        searchAdapter.setHighlightLength(text.length());

        // The presenter gets the latest text at once; only the refresh itself is delayed.
        contactPresenter.setSearchText(text);

        // Debounce: each keystroke cancels the pending refresh and posts it again for 250 ms, so
        // typing "abc" quickly triggers a single refresh 250 ms after the "c".
        if (text.length() > 0) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 250);
        } else {
            //the search text was cleared: hide the search results
            //and cancel the pending refresh task
            setResultsVisible(false);
            // With empty text no refresh runs, and the loading indicator shown by
            // beforeTextChanged is hidden again.
            handler.removeCallbacks(refreshTask);
            setLoadingVisible(View.GONE);
        }
    }

    //==============================================================================================
    // Utility Methods
    //==============================================================================================

    public void setResultsVisible(boolean isVisible) {
        if (isVisible) {
            searchResults.setVisibility(View.VISIBLE);
        } else {
            searchResults.setVisibility(View.GONE);
        }
    }

    public void setLoadingVisible(int visibility) {
        // Any value other than VISIBLE shows the search icon; for example, GONE shows the icon and
        // hides both the progress bar and the loading view. Exceptions are swallowed, so a failed
        // call leaves the views as they were.
        try {
            //if just the progressBar is visible, we make the icon invisible
            if (visibility == View.VISIBLE) {
                searchIcon.setVisibility(View.INVISIBLE);
            } else {
                searchIcon.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(visibility);
            loadingView.setVisibility(visibility);
        } catch (Exception ex){
        }
    }

    /**
     * Shows or hides the empty-list title, using GONE so it takes no layout space when hidden.
     */
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyListTitle.setVisibility(View.VISIBLE);
        } else {
            emptyListTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores exactly what restoreState reads back: the adapter's two section maps,
        // preLastItem, both presenter lists, and whether a load was running, so an interrupted
        // load can be restarted.
        super.onSaveInstanceState(savedInstanceState);
        //Save presenter state
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS, contactAdapter.getSectionMap());
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST_SECTIONS_MAPPING,
                contactAdapter.getSectionTitles());
        savedInstanceState.putInt(SAVED_INSTANCE_STATE_PRE_LAST_ITEM, preLastItem);
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_CONTACT_FAVORITE_LIST, contactPresenter.getFavoriteList());
        savedInstanceState.putSerializable(SAVED_INSTANCE_STATE_CONTACT_LIST, contactPresenter.getContactList());
        savedInstanceState.putBoolean(SAVED_INSTANCE_STATE_IS_LOADING_LIST, contactPresenter.isLoading());
    }
}
