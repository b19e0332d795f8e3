/*
 * Carries one test element's attributes, which the parsers read as String keys mapping to String
 * values.
 */
package com.meldevo.oblafen.test.probeparser;

import java.util.HashMap;

public class Node {
    public HashMap attributes;

    public Node(HashMap attributes) {
        this.attributes = attributes;
    }
}
