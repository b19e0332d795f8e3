/*
 * Declares the four callbacks the messaging service makes to a registered client: an incoming
 * message with raw content and headers, the outcome of a sent message, a pending voicemail count,
 * and a stored-message notice. Each callback may throw RemoteException when delivered across
 * processes.
 */
package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Page-mode message callbacks; set with IInstantMessagingService.setInstantMessageListener.
 */
public interface IInstantMessageListener extends IInterface {
	void onInstantMessageReceived(String from, String to, String contributionId, byte[] content, String contentType, Map headers) throws RemoteException;

	void onInstantMessageSentConfirmation(String contributionId, boolean accepted, int statusCode, String reasonPhrase) throws RemoteException;

	void onPendingVoicemailIndicator(int newMsgCount, String uri) throws RemoteException;

	void onMessageStored(String id, String from, String to) throws RemoteException;
}
