package com.pelvatix.bvolte.mms.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/**
 * Manages asynchronously querying the messages of a thread, newest first, and reading message
 * rows into MessageItems.
 */
public class MsgThreadQuery extends MessageDbHandler {
    /** Columns of a message row, in the order getMessageItem reads them. */
    static final String[] COLS = new String[] {
            "message._id",
            "message.type",
            "message.native_id",
            "message.base_msg_id",
            "message.part_id",
            "message.time",
            "message.status",
            "message.thread_id",
            "message.from_addr",
            "message.to_addr",
            "message.locked",
            "message.seen",
            "message.read",
            "message.size",
            "text.subject",
            "text.body",
            "text.extra",
            "message.xid",
            "message.mid",
            "message.body_type",
            "message.media",
            "message.duration",
            "message.content_disp",
            "message.content_loc",
            "message.width",
            "message.height"
    };

    /**
     * Ends in WHERE so each use appends its own condition; the inner join leaves out message rows
     * with no text row under the same rowid.
     */
    static final String BASE_SQL = "SELECT " + getColumnList(COLS, true)
            + " FROM message INNER JOIN text ON message._id = text.rowid WHERE ";

    /**
     * message._id orders messages with the same time, so pages by offset keep a stable order.
     */
    private static final String ORDER = " ORDER BY message.time DESC, message._id DESC";

    /**
     * Carries its own LIMIT, bound to the single limit argument.
     */
    private static final String UNSEEN_SQL = BASE_SQL
            + "message.seen = 0 AND message.outbound = 0 ORDER BY message.time DESC, message._id DESC LIMIT ?";

    /**
     * Counts every unread message of the thread, sent ones too, unlike getUnreadMessages, which
     * keeps only received ones.
     */
    private static final String UNREAD_SQL = "SELECT COUNT(*) FROM message WHERE read = 0 AND thread_id = ?";

    final AppSettings settings;

    public MsgThreadQuery(Context context, MessageDbListener listener) {
        super(context, listener);
        settings = ApplicationSettings.getInstance(context);
    }

    /**
     * Queries the messages of the thread; with markRead (and this the default messaging app) the
     * thread is marked read once they are read.
     */
    public void startQuery(int token, Object cookie, long threadId, boolean markRead, int limit) {
        startQuery(token, cookie, new MsgThreadQuery$Args(this, threadId, markRead), limit);
    }

    /**
     * Queries the messages of the thread, newest first, skipping the first offset of them; the
     * first page (offset 0) marks the thread read.
     */
    public void startQuery(int token, long threadId, int offset, int limit) {
        // Only the first page marks the thread read; loading older pages does not.
        startQuery(token, null, new MsgThreadQuery$Args(this, threadId, offset == 0), limit, offset, false);
    }

    /**
     * Queries the messages of the thread older than the given time, newest first.
     */
    public void startQuery(int token, long threadId, long before, int limit) {
        // Paging by time never marks the thread read.
        startQuery(token, null, new MsgThreadQuery$Args(this, threadId, false), limit, before, false);
    }

    @Override
    protected Query getQuery(QueryArgs queryArgs) {
        long threadId = ((MsgThreadQuery$Args) queryArgs.args).threadId;
        // A timestamp takes precedence: the query pages by time, and any offset is not used.
        if (queryArgs.timestamp > 0) {
            return new Query(BASE_SQL + "message.thread_id = ? AND message.time < ?" + ORDER,
                    new String[] {Long.toString(threadId), Long.toString(queryArgs.timestamp)}, threadId, false);
        }
        // The offset is used only with a nonzero limit; with limit 0 it is ignored.
        if (queryArgs.offset > 0 && queryArgs.limit != 0) {
            // The offset is the last argument so it binds to the first ? of LIMIT ?, ?, which
            // SQLite reads as the offset; the limit follows it.
            return new Query(BASE_SQL + "message.thread_id = ?" + ORDER,
                    new String[] {Long.toString(threadId), Integer.toString(queryArgs.offset)}, threadId, false);
        }
        return new Query(BASE_SQL + "message.thread_id = ?" + ORDER, new String[] {Long.toString(threadId)},
                threadId, false);
    }

