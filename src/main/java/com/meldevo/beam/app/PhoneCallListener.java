/*
 * Turns telephony call-state changes into in-call service handling for a single CallSession.
 * Ringing stores the number as context; off-hook builds the session, looks up the contact's caps,
 * reports the call started, sets individual caps and schedules discovery; idle resets caps and
 * clears the session. While DeviceController is not connected, changes are only recorded for
 * fireMissedEvent to replay. As a buddy-list listener it plays a sound and vibrates when a failed
 * caps update concerns the current call.
 */
package com.meldevo.beam.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;
import oblafen.device.DeviceQuirks;
import oblafen.contacts.ContactLookup;

//phone state listener which posts an event to the active activity
public class PhoneCallListener extends PhoneStateListener implements BuddyListListener
{
	/**
	 * When true, any supported off-hook call marks caps pending regardless of the contact's stored
	 * bits 8, 0x10 and 0x800.
	 */
	public static boolean ignoreServiceCaps = false;

	private final Context context;

	/**
	 * Last number and, below, state given to onCallStateChanged; fireMissedEvent replays them.
	 */
	private String phoneNumber;

	private int callState;

	/**
	 * True while a state change seen offline still awaits replay.
	 */
	private boolean missedEvent;

	/**
	 * Number to replay: the ringing number or a non-empty off-hook one; idle clears it, so replay
	 * falls back to phoneNumber.
	 */
	private String missedPhoneNumber;

	/**
	 * Null when no call is active; package-private so EnableCapsTask can set capsPending.
	 */
	CallSession activeCall;

	/**
	 * Fallback number for off-hook events that carry none, and the number caps updates are matched
	 * against.
	 */
	private String contextPhoneNumber;
	private boolean contextOutgoing;
	
	boolean callUncertain = false;

	private final Handler handler = new Handler();

	public PhoneCallListener(Context context)
	{
		super();
		this.context = context;
	}

	public void register()
	{
		DeviceController.getInstance().getListener().addBuddyListListener(this);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(this, LISTEN_CALL_STATE);
	}

	public void unregister()
	{
		DeviceController.getInstance().getListener().removeBuddyListListener(this);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(this, LISTEN_NONE);
	}

	public boolean hasActiveCall()
	{
		return activeCall != null;
	}

	/**
	 * Replays the recorded state once, preferring missedPhoneNumber; the flag is cleared after the
	 * replay, and nothing happens when no event was missed.
	 */
	public void fireMissedEvent()
	{
		Log.logMessage("PhoneStateListenerImpl: triggerMissedEvent: missedEvent=", missedEvent, ", callState=",
				callState, ", phoneNumber=", phoneNumber, ", missedPhoneNumber=", missedPhoneNumber);
		if(missedEvent)
		{
			String pn = (missedPhoneNumber != null) ? missedPhoneNumber : phoneNumber;
			onCallStateChanged(callState, pn);
			missedEvent = false;
		}
	}

