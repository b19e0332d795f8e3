/*
 * Translates the app-facing VideoCapture and MediaOutput objects into the internal VideoIn and
 * VideoOut instances. VideoWrapper carries both instances directly, and the static helpers unwrap
 * whichever supported type they are given. A null argument yields null, and an unsupported type
 * throws IllegalArgumentException.
 */
package com.meldevo.oblafen.mmtel;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoOut;
import com.meldevo.media.VideoOutCameraGL20Impl;
import com.meldevo.media.VideoOutCameraHw;
import com.meldevo.media.VideoOutCameraImpl;

import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

public class VideoWrapper implements VideoCapture, MediaOutput {

	public VideoIn videoIn;
	public VideoOut videoOut;

	/**
	 * A VideoInCameraImpl yields its frame handler cast to VideoIn, and a VideoWrapper yields its
	 * videoIn field.
	 */
	public static VideoIn getVideoIn(VideoCapture sourceVideoCamera) {
		VideoIn videoIn = null;
		if (sourceVideoCamera == null) {
			;
		} else if (sourceVideoCamera instanceof VideoInCameraImpl) {
			VideoInCameraImpl videoInCamera = (VideoInCameraImpl)sourceVideoCamera;
			videoIn = (VideoIn)videoInCamera.getVideoInFrameHandler();
		} else if (sourceVideoCamera instanceof VideoWrapper) {
			VideoWrapper videoWrapper = (VideoWrapper)sourceVideoCamera;
			videoIn = videoWrapper.videoIn;
		} else {
			throw new IllegalArgumentException("invalid video in");
		}
		return videoIn;
	}

	/**
	 * Both camera surface types, VideoOutCameraImpl and VideoOutCameraGL20Impl, resolve to the
	 * current shared VideoOut rather than a per-surface one.
	 */
	public static VideoOut getVideoOut(MediaOutput renderSurface) {
		VideoOut videoOut = null;
		if (renderSurface == null) {
			;
		} else if (renderSurface instanceof VideoOutCameraImpl) {
			videoOut = VideoOut.getCurrentInstance();
		} else if (renderSurface instanceof VideoWrapper) {
			VideoWrapper videoWrapper = (VideoWrapper)renderSurface;
			videoOut = videoWrapper.videoOut;
		} else if (renderSurface instanceof VideoOutCameraGL20Impl) {
			videoOut = VideoOut.getCurrentInstance();
		} else if (renderSurface instanceof VideoOutCameraHw) {
			// hardware surfaces have no video out instance
			;
		} else {
			// The message includes the concrete class name to identify the rejected surface.
			throw new IllegalArgumentException("invalid video out: " + renderSurface.getClass().getName());
		}
		return videoOut;
	}
	
	/**
	 * Orientation changes are ignored.
	 */
	@Override
	public void onPhoneOrientationChanged(int orientation) {
	}

}
