/*
 * Drives the drag-to-merge gesture for three call lines. The touched line's drop zone lifts and
 * follows the finger, and dropping it on the active line's zone asks the call controller to merge
 * the two lines. selectLine must run first: it picks the active line's views and registers this
 * listener on the other two zones. onTouch then handles ACTION_DOWN, ACTION_MOVE and ACTION_UP,
 * with finishDragging closing each gesture. The helper listener classes read and write this
 * object's package-private fields, mainly the flags that keep overlapping animations from
 * restarting, and a short drag counts as a click that switches lines.
 */
package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.LineManager;
import aa.com.summit.beam.controllers.DialerInCallController;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

public class LineDragListener implements View.OnTouchListener{

    private final RelativeLayout containerLayout;

    /**
     * The per-line views come in parallel sets of three. selectLine takes one from each set for
     * the active line, while onTouch takes the touched line's layout, zone and body.
     */
    private final RelativeLayout lineOneLayout,lineTwoLayout,lineThreeLayout;

    private final FrameLayout lineOneDropZone,lineTwoDropZone,lineThreeDropZone;

    private final ImageView lineOneIcon,lineTwoIcon,lineThreeIcon;

    private final View lineOneBody,lineTwoBody,lineThreeBody;


    private final View lineOneSecondary, lineTwoSecondary, lineThreeSecondary;


    private final View lineOneFade, lineTwoFade, lineThreeFade;


    private final TextView lineOneStatus, lineTwoStatus, lineThreeStatus;


    /**
     * Faded in once a drag passes 100 px on an available line, and faded out when the drag
     * finishes.
     */
    private final RelativeLayout mergeHint;

    private final ImageView mergeIcon;

    /**
     * Package-private so MergeAnimationListener and ShrinkAnimationListener can change its text
     * and fade in its parent.
     */
    final TextView hintText;

    /**
     * primaryRow belongs to the active line. lastTarget is the zone whose return animation sits in
     * activeAnimator. alphaTarget is the touched line's body, hidden while its zone is lifted.
     */
    View primaryRow, lastTarget, alphaTarget;

    private View secondaryRow;

    private View fadeView;

    /**
     * Active line's status view, chosen by selectLine and temporarily showing the merge prompt
     * during a preview.
     */
    TextView statusText;

    ImageView avatarImage;

    /**
     * startX/startY hold the touched view's position at touch-down. lineIndex is the touched line
     * (1 to 3), and lineId is the active line from selectLine.
     */
    private int startX = 0, startY =0, lineIndex, lineId;

    /**
     * Active status text saved at touch-down; ShrinkAnimationListener puts it back after a merge
     * preview is undone.
     */
    String originalText;

    private FrameLayout activeContainer;

    /**
     * mergePromptShown limits the drag hint to one fade-in per gesture. isInDropView is true while
     * the dragged zone sits snapped over the active zone.
     */
    private boolean mergePromptShown = false, clickHandled, isInDropView;

    /**
     * Gates both the merge preview in updateIntersection and the hint fade-ins in the merge and
     * shrink listeners.
     */
    boolean isMergeEnabled = true;

    /**
     * Set when the dragged rectangle reaches the container's right or bottom edge, so
     * finishDragging runs once at that moment instead of on every move.
     */
    private boolean hasDragExited = false;

    /**
     * Raw screen coordinates. Translation is current minus down, so movement does not depend on
     * the view's own layout position.
     */
    private int downRawX,downRawY,currentRawX, currentRawY;

    /**
     * Set and cleared by the helper listeners so an animation of the same kind is not started
     * while one is running.
     */
    boolean isTranslating, isMergeAnimating, isUnmergeAnimating, isMovingToTop;

    /**
     * The animation currently moving a dragged zone: either the catch-up from moveView or the
     * return from LineMergeRunnable. It is cancelled before being replaced.
     */
    AnimatorSet activeAnimator;

