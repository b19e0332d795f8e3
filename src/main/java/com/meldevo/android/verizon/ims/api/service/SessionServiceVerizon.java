/*
 * Implements SessionService with no session table. createSession returns null, getSessionInfo
 * returns null for any id, and leave, accept, reject, sendData and the listener methods discard
 * their arguments. getMySelfUri and getName also return null.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.session.SessionInfo;
import oblafen.session.SessionListener;
import oblafen.session.SessionService;

public class SessionServiceVerizon implements SessionService{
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
    public String createSession(String[] strings, String s) {
        // Without a returned id there is nothing valid to pass to sendData or getSessionInfo, so
        // callers must check for null.
        return null;
    }

    @Override
    public void leaveSession(String s) {

    }

    @Override
    public void acceptSession(String s) {

    }

    @Override
    public void rejectSession(String s) {

    }

    @Override
    public SessionInfo getSessionInfo(String s) {
        return null;
    }

    /**
     * The byte array is neither read nor kept.
     */
    @Override
    public void sendData(String s, String s1, byte[] bytes) {

    }

    @Override
    public void addSessionServiceListener(SessionListener sessionListener) {

    }

    public void removeSessionServiceListener(SessionListener sessionListener) {

    }

    @Override
    public void terminate() {

    }

    @Override
    public String getMySelfUri() {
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
