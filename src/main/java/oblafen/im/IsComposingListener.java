/*
 * Reports a remote user's typing state within one session.
 */
package oblafen.im;

public interface IsComposingListener {
    
    public abstract void onIsComposingUpdate(String sessionId, String remoteURI, String remoteDisplayName, boolean isComposing);

}
