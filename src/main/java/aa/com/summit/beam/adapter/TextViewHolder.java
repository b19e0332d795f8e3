/*
 * RecyclerView holder whose whole item view is the TextView exposed as label, so itemView must be
 * a TextView.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public TextView label;

    final CallHistoryAdapter adapter;

    public TextViewHolder(CallHistoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        label = (TextView) itemView;
    }

}
