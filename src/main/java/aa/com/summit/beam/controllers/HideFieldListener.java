/*
 * Animation-end callback that animateToView attaches to each field it fades out. When a fade-out
 * finishes, the name part fields are set to GONE. Company and position are skipped, because
 * animateToView fades them back in next.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldevo.beam.views.ContactNameFields;

class HideFieldListener extends AnimatorListenerAdapter {

    final ProfileSetupController controller;
    final View view;
    final ContactNameFields form;

    HideFieldListener(ProfileSetupController controller, View view, ContactNameFields fields) {
        this.controller = controller;
        this.view = view;
        this.form = fields;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view != form.companyEdit && view != form.positionEdit)
            view.setVisibility(View.GONE);
    }
}
