/*
 * Satisfies MediaService without doing any media work. Lifecycle callbacks, the resolution and
 * filtering setters, the USB preview stop and terminate are empty. The factories return null, and
 * the remaining queries return empty arrays, false or 0. The class keeps no fields, so setters
 * such as setVideoInResolution leave nothing for later calls to read.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.media.MediaService;
import oblafen.media.MediaOutput;
import oblafen.media.RtmpConnection;
import oblafen.media.VideoCapture;
import oblafen.media.VideoRecorder;

public class MediaServiceVerizon implements MediaService{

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
    public RtmpConnection openRTMPConnection(String s) {
        // Every factory here (RTMP connection, capture, output camera, recorder) returns null, so
        // callers must check before use.
        return null;
    }

    @Override
    public VideoCapture createVideoInCamera(boolean b) {
        return null;
    }

    @Override
    public MediaOutput createVideoOutCamera(boolean b) {
        return null;
    }

    public void setVideoOutBitmapFiltering(boolean b) {

    }

    @Override
    public void setVideoInResolution(int i, int i1) {

    }

    @Override
    public byte[] compressFrame(byte[] bytes, int i, int i1, String s) {
        // Returns a new zero-length array whatever the input is, never the input itself or null.
        return new byte[0];
    }

    @Override
    public VideoRecorder getNewVideoRecorder() {
        return null;
    }

    @Override
    public boolean isUSBCameraAvailable() {
        // False reports that no USB camera exists; startUSBCameraPreview can still be called and
        // returns null.
        return false;
    }

    @Override
    public MediaOutput startUSBCameraPreview() {
        return null;
    }

    @Override
    public void stopUSBCameraPreview() {

    }

    @Override
    public void terminate() {

    }

    @Override
    public String getRecommendedVideoResolution() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}
