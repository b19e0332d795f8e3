/*
 * Holds the views of one call history row and wires them to the owning CallHistoryAdapter's
 * itemTouchHelper. That helper receives clicks on the row and the quick action area, plus long
 * clicks and touches on the swipe layout. The swipe layout pulls its hidden view out from the left
 * edge. From Lollipop on, the row container also gets a RowTouchListener built from this holder
 * and the adapter.
 */
package aa.com.summit.beam.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelvatix.v4b.R;

public class CallHistoryViewHolder2 extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView timeText;
    public SwipeLayout swipeLayout;
    public TextView subtitleText;
    public RelativeLayout quickActionArea;
    public RelativeLayout rowContainer;
    public ImageView avatarImage;
    public TextView avatarInitials;
    final CallHistoryAdapter owner;

    public CallHistoryViewHolder2(CallHistoryAdapter adapter, View view) {
        super(view);
        owner = adapter;
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        nameText = (TextView) view.findViewById(R.id.name_text);
        timeText = (TextView) view.findViewById(R.id.time_text);
        subtitleText = (TextView) view.findViewById(R.id.subtitle_text);
        quickActionArea = (RelativeLayout) view.findViewById(R.id.quick_action_area);
        avatarImage = (ImageView) view.findViewById(R.id.avatar_image);
        avatarInitials = (TextView) view.findViewById(R.id.avatar_initials);
        rowContainer = (RelativeLayout) view.findViewById(R.id.call_history_row_container);

        view.setOnClickListener(adapter.itemTouchHelper);
        quickActionArea.setOnClickListener(adapter.itemTouchHelper);
        swipeLayout.setOnLongClickListener(adapter.itemTouchHelper);
        swipeLayout.setOnTouchListener(adapter.itemTouchHelper);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);

        // Below API 21 the row container gets no touch listener of its own, and only the listeners
        // set above apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rowContainer.setOnTouchListener(new RowTouchListener(this, adapter));
        }
    }
}
