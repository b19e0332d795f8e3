package aa.com.summit.beam.listeners;

import aa.com.summit.beam.adapter.RootSectionViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * @class InvisibleOnEndListener
 *
 * @brief Listener called when the animation is completed to make the full name field invisible.
 */
class InvisibleOnEndListener extends AnimatorListenerAdapter {

    /**
     * The owner reference is held but not read by this listener.
     */
    final ContactPanelController owner;
    final RootSectionViewHolder views;

    InvisibleOnEndListener(ContactPanelController owner, RootSectionViewHolder views) {
        this.owner = owner;
        this.views = views;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the field's space in the layout, unlike GONE, so views placed relative
        // to it do not shift when the animation ends.
        views.fullNameEdit.setVisibility(View.INVISIBLE);
    }
}
