/*
 * Implementations turn one Node's attribute map into a Test.
 */
package com.meldevo.oblafen.test.probeparser;

import com.meldevo.oblafen.test.proberunnable.Test;

public interface ParserInterface {
    public Test parse(Node node);
}
