/*
 * Dialog button handler whose click cancels the clicked dialog; the parameter named dialog hides
 * the ErrorDialog field of the same name.
 */
package aa.com.summit.beam.controllers;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;

    DialogCancelListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
