package com.oblafen.service;

import android.content.Intent;

import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Forwards each received whiteboard session by broadcasting an intent through the registry. The
 * intent carries the session id, remote URI and remote display name as extras; the session object
 * itself is not passed on.
 */
class WhiteboardSessionForwarder implements WhiteboardListener {
	
	final ListenerRegistry service;
	
	WhiteboardSessionForwarder(ListenerRegistry service) {
		this.service = service;
	}
	
    @Override
    public void onWhiteboardSessionReceived(WhiteboardSession session) {
    	Intent receiveSession = new Intent();
    	receiveSession.setAction("com.oblafen.service.whiteboard.INCOMING_WB_SESSION");
    	receiveSession.putExtra("session_id", session.getSessionId());
    	receiveSession.putExtra("remote_uri", session.getRemoteUri());
    	receiveSession.putExtra("remote_display_name", session.getRemoteDisplayName());
    	service.broadcastIntent(receiveSession);
    }
}
