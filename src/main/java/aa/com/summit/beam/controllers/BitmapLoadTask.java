/*
 * Builds a video frame thumbnail off the UI thread from the file path of the attachment's Uri,
 * then sets it on the image view on the UI thread.
 */
package aa.com.summit.beam.controllers;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Takes a frame of a video attachment in the background and shows it as the attachment's
 * thumbnail.
 */
class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
	final MessageController owner;
	private final ImageView thumbnail;
	private final Uri uri;

	BitmapLoadTask(MessageController owner, ImageView thumbnail, Uri uri) {
		this.owner = owner;
		this.thumbnail = thumbnail;
		this.uri = uri;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A Uri with no path gives null, and no thumbnail is attempted.
		String path = uri.getPath();
		return path != null ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND) : null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// On a null result the view keeps whatever image it already shows.
		if (bitmap != null) {
			thumbnail.setImageBitmap(bitmap);
		}
	}
}
