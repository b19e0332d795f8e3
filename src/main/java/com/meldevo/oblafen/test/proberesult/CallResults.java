/*
 * Holds the counters for a call test: sent, succeeded, failed, average time to establish and a
 * derived success rate. Each setter stores the value in a field and also passes it to set under a
 * string key. Every getter except getStartSyncTime reads the value back from
 * getTestResultsHashMap, and those map entries are what Results.getJsonTestResults turns into the
 * Call section of its report. The start sync time is kept only in a field and is never passed to
 * set.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.UUID;

public class CallResults extends TestResults {
	private double countSent;
	private double countSuccess;
	private double countFailed;
	private double successRate;
	private double averageTimeToEstablish;
	private Timestamp startSyncTime=null;
	
	/**
	 * Zeroes every counter through its setter so each key is handed to set; unlike the other
	 * constructor it passes no type or UUID to the parent and logs that the UUID is missing.
	 */
	public CallResults()
	{
		setCountSent(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageTimeToEstablish(0);
		
		Log.log("CallResults: Constructor: "+"testResult UUID missing(error)");
	}
	
	public CallResults(UUID testResultsUUID)
	{
		super(CALL, testResultsUUID);
		setCountSent(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageTimeToEstablish(0);
		
		Log.log("CallResults: Constructor: "+"testResult UUID: " + testResultsUUID.toString());
	}
	
	public double getCountSent() {
		return ((Double)getTestResultsHashMap().get("countSent")).doubleValue();
	}

	public void setCountSent(double countSent) {
		this.countSent = countSent;
		set("countSent", this.countSent);
	}

	public double getCountSuccess() {
		return ((Double)getTestResultsHashMap().get("countSuccess")).doubleValue();
	}

	public void setCountSuccess(double countSuccess) {
		this.countSuccess = countSuccess;
		set("countSuccess", this.countSuccess);
	}

	public double getCountFailed() {
		return ((Double)getTestResultsHashMap().get("countFailed")).doubleValue();
	}

	public void setCountFailed(double countFailed) {
		this.countFailed = countFailed;
		set("countFailed", this.countFailed);
	}

	public double getSuccessRate() {
		return ((Double)getTestResultsHashMap().get("successRate")).doubleValue();
	}

	/**
	 * Uses the stored counts, so call it after the counters are set; with countSent 0 the
	 * result is NaN (0/0) or infinity, not 0.
	 */
	public void setSuccessRate() {
		this.successRate = (getCountSuccess()/getCountSent())*100;
		set("successRate", this.successRate);
	}

	public double getAverageTimeToEstablish() {
		return ((Double)getTestResultsHashMap().get("averageTimeToEstablish")).doubleValue();
	}

	public void setAverageTimeToEstablish(double averageTimeToEstablish) {
		this.averageTimeToEstablish = averageTimeToEstablish;
		set("averageTimeToEstablish", this.averageTimeToEstablish);
	}

	public Timestamp getStartSyncTime() {
		return startSyncTime;
	}

	public void setStartSyncTime(Timestamp startSyncTime) {
		this.startSyncTime = startSyncTime;
	}
}
