/*
 * Receives raw video frames from a capture source and passes each one to a native peer, together
 * with the stored frame size, the rotation and the front-camera flag. A static reference tracks
 * the most recently constructed instance. Building a new instance releases the previous one, and
 * release resets the frame statistics, deletes the native side and clears that reference. init
 * should run before frames arrive, since the width and height it stores go with every frame. A
 * nested counter computes an average frame rate from the frame count and the first and last frame
 * times.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.util.Log;

public class VideoIn implements VideoInFrameHandler {
	private static final String TAG           = "VideoIn";

	/**
	 * Set by the constructor and set back to null by release, so it is null whenever no instance
	 * is live.
	 */
	private static VideoIn mStatic;

	public static final boolean USE_HW_ENCODER = false;
	
	/**
	 * Frames are forwarded only while this is non-zero; otherwise the frame handlers return false.
	 */
	private long                 peer; // native peer
	// hardware video encoder
	private VideoEncoder         encoder;
	/**
	 * Gathers the statistics information for video frames
	 * from the video source, including the camera.
	 */
	private final VideoFrameCountStatistics  frameCounter = new VideoFrameCountStatistics("video_in_counter");	
	
	/**
	 * Stays 0 until init runs, and that 0 is what the native side receives for frames before then.
	 */
	int mWidth = 0;
	int mHeight = 0;
	private String mFormat = null;
	
	/**
	 * These three fields hold the values from the most recently forwarded frame.
	 */
	int mRotation = 0;
	int mIsMirrored = 0;
	int mIsFrontCamera = 0;
	
	public static VideoIn getCurrentInstance() 
	{
		return mStatic;
	}
	
	/**
	 * Does nothing when no instance exists; otherwise release also clears mStatic.
	 */
	public static void releaseCurrentInstance() {
		if(mStatic != null) {
			mStatic.release();			
		}
	}
	
	public static int[] getPreferredVideoResolution() {
		return new int[] {640, 480};
	}
	
	public static String getResolutions() {
		return "QCIF;CIF;QVGA;VGA";
	}
	
	/**
	 * Releases any earlier instance first, so its native side is deleted before this one becomes
	 * current.
	 */
	public VideoIn()
	{
		Log.d(TAG, "VideoIn <init>");
		if(mStatic!=null) {
			mStatic.release();
		}
		mStatic = this;
	}	

	@Override
	public void init(int signalType, int width, int height,
			String videoFormat) {
		Log.d(TAG, "init: width=" + width + ", height=" + height + ", format=" + videoFormat);
		mWidth = width;
		mHeight = height;
		mFormat = videoFormat;
	}
	
	// interface
	
	@Override
	public boolean onVideoFrame(byte[] buf, boolean flush, int signalType, int isFrontCamera) {
		// Exceptions, including ones thrown by the native call, are caught and printed, so the
		// method then returns false.
		boolean ret = false;
		try {
            frameCounter.onVideoFrame();
			if (0 != peer) {
				// The signalType argument is stored as the rotation value.
				mRotation = signalType;
				mIsMirrored = 0;
				mIsFrontCamera = isFrontCamera;
				nativeOnBuffer(buf, mWidth, mHeight, mRotation, mIsFrontCamera);
		
				ret = true;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return ret;
	}

	/**
	 * Forwards frames exactly as onVideoFrame does.
	 */
	public boolean onVideoFrameEncoded(byte[] buf, boolean flush, int signalType, int isFrontCamera) {
		boolean ret = false;
		try {
            frameCounter.onVideoFrame();
			if (0 != peer) {
				mRotation = signalType;
				mIsMirrored = 0;
				mIsFrontCamera = isFrontCamera;
				nativeOnBuffer(buf, mWidth, mHeight, mRotation, mIsFrontCamera);
		
				ret = true;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return ret;
	}
	
	// passes one video frame to the native side
	private native void nativeOnBuffer(byte[] videoData, int width, int height, int rot, int isFrontCamera);


	@Override
	public synchronized void release() {
		Log.d(TAG, "release");
		
		frameCounter.reset();
		
		nativeDelete();
		mStatic = null;
	}	

	private static native boolean nativeInit();
	private native void nativeDelete();
	
	private static native int[] nativeConvertToRGB (byte [] yuvData, int uWidth, int uHeight);
	
	/**
	 * The native call turns YUV preview data into one int RGB value per pixel, so the array needs
	 * at least width times height entries for createBitmap.
	 */
	public static Bitmap getBitmapFromPreview(byte [] data, int width, int height) {
		return Bitmap.createBitmap(
				nativeConvertToRGB(data, width, height), 
				width, height, 
				Bitmap.Config.RGB_565);
	}
	
	private synchronized void setResolution(int width, int height) 
	{
		Log.d(TAG, "setResolution: width="+width+", height="+height);
	}
	
	static {
		// Runs once, when the class loads, before any instance can be created.
		nativeInit();
	}

	/**
	 * This class gathers the statistics information for 
	 * video frames from the video source, including the camera. Each instance
	 * may be reset or have its result read from outside manually. 
	 */
	public class VideoFrameCountStatistics {
		private final static boolean IS_ENABLE_LOG = false;
		private final static long DURATION_10_SECONDS = 10 * 1000;
		
		private int count;
		private int instantCount;
		private int displayCount;
		private long last10SeconsTimeMaker;
		private long firstFrameTime;
		private long latestFrameTime;
		private final String tag;
		
		public VideoFrameCountStatistics(final String aTag) {
			count = 0;
			instantCount = 0;
			displayCount = 0;
			last10SeconsTimeMaker = 0L;
			firstFrameTime = 0L;
			latestFrameTime = 0L;
			tag = aTag;

		}
		
		public void printFinalCount() {
		}
		
		public void printInstantCount() {
		}
		
		/**
		 * This is called to reset current instance
		 */
		public void reset() {
			// Runs before the fields are cleared, while the counts still hold this session's
			// values.
			printFinalCount();
			
			count = 0;
			instantCount = 0;
			displayCount = 0;
			last10SeconsTimeMaker = 0L;
			firstFrameTime = 0L;
			latestFrameTime = 0L;
		}

		/**
		 * This is called for each received video frame
		 */
		public void onVideoFrame() {
		}
		
		/**
		 * Returns the display count.
		 */
		public int getInstantResult() {
			return displayCount;		
		}
		
		/**
		 * Returns the average number of frames per second.
		 */
		public int getFinalResult() {
			// For example, 300 frames over 10000 ms gives 300 * 1000 / 10000 = 30; a zero or
			// negative duration, such as before any frame, returns 0.
			final long duration = latestFrameTime - firstFrameTime;
			if (duration <= 0L) {
				return 0;
			}
			return (int) (count * 1000 / duration);
		}
	}
}
