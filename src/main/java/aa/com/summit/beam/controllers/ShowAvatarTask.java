/*
 * Puts the bitmap into the avatar view and makes the view invisible. It then hands the view to
 * ImageEffectBuilder with radius 10 and sampling 8, which works asynchronously and plays the given
 * animation on it. The activity from the owner's activityRef serves as the context, and a null
 * view makes the task do nothing.
 */
package aa.com.summit.beam.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.effects.ImageEffectBuilder;

class ShowAvatarTask extends DelayedTask {
	final DialerInCallController owner;
    final ImageView avatarView;
    final Bitmap bitmap;
    final Animation animation;

    ShowAvatarTask(DialerInCallController DialerInCallController,
                   ImageView imageView, Bitmap bitmap, Animation animation) {
        this.owner = DialerInCallController;
        this.avatarView = imageView;
        this.bitmap = bitmap;
        this.animation = animation;
    }

    @Override
    public void doRun() {
        if (avatarView != null) {
        	avatarView.setImageBitmap(bitmap);
            avatarView.setVisibility( View.INVISIBLE);
            ImageEffectBuilder.with((Context) owner.activityRef.get()).radius(10).sampling(8).async().animate(
            		avatarView, this.animation).into(avatarView);
        }
    }
	
	
}
