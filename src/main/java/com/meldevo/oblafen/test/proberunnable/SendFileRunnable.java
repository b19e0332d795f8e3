/*
 * Runs a repeated file-send probe. doRun looks up the SendFileResults registered under this test's
 * UUID and records the file's size, name and start time. It then calls sendFileRCS once per round
 * and sleeps the interval between rounds, until the repetition count is reached or the shared
 * TestCase is aborted. Each round sends the file to every recipient, appends the returned transfer
 * to FileLists under the same UUID and updates the result counters. When not parallel, each send
 * then blocks on this object's monitor for up to MAX_WAIT ms, and another thread can end that wait
 * early with notify.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.SendFileResults;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class SendFileRunnable extends Test {
    /**
     * Upper bound in milliseconds (30 s) on each sequential wait after a send.
     */
    private static final long MAX_WAIT = 30 * 1000;

    private final RcsMessagingServiceImpl service;

    private final String[] recipients;
    private final String filepath;
    private final boolean parallel;

    /**
     * Fetched at the start of doRun, not in the constructor; sendFileRCS updates it, so it must be
     * set before any send.
     */
    private SendFileResults testResults;

    /**
     * Constructor for the Runnable Test File Transfer
     *
     * @param recipients: {@link String}[] list of recipients
     * @param filepath:     {@link String} the filepath of the file to be sent
     * @param numberOfRepetitions:
     *            {@link Integer} the number of file sends (or '-1' for infinite)
     * @param interval:         {@link Long} how long to sleep between sends
     *                            (ms - '0' designates that there should be no interim delay between sends.)
     * @param parallel:         {@link Boolean} whether or not to wait for each SEND-FILE test to return its result.
     */
    public SendFileRunnable(final String[] recipients, final String filepath, final int numberOfRepetitions,
                            final long interval, final boolean parallel) {

        super(numberOfRepetitions, interval, UUID.randomUUID(), "SendFile");

        this.recipients = recipients;
        this.filepath = filepath;
        this.parallel = parallel;

        // The service is taken once, at construction. The cast requires the session's messaging
        // service to be an RcsMessagingServiceImpl, or the constructor throws ClassCastException.
        this.service = (RcsMessagingServiceImpl) ClientSession.getInstance().getMessagingService();
        Log.log("SendFileRunnable: Constructor: test UUID: " + this.uuid.toString());
    }

    /**
     * Runs the file sending test
     */
    @Override
    public void doRun() {
        try {
            Log.log("SendFileRunnable: doRun: Start: test UUID: " + this.uuid.toString());
            testResults = (SendFileResults) Results.getInstance().getTestResultsByUUID(this.uuid);
            // Only the file's length and name are read here. File.length() returns 0 for a missing
            // file, so that case is recorded as a size of 0 rather than failing.
            File tempFile = new File(this.filepath);
            testResults.setFileSize(tempFile.length());
            testResults.setFileName(tempFile.getName());
            // Start time in epoch milliseconds; the Timestamp round-trip gives back the same
            // millisecond value as the Date.
            Date now = Calendar.getInstance().getTime();
            java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());
            testResults.setTimeInit(currentTimestamp.getTime());
            // -1 means run until the TestCase is aborted. Any other value of zero or below runs no
            // rounds at all.
            if (numberOfRepetitions == -1) {
                Log.log("SendFileRunnable: doRun: infinite: test UUID: " + this.uuid.toString());
                // Abort is checked only between rounds, so an abort raised during a send, wait or
                // sleep takes effect only after that round finishes.
                while (! TestCase.getInstance().isTestAborted()) {
                    sendFileRCS(this.filepath, this.recipients);
                    sleepInterval();
                }
                Log.log("SendFileRunnable: doRun: Test Aborted: test UUID: " + this.uuid.toString());
            } else {
                Log.log("SendFileRunnable: doRun: not infinite: test UUID: " + this.uuid.toString());
                for (int i = 0; i < numberOfRepetitions; i++) {
                    if (TestCase.getInstance().isTestAborted()) {
                        Log.log("SendFileRunnable: doRun: Test Aborted: test UUID: " + this.uuid.toString());
                        break;
                    }
                    sendFileRCS(this.filepath, this.recipients);
                    sleepInterval();
                }
            }
            // End time, taken the same way as the start time; the span covers every round,
            // including sleeps and waits.
            now = Calendar.getInstance().getTime();
            currentTimestamp = new java.sql.Timestamp(now.getTime());
            testResults.setTimeEnd(currentTimestamp.getTime());
            // A stored rate of 0 is treated as having no earlier value and is replaced by the sent
            // count divided by the elapsed milliseconds.
            if (testResults.getFilePerSecond() == 0) {
                testResults.setFilePerSecond(testResults.getCountSent()
                                / (testResults.getTimeEnd() - testResults.getTimeInit()));
            } else {
                // Otherwise the new quotient is averaged with the stored value; for example, a new
                // quotient of 4 and a stored 2 give (4 + 2) / 2 = 3.
                testResults.setFilePerSecond((testResults.getCountSent()
                                / (testResults.getTimeEnd() - testResults
                                                .getTimeInit()) + testResults.getFilePerSecond()) / 2);
            }
        } catch (Exception e) {
            // An exception thrown before the end time is set lands here and leaves the end time
            // and rate unchanged.
            Log.log("SendFileRunnable: doRun: ERROR: test UUID: " + this.uuid.toString());
            e.printStackTrace();
        }

    }

    /**
     * Sends the file once to each entry of uri. An entry equal to "SELF" in any case targets the
     * local user's URI; any other entry is handed to the client to be formatted as a SIP URI.
     */
    private void sendFileRCS(String filepath, String[] uri) {
        try {
            Log.log("SendFileRunnable: sendFileRCS: uri =", uri == null ? null : uri.length, " filepath = ", filepath);
            for (String dst : uri) {
                String uriSipString;
                // ";user=phone" is appended to the local URI only if it is not already present.
                if ("SELF".equalsIgnoreCase(dst)) {
                    uriSipString = ClientSession.getInstance().getLocalUserUri();
                    if (!uriSipString.contains(";user=phone")) {
                        uriSipString += ";user=phone";
                    }
                } else {
                    // Format phone number into SIP URI
                    uriSipString = ClientSession.getClient().formatUriFromPhoneNumber(dst);
                }

                // A null, empty or bare "sip:" URI throws. The catch below swallows it, so the
                // remaining recipients are skipped for this round only and the next round still
                // runs.
                if (uriSipString == null || uriSipString.length() == 0 || uriSipString.equals("sip:")) {
                    throw new PortalException();
                }
                Log.log("SendFileRunnable: sendFileRCS: send Large Mode to: " + uriSipString + " test UUID: "
                                + this.uuid.toString());
                // The value returned by the service's send call is appended to FileLists under
                // this test's UUID.
                FileLists.getInstance().addToList(this.uuid, this.service.sendFileInLargeModeDirect_TESTONLY(uriSipString, filepath));

                // The counters change as soon as the send call returns, once per recipient, before
                // any outcome is known; the receive rate is given the configured recipient count.
                testResults.setCountSent(testResults.getCountSent() + 1);
                testResults.setSendSuccessRate();
                testResults.setReceiveSuccessRate(getNumberOfRecipients());
                if (!this.parallel) {
                    synchronized (this) {
                        try {
                            Log.log("SendFileRunnable: sendFileRCS: WAIT: test UUID: " + this.uuid.toString());
                            // wait(MAX_WAIT) releases the monitor and returns after 30 s or when
                            // another thread calls notify on this runnable. An interrupt is only
                            // logged, and the loop goes on to the next recipient.
                            this.wait(MAX_WAIT);
                            Log.log("SendFileRunnable: sendFileRCS: WAIT NOTIFY or OVER: test UUID: "
                                            + this.uuid.toString());
                        } catch (InterruptedException ex) {
                            Log.log("SendFileRunnable: sendFileRCS: INTERRUPTED: test UUID: " + this.uuid.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.log("SendFileRunnable: sendFileRCS: ERROR: test UUID: " + this.uuid.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sleeps interval ms between rounds. An interrupt only cuts this sleep short and does not stop
     * the run.
     */
    private void sleepInterval() {
        try {
            Thread.sleep(this.interval);
        } catch (InterruptedException e) {
            Log.log("SendFileRunnable: sleepInterval: INTERRUPTED: test UUID: " + this.uuid.toString());
        }
    }

    /**
     * Counts the entries exactly as given, so "SELF" and any repeated entries each count once.
     */
    public int getNumberOfRecipients() {
        return this.recipients.length;
    }

    public boolean isParallel() {
        return this.parallel;
    }

}
