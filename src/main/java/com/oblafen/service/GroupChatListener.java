package com.oblafen.service;

import android.content.Intent;
import android.text.TextUtils;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

class GroupChatListener implements RcsGroupChatListener {

	final ListenerRegistry service;

	GroupChatListener(final ListenerRegistry s) {
		service = s;
	}

	/**
	 * This method is called when notification of a new group chat sess come in.
	 * 
	 * @param contribId
	 *            The contribution ID.
	 * @param initiator
	 *            The initiator of the group chat.
	 */
	@Override
	public void onNewGroupChat(final String contribId, final String initiator,
			final String[] subscribers, final int arg3) {
		// Requires an active client session, because this config read sits outside the try below.
		final OblafenClient oblafenClient = ClientSession.getClient();
		// Only the exact string "0" counts as disabled. A missing value or any other value sends
		// no broadcast.
		final boolean isGroupChatAutoAcceptDisabled = "0".equals(oblafenClient
				.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));
		Log.logMessage(
				"IntentNoficationHelper: onNewGroupChat: isGroupChatAutoAcceptDisabled=",
				isGroupChatAutoAcceptDisabled);

		// Send broadcast only RCS.AUTO_ACCEPT_GROUP_CHAT is set to 0(disabled).
		if (isGroupChatAutoAcceptDisabled) {

			// Failures in the lookup or the broadcast are logged and swallowed.
			try {
				final RcsGroupChatService gc = (RcsGroupChatService) oblafenClient
						.getService("groupchat");
				final RcsGroupChatInfo groupChatInfo = gc
						.getGroupChatInfo(contribId);

				final Intent intent = new Intent("com.oblafen.service.im.INCOMING_GROUP_CHAT");
				intent.putExtra("contribId", contribId);
				intent.putExtra("initiator", initiator);

				// The subject is optional: a null info or an empty subject just omits the extra.
				if (groupChatInfo != null
						&& !TextUtils.isEmpty(groupChatInfo.subject)) {
					intent.putExtra("subject", groupChatInfo.subject);
				}
				service.broadcastIntent(intent);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method is called when a group chat message from another user is
	 * received.
	 */
	@Override
	public void onGroupMessage(final String arg0, final String arg1,
			final String arg2, final String arg3, final String arg4,
			final int arg5) {
	}

	/**
	 * This method is called when the group chat membership changes.
	 */
	@Override
	public void onParticipantChange(final String arg0, final String arg1,
			final int arg2, final int arg3) {
	}

	/**
	 * This method is called when the connectivity of a group chat changes.
	 */
	@Override
	public void onConnectivityChange(final String arg0, final int arg1) {
	}

	@Override
	public void onComposing(final String arg0, final String[] arg1) {
	}

	@Override
	public void onChatMessageFailed(final String arg0, final String arg1,
			final int arg2) {
	}

	@Override
	public void onChatMessageSucceeded(final String arg0, final String arg1) {
	}

}
