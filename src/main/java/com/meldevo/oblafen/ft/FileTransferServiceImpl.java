/*
 * Keeps a map from session id to each file transfer session that has not yet reported termination,
 * and sets a timeout for each one. Outgoing transfers start in sendFile, which asks native code
 * for a session; incoming ones arrive through onIncomingFileTransfer. Both paths attach this
 * service and the history service to the session, store it in the map and schedule an
 * AutoDeclineFileTransferTask. The session later calls onFileTransferSessionTerminated to drop
 * itself from the map. onInit must run before either path, because setService calls addToHistory
 * on the history service that onInit fetches.
 */
package com.meldevo.oblafen.ft;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.filetransfer.FileTransferManager;
import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.IncomingFileTransferListener;

public class FileTransferServiceImpl extends InternalService implements FileTransferManager {
    /**
     * Fallback timeouts in seconds, passed as defaults when the outgoing or incoming timeout
     * setting is read.
     */
    private static final int MAX_OUTGOING_FILE_TRANSFER_DELAY_DEFAULT = 45;
    private static final int MAX_INCOMING_FILE_TRANSFER_DELAY_DEFAULT = 30;
    private final ArrayList listeners = new ArrayList(3);
    private HistoryServiceImpl historyService;
    /**
     * Every access in this class happens inside a method or block synchronized on this service.
     */
    private final HashMap sessions = new HashMap<String, FileTransferSessionImpl>();
    private long peer; // void* -- do not modify, used from native code.

    public FileTransferServiceImpl(OblafenClientImpl oblafenClientImpl) {
        super(oblafenClientImpl);
        create(oblafenClientImpl);
        this.oblafenClient = oblafenClientImpl;
        setServiceState(4);
    }

    private OblafenClientImpl getOblafenClient() {
        return (OblafenClientImpl) oblafenClient;
    }

    private native void create(Object oblafenClient);

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onInit(OblafenClient oblafenClient) throws OblafenException {
        historyService = (HistoryServiceImpl) oblafenClient.getService("history");
    }

    public String getName() {
        return "filetransfer";
    }

    @Override
    public void onSignIn() {
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void terminate() {
        listeners.clear();
        setServiceState(0);
        free();
    }

    @Override
    public void onConnectionStateChanged(int i) {
    }

    public FileTransferSession sendFile(String targetUri, String filepath, boolean fileTransfer) {
        Log.logMessage("FileTransferServiceImpl: sendFile: uri=", targetUri, ", filepath=", filepath,
            ", sendAsImageShare=", fileTransfer);
        // The boolean reaches native code as 1 or 0. setService must run before the map insert
        // because it fills in the id that getId returns and that becomes the key. setFilepath runs
        // afterwards, so the history entry created in setService does not carry the path.
        FileTransferSession session = nativeSendFile(targetUri, filepath, fileTransfer ? 1 : 0);
        ((FileTransferSessionImpl) session).setService(this, historyService);
        ((FileTransferSessionImpl) session).setFilepath(filepath);
        synchronized (this) {
            String sessionId = session.getId();
            sessions.put(sessionId, session);
        }
        scheduleAutoDeclineTask(session, "oblafen_ft_timeout_outgoing", MAX_OUTGOING_FILE_TRANSFER_DELAY_DEFAULT);

        return session;
    }

    /**
     * A session calls this while holding its own lock, so the lock order here is session first,
     * then service.
     */
    synchronized void onFileTransferSessionTerminated(FileTransferSession session) {
        String sessionId = session.getId();
        Log.logMessage("FileTransferServiceImpl: onFileTransferTerminated: id=", sessionId);
        sessions.remove(sessionId);
        Log.logMessage("FileTransferServiceImpl: onFileTransferTerminated: map size=", sessions.size());
    }

    public synchronized FileTransferSession[] getOngoingFileTransferSessions() {
        // Returns a snapshot copied under the lock, so later map changes do not affect it; an
        // empty map gives a zero-length array.
        Set sessionEntrySet = sessions.entrySet();
        FileTransferSession[] fileTransferSessions = new FileTransferSession[sessionEntrySet.size()];
        Iterator iter = sessionEntrySet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            fileTransferSessions[i] = (FileTransferSession) entry.getValue();
            i++;
        }
        return fileTransferSessions;
    }

    public synchronized FileTransferSession getFileTransferSession(String idSessionFileTransfer) {
        // Returns null for an id that is unknown or whose session has already terminated.
        return (FileTransferSession) sessions.get(idSessionFileTransfer);
    }

    public void addListener(IncomingFileTransferListener fileTransferListener) {
        if (!listeners.contains(fileTransferListener)) {
            listeners.add(fileTransferListener);
        }
    }

    public void removeListener(IncomingFileTransferListener listener) {
        listeners.remove(listener);
    }

    private IncomingFileTransferListener[] getListeners() {
        return (IncomingFileTransferListener[]) listeners.toArray(new IncomingFileTransferListener[listeners.size()]);
    }

    // Native method interface

    private synchronized native void free();

    private static native void initIDs();

    private native FileTransferSession nativeSendFile(String uri, String filepath, int fileTransfer);

    private void onIncomingFileTransfer(FileTransferSession session) {
        // Has no caller in this class, so it is entered from native code with a new incoming
        // session. The session is registered and its timeout scheduled before listeners are told,
        // so a listener can already look the session up by id. The outer catch keeps any failure
        // inside this callback.
        try {
            Log.logMessage("FileTransferServiceImpl: onIncomingFileTransfer");
            ((FileTransferSessionImpl) session).setService(this, historyService);
            synchronized (this) {
                String sessionId = session.getId();
                sessions.put(sessionId, session);
            }
            scheduleAutoDeclineTask(session, "oblafen_ft_timeout_incoming", MAX_INCOMING_FILE_TRANSFER_DELAY_DEFAULT);
            IncomingFileTransferListener[] listeners = getListeners();
            for (int i = 0; i < listeners.length; ++i) {
                try {
                    listeners[i].onIncomingFileTransfer(session);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void scheduleAutoDeclineTask(FileTransferSession session, String settingName, int defaultSeconds) {
        // The setting is in seconds and is multiplied by 1000, so the default of 30 gives 30000
        // ms. A value of 0 or less schedules no task, and the session then has no timeout here.
        int ft_delay = getOblafenClient().getIntSetting(settingName, defaultSeconds)
                * 1000; // convert to milliseconds
        if (ft_delay > 0) {
            AutoDeclineFileTransferTask autoDeclineTask = new AutoDeclineFileTransferTask(session);
            SharedTimer.getTimer().schedule(autoDeclineTask, ft_delay);
        }
    }

}
