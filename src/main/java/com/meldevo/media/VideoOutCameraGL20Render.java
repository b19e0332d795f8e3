/*
 * Frame data and drawing state are shared between the caller that sets sizes (setGravity) and the
 * GL thread (onDrawGL20Frame), and frameLock guards them. Changes are applied lazily: setGravity
 * and onSurfaceChanged only mark the texture storage or the vertices as stale, and the next draw
 * rebuilds them. onSurfaceCreated must run on the GL thread before drawing; until it has built a
 * program, or when linking fails and leaves 0, frames are cleared but not drawn. The protected
 * fields are the state that subclasses set: the sizes, the RGB_565 dataBuffer and the
 * frameEnqueued flag.
 */
package com.meldevo.media;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * GLES 2.0 drawing for VideoOutCameraGL20Impl: RGB_565 frames are uploaded into a square
 * power-of-two texture (mWidth x mHeight) and drawn on one quad, scaled to fit the screen
 * (or to fill it when isUsingCroppingCenter) and turned by the RotationCalculator. It is a GL
 * video out, as VideoOutGLSurfaceView shows it.
 */
public abstract class VideoOutCameraGL20Render extends VideoOutCameraGLImpl {

	private static final String TAG = "VideoOutCameraGL20Render";

	/**
	 * Positions are passed through unchanged; all scaling and rotation are done on the CPU in
	 * updateVertices.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTextureCoord;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTextureCoord = aTextureCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTextureCoord;\n"
			+ "uniform sampler2D sTexture;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
			+ "}\n";

	// x, y, z, u, v for each of the 4 corners
	private static final int VERTEX_STRIDE = 5 * 4;

	/**
	 * Holds the background size and the rotation, and turns the corners in updateVertices.
	 */
	protected final RotationCalculator calculator = new RotationCalculator();
	protected final ReentrantLock frameLock = new ReentrantLock();

	protected int mVideoWidth;
	protected int mVideoHeight;
	// size of the background texture, a square power of two
	protected int mWidth;
	protected int mHeight;
	protected int mScreenWidth;
	protected int mScreenHeight;

	protected ByteBuffer dataBuffer;
	protected boolean frameEnqueued;
	protected boolean isRequestRotation;
	protected boolean isUsingCroppingCenter;
	/**
	 * When true, every draw clears the screen; when false, the screen is cleared only after drawBg
	 * is set.
	 */
	protected boolean clearBgEveryTime = true;

	private boolean drawBg = true;
	/**
	 * False means the current texture has no storage of the current mWidth x mHeight yet.
	 */
	private boolean textureAllocated;
	/**
	 * Fraction of the texture the video covers; for example, 640x480 video in a 1024x1024 texture
	 * gives maxU 0.625 and maxV 0.46875.
	 */
	private float maxU = 1.0f;
	private float maxV = 1.0f;
	private final float[] vertices = new float[4 * 5];
	/**
	 * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side arrays.
	 */
	private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();

	private int program;
	private int positionHandle;
	private int textureCoordHandle;
	private final int[] textures = new int[1];

	/**
	 * The video fills the top-left corner of the background texture; the quad samples only that
	 * part.
	 */
	protected void setGravity() {
		frameLock.lock();
		try {
			calculator.setBackgroundDimens(mWidth, mHeight);
			// A zero texture size falls back to 1.0, avoiding a division by zero.
			maxU = mWidth == 0 ? 1.0f : (float) mVideoWidth / mWidth;
			maxV = mHeight == 0 ? 1.0f : (float) mVideoHeight / mHeight;
			// Forces glTexImage2D on the next draw at the new size; isRequestRotation rebuilds the
			// quad with the new maxU and maxV.
			textureAllocated = false;
			isRequestRotation = true;
		} finally {
			frameLock.unlock();
		}
	}

	/**
	 * The next draw clears the screen before drawing, removing borders left by an earlier size.
	 */
	protected void forceDrawBg() {
		drawBg = true;
	}

	protected void onSurfaceCreated() {
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");

		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		// a new GL context has a new texture that still needs its storage
		textureAllocated = false;
		// The new surface starts with undefined content, so the first draw clears it.
		drawBg = true;
	}

