/*
 * Maps screen tags to fragments and to the container views that hold them on the home screen. A
 * single shared instance comes from getInstance and needs configureContainers before use: until
 * then every container id is 0, and attachFragment places nothing. createNewFragment reuses a
 * fragment already found under a tag or builds one with buildFragment. attachFragment picks the
 * container for that tag and replaces its content. Both lookups compare the tag against ScreenType
 * enum names in if-else chains, so a screen type needs a branch in each to be both built and
 * shown.
 */
package aa.com.summit.beam.home;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.CallBugIntermediateFragment;
import com.meldevo.beam.views.ConfirmCaptureAttachmentFragment;
import com.meldevo.beam.views.ContactBusinessFragment;
import com.meldevo.beam.views.ContactCardFragment;
import com.meldevo.beam.views.ContactEditFragment;
import com.meldevo.beam.views.ContactMainFragment;
import com.meldevo.beam.views.ContactPersonalFragment;
import com.meldevo.beam.views.DialogFragment;
import com.meldevo.beam.views.GroupMessageMembersFragment;
import com.meldevo.beam.views.ImportContactsFragment;
import com.meldevo.beam.views.IncomingVideoCallOfferFragment;
import com.meldevo.beam.views.MessageFragment;
import com.meldevo.beam.views.PreAddToContactFragment;
import com.meldevo.beam.views.ProfileSettingsFragment;
import com.meldevo.beam.views.ProfileSetupFragment;
import com.meldevo.beam.views.UpdateBusinessContactFragment;
import com.meldevo.beam.views.VideoCallEnhancedFragment;
import com.meldevo.beam.views.VideoCallFragment;
import com.meldevo.beam.views.ViewerFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

public class SettingsManager extends FragmentSwitcher{
	/**
	 * Created on the first getInstance call and returned on every later one; the protected
	 * constructor still lets subclasses and package code make their own instances.
	 */
	private static SettingsManager instance = null;
	
	/**
	 * Layout ids of the containers each screen is placed in; all stay 0 until configureContainers
	 * runs, and attachFragment treats 0 as no container.
	 */
	private int dialogContainerId;
	private int dialerContainerId;
	private int profileSettingsContainerId;
	private int contactMainContainerId;
	private int callHistoryContainerId;
	private int contactPickerContainerId;
	private int keypadContainerId;
	private int videoCallContainerId;
	private int contactBusinessContainerId;
	
	private int dialerTabletContainerId;
	/**
	 * Alternatives to dialerContainerId used for DIALER_INCALL on tablets in portrait use and on
	 * device types other than PHONE and TABLET_LAND.
	 */
	private int dialerOtherContainerId;
	private int contactCardContainerId;
	private int groupMembersContainerId;
	private int contactEditContainerId;
	private int messageContainerId;
	private int fileAttachmentContainerId;
	private int confirmCaptureContainerId;
	private int viewerContainerId;
	private int preAddToContactContainerId;
	private int updateBusinessContainerId;
	private int callBugContainerId;
	
	/**
	 * Set by configureContainers; attachFragment compares it with PHONE and TABLET_LAND, and any
	 * other value, null included, falls through to dialerOtherContainerId.
	 */
	private DeviceType deviceType;

	private int importContactsContainerId;
	
	/**
	 * When true, a TABLET_LAND device places DIALER_INCALL in dialerContainerId instead of the
	 * tablet container. It is cleared after every attachFragment call, so it must be set again
	 * before each attach that needs it.
	 */
	private boolean tabletLandscape = false;

	
	protected SettingsManager(){}
	
