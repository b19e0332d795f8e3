/*
 * Queued task that, when run, starts the given sound looping on the given audio stream through the
 * controller, replacing any loop already playing.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.DelayedTask;

class LoopSoundTask extends DelayedTask {
	final SoundEffectController controller;
	final int soundId;
	final int streamType;
	
	LoopSoundTask(SoundEffectController controller, int soundId, int streamType) {
		super();
		this.controller = controller;
		this.soundId = soundId;
		this.streamType = streamType;
	}
	
	@Override
	public void doRun() {
		controller.internalPlaySoundInLoop(soundId, streamType);
	}
}
