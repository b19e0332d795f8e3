/*
 * Declares a single binder callback that delivers a boolean completion flag and an int named
 * storageRemaining.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Recording completion callback; set with IVideoRecorder.setListener.
 */
public interface IVideoRecorderListener extends IInterface {
	void onVideoRecordingComplete(boolean recordComplete, int storageRemaining) throws RemoteException;
}
