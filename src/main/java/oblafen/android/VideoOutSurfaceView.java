/*
 * Shows a VideoOutCameraImpl output on a SurfaceView, giving it the surface holder and a Matrix
 * that rotates, scales and positions each frame in the view. Surface callbacks drive the flow:
 * surfaceCreated normally attaches, surfaceChanged records the view size and either completes a
 * pending resume or reports readiness to the listener, and surfaceDestroyed detaches unless
 * suspended. suspend hands the output to the caller and resume gives it back for reattachment. The
 * matrix is built once frame and view sizes are both known, and isMatrixSet caches it until a
 * size, attach or scaling change clears it.
 */
package oblafen.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.meldevo.media.VideoOutCameraImpl;
import com.meldevo.media.VideoOutListener;

import oblafen.media.MediaOutput;

public class VideoOutSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoOutListener, VideoOutView {

    private static final String TAG = "VideoOutV";

    /**
     * The output being shown; null before show, and after suspend or detach, in which case matrix
     * and orientation steps are skipped and attach is deferred.
     */
    private VideoOutCameraImpl videoOut;
    private SurfaceHolder holder;
    private VideoOutSurfaceListener listener;
    /**
     * Cleared by reset and detach; while false and an output exists, surfaceChanged marks the
     * surface ready and notifies the listener.
     */
    private boolean isOfferAccepted;
    /**
     * Set by resume so that surfaceCreated skips its attach and the next surfaceChanged reattaches
     * the resumed output instead.
     */
    private boolean resumeWhenReady;
    /**
     * Set by suspend and cleared by resume; while true, surfaceDestroyed does not detach.
     */
    private boolean isSuspended;
    private boolean isSurfaceReady;

    private boolean isMatrixSet;
    /**
     * Frame size and rotation come from onVideoSize, view size from surfaceChanged; all start at
     * zero, and updateMatrix does nothing until every size is nonzero.
     */
    private int videoHeight, videoWidth, videoRotation, width, height;
    private int gravity;

    private boolean forceBitmapFilter;
    private boolean scaleToFill;
    /**
     * Set when attach runs before any output exists, so that the next show performs the attach.
     */
    private boolean attachOnShow;
    private int activitySensorOrientation;
    /**
     * Read once in init from Display.getRotation, which yields a Surface rotation constant rather
     * than degrees.
     */
    private int displayRotation = 0;

