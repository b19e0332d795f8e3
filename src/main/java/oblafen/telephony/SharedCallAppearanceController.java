/*
 * Contract for shared call appearance: listener registration, session-to-line mapping, barge or
 * retrieve, notify status and the current appearance.
 */
package oblafen.telephony;

import android.aidl.oblafen.telephony.ISharedCallAppearance;

import oblafen.mmtel.MMtelSession;

public interface SharedCallAppearanceController
{
    public void addScaListener(ScaListener a_listener);
    public int getScaLineIndex(String a_sid);
    public MMtelSession bargeOrRetrieveCall(String a_sid, int a_appearanceState);
    public boolean isScaNotifyEnabled();

    /** Returns the current shared call appearance. */
    public ISharedCallAppearance getCurrentAppearance();
}
