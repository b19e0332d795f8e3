/*
 * Fragment that lets the user pick call recipients by typing into a token field, showing
 * favourites while the query is empty and search results otherwise. onCreateView inflates the
 * layout, wires listeners, builds the two adapters and hands them, with most views, to the shared
 * ContactPickerController, which fills the lists and tracks selected contacts. Text changes
 * debounce a search by 250 ms through textChangedTimer. Token and focus callbacks keep the
 * controller's selection, the member count text and the keypad call buttons in step.
 */
package com.meldevo.beam.views;

import aa.com.summit.beam.adapter.ContactPickerAdapter;
import aa.com.summit.beam.adapter.FavoritesAdapter;
import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.KeypadController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.ContactPickerTokenTextView;
import aa.com.summit.beam.viewhelper.ContactPickerTokenView;
import aa.com.summit.beam.viewhelper.CountSpan;
import aa.com.summit.beam.viewhelper.TwoWayGridView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;
import oblafen.contacts.model.PhoneContact;

/**
 * Registers itself in bindViews as the token, text, focus and editor-action listener of the token
 * field and as click listener of five views, so the callbacks below come from this layout.
 */
public class ContactPickerFragment extends Fragment implements ContactPickerTokenTextView.TokenListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    private final static String TAG = "ContactPickerFragment";
    private final KeypadController searchManager = KeypadController.getInstance();
    /**
     * Package-private rather than private because TextChangedTimerTask and TokenSelectRunnable
     * reach the controller through this field.
     */
    final ContactPickerController pickerController = ContactPickerController.getInstance();
    private final KeyboardController keypadController = KeyboardController.getInstance();
    private final HomeFragmentsViewsController navigationManager = HomeFragmentsViewsController.getInstance();
    private RelativeLayout topBarView;
    private RelativeLayout favoriteView;
    private GridView contactPickerList;
    private RelativeLayout loadingView;
    private LinearLayout cantMakeCallHint;
    private View messagingDisabledAlert;
    private View messagingNotDefaultAlertBanner;
    private ImageView navigationBackButton;
    private ProgressBar progressBarTop;
    private ProgressBar progressBarFav;
    private TwoWayGridView favoritesGridView;
    private TextView favoritesEmptyText;
    private TextView queryResultText;
    private ContactPickerTokenView completionText;
    private TextView additionalMembersText;
    private ImageView navigationCloseButton;
    private ImageView navigationContactButton;
    private ContactPickerAdapter contactListAdapter;
    private FavoritesAdapter favoritesAdapter;
    private View alertBanner1x;
    /**
     * Carries the delayed search and token-restore tasks; cancelTextChangedTimer removes pending
     * search runs from it.
     */
    private final Handler handler = new Handler();
    /**
     * One reusable debounce task: since the same instance is always posted, removeCallbacks drops
     * the earlier pending run before a new 250 ms delay starts.
     */
    private final DelayedTask textChangedTimer = new TextChangedTimerTask(this);

    @Override
    public void onTokenAdded(final Object token)
    {
        // Tokens from the completion view must be PhoneContact objects; anything else fails this
        // cast with ClassCastException.
        handleTokenAdded((PhoneContact) token);
    }

    @Override
    public void onTokenRemoved(final Object token)
    {
        handleTokenRemoved((PhoneContact) token);
    }

    /**
     * Builds the bundle for newInstance: action 0 plus the contact that restoreSelectedToken later
     * preselects. A null contact makes restoreSelectedToken clear the token field instead.
     */
    public static Bundle createArguments(final PhoneContact phoneContact)
    {
        final Bundle args = new Bundle();
        args.putInt("EXTRA_ACTION", 0);
        args.putSerializable("EXTRA_ACTION_PICKER", phoneContact);
        return args;
    }

    public static ContactPickerFragment newInstance(final Bundle arguments)
    {
        final ContactPickerFragment fragment = new ContactPickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        Log.log(TAG, " : onAttach");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        Log.log(TAG, " : onCreateView");
        // The order matters: views are bound before adapters attach to them, the controller
        // receives the adapters created just before it, favourites are filled only once the
        // controller holds its views, and the preset token is posted last.
        final View rootView = inflater.inflate(R.layout.aa_contact_picker_view, container, false);
        bindViews(rootView, savedInstanceState);
        setupAdapters();
        setupControllers();
        startController();
        restoreSelectedToken();
        return rootView;
    }

    private void bindViews(final View rootView, final Bundle savedInstanceState)
    {
        topBarView = rootView.findViewById(R.id.top_bar_view);
        favoriteView = rootView.findViewById(R.id.favorite_view);
        navigationBackButton = rootView.findViewById(R.id.navigation_back_button);
        progressBarTop = rootView.findViewById(R.id.progress_bar_top);
        progressBarFav = rootView.findViewById(R.id.progress_bar_fav);
        loadingView = rootView.findViewById(R.id.loading_view);
        favoritesGridView = rootView.findViewById(R.id.favorites_grid_view);
        completionText = rootView.findViewById(R.id.completion_text);
        favoritesEmptyText = rootView.findViewById(R.id.contact_picker_empty_favorites);
        navigationCloseButton = rootView.findViewById(R.id.navigation_close_button);
        queryResultText = rootView.findViewById(R.id.query_result_text);
        navigationContactButton = rootView.findViewById(R.id.navigation_contact_button);
        alertBanner1x = rootView.findViewById(R.id.alert_banner_1x);
        cantMakeCallHint = rootView.findViewById(R.id.cant_make_call_hint);
        messagingNotDefaultAlertBanner = rootView.findViewById(R.id.messaging_not_default_alert_banner);
        messagingDisabledAlert = rootView.findViewById(R.id.messaging_disabled_alert);
        additionalMembersText = rootView.findViewById(R.id.additional_members_text);
        contactPickerList = rootView.findViewById(R.id.contact_picker_list);
        alertBanner1x.setOnClickListener(this);
        navigationBackButton.setOnClickListener(this);
        navigationCloseButton.setOnClickListener(this);
        navigationContactButton.setOnClickListener(this);
        messagingNotDefaultAlertBanner.setOnClickListener(this);
        // The '$' split character matches the "$$" separator that afterTextChanged searches for;
        // duplicate tokens are refused and the field may collapse.
        completionText.allowDuplicates(false);
        completionText.allowCollapse(true);
        completionText.setSplitChar('$');
        completionText.setTokenClickStyle(ContactPickerTokenTextView.TokenClickStyle.Select);
        completionText.setTokenListener(this);
        completionText.addTextChangedListener(this);
        completionText.setOnEditorActionListener(this);
        completionText.setOnFocusChangeListener(this);
        if (savedInstanceState != null)
        {
            completionText.removeListeners();
            completionText.addListeners();
        }
    }

    private void setupAdapters()
    {
        contactListAdapter = new ContactPickerAdapter(getActivity(), pickerController.getSearchList());
        contactPickerList.setAdapter(contactListAdapter);
        favoritesAdapter = new FavoritesAdapter(getActivity(), pickerController.getFavoriteList(), favoritesEmptyText);
        favoritesGridView.setAdapter(favoritesAdapter);
        // Each new picker starts with an empty selection before restoreSelectedToken adds any
        // preset contact.
        pickerController.clearSelectedContacts();
        // The token field's own adapter starts with no items, so it offers no suggestions of its
        // own.
        completionText.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1));
    }

    private void setupControllers()
    {
        pickerController.setActivity(getActivity());
        pickerController.initContactDatabase();
        pickerController.setFavoriteView(this);
        pickerController.setContactAdapter(contactListAdapter);
        pickerController.setFavoriteAdapter(favoritesAdapter);
        pickerController.setGridView(contactPickerList);
        pickerController.setTokenView(completionText);
        pickerController.setTwoWayGridView(favoritesGridView);
        pickerController.setTokenContainer(cantMakeCallHint);
        pickerController.setDefaultSmsPromptView(messagingNotDefaultAlertBanner);
        pickerController.setDefaultSmsHintView(messagingDisabledAlert);
        pickerController.setAdditionalMembersView(additionalMembersText);
        // Resets the token count that handleTokenRemoved decrements as tokens go away.
        pickerController.resetTokenViewCount();
        searchManager.setContactPicker(completionText);
        // The call buttons are first updated with whether the token field already holds any text.
        searchManager.updateCallButtons(completionText.getText().length() > 0, null);
    }

    private void startController()
    {
        pickerController.fillFavoriteContactList();
    }

    /**
     * Preselects the contact passed through createArguments. Posting with a 100 ms delay runs
     * TokenSelectRunnable after onCreateView has returned; it clears the selection and adds the
     * token. Without that argument the field is cleared, and any exception is printed and ignored.
     */
    private void restoreSelectedToken()
    {
        try
        {
            final Bundle args = getArguments();
            if (args != null && args.getSerializable("EXTRA_ACTION_PICKER") != null)
            {
                final PhoneContact token = (PhoneContact) args.getSerializable("EXTRA_ACTION_PICKER");
                handler.postDelayed(new TokenSelectRunnable(this, token), 100L);
            }
            else
                completionText.clear();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onResume()
    {
        Log.log(TAG, ": onDestroy");
        super.onResume();
        // Runs any refresh the controller has pending, then updates the 1x coverage and
        // default-SMS banners each time the screen resumes.
        if (pickerController != null)
            pickerController.refreshIfPending();
        pickerController.show1xCoverageBanner(alertBanner1x);
        pickerController.updateDefaultSmsBanners();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onDestroy()
    {
        Log.log(TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
        // Any edit first asks the controller to show favourites; afterTextChanged then decides
        // whether a search runs.
        pickerController.showFavoriteView();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
    }

    /**
     * Extracts the free text typed after the last token and either debounces a search for it or
     * returns to favourites. Example: in "Ann$$ bo" the "$$" is at index 3, so the query starts at
     * 3+3=6 and is "bo".
     */
    @Override
    public void afterTextChanged(final Editable s)
    {
        final String pickedContactQuery = s.toString();
        String tempQuery = pickedContactQuery;
        // The typed query follows the last "$$" token separator
        final int indexOfStartSearch = pickedContactQuery.lastIndexOf("$$");
        if (indexOfStartSearch >= 0)
        {
            // Spans are looked up only up to the second-last character. When exactly one CountSpan
            // is found, its text is cut out of the query; the leading backslash makes replaceFirst
            // match that text's first character literally.
            final CountSpan[] count = s.getSpans(0, s.toString().length() - 1, CountSpan.class);
            if (count.length == 1)
                tempQuery = indexOfStartSearch + 3 >= pickedContactQuery.length() ? "" : pickedContactQuery.substring(indexOfStartSearch + 3).replaceFirst("\\" + count[0].text, "");
            else
                if (indexOfStartSearch + 3 >= pickedContactQuery.length())
                    tempQuery = "";
                else
                    tempQuery = pickedContactQuery.substring(indexOfStartSearch + 3);
        }
        // A selected contact keeps the call buttons enabled even when the query is empty.
        final boolean hasContact = pickerController.getSelectedContacts().size() > 0;
        if (tempQuery.length() > 0)
        {
            // With a query the text is larger and not ellipsized. Calling is enabled if a contact
            // is selected or the query parses as a global phone number.
            completionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            completionText.setEllipsize(null);
            cancelTextChangedTimer();
            // The search text is stored at once; only the list fill waits for
            // TextChangedTimerTask, so rapid keystrokes lead to one search 250 ms after the last.
            pickerController.setSearchText(tempQuery);
            handler.postDelayed(textChangedTimer, 250L);
            searchManager.updateCallButtons(hasContact || PhoneNumberUtils.isGlobalPhoneNumber(tempQuery), tempQuery);
        }
        else
        {
            // Empty query: smaller ellipsized text, no pending search, favourites shown and the
            // loading indicator hidden.
            completionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            completionText.setEllipsize(TextUtils.TruncateAt.END);
            cancelTextChangedTimer();
            this.setFavoritesVisible(true);
            setLoadingState(View.GONE);
            KeypadController.getInstance().updateCallButtons(hasContact, null);
        }
    }

    /**
     * Removes any pending search run; called on every edit and when the token field loses focus.
     */
    public void cancelTextChangedTimer()
    {
        Log.log(TAG, ": cancelOnTextChangedTimerRunnable");
        handler.removeCallbacks(textChangedTimer);
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
    {
        // Returning false leaves the action unconsumed, so the view's default editor-action
        // handling still applies.
        return false;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus)
    {
        Log.log(TAG, ": onFocusChange: hasFocus=", hasFocus);
        if (view.getId() == R.id.completion_text)
        {
            // On non-phone devices, focus flagged as coming from a touch opens the soft keyboard,
            // hides the keypad and clears the flag. It then returns early, skipping the focus-loss
            // handling below.
            if ((DeviceTypeResolver.getDeviceType(getContext()) != DeviceType.PHONE) && completionText.hideKeypadFromTouch)
            {
                keypadController.showKeyboard(getActivity(), completionText);
                navigationManager.setKeypadVisibility(false);
                completionText.hideKeypadFromTouch = false;
                pickerController.refreshAdditionalMembersText();
                return;
            }
            else if (!searchManager.isSearchMode() && !keypadController.isKeyboardVisible())
                navigationManager.setKeypadVisibility(true);
            else if (hasFocus && searchManager.isSearchMode() && !keypadController.isKeyboardVisible())
                keypadController.showKeyboard(getActivity(), completionText);
            // On losing focus the pending search is dropped, and the contact the controller
            // resolves from the typed text, if any, is added.
            if (!hasFocus)
            {
                cancelTextChangedTimer();
                final PhoneContact pickedContact = pickerController.getTypedContact();
                if (pickedContact != null)
                    pickerController.addContact(pickedContact, true);
            }
        }
        // Reached on every path except the early return above, so the member count text stays
        // current.
        pickerController.refreshAdditionalMembersText();
    }

    @Override
    public void onClick(final View view)
    {
        final int id = view.getId();
        switch (id)
        {
            // Close removes every token through the controller; the other cases go back or queue a
            // screen or dialog through the navigation singleton.
            case R.id.navigation_back_button:
                navigationManager.handleBackKey();
                break;
            case R.id.navigation_close_button:
                pickerController.removeAllTokens();
                break;
            case R.id.navigation_contact_button:
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.CONTACT_MAIN.name(), null, true);
                break;
            case R.id.alert_banner_1x:
                HomeFragmentsViewsController.getInstance()
                        .queueFragment(ScreenType.DIALOG.name(), DialogFragment.dismissInfoArgs(R.string.home_screen_1x_dialog_text, R.drawable.aa_alert_orange_icon), true);
                break;
            case R.id.messaging_not_default_alert_banner:
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.messagingDisabledArgs(), true);
                break;
        }
    }

    /**
     * Takes a View visibility constant and applies it to the loading overlay and the top progress
     * bar. While loading, both navigation buttons are made INVISIBLE. Otherwise phones show close
     * when the field has text and back when it is empty, and other devices show close. Does
     * nothing without an activity; exceptions are printed and ignored.
     */
    public void setLoadingState(final int enabled)
    {
        try
        {
            if (getActivity() != null)
            {
                if (enabled == View.VISIBLE)
                {
                    navigationCloseButton.setVisibility(View.INVISIBLE);
                    navigationBackButton.setVisibility(View.INVISIBLE);
                }
                else
                    if (getActivity() != null)
                        if (DeviceTypeResolver.getDeviceType(getContext()) == DeviceType.PHONE)
                        {
                            if (completionText.getText().length() > 0)
                                navigationCloseButton.setVisibility(View.VISIBLE);
                            else
                                navigationBackButton.setVisibility(View.VISIBLE);
                        }
                        else
                            navigationCloseButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(enabled);
                progressBarTop.setVisibility(enabled);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Applies a View visibility constant to the favourites progress bar; any exception, such as a
     * null view before bindViews has run, is ignored without logging.
     */
    public void setFavProgressVisible(final int enabled)
    {
        try
        {
            progressBarFav.setVisibility(enabled);
        }
        catch (final Exception e)
        {
            return;
        }
    }

    /**
     * Switches between favourites and the search grid; the query result label follows the grid and
     * is skipped when the layout lacks it.
     */
    public void setFavoritesVisible(final boolean enabled)
    {
        try
        {
            if (enabled)
            {
                favoriteView.setVisibility(View.VISIBLE);
                contactPickerList.setVisibility(View.GONE);
                if (queryResultText != null)
                    queryResultText.setVisibility(View.GONE);
            }
            else
            {
                favoriteView.setVisibility(View.GONE);
                contactPickerList.setVisibility(View.VISIBLE);
                if (queryResultText != null)
                    queryResultText.setVisibility(View.VISIBLE);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Refreshes the video button and the member count text after a token appears.
     */
    public void handleTokenAdded(final PhoneContact token)
    {
        Log.log(TAG, " : onTokenAdded");
        searchManager.updateVideoButton((String) null);
        pickerController.refreshAdditionalMembersText();
    }

    /**
     * Keeps the controller in step with a removed token: the contact leaves the selection and the
     * token count drops by one before the member text is refreshed.
     */
    public void handleTokenRemoved(final PhoneContact token)
    {
        Log.log(TAG, " : onTokenRemoved");
        pickerController.removeContact(token);
        searchManager.updateVideoButton((String) null);
        pickerController.decreaseTokenViewCount();
        pickerController.refreshAdditionalMembersText();
    }
}
