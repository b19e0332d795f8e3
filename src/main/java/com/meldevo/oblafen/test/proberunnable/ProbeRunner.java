/*
 * Runs a group of probe tests in order for a set number of rounds, or until aborted when the count
 * is -1, sleeping between rounds and, in a Loop runner, posting and resetting results after each
 * round. A runner built as a TestCase also attaches result listeners to the messaging,
 * file-transfer, message-store, registration and telephony services before any child runs. After
 * its rounds it finishes the test case, posts results, vibrates and plays a sound, and posts debug
 * logs. It then detaches the listeners in a finally block. A runner named Loop can sit in a
 * TestCase's list, and the TestCase wires listeners for that Loop's children too. Before each
 * round and each child, the code checks TestCase's abort flag, so a stop takes effect between
 * child tests.
 */
package com.meldevo.oblafen.test.proberunnable;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.oblafen.service.OblafenServiceCallback;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.support.AppInfo;
import com.oblafen.service.support.DebugPostInfo;
import com.meldevo.cap.HttpStatsPoster;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.test.probelistenner.FileTransferServiceListener;
import com.meldevo.oblafen.test.probelistenner.ImapSyncListener;
import com.meldevo.oblafen.test.probelistenner.RCSFileListener;
import com.meldevo.oblafen.test.probelistenner.RCSMessageListener;
import com.meldevo.oblafen.test.probelistenner.RegisterListener;
import com.meldevo.oblafen.test.probelistenner.TelephonyListener;
import com.meldevo.oblafen.test.probelistenner.VideoTelephonyListener;
import com.meldevo.oblafen.test.proberesult.FileLists;
import com.meldevo.oblafen.test.proberesult.MessageLists;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.TestResults;
import com.meldevo.utils.Log;
import com.pelvatix.v4b.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.ft2.FileTransferSerializedService;
import oblafen.ft2.FileTransferListener;
import oblafen.im.IMListener;
import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class ProbeRunner extends Test {

	// Test Case
	private long waitForCallBack;

	// Loop
	private boolean sendContinously = false;

	/**
	 * Child tests run in insertion order; the synchronized wrapper makes each single add, get or
	 * size call atomic.
	 */
	private final List runList = Collections.synchronizedList(new ArrayList());
	
	// Listenners
	private ArrayList rcsMessageListenerList = null;
	/**
	 * Each listener list, rcsMessageListenerList included, records what activateProbesListeners
	 * registered so releaseProbesListeners can remove exactly those; only the TestCase constructor
	 * creates them, so a Loop runner keeps them null.
	 */
	private ArrayList rcsFileListenerList = null;
	private ArrayList fileTransferListenerList = null;
	private ArrayList imapSyncListenerList = null;
	private ArrayList registerListenerList = null;
	private ArrayList telephonyListenerList = null;
	private ArrayList videoTelephonyListenerList = null;
	
	// Services
	private RcsMessagingServiceImpl serviceMess = null;
	/**
	 * Fetched from the ClientSession singleton only by the TestCase constructor; a Loop runner
	 * never touches them because listener wiring is limited to TestCase runners.
	 */
	private FileTransferSerializedService serviceFile = null;
	private MessageStoreService serviceImap = null;
	private TelephonyService serviceTel = null;

	// Loop Constructor
	public ProbeRunner(int numberOfRepetitions, long interval,
			boolean sendContinously) {
		// A numberOfRepetitions of -1 makes doRun loop until abort; the name Loop is what
		// activateProbesListeners looks for to reach this runner's children.
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Loop");
		this.sendContinously = sendContinously;
		Log.log("ProbeRunner: Constructor: LOOP: test UUID: " + uuid.toString());
	}

	// TestCase Constructor
	public ProbeRunner(long waitForCallBack) {
		// A TestCase runs its list exactly once with no interval; repeated rounds come from Loop
		// runners placed in its list.
		super(1, 0, UUID.randomUUID(), "TestCase");
		this.waitForCallBack = waitForCallBack;

		serviceMess = (RcsMessagingServiceImpl) ClientSession.getInstance()
				.getMessagingService();
		serviceFile = ClientSession.getInstance().getFt2Service();
		serviceImap = ClientSession.getInstance().getMessageStoreService();
		serviceTel = ClientSession.getInstance().getTelephonyService();
		
		rcsMessageListenerList = new ArrayList();
		rcsFileListenerList = new ArrayList();
		fileTransferListenerList = new ArrayList();
		imapSyncListenerList = new ArrayList();
		registerListenerList = new ArrayList();
		telephonyListenerList = new ArrayList();
		videoTelephonyListenerList = new ArrayList();
		
		Log.log("ProbeRunner: Constructor: TestCase: test UUID: " + uuid.toString());
	}

	/**
	 * Returns the live list, not a copy; an outer TestCase reads a Loop's children through it when
	 * wiring listeners.
	 */
	public List getRunList() {
		return runList;
	}

	public void addRunnable(Test test) {
		runList.add(test);
	}

	public void addAllRunnable(ArrayList listTest) {
		runList.addAll(listTest);
	}

	@Override
	public void doRun() {

		try {

			Log.log("ProbeRunner: doRun: Start: test UUID: " + uuid.toString());

			// Listeners go on before the first child runs, so callbacks triggered by that child
			// have somewhere to arrive.
			if (getTestName().equals("TestCase")) {
				activateProbesListeners();
			}

			// Only -1 means endless; any other value is a round count, so 0 runs no rounds but
			// still waits waitForCallBack and, for a TestCase, still finishes and posts.
			if (numberOfRepetitions == -1) {

				Log.log("ProbeRunner: doRun: infinite: test UUID: " + uuid.toString());

				while (true) {

					if (TestCase.getInstance().isTestAborted()) {
						Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}

					// This break only leaves the child loop; the check after it then leaves the
					// round loop.
					for (int i = 0; i < runList.size(); i++) {
						if (TestCase.getInstance().isTestAborted()) {
							Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
							break;
						} else {
							Test run = (Test) runList.get(i);
							run.run();
						}
					}

					if (TestCase.getInstance().isTestAborted()) {
						break;
					} else {

						// The interval is slept after every round, the last included, so 3 rounds
						// at 5000 ms spend 15 s sleeping before the callback wait.
						sleepInterval(interval);

						// Loop post data independently
						if (sendContinously) {

							// Post to Cap
							Results.getInstance().postData();

							// Reset Results
							Iterator iterator = Results.getInstance()
									.getAllTestResults().iterator();
							// Each entry is reset only after postData has read it.
							while (iterator.hasNext()) {
								TestResults entry = (TestResults) iterator
										.next();
								entry.resetTestResults();
							}

							Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());

						}
					}
				}
			} else {

				Log.log("ProbeRunner: doRun: not infinite: test UUID: " + uuid.toString());

				// Same round body as the endless branch, bounded by numberOfRepetitions.
				for (int i = 0; i < numberOfRepetitions; i++) {

					if (TestCase.getInstance().isTestAborted()) {
						Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}

					for (int j = 0; j < runList.size(); j++) {
						if (TestCase.getInstance().isTestAborted()) {
							Log.log("ProbeRunner: doRun: Test Aborted: test UUID: " + uuid.toString());
							break;
						} else {
							Test run = (Test) runList.get(j);
							run.run();
						}
					}

					if (TestCase.getInstance().isTestAborted()) {
						break;
					} else {

						sleepInterval(interval);

						// Loop post data independently
						if (sendContinously) {

							// Post to Cap
							Results.getInstance().postData();

							// Reset Results
							Iterator iterator = Results.getInstance()
									.getAllTestResults().iterator();
							while (iterator.hasNext()) {
								TestResults entry = (TestResults) iterator
										.next();
								entry.resetTestResults();
							}

							Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());

						}

					}
				}
			}

			// Sleep after execution

			if (!TestCase.getInstance().isTestAborted()) {
				// Skipped on abort; for a Loop runner waitForCallBack is 0, so this returns at
				// once.
				Log.log("ProbeRunner: doRun: Wait for Call Back: test UUID: " + uuid.toString());
				sleepInterval(waitForCallBack);
			}

			// Only the top-level TestCase finishes, reports and notifies; a nested Loop returns
			// here after its rounds.
			if (getTestName().equals("TestCase")) {

				if (!TestCase.getInstance().isTestAborted()) {

					Log.log("ProbeRunner: doRun: Test Done! : test UUID: " + uuid.toString());

					// Tell TestCase it is over
					TestCase.getInstance().finishTestCase();

					// Post to Cap
					Results.getInstance().postData();
					
					Log.log("ProbeRunner: doRun: Post data to Cap: test UUID: " + uuid.toString());

					// Notify for end of test case (vibrate and sound)
					try {
						// Notification has its own catch so a failure here never blocks the
						// debug-log post; MediaPlayer.create returns null when the player cannot
						// be created, and the resulting exception lands in this catch.
						Vibrator vibrator = (Vibrator) TestCase.getInstance()
								.getContext()
								.getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrates for 1000 ms.
						vibrator.vibrate(1000);

						MediaPlayer mp = MediaPlayer
								.create(TestCase.getInstance().getContext(),
										R.raw.audio_call_end);
						mp.start();

						Log.log("ProbeRunner: doRun: Notify device (vibrate and sound): test UUID: " + uuid.toString());

					} catch (Exception e) {
						Log.log(
								"ProbeRunner: doRun: Notify device ERROR: test UUID: " + uuid.toString());
						e.printStackTrace();
					}

					// Post Debug Logs
					try {

						// The app name fills both ids, and the loaded stack config text and up to
						// two newest log files go along with the post.
						DebugPostInfo debugPostInfo = new DebugPostInfo();

						String userName = AppInfo.getAppName(TestCase
								.getInstance().getContext(), TestCase
								.getInstance().getContext().getPackageName());

						StackConfig stackConfig = NetworkConfigLoader
								.tryLoadConfig(TestCase.getInstance()
										.getContext());
						String configstr = stackConfig.configText;

						debugPostInfo.primaryId = userName;
						debugPostInfo.secondaryId = userName;
						debugPostInfo.configValue = configstr;
						debugPostInfo.logFiles = findMostRecentLogFile();
						debugPostInfo.attachLogs = true;
						// The title and description use the name from Results; the description
						// also carries the TestCase UUID to tell runs apart.
						debugPostInfo.title = "Probe "
								+ Results.getInstance().getTestName();
						debugPostInfo.description = "Probe "
								+ Results.getInstance().getTestName() + " "
								+ TestCase.getInstance().getTestUUID()
										.toString();
						HttpStatsPoster.post(TestCase.getInstance()
								.getContext(), debugPostInfo);

						Log.log("ProbeRunner: doRun: Post Debug Log: test UUID: " + uuid.toString());

					} catch (Exception e) {
						Log.log(
								"ProbeRunner: doRun: Post Debug Log ERROR: test UUID: " + uuid.toString());
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Any exception from the rounds or reporting is logged here and the finally still
			// detaches listeners.
			Log.log("ProbeRunner: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		} finally {

			// Release Probes Listeners
			if (getTestName().equals("TestCase")) {
				// Runs after normal end, abort or error, so listeners from this test case do not
				// stay registered on the shared services.
				releaseProbesListeners();
			}
		}

	}

	// Wait for the given time
	private void sleepInterval(long interval) {
		try {
			// An interrupt cuts the wait short and is only logged; the caller carries on with the
			// next step.
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log(
					"ProbeRunner: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}

	// Activate Probes Listeners for Test Case
	private void activateProbesListeners() {
		// Matches each child by test name and casts it to the runnable type that name implies; a
		// mismatched cast throws, the outer catch logs it, and the children after it get no
		// listeners. SendMessage and SendFile also register the child's uuid in MessageLists or
		// FileLists. SendFile gets two listeners, one for instant messages and one for file
		// transfer. Log lines carry this runner's uuid, not the child's.
		try {
		for (int i = 0; i < runList.size(); i++) {
			if (((Test) runList.get(i)).getTestName().equals("SendMessage")) {
				RCSMessageListener msgl = new RCSMessageListener(
						(SendMessageRunnable) runList.get(i));
				MessageLists.getInstance().addList(
						((Test) runList.get(i)).uuid);
				// Message and file listeners both attach to the messaging service as
				// instant-message listeners.
				serviceMess.addInstantMessageListener(msgl);
				rcsMessageListenerList.add(msgl);
				Log.log("ProbeRunner: activateProbesListeners: RCSMessageListener added: testId:"
							+ uuid.toString());
			}

			if (((Test) runList.get(i)).getTestName().equals("SendFile")) {
				RCSFileListener fl = new RCSFileListener(
						(SendFileRunnable) runList.get(i));
				FileLists.getInstance().addList(((Test) runList.get(i)).uuid);
				serviceMess.addInstantMessageListener(fl);
				rcsFileListenerList.add(fl);
				Log.log("ProbeRunner: activateProbesListeners: RCSFileListener added: testId:"
							+ uuid.toString());
				
				// A second listener for the same SendFile child, attached to the file-transfer
				// service.
				FileTransferServiceListener fts = new FileTransferServiceListener(
						(SendFileRunnable) runList.get(i));
				serviceFile.addListener(fts);
				fileTransferListenerList.add(fts);
				Log.log("ProbeRunner: activateProbesListeners: FileTransferServiceListener added: testId:"
							+ uuid.toString());
			}
			
			if (((Test) runList.get(i)).getTestName().equals("ImapSync")) {
				ImapSyncListener im = new ImapSyncListener(
						(ImapSyncRunnable) runList.get(i));
				serviceImap.addListener(im);
				imapSyncListenerList.add(im);
				Log.log("ProbeRunner: activateProbesListeners: ImapSyncListener added: testId:"
							+ uuid.toString());
			}
			
			if (((Test) runList.get(i)).getTestName().equals("Register")) {
				RegisterListener r = new RegisterListener(
						(RegisterRunnable) runList.get(i));
				// Register listeners attach to the OblafenApiController singleton rather than a
				// session service.
				OblafenApiController.getInstance().addListener(r);
				registerListenerList.add(r);
				Log.log("ProbeRunner: activateProbesListeners: RegisterListener added: testId:"
							+ uuid.toString());
			}
			
			if (((Test) runList.get(i)).getTestName().equals("Call")) {
				TelephonyListener c = new TelephonyListener(
						(CallRunnable) runList.get(i));
				// Call and VideoCall listeners both attach to the telephony service.
				serviceTel.addTelephonyServiceListener(c);
				telephonyListenerList.add(c);
				Log.log("ProbeRunner: activateProbesListeners: TelephonyListener added: testId:"
							+ uuid.toString());
			}
			
			if (((Test) runList.get(i)).getTestName().equals("VideoCall")) {
				VideoTelephonyListener vc = new VideoTelephonyListener(
						(VideoCallRunnable) runList.get(i));
				serviceTel.addTelephonyServiceListener(vc);
				videoTelephonyListenerList.add(vc);
				Log.log("ProbeRunner: activateProbesListeners: VideoTelephonyListener added: testId:"
							+ uuid.toString());
			}

			// Descends only one level: a Loop nested inside a Loop gets no listeners for its
			// children.
			if (((Test) runList.get(i)).getTestName().equals("Loop")) {

				// Get Loop run list
				List run = ((ProbeRunner) runList.get(i)).getRunList();

				// Go through loop list for any particular test
				for (int j = 0; j < run.size(); j++) {
					if (((Test) run.get(j)).getTestName().equals("SendMessage")) {
						RCSMessageListener msgl = new RCSMessageListener(
								(SendMessageRunnable) run.get(j));
						MessageLists.getInstance().addList(
								((Test) run.get(j)).uuid);
						serviceMess.addInstantMessageListener(msgl);
						rcsMessageListenerList.add(msgl);
						Log.log("ProbeRunner: activateProbesListeners: RCSMessageListener added: testId:"
									+ uuid.toString());
					}

					if (((Test) run.get(j)).getTestName().equals("SendFile")) {
						RCSFileListener fl = new RCSFileListener(
								(SendFileRunnable) run.get(j));
						FileLists.getInstance().addList(
								((Test) run.get(j)).uuid);
						serviceMess.addInstantMessageListener(fl);
						rcsFileListenerList.add(fl);
						Log.log("ProbeRunner: activateProbesListeners: RCSFileListener added: testId:"
									+ uuid.toString());
						
						FileTransferServiceListener fts = new FileTransferServiceListener(
								(SendFileRunnable) run.get(j));
						serviceFile.addListener(fts);
						fileTransferListenerList.add(fts);
						Log.log("ProbeRunner: activateProbesListeners: FileTransferServiceListener added: testId:"
									+ uuid.toString());
					}
					
					if (((Test) run.get(j)).getTestName().equals("ImapSync")) {
						ImapSyncListener im = new ImapSyncListener(
								(ImapSyncRunnable) run.get(j));
						serviceImap.addListener(im);
						imapSyncListenerList.add(im);
						Log.log("ProbeRunner: activateProbesListeners: ImapSyncListener added: testId:"
									+ uuid.toString());
					}
					
					if (((Test) run.get(j)).getTestName().equals("Register")) {
						RegisterListener r = new RegisterListener(
								(RegisterRunnable) run.get(j));
						OblafenApiController.getInstance().addListener(r);
						registerListenerList.add(r);
						Log.log("ProbeRunner: activateProbesListeners: RegisterListener added: testId:"
									+ uuid.toString());
					}
					if (((Test) run.get(j)).getTestName().equals("Call")) {
						TelephonyListener c = new TelephonyListener(
								(CallRunnable) run.get(j));
						serviceTel.addTelephonyServiceListener(c);
						telephonyListenerList.add(c);
						Log.log("ProbeRunner: activateProbesListeners: TelephonyListener added: testId:"
									+ uuid.toString());
					}
					
					if (((Test) run.get(j)).getTestName().equals("VideoCall")) {
						VideoTelephonyListener vc = new VideoTelephonyListener(
								(VideoCallRunnable) run.get(j));
						serviceTel.addTelephonyServiceListener(vc);
						videoTelephonyListenerList.add(vc);
						Log.log("ProbeRunner: activateProbesListeners: VideoTelephonyListener added: testId:"
									+ uuid.toString());
					}
				}

			}
		}
		} catch (Exception e) {
			// Listeners added before the failure stay recorded, so releaseProbesListeners still
			// removes them.
			Log.log("ProbeRunner: activateProbesListeners: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	// Remove all Listeners
	private void releaseProbesListeners() {
		// Clears MessageLists and FileLists, then removes every recorded listener from the service
		// it was added to, cast to the listener type that service's remove method takes.
		try {
			
			MessageLists.getInstance().clearList();
			FileLists.getInstance().clearList();
			
			for (int i = 0; i < rcsMessageListenerList.size(); i++)
				serviceMess.removeInstantMessageListener((IMListener)rcsMessageListenerList.get(i));
			
			for (int i = 0; i < rcsFileListenerList.size(); i++)
				serviceMess.removeInstantMessageListener((IMListener)rcsFileListenerList.get(i));
			
			for (int i = 0; i < fileTransferListenerList.size(); i++)
				serviceFile.removeListener((FileTransferListener)fileTransferListenerList.get(i));
			
			for (int i = 0; i < imapSyncListenerList.size(); i++)
				serviceImap.removeListener((MessageStoreListener)imapSyncListenerList.get(i));
			
			for (int i = 0; i < registerListenerList.size(); i++)
				OblafenApiController.getInstance().removeListener((OblafenServiceCallback)registerListenerList.get(i));
			
			for (int i = 0; i < telephonyListenerList.size(); i++)
				serviceTel.removeTelephonyServiceListener((TelephonyServiceListener)telephonyListenerList.get(i));
			
			for (int i = 0; i < videoTelephonyListenerList.size(); i++)
				serviceTel.removeTelephonyServiceListener((TelephonyServiceListener)videoTelephonyListenerList.get(i));
		
			Log.log("ProbeRunner: releaseAllProbesListeners: DONE: test UUID: " + uuid.toString());
		} catch (Exception e) {
			// An exception here stops removal of any listeners after the one that failed.
			Log.log("ProbeRunner: releaseAllProbesListeners: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects names starting with joyn_log_ from the app's external files directory as full paths
	 * and sorts them as strings. It returns the last two, last first, or one path if only one
	 * matches.
	 */
	private String[] findMostRecentLogFile() {
        try {
           
            // getExternalFilesDir returns null when that storage is unavailable; the resulting
            // exception ends in the catch and an empty array.
            String logPath = TestCase.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();

            File dir = new File(logPath);
            String files[] = dir.list();
            // The slash is added after listing, only so the stored entries become full paths.
            if (!logPath.endsWith("/")) {
                logPath += '/';
            }

            ArrayList fileList = new ArrayList(files.length);

            for (String s : files) {
                if (s.startsWith("joyn_log_")) {
                    fileList.add(logPath + s);
                }
            }

            // Sorting is by string, so joyn_log_1, joyn_log_2 and joyn_log_10 order as _1, _10, _2
            // and the result is { _2, _10 }.
            Collections.sort(fileList);

            int c = fileList.size();
            if (c == 1) {
                return new String[] { (String)fileList.get(0) };
            } else if (c > 1) {
                return new String[] { (String) fileList.get(c - 1), (String) fileList.get(c - 2) };
            }
        } catch (Exception e) {
            Log.log("ProbeRunner: findMostRecentLogFile: Recent Log ERROR: test UUID: " + uuid.toString());
            e.printStackTrace();
        }
        // Reached when nothing matched or an exception was caught.
        return new String[0];
    }

}
