/*
 * Animation listener that marks the owner as animating while it runs, then hides the owner's
 * importContactsPane and removes the IMPORT_CONTACTS fragment when it ends.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.utils.ScreenType;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

class ImportContactsHideListener extends AnimationListenerAdapter {

    final HomeFragmentsViewsController owner;

    ImportContactsHideListener(HomeFragmentsViewsController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.animating = false;
        owner.importContactsPane.setVisibility(View.GONE);
        // The true flag also pops the IMPORT_CONTACTS back stack entries, so back navigation skips
        // the closed screen.
        owner.fragmentStack.removeFragment(ScreenType.IMPORT_CONTACTS.name(), true);
    }
}
