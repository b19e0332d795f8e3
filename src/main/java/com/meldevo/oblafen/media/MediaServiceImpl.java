/*
 * The create methods build the frame path. createVideoInCamera connects a new camera source to a
 * VideoIn, and createVideoOutCamera connects a new VideoOut to the output that CameraSwitcher
 * picks. The preferred camera size starts at 176x144 and setVideoInResolution changes it; the new
 * size is passed only to cameras created after the change. The lifecycle callbacks do nothing, and
 * the USB camera and recorder calls report that none exist.
 */
package com.meldevo.oblafen.media;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.RTMPConnection;
import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInFrameHandler;
import com.meldevo.media.VideoOut;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oblafen.OblafenClient;
import oblafen.media.MediaOutput;
import oblafen.media.MediaService;
import oblafen.media.RtmpConnection;
import oblafen.media.VideoCapture;
import oblafen.media.VideoRecorder;

/**
 * Media service of the service process: links the cameras and video outputs to the stack's video
 * in and video out, and opens RTMP connections.
 */
public class MediaServiceImpl extends InternalService implements MediaService {

	private static final int JPEG_QUALITY = 90;

	/**
	 * These hold 176x144 until setVideoInResolution is called, which stores its values without
	 * checking them.
	 */
	private int videoInWidth = 176;
	private int videoInHeight = 144;

	public MediaServiceImpl(OblafenClientImpl client) {
		super(client);
	}

	@Override
	public String getName() {
		return "media";
	}

	@Override
	public void onInit(OblafenClient client) {
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onConnectionStateChanged(int state) {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void terminate() {
	}

	/**
	 * The camera feeds the stack's current video in when reuseExistingVideoIn is set and one
	 * exists, else a new one.
	 */
	@Override
	public VideoCapture createVideoInCamera(boolean reuseExistingVideoIn) {
		// When reuse is set but there is no current VideoIn, this falls through to a new one, so
		// the camera always gets a frame handler.
		VideoIn videoin = reuseExistingVideoIn ? VideoIn.getCurrentInstance() : null;
		if (videoin == null) {
			videoin = new VideoIn();
		}
		VideoInCameraImpl impl = new VideoInCameraImpl();
		impl.setVideoFrameHandler(videoin);
		impl.setPreferredVideoSize(videoInWidth, videoInHeight);
		return impl;
	}

	@Override
	public MediaOutput createVideoOutCamera(boolean frontFacing) {
		MediaOutput returnValue = createVideoOutput(frontFacing);
		// The cast requires the chosen output to be a VideoInFrameHandler, otherwise it throws
		// ClassCastException; the new VideoOut is only linked to the output and is not kept here.
		new VideoOut().setVideoFrameHandler((VideoInFrameHandler) returnValue);
		Log.logMessage("MediaServiceImpl: createVideoOutCamera: returnValue=", returnValue);
		return returnValue;
	}

	private MediaOutput createVideoOutput(boolean frontFacing) {
		// Type 1 gives the GLES 1.0 renderer, 0 gives VideoOutCameraImpl and 2 gives
		// VideoOutCameraGL20Impl; any other value throws.
		int videoOutType = CameraSwitcher.isUseOpenGLVideOut(frontFacing);
		if (videoOutType == 1) {
			return new VideoOutCameraGLImpl();
		} else if (videoOutType == 0) {
			return new VideoOutCameraImpl();
		} else if (videoOutType == 2) {
			return new VideoOutCameraGL20Impl();
		}
		throw new IllegalArgumentException("unexpected video out type!");
	}

	@Override
	public void setVideoInResolution(int videoInWidth, int videoInHeight) {
		Log.logMessage("MediaServiceImpl: setVideoInResolution: ", videoInWidth, "x", videoInHeight);
		this.videoInWidth = videoInWidth;
		this.videoInHeight = videoInHeight;
	}

	@Override
	public String getRecommendedVideoResolution() {
		// The first element is the width and the second the height, so {320, 240} yields
		// "320x240".
		int[] res = VideoIn.getPreferredVideoResolution();
		return res[0] + "x" + res[1];
	}

	@Override
	public RtmpConnection openRTMPConnection(String target) {
		RTMPConnection connection = new RTMPConnection();
		connection.connect(target);
		return connection;
	}

	/**
	 * There is no video recorder in this build.
	 */
	@Override
	public VideoRecorder getNewVideoRecorder() {
		return null;
	}

	/**
	 * Compresses one camera preview frame (NV21) to JPEG.
	 */
	@Override
	public synchronized byte[] compressFrame(byte[] image, int width, int height, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The format argument is not read, because the bytes are always treated as NV21. The image
		// must therefore hold width*height*3/2 bytes; for example, 176x144 needs 38016.
		YuvImage yuv = new YuvImage(image, ImageFormat.NV21, width, height, null);
		// A false result from compressToJpeg becomes an IOException, so callers get either the
		// whole JPEG or an exception.
		if (!yuv.compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, out)) {
			throw new IOException("compressFrame failed");
		}
		return out.toByteArray();
	}

	/**
	 * There is no USB camera driver in this build.
	 */
	@Override
	public boolean isUSBCameraAvailable() {
		return false;
	}

	@Override
	public MediaOutput startUSBCameraPreview() {
		// It always throws, which matches isUSBCameraAvailable returning false.
		throw new IllegalStateException("no USB camera");
	}

	@Override
	public void stopUSBCameraPreview() {
	}

	public VideoOut getUSBCameraVideoOut() {
		return null;
	}
}
