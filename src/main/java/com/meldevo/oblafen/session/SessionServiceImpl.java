/*
 * Connects the session API to a native session engine. Outgoing calls for creating, accepting,
 * rejecting and leaving sessions, sending data and querying info are logged and passed to native
 * methods. The private on* methods fan native session events out to registered SessionListener
 * objects. The static initializer calls nativeInit once per class load, the constructor attaches
 * this instance to native code, and terminate detaches it. onInit must run before getMySelfUri,
 * since it fetches the buddy list service that supplies the local URI.
 */
package com.meldevo.oblafen.session;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.session.SessionInfo;
import oblafen.session.SessionListener;
import oblafen.session.SessionService;

public class SessionServiceImpl extends InternalService implements
	SessionService {
    /**
     * Content types registered as feature tags in onSignIn when demo mode is on; all seven
     * constants are passed there.
     */
    public final static String CHATBUBBLE_TAG = "application/chatbubble";
    public final static String MEETMEAPP_TAG = "application/meet-me-app";
    public final static String GLTRON_TAG = "application/gltron";
	public static final String MEDICAL_1_TAG = "application/medical1";
	public static final String MEDICAL_2_TAG = "application/medical2";
	public static final String WHITEBOARD_TAG = "application/vnd.summit.whiteboard";
	public static final String PX3_REMOTE_CONTROL_TAG = "application/vnd.summit.px3";
	/**
	 * A Vector, so single add, remove and toArray calls are synchronized;
	 * addSessionServiceListener keeps entries unique.
	 */
	private final Vector listeners = new Vector(3);
	private BuddyListServiceImpl mBuddyListServiceImpl;
	// Native object handle
	private long peer;
    static {
    	nativeInit();
    }


    public SessionServiceImpl(OblafenClientImpl sdk)  {
        super(sdk);
		Log.logMessage("SessionServiceCarrier: <init>");
    	nativeAttach(this, sdk);
    }

	@Override
	public void onInit(OblafenClient oblafenClient) throws OblafenException {
		// Throws ClassCastException if the "buddylist" service is not a BuddyListServiceImpl.
		mBuddyListServiceImpl = (BuddyListServiceImpl) oblafenClient
				.getService("buddylist");
	}

    @Override
    public void terminate()  {
    	nativeDetach(this);
    }
    
	@Override
	public void onConnectionStateChanged(int state) {
	}


	@Override
	public String getName() {
		return "sessionService";
	}


	@Override
	public void onSignIn() {

		/**
		 * Register additional demo feature tags.
		 */

		if("1".equals(oblafenClient.getConfig("Demo.Enabled"))) {
			// Registration happens only when Demo.Enabled is exactly "1"; "1".equals also returns
			// false for a null setting, so a missing setting skips registration.
			nativeRegisterFeatureTag(CHATBUBBLE_TAG);
			nativeRegisterFeatureTag(MEETMEAPP_TAG);
			nativeRegisterFeatureTag(GLTRON_TAG);
			nativeRegisterFeatureTag(MEDICAL_1_TAG);
			nativeRegisterFeatureTag(MEDICAL_2_TAG);
			nativeRegisterFeatureTag(WHITEBOARD_TAG);
			nativeRegisterFeatureTag(PX3_REMOTE_CONTROL_TAG);
		}
	}


	@Override
	public void onSignOut() {


	}


	@Override
	public void onProvisioned() {
	}
	
	private native String nativeCreateSession(String[] contact,
			String contentType);

	@Override
	public String createSession(String[] contact,
			String contentType) {
		// contact[0] is read for the log before the native call, so an empty array throws
		// ArrayIndexOutOfBoundsException and no session is created.
		Log.logMessage("SessionServiceCarrier: createSession " +
				"participants[0]=", contact[0], " contentType =", contentType);

		return nativeCreateSession(contact, contentType);
    }

	private native void nativeLeaveSession(String sessionId);

	@Override
	public void leaveSession(String sessionId) {
		Log.logMessage("SessionServiceCarrier: leaveSession sessionId=", sessionId);
		nativeLeaveSession(sessionId);
    }

	private native void nativeAcceptSession(String sessionId);

	@Override
	public void acceptSession(String sessionId) {
		Log.logMessage("SessionServiceCarrier: acceptSession sessionId=", sessionId);
		nativeAcceptSession(sessionId);
    }

	private native void nativeRejectSession(String sessionId);

	@Override
	public void rejectSession(String sessionId) {
		Log.logMessage("SessionServiceCarrier: rejectSession sessionId=", sessionId);
		nativeRejectSession(sessionId);
    }

    private native SessionInfo nativeGetSessionInfo(String uuid);

	@Override
	public SessionInfo getSessionInfo(String uuid) {

		Log.logMessage("SessionServiceCarrier: getSessionInfo sessionId =",
				uuid);

		SessionInfo retValue  = nativeGetSessionInfo(uuid);
    	return retValue;
	}

    private native void nativeSendData(String sessionId,
			String contentType, byte[] data);
    
	@Override
	public void sendData(String sessionId,
			String contentType, byte[] data) {
		Log.logMessage("SessionServiceCarrier: sendData sessionId=", sessionId,
				" contentType=", contentType, " data=", data);

		nativeSendData(sessionId, contentType, data);
    }

	@Override
	public void addSessionServiceListener(SessionListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
    }

	public void removeSessionServiceListener(SessionListener listener) {
		listeners.remove(listener);
    }

	@Override
	public String getMySelfUri() {
		// Throws NullPointerException if onInit has not yet stored the buddy list service.
		return mBuddyListServiceImpl.getMyselfUri().getValue();
	}

	private SessionListener[] getListeners() {
		// Dispatch loops work on this array snapshot, so listeners added or removed during a
		// notification affect only later events.
		return (SessionListener[])listeners.toArray(new SessionListener[listeners.size()]);
	}

	// ---------------- private api and jni stuff ------------------------------
	private static native void nativeAttach(Object service,Object sdk);
    
    private static native void nativeDetach(Object service);

    private static native boolean nativeInit();

    private native void nativeRegisterFeatureTag(String tag);


	private void onSessionReceived(String sessionId, String contact,
			String contentType) {
		// The inner try keeps one failing listener from skipping the others; the outer try catches
		// anything thrown by logging or by taking the snapshot.
		try {
			Log.logMessage("SessionServiceCarrier: onSessionReceived sessionId=",
					sessionId, " initiator=", contact, " contentType=",
					contentType);
			// Notify listeners
			SessionListener[] sls = getListeners();
			int count = sls.length;
			for (int i = 0; i < count; i++) {
				try {
					sls[i].onSessionReceived(sessionId, contact, contentType);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			Log.logMessage("SessionServiceCarrier: onSessionReceived sessionId=",
					sessionId, " initiator=", contact, " contentType=",
					contentType, " listener size =", count);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void onSessionStateChanged(String sessionId, int errorCause) {

		try {
			Log.logMessage(
					"SessionServiceCarrier: onSessionStateChanged sessionId=",
					sessionId, " state=", errorCause);


			// Notify listeners
			SessionListener[] sls = getListeners();
			int count = sls.length;
			for (int i = 0; i < count; i++) {
				try {
					// The errorCause value reaches listeners as the session state argument of
					// onCustomSessionStateChanged.
					sls[i].onCustomSessionStateChanged(sessionId, errorCause);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}


	private void onSessionDataReceived(String sessionId,
			String contentType, byte[] data) {
		try {
			Log.logMessage(
					"SessionServiceCarrier: onSessionDataReceived sessionId=",
					sessionId, " contentType=", contentType, " data=", data);
			// Notify listeners
			SessionListener[] sls = getListeners();
			int count = sls.length;
			for (int i = 0; i < count; i++) {
				// The same data array is passed to every listener in turn.
				try {
					sls[i].onSessionDataReceived(sessionId,
							contentType, data);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
