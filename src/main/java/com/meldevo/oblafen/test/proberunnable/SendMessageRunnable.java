/*
 * Runs a repeated text-message probe with the same round structure as the file probe. doRun
 * records the start time in the SendMessageResults registered under this test's UUID. It then
 * calls sendMessageRCS once per round, sleeping the interval between rounds, until the repetition
 * count is reached or the shared TestCase is aborted, and finally stores the end time and rate.
 * Each round sends one message per recipient, tags the text with a counter so each message sent by
 * this instance differs, and stores the returned handle, the text and the recipient in
 * MessageLists. Non-parallel runs wait on this object's monitor for up to MAX_WAIT ms after each
 * send.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendMessageResults;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class SendMessageRunnable extends Test {
    /**
     * Upper bound in milliseconds (30 s) on each sequential wait after a send.
     */
    private static final long MAX_WAIT = 30 * 1000;

    private final RcsMessagingServiceImpl service;

    private final String content;
    private final String[] recipients;
    private final boolean parallel;

    /**
     * Counter shared across all rounds and recipients of this instance; it is incremented before
     * each send, so the first message carries 1.
     */
    private int uniqueContent = 0;

    /**
     * Fetched at the start of doRun; sendMessageRCS updates it, so it must be set before any send.
     */
    private SendMessageResults testResults;

    /**
     * Constructor for the Runnable Test Send Message
     *
     * @param content: {@link String} the text of the message to be sent
     * @param recipients: {@link String}[] list of recipients
     * @param numberOfRepetitions:
     *            {@link Integer} the number of content sends (or '-1' for infinite)
     * @param interval: {@link Long} how long to sleep in between sends
     * @param parallel: {@link Boolean} whether or not to wait for each SEND-MESSAGE test to return its result.
     */
    public SendMessageRunnable(final String content, final String[] recipients, final int numberOfRepetitions,
                            final long interval, final boolean parallel) {
        super(numberOfRepetitions, interval, UUID.randomUUID(), "SendMessage");

        this.content = content;
        this.recipients = recipients;
        this.parallel = parallel;

        // The cast requires the session's messaging service to be an RcsMessagingServiceImpl, or
        // construction throws ClassCastException.
        this.service = (RcsMessagingServiceImpl) ClientSession.getInstance().getMessagingService();
        Log.log("SendMessageRunnable: Constructor: test UUID: " + this.uuid.toString());
    }

    @Override
    public void doRun() {
        try {
            Log.log("SendMessageRunnable: doRun: Start: test UUID: " + this.uuid.toString());
            testResults = (SendMessageResults) Results.getInstance().getTestResultsByUUID(this.uuid);
            Date now = Calendar.getInstance().getTime();
            java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
            testResults.setTimeInit(currentTimestamp.getTime());
            // -1 means run until the TestCase is aborted. Any other value of zero or below runs no
            // rounds.
            if (numberOfRepetitions == -1) {
                Log.log("SendMessageRunnable: doRun: infinite: test UUID: " + this.uuid.toString());
                while (! TestCase.getInstance().isTestAborted()) {
                    sendMessageRCS(content, recipients);
                    sleepInterval();
                }
                Log.log("SendMessageRunnable: doRun: Test Aborted: test UUID: " + this.uuid.toString());
            } else {
                Log.log("SendMessageRunnable: doRun: not infinite: test UUID: " + this.uuid.toString());
                for (int i = 0; i < numberOfRepetitions; i++) {
                    // Abort is seen only between rounds, after the previous send, wait and sleep
                    // have finished.
                    if (TestCase.getInstance().isTestAborted()) {
                        Log.log("SendMessageRunnable: doRun: Test Aborted: test UUID: " + this.uuid.toString());
                        break;
                    }
                    sendMessageRCS(content, recipients);
                    sleepInterval();
                }
            }
            // The end time spans every round, including sleeps and waits.
            now = Calendar.getInstance().getTime();
            currentTimestamp = new java.sql.Timestamp(now.getTime());
            testResults.setTimeEnd(currentTimestamp.getTime());
            // A stored rate of 0 counts as having no earlier value and is replaced by the sent
            // count divided by the elapsed milliseconds.
            if (testResults.getMessagePerSecond() == 0) {
                testResults.setMessagePerSecond(testResults.getCountSent()
                                / (testResults.getTimeEnd() - testResults.getTimeInit()));
            } else {
                // Otherwise the new quotient is averaged with the stored one; for example, a new 6
                // and a stored 2 give (6 + 2) / 2 = 4.
                testResults.setMessagePerSecond((testResults.getCountSent()
                                / (testResults.getTimeEnd() - testResults
                                                .getTimeInit()) + testResults.getMessagePerSecond()) / 2);
            }
        } catch (Exception e) {
            // An exception thrown before the end time is set ends the run here, leaving the end
            // time and rate unchanged.
            Log.log("SendMessageRunnable: doRun: ERROR: test UUID: " + this.uuid.toString());
            e.printStackTrace();
        }

    }

    /**
     * Sends msg once to each entry of uri. "SELF" in any case maps to the local user's URI, and
     * any other entry is formatted into a SIP URI by the client.
     */
    private void sendMessageRCS(String msg, String[] uri) {
        try {
            // The log shows only the first recipient; with an empty array it logs null, and the
            // loop then sends nothing.
            Log.log("SendMessageRunnable: sendMessageRCS: msg:", msg, " uris:", uri.length > 0 ? uri[0] : null, " numberOfRepetitions:", numberOfRepetitions);
            for (String dst: uri) {
                String uriSipString;
                if ("SELF".equalsIgnoreCase(dst)) {
                    uriSipString = ClientSession.getInstance().getLocalUserUri();
                    // ";user=phone" is added only when the local URI lacks it.
                    if (!uriSipString.contains(";user=phone")) {
                        uriSipString += ";user=phone";
                    }
                } else {
                    // Format phone number into SIP URI
                    uriSipString = ClientSession.getClient().formatUriFromPhoneNumber(dst);
                }

                // A null, empty or bare "sip:" URI throws into the catch below, which skips the
                // remaining recipients for this round only.
                if (uriSipString == null || uriSipString.length() == 0 || uriSipString.equals("sip:")) {
                    throw new PortalException();
                }
                Log.log("SendMessageRunnable: sendMessageRCS: send message to: " + uriSipString + " test UUID: " + this.uuid.toString());
                // Add unique message content
                uniqueContent++;

                // The text sent and the text stored match; for example, content "hello" on the
                // third send becomes "hello ;3". The original dst entry is stored with it, not the
                // SIP URI.
                MessageLists.getInstance().addToList(this.uuid, this.service.sendMessageDirect_TESTONLY(uriSipString, msg + " ;" + uniqueContent), msg + " ;" + uniqueContent, dst);

                // Counted once per recipient as soon as the send call returns, before any outcome
                // is known.
                testResults.setCountSent(testResults.getCountSent() + 1);
                testResults.setSendSuccessRate();
                testResults.setReceiveSuccessRate(getNumberOfRecipients());
                if (!this.parallel) {
                    synchronized (this) {
                        try {
                            Log.log("SendMessageRunnable: sendMessageRCS: WAIT: test UUID: " + this.uuid.toString());
                            // Returns after 30 s or when another thread calls notify on this
                            // runnable. An interrupt is only logged, and the next recipient is
                            // sent.
                            this.wait(MAX_WAIT);
                            Log.log("SendMessageRunnable: sendMessageRCS: WAIT NOTIFY or OVER: test UUID: " + this.uuid.toString());
                        } catch (InterruptedException ex) {
                            Log.log("SendMessageRunnable: sendMessageRCS: INTERRUPTED: test UUID: " + this.uuid.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.log("SendMessageRunnable: sendMessageRCS: ERROR: test UUID: " + this.uuid.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sleeps interval ms; an interrupt shortens only this sleep.
     */
    private void sleepInterval() {
        try {
            Thread.sleep(this.interval);
        } catch (InterruptedException e) {
            Log.log("SendMessageRunnable: sleepInterval: INTERRUPTED: test UUID: " + this.uuid.toString());
        }
    }

    /**
     * Counts the entries as given, including "SELF" and any duplicates.
     */
    public int getNumberOfRecipients() {
        return this.recipients.length;
    }

    public boolean isParallel() {
        return this.parallel;
    }
}
