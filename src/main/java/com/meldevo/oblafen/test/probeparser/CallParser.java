/*
 * Builds a CallRunnable from a call test node's attributes and accepts only repeat, interval,
 * duration and recipient. Missing numeric attributes take defaults, and out-of-range values or
 * unknown keys throw. A missing recipient returns null instead of a runnable.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.CallRunnable;
import com.meldevo.oblafen.test.proberunnable.Test;
import com.meldevo.utils.Log;

import java.util.Map;
import java.util.Set;

public class CallParser implements ParserInterface {

    @Override
    public Test parse(Node node) {
        try {
            Set set = node.attributes.entrySet();
            // Any key outside the four allowed names throws, so one misspelt attribute fails the
            // whole node.
            for (Object o : set) {
                Map.Entry me = (Map.Entry) o;
                if (!((String) me.getKey()).equals("repeat") && !((String) me.getKey()).equals("interval") && !((String) me.getKey()).equals("duration") && !((String) me.getKey()).equals("recipient"))
                    throw new Exception();
            }


            int numberOfRepetitions = 1;//default
            if (node.attributes.get("repeat") != null) {
                numberOfRepetitions = Integer.parseInt((String) node.attributes.get("repeat"));
                // Values down to -1 are accepted, and -2 or lower throws; a non-numeric string
                // throws NumberFormatException from parseInt.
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

            long duration = 10;//default
            if (node.attributes.get("duration") != null) {
                duration = Long.parseLong((String) node.attributes.get("duration"));
                if(duration < 0) {
                    throw new Exception();
                }
            }

            String uri = (String) node.attributes.get("recipient");

            CallRunnable callRunnable;
            // With no recipient the method returns null rather than throwing, so callers must
            // check for it.
            if (uri != null) {
                Log.log("CallParser: parse: numberOfRepetitions: " + numberOfRepetitions + " interval: " + interval + " duration: " + duration + " uri: " + uri);
                callRunnable = new CallRunnable(duration, uri, numberOfRepetitions, interval);
            } else {
                Log.log("CallParser: parse: error");
                callRunnable = null;
            }

            return callRunnable;
        }
        catch(Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates unchanged,
        // while the caller's throw spares it a return statement.
        throw (T) thrown;
    }
}
