/*
 * Binds a camera capture object to this SurfaceView's surface and drives it from the SurfaceHolder
 * callbacks. surfaceCreated attaches unless a resume is pending. surfaceChanged either restarts a
 * resumed capture or posts a preview start 100 ms later, and surfaceDestroyed detaches at once or
 * after 500 ms. As the capture's listener, the view forwards camera-ready events, records each new
 * resolution and, when auto-scale is on, fits its layout to the video's aspect ratio through
 * ViewSizeCalculator. suspend and resume hand the capture out and back so it can outlive this
 * view's surface, while videoIn, resumeWhenReady and isSurfaceReady carry state between these
 * calls.
 */
package oblafen.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInListener;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.device.DeviceQuirks;
import oblafen.media.VideoCapture;

public class VideoInSurfaceView extends SurfaceView implements SurfaceHolder.Callback, VideoInListener {

    private static final String TAG = "VideoInV";

    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_AUTO = "auto";

    private String orientation;
    private boolean isEnableAutoScale= false ;
    private boolean allowRotatingView;
    /**
     * Display rotation reported to the capture by getDisplayRotation; it stays -1 until
     * setAutoOrientation or setActivityOrientation runs.
     */
    private int activityRotation = -1 ;

    private SurfaceHolder holder;
    /**
     * Preferred capture size, which attach applies only when both values are above zero.
     */
    private int preferredVideoWidth;
    private int preferredVideoHeight;
    /**
     * Holds the camera choice made by setDefaultCamera before any capture exists, so that attach
     * can apply it later.
     */
    private DefaultCamera defaultCamera;
    VideoInCameraImpl videoIn;
    boolean attachWhenReady;
    boolean isSurfaceReady;
    /**
     * Set when attach runs with no capture; show then attaches at once instead of waiting for the
     * next surfaceCreated.
     */
    private boolean attachOnInit;
    /**
     * Set by resume: surfaceCreated then skips attach, and the next surfaceChanged calls restart
     * on the capture instead.
     */
    private boolean resumeWhenReady;
    private Handler mHandler;
    private boolean detachOnDestroy = true;
    /**
     * The delayed detach posted by surfaceDestroyed; a surface created again before it runs drops it.
     */
    private Runnable pendingDetach;
    /**
     * While set, surfaceDestroyed leaves the capture attached.
     */
    private boolean isSuspended;
    VideoInSurfaceListener listener;
    /**
     * Raw width and height from the last onResolutionChanged, not swapped; null before the first
     * call.
     */
    private int[] videoCamResolution ;

    /**
     * Video size turned to match the activity orientation. The view size starts from
     * surfaceChanged and is then overwritten with the scaled size from reSizeView.
     */
    int currentVideoWidth ;
    int currentVideoHeight;
    int  currentViewHeight;
    int  currentViewWidth ;
    /**
     * Last sensor orientation, kept even without a capture so that attach can pass it on.
     */
    private int activitySensorOrientation;

    int currentRotation=0;

    public VideoInSurfaceView(Context context) {
        super(context);
        init();
    }

