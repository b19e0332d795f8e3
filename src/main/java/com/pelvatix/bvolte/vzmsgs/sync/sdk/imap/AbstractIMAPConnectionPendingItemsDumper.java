/*
 * Counts pending sync items by category, along with mapping rows and device SMS and MMS totals,
 * and logs all of them as one debug block off the main thread. doInBackground builds SQL selection
 * strings from SyncItem priority and action values and runs each one through the connection's
 * getCount. The mapping-table counts run while the connection mapper's write lock is held, and the
 * lock is released in finally so an exception cannot leave it held. Nothing is returned or stored;
 * the log entry is the only output.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap;

import android.os.AsyncTask;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

/**
 * This package-private AsyncTask does work only after a caller invokes execute, and it reads the
 * connection's package-visible getCount, mapper and context.
 */
class AbstractIMAPConnectionPendingItemsDumper extends AsyncTask<Void, Void, Void> {
    final AbstractIMAPConnection connection;

    AbstractIMAPConnectionPendingItemsDumper(AbstractIMAPConnection connection) {
        this.connection = connection;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Send items have priorities in the range (SEND_MIN, SEND_MAX], and the trailing clause
        // also drops anything at or below DEFFERED.
        String pendingSend = "( priority<=" + SyncItem.ItemPriority.SEND_MAX.getValue()
                + " AND priority>" + SyncItem.ItemPriority.SEND_MIN.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue();

        // SQLite accepts == as equality, so this matches exactly the deferred priority; it is the
        // only selection here that does not exclude deferred items.
        String pendingDeffered = "priority==" + SyncItem.ItemPriority.DEFFERED.getValue();

        // For example, with READ = 3 and DEFFERED = 0 this yields "( action=3 ) AND priority>0",
        // which counts non-deferred read items.
        String pendingRead = "( action=" + SyncItem.ItemAction.READ.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue();

        String pendingDelete = "( action=" + SyncItem.ItemAction.DELETE.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue();

        String pendingAttachment = "( action=" + SyncItem.ItemAction.FETCH_ATTACHMENT.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue();

        // The four fetch-type actions are OR-ed inside parentheses, so the priority filter applies
        // to the whole group and not just to the last action.
        StringBuffer buffer = new StringBuffer();
        buffer.append("(action=" + SyncItem.ItemAction.FETCH_MESSAGE.getValue());
        buffer.append(" OR action=" + SyncItem.ItemAction.FETCH_MESSAGE_HEADERS.getValue());
        buffer.append(" OR action=" + SyncItem.ItemAction.FETCH_MESSAGE_WIFI.getValue());
        buffer.append(" OR action=" + SyncItem.ItemAction.FULLSYNC.getValue());
        buffer.append(") AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue());
        String pendingFetch = buffer.toString();

        String pendingRestore = "( priority<=" + SyncItem.ItemPriority.RESTORE_MAX.getValue()
                + " AND priority<=" + SyncItem.ItemPriority.RESTORE_MIN.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.INITIALSYNC_MAX.getValue();

        // The result of this selection is logged under the "XConv List" label.
        String priority = "( priority<=" + SyncItem.ItemPriority.INITIALSYNC_MAX.getValue()
                + " AND priority<=" + SyncItem.ItemPriority.INITIALSYNC_MIN.getValue()
                + " ) AND priority>" + SyncItem.ItemPriority.DEFFERED.getValue();

        // Each count is a separate query, so the totals can come from different moments and need
        // not add up to one consistent snapshot.
        long initializedSync = connection.getCount(SyncItem.CONTENT_URI, priority);
        long pendingSendCount = connection.getCount(SyncItem.CONTENT_URI, pendingSend);
        long pendingReadCount = connection.getCount(SyncItem.CONTENT_URI, pendingRead);
        long pendingDeleteCount = connection.getCount(SyncItem.CONTENT_URI, pendingDelete);
        long pendingFetchCount = connection.getCount(SyncItem.CONTENT_URI, pendingFetch);
        long pendingAttachmentCount = connection.getCount(SyncItem.CONTENT_URI, pendingAttachment);
        long pendingRestoreCount = connection.getCount(SyncItem.CONTENT_URI, pendingRestore);
        long pendingDefferedCount = connection.getCount(SyncItem.CONTENT_URI, pendingDeffered);

        long smsCount;
        long mmsCount;
        long mappingCount;
        long mappedCount;
        long unMappedSmsVmaCount;
        long unMappedSmsSmscCount;
        long unMappedMmsVmaCount;
        long unMappedMmsMmscCount;
        long pendingUIEventsCount;
        long pendingVMAEventsCount;
        // The write lock covers only the eight mapping-table queries; the SyncItem counts above
        // and the SMS and MMS counts below run without it.
        connection.mapper.acquireWriteLock();
        try {
            mappingCount = connection.getCount(VMAMapping.CONTENT_URI, "_id > 0");
            mappedCount = connection.getCount(VMAMapping.CONTENT_URI, "luid > 0 AND uid > 0");
            // A row with source_created_from=2 counts as unmapped when luid<=0, and any other row
            // when uid<=0; type 1 and type 2 split these into the SMS and MMS lines of the log.
            unMappedSmsVmaCount = connection.getCount(VMAMapping.CONTENT_URI, " (luid <= 0 ) AND ( type=1 AND source_created_from=2)");
            unMappedSmsSmscCount = connection.getCount(VMAMapping.CONTENT_URI, " (uid <= 0 ) AND ( type=1 AND source_created_from != 2)");
            unMappedMmsVmaCount = connection.getCount(VMAMapping.CONTENT_URI, " (luid <= 0 ) AND ( type=2 AND source_created_from=2)");
            unMappedMmsMmscCount = connection.getCount(VMAMapping.CONTENT_URI, " (uid <= 0 ) AND ( type=2 AND source_created_from!=2)");
            pendingUIEventsCount = connection.getCount(VMAMapping.CONTENT_URI, "pending_ui_events > 0");
            pendingVMAEventsCount = connection.getCount(VMAMapping.CONTENT_URI, "vmaflags > 0");
        } finally {
            connection.mapper.releaseWriteLock();
        }


        // SMS rows are counted with no selection, while MMS rows are counted through SqliteWrapper
        // on the connection's context with an m_type filter.
        smsCount = connection.getCount(VZUris.getSmsUri(), null);
        mmsCount = SqliteWrapper.getCount(connection.context, VZUris.getMmsUri(), "m_type=128 OR m_type=132", null, null);

        // The labels and their order are the only record of which query produced which number.
        StringBuilder builder = new StringBuilder("\n==============================================");
        builder.append("\nPending Syncitems");
        builder.append("\nXConv List:").append(initializedSync);
        builder.append("\nRead      :").append(pendingReadCount);
        builder.append("\nDelete    :").append(pendingDeleteCount);
        builder.append("\nAttachment:").append(pendingAttachmentCount);
        builder.append("\nSend      :").append(pendingSendCount);
        builder.append("\nFetch     :").append(pendingFetchCount);
        builder.append("\nRestore   :").append(pendingRestoreCount);
        builder.append("\nDeffered  :").append(pendingDefferedCount);
        builder.append("\nSms Count :").append(smsCount);
        builder.append("\nMms Count :").append(mmsCount);
        builder.append("\nMapping   :").append(mappingCount);
        builder.append("\nMapped    :").append(mappedCount);
        builder.append("\nUnmapped SMS(VMA) :").append(unMappedSmsVmaCount);
        builder.append("\nUnmapped SMS(SMSC):").append(unMappedSmsSmscCount);
        builder.append("\nUnmapped MMS(VMA) :").append(unMappedMmsVmaCount);
        builder.append("\nUnmapped MMS(MMSC):").append(unMappedMmsMmscCount);
        builder.append("\nPending UI events :").append(pendingUIEventsCount);
        builder.append("\nPending VMA events:").append(pendingVMAEventsCount);
        builder.append("\n==============================================");
        Logger.debug(builder.toString());

        // AsyncTask<Void, Void, Void> needs a null return, and no onPostExecute follows because
        // all output is already logged.
        return null;
    }
}
