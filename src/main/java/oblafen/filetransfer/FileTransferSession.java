/*
 * Handle on one file transfer, incoming or outgoing, exposing the file, the peer, the state and
 * the progress, plus the actions that settle it. An incoming session is answered with accept or
 * reject, leave ends it, and setDestinationFile and setFileTransferListener choose where the file
 * goes and who hears its events.
 */
package oblafen.filetransfer;

public interface FileTransferSession {
    
    public abstract void accept();

    public abstract String getFilename();

    public abstract String getFilepath();

    public abstract long getFilesize();

    public abstract String getId();

    public abstract String getRemoteDisplayName();

    public abstract String getRemoteUri();

    public abstract int getState();

    /**
     * Divide by getFilesize for progress; for example 512 of 2048 bytes is 25 percent, so guard
     * against a zero file size.
     */
    public abstract long getTransferredSize();

    public abstract boolean isImageShare();

    public abstract boolean isIncoming();

    public abstract boolean isSuccessful();

    public abstract void leave();

    public abstract void reject();

    public abstract void setDestinationFile(String filepath);

    public abstract void setFileTransferListener(FileTransferListener fileTransferListener);

}
