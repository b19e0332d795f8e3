package aa.com.summit.beam.home;

import aa.com.summit.beam.utils.PreferenceKey;
import aa.com.summit.beam.viewhelper.AnimationListenerAdapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for WelcomeScreen exit.
 */
class WelcomeExitListener extends AnimationListenerAdapter {

  /** Reference to the outer screen. */
  final SplashScreen splash;


  // ------------------------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------------------------

  /**
   * @param splash the outer screen.
   */
  WelcomeExitListener(final SplashScreen splash) {
    // Keeps a strong reference to the screen; the listener reads its fields only once the
    // animation ends.
    this.splash = splash;
  }



  // ------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------

  @Override
  public void onAnimationEnd(final Animation animation) {
    // Hiding the container first keeps the welcome content from flashing back before the activity
    // is torn down.
    this.splash.backgroundView.setVisibility(View.GONE);
    // Queues the removal of the incoming-call fragment, as the immediate exit in SplashScreen does.
    this.splash.fragmentsController.addFragmentAsync(PreferenceKey.INCOMING_CALL.name(), false);
    ((AppCompatActivity) this.splash.activityRef.get()).finish();
    ((AppCompatActivity) this.splash.activityRef.get()).overridePendingTransition(-1,  -1);
  }
}
