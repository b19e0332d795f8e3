/*
 * Publishes presence changes and watcher updates as broadcasts. Each non-null buddy in a change
 * batch becomes its own PRESENCE_CHANGED Intent, so a batch of three buddies yields three
 * broadcasts. Watcher updates send a bare WATCHER_UPDATE with no watcher data. The remaining
 * buddy-list, social-network, capability and configuration callbacks are empty.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

class PresenceListener implements BuddyListListener {

	final ListenerRegistry service;

	PresenceListener(final ListenerRegistry s) {
		service = s;
	}

	@Override
	public void onBuddiesChanged(final Buddy[] arg) {
		// A null array and an empty array both end the method without broadcasting.
		if (arg == null) {
			return;
		}

		if (arg.length > 0) {
			for (final Buddy b : arg) {
				// Null entries are skipped, so the rest of the batch is still reported.
				if (b == null) {
					continue;
				}

				final String query = b.getUri();

				final Intent intent = new Intent();
				intent.setAction("com.oblafen.service.presence.PRESENCE_CHANGED");
				intent.putExtra("uri", query);
				intent.putExtra("name", b.getDisplayName());
				if (b.tagLine != null) {
					intent.putExtra("tagLine", b.tagLine);
				}
				final int prescState = b.presenceStatus;
				// The status number is used as an index into ListenerRegistry.presenceStatuses
				// only when it is in range. Otherwise "state" is omitted, and the buddy is still
				// broadcast with its uri and name.
				if (prescState > -1
						&& prescState < ListenerRegistry.presenceStatuses.length) {
					intent.putExtra("state",
							ListenerRegistry.presenceStatuses[prescState]);
				}
				service.broadcastIntent(intent);
			}
		}

	}

	@Override
	public void onBuddyListUpdated() {
	}

	@Override
	public void onGotPresenceFromHardstate() {
	}

	@Override
	public void onRequestSNContactListFailed() {
	}

	@Override
	public void onSNCmdFailure(final int arg0, final String arg1) {
	}

	@Override
	public void onSNCmdResponse(final int arg0, final String arg1,
			final String arg2) {
	}

	@Override
	public void onSNContactList(final BuddyList arg0) {
	}

	@Override
	public void onSnsEvent(final int arg0, final int arg1, final String arg2) {
	}

	@Override
	public void onSubmitSNContactList(final boolean arg0) {
	}

	@Override
	public void onWatcherUpdate(final Watcher[] arg0) {
		final Intent intent = new Intent();
		intent.setAction("com.oblafen.service.presence.WATCHER_UPDATE");
		service.broadcastIntent(intent);
	}

	@Override
	public void onServiceCapsUpdated(final boolean arg0, final Uri arg1,
			final int arg2) {
	}

	@Override
	public void onDiscoverUserNetworkFinished(final String arg0,
			final boolean arg1, final boolean arg2, final String arg3) {
	}

	@Override
	public void onConfigurationChanged() {
	}

	@Override
	public void onXdmsOperationResult(final int arg0, final boolean arg1) {
	}

}
