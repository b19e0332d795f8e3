/*
 * Client-side MediaService that forwards each operation across IMediaService and adapts remote
 * results into local types. Capture objects are built here and given the remote handler that
 * receives their frames. Display objects are themselves frame handlers: each is wrapped in
 * IVideoInFrameHandlerBinder and registered with the service so it can push frames into them.
 * CameraSwitcher chooses which display implementation to build. The stored input size and
 * filtering flag apply only to objects created after they are set. RemoteExceptions are printed
 * and turned into RuntimeExceptions, and the lifecycle callbacks do nothing.
 */
package android.aidl.oblafen.media;

import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.utils.Log;

import java.io.IOException;

import oblafen.OblafenClient;
import oblafen.media.RtmpConnection;
import oblafen.media.MediaService;
import oblafen.media.VideoCapture;
import oblafen.media.MediaOutput;
import oblafen.media.VideoRecorder;

/**
 * iService media
 */
public class IMediaServiceImpl implements MediaService {

	private final IMediaService iService;
	/**
	 * The preferred capture size is 176x144 until setVideoInResolution changes it; it is read only
	 * when a capture object is created, so existing objects keep their size.
	 */
	private int videoInWidth = 176;
	private int videoInHeight = 144;
	/**
	 * Defaults to false; it is applied to display objects when they are created, not to ones
	 * already built.
	 */
	private boolean enableBitmapFiltering;
	
