/*
 * Keeps one shared record of whether the soft keyboard is shown, the view it types into and a
 * toggle button, holding both views through weak references so it does not keep them alive. Show
 * and hide go through InputMethodManager, and toggleKeyboard chooses between them from the stored
 * flag. Every flag change goes through setKeyboardVisible, which also swaps the button's icon. The
 * flag reflects only calls made here, not the keyboard's actual state.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

public class KeyboardController {
    private static KeyboardController instance = null;
    private boolean keyboardVisible = false;
    private WeakReference<View> focusView = null;
    private WeakReference<ImageButton> toggleButton;

    protected KeyboardController() { }

    /**
     * Created on the first call and reused afterwards.
     */
    public static KeyboardController getInstance() {
        if (instance == null) {
            instance = new KeyboardController();
        }

        return instance;
    }

    public void hideKeyboard(Context context, View focusView) {
        Log.log("NativeKeyboardController", " : hideKeyboard");

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The passed view supplies the window token, while the stored focus view, which may be a
        // different view, is the one that loses focus.
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

        if (this.focusView != null && this.focusView.get() != null) {
            this.focusView.get().clearFocus();
        }

        setKeyboardVisible(false);
    }

    public void hideKeyboardIfVisible(Context context) {
        if (this.keyboardVisible && this.focusView != null && this.focusView.get() != null) {
            hideKeyboard(context, this.focusView.get());
        }
    }

    public void showKeyboard(Context context, View view) {
        Log.log("NativeKeyboardController", " : showKeyboard");

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        // The view is stored so that hideKeyboardIfVisible and a later toggle with a null view can
        // find it.
        this.focusView = new WeakReference<View>(view);

        setKeyboardVisible(true);
    }

    public void toggleKeyboard(Context context, View focusView) {
        Log.log("NativeKeyboardController", " : toggleKeyboard");

        // A null argument falls back to the stored view; with neither, the call returns without
        // changing anything.
        if (focusView == null && this.focusView != null) {
            focusView = this.focusView.get();
        }

        if (focusView == null) {
            return;
        }

        if (this.keyboardVisible) {
            hideKeyboard(context, focusView);

            // The view the keyboard was hidden for loses its focus; a focus change may have marked
            // the keyboard visible without storing a view. The later setKeyboardVisible(false)
            // repeats what hideKeyboard already did.
            focusView.clearFocus();
            // Dropping the stored view makes hideKeyboardIfVisible do nothing until a view is
            // stored again.
            this.focusView = null;

            setKeyboardVisible(false);
        } else {
            // Focus is requested before showing so that typed input goes to this view, which
            // showKeyboard then stores.
            focusView.requestFocus();
            showKeyboard(context, focusView);
            setKeyboardVisible(true);
        }
    }

    public void setKeyboardVisible(boolean keyboardVisible) {
        this.keyboardVisible = keyboardVisible;

        if (this.toggleButton != null && this.toggleButton.get() != null) {
            // The number pad icon is shown while the flag is true and the keypad icon while it is
            // false; with no live button, only the flag changes.
            if (this.keyboardVisible) {
                this.toggleButton.get().setImageResource(R.drawable.aa_icon_composer_toggle_numberpad);
            } else {
                this.toggleButton.get().setImageResource(R.drawable.aa_icon_composer_toggle_keypad);
            }
        }
    }

    public boolean isKeyboardVisible() {
        return this.keyboardVisible;
    }

    /**
     * Stores the view without touching the flag or the keyboard.
     */
    public void setFocusView(View focusView) {
        this.focusView = new WeakReference<View>(focusView);
    }

    public View getFocusView() {
        return this.focusView != null ? focusView.get() : null;
    }

    public void setToggleButton(ImageButton toggleButton) {
        this.toggleButton = new WeakReference<ImageButton>(toggleButton);
    }
}
