/*
 * Methods the activity bases implement: event callbacks with no result, boolean queries, and a way
 * to finish the view. Through TelephonyListener2 it also carries onForeground, which each base
 * calls from onResume.
 */
package com.meldevo.portal.android;

import android.content.Context;

import com.meldevo.portal.controllers.TelephonyListener2;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

public interface OblafenView extends TelephonyListener2
{

	public void onBuddyListUpdate(Buddy[] mlist);
	public void onWatcherListUpdate(Watcher[] mlist);
	
	public void onStatusChanged(int mode, String name);
	public void onModeChanged(int mode);
	public void onNotify(String word, boolean rwi, boolean rwiAlert, String uri);

	public void onTransfer(boolean receiving, Uri uri,int progress);
	
	/**
	 * In the bases shown, filterHistory, consumeText and handleUri return false by default.
	 */
	public boolean filterHistory(HistoryEntry entry);
	public boolean consumeText(String text);
	public boolean handleUri(Uri uri);
	public boolean isBusy();

	
	public void onUserLeave();
	
	public boolean isPinned();

	public void refreshFragments();

	public void finishImmediately();

	public Context getHostContext();
	public int getMenuId();
	
	public void onBackground();
	public void onTeardown();
	public void onReset();

	
		
}