    public VideoInSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoInSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        // The Handler is bound to the looper of the thread that builds the view, and it runs the
        // delayed preview start from surfaceChanged.
        mHandler = new Handler();
        Log.log(TAG, "VideoInSurfaceView: orientation=" + this.orientation);
    }

    public void setPreferredVideoSize(int width, int height) {
        this.preferredVideoWidth  = width;
        this.preferredVideoHeight =height;
        // With no capture yet, the size is only stored and reaches the capture in attach.
        if (videoIn != null){
            videoIn.setPreferredVideoSize(width, height);
        }
    }

    /**
     * Sets whether to call {@link #detach} when {@link SurfaceHolder.Callback#surfaceDestroyed} is invoked.
     * @param isDetachOnDestroy
     */
    public void setDetachOnDestroy(boolean isDetachOnDestroy){
        this.detachOnDestroy = isDetachOnDestroy;
    }

    public void release(){
        // Clearing the listener and removing the holder callback first keeps later surface events
        // from reattaching or reporting after release.
        listener = null;
        if (holder != null){
            holder.removeCallback(this);
        }
        detach(true);
        videoIn = null;
    }

    public VideoCapture suspend() {
        // Setting isSuspended first keeps surfaceDestroyed from detaching the capture being handed
        // out; the caller passes the returned capture back to resume.
        isSuspended = true;
        if (VideoInSurfaceView.this.videoIn != null){
            VideoInSurfaceView.this.videoIn.stopPreview();
            VideoInSurfaceView.this.videoIn.setListener(null);
            VideoInSurfaceView.this.videoIn.stopPreview();
        }
        VideoCapture ret =  VideoInSurfaceView.this.videoIn ;
        VideoInSurfaceView.this.videoIn = null ;
        return ret;
    }

    public void resume(VideoCapture videoCapture) {
        // No attach happens here: resumeWhenReady makes the next surfaceChanged restart this
        // capture on the new holder once the visible view has its surface.
        this.videoIn = (VideoInCameraImpl)videoCapture;
        isSuspended = false;
        resumeWhenReady = true;
        setVisibility(View.VISIBLE);
    }

    public void setListener(VideoInSurfaceListener listener){
        this.listener = listener;
    }
    public void setOrientation(String orientation){
       this.orientation=orientation ;
    }

    synchronized public void show(VideoCapture videoin){
        this.videoIn = (VideoInCameraImpl) videoin;
        setVisibility(View.VISIBLE);
        // attachOnInit is set only when attach ran before any capture existed; otherwise attaching
        // waits for surfaceCreated.
        if (attachOnInit){
            attach();
            attachOnInit = false;
        }
    }

    public void setDefaultCamera(boolean useFrontCam){
        // With no capture, the choice is saved in a DefaultCamera and applied by attach.
        if (this.videoIn == null){
            this.defaultCamera =new DefaultCamera();
            this.defaultCamera.useFrontCam =useFrontCam ;
        }else{
            this.videoIn.setDefaultCamera(useFrontCam);
        }
    }

    public VideoCapture getVideoIn(){
        return videoIn;
    }

    public boolean isSurfaceReady(){
        return this.isSurfaceReady ;
    }

    /**
     * Synchronized with show so that attachOnInit and videoIn are read and written together; with
     * no capture, it only records attachOnInit.
     */
    final synchronized void attach() {
        if (this.videoIn == null){
            this.attachOnInit = true;
        }else {
            if (this.preferredVideoHeight > 0 && this.preferredVideoWidth > 0) {
                this.videoIn.setPreferredVideoSize(this.preferredVideoWidth, this.preferredVideoHeight);
            }
            Log.log(TAG, "VideoInSurfaceView: attach");
            try {
                if (this.defaultCamera != null) this.videoIn.setDefaultCamera(this.defaultCamera.useFrontCam);
                videoIn.attachSurface(this.holder, this.orientation , this);
                // The stored sensor orientation is replayed because it may have changed before any
                // capture was attached.
                videoIn.onPhoneOrientationChanged(activitySensorOrientation);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.log(TAG, "VideoInSurfaceView: failed to attach to video in");
                try {
                    this.videoIn.detachSurface(true);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
                this.videoIn = null;
                if (this.listener != null) {
                    this.listener.onVideoInError(1);
                }
            }
        }
    }


    public void setOnTop(){
        if (!DeviceQuirks.hasSurfaceOverlay()){
            setZOrderOnTop(true);
        }
    }

    public boolean isUsingFrontCamera(){
        return this.videoIn != null ? this.videoIn.isUsingFrontCamera() : false;
    }

    public void toggleCamera(){
        if (this.videoIn != null) this.videoIn.toggleCamera();
    }

    public void detachUIOnly(){
        detach(false);
    }

    /**
     * Detaches the capture and drops this view's reference. detachNative is passed through to
     * detachSurface: true from release and surfaceDestroyed, false from detachUIOnly.
     */
    final void detach(final boolean detachNative){
        Log.logMessage("VideoInSurfaceView: detachSurface: enter");
        if (videoIn != null){
            if (DeviceQuirks.needsThreadDetach()){
                // A local copy is needed because videoIn is set to null below, before the
                // scheduled task runs.
                final VideoInCameraImpl videoInCopy = videoIn;
                TaskScheduler.schedule(new DelayedTask() {
                    @Override
                    public void doRun() {
                        Log.logMessage("VideoInSurfaceView: detachSurface: use thread");
                        videoInCopy.detachSurface(detachNative);
                    }
                }, 0);
            }else{
                Log.logMessage("VideoInSurfaceView: detachSurface: use UI thread");
                videoIn.detachSurface(detachNative);
            }
            videoIn = null;
        }
        // Cleared even when no capture was attached.
        isSurfaceReady = false;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.log(TAG, "VideoInSurfaceView: surfaceCreated");
        // Readiness is set only in surfaceChanged, once a size is known.
        isSurfaceReady=false ;
        // Cancels a delayed detach from a surfaceDestroyed that came less than 500 ms earlier, so
        // the capture stays attached.
        removeCallbacks(pendingDetach);
        // A resumed capture is restarted in surfaceChanged rather than attached again.
        if (!this.resumeWhenReady){
            attach();
        }
    }

    /**
     * Use for reSizing camera View to keep the camera view as in video resolution and aspectRatio fit
     */
    private void reSizeView() {

        if (isEnableAutoScale ){
            // Posted to the view's handler so the layout change runs on the UI thread after the
            // current callback.
            this.getHandler().post(new DelayedTask() {
                @Override
                public void doRun() {
                    Log.logMessage("VideoInSurfaceView: reSizeView: video:",
                                    currentVideoWidth,"x",
                                    currentVideoHeight,", view:",
                                    currentViewWidth,"x",
                                    currentViewHeight);
                    // Before any onResolutionChanged, the capture's preferred size is used, swapped
                    // for 90 or 270 degrees so width and height match the view's orientation; with
                    // no capture yet the size stays zero and the view is left as it is.
                    if ( (currentVideoHeight == 0 ||  currentVideoWidth == 0) && videoIn != null ){
                        int rotation = videoIn.getVideoInRotation();
                        Log.logMessage("VideoInSurfaceView: reSizeView: rotation=", rotation);
                        currentRotation = rotation;
                        if ( rotation == 0 || rotation == 180 || rotation == 360){
                            currentVideoHeight = videoIn.getPreferredVideoHeight()  ;
                            currentVideoWidth  = videoIn.getPreferredVideoWidth() ;
                        }else{
                            // For example, a preferred 640x480 at rotation 90 gives a video width
                            // of 480 and a height of 640.
                            currentVideoHeight = videoIn.getPreferredVideoWidth()  ;
                            currentVideoWidth  = videoIn.getPreferredVideoHeight() ;
                        }
                    }
                    // The constructor takes height before width; with any size still zero, isValid
                    // fails and the layout is left untouched.
                    ViewSizeCalculator viewSizeCalculator = new ViewSizeCalculator(currentViewHeight, currentViewWidth, currentVideoHeight, currentVideoWidth);
                    if (viewSizeCalculator.isValid()){
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        // Storing the scaled size as the current view size means a later
                        // surfaceChanged carrying that same size does not trigger another resize.
                        currentViewWidth = viewSizeCalculator.getScaledViewWidth() ;
                        currentViewHeight = viewSizeCalculator.getScaledViewHeight() ;
                        layoutParams.height = currentViewHeight ;
                        layoutParams.width = currentViewWidth ;
                        Log.log(TAG, " reSizeView : scaled height: ", layoutParams.height, " scaledWidht : ", layoutParams.width);
                        setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    public void setEnableAutoScale(){
        this.isEnableAutoScale = true ;
    }

    public int[] getCurrentViewSize(){
        // Width first, then height; after auto-scaling, this is the scaled size.
        return new int[]{currentViewWidth, currentViewHeight};
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        Log.log(TAG, "VideoInSurfaceView: surfaceChanged: " + width + "x" + height + ", resumeWhenReady=" + this.resumeWhenReady);
        // Resizing runs only when the surface size differs from the last recorded view size.
        if (currentViewHeight != height || currentViewWidth != width){
            currentViewHeight  = height ;
            currentViewWidth  = width ;
            reSizeView();
        }

        if (resumeWhenReady){
            // Cleared before restart, so a failed restart is not retried on the next
            // surfaceChanged. A failure is only logged: readiness stays false and the listener
            // hears nothing.
            resumeWhenReady = false;
            try {
                videoIn.restart(holder, this);
                isSurfaceReady = true;
                if (listener != null){
                    listener.onVideoInSurfaceReady(this);
                }
            } catch (Exception e) {
                Log.log(TAG, "VideoInSurfaceView: surfaceChanged: failed to restart video in");
                e.printStackTrace();
            }
        }else if (videoIn != null) {
            //start preview after 100ms
            DelayedTask startPreviewTask = new DelayedTask() {
                @Override
                public void doRun() {
                    if (attachWhenReady){
                        attachWhenReady = false;
                        attach();
                    }
                    try {
                        videoIn.startPreview();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (VideoInSurfaceView.this.listener != null) {
                            VideoInSurfaceView.this.listener.onVideoInError(1);
                        }
                    }

                    // Readiness is reported even when startPreview failed, after the error
                    // callback.
                    isSurfaceReady = true;
                    if (listener != null){
                        listener.onVideoInSurfaceReady(VideoInSurfaceView.this);
                    }
                }
            };
            try{
                mHandler.postDelayed(startPreviewTask, 100);
            }catch (Exception e){
                // If posting throws, the task runs at once on this thread.
                startPreviewTask.run();
            }

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.log(TAG, "VideoInSurfaceView: surfaceDestroyed: isSuspended: " + isSuspended +", detachOnDestroy=" + detachOnDestroy);

        isSurfaceReady = false;

        // The 500 ms delay lets a quickly recreated surface keep the camera: surfaceCreated drops
        // the detach if it comes first. Some devices require immediate detach instead.
        if (!isSuspended  && detachOnDestroy){
            if (DeviceQuirks.detachImmediately()){
                detach(true);
            }else{
                // Kept in a field so that surfaceCreated can cancel it.
                pendingDetach = new DelayedTask() {
                    @Override
                    public void doRun() {
                        detach(true);
                    }
                };
                postDelayed(pendingDetach, 500);
            }
        }

    }


    @Override
    public void onCameraReady() {
        Log.log(TAG, "VideoInSurfaceView: onCameraReady: listener=" + listener);
        if (listener != null){
            listener.onCameraReady();
        }
    }

    @Override
    public void onResolutionChanged(final int videoWidth, int videoHeight) {
        Log.log(TAG," onReslutionChanged videoWidth " , videoWidth , " video Height: ", videoHeight," isSizeChanged : ", this.currentVideoHeight != videoHeight || this.currentVideoWidth != videoWidth);
            videoCamResolution = new int[]{videoWidth,videoHeight};
            // Only a change from the current video size reorients and resizes the view.
            if ( this.currentVideoHeight != videoHeight || this.currentVideoWidth != videoWidth){
                this.currentRotation = videoIn.getVideoInRotation() ;
                boolean isVideoResLandscape = videoWidth > videoHeight ;
                boolean isActivityLandscape  = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                Log.log(TAG, " onResolutionChanged: currentRotation=" + this.currentRotation + ", isVideoResLandscape=", isVideoResLandscape, ", isActivityLandscape=", isActivityLandscape, ", isEnableAutoScale=", isEnableAutoScale);

                // Width and height are swapped when the video and the activity differ in
                // orientation: 640x480 in a portrait activity becomes width 480, height 640.
                if (isActivityLandscape == isVideoResLandscape ){
                    this.currentVideoHeight = videoHeight;
                    this.currentVideoWidth = videoWidth ;
                }else{
                    this.currentVideoHeight = videoWidth;
                    this.currentVideoWidth = videoHeight ;
                }
                reSizeView();
        }
    }

    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    public int[] getVideoCamResolution(){
        return videoCamResolution ;
    }

    public void setAutoOrientation(final Context context,final boolean allowRotatingView){
        // getRotation returns one of the Surface.ROTATION_ constants for the display at the time
        // of this call; later rotations are not picked up here.
        this.activityRotation  =   ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Log.log(TAG, " setAutoOrientation: activityRotation=" + this.activityRotation);
        this.orientation = VideoInSurfaceView.ORIENTATION_AUTO ;
        this.allowRotatingView =  allowRotatingView ;

   }

    public void setActivityOrientation(int activityOrientation){
        this.activityRotation= activityOrientation;
    }

    @Override
    public int getDisplayRotation() {
        return this.activityRotation;
    }

    static class DefaultCamera{
        public boolean useFrontCam ;
    }

    public void onPhoneOrientationChanged(final int newOrientation){
        // Stored even with no capture so that attach can replay it.
        this.activitySensorOrientation = newOrientation;

        if(videoIn !=null) {
            videoIn.onPhoneOrientationChanged(activitySensorOrientation);
        }

    }

    /**
     * Used for calculating the scaled size of the view while keeping to maintain to aspectRatio as of vid res
     */
     static class ViewSizeCalculator{
        private final float viewHeight , viewWidth , videoHeight , videoWidth;
        private float scaledViewHeight  = -1f ;
        private float scaledViewWidth = -1f;

        public ViewSizeCalculator(final int height, final int width, final int videoHeight, final int videoWidth) {
            this.viewHeight  = height;
            this.viewWidth = width;
            this.videoHeight = videoHeight;
            this.videoWidth  = videoWidth;
            Log.log(TAG, " ViewSizeCalculator : ",  height, " : ", width , " :  ", videoHeight , " : " , this.videoWidth);
        }

        public boolean isValid(){
            // calculate divides by videoHeight and viewHeight, so callers check this before the
            // getters; a zero would give infinite or NaN sizes.
            boolean valid = this.viewHeight > 0 && this.viewWidth > 0 && this.videoHeight > 0 && this.videoWidth > 0;
            Log.log(TAG, " isValid : ", this.viewHeight, " : ", valid);
            return valid;
        }


         /**
          *  >1 landscape VideoSize
          *  <1 portrait VideoSize
          */

         private void calculate(){
            // A video wider than the view fills the width, otherwise the height. A 1080x1920 view
            // with 480x640 video (0.75 > 0.5625) gives 1080x1440, while a 1920x1080 view with
            // 640x480 video (1.33 < 1.78) gives 1440x1080.
            float videoRatio = videoWidth/videoHeight;
            if (videoRatio >  (viewWidth/viewHeight)){
                // set width of View
                scaledViewWidth = viewWidth  ;
                scaledViewHeight = scaledViewWidth / videoRatio;
            }else{
                scaledViewHeight =viewHeight;
                scaledViewWidth =videoRatio * scaledViewHeight;
            }
             Log.log(TAG, " ViewSizeCalculator : calculate : ratio :" , videoRatio , " viewHeight=", viewHeight, " scaledViewHeight=", scaledViewHeight);
         }

         public int getScaledViewHeight(){
            if (scaledViewHeight <= 0)
            {
                calculate();
            }
             // The cast truncates, so 1079.9 becomes 1079.
             return (int)scaledViewHeight;
        }

        public int getScaledViewWidth(){
             if (scaledViewWidth <= 0)
             {
                 calculate();
             }
            return (int)scaledViewWidth ;
        }

    }
}
