/*
 * Sets a triangle image view, when run, to the triangle_right drawable if the owner is inbound and
 * to triangle_left otherwise. The owner's flag is read at run time, not at creation.
 */
package aa.com.summit.beam.adapter;

import android.widget.ImageView;

import com.meldevo.utils.SafeRunnable;
import com.pelvatix.v4b.R;

class TriangleImageUpdater extends SafeRunnable {

    final MessageTouchListener owner;
    final ImageView triangleView;

    TriangleImageUpdater(MessageTouchListener owner_, ImageView triangleView_){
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
