/*
 * Appends a string and applies the given Typeface style to just that range: with 5 characters
 * present, "abc" is styled from 5 to 8, and the exclusive span flags keep later text unstyled.
 */
package com.meldevo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class StyledTextBuilder extends SpannableStringBuilder {

	public void appendStyled(Context context, String value, int style) {

		int start = length();
		int end = value.length() + start;
		append(value);
		setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
