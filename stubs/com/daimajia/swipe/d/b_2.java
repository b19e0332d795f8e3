/*
 * Replacement for the swipe mode of the AndroidSwipeLayout library (com.daimajia.swipe), under the
 * obfuscated name the app uses: Single keeps at most one row of a list open.
 */
package com.daimajia.swipe.d;

public enum b_2 {
    /**
     * The library's Multiple mode is not offered here.
     */
    Single
}
