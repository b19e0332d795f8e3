/*
 * Replacement for the adapter side of the sticky-headers RecyclerView helper the app uses (not
 * served here): rows with the same header id share one header.
 */
package com.stickyheaders.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeadersAdapter {
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    long getHeaderId(int position);

    /** Adapters with one kind of header keep the default. */
    default int getHeaderViewType(int position) {
        return 0;
    }
}
