package oblafen;

/**
 * Callbacks for client state changes. The interface declares no default methods, so implementers
 * must provide every one, and adding a method breaks all implementations.
 */
public interface ConnectionStateListener {
   void onServiceStateChanged(int state);

   void onProvisioningFault(int faultId, int errorCode, String title, String info);

   void onRegistrationFault(int faultId, String info, String warning);

   void onWarning(String warning);

   /**
    * onProvisioningInfo and onProvisioningResult pass seven strings whose meaning is fixed only by
    * position.
    */
   void onProvisioningInfo(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

   void onEndUserConfirmation(EndUserConfirmation confirmation);

   void onEndUserMessage(EndUserMessage message);

   void onProvisionedChanged(boolean provisioned);

   void onRegistrationChanged(boolean registered, String uri, String info);

   void onEmergencyAddresses(EmergencyAddress[] addresses);

   void onStartupFault(int faultId);

   void onSipFault(int statusCode, String warning);

   void onPridReceived(String prid);

   void onProvisioningResult(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

   void onRegisteredChanged(boolean registered);

   void onErrorDetail(int errorCode, String detail);

   void onUriChanged(String uri);

   void onSignedIn();

   void onSignedOut();

   void onTerminated();

   void onReconnectRequired();
}
