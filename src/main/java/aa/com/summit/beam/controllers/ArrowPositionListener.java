/*
 * Shows a message popup below a layout once the anchor view has a measured height, picking the
 * horizontal offset from the touch point and from whether the message is outgoing. If the popup
 * ends up above its anchor, the arrow is pinned to the bottom, given a downward image, and the
 * list is laid out above it. The listener removes itself after the first layout pass with a
 * nonzero height.
 */
package aa.com.summit.beam.controllers;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import aa.com.summit.beam.models.Message2;

import com.pelvatix.v4b.R;

class ArrowPositionListener implements ViewTreeObserver.OnGlobalLayoutListener{
	final View anchorView;
	final RelativeLayout layout;
	final Message2 model;
	final int touchX;
	final int arrowWidth;
	final ImageView arrowView;
	final PopupWindow popup;
	final ListView listView;
	final MessageController owner;

	ArrowPositionListener(MessageController owner, View anchorView, RelativeLayout layout, Message2 model, int touchX, int arrowWidth, PopupWindow popup, ImageView arrowView, ListView listView) {
		this.owner = owner;
		this.anchorView = anchorView;
		this.layout = layout;
		this.model = model;
		this.touchX = touchX;
		this.arrowWidth = arrowWidth;
		this.popup = popup;
		this.arrowView = arrowView;
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
		// Layout passes before measuring report height 0; waiting for a positive height keeps the
		// popup from being placed against an unsized view.
		if (anchorView.getMeasuredHeight() > 0) {

			int screenX;
			int[] loc = new int[2];
			layout.getLocationOnScreen(loc);

			// get the screen position of the left edge
			screenX = loc[0];
			if (!model.isOutgoing) {
				// Incoming message: a touch within one arrow width of the layout's left edge uses
				// the default position; otherwise the offset is touchX - arrowWidth / 2, e.g.
				// touch 400 and arrow 40 give 380.
				if (touchX < screenX + arrowWidth) {
					popup.showAsDropDown(layout);
				} else {
					popup.showAsDropDown(layout, touchX - arrowWidth / 2, 0);
				}

			} else {
				// Outgoing message: a touch past that edge zone shifts the popup to the layout's
				// right edge minus half an arrow width.
				if (touchX > screenX + arrowWidth) {
					popup.showAsDropDown(layout, layout.getWidth() - arrowWidth / 2, 0);

				} else {
					popup.showAsDropDown(layout);
				}
			}

			// isAboveAnchor is only set once the popup has been shown, so this check has to come
			// after the showAsDropDown calls.
			if(popup.isAboveAnchor()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				arrowView.setImageResource(R.drawable.aa_frame_overflow_menu_arrow_down);
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				lp2.removeRule(RelativeLayout.BELOW);
				lp2.addRule(RelativeLayout.ABOVE, R.id.message_popup_arrow);
			}

			anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
