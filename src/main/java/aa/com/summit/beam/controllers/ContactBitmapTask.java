/*
 * Looks up a caller's picture off the UI thread and then lays out the in-call avatar area. The
 * area shows a full photo with animations, a thumbnail, an initials circle tinted by name, or a
 * cleared area when forceClear is set. The background step resolves the contact's ids and writes
 * them back. It then picks the full photo or falls back to a thumbnail, and records on the shared
 * controller whether a full picture exists (isReady) along with a copy of it. The UI step reads
 * those controller fields together with isCreated and canTransfer to choose views and animations.
 * Tags on the two avatar views tie them to the task that draws into them.
 */
package aa.com.summit.beam.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import oblafen.contacts.model.PhoneContact;

class ContactBitmapTask extends
        AsyncTask<Void, Void, Void> {
  final DialerInCallController controller;

  private final PhoneContact contact;

  private final RelativeLayout containerView;

  private final ImageView bitmapView;

  private final TextView initialsView;

  private final ImageView fullView;

  private final RelativeLayout backgroundView;

  private final ImageView fullScreenView;

  private final Animation zoomInBig;

  private final Animation zoomInSmall;

  private final Animation fadeIn;

  private final String name;

  /**
   * When true, the lookup is skipped and showResult blanks the photo views and restores the plain
   * background color.
   */
  private boolean forceClear;

  private String displayName;

  private Bitmap fullBitmap;

  public ContactBitmapTask(DialerInCallController controller, PhoneContact contact, ImageView bitmapView, RelativeLayout containerView, TextView initialsView, ImageView fullView, RelativeLayout backgroundView, ImageView fullScreenView, boolean forceClear) {
    this.controller = controller;
    this.contact = contact;
    this.name = contact.displayName;

    this.fullView = fullView;
    this.containerView = containerView;
    this.bitmapView = bitmapView;
    this.initialsView = initialsView;
    this.backgroundView = backgroundView;
    this.fullScreenView = fullScreenView;
    this.forceClear = forceClear;

    // The animations are loaded in the constructor from the controller's activity, so that
    // activity must still be held when the task is built.
    this.zoomInBig = AnimationUtils.loadAnimation(
            (Context) controller.activityRef.get(),
            R.anim.zoom_in_big_offset);
    this.zoomInSmall = AnimationUtils.loadAnimation(
            (Context) controller.activityRef.get(),
            R.anim.zoom_in_small_offset);
    this.fadeIn = AnimationUtils.loadAnimation(
            (Context) controller.activityRef.get(),
            R.anim.fadein_slow);

    // Stops any animation left over from an earlier task before the new result appears.
    initialsView.clearAnimation();
    bitmapView.clearAnimation();

    // cancel any task still bound to these views
    if(bitmapView.getTag() != null) {
      ContactBitmapTask workerTask = (ContactBitmapTask) bitmapView.getTag();
      // With cancel(true), the older task's onPostExecute, and so its showResult, does not run, so
      // it cannot overwrite this task's result.
      workerTask.cancel(true);
    }
    if(initialsView.getTag() != null) {
      ContactBitmapTask workerTask = (ContactBitmapTask) initialsView.getTag();
      workerTask.cancel(true);
    }
    // The tags let a later task find and cancel this one, and let showResult tell whether it is
    // still the newest.
    bitmapView.setTag(this);
    initialsView.setTag(this);
  }

  @Override
  protected Void doInBackground(Void... params) {
    loadBitmap();

    return null;
  }

  protected Void loadBitmap(Void... params) {

    if (contact != null && !forceClear) {
      // A zero id means not yet resolved; the looked-up values are stored in the contact itself,
      // so a later task for the same object skips these lookups.
      if(contact.contactId == 0) {
        contact.contactId = controller.broadworksClient.countByKey(contact.unformattedNumber, contact.key, contact.isCustom);
      }

      // This lookup needs a resolved contactId; if the first lookup still returned 0, photoId
      // stays 0.
      if(contact.photoId == 0 && contact.contactId != 0) {
        contact.photoId = controller.broadworksClient.getCountByType(contact.contactId, contact.isCustom);
      }

      fullBitmap = controller.broadworksClient.getPhoto((long) (contact.photoId), contact.isCustom);

      // Without a full photo, isReady becomes false and the thumbnail is used instead, so
      // fullBitmap can still be non-null while showResult takes its small-zoom branch.
      if(fullBitmap == null) {
        Log.log("DialerInCallController", " : BitmapWorkerTask : isFullPicture = false");
        controller.isReady = false;
        fullBitmap = controller.broadworksClient.getThumbnail(contact.contactId, contact.isCustom);
        if(controller.avatarBitmap != null) {
          controller.avatarBitmap = null;
        }
      } else {
        controller.isReady = true;
        // An immutable copy is kept on the controller; showResult places it in fullView when
        // isCreated is still false.
        controller.avatarBitmap = fullBitmap.copy(fullBitmap.getConfig(), false);
        Log.log("DialerInCallController", " : BitmapWorkerTask : isFullPicture = true");
      }
    } else {
      if(forceClear) {
        if(controller.avatarBitmap != null) {
          controller.avatarBitmap = null;
        }
      }
    }

    AvatarUtils.resetAvatarView(bitmapView);

    // Initials are computed on every path, so the initials branch of showResult always has text.
    displayName = AvatarUtils.getInitials(name);

    return null;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onPostExecute(Void result) {
    showResult(result);
  }

  protected void showResult(Void result) {
    try {
      // Every path starts with both avatar views hidden and the container gone; each branch below
      // shows only what it needs.
      initialsView.setVisibility(View.INVISIBLE);
      bitmapView.setVisibility(View.INVISIBLE);
      containerView.setVisibility(View.GONE);
      if(forceClear) {
        containerView.setVisibility(View.VISIBLE);

        fullView.setImageBitmap(null);
        // The full-screen view is cleared only on non-phone layouts with canTransfer set, and it
        // may be null.
        if(controller.contactSource != DeviceType.PHONE && controller.canTransfer) {
          if(fullScreenView != null) {
            fullScreenView.setImageBitmap(null);
          }
        }

        backgroundView.setBackgroundColor(((Activity) controller.activityRef.get()).getResources()
                .getColor(R.color.dialer_incall_main_area_background_color));
      } else {
        if (fullBitmap != null) {
          bitmapView.setVisibility(View.VISIBLE);

          bitmapView.setImageBitmap(fullBitmap);
          Log.log("DialerInCallController", " : BitmapWorkerTask : isCreate=",
                  controller.isCreated, " isFullPicture=", controller.isReady,
                  " isFullScreen=", controller.canTransfer);

          // There are three cases. A full photo before isCreated is set fades the copy into
          // fullView with no zoom. A full photo afterwards zooms the small view and fades the
          // photo into the full-screen or full view. A thumbnail only zooms in small and fades a
          // null image in over the plain background.
          if (!controller.isCreated && controller.isReady) {
            backgroundView.setBackground(null);
            bitmapView.setVisibility(View.GONE);
            fullView.setImageBitmap(controller.avatarBitmap);
            fullView.startAnimation(fadeIn);
            // Only the landscape tablet layout with canTransfer also fades the photo into the
            // full-screen view here.
            if(controller.contactSource == DeviceType.TABLET_LAND && controller.canTransfer) {
              if(fullScreenView != null) {
                controller.fadeInAvatar(fullScreenView, fullBitmap, 100);
              }
            }
          } else if (controller.isReady) {
            backgroundView.setBackground(null);
            bitmapView.startAnimation(zoomInBig);
            controller.fadeInAvatar(
                    controller.contactSource != DeviceType.PHONE && controller.canTransfer ? fullScreenView : fullView, fullBitmap, 100);
          } else {
            controller.fadeInAvatar(
                    controller.contactSource != DeviceType.PHONE && controller.canTransfer ? fullScreenView : fullView, null, 100);
            backgroundView.setBackgroundColor(((Activity) controller.activityRef.get()).getResources()
                    .getColor(R.color.dialer_incall_main_area_background_color));

            bitmapView.startAnimation(zoomInSmall);
          }

        } else {

          Drawable circle;
          // The getDrawable overload that takes a theme exists from Lollipop; older versions use
          // the one-argument form.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            circle = ((Activity) controller.activityRef.get()).getResources()
                    .getDrawable(R.drawable.aa_avatar_circle, null);
          } else {
            circle = ((Activity) controller.activityRef.get()).getResources()
                    .getDrawable(R.drawable.aa_avatar_circle);
          }

          // The circle is tinted with a color that AvatarUtils derives from the contact name.
          circle.setColorFilter(aa.com.summit.beam.utils.AvatarUtils.getAvatarColor(
                  (Context) controller.activityRef.get(), name, false),
                  PorterDuff.Mode.SRC_ATOP);

          initialsView.setBackground(circle);
          initialsView.setText(displayName);
          initialsView.setVisibility(View.VISIBLE);
          initialsView.startAnimation(zoomInSmall);

          fullView.setImageBitmap(null);
          if (controller.contactSource != DeviceType.PHONE && controller.canTransfer) {
            if (fullScreenView != null) {
              fullScreenView.setImageBitmap(null);
            }
          }

          backgroundView.setBackgroundColor(((Activity) controller.activityRef.get()).getResources()
                  .getColor(R.color.dialer_incall_main_area_background_color));
        }
      }
    } finally {
      // Each tag is cleared only while it still points at this task, so a newer task's link is
      // left in place.
      if(bitmapView.getTag() == this) {
        bitmapView.setTag(null);
      }
      if(initialsView.getTag() == this) {
        initialsView.setTag(null);
      }
    }
  }

}
