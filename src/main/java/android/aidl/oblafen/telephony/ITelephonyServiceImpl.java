/*
 * Wraps a remote ITelephonyService binder as a local TelephonyService. Each call is forwarded to
 * iService, and returned session, XDMS and Broadworks binders are wrapped in their local adapter
 * classes. Events flow the other way: the constructor registers two binder listeners, and their
 * callbacks read copies of the listeners and mmtelListeners lists kept here. Those two lists are
 * the state shared across threads, and every read or write of them after construction goes through
 * a synchronized method. The client lifecycle hooks do nothing, and getName and getState return
 * constants.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdmsImpl;
import android.content.Intent;
import android.os.RemoteException;
import android.view.Surface;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.mmtel.MMtelListener;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.SupplementaryServices;
import oblafen.telephony.CallForwardControl;
import oblafen.telephony.SharedCallAppearanceController;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Client-side adapter that forwards every TelephonyService call across the binder to iService.
 * Remote failures become unchecked RuntimeExceptions, except in makeCall and makeVideoCall, which
 * throw OblafenException(3) instead.
 */
public class ITelephonyServiceImpl implements TelephonyService {

	/**
	 * Telephony event listeners, kept in the order added and without duplicates. The initial
	 * capacity of 3 only sizes the first backing array; more listeners can still be added.
	 */
	private final ArrayList<TelephonyServiceListener> listeners = new ArrayList<TelephonyServiceListener>(3);
	/**
	 * MMtel session event listeners, with the same ordering and duplicate rules as listeners.
	 */
	private final ArrayList<MMtelListener> mmtelListeners = new ArrayList<MMtelListener>(3);
	/**
	 * The remote binder that every forwarding method calls. It is fixed at construction.
	 */
	private final ITelephonyService iService;
	/**
	 * Cached SCA wrapper. It stays null until the first successful getBroadworksSca call builds
	 * it.
	 */
	private IBroadworksScaImpl broadworksSca;

	public ITelephonyServiceImpl(ITelephonyService iService) throws RemoteException {
		this.iService = iService;
		// Both lists are filled in by their field initializers before this body runs. A callback
		// that arrives as soon as a binder is registered therefore finds empty lists, not null. If
		// this first registration succeeds and the next one throws RemoteException, the
		// constructor fails, but the telephony listener binder stays registered with iService.
		iService.addTelephonyServiceListener(new ITelephonyServiceListenerBinder(this));
		iService.addMMtelListener(new IMMTelSessionListenerBinder(this));
	}

	/**
	 * The client is ignored; this adapter needs nothing beyond the iService passed to the
	 * constructor.
	 */
	@Override
	public void onInit(OblafenClient client) {
	}

	@Override
	public String getName() {
		return "telephony";
	}

	public int getState() {
		// A constant, returned without calling iService, so it does not follow any remote state.
		return 4;
	}

	@Override
	public void terminate() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void onConnectionStateChanged(int status) {
	}

	@Override
	public synchronized void addMMtelSessionListener(MMtelListener l) {
		// The contains-then-add check keeps each listener at most once.
		if (!mmtelListeners.contains(l)) {
			mmtelListeners.add(l);
		}
	}

	@Override
	public synchronized void addTelephonyServiceListener(TelephonyServiceListener l) {
		// A repeated add is ignored. Equality follows the listener's equals, which is what
		// ArrayList.contains uses.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeMMtelSessionListener(MMtelListener l) {
		// ArrayList.remove drops only the first equal entry, which is enough because adds never
		// store duplicates. Removing a listener that was never added does nothing.
		mmtelListeners.remove(l);
	}

	@Override
	public synchronized void removeTelephonyServiceListener(TelephonyServiceListener l) {
		listeners.remove(l);
	}

	final synchronized TelephonyServiceListener[] getListeners() {
		// The copy lets the binder callbacks iterate without holding this lock. A listener can
		// then add or remove listeners during a callback without changing the delivery already in
		// progress.
		return listeners.toArray(new TelephonyServiceListener[listeners.size()]);
	}

	/**
	 * Returns a snapshot copy, taken under the lock that writers to mmtelListeners also take.
	 */
	final synchronized MMtelListener[] getMMtelListeners() {
		return mmtelListeners.toArray(new MMtelListener[mmtelListeners.size()]);
	}

