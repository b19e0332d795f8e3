/*
 * Implements MessageStoreService with empty bodies. Listeners passed to addListener are not
 * stored, so none is ever notified. startSync, both deletions and the lifecycle callbacks do
 * nothing, getName returns null and getState returns 0.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;

public class MessageStoreServiceVerizon implements MessageStoreService {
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
    public void addListener(MessageStoreListener messageStoreListener) {

    }

    @Override
    public void removeListener(MessageStoreListener messageStoreListener) {

    }

    @Override
    public void startSync() {

    }

    @Override
    public void deleteMessage(String s) {

    }

    @Override
    public void deleteConversation(String s) {

    }

    @Override
    public void terminate() {

    }

    @Override
    public String getName() {
        // The name is null, so code that logs or compares service names must allow for it.
        return null;
    }

    public int getState() {
        return 0;
    }

    @Override
    public void onConnectionStateChanged(int i) {

    }
}
