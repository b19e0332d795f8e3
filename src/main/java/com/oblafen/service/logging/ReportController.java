/*
 * Posts a bug report as a multipart form over HTTPS: text fields first, then one zip of the
 * gathered logs when logs are requested, then the closing boundary. zipLogFiles writes the zip
 * into the app's private files directory, and writeFileField reads it back from there under the
 * same name, so the two must agree on it. The response body is read and dropped, and only the
 * status code is logged.
 */
package com.oblafen.service.logging;

import android.content.Context;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import oblafen.OblafenClient;

public class ReportController {

	private static final String TAG = ReportController.class.getSimpleName();
	private final Context	context;

	public ReportController(final Context context) {
		this.context = context;
	}

	/**
	 * Writes one part: boundary line, disposition header, blank line, value, CRLF. writeBytes
	 * keeps only the low eight bits of each char, and a null value is sent as the text "null".
	 */
	private void writeFormField(DataOutputStream dos, String boundary, String fieldName, String value) throws IOException {
		dos.writeBytes("--");
		dos.writeBytes(boundary);
		dos.writeBytes("\r\n");
		dos.writeBytes("Content-Disposition: form-data;name=\"");
		dos.writeBytes(fieldName);
		dos.writeBytes("\"");
		dos.writeBytes("\r\n");
		dos.writeBytes("\r\n");
		dos.writeBytes(value == null ? "null" : value);
		dos.writeBytes("\r\n");
	}

	private void writeFileField(DataOutputStream dos, String boundary, String fieldName, String filePath) throws IOException {
		dos.writeBytes("--");
		dos.writeBytes(boundary);
		dos.writeBytes("\r\n");

		dos.writeBytes("Content-Disposition: form-data;name=\"");
		dos.writeBytes(fieldName);
		dos.writeBytes("\";"+" filename=\"");
		dos.writeBytes(filePath);
		dos.writeBytes("\"");
		dos.writeBytes("\r\n");
		dos.writeBytes("\r\n");

		// openFileInput resolves the name inside the app's private files directory and rejects
		// path separators, so only a bare name such as "app_log.zip" works.
		FileInputStream fileInputStream = context.openFileInput(filePath);

		int bytesRead = 0;
		byte[] buffer = new byte[5 * 1024];

		// Copies in 5 KB chunks until read returns -1; zero-length reads write nothing.
		while (bytesRead > -1) {
			bytesRead = fileInputStream.read(buffer);
			if (bytesRead > 0)
				dos.write(buffer, 0, bytesRead);
		}

		fileInputStream.close();
		dos.writeBytes("\r\n");
	}

	/**
	 * Submits the bug report to the bug tracker
	 * 
	 * @param report
	 *            The bug report
	 * @throws IOException
	 *             On error
	 */
	public void postReport(final BugReport report) throws IOException {
		// Initializing the request
		HttpsURLConnection request = (HttpsURLConnection) new URL("https://bugtracker.example/project/post_bug.php").openConnection();

		String boundary = "*****MyMultiPartBoundary";

		request.setDoInput(true);
		request.setDoOutput(true);
		request.setUseCaches(false);

		request.setRequestMethod("POST");
		// This boundary separates every part and forms the closing marker, each time prefixed by
		// "--".
		request.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		// The method and headers must be set before connect, since the connection rejects them
		// afterwards.
		request.connect();

		DataOutputStream dos = new DataOutputStream(request.getOutputStream());

		writeFormField(dos, boundary, "user_id", "80");
		writeFormField(dos, boundary, "summary", report.summary);
		writeFormField(dos, boundary, "description", report.buildDescription(context));
		writeFormField(dos, boundary, "client_version", report.appVersion);
		writeFormField(dos, boundary, "svn_version", report.nativeVersion);
		writeFormField(dos, boundary, "severity", report.severity);

		if (report.includeLogs) {
			// write the log file
			List logs = new ArrayList();
			
			// Gathers the report's own files, then the last pcap file named in preferences, then
			// the ANR traces when present. An exception while gathering is printed, and the zip is
			// still built from what was added so far.
			if (report != null && report.logFiles != null) {
				for (String logFile: report.logFiles) {
					Log.info("ReportController: postReport: adding log file: ", logFile);
					logs.add(logFile);
				}
			}
			
			try {
				String lastPcapFilename = PreferencesController.getPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", null);
				Log.info("ReportController: postReport: pcapFilename=", lastPcapFilename);
				if (lastPcapFilename != null) {
					logs.add(lastPcapFilename);
					try {
						// Stops the running pcap trace before its file is zipped.
						OblafenClient client = DeviceController.getOblafenClient();
						if (client != null)
							client.stopPcapTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ("/data/anr/traces.txt" != null && new File("/data/anr/traces.txt").exists())
					logs.add("/data/anr/traces.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
			zipLogFiles(logs, "app_log.zip");
			writeFileField(dos, boundary, "file", "app_log.zip");
		}

		// The closing "--boundary--" marker ends the multipart body and must follow every part.
		dos.writeBytes("--");
		dos.writeBytes(boundary);
		dos.writeBytes("--");

		dos.flush();
		dos.close();

		// getInputStream throws IOException for an error status such as 404 or 500, so such
		// failures leave postReport before the status is logged.
		DataInputStream dis = new DataInputStream(request.getInputStream());

		byte[] response = new byte[1024];
		// Reads at most 1024 bytes of the response and discards them.
		dis.read(response, 0, 1024);

		dis.close();

		int status = request.getResponseCode();
		android.util.Log.d(TAG, "ReportController: postReport: status code = " + status);
	}

	/**
	 * Builds a zip with one entry per readable file, named by the part after the last '/', so
	 * "/data/anr/traces.txt" becomes "traces.txt". Each call truncates the previous zip. Null
	 * paths are skipped, and a per-file error is printed and leaves that file out, so the zip can
	 * be empty.
	 */
	public void zipLogFiles(List/* <String> */ logFiles, String zipFileName) {
		try {
			android.util.Log.d(TAG, "zipFilename = " + zipFileName);

			final int bufferLen = 2048;

			FileOutputStream dest = context.openFileOutput(zipFileName, Context.MODE_PRIVATE);

			ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(dest));

			byte data[] = new byte[bufferLen];

			Iterator it = logFiles.iterator();

			while (it.hasNext()) {
				String filePath = (String) it.next();

				android.util.Log.d(TAG, "Compress: Adding:" + filePath);

				if (filePath == null)
					continue;
				try {

					// Paths here are opened as ordinary files, unlike writeFileField, which reads
					// from the private files directory.
					FileInputStream fi = new FileInputStream(filePath);
					BufferedInputStream origin = new BufferedInputStream(fi, bufferLen);
					// Two paths ending in the same name make putNextEntry throw a duplicate-entry
					// ZipException, caught below, so the later file is left out.
					ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
					zip.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, bufferLen)) != -1) {
						zip.write(data, 0, count);
					}
					origin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			zip.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
