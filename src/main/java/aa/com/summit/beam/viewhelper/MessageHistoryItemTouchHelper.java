/*
 * Turns view, scroll and swipe events from the message history list into calls on one
 * OnListItemClickListener. onTouch has to see ACTION_DOWN before onLongClick fires, because the
 * long click reports the x and y stored from that touch. The click handlers find the row's adapter
 * position with recyclerView.getChildPosition, climbing up parents where the clicked view sits
 * inside the row. Scroll-state changes are passed on directly. The only swipe callback that acts
 * is onOpen, and only for layouts tagged "group".
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.pelvatix.v4b.R;

public class MessageHistoryItemTouchHelper
extends RecyclerView.OnScrollListener
implements View.OnClickListener,
View.OnLongClickListener,
View.OnTouchListener,
SwipeLayout.SwipeListener {
    private static final String TAG = "MessageHistoryItemTouchHelper";
    private final MessageHistoryItemTouchHelper$OnListItemClickListener listener;
    private final RecyclerView recyclerView;
    /**
     * Set from the last ACTION_DOWN in the touched view's coordinates; both are 0 before any
     * touch.
     */
    private float x;
    private float y;

    public MessageHistoryItemTouchHelper(Context context, RecyclerView recyclerView, MessageHistoryItemTouchHelper$OnListItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        // The code treats the long-clicked view's parent as the row; if that parent is not a
        // direct child of the list, getChildPosition returns -1.
        int index = this.recyclerView.getChildPosition((View)view.getParent());
        this.listener.onListItemLongClick((View)view.getParent(), index, this.x, this.y);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.quick_action_area) {
            // The quick-action area is treated as two levels below the row, so its grandparent is
            // looked up, yet the listener gets the area view itself.
            int index = this.recyclerView.getChildPosition((View)view.getParent().getParent());
            this.listener.onListItemQuickActionClick(view, index);
        } else {
            // Any other clicked view is taken to be the row itself.
            int index = this.recyclerView.getChildPosition(view);
            this.listener.onListItemClick(view, index);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // remember the touch-down point for the long-click callback
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.x = event.getX();
            this.y = event.getY();
        }
        // Returning false leaves the event unconsumed, so normal click and long-click handling
        // still run.
        return false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The super call runs first, and then the new state goes to the listener unchanged.
        super.onScrollStateChanged(recyclerView, newState);
        this.listener.onListScrollStateChange(recyclerView, newState);
    }

    @Override
    public void onStartOpen(SwipeLayout swipeLayout) {
    }

    @Override
    public void onOpen(SwipeLayout swipeLayout) {
        // Only a layout tagged with the string "group" gets the follow-up call; a missing tag or
        // any other tag leaves the open layout as it is.
        if (swipeLayout.getTag() != null && swipeLayout.getTag() instanceof String && swipeLayout.getTag().equals("group")) {
            swipeLayout.a(true);
        }
    }

    @Override
    public void onStartClose(SwipeLayout swipeLayout) {
    }

    @Override
    public void onClose(SwipeLayout swipeLayout) {
    }

    @Override
    public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
    }

}
