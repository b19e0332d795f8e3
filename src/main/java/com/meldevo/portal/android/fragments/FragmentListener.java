package com.meldevo.portal.android.fragments;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Implemented by fragments that want the OblafenView callbacks of their OblafenFragmentActivity,
 * which forwards each call to every attached fragment of this type.
 */
public interface FragmentListener
{
	/**
	 * Every callback must be implemented; a fragment that has no use for one leaves it empty.
	 */
	public void onBuddyListUpdate(Buddy[] mlist);
	public void onWatcherListUpdate(Watcher[] mlist);
	public void onTransfer(boolean receiving, Uri uri, int progress);
	public void onCleanup();
	public void onUserLeave();
	public void onForeground();
	public void refreshFragments();
	public void onModeChanged(int mode);
	public void onNotify(String msg, boolean eject, boolean alert, String uri);

	/**
	 * Returning true flags the entry for the activity's filterHistory.
	 */
	public boolean isHistoryFlagged(HistoryEntry entry);
}
