/*
 * Implements WhiteboardService with no session registry: createSession and getSession both return
 * null, listeners are dropped and lifecycle calls do nothing. getName returns null and getState
 * returns 0.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.whiteboard.WhiteboardListener;
import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardSession;

public class WhiteboardServiceVerizon implements WhiteboardService {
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
    public WhiteboardSession createSession(String s) {
        return null;
    }

    @Override
    public WhiteboardSession getSession(String s) {
        // Null for any id, even one just given to createSession, since nothing is stored.
        return null;
    }

    /**
     * The listener is not kept, so it is never notified.
     */
    @Override
    public void addListener(WhiteboardListener whiteboardListener) {

    }

    public void removeListener(WhiteboardListener whiteboardListener) {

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
