/*
 * Drives a screen listing up to three call lines. It keeps a one-based selected line index, fills
 * the name, phone type and badge views for a line, starts background tasks that load caller and
 * line avatars, and barges into a chosen line. The CallLine for each slot is read back from the
 * tag of the matching line view in the fragment given to setView. setActivity must be called
 * before any method that reads strings or resources or starts activities, and initFromBundle must
 * run before showSelectedLine so that resumeMode is set.
 */
package aa.com.summit.beam.controllers;

import aa.com.summit.beam.viewhelper.RoundedImageView;
import com.meldevo.beam.views.HomeActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aa.com.summit.beam.models.CallLine;
import aa.com.summit.beam.models.LineEntry;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.views.CallBugIntermediateFragment;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;
import oblafen.contacts.BroadworksClient;
import oblafen.contacts.model.PhoneContact;

import java.lang.ref.WeakReference;

public class CallBugIntermediateController {
	private WeakReference			viewRef;
	WeakReference<Activity>			activityRef;
	private LineManager			callerInfo;
	BroadworksClient				helper;
	boolean						 	isEnabled	= true;
	private int						selectedLineIndex;
	private boolean					resumeMode;
	private DeviceType				layoutMode;
	Bitmap							avatarBitmap;

	public CallBugIntermediateController() {
		selectedLineIndex = 1;
		// Shared line state from the singleton, consulted for the current local line in
		// showSelectedLine.
		callerInfo = LineManager.getInstance();
	}

	public void setActivity(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	public Activity getActivity() {
		return activityRef.get();
	}

	public void setView(CallBugIntermediateFragment fragment) {
		this.viewRef = new WeakReference(fragment);
	}
	
	/**
	 * A null entry leaves the text as it was; a null or empty label shows the unknown string
	 * instead.
	 */
	public void setPhoneType(TextView phoneTypeText, LineEntry callerInfo) {
		Log.debug("CallBugIntermediateController", " : setPhoneType :");		
		if(callerInfo != null) {
			if(callerInfo.numberLabel!=null && !callerInfo.numberLabel.equals("")) {
				phoneTypeText.setText(callerInfo.numberLabel);				
			} else {				
				String unknown_str = activityRef.get().getString(R.string.unknown_str);			
				phoneTypeText.setText(unknown_str);				
			}
		}	
	}

	public void setLayoutMode(DeviceType type) {
		this.layoutMode = type;
	}

	public void initHelper() {
		this.helper = new BroadworksClient((Context) activityRef.get());
	}

	public void showCallerAvatar(PhoneContact caller, RoundedImageView avatarView, TextView nameView,
			RelativeLayout bubblePadding, ImageView smallPhoneIcon, RelativeLayout bubbleLayout, boolean isSmall) {
		AsyncTask<Void, Void, Void> task = new AvatarLoadTask2(this, caller, avatarView, nameView, bubblePadding,
				smallPhoneIcon, bubbleLayout, isSmall);
		task.execute();
	}

	public void showSelectedLine() {
		if (callerInfo.getCurrentLocalLine() != null && resumeMode) {
			setSelectedLineIndex(callerInfo.getCurrentLocalLine().getDisplayLineIndex());
		} else {
			setSelectedLineIndex(1);
		}
	}

	public void showLineAvatar(CallLine callLine, ImageView bubbleAvatar, TextView bubbleDetails, RelativeLayout bubbleLayout,
			boolean isSmall) {
		AsyncTask<Void, Void, Void> task = new LineBubbleBitmapWorkerTask(this, callLine, bubbleAvatar, bubbleDetails,
				bubbleLayout, isSmall);
		task.execute();
	}

	/**
	 * The badge text is the line's badge index; state 5 gets the green background and every other
	 * state the red one.
	 */
	public void setLineBadge(CallLine line, TextView lineBadge) {
		lineBadge.setText(Integer.toString(line.getBadgeLineIndex()));
		if (line.getState() == 5) {
			lineBadge.setBackgroundResource(R.drawable.aa_badge_green);
		} else {
			lineBadge.setBackgroundResource(R.drawable.aa_badge_red);
		}
	}

	public void setLineDisplay(CallLine line, TextView nameView, RelativeLayout bubbleLayout,
			TextView phoneType, TextView phoneNumber, TextView callStatus, View phoneDivider,
			View phoneTypeDivider) {
		// Every line name is drawn bold at the active size, whichever branch follows.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources()
				.getDimension(R.dimen.line_active_display_name_size));
		nameView.setTypeface(null, Typeface.BOLD);
		// A conference, or a line with no entry, shows the conference label and hides the phone
		// type and its divider.
		if (line.isConference() || line.getEntry() == null) {
			nameView.setText(activityRef.get().getResources().getString(R.string.dialer_incall_conference));
			phoneType.setVisibility(View.GONE);
			phoneDivider.setVisibility(View.GONE);
		} else {
			LineEntry contact = line.getEntry();
			nameView.setText(AvatarUtils.formatName(contact.displayName));
			phoneType.setVisibility(View.VISIBLE);
			phoneDivider.setVisibility(View.VISIBLE);
			phoneType.setText(contact.numberLabel);
		}
	}

