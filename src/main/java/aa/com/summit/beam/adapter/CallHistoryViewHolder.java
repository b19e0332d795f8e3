/*
 * Holds the views of one call history row for a RecyclerView, looking each up once by id in the
 * constructor so binding code can reach them through public fields. Click handling for the row is
 * handed to the owning adapter's itemTouchHelper rather than handled here.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class CallHistoryViewHolder extends RecyclerView.ViewHolder {
    final CallHistoryAdapter adapter;

    public TextView nameText;
    public TextView timeText;
    public TextView subtitleText;
    public ImageView avatarImage;
    public TextView avatarInitials;
    public RelativeLayout callHistoryRow;
    public RelativeLayout confAvatar;

    public CallHistoryViewHolder(final CallHistoryAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        nameText = (TextView)view.findViewById(R.id.name_text);
        timeText = (TextView)view.findViewById(R.id.time_text);
        subtitleText = (TextView)view.findViewById(R.id.subtitle_text);
        avatarImage = (ImageView)view.findViewById(R.id.avatar_image);
        avatarInitials = (TextView)view.findViewById(R.id.avatar_initials);
        callHistoryRow = (RelativeLayout)view.findViewById(R.id.call_history_row_container);
        confAvatar = (RelativeLayout)view.findViewById(R.id.conf_avatar);


        // The whole row view is the click target, and the listener is taken from the adapter, so
        // every row built by that adapter shares the same one.
        view.setOnClickListener(adapter.itemTouchHelper);

        //Set to non-null value
        view.setTag("tempTag");
    }
}
