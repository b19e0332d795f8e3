/*
 * Confirm button of the sign-out prompt, which goes straight to the activity's signOut method.
 */
package aa.com.summit.beam.views.serviceui;

import android.content.DialogInterface;

class SignOutPositiveListener implements DialogInterface.OnClickListener {

    final ServiceControlActivity activity;

    SignOutPositiveListener(ServiceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.signOut();
    }
}
