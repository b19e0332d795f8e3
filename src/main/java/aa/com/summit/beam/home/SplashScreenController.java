package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.home.navigation.tasks.ShowScreenTask;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.ModalKey;
import com.meldevo.beam.views.SplashActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Singleton SplashScreenController.
 * Controls the various screens and their transitions on top of SplashActivity.
 */
public class SplashScreenController extends AnimatedScreen {

  // ------------------------------------------------------------------------
  // MEMBER VARIABLES
  // ------------------------------------------------------------------------

  /** Instance **/
  private static SplashScreenController instance = null;

  /** KeyboardController to hide the keyboard */
  private final KeyboardController helper = KeyboardController.getInstance();
  /** UI Container for the full screen fragments. */
  View fullScreenPane;
  /** UI Container for the dialog fragments. */
  View dialogPane;
  /** FragmentNavigator. */
  final FragmentNavigator navigator = FragmentNavigator.getInstance();
  /** Main container. */
  private View mainContainer;


  // ------------------------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------------------------

  /**
   * Constructor
   */
  protected SplashScreenController() {
  }

  /**
   * Singleton accessor
   *
   * @return instance
   */
  public static SplashScreenController getInstance() {
    // Lazy creation with no locking; it relies on calls coming only from the UI thread.
    if (instance == null) {
      instance = new SplashScreenController();
    }
    return instance;
  }



  // ------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------

  /**
   * Attaches the controller to the views of the SplashActivity.
   *
   * @param activity - Reference to the spawning activity
   * @param deviceType - Type of device
   */
  public void attach(final SplashActivity activity, final DeviceType deviceType) {
    // A weak reference lets the singleton outlive the activity without keeping it in memory, so
    // get() may return null after the activity is destroyed.
    this.activityRef = new WeakReference(activity);
    this.mainContainer = activity.findViewById(R.id.main_container);
    this.fullScreenPane = activity.findViewById(R.id.full_screen_pane);
    this.dialogPane = activity.findViewById(R.id.full_screen_pane_dialog);
    // The ids given to the navigator must be the same views looked up above, or panes and
    // fragments get out of step.
    this.navigator.setContainers(activity, R.id.main_container, R.id.full_screen_pane, R.id.full_screen_pane_dialog);
  }

  /**
   * Shows again the screens saved by the navigator.
   */
  public void restoreScreens() {
    final FragmentNavigator mngr = this.navigator;
    // State must be restored before getBackStackNames is read, or the list may be stale or empty.
    mngr.restoreFragmentBackstack();
    for (final String fragment : (ArrayList<String>) mngr.getBackStackNames()) {
      // Restored screens are shown without animation, since they were already on screen before.
      this.showFragment(fragment, null, false);
    }
  }

  /**
   * Issues a ShowScreenTask to show any one of the screens in the activity's container.
   *
   * @param screenTag - The fragment tag of the screen to display.
   * @param args - bundled fragment arguments.
   * @param showAfterAttach - passed on to the ShowScreenTask.
   */
  public void showFragment(final String screenTag, final Bundle args, boolean showAfterAttach) {
    // Requests go through the navigator's queue so screen changes run one after another instead of
    // overlapping.
    final ShowScreenTask task = new ShowScreenTask(this, this.navigator, screenTag, args, showAfterAttach);
    this.navigator.submitTask(task);
  }

  /**
   * Displays any one of the primary screens.
   *
   * @param screenTag The screen identifier
   * @param args - bundled fragment arguments.
   * @param showAfterAttach - whether to animate the screen in.
   */
  @Override
  public void showScreen(final String screenTag, final Bundle args, final boolean showAfterAttach) {
    // hide keyboard if we are transitioning out of any fragment.
    if (this.activityRef != null) {
      // activityRef is null until attach runs; after that get() may still return null, and that
      // null is passed on.
      this.helper.hideKeyboardIfVisible((Context) this.activityRef.get());
    }

    // Show screen requested.
    if (ModalKey.WELCOME.name().equals(screenTag)) {
      // An unknown tag matches no branch, so nothing is shown.
      this.showWelcome(showAfterAttach, args);
    } else if (ModalKey.PROVISIONING.name().equals(screenTag)) {
      this.showProvisioning(showAfterAttach, args);
    } else if (ModalKey.PROFILE_SETUP.name().equals(screenTag)) {
      this.showProfileSetup(showAfterAttach, args);
    } else if (ModalKey.DIALOG.name().equals(screenTag)) {
      this.showDialog(showAfterAttach, args);
    } else if (ModalKey.PERMISSION_STARTUP.name().equals(screenTag)) {
      this.showPermissionStartup(showAfterAttach, args);
    }
  }

