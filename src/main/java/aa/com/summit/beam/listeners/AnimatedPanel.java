package aa.com.summit.beam.listeners;

import aa.com.summit.beam.controllers.DialerInCallController;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

/**
 * Handle the touch events for the drag gesture and manage
 * the animations while the user drags the avatar for a call transfer.
 */
public class AnimatedPanel implements View.OnTouchListener {

	final private View sourceView; // The avatar body view.
	final private ImageView avatarView; // The avatar image view.
	final private View avatarBackground; // The avatar background view.
	final private View labelView; // The avatar label under the avatar. 
	final private View ringView; // The ring view surrounding the avatar.
	final private View dropZone; // The area the drag must stay within.
    
     /** Indicates the drag is beyond the acceptable region. */
     private boolean outsideTarget = false;
     
     /** Indicates the drag is over the target. */
     private boolean overTarget = false;
     
     /** The coordinates of the drag where the user touched the screen. */
     private int touchDownX, touchDownY;
     
     /** The boundaries around the ring zone. */
     private Rect bounds;
     
     /** Flag for dragging state. */
     private boolean dragging;
     
     /** Flag for animating state. */
     boolean returning;
     
 	/** The animated set to use for the slide animation. */
 	private AnimatorSet slideAnimator;
     
     public AnimatedPanel(View sourceView, ImageView avatarView, View avatarBackground, View labelView, View ringView, View dropZone) {
        this.sourceView = sourceView;
        this.avatarView = avatarView;
        this.avatarBackground = avatarBackground;
		this.labelView = labelView;
		this.ringView = ringView;
		this.dropZone = dropZone;
		this.returning = false;
     }

	/**
	 * Handles the drag of the avatar panel.
	 * 
	 * <p>On {@link MotionEvent#ACTION_DOWN} the touch coordinates are recorded,
	 * the panel is brought to the front, the target bounds are computed and
	 * the panel is scaled up.</p>
	 * 
	 * <p>On {@link MotionEvent#ACTION_MOVE} the panel snaps onto the target
	 * when it intersects the target bounds, otherwise it follows the finger.
	 * Leaving the drop zone finishes the drag.</p>
	 * 
	 * <p>On {@link MotionEvent#ACTION_UP} the drag is finished.</p>
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean retval = false;
		// Masking drops the pointer-index bits, so only the action code is compared.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Raw screen coordinates are used because view-relative ones shift as the view itself
			// moves under the finger.
			touchDownX = (int) event.getRawX();
			touchDownY = (int) event.getRawY();
			dragging = false;
			outsideTarget = false;
			
			// Bring the avatar in front of other views.
			v.bringToFront();

			// Bound the zone a little wider so the avatar doesn't have to be
			// perfect with the drag.
			bounds = new Rect();
			// Bounds are sourceView's layout edges plus 30 px: left 100, top 200, right 180,
			// bottom 280 gives 70, 170, 210, 310.
			bounds.left = sourceView.getLeft() - 30;
			bounds.top = sourceView.getTop() - 30;
			bounds.bottom = sourceView.getBottom() + 30;
			bounds.right = sourceView.getRight() + 30;

			// Scale up the avatar panel while it is held.
			animateScale(v, 1.1f);
			
			// Hide the avatar image and show the dashed background.
			avatarView.setVisibility(View.INVISIBLE);
			avatarBackground.setBackgroundResource(R.drawable.aa_dialer_incall_transfer_avatar_small_background_dash);
			
			// Returning true on ACTION_DOWN keeps the move and up events coming to this listener.
			retval = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// Current touch coordinates.
			int x2 = (int) event.getRawX();
			int y2 = (int) event.getRawY();

			// Create a rectangle for the current position.
			Rect dragRect = new Rect();
			// This is where v would sit after following the finger: left 50, touched at x 300 and
			// now at 340 gives left 90; with width 80 the right edge is 170.
			dragRect.left = v.getLeft() + x2 - touchDownX;
			dragRect.top = v.getTop() + y2 - touchDownY;
			dragRect.right = dragRect.left + v.getWidth();
			dragRect.bottom = dragRect.top + v.getHeight();

			// Only the right and bottom edges are compared with the drop zone.
			if (dragRect.right < dropZone.getRight() && dragRect.bottom < dropZone.getBottom()) {
				
				// Check if the user is over the target zone and
				// snap the avatar panel over the ring.
				if (Rect.intersects(bounds, dragRect)) {
					overTarget = true;
					outsideTarget = false;

					// Snap the panel onto the target when it first enters it.
					if (!dragging) {
						// dragging stays false until the first snap, so the snap runs once per
						// entry; a running slide is cancelled so it does not fight the snap.
						if (slideAnimator!=null)
							this.slideAnimator.cancel();
						int viewX = sourceView.getLeft();
						int viewY = sourceView.getTop();						
						this.dragging = true;
						animateTo(v, viewX, viewY);
						
						// A centre pivot keeps the enlarged avatar centred over the ring.
						sourceView.setPivotX(sourceView.getWidth() / 2);
						sourceView.setPivotY(sourceView.getHeight() / 2);
						animateScale(sourceView, 1.2f);
						
						// This is 10 dp in pixels for the current density, e.g. 20 px at density
						// 2.
						int yLabel =  AvatarUtils.dpToPx(UIController.getCurrentActivity(), 10.0f);
						labelView.animate().translationY(yLabel).setDuration(200).setInterpolator(new LinearInterpolator()).start();
						
						// Hide the ring while we are over the view.
		                if (ringView.getVisibility() != View.GONE) {
		            		ringView.setVisibility(View.GONE);
		                }
					}

				} else {
					
					outsideTarget = false;
					
	                if (ringView.getVisibility() != View.VISIBLE) {
	            		ringView.setVisibility(View.VISIBLE);
	                }

					// returning is set by the slide started in dragTo and cleared in
					// finishDragging; while it is set, moves leave the view where the slide puts
					// it.
					if(!returning) {
						dragTo(v, x2, y2);
					}

					// Check if the user was over the target zone while dragging.
					if(overTarget) {
						sourceView.setPivotX(sourceView.getWidth() / 2);
						sourceView.setPivotY(sourceView.getHeight() / 2);
						animateScale(sourceView, 1.0f);
						
						ringView.setPivotX(ringView.getWidth() / 2);
						ringView.setPivotY(ringView.getHeight() / 2);
						animateScale(ringView, 1.0f);
						
						labelView.animate().translationY(0).setDuration(200).setInterpolator(new LinearInterpolator()).start();
						overTarget = false;
					}
				}

			} else {
				// This guard runs finishDragging once per exit from the drop zone, not on every
				// move outside it.
				if(outsideTarget == false) {
					outsideTarget = true;
					finishDragging(v);
				}
			}

			retval = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Every release finishes the drag; a release while still snapped on the target
			// prepares the transfer.
			finishDragging(v);
			retval = true;
			break;
		}
		}
		return retval;
	}
	
	private void finishDragging(View v) {
        Log.log(new Object[] { "CallTransferDragListener", " finishDragging"});
        
        // Prepare the transfer if the drag ended over the target zone.
		if (dragging && !outsideTarget) {
			DialerInCallController.getInstance().consultativeTransferPrepare();
		} else {

			if (slideAnimator!=null)
				this.slideAnimator.cancel();

			// Reset the avatar panel.			
			animateScale(v, 1.0f);		// Avatar panel
			sourceView.setPivotX(sourceView.getWidth() / 2);
			sourceView.setPivotY(sourceView.getHeight() / 2);
			animateScale(sourceView, 1.0f);	// Avatar
			ringView.setPivotX(ringView.getWidth() / 2);
			ringView.setPivotY(ringView.getHeight() / 2);
			animateScale(ringView, 1.0f);	// Ring
			labelView.animate().translationY(0).setDuration(200).setInterpolator(new LinearInterpolator()).start();
			returning = false;
			// The "x" property is left plus translationX, so animating to getLeft() brings the
			// translation back to 0.
			animateTo(v, v.getLeft(), v.getTop());
			
			// Show the ring again and reset the image.
            if (ringView.getVisibility() != View.VISIBLE) {
                ringView.setVisibility(View.VISIBLE);
            }
			avatarView.setVisibility(View.VISIBLE);
			avatarBackground.setBackgroundResource(R.drawable.aa_dialer_incall_transfer_avatar_small_background_stroke);
		}
	}
	

	/**
	 * This animates the view to a certain coordinate on the screen with a bounce effect.
	 */
	private void animateTo(View view, int x, int y) {
		// The "x" and "y" properties are left and top plus translation, in the parent's
		// coordinates.
		ObjectAnimator animTranslateX = ObjectAnimator.ofFloat(view, "x", x);
		ObjectAnimator animTranslateY = ObjectAnimator.ofFloat(view, "y", y);
			
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.setDuration(300);
		// A tension of 1 overshoots the target slightly before settling within the 300 ms.
		animSetXY.setInterpolator(new OvershootInterpolator(1f));
		animSetXY.playTogether(animTranslateX, animTranslateY);
		animSetXY.addListener(new AnimationStartFlagListener(this));
		animSetXY.start();
	}
	
