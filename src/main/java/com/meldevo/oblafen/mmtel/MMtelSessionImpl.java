/*
 * Binds an MMtel call session to a native call object. Most queries and commands, such as the
 * session id, URIs, mute, codecs, DTMF, speaker, participants and stats, go straight to native
 * methods, while answering and the video offer, accept, reject and removal steps go through the
 * telephony service. The video methods move the state between 1, 10 and 11. offerVideo records the
 * offered directions and sets 10, onVideoStateUpdated compares the negotiated video direction with
 * that offer, and onVideoOffered sets 11 until acceptVideoOffer, rejectVideoOffer or removeVideo
 * answers it. finalize releases the native side through nativeDelete.
 */
package com.meldevo.oblafen.mmtel;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.media.VideoCapture;
import oblafen.media.MediaOutput;

public class MMtelSessionImpl extends MMtelSessionAbstract
{
    public static final int ALT_EMERGENCY = 1;
    
    private long peer;
    /**
     * Created on the first received DTMF digit, at volume 50 on the DTMF stream, and then reused.
     */
    private ToneGenerator toneGenerator;
    /**
     * When set, these override the values the native session reports for the remote party.
     */
    private Uri forcedRemoteUri; 
    private String forcedDisplayName;
    private long historyEntryRowId;
    private boolean hasBeenAcceptedAsCsCall;
    /**
     * 0 means no alternative type has been marked. It is set by onMarkCallAlt and read only by
     * getResponseStatusCode.
     */
    private int responseAltType = 0;
    
    static
    {
        // Runs once when the class is loaded, before any instance exists.
        nativeInit();
    }

    private native static boolean nativeInit();

    private MMtelSessionImpl()
    {
    }
    
    @Override
    protected void finalize()
    {
        nativeDelete();
    }

    @Override
    public boolean isInitiatedAsVideoCall()
    {
        return isInitiatedAsVideoCall;
    }
    
    public void setHistoryRowId(long historyRowId)
    {
        this.historyEntryRowId = historyRowId;
    }
    
    public void setAcceptedAsCsCall()
    {
        this.hasBeenAcceptedAsCsCall = true;
    }
    
    @Override
    public boolean isAcceptedAsCsCall()
    {
        return hasBeenAcceptedAsCsCall;
    }
    
    public long getHistoryRowId()
    {
        return historyEntryRowId;
    }
    
    @Override
    public String getSessionId()
    {
        return nativeGetSessionId();
    }
    
    private native String nativeGetSessionId();
    
    public void setForcedRemoteUri(Uri remoteUri)
    {
        Log.logMessage("MMtelSession: setForcedRemoteUri: ", remoteUri);
        this.forcedRemoteUri = remoteUri; 
    }
    
    public void setForcedDisplayName(String displayName)
    {
        Log.logMessage("MMtelSession: forcedDisplayName: ", displayName);
        this.forcedDisplayName = displayName;
    }

    @Override
    public String getRemoteURI()
    {
        // A forced URI takes priority over the native remote URI.
        return forcedRemoteUri != null ? forcedRemoteUri.getValue() : nativeGetRemoteURI();
    }
    
    private native String nativeGetRemoteURI();
    
    @Override
    public String getLocalURIAbstract()
    {
        return nativeGetLocalURI();
    }
    
    private native String nativeGetLocalURI();

    @Override
    public String getRemoteDisplayName()
    {
        // When a forced URI is set, its displayName is returned even if it is null, and
        // forcedDisplayName is consulted only when there is no forced URI.
        if (forcedRemoteUri != null)
            return forcedRemoteUri.displayName;

        return forcedDisplayName != null ? forcedDisplayName : nativeGetRemoteDisplayName(); 
    }

    private native String nativeGetRemoteDisplayName();

    @Override
    public void offerVideo(VideoCapture videoIn, MediaOutput videoOut)
    {
        Log.logMessage("MMtelSession: offerVideo");
        
        VideoIn vin = VideoWrapper.getVideoIn(videoIn);
        VideoOut vout = VideoWrapper.getVideoOut(videoOut);

        // Returns silently without changing state when neither argument maps to a video object.
        if (vin == null && vout == null)
            return;

        // bit 1: incoming video, bit 2: outgoing video
        int offerType = 0;
        // For example, a capture and an output that both map give 1|2 = 3, while only an output
        // gives 2.
        offerType = vin != null ? offerType |= 1 : offerType;
        offerType = vout != null ? offerType |= 2 : offerType;

        this.videoIn = vin;
        // Stored before the state moves to 10, so onVideoStateUpdated can compare the negotiated
        // direction against it. Leaving 10 resets it to 0.
        outgoingOfferedMedia = offerType;
        
        telephonyService.offerVideo(getSessionId(), offerType);
        if(vout != null)
            setVideoOut(videoOut);

        setStateAndNotify(10);
    }

