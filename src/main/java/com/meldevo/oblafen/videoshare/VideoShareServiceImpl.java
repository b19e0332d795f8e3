/*
 * Forwards video share calls to a native session and passes native events on to registered
 * CallListeners. Loading the class runs initIDs, and the constructor creates the native side for
 * the given client. Most public methods log and call one native method. The native side calls the
 * private on… methods, which hand each event to a snapshot of the listeners and catch what each
 * listener throws. It also keeps a call health value of 1 or 2 and sets the VideoIn.ForceQCIF
 * config from the incoming and outgoing states. terminate clears the listeners and frees the
 * native side.
 */
package com.meldevo.oblafen.videoshare;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoOut;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.mmtel.VideoWrapper;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;
import oblafen.videoshare.CallListener;
import oblafen.videoshare.VideoShareService;

public class VideoShareServiceImpl extends InternalService implements VideoShareService {

    private long peer;
    /**
     * Starts at 1; it moves to 2 when packets are lost or late, and back to 1 when a health report
     * shows none.
     */
    private int callHealth = 1;
    /**
     * Guarded by this object's monitor through the synchronized add, remove and getListeners
     * methods.
     */
    private final ArrayList listeners = new ArrayList(3);
    
    static {
        initIDs();
    }
    
    public VideoShareServiceImpl(OblafenClientImpl client) {
        super(client);
        create(client);
    }

    public String getName() {
        return "videoshare";
    }
    
    public void terminate() {
        // With the list cleared first, any later native callback finds an empty snapshot and
        // reaches no listener.
        listeners.clear();
        free();
    }

    public void onConnectionStateChanged(int connectionState) {
    }

    public void onProvisioned() {
    }

    public void onInit(OblafenClient oblafenClient) {
    }

    public void onSignIn() {
    }

    public void onSignOut() {
    }

    public synchronized void addVideoShareListener(CallListener listener) {
        // contains uses equals, so a second add of the same listener keeps a single entry, and one
        // remove takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public synchronized void removeVideoShareListener(CallListener listener) {
        listeners.remove(listener);
    }
    
    private synchronized CallListener[] getListeners() {
        // Returns a copy, so callbacks loop over it without holding the monitor, and a listener
        // may add or remove listeners during dispatch.
        return (CallListener[]) listeners.toArray(new CallListener[listeners.size()]);
    }

    public void acceptIncoming(MediaOutput videoOut) {
        // The wrapper unwraps the MediaOutput, and its runtime class is passed to native code
        // beside it.
        VideoOut videoOutImpl = VideoWrapper.getVideoOut(videoOut);
        Log.logMessage("VideoShareServiceVerizon: acceptIncoming: videoOut=", videoOutImpl);
        // videoOutImpl may be null, as in setVideoOut, and then a null class is passed as well.
        nativeAcceptIncoming(videoOutImpl, videoOutImpl != null ? videoOutImpl.getClass() : null);
        Log.logMessage("VideoShareServiceVerizon: acceptIncoming: done");
    }

    public void rejectIncoming() {
        Log.logMessage("VideoShareServiceVerizon: rejectIncoming");
        nativeRejectIncoming();
    }

    public void setVideoOut(MediaOutput videoOut) {
        Log.logMessage("VideoShareServiceVerizon: setVideoOut");
        VideoOut videoOutImpl = VideoWrapper.getVideoOut(videoOut);
        nativeSetVideoOut(videoOutImpl, videoOutImpl != null ? videoOutImpl.getClass() : null);
    }

    public int getIncomingState() {
        int state = nativeGetIncomingState();
        Log.logMessage("VideoShareServiceVerizon: getIncomingState: state=", state);
        return state;
    }

    public int getOutgoingState() {
        int state = nativeGetOutgoingState();
        Log.logMessage("VideoShareServiceVerizon: getOutgoingState: state=", state);
        return state;
    }

    public String getRemoteUri() {
        String remoteUri = nativeGetRemoteUri();
        Log.logMessage("VideoShareServiceVerizon: getRemoteUri: remoteUri=", remoteUri);
        return remoteUri;
    }

    public void startOutgoing(String uri, VideoCapture videoIn) {
        Log.logMessage("VideoShareServiceVerizon: startOutgoing: uri=", uri, ", videoIn=", videoIn);
        nativeStartOutgoing(uri);
    }

    public int getCallHealth() {
        return callHealth;
    }

    public String getVideoCodec(boolean isIncoming) {
        String videoCodec = nativeGetVideoCodec(isIncoming);
        Log.logMessage("VideoShareServiceVerizon: getVideoCodec: codec=", videoCodec);
        return videoCodec;
    }

    public void endCall() {
        Log.logMessage("VideoShareServiceVerizon: endCall");
        nativeEndCall();
    }

    public void stopOutgoing() {
        Log.logMessage("VideoShareServiceVerizon: stopOutgoing");
        nativeStopOutgoing();
    }

    public int getEndReason(boolean isIncoming) {
        int endReason = nativeGetEndReason(isIncoming);
        Log.logMessage("VideoShareServiceVerizon: getEndReason: isOutgoing=", isIncoming, ", endReason=", endReason);
        return endReason;
    }

