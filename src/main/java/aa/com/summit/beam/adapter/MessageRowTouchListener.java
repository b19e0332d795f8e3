package aa.com.summit.beam.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the ripple of a message history row to the point touched, so the press effect starts
 * under the finger. The touch is not consumed.
 */
class MessageRowTouchListener implements View.OnTouchListener {

    final MessageHistoryItemViewHolder holder;
    final MessageHistoryAdapter adapter;

    MessageRowTouchListener(MessageHistoryItemViewHolder holder, MessageHistoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View row, MotionEvent event) {
        // Rows without a background have no ripple to move, so the hotspot is only set when a
        // drawable exists.
        Drawable background = row.getBackground();
        if (background != null) {
            background.setHotspot(event.getX(), event.getY());
        }
        // Returning false leaves the touch to the row's own press and click handling.
        return false;
    }
}
