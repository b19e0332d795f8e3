/*
 * Records the counts, timings and rates of a message-sending probe in the inherited result map,
 * mirroring each value in a private field. Map-backed getters read the map, so values set there or
 * zeroed by resetTestResults are what callers get back. Counts and averages are set directly; the
 * two rates and the receive time are computed by setters that must run after their inputs are in
 * place.
 */
package com.meldevo.oblafen.test.proberesult;

import com.meldevo.utils.Log;

import java.util.UUID;

public class SendMessageResults extends TestResults {
    
    /**
     * Written by every setter alongside the map; only setAverageTimeToReceive reads these fields
     * back.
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
    private double messagePerSecond = 0;
    private double timeInit = 0;
    private double timeEnd = 0;

    /**
     * Falls back to a random UUID and the DEFAULT id; the zeroed keys exist from here on, but the
     * rate and receive-time keys appear only when their setters are called.
     */
    public SendMessageResults() {
        super();
        this.setCountFailed(0);
        this.setCountReceived(0);
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setAverageTimeEndToEnd(0);
        this.setAverageTimeToSend(0);
        this.setMessagePerSecond(0);
        Log.log("SendMessageResults: Constructor: testResult UUID missing(error)");
    }

    /**
     * Marks the result as SEND_MESSAGE; a null uuid throws in the log call after the base is
     * built.
     */
    public SendMessageResults(UUID uuid) {
        super(SEND_MESSAGE, uuid);
        this.setCountFailed(0);
        this.setCountReceived(0);
        this.setCountSent(0);
        this.setCountSuccess(0);
        this.setAverageTimeEndToEnd(0);
        this.setAverageTimeToSend(0);
        this.setMessagePerSecond(0);
        Log.log("SendMessageResults: Constructor: testResult UUID: "+uuid.toString());
    }

    public double getCountSent() {
        // Unboxes the stored Double; without the key this is a NullPointerException.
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
        // Needs setSendSuccessRate to have run, since nothing else creates this key.
        return (double) this.getTestResultsHashMap().get("sendSuccessRate");
    }

    public void setSendSuccessRate() {
        // Computed from the stored counts, in double; zero sends give NaN or Infinity rather than
        // an exception.
        this.sendSuccessRate = (this.getCountSuccess()/this.getCountSent()) * 100;
        this.set("sendSuccessRate", this.sendSuccessRate);
    }

    public double getReceiveSuccessRate() {
        return (double) this.getTestResultsHashMap().get("receiveSuccessRate");
    }

    /**
     * Expected receipts are countSent divided by recipients; with 6 sent and 3 recipients, 2 are
     * expected, and 1 received gives 50.0. recipients 0 yields 0.0 or NaN through double division.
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

    public void setAverageTimeToReceive() {
        // Uses the last values handed to setAverageTimeEndToEnd and setAverageTimeToSend, e.g. 4.0
        // and 1.0 give 3.0, whatever the map now holds.
        this.averageTimeToReceive = this.averageTimeEndToEnd - this.averageTimeToSend;
        this.set("averageTimeToReceive", this.averageTimeToReceive);
    }     
       
    public double getMessagePerSecond() {
        return (double) this.getTestResultsHashMap().get("messagePerSecond");
    }

    public void setMessagePerSecond(double messagePerSecond) {
        this.messagePerSecond = messagePerSecond;
        this.set("messagePerSecond", this.messagePerSecond);
    } 
        
    public double getTimeInit() {
        return this.timeInit;
    }

    /**
     * Divides the argument by 1000 before storing, e.g. 1200 becomes 1.2; neither time is put in
     * the map.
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