	/**
	 * This will scale the view based on the transform.
	 */
	private void animateScale(View view, float transform) {
		ObjectAnimator aniScaleX = ObjectAnimator.ofFloat(view, "scaleX", transform);
	    ObjectAnimator aniScaleY = ObjectAnimator.ofFloat(view, "scaleY", transform);
		    
	    AnimatorSet animatorSetXY = new AnimatorSet();
	    animatorSetXY.playTogether(aniScaleX, aniScaleY);
	    animatorSetXY.setDuration(200);
	    animatorSetXY.setInterpolator(new DecelerateInterpolator());
	    animatorSetXY.start();
	}
	
    /**
     * This moves the view with the drag, animating the first move after
     * leaving the target.
	 */
	private void dragTo(View view, int x, int y) {
		
		// dragging here means the panel was snapped; the first move off the target slides over 100
		// ms instead of jumping.
		if(dragging) {
			returning = true;
			dragging = false;

			// Create a new slide animator where it keeps track of the drag.
			slideAnimator = new AnimatorSet();
			slideAnimator.setInterpolator(new LinearInterpolator());

			// The translation equals the finger's offset since ACTION_DOWN, e.g. touched at x 300
			// and now at 340 gives 40.
			ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", x - touchDownX);
			ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", y - touchDownY);

			// Set the animation end listener to reset values.
			slideAnimator.setDuration(100);
			slideAnimator.playTogether(translateX, translateY);
			slideAnimator.addListener(new AnimationEndFlagListener(this));
			slideAnimator.start();

		} else {
			// Just keep track of the drag. 
			view.setTranslationX(x - touchDownX);
			view.setTranslationY(y - touchDownY);
		}
	}
}
