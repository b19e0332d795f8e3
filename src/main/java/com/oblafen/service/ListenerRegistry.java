package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.ListenerManager;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.contacts.AvatarListener;
import oblafen.provisioning.ProvisioningCallback;
import oblafen.session.SessionListener;
import oblafen.whiteboard.WhiteboardListener;

public class ListenerRegistry {
    private final MessageEventHandler messageHandler;
    private final ImEventHandler imHandler;
    private final TelephonyListener2 loginHandler;
    private final GroupEventHandler groupHandler;
    private final ContactEventHandler contactHandler;
    private final MediaEventHandler mediaHandler;
    private final AdapterEventHandler adapterHandler;
    private final HistoryEventHandler historyHandler;
    private final SettingsEventHandler settingsHandler;
    private final SessionEventHandler sessionHandler;
    private final WhiteboardListener whiteboardHandler;
    private final CallEventHandler callHandler;
    private final ProvisioningCallback provisioningHandler;
    private final AvatarListener accountListener;
    private final PresenceEventHandler presenceHandler;
    private final SessionListener sessionListener;
    final OblafenService service;
    final static String[] serviceTypes = {
        "im",
        "voice_call",
        "video_call",
        "video_share",
        "voice_mail",
        "video_mail",
        "video_cast",
        "social"
    };
    final static String[] presenceStatuses = {
        "offline",
        "busy",
        "online",
        "hyper"
    };

    ListenerRegistry(OblafenService service) {
        this.service = service;
        loginHandler = new TelephonyListener2(this);
        contactHandler = new ContactEventHandler(this);
        messageHandler = new MessageEventHandler(this);
        mediaHandler = new MediaEventHandler(this);
        whiteboardHandler = new WhiteboardSessionForwarder(this);
        presenceHandler = new PresenceEventHandler(this);
        groupHandler = new GroupEventHandler(this);
        imHandler = new ImEventHandler(this);
        sessionHandler = new SessionEventHandler(this);
        callHandler = new CallEventHandler(this);
        provisioningHandler = new ProvisioningEventHandler(this);
        accountListener = new RegistrationListener(this);
        sessionListener = new SessionEventListener(this);
        historyHandler = new HistoryEventHandler(this);
        settingsHandler = new SettingsEventHandler(this);
        adapterHandler = new AdapterEventHandler(this);
    }

    public void registerListeners() {
        ListenerManager listeners = ClientSession.getInstance().getListenerManager();        
        listeners.addTelephonyServiceListener(loginHandler);
        listeners.addContactListener(contactHandler);
        listeners.addHistoryListener(messageHandler);
        listeners.addMediaListener(mediaHandler);
        listeners.addPresenceListener(presenceHandler);
        listeners.addWhiteboardListener(whiteboardHandler);
        listeners.addGroupListener(groupHandler);
        listeners.addImListener(imHandler);
        listeners.addServiceSessionListener(sessionHandler);
        listeners.addCallListener(callHandler);
        listeners.addProvisioningCallback(provisioningHandler);
        listeners.addAvatarListener(accountListener);
        listeners.addSessionListener(sessionListener);
        listeners.addMessageHistoryListener(historyHandler);
        listeners.addSettingsListener(settingsHandler);
        listeners.addAdapterListener(adapterHandler);
    }
    
    private void broadcastIntent(Intent intent) {
        Log.logMessage("IntentNoficationHandler: broadcast intent: ", intent.getAction());
        service.sendBroadcast(intent, "com.meldevo.beam.ACCESS_BEAM");
        Log.logMessage("IntentNoficationHandler: broadcast intent: done");
    }

    private void broadcastWithoutPermission(Intent intent) {
        Log.logMessage("IntentNoficationHandler: sendIntentNoPermission: broadcast intent: ", intent.getAction());
        service.sendBroadcast(intent);
        Log.logMessage("IntentNoficationHandler: broadcast intent: done");
    }
    
    public void notifyIncomingCsCall(String telUri) {
    	// Forward incoming CS call via intent broadcast
        Intent i = new Intent("com.oblafen.service.INCOMING_CS_CALL");
        i.putExtra("number", telUri);
        
        broadcastIntent(i);
    }

    final OblafenClient getOblafenInstance() throws OblafenException {
        OblafenClient ret = ClientSession.getOblafenClient();
    
        if (ret == null) {
            throw new OblafenException(5);
        }
        return ret;
    }
        
     private String stripParameters(String uri) {
        // Strip non-uri elements (everything from the first ';') from xsp-id
        int i = uri.indexOf(';');
        return i > -1 ? uri.substring(0, i) : uri;
    }   
}
