package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import oblafen.telephony.TelephonyService;

/**
 * Client Probe Test Implementation
 * 
 * This class implements the video call test.
 * 
 * @see {@link Test}
 * @see {@link Results}
 * @see {@link TestCase}
 */
public class VideoCallRunnable extends Test {
	private final String uri;
	private final long duration;
	VideoCallResults testResults;
	final TelephonyService service;
	private static final long MAX_WAIT = 30000L;

	/**
	 * Constructor
	 * 
	 * @param duration
	 * @param uri
	 * @param numberOfRepetitionsMilli
	 * @param intervalBetweenEventsSec
	 * 
	 *            Sets up the unique test ID for the test and keeps a reference
	 *            to the telephony service
	 */
	public VideoCallRunnable(long duration, String uri, int numberOfRepetitionsMilli, long intervalBetweenEventsSec) {
		super(numberOfRepetitionsMilli, intervalBetweenEventsSec, UUID.randomUUID(), "VideoCall");

		this.duration = duration;
		this.uri = uri;
		service = ClientSession.getInstance().getTelephonyService();
		Log.log("VideoCallRunnable: Constructor: test UUID: " + uuid.toString());
	}

	/**
	 * Perform repetitions for the video call test
	 * 
	 * Start the test and run for the number of repetitions specified.
	 * 
	 * Keep a local reference to the test results for this test. If the number
	 * of repetitions is -1 run the test indefinitely until the user aborts the
	 * test.
	 * 
	 * If the test state is aborted then exit immediately.
	 * 
	 */
	@Override
	public void doRun() {
		try {
			Log.log("VideoCallRunnable: doRun: Start: test UUID: " + uuid.toString());
			TestCase.getInstance().setCurrentTestRunning(this);
			testResults = (VideoCallResults) Results.getInstance().getTestResultsByUUID(getTestUUID());
			// A repetition count of -1 means loop until the test is aborted; any count of 0 or
			// below other than -1 runs no repetitions.
			if (numberOfRepetitions == -1) {
				Log.log("VideoCallRunnable: doRun: infinite: test UUID: " + uuid.toString());
				// Run indefinitely until the test is stopped
				while (true) {
					// Each repetition starts by clearing any leftover call, then checks for abort,
					// so an aborted test never starts a new call.
					hangUpCallIfActive();

					if (TestCase.getInstance().isTestAborted()) {
						Log.log("VideoCallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						return;
					}

					videoCall(uri);
					hangUpCallIfActive();
					sleepInterval();
				}

			} else {
				Log.log("VideoCallRunnable: doRun: not infinite: test UUID: " + uuid.toString());
				// Run only for the number o repetitions specified
				for (int i = 0; i < numberOfRepetitions; ++i) {
					hangUpCallIfActive();
					if (TestCase.getInstance().isTestAborted()) {
						Log.log("VideoCallRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						return;
					}
					videoCall(uri);
					hangUpCallIfActive();
					sleepInterval();
				}
			}
		} catch (Exception e) {
			Log.log("VideoCallRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Perform the video call test
	 * 
	 * This performs a video call to the uri specified from the user setup
	 * information.
	 * 
	 * Once the call is placed, increase the count sent
	 * 
	 */
	private void videoCall(String targetUri) {
		try {

			Log.log("VideoCallRunnable: videoCall: uri: ", targetUri, " numberOfRepetitions: ",
					numberOfRepetitions, " duration: ", duration);

			final String localUri = ClientSession.getInstance().getLocalUserUri();
			final String callUri = ClientSession.getClient().formatUriFromPhoneNumber(targetUri);

			// The formatted target is refused when null, empty or only the bare "sip:" prefix, so
			// no call is placed to an empty address; the outer catch logs it and the finally still
			// hangs up.
			if (callUri == null || callUri.length() == 0 || callUri.equals("sip:")) {
				throw new PortalException();
			}

			if (localUri == null || localUri.length() == 0 || localUri.equals("sip:")) {
				throw new PortalException();
			}

			Log.log("VideoCallRunnable: videoCall: VideoCall STARTED: test UUID: " + uuid.toString());

			// The call is placed from a timer thread 100 ms later, so this thread is already
			// inside wait() below before the call can start; a new Timer is created for each
			// repetition.
			Timer t=new java.util.Timer();
			t.schedule(new java.util.TimerTask() {			    
			    @Override
			    public void run() {
			    try {
			    	
					Date date = Calendar.getInstance().getTime();
					testResults.setStartSyncTime(new Timestamp(date.getTime()));

					Log.log("VideoCallRunnable: videoCall: makeVideoCall");
					service.makeVideoCall(callUri, localUri);
				
					// countSent is raised only after makeVideoCall returns without throwing, so a
					// failed attempt is not counted as sent.
					testResults.setCountSent(testResults.getCountSent() + 1.0);
					testResults.setSuccessRate();
							
			    }catch (Exception e){
					Log.log("VideoCallRunnable: videoCall: makeVideoCall ERROR");
			    }
			    }
			}, 100L);
			
			// Wait in the loop for a notify or if we reached max wait time
			synchronized (this) {
				try {
					Log.log("VideoCallRunnable: videoCall: WAIT for videocall to establish: test UUID: " + uuid.toString());
					// Wait for the duration of the test or until we get a
					// notify

					wait(MAX_WAIT);
					Log.log("VideoCallRunnable: videoCall: WAIT NOTIFY or DONE for videocall to establish: test UUID: " + uuid.toString());

					// The test duration sleep is taken only when a call is up once the wait ends;
					// otherwise the repetition moves straight on to hang-up and the interval.
					if (service.isCallInCall()) {
						Log.log("VideoCallRunnable: videoCall: Sleep for duration of test: test UUID: " + uuid.toString());
						// Call is still active so wait for the duration of
						// the test
						sleepDuration();
						Log.log("VideoCallRunnable: videoCall: Sleep for duration of test DONE: test UUID: " + uuid.toString());
					}
				} catch (Exception e) {
					Log.log("VideoCallRunnable: videoCall: INTERRUPTED: test UUID: " + uuid.toString());
				}
			}
		} catch (Exception e) {
			Log.log("VideoCallRunnable: videoCall: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		} finally {
			// Runs on every path, including the rejected URI checks, so no call outlives a
			// repetition.
			hangUpCallIfActive();
		}
	}

	/**
	 * Sleep for the preset interval sec
	 */
	private void sleepInterval() {
		try {
			// interval is passed straight to Thread.sleep, so it is taken as milliseconds.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("VideoCallRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sleep for the duration of the video call test
	 */
	private void sleepDuration() {
		try {
			// duration is in seconds, with a floor of one second: 0 or less sleeps 1000 ms, and 20
			// sleeps 20000 ms.
			if (duration < 1) {
				Thread.sleep(1000);
			} else {
				Thread.sleep(duration * 1000);
			}
		} catch (InterruptedException e) {
			Log.log("VideoCallRunnable: sleepDuration: INTERRUPTED: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Hangup the call if it is active.
	 */
	private void hangUpCallIfActive() {
		try {
			// The foreground call's session id is used for the hang-up, so the call that is hung
			// up is whichever one is in the foreground.
			if (service.isCallInCall()) {
				service.hangUpCallWithId(service.getForegroundCall().getSessionId());
				Log.log("VideoCallRunnable: hangUpCallIfActive: videoCall hanged up: test UUID: " + uuid.toString());
			} else {
				Log.log("VideoCallRunnable: hangUpCallIfActive: videoCall already hanged up: test UUID: " + uuid.toString());
			}
		} catch (Exception e) {
			Log.log("VideoCallRunnable: hangUpCallIfActive: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
}
