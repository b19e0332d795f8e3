/*
 * Plain stand-in for verizon.net.sip.SipManager, the entry point of the phone's own IMS API (a
 * device API, not rebuilt here). Without the device there is no registration, no register
 * response, no dialog and no call: the calls answer null or -1.
 */
package verizon.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipRegistrationListener;

import java.util.HashMap;

public class SipManager {

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    public String getRegisterResponse() {
        return null;
    }

    public SipDialog openSipDialog(PendingIntent intent, HashMap filter, SipRegistrationListener listener, int flags) {
        return null;
    }

    public int getCall() {
        return -1;
    }

    public SipMediaCall makeMediaCall(String number, SipMediaCall.Listener listener, int callType, int timeout) {
        return null;
    }

    public SipMediaCall makeMediaCall(String number, SipMediaCall.Listener listener, int callType, int timeout, HashMap extraHeaders) {
        return null;
    }

    public SipMediaCall makeEmergencyCall(SipMediaCall.Listener listener) {
        return null;
    }

    public SipMediaCall takeMediaCall(Intent callIntent, SipMediaCall.Listener listener) {
        return null;
    }

    public SipMediaCall takeMediaCall(Intent callIntent, SipMediaCall.Listener listener, HashMap extraHeaders) {
        return null;
    }

    public SipMediaCall mergeMediaCalls(SipMediaCall call1, SipMediaCall call2, int timeout) {
        return null;
    }

    public SipMediaCall mergeMediaCalls(SipMediaCall call1, SipMediaCall call2, int timeout, HashMap extraHeaders) {
        return null;
    }
}
