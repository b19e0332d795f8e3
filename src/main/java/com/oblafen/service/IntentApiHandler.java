/*
 * Dispatches intents sent to the service by their action string, routing each one to the
 * OblafenService, the shared ClientSession client, or one of that client's named services ("im",
 * "avatar", "snas", "cab"). Most actions match case-insensitively, but the logger, pcap and sync
 * actions need an exact match. Handlers that need a live client go through getActiveOblafen, which
 * throws when no client exists. handleIntent logs that exception and any other one instead of
 * throwing it to the caller. Photo payloads arrive either as raw bytes or as a file path that is
 * read here.
 */
package com.oblafen.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.cab.CabServiceImpl;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PathValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.avatar.AvatarManager;
import oblafen.buddylist.Buddy;
import oblafen.chat.MessageStoreService;
import oblafen.im.IMManager;
import oblafen.snas.SnasApi;

public class IntentApiHandler {
    private final OblafenService service;
    
    IntentApiHandler(OblafenService service) {
        this.service = service;
    }

    public void handleIntent(Intent intent) {
        final String action = intent.getAction();
        Log.log("IntentApiHandler: handleIntent: action=", action);
        try {
            // The bare service action always starts a session with init false; SIGN_IN below does
            // the same but takes the flag from the "autostart" extra, defaulting to false.
            if ("com.oblafen.service".equalsIgnoreCase(action)) {
                service.startSession(false);
            }
            else if ("com.oblafen.service.im.SEND_MESSAGE".equalsIgnoreCase(action)) {
                sendImMessage(intent);
            }
            else if ("com.oblafen.service.presence.POST_AVATAR".equalsIgnoreCase(action)) {
                postAvatar(intent);
            }
            else if ("com.oblafen.service.presence.PUBLISH".equalsIgnoreCase(action)) {
                publishPresence(intent);
            }
            else if ("com.oblafen.service.snas.POST_TO_FEED".equalsIgnoreCase(action)) {
                postToFeed(intent);
            }
            else if ("com.oblafen.service.snas.POST_PHOTO".equalsIgnoreCase(action)) {
                postPhoto(intent);
            }
            else if ("com.oblafen.service.SIGN_OUT".equalsIgnoreCase(action)) {
                signOut();
            }
            else if ("com.oblafen.service.SIGN_IN".equalsIgnoreCase(action)) {
                signIn(intent.getBooleanExtra("autostart", false));
            }
            else if ("com.oblafen.service.KILL".equalsIgnoreCase(action)) {
                service.shutdown();
            }
            else if ("com.meldevo.logger.START_LOGS".equals(action)) {
                service.startLogCapture();
                Toast toast = Toast.makeText(service, "Logging at " + service.getLogFilePath(), Toast.LENGTH_LONG);
                toast.show();
            }
            else if ("com.meldevo.logger.STOP_LOGS".equals(action)) {
                service.stopLogCapture();
            }
            else if ("com.meldevo.logger.START_PCAP".equals(action)) {
                // The pcap actions go through getActiveOblafen, so with no client they throw, and
                // the outer catch logs the failure.
                getActiveOblafen().startPcapTrace();
            }
            else if ("com.meldevo.logger.STOP_PCAP".equals(action)) {
                getActiveOblafen().stopPcapTrace();
            }
            else if ("com.oblafen.service.SYNC_MESSAGES".equals(action)) {
                // SYNC_MESSAGES and SYNC_NAB quietly do nothing when there is no client or the
                // service lookup returns null.
                if (ClientSession.hasClient()) {
                    MessageStoreService imh = ClientSession.getInstance().getMessageStoreService();
                    if (imh != null) {
                        imh.startSync();
                    }
                }
            }
            else if ("com.oblafen.service.SYNC_NAB".equals(action)) {
                OblafenClient oblafen = ClientSession.getClient();
                if (oblafen != null) {
                    CabServiceImpl nab = (CabServiceImpl) oblafen.getService("cab");
                    if (nab != null) {
                        nab.startSync();
                    }
                }
            }
            else if ("com.oblafen.service.CHECK_NAB_STATUS".equalsIgnoreCase(action)) {
                // Unlike SYNC_NAB, this action requires a client and ends in the outer catch when
                // none exists.
                CabServiceImpl nab = (CabServiceImpl) getActiveOblafen().getService("cab");
                if (nab != null) {
                    nab.setServiceOnOff();
                }
            }
            else if ("com.oblafen.service.START_FOREGROUND".equalsIgnoreCase(action)) {
                // Has its own catch, so an intent with no extras (getExtras returns null) or an
                // extra of another type is only printed. A missing key passes a null notification
                // on to startForegroundWith.
                try{
                    Bundle bundles = intent.getExtras();
                    Notification notification = (Notification) bundles.get("com.oblafen.service.NOTIFICATION_EXTRA");
    
                    service.startForegroundWith(notification);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if ("com.oblafen.service.STOP_FOREGROUND".equalsIgnoreCase(action)) {
                service.stopForegroundMode();
            }else if ("com.oblafen.service.START_PROXIMITY_SENSOR".equalsIgnoreCase(action)) {
                service.startProximitySensor();
            }else if ("com.oblafen.service.STOP_PROXIMITY_SENSOR".equalsIgnoreCase(action)) {
                service.stopProximitySensor();
            }else if ("com.meldevo.android.verizon.ims.api.INCOMING_CALL".equalsIgnoreCase(action)) {
                handleIncomingCall(intent);
            }
            else {
                // Unknown actions are logged and otherwise ignored.
                Log.log("IntentApiHandler: handleIntent: unhandled event: action=", action);
            }
        }
        catch (Exception e) {
            Log.logExceptionDetails(e, "IntentApiHandler: handleIntent: failed to handle intent");
        }
    }

    private void signOut() {
        service.signOut();
    }
    
    private void signIn(boolean init) {
        service.startSession(init);        
    }
    
    /**
     * Returns the session client, or throws OblafenException(5) when there is none, so callers can
     * chain service lookups without null checks.
     */
    private OblafenClient getActiveOblafen() throws OblafenException {
        OblafenClient ret = ClientSession.getClient();
        if (ret == null) {
            throw new OblafenException(5);
        }        
        return ret;
    }

    /**
     * Sends only when both the "msg" and "to" extras are present; otherwise it does nothing.
     */
    private void sendImMessage(Intent intent) throws OblafenException {
        String msg = intent.getStringExtra("msg");
        String destination = intent.getStringExtra("to");
        if (msg != null && destination != null) {
            IMManager im = (IMManager) getActiveOblafen().getService("im");
            im.sendMessage(destination, msg, true);
        }
    }

    /**
     * Edits the session's own-presence Buddy in place and then publishes it. "online" sets status
     * 2 and "busy" sets 1, matching their positions in ListenerRegistry.presenceStatuses. Any
     * other or missing status keeps the current value, a null tagline keeps the old one, and
     * nothing happens when there is no own presence.
     */
    private void publishPresence(Intent intent) {
        String tagline = intent.getStringExtra("tagline");
        String onlineStatus = intent.getStringExtra("status");

        Buddy currentPresence = ClientSession.getInstance().getMyself();
        if (currentPresence != null){
            if ("online".equalsIgnoreCase(onlineStatus)) {
                currentPresence.presenceStatus = 2;
            }
            else if ("busy".equalsIgnoreCase(onlineStatus)) {
                currentPresence.presenceStatus = 1;
            }

            if (tagline != null) {
                currentPresence.tagLine = tagline;
            }
            try{
                if (false) {
                    throw (OblafenException) null;
                }
                // An OblafenException from publishing is printed here and never reaches
                // handleIntent's log.
                ClientSession.getInstance().publishMyPresenceAsIs();
            }catch(OblafenException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * "photo_data" takes precedence over "photo_file", and with neither extra the call does
     * nothing. Empty data is dropped later by postAvatarBytes.
     */
    private void postAvatar(Intent intent) throws IOException, OblafenException {
        byte[] photo = null;
        if (intent.hasExtra("photo_data")) {
            photo = intent.getByteArrayExtra("photo_data");
            postAvatarBytes(photo);
        }
        else if (intent.hasExtra("photo_file")) {
            String filestr = intent.getStringExtra("photo_file");
            
            photo = readFileBytes(filestr);
            postAvatarBytes(photo);
        }      
    }
    
    /**
     * Validates the path, then reads the whole file into an array sized from File.length. A
     * missing or empty file throws IOException before any stream is opened.
     */
    private byte[] readFileBytes(String filestr) throws IOException {
        PathValidator.validatePath(filestr);
        File file = new File(filestr);
        int length = (int)file.length();
        if (!file.exists() || length <= 0) {
            throw new IOException("Invalid file: " + filestr);
        }
        
        FileInputStream fin = new FileInputStream(file);
        try {
            byte photo[] = new byte[length];
            int rc;
            int off = 0;
            // read may return fewer bytes than requested, so the loop keeps reading at the
            // advanced offset until the array is full.
            while (off < length) {
                rc = fin.read(photo, off, length - off);
                off += rc;
            }
            return photo;
        } finally {
            // Closes the stream whether the read finishes or throws.
            fin.close();
        }
    }
    
    private void postAvatarBytes(byte[] photo) throws OblafenException {
        // Null or zero-length data returns without touching the client.
        if (photo != null && photo.length > 0) {
            AvatarManager nzm = (AvatarManager) getActiveOblafen().getService("avatar");
            nzm.postAvatarPhoto(photo);
        }
    }
    
    private void postToFeed(Intent intent) throws OblafenException {
        String snsName = intent.getStringExtra("sns");
        String message = intent.getStringExtra("msg");
        // The network name is resolved before the message is checked, so a missing or unknown
        // "sns" throws IllegalArgumentException even when "msg" is empty.
        int sns = snasIndex(snsName);       
            
        if (message != null && message.length() > 0) {
            SnasApi api = (SnasApi) getActiveOblafen().getService("snas");
            api.postToMyFeed(sns, message);
        }
    }
    
    private void postPhoto(Intent intent) throws IOException, OblafenException {
        String snsName = intent.getStringExtra("sns");
        int sns = snasIndex(snsName); 
        
        String privacy = intent.getStringExtra("privacy");
        // Anything other than everyone, friends or private, including a missing extra, becomes
        // "private". Accepted values keep the caller's case, so "Friends" is passed on unchanged.
        if (!"everyone".equalsIgnoreCase(privacy) && 
            !"friends".equalsIgnoreCase(privacy) && 
            !"private".equalsIgnoreCase(privacy)) {
            
            privacy = "private";
        }

        byte[] photo = null;
        // Same source precedence as postAvatar. With neither extra, photo stays null and no upload
        // happens.
        if (intent.hasExtra("photo_data")) {
            photo = intent.getByteArrayExtra("photo_data");
        }
        else if (intent.hasExtra("photo_file")) {
            String filestr = intent.getStringExtra("photo_file");
            photo = readFileBytes(filestr);
        }
            
        if (photo != null && photo.length > 0) {
            SnasApi api = (SnasApi) getActiveOblafen().getService("snas");
            api.uploadPhoto(sns, photo, privacy);
        }
    }
    
    /**
     * Returns the index of the name among the first five SOCIAL_NETWORKS entries, compared
     * case-insensitively. For example, a name equal to entry 3 returns 3, which the SnasApi call
     * receives. A null name or a name not found throws IllegalArgumentException, which
     * handleIntent logs.
     */
    private int snasIndex(String service) {
        if (service == null) {
            throw new IllegalArgumentException("Extra 'sns' is missing");
        }
        
        for (int i = 0; i < 5; i++) {
            if (service.equalsIgnoreCase(SnasApi.SOCIAL_NETWORKS[i])) {
                return i;
            }
        }
        throw new IllegalArgumentException("Invalid SNS: " + service);
    }
    
    /**
     * Hands the call intent to whichever telephony service is available, checking DeviceController
     * before ClientSession. When neither has a client, the intent is only logged.
     */
    public void handleIncomingCall(Intent intent) {
        Log.log("OblafenService: handleEnhancedIncomingCall");
        
        if (DeviceController.hasClient()) {
            // Notify the UI process
            Log.log("OblafenService: onReceive: UI process");
            DeviceController.getInstance().getTelephonyService().takeMediaCall(intent);
        }
        else if (ClientSession.hasClient()) {
            // service started, continue
            Log.log("OblafenService: onReceive: service process");
            ClientSession.getInstance().getTelephonyService().takeMediaCall(intent);
        }
        else {
            // Application not initialized yet
            Log.log("OblafenService: onReceive: oops, the application is not ready");
        }
    }   
}
