package com.oblafen.service.dialog;

import android.content.DialogInterface;

/**
 * Handler for the negative button. It closes the dialog and finishes the host activity.
 */
class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final ReconnectingDialogActivity activity;
  
  CancelClickListener(ReconnectingDialogActivity paramReconnectingDialogActivity)
  {
    this.activity = paramReconnectingDialogActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.activity.finish();
  }
}
