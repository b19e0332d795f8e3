/*
 * A plain-text part named text_0.txt whose size follows its text.
 */
package com.pelvatix.bvolte.mms.model;

import android.content.Context;
import android.net.Uri;

/**
 * The text part of a slide.
 */
public class TextModel extends MediaModel {
    private CharSequence text;

    public TextModel(Context context, Uri uri, CharSequence text) {
        super(context, "text/plain", "text_0.txt", uri);
        this.text = text;
        // Replaces any size the base class got from the uri with the encoded length of the text in
        // the default charset. For example, "héllo" in UTF-8 is 6 bytes. A null text gives 0.
        this.mediaSize = text == null ? 0 : text.toString().getBytes().length;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
        // Keeps the size in step with the new text.
        this.mediaSize = text == null ? 0 : text.toString().getBytes().length;
    }
}
