package aa.com.summit.beam.listeners;

import aa.com.summit.beam.adapter.RootSectionViewHolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvatix.v4b.R;

/**
 * Animation listener for revealing views during the expansion of the contact panel.
 * <p>
 * This listener sets the target view to visible at the start of its animation, except
 * for {@code companyEdit} and {@code positionEdit}.
 * <p>
 * When animating {@code nameSuffixEdit}, it anchors {@code companyEdit} below it.
 *
 * @see ContactPanelController
 */
class ViewRevealListener extends AnimatorListenerAdapter {
    final View v;
    final ContactPanelController parent;
    final RootSectionViewHolder holder;

    ViewRevealListener(ContactPanelController parent, View v, RootSectionViewHolder holder) {
        this.parent = parent;
        this.v = v;
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Skip company and position in the normal reveal loop
        if (v != holder.companyEdit && v != holder.positionEdit) {
            v.setVisibility(View.VISIBLE);
        }

        // Anchor company field below nameSuffixEdit
        if (v == holder.nameSuffixEdit) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) holder.companyEdit.getLayoutParams();
            // A rule added to the layout params takes effect on the next layout pass, placing
            // company below the suffix field.
            lp.addRule(RelativeLayout.BELOW, R.id.contact_edit_name_suffix);
        }
    }
}
