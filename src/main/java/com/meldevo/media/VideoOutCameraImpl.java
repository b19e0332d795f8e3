/*
 * Draws each frame in software: the frame bytes are copied into an RGB_565 bitmap and painted
 * through a matrix onto a canvas locked from the SurfaceHolder. init must run before frames
 * arrive, because it creates the bitmap. attachSurface supplies the holder and paint settings.
 * After detachSurface, onVideoFrame returns false. A negative height is treated as its absolute
 * value.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import oblafen.media.MediaOutput;

public class VideoOutCameraImpl implements VideoInFrameHandler,MediaOutput  {
	
	
	
	private ByteBuffer buf;

	private SurfaceHolder mHolder;
	
	private Bitmap bitmap = null;

	private Matrix matrix = null;

	private VideoOutListener listener;

	private static final String TAG = "CamOut";

	private int mIsFrontCamera;

	private int mRotation;

	/**
	 * Set by the constructor and cleared by detachSurface; onVideoFrame checks it to see whether
	 * output has been detached.
	 */
	private static VideoOutCameraImpl mStatic = null;

	private long fps;

	private long frameTs;

	private long deltaT;
	
	private boolean enableBitmapFiltering = USE_BITMAP_FILTERING_DEFAULT_VALUE;
	private static final boolean USE_BITMAP_FILTERING_DEFAULT_VALUE = false;
	private static final boolean USE_ANTI_ALIAS = true;
	private static final boolean SCALING_ENABLED = true;
	private static final boolean DISPLAY_FPS = false;
	

	private int mWidth;
	private int mHeight;
	
	private int fCount = 0;
	private String fpsText = "?";
		
	private final Paint paint;
	
	private boolean isFirstFrame = true;

	
	
	public VideoOutCameraImpl() {
		mStatic = this;
		matrix = new Matrix();
		paint = new Paint();
	}

	public static VideoOutCameraImpl getCurrentInstance() {
		return mStatic;
	}

	public void setBitmapFiltering(boolean enable){
		enableBitmapFiltering = enable;
	}
	
	/**
	 * Paint options are applied here, so a later setBitmapFiltering call takes effect only on the
	 * next attach.
	 */
	public synchronized void attachSurface(SurfaceHolder holder) {
		Log.d(TAG, "attachSurface: enableBitmapFiltering="+enableBitmapFiltering);
		paint.setAntiAlias(USE_ANTI_ALIAS);
		paint.setFilterBitmap(enableBitmapFiltering);
		paint.setTextSize(60);
		mHolder = holder;
	}

	public synchronized void detachSurface() {
		Log.d(TAG, "detachSurface called");
		mHolder = null;
		mStatic = null;
	}

	public synchronized void setMatrix(Matrix m) {
		this.matrix = m;
	}
	
	/**
	 * If init has already run, the size and current rotation are reported to the new listener
	 * straight away.
	 */
	public synchronized void setListener(VideoOutListener listener) {
		this.listener = listener;
		if ((mWidth != 0) && (mHeight != 0)) {
			int height = mHeight;
			if (height < 0) {
				height *= -1;
			}
			listener.onVideoSize(mWidth, height, mRotation);
		}
	}

	@Override
	public void init(int videoFormat, int width, int height, String deviceName) {
		mWidth = width;
		mHeight = height;
		recreateBitmap();
	}

	@Override
	public void release() {
	}

	public boolean isVideoReady() {
		return !isFirstFrame;
	}
	
	@Override
	public synchronized boolean onVideoFrame(byte[] frameData, boolean fullFrame, int rotation, int source) {
		// Returns false once detached. Without a holder the frame is dropped but true is still
		// returned.
		if (mStatic == null) {
			return false;
		}
		if (mHolder == null) {
			return true;
		}
		Log.d(TAG, "onVideoFrame: rotation="+rotation);
		// A rotation change re-reports the size along with the new rotation.
		if (rotation != mRotation) {
			mRotation = rotation;
			if (listener != null) {
				listener.onVideoSize(mWidth, Math.abs(mHeight), mRotation);
			}
		}

		if (isFirstFrame) {
			isFirstFrame = false;
			if (listener != null) {
				try {
					listener.onVideoReady();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	
		// Wrapped, not copied; the buffer is reused while the same frame array is passed.
		if ((buf == null) || (buf.array() != frameData)) {
			if (buf != null) {
				Log.d(TAG, "onVideoFrame: wrapping buffer (old capacity "+buf.capacity()+", length "+frameData.length);
			} else {
				Log.d(TAG, "onVideoFrame: wrapping buffer, length "+frameData.length);
			}
			
			buf = ByteBuffer.wrap(frameData);
			Log.d(TAG, "onVideoFrame buf= "+buf.remaining());
		}

		// Rewinds so the copy reads from the first byte. The buffer must hold at least a full
		// bitmap, e.g. 320x240 at two bytes per pixel is 153600 bytes.
		buf.position(0);
		bitmap.copyPixelsFromBuffer(buf);
		
		Canvas canvas = mHolder.lockCanvas(null);
		
		// If no canvas can be locked, the frame is skipped but still counts as handled.
		if (canvas == null)
			return true;

		if (SCALING_ENABLED)
        	canvas.drawBitmap(bitmap, matrix, paint);
		else
        	canvas.drawBitmap(bitmap, 0, 0, paint);
		
		mHolder.unlockCanvasAndPost(canvas);

		return true;
	}

	/**
	 * Creates a bitmap at two bytes per pixel from the stored size and reports that size to any
	 * listener.
	 */
	private void recreateBitmap() {
		Log.d(TAG, "recreateBitmap width="+mWidth+", height="+mHeight);
		
		int height = mHeight;
		if (height < 0) {
			height *= -1;
		}
		bitmap = Bitmap.createBitmap(mWidth, height, Bitmap.Config.RGB_565);
		Log.d(TAG, " recreateBitmap : pixelSize , "
				+ ((long) bitmap.getRowBytes())
				* ((long) bitmap.getHeight()) + " height: "
				+ height + " width " + mWidth);
		
		if (listener != null) {
			listener.onVideoSize(mWidth, height, mRotation);
		}
	}
	
	@Override
	public void onPhoneOrientationChanged(int videoActivityOrientation) {
	}

}
