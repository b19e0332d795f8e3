/*
 * Runnable with the same body as TriangleImageUpdater: when run, it sets the triangle to the right
 * drawable if the owner MessageTouchListener is inbound, otherwise to the left one. The flag is
 * checked only at that moment.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;

import com.meldevo.utils.SafeRunnable;
import com.pelvatix.v4b.R;

class TriangleImageUpdaterSecond extends SafeRunnable {

    final MessageTouchListener owner;
    final ImageView triangleView;

    TriangleImageUpdaterSecond(MessageTouchListener owner_, ImageView triangleView_){
        super();
        owner = owner_;
        triangleView = triangleView_;
    }

    @Override
    public void doRun() {
        if (owner.inbound){
            triangleView.setImageResource(R.drawable.aa_message_triangle_right);
        }else{
            triangleView.setImageResource(R.drawable.aa_message_triangle_left);
        }

    }

}
