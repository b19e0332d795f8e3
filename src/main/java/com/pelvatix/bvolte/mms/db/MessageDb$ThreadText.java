package com.pelvatix.bvolte.mms.db;

/**
 * The text of a thread's newest message, from which its snippet is made.
 */
class MessageDb$ThreadText {
    final String subject;
    final String body;
    final String extra;

    /**
     * Values are kept as given; null fields are not replaced here.
     */
    MessageDb$ThreadText(String subject, String body, String extra) {
        this.subject = subject;
        this.body = body;
        this.extra = extra;
    }
}
