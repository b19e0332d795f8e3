/*
 * Accumulates the outcome of IMAP sync runs: sync count, successes, failures, averages for sync
 * duration and for new messages and files, a derived success rate and a list of distinct error
 * codes. Numeric setters write a field and pass the same value to set under a string key. Most
 * getters read back from getTestResultsHashMap, while getSyncCount and getStartSyncTime return the
 * field. Results.getJsonTestResults reports the map entries for this type and adds the error codes
 * as a separate string, since neither errorCodes nor startSyncTime goes through set.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.UUID;

public class ImapSyncResults extends TestResults 
{
	private double syncCount;
	private double countSuccess;
	private double countFailed;
	private double successRate;
	private double averageSyncDuration;
	private double averageNewMessageCount;
	private double averageNewFileCount;
	private String errorCodes;
	private Timestamp startSyncTime = null;
	
	/**
	 * Same setup as the UUID constructor, but it passes no type or UUID to the parent and logs the
	 * UUID as missing.
	 */
	public ImapSyncResults()
	{
		setSyncCount(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageSyncDuration(0);
		setAverageNewFileCount(0);
		setAverageNewMessageCount(0);
		this.errorCodes = "";
		
		Log.log("ImapSyncResults: Constructor: "+"testResult UUID missing(error)");
	}
	
	public ImapSyncResults(UUID testResultsUUID) 
	{
		super(IMAP_SYNC, testResultsUUID);
		setSyncCount(0);
		setCountSuccess(0);
		setCountFailed(0);
		setAverageSyncDuration(0);
		setAverageNewFileCount(0);
		setAverageNewMessageCount(0);
		this.errorCodes = "";
		
		Log.log("ImapSyncResults: Constructor: "+"testResult UUID: " + testResultsUUID.toString());
	}

	public double getSyncCount() {
		return syncCount;
	}

	public void setSyncCount(double syncCount) {
		this.syncCount = syncCount;
		set("syncCount", this.syncCount);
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
	 * Divides the fields rather than the map values, so countSuccess and syncCount must be set
	 * first; 9 successes over 10 syncs gives 90.0, and a syncCount of 0 gives NaN or infinity.
	 */
	public void setSuccessRate() {
		this.successRate = (this.countSuccess/this.syncCount)*100;
		set("successRate", this.successRate);
	}

	public double getAverageSyncDuration() {
		return ((Double)getTestResultsHashMap().get("averageSyncDuration")).doubleValue();
	}

	public void setAverageSyncDuration(double averageSyncDuration) {
		this.averageSyncDuration = averageSyncDuration;
		set("averageSyncDuration", this.averageSyncDuration);
	}

	public double getAverageNewMessageCount() {
		return ((Double)getTestResultsHashMap().get("averageNewMessageCount")).doubleValue();
	}

	public void setAverageNewMessageCount(double averageNewMessageCount) {
		this.averageNewMessageCount = averageNewMessageCount;
		set("averageNewMessageCount", this.averageNewMessageCount);
	}

	public double getAverageNewFileCount() {
		return ((Double)getTestResultsHashMap().get("averageNewFileCount")).doubleValue();
	}

	public void setAverageNewFileCount(double averageNewFileCount) {
		this.averageNewFileCount = averageNewFileCount;
		set("averageNewFileCount", this.averageNewFileCount);
	}

	public String getErrorCodes() {
		return errorCodes;
	}

	/**
	 * Appends the code to a comma-separated list only if no existing token equals it: 401 on an
	 * empty list gives "401", then 500 gives "401,500", and 401 again leaves it unchanged.
	 */
	public void setErrorCodes(int errorCode) {
		boolean isExisting=false;
		if(!"".equals(this.errorCodes))
		{
			String[] tokens = this.errorCodes.split(",");
			for(String token : tokens)
				if(token.equals(Integer.toString(errorCode)))
				{
					isExisting=true;
					break;
				}
			if(!isExisting)
			{
				this.errorCodes = this.errorCodes+","+Integer.toString(errorCode);
			}
		}
		else
		{
			this.errorCodes = Integer.toString(errorCode);
		}
	}

	public Timestamp getStartSyncTime() {
		return startSyncTime;
	}

	public void setStartSyncTime(Timestamp startSyncTime) {
		this.startSyncTime = startSyncTime;
	}
	
	
}
