package android.aidl.oblafen.guestaccounts;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result of one guest account referral; passed with IGuestAccountService.referToEmail/referToSms.
 */
public interface IGuestAccountTransactionListener extends IInterface {
	/**
	 * error may be null, since Parcel strings carry null.
	 */
	void onReferSent(boolean success, String error) throws RemoteException;
}
