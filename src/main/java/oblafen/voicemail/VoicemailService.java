package oblafen.voicemail;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

import oblafen.OblafenService2;

/**
 * Only the methods declaring IOException report failure through a checked exception. The getters,
 * sendVideocast and the livecast blocking methods declare none.
 */
public interface VoicemailService extends OblafenService2 {

    public Voicemail create(String filePath, int folder) throws IOException;

    public void sendAndTranscode(Voicemail voicemail) throws IOException;

    public void send(Voicemail voicemail) throws IOException;
	
	/**
	 * Both getFolder and downloadFolder return raw Lists, so element types are not checked at
	 * compile time. Only downloadFolder declares IOException.
	 */
	public List getFolder(int folderId);
	public Voicemail getVoicemail(int voicemailId);
	
	public List downloadFolder(int folderId) throws IOException;
	public Bitmap downloadThumb(Voicemail voicemail) throws IOException;
	public void markAsRead(Voicemail voicemail) throws IOException;
		
	public void delete(Voicemail voicemail) throws IOException;
	/**
	 * A bare null argument matches both delete overloads and will not compile without a cast to
	 * Voicemail or List.
	 */
	public void delete(List voicemails) throws IOException;

	public void sendEmailLink(Voicemail voicemail, String address, String transcript) throws IOException;

	/**
	 * Besides any IOException thrown here, progress, completion and errors are reported through
	 * progressListener.
	 */
	public void uploadVideoFile(Voicemail voicemail, TransferProgressListener progressListener) throws IOException;
	public void downloadVideoFile(Voicemail voicemail, TransferProgressListener progressListener) throws IOException;
	public String getLocalVideoFile(Voicemail voicemail);
	
	/**
	 * Adds a listener that will be used to notify callers of certain
	 * events in this service.
	 * 
	 * @param listener The listener that will be notified.
	 */
	public void addListener(VoicemailListener listener);
	
	public int getUnreadMailCount();
	
	/**
	 * Sends a videocast to the specified recipients.
	 * 
	 * @param recipients The list of recipients of the video.
	 * @param videocast The video that is being sent.
	 */
	public void sendVideocast(List recipients, Videocast videocast);
	
	/**
	 * Creates a videocast from the currently logged in user.
	 *  
	 * @param title The title of the message.
	 * @param draftMode Whether the videocast is created as a draft.
	 * @return The completed Videocast.
	 * @throws IOException The Videocast could not be created.
	 */
	public Videocast createVideoCast(String title, boolean draftMode) throws IOException;
	
	/**
	 * Blocks or unblocks a user for live casts to this device.
	 * 
	 * @param userId The id of the user being blocked.
	 * @param userName The name of the user being blocked.
	 * @param blocked True if the user is to be blocked; false if they're being unblocked.
	 */
	public void blockLivecastForUser(String userId, String userName, boolean blocked);
	
	/**
	 * Returns a boolean value indicating whether the specified user is
	 * being blocked from livecasts to this device.
	 * 
	 * @param userId The id of the user to test.
	 * @return Returns true if the user is being blocked; false otherwise.
	 */
	public boolean isLivecastBlockedForUser(String userId);
	
	/**
	 * Returns the users that are being blocked from livecasts
	 * to this device.
	 * 
	 * @return Returns an array of strings identifying the blocked users.
	 */
	public String[] getBlockedLivecastUsers();
}
