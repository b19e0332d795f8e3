package com.meldevo.portal.controllers;

/**
 * The Oblafen stack has not been started sign in has not been executed.
 */
public class NotConnectedException
        extends Exception {

    /**
     * Thrown by DeviceController.ensureConnected. It carries no message or cause.
     */
    public NotConnectedException()
    {
        super();
    }

}
