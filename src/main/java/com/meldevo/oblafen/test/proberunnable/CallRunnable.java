package com.meldevo.oblafen.test.proberunnable;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.portal.controllers.PortalException;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import oblafen.telephony.TelephonyService;

/**
 * CallRunnable will call the number "numberOfRepetitions" of times with a duration "duration" of each call. 
 * Each call will be placed "interval" apart. If numberOfRepetitions is -1 then it will be run
 * continuously until the test is aborted.
 */
public class CallRunnable extends Test {

	/**
	 * Bounds each wait for the call to connect; if no notify comes within 30000 ms the loop moves
	 * on and hangs up whatever is active.
	 */
	private static final long MAX_WAIT = 30000; // MAX wait is 30 seconds.
	private final long duration;		// Duration of each call in seconds
	private final String uri;			// Number to call
	final TelephonyService service;
	CallResults testResults;

	public CallRunnable(long duration, String uri,  int numberOfRepetitions,  long interval) {
		super(numberOfRepetitions, interval, UUID.randomUUID(), "Call");
		this.duration = duration;
		this.uri = uri;
		// The telephony service is fetched once here, so a test keeps the one that was current
		// when it was built.
		service = ClientSession.getInstance().getTelephonyService();
		Log.log("CallRunnable: Constructor: test UUID: "+uuid.toString());
	}


	@Override
	public void doRun() {
		try{
			Log.log("CallRunnable: doRun: Start: test UUID: "+uuid.toString());	  
			TestCase.getInstance().setCurrentTestRunning(this);						//Set the value of the current test currently being run
			testResults = (CallResults)Results.getInstance().getTestResultsByUUID(getTestUUID()); //get the correct test results by passing the UUID of the current test
			// A repetition count of -1 means run until the test is aborted; any other value below
			// 1 makes no calls at all.
			if(numberOfRepetitions == -1){	
				Log.log("CallRunnable: doRun: infinite: test UUID: "+uuid.toString());	  	
				// This loop ends only by return on abort or by an exception escaping to the catch
				// below.
				while(true){
					//In case there is a call already in session. hang it up.
					hangUpCallIfActive();
					// The abort check comes after the hang up, so a call left over from the
					// previous round is ended even when the test stops here.
					if(TestCase.getInstance().isTestAborted()){
						Log.log("CallRunnable: doRun: Test Aborted: test UUID: "+uuid.toString());	  
						return;
					}
					call(uri);		//make a regular call
					//Hang up the call just in case it is still there.
					hangUpCallIfActive();
					sleepInterval();	//sleep for interval
				}
			}
			else {
				Log.log("CallRunnable: doRun: not infinite: test UUID: "+uuid.toString());	 
				for(int i = 0; i<numberOfRepetitions; i++){
					//In case there is a call already in session. hang it up.
					hangUpCallIfActive();
					if(TestCase.getInstance().isTestAborted()){
						Log.log("CallRunnable: doRun: Test Aborted: test UUID: "+uuid.toString());	  
						return;
					}
					call(uri);
					hangUpCallIfActive();
					sleepInterval();	//interval sampling
				}
			}
		}catch (Exception e){
			Log.log("CallRunnable: doRun: ERROR: test UUID: "+uuid.toString());	
			e.printStackTrace();
		}
	}

