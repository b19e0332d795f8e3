package com.meldevo.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import oblafen.buddylist.Buddy;

/**
 * Current context listener. 
 * 
 * Provide single notification when status change; 
 * 
 * States:
 * ongoing: a busy calendar event is ongoing;
 * idle: no busy calendar event is ongoing.
 *
 */
public class ContextEventRegistry extends ContentObserver {
    
    /**
     * Cleared after the last listener is removed, so the next getInstance builds a fresh registry.
     */
    private static ContextEventRegistry instance;
    private Context context;
    private static short STATE_IDLE = 0;
    private static short STATE_ONGOING = 1;
    
    /**
     * -1 means unknown: neither idle nor ongoing. Whatever state the next onChange finds will
     * therefore be reported to listeners.
     */
    private int currentState = -1;
    private Timer nextEventTimer = null;
    
    private List listeners = new ArrayList();

    private ContextEventRegistry(Context ctx) {
        // With no Handler, onChange runs on the thread that delivers the notification rather than
        // on a looper.
        super(null);
        this.context = ctx;
    }
    
    /**
     * Return single instance. 
     */
    public static ContextEventRegistry getInstance(Context ctx) {
        // ctx is used only when the instance is first created. Later calls return the existing
        // registry whatever ctx they pass.
        if (instance == null) {
            instance = new ContextEventRegistry(ctx);
        }
        return instance;
    }
    
    /**
     * Add new state listener. 
     */
    public void addListener(ContextEventCallback listener) {
        
        synchronized (listeners) {
            
            // Adding a listener twice has no effect, so each listener is notified once per change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                // turn on content observer once
                if (listeners.size() == 1) {
                    try {
                        ContentResolver cr = context.getContentResolver();
                        // Descendants are included, so a change under any calendar provider path
                        // triggers onChange.
                        cr.registerContentObserver(Uri.parse("content://com.android.calendar/"), true, this);
                        
                    } catch (Exception e) {
                        
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Remove state listener.
     */
    public void removeListener(ContextEventCallback listener) {
        
        synchronized (listeners) {
                    
            if (listeners.contains(listener)) {
                listeners.remove(listener);
                // turn off content observer after last listener
                if (listeners.size() == 0) {
                    try {
                        context.getContentResolver().unregisterContentObserver(this);
                        
                    } catch (Exception e) {
                        
                        e.printStackTrace();
                    }
                    // stop pending checks and let the next getInstance create a fresh registry
                    synchronized (this) {
                        if (nextEventTimer != null) {
                            nextEventTimer.cancel();
                        }
                        context = null;
                    }
                    instance = null;
                    listeners = null;
                }    
            }
        }
    }
    
    /**
     * Detect calendar event change.
     * 
     */
    @Override
    public void onChange(boolean selfChange) {
        
        Log.log("CalendarHelperReceiver: onReceive: action = ", selfChange);
        
        // Update states
        Context ctx = context;
        if (ctx == null) {
            // registry already released after the last listener was removed
            return;
        }
        ContentResolver cr = ctx.getContentResolver();
        List events = CalendarHelper.getOngoingEvents(cr);
        Log.log("CalendarHelperReceiver: onReceive: events = ", events.size());
        boolean foundBusyEvent = false;
        
        long nextEventTime = -1;
        
        for (Iterator iter = events.iterator(); iter.hasNext();) {
            
            CalendarEvent evt = (CalendarEvent) iter.next();
            Log.log("CalendarHelperReceiver: onReceive: event id = ", evt.id,
                    " isBusy = ", CalendarHelper.isBusy(evt));
            
            // Keeps the earliest end among the events scanned before the loop breaks at the first
            // busy one. For example, if a free event ends at 11:00 and is followed by a busy one
            // ending at 10:00, the wake-up is 10:00.
            if (nextEventTime == -1 || evt.endMillis < nextEventTime) {
                nextEventTime = evt.endMillis;
            }

            if (CalendarHelper.isBusy(evt)) {
                // At least one event is busy;
                
                foundBusyEvent = true;
                // Notifies only on a transition, so repeated provider changes while busy send
                // nothing new.
                if (currentState != STATE_ONGOING) {
                    // event change state
                    currentState = STATE_ONGOING;
                    notifyListeners(true);
                }
                break;
            }
        }
        
        if (!foundBusyEvent && currentState != STATE_IDLE) {
            // no busy event is ongoing: switch to idle once
            
            currentState = STATE_IDLE;
            notifyListeners(false);
        }
        
        if (nextEventTime == -1) {
            // no ongoing event: look up the next upcoming one
            CalendarEvent nextEvent = CalendarHelper.getNextEvent(cr);
            
            if (nextEvent != null) {
                // wake up at its start
                nextEventTime = nextEvent.startMillis;
            }
            
        }
        
        // A cancelled Timer cannot schedule again, so a new one replaces it. This also drops any
        // earlier pending wake-up.
        synchronized (this) {
            if (context == null) {
                // released meanwhile: schedule nothing
                return;
            }
            if (nextEventTimer != null) {
                nextEventTimer.cancel();
            }
            nextEventTimer = new Timer();
            if (nextEventTime != -1) {
                
                Log.log("CalendarHelperReceiver: onReceive: schedule = ",
                        new Date(nextEventTime).toLocaleString(),
                        " current = ",
                        new Date(System.currentTimeMillis()).toLocaleString(),
                        " delay = ", nextEventTime - System.currentTimeMillis());
                // If the date is already past, Timer runs the task immediately.
                nextEventTimer.schedule(new NextEventTask(this),
                        new Date(nextEventTime));
            }
        }
    }
    
    private void notifyListeners(boolean value) {

        // Callbacks run while the listeners lock is held, on the calling thread: the observer's
        // thread or the Timer's thread.
        List current = listeners;
        if (current == null) {
            return;
        }
        synchronized (current) {
            for (Iterator iter = current.iterator(); iter.hasNext();) {

                ContextEventCallback callback = (ContextEventCallback) iter
                        .next();
                
                callback.onEventOngoing(value);
            }
        }
    }
    
    /**
     * Handling own presence changes: any status other than available resets the state.
     * 
     * @param buddy
     */
    public void onPresenceChanged(final Buddy buddy) {
        
        try {
            Log.logMessage("CalendarHelperReceiver: onBuddiesModified: presence update received for myself");

            // Any status other than 1 resets the state to unknown, so the next onChange notifies
            // again even if the busy state has not changed.
            if (buddy.presenceStatus != 1) {
                
                currentState = -1;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
