/*
 * Draws an arbitrary View inline in text as a replacement span. getSize and draw both first
 * measure the view with its width capped at maxWidth and its height unbounded, then lay it out at
 * the origin. getSize enlarges the line's font metrics so the view fits and returns its width, and
 * draw shifts the canvas to centre the view vertically in the line.
 */
package aa.com.summit.beam.viewhelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

public class ViewSpan extends ReplacementSpan {

    private final int maxWidth;

    protected View view;

    public ViewSpan(View view, int maxWidth) {
        this.maxWidth = maxWidth;
        this.view = view;

        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void prepView(){
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        prepView();

        canvas.save();

        // Since layout starts at 0, getBottom() is the view's height; with top=0, bottom=50 and
        // height 30, centeredSpace=10 and translateBy=10, so the view spans 10 to 40.
        int centeredSpace = (bottom - top - view.getBottom()) / 2;
        int translateBy = bottom - view.getBottom() - centeredSpace;

        canvas.translate(x, translateBy);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        prepView();

        if(fm != null){
            // With a view 30 tall and text 20 tall, the extra 10 splits 5 below and 5 above; an
            // odd 11 splits 6 below and 5 above.
            int additionalHeight = view.getMeasuredHeight() - (fm.descent - fm.ascent);

            if (additionalHeight > 0) {
                fm.descent += additionalHeight - (additionalHeight / 2);
                fm.ascent -= additionalHeight / 2;
                fm.bottom += additionalHeight - (additionalHeight / 2);
                fm.top -= additionalHeight / 2;
            }
        }

        // Since layout starts at 0, getRight() is the measured width.
        return view.getRight();
    }
}
