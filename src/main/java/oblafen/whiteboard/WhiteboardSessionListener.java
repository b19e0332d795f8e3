/*
 * Callbacks for a whiteboard session mirroring its drawing calls: state, background, clearing,
 * added points, cursor moves and remote brush changes.
 */
package oblafen.whiteboard;

public interface WhiteboardSessionListener {

	public void onSessionStateChanged(int state);
	
	public void onBackgroundChanged(String mediaName);
	public void onClearBackground();
	public void onClear();
	
	public void onPointAddedToSegment(float x, float y, boolean movedCursor);
	
	public void onMoveCursorTo(float x, float y);
	
	public void onRemoteBrushChanged(WhiteboardBrush brush);
}
