/*
 * Declares the group chat operations that IRcsGroupChatService$Stub dispatches and
 * IRcsGroupChatService$Stub$Proxy sends; each method maps to one transaction code, numbered in
 * declaration order.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;

/**
 * RCS group chat as served by IRcsGroupChatServiceBinder and used through
 * IRcsGroupChatServiceImpl. sendMessage carries the message id or the failure in an IOblafenResult.
 */
public interface IRcsGroupChatService extends IInterface {
	void addGroupChatListener(IRcsGroupChatListener listener) throws RemoteException;

	String createGroupChat(String[] participants, String subject, String geolocBlob) throws RemoteException;

	void setDisplayName(String chatId, String name) throws RemoteException;

	IOblafenResult sendMessage(String chatId, String body, String mime) throws RemoteException;

	void addParticipants(String chatId, String[] participants) throws RemoteException;

	void acceptGroupChat(String chatId) throws RemoteException;

	void rejectGroupChat(String chatId) throws RemoteException;

	void leaveGroupChat(String chatId) throws RemoteException;

	void sendComposingNotification(String chatId, boolean isComposing) throws RemoteException;

	/**
	 * May return null; the null then crosses binder as a 0 marker and reaches the caller as null.
	 */
	RcsGroupChatInfo getGroupChatInfo(String chatId) throws RemoteException;

	void leaveAllGroupChat() throws RemoteException;

	/**
	 * May return null, which reaches a remote caller as null rather than as an empty array.
	 */
	String[] getAllGroupChats() throws RemoteException;

	Uri[] getComposingNotifications(String chatId) throws RemoteException;
}
