/*
 * Exposes a MediaService to remote callers by forwarding each call to the wrapped service. Local
 * objects that come back are wrapped in binder stubs, so the caller can keep making calls on them.
 * Frames for compression arrive as a shared-memory descriptor and are copied into a heap array
 * before the service sees them. Frame handlers from the caller are wrapped in
 * IVideoInFrameHandlerImpl and attached to a VideoOut, so that VideoOut can push frames back
 * across the process boundary.
 */
package android.aidl.oblafen.media;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.utils.Log;

import oblafen.media.RtmpConnection;
import oblafen.media.MediaService;
import oblafen.media.VideoRecorder;

/**
 * remote service media
 */
public class IMediaServiceBinder extends IMediaService$Stub {

	/**
	 * Every call is delegated to this service, and startUSBCameraPreview also casts it to
	 * MediaServiceImpl.
	 */
	private final MediaService service;
	
	public IMediaServiceBinder(MediaService service) {
		super();
		this.service = service;
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#openRTMPConnection(java.lang.String)
	 */
	@Override
	public IMediaRTMPConnection openRTMPConnection(String url)
			throws RemoteException {
		try {
			// Any failure, including runtime errors, reaches the caller only as a bare
			// RemoteException, and the original cause is not passed on.
			RtmpConnection rtmp = service.openRTMPConnection(url);
			return new IMediaRTMPConnectionBinder(rtmp);
		} catch (Throwable e) {
			throw new RemoteException();
		}
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#createNewVideoInFrameHandler(boolean)
	 */
	@Override
	public IVideoInFrameHandler createNewVideoInFrameHandler(boolean reuseExistingVideoIn) {
		Log.logMessage("IMediaServiceBinder: createNewVideoInFrameHandler: reuseExistingVideoIn=", reuseExistingVideoIn);
		VideoIn videoin = null;
		// If reuse is requested, the current VideoIn is taken when one exists; if there is none,
		// or reuse is off, a new VideoIn is created, so the returned binder always wraps a
		// non-null VideoIn.
		if (reuseExistingVideoIn) {
			videoin = VideoIn.getCurrentInstance();
		}
		if (videoin == null) {
			videoin = new VideoIn();
		}
		return new IVideoInFrameHandlerBinder(videoin);
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#setNewVideoOutFrameHandler(android.aidl.oblafen.media.IVideoInFrameHandler)
	 */
	@Override
	public void setNewVideoOutFrameHandler(IVideoInFrameHandler videooutFrameHandler) {
		// first, create the outgoing frame handler for consuming frames:
		IVideoInFrameHandlerImpl videoin = new IVideoInFrameHandlerImpl("videoout", videooutFrameHandler);
		
		// then, create a video out:
		VideoOut videoout = new VideoOut();
		
		// finally, link the two together:
		videoout.setVideoFrameHandler(videoin);
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#compressFrame(android.os.ParcelFileDescriptor, int, int, int, java.lang.String)
	 */
	@Override
	public byte[] compressFrame(ParcelFileDescriptor pfd, int size, int videoInWidth, int videoInHeight, String videoInFormat) {
		byte[] returnValue = null;
		try {
		    // The descriptor is mapped into a MemoryFile of size bytes and copied into a private
		    // array, and the mapping is closed before compressing, so the service never works on
		    // the shared region itself.
		    MemoryFile memFile = IVideoInFrameHandlerBinder.newMemoryFile(pfd, size);
	    	byte[] frame = new byte[size];
	    	memFile.readBytes(frame, 0, 0, size);
	    	memFile.close();
	    
	    	returnValue = service.compressFrame(frame, videoInWidth, videoInHeight, videoInFormat);
		} catch (Exception e) {
			// Errors are printed and null is returned, and IMediaServiceImpl.compressFrame turns
			// that null into an IOException on the client side.
			e.printStackTrace();
		}
		return returnValue;
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#getNewVideoRecorder()
	 */
	@Override
	public IVideoRecorder getNewVideoRecorder() {
		VideoRecorder videoRecorder = service.getNewVideoRecorder();
		// A null recorder from the service is passed back as null rather than as an empty binder.
		return videoRecorder == null ? null : new IVideoRecorderBinder(videoRecorder);
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#isUSBCameraAvailable()
	 */
	@Override
	public boolean isUSBCameraAvailable() {
		return service.isUSBCameraAvailable();
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#stopUSBCameraPreview()
	 */
	@Override
	public void stopUSBCameraPreview() {
		service.stopUSBCameraPreview();
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#startUSBCameraPreview(android.aidl.oblafen.media.IVideoInFrameHandler)
	 */
	@Override
	public boolean startUSBCameraPreview(IVideoInFrameHandler frameHandler) {
		try {
			// The preview is started first so the USB camera's VideoOut exists before the caller's
			// handler is attached; if the service is not a MediaServiceImpl, the cast throws, and
			// the caller gets false.
			service.startUSBCameraPreview();
			MediaServiceImpl impl = (MediaServiceImpl) service;
			impl.getUSBCameraVideoOut().setVideoFrameHandler(new IVideoInFrameHandlerImpl("videoout_usbcam", frameHandler));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.aidl.oblafen.media.IMediaService#getRecommendedVideoResolution()
	 */
	@Override
	public String getRecommendedVideoResolution() {
		return service.getRecommendedVideoResolution();
	}

}
