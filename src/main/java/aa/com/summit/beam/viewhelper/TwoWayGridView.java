/*
 * Lays out all of the adapter's items side by side in one horizontal LinearLayout inside the
 * scroll view. The observer rebuilds that row from scratch on each data change or invalidation,
 * and setAdapter moves the observer from the old adapter to the new one. No views are recycled:
 * each rebuild asks the adapter for every item again.
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid that scrolls sideways: the adapter's items stand in one row that scrolls horizontally,
 * and the row is rebuilt whenever the adapter's data changes.
 */
public class TwoWayGridView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Registered only with the current adapter; both callbacks rebuild the row in full.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its content in width, so it can grow wider than the view and be scrolled.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter newAdapter) {
        // The observer is taken off the old adapter first, so its later changes no longer rebuild
        // this row.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView is passed, so the adapter must make a new view for each item on
            // each rebuild.
            row.addView(adapter.getView(i, null, row));
        }
    }
}
