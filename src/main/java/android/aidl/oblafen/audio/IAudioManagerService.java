/*
 * Contract shared by the Proxy, which sends each call across processes, and the Stub, which
 * receives it. Any method may throw RemoteException when the call crosses a process boundary and
 * the transaction fails.
 */
package android.aidl.oblafen.audio;

public interface IAudioManagerService extends android.os.IInterface {
	void resetAudioMode() throws android.os.RemoteException;

	boolean setAudioMode(int cmd) throws android.os.RemoteException;

	int getAudioMode() throws android.os.RemoteException;

	boolean hasFailed() throws android.os.RemoteException;

	void setFailed(boolean failed) throws android.os.RemoteException;

	boolean isBluetoothEnabled() throws android.os.RemoteException;

	boolean isBluetoothHeadsetAudioOn() throws android.os.RemoteException;

	void resetMuteMode() throws android.os.RemoteException;

	void toggleMute() throws android.os.RemoteException;

	boolean isMuted() throws android.os.RemoteException;

	int getAudioStreamType() throws android.os.RemoteException;
}
