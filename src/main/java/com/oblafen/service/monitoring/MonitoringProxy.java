/*
 * Lets a caller in another process use Monitoring by turning each call into a Binder transaction
 * on the wrapped IBinder. Every method obtains a request parcel and a reply parcel, writes the
 * interface token and then the arguments, and calls transact with the method's code. It then calls
 * readException so that a failure recorded by the service is rethrown here, reads the result, and
 * recycles both parcels in finally. Codes, argument order and result types must match the cases in
 * MonitoringStub.onTransact, because parcel contents are positional.
 */
package com.oblafen.service.monitoring;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

class MonitoringProxy implements Monitoring {

    /**
     * The service's binder; every call goes through it, and asBinder returns it unchanged.
     */
    private IBinder remote;


    MonitoringProxy(IBinder obj) {
        this.remote = obj;
    }

    public IBinder asBinder() {
        return remote;
    }

    /**
     * Unpacks the map that the service wrote with writeMap, using this class's loader for any
     * values that need one.
     */
    @Override
    public Map getAllSettings() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map mapResult = null;
        try {
            // The service checks this token with enforceInterface before reading any argument, so
            // it must equal the descriptor that MonitoringStub attaches.
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            // Flags 0 make this a two-way call that blocks until the reply parcel is filled.
            remote.transact(1, data, reply, 0);
            // Must come before reading the result, because the service writes its exception status
            // ahead of the return value.
            reply.readException();

            mapResult = reply.readHashMap(this.getClass().getClassLoader());

        } finally {
            // Both parcels are recycled even when transact or readException throws, which returns
            // them to the pool that obtain took them from.
            reply.recycle();
            data.recycle();
        }
        return mapResult;
    }

    @Override
    public void setSetting(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            // Key first, then value; the stub reads them back in this order.
            data.writeString(key);
            data.writeString(value);
            remote.transact(2, data, reply, 0);
            reply.readException();


        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public List getSettingKeys() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List list = null;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(3, data, reply, 0);
            reply.readException();

            // Reads the list written by writeStringList; a null list from the service comes back
            // here as null.
            list = reply.createStringArrayList();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return list;

    }

    @Override
    public int getNetworkConfig() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int intResult = -1;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(4, data, reply, 0);
            reply.readException();

            intResult = reply.readInt();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return intResult;
    }

    @Override
    public void setNetworkConfig(int config) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeInt(config);
            remote.transact(5, data, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getServiceState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int intResult = -1;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(6, data, reply, 0);
            reply.readException();

            intResult = reply.readInt();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return intResult;
    }


    @Override
    public int getFaultId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int intResult = -1;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(7, data, reply, 0);
            reply.readException();

            intResult = reply.readInt();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return intResult;
    }


    @Override
    public String getFaultInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String strResult = null;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(8, data, reply, 0);
            reply.readException();

            strResult = reply.readString();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return strResult;
    }


    @Override
    public String getBuildSignature() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String strResult = null;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(9, data, reply, 0);
            reply.readException();

            strResult = reply.readString();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return strResult;
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean boolResult = false;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(10, data, reply, 0);
            reply.readException();

            // Booleans travel as ints: the stub writes 1 or 0, and any non-zero value reads as
            // true.
            boolResult = reply.readInt() != 0;

        } finally {
            reply.recycle();
            data.recycle();
        }
        return boolResult;
    }

    @Override
    public boolean isServiceActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean boolResult = false;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(11, data, reply, 0);
            reply.readException();

            boolResult = reply.readInt() != 0;

        } finally {
            reply.recycle();
            data.recycle();
        }
        return boolResult;
    }

    @Override
    public boolean isProvisioned() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean boolResult = false;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(12, data, reply, 0);
            reply.readException();

            boolResult = reply.readInt() != 0;

        } finally {
            reply.recycle();
            data.recycle();
        }
        return boolResult;
    }


    /**
     * Sends the key and returns the description text that the service looks up for it.
     */
    @Override
    public  String getLookupValue(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String  strResult = null;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeString(key);
            remote.transact(13, data, reply, 0);
            reply.readException();

            strResult = reply.readString();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return strResult;
    }

    /**
     * Uses code 14 while shutdown uses 21; the codes follow the stub's switch, not the order of
     * the methods here.
     */
    public  void restartService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(14, data, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void shutdown() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(21, data, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setRoamingAllowed(boolean allow, boolean phonePref) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            // allow is written first and phonePref second, matching the two readInt calls in the
            // stub's case 15.
            data.writeInt(allow ? 1 : 0);
            data.writeInt(phonePref ? 1 : 0);
            remote.transact(15, data, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the stored value for any key, not only the monitored ones.
     */
    public  String getSettingValue(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String  strResult = null;
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeString(key);
            remote.transact(16, data, reply, 0);
            reply.readException();

            strResult = reply.readString();

        } finally {
            reply.recycle();
            data.recycle();
        }
        return strResult;
    }

    /**
     * id is written before reason, matching the two readString calls in the stub's case 17.
     */
    @Override
    public void acceptUserMessage(String id, String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeString(id);
            data.writeString(reason);
            remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectUserMessage(String id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeString(id);
            remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The last parameter is named data2 because data already names the request parcel. prompt,
     * responseCode and data2 are written in that order.
     */
    @Override
    public void respondToConfirmation(String prompt, int responseCode, String data2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            data.writeString(prompt);
            data.writeInt(responseCode);
            data.writeString(data2);
            remote.transact(19, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * A false result means the service caught an exception while clearing the provisioning data.
     */
    @Override
    public boolean clearProvisioningData2() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean boolResult = false;

        try {
            data.writeInterfaceToken("com.oblafen.service.settings.Monitoring");
            remote.transact(20, data, reply, 0);
            reply.readException();

            boolResult = reply.readInt() != 0;

        } finally {
            reply.recycle();
            data.recycle();
        }
        return boolResult;
    }
 }
