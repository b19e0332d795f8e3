/*
 * Serves VoicemailService without a mailbox. create, createVideoCast, getVoicemail, downloadThumb,
 * getLocalVideoFile and both folder methods return null, and counts return 0. Send, delete,
 * transfer, blocking and listener calls do nothing. With no fields, blocking a user through
 * blockLivecastForUser changes neither isLivecastBlockedForUser nor getBlockedLivecastUsers.
 */
package com.meldevo.android.verizon.ims.api.service;

import android.graphics.Bitmap;

import java.util.List;

import oblafen.OblafenClient;
import oblafen.voicemail.TransferProgressListener;
import oblafen.voicemail.Videocast;
import oblafen.voicemail.Voicemail;
import oblafen.voicemail.VoicemailListener;
import oblafen.voicemail.VoicemailService;

public class VoicemailServiceVerizon implements VoicemailService {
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
    public Voicemail create(String s, int i) {
        // Returns null rather than a Voicemail, so there is no object to pass to send, markAsRead
        // or delete without a null check.
        return null;
    }

    @Override
    public Videocast createVideoCast(String s, boolean b) {
        return null;
    }

    @Override
    public void delete(List list) {

    }

    /**
     * Both delete overloads, for a List or a single Voicemail, do nothing.
     */
    @Override
    public void delete(Voicemail voicemail) {

    }

    @Override
    public Bitmap downloadThumb(Voicemail voicemail) {
        return null;
    }

    @Override
    public List getFolder(int i) {
        // getFolder and downloadFolder return null for every folder number, not an empty list.
        return null;
    }

    @Override
    public List downloadFolder(int i) {
        return null;
    }

    /**
     * The TransferProgressListener is never called, so code waiting for a progress or completion
     * callback gets none; uploadVideoFile behaves the same way.
     */
    @Override
    public void downloadVideoFile(Voicemail voicemail, TransferProgressListener transferProgressListener) {

    }

    @Override
    public String getLocalVideoFile(Voicemail voicemail) {
        return null;
    }

    @Override
    public int getUnreadMailCount() {
        // The unread count stays 0, since markAsRead keeps nothing.
        return 0;
    }

    @Override
    public Voicemail getVoicemail(int i) {
        return null;
    }

    @Override
    public void markAsRead(Voicemail voicemail) {

    }

    @Override
    public void send(Voicemail voicemail) {

    }

    @Override
    public void sendAndTranscode(Voicemail voicemail) {

    }

    @Override
    public void sendVideocast(List list, Videocast videocast) {

    }

    @Override
    public void addListener(VoicemailListener voicemailListener) {

    }

    public void removeListener(VoicemailListener voicemailListener) {

    }

    @Override
    public void terminate() {

    }

    @Override
    public void uploadVideoFile(Voicemail voicemail, TransferProgressListener transferProgressListener) {

    }

    @Override
    public void blockLivecastForUser(String s, String s1, boolean b) {

    }

    @Override
    public boolean isLivecastBlockedForUser(String s) {
        // False for any user, even after blockLivecastForUser.
        return false;
    }

    @Override
    public String[] getBlockedLivecastUsers() {
        return new String[0];
    }

    @Override
    public void sendEmailLink(Voicemail voicemail, String s, String s1) {

    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}
