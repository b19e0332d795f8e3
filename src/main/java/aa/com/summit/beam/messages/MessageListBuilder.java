package aa.com.summit.beam.messages;

import aa.com.summit.beam.models.AnimationType;
import aa.com.summit.beam.models.CallInfo2;
import aa.com.summit.beam.models.DateGroup;
import aa.com.summit.beam.models.Message2;
import aa.com.summit.beam.models.MessageType2;

import android.database.Cursor;
import android.util.Patterns;

import com.meldevo.utils.Log;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Builds the rows of a conversation: message and call rows in time order (oldest first, as the
 * list shows them), each day's rows preceded by a HEADER row that carries the day's first
 * timestamp and its date group. A bubble is marked sameGroup when the next bubble is from the same
 * side (and sender) within 5 s, as DeleteMessageFromUITask keeps it.
 */
public class MessageListBuilder {

    private static final String TAG = "MessageListBuilder";

    /** Bubbles closer than this (ms) and from the same side are grouped. */
    private static final long GROUP_WINDOW = 5000;

    /** The message items of the cursor's rows, in cursor order (newest first). */
    public static ArrayList readMessages(Cursor cursor) {
        // A null cursor gives an empty list. Reading starts at the cursor's current position, so
        // rows it has already passed are not read.
        ArrayList messages = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(MsgThreadQuery.getMessageItem(cursor));
            }
        }
        return messages;
    }

    /** Start of today, of yesterday and of the day six days ago, in ms. */
    public static long[] createDayBoundaries() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Calendar.getInstance uses the default time zone, so this is local midnight.
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = day.getTimeInMillis();
        // This comes after the -1 above, so the third boundary is six days before today's start.
        // Example: if today starts at Monday 00:00, THIS_WEEK starts at the Tuesday before, 00:00.
        day.add(Calendar.DAY_OF_YEAR, -5);
        long thisWeek = day.getTimeInMillis();
        return new long[] { today, yesterday, thisWeek };
    }

    /** Puts the row in the date group of its timestamp. */
    public static void assignBucket(Message2 row, long[] boundaries) {
        // The boundaries fall from newest to oldest, so the tests must run in this order. A
        // timestamp in the future counts as TODAY.
        if (row.timestamp >= boundaries[0]) {
            row.dateGroup = DateGroup.TODAY;
        } else if (row.timestamp >= boundaries[1]) {
            row.dateGroup = DateGroup.YESTERDAY;
        } else if (row.timestamp >= boundaries[2]) {
            row.dateGroup = DateGroup.THIS_WEEK;
        } else {
            row.dateGroup = DateGroup.OLDER;
        }
    }

    /**
     * The rows of a page of older messages and calls, to go before the rows shown. Their day
     * headers are built within the page; the last page also starts with one.
     */
    public static ArrayList buildTimeline(ArrayList messages, ArrayList callHistory, Message2 topMessage, boolean isEndOfList) {
        Log.logMessage(TAG, ": buildTimeline: messages=", messages == null ? 0 : messages.size(), ", calls=",
                callHistory == null ? 0 : callHistory.size(), ", isEndOfList=", isEndOfList);
        ArrayList rows = new ArrayList();
        addMessageRows(rows, messages);
        addCallRows(rows, callHistory);
        sortByTime(rows);
        // With no previous row, the first row always gets a header, and the removal below may drop
        // it.
        ArrayList result = withHeaders(rows, null);
        if (!isEndOfList && !result.isEmpty()) {
            // the page's oldest day gets its header with the next page
            result.remove(0);
        }
        // The rows are sorted oldest first, so the last one is the page's newest.
        Message2 newest = rows.isEmpty() ? null : (Message2) rows.get(rows.size() - 1);
        // An empty page adds the top row's header only at the end of the list. Otherwise the
        // header is added when the page's newest row falls on another day than the top row.
        if (topMessage != null && topMessage.type != MessageType2.HEADER
                && (newest == null ? isEndOfList : !sameDay(newest.timestamp, topMessage.timestamp))) {
            // the shown top row starts a day of its own: its header goes after the page
            Message2 header = new Message2();
            header.type = MessageType2.HEADER;
            header.timestamp = topMessage.timestamp;
            header.isRead = topMessage.isRead;
            header.headerVisible = true;
            assignBucket(header, createDayBoundaries());
            result.add(header);
        }
        return result;
    }

    /**
     * The rows of messages newer than the last row shown, or of its second but another row (the
     * store's times have whole seconds), to go after it.
     */
    public static ArrayList buildTimelineAfter(ArrayList messages, Message2 lastMessage) {
        ArrayList rows = new ArrayList();
        ArrayList newer = new ArrayList();
        if (messages != null) {
            for (Object message : messages) {
                MessageItem item = (MessageItem) message;
                // && binds before ||, so the rowId test only applies to items at the same time as
                // lastMessage.
                if (lastMessage == null || item.time > lastMessage.timestamp || item.time == lastMessage.timestamp
                        && (lastMessage.messageItem == null || item.rowId != lastMessage.messageItem.rowId)) {
                    newer.add(message);
                }
            }
        }
        addMessageRows(rows, newer);
        sortByTime(rows);
        // new bubbles slide in from their own side
        for (Object o : rows) {
            Message2 row = (Message2) o;
            row.entryAnimation = row.isOutgoing ? AnimationType.SLIDE_IN_RIGHT : AnimationType.SLIDE_IN_LEFT;
        }
        return withHeaders(rows, lastMessage);
    }

    /** The rows of calls newer than the last row shown, to go after it. */
    public static ArrayList buildCallTimeline(ArrayList callHistory, Message2 topMessage) {
        ArrayList rows = new ArrayList();
        addCallRows(rows, callHistory);
        sortByTime(rows);
        // topMessage plays the row shown just before the calls. A first call on its day gets no
        // header.
        return withHeaders(rows, topMessage);
    }

    private static void addMessageRows(List rows, List messages) {
        if (messages == null) {
            return;
        }
        for (Object o : messages) {
            MessageItem item = (MessageItem) o;
            Message2 row = new Message2();
            row.messageItem = item;
            row.timestamp = item.time;
            row.text = item.body;
            row.isRead = item.read;
            row.isOutgoing = item.isOutbound();
            // Image is tested before video, so a message with both becomes IMAGE. Only text-only
            // bodies are searched for a link.
            if (item.hasMedia(MediaType.IMAGE)) {
                row.type = MessageType2.IMAGE;
            } else if (item.hasMedia(MediaType.VIDEO)) {
                row.type = MessageType2.VIDEO;
            } else {
                Matcher url = item.body != null ? Patterns.WEB_URL.matcher(item.body) : null;
                if (url != null && url.find()) {
                    row.type = MessageType2.URL;
                    // Only the first link found in the body is kept.
                    row.url = url.group();
                } else {
                    row.type = MessageType2.MESSAGE;
                }
            }
            rows.add(row);
        }
    }

    private static void addCallRows(List rows, List callHistory) {
        if (callHistory == null) {
            return;
        }
        for (Object o : callHistory) {
            oblafen.calllog.CallInfo2 call = (oblafen.calllog.CallInfo2) o;
            Message2 row = new Message2();
            row.type = MessageType2.CALL;
            row.timestamp = call.dateMillis;
            // Call rows have no messageItem, so they never group and sort as rowId 0 among rows of
            // the same second.
            row.isRead = true;
            row.callInfo = new CallInfo2();
            row.callInfo.callType = call.type;
            rows.add(row);
        }
    }

    private static void sortByTime(List rows) {
        Collections.sort(rows, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                Message2 a = (Message2) first;
                Message2 b = (Message2) second;
                // the store's times have whole seconds: messages of one second go in the order stored
                return a.timestamp != b.timestamp ? Long.compare(a.timestamp, b.timestamp)
                        : Long.compare(a.messageItem == null ? 0 : a.messageItem.rowId, b.messageItem == null ? 0 : b.messageItem.rowId);
            }
        });
    }

    private static boolean sameGroup(Message2 previous, Message2 row) {
        // The window is inclusive and does not depend on order: rows exactly 5000 ms apart still
        // group.
        if (previous.messageItem == null || row.messageItem == null || Math.abs(row.timestamp - previous.timestamp) > GROUP_WINDOW) {
            return false;
        }
        boolean bothSent = previous.messageItem.isOutbound() && row.messageItem.isOutbound();
        boolean bothReceived = previous.messageItem.isInbound() && row.messageItem.isInbound();
        // Sent bubbles group whatever their sender. Received ones need an equal, non-null from.
        boolean sameSender = previous.messageItem.from != null && previous.messageItem.from.equals(row.messageItem.from);
        return bothSent || (bothReceived && sameSender);
    }

    private static boolean sameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both days are read in the default time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The rows with a HEADER before the first row of each day; a row on the same day as the
     * previous row shown gets no header of its own.
     */
    private static ArrayList withHeaders(ArrayList rows, Message2 previousShown) {
        long[] boundaries = createDayBoundaries();
        ArrayList result = new ArrayList();
        Message2 previous = previousShown;
        for (Object o : rows) {
            Message2 row = (Message2) o;
            if (previous == null || !sameDay(previous.timestamp, row.timestamp)) {
                Message2 header = new Message2();
                header.type = MessageType2.HEADER;
                header.timestamp = row.timestamp;
                header.isRead = row.isRead;
                header.headerVisible = true;
                assignBucket(header, boundaries);
                result.add(header);
            } else if (previous != previousShown) {
                // The flag goes on the earlier row and looks at the row after it.
                previous.sameGroup = sameGroup(previous, row);
            }
            assignBucket(row, boundaries);
            result.add(row);
            previous = row;
        }
        return result;
    }
}
