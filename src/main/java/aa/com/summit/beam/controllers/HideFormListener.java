/*
 * End callback of the fade-out that animateToEdit plays first. It sets the full name field to
 * INVISIBLE rather than GONE, so the field keeps its layout space.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldevo.beam.views.ContactNameFields;

class HideFormListener extends AnimatorListenerAdapter {

    final ProfileSetupController controller;
    final ContactNameFields form;

    HideFormListener(ProfileSetupController controller, ContactNameFields fields) {
        this.controller = controller;
        this.form = fields;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        form.fullNameEdit.setVisibility(View.INVISIBLE);
    }

}
