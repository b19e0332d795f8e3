/*
 * Builds a VideoCallRunnable from a VideoCall tag. repeat, interval and duration default to 1, 100
 * and 10. Unlike the message and file parsers, it takes a single recipient attribute and passes it
 * on as is, without comma splitting.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.oblafen.test.proberunnable.VideoCallRunnable;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class VideoCallParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
			
			// initialisation
			int numberOfRepetitions = 1;
			long interval = 100;
			long duration = 10;
			String uri = null;

			// retrieve attributes
			try {
				Iterator<Map.Entry<String, String>> attrs = node.attributes.entrySet().iterator();
				while (attrs.hasNext()) {
					Map.Entry<String, String> attr = attrs.next();
					// The accepted name is recipient, singular; recipients, as used by the other
					// tags, is rejected here.
					if (!(attr.getKey().equals("repeat") || attr.getKey().equals("interval") || attr.getKey().equals("duration") || attr.getKey().equals("recipient"))) {
						throw new Exception();
					}
				}

				// get repeat attribute
				String tmp = (String) node.attributes.get("repeat");
				if (tmp != null) {
					numberOfRepetitions = Integer.parseInt(tmp);
					if (numberOfRepetitions < -1) {
						throw new Exception();
					}
				}

				// get interval attribute
				tmp = (String) node.attributes.get("interval");
				if (tmp != null) {
					interval = Long.parseLong(tmp);
					if (interval < 0) {
						throw new Exception();
					}
				}

				// get duration attribute
				tmp = (String) node.attributes.get("duration");
				if (tmp != null) {
					// A duration of 0 is accepted; only negative values fail.
					duration = Long.parseLong(tmp);
					if (duration < 0) {
						throw new Exception();
					}
				}

				// get recipient attribute
				uri = (String) node.attributes.get("recipient");

			}  catch (Exception e) {
				throw sneakyThrow(e);
			}
			
			VideoCallRunnable runnable = null;
			
			// Without a recipient, null is returned, and ProbeParser's later getTestUUID call on
			// it then fails the whole parse.
			if (uri == null) {
				Log.log("VideoCallParser: parse: error");
			}
			else {
				Log.log("VideoCallParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: "+ interval + " duration: " + duration + " uri: " + uri);
				runnable = new VideoCallRunnable(duration, uri, numberOfRepetitions, interval);
			}
			
			return runnable;
		
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