	/**
	 * @param iService
	 */
	public IMediaServiceImpl(IMediaService iService) {
		super();		
		this.iService = iService;
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#getName()
	 */
	@Override
	public String getName() {
		return "media";
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#openRTMPConnection(java.lang.String)
	 */
	@Override
	public RtmpConnection openRTMPConnection(String server) {
		try {
			// A RemoteException is printed and then falls through to the unconditional
			// RuntimeException, so this method never returns null.
			IMediaRTMPConnection rtmp = iService.openRTMPConnection(server);
			return new IMediaRTMPConnectionImpl(rtmp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#createVideoInCamera(boolean)
	 */
	@Override
	public VideoCapture createVideoInCamera(boolean reuseExistingVideoIn) {
		try {
			VideoInCameraImpl impl = new VideoInCameraImpl();
			// The service supplies the handler that receives captured frames; naming the wrapper
			// "videoin" and attaching it lets the local camera push frames into the other process.
			IVideoInFrameHandler frameHandler = iService.createNewVideoInFrameHandler(reuseExistingVideoIn);
			impl.setVideoFrameHandler(new IVideoInFrameHandlerImpl("videoin", frameHandler));
			impl.setPreferredVideoSize(videoInWidth, videoInHeight);
			return impl;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException("remote exception");
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#createVideoOutCamera(boolean)
	 */
	@Override
	public MediaOutput createVideoOutCamera(boolean frontFacing) {
		MediaOutput returnValue = null;
		VideoInFrameHandler videooutFrameHandler = null;
		try {
			// Only three display types are handled; any other value leaves videooutFrameHandler
			// null and ends in the IllegalArgumentException below.
			int videoOutType = CameraSwitcher.isUseOpenGLVideOut(frontFacing);
			if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_10) {
				VideoOutCameraGLImpl impl = new VideoOutCameraGLImpl();
				videooutFrameHandler = impl;
				returnValue = impl;
				
				// The display object is itself the frame handler, and registering its binder with
				// the service lets the service deliver frames straight into it.
				IVideoInFrameHandlerBinder frameHandler = new IVideoInFrameHandlerBinder(videooutFrameHandler);
				iService.setNewVideoOutFrameHandler(frameHandler);

				// apply the configured bitmap filtering
				impl.setBitmapFiltering(enableBitmapFiltering);

			} else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_CANVAS) {
				VideoOutCameraImpl impl = new VideoOutCameraImpl();
				videooutFrameHandler = impl;
				returnValue = impl;
				IVideoInFrameHandlerBinder frameHandler = new IVideoInFrameHandlerBinder(videooutFrameHandler);
				iService.setNewVideoOutFrameHandler(frameHandler);

				// front-facing: filter whenever the chipset is bitmap-filtering-capable
				if (frontFacing) {
					impl.setBitmapFiltering(isBitmapFilterCapable());
				} else {
					impl.setBitmapFiltering(enableBitmapFiltering);
				}
			} else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_20) {
				VideoOutCameraGL20Impl impl = new VideoOutCameraGL20Impl();
				videooutFrameHandler = impl;
				returnValue = impl;
				IVideoInFrameHandlerBinder frameHandler = new IVideoInFrameHandlerBinder(videooutFrameHandler);
				// The OpenGL 2.0 display is registered without any bitmap-filtering setting.
				iService.setNewVideoOutFrameHandler(frameHandler);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
		// This is reached only for an unknown type, since each known branch sets the handler
		// before returning here.
		if (videooutFrameHandler == null) {
			throw new IllegalArgumentException("unexpected video out type!");
		}
		Log.logMessage("IMediaServiceImpl: createVideoOutCamera: returnValue=", videooutFrameHandler);
		return returnValue;
	}
	
    /**
     * Interogate chipset for bitmap-filtering capability
     */
    private boolean isBitmapFilterCapable() {
		boolean returnValue = false;
		if (Build.CPU_ABI != null) {
			// The test is a case-insensitive substring match, so any ABI containing "armeabi-v7"
			// qualifies; a null ABI or any other ABI gives false.
			if (Build.CPU_ABI.toLowerCase().indexOf("armeabi-v7")>-1) {
				returnValue = true;
			}
		}
		Log.log("IMediaServiceImpl: CPU_ABI=", Build.CPU_ABI, ", isCapable=", returnValue);
		return returnValue;
    }	

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#compressFrame(byte[], int, int, java.lang.String)
	 */
	@Override
	public synchronized byte[] compressFrame(byte[] frame, int width, int height, String format) throws IOException {
		byte[] returnValue = null;
		// The frame is copied into a shared region of exactly frame.length bytes and passed with
		// that length; the remote side copies it out before replying, so closing it in finally
		// happens after it is used.
		MemoryFile memFile = new MemoryFile("compressFrame", frame.length);
		memFile.writeBytes(frame, 0, 0, frame.length);

		try {
	    	ParcelFileDescriptor pfd = IVideoInFrameHandlerImpl.getFileDescriptor(memFile);
			
	    	returnValue = iService.compressFrame(pfd, frame.length, width, height, format);
		} catch (Exception e) {
			// Any failure, remote or local, becomes an IOException, and the original exception is
			// dropped.
			throw new IOException("Failed to reach IMS service");
		} finally {
			memFile.close();
		}
		// A null reply means the remote compressFrame caught an error, so it is reported here as
		// IOException.
		if (returnValue == null){
			throw new IOException();
		}
		return returnValue;
	}

	/**
	 * @param enableBitmapFiltering the enableBitmapFiltering to set
	 */
	public void setVideoOutBitmapFiltering(boolean enableBitmapFiltering) {
		this.enableBitmapFiltering = enableBitmapFiltering;
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#setVideoInResolution(int, int)
	 */
	@Override
	public void setVideoInResolution(int videoInWidth, int videoInHeight) {
		Log.logMessage("MediaServiceCarrier: setVideoInResolution: ", videoInWidth, "x", videoInHeight);
		this.videoInWidth  = videoInWidth;
		this.videoInHeight = videoInHeight;
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#getNewVideoRecorder()
	 */
	@Override
	public VideoRecorder getNewVideoRecorder() {
		try {
			IVideoRecorder recorder = iService.getNewVideoRecorder();
			// A null recorder maps to null here, while the other remote getters throw instead of
			// returning null.
			return recorder == null ? null : new IVideoRecorderImpl(recorder);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#isUSBCameraAvailable()
	 */
	@Override
	public boolean isUSBCameraAvailable() {
		try {
			return iService.isUSBCameraAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#startUSBCameraPreview()
	 */
	@Override
	public MediaOutput startUSBCameraPreview() {
		try {
			// resolve video out type:
			MediaOutput returnValue = null;
			// USB preview always resolves the display type with frontFacing set to false.
			int videoOutType = CameraSwitcher.isUseOpenGLVideOut(false);
			VideoInFrameHandler videooutFrameHandler = null;
			if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_10) {
				VideoOutCameraGLImpl impl = new VideoOutCameraGLImpl();
				videooutFrameHandler = impl;
				returnValue = impl;
				
				// apply the configured bitmap filtering
				impl.setBitmapFiltering(enableBitmapFiltering);
			} else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_CANVAS) {
				VideoOutCameraImpl impl = new VideoOutCameraImpl();
				videooutFrameHandler = impl;
				returnValue = impl;

				// apply the configured bitmap filtering
				impl.setBitmapFiltering(enableBitmapFiltering);
			} else if (videoOutType == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_20) {
				VideoOutCameraGL20Impl impl = new VideoOutCameraGL20Impl();
				videooutFrameHandler = impl;
				returnValue = impl;
			}
			
			// Only a recognised type is registered; otherwise control leaves the try and reaches
			// the IllegalArgumentException.
			if (videooutFrameHandler != null) {
				IVideoInFrameHandlerBinder frameHandler = new IVideoInFrameHandlerBinder(videooutFrameHandler);
				// The service starts its USB camera preview and attaches this display's binder as
				// the receiver of its frames.
				iService.startUSBCameraPreview(frameHandler);
				return returnValue;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
		throw new IllegalArgumentException("unexpected video out type!");		
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#stopUSBCameraPreview()
	 */
	@Override
	public void stopUSBCameraPreview() {
		try {
			iService.stopUSBCameraPreview();
			return;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}
	
	/**
	 * onInit callback
	 * 
	 * @param client
	 */
	@Override
	public void onInit(OblafenClient client) {
	}

	@Override
	public void onProvisioned() {
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#onConnectionStateChanged(int)
	 */
	@Override
	public void onConnectionStateChanged(int state) {
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#onSignIn()
	 */
	@Override
	public void onSignIn() {
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#onSignOut()
	 */
	@Override
	public void onSignOut() {
	}

	/**
	 * Always returns the constant 4, unaffected by the connection and sign-in callbacks, all of
	 * which do nothing.
	 */
	public int getState() {
		return 4;
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#terminate()
	 */
	@Override
	public void terminate() {
	}

	/* (non-Javadoc)
	 * @see oblafen.n.MediaService#getRecommendedVideoResolution()
	 */
	@Override
	public String getRecommendedVideoResolution() {
		try {
			// Failures are printed and then rethrown as an unchecked RuntimeException, so no null
			// is returned.
			return iService.getRecommendedVideoResolution();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}

}
