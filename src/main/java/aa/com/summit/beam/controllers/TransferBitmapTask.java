/*
 * Loads the avatar for a transfer-target contact off the UI thread, then shows either the picture
 * or a name-tinted initials circle, each with a small zoom animation. Like the other bitmap tasks,
 * it uses view tags to cancel an older task still bound to the same views and releases the tags
 * when done. Unlike ContactBitmapTask, it changes no controller state.
 */
package aa.com.summit.beam.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.utils.AvatarUtils;
import oblafen.contacts.model.PhoneContact;

class TransferBitmapTask extends
        AsyncTask<Void, Void, Void> {
  final DialerInCallController controller;

  private final ContentResolver resolver;

  private final PhoneContact contact;

  private final ImageView avatarView;

  private final TextView nameView;

  private final String name;

  private String initials;

  private final Animation zoomInSmall;

  private Bitmap bitmap;

  public TransferBitmapTask(DialerInCallController controller, PhoneContact contact, ImageView avatarView, TextView nameView) {
    this.controller = controller;
    Log.log("DialerInCallController", " : TransferBitmapWorkerTask");

	  // The controller's activity must still be held when the task is built, because the
	  // constructor casts and dereferences it here and for the animation.
	  this.resolver = ((Activity) this.controller.activityRef.get()).getContentResolver();

    this.contact = contact;
    this.name = contact.displayName;

    this.avatarView = avatarView;
    this.nameView = nameView;

    this.zoomInSmall = AnimationUtils.loadAnimation(
            (Context) controller.activityRef.get(),
            R.anim.zoom_in_small_offset);

    // Clearing animations first stops a half-finished zoom from the previous contact from playing
    // over the new one.
    nameView.clearAnimation();
    avatarView.clearAnimation();

    // cancel any task still bound to these views
    if(avatarView.getTag() != null) {
      // With cancel(true), the older task's onPostExecute does not run, so only the newest task
      // draws into these views.
      TransferBitmapTask workerTask = (TransferBitmapTask) avatarView.getTag();
      workerTask.cancel(true);
    }
    if(nameView.getTag() != null) {
      TransferBitmapTask workerTask = (TransferBitmapTask) nameView.getTag();
      workerTask.cancel(true);
    }
    avatarView.setTag(this);
    nameView.setTag(this);
  }

  @Override
  protected Void doInBackground(Void... params) {
    loadBitmap();

    return null;
  }

  protected Void loadBitmap(Void... params) {
    if (this.contact != null) {
      // Unresolved ids are looked up and stored back into the contact object, and photoId is
      // looked up only once contactId is non-zero.
      if(this.contact.contactId == 0) {
        this.contact.contactId = this.controller.broadworksClient.countByKey(this.contact.unformattedNumber, this.contact.key, this.contact.isCustom);
      }

      if(this.contact.photoId == 0 && this.contact.contactId != 0) {
        this.contact.photoId = this.controller.broadworksClient.getCountByType(this.contact.contactId, this.contact.isCustom);
      }

      // The full photo is preferred, with the thumbnail as the fallback.
      this.bitmap = this.controller.broadworksClient.getPhoto((long) (this.contact.photoId), this.contact.isCustom);
      if (this.bitmap == null) {
        this.bitmap = controller.broadworksClient.getThumbnail(this.contact.contactId, this.contact.isCustom);
      }
      // Initials are set on both branches, so showResult has text when no picture is found.
      initials = AvatarUtils.getInitials(name);
    } else {
      initials = AvatarUtils.getInitials(name);
    }

    AvatarUtils.resetAvatarView(avatarView);

    return null;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onPostExecute(Void result) {
    showResult(result);
  }

  protected void showResult(Void result) {
    try {
      nameView.setVisibility(View.INVISIBLE);
      avatarView.setVisibility(View.INVISIBLE);
      // Exactly one view becomes visible: the avatar view when a picture was found, otherwise the
      // initials view.
      if (bitmap != null) {
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setImageBitmap(bitmap);
        avatarView.startAnimation(zoomInSmall);
      } else {
        Drawable circle;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          circle = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle, null);
        } else {
          circle = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle);
        }
        circle.setColorFilter(AvatarUtils.getAvatarColor((Context) controller.activityRef.get(), name, false), PorterDuff.Mode.SRC_ATOP);
          nameView.setBackground(circle);
          nameView.setText(initials);
          nameView.setVisibility(View.VISIBLE);
          nameView.startAnimation(zoomInSmall);
      }
    } finally {
      // Each tag is cleared only while it still points here, leaving a newer task's links in
      // place.
      if(avatarView.getTag() == this) {
        avatarView.setTag(null);
      }
      if(nameView.getTag() == this) {
        nameView.setTag(null);
      }
    }
  }
}
