/*
 * Builds the large-icon avatar for an ongoing-call notification on a background thread, then posts
 * that notification through NotificationBarController. The constructor captures the resources,
 * intent, flags and formatted display name. doInBackground picks a conference image, the contact's
 * cached or loaded photo, or generated initials, in that order. onPostExecute, on the main thread,
 * passes everything to showInCallNotificationBar.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.models.RemoteCallerEntry;
import aa.com.summit.beam.utils.AvatarUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;

/**
 * postCallNotification creates a fresh instance for every call notification. The fields written in
 * doInBackground are read only once, after it completes.
 */
class InCallAvatarTask extends AsyncTask<Void, Void, Void> {
    final NotificationBarController controller;
    final Context context;
    final RemoteCallerEntry contact;
    final int titleResId;
    final int contentResId;
    final int iconResId;
    final Intent intent;
    final BroadworksClient imageLoader;
    private int avatarSize;
    private String displayName;
    private String phoneNumber;
    private boolean avatarFlag;
    private Bitmap avatarBitmap;
    private boolean showHeadsUp;
    private boolean isVideoCall;

    InCallAvatarTask(NotificationBarController controller, Context context,
                     RemoteCallerEntry callerModel, int content, int title, int icon,
                     Intent intent, boolean showHeadsUp, boolean isVideoCall) {
        this.controller = controller;
        this.context = context;
        this.contact = callerModel;
        this.titleResId = title;
        this.contentResId = content;
        this.iconResId = icon;
        this.intent = intent;
        this.imageLoader = new BroadworksClient(context);
        // The dimension is read in pixels and truncated to an int. The same size is used to round
        // both the conference image and the contact photo.
        this.avatarSize = (int) context.getResources().getDimension(
                R.dimen.notification_avatar_size);
        // callerModel must be non-null, since its display name is read and formatted here on the
        // calling thread.
        this.displayName = AvatarUtils.formatName(callerModel.getDisplayName());
        this.showHeadsUp = showHeadsUp;
        this.isVideoCall = isVideoCall;
    }

    /**
     * Returns null because the result is kept in avatarBitmap. For a conference, the contact entry
     * is ignored and the bundled conference image is rounded instead.
     */
    protected Void doInBackground(Void... voids) {
        PhoneContact phoneContact = contact.contact;
        if (contact.isConference) {
            avatarBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.aa_conf_call_avatar_notif);
            avatarBitmap = AvatarUtils.createRoundBitmap(avatarBitmap, null,
                    avatarSize);
        } else {
            Log.log("NotificationBarController",
                    ": InCallNotificationBitmapTask: doInBackground: " +
                            "contactPhoneEntry=", phoneContact);
            // Passing true makes loadContactAvatar store the rounded photo in ImageCache under the
            // unformatted number, so later notifications for that number are served from the
            // cache.
            if (phoneContact != null) {
                phoneNumber = phoneContact.unformattedNumber;
                avatarFlag = phoneContact.isCustom;
                // Load the contact photo and cache it
                avatarBitmap = controller.loadContactAvatar(imageLoader,
                        phoneContact, true, avatarSize);
            }
            if (avatarBitmap == null) {
                // This also runs with a null phoneContact, in which case the default avatar gets
                // no display name for its initials or color.
                avatarBitmap = controller.createDefaultAvatar(context, phoneContact);
            }
        }
        return null;
    }

    protected void showNotification(Void v) {
        super.onPostExecute(v);

        controller.showInCallNotificationBar(context,
                displayName, contentResId, titleResId, iconResId, intent,
                avatarBitmap, showHeadsUp, isVideoCall);
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs on the main thread after doInBackground and only forwards to showNotification,
        // which hands the avatar and captured values to the controller.
        showNotification(v);
    }
}
