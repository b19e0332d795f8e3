package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

/**
 * Told when the data connection comes or goes; networkType is a ConnectivityManager type, -1 for
 * none.
 */
public interface DataConnectivityListener {
    void onDataConnectionChanged(boolean isConnected, int networkType);
}