    @Override
    public void removeVideo()
    {
        int audioMedia = nativeGetMediaDirection("audio");
        int videoMedia = nativeGetMediaDirection("video");

        Log.logMessage("MMtelSession: removeVideo: audioMedia=", audioMedia, ", videoMedia=", videoMedia);

        // With no audio left, dropping video would leave nothing, so the whole call is hung up
        // instead.
        if (audioMedia == 0)
        {
            telephonyService.hangUpCallWithId(getSessionId());
        }
        else
        {
            videoIn = null;
             
            // The path depends on the pending offer: 11 rejects the remote offer, 10 cancels this
            // side's own offer, and any other state removes the video already negotiated.
            if (state == 11)
                rejectVideoOffer();
            else if (state == 10)
                telephonyService.cancelOutgoingOffer(getSessionId());
            else
                telephonyService.removeVideo(getSessionId());

            setStateAndNotify(1);
        }
    }

    @Override
    public void acceptVideoOffer(VideoCapture videoIn, MediaOutput videoOut, boolean withVideo) throws OblafenException
    {
        Log.logMessage("MMtelSession: acceptVideoOffer: state=", getState());

        // The video objects are replaced before the accept is attempted, so they stay replaced
        // even if the exception below is thrown.
        this.videoIn = VideoWrapper.getVideoIn(videoIn);
        setVideoOut(videoOut);

        // In state 0 the call has not been answered yet, so accepting means answering the whole
        // call with or without video.
        if (getState() == 0)
        {
            telephonyService.answerCall(withVideo, false);
        }
        else
        {
            boolean success = telephonyService.acceptVideoOffer(getSessionId());
            Log.logMessage("MMtelSession: acceptVideoOffer: success=", success);
    
            // On failure the exception leaves the state unchanged.
            if (!success)
                throw new OblafenException(-1);
        }

        setStateAndNotify(1);
    }

    @Override
    public void rejectVideoOffer()
    {
        Log.logMessage("MMtelSession: rejectVideoOffer");
        telephonyService.rejectVideoOffer(getSessionId());
    }

    @Override
    public int getResponseStatusCode()
    {
        // a 380 response is reported with the alternative type in the thousands
        return failureStatusCode == 380 && responseAltType > 0 ? responseAltType*1000+failureStatusCode : failureStatusCode;
    }

    @Override
    public boolean isSpeakerOn()
    {
        // Returns false whatever setSpeaker was last given.
        return false;
    }

    @Override
    public void setSpeaker(final boolean enable)
    {
        Log.logMessage("MMtelSessionImpl: setSpeaker: isEnabled=", enable);

        // The native call runs on a new thread, so this method returns before the speaker mode is
        // applied.
        new Thread(new DelayedTask()
        {
            @Override
            public void doRun()
            {
                nativeSetSpeakerMode(enable);
            }
        }).start();
    }

    final native void nativeSetSpeakerMode(boolean enable);

    @Override
    public int getVideoMediaType()
    {
        int videoMediaType = 0;

        // With no telephony service the video direction is reported as 0, so isVideoActive is
        // false and initSession does not mark a video call.
        if (telephonyService == null)
            Log.logMessage("MMtelSession: getVideoMediaType: ERROR: telephonyService == null !!, assume no video");
        else
            videoMediaType = telephonyService.getVideoDirectionById(getSessionId());

        return videoMediaType; 
    }
    
    @Override
    public int getAudioMediaType()
    {
        return nativeGetMediaDirection("audio");
    }
    
    private native int nativeGetMediaDirection(String mediaType);

    @Override
    public boolean isVideoActive()
    {
        return getVideoMediaType() != 0;
    }

    @Override
    public void setVideoOut(MediaOutput videoOut)
    {
        VideoOut vout = VideoWrapper.getVideoOut(videoOut);
        Log.logMessage("MMtelSession: setVideoOut: videoOut=", vout);

        // The comparison is by identity on the unwrapped object, so passing the same output again
        // does not reach the telephony service.
        if (this.videoOut == vout)
        {
            Log.logMessage("MMtelSession: setVideoOut: ignored");
            return;
        }

        this.videoOut = vout;
        // A wrapper that maps to null is passed on with a null class, as in video share.
        telephonyService.setVideoOut(getSessionId(), vout, vout != null ? vout.getClass() : null);
    }

