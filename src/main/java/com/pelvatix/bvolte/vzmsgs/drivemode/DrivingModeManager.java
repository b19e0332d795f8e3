/*
 * Tracks a process-wide driving mode that turns on either when the user starts it from a
 * conversation or when a user-selected Bluetooth device is connected, and stores its device lists
 * and flags in shared preferences. Bluetooth profile callbacks and callers report devices through
 * addConnectedDevice and removeConnectedDevice. Each report schedules one delayed check on the
 * main thread, which compares the connected set with the selected and ignored sets and switches
 * Bluetooth driving mode on or off. Every set is kept in memory and rewritten in full to
 * preferences on each change. setDrivingMode switches the message-store listener, the mode flags
 * and the auto-replied recipient list together, and the single registered listener is notified
 * through the main-looper handler.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.shared.util.log.core.Logger;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.ui.MessageSendingChannel;
import com.pelvatix.bvolte.mms.util.Prefs;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A lazily created singleton; all state lives on the one instance, and the only work moved onto
 * the main thread is the delayed refresh check and the listener callbacks.
 */
public class DrivingModeManager {
    /**
     * Preference keys for the device-name sets; connected, selected and prompted are saved as
     * SEPERATOR-joined strings, while the ignored set is saved with putStringSet.
     */
    private final static String CONNECTED_BLUETOOTH_DEVICE = "connected_bt_device";
    private final static String IGNORE_BLUETOOTH_DEVICE = "ignore_bt_device";
    private final static String SELECTED_BLUETOOTH_DEVICE = "selected_bt_device";
    private final static String PROMPTED_BLUETOOTH_DEVICE = "prompted_bt_device";

    /**
     * One editor shared by every write; each put is followed by commit, so the value is already
     * saved when the method returns.
     */
    private final SharedPreferences.Editor editor;
    private final MessageStore msgStore;

    /**
     * Two independent flags: driving mode counts as on when either one is true, and
     * setDrivingMode(false) clears both together.
     */
    private final static String DRIVING_MODE_FROM_BLUETOOTH = "bluetooth_drivng_mode";
    private final static String DRIVING_MODE_FROM_CONVERSATION = "conv_drivng_mode";
    private final static String DRIVING_MODE_REPLIED_RECIPS = "autoreply_recipient_nos";
    /**
     * One timestamp shared by all ignored devices, written when the user forces driving mode off
     * while it was started by Bluetooth; isIgnoredDevice adds HOUR to it to decide when the ignore
     * ends.
     */
    private final static String IGNORE_BLUETOOTH_DEVICE_TIME = "ignore_bt_device-time";
    /**
     * One hour in milliseconds: 3600 * 1000 = 3,600,000.
     */
    private final static long HOUR = 3600 * 1000;

    final static Class cls = DrivingModeManager.class;

    private NotificationManager mNMgr;
    private final static long MAX_TIME_DIFFERENCE = 2 * 60 * 1000;

    private SharedPreferences prefrences;

    /**
     * Read once from resources in the constructor and used as the fallback when no custom
     * auto-reply text has been saved.
     */
    final String defaultAutoReply;

    /**
     * Only one listener is held; getInstance(listener) replaces any earlier one, and every
     * callback to it is posted through uiHandler so it runs on the main thread.
     */
    DrivingModeListener mListener;

    private static DrivingModeManager mManager;

    /**
     * Device names, not hardware addresses, because the profile listener adds
     * BluetoothDevice.getName(); each set is loaded once in the constructor and then written back
     * after every change.
     */
    private Set connectedDevice;
    private Set ignoredDevices;
    private Set selectedDevice;
    private Set promptedDevice;

    /**
     * Recipients that have already had an auto-reply during the current driving session;
     * setDrivingMode(false) empties it so the next session starts fresh.
     */
    private Set autoReplyNumbers;

    private Handler uiHandler;
    ApplicationSettings settings;

    Context mContext;

