/*
 * Publishes an AudioManagerService through Binder by extending the Stub. When a transaction
 * arrives, the Stub's onTransact calls one of these methods, which forwards to the wrapped service
 * and returns its value unchanged for the Stub to write into the reply. Nothing is cached or
 * converted here.
 */
package android.aidl.oblafen.audio;

import oblafen.audio.AudioManagerService;

public class IAudioManagerServiceBinder extends IAudioManagerService$Stub {
    /**
     * Receives every call. The constructor does not check for null, so a null service only fails
     * when the first method call throws a NullPointerException.
     */
    private final AudioManagerService service;
    public IAudioManagerServiceBinder(AudioManagerService service) {
        this.service = service;
    }
    @Override
    public void resetAudioMode() {
        service.resetAudioMode();
    }
    @Override
    public boolean setAudioMode(int cmd) {
        return service.setAudioMode(cmd);
    }
    @Override
    public int getAudioMode() {
        return service.getAudioMode();
    }
    @Override
    public boolean hasFailed() {
        return service.hasFailed();
    }
    @Override
    public void setFailed(boolean failed) {
        service.setFailed(failed);
    }
    @Override
    public boolean isBluetoothEnabled() {
        return service.isBluetoothEnabled();
    }
    @Override
    public boolean isBluetoothHeadsetAudioOn() {
        return service.isBluetoothHeadsetAudioOn();
    }
    @Override
    public void resetMuteMode() {
        service.resetMuteMode();
    }
    @Override
    public void toggleMute() {
        service.toggleMute();
    }
    @Override
    public boolean isMuted() {
        return service.isMuted();
    }
    @Override
    public int getAudioStreamType() {
        return service.getAudioStreamType();
    }
}
