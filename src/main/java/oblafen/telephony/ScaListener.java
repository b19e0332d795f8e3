package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

/** An interface to receive Broadworks SCA updates. */
public interface ScaListener
{
    /**
     * Method executed if the SCA line changed.
     * 
     * @param appearance
     *            The new appearance state.
     */
    public void onScaChanged(ISharedCallAppearance appearance);
}
