/*
 * Tracks touches on a message bubble or image to change the side triangle's look while it is
 * pressed. Every event first stores its local and raw coordinates in the adapter, where the
 * long-press handler reads them. On down it records the bubble's bounds and schedules a reset task
 * after 150 ms; on up or cancel, and on a move that leaves the recorded bounds, it schedules other
 * triangle tasks after the same delay. It returns false, so clicks and long clicks still reach
 * their listeners.
 */
package aa.com.summit.beam.adapter;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvatix.v4b.R;

class MessageTouchListener implements View.OnTouchListener {

    /**
     * True from ACTION_DOWN until a move leaves the bounds, so the leave case fires once per
     * press; up and cancel do not clear it.
     */
    boolean touchActive;
    private Rect bounds;
    final MessageContentAdapter adapter;
    /**
     * False for left layouts and true for right ones, as passed by the adapter; TriangleResetTask
     * reads it to pick a drawable.
     */
    boolean inbound;


    MessageTouchListener(MessageContentAdapter messageContentAdapter, boolean inbound){
        this.adapter = messageContentAdapter;
        this.inbound = inbound;
    }

    // Records the touch position and updates the bubble triangle's pressed look
    @Override
    public boolean onTouch(View bubbleLayout, MotionEvent event) {
        adapter.touchX = (int)event.getX();
        adapter.touchY = (int)event.getY();
        adapter.touchRawX = (int)event.getRawX();
        adapter.touchRawY = (int)event.getRawY();

        // The triangle is looked up in the touched view's parent; when it is not found there, only
        // the coordinates are recorded.
        ViewGroup rootLayout = (ViewGroup)bubbleLayout.getParent();
        ImageView bubbleTriangle = rootLayout.findViewById(R.id.message_bubble_triangle);

        if (bubbleTriangle != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bounds = new Rect(bubbleLayout.getLeft(), bubbleLayout.getTop(), bubbleLayout.getRight(), bubbleLayout.getBottom());
                    adapter.handler.postDelayed(new TriangleResetTask(this, bubbleTriangle), 150);
                    touchActive = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchActive) {
                        adapter.handler.postDelayed(new TriangleImageUpdater(this, bubbleTriangle), 150);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // bounds is in parent coordinates, so the touch point is shifted by the view's
                    // left and top. Example: a bubble at left 40 touched at x 300 tests 340
                    // against the recorded rectangle.
                    if (touchActive && !bounds.contains( bubbleLayout.getLeft() + (int)event.getX(), bubbleLayout.getTop() + (int)event.getY())){
                        adapter.handler.postDelayed(new TriangleImageUpdaterSecond(this, bubbleTriangle), 150);
                        touchActive = false;
                    }
                    break;
            }
        }

        return false;
    }
}
