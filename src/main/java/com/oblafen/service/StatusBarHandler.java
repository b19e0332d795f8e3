/*
 * Tracks the client's connection and the user's service-notification setting, and posts or clears
 * one status-bar notification telling the user the app is reconnecting. Connection callbacks drive
 * it: state 6 schedules a ConnectionCheckTask on the shared timer, which rechecks and may post the
 * notice. Any other state clears connected and cancels a pending check, which queues a
 * StatusBarClearTask. The connected and showServiceNotification fields are shared with those timer
 * tasks. The handler joins the registration and telephony listener lists when the service reports
 * states 3 and 4; most of its other callbacks are empty.
 */
package com.oblafen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import aa.com.summit.beam.utils.AvatarUtils;
import com.oblafen.service.dialog.ReconnectingDialogActivity;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.listeners.KeyValueListener;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;
import com.pelvatix.v4b.R;

import oblafen.ConnectionStateListener;
import oblafen.EmergencyAddress;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class StatusBarHandler implements OblafenServiceCallback, ConnectionStateListener, TelephonyServiceListener, KeyValueListener  {
    
    /**
     * At most one check is pending: scheduleReconnect replaces it and cancelReconnect sets it to
     * null.
     */
    private ConnectionCheckTask connectionTask;
    private boolean started;
    /**
     * Set true by scheduleReconnect when the network is up and by ConnectionCheckTask on state 6;
     * cleared on any other connection state.
     */
    boolean connected;
    final OblafenService service;
    /**
     * Starts true; refreshNotificationSetting and onKeyValue overwrite it from the
     * SHOW_SERVICE_NOTIFICATION_STATUS setting.
     */
    boolean showServiceNotification = true;
    private boolean notificationPending = false;
    private static String beamPackage = "com.meldevo.beam";
    
    public StatusBarHandler(OblafenService service) {
        this.service = service;
    }
    
    public void start() {
        started = true;
        
        refreshStatusBar();
    }

    /**
     * A missing session, a missing telephony service or any exception counts as not in a call, so
     * the icon falls back to the other choices.
     */
    private boolean isInCall(){

        try {
            ClientSession session = ClientSession.getInstance();
            if(session != null){
                TelephonyService callService = session.getTelephonyService();
                if(callService != null){
                 return callService.isCallInCall();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The in-call icon wins. Next, service state 4 with connection state 2 gives the Wi-Fi or
     * standard icon depending on Wi-Fi calling. Every other case gives notification_icon_rcse_bw,
     * including a controller that is not running. Example: running, not in a call, service state
     * 4, connection state 5 gives notification_icon_rcse_bw.
     */
    private String getNotificationIconName() {
        String drawbleResourcesName = "";

        if(OblafenApiController.isRunning()){

            if(isInCall()){
                drawbleResourcesName = "notification_icon_incall";
            } else {
                int regState = OblafenApiController.getInstance().getServiceState();
                switch (regState) {
                    case 3:
                        drawbleResourcesName = "notification_icon_rcse_bw";
                        break;
                    case 4:
                        //Now check if connected over Wifi or Data
                        OblafenClient client = ClientSession.getClient();
                        int connectionState = client.getConnectionState();
                        if (connectionState == 2) {

                            if(ClientSession.isWiFiCallingEnabled()){
                                drawbleResourcesName = "notification_icon_wifi";
                            } else{
                                drawbleResourcesName = "notification_icon_rcse";
                            }
                        }
                        else if (connectionState == 4 ||
                                connectionState == 5 ||
                                connectionState == 6) {

                            drawbleResourcesName = "notification_icon_rcse_bw";
                        }
                        else {
                            drawbleResourcesName = "notification_icon_rcse_bw";
                        }

                        break;
                    default:
                        drawbleResourcesName = "notification_icon_rcse_bw";
                }
            }

        } else{
            drawbleResourcesName = "notification_icon_rcse_bw";
        }

        return drawbleResourcesName;
    }

    /**
     * An unknown name gives id 0 and returns an empty string instead of throwing.
     */
    private String getStringResource(String resourceName){
        String result = "";

        Resources res = service.getResources();

        int id = getResourceId(resourceName, "string");
        if(id == 0){
            return "";
        }
        result = res.getString(id);

        return result;
    }


    /**
     * getIdentifier returns 0 when no resource with that name and type exists in this package.
     */
    private int getResourceId(String resourceName, String type){
        Resources res = service.getResources();
        return res.getIdentifier(resourceName, type, service.getPackageName());
    }

    /**
     * With the service notification on, the status bar shows the reconnecting notice while the
     * client reconnects over a network that is up (connected).
     */
    final void refreshStatusBar() {
        if (connected && showServiceNotification) {
            notifyReconnectingIssue();
        }
    }
    
    /**
     * Falls back to true, so when the boolean resource cannot be read the disconnect notice stays
     * enabled.
     */
    private boolean isDisconnectNotificationEnabled() {
        try {
            return service.getResources().getBoolean(R.bool.show_notification_on_disconnect);
        }
        catch (Exception e) {
            // resources may be missing
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onOblafenServiceFailure(int code, int subCode, String reason) {
        refreshStatusBar();
    }    
    
    @Override
    public void onOblafenServiceStateChanged(int state) {
        refreshStatusBar();
        // The casts choose which implemented interface each add call receives.
        if (state == 3) {
            ClientSession.getInstance().getEventListener().addRegistrationListener((ConnectionStateListener) this);
        }
        else if (state == 4) {
            ClientSession.getInstance().getEventListener().addTelephonyListener((TelephonyServiceListener) this);
        }
    }

    @Override
    public void onConnectionStateChanged(int state) {
        Log.log("StatusBarHandler: onConnectionStateChanged: state = ", state);
        try {
            // Only state 6 starts a check. Every other state clears connected first, so the
            // refresh below posts nothing.
            if (state == 6) {
                scheduleReconnect();
            }
            else {
                connected = false;
                cancelReconnect();
            }            

            // Since refreshStatusBar needs connected, this posts the notice only when
            // scheduleReconnect just found the network up and the service notification is on.
            refreshStatusBar();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier check first. With the network up, it sets connected and runs a check
     * after 100 ms only when the service notification is off, because the refresh that follows
     * handles the on case. With the network down, the check runs after 10 s on network type 2 and
     * after 60 s otherwise.
     */
    private void scheduleReconnect() {
        cancelReconnect();
        
        // A fresh task each time, because a cancelled TimerTask cannot be scheduled again.
        connectionTask = new ConnectionCheckTask(this);
                
        if (AvatarUtils.isConnected(service)) {
            connected = true;
            if(!showServiceNotification){
                SharedTimer.getTimer().schedule(connectionTask, 100);
            }
        }
        else {
            int type = getNetworkType(service);
            if (type == 2) {
                SharedTimer.getTimer().schedule(connectionTask, 10 * 1000);
            }
            else {
                SharedTimer.getTimer().schedule(connectionTask, 60 * 1000);
            }
        }
    }

    /**
     * Does nothing when no check is pending; otherwise it cancels the check and clears the notice
     * 100 ms later.
     */
    private void cancelReconnect() {
        if (connectionTask != null) {
            connectionTask.cancel();
            connectionTask = null;
            SharedTimer.getTimer().schedule(new StatusBarClearTask(this), 100);
        }
    }
    
    /**
     * Picks the Wi-Fi, type-2 mobile or short description template and formats it with the app
     * name. A missing template resource yields an empty string.
     */
    private String buildReconnectingDescription() {
        int type = getNetworkType(service);
        String appName = getStringResource("app_name");

        String description = "";
        if(type == 1){
            description = getStringResource("status_bar_reconnecting_desc_wifi");
        } else if(type == 2){
            description = getStringResource("status_bar_reconnecting_desc_cdma");
        } else{
            description = getStringResource("status_bar_reconnecting_desc_short");
        }

        return String.format(description, appName);
    }

    // Posts the "reconnecting" notification when the service notification or the
    // disconnect notification is enabled.
    final void notifyReconnectingIssue() {
        final boolean isDisconnectNotificationEnabled = isDisconnectNotificationEnabled();
        Log.log("StatusBarHandler: notifyReconnectingIssue: isDisconnectedNotificationEnabled=",   isDisconnectNotificationEnabled ,
                ", currentShowServiceNotificationStatusValue=", showServiceNotification);
        
        
        if ((showServiceNotification || isDisconnectNotificationEnabled)) {
           // The icon id comes from a runtime name lookup, so it is 0 if the drawable is missing.
           int notificationId = getResourceId(getNotificationIconName(), "drawable");
           // Current time as the request code, so PendingIntents created in different milliseconds
           // get different codes. The int cast keeps only the low 32 bits.
           int requestCode = (int)System.currentTimeMillis();
           String appName = getStringResource("app_name");

           String titleTemplate = getStringResource("status_bar_reconnecting_title");
           String descriptionTemplate = buildReconnectingDescription();
           
           String title = String.format(titleTemplate, appName);
           String description = descriptionTemplate;

           // The dialog receives the same title and description that the notice shows.
           Intent intent = ReconnectingDialogActivity.createIntent(service, title, description);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
           PendingIntent contentIntent = PendingIntent.getActivity(service,requestCode, intent,
                   PendingIntent.FLAG_UPDATE_CURRENT);

           // The title also serves as the ticker text.
           Notification notification = new Notification(notificationId, title, System.currentTimeMillis());
           // Auto-cancel removes the notice when the user taps it.
           notification.flags |= Notification.FLAG_AUTO_CANCEL;
           // A tap opens the reconnecting dialog.
           notification.contentIntent = contentIntent;
           NotificationManager notificationManager = (NotificationManager) service.getSystemService(service.NOTIFICATION_SERVICE);

           // A fixed id with a null tag, so each post replaces the previous notice and
           // StatusBarClearTask can remove it by id.
           notificationManager.notify(null, 6565651, notification);

        }      
    }

    /**
     * Empty bodies here only satisfy the listener interfaces; none of these events changes the
     * notice.
     */
    @Override
    public void onBindingAdded(String contact) {
    }

    @Override
    public void onProvisioningFailed(int reasonCode, String reasonText, String content) {        
    }

    @Override
    public void onRegistrationSuccessful() {
    }

    @Override
    public void onRegistrationRefreshed() {
    }

    @Override
    public void onRegistrationFailed(int reason, String errMsg) {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onEndUserMessage(EndUserMessage notification) {
        
    }

    @Override
    public void onAsyncError(int errorCode) {
    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation confirmation) {
    }

    /**
     * Reads from the given store, or loads the saved settings when store is null. Only a
     * case-insensitive "true" turns the notice on; any other string, such as "yes", turns it off.
     * Unlike onKeyValue, it does not refresh the status bar.
     */
    public void refreshNotificationSetting(SettingsStore store) {
        String value;
        if (store != null) {
            value = store.getSetting("SHOW_SERVICE_NOTIFICATION_STATUS");
            
        }
        else {
            value = (String) SettingsStore.loadSettings(service).get("SHOW_SERVICE_NOTIFICATION_STATUS");
        }
        
        if (value == null) {
            // The default is to show the status
            showServiceNotification = true;
        }
        else {
            showServiceNotification = "true".equalsIgnoreCase(value);
        }
        
    }
    
    @Override
    public void onKeyValue(String event, String value) {
        try {
            
            // Other keys are ignored. The refresh runs only when the value actually changes, so a
            // repeated "true" does nothing; a null value counts as false.
            if ("SHOW_SERVICE_NOTIFICATION_STATUS".equals(event)) {
                boolean curShowServiceNotificationValue = "true".equalsIgnoreCase(value);
                if (curShowServiceNotificationValue != showServiceNotification) {
                    Log.log("StatusBarHandler : maches! refreshNotification : ");
                    showServiceNotification = curShowServiceNotificationValue;
                    refreshStatusBar();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public void onProvisioningSucceeded() {
    }

    @Override
    public void onTelephonyStateChanged(int state) {

    }

    @Override
    public void onRttReceivedEvent(String callId, String text){

    }

    /**
     *  Get network type (Wi-Fi or CDMA data)
     *  
     * @return 1 for Wi-Fi, 2 for 1xRTT/EVDO-A mobile data, 0 otherwise
     */
    private static int getNetworkType (Context context) {
        // Anything thrown while querying is printed and treated as 0, the same result as no active
        // network or a mobile subtype other than the two listed.
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                }
                else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (ni.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT ||
                        ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        return 2;                     
                    }
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onWifiCallingStateChanged(boolean isActive) {
        Log.logMessage("StatusBarHelper: onWifiCallingStateChange: isActive=", isActive);
        // A change in Wi-Fi calling only reruns refreshStatusBar; the icon picks it up on the next
        // post.
        refreshStatusBar();
    }

    /**
     * Call and emergency-address callbacks below are empty and leave the notice as it is.
     */
    @Override
    public void onCallDiverted(String callId, String diverTo, String diverToEnum) {

    }

    @Override
    public void onRemoteCallStateChanged() {

    }

    @Override
    public void onCallReplaced() {

    }

    @Override
    public void onAddressValidationResponse(boolean validated, String locationId, String messageId) {
    }

    @Override
    public void onAddressSetResponse(boolean success) {

    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfo) {
    }

    @Override
    public void onConfCallEvent(String confCallId, int callStatus, String user, String user2) {
    }

    @Override
    public void onRemovePridResponse(String response) {
    }

    @Override
    public void onVerizonSpcResponseFail(int responseCode, int errorCode, String title, String message) {

    }

    @Override
    public void onPridResponse(String response) {

    }

    @Override
    public void onDialStringResult(boolean isValid, String destination) {

    }

    @Override
    public void onQueriedEmergencyAddress(String number, String street, String city, String region, String postalCode, String country, String locationHref) {

    }

    @Override
    public void onChangedEmergencyAddress(String number, String street, String city, String region, String postalCode, String country, String locationHref) {

    }

    @Override
    public void onAlternateEmergencyAddresses(EmergencyAddress[] addresses) {

    }

    @Override
    public void onEmergencyAddressNeeded(int reason, String uri) {

    }
}