	@Override
	public void onCallStateChanged(int state, String phoneNumber)
	{
		// Any throwable is printed and swallowed so the super call below still runs.
		try
		{
			Log.logMessage("PhoneStateListenerImpl: onCallStateChanged: state=", state, ", phoneNumber=",
					phoneNumber);
			this.callState = state;
			this.phoneNumber = phoneNumber;

			// Offline, only the state is recorded. Off-hook keeps an earlier ringing number unless
			// it has its own: ringing with A then off-hook with an empty number replays off-hook
			// with A.
			if(!DeviceController.isConnected())
			{
				Log.logMessage("PhoneStateListenerImpl: onCallStateChanged: not signed in, abort");
				if(state == TelephonyManager.CALL_STATE_RINGING)
					this.missedPhoneNumber = phoneNumber;
				else if(state == TelephonyManager.CALL_STATE_OFFHOOK)
				{
					if(phoneNumber != null && phoneNumber.length() > 0)
						this.missedPhoneNumber = phoneNumber;
				}
				else
					this.missedPhoneNumber = null;
				this.missedEvent = true;
				Log.logMessage("PhoneStateListenerImpl: onCallStateChanged: missedEvent=", missedEvent);
				return;
			}

			// A connected event supersedes any pending replay.
			this.missedEvent = false;

			switch(state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				endCall();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				onIncomingCall(phoneNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				onCallEstablished(phoneNumber);
				break;
			default:
				// do nothing
				break;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		super.onCallStateChanged(state, phoneNumber);
	}

	/**
	 * Stores what onCallEstablished falls back on; ringing sets it with isOutgoing false and
	 * endCall clears it.
	 */
	public void setPhoneNumberInContext(String phoneNumber, boolean isOutgoing)
	{
		Log.logMessage("PhoneStateListenerImpl: setPhoneNumberInContext: phoneNumber=", phoneNumber,
				", isOutgoing=", isOutgoing);
		this.contextPhoneNumber = phoneNumber;
		this.contextOutgoing = isOutgoing;

		// a call is in progress, so its state is now uncertain
		if(activeCall != null)
			onUncertainState();
	}

	/**
	 * resetCaps and the stop notice read activeCall, so they run before it is cleared; the closing
	 * context reset then finds no call and skips onUncertainState.
	 */
	private void endCall()
	{
		// clean incall services
		if(contextPhoneNumber != null)
			resetCaps();

		// notify that the activity has stopped
		if(activeCall != null)
			DeviceController.getInstance().getBuddyListService()
					.notifyActivityStopped(2, activeCall.uri.getValue());

		// clear active call pointer
		this.activeCall = null;

		// erase call data
		setPhoneNumberInContext(null, false);
	}

	/**
	 * Zeroes the call Uri's individual caps and, if caps were pending, starts a new options
	 * discovery; no call or no Uri means no action.
	 */
	private void resetCaps()
	{
		if(activeCall != null)
		{
			BuddyService bs = DeviceController.getInstance().getBuddyListService();
			if(activeCall.uri != null)
			{
				bs.setIndividualCaps(activeCall.uri.getValue(), 0, 0);
				if(activeCall.capsPending)
					bs.discoverServiceCaps(activeCall.uri, "options");
			}
		}
	}

	/**
	 * During an active call, setPhoneNumberInContext resets caps and reports the activity stopped;
	 * the uncertain flag it sets is then cleared.
	 */
	private void onIncomingCall(String phoneNumber)
	{
		// set callContext with the phone number
		setPhoneNumberInContext(phoneNumber, false);
		if(activeCall != null)
			activeCall.uncertain = false;
	}

	/**
	 * Both callers invoke this only with a non-null activeCall; exceptions are printed and
	 * ignored.
	 */
	private void onUncertainState()
	{
		try
		{
			Log.logMessage("PhoneStateListenerImpl: onPhoneCallUncertainState");

			// mark call as uncertain
			if(activeCall != null)
				activeCall.uncertain = true;

			resetCaps();

			if(activeCall.uri != null)
				DeviceController.getInstance().getBuddyListService()
						.notifyActivityStopped(2, activeCall.uri.getValue());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A second off-hook while a call is active only marks it uncertain, and without any number no
	 * session is created. Outgoing calls get capsPending only when EnableCapsTask runs 1000 ms
	 * later; incoming ones get it at once.
	 */
	private void onCallEstablished(String phoneNumber)
	{
		Log.logMessage("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber=", phoneNumber,
				", callContextPhoneNumber=", this.contextPhoneNumber);

		// if the incoming phone number is missing, use the context phone number
		if((phoneNumber == null) || phoneNumber.length() == 0)
			phoneNumber = this.contextPhoneNumber;

		if(phoneNumber == null || phoneNumber.length() == 0)
		{
			Log.logMessage("PhoneStateListenerImpl: onPhoneCallEstablished: phone number could not be determined, ignore.");
			return;
		}

		if(activeCall != null)
			onUncertainState();
		else
		{
			activeCall = new CallSession(contextOutgoing);
			/*
			 * Get capabilities
			 */
			int caps = ContactHelper.getServiceCaps(this.context.getContentResolver(), phoneNumber);
			/*
			 * Extract IS capability
			 */
			boolean hasIsCap = (caps & 8) != 0;
			/*
			 * Extract VSH capability
			 */
			boolean hasVideoShareCap = (caps & 0x10) != 0;
			/*
			 * Extract video capability
			 */
			boolean hasVideoCap = (caps & 0x800) != 0;
			/*
			 * Convert phone number to a universal resource identifier
			 */
			String uri;
			try
			{
				uri = ContactHelper.formatUri(phoneNumber);
			}
			catch(PortalException pe)
			{
				Log.logException(pe,
						"PhoneStateListenerImpl: onPhoneCallEstablished: invalid phone number, abort");
				// Drops the half-built session so the next off-hook can start afresh.
				activeCall = null;
				return;
			}
			/*
			 * Creating a RCS uri
			 */
			activeCall.uri = new Uri(uri, phoneNumber);
			activeCall.uri.serviceCaps = caps;
			Log.logMessage("PhoneStateListenerImpl: onPhoneCallEstablished: phoneNumber=" + phoneNumber + ", uri="
					+ activeCall.uri);
			/*
			 * check if in-call services on this connection are supported
			 */
			boolean isRCSSupportedInCall = isRcsSupportedInCall();
			// Unsupported: the session is kept but gets no start notice, individual caps or
			// discovery.
			if(!isRCSSupportedInCall)
			{
				Log.logMessage("PhoneStateListenerImpl: onPhoneCallEstablished: this device does not support in-call services on this connection");
				activeCall.capsPending = false;
				return;
			}
			try
			{
				// 24 equals 0x18, the bits 8 and 0x10 tested above; a failure here is printed and
				// the pending-caps decision below still runs.
				BuddyService bs = DeviceController.getInstance().getBuddyListService();
				/*
				 * Notify the call has been established
				 */
				bs.notifyActivityStarted(2, uri);
				/*
				 * Set incall services for this contact
				 */
				bs.setIndividualCaps(uri, 24, 0);
				/*
				 * Discover capabilities
				 */
				scheduleCapsDiscovery(activeCall.uri);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			/*
			 * Log message
			 */
			Log.logMessage("PhoneStateListenerImpl: onCallStateChanged: IGNORE_SERVICE_CAPS=",
					PhoneCallListener.ignoreServiceCaps, ", hasIsCap=", hasIsCap, ", hasVideoSharecap=",
					hasVideoShareCap, ", isOutgoing=", contextOutgoing, ", isRcsSupportedInCall=",
					isRCSSupportedInCall);
			/*
			 * Check if caps are ignored or the contact has an in-call capability
			 */
			if(PhoneCallListener.ignoreServiceCaps || (isRCSSupportedInCall && (hasIsCap || hasVideoShareCap || hasVideoCap)))
			{
				/*
				 * Mark caps as pending
				 */
				activeCall.capsPending = true;
				/*
				 * Outgoing call?
				 */
				if(contextOutgoing)
				{
					/*
					 * Clear pending state
					 */
					activeCall.capsPending = false;
					/*
					 * Set the pending state again after a delay
					 */
					handler.postDelayed(new EnableCapsTask(this), 1000);
				}
			}
		}
	}

	/*
	 * Schedules capability discovery after the configured initial delay
	 */
	private void scheduleCapsDiscovery(Uri uri)
	{
		try
		{
			DeviceController dc = DeviceController.getInstance();
			// 3000 is passed as the fallback value for this key.
			int initialDelay = dc.getIntegerConfig("RCS.INITIAL_OPTION_DELAY", 3000);

			Log.logMessage("PhoneStateListenerImpl: initialDelay=", initialDelay);
			handler.postDelayed(new DiscoverCapsTask(this, uri), initialDelay);
		}
		catch(Throwable t)
		{
			// On failure no discovery is scheduled for this call.
			t.printStackTrace();
		}
	}

	/**
	 * Of the BuddyListListener callbacks only onServiceCapsUpdated does anything; the others are
	 * left empty.
	 */
	@Override
	public void onBuddyListUpdated()
	{}

	/**
	 * Reacts only to a failed update, during a call, whose caps differ from the Uri's stored ones.
	 * Numbers match digits-only, so "+1 (2)3" equals "123"; an equal Uri also matches. If the
	 * stored caps have bit 8 or 0x10 (mask 0x18), sound 9 plays and a vibration pattern runs.
	 */
	@Override
	public void onServiceCapsUpdated(boolean success, Uri uri, int serviceCaps)
	{
		if((contextPhoneNumber != null) && (!success) && (uri != null) && (activeCall != null)
				&& (uri.serviceCaps != serviceCaps))
		{

			// detect if gotten caps are for the caps to discover
			String param = uri.getValue().replaceAll("[^\\d]", "");
			String aux = contextPhoneNumber.replaceAll("[^\\d]", "");
			boolean arePhoneNumbersMatching = param.equals(aux);
			boolean areUriMatching = uri.equals(activeCall.uri);
			Log.logMessage("PhoneStateListenerImpl: onServiceCapsUpdated: param=" + param + " activeCall=" + aux,
					", arePhoneNumbersMatching=", arePhoneNumbersMatching, ", areUriMatching=", areUriMatching);
			if((arePhoneNumbersMatching || areUriMatching)
					&& (uri.serviceCaps & 0x18) != 0)
			{
				try
				{
					Log.logMessage("PhoneStateListenerImpl: onServiceCapsUpdated: play sound");

					SoundEffectController sec = SoundEffectController.getInstance();
					sec.playIMSound(9);

					UIController.vibratePattern(new long[] { 0, 250, 50, 250 });
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @return whether the device can enable rcs in call
	 */
	private boolean isRcsSupportedInCall()
	{
		// Only devices matching DeviceQuirks.cpModel, "hwm920" or "MS910" need Wi-Fi; all others
		// count as supported.
		boolean result = true;
		/*
		 * Check special device requirements
		 */
		if(DeviceQuirks.cpModel.equals(Build.DEVICE) || "hwm920".equals(Build.DEVICE) || "MS910".equals(Build.DEVICE))
		{
			result = UIController.isWifiConnected(context);
			Log.logMessage("PhoneStateListenerImpl: isRCSSupportedWhileInCall: isWiFiOn=", result);
		}

		return result;
	}

	@Override
	public void onDiscoverUserNetworkFinished(String arg0, boolean arg1, boolean arg2, String arg3)
	{}

	@Override
	public void onConfigurationChanged()
	{}

	@Override
	public void onBuddiesChanged(Buddy[] buddy)
	{}

	@Override
	public void onSnsEvent(int eventId, int itemsCount, String events)
	{}

	@Override
	public void onSNContactList(BuddyList buddyList)
	{}

	@Override
	public void onRequestSNContactListFailed()
	{}

	@Override
	public void onSubmitSNContactList(boolean success)
	{}

	@Override
	public void onSNCmdResponse(int failureCount, String failedSources, String failureReasons)
	{}

	@Override
	public void onSNCmdFailure(int failureType, String desc)
	{}

	@Override
	public void onGotPresenceFromHardstate()
	{}

	@Override
	public void onWatcherUpdate(Watcher[] watchers)
	{}

	@Override
	public void onXdmsOperationResult(int operationId, boolean success)
	{}
}
