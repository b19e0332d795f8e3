package android.aidl.oblafen.history;

import android.os.IInterface;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * History callbacks; set with IHistoryService.setListener. onNewHistoryEntry answers whether
 * the entry is fresh.
 */
public interface IHistoryServiceListener extends IInterface {
	/**
	 * The boolean returns to the service in the reply. The entry may be null.
	 */
	boolean onNewHistoryEntry(HistoryEntry entry) throws RemoteException;

	void onHistoryEntryUpdated(HistoryEntry entry) throws RemoteException;

	void onGroupChatEntryUpdated(GroupChatEntry entry) throws RemoteException;
}