    public static final String AUTO_GLYMPSE_CONTACT = "pref_key_manage_auto_glympse_contact";
    public static final String ACCELEROMETER_ENABLE_KEY = "pref_key_accelerometer";
    public static final String PAIRED_DEVICE_NAME = "device_name";
    public static final String DEVICE_NAME_PREF = "pref_key_hands_free_link";
    public static final String PAIRED_DEVICE_TITLE = "pref_key_paired_device";
    public static final String TARGET_TITLE_DEVICES = "Paired devices:";
    public static final String ADD_DEVICE_KEY = "pref_key_add_device";
    public static final String BLUETOOTH_DETECTION_SETUP = "pref_key_driving_mode_settings";
    public static final String BLUETOOTH_ENABLE_KEY = "pref_key_driving_bluetooth";
    public static final String DRIVE_REPLY_SETTING = "pref_key_set_auto-reply";
    public static final String DRIVE_AUTO_REPLY_MSG = "pref_set_autoreply_msg";
    public static final String DRIVE_POPUP_PREF = "pref_key_stop_vibrate_mode";
    public static final String DRIVE_SILENT_PREF = "pref_key_mute_audio_notify";
    public static final String REVERT_AUTOREPLY_MSG = "pref_revert_to_default";
    public static final String ADD_PAIRED_DEVICE = "Add a device";
    /**
     * Joins set entries for storage, e.g. {"Car","Kit"} becomes "Car-;Kit-;"; String.split drops
     * the trailing empty piece, so loading gives back exactly "Car" and "Kit".
     */
    public static final String SEPERATOR = "-;";
    public static final String INTENT_DRVINGMODE_ACTION = "com.vzw.intent.drivingmode.action";

    public static final int BLUETOOTH_DRIVING_NOT_ID = 33;

    private List mTempUnselectedList;

    /**
     * Handler message codes; only MSG_REFRESH_BT_DM is handled by uiHandler, and any other code is
     * ignored.
     */
    public static final int MSG_RETRY = 1;
    public static final int MSG_SEND_GLYMPSE = 2;
    public static final int MSG_REFRESH_BT_DM = 3;

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static DrivingModeManager getInstance(Context context) {
        if (mManager == null) {
            synchronized (DrivingModeManager.class) {
                if (mManager == null)
                    mManager = new DrivingModeManager(context.getApplicationContext());
            }
        }
        return mManager;
    }

    public static DrivingModeManager getInstance() {
        Context context = VMASDK.getApplicationContext();
        return getInstance(context);
    }

    /**
     * Sets the shared listener on the singleton, so whichever caller came last receives all later
     * callbacks.
     */
    public static DrivingModeManager getInstance(DrivingModeListener listener) {
        Context context = VMASDK.getApplicationContext();
        DrivingModeManager manager = getInstance(context);
        manager.mListener = listener;
        return manager;
    }

