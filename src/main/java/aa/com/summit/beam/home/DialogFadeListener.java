/*
 * Completes the animated dismissal of the dialog. hideDialog sets this listener on the shared
 * fade-out just before starting that animation on the dialog pane. The controller's animating flag
 * is raised for the fade, and at the end the pane is hidden and the dialog fragment removed, as
 * hideDialog does at once when popStack is false.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.utils.ModalKey;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for DialogFragment fade.
 */
class DialogFadeListener extends AnimationListenerAdapter {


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
  DialogFadeListener(final SplashScreenController controller) {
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
    // Done only at the end, so the fade plays on a visible pane.
    this.controller.dialogPane.setVisibility(View.GONE);
    this.controller.navigator.removeFragment(ModalKey.DIALOG.name(), true);
  }

}
