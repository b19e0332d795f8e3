/*
 * Full-screen incoming-call activity that can appear over the lock screen. launch and launchLine
 * either start it directly or, from the background, wrap a new-task intent in a one-shot
 * PendingIntent handed to UIController.scheduleAlarm; launchLine also sets newLineAction on the
 * intent. onCreate resolves the device type, sets window flags, inflates the layout and registers
 * the INCOMING_CALL fragment through a SplashScreen holder. Key events are forwarded to that
 * fragment, which is looked up lazily. The stopped flag, set in onStart and onStop, combines with
 * the notification extra in onNewIntent to decide whether onResume re-adds the fragment.
 */
package com.meldevo.beam.views;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import aa.com.summit.beam.home.SplashScreen;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.DeviceTypeResolver;
import aa.com.summit.beam.utils.PreferenceKey;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class IncomingCallActivity extends OblafenActivity {
  /**
   * Action string that launchLine puts on its intent to mark a new-line launch.
   */
  public static String newLineAction = "newLineAction";
  /**
   * Extra key that createIntent sets to true; onNewIntent reads it to tell a relaunch from a
   * notification.
   */
  public static String fromNotificationExtra = "EXTRA_FROM_NOTIFICATION";
  private IncomingCallFragment callFragment;
  private DeviceType deviceType;
  /**
   * True only when the latest onNewIntent carried the notification extra while the activity was
   * stopped; onResume then resumes the holder and adds the call fragment again.
   */
  private boolean fromNotification = false;
  private boolean stopped = false;
  private SplashScreen fragmentHolder;

  public static void launch(final Context context, final boolean fromBackground) {
    final Intent intent = new Intent(context, IncomingCallActivity.class);
    if (fromBackground) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // A FLAG_ONE_SHOT PendingIntent can be sent only once. CLEAR_TASK together with NEW_TASK
      // makes the launch start in a fresh task, which a non-activity context requires.
      final PendingIntent pendingIntent =
          PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
      Log.log("IncomingCallActivity"," show: setAlarm");
      UIController.scheduleAlarm(context, pendingIntent);
    } else {
      context.startActivity(intent);
    }
  }

  public static void launchLine(final Context context, final boolean fromBackground) {
    final Intent intent = new Intent(context, IncomingCallActivity.class);
    intent.setAction(newLineAction);
    if (fromBackground) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      final PendingIntent pendingIntent =
          PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT);
      Log.log("IncomingCallActivity"," showLine: setAlarm");
      UIController.scheduleAlarm(context, pendingIntent);
    } else {
      context.startActivity(intent);
    }
  }

  public static Intent createIntent(final Context context) {
    final Intent intent = new Intent(context, IncomingCallActivity.class);
    intent.putExtra(fromNotificationExtra, true);
    return intent;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // The device type is resolved and applied before super.onCreate, so whatever
    // DeviceTypeResolver.apply sets is already in place when the activity is created.
    deviceType = DeviceTypeResolver.getDeviceType(getApplicationContext());
    DeviceTypeResolver.apply(this, deviceType);
    Log.log("IncomingCallActivity"," onCreate: deviceType =", deviceType.toString());
    super.onCreate(savedInstanceState);
    applyWindowFlags();
    setContentView(R.layout.aa_incoming_call_panes);
    initFragmentHolder();
    initFragments(savedInstanceState);
  }

  /**
   * Sets flags so the call screen shows over the keyguard and dismisses it, turns the screen on
   * and keeps it on, and ignores cheek presses. The flags only take effect once setAttributes is
   * called with the changed params.
   */
  private void applyWindowFlags() {
    final Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    params.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
    window.setAttributes(params);
    overridePendingTransition(-1, -1);
  }

  private void initFragmentHolder() {
    fragmentHolder = new SplashScreen();
  }

  private void initFragments(final Bundle savedInstanceState) {
    Log.log("IncomingCallActivity"," : initFragment ");
    // On a fresh start the fragment is added with a final argument of true. When restoring, that
    // argument is false and the holder restores its saved fragments instead.
    final boolean hasSavedState = savedInstanceState != null;
    fragmentHolder.bindActivity(this, deviceType);
    fragmentHolder.addFragment(PreferenceKey.INCOMING_CALL.name(), null, !hasSavedState);
    if (hasSavedState) {
      fragmentHolder.restoreFragments();
    }
    Log.log("IncomingCallActivity"," : initFragment : fragments created");
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.logMessage("IncomingCallActivity"," : onStart");
    stopped = false;
    if (finishRequested) {
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.logMessage("IncomingCallActivity"," : onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.logMessage("IncomingCallActivity"," : onStop");
    stopped = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.logMessage("IncomingCallActivity"," : onResume");
    // The holder is resumed and the INCOMING_CALL fragment re-added only when no finish is pending
    // and the activity was reopened from a notification after being stopped.
    if (!finishRequested) {
      if (fromNotification) {
        fragmentHolder.resume();
        overridePendingTransition(-1, -1);
        fragmentHolder.addFragment(PreferenceKey.INCOMING_CALL.name(), null, true);
      }
    }
  }

  @Override
  public void onDestroy() {
    Log.log("IncomingCallActivity"," : onDestroy");
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    Log.log("IncomingCallActivity"," onSaveInstanceState");
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    Log.log("IncomingCallActivity"," : onKeyDown: keyCode=", keyCode);
    boolean handled = false;
    // The fragment is found by the INCOMING_CALL key on the first key event and then cached. If it
    // is not found, the lookup runs again on the next event.
    if (callFragment == null) {
      callFragment = (IncomingCallFragment) fragmentHolder.getFragmentsController().findFragment(
          PreferenceKey.INCOMING_CALL.name());
    }
    if (callFragment != null) {
      handled = callFragment.handleKeyDown(keyCode, event);
    }
    // Keys the fragment does not handle fall through to the default activity handling.
    return handled ? true : super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    boolean handled = false;
    if (callFragment == null) {
      callFragment = (IncomingCallFragment) fragmentHolder.getFragmentsController().findFragment(
          PreferenceKey.INCOMING_CALL.name());
    }
    if (callFragment != null) {
      handled = callFragment.handleKeyUp(keyCode, event);
    }
    return handled ? true : super.onKeyUp(keyCode, event);
  }

  public SplashScreen getFragmentHolder() {
    return fragmentHolder;
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    Log.log("IncomingCallActivity"," onNewIntent");
    // Recomputed on every new intent, so an intent without the extra, or one that arrives while
    // the activity is visible, resets the flag to false.
    fromNotification = intent.getBooleanExtra(fromNotificationExtra, false) && stopped;
  }
}
