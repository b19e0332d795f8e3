package aa.com.summit.beam.models;

import com.pelvatix.bvolte.mms.db.MessageItem;

/**
 * One row in a message list. The animations default to NONE and the row is visible by default.
 */
public class Message2 {
    public long timestamp;
    public String text;
    public boolean headerVisible;
    public oblafen.history.model.MessageData contentInfo;
    public MessageType2 type;
    public AnimationType entryAnimation = AnimationType.NONE;
    public AnimationType exitAnimation = AnimationType.NONE;
    public AnimationType statusAnimation = AnimationType.NONE;
    public boolean visible = true;
    public boolean selected = false;
    public boolean pending = false;
    public boolean failed = false;
    public DateGroup dateGroup;
    public boolean isRead = false;
    public MessageItem messageItem;
    public CallInfo2 callInfo;
}
