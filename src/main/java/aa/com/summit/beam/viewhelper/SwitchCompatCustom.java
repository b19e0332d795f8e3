package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * {@link SwitchCompat} whose checked state can be changed without notifying its listener.
 */
public class SwitchCompatCustom extends SwitchCompat {

    public SwitchCompatCustom(Context context) {
        super(context);
    }

    public SwitchCompatCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Method used to set the checked state of the switch without triggering the listener.
     *
     * @param aChecked  used to indicate if the switch is checked.
     * @param listener  listener set on the switch once the state has been changed.
     */
    public void setCheckedWithoutListener(boolean aChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Removing the listener first keeps setChecked from notifying it, so programmatic changes
        // are not mistaken for user taps.
        setOnCheckedChangeListener(null);
        setChecked(aChecked);
        // The listener passed in replaces any earlier one; passing null leaves the switch with no
        // listener.
        setOnCheckedChangeListener(listener);
    }
}
