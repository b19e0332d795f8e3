/*
 * Callbacks from the IMAP connections to the app: connection status per connection type, account
 * errors and per-item send errors as integer codes, typing changes per conversation, requests for
 * user confirmation, sync progress counts, and attachment files once downloaded, given as a Uri.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

import android.net.Uri;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.IMAPConnectionType;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.util.ArrayList;

/**
 * Told by the IMAP connections of their state and of what happens on them.
 */
public interface IMAPConnectionListener {
    void onConnectionStatusChanged(IMAPConnectionType imapConnectionType, int connectionStatus);

    void onAccountError(int errorCode);

    void onMessageSendError(SyncItem item, int errorCode);

    void onTyping(String conversationId, ArrayList extn, boolean typing);

    void requestUserConfirmation(int message);

    void syncing(int totalSynced, int cycle, int connectionType);

    void onAttachementDownload(Uri fileUri);
}
