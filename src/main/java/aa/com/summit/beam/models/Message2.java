/*
 * Row model for a message thread list: type picks the kind of row, while text, contentInfo,
 * messageItem, callInfo and url carry its content. The remaining flags track selection, pending or
 * failed sending, read state and which parts of the row show.
 */
package aa.com.summit.beam.models;

import com.pelvatix.bvolte.mms.db.MessageItem;

public class Message2 {
    public long timestamp;
    public String text;
    public boolean headerVisible;
    public com.pelvatix.bvolte.mms.db.MessageData contentInfo;
    public MessageType2 type;
    /**
     * Every animation field starts at NONE, so a new row plays nothing until one is set.
     */
    public AnimationType entryAnimation = AnimationType.NONE;
    public AnimationType exitAnimation = AnimationType.NONE;
    public AnimationType animation = AnimationType.NONE;
    public boolean visible = true;
    public boolean selected = false;
    public boolean pending = false;
    public boolean failed = false;
    public DateGroup dateGroup;
    public boolean isRead = false;
    public MessageItem messageItem;
    public CallInfo2 callInfo;
    public String url;
    public boolean isOutgoing;
    /** Display state of the row: which parts show and how they change. */
    public boolean sameGroup;
    public boolean collapsed;
    public boolean showStatus;
    public boolean showTimestamp;
    public boolean timestampAnimated;
    public boolean showCallTimestamp;
    public boolean showLeftLine;
    public boolean updated;
}
