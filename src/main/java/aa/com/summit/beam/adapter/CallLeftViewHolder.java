/*
 * Row holder for a call entry on the left side; it is wired for taps only, with no long-press or
 * touch listener.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class CallLeftViewHolder extends BaseMessageViewHolder {

    public CallLeftViewHolder(View itemView, OnMessageClickListener clickListener) {
        super(itemView, clickListener, null, null);
    }
}