  /**
   * Dismisses one of the primary fragments if it is currently being displayed.
   *
   * @param screenTag The fragment tag of the Screen to dismiss
   * @param popStack - whether to animate the screen out.
   */
  public void dismissScreen(final String screenTag, final boolean popStack) {
    // Skipping screens that are not present stops hide animations and removals from running on an
    // empty pane.
    if (this.navigator.hasFragment(screenTag)) {
      hideScreen(screenTag, popStack);
    }
  }

  /**
   * Hides any of the primary screens.
   *
   * @param screenTag The fragment tag of the Screen to hide.
   * @param popStack - whether to animate the screen out.
   */
  @Override
  protected void hideScreen(final String screenTag, final boolean popStack) {
    // hide keyboard if we are transitioning out of any fragment.
    if (this.activityRef != null) {
      this.helper.hideKeyboardIfVisible((Context) this.activityRef.get());
    }

    // Hide screen requested.
    if (ModalKey.WELCOME.name().equals(screenTag)) {
      this.hideWelcome(popStack);
    } else if (ModalKey.PROVISIONING.name().equals(screenTag)) {
      this.hideProvisioning(popStack);
    } else if (ModalKey.PROFILE_SETUP.name().equals(screenTag)) {
      this.hideProfileSetup(popStack);
    } else if (ModalKey.DIALOG.name().equals(screenTag)) {
      this.hideDialog(popStack);
    } else if (ModalKey.PERMISSION_STARTUP.name().equals(screenTag)) {
      this.hidePermissionStartup(popStack);
    }
  }

  /**
   * Always returns false.
   *
   * @return false.
   */
  public boolean isTransitioning() {
    // Callers get false even while the animating flag is set by the slide listeners.
    return false;
  }


  // ------------------------------------------------------------------------
  // PRIVATE METHODS
  // ------------------------------------------------------------------------

  /**
   * Manages transaction for showing the WelcomeFragment
   *
   * @param showImmediate - not used.
   * @param args - bundled fragment arguments.
   */
  private void showWelcome(final boolean showImmediate, final Bundle args) {
    // No pane handling here; the welcome fragment lives in mainContainer, which attach takes as
    // already visible.
    this.navigator.showFragment(ModalKey.WELCOME.name(), args, false);
  }

  /**
   * Performs animation and manages transaction for showing the ProvisioningFragment
   *
   * @param showImmediate - whether to animate the pane in.
   * @param args - bundled fragment arguments.
   */
  private void showProvisioning(final boolean showImmediate, final Bundle args) {
    // Show provisioning screen.
    this.fullScreenPane.bringToFront();
    // The pane must be visible before the fragment is added and the animation starts, or the slide
    // has nothing to draw.
    this.fullScreenPane.setVisibility(View.VISIBLE);
    this.navigator.showFragment(ModalKey.PROVISIONING.name(), args, true);
    if (showImmediate) {
      this.fullScreenPane.startAnimation(this.slideInFromBottom);
    }
  }

  /**
   * Performs animation and manages transaction for showing the ProfileSetupFragment
   *
   * @param showImmediate - whether to animate the pane in.
   * @param args - bundled fragment arguments.
   */
  private void showProfileSetup(final boolean showImmediate, final Bundle args) {
    // Show profile setup screen.
    this.fullScreenPane.bringToFront();
    this.fullScreenPane.setVisibility(View.VISIBLE);
    this.navigator.showFragment(ModalKey.PROFILE_SETUP.name(), args, true);
    if (showImmediate) {
      // The listener on the shared slideInFromBottom is replaced each time, so the last show call
      // decides which listener runs.
      this.slideInFromBottom.setAnimationListener(new ProfileSetupEndListener(this));
      this.fullScreenPane.startAnimation(this.slideInFromBottom);
    }
  }

