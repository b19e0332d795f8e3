/*
 * Declares the single callback that carries a contribution id, a sender, a recipient and a
 * composing flag; it can throw RemoteException when called through a proxy.
 */
package android.aidl.oblafen.im;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Is-composing callback; set with IInstantMessagingService.setIsComposingListener.
 */
public interface IIsComposingListener extends IInterface {
	void onIsComposingUpdate(String contributionId, String from, String to, boolean isComposing) throws RemoteException;
}
