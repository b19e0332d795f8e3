package com.meldevo.oblafen;

import java.util.Hashtable;

/**
 * This interface is used to notify listeners that the
 * capabilities of the given service have changed.
 *
 */
public interface CapabilitiesListener {
    
    /**
     * Called to notify the listener that the capabilities
     * of the given service have changed.
     * 
     * @param serviceName name of service having capabilities updated
     * @param capabilities Hash containing map of service capabilities
     */
    void onCapabilitiesUpdated(String serviceName, Hashtable capabilities);
}
