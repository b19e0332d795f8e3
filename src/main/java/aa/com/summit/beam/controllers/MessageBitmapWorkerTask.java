package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.meldevo.utils.Log;

import java.io.InputStream;

import aa.com.summit.beam.images.LruImageCache;
import aa.com.summit.beam.models.Message2;

/**
 * Loads the picture of a media message in the background (a frame for a video), caches it by
 * uri and shows it in the bubble; the next bind of the row lays the bubble out from the cache. The image view's tag holds the task loading into it, so a
 * recycled view can cancel the load of its earlier row.
 */
class MessageBitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
	final MessageController owner;
	private final Context context;
	private final Message2 messageItem;
	private final ImageView messageImage;
	private final Uri uri;
	private final boolean isVideoThumbnail;

	MessageBitmapWorkerTask(MessageController owner, Context context, Message2 messageItem, ImageView messageImage, Uri uri, boolean isVideoThumbnail) {
		this.owner = owner;
		this.context = context;
		this.messageItem = messageItem;
		this.messageImage = messageImage;
		this.uri = uri;
		this.isVideoThumbnail = isVideoThumbnail;
		// The tag is set here, before execute, so a later bind of the same view can find this task
		// through the tag and cancel it.
		messageImage.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			if (isVideoThumbnail) {
				// Reads the frame from the uri's file path. A uri with no path gives null, so
				// nothing is cached or shown.
				return uri.getPath() != null ? ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND) : null;
			}
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure to open or decode is logged and returns null, which leaves the view as
			// it was.
			Log.log("MessageController", ": MessageBitmapWorkerTask: cannot load ", uri, " ", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The tag is cleared only if no newer task has taken the view, so a newer load keeps its
		// claim.
		if (messageImage.getTag() == this) {
			messageImage.setTag(null);
		}
		if (bitmap != null && !isCancelled()) {
			LruImageCache.getInstance().putUriBitmap(uri, bitmap);
			messageImage.setImageBitmap(bitmap);
		}
	}
}
