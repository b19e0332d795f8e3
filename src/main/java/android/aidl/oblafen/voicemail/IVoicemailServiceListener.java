/*
 * Declares a single callback carrying an int id, which the Stub and Proxy in this package send
 * across processes.
 */
package android.aidl.oblafen.voicemail;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * New-voicemail callback; set with IVoicemailService.setListener.
 */
public interface IVoicemailServiceListener extends IInterface {
	void onNewVoicemail(int id) throws RemoteException;
}
