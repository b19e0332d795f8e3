/*
 * A GLSurfaceView that is its own renderer and forwards each GL callback (surface created, surface
 * changed, draw frame) to the current VideoOutRender. Frames are drawn only on demand: the
 * output's onFrameReady requests a render. show and resume take a MediaOutput, cast it to the GL
 * camera implementation and register this view as its listener. suspend unhooks the surface and
 * hands the output out. Video size and sensor orientation are recorded here, and the orientation
 * is replayed to the output when the GL surface is created.
 */
package oblafen.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.meldevo.media.VideoOutCameraGLImpl;
import com.meldevo.media.VideoOutListener;
import com.meldevo.media.VideoOutRender;
import com.meldevo.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.media.MediaOutput;

public class VideoOutGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, VideoOutListener, VideoOutView {

    private static final String TAG = "VideoOutGLSurfaceView";
    /**
     * Current render target. Each GL callback copies it into a local first, because the UI thread
     * may replace it or set it to null while the render thread uses it.
     */
    private VideoOutRender videoOut;
    private boolean isSuspended;
    private boolean resumeWhenReady;
    private boolean attachOnShow;
    private boolean isOfferAccepted;
    private int videoWidth;
    private int videoHeight;
    private int width;
    private int height;
    private boolean isMatrixSet;
    private VideoOutSurfaceListener listener;
    private int gravity;
    private boolean isSurfaceReady;
    private int activitySensorOrientation;
    /**
     * Display rotation read once in init and reported unchanged by getDisplayRotation.
     */
    private int displayRotation = 0;

    public VideoOutGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public VideoOutGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        Log.log(TAG, " created");
        // setRenderer must come before setRenderMode, which is applied to the render thread that
        // setRenderer starts. With RENDERMODE_WHEN_DIRTY, frames are drawn only on requestRender.
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        displayRotation = rotation ;
        Log.logMessage("VideoOutGLSurfaceView: init: displayRotation=", this.displayRotation);
    }

    @Override
    public void setVideoGravity(int gravity){
        this.gravity = gravity;
    }

    @Override
    public boolean isSurfaceReady() {
        return true;
    }

    @Override
    public boolean isVideoPlaybackReady() {
        return videoOut == null ? false : videoOut.isVideoReady() ;
    }

    @Override
    public void release(){
        // Clearing the listener first means the caller gets no callbacks after release.
        listener = null;
        detach();
        videoOut = null;
    }

    private void detach() {
        if (videoOut != null){
            videoOut.detachSurface();
            videoOut = null;
        }
        isOfferAccepted = false;
        isMatrixSet = false;
    }

    @Override
    public void setListener(VideoOutSurfaceListener callback){
        listener = callback;
    }

    @Override
    public boolean isFullscreenToggleSupported() {
        return false;
    }

    @Override
    public boolean isFullscreenOn() {
        return false;
    }

    @Override
    public void reset(){
        detach();
        resumeWhenReady = false;
        isOfferAccepted = false;
        isMatrixSet = false;
    }

    @Override
    public MediaOutput getVideoOut() {
        return videoOut;
    }

    @Override
    public MediaOutput suspend() {
        isSuspended = true;
        if (this.videoOut != null){
            this.videoOut.attachSurface(null);
        }
        VideoOutRender ret =  this.videoOut ;
        this.videoOut = null ;
        return ret;
    }

    @Override
    synchronized public void show(MediaOutput mediaOutput){
        Log.log(TAG, "show");
        // The cast fails with ClassCastException for any MediaOutput that is not the GL camera
        // implementation. The view registers itself so that frame and size events reach it.
        videoOut = (VideoOutCameraGLImpl) mediaOutput;
        ((VideoOutCameraGLImpl) mediaOutput).setListener(this);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void resume(MediaOutput mediaOutput){
        Log.log(TAG, "show");
        videoOut = (VideoOutCameraGLImpl) mediaOutput;
        isSuspended = false;
        isMatrixSet = false;
        resumeWhenReady = true;
        ((VideoOutCameraGLImpl) mediaOutput).setListener(this);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {

    }

    @Override
    public void onVideoReady() {
        if (listener != null){
            listener.onVideoPlaybackReady();
        }
    }

    @Override
    public void onDrawFrame(GL10 outputSurface) {
        VideoOutRender out = this.videoOut;
        if (out != null){
            out.onDrawFrame(outputSurface);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 outputSurface, int width, int height) {
        Log.log(TAG, " onSurfaceChanged ");
        VideoOutRender out = this.videoOut;
        if (out != null) out.onSurfaceChanged(outputSurface, width, height);
        // The listener hears about every surface change, even when no output is attached.
        if (listener != null) listener.onVideoOutSurfaceReady(this);
    }

    @Override
    public void onSurfaceCreated(GL10 outputSurface, EGLConfig config) {

        Log.log(TAG, " onSurfaceCreated : extensions: ", " " + outputSurface.glGetString(GL10.GL_EXTENSIONS) + " "
                ,   " version: ", outputSurface.glGetString(GL10.GL_VERSION)
                ,   " render: "  , outputSurface.glGetString(GL10.GL_RENDERER)
        );

        VideoOutRender out = this.videoOut;
        if (out != null) {
            out.onSurfaceCreated(outputSurface, config);
            // The stored orientation is replayed because the output may have arrived after the
            // last change.
            out.onPhoneOrientationChanged(activitySensorOrientation);
        }

    }

    @Override
    public void onVideoSize(int width, int height, int time) {
        videoHeight = height;
        videoWidth = width;
    }

    @Override
    public void onFrameReady() {
        // Needed because the render mode draws only on request.
        this.requestRender();
    }

    @Override
    public int[] getVideoResolution() {
        // Zeros until the first onVideoSize.
        return new int[]{videoWidth,videoHeight};
    }

    @Override
    public void onPhoneOrientationChanged(int newOrientation) {
        // Stored even without an output so that onSurfaceCreated can replay it.
        this.activitySensorOrientation = newOrientation;

        if (this.videoOut !=null){
            videoOut.onPhoneOrientationChanged(activitySensorOrientation);
        }

    }
    @Override
    public int getDisplayRotation() {
        return displayRotation;
    }
}
