/*
 * Builds the root ProbeRunner from the TestCase tag. Its only allowed attribute is
 * waitForCallBack, which defaults to 10 * 1000 = 10000 and must not be negative. Any other
 * attribute or a bad value is rethrown unchecked to ProbeParser.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Iterator;
import java.util.Map;

public class TestCaseParser implements ParserInterface {

	@Override
	public Test parse(Node node) {
		
			// initialisation

			long waitForCallBack = 10 * 1000;

			// retrieve attributes
			try {
				// check if all attributes are recognized
				Iterator<Map.Entry<String, String>> attrs = node.attributes.entrySet().iterator();
				while (attrs.hasNext()) {
					Map.Entry<String, String> attr = attrs.next(); 
					if (!(attr.getKey().equals("waitForCallBack"))) {
						throw new Exception();
					}
				}

				// get waitForCallBack attribute
				String tmp = (String) node.attributes.get("waitForCallBack");
				if (tmp != null) {
					// parseLong rejects text such as 5s with a NumberFormatException, which takes
					// the same rethrow path.
					waitForCallBack = Long.parseLong(tmp);
					if (waitForCallBack < 0) {
						throw new Exception();
					}
				}

			} catch (Exception e) {
				throw sneakyThrow(e);
			}
			
			Log.log("TestCaseParser: parse: waitForCallBack: " + waitForCallBack);
			return new ProbeRunner(waitForCallBack);
		
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
