/*
 * Exercises three list widgets on their own. Swipe rows are bound through an adapter so that only
 * one stays open. A header decoration places a header above the first row of each run of equal
 * header ids. A picture loader fills an ImageView from a file URL. One Adapter class serves the
 * first two tests, with three 100 px rows, 40 px headers and header ids taken from DAYS.
 */
package com.meldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.a.a_2;
import com.daimajia.swipe.d.b_2;
import com.headers.decoration.HeaderItemDecoration;
import com.stickyheaders.recycler.StickyHeadersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The replacements behind the history and message lists: swipe rows with one row open at a time,
 * day headers over the rows, and link-preview pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    /**
     * Generated once when the class loads, set on every row's SwipeLayout and returned for every
     * position, so the adapter finds the swipe view in each row by this one id.
     */
    private static final int SWIPE_ID = View.generateViewId();
    /**
     * Header ids by position: rows 0 and 1 share id 1 and row 2 has id 2, so the list gets two
     * headers.
     */
    private static final long[] DAYS = {1, 1, 2};

    static class Adapter extends a_2 implements StickyHeadersAdapter {
        /**
         * Counts header binds; the header test reads it to see when headers are built again.
         */
        int headerBinds;

        Adapter() {
            b.a(b_2.Single);
        }

        /**
         * Lets the swipe test bind plain views at chosen positions without a RecyclerView.
         */
        void bindRow(View itemView, int position) {
            b.a(itemView, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 100 px row height makes the row positions in the header test exact.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return DAYS.length;
        }

        @Override
        public int b(int position) {
            return SWIPE_ID;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            // A fixed 40 px header height means the first row starts at 40.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            return new RecyclerView.ViewHolder(header) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            headerBinds++;
        }

        @Override
        public long getHeaderId(int position) {
            return DAYS[position];
        }
    }

    /**
     * Builds a 300 by 50 row holding a SwipeLayout with an 80 px bottom view and a 300 px surface,
     * dragged from the left edge. The row is measured and laid out here so child positions can be
     * read without a window.
     */
    private static FrameLayout row(Activity activity) {
        SwipeLayout swipe = new SwipeLayout(activity, null);
        swipe.setId(SWIPE_ID);
        swipe.addView(new View(activity), new FrameLayout.LayoutParams(80, 50));
        swipe.addView(new View(activity), new FrameLayout.LayoutParams(300, 50));
        swipe.setDragEdge(SwipeLayout.DragEdge.Left);
        FrameLayout item = new FrameLayout(activity);
        item.addView(swipe);
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 300, 50);
        return item;
    }

    @Test
    public void onlyOneSwipeRowStaysOpenAcrossRebinds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Adapter adapter = new Adapter();
        FrameLayout first = row(activity);
        FrameLayout second = row(activity);
        SwipeLayout firstSwipe = (SwipeLayout) first.findViewById(SWIPE_ID);
        SwipeLayout secondSwipe = (SwipeLayout) second.findViewById(SWIPE_ID);
        View surface = firstSwipe.getChildAt(1);
        View bottom = firstSwipe.getChildAt(0);

        adapter.bindRow(first, 0);
        adapter.bindRow(second, 1);
        // While closed, the bottom view sits just left of the surface, at minus its own 80 px
        // width.
        assertEquals(-80, bottom.getLeft());

        firstSwipe.open(false);
        assertTrue(firstSwipe.isOpen());
        // Opening moves the surface right by the bottom view's 80 px and brings the bottom view to
        // 0.
        assertEquals(80, surface.getLeft());
        assertEquals(0, bottom.getLeft());

        secondSwipe.open(false);
        // the views change places on scrolling: position 0 now shows in the second view
        adapter.bindRow(first, 1);
        adapter.bindRow(second, 0);
        assertTrue(firstSwipe.isOpen());
        assertFalse(secondSwipe.isOpen());

        firstSwipe.a(false);
        assertFalse(firstSwipe.isOpen());
        assertEquals(0, surface.getLeft());
    }

    @Test
    public void headersSitAboveTheFirstRowOfEachDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        HeaderItemDecoration decoration = new HeaderItemDecoration(adapter);
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);

        // Row 0 leaves 40 px above for its header, so rows 0 and 1 sit at 40 and 140. Row 2 starts
        // a new header id and gets its own 40 px header: 140 + 100 + 40 = 280.
        assertEquals(40, list.getChildAt(0).getTop());
        assertEquals(140, list.getChildAt(1).getTop());
        assertEquals(280, list.getChildAt(2).getTop());
        int binds = adapter.headerBinds;
        // One bind for each distinct header id: ids 1 and 2.
        assertEquals(2, binds);

        // onDataChanged, followed by invalidateItemDecorations and a new layout pass, binds both
        // headers again, taking the count from 2 to 4.
        decoration.onDataChanged();
        list.invalidateItemDecorations();
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        assertEquals(4, adapter.headerBinds);
    }

    @Test
    public void linkPreviewPictureIsLoadedIntoItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = File.createTempFile("preview", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // A real 4 by 4 PNG is written so the loader has a file to decode from its file URL.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageView view = new ImageView(activity);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);

        com.c.b.w.a(view).b(fadeIn).b(picture.toURI().toURL().toString());

        // Polls up to 250 times at 20 ms each, about 5 seconds, idling the main looper each time
        // so posted results are delivered. The loop stops as soon as a drawable is set.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        // The fade-in animation given to the loader must have started by the time the picture
        // shows.
        assertTrue(fadeIn.hasStarted());
    }
}
