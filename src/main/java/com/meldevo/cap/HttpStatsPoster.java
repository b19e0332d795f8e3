/*
 * Sends data to a CAP server over HTTP in two ways. postStatistic posts a JSON stats report as a
 * URL-encoded form through Apache HttpClient. post and postDebugLog send a multipart/form-data
 * upload through HttpURLConnection, with device details and, optionally, zipped log files.
 * getCapBaseUrl reads the base URL and API version from the client config, or from preferences
 * when there is no client, and stores the version in the static apiVersion2 flag. getEndpoints
 * reads that flag to choose the path set, so the base URL must be resolved before the endpoints
 * are chosen.
 */
package com.meldevo.cap;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.logging.BugReport;
import com.oblafen.service.logging.PackageUtils;
import com.oblafen.service.support.DebugPostInfo;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.TrustManager;

import oblafen.OblafenClient;
import oblafen.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpStatsPoster {
	/**
	 * Written by getCapBaseUrl when it reads the config and read by getEndpoints; it is true until
	 * then, so PhpEndpoints are chosen by default.
	 */
	private static boolean apiVersion2 = true;

	public static String getCapBaseUrl(final Context context,
			final OblafenClient client) {
		boolean clientIsNull = false;
		String result = null;
		String baseUrl = null;
		String apiVersion = null;
		try {
			// With no client, both values come from stored preferences instead of the client's
			// config.
			if (client == null) {
				clientIsNull = true;
				apiVersion = PreferencesController.getPreference(context,
						"Cap.ApiVersion", null);
				baseUrl = PreferencesController.getPreference(context,
						"Cap.BaseUrl", null);
			} else {
				baseUrl = client.getConfig("Cap.BaseUrl");
				apiVersion = client.getConfig("Cap.ApiVersion");
			}

			// Any value other than "2", including null, selects LegacyEndpoints.
			apiVersion2 = "2".equals(apiVersion);

			if (baseUrl != null) {
				/* Normalize trailing '/' */
				if (!baseUrl.endsWith("/")) {
					baseUrl += "/";
				}

				String tmp = baseUrl.toLowerCase();
				if (!(tmp.startsWith("http://") || tmp.startsWith("https://"))) {
					baseUrl = "http://" + baseUrl;
				}
			}

			Log.logMessage("CapUtilities: getCapBaseUrl: client is null: ",
					clientIsNull, ", baseUrl=", baseUrl);
			result = baseUrl;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// result stays null if anything above throws, so callers get null rather than an
		// exception.
		return result;
	}

	/**
	 * Get endpoints to use, defaults to PHP ones, and check if in client config
	 * Cap.ApiVersion = 2, if not use legacy ones.
	 */
	private static CapEndpoints getEndpoints() {
		if (apiVersion2) {
			return new PhpEndpoints();
		}
		return new LegacyEndpoints();
	}

	/**
	 * Sends the data to CAP over http.
	 */
	public static boolean postStatistic(final String baseUrl,
			final JSONObject jObject) {
		boolean success = false;
		try {
			// An empty or null base URL returns false without sending any request.
			if (!TextUtils.isEmpty(baseUrl)) {
				final CapEndpoints endpoints = getEndpoints();
				final String urlStr = baseUrl + endpoints.getStatsPath();
				// The form body is "Action=post" plus "report=" followed by the JSON text,
				// URL-encoded by UrlEncodedFormEntity.
				final List<NameValuePair> nvpair = new ArrayList<NameValuePair>(
						2);
				nvpair.add(new BasicNameValuePair("Action", "post"));
				Log.log("CapUtilities: postStatistic: jObject.tostring="
						+ jObject.toString());

				nvpair.add(new BasicNameValuePair("report", jObject.toString()));
				success = postData(urlStr, nvpair);
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		}
		return success;
	}

	/**
	 * Returns true only for HTTP status 200 and false for any other status; connection errors
	 * throw IOException to the caller.
	 */
	private static boolean postData(final String url,
			final List<NameValuePair> params) throws IOException {

		Log.log("CapUtilities: postData: url=", url);
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost post = new HttpPost(url);
		final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
		post.setEntity(entity);

		Log.log("CapUtilities: postData: request: contentType =",
				entity.getContentType());
		final HttpResponse response = httpclient.execute(post);
		Log.log("CapUtilities: postData: response =",
				response.getStatusLine().toString());

		final StatusLine statusLine = response.getStatusLine();
		// Reads the whole response body in order to log it, which consumes the entity.
		Log.log("CapUtilities: " + EntityUtils.toString(response.getEntity()));

		final boolean statsMsgSent = (statusLine != null && statusLine
				.getStatusCode() == 200);

		return statsMsgSent;
	}

	private static final TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager() };

	/**
	 * Writes one multipart file part: the boundary line, a Content-Disposition header naming the
	 * field and the filename sent to the server, a blank line, the file bytes and a closing CRLF.
	 * filename2 is the file actually read: an app-private file via openFileInput when a context is
	 * given, otherwise a filesystem path.
	 */
	private static void writeFileField(final Context context,
			final DataOutputStream request, final String boundary,
			final String filefield, final String filename,
			final String filename2) throws IOException {
		request.writeBytes("--");
		request.writeBytes(boundary);
		request.writeBytes("\r\n");

		request.writeBytes("Content-Disposition: form-data;name=\"");
		request.writeBytes(filefield);
		request.writeBytes("\"; filename=\"");
		request.writeBytes(filename);
		request.writeBytes("\"");
		request.writeBytes("\r\n");
		request.writeBytes("\r\n");

		FileInputStream fileStream = null;
		if (context == null) {
			fileStream = new FileInputStream(filename2);
		} else {
			fileStream = context.openFileInput(filename2);
		}

		final byte[] buf = new byte[5 * 1024];
		int readed = 0;
		// Copies in 5 KB chunks until read returns -1; a zero-length read writes nothing and the
		// loop continues.
		while (readed > -1) {
			readed = fileStream.read(buf);
			if (readed > 0) {
				request.write(buf, 0, readed);
			}
		}
		fileStream.close();
		request.writeBytes("\r\n");
	}

	/**
	 * Writes one text part in the same layout, sending a null value as the literal text "null".
	 * writeBytes keeps only the low byte of each char, so non-ASCII text is altered.
	 */
	private static void writeFormField(final DataOutputStream request,
			final String boundary, final String name, final String value)
			throws IOException {
		request.writeBytes("--");
		request.writeBytes(boundary);
		request.writeBytes("\r\n");

		request.writeBytes("Content-Disposition: form-data;name=\"");
		request.writeBytes(name);
		request.writeBytes("\"");
		request.writeBytes("\r\n");
		request.writeBytes("\r\n");
		request.writeBytes(value == null ? "null" : value);
		request.writeBytes("\r\n");
	}

	/**
	 * Tries three sources in turn: DeviceController, then ClientSession, then the last known URI
	 * saved in preferences. Each step is guarded, so a failure falls through to the next source.
	 */
	private static String getLocalUri(final Context context) {
		String localUri = null;
		try {
			localUri = DeviceController.getInstance().getLocalUserUri();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		if (localUri == null) {
			try {
				localUri = ClientSession.getInstance().getLocalUserUri();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		if (localUri == null) {
			try {
				localUri = PreferencesController.getPreference(context,
						"HIDDEN_PREF_LAST_KNOWN_LOCAL_URI", null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		// Keeps only the username part of the URI; if parsing fails, the full string is returned
		// instead.
		if (localUri != null) {
			try {
				final Uri uri = new Uri(localUri);
				localUri = uri.getUsername();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return localUri;
	}

	/**
	 * Prefers the DeviceController client and falls back to the ClientSession one; getCapBaseUrl
	 * then also refreshes apiVersion2. Returns null on failure.
	 */
	private static String getBaseUrl(final Context context) {
		String baseUrl = null;
		try {
			OblafenClient client = DeviceController.getOblafenClient();
			if (client == null) {
				client = ClientSession.getClient();
			}
			baseUrl = HttpStatsPoster.getCapBaseUrl(context, client);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return baseUrl;
	}

	/**
	 * Sends the debug report of a probe run to CAP, as a bug report titled and described by it.
	 */
	public static void post(final Context context, final DebugPostInfo info)
			throws IOException {
		// context must be non-null, because its package name is used to look up the app version.
		final BugReport report = new BugReport();
		report.summary = info.title;
		// Example: description "D", primaryId "P" and configValue "C" give "D\r\n## posted by:
		// P\r\nC".
		report.description = info.description + "\r\n## posted by: "
				+ info.primaryId + "\r\n" + info.configValue;
		report.appVersion = PackageUtils.getVersionName(context,
				context.getPackageName());
		report.logFiles = info.logFiles;
		report.includeLogs = info.attachLogs;
		postDebugLog(context, report);
	}

	/**
	 * Sends a debug data report to CAP.
	 */
	public static void postDebugLog(final Context context,
			final BugReport report) throws IOException {
		// Resolving the base URL first sets apiVersion2, so getEndpoints below picks the path set
		// that matches this client's config.
		final String baseUrl = getBaseUrl(context);
		if (TextUtils.isEmpty(baseUrl)) {
			Log.logMessage("CapUtilities: postDebugLog: null base url, abort");
			return;
		}
		final CapEndpoints endpoints = getEndpoints();
		final String urlStr = baseUrl + endpoints.getDebugPath();
		// Each part starts with "--" followed by this boundary, and the body ends with the
		// boundary wrapped in "--".
		final String boundary = "*****MyMultiPartBoundary";
		final String twoHyphens = "--";

		Log.logMessage("CapUtilities: postDebugLog: urlStr=", urlStr);

		final URL url = new URL(urlStr);

		final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false); // Don't use a cached Copy
		conn.setRequestMethod("POST");

		conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + boundary);

		conn.connect();

		final DataOutputStream request = new DataOutputStream(
				conn.getOutputStream());

		String machine = "Android_" + Build.MANUFACTURER + "_" + Build.MODEL
				+ "_" + Build.DEVICE;
		String systemVersion = "" + Build.VERSION.SDK_INT;
		final String version = report.appVersion;
		String userId = getLocalUri(context);

		Log.logMessage("CapUtilities: postReportToCAP: myselfUri=", userId);

		// Parts go out in a fixed order. title is left out when empty and userid when null, while
		// other null values are sent as "null".
		writeFormField(request, boundary, "machine", machine);
		writeFormField(request, boundary, "systemVersion", systemVersion);
		writeFormField(request, boundary, "description", report.buildDescription(context));
		if (!TextUtils.isEmpty(report.summary)) {
			writeFormField(request, boundary, "title", report.summary);
		}
		writeFormField(request, boundary, "bundle", report.getStackConfigProduct());
		writeFormField(request, boundary, "version", version);
		writeFormField(request, boundary, "revision", report.nativeVersion);
		if (userId != null) {
			writeFormField(request, boundary, "userid", userId);
		}

		// When logs are requested, three kinds of file are zipped into the app-private
		// summit_log.zip and sent as the usrfile part. These are the report's log files, the last
		// pcap file named in preferences, and the ANR traces file when it exists.
		if (report.includeLogs) {
			final List<String> logFiles = new ArrayList<String>();
			if ((report != null) && (report.logFiles != null)) {
				for (final String onefile : report.logFiles) {
					Log.logMessage(
							"CapUtilities: postReport: adding log file: ",
							onefile);
					logFiles.add(onefile);
				}
			}
			String pcapFilename;

			try {
				pcapFilename = PreferencesController.getPreference(context,
						"HIDDEN_LAST_USED_PCAP_FILE", null);

				Log.logMessage("CapUtilities: postReport: pcapFilename=",
						pcapFilename);
				if (pcapFilename != null) {
					logFiles.add(pcapFilename);
					try {
						final OblafenClient client = DeviceController
								.getOblafenClient();
						if (client != null) {
							// The capture is stopped here, before zipLogFiles below reads the pcap
							// file.
							client.stopPcapTrace();
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}

				final String anrTracesTxt = "/data/anr/traces.txt";
				if (anrTracesTxt != null && new File(anrTracesTxt).exists()) {
					logFiles.add(anrTracesTxt);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			zipLogFiles(context, logFiles, "summit_log.zip");

			writeFileField(context, request, boundary, "usrfile",
					"summit_log.zip", "summit_log.zip");
		}

		// Closing delimiter: "--", the boundary, then "--", with no trailing CRLF.
		request.writeBytes(twoHyphens);
		request.writeBytes(boundary);
		request.writeBytes(twoHyphens);

		request.flush();
		request.close();

		// getInputStream throws IOException for an HTTP error status, which propagates to the
		// caller. Otherwise up to 1024 bytes of the reply are read and dropped before the status
		// is logged.
		final DataInputStream inStream = new DataInputStream(
				conn.getInputStream());
		final byte[] buffer = new byte[1024];
		inStream.read(buffer, 0, 1024);
		inStream.close();
		Log.logMessage("CapUtilities: post debug: status code = "
				+ conn.getResponseCode());
	}

	/**
	 * Writes every listed file into the app-private zipFilename, replacing any earlier copy;
	 * failures are printed, not thrown.
	 */
	private static void zipLogFiles(final Context context,
			final List<String> logFiles, final String zipFilename) {
		try {
			Log.logMessage("CapUtilities: zipFilename = " + zipFilename);
			final FileOutputStream dest = context.openFileOutput(zipFilename,
					Context.MODE_PRIVATE);
			final ZipOutputStream out = new ZipOutputStream(
					new BufferedOutputStream(dest));
			final byte data[] = new byte[2048];

			int count;
			for (final String filepath : logFiles) {
				Log.logMessage("CapUtilities: Compress: Adding:" + filepath);

				// Null paths are skipped.
				if (filepath == null) {
					continue;
				}

				try {
					final FileInputStream fi = new FileInputStream(filepath);
					final BufferedInputStream origin = new BufferedInputStream(
							fi, 2048);
					// Entries are named by the text after the last '/', so "/data/anr/traces.txt"
					// becomes "traces.txt". A second file with the same name fails in putNextEntry
					// and is skipped by the catch below.
					final ZipEntry entry = new ZipEntry(filepath
							.substring(filepath.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					while ((count = origin.read(data, 0, 2048)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			// Closing the stream writes the zip directory; without it the file is not a valid
			// archive.
			out.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
