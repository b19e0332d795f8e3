/*
 * Holds a sticky date header whose root view is itself the TextView; the adapter sets its label
 * and its height on each bind.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class MessageHistoryHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView headerText;
    final MessageHistoryAdapter adapter;

    public MessageHistoryHeaderViewHolder(MessageHistoryAdapter adapter_, View itemView) {
        super(itemView);
        this.adapter = adapter_;
        headerText = (TextView) itemView;
    }
}
