/*
 * Finishes the fade-out started by FadeOutRecyclerListener. When the view animation ends, it sets
 * the attachment list GONE, reaching the message controller through the owner's own owner field.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

class HideRecyclerOnFadeListener extends AnimationListenerAdapter {

    final FadeOutRecyclerListener owner;

    HideRecyclerOnFadeListener(FadeOutRecyclerListener owner) {

        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        ((RecyclerView) owner.owner.attachmentListRef.get()).setVisibility(View.GONE);
    }
}
