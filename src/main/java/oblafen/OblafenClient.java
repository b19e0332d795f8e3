/*
 * Client API of the IMS session. It covers sign-in and sign-out, registration and provisioning
 * control, emergency addresses, end-user messages, number and URI formatting, configuration access
 * and packet tracing. Callers register ConnectionStateListener instances for event callbacks and
 * look up pluggable OblafenService2 modules by name, and OblafenImsSDK.getOblafenClient hands out
 * the instance.
 */
package oblafen;

import android.content.ContentResolver;
import android.content.Context;

import com.meldevo.oblafen.utils.ClientLicensingAbstract;

import oblafen.netconfig.StackConfig;
import oblafen.utils.ClientVersion;

/**
 * Only getService, signIn and signOut declare the checked OblafenException, so only those calls need
 * a handler for it.
 */
public interface OblafenClient {
   /**
    * Connection state values as getConnectionState and onConnectionStateChanged carry them.
    */
   interface INEXOS_CONSTANTS {
      interface ConnectionState {
         /** Signing in, as signIn sets it; 2 is signed in. */
         int CONNECTING = 1;
      }
   }

   /**
    * The message id is a string, the kind EndUserMessage carries in its messageId field.
    */
   void acceptEndUserMessage(String messageId, String answer);

   void addConnectionStateListener(ConnectionStateListener listener);

   void clearProvPersonalData(int type);

   void clearProvisioningData();

   void disableVoiceCallingTags();

   String formatToLocalPhoneNumber(String phoneNumber);

   String formatUriFromPhoneNumber(String phoneNumber);

   String formatUriFromPhoneNumber(String phoneNumber, int uriType);

   ClientLicensingAbstract getClientLicensing();

   ClientVersion getClientVersion();

   String getConfig(String key);

   String getConnectedProxy();

   String getConnectionFeatureTag();

   int getConnectionState();

   ContentResolver getContentResolver();

   Context getContext();

   String getCoolVoiceDialString(String number);

   String getDeviceName();

   String getDisplayName();

   /**
    * Returns the same EmergencyAddress type that onAlternateEmergencyAddresses delivers to
    * listeners.
    */
   EmergencyAddress[] getEmergencyAddresses();

   String getLocalIp();

   String getLocalUserUri();

   String[] getLocalUserUris();

   /**
    * Looks a value up by both section and key, while getConfig and getSettings take a key alone.
    */
   String getOmaAcsConfig(String section, String key);

   String getProvProtocol();

   String getProvUrl();

   int getRegFailedSipStatusCode();

   String getRegFailedSipWarningHeader();

   /**
    * Returns RegInfoContact entries, whose fields RegInfoContactCreator reads from a Parcel in a
    * fixed order.
    */
   RegInfoContact[] getRegInfoContact();

   /**
    * Lookup is by String name; OblafenService2 implementations report theirs through getName().
    */
   OblafenService2 getService(String name) throws OblafenException;

   String getSettings(String key);

   StackConfig getStackConfig();

   void getVMAAspToken();

   void inputCredentials(String username, String password, String realm);

   void invokeOnWebPageRedirected(String url);

   boolean isCoolVoiceEnabled();

   boolean isProvisioned();

   boolean isSignInTimingOut();

   boolean isWiFiCallingEnabled();

   void notifyConnectionChanged(int state);

   boolean onKeyDown(int keyCode);

   boolean onKeyUp(int keyCode);

   void provisioning();

   void reProvisioning();

   String reformatUriIfNeeded(String uri);

   void refreshRegistration();

   void rejectEndUserMessage(String messageId);

   void removePridRequest(String prid);

   void renewSPCToken();

   void resetProvisioningData();

   void resetRegisterTags();

   /**
    * Takes the confirmation id as a string, an int response and a pin. An EndUserConfirmation
    * itself is built from three strings and two ints.
    */
   void responseEndUserConfirmation(String confirmationId, int response, String pin);

   void resumeSignin(int reason);

   void resumeSigninWithoutWifi(int reason);

   void sendEmergencyAddressRequest();

   void sendGetPridsRequest();

   void setConfig(String key, String value);

   void setDeviceName(String name);

   void setDisplayName(String name);

   void setEmergencyAddresses(String addressData, boolean update);

   /**
    * The seven strings come in the same order as the first seven reads in EmergencyAddressCreator,
    * from road through houseNumExt, followed by isDefault as a boolean rather than the "1" flag
    * string.
    */
   void setInputProvisioningAddress(String road, String houseNumber, String city, String state, String zipCode, String name, String houseNumExt, boolean isDefault);

   void setUserIdentity(String privateId, String publicId, String password);

   void setWiFiCallingEnabled(boolean enabled);

   void signIn() throws OblafenException;

   void signOut() throws OblafenException;

   void startPcapTrace();

   void stopPcapTrace();

   void terminate();

   boolean validateAddress(EmergencyAddress address, boolean strict);
}
