/*
 * Opens an Android camera, shows its preview on a SurfaceHolder and passes each preview frame,
 * with a computed rotation and mirror flag, to a VideoInFrameHandler. attachSurface stores the
 * holder, orientation mode and listener, then calls createCamera. createCamera opens and
 * configures the camera, reports the real preview size to the listener, queues two frame buffers
 * and initialises the handler. startPreview must come after a camera exists; toggleCamera and
 * setResolution release and rebuild the camera, then restart preview if it was running.
 * onPreviewFrame signals onCameraReady once after each (re)start and hands every buffer back to
 * the camera for reuse.
 */
package com.meldevo.media;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import oblafen.media.VideoCapture;

/**
 * This is the default implementation of the video in (camera capture).
 */
public class VideoInCameraImpl implements Camera.PreviewCallback, VideoCapture 
{
    private static final String TAG = "VideoCam";

    private static final boolean DEBUG_ROTATION_LOG_ENABLED = false;

    /**
     * Null before createCamera, after detachSurface, and if createCamera fails to set the preview
     * display.
     */
    private Camera mCamera = null;
    
    /**
     * Fixed at construction; when false, toggleCamera and setDefaultCamera leave useFrontCamera
     * unchanged.
     */
    private final boolean hasFrontCamera;
    
    /**
     * Actual preview size read back from the camera once parameters are applied, so it can differ
     * from the preferred size.
     */
    private int mWidth;
    private int mHeight;
    private String mFormat;

    private VideoInFrameHandler videoFrameHandler;

    /**
     * True between startPreview and stopPreview, so toggleCamera and setResolution know to restart
     * preview on the rebuilt camera.
     */
    private boolean isPreviewStarted = false;

    /**
     * Set on each attach, preview start or camera toggle; the next preview frame clears it and
     * calls onCameraReady once.
     */
    private boolean notifyOnNextFrame;

    /**
     * Also picks the mirror flag and the front-camera branch in getVideoInRotation.
     */
    private boolean useFrontCamera;
    /**
     * createCamera may overwrite these with 320x240 when the camera lists 320x240 but not 176x144,
     * and the change persists.
     */
    private int preferredVideoWidth = 176;
    private int preferredVideoHeight = 144;

    private final boolean isPhoneOritationChanged = false;
    /**
     * Only used by getVideoInRotation, and there only while the display rotation is 0.
     */
    private int sensorRotation = 0;
    private int currentRotationSum = 0;
    /**
     * Base value of getVideoInRotation, set by createCamera and onActivityOrientationChanged;
     * modes that set nothing leave it at 0.
     */
    private int cameraRotation = 0;
    
    /**
     * createCamera treats "portrait", "auto" and any other value differently.
     */
    private String orientation;

    private SurfaceHolder mHolder;

    private VideoInListener videoInListener;
    /**
     * Most recently constructed instance, returned by getCurrentInstance and cleared by
     * detachSurface.
     */
    private static VideoInCameraImpl mStatic;
    
    public VideoInCameraImpl()
    {
        Log.d(TAG, " VideoInCameraImpl: create");
        
        boolean useFront = false;
        
        // The front camera is chosen by default whenever one is reported.
        hasFrontCamera = CameraSwitcher.hasFrontCamera(1);
        if (hasFrontCamera)
        {
            useFront = true;
        }
        else
        {
            useFront = false;
        }

        useFrontCamera = useFront;
        
        mStatic = this;
    }
    
    /**
     * These return the actual preview size from the last createCamera, not the preferred size;
     * both are 0 until a camera has been created.
     */
    public int getPreferredVideoWidth() { return mWidth; }
    public int getPreferredVideoHeight() { return mHeight; }
    public static VideoInCameraImpl getCurrentInstance() { return mStatic; }
    
    public void setVideoFrameHandler(VideoInFrameHandler videoFrameHandler)
    {
        this.videoFrameHandler = videoFrameHandler;
    }
    
    public VideoInFrameHandler getVideoInFrameHandler()
    {
    	return this.videoFrameHandler;
    }

