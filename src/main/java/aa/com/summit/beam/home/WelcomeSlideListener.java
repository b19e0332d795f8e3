/*
 * Chains two steps on the outer screen: when the animation it listens to ends, the panel view is
 * removed from layout and the background view starts fading out.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for WelcomeScreen entrance.
 */
class WelcomeSlideListener extends AnimationListenerAdapter {

  /** Reference to the outer screen. */
  final SplashScreen splash;


  //------------------------------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------------------------------

  /**
   * @param splash the outer screen.
   */
  WelcomeSlideListener(final SplashScreen splash) {
    this.splash = splash;
  }



  //------------------------------------------------------------------------
  //PUBLIC METHODS
  //------------------------------------------------------------------------

  @Override
  public void onAnimationEnd(final Animation animation) {
    this.splash.panelView.setVisibility(View.GONE);
    // The fade-out object is read from the outer screen, so whatever listener is attached to it
    // there runs when the background finishes fading.
    this.splash.backgroundView.startAnimation(this.splash.fadeOut);
  }

}
