package aa.com.summit.beam.viewhelper;

import android.animation.Animator;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Starts every pending add animator when the delayed task runs, except one that was ended
 * meanwhile and so is no longer in the animator's running map. An empty map starts nothing.
 */
class MessageContentItemAnimatorAddsStarter
extends DelayedTask {
    final MessageContentItemAnimator animator;
    final HashMap adds;

    MessageContentItemAnimatorAddsStarter(MessageContentItemAnimator messageContentItemAnimator, HashMap adds) {
        this.animator = messageContentItemAnimator;
        this.adds = adds;
    }

    @Override
    public void doRun() {
        Log.log("MessageContentItemAnimator", ": runPendingAnimations: starting add animations");
        // Iteration follows HashMap order, so the start order among adds is not fixed.
        Iterator it = this.adds.values().iterator();
        while (it.hasNext()) {
            Animator animator = (Animator)it.next();
            if (this.animator.addAnimations.containsValue(animator)) {
                animator.start();
            }
        }
    }
}
