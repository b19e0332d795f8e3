package com.meldevo.beam.views;

import aa.com.summit.beam.controllers.AppState;
import aa.com.summit.beam.controllers.IncomingCallController;
import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.models.QuickResponseSettingsRowItem;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.viewhelper.RoundedImageView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;
import java.util.Observable;

import oblafen.android.VideoInSurfaceView;
import oblafen.messaging.QuickResponseDbFacade;

/**
 * Incoming-call screen. This one instance handles text changes, clicks and quick-response picks,
 * and observes line changes while resumed.
 */
public class IncomingCallFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        java.util.Observer {

    private static final String TAG = "IncomingCallFragment";

	IncomingCallController presenter;
	TextView callTypeView;
	private RoundedImageView callerAvatar;
	private TextView avatarInitials;
	private ImageView dialerAvatarBlur;
	private TextView callerNameView;
	private TextView callerTypeView;
	private ImageView voiceAcceptButton;
	private ImageView voiceDeclineButton;
	private RelativeLayout messageArea;
	private RelativeLayout avatarArea;
	private RelativeLayout videoAcceptArea;
	private LinearLayout buttonsArea;
	private RelativeLayout sendMessageArea;
	private TextView voiceAcceptText;
	private ListView messageList;
	private ImageButton sendButton;
	private EditText messageComposer;
	private VideoInSurfaceView miniVideoIn;
	private SurfaceView miniVideoInEnhanced;
    private View miniVideoArea;
	private View miniVideoOverlay;
	/**
	 * Stays false unless the launching intent has an action that contains newLineAction.
	 */
	private boolean fromIntentAction;
	/**
	 * Avatar y saved when the message area expands and restored when it collapses. It only holds a
	 * real value after the first expand.
	 */
	private float avatarY;
	/**
	 * Flipped only by toggleMessageArea. The back key reads it to collapse the area.
	 */
	private boolean messageAreaExpanded = false;

	public static IncomingCallFragment newInstance(Bundle args) {
		IncomingCallFragment fragment = new IncomingCallFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit re-evaluates the send button. The presenter is created before this listener is
		// registered, so it is never null here.
		presenter.updateSendButton();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.debug(TAG, " : onCreateView");
        View view = inflater.inflate(R.layout.aa_incoming_call_fragment, container, false);
        // getAction() can be null, so guard it before calling contains().
        if (getActivity().getIntent().getAction() != null) {
            fromIntentAction = getActivity().getIntent().getAction().contains(IncomingCallActivity.newLineAction);
        }
		// Presenter
        presenter = new IncomingCallController((IncomingCallActivity)getActivity());

		// Order matters. findViews supplies messageList and the views passed to the presenter.
		// startPresenter runs after bindPresenterViews, so the presenter already holds the
		// composer and send button.
		findViews(view);
		populateQuickResponses();
		bindPresenterViews();
		startPresenter();
		// The mini video surface is only wired up for non-OTT calls.
		if (!presenter.isOtt()) {
			setupMiniVideo();
		}
		
		return view;
	}
	
	/**
	 * Runs on every resume while a call is ringing, so the status bar colour and notification are
	 * reapplied.
	 */
	private void trackIncomingCall() {
        // Apply status bar color
        NotificationBarController.getInstance().applyStatusBarColor(getActivity(), AppState.INCOMING_CALL);
        // Show incoming call notification
        NotificationBarController.getInstance().showIncomingCallNotification(
                UIController.getAppContext(), LineManager.getInstance().getCallModel(), presenter.isVideoCall());
	}

	private void bindPresenterViews() {
		presenter.setVideoViews(miniVideoIn, miniVideoInEnhanced);
		presenter.setDisplayName(callerNameView);
		presenter.setPhoneType(callerTypeView);
		presenter.loadContactImage(callerAvatar, avatarInitials, dialerAvatarBlur);
		presenter.setCallType(videoAcceptArea, miniVideoArea, miniVideoOverlay, voiceAcceptText);
		presenter.setMessageInput(messageComposer);
		presenter.setSendButton(sendButton);
	}

	private void startPresenter() {
		presenter.updateSendButton();
		presenter.sendQuickReply();
	}

