/*
 * Runs one sign-in attempt as a DelayedTask and reports the result to a RegistrationCallback.
 * runChecks walks a fixed sequence: the service-enabled setting, battery, roaming, then signIn,
 * and abort() can stop the sequence between steps. A failed check throws StartupException, which
 * doRun turns into an immediate failure callback. signIn registers the task as a connection-state
 * listener. onConnectionStateChanged and onRegistrationFailed then feed onSignInResult, which maps
 * client codes, records the raw failure details, unregisters the listener and calls back.
 */
package com.oblafen.service.startup;

import android.content.Context;

import com.oblafen.service.BatteryMonitor;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.netconfig.StackConfig;

public class RegistrationTask
  extends DelayedTask
  implements ConnectionStateListener
{
  /**
   * Raw client code and text of the last sign-in failure, plus the SIP status and warning header
   * read from the client; only onSignInResult sets them.
   */
  public int failureCode;
  public String failureMessage;
  public int sipStatusCode;
  public String sipWarningHeader;
  /**
   * signingIn gates onSignInResult; abort() sets aborted, and runChecks reads it between steps.
   */
  private boolean signingIn;
  private boolean aborted;
  private boolean signedIn;
  /**
   * Mapped code and message last sent to the callback.
   */
  private int errorCode;
  private String errorMessage;
  private final Context context;
  private final BatteryMonitor batteryMonitor;
  private final StackConfig settings;
  private final RegistrationCallback callback;
  
  public RegistrationTask(Context context, StackConfig settings, BatteryMonitor batteryMonitor,  RegistrationCallback callback)
  {
    this.context = context;
    this.batteryMonitor = batteryMonitor;
    this.settings = settings;
    this.callback = callback;
  }
  
  @Override
  public void doRun()
  {
    try
    {
      runChecks();
    }
    catch (StartupException localStartupException)
    {
      // Only StartupException is handled here; other exceptions propagate out of doRun.
      localStartupException.printStackTrace();
      this.signedIn = false;
      this.errorCode = localStartupException.errorCode;
      this.errorMessage = localStartupException.errorMessage;
      this.callback.onRegistrationFailed(this.errorCode, this.errorMessage);
    }
  }
  
  private void runChecks()
    throws StartupException
  {
    // checkRcsEnabled and prepareRegistration run even after an abort. Once aborted is set, the
    // later steps are skipped and no callback is made at all.
    checkRcsEnabled();
    if (!this.aborted) {
      checkBattery();
    }
    prepareRegistration();
    if (!this.aborted) {
      checkRoaming();
    }
    if (!this.aborted) {
      signIn();
    }
  }
  
  private void checkRcsEnabled()
    throws StartupException
  {
    // Passes only for "true" in any letter case; a missing setting or any other value fails with
    // code 10.
    if (!"true".equalsIgnoreCase(SettingsStore.getInstance().getSetting("RCS_SERVICE_ENABLED"))) {
      throw new StartupException(10, "RCS-e Service is disabled");
    }
  }
  
  /**
   * Stops the remaining checks and unregisters the listener; abort itself makes no call to the
   * client.
   */
  public void abort()
  {
    Log.log(new Object[] { "RegistrationTask: abort" });
    this.aborted = true;
    ClientSession.getInstance().getEventListener().removeRegistrationListener(this);
  }
  
  private void checkBattery()
    throws StartupException
  {
    // Fails with 11 only for a registered monitor that reports unplugged and a level below zero; a
    // null or unregistered monitor passes.
    if ((this.batteryMonitor != null) && (this.batteryMonitor.registered) && (!this.batteryMonitor.plugged) && (this.batteryMonitor.level < 0)) {
      throw new StartupException(11, "Low battery");
    }
  }
  
  // No preparation is needed before registering.
  private void prepareRegistration() {}
  
  private void checkRoaming()
    throws StartupException
  {
    boolean roamingCheckEnabled;
    // A NoSuchFieldError means the loaded StackConfig class has no roamingCheckEnabled field, and
    // the check is then treated as disabled.
    try
    {
      roamingCheckEnabled = this.settings.roamingCheckEnabled;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
      localNoSuchFieldError.printStackTrace();
      roamingCheckEnabled = false;
    }
    Log.log(new Object[] { "OblafenApiController: checkRoaming: isRoamingCheckEnabled=", Boolean.valueOf(roamingCheckEnabled) });
    if (roamingCheckEnabled)
    {
      boolean roaming = NetworkAccessHelper.readRoaming(this.context);
      boolean connectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(this.context);
      boolean allowRoaming = SettingsStore.getInstance().getBooleanSetting("ALLOW_RCS_IN_ROAMING");
      boolean alwaysRoaming = SettingsStore.getInstance().getBooleanSetting("ALLOW_RCS_IN_ROAMING_ALWAYS");
      Log.log(new Object[] { "OblafenApiController: checkRoaming: isRoaming=", Boolean.valueOf(roaming), ", allowRoaming=", Boolean.valueOf(allowRoaming), ", alwaysRoaming=", Boolean.valueOf(alwaysRoaming), ", isConnectedToWiFi=", Boolean.valueOf(connectedToWiFi) });
      // Fails with 12 only when roaming, with neither allow setting, and off Wi-Fi; roaming on
      // Wi-Fi passes even with both settings false.
      if ((roaming) && (!allowRoaming) && (!alwaysRoaming) && (!connectedToWiFi)) {
        throw new StartupException(12, "Disabled in roaming");
      }
    }
  }
  
  private void onSignInResult(boolean success, int rawErrorCode, String rawErrorMessage)
  {
    // Results are ignored until signIn has set signingIn.
    if (!this.signingIn) {
      return;
    }
    Log.log(new Object[] { "RegistrationTask: setSignInResult: success=", Boolean.valueOf(success), ", errorCode=", Integer.valueOf(rawErrorCode), ", errorMsg=", rawErrorMessage });
    ClientSession.getInstance().getEventListener().removeRegistrationListener(this);
    this.signedIn = success;
    if (!this.signedIn)
    {
      // For example, 65 becomes 6 and 83 becomes 17. Any unlisted code, such as the 0 from a
      // throwing signIn, becomes 5, and the message is always "Failed to sign in".
      if (rawErrorCode == 66) {
        this.errorCode = 39;
      } else if (rawErrorCode == 65) {
        this.errorCode = 6;
      } else if (rawErrorCode == 83) {
        this.errorCode = 17;
      } else if (rawErrorCode == 100) {
        this.errorCode = 40;
      } else if (rawErrorCode == 70) {
        this.errorCode = 41;
      } else {
        this.errorCode = 5;
      }
      this.errorMessage = "Failed to sign in";
      this.failureCode = rawErrorCode;
      this.failureMessage = rawErrorMessage;
      // SIP details are read only when a client exists; otherwise the fields keep their previous
      // values.
      OblafenClient localOblafenClient = ClientSession.getClient();
      if (localOblafenClient != null)
      {
        this.sipStatusCode = localOblafenClient.getRegFailedSipStatusCode();
        this.sipWarningHeader = localOblafenClient.getRegFailedSipWarningHeader();
      }
    }
    if (this.signedIn)
    {
      this.callback.onRegistrationSucceeded();
      return;
    }
    this.callback.onRegistrationFailed(this.errorCode, this.errorMessage);
  }
  
  private void signIn()
  {
    // The listener and signingIn are set before the client call, so a result raised during signIn
    // is not dropped. A null client throws a NullPointerException that is caught below and
    // reported as code 5.
    ClientSession.getInstance().getEventListener().addRegistrationListener(this);
    OblafenClient localOblafenClient = ClientSession.getClient();
    try
    {
      this.signingIn = true;
      localOblafenClient.signIn();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      onSignInResult(false, 0, "Failed to sign in");
    }
  }
  
  @Override
  public void onConnectionStateChanged(int state)
  {
    Log.log(new Object[] { "RegistrationTask: onConnectionStateChanged" });
    // Only state 2 counts as signed in; other states are ignored and the task keeps waiting.
    if (state == 2) {
      onSignInResult(true, 0, null);
    }
  }
  
  @Override
  public void onRegistrationFailed(int reasonCode, String reasonText)
  {
    onSignInResult(false, reasonCode, reasonText);
  }
  
  /**
   * Empty, because success is taken only from onConnectionStateChanged.
   */
  @Override
  public void onRegistrationSuccessful() {}
  
  /**
   * The remaining listener methods are not used by this task.
   */
  @Override
  public void onRemovePridResponse(String paramString) {}
  
  @Override
  public void onProvisioningFailed(int paramInt, String paramString1, String paramString2) {}
  
  @Override
  public void onProvisioningSucceeded() {}
  
  @Override
  public void onReconnecting() {}
  
  @Override
  public void onEndUserMessage(EndUserMessage paramEndUserMessage) {}
  
  @Override
  public void onAsyncError(int paramInt) {}
  
  @Override
  public void onEndUserConfirmation(EndUserConfirmation paramEndUserConfirmation) {}
  
  @Override
  public void onRegistrationRefreshed() {}
  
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
