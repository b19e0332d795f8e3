/*
 * Shows raw frame bytes in OpenGL ES 1.x through a Bitmap and a texture mapped onto a box. The
 * constructor copies the static box vertices and texture coordinates into direct float buffers.
 * reloadFrame copies each new frame into the Bitmap, keeps it wrapped in buf and asks the view to
 * render. On the GL thread, draw replaces the texture with buf once a frame has arrived, and
 * loadGLTexture sets GL state and draws the box's six faces.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VideoGLTexture {

    private static final String TAG = "VideoGLTexture";
    private final Bitmap bitmap;
    /**
     * Used only as the base of the clear color before the first frame.
     */
    private final float alpha = 0.0f;
    private final FloatBuffer vertexBuffer;
    /**
     * 24 vertices of 3 floats: four corners per face for the six faces of a box 4 wide (x ±2), 3
     * tall (y ±1.5) and 4 deep (z ±2), each face in triangle-strip order.
     */
    static final float[] vertices
            = { -2.f, -1.5f, 2.f, 2.f, -1.5f, 2.f, -2.f, 1.5f, 2.f, 2.f, 1.5f, 2.f,
            -2.f, -1.5f, -2.f, -2.f, 1.5f, -2.f, 2.f, -1.5f, -2.f, 2.f, 1.5f, -2.f,
            -2.f, -1.5f, 2.f, -2.f, 1.5f, 2.f, -2.f, -1.5f, -2.f, -2.f, 1.5f, -2.f,
            2.f, -1.5f, -2.f, 2.f, 1.5f, -2.f, 2.f, -1.5f, 2.f, 2.f, 1.5f, 2.f,
            -2.f, 1.5f, 2.f, 2.f, 1.5f, 2.f, -2.f, 1.5f, -2.f, 2.f, 1.5f, -2.f,
            -2.f, -1.5f, 2.f, -2.f, -1.5f, -2.f, 2.f, -1.5f, 2.f, 2.f, -1.5f, -2.f
    };
    private final FloatBuffer textureBuffer;
    /**
     * One (u, v) pair per vertex, 48 floats; u runs 0 to 0.9375 (0.625 * 1.5) and v 0 to 0.625, so
     * each face shows only part of the texture.
     */
    static final float[] texture = {
            //Mapping coordinates for the vertices
            0.0f, 0.0f, //bottom left (V2)
            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.0f, 0.625f, //top left (V3)
            0.625f * 1.5f, 0.625f, //top right (V4)

            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.625f * 1.5f, 0.625f, //top right (V4)
            0.0f, 0.0f, //bottom left (V2)
            0.0f, 0.625f, //top left (V3)

            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.625f * 1.5f, 0.625f, //top right (V4)
            0.0f, 0.0f, //bottom left (V2)
            0.0f, 0.625f, //top left (V3)

            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.625f * 1.5f, 0.625f, //top right (V4)
            0.0f, 0.0f, //bottom left (V2)
            0.0f, 0.625f, //top left (V3)

            0.0f, 0.0f, //bottom left (V2)
            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.0f, 0.625f, //top left (V3)
            0.625f * 1.5f, 0.625f, //top right (V4)

            0.625f * 1.5f, 0.0f, //bottom right (V1)
            0.625f * 1.5f, 0.625f, //top right (V4)
            0.0f, 0.0f, //bottom left (V2)
            0.0f, 0.625f, //top left (V3)

    };

    /**
     * GL client arrays must live in direct buffers in native byte order, 4 bytes per float;
     * positions are reset to 0 so GL reads from the first element.
     */
    public VideoGLTexture(Bitmap bitmap) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(VideoGLTexture.vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        vertexBuffer = byteBuffer.asFloatBuffer();
        vertexBuffer.put(VideoGLTexture.vertices);
        vertexBuffer.position(0);

        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(VideoGLTexture.texture.length * 4);
        byteBuffer2.order(ByteOrder.nativeOrder());

        textureBuffer = byteBuffer2.asFloatBuffer();
        textureBuffer.put(VideoGLTexture.texture);
        textureBuffer.position(0);
        this.bitmap = bitmap;
    }

    private ByteBuffer buf;


    /**
     * frame_data must hold at least the bytes the Bitmap needs for its pixels. buf wraps the
     * caller's array without copying, so draw later uploads whatever that array holds then.
     */
    public void reloadFrame(byte[] frame_data, GLSurfaceView glv) {

        // log when the frame size changes
        if (buf == null || buf.capacity() != frame_data.length) {
            if (buf != null) {
                Log.d(TAG, "onVideoFrame: wrapping buffer (old capacity " + buf.capacity() + ", length " + frame_data.length);
            } else {
                Log.d(TAG, "onVideoFrame: wrapping buffer, length " + frame_data.length);
            }
        }

        buf = ByteBuffer.wrap(frame_data);
        buf.position(0);

        bitmap.copyPixelsFromBuffer(buf);
        // Rewound because copyPixelsFromBuffer advances the position and glTexImage2D reads from
        // the current position.
        buf.position(0);


        // requestRender only schedules a frame; draw runs later on the view's render thread.
        if (glv != null) {
            glv.requestRender();
            Log.d(TAG, "reloadFrame view.requestRender image wide " + bitmap.getWidth() + " x " + bitmap.getHeight());
        } else  {
            Log.d(TAG, "reloadFrame view == null");
        }

        isFirstFrameArrived = true;

        Log.d(TAG, "reloadFrame isFirstFrameArrived = true");
    }

    private int[] textures = new int[1];

    private boolean isFirstFrameArrived = false;

    /**
     * Sets GL state and issues one four-vertex strip draw per face over all 24 vertices (72 floats / 3).
     */
    public void loadGLTexture(GL10 gl) {

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glClearColor(0f, 0f, 0f, 0f);
        // Back faces are culled, so each face's winding order decides whether it is seen.
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_DEPTH_TEST);


        // Stride 0 means tightly packed: 3 floats per vertex, 2 per texture coordinate.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        for (int face = 0; face < vertices.length / 12; face++) {
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, face * 4, 4);
        }


    }

    /**
     * Before the first frame only sets a clear color; afterwards each call deletes the previous
     * texture name, creates a new one and uploads buf into it.
     */
    public void draw(GL10 gl) {

        Log.i(TAG, "draw isFirstFrameArrived : " + isFirstFrameArrived);
        if (isFirstFrameArrived) {
            // textures starts as a one-element array, so the delete branch runs; deleting name 0
            // on the first call is ignored by GL.
            if (textures == null) {
                textures = new int[1];
            } else {
                gl.glDeleteTextures(1, textures, 0);
            }

            gl.glGenTextures(1, textures, 0);
            Log.d(TAG, "draw image wide " + bitmap.getWidth() + " x " + bitmap.getHeight());
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            // Uploads 256 x 256 one-byte luminance texels, reading 65536 bytes from buf whatever
            // the Bitmap's size.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, 256, 256, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, buf);

            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        } else {
            // 0 - 0.5 gives -0.5, which GL clamps to 0, so the clear stays fully transparent
            // black.
            gl.glClearColor(0f, 0f, 0f, alpha - 0.5f);
        }

        Log.i(TAG, "draw FINSIHED");
    }

}
