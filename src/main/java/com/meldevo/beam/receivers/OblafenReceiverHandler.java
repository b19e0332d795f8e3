/*
 * Turns service broadcast intents into UI reactions: ringing screens, vibration and screen
 * wake-ups, fragment refreshes, emergency address updates and error dialogs. The end-user message,
 * end-user confirmation and profile setup actions run synchronously inside onReceive. Every other
 * action is either posted as an IntentReceiveTask to the app's main handler or stored in
 * queuedIntents until processQueuedIntents hands it to dispatchAction. Most handlers read the
 * current activity and foreground state from UIController and look up fragments by screen name, so
 * what they do depends on which screen is showing when the intent arrives. History entries pass
 * through onNewHistoryEntry into the chat and group chat methods, which report whether the entry
 * should count as read.
 */
package com.meldevo.beam.receivers;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.settings.EmergencyAddressAdapter;
import aa.com.summit.beam.settings.AddressAdapter;
import aa.com.summit.beam.controllers.DialerInCallController;
import aa.com.summit.beam.controllers.EmergencyAddressController;
import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.controllers.ProfileSetupController;
import aa.com.summit.beam.controllers.AvatarLoader;
import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.home.SettingsManager;
import aa.com.summit.beam.home.SplashScreenController;
import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.utils.ModalKey;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.views.serviceui.EndPointManagementActivity;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.IncomingCallActivity;
import com.meldevo.beam.views.SplashActivity;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.beam.views.DialogFragment;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.portal.android.OblafenView;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.portal.controllers.ReadStateUpdater;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.Vector;

import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.Uri;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.calllog.CallLogEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.mmtel.MMtelSession;
import oblafen.utils.ClientVersion;

/**
 * Routes broadcast intents from the oblafen service to the UI controllers and views. Three actions
 * are handled at once in onReceive; every other action goes through dispatchAction, either posted
 * to the app's main handler or held in queuedIntents until processQueuedIntents runs.
 */
public class OblafenReceiverHandler {
	
	/**
	 * Holds intents that could not be posted, in arrival order; the initial capacity of 5 only
	 * sizes the first array, and the vector grows as needed. Only processQueuedIntents empties it,
	 * so intents stay here until that method is called.
	 */
	private final Vector queuedIntents = new Vector(5);
	
	/**
	 * The intent's action must be non-null, because equalsIgnoreCase is called on it before any
	 * other check.
	 */
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		// These three actions are matched case-insensitively and never wait in the queue, so they
		// are handled even while the app is not connecting.
		if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE")) {
			
