package aa.com.summit.beam.viewhelper;

import android.animation.Animator;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Starts every pending change animator when the delayed task runs, except one that was ended
 * meanwhile and so is no longer in the animator's running map. An empty map starts nothing.
 */
class MessageContentItemAnimatorChangesStarter
extends DelayedTask {
    final MessageContentItemAnimator animator;
    final HashMap changes;

    MessageContentItemAnimatorChangesStarter(MessageContentItemAnimator messageContentItemAnimator, HashMap changes) {
        this.animator = messageContentItemAnimator;
        this.changes = changes;
    }

    @Override
    public void doRun() {
        Log.log("MessageContentItemAnimator", ": runPendingAnimations: starting change animations");
        // Iteration follows HashMap order, so the start order among changes is not fixed.
        Iterator it = this.changes.values().iterator();
        while (it.hasNext()) {
            Animator animator = (Animator)it.next();
            if (this.animator.changeAnimations.containsValue(animator)) {
                animator.start();
            }
        }
    }
}