    /**
     * Active avatar's background captured at touch-down; BackgroundRestoreListener restores it
     * when given id 0.
     */
    Drawable originalBackground;

    /**
     * Touched line's drop zone; LineMergeRunnable copies it into lastTarget when the return move
     * starts.
     */
    FrameLayout targetLayout;

    public LineDragListener(RelativeLayout containerLayout,
                            RelativeLayout lineOneLayout,
                            RelativeLayout lineTwoLayout,
                            RelativeLayout lineThreeLayout,
                            FrameLayout lineOneDropZone,
                            FrameLayout lineTwoDropZone,
                            FrameLayout lineThreeDropZone,
                            ImageView lineOneIcon,
                            ImageView lineTwoIcon,
                            ImageView lineThreeIcon,
                            View lineOneBody,
                            View lineTwoBody,
                            View lineThreeBody,
                            RelativeLayout mergeHint,
                            ImageView mergeIcon,
                            TextView hintText,
                            View lineOneSecondary,
                            View lineTwoSecondary,
                            View lineThreeSecondary,
                            View lineOneFade,
                            View lineTwoFade,
                            View lineThreeFade,
                            TextView lineOneStatus,
                            TextView lineTwoStatus,
                            TextView lineThreeStatus) {

        // CONTAINER
        this.containerLayout = containerLayout;

        // LINE LAYOUTS
        this.lineOneLayout = lineOneLayout;
        this.lineTwoLayout = lineTwoLayout;
        this.lineThreeLayout = lineThreeLayout;

        // DROP ZONES
        this.lineOneDropZone = lineOneDropZone;
        this.lineTwoDropZone = lineTwoDropZone;
        this.lineThreeDropZone = lineThreeDropZone;

        // ICONS
        this.lineOneIcon = lineOneIcon;
        this.lineTwoIcon = lineTwoIcon;
        this.lineThreeIcon = lineThreeIcon;

        // BODIES
        this.lineOneBody = lineOneBody;
        this.lineTwoBody = lineTwoBody;
        this.lineThreeBody = lineThreeBody;

        // SECONDARIES
        this.lineOneSecondary = lineOneSecondary;
        this.lineTwoSecondary = lineTwoSecondary;
        this.lineThreeSecondary = lineThreeSecondary;

        // FADE VIEWS
        this.lineOneFade = lineOneFade;
        this.lineTwoFade = lineTwoFade;
        this.lineThreeFade = lineThreeFade;

        // STATUS TEXTS
        this.lineOneStatus = lineOneStatus;
        this.lineTwoStatus = lineTwoStatus;
        this.lineThreeStatus = lineThreeStatus;

        // MERGE UI
        this.mergeHint = mergeHint;
        this.mergeIcon = mergeIcon;
        this.hintText = hintText;

        isTranslating = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isTouchHandled = true;
        // Masking strips the pointer-index bits, so only the action code is compared.
        int et = event.getAction() & MotionEvent.ACTION_MASK;
        if (et == MotionEvent.ACTION_DOWN) {
            Log.log("LineDragListener : onTouch: ACTION_DOWN: x=", event.getX(), ", y=", event.getY());
            clickHandled = false;
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();

            // The tag decides which line was touched. A tag matching none of the three leaves
            // targetLayout, alphaTarget and lineIndex as they were from the last touch.
            String tag = v.getTag().toString();

            if ("lineOneTag".equals(tag)) {
                lineOneLayout.bringToFront();
                targetLayout = lineOneDropZone;
                alphaTarget = lineOneBody;
                lineIndex = 1;
            } else if ("lineTwoTag".equals(tag)) {
                lineTwoLayout.bringToFront();
                targetLayout = lineTwoDropZone;
                alphaTarget = lineTwoBody;
                lineIndex = 2;
            } else if ("lineThreeTag".equals(tag)) {
                lineThreeLayout.bringToFront();
                targetLayout = lineThreeDropZone;
                alphaTarget = lineThreeBody;
                lineIndex = 3;
            }


            if (statusText != null)
                originalText = statusText.getText().toString();
            // finishDragging compares the final position against these values to tell a click from
            // a drag.
            startX = (int) v.getX();
            startY = (int) v.getY();

            // Only the return of the zone being grabbed again is cancelled, so it stops where it
            // is; another zone's return keeps running.
            if (activeAnimator != null && lastTarget == targetLayout)
                activeAnimator.cancel();

            lastTarget = null;

            animateLift(v);

            // Captured before the flash so the later flash with id 0 has something to restore.
            originalBackground = avatarImage.getBackground();
            // The merge background appears only for an available line, and finishDragging checks
            // the same condition before restoring it.
            if (LineManager.getInstance().isLineAvailable(lineIndex))
                flashAvatarBackground(R.drawable.aa_avatar_line_merge);

        } else if (et == MotionEvent.ACTION_MOVE) {
            currentRawX = (int) event.getRawX();
            currentRawY = (int) event.getRawY();

            // The drop target is the active zone's bounds, extended right and down by the dragged
            // view's height.
            final Rect dropZone = new Rect();
            dropZone.left = activeContainer.getLeft();
            dropZone.top = activeContainer.getTop();
            dropZone.bottom = activeContainer.getBottom() + v.getHeight();
            dropZone.right = activeContainer.getRight() + v.getHeight();

            // Where the dragged view would sit after moving by the finger's travel. Example: left
            // 40, down at x 300, now at x 360 gives area.left 100.
            final Rect area = new Rect();
            area.left = v.getLeft() + currentRawX - downRawX;
            area.top = v.getTop() + currentRawY - downRawY;
            area.right = area.left + v.getWidth();
            area.bottom = area.top +v.getHeight();

            // Straight-line finger travel in pixels. Moving 60 right and 80 down gives exactly
            // 100, which does not pass the strict check below.
            double distance = Math.sqrt((downRawX - currentRawX) * (downRawX - currentRawX) + (downRawY - currentRawY) * (downRawY - currentRawY));

            boolean isLineAvailable = LineManager.getInstance().isLineAvailable(lineIndex);
            if (distance > 100 && ! mergePromptShown && isLineAvailable) {
                mergePromptShown = true;
                hintText.setText(R.string.dialer_incall_drag_to_merge);
                fadeIn((View)mergeHint);
            }

            // Only the right and bottom edges of the container end the drag early.
            if (area.right >= containerLayout.getRight() ||
                    area.bottom >= containerLayout.getBottom()) {
                // Keeps finishDragging to a single call while the finger stays past the edge;
                // moving back inside clears the flag.
                if (! hasDragExited) {
                    hasDragExited = true;
                    finishDragging(v);
                }

            } else {
                hasDragExited = false;
                updateIntersection(dropZone, area, v, activeContainer);
            }
        } else if (et == MotionEvent.ACTION_UP) {
            finishDragging(v);

        } else {
            // Other actions, such as ACTION_CANCEL, are reported unhandled and run no cleanup.
            isTouchHandled = false;
        }

        return isTouchHandled;
    }

