/*
 * Runnable that refreshes the keypad's video call button from the controller's current search
 * text.
 */
package com.meldevo.beam.views;

class CapUpdateTask implements Runnable{

	final KeypadFragment owner;
	
	
	CapUpdateTask(final KeypadFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.callController.updateVideoButton(owner.callController.getSearchText2());
	}
}
