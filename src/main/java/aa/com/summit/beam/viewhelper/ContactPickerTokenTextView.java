package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.model.PhoneContact;

/**
 * A text field that turns picked contacts into tokens. Each token stands in the text as the
 * contact's text followed by two split chars and a space ("Ann$$ "), drawn as the view that
 * getViewForObject gives. Text after the last token is the search being typed. With collapse on,
 * the tokens after the first are shown as one "+N" count span while the field has no focus.
 */
public abstract class ContactPickerTokenTextView extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        Select,
    }

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /** Set by a touch on the field; the host reads and clears it. */
    public boolean hideKeypadFromTouch;

    /**
     * Holds every token, including those hidden while collapsed, in the order they were added.
     */
    private final ArrayList<PhoneContact> objects = new ArrayList<PhoneContact>();
    private TokenListener tokenListener;
    private TokenClickStyle tokenClickStyle;
    private char splitChar = ',';
    private boolean allowDuplicates = true;
    private boolean allowCollapse;
    private boolean listenersAdded;
    private Object selectedObject;
    /** The tokens hidden behind the count span while collapsed. */
    private final ArrayList<PhoneContact> hiddenObjects = new ArrayList<PhoneContact>();

    private final TextWatcher tokenWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // a token whose span left the text (deleted) is removed from the objects
            ArrayList<PhoneContact> present = new ArrayList<PhoneContact>();
            for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
                present.add(span.token);
            }
            // This iterates over a copy because tokens are removed inside the loop.
            for (PhoneContact token : new ArrayList<PhoneContact>(objects)) {
                // Hidden tokens have no span while collapsed. Without this test, collapse would
                // report them as removed.
                if (!present.contains(token) && !hiddenObjects.contains(token)) {
                    objects.remove(token);
                    if (tokenListener != null) {
                        tokenListener.onTokenRemoved(token);
                    }
                }
            }
        }
    };

    /** Ends a search term at the last split char, as tokens end with one. */
    private final Tokenizer tokenizer = new Tokenizer() {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Example: in "Ann,, jo" with the cursor at 8, the scan stops at 5, after the second
            // ','. It then skips the space and returns 6.
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != splitChar) {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            // The search always runs to the end of the text, since typed text only follows the
            // tokens.
            return text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // This returns the text unchanged; replaceText builds the token text itself.
            return text;
        }
    };

    public ContactPickerTokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
        addListeners();
    }

    protected abstract View getViewForObject(PhoneContact contact);

    protected abstract PhoneContact defaultObject(String completionText);

    public List<PhoneContact> getObjects() {
        return new ArrayList<PhoneContact>(objects);
    }

    public void setTokenListener(TokenListener listener) {
        this.tokenListener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        this.tokenClickStyle = style;
    }

    public void setSplitChar(char splitChar) {
        this.splitChar = splitChar;
    }

    public void allowDuplicates(boolean allow) {
        this.allowDuplicates = allow;
    }

    public void allowCollapse(boolean allow) {
        this.allowCollapse = allow;
    }

    public void addListeners() {
        // The flag keeps the watcher registered at most once.
        if (!listenersAdded) {
            addTextChangedListener(tokenWatcher);
            listenersAdded = true;
        }
    }

    public void removeListeners() {
        if (listenersAdded) {
            removeTextChangedListener(tokenWatcher);
            listenersAdded = false;
        }
    }

    public boolean hasHiddenSpans() {
        return getText().getSpans(0, getText().length(), CountSpan.class).length > 0;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Remembered so replaceText can use the picked item; replaceText clears it.
        selectedObject = selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    /** A picked suggestion replaces the typed term with its token. */
    @Override
    protected void replaceText(CharSequence text) {
        // A null contact adds nothing, but the typed term is still deleted.
        PhoneContact token = selectedObject instanceof PhoneContact ? (PhoneContact) selectedObject : defaultObject(text.toString());
        selectedObject = null;
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        editable.delete(start, end);
        addObject(token);
    }

    /** Appends a token for the contact, unless duplicates are off and it is already there. */
    public void addObject(PhoneContact token) {
        if (token == null || (!allowDuplicates && objects.contains(token))) {
            return;
        }
        Editable editable = getText();
        // Example: "Ann" with split char ',' gives "Ann,, ".
        String tokenText = String.valueOf(token) + splitChar + splitChar + " ";
        SpannableStringBuilder spanned = new SpannableStringBuilder(tokenText);
        // The span covers all but the trailing space. Code that deletes or selects a token adds 1
        // to the span end to take the space as well.
        spanned.setSpan(new TokenSpan(getViewForObject(token), token, getMaxSpanWidth()), 0, tokenText.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The token goes after the last token, before any typed text.
        int at = lastTokenEnd(editable);
        editable.insert(at, spanned);
        objects.add(token);
        setSelection(editable.length());
        if (tokenListener != null) {
            tokenListener.onTokenAdded(token);
        }
    }

    /** Removes every token, telling the listener of each. */
    public void removeAllObject() {
        // The tokens are expanded first so hidden ones get spans and are removed too. Each delete
        // lets the watcher report its token.
        expand();
        Editable editable = getText();
        for (TokenSpan span : editable.getSpans(0, editable.length(), TokenSpan.class)) {
            // The +1 also removes the space after the token.
            editable.delete(editable.getSpanStart(span), editable.getSpanEnd(span) + 1);
        }
    }

    /** Removes every token and the typed text. */
    public void clear() {
        removeAllObject();
        getText().clear();
    }

    private int lastTokenEnd(Editable editable) {
        // This gives 0 with no tokens. The min keeps the +1 in range when the text ends right
        // after a span.
        int end = 0;
        for (TokenSpan span : editable.getSpans(0, editable.length(), TokenSpan.class)) {
            end = Math.max(end, editable.getSpanEnd(span) + 1);
        }
        return Math.min(end, editable.length());
    }

    private int getMaxSpanWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0 or less, so the cap is left effectively open.
        return width > 0 ? width : Integer.MAX_VALUE / 2;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        performCollapse(focused);
    }

    /** With collapse on, expands the tokens for focus and collapses them otherwise. */
    public void performCollapse(boolean hasFocus) {
        if (allowCollapse) {
            if (hasFocus) {
                expand();
            } else {
                collapse();
            }
        }
    }

    /** Hides the tokens after the first behind a "+N" count span. */
    private void collapse() {
        Editable editable = getText();
        TokenSpan[] spans = editable.getSpans(0, editable.length(), TokenSpan.class);
        // With fewer than two tokens nothing is hidden. A second collapse would add the hidden
        // tokens twice.
        if (spans.length < 2 || hasHiddenSpans()) {
            return;
        }
        int from = editable.getSpanStart(spans[1]);
        for (int i = 1; i < spans.length; i++) {
            // hiddenObjects is filled before the delete, so the watcher keeps these tokens in
            // objects.
            hiddenObjects.add(spans[i].token);
        }
        editable.delete(from, lastTokenEnd(editable));
        // Example: three tokens collapse to one shown token plus "+2".
        String count = "+" + hiddenObjects.size();
        TextView countView = new TextView(getContext());
        countView.setText(count);
        countView.setTextColor(getCurrentTextColor());
        countView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getTextSize());
        editable.insert(from, count);
        editable.setSpan(new CountSpan(countView, count, getMaxSpanWidth()), from, from + count.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Puts the hidden tokens back in place of the count span. */
    private void expand() {
        Editable editable = getText();
        CountSpan[] counts = editable.getSpans(0, editable.length(), CountSpan.class);
        if (counts.length == 0) {
            return;
        }
        // The tokens are rebuilt with new views in the same text format that addObject uses.
        int from = editable.getSpanStart(counts[0]);
        SpannableStringBuilder tokens = new SpannableStringBuilder();
        for (PhoneContact token : hiddenObjects) {
            String tokenText = String.valueOf(token) + splitChar + splitChar + " ";
            int at = tokens.length();
            tokens.append(tokenText);
            tokens.setSpan(new TokenSpan(getViewForObject(token), token, getMaxSpanWidth()), at, at + tokenText.length() - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // hiddenObjects is cleared only after the tokens have spans again, so the watcher never
        // sees them missing.
        editable.replace(from, editable.getSpanEnd(counts[0]), tokens);
        hiddenObjects.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hideKeypadFromTouch = true;
            if (tokenClickStyle == TokenClickStyle.Select) {
                int offset = getOffsetForPosition(event.getX(), event.getY());
                Editable editable = getText();
                for (TokenSpan span : editable.getSpans(offset, offset, TokenSpan.class)) {
                    // a tapped token is selected, so the next delete removes it whole
                    boolean handled = super.onTouchEvent(event);
                    setSelection(editable.getSpanStart(span), editable.getSpanEnd(span) + 1);
                    return handled;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /** The span that draws one token with its view. */
    private static class TokenSpan extends ViewSpan {
        final PhoneContact token;

        TokenSpan(View view, PhoneContact token, int maxWidth) {
            super(view, maxWidth);
            this.token = token;
        }
    }
}
