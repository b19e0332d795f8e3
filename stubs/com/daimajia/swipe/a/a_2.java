/*
 * Replacement for the RecyclerView adapter base of the AndroidSwipeLayout library
 * (com.daimajia.swipe), under the obfuscated names the app uses: field b tracks which row is open
 * (b.a(mode), b.a(itemView, position)), and b(position) names the row's SwipeLayout id.
 */
package com.daimajia.swipe.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.d.b_2;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class a_2 extends RecyclerView.Adapter {

    protected final OpenRowTracker b = new OpenRowTracker();

    /** The id of the SwipeLayout inside the row at this position; View.NO_ID for a row without one. */
    public int b(int position) {
        // The library leaves this abstract; here a subclass that does not override it gets NO_ID,
        // and its rows are never tracked.
        return View.NO_ID;
    }

    /** Keeps the open row across recycling; in Single mode opening one row closes the other. */
    public class OpenRowTracker {
        private b_2 mode;
        private int openPosition = RecyclerView.NO_POSITION;
        private SwipeLayout openLayout;
        private final Map<SwipeLayout, RowListener> rowListeners = new WeakHashMap<SwipeLayout, RowListener>();

        public void a(b_2 mode) {
            this.mode = mode;
        }

        public void a(View itemView, int position) {
            View view = itemView.findViewById(b(position));
            if (!(view instanceof SwipeLayout)) {
                return;
            }
            SwipeLayout layout = (SwipeLayout) view;
            RowListener listener = rowListeners.get(layout);
            if (listener == null) {
                listener = new RowListener();
                rowListeners.put(layout, listener);
                layout.a(listener);
            }
            listener.position = position;
            if (position == openPosition) {
                openLayout = layout;
                layout.open(false);
            } else {
                if (layout == openLayout) {
                    openLayout = null;
                }
                layout.a(false);
            }
        }

        private class RowListener implements SwipeLayout.SwipeListener {
            int position;

            @Override
            public void onStartOpen(SwipeLayout layout) {
                if (mode == b_2.Single && openLayout != null && openLayout != layout) {
                    openLayout.a(true);
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                openPosition = position;
                openLayout = layout;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (openLayout == layout) {
                    openLayout = null;
                    openPosition = RecyclerView.NO_POSITION;
                }
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        }
    }
}