    /**
     * With an offset, "LIMIT ?" becomes "LIMIT ?, ?": the offset (the query's last argument)
     * then the limit.
     */
    @Override
    protected String processLimitQuery(String query, QueryArgs queryArgs) {
        // The query must contain " LIMIT ?", since a lastIndexOf result of -1 would make substring
        // throw.
        return queryArgs.offset > 0 && queryArgs.limit != 0 ? query.substring(0, query.lastIndexOf(" LIMIT ?")) + " LIMIT ?, ?" : query;
    }

    @Override
    protected void preQuery(SQLiteDatabase db, QueryArgs queryArgs) {
        long threadId = ((MsgThreadQuery$Args) queryArgs.args).threadId;
        // Counted before the main query so that postQuery can tell whether the thread needs
        // marking read.
        Cursor c = db.rawQuery(UNREAD_SQL, new String[] {Long.toString(threadId)});
        try {
            // An empty cursor counts as nothing unread.
            queryArgs.hadUnread = c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    @Override
    protected void postQuery(SQLiteDatabase db, QueryArgs queryArgs) {
        MsgThreadQuery$Args args = (MsgThreadQuery$Args) queryArgs.args;
        // No mark is made when no message was unread before the query.
        if (args.markRead && queryArgs.hadUnread) {
            msgStore.markThreadRead(args.threadId, true, null, null);
        }
    }

    @Override
    protected boolean getLoading(SQLiteDatabase db, QueryArgs queryArgs) {
        // Reports loading while the store has not finished loading the thread, so the rows may be
        // incomplete.
        return !msgStore.isThreadLoaded(((MsgThreadQuery$Args) queryArgs.args).threadId);
    }

    /**
     * Received messages not yet seen, newest first, at most limit of them.
     */
    public static Cursor getUnseenMessages(Context context, int limit) {
        // The cursor is returned open; the caller must close it.
        return MessageDbHelper.getInstance().getReadableDatabase().rawQuery(UNSEEN_SQL,
                new String[] {Integer.toString(limit)});
    }

    /**
     * The unread received messages of the thread (of all threads for 0), newest first.
     */
    public static List<MessageDisplayItem> getUnreadMessages(Context context, long threadId) {
        ArrayList<MessageDisplayItem> items = new ArrayList<MessageDisplayItem>();
        // A threadId of 0 or below selects all threads and binds no arguments.
        Cursor c = threadId > 0
                ? MessageDbHelper.getInstance().getReadableDatabase().rawQuery(
                        BASE_SQL + "message.read = 0 AND message.outbound = 0 AND message.thread_id = ?" + ORDER,
                        new String[] {Long.toString(threadId)})
                : MessageDbHelper.getInstance().getReadableDatabase().rawQuery(
                        BASE_SQL + "message.read = 0 AND message.outbound = 0" + ORDER, null);
        try {
            while (c.moveToNext()) {
                items.add(new MessageDisplayItem(getMessageItem(c)));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Reads the current row of a cursor with COLS into a MessageItem.
     */
    public static MessageItem getMessageItem(Cursor c) {
        // to_addr holds comma-separated addresses: "a,b" gives two, and a null or empty value
        // gives none. String.split drops trailing empty strings, so "a," gives one.
        String to = c.getString(9);
        MessageAddress[] addrs;
        if (to == null || to.length() == 0) {
            addrs = new MessageAddress[0];
        } else {
            String[] parts = to.split(",");
            addrs = new MessageAddress[parts.length];
            for (int i = 0; i < parts.length; i++) {
                addrs[i] = new MessageAddress(parts[i]);
            }
        }
        // A row keeps a single time, passed both as the time and as the server time.
        long time = c.getLong(5);
        // The column indexes follow the order of COLS; the two trailing nulls are the group mode
        // and the content.
        return new MessageItem(c.getLong(0), MessageType.get(c.getInt(1)), c.getLong(2), c.getLong(3), c.getLong(4),
                time, time, MessageStatus.get(c.getInt(6)), c.getLong(7), c.getString(8), addrs,
                c.getInt(10) != 0, c.getInt(11) != 0, c.getInt(12) != 0, c.getInt(13), c.getString(14),
                c.getString(15), c.getString(16), c.getString(17), c.getString(18), c.getString(19),
                MessageDb.decodeMedia(c.getString(20)), c.getInt(21), c.getString(22), c.getString(23),
                c.getInt(24), c.getInt(25), null, null);
    }
    /**
     * A message being sent, before it has a row: the text and, for an MMS, the media of its
     * slides.
     */
    public static MessageDisplayItem getMessageItem(long rowId, MessageType type, MessageStatus status, String text,
            String subject, SlideshowModel slides, MessageItem.GroupMode groupMode) {
        // Not yet stored: no native id, no thread (0) and no addresses, and already seen and read;
        // size is the text length, 0 for null text.
        long now = System.currentTimeMillis();
        return new MessageDisplayItem(new MessageItem(rowId, type, 0L, 0L, 0L, now, now, status, 0L, null,
                new MessageAddress[0], false, true, true, text == null ? 0 : text.length(), subject, text, null,
                null, null, "text/plain", getMedia(slides), 0, null, null, 0, 0, groupMode, null));
    }

    /**
     * The same message once stored, under its row id and thread.
     */
    public static MessageDisplayItem getMessageItem(long rowId, MessageType type, long threadId, SlideshowModel slides,
            MessageItem prev) {
        // prev must not be null. Every field is copied from prev except the row id, type, thread
        // and, when slides is not null, the media.
        return new MessageDisplayItem(new MessageItem(rowId, type, prev.nativeId, prev.baseMsgId, prev.partId,
                prev.time, prev.serverTime, prev.status, threadId, prev.from, prev.to, prev.locked, prev.seen,
                prev.read, prev.size, prev.subject, prev.body, prev.extra, prev.xid, prev.mid, prev.bodyType,
                slides == null ? prev.media : getMedia(slides), prev.duration, prev.contentDisp, prev.contentLoc,
                prev.width, prev.height, prev.groupMode, prev.content));
    }

    /**
     * The slideshow's media as a message row keeps them (its media column).
     */
    public static String encodeMedia(SlideshowModel slides) {
        // slides must not be null here, since getMedia returns null for null and getMedia() would
        // then be called on null.
        return new MessageDb$SlideData(0, null, null, null, null, null, null, null, 0, 0,
                new ArrayList<Media>(Arrays.asList(getMedia(slides).getMedia())), null).getEncodedSlideMedia();
    }

    private static MessageMedia getMedia(SlideshowModel slides) {
        if (slides == null) {
            return null;
        }
        List<Media> media = new ArrayList<Media>();
        for (SlideModel slide : slides) {
            for (Object o : slide.getMedia()) {
                MediaModel m = (MediaModel) o;
                // Text parts are not media; the text travels as the body, as in the item for a
                // message being sent.
                if (m.isText()) {
                    continue;
                }
                // Image and video are tested first; anything else is audio only when its content
                // type starts with audio/, and generic otherwise.
                MediaType t = m.isImage() ? MediaType.IMAGE : m.isVideo() ? MediaType.VIDEO
                        : m.getContentType() != null && m.getContentType().startsWith("audio/") ? MediaType.AUDIO
                        : MediaType.GENERIC;
                media.add(new Media(t, m.getSrc(), m.getUri(), null, m.getContentType()));
            }
        }
        return new MessageMedia(media);
    }
}
