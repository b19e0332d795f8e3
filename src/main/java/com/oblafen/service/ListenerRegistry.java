/*
 * Builds one instance of each event-listener type, each holding a back reference to this registry,
 * and attaches them to the session's ListenerManager when registerListeners runs. The listeners
 * share this registry's service reference and its helpers: broadcasting intents inside the app's
 * package under a permission, broadcasting without restriction, fetching the live client, and
 * trimming URI parameters. registerListeners calls getEventListener on
 * ClientSession.getInstance(), so the session must exist first.
 */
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
    /**
     * Each field holds one listener. The add call in registerListeners that receives it, not the
     * field's name, decides which event stream it gets.
     */
    private final HistoryListener messageHandler;
    private final InstantMessageListener imHandler;
    private final TelephonyListener loginHandler;
    private final GroupChatListener groupHandler;
    private final ConnectionListener contactHandler;
    private final FileTransferListener mediaHandler;
    private final CabSyncListener adapterHandler;
    private final MessageStoreSyncListener historyHandler;
    private final VoicemailNotifier settingsHandler;
    private final IMSessionListener sessionHandler;
    private final WhiteboardListener whiteboardHandler;
    private final VideoShareStateForwarder callHandler;
    private final ProvisioningCallback provisioningHandler;
    private final AvatarListener accountListener;
    private final PresenceListener presenceHandler;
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
    /**
     * Indexed by presence status value: 1 is "busy" and 2 is "online", the values
     * IntentApiHandler.publishPresence writes.
     */
    final static String[] presenceStatuses = {
        "offline",
        "busy",
        "online",
        "hyper"
    };

    /**
     * Listeners are only built here and receive no events until registerListeners adds them.
     */
    ListenerRegistry(OblafenService service) {
        this.service = service;
        loginHandler = new TelephonyListener(this);
        contactHandler = new ConnectionListener(this);
        messageHandler = new HistoryListener(this);
        mediaHandler = new FileTransferListener(this);
        whiteboardHandler = new WhiteboardSessionForwarder(this);
        presenceHandler = new PresenceListener(this);
        groupHandler = new GroupChatListener(this);
        imHandler = new InstantMessageListener(this);
        sessionHandler = new IMSessionListener(this);
        callHandler = new VideoShareStateForwarder(this);
        provisioningHandler = new ProvisioningListener(this);
        accountListener = new ContactsListener(this);
        // Fully qualified because the imported SessionListener is the oblafen.session interface;
        // this class in the service package has the same simple name and implements it.
        sessionListener = new com.oblafen.service.SessionListener(this);
        historyHandler = new MessageStoreSyncListener(this);
        settingsHandler = new VoicemailNotifier(this);
        adapterHandler = new CabSyncListener(this);
    }

    public void registerListeners() {
        ListenerManager listeners = ClientSession.getInstance().getEventListener();        
        listeners.addTelephonyListener(loginHandler);
        listeners.addRegistrationListener(contactHandler);
        listeners.addHistoryListener(messageHandler);
        listeners.addFileTransferListener(mediaHandler);
        listeners.addBuddyListener(presenceHandler);
        listeners.addWhiteboardListener(whiteboardHandler);
        listeners.addGroupChatListener(groupHandler);
        listeners.addImListener(imHandler);
        listeners.addImSessionListener(sessionHandler);
        listeners.addCallListener(callHandler);
        listeners.addProvisioningListener(provisioningHandler);
        listeners.addAvatarListener(accountListener);
        listeners.addSessionListener(sessionListener);
        listeners.addMessageStoreListener(historyHandler);
        listeners.addVoicemailListener(settingsHandler);
        listeners.addSyncListener(adapterHandler);
    }
    
    /**
     * Sets the package on the caller's own intent, so delivery is limited to this app and to
     * receivers holding the given permission.
     */
    void broadcastIntent(Intent intent) {
        Log.logMessage("IntentNoficationHandler: broadcast intent: ", intent.getAction());
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent, "com.meldevo.beam.ACCESS_BEAM");
        Log.logMessage("IntentNoficationHandler: broadcast intent: done");
    }

    /**
     * No package and no receiver permission, so any receiver registered for the action gets the
     * intent.
     */
    void broadcastWithoutPermission(Intent intent) {
        Log.logMessage("IntentNoficationHandler: sendIntentNoPermission: broadcast intent: ", intent.getAction());
        service.sendBroadcast(intent);
        Log.logMessage("IntentNoficationHandler: broadcast intent: done");
    }
    
    /**
     * Goes through broadcastIntent, so the "number" extra reaches only permitted receivers in this
     * package.
     */
    public void notifyIncomingCsCall(String telUri) {
    	// Forward incoming CS call via intent broadcast
        Intent i = new Intent("com.oblafen.service.INCOMING_CS_CALL");
        i.putExtra("number", telUri);
        
        broadcastIntent(i);
    }

    /**
     * Same contract as IntentApiHandler.getActiveOblafen: it throws OblafenException(5) instead of
     * returning null.
     */
    final OblafenClient getOblafenInstance() throws OblafenException {
        OblafenClient ret = ClientSession.getClient();
    
        if (ret == null) {
            throw new OblafenException(5);
        }
        return ret;
    }
        
     /**
      * Example: "sip:user@host;tag=1" becomes "sip:user@host". A string with no ';' is returned as
      * is, and a null uri throws NullPointerException.
      */
     String stripParameters(String uri) {
        // Strip non-uri elements (everything from the first ';') from xsp-id
        int i = uri.indexOf(';');
        return i > -1 ? uri.substring(0, i) : uri;
    }   
}
