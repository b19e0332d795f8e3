/*
 * Animator callback that shows the full name field as its animation begins and anchors the company
 * field below it in the RelativeLayout.
 */
package aa.com.summit.beam.listeners;

import aa.com.summit.beam.adapter.RootSectionViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvatix.v4b.R;

/**
 * @class VisibleOnStartListener
 *
 * @brief Listener called to make the full name visible when the animation is started.
 */
class VisibleOnStartListener extends AnimatorListenerAdapter {

    final ContactPanelController owner;
    final RootSectionViewHolder views;

    VisibleOnStartListener(ContactPanelController owner, RootSectionViewHolder views) {
        this.owner = owner;
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // This runs at animation start, so the full name field is visible for the whole animation.
        // addRule changes the company field's existing layout params in place, and the new
        // position applies at the next layout pass.
        views.fullNameEdit.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams)views.companyEdit.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.contact_edit_full_name);
    }
}
