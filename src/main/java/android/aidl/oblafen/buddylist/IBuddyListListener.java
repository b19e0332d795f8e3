/*
 * Contract for the callbacks the buddy-list service pushes to a client. IBuddyListListener$Stub
 * implements the receiving side and IBuddyListListener$Stub$Proxy the sending side, and any method
 * reached through the proxy can throw RemoteException.
 */
package android.aidl.oblafen.buddylist;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Buddy list and presence callbacks; registered with IBuddyListService.addBuddyListListener.
 * Buddy lists travel as lists of IBuddy.
 */
public interface IBuddyListListener extends IInterface {
	void onBuddiesChanged(List buddies) throws RemoteException;

	void onIBuddyListUpdated() throws RemoteException;

	void onGotPresenceFromHardstate() throws RemoteException;

	void onRequestSNContactListFailed() throws RemoteException;

	void onSNCmdFailure(int reason, String text) throws RemoteException;

	void onSNCmdResponse(int responseCode, String responseText, String uri) throws RemoteException;

	void onSNContactList(List buddies) throws RemoteException;

	void onSnsEvent(int type, int subtype, String uri) throws RemoteException;

	void onSubmitSNContactList(boolean success) throws RemoteException;

	/**
	 * watchers arrives as null when the sender passed null, because a null array crosses the
	 * binder as length -1.
	 */
	void onWatcherUpdate(Watcher[] watchers) throws RemoteException;

	/**
	 * uid may be null, since it is carried behind a presence marker.
	 */
	void onServiceCapsUpdated(boolean success, Uri uid, int caps) throws RemoteException;

	void onDiscoverUserNetworkFinished(String uid, boolean success, boolean isSameNetwork, String mcc) throws RemoteException;

	void onConfigurationChanged() throws RemoteException;

	void onXdmsOperationResult(int requestId, boolean isSuccessful) throws RemoteException;
}
