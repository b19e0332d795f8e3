/*
 * Row holder for a call entry on the right side; it is wired for taps only, with no long-press or
 * touch listener.
 */
package aa.com.summit.beam.adapter;

import android.view.View;

public class CallRightViewHolder extends BaseMessageViewHolder {

    public CallRightViewHolder(View itemView, OnMessageClickListener clickListener) {
        super(itemView, clickListener, null, null);
    }
}
