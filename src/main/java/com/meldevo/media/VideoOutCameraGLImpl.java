package com.meldevo.media;

import android.graphics.Bitmap;
import android.opengl.GLU;
import android.util.Log;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders RGB_565 frames through GLES 1.0 with a VideoGLTexture; only the most recently
 * constructed instance is reachable through getCurrentInstance().
 */
public class VideoOutCameraGLImpl implements VideoInFrameHandler, VideoOutRender {

	private static final String TAG = "VideoOutCameraGLImpl";
	private static VideoOutCameraGLImpl mStatic = null;

	private VideoGLTexture texture;
	private WeakReference listenerWeakRef;
	private boolean enableBitmapFiltering = false;
	private boolean isFirstFrameRead = false;
	private int mWidth;
	private int mHeight;

	public VideoOutCameraGLImpl() {
		Log.i(TAG, " VideoOutCameraGLImpl() called: " + this);
		// A new instance takes over: the previous one loses its listener before being replaced.
		if (mStatic != null) {
			mStatic.detachSurface();
			mStatic.release();
		}
		mStatic = this;
	}

	public static VideoOutCameraGLImpl getCurrentInstance() {
		return mStatic;
	}

	public void setBitmapFiltering(boolean enable) {
		enableBitmapFiltering = enable;
	}

	public synchronized void setListener(VideoOutListener listener) {
		// Held weakly so the renderer does not keep the view alive.
		listenerWeakRef = new WeakReference(listener);
		// A listener set after init() is told the known size at once.
		if (mWidth != 0 && mHeight != 0) {
			listener.onVideoSize(mWidth, mHeight, 0);
		}
	}

	private synchronized VideoOutListener getListener() {
		return listenerWeakRef == null ? null : (VideoOutListener) listenerWeakRef.get();
	}

	@Override
	public void attachSurface(Object object) {
	}

	@Override
	public synchronized void detachSurface() {
		Log.i(TAG, " detachSurface: listener=" + getListener());
		listenerWeakRef = null;
	}

	@Override
	public boolean isVideoReady() {
		return isFirstFrameRead;
	}

	@Override
	public synchronized void init(int videoFormat, int width, int height, String deviceName) {
		// Negative sizes are taken by magnitude, e.g. -480 becomes 480.
		mWidth = Math.abs(width);
		mHeight = Math.abs(height);
		Log.d(TAG, "init: " + mWidth + "x" + mHeight);
		// RGB_565, as the canvas output: a frame holds width*height*2 bytes.
		texture = new VideoGLTexture(Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565));
		VideoOutListener listener = getListener();
		if (listener != null) {
			listener.onVideoSize(mWidth, mHeight, 0);
		}
	}

	@Override
	public boolean onVideoFrame(byte[] data, boolean hasRotation, int rotation, int mirror) {
		synchronized (this) {
			// Frames before init() have no texture to go to and are dropped.
			if (texture == null) {
				return true;
			}
			// Done under the same lock as onDrawFrame, so a frame load and a draw never overlap.
			texture.reloadFrame(data, null);
		}
		// Listener calls happen outside the lock and may run while a draw is in progress.
		VideoOutListener listener = getListener();
		if (listener != null) {
			listener.onFrameReady();
			// Sent once per instance, and only when a listener is present; frames with no listener
			// do not count.
			if (!isFirstFrameRead) {
				isFirstFrameRead = true;
				try {
					listener.onVideoReady();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		// Always true, including frames dropped before init().
		return true;
	}

	@Override
	public void release() {
		Log.d(TAG, "release");
	}

	@Override
	public void onPhoneOrientationChanged(int angle) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A height of 0 is taken as 1 so the aspect ratio never divides by zero.
		GLU.gluPerspective(gl, 45.0f, (float) width / (height == 0 ? 1 : height), 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (texture == null) {
			return;
		}
		gl.glLoadIdentity();
		// The box's front face (z = 2, 3 units high) fills the 45 degree view from here.
		gl.glTranslatef(0.0f, 0.0f, -5.62f);
		texture.draw(gl);
		// NEAREST keeps enlarged pixels sharp; LINEAR smooths them.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				enableBitmapFiltering ? GL10.GL_LINEAR : GL10.GL_NEAREST);
		texture.loadGLTexture(gl);
	}
}
