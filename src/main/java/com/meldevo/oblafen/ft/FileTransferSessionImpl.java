/*
 * Java side of one native file transfer. Name, size, remote party and direction are read from
 * native code, while the state and the transferred byte count are kept here from native callbacks.
 * setService, called by FileTransferServiceImpl, fixes the session id and creates a history entry
 * whose extra value 8 marks the transfer as in progress; later callbacks rewrite that entry with
 * the outcome. State 0 is establishing, 1 transferring and 2 terminated, and on reaching 2 the
 * session removes itself from the service's map.
 */
package com.meldevo.oblafen.ft;

import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.utils.Log;

import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferSession;
import oblafen.history.HistoryEntry;

public class FileTransferSessionImpl implements FileTransferSession {
    private long peer; // void* -- do not modify, used from native code.
    private FileTransferServiceImpl ftService;
    HistoryServiceImpl historyService;
    /**
     * Written only by onFileTransferStateChanged and read under the instance lock.
     */
    private int state = 0;
    private String sessionId;
    private FileTransferListener listener;
    private long transferredSize;
    private String filepath;
    private HistoryEntry entry;

    /**
     * Private with no caller in this class; instances reach Java from native code, as the result
     * of nativeSendFile or as the argument of onIncomingFileTransfer.
     */
    private FileTransferSessionImpl() {
        super();
    }

    void setService(FileTransferServiceImpl ftService, HistoryServiceImpl historyService) {
        this.ftService = ftService;
        this.historyService = historyService;
        // The id is fetched once from native code and cached, so getId returns null until
        // setService has run.
        sessionId = nativeGetCallId();
        String id = getId();
        entry = new HistoryEntry();
        entry.type = HistoryEntry.TYPE_FILE_TRANSFER;
        // Outgoing entries start read and incoming ones unread. Both content fields hold the
        // session id until the outcome is known.
        entry.outgoing = !isIncoming();
        entry.remoteUri = getRemoteUri();
        entry.extra = 8;
        entry.content = id;
        entry.content2 = id;
        entry.timestamp = System.currentTimeMillis();
        entry.read = !isIncoming();
        historyService.addToHistory(entry.remoteUri, entry);
    }

    void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    private native void nativeAccept();

    public void accept() {
        nativeAccept();
    }

    private native String nativeGetCallId();

    private native String nativeGetFileName();

    private native String nativeGetRemoteDisplayName();

    private native String nativeGetRemoteUri();

    private native void nativeLeave();

    private native long nativeGetFilesize();

    private native int nativeGetState();

    private native boolean nativeIsIncoming();

    private native boolean nativeIsImageShare();

    private native void nativeSetDestFile(String destFile);

    private native void free();

    public void setDestinationFile(String filepath) {
        this.filepath = renameExtensionToLowerCase(filepath);
        Log.logMessage("FileTransferSessionImpl: setDestinationFile: filepath=", this.filepath);
        nativeSetDestFile(this.filepath);
    }

    private String renameExtensionToLowerCase(String filepath) {
        String result = filepath;
        // Only the part from the last dot onward is lowercased: Photo.JPG becomes Photo.jpg and
        // Backup.TAR.GZ becomes Backup.TAR.gz. A path with no dot is returned unchanged.
        int extensionIndex = filepath.lastIndexOf('.');
        if (extensionIndex > -1 && extensionIndex < filepath.length()) {
            String fileNameWithoutExtension = filepath.substring(0, extensionIndex);
            String fileExtension = (filepath.substring(extensionIndex)).toLowerCase();
            result = fileNameWithoutExtension + fileExtension;
        }
        return result;
    }

    public String getFilename() {
        return nativeGetFileName();
    }

    public String getFilepath() {
        return filepath;
    }

