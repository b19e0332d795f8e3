/*
 * Drives the incoming-call screen by binding the activity's panel and background views and routing
 * show and hide requests for the INCOMING_CALL tag to its IncomingCallFragmentsController. It also
 * animates those views around the fragment changes. Fragment work either runs directly through the
 * controller or is queued as tasks on the controller's executor, and resume lets that executor run
 * again. bindActivity must run before any other method, because the views, the activity reference
 * and the controller's manager are all set there.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.controllers.KeyboardController;
import aa.com.summit.beam.home.navigation.tasks.ShowScreenTask;
import aa.com.summit.beam.utils.DeviceType;
import aa.com.summit.beam.utils.PreferenceKey;
import com.meldevo.beam.views.IncomingCallActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashScreen extends AnimatedScreen {

    /// ========================================================================
    /// Views
    /// ========================================================================
    View panelView;
    View backgroundView;

    /**
     * Used only to hide the soft keyboard before each show or hide request.
     */
    private final KeyboardController callStateNotifier = KeyboardController.getInstance();
    final IncomingCallFragmentsController fragmentsController = new IncomingCallFragmentsController();

    public void bindActivity(IncomingCallActivity activity, DeviceType deviceType) {
        activityRef = new WeakReference<>(activity);
        // Tablet portrait animates the panel_container view, while fragments always go into
        // R.id.panel.
        this.panelView = deviceType == DeviceType.TABLET_PORTRAIT ? activity.findViewById(R.id.panel_container) : activity.findViewById(R.id.panel);
        backgroundView = activity.findViewById(R.id.background);
        fragmentsController.attachToContainer(activity, R.id.panel);
    }

    public void restoreFragments() {
        fragmentsController.restoreFragmentBackstack();
        // Once the controller has rebuilt its stack, each remaining tag is shown again through a
        // queued task without a new back stack entry, so entries are not duplicated.
        ArrayList<String> backStack = fragmentsController.getBackStackNames();
        for (String tag : backStack) {
            addFragment(tag, null, false);
        }
    }

    public void addFragment(String tag, Bundle extras, boolean addToBackStack) {
        // The task is run by the controller's executor, so the screen changes after this method
        // returns.
        ShowScreenTask task = new ShowScreenTask(this, fragmentsController, tag, extras, addToBackStack);
        fragmentsController.submitTask(task);
    }

    @Override
    public void showScreen(String tag, Bundle extras, boolean addToBackStack) {
        callStateNotifier.hideKeyboardIfVisible((Context) activityRef.get());
        // Only INCOMING_CALL is handled; any other tag just hides the keyboard.
        if (PreferenceKey.INCOMING_CALL.name().equals(tag)) {
            showIncomingCall(addToBackStack);
        }
    }

    public void removeFragmentIfShown(String tag, boolean fromBackStack) {
        // A fragment that is not currently visible is left alone, which includes a hidden one.
        if (fragmentsController.isFragmentVisible(tag)) {
            hideScreen(tag, fromBackStack);
        }
    }

    @Override
    protected void hideScreen(String tag, boolean fromBackStack) {
        callStateNotifier.hideKeyboardIfVisible((Context) activityRef.get());
        if (PreferenceKey.INCOMING_CALL.name().equals(tag)) {
            hideIncomingCall(fromBackStack);
        }
    }

    private void showIncomingCall(boolean addToBackStack) {
        // The fragment is always shown without a back stack entry; addToBackStack here only
        // chooses between the animated entry and instant visibility.
        fragmentsController.showFragment(PreferenceKey.INCOMING_CALL.name(), null, false);
        if (addToBackStack) {
            // The background fades in first, and ShowPanelAnimListener then shows the panel and
            // slides it in from the top.
            fadeIn.setAnimationListener(new ShowPanelAnimListener(this));
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.startAnimation(fadeIn);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.VISIBLE);
        }
    }

    private void hideIncomingCall(boolean fromBackStack) {
        if (fromBackStack) {
            fadeOut.setAnimationListener(new WelcomeExitListener(this));
            slideOutToTop.setAnimationListener(new WelcomeSlideListener(this));
            // Only the panel's slide-out is started here; fadeOut receives its listener here but
            // is not started in this method.
            panelView.startAnimation(slideOutToTop);
        } else {
            panelView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            // The fragment task is queued while the activity finishes straight away.
            fragmentsController.addFragmentAsync(PreferenceKey.INCOMING_CALL.name(), false);
            ((AppCompatActivity) activityRef.get()).finish();
            ((AppCompatActivity) activityRef.get()).overridePendingTransition(-1, -1);
        }
    }

    /**
     * Lets the controller's task pool run again, so the fragment work queued next goes ahead.
     */
    public void resume() {
        fragmentsController.resumeTasks();
    }

    public IncomingCallFragmentsController getFragmentsController() {
        return fragmentsController;
    }

    /**
     * Hides both views at once, with no animation and no fragment change.
     */
    public void hideViews() {
        backgroundView.setVisibility(View.GONE);
        panelView.setVisibility(View.GONE);
    }

}
