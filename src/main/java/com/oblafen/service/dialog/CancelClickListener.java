/*
 * Dismisses the dialog and then finishes ReconnectingDialogActivity, whichever button was pressed.
 */
package com.oblafen.service.dialog;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final ReconnectingDialogActivity activity;
  
  CancelClickListener(ReconnectingDialogActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The dialog is dismissed before the finish, so it does not outlive its activity.
    dialog.dismiss();
    this.activity.finish();
  }
}