	public static SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	/**
	 * Attaches the activity through the inherited attach, then records the device type and every
	 * container id. All ids are plain ints passed by position, and the parameter order differs
	 * from the field order: callHistory comes third, just before contactPicker and keypad. Callers
	 * must follow the signature exactly, because a swap still compiles and sends a screen to the
	 * wrong container.
	 */
	public void configureContainers(OblafenActivity activity, DeviceType deviceType, int dialogContainerId,
			int dialerContainerId, int callHistoryContainerId, int contactPickerContainerId, 
			int keypadContainerId, int videoCallContainerId, int contactBusinessContainerId, 
			int dialerTabletContainerId, int profileSettingsContainerId, int contactMainContainerId, 
			int dialerOtherContainerId, int contactCardContainerId, int groupMembersContainerId, 
			int contactEditContainerId, int messageContainerId, int fileAttachmentContainerId, 
			int confirmCaptureContainerId, int viewerContainerId, int preAddToContactContainerId,
			int updateBusinessContainerId,int callBugContainerId, int importContactsContainerId) {
		
		
		attach(activity);
		
		this.deviceType = deviceType;
		this.dialogContainerId = dialogContainerId;
		this.dialerContainerId = dialerContainerId;
		this.callHistoryContainerId = callHistoryContainerId;
		this.keypadContainerId = keypadContainerId;
		this.contactPickerContainerId = contactPickerContainerId;
		this.videoCallContainerId = videoCallContainerId;
		this.contactBusinessContainerId = contactBusinessContainerId;
		this.dialerTabletContainerId = dialerTabletContainerId;
		this.profileSettingsContainerId = profileSettingsContainerId;
		this.contactMainContainerId = contactMainContainerId;
		this.dialerOtherContainerId = dialerOtherContainerId;
		this.contactCardContainerId = contactCardContainerId;
		this.groupMembersContainerId = groupMembersContainerId;
		this.contactEditContainerId = contactEditContainerId;
		this.messageContainerId = messageContainerId;
		this.fileAttachmentContainerId = fileAttachmentContainerId;
		this.confirmCaptureContainerId = confirmCaptureContainerId;
		this.viewerContainerId = viewerContainerId;
		this.preAddToContactContainerId = preAddToContactContainerId;
		this.updateBusinessContainerId = updateBusinessContainerId;
		this.callBugContainerId = callBugContainerId;
		this.importContactsContainerId = importContactsContainerId;
	}
	
	/**
	 * Sets the one-shot flag read by the next attachFragment call for DIALER_INCALL on a
	 * TABLET_LAND device.
	 */
	public void setTabletLandscape(boolean tabletLandscape){
		this.tabletLandscape = tabletLandscape;
	}
	/**
	 * Called at the end of attachFragment whatever the tag, so the flag never carries over to a
	 * later attach.
	 */
	private void resetTabletLandscape(){
		this.tabletLandscape = false;
	}
	
	/**
	 * Chooses the container for the tag and replaces its contents with frag, registered under the
	 * same tag. Several tags share a container: CALL_HISTORY and MESSAGE_HISTORY share one,
	 * INCOMING_VIDEO_CALL_OFFER and DIALOG share the dialog container, and VIDEO_INCALL and
	 * PROFILE_SETUP use the dialer container.
	 */
	@Override
	protected void attachFragment(FragmentTransaction trans, Fragment frag, String tag){

		int containerId = 0;
		
		if (ScreenType.CALL_HISTORY.name().equals(tag) ||
			ScreenType.MESSAGE_HISTORY.name().equals(tag)) {
			containerId = callHistoryContainerId;
		}
		else if (ScreenType.CONTACT_PICKER.name().equals(tag)) {
			
			containerId = contactPickerContainerId;
		}
		else if (ScreenType.KEYPAD.name().equals(tag)) {
			containerId = keypadContainerId;
		}
		else if (ScreenType.MESSAGE.name().equals(tag)) {
			containerId = messageContainerId;
		}
		else if (ScreenType.FILE_ATTACHMENT.name().equals(tag)) {
			containerId = fileAttachmentContainerId;
		}
		else if (ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name().equals(tag)) {
			containerId = confirmCaptureContainerId;
		}
		else if (ScreenType.DIALER_INCALL.name().equals(tag)) {
			
			// PHONE uses the dialer container, TABLET_LAND uses it only while the landscape flag
			// is set and the tablet container otherwise, and any other device type uses
			// dialerOtherContainerId. Example: setTabletLandscape(true) followed by a
			// DIALER_INCALL attach on TABLET_LAND picks dialerContainerId, and a second attach
			// without calling it again picks dialerTabletContainerId.
			if(deviceType == DeviceType.PHONE){
				containerId = dialerContainerId;
			}
			else if(deviceType == DeviceType.TABLET_LAND){
				
				if(tabletLandscape){
					containerId = dialerContainerId;
				}
				else containerId = dialerTabletContainerId;
			}
			else{
				containerId = dialerOtherContainerId;
			}
		}
		else if (ScreenType.VIDEO_INCALL.name().equals(tag)) {
			
			// Both branches pick dialerContainerId, so VIDEO_INCALL lands in the dialer container
			// on every device type.
			if(deviceType == DeviceType.PHONE){
				containerId = dialerContainerId;
			}
			else{
				containerId = dialerContainerId;
			}
		}
		else if (ScreenType.INCOMING_VIDEO_CALL_OFFER.name().equals(tag)) {
			containerId = dialogContainerId;
		}	
		else if (ScreenType.DIALOG.name().equals(tag)) {
			containerId = dialogContainerId;
		}	
		else if (ScreenType.PROFILE_SETTINGS.name().equals(tag)) {
			containerId = profileSettingsContainerId;
		}
		else if (ScreenType.CONTACT_CARD.name().equals(tag)) {
			containerId = contactCardContainerId;
		}
		else if (ScreenType.GROUP_MESSAGE_MEMBERS.name().equals(tag)) {
			containerId = groupMembersContainerId;
		}
		else if (ScreenType.CONTACT_EDIT.name().equals(tag)) {
			containerId = contactEditContainerId;
		}
		else if (ScreenType.PROFILE_SETUP.name().equals(tag)) { 
			containerId = dialerContainerId;
		}
		else if (ScreenType.CONTACT_MAIN.name().equals(tag)) { 
			containerId = contactMainContainerId;
		}
		else if (ScreenType.VIEWER.name().equals(tag)) {
			containerId = viewerContainerId;
		}
		else if (ScreenType.PRE_ADD_TO_CONTACT.name().equals(tag)) {
			containerId = preAddToContactContainerId;
		}
		else if (ScreenType.UPDATE_BUSINESS_CONTACT.name().equals(tag)){
			containerId = updateBusinessContainerId;
		}
		else if (ScreenType.CALL_BUG_INTERMEDIATE.name().equals(tag)){
			containerId = callBugContainerId;
		}
		else if (ScreenType.IMPORT_CONTACTS.name().equals(tag)){
			containerId = importContactsContainerId;
		}
			
		// A 0 here means the tag matched no branch or its id was never configured; the transaction
		// then gets no replace and the fragment is not shown.
		if(containerId != 0){
			trans.replace(containerId, frag, tag);
		}
		// the landscape flag only applies to a single attach
		resetTabletLandscape();
	}
	
