package aa.com.summit.beam.viewhelper;

import android.view.View;

/**
 * The "+N" span that stands for the tokens hidden while the picker field is collapsed; text is
 * the "+N" it shows.
 */
public class CountSpan extends ViewSpan {

    /**
     * The same "+N" string as the text under the span, such as "+3".
     */
    public final String text;

    public CountSpan(View view, String text, int maxWidth) {
        super(view, maxWidth);
        this.text = text;
    }
}
