/*
 * Serves the monitoring calls inside the service process. Settings are read and written through
 * the SettingsStore singleton, status queries go to the OblafenApiController singleton, and
 * message and config commands go to the current OblafenClient from ClientSession. The constructor
 * creates the store when none exists, and the settings methods then reach it through getInstance.
 * Status methods return -1, null or false when no controller exists, and client commands do
 * nothing without a client, so callers get a neutral answer instead of an error.
 */
package com.oblafen.service.monitoring;

import android.content.Context;

import com.oblafen.service.OblafenApiController;
import com.oblafen.service.OblafenService;
import com.oblafen.service.SettingsControllerBase;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.netconfig.NetworkConfigLoader;

public class MonitoringBinder extends MonitoringStub {

    private final OblafenService service;

    /**
     * Fixed set of keys that getAllSettings reports; setSetting and getSettingValue take any key,
     * not only these.
     */
    private final String[] monitoredKeys = {
            "IMS_USERNAME",
            "IMS_PASSWORD",
            "IMS_AUTH_USER",
            "RCS_SERVICE_ENABLED",
            "SETTINGS_TRANSPORT_TYPE",
            "RCS_VIDEOSHARE_BITRATE",
    };

    /**
     * Initialises the store only when getInstance returns null, so a later binder reuses the
     * existing store instead of creating another.
     */
    public MonitoringBinder(Context ctx, OblafenService service) {
        this.service = service;
        if (SettingsStore.getInstance() == null) {
            SettingsStore.init(ctx);
        }
    }