    /**
     * Sets up in a fixed order: the sets are loaded and the handler is created before the
     * Bluetooth profile proxies are requested, because the proxy callbacks call
     * addConnectedDevice, which needs both connectedDevice and uiHandler.
     */
    private DrivingModeManager(Context context) {
        Logger.debug(cls, "DrivingModeManager()");
        this.mContext = context;
        settings = ApplicationSettings.getInstance();
        msgStore = settings.getMessageStore();
        this.mNMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        prefrences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefrences.edit();
        defaultAutoReply = context.getString(R.string.driving_mode_reply_msg);
        loadIgnoredDevices();
        loadPromptedDevices();
        loadSelectedDevices();
        loadConnectedDevices();
        loadAutoRepliedIds();
        initHandler();
        // Registers the message-store listener again when a driving-mode flag is still set in
        // preferences from an earlier run.
        if (isDrivingModeEnabled())
            msgStore.addListener(dataChangeListener);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            // Asks for both headset and A2DP proxies; each one reports its own connected devices
            // through mProfileListener, and a device seen on both profiles is stored once because
            // addConnectedDevice skips names that are already present.
            btAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
            btAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
        } else {
            Logger.debug(getClass(), "Bluetooth NOT supported. Aborting ");
        }
    }

    /**
     * Ignores null or empty text, so the saved message can't be cleared through this method; on a
     * save, the listener is told on the main thread.
     */
    public void setAutoReplyMessage(final String text) {
        if (text != null && !text.isEmpty()) {
            if (editor != null) {
                editor.putString(DRIVE_AUTO_REPLY_MSG, text).commit();
                if (mListener != null && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDriveAutoReplyMessageChanged(text);
                        }
                    });
                }
            }
        }
    }

    public String getAutoReplyMessage() {
        return Prefs.getString(DRIVE_AUTO_REPLY_MSG, defaultAutoReply);
    }

    public void resetToDefaultAutoReplyMessage() {
        // Saves the resource default through the normal setter, so the listener also hears about
        // the reset.
        setAutoReplyMessage(mContext.getString(R.string.driving_mode_reply_msg));
    }

    /**
     * Defaults to true when the preference has never been set.
     */
    public boolean getAutoReplySetting() {
        return Prefs.getBoolean(DRIVE_REPLY_SETTING, true);
    }

    public void setAutoReplySetting(final boolean setting) {
        Prefs.setBoolean(DRIVE_REPLY_SETTING, setting);
        if (mListener != null && uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDriveReplySettingChanged(setting);
                }
            });
    }

    private void initHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_REFRESH_BT_DM:
                        Logger.debug(cls + ".msg BT CONN/DICONN ");
                        // Runs the connect/disconnect evaluation on the main thread, about 4 s
                        // after the last device change was reported.
                        checkBtAndConnectorDisconnect();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Parses the stored string once; the null check makes later calls only log. An empty or
     * missing value gives an empty set instead of a set holding "".
     */
    private void loadAutoRepliedIds() {
        if (autoReplyNumbers == null) {
            String nums = Prefs.getString(DRIVING_MODE_REPLIED_RECIPS, "");
            autoReplyNumbers = new HashSet();
            if (!TextUtils.isEmpty(nums)) {
                String[] numsArr = nums.split(SEPERATOR);
                for (String add : numsArr) {
                    autoReplyNumbers.add(add);
                }
            }
        }
        Logger.debug(cls, "autoReplyRecipients " + autoReplyNumbers);
    }

    private void loadSelectedDevices() {
        if (selectedDevice == null) {
            String deviceList = Prefs.getString(SELECTED_BLUETOOTH_DEVICE, "");
            selectedDevice = new HashSet();
            if (!TextUtils.isEmpty(deviceList)) {
                String deviceArr[] = deviceList.split(SEPERATOR);
                for (String add : deviceArr) {
                    selectedDevice.add(add);
                }
            }
        }
        Logger.debug(cls, "selectedDevice " + selectedDevice);
    }

    private void loadPromptedDevices() {
        if (promptedDevice == null) {
            String deviceList = Prefs.getString(PROMPTED_BLUETOOTH_DEVICE, "");
            promptedDevice = new HashSet();
            if (!TextUtils.isEmpty(deviceList)) {
                String deviceArr[] = deviceList.split(SEPERATOR);
                for (String add : deviceArr) {
                    promptedDevice.add(add);
                }
            }
        }
        Logger.debug(cls, "loadedPrompted Device " + promptedDevice);
    }

    /**
     * Marks every currently connected device as prompted and rewrites the whole prompted set; it
     * does nothing when no device is connected, which keeps hasUnprmptdDevConnected false until a
     * new device arrives.
     */
    public void markDevicePrompted() {
        Logger.debug(cls + ".markDevicePrompted() ");
        if (connectedDevice != null && connectedDevice.size() > 0) {
            Iterator i = connectedDevice.iterator();
            while (i.hasNext()) {
                String add = (String) i.next();
                promptedDevice.add(add);

            }

            // HashSet order is unspecified, so the stored string may list entries in any order;
            // only membership matters when it is read back.
            StringBuilder builder = new StringBuilder();
            Iterator iterator = promptedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(PROMPTED_BLUETOOTH_DEVICE, builder.toString()).commit();
        }
    }

    private void loadConnectedDevices() {
        if (connectedDevice == null) {
            String deviceList = Prefs.getString(CONNECTED_BLUETOOTH_DEVICE, "");
            connectedDevice = new HashSet();
            if (!TextUtils.isEmpty(deviceList)) {
                String deviceArr[] = deviceList.split(SEPERATOR);
                for (String add : deviceArr) {
                    connectedDevice.add(add);
                }
            }
        }

        Logger.debug(cls, "connected Device " + connectedDevice);
    }

    /**
     * Deduplicates by exact string only; isReplySent does the looser phone-number comparison when
     * checking whether a reply was already sent.
     */
    final void addAutoRepliedAddress(String number) {
        Logger.debug(cls, "adding auto reply number " + number);
        if (!autoReplyNumbers.contains(number)) {
            autoReplyNumbers.add(number);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = autoReplyNumbers.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(DRIVING_MODE_REPLIED_RECIPS, builder.toString()).commit();
        }
    }

    /**
     * Empties both the in-memory set and the stored string so a restart does not bring back old
     * recipients.
     */
    private void resetAutoRepliedRecipients() {
        autoReplyNumbers.clear();
        editor.putString(DRIVING_MODE_REPLIED_RECIPS, "").commit();
    }

    private void removeAutoReplyRecips(String number) {
        Logger.debug(cls, "removeAutoReply auto reply recipient " + number);
        if (autoReplyNumbers.contains(number)) {
            autoReplyNumbers.remove(number);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = autoReplyNumbers.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(DRIVING_MODE_REPLIED_RECIPS, builder.toString()).commit();
        }

    }

    public boolean isDeviceSelected(String deviceToCheck) {
        boolean result = false;
        Logger.debug(cls, "selectedDevice " + selectedDevice);
        result = selectedDevice.contains(deviceToCheck);
        return result;

    }

    /**
     * Removes the device from the selected set and, if Bluetooth driving mode is active, turns it
     * off when no connected device is still selected.
     */
    public void removeSelectedDevice(String deviceToCheck) {
        Logger.debug(cls, "removeSelectedDevice " + deviceToCheck);
        if (selectedDevice.contains(deviceToCheck)) {
            selectedDevice.remove(deviceToCheck);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = selectedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(SELECTED_BLUETOOTH_DEVICE, builder.toString()).commit();
        }

        if (isDrivingModeEnabled() && Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {

            Iterator ffd = connectedDevice.iterator();
            // Here the flag means that no selected device is connected: it starts true and becomes
            // false as soon as one connected device is still in the selected set.
            boolean foundSelected = true;
            while (ffd.hasNext()) {
                String check = (String) ffd.next();
                if (selectedDevice.contains(check)) {
                    foundSelected = false;
                    break;
                }
            }
            if (foundSelected) {
                Logger.debug(cls, " bluetooth connected device was disconnected turn off bluetoothDrivingMode");
                disableBluetoothDrivingMode();
            }
        }

    }

    /**
     * Adds the device to the selected set; if it was in the ignored set it is taken out, so a
     * device the user selects again is not blocked by an earlier one-hour ignore.
     */
    public void addSelectedDevice(String deviceToCheck) {
        Logger.debug(cls, "addSelectedDevice " + deviceToCheck);
        Map<String, String> params = new HashMap<String, String>();
        params.put("AddSeclectedDevice", "AddSeclectedDevice");
        if (!selectedDevice.contains(deviceToCheck)) {
            selectedDevice.add(deviceToCheck);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = selectedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(SELECTED_BLUETOOTH_DEVICE, builder.toString()).commit();

            if (isIgnoredDevice(deviceToCheck)) {
                ignoredDevices.remove(deviceToCheck);
                editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
            }
        }

        // When driving mode is off and any connected device is now selected, it records the newly
        // added name as currentDevice and tries to start Bluetooth driving mode at once, without
        // waiting for the delayed check.
        if (!isDrivingModeEnabled()) {
            Iterator ffs = connectedDevice.iterator();
            boolean foundSelected = false;
            while (ffs.hasNext()) {
                String check = (String) ffs.next();
                if (selectedDevice.contains(check)) {
                    foundSelected = true;
                    break;
                }
            }
            if (foundSelected) {
                Logger.debug(cls, " selected bluetooth was connected turn on bluetoothDrivingMode");
                currentDevice = deviceToCheck;
                enableBlutoothDrivingMode();
            }
        }

    }

    public void addPromptedDevice(String deviceToCheck) {
        Logger.debug(cls, "addPromptedDevice " + deviceToCheck);
        if (!promptedDevice.contains(deviceToCheck)) {
            promptedDevice.add(deviceToCheck);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = promptedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            editor.putString(PROMPTED_BLUETOOTH_DEVICE, builder.toString()).commit();
        }

    }

    /**
     * Updates the stored connected set and schedules one refresh check; the decision to leave
     * driving mode is left to checkBtAndConnectorDisconnect.
     */
    public void removeConnectedDevice(String deviceName) {
        Logger.debug(cls, "removeConnectedDevice " + deviceName);
        if (connectedDevice.contains(deviceName)) {
            connectedDevice.remove(deviceName);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = connectedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }

            Logger.debug(cls, " connected devices " + builder.toString());
            editor.putString(CONNECTED_BLUETOOTH_DEVICE, builder.toString()).commit();
        }
        // If a refresh is already pending, no new one is queued, so a burst of connects and
        // disconnects within 4000 ms leads to a single check that sees the final set.
        if (!uiHandler.hasMessages(MSG_REFRESH_BT_DM))
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BT_DM, 4000);
    }

    /**
     * Turns Bluetooth driving mode off first, since afterwards no connected device would be left
     * to show that it came from Bluetooth; disableBluetoothDrivingMode does nothing when only the
     * conversation flag is set.
     */
    public void removeAllConnectedDevice() {
        Logger.debug(cls, "removeAllConnectedDevice ");
        if (isDrivingModeEnabled())
            disableBluetoothDrivingMode();
        connectedDevice.clear();
        editor.putString(CONNECTED_BLUETOOTH_DEVICE, "").commit();
    }

    /**
     * Called once for each device reported by every profile proxy; the refresh it schedules is
     * merged with any refresh already pending.
     */
    public void addConnectedDevice(String deviceName) {
        Logger.debug(cls, "addConnectedDevice " + deviceName);
        if (!connectedDevice.contains(deviceName)) {
            connectedDevice.add(deviceName);
            StringBuilder builder = new StringBuilder();
            Iterator iterator = connectedDevice.iterator();
            while (iterator.hasNext()) {
                builder.append((String) iterator.next() + SEPERATOR);
            }
            Logger.debug(cls, " connected devices " + builder.toString());
            editor.putString(CONNECTED_BLUETOOTH_DEVICE, builder.toString()).commit();
        }

        if (!uiHandler.hasMessages(MSG_REFRESH_BT_DM))
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BT_DM, 4000);
    }

    /**
     * When driving mode is off, it turns Bluetooth mode on if the first connected device found in
     * the selected set is not ignored. When driving mode is on because of Bluetooth, it turns it
     * off once no connected device is selected. Conversation-started mode is never changed here.
     */
    final void checkBtAndConnectorDisconnect() {
        Logger.debug(cls, "connected device " + connectedDevice + " seleted device " + selectedDevice);
        if (!isDrivingModeEnabled()) {

            Iterator ffs = connectedDevice.iterator();
            boolean foundSelected = false;
            String selectedConnected = "";
            while (ffs.hasNext()) {
                String check = (String) ffs.next();
                if (selectedDevice.contains(check)) {
                    foundSelected = true;
                    selectedConnected = check;
                    // Remembered so that disableDrivingMode knows which device to ignore if the
                    // user forces driving mode off.
                    currentDevice = check;
                    break;
                }
            }

            // Only the first selected device found is checked against the ignore list. Example:
            // connected {A,B}, selected {A,B}, A ignored: if iteration reaches A first, mode stays
            // off for this check.
            if (foundSelected == true && isIgnoredDevice(selectedConnected)) {
                foundSelected = false;
                Logger.debug(cls,
                        " selected bluetooth was diconnected 'ignored by user' turned OFF bluetoothDrivingMode for 1 hour");
            }

            if (foundSelected) {
                Logger.debug(cls, " selected bluetooth was connected turn on bluetoothDrivingMode");
                enableBlutoothDrivingMode();
            }
        } else {

            if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {

                Iterator ffd = connectedDevice.iterator();
                boolean foundSelected = true;
                while (ffd.hasNext()) {
                    String check = (String) ffd.next();
                    if (selectedDevice.contains(check)) {
                        foundSelected = false;
                        break;
                    }
                }
                if (foundSelected) {
                    Logger.debug(cls, " bluetooth connected device was disconnected turn off bluetoothDrivingMode");
                    disableBluetoothDrivingMode();
                }
            }
        }
    }

    private final MessageStoreListenerStub dataChangeListener = new MessageStoreListenerStub() {
        public void onMsgStatusChange(int message_id, int message_status, boolean isInsert, int m_type, int status) {

            if (isInsert && m_type == 0) {
                Logger.debug(cls, "dataChangeListener:  inserting new message,checking for auto-reply ");
            }
        }
    };

    public boolean isAutoReplyEnabled() {
        return settings.isAutoReplyEnabled();
    }

    /**
     * Builds a text message to the given contacts with the given text, marks it as email-bearing
     * when any recipient is an email address, attaches the existing or new conversation, and hands
     * it to MessageSendingChannel to send.
     */
    protected void sendMessage(ContactList contact, String txtWithSignature) {
        WorkingMessage workingMessage = WorkingMessage.createEmpty(null);
        Conversation conversation = Conversation.get(mContext, contact, false);
        Logger.debug(cls, "sendMessage txtWithSignature=" + txtWithSignature + " Address=" + contact);
        workingMessage.setText(txtWithSignature);
        workingMessage.setHasEmail(contact.containsEmail(), true);
        workingMessage.updateContainsEmailToMms(contact.getNumbersList(), workingMessage.getText());
        workingMessage.setConversation(conversation);
        MessageSendingChannel sendingChannel = new MessageSendingChannel(workingMessage, -1,
                mContext, null);
        sendingChannel.sendMessage();
    }

    public boolean isDrivingSetttingsEnabled(String deviceName) {
        return isDeviceSelected(deviceName);
    }

    /**
     * Reads both flags fresh from preferences on each call instead of caching them, so it reflects
     * every commit made through editor.
     */
    public boolean isDrivingModeEnabled() {
        boolean result = false;
        if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)
                || Prefs.getBoolean(DRIVING_MODE_FROM_CONVERSATION, false)) {
            result = true;
        }
        Logger.debug(cls, "isDrivingModeEnabled() " + result);
        return result;
    }

    /**
     * Notifies in-process receivers registered for INTENT_DRVINGMODE_ACTION that the driving-mode
     * state has changed; the intent carries no extras, so receivers must query the state
     * themselves.
     */
    private void sendLocalBroadCast(Context context) {
        Intent intent = new Intent(INTENT_DRVINGMODE_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void startTextToSpeechService(Context context, Intent intent) {
        ComponentName mServiceStarted = startSpeakService(context, intent);
        if (mServiceStarted != null) {
            Logger.debug("broadcastNotification :: already service is running");
        } else {
            Logger.debug("broadcastNotification :: Threre is no service running, starting service");
        }
    }

    /**
     * Directs the given intent at SpeakService and returns what Context.startService returns for
     * it.
     */
    private ComponentName startSpeakService(Context context, Intent intent) {
        intent.setClass(context, SpeakService.class);
        return context.startService(intent);
    }

    /**
     * Does nothing unless the app is the default messaging app. When conversation mode is already
     * on, it returns without setting the Bluetooth flag, so a later Bluetooth disconnect cannot
     * end a session the user started by hand.
     */
    private void enableBlutoothDrivingMode() {
        if (!settings.isDefaultMessagingApp()) {
            Logger.debug(cls, "Chatline Plus is not a default messaging App, enableBluetoothDrivingMode() = false ");
            return;
        }

        Logger.debug(cls, "enableBluetoothDrivingMode() ");
        if (!Prefs.getBoolean(DRIVING_MODE_FROM_CONVERSATION, false)) {
            Logger.debug(cls, "enabling driving mode ");
            editor.putBoolean(DRIVING_MODE_FROM_BLUETOOTH, true).commit();
            setDrivingMode(true);
            if (mListener != null && uiHandler != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onManageDrivingMode();
                    }
                });
            sendLocalBroadCast(mContext);
        }
    }

    /**
     * Sets the conversation flag unconditionally; the Bluetooth flag, if set, stays set until
     * setDrivingMode(false) clears both.
     */
    public void enableConvDrivingMode() {
        if (!settings.isDefaultMessagingApp()) {
            Logger.debug(cls, "Chatline Plus is not a default messaging App, enbaleConvDrivingMode() = false ");
            return;
        }

        Logger.debug(cls, "enbaleConvDrivingMode() ");
        editor.putBoolean(DRIVING_MODE_FROM_CONVERSATION, true).commit();
        setDrivingMode(true);
        sendLocalBroadCast(mContext);
        if (mListener != null && uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.enableConvDrivingMode();
                }
            });
    }

    /**
     * Only acts when the mode came from Bluetooth; it then clears both flags through
     * setDrivingMode(false), which also ends any conversation-started mode running at the same
     * time.
     */
    public void disableBluetoothDrivingMode() {
        Logger.debug(cls, "disableBluetoothDrivingMode() ");
        if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {
            Logger.debug(cls, " driving mode set from bluetooth disable it ");
            setDrivingMode(false);
            sendLocalBroadCast(mContext);
            if (mListener != null && uiHandler != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.disableBluetoothDM();
                    }
                });
        }
    }

    /**
     * Turns off driving mode whichever way it was started. If Bluetooth started it, the current
     * time is saved and currentDevice is ignored, so the next refresh check will not turn the mode
     * back on for an hour.
     */
    public void disableDrivingMode() {
        Logger.debug(cls, " disableDrivingMode() force disabling driving mode");
        if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {
            editor.putLong(IGNORE_BLUETOOTH_DEVICE_TIME, System.currentTimeMillis()).commit();
            // When currentDevice is null, ignoreBluetoothDevice does nothing, but the ignore
            // timestamp is still updated for devices already in the set.
            ignoreBluetoothDevice(currentDevice);
        }
        setDrivingMode(false);
        sendLocalBroadCast(mContext);
        if (mListener != null && uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.disableBluetoothDM();
                }
            });

    }

    /**
     * Turning on only adds the store listener; turning off removes it, forgets the auto-replied
     * recipients and clears both mode flags, so every disable path passes through here.
     */
    private void setDrivingMode(boolean enable) {
        if (enable)
            msgStore.addListener(dataChangeListener);
        else {
            msgStore.removeListener(dataChangeListener);
            resetAutoRepliedRecipients();
            editor.putString(DRIVING_MODE_REPLIED_RECIPS, null).commit();
            editor.putBoolean(DRIVING_MODE_FROM_BLUETOOTH, false).commit();
            editor.putBoolean(DRIVING_MODE_FROM_CONVERSATION, false).commit();
        }
    }

    BluetoothAdapter btAdapter;

    private String currentDevice;

    /**
     * Returns true when at least one connected device is not in the prompted set. Example:
     * connected {A,B}, prompted {A} gives foundMatch 1 against size 2, so true; no connected
     * devices gives false.
     */
    public boolean hasUnprmptdDevConnected() {
        boolean result = false;
        Logger.debug(cls, "hasUnpromptedDeviceConnected " + connectedDevice + " promptedDevice "
                + promptedDevice);
        if (connectedDevice.size() > 0) {
            int foundMatch = 0;
            Iterator i = connectedDevice.iterator();
            while (i.hasNext()) {
                String match = (String) i.next();
                if (promptedDevice.contains(match)) {
                    foundMatch++;
                }
            }

            if (foundMatch != connectedDevice.size()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the live set itself, so a caller that changes it alters the manager's state without
     * saving it to preferences.
     */
    public Set getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Compares the number against every stored recipient. Strings made only of digits, commas,
     * parentheses and hyphens (once whitespace is removed) are compared with
     * PhoneNumberUtils.compare; anything else, such as an email address or a number starting with
     * "+", is compared case-insensitively.
     */
    final boolean isReplySent(String repliedNumber) {
        boolean result = false;
        String addresses[] = (String[]) autoReplyNumbers.toArray(new String[0]);
        // Example: "(555) 123-4567" becomes "(555)123-4567", which matches the character class, so
        // it is compared as a phone number against each stored address.
        boolean isRepliedNumberNumeric = Pattern
                .matches("[0-9,),(,-]+", repliedNumber.replaceAll("\\s+", ""));

        for (String address : addresses) {
            if (isRepliedNumberNumeric) {
                if (PhoneNumberUtils.compare(repliedNumber, address)) {
                    Logger.debug(cls, "isReplySent matched numbers " + repliedNumber + " and " + address);
                    result = true;
                }
            } else {
                if (repliedNumber.equalsIgnoreCase(address)) {
                    Logger.debug(cls, "isReplySent matched numbers " + repliedNumber + " and " + address);
                    result = true;
                }
            }
        }
        Logger.debug(cls, "isReplySent for number" + repliedNumber + " returned " + result);
        return result;
    }

    /**
     * The set loaded here is read by isIgnoredDevice and changed by ignoreBluetoothDevice and
     * addSelectedDevice, each of which saves the whole set with putStringSet.
     */
    private void loadIgnoredDevices() {
        if (ignoredDevices == null) {
            Set<String> ignored = prefrences.getStringSet(IGNORE_BLUETOOTH_DEVICE, null);
            ignoredDevices = new HashSet();
            if (ignored != null) {
                // copy, since the set returned by SharedPreferences must not be modified
                ignoredDevices = new HashSet(ignored);
            }
        }
        Logger.debug(cls, "ignoredDevices " + ignoredDevices);
    }

    /**
     * Null names are skipped; the ignore time for the device is the shared timestamp, not a time
     * of its own.
     */
    public void ignoreBluetoothDevice(String device) {
        Logger.debug(cls, "notSelectedDevice " + device);
        if (device != null && !ignoredDevices.contains(device)) {
            ignoredDevices.add(device);
            Logger.debug(cls, "ignored devices " + ignoredDevices);
            editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
        }
    }

    /**
     * An ignored device stays ignored until HOUR has passed since the shared timestamp. On the
     * first check after that, it is dropped from the saved set and reported as not ignored.
     */
    private boolean isIgnoredDevice(String device) {
        boolean result = false;
        Logger.debug(cls, "ignoredDevices" + ignoredDevices + " device " + device);
        if (ignoredDevices != null && !ignoredDevices.isEmpty()) {
            long time24Hrs = prefrences.getLong(IGNORE_BLUETOOTH_DEVICE_TIME, 0);
            // Example: an ignore saved at T gives totalTime T + 3,600,000; a check at T +
            // 3,599,999 keeps the device ignored, and a check at T + 3,600,000 removes it.
            long totalTime = time24Hrs + HOUR;
            long currentTime = System.currentTimeMillis();
            Logger.debug(cls, "currentTime" + currentTime + " totalTime " + totalTime);
            if (ignoredDevices.contains(device)) {
                if (currentTime >= totalTime) {
                    ignoredDevices.remove(device);
                    editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
                } else {
                    result = true;
                }
            }
        }

        Logger.debug(cls, "isIgnoredDevice " + result + " ignoredDevices :" + ignoredDevices);
        return result;
    }

    /**
     * Gets the initial list of connected devices when each profile proxy connects; it adds each
     * device by name, and each addition can schedule a refresh check.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Connecting devices are counted too, so a device that is still finishing its link can
            // already count as connected.
            List<BluetoothDevice> connDevices = proxy
                    .getDevicesMatchingConnectionStates(new int[] {
                            BluetoothProfile.STATE_CONNECTED,
                            BluetoothProfile.STATE_CONNECTING
                    });
            for (BluetoothDevice dev : connDevices) {
                if (dev != null) {
                    Logger.debug(cls, dev.getName() + " connected via " + profile);
                    addConnectedDevice(dev.getName());
                    // This branch only logs; it does not change the selected or prompted sets.
                    if (!isDeviceSelected(dev.getName()) && !isDrivingModeEnabled()) {
                        Logger.debug(cls, "Connected device " + dev.getName()
                                + " is not selected  for auto drive mode");
                    }
                }
            }

        }

        // Only logs; devices already in the connected set stay there.
        public void onServiceDisconnected(int profile) {
            Logger.debug(cls, "Disconnected from profile " + profile);
        }

    };
}
