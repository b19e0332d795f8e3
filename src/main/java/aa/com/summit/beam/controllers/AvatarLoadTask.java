/*
 * Loads a contact's avatar off the UI thread and shows it in an ImageView, or falls back to
 * initials on a tinted circle in a TextView. loadAvatar asks the presenter's contactRepository for
 * the photo, then for the thumbnail. showAvatar runs on the UI thread with that result. Views are
 * held through weak references, and each view's tag is cleared if it still points at this task, so
 * a later load can claim the view.
 */
package aa.com.summit.beam.controllers;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.utils.AvatarUtils;

import com.pelvatix.v4b.R;

import java.lang.ref.WeakReference;

class AvatarLoadTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible because AvatarFadeListener reads the image view through it.
     */
    final WeakReference imageRef;
    final CardPresenter controller;
    private final WeakReference textRef;
    private Bitmap avatarBitmap;
    private Animation fadeAnimation;

    @Override
    public Void doInBackground(Void... voids)
    {
        return loadAvatar(voids);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        showAvatar(result);
    }

    public AvatarLoadTask(CardPresenter controller, ImageView imageView, TextView textView)
    {
        this.controller = controller;
        imageRef = new WeakReference(imageView);
        textRef = new WeakReference(textView);
        // The fade animation is loaded in the constructor and used later only on the initials
        // view.
        fadeAnimation = AnimationUtils.loadAnimation((Context) controller.activityRef.get(), R.anim.fadein_slow);
    }

    public Void loadAvatar(Void... voids)
    {
        // The full photo is looked up by photoId first. The contactId thumbnail is tried only when
        // that lookup returns null.
        avatarBitmap = controller.contactRepository.getPhoto(controller.contact.getDetail().photoId, controller.contact.getDetail().isCustom);
        if (avatarBitmap == null)
            avatarBitmap = controller.contactRepository.getThumbnail(controller.contact.getDetail().contactId, controller.contact.getDetail().isCustom);
        return null;
    }

    protected void showAvatar(Void result)
    {
        try
        {
            // If the image view was collected, nothing is shown, but the finally block still runs.
            if (imageRef.get() != null)
            {
                if (avatarBitmap == null)
                {
                    // No picture: show the initials on a coloured circle instead
                    ((ImageView) imageRef.get()).setBackgroundColor(Color.WHITE);
                    // In the fallback case the image view still fades to full opacity, revealing
                    // its white background behind the initials.
                    ObjectAnimator fadeImageIn = ObjectAnimator.ofFloat(imageRef.get(), "alpha", 0f, 1f);
                    fadeImageIn.setDuration(500);
                    fadeImageIn.setInterpolator(new DecelerateInterpolator());
                    fadeImageIn.start();
                    String initials = AvatarUtils.getInitials(controller.contact.getDetail().displayName);
                    Drawable background;
                    // Lollipop and later use the theme-aware getDrawable overload. Older releases
                    // only have the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        background = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    else
                        background = ((Activity) controller.activityRef.get()).getResources().getDrawable(R.drawable.aa_avatar_circle);
                    // The circle is tinted with a colour AvatarUtils picks from the display name.
                    // SRC_ATOP applies the colour only where the circle drawable is opaque.
                    background.setColorFilter(AvatarUtils.getAvatarColor((Context) controller.activityRef.get(), controller.contact.getDetail().displayName, false), PorterDuff.Mode.SRC_ATOP);
                    ((TextView) textRef.get()).setBackground(background);
                    ((TextView) textRef.get()).setText(initials);
                    ((TextView) textRef.get()).setVisibility(View.VISIBLE);
                    ((TextView) textRef.get()).startAnimation(fadeAnimation);
                }
                else
                {
                    // The fade is not started here. It waits for the next layout pass, through
                    // AvatarFadeListener.
                    if (avatarBitmap != null)
                    {
                        ((ImageView) imageRef.get()).setImageBitmap(avatarBitmap);
                        ((ImageView) imageRef.get()).getViewTreeObserver().addOnGlobalLayoutListener(new AvatarFadeListener(this));
                    }
                }
            }
        }
        finally
        {
            // The tag check compares by identity, so a view already claimed by a newer task keeps
            // that task's tag.
            if (imageRef.get() != null && ((ImageView) imageRef.get()).getTag() == this)
                ((ImageView) imageRef.get()).setTag(null);
            if (textRef.get() != null && ((TextView) textRef.get()).getTag() == this)
                ((TextView) textRef.get()).setTag(null);
        }
    }
}
