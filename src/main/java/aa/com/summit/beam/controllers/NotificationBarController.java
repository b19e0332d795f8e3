/*
 * Owns the window status bar color and three kinds of notification: ongoing call, voicemail (MWI)
 * and new message. Call notifications start an InCallAvatarTask that loads the avatar in the
 * background and then calls back showInCallNotificationBar. That method puts the built
 * notification in a START_FOREGROUND broadcast instead of posting it itself. Voicemail and message
 * notifications go straight to NotificationManager under two fixed IDs, so each new one replaces
 * the last and the cancel methods reuse those IDs. Call status refreshes are debounced through one
 * CallStatusRefresher posted on UIController's handler.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.IncomingCallActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.ContactEntry;
import oblafen.contacts.model.PhoneContact;

public class NotificationBarController {

    /**
     * postMwiNotification and clearNewMwiNotification share this ID, so a new voicemail count
     * replaces the notification already shown.
     */
    public static int VOICEMAIL_NOTIFICATION_ID = 0x1388;
    /**
     * The new-message notification uses the next ID, which keeps it apart from the voicemail one
     * so each can be replaced or canceled on its own.
     */
    public static int NEW_MESSAGE_NOTIFICATION_ID = VOICEMAIL_NOTIFICATION_ID + 1;
    private static NotificationBarController sInstance = null;

    /**
     * Reusing the same instance lets removeCallbacks find and drop a pending run before the next
     * post.
     */
    private DelayedTask refreshRunnable = new CallStatusRefresher(this);

    protected NotificationBarController() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NotificationBarController getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationBarController();
        }
        return sInstance;
    }

    /**
     * Removing the pending run before posting means only the last request's delay counts. Example:
     * refreshCallStatusBar(500) at t=0 followed by refreshCallStatusBar(200) at t=100 gives one
     * doRun at about t=300. An exception from getting the handler or posting is printed, and that
     * refresh is skipped.
     */
    public void refreshCallStatusBar(int delayMillis) {
        Log.log("NotificationBarController", " refreshCallStatusBar: delay=", delayMillis);
        try {
            UIController.getHandler().removeCallbacks(this.refreshRunnable);
            UIController.getHandler().postDelayed(refreshRunnable, delayMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the app status bar color on API 21 and above.
     *
     * @param activity the activity to set the status bar color to
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyStatusBarColor(Activity activity, AppState state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // the status bar is not translucent, so both flag changes must come before it. Below
            // API 21 the method does nothing.
            Window window = activity.getWindow();
            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // set status bar color
            window.setStatusBarColor(getStatusBarColor(activity, state));
        }
    }

    /**
     * IN_CALL, INCOMING_CALL and CALLING share the ongoing-call color. HOLD and SPLASH_SCREEN each
     * have their own color. DEFAULT and any other state get the default color.
     */
    private int getStatusBarColor(Activity activity, AppState state) {
        int color;
        switch (state) {
            case IN_CALL:
                color = activity //
                        .getResources().getColor(R.color.status_bar_ongoing_call);
                break;
            case HOLD:
                color = activity //
                        .getResources().getColor(R.color.status_bar_hold);
                break;
            case INCOMING_CALL:
                color = activity //
                        .getResources().getColor(R.color.status_bar_ongoing_call);
                break;
            case CALLING:
                color = activity //
                        .getResources().getColor(R.color.status_bar_ongoing_call);
                break;
            case SPLASH_SCREEN:
                color = activity //
                        .getResources().getColor(R.color.status_bar_splash_screen);
                break;
            default:
                color = activity //
                        .getResources().getColor(R.color.status_bar_default);
                break;
        }
        return color;
    }

    /**
     * Voice opens HomeActivity.createIntent, while video opens createVideoCallIntent and swaps in
     * the video strings. The heads-up flag passed on is false.
     */
    public void showActiveCallNotification(Context context, RemoteCallerEntry lineModel,
                                           boolean isVideoCall) {
        Log.log("NotificationBarController", " : showActiveCallNotification : displayName=",
                lineModel.getDisplayName(), ", isVideoCall=", isVideoCall);

        Intent intent;
        int content = R.string.notification_active_call_content;
        int title = R.string.notification_active_call_title;

        if (isVideoCall) {
            intent = HomeActivity.createVideoCallIntent(context, null, true);
            content = R.string.notification_active_video_call_content;
            title = R.string.notification_active_video_call_title;
        } else {
            intent = HomeActivity.createIntent(context, null, false);
        }

        postCallNotification(context, lineModel, content, title, R.drawable.aa_status_bar_in_call,
                intent, false, isVideoCall);
    }

    /**
     * Same flow as showActiveCallNotification, but with the hold strings and the on-hold status
     * bar icon.
     */
    public void showOnHoldNotification(Context context, RemoteCallerEntry lineModel,
                                       boolean isVideoCall) {
        Log.log("NotificationBarController", " : showOnHoldNotification : displayName=",
                lineModel.getDisplayName(), ", isVideoCall=", isVideoCall);

        Intent intent;
        int content = R.string.notification_on_hold_content;
        int title = R.string.notification_on_hold_title;

        if (isVideoCall) {
            intent = HomeActivity.createVideoCallIntent(context, null, true);
            content = R.string.notification_video_on_hold_content;
            title = R.string.notification_video_on_hold_title;
        } else {
            intent = HomeActivity.createIntent(context, null, false);
        }

        postCallNotification(context, lineModel, content, title, R.drawable.aa_status_bar_on_hold,
                intent, false, isVideoCall);
    }

    /**
     * Same flow and icon as the active-call version; only the string resources differ.
     */
    public void showCallingNotification(Context context, RemoteCallerEntry lineModel,
                                        boolean isVideoCall) {
        Log.log("NotificationBarController", " : showCallingNotification : displayName=",
                lineModel.getDisplayName(), ", isVideoCall=", isVideoCall);

        Intent intent;
        int content = R.string.notification_calling_content;
        int title = R.string.notification_calling_title;

        if (isVideoCall) {
            intent = HomeActivity.createVideoCallIntent(context, null, true);
            content = R.string.notification_video_calling_content;
            title = R.string.notification_video_calling_title;
        } else {
            intent = HomeActivity.createIntent(context, null, false);
        }

        postCallNotification(context, lineModel, content, title, R.drawable.aa_status_bar_in_call,
                intent, false, isVideoCall);
    }

    /**
     * Always opens IncomingCallActivity whether or not the call is video, and is the only call
     * notification that passes true as the heads-up flag.
     */
    public void showIncomingCallNotification(Context context, RemoteCallerEntry lineModel,
                                             boolean isVideoCall) {
        Log.log("NotificationBarController",
                " : showIncomingCallNotification : displayName=", lineModel.getDisplayName(), ", isVideoCall=",
                isVideoCall);

        Intent intent = IncomingCallActivity.createIntent(context);

        int content = R.string.notification_incoming_call_content;
        int title = R.string.notification_incoming_call_title;

        if (isVideoCall) {
            content = R.string.notification_incoming_video_call_content;
            title = R.string.notification_incoming_video_call_title;
        }

        postCallNotification(context, lineModel, content, title, R.drawable.aa_status_bar_in_call,
                intent, true, isVideoCall);
    }

    /**
     * Returns at once. The notification appears only when the task finishes loading the avatar.
     * Two quick calls start two tasks, and the one that finishes later sends its broadcast last.
     */
    private void postCallNotification(Context context, RemoteCallerEntry lineModel, int content,
                                      int title, int icon, Intent intent, boolean isIncomingCall, boolean isVideoCall) {

        new InCallAvatarTask(this, context, lineModel, content, title, icon, intent, isIncomingCall, isVideoCall).execute();
    }

    /**
     * The caller name goes both into the intent extra and in as the format argument of the content
     * string.
     */
    final void showInCallNotificationBar(Context context, String scallerNameFinal,
                                         int content, int title, int icon, Intent intent, Bitmap avatarBitmap, boolean showHeadsUp, boolean isVideoCall) {
        Log.log("NotificationBarController", ": showInCallNotificationBar");

        intent.putExtra("com.oblafen.service.NOTIFICATION_DISPLAY_NAME_EXTRA", scallerNameFinal);
        // Request code 0 with the same intent maps onto one PendingIntent. For voice,
        // FLAG_UPDATE_CURRENT replaces its extras, such as the display name. For video,
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                (isVideoCall ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_UPDATE_CURRENT));

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                .setLargeIcon(avatarBitmap).setSmallIcon(icon).setContentIntent(pendingIntent)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(content, scallerNameFinal));

        android.app.Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // The notification is not posted here. It travels as an extra in this broadcast, and
        // clearInCallNotification later sends the matching STOP_FOREGROUND broadcast.
        Intent startService = new Intent("com.oblafen.service.START_FOREGROUND");
        startService.putExtra("com.oblafen.service.NOTIFICATION_EXTRA", notification);
        context.sendBroadcast(startService);
    }

    /**
     * Only sends the broadcast and does not touch NotificationManager, so the voicemail and
     * message notifications are unaffected.
     */
    public void clearInCallNotification(Context context) {
        Log.log("NotificationBarController", ": clearInCallNotification");
        context.sendBroadcast(new Intent("com.oblafen.service.STOP_FOREGROUND"));
    }

    /**
     * Opens HomeActivity with voicemail arguments built by DialerInCallFragment, and the new
     * notification replaces any earlier voicemail one.
     */
    public void showNewMwiNotification(Context context, int newVoiceMails, boolean isEnhancedMode) {
        Log.log("NotificationBarController", " : showNewMwiNotification : count=",
                newVoiceMails, ", isEnhancedMode=", isEnhancedMode);

        int content = R.string.notification_voicemail_content;
        int title = R.string.notification_voicemail_title;
        Bundle args = DialerInCallFragment.createVoicemailArgs(context, isEnhancedMode, true);

        Intent intent = HomeActivity.createIntent(context, args, true);

        postMwiNotification(context, content, title, intent, newVoiceMails);
    }

    /**
     * Cancels any NotificationManager notification by its ID, using the app context rather than a
     * caller's context.
     */
    public void clearNotification(int id) {
        Log.log("NotificationBarController", " : clearNotification : id=", id);
        ((NotificationManager) UIController.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(id);
    }

    public void clearNewMwiNotification(Context context) {
        Log.log("NotificationBarController", " : clearNewMwiNotification");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(VOICEMAIL_NOTIFICATION_ID);
    }

    private void postMwiNotification(Context context, int content, int title, Intent intent,
                                     int newVoiceMails) {
        Log.log("NotificationBarController", " : showNewMwiNotification : count=",
                newVoiceMails);

        // Request code 0 with FLAG_UPDATE_CURRENT means later calls update the extras of the same
        // PendingIntent rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Both strings get a suffix argument that is "s" when the count is above zero and empty at
        // zero, and the content also gets the count as text. Example: 3 gives ("3", "s"), and 0
        // gives ("0", "").
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context) //
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.aa_avatar_voicemail)) //
                .setContentIntent(pendingIntent) //
                .setContentTitle(context.getString(title, (newVoiceMails > 0) ? "s" : ""))//
                .setSmallIcon(R.drawable.aa_notif_voicemail)//
                .setContentText(context.getString(content, Integer.toString(newVoiceMails),
                        (newVoiceMails > 0) ? "s" : ""));

        // Vibration stays off unless this preference is true.
        boolean vibrateOnVoiceMail = PreferencesController.getBooleanPreference(context,
                "settings_voice_mail_vibrate", false);

        Log.log("NotificationBarController", " : showNewMwiNotification : vibrateOnVoiceMail=",
                vibrateOnVoiceMail);

        android.app.Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (vibrateOnVoiceMail) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                VOICEMAIL_NOTIFICATION_ID, notification);
    }

    /**
     * Returns at once; the task does the work and decides what is posted.
     */
    public void refreshMessageNotifications(Context context, boolean showHeadsUpNotification) {
        new NewMessageNotificationTask(this, context, showHeadsUpNotification).execute();
    }

    /**
     * Checks ImageCache by number first, then the photo by photoId, then the thumbnail by
     * contactId. Unlike loadContactAvatar, it neither rounds nor caches what it loads, and it
     * returns null when all three miss.
     */
    Bitmap loadContactBitmap(BroadworksClient imageLoader, ContactEntry contact) {
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmap(contact.number,
                contact.isCustom);
        if (avatarBitmap == null) {
            avatarBitmap = imageLoader.getPhoto(contact.photoId, contact.isCustom);
            if (avatarBitmap == null) {
                avatarBitmap = imageLoader.getThumbnail(contact.contactId, contact.isCustom);
            }
        }
        return avatarBitmap;
    }

    /**
     * Uses the same lookup order as loadContactBitmap, but a bitmap loaded from the client is
     * rounded to avatarSize. When preferPhotoDisplayId is true, that bitmap is also stored in
     * ImageCache under the unformatted number. A cache hit is returned as it is, without rounding
     * again. Returns null when all three sources miss.
     */
    final Bitmap loadContactAvatar(BroadworksClient imageLoader,
                                   PhoneContact phoneContact, boolean preferPhotoDisplayId, int avatarSize) {
        Bitmap avatarBitmap = ImageCache.getInstance().getBitmap(phoneContact.unformattedNumber,
                phoneContact.isCustom);
        if (avatarBitmap == null) {
            avatarBitmap = imageLoader.getPhoto(phoneContact.photoId, phoneContact.isCustom);
            if (avatarBitmap == null) {
                avatarBitmap = imageLoader.getThumbnail(phoneContact.contactId, phoneContact.isCustom);
            }
            if (avatarBitmap != null) {
                avatarBitmap = AvatarUtils.createRoundBitmap(avatarBitmap, null, avatarSize);
                if (preferPhotoDisplayId) {
                    ImageCache.getInstance().putBitmap(phoneContact.unformattedNumber, avatarBitmap,
                            phoneContact.isCustom);
                }
            }
        }
        return avatarBitmap;
    }

    /**
     * Renders a square bitmap, avatarSize on each side, of initials on a tinted circle by setting
     * up an off-screen TextView. A null contact is accepted, in which case getInitials and
     * getAvatarColor receive a null name.
     */
    final Bitmap createDefaultAvatar(Context context, PhoneContact contact) {
        Bitmap emptyBitmap = null;
        int avatarSize = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);

        // Create a new textview, and generate circular drawable with initials
        TextView textView = new TextView(context);
        // Setup the CONTACTS avatar View
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize,
                avatarSize);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        // A top padding of one sixth of the size moves the initials down; for a 96-pixel avatar
        // that is 16 pixels.
        textView.setPadding(0, avatarSize / 6, 0, 0);

        String displayName = null;
        // use the contact's display name when there is a contact
        if (contact != null) {
            displayName = contact.displayName;
        }
        // generate text information (initials)
        String displayString = AvatarUtils.getInitials(displayName);
        // generate background drawable
        Drawable avatar;
        // The two-argument getDrawable exists from API 21, and older versions use the one-argument
        // form. The circle is then tinted with SRC_ATOP, which colors only its drawn pixels and
        // keeps its shape.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            avatar = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
        } else {
            avatar = context.getResources().getDrawable(R.drawable.aa_avatar_circle);
        }
        // set color to contact background
        avatar.setColorFilter(AvatarUtils.getAvatarColor(context, displayName, false),
                PorterDuff.Mode.SRC_ATOP);

        // generate default placeholder
        textView.setBackground(avatar);
        textView.setText(displayString);

        emptyBitmap = AvatarUtils.createBitmapFromView(textView, avatarSize, avatarSize, false);

        return emptyBitmap;
    }

    /**
     * Posts the single new-message notification under NEW_MESSAGE_NOTIFICATION_ID, replacing any
     * previous one. For the two 1-to-1 types, extra must hold a PhoneContact at index 0, or the
     * get or cast throws. Group types and other types never read extra.
     */
    void showNewMessagesNotification(Context context, String content, String title,
                                     Bitmap avatar, Intent intent, boolean showHeadsUpNotification, NotificationType notifType,
                                     ArrayList extra) {
        Log.log("NotificationBarController", ": showNewMessagesNotification: title=", title,
                ", content=", content, "," + " bitmap=", avatar, ", intent=", intent,
                ", showHeadsUpNotification=", showHeadsUpNotification, ", notifType=", notifType);

        // The same pendingIntent serves both the tap on the notification and the Reply action
        // added below.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(),// obtain unique request code
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(context) //
                .setLargeIcon(avatar) //
                .setContentIntent(pendingIntent) //
                .setContentTitle(title)//
                .setContentText(content)//
                .setSmallIcon(R.drawable.aa_notif_new_message);

        if (notifType == NotificationType.SINGLE_THREAD_1_TO_1
                || notifType == NotificationType.SINGLE_THREAD_1_TO_1_MULTIPLE_MSG) {
            Intent callIntent = null;
            Bundle bundle = DialerInCallFragment.createArguments(
                    (PhoneContact) extra.get(0), null, null, true, false);

            // When the bundle says a VoLTE call can't be made, the call action dials the contact's
            // unformatted number with ACTION_CALL. Otherwise it opens HomeActivity with the dialer
            // arguments.
            if (bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false)) {
                callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                        ((PhoneContact) extra.get(0)).unformattedNumber));
            } else {
                callIntent = HomeActivity.createIntent(context, bundle, true);
            }

            // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent before this one is
            // created.
            builder.addAction(R.drawable.aa_contact_card_call_action_voice,
                    context.getString(R.string.hd_call_term_full_name), PendingIntent.getActivity(
                            context, (int) System.currentTimeMillis(),// obtain unique request code
                            callIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            builder.addAction(R.drawable.aa_icon_call_action_message,
                    context.getString(R.string.uicommons_reply), pendingIntent);
        } else if (notifType == NotificationType.SINGLE_THREAD_GROUP
                || notifType == NotificationType.SINGLE_THREAD_GROUP_MULTIPLE_MSG) {
            builder.addAction(R.drawable.aa_icon_call_action_message,
                    context.getString(R.string.uicommons_reply), pendingIntent);
        }

        if (showHeadsUpNotification) {
            // On Lollipop heads up happens only if priority is high and has a sound or vibrate.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setVibrate(new long[0]);
        }

        android.app.Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // LED
        String color = PreferencesController.getPreference(context, "settings_led_color",
                context.getString(R.string.settings_led_color_red));
        // The LED preference defaults to the red string, and the none string leaves the lights
        // off. Any other value blinks the LED 100 ms on and 100 ms off. Red and green each set
        // their own ARGB value, and any other stored string falls back to the last value.
        if (!color.equals(context.getString(R.string.settings_led_color_none))) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledOnMS = 100;
            notification.ledOffMS = 100;

            if (color.equals(context.getString(R.string.settings_led_color_red))) {
                notification.ledARGB = 0xFFFF0000;
            } else if (color.equals(context.getString(R.string.settings_led_color_green))) {
                notification.ledARGB = 0xFF00FF00;
            } else {
                notification.ledARGB = 0xFF0000FF;
            }
        }

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                NEW_MESSAGE_NOTIFICATION_ID, notification);
    }

    /**
     * Cancels only the new-message notification; the voicemail notification stays.
     */
    final void cancelNewMessagesNotification(Context context) {
        Log.log("NotificationBarController", ": cancelNewMessagesNotification");

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NEW_MESSAGE_NOTIFICATION_ID);
    }
}
