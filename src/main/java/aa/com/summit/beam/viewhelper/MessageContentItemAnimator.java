/*
 * Animates message rows in a RecyclerView. Remove, add and change requests build an Animator
 * chosen by an AnimationType field on the holder, and a move slides the row from its old position
 * to its new one. Each request is parked in a pending map keyed by the holder.
 * runPendingAnimations moves the pending entries into matching running maps and starts them in
 * stages: removals at once, moves after the remove duration, additions after removals and moves,
 * and changes last. Change animations rely on the two record methods, which capture the old and
 * new status or header text into MessageItemHolderInfo so the view can start from the old value.
 * The eight maps are the shared state: a holder is reported finished only when no map holds it,
 * and isRunning is true while any map is non-empty.
 */
package aa.com.summit.beam.viewhelper;

import aa.com.summit.beam.adapter.BaseMessageViewHolder;
import aa.com.summit.beam.adapter.HeaderViewHolder2;
import aa.com.summit.beam.adapter.MessageViewHolder;
import aa.com.summit.beam.models.AnimationType;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each holder passed to animateAdd, animateRemove, animateChange and the record methods must be a
 * MessageViewHolder, since each of them casts to it; some AnimationType values need
 * BaseMessageViewHolder or HeaderViewHolder2 on top of that.
 */
public class MessageContentItemAnimator extends SimpleItemAnimator {
    private static final String TAG = "MessageContentItemAnimator";

    /**
     * Animators built by the animate methods but not yet started by runPendingAnimations, at most
     * one per holder in each map, since a later put for the same holder replaces the earlier
     * value.
     */
    private HashMap<ViewHolder, Animator> pendingAddAnimations = new HashMap<ViewHolder, Animator>();
    private HashMap<ViewHolder, Animator> pendingChangeAnimations = new HashMap<ViewHolder, Animator>();
    private HashMap<ViewHolder, Animator> pendingMoveAnimations = new HashMap<ViewHolder, Animator>();
    private HashMap<ViewHolder, Animator> pendingRemoveAnimations = new HashMap<ViewHolder, Animator>();

    /**
     * Running maps: runPendingAnimations merges each pending map into its running map when it
     * schedules the start, so a holder is listed here from the start of its delay until a listener
     * or a cancel removes it. Package-private, unlike the pending maps.
     */
    HashMap<ViewHolder, Animator> addAnimations = new HashMap<ViewHolder, Animator>();
    HashMap<ViewHolder, Animator> changeAnimations = new HashMap<ViewHolder, Animator>();
    HashMap<ViewHolder, Animator> moveAnimations = new HashMap<ViewHolder, Animator>();
    HashMap<ViewHolder, Animator> removeAnimations = new HashMap<ViewHolder, Animator>();