    /**
     * Fields are stored first because createCamera reads them; in "portrait" and "auto" modes the
     * listener is dereferenced there, so it must not be null. Preview is not started here.
     */
    public void attachSurface(SurfaceHolder holder, String orientation, VideoInListener listener)
    {
        this.mHolder = holder;
        this.orientation = orientation;
        this.videoInListener = listener;
        notifyOnNextFrame = true;
        createCamera(orientation);
    }

    /**
     * The callback is removed before stopping and releasing, so no frame is delivered during
     * teardown. The finally block clears the static instance, holder and listener even if a camera
     * call throws. The handler is released only when detachFromNative is true; otherwise it stays
     * set for a later attach.
     */
    public synchronized void detachSurface(boolean detachFromNative)
    {
    	Log.d(TAG, "detachSurface: detachFromNative=" + detachFromNative);
        try 
        {
            if (mCamera != null) 
            {
            	Log.d(TAG, "detachSurface: setPreviewCallback start");
                mCamera.setPreviewCallback(null);
            	Log.d(TAG, "detachSurface: stopPreview start");
                mCamera.stopPreview();
            	Log.d(TAG, "detachSurface: stopPreview done");
            	Log.d(TAG, "detachSurface: release start");
                mCamera.release();
                mCamera = null;
            	Log.d(TAG, "detachSurface: release done");
            }
        }
        finally 
        {
            mStatic = null;
            mHolder = null;
            videoInListener = null;
            if (detachFromNative == true && videoFrameHandler != null)
            {
                videoFrameHandler.release();
                videoFrameHandler = null;
            }
        }
    }

    public void setPreferredVideoSize(int width, int height)
    {
        this.preferredVideoWidth = width;
        this.preferredVideoHeight = height;
    }

    /**
     * Requires an open camera. The buffered callback is registered after preview starts and
     * receives frames into the two buffers that createCamera queued.
     */
    public void startPreview()
    {
    	Log.d(TAG, "startPreview");
    	isPreviewStarted = true;
    	notifyOnNextFrame = true;
        mCamera.startPreview();

        setPreviewCallbackWithBuffer();
    }

    public void stopPreview()
    {
    	// Cleared even without a camera, so a later toggle or resize does not restart preview.
    	isPreviewStarted = false;
    	if (mCamera != null)
    	{
        	Log.d(TAG, "stopPreview");
        	mCamera.stopPreview();
        	notifyOnNextFrame = true;    	
    	}
    }

    public void setListener(VideoInListener listener)
    {
        videoInListener = listener;
    }
    
    /**
     * Reuses the open camera with a new holder; mCamera must be non-null, and an IOException from
     * setPreviewDisplay propagates to the caller.
     */
    public void restart(SurfaceHolder holder, VideoInListener listener) throws IOException
    {
        this.mHolder = holder;
        this.videoInListener = listener;
        mCamera.setPreviewDisplay(mHolder);
        startPreview();
        Log.d(TAG, "VideoInCameraImpl: restart: done");
    }    

    public synchronized void toggleCamera()
    {
        Log.d(TAG, "toggleCamera: toggleCamera: hasFrontCamera=" + hasFrontCamera);
        // Without a front camera only logging happens. Otherwise the lens flips, the old camera is
        // fully released before createCamera opens the other one, and preview restarts only if it
        // was running.
        if (hasFrontCamera)
        {
            useFrontCamera = !useFrontCamera;

            if (mCamera != null) 
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            createCamera(this.orientation);
            notifyOnNextFrame = true;

            Log.d(TAG, "toggleCamera: isPreviewStarted=" + isPreviewStarted);
            if (isPreviewStarted)
            {
            	startPreview();
            }
        }
        Log.d(TAG, "toggleCamera: toggleCamera: done");        
    }

    public synchronized void setResolution(int width, int height)
    {
        // The request is compared with the preferred size, not the actual one. After createCamera
        // has swapped 176x144 for 320x240, a new request for 176x144 counts as a change and
        // rebuilds the camera, which swaps it again.
        if (preferredVideoWidth != width || preferredVideoHeight != height) 
        {
        	Log.d(TAG, "setResolution: width=" + width + ", height=" + height);

        	preferredVideoWidth = width;
            preferredVideoHeight = height;

            if (null != mCamera) 
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            createCamera(orientation);

            if (isPreviewStarted)
            {
            	startPreview();
            }
        }
        else
        {
        	Log.d(TAG, "setResolution: width=" + width + ", height=" + height + " -- No change");
        }
    }

