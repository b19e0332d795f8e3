package com.meldevo.portal.android.views;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * This class fits the text size to the width of the control and full control can be viewed even when
 * size of it varies in a declarative window and resizes
 * 
 * 
 */

public class AutoResizeTextView extends TextView {
	// Off screen paint used for text size rendering
	private Paint paint;
	private float minTextSize;
	private float currentTextSize;
	// width used instead of getWidth() when non-zero
	private int fixedWidth = 0;

	/**
	 * Starts from currentTextSize and measures with the off-screen paint, so the view's own text
	 * size is set only once, at the end.
	 */
	private void resizeText(String text, int viewWidth) {
		int availableWidth;
		if (viewWidth > 0) {
			availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
			float trySize = currentTextSize;
			paint.setTextSize(trySize);
			// If the text already fits at currentTextSize, nothing shrinks.
			while ((trySize > minTextSize) && (paint.measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}

				paint.setTextSize(trySize);
			}

			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// A width given through setWidth takes priority over the laid-out width.
		int width = fixedWidth != 0 ? fixedWidth : getWidth();
		resizeText(text.toString(), width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int parentWidth = w;
		if (w != oldw) {
			resizeText(getText().toString(), parentWidth);
		}

	}

	@Override
	public void setWidth(int width) {
		fixedWidth = width;
	}

	protected AutoResizeTextView() {
		super(null);
	}
}
