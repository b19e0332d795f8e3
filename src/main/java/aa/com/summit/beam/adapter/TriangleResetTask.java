/*
 * Runs from the touch listener's 150 ms delayed post on ACTION_DOWN and switches the triangle to a
 * gray drawable. The right-hand gray drawable is used when the listener's inbound flag is true and
 * the left-hand one otherwise.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;

import com.meldevo.utils.DelayedTask;
import com.pelvatix.v4b.R;

class TriangleResetTask extends DelayedTask {

    final MessageTouchListener touchListener;
    final ImageView triangle;

    TriangleResetTask(MessageTouchListener messageTouchListener, ImageView imageView){
        super();
        this.touchListener = messageTouchListener;
        this.triangle = imageView;
    }

    @Override
    public void doRun() {
        if (touchListener.inbound) {
            triangle.setImageResource(R.drawable.aa_message_triangle_right_gray);
        }
        else {
            triangle.setImageResource(R.drawable.aa_message_triangle_left_gray);
        }
    }
}
