/*
 * Forwards mobile data connection changes to the client: init registers for data-connection-state
 * callbacks with TelephonyManager, and release unregisters through LISTEN_NONE, both printing and
 * swallowing any failure.
 */
package com.meldevo.oblafen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.utils.Log;

/**
 * Listens to phone state changes.
 */
@SuppressWarnings("unused")
public class ServicePhoneStateListenerImpl extends PhoneStateListener {

    private final OblafenClientImpl oblafenClient;

    ServicePhoneStateListenerImpl(OblafenClientImpl oblafenClient) {
        this.oblafenClient = oblafenClient;
    }

    public void init() {

        try {
            TelephonyManager telMgr = (TelephonyManager)oblafenClient.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telMgr.listen(this, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    public void release() {

        try
        {
            TelephonyManager telMgr = (TelephonyManager)oblafenClient.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            telMgr.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        try {
            Log.log("ServicePhoneStateListenerImpl: onDataConnectionStateChanged state=" + state + " type=" + networkType);
            // Only a connected state passes the network type on; connecting, suspended and
            // disconnected all become DATA_DISCONNECTED. For example, a DATA_CONNECTED change on
            // an LTE network passes NETWORK_TYPE_LTE, while a drop to DATA_SUSPENDED passes
            // DATA_DISCONNECTED.
            oblafenClient.notifyConnectionChanged( state == TelephonyManager.DATA_CONNECTED ? networkType : TelephonyManager.DATA_DISCONNECTED );
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
