/*
 * Shows picked phone contacts as tokens and reports keyboard and focus changes to the shared
 * KeyboardController. Each PhoneContact is drawn with an inflated token layout showing its
 * formatted display name. Back, an Enter key-up and a Done action each drop focus: back and Done
 * only mark the keyboard hidden, while Enter asks the controller to hide it. Gaining focus
 * registers this view as the focus view, but the visibility flag is not set on focus changes.
 * hasExtraText tells whether anything follows the last "$$ " marker in the text.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;

public class ContactPickerTokenView extends ContactPickerTokenTextView {
    private final KeyboardController nativeKeyboardController = KeyboardController.getInstance();

    public ContactPickerTokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(final PhoneContact contact) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot false, the parent is used only for layout parameters and the view is
        // returned without being added to it.
        View view = l.inflate(R.layout.aa_contact_picker_contact_token, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(R.id.name)).setText(AvatarUtils.formatName(contact.displayName));
        return view;
    }

    @Override
    protected PhoneContact defaultObject(String completionText) {
        // completionText is ignored, so any typed completion yields a new, empty PhoneContact.
        return new PhoneContact();
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeKeyboardController.setKeyboardVisible(false);
            this.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.log("TokenAutoComplete", " : onKeyUp");
        // Unlike the back path, Enter calls hideKeyboard rather than only setting the visibility
        // flag.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            Log.log("TokenAutoComplete", " : onKeyUp : KEYCODE_ENTER");
            nativeKeyboardController.hideKeyboard(getContext(), this);
            this.clearFocus();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        Log.log("TokenAutoComplete", " : onEditorAction");
        super.onEditorAction(actionCode);
        // The 0xff mask removes flag bits, so Done still matches when the editor sets extra flags.
        if ((actionCode & 0xff) == EditorInfo.IME_ACTION_DONE) {
            nativeKeyboardController.setKeyboardVisible(false);
            this.clearFocus();
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Losing focus does nothing extra here, so the controller keeps the last focus view it was
        // given.
        if (focused)
            nativeKeyboardController.setFocusView(this);
    }

    /**
     * @return whether text has been typed after the last token
     */
    public boolean hasExtraText() {
        boolean hasExtraText = false;

        String allText = getText().toString();
        // With no tokens, any non-empty text counts as extra.
        if (getObjects() == null || getObjects().size() == 0) {
            if (!TextUtils.isEmpty(allText))
                hasExtraText = true;

        } else {
            // Adding 3 skips past the "$$ " marker. For "a$$ bob", lastIndexOf gives 1, the start
            // is 4, the remainder is "bob", so the result is true.
            int lastObjectEndIndex = allText.lastIndexOf("$$ ") + 3;
            String search = allText.substring(lastObjectEndIndex);
            if (!TextUtils.isEmpty(search))
                hasExtraText = true;

        }

        return hasExtraText;

    }


}