    /**
     * A Handler made with no arguments binds to the Looper of the constructing thread, so the
     * delayed starters posted in runPendingAnimations run there; construction must happen on a
     * thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();

    public MessageContentItemAnimator() {
        // The remove duration also sets how long moves, adds and changes wait when removals are
        // pending.
        setRemoveDuration(300);
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        // The cast needs every removed holder to be a MessageViewHolder; SCALE_OUT also needs it
        // to be a BaseMessageViewHolder.
        final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        Animator animation = null;

        if (messageViewHolder.removeAnimationType == AnimationType.SCALE_OUT) {
            animation = animateRemoveScaleOut((BaseMessageViewHolder) holder);
        }
        else if (messageViewHolder.removeAnimationType == AnimationType.SLIDE_OUT_LEFT) {
            // true slides toward the left edge with a negative translationX, false toward the
            // right.
            animation = animateRemoveSlideOut(holder, true);
        }
        else if (messageViewHolder.removeAnimationType == AnimationType.SLIDE_OUT_RIGHT) {
            animation = animateRemoveSlideOut(holder, false);
        }

        // Returning false for any other removeAnimationType, including null, tells RecyclerView no
        // animation was scheduled. The holder is reported finished here at once.
        if (animation != null) {
            // Only queued here; nothing starts until runPendingAnimations.
            pendingRemoveAnimations.put(holder, animation);
            return true;
        }
        else {
            dispatchFinishedIfAllAnimationsEnded(holder);
            return false;
        }
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        // Same scheme as animateRemove: addAnimationType picks the animator, and any other value,
        // including null, reports the holder finished at once and returns false.
        final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        Animator animation = null;

        if (messageViewHolder.addAnimationType == AnimationType.SCALE_IN) {
            animation = animateAddScaleIn((BaseMessageViewHolder) holder);
        }
        else if (messageViewHolder.addAnimationType == AnimationType.SLIDE_IN_LEFT) {
            animation = animateAddSlideIn(holder, true);
        }
        else if (messageViewHolder.addAnimationType == AnimationType.SLIDE_IN_RIGHT) {
            animation = animateAddSlideIn(holder, false);
        }

        if (animation != null) {
            pendingAddAnimations.put(holder, animation);
            return true;
        }
        else {
            dispatchFinishedIfAllAnimationsEnded(holder);
            return false;
        }
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        Log.log(TAG, ": animateMove: holder.adapterPosition=", holder.getAdapterPosition());
        final View view = holder.itemView;
        // Translation is read before cancelMoveAnimation, since cancelling a move already in the
        // maps can change the view through that move's listeners; the values read here are put
        // back just below.
        final float prevTranslationX = view.getTranslationX();
        final float prevTranslationY = view.getTranslationY();
        cancelMoveAnimation(holder);

        // The current translation is subtracted so an interrupted move carries on from where the
        // view is seen. Example: fromY 100, toY 200, prevTranslationY 30 gives deltaY 70, so the
        // view is set to translationY -70, still drawn at 130, then animates to 0. The int cast
        // drops fractions.
        final int deltaX = (int) (toX - fromX - prevTranslationX);
        final int deltaY = (int) (toY - fromY - prevTranslationY);

        // Puts back the values read before the cancel, so an axis with a zero delta keeps its
        // prior translation.
        view.setTranslationX(prevTranslationX);
        view.setTranslationY(prevTranslationY);

        // When the view already sits at its target on both axes, nothing is queued and false is
        // returned.
        if (deltaX != 0 || deltaY != 0) {
            if (deltaX != 0) {
                view.setTranslationX(-deltaX);
            }
            if (deltaY != 0) {
                view.setTranslationY(-deltaY);
            }

            // A single-value ofFloat reads its start value from the view when the animator starts,
            // which happens later, in the delayed starter scheduled by runPendingAnimations.
            ObjectAnimator moveAnimatorX = ObjectAnimator.ofFloat(view, "translationX", 0);
            ObjectAnimator moveAnimatorY = ObjectAnimator.ofFloat(view, "translationY", 0);

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(moveAnimatorX, moveAnimatorY);
            animationSet.addListener(new MessageContentItemAnimatorMoveListener(this, holder, view));
            // The move duration also sets how long adds and changes wait after moves in
            // runPendingAnimations.
            animationSet.setDuration(getMoveDuration());
            animationSet.setInterpolator(new DecelerateInterpolator());
            pendingMoveAnimations.put(holder, animationSet);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // SimpleItemAnimator reaches this overload from its ItemHolderInfo version of
        // animateChange, which this class overrides below, so that path does not lead here.
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {
        // Schedule a move for the old holder and a change animation for the new holder,
        // chosen by the change animation type the new holder carries.
        int fromX = preInfo.left;
        // preInfo is read without a null check, so it must be present.
        int fromY = preInfo.top;
        int toX, toY;
        if (postInfo != null) {
            toX = postInfo.left;
            toY = postInfo.top;
        }
        else {
            // With no postInfo the target equals the source, so animateMove sees only the view's
            // current translation as delta and queues a move only if that translation is non-zero.
            toX = preInfo.left;
            toY = preInfo.top;
        }
        // Because canReuseUpdatedViewHolder returns true, RecyclerView normally passes the same
        // holder as oldHolder and newHolder, so this move and the change below act on one view.
        boolean moveStarted = animateMove(oldHolder, fromX, fromY, toX, toY);

        Animator animation = null;
        // Clears any queued or running change for this holder first, so at most one change
        // animator per holder is in the maps.
        cancelChangeAnimation(newHolder);

        final MessageViewHolder viewHolder = (MessageViewHolder) newHolder;
        if (viewHolder.changeAnimationType == AnimationType.TIMESTAMP_FADE_IN) {
            animation = animateChangeTimestampFade(newHolder, true);
        }
        else if (viewHolder.changeAnimationType == AnimationType.TIMESTAMP_FADE_OUT) {
            animation = animateChangeTimestampFade(newHolder, false);
        }
        else if (viewHolder.changeAnimationType == AnimationType.STATUS_CHANGE) {
            // The casts hold because both record methods return MessageItemHolderInfo.
            animation = animateChangeStatus((BaseMessageViewHolder) newHolder, (MessageItemHolderInfo) preInfo, (MessageItemHolderInfo) postInfo);
        }
        else if (viewHolder.changeAnimationType == AnimationType.HEADER_CHANGE) {
            animation = animateChangeHeader((HeaderViewHolder2) newHolder, (MessageItemHolderInfo) preInfo, (MessageItemHolderInfo) postInfo);
        }

        boolean animStarted = false;
        if (animation != null) {
            pendingChangeAnimations.put(newHolder, animation);
            animStarted = true;
        }

        // Returns true if either a move or a change was queued; otherwise the holder is reported
        // finished at once.
        if (!moveStarted && !animStarted) {
            dispatchFinishedIfAllAnimationsEnded(newHolder);
        }
        return moveStarted || animStarted;
    }

    @Override
    public ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder) {
        // Wraps the base layout bounds and, for the two text-swapping change types, adds the text
        // shown after the layout pass. For other types, text stays null and isLeftLayout stays
        // false.
        MessageItemHolderInfo itemHolderInfo = new MessageItemHolderInfo(super.recordPostLayoutInformation(state, viewHolder));
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;

        if (messageViewHolder.changeAnimationType == AnimationType.STATUS_CHANGE) {

            itemHolderInfo.text = ((BaseMessageViewHolder) viewHolder).statusText.getText().toString();
        }
        else if (messageViewHolder.changeAnimationType == AnimationType.HEADER_CHANGE) {
            itemHolderInfo.text = ((HeaderViewHolder2) viewHolder).headerText.getText().toString();
            // isLeftLayout records whether the left line is visible; animateChangeHeader fades the
            // lines only when the pre and post values differ.
            itemHolderInfo.isLeftLayout = ((HeaderViewHolder2) viewHolder).leftLine.getVisibility() == View.VISIBLE;
        }

        return itemHolderInfo;
    }

    @Override
    public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List payloads) {
        // Same capture as recordPostLayoutInformation but taken before the layout pass, so preInfo
        // carries the old text that animateChangeStatus and animateChangeHeader put back on the
        // view before fading.
        MessageItemHolderInfo itemHolderInfo = new MessageItemHolderInfo(super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads));
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;

        if (messageViewHolder.changeAnimationType == AnimationType.STATUS_CHANGE) {

            itemHolderInfo.text = ((BaseMessageViewHolder) viewHolder).statusText.getText().toString();
        }
        else if (messageViewHolder.changeAnimationType == AnimationType.HEADER_CHANGE) {
            itemHolderInfo.text = ((HeaderViewHolder2) viewHolder).headerText.getText().toString();
            itemHolderInfo.isLeftLayout = ((HeaderViewHolder2) viewHolder).leftLine.getVisibility() == View.VISIBLE;
        }

        return itemHolderInfo;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Returning true lets RecyclerView rebind the existing holder for a change instead of
        // creating a second one, so the change animations fade the old text on the same TextView
        // that now holds the new data.
        return true;
    }

    private AnimatorSet animateAddSlideIn(final RecyclerView.ViewHolder holder, boolean leftValue) {
        Log.log(TAG, ": animateAddSlideIn: holder.adapterPosition=", holder.getAdapterPosition());

        final View view = holder.itemView;
        // Starts the row a full width off screen and slides it to translationX 0; with a width of
        // 1080 and leftValue true it runs from -1080 to 0. The offset is set while the animation
        // is only queued, so the row stays off screen through the delay in runPendingAnimations.
        view.setTranslationX(leftValue ? -holder.itemView.getWidth() : holder.itemView.getWidth());

        AnimatorSet animationSet = new AnimatorSet();

        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(view, "translationX", 0);

        animationSet.play(slideInAnimator);

        animationSet.setDuration(getAddDuration());
        animationSet.setInterpolator(new DecelerateInterpolator());
        // On cancel, the view snaps back to 0. onAnimationEnd follows a cancel as well, so in both
        // cases the holder leaves addAnimations and is reported finished if no other map holds it.
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.log(TAG, ": animateAddSlideIn: onAnimationStart: holder.adapterPosition=", holder.getAdapterPosition());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.log(TAG, ": animateAddSlideIn: canceled");
                view.setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                addAnimations.remove(holder);
                dispatchFinishedIfAllAnimationsEnded(holder);
            }
        });

        return animationSet;
    }

    /**
     * Mirror of animateAddSlideIn: starts at translationX 0 and slides a full width out, left for
     * true and right for false, over the remove duration, which is 300 ms unless changed after the
     * constructor.
     */
    private AnimatorSet animateRemoveSlideOut(final RecyclerView.ViewHolder holder, boolean leftValue) {
        Log.log(TAG, ": animateRemoveSlideOut: holder.adapterPosition=", holder.getAdapterPosition());

        final View view = holder.itemView;
        view.setTranslationX(0);

        AnimatorSet animationSet = new AnimatorSet();

        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(view, "translationX", leftValue ? -holder.itemView.getWidth() : holder.itemView.getWidth());

        animationSet.play(slideInAnimator);

        animationSet.setDuration(getRemoveDuration());
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addListener(new MessageContentItemAnimatorSlideOutListener(this, holder, view));

        return animationSet;
    }

