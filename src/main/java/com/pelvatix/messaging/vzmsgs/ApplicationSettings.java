/*
 * Keeps the messaging side's key/value settings in a cache that is filled when the singleton is
 * made. Every change is queued to the settings table on one background thread, so setting reads
 * never touch the provider and writes reach it in the order they were made. It also records which
 * start phases each AppInitComponent has reached and lets threads block until a phase is reached.
 * Values such as the IMAP port, tablet mode and auto reply state are computed from the cached
 * settings and device services on each call. Static helpers standardize phone numbers and compute
 * checksums.
 */
package com.pelvatix.messaging.vzmsgs;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.shared.util.log.core.Logger;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.DataConnectionManager;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * The messaging side's settings: key/value rows of the settings table (SETTINGS_URI), loaded into
 * a cache when made and written back in the background, and the objects the messaging parts share
 * (the message store, the sync item dao, the connection manager).
 */
public class ApplicationSettings implements AppSettings {
    // keys of the settings that the provisioning and the settings screens keep
    static final String KEY_MDN = "vma.mdn";
    static final String KEY_LOGIN_TOKEN = "vma.login.token";
    static final String KEY_PROVISIONED = "vma.provisioned";
    static final String KEY_EXISTING_SUBSCRIBER = "vma.existing.subscriber";
    /**
     * Not in VMA_KEYS, so the server choice survives resetVMASettings.
     */
    static final String KEY_PRODUCTION = "vma.production";
    static final String KEY_IMAP_HOST = "vma.imap.host";
    static final String KEY_IMAP_PORT = "vma.imap.port";
    static final String KEY_IMAP_SSL = "vma.imap.ssl";
    static final String KEY_SM_HOST = "vma.sm.host";
    static final String KEY_MSG_COUNT = "vma.xconv.msg.count";
    static final String KEY_WIFI_MESSAGING = "vma.wifi.msging";
    static final String KEY_USE_WIFI = "vma.usewifi";
    static final String KEY_PUSH_ENABLED = "vma.push.enabled";
    static final String KEY_NETWORK_NOTIFICATION = "vma.network.notification";
    static final String KEY_FORCE_UPGRADE = "vma.force.upgrade";
    /**
     * When set, it overrides the screen size in isTablet.
     */
    static final String KEY_FORCE_TABLET = "force.tablet";
    static final String KEY_GCM_SENDER = "gdev-sender";
    static final String KEY_AUTO_REPLY_MSG = "vma.autoreply.message";
    static final String KEY_AUTO_REPLY_END = "vma.autoreply.enddate";
    static final String KEY_SIGNATURE_ENABLED = "vma.signature.enabled";
    static final String KEY_SIGNATURE = "vma.signature.text";
    static final String KEY_MMS_READ_REPORT = "vma.mms.read.report";
    static final String KEY_READ_RECEIPT = "vma.request.read.receipt";

    /** Keys that provisioning sets; a reset removes them. */
    private static final String[] VMA_KEYS = {
            KEY_MDN, KEY_LOGIN_TOKEN, KEY_PROVISIONED, KEY_EXISTING_SUBSCRIBER, KEY_IMAP_HOST, KEY_IMAP_PORT,
            KEY_IMAP_SSL, KEY_SM_HOST, KEY_MSG_COUNT, "vma.ourmax.xmcr", "vma.ourmax.smcr", "vma.fullsync.last.uid",
            "vma-initialsync-completed", "vma.key.device.id", "gdev-token"
    };

    /**
     * Set once by getInstance(Context); getInstance() returns it as it stands.
     */
    private static ApplicationSettings instance;

    final Context context;
    final ContentResolver resolver;
    /**
     * Maps keys to String values; every access synchronizes on the map itself.
     */
    final HashMap cache = new HashMap();
    /**
     * A single thread runs the queued writes one at a time in the order they were submitted, so a
     * put followed by a remove of the same key reaches the table in that order.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own monitor, which is also the one used for wait and notifyAll.
     */
    private final HashMap<AppInitComponent, EnumSet<AppInitPhase>> inited =
            new HashMap<AppInitComponent, EnumSet<AppInitPhase>>();
    /**
     * Volatile so that a store set on one thread is seen by readers on others.
     */
    private volatile MessageStore messageStore;
    private volatile SyncItemDao syncItemDao;
    private DataConnectionManager connectionManager;

    /**
     * The loader runs on the calling thread, so the cache is filled before the constructor
     * returns.
     */
    private ApplicationSettings(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        new ApplicationSettingsCacheLoader(this).run();
    }

