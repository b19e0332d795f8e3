/*
 * A background thread that polls every five seconds for a connected Wi-Fi or mobile network,
 * limited to Wi-Fi when sync over Wi-Fi is enabled, and tells registered DataConnectivityListener
 * objects when the connected state changes. The constructor starts the thread at once, and
 * shutdown clears the listeners, sets the stop flag and interrupts the sleep. A new listener gets
 * the current state straight away, and a change to the "vma.usewifi" preference forces a
 * notification to every listener. The listener list also serves as the lock for listener changes
 * and notifications.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.DataConnectivityListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers the listener and this class will notify listener about the network status.[Connected on WiFi]
 */
public class DataConnectionManager extends Thread {

    private final Context context;
    private static final long POLL_INTERVAL = 5000L;
    /**
     * Set under the listeners lock by shutdown and tested by the run loop before each poll.
     */
    private boolean isShutdown;
    private final ConnectivityManager dataConnectivity;
    /**
     * Holds DataConnectivityListener objects; it is also the monitor for add, remove, clear,
     * shutdown and notify.
     */
    private final ArrayList listeners;
    /**
     * Last status sent to all listeners. It starts null, so the first global check always
     * notifies, and clearAllListener resets it to null.
     */
    private VMAConnectionStatus networkStatus;
    private final AppSettings settings;
    /**
     * Shared by all instances and used only to number thread names, e.g. the first instance is
     * named CONNECTIVITY_MONITOR_1.
     */
    private static int counter;

    public DataConnectionManager(AppSettings settings) {
        context = settings.getContext();
        this.settings = settings;
        listeners = new ArrayList();
        dataConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setName("CONNECTIVITY_MONITOR_" + ++counter);
        // The thread runs as soon as the object is built, so a caller never starts it.
        start();
    }

    public void shutdown() {
        Logger.debug(getClass(), "shutdown: isShutdown = " + isShutdown);
        synchronized (listeners) {
            // A second call changes nothing and only logs an error.
            if (!isShutdown) {
                listeners.clear();
                isShutdown = true;
                // don't trust it will catch it imediately, interrupt it so it
                // quits.
                interrupt();
            } else {
                Logger.error(getClass(), "shutdown() called twice");
            }
        }
        Logger.debug(getClass(), "shutdown: done");
    }

    public void addListener(DataConnectivityListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                // A duplicate listener is ignored. A new one gets the current state at once, and
                // only it is notified; networkStatus is left unchanged.
                checkNetwork(true, listener);
            }
        }
    }

    public void clearAllListener() {
        synchronized (listeners) {
            listeners.clear();
        }
        networkStatus = null;
    }

    public void removeListener(DataConnectivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /*  
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // Lowers the monitor thread itself: setThreadPriority(int) acts on the calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Logger.debug(getClass(), "run: starting");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // Each pass notifies only on a change of status; interrupting the sleep lets shutdown end
        // the loop without waiting for the full interval.
        while (!isShutdown) {
            checkNetwork(false, null);
            try {
                sleep(POLL_INTERVAL);
            } catch (Exception e) {
            }
        }
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        Logger.debug(getClass(), "run: done");
    }

    final void checkNetwork(boolean forceNotify, DataConnectivityListener listener) {
        // Don't do anything if no one cares
        if (listeners.isEmpty())
            return;

        boolean isConnected;
        int networkType;
        VMAConnectionStatus status;
        NetworkInfo info = isAppropriateNetworkAvaliable();
        if (info != null) {
            isConnected = true;
            networkType = info.getType();
            status = VMAConnectionStatus.CONNECTED;
        } else {
            isConnected = false;
            // Disconnection is reported with network type -1.
            networkType = -1;
            status = VMAConnectionStatus.DISCONNECETD;
        }

        if (listener != null) {
            // Add listener notification
            listener.onDataConnectionChanged(isConnected, networkType);
        } else {
            // Global notification
            if (forceNotify || status != networkStatus) {
                notifyListeners(isConnected, networkType);
            }
            networkStatus = status;
        }
    }

    /**
     * Notifies listeners network status type and connectivity
     * 
     * @param isConnected
     * @param networkType
     */
    private void notifyListeners(boolean isConnected, int networkType) {
        // Callbacks run on the calling thread while the lock is held, so a listener added or
        // removed during notification waits until all callbacks have run.
        synchronized (listeners) {
            Logger.debug(getClass(), "notifyListeners: listeners = " + listeners);
            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                final DataConnectivityListener appListener = (DataConnectivityListener) iterator.next();
                appListener.onDataConnectionChanged(isConnected, networkType);
            }
        }
    }

    private boolean isWifi(NetworkInfo info) {
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMobileOrWifi(NetworkInfo info) {
        if ((info.getType() == ConnectivityManager.TYPE_WIFI) || (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns appropriate network interface depending on connectivitymanager.oncondion of required network.
     * 
     * @param wifiOnly if true return only wifi network else WiFi and Mobile
     * @return
     */
    private NetworkInfo isNetworkAvailable(boolean wifiOnly) {

        // Returns the first Wi-Fi or mobile entry that is available and connected. With wifiOnly,
        // mobile entries are skipped, so the order of getAllNetworkInfo decides which network wins
        // when both are up. Returns null if there is none.
        NetworkInfo[] netInfo = dataConnectivity.getAllNetworkInfo();
        if (netInfo != null) {

            for (NetworkInfo perinstNwInfo : netInfo) {

                if (isMobileOrWifi(perinstNwInfo) && perinstNwInfo.isAvailable() && perinstNwInfo.isConnected()) {
                    if (!wifiOnly) {
                        return perinstNwInfo;
                    }
                    if (!isWifi(perinstNwInfo)) {
                        continue;
                    }
                    return perinstNwInfo;
                }
            }
        }
        Logger.debug(getClass(), "isNetworkAvailable: returning no valid network");
        return null;
    }

    /**
     * checks using user setting whether wifi sync enable or not and returns the
     * {@link NetworkInfo} of the network interface, or null if none is usable
     * 
     * @return
     */
    public ConnectivityManager getConncectionManager() {
        return dataConnectivity;
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Ignores the user's Wi-Fi setting: any connected Wi-Fi or mobile network counts.
     */
    public boolean hasDataConnectivity() {
        return isNetworkAvailable(false) != null;
    }

    /**
     * Requires a connected Wi-Fi network, whatever the setting is.
     */
    public boolean hasWiFiDataConnectivity() {
        return isNetworkAvailable(true) != null;
    }

    private NetworkInfo isAppropriateNetworkAvaliable() {
        // When sync over Wi-Fi is enabled only Wi-Fi counts; otherwise mobile counts too.
        return isNetworkAvailable(settings.isSyncOverWifiEnabled());
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Only this key forces a global re-check, so every listener hears the state under the
            // new setting even if the status did not change.
            if ("vma.usewifi".equals(key)) {
                checkNetwork(true, null);
            }

        }
    };

}
