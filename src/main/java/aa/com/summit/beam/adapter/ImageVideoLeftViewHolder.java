/*
 * Row holder for an inbound image or video message; the constructor takes the long-click listener
 * first and passes them to the parent in the other order.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class ImageVideoLeftViewHolder extends MediaMessageViewHolder {

    public ImageVideoLeftViewHolder(View itemView, OnMessageLongClickListener longClickListener, OnMessageClickListener clickListener, View.OnTouchListener touchListener) {
        super(itemView, clickListener, longClickListener, touchListener);
    }
}