    /**
     * Synchronized so only one instance is made; it keeps the application context where there is
     * one and falls back to the given context.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ApplicationSettings(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Returns the settings made by getInstance(Context), or null before that.
     */
    public static ApplicationSettings getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public MessageStore getMessageStore() {
        return messageStore;
    }

    public void setMessageStore(MessageStore messageStore) {
        this.messageStore = messageStore;
    }

    public SyncItemDao getSyncItemDao() {
        return syncItemDao;
    }

    public void setSyncItemDao(SyncItemDao syncItemDao) {
        this.syncItemDao = syncItemDao;
    }

    /**
     * Made lazily on first use, under the instance lock.
     */
    public synchronized DataConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            connectionManager = new DataConnectionManager(this);
        }
        return connectionManager;
    }

    // ------------------------------------------------------------------ key/value settings

    public void put(String key, String value) {
        boolean update;
        synchronized (cache) {
            // Records whether the key was already cached and passes this to the writer.
            update = cache.containsKey(key);
            cache.put(key, value);
        }
        // The value is already in the cache, so readers see it before the table write finishes.
        writer.execute(new ApplicationSettingsValueWriter(this, update, value, key));
    }

    public void put(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void put(String key, long value) {
        put(key, Long.toString(value));
    }

    /**
     * The cache entry goes at once and the row delete is queued behind any earlier writes for the
     * same key.
     */
    public void removeSettings(String key) {
        synchronized (cache) {
            cache.remove(key);
        }
        final String k = key;
        writer.execute(new Runnable() {
            public void run() {
                resolver.delete(SETTINGS_URI, Settings._KEY + "=?", new String[] {k});
            }
        });
    }

    public String getStringSettings(String key) {
        return getStringSettings(key, null);
    }

    public String getStringSettings(String key, String defaultValue) {
        synchronized (cache) {
            // Values are held as strings; an absent key gives the default.
            String value = (String) cache.get(key);
            return value == null ? defaultValue : value;
        }
    }

    public boolean getBooleanSetting(String key) {
        return getBooleanSetting(key, false);
    }

    public boolean getBooleanSetting(String key, boolean defaultValue) {
        String value = getStringSettings(key);
        // parseBoolean is true only for "true", ignoring case, so "yes" or "1" read as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public long getLongSetting(String key) {
        return getLongSetting(key, 0L);
    }

    public long getLongSetting(String key, long defaultValue) {
        String value = getStringSettings(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Example: "993" gives 993, while "abc" is logged and gives the default.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Logger.error(getClass(), "getLongSetting: " + key + " = " + value, e);
            return defaultValue;
        }
    }

    // ------------------------------------------------------------------ start phases

    /**
     * Records that the component has reached the phase, and wakes those waiting for it.
     */
    public void setInited(AppInitComponent component, AppInitPhase phase) {
        synchronized (inited) {
            // A component's set of phases is created on its first report.
            EnumSet<AppInitPhase> phases = inited.get(component);
            if (phases == null) {
                phases = EnumSet.noneOf(AppInitPhase.class);
                inited.put(component, phases);
            }
            phases.add(phase);
            // Waiters may be waiting for different phases, so all are woken and each re-checks its
            // own.
            inited.notifyAll();
        }
    }

    /**
     * Every caller holds the inited lock.
     */
    private boolean isInited(AppInitPhase phase) {
        // Example: INIT_COMPLETE needs MDB to have reported MDB_AVAILABLE and VMA to have reported
        // INIT_START, as listed in each component's phases.
        if (phase == AppInitPhase.INIT_COMPLETE) {
            for (AppInitComponent comp : AppInitComponent.values()) {
                EnumSet<AppInitPhase> phases = inited.get(comp);
                for (AppInitPhase p : comp.phases) {
                    if (phases == null || !phases.contains(p)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // For any other phase, each component listed for it must have reported that same phase.
        for (Object comp : new InitPhase(phase).comps) {
            EnumSet<AppInitPhase> phases = inited.get(comp);
            if (phases == null || !phases.contains(phase)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks until every component that takes part in the phase has reached it.
     */
    public void waitForInit(AppInitPhase phase) {
        synchronized (inited) {
            // The check is repeated after every wake, so an unrelated phase change or a spurious
            // wake-up does not end the wait.
            while (!isInited(phase)) {
                try {
                    inited.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the method returns, even though the phase
                    // may not have been reached.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public boolean hasInitCompleted() {
        synchronized (inited) {
            return isInited(AppInitPhase.INIT_COMPLETE);
        }
    }

    // ------------------------------------------------------------------ account and server

    public String getMDN() {
        return getStringSettings(KEY_MDN);
    }

    /**
     * The phone's own number as the SIM gives it, or the provisioned MDN where it gives none.
     */
    public String getLocalPhoneNumber() {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's number can be null or empty, or refused for lack of permission; each of
            // these falls back to the provisioned MDN.
            number = tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            Logger.error(getClass(), "getLocalPhoneNumber: no permission", e);
        }
        return number == null || number.length() == 0 ? getMDN() : standardizePhoneNumber(number);
    }

    public String getDecryptedLoginToken() {
        return getStringSettings(KEY_LOGIN_TOKEN);
    }

    public String getImapHost() {
        return getStringSettings(KEY_IMAP_HOST);
    }

    public int getImapPort() {
        // Without a stored port, the default follows the SSL setting: 993 with SSL and 143
        // without. The stored long is cast to int.
        return (int) getLongSetting(KEY_IMAP_PORT, isSSLEnabled() ? 993 : 143);
    }

    public boolean isSSLEnabled() {
        // SSL is on unless it has been explicitly turned off.
        return getBooleanSetting(KEY_IMAP_SSL, true);
    }

    public String getScheduledMessagingHost() {
        return getStringSettings(KEY_SM_HOST);
    }

    public boolean isProductionBuild() {
        // Without a stored value, the production server is used.
        return getBooleanSetting(KEY_PRODUCTION, true);
    }

    public void switchServer(boolean production) {
        put(KEY_PRODUCTION, production);
    }

    public void resetVMASettings() {
        // Each removal is queued separately; only the provisioning keys go.
        for (String key : VMA_KEYS) {
            removeSettings(key);
        }
    }

    public boolean isVmaProvisioned() {
        return getBooleanSetting(KEY_PROVISIONED, false);
    }

    public boolean isExistingVMASubscriber() {
        return getBooleanSetting(KEY_EXISTING_SUBSCRIBER, false);
    }

    public long getMessageCount() {
        return getLongSetting(KEY_MSG_COUNT, 0L);
    }

    // ------------------------------------------------------------------ device state

    /**
     * True when this app is the phone's default SMS app.
     */
    public boolean isDefaultMessagingApp() {
        // Compares this package with the default SMS package; when there is no default, the
        // comparison is false.
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public boolean isHandset() {
        return !isTablet();
    }

    /**
     * A large screen counts as a tablet, unless the "force.tablet" setting says otherwise.
     */
    public boolean isTablet() {
        // Large and extra-large screens both pass the size check.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return getBooleanSetting(KEY_FORCE_TABLET, size >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * A tablet that is not provisioned works on its own, without the server store.
     */
    public boolean isTabletInOfflineMode() {
        return isTablet() && !isVmaProvisioned();
    }

    public boolean isApplicationInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // A higher importance number means less important, so anything below foreground counts as
        // background.
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public boolean isUltraPowerSavingmode() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a power manager, this reads as not saving power.
        return pm != null && pm.isPowerSaveMode();
    }

    public boolean isWiFiMessagingEnabled() {
        return getBooleanSetting(KEY_WIFI_MESSAGING, false);
    }

    public boolean isSyncOverWifiEnabled() {
        return getBooleanSetting(KEY_USE_WIFI, false);
    }

    public boolean isPushNotificationEnabled() {
        return getBooleanSetting(KEY_PUSH_ENABLED, false);
    }

    public boolean isNetworkNotificationEnabled() {
        // Network notifications default to on; the other switches here default to off.
        return getBooleanSetting(KEY_NETWORK_NOTIFICATION, true);
    }

    public boolean isForceUpgradeEnabled() {
        return getBooleanSetting(KEY_FORCE_UPGRADE, false);
    }

    /**
     * Keeps the push sender id; the push service itself is not part of this app, so no token
     * comes back and push stays off.
     */
    public void registerGCM(String senderId) {
        put(KEY_GCM_SENDER, senderId);
        Logger.debug(getClass(), "registerGCM: no push service, push stays " + isPushNotificationEnabled());
    }

    // ------------------------------------------------------------------ auto reply, signature, reports

    public boolean isAutoReplyEnabled() {
        Date end = getAutoReplyEndDate();
        // Needs a message, and either no end date or an end date still in the future.
        return getAutoReplyMessage() != null && (end == null || end.after(new Date()));
    }

    public String getAutoReplyMessage() {
        return getStringSettings(KEY_AUTO_REPLY_MSG);
    }

    public void setAutoReplyMessage(String message) {
        if (message == null) {
            removeSettings(KEY_AUTO_REPLY_MSG);
        } else {
            put(KEY_AUTO_REPLY_MSG, message);
        }
    }

    public Date getAutoReplyEndDate() {
        // A stored 0 or an absent key means no end date.
        long time = getLongSetting(KEY_AUTO_REPLY_END, 0L);
        return time == 0L ? null : new Date(time);
    }

    public void setAutoReplyEndDate(Date endDate) {
        if (endDate == null) {
            removeSettings(KEY_AUTO_REPLY_END);
        } else {
            put(KEY_AUTO_REPLY_END, endDate.getTime());
        }
    }

    public void setAutoSignatureEnabled(boolean enabled) {
        put(KEY_SIGNATURE_ENABLED, enabled);
    }

    public void setAutoSignatureText(String text) {
        put(KEY_SIGNATURE, text);
    }

    public String getAutoSignature() {
        return getStringSettings(KEY_SIGNATURE);
    }

    /**
     * Adds the signature, on a new line, to an outgoing text when signatures are on.
     */
    public String appendSignature(String text) {
        String signature = getAutoSignature();
        if (!getBooleanSetting(KEY_SIGNATURE_ENABLED, false) || signature == null || signature.length() == 0) {
            return text;
        }
        // Example: "Hi" with signature "Sam" gives "Hi\nSam", and an empty or null text gives
        // "Sam" alone.
        return text == null || text.length() == 0 ? signature : text + "\n" + signature;
    }

    public void setSendMMSReadReport(boolean send) {
        put(KEY_MMS_READ_REPORT, send);
    }

    public void setRequestReadReciept(boolean request) {
        put(KEY_READ_RECEIPT, request);
    }

    // ------------------------------------------------------------------ addresses

    /**
     * A US number as its 10 digits: separators and a leading +1 or 1 go; any other address is
     * kept as given.
     */
    public static String standardizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        // Spaces, hyphens, parentheses and dots are removed before the check.
        String digits = number.replaceAll("[\\s\\-().]", "");
        // Anything still not an optional "+" followed by digits, such as an e-mail address, is
        // returned untouched.
        if (!digits.matches("\\+?[0-9]+")) {
            return number;
        }
        // Example: "+1 (212) 555-0100" becomes "+12125550100", then "2125550100".
        if (digits.startsWith("+1") && digits.length() == 12) {
            return digits.substring(2);
        }
        // Example: "1-212-555-0100" becomes "12125550100", then "2125550100".
        if (digits.startsWith("1") && digits.length() == 11) {
            return digits.substring(1);
        }
        // Other numbers only lose a leading "+"; for example, "+442079460000" becomes
        // "442079460000".
        return digits.startsWith("+") ? digits.substring(1) : digits;
    }

    /**
     * The address as the checksums of messages take it: a phone number standardized, an e-mail
     * address lower-cased.
     */
    public static String parseAdddressForChecksum(String address) {
        // A null address gives an empty string, so checksums never see null.
        if (address == null) {
            return "";
        }
        String addr = address.trim();
        // An address containing "@" is only lower-cased; any other address goes through
        // standardizePhoneNumber.
        return addr.indexOf('@') >= 0 ? addr.toLowerCase() : standardizePhoneNumber(addr);
    }

    /**
     * The area code (first three digits) of the provisioned number, or null.
     */
    public static String getAreaCode() {
        // Example: an MDN of "212-555-0100" standardizes to "2125550100" and gives "212"; a
        // missing MDN or any other length gives null.
        String mdn = standardizePhoneNumber(instance == null ? null : instance.getMDN());
        return mdn != null && mdn.length() == 10 ? mdn.substring(0, 3) : null;
    }

    /**
     * The CRC32 of the data.
     */
    public static long computeCheckSum(byte[] data) throws IOException {
        CheckedInputStream in = new CheckedInputStream(new ByteArrayInputStream(data), new CRC32());
        try {
            byte[] buf = new byte[1024];
            // The stream updates the CRC as it is read, so the data must be read to the end before
            // the value is taken; empty data gives 0.
            while (in.read(buf) >= 0) {
                // read through to checksum everything
            }
            return in.getChecksum().getValue();
        } finally {
            in.close();
        }
    }
}
