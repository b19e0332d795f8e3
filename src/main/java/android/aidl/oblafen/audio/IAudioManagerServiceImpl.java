/*
 * Presents a remote IAudioManagerService as a local AudioManagerService. Each audio method calls
 * the same method on iService. A RemoteException is caught and printed, and the method then
 * returns its default value, false or 0. Callers therefore cannot tell a failed transaction from a
 * real false or 0 result. The lifecycle callbacks do nothing, and getName and getState return
 * fixed values.
 */
package android.aidl.oblafen.audio;

import android.os.RemoteException;

import oblafen.audio.AudioManagerService;
import oblafen.OblafenClient;

public class IAudioManagerServiceImpl implements AudioManagerService {
    /**
     * Target of every forwarded call, typically obtained through the Stub's asInterface.
     */
    private final IAudioManagerService iService;
    public IAudioManagerServiceImpl(IAudioManagerService iService) {
        this.iService = iService;
    }
    @Override
    public String getName() {
        // Fixed name, independent of the remote service.
        return "audiomanager";
    }
    public int getState() {
        // Always 0; the remote service is never asked for its state.
        return 0;
    }
    @Override
    public void terminate() {

    }
    @Override
    public void onInit(OblafenClient oblafenClient) {

    }
    @Override
    public void onSignIn() {

    }
    @Override
    public void onSignOut() {

    }
    @Override
    public void onProvisioned() {

    }
    @Override
    public void onConnectionStateChanged(int state) {

    }
    @Override
    public void resetAudioMode() {
        try {
            // If the transaction fails, the exception is only printed and the caller sees a normal
            // return.
            iService.resetAudioMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean setAudioMode(int cmd) {
        // Stays false when the call throws, so false also means the remote call failed.
        boolean result = false;
        try {
            result = iService.setAudioMode(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int getAudioMode() {
        // Stays 0 when the call throws, so 0 also means the remote call failed.
        int result = 0;
        try {
            result = iService.getAudioMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public boolean hasFailed() {
        boolean result = false;
        try {
            result = iService.hasFailed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public void setFailed(boolean failed) {
        try {
            // A failed transaction leaves the remote flag unchanged, and the caller is not told.
            iService.setFailed(failed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean isBluetoothEnabled() {
        boolean result = false;
        try {
            result = iService.isBluetoothEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public boolean isBluetoothHeadsetAudioOn() {
        boolean result = false;
        try {
            result = iService.isBluetoothHeadsetAudioOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public void resetMuteMode() {
        try {
            iService.resetMuteMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void toggleMute() {
        try {
            // A swallowed failure leaves the mute state as it was, so the caller cannot tell
            // whether the toggle happened.
            iService.toggleMute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean isMuted() {
        boolean result = false;
        try {
            result = iService.isMuted();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public int getAudioStreamType() {
        // As with getAudioMode, 0 is returned both for a real 0 and for a failed call.
        int result = 0;
        try {
            result = iService.getAudioStreamType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
