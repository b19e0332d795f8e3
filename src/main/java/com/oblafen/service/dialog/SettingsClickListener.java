/*
 * Positive-button handler: asks the activity to open network settings, then always dismisses the
 * dialog and finishes the activity.
 */
package com.oblafen.service.dialog;

import android.content.DialogInterface;

class SettingsClickListener
  implements DialogInterface.OnClickListener
{
  final ReconnectingDialogActivity activity;
  
  SettingsClickListener(ReconnectingDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Any Throwable from opening settings is printed and swallowed.
    try
    {
      this.activity.openNetworkSettings();
      return;
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
      return;
    }
    finally
    {
      // This runs after either return, including when type 1 opens nothing.
      dialog.dismiss();
      this.activity.finish();
    }
  }
}
