/*
 * Asks the system media scanner to index one file. scanFile or startScan opens a
 * MediaScannerConnection; the connected callback then submits the path and MIME type, since the
 * connection must be up first. The completion callback closes the connection once the reported
 * path equals the stored one exactly.
 */
package com.meldevo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection connection;
	
	private final String filePath;
	private final String mimeType;
	
	public static void scanFile(Context context, String filePath, String mimeType) {

		MediaFileScanner scanner = new MediaFileScanner(context, filePath, mimeType);
		scanner.startScan();
	}
	
	public MediaFileScanner(Context context, String filePath, String mimeType) {
		
		this.filePath = resolveSdcardPath(filePath);
		this.connection = new MediaScannerConnection(context, this);
		this.mimeType = mimeType;
	}

	/**
	 * Every "/sdcard/" is swapped for the external storage directory with a trailing slash, not
	 * only a leading one: "/sdcard/a.jpg" becomes "/storage/emulated/0/a.jpg" when that directory
	 * is "/storage/emulated/0". A null path throws.
	 */
	private static String resolveSdcardPath(String filePath) {

		if (filePath.startsWith("/sdcard/")) {

			String sdCard = Environment.getExternalStorageDirectory().toString();
			if (!sdCard.endsWith("/")) {
				sdCard += "/";
			}

			filePath = filePath.replace("/sdcard/", sdCard);
		}

		return filePath;
	}


	public void startScan() {
		
		Log.logMessage("MediaScannerConnectionClientImpl: startScan: filepath=", filePath);
		connection.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {

		Log.logMessage("MediaScannerConnectionClientImpl: onMediaScannerConnected");
		connection.scanFile(filePath, mimeType);
	}

	/** This is called when scan is completed */
	@Override
	public void onScanCompleted(String path, Uri uri) {
		
		Log.logMessage("MediaScannerConnectionClientImpl: onScanCompleted: path=", path);
		if (filePath.equals(path)) {
			
			connection.disconnect();
		}
	}
}
