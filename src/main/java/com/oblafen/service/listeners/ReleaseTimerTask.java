package com.oblafen.service.listeners;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class ReleaseTimerTask extends TimerTask {
	final ClientSession controller;
	ReleaseTimerTask(ClientSession controller) {
		this.controller = controller;
	}
	@Override
	public void run() {
		controller.client = null;
		// A session started since (a restart) is not the one to release.
		if (ClientSession.getInstance() == controller) {
			ClientSession.shutdown();
		}
		Log.log("OblafenController: instance released!");
	}
}