	/**
	 * Place one call and keep it up for the test duration once it is established
	 */
	private void call(String uri) {
		try{
			Log.log("CallRunnable: call: uri: ",uri,  " numberOfRepetitions: ", numberOfRepetitions, " duration: ", duration);	  

			final String uriLocal = ClientSession.getInstance().getLocalUserUri();	 		//get the user's ID
			final String uriCall = ClientSession.getClient().formatUriFromPhoneNumber(uri);
			
			if(uriCall == null || uriCall.length() == 0 || uriCall.equals("sip:"))
				throw new PortalException();
			else if(uriLocal == null || uriLocal.length() == 0 || uriLocal.equals("sip:"))
				throw new PortalException();

			Log.log("CallRunnable: call: Call STARTED: test UUID: "+uuid.toString());	

			// The call is placed 100 ms later on a timer thread so this thread can enter the wait
			// below first; a notify sent before the wait starts would be missed and the wait would
			// run the full 30 seconds.
			new java.util.Timer().schedule( 
					//The call is placed from a separate timer thread.
					new java.util.TimerTask() {
						public void run() {
							try{
								//Start the clock
								Calendar calendar = Calendar.getInstance();
								Date now = calendar.getTime();	  
								// The start time is stamped just before makeCall, so it includes
								// the time taken to dial.
								testResults.setStartSyncTime(new Timestamp(now.getTime()));
								Log.log("CallRunnable: call: makeCall");
								service.makeCall(uriCall, "test", false, uriLocal, null);
								// The sent count rises only when makeCall returns without
								// throwing, whether or not the call later connects.
								testResults.setCountSent(testResults.getCountSent()+1);	// increase the number of calls by 1
								testResults.setSuccessRate();
							}catch(Exception e){
								Log.log("CallRunnable: call: makeCall ERROR");
							}
						}
						
					}, 
	
					100
				);
			// wait needs this object's monitor; whatever reports the call as established must
			// notify this same instance to end the wait early.
			synchronized (this) {
				try {
					//Wait for the call to start.
					Log.log("CallRunnable: call: WAIT for call to establish: test UUID: "+uuid.toString());
					wait(MAX_WAIT);
					Log.log("CallRunnable: call: WAIT NOTIFY or DONE for call to establish: test UUID: "+uuid.toString());
					// If the call never connected within the wait, the duration sleep is skipped
					// and the finally block hangs up straight away.
					if(service.isCallInCall()){
						Log.log("CallRunnable: call: Sleep for duration of test: test UUID: "+uuid.toString());
						//Call has been connected. Now wait for duration
						sleepDuration();
						Log.log("CallRunnable: call: Sleep for duration of test DONE: test UUID: "+uuid.toString());
					}
				} catch (Exception e) {
					Log.log("CallRunnable: call: INTERRUPTED: test UUID: "+uuid.toString());
				}
			}
		} catch (Exception e) {
			Log.log("CallRunnable: call: ERROR: test UUID: "+uuid.toString());
			e.printStackTrace();
		}
		finally{
			// Runs on every path, including an invalid number, so no call stays up into the next
			// round.
			hangUpCallIfActive();	//protect against any failure
		}
	}

	/**
	 * Sleep for 1 interval sampling
	 */
	private void sleepInterval(){
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			Log.log("CallRunnable: sleepInterval: INTERRUPTED: test UUID: "+uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Sleep for 1 duration
	 */
	private void sleepDuration(){
		try {
			// A duration of 0 or less still holds the call for one second, e.g. duration 0 keeps
			// it up 1000 ms and duration 5 keeps it up 5000 ms.
			if(duration < 1){
				Thread.sleep(1000);
			}
			else{
				Thread.sleep(duration*1000);
			}
		} catch (InterruptedException e) {
			Log.log("CallRunnable: sleepDuration: INTERRUPTED: test UUID: "+uuid.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Hang Up Call if it is not already
	 */
	private void hangUpCallIfActive(){
		try{
			if(service.isCallInCall()){
				service.hangUpCallWithId(service.getForegroundCall().getSessionId());
				Log.log("CallRunnable: hangUpCallIfActive: Call hanged up: test UUID: "+uuid.toString());
			}else{
				Log.log("CallRunnable: hangUpCallIfActive: Call already hanged up: test UUID: "+uuid.toString());
			}
		}catch(Exception e){
			Log.log("CallRunnable: hangUpCallIfActive: ERROR: test UUID: "+uuid.toString());
			e.printStackTrace();
		}
	}
}
