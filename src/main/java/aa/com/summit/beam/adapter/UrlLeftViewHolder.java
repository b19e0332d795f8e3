/*
 * Holder for an inbound URL message; like the media holders, its constructor takes the long-click
 * listener before the click listener.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class UrlLeftViewHolder extends UrlMessageViewHolder {

    public UrlLeftViewHolder(View itemView, OnMessageLongClickListener longClickListener, OnMessageClickListener clickListener, View.OnTouchListener touchListener) {
        super(itemView, clickListener, longClickListener, touchListener);
    }
}
