/*
 * Click handler that SharingFadeListener puts on the close button: it hides the file attachment
 * screen and swaps the close button back for the plus button.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import android.view.View;

class SharingClickListener implements View.OnClickListener {
	final SharingFadeListener parent;
	final View view;
	final View view1;

	SharingClickListener(SharingFadeListener parent, View view, View view1) {
		this.parent = parent;
		this.view = view;
		this.view1 = view1;
	}

	@Override
	public void onClick(View clicked) {
		HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.FILE_ATTACHMENT.name(), true);

		// view is the close button and view1 the plus button, in the order SharingFadeListener
		// passes them.
		view.setVisibility(View.GONE);
		view1.setVisibility(View.VISIBLE);
	}
}
