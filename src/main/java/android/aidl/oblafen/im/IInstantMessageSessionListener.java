/*
 * Declares the six events the messaging service reports for chat sessions, each keyed by a
 * contribution id: a message failed, was received or succeeded, the participant list changed, the
 * session state changed, or an incoming session arrived. Implementations run on the receiving side
 * through IInstantMessageSessionListener$Stub.
 */
package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.im.IMParticipant;

/**
 * Session-mode (chat) callbacks; set with IInstantMessagingService.setSessionListener.
 */
public interface IInstantMessageSessionListener extends IInterface {
	void onInstantMessageFailed(String contributionId, String from, int error, String message) throws RemoteException;

	void onInstantMessageReceived(String contributionId, boolean isComposing, String from, String contentType, byte[] content, String file) throws RemoteException;

	void onInstantMessageSuccessful(String contributionId, String from) throws RemoteException;

	void onParticipantsUpdate(String contributionId, IMParticipant[] participants) throws RemoteException;

	void onSessionStateChanged(String contributionId, boolean isGroup, int status) throws RemoteException;

	void onIncomingChatSession(String contributionId, boolean isMessage) throws RemoteException;
}
