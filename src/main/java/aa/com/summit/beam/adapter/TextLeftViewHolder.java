/*
 * Holder for an inbound text message; bindBaseMessage checks for this class to give it the left
 * triangle drawable.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class TextLeftViewHolder extends BaseMessageViewHolder {

    public TextLeftViewHolder(View itemView, OnMessageClickListener clickListener, OnMessageLongClickListener longClickListener, View.OnTouchListener touchListener) {
        super(itemView, clickListener, longClickListener, touchListener);
    }
}
