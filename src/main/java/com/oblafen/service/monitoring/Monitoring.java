/*
 * Declares the settings, status and command calls that a client can make on the monitoring
 * service. Each call is declared to throw RemoteException so the cross-process proxy can report
 * failures. MonitoringBinder serves these calls in the service process, MonitoringProxy forwards
 * them from other processes, and MonitoringStub maps each one to a transaction code.
 */
package com.oblafen.service.monitoring;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface Monitoring extends IInterface {

    public Map getAllSettings() throws RemoteException;

    public void setSetting(String key, String value) throws RemoteException;

    public List getSettingKeys() throws RemoteException;

    public int getNetworkConfig() throws RemoteException;

    public void setNetworkConfig(int config) throws RemoteException;

    public int getServiceState() throws RemoteException;

    public int getFaultId() throws RemoteException;

    public String getFaultInfo() throws RemoteException;

    public String getBuildSignature() throws RemoteException;

    public boolean isRegistered() throws RemoteException;

    public boolean isServiceActive() throws RemoteException;
    public boolean isProvisioned() throws RemoteException;

    public void restartService() throws RemoteException;

    public void shutdown() throws RemoteException;

    public String getLookupValue(String key) throws RemoteException;

    /**
     * allow and phonePref are independent flags, and the proxy sends them as integers in this
     * order.
     */
    public void setRoamingAllowed(boolean allow, boolean phonePref) throws RemoteException;

    public String getSettingValue(String key) throws RemoteException;

    public void acceptUserMessage(String id, String reason) throws RemoteException;

    public void rejectUserMessage(String id) throws RemoteException;

    public void respondToConfirmation(
            String prompt, int responseCode, String data) throws RemoteException;

    public boolean clearProvisioningData2() throws RemoteException;
}
