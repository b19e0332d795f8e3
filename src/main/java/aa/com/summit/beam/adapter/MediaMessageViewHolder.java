/*
 * Adds the picture and play-button views to the base message holder and routes the picture's taps,
 * long presses and touches through the same handlers as the bubble. A tap on the picture reaches
 * the click listener with the image view, whose id the listener uses to open the viewer.
 */
package aa.com.summit.beam.adapter;

import android.view.View;
import android.widget.ImageView;

import com.pelvatix.v4b.R;

public abstract class MediaMessageViewHolder extends BaseMessageViewHolder {

    public ImageView messageImage;
    public ImageView playButton;


    public MediaMessageViewHolder(View itemView, OnMessageClickListener clickListener, OnMessageLongClickListener longClickListener, View.OnTouchListener touchListener) {
        super(itemView, clickListener, longClickListener, touchListener);

        messageImage = itemView.findViewById(R.id.message_image_view);
        playButton = itemView.findViewById(R.id.message_play_button);

        messageImage.setOnClickListener(this);
        messageImage.setOnLongClickListener(this);
        messageImage.setOnTouchListener(touchListener);
    }
}
