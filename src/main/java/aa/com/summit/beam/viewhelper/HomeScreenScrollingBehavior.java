package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scrolling behaviour of the home lists under the app bar. It also moves the floating button
 * out of the way as the app bar scrolls up, and tells whether the app bar (with the filter row)
 * is fully shown.
 */
public class HomeScreenScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {

    private View floatingButton;
    /**
     * True until the first app bar change says otherwise.
     */
    private boolean filtersExpanded = true;

    /**
     * For creating the behaviour in code; a layout attribute creates it through the two-argument
     * constructor.
     */
    public HomeScreenScrollingBehavior() {
    }

    public HomeScreenScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatingButtonView(View floatingButton) {
        this.floatingButton = floatingButton;
    }

    /**
     * Reflects the last onDependentViewChanged call, and is true before the first.
     */
    public boolean isFiltersExpanded() {
        return filtersExpanded;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // super's result is passed on unchanged; moving the button is not reported as a change of
        // the child.
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            // the app bar's top goes from 0 (fully shown) to minus its scroll range
            filtersExpanded = dependency.getTop() >= 0;
            if (floatingButton != null) {
                // The top is 0 or negative, so the button moves down by as much as the app bar has
                // scrolled up; a top of -40 moves it 40px down.
                floatingButton.setTranslationY(-dependency.getTop());
            }
        }
        return changed;
    }
}
