/*
 * Declares the instant-messaging calls shared by the stub that serves them and the proxy that
 * sends them; each method can throw RemoteException when the binder call fails.
 */
package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Instant messaging as served by IInstantMessagingServiceBinder and used through
 * IInstantMessagingServiceImpl. Each listener slot holds one callback; a later set replaces it.
 */
public interface IInstantMessagingService extends IInterface {
	/**
	 * Returns the String the implementation produces; the stub passes it back unchanged, and null
	 * can cross the binder.
	 */
	String sendMessage(String to, String message, boolean isComposing) throws RemoteException;

	/**
	 * content travels as a byte array and headers as a map; the stub rebuilds headers with its own
	 * class loader.
	 */
	String sendMessageWithHeaders(String to, byte[] content, String contentType, Map headers, boolean isComposing) throws RemoteException;

	void setInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

	void setIsComposingListener(IIsComposingListener listener) throws RemoteException;

	void setSessionListener(IInstantMessageSessionListener listener) throws RemoteException;

	/**
	 * Sessions are returned as binder objects, or as null, which the stub sends as a null binder.
	 */
	IIMSession getSessionForUser(String from) throws RemoteException;

	IIMSession getSessionWithId(String sessionId) throws RemoteException;

	IIMSession startGroupIMSession(String[] to, String subject, String uri) throws RemoteException;

	IIMSession rejoinGroupIMSession(String uri, String subject) throws RemoteException;

	String sendSmsOverIp(String to, String message) throws RemoteException;

	void leaveIMSessionWithContributionID(String contributionId) throws RemoteException;

	void leaveAllIMSession() throws RemoteException;

	/**
	 * A returned IOblafenException is reply data, not a thrown error; the stub marks null with a 0
	 * flag.
	 */
	IOblafenException sendMessageInSession(String sessionId, String message) throws RemoteException;

	IOblafenException addParticipantToSession(String sessionId, String participant) throws RemoteException;
}
