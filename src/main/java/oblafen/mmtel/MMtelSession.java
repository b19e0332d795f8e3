/*
 * Control and query surface for one voice or video call. Callers read the peer, codecs, timing,
 * health and media direction, and act on the call through mute, speaker, DTMF and the video cycle
 * of offerVideo, acceptVideoOffer, rejectVideoOffer and removeVideo. The on-prefixed methods take
 * session events such as establishment with audio and video handler ints, hold changes, failure
 * and end. The int constants name values for health, media direction, DTMF keys, end reasons and
 * states.
 */
package oblafen.mmtel;

import android.content.Context;

import oblafen.OblafenException;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

public interface MMtelSession {
    
    /**
     * Health values rise as quality falls: FINE is 1, MEDIUM is 2, POOR is 3.
     */
    public static final int CALL_HEALTH_FINE = 1;
    public static final int CALL_HEALTH_MEDIUM = 2;
    public static final int CALL_HEALTH_POOR = 3;
    /**
     * Codec names in encoding/clock-rate form, as written in SDP rtpmap attributes.
     */
    public static final String CODEC_H263 = "H263/90000";
    public static final String CODEC_H264 = "H264/90000";
    public static final String CODEC_VP8 = "VP8/90000";
    /**
     * Each digit key equals its digit, so key n is DTMF_KEY0 + n for n from 0 to 9; for example,
     * DTMF_KEY7 is 7.
     */
    public static final int DTMF_KEY0 = 0;
    public static final int DTMF_KEY1 = 1;
    public static final int DTMF_KEY2 = 2;
    public static final int DTMF_KEY3 = 3;
    public static final int DTMF_KEY4 = 4;
    public static final int DTMF_KEY5 = 5;
    public static final int DTMF_KEY6 = 6;
    public static final int DTMF_KEY7 = 7;
    public static final int DTMF_KEY8 = 8;
    public static final int DTMF_KEY9 = 9;
    /**
     * The two letter keys sit above the digits, S at 10 and P at 11, and are declared here out of
     * numeric order.
     */
    public static final int DTMF_KEY_P = 11;
    public static final int DTMF_KEY_S = 10;
    /**
     * Media directions: SEND_RECEIVE (3) equals SEND_ONLY | RECEIVE_ONLY (1 | 2), while INACTIVE
     * is its own value 4, distinct from NONE at 0.
     */
    public static final int MEDIA_INACTIVE = 4;
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_RECEIVE_ONLY = 2;
    public static final int MEDIA_SEND_ONLY = 1;
    public static final int MEDIA_SEND_RECEIVE = 3;
    /**
     * End reasons span unrelated ranges, one of them negative, so reason codes cannot be assumed
     * positive.
     */
    public static final int REASON_ENDED_LINE_BUSY = 486;
    public static final int REASON_ENDED_MEDIA_TIMEOUT = 0x2711;
    public static final int REASON_ENDED_MEDIA_TRANSPORT_NOT_AVAILABLE = -10;
    /**
     * State values do not follow the call's course: TERMINATED is 2, EARLY_MEDIA is 3 and the two
     * offer states are 10 and 11, so test states with equality, not ranges.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_ACTIVE_OFFER_RECEIVED = 11;
    public static final int STATE_ACTIVE_OFFER_SENT = 10;
    public static final int STATE_EARLY_MEDIA = 3;
    public static final int STATE_INITIALIZING = 0;
    public static final int STATE_TERMINATED = 2;

    public abstract void acceptVideoOffer(VideoCapture videoCapture, MediaOutput videoOut, boolean preview) throws OblafenException;

    public abstract void endDTMF() throws OblafenException;

    public abstract long getActiveTimestamp();

    public abstract String getAudioCodec(boolean receiving);

    public abstract int getAudioMediaType();

    public abstract int getCallConnectionType();

    public abstract int getCallHealth();

    public abstract int getCallPrivacy();

    public abstract String getDebugStats();

    public abstract long getDuration();

    public abstract String getLocalURI();

    public abstract String[] getOfferedCodecs(boolean audioCodec, String direction);

    public abstract String getRemoteDisplayName();

    public abstract String getRemoteURI();

    public abstract String getResponseReason();

    public abstract int getResponseStatusCode();

    public abstract String getSessionId();

    public abstract long getStartCallTimestamp();

    public abstract int getState();

    public abstract String getSubject();

    public abstract String getVideoCodec(boolean receiving);

    public abstract int getVideoMediaType();

    public abstract boolean hasBeenActive();

    public abstract boolean isAcceptedAsCsCall();

    public abstract boolean isIncoming();

    public abstract boolean isInitiatedAsVideoCall();

    public abstract boolean isMuteEnabled();

    public abstract boolean isRemoteOnHold();

    public abstract boolean isSpeakerOn();

    public abstract boolean isVideoActive();

    public abstract void offerVideo(VideoCapture videoCapture, MediaOutput videoOut) throws OblafenException;

    public abstract void onCallHold(boolean onHold, boolean acited);

    public abstract void onSessionEnded(Context context, int reasonStringId);

    public abstract void onSessionEstablished(Context context, int audioHandler, int videoHandler);

    public abstract void onSessionFailed(int reasonStringId);

    public abstract void onSessionFailedWithReason(int cause, String reason);

    public abstract void onVideoOffered(int reasonStringId);

    public abstract void rejectVideoOffer();

    public abstract void removeVideo();

    public abstract void setMuteEnabled(boolean enabled);

    public abstract void setSpeaker(boolean speakerOn);

    public abstract void setVideoOut(MediaOutput videoOut);

    /**
     * The DTMF_KEY constants give the values for key: 0 to 9 for digits, 10 for S and 11 for P.
     */
    public abstract void startDTMF(int key) throws OblafenException;

}
