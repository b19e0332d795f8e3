/*
 * Declares the calls a client makes on the RCS messaging service across Binder. The calls cover
 * opening and ending a chat per URI, sending text and large files, keeping a blocked-URI list,
 * reading and setting composing state, marking messages displayed, and adding or removing two
 * kinds of listener. Every method throws RemoteException, so a caller that reaches the service
 * through a proxy must handle a failed or dead remote side.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.im.IIMSession;
import android.aidl.oblafen.im.IIMSession$Stub;
import android.aidl.oblafen.im.IInstantMessageListener;
import android.aidl.oblafen.im.IInstantMessageListener$Stub;
import android.aidl.oblafen.im.IIsComposingListener;
import android.aidl.oblafen.im.IIsComposingListener$Stub;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * RCS one-to-one messaging as served by IRcsMessagingServiceBinder and used through
 * IRcsMessagingServiceImpl.
 */
public interface IRcsMessagingService extends IInterface {
	void chatOpened(String uri) throws RemoteException;

	void endChat(String uri) throws RemoteException;

	/**
	 * The listener is passed as a Binder interface, so the service can call back into the caller's
	 * process.
	 */
	void addInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

	void addIsComposingListener(IIsComposingListener listener) throws RemoteException;

	void addBlockedUri(String uri) throws RemoteException;

	int markMessageAsDisplayed(String messageId, String remoteUri) throws RemoteException;

	boolean isComposing(String uuid) throws RemoteException;

	void notifyIsComposing(String uuid, boolean state) throws RemoteException;

	void removeInstantMessageListener(IInstantMessageListener listener) throws RemoteException;

	void removeIsComposingListener(IIsComposingListener listener) throws RemoteException;

	void sendMessage(String to, String msg) throws RemoteException;

	String[] getBlockedList() throws RemoteException;

	void removeBlockedUri(String uri) throws RemoteException;

	boolean isBlockedUri(String uri) throws RemoteException;

	/**
	 * The result is a separate Binder interface, so later calls on the conference go to that
	 * session object and not to this service.
	 */
	IIMSession extendToConference(String callId, String[] participants, String subject) throws RemoteException;

	int getPendingVoicemailCount() throws RemoteException;

	void sendFileInLargeMode(String to, String filePath) throws RemoteException;
}
