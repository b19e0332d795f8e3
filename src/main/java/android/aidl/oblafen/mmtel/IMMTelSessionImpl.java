/*
 * Wraps a binder session handle so that code written against MMtelSession can drive a session
 * reached through IMMTelSession. The single field, set once by the constructor, is the only state,
 * and each forwarding method makes one call on it and returns that call's result unchanged. The
 * two video-offer calls send only flags saying whether a capture source and an output were
 * supplied, and they read a failure back from a returned IOblafenException. The event callbacks
 * have empty bodies, and a few queries answer with fixed values without making a binder call.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.content.Context;
import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;

/**
 * Client-side adapter that exposes the MMtelSession interface by forwarding calls to the
 * IMMTelSession binder interface. Every forwarding method turns a RemoteException into an
 * unchecked exception. The only exception is offerVideo, which throws OblafenException instead, so
 * callers see a different failure type depending on which method they call.
 */
public class IMMTelSessionImpl implements MMtelSession {
    /**
     * Every forwarding call goes through this proxy. It is not checked for null, so a null here
     * makes each forwarding method throw NullPointerException, which the RemoteException handlers
     * below do not catch.
     */
    private final IMMTelSession iSession;

    /**
     * Stores the proxy without validating it or making a binder call, so a null proxy or a dead
     * remote side is only noticed on the first forwarding call.
     */
    public IMMTelSessionImpl(IMMTelSession iSession) {
        this.iSession = iSession;
    }

    /**
     * The session event callbacks in this class have empty bodies: an event delivered to this
     * adapter is dropped and nothing is sent over the binder.
     */
    @Override
    public void onSessionEstablished(Context sipStackCtx, int type, int with) {

    }

    @Override
    public void onSessionFailed(int errorCode) {

    }

    @Override
    public void onSessionFailedWithReason(int errorCode, String reason) {

    }

    @Override
    public void onSessionEnded(Context sipStackCtx, int reason) {

    }

    @Override
    public void onVideoOffered(int videoCall) {

    }

    /**
     * Returns a fixed false without a binder call, whatever isCsCall flag was passed to
     * acceptVideoOffer.
     */
    @Override
    public boolean isAcceptedAsCsCall() {
        return false;
    }

