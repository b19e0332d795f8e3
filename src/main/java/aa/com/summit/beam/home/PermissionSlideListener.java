/*
 * Completes the animated removal of the permission startup screen. hidePermissionStartup attaches
 * this listener to the shared slide-out-to-bottom animation before starting it on the full-screen
 * pane. The controller's animating flag is raised while the slide runs, and at its end the pane is
 * hidden and the fragment removed, matching the immediate branch of hidePermissionStartup.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.utils.ModalKey;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for PermissionStartupFragment animation.
 */
class PermissionSlideListener extends AnimationListenerAdapter {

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
  PermissionSlideListener(final SplashScreenController controller) {
    this.controller = controller;
  }



  //------------------------------------------------------------------------
  //PUBLIC METHODS
  //------------------------------------------------------------------------

  @Override
  public void onAnimationStart(final Animation animation) {
    this.controller.animating = true;
  }

  @Override
  public void onAnimationEnd(final Animation animation) {
    this.controller.animating = false;
    // Hidden only after the slide ends, since hiding earlier would cut the slide off.
    this.controller.fullScreenPane.setVisibility(View.GONE);
    this.controller.navigator.removeFragment(ModalKey.PERMISSION_STARTUP.name(), true);
  }
}
