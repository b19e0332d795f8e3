/*
 * Each IMMTelSession method forwards to the one wrapped MMtelSession and passes the result back
 * unchanged. The video methods first build VideoWrapper objects from the VideoIn and VideoOut
 * instances that are current when the call arrives, then hand them to the session. Four methods,
 * offerVideo, acceptVideoOffer, startDTMF and endDTMF, catch OblafenException, print its stack
 * trace and return it wrapped, with null meaning success.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.mmtel.VideoWrapper;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;

/**
 * Binder adapter that forwards every IMMTelSession call to one MMtelSession. It turns checked
 * OblafenException into an IOblafenException return value so errors cross the process boundary as
 * data.
 */
public class IMMTelSessionBinder extends IMMTelSession$Stub {
    /**
     * The single session that every call delegates to. It is set at construction and never
     * replaced, so one binder serves exactly one session.
     */
    private final MMtelSession session;

    public IMMTelSessionBinder(final MMtelSession session) {
        this.session = session;
    }

    public int getState() {
        return this.session.getState();
    }

    public String getSessionId() {
        return this.session.getSessionId();
    }

    public boolean isIncoming() {
        return this.session.isIncoming();
    }

    public int getResponseStatusCode() {
        return this.session.getResponseStatusCode();
    }

    public String getResponseReason() {
        return this.session.getResponseReason();
    }

    public String getSubject() {
        return this.session.getSubject();
    }

    public int getCallHealth() {
        return this.session.getCallHealth();
    }

    public long getDuration() {
        return this.session.getDuration();
    }

    public String getRemoteURI() {
        return this.session.getRemoteURI();
    }

    public String getLocalURI() {
        return this.session.getLocalURI();
    }

    public String getRemoteDisplayName() {
        return this.session.getRemoteDisplayName();
    }

    public boolean isSpeakerOn() {
        return this.session.isSpeakerOn();
    }

    public void setSpeaker(final boolean enabled) {
        this.session.setSpeaker(enabled);
    }

    public boolean isVideoActive() {
        return this.session.isVideoActive();
    }

    public int getVideoMediaType() {
        return this.session.getVideoMediaType();
    }

    public int getAudioMediaType() {
        return this.session.getAudioMediaType();
    }

    public long getActiveTimestamp() {
        return this.session.getActiveTimestamp();
    }

    /**
     * Takes nothing from the caller: the output is whatever VideoOut.getCurrentInstance() returns
     * at call time, and only the wrapper's videoOut field is assigned before the wrapper goes to
     * the session.
     */
    public void setVideoOut() {
        final VideoOut current = VideoOut.getCurrentInstance();
        final VideoWrapper w = new VideoWrapper();
        w.videoOut = current;
        this.session.setVideoOut(w);
    }

    /**
     * Each flag decides whether that wrapper is built, and a false flag leaves it null. For
     * example, offerVideo(false, true) passes null for input and a wrapper around the current
     * VideoOut for output.
     */
    public IOblafenException offerVideo(final boolean useVideoIn, final boolean useVideoOut) {
        VideoWrapper inWrapper = null;
        VideoWrapper outWrapper = null;

        if (useVideoIn) {
            inWrapper = new VideoWrapper();
            inWrapper.videoIn = VideoIn.getCurrentInstance();
        }

        if (useVideoOut) {
            outWrapper = new VideoWrapper();
            outWrapper.videoOut = VideoOut.getCurrentInstance();
        }

        // Returning null signals success, and the stub then writes 0. A caught OblafenException is
        // instead wrapped so the remote caller receives it as a parcel rather than as a thrown
        // error.
        try {
            this.session.offerVideo(inWrapper, outWrapper);
            return null;
        }
        catch (final OblafenException ex) {
            ex.printStackTrace();
            return new IOblafenException(ex);
        }
    }

    public void removeVideo() {
        this.session.removeVideo();
    }

    /**
     * Builds its wrappers the same way as offerVideo, then passes immediateActive through
     * unchanged; failures come back wrapped instead of thrown.
     */
    public IOblafenException acceptVideoOffer(final boolean useVideoIn, final boolean useVideoOut, final boolean immediateActive) {
        VideoWrapper inWrapper = null;
        VideoWrapper outWrapper = null;

        if (useVideoIn) {
            inWrapper = new VideoWrapper();
            inWrapper.videoIn = VideoIn.getCurrentInstance();
        }

        if (useVideoOut) {
            outWrapper = new VideoWrapper();
            outWrapper.videoOut = VideoOut.getCurrentInstance();
        }

        try {
            this.session.acceptVideoOffer(inWrapper, outWrapper, immediateActive);
            return null;
        }
        catch (final OblafenException ex) {
            ex.printStackTrace();
            return new IOblafenException(ex);
        }
    }

    public void rejectVideoOffer() {
        this.session.rejectVideoOffer();
    }

    public boolean isRemoteOnHold() {
        return this.session.isRemoteOnHold();
    }

    public void setMuteEnabled(final boolean muteEnabled) {
        this.session.setMuteEnabled(muteEnabled);
    }

    public boolean isMuteEnabled() {
        return this.session.isMuteEnabled();
    }

    public String getVideoCodec(final boolean out) {
        return this.session.getVideoCodec(out);
    }

    public String getAudioCodec(final boolean out) {
        return this.session.getAudioCodec(out);
    }

    /**
     * Returns null on success; a OblafenException is printed and returned wrapped instead of thrown,
     * so the caller must check the result.
     */
    public IOblafenException startDTMF(final int digit) {
        try {
            this.session.startDTMF(digit);
            return null;
        }
        catch (final OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    /**
     * Follows the same contract as startDTMF: null on success, otherwise the printed and wrapped
     * OblafenException.
     */
    public IOblafenException endDTMF() {
        try {
            this.session.endDTMF();
            return null;
        }
        catch (final OblafenException e) {
            e.printStackTrace();
            return new IOblafenException(e);
        }
    }

    public int getCallPrivacy() {
        return this.session.getCallPrivacy();
    }

    /**
     * Both arguments pass through unchanged, including a null sdp, and the session's array is
     * returned as it is.
     */
    public String[] getOfferedCodecs(final boolean sdpinput, final String sdp) {
        return this.session.getOfferedCodecs(sdpinput, sdp);
    }

    public boolean hasBeenActive() {
        return this.session.hasBeenActive();
    }

    public String getDebugStats() {
        return this.session.getDebugStats();
    }
}
