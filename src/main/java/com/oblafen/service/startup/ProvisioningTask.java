/*
 * Runs one provisioning attempt as a DelayedTask and reports the result to a ProvisioningCallback.
 * doRun registers the task as a connection-state listener and runs the pre-checks: clearing stored
 * data on request, checking credentials, then checking the PIN. It then takes one of three paths:
 * it submits supplied credentials, replays a web redirect URL, or provisions the stack identity
 * from stored settings. An exception from any of these steps is reported at once through
 * notifyResult. Otherwise the outcome comes later through onProvisioningSucceeded or
 * onProvisioningFailed, which map the client's reason codes to startup error codes.
 */
package com.oblafen.service.startup;

import android.content.Context;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.android.verizon.ims.api.OblafenClientVerizon;
import com.meldevo.oblafen.provisioning.ProvisioningManagerImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.StackConfig;

public class ProvisioningTask
  extends DelayedTask
  implements ConnectionStateListener
{
  /**
   * These hold the raw reason, title and message of the last onProvisioningFailed, because the
   * callback only receives the mapped code and a fixed message; an empty title or message is
   * stored as null.
   */
  public int failureCode;
  public String failureTitle;
  public String failureMessage;
  private final Context context;
  private final StackConfig config;
  private final NetworkConfig deviceSettings;
  private final ProvisioningCallback callback;
  private final String wsiRedirectUrl;
  private final String pin;
  private final ProvisioningCredentials credentials;
  
  public ProvisioningTask(Context context, StackConfig config, NetworkConfig deviceSettings, ProvisioningCallback callback, String wsiRedirectUrl, String pin, ProvisioningCredentials credentials)
  {
    this.context = context;
    this.config = config;
    this.deviceSettings = deviceSettings;
    this.callback = callback;
    this.wsiRedirectUrl = wsiRedirectUrl;
    this.pin = pin;
    this.credentials = credentials;
  }
  
  /**
   * notifyResult calls this before every reported result.
   */
  public void unregisterListener()
  {
    ClientSession.getInstance().getEventListener().removeRegistrationListener(this);
  }
  
  /**
   * Clears data only when config asks for it and the HIDDEN_CLEAR_PROV_DATA preference is true.
   * The finally block resets the preference even when clearing throws or no client exists, so one
   * set flag leads to at most one attempt. Exceptions are printed and swallowed, so provisioning
   * goes on.
   */
  private void checkClearProvData()
  {
    if ((this.config != null) && (this.config.clearProvData)) {
      try
      {
        if (PreferencesController.getBooleanPreference(this.context, "HIDDEN_CLEAR_PROV_DATA", false)) {
          try
          {
            OblafenClient localOblafenClient = ClientSession.getClient();
            if (localOblafenClient != null)
            {
              localOblafenClient.clearProvisioningData();
              Log.logMessage(new Object[] { "ProvisioningTask: checkClearProvData: prov data has been cleared" });
            }
          }
          finally
          {
            PreferencesController.setPreference(this.context, "HIDDEN_CLEAR_PROV_DATA", false);
          }
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
  
  @Override
  public void doRun()
  {
    try
    {
      // Registered first so that provisioning events reach this task; notifyResult removes it
      // again.
      ClientSession.getInstance().getEventListener().addRegistrationListener(this);
      Log.log(new Object[] { "ProvisioningTask:run: wsiRedirectUrl=", this.wsiRedirectUrl });
      // The checks run in this order, and each one throws StartupException to stop before any
      // provisioning path starts.
      checkClearProvData();
      prepareDevice();
      checkCredentials();
      checkPin();
      // Supplied credentials win over a redirect URL; with neither, the stack is provisioned from
      // stored settings. On success these paths report nothing themselves, and the result comes
      // through the listener methods.
      if (this.credentials != null) {
        inputCredentials2();
      } else if (this.wsiRedirectUrl != null) {
        invokeWebRedirect();
      } else {
        provisionStack();
      }
    }
    catch (StartupException localStartupException)
    {
      localStartupException.printStackTrace();
      notifyResult(false, localStartupException.errorCode, localStartupException.errorMessage);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      notifyResult(false, 30, "Provisioning exception: " + localThrowable.getClass().getName());
    }
  }
  
  // No device preparation is needed.
  private void prepareDevice() {}
  
  private void checkPin()
    throws StartupException
  {
    // The session validates the PIN. A null PIN gives the "required" message and any other
    // rejected PIN gives the "invalid" one, both with code 35.
    if (!ClientSession.getInstance().checkPin(this.context, this.config, this.pin))
    {
      throw new StartupException(35, this.pin == null ? "PIN is required" : "PIN is invalid");
    }
  }
  
  private void inputCredentials2()
  {
    // The three fields are passed as they stand, so null entries reach inputCredentials unchanged.
    ClientSession.getClient().inputCredentials(this.credentials.username, this.credentials.password, this.credentials.token);
  }
  
  private void invokeWebRedirect()
  {
    ClientSession.getClient().invokeOnWebPageRedirected(this.wsiRedirectUrl);
  }
  
  /**
   * Skipped for a OblafenClientVerizon client, and also when the username will be cleared or SPC
   * provisioning is on. A null or empty username or password fails with code 4 unless
   * allowEmptyCredentials is set.
   */
  private void checkCredentials()
    throws StartupException
  {
    if ((ClientSession.getClient() instanceof OblafenClientVerizon))
    {
      Log.log(new Object[] { "ProvisioningTask: checkCredentials: using Verizon Ims Api, ignore" });
    }
    else if ((!this.config.clearImsUsername) && (!isSpcProvisioningEnabled()))
    {
      SettingsStore localSettingsStore = SettingsStore.getInstance();
      String username = localSettingsStore.getSetting("IMS_USERNAME");
      String password = localSettingsStore.getSetting("IMS_PASSWORD");
      // An empty string counts the same as null. With allowEmptyCredentials set, the missing
      // values are only logged and provisionStack later reads them as stored.
      if ((username == null) || (username.length() == 0) || (password == null) || (password.length() == 0))
      {
        Log.log(new Object[] { "OblafenApiController: IMS credentials are not configured" });
        if (!this.config.allowEmptyCredentials) {
          throw new StartupException(4, "Empty username or password");
        }
      }
    }
  }
  
  private boolean isSpcProvisioningEnabled()
  {
    // True only for the exact string "1"; a missing setting or any other value counts as off. Both
    // checkCredentials and provisionStack use it.
    return "1".equals(this.deviceSettings.getSetting("VerizonSPC.Provisioning"));
  }
  
  private void provisionStack()
    throws StartupException
  {
    Log.log(new Object[] { "ProvisioningTask: provisionStack" });
    try
    {
      ClientSession.getInstance().getEventListener().addRegistrationListener(this);
      boolean spcProvisioningEnabled = isSpcProvisioningEnabled();
      // When SPC provisioning alone is on, this block runs but neither inner step applies.
      if ((this.config.clearImsUsername) || (this.config.provisionRequired) || (spcProvisioningEnabled))
      {
        if (this.config.clearImsUsername) {
          SettingsStore.getInstance().setSetting("IMS_USERNAME", "");
        }
        // The device check applies only to devices that are not SIM-capable and only when
        // provisionRequired is set; an unprovisioned device fails with code 25.
        if ((!ProvisioningManagerImpl.isSIMcapable()) && (this.config.provisionRequired))
        {
          boolean deviceProvisioned = ClientSession.getClient().isProvisioned();
          Log.log(new Object[] { "ProvisioningTask: provisionStack : isDeviceProvisioned: ", Boolean.valueOf(deviceProvisioned) });
          if (!deviceProvisioned) {
            throw new StartupException(25, "Provisioning device failed");
          }
        }
      }
      // These are read after the possible clear above, so provisionIdentity sees the updated
      // username.
      SettingsStore localSettingsStore = SettingsStore.getInstance();
      String username = localSettingsStore.getSetting("IMS_USERNAME");
      String password = localSettingsStore.getSetting("IMS_PASSWORD");
      String authUser = localSettingsStore.getSetting("IMS_AUTH_USER");
      // An auth user is derived only when none is stored, AUTH_USER_NO_PLUS is "1" and the
      // username starts with "+". The plus is dropped and "@" and oblafen_domain are appended, so
      // "+123" with domain d becomes "123@d".
      if (((authUser == null) || (authUser.length() == 0)) && ("1".equals(this.deviceSettings.getSetting("AUTH_USER_NO_PLUS"))) && (username != null) && (username.startsWith("+")))
      {
        authUser = username.substring(1) + "@" + this.deviceSettings.getSetting("oblafen_domain");
        Log.logMessage(new Object[] { "ProvisioningTask: provisionStack: authUser: set auth user to: ", authUser });
      }
      ClientSession.getInstance().provisionIdentity(this.deviceSettings, username, password, authUser);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      if ((localException instanceof StartupException)) {
        throw ((StartupException)localException);
      }
      throw new StartupException(30, "Provisioning exception: " + localException.getClass().getName());
    }
  }
  
  @Override
  public void onProvisioningFailed(int reason, String title, String message)
  {
    Log.log(new Object[] { "ProvisioningTask: onProvisioningFailed: reason=", Integer.valueOf(reason), ", title=", title, ", message=", message });
    // The raw values are kept before mapping, and the empty-string checks below make an empty
    // title or message read as absent.
    this.failureCode = reason;
    this.failureTitle = title;
    this.failureMessage = message;
    if ((this.failureTitle != null) && (this.failureTitle.length() == 0)) {
      this.failureTitle = null;
    }
    if ((this.failureMessage != null) && (this.failureMessage.length() == 0)) {
      this.failureMessage = null;
    }
    // Maps client reason codes to startup codes with fixed messages; for example, -50 and -51 both
    // give 28, and an unlisted reason such as -1 falls to 16. The client's title and message are
    // not passed to the callback.
    int errorCode;
    String errorMessage;
    if (reason == -3)
    {
      errorCode = 18;
      errorMessage = "Account disabled";
    }
    else if (reason == -5)
    {
      errorCode = 17;
      errorMessage = "Missing SIMCard";
    }
    else if (reason == -12)
    {
      errorCode = 20;
      errorMessage = "Operator not supported";
    }
    else if (reason == -10)
    {
      errorCode = 24;
      errorMessage = "ACS certificate has expired";
    }
    else if (reason == -9)
    {
      errorCode = 23;
      errorMessage = "ACS certificate is not yet valid. Wrong local date?";
    }
    else if ((reason == -50) || (reason == -51))
    {
      errorCode = 28;
      errorMessage = "Provisioning SMS not received in time";
    }
    else if (reason == -13)
    {
      errorCode = 33;
      errorMessage = "Un-provisioned";
    }
    else if (reason == -100)
    {
      errorCode = 34;
      errorMessage = "open web page";
    }
    else if (reason == -18)
    {
      errorCode = 38;
      errorMessage = "open address";
    }
    else if (reason == -21)
    {
      errorCode = 40;
      errorMessage = "SPC prov needed";
    }
    else
    {
      errorCode = 16;
      errorMessage = "Failed to provision stack";
    }
    notifyResult(false, errorCode, errorMessage);
  }
  
  @Override
  public void onProvisioningSucceeded()
  {
    reportSuccess();
  }
  
  /**
   * If the success callback throws, the Throwable is caught here and the same callback then
   * receives failure code 30, so it can see a success call followed by a failure call.
   */
  private void reportSuccess()
  {
    try
    {
      Log.log(new Object[] { "ProvisioningTask: onProvisioningSucceeded" });
      notifyResult(true, 0, null);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      notifyResult(false, 30, "Provisioning exception: " + localThrowable.getClass().getName());
    }
  }
  
  /**
   * The remaining listener methods are empty; this task acts only on the two provisioning
   * outcomes.
   */
  @Override
  public void onRemovePridResponse(String paramString) {}
  
  @Override
  public void onConnectionStateChanged(int paramInt) {}
  
  @Override
  public void onReconnecting() {}
  
  @Override
  public void onRegistrationFailed(int paramInt, String paramString) {}
  
  @Override
  public void onRegistrationSuccessful() {}
  
  @Override
  public void onEndUserMessage(EndUserMessage paramEndUserMessage) {}
  
  @Override
  public void onAsyncError(int paramInt) {}
  
  @Override
  public void onRegistrationRefreshed() {}
  
  /**
   * Unregisters first, then calls exactly one callback method; on success, errorCode and
   * errorMessage are ignored.
   */
  private void notifyResult(boolean succeeded, int errorCode, String errorMessage)
  {
    unregisterListener();
    if (succeeded)
    {
      this.callback.onProvisioningSucceeded();
      return;
    }
    this.callback.onProvisioningFailed(errorCode, errorMessage);
  }
  
  @Override
  public void onEndUserConfirmation(EndUserConfirmation paramEndUserConfirmation) {}
  
  @Override
  public void onWifiCallingStateChanged(boolean paramBoolean) {}
  
  @Override
  public void onAddressValidationResponse(boolean paramBoolean, String paramString1, String paramString2) {}
  
  @Override
  public void onAddressSetResponse(boolean paramBoolean) {}
  
  @Override
  public void onBindingAdded(String paramString) {}
  
  @Override
  public void onVerizonSpcResponseFail(int paramInt1, int paramInt2, String paramString1, String paramString2) {}
  
  @Override
  public void onPridResponse(String paramString) {}
  
  @Override
  public void onQueriedEmergencyAddress(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7) {}
  
  @Override
  public void onChangedEmergencyAddress(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7) {}
  
  @Override
  public void onAlternateEmergencyAddresses(EmergencyAddress[] paramArrayOfEmergencyAddress) {}
  
  @Override
  public void onEmergencyAddressNeeded(int paramInt, String paramString) {}
}