    private void finishDragging(View v) {
        // A short drag inside the container counts as a click that switches to the touched line
        if (! hasDragExited) {
            // Measured from the view's position rather than the finger's, since translation moves
            // X and Y. A view dragged 30 right and 40 down gives 50, which is under the 100 px
            // click threshold.
            int distance = (int)Math.sqrt((v.getX() - startX) * (v.getX() - startX) + (v.getY() - startY) * (v.getY() - startY));
            Log.log("AvatarDragListener: onDrag: ACTION_DRAG_ENDED: distance=", distance);
            if (distance < 100 && ! clickHandled) {
                Log.log("AvatarDragListener: onDrag: ACTION_DRAG_ENDED: CLICK:");
                // Removing the listeners on all three zones stops further touches until selectLine
                // registers them again.
                lineOneDropZone.setOnTouchListener(null);
                lineTwoDropZone.setOnTouchListener(null);
                lineThreeDropZone.setOnTouchListener(null);

                DialerInCallController.getInstance().switchLine(lineIndex);
            }
        }

        // Id 0 makes BackgroundRestoreListener put back the saved background, undoing the
        // touch-down flash under the same condition.
        if (LineManager.getInstance().isLineAvailable(lineIndex))
            flashAvatarBackground(0);


        Log.log("AvatarDragListener: finishDragging: isAvatarInDropView=", isInDropView, " hasDragExited=", hasDragExited);
        // A merge needs all three: the view snapped over the active zone, a drag that did not end
        // at the container edge, and the controller's approval. Every path shrinks the active zone
        // and scales the dragged view.
        if (isInDropView) {
            boolean isAbleToMergeCall = DialerInCallController.getInstance().isAbleToMergeCall(lineId, lineIndex);
            Log.log("AvatarDragListener: finishDragging: ", " isAbleToMergeCall=", isAbleToMergeCall);

            if (! hasDragExited && isAbleToMergeCall) {
                // mergeCall2 is requested as soon as the shrink-to-zero starts, without waiting
                // for the animation to finish.
                animateShrink(activeContainer);
                animateDropScale(v, true);
                DialerInCallController.getInstance().mergeCall2(lineIndex, lineId);

            } else {
                animateShrink(activeContainer);
                animateDropScale(v, false);
            }
        } else {
            animateShrink(activeContainer);
            animateDropScale(v, false);
        }

        // Cleared so the next gesture can show the hint again; the fade-out leaves the hint GONE.
        mergePromptShown = false;
        fadeOut((View)mergeHint);
    }

