/*
 * Names the five call states, from INCOMING through HIDDEN.
 */
package com.meldevo.beam.views;

public enum CallState
{
    INCOMING, IN_CALL, CALLING, HOLD, HIDDEN
}
