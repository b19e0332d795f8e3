/*
 * Java side of a native whiteboard session. Drawing, cursor, brush, background and lifecycle
 * requests from the app go to native methods, and private on* methods called from native code
 * update local mirrors and pass events to the single registered listener. The native handle is
 * fixed at construction and released in finalize. Each callback catches listener exceptions so
 * they do not reach the native caller. When the state changes to 3, the session removes itself
 * from its owning service if one was set.
 */
package com.meldevo.oblafen.whiteboard;

import com.meldevo.utils.Log;

import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

public class WhiteboardSessionImpl
    implements WhiteboardSession
{

    private final long mNativePtr;
    private WhiteboardSessionListener listener;
    private final boolean isIncoming;
    private WhiteboardBrush localBrush;
    private final WhiteboardBrush remoteBrush;
    private final float remoteCursorPosition[];
    private final float localCursorPosition[];
    private WhiteboardServiceImpl wbService;

    /**
     * Both brushes start as default WhiteboardBrush objects and both cursors start at (0, 0) until
     * a move or brush update arrives.
     */
    public WhiteboardSessionImpl(boolean isIncoming, long mNativePtr)
    {
        localBrush = new WhiteboardBrush();
        remoteBrush = new WhiteboardBrush();
        remoteCursorPosition = new float[] {
            0.0F, 0.0F
        };
        localCursorPosition = new float[] {
            0.0F, 0.0F
        };
        this.isIncoming = isIncoming;
        this.mNativePtr = mNativePtr;
    }

    /**
     * If this is never called, a terminated session stays in the service's list, because
     * onSessionStateChanged deregisters only through a non-null service.
     */
    void setWhiteboardService(WhiteboardServiceImpl wbService)
    {
        this.wbService = wbService;
    }

    public void finalize()
    {
        // Native cleanup runs only when the garbage collector finalizes this object, not when
        // terminate is called.
        nativeCleanup();
    }

    public String getRemoteDisplayName()
    {
        return nativeGetRemoteDisplayName();
    }

    public String getRemoteUri()
    {
        return nativeGetRemoteUri();
    }

    public String getSessionId()
    {
        return nativeGetSessionId();
    }

    public void accept()
    {
        Log.logMessage(new Object[] {
            "WhiteBoardSessionImpl: accept"
        });
        nativeAccept();
    }

    public void addPointToSegment(float x, float y, boolean lastPoint)
    {
        nativeAddPointToSegment(x, y, lastPoint);
    }

    public void terminate()
    {
        nativeTerminate();
    }

    public void clear()
    {
        nativeClear();
    }

    public void clearBackground()
    {
        nativeClearBackground();
    }

    public WhiteboardBrush getLocalBrush()
    {
        return localBrush;
    }

    public WhiteboardBrush getRemoteBrush()
    {
        return remoteBrush;
    }

    public float[] getRemoteCursorPosition()
    {
        // Returns the live array rather than a copy, so the caller sees later remote moves.
        return remoteCursorPosition;
    }

    public int getState()
    {
        return nativeGetState();
    }

    public boolean isIncoming()
    {
        return isIncoming;
    }

    public void moveCursorTo(float x, float y)
    {
        localCursorPosition[0] = x;
        localCursorPosition[1] = y;
        nativeMoveCursorTo(x, y);
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops all callbacks.
     */
    public void setListener(WhiteboardSessionListener listener)
    {
        this.listener = listener;
    }

    public void updateBrush(WhiteboardBrush brush)
    {
        // The brush reference is kept, not copied; the native side receives only its color and
        // width as they are at this call.
        localBrush = brush;
        nativeSendBrush(localBrush.color, localBrush.width);
    }

    public void setBackground(String url)
    {
        Log.logMessage(new Object[] {
            "WhiteboardSessionImpl: setBackground: url=", url
        });
        nativeSetBackground(url);
    }

    private void onBackgroundSet(String url)
    {
        Log.logMessage(new Object[] {
            "WhiteboardSessionImpl: onBackgroundSet: url=", url
        });
        if(listener != null)
        {
            try
            {
                listener.onBackgroundChanged(url);
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private void onSessionStateChanged(int newState)
    {
        Log.logMessage(new Object[] {
            "WhiteboardSessionImpl: onSessionStateChanged: newState=", Integer.valueOf(newState)
        });
        try
        {
            if(listener != null)
            {
                try
                {
                    listener.onSessionStateChanged(newState);
                }
                catch(Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        }
        finally
        {
            // State 3 means the session has ended
            if(newState == 3 && wbService != null)
                wbService.onSessionTerminated(this);
        }
    }

    private void onRemoteBrushChanged(float width, int color)
    {
        try
        {
            // Width arrives as a float and is truncated, so 2.9 becomes 2; the same remoteBrush
            // object is updated and passed to the listener each time.
            remoteBrush.width = (int)width;
            remoteBrush.color = color;
            if(listener != null)
            {
                try
                {
                    listener.onRemoteBrushChanged(remoteBrush);
                }
                catch(Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        }
        catch(Throwable throwable)
        {
            Log.logException(throwable, new String[] {
                "WhiteboardSessionImpl: onRemoteBrushChanged: exception"
            });
        }
    }

    private void onMoveCursorTo(float x, float y)
    {
        // The mirror is updated before notifying, so getRemoteCursorPosition already returns the
        // new point inside the callback.
        remoteCursorPosition[0] = x;
        remoteCursorPosition[1] = y;
        if(listener != null)
        {
            try
            {
                listener.onMoveCursorTo(x, y);
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private void onPointAddedToSegment(float x, float y, boolean lastPoint)
    {
        // Remote points are not stored here; the listener is the only place they go.
        if(listener != null)
        {
            try
            {
                listener.onPointAddedToSegment(x, y, lastPoint);
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private void onClear()
    {
        if(listener != null)
        {
            try
            {
                listener.onClear();
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private void onClearBackground()
    {
        if(listener != null)
        {
            try
            {
                listener.onClearBackground();
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private native void nativeCleanup();

    private native String nativeGetRemoteDisplayName();

    private native String nativeGetRemoteUri();

    private native String nativeGetSessionId();

    private native int nativeGetState();

    private native void nativeTerminate();

    private native void nativeAccept();

    private native void nativeAddPointToSegment(float x, float y, boolean lastPoint);

    private native void nativeMoveCursorTo(float x, float y);

    /**
     * Takes color then width, the reverse of the argument order onRemoteBrushChanged receives.
     */
    private native void nativeSendBrush(int color, int width);

    private native void nativeSetBackground(String url);

    private native void nativeClear();

    private native void nativeClearBackground();
}
