package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The touch helper of the call history list: rows of the call log report clicks, long-clicks,
 * quick-action taps and scroll-state changes the same way the message history rows do.
 */
public class CallHistoryItemTouchHelper extends MessageHistoryItemTouchHelper {

    /**
     * Adds no methods to the message history listener, so it can be passed to the parent
     * constructor as it is.
     */
    public interface OnListItemClickListener extends MessageHistoryItemTouchHelper$OnListItemClickListener {
    }

    public CallHistoryItemTouchHelper(Context context, RecyclerView recyclerView, OnListItemClickListener listener) {
        super(context, recyclerView, listener);
    }
}
