/*
 * Per-transfer callbacks: int state changes, bytes moved against the total size, and termination
 * with a success flag, reason code and reason text.
 */
package oblafen.filetransfer;

public interface FileTransferListener {

    public abstract void onFileTransferTerminated(boolean successful, int reasonCode, String reason);

    public abstract void onFileTransferStateChanged(int state);

    public abstract void onFileTransferProgress(long bytesTransferred, long totalSize);
}
