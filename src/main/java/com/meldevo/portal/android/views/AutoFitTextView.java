/*
 * Shrinks the text size from maxTextSize in 1-pixel steps until the text fits the width minus
 * padding, never going below minTextSize. Fitting runs on every text change using the current
 * width. It also runs when the width changes and on each measure pass, using the width from the
 * measure spec.
 */
package com.meldevo.portal.android.views;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * This class fits the text size to the width of the control and full control can be viewed even when
 * size of it varies in a declarative window and resizes
 * 
 */
public class AutoFitTextView extends TextView {
	private float maxTextSize;
	private float minTextSize;

	private void fitText(String text, int viewWidth) {
		int availableWidth;
		try {
			// A width of 0, as before the first layout, skips fitting and leaves the size
			// unchanged.
			if (viewWidth > 0) {
				availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
				float trySize = maxTextSize;
				// Measuring with a copy leaves the view's own paint alone until setTextSize
				// applies the result.
				Paint testPaint = new Paint(getPaint());
				testPaint.setTextSize(trySize);

				// Example: max 20, min 12, text first fits at 17 gives tries of 20, 19, 18, 17,
				// then 17 is used; text that never fits ends clamped at 12.
				while ((trySize > minTextSize) && (testPaint.measureText(text)) > availableWidth) {
					trySize -= 1;
					if (trySize <= minTextSize) {
						trySize = minTextSize;
						break;
					}

					testPaint.setTextSize(trySize);
				}

				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		fitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int parentWidth = w;
		if (w != oldw) {
			fitText(getText().toString(), parentWidth);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size is used whatever its mode. Fitting happens before super.onMeasure, so the
		// superclass measures with the new text size.
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		fitText(getText().toString(), parentWidth);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	protected AutoFitTextView() {
		super(null);
	}
}
