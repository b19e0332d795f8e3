/*
 * Callbacks for one subscription's lifecycle, each keyed by remote URI: failure with status code
 * and reason, success, termination, and notify payloads as raw bytes with their content type.
 */
package oblafen.events;

public interface SubscriptionListener {
    
    public abstract void onSubscribeFailed(String remoteUri, int statusCode, String reason);

    public abstract void onSubscribeSucceeded(String remoteUri);

    public abstract void onSubscribeTerminated(String remoteUri);
    
    public abstract void onNotify(String remoteUri, byte[] content, String contentType);
}