    public long getFilesize() {
        return nativeGetFilesize();
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public String getRemoteDisplayName() {
        return nativeGetRemoteDisplayName();
    }

    public String getRemoteUri() {
        return nativeGetRemoteUri();
    }

    public String getId() {
        return sessionId;
    }

    public synchronized int getState() {
        return state;
    }

    public boolean isIncoming() {
        return nativeIsIncoming();
    }

    public boolean isImageShare() {
        final boolean result = nativeIsImageShare();
        Log.logMessage("FileTransferSessionImpl: isImageShare: result=", result);
        return result;
    }

    @Override
    public boolean isSuccessful() {
        long filesize = getFilesize();
        // A file size of zero never counts as success. Otherwise the last reported progress must
        // equal the native size, for example 500 of 500 bytes.
        if (filesize != 0 && getTransferredSize() == filesize) {
            return true;
        }
        return false;
    }

    public void leave() {
        Log.logMessage("FileTransferSessionImpl: leave");
        nativeLeave();
    }

    public void reject() {
        leave();
    }

    public void setFileTransferListener(FileTransferListener listener) {
        this.listener = listener;
    }

    private synchronized void onFileTransferStateChanged(int state) {
        Log.logMessage("FileTransferSessionImpl: onFileTransferStateChanged: state=", state);
        // A repeated report of the same state is ignored, so listeners and history see each change
        // only once.
        if (this.state != state) {
            this.state = state;

            // terminated
            if (state == 2) {
                // ftService is null only when setService never ran, and in that case no history
                // entry exists either, so all of the termination handling is skipped.
                if (ftService != null) {
                    ftService.onFileTransferSessionTerminated(this);
                    long trans = getTransferredSize();
                    long total = getFilesize();
                    Log.logMessage("FileTransferSessionImpl: onFileTransferStateChanged: trans=", trans, ", total=", total);
                    // This compares the counts directly. With 500 of 500 bytes, the entry gets
                    // extra 0 and the file path. With 300 of 500, the entry is marked read and, if
                    // it is still at 8, gets extra 2 and the file name.
                    boolean isTransferSuccessful = (trans == total);
                    if (isTransferSuccessful) {
                        entry.extra = 0;
                        entry.content = getFilepath();
                    } else {
                        if (entry.extra == 8) {
                            entry.extra = 2;
                            entry.content = getFilename();
                        }
                        entry.read = true;
                    }
                    Log.logMessage("FileTransferSessionImpl: onFileTransferStateChanged: extra=", entry.extra);
                    historyService.updateHistoryEntry(entry);
                }
            }

            if (listener != null) {
                try {
                    listener.onFileTransferStateChanged(state);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    private synchronized void onFileTransferProgress(long transferredSize, long totalSize) {
        Log.logMessage("FileTransferSessionImpl: onFileTransferProgress: transferred=", transferredSize);
        // The first progress report while still establishing is promoted to state 1 through the
        // normal change handler, so listeners see the transfer start before its first progress.
        // The nested call re-enters the same lock.
        if (this.state == 0) {
            Log.logMessage("FileTransferSessionImpl: onFileTransferProgress: state is ESTABLISHING, changing to TRANSFERRING");
            onFileTransferStateChanged(1);
        }
        this.transferredSize = transferredSize;
        if (listener != null) {
            try {
                listener.onFileTransferProgress(transferredSize, totalSize);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void updateHistoryEntry(int reason) {
        try {
            // only entries still marked as in progress get the failure reason
            if (entry.extra == 8) {
                // Each known reason code maps to its own extra value. Any other code, for example
                // 0, falls back to 2, the same value the terminated state gives to an incomplete
                // transfer.
                if (reason == 2) {
                    entry.extra = 128;
                } else if (reason == 1) {
                    entry.extra = 64;
                } else if (reason == 3) {
                    entry.extra = 256;
                } else {
                    entry.extra = 2;
                }
                entry.content = getFilename();
                historyService.updateHistoryEntry(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void onFileTransferTerminated(boolean success, int reason, String errorDescription) {
        Log.logMessage("FileTransferSessionImpl: onFileTransferTerminated: success=", success, ", errorId=", reason, ", info=", errorDescription);
        // Only failures touch history here, and the reason is recorded only if the terminated
        // state change has not already moved the entry off 8.
        if (!success) {
            updateHistoryEntry(reason);
        }
        if (listener != null) {
            try {
                listener.onFileTransferTerminated(success, reason, errorDescription);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
