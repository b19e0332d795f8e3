/*
 * Maintains mapping records that tie a local message row (luid and thread) to its server copy
 * (uid, message id and, for SMS, a checksum of address and body), and turns local read and delete
 * actions into queued sync events through SyncItemDao. Local messages enter through addMapping and
 * the enqueue methods, and server messages through createVMAMapping and the find...ForVMA lookups.
 * When a server-only mapping is later matched by a local message, its luid is filled in and the
 * local message time may be rewritten to the server time. The enqueue methods, addMapping and
 * getMessageId run under one write lock of the shared instance; message-store writes made here
 * carry vmaToken so addMapping and the store listener skip them, and the initial sync is only
 * queued after setDbLoadCompleted(true).
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.DeleteThreadResults;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.mms.util.VZMReentrantLock;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping.MessageMapperDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping.MessageMapperDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider.AccessChecker;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider.AccessType;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemAction;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem.ItemPriority;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * One shared instance is handed out by getInstance; its DAOs, message store and settings are
 * resolved once, when that instance is built.
 */
public class VMASyncMessageMapper implements AccessChecker {
    private static final boolean ACCESS_VIOLATION_FATAL = false;

    /**
     * Minimum gap, in whole seconds, between a local message time and its server time before the
     * local time is rewritten; isVMATimeUpdateRequired compares it against a difference of
     * seconds.
     */
    public static final int TIME_UPDATE_DIFFERENCE = 60;
    private static final String CHECKSUM_SMS_QUERY = "msgbox = ? AND smschecksum = ?";
    private static final String SMSC_SMS_QUERY = "luid = ? OR ( msgbox = ? AND luid = 0 AND smschecksum = ?)";
    private static final String MMSC_MMS_QUERY = "luid= ? OR ( msgbox = ? AND msgid = ?)";
    private static final String VMA_SMS_QUERY = "msgbox = ? AND (uid= ? OR msgid = ? OR (uid = 0 AND smschecksum = ?))";
    private static final String VMA_MMS_QUERY = "msgbox=? AND (uid = ? OR msgid = ? )";

    /**
     * Matches carriage returns, which computeChecksum strips from the body so a body stored with
     * CRLF line ends hashes the same as one with LF.
     */
    private static final Pattern crPat = Pattern.compile("\r");
    /**
     * SharedPreferences key of a counter that caps the hour-offset diagnostic in findByChecksum at
     * five entries in total, because the count is persisted rather than reset per run.
     */
    private static final String PREF_KEY_CHECKSUM_LOG = "checksumLog";

    private static VMASyncMessageMapper instance;
    /**
     * At or below this local message count, initiateSync treats the device as new and takes the
     * restore path instead of a full sync.
     */
    private static final long LOCAL_MAX_MSG_COUNT = 20;
    /**
     * Settings key of the flag written by setDbLoadCompleted and read by isDbLoadingCompleted;
     * once true, nothing here changes it back.
     */
    private static final String DB_LOADING_COMPLETE = "db.loading.status";
    public static final String REGISTER_LOADLISTENER = "vma.register.loadlistener";;
    /**
     * Day window for isOlderMessage; since toDays truncates, mappings up to just under two full
     * days from the source time are still considered.
     */
    private static final int DAY_DIFF_DELTA = 1;
    private static final int DIFFERENCE_DELTA = 10;
    /**
     * Seconds in one hour, used as the modulus when findByChecksum compares second-of-hour
     * positions.
     */
    private static final long HOUR = 3600L;

    /**
     * Flag codes used as bit masks on vmaflags and pending UI events: READ and DELETE are OR-ed in
     * and tested with &, and NONE marks no pending event.
     */
    private static final int NONE = Flags.NONE.getCode();
    static final int READ = Flags.READ.getCode();
    static final int DELETE = Flags.DELETE.getCode();
    /**
     * Identity token passed to every msgStore.updateMessage call made here; addMapping and
     * msgStoreListener compare tokens by reference and skip work tagged with it, so this class
     * does not react to its own writes.
     */
    final Object vmaToken = PDUDaoImpl.getToken();

    /**
     * Guards the mapping reads and writes made by the enqueue methods, addMapping and
     * getMessageId; checkTable uses isHeldByCurrentThread to report provider queries made without
     * it.
     */
    private VZMReentrantLock lock = new VZMReentrantLock(true, "VMAMapperLock");
    /**
     * Message-store callback returned by getMsgStoreListener; for updates not made by this class
     * it clears the READ bit stored on the mapping of that message.
     */
    private final MessageStoreListener msgStoreListener = new MessageStoreListenerStub() {

        @Override
        public void onUpdateMessage(long messageId, int type, ContentValues originalValues,
                ContentValues updateValues, Object token) {
            // Serialises callbacks on the listener object itself; the mapper write lock is not
            // taken here.
            synchronized (this) {
                // Updates tagged with vmaToken come from this class's own updateMessage calls and
                // are ignored.
                if (vmaToken != token) {
                    VMAMapping mapping = mapperDao.findMappingByLuid(messageId);
                    if (mapping != null) {
                        Logger.debug(getClass(), "onMessageUpdate  vmatoken=" + vmaToken + ",telephonyToken="
                                + token + ",seenOnVma=" + mapping.getVmaflags() + ",mapping=" + mapping);
                        if ((mapping.getVmaflags() & READ) != 0) {
                            // XOR clears the bit because the enclosing check proved it set; e.g.
                            // flags READ|DELETE become DELETE.
                            mapping.setVmaflags(mapping.getVmaflags() ^ READ);
                            // The changed flags are written straight to the mapping table through
                            // the content resolver, matched on the mapping's id.
                            settings.getContext().getApplicationContext()
                                    .getContentResolver().update(VMAMapping.CONTENT_URI, mapping.toMap(),
                                            VMAMapping.WHERE_ID, new String[] { "" + mapping.getId() });
                        } else {
                            Logger.debug("Did not find call cancel.misisng mapping for luid " + messageId);
                        }
                    }
                }
            }
        }

    };

    /**
     * Field initialisers run in declaration order, so settings must stay above the DAO and
     * msgStore fields that read it.
     */
    private final AppSettings settings = ApplicationSettings.getInstance();
    private final SyncItemDao syncItemDao = new SyncItemDaoImpl(settings.getContext()
            .getApplicationContext());
    /**
     * Mapping-table access used by most methods here, including the single insert point
     * createMapping(VMAMapping).
     */
    final MessageMapperDao mapperDao = new MessageMapperDaoImpl(settings.getContext());
    final PDUDao pduDao = new PDUDaoImpl(settings.getContext());
    /**
     * Local message store whose updateMessage rewrites local times and flags when a mapping is
     * paired with a server message.
     */
    MessageStore msgStore = settings.getMessageStore();;

