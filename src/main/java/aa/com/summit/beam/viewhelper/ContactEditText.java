/*
 * Keeps the shared KeyboardController in step with this text field's focus and keyboard. A back
 * press, caught before the input method handles it, marks the keyboard hidden and drops focus. A
 * Done action asks the controller to hide the keyboard and also drops focus. Every focus change
 * updates the controller's visibility flag, and gaining focus registers this field as the focus
 * view.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.controllers.KeyboardController;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meldevo.utils.Log;

public class ContactEditText extends EditText {
    private final static String TAG = "ContactEditText";
    /**
     * Taken from KeyboardController.getInstance() when the view is built, so all keyboard state
     * changes in this class go through that instance.
     */
    private final KeyboardController nativeKeyboardController = KeyboardController.getInstance();

    public ContactEditText(Context context) {
        super(context);

    }

    public ContactEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ContactEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Clearing focus here leads to onFocusChanged(false), which sets the visibility flag to
        // false again and does not register a focus view.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeKeyboardController.setKeyboardVisible(false);
            this.clearFocus();
        }


        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        Log.log(TAG, " : onEditorAction");
        super.onEditorAction(actionCode);
        // Masking with 0xff keeps only the action id and drops any flag bits set above it, so Done
        // with flags still matches.
        if ((actionCode & 0xff) == EditorInfo.IME_ACTION_DONE) {
            nativeKeyboardController.hideKeyboard(getContext(), this);
            this.clearFocus();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        nativeKeyboardController.setKeyboardVisible(focused);

        if (focused) {
            nativeKeyboardController.setFocusView(this);
        }
    }


}
