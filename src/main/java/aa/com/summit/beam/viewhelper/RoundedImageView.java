/*
 * Clips the picture to the largest circle that fits the view, centred in it, before the ImageView
 * draws.
 */
package aa.com.summit.beam.viewhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle, as the round avatars are drawn.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius follows the shorter side: a 100 x 60 view gets a circle of radius 30 centred
        // at (50, 30), so the image's left and right edges are cut away.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reset on each draw so a size change does not leave the old circle in it.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip to this image; without them the circle would also cut
        // whatever is drawn next on the canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