    /**
     * Scales the view to 0 over 550 ms for a merge, or back to 1 over 200 ms otherwise. After the
     * delay (550 ms for a merge, none otherwise) it posts LineMergeRunnable to return the view to
     * its place. new Handler() binds to the calling thread's looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    public void animateDropScale(View v, boolean isMerge) {
        float endSize = (isMerge ? 0.0f : 1.0f);
        int delay = (isMerge ? 550 : 0);
        int duration = (isMerge ? 550 : 200);

        ObjectAnimator animatorWidth = ObjectAnimator.ofFloat(v, View.SCALE_X, endSize);
        ObjectAnimator animatorHeight = ObjectAnimator.ofFloat(v, View.SCALE_Y, endSize);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorWidth, animatorHeight);
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();

        Handler handler = new Handler();
        handler.postDelayed(new LineMergeRunnable(this,v), delay);

    }

    /**
     * Grows the touched zone to 1.5x and fades its line body to 0 over 200 ms; LineMergeRunnable
     * later fades the body back to 1.
     */
    public void animateLift(View v) {
        ObjectAnimator animatorWidth;
        ObjectAnimator animatorHeight;

        v.bringToFront(); // float above all other drop zones

        animatorWidth = ObjectAnimator.ofFloat(v, View.SCALE_X, 1.5f);
        animatorHeight = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1.5f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(alphaTarget, View.ALPHA, 0.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorWidth, animatorHeight, animatorAlpha);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Toggles view state depending on intersection
     */
    public void updateIntersection(Rect dropZone, Rect area, View v, final FrameLayout activeDropZone) {
        // The preview needs both the active line (lineId) and the touched line (lineIndex) to be
        // available.
        boolean isActiveLineMergeable = LineManager.getInstance().isLineAvailable(this.lineId);
        boolean isTouchedLineMergeable = LineManager.getInstance().isLineAvailable(this.lineIndex);
        Log.log("LineDragListener: toggleViewIntersect: isActiveLineMergeable=", isActiveLineMergeable, ", isTouchedLineMergeable=", isTouchedLineMergeable);
        if (Rect.intersects(dropZone, area) && isMergeEnabled && isActiveLineMergeable && isTouchedLineMergeable) {
            // don't need to resize again if it's already in drop view
            if (! isInDropView) {
                isInDropView = true;

                // Stops a pending return or catch-up so it cannot pull the view away from the
                // snap.
                if (activeAnimator != null)
                    activeAnimator.cancel();

                ObjectAnimator animatorWidth = ObjectAnimator.ofFloat(activeDropZone, View.SCALE_X, 2.0f);
                ObjectAnimator animatorHeight = ObjectAnimator.ofFloat(activeDropZone, View.SCALE_Y, 2.0f);
                // Half the height gained by doubling, because scaling pivots on the center. A 100
                // px zone grows by 100, so the rows move down 50.
                int scaledYTranslation = (int)((activeDropZone.getHeight() * 2.0f - activeDropZone.getHeight()) / 2.0f);
                ObjectAnimator animatorTextY = ObjectAnimator.ofFloat(primaryRow, View.TRANSLATION_Y, scaledYTranslation);
                ObjectAnimator animatorSecondaryY = ObjectAnimator.ofFloat(secondaryRow, View.TRANSLATION_Y, scaledYTranslation);
                ObjectAnimator animatorTextAlpha = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 0.0f);

                statusText.setText(R.string.dialer_incall_merge);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorWidth, animatorHeight, animatorTextY,animatorSecondaryY, animatorTextAlpha);
                set.setDuration(200);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new MergeAnimationListener(this));
                // While MergeAnimationListener holds isMergeAnimating, re-entering the zone starts
                // neither a second enlarge nor a snap.
                if (! isMergeAnimating) {
                    set.start();
                    animateSnapToLayout(v, activeDropZone);
                }

                Log.log("LineDragListener: toggleViewIntersect: true:");
            }

        } else if (! isTranslating) {

            // This branch is skipped while isTranslating is set, so a running snap or catch-up
            // keeps control of the view.
            if (isInDropView) {
                animateShrink(activeDropZone);
            }

            moveView(v, currentRawX, currentRawY);
        }
    }

    /**
     * Moves the dragged view onto the active zone's X and Y over 200 ms with a slight overshoot.
     * ViewOnTopListener sets isMovingToTop while it runs, so a second snap is skipped.
     */
    public void animateSnapToLayout(View v, final FrameLayout activeDropZone) {
        Log.log("LineDragListener: addViewOnTop");
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, View.X, activeDropZone.getX());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, View.Y, activeDropZone.getY());

        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new OvershootInterpolator(1.0f));
        set.playTogether(animatorX,animatorY);
        set.addListener(new ViewOnTopListener(this));
        if (! isMovingToTop)
            set.start();
    }

    /**
     * Reverses the enlarge from updateIntersection: zone back to 1x, rows to translation 0, fade
     * view to full alpha. It is skipped while ShrinkAnimationListener holds isUnmergeAnimating.
     */
    private void animateShrink(final FrameLayout activeDropZone) {
        Log.log("LineDragListener: viewShrink");
        ObjectAnimator animatorWidth = ObjectAnimator.ofFloat(activeDropZone, View.SCALE_X, 1.0f);
        ObjectAnimator animatorHeight = ObjectAnimator.ofFloat(activeDropZone, View.SCALE_Y, 1.0f);
        ObjectAnimator animatorTextY = ObjectAnimator.ofFloat(primaryRow, View.TRANSLATION_Y, 0);
        ObjectAnimator animatorSecondaryY = ObjectAnimator.ofFloat(secondaryRow, View.TRANSLATION_Y, 0);
        ObjectAnimator animatorTextAlpha = ObjectAnimator.ofFloat(fadeView, View.ALPHA, 1.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorWidth, animatorHeight, animatorTextY, animatorSecondaryY, animatorTextAlpha);
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new ShrinkAnimationListener(this));
        if (! isUnmergeAnimating)
            set.start();
    }

    public void selectLine(int lineId) {
        // Maps dynamic lineId to UI components
        this.lineId = lineId;
        // An id outside 1 to 3 records lineId but keeps the previously chosen active views.
        if(lineId == 1) {
            this.activeContainer = this.lineOneDropZone;
            this.avatarImage = this.lineOneIcon;
            this.primaryRow = this.lineOneBody;
            this.secondaryRow = this.lineOneSecondary;
            this.fadeView = this.lineOneFade;
            this.statusText = this.lineOneStatus;
        } else if(lineId == 2) {
            this.activeContainer = this.lineTwoDropZone;
            this.avatarImage = this.lineTwoIcon;
            this.primaryRow = this.lineTwoBody;
            this.secondaryRow = this.lineTwoSecondary;
            this.fadeView = this.lineTwoFade;
            this.statusText = this.lineTwoStatus;
        } else if(lineId == 3) {
            this.activeContainer = this.lineThreeDropZone;
            this.avatarImage = this.lineThreeIcon;
            this.primaryRow = this.lineThreeBody;
            this.secondaryRow = this.lineThreeSecondary;
            this.fadeView = this.lineThreeFade;
            this.statusText = this.lineThreeStatus;
        }

        // Every zone gets the listener and then the active zone's is removed, so only the other
        // lines can be dragged onto it.
        lineOneDropZone.setOnTouchListener(this);
        lineTwoDropZone.setOnTouchListener(this);
        lineThreeDropZone.setOnTouchListener(this);
        if(this.activeContainer != null)
            this.activeContainer.setOnTouchListener(null);
    }

    /**
     * Right after leaving the drop view, a 100 ms animation carries the view from its snapped spot
     * to the finger, and isTranslating blocks updates until DragEndListener clears it. Otherwise
     * translation is set directly from finger travel: down at 300, now at 360 gives translationX
     * 60.
     */
    private void moveView(View v, int xPos, int yPos) {
        if (isInDropView) {
            isTranslating = true;
            isInDropView = false;
            activeAnimator = new AnimatorSet();
            activeAnimator.setInterpolator(new LinearInterpolator());

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, xPos - downRawX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, yPos - downRawY);

            activeAnimator.setDuration(100);
            activeAnimator.playTogether(animatorX, animatorY);
            activeAnimator.addListener(new DragEndListener(this));
            activeAnimator.start();
        } else {
            // translate current x & y positions to the customize xPos and yPos coordinates
            v.setTranslationX(xPos - downRawX);
            v.setTranslationY(yPos - downRawY);
        }
    }

    /**
     * Fades the avatar to 0 and back to 1 over 100 ms each; the background changes as the fade-in
     * starts, while the avatar is invisible.
     */
    private void flashAvatarBackground(int id) {
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(avatarImage, View.ALPHA, 0.0f);
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(avatarImage, View.ALPHA, 1.0f);
        animatorIn.addListener(new BackgroundRestoreListener(this,id));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.setInterpolator(new LinearInterpolator());
        set.playSequentially(animatorOut, animatorIn);
        set.start();
    }

    /**
     * Always starts from alpha 0. ShowViewListener makes the view visible as the fade starts,
     * since fadeOut may have left it GONE.
     */
    final void fadeIn(View v) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, View.ALPHA, 0.0f, 1.0f);
        fadeIn.setDuration(400);
        fadeIn.addListener(new ShowViewListener(this,v));
        fadeIn.start();
    }

    /**
     * Always starts from alpha 1; HideViewListener sets the view GONE once the fade-out ends.
     */
    private void fadeOut(View v) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(v, View.ALPHA, 1.0f, 0.0f);
        fadeOut.setDuration(400);
        fadeOut.addListener(new HideViewListener(this,v));
        fadeOut.start();
    }
}
