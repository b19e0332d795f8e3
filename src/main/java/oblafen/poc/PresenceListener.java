package oblafen.poc;

/**
 * Each request arrives as a PresenceEvent, which the listener may reject.
 */
public interface PresenceListener
{
  /**
   * Called when an incoming request is received.
   * @param request the request, which can be rejected.
   */
  void onRequestReceived(PresenceEvent request);
}
