/*
 * Builds one composite avatar for a group conversation. The constructor hides the member views,
 * cancels any task still tagged on the group ImageView and tags that view with itself.
 * doInBackground loads and crops a photo or thumbnail for each contact. onPostExecute fills each
 * member slot with that image or a tinted initials circle and renders the container holding the
 * slots into one bitmap. It then hides the slots and container, shows that bitmap in the group
 * ImageView and caches it.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

import oblafen.contacts.model.PhoneContact;

class GroupAvatarTask extends AsyncTask<Void, Void, Void> {
    final MessageHistoryController owner;

    private Context context;
    private final ArrayList<PhoneContact> contacts;

    /**
     * Index i of contacts, avatarViews, initialsViews and displayNames describes the same member.
     * doInBackground reads avatarViews and displayNames for every contact, and onPostExecute reads
     * a bitmap for every avatar view, so contacts and avatarViews must be the same length or get
     * throws; for example, 3 contacts with 2 views fails at index 2.
     */
    private ArrayList<ImageView> avatarViews;
    private ArrayList<TextView> initialsViews;

    private ArrayList<String> displayNames;
    private ArrayList<String> initials;

    private Animation fadeInAnim;

    private ArrayList<Bitmap> bitmaps;

    private int groupSize;

    private View container;
    private ImageView groupAvatar;

    private boolean showAnim;

    public GroupAvatarTask(MessageHistoryController owner, Activity context, final ArrayList<PhoneContact> contacts, ArrayList<String> displayNames, ArrayList<ImageView> imageContainers, ArrayList<TextView> initialsContainers, ImageView groupAvatar, View container) {
        super();

        this.owner = owner;

        this.context = context;
        this.contacts = contacts;

        this.avatarViews = imageContainers;
        this.initialsViews = initialsContainers;

        // Pixel size each member photo is cropped to, truncated to an int; the finished group
        // image uses message_history_avatar_size instead.
        this.groupSize = (int) this.context.getResources().getDimension(R.dimen.message_history_group_size);

        this.displayNames = displayNames;

        this.showAnim = owner.recyclerViewRef.get().getScrollState() != RecyclerView.SCROLL_STATE_IDLE;

        this.initials = new ArrayList<String>();
        this.bitmaps = new ArrayList<Bitmap>();
        this.container = container;
        this.groupAvatar = groupAvatar;

        this.fadeInAnim = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_in);

        // Member slots stay hidden until onPostExecute shows the ones it fills.
        for (int i = 0; i < imageContainers.size(); i++) {
            this.avatarViews.get(i).setVisibility(View.INVISIBLE);
            this.initialsViews.get(i).setVisibility(View.INVISIBLE);
            this.initialsViews.get(i).setTextColor(this.context.getResources().getColor(R.color.text_color_avatar_initials));
        }

        groupAvatar.setVisibility(View.INVISIBLE);
        groupAvatar.clearAnimation();

        // A tag left on groupAvatar is a previous task for this view, and cancelling it keeps
        // AsyncTask from running that task's onPostExecute, so it cannot draw over this task's
        // result. The cast requires the tag to hold only GroupAvatarTask instances.
        if (groupAvatar.getTag() != null) {
            ((GroupAvatarTask) groupAvatar.getTag()).cancel(true);
        }

        groupAvatar.setTag(this);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        Bitmap bitmap;

        for (int i = 0; i < contacts.size(); i++) {
            PhoneContact contact = contacts.get(i);

            bitmap = owner.contactCache.getPhoto(contact.photoId, contact.isCustom);

            if (bitmap == null) {
                bitmap = owner.contactCache.getThumbnail(contact.contactId, contact.isCustom);
            }

            if (bitmap != null) {
                try {
                    bitmap = AvatarUtils.cropAvatar(bitmap, avatarViews.get(i), this.groupSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Null entries are added too, so bitmaps and initials keep one slot per contact in
            // contact order.
            this.bitmaps.add(bitmap);
            this.initials.add(AvatarUtils.getInitials(this.displayNames.get(i)));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            Bitmap bitmap;

            for (int i = 0; i < avatarViews.size(); i++) {
                if (bitmaps.get(i) != null) {
                    avatarViews.get(i).setVisibility(View.VISIBLE);
                    avatarViews.get(i).setImageBitmap(bitmaps.get(i));
                } else {
                    Drawable drb;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drb = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
                    } else {
                        drb = (context.getResources().getDrawable(R.drawable.aa_avatar_circle));
                    }

                    drb.setColorFilter(AvatarUtils.getAvatarColor(context, this.displayNames.get(i), false), PorterDuff.Mode.SRC_ATOP);
                    initialsViews.get(i).setBackground(drb);
                    initialsViews.get(i).setText(this.initials.get(i));
                    initialsViews.get(i).setVisibility(View.VISIBLE);
                }
            }

            int size = (int) context.getResources().getDimension(R.dimen.message_history_avatar_size);

            // Render the composed member avatars into a single group bitmap
            bitmap = AvatarUtils.createBitmapFromView(container, size, size, true);

            // The slots are hidden only after the capture, because the snapshot needs them
            // visible; afterwards only the composed bitmap shows.
            for (int i = 0; i < avatarViews.size(); i++) {
                avatarViews.get(i).setVisibility(View.INVISIBLE);
                initialsViews.get(i).setVisibility(View.INVISIBLE);
            }

            container.setVisibility(View.INVISIBLE);

            groupAvatar.setVisibility(View.VISIBLE);
            groupAvatar.setImageBitmap(bitmap);

            if (this.showAnim) {
                groupAvatar.startAnimation(this.fadeInAnim);
            }

            // The key is the hash of the list's text form, such as "[Ann, Bo]" for two names, so
            // the same names in the same order share one entry, while a different order hashes a
            // different string.
            ImageCache.getInstance().putLargeBitmap(this.displayNames.toString().hashCode(), bitmap);
        } finally {
            // Only this task's own tag is cleared, so a newer task's tag stays in place.
            if (groupAvatar.getTag() == this) {
                groupAvatar.setTag(null);
            }
        }
    }
}
