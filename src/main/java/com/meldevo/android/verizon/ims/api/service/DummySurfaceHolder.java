package com.meldevo.android.verizon.ims.api.service;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * SurfaceHolder around a Surface that already exists, for the SipMediaCall calls that take a
 * holder: it hands out the surface and draws on it; the surface's life is managed elsewhere, so
 * callbacks and size requests are not tracked.
 */
public class DummySurfaceHolder implements SurfaceHolder {

	private final Surface surface;

	public DummySurfaceHolder(Surface surface) {
		this.surface = surface;
	}

	@Override
	public Surface getSurface() {
		return surface;
	}

	/**
	 * Callbacks are never stored or called. The wrapped surface has to be usable already, because
	 * no surfaceCreated will ever arrive.
	 */
	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Canvas lockCanvas() {
		// A null surface gives null instead of a canvas.
		return surface == null ? null : surface.lockCanvas(null);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return surface == null ? null : surface.lockCanvas(dirty);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		surface.unlockCanvasAndPost(canvas);
	}

	@Override
	public Rect getSurfaceFrame() {
		// Always an empty Rect (0, 0, 0, 0); this holder does not know the surface's size.
		return new Rect();
	}
}