    // Called back from native
    private void onVideoShareStateChanged(final boolean isIncoming, final int state) {
        try {
            Log.logMessage("VideoShareServiceVerizon: onVideoShareStateChanged: isIncoming=", isIncoming, ", state=", state);
            // The config is updated before listeners run, so it already matches the new state when
            // they are called.
            updateForceQCIFConfig();
            CallListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].onVideoShareStateChanged(isIncoming, state);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Only an outgoing share reaching state 0 releases the current VideoIn, and only after
            // the listeners are told; incoming with state 0 releases nothing.
            if (!isIncoming && (state == 0)) {
                Log.logMessage("VideoShareServiceVerizon: onVideoShareStateChanged: release VideoIn");
                VideoIn.releaseCurrentInstance();
            }

            Log.logMessage("VideoShareServiceVerizon: onVideoShareStateChanged: done");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    private void updateForceQCIFConfig() {
        try {
            int incomingState = getIncomingState();
            int outgoingState = getOutgoingState();
            // "0" only when both directions report 0; incoming 0 with outgoing 2 gives "1".
            if ((incomingState == 0) && (outgoingState == 0)) {
                oblafenClient.setConfig("VideoIn.ForceQCIF", "0");
            }
            else {
                oblafenClient.setConfig("VideoIn.ForceQCIF", "1");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onCallHealth(String qosParams, int videoPacketsLost, int videoPacketslate, int videoFreezeCount) {
        try {
            // Late packets count the same as lost ones: 0 lost and 3 late sum to 3, giving health
            // 2. A negative sum matches neither branch and leaves health as it is.
            int lostPackets = videoPacketsLost + videoPacketslate;
            if (lostPackets == 0) { 
                setCallHealth(1);
            }
            else if (lostPackets > 0) {
                setCallHealth(2);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onVideoPacketLoss() {
        try {
            // max never lowers the value: 1 becomes 2, and 2 stays 2, which sends no notification.
            setCallHealth(Math.max(getCallHealth(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onVideoShareRemoteRecording(boolean isRemoteRecording) {
        try {
            Log.logMessage("VideoShareServiceVerizon: onVideoShareRemoteRecording: isRecording=", isRemoteRecording);
            CallListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].onRemoteIsRecording(isRemoteRecording);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onVideoShareRecordingDeclined() {
        Log.logMessage("MMtelSeVideoShareServiceImplssion: onVideoShareRecordingDeclined");
    }

    private void setCallHealth(int newCallHealth) {
        // Listeners hear only of real changes; setting the current value again does nothing.
        if (newCallHealth != callHealth) {
            callHealth = newCallHealth;
            Log.logMessage("MMtelSession: setCallHealth: callHealth=", callHealth);
            CallListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                try {
                    listeners[i].onCallHealthChanged(callHealth);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean startLocalRecording(String remotePhoneUri) {
        Log.logMessage("VideoShareServiceVerizon: startLocalRecording: path=", remotePhoneUri);
        boolean result = nativeStartLocalRecording(remotePhoneUri); 
        Log.logMessage("VideoShareServiceVerizon: startLocalRecording: result=", result);
        return result;
    }

    public void stopLocalRecording() {
        Log.logMessage("VideoShareServiceVerizon: stopLocalRecording");
        nativeStopLocalRecording();
    }

    public boolean isLocalRecording() {
        boolean isRecording = nativeIsLocalRecording();
        Log.logMessage("VideoShareServiceVerizon: isLocalRecording: isRecording=", isRecording);
        return isRecording;
    }

    public boolean isRemoteRecording() {
        boolean isRecording = nativeIsRemoteRecording();
        Log.logMessage("VideoShareServiceVerizon: isRemoteRecording: isRecording=", isRecording);
        return isRecording;
    }

    public void stopRemoteRecording() {
        Log.logMessage("VideoShareServiceVerizon: stopRemoteRecording");
        nativeStopRemoteRecording();
    }

    private static native void initIDs();
    /**
     * create receives the client passed to the constructor; free, called from terminate, is its
     * counterpart.
     */
    private native void create(Object mmtel);
    private native void nativeAcceptIncoming(Object videoOut, Class videoOutClass);
    private native void nativeRejectIncoming();
    private native void nativeSetVideoOut(Object videoOut, Class videoOutClass);
    private native int nativeGetIncomingState();
    private native int nativeGetOutgoingState();
    private native String nativeGetRemoteUri();
    private native void nativeStartOutgoing(String uri);
    private native String nativeGetVideoCodec(boolean isOutgoing);
    private native void nativeEndCall();
    private native void nativeStopOutgoing();
    private native int nativeGetEndReason(boolean isOutgoing);
    private native boolean nativeStartLocalRecording(String remotePhoneUri);
    private native void nativeStopLocalRecording();
    private native boolean nativeIsLocalRecording();
    private native boolean nativeIsRemoteRecording();
    private native void nativeStopRemoteRecording();
    private native void free();
}
