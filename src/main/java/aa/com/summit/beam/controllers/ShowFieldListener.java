/*
 * Start callback for each fade-in in animateToEdit. Name part fields are made VISIBLE as their
 * alpha starts rising. Company and position are left as they are.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldevo.beam.views.ContactNameFields;
import com.pelvatix.v4b.R;

class ShowFieldListener extends AnimatorListenerAdapter {

    final ProfileSetupController controller;
    final View view;
    final ContactNameFields form;

    ShowFieldListener(ProfileSetupController controller, View view, ContactNameFields fields) {
        this.controller = controller;
        this.view = view;
        this.form = fields;
    }


    @Override
    public void onAnimationStart(Animator animation) {
        if (view != form.companyEdit && view != form.positionEdit)
            view.setVisibility(View.VISIBLE);
        // When the suffix field appears, company is anchored below it; ShowFormListener later
        // moves the anchor back below the full name field.
        if (view == form.nameSuffixEdit) {
            ((RelativeLayout.LayoutParams) form.companyEdit.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.contact_edit_name_suffix);
        }
    }
}
