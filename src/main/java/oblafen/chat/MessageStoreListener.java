package oblafen.chat;

/**
 * Message store listener interface
 */
public interface MessageStoreListener {
    
    /**
     * Called when sync operation is started.
     */
    public void onSyncStarted();
    
    /**
     * Called when sync operation is completed successfully.
     */ 
    public void onSyncCompleted();
    
    /**
     * Called when sync operation is completed with an error.
     * @param key The error message key
     * @param description The error description
     */
    public void onSyncFailed(int key, String description);

}
