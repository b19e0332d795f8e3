/*
 * Handles a tap in a message's long-press menu: the popup is dismissed first, then the row
 * position picks the action.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.models.Message2;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialogFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.ArrayList;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final PopupWindow popup;
	final Message2 model;

	final MessageController owner;

	PopupItemClickListener(MessageController owner, PopupWindow popup, Message2 model) {
		this.owner = owner;
		this.popup = popup;
		this.model = model;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		popup.dismiss();
		switch (position) {
			// Position 0 copies the message body to the clipboard.
			case 0:
				owner.copyToClipboard(model.messageItem.body);

				break;
			// Position 1 queues the dialog screen with arguments built from the message and
			// recipients; without recipients nothing happens.
			case 1:
				if(owner.recipients != null) {
					Bundle args = DialogFragment.createArguments(model, owner.recipients, false, owner.activityRef.get());
					HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALOG.name(), args, false);
				}
				break;
			case 2:
				// Position 2 deletes the message; deleteMessagesFromDB takes a list, so the single
				// message is wrapped in one.
				ArrayList<Message2> messages = new ArrayList<>();
				messages.add(model);
				owner.deleteMessagesFromDB(messages);
				break;
			// Any other position only closes the popup.
			default:
				break;
		}
	}
}
