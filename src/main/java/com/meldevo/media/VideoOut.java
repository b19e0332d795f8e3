package com.meldevo.media;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoOut
{
	private static final String TAG = "VideoOut";

	private static VideoOut mStatic = null;

	private VideoInFrameHandler frameHandler;
	
	private byte[] frame;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public VideoOut()
	{
		// The constructor with a boolean argument registers the instance only when that argument
		// is true.
		mStatic = this;
	}

	public VideoOut(boolean init)
	{
		if (init)
		{
			mStatic = this;
		}
	}

	public static VideoOut getCurrentInstance()
	{
		return mStatic;
	}

	public synchronized void setVideoFrameHandler(VideoInFrameHandler frameHandler)
	{
		this.frameHandler = frameHandler;
		mWidth = 0;
		mHeight = 0;
	}

	private long attachNativePtr()
	{
		Log.d(TAG, "attachNativePtr");
		return attach(getClass());
	}

	private void detachNativePtr(long native_ptr)
	{
		Log.d(TAG, "detachNativePtr: native_ptr=" + native_ptr);
		detach(native_ptr);
	}

	public synchronized void detachSurface()
	{
		Log.d(TAG, "detachSurface called");
		mStatic = null;
		if (frameHandler != null)
		{
			frameHandler.release();
			frameHandler = null;
		}
		frame = null;
	}

	// Called from native code: keep the signatures (param lists) of the two
	// onBuffer methods in sync with the native part
	private synchronized void onBuffer(Buffer bufferObj, int width, int height,
			int rotate, int format, int plane_size)
	{
		Log.d("Testing", "VideoOut: onBuffer");
		// Frames of zero size are dropped.
		if (width == 0 || height == 0)
		{
			return;
		}
		try
		{
			ByteBuffer buffer = (ByteBuffer) bufferObj;
			int len = buffer.capacity();
			
			// A new copy array and a handler init happen only when the size changes or a handler
			// is set. The array length is taken from the buffer's capacity, so that capacity is
			// expected to stay fixed while the size does.
			if (width != mWidth || height != mHeight)
			{
				Log.d(TAG, "onBuffer: resolution changed: " + width + "x" + height + ", length=" + len);
				mWidth = width;
				mHeight = height;
				frame = new byte[len];
				if (frameHandler != null)
				{
					frameHandler.init(len, width, height, "");
				}
			}

			if (frameHandler != null && frame != null)
			{
				bufferObj.position(0);
				buffer.get(frame, 0, len);
				boolean result = true;
				// A rotate value of -1, set by the three-argument overload, means the frame
				// carries no rotation. In that case the handler gets hasRotation false.
				if (rotate == -1)
				{
					result = frameHandler.onVideoFrame(frame, false, -1, 0);
				}
				else
				{
					result = frameHandler.onVideoFrame(frame, true, rotate, plane_size);
				}
				if (!result)
				{
					Log.d(TAG, "onBuffer: failed to signal onVideoFrame, releasing!");
					// The handler is released but stays assigned, so later frames are still passed
					// to it.
					frameHandler.release();
				}
			}
		} 
		catch (Throwable t)
		{
			Log.d(TAG, "onBuffer: exception");
			t.printStackTrace();
		}
	}
	
	// Called from native code: keep the signatures (param lists) of the two
	// onBuffer methods in sync with the native part
	private synchronized void onBuffer(Buffer bufferObj, int width, int height)
	{
		try
		{
			// A negative height arrives from native code and is made positive. Example: -240
			// becomes 240.
			if (height < 0)
			{
				height = -1 * height;
			}
			onBuffer(bufferObj, width, height, -1, 0, 0);
		} 
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	private native long attach(Class cls);

	static private native void detach(long native_ptr);
}