	/**
	 * find views specified in the layout 
	 */
	private void findViews(View view) {
		callTypeView = (TextView) view.findViewById(R.id.incoming_call_type);
		messageList = (ListView) view.findViewById(R.id.message_list);
		sendMessageArea = (RelativeLayout) view.findViewById(R.id.send_message_area);
		sendButton = (ImageButton) view.findViewById(R.id.message_send_button);
		messageComposer = (EditText) view.findViewById(R.id.message_composer);
		callerNameView = (TextView) view.findViewById(R.id.incoming_call_caller_name);
		callerAvatar = (RoundedImageView) view.findViewById(R.id.incomming_call_caller_avatar);
		avatarInitials = (TextView) view.findViewById(R.id.avatar_initials);
		dialerAvatarBlur = (ImageView) view.findViewById(R.id.dialer_avatar_blur);
		voiceAcceptButton = (ImageView) view.findViewById(R.id.incoming_voice_accept_button);
		voiceDeclineButton = (ImageView) view.findViewById(R.id.incoming_voice_decline_button);
		messageArea = (RelativeLayout) view.findViewById(R.id.incoming_message_area);
		videoAcceptArea = (RelativeLayout) view.findViewById(R.id.incoming_video_accept_area);
		voiceAcceptText = (TextView) view.findViewById(R.id.incoming_voice_accept_text);
		buttonsArea = (LinearLayout) view.findViewById(R.id.buttons_area);
		avatarArea = (RelativeLayout) view.findViewById(R.id.avatar_area);
		callerTypeView = (TextView) view.findViewById(R.id.incoming_call_caller_type);
		miniVideoArea = view.findViewById(R.id.videofs_mini_video_area);
		miniVideoOverlay = view.findViewById(R.id.videofs_mini_video_overlay_border);
		miniVideoIn = (VideoInSurfaceView) view.findViewById(R.id.videofs_mini_video_in);
		miniVideoInEnhanced = (SurfaceView) view.findViewById(R.id.videofs_mini_video_in_enhanced);

		voiceAcceptButton.setOnClickListener(this);
		voiceDeclineButton.setOnClickListener(this);
		messageArea.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		videoAcceptArea.setOnClickListener(this);
		messageComposer.addTextChangedListener(this);
		messageList.setOnItemClickListener(this);
	}

