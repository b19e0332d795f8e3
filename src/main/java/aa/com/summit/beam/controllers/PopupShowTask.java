/*
 * A delayed task that, when run, opens the owner's long-press menu for a message, using the view,
 * position and anchor captured at construction.
 */
package aa.com.summit.beam.controllers;

import android.view.View;

import aa.com.summit.beam.models.Message2;

import com.meldevo.utils.DelayedTask;

class PopupShowTask extends DelayedTask {
	final View view;
	final Message2 model;
	final int position;
	final View anchor;
	final MessageController owner;


	PopupShowTask(MessageController owner, View view, Message2 model, int position, View anchor) {
		this.owner = owner;
		this.view = view;
		this.model = model;
		this.position = position;
		this.anchor = anchor;
	}

	@Override
	public void doRun() {
		owner.showLongPressMenu(view, model, position, anchor);
	}
}
