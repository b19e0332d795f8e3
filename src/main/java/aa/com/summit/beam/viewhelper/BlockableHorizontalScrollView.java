package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose scrolling by touch can be switched off; the code can still scroll
 * it (smoothScrollBy, scrollTo) while the user cannot.
 */
public class BlockableHorizontalScrollView extends HorizontalScrollView {

    /**
     * Starts scrollable; only setIsScrollable changes it.
     */
    private boolean scrollable = true;

    public BlockableHorizontalScrollView(Context context) {
        super(context);
    }

    public BlockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The flag is checked on each touch event, so a change applies from the next event on.
     */
    public void setIsScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a blocked view takes no touch, so it is passed on
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the children of a blocked view still get their touches, while the
        // view itself does not scroll.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
