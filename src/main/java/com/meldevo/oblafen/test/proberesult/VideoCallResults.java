/*
 * Keeps the counts, success rate and average setup time of a video-call probe in the inherited
 * result map, with field copies. The counts and average setup time are seeded with 0 at
 * construction; successRate is added only when setSuccessRate computes it from the stored counts.
 * The start time is kept only in a field, outside the map and the reset.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.UUID;

public class VideoCallResults extends TestResults {
    
    private double countSent;    
    private double countSuccess; 
    private double countFailed;
    private double successRate;
    private double averageTimeToEstablish;
    private Timestamp startSyncTime = null;

    /**
     * Without a UUID the base class picks a random one and the DEFAULT type, not VIDEOCALL.
     */
    public VideoCallResults() {
        super();
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setCountFailed(0);
        this.setAverageTimeToEstablish(0);
        
        Log.log("VideoCallResults: Constructor: testResult UUID missing(error)");
    }

    /**
     * Tags the result as VIDEOCALL; uuid must be non-null for the log line.
     */
    public VideoCallResults(UUID uuid) {
        super(VIDEOCALL, uuid);
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setCountFailed(0);
        this.setAverageTimeToEstablish(0);
        Log.log("VideoCallResults: Constructor: testResult UUID: "+uuid.toString());
    }

    public double getCountSent() {
        // A missing key unboxes null and throws NullPointerException.
        return (double) this.getTestResultsHashMap().get("countSent");
    }

    public void setCountSent(double countSent) {
        this.countSent = countSent;
        this.set("countSent", this.countSent);
    }

    public double getCountSuccess() {
        return (double) this.getTestResultsHashMap().get("countSuccess");
    }

    public void setCountSuccess(double countSuccess) {
        this.countSuccess = countSuccess;
        this.set("countSuccess", this.countSuccess);
    }

    public double getCountFailed() {
        return (double) this.getTestResultsHashMap().get("countFailed");
    }

    public void setCountFailed(double countFailed) {
        this.countFailed = countFailed;
        this.set("countFailed", this.countFailed);
    }
    
    public double getSuccessRate() {
        // Until setSuccessRate has run this key is absent, so this getter would throw
        // NullPointerException.
        return (double) this.getTestResultsHashMap().get("successRate");
    }

    public void setSuccessRate() {
        // Uses the stored counts; countSent of 0 gives NaN or Infinity. E.g. 9 of 10 gives 90.0.
        this.successRate = (this.getCountSuccess()/this.getCountSent()) * 100;
        this.set("successRate", this.successRate);
    }    
    
    public double getAverageTimeToEstablish() {
        return (double) this.getTestResultsHashMap().get("averageTimeToEstablish");
    }

    public void setAverageTimeToEstablish(double timeToEstablish) {
        this.averageTimeToEstablish = timeToEstablish;
        this.set("averageTimeToEstablish", this.averageTimeToEstablish);
    } 
        
    public Timestamp getStartSyncTime() {
        return this.startSyncTime;
    }

    /**
     * Held only in this field, so resetTestResults leaves it as set.
     */
    public void setStartSyncTime(Timestamp startSyncTime) {
        this.startSyncTime = startSyncTime;
    }

}
