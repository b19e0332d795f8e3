/*
 * Connects a native RCS file-transfer and location-sharing engine to the app's chat history and to
 * registered UI listeners. Outgoing requests (adding files, group sends, accept or reject,
 * location push and pull) call a native method, read back a FileTransferInfo or session id, and
 * write a HistoryEntry through the history service. The private on* handlers take transfer and
 * location events and turn them into history updates and FileTransferListener callbacks, applying
 * auto-accept, thumbnail and gallery-scan rules. onInit must run before any method that touches
 * history or group chats, because it fetches those services. terminate clears the listeners, drops
 * the history service and detaches from the native side.
 */
package com.meldevo.oblafen.ft2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.MediaFileScanner;
import com.meldevo.utils.PathValidator;
import com.pelvatix.v4b.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.netconfig.StackConfig;

public class FileTransferSerializedServiceImpl extends InternalService implements FileTransferSerializedService {
	/**
	 * Capacity of fakeFileTransferInfoList: once it holds this many entries,
	 * addFakeFileTransferInfo evicts the oldest before adding, so at most five are kept.
	 */
	private static final int MAX_FAKE_FILETRANSFER_INFO_SIZE = 5;
	private static final boolean SAVE_IMAGE_SHARE_TO_HISTORY = false;
	private static final boolean IS_BROADCAST_FILE_TRANSFER_PROGRESS = false;
	private static final String ACTION = "com.oblafen.service.overlay.action.image.share.info";
	private static final String EXTRA_PROCESSS = "progress";

	private HistoryServiceImpl historyService;
	private InstantMessagingServiceImpl imService;
	private RcsGroupChatServiceImpl rcsGroupChatServiceImpl;
	/**
	 * Raw list of FileTransferListener, read and changed only through the synchronized add, remove
	 * and get methods; 3 is just the initial capacity.
	 */
	private final List listeners = new ArrayList(3);

	/**
	 * Bounded FIFO of FileTransferInfo objects that getFileTransferInfo searches when the native
	 * layer has no transfer for an id.
	 */
	private final Vector<FileTransferInfo> fakeFileTransferInfoList = new Vector<FileTransferInfo>(MAX_FAKE_FILETRANSFER_INFO_SIZE);

	/**
	 * Case-sensitive filename prefix that marks a transfer as a sticker; stickers are always
	 * auto-accepted, and outgoing ones are stored as read.
	 */
	private static String STICKER_FLAG = "sticker";

	/**
	 * Constant true, so in onFileTransferFailed every failure whose info.state is 8 also fires
	 * onFileTransferFailed on the listeners.
	 */
	private final boolean IS_DOWNLOAD_AGAIN = true;
	
	private final Context context;
	private long peer;
	/**
	 * Cached in onSignIn and returned by isFtHttpAvailable(); it stays false until the first
	 * sign-in.
	 */
	private boolean isFtHttpAvailable;

	/**
	 * Extensions compared case-insensitively and without the leading dot by isFileTypeBlackListed;
	 * matching files skip auto-accept unless they are stickers, because the sticker test is ORed
	 * in front of it.
	 */
	private static final String[] FILE_TRANSFER_BLACK_LIST = { "dcf" };

	static {
		// Runs once when the class is loaded, before any instance is built or attached.
		nativeInit();
	}

	public FileTransferSerializedServiceImpl(final OblafenClientImpl client) {
		super(client);
		// Registers this instance and the client with the native layer; terminate reverses this
		// with nativeDetach.
		nativeAttach(this, client);
		context = getOblafenClient().getContext();
	}

