/*
 * Holds the state that the caller avatar tasks read back: weak references to the activity and the
 * incoming video call fragment, the contact client, the layout mode and an active flag.
 * setActivity must run before initHelper and before either show method, because the client and the
 * tasks' animations are both built from the referenced activity.
 */
package aa.com.summit.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.views.IncomingVideoCallOfferFragment;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;

import java.lang.ref.WeakReference;

public class AvatarController {
	private WeakReference		viewRef;
	WeakReference				activityRef;
	BroadworksClient			helper;
	DeviceType					layoutMode;
	/**
	 * Read by CallerAvatarTask, which draws a found photo only while this is true.
	 */
	boolean						isActive	= true;

	public void setActivity(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	public void initHelper() {
		this.helper = new BroadworksClient((Context) activityRef.get());
	}
	
	public void showCallerAvatar(PhoneContact caller, ImageView avatarView, TextView nameView,
			ImageView primaryAvatar, ImageView secondaryAvatar) {
		AsyncTask<Void, Void, Void> task = new CallerAvatarTask(this, caller, avatarView, nameView, primaryAvatar, secondaryAvatar);
		task.execute();
	}

	/**
	 * The blur is done on a copy on a background thread, so the passed bitmap itself is left as it
	 * is.
	 */
	public void blurAvatar(ImageView bgPrimaryView, Bitmap avatarBitmap) {
		AsyncTask<Void, Void, Void> task = new ViewBlurTask(this, bgPrimaryView, avatarBitmap);
		task.execute();
	}

	public void setView(IncomingVideoCallOfferFragment callFragment) {
		this.viewRef = new WeakReference(callFragment);
	}

	public void setLayoutMode(DeviceType type) {
		this.layoutMode = type;
	}

	public BroadworksClient getHelper() {
		return this.helper;
	}
}
