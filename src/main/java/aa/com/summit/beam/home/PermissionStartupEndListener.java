/*
 * Restores the default status bar colour once the permission startup screen has finished sliding
 * in. showPermissionStartup sets this listener on the shared slide-in-from-bottom animation,
 * replacing any earlier listener, only when that screen is animated in.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.AppState;
import aa.com.summit.beam.controllers.NotificationBarController;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * AnimationListener for PermissionStartupFragment animation.
 */
class PermissionStartupEndListener extends AnimationListenerAdapter {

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
  PermissionStartupEndListener(final SplashScreenController controller) {
    this.controller = controller;
  }



  //------------------------------------------------------------------------
  //PUBLIC METHODS
  //------------------------------------------------------------------------

  @Override
  public void onAnimationEnd(final Animation animation) {
    // The activity is read from the controller's weak reference when the animation ends rather
    // than kept here, so this listener holds no activity of its own.
    NotificationBarController.getInstance().applyStatusBarColor((Activity) this.controller.activityRef.get(), AppState.DEFAULT);
  }
}