    @Override
    public boolean isMuteEnabled()
    {
        boolean muted = nativeGetMute();
        Log.logMessage("MMtelSession: isMuteEnabled: ", muted);

        return muted;
    }

    private native boolean nativeGetMute();

    @Override
    public boolean isRemoteOnHold()
    {
        Log.logMessage("MMtelSession: isRemoteOnHold: ", isRemoteOnHold);
        return isRemoteOnHold;
    }
    
    @Override
    public void setMuteEnabled(boolean muted)
    {
        Log.logMessage("MMtelSession: setMuteEnabled: isEnabled=", muted);
        nativeSetMute(muted);
    }

    private native void nativeSetMute(boolean muted);

    @Override
    public String getAudioCodec(boolean sending)
    {
        return getCodec(sending, "audio");
    }

    @Override
    public String getVideoCodec(boolean sending)
    {
        return getCodec(sending, "video");
    }

    private String getCodec(boolean sending, String type)
    {
        String codec = nativeGetCodec(sending, type);
        Log.logMessage("MMtelSession: getCodec: type=", type, ", isOutgoing=", sending, ", codec=", codec);

        return codec;
    }

    private native String nativeGetCodec(boolean sending, String type);

    @Override
    public void startDTMF(int code) throws OblafenException
    {
        // DTMF is refused with code 5 in state 0 and state 2.
        if (state == 0 || state == 2)
            throw new OblafenException(5);

        Log.logMessage("MMtelSession: startDTMF: dtmf=", code);

        nativeStartDTMF(code);
    }

    @Override
    public void endDTMF() throws OblafenException
    {
        if (state == 0 || state == 2)
            throw new OblafenException(5);

        Log.logMessage("MMtelSession: endDTMF");
        nativeEndDTMF();
    }

    private native void nativeStartDTMF(int dtmf);

    private native void nativeEndDTMF();

    @Override
    public String[] getOfferedCodecs(boolean sending, String type)
    {
        return nativeGetOfferedCodecs(sending, type);
    }

    private native String[] nativeGetOfferedCodecs(boolean sending, String type);

    public boolean isInitiator()
    {
        return false;
    }

    public void onSessionHasEarlyMedia()
    {
        Log.logMessage("MMtelSession: onSessionHasEarlyMedia");
        // State 3 is set with no other field change.
        setStateAndNotify(3);
    }

    private void onSessionCanceled()
    {
        Log.logMessage("MMtelSession: onSessionCanceled");
        // Ends like a failure but records no status code, so failureStatusCode keeps whatever it
        // had.
        activeTimestamp = -1;
        setStateAndNotify(2);
    }

    public void onVideoAccepted()
    {
        Log.logMessage("MMtelSession: onVideoAccepted");

        // Setting state 1 first clears outgoingOfferedMedia when leaving 10, and only then is the
        // accept event fired.
        setStateAndNotify(1);
        telephonyService.fireMMtelSessionOnVideoAccepted(getSessionId());
    }
    
    public void onVideoStateUpdated()
    {
        if (state == 10)
        {
            // The offer counts as accepted only if the negotiated video direction equals the
            // offered bits exactly. For example, offering 3 and getting 1 is treated as a
            // rejection.
            if (getVideoMediaType() == outgoingOfferedMedia)
                onVideoAccepted();
            else
                onVideoRejected();
        }
        else
        {
            if (state == 11)
            {
                // A pending remote offer simply returns to state 1, with no accept or reject
                // event.
                setStateAndNotify(1);
            }
            else
                Log.log("MMtelSession: onVideoDirectionUpdated: unexpected state ", state);

        }
    }

    public void onMarkCallAlt(int alt)
    {
        responseAltType = alt;
    }
    
    public void onVideoRejected()
    {
        Log.logMessage("MMtelSession: onVideoRejected");

        // Only the incoming side is dropped here, and videoOut is kept.
        videoIn = null;
        setStateAndNotify(1);
        telephonyService.fireMMtelSessionOnVideoRejected(getSessionId());
    }

    @Override
    public void onVideoOffered(int offerType)
    {
        Log.logMessage("MMtelSession: onVideoOffered: direction=" + offerType);

        setStateAndNotify(11);
        telephonyService.fireMMtelSessionOnVideoOffered(getSessionId(), offerType);
    }

