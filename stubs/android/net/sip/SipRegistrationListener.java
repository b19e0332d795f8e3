/*
 * Stands in for android.net.sip.SipRegistrationListener, the platform SIP API's registration
 * callback, which android-all 15 no longer has. Only the callbacks the code implements.
 */
package android.net.sip;

public interface SipRegistrationListener {

    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
