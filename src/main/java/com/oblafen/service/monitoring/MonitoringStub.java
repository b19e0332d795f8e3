/*
 * Receives Binder transactions for Monitoring in the service process and dispatches each one by
 * code to the abstract methods that a subclass such as MonitoringBinder implements. For each known
 * code it checks the interface token, reads the arguments in the order the proxy wrote them, calls
 * the method, and writes the no-exception marker followed by any result. asInterface gives a
 * caller the local object itself when the binder is in its process, and otherwise a
 * MonitoringProxy that marshals the calls.
 */
package com.oblafen.service.monitoring;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public abstract class MonitoringStub extends Binder implements Monitoring {

    /**
     * Registers this object under the descriptor, so queryLocalInterface on it returns this
     * instance; asInterface relies on that to skip marshalling for in-process calls.
     */
    public MonitoringStub() {
        this.attachInterface(this, "com.oblafen.service.settings.Monitoring");
    }

    /**
     * Returns null for a null binder. Otherwise a same-process binder yields the object itself,
     * and a remote one is wrapped in a new MonitoringProxy on every call.
     */
    public static Monitoring asInterface(IBinder obj) {
        IInterface qin;
        Monitoring in = null;
        if (obj == null) {
            return null;
        }
        qin = obj.queryLocalInterface("com.oblafen.service.settings.Monitoring");
        if (qin != null && qin instanceof Monitoring) {
            return (Monitoring) qin;
        } else {
            in = new MonitoringProxy(obj);
        }
        return in;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Stays true for every code handled here; only the default branch can change it.
        boolean result = true;
        switch (code) {
            // Answers the framework's descriptor query with the same string that the proxy writes
            // as its token.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.oblafen.service.settings.Monitoring");
                break;

            case 1:
                // enforceInterface throws a SecurityException when the caller's token differs from
                // this descriptor, so no method runs for a mismatched interface.
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                Map map = getAllSettings();
                // The marker goes before the result because the proxy calls readException before
                // it reads the value.
                reply.writeNoException();
                reply.writeMap(map);
                break;

            case 2:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String key = data.readString();
                String value = data.readString();
                setSetting(key, value);
                reply.writeNoException();
                break;

            case 3:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                List list = getSettingKeys();
                reply.writeNoException();
                // A null list from getSettingKeys is written as a null marker, and the proxy reads
                // it back as null.
                reply.writeStringList(list);
                break;

            case 4:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                int val = getNetworkConfig();
                reply.writeNoException();
                reply.writeInt(val);
                break;

            case 5:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                int val2 = data.readInt();
                setNetworkConfig(val2);
                reply.writeNoException();
                break;

            case 6:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                int serviceState = getServiceState();
                reply.writeNoException();
                reply.writeInt(serviceState);
                break;

            case 7:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                int faultId = getFaultId();
                reply.writeNoException();
                reply.writeInt(faultId);
                break;

            case 8:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String faultInfo = getFaultInfo();
                reply.writeNoException();
                reply.writeString(faultInfo);
                break;

            case 9:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String signature = getBuildSignature();
                reply.writeNoException();
                reply.writeString(signature);
                break;

            case 10:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                boolean registered = isRegistered();
                reply.writeNoException();
                // Booleans are sent as 1 or 0, and the proxy treats any non-zero int as true.
                reply.writeInt(registered ? 1 : 0);
                break;

            case 11:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                boolean serviceActive = isServiceActive();
                reply.writeNoException();
                reply.writeInt(serviceActive ? 1 : 0);
                break;

            case 12:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                boolean provisioned = isProvisioned();
                reply.writeNoException();
                reply.writeInt(provisioned ? 1 : 0);
                break;

            case 13:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String s0 = data.readString();
                String lookupValue = getLookupValue(s0);
                reply.writeNoException();
                reply.writeString(lookupValue);
                break;

            case 14:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                restartService();
                reply.writeNoException();
                break;

            case 15:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                // Read in the order the proxy wrote them: allow, then phonePref.
                boolean val3 = data.readInt() != 0;
                boolean val4 = data.readInt() != 0;
                setRoamingAllowed(val3, val4);
                reply.writeNoException();
                break;

            case 16:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String s = data.readString();
                String setting = getSettingValue(s);
                reply.writeNoException();
                reply.writeString(setting);
                break;

            case 17:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String id = data.readString();
                String reason = data.readString();
                acceptUserMessage(id, reason);
                reply.writeNoException();
                break;

            case 18:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                String id1 = data.readString();
                rejectUserMessage(id1);
                reply.writeNoException();
                break;

            case 19:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                // Reads prompt, response code and extra data in the order the proxy wrote them.
                String id2 = data.readString();
                int code2 = data.readInt();
                String data2 = data.readString();
                respondToConfirmation(id2, code2, data2);
                reply.writeNoException();
                break;

            case 20:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                boolean b = clearProvisioningData2();
                reply.writeNoException();
                reply.writeInt(b ? 1 : 0);
                break;

            // Code 21 is out of sequence with the method list, so it must stay equal to the code
            // the proxy sends for shutdown.
            case 21:
                data.enforceInterface("com.oblafen.service.settings.Monitoring");
                shutdown();
                reply.writeNoException();
                break;

            default:
                // Codes not handled here go to Binder.onTransact, and its result is returned
                // unchanged.
                result = super.onTransact(code, data, reply, flags);
                break;
        }

        return result;
    }

}
