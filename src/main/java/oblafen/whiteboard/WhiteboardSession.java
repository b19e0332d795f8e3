/*
 * Declares one whiteboard session with a remote party. It is accepted or terminated, drawn on
 * through points, cursor moves and brush updates, and given or cleared a background. Those actions
 * declare OblafenException, while the getters and setListener do not.
 */
package oblafen.whiteboard;

import oblafen.OblafenException;

/**
 * Represents a Whiteboard session. Sessions are obtained from the
 * WhiteboardService or received in the WhiteboardListener through the
 * onWhiteboardSessionReceived method.
 *
 */
public interface WhiteboardSession {

	public String getSessionId();
	
	public void accept() throws OblafenException;		
	public void terminate() throws OblafenException;	
	
	/**
	 * The session's events are delivered to the WhiteboardSessionListener set here.
	 */
	public void setListener(WhiteboardSessionListener listener);
	
	public void setBackground(String mediaName) throws OblafenException;
	public void clearBackground() throws OblafenException;	
	public void clear() throws OblafenException;	
				
	public void addPointToSegment(float x, float y, boolean startNewSegment) throws OblafenException;
	public void moveCursorTo(float x, float y) throws OblafenException;
	
	public void updateBrush(WhiteboardBrush brush) throws OblafenException;
		
	public String getRemoteDisplayName();	
	public String getRemoteUri();
	
	/**
	 * Each side has its own brush, and updateBrush takes the new one.
	 */
	public WhiteboardBrush getRemoteBrush();
	public WhiteboardBrush getLocalBrush();
	
	public int getState();	
	public boolean isIncoming();
}
