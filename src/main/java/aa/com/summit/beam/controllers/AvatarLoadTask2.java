/*
 * Loads a contact's avatar off the UI thread, then shows it as a large background photo, a small
 * thumbnail, or a tinted circle with initials. The constructor works on views, so it belongs on
 * the UI thread. It loads three animations from the owner's activity, cancels any earlier task
 * tagged on the same two views, and tags them with itself. doInBackground fills in missing contact
 * and photo ids through the owner's helper and fetches a photo or thumbnail. It records on the
 * owner whether a full photo was found, and onPostExecute reads that flag and the owner's bitmap
 * copy to pick the display.
 */
package aa.com.summit.beam.controllers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aa.com.summit.beam.utils.AvatarUtils;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import oblafen.contacts.model.PhoneContact;

class AvatarLoadTask2 extends AsyncTask<Void, Void, Void> {
    private final PhoneContact model;
    private final String name;
    private final ImageView image;
    private final RelativeLayout container;
    private final boolean hideAvatar;
    private final ImageView imageView;
    private final TextView textView;
    private final RelativeLayout backgroundLayout;
    private final Animation zoomInBigAnimation;
    private final Animation zoomInSmallAnimation;
    private final Animation fadeInAnimation;

    /**
     * Both are filled in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String initials;
    private Bitmap avatarBitmap;

    /**
     * Shared with other callers: this task writes the owner's isEnabled and avatarBitmap and reads
     * them back when displaying.
     */
    final CallBugIntermediateController owner;

    public AvatarLoadTask2(CallBugIntermediateController owner, PhoneContact model, ImageView imageView, TextView textView, RelativeLayout container, ImageView image, RelativeLayout backgroundLayout, boolean hideAvatar) {
        this.owner = owner;
        this.model = model;
        String name = model.displayName;
        this.name = name;
        this.image = image;
        this.container = container;
        this.hideAvatar = hideAvatar;
        this.imageView = imageView;
        this.textView = textView;
        this.backgroundLayout = backgroundLayout;
        zoomInBigAnimation = AnimationUtils.loadAnimation(owner.activityRef.get(), R.anim.zoom_in_big_offset);
        zoomInSmallAnimation = AnimationUtils.loadAnimation(owner.activityRef.get(), R.anim.zoom_in_small_offset);
        fadeInAnimation = AnimationUtils.loadAnimation(owner.activityRef.get(), R.anim.fadein_slow);
        textView.clearAnimation();
        imageView.clearAnimation();
        // Each view's tag holds the task currently loading into it; cancelling the previous one
        // keeps an older, slower load from overwriting this one.
        if (imageView.getTag() != null) {
            ((AvatarLoadTask2)imageView.getTag()).cancel(true);
        }
        if (textView.getTag() != null) {
            ((AvatarLoadTask2)textView.getTag()).cancel(true);
        }
        imageView.setTag(this);
        textView.setTag(this);
    }

    protected Void doInBackground(Void... voids) {
        if (model != null && !hideAvatar) {
            // A contactId of 0 means not yet resolved. It is looked up by number and key and
            // written back into the model, so later loads skip the lookup.
            if (model.contactId == 0) {
                model.contactId = owner.helper.countByKey(model.unformattedNumber, model.key, model.isCustom);
            }

            // The photo id is only looked up once a contact id exists, so an unresolved contact
            // leaves it at 0.
            if (model.photoId == 0 && model.contactId != 0) {
                model.photoId = owner.helper.getCountByType(model.contactId, model.isCustom);
            }
           avatarBitmap = owner.helper.getPhoto((long) model.photoId, model.isCustom);
           Log.log("CallBugIntermediateController", " : BitmapWorkerTask : doInBackground: avatar=", avatarBitmap);
           // With no photo, the thumbnail becomes the small avatar, isEnabled is cleared, and any
           // earlier full-size copy on the owner is dropped.
           if (avatarBitmap == null) {
               owner.isEnabled = false;
               avatarBitmap = owner.helper.getThumbnail(model.contactId, model.isCustom);
               if (owner.avatarBitmap != null) {
                   owner.avatarBitmap = null;
               }
           } else {
               owner.isEnabled = true;
               // A full photo sets isEnabled and stores an immutable copy on the owner, which
               // onPostExecute shows in the large image.
               owner.avatarBitmap = avatarBitmap.copy(avatarBitmap.getConfig(), false);
           }
       }

        AvatarUtils.resetAvatarView(imageView);
        initials = AvatarUtils.getInitials(name);

        return null;
    }

    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
        try {
            // Every avatar view starts hidden, so each branch below only reveals the view it uses.
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            container.setVisibility(View.GONE);
            // A hidden avatar shows the container with no image and a plain background color, and
            // skips the photo logic.
            if (hideAvatar) {
                container.setVisibility(View.VISIBLE);
                image.setImageBitmap(null);
                backgroundLayout.setBackgroundColor(owner.activityRef.get().getResources().getColor(R.color.dialer_incall_main_area_background_color));
                return;
            }
            if (avatarBitmap != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(avatarBitmap);
                // isEnabled from doInBackground means a full photo exists: the small view is
                // hidden and the owner's copy fades in on the large image. Otherwise the thumbnail
                // zooms in.
                if (owner.isEnabled) {
                    backgroundLayout.setBackground(null);
                    imageView.setVisibility(View.GONE);
                    image.setImageBitmap(owner.avatarBitmap);
                    image.startAnimation(fadeInAnimation);
                } else {
                    imageView.startAnimation(zoomInSmallAnimation);
                }
            } else {
                Drawable background;
                // The getDrawable overload that takes a theme exists from Lollipop on; older
                // versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    background = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                } else {
                    background = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_circle);
                }
                // With no bitmap at all, the circle is tinted with a color derived from the name
                // and the initials are drawn over it.
                background.setColorFilter(AvatarUtils.getAvatarColor(owner.activityRef.get(), name, false), PorterDuff.Mode.SRC_ATOP);
                textView.setBackground(background);
                textView.setText(initials);
                textView.setVisibility(View.VISIBLE);
                textView.startAnimation(zoomInSmallAnimation);
                image.setImageBitmap(null);
                backgroundLayout.setBackgroundColor(owner.activityRef.get().getResources().getColor(R.color.dialer_incall_main_area_background_color));
            }
        } finally {
            // A tag is cleared only if it still points to this task, so a newer task that has
            // since tagged the view keeps its claim.
            if (imageView.getTag() == this) {
                imageView.setTag(null);
            }
            if (textView.getTag() == this) {
                textView.setTag(null);
            }
        }
    }
}
