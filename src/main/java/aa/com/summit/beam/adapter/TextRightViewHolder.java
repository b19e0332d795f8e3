/*
 * Holder for an outbound text message; bindBaseMessage checks for this class to give it the right
 * triangle drawable.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class TextRightViewHolder extends BaseMessageViewHolder {

    public TextRightViewHolder(View itemView, OnMessageClickListener clickListener, OnMessageLongClickListener longClickListener, View.OnTouchListener touchListener) {
        super(itemView, clickListener, longClickListener, touchListener);
    }
}
