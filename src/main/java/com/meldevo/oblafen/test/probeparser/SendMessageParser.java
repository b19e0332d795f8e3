/*
 * Builds a SendMessageRunnable from a SendMessage tag's repeat, interval, content, recipients and
 * parallel attributes. Unknown attribute names or bad numbers are rethrown unchecked, while a
 * missing recipients attribute yields null instead.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.SendMessageRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class SendMessageParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
		

		// initialisation

		int numberOfRepetitions = 1;
		long interval = 100;
		String content = null;
		String uri = null;
		boolean parallel = true;

		// retrieve attributes
		try {
			Iterator<Map.Entry<String, String>> attrs = node.attributes.entrySet().iterator();
			while (attrs.hasNext()) {
				Map.Entry<String, String> attr = attrs.next();
				if (!(attr.getKey().equals("repeat") || attr.getKey().equals("interval") || attr.getKey().equals("content") || attr.getKey().equals("recipients") || 
						attr.getKey().equals("parallel"))) {
					throw new Exception();
				}
			}

			// get content attribute
			content = (String) node.attributes.get("content");
			// An absent content becomes the empty string rather than an error.
			if (content == null) {
				content = "";
			}

			// get repeat attribute
			String tmp = (String) node.attributes.get("repeat");
			if (tmp != null) {
				// The defaults are repeat 1 and interval 100. repeat must be -1 or more and
				// interval 0 or more.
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

			// get parallel attribute
			tmp = (String) node.attributes.get("parallel");
			if (tmp != null) {
				// Only true in any letter case sets this; other text, such as 1, gives false.
				parallel = Boolean.parseBoolean(tmp);
			}
			
			// get uri attribute
			uri = (String) node.attributes.get("recipients");

		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		
		SendMessageRunnable runnable = null;
		
		if (uri == null) {
			Log.log("SendMessageParser: parse: error");
		} else {
			// Split on commas with no trimming: "x,y" gives two recipients, and "x,,y" gives x, an
			// empty entry and y.
			String[] tmp = uri.split(",");
			
			Log.log("SendMessageParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: "+ interval + " content: " + content + " uri: " + uri + " parallel: " + Boolean.toString(parallel));
			runnable = new SendMessageRunnable(content, tmp, numberOfRepetitions, interval, parallel);
		}

		
		return runnable;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
