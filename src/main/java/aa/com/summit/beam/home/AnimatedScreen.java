package aa.com.summit.beam.home;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

/**
 * Abstract Class AnimatedScreen.
 * Defines a basic interface for implementing animations.
 */
public abstract class AnimatedScreen {

  // ------------------------------------------------------------------------
  // MEMBER VARIABLES
  // ------------------------------------------------------------------------

  /** Reference to the parent activity. */
  protected WeakReference activityRef;

  /** Whether an animation is occurring or not. */
  protected boolean animating = false;

  /** Slide in animation from bottom. */
  protected final Animation slideInFromBottom =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  1.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // Each screen owns one instance of every animation, and listeners are swapped onto it, so only
    // one use of an animation can run at a time.
    this.slideInFromBottom.setDuration(350);
    this.slideInFromBottom.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide out animation to bottom. */
  protected final Animation slideOutToBottom =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  1.0f);
  {
    // RELATIVE_TO_SELF 1.0 on Y moves the view down by its own height, so a 600px pane ends 600px
    // lower.
    this.slideOutToBottom.setDuration(350);
    this.slideOutToBottom.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide out animation to left. */
  protected final Animation slideOutToLeft =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  -1.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // X goes from 0 to -1.0 of the view's width, taking it fully off the left edge in 350 ms.
    this.slideOutToLeft.setDuration(350);
    this.slideOutToLeft.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide in animation from left. */
  protected final Animation slideInFromLeft =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  -1.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // Starts one full width to the left and ends at its laid-out position.
    this.slideInFromLeft.setDuration(350);
    this.slideInFromLeft.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide out animation to top. */
  protected final Animation slideOutToTop =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  -1.0f);
  {
    // Y ends at -1.0 of the view's height, just above its original top.
    this.slideOutToTop.setDuration(350);
    this.slideOutToTop.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide in animation from top. */
  protected final Animation slideInFromTop =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  -1.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // Starts one height above and settles in place, the mirror of slideOutToTop.
    this.slideInFromTop.setDuration(350);
    this.slideInFromTop.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide out animation to right. */
  protected final Animation slideOutToRight =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  1.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // Moves right by one full width, the mirror of slideOutToLeft.
    this.slideOutToRight.setDuration(350);
    this.slideOutToRight.setInterpolator(new DecelerateInterpolator());
  }

  /** Slide in animation from right. */
  protected final Animation slideInFromRight =
      new TranslateAnimation(Animation.RELATIVE_TO_SELF,  1.0f,Animation.RELATIVE_TO_SELF,  0.0f,
          Animation.RELATIVE_TO_SELF,  0.0f,Animation.RELATIVE_TO_SELF,  0.0f);
  {
    // Enters from one width to the right.
    this.slideInFromRight.setDuration(350);
    this.slideInFromRight.setInterpolator(new DecelerateInterpolator());
  }

  /** Fade out animation. */
  protected final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
  {
    // The fades last 200 ms, shorter than the 350 ms slides; the dialog hide waits on this one.
    this.fadeOut.setDuration(200);
    this.fadeOut.setInterpolator(new DecelerateInterpolator());
  }

  /** Fade in animation. */
  protected final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
  {
    // Goes from fully transparent to opaque, the reverse of fadeOut.
    this.fadeIn.setDuration(200);
    this.fadeIn.setInterpolator(new DecelerateInterpolator());
  }


  // ------------------------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------------------------

  /**
   * Constructor
   */
  public AnimatedScreen() {
  }


  // ------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------

  /**
   * Displays any one of the primary screens.
   *
   * @param screenTag The screen identifier
   * @param args - bundled fragment arguments.
   * @param showAfterAttach - whether to animate the screen in.
   */
  public abstract void showScreen(final String screenTag, final Bundle args, final boolean showAfterAttach);

  /**
   * Hides any one of the primary screens.
   *
   * @param screenTag The screen identifier.
   * @param popStack - whether to animate the screen out.
   */
  protected abstract void hideScreen(final String screenTag, final boolean popStack);

}
