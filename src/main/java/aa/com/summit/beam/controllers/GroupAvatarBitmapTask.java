/*
 * Builds one combined group avatar for a new-message notification, then shows that notification.
 * The constructor inflates a group avatar layout and binds the owner's avatar bitmaps into two or
 * four image slots. The background step renders that layout into the owner's icon field.
 * Completion caches the icon and passes it to the owner's own owner to show the notification.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aa.com.summit.beam.images.ImageCache;
import aa.com.summit.beam.utils.AvatarUtils;

import com.pelvatix.v4b.R;

import java.util.ArrayList;

/**
 * Class which adds the different avatar images together
 */
class GroupAvatarBitmapTask extends AsyncTask<Void, Void, Void> {
    
    final NewMessageNotificationTask owner;
    private int avatarSize;
    private Intent intent;
    private LinearLayout avatarLayout;

    @Override
    protected Void doInBackground(Void... params) {
        // Renders a square bitmap, avatarSize on each side, from the layout filled in the
        // constructor.
        owner.icon = AvatarUtils.createBitmapFromView(avatarLayout, avatarSize, avatarSize, true);
        return null;
    }

    public GroupAvatarBitmapTask(NewMessageNotificationTask owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
        
        avatarSize = (int) owner.context.getResources().getDimension(R.dimen.message_history_avatar_size);
        View view = ((LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aa_group_message_avatar_item, null);
        avatarLayout = (LinearLayout)view.findViewById(R.id.avatar_group_layout);
        avatarLayout.setVisibility(View.VISIBLE);

        ArrayList<ImageView> avatarView = new ArrayList<ImageView>();
        // With exactly two contacts only slots 1 and 4 are used; any other count uses all four.
        if (owner.contactCount == 2) {
            // Use two of the avatar views
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_1));
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_4));
        } else {
            // Use all four avatar views
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_1));
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_2));
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_3));
            avatarView.add((ImageView)view.findViewById(R.id.avatar_image_group_4));
        }

        //Bind the avatar images to the views
        for(int i = 0; i < owner.avatars.size(); i++){
            avatarView.get(i).setImageBitmap(owner.avatars.get(i));
            avatarView.get(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The cache key is the hash of the contact names' string form, so an equal name list maps
        // to the same entry.
        ImageCache.getInstance().putLargeBitmap(owner.contactNames.toString().hashCode(), owner.icon);
        owner.owner.showNewMessagesNotification(owner.context, owner.body, owner.title, owner.icon, intent, owner.playAlert, owner.notificationType, owner.recipients);
    }
}
