/*
 * Declares the recorder calls shared by the stub and the proxy. startRecording takes an id, a
 * profile and two ints, and isRecording is the only call that returns a value.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One video recorder as served by IVideoRecorderBinder and used through IVideoRecorderImpl.
 */
public interface IVideoRecorder extends IInterface {
	boolean isRecording() throws RemoteException;

	void startRecording(String id, String profile, int length, int timeout) throws RemoteException;

	void stopRecording() throws RemoteException;

	void setRotationAngle(int angle) throws RemoteException;

	void setListener(IVideoRecorderListener listener) throws RemoteException;

	void close() throws RemoteException;
}
