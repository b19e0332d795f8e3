package aa.com.summit.beam.viewhelper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Added to a RecyclerView while a popup is shown over it: the list takes no touch until the
 * blocker is removed again.
 */
public class RecyclerViewTouchBlocker implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Intercepting every event sends all touches to onTouchEvent, which drops them, so no row
        // sees a touch.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
