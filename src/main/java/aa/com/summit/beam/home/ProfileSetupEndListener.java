/*
 * Restores the default status bar colour once the profile setup screen has finished sliding in.
 * showProfileSetup sets this listener on the shared slide-in-from-bottom animation, replacing any
 * earlier listener, only when the screen is animated in.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.AppState;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * AnimationListener for ProfileSetupFragment animation.
 */
class ProfileSetupEndListener extends AnimationListenerAdapter {

  /** Reference to the animation trigger. */
  final SplashScreenController controller;


  //------------------------------------------------------------------------
  // CONSTRUCTORS
  //------------------------------------------------------------------------

  /**
   * Constructor
   *
   * @param controller the controller that started the animation.
   */
  ProfileSetupEndListener(final SplashScreenController controller) {
    this.controller = controller;
  }



  //------------------------------------------------------------------------
  //PUBLIC METHODS
  //------------------------------------------------------------------------

  @Override
  public void onAnimationEnd(final Animation animation) {
    // Only onAnimationEnd is overridden, so the start of the slide leaves the controller's
    // animating flag untouched.
    NotificationBarController.getInstance().applyStatusBarColor((Activity) this.controller.activityRef.get(), AppState.DEFAULT);
  }
}