    /**
     * Only whether each media object is null crosses the binder, as two booleans. For example, a
     * capture with a null output sends (true, false, isCsCall), and the objects themselves are
     * never handed to the remote side.
     */
    @Override
    public void acceptVideoOffer(VideoCapture vcVideoCapture, MediaOutput moMediaOutput, boolean isCsCall) throws OblafenException {
        try {
            // The remote side reports a failure as a returned IOblafenException rather than
            // throwing. A null return means success.
            IOblafenException ex = iSession.acceptVideoOffer(vcVideoCapture != null, moMediaOutput != null, isCsCall);
            if (ex != null) {
                // This rethrows the remote failure locally as a OblafenException, so callers get the
                // same checked exception they would from a local session.
                ex.throwOblafenException();
            }
        } catch (RemoteException e) {
            // printStackTrace writes the binder error to standard error before the wrapping
            // exception replaces it.
            e.printStackTrace();
            // A binder failure becomes an unchecked RuntimeException here, not a OblafenException.
            // Callers that catch only OblafenException will not see it.
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Returns a fixed 0 without asking the remote side, unlike getActiveTimestamp below, which
     * reads the remote value.
     */
    @Override
    public long getStartCallTimestamp() {
        return 0;
    }

    @Override
    public long getActiveTimestamp() {
        try {
            return iSession.getActiveTimestamp();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Returns a fixed 0 and is not fetched over the binder.
     */
    @Override
    public int getCallConnectionType() {
        return 0;
    }

    @Override
    public String getRemoteURI() {
        try {
            return iSession.getRemoteURI();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public String getLocalURI() {
        try {
            return iSession.getLocalURI();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public int getResponseStatusCode() {
        try {
            return iSession.getResponseStatusCode();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public String getResponseReason() {
        try {
            return iSession.getResponseReason();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * The state code is passed through exactly as the remote side returns it, with no mapping in
     * this method.
     */
    @Override
    public int getState() {
        try {
            return iSession.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public int getVideoMediaType() {
        try {
            return iSession.getVideoMediaType();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public int getCallHealth() {
        try {
            return iSession.getCallHealth();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public boolean isIncoming() {
        try {
            return iSession.isIncoming();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Returns a fixed false answered locally, without a binder call.
     */
    @Override
    public boolean isInitiatedAsVideoCall() {
        return false;
    }

    /**
     * Speaker state is read back from the remote session each time, because setSpeaker does not
     * cache anything in this adapter.
     */
    @Override
    public boolean isSpeakerOn() {
        try {
            return iSession.isSpeakerOn();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public boolean isVideoActive() {
        try {
            return iSession.isVideoActive();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public void offerVideo(VideoCapture vcVideoCapture, MediaOutput moMediaOutput) throws OblafenException {
        try {
            // Uses the same null-to-flag conversion and null-return convention as
            // acceptVideoOffer, with no isCsCall flag.
            IOblafenException e = iSession.offerVideo(vcVideoCapture != null, moMediaOutput != null);
            if (e != null) {
                // Any exception raised here passes out unchanged unless it is a RemoteException,
                // because the catch below handles only RemoteException.
                e.throwOblafenException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike the other methods, a binder failure here surfaces as OblafenException with code
            // 5, so it goes through the caller's existing OblafenException handling.
            throw new OblafenException(5);
        }
    }

    /**
     * This callback is empty like the others. The remote hold state is read separately through
     * isRemoteOnHold.
     */
    @Override
    public void onCallHold(boolean local, boolean remote) {

    }

    @Override
    public void rejectVideoOffer() {
        try {
            iSession.rejectVideoOffer();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public void removeVideo() {
        try {
            iSession.removeVideo();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public void setSpeaker(boolean enable) {
        try {
            // The flag is sent straight to the remote session, and isSpeakerOn reads the outcome
            // back from there.
            iSession.setSpeaker(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public void setVideoOut(MediaOutput moMediaOutput) {
        try {
            iSession.setVideoOut();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException("remote exception");
        }
    }

    @Override
    public boolean isRemoteOnHold() {
        try {
            return iSession.isRemoteOnHold();
        } catch (RemoteException e) {
            e.printStackTrace();
            // From here on the RemoteException is kept as the cause, so callers can recover the
            // binder error with getCause. The methods above throw a fixed message with no cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isMuteEnabled() {
        try {
            return iSession.isMuteEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setMuteEnabled(boolean enabled) {
        try {
            iSession.setMuteEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getVideoCodec(boolean remote) {
        try {
            return iSession.getVideoCodec(remote);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The digit is forwarded unchanged, with no range check in this method.
     */
    @Override
    public void startDTMF(int digit) {
        try {
            iSession.startDTMF(digit);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void endDTMF() {
        try {
            iSession.endDTMF();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getAudioMediaType() {
        try {
            return iSession.getAudioMediaType();
        } catch (RemoteException e) {
            e.printStackTrace();
            // From here to the end, the RuntimeException carries neither a message nor a cause, so
            // the printed stack trace is the only record of the binder failure.
            throw new RuntimeException();
        }
    }

    @Override
    public String getRemoteDisplayName() {
        try {
            return iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getSessionId() {
        try {
            return iSession.getSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int getCallPrivacy() {
        try {
            return iSession.getCallPrivacy();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * The array is returned exactly as the binder call gives it, with no null check or filtering
     * of either the result or the protocol argument.
     */
    @Override
    public String[] getOfferedCodecs(boolean remote, String protocol) {
        try {
            return iSession.getOfferedCodecs(remote, protocol);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getAudioCodec(boolean remote) {
        try {
            return iSession.getAudioCodec(remote);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean hasBeenActive() {
        try {
            return iSession.hasBeenActive();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getDebugStats() {
        try {
            return iSession.getDebugStats();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getSubject() {
        try {
            return iSession.getSubject();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * The duration is read from the remote side, unlike getStartCallTimestamp, which returns a
     * fixed 0 in this class.
     */
    @Override
    public long getDuration() {
        try {
            return iSession.getDuration();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
