/*
 * Queues statistics reported as id/value pairs and uploads them through a native method. Signing
 * in starts a timer that uploads at once and then every minute. Signing out stops the timer and
 * uploads once more, and terminate does the same before setting service state 0. The queue is
 * cleared only when the native upload reports success, so entries from a failed upload are sent
 * again on the next run.
 */
package com.meldevo.oblafen.statistics;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import oblafen.OblafenClient;
import oblafen.statistics.StatisticsService;

public class StatisticsServiceImpl  extends InternalService implements StatisticsService {
	private 	  Timer  	timer = null;
	/**
	 * Shared by callers of report and by the timer thread; both report and sendToServer hold this
	 * object's monitor while touching it.
	 */
	private final LinkedList entries;
	private 	  long 		peer;
	
	private static final long TIMER_PERIOD = 60000; // 1 minute
	
	static { initIDs(); }
	
	public StatisticsServiceImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		create(oblafenClient);
		entries = new LinkedList();
		setServiceState(4);
	}
	
	@Override protected void finalize() { free(); }

	@Override public void onProvisioned() 								{}
	@Override public void onSignIn()     								{ startMyTimerTask(); }
	@Override public void onSignOut()    								{ stopMyTimerTask(); commit(); } 
	@Override public void terminate()    								{ onSignOut(); setServiceState(0); }
	@Override public void onConnectionStateChanged(int connectionState) {}
	@Override public void onInit(OblafenClient oblafenClient) 			    {}
	@Override public String getName() { return "statistics"; }

	public synchronized void report(int argument_id, String value_str) { entries.add(new GlobalStat(argument_id, value_str)); }
	public void commit() { sendToServer(); }
	
	private void startMyTimerTask() {
		// A new Timer is created on every sign-in. stopMyTimerTask cancels and drops the previous
		// one.
		timer = new Timer();
	
		timer.schedule(new TimerTask() {
			@Override public void run() {

				sendToServer();
			}
			      }, 0, 
			      TIMER_PERIOD); 
	}
	
	private void stopMyTimerTask() {
		if(timer != null) {
			timer.cancel(); timer = null;
		}
	}	
	
	final synchronized void sendToServer() {
		if(entries.size() != 0) {
			String stats_string = "";
			// Entries are joined with no separator other than each entry's own trailing ||, so two
			// entries give 1|a||2|b||.
			for(Object entry_obj : entries) stats_string = stats_string.concat(entry_obj.toString());
			if(nativeUploadStatsString(stats_string)) entries.clear();
		}
	}
	
	private native        void create(Object object);
	private synchronized native void free()  ; 
	private static native void initIDs()    ;
	private native boolean nativeUploadStatsString(String stats_string);
}
