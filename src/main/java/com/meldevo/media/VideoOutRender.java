package com.meldevo.media;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.media.MediaOutput;

/**
 * A video output drawn by OpenGL: the view that owns the GL surface hands its renderer callbacks
 * on to it.
 */
public interface VideoOutRender extends MediaOutput {
	public void attachSurface(Object object);
	public void detachSurface();
	public boolean isVideoReady();
	/**
	 * Takes the view's GL10, so it must be called with that view's GL context current.
	 */
	public void onDrawFrame(GL10 gl);
	public void onSurfaceChanged(GL10 gl, int width, int height);
	public void onSurfaceCreated(GL10 gl, EGLConfig config);
}
