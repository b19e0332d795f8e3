/*
 * Android fragment that shows a dial pad with call, transfer, park and message modes, all driven
 * by the shared KeypadController singleton. onCreateView binds the layout's views, hands them to
 * the controller, and then applies the mode from the EXTRA_ACTION code that the static factory
 * bundles carry. Key, erase, transfer and send clicks go to the controller as characters or
 * commands. Call placement goes to a video screen, a client voice screen or the native dialer
 * through HomeFragmentsViewsController. A call/message switch and its two tabs pick the mode, and
 * the composer's focus and text changes toggle the soft keyboard and refresh the send and plus
 * buttons.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.ContactPickerController;
import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.controllers.KeypadController;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.SwitchCompatCustom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cdflynn.android.library.crossview.CrossView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.contacts.model.PhoneContact;

public class KeypadFragment extends Fragment implements
		TextWatcher,
		View.OnClickListener,
		View.OnFocusChangeListener,
		View.OnLongClickListener,
		View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener{

	private ImageView videoCallButton;
	private ImageView voiceCallButton;
	private ImageView consultativeTransferButton;
	private ImageView directTransferButton;
	private ImageView parkButton;
	private ImageButton eraseButton;
	private ImageButton dialpadButton;
	private EditText messageComposer;
	private ImageButton sendButton;
	private View callButtonsArea;
	private View transferButtonsArea;
	private View keysTable;
	private View switchArea;
	private TextView topBarTitle;
	private View topBarRoot;
	private TextView newCallTab;
	private TextView newMessageTab;
	private RelativeLayout callLayout;
	private RelativeLayout messageLayout;
	private View plusButtonArea;
	private CrossView plusButton;
	/**
	 * Set by a long press on key 0 so that the click Android delivers on release does not also
	 * type '0'; that click clears it again.
	 */
	private boolean plusPressed;
	private SwitchCompatCustom callMessageSwitch;
	/**
	 * Read from the dialpad tones preference each time the view is created, defaulting to true; it
	 * gates the press sound in onTouch.
	 */
	private boolean tonesEnabled;

	
	/**
	 * Dial keys by index: 0 to 9 are the digit keys, 10 is keypad_key_p and 11 is keypad_key_star;
	 * onClick sends '#' for index 10 and '*' for index 11.
	 */
	private final View[] keypadKeys = new View[12]; 

	/**
	 * Process-wide controller holding the dial string, the search mode and the button states; it
	 * is package-visible because CapUpdateTask reads it.
	 */
	final KeypadController callController = KeypadController.getInstance();
	private final HomeFragmentsViewsController callRouter = HomeFragmentsViewsController.getInstance();

	/**
	 * Each factory returns a bundle holding only the EXTRA_ACTION code that applyAction switches
	 * on; this one gives 0, the plain dial layout with the call/message switch.
	 */
	public static Bundle dialArgs(){
		final Bundle b = new Bundle();
		b.putInt("EXTRA_ACTION", 0);
		return b;
	}
	
	/**
	 * Gives code 4; applyAction case 4 shows the call buttons and turns the switch to message
	 * mode.
	 */
	public static Bundle parkArgs(){
		final Bundle b = new Bundle();
		b.putInt("EXTRA_ACTION", 4);
		return b;
	}
	
	/**
	 * Gives code 2, which shows the consultative and direct transfer buttons under the transfer
	 * title.
	 */
	public static Bundle transferArgs(){
		final Bundle b = new Bundle();
		b.putInt("EXTRA_ACTION", 2);
		return b;
	}
	
	/**
	 * Gives code 3, which shows the call buttons under the new-line title and hides the switch.
	 */
	public static Bundle newLineArgs(){
		final Bundle b = new Bundle();
		b.putInt("EXTRA_ACTION", 3);
		return b;
	}
	
	/**
	 * The bundle must not be null, because applyArguments reads it without a check when the view
	 * is created; pass one of the factory bundles.
	 */
	public static KeypadFragment newInstance(final Bundle args) {
		final KeypadFragment fragment = new KeypadFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		Log.log(KeypadFragment.class.getSimpleName(), " : onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.log(KeypadFragment.class.getSimpleName(), " : onCreateView");
		// attachToRoot is false because the fragment manager adds the returned root to the
		// container itself.
		final View root = inflater.inflate(R.layout.aa_keypad_screen_view, container, false);
		final Bundle arguments = getArguments();
		// Order matters: views are bound first so wireController can pass them on, and
		// applyArguments runs last because it changes those views' visibility and the controller's
		// search mode.
		bindViews(root);
		wireController();
		applyArguments(arguments);
		return root;
	}

	private void applyArguments(final Bundle args) {

		// A settings change takes effect the next time the keypad view is created, not while it is
		// shown.
		this.tonesEnabled = PreferencesController.getBooleanPreference(getActivity(), "settings_dialpad_tones", true);
		// A missing EXTRA_ACTION falls back to 0; an unknown code reaches the default branch and
		// leaves the layout as inflated.
		applyAction(args.getInt("EXTRA_ACTION", 0));
		// Runs after applyAction because case 4 may change the mode through switchMode before the
		// tabs are styled.
		updateTabStyles();
	}

	/**
	 * The active mode's tab gets the enabled colour and a bold typeface, and the other tab gets
	 * the disabled colour and the default typeface. In search mode the message tab is active;
	 * otherwise the call tab is.
	 */
	private void updateTabStyles(){
		if(callController.isSearchMode()){
			newMessageTab.setTextColor(getResources().getColor(R.color.keypad_switch_text_enabled_color));
			newMessageTab.setTypeface(Typeface.DEFAULT_BOLD);
			newCallTab.setTextColor(getResources().getColor(R.color.keypad_switch_text_disabled_color));
			newCallTab.setTypeface(Typeface.DEFAULT);
		}else{
			newCallTab.setTextColor(getResources().getColor(R.color.keypad_switch_text_enabled_color));
			newCallTab.setTypeface(Typeface.DEFAULT_BOLD);
			newMessageTab.setTextColor(getResources().getColor(R.color.keypad_switch_text_disabled_color));
			newMessageTab.setTypeface(Typeface.DEFAULT);
		}
	}
	
	/**
	 * Every case first clears search mode and hides the message layout, then shows one button
	 * group: the call buttons for 0, 3 and 4, the park button for 1, or the transfer buttons for
	 * 2. Cases 1 to 3 show a title in place of the call/message switch, while 0 and 4 show the
	 * switch with no title.
	 */
	public void applyAction(final int action){

		switch(action){
		case 0:
			callController.setSearchMode(false);
			messageLayout.setVisibility(View.GONE);
			newCallTab.setVisibility(View.VISIBLE);
			parkButton.setVisibility(View.GONE);
			transferButtonsArea.setVisibility(View.GONE);
			callButtonsArea.setVisibility(View.VISIBLE);
			topBarTitle.setVisibility(View.GONE);
			switchArea.setVisibility(View.VISIBLE);
			break;
		case 1:
			callController.setSearchMode(false);
			messageLayout.setVisibility(View.GONE);
			newCallTab.setVisibility(View.VISIBLE);
			transferButtonsArea.setVisibility(View.GONE);
			callButtonsArea.setVisibility(View.GONE);
			parkButton.setVisibility(View.VISIBLE);
			switchArea.setVisibility(View.GONE);
			topBarTitle.setText(R.string.keypad_call_park);
			topBarTitle.setVisibility(View.VISIBLE);
			break;
		case 2:
			callController.setSearchMode(false);
			messageLayout.setVisibility(View.GONE);
			newCallTab.setVisibility(View.VISIBLE);
			parkButton.setVisibility(View.GONE);
			callButtonsArea.setVisibility(View.GONE);
			transferButtonsArea.setVisibility(View.VISIBLE);
			switchArea.setVisibility(View.GONE);
			topBarTitle.setText(R.string.keypad_call_transfer);
			topBarTitle.setVisibility(View.VISIBLE);
			break;
		case 3:
			callController.setSearchMode(false);
			messageLayout.setVisibility(View.GONE);
			newCallTab.setVisibility(View.VISIBLE);
			parkButton.setVisibility(View.GONE);
			transferButtonsArea.setVisibility(View.GONE);
			switchArea.setVisibility(View.GONE);
			callButtonsArea.setVisibility(View.VISIBLE);
			topBarTitle.setText(R.string.keypad_new_line);
			topBarTitle.setVisibility(View.VISIBLE);
			break;
		case 4:
			callController.setSearchMode(false);
			messageLayout.setVisibility(View.GONE);
			newCallTab.setVisibility(View.VISIBLE);
			parkButton.setVisibility(View.GONE);
			transferButtonsArea.setVisibility(View.GONE);
			callButtonsArea.setVisibility(View.VISIBLE);
			topBarTitle.setVisibility(View.GONE);
			switchArea.setVisibility(View.VISIBLE);
			// The switch is checked without firing onCheckedChanged, and the mode change is then
			// applied once here with fromUser false, so it is not handled as a user toggle.
			callMessageSwitch.setCheckedWithoutListener(true,this);
			handleToggleSwitch(false,1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registers this fragment, the activity and the bound views with the singleton controller,
	 * which then drives their state. It starts with the call buttons updated for (false, null) and
	 * search mode off.
	 */
	private void wireController() {
		HomeFragmentsViewsController.getInstance().setAnchorView(keysTable);
		callController.setDialerView(this);
		callController.setActivity(getActivity());
		callController.setCallButtons(videoCallButton, voiceCallButton, consultativeTransferButton, directTransferButton, parkButton);
		callController.updateCallButtons(false, null);
		callController.setSearchMode(false);
		callController.setKeyboardButton(dialpadButton);
		callController.setSearchField(messageComposer);
		callController.setPlusCrossView(plusButton);
		callController.setAddButton(plusButtonArea);
		callController.setSendButton(sendButton);
	}

	private void bindViews(final View root) {

		videoCallButton = (ImageView)root.findViewById(R.id.keypad_video_call_button);
		voiceCallButton = (ImageView)root.findViewById(R.id.keypad_voice_call_button);
		parkButton = (ImageView)root.findViewById(R.id.keypad_park_button);
		consultativeTransferButton = (ImageView)root.findViewById(R.id.keypad_consultative_transfer_button);
		directTransferButton = (ImageView)root.findViewById(R.id.keypad_direct_transfer_button);
		callMessageSwitch = (SwitchCompatCustom)root.findViewById(R.id.call_message_switch);
		callButtonsArea = root.findViewById(R.id.keypad_call_buttons_area);
		transferButtonsArea = root.findViewById(R.id.keypad_transfer_buttons_area);
		switchArea = root.findViewById(R.id.keypad_switch_area);		
		topBarTitle = (TextView)root.findViewById(R.id.keypad_top_bar_title);
		this.topBarRoot = root.findViewById(R.id.keypad_top_bar_root);
		newCallTab = (TextView)root.findViewById(R.id.keypad_top_bar_new_call);
		newMessageTab = (TextView)root.findViewById(R.id.keypad_top_bar_new_message);
		messageComposer = (EditText)root.findViewById(R.id.message_composer);
		callLayout = (RelativeLayout)root.findViewById(R.id.keypad_call_layout);
		messageLayout = (RelativeLayout)root.findViewById(R.id.keypad_message_layout);
		sendButton = (ImageButton)root.findViewById(R.id.keypad_send_button);
		plusButtonArea = root.findViewById(R.id.keypad_plus_button_area);
		plusButton = (CrossView)root.findViewById(R.id.keypad_plus_button);
		
		newCallTab.setOnClickListener(this);
		newMessageTab.setOnClickListener(this);
		// Switch changes go through onCheckedChanged, which also handles tab clicks, since those
		// only set the switch.
		callMessageSwitch.setOnCheckedChangeListener(this);
		videoCallButton.setOnClickListener(this);
		voiceCallButton.setOnClickListener(this);
		consultativeTransferButton.setOnClickListener(this);
		directTransferButton.setOnClickListener(this);
		parkButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		plusButtonArea.setOnClickListener(this);
		messageComposer.setOnFocusChangeListener(this);
		messageComposer.addTextChangedListener(this);
		// Send and plus start disabled; afterTextChanged asks the controller to update them as the
		// composer text changes.
		sendButton.setEnabled(false);
		plusButtonArea.setEnabled(false);

		eraseButton = (ImageButton)root.findViewById(R.id.keypad_erase_button);
		eraseButton.setOnClickListener(this);
		eraseButton.setOnLongClickListener(this);
		
		dialpadButton = (ImageButton)root.findViewById(R.id.keypad_button);
		dialpadButton.setOnClickListener(this);

		keypadKeys[0] = root.findViewById(R.id.keypad_key0);
		keypadKeys[1] = root.findViewById(R.id.keypad_key1);
		keypadKeys[2] = root.findViewById(R.id.keypad_key2);
		keypadKeys[3] = root.findViewById(R.id.keypad_key3);
		keypadKeys[4] = root.findViewById(R.id.keypad_key4);
		keypadKeys[5] = root.findViewById(R.id.keypad_key5);
		keypadKeys[6] = root.findViewById(R.id.keypad_key6);
		keypadKeys[7] = root.findViewById(R.id.keypad_key7);
		keypadKeys[8] = root.findViewById(R.id.keypad_key8);
		keypadKeys[9] = root.findViewById(R.id.keypad_key9);
		keypadKeys[10] = root.findViewById(R.id.keypad_key_p);
		keypadKeys[11] = root.findViewById(R.id.keypad_key_star);

		// Every key gets a click listener that types its character and a touch listener that plays
		// the press tone. All twelve ids must exist in the layout, since the loop calls each
		// entry.
		for (final View key : keypadKeys){
			key.setOnClickListener(this);
			key.setOnTouchListener(this);
		}

		// Long press on 0 types '+', long press on 1 opens the dialer directly
		keypadKeys[0].setOnLongClickListener(this);
		keypadKeys[1].setOnLongClickListener(this);

		keysTable = root.findViewById(R.id.keypad_keys_table);
	}


	@Override
	public void onClick(final View view) {
	
		// Each id matches at most one branch: bound views are compared by their ids, and some
		// buttons by their R.id constants. Any other view falls through and is ignored.
		final int id = view.getId();

		if (id == eraseButton.getId()) {	
			// Erasing goes through the same pressKey path as the digits, as a special character.
			callController.pressKey(KeypadController.BACKSPACE_CHAR);
		} else if (id == keypadKeys[0].getId()) {
			// the click that follows a long press on 0 was already handled as '+'
			if(this.plusPressed){
				this.plusPressed = false;
			}else{
				callController.pressKey('0');
			}
		} else if (id == keypadKeys[1].getId()) {
			callController.pressKey('1');
		} else if (id == keypadKeys[2].getId()) {
			callController.pressKey('2');
		} else if (id == keypadKeys[3].getId()) {
			callController.pressKey('3');
		} else if (id == keypadKeys[4].getId()) {
			callController.pressKey('4');
		} else if (id == keypadKeys[5].getId()) {
			callController.pressKey('5');
		} else if (id == keypadKeys[6].getId()) {
			callController.pressKey('6');
		} else if (id == keypadKeys[7].getId()) {
			callController.pressKey('7');
		} else if (id == keypadKeys[8].getId()) {
			callController.pressKey('8');
		} else if (id == keypadKeys[9].getId()) {
			callController.pressKey('9');
		} else if (id == keypadKeys[10].getId()) {
			callController.pressKey('#');
		} else if (id == keypadKeys[11].getId()) {
			callController.pressKey('*');
		} else if (id == videoCallButton.getId()) {
			placeCall(true);
		} else if (id == voiceCallButton.getId()) {
			placeCall(false);
		} else if (id == newCallTab.getId()) {
			// Tab clicks only set the switch. If its state changes, onCheckedChanged switches the
			// mode; clicking the tab that is already active does nothing.
			this.callMessageSwitch.setChecked(false);
		} else if (id == newMessageTab.getId()) {
			this.callMessageSwitch.setChecked(true);
		} else if (id == R.id.keypad_button) {
			callController.toggleKeyboard();
		} else if (id == R.id.keypad_consultative_transfer_button) {
			callController.consultativeTransfer();
		} else if (id == R.id.keypad_direct_transfer_button) {
			callController.directTransfer();
		} else if (id == R.id.keypad_send_button) {
			// Both send paths pass the switch so the controller can use the call/message state.
			callController.sendMessage(this.callMessageSwitch);
		} else if (id == R.id.keypad_plus_button_area) {
			callController.sendMessageWithText(this.callMessageSwitch);
		}
	}

	@Override
	public void onFocusChange(final View view, final boolean hasFocus) {
		
		Log.log("KeypadFragment", " onFocusChange: hasFocus=", hasFocus);
		if(view.getId() == R.id.message_composer){
			// Any focus change on the composer collapses the contact picker first.
			callController.getContactPicker().performCollapse(false);
			// Gaining focus while the soft keyboard is hidden swaps the dial keypad out for the
			// keyboard.
			if (hasFocus && !KeyboardController.getInstance().isKeyboardVisible()) {
				callRouter.setKeypadVisibility(false);
				KeyboardController.getInstance().showKeyboard(getActivity(), messageComposer);
			} else if (!callController.isSearchMode()) {
				if (!KeyboardController.getInstance().isKeyboardVisible()) {
					KeyboardController.getInstance().hideKeyboard(getActivity(), messageComposer);
					callRouter.setKeypadVisibility(true);
				}
			}
		}
	}

	/**
	 * Mode 0 is the call layout and mode 1 the message layout, as mapped in onCheckedChanged.
	 * fromUser is false when called from applyAction and true when called from the switch
	 * listener.
	 */
	public void handleToggleSwitch(boolean fromUser, final int mode){
		Log.log("KeypadFragment",": handleToggleSwitch: mode: ", mode);
		callController.switchMode(fromUser, mode, this.callMessageSwitch, this.newCallTab, this.newMessageTab, this.callLayout, this.messageLayout);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		final int action = event.getAction();
		Log.log("aaKeypadFragment: onTouch: action =", action);
		// The tone plays only on ACTION_DOWN, so once per press, and only when tones are enabled;
		// every key plays the same sound id, 14.
		if (tonesEnabled) {
			if (action == MotionEvent.ACTION_DOWN) {
				int id = v.getId();
				if (id == R.id.keypad_key0) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key1) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key2) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key3) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key4) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key5) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key6) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key7) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key8) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key9) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key_p) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				} else if (id == R.id.keypad_key_star) {
					SoundEffectController.getInstance().playSoundOnRingStream(14);
				}
			}
		}
		// Returning false leaves the event unconsumed, so the key's click and long-click handling
		// still run.
		return false;
	}

	@Override
	public boolean onLongClick(final View v) {
	
		// Only the erase key consumes its long press. Keypad keys return false, so Android still
		// delivers their click on release.
		boolean consumed = true;
		final int id = v.getId();
		if (id == eraseButton.getId()) {
			// A long press on erase sends DELETE_FORWARD_CHAR, and because it is consumed no
			// backspace click follows it.
			callController.pressKey(KeypadController.DELETE_FORWARD_CHAR);
		} else {
			if (id == keypadKeys[0].getId()) {
				// '+' is typed now, and the flag makes the next onClick on key 0 skip '0', so a
				// long press yields "+" and not "+0".
				callController.pressKey('+');
				this.plusPressed = true;
			} else if (id == keypadKeys[1].getId()) {
				try {
					// The in-call screen is queued only when the returned arguments do not flag
					// that a VoLTE call cannot be made; any exception while building them is
					// printed and dropped. Because the long press is not consumed, the click on
					// release still types '1'.
					final Bundle arguments = DialerInCallFragment.createVoicemailArgs(UIController.getCurrentActivity(), BeamApp.getInstance().isNotOtt(), false);
					if (!arguments.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false)) {
						HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), arguments, true);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			consumed = false;
		}
		return consumed;
	}

	// Calls the typed number or the selected contact, with video or voice
	private void placeCall(final boolean videoMode) {

		// With null or empty search text the method does nothing.
		String searchText = callController.getSearchText2();
		if (searchText != null && searchText.length() > 0) {
			final ArrayList < PhoneContact > entries = ContactPickerController.getInstance().getSelectedContacts();
			// With two or more selected contacts, the first one and the call type are stored on
			// the controller and a dialog is queued to choose between them. The search is kept,
			// since clearSearch runs only in the other branch.
			if (entries.size() > 1) {
				callController.setSelectedEntry(entries.get(0));
				callController.setVideoMode(videoMode);
				callRouter.queueFragment(ScreenType.DIALOG.name(), DialogFragment.contactPickerArgs(), true);
			} else {
				// With one or no selected contact, the picker is hidden and the call is built from
				// that contact or, if there is none, from the typed text.
				callRouter.hideFragment(ScreenType.CONTACT_PICKER.name(), false);
				if (videoMode) {
					Bundle videoArguments = null;
					if (entries.size() > 0) {
						final PhoneContact entry = entries.get(0);
						videoArguments = VideoCallFragment.createSessionBundle(entry,null, null);
					} else {
						videoArguments = VideoCallFragment.createSessionBundle(null,null,searchText);
					}
					callRouter.queueFragment(ScreenType.VIDEO_INCALL.name(), videoArguments, true);
				} else {
					Log.log("KeypadFragment: placeCall: entries.size: ", entries.size());
					Bundle voiceArguments = null;
					String numberToDialInNative = null;
					if (entries.size() > 0) {
						final PhoneContact entry = entries.get(0);
						voiceArguments = DialerInCallFragment.createArguments(entry, null, null, true, false);
						numberToDialInNative = entry.unformattedNumber;
						Log.log("KeypadFragment: placeCall: case1: entry=", entry, ", numberToDialInNative=", numberToDialInNative);
					} else {
						voiceArguments = DialerInCallFragment.createArguments(null, null, searchText, true, false);
						numberToDialInNative = searchText;
					}
					// The call goes through the client unless the arguments flag either that VoLTE
					// is unavailable or that the number is an emergency number for the native
					// dialer. In those cases the native dialer gets the contact's unformatted
					// number or the typed text.
					if (!(voiceArguments.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false)) &&
							!(voiceArguments.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false))) {
						Log.log("KeypadFragment: placeCall: calling with client");
						// During an active call, the existing in-call screen is hidden before the
						// new one is queued.
						if(VoiceCallHandler.getInstance().isInCall()) {
							callRouter.hideFragment(ScreenType.DIALER_INCALL.name(), false);
						}
						callRouter.queueFragment(ScreenType.DIALER_INCALL.name(), voiceArguments, true);
					} else {
						Log.log("KeypadFragment: placeCall: calling with native");
						AvatarUtils.dialNatively(UIController.getCurrentActivity(), numberToDialInNative);
					}
				}
				// The search is cleared after any single-target call, whether video, client or
				// native.
				callController.clearSearch();
			}
		}
	}

	/**
	 * Each of the four animators scales from 1 to 0.8 and, with one reversed repeat, back to 1.
	 * The set's 100 ms duration applies to each pass, so the pulse lasts about 200 ms after the
	 * start delay.
	 */
	public void playPulseAnimation(boolean shouldDelay) {

		final ObjectAnimator keysTableX = ObjectAnimator.ofFloat(this.keysTable, "scaleX", 1f, 0.8f);
		final ObjectAnimator keysTableY = ObjectAnimator.ofFloat(this.keysTable, "scaleY", 1f, 0.8f);
		final ObjectAnimator topBarX = ObjectAnimator.ofFloat(this.topBarRoot, "scaleX", 1f, 0.8f);
		final ObjectAnimator topBarY = ObjectAnimator.ofFloat(this.topBarRoot, "scaleY", 1f, 0.8f);

		keysTableX.setRepeatCount(1);
		keysTableY.setRepeatCount(1);

		topBarX.setRepeatCount(1);
		topBarY.setRepeatCount(1);

		keysTableX.setRepeatMode(ObjectAnimator.REVERSE);
		keysTableY.setRepeatMode(ObjectAnimator.REVERSE);

		topBarX.setRepeatMode(ObjectAnimator.REVERSE);
		topBarY.setRepeatMode(ObjectAnimator.REVERSE);
		
		final AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(keysTableX, keysTableY, topBarX, topBarY);
		animSet.setDuration(100l);
		animSet.setInterpolator(new DecelerateInterpolator());

		// Pivots come from the current size: a 401 px wide table gets pivot x 200 through integer
		// division. The keys table shrinks toward its top edge and the top bar toward its bottom
		// edge.
		this.keysTable.setPivotX(this.keysTable.getWidth() / 2);
		this.keysTable.setPivotY(0);
		
		this.topBarRoot.setPivotX(this.topBarRoot.getWidth() / 2);
		this.topBarRoot.setPivotY(this.topBarRoot.getHeight());

		// The start delay is 500 ms when shouldDelay is true, otherwise 100 ms.
		if(shouldDelay){
			animSet.setStartDelay(500l);
		}else{
			animSet.setStartDelay(100l);
		}
		animSet.start();
	}

	/**
	 * May be called off the UI thread. It posts CapUpdateTask so the video button refresh runs on
	 * the UI thread, using the search text current when the task runs.
	 */
	public void onCapUpdate(final Uri uri) {
		Log.log("KeypadFragment: notifyDataSetChangeOnCapUpdate");
		getActivity().runOnUiThread(new CapUpdateTask(this)); 
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// After each composer edit the controller is notified first, and then the send and plus
		// button states are recomputed.
		callController.onComposerTextChanged();
		callController.updateSendButton(); callController.updatePlusButton();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked selects message mode 1 and unchecked selects call mode 0. fromUser is true
		// whether the user toggled the switch or clicked a tab.
		if(isChecked){
			handleToggleSwitch(true,1);
		}else{
			handleToggleSwitch(true,0);
		}
	}
}
