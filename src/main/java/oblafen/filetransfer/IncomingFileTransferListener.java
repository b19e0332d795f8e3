/*
 * Receives each newly offered incoming transfer as a FileTransferSession that can be accepted or
 * rejected.
 */
package oblafen.filetransfer;

public interface IncomingFileTransferListener {
    
    public abstract void onIncomingFileTransfer(FileTransferSession session);

}
