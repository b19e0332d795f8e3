/*
 * Declares the messaging side's settings and the objects it shares: the context, the message store
 * and sync item dao, and the connection manager. Settings are string keys read and written as
 * text, booleans or longs. Start-up is coordinated through setInited, which records that a
 * component reached a phase, and waitForInit, which blocks until it has. The remaining methods
 * give the account, server, device, auto reply and signature state.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.Context;
import android.net.Uri;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.DataConnectionManager;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.Date;

/**
 * The messaging side's settings and shared objects.
 */
public interface AppSettings {
    /** The settings table of the application provider. */
    Uri SETTINGS_URI = Uri.parse("content://bvolte.vma/settings");

    Context getContext();

    /**
     * Null until setMessageStore has been called.
     */
    MessageStore getMessageStore();

    void setMessageStore(MessageStore messageStore);

    SyncItemDao getSyncItemDao();

    void setSyncItemDao(SyncItemDao syncItemDao);

    DataConnectionManager getConnectionManager();

    /**
     * In ApplicationSettings the new value is readable at once, and the table write happens later
     * on a background thread.
     */
    void put(String key, String value);

    void put(String key, boolean value);

    void put(String key, long value);

    /**
     * Removes both the cached value and the table row.
     */
    void removeSettings(String key);

    String getStringSettings(String key);

    String getStringSettings(String key, String defaultValue);

    boolean getBooleanSetting(String key);

    boolean getBooleanSetting(String key, boolean defaultValue);

    long getLongSetting(String key);

    long getLongSetting(String key, long defaultValue);

    /**
     * Each component reports its phases here; waiting threads wake to re-check.
     */
    void setInited(AppInitComponent component, AppInitPhase phase);

    /**
     * Blocks the calling thread, so it is not for a thread that must itself report a phase.
     */
    void waitForInit(AppInitPhase phase);

    boolean hasInitCompleted();

    String getMDN();

    String getLocalPhoneNumber();

    String getDecryptedLoginToken();

    String getImapHost();

    int getImapPort();

    boolean isSSLEnabled();

    String getScheduledMessagingHost();

    boolean isProductionBuild();

    void switchServer(boolean production);

    void resetVMASettings();

    boolean isVmaProvisioned();

    boolean isExistingVMASubscriber();

    long getMessageCount();

    boolean isDefaultMessagingApp();

    boolean isHandset();

    boolean isTablet();

    /**
     * In ApplicationSettings, a tablet that is not provisioned.
     */
    boolean isTabletInOfflineMode();

    boolean isApplicationInBackground();

    boolean isUltraPowerSavingmode();

    boolean isWiFiMessagingEnabled();

    boolean isSyncOverWifiEnabled();

    boolean isPushNotificationEnabled();

    boolean isNetworkNotificationEnabled();

    boolean isForceUpgradeEnabled();

    void registerGCM(String token);

    boolean isAutoReplyEnabled();

    String getAutoReplyMessage();

    void setAutoReplyMessage(String message);

    Date getAutoReplyEndDate();

    void setAutoReplyEndDate(Date endDate);

    void setAutoSignatureEnabled(boolean enabled);

    void setAutoSignatureText(String text);

    String getAutoSignature();

    /**
     * Returns the text unchanged when signatures are off or empty.
     */
    String appendSignature(String text);

    void setSendMMSReadReport(boolean send);

    void setRequestReadReciept(boolean request);
}
