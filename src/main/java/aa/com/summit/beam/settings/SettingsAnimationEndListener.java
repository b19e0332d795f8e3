package aa.com.summit.beam.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener for the end of a settings view animation.
 */

class SettingsAnimationEndListener extends AnimatorListenerAdapter {
	final AddressAdapter owner;

	SettingsAnimationEndListener(AddressAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Clearing the dirty flag lets navigation resume, since the controllers only open a
		// submenu while the panel is not dirty.
		owner.contentPanel.setDirty(false);
		// An empty stack means the last level has been popped.
		if (owner.viewStack.isEmpty() && owner.scrollView != null)// exit from
																// settings
		{
			owner.scrollView.setVisibility(View.GONE);
		}
	}
}