    /**
     * Builds and returns a scale out animation for the given view holder.
     *
     * @param holder The view holder which is the target of the animation
     * @return An animation that works on scale out on the view holder provided
     */
    private Animator animateRemoveScaleOut(final BaseMessageViewHolder holder) {
        Log.log(TAG, ": animateRemoveScaleOut: holder.adapterPosition=", holder.getAdapterPosition());

        final View view = holder.itemView;
        // Scale is reset to 1 first, so a reused view that was scaled earlier shrinks from full
        // size to 0 on both axes together.
        view.setScaleX(1);
        view.setScaleY(1);

        AnimatorSet animationSet = new AnimatorSet();

        ObjectAnimator scaleOutAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0);
        ObjectAnimator scaleOutAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0);

        animationSet.playTogether(scaleOutAnimatorX, scaleOutAnimatorY);
        animationSet.addListener(new MessageContentItemAnimatorScaleOutListener(this, holder, view));
        animationSet.setDuration(getRemoveDuration());
        animationSet.setInterpolator(new DecelerateInterpolator());
        return animationSet;
    }

    /**
     * Opposite of animateRemoveScaleOut. The view is set to scale 0 as soon as the animation is
     * queued, so it stays invisible through the delay until the starter grows it to 1 over the add
     * duration.
     */
    private Animator animateAddScaleIn(final BaseMessageViewHolder holder) {
        Log.log(TAG, ": animateAddScaleIn: holder.adapterPosition=", holder.getAdapterPosition());

        final View viewToAnimate = holder.itemView;
        viewToAnimate.setScaleX(0.0f);
        viewToAnimate.setScaleY(0.0f);

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator addAnimatorX = ObjectAnimator.ofFloat(viewToAnimate, "scaleX", 1.0f);
        ObjectAnimator addAnimatorY = ObjectAnimator.ofFloat(viewToAnimate, "scaleY", 1.0f);

        set.playTogether(addAnimatorX, addAnimatorY);
        set.addListener(new MessageContentItemAnimatorScaleInListener(this, holder, viewToAnimate));
        set.setDuration(getAddDuration());
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * Fade in or fade out the timestamp.
     */
    private Animator animateChangeTimestampFade(final RecyclerView.ViewHolder holder, boolean fadeIn) {
        // Acts on timestampText only, not the whole row. The view is made VISIBLE so a fade in can
        // show it; the start alpha is 0 for a fade in and 1 for a fade out.
        Log.log(TAG, ": animateChangeTimestampFade: holder.adapterPosition=", holder.getAdapterPosition());

        // The cast needs a BaseMessageViewHolder even though the parameter type is wider.
        final View view = ((BaseMessageViewHolder) holder).timestampText;
        view.setAlpha(fadeIn ? 0 : 1);
        view.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator addAnimatorX = ObjectAnimator.ofFloat(view, "alpha", fadeIn ? 1 : 0);

        set.play(addAnimatorX);
        set.addListener(new MessageContentItemAnimatorTimestampFadeListener(this, holder, view, fadeIn));
        set.setDuration(getChangeDuration());
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    private Animator animateChangeStatus(final BaseMessageViewHolder holder,
            MessageItemHolderInfo preInfo, final MessageItemHolderInfo postInfo) {
        Log.log(TAG, ": animateChangeStatus: holder.adapterPosition=", holder.getAdapterPosition());

        final TextView view = holder.statusText;
        view.setAlpha(1);
        // The holder has already been bound to the new data by the time animateChange runs, so the
        // old status text from preInfo is put back before the hide step fades it out.
        view.setText(preInfo.text);

        AnimatorSet set = new AnimatorSet();

        Animator hideAnimator = ObjectAnimator.ofFloat(view, "alpha", 0);
        // The hide step's listener receives postInfo, which holds the new text, so that text is at
        // hand while the view sits at alpha 0 between the two steps.
        hideAnimator.addListener(new MessageContentItemAnimatorStatusTextSwap(this, view, postInfo));

        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "alpha", 1);
        set.playSequentially(hideAnimator, showAnimator);

        set.addListener(new MessageContentItemAnimatorStatusChangeListener(this, holder, view, postInfo));
        // setDuration on a set applies to each child, so the hide and the show each take the
        // change duration: with the default 250 ms the status swap lasts 500 ms.
        set.setDuration(getChangeDuration());
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    /**
     * Update the header text and the left / right line.
     */
    private Animator animateChangeHeader(final HeaderViewHolder2 holder,
            MessageItemHolderInfo preInfo, final MessageItemHolderInfo postInfo) {
        // Two phases run one after the other. The first fades out the old text and, if the side
        // changed, the old line; the second fades the text back in and, if the side changed, the
        // new line.
        Log.log(TAG, ": animateChangeHeader: holder.adapterPosition=", holder.getAdapterPosition());

        final TextView view = holder.headerText;
        view.setAlpha(1);

        // A null preInfo.text, as when the change type was not HEADER_CHANGE at pre-layout, keeps
        // the rebound text and leaves the text out of both phases.
        if (preInfo.text != null) {
            view.setText(preInfo.text);
        }

        // Shows only the line on the old side, so the fades start from the pre-layout look.
        // Example: old side left, new side right gives leftLine 1 to 0 in the first phase, then
        // rightLine 0 to 1 in the second.
        if (preInfo.isLeftLayout) {
            holder.leftLine.setAlpha(1);
            holder.leftLine.setVisibility(View.VISIBLE);
            holder.rightLine.setAlpha(0);
        }
        else {
            holder.leftLine.setAlpha(0);
            holder.rightLine.setAlpha(1);
            holder.rightLine.setVisibility(View.VISIBLE);

        }

        AnimatorSet firstPhaseSet = new AnimatorSet();
        ObjectAnimator alphaTextAnimator = null;
        if (preInfo.text != null) {
            alphaTextAnimator = ObjectAnimator.ofFloat(view, "alpha", 0);
            alphaTextAnimator.addListener(new MessageContentItemAnimatorHeaderTextSwap(this, view, postInfo));
        }
        ObjectAnimator alphaLineAnimator = null;
        // The line fade is built only when the side differs between pre and post; if the side is
        // the same, both lines keep the alphas set above.
        if (preInfo.isLeftLayout != postInfo.isLeftLayout) {
            // Fade out the line that is currently shown
            alphaLineAnimator = preInfo.isLeftLayout ? ObjectAnimator.ofFloat(holder.leftLine, "alpha", 0) :
                    ObjectAnimator.ofFloat(holder.rightLine, "alpha", 0);
        }
        // Each phase is given only its non-null animators.
        if (alphaTextAnimator != null && alphaLineAnimator != null) {
            firstPhaseSet.playTogether(alphaTextAnimator, alphaLineAnimator);
        }
        else if (alphaTextAnimator != null) {
            firstPhaseSet.playTogether(alphaTextAnimator);
        }
        else {
            firstPhaseSet.playTogether(alphaLineAnimator);
        }

        AnimatorSet secondPhaseSet = new AnimatorSet();
        ObjectAnimator alphaTextAnimator2 = null;

        if (preInfo.text != null) {
            alphaTextAnimator2 = ObjectAnimator.ofFloat(view, "alpha", 1);
        }

        ObjectAnimator alphaLineAnimator2 = null;
        if (preInfo.isLeftLayout != postInfo.isLeftLayout) {
            // The line on the new side fades in; the old side's line stays at the 0 reached in the
            // first phase.
            alphaLineAnimator2 = postInfo.isLeftLayout ? ObjectAnimator.ofFloat(holder.leftLine, "alpha", 1) :
                    ObjectAnimator.ofFloat(holder.rightLine, "alpha", 1);
        }

        if (alphaTextAnimator2 != null && alphaLineAnimator2 != null) {
            secondPhaseSet.playTogether(alphaTextAnimator2, alphaLineAnimator2);
        }
        else if (alphaTextAnimator2 != null) {
            secondPhaseSet.playTogether(alphaTextAnimator2);
        }
        else {
            secondPhaseSet.playTogether(alphaLineAnimator2);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration set on the outer set passes to both phases and from them to their children,
        // so with the default change duration of 250 ms a header swap takes 500 ms.
        animatorSet.playSequentially(firstPhaseSet, secondPhaseSet);
        animatorSet.addListener(new MessageContentItemAnimatorHeaderChangeListener(this, holder, view, postInfo));
        animatorSet.setDuration(getChangeDuration());
        animatorSet.setInterpolator(new DecelerateInterpolator());
        return animatorSet;
    }

    /**
     * Fade out the triangle and status text.
     */
    private Animator animateChangeIndicator(final RecyclerView.ViewHolder holder) {
        // Fades the bubble triangle and the status text from 1 to 0 together over the change
        // duration; no fade back in is built here.
        Log.log(TAG, ": animateChangeIndicator: holder.adapterPosition=", holder.getAdapterPosition());

        final View bubbleTriangleView = ((BaseMessageViewHolder) holder).bubbleTriangle;
        final View statusTextView = ((BaseMessageViewHolder) holder).statusText;

        bubbleTriangleView.setAlpha(1);
        statusTextView.setAlpha(1);

        AnimatorSet set = new AnimatorSet();

        ObjectAnimator bubbleAnimatorX = ObjectAnimator.ofFloat(bubbleTriangleView, "alpha", 0);
        ObjectAnimator statusAnimatorX = ObjectAnimator.ofFloat(statusTextView, "alpha", 0);

        set.playTogether(bubbleAnimatorX, statusAnimatorX);
        set.addListener(new MessageContentItemAnimatorIndicatorChangeListener(this, holder, bubbleTriangleView, statusTextView));
        set.setDuration(getChangeDuration());
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    @Override
    public void runPendingAnimations() {
        // The flags are read before any merge, since each merge clears its pending map and the
        // later delays depend on what was pending on entry.
        boolean changesPending = !pendingChangeAnimations.isEmpty();
        boolean additionsPending = !pendingAddAnimations.isEmpty();
        boolean movesPending = !pendingMoveAnimations.isEmpty();
        boolean removalsPending = !pendingRemoveAnimations.isEmpty();
        Log.log(TAG, ": runPendingAnimations: changesPending=", pendingChangeAnimations.size(), ", additionsPending=", pendingAddAnimations.size(), ", movesPending=", pendingMoveAnimations.size(), ", removesPending=", pendingRemoveAnimations.size());

        if (!additionsPending && !changesPending && !movesPending && !removalsPending) {
            return;
        }

        if (removalsPending) {
            // Starts from a copy, so a listener that changes pendingRemoveAnimations during start
            // cannot disturb the loop; the original entries are then merged into the running map.
            HashMap<ViewHolder, Animator> removals = new HashMap<ViewHolder, Animator>();
            removals.putAll(pendingRemoveAnimations);
            Log.log(TAG, ": runPendingAnimations: starting remove animations");
            for (Animator anim : removals.values()) {
                anim.start();
            }
            mergeHashMap(this.removeAnimations, pendingRemoveAnimations);
        }

        if (movesPending) {
            final HashMap<ViewHolder, Animator> moves = new HashMap<ViewHolder, Animator>();
            moves.putAll(pendingMoveAnimations);
            Runnable mover = new MessageContentItemAnimatorMovesStarter(this, moves);

            // Moves wait for the removals to end: 300 ms with the constructor's remove duration,
            // or 0 if nothing is removed.
            long removeDelay = removalsPending ? getRemoveDuration() : 0;

            // The merge happens now rather than when the runnable fires, so the holders count as
            // running during the delay: isRunning stays true, and
            // dispatchFinishedIfAllAnimationsEnded keeps waiting.
            mergeHashMap(this.moveAnimations, pendingMoveAnimations);

            handler.postDelayed(mover, removeDelay);
        }
        if (additionsPending) {
            final HashMap<ViewHolder, Animator> adds = new HashMap<ViewHolder, Animator>();
            adds.putAll(pendingAddAnimations);
            Runnable adder = new MessageContentItemAnimatorAddsStarter(this, adds);

            mergeHashMap(this.addAnimations, pendingAddAnimations);

            long removeDelay = removalsPending ? getRemoveDuration() : 0;
            long moveDelay = movesPending ? getMoveDuration() : 0;

            // Adds wait for both removals and moves. Example with both pending: 300 + 250 = 550 ms
            // with the default move duration.
            handler.postDelayed(adder, removeDelay + moveDelay);
        }

        if (changesPending) {
            final HashMap<ViewHolder, Animator> changes = new HashMap<ViewHolder, Animator>();
            changes.putAll(pendingChangeAnimations);
            Runnable changer = new MessageContentItemAnimatorChangesStarter(this, changes);

            mergeHashMap(this.changeAnimations, pendingChangeAnimations);

            long removeDelay = removalsPending ? getRemoveDuration() : 0;
            long addDelay = additionsPending ? getAddDuration() : 0;
            long moveDelay = movesPending ? getMoveDuration() : 0;
            // Changes start last. With all four kinds pending and the default add and move
            // durations, the delay is 300 + 120 + 250 = 670 ms.
            handler.postDelayed(changer, removeDelay + addDelay + moveDelay);
        }
    }

    /**
     * Reports the holder finished only when none of the eight maps holds it, so a holder with both
     * a move and a change, as animateChange can queue, is reported only after the last entry
     * leaves the maps. Package-private, so other code in this package can call it.
     */
    final void dispatchFinishedIfAllAnimationsEnded(ViewHolder holder) {
        if (changeAnimations.containsKey(holder) || addAnimations.containsKey(holder)
                || moveAnimations.containsKey(holder) || removeAnimations.containsKey(holder)
                || pendingChangeAnimations.containsKey(holder) || pendingAddAnimations.containsKey(holder)
                || pendingMoveAnimations.containsKey(holder) || pendingRemoveAnimations.containsKey(holder)) {
            // we still have animations pending or running. just wait.
            return;
        }

        dispatchAnimationFinished(holder);
    }

    private void cancelChangeAnimation(ViewHolder holder) {
        if (pendingChangeAnimations.containsKey(holder)) {
            Animator animation = pendingChangeAnimations.get(holder);
            // Cancelling runs end listeners, which remove only the running entry and then call
            // dispatchFinishedIfAllAnimationsEnded, so the pending entry is removed first. In the
            // running branch below, the remove call only matters if no listener removed the entry.
            pendingChangeAnimations.remove(holder);
            cancelAnimator(animation);
        }
        if (changeAnimations.containsKey(holder)) {
            Animator animation = changeAnimations.get(holder);
            cancelAnimator(animation);
            changeAnimations.remove(holder);
        }
    }

    /**
     * Same order as cancelChangeAnimation: the pending entry is removed before the cancel, the
     * running entry after it.
     */
    private void cancelAddAnimation(ViewHolder holder) {
        if (pendingAddAnimations.containsKey(holder)) {
            Animator animation = pendingAddAnimations.get(holder);
            pendingAddAnimations.remove(holder);
            cancelAnimator(animation);
        }
        if (addAnimations.containsKey(holder)) {
            Animator animation = addAnimations.get(holder);
            cancelAnimator(animation);
            addAnimations.remove(holder);
        }
    }

    /**
     * animateMove calls this before queuing, so each holder has at most one move animator in the
     * maps.
     */
    private void cancelMoveAnimation(ViewHolder holder) {
        if (pendingMoveAnimations.containsKey(holder)) {
            Animator animation = pendingMoveAnimations.get(holder);
            pendingMoveAnimations.remove(holder);
            cancelAnimator(animation);
        }
        if (moveAnimations.containsKey(holder)) {
            Animator animation = moveAnimations.get(holder);
            cancelAnimator(animation);
            moveAnimations.remove(holder);
        }
    }

    private void cancelRemoveAnimation(ViewHolder holder) {
        if (pendingRemoveAnimations.containsKey(holder)) {
            Animator animation = pendingRemoveAnimations.get(holder);
            pendingRemoveAnimations.remove(holder);
            cancelAnimator(animation);
        }
        if (removeAnimations.containsKey(holder)) {
            Animator animation = removeAnimations.get(holder);
            cancelAnimator(animation);
            removeAnimations.remove(holder);
        }
    }

    /**
     * Cancel runs no listener on an animator that has not started, still pending or waiting for its
     * delayed start, so such an animator is started first. Its cancel and end listeners then put
     * the view at its end values and report the holder finished.
     */
    private static void cancelAnimator(Animator animation) {
        if (!animation.isStarted()) {
            animation.start();
        }
        animation.cancel();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Ends every kind of animation this holder has, pending or running.
        Log.log(TAG, ": endAnimation: item.adapterPosition=", item.getAdapterPosition());
        cancelCurrentAnimationIfExists(item);
    }

    @Override
    public void endAnimations() {
        Log.log(TAG, ": endAnimations");
        // Pending maps are ended as well. Delayed Runnables already posted to the handler still
        // hold their own copied maps, but start only the animators still in the running maps.
        endAnimations(pendingAddAnimations);
        endAnimations(pendingChangeAnimations);
        endAnimations(pendingMoveAnimations);
        endAnimations(pendingRemoveAnimations);
        endAnimations(addAnimations);
        endAnimations(changeAnimations);
        endAnimations(moveAnimations);
        endAnimations(removeAnimations);
    }

    private void endAnimations(HashMap<ViewHolder, Animator> anim) {
        // The values are copied and the map cleared before cancelling, so the end listeners find
        // their holder gone from this map, pending or running, and report it finished.
        ArrayList<Animator> animations = new ArrayList<Animator>(anim.values());
        anim.clear();
        for (Animator animation : animations) {
            cancelAnimator(animation);
        }
    }

    @Override
    public boolean isRunning() {
        // Counts pending entries too, so this stays true from the first queued animation until the
        // last entry leaves a map, including the delays before staged starts.
        return (!pendingAddAnimations.isEmpty() ||
                !pendingChangeAnimations.isEmpty() ||
                !pendingMoveAnimations.isEmpty() ||
                !pendingRemoveAnimations.isEmpty() ||
                !addAnimations.isEmpty() ||
                !changeAnimations.isEmpty() ||
                !moveAnimations.isEmpty() ||
                !removeAnimations.isEmpty());
    }

    private void cancelCurrentAnimationIfExists(RecyclerView.ViewHolder item) {
        // to deal with partially executed animations
        cancelAddAnimation(item);
        cancelMoveAnimation(item);
        cancelChangeAnimation(item);
        cancelRemoveAnimation(item);
    }

    private void mergeHashMap(HashMap<ViewHolder, Animator> target, HashMap<ViewHolder, Animator> source) {
        // Copies every entry into the target, replacing any entry for the same holder, then
        // empties the source.
        target.putAll(source);
        source.clear();
    }

    /**
     * Carries the base item bounds plus the text and line side captured by the record methods;
     * text stays null and isLeftLayout stays false when the holder's change type captures nothing.
     */
    public static class MessageItemHolderInfo extends ItemHolderInfo {
        public String text;
        public boolean isLeftLayout;

        public MessageItemHolderInfo(ItemHolderInfo superInfo) {
            // Copies the base fields from the info that SimpleItemAnimator recorded, so this
            // subclass can be returned in its place.
            this.changeFlags = superInfo.changeFlags;
            this.bottom = superInfo.bottom;
            this.top = superInfo.top;
            this.left = superInfo.left;
            this.right = superInfo.right;
        }
    }
}
