/*
 * Clears the attachment area when an Animator ends. It sets both the given layout and the message
 * controller's attachment list to GONE, so neither takes space after the closing animation. The
 * list is fetched from attachmentListRef when the animator finishes, so it must still be set then.
 */
package aa.com.summit.beam.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

class HideRecyclerAnimatorListener extends AnimatorListenerAdapter {

    final MessageController owner;

    final RelativeLayout layout;

    HideRecyclerAnimatorListener(MessageController owner,
                                 RelativeLayout layout) {

        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        layout.setVisibility(View.GONE);

        ((RecyclerView) owner.attachmentListRef.get())
                .setVisibility(View.GONE);
    }
}