	protected void onSurfaceChanged(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		// A new screen size changes the fit scale, so the quad is rebuilt on the next draw.
		isRequestRotation = true;
		drawBg = true;
	}

	protected void onDrawGL20Frame() {
		frameLock.lock();
		try {
			if (isRequestRotation) {
				isRequestRotation = false;
				updateVertices();
			}
			// The flag is reset before the size check, so a clear is not repeated while nothing
			// can be drawn yet.
			if (drawBg || clearBgEveryTime) {
				drawBg = false;
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
			// Returning here still releases frameLock through finally.
			if (mWidth == 0 || mHeight == 0 || program == 0) {
				return;
			}
			GLES20.glUseProgram(program);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			if (!textureAllocated) {
				// Null data only allocates storage; RGB_565 takes 2 bytes per pixel.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mWidth, mHeight, 0,
						GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
				textureAllocated = true;
			}
			// For example, 640x480 video needs 614400 bytes; a smaller buffer is skipped and the
			// texture keeps the previous frame.
			if (frameEnqueued && dataBuffer != null
					&& dataBuffer.capacity() >= mVideoWidth * mVideoHeight * 2) {
				dataBuffer.position(0);
				GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mVideoWidth, mVideoHeight,
						GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, dataBuffer);
			}
			// Reset even when the upload was skipped, so a too-small frame is not tried again.
			frameEnqueued = false;

			vertexBuffer.position(0);
			GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer);
			GLES20.glEnableVertexAttribArray(positionHandle);
			// Offset 3 floats into each 5-float corner record, to the u and v values.
			vertexBuffer.position(3);
			GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer);
			GLES20.glEnableVertexAttribArray(textureCoordHandle);
			// A fan of the 4 corners draws two triangles that make up the quad.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		} finally {
			frameLock.unlock();
		}
	}

	/**
	 * Corners in the calculator's order (bottom-left, bottom-right, top-right, top-left), each
	 * sampling the matching corner of the video; the calculator then moves the corners round for
	 * the rotation.
	 */
	private void updateVertices() {
		float videoWidth = calculator.getIntentVideoWidth();
		float videoHeight = calculator.getIntentVideoHeight();
		float x = 1.0f;
		float y = 1.0f;
		// Without all four sizes, the quad covers the whole viewport from -1 to 1.
		if (videoWidth > 0 && videoHeight > 0 && mScreenWidth > 0 && mScreenHeight > 0) {
			float scaleX = mScreenWidth / videoWidth;
			float scaleY = mScreenHeight / videoHeight;
			// For example, screen 1080x1920 and video 640x480: scaleX 1.6875 and scaleY 4. Fitting
			// uses 1.6875, which gives x 1 and y 0.421875. Cropping uses 4, which gives y 1 and x
			// about 2.37, and the parts outside the viewport are clipped.
			float scale = isUsingCroppingCenter ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
			x = videoWidth * scale / mScreenWidth;
			y = videoHeight * scale / mScreenHeight;
		}
		// v runs from maxV at the bottom to 0 at the top, so the first texture row is drawn at the
		// top of the screen.
		float[] corners = {
				-x, -y, 0.0f, 0.0f, maxV,
				x, -y, 0.0f, maxU, maxV,
				x, y, 0.0f, maxU, 0.0f,
				-x, y, 0.0f, 0.0f, 0.0f};
		System.arraycopy(corners, 0, vertices, 0, vertices.length);
		calculator.applyGL20Rotation(vertices);
		vertexBuffer.position(0);
		vertexBuffer.put(vertices);
		Log.d(TAG, "updateVertices: x=" + x + ", y=" + y + ", rotation=" + calculator.getAddedRotationAngle());
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		// A failed link returns 0, and onDrawGL20Frame then skips drawing.
		if (linked[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "createProgram: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A compile error is only logged; the shader is still returned, and the link check in
		// createProgram then fails.
		if (compiled[0] == 0) {
			Log.e(TAG, "loadShader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
