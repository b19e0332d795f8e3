/*
 * Fans out media-part updates. For each message in msgs whose isUpdated() is true, each of its
 * MediaUpdateResult entries except the one with content id "<smil>" produces an onUpdateMedia call
 * to every non-null listener. Each call carries the row id, message type, content, old and new
 * part URIs, the new media and the token.
 */
package com.pelvatix.bvolte.mms.db;

import com.shared.util.log.core.Logger;

import java.util.ArrayList;
import java.util.Collection;

/*package*/ class MessageDbUpdateMediaNotifier implements Runnable {

    /*package*/ final MessageDb messageDb;
    /*package*/ final ArrayList msgs;
    /*package*/ final MessageType type;
    /*package*/ final Object token;

    /*package*/ MessageDbUpdateMediaNotifier(final MessageDb msgDb,
                                   final ArrayList msgs,
                                   final MessageType type,
                                   final Object tk) {
        messageDb = msgDb;
        this.msgs = msgs;
        this.type = type;
        token = tk;
    }

    public void run() {
        Logger.debug(MessageDb.cls, "updateMedia: notifying: msgs = " + msgs);

        // The listener set is fetched once, before the loops, and reused for every message and
        // part.
        final Collection listeners =
            messageDb.getListeners(false, null);
        for (final Object msgObj : msgs) {
            // msgs is a raw list, so each element is cast to MediaUpdateData.
            final MediaUpdateData msg = (MediaUpdateData)msgObj;
            if (msg.isUpdated()) {
                for (final Object upObj : msg.updates) {
                    final MediaUpdateResult up = (MediaUpdateResult)upObj;
                    // Example: two updated messages with three and one parts, one of them
                    // "<smil>", and two listeners give (3 + 1 - 1) x 2 = 6 calls.
                    if (!up.contentId.equals("<smil>")) {
                        for (final Object obj : listeners) {
                            final MessageStoreListener listener =
                                (MessageStoreListener)obj;
                            if (listener != null) {
                                try {
                                    listener.onUpdateMedia
                                        (msg.rowId, type, msg.content,
                                         up.contentId, up.oldPartUri,
                                         up.newPartUri, msg.newMsgMedia,
                                         token);
                                } catch (final Throwable e) {
                                    Logger.error(MessageDb.cls, e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
