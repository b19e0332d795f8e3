/*
 * Implements VideoShareService with no call in progress. Outgoing and incoming calls, recording
 * requests and listeners are accepted and ignored, and queries return null, 0 or false. The class
 * has no fields, so a call started with startOutgoing leaves getOutgoingState at 0 and
 * getRemoteUri at null.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.media.MediaOutput;
import oblafen.media.VideoCapture;
import oblafen.videoshare.CallListener;
import oblafen.videoshare.VideoShareService;

public class VideoShareServiceVerizon implements VideoShareService {
    @Override
    public void onInit(OblafenClient client) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onConnectionStateChanged(int i) {

    }

    @Override
    public void addVideoShareListener(CallListener callListener) {

    }

    public void removeVideoShareListener(CallListener callListener) {

    }

    @Override
    public String getRemoteUri() {
        // Null even after startOutgoing, since the target URI is not stored.
        return null;
    }

    @Override
    public int getCallHealth() {
        // Call health and both direction states return 0, with no call to track.
        return 0;
    }

    @Override
    public int getIncomingState() {
        return 0;
    }

    @Override
    public int getOutgoingState() {
        return 0;
    }

    @Override
    public String getVideoCodec(boolean b) {
        return null;
    }

    @Override
    public void startOutgoing(String s, VideoCapture videoCapture) {

    }

    @Override
    public void stopOutgoing() {

    }

    @Override
    public void acceptIncoming(MediaOutput mediaOutput) {

    }

    @Override
    public void rejectIncoming() {

    }

    @Override
    public void setVideoOut(MediaOutput mediaOutput) {

    }

    @Override
    public void endCall() {

    }

    @Override
    public int getEndReason(boolean b) {
        // Returns 0 for either value of the direction flag.
        return 0;
    }

    @Override
    public boolean startLocalRecording(String s) {
        // False reports that recording did not start, and isLocalRecording also stays false.
        return false;
    }

    @Override
    public void stopLocalRecording() {

    }

    @Override
    public boolean isLocalRecording() {
        return false;
    }

    @Override
    public boolean isRemoteRecording() {
        // No remote side is tracked, so stopRemoteRecording has nothing to stop.
        return false;
    }

    @Override
    public void stopRemoteRecording() {

    }

    @Override
    public void terminate() {

    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}
