/*
 * Base for all message rows, holding the add, remove and change animation types that
 * onBindViewHolder copies from each item; all three start as NONE.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import aa.com.summit.beam.models.AnimationType;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    public AnimationType addAnimationType = AnimationType.NONE;
    public AnimationType removeAnimationType = AnimationType.NONE;
    public AnimationType changeAnimationType = AnimationType.NONE;


    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
