/*
 * Keeps weak links to an activity and a group-members fragment, a list of items, and an image
 * client, and fills an image/text view pair for a contact entry. loadContactImage shows a cached
 * bitmap or a cached initials drawable at once. It starts a background AvatarLoadTask4 only when
 * neither is cached or the entry is not active.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.BitmapWorkerParentTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.views.GroupMessageMembersFragment;
import oblafen.contacts.BroadworksClient;
import oblafen.model.ContactEntry;

/**
 * Holds a list of contacts and loads their avatar images
 */
public class ContactImageManager {

    /**
     * WeakReference to set Activity
     */
    WeakReference activityRef;

    /**
     * WeakReference to set a View
     */
    private WeakReference viewRef;

    /**
     * Broadworks client
     */
    BroadworksClient imageLoader;

    /**
     * List of contacts
     */
    private ArrayList items;

    HashMap cache = new HashMap<>();

    /**
     * Init contact image loader
     */
    public void initImageLoader(Context context) {
        // Each call replaces any client created earlier.
        imageLoader = new BroadworksClient(context);
    }

    public void setActivity(Activity parentActivity) {
        this.activityRef = new WeakReference(parentActivity);
    }

    /**
     * Sets the current view
     */
    public void setTargetView(GroupMessageMembersFragment fragment) {
        this.viewRef = new WeakReference(fragment);
    }

    /**
     * Set roster Items
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Return roster Items
     */
    public ArrayList getItems() {
        return items;
    }

    public void loadContactImage(ContactEntry entry, ImageView imageView, TextView textView) {

        // The bitmap is looked up by the entry's messageCount and pinned fields, and the drawable
        // by its title.
        Bitmap bmp = ImageCache.getInstance().getBitmapById(entry.messageCount, entry.pinned);
        Drawable avatar = ImageCache.getInstance().getAvatarDrawable(entry.title);

        // An inactive entry always goes to the background task, even when cached images exist.
        if( (bmp == null && avatar == null)
          ||
            (!entry.active)){
            // setActivity must have been called first, because activityRef is dereferenced here.
            new AvatarLoadTask4(this, (Context) activityRef.get(), entry, imageView, textView, CACHE_TYPE.CONTACT).execute();
        } else {
            // A cached bitmap takes priority over the initials drawable, and only one of the two
            // views is made visible.
            if(bmp != null){
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bmp);

            } else if (avatar != null){
                textView.setVisibility(View.VISIBLE);
                textView.setBackground(avatar);
                textView.setText(AvatarUtils.getInitials(entry.title));

            }
        }
    }
}
