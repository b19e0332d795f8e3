package android.aidl.oblafen.im;

import android.aidl.nexos.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;

/**
 * One chat session held by the service: IIMSessionBinder serves an IMSession, IIMSessionImpl
 * wraps this back into an IMSession. Calls that fail return the failure, or null.
 */
public interface IIMSession extends IInterface {
	void accept() throws RemoteException;

	/**
	 * Returns null on success, otherwise the failure carried across the binder. Callers must check
	 * the result, because no OblafenException is thrown through this interface.
	 */
	IOblafenException addParticipant(String remoteUri) throws RemoteException;

	void dropConfParticipant(String remoteUri, String reason) throws RemoteException;

	String getContributionId() throws RemoteException;

	Uri getInitiatorUri() throws RemoteException;

	List getParticipants() throws RemoteException;

	String getRemoteDisplayName() throws RemoteException;

	String getRemoteUri() throws RemoteException;

	String getSessionId() throws RemoteException;

	/**
	 * The state number is passed through from IMSession unchanged.
	 */
	int getState() throws RemoteException;

	String getSubject() throws RemoteException;

	List getWhoIsComposing() throws RemoteException;

	void initGroupChat() throws RemoteException;

	boolean isGroupChat() throws RemoteException;

	boolean isIncoming() throws RemoteException;

	boolean isMostRecent() throws RemoteException;

	void notifyIsComposing(boolean isComposing) throws RemoteException;

	/**
	 * Same result contract as addParticipant.
	 */
	IOblafenException sendMessage(String message) throws RemoteException;

	void terminate() throws RemoteException;
}
