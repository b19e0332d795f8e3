/*
 * Declares the lookup, update, insert and delete operations on VMAMapping records, whose rows tie
 * the luid, uid, msgid, tid and smschecksum columns together. Lookups return one VMAMapping or a
 * List of them. Update and delete methods return the affected row count, and createMapping returns
 * the Uri of the new row.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping;

import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.List;

public interface MessageMapperDao {

    public VMAMapping findMappingByLuid(long luid);

    public List findSmsMapping(long threadId, long smsChecksum, int messageBox);

    public String getMessageId(long luid);

    public VMAMapping findMappingByUid(long uid);

    public VMAMapping findMappingByChecksum(int type, long checksum, long messageBox);

    public VMAMapping findMappingByMessageId(String messageId, int type);

    public VMAMapping findMappingByMsgIdAndBoxType(String messageId, int type, int boxType);

    public VMAMapping findMmsMapping(String msgid, boolean isIncoming);

    /**
     * In MessageMapperDaoImpl, isSUS limits the match to rows whose uid is not positive and isPROG
     * to rows whose luid is not positive, newest timeofmessage first.
     */
    public List findMappingsByChecksum(long checksum, long messageBox, boolean isSUS, boolean isPROG);

    public int updateMappingWithLuid(long id, long luid, long threadID);

    public int updateMessageIdAndFlags(long id, String msgId, int flags);

    public int updateFields(long id, String value);

    /**
     * In MessageMapperDaoImpl, each updateFields overload targets a single row by its _id.
     */
    public int updateFields(long id, long protocolId, String msgId);

    public int updateFields(long id, long luid, long threadId, long timeOfMessage);

    public int updateUID(long id, long protocolId);

    public int getPendingEvents(long id);

    public int addPendingUiReadEvent(long id, int pendingUIEvents);

    public int addPendingUiDeleteEventCode(long id, long newLuid, long oldLuid, int pendingUIEvents);

    public int deleteMapping(long id);

    public Uri createMapping(VMAMapping mapping);

    public VMAMapping findMappingByUidAndMsgId(long uid, String msgId);

    public List findMappingByThreadId(long threadId);

    public int updateFields(String column, long value, long id);

    public VMAMapping findMappingByUidOrMsgId(long uid, String msgId, int type);

    /**
     * In MessageMapperDaoImpl, returns the number of inserted rows, or -1 when the batch fails.
     */
    public int addInBatch(List messages);

    public List findMappingsByChecksum(String selection, String[] selectionArgs);

    public int updateFallBackMMS(long id, long luid, long threadId, long timeOfMessage);

    public boolean hasMapping(String selection);

    public VMAMapping findMapping(String selection);

    public VMAMapping findMapping(String selection, String[] selectionArgs, String sortOrder);

    public long findMaxUidMapping(long threadId);

    public int updateSentMessage(long id, String fullMessageId, int transportType);

    int getVMAMappingCount(long threadId);

}
