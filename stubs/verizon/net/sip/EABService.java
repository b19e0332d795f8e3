/*
 * Plain stand-in for verizon.net.sip.EABService, the phone's own capability and availability
 * (presence) service (a device API, not rebuilt here). Without the device no request is
 * submitted, so the calls answer false and no result ever arrives.
 */
package verizon.net.sip;

public class EABService {

    public static class Listener {

        public void onCapabilityAndAvailabilityPublished(int errorCode) {
        }

        public void onServiceCapabilityAndAvailabilityReceived(int errorCode, String serviceId,
                SipProfile[] result, String[] presenceDocument) {
        }
    }

    public static boolean getAvailability(String[] uris, String serviceId, Listener listener) {
        return false;
    }

    public static boolean getCapabilities(String[] uris, String serviceId, Listener listener) {
        return false;
    }
}