	/**
	 * Copies each stored response's text in order. With no responses, no adapter is set and the
	 * list stays empty.
	 */
	private void populateQuickResponses() {
		QuickResponseDbFacade quickReplyDao = new QuickResponseDbFacade(getActivity());
		ArrayList<QuickResponseSettingsRowItem> quickResponseItemList = quickReplyDao.getAllResponses();
		String[] tmpQuickResponses = new String[quickResponseItemList.size()];
		for (int i = 0; i < tmpQuickResponses.length; i++) {
			tmpQuickResponses[i] = quickResponseItemList.get(i).text;
		}
		if (tmpQuickResponses != null && tmpQuickResponses.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.aa_incoming_call_quick_response_item, tmpQuickResponses);
			messageList.setAdapter(adapter);
		}
	}

	private void setupMiniVideo() {
		// Init video call
		miniVideoInEnhanced.getHolder().addCallback(new VideoSurfaceCallback(this));
		// Draws the mini video surface above the window so the video is not hidden behind it.
		miniVideoInEnhanced.setZOrderOnTop(true);
		miniVideoInEnhanced.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only message_list registers this listener. The id check keeps other lists out.
		if (parent.getId() == R.id.message_list) {
			String selectedQuickResponse = (String) parent.getItemAtPosition(position);
			messageComposer.setText(selectedQuickResponse);
			// Puts the cursor after the inserted reply so the user can keep typing.
			messageComposer.setSelection(messageComposer.getText().length());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
        Log.logMessage(TAG, " : onStart");
		presenter.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
        Log.logMessage(TAG, " : onResume");
        // A resumed screen with no ringing call goes home and ends the call instead of showing a
        // stale call.
        if (VoiceCallHandler.getInstance().getRingingCall2() == null) {
            HomeActivity.show(getActivity());
            presenter.endCall(false);
        } else {
            if (DeviceController.isMultiLineEnabled()) {
                // Paired with the observer removal in onPause, so line updates only arrive while
                // resumed.
                LineManager.getInstance().addLineObserver(this);
            }
		presenter.onResume();
        	presenter.setMessageCount(callTypeView, getString(R.string.incoming_call_title_line));
		trackIncomingCall();
    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
        Log.logMessage(TAG, " : onPause");

        if (DeviceController.isMultiLineEnabled()) {
            LineManager.getInstance().removeLineObservers();
        }

		presenter.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
        Log.logMessage(TAG, " : onStop");
		presenter.onStop();
	}

	@Override
	public void onClick(View v) {
        Log.logMessage(TAG, " : onClick");
		int id = v.getId();
		if (id == R.id.incoming_voice_decline_button) {
            presenter.hangUp();
		} else if (id == R.id.incoming_voice_accept_button) {
			// The voice button passes true and the video area passes false as the first argument.
			presenter.acceptCall(true, false);
		} else if (id == R.id.incoming_message_area) {
			toggleMessageArea();
		} else if (id == R.id.message_send_button) {
			String messageText = messageComposer.getText().toString();
            Log.logMessage(TAG, " : onClick: sending quickResponse text=", messageText);
			// Empty text sends nothing and leaves the call ringing. Otherwise the message is sent
			// and then the call is hung up.
			if (!TextUtils.isEmpty(messageText)) {
				presenter.sendMessageText(messageText);
                presenter.hangUp();
			}
		} else if (id == R.id.incoming_video_accept_area) {
			presenter.acceptCall(false, false);
		}
	}

	private void toggleMessageArea() {

		// The area starts hidden and is made visible on the first toggle. It then only slides.
		if (sendMessageArea.getVisibility() == View.GONE) {
			sendMessageArea.setVisibility(View.VISIBLE);
		}
		if (messageAreaExpanded) {

			// Collapse reverses the expand. The message area slides down 280dp, the buttons return
			// to 0, and the avatar goes back to scale 1 at its saved y.
			float padding = AvatarUtils.dpToPx(getActivity(), 280);
			ObjectAnimator message_anim = ObjectAnimator.ofFloat(sendMessageArea, "translationY", 0, padding);
			ObjectAnimator button_anim = ObjectAnimator.ofFloat(buttonsArea, "translationY", -padding, 0);
			ObjectAnimator avatar_anim_x = ObjectAnimator.ofFloat(avatarArea, "scaleX", 1);
			ObjectAnimator avatar_anim_y = ObjectAnimator.ofFloat(avatarArea, "scaleY", 1);

			ObjectAnimator avatar_anim_pos_y = ObjectAnimator.ofFloat(avatarArea, "y", avatarY);
			AnimatorSet set = new AnimatorSet();
			set.play(message_anim).with(button_anim).with(avatar_anim_pos_y).with(avatar_anim_y).with(avatar_anim_x);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.start();

			// TABLET_LAND never gets a gradient on expand, so its background is left as is.
			if (DeviceTypeResolver.getDeviceType(getActivity()) != DeviceType.TABLET_LAND) {
				buttonsArea.setBackgroundResource(0);
			}
			messageAreaExpanded = false;
		} else {

			float padding = AvatarUtils.dpToPx(getActivity(), 280);
			ObjectAnimator message_anim = ObjectAnimator.ofFloat(sendMessageArea, "translationY", padding, 0);
			ObjectAnimator button_anim = ObjectAnimator.ofFloat(buttonsArea, "translationY", 0, -padding);

			float padding_5 = AvatarUtils.dpToPx(getActivity(), 5);

			// Scales the avatar to fit between the caller type text and the raised buttons, with
			// 5dp above and below. While collapsed the buttons sit at translation 0, so getY() is
			// their resting y. Example: buttons y 1500, padding 560px, caller type bottom 250,
			// padding_5 10, avatar height 1000: (1500-560-250-20)/1000 = 0.67.
			float scale = (buttonsArea.getY() - padding - (callerTypeView.getY() + callerTypeView.getHeight()) - 2 * padding_5)
					/ avatarArea.getHeight();

			ObjectAnimator avatar_anim_x = ObjectAnimator.ofFloat(avatarArea, "scaleX", scale);
			ObjectAnimator avatar_anim_y = ObjectAnimator.ofFloat(avatarArea, "scaleY", scale);

			// Top-centre pivot shrinks the avatar toward its top edge, matching the new y set
			// below.
			avatarArea.setPivotX(avatarArea.getWidth() / 2);
			avatarArea.setPivotY(0);

			// Saved before animating so collapse can restore it.
			avatarY = avatarArea.getY();
			ObjectAnimator avatar_anim_pos_y = ObjectAnimator.ofFloat(avatarArea, "y", callerTypeView.getY()
					+ callerTypeView.getHeight() + padding_5);
			AnimatorSet set = new AnimatorSet();
			set.play(message_anim).with(button_anim).with(avatar_anim_pos_y).with(avatar_anim_x).with(avatar_anim_y);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.start();

			if (DeviceTypeResolver.getDeviceType(getActivity()) == DeviceType.PHONE) {
				buttonsArea.setBackgroundResource(R.drawable.aa_reverse_background_gradient);
			} else if (DeviceTypeResolver.getDeviceType(getActivity()) == DeviceType.TABLET_PORTRAIT) {
				buttonsArea.setBackgroundResource(R.drawable.aa_reverse_light_background_gradient);
			}

			messageAreaExpanded = true;
		}

	}

	/**
	 * Back and volume keys return true as handled. Back only collapses an expanded message area;
	 * otherwise it is swallowed with no action.
	 */
	public boolean handleKeyDown(int keycode, KeyEvent event) {
		Log.debug(TAG, ": onKeyDown: keyCode=", keycode);
		boolean result = true;
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			if (messageAreaExpanded) {
				toggleMessageArea();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Stop the playing tone when clicking the volume button.
			SoundEffectController.getInstance().stopSoundInLoop(-100);
			// A volume key silences the ring instead of changing volume.
			presenter.stopRingtone();
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Consumes the key-up of the same keys handleKeyDown handles. All others return false.
	 */
	public boolean handleKeyUp(int keycode, KeyEvent event) {
		Log.debug(TAG, ": onMyKeyUp: keyCode=", keycode);
		boolean result = true;

		if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_VOLUME_UP
				|| keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void update(Observable observable, Object data) {
        Log.debug(TAG, " : update");
		// Observer notifications may arrive on any thread. The title refresh is posted to the UI
		// thread and skipped once the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new RefreshTitleTask(this));
		}
	}
}
