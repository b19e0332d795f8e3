/*
 * Fills a call history row's avatar through BitmapWorkerParentTask. The constructor sets the size,
 * name and cache type. doInBackground fetches and crops the photo and leaves croppedAvatar and
 * initials for the parent to show.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import oblafen.calllog.CallLogEntry;

/**
 * Loads the photo of the contact behind a call history row; without one the initials of the
 * caller's name are shown.
 */
class CallHistoryAvatarTask extends BitmapWorkerParentTask {
    final AvatarLoader controller;
    private final CallLogEntry entry;

    CallHistoryAvatarTask(AvatarLoader controller, Context context, CallLogEntry entry, ImageView image, TextView overlay) {
        super(context, image, overlay);
        this.controller = controller;
        this.entry = entry;
        this.defaultAvatarSize = (int) context.getResources().getDimension(R.dimen.call_history_avatar_size);
        this.displayNameToShow = entry.getDisplayName();
        // doInBackground here never reads or writes ImageCache, so each row bind fetches the photo
        // again.
        this.cacheType = CACHE_TYPE.MAIN_TABS;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Bitmap avatarBitmap = null;
        // photoId 0 means no lookup; croppedAvatar then stays null and only the initials remain.
        if (entry.photoId != 0) {
            avatarBitmap = controller.contactLookup.getPhoto((long) entry.photoId, entry.isCustomContact);
        }
        if (avatarBitmap != null) {
            // The photo is cropped to the view and the call_history_avatar_size dimension before
            // it is handed on.
            avatarBitmap = AvatarUtils.cropAvatar(avatarBitmap, avatarImageView, defaultAvatarSize);
        }
        this.croppedAvatar = avatarBitmap;
        // Initials are always computed, whether or not a photo was found.
        this.initials = AvatarUtils.getInitials(displayNameToShow);
        return null;
    }
}
