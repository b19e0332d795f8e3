/*
 * Receiver for UIController's forwarded events; release calls unregister before dropping it.
 */
package com.meldevo.portal.controllers;

import oblafen.mmtel.MMtelSession;

public interface UiCallback
{
	void onOperation(String operationId);

	void unregister();

	void onUiShown();

	void onVideoOfferDialog(MMtelSession session, int callIndex);

	void onUiHidden();

	void onCallEvent();

}
