/*
 * Contract for a view that displays a MediaOutput: callers show, suspend and resume the output
 * across surface changes, query readiness and pass layout and orientation settings. getVisibility
 * and setVisibility match the Android View signatures, so a View subclass satisfies them by
 * inheritance.
 */
package oblafen.android;

import oblafen.media.MediaOutput;

public interface VideoOutView {
    void release();
    int getVisibility();
    void setVisibility(int visible);
    void setVideoGravity(int gravity);
    boolean isSurfaceReady();
    void setListener(VideoOutSurfaceListener l);
    boolean isVideoPlaybackReady();
    void reset();
    MediaOutput getVideoOut();
    MediaOutput suspend();
    void resume(MediaOutput videoOut);
    void show(MediaOutput videoOutCamera);
    boolean isFullscreenToggleSupported();
    boolean isFullscreenOn();
    void setFullScreen(boolean fullscreen);
    void onResume();
    void onPause();
    int[] getVideoResolution();
    void onPhoneOrientationChanged(int rotation);
}
