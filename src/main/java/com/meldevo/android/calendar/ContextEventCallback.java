package com.meldevo.android.calendar;

/**
 * Single callback that expose {@link ContextEventRegistry} state.
 *
 */
public interface ContextEventCallback {

    /**
     * Notify listener if event is ongoing
     * 
     * @param ongoing
     */
    void onEventOngoing(boolean ongoing);
    
}
