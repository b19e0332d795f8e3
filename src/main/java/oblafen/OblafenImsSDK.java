/*
 * Entry point of the SDK. bindToService takes a Context and an OblafenImsSDKListener, which then
 * receives this OblafenImsSDK, and getOblafenClient yields the OblafenClient for session control.
 * The remaining methods report provisioning, registration and startup faults, and retry, stop or
 * unbind the service.
 */
package oblafen;

import android.content.Context;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

public interface OblafenImsSDK {
   void bindToService(Context context, OblafenImsSDKListener listener);

   ClientVersion getClientVersion();

   /**
    * getOblafenClient and getServiceState declare RemoteException, so they can fail when the remote
    * process is gone; the other getters declare no exception.
    */
   OblafenClient getOblafenClient() throws RemoteException;

   int getProvisioningDebugErrorCode();

   String getProvisioningErrorTitle();

   int getProvisioningFaultId();

   String getProvisioningFaultInfo();

   int getRegistrationDebugErrorCode();

   int getRegistrationFaultId();

   String getRegistrationFaultInfo();

   int getRegistrationSipErrorCode();

   String getRegistrationWarning();

   int getServiceState() throws RemoteException;

   int getStartupFaultId();

   String getStartupFaultInfo();

   boolean isProvisioned();

   boolean isRegistered();

   boolean isServiceReady();

   /**
    * There are three retry forms: with a PIN alone, with username, password and PIN, or with no
    * arguments through retryProvisioningWithPinForgotten.
    */
   void retryProvisioning(String pin);

   void retryProvisioningWithCredentials(String username, String password, String pin);

   void retryProvisioningWithPinForgotten();

   void retryStartup();

   void stopService(Context context);

   void unbind(Context context);
}
