/*
 * Callback for a long press, given the adapter position, the row view and its holder.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnMessageLongClickListener {

    void onItemLongClick(int position, View view, RecyclerView.ViewHolder holder);
}
