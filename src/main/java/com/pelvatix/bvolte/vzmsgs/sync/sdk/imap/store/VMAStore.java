package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;

import com.sun.mail.iap.ProtocolException;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;

/**
 * The message store on the server, reached over IMAP with its extensions:
 * <ul>
 * <li>SELECT answers the highest primary and secondary change numbers (MCR) and the change counts
 * of the auto-reply and auto-forward settings as OK response codes
 * ([HIGHESTXMCR n], [HIGHESTSMCR n], [AUTOREPLYCHANGECOUNT n], [AUTOFWDCHANGECOUNT n]);</li>
 * <li>XCONV LIST / XCONV FETCH list the conversations and the messages of one;</li>
 * <li>XCHANGEDSINCE lists the messages changed after given MCRs, each FETCH response with the
 * items XMCR, SMCR, MESSAGE-ID and REPORTS;</li>
 * <li>XIDLE waits for changes (XUPDATE) and typing events (XTYPE);</li>
 * <li>XTYPE tells the recipients that the user is typing.</li>
 * </ul>
 */
public interface VMAStore {
    /**
     * Connects, logs in and selects the mailbox. The answer carries the MCRs to sync from.
     */
    VmaSelectResponse login() throws ProtocolException, IOException;

    void signout();

    boolean isConnected();

    void capability() throws ProtocolException, IOException;

    /**
     * Returns the status code of a server answer ("[403] Another command already in progress"),
     * or -1 where the answer has none.
     */
    int getStatusCode(String rest);

    /**
     * Milliseconds an XIDLE may last, kept below the server's idle limit.
     */
    long getIdleTimeout();

    boolean isIdling();

    /**
     * Blocks until the server reports changes or abortIdle ends it, so abortIdle has to come from
     * another thread.
     */
    XIdle startXIDLE(long primaryMcr, long secondaryMcr, boolean typingEvents, XIdle.XIDLEStatusListener listener)
            throws ProtocolException;

    void abortIdle();

    /**
     * Changes made after the given primary and secondary MCRs, e.g. the highest ones from the last
     * SELECT. An empty list means none.
     */
    List<ChangedSinceMCR> getChangedSinceMCR(long primaryMcr, long secondaryMcr) throws ProtocolException;

    List<VMAXconvListResponse> getConversationLists(long startUid, int count) throws ProtocolException;

    List<VMAXconvFetchResponse> getConversation(String conversationId, long startUid, int count)
            throws ProtocolException;

    List<VMAMessage> getUids(long[] uids) throws ProtocolException, IOException, MessagingException;

    List<VMAMessage> getUidsHeaders(long[] uids) throws ProtocolException, IOException, MessagingException;

    List<VMAMessage> getUidsNoThumbnail(long[] uids) throws ProtocolException, IOException, MessagingException;

    List<VMAAttachment> getAttachments(long uid) throws ProtocolException, MessagingException;

    /**
     * Returns how many uids were marked. An empty list sends nothing and returns 0.
     */
    Long markMessageRead(List<Long> uids) throws ProtocolException;

    Long markMessageDeleted(List<Long> uids) throws ProtocolException;

    String sendSMS(VMAMessage msg) throws ProtocolException;

    String sendMMS(VMAMessage msg) throws ProtocolException;

    void sendTypingEvent(String recipients, boolean typingOff) throws ProtocolException;
}
