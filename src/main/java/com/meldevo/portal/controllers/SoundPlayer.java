/*
 * Plays one URI once on a chosen audio stream without blocking: the constructor sets the source,
 * stream and listeners and starts asynchronous preparation, onPrepared starts playback, and
 * onCompletion releases the player. Callers keep no reference to it. An IOException from
 * setDataSource reaches the caller.
 */
package com.meldevo.portal.controllers;

import android.media.MediaPlayer;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.io.IOException;

class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	final SoundEffectController controller;
	
	private final Uri soundUri;
	private MediaPlayer player;
	
	public SoundPlayer(SoundEffectController controller, Uri soundUri, int audioStreamType) throws IOException {
		this.controller = controller;
		Log.logMessage("SoundEffectController: SoundPlayer: soundURI=",soundUri,", audioStreamType=",audioStreamType);
		this.soundUri = soundUri;
		this.player = new MediaPlayer();
		this.player.setDataSource(UIController.getAppContext(), soundUri);
		player.setAudioStreamType(audioStreamType);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.prepareAsync();
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();
	}
			
	@Override
	public void onCompletion(MediaPlayer mp) {
		player.release();
		player = null;
	}
}
