/*
 * Callbacks from a video output view: surface ready and playback ready.
 */
package oblafen.android;

public interface VideoOutSurfaceListener {

    void onVideoPlaybackReady();
    void onVideoOutSurfaceReady(VideoOutView onVideoOutSurfaceReady);

}
