/*
 * Logs, under the caller's tag, a message saying the named method is not implemented.
 */
package com.meldevo.android.verizon.ims.api.utils;

import com.meldevo.utils.Log;

public class MethodUtils {

	public static void redirectToNotImplementedMethod(final String tag,
			final String method) {
		Log.logMessage(tag, "Method " + method + " not implemented");
	}
}
