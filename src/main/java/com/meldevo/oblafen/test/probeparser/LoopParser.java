/*
 * Turns a loop node's attributes into a ProbeRunner and accepts only repeat, interval and
 * sendContinously, with defaults of 1, 100 and false. Unknown keys, a repeat below -1 or a
 * negative interval throw, as do numbers that fail to parse.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.ProbeRunner;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Set;

public class LoopParser implements ParserInterface {

    /*<TEST type="loop" repeat="1" interval="150">*/
    @Override
    public Test parse(Node node) {
        try {
            Set set = node.attributes.entrySet();
            for (Object o : set) {
                Map.Entry me = (Map.Entry) o;
                // The key is matched exactly as spelt, sendContinously; any other spelling counts
                // as unknown and throws.
                if (!((String) me.getKey()).equals("repeat") && !((String) me.getKey()).equals("interval") && !((String) me.getKey()).equals("sendContinously"))
                    throw new Exception();
            }

            int numberOfRepetitions = 1;//default
            if (node.attributes.get("repeat") != null) {
                numberOfRepetitions = Integer.parseInt((String) node.attributes.get("repeat"));
                if(numberOfRepetitions < -1) {
                    throw new Exception();
                }
            }

            long interval = 100; //default
            if (node.attributes.get("interval") != null) {
                interval = Long.parseLong((String) node.attributes.get("interval"));
                if(interval < 0) {
                    throw new Exception();
                }
            }

            boolean sendEndlessly = false;
            if (node.attributes.get("sendContinously") != null) {
                // Only "true" in any case turns this on; other values leave it false without an
                // error.
                sendEndlessly = Boolean.parseBoolean((String) node.attributes.get("sendContinously"));
            }//else use default if not specified

            Log.log("LoopParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " sendContinously: " + Boolean.toString(sendEndlessly));
            // The flag goes to ProbeRunner as its third argument, after the repeat count and the
            // interval.
            return new ProbeRunner(numberOfRepetitions, interval, sendEndlessly);

        }
        catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the caught Throwable leaves parse unchanged without a
        // throws clause.
        throw (T) thrown;
    }
}