    /**
     * Private so that getInstance controls creation; registers this instance with
     * ApplicationProvider for the vma_sync_mapping table, and checkTable below is its
     * AccessChecker callback.
     */
    private VMASyncMessageMapper() {
        ApplicationProvider.addAccessChecker("vma_sync_mapping", this);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build a single instance and
     * register only one access checker.
     */
    public static synchronized VMASyncMessageMapper getInstance() {
        if (instance == null) {
            instance = new VMASyncMessageMapper();
        }
        return instance;
    }

    public SyncItemDao getSyncItemDao() {
        return syncItemDao;
    }

    /**
     * Marks every mapped message of a thread as read: mappings that already have a server uid get
     * a read event queued, and the others keep a pending READ code that applyPendingUiFlags later
     * turns into a read event.
     */
    public boolean enqueueConversationRead(long threadId, String from) {
        try {
            acquireWriteLock();
            List<VMAMapping> mappings = mapperDao.findMappingByThreadId(threadId);
            for (VMAMapping m : mappings) {
                long uid = m.getUid();
                // A positive uid lets the read event be queued at once, keyed by that uid.
                if (uid > 0) {
                    Logger.debug(getClass(), "READEVENT:uiSMSReadCommon() uid=" + uid + ",LUID="
                            + m.getLuid());
                    syncItemDao.addReadEvent(uid, ItemPriority.ONDEMAND_CRITICAL);
                } else {
                    Logger.debug(getClass(), "READEVENT:PENDING:uiSMSReadCommon() uid=0,LUID="
                            + m.getLuid());
                    mapperDao.addPendingUiReadEvent(m.getId(), READ);
                    m.setPendingUievents((m.getPendingUievents() | READ));
                }
            }
            boolean deleted = false;
            return deleted;
        } finally {
            releaseWriteLock();
        }
    }

    
    /**
     * When individual deleted messages were reported, each mapping of the thread is handled by
     * enqueueConversationDelete(long); otherwise one conversation-level delete is queued, keyed by
     * the recipients and the highest uid mapped in the thread.
     */
    public boolean  enqueueConversationDelete(DeleteThreadResults ret) {
        boolean retVal = false;
        
        
        if (ret.deletedMsgs != null) {
            //no need to lock within this method, it's locked inside.
             enqueueConversationDelete(ret.threadId);
        } else {
            long maxUidMapping = mapperDao.findMaxUidMapping(ret.threadId);
            // A thread with no mapped uid yields a value of 0 or less here, and nothing is queued.
            if (maxUidMapping > 0) {
                syncItemDao.addConversationDelete(ret.recipients, maxUidMapping);
            } else{
                Logger.debug(getClass(), "No Mapped UID found");
            }
        }
        return retVal;
    }
    
    /**
     * Returns true when at least one mapping of the thread had a server uid and was therefore
     * queued for deletion and removed from the mapping table.
     */
    public boolean enqueueConversationDelete(long threadId) {
        boolean deleted = false;
        try {
            acquireWriteLock();
            List<VMAMapping> mappings = mapperDao.findMappingByThreadId(threadId);
            for (VMAMapping m : mappings) {
                long uid = m.getUid();
                if (uid > 0) {
                    Logger.debug("uiDeleteCommon:  deleting mapping entry & adding deleted event for uid=" + uid);
                    syncItemDao.addDeleteEvent(uid, ItemPriority.ONDEMAND_CRITICAL);
                    // The mapping row is removed right away; only the queued delete event, keyed
                    // by uid, remains.
                    deleteMapping(m.getId());
                    deleted = true;
                } else {
                    Logger.debug("uiDeleteCommon: adding pending delete ui event for luid which does not have a uid");
                    //make the old one luid negative.
                    long luid = m.getLuid();
                    // Without a uid no delete event can be queued, so the mapping keeps a pending
                    // DELETE code and its luid moves to the negative current time in milliseconds;
                    // a new local row reusing the old luid then no longer matches it, and the old
                    // luid is stored alongside.
                    long newLuid = -System.currentTimeMillis();
                    mapperDao.addPendingUiDeleteEventCode(m.getId(), newLuid, luid, DELETE);
                    m.setPendingUievents((m.getPendingUievents() | DELETE));
                    m.setLuid(newLuid);
                    m.setOldLuid(luid);
                    Logger.debug("uiDeleteCommon: marking luid to negative number to avoid conflict" + m);
                }
            }
            return deleted;
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Queues a server read event for one local message and returns true only when the mapping
     * already has a uid; a caller may pass the mapping it holds to save a lookup by luid.
     */
    public boolean enqueueMessageRead(long luid, boolean ignoreOurReads, VMAMapping mapping) {
        Logger.debug(getClass(), "enqueueMessageRead: called luid=" + luid+" ignoreourreads= "+ignoreOurReads);
        boolean needLoadingToHappen = false;
        try {
            acquireWriteLock();
            // A mapping supplied by the caller is used as given; only a null one is looked up by
            // luid.
            if (mapping == null)
                mapping = mapperDao.findMappingByLuid(luid);
            if (mapping != null) {
                long uid = mapping.getUid();
                if (uid > 0) {
                    Logger.debug(getClass(), "enqueueMessageRead: found mapping = "+mapping+", ignoreOurReads = "+ignoreOurReads);
                    // The event is skipped only when all three hold: ignoreOurReads is set, the
                    // mapping was created from server data (sourceCreatedFrom 2) and its READ bit
                    // is already set; any other combination queues it.
                    if (!ignoreOurReads || ((mapping.getSourceCreatedFrom() != 2) || ((mapping.getVmaflags() & READ) == 0))) {
                        Logger.debug(getClass(), "READEVENT:enqueueMessageRead UID="+ uid + ",LUID=" + mapping.getLuid());
                        syncItemDao.addReadEvent(uid, ItemPriority.ONDEMAND_CRITICAL);
                    }
                    needLoadingToHappen = true;
                } else {
                    Logger.debug(getClass(), "READEVENT:PENDING:enqueueMessageRead UID="+ uid + ",LUID=" + mapping.getLuid());
                    mapperDao.addPendingUiReadEvent(mapping.getId(), READ);
                    mapping.setPendingUievents((mapping.getPendingUievents() | READ));
                }
            } else {
                Logger.debug(getClass(),
                        "enqueueMessageRead: no mapping found, add notification from db probably came before telephony created mapping");
                // With no mapping yet, one is built from the PDU store; a freshly created mapping
                // has uid 0, so the read is kept pending, while an existing MMS mapping found by
                // message id may already have a uid. needLoadingToHappen stays false on this path.
                VMAMapping createdMapping = createNewMappingFromPdu(luid);
                if (createdMapping != null) {
                    long uid = createdMapping.getUid();
                    if (uid > 0) {
                        Logger.debug(getClass(),"READEVENT:enqueueMessageRead 1 UID="+ uid + ",LUID=" + createdMapping.getLuid());
                        syncItemDao.addReadEvent(uid, ItemPriority.ONDEMAND_CRITICAL);
                    } else {
                        Logger.debug(getClass(), "READEVENT:PENDING:enqueueMessageRead 1 UID="+ uid + ",LUID=" + createdMapping.getLuid());
                        mapperDao.addPendingUiReadEvent(createdMapping.getId(), READ);
                        createdMapping.setPendingUievents((createdMapping.getPendingUievents() | READ));
                    }
                }
            }
        } finally {
            releaseWriteLock();
        }
        return needLoadingToHappen;
    }

    /**
     * Builds a mapping for a local message that has none, read from the PDU store; returns null
     * when the message is missing or is neither MMS nor SMS.
     */
    private VMAMapping createNewMappingFromPdu(long luid) {
        VMAMapping mapping = null;
        VMAMessage dbMessage = pduDao.getMessageForMapping(luid);
        if (dbMessage != null) {
            long threadid = dbMessage.getLocalThreadId();
            long msgtime = dbMessage.getMessageTime().getTime();
            if (dbMessage.isMMS()) {
                String mid = dbMessage.getMessageId();
                int messageBox = dbMessage.getLocalMessageBox();
                // An MMS first reuses a mapping found by its message id and sent flag, so no
                // second row is made for the same MMS.
                VMAMapping existingMapping = findMmsMapping(mid, dbMessage.isFlagSent());
                Logger.debug(getClass(), "Mapping Found. creating " + luid);
                if (existingMapping != null) {
                    mapping = existingMapping;
                } else {
                    mapping = createMmsMapping(luid, threadid, mid, msgtime, messageBox);
                }
            } else if (dbMessage.isSMS()) {
                // SMS always get a new mapping keyed by checksum, which is what
                // findSmsMappingForVMA matches on for rows without a uid.
                long checkSum = computeChecksum(dbMessage);
                mapping = createSmsMapping(luid, threadid, checkSum, msgtime,
                        getMessageBox(dbMessage));
            }
        } else {
            Logger.debug("Could not locate mms pdu for luid=" + luid);
        }

        return mapping;
    }

    /**
     * Mapping for a local MMS not yet known on the server: uid 0, no checksum, sourceCreatedFrom
     * 1, source PHONE, flags 0 and type 2.
     */
    public VMAMapping createMmsMapping(long luid, long threadid, String mid, long msgtime,
                                       int messageBox) {
        return createMapping(luid, threadid, 0L, msgtime, 1, Source.PHONE.getCode(), messageBox, 0,
                0L, mid, 0, 2);

    }

    /**
     * Checksum of a local SMS from its remote address and body, comparable with
     * computeChecksum(VMAMessage) for the server copy of the same message.
     */
    public long computeChecksum(MessageItem messageitem) {
        return computeChecksum(messageitem.getRemoteAddress(), messageitem.body);
    }

    public long computeChecksum(VMAMessage smsfromVMA) {
        // Hashes the first To address of a sent message and the first From address otherwise; an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        return computeChecksum(smsfromVMA.isFlagSent() ? (String) smsfromVMA.getToAddrs().get(0)
                : (String) smsfromVMA.getFromList().get(0), smsfromVMA.getMessageText());

    }

    /**
     * Hashes the normalised address followed by the body with carriage returns removed, and
     * returns 0 when computeCheckSum throws IOException. Email addresses are lowercased, and a
     * 7-character address gets the configured area code prepended, so it yields the same checksum
     * as the same number stored with that prefix.
     */
    public long computeChecksum(String address, String smsBody) {
        long checkSum = 0;
        String originalAddress = address;
        address = ApplicationSettings.parseAdddressForChecksum(address);
        // The presence of @ is the only email test; parseAdddressForChecksum must return non-null
        // or indexOf throws NullPointerException.
        if (address.indexOf("@") != -1) {
            address = address.toLowerCase();
            Logger.debug(getClass(),
                    (new StringBuilder()).append("computeChecksum: converted lowercase email=").append(address).toString());
        } else {
            if (address.length() == 7) {
                String areaCode = ApplicationSettings.getAreaCode();
                address = areaCode + address;
                Logger.debug(getClass(),
                        (new StringBuilder()).append("computeChecksum: only 7 digits found, appending area code: ").append(areaCode).append(", new address=").append(address).toString());
            }
        }
        Logger.debug(getClass(),
                (new StringBuilder()).append("computeChecksum: address=").append(originalAddress).append(", formated address=").append(address).toString());
        StringBuilder buf = (new StringBuilder()).append(address);
        // A null or empty body adds nothing, so the checksum covers the address alone; e.g. body
        // "hi\r\nthere" contributes "hi\nthere".
        if (!TextUtils.isEmpty(smsBody))
            buf.append(crPat.matcher(smsBody).replaceAll(""));
        try {
            // getBytes uses the platform default charset, so for non-ASCII text the checksum
            // depends on that charset.
            checkSum = ApplicationSettings.computeCheckSum(buf.toString().getBytes());
        } catch (IOException ioexp) {
            Logger.debug(new Object[] { getClass(), "Exception in building checksum source:", ioexp });
        }
        Logger.debug((new StringBuilder()).append("computeChecksum: return checksum=")
                .append(checkSum).append(", checksumSource=<").append(buf).append(">").toString());
        return checkSum;

    }

    /**
     * Mapping for a local SMS not yet paired with a server copy: uid 0, empty message id,
     * sourceCreatedFrom 1, source PHONE, flags 0 and type 1.
     */
    public VMAMapping createSmsMapping(long luid, long threadid, long checkSum, long msgtime,
                                       int messageBox) {
        return createMapping(luid,threadid,checkSum,msgtime,1, Source.PHONE.getCode(),messageBox,0,0L,
                "",0,1);
    }
    
    
    /**
     * Shared builder for locally originated mappings: fills every column, stamps created and
     * updated times with the current time, inserts the row and copies the new row id, taken from
     * the last segment of the returned URI, back into the object.
     */
    private VMAMapping createMapping(long luid, long threadid, long checkSum, long msgtime,
            int createdFrom, int fromsource, int messageBox, int transportType,
            long uid, String msgid, int flag,int mappingType) {
    	VMAMapping mapping = new VMAMapping();
    	mapping.setLuid(luid);
    	mapping.setThreadId(threadid);
    	mapping.setSmschecksum(checkSum);
    	mapping.setSource(fromsource);
    	mapping.setSourceCreatedFrom(createdFrom);
        long now = System.currentTimeMillis();
        mapping.setTimeCreated(now);
        mapping.setTimeofmessage(msgtime);
        mapping.setTimeUpdated(now);
        mapping.setMsgid(msgid);
        mapping.setPendingUievents(0);
        mapping.setType(mappingType);
        mapping.setUid(uid);
        mapping.setVmaflags(flag);
        mapping.setMessageBox(messageBox);
        mapping.setTransportType(transportType);
        Uri uri = createMapping(mapping);
        long id = ContentUris.parseId(uri);
        mapping.setId(id);
        Logger.debug(getClass(), "created new  mappingUri:" + uri);
        Logger.debug(getClass(), "created new  mappingRecord:" + mapping.toString());
        return mapping;
    }

    /**
     * Queues a server delete for one local message and returns true only when its mapping already
     * has a uid; unlike the conversation variant, the mapping row is kept here.
     */
    public boolean enqueueMessageDelete(long luid) {
        Logger.debug(getClass(), "enqueueMessageDelete: called luid=" + luid);
        boolean needLoadingToHappen = false;
        try {
            acquireWriteLock();
            VMAMapping m = mapperDao.findMappingByLuid(luid);
            if (m != null) {
                long uid = m.getUid();
                if (uid > 0) {
                    Logger.debug(getClass(), "enqueueMessageDelete:  deleting mapping entry & adding deleted event for uid=" +uid);
                    syncItemDao.addDeleteEvent(uid, ItemPriority.ONDEMAND_CRITICAL);
                    needLoadingToHappen = true;
                } else {
                    Logger.debug (getClass(),"enqueueMessageDelete: adding pending delete ui event for luid which does not have a uid");
                    // make the old one luid negative.
                    long newLuid = -System.currentTimeMillis();
                    mapperDao.addPendingUiDeleteEventCode(m.getId(), newLuid, luid, DELETE);
                    m.setPendingUievents((m.getPendingUievents() | DELETE));
                    m.setLuid(newLuid);
                    m.setOldLuid(luid);
                    Logger.debug (getClass(),"enqueueMessageDelete: marking luid to negative number to avoid conflict" + m);
                }
            } else {
                Logger.debug(getClass(), "enqueueMessageDelete: no mapping found.mapping="+m);
            }
            return needLoadingToHappen;
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Replays a pending UI event once a mapping has a uid: DELETE first drops any events already
     * queued for that uid so only the delete remains, and READ queues a read event. Matching is by
     * equality, so a stored value with both bits set fits neither branch but is still cleared
     * below.
     */
    public void applyPendingUiFlags(VMAMapping mapping) {
        int pendingEvents = mapperDao.getPendingEvents(mapping.getId());
        Logger.debug(getClass(), "applyPendingUiFlags: mapping = " + mapping + ", pendingEvent = "+pendingEvents);
        if (pendingEvents == DELETE) {
            List<Long> uids = new ArrayList<Long>();
            uids.add(mapping.getUid());
            syncItemDao.deleteEventsWithUids(uids);
            syncItemDao.addDeleteEvent(mapping.getUid(), ItemPriority.ONDEMAND_CRITICAL);
        } else if (pendingEvents == READ) {
        	Logger.debug(getClass(), "READEVENT:applyPendingUiFlags UID=" +  mapping.getUid() + ",LUID=" + mapping.getLuid());
            syncItemDao.addReadEvent(mapping.getUid(), ItemPriority.ONDEMAND_CRITICAL);
        }

        // Any non-NONE value is reset in memory and in the table, so a second call finds NONE and
        // replays nothing; addPendingUiReadEvent is reused to write NONE.
        if (pendingEvents != NONE) {
            Logger.debug(getClass(), "applyPendingUiFlags: clearing pending events for mapping: " + mapping.getId());
            Logger.debug(getClass(), "READEVENT:PENDING:applyPendingUiFlags UID=" +  mapping.getUid() + ",LUID=" + mapping.getLuid());
            mapping.setPendingUievents(NONE);
            mapperDao.addPendingUiReadEvent(mapping.getId(), NONE);
        }
    }

    /**
     * Creates a mapping record for an SMS message first seen in VMA.
     */
    public VMAMapping createSMSMapping(VMAMessage msg) {
        // Box 1 means sent and 2 received, the same rule as getMessageBox; this server-created SMS
        // mapping stores no checksum and starts with flags 0.
        int msgBox = msg.isFlagSent() ? 1 : 2;
        return createMapping(msg.getLuid(), msg.getLocalThreadId(), msg.getMessageTime().getTime(),
                msgBox, msg.getUid(), msg.getMessageId(), 0, 1, msg.getTransportType());
    }

    /**
     * Same as createSMSMapping, but typed 2 for MMS.
     */
    public VMAMapping createMMSMapping(VMAMessage msg) {
        int msgBox = msg.isFlagSent() ? 1 : 2;
        return createMapping(msg.getLuid(), msg.getLocalThreadId(), msg.getMessageTime().getTime(),
                msgBox, msg.getUid(), msg.getMessageId(), 0, 2, msg.getTransportType());
    }

    /**
     * Thin delegations to the mapping DAO; none of them takes the write lock.
     */
    public int updateUID(long id, long uid) {
        return mapperDao.updateUID(id, uid);
    }

    public int updateField(String col, long uid, long id) {
        return mapperDao.updateFields(col, uid, id);
    }

    public int deleteMapping(long id) {
        return mapperDao.deleteMapping(id);
    }

    public VMAMapping findMappingByUid(long uid) {
        return mapperDao.findMappingByUid(uid);
    }

    public VMAMapping findMappingByLuid(long luid) {
        return mapperDao.findMappingByLuid(luid);
    }

    /**
     * Builds and inserts a mapping for a message first seen on the server, copying its uid,
     * message id, time and transport type and folding its deleted, seen and sent states into
     * vmaflags; only SMS get a checksum.
     */
    public VMAMapping createVMAMapping(VMAMessage msgFromVma) {
    	VMAMapping mapping = new VMAMapping();
    	mapping.setLuid(msgFromVma.getLuid());
    	mapping.setMsgid(msgFromVma.getMessageId());
    	mapping.setPendingUievents(0);
        if (msgFromVma.isSMS())
            mapping.setSmschecksum(computeChecksum(msgFromVma));
        // The source code is looked up through the description of the message's source, so that
        // description must name a Source constant.
        mapping.setSource(Source.valueOf(msgFromVma.getMessageSource().getDesc())
                .getCode());
        // sourceCreatedFrom 2 marks mappings built from server data; enqueueMessageRead tests for
        // this value and updateVMATime excludes it.
        mapping.setSourceCreatedFrom(2);
        mapping.setThreadId(msgFromVma.getLocalThreadId());
        long now = System.currentTimeMillis();
        mapping.setTimeCreated(now);
        mapping.setTimeofmessage(msgFromVma.getMessageTime().getTime());
        mapping.setTimeUpdated(now);
        mapping.setType(msgFromVma.isSMS() ? 1 : 2);
        mapping.setUid(msgFromVma.getUid());
        mapping.setVmaflags(collapseFlags(getFlagsFromMessage(msgFromVma)));
        mapping.setMessageBox(getMessageBox(msgFromVma));
        mapping.setTransportType(msgFromVma.getTransportType());
        Uri uri = createMapping(mapping);
        
        mapping.setId(ContentUris.parseId(uri));
        Logger.debug(getClass(), "created new  mappingUri:" + uri);
        Logger.debug(getClass(), "created new  mappingRecord:" + mapping.toString());
        return mapping;
    }

    /**
     * Raw list of Flags for the message's deleted, seen and sent states, in that order;
     * collapseFlags ORs their codes.
     */
    private List getFlagsFromMessage(VMAMessage message) {
        List flags = new ArrayList();
        if (message.isFlagDeleted()) {
            flags.add(Flags.DELETE);
        }
        if (message.isFlagSeen()) {
            flags.add(Flags.READ);
        }
        if (message.isFlagSent()) {
            flags.add(Flags.SENT);
        }
        return flags;
    }

    /**
     * ORs the codes of all flags into one int, e.g. seen and sent give READ's code OR SENT's code;
     * a null or empty list gives 0.
     */
    private int collapseFlags(List flags) {
        int collapsed = 0;
        Logger.debug((new StringBuilder()).append("collapseFlags: flags=").append(flags).toString());
        if (flags != null) {
            for (Iterator iterator = flags.iterator(); iterator.hasNext();) {
                Flags f = (Flags) iterator.next();
                collapsed |= f.getCode();
            }

        }
        Logger.debug(getClass(),
                (new StringBuilder()).append("collapseFlags: collapsed=").append(collapsed).toString());
        return collapsed;
    }

    /**
     * Box 1 for sent messages and 2 for everything else, matching addMapping's inbound-is-2 rule.
     */
    private static int getMessageBox(VMAMessage msg) {
        return msg.isFlagSent() ? 1 : 2;
    }

    /**
     * Reads a mapping's message id under the write lock and returns null for both a missing and an
     * empty id, so callers need only one null check.
     */
    public String getMessageId(long luid) {
        String msgid = null;
        try {
            acquireWriteLock();
            msgid = mapperDao.getMessageId(luid);
        } finally {
            releaseWriteLock();
        }
        return (msgid == null ? null : msgid.length() != 0 ? msgid : null);
    }

    /**
     * Synchronous pairing; see the private overload.
     */
    public int pairWithExistingVMAMapping(VMAMapping mapping, long luid, MessageType type,
                                          long threadId, long time) {
        return pairWithExistingVMAMapping(mapping, luid, type, threadId, time, false);
    }

    /**
     * Attaches a local luid and thread to a mapping that so far existed only on the server; then,
     * if the local time is at least TIME_UPDATE_DIFFERENCE seconds from the mapping's time,
     * rewrites the local message time to the mapping's time. Returns the number of mapping rows
     * updated.
     */
    private int pairWithExistingVMAMapping(final VMAMapping mapping, final long luid,
                                           final MessageType type, long threadId, long time,
                                           boolean async) {
        // With 0 rows changed, the time check and store update are skipped.
        int updatedcount = mapperDao.updateMappingWithLuid(mapping.getId(), luid, threadId);
        if (updatedcount > 0) {
            long vmaTime = mapping.getTimeofmessage();
            if (isVMATimeUpdateRequired(time, vmaTime)) {
                if (async) {
                    // With async set, the store update runs on its own thread, so the caller,
                    // which in addMapping still holds the write lock, does not wait on it; the
                    // write carries vmaToken, so the token checks here skip it.
                    new Thread("VMA-DB-UPDATE") {
                        @Override
                        public void run() {
                            msgStore.updateMessage(luid, type, 0, null,
                                    null, mapping.getTimeofmessage(), null, null, null, true, null, vmaToken);
                        }
                    }.start();
                } else {
                    msgStore.updateMessage(luid, type, 0, null, null, mapping.getTimeofmessage(),
                            null, null, null, true, null, vmaToken);
                }
            }
        }
        return updatedcount;
    }

    public void updateFallBackMMS(long uid, long addedLuid, long threadId, long currentUiTime) {
        mapperDao.updateFallBackMMS(uid, addedLuid, threadId, currentUiTime);
    }

    public int updateLuid(long id, long luid, long threadId) {
        return mapperDao.updateMappingWithLuid(id, luid, threadId);
    }

    /**
     * Delegates the MMS lookup by message id and sent flag to the DAO and logs the result.
     */
    public VMAMapping findMmsMapping(String msgid, boolean isOwnMessage) {
        VMAMapping mapping = mapperDao.findMmsMapping(msgid, isOwnMessage);
        Logger.debug("findMmsMapping: msgId = " + msgid+", mapping = "+mapping);
        return mapping;
    }

    /**
     * Builder for mappings created from server messages: source IMAP, sourceCreatedFrom 2, no
     * checksum; arguments run luid, thread, time, box, uid, message id, flags, type, transport.
     */
    private VMAMapping createMapping(long luid, long luithreadid, long msgtime, int messageBox,
            long uid, String mid, int flags, int type, int transportType) {
        int source = Source.IMAP.getCode();
    	VMAMapping mapping = new VMAMapping();
        mapping.setLuid(luid);
        mapping.setThreadId(luithreadid);
        mapping.setSource(source);
        mapping.setSourceCreatedFrom(2);
        long now = System.currentTimeMillis();
        mapping.setTimeCreated(now);
        mapping.setTimeofmessage(msgtime);
        mapping.setTimeUpdated(now);
        mapping.setMsgid(mid);
        mapping.setPendingUievents(0);
        mapping.setType(type);
        mapping.setUid(uid);
        mapping.setVmaflags(flags);
        mapping.setMessageBox(messageBox);
        mapping.setTransportType(transportType);
        Uri uri = createMapping(mapping);
        long id = ContentUris.parseId(uri);
        mapping.setId(id);
        Logger.debug(getClass(), "created new  mappingUri:" + uri);
        Logger.debug(getClass(), "created new  mappingRecord:" + mapping.toString());
        return mapping;
    }

    /**
     * Asks the PDU store whether a local MMS with this id and direction exists.
     */
    public boolean isExistingMms(String mid, boolean sentByMe) {
        return pduDao.isExistingMms(mid, sentByMe);
    }

    /**
     * A failure to lock is logged and not rethrown; every caller here pairs this with
     * releaseWriteLock in a finally block.
     */
    public void acquireWriteLock() {
        try {
            lock.lock();
        } catch (Exception e) {
            Logger.error(getClass(), "acquireWriteLock: error acquiring lock:", e);
        }
    }

    /**
     * Errors from unlock are logged and not rethrown, so the finally blocks calling this never
     * replace the method's result or exception.
     */
    public void releaseWriteLock() {
        try {
            lock.unlock();
        } catch (Exception e) {
            Logger.error(getClass(), "releaseWriteLock: error releasing lock:", e);
        }
    }

    /**
     * True when any mapping matches the uid or message id; 0 is passed where the neighbouring
     * methods pass 1 for SMS and 2 for MMS.
     */
    public boolean hasMapping(long uid, String msgId) {
        return mapperDao.findMappingByUidOrMsgId(uid, msgId, 0) != null;
    }

    public VMAMapping findMMSMappingByUidOrMsgId(long uid, String mid) {
        return mapperDao.findMappingByUidOrMsgId(uid, mid, 2);
    }

    public VMAMapping findSMSMappingByUidOrMsgId(long uid, String mid) {
        return mapperDao.findMappingByUidOrMsgId(uid, mid, 1);
    }

    /**
     * Mapping for an MMS sent from this device: box 1, type 2, no uid, transport 0 on a handset
     * and 2 otherwise; the updated time is the message time rather than now.
     */
    public VMAMapping createStarbuckSentMapping(long luid, long threadId, String msgid, long time) {
    	VMAMapping mapping = new VMAMapping();
        mapping.setLuid(luid);
        mapping.setThreadId(threadId);
        mapping.setMsgid(msgid);
        mapping.setMessageBox(1);
        mapping.setType(2);
        mapping.setTimeofmessage(time);
        mapping.setTransportType(settings.isHandset() ? 0 : 2);
        mapping.setSourceCreatedFrom(2);
        mapping.setSource(Source.IMAP.getCode());
        mapping.setTimeCreated(System.currentTimeMillis());
        mapping.setTimeUpdated(time);
        Uri uri = createMapping(mapping);
        mapping.setId(ContentUris.parseId(uri));
        Logger.debug(getClass(), "NEW Mapping created :" + mapping);
        return mapping;
    }

    /**
     * Mapping for a sent message built from server data, with box 1 and the message's own type and
     * source.
     */
    public VMAMapping createSentMapping(VMAMessage msgFromVma) {
    	VMAMapping mapping = new VMAMapping();
        mapping.setLuid(msgFromVma.getLuid());
        mapping.setThreadId(msgFromVma.getLocalThreadId());
        mapping.setMsgid(msgFromVma.getMessageId());
        mapping.setMessageBox(1);
        mapping.setType(msgFromVma.getMessageType());
        mapping.setTimeofmessage(msgFromVma.getMessageTime().getTime());
        mapping.setTransportType(msgFromVma.getTransportType());
        mapping.setSourceCreatedFrom(2);
        mapping.setSource(msgFromVma.getMessageSource().getCode());
        long now = System.currentTimeMillis();
        if (msgFromVma.isSMS()) {
            // For SMS the passed message is changed in place: its From list becomes the single
            // source address and it is marked sent and seen. Because it is then marked sent,
            // computeChecksum hashes its first To address.
            ArrayList<String> fromList = new ArrayList<String>();
            fromList.add(msgFromVma.getSourceAddr());
            msgFromVma.setFromList(fromList);
            msgFromVma.setFlagSent(true);
            msgFromVma.setFlagSeen(true);
            mapping.setSmschecksum(computeChecksum(msgFromVma));
        }
        mapping.setTimeCreated(System.currentTimeMillis());
        mapping.setTimeUpdated(now);
        Uri uri = createMapping(mapping);
        mapping.setId(ContentUris.parseId(uri));
        Logger.debug(getClass(), "NEW Mapping created :" + mapping);
        return mapping;
    }

    /**
     * Single insert point for every builder here; the returned URI carries the new row id.
     */
    private Uri createMapping(VMAMapping mapping) {
        return mapperDao.createMapping(mapping);
    }

    /**
     * Batch insert of a raw list of mappings; unlike the single builders, no ids are copied back
     * here.
     */
    public int createMappings(List mappings) {
        return mapperDao.addInBatch(mappings);
    }

    /**
     * Called by ApplicationProvider for the vma_sync_mapping table; a query from a thread not
     * holding the write lock is logged with its stack trace but still goes ahead, and other access
     * types are not checked.
     */
    @Override
    public void checkTable(String tableName, AccessType accessType, String selection,
                           String[] selectionArgs, ContentValues values) {
        if (accessType == AccessType.QUERY) {
            if (!lock.isHeldByCurrentThread())
                Logger.error(getClass(), "checkTable: caller accessing " + tableName
                        + " while not holding lock:" + Logger.stackTrace());
        } else if (accessType == AccessType.INSERT) {

        }
    }

    public PDUDao getPduDao() {
        return pduDao;
    }

    /**
     * MMS pairing used by addMapping: after the luid and thread are set, the local message is
     * updated on a background thread when its time is off by TIME_UPDATE_DIFFERENCE seconds or
     * more, or the mapping has DELETE set, or READ set while isOwnMessage is false.
     */
    private void pairWithVMAMms(final VMAMapping mapping, final long luid, long threadId,
                                long time, boolean isOwnMessage) {
        int updated = mapperDao.updateMappingWithLuid(mapping.getId(), luid, threadId);

        if (updated > 0) {
            boolean timeUpdateReq = isVMATimeUpdateRequired(time, mapping.getTimeofmessage());
             final boolean flagupdateRequired = ((mapping.getVmaflags() & DELETE) ==
                     DELETE ||
                     ((mapping.getVmaflags() & READ) == READ && !isOwnMessage));
            Logger.debug(getClass(), "pairWithVMAMms: mapping = " + mapping
                    + ", needsFlagUpdate = " + flagupdateRequired
                    + ", needsTimeUpdate = " + timeUpdateReq);
            if (timeUpdateReq || flagupdateRequired) {
                new Thread("VMA-DB-UPDATE") {
                    public void run() {
                        // Unlike the SMS path, the thread id is passed through, and the boolean
                        // argument is false whenever a flag update is required.
                        msgStore.updateMessage(luid, MessageType.MMS, threadId, null, null, mapping.getTimeofmessage(),
                                null, null, null, flagupdateRequired == false, null, vmaToken);
                    }
                }.start();
            }
        }

    }

	/*
	 * Returns true when msgTime and vmaTime differ by at least
	 * TIME_UPDATE_DIFFERENCE seconds.
	 */
    final boolean isVMATimeUpdateRequired(long msgTime, long vmaTime) {
        // Both times are truncated to whole seconds before subtracting, and argument order does
        // not matter; e.g. 1,000,000 ms and 1,059,999 ms give 1000 and 1059, a gap of 59 and no
        // update, while 1,060,000 ms gives 60 and an update.
        boolean timeUpdateRequired = false;
        long difference = Math.abs(TimeUnit.MILLISECONDS.toSeconds(vmaTime) - TimeUnit.MILLISECONDS.toSeconds(msgTime));
        if (difference >= TIME_UPDATE_DIFFERENCE) {
            timeUpdateRequired = true;
        }
        Logger.debug(getClass(), "isVMATimeUpdateRequired(): msgTime = " + msgTime + ", vmaTime = "
                + vmaTime + ", difference = " + difference + ", smsOrMms time = " + new Date(msgTime)
                + ", vmaservertime = " + new Date(vmaTime) + ", return = " + timeUpdateRequired);
        return timeUpdateRequired;
    }

    /**
     * Updates the time of the local message with the VMA time if they differ.
     * 
     * Only applies to mappings created from source 1 or 3, for which true is
     * returned.
     * 
     * @param msgFromVma
     */
    public boolean updateVMATime(VMAMapping mapping, VMAMessage msgFromVma) {
        boolean returnval = false;
        if (mapping != null) {
            // Only mappings with sourceCreatedFrom 1 or 3 qualify; 2, set by the server-side
            // builders, returns false without touching the store.
            int source = mapping.getSourceCreatedFrom();
            if (source == 1
                    || source == 3) {
                returnval = true;
                long vmaTime = 0l;
                vmaTime = msgFromVma.getMessageTime().getTime();
                // The store update is skipped when the gap is under TIME_UPDATE_DIFFERENCE
                // seconds, yet true is still returned.
                if (isVMATimeUpdateRequired(mapping.getTimeofmessage(), vmaTime)) {
                    if (msgFromVma.isSMS()) {
                        msgStore.updateMessage(mapping.getLuid(), MessageType.SMS, 0, null,
                                null, vmaTime, null, null, null, true, null, vmaToken);
                    } else {
                        msgStore.updateMessage(mapping.getLuid(), MessageType.MMS, 0, null,
                                null, vmaTime, null, null, null, true, null, vmaToken);
                    }
                }
            }

        }

        return returnval;
    }

    // Picks, among the mappings matching the checksum query, the one whose time best matches srcTime.
    private VMAMapping findByChecksum(long srcTime, String checksumQuery,
            String[] selectionArgs, boolean searchSMSMMS, int messageBox, long mappingLuid) {
        // Rows come back in DAO order; with none the result stays null.
        List mappings = mapperDao.findMappingsByChecksum(checksumQuery, selectionArgs);
        VMAMapping returnval = null;
        int size = mappings.size();
        if (size > 0) {
            // With a luid to look for, only the first row is checked: if it carries that luid, it
            // wins at once and time matching is skipped, and any further rows are only logged.
            if (mappingLuid != 0L) {
                VMAMapping match = (VMAMapping) mappings.get(0);
                if (match.getLuid() == mappingLuid) {
                    Logger.debug(getClass(), "FINDBYCHECKSUM: found match for luid " + mappingLuid);
                    returnval = match;
                    if (size != 1)
                        Logger.error(getClass(),
                                "findByChecksum: multiple mappings for luid query: luid = "
                                        + mappingLuid + ", mappings = " + mappings);
                }
            }

            if (returnval == null) {
                // Newest first, so among equally close candidates the most recent message is kept.
                Collections.sort(mappings, new Comparator<VMAMapping>() {
                    @Override
                    public int compare(VMAMapping lhs, VMAMapping rhs) {
                        return Long.compare(rhs.getTimeofmessage(), lhs.getTimeofmessage());
                    }
                });
                // Starting value far above any possible gap, which is at most 3599 seconds, so the
                // first candidate reaching the comparison always becomes the best so far.
                int leastDifference = 0xfffffff;
                VMAMapping thisvalue = null;
                Calendar sourceCal = Calendar.getInstance();
                sourceCal.setTimeInMillis(srcTime);
                // Calendar fields 10, 5, 12 and 13 are HOUR, DAY_OF_MONTH, MINUTE and SECOND, read
                // in the default time zone.
                int srcH = sourceCal.get(10); // HOUR
                int srcDD = sourceCal.get(5);// DAY_OF_MONTH
                int srcMM = sourceCal.get(12);// MINUTE
                int srcSS = sourceCal.get(13);// SECOND

                int index = 0;
                for (Iterator iterator = mappings.iterator(); iterator.hasNext(); index++) {
                    thisvalue = (VMAMapping) iterator.next();
                    Logger.debug(getClass(), (new StringBuilder()).append("FINDYCHECKSUM:")
                            .append(index).append(" of ").append(size).append(", mapping ")
                            .append(thisvalue).toString());
                    Calendar matchCal = Calendar.getInstance();
                    matchCal.setTimeInMillis(thisvalue.getTimeofmessage());
                    int currH = matchCal.get(10);// HOUR
                    int currDD = matchCal.get(10); // HOUR
                    int currHr = matchCal.get(12);// MINUTE
                    int currMin = matchCal.get(13);// SECOND
                    // Compares only the minute-and-second position within the hour, so a shift by
                    // whole hours does not change it; e.g. 10:25:30 against 14:25:36 gives |1530 -
                    // 1536| = 6.
                    int secondsDifference = Math.abs((srcMM * 60 + srcSS) - (currHr * 60 + currMin));
                    Logger.debug(getClass(),
                            "FINDBYCHECKSUM: Matching .src=" + sourceCal.getTime().toString()
                                    + ",matched=" + matchCal.getTime().toString());
                    // Mappings two or more full days away from the source time are skipped
                    // outright.
                    if (isOlderMessage(sourceCal, matchCal)) {
                        Logger.debug(getClass(), "FINDBYCHECKSUM: Older Message.src="
                                + sourceCal.getTime() + ",matched=" + matchCal.getTime());
                        continue;
                    }
                    // A mapping passing this test is taken at once and ends the loop.
                    if (currH == srcDD && srcH == currDD && secondsDifference <= 10) {
                        Logger.debug(getClass(), "FINDBYCHECKSUM: Exact Mathch src="
                                + sourceCal.getTime() + ",matched=" + matchCal.getTime()
                                + ",secondsDifference=" + secondsDifference);
                    } else {
                        // Otherwise the smallest gap so far is tracked, and that mapping becomes
                        // the result only when the gap is 10 seconds or less; the loop continues,
                        // so a later, closer one replaces it. E.g. gaps 40, 8, 3 in turn: 40 is
                        // recorded but not taken, 8 becomes the result, then 3 replaces it. If
                        // srcH equals currDD and the gap is 0, control falls through and takes the
                        // mapping at once.
                        if (srcH != currDD || secondsDifference != 0) {
                            if (secondsDifference < leastDifference) {
                                leastDifference = secondsDifference;
                                if (leastDifference <= 10) {
                                    returnval = thisvalue;
                                }
                                Logger.debug(getClass(), "FINDBYCHECKSUM: leastDifference="
                                        + leastDifference + ",secondsDifference="
                                        + secondsDifference);
                            }
                            continue;
                        }
                        Logger.debug(getClass(), "FINDBYCHECKSUM: Exact Hour Mathch src="
                                + sourceCal.getTime() + ",matched=" + matchCal.getTime()
                                + ",secondsDifference=" + secondsDifference);
                    }
                    returnval = thisvalue;
                    break;
                }

            }

        } else {
            Logger.debug(getClass(), "FINDBYCHECKSUM: findByChecksum() NO Mapping Found.");
        }
        Logger.debug(getClass(), "FINDBYCHECKSUM: findByChecksum() return=" + returnval);
        // For inbound matches only, a diagnostic is logged when the two times differ in
        // second-of-hour position after rounding to seconds; e.g. 3,600,400 ms gives 3600 s (0
        // into the hour) and 7,205,000 ms gives 7205 s (5 into the hour).
        if (returnval != null && messageBox == 2) {
            long vmaMessageTime = returnval.getTimeofmessage();
            long vmaSeconds = Math.round((double)vmaMessageTime / 1000d);
            long msgSeconds = Math.round((double)srcTime / 1000d);
            if (vmaSeconds % HOUR != msgSeconds % HOUR) {
                try {
                    Context context = ApplicationSettings.getInstance().getContext();
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    int logCount = preferences.getInt(PREF_KEY_CHECKSUM_LOG, 0);
                    if (logCount < 5) {
                        // The counter is saved before logging, and logging stops once five entries
                        // have been made.
                        preferences.edit().putInt(PREF_KEY_CHECKSUM_LOG, logCount + 1).commit();

                        TelephonyManager tm = (TelephonyManager) context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        String simCountry = tm.getSimCountryIso();
                        String netCountry = tm.getNetworkCountryIso();
                        TimeZone tz = TimeZone.getDefault();
                        // Offset in whole hours, truncated; e.g. 19,800,000 ms becomes 5, and only
                        // a positive value gets a leading plus sign.
                        long offset = tz.getOffset(System.currentTimeMillis()) / 1000 / 3600;
                        String timezone = tz.getID() + " (" + (offset > 0 ? "+" : "") + offset + ")";

                        Logger.info("findByChecksum: mapping time not on hour offset: srcTime = "
                                + srcTime + ", resultTime = " + vmaMessageTime
                                + ", area code = " + ApplicationSettings.getAreaCode()
                                + ", sim country = " + simCountry + ", net country = "
                                + netCountry + ", timezone = " + timezone);
                    }
                } catch (Exception e) {
                    // Any failure while gathering diagnostics is logged, and the chosen mapping is
                    // still returned.
                    Logger.error(getClass(), e);
                }
            }
        }
        return returnval;
    }

    /**
     * True when the two times are more than DAY_DIFF_DELTA whole days apart in either direction;
     * e.g. 47 hours is 1 day and false, 48 hours is 2 days and true.
     */
    private boolean isOlderMessage(Calendar source, Calendar matched) {
        long matchedT = matched.getTimeInMillis();
        long sourceT = source.getTimeInMillis();
        long diffT = Math.abs(matchedT - sourceT);
        if (TimeUnit.MILLISECONDS.toDays(diffT) > DAY_DIFF_DELTA)
            return true;
        else
            return false;
    }

    private boolean isFiveDaysOldMsg(Calendar source, Calendar matched) {
        long matchedT = matched.getTimeInMillis();
        long sourceT = source.getTimeInMillis();
        long diffT = Math.abs(matchedT - sourceT);
        if (TimeUnit.MILLISECONDS.toDays(diffT) <= DAY_DIFF_DELTA)
            return true;
        else
            return false;

    }

    /**
     * Writes flagcode into the vmaflags column, replacing the whole value rather than OR-ing it
     * in.
     */
    public void addVMAPendingEvent(long id, int flagcode) {
        mapperDao.updateFields("vmaflags", flagcode, id);

    }

    /**
     * Exact match on luid, checksum, box and type 1 (SMS); all values are numeric, so they are
     * written straight into the SQL text.
     */
    public boolean hasSmsMapping(long luid, long checksum, int msgbox) {
        final StringBuilder whereSms = new StringBuilder();
        whereSms.append("luid");
        whereSms.append("=");
        whereSms.append(luid);
        whereSms.append(" AND ");
        whereSms.append("smschecksum");
        whereSms.append("=");
        whereSms.append(checksum);
        whereSms.append(" AND ");
        whereSms.append("msgbox");
        whereSms.append("=");
        whereSms.append(msgbox);
        whereSms.append(" AND ");
        whereSms.append("type");
        whereSms.append('=');
        whereSms.append(1);

        return mapperDao.hasMapping(whereSms.toString());
    }

    public VMAMapping findSmsMappingByMsgid(String mid) {
        return mapperDao.findMappingByMessageId(mid, 1);
    }

    /**
     * Creates or pairs a mapping for a message just added to the local store and returns it, or
     * null when skipped: adds tagged with vmaToken, non-telephony messages, MMS push notifications
     * (status AVAILABLE) and MMS without a message id get no mapping.
     */
    public VMAMapping addMapping(MessageItem msg, Object token) {
        Logger.debug(getClass(), "addMapping: token = "+token+", msg = "+msg);
        VMAMapping retVal = null;
        // Reference comparison: adds that carry vmaToken are skipped.
        if (token != vmaToken) {
            if (msg.isTelephony()) {
                try {
                    acquireWriteLock();
                    // Inbound messages use box 2 and all others box 1, the same numbering the
                    // mapping builders use for received and sent.
                    int messageBox = msg.isInbound() ? 2
                            : 1;
                    if (msg.isSms()) {
                        // SMS are matched by checksum and server time. A found mapping with luid 0
                        // and a uid exists only on the server and is paired asynchronously, one
                        // that already has a luid is returned as is, and no match creates a local
                        // mapping.
                        long checksum = computeChecksum(msg);
                        retVal = findSmsMappingForTelephony(msg.rowId, messageBox, checksum,
                                msg.serverTime);
                        if (retVal != null) {
                            if (retVal.getLuid() == 0 && retVal.getUid() > 0) {
                                pairWithExistingVMAMapping(retVal, msg.rowId, MessageType.SMS,
                                        msg.threadId, msg.time, true);
                                Logger.debug(getClass(),
                                        "addMapping: updated the existing SMS mapping for luid "
                                                + msg.rowId + ": " + retVal);
                            } else {
                                Logger.debug(getClass(),
                                        "addMapping: SMS mapping for luid " + msg.rowId
                                                + " already exists: " + retVal);
                            }
                        } else {
                            // A new SMS mapping stores msg.serverTime as its message time, the
                            // same value used for the lookup, while pairing compares against
                            // msg.time.
                            retVal = createSmsMapping(msg.rowId, msg.threadId, checksum,
                                    msg.serverTime, messageBox);
                            Logger.debug(getClass(), "addMapping: new SMS mapping for luid " + msg.rowId
                                    + ": " + retVal);
                        }
                    } else if (msg.isMms()) {
                        if (msg.status == MessageStatus.AVAILABLE) {
                            Logger.debug(getClass(),
                                    "addMapping: PUSH notification: not adding a mapping for luid "
                                            + msg.rowId);
                        } else {
                            String mid = msg.mid;
                            if (mid == null || mid.length() == 0) {
                                ;
                            } else {
                                // MMS are matched by luid, or by box and message id; the same
                                // paired, existing or new rule as for SMS applies, with
                                // pairWithVMAMms doing the pairing.
                                retVal = findMmsMappingForTelephony(msg.rowId, messageBox, msg.mid);
                                if (retVal != null) {
                                    if (retVal.getLuid() == 0 && retVal.getUid() > 0) {
                                        pairWithVMAMms(retVal, msg.rowId, msg.threadId, msg.time,
                                                msg.read);
                                        Logger.debug(getClass(),
                                                "addMapping: updated the existing MMS mapping for luid "
                                                        + msg.rowId + ": " + retVal);
                                    } else {
                                        Logger.debug(getClass(),
                                                "addMapping: MMS mapping for luid " + msg.rowId
                                                        + " already exists: " + retVal);
                                    }
                                } else {
                                    retVal = createMmsMapping(msg.rowId, msg.threadId, msg.mid,
                                            msg.time, messageBox);
                                    Logger.debug(getClass(), "addMapping: new MMS mapping for luid "
                                            + msg.rowId + ": " + retVal);
                                }
                            }
                        }
                    }
                } finally {
                    releaseWriteLock();
                }
            }
        }

        return retVal;
    }

    /**
     * Matches rows with this luid, or unpaired rows (luid 0) of the same box and checksum; passing
     * the luid lets findByChecksum return an exact luid hit without time matching.
     */
    public VMAMapping findSmsMappingForTelephony(long luid, int msgBox, long checksum,
                                                 long smsTimestampFromMsgSd) {
        return findByChecksum(smsTimestampFromMsgSd,
                "luid = ? OR ( msgbox = ? AND luid = 0 AND smschecksum = ?)", new String[] {
                        Long.valueOf(luid).toString(), Integer.valueOf(msgBox).toString(),
                        Long.valueOf(checksum).toString() }, false, msgBox, luid);
    }

    /**
     * Box and checksum only, paired or not, with no luid shortcut.
     */
    public VMAMapping findSmsMappingForTelephony(int msgBox, long checksum, long smsTimestampFromMsgSd) {
        return findByChecksum(smsTimestampFromMsgSd, "msgbox = ? AND smschecksum = ?", new String[] {
        Integer.valueOf(msgBox).toString(), Long.valueOf(checksum).toString() }, false, msgBox, 0L);
    }

    /**
     * MMS counterpart without time matching: this luid, or the same box and message id.
     */
    public VMAMapping findMmsMappingForTelephony(long luid, int msgBox, String msgid) {
        String args[] = {
                Long.valueOf(luid).toString(), Integer.valueOf(msgBox).toString(), msgid
        };
        return mapperDao.findMapping("luid= ? OR ( msgbox = ? AND msgid = ?)", args, null);
    }

    /**
     * Server-side SMS lookup within one box: by uid, by message id, or by checksum among rows that
     * have no uid yet; with no luid to look for, every candidate then goes through the time
     * matching in findByChecksum.
     */
    public VMAMapping findSmsMappingForVMA(int msgBox, long uid, String msgid, long checksum,
                                           long smsTimestamp) {
        return findByChecksum(smsTimestamp,
                "msgbox = ? AND (uid= ? OR msgid = ? OR (uid = 0 AND smschecksum = ?))", new String[] {
                        Integer.valueOf(msgBox).toString(), Long.valueOf(uid).toString(), msgid,
                        Long.valueOf(checksum).toString() }, true, msgBox, 0L);
    }

    /**
     * Server-side MMS lookup in one box by uid or message id, with no time matching.
     */
    public VMAMapping findMmsMappingForVMA(int msgBox, long uid, String msgid) {
        String args[] = {
                Integer.valueOf(msgBox).toString(), Long.valueOf(uid).toString(), msgid
        };
        return mapperDao.findMapping("msgbox=? AND (uid = ? OR msgid = ? )", args, null);
    }

    /**
     * Removes queued cancel-message rows for the mapping's uid and logs the count; the uid is a
     * long, so it goes into the SQL text as a plain number.
     */
    public void cancelDeliveryQueue(VMAMapping mapping) {
        String where = "uid= " + mapping.getUid();
        int count = SqliteWrapper.delete(settings.getContext(), CancelMessage.CONTENT_URI, where, null);
        Logger.debug(getClass(), "cancelDeliveryQueue() count=" + count + ",mapping=" + mapping);
    }

    public MessageStoreListener getMsgStoreListener() {
        return msgStoreListener;
    }

    /**
     * Finds a mapping in one box by uid or message id; a non-empty id and a positive uid are
     * required, otherwise IllegalArgumentException is thrown before any query.
     */
    public VMAMapping findBy(long uid, String msgId, int messageBox) {
        if (TextUtils.isEmpty(msgId) || uid <= 0) {
            throw new IllegalArgumentException("Invalid uid or message. uid=" + uid + ",msgid="
                    + msgId);
        }
        // Single quotes in the id are doubled to form an SQL string literal; e.g. uid 5, id a'b
        // and box 1 give (uid=5 OR msgid='a''b') AND ( msgbox=1 ).
        final StringBuilder where = new StringBuilder();
        where.append("(");
        where.append("uid");
        where.append("=");
        where.append(uid);
        where.append(" OR ");
        where.append("msgid");
        where.append("=");
        where.append("'");
        where.append(msgId.replace("'", "''"));
        where.append("'");
        where.append(")");

        where.append(" AND ");
        where.append("( ");
        where.append("msgbox");
        where.append("=");
        where.append(messageBox);
        where.append(" ");
        where.append(") ");

        return mapperDao.findMapping(where.toString());
    }

    public void updateUidAndMessageId(long id, long uid, String msgId) {
        mapperDao.updateFields(id, uid, msgId);
    }

    public void updateSentMessage(long luid, String messageId, int sim) {
        mapperDao.updateSentMessage(luid, messageId, sim);
    }

    /**
     * Returns the token that addMapping and msgStoreListener compare against.
     */
    public Object getVmaToken() {
        return vmaToken;
    }

    /**
     * Once the flag is true, later calls are ignored, including ones passing false; setting it
     * true for the first time also calls initiateSync.
     */
    public void setDbLoadCompleted(boolean state) {
        if (!isDbLoadingCompleted()) {
            settings.put(DB_LOADING_COMPLETE, state);
            if (state) {
                Logger.debug(getClass(), "DBLoad Completed Triggering Initial Sync");
                initiateSync();
            }
        }
    }

    private boolean isDbLoadingCompleted() {
        return settings.getBooleanSetting(DB_LOADING_COMPLETE, false);
    }

    private boolean isInitialSyncTriggerCompleted() {
        return settings.getBooleanSetting("vma-initialsync-completed", false);
    }

    /**
     * Queues the one-time initial sync when VMA is provisioned, the database load is done and no
     * trigger has run yet; the trigger flag is saved before any event is queued, so later calls do
     * nothing even when nothing was queued.
     */
    public void initiateSync() {
        if (settings.isVmaProvisioned() && !isInitialSyncTriggerCompleted()
                && isDbLoadingCompleted()) {
            long msgCount = settings.getMessageCount();
            Logger.debug(getClass(), "initiateSync(): msg count=" + msgCount);
            settings.put("vma-initialsync-completed", true);
            // With 20 or fewer local messages, existing subscribers get a confirm-restore event
            // unless both CONFIRM_RESTORE_ONLINE and RESTORE_ONLINE items are already pending;
            // with more, existing subscribers get a full sync.
            if (msgCount <= LOCAL_MAX_MSG_COUNT) {
                Logger.debug(getClass(), "initiateSync(): NEW DEVICE CONFIRMING RESTORE ?");
                if (!syncItemDao.hasAnyPendingItem(ItemAction.CONFIRM_RESTORE_ONLINE)
                        || !syncItemDao.hasAnyPendingItem(ItemAction.RESTORE_ONLINE)) {
                    if (settings.isExistingVMASubscriber())
                        syncItemDao.addEventConfirmRestoreOnline();
                    else
                        Logger.debug(getClass(), "initiateSync():New VMA User.No need to start restore.");

                }
            } else {
                Logger.debug(getClass(), "initiateSync():OLD DEVICE , STARTING FULLSYNC");
                if (settings.isExistingVMASubscriber()) {
                    Logger.debug(getClass(), "initiateSync():Existing user. adding initial sync event.");
                    syncItemDao.addEventFullSync();
                } else {
                    Logger.debug(getClass(), "initiateSync():New VMA User.No need to start initial sync.");
                }
            }
        } else {
            Logger.debug(getClass(), "initiateSync():" + "Dbload=" + isDbLoadingCompleted()
                    + ",initiateSync=" + isInitialSyncTriggerCompleted() + ",vmaProvision="
                    + settings.isVmaProvisioned());
        }
    }
}
