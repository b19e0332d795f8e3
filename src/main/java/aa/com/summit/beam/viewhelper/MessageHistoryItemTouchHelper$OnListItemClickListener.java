/*
 * Callbacks through which MessageHistoryItemTouchHelper reports row clicks, long clicks,
 * quick-action clicks and scroll-state changes.
 */
package aa.com.summit.beam.viewhelper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface MessageHistoryItemTouchHelper$OnListItemClickListener {
    public void onListItemClick(View view, int position);

    /**
     * x and y are the coordinates of the last ACTION_DOWN seen by the helper.
     */
    public void onListItemLongClick(View view, int position, float x, float y);

    public void onListItemQuickActionClick(View view, int position);

    public void onListScrollStateChange(RecyclerView recyclerView, int newState);
}
