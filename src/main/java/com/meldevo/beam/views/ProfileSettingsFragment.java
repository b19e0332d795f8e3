/*
 * Hosts a profile drawer with a header (picture, name, company, position, device name, phone
 * number), call-forwarding and do-not-disturb switches, shortcut rows, and a horizontally
 * scrolling stack of nested settings lists. onCreateView binds views and creates the stack.
 * initController then hands the stack and container to SettingsHelper, which builds the levels. On
 * recreation, header text, switch selection and each hierarchy level are read back from the Bundle
 * that onSaveInstanceState wrote. Clicks and switch changes go to ProfileSettingsController or
 * HomeFragmentsViewsController, and several public callbacks forward to whichever settings helper
 * is active. resultListView and expandedItemForResult carry a pending picker result to
 * onActivityResult or to the delayed ProfileSettingsRefresher.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.ProfileSettingsController;
import aa.com.summit.beam.controllers.ProfileSetupController;
import aa.com.summit.beam.controllers.DialogController;
import aa.com.summit.beam.settings.AddressAdapter;
import aa.com.summit.beam.settings.CallForwardingSettingsController;
import aa.com.summit.beam.settings.MainSettingsController2;
import aa.com.summit.beam.settings.MessagingSettingsController;
import aa.com.summit.beam.settings.DeactivateDevicesSettingsController;
import aa.com.summit.beam.settings.SettingsHelper;
import aa.com.summit.beam.adapter.SettingsRowAdapter;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.SettingsHierarchyItem;
import aa.com.summit.beam.models.SettingsRowItem;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.utils.ServiceNumbers;
import aa.com.summit.beam.viewhelper.BlockableHorizontalScrollView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

public class ProfileSettingsFragment extends Fragment implements  View.OnClickListener,
		ViewTreeObserver.OnScrollChangedListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Row whose valueKey and value are written to preferences when a picker for request codes 1 to
	 * 3 returns OK; set to null once handled.
	 */
	private SettingsRowItem expandedItemForResult;

	private ProfileSettingsController controller;

	private ImageView profilePictureView;
	private TextView nameView;
	private TextView positionView;
	private TextView companyView;
	private TextView deviceNameView;
	private TextView phoneNumberView;

    private ImageButton drawerCloseButton;
	private ImageButton drawerEditButton;
    
    private SwitchCompat callForwardingSwitch;
    private SwitchCompat dndSwitch;
    
    private ImageView callForwardingLeftIcon;
    private ImageView dndLeftIcon;

	/**
	 * Package-private because ProfileScrollLayoutListener reads its width and observer directly.
	 */
	ViewGroup settingsViewContainer;
	BlockableHorizontalScrollView settingsScrollView;
	private LinearLayout mainMenu;
	private TextView appSettingsView;
	private TextView voiceMailView;
	private TextView getParkedCallView;
    private View getParkedCallDivider;

	private ImageButton callForwardingEditButton;
	private TextView callForwardingNumberView;
    private TextView callForwardingTextView;

	/**
	 * Raw stack whose elements are all cast to SettingsHierarchyEntry, bottom level first; it is
	 * shared with SettingsHelper and walked by index when state is saved.
	 */
	private Stack hierarchyStack;

    /**
     * Not read anywhere in this class; only exposed through isDirty and setDirty.
     */
    private boolean dirty = false;
	/**
	 * -1 means no list is waiting for a result; only this id survives recreation, so
	 * restoreHierarchy uses it to find the rebuilt ListView.
	 */
	private int resultListViewId = -1;
    /**
     * Only saved and restored here; stays -1 until restoreHierarchy reads a saved value.
     */
    private int groupPositionForConfirmation = -1;
	/**
	 * Package-private so ProfileSettingsRefresher can notify its adapter and null it; non-null
	 * means a list refresh or picker result is pending.
	 */
	ListView resultListView;
	/**
	 * Id of the list whose adapter is given to DialogController when the hierarchy is rebuilt; -1
	 * when none.
	 */
	private int listViewToRefreshId = -1;

	public static ProfileSettingsFragment newInstance()
	{
		return new ProfileSettingsFragment();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		Log.log("ProfileSettingsFragment", " onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Log.log("ProfileSettingsFragment", " onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.aa_profile_settings_view, container, false);

		bindViews(view);
		initController();
		// restoreHierarchy runs after this because it needs the controller's settings helper and
		// the filled stack from the two calls above.
		restoreProfileViews(savedInstanceState);

		if (savedInstanceState != null)
		{
			restoreHierarchy(savedInstanceState);
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		Log.log("ProfileSettingsFragment", " onSaveInstanceState");
        // Every key written here must match the key read back in restoreProfileViews or
        // restoreHierarchy.
        outState.putInt("EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION", groupPositionForConfirmation);
		outState.putInt("EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID", resultListViewId);
		outState.putParcelable("EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT", expandedItemForResult);
		outState.putInt("EXTRA_SAVED_INSTANCE_LIST_VIEW_TO_REFRESH_ID", listViewToRefreshId);

        // save settings hierarchy state
		SettingsHierarchyItem[] settingsRowItemss = new SettingsHierarchyItem[hierarchyStack.size()];
		// A level whose adapter cannot be read as a SettingsRowAdapter is logged and skipped, so
		// this list can be shorter than the item array; example: three levels, one failing cast,
		// gives an array of 3 and a list of 2.
		ArrayList list = new ArrayList();

		for (int i = 0; i < hierarchyStack.size(); i++)
		{
			// Index 0 is the bottom of the stack, so items are saved in the same order
			// restoreHierarchy later replays them.
			SettingsHierarchyEntry settingsHierarchyEntry = (SettingsHierarchyEntry) hierarchyStack.get(i);
			settingsRowItemss[i] = settingsHierarchyEntry.item;
			try
			{
				list.add(((SettingsRowAdapter) settingsHierarchyEntry.listView.getAdapter()).getItems());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

		outState.putParcelableArray("EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS", settingsRowItemss);
		outState.putSerializable("EXTRA_SAVED_INSTANCE_LIST_ITEMS", list);

		// save main profile views state
        BitmapDrawable bitmapDrawable = (BitmapDrawable)profilePictureView.getDrawable();

		if (bitmapDrawable != null)
		{
			outState.putParcelable("EXTRA_SAVED_INSTANCE_PROFILE_BITMAP", bitmapDrawable.getBitmap());
		}

        outState.putString("EXTRA_SAVED_INSTANCE_PROFILE_NAME", nameView.getText().toString());
        outState.putString("EXTRA_SAVED_INSTANCE_COMPANY_NAME", companyView.getText().toString());
        outState.putString("EXTRA_SAVED_INSTANCE_POSITION_NAME", positionView.getText().toString());
        outState.putString("EXTRA_SAVED_INSTANCE_PROFILE_DEVICE_NAME", deviceNameView.getText().toString());
        outState.putString("EXTRA_SAVED_INSTANCE_PROFILE_PHONE_NUMBER", phoneNumberView.getText().toString());
        // The switches' selected state, not their checked state, is saved, and restoreProfileViews
        // puts it back with setSelected.
        outState.putBoolean("EXTRA_SAVED_INSTANCE_PROFILE_CALL_FORWARDING_ENABLED", callForwardingSwitch.isSelected());
        outState.putBoolean("EXTRA_SAVED_INSTANCE_PROFILE_DND_ENABLED", dndSwitch.isSelected());
        outState.putString("EXTRA_SAVED_INSTANCE_PROFILE_CALL_FORWARDING_NUMBER", callForwardingNumberView.getText().toString());

        super.onSaveInstanceState(outState);
	}

	private void bindViews(View view)
	{
		profilePictureView = (ImageView)view.findViewById(R.id.profile_picture);
		nameView = (TextView)view.findViewById(R.id.name_view);
		positionView = (TextView)view.findViewById(R.id.position_view);
		companyView = (TextView)view.findViewById(R.id.company_view);
		deviceNameView = (TextView)view.findViewById(R.id.device_name);
		phoneNumberView = (TextView)view.findViewById(R.id.phone_number);

        // The container and scroll view are package-private fields shared with
        // ProfileScrollLayoutListener and SettingsHelper.
        settingsViewContainer = (ViewGroup)view.findViewById(R.id.settings_view_container);
        settingsScrollView = (BlockableHorizontalScrollView)view.findViewById(R.id.settings_view_container_scroll);
        mainMenu = (LinearLayout)view.findViewById(R.id.main_menu);
        drawerCloseButton = (ImageButton)view.findViewById(R.id.drawer_close_button);

        appSettingsView = (TextView)view.findViewById(R.id.app_settings);
		voiceMailView = (TextView)view.findViewById(R.id.voice_mail);
        getParkedCallView = (TextView)view.findViewById(R.id.get_parked_call);
        getParkedCallDivider = view.findViewById(R.id.get_parked_call_div);

        drawerEditButton = (ImageButton)view.findViewById(R.id.drawer_edit_button);
          
        callForwardingSwitch = (SwitchCompat)view.findViewById(R.id.call_forwarding_switch);
        dndSwitch = (SwitchCompat)view.findViewById(R.id.dnd_switch);
            
        callForwardingLeftIcon = (ImageView)view.findViewById(R.id.call_forwarding_left_icon);
        dndLeftIcon = (ImageView)view.findViewById(R.id.dnd_left_icon);

		callForwardingEditButton = (ImageButton)view.findViewById(R.id.call_forwarding_edit_button);
		callForwardingNumberView = (TextView)view.findViewById(R.id.call_forwarding_number);
        callForwardingTextView = (TextView)view.findViewById(R.id.call_forwarding_text);

		// All these listeners point at this fragment, and onClick and onCheckedChanged dispatch on
		// the view id.
		drawerCloseButton.setOnClickListener(this);
        drawerEditButton.setOnClickListener(this);
		appSettingsView.setOnClickListener(this);
		voiceMailView.setOnClickListener(this);
        getParkedCallView.setOnClickListener(this);
            
        callForwardingSwitch.setOnCheckedChangeListener(this);
        dndSwitch.setOnCheckedChangeListener(this);

		callForwardingEditButton.setOnClickListener(this);

		// The stack is created here, before initController passes it to SettingsHelper, so
		// the order of bindViews and initController matters.
		hierarchyStack = new Stack();

		// Turns off scrolling through setIsScrollable(false) and registers for scroll changes so
		// onScrollChanged can reset the container width.
		if (settingsScrollView != null)
		{
			settingsScrollView.setIsScrollable(false);
			settingsScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
		}

        // The parked-call row and its divider are hidden only when client settings exist and
        // callParkEnabled is false; with no client settings both stay visible.
        if (BeamApp.getClientSettings() != null && !BeamApp.getClientSettings().callParkEnabled)
        {
            getParkedCallView.setVisibility(View.GONE);
            getParkedCallDivider.setVisibility(View.GONE);
        }
	}

	private void initController()
	{
		// The controller gets the activity and this fragment as its host before loadHierarchy
		// runs.
		controller = new ProfileSettingsController();
		controller.setActivity(getActivity());
		controller.setHostView(this);

		controller.loadHierarchy();

		// ProfileSetupController is a shared instance; its context is set only when missing, from
		// the application context, and must be set before loadStates.
		if (!ProfileSetupController.getInstance().hasContext())
		{
			ProfileSetupController.getInstance().setContext(getActivity().getApplicationContext());
		}

		ProfileSetupController.getInstance().loadStates();

		// SettingsHelper receives the same container, stack, scroll view and main menu objects
		// this fragment holds, so changes either side makes are seen by both.
		SettingsHelper.createControllers(controller, getActivity(), this, settingsViewContainer, hierarchyStack, settingsScrollView, mainMenu);
	}

	private void restoreProfileViews(final Bundle savedInstanceState)
	{
		// restore profile general info
		if (savedInstanceState == null)
		{
			// On a fresh start the header and switches come from the controller rather than the
			// Bundle.
			updateProfileInfo();
		}
		else
		{
			// With no bitmap saved, the inflated image stays in place.
			Bitmap bitmap = savedInstanceState.getParcelable("EXTRA_SAVED_INSTANCE_PROFILE_BITMAP");

			if (bitmap != null)
			{
				profilePictureView.setImageBitmap(bitmap);
			}

            nameView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_PROFILE_NAME"));
            companyView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_COMPANY_NAME"));
            positionView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_POSITION_NAME"));
            
            deviceNameView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_PROFILE_DEVICE_NAME"));
            phoneNumberView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_PROFILE_PHONE_NUMBER"));
            
            boolean selected = savedInstanceState.getBoolean("EXTRA_SAVED_INSTANCE_PROFILE_CALL_FORWARDING_ENABLED");
            callForwardingSwitch.setSelected(selected);

            callForwardingNumberView.setText(savedInstanceState.getString("EXTRA_SAVED_INSTANCE_PROFILE_CALL_FORWARDING_NUMBER"));
            selected = savedInstanceState.getBoolean("EXTRA_SAVED_INSTANCE_PROFILE_DND_ENABLED");
            dndSwitch.setSelected(selected);
		}
	}

	@Override
	public void onResume()
	{
		Log.log("ProfileSettingsFragment", " onResume");
		super.onResume();

		// pan the window when the keyboard opens
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onPause()
	{
		Log.log("ProfileSettingsFragment", " onPause");
		super.onPause();

		// hide the keyboard and resize the window again
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(final View view)
	{
		int id = view.getId();

		// The listener is removed first so a second tap while the fragment hides cannot call
		// hideFragment again.
		if (id == R.id.drawer_close_button)
		{
            drawerCloseButton.setOnClickListener(null);
			HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.PROFILE_SETTINGS.name(), true);
		}
		else if (id == R.id.app_settings)
		{
			// Opens the top settings menu only when the active helper is a
			// MainSettingsController2; otherwise the tap does nothing.
			if (controller.getSettingsHelper() instanceof MainSettingsController2)
			{
				((MainSettingsController2)controller.getSettingsHelper()).openSubMenu("aa_settings_main", false, null);
			}
		}
		else if (id == R.id.voice_mail)
		{
            // The returned bundle chooses the route: when it flags EXTRA_CANNOT_MAKE_VOLTE_CALL,
            // the voicemail number is dialled through the native dialer instead of the in-app call
            // screen.
            final Bundle bundle = DialerInCallFragment.createVoicemailArgs(UIController.getCurrentActivity(), BeamApp.getInstance().isNotOtt(), false);

            // on click check for volte number in settings
            if (!bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false))
            {
                HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
            }
            else
            {
                AvatarUtils.dialNatively(UIController.getCurrentActivity(), ServiceNumbers.getVoiceMailNumber());
            }
		}
        else if (id == R.id.get_parked_call)
        {
        	// Opens the in-call dialer with the parked-call service number as its target.
        	Bundle args = DialerInCallFragment.createArguments(null, null, ServiceNumbers.getParkedCallNumber(), true, false);
            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), args, true);
        }
		else if (id == R.id.drawer_edit_button)
		{
			controller.markProfileSetup();
		}
		else if (id == R.id.call_forwarding_edit_button)
		{
			// Queues a dialog built from the controller's current call-forwarding number.
			HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), DialogFragment.forwardNumberArgs(controller.getCallForwardingNumber(null)), true);
		}
	}

	@Override
	public void onScrollChanged()
	{
		// At the left edge, a container wider than one main-menu width per stacked level is set
		// back to MATCH_PARENT. Example: a menu width of 400 and two levels give 800; a measured
		// width of 1200 is reset, while 800 is left alone.
		if (settingsScrollView.getScrollX() == 0 && settingsViewContainer.getMeasuredWidth() > mainMenu.getWidth() * hierarchyStack.size())
		{
			ViewGroup.LayoutParams params = settingsViewContainer.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			settingsViewContainer.setLayoutParams(params);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Log.log("ProfileSettingsFragment", " : onActivityResult : resultCode=", resultCode, ", requestCode=", requestCode, ", intent=", data);
		super.onActivityResult(requestCode, resultCode, data);

		// Judging by the preference each writes, codes 1, 2 and 3 are the ringtone, voicemail
		// notification and hold-music pickers. expandedItemForResult and resultListView must
		// already be set when such a result arrives.
		if ((requestCode == 1 || requestCode == 2 || requestCode == 3) && resultCode == Activity.RESULT_OK)
		{
			Log.log("ProfileSettingsFragment", " : onActivityResult : data=", data.getDataString());
			// The row's own key and value are stored first; the picked URI string goes to a
			// separate key below.
			PreferencesController.setPreference(getActivity(), expandedItemForResult.valueKey, expandedItemForResult.value);

            if (requestCode == 1)
            {
                PreferencesController.setPreference(getActivity(), "SETTINGS_CUSTOM_RINGTONE_URI", data.getDataString());
            }
            else if (requestCode == 2)
            {
                PreferencesController.setPreference(getActivity(), "SETTINGS_CUSTOM_VOICEMAIL_NOTIFICATION_URI", data.getDataString());
            }
            else if (requestCode == 3)
            {
                PreferencesController.setPreference(getActivity(), "SETTINGS_CUSTOM_MUSIC_ON_HOLD_URI", data.getDataString());
                // For hold music, the call handler also gets the picked URI right away, not only
                // the stored preference.
                VoiceCallHandler.getInstance().setHoldMusicUri(data.getData());
            }
			((SettingsRowAdapter) resultListView.getAdapter()).notifyDataSetChanged();
			resultListView = null;
			expandedItemForResult = null;
		}
	}

	public boolean isControllerReady()
	{
		// Returns the active helper's goBack() result, or false when no helper is set.
		return controller.getSettingsHelper()!= null ? controller.getSettingsHelper().goBack() : false;
	}

	public void setTitle(String title)
	{
		// Only a DeactivateDevicesSettingsController reacts, through handlePridResponse; for any
		// other helper the title is ignored.
		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof DeactivateDevicesSettingsController)
		{
			((DeactivateDevicesSettingsController)settingsHelper).handlePridResponse(title);
		}
	}

	public void setSubtitle(String subtitle)
	{
		// The subtitle goes to handleRemovedPrids only while the devices helper is active.
		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof DeactivateDevicesSettingsController)
		{
			((DeactivateDevicesSettingsController)settingsHelper).handleRemovedPrids(subtitle);
		}
	}

	public void showDialog(int dialogType, int transactionType, String title, String messasge)
	{
		// Forwarded to onPridFailure only while the devices helper is active; otherwise no dialog
		// is shown.
		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof DeactivateDevicesSettingsController)
		{
			((DeactivateDevicesSettingsController)settingsHelper).onPridFailure(dialogType, transactionType, title, messasge);
		}
	}

	public void setNavigationTarget(final String targetFragmentName)
	{
		// Only a MessagingSettingsController reacts, through onSignatureSaved with the given name.
		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof MessagingSettingsController)
		{
			((MessagingSettingsController)settingsHelper).onSignatureSaved(targetFragmentName);
		}
	}

	public void refreshScreen()
	{
		// Removes the selected device only when the devices helper is active.
		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof DeactivateDevicesSettingsController)
		{
			((DeactivateDevicesSettingsController)settingsHelper).removeSelectedDevice();
		}
	}

	public void updateProfileInfo()
	{
        // load profile set up info
		phoneNumberView.setText(AvatarUtils.getOwnPhoneNumber());
        // loadProfileHeader fills the header views; the switches are refreshed afterwards.
        controller.loadProfileHeader(profilePictureView, nameView, deviceNameView, companyView, positionView);
        updateSettingsSwitches();
	}
    
    public void updateSettingsSwitches()
    {
    	// load settings info	
    	controller.refreshForwardingState(callForwardingSwitch, dndSwitch, callForwardingNumberView, callForwardingTextView);
		// A list refresh is posted only while a result list is pending. The banner call then casts
		// the current activity to HomeActivity, so that activity must be a HomeActivity.
		scheduleListRefresh();
		((HomeActivity)UIController.getCurrentActivity()).refreshCallForwardingBanner();
    }

    public void updateDndState()
    {
        // Same follow-up as updateSettingsSwitches, but only the DND switch is synced.
        controller.syncDoNotDisturbSwitch(dndSwitch);
        scheduleListRefresh();
		((HomeActivity)UIController.getCurrentActivity()).refreshCallForwardingBanner();
    }

	public void scheduleListRefresh()
	{
		// Posts ProfileSettingsRefresher 400 ms later on a Handler bound to the calling thread's
		// looper.
		if (resultListView != null)
		{
			new Handler().postDelayed(new ProfileSettingsRefresher(this), 400);
		}
	}

	public void showBanner(String text)
	{
		// The number is passed on first; a delayed action via scheduleDelayed(2000) follows only
		// while the call-forwarding helper is active.
		controller.updateCallForwardingNumber(text);

		AddressAdapter settingsHelper = controller.getSettingsHelper();

		if (settingsHelper instanceof CallForwardingSettingsController)
		{
			controller.getSettingsHelper().scheduleDelayed(2000);
		}
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean isDirty)
	{
		this.dirty = isDirty;
	}

	/**
	 * Paired with setExpandedItemForResult; both are used together when a picker result for codes
	 * 1 to 3 arrives.
	 */
	public void setResultListView(ListView listView)
	{
		resultListView = listView;
	}

	public void setExpandedItemForResult(SettingsRowItem expandedItem)
	{
		expandedItemForResult = expandedItem;
	}

	/**
	 * Saved in onSaveInstanceState so the matching ListView can be found again after recreation.
	 */
	public void setResultListViewId(final int listViewId)
	{
		resultListViewId = listViewId;
	}

	/**
	 * Matched in restoreHierarchy to hand this list's adapter to DialogController.
	 */
	public void setListViewToRefreshId(final int listViewToRefresh)
	{
		listViewToRefreshId = listViewToRefresh;
	}

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // Programmatic setChecked calls on these switches also reach this method, since the
        // listener was attached in bindViews.
        final int id = buttonView.getId();

        if (id == R.id.call_forwarding_switch)
        {
        	controller.toggleCallForwarding(getActivity().getApplicationContext(), callForwardingSwitch);
        }
        else if (id == R.id.dnd_switch)
        {
            // After a DND change the switches, list and banner are refreshed; a forwarding change
            // is left entirely to the controller.
            controller.setDoNotDisturb(getActivity().getApplicationContext(), dndSwitch);
            updateSettingsSwitches();
        }
    }

	private void restoreHierarchy(final Bundle bundle)
	{
		SettingsHierarchyItem[] settingsHierarchyItems = null;
		final Parcelable[] representations = bundle.getParcelableArray("EXTRA_SAVED_INSTANCE_HIERARCHY_ITEMS");

		if (representations != null)
		{
			// Arrays.copyOf converts the Parcelable[] into a typed array; an element that is not a
			// SettingsHierarchyItem throws ArrayStoreException.
			settingsHierarchyItems = Arrays.copyOf(representations, representations.length, SettingsHierarchyItem[].class);
		}

		// Without saved levels nothing else is restored, including the result and refresh ids.
		if (settingsHierarchyItems == null)
		{
			Log.log("ProfileSettingsFragment", " : restoreSettingViews : settingsHierarchyItems=null");
		}
		else
		{
            // These fields are only restored when hierarchy items were saved, which
            // onSaveInstanceState always does.
            groupPositionForConfirmation = bundle.getInt("EXTRA_SAVED_INSTANCE_GROUP_POSITION_FOR_CONFIRMATION");
			ArrayList items = (ArrayList) bundle.getSerializable("EXTRA_SAVED_INSTANCE_LIST_ITEMS");

			resultListViewId = bundle.getInt("EXTRA_SAVED_INSTANCE_LIST_VIEW_FOR_RESULT_ID");
			expandedItemForResult = bundle.getParcelable("EXTRA_SAVED_INSTANCE_EXPANDED_ITEM_FOR_RESULT");
			listViewToRefreshId = bundle.getInt("EXTRA_SAVED_INSTANCE_LIST_VIEW_TO_REFRESH_ID");

			// rebuild each saved settings level on top of the stack
			for (int i = 0; i < settingsHierarchyItems.length; i++)
			{
				// The top of the stack is read right after this call, so each restoreSettings call
				// is relied on to push a level.
				SettingsHelper.restoreSettings(settingsHierarchyItems[i], items, controller.getSettingsHelper());

				// A matching saved id links the pending result list to the rebuilt ListView, so
				// onActivityResult can notify it.
				if (((SettingsHierarchyEntry) hierarchyStack.peek()).listView.getId() == resultListViewId)
				{
					resultListView = ((SettingsHierarchyEntry) hierarchyStack.peek()).listView;
				}

				if (((SettingsHierarchyEntry) hierarchyStack.peek()).listView.getId() == listViewToRefreshId)
				{
					DialogController.getInstance().setAdapter((SettingsRowAdapter)((SettingsHierarchyEntry) hierarchyStack.peek()).listView.getAdapter());
				}

				// From the second pass on, the new top entry takes the listView of the entry below
				// it; for example, after the second pass entry 1 gets entry 0's listView.
				if (hierarchyStack.size() > 1)
				{
					((SettingsHierarchyEntry) hierarchyStack.peek()).listView = ((SettingsHierarchyEntry) hierarchyStack.get(hierarchyStack.size() - 2)).listView;
				}
			}

			// The scroll to the deepest level waits for layout, because the container width is
			// zero until it is measured.
			if (settingsScrollView != null)
			{
				settingsViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ProfileScrollLayoutListener(this));
			}
		}
	}

	public ProfileSettingsController getController()
	{
		return controller;
	}
}
