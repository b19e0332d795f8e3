package com.meldevo.beam.views;

import com.meldevo.utils.DelayedTask;
import com.pelvatix.v4b.R;

/**
 * Refreshes the incoming-call title from the line state. It reads the fragment's package-private
 * presenter and callTypeView.
 */
class RefreshTitleTask extends DelayedTask {
	
	final IncomingCallFragment fragment;

	RefreshTitleTask(IncomingCallFragment self) {
		this.fragment = self;
	}

	@Override
	public void doRun() {
        fragment.presenter.setMessageCount(fragment.callTypeView, fragment.getString(R.string.incoming_call_title_line));
	}
}
