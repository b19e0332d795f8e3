package aa.com.summit.beam.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the ripple of a call history row to the point touched, so the press effect starts under
 * the finger. The touch is not consumed.
 */
class RowTouchListener implements View.OnTouchListener {

    final CallHistoryViewHolder2 holder;
    final CallHistoryAdapter adapter;

    RowTouchListener(CallHistoryViewHolder2 holder, CallHistoryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View row, MotionEvent event) {
        // A row with no background drawable is skipped, since there is no ripple to place.
        Drawable background = row.getBackground();
        if (background != null) {
            background.setHotspot(event.getX(), event.getY());
        }
        // False keeps the event unconsumed, so the row still gets its pressed state and click.
        return false;
    }
}
