/*
 * Implements RcsGroupChatService without holding any chats. Listeners, participants, display names
 * and accept, reject or leave requests are all discarded. createGroupChat and sendMessage return
 * null instead of an id, getGroupChatInfo returns null, and the array queries return empty arrays.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

public class RcsGroupChatServiceVerizon implements RcsGroupChatService {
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
    public void addGroupChatListener(RcsGroupChatListener rcsGroupChatListener) {

    }

    @Override
    public void removeGroupChatListener(RcsGroupChatListener rcsGroupChatListener) {
        
    }

    @Override
    public String createGroupChat(String[] strings, String s, String s1) {
        // No chat id is produced, so any id passed to the other methods here never comes from this
        // class; callers must handle null.
        return null;
    }

    @Override
    public void setDisplayName(String s, String s1) {

    }

    @Override
    public String sendMessage(String s, String s1, String s2) {
        return null;
    }

    @Override
    public void addParticipants(String s, String[] strings) {

    }

    @Override
    public Uri[] getComposingNotifications(String s) {
        // A zero-length Uri array means nobody is reported as composing.
        return new Uri[0];
    }

    @Override
    public void acceptGroupChat(String s) {

    }

    @Override
    public void rejectGroupChat(String s) {

    }

    @Override
    public void leaveGroupChat(String s) {

    }

    @Override
    public void leaveAllGroupChat() {

    }

    @Override
    public void sendComposingNotification(String s, boolean b) {

    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String s) {
        return null;
    }

    @Override
    public String[] getAllGroupChats() {
        // Empty, because createGroupChat stores nothing; for the same reason leaveAllGroupChat has
        // no chats to leave.
        return new String[0];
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
