/*
 * Declares the video share contract. An outgoing call is started from a VideoCapture source, and
 * an incoming one is accepted into a MediaOutput or rejected. Each direction reports its own state
 * as an int. Recording, codec, health and end-reason queries and listener registration sit
 * alongside these.
 */
package oblafen.videoshare;

import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

/**
 * The entry point for Video Share.
 */
public interface VideoShareService extends OblafenService2 {
	
	/**
	 * startOutgoing and acceptIncoming declare OblafenException, while their stop, reject and end
	 * counterparts declare none.
	 */
	public void startOutgoing(String uri, VideoCapture videoCapture) throws OblafenException;
	public void stopOutgoing();
	public int getOutgoingState();
	
	public void acceptIncoming(MediaOutput videoOutput) throws OblafenException;
	public void rejectIncoming();
	public int getIncomingState();

	public void endCall();
	public void setVideoOut(MediaOutput videoOutput);
	public String getRemoteUri();
	public int getCallHealth();
	/**
	 * The boolean picks whether the local or the remote side is queried, and getEndReason takes
	 * the same flag.
	 */
	public String getVideoCodec(boolean local);
	public int getEndReason(boolean local);
	
	public boolean isRemoteRecording();
	public boolean startLocalRecording(String filePath);
	public void stopLocalRecording();
	public void stopRemoteRecording();
	
	public boolean isLocalRecording();
	
	/**
	 * CallListener covers session state with an end reason, remote recording and call health.
	 */
	public void addVideoShareListener(CallListener listener);
}
