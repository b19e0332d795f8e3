/*
 * Callbacks the group chat service pushes to a client process, one method per kind of event, each
 * keyed by chat id. Any of them can throw RemoteException; IRcsGroupChatServiceBinder removes a
 * listener whose call fails with DeadObjectException and only logs other failures.
 */
package android.aidl.oblafen.chat;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Group chat callbacks; registered with IRcsGroupChatService.addGroupChatListener. Arguments
 * keep the order of oblafen.chat.RcsGroupChatListener.
 */
public interface IRcsGroupChatListener extends IInterface {
	void onNewGroupChat(String chatId, String subject, String[] participants, int type) throws RemoteException;

	void onGroupMessage(String chatId, String formattedSender, String senders, String msgId, String mime, int state) throws RemoteException;

	void onParticipantChange(String chatId, String uri, int change, int state) throws RemoteException;

	void onConnectivityChange(String chatId, int state) throws RemoteException;

	void onComposing(String chatId, String[] composing) throws RemoteException;

	void onChatMessageFailed(String chatId, String msgId, int reason) throws RemoteException;

	void onChatMessageSucceeded(String chatId, String msgId) throws RemoteException;
}
