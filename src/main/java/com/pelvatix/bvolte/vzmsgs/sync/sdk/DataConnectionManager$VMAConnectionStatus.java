/*
 * Connection state that DataConnectionManager keeps to detect changes between polls.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

enum VMAConnectionStatus {
    CONNECTED, DISCONNECETD;
}
