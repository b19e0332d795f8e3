/*
 * Plain holder pairing a message body with a validUntil value.
 */
package com.meldevo.oblafen.im;

class InstantMessagingServiceImpl$MessageFilter {
    String body;
    long validUntil;

    InstantMessagingServiceImpl$MessageFilter() {
    }
}
