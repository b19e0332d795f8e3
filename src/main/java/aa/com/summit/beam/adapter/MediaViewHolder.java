/*
 * Holds one attachment thumbnail row's views and reports taps on its close button to the given
 * MediaRemoveListener, together with the holder's current adapter position.
 */
package aa.com.summit.beam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelvatix.v4b.R;

public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView thumbnail;
    public View playButton;
    public View closeButton;
    private MediaRemoveListener removeListener;

    public MediaViewHolder(View view, MediaRemoveListener listener) {
        super(view);
        thumbnail = (ImageView) view.findViewById(R.id.media_thumbnail);
        playButton = view.findViewById(R.id.video_play_button);
        closeButton = view.findViewById(R.id.close_button);
        removeListener = listener;
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.close_button) {
            // The position is read at tap time, so it reflects moves since binding, but
            // RecyclerView returns NO_POSITION (-1) for a holder that is being removed or is
            // unbound.
            removeListener.onRemoveRequested(getAdapterPosition());
        }
    }
}
