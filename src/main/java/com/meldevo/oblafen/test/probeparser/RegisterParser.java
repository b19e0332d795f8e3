/*
 * Builds a RegisterRunnable from a Register tag's attributes. Only repeat and interval are
 * accepted, with defaults of 1 and 100. Any unknown attribute, unparsable number or out-of-range
 * value is rethrown unchecked, and ProbeParser's catch turns it into a null test case.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.RegisterRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class RegisterParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
		
		// initialisation

		int numberOfRepetitions = 1;
		long interval = 100;

		// retrieve attributes
		try {
			Iterator<Map.Entry<String, String>> attrs = node.attributes.entrySet().iterator();
			while (attrs.hasNext()) {
				Map.Entry<String, String> attr = attrs.next(); 
				// Key names are compared case-sensitively, so Repeat is rejected.
				if (!(attr.getKey().equals("repeat") || attr.getKey().equals("interval"))) {
					throw new Exception();
				}
			}

			// get repeat attribute
			String tmp = (String) node.attributes.get("repeat");
			if (tmp != null) {
				numberOfRepetitions = Integer.parseInt(tmp);
				// -1 passes this check while -2 and below fail; a parseInt failure on text such as
				// abc reaches the same catch.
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

		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		
		Log.log("RegisterParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: "+ interval);
		return new RegisterRunnable(numberOfRepetitions, interval);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
