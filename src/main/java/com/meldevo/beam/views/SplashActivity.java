/*
 * Splash activity that shows welcome, provisioning, profile-setup and permission screens through
 * the shared SplashScreenController, and closes once the app is connected or the service reports
 * ready. onCreate first handles a pending exit request, then attaches the controller and shows the
 * welcome screen plus any tab named by the launching intent. onResume checks BeamApp flags that
 * request further screens, clearing each flag after showing its screen, and may schedule a delayed
 * init runnable. onUserLeave sets serviceReady and finishes through finishIfReady.
 * showWifiTimeoutDialog and showCdmaTimeoutDialog build sign-in timeout dialogs on the current
 * activity, and separate listener classes handle their buttons.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.controllers.AppState;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.utils.ModalKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.OblafenClient;

public class SplashActivity extends OblafenActivity {
  /**
   * Set by onUserLeave; finishIfReady finishes the splash only once this is true.
   */
  private boolean serviceReady;
  /**
   * Read from EXTRA_IS_DELAYED_INIT in onCreate. When true, onResume schedules SplashSkipRunnable
   * and finishSplash calls BeamApp.initAppUtils.
   */
  private boolean delayedInit;
  /**
   * Kept so the delayed runnable is posted at most once, even across repeated onResume calls.
   */
  private SplashSkipRunnable delayedRunnable;
  /**
   * Singleton controller obtained at construction and attached to this instance in onCreate.
   */
  private final SplashScreenController fragmentHolder =
      SplashScreenController.getInstance();
  private TabType currentTab;
  private DeviceType deviceType;
  /**
   * Holds the last dialog shown by showWifiTimeoutDialog or showCdmaTimeoutDialog; each call
   * replaces it.
   */
  AlertDialog dialog;

  public static void start(final Activity activity) {
    SplashActivity.start(activity, false);
  }

  public static void start(final Activity activity, final boolean delayedInit) {
    final Intent intent = new Intent(activity, SplashActivity.class);
    intent.putExtra("EXTRA_IS_DELAYED_INIT", delayedInit);
    activity.startActivity(intent);
    // Passing zero for both animations turns off the transition, so the splash appears without
    // animating.
    activity.overridePendingTransition(0, 0);
  }

  public static void showProvisioning(final Context context) {
    Log.log("SplashActivity"," showProvisioning");
    SplashActivity.launchIntent(context,SplashActivity.createProvisioningIntent(context));
  }

  /**
   * CLEAR_TOP brings an existing SplashActivity in the task to the top instead of stacking a new
   * one. initFragments then reads EXTRA_TAB to show the provisioning screen.
   */
  public static Intent createProvisioningIntent(final Context context) {
    final Intent intent = new Intent(context, SplashActivity.class);
    intent.putExtra("EXTRA_TAB", TabType.TAB_PROVISIONING);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  private static void launchIntent(final Context context, final Intent intent) {
    context.startActivity(intent);
    // The transition is overridden on whichever activity is current, because the context passed in
    // may not be an activity. This step is skipped when no activity is current.
    final Activity currentActivity = UIController.getCurrentActivity();
    if (null != currentActivity) {
      currentActivity.overridePendingTransition(0, 0);
    }
  }

  @Override
  public boolean isPinned() {
    return true;
  }

  @Override
  public boolean isBusy() {
    return true;
  }

  public boolean isDelayedInit() {
    return delayedInit;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.log("SplashActivity"," onCreate");
    deviceType = DeviceTypeResolver.getDeviceType(getApplicationContext());
    DeviceTypeResolver.apply(this, deviceType);
    Log.log("SplashActivity"," onCreate: deviceType =", deviceType.toString());
    final long timeStamp = System.currentTimeMillis();
    final Intent intent = getIntent();
    // The exit request is read first from saved state, which onSaveInstanceState fills from
    // BeamApp.isRecentlyResumed, and then from the intent extra.
    boolean isDelayedExit =
        savedInstanceState != null ? savedInstanceState.getBoolean("EXTRA_EXIT_APP",
                false) : false;
    if (!isDelayedExit) {
      isDelayedExit = intent.getBooleanExtra("EXTRA_EXIT_APP", false);
    }
    Log.logMessage("SplashActivity"," : onCreate: exitNow=",
        isDelayedExit);
    if (isDelayedExit) {
      // The extra is cleared on the stored intent so later getIntent calls do not request the exit
      // again. onCreate keeps running after finishImmediately, so the layout and fragments are
      // still set up.
      intent.putExtra("EXTRA_EXIT_APP", false);
      setIntent(intent);
      finishImmediately();
    }
    Log.logMessage(
        "SplashActivity"," : onCreate: isNewStart=",
        BeamApp.getInstance() == null);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aa_splash_panes);
    initFragmentHolder();
    initFragments(savedInstanceState);
    // Read after initFragments; by then the intent's EXTRA_TAB has been removed, but this extra is
    // left untouched.
    delayedInit =
        getIntent().getBooleanExtra("EXTRA_IS_DELAYED_INIT",
                                    false);
    Log.logMessage("SplashActivity", " : onCreate: PERF1=",
        System.currentTimeMillis() - timeStamp);
    NotificationBarController.getInstance().applyStatusBarColor(this,
        AppState.SPLASH_SCREEN);
  }

  private void initFragmentHolder() {
    fragmentHolder.attach(this, deviceType);
  }

  protected void initFragments(final Bundle savedInstanceState) {
    Log.log("SplashActivity"," initFragment");
    // The welcome screen is always shown first. restoreScreens runs next only when there is saved
    // state, and a provisioning tab then shows its screen last.
    this.fragmentHolder.showFragment(ModalKey.WELCOME.name(), null, false);
    if (savedInstanceState != null) {
      this.fragmentHolder.restoreScreens();
    }
    final Intent intent = getIntent();
    currentTab = (TabType) intent.getSerializableExtra("EXTRA_TAB");
    // Removing the extra and storing the intent back means later getIntent calls in this instance
    // no longer see the tab.
    intent.removeExtra("EXTRA_TAB");
    setIntent(intent);
    Log.log("SplashActivity"," initFragment: currentTab =", currentTab);
    if (currentTab != null) {
      // Any tab other than TAB_PROVISIONING shows the welcome screen again. A missing extra leaves
      // only the first welcome call.
      switch (currentTab) {
        case TAB_PROVISIONING: {
          fragmentHolder.showFragment(ModalKey.PROVISIONING.name(), null, false);
          break;
        }
        default: {
          fragmentHolder.showFragment(ModalKey.WELCOME.name(), null, false);
          break;
        }
      }
    }
    Log.log("SplashActivity"," initFragment: fragments created");
  }

  public BeamApp getBeamApp() {
    BeamApp beamApp = null;
    try {
      // The cast is wrapped so that an Application of another type yields null instead of
      // throwing; onResume checks for null.
      beamApp = (BeamApp) getApplication();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return beamApp;
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.log("SplashActivity"," : onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.log("SplashActivity"," : onStop");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.log("SplashActivity"," : onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.log("SplashActivity"," : onResume");
    final BeamApp beamApp = getBeamApp();
    // An app that is already connected finishes the splash at once, but the flag checks below
    // still run during this same call.
    if (beamApp != null && beamApp.isConnected())   finishSplash();
    if (delayedInit) scheduleDelayedInit();
    // Each flag opens its screen once and is cleared straight away, so a later resume does not
    // reopen the screen.
    if (BeamApp.getInstance() != null && BeamApp.getInstance().getStateFlag()){
        SplashScreenController.getInstance().showFragment(ModalKey.PROFILE_SETUP.name(), ProfileSetupFragment.createArguments(true), false);
      BeamApp.getInstance().setStateFlag(false);
    }
    if (BeamApp.getInstance() != null && BeamApp.getInstance().getSecondaryFlag()){
      SplashScreenController.getInstance().
          showFragment(ModalKey.PERMISSION_STARTUP.name(),
              ProfileSetupFragment.createArguments(true), true);
      BeamApp.getInstance().setSecondaryFlag(false);
    }
    if (BeamApp.getInstance() != null && BeamApp.getInstance().getTertiaryFlag()){
      // The quaternary flag goes into the provisioning arguments and is written back unchanged,
      // while the tertiary flag is cleared.
      final boolean quaternary = BeamApp.getInstance().getQuaternaryFlag();
      final Bundle intent = ProvisioningFragment.createArguments(quaternary);
        SplashScreenController.getInstance().showFragment(ModalKey.PROVISIONING.name(), intent, true);
      BeamApp.getInstance().setTertiaryFlags(false, quaternary);
    }
  }

  @Override
  public void onDestroy() {
    Log.log("SplashActivity"," : onDestroy");
    super.onDestroy();
  }

  private void scheduleDelayedInit() {
    if (delayedRunnable == null) {
      delayedRunnable = new SplashSkipRunnable(this);
      // Runs SplashSkipRunnable 200 ms later on the activity's handler.
      handler.postDelayed(delayedRunnable, 200L);
    }
  }

  @Override
  public void onUserLeave() {
    Log.logMessage("SplashActivity"," : onServiceReady");
    serviceReady = true;
    finishIfReady();
  }

  @Override
  public void onStatusChanged(final int faultId, final String faultInfo) {
    Log.logMessage("SplashActivity",": onServiceFailed: faultId=",
        faultId, ", faultInfo=", faultInfo);
    // Fault 42 brings the permission screen, and 40 (the stack asks for the sign-in) the form.
    if (faultId != 42 && faultId != 40) {
      // Every fault other than 42 and 40 is passed to the registration controller together with
      // its info text.
      BeamApp.getInstance().getRegistrationController().triggerOnServiceFailed(faultId, faultInfo);
    }
  }

  private void finishIfReady() {
    if (serviceReady) {
      finishSplash();
    }
  }

  /**
   * finish is called before initAppUtils, so initAppUtils runs while the activity is already
   * finishing, and only on a delayed-init start.
   */
  public void finishSplash() {
    finish();
    if (delayedInit) {
      BeamApp.getInstance().initAppUtils(this);
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean handled = false;
    // Back is consumed on key down so the default key-down handling never acts on it; onKeyUp
    // decides on its own.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handled = true;
    }
    return handled ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    boolean handled = false;
    Log.log("SplashActivity"," : onKeyUp");
    try {
      // Back is swallowed during a screen transition; otherwise default handling runs. An
      // IllegalStateException from that handling is printed, and the key is reported as unhandled.
      if (keyCode == KeyEvent.KEYCODE_BACK && fragmentHolder.isTransitioning()) {
        handled = true;
      } else {
        handled = super.onKeyUp(keyCode, event);
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    return handled;
  }

  public void refreshWelcome() {
    Log.log("SplashActivity"," : onServiceStateChanged");
    final Fragment fragment =
        FragmentNavigator.getInstance().findFragment(ModalKey.WELCOME.name());
    // The instanceof check also skips a null result when no welcome screen is found.
    if (fragment instanceof WelcomeFragment) {
      ((WelcomeFragment) fragment).updateStatusText();
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    Log.log("SplashActivity"," : onSaveInstanceState");
    // onCreate reads this flag back to finish a recreated splash immediately.
    outState.putBoolean("EXTRA_EXIT_APP",
        BeamApp.isRecentlyResumed());
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    Log.log("SplashActivity"," : onActivityResult: resultCode="
        , resultCode,"requestCode=", requestCode);
    super.onActivityResult(requestCode, resultCode, data);
  }


  public void onSignInTimeout() {
    Log.logMessage("SplashActivity"," : onSignInTimeout");
    Activity activity = UIController.getCurrentActivity();
    // Posts the work to the UI handler, passing the activity that was current when this method was
    // called.
    UIController.getHandler().post(new SignInTimeoutRunnable(this, activity));
  }

  final void showWifiTimeoutDialog() {
    Activity currentActivity = UIController.getCurrentActivity();
    String wifiTimeoutMessage = getWifiTimeoutMessage();
    // The dialog is built on the current activity, which may not be this splash, while its strings
    // still come from this activity's resources.
    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
    builder.setTitle(getString(R.string.signin_timeout_wifi_connectivity_title));
    builder.setMessage(wifiTimeoutMessage);
    builder.setPositiveButton(getString(R.string.dialog_settings),
        new WirelessSettingsClickListener(this, currentActivity));
    builder.setNegativeButton(getString(R.string.dialog_close),
        new SplashDialogRetryListener(this, currentActivity));
    // The cancel listener handles a dismissal without a button press, such as back, separately
    // from the two buttons.
    builder.setOnCancelListener(new SplashDialogDismissListener(this));
    this.dialog = builder.create();
    this.dialog.show();
  }

  public void checkSignInTimeout() {
    Activity activity = UIController.getCurrentActivity();
    try {
      OblafenClient client = DeviceController.getOblafenClient();
      // A check is posted 500 ms later only when the client reports a sign-in that is timing out.
      // A null client or any Throwable skips it, and a Throwable is printed.
      if (client != null && client.isSignInTimingOut()) {
        UIController.getHandler().postDelayed(new SignInCheckRunnable(this, activity), 500L);
      }
    } catch (Throwable thrown) {
      thrown.printStackTrace();
    }
  }

  private String getWifiTimeoutMessage() {
    // The app name is passed as the format argument of the connectivity message.
    return String.format(getString(R.string.signin_timeout_wifi_connectivity),
        new Object[]{getString(R.string.app_name)});
  }

  final void showCdmaTimeoutDialog() {
    Activity currentActivity = UIController.getCurrentActivity();
    String cdmaTimeoutMessage = String.format(getString(R.string.signin_timeout_cdma_connectivity),
        new Object[]{getString(R.string.app_name)});
    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
    builder.setTitle(getString(R.string.signin_timeout_cdma_connectivity_title));
    builder.setMessage(cdmaTimeoutMessage);
    // This dialog offers only a positive exit button, unlike the Wi-Fi dialog with its settings
    // and close buttons.
    builder.setPositiveButton(getString(R.string.dialog_exit),
        new SplashDialogConfirmListener(this, currentActivity));
    builder.setOnCancelListener(new SplashDialogCancelListener(this));
    this.dialog = builder.create();
    this.dialog.show();
  }
}
