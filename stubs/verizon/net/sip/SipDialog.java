/*
 * Plain stand-in for verizon.net.sip.SipDialog, the SIP dialog of the phone's own IMS API (a
 * device API, not rebuilt here). Without the device there is no network behind it: sendSIP
 * gets no answer and no message is ever received.
 */
package verizon.net.sip;

import java.util.HashMap;

public class SipDialog {

    public static class Listener {

        public void onSipReceived(String rawMessage) {
        }
    }

    public void setListener(HashMap filter, Listener listener) {
    }

    public String sendSIP(String target, int flags, String rawMessage) {
        return null;
    }
}
