package oblafen.poc;

/**
 * Reports media connect and disconnect and session errors with codes.
 */
public interface PocSessionListener
{
  /**
   * Called when service gets media connected.
   */
  void onConnected();
  
  /**
   * Called when there's a problem with a PoC session.
   * @param info session details. 
   * @param reason error code.
   */
  void onError(PocSession info, int reason);
  
  /**
   * Called when service gets media disconnected.
   */
  void onDisconnected();

  /**
   * Called when the session state changes.
   * @param session the session.
   * @param state the new state.
   */
  void onStateChanged(PocSession session, int state);

  /**
   * Called when the floor is taken away from this side.
   */
  void onFloorRevoked();

  /**
   * Called when a floor request is denied.
   */
  void onFloorDenied();
}
