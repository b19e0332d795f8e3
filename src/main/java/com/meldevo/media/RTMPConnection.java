/*
 * Puts a native RTMP session handle behind the RtmpConnection interface. connect splits the URL
 * into a server root and a stream name and creates the native peer. play or publish then starts
 * streaming on that peer and records an RTMPStream for it. close shuts down the stream first and
 * the peer after it. The native side reports progress through the private on* methods, which pass
 * each event on to the listener. connect must run before play or publish, because both read
 * streamUrl and peer.
 */
package com.meldevo.media;

import java.util.Map;

import com.meldevo.utils.Log;

import oblafen.media.MediaOutput;
import oblafen.media.RtmpConnection;
import oblafen.media.RtmpConnectionListener;
import oblafen.media.VideoCapture;

public class RTMPConnection implements RtmpConnection {
   
    private String rtmpServer;
    protected RtmpConnectionListener listener;
    private String streamUrl;
    private RTMPStream stream;
    
    /**
     * Native handle, where 0 means there is no native session. It is package-private so that
     * RTMPStream can read it.
     */
    long peer;
    
    @Override
    public void setListener(RtmpConnectionListener listener) {
        this.listener = listener;
        Log.logMessage("RTMPConnection: setListener: listener=", listener);
    }
    
    public void connect(String rtmpUrl) {
        this.streamUrl = rtmpUrl;
        this.rtmpServer = getStreamRootUrl(streamUrl);
        
        peer = create();
        // Gives this object and its class to the native peer. The on* methods below are the ones
        // marked as JNI-callable.
        setCallbacks(peer, this, this.getClass());
    }
    
    @Override
    public void close() {
        // The stream is closed first because RTMPStream.close skips its native call once peer is
        // 0.
        if (stream != null) {
            stream.close();
            stream = null;
        }
        System.out.println("RTMPConnection: close: peer=" + peer);
        // Setting peer to 0 means a second close does not destroy the handle again.
        if (peer != 0) {
            destroy(peer);
            peer = 0;
        }
    }
    
    private String getStreamRootUrl(String streamUrl) {
        return streamUrl.substring(0, streamUrl.lastIndexOf("/") + 1);
    }

    private String getStreamName(String streamUrl) {
        return streamUrl.substring(streamUrl.lastIndexOf("/") + 1);
    }
    
    @Override
    public void play(MediaOutput from, boolean live, boolean receiveAudio) {
        // The prefix marks the request as live or on-demand, so a live play of cam1 asks for
        // "live:cam1".
        String streamName = (live ? "live:" : "vod:") + getStreamName(streamUrl);
        // The sink is the current VideoOut instance, which must be non-null because getClass is
        // called on it below.
        VideoOut videoOut = VideoOut.getCurrentInstance();
        
        System.out.println("RTMPConnection: playRTMP: rtmpServer=" + rtmpServer);
        System.out.println("RTMPConnection: playRTMP: streamName=" + streamName);
        System.out.println("RTMPConnection: playRTMP: videoOut=" + videoOut.getClass().getName());
        System.out.println("RTMPConnection: playRTMP: playAudio=" + receiveAudio);
        
        playRTMP(peer, rtmpServer, streamName, videoOut, videoOut.getClass(), receiveAudio);
        
        stream = new RTMPStream(this);   
    }
    
    @Override
    public void publish(VideoCapture to, boolean captureAudio) {
        // Unlike play, publishing adds no live:/vod: prefix to the stream name.
        String streamName = getStreamName(streamUrl);
        VideoIn videoIn = VideoIn.getCurrentInstance();
        
        System.out.println("RTMPConnection: publishRTMP: rtmpServer=" + rtmpServer);
        System.out.println("RTMPConnection: publishRTMP: streamName=" + streamName);
        System.out.println("RTMPConnection: publishRTMP: videoIn=" + videoIn.getClass().getName());
        System.out.println("RTMPConnection: publishRTMP: publishAudio=" + captureAudio);
        
        // No extra properties are sent, so the map argument is null.
        publishRTMP(peer, rtmpServer, streamName, videoIn, captureAudio, null);
        
        stream = new RTMPStream(this);
    }
    
    /*
     * JNI-callable methods
     */
    private void onPlaybackStarted() {
        // Each callback does nothing while no listener is set, so events that arrive before
        // setListener are lost.
        if (listener != null) {
            listener.onPlaybackStarted(this);
        }
    }

    private void onPlaybackStopped() {
        if (listener != null) {
            listener.onPlaybackStopped(this);
        }
    }

    private void onPlaybackFailed(int errorId) {
        if (listener != null) {
            listener.onPlaybackFailed(this, errorId);
        }
    }

    private void onPublishStarted() {
        Log.logMessage("RTMPConnection: onPublishStarted: listener=", listener);
        if (listener != null) {
            listener.onPublishStarted(this);
        }
    }

    private void onPublishFailed() {
        if (listener != null) {
            listener.onPublishFailed(this);
        }
    }

    private void onWatcherCount(int watcherCount) {
        if (listener != null) {
            listener.onWatcherCount(this, watcherCount);
        }
    }
    
    /**
     * Native entry points. Every one except create takes the peer handle that create returned.
     */
    private native void setCallbacks(long peer, Object jListener, Class cbClass);
    private native void playRTMP(long peer, String rtmpServer, String streamName, Object videoOut, Class videoOutClass, boolean audio);
    private native void publishRTMP(long peer, String rtmpServer, String streamName, Object videoIn, boolean audio, Map props);
    private native long create();
    private native void destroy(long peer);
    
}
