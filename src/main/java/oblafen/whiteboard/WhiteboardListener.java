package oblafen.whiteboard;

/**
 * Provides a mechanism for an application to be notified of certain events
 * in the WhiteboardService.
 *
 */
public interface WhiteboardListener {

	/**
	 * Called when a remote user offers to create a whiteboard session.
	 *   
	 * @param session The incoming session.
	 */
	public void onWhiteboardSessionReceived(WhiteboardSession session);
}
