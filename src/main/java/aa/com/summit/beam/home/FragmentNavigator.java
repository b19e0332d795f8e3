package aa.com.summit.beam.home;

import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.PermissionStartupFragment;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.beam.views.ProvisioningFragment;
import com.meldevo.beam.views.WelcomeFragment;

import aa.com.summit.beam.utils.ModalKey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenActivity;

/**
 * Manages navigation between the main fragments found in the SplashActivity.
 *
 * @see FragmentSwitcher
 */
public class FragmentNavigator extends FragmentSwitcher {


  // ------------------------------------------------------------------------
  // MEMBER VARIABLES
  // ------------------------------------------------------------------------

  /** Instance **/
  private static FragmentNavigator instance = null;

  /** The Id of the container for the welcome fragment. */
  private int mainContainerId;

  /** The Id of the container for the full screen fragments. */
  private int fullScreenContainerId;

  /** The Id of the container for dialog fragments. */
  private int dialogContainerId;


  // ------------------------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------------------------

  /** Constructor */
  protected FragmentNavigator() {
  }


  // ------------------------------------------------------------------------
  // PUBLIC METHODS
  // ------------------------------------------------------------------------

  /**
   * Singleton accessor
   * @return instance
   */
  public static FragmentNavigator getInstance() {
    // Lazy creation with no locking, so this must only be called from one thread, normally the UI
    // thread.
    if (instance == null) {
      instance = new FragmentNavigator();
    }
    return instance;
  }

  /**
   * Sets the parent activity and the container ids.
   *
   * @param parent - The activity owns this Manager.
   * @param mainContainerId - container for the welcome fragment.
   * @param fullScreenContainerId - container for the full screen fragments.
   * @param dialogContainerId - container for dialog fragments.
   */
  public void setContainers(final OblafenActivity parent, final int mainContainerId,
      final int fullScreenContainerId, final int dialogContainerId) {
    // setContainers must run before any fragment is added, otherwise every container id is still
    // 0.
    attach(parent);
    this.mainContainerId = mainContainerId;
    this.fullScreenContainerId = fullScreenContainerId;
    this.dialogContainerId = dialogContainerId;
  }

  /* (non-Javadoc)
   * @see aa.com.summit.beam.home.FragmentSwitcher#buildFragment(java.lang.String, android.os.Bundle)
   */
  @Override
  protected Fragment buildFragment(final String fragmentTag, final Bundle bundledArguments) {
    // An unknown tag gives null, so callers must cope with a missing fragment.
    Fragment result = null;
    if (ModalKey.WELCOME.name().equals(fragmentTag)) {
      // The welcome fragment ignores bundledArguments; only the other screens receive them.
      result = WelcomeFragment.newInstance();
    } else if (ModalKey.PROVISIONING.name().equals(fragmentTag)) {
      result = ProvisioningFragment.newInstance(bundledArguments);
    } else if (ModalKey.PROFILE_SETUP.name().equals(fragmentTag)) {
      result = ProfileSetupFragment.newInstance(bundledArguments);
    } else if (ModalKey.DIALOG.name().equals(fragmentTag)) {
      result = DialogFragment.newInstance(bundledArguments);
    } else if (ModalKey.PERMISSION_STARTUP.name().equals(fragmentTag)) {
      result = PermissionStartupFragment.newInstance(bundledArguments);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see aa.com.summit.beam.home.FragmentSwitcher#attachFragment(android.support.v4.app.FragmentTransaction, android.support.v4.app.Fragment, java.lang.String)
   */
  @Override
  protected void attachFragment(final FragmentTransaction transaction, final Fragment fragment,
      final String fragmentTag) {
    // The tag-to-container mapping must match createFragment; a tag that is not listed here is
    // never added to the transaction.
    if (ModalKey.WELCOME.name().equals(fragmentTag)) {
      transaction.add(this.mainContainerId, fragment, fragmentTag);
    } else if (ModalKey.PROVISIONING.name().equals(fragmentTag)) {
      // Provisioning, profile setup and permission startup share one full-screen container, so
      // only one of them is shown at a time.
      transaction.add(this.fullScreenContainerId, fragment, fragmentTag);
    } else if (ModalKey.PROFILE_SETUP.name().equals(fragmentTag)) {
      transaction.add(this.fullScreenContainerId, fragment, fragmentTag);
    } else if (ModalKey.DIALOG.name().equals(fragmentTag)) {
      // Dialogs get their own container so they can sit on top of a full-screen fragment.
      transaction.add(this.dialogContainerId, fragment, fragmentTag);
    } else if (ModalKey.PERMISSION_STARTUP.name().equals(fragmentTag)) {
      transaction.add(this.fullScreenContainerId, fragment, fragmentTag);
    }
  }

}
