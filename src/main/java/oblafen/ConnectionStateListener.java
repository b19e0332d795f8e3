/*
 * Callback interface for session events: connection state, registration, provisioning, emergency
 * addresses, end-user confirmations and messages, and Wi-Fi calling. Listeners are registered
 * through OblafenClient.addConnectionStateListener, and OblafenService2 has its own
 * onConnectionStateChanged with the same int argument.
 */
package oblafen;

public interface ConnectionStateListener {
   /**
    * State values are those of OblafenClient.INEXOS_CONSTANTS.ConnectionState; for example, 1 is
    * CONNECTING.
    */
   void onConnectionStateChanged(int state);

   void onVerizonSpcResponseFail(int responseCode, int errorCode, String title, String message);

   void onProvisioningFailed(int reasonCode, String reasonText, String content);

   void onBindingAdded(String contact);

   /**
    * onQueriedEmergencyAddress and onChangedEmergencyAddress pass seven strings whose meaning is fixed only by
    * position.
    */
   void onQueriedEmergencyAddress(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

   void onEndUserConfirmation(EndUserConfirmation confirmation);

   void onEndUserMessage(EndUserMessage message);

   void onWifiCallingStateChanged(boolean active);

   void onAddressValidationResponse(boolean validated, String locationId, String messageId);

   /**
    * The array holds EmergencyAddress objects, the type EmergencyAddressCreator rebuilds from a
    * Parcel field by field.
    */
   void onAlternateEmergencyAddresses(EmergencyAddress[] addresses);

   void onAsyncError(int errorCode);

   void onRegistrationFailed(int reasonCode, String reasonText);

   void onPridResponse(String response);

   void onChangedEmergencyAddress(String value1, String value2, String value3, String value4, String value5, String value6, String value7);

   void onAddressSetResponse(boolean success);

   void onEmergencyAddressNeeded(int reason, String uri);

   void onRemovePridResponse(String response);

   void onRegistrationSuccessful();

   void onProvisioningSucceeded();

   void onReconnecting();

   void onRegistrationRefreshed();
}
