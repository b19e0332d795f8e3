package oblafen.filetransfer;

import oblafen.OblafenException;
import oblafen.OblafenService2;

/**
 * Starts outgoing file transfers and looks up the ones already running.
 */
public interface FileTransferManager extends OblafenService2 {

    public abstract FileTransferSession getFileTransferSession(String sessionId);

    public abstract FileTransferSession[] getOngoingFileTransferSessions();

    /**
     * sendThumbAsImage is passed straight through to the transfer; throws OblafenException when the
     * transfer cannot be started.
     */
    public abstract FileTransferSession sendFile(String remoteURI, String filepath, boolean sendThumbAsImage) throws OblafenException;

    public abstract void addListener(IncomingFileTransferListener listener);
}
