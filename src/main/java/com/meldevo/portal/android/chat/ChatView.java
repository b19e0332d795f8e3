/*
 * Defines what a chat screen exposes: status, text and image messages, buddy and watcher lists,
 * history entries, scrolling, dismissal and refresh. Because it also extends View.OnClickListener
 * and PortalListener, one implementation receives both button clicks and portal events.
 */
package com.meldevo.portal.android.chat;

import android.view.View;

import com.meldevo.portal.controllers.PortalListener;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

public interface ChatView extends View.OnClickListener, PortalListener {

	public void setStatus(int status);

	public void showMessage(String displayName, boolean myMessage, boolean inMasterChatRequest, String text);

	public void showImage(boolean myMessage, Uri from, int fileId);

	public void setBuddies(Buddy[] buddy);

	public void setWatchers(Watcher[] watchers);

	public boolean addHistoryEntry(HistoryEntry entry);

	public void scrollToEnd();

	public void dismiss();

	public void refresh();

	@Override
	public void onClick(View v);

	@Override
	public void onPortalEvent();
}