    public void onVideoRemoved(int offerType)
    {
        Log.logMessage("MMtelSession: onVideoRemoved: videoDirection=", offerType);

        // The output reference is dropped without calling detachSurface.
        videoOut = null;

        // The state is reset to 1 only while an offer is pending in either direction. The removal
        // event fires in every case.
        if (state == 11 || state == 10)
            setStateAndNotify(1);

        telephonyService.fireMMtelSessionOnVideoRemoved(getSessionId(), offerType);
    }

    private void onCallHealth(String callId, int packetsLost, int iSlightlyDiscardedFrames, int callHealthUnused1)
    {
        try
        {
            // The sum decides the health. For example, 0 lost and 0 discarded gives 1, and 2 lost
            // and 0 discarded gives 3. A negative sum leaves the health unchanged.
            int totalPacketsLost = packetsLost + iSlightlyDiscardedFrames;

            if (totalPacketsLost == 0)
            {
                setCallHealth(1);
            }
            else if (totalPacketsLost > 0)
            {
                setCallHealth(3);
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    private void onVideoPacketLoss()
    {
        try
        {
            // Only raises health from 1 to 2. At 2 or 3 it leaves the value as it is, so a worse
            // value is never lowered here.
            if (getCallHealth() == 1)
                setCallHealth(Math.max(getCallHealth(), 2));
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    private void onCallHealthRaw(String videoCodec, int encWidth, float encFrameRate, int encBitrate, boolean isVP8)
    {
    }

    @Override
    public String getDebugStats()
    {
        return nativeGetDebugStats();
    }

    private native String nativeGetDebugStats();

    private void onMediaTimeout(String type)
    {
        Log.logMessage("MMtelSession: onMediaTimeout: mediaType=", type);
    }

    private void onDTMFReceived(int dtmf, boolean isEnd, int dtmfReceivedUnused1, float duration)
    {
        try
        {
            Log.logMessage("MMtelSession: onDTMFReceived: dtmf=", dtmf, ", duration=", duration);

            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);

            // Unknown digit codes map to -1, and no tone is played for them.
            int type = getToneType(dtmf);

            if (type > -1)
                toneGenerator.startTone(type, (int) duration);            
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Codes 0 to 9 map to the digit tones, 10 to the star tone and 11 to the pound tone. Any other
     * code returns -1.
     */
    private int getToneType(int dtmf)
    {
        int type = -1;

        switch (dtmf)
        {
            case 0:
                type = ToneGenerator.TONE_DTMF_0;
                break;

            case 1:
                type = ToneGenerator.TONE_DTMF_1;
                break;

            case 2:
                type = ToneGenerator.TONE_DTMF_2;
                break;

            case 3:
                type = ToneGenerator.TONE_DTMF_3;
                break;

            case 4:
                type = ToneGenerator.TONE_DTMF_4;
                break;

            case 5:
                type = ToneGenerator.TONE_DTMF_5;
                break;

            case 6:
                type = ToneGenerator.TONE_DTMF_6;
                break;

            case 7:
                type = ToneGenerator.TONE_DTMF_7;
                break;

            case 8:
                type = ToneGenerator.TONE_DTMF_8;
                break;

            case 9:
                type = ToneGenerator.TONE_DTMF_9;
                break;

            case 10:
                type = ToneGenerator.TONE_DTMF_S;
                break;

            case 11:
                type = ToneGenerator.TONE_DTMF_P;
                break;
        }

        return type;
    }

    /**
     * The participant event is only logged, and no state changes.
     */
    private void onParticipantStateChanged(String participantUri, String participantDisplayName, int state)
    {
        try
        {
            Log.logMessage("MMtelSession: onParticipantStateChanged: uri=", participantUri, ", displayName=", participantDisplayName, ", event=", state);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void addParticipant(String participantUri)
    {
        Log.logMessage("MMtelSession: addParticipant: remoteUri=", participantUri);
        
        nativeAddParticipant(participantUri);
    }

    private native void nativeAddParticipant(String participantUri);

    public List getParticipants()
    {
        return null;
    }

    public void removeParticipant(String participantUri)
    {
        Log.logMessage("MMtelSession: addParticipant: remoteUri=", participantUri);
        nativeRemoveParticipant(participantUri);
    }
    
    private native void nativeRemoveParticipant(String uri);

    @Override
    public String getSubject()
    {
        String subject = nativeGetCallSubject();
        Log.logMessage("MMtelSession: getSubject: subject=", subject);

        return subject;
    }
    
    @Override
    public int getCallPrivacy()
    {
        return nativeGetCallPrivacy();
    }
    
    private native int nativeGetCallPrivacy();

    private native String nativeGetCallSubject();

    private native void nativeDelete();
}
