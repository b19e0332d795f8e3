/*
 * Call event callbacks keyed by session id: health and property changes, state changes, and the
 * video cycle of offer, accept, reject and removal, some carrying a reason string id.
 */
package oblafen.mmtel;

public interface MMtelListener {
    
    public abstract void onCallHealthChanged(String sessionId, int callHealth);

    public abstract void onCallPropertiesChanged(String sessionId);

    public abstract void onSessionStateChanged(String sessionId, int state);

    public abstract void onVideoAccepted(String sessionId);

    public abstract void onVideoOffered(String sessionId, int reasonStringId);

    public abstract void onVideoRejected(String sessionId);

    public abstract void onVideoRemoved(String sessionId, int reasonStringId);

}
