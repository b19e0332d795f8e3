/*
 * Adapts a remote whiteboard session, reached through the AIDL-generated IWhiteboardSession, to
 * the SDK WhiteboardSession interface by forwarding each call to the remote object. Query methods
 * turn a RemoteException into an unchecked RuntimeException with no cause. Command methods wrap it
 * in a checked OblafenException. The constructor registers an inner Binder stub as the remote
 * listener, and that stub relays each remote event to whichever WhiteboardSessionListener was last
 * given to setListener. Events that arrive while no listener is set are dropped.
 */
package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.OblafenException;
import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

/**
 * This class plays bridge role. It implements the SDK interface, and uses instance of IWhiteboardSession
 * (aidl generated interface).
 *
 */
public class IWhiteboardSessionImpl implements WhiteboardSession
{
	/* ******************************************************** */
	/*  CLass data-members                                      */
	/* ******************************************************** */

	private final IWhiteboardSession iSession;
	
	/**
	 * Read by the inner stub on every event; it starts as null and stays null until setListener is
	 * called.
	 */
	WhiteboardSessionListener listener;
	
	/* ******************************************************** */
	/*  Class constructors                                      */
	/* ******************************************************** */
	
	IWhiteboardSessionImpl(IWhiteboardSession aSession) throws RemoteException
	{
	    iSession = aSession;
	    // Registration happens once, here, so the remote side can call back even before an SDK
	    // listener exists; if it throws, the RemoteException escapes the constructor and no
	    // wrapper is built.
	    iSession.setListener(new IWhiteboardSessionListenerImpl());
	}
	
	
	
	/* ******************************************************** */
	/*  Interface methods                                       */
	/* ******************************************************** */
	
	@Override
	public String getRemoteDisplayName()
	{
		try
		{
			return iSession.getRemoteDisplayName();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			// The new RuntimeException has no message and no cause, so the printed trace is the
			// only record of the underlying RemoteException.
			throw new RuntimeException();
		}
	}

	@Override
	public String getRemoteUri()
	{
		try
		{
			return iSession.getRemoteUri();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public String getSessionId()
	{
		try
		{
			return iSession.getSessionId();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public void accept() throws OblafenException
	{
		try
		{
			iSession.accept();
		}
		catch (RemoteException e)
		{
			// Every remote failure on a command maps to the same OblafenException code 3, with the
			// RemoteException kept as the cause.
			throw new OblafenException(3, e);
		}
	}

	/**
	 * The flag is passed through unchanged; which point closes a segment is decided entirely by
	 * the caller.
	 */
	@Override
	public void addPointToSegment(float x, float y, boolean lastPointInSegment) throws OblafenException
	{
		try
		{
			iSession.addPointToSegment(x, y, lastPointInSegment);
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}

	@Override
	public void clear() throws OblafenException
	{
		try
		{
			iSession.clear();
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}
	
	@Override
	public void clearBackground() throws OblafenException
	{
		try
		{
			iSession.clearBackground();
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}

	@Override
	public WhiteboardBrush getLocalBrush()
	{
		try
		{
			return iSession.getLocalBrush();
		}
		catch (RemoteException e)
		{
			// Unlike the three getters above, this catch prints nothing before throwing, so the
			// remote error is not logged.
			throw new RuntimeException();
		}
	}

	@Override
	public WhiteboardBrush getRemoteBrush()
	{
		try
		{
			return iSession.getRemoteBrush();
		}
		catch (RemoteException e)
		{
			throw new RuntimeException();
		}
	}

	/**
	 * Returns the remote side's array as received, and fails in the same way as the other queries.
	 */
	public float[] getRemoteCursorPosition()
	{
		try
		{
			return iSession.getRemoteCursorPosition();
		}
		catch (RemoteException e)
		{
			throw new RuntimeException();
		}
	}

	@Override
	public int getState()
	{
		try
		{
			return iSession.getState();
		}
		catch (RemoteException e)
		{
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isIncoming()
	{
		try
		{
			return iSession.isIncoming();
		}
		catch (RemoteException e)
		{
			throw new RuntimeException();
		}		
	}

	@Override
	public void moveCursorTo(float x, float y) throws OblafenException
	{
		try
		{
			iSession.moveCursorTo(x, y);
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}

	@Override
	public void setListener(WhiteboardSessionListener listener)
	{
		// Only the local field changes and the remote side is not called, because the stub
		// registered in the constructor already receives every event. Passing null stops relaying.
		this.listener = listener;		
	}

	@Override
	public void terminate() throws OblafenException
	{
		try
		{
			iSession.terminate();
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}

	@Override
	public void updateBrush(WhiteboardBrush brush) throws OblafenException
	{
		try
		{
			iSession.updateBrush(brush);
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}

	@Override
	public void setBackground(String aFileName) throws OblafenException
	{
		try
		{
			iSession.setBackground(aFileName);
		}
		catch (RemoteException e)
		{
			throw new OblafenException(3, e);
		}
	}



	/* ******************************************************** */
	/*  Listener implementation                                 */
	/* ******************************************************** */

	class IWhiteboardSessionListenerImpl extends IWhiteboardSessionListener$Stub
	{
		/**
		 * Every callback follows the same pattern: it checks the field, calls the SDK listener,
		 * and catches any Throwable so an error in application code never propagates back into the
		 * Binder call. If the field is cleared between the check and the call, the resulting
		 * NullPointerException is caught by the same handler.
		 */
		@Override
		public void onClear()
		{
			if (listener != null)
			{
				try { listener.onClear(); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onClearBackground()
		{
			if (listener != null)
			{
				try { listener.onClearBackground(); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onMoveCursorTo(float x, float y)
		{
			if (listener != null)
			{
				try { listener.onMoveCursorTo(x, y); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onPointAddedToSegment(float x, float y, boolean lastPointInSegment)
		{
			if (listener != null)
			{
				try { listener.onPointAddedToSegment(x, y, lastPointInSegment); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onRemoteBrushChanged(WhiteboardBrush brush)
		{
			if (listener != null)
			{
				try { listener.onRemoteBrushChanged(brush); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onSessionStateChanged(int state)
		{
			if (listener != null)
			{
				try { listener.onSessionStateChanged(state); } catch (Throwable e) { e.printStackTrace(); };
			}			
		}

		@Override
		public void onBackgroundChanged(String aFileName)
		{
			if (listener != null)
			{
				// This callback forwards the file name exactly as the remote side reported it,
				// like setBackground does in the other direction.
				try { listener.onBackgroundChanged(aFileName); } catch (Throwable e) { e.printStackTrace(); };
			}
		}
	}		
}