    public void setDefaultCamera(boolean useFront)
    {
    	// Only changes the flag; the camera in use is untouched until the next createCamera.
    	if (this.hasFrontCamera)
    	{
    		this.useFrontCamera = useFront;
    	}
        Log.d(TAG, "setDefaultCamera: useFrontCamera=" + useFrontCamera + ", useFrontCam=" + useFront);
    }
    
    public boolean isUsingFrontCamera()
    {
    	return this.useFrontCamera;
    }

    /**
     * Called when the activity orientation has changed: updates the camera
     * display orientation and notifies the listener about the resolution.
     */    
    public void onActivityOrientationChanged()
    {
        Log.d(TAG, "onActivityOrientationChanged");
        if (videoInListener != null) 
        {
            // Recomputing cameraRotation also changes the rotation passed with later frames. The
            // listener then gets onResolutionChanged with the unchanged mWidth and mHeight.
            cameraRotation = CameraSwitcher.setCameraDisplayOrientation(videoInListener.getDisplayRotation(), useFrontCamera, mCamera);
            Log.d(TAG, "onActivityOrientationChanged: cameraRotation=" + cameraRotation);
            videoInListener.onResolutionChanged(mWidth, mHeight);
        }
    }

    /**
     * (Re)create the camera and adjust its parameters.  This is called when
     * a surface is attached, the resolution is changed and also if the user
     * toggles the camera.
     *
     * @preconditions: mHolder, useFrontCamera, preferredVideoWidth,
     *          preferredVideoHeight, videoFrameHandler
     */
    private void createCamera(String orientation) 
    {
    	Log.d(TAG, "createCamera called: useFrontCamera=" + useFrontCamera + ", orientation=" + orientation);
        // An IllegalStateException is thrown if no camera opens, and mCamera stays null.
        mCamera = CameraSwitcher.openCamera(useFrontCamera);

        if (null == mCamera) 
        {
        	throw new IllegalStateException("The camera is not accessible.");
        }
    	Log.d(TAG, "createCamera: instance obtained");

        cameraRotation = 0;
        if ("portrait".equals(orientation)) 
        {
            // From Gingerbread onward, CameraSwitcher computes and applies the rotation. On levels
            // above Eclair MR1 but below Gingerbread, 0 or 90 is applied depending on
            // getFrontCameraOrientation. At lower levels nothing is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
            {
                cameraRotation = CameraSwitcher.setCameraDisplayOrientation(videoInListener.getDisplayRotation(), useFrontCamera, mCamera);
            } 
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
            {
            	// Hardcoded orientation:
            	if (1 == CameraSwitcher.getFrontCameraOrientation())
            	{
            		cameraRotation = 0;
            	}
            	else
            	{
            		cameraRotation = 90;
            	}
            	Log.d(TAG, "createCamera: set to portrait: cameraRotation=" + cameraRotation);            	
                mCamera.setDisplayOrientation(cameraRotation);
            }
        } 
        else if ("auto".equals(orientation)) 
        {
            // On the older levels only display rotation 0 gets the fixed rotation; other rotations
            // keep cameraRotation at 0.
            int displayOrientation = videoInListener.getDisplayRotation();
            Log.d(TAG, "createCamera: displayRotation=" + displayOrientation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
            {
                cameraRotation = CameraSwitcher.setCameraDisplayOrientation(displayOrientation, useFrontCamera, mCamera);
            } 
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
            {
            	// we can use the display orientation only for portrait (hardcoded)
            	if (displayOrientation == 0)    // if portrait
            	{
                	// Hardcoded orientation:
                	if (1 == CameraSwitcher.getFrontCameraOrientation())
                	{
                		cameraRotation = 0;
                	}
                	else
                	{
                		cameraRotation = 90;
                	}
                	Log.d(TAG, "createCamera: setDisplayOrientation to portrait: cameraRotation=" + cameraRotation);
                    mCamera.setDisplayOrientation(cameraRotation);
            	}
            }
        } 
        else 
        {
            // A front camera mounted upside down gets its display flipped
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && useFrontCamera) 
            {
                // Reads the info for camera id 1 and flips the display by 180 if that camera
                // reports 180. cameraRotation stays 0 in this mode.
                if (Camera.getNumberOfCameras() > 1)
                {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(1, info);
                    if (info.orientation == 180)
                    {
                        mCamera.setDisplayOrientation(180);
                    }
                }
            }
        }
    	Log.d(TAG, "createCamera: cameraRotation=" + cameraRotation);

        // Ace?  Set auto orientation.
        android.hardware.Camera.Parameters params = mCamera.getParameters();
        // For one device model in "auto" mode, the capture rotation parameter is also set to
        // cameraRotation.
        if ("GT-S5830M".equals(android.os.Build.DEVICE)) 
        {
        	Log.d(TAG, "createCamera: Samsung Ace detected");
            if ("auto".equals(orientation)) 
            {
                params.setRotation(cameraRotation);
            }
        }

        // The denoise parameter is written only when the camera already reports one.
        if (params.get("denoise") != null)
        {    // Enable denoise where the camera supports it
        	params.set("denoise", "denoise-on");
        }
        
        CameraSwitcher.applyFrameRateSettings(params);
        
        boolean qcifPreferred = false;
        boolean qcifSini = false;
        boolean qvgaSini = false;

        // Only an exact 176x144 preference can trigger the QVGA swap below.
        if (preferredVideoWidth == 176 && preferredVideoHeight == 144)
        {
        	qcifPreferred = true;
        }
        
        // log the list of supported preview sizes
        List<Size> sizes = params.getSupportedPreviewSizes(); 
        // If the camera returns no size list, both support flags stay false and the preferred size
        // is kept.
        if (sizes != null) 
        {
        	StringBuilder sizeStr = new StringBuilder(50);
            for (Size size : sizes) 
            {
            	sizeStr.append(size.width).append('x').append(size.height).append(", ");
            	if (size.width == 176 && size.height == 144)
            	{
            		qcifSini = true;
            	}
            	else if (size.width == 320 && size.height == 240)
            	{
            		qvgaSini = true;
            	}
            }
        	Log.d(TAG, "supported preview sizes: " + sizeStr.toString());
        }

        // Example: preferred 176x144 with supported sizes 640x480 and 320x240 gives 320x240. If
        // neither size is listed, 176x144 is kept as is.
        if (qcifPreferred && qcifSini == false && qvgaSini == true)
        {
        	Log.d(TAG, "createCamera: QCIF is not supported by this camera, switch to QVGA");
        	preferredVideoWidth = 320;
        	preferredVideoHeight = 240;
        }

        Log.d(TAG, "createCamera: parameters below");
        Log.d(TAG, params.flatten());
        
        int pixelFormat = params.getPreviewFormat();
        Log.d(TAG, "createCamera: preferred res: " + preferredVideoWidth + "x" + preferredVideoHeight + ", previewFormat=" + pixelFormat);
        params.setPreviewSize(preferredVideoWidth, preferredVideoHeight);
        
        try
        {
            // On failure the retry at 176x144 happens only when neither preferred dimension is 176
            // or 144, as with 320x240; a second failure propagates. Otherwise the exception is
            // swallowed and the camera keeps its earlier parameters.
            mCamera.setParameters(params);
        }
        catch (java.lang.RuntimeException e)
        {
        	e.printStackTrace();
        	Log.d(TAG, "createCamera: setParameters: failed to set params try to force QCIF");
            // Try to force QCIF.
            if (preferredVideoWidth != 176 && preferredVideoHeight != 144)
            {
            	params.setPreviewSize(176, 144);
            	mCamera.setParameters(params);
            }
        }
        
    	Log.d(TAG, "createCamera: setParameters: done");

        try 
        {
            // On failure the camera is released and mCamera dropped before throwing, so
            // detachSurface will not release it again.
            mCamera.setPreviewDisplay(mHolder);
        } 
        catch (IOException e) 
        {
        	e.printStackTrace();
            // The camera is released and the reference is dropped.
            mCamera.release();
            mCamera = null;
            throw new IllegalStateException("The preview display cannot be set on the camera");
        }

    	Log.d(TAG, "createCamera: setPreviewDisplay: done");
    
        // Read back from the camera because the requested size may not have been applied; this
        // size drives the listener, the buffer size and the handler.
        Size previewSize = mCamera.getParameters().getPreviewSize();
        mWidth = previewSize.width;
        mHeight = previewSize.height;

        Log.d(TAG, "size: " + mWidth + "x" + mHeight + " (preferred: " + preferredVideoWidth + "x" + preferredVideoHeight + ")");

        Log.d(TAG, "preview size: " + mWidth + "x" + mHeight);

        if (videoInListener != null)
        {
        	videoInListener.onResolutionChanged(mWidth, mHeight);
        }

        // mFormat reaches the handler through init below.
        mFormat = translatePixFmt(mCamera.getParameters().getPreviewFormat());
    	Log.d(TAG, "PixelFormat: " + mFormat);

        PixelFormat pixelinfo = new PixelFormat();
        // bitsPerPixel sets the buffer size. For example, 320x240 at 12 bits per pixel gives
        // 320*240*12/8 = 115200 bytes.
        PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), pixelinfo);

        int bufSize = 0;

        // For the listed device names, three resolutions use fixed buffer sizes; any other size
        // falls back to the formula.
        if ("d2mtr".equals(Build.DEVICE) ||
            "d2can".equals(Build.DEVICE) ||
            "d2usc".equals(Build.DEVICE) ||
            "d2vzw".equals(Build.DEVICE))
        {
            // fixed buffer sizes for the d2 device family
            if (mWidth == 320 && mHeight == 240)
                bufSize = 116 * 1024;
            else if (mWidth == 640 && mHeight == 480)
                bufSize = 452 * 1024;
            else if (mWidth == 176 && mHeight == 144)
                bufSize = 40 * 1024;
            else
                bufSize = mWidth * mHeight * pixelinfo.bitsPerPixel / 8;
        }
        else
        {
            bufSize = mWidth * mHeight * pixelinfo.bitsPerPixel / 8;
        }
        Log.d(TAG, "bufSize=" + bufSize);
        // Two buffers are queued, so the camera can fill one while the handler processes the
        // other. With buffered callbacks, frames arrive only while a buffer is queued, and
        // onPreviewFrame requeues each one.
        for (int i = 0; i < 2; i++)
        {
            mCamera.addCallbackBuffer(new byte[bufSize]);
        }
        
        // The handler must be set before any createCamera call, since it is dereferenced without a
        // check. It gets the same length as the queued buffers.
        videoFrameHandler.init(bufSize, mWidth, mHeight, mFormat);
    }

    /**
     * Translates the integer pixel format as returned from the PreviewFrame
     * data to a string description of the video format.
     *
     * @param pixFmt  format in integer (as enumerated in Camera object)
     * @return pixel format as a string
     */
    private String translatePixFmt(int pixFmt) 
    {
        String format = "";

        // Only YCbCr_420_SP gets a name, "I420"; any other value becomes "unk" followed by the
        // number, e.g. 4 gives "unk4".
        switch (pixFmt) 
        {
            case PixelFormat.YCbCr_420_SP:
            	format = "I420";
            	break;
    
            default:
                format = "unk" + pixFmt;
        }
        return format;
    }

    private void setPreviewCallbackWithBuffer() 
    {
    	Log.d(TAG, "setPreviewCallbackWithBuffer");
        // This object receives frames only in buffers added with addCallbackBuffer.
        mCamera.setPreviewCallbackWithBuffer(this);
        Log.d(TAG, "setPreviewCallbackWithBuffer: done");
    }

    /**
     * A frame has been retreived by the camera.  We use this as a trigger
     * to indicate that the local view with camera view can be rendered.
     *
     * @param data    Bytes representing the frame that was captured
     * @param camera  Reference to the camera object that captured it
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) 
    {
        // Exceptions from the listener are caught so that forwarding the frame still happens.
        if (notifyOnNextFrame) 
        {
            notifyOnNextFrame = false;
            if (videoInListener != null) 
            {
                try 
                {
                    videoInListener.onCameraReady();
                } 
                catch (Throwable t) 
                {
                	t.printStackTrace();
                }
            }
        }
        
        if (videoFrameHandler != null)
        {
        	// Rotation is always flagged as present, and the mirror value is 1 for the front
        	// camera and 0 otherwise.
        	boolean hasRotation = true;
        	boolean mirror = useFrontCamera;
        	int rotation = getVideoInRotation();
            videoFrameHandler.onVideoFrame(data, hasRotation, rotation, mirror ? 1 : 0);
        }
        
        // The same array is requeued, so the camera overwrites it later; the handler cannot rely
        // on its contents after onVideoFrame returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
        {
            // hand the buffer back to the camera for reuse
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Called when the accelerometer detects an orientation change.
     *
     * @param sensorRotation  0, 90, 180, or 270 degrees
     */
    public void onPhoneOrientationChanged(int sensorRotation) 
    {
    	// Only stored and logged; later frames pick it up through getVideoInRotation.
    	this.sensorRotation = sensorRotation;
    	int displayOrientation = getDisplayRotation();
        String notificationLog = " onPhoneOrientationChanged : " +
                "sensorRotation=" + this.sensorRotation + ", " +
                "useFrontCamera=" + this.useFrontCamera + ", " +
                "cameraRotation=" + this.cameraRotation + ", " +
                "videoInRotation=" + getVideoInRotation() + ", " +
                "displayOrientation=" + displayOrientation + ", " +
                "videoInListener=" + videoInListener;

        Log.d(TAG, notificationLog);
    }
    
    private int getDisplayRotation()
    {
    	// Without a listener the display counts as rotation 0, which lets sensorRotation affect
    	// the result.
    	return videoInListener == null ? 0 : videoInListener.getDisplayRotation();
    }

    public int getVideoInRotation()
    {
    	// Calc display orientation where display 0 is portrait:
    	final int displayOrientation = getDisplayRotation();
	
    	int virtualSensorRotation = 0;
    	
    	// The sensor rotation is only taken into account when the display is not rotated
    	if (displayOrientation == Surface.ROTATION_90)
    	{
    		virtualSensorRotation = 0;
    	}
    	else if (displayOrientation == Surface.ROTATION_270)
    	{
    		virtualSensorRotation = 0;
    	}
    	else if (displayOrientation == Surface.ROTATION_180)
    	{
    		virtualSensorRotation = 0;
    	}
    	else
    	{
    		virtualSensorRotation = sensorRotation;
    		
            // For the front camera, 90, 270 and any unlisted value are shifted by 180, while 0 and
            // 180 are kept; for example, 90 becomes 270.
            if (useFrontCamera) 
            {
                switch(sensorRotation)
                {
	                case 0:
	                	virtualSensorRotation = sensorRotation;
	                	break;
	
	                case 90:
	                	virtualSensorRotation = (sensorRotation + 180) % 360;
	                	break;
	
	                case 180:
	                	virtualSensorRotation = sensorRotation;
	                	break;
	
	                case 270:
	                	virtualSensorRotation = (sensorRotation + 180) % 360;
	                	break;
	                	
					default:
						virtualSensorRotation = (sensorRotation + 180) % 360;
						break;
                }
            }
    	}
    	
    	// One correction brings the difference into 0..359. Example: front camera, cameraRotation
    	// 90 and sensor 90 give a virtual 270, then 90-270 = -180, which becomes 180. The back
    	// camera with the same input gives 0.
    	int transmitRotation = cameraRotation - virtualSensorRotation;
    	if (transmitRotation < 0)
    	{
    		transmitRotation += 360;
    	}
    	else if (transmitRotation >= 360)
    	{
    		transmitRotation = transmitRotation % 360;
    	}

    	return transmitRotation;
    }
}
