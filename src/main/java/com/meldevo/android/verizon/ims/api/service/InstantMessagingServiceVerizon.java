/*
 * IMManager is satisfied with no messaging. Send and session calls return null, getName returns
 * null and getState returns 0, and all other methods do nothing. Listener add and remove calls
 * keep nothing, so no message, composing or session event is ever delivered. No state is held
 * between calls.
 */
package com.meldevo.android.verizon.ims.api.service;

import java.util.Map;

import oblafen.OblafenClient;
import oblafen.im.IMListener;
import oblafen.im.IMManager;
import oblafen.im.IMSession;
import oblafen.im.IMSessionListener;
import oblafen.im.IsComposingListener;

public class InstantMessagingServiceVerizon implements IMManager {

    // we don't actually manage any state at this level yet
	public String getName() { return null; }
	public void terminate() { }
	public int getState() { return 0; }
    public void onConnectionStateChanged(int level) { }
    
	public void onInit(OblafenClient api) { }
   	public void onSignIn() { }	
   	public void onSignOut() { }	
   	public void onProvisioned() { }

	@Override
	public String sendMessage(String uri, String text, boolean requestReport) {
		// Null id for both sendMessage variants; no message is sent and no report can follow.
		return null;
	}

	@Override
	public String sendMessage(String uri, byte[] content, String contentType,
			Map headers, boolean requestReport) {
		return null;
	}

	@Override
	public IMSession startGroupIMSession(String[] uris,
			String subject, String text) {
		// No session object exists, so callers must handle null here and in the session lookup
		// methods.
		return null;
	}

	@Override
	public void addParticipantToSession(String contributionID, String uri) {
		
	}

	@Override
	public void addInstantMessageListener(IMListener listener) {
	}

	@Override
	public void addIsComposingListener(IsComposingListener listener) {
			}

	@Override
	public void addSessionListener(IMSessionListener listener) {
	}

	@Override
	public void leaveAllIMSession() {
		
	}

	@Override
	public void leaveIMSessionWithContributionID(String contributionID) {
		
	}

	@Override
	public void sendMessageInSession(String contributionID, String text) {
		
	}

	@Override
	public String sendSmsOverIp(String uri, String text) {
		// Null, just like sendMessage; nothing goes out over SMS either.
		return null;
	}
	
	public void removeInstantMessageListener(IMListener listener) {
	}
	public void removeIsComposingListener(IsComposingListener listener) {
	}
	public void removeSessionListener(IMSessionListener listener) {
	}

	@Override
	public IMSession getSessionForUser(String uri) {
		// Null for any user or id, since no sessions are tracked.
		return null;
	}
	@Override
	public IMSession getSessionWithId(String sessionId) {
		return null;
	}

	@Override
	public IMSession rejoinGroupIMSession(String contributionID, String subject) {
		// Rejoining yields null; no group session is restored.
		return null;
	}
}