	/**
	 * Creates a new fragment for the tag, passing fragArguments to the factories that take them;
	 * CALL_HISTORY, MESSAGE_HISTORY and PROFILE_SETTINGS are built without them. Returns null for
	 * a tag that no branch matches.
	 */
	@Override
	protected Fragment buildFragment(String tag, Bundle fragArguments){
		
		Fragment frag = null;
		if (ScreenType.CALL_HISTORY.name().equals(tag)) {
			frag = com.meldevo.beam.views.CallHistoryFragment.newInstance();
		}
		else if (ScreenType.MESSAGE_HISTORY.name().equals(tag)) {
			frag = com.meldevo.beam.views.MessageHistoryFragment.newInstance();
		}
		else if (ScreenType.CONTACT_PICKER.name().equals(tag)) {
			frag = com.meldevo.beam.views.ContactPickerFragment.newInstance(fragArguments);
		}
		else if (ScreenType.KEYPAD.name().equals(tag)) {
			frag = com.meldevo.beam.views.KeypadFragment.newInstance(fragArguments);
		}
		else if (ScreenType.DIALER_INCALL.name().equals(tag)) {
			frag = com.meldevo.beam.views.DialerInCallFragment.newInstance(fragArguments);
		}
		else if (ScreenType.MESSAGE.name().equals(tag)) {
			frag = com.meldevo.beam.views.MessageFragment.newInstance(fragArguments);
		}
		else if (ScreenType.FILE_ATTACHMENT.name().equals(tag)) { //Share location, audio record or share contact cards
			
			// Picks the attachment fragment from the MESSAGE_ATTACHMENT_KEY string in the
			// arguments: a share-location fragment or an audio recorder. With null arguments, or
			// any other value, frag stays null.
			if(fragArguments != null){
				String attachment_type = fragArguments.getString(MessageFragment.MESSAGE_ATTACHMENT_KEY);
				if(attachment_type == MessageFragment.MESSAGE_SHARE_LOCATION_ATTACHMENT){
					frag = com.meldevo.beam.views.ShareLocationAttachmentFragment.newInstance();
				}
				else if(attachment_type == MessageFragment.MESSAGE_RECORD_AUDIO_ATTACHMENT){
					frag = com.meldevo.beam.views.AudioRecorderFragment.newInstance();
				}
				else if(attachment_type == MessageFragment.MESSAGE_SHARE_CONTACT_ATTACHMENT){
				}
			}
		}
		else if (ScreenType.CONFIRM_CAPTURE_ATTACHMENT.name().equals(tag)) {
			frag = ConfirmCaptureAttachmentFragment.newInstance(fragArguments);
		}
		else if (ScreenType.VIDEO_INCALL.name().equals(tag)) {
			
			
			// The app-wide isNotOtt check chooses the class: true gives VideoCallEnhancedFragment,
			// false gives VideoCallFragment, both built from the same arguments.
			if(BeamApp.getInstance().isNotOtt()){
				frag = VideoCallEnhancedFragment.newInstance(fragArguments);
			}
			else frag = VideoCallFragment.newInstance(fragArguments);
		}
		else if (ScreenType.INCOMING_VIDEO_CALL_OFFER.name().equals(tag)) {
			frag = IncomingVideoCallOfferFragment.newInstance(fragArguments);
		}
		else if (ScreenType.DIALOG.name().equals(tag)) {
			frag = DialogFragment.newInstance(fragArguments);
		}
		else if (ScreenType.PROFILE_SETTINGS.name().equals(tag)) {
			frag = ProfileSettingsFragment.newInstance();
		}
		else if (ScreenType.PROFILE_SETUP.name().equals(tag)) {
			frag = ProfileSetupFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CONTACT_MAIN.name().equals(tag)) {
			frag = ContactMainFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CONTACT_CARD.name().equals(tag)) {
			frag = ContactCardFragment.newInstance(fragArguments);
		}
		else if (ScreenType.GROUP_MESSAGE_MEMBERS.name().equals(tag)) {
			frag = GroupMessageMembersFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CONTACT_EDIT.name().equals(tag)) {
			frag = ContactEditFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CONTACT_BUSINESS_LIST.name().equals(tag)) {
			frag = ContactBusinessFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CONTACT_PERSONAL_LIST.name().equals(tag)) {
			frag = ContactPersonalFragment.newInstance(fragArguments);
		}
		else if (ScreenType.VIEWER.name().equals(tag)) {
			frag = ViewerFragment.newInstance(fragArguments);
		}
		else if (ScreenType.PRE_ADD_TO_CONTACT.name().equals(tag)) {
			frag = PreAddToContactFragment.newInstance(fragArguments);
		}
		else if (ScreenType.UPDATE_BUSINESS_CONTACT.name().equals(tag)){
			frag = UpdateBusinessContactFragment.newInstance(fragArguments);
		}
		else if (ScreenType.CALL_BUG_INTERMEDIATE.name().equals(tag)){
			frag = CallBugIntermediateFragment.newInstance(fragArguments);
		}
		else if (ScreenType.IMPORT_CONTACTS.name().equals(tag)) {
			frag = ImportContactsFragment.newInstance(fragArguments);
		}
		return frag;
	}
	
	
	
/**
 * Returns the fragment findFragment already holds under the tag, without applying fragArgs to it;
 * otherwise it builds a new one with buildFragment. Any exception from the lookup, the build or
 * the logging is caught and printed, and the method returns whatever fragment it had by then,
 * possibly null. Nothing here attaches the fragment to a container.
 */
public Fragment createNewFragment(String tag, Bundle fragArgs) {
		
		Log.log(new Object[]{"HomeFragmentsController"," getFragmentFromTagOrCreateNew: tag= ",tag});
		
		Fragment fragment = null;
		

		try {
			fragment = findFragment(tag);
  	      	if (fragment == null) {  //then new build mandatory, one could not be found
  	      		fragment = buildFragment(tag, fragArgs);
			}
  	      	// The logging runs after the fragment is resolved but inside the try, so a failure
  	      	// there is caught and the fragment already found or built is still returned.
  	      	logBackStackNames();
  	      	logFragmentManager();
  	    } catch (Exception e) {
			Log.log(new Object[]{"HomeFragmentsController"," getFragmentFromTag: ERROR "});
			e.printStackTrace();
		}
		Log.log("HomeFragmentsController"," getFragmentFromTag: frag= ",fragment);
		return fragment;
	}
	
}
