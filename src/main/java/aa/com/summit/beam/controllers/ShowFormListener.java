/*
 * Start callback of the fade-in that animateToView plays after the name parts fade out. It shows
 * the full name field again and anchors company below it, undoing the rule ShowFieldListener set
 * on expanding.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldevo.beam.views.ContactNameFields;
import com.pelvatix.v4b.R;

class ShowFormListener extends AnimatorListenerAdapter {

    final ProfileSetupController controller;
    final ContactNameFields form;

    ShowFormListener(ProfileSetupController controller, ContactNameFields fields) {
        this.controller = controller;
        this.form = fields;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        form.fullNameEdit.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) form.companyEdit.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.contact_edit_full_name);
    }


}
