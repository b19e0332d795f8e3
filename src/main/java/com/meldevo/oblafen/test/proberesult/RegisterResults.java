/*
 * Counts registration attempts, successes and failures, with an average time and a derived success
 * rate. Each setter stores a field and passes the value to set under a string key, and Results
 * reports these in its Register section. getRegisterCount and getSuccessRate return the fields,
 * while the other getters read the values back from getTestResultsHashMap.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.util.UUID;

public class RegisterResults extends TestResults {
	private double registerCount;
	private double countSuccess;
	private double countFailed;
	private double successRate;
	private double averageTime;
	
	/**
	 * Leaves the parent without a type or UUID and logs the UUID as missing.
	 */
	public RegisterResults()
	{
		setRegisterCount(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageTime(0);
		
		Log.log("RegisterResults: Constructor: "+"testResult UUID missing(error)");
	}
	
	public RegisterResults(UUID testResultsUUID)
	{
		super(REGISTER, testResultsUUID);
		setRegisterCount(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageTime(0);
		
		Log.log("RegisterResults: Constructor: "+"testResult UUID: " + testResultsUUID.toString());
	}

	public double getRegisterCount() {
		return registerCount;
	}

	public void setRegisterCount(double registerCount) {
		this.registerCount = registerCount;
		set("registerCount", this.registerCount);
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
		return successRate;
	}

	/**
	 * Uses the fields, so countSuccess and registerCount must be set first: 3 of 4 gives 75.0,
	 * while a registerCount of 0 gives NaN or infinity.
	 */
	public void setSuccessRate() {
		this.successRate = (this.countSuccess/this.registerCount)*100;
		set("successRate", this.successRate);
	}

	public double getAverageTime() {
		return ((Double)getTestResultsHashMap().get("averageTime")).doubleValue();
	}

	public void setAverageTime(double averageTime) {
		this.averageTime = averageTime;
		set("averageTime", this.averageTime);
	}
}
