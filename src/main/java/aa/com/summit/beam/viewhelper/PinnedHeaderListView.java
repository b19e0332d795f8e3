/*
 * The list registers itself as its own scroll listener and keeps any listener set from outside, so
 * both get each scroll event. On each scroll it finds the section of the first visible adapter
 * row, fetches and measures that section's header view, and works out how far the next section's
 * header pushes it up. After the children are drawn, dispatchDraw paints the header on top at that
 * offset. The header view is never added as a child; it is only measured, laid out and drawn by
 * hand.
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the top section drawn at the
 * top of the list while its rows scroll under it; the next header pushes it out.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The caller's listener; the list itself stays the listener registered with ListView, and
     * forwards each event to this one.
     */
    private OnScrollListener userScrollListener;
    private SectionedBaseAdapter sectionedAdapter;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // super is called so the override below does not store the list itself as the outside
        // listener; each constructor does this.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With an adapter that is not a SectionedBaseAdapter, onScroll clears the header and
        // nothing is pinned.
        sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        // The old header belongs to the old adapter, so it is dropped and rebuilt on the next
        // scroll.
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Header views added to the list take the first positions, so they are subtracted; with
        // one list header and firstVisibleItem 3, adapter position 2 is used.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionedAdapter == null || position < 0 || position >= sectionedAdapter.getCount() || visibleItemCount == 0) {
            pinnedHeader = null;
            return;
        }
        int section = sectionedAdapter.getSectionForPosition(position);
        // A new header view is fetched only when the top section changes or none is held, so
        // scrolling within a section reuses the measured view.
        if (section != pinnedSection || pinnedHeader == null) {
            pinnedHeader = sectionedAdapter.getSectionHeaderView(section, section == pinnedSection ? pinnedHeader : null, this);
            pinnedSection = section;
            measureHeader();
        }
        headerOffset = 0;
        // the header of the next section pushes the pinned one up
        for (int i = 1; i < visibleItemCount; i++) {
            if (position + i < sectionedAdapter.getCount() && sectionedAdapter.isSectionHeader(position + i)) {
                View next = getChildAt(i);
                // Only a next header that overlaps the pinned one moves it: with a header 40 px
                // tall and the next header's top at 25, the offset is 25 - 40 = -15, drawing it 15
                // px above the top.
                if (next != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
                    headerOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        // The header is painted in dispatchDraw, so the list is redrawn to show the new offset or
        // section.
        invalidate();
    }

    private void measureHeader() {
        // Width is fixed to the list's inner width; height is left unspecified so the header takes
        // its natural height.
        int width = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(width, height);
        // Laid out at the origin because the header has no parent to position it; dispatchDraw
        // moves it with the canvas instead.
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            // The canvas state is saved and restored so the translate does not shift anything
            // drawn after the header.
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), headerOffset);
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
