/*
 * Implements RcsMessagingService with no stored data. Both listener kinds are dropped, sends and
 * chat events do nothing, and queries return false, 0, null or an empty array. Because
 * addBlockedUri keeps nothing, isBlockedUri stays false and getBlockedList stays empty even right
 * after a block.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.chat.RcsMessagingService;
import oblafen.im.IMListener;
import oblafen.im.IMSession;
import oblafen.im.IsComposingListener;

public class RcsMessagingServiceVerizon implements RcsMessagingService{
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
    public void addInstantMessageListener(IMListener IMListener) {

    }

    @Override
    public void removeInstantMessageListener(IMListener IMListener) {

    }

    @Override
    public void addIsComposingListener(IsComposingListener isComposingListener) {

    }

    @Override
    public void removeIsComposingListener(IsComposingListener isComposingListener) {

    }

    @Override
    public void sendMessage(String s, String s1) {

    }

    @Override
    public void sendFileInLargeMode(String s, String s1) {

    }

    @Override
    public void endChat(String s) {

    }

    @Override
    public void chatOpened(String s) {

    }

    @Override
    public void notifyIsComposing(String s, boolean b) {

    }

    @Override
    public boolean isComposing(String s) {
        // False for any id, since notifyIsComposing records nothing that this method could read.
        return false;
    }

    @Override
    public int markMessageAsDisplayed(String s, String s1) {
        // Returns 0 on every call; what 0 means to callers is set by the RcsMessagingService
        // contract.
        return 0;
    }

    @Override
    public String[] getBlockedList() {
        return new String[0];
    }

    @Override
    public void addBlockedUri(String s) {

    }

    @Override
    public void removeBlockedUri(String s) {

    }

    @Override
    public boolean isBlockedUri(String s) {
        return false;
    }

    @Override
    public IMSession extendToConference(String s, String[] strings, String s1) {
        // Returns null instead of a session, so callers extending a chat to a conference must
        // check before use.
        return null;
    }

    @Override
    public int getPendingVoicemailCount() {
        // No voicemail count is tracked, so this is always 0.
        return 0;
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
