/*
 * Queued task that, when run, stops the controller's looping sound if its id matches or is -100,
 * which matches any loop.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.DelayedTask;

class StopSoundTask extends DelayedTask {
	final SoundEffectController controller;
	final int soundId;
	
	StopSoundTask(SoundEffectController controller, int soundId) {
		super();
		this.controller = controller;
		this.soundId = soundId;
	}
	
	@Override
	public void doRun() {
		controller.internalStopSound(soundId);
	}
}