  /**
   * Manages transaction for showing the DialogFragment
   *
   * @param showImmediate - not used.
   * @param args - bundled fragment arguments.
   */
  private void showDialog(final boolean showImmediate, final Bundle args) {
    // Show dialog.
    this.dialogPane.bringToFront();
    this.dialogPane.setVisibility(View.VISIBLE);
    this.navigator.showFragment(ModalKey.DIALOG.name(), args, true);
  }

  /**
   * Performs animation and manages transaction for showing the PermissionStartupFragment
   *
   * @param showImmediate - whether to animate the pane in.
   * @param args - bundled fragment arguments.
   */
  private void showPermissionStartup(final boolean showImmediate, final Bundle args) {
    // Show permission startup screen.
    this.fullScreenPane.bringToFront();
    this.fullScreenPane.setVisibility(View.VISIBLE);
    this.navigator.showFragment(ModalKey.PERMISSION_STARTUP.name(), args, true);
    if (showImmediate) {
      // Overwrites any listener left by an earlier show, since the animation object is shared.
      this.slideInFromBottom.setAnimationListener(new PermissionStartupEndListener(this));
      this.fullScreenPane.startAnimation(this.slideInFromBottom);
    }
  }

  /**
   * Manages transaction for hiding the WelcomeFragment and finishes the activity.
   *
   * @param popStack - not used.
   */
  private void hideWelcome(final boolean popStack) {
    // Hide welcome immediately
    this.mainContainer.setVisibility(View.GONE);
    // Removed without animation because the activity is finished right after.
    this.navigator.removeFragment(ModalKey.WELCOME.name(), false);
    ((AppCompatActivity) this.activityRef.get()).finish();
    ((AppCompatActivity) this.activityRef.get()).overridePendingTransition(-1,  -1);
  }

  /**
   * Performs animation and manages transaction for hiding the ProvisioningFragment.
   *
   * @param popStack - whether to animate the pane out.
   */
  private void hideProvisioning(final boolean popStack) {
    // Hide provisioning screen.
    if (popStack) {
      // The shared slideOutToBottom gets a new listener on each hide; the fragment is removed only
      // when the slide ends.
      this.slideOutToBottom.setAnimationListener(new ProvisioningSlideListener(this));
      this.fullScreenPane.startAnimation(this.slideOutToBottom);
    } else {
      // Without animation the pane is hidden and the fragment removed at once.
      this.fullScreenPane.setVisibility(View.GONE);
      this.navigator.removeFragment(ModalKey.PROVISIONING.name(), true);
    }
  }

  /**
   * Performs animation and manages transaction for hiding the ProfileSetupFragment.
   *
   * @param popStack - whether to animate the pane out.
   */
  private void hideProfileSetup(final boolean popStack) {
    // Hide profile setup screen.
    if (popStack) {
      this.slideOutToBottom.setAnimationListener(new ProfileSetupSlideListener(this));
      this.fullScreenPane.startAnimation(this.slideOutToBottom);
    } else {
      this.fullScreenPane.setVisibility(View.GONE);
      this.navigator.removeFragment(ModalKey.PROFILE_SETUP.name(), true);
    }
  }

  /**
   * Performs animation and manages transaction for hiding the DialogFragment.
   *
   * @param popStack - whether to fade the pane out.
   */
  private void hideDialog(final boolean popStack) {
    // Hide dialog.
    if (popStack) {
      // fadeOut is shared with other fades, so any earlier listener on it is replaced here.
      this.fadeOut.setAnimationListener(new DialogFadeListener(this));
      this.dialogPane.startAnimation(this.fadeOut);
    } else {
      this.dialogPane.setVisibility(View.GONE);
      this.navigator.removeFragment(ModalKey.DIALOG.name(), true);
    }
  }

  /**
   * Performs animation and manages transaction for hiding the PermissionStartupFragment.
   *
   * @param popStack - whether to animate the pane out.
   */
  private void hidePermissionStartup(final boolean popStack) {
    if (popStack) {
      // Fragment removal waits until PermissionSlideListener sees the slide end.
      this.slideOutToBottom.setAnimationListener(new PermissionSlideListener(this));
      this.fullScreenPane.startAnimation(this.slideOutToBottom);
    } else {
      this.fullScreenPane.setVisibility(View.GONE);
      this.navigator.removeFragment(ModalKey.PERMISSION_STARTUP.name(), true);
    }
  }

}
