package oblafen.whiteboard;

import oblafen.OblafenException;
import oblafen.OblafenService2;

/**
 * The entry point for Whiteboard.
 *
 */
public interface WhiteboardService extends OblafenService2 {

	/**
	 * Adds a listener that will be used to notify callers of certain
	 * events in this service.
	 * 
	 * @param listener A class that has implemented the WhiteboardListener interface.
	 */
	public void addListener(WhiteboardListener listener);
	
	/**
	 * Creates a new whiteboard session and offers it to the target user.
	 * 
	 * @param target The SIP Address of the user to connect to.
	 */
	public WhiteboardSession createSession(String target) throws OblafenException;
		
	/**
	 * Returns a whiteboard session for a given target SIP uri.
	 * 
	 * @param uri The SIP URI of the user that is on the other end of the session.
	 * @return The WhiteboardSession.
	 */
	public WhiteboardSession getSession(String uri);
}
