/*
 * Loads and shows the avatar bubble for one call line. The constructor captures the line's state
 * and hidden flag. For an unselected line, the background step computes initials and loads a photo
 * or thumbnail through the owner's helper. The UI step then shows either the hidden-line layout,
 * the photo, or a tinted circle with initials. A selected line instead gets an active or
 * active-red background. Finally the views' tags are cleared if they still point at this task.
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

import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.utils.AvatarUtils;

import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

/**
 * The task that asynchronously sets the avatar bitmap for the fragment view
 * 
 */
class LineBubbleBitmapWorkerTask extends AsyncTask<Void, Void, Void> {
    
    final CallBugIntermediateController owner;
    private final CallLine line;
    private final ImageView avatarView;
    private boolean active;
    private boolean activeRed;
    private final RelativeLayout bubbleLayout;    
    private boolean hidden;
    private boolean selected;
    private final TextView nameView;
    private Bitmap bubbleBitmap;
    private String initials;

    
    public LineBubbleBitmapWorkerTask(CallBugIntermediateController owner, CallLine line, ImageView avatarView, TextView nameView, RelativeLayout layout, boolean isSelected) {
        this.owner = owner;
        this.line = line;
        this.avatarView = avatarView;
        this.nameView = nameView;
        this.bubbleLayout = layout;
        this.selected = isSelected;
        // State 5 sets active and state 6 sets activeRed; both flags are only read when the bubble
        // is selected.
        this.active = line.getState() == 5;
        this.activeRed = line.getState() == 6;
        // hidden is only ever set to true here and otherwise stays false.
        if(line.isHidden()){
            hidden = true;
        }
        Log.log("CallBugIntermediateController", ": LineBubbleBitmapWorkerTask: isSelected=",isSelected,", line.getState()=",line.getState());
    }

    /**
     * Runs off the UI thread: reads the caller's initials and avatar, trying the photo id first
     * and the contact id only when that returns null. Selected bubbles skip loading entirely.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (!selected) {
            if (line != null && !hidden) {
                LineEntry v4BLineCallerEntry = line.getEntry();                
                Log.log("CallBugIntermediateController", ": LineBubbleBitmapWorkerTask: doInBackground: v4BLineCallerEntry=",v4BLineCallerEntry);
                if (v4BLineCallerEntry != null) {
                	initials = AvatarUtils.getInitials(v4BLineCallerEntry.displayName);
                    bubbleBitmap = owner.helper.getPhoto(v4BLineCallerEntry.photoId, v4BLineCallerEntry.isCustom);
                    if (bubbleBitmap == null) {
                        bubbleBitmap = owner.helper.getThumbnail(v4BLineCallerEntry.contactId, v4BLineCallerEntry.isCustom);
                    }
                }
            }
            // Runs for every unselected line, including hidden lines and lines with no entry.
            AvatarUtils.resetAvatarView(avatarView);
        }
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
        try {
            // Everything starts hidden and the bubble layout gone, so only the branch taken below
            // makes a view visible. A selected line that is neither active nor active-red ends
            // with nothing shown.
            nameView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            bubbleLayout.setVisibility(View.GONE);
            if(!selected){
                // Rechecks the entry here; an unselected line with no entry ends with every view
                // hidden.
                if (line != null && line.getEntry() != null) {
                	// A hidden line shows the bubble layout instead of an avatar, since no bitmap
                	// or initials were loaded for it.
                	if(hidden){
                		bubbleLayout.setVisibility(View.VISIBLE);
                	} else if (bubbleBitmap != null) {
                        avatarView.setVisibility(View.VISIBLE);
                        avatarView.setImageBitmap(bubbleBitmap);
                    } else {
                        Drawable drawable = null;
                        // The two-argument getDrawable, taking a theme, exists from Lollipop on;
                        // older versions fall back to the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                        } else {
                            drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_circle);
                        }
                        // The circle is tinted with the color AvatarUtils picks for the display
                        // name, applied with SRC_ATOP so only the drawable's opaque pixels change
                        // color.
                        int color = AvatarUtils.getAvatarColor(owner.activityRef.get(), line.getEntry().displayName, false);
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        nameView.setBackground(drawable);
                        nameView.setText(initials);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }
            }else if(active){
                avatarView.setImageBitmap(null);
                Drawable drawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_line_active, null);
                } else {
                    drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_line_active);
                }
                avatarView.setBackground(drawable);
                avatarView.setVisibility(View.VISIBLE);
            }else if(activeRed){
                avatarView.setImageBitmap(null);
                Drawable drawable = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_line_active_red, null);
                } else {
                    drawable = owner.activityRef.get().getResources().getDrawable(R.drawable.aa_avatar_line_active_red);
                }
                avatarView.setBackground(drawable);
                avatarView.setVisibility(View.VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            // Clears a tag only if it still refers to this task, so a tag set by another task on
            // the same view is left untouched.
            if (avatarView.getTag() == this) {
                avatarView.setTag(null);
            }
            if (nameView.getTag() == this) {
                nameView.setTag(null);
            }
        }
    }
}
