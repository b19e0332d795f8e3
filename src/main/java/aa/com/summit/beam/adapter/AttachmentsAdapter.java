/*
 * Shows the attachments picked for a message as a row of thumbnails, casting each list item to
 * ContactAvatar and binding it into a MediaViewHolder. When LruImageCache holds a thumbnail for
 * the item's uri, it is shown at once. Otherwise MessageController loads an image or video
 * thumbnail into the view, chosen by the item's size value. Every holder this adapter creates
 * shares one MediaAdapterRemoveListener, so a close tap on any row sends that row's position to
 * MessageController.removeAttachmentItem.
 */
package aa.com.summit.beam.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvatix.v4b.R;
import aa.com.summit.beam.controllers.MessageController;
import aa.com.summit.beam.images.LruImageCache;
import oblafen.model.ContactAvatar;

import java.util.ArrayList;

public class AttachmentsAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private MediaRemoveListener removeListener = new MediaAdapterRemoveListener(this);

    public AttachmentsAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.aa_message_selected_media_item, parent, false);
        return new MediaViewHolder(view, removeListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every element must be a ContactAvatar or null, because this cast runs before the guard
        // below.
        ContactAvatar avatar = (ContactAvatar) items.get(position);
        if(holder == null || !(holder instanceof MediaViewHolder) || avatar == null) {
            return;
        }
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        // The old bitmap is cleared first, so a recycled holder does not keep showing the previous
        // item's thumbnail while the load below runs.
        mediaHolder.thumbnail.setImageBitmap(null);
        mediaHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = LruImageCache.getInstance().getUriThumbnail(avatar.uri);
        if(bitmap != null) {
            mediaHolder.thumbnail.setImageBitmap(bitmap);
            // On a cache hit, the play button is hidden only for size 1; any other value,
            // including one that is neither 1 nor 2, shows it.
            if(avatar.size == 1) {
                mediaHolder.playButton.setVisibility(View.GONE);
            } else {
                mediaHolder.playButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // 1 is an image, 2 a video
        if(avatar.size == 1) {
            MessageController.getInstance().loadImageThumbnail(mediaHolder.thumbnail, avatar.uri);
            mediaHolder.playButton.setVisibility(View.GONE);
        } else if(avatar.size == 2) {
            MessageController.getInstance().loadVideoThumbnail(mediaHolder.thumbnail, avatar.uri);
            mediaHolder.playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
