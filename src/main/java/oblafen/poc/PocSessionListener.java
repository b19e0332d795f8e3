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
  void onError(PocSessionInfo info, int reason);
  
  /**
   * Called when service gets media disconnected.
   */
  void onDisconnected();
}