    @Override
    public Map getAllSettings() {
        // Every monitored key gets an entry, even when nothing is stored for it; its value is
        // whatever getSetting returned.
        HashMap map = new HashMap<String, String>(monitoredKeys.length);
        SettingsStore store = SettingsStore.getInstance();
        for (String key : monitoredKeys) {
            String value = store.getSetting(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Stores the value, then applies side effects chosen by key. For example, setting
     * RCS_VIDEOSHARE_BITRATE to 512 stores 512 and, when a client session exists, forwards 512 as
     * both the inbound and the outbound forced rate.
     */
    @Override
    public void setSetting(String key, String value) {
        // never write the password itself to the log
        Log.debug("MonitoringBinder: set: ", key, "=", "IMS_PASSWORD".equals(key) ? "***" : value);
        SettingsStore store = SettingsStore.getInstance();
        store.setSetting(key, value);

        // A change to any of the three credential keys also turns off background registration.
        // That flag is written before saveSettings so both changes are saved together.
        if ("IMS_USERNAME".equals(key) || "IMS_PASSWORD".equals(key) ||
                "IMS_AUTH_USER".equals(key)) {
            store.setSetting("ALLOW_BACKGROUND_REGISTRATION", "false");
        }
        // Saved before the special cases run, so the stored value is already persisted whatever
        // those side effects do.
        store.saveSettings();


        // special cases:
        if ("RCS_SERVICE_ENABLED".equals(key)) {
            // Only a case-insensitive "false" triggers the call; any other value, such as "true",
            // is only stored.
            if ("false".equalsIgnoreCase(value)) {
                SettingsControllerBase.setJoynEnabled(service, false, service.getConfig());
            }
        }

        if ("RCS_VIDEOSHARE_BITRATE".equals(key)) {
            // Client errors are printed and swallowed, so the caller still sees a successful
            // write.
            try {
                OblafenClient client = ClientSession.getClient();
                if (client != null) {
                    client.setConfig("Debug.ForceKbpsIn", value);
                    client.setConfig("Debug.ForceKbpsOut", value);
                }
            } catch ( Throwable t) {
                t.printStackTrace();
            }
        }
        // This key is not in monitoredKeys, so getAllSettings never shows it. Setting it copies
        // the same value into all six frame-rate entries of the client configuration.
        if ("VideoMediaSession.MaxFPS".equals(key)) {
            try {
                OblafenClient client = ClientSession.getClient();
                if (client != null) {
                    client.setConfig("Android.MaxFrameRate", value);
                    client.setConfig("VideoMediaSession.MaxFPS", value);
                    client.setConfig("VideoMediaSession.MaxFPS.QCIF", value);
                    client.setConfig("VideoMediaSession.MaxFPS.QVGA", value);
                    client.setConfig("VideoMediaSession.MaxFPS.CIF", value);
                    client.setConfig("VideoMediaSession.MaxFPS.VGA", value);
                }
            } catch ( Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Copies the configuration names from NetworkConfigLoader into a list. On any throwable it
     * returns null, and the stub and proxy pass that null back to the remote caller.
     */
    @Override
    public List getSettingKeys()  {
        ArrayList<String> list = null;
        try {
            String[] keys = NetworkConfigLoader.getConfigNames(service);
            list = new ArrayList<String>(keys.length);
            for (String key : keys) {
                list.add(key);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            list = null;
        }

        return list;
    }

    @Override
    public int getNetworkConfig() {
        return SettingsStore.getInstance().getIntSetting("SETTING_NETWORK_CONFIG", 0);
    }

    @Override
    public void setNetworkConfig(int config) {

        // Stored as a decimal string, so 3 becomes "3", and saved at once so getNetworkConfig
        // reads it back.
        SettingsStore.getInstance().setSetting("SETTING_NETWORK_CONFIG", String.valueOf(config));
        SettingsStore.getInstance().saveSettings();
    }

    /**
     * Picks the fault to report from the current service state. States 0 and 1 give the startup
     * fault, 2 the provisioning fault and 3 the registration fault. Any other state, or a missing
     * controller, gives -1. For example, state 2 returns getProvisioningFaultId().
     */
    @Override
    public int getFaultId() {
        int result;
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            result = -1;
        } else {
            int state = controller.getServiceState();
            Log.debug("MonitoringBinder: getFaultId: serviceState=", state);
            if (state == 0 || state == 1) {
                result = controller.getStartupFaultId();
            } else if (state == 2) {
                result = controller.getProvisioningFaultId();
            } else if (state == 3) {
                result = controller.getRegistrationFaultId();
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Uses the same state mapping as getFaultId, with null in place of -1.
     */
    @Override
    public String getFaultInfo() {
        String result;
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            result = null;
        } else {
            int state = controller.getServiceState();
            if (state == 0 || state == 1) {
                result = controller.getStartupFaultInfo();
            } else if (state == 2) {
                result = controller.getProvisioningFaultInfo();
            } else if (state == 3) {
                result = controller.getRegistrationFaultInfo();
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public int getServiceState() {
        OblafenApiController controller = OblafenApiController.getInstance();
        int result;
        // -1 here means no controller instance exists.
        if (controller == null) {
            result = -1;
        } else {
            result = controller.getServiceState();
        }
        return result;
    }

    @Override
    public String getBuildSignature() {
        return OblafenClientImpl.getBuildSignature();
    }

    @Override
    public boolean isRegistered() {
        boolean result;
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            result = false;
        } else {
            result = controller.isRegistered();
        }
        return result;
    }

    @Override
    public boolean isServiceActive() {
        boolean result;
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            result = false;
        } else {
            // Reports the controller's readiness flag.
            result = controller.isServiceReady();
        }
        return result;
    }

    @Override
    public void restartService() {
        // Throwables from restart are printed and not passed back, so the caller cannot tell
        // whether the restart succeeded.
        try {
            service.restart();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void shutdown() {
        try {
            service.shutdown();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the static SettingsStore.getDescription, not the store instance that the other setting
     * methods read.
     */
    public  String getLookupValue(String key) {
        return SettingsStore.getDescription(key);
    }

    @Override
    public void setRoamingAllowed(boolean allow, boolean phonePref) {
        // Both flags are written as text before a single save. For example, allow=true and
        // phonePref=false store ALLOW_RCS_IN_ROAMING=true and ALLOW_RCS_IN_ROAMING_ALWAYS=false.
        SettingsStore.getInstance().setSetting("ALLOW_RCS_IN_ROAMING", allow ? "true" : "false");
        SettingsStore.getInstance().setSetting("ALLOW_RCS_IN_ROAMING_ALWAYS", phonePref ? "true" : "false");
        SettingsStore.getInstance().saveSettings();
    }

    @Override
    public String getSettingValue(String key) {
        return SettingsStore.getInstance().getSetting(key);
    }

    @Override
    public void acceptUserMessage(String id, String reason) {
        // With no active client session, the message is neither accepted nor reported as failed.
        OblafenClient client = ClientSession.getClient();
        if (client != null) {
            client.acceptEndUserMessage(id, reason);
        }
    }

    @Override
    public void rejectUserMessage(String id) {
        OblafenClient client = ClientSession.getClient();
        if (client != null) {
            client.rejectEndUserMessage(id);
        }
    }

    @Override
    public boolean isProvisioned() {
        boolean result;
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller == null) {
            result = false;
        } else {
            result = controller.isProvisioned();
        }
        return result;
    }

    @Override
    public void respondToConfirmation(String prompt, int responseCode, String data) {
        OblafenClient client = ClientSession.getClient();
        if (client != null) {
            client.responseEndUserConfirmation(prompt, responseCode, data);
        }
    }

    /**
     * Returns true only when clearProvisioningData returns without throwing. Any exception,
     * including the one raised when ClientSession has no client, is printed and reported as false.
     */
    public boolean clearProvisioningData2() {
        boolean result;
        try {
            OblafenClient client = ClientSession.getClient();
            client.clearProvisioningData();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
