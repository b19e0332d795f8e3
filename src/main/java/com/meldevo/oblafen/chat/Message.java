package com.meldevo.oblafen.chat;

/**
 * A sent chat message waiting in the push fallback queue until its expiry time in milliseconds.
 */
class Message {

    final String remoteUri;
    final String messageId;
    final String content;
    /**
     * Absolute time in milliseconds since the epoch, compared with System.currentTimeMillis.
     */
    final long expiry;

    Message(String remoteUri, String messageId, String content, long expiry) {
        this.remoteUri = remoteUri;
        this.messageId = messageId;
        this.content = content;
        this.expiry = expiry;
    }
}
