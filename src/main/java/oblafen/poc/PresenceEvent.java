package oblafen.poc;

/**
 * An incoming request that may be rejected.
 */
public interface PresenceEvent {

  /**
   * Rejects the request.
   */
  void reject();

}
