/*
 * Builds an ImapSyncRunnable from a node whose only allowed attributes are repeat, interval and
 * fetchAll, using defaults of 1, 100 and false when they are absent. Any unknown key or
 * out-of-range number throws.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ImapSyncRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Set;

public class ImapSyncParser implements ParserInterface {
    @Override
    public Test parse(Node node) {
        try {
            Set set = node.attributes.entrySet();
            for (Object o : set) {
                Map.Entry me = (Map.Entry) o;
                if (!((String) me.getKey()).equals("repeat") && !((String) me.getKey()).equals("interval") && !((String) me.getKey()).equals("fetchAll"))
                    throw new Exception();
            }

            int numberOfRepetitions = 1;//default
            if (node.attributes.get("repeat") != null) {
                numberOfRepetitions = Integer.parseInt((String) node.attributes.get("repeat"));
                // Accepts -1 and above; a repeat of -2 or lower is rejected.
                if(numberOfRepetitions < -1) {
                    throw new Exception();
                }
            }

            long interval = 100; //default
            // A negative interval throws, while zero passes.
            if (node.attributes.get("interval") != null) {
                interval = Long.parseLong((String) node.attributes.get("interval"));
                if(interval < 0) {
                    throw new Exception();
                }
            }

            boolean fetchAll = false;
            if (node.attributes.get("fetchAll") != null) {
                // parseBoolean yields true only for "true" in any letter case; any other text
                // gives false rather than an error.
                fetchAll = Boolean.parseBoolean((String) node.attributes.get("fetchAll"));
            }//else use default if not specified

            Log.log("ImapSyncParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " fetchAll: " + Boolean.toString(fetchAll));
            return new ImapSyncRunnable(numberOfRepetitions, interval, fetchAll);

        }
        catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the caught Throwable is rethrown as it is, whether
        // checked or not.
        throw (T) thrown;
    }
}
