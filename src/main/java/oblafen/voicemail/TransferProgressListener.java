package oblafen.voicemail;

/**
 * An implementation of this interface may be provided to the upload and
 * download methods of the VoicemailService. The methods will be called
 * to inform a listener of transfer status and progress.
 *
 */
public interface TransferProgressListener {

	/**
	 * Called while the transfer is in progress.
	 * 
	 * @param transferred The number of bytes that have been transferred so far.
	 * @param total The total number of bytes in this transfer.
	 */
	public void onTransferProgress(long transferred, long total);
	
	/**
	 * Called upon completion of the transfer.
	 * 
	 * @param filePath The path of the transferred file.
	 */
	public void onTransferComplete(String filePath);
	
	/**
	 * Called if a problem occurs transferring the file.
	 */
	public void onTransferError();
}
