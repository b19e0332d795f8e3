/*
 * Keeps the numbers from a file-sending probe in the result map inherited from TestResults, with a
 * private field copy of each. Getters for map-backed values read the map, so the map holds what
 * other code sees and what resetTestResults zeroes. Callers set counts and averages first, then
 * call the derived-value setters. File name, send timestamp and the two divided times stay in
 * fields only and never enter the map.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.UUID;

public class SendFileResults extends TestResults {
    
    /**
     * Each setter writes these as well as the map, but the getters read the map; only
     * setAverageTimeToReceive reads fields directly.
     */
    private double countSent = 0;    
    private double countSuccess = 0;
    private double countFailed = 0;
    private double countReceived = 0;
    private double sendSuccessRate = 0;    
    private double receiveSuccessRate = 0;    
    private double averageTimeToSend = 0;
    private double averageTimeEndToEnd = 0;
    private double averageTimeToReceive = 0;
    private double fileSize = 0;
    private String fileName = "";
    private double filePerSecond = 0;
    private double timeInit = 0;
    private double timeEnd = 0;
    private Timestamp timeSent = null;

    /**
     * The base constructor gives a random UUID and the DEFAULT type id, not SEND_FILE. Seeding the
     * count, average, size and rate keys with 0 lets their getters work before any other setter
     * runs.
     */
    public SendFileResults() {
        super();
        this.setCountFailed(0);
        this.setCountReceived(0);
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setAverageTimeEndToEnd(0);
        this.setAverageTimeToSend(0);
        this.setFileSize(0);
        this.setFileName("");
        this.setFilePerSecond(0);
        Log.log("SendFileResults: Constructor: testResult UUID missing(error)");
    }

    /**
     * Tags the result as SEND_FILE; uuid must not be null, as the log line calls toString on it.
     */
    public SendFileResults(UUID uuid) {
        super(SEND_FILE, uuid);
        this.setCountFailed(0);
        this.setCountReceived(0);
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setAverageTimeEndToEnd(0);
        this.setAverageTimeToSend(0);
        this.setFileSize(0);
        this.setFileName("");
        this.setFilePerSecond(0);
        Log.log("SendFileResults: Constructor: testResult UUID: "+uuid.toString());
    }

    public double getCountSent() {
        // The cast unboxes the raw map's Double; a missing key yields null and a
        // NullPointerException.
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

    public double getCountReceived() {
        return (double) this.getTestResultsHashMap().get("countReceived");
    }

    public void setCountReceived(double countReceived) {
        this.countReceived = countReceived;
        this.set("countReceived", this.countReceived);
    }    
    
    public double getSendSuccessRate() {
        // This key is absent until setSendSuccessRate runs, so calling this first throws
        // NullPointerException.
        return (double) this.getTestResultsHashMap().get("sendSuccessRate");
    }

    public void setSendSuccessRate() {
        // Uses the stored counts, so it follows resetTestResults. With countSent 0 this yields
        // NaN (0/0) or Infinity, never an exception, because the division is in double.
        this.sendSuccessRate = (this.getCountSuccess()/this.getCountSent()) * 100;
        this.set("sendSuccessRate", this.sendSuccessRate);
    }

    public double getReceiveSuccessRate() {
        return (double) this.getTestResultsHashMap().get("receiveSuccessRate");
    }

    /**
     * Sends are split evenly among recipients: 10 sent to 2 recipients expects 5, and 4 received
     * gives 80.0. With recipients 0 the double division gives Infinity or NaN, so the rate is 0.0
     * or NaN rather than an exception.
     */
    public void setReceiveSuccessRate(int recipients) {
        double countExpectedReceived = this.getCountSent() / recipients;
        this.receiveSuccessRate = (this.getCountReceived()/countExpectedReceived) * 100;
        this.set("receiveSuccessRate", this.receiveSuccessRate);
    }    
    
    public double getAverageTimeToSend() {
        return (double) this.getTestResultsHashMap().get("averageTimeToSend");
    }

    public void setAverageTimeToSend(double timeToSend) {
        this.averageTimeToSend = timeToSend;
        this.set("averageTimeToSend", this.averageTimeToSend);
    } 

    public double getAverageTimeEndToEnd() {
        return (double) this.getTestResultsHashMap().get("averageTimeEndToEnd");
    }

    public void setAverageTimeEndToEnd(double timeEndToEnd) {
        this.averageTimeEndToEnd = timeEndToEnd;
        this.set("averageTimeEndToEnd", this.averageTimeEndToEnd);
    }     
    
    public double getAverageTimeToReceive() {
        return (double) this.getTestResultsHashMap().get("averageTimeToReceive");
    }

    /**
     * Subtracts the field values last passed to the two average setters, e.g. 3.5 minus 1.5 gives
     * 2.0; it ignores the map, so a reset does not change its inputs.
     */
    public void setAverageTimeToReceive() {
        this.averageTimeToReceive = this.averageTimeEndToEnd - this.averageTimeToSend;
        this.set("averageTimeToReceive", this.averageTimeToReceive);
    }     
    
    public double getFileSize() {
        return (double) this.getTestResultsHashMap().get("fileSize");
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
        this.set("fileSize", this.fileSize);
    }   
    
    /**
     * Held only in the field, so it is outside the result map and untouched by resetTestResults,
     * as is timeSent.
     */
    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }    
    
    public Timestamp getTimeSent() {
        return this.timeSent;
    }

    public void setTimeSent(Timestamp timeSent) {
        this.timeSent = timeSent;
    }
    
    public double getFilePerSecond() {
        return (double) this.getTestResultsHashMap().get("filePerSecond");
    }

    public void setFilePerSecond(double filePerSecond) {
        this.filePerSecond = filePerSecond;
        this.set("filePerSecond", this.filePerSecond);
    } 

    public double getTimeInit() {
        return this.timeInit;
    }

    /**
     * Stores the argument divided by 1000, e.g. 2500 becomes 2.5, which getTimeInit returns as is.
     */
    public void setTimeInit(double timeInit) {
        this.timeInit = timeInit/1000;
    }

    public double getTimeEnd() {
        return this.timeEnd;
    }

    public void setTimeEnd(double timeEnd) {
        this.timeEnd = timeEnd/1000;
    }     

}
