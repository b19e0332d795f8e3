package oblafen.poc;

import oblafen.OblafenException;

/**
 * An incoming request that may be rejected.
 */
public interface PresenceEvent {

  /**
   * Rejects the request.
   */
  void reject() throws OblafenException;

}