			handleUserAgreement(context, intent);
			
		} else if (action.equalsIgnoreCase("com.oblafen.service.END_USER_MESSAGE1.2")) {
			
			handleEndUserConfirmation(context, intent);
			
		} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_SHOW_PROFILE_SETUP")) {
			
			handleShowProfileSetup(context, intent);
			
		} else {

			// Starts as true and is cleared only after a successful post, so every path that fails
			// to post ends in the queue.
			boolean queue = true;
			
			// Posting happens only while isConnecting() returns true; at any other time the intent
			// is queued for processQueuedIntents.
			if (BeamApp.getInstance().isConnecting()) {
				
	            BeamApp beamApp = BeamApp.getInstance();
	            if (beamApp != null) {
		            Log.logMessage("OblafenReceiverHandler: onReceive: beamApp=", beamApp);
		            // A missing handler leaves queue set to true, so the intent is stored instead
		            // of being lost.
		            Handler handler = beamApp.getMainHandler();
			        if (handler != null) {
			        	
			        	Log.logMessage("OblafenReceiverHandler: onReceive: handler=", handler);
			        	// The task captures this handler, the context and the intent, and runs
			        	// later on the handler's looper rather than inside onReceive.
			        	handler.post(new IntentReceiveTask(this, context, intent));
			        	queue = false;
			        }
	            }
			}
            
			if (queue) {
		        
				Log.logMessage(new Object[] { "OblafenReceiverHandler: onReceive: queueing action=", action });
		        // Only the intent is stored; processQueuedIntents later dispatches it with the
		        // context passed to that call, not the context given here.
		        queuedIntents.add(intent);
			}
        }
	}
	
	/**
	 * Dispatches a snapshot of the queue in arrival order. Intents added after the snapshot is
	 * taken wait for the next call. An exception from one intent is printed and the loop moves on
	 * to the next.
	 */
	public void processQueuedIntents(Context context) {
		
		Log.logMessage(new Object[] { "OblafenReceiverHandler: processQueuedIntents" });
		
		// An array of exactly the queue's size is filled in place, and clearing right after means
		// the same intents are not dispatched twice by later calls.
		Intent[] intents = (Intent[]) queuedIntents.toArray(new Intent[queuedIntents.size()]);
		queuedIntents.clear();
		
		for (Intent intent : intents) {
			
			try {
				
				// dispatchAction catches its own exceptions; this catch covers only what could
				// escape before its try block.
				dispatchAction(context, intent);
			
			} catch (Exception exception) {
				
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * This method is package local.
	 */
    final void dispatchAction(Context context, Intent intent) {
        
    	// The branches are tested top to bottom and the first match wins. Most use
    	// equalsIgnoreCase, but the group session ended, provision, back-to-call, outgoing file
    	// transfer completed, new voicemail and sync complete actions use equals, so those must
    	// match case exactly.
    	String action = intent.getAction();
    	
		Log.logMessage(new Object[] { "OblafenReceiverHandler: onReceive: action=", action });
        
        try {
        	
	        //
	        // Dispatch action
	        //
	        if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VOICE_CALL")) {
	
	        	Log.logMessage(new Object[] { "OblafenReceiverHandler: action == ACTION_INCOMING_VOICE_CALL" });
	        	
	        	// With auto-answer on, the call is answered straight away and no ringing screen or
	        	// decline logic runs.
	        	if (BeamApp.getClientSettings().autoAnswerCalls) {
	            
	        		DeviceController.getInstance().getTelephonyService().answerCall(true, true);
	            
	        	} else {
	            	
	        		handleIncomingVoiceCall(context, intent);
	            }
	        
	        } else if (action.equalsIgnoreCase("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL")) {
	
	        	Log.logMessage(new Object[] { "OblafenReceiverHandler: action == ACTION_INCOMING_VIDEO_CALL" });
	        	
	        	if (BeamApp.getClientSettings().autoAnswerCalls) {
	            
	        		// The video branch calls the answerCall overload that takes an int second
	        		// argument, while the voice branch passes a boolean.
	        		DeviceController.getInstance().getTelephonyService().answerCall(true, 1);
	            
	        	} else {
	            	
	        		handleIncomingVideoCall(context, intent);
	            }
	            
	        } else if (action.equalsIgnoreCase("com.oblafen.service.history.NEW_HISTORY_ENTRY")) {
	        	
	        	// The read flag returned here is not used by the dispatcher.
	        	handleNewHistoryEntry(context, intent);
	
	        } else if (action.equalsIgnoreCase("com.oblafen.service.ADDRESS_VALIDATION_CHANGED")) {
	        	
	        	handleAddressValidation(context, intent);
	            
	        } else if (action.equalsIgnoreCase("com.oblafen.service.history.HISTORY_UPDATED")) {
	        	
	        	handleHistoryUpdated(context, intent);
	        
	        } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_FT_SESSION")) {
	
	        	handleIncomingFtSession(context, intent);
	            
	        } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_IM_SESSION")) {
	        	
	        	handleIncomingImSession(context, intent);
	
	        } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VIDEO_SHARE")) {
	
	        	handleVideoShareState(context, intent);
	
	        } else if (action.equalsIgnoreCase("com.oblafen.service.presence.WATCHER_UPDATE")) {
	
	        	onWatcherUpdate(context);
	            
	        } else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR")) {
	            
	        	handleVoicemailIndicator(context, intent);
	
	        } else if (action.equalsIgnoreCase("com.oblafen.service.ASYNC_ERROR")) {
	
	        	handleAsyncError(context, intent);
	
	        } else if (action.equals("com.oblafen.service.im.GROUP_IM_SESSION_ENDED")) {
	        	
				handleGroupImSessionEnded(context, intent);
				
			} else if (action.equals("com.oblafen.service.provision.INCOMING_PROVISION")) {
				
				handleProvision(context, intent);
	            
			} else if ("com.oblafen.service.mmtel.call.back.to.call".equals(action)) {
				
				handleBackToCall(context, intent);
				
			} else if ("com.oblafen.service.im.OUTGOING_FT_COMPLETED".equals(action) ) {
				
				handleOutgoingFtCompleted(context, intent);
				
			} else if (action.equals("com.oblafen.service.voicemail.NEW_VOICEMAIL")) {
				
				handleVoicemail(context, intent);
				
			} else if (action.equals("com.oblafen.service.im.SYNC_COMPLETE")) {
	        	
				handleSyncComplete(context, intent);
	        
			} else if (action.equalsIgnoreCase("com.oblafen.service.im.INCOMING_FT_COMPLETED")) {
				
				handleIncomingFtCompleted(context, intent);
				
			} else if (action.equalsIgnoreCase("com.oblafen.service.cab.CAB_SYNC_COMPLETE")) {
				
				handleCabSyncComplete(context, intent);
				
			 } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_PRID_DEVICE_LIST")) {
				
				handleDeviceList(context, intent);
				
			 } else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_PRID_RESPONSE_FAIL")) {
				
				handlePridResponseFail(context, intent);	
			
			}else  if (action.equalsIgnoreCase("com.oblafen.service.ACTION_REMOVED_PRID_DEVICE_LIST")) {
				
				handleRemovedDeviceList(context, intent);
			 
		
			}else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_EMERGENCY_ADDRESS_RESPONSE")) {
				
				handleEmergencyAddressResponse(context, intent);
	            
			} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_EMERGENCY_ADDRESS_CHANGE_RESPONSE")) {
				
				handleEmergencyAddressChangeResponse(context, intent);
	           		
			}else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_ALTERNATE_EMERGENCY_ADDRESS_RESPONSE")) {
				
				handleAlternateEmergencyAddressResponse(context, intent);
	            		
			}else if(action.equalsIgnoreCase("com.oblafen.service.ACTION_EMERGENCY_ADDRESS_PROVISION_SUCCESSFUL")) {
				
				handleEmergencyAddressProvisionSuccess(context,intent);
	            
			}else if(action.equalsIgnoreCase("com.oblafen.service.ACTION_ON_MWI_EVENT")) {
						
					
					handleMwiEvent(context, intent);
			
			} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_NEW_CALL_HISTORY_ADDED")) {
				
				handleNewCallHistoryAdded(context, intent);
			
			} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_INCALL_REFRESH_AUDIO_VIEWS")) {
				
				// The intent is passed along so the audio mode extra can be read there.
				refreshAudioViews(intent);
				
			} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_INCALL_REFRESH_BLUETOOTH_VIEW")) {
				
				refreshBluetoothView();
				
			} else if (action.equalsIgnoreCase("com.oblafen.service.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS")) {
				
				refreshMessageViews();
			
			} else {
	            
				// Unknown actions are only logged; nothing is queued again or reported.
				Log.logMessage(new Object[] { "OblafenReceiverHandler: action == unknown" });
	        }
        
        } catch (Exception exception) {
        	
        	exception.printStackTrace();
        }
    }

    private void refreshBluetoothView() {
    	
    	// The fragment is looked up only to check that the in-call screen is registered; the
    	// refresh itself goes through the controller singleton.
    	DialerInCallFragment fragment = (DialerInCallFragment) SettingsManager.getInstance().findFragment(ScreenType.DIALER_INCALL.name());
    	
    	if (fragment != null) {
    		
    		DialerInCallController.getInstance().refreshBluetoothButton();
    	}
	}

	private void refreshAudioViews(Intent intent) {
		
		DialerInCallFragment fragment = (DialerInCallFragment) SettingsManager.getInstance().findFragment(ScreenType.DIALER_INCALL.name());
    	
    	if (fragment != null) {
    		
    		// A missing extra gives -1. For example, with no extra the controller update is
    		// skipped, but updateAudioRouteUi(-1) is still called on the fragment.
    		int mode = intent.getIntExtra("com.oblafen.service.extras.EXTRA_AUDIO_MODE", -1);
    		
    		if (mode > -1) {
    		
    			DialerInCallController.getInstance().setAudioMode2(mode);
    		}
    		
    		fragment.updateAudioRouteUi(mode);
    	}
	}
	
	private void refreshMessageViews() {
		
		// The message fragment acts only as a presence check; both refreshes run through
		// MessageController, and only while that screen is registered.
		MessageFragment fragment = (MessageFragment) SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name());
		
		if (fragment != null) {
			
			MessageController.getInstance().refreshDisabledBanner();
			MessageController.getInstance().refreshVmaViews();
		}
	}
	
    /**
     * Resets the current screen when it is a OblafenView. Other activities, or no activity, are
     * ignored.
     */
    private void handleCabSyncComplete(Context context, Intent intent) {
    	
    	Activity activity = UIController.getCurrentActivity();
    	
    	if (activity instanceof OblafenView) {
    		
    		((OblafenView) activity).onReset();
    	}
    }
	
	private void handleIncomingFtCompleted(Context context, Intent intent) {
    	
    	// The session_id extra is the key used to look up the finished transfer in the file
    	// transfer service.
    	String ftId = intent.getStringExtra("session_id");
    	Log.log(new Object[] { "OblafenReceiver: onFileTransferComplete ft incomming " });
    	
    	// Below API 16 the method does nothing, not even the lookup.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		
        	Activity activity = UIController.getCurrentActivity();
    		Log.log(new Object[] { "OblafenReceiver: hangleIncomingFTCompleted: showAutoAcceptFileTransferNotificationBigPicture" });
    		
    		// A failed service call or lookup is printed here and stops the method without
    		// touching the UI.
    		try {
    			
    			FileTransferSerializedService ftService = DeviceController.getInstance().getFt2Service();
    			FileTransferInfo ftInfo = ftService.getFileTransferInfo(ftId);
    			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                boolean isScreenOff  = km.inKeyguardRestrictedInputMode();
                Uri uri = new Uri(ftInfo.remoteUri, ftInfo.remoteDisplayName);
                
                Log.logMessage("OblafenReceiver: hangleIncomingFTCompleted: remoteUri=", ftInfo.remoteUri, ", isGroupChat=", ftInfo.isGroupChat, ", activity=", activity);
                
                boolean canHandle = activity instanceof OblafenView;

    		} catch (Exception exception) {
    			
    			exception.printStackTrace();
    		}
    	}
    }
    
	/**
	 * Tears down the current screen when it is a OblafenView.
	 */
	private void handleSyncComplete(Context context, Intent intent) {
		
		Activity activity = UIController.getCurrentActivity();
		
			 if (activity instanceof OblafenView) {
	    		
	    		((OblafenView) activity).onTeardown();
	    	}
    	
	}
	
    /**
     * Does anything only while VoiceCallHandler reports a call in progress.
     */
    private void handleBackToCall(Context context, Intent intent) {
		
		boolean isInCall = VoiceCallHandler.getInstance().isInCall();
		Log.log("OblafenReceiverHandler: handleBackToCall: isInCall=", isInCall);
		
		if (isInCall) {
			
			boolean isInForeground = UIController.isAppForeground();
			Activity currentActivity = UIController.getCurrentActivity();
			// While a call is in progress the foreground session must be non-null, since it is
			// dereferenced without a check; a null would end in dispatchAction's catch.
			MMtelSession fgSession = VoiceCallHandler.getInstance().getForegroundCall2();
			// Any nonzero video media type counts as a video call.
			boolean isVideoCall = (fgSession.getVideoMediaType() != 0);
			
			Log.log("OblafenReceiverHandler: handleBackToCall: isInForground=", isInForeground, ", isVideoCall=", isVideoCall);
			
			if (isVideoCall && VoiceCallHandler.getCallService().canUnholdCall(fgSession.getSessionId()) || !isInForeground) {
			}
		}
	}

	private void handleProvision(Context context, Intent intent) {

		// The action extra selects the sub-case: found, result or new_request; any other value,
		// including a missing extra, is only logged.
		String action = intent.getStringExtra("action");
		
		Log.logMessage("OblafenReceiverHandler: handlerProvision : action", action);

		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the keyguard is showing, which this code
		// treats as the screen being off.
		boolean isScreenOff = km.inKeyguardRestrictedInputMode();
		boolean isInForeground = UIController.isAppForeground();
		
		if ("found".equals(action)) {
			
		} else if ("result".equals(action)) {
			
			String result = intent.getStringExtra("result");
			
			if ("complete".equals(result)) {
				
			} else if ("failed".equals(result)) {
				
				int reason = intent.getIntExtra("reason", -1);
			}
			
		} else if ("new_request".equals(action)) {
			
			Log.logMessage("OblafenReceiverHandler: handlerProvision : action: new_request isScreenOff : ", isScreenOff, " isAPPforground ", isInForeground);
			// A null provisioning request means there is nothing to alert the user about.
			Object request = DeviceController.getInstance().getProvisioningService().getProvisioningRequest();
			
			if (request != null) {
				
				// The user is alerted with wakeUpScreen(5000) and vibrate2(500) only when the
				// device is locked or the app is in the background; a visible app gets no alert.
				if (isScreenOff || !isInForeground) {

					AvatarUtils.wakeUpScreen(context, 5000);
					UIController.vibrate2(500);
				}
			}
		} else {
			
			Log.logMessage("OblafenReceiverHandler: handlerProvision : unexpected", action);
		}
	}
    
    /**
     * Handles user agreement messages.
     */
    private void handleUserAgreement(Context context, Intent intent) {

		// getParcelableExtra returns null when the message extra is absent, and that case is only
		// logged.
		EndUserMessage msg = (EndUserMessage)intent.getParcelableExtra("message");
		
		if (msg == null) {
			
			Log.logMessage(new Object[] { "OblafenReceiverHandler: handleUserAgreement, msg is null" });
		
		} else {
			
			Activity activity = UIController.getCurrentActivity();

			if ( (msg.operation == 3 && msg.errorCode == 12) 
					|| msg.operation == 4 ) {
				
			} else if (activity != null && activity instanceof SplashActivity && msg.operation == 3) {
				
				// The first test already takes operation 3 with errorCode 12 and all of operation
				// 4, so only operation 3 with other error codes reaches this branch, and only
				// while the splash screen is current.
				Log.logMessage(new Object[] { "OblafenReceiverHandler: handleUserAgreement, ignore, error will be handled by SignInServiceActivity" });
			}
		}
	}
	
    
	/**
     * Handles end user confirmations.
     */
	private void handleEndUserConfirmation(Context context, Intent intent) {

		// As with the user agreement, a missing message extra is logged and nothing else happens.
		EndUserConfirmation msg = (EndUserConfirmation)intent.getParcelableExtra("message");
		
		if (msg == null) {
			
			Log.logMessage(new Object[] { "OblafenReceiverHandler: handleEndUserConfirmation, msg is null" });
		
		} else {
			
			Activity activity = UIController.getCurrentActivity();

			if (activity == null) {
			}
		}
	}
	
	/**
     * Handles a change in a video share state.
     */
    private void handleVideoShareState(Context context, Intent intent) {

		// A missing state extra arrives as -1 and a missing is_incoming extra as false; both are
		// forwarded unchanged.
		int state = intent.getIntExtra("state", -1);
		boolean isIncoming = intent.getBooleanExtra("is_incoming", false);
		
		onVideoShareStateChanged(isIncoming, state);
	}
	
    
    /**
     * Handles an incoming chat session.
     */
	private void handleIncomingImSession(Context context, Intent intent) {
	    
        String sessionId = intent.getStringExtra("session_id");
        // A missing is_group_chat extra counts as one-to-one, and onIncomingChatSession does
        // nothing for one-to-one sessions.
        boolean isGroupChat = intent.getBooleanExtra("is_group_chat", false);
		
		onIncomingChatSession(context, sessionId, isGroupChat);
	}

	
	/**
     * Handles an incoming file transfer session.
     */
	private void handleIncomingFtSession(Context context, Intent intent) {
	    
        String sessionId = intent.getStringExtra("session_id");
        
        try {
        
        	FileTransferSerializedService ftService = DeviceController.getInstance().getFt2Service();
        	// The info must be non-null for the dialog method, which reads its fields directly; a
        	// null or a failed lookup ends in the catch below, and no dialog is shown.
        	FileTransferInfo info = ftService.getFileTransferInfo(sessionId);
        	onDisplayIncomingFileTransferDialog(context, info);
        
        } catch (Exception exception) {
        	
        	exception.printStackTrace();
        }
	}

	
	private void handleOutgoingFtCompleted(Context context, Intent intent) {

        String ftId = intent.getStringExtra("session_id");
        
        try {
        
        	FileTransferSerializedService ftService = DeviceController.getInstance().getFt2Service();
        	FileTransferInfo info = ftService.getFileTransferInfo(ftId);
        	
        } catch (Exception exception) {
        	
        	exception.printStackTrace();
        }
	}
	
	public void handleAddressValidation(Context context, Intent intent) {

        Log.log(new Object[] { "OblafenReceiverHandler: handleAddressValidation" });

        Activity activity = UIController.getCurrentActivity();

    	if (activity instanceof SplashActivity)
    	{
    	}
	}
	
    /**
     * Shows the device list text as the title of the profile settings fragment, but only while
     * that fragment is registered, and on the end point screen while it is in front. A missing
     * extra passes null.
     */
    public void handleDeviceList(Context context,Intent intent){
		
		// The list string is passed unchanged both to the end point screen and to the fragment
		// title.
		String deviceList=intent.getStringExtra("DEVICE_LIST");
		Activity activity = UIController.getCurrentActivity();
		if (activity instanceof EndPointManagementActivity) {
			((EndPointManagementActivity) activity).showDevices(deviceList);
		}
		    // The fragment update does not depend on which activity is current; it runs whenever
		    // the profile settings fragment is registered.
		    ProfileSettingsFragment ps=(ProfileSettingsFragment) SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
			if(ps!=null){
				
		    ps.setTitle(deviceList);
			}
	    }
	
    /**
     * Like handleDeviceList, but the list goes into the subtitle, and the end point screen asks for
     * the list again.
     */
    public void handleRemovedDeviceList(Context context,Intent intent){
		
		// Here the list text goes only to the fragment subtitle, because onDevicesRemoved takes no
		// argument.
		String deviceList=intent.getStringExtra("DEVICE_LIST");
		Activity activity = UIController.getCurrentActivity();
		if (activity instanceof EndPointManagementActivity) {
			((EndPointManagementActivity) activity).onDevicesRemoved();
		}
		ProfileSettingsFragment ps=(ProfileSettingsFragment) SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
		if(ps!=null){
		
			ps.setSubtitle(deviceList);
		}
    }
    
   public void handleEmergencyAddressResponse(Context context,Intent intent){
	   
	   Log.log(new Object[] { "OblafenReceiverHandler: handleOnEmergencyAddressResponse" });
	   
	   // Each extra missing from the intent leaves its address field null. Note that the key
	   // location fills locationId and the key zip fills zipCode.
	   String houseNumber= intent.getStringExtra("houseNumber");
	   String road= intent.getStringExtra("road");
	   String city= intent.getStringExtra("city");
	   String locationId=intent.getStringExtra("location");
	   String state=intent.getStringExtra("state");
	   String zipCode=intent.getStringExtra("zip");
	   String country=intent.getStringExtra("country");
	   EmergencyAddress address=new EmergencyAddress();
	   address.houseNumber=houseNumber;
	   address.road=road;
	   address.city=city;
	   address.locationId=locationId;
	   address.state=state;
	   address.zipCode=zipCode;
	   address.country=country;
	   // The assembled address goes to the controller, which owns delivering it to whichever
	   // fragment displays it.
	   EmergencyAddressController.getInstance().pushAddressToFragment(address);
   }
   
   /**
    * Same field mapping as handleEmergencyAddressResponse, but the address is pushed as a change.
    */
   public void handleEmergencyAddressChangeResponse(Context context,Intent intent){
	   
	   Log.log(new Object[] { "OblafenReceiverHandler: handleOnEmergencyAddressChangeResponse" });
	   
	   String houseNumber= intent.getStringExtra("houseNumber");
	   String road= intent.getStringExtra("road");
	   String city= intent.getStringExtra("city");
	   String locationId=intent.getStringExtra("location");
	   String state=intent.getStringExtra("state");
	   String zipCode=intent.getStringExtra("zip");
	   String country=intent.getStringExtra("country");
	   EmergencyAddress address=new EmergencyAddress();
	   address.houseNumber=houseNumber;
	   address.road=road;
	   address.city=city;
	   address.locationId=locationId;
	   address.state=state;
	   address.zipCode=zipCode;
	   address.country=country;
	   EmergencyAddressController.getInstance().pushAddressChangeToFragment(address);
   }
   
   public void handleAlternateEmergencyAddressResponse(Context context,Intent intent){
	   
	   Log.log(new Object[] { "OblafenReceiverHandler: handleAlternateEmergencyAddressResponse" });
	   
	   // The emergencyAddresses extra is a parcelable array, converted to EmergencyAddress objects
	   // before the controller receives them as alternatives.
	   EmergencyAddress[] addresses = EmergencyAddress.fromParcelables(intent.getParcelableArrayExtra("emergencyAddresses"));
		 EmergencyAddressController.getInstance().pushAlternativesToFragment(addresses); 
     }
   
   public void handleEmergencyAddressProvisionSuccess(Context context,Intent intent){
	   
	   Log.log(new Object[] { "OblafenReceiverHandler: handleEmergencyAddressProvisionSuccess" });
	   Activity activity = UIController.getCurrentActivity();
	   // Only while the splash screen is current is a null address pushed as a change; on any
	   // other screen the event is ignored.
	   if (activity instanceof SplashActivity) {
		   EmergencyAddressController.getInstance().pushAddressChangeToFragment(null);
          }
   }
	
	private void handleShowProfileSetup(Context context, Intent intent) {
		
		// Called directly from onReceive, so it runs even when other actions are being queued.
		Log.log(new Object[] { "OblafenReceiverHandler: handleShowProfileSetup" });
		
		Activity msgIntentActivity = UIController.getCurrentActivity();
		
		if (msgIntentActivity instanceof SplashActivity) {
			
			// A missing errorCode counts as 0, which means success.
			int errorCode = intent.getIntExtra("errorCode", 0);
			String errorMsg = intent.getStringExtra("errorMsg");
			if (errorCode == 0) {
				
				// The provisioning modal is dismissed before profile setup is shown, so the two
				// screens never stack.
				SplashScreenController.getInstance().dismissScreen(ModalKey.PROVISIONING.name(),false);
				SplashScreenController.getInstance().showFragment(ModalKey.PROFILE_SETUP.name(), ProfileSetupFragment.createArguments(true), false);
				
			} else {
	
				
				//in case of error stay in the same screen
				Fragment fragment= FragmentNavigator.getInstance().findFragment(ModalKey.PROFILE_SETUP.name());
				 // On error the user stays on the current screen, and the message is shown only if
				 // the profile setup fragment is present and visible.
				 if(fragment != null && fragment instanceof ProfileSetupFragment && fragment.isVisible()){
					
					ProfileSetupController.getInstance().showAddressError((ProfileSetupFragment)fragment,errorMsg);
				}
			}
		}else if(msgIntentActivity instanceof HomeActivity){
			

			
			// On the home screen a zero errorCode does nothing; only errors are shown.
			int errorCode = intent.getIntExtra("errorCode", 0);
			String errorMsg = intent.getStringExtra("errorMsg");
			if (errorCode !=0) {
	
				//in case of error stay in the same screen
				Fragment fragment= SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETUP.name());
				
				// The fragment registered under the profile setup name may be either a
				// ProfileSetupFragment or a ProfileSettingsFragment, so both types are checked.
				if(fragment != null && fragment instanceof ProfileSetupFragment && fragment.isVisible()){
					
					ProfileSetupController.getInstance().showAddressError((ProfileSetupFragment)fragment,errorMsg);
				}else if(fragment != null && fragment instanceof ProfileSettingsFragment && fragment.isVisible()){
					
					// For settings, the error goes through the controller's address helper, and
					// only when that helper is an EmergencyAddressAdapter.
					AddressAdapter addressAdapter = ((ProfileSettingsFragment) fragment).getController().getSettingsHelper();
			    	
			        if (addressAdapter instanceof EmergencyAddressAdapter) {
			        	((EmergencyAddressAdapter)addressAdapter).showAddressError(errorMsg);
			        }
				}
			}	
		}
		else {
			
			// Reached when the current activity is neither splash nor home, including when there
			// is no current activity at all.
			BeamApp.getInstance().setStateFlag(true);
		}
	}
	
	/**
	 * Handles an event that contains information about a received MWI.
	 * 
	 * @param itn intent.
	 */
	public void handleMwiEvent(Context context,Intent itn) {
		
		Log.log(new Object[] { "OblafenReceiverHandler: handleOnMwiEvent" });
		
		// A missing MessageCount counts as 0, which clears the voicemail entry.
		int newCount = itn.getIntExtra("MessageCount", 0);
		AvatarLoader avatarLoader = AvatarLoader.getInstance();
		
		if (newCount != 0) {
			
			// Builds a call-log entry with the current time from the MWI count. For example, a
			// MessageCount of 3 gives an entry with messageCount 3 and isVoicemail set to true.
			CallLogEntry entry = new CallLogEntry();
			entry.isVoicemail = true;
			entry.messageCount = newCount;
			entry.dateMillis = System.currentTimeMillis();
			avatarLoader.setVoicemailEntry(entry);
		
		} else {
			
			avatarLoader.setVoicemailEntry(null);
		}
		
		// The refresh runs in both branches. It passes the counts read back from the loader after
		// the entry was set or cleared, not newCount itself.
		avatarLoader.refreshVoicemailIndicator(context, avatarLoader.getVoicemailCount(), avatarLoader.getVoicemailUnreadCount(), 0, true);
	}
	
	private void handleNewCallHistoryAdded(Context context, Intent intent) {
		
		Log.log(new Object[] { "OblafenReceiverHandler: handleNewCallHistoryAdded" });
		
    	// Only a visible MessageFragment whose conversation includes the caller gets a new
    	// call-history row.
    	Fragment fragment = SettingsManager.getInstance().findFragment(ScreenType.MESSAGE.name());
    	
    	if (fragment != null && fragment instanceof MessageFragment) {
    		
    		if (fragment.isVisible()) {
    		
    			// The normalizedNumber extra is normalized again before being compared with the
    			// message recipients.
    			String phoneNumber = AvatarUtils.normalizeNumber(intent.getStringExtra("normalizedNumber"));
    			
    			if (MessageController.getInstance().hasRecipient(phoneNumber)) {
    		
    				MessageController.getInstance().addNewCallHistory();
    			}
    		}
    	}
	}
	
	 public void handlePridResponseFail(Context context,Intent intent){
			
			// Missing numeric extras default to 0 and missing strings to null. The dialog is shown
			// only while the profile settings fragment is registered.
			int responseCode=intent.getIntExtra("responseCode", 0);
			int errorCode=intent.getIntExtra("errorCode", 0);
			String title=intent.getStringExtra("title");
			String messageString=intent.getStringExtra("message");
			ProfileSettingsFragment ps=(ProfileSettingsFragment) SettingsManager.getInstance().findFragment(ScreenType.PROFILE_SETTINGS.name());
			if(ps!=null){
				ps.showDialog(responseCode, errorCode, title,messageString);
			}
						
		}

    
   
	/**
	 * Handles an incoming video call.
	 */
    private void handleIncomingVideoCall(Context context, Intent intent) {

        // The true flag marks the call as video, so the video-specific enable check in
        // onDisplayIncomingVoiceCallDialog applies.
        String remoteUri = intent.getStringExtra("remote_uri");
		onDisplayIncomingVoiceCallDialog(context, remoteUri, true);
	}
    
    
    /**
     * Handles a new history entry.
     */
	private boolean handleNewHistoryEntry(Context context, Intent intent) {
		
		// Example: an intent with no entry extra logs and returns true, treating the missing entry
		// as already read. Otherwise the result of onNewHistoryEntry is returned.
		boolean markRead = false;
		
		HistoryEntry entry = (HistoryEntry)intent.getParcelableExtra("entry");
		
		if (entry == null) {
			
			Log.logMessage(new Object[] { "OblafenReceiverHandler: handleNewHistoryEntry, entry == null" });
			markRead = true;
			
		} else {
			
			markRead = onNewHistoryEntry(context, entry);
		}
		
		return markRead;
	}
	
	
	/**
	 * Called when a history entry has been updated.
	 */
    private void handleHistoryUpdated(Context context, Intent intent) {
    	   
        // A missing rowId gives -1. The lookup runs only for rowId 0 or more while a client
        // exists, and the listener is told only when an entry is found for the local user's URI.
        long rowId = intent.getLongExtra("rowId", -1L);
        if (rowId > -1 && DeviceController.hasClient()) {
        	
            String uri = DeviceController.getInstance().getLocalUserUri();
            HistoryEntry entry = HistoryHandler.getEntryById(context.getContentResolver(), rowId, uri);
            if (entry != null) {
            	
            	DeviceController.getInstance().getListener().onHistoryEntryUpdated(entry);
            }
        }
    }
	
	
	/**
	 * Handles an incoming audio call.
	 */
    private void handleIncomingVoiceCall(Context context, Intent intent) {

        String remoteUri = intent.getStringExtra("remote_uri");
		onDisplayIncomingVoiceCallDialog(context, remoteUri, false);
	}
    
    
	/**
	 * Handles a Watcher update.
	 */
	private void onWatcherUpdate(Context context) {
	}
	
	
	/**
     * Handles a pending voicemail indicator.
     */
	private void handleVoicemailIndicator(Context context, Intent intent) {
	    
        // A missing count extra gives 0 and a missing info extra gives null; both are passed on
        // unchanged.
        int voicemailCount = intent.getIntExtra("count", 0);
        String voicemailInfo = intent.getStringExtra("info");
        onPendingVoicemailIndicator(voicemailCount, voicemailInfo);
	}
	
	
	/**
     * Handles an Async error.
     */
	private void handleAsyncError(Context context, Intent intent) {
	    
        // A missing error_code gives 0 and falls to default. Code 1 is ignored, code 2 tells a
        // current splash screen that sign-in timed out, and code 3 runs the client version check.
        int errorCode = intent.getIntExtra("error_code", 0);
        
        Log.logMessage("OblafenReceiverHandler: handleAsyncError: errorCode=", errorCode);
        
        Activity activity = UIController.getCurrentActivity();
        
        switch (errorCode) {
        
        	case 1:
    			break;
        	case 2:
        	{
        		if (activity instanceof SplashActivity) {
        			((SplashActivity) activity).onSignInTimeout();
        		}
        		break;
        	}
        	case 3:
        		handleClientVersionError();
        		break;            		
        		
        	default:
        		break;
        }
	}
	
	
	/**
	 * Shows client version error dialog.
	 */
	private void handleClientVersionError() {

		try {
			
			Log.logMessage(new Object[] { "OblafenReceiverHandler: handleClientVersionError" });
	    	
	    	// Any exception in the connector chain or the version fetch is printed by the catch
	    	// below, and no dialog is shown.
	    	ClientVersion info = BeamApp.getInstance().getServiceConnector().getImsSdk().getClientVersion();
			// A null version or a result of ok in any letter case shows nothing.
			if (info != null && !"ok".equalsIgnoreCase(info.result)) {
			    
			    boolean required = false;
			    
			    // Without strict checking, only upgrade-optional sets required; any other result
			    // that is not ok is ignored. With strict checking, every result that is not ok
			    // sets required. For example, upgrade-optional shows the dialog in both modes.
			    if (!BeamApp.getClientSettings().strictVersionCheck) {
			    
			        required = "upgrade-optional".equalsIgnoreCase(info.result);
			    
			    } else {
			        
			        required = true;
			    }
			    
					
					if (required) {

						Activity activity = UIController.getCurrentActivity();
						if (activity != null) {
						
							// The exit dialog is shown through the splash controller on the splash
							// screen and queued through the home controller on the home screen.
							// Any other current activity gets no dialog.
							if (activity instanceof SplashActivity)
							{
								SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),DialogFragment.exitAppArgs(activity.getString(R.string.dialog_error),activity.getString(R.string.version_general_error)), true);
							}
							else if (activity instanceof HomeActivity)
							{
								HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(),
								DialogFragment.exitAppArgs(activity.getString(R.string.dialog_error),activity.getString(R.string.version_general_error)), true);
							}
						}
					}
			}
		
		} catch (Exception exception) {
			
			exception.printStackTrace();
		}
	}
	
	
	/**
	 * Handles a group session ended event.
	 */
    private void handleGroupImSessionEnded(Context context, Intent intent) {

        String sessionId = intent.getStringExtra("session_id");
        // A missing session_id skips the notification dismissal.
        if (sessionId != null) {
            
        	AvatarUtils.dismissSessionNotification(context, sessionId);
        }
    }
    
    /**** End of event handlers ****/

    
    /**
     * Called when a new incoming group chat message is received.
     * 
     * @param entry 		History entry.
     * @return boolean		whether the history entry should be marked as read.
     */
    public boolean onDisplayIncomingGroupChatMsgDialog(Context context, HistoryEntry entry, boolean allowBlak) {
        
    	// The URI is always marked read first. Then a locked screen wakes the device and vibrates.
    	// A foreground app lets a current OblafenView decide the read flag through filterHistory.
    	// A background app only vibrates. For example, a foreground chat screen whose
    	// filterHistory returns true makes this return true.
    	boolean markRead = false;
    	
		Activity activity = UIController.getCurrentActivity();
		boolean isOblafenView = activity instanceof OblafenView;
		boolean isChatMembersScreenOpen = false;
		boolean isApplicationForeground = UIController.isAppForeground();
		
		
		Log.logMessage("OblafenReceiverHandler: onDisplayIncomingGroupChatMsgDialog: called!: isChatScreenOpen =",
				isOblafenView, ", isChatMembersScreenOpen=", isChatMembersScreenOpen,
				"isInForeground ", isApplicationForeground);
		
		// The entry must be non-null, because its remote URI and name are read here before any
		// other check.
		ReadStateUpdater.markUriRead(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteName));
				
		Context appContext = UIController.getAppContext();
		
	    KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	    boolean isScreenOff  = km.inKeyguardRestrictedInputMode();        
	    
	    if (isScreenOff) {
	    			
			AvatarUtils.wakeUpScreen(appContext, 5000);
			UIController.vibrate2(500);                
		
	    } else if (isApplicationForeground) {
			
				if (isOblafenView) {
					
		    		markRead = ((OblafenView) activity).filterHistory(entry);
				}
			} else {
				
				UIController.vibrate2(500);                
			}
		
	    
    	return markRead;
    }
    
    
    /**
     * Called when a new incoming chat message is received.
     * 
     * @param entry 		History entry.
     * @return boolean		whether the history entry should be marked as read.
     */
    public boolean onDisplayIncomingChatMsgDialog(Context context, HistoryEntry entry) {
        
    	// Returns true only when the app is foreground, not behind a locked-screen alert, and the
    	// current OblafenView's filterHistory accepts the entry. Every other path returns false.
    	boolean markRead = false;
    	
		Activity activity = UIController.getCurrentActivity();
		boolean isOblafenView = activity instanceof OblafenView;
		
		boolean preferStatusWithPopUpDialog=false;
		
		 if(activity !=null && activity instanceof OblafenView){
	   	    	
			 // A menu id of 1, 2 or 3 on the current view enables the vibration in the foreground
			 // branch; any other id, or a current activity that is not an OblafenView, disables
			 // it.
			 int activityId=((OblafenView) activity).getMenuId();
			 
				Log.logMessage("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: function: ", activityId);
	  	    	
	  	    
	  	   if(activityId==2 || 
	  			   activityId==1 || activityId==3 )
			   {
	  		   preferStatusWithPopUpDialog=true;
			   }
	    }
		
		boolean isApplicationForeground = UIController.isAppForeground();
		
		Log.logMessage("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: preferStatusWithPopUpDialog: ", preferStatusWithPopUpDialog,
				" isChatScreenOpen : ", isOblafenView, " isInForeground ", isApplicationForeground);
		
		// A blocked remote URI never causes a wake-up or vibration, though its URI is still marked
		// read below.
		boolean isBlocked = DeviceController.getInstance().getChatService().isBlockedUri(entry.remoteUri);
		 
		Context appContext = UIController.getAppContext();
		
	    KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	    
	    boolean isScreenOff  = km.inKeyguardRestrictedInputMode();
	    
	    Log.logMessage("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: isInForeground 1: ", isApplicationForeground, ", isScreenOff=", isScreenOff);
	    
	    if (isApplicationForeground) {
			
			Log.logMessage("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: current activity : ",activity);
			
	    }
	   
	    // Marking read happens before the branches, so it occurs whatever the lock, foreground or
	    // blocked state.
	    ReadStateUpdater.markUriRead(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteName));
	    
	    boolean launcherNotificationsEnabled=PreferencesController.isMessageNotificationEnabled(appContext);
	    
	   // A blocked sender on a locked screen skips this branch and falls to the foreground test.
	   // For example: locked, blocked, foreground, with filterHistory returning true, gives
	   // markRead true and no vibration.
	   if (isScreenOff && !isBlocked) {
	    			
	      if(launcherNotificationsEnabled){
			
			AvatarUtils.wakeUpScreen(appContext, 5000);
			UIController.vibrate2(500);                
			}
		
	    } else if (isApplicationForeground) {
				
			    boolean isInChatScreen=false;
				
				if (isOblafenView) {
					
		    		isInChatScreen= ((OblafenView) activity).filterHistory(entry);
		    		markRead = isInChatScreen;
		    	}
				
				// Vibration in the foreground needs four conditions: the entry was not taken by
				// the chat screen, the sender is not blocked, message notifications are on, and
				// the menu id was 1, 2 or 3.
				if(!isInChatScreen && !isBlocked && 
						launcherNotificationsEnabled){
					
					if(preferStatusWithPopUpDialog){
						
						UIController.vibrate2(500);
					}
				}
			} 
		  else {
				
				// In the background, vibration depends only on the sender not being blocked and
				// notifications being on.
				if(!isBlocked && launcherNotificationsEnabled){
					
					UIController.vibrate2(500);
	    					                
				}
			}
		
	    Log.logMessage("OblafenReceiverHandler: onDisplayIncomingChatMsgDialog: isRead=", markRead);
	    
    	return markRead;
    }    
    
    /**** Event notification methods ****/

    /**
     * Called when the outgoing or incoming video share has changed.
     * 
     * @param isIncoming    If true the session is incoming.
     * @param state         Video share state.
     */
    public void onVideoShareStateChanged(boolean isIncoming, int state) {

        // With the gaming API enabled, the method returns before querying the video share service
        // at all.
        if (BeamApp.getClientSettings().gamingApiEnabled) {
            Log.logMessage(new Object[] { "OblafenReceiverHandler: onVideoShareStateChanged: ignored because of gaming api" });
            return;
        }
            
        int stateOutgoing = DeviceController.getInstance().getVideoShareService().getOutgoingState();
        
        Log.logMessage("OblafenReceiverHandler: onVideoShareStateChanged: isIncoming=", isIncoming, ", state=", state, ", stateOutgoing=", stateOutgoing);
    }
    
    
    /**
     * Called when there is an incoming voice call.
     * 
     * @param remoteUri       URI.
     * @param isVideoCall     True if the call is a video call.
     */
    public void onDisplayIncomingVoiceCallDialog(Context context, String remoteUri, boolean isVideoCall) {

        // A voice call is refused when incoming calls are disabled, and a video call when outgoing
        // calls are disabled; the video path deliberately checks the outgoing flag.
        boolean isAudioCallInActive = (!isVideoCall && !AvatarUtils.isIncomingCallEnabled()) || (isVideoCall && !AvatarUtils.isOutgoingCallEnabled());
        
        boolean isDnd = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        long dndTimeout = PreferencesController.getLongPreference(context, "DO_NOT_DISTURB_911_TIMESTAMP", 0L);
        
        // The 911 timestamp suspends call blocking for five minutes
        if ((dndTimeout < (System.currentTimeMillis() - 300000L)) && (isAudioCallInActive || isDnd)) {
        
        	// For example, with the default timestamp of 0 and do-not-disturb on, the timestamp is
        	// older than now minus 300000 ms, so the invitation is declined. A timestamp set two
        	// minutes ago lets the call through.
        	Log.logMessage(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: calls are disabled in this build" });
        
            VoiceCallHandler.getInstance().declineInvitation();
        
        } else {
            boolean isMinimized = !UIController.isAppForeground();
            // With no current activity, the receiver's context is used to launch the incoming call
            // screen.
            Context launcherContext = UIController.getCurrentActivity();
            if (launcherContext == null) {
                
                launcherContext = context;
            }
            
            // If a call is already active on the device, the invitation is neither shown nor
            // declined here.
            if (UIController.isCallActive(context)) {
                Log.logMessage(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: incoming call while on CS" });
                
            } else {

                boolean hasFgCall = VoiceCallHandler.getInstance().hasForegroundCall2();
                Log.logMessage("OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: hasFgCall=", hasFgCall, ", isMinimized=", isMinimized);
                
                // With no foreground call, the normal incoming screen opens. With one, the second
                // call is allowed only if secondary calls are enabled; otherwise it is declined.
                if (!hasFgCall) {
                    
                    IncomingCallActivity.launch(launcherContext, isMinimized);    
                
                } else if (BeamApp.getClientSettings().secondaryCallsEnabled) {
                    
                    // Both the foreground and the ringing session must be non-null, since their
                    // remote URIs are read without checks.
                    MMtelSession fgSession = VoiceCallHandler.getInstance().getForegroundCall2();
                    MMtelSession session = VoiceCallHandler.getInstance().getRingingCall2();
                    
                    boolean sameCallee = AvatarUtils.isSameRemote(new Uri(fgSession.getRemoteURI()), new Uri(session.getRemoteURI()));
                    // With declineSameRemoteCall on, a second call from the party already in the
                    // foreground call is declined. A different party opens the line-selection
                    // incoming screen.
                    if (BeamApp.getClientSettings().declineSameRemoteCall && sameCallee) {
                    	
                        VoiceCallHandler.getInstance().declineInvitation();
                    
                    } else {
                    	
                        IncomingCallActivity.launchLine(launcherContext, isMinimized);    
                    }
                    
                } else {
                    
                    Log.logMessage(new Object[] { "OblafenReceiverHandler: onDisplayIncomingVoiceCallDialog: secondary calls are disabled" });                   
                    VoiceCallHandler.getInstance().declineInvitation();
                }
            }
        }
    }
    
    
    /**
     * Called when there is a pending incoming file transfer transaction.
     */
    public void onDisplayIncomingFileTransferDialog(Context context, FileTransferInfo info) {

        // With file transfer disabled, the transfer is rejected by its ftId instead of being
        // shown. A failed rejection is only printed.
        if (BeamApp.getClientSettings().fileTransferEnabled) {
            
            boolean isMinimized = !UIController.isAppForeground();
            
            Activity activity = UIController.getCurrentActivity();
            
            // Image shares always vibrate with 300. Other transfers in state 2 vibrate with 500.
            // All remaining transfers vibrate with 500 only when the screen is locked or the
            // current view does not handle the sender's URI.
            if (info.isImageShare) {
            	
            	Log.logMessage("OblafenReceiverHandler: ftSession is image share, isMinimized=", isMinimized);
            	UIController.vibrate2(300);
            	
            } else {
            	
            	Log.logMessage("OblafenReceiverHandler: ftSession, filename=", info.filename, " messagid: ", info.ftId, ", state=", info.state, ", contributionId =", info.contributionId);
            
            	if (info.state == 2) {
                    
            		UIController.vibrate2(500);
            	
            	} else {
            	
            		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);       				 
	    		    boolean isScreenOff  = km.inKeyguardRestrictedInputMode();
	    		    
		    		 Uri  uri = new Uri(info.remoteUri, info.remoteDisplayName); 
		    		 boolean canHandle = false;
		    		 
		    	     if (activity != null && activity instanceof OblafenView) {
		    	    	 
		    	    	 // handleUri returning true means the current view took the transfer,
		    	    	 // which suppresses the vibration unless the device is locked.
		    	    	 canHandle = ((OblafenView) activity).handleUri(uri);
		    	     }
		    	    
		    	     if (isScreenOff || !canHandle) {
		    	    	 
		    	    	 UIController.vibrate2(500);
		    	     }
            	}
            }
        
        } else {
            
            Log.logMessage(new Object[] { "OblafenReceiverHandler: onDisplayIncomingFileTransferDialog: ft disabled" });
        	try {
        			
            	FileTransferSerializedService ftService = DeviceController.getInstance().getFt2Service();
				ftService.rejectIncoming(info.ftId);
            	
			} catch (Exception exception) {
				
				exception.printStackTrace();
			}
        }    
    }
    
    
    /**
     * Called when a new history entry is received.
     * @param entry History entry.
     * @return boolean whether the history entry should be marked as read.
     */
    public boolean onNewHistoryEntry(Context context, HistoryEntry entry) {
     
        // Returns the read flag that callers should apply. Unread location entries, entries that
        // are neither chat nor location, and calls all return entry.read, while chat and group
        // chat entries return the answer of their display methods.
        Log.logMessage(new Object[] { "OblafenReceiverHandler: onNewHistoryEntry called!" });
        
        if (UIController.getCurrentActivity() != null) {
            UIController.getCurrentActivity();
        }
        
		Activity activity = UIController.getCurrentActivity();
		if (activity instanceof OblafenActivity) {
			
			((OblafenActivity) activity).isHistoryFlagged(entry);
		
		} else if (activity instanceof OblafenListActivity) {
			
			((OblafenListActivity) activity).isHistoryFlagged(entry);
		}

        // A location entry that is already read fails this test and falls to the next branch.
        // Since it is neither chat nor call, it simply returns entry.read.
        if ((HistoryEntry.TYPE_LOCATION == entry.type) && !entry.read) {
        	
        		// A blocked sender's location share is only logged, with no wake-up, vibration or
        		// sound.
        		if(DeviceController.getInstance().getChatService().isBlockedUri(entry.remoteUri)){
        			
        			Log.logMessage(new Object[] { "OblafenReciverHandler: onNewHistoryEntry incoming location share for blocked contact : remoteUri : ", entry.remoteUri });
        			
        		}else{
		        	
		        	KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
				    boolean isScreenOff  = km.inKeyguardRestrictedInputMode();
        		
				    boolean isInChatScreen=false;
					
				    if (activity instanceof OblafenView) {
						isInChatScreen = ((OblafenView) activity).filterHistory(entry);
					}
					
	        		// The alert is skipped only when the chat screen accepted the entry and the
	        		// screen is on. A locked screen always gets the wake-up, vibration and sound.
	        		if (isInChatScreen && !isScreenOff) {
	        		
	        		}else{
	        			
	        			if (isScreenOff) {
							
	        				AvatarUtils.wakeUpScreen(context, 5000);
						}
	        			
	        			UIController.vibrate2(500);
	        			
	        			if(entry.type == HistoryEntry.TYPE_LOCATION){
						}
	        			
	        			SoundEffectController.getInstance().playIMSound(11);
	        		}
        		} return entry.read;
        } else if (HistoryEntry.TYPE_GROUP_EVENT != entry.type) {
            
            if (HistoryEntry.TYPE_CHAT == entry.type || HistoryEntry.TYPE_GROUP_CHAT == entry.type) {
            	
            	Log.logMessage(new Object[] { "OblafenReciverHandler: onNewHistoryEntry HistoryEntry.TYPE_IM == entry.msgType || HistoryEntry.TYPE_GROUP_IM == entry.msgType!" });
            	
            	if (HistoryEntry.TYPE_GROUP_CHAT == entry.type) {
                    
            		return onDisplayIncomingGroupChatMsgDialog(context, entry, true);
                
            	} else {
                    
            		return onDisplayIncomingChatMsgDialog(context, entry);
                }
            
            } else if (HistoryEntry.TYPE_VOIP_CALL == entry.type || HistoryEntry.TYPE_VIDEO_CALL == entry.type) {
            	
                // Only call entries carrying flag 4 and not yet read are considered.
                boolean unread = entry.hasFlag(4);
                if (unread && !entry.read) {
                	
                    String uri = DeviceController.getInstance().getLocalUserUri();
                    int unreadCount = HistoryHandler.countUnreadReceived(context.getContentResolver(), uri);
                    // The URI is marked read only when exactly one unread received entry exists.
                    // For example, a count of 1 marks it, while counts of 0 or 2 leave it
                    // unchanged.
                    if (unreadCount >= 1) {
                        if (unreadCount == 1) {
                            
                        	ReadStateUpdater.markUriRead(context.getContentResolver(), new Uri(entry.remoteUri, entry.remoteName));
                        }
                    }
                }
            }
        }	
        
        return entry.read;
    }
    
    
    private void handleVoicemail(Context context, Intent intent) {
		
		// The pending count is fetched only to be logged.
		int pendingVoicemail = DeviceController.getInstance().getChatService().getPendingVoicemailCount();
		
		Log.log("OblafenReceiverHandler: handleVoiceMail: pendingVoiceMail=", pendingVoicemail);
	}

    
    /**
     * Called when the number of pending voicemails has changed.
     * 
     * @param count   Voice mail count.
     * @param info    Voice mail info.
     */
    public void onPendingVoicemailIndicator(int count, String info) {

        // Only logs the count and info; no indicator is changed here.
        Log.logMessage("OblafenReceiverHandler: onPendingVoicemailIndicator: count=", count ,", info=", info);
    }
    
    
    /**
     * Called when there is an incoming chat session.
     * 
     * @param sessionId
     * @param isGroupIm
     */
    public void onIncomingChatSession(Context context, String sessionId, boolean isGroupIm) {
        
		// One-to-one sessions do nothing at all. Group sessions alert the user and then play sound
		// 11. The only exception is a foreground OblafenView whose consumeText returns true: the
		// method then returns before the sound.
		if (isGroupIm) {
		       
			boolean isApplicationForeground = UIController.isAppForeground();
			Activity activity = UIController.getCurrentActivity();
		
			KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	        boolean isScreenOff  = km.inKeyguardRestrictedInputMode();
			
			// On a locked screen the device is woken and vibrates, and the view is never asked to
			// consume the session.
			if (isScreenOff) {
			
				AvatarUtils.wakeUpScreen(context, 5000);
				UIController.vibrate2(500);
				
			} else if (isApplicationForeground) {
				
				if (activity instanceof OblafenView) {

		    		boolean isExtending = ((OblafenView) activity).consumeText(sessionId);
		    		
					Log.logMessage("OblafenReceiverHandler: onIncomingChatSession: isExtending=", isExtending);
					
					if (isExtending) {
						
						return;
					}
				}
				
			} else {
					
				// A background app vibrates, then falls through to the sound like the
				// locked-screen case.
				UIController.vibrate2(500);               
			}
		
			SoundEffectController.getInstance().playIMSound(11);
		}
    }
}
