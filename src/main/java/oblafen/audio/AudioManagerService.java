/*
 * OblafenService2 for audio that exposes audio mode and stream type, mute, Bluetooth state and a
 * failure flag.
 */
package oblafen.audio;

import oblafen.OblafenService2;

public interface AudioManagerService extends OblafenService2 {
   int getAudioMode();

   int getAudioStreamType();

   boolean hasFailed();

   boolean isBluetoothEnabled();

   boolean isBluetoothHeadsetAudioOn();

   boolean isMuted();

   void resetAudioMode();

   void resetMuteMode();

   boolean setAudioMode(int mode);

   void setFailed(boolean failed);

   void toggleMute();
}
