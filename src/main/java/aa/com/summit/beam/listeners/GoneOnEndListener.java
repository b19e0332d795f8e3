package aa.com.summit.beam.listeners;

import aa.com.summit.beam.adapter.RootSectionViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * @class GoneOnEndListener
 *
 * @brief Listener called when the animation is completed making the target view GONE if
 * it is not the company/position entry fields.
 */
class GoneOnEndListener extends AnimatorListenerAdapter {

    /**
     * The owner is held but not read; only target and views decide what happens at the end.
     */
    final ContactPanelController owner;
    final View target;
    final RootSectionViewHolder views;

    GoneOnEndListener(ContactPanelController owner, View target, RootSectionViewHolder views) {
        this.owner = owner;
        this.target = target;
        this.views = views;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The company and position fields are never set to GONE here; every other target leaves
        // the layout once its animation ends.
        if(target != views.companyEdit && target != views.positionEdit) {
            target.setVisibility(View.GONE);
        }
    }

}
