/*
 * Declares the voicemail operations that IVoicemailService$Stub$Proxy turns into remote calls.
 * They create, fetch, delete and send Voicemail and Videocast objects and move video files while
 * reporting to an IProgressListener. They also register a listener for new voicemail and manage a
 * livecast block list. The raw List types are fixed only by how the proxy marshals them: Voicemail
 * for deleteMulti, getFolder and downloadFolder, and String for the sendVideocast recipients.
 */
package android.aidl.oblafen.voicemail;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;

/**
 * Voicemail and videocast box as served by IVoicemailServiceBinder and used through
 * IVoicemailServiceImpl.
 */
public interface IVoicemailService extends IInterface {
	Voicemail create(String caller, int duration) throws RemoteException;

	Videocast createVideoCast(String thumbnailUrl, boolean sendEmail) throws RemoteException;

	void deleteMulti(List voicemails) throws RemoteException;

	void delete(Voicemail voicemail) throws RemoteException;

	/**
	 * Through the proxy this returns null, not an empty list, when the service writes a null list.
	 */
	List getFolder(int folder) throws RemoteException;

	List downloadFolder(int folder) throws RemoteException;

	Bitmap downloadThumb(Voicemail voicemail) throws RemoteException;

	void downloadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException;

	int getUnreadMailCount() throws RemoteException;

	String getLocalVideoFile(Voicemail voicemail) throws RemoteException;

	Voicemail getVoicemail(int id) throws RemoteException;

	void markAsRead(Voicemail voicemail) throws RemoteException;

	void send(Voicemail voicemail) throws RemoteException;

	void sendAndTranscode(Voicemail voicemail) throws RemoteException;

	void sendVideocast(List recipients, Videocast videocast) throws RemoteException;

	void setListener(IVoicemailServiceListener listener) throws RemoteException;

	void uploadVideoFile(Voicemail voicemail, IProgressListener listener) throws RemoteException;

	void blockLivecastForUser(String userToBlock, String userToGetPermissionFrom, boolean block) throws RemoteException;

	boolean isLivecastBlockedForUser(String userToCheck) throws RemoteException;

	String[] getBlockedLivecastUsers() throws RemoteException;

	boolean sendEmailLink(Voicemail voicemail, String to, String messageText) throws RemoteException;
}