    public VideoOutSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoOutSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoOutSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Registers for the surface lifecycle callbacks that drive attaching, and keeps the screen
        // on while the surface is shown.
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayRotation = display.getRotation();
        Log.d(TAG, "VideoOutGL20Surface: init: displayRotation=" + displayRotation);
    }

    @Override
    public void setVideoGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean isSurfaceReady() {
        return isSurfaceReady;
    }

    @Override
    public boolean isVideoPlaybackReady() {
        return videoOut == null ? false : videoOut.isVideoReady();
    }

    @Override
    public void release() {
        listener = null;
        detach();
        videoOut = null;
        if (holder != null) {
            holder.removeCallback(this);
            holder = null;
        }
    }

    @Override
    public void setListener(VideoOutSurfaceListener l) {
        listener = l;
    }

    @Override
    public void reset() {
        detach();
        resumeWhenReady = isOfferAccepted = isMatrixSet = false;
    }

    @Override
    public MediaOutput getVideoOut() {
        return videoOut;
    }

    @Override
    public MediaOutput suspend() {
        isSuspended = true;
        if (videoOut != null)
            videoOut.attachSurface(null);
        VideoOutCameraImpl res = videoOut;
        videoOut = null;
        return res;
    }

    @Override
    public void resume(MediaOutput videoOut) {
        // Reattaching waits for the next surfaceChanged, and clearing isMatrixSet forces a matrix
        // for the new surface size.
        this.videoOut = (VideoOutCameraImpl) videoOut;
        isSuspended = isMatrixSet = false;
        resumeWhenReady = true;
        setVisibility(VISIBLE);
    }

    @Override
    public synchronized void show(MediaOutput videoOut) {
        this.videoOut = (VideoOutCameraImpl) videoOut;
        setVisibility(VISIBLE);
        if (attachOnShow) {
            attach();
            attachOnShow = false;
        }
    }

    private synchronized void attach() {
        // With no output, only remembers to attach on show; otherwise sets bitmap filtering before
        // attaching the holder, registers for size and ready callbacks, and replays the last phone
        // orientation.
        Log.d(TAG, "VideoOutSurfaceView: attach");
        if (videoOut == null) {
            attachOnShow = true;
        } else {
            isMatrixSet = false;
            if (forceBitmapFilter) {
                videoOut.setBitmapFiltering(true);
            }
            videoOut.attachSurface(holder);
            videoOut.setListener(this);
            videoOut.onPhoneOrientationChanged(activitySensorOrientation);
        }
    }

    public void forceUsingBitmapFilter(boolean force) {
        forceBitmapFilter = force;
    }

    public void scaleToFill(boolean scale) {
        // Applied at once only if a matrix is already in effect; otherwise used when updateMatrix
        // next runs.
        scaleToFill = scale;
        if (isMatrixSet) {
            isMatrixSet = false;
            updateMatrix();
        }
    }

    private void detach() {
        if (videoOut != null) {
            videoOut.detachSurface();
            videoOut = null;
        }
        isOfferAccepted = isMatrixSet = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "VideoOutSurfaceView: surfaceCreated");
        if (!resumeWhenReady) {
            attach();
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.d(TAG, "VideoOutSurfaceView: surfaceChanged: " + w + "x" + h);
        width = w;
        height = h;
        if (resumeWhenReady) {
            resumeWhenReady = false;
            if (videoOut != null) {
                videoOut.setListener(this);
                videoOut.attachSurface(holder);
            }
            isSurfaceReady = true;
        } else if (!isOfferAccepted && videoOut != null) {
            isSurfaceReady = true;
            if (listener != null) {
                listener.onVideoOutSurfaceReady(this);
            }
        }
        if (videoOut != null) {
            updateMatrix();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "VideoOutSurfaceView: surfaceDestroyed");
        isSurfaceReady = false;
        if (!isSuspended) {
            detach();
        }
    }

    @Override
    public synchronized void onVideoSize(int w, int h, int r) {
        Log.d(TAG, "VideoOutSurfaceView: onVideoSize: " + w + "x" + h + ", rotation=" + r);
        videoHeight = h;
        videoWidth = w;
        videoRotation = r;
        if (videoOut != null) {
            isMatrixSet = false;
            updateMatrix();
        }
    }

    private synchronized void updateMatrix() {
        if (videoOut == null || isMatrixSet || videoHeight == 0 || videoWidth == 0 || width == 0 || height == 0) {
            return;
        }
        Log.d(TAG, "VideoOutSurfaceView: updateMatrix: " + videoWidth + "x" + videoHeight + ", r=" + videoRotation + ", scaleToFill=" + scaleToFill);
        int w, h;
        // A frame rotated by 90 or 270 degrees shows its height across the view, so width and
        // height are swapped before fitting.
        if (videoRotation == 90 || videoRotation == 270) {
            w = videoHeight;
            h = videoWidth;
        } else {
            w = videoWidth;
            h = videoHeight;
        }

        float t = (float) w / h;
        float vt = (float) width / height;
        float scale, tx, ty, scaledHeight;
        // Compares frame aspect t with view aspect vt within a float tolerance. Example: a 640x480
        // frame in a 1080x1920 view gives t=1.333, vt=0.5625; without scaleToFill
        // scale=1080/640=1.6875, the frame is 810 high and ty=(1920-810)/2=555, leaving bars above
        // and below; with scaleToFill scale=1920/480=4 and tx=(1080-2560)/2=-740, cropping the
        // sides.
        if (Math.abs(t - vt) < 0.001) {
            Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale equal");
            scale = (float) width / w;
            tx = ty = scaledHeight = 0.0f;
        } else if (t > vt) {
            Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale superior");
            if (scaleToFill) {
                scale = (float) height / h;
                tx = (width - w * scale) / 2.0f;
                ty = 0.0f;
                scaledHeight = height;
            } else {
                scale = (float) width / w;
                scaledHeight = h * scale;
                ty = (height - scaledHeight) / 2.0f;
                tx = 0.0f;
            }
        } else {
            Log.d(TAG, "VideoOutSurfaceView: updateMatrix: scale inferior");
            if (scaleToFill) {
                scale = (float) width / w;
                scaledHeight = h * scale;
                ty = (height - scaledHeight) / 2.0f;
                tx = 0.0f;
            } else {
                scale = (float) height / h;
                tx = (width - w * scale) / 2.0f;
                ty = 0.0f;
                scaledHeight = height;
            }
        }

        // left-aligned video gets no horizontal centering translation
        if (gravity == Gravity.LEFT)
            tx = 0;

        // Rotating about the origin puts the frame at negative coordinates: after 90 degrees it
        // lies left of x=0 and is shifted right by its scaled width, after 270 it lies above y=0
        // and is shifted down by scaledHeight.
        if (videoRotation == 270) {
            ty += scaledHeight;
        } else if (videoRotation == 90) {
            tx += w * scale;
        }

        // Post operations apply in sequence, so the frame is rotated, then scaled, and the
        // translation is in view pixels.
        Matrix m = new Matrix();
        m.reset();
        if (videoRotation != 0)
            m.postRotate(videoRotation);
        m.postScale(scale, scale);
        m.postTranslate(tx, ty);
        Log.d(TAG, "scale=" + scale + ", t: " + tx + ", " + ty);

        videoOut.setMatrix(m);
        isMatrixSet = true;
    }

    @Override
    public void onVideoReady() {
        if (listener != null)
            listener.onVideoPlaybackReady();
    }

    @Override
    public void onFrameReady() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int[] getVideoResolution() {
        return new int[] {videoWidth, videoHeight};
    }

    @Override
    public void onPhoneOrientationChanged(int rotation) {
        // Kept even without an output so that attach can pass it on later.
        activitySensorOrientation = rotation;
        if (videoOut != null)
            videoOut.onPhoneOrientationChanged(activitySensorOrientation);
    }

    @Override
    public boolean isFullscreenToggleSupported() {
        return false;
    }

    @Override
    public boolean isFullscreenOn() {
        return true;
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        // do nothing
    }

    @Override
    public int getDisplayRotation() {
        return displayRotation;
    }
}
