/*
 * Cancel handler for ReconnectingDialogActivity's dialog: dismisses the dialog, then finishes the
 * activity.
 */
package com.oblafen.service.dialog;

import android.content.DialogInterface;

class CancelListener
  implements DialogInterface.OnCancelListener
{
  final ReconnectingDialogActivity activity;
  
  CancelListener(ReconnectingDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
