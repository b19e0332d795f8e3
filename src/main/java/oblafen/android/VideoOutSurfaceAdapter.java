/*
 * Empty VideoOutSurfaceListener, so subclasses override only the callbacks they need.
 */
package oblafen.android;

public class VideoOutSurfaceAdapter implements VideoOutSurfaceListener {

    @Override
    public void onVideoOutSurfaceReady(VideoOutView onVideoOutSurfaceReady) {

    }

    @Override
    public void onVideoPlaybackReady() {

    }
}