	@Override
	public void setDisplaySurface(Surface wrap) {
		try {
			// The RemoteException stays attached as the cause of the RuntimeException, so callers
			// can still inspect it. This same pattern repeats in the forwarding methods below.
			iService.setDisplaySurface(wrap);
		} catch (RemoteException e) {
			// printStackTrace writes to standard error before the rethrow, so each remote failure
			// is logged here even if the caller later catches the RuntimeException.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setCameraSurface(int cameraId, Surface wrap) {
		try {
			iService.setCameraSurface(cameraId, wrap);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void answerCall(boolean byUser, boolean autoAddMmtel) {
		try {
			iService.answerCall(byUser, autoAddMmtel);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void hangUpCallWithId(String sessionId) {
		try {
			iService.hangUpCallWithId(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean holdCallWithId(String sessionId) {
		try {
			return iService.holdCallWithId(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean unholdCallWithId(String sessionId) {
		try {
			return iService.unholdCallWithId(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean canMakeCall(String uri) {
		try {
			return iService.canMakeCall(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getBackgroundCall() {
		try {
			// createSession turns a null result into null. This method therefore returns null when
			// the remote returns null, and otherwise returns a new wrapper on every call.
			return this.createSession(iService.getBackgroundCall());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getForegroundCall() {
		try {
			return this.createSession(iService.getForegroundCall());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession getRingingCall() {
		try {
			return this.createSession(iService.getRingingCall());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession pullCall(String uri) {
		try {
			// Like the other session getters, this can return null when iService does.
			return this.createSession(iService.pullCall(uri));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession pullCallFromDialog(String dialogId) {
		try {
			return this.createSession(iService.pullCallFromDialog(dialogId));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public MMtelSession getSessionWithId(String sessionId) {
		try {
			return this.createSession(iService.getSessionWithId(sessionId));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getAllIds() {
		try {
			// The id array is returned exactly as the remote call gives it. Nothing here copies it
			// or handles null.
			return iService.getAllIds();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private MMtelSession createSession(IMMTelSession iMSession) {
		// A new IMMTelSessionImpl is built for each non-null binder. Two lookups of the same
		// session therefore give two distinct wrapper objects.
		return iMSession == null ? null : new IMMTelSessionImpl(iMSession);
	}

	@Override
	public boolean hasBackgroundCall() {
		try {
			return iService.hasBackgroundCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasForegroundCall() {
		try {
			return iService.hasForegroundCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasRingingCall() {
		try {
			return iService.hasRingingCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession makeCall(String dst, String publicUsername, boolean srvcc, String thirdPartyIdentity, String[] extraHeaders) throws OblafenException {
		try {
			// A null result is treated the same as a remote failure: both surface as
			// OblafenException(3).
			IMMTelSession iSession = iService.makeCall(dst, publicUsername, srvcc, thirdPartyIdentity, extraHeaders);
			if (iSession == null) {
				throw new OblafenException(3);
			}
			return new IMMTelSessionImpl(iSession);
		} catch (RemoteException e) {
			e.printStackTrace();
			// The RemoteException is not attached to the OblafenException, so only the printed
			// stack trace keeps its details. Code 3 is the same code used for a null session.
			throw new OblafenException(3);
		}
	}

	@Override
	public MMtelSession makeVideoCall(String dst, String publicUsername) throws OblafenException {
		try {
			// Unlike createSession, a null result here throws instead of returning null.
			IMMTelSession iSession = iService.makeVideoCall(dst, publicUsername);
			if (iSession == null) {
				throw new OblafenException(3);
			}
			return new IMMTelSessionImpl(iSession);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new OblafenException(3);
		}
	}

	@Override
	public void rejectCall() {
		try {
			iService.rejectCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getCallState() {
		try {
			return iService.getCallState();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCallOnHold(String callId) {
		try {
			return iService.isCallOnHold(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getCallPrivacy() {
		try {
			return iService.getCallPrivacy();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setCallPrivacy(int mode) {
		try {
			iService.setCallPrivacy(mode);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean acceptVideoOffer(String callId) {
		try {
			return iService.acceptVideoOffer(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void offerVideo(String callId) {
		try {
			iService.offerVideo(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean removeVideo(String callId) {
		try {
			return iService.removeVideo(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean holdVideoCallWithId(String callId) {
		try {
			return iService.holdVideoCallWithId(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isVideoOnHold(String callId, boolean isLocallyHeld) {
		try {
			return iService.isVideoOnHold(callId, isLocallyHeld);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean unholdVideoCallWithId(String callId) {
		try {
			return iService.unholdVideoCallWithId(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void cancelOutgoingOffer(String callId) {
		try {
			iService.cancelOutgoingOffer(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void rejectVideoOffer(String callId) {
		try {
			iService.rejectVideoOffer(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean canUnholdCall(String callId) {
		try {
			return iService.canUnholdCall(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setSpeakerMode(boolean isOn) {
		try {
			iService.setSpeakerMode(isOn);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void answerAsRegularCall() {
		try {
			iService.answerAsRegularCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void takeMediaCall(Intent intent) {
		try {
			iService.takeMediaCall(intent);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	// -------------------------------------------------------------
	// ------------------ MMtel Supplementary--------------------
	// ------------------------------------------------------------
	@Override
	public boolean canMergeCall(String sessionId1, String sessionId2) {
		try {
			return iService.canMergeCall(sessionId1, sessionId2);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Merges sessions into conference call
	 * @param sessionId1 mmtel session Id
	 * @param sessionId2 mmtel session Id
	 * @return the conference session
	 */
	@Override
	public MMtelSession mergeCall(String sessionId1, String sessionId2) {
		try {
			// The conference session goes through createSession, so a null from the remote side
			// gives null rather than an exception.
			return this.createSession(iService.mergeCall(sessionId1, sessionId2));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean addToConferenceCall(String conferenceId, String numberId) {
		try {
			return iService.addToConferenceCall(conferenceId, numberId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getParticipants(String sessionId) {
		try {
			return iService.getParticipants(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void dropConfParticipant(String sessionId, String participantId) {
		try {
			iService.dropConfParticipant(sessionId, participantId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isConferenceCall(String sessionId) {
		try {
			return iService.isConferenceCall(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public SupplementaryServices getTasXdms() {
		try {
			ITasXdms iTas = iService.getTasXdms();
			// A new ITasXdmsImpl is built around iTas on every call. Unlike getBroadworksSca,
			// nothing is cached.
			return new ITasXdmsImpl(iTas);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean forwardCall(final String phoneNumber, final String dst, final boolean mmtel) {
		try {
			return iService.forwardCall(phoneNumber, dst, mmtel);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public boolean addLineToCallGroup(String identity, String callGroupIdentity) {
		try {
			return iService.addLineToCallGroup(identity, callGroupIdentity);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public String[] getCallGroupLines() {
		try {
			return iService.getCallGroupLines();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public String[] getCallGroupLabels() {
		try {
			return iService.getCallGroupLabels();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public boolean removeLineFromCallGroup(String identity) {
		try {
			return iService.removeLineFromCallGroup(identity);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	@Override
	public String[] getCallGroupOngoingCalls() {
		try {
			return iService.getCallGroupOngoingCalls();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public SharedCallAppearanceController getBroadworksSca() {
		try {
			// After the first success, the cached wrapper is returned without any binder call. A
			// RemoteException leaves the field null, so the next call asks the remote again.
			if(broadworksSca != null){
				return broadworksSca;
			}
			IBroadworksSca iBwSca = iService.getBroadworksSca();
			broadworksSca = new IBroadworksScaImpl(iBwSca);
			return broadworksSca;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public CallForwardControl getBroadworksFeatures() {
		try {
			IBroadworksFeatures iBwFeatures = iService.getBroadworksFeatures();
			// Not cached: each call fetches the features binder again and builds a new wrapper.
			return new IBroadworksFeaturesImpl(iBwFeatures);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void answerCall(boolean byUser, int modtype) {
		try {
			// This overload calls the remote answerCallWithVideoMode, while answerCall(boolean,
			// boolean) calls the remote answerCall.
			iService.answerCallWithVideoMode(byUser, modtype);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setAudioGain(int gain) {
		try {
			iService.setAudioGain(gain);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getAudioGain() {
		try {
			return iService.getAudioGain();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public MMtelSession createConfCall(String[] numbers, int videoMode) {
		try {
			IMMTelSession iSession = iService.createConfCall(numbers, videoMode);
			// The same null rule as createSession, written inline.
			return iSession == null ? null : new IMMTelSessionImpl(iSession);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean hasRtt(String callId) {
		try {
			return iService.hasRtt(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean sendRttTyped(String callId, String text) {
		try {
			return iService.sendRttTyped(callId, text);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public DialogInfo[] getDialogInfos() {
		try {
			return iService.getDialogInfos();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean handleDialString(String number) {
		try {
			return iService.handleDialString(number);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isVoiceToVideoUpgradePossible(String callId) {
		try {
			return iService.isVoiceToVideoUpgradePossible(callId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getCodecSource(int codecId) {
		try {
			return iService.getCodecSource(codecId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean giveCodecOwnershipToStack(int codecId, String sessionId) {
		try {
			return iService.giveCodecOwnershipToStack(codecId, sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCSCallActive() {
		try {
			// This and each of the call-state queries below make their own binder call. Several
			// checks in a row can therefore see the remote call state change between them.
			return iService.isCSCallActive();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCallInCall() {
		try {
			return iService.isCallInCall();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCallIdle() {
		try {
			return iService.isCallIdle();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isCallRinging() {
		try {
			return iService.isCallRinging();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void prepareVideoViews(String id, Surface farendSurface, Surface localSurface) {
		try {
			// The public name prepareVideoViews maps to the remote prepareVideo. Any Exception is
			// caught here, not only RemoteException, and it is wrapped without printing a stack
			// trace. A RuntimeException from the call thus arrives wrapped inside another
			// RuntimeException.
			iService.prepareVideo(id, farendSurface, localSurface);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
