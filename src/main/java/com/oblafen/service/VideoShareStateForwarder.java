package com.oblafen.service;

import android.content.Intent;

import oblafen.videoshare.CallListener;

/**
 * Forwards video-share call events. Only an incoming share in state 1 is turned into a broadcast
 * intent, sent through the registry with the state and direction as extras; health and recording
 * changes are ignored.
 */
class VideoShareStateForwarder implements CallListener {

	final ListenerRegistry service;
	
	VideoShareStateForwarder(ListenerRegistry service) {
		this.service = service;
	}
	
	@Override
	public void onCallHealthChanged(int callHealth) {
		// ignore
	}
	
	@Override
	public void onRemoteIsRecording(boolean remoteIsRecording) {
		// ignore
	}
	
	@Override
	public void onVideoShareStateChanged(boolean isIncoming, int state) {
		if (isIncoming && state == 1) {
			Intent videoshare = new Intent();
			videoshare.setAction("com.oblafen.service.im.INCOMING_VIDEO_SHARE");
			videoshare.putExtra("state", state);
			videoshare.putExtra("is_incoming", isIncoming);
			service.broadcastIntent(videoshare);
		}
	}
}
