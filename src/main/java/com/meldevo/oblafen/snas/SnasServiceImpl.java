/*
 * Connects the client to a social-network aggregation service by building JSON command strings and
 * sending each one through the buddy list service's postSNCommand, which returns a command id.
 * Replies come back later through onSNCommandResponse. Synchronous calls register a RequestLock in
 * locks, post the command and wait up to 30 seconds. The callback finds the lock by command id,
 * stores the outcome in it and wakes the waiting thread. Per-network state is kept in arrays
 * indexed by position in SERVICE_NAMES, and downloaded photos are cached as files in the service's
 * external storage folder. onInit must run first, because it sets oblafenClient, blService and the
 * enabled flag that every other method relies on.
 */
package com.meldevo.oblafen.snas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.buddylist.BuddyListServiceImpl;
import com.meldevo.oblafen.contacts.BuddyListImpl;
import com.meldevo.oblafen.contacts.ContactManagementServiceImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import oblafen.OblafenException;
import oblafen.OblafenClient;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasApi;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnasServiceImpl

		extends InternalService implements SnasRequestListener, SnasApi {

	private static final String SNAS_FOLDER = "snas/";

	/**
	 * The order of these names is a contract: the index into this array also indexes snStatus,
	 * snXmppStatus and both provisioning URL arrays, and it is the snsId value that parsed albums
	 * and messages carry.
	 */
	private static final String[] SERVICE_NAMES = { "facebook",
				"google",
				"twitter",
				"flickr",
				"youtube",  };

	private static final int FETCH_MESSAGE_INTERVAL = 120000;


	ContactManagementServiceImpl contactManagementService;

	private BuddyListServiceImpl blService;

	/**
	 * Provisioning URLs per network, at the same index as SERVICE_NAMES; this array is filled from
	 * the all-statuses reply and from the removeAccount reply.
	 */
	private final String[] provisioningUrls = new String[SERVICE_NAMES.length];
	/**
	 * XMPP provisioning URLs per network, overwritten by fetchConnectionStatus, loginXmpp and a
	 * successful removeAccount reply; a reply without prov_url stores null here.
	 */
	private final String[] provisioningUrlsXmpp = new String[SERVICE_NAMES.length];
	/**
	 * Cached connection status per network: 1 on, 2 off, 3 unknown, and 0 until a status has been
	 * fetched or reset.
	 */
	private final int[] snStatus = new int[SERVICE_NAMES.length];
	/**
	 * Cached XMPP status per network, using the same 1/2/3 codes, written by loginXmpp and reset
	 * to 2 by unprovisionSns; sign-out reads it to decide which logouts to send.
	 */
	private final int[] snXmppStatus = new int[SERVICE_NAMES.length];

	/**
	 * Pending synchronous requests, each waiting for the reply that matches its cmdId; removeLock
	 * takes an entry out when its reply arrives.
	 */
	private final ArrayList locks = new ArrayList(10);

	/**
	 * Command id of the startup all-statuses request; onSNCommandResponse compares incoming ids
	 * with it to route that reply to parseAllStatusesResponse.
	 */
	int cmdIdAllStatuses;

	/**
	 * Command id of the last fetchBasicStatus request, so its reply can be turned into buddy
	 * updates.
	 */
	private 	int fetchBasicStatusCmdId;

	/**
	 * Album lists keyed by the target sip uri, filled by getPhotoAlbums when it fetches and read
	 * back when it is called with useCache.
	 */
	private final HashMap albumCache = new HashMap(15);

	/**
	 * Set once in onInit; when false, the sign-in and sign-out hooks send nothing.
	 */
	private boolean isSnasEnabled;

	/**
	 * Shared message list that fetchMessages clears and refills in place; readers that iterate it
	 * lock on the list itself.
	 */
	private final ArrayList snMessageList = new ArrayList();


	public SnasServiceImpl(OblafenClientImpl stack) {
		super(stack);

	}

	@Override
	public void onInit(OblafenClient client) throws OblafenException {
		// blService must be resolved before setSnasRequestListener, since the listener
		// registration is how onSNCommandResponse and onSNContactList get called at all.
		oblafenClient = (OblafenClientImpl) client;
		blService = (BuddyListServiceImpl) client.getService("buddylist");
		blService.setSnasRequestListener(this);

		contactManagementService = (ContactManagementServiceImpl) client.getService("ContactManagementService");

		String baseUrl = oblafenClient.getSettings("oblafen_snas_base_url");
		// The service counts as enabled only when the stack config flag is set and the base URL
		// setting is non-null and non-empty; an empty string disables it just like a missing
		// setting.
		isSnasEnabled = client.getStackConfig().snasEnabled && baseUrl != null && baseUrl.length() > 0;
		Log.logMessage("SnasServiceVerizon: onInit: isSnasEnabled=", isSnasEnabled, ", baseUrl=", baseUrl);
	}

	@Override
	public String getName() {
		return "snas";
	}

	@Override
	public void onProvisioned() {

	}

	@Override
	public void onSignIn() {
		Log.logMessage("SnasServiceVerizon: onSignIn");
		// Sign-in triggers the startup status and contact-list requests, which do nothing when the
		// service is disabled.
		triggerSnasInitialRequests();

	}

	@Override
	public void onSignOut() {
		Log.logMessage("SnasServiceVerizon: onSignOut");
		triggerSnasSignOutRequests();
	}

	@Override
	public void terminate() {

	}

	@Override
	public void onConnectionStateChanged(int status) {

	}

	private void triggerSnasSignOutRequests() {
		if (!isSnasEnabled) {
			return;
		}

		Log.logMessage("SnasServiceVerizon: triggerSnasSignOutRequests");

		// Only the first two networks get an XMPP logout, and only when loginXmpp last recorded
		// status 1 for them; logoutXmpp does not wait for the reply.
		if (snXmppStatus[0] == 1) {
			logoutXmpp(0);
		}

		if (snXmppStatus[1] == 1) {
			logoutXmpp(1);
		}

	}

	private void triggerSnasInitialRequests() {
		if (!isSnasEnabled) {
			return;
		}

		// The startup requests run inside InitalRequestsTask through the scheduler rather than on
		// the sign-in caller's thread.
		TaskScheduler.schedule(new InitalRequestsTask(), 0);
	}


	/**
	 * Asks for the status of all five networks in one command and returns the command id without
	 * waiting. The reply is parsed in onSNCommandResponse only because InitalRequestsTask stores
	 * this id in cmdIdAllStatuses.
	 */
	final int fetchAllConnectionStatus() {

		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":[\"facebook\", \"google\", \"twitter\", \"flickr\", \"youtube\"],\n" +
				"\t\"action\": \"getMyStatus\"\n" +
				"}";

			int cmdId  = blService.postSNCommand(request);
			Log.logMessage("SnasServiceVerizon: getAllConnectionStatus: request below, cmdId=", cmdId);
			Log.logMessage(request);


			return cmdId;
	}

	/**
	 * synchronously get connection status of the account
	 * @param index
	 * @return one of these statuses: 1 (on), 2 (off), 3 (unknown)

	 */
	@Override
	public int fetchConnectionStatus(int index) {

		// An index outside 0 to 4 throws ArrayIndexOutOfBoundsException here, before anything is
		// posted.
		String accountId = SERVICE_NAMES[index];
		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + accountId + "\",\n" +
				"\t\"action\": \"getMyStatus\"\n" +
				"}";

		RequestLock lock = new RequestLock();
		// The lock is registered before posting, so a reply can be matched by removeLock as soon
		// as cmdId is assigned.
		locks.add(lock);

		 lock.cmdId = blService.postSNCommand(request);
		 Log.logMessage("SnasServiceVerizon: getConnectionStatus: request below, cmdId=", lock.cmdId);
		 Log.logMessage(request);

		 // If postSNCommand returned zero or a negative id, block returns at once and success
		 // stays false, which gives status 3; a 30-second timeout has the same result.
		 lock.block();

		 int status = 2;
		 if (lock.success) {
			 try {
				SNASResponse snasResponse = parseStatusResponse(lock.response);
				// The prov_url from this reply goes into the XMPP URL array, not provisioningUrls.
				provisioningUrlsXmpp[index] = snasResponse.provUrl;
				if (snasResponse.result) {
					status = 1;
				} else {
					status = 2;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				status = 3;
			}
		 } else {
			 status = 3;
		 }

		 snStatus[index] = status;

		 return status;
	}


	/**
	 * deletes a cached photo by its url
	 * @param url
	 */
	@Override
	public void deletePhoto(String url) {
		// Deletes the file that getPhotoData would have written for the same URL; a missing file
		// only makes isDeleted false.
		String fileName = getLocalFilePath(url);
		boolean isDeleted = new File(fileName).delete();

		Log.logMessage("SnasServiceVerizon: deletePhoto: isDeleted=", isDeleted, ", for url ", url);
	}

	final class InitalRequestsTask extends RunnableTask {

		public void doRun() {
			// The id is kept in cmdIdAllStatuses so the asynchronous reply is routed to
			// parseAllStatusesResponse; -1 is logged as a failed post.
			int cmdId = cmdIdAllStatuses = fetchAllConnectionStatus();

			if (cmdId == -1) {
				Log.logMessage("SnasServiceVerizon: triggerAutoRefresh: fetchAllConnectionStatus failed!");
			}

			// The contact list is requested even when the status request failed.
			blService.requestSNContactList();

		}

	}

	@Override
	public boolean fetchComments(SnasMessage msg) {

		// msg_id goes through JSONObject.quote, so quotes or backslashes in the id are escaped;
		// the sip uri is inserted without quoting.
		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\": [\"facebook\"],\n" +
				"\t\"action\": \"fetchAllComments\",\n" +
				"\t\"msg_id\": " + JSONObject.quote(msg.msgId) + "\n" +
				"}";

		RequestLock lock = new RequestLock();
		lock.cmdId = blService.postSNCommand(request);
		locks.add(lock);


		Log.logMessage("SnasServiceVerizon: fetchAllComments: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		lock.block();

		// A failed or timed-out request returns false, without calling the parser. On success,
		// parseFetchAllCommentsResponse replaces msg.comments and reports whether the reply
		// carried result true.
		return lock.success && lock.response != null ? parseFetchAllCommentsResponse(msg, lock.response) : false;

	}

	/**
	 *
	 * @param sipUri
	 * @param useCache: this method caches results by sipUri; set this param to true to return the cached result
	 * @return
	 */
	@Override
	public List getPhotoAlbums(String sipUri, boolean useCache) throws OblafenException {

		List list;
		// With useCache the network is never contacted: a sip uri that was never fetched returns
		// null instead of triggering a request.
		if (useCache) {
			SnasAlbumList albumList = (SnasAlbumList) albumCache.get(sipUri);

			list = albumList == null ? null : albumList.list;
		} else {


			String request = "{\n" +
					"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
					"\t\"service\":[\"facebook\", \"flickr\"],\n" +
					"\t\"action\": \"getAlbums\",\n" +
					"\t\"target\":" + JSONObject.quote(sipUri) + "\n" +
					"}";

			RequestLock lock = new RequestLock();
			locks.add(lock);

		 	lock.cmdId = blService.postSNCommand(request);
		 	Log.logMessage("SnasServiceVerizon: getPhotoAlbums: request below, cmdId=", lock.cmdId);
		 	Log.logMessage(request);

		 	lock.block();

		 	if (lock.success) {
			 	try {
					// parsePhotoAlbums returns null when no album was found, and that null is
					// cached and returned like a real list.
					list = parsePhotoAlbums(lock.response);

					SnasAlbumList albumList = new SnasAlbumList();
					albumList.list = list;
					albumList.fetchTimestamp = System.currentTimeMillis();
					// The entry replaces any earlier result for the same sip uri; fetchTimestamp
					// records when it was fetched.
					albumCache.put(sipUri, albumList);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new OblafenException(4, e);
				}
		 	} else {
			    // A failed or timed-out request throws with code 4 and leaves the cache as it was.
			    throw new OblafenException(4);
		 	}

		}

		return list;
	}

	@Override
	public void getPhotoAlbumContent(SnasAlbum album) throws OblafenException {

		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + SERVICE_NAMES[album.snsId] + "\",\n" +
				"\t\"action\": \"getAlbumPhotos\",\n" +
				"\t\"album\":" + JSONObject.quote(album.id) + "\n" +
				"}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: getPhotoAlbumContent: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		lock.block();
		if (lock.success) {
			try {
				// album.photos becomes null when the reply has result false, and a list of
				// SnasPhoto otherwise; the album object is changed in place.
				album.photos = parsePhotoAlbumContent(lock.response);
			} catch (JSONException e) {
				 throw new OblafenException(4, e);
			}

		} else {
			throw new OblafenException(4);
		}
	}

	@Override
	public List getMessages() {
		// Returns the shared list itself, not a copy, so its contents change on the next
		// fetchMessages.
		return snMessageList;
	}

	@Override
	public int getConnectionStatus(int index) {
		// Returns the cached value only; it does not contact the service, and it is 0 if no status
		// was ever fetched for that index.
		return snStatus[index];
	}

	@Override
	public List getFriends(int index) throws OblafenException {
		String accountId = SERVICE_NAMES[index];
		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + accountId + "\",\n" +
				"\t\"action\": \"getFriends\"\n" +
				"}";

		RequestLock lock = new RequestLock();

		// Here the command is posted before the lock is added to locks, and cmdId is assigned in
		// that order.
		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: getFriends: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		locks.add(lock);

		lock.block();

		if (lock.success) {
			try {
				// Each friend needs a sip_uri, and a reply without a friends array throws
				// JSONException, which becomes OblafenException 4.
				return parseFriends(lock.response);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new OblafenException(4, e);
			}
		}

		throw new OblafenException(4);

	}

	@Override
	public SnasMessage getMessageWithId(String msgId) {

		// The search runs under the list's monitor so that it does not overlap a fetchMessages
		// refill; null is returned when no message has that id.
		synchronized (snMessageList) {
		Iterator iter = snMessageList.iterator();
		while (iter.hasNext()) {
			SnasMessage msg = (SnasMessage) iter.next();
			if (msgId.equals(msg.msgId)) {
				return msg;
			}
		}
		}

		return null;
	}

	@Override
	public List getMessagesForUser(String uri) {

		ArrayList list = new ArrayList();

		// This iterates a copy taken under the list's lock, which fetchMessages also holds
		// while it clears and refills the list.
		ArrayList<SnasMessage> copy;
		synchronized (snMessageList) {
			copy = new ArrayList<SnasMessage>(snMessageList);
		}
			for (SnasMessage msg : copy) {
				if (uri.equals(msg.fromUri)) {
					list.add(msg);
				}
			}

		try {
			// Sorted newest first; any failure while sorting is logged and the list is returned in
			// its unsorted order.
			Collections.sort(list, new SnMessageComparator());
		} catch (Throwable e) {
			Log.logException(e, "SnasServiceVerizon: getMessagesForUser: failed to sort");
		} 

		return list;
	}

	private String getLocalFilePath(String urlValue) {
		// Cache file name: the URL's hashCode with a minus sign replaced by 'n', so a hash of -123
		// gives "snas_n123.jpg" inside the storage folder.
		String path = getServiceExternalStorageFolder(true);

		StringBuilder buffer = new StringBuilder(30);
		buffer.append(path)
			  .append("snas_")
			  .append(String.valueOf(urlValue.hashCode()).replace('-', 'n'))
			  .append(".jpg");

        return buffer.toString();
	}

	/**
	 *
	 * @param urlValue
	 * @param useCache: true if data may be retrieved from internal file cache
	 * @return
	 */
	@Override
	@SneakyThrows
	public byte[] getPhotoData(String urlValue, boolean useCache) {

		// SneakyThrows lets the IOException thrown below and any checked exception from the HTTP
		// call or file I/O leave this method even though none is declared.
		String fileName = getLocalFilePath(urlValue);
		File file = new File(fileName);
		boolean fileExists = file.exists() ;

		byte[] bytes;
		// A cached file is used only when the caller allows it; otherwise any existing file is
		// deleted first and the photo is downloaded again.
		if (fileExists && useCache) {
			bytes = loadFile(file);
		} else {
			if (fileExists) {
				file.delete();
			}

			HttpGet get = new HttpGet(urlValue);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(get);
			int respCode = response.getStatusLine().getStatusCode();

			Log.logMessage("SnasServiceVerizon: getPhoto: response: ", response.getStatusLine());
			// Any 2xx status counts as success; other codes throw an IOException that names the
			// URL and the code, and no file is written.
			if (respCode >= 200 && respCode <= 299) {
			   InputStream is = response.getEntity().getContent();
			   FileOutputStream fos = new FileOutputStream(file);
			   byte[] buff = new byte[1024];
			   int bytesRead = 0;
			   long bytesSaved = 0;
			   // read returns -1 at end of stream, which ends the loop; only positive counts are
			   // written, so a zero-length read adds nothing.
			   while (bytesRead > -1) {
				   bytesRead = is.read(buff);
				   if (bytesRead > 0) {
					   fos.write(buff, 0, bytesRead);
					   bytesSaved += bytesRead;
				   }
			   }

			   fos.flush();
			   fos.close();
			   is.close();

			   Log.logMessage("SnasServiceVerizon: getPhoto: saved bytes: ", bytesSaved);

			   // The returned bytes are read back from the file just written, so the download and
			   // a later cache hit go through the same path.
			   bytes = loadFile(file);
			} else {
				throw new IOException("Failed to get " + urlValue + ", response code=" + respCode);
			}
		}


		return bytes;
	}

	public Bitmap getPhoto(String urlValue, boolean useCache) {

		byte[] bytes = getPhotoData(urlValue, useCache);

		// BitmapFactory returns null when the bytes cannot be decoded, so a non-image response
		// gives a null Bitmap rather than an exception.
		Bitmap photo = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		return photo;
	}

	private byte[] loadFile(File file) throws IOException {
		byte[] data = null;

			int totalBytesRead = 0;
		    // The file length is cast to int and used to size the buffer, and the loop keeps
		    // reading until that many bytes are in the array.
		    int fileSize = (int) file.length();
		    data = new byte[fileSize];
		    FileInputStream fis = new FileInputStream(file);
		    while (totalBytesRead < fileSize) {
		        int bytesRead =
		        	fis.read(data, totalBytesRead,
		        			 fileSize - totalBytesRead);

		        totalBytesRead += bytesRead;
		    }
		    fis.close();

		return data;

	}

	@Override
	public String getProvisioningUrl(int index) {

		// Filled only by the all-statuses reply and by a successful removeAccount reply; null
		// until one of those has arrived for this index.
		return provisioningUrls[index];
	}

	@Override
	public String getXmppProvisioningUrl(int index) {
		return provisioningUrlsXmpp[index];
	}

	/**
	 * get XMPP connection status for specified social network account
	 * @return one of these values: 1 (on), 2 (off), 3 (unknown)
	 */
	@Override
	public int getXmppStatus(int index) {
		// Returns 0 if loginXmpp or unprovisionSns has never set this index.
		return snXmppStatus[index] ;
	}

	private int getBuddySnsId(int index) {
		int snsId;
		// Indexes 0, 1 and 2 map to themselves, and any other index gives -1, which is stored as
		// the buddy's importedFrom value.
		switch (index) {
		case 0:
			snsId = 0;
			break;
		case 1:
			snsId = 1;
			break;
		case 2:
			snsId = 2;
			break;
		default:
			snsId = -1;
			break;

		}

		return snsId;
	}


	/**
	 * adds the given friends to the SNAS buddy list and submits it
	 */
	@Override
	public void importFriends(List list, int index) {

		int size = list.size();
		// An empty list neither touches the SNAS buddy list nor submits anything.
		if (size > 0) {
			Log.logMessage("SnasServiceVerizon: importFriends: size=", size);
			 BuddyList snasList = blService.getSnasList();
			 int snsId = getBuddySnsId(index);

			 Iterator friends = list.iterator();
			 while (friends.hasNext()) {
				SnasFriend sf = (SnasFriend) friends.next();

				 Log.logMessage("SnasServiceVerizon: importFriends: uri=", sf.sipUri);
				 Buddy buddy = new Buddy(sf.sipUri);
				 buddy.setUri(sf.sipUri);
				 // Every imported friend is marked with kind 1 and with the network it came from;
				 // the list is submitted once, after all friends are added.
				 buddy.kind = 1;
				 buddy.setDisplayName(sf.name);
				 buddy.tagLine = sf.tagLine;
				 buddy.avatarURL = sf.pictureUrl;

				 buddy.importedFrom = snsId;

				 snasList.addBuddy (buddy);
			 }

			blService.submitSNContactList(snasList);

		}
	}

	/**
	 * synchronously login to the specified social network to establish XMPP connection
	 * @return one of these statuses: 1 (on), 2 (off), 3 (unknown)
	 */
	@Override
	public int loginXmpp(int index) {
		// Mirrors fetchConnectionStatus: result true gives 1, false gives 2, and a failed,
		// timed-out or unparseable reply gives 3, stored in snXmppStatus.
		String accountId = SERVICE_NAMES[index];
		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + accountId + "\",\n" +
				"\t\"action\": \"xmppLogin\"\n" +
				"}";

		RequestLock lock = new RequestLock();

		lock.cmdId = blService.postSNCommand(request);
		locks.add(lock);
		Log.logMessage("SnasServiceVerizon: loginXmpp: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		Log.logMessage("SnasServiceVerizon: loginXmpp: block");
		lock.block();
		Log.logMessage("SnasServiceVerizon: loginXmpp: unblocked!");

		 int status = 2;
		 if (lock.success) {
			 try {
				SNASResponse snasResponse = parseStatusResponse(lock.response);
				// As in fetchConnectionStatus, a reply without prov_url overwrites the stored XMPP
				// URL with null.
				provisioningUrlsXmpp[index] = snasResponse.provUrl;
				if (snasResponse.result) {
					status = 1;
				} else {
					status = 2;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				status = 3;
			}
		 } else {
			 status = 3;
		 }

		 snXmppStatus[index] = status;

		return status;
	}

	private int logoutXmpp(int index) {
		String accountId = SERVICE_NAMES[index];
		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + accountId + "\",\n" +
				"\t\"action\": \"xmppLogout\"\n" +
				"}";

		// Fire and forget: no lock is registered, so onSNCommandResponse only logs the reply to
		// this command.
		int cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: logoutXmpp: request below, cmdId=", cmdId);
		Log.logMessage(request);

			return cmdId;
	}

	public SnasMessage postComment(SnasMessage post, String commentMsg) {

		// Delegates the request, then updates the post in place: the comments list is created on
		// first use, and commentsCount is raised by one so it matches the added entry.
		SnasMessage comment = postComment(post.msgId, commentMsg);

		if (post.comments == null) {
			post.comments = new ArrayList(1);
		}
		post.comments.add(comment);

		post.commentsCount++;

		return comment;
	}

	@Override
	public SnasMessage postComment(String msgId, String commentMsg) {
		String request = "{\n" +
		 				 "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				 		 "\t\"service\": \"facebook\",\n" +
						 "\t\"action\": \"postComment\",\n" +
				 		 "\t\"message\": " + JSONObject.quote(commentMsg) + ",\n" +
				 		 "\t\"msg_id\": " + JSONObject.quote(msgId) + "\n" +
		 				 "}";

		// The request is not awaited. The returned comment is built locally, with the current time
		// as timestamp and msgId "unknown", so it is not linked to any server-side id.
		int cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: postComment: request below, cmdId=", cmdId);
		Log.logMessage(request);

		SnasMessage comment = new SnasMessage();
		comment.fromUri = oblafenClient.getLocalUserUri();
		comment.message = commentMsg;
		comment.timestamp = System.currentTimeMillis();
		comment.msgId = "unknown";
		comment.snsId = 0; // Facebook

		return comment;
	}

	private String getStreamName(String path) {
		// Takes the text after the last '/': "a/b/live1" gives "live1". With no '/', lastIndexOf
		// returns -1 and the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	@Override
	public int publishVideo(Videocast vcast) {

		// The sender uri here comes from the buddy list's own entry rather than from
		// oblafenClient, unlike most other requests.
		String myself = blService.getMyself().getUri();
		String title = vcast.title;
		String name = "videocast/" + getStreamName(vcast.streamUrl);

		String request = "{\n" +
				 "\t\"sip_uri\": \"" + myself + "\",\n" +
				 "\t\"service\":\"youtube\",\n" +
				 "\t\"action\": \"publishVideo\",\n" +
				 "\t\"streamName\": " + JSONObject.quote(name) + ",\n" +
				 "\t\"meta\": "
				 +
				 "{ \"title\" : " + JSONObject.quote(title) + ",\n" +
				 		"\t\t\"description\" : \"My Live Cast from EAB client\",\n" +
				 		"\t\t\"category\" : \"People\",\n" +
				 		"\t\t\"keywords\" : \"livecast\"}\n"
				+
				 "}";

		 int  cmdId = blService.postSNCommand(request);
		 Log.logMessage("SnasServiceVerizon: publishVideo: request below, cmdId=", cmdId);
		 Log.logMessage(request);

		 return cmdId;
	}

	@Override
	public void uploadPhoto(int snsId, byte[] photo, String privacy) throws IOException {
		// Only snsId 3 is accepted; any other value throws IllegalArgumentException. With 3,
		// nothing is sent unless the cached connection status for index 3 is 1.
		if (snsId == 3) {

			int frStatus = getConnectionStatus(3/*Flickr*/);
			Log.logMessage("SnasServiceVerizon: uploadPhoto: frStatus=", frStatus);
			if (frStatus == 1) {

				String priv;
				// Privacy mapping: "everyone" becomes public, "friends" becomes friends,family,
				// and anything else, including null, becomes none.
				if ("everyone".equals(privacy)) {
					priv = "public";
				} else if ("friends".equals(privacy)) {
					priv = "friends,family";
				} else {
					priv = "none";
				}

				String myself = oblafenClient.getLocalUserUri();

				String request =
				"{\n" +
				 "\t\"sip_uri\": \"" + myself + "\",\n" +
				 "\t\"service\":\"flickr\",\n" +
				 "\t\"action\": \"uploadPhoto\",\n" +
				 "\t\"title\": \"my avatar\",\n" +
				 "\t\"description\": \"my avatar captured from VZW EAB\",\n" +
				 "\t\"privacy\": \"" + priv + "\"\n" + "}";

				// The photo bytes are written to a fixed temporary file, because postSNFile sends
				// a file path, not a byte array.
				String filePath = getServiceExternalStorageFolder(true) + "uploadphoto.tmp";

				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}

				FileOutputStream fos = new FileOutputStream(filePath);

				fos.write(photo);
				fos.flush();
				fos.close();

				RequestLock lock = new RequestLock();
				lock.cmdId = blService.postSNFile(request, filePath);
				Log.logMessage("SnasServiceVerizon: uploadPhoto, cmdId=", lock.cmdId);
				locks.add(lock);
				lock.block();

				// The temporary file is deleted once the reply arrives or the 30-second wait ends;
				// the reply's success flag and body are not read.
				file.delete();

			} 
		} else {
			throw new IllegalArgumentException("unsupported social network: " + snsId);
		}
	}

	private boolean parseUnprovisionResponse(String respMessage, int index) {
		// Returns the reply's result flag, and false when the reply is missing result or is not
		// valid JSON.
		boolean status = false;
		try {
			JSONObject jsonObj = new JSONObject(respMessage);
			 if (jsonObj.has("result")) {
				status = jsonObj.getBoolean("result");
			 }

			 // Only a successful reply that carries prov_url updates the URLs, and it writes the
			 // same value into both the regular and the XMPP arrays.
			 if (status && jsonObj.has("prov_url")) {
				String url = jsonObj.getString("prov_url");
				provisioningUrls[index] = url;
				provisioningUrlsXmpp[index] = url;
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	private boolean parseFetchAllCommentsResponse(SnasMessage msg, String respMessage) {

		 boolean status = false;
		 try {
			 JSONObject jsonObj = new JSONObject(respMessage);
			 // A reply without result throws JSONException here; the exception is logged and the
			 // method returns false, leaving msg.comments untouched.
			 boolean result = jsonObj.getBoolean("result");

			 if (result) {
				 JSONArray comments = jsonObj.getJSONArray("comments");

				 int size = comments.length();
				 // On success the message's comments are replaced, not merged, so comments added
				 // earlier by postComment are dropped.
				 msg.comments = new ArrayList(size);
				 for (int i = 0; i < size; i++) {

					 JSONObject msgObj = (JSONObject) comments.get(i);
					 SnasMessage comment = parseSnasMessage(msgObj);
					 msg.comments.add(comment);
				 }

				 status = true;
			 }

		 } catch (JSONException e) {
			 	Log.logException(e, "SnasServiceVerizon: failed to parse fetchAllComments response");
		 }

		 return status;

	}

	@Override
	public List getReachableContacts(int index) throws OblafenException {
		String request = "{\n"
		                 + "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri()
		                 + "\",\n" + "\t\"service\":\"" + SERVICE_NAMES[index]
		                 + "\",\n" + "\t\"action\": \"getReachableContacts\"\n"
		                 + "}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage ("SnasServiceVerizon: postToMyFeed: request below, cmdId=",
		        lock.cmdId);
		Log.logMessage(request);

		lock.block();

		if (lock.success) {
			try {
				// parseReachables returns null when the reply reports result false, so callers can
				// receive null instead of an exception.
				return parseReachables(lock.response);
			} catch (JSONException e) {
				throw new OblafenException(4, e);
			}
		}

		throw new OblafenException(4);
	}

	@Override
	public int postToMyFeed(int index, String message) {
		String request = "{\n"
	 					 + "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri()
	 					 + "\",\n" + "\t\"service\":\"" + SERVICE_NAMES[index]
	 					 + "\",\n"
	 					 + "\t\"action\": \"publishToFeed\",\n"
	 					 + "\t\"message\": " + JSONObject.quote(message)
	 					 + "\n" + "}";

		Log.logMessage ("SnasServiceVerizon: postToMyFeed: request below");
		Log.logMessage(request);

		// Returns the command id at once; the reply only reaches the log in onSNCommandResponse.
		return blService.postSNCommand(request);
	}

	@Override
	public SnasMessage postToFeed(int index, String target, String message) {

		// Only index 0 is supported; any other index returns null without posting anything.
		if (index != 0) {
			return null;
		}

		String request = "{\n" +
		 				 "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
		 				 "\t\"target\": " + JSONObject.quote(target) + ",\n" +
		 				 "\t\"service\": \"" + SERVICE_NAMES[index] + "\",\n" +
						 "\t\"action\": \"postToWall\",\n" +
				 		 "\t\"message\": " + JSONObject.quote(message) + "\n" +
		 				 "}";

		int cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: postToFeed: request below, cmdId=", cmdId);
		Log.logMessage(request);

		SnasMessage msg = new SnasMessage();
		msg.fromUri = oblafenClient.getLocalUserUri();
		msg.message = message;
		msg.timestamp = System.currentTimeMillis();
		// As with postComment, the returned message is a local placeholder with msgId "unknown"
		// and the current time.
		msg.msgId = "unknown";
		msg.snsId = 0;

		return msg;
	}

	private synchronized RequestLock removeLock(int cmdId) {
		// Scans from the newest lock backwards and removes only the first lock with a matching id;
		// a reply with no waiting lock returns null.
		for (int i = locks.size() - 1; i > -1; i--) {
			 RequestLock lock = (RequestLock) locks.get(i);
			 if (lock.cmdId == cmdId) {
				 locks.remove(i);
				 return lock;
			 }
		}

		return null;
	}

	@Override
	public synchronized void onSNCommandResponse(boolean success, int cmdId, String compId, String message) {
		Log.logMessage("SnasServiceVerizon: onSNCmdResponse: response below, success=", success, ", cmdId=", cmdId);
		Log.logMessage(message);

		// Removing the lock before unblocking means a duplicate reply for the same id finds
		// nothing and cannot overwrite the result that was already delivered.
		RequestLock lock = removeLock(cmdId);
		if (lock != null) {
			lock.success = success;
			lock.response = message;
			lock.unblock();
		}

		// cmdIdAllStatuses holds the cmdId of the initial status request, so this branch
		// parses that reply.
		if (cmdId == cmdIdAllStatuses) {
			parseAllStatusesResponse(message);
		} else if (cmdId == fetchBasicStatusCmdId) {
			Buddy[] buddies = parseBasicStatus(message);
			if (buddies != null) {
				try {
					blService.fireBuddiesChangedEvent(buddies);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSNContactList(BuddyList buddyList) {
		Log.logMessage("SnasServiceVerizon: onSNContactList: DISABLED!!");
	}

	private void syncBuddyLists() {

		Log.logMessage("SnasServiceVerizon: syncBuddyLists");
		
		// Reconciles the SNAS buddy list with the local buddy list: SNAS entries missing locally
		// are removed unless they came from a network, and local entries missing from SNAS are
		// added.
		BuddyList snasBuddyList = blService.getSnasList();
		if (snasBuddyList == null) {
			Log.logMessage("SnasServiceVerizon: syncBuddyLists: null, creating new one");
			snasBuddyList = new BuddyListImpl("SNAS");
		}
		
		Buddy[] snasBuddies = snasBuddyList.getBuddies();
		
		BuddyList localBuddyList = blService.getBuddyList();
		Buddy[] localBuddies = localBuddyList.getBuddies();
		
		boolean hasUnsynced = false;
		
		for (int i = 0; i < snasBuddies.length; i++) {
			Buddy snasBuddy = snasBuddies[i];
			// Buddies imported from a network are always kept, even when the local list does not
			// have them.
			if (!isBuddyImported(snasBuddy)) {
				if (localBuddyList.getBuddy(snasBuddy.getUri())  == null) {
					Log.logMessage("SnasServiceVerizon: syncBuddyLists: removing from snas: ", snasBuddy.getUri());
					snasBuddyList.removeBuddy(snasBuddy);
					hasUnsynced = true;
				}
			}	
		}
		
		for (int i = 0; i < localBuddies.length; i++) {
			Buddy localBuddy = localBuddies[i];
			// Only local buddies with a valid uri are copied over, each as a new Buddy built from
			// the local one.
			if (localBuddy.hasValidUri() && snasBuddyList.getBuddy(localBuddy.getUri()) == null) {
				
				snasBuddyList.addBuddy(new Buddy(localBuddy));
				Log.logMessage("SnasServiceVerizon: syncBuddyLists: adding ", localBuddy.getUri());
				
				hasUnsynced = true;
			}
		}

		// The list is submitted only when at least one buddy was added or removed, so an already
		// matching pair sends nothing.
		if (hasUnsynced) {
			blService.submitSNContactList(snasBuddyList);
		}
	}

	private boolean isBuddyImported(Buddy buddy) {
		String uri = buddy.getUri();
		// A buddy counts as imported when its uri ends with one of the three domain constants on
		// Buddy.
		return uri.endsWith(Buddy.DOMAIN_FACEBOOK) ||
			   uri.endsWith(Buddy.DOMAIN_GOOGLE)   ||
			   uri.endsWith(Buddy.DOMAIN_TWITTER);
	}

	private synchronized int fetchBasicStatus() {
		String request = "{\n" +
		 				 "\t\"sip_uri\": \"" + blService.getMyself().getUri() + "\",\n" +
				 		 "\t\"service\": [\"facebook\",\"google\",\"twitter\"],\n" +
				 		 "\t\"action\": \"fetchBasicStatus\"\n" +
		 				 "}";

		// The id is kept so that onSNCommandResponse can route the reply to parseBasicStatus; a
		// newer call replaces it, and a reply to an older call is then no longer recognised.
		fetchBasicStatusCmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: fetchBasicStatus: request below, cmdId=", fetchBasicStatusCmdId);
		Log.logMessage(request);

		return fetchBasicStatusCmdId;
	}

	private Buddy[] parseBasicStatus(String respMessage) {

		Buddy[] buddies = null;

		try {
			ArrayList list = new ArrayList();

			JSONObject jsonObj = new JSONObject(respMessage);

			for (int i = 0; i < SERVICE_NAMES.length; i++) {
				String sn = SERVICE_NAMES[i];
				// Networks missing from the reply are skipped, and a bad entry for one network is
				// logged without stopping the others.
				if (jsonObj.has(sn))
				try {
					parseBasicStatusPerSns(jsonObj.getJSONObject(sn), list);
				} catch (JSONException e) {
					Log.logException(e, "SnasServiceVerizon: parseBasicStatus: exception");
				}
			}

			// Returns an empty array when nothing matched, and null only when the whole reply is
			// not a valid JSON object.
			buddies = new Buddy[list.size()];
			final int len = list.size();
			for (int i = 0; i < len; i++) {
				buddies[i] = (Buddy) list.get(i);
			}
		} catch (JSONException e) {
			Log.logException(e, "SnasServiceVerizon: failed to parse parseBasicStatus response");
		}

		return buddies;
	}

	private void parseBasicStatusPerSns(JSONObject jsonObj, ArrayList result) {

		try {
			boolean success = jsonObj.getBoolean("result");

			if (success) {
				JSONArray statuses = jsonObj.getJSONArray("statuses");
				int size = statuses.length();

				 BuddyList snasList = blService.getSnasList();
				 Buddy[] bdds = snasList.getBuddies();
				 for (int i = 0, len = bdds.length; i < len; i++) {
					 Log.logMessage("SnasServiceVerizon: parseBasicStatus: all snas buddies: ", bdds[i].getUri());
				 }

				for (int i = 0; i < size; i++) {
					 JSONObject statusObj = (JSONObject) statuses.get(i);
					 String sipUri = statusObj.getString("sip_uri");

					 // Statuses are applied only to buddies already in the SNAS list; unknown uris
					 // are logged and skipped, not added.
					 Buddy buddy = snasList.getBuddy(sipUri);
					 if (buddy == null) {
						 Log.logMessage("SnasServiceVerizon: parseBasicStatus: buddy not found for uri: ", sipUri);
						 continue;
					 }

					 // Fields missing from a status entry keep the buddy's current values, and the
					 // buddy object is changed in place before it is added to result.
					 if (statusObj.has("name")) {
						buddy.setDisplayName(statusObj.getString("name"));
					 }

					 if (statusObj.has("picture")) {
						buddy.avatarURL = statusObj.getString("picture");
					 }

					 if (statusObj.has("tagline")) {
						buddy.tagLine = statusObj.getString("tagline");
					 }

					 Log.logMessage("SnasServiceVerizon: parseBasicStatus: ", sipUri, ", avatarUrl=", buddy.avatarURL);

					 result.add(buddy);
				}

			}
		} catch (JSONException e) {

			Log.logException(e, "SnasServiceVerizon: failed to parse fetchMessages response");
		}

	}

	private void parseAllStatusesResponse(String respMessage) {

		 try {
			 JSONObject jsonObj = new JSONObject(respMessage);
			 for (int i = 0, size = SERVICE_NAMES.length; i < size; i++) {
				 String sn = SERVICE_NAMES [i];
				 // Networks missing from the reply keep their previous status and URL. Because the
				 // try encloses the whole loop, one malformed entry stops the networks after it
				 // from being read.
				 if (jsonObj.has(sn)) {
					 JSONObject snResponse = jsonObj.getJSONObject(sn);
					 SNASResponse snasResponse = parseStatusResponse(snResponse);
					 // Only 1 or 2 is stored here; status 3 is never set from the all-statuses
					 // reply.
					 int status = snasResponse.result ? 1 : 2;
					 snStatus[i] = status;
					 provisioningUrls[i] = snasResponse.provUrl;
				 }
			 }

		 } catch (JSONException e) {
			 	Log.logException(e, "SnasServiceVerizon: parseAllStatusesResponse: failed to parse status response");
		 }

	}

	/**
	 * Returns the reply's result flag, and false when the reply is not JSON or has no result
	 * field.
	 */
	private boolean parseStatusResponseOnly(String respMessage) {
		 boolean status;
		 try {
			 JSONObject jsonObj = new JSONObject(respMessage);
			 status = jsonObj.getBoolean("result");
		 } catch (JSONException e) {
			 e.printStackTrace();
			 status = false;
		 }

		return status;
	}

	private SNASResponse parseStatusResponse(JSONObject snResponse) throws JSONException {
		SNASResponse resp = new SNASResponse();

		// result is required, and its absence throws JSONException to the caller; prov_url and
		// reason stay null when they are missing.
		resp.result = snResponse.getBoolean("result");
		if (snResponse.has("prov_url")) {
			resp.provUrl = snResponse.getString("prov_url");
		}
		if (snResponse.has("reason")) {
			resp.reason = snResponse.getString("reason");
		}

		return resp;
	}

	private SNASResponse parseStatusResponse(String respMessage) throws JSONException {
		SNASResponse snasResponse = new SNASResponse();
		JSONObject jsonObj = new JSONObject(respMessage);
		// Same rules as the JSONObject overload, applied to the raw reply text after parsing it.
		snasResponse.result = jsonObj.getBoolean("result");
		if (jsonObj.has("prov_url")) {
			snasResponse.provUrl = jsonObj.getString("prov_url");
		}
		if (jsonObj.has("reason")) {
			snasResponse.reason = jsonObj.getString("reason");
		}

		return snasResponse;
	}

	private List parseReachables(String msg) throws JSONException {
	    JSONObject obj = new JSONObject(msg);
        List reachables = null;
        // A reply with result false gives null rather than an empty list; otherwise every entry of
        // reachable is read as a string.
        boolean result = obj.getBoolean("result");
        if (result) {
        	JSONArray arr = obj.getJSONArray("reachable");
        	int size = arr.length();
        	reachables = new ArrayList(size);
        	for (int i = 0; i < size; i++) {
        		reachables.add(arr.getString(i));
        	}
        }

        return reachables;
    }
	
	private List parseFriends(String msg) throws JSONException {

		 JSONObject jsonObj = new JSONObject(msg);

		 ArrayList list = new ArrayList();

		 // Unlike the other parsers, this one does not check result; a reply without a friends
		 // array throws JSONException.
		 JSONArray friends = jsonObj.getJSONArray("friends");
		 int size = friends.length();
		 for (int i = 0; i < size; i++) {
			 JSONObject friendObj = (JSONObject) friends.get(i);

			 String sipUri = friendObj.getString("sip_uri");
			 SnasFriend sf = new SnasFriend();
			 sf.sipUri = sipUri;
			 if (friendObj.has("name")) {

					sf.name = friendObj.getString("name");
			 }

			 if (friendObj.has("picture")) {
				  sf.pictureUrl = friendObj.getString("picture");
			 }

			 if (friendObj.has("tagline")) {
				 sf.tagLine = friendObj.getString("tagline");
			 }

			 list.add(sf);

		 }

		return list;
	}


	private ArrayList parsePhotoAlbums(String msg) throws JSONException {

		ArrayList list = new ArrayList(5);

		JSONObject obj = new JSONObject(msg);
		for (int i = 0, size = SERVICE_NAMES.length; i < size; i++) {
			String sn = SERVICE_NAMES[i];
			if (obj.has(sn)) {
				try {
					// The loop index is passed as snsId, so each album records which network it
					// came from; a bad section for one network is logged and skipped.
					parsePhotoAlbumsPerSns(obj.getJSONObject(sn), list, i);
				} catch (JSONException e) {
					Log.logMessage("SnasServiceVerizon: failed to parse fetchMessages for SN ", sn);
				}
			}
		}

		// Returns null when no network produced an album, never an empty list.
		return list.size() == 0 ? null : list;
	}

	private void parsePhotoAlbumsPerSns(JSONObject albums, ArrayList list, int snsId) throws JSONException {
		// A network section with result false adds nothing; a missing result or albums field
		// throws to parsePhotoAlbums, which skips that network.
		boolean result = albums.getBoolean("result");
		if (result) {
			JSONArray albumArray  = albums.getJSONArray("albums");
			int size = albumArray.length();
			for (int i = 0; i < size; i ++) {

				JSONObject albumObj = (JSONObject) albumArray.get(i);

				SnasAlbum album = parseSnasAlbum(albumObj);
				album.snsId = snsId;

				list.add(album);
			}
		}

	}

	private static SnasAlbum parseSnasAlbum(JSONObject albumObj) throws JSONException {

		SnasAlbum album = new SnasAlbum();

		if (albumObj.has("id")) {
			album.id = albumObj.getString("id");
		}

		if (albumObj.has("name")) {
			album.name = albumObj.getString("name");
		}

		if (albumObj.has("description")) {
			album.description = albumObj.getString("description");
		}

		if (albumObj.has("count")) {
			album.count = albumObj.getInt("count");
		}


		if (albumObj.has("cover")) {
			// The cover URL is trimmed, as the photo URL is in parsePhoto, so leading or trailing
			// whitespace is removed before the URL is stored.
			album.coverUrl = albumObj.getString("cover").trim();
		}

		return album;
	}

	private static SnasPhoto parsePhoto(JSONObject photo) throws JSONException {

		SnasPhoto ph = new SnasPhoto();
		if (photo.has("photo")) {
			ph.url = photo.getString("photo").trim();
		}

		// Width and height keep their defaults when the reply does not provide them.
		if (photo.has("width")) {
			ph.width = photo.getInt("width");
		}

		if (photo.has("height")) {
			ph.height = photo.getInt("height");
		}

		return ph;

	}

	private ArrayList parsePhotoAlbumContent(String msg) throws JSONException {

		ArrayList list = null;
		JSONObject obj = new JSONObject(msg);
		// result false gives null, which getPhotoAlbumContent stores as the album's photo list.
		boolean result = obj.getBoolean("result");
		if (result) {
			JSONArray arr = obj.getJSONArray("photos");
			int size = arr.length();
			list = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				list.add(parsePhoto((JSONObject) arr.get(i)));
			}
		}

		return list;
	}

	private static SnasMessage parseSnasMessage(JSONObject msgObj) throws JSONException {
		SnasMessage msg = new SnasMessage();

		if (msgObj.has("service")) {
			String snsName = msgObj.getString("service");
			// Maps the service name to its SERVICE_NAMES index; only the first three names are
			// checked, so any other name leaves snsId at its default.
			if (SERVICE_NAMES[0].equals(snsName)) {
				msg.snsId = 0; // Facebook
			} else if (SERVICE_NAMES[2].equals(snsName)) {
				msg.snsId = 2;
			} else if (SERVICE_NAMES[1].equals(snsName)) {
				msg.snsId = 1;
			}
		}

		if (msgObj.has("from")) {
			JSONObject from = msgObj.getJSONObject("from");
			if (from.has("sip_uri")) {
				msg.fromUri = from.getString("sip_uri");
			}

			if (from.has("name")) {
				msg.fromName = from.getString("name");
			}
		}

		if (msgObj.has("msg_id")) {
			msg.msgId = msgObj.getString("msg_id");
		}

		if (msgObj.has("message")) {
			msg.message = msgObj.getString("message");
		}

		if (msgObj.has("type")) {
			msg.type = msgObj.getString("type");
		}

		if (msgObj.has("timestamp")) {
			// Timestamps arrive in seconds and are stored in milliseconds: 1500 becomes 1500000.
			msg.timestamp = msgObj.getLong("timestamp") * 1000;
		}

		if (msgObj.has("comments_count")) {
			msg.commentsCount = msgObj.getInt("comments_count");
		}

		if (msgObj.has("comments")) {
			try {
				JSONArray comments = msgObj.getJSONArray("comments");
				int size = comments.length();
				// An empty comments array leaves msg.comments unset; nested comments are parsed by
				// this same method, so replies to comments are handled too.
				if (size > 0) {
					msg.comments = new ArrayList(size);
					for (int j = 0; j < size; j++) {
						SnasMessage comment = parseSnasMessage(comments.getJSONObject(j));
						msg.comments.add(comment);
					}
				}
			} catch (Exception e) {
				// A broken comments section is logged and the message is still returned without
				// those comments.
				Log.logException(e, "SnasServiceVerizon: failed to parse comment, continuing with rest of msgs");
			}
		}


		return msg;
	}

	private void parseFetchMessagesResponse(List out, String respMessage) {

		 try {
			 // The output is cleared first, so a reply that fails to parse leaves the list empty
			 // rather than stale.
			 out.clear();

			 JSONObject jsonObj = new JSONObject(respMessage);

			 for (int i = 0, size = SERVICE_NAMES.length; i < size; i++) {
				 String sn = SERVICE_NAMES[i];
				 if (jsonObj.has(sn))
					 try {
						parseFetchMessagesPerSnsResponse(out, jsonObj.getJSONObject(sn));
					 } catch (JSONException e) {
						Log.logMessage("SnasServiceVerizon: failed to parse fetchMessages for SN ", sn);
					}
			}

		 } catch (JSONException e) {
			Log.logException(e, "SnasServiceVerizon: failed to parse fetchMessages response");
		 }

		 Log.logMessage("SnasServiceVerizon: parseFetchMessagesResponse: parsed msg count: ", out.size());
	}

	private void parseFetchMessagesPerSnsResponse(List out, JSONObject jsonObj) {

		try {
			boolean status = jsonObj.getBoolean("result");

			if (status) {
				JSONArray msgsArray = jsonObj.getJSONArray("messages");
				int size = msgsArray.length();

				// A malformed message stops the rest of this network's messages, but the ones
				// already parsed stay in out.
				for (int j = 0; j < size; j++) {
					JSONObject msgObj = (JSONObject) msgsArray.get(j);
					out.add(parseSnasMessage(msgObj));
				}

			}
		} catch (JSONException e) {

			Log.logException(e, "SnasServiceVerizon: failed to parse fetchMessages response");
		}
	}

	@Override
	public List fetchMessages() {

		String request = "{\n" +
						 "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
						 "\t\"service\": [\"facebook\",\"google\",\"twitter\"],\n" +
						 "\t\"action\": \"fetchMessages\"\n" +
						 "}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: fetchMessages: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		lock.block();

		 if (lock.success) {
			 // The refill runs under the list's monitor, the same one getMessageWithId and
			 // getMessagesForUser take. A failed or timed-out request leaves the list from the
			 // previous fetch unchanged.
			 synchronized (snMessageList) {
				 parseFetchMessagesResponse(snMessageList, lock.response);
			 }
		 }

		return snMessageList;
	}


	@Override
	public List fetchUserFeed(String sipUri) {
		String request = "{\n" +
						 "\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
						 "\t\"service\": [\"facebook\",\"twitter\"],\n" +
						 "\t\"action\": \"fetchMessages\",\n" +
						 "\t\"target\": [" + JSONObject.quote(sipUri) + "]\n" +
						 "}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: fetchUserFeed: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		lock.block();

		 // A new list is returned for each call, so this feed never touches the shared
		 // snMessageList; a failed request returns an empty list.
		 ArrayList list = new ArrayList();
		 if (lock.success) {
			 parseFetchMessagesResponse(list, lock.response);
		 }

		 try {
			Collections.sort(list, new SnMessageComparator());
         } catch (Throwable e) {
           Log.logException(e, "SnasServiceVerizon: getMessagesForUser: failed to sort");
        } 

		 return list;
	}

	@Override
	public void unprovisionSns(int index) throws IOException {

		boolean error = false;

		String request = "{\n" +
				"\t\"sip_uri\": \"" + oblafenClient.getLocalUserUri() + "\",\n" +
				"\t\"service\":\"" + SERVICE_NAMES[index] + "\",\n" +
				"\t\"action\": \"removeAccount\"\n" +
				"}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: unprovisionSns: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		// Both statuses are set to off before the wait, so they stay off even if the request then
		// fails and an exception is thrown.
		snStatus[index] = 2;
		snXmppStatus[index] = 2;

		lock.block();

		// A failed or timed-out request, or a reply that reports failure or cannot be parsed,
		// throws.
		error = !lock.success || !parseUnprovisionResponse(lock.response, index);

		if (error) {
			throw new IOException("failed to unprovision credentials");
		}

		Buddy myself = blService.getMyself();
		// The mask is cleared only when the index fits inside the mask array, so a shorter mask is
		// left as it is.
		if (index < myself.snsMask.length) {
			myself.snsMask[index] = 0;
		}
	}

	@Override
	public void sendVideocastEmail(Videocast vcast, String senderDisplayName, String recipientSipUri, String recipientDisplayName) throws IOException {

		String myself = oblafenClient.getLocalUserUri();
		String title = vcast.title;

		String request = "{\n" +
		 				 "\t\"sip_uri\": \"" + myself + "\",\n" +
		 				 "\t\"service\":\"email\",\n" +
		 				 "\t\"action\": \"sendEmail\",\n" +
		 				 "\t\"target\": " + JSONObject.quote(recipientSipUri) + ",\n" +
		 				 "\t\"template\":\"livecast\",\n" +
		 				 "\t\"display_name\": " + JSONObject.quote(recipientDisplayName) + ",\n" +
		 				 "\t\"sender_name\": " + JSONObject.quote(senderDisplayName) + ",\n" +
		 				 "\t\"title\": " + JSONObject.quote(title == null ? "" : title) + ",\n" +
		 				 "\t\"link\": " + JSONObject.quote(vcast.link) + "\n" + "}";

		RequestLock lock = new RequestLock();
		locks.add(lock);

		lock.cmdId = blService.postSNCommand(request);
		Log.logMessage("SnasServiceVerizon: sendVideocastEmail: request below, cmdId=", lock.cmdId);
		Log.logMessage(request);

		lock.block();

		// Failure covers a failed or timed-out request and any reply whose result is false or
		// cannot be parsed.
		if (!lock.success || !parseStatusResponseOnly(lock.response)) {
			throw new IOException("failed to refer email participant");
		}

	}

	static final class SNASResponse {
		/**
		 * Fields stay null or false when the reply omits them; only result is required by the
		 * parsers.
		 */
		String provUrl;
		boolean result;
		String reason;
	}

	static final class RequestLock {

		/**
		 * A cmdId of zero or less means the command was not posted, and block then returns without
		 * waiting.
		 */
		int cmdId;
		/**
		 * Starts false, so a timeout or an interrupted wait is read by callers as a failed
		 * request.
		 */
		boolean success;
		String response;

		public synchronized void block() {
			try {
				// wait(30000) returns after a notify or after 30 seconds, whichever comes first;
				// an interrupt is swallowed and also ends the wait.
				if (cmdId > 0) {
					wait(30000);
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}

		public void unblock() {
			// notify wakes the thread blocked in block on this same lock; each request has its own
			// lock, so no other request is woken.
			synchronized (this) {
				notify();
			}
		}

	}

	// sorts messages newest first
	final class SnMessageComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			SnasMessage m1 = (SnasMessage) o1;
			SnasMessage m2 = (SnasMessage) o2;
			// Returns 1 when m1 is older, so the sort places it later: timestamps 500 and 900 end
			// up ordered 900, 500.
			return m1.timestamp < m2.timestamp ? 1 : m1.timestamp == m2.timestamp ? 0 : -1;
		}

	}

	static final class SnasAlbumList {
		/**
		 * list may be null when the fetch found no albums, and that null is still a valid cached
		 * result.
		 */
		public List list;
		public long fetchTimestamp;
	}

}
