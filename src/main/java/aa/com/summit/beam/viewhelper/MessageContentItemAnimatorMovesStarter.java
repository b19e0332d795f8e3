package aa.com.summit.beam.viewhelper;

import android.animation.Animator;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Starts every pending move animator when the delayed task runs, except one that was ended
 * meanwhile and so is no longer in the animator's running map. An empty map starts nothing.
 */
class MessageContentItemAnimatorMovesStarter
extends DelayedTask {
    final MessageContentItemAnimator animator;
    final HashMap moves;

    MessageContentItemAnimatorMovesStarter(MessageContentItemAnimator messageContentItemAnimator, HashMap moves) {
        this.animator = messageContentItemAnimator;
        this.moves = moves;
    }

    @Override
    public void doRun() {
        Log.log("MessageContentItemAnimator", ": runPendingAnimations: starting move animations");
        // Iteration follows HashMap order, so the start order among moves is not fixed.
        Iterator it = this.moves.values().iterator();
        while (it.hasNext()) {
            Animator animator = (Animator)it.next();
            if (this.animator.moveAnimations.containsValue(animator)) {
                animator.start();
            }
        }
    }
}
