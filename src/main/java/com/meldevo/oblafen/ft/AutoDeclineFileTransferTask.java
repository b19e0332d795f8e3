/*
 * Ends a file transfer that is still establishing (state 0) when its timeout fires; a session that
 * is already transferring or terminated is left alone.
 */
package com.meldevo.oblafen.ft;

import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.filetransfer.FileTransferSession;

class AutoDeclineFileTransferTask extends TimerTask {

    private final FileTransferSession ftSession;

    public AutoDeclineFileTransferTask(FileTransferSession ftSession) {
        this.ftSession = ftSession;
    }

    @Override
    public void run() {
        // For FileTransferSessionImpl, whose state methods synchronize on the instance, this lock
        // keeps the state fixed between the check and leave.
        synchronized (ftSession) {
            // still establishing
            if (ftSession.getState() == 0) {
                Log.logMessage("FileTransferServiceImpl: AutoDeclineFileTransferTask: terminate file transfer");
                ftSession.leave();
            }
        }
    }

}
