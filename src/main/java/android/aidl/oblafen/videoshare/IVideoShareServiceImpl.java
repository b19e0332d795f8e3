/*
 * Implements VideoShareService as a proxy: each call is forwarded to the IVideoShareService passed
 * to the constructor, and the result is handed back. A RemoteException from that service is
 * printed and rethrown as a RuntimeException. Where the remote method returns an
 * IOblafenException, a non-null value is rethrown as a checked OblafenException. The constructor
 * registers a nested stub with the remote service, and that stub copies each callback out to the
 * CallListeners added here. The listener list is the only mutable state, and it is guarded by the
 * instance lock.
 */
package android.aidl.oblafen.videoshare;

import android.aidl.nexos.IOblafenException;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;
import oblafen.videoshare.CallListener;
import oblafen.videoshare.VideoShareService;

@SuppressWarnings("WeakerAccess")
public class IVideoShareServiceImpl
        implements VideoShareService {
    /**
     * Registered CallListeners, kept free of duplicates by addVideoShareListener. It is read and
     * written only inside methods synchronized on this instance. The initial capacity is 3.
     */
    private final ArrayList listeners = new ArrayList(3);
    private final IVideoShareService iService;

    @Override
    public void acceptIncoming(MediaOutput mediaOutput) throws OblafenException {
        try {
            // The remote side reports failure by returning an error object rather than throwing
            // across the binder. A null return means the call succeeded.
            IOblafenException aidlX = iService.acceptIncoming();
            if (aidlX != null) {
                // Rethrows locally as a OblafenException, so callers see the same checked exception
                // as with an in-process service.
                aidlX.throwOblafenException();
            }
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            // VideoShareService methods do not declare RemoteException, so a transport failure
            // surfaces as an unchecked exception. Every forwarding method below follows the same
            // pattern.
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void setVideoOut(MediaOutput mediaOutput) {
        try {
            iService.setVideoOut();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    /**
     * Registration happens during construction, so the remote side can start calling back right
     * away. A callback that arrives before any addVideoShareListener call finds an empty snapshot
     * and reaches no one. If registration fails, the RemoteException escapes the constructor and
     * no instance is created.
     */
    public IVideoShareServiceImpl(IVideoShareService iService) throws RemoteException {
        this.iService = iService;
        iService.addVideoShareListener(new IVideoShareServiceListenerBinder(this));
    }

    @Override
    public String getName() {
        return "videoshare";
    }

    /**
     * Returns a fixed value without asking the remote service.
     */
    public int getState() {
        return 4;
    }

    @Override
    public synchronized void addVideoShareListener(CallListener aListener) {
        // contains compares by equals, so adding the same listener twice leaves one entry, and
        // that listener gets each callback only once.
        if (!listeners.contains(aListener)) {
            listeners.add(aListener);
        }
    }

    public synchronized void removeVideoShareListener(CallListener aListener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(aListener);
    }

    /**
     * Copies the list into an array while holding the lock. Dispatch loops then run over the copy
     * without the lock, so a listener can add or remove listeners during a callback without
     * disturbing the iteration.
     */
    final synchronized CallListener[] getListeners() {
        return (CallListener[]) listeners.toArray(new CallListener[listeners.size()]);
    }

    /**
     * This hook and the lifecycle hooks after it do nothing in this proxy; only the listener list
     * holds state here.
     */
    @Override
    public void onInit(OblafenClient oblafenClient) {

    }

    @Override
    public void onConnectionStateChanged(int state) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void terminate() {
    }

    @Override
    public void endCall() {
        try {
            iService.endCall();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public int getIncomingState() {
        try {
            return iService.getIncomingState();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public int getCallHealth() {
        try {
            return iService.getCallHealth();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public int getOutgoingState() {
        try {
            return iService.getOutgoingState();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public String getVideoCodec(boolean isLocal) {
        try {
            return iService.getVideoCodec(isLocal);
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public String getRemoteUri() {
        try {
            return iService.getRemoteUri();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void rejectIncoming() {
        try {
            iService.rejectIncoming();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void startOutgoing(String remoteUri, VideoCapture video) throws OblafenException {
        try {
            // Only the URI crosses to the remote service. A failure comes back as a returned error
            // object, the same way as in acceptIncoming.
            IOblafenException aidlX = iService.startOutgoing(remoteUri);
            if (aidlX != null) {
                aidlX.throwOblafenException();
            }
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void stopOutgoing() {
        try {
            iService.stopOutgoing();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public int getEndReason(boolean isLocal) {
        try {
            return iService.getEndReason(isLocal);
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public boolean startLocalRecording(String audioFile) {
        try {
            return iService.startLocalRecording(audioFile);
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void stopLocalRecording() {
        try {
            iService.stopLocalRecording();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public boolean isLocalRecording() {
        try {
            return iService.isLocalRecording();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public boolean isRemoteRecording() {
        try {
            return iService.isRemoteRecording();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    @Override
    public void stopRemoteRecording() {
        try {
            iService.stopRemoteRecording();
        } catch (RemoteException aidlX) {
            aidlX.printStackTrace();
            throw new RuntimeException(aidlX);
        }
    }

    // Forwards remote service callbacks to every registered listener
    private static class IVideoShareServiceListenerBinder
            extends IVideoShareServiceListener$Stub {
        /**
         * Strong reference to the proxy whose listener list receives the remote callbacks.
         */
        final IVideoShareServiceImpl owner;

        IVideoShareServiceListenerBinder(IVideoShareServiceImpl owner) {
            this.owner = owner;
        }

        @Override
        public void onVideoShareStateChanged(boolean remoteInit, int state) {
            // Each listener runs in its own try block. If one listener throws, the rest are still
            // called, and the Throwable is printed rather than propagating out of the stub method.
            for (CallListener l : owner.getListeners()) {
                try {
                    l.onVideoShareStateChanged(remoteInit, state);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }

        @Override
        public void onCallHealthChanged(int health) {
            for (CallListener l : owner.getListeners()) {
                try {
                    l.onCallHealthChanged(health);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }

        @Override
        public void onRemoteIsRecording(boolean isRecording) {
            // Uses the same fan-out as the other callbacks: take a snapshot, then call each
            // listener with its failures isolated.
            for (CallListener l : owner.getListeners()) {
                try {
                    l.onRemoteIsRecording(isRecording);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }
}
