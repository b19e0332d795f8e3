/*
 * Value animator listener that copies each animated float into the layout params' weight and
 * reapplies them to the owner's detailPaneBottom.
 */
package aa.com.summit.beam.home;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

class KeypadHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final HomeFragmentsViewsController owner;
    final LinearLayout.LayoutParams layoutParams;

    KeypadHeightUpdateListener(HomeFragmentsViewsController owner, LinearLayout.LayoutParams params) {
        this.owner = owner;
        this.layoutParams = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, since the cast fails on any other type. Setting
        // the params again triggers a relayout with the new weight.
        float value = (Float) animation.getAnimatedValue();
        layoutParams.weight = value;
        owner.detailPaneBottom.setLayoutParams(layoutParams);
    }
}
