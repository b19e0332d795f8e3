/*
 * Queued task that, when the handler runs it, plays one sound once through the controller, with
 * any running loop stopped first.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.DelayedTask;

class InternalPlaySoundTask extends DelayedTask {
	final SoundEffectController controller;
	final int soundId;
	
	InternalPlaySoundTask(SoundEffectController controller, int soundId) {
		super();
		this.controller = controller;
		this.soundId = soundId;
	}
	
	@Override
	public void doRun() {
		controller.internalPlaySound(soundId);
	}
}