	/**
	 * Asks the SCA service to barge or retrieve by remote URI and network line index, then opens
	 * HomeActivity and finishes this activity. The activity must still be referenced here, since
	 * each getActivity call dereferences it.
	 */
	public void bargeInCall(CallLine line) {
		String remoteParty = line.getRemoteUri();
		DeviceController.getInstance().getTelephonyService().getBroadworksSca().bargeOrRetrieveCall(remoteParty, line.getNetworkLineIndex());
		Intent intent = HomeActivity.createIntent(getActivity(), null, true);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	public int getSelectedLineIndex() {
		return selectedLineIndex;
	}

	public void setSelectedLineIndex(int index) {
		Log.debug("CallBugIntermediateController", ": setSelectedLineIndex: selectedLineIndex=", index);
		selectedLineIndex = index;
	}

	/**
	 * Maps slot 1, 2 or 3 to the tag of the matching line view. Any other index gives null, and so
	 * does any exception, such as a cleared fragment reference or a tag that is not a CallLine.
	 */
	public CallLine getLine(int index) {
		CallLine line = null;
		try {
			Log.debug("CallBugIntermediateController", ": getV4BLine: lineIndex=", index);
			switch (index) {
			case 1:
				line = (CallLine) ((CallBugIntermediateFragment) viewRef.get()).lineOneView.getTag();
				break;
			case 2:
				line = (CallLine) ((CallBugIntermediateFragment) viewRef.get()).lineTwoView.getTag();
				break;
			case 3:
				line = (CallLine) ((CallBugIntermediateFragment) viewRef.get()).lineThreeView.getTag();
				break;
			default:
				line = null;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * True when the line's display index equals the selected index, e.g. display index 2 with
	 * selection 2.
	 */
	public boolean isLineSelected(CallLine calLine) {
		boolean isSelected = calLine.getDisplayLineIndex() == getSelectedLineIndex() ? true : false;
		return isSelected;
	}

	/**
	 * Accepts any number of views; called with none, it changes nothing.
	 */
	public void hideViews(ImageView... views) {
		for (ImageView view : views) {
			view.setVisibility(View.GONE);
		}
	}

	public boolean isResumeMode() {
		return this.resumeMode;
	}

	public void setResumeMode(boolean mode) {
		this.resumeMode = mode;
	}

	/**
	 * Reads the resume flag stored under the fragment's extra key; a missing key yields false, per
	 * Bundle.getBoolean.
	 */
	public void initFromBundle(Bundle bundle) {
		setResumeMode(bundle.getBoolean(CallBugIntermediateFragment.resumeModeExtra));
		Log.debug("CallBugIntermediateController", ": initBundle: isResumeMode=", isResumeMode());
	}
}
