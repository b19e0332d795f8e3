package oblafen.poc;

import oblafen.OblafenService2;

/**
 * Incoming requests for this service are delivered to the listener set below.
 */
public interface PocService extends OblafenService2
{
  /**
   * Set listener to get notified about PoC service events.
   * @param pocServiceListener
   */
  void setPocServiceListener(PresenceListener pocServiceListener);
}
