/*
 * Ends the native play or publish on its connection's peer, but only while the peer is nonzero.
 * Clearing conn makes any later close do nothing.
 */
package com.meldevo.media;

public class RTMPStream {
    private RTMPConnection conn = null;

    public RTMPStream(RTMPConnection conn) {
        this.conn = conn;
    }

    public void close() {
        if (conn != null) {
            System.out.println("RTMPStream: close peer=" + conn.peer);
            if (conn.peer != 0) {
                closePublishOrPlay(conn.peer);
            }
            conn = null;
        }
    }

    private native void closePublishOrPlay(long peer);
}
