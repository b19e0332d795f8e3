/*
 * Blurs the bitmap an ImageView holds: radius, sampling, async and animate only set fields, and
 * into does the work. into takes the view's bitmap, blur shrinks it by the sampling factor and
 * runs a row pass and then a column pass of a box blur, and the smaller result replaces the
 * picture before show reveals the animated view. With async the blur runs on a new thread and the
 * result is set back on the main looper.
 */
package com.meldevo.utils.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Blurs the picture an ImageView shows: scaled down by the sampling factor, box-blurred with the
 * radius, and put back into the view, then shown with the given animation.
 */
public class ImageEffectBuilder {

	private int radius = 1;
	private int sampling = 1;
	private boolean async;
	private View animatedView;
	private Animation animation;

	private ImageEffectBuilder() {
	}

	public static ImageEffectBuilder with(Context context) {

		return new ImageEffectBuilder();
	}

	public ImageEffectBuilder radius(int radius) {

		this.radius = radius;
		return this;
	}

	public ImageEffectBuilder sampling(int sampling) {

		this.sampling = sampling;
		return this;
	}

	public ImageEffectBuilder async() {

		async = true;
		return this;
	}

	public ImageEffectBuilder animate(View view, Animation animation) {

		this.animatedView = view;
		this.animation = animation;
		return this;
	}

	public void into(final ImageView target) {

		Drawable drawable = target.getDrawable();
		// Without a bitmap to blur (no drawable, a drawable of another kind, or a null bitmap) the
		// view is still revealed, so the caller's animation runs either way.
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			show();
			return;
		}
		final Bitmap source = ((BitmapDrawable) drawable).getBitmap();
		if (!async) {
			target.setImageBitmap(blur(source));
			show();
			return;
		}
		// The handler is bound to the main looper, so the worker thread can hand the result back
		// to the UI thread, where the view may be touched.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap blurred = blur(source);
				handler.post(new Runnable() {
					@Override
					public void run() {
						target.setImageBitmap(blurred);
						show();
					}
				});
			}
		}, "ImageEffectBuilder").start();
	}

	private void show() {

		if (animatedView != null) {
			animatedView.setVisibility(View.VISIBLE);
			if (animation != null) {
				animatedView.startAnimation(animation);
			}
		}
	}

	final Bitmap blur(Bitmap source) {

		// Each side is divided by sampling and kept at least 1: a 400x300 picture with sampling 4
		// becomes 100x75, and a sampling of 0 or below counts as 1.
		int width = Math.max(1, source.getWidth() / Math.max(1, sampling));
		int height = Math.max(1, source.getHeight() / Math.max(1, sampling));
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		// The first pass blurs rows of pixels into buffer; the second swaps length and lines and
		// steps by width to walk down columns of buffer back into pixels.
		boxBlur(pixels, buffer, width, height, 1, width);
		boxBlur(buffer, pixels, height, width, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * One pass of a box blur along lines of `length` pixels, `step` apart inside a line and `lineStep`
	 * from one line to the next; every channel is averaged over 2 * radius + 1 pixels.
	 */
	private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {

		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped to the line, so edge pixels average fewer values: with
				// radius 1, pixel 0 averages pixels 0 and 1 with count 2.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}
