/*
 * Receives camera frames and hands them to the GL renderer it extends. onVideoFrame runs on the
 * caller's thread: it wraps the frame under frameLock, flags rotation or background changes, and
 * sets frameEnqueued. The GLSurfaceView callbacks then pass view size and draw requests on to the
 * superclass. Only the most recently constructed instance is kept in mStatic. The listener is held
 * weakly and is told about new frames, and, on the first frame, about size and readiness.
 */
package com.meldevo.media;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.device.DeviceQuirks;

public class VideoOutCameraGL20Impl extends VideoOutCameraGL20Render implements
		GLSurfaceView.Renderer, VideoInFrameHandler, VideoOutRender {

	private static final String TAG = "VideoOutCameraGL20Impl";
	/**
	 * Holds the instance most recently constructed; a new construction detaches and releases the
	 * one before it.
	 */
	private static VideoOutCameraGL20Impl mStatic = null;
	private boolean isFirstFrameRead = false;
	private int drawBackgroundCounts;
	/**
	 * Weak, so this renderer does not keep the listener alive; getListener yields null once it is
	 * collected or after detachSurface.
	 */
	private WeakReference listenerWeakRef;
	private final VideoFrameCountStatistics frameCounter = new VideoFrameCountStatistics(
			this, "video_out_count");

	private int lastHeight;
	private int lastRotation;
	private int lastWidth;

	public VideoOutCameraGL20Impl() {
		Log.i(TAG, " VideoOutCameraGLImpl() called: " + this);
		if (mStatic != null) {
			mStatic.detachSurface();
			mStatic.release();
		}
		mStatic = this;
		
	}

	public static VideoOutCameraGL20Impl getCurrentInstance() {
		Log.i(TAG, " getCurrentInstance() called, " + mStatic);
		return mStatic;
	}



	@Override
	public void attachSurface(Object object) {

	}

	/**
	 * The listener must not be null, since it is used at once. If init has already set the video
	 * size, that size is reported straight away.
	 */
	public synchronized void setListener(VideoOutListener listener) {
		listenerWeakRef = new WeakReference(listener);
		if (mVideoHeight != 0 && mVideoWidth != 0) {
			listener.onVideoSize(mVideoWidth, mVideoHeight, 0);
		}
		calculator.setDisplayRotation(listener.getDisplayRotation());
	}

	private VideoOutListener getListener() {
		VideoOutListener retval = null;
		if (listenerWeakRef != null) {
			retval = (VideoOutListener) listenerWeakRef.get();
		}
		return retval;
	}

	/**
	 * Resets the frame statistics and drops the listener, so the second log line shows null.
	 */
	@Override
	public void detachSurface() {
		Log.i(TAG,
				" VideoOutCameraGLImpl() detachSurface: listener="
						+ getListener());
		frameCounter.reset();
		listenerWeakRef = null;
		Log.i(TAG,
				" VideoOutCameraGLImpl() detachSurface: done: listener="
				+ getListener());
	}



	@Override
	public boolean isVideoReady() {
		return true;
	}

	@Override
	public void init(int videoFormat, int width, int height, String deviceName) {
		// The calculator gets the raw arguments, which may be negative, while the stored sizes are
		// absolute values.
		calculator.setAcceptVideoDimens(height, width);
		mVideoHeight = Math.abs(height);
		mVideoWidth = Math.abs(width);
		// The background is a square whose side is a power of two, e.g. 640x480 gives 1024.
		mHeight = mWidth = getMinBackgroundWindowSize(mVideoWidth, mVideoHeight);

		setGravity();
	}

	// smallest power of two (at least 64) that holds the larger video side
	private static int getMinBackgroundWindowSize(int srcWidth, int srcHeight) {
		int maxIn = srcWidth > srcHeight ? srcWidth : srcHeight;
		int i = 6;
		while (true) {
			int power = (int) Math.pow(2, i++);
			if (maxIn <= power) {
				return power;
			}
		}
	}

	@Override
	public void onPhoneOrientationChanged(int angle) {
		 Log.d(TAG,
				 " onPhoneOrientationChanged: activityRotation="+angle+", currentPhoneAngle="+calculator.getCurrentPhoneAngle()
				 );
		if (angle != calculator.getCurrentPhoneAngle()) { 
			calculator.setCurrentPhoneAngle(angle);
		}
	}

	@Override
	public boolean onVideoFrame(byte[] buf, boolean frameReady, int rotation,
			int source) {
		frameCounter.onVideoFrame();
		try {
			// Tries the lock first so that contention is logged before the call blocks.
			if (!frameLock.tryLock()) {
				Log.i(TAG,
						" onVideoFrame : lock is held, will block");
				frameLock.lock();
			}
			// Any change in size or rotation since the previous frame forces the background to be
			// redrawn.
			if (mVideoWidth != lastWidth || mVideoHeight != lastHeight
					|| rotation != lastRotation) {
				forceDrawBg();
			}

			// A rotation change is detected against the calculator's angle. Otherwise a queued
			// phone-angle change is consumed and also triggers a rotation request.
			if ((mVideoWidth != lastWidth || mVideoHeight != lastHeight)
					|| (rotation != calculator.getRotationAngle())) {
				Log.i(TAG,
						" onVideoFrame : video rotation changed: " + rotation
						+ " old rotation : " + calculator.getRotationAngle());
				calculator.setRotation(rotation);
				isRequestRotation = true;
			}else if (calculator.readPhoneAngleChangedQueue()) {
				isRequestRotation = true;
			}
			// The frame array is wrapped, not copied, so the caller's byte array must stay
			// untouched until the GL thread draws it; a new wrap happens only when the caller
			// passes a different array.
			if (dataBuffer == null || !dataBuffer.hasArray() || dataBuffer.array() != buf) {
				dataBuffer = ByteBuffer.wrap(buf);
			}

			frameEnqueued = true;
		} finally {
			frameLock.unlock();
		}
		// Listener callbacks run after the lock is released.
		VideoOutListener listener= getListener();
		if (listener != null) {
			listener.onFrameReady();
		}

		// Only the first frame reports size and readiness. Each callback has its own try, so a
		// failure in onVideoSize does not skip onVideoReady.
		if (!isFirstFrameRead) {
			isFirstFrameRead = true;
			if (listener != null) {
				try {
					listener.onVideoSize(
							calculator.getIntentVideoWidth(),
							calculator.getIntentVideoHeight(),
							0);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				try {
					listener.onVideoReady();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		// Stored after all comparisons so the next frame is compared with this one.
		lastRotation = rotation;
		lastWidth = mVideoWidth;
		lastHeight = mVideoHeight;
		return true;
	}

	@Override
	public void release() {
		Log.d(TAG, "release");
		frameCounter.reset();
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		onDrawGL20Frame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mScreenHeight = height;
		mScreenWidth = width;
		calculator.setViewDimens(mScreenHeight, mScreenWidth);
		onSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onSurfaceCreated();

	}

	public boolean isFullscreenOn() {
		return isUsingCroppingCenter;
	}

	/**
	 * Fullscreen crops to the centre. In that mode a device quirk decides whether the background
	 * is cleared on every frame; otherwise it always is. Either way the rotation is recomputed.
	 */
	public void setFullscreen(boolean isfullscreen) {
		Log.d(TAG, " setFullscreen: " + isfullscreen);
		isUsingCroppingCenter = isfullscreen;
		isRequestRotation = true;
		if (isUsingCroppingCenter) {
			clearBgEveryTime = DeviceQuirks.shouldClearScreen();
		} else {
			clearBgEveryTime = true;
		}
	}

}
