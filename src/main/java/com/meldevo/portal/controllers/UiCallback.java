package com.meldevo.portal.controllers;

import oblafen.mmtel.MMtelSession;

/**
 * Receiver for UIController's notify calls; only one is held at a time.
 */
public interface UiCallback
{
	void onMessage(String msg);

	void onInit();

	void onShow();

	void onSession(MMtelSession session, int state);

	void onPause();

	void onResume();

}
