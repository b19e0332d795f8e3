/*
 * Runs the platform logcat tool as a child process that writes to a file under the app's external
 * files directory, with one file per instance. startCapture and stopCapture start and end that
 * process and set the capturing flag.
 */
package com.oblafen.service.logging;

import android.content.Context;

import com.meldevo.utils.Log;
import com.meldevo.utils.PathValidator;

import java.io.File;
import java.io.IOException;

public class LogCapture {
	private static final String TAG = LogCapture.class.getSimpleName();
	private final Context context;
	private Process logcatProcess;
	private String logFilePath = null;
	private boolean capturing;

	public LogCapture(Context context) {
		this.context = context;

		final long time = System.currentTimeMillis();

		File externalStorageDir = context.getExternalFilesDir(null);

		String extFileRootDir = "/sdcard";
		// Falls back to "/sdcard" when external storage is unavailable, giving
		// "/sdcard/joyn_log_<millis>.log".
		if (externalStorageDir != null)
			extFileRootDir = externalStorageDir.getAbsolutePath();

		logFilePath = extFileRootDir + "/joyn_log_" + time + ".log";

		Log.debug(TAG, "Log File = ", logFilePath);
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public void startCapture() throws IOException {
		Log.debug(TAG, "startCapture: m_isCapturing=" + capturing);

		// A second start while capturing does nothing, so at most one logcat process runs per
		// instance; the old file is deleted so each start begins a fresh log.
		if (!capturing) {
			PathValidator.validatePath(logFilePath);
			new File(logFilePath).delete();
			logcatProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-f", logFilePath });
			capturing = true;
			Log.debug(TAG, "Log File capturing started");
		}
	}

	public boolean isCapturing() {
		return capturing;
	}

	public void stopCapture() {

		// Calling stop when not capturing only clears the flag.
		if (logcatProcess != null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
		capturing = false;
		Log.debug(TAG, "Log File capturing stopped");
	}

}
