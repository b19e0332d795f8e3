/*
 * Completes the animated removal of the provisioning screen. hideProvisioning sets this listener
 * on the shared slide-out-to-bottom animation, replacing any listener left there by another hide
 * call, then starts the slide on the full-screen pane. The controller's animating flag is raised
 * during the slide, and at its end the pane is hidden and the provisioning fragment removed.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.utils.ModalKey;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for ProvisioningFragment animation.
 */
class ProvisioningSlideListener extends AnimationListenerAdapter {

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
  ProvisioningSlideListener(final SplashScreenController controller) {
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
    // Hidden only now so the slide stays visible.
    this.controller.fullScreenPane.setVisibility(View.GONE);
    this.controller.navigator.removeFragment(ModalKey.PROVISIONING.name(), true);
  }
}
