package aa.com.summit.beam.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

import aa.com.summit.beam.utils.AvatarUtils;

/**
 * Decodes an image attachment in the background into a square thumbnail of the given size,
 * turned upright, and shows it in the attachment list.
 */
class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
	final MessageController owner;
	private final ImageView thumbnail;
	private final Uri uri;
	private final int thumbSize;

	ThumbnailLoadTask(MessageController owner, ImageView thumbnail, Uri uri, int thumbSize) {
		this.owner = owner;
		this.thumbnail = thumbnail;
		this.uri = uri;
		this.thumbSize = thumbSize;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		String path = uri.getPath();
		if (path == null) {
			return null;
		}
		// decode at the smallest power of two that still covers the thumbnail
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 photo with thumbSize 200 stops at sampleSize 16 (about 250x187),
		// since 32 gives 125x93. If the bounds cannot be read, outWidth is -1 and sampleSize stays
		// 1.
		while (options.outWidth / (sampleSize * 2) >= thumbSize && options.outHeight / (sampleSize * 2) >= thumbSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Rotated before cropping, so the square is taken from the upright picture.
		bitmap = AvatarUtils.rotate(bitmap, AvatarUtils.getRotation(new File(path)));
		// Scales and center-crops to a thumbSize square.
		return ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			thumbnail.setImageBitmap(bitmap);
		}
	}
}
