/*
 * Shows an alert from an activity that displays nothing else, and ends that activity on every
 * exit. Callers build the launch intent with createIntent, which stores a title, a message and a
 * type code as extras, and onCreate reads them back to build the dialog. The positive button calls
 * openNetworkSettings through SettingsClickListener. The negative button and cancelling both go
 * through listeners that dismiss the dialog and finish the activity, and the settings path
 * finishes it as well.
 */
package com.oblafen.service.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.meldevo.portal.controllers.UIController;
import com.pelvatix.v4b.R;

public class ReconnectingDialogActivity
  extends Activity
{
  private static String EXTRA_TITLE_KEY = "EXTRA_TITLE";
  private static String EXTRA_MESSAGE_KEY = "EXTRA_MESSAGE";
  private static String EXTRA_TYPE_KEY = "EXTRA_TYPE";
  /**
   * Defaults to 0 and is filled from the intent in onCreate; only openNetworkSettings reads it.
   */
  private int type = 0;
  
  /**
   * The three-argument form uses type 0, so the settings button still opens settings.
   */
  public static Intent createIntent(Context context, String title, String message)
  {
    return createIntent(context, title, message, 0);
  }
  
  public static Intent createIntent(Context context, String title, String message, int type)
  {
    Intent localIntent = new Intent(context, ReconnectingDialogActivity.class);
    localIntent.putExtra(EXTRA_TITLE_KEY, title);
    localIntent.putExtra(EXTRA_MESSAGE_KEY, message);
    localIntent.putExtra(EXTRA_TYPE_KEY, type);
    return localIntent;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent localIntent = getIntent();
    String title = localIntent.getStringExtra(EXTRA_TITLE_KEY);
    String message = localIntent.getStringExtra(EXTRA_MESSAGE_KEY);
    // A missing type extra falls back to 0.
    this.type = localIntent.getIntExtra(EXTRA_TYPE_KEY, 0);
    ContextThemeWrapper localContextThemeWrapper;
    // Holo light dialog theme on API 11 and above; plain light theme without a title bar below
    // that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      localContextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    } else {
      localContextThemeWrapper = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
    }
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(localContextThemeWrapper);
    localBuilder.setTitle(title);
    localBuilder.setMessage(message);
    localBuilder.setPositiveButton(R.string.dialog_settings, new SettingsClickListener(this));
    localBuilder.setNegativeButton(R.string.dialog_cancel, new CancelClickListener(this));
    // Cancelling is allowed and routes through CancelListener, so it ends the activity just as the
    // negative button does.
    localBuilder.setCancelable(true);
    localBuilder.setOnCancelListener(new CancelListener(this));
    localBuilder.create().show();
  }
  
  // Dialogs of type 1 open no settings; otherwise Wi-Fi or wireless settings are shown.
  final void openNetworkSettings()
  {
    if (this.type == 1) {
      return;
    }
    // Shows Wi-Fi settings when UIController reports Wi-Fi connected, and general wireless
    // settings otherwise.
    if (UIController.isWifiConnected(this))
    {
      startActivity(new Intent("android.settings.WIFI_SETTINGS"));
      return;
    }
    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
  }
}
