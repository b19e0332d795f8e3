/*
 * Back button of the sign-out prompt. It does nothing, so the dialog just closes and the user
 * stays signed in.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class SignOutBackListener implements DialogInterface.OnClickListener {
    final ServiceControlActivity activity;

    SignOutBackListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
