/*
 * One RTMP connection: it plays into a MediaOutput or publishes a VideoCapture, reports to a
 * listener, and closes.
 */
package oblafen.media;

public interface RtmpConnection {

	public abstract void play(MediaOutput mediaOutput, boolean isAudio, boolean isVideo);
	
	public abstract void publish(VideoCapture videoCapture, boolean isAudio);

	public abstract void setListener(RtmpConnectionListener listener);

	public abstract void close();

}
