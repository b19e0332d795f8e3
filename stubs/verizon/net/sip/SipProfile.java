/*
 * Plain stand-in for verizon.net.sip.SipProfile, a party's profile in the phone's own IMS API
 * (a device API, not rebuilt here). Only the device hands these out, so here it carries nothing.
 */
package verizon.net.sip;

import android.os.Bundle;

public class SipProfile {

    public String getUriString() {
        return null;
    }

    public int getAvailability() {
        return 0;
    }

    public Bundle getCapabilities() {
        return null;
    }
}
