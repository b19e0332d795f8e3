/*
 * Runs the service named "pns", which forwards device-token registration, unregistration and
 * message sending to native code. The constructor attaches the native side after the base class is
 * set up, and terminate detaches it. The lifecycle callbacks onInit, onProvisioned, onSignIn,
 * onSignOut and onConnectionStateChanged do nothing here.
 */
package com.meldevo.oblafen.pns;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.OblafenClient;
import oblafen.pns.PnsService;

public class PnsServiceImpl extends InternalService implements PnsService {
		

	static private native void nativeAttach(Object serviceClass, Object client);
	static private native void nativeDetach(Object obJavaPns);
	
	static private native boolean nativeInit();
	private native void nativeRegisterDevice(String deviceToken, int platform);
	private native void nativeUnregisterDevice(String deviceToken);
	private native void nativeSendMessage(String addr, String msgType, String msgBody);

	static { nativeInit(); }  // static constructor (initialize class)

	
	private long peer;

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
	public void onConnectionStateChanged(int connectionState) {
	}

	/**
	 * The base class is constructed first, then this object and the client are attached on the
	 * native side.
	 */
	public PnsServiceImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		nativeAttach(this, oblafenClient);
	}

	@Override
	public void terminate() {
		nativeDetach(this);
	}

	@Override
	public String getName() {
		return "pns";
	}

	/**
	 * Passes the token and the platform code to the native side unchanged.
	 */
	public void registerDevice(String deviceToken, int platform) {
		nativeRegisterDevice(deviceToken, platform);
	}

	public void unregisterDevice(String deviceToken) {
		nativeUnregisterDevice(deviceToken);
	}

	public void sendMessage(String addr, String msgType, String msgBody) {
		nativeSendMessage(addr, msgType, msgBody);
	}

}
