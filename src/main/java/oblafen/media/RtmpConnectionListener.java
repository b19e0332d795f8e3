/*
 * Callbacks for an RtmpConnection's listener: watcher counts, and the start, stop or failure of
 * playback and publishing. Each callback passes the connection that raised it.
 */
package oblafen.media;

public interface RtmpConnectionListener {

    public void onWatcherCount(RtmpConnection connection, int count);
    
    public void onPlaybackStarted(RtmpConnection connection);

    public void onPlaybackStopped(RtmpConnection connection);
    
    public void onPlaybackFailed(RtmpConnection connection, int error);
    
    public void onPublishStarted(RtmpConnection connection);

    public void onPublishFailed(RtmpConnection connection);

}
