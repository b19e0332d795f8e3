/*
 * Row holder for a date header: it finds the header layout, its text and the two divider lines,
 * and forwards taps on the header layout to the given handler. The click listener is attached only
 * when a handler is passed, so onClick never calls through a null handler.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvatix.v4b.R;

public class HeaderViewHolder2 extends MessageViewHolder implements View.OnClickListener {

    public RelativeLayout headerLayout;
    public TextView headerText;
    public View leftLine;
    public View rightLine;
    public MessageClickListener clickHandler;


    public HeaderViewHolder2(View itemView, MessageClickListener clickHandler) {
        super(itemView);

        headerLayout = itemView.findViewById(R.id.message_header_root_layout);
        headerText = itemView.findViewById(R.id.message_header_text_view);
        leftLine = itemView.findViewById(R.id.message_header_left_line);
        rightLine = itemView.findViewById(R.id.message_header_right_line);

        this.clickHandler = clickHandler;
        if (clickHandler != null){
            headerLayout.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        clickHandler.onItemClick(getAdapterPosition(), v);
    }
}
