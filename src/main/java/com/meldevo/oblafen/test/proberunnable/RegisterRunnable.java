/*
 * Repeatedly measures registration: each attempt unregisters, starts a new registration and counts
 * the attempt in this test's RegisterResults. It then waits on this object's monitor for a notify
 * or up to 30 s, and sleeps the interval. A count of -1 repeats until TestCase reports an abort.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.OblafenApiController;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.utils.Log;

import java.util.UUID;

public class RegisterRunnable extends Test {


	/**
	 * Looked up by UUID at the start of doRun; register relies on it being set by then.
	 */
	private RegisterResults testResults;

	/**
	 * Milliseconds each attempt waits for a notify before moving on.
	 */
	private static final long MAX_WAIT = 30000;

	public RegisterRunnable(int numberOfRepetitions, long interval) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Register");
		
		Log.log("RegisterRunnable: Constructor: test UUID: " + uuid.toString());

	}

	@Override
	public void doRun() {

		try {

			Log.log("RegisterRunnable: doRun: Start: test UUID: " + uuid.toString());

			// Track current test running
			TestCase.getInstance().setCurrentTestRunning(this);

			// Get test results by UUID
			testResults = (RegisterResults) Results.getInstance()
					.getTestResultsByUUID(getTestUUID());

			if (numberOfRepetitions == -1) {
				
				Log.log("RegisterRunnable: doRun: infinite: test UUID: " + uuid.toString());

				while (true) {

					if (TestCase.getInstance().isTestAborted()) {
						Log.log("RegisterRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}

					register();

					sleepInterval();
				}

			} else {
				
				Log.log("RegisterRunnable: doRun: not infinite: test UUID: " + uuid.toString());

				for (int i = 0; i < numberOfRepetitions; i++) {

					if (TestCase.getInstance().isTestAborted()) {
						Log.log("RegisterRunnable: doRun: Test Aborted: test UUID: " + uuid.toString());
						break;
					}

					register();
					sleepInterval();
				}
			}

		} catch (Exception e) {
			Log.log("RegisterRunnable: doRun: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}

	}

	// Register to server
	private void register() {

		try {

			Log.log("RegisterRunnable: register: numberOfRepetitions: " + numberOfRepetitions + " test UUID: " + uuid.toString());

			// Unregistration
			Log.log("RegisterRunnable: register: Unregistration: test UUID: " + uuid.toString());
			OblafenApiController.getInstance().triggerUnregistration();

			// Registration
			Log.log("RegisterRunnable: register: Registration: test UUID: " + uuid.toString());
			OblafenApiController.getInstance().startRegistration();
			// The attempt is counted as soon as registration starts, before any outcome, and the
			// success rate is recomputed right after.
			testResults.setRegisterCount(testResults.getRegisterCount() + 1.0);
			testResults.setSuccessRate();

			// Wait for a notify or for the timeout
			synchronized (this) {
				try {
					Log.log("RegisterRunnable: register: WAIT: test UUID: " + uuid.toString());
					wait(MAX_WAIT);

					Log.log("RegisterRunnable: register: WAIT NOTIFY or OVER: test UUID: " + uuid.toString());
					
				} catch (InterruptedException e) {
					Log.log("RegisterRunnable: register: INTERRUPTED: test UUID: " + uuid.toString());
				}
			}
		} catch (Exception e) {
			Log.log("RegisterRunnable: register: ERROR: test UUID: " + uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Slept after every attempt, the last included.
	 */
	private void sleepInterval() {
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("RegisterRunnable: sleepInterval: INTERRUPTED: test UUID: " + uuid.toString());
		}
	}

}
