/*
 * Fills one call-line slot on the in-call screen. If the line is the current local line, it shows
 * an active or held marker. A conference line shows the conference view, and any other line shows
 * the contact's picture or a tinted initials circle. The constructor decides active, held and
 * conference from the line state and the controller's line manager. The background step loads a
 * picture only for lines that are neither active nor held, and the UI step reads the same flags to
 * pick the view.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.utils.AvatarUtils;

class LineBitmapTask extends
        AsyncTask<Void, Void, Void> {
  final DialerInCallController controller;

  private final CallLine line;

  private final RelativeLayout rootView;

  private final ImageView avatarView;

  private final TextView nameView;

  private final RelativeLayout confView;

  /**
   * True only when the line is in state 5 and matches the controller's current local line by
   * display index.
   */
  private boolean isActive;

  /**
   * The same test as isActive, but for state 6; at most one of the two flags is set.
   */
  private boolean isHeld;

  private boolean isConference;

  private String initials;

  private Bitmap bitmap;

  public LineBitmapTask(DialerInCallController controller, CallLine line, RelativeLayout rootView, ImageView avatarView, TextView nameView, RelativeLayout confView) {
    this.controller = controller;
    this.line = line;

    this.rootView = rootView;
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.confView = confView;

    // state 5: active, state 6: held
    if(line.getState() == 5) {
      // A null current local line leaves both flags false, so the line is treated as a plain
      // contact line.
      if(controller.lineManager.getCurrentLocalLine() == null) {
      } else {
        if(controller.lineManager.getCurrentLocalLine().getDisplayLineIndex() == line.getDisplayLineIndex()) {
          isActive = true;
        }
      }
    } else if(line.getState() == 6) {
      if(controller.lineManager.getCurrentLocalLine() == null) {
      } else {
        if(controller.lineManager.getCurrentLocalLine().getDisplayLineIndex() == line.getDisplayLineIndex()) {
          isHeld = true;
        }
      }
    }

    // Conference status is decided separately, but an active or held conference line still shows
    // the active or held marker, because showResult checks those flags first.
    if(line.isConference()) {
      isConference = true;
    }
    Log.log("LineBitmapWorkerTask: line: displayLineIndex=", line.getDisplayLineIndex(),
            " isConfCall=", isConference, " isActiveLocally=", isActive, " isHeldLocally=", isHeld);
  }

  @Override
  protected Void doInBackground(Void... params) {
    loadBitmap();

    return null;
  }

  protected Void loadBitmap(Void... params) {
    try {
      // Active and held lines need no picture, so the lookups are skipped for them.
      if (!isActive && !isHeld) {

        // Conference lines and lines without an entry keep bitmap and initials null.
        if (line != null && !isConference && line.getEntry() != null) {
          initials = AvatarUtils.getInitials(
                  line.getEntry().displayName);
          // Here the thumbnail is tried first and the full photo only when no thumbnail exists,
          // the reverse of the order in ContactBitmapTask and TransferBitmapTask.
          bitmap = controller.broadworksClient.getThumbnail(
                  line.getEntry().contactId,
                  line.getEntry().isCustom
          );
          if (bitmap == null) {
            bitmap = controller.broadworksClient.getPhoto((long) (line.getEntry().photoId), line.getEntry().isCustom);
          }
        }

        AvatarUtils.resetAvatarView(avatarView);

      }
    } catch (Exception e) {
      // A failure during lookup is printed and leaves bitmap null, so a plain contact line then
      // falls back to the initials circle.
      e.printStackTrace();
    }
    return null;
  }

  @SuppressLint("NewApi")
  @Override
  protected void onPostExecute(Void result) {
    showResult(result);
  }

  protected void showResult(Void result) {
    try {
      // All three views start hidden, and the branch below makes at most one visible.
      nameView.setVisibility(View.INVISIBLE);
      avatarView.setVisibility(View.INVISIBLE);
      confView.setVisibility(View.GONE);
      if (isActive || isHeld) {
        if (isActive) {
          avatarView.setImageBitmap(null);
          Drawable lineActive;
          // The getDrawable overload that takes a theme exists from Lollipop; older versions use
          // the one-argument form.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lineActive =
                    ((Activity) controller.activityRef.get()).getResources()
                            .getDrawable(R.drawable.aa_avatar_line_active, null);
          } else {
            lineActive =
                    ((Activity) controller.activityRef.get()).getResources()
                            .getDrawable(R.drawable.aa_avatar_line_active);
          }
          avatarView.setBackground(lineActive);
          avatarView.setVisibility(View.VISIBLE);
        } else if (isHeld) {
          avatarView.setImageBitmap(null);
          Drawable lineHeld;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lineHeld =
                    ((Activity) controller.activityRef.get()).getResources()
                            .getDrawable(R.drawable.aa_avatar_line_held, null);
          } else {
            lineHeld =
                    ((Activity) controller.activityRef.get()).getResources()
                            .getDrawable(R.drawable.aa_avatar_line_held);
          }
          avatarView.setBackground(lineHeld);
          avatarView.setVisibility(View.VISIBLE);
        }
      } else {
        // A line without an entry shows nothing, because every view was already hidden above.
        if (line != null && line.getEntry() != null) {
          if (isConference) {
            Log.log("LineBitmapWorkerTask: line: displayLineIndex=", line.getDisplayLineIndex(), " SETTING CONF VIEW");
            confView.setVisibility(View.VISIBLE);
          } else {
            if (bitmap != null) {
              avatarView.setVisibility(View.VISIBLE);
              avatarView.setImageBitmap(bitmap);
            } else {
              Drawable circle;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circle = ((Activity) controller.activityRef.get()).getResources()
                        .getDrawable(R.drawable.aa_avatar_circle, null);
              } else {
                circle = ((Activity) controller.activityRef.get()).getResources()
                        .getDrawable(R.drawable.aa_avatar_circle);
              }
              // The circle is tinted with a color that AvatarUtils derives from the entry's
              // display name.
              circle.setColorFilter(aa.com.summit.beam.utils.AvatarUtils.getAvatarColor(
                      (Context) controller.activityRef.get(),
                      line.getEntry().displayName, false), PorterDuff.Mode.SRC_ATOP);
              nameView.setBackground(circle);
              nameView.setText(initials);
              nameView.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    } catch (IndexOutOfBoundsException e) {
      // Only IndexOutOfBoundsException is caught here; the finally block still releases the tags.
      e.printStackTrace();
    } finally {
      // This class never sets these tags itself, so they are cleared only if some caller had
      // pointed them at this task.
      if(avatarView.getTag() == this) {
        avatarView.setTag(null);
      }
      if(nameView.getTag() == this) {
        nameView.setTag(null);
      }
    }
  }
}