	private OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
	}

	@Override
	public void onInit(OblafenClient theClient) throws OblafenException {
		// The three services are looked up by name here and cached; onSignIn and most handlers
		// dereference historyService, so this has to run first.
		historyService = (HistoryServiceImpl) theClient.getService("history");
		imService = (InstantMessagingServiceImpl) theClient.getService("im");
		rcsGroupChatServiceImpl = (RcsGroupChatServiceImpl) theClient.getService("groupchat");
	}

	@Override
	public void onProvisioned() {
	}

	@Override
	public String getName() {
		return "ft2";
	}

	@Override
	public void onSignIn() {
		// At each sign-in, history rows still recorded as ongoing transfers are marked failed; the
		// affected row count is only logged.
		final int markAllOnGoingFileTransferFail = historyService.markAllOnGoingFileTransferFail();
		// Cached for isFtHttpAvailable(); the second native call in the next log line is for
		// logging only and does not update the field.
		isFtHttpAvailable = nativeIsFtHttpAvailable();
		Log.logMessage("FileTransferSerializedServiceCarrier:onSignIn " + "isFtHttpAvailable=" + nativeIsFtHttpAvailable());

		Log.logMessage("FileTransferSerializedServiceCarrier:onSignIn  markAllOnGoingFileTransferFail: affectedRows: ", markAllOnGoingFileTransferFail);
		Log.logMessage("FileTransferSerializedServiceCarrier: onSignIn: isFtHttpAvailable=", isFtHttpAvailable );

		// Cleans up stored group conversations for the local user through HistoryHandler, using
		// the client's content resolver.
		HistoryHandler.cleanUpGroupConversations(getOblafenClient().getContentResolver(), getOblafenClient().getLocalUserUri());
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void terminate() {
		// Listeners go first so nothing is notified during shutdown; setting historyService to
		// null afterwards means any later history-touching call throws NullPointerException, and
		// the native detach comes last.
		listeners.clear();
		setServiceState(0);
		historyService = null;
		nativeDetach(this);
	}

	@Override
	public void onConnectionStateChanged(int state) {
	}

	@Override
	public String addFile(final String uri, final String filepath, final boolean isImageShare) {
		// Returns only the message id of the entry built by addFileInternal; the entry itself goes
		// to history unless it is an image share and the image-share history config is off.
		return addFileInternal(uri, filepath, isImageShare).msgId;
	}

	@Override
	public void addMultiple(String[] uris, String[] files, String groupChatSessionId) {
		Log.log("FileTransferSerializedServiceCarrier: addMultiple: uris = ", uris == null ? null : uris.length, " files = ", files == null ? null : files.length,
				" groupChatSessionId =", groupChatSessionId);

		// When either array is null nothing is sent and no entry is written; any Throwable thrown
		// while sending is caught below and printed, so sends already made before it stay in
		// place.
		if (uris != null && files != null)
			try {
				// With a group session and Client.FtHttp set to "1", every file goes through
				// addFileToGroupChat, which writes its own history entry; the uris array is not
				// used on this path.
				if (groupChatSessionId != null && "1".equals(getOblafenClient().getConfig("Client.FtHttp"))) {
					for (String file : files) {
						addFileToGroupChat(groupChatSessionId, file);
					}
				} else {
					// Number of individual sends, e.g. 3 recipients × 2 files = 6; the group
					// branch uses it to choose between a single send and a composite multi-file
					// entry, and with an empty uris array it is 0, so neither group call runs.
					int sendCount = uris.length * files.length;
					boolean isGroup = groupChatSessionId != null ? true : false;
					ArrayList<HistoryEntry> results = new ArrayList<HistoryEntry>(sendCount);
					for (String file : files) {
						if (isGroup) {
							// For more than one send the per-recipient entries are collected
							// without a contribution id, while a single send stamps the session id
							// into content2 of its entry.
							if (sendCount > 1)
								sendFileToGroup(uris, file, groupChatSessionId, false, results, false);
							else if (sendCount == 1)
								sendFileToGroup(uris, file, groupChatSessionId, false, results, true);
						} else {
							// One-to-one path: each file goes to each recipient through
							// addFileInternal, which also writes each entry to history.
							for (String uri : uris) {
								HistoryEntry entry = addFileInternal(uri, file, false);
								results.add(entry);
							}
						}
					}
					// For multi-send groups one TYPE_MULTI_FILE entry is written whose content is
					// the comma-joined message ids, e.g. "id1,id2,id3", so the group conversation
					// can show the batch as one item.
					if (isGroup && sendCount > 1) {
						StringBuilder builder = new StringBuilder();
						for (HistoryEntry entry : results) {
							if (builder.length() > 0) {
								builder.append(',');
							}
							builder.append(entry.msgId);
						}
						// With one recipient the entry is filed under that recipient, otherwise
						// under the local user's own URI.
						String targetUri = (uris.length == 1) ? uris[0] : getOblafenClient().getLocalUserUri();
						HistoryEntry entry = new HistoryEntry();
						entry.type = HistoryEntry.TYPE_MULTI_FILE;
						entry.timestamp = System.currentTimeMillis();
						// The message id is the creation time in milliseconds as a decimal string,
						// so two composite entries built in the same millisecond get the same id.
						entry.msgId = String.valueOf(entry.timestamp);
						entry.outgoing = true;
						entry.read = true;
						entry.content = builder.toString();
						entry.extra = 4;
						entry.content2 = groupChatSessionId;
						entry.remoteUri = "";
						historyService.addToHistory(targetUri, entry);
						Log.logMessage("FileTransferSerializedServiceCarrier: addMultiple: multi entry content=", entry.content);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
	}

	/**
	 * Chooses a thumbnail loader by the MIME type that UIController derives from the path: image
	 * types are decoded and cropped, video types give a frame grab, and anything else returns
	 * null. Both loaders are asked for a 32×32 JPEG.
	 */
	public static byte[] loadBitmapWithType(final String filepath, final int w, final int h) {
		if (isImageFile(filepath)) {
			return loadBitmap(filepath, 32, 32);
		}
		if (isVideoFile(filepath)) {
			return loadVideoThumbnails(filepath, 32, 32);
		}
		return null;
	}

	/**
	 * Grabs a MINI_KIND frame from the video, center-crops and scales it to w×h, and returns JPEG
	 * bytes at quality 80. It returns null when the file does not exist, no frame can be
	 * extracted, or an IOException is thrown from the path check or later.
	 */
	public static byte[] loadVideoThumbnails(final String filepath, final int w, final int h) {
		byte[] rs = null;
		try {
			PathValidator.validatePath(filepath);
			File file = new File(filepath);
			if (file != null && file.exists()) {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					// extractThumbnail makes a new bitmap, so the full frame is recycled right
					// after to release its pixel memory.
					Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
					bitmap.recycle();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					thumbnailBitmap.recycle();
					rs = bos.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Two-pass decode: bounds only, then a sub-sampled full decode. The result is rotated to its
	 * EXIF orientation, center-cropped to a w×w square and compressed to JPEG at quality 80. Any
	 * Exception or OutOfMemoryError is caught and printed, and the method then returns null, as it
	 * does when the file is missing or cannot be decoded.
	 */
	public static byte[] loadBitmap(final String filepath, final int w, final int h) {
		byte[] rs = null;
		try {
			PathValidator.validatePath(filepath);
			File file = new File(filepath);
			if (file != null && file.exists()) {
				int rotation = getImageRotation(filepath);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels
				// are allocated, so the size is known before the real decode.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, opt);
				int bw = opt.outWidth;
				int bh = opt.outHeight;
				Log.log("FileTransferInfo: bitmap: ", bw, "x", bh);
				bw /= w;
				bh /= h;
				Log.log("FileTransferInfo: sub-sampling: ", bw, ":", bh);
				// The smaller of the two ratios is used, so the decoded image stays at least about
				// w×h. Example: a 4000×3000 photo with w = h = 32 gives 125 and 93, so 93; the
				// decoder rounds that down to the power of two 64 and produces about 62×46. For
				// images smaller than the target the ratio is 0, which the decoder treats like 1.
				int subSampling = Math.min(bw, bh);
				// A fresh Options object is used so the first pass's inJustDecodeBounds flag does
				// not carry over into the real decode.
				opt = new BitmapFactory.Options();
				opt.inSampleSize = subSampling;
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, opt);
				if (bitmap != null) {
					Bitmap rotated = rotate(bitmap, rotation, false);
					// The crop is always square with side w; h only shaped the sub-sampling above.
					Bitmap scaled = scaleAndCrop(rotated, w);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					scaled.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					scaled.recycle();
					rs = bos.toByteArray();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Reads EXIF orientation only for files whose MIME type is image/jpeg or image/jpg and maps
	 * the 90, 180 and 270 rotation tags to degrees. Every other tag value, an absent tag, a
	 * non-JPEG type or a failure reading EXIF gives 0.
	 */
	private static int getImageRotation(String filepath) {
		int rotation = 0;
		String type = UIController.getMimeTypeFromFile(filepath);
		if ("image/jpeg".equalsIgnoreCase(type) || "image/jpg".equalsIgnoreCase(type)) {
			try {
				ExifInterface exif = new ExifInterface(filepath);
				if (exif != null) {
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						rotation = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						rotation = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						rotation = 270;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rotation;
	}

	/**
	 * Builds a matrix that, when upsideDown is set, first mirrors vertically, then rotates by
	 * degree and translates, and renders a filtered copy through Bitmap.createBitmap. A null input
	 * returns null; callers here pass false for upsideDown.
	 */
	private static Bitmap rotate(Bitmap bitmap, float degree, boolean upsideDown) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		if (upsideDown) {
			mtx.preScale(1, -1);
		}
		mtx.postRotate(degree);
		mtx.postTranslate(h, 0);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * Center-crops the source to a square and draws it into a new size×size bitmap. Example: a
	 * 120×80 source gives offset (120 − 80) / 2 = 20 and a source rect from x 20 to 100 over the
	 * full height, which is then scaled to size×size.
	 */
	private static Bitmap scaleAndCrop(Bitmap src, int size) {
		int bitmw = src.getWidth();
		int bitmh = src.getHeight();
		Rect srcRect;
		Rect destRect = new Rect(0, 0, size, size);

		if (bitmw > bitmh) {
			int offset = (bitmw - bitmh) / 2;
			srcRect = new Rect(offset, 0, offset + bitmh, bitmh);

		} else {
			int offset = (bitmh - bitmw) / 2;
			srcRect = new Rect(0, offset, bitmw, offset + bitmw);
		}
		// RGB_565 has no alpha channel and uses 2 bytes per pixel; that is enough here because the
		// result is only compressed to JPEG.
		Bitmap rawBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(rawBitmap);
		Paint dstPaint = new Paint();
		// Bitmap filtering smooths the downscale; without it the small thumbnail shows aliasing.
		dstPaint.setFilterBitmap(true);
		canvas.drawBitmap(src, srcRect, destRect, dstPaint);

		return rawBitmap;
	}

	/**
	 * Thumbnails are sent only when the client config RCS_SEND_FT_THUMBNAIL equals "true",
	 * ignoring case; a missing value turns them off.
	 */
	private boolean shouldSendFtThumb(String filepath) {
		String isEnabled = getOblafenClient().getConfig("RCS_SEND_FT_THUMBNAIL");
		Log.logMessage("FileTransferSerializedServiceCarrier: RCS_SEND_FT_THUMBNAIL=", isEnabled);
		return "true".equalsIgnoreCase(isEnabled);
	}

	/**
	 * True when the MIME type derived from the path starts with "image/"; an unknown type (null)
	 * gives false.
	 */
	private static boolean isImageFile(String filepath) {
		boolean flag = false;
		String type = UIController.getMimeTypeFromFile(filepath);
		if (type != null && type.startsWith("image/")) {
			flag = true;
		}
		return flag;
	}

	private static boolean isVideoFile(String filepath) {
		boolean flag = false;
		String type = UIController.getMimeTypeFromFile(filepath);
		if (type != null && type.startsWith("video/")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns null whenever thumbnails are turned off in config; otherwise the bytes from
	 * loadBitmapWithType, which may still be null for other file types or unreadable files.
	 */
	private byte[] getThumbnail(String filepath) {
		byte[] thumb = null;
		if (shouldSendFtThumb(filepath)) {
			thumb = FileTransferSerializedServiceImpl.loadBitmapWithType(filepath, 32, 32);
		}
		return thumb;
	}

	/**
	 * Starts a one-to-one transfer natively with an optional thumbnail, then reads the new
	 * transfer back by its id to build the history entry. The image-share flag is passed to native
	 * code as 1 or 0, and the entry is stored under the recipient uri only when
	 * isSaveEntryToHistoryEnabled allows it.
	 */
	private HistoryEntry addFileInternal(final String uri, final String filepath, final boolean isImageShare) {
		int sendAsImageShare = isImageShare ? 1 : 0;
		byte[] thumb = getThumbnail(filepath);
		Log.logMessage("FileTransferSerializedServiceCarrier: addFileInternal: filepath=", filepath, ", isImageShare=", isImageShare, " thumbSize=",
				thumb == null ? "null" : thumb.length);
		String ftid = nativeAddFile(filepath, uri, sendAsImageShare, thumb);
		Log.logMessage("FileTransferSerializedServiceCarrier: addFile: ftid=", ftid);
		FileTransferInfo ftInfo = nativeGetTransfer(ftid);
		Log.logMessage("FileTransferSerializedServiceCarrier: addFile: info.isOutgoing=", ftInfo.isOutgoing, ", contributionId =", ftInfo.contributionId);
		HistoryEntry entry = ftInfo.toHistoryEntry(null);
		if (isSaveEntryToHistoryEnabled(isImageShare))
			historyService.addToHistory(uri, entry);
		return entry;
	}

	/**
	 * Sends one file to each uri inside the group session contributId and appends one entry per
	 * uri to results; nothing is written to history here. Only loadBitmap is used for the
	 * thumbnail, so video files get none. The method always returns true.
	 */
	private boolean sendFileToGroup(String[] uris, String filepath, String contributId, boolean isImageShare, ArrayList<HistoryEntry> results, boolean getContributionId) {
		int sendAsImageShare = isImageShare ? 1 : 0;
		byte[] thumb = shouldSendFtThumb(filepath) ? FileTransferSerializedServiceImpl.loadBitmap(filepath, 32, 32) : null;
		Log.logMessage("FileTransferSerializedServiceCarrier: sendFileToGroup: filepath=", filepath, ", isImageShare=", isImageShare, " thumbSize=",
				thumb == null ? "null" : thumb.length, " uris = ", uris.length);
		for (String uri : uris) {
			Log.logMessage("FileTransferSerializedServiceCarrier: sendFileToGroup: filepath=", filepath, " uri = ", uri, " contributId =", contributId,
					" sendAsImageShare =", sendAsImageShare, " thumb =", thumb);
			String ftid = nativeSendFileGroup(filepath, uri, contributId, sendAsImageShare, thumb);
			Log.logMessage("FileTransferSerializedServiceCarrier: sendFileToGroup: ftId=", ftid);
			FileTransferInfo ftInfo = nativeGetTransfer(ftid);
			HistoryEntry entry = ftInfo.toHistoryEntry(null);
			String originalMsgId = entry.msgId;
			// When the native info has no message id, the transfer id is used instead so the entry
			// can still be joined into the composite content string by addMultiple.
			boolean isBrokenMsgId = (entry.msgId == null || entry.msgId.length() == 0) ? true : false;
			if (isBrokenMsgId) {
				entry.msgId = ftid;
			}
			// Only set for a single send; with several sends the composite entry carries the
			// session id in content2 instead.
			if (getContributionId)
				entry.content2 = contributId;
			Log.logMessage("FileTransferSerializedServiceCarrier: sendFileToGroup: ftId=", ftid, ", info.ftId=", ftInfo.ftId, ", originalMsgId=", originalMsgId,
					", entry.msgId=", entry.msgId, ", isBrokenMsgId=", isBrokenMsgId);
			results.add(entry);
		}
		return true;
	}

	@Override
	public void cancel(final String ftid) {
		// Only asks the native layer to cancel; history and listeners are not changed in this
		// method.
		Log.logMessage("FileTransferSerializedServiceCarrier: cancel ftId=", ftid);
		this.nativeCancelTransfer(ftid);
	}

	/**
	 * History is updated before listeners run, so a listener that reads the entry by ftId sees the
	 * new state.
	 */
	private void fireFileTransferStateChangedEvent(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: firefileTransferStateChangedEvent: ftId=", info.ftId, ", file path=", info.filepath);
		updateFileTransferInfoHistory(info);
		// Listeners are copied to an array under the lock and called outside it, so a callback may
		// add or remove listeners without affecting this loop; each call is wrapped so one
		// throwing listener does not stop the others.
		final FileTransferListener[] list = getListeners();
		for (FileTransferListener aList : list) {
			try {
				aList.onFileTransferStateChanged(info.ftId);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * Same order as the state-changed event (history first, then a snapshot of listeners), but
	 * calls onFileTransferFailed.
	 */
	private void fireFileTransferFailedEvent(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: firefileTransferStateChangedEvent: ftId=", info.ftId, ", file path=", info.filepath);
		updateFileTransferInfoHistory(info);
		final FileTransferListener[] list = getListeners();
		for (FileTransferListener aList : list) {
			try {
				aList.onFileTransferFailed(info.ftId);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * Stores the final state, notifies listeners with the success flag and error code, then has
	 * successful incoming images scanned into the media store.
	 */
	private void fireOnFileTransferCompleteEvent(FileTransferInfo info, boolean isSuccess, int errorCode) {
		Log.logMessage("FileTransferSerializedServiceCarrier: fireOnFileTransferComplete: ftId=", info.ftId, ", isSuccess=", isSuccess, ", errorCode=", errorCode,
				", info.state=", info.state);
		updateFileTransferInfoHistory(info);
		final FileTransferListener[] list = getListeners();
		for (FileTransferListener aList : list) {
			try {
				aList.onFileTransferComplete(info.ftId, isSuccess, errorCode);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		addImageToGallary(info, isSuccess);
		broadCastIntent(-1);
	}

	private void addImageToGallary(FileTransferInfo info, boolean isSuccess) {
		try {
			if (isSuccess && info != null && !info.isOutgoing && info.filepath != null) {
				String fileExt = UIController.getFileExtension(info.filepath);
				String mimeType = UIController.getMimeType(fileExt);
				if (!TextUtils.isEmpty(fileExt) && mimeType != null && mimeType.startsWith("image/")) {
					MediaFileScanner.scanFile(context, info.filepath, mimeType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void broadCastIntent(int progress) {
	}

	/**
	 * Progress only goes to listeners; history is not touched for progress updates.
	 */
	private void fireFileTransferProgressEvent(String ftid, double progress) {
		FileTransferListener[] list = getListeners();
		for (FileTransferListener aList : list) {
			try {
				aList.onFileTransferProgress(ftid, progress);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		broadCastIntent((int) progress);
	}

	/**
	 * Appends to the bounded list, removing the oldest entry first when it already holds five, so
	 * it keeps the most recent five.
	 */
	public void addFakeFileTransferInfo(final FileTransferInfo info) {
		if (fakeFileTransferInfoList.size() >= MAX_FAKE_FILETRANSFER_INFO_SIZE) {
			fakeFileTransferInfoList.remove(0);
		}
		fakeFileTransferInfoList.add(info);
	}

	/**
	 * Linear search by transfer id that returns the first match or null; ftid must not be null
	 * because equals is called on it.
	 */
	private FileTransferInfo getFakeFtInfo(final String ftid) {
		FileTransferInfo ftInfo = null;
		for (FileTransferInfo info : fakeFileTransferInfoList) {
			if (ftid.equals(info.ftId)) {
				ftInfo = info;
				break;
			}
		}
		return ftInfo;
	}

	@Override
	public FileTransferInfo getFileTransferInfo(final String ftid) {
		// The native transfer wins; the bounded list in fakeFileTransferInfoList is checked only
		// when native returns null, and the result may still be null.
		FileTransferInfo ftInfo = nativeGetTransfer(ftid);
		if (ftInfo == null)
			ftInfo = getFakeFtInfo(ftid);
		Log.logMessage("FileTransferSerializedServiceCarrier: getFileTransferInfo ftId=", ftid, ", ftInfo=", ftInfo, ", ftInfo.isResume=",
				ftInfo == null ? "null" : ftInfo.isResume);
		return ftInfo;
	}

	/**
	 * Notifies listeners of a successful completion with error code 0 without touching history or
	 * running the gallery scan done by fireOnFileTransferCompleteEvent.
	 */
	public void triggerFileTransferCompletedEvent(FileTransferInfo info) {
		final FileTransferListener[] list = getListeners();
		for (FileTransferListener aList : list) {
			try {
				aList.onFileTransferComplete(info.ftId, true, 0);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void removeListener(final FileTransferListener l) {
		listeners.remove(l);
	}

	@Override
	public synchronized void addListener(final FileTransferListener l) {
		// Adding the same listener twice has no effect; equality is decided by the listener's
		// equals method.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized FileTransferListener[] getListeners() {
		// Returns a copy, which is what lets the fire methods iterate without holding the lock.
		return (FileTransferListener[]) listeners.toArray(new FileTransferListener[listeners.size()]);
	}

	@Override
	public void acceptIncoming(final String ftid, final String savePath) {
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: ", ftid, " path: ", savePath);
		// Looks up the stored entry so acceptInternal can tell a deferred download from a normal
		// accept.
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftid);
		acceptInternal(ftid, savePath, entry);
	}

	/**
	 * Accepts an incoming transfer either by deferred download or by a plain native accept, always
	 * into a path whose extension is lowercased. Afterwards it rereads the transfer and runs the
	 * state-change handler, which also fires completion when the state is 4; a null entry means a
	 * normal accept.
	 */
	private void acceptInternal(String ftid, String savePath, HistoryEntry entry) {
		boolean result;
		String saveAsPath = renameExtensionToLowerCase(savePath);
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: entry=", entry, ", saveAsPath=", saveAsPath);
		// An entry whose extra equals 8 takes the deferred path, which reads the download URL from
		// content4 and the IMDN id from content5.
		boolean isDeferredDownload = (entry != null && entry.extra == 8) ? true : false;
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: isDeferredDownload=", isDeferredDownload);
		if (isDeferredDownload) {
			String url = entry.content4;
			String imdnID = entry.content5;
			Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: ftId=", ftid, ", deferredUrl=", url, ", imdnID=", imdnID);

			result = nativeDownloadDeferred(ftid, entry.remoteUri, saveAsPath, url, imdnID);
		} else {
			Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: ftId=", ftid);
			result = nativeAcceptTransfer(ftid, saveAsPath);
		}
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptIncoming: result=", result);
		debugGetQueuedFTids();
		// Reread after the native call so listeners get the state the accept produced, not the
		// state held before it.
		FileTransferInfo info = getFileTransferInfo(ftid);
		if (info != null) {
			onFileTransferStateChange(info);
		}
	}

	/**
	 * Lowercases everything from the last '.' in the path onward, e.g. "/x/IMG_1.JPG" becomes
	 * "/x/IMG_1.jpg". A path with no dot, or null, is returned unchanged. The search covers the
	 * whole path, so a dot in a folder name with no extension after it lowercases the rest of the
	 * path.
	 */
	private String renameExtensionToLowerCase(String filepath) {
		if (filepath != null) {
			int index = filepath.lastIndexOf('.');
			if (index > -1 && index < filepath.length())
				filepath = filepath.substring(0, index) + filepath.substring(index).toLowerCase();
		}
		return filepath;
	}

	@Override
	public void rejectIncoming(String ftid) {
		FileTransferInfo info = getFileTransferInfo(ftid);
		// A native reject happens only for an incoming transfer in state 2. The info is then
		// reread, the state-changed event fires and the entry is marked read.
		if (info != null && info.state == 2 && !info.isOutgoing) {
			this.nativeRejectTransfer(ftid);
			info = getFileTransferInfo(ftid);
			fireFileTransferStateChangedEvent(info);
			debugGetQueuedFTids();
			markFileTransferAsRead(info);
		} else {
			// Otherwise only the stored entry changes: extra becomes 5, sharedNetwork becomes -1,
			// content6 is cleared (removing a "resumable" mark) and it is flagged read.
			final HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftid);
			if (entry != null) {
				entry.extra = 5;
				entry.sharedNetwork = -1;
				entry.content6 = null;
				entry.read = true;
				historyService.updateHistoryEntry(entry);
			}
		}
	}

	/**
	 * Marks the transfer's history entry read only if it exists and is still unread; a null info
	 * is ignored and exceptions are printed.
	 */
	private void markFileTransferAsRead(FileTransferInfo info) {
		if (info != null)
			try {
				HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, info.ftId);
				if (entry != null && !entry.read) {
					historyService.markAsRead(entry, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private void debugGetQueuedFTids() {
		// Only logs how many transfer ids the native layer currently reports; the ids themselves
		// are not used.
		String[] fids = nativeGetCallIds();
		Log.logMessage("FileTransferSerializedServiceCarrier: getQuenedFids: ", fids.length);
	}

	/**
	 * Merges the current native state into the existing history row for info.ftId and saves it. If
	 * no row exists, nothing is written and the miss is only logged, so incoming transfers must be
	 * added to history first, as onIncomingFileTransfer does.
	 */
	private void updateFileTransferInfoHistory(final FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: updateFileTransferInfoHistory: ftid: ", info.ftId, " state: ", info.state, " errorCode: ", info.errorCode, ", info.contributionId=",
				info.contributionId, " info.state = ", info.state);
		HistoryEntry oldPartialEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, info.ftId);
		if (oldPartialEntry == null) {
			Log.logMessage("FileTransferSerializedServiceCarrier: updateFileTransferInfoHistory: can not find entry: id=", info.ftId, " name: ", info.filename,
					" size: ", info.fileSize, " is outgoing: ", info.isOutgoing);
		} else {
			// toHistoryEntry with the old entry builds the updated row from both, so the merge
			// rules live in FileTransferInfo.
			HistoryEntry updatedEntry = info.toHistoryEntry(oldPartialEntry);
			Log.logMessage("FileTransferSerializedServiceCarrier: updateFileTransferInfoHistory: found entry  oldPartialEntry: oldPartialEntry.content2=", oldPartialEntry.content2,
					", updatedEntry.content2=", updatedEntry.content2);
			// For state 5 the native layer is asked whether the transfer can resume; content6
			// becomes "resumable" or is cleared, and resumeFileTransfer clears it again when
			// resuming fails.
			if (info.state == 5) {
				boolean canResume = nativeCanResume(info.ftId);
				Log.logMessage("FileTransferSerializedServiceCarrier: updateFileTransferInfoHistory: canResume=", canResume, ",  updatedEntry.content2=",
						updatedEntry.content2);
				if (canResume) {
					updatedEntry.content6 = "resumable";
				} else {
					updatedEntry.content6 = null;
				}
			}
			// Outgoing sticker transfers are stored as already read.
			if (isStickerFT(updatedEntry)) {
				if (updatedEntry.outgoing) {
					updatedEntry.read = true;
				}
			}
			boolean updated = historyService.updateHistoryEntry(updatedEntry);
			Log.logMessage("FileTransferSerializedServiceCarrier: updateFileTransferInfoHistory: found , is updated: ", updated, ", updatedEntry.content2=",
					updatedEntry.content2);
		}
	}

	@Override
	public boolean checkDiskSpace(String ftId, final String savePath) {
		boolean isSpaceAvailable = nativeDiskSpaceCheck(ftId, savePath);
		Log.logMessage("FileTransferSerializedServiceCarrier: checkDiskSpace: path=", savePath, ", isSpaceAvailable=", isSpaceAvailable);
		if (!isSpaceAvailable) {
			FileTransferInfo info = getFileTransferInfo(ftId);
			if (info != null) {
				onFileTransferFailed(info, 100);
			}
		}
		return isSpaceAvailable;
	}

	@Override
	public String[] getOngoingFileTransferList() {
		// Returns the native list of current transfer ids as-is.
		return nativeGetCallIds();
	}

	/**
	 * Handles a new incoming transfer: tries auto-accept, then either creates a history entry and
	 * thumbnail entry and notifies listeners, or, when a partial entry with the same message id
	 * already exists, only updates that row. Listeners hear about the incoming transfer only in
	 * the first case.
	 */
	private void onIncomingFileTransfer(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingFileTransfer: ftid=", info.ftId, " remoteUri=", info.remoteUri, ", remoteDisplayName=",
				info.remoteDisplayName, ", isGroupChat=", info.isGroupChat);
		Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingFileTransfer: ftid: ", info.ftId, " name: ", info.filename, " size: ", info.fileSize,
				" is outgoing: ", info.isOutgoing, " isImageShare: ", info.isImageShare, " thumb size: ", info.thumb == null ? " null" : info.thumb.length,
				", ftInfo.contributionId=", info.contributionId);
		// If auto-accept started the download, the info is reread so the history entry reflects
		// the accepted state.
		if (autoAcceptIfNecessary(info)) {
			info = getFileTransferInfo(info.ftId);
		}
		HistoryEntry oldPartialEntry = historyService.getParitalFileTransferHistoryFromMessageId(info.ftId);
		// Forced to incoming before any history entry is built, whatever the native info reported.
		info.isOutgoing = false;
		if (oldPartialEntry == null) {
			HistoryEntry entry = info.toHistoryEntry(null);
			// Image shares are stored as read.
			if (info.isImageShare) {
				entry.read = true;
			}
			// content2 gets the contribution id only when it belongs to a known group chat that
			// already has a history entry; otherwise it stays null and the entry is treated as
			// one-to-one.
			entry.content2 = getContributinIdForFileTransfer(info);
			Log.log("FileTransferSerializedServiceCarrier: onIncomingFileTransfer: entry.content2=", entry.content2);
			// Both the file entry and its thumbnail entry are skipped for image shares unless
			// RCS_IMAGE_SHARE_SAVE_TO_HISTORY is "1"; all other transfers are always saved.
			if (isSaveEntryToHistoryEnabled(info.isImageShare)) {
				historyService.addToHistory(entry.remoteUri, entry);
				historyService.addThumbnailsEntry(info.toThumbnailsEntry(null));
			}
			final FileTransferListener[] list = getListeners();
			for (FileTransferListener aList : list) {
				aList.onIncomingFileTransfer(info.ftId);
			}
		} else {
			updateFileTransferInfoHistory(info);
		}
	}

	/**
	 * Non-image-share transfers are always saved; image shares only when the config value is
	 * exactly "1", so a missing value means they are not saved.
	 */
	private boolean isSaveEntryToHistoryEnabled(boolean isImageShare) {
		if (isImageShare) {
			String imageShareSaveToHistoryConfig = getOblafenClient().getConfig("RCS_IMAGE_SHARE_SAVE_TO_HISTORY");
			return "1".equals(imageShareSaveToHistoryConfig);
		} else {
			return true;
		}
	}

	/**
	 * Returns the transfer's contribution id only if it matches one of the group chats from the
	 * group-chat service and HistoryHandler finds a group chat entry for that session; in every
	 * other case, including an exception, it returns null.
	 */
	private String getContributinIdForFileTransfer(FileTransferInfo info) {
		String contributinId = null;
		try {
			boolean isGroupChat = false;
			if (info.contributionId != null) {
				for (String id : rcsGroupChatServiceImpl.getAllGroupChats()) {
					if (info.contributionId.equals(id)) {
						isGroupChat = true;
						break;
					}
				}
			}
			Log.log("FileTransferSerializedServiceCarrier: onIncomingFileTransfer: found = ", isGroupChat, " contribId = ", info.contributionId);
			if (isGroupChat) {
				if (HistoryHandler.getGroupChatEntryBySession(getOblafenClient().getContentResolver(), getOblafenClient().getLocalUserUri(),
						info.contributionId) != null) {
					contributinId = info.contributionId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contributinId;
	}

	/**
	 * Accepts the pull natively, with no save path, only when file-transfer resume is enabled in
	 * the stack config, and returns that flag so the caller knows whether it was accepted.
	 */
	private boolean onIncomingFileTransferPull(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingFileTransferPull: ftid: ", info.ftId, " remoteUri: ", info.remoteUri, ", remoteDisplayName=",
				info.remoteDisplayName);
		Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingFileTransferPull: ftid: ", info.ftId, " name: ", info.filename, " size: ", info.fileSize,
				" is outgoing: ", info.isOutgoing, " isImageShare: ", info.isImageShare, " thumb size: ", info.thumb == null ? " null" : info.thumb.length);
		boolean isFileTransferResumeEnabled = getOblafenClient().getStackConfig().fileTransferResumeEnabled;
		Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingFileTransferPull: isFileTransferResumeEnabled: ", isFileTransferResumeEnabled);
		if (isFileTransferResumeEnabled) {
			nativeAcceptTransfer(info.ftId, null);
		}
		return isFileTransferResumeEnabled;
	}

	/**
	 * Returns true only when it actually started an accept through acceptInternal. Image shares
	 * and null info are never auto-accepted, and exceptions are caught and give false.
	 */
	private boolean autoAcceptIfNecessary(FileTransferInfo info) {
		try {
			if (info == null || info.isImageShare) {
				return false;
			}

			boolean userPrefFtAutoAccept = PreferencesController.getUserPrefFtAutoAccept(context);
			boolean isRoaming = NetworkAccessHelper.readRoaming(context);
			boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(context);
			boolean userAcceptWhileRoaming = PreferencesController.getUserPrefFtAutoAcceptOnRoaming(context);
			// The user's roaming preference is consulted only when roaming without Wi-Fi; e.g.
			// roaming on mobile data with that preference off gives false, while roaming on Wi-Fi
			// gives true.
			boolean acceptWhileRoaming = isRoaming && !isConnectedToWiFi ? userAcceptWhileRoaming : true;

			String acsPrefAutoAcceptFt = getOblafenClient().getConfig("RCS.FT_AUTO_ACCEPT");
			// A missing server value counts as enabled; any value other than "1" disables
			// auto-accept.
			boolean isAcsFtAutoAcceptEnabled = acsPrefAutoAcceptFt == null || "1".equals(acsPrefAutoAcceptFt);

			boolean isFileTypeBlocked = isFileTypeBlackListed(getOblafenClient().getStackConfig(), info.filepath);
			Log.logMessage("FileTransferSerializedServiceCarrier: autoAccept: isAcsFtAutoAcceptEnabled=", isAcsFtAutoAcceptEnabled, ", acsPrefAutoAcceptFt=",
					acsPrefAutoAcceptFt, ", userPrefAutoAcceptFt=", userPrefFtAutoAccept, ", isFileTypeBlocked=", isFileTypeBlocked, ", userAcceptWhileRoaming=",
					userAcceptWhileRoaming, ", acceptWhileRoaming=", acceptWhileRoaming, ", isRoaming=", isRoaming, ", isConnectedToWiFi=", isConnectedToWiFi);

			// Stickers are accepted whatever the user settings, roaming state or blacklist; other
			// files need all four conditions.
			final boolean shouldAutoAccept = isStickerFT(info) || (userPrefFtAutoAccept && isAcsFtAutoAcceptEnabled && acceptWhileRoaming && !isFileTypeBlocked);

			if (shouldAutoAccept) {
				final long ftAcceptMaxSize = getFtAutoAcceptMaxSize();
				Log.logMessage("FileTransferSerializedServiceCarrier: autoAcceptFileIfNecessary: ftAcceptMaxSize=", ftAcceptMaxSize, ", fileSize=", info.fileSize);
				// A limit of 0 means no size check; otherwise the file must be strictly smaller,
				// so a file of exactly 10485760 bytes is not auto-accepted under the default
				// limit.
				if (ftAcceptMaxSize == 0 || info.fileSize < ftAcceptMaxSize) {
					String filename = info.filename;
					if (filename != null) {
						// Only the last path component of the sender's filename is kept, so the
						// file is saved directly inside the incoming folder.
						filename = new File(filename).getName();
					}
					// An empty name, ".", or ".." is replaced with the localized unknown-file
					// name.
					if (TextUtils.isEmpty(filename) || ".".equals(filename) || "..".equals(filename)) {
						filename = context.getString(R.string.incoming_filetransfer_unknown);
					}
					String folder = getIncomingFilesFolder(context);
					// Adds a _2, _3… suffix when the name is already taken, so an existing file is
					// never overwritten.
					filename = getAvailableFilename(folder, filename);
					String savePath = folder + filename;
					HistoryEntry entry = info.toHistoryEntry(null);
					// A fresh entry is built from the info only to carry extra, content4 and
					// content5 into acceptInternal; it is not written to history here.
					acceptInternal(info.ftId, savePath, entry);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Combines the server limit (RCS.FT_WARN_SIZE in KB, default 10240, times 1024L so the product
	 * is a long) with the user's limit in bytes. Server 0: the user value is returned unchanged.
	 * User 0: the server value is used. Both set: the smaller. Example: default 10485760 and a
	 * user limit of 5242880 give 5242880; a result of 0 means no limit.
	 */
	private long getFtAutoAcceptMaxSize() {
		long acsFtAcceptMaxSize = getOblafenClient().getIntConfig("RCS.FT_WARN_SIZE", 10240) * 1024L;
		long userPrefFtAcceptMaxSize = PreferencesController.getUserPrefFtAutoAcceptMaxSize(context);
		Log.logMessage("FileTransferSerializedServiceCarrier: getFtAutoAcceptMaxSize: acsFtAcceptMaxSize=", acsFtAcceptMaxSize, ", userPrefFtAcceptMaxSize=",
				userPrefFtAcceptMaxSize);
		if (acsFtAcceptMaxSize == 0) {
			// no limitation
		} else if (userPrefFtAcceptMaxSize == 0) {
			userPrefFtAcceptMaxSize = acsFtAcceptMaxSize;
		} else {
			userPrefFtAcceptMaxSize = Math.min(userPrefFtAcceptMaxSize, acsFtAcceptMaxSize);
		}
		return userPrefFtAcceptMaxSize;
	}

	private static String getIncomingFilesFolder(Context context) {
		// Incoming files are saved in a folder named after the app's name string under /sdcard/,
		// with a trailing slash so names can be appended directly.
		return "/sdcard/" + context.getString(R.string.app_name) + "/";
	}

	/**
	 * Tries the name as given, then "name_2.ext", "name_3.ext" and so on until no file exists.
	 * Example: "photo.jpg" already taken gives "photo_2.jpg"; "notes" with no dot gives "notes_2".
	 * The split is taken from the original name on every pass, so suffixes do not pile up.
	 */
	private static String getAvailableFilename(String folder, String filename) {
		String result = filename;
		int count = 2;
		while (new File(folder + result).exists()) {
			String postfix = null;
			int pos = filename.lastIndexOf('.');
			String prefix = (pos < 0) ? filename : filename.substring(0, pos);
			if (pos >= 0) {
				postfix = filename.substring(pos);
			}
			result = prefix + "_" + count;
			if (postfix != null) {
				result += postfix;
			}
			++count;
		}
		return result;
	}

	@Override
	public void acceptLocationPull(final String sessionId, final String contentType, final double latitude, final double longitude) {
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptLocationPull: sessionId=", sessionId);
		boolean isAccepted = nativeAcceptLocationPull(sessionId, contentType, latitude, longitude);
		Log.logMessage("FileTransferSerializedServiceCarrier: acceptLocationPull: isAccepted=", isAccepted);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_LOCATION_PULL, sessionId);
		if (isAccepted) {
			if (entry != null) {
				int deleted = historyService.deleteEntry(entry);
				Log.logMessage("FileTransferSerializedServiceCarrier: acceptLocationPull: deleted=", deleted);
				HistoryEntry historyEntry = new HistoryEntry();
				historyEntry.outgoing = true;
				LocationShareInfo shareInfo = new LocationShareInfo(sessionId, entry.remoteUri, null, latitude, longitude, 100.0);
				historyService.addLocationToHistory(shareInfo, historyEntry);
			}
		} else if (entry != null) {
			Log.logMessage("FileTransferSerializedServiceCarrier: acceptLocationPull: send a simple location share");
			this.sendLocationShare(entry.remoteUri, contentType, latitude, longitude);
			historyService.deleteEntry(entry);
		}
	}

	@Override
	public void rejectLocationPull(final String sessionId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: rejectLocationPull: sessionId=", sessionId);
		nativeRejectLocationRequest(sessionId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_LOCATION_PULL, sessionId);
		if (entry != null) {
			entry.extra = 3;
			historyService.updateHistoryEntry(entry);
		}
	}

	@Override
	public void sendShareLocationToGroup(String sessionId, String description, double latitude, double longitude) {
		Log.logMessage("FileTransferSerializedServiceCarrier: sendShareLocationToGroup: sessionId=", sessionId, ", placeType=", description, ", lat=", latitude,
				", lng=", longitude);
		String _sessionId = nativeShareLocationToGroup(sessionId, description, latitude, longitude, 100.0);
		LocationShareInfo shareInfo = new LocationShareInfo(_sessionId, null, description, latitude, longitude, 100.0);
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.outgoing = true;
		historyEntry.content2 = sessionId;
		historyService.addLocationToHistory(shareInfo, historyEntry);
		Log.logMessage("FileTransferSerializedServiceCarrier: sendShareLocationToGroup: msgId=", _sessionId);
	}

	@Override
	public void resumeFileTransfer(String ftId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: resumeFileTransfer: ftId=", ftId);
		FileTransferInfo info = nativeResumeFileTransfer(ftId);
		Log.logMessage("FileTransferSerializedServiceCarrier: resumeFileTransfer: result: info=", info);
		if (info == null) {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_FILE_TRANSFER, ftId);
			if (entry != null) {
				entry.content6 = null;
				entry.sharedNetwork = -1;
				historyService.updateHistoryEntry(entry);
			}
		} else {
			onFileTransferProgress(info);
		}
	}

	/**
	 * A loaded thumbnail is handled as a plain state change: history update, then listener
	 * callback.
	 */
	private void onFileTransferThumbLoaded(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferThumbLoaded: state=", info.state);
		fireFileTransferStateChangedEvent(info);
	}

	private void onFileTransferStateChange(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferStateChange: state=", info.state, ", isOutgoing=", info.isOutgoing, ", isResume=",
				info.isResume, ", ftInfo.contributionId=", info.contributionId);
		fireFileTransferStateChangedEvent(info);
		// State 4 additionally fires a successful completion with error code -1, which also runs
		// the gallery scan.
		if (info.state == 4) {
			fireOnFileTransferCompleteEvent(info, true, -1);
		}
		debugGetQueuedFTids();
	}

	private void onFileTransferProgress(FileTransferInfo info) {
		fireFileTransferProgressEvent(info.ftId, info.getTransferProgress());
	}

	private void onFileTransferFailed(FileTransferInfo info, int errorCode) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferFailed: ftid: ", info.ftId, " errorCode: ", errorCode);
		// Error code 10 is not reported as a failure: the transfer is added to history as a read
		// entry and no listener is called.
		if (errorCode == 10) {
			onFileTransferMissed(info);
		} else {
			// Code 100 (set by checkDiskSpace) is copied into info.errorCode before history is
			// updated, so the stored entry records it.
			if (errorCode == 100) {
				info.errorCode = errorCode;
			}
			fireFileTransferStateChangedEvent(info);
			fireOnFileTransferCompleteEvent(info, false, errorCode);
			// State 8 also fires the failed event on top of the state and completion events.
			if (info.state == 8) {
				Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferFailed: ftid: ", info.ftId, " FAILED AND DIFFERED ");
				if (IS_DOWNLOAD_AGAIN)
					fireFileTransferFailedEvent(info);
			}
		}
	}

	/**
	 * Adds a new history entry built from the info and marked read under the remote uri; no
	 * existing entry is looked up or updated.
	 */
	private void onFileTransferMissed(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferMissed: errorCode=", info.errorCode);
		HistoryEntry entry = info.toHistoryEntry(null);
		entry.read = true;
		historyService.addToHistory(info.remoteUri, entry);
	}

	private void onLocationPushRequest(final String remoteUri, final String sessionId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPushReceived: remote=", remoteUri, ", session=", sessionId);
		// Incoming location pushes are accepted at once without asking the user.
		nativeAcceptLocationPush(sessionId);
	}

	/**
	 * Stores the received location as an incoming entry through addLocationToHistory, which builds
	 * it from the info.
	 */
	private void onLocationPushComplete(LocationShareInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPushComplete: remote=", info.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = false;
		historyService.addLocationToHistory(info, entry);
	}

	@Deprecated
	private void onLocationPushReceived(LocationShareInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPushReceived: remote=", info.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = false;
		historyService.addLocationToHistory(info, entry);
	}

	/**
	 * Records an incoming location request as an unread TYPE_LOCATION_PULL entry keyed by session
	 * id; acceptLocationPull and rejectLocationPull find it by that id later.
	 */
	private void onLocationPullRequest(final String remoteUri, final String sessionId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPullRequest: remoteUri=", remoteUri, ", session=", sessionId);
		HistoryEntry entry = new HistoryEntry();
		entry.type = HistoryEntry.TYPE_LOCATION_PULL;
		entry.outgoing = false;
		entry.msgId = sessionId;
		entry.remoteUri = remoteUri;
		entry.timestamp = System.currentTimeMillis();
		entry.read = false;
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPullRequest: entry.remoteUri=", entry.remoteUri, ", entry.type=", entry.type,
				", entry.content2 = ", entry.content2, ", entry.read = ", entry.read);
		historyService.addToHistory(remoteUri, entry);
	}

	/**
	 * Sets extra to 2 on the outgoing location entry for the session, if one exists.
	 */
	private void onLocationShareSuccessful(final String remoteUri, final String sessionId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationShareSuccessful: remoteUri=", remoteUri, ", sessionId=", sessionId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_LOCATION, sessionId);
		if (entry != null) {
			entry.extra = 2;
			historyService.updateHistoryEntry(entry);
		}
	}

	/**
	 * Sets extra to 1 on the location entry for the session, if one exists.
	 */
	private void onLocationShareFailed(final String remoteUri, final String sessionId) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationShareFailed: remoteUri=", remoteUri, ", sessionId=", sessionId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_LOCATION, sessionId);
		if (entry != null) {
			entry.extra = 1;
			historyService.updateHistoryEntry(entry);
		}
	}

	/**
	 * The matching pull request gets extra 4, and the received location is added as a separate
	 * incoming entry even when no request entry is found.
	 */
	private void onLocationPulled(LocationShareInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onLocationPulled: remoteUri=", info.remoteUri);
		String sessionId = info.shareId;
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_LOCATION_PULL, sessionId);
		if (entry != null) {
			entry.extra = 4;
			historyService.updateHistoryEntry(entry);
		}
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.outgoing = false;
		historyService.addLocationToHistory(info, historyEntry);
	}

	/**
	 * The group contribution id goes into content2 so the entry is filed under that group
	 * conversation; extra is set to 2.
	 */
	private void onGroupLocationPushed(String grChContributionID, LocationShareInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onGroupLocationPushed: grChContribId=", grChContributionID, " remoteUri=", info.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = false;
		entry.extra = 2;
		entry.content2 = grChContributionID;
		historyService.addLocationToHistory(info, entry);
	}

	/**
	 * The IMDN message id is only logged; the entry is stored with extra 2 and no content2, so it
	 * is filed as one-to-one.
	 */
	private void onChatLocationPushed(String imdnMessageId, LocationShareInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onChatLocationPushed: remoteUri=", info.remoteUri, ", imdnMessageId=", imdnMessageId);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = false;
		entry.extra = 2;
		historyService.addLocationToHistory(info, entry);
	}

	private void onFileTransferDeferredState(FileTransferInfo info) {
		Log.logMessage("FileTransferSerializedServiceCarrier: onFileTransferDeferredState: state = ", info.state);
		// Passes the deferred state through the normal state-change handling, so state 4 still
		// produces a completion event.
		if (info != null) {
			onFileTransferStateChange(info);
		}
	}

	@Override
	public String sendLocationShare(String remoteUri, String contentType, double latitude, double longitude) {
		Log.logMessage("FileTransferSerializedServiceCarrier: sendLocationShare");
		String sessionId = nativePushLocation(remoteUri, contentType, latitude, longitude);
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.outgoing = true;
		LocationShareInfo shareInfo = new LocationShareInfo(sessionId, remoteUri, contentType, latitude, longitude, 100.0);
		historyService.addLocationToHistory(shareInfo, historyEntry);
		return sessionId;
	}

	@Override
	public String sendLocationShareToChat(String remoteUri, String jstrName, double latitude, double longitude) {
		Log.logMessage("FileTransferSerializedServiceCarrier: sendLocationShareToChat: jstrName=", jstrName);
		String sessionId = nativeShareLocationToChat(remoteUri, jstrName, latitude, longitude, 100.0);
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.outgoing = true;
		LocationShareInfo shareInfo = new LocationShareInfo(sessionId, remoteUri, jstrName, latitude, longitude, 100.0);
		historyService.addLocationToHistory(shareInfo, historyEntry);
		Log.logMessage("FileTransferSerializedServiceCarrier: sendLocationShareToChat: sessionId =", sessionId);
		return sessionId;
	}

	@Override
	public String sendLocationPull(final String remoteUri) {
		Log.logMessage("FileTransferSerializedServiceCarrier: sendLocationPull: remoteUri=", remoteUri);
		String sessionId = nativePullLocation(remoteUri);
		HistoryEntry historyEntry = new HistoryEntry();
		historyEntry.type = HistoryEntry.TYPE_LOCATION_PULL;
		historyEntry.msgId = sessionId;
		historyEntry.remoteUri = remoteUri;
		historyEntry.timestamp = System.currentTimeMillis();
		historyService.addToHistory(remoteUri, historyEntry);
		return sessionId;
	}

	@Override
	public boolean isFtHttpAvailable() {
		Log.logMessage("FileTransferSerializedServiceCarrier: isFtHttpAvailable=", isFtHttpAvailable);
		return isFtHttpAvailable;
	}

	/**
	 * Group transfers without a contribution id are dropped; all others go through the normal
	 * incoming path. Any Throwable is caught so a failure here is only printed.
	 */
	private void onIncomingGroupFile(FileTransferInfo ftInfo) {
		try {
			Log.logMessage("FileTransferSerializedServiceCarrier: onIncomingGroupFile: ftInfo=", ftInfo, ", contribId=", ftInfo.contributionId);
			if (ftInfo.contributionId != null) {
				onIncomingFileTransfer(ftInfo);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	@Override
	public String addFileToGroupChat(final String groupChatContribId, final String filepath) {
		Log.logMessage("FileTransferSerializedServiceCarrier: addFileToGroupChat: groupChatContribId=", groupChatContribId, ", filepath=", filepath);
		byte[] thumb = getThumbnail(filepath);
		String ftId = nativeSendGroupFile(groupChatContribId, filepath, thumb);
		FileTransferInfo ftInfo = nativeGetTransfer(ftId);
		Log.logMessage("FileTransferSerializedServiceCarrier: addFileToGroupChat: ftId=", ftId, ", ftInfo=", ftInfo);
		if (ftInfo != null) {
			Log.logMessage("FileTransferSerializedServiceCarrier: addFileToGroupChat: info.isOutgoing=", ftInfo.isOutgoing, ", contributionId =",
					ftInfo.contributionId, ", IMDN=", ftInfo.IMDN);
			String remoteUri = getOblafenClient().getLocalUserUri();
			HistoryEntry entry = ftInfo.toHistoryEntry(null);
			entry.content2 = ftInfo.contributionId;
			historyService.addToHistory(remoteUri, entry);
		}
		return ftId;
	}

	/**
	 * True when the info's filename starts with "sticker"; null info or an empty filename gives
	 * false. Exceptions are caught and printed, which leaves the result false.
	 */
	public static boolean isStickerFT(FileTransferInfo ftInfo) {
		boolean isSticker = false;
		try {
			if (ftInfo != null && !TextUtils.isEmpty(ftInfo.filename)) {
				if(!TextUtils.isEmpty(ftInfo.filename)) {
					isSticker = ftInfo.filename.startsWith(STICKER_FLAG);
				}
				Log.log("FileTransferSerializedServiceCarrier: isStickerFT: isSticker = ", isSticker, " fileName =", ftInfo.filename,
						" info.filename.startsWith(STICKER_FLAG) =",ftInfo.filename.startsWith(STICKER_FLAG));
			}
			Log.log("FileTransferSerializedServiceCarrier: isStickerFT: isSticker = ", isSticker, " info.filepath =", ftInfo.filepath, " info.state = ",
					ftInfo.state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSticker;
	}

	/**
	 * Only TYPE_FILE_TRANSFER entries are checked: the last path component of entry.content must
	 * start with "sticker". Exceptions are caught and printed, and then the result is false.
	 */
	public static boolean isStickerFT(HistoryEntry entry) {
		boolean isSticker = false;
		try {
			if (entry != null && !TextUtils.isEmpty(entry.content) && entry.type == HistoryEntry.TYPE_FILE_TRANSFER) {
				String exitName = new File(entry.content).getName();
				if(!TextUtils.isEmpty(exitName)) {
					isSticker = exitName.startsWith(STICKER_FLAG);
				}
				Log.log("FileTransferSerializedServiceCarrier: isStickerFT: isSticker = ", isSticker, " fileName =", exitName,
						" fileName.startsWith(STICKER_FLAG) =", exitName.startsWith(STICKER_FLAG));
			}
			Log.log("FileTransferSerializedServiceCarrier: isStickerFT: isSticker = ", isSticker, " entry.content =", entry.content, " entry.msgType =",
					entry.type, " entry.extra = ", entry.extra);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSticker;
	}

	private void onUnknownFileTransferFailed(String ftid, int errorCode) {
	}

	/**
	 * Takes the extension from the file name, drops a leading dot if present and compares it
	 * without case against FILE_TRANSFER_BLACK_LIST; e.g. "a.DCF" matches. A null name or an empty
	 * extension is never blocked.
	 */
	private boolean isFileTypeBlackListed(StackConfig stackConfig, String filepath) {
		String filename = UIController.getFileName(filepath);
		if (filename == null) {
			return false;
		}
		String fileExt = UIController.getFileExtension(filename);
		if (fileExt == null || fileExt.length() == 0) {
			return false;
		}
		if (fileExt.charAt(0) == '.') {
			fileExt = fileExt.substring(1);
		}
		for (String ext : FILE_TRANSFER_BLACK_LIST) {
			if (ext.equalsIgnoreCase(fileExt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Methods implemented in native code; the String parameters named filepath on the transfer
	 * methods receive transfer ids from the callers in this class.
	 */
	private static native boolean nativeInit();

	private static native void nativeAttach(Object obj, Object fobj);

	private static synchronized native void nativeDetach(Object obj);

	private native String nativeStateToString(int state);

	private native String nativeAddFile(String filepath, String remoteUri, int sendAsImageShare, byte[] thumb);

	private native boolean nativeCancelTransfer(String filepath);

	private native FileTransferInfo nativeGetTransfer(String filepath);

	private native FileTransferInfo nativeGetResumableTransfer(String contribId);

	private native boolean nativeIsFtHttpAvailable();

	private native boolean nativeAcceptTransfer(String filepath, String savePath);

	private native boolean nativeRejectTransfer(String filepath);

	private native FileTransferInfo nativeResumeFileTransfer(String filepath);

	private native String nativeSendGroupFile(String groupChatContribId, String filepath, byte[] thumb);

	/**
	 * The parameter named altitude receives the latitude from acceptLocationPull.
	 */
	private native boolean nativeAcceptLocationPull(String sessionId, String contentType, double altitude, double longitude);

	private native void nativeRejectLocationRequest(String sessionId);

	private native String nativePullLocation(String remoteUrl);

	private native String nativePushLocation(String remoteUrl, String contentType, double latitude, double longitude);

	private native boolean nativeAcceptLocationPush(String sessionId);

	private native String nativeShareLocationToChat(String remoteUrl, String description, double latitude, double longitude, double accuracy);
	
	private native String nativeShareLocationToGroup(String contributionId, String description, double latitude, double longitude, double accuracy);

	private native String nativeSendFileGroup(String groupChatContribId, String filepath, String remoteUri, int sendAsImageShare, byte[] thumb);

	private native boolean nativeDiskSpaceCheck(String filepath, String savePath);

	private native String[] nativeGetCallIds();

	private native boolean nativeDownloadDeferred(String ftId, String deferredUrl, String imdnID, String filename, String savePath);

	private native boolean nativeCanResume(String filepath);
}
