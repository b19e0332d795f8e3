package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text field that hands focus and the soft keyboard over the way ContactEditText does: Back
 * and Done close the keyboard and drop the focus.
 */
public class FocusableEditText extends ContactEditText {

    /**
     * Adds no behaviour of its own; every constructor only passes through to ContactEditText.
     */
    public FocusableEditText(Context context) {
        super(context);
    }

    public FocusableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
