/*
 * Runs a native licence and version check and keeps its last outcome. The constructor sets up the
 * native side; checkLicense clears the arrival flag and starts the check; native code later calls
 * onLicensingResult, which stores the five values under the sync lock, sets arrived and wakes a
 * waiter, and only then tells the listener. Before any result, licenseResult is -1 and result()
 * gives "disabled".
 */
package com.meldevo.oblafen.utils;

import oblafen.utils.ClientVersion;

public class ClientLicensing extends ClientLicensingAbstract {
	private final Object sync = new Object();
	
	private long peer;
    
    private int licenseResult = -1;
	private int versionResult = -1;
	private String reason;
	private String newVersion;
	private String url;
	private ClientLicensingListener listener;
	private boolean arrived;
	
    public ClientLicensing() {
    	nativeInit();
    	nativeNew();
    }
    
    @Override
	protected void finalize() throws Throwable {
    	listener = null;
    	nativeDelete();
		super.finalize();
	}
      	
	@Override
	public void checkLicense(String serverUrl, String licenseKey) {    		
		synchronized (sync) {
			// The flag is cleared under the lock before the check starts, so a later waitForResult
			// blocks for this check's answer rather than returning on an earlier one.
			arrived = false;
		}
    	nativeStartCheck(serverUrl, licenseKey);
    }
    
    @Override
	public void setListener(ClientLicensingListener listener) {
    	this.listener = listener;
    }

	@Override
	public int licenseResult() {
		return licenseResult;
	}

	@Override
	public String result() {
		// Maps 0 to "ok", 1 to "upgrade-optional" and 2 to "upgrade-required"; any other value,
		// including the starting -1, falls to "disabled".
		switch (versionResult) {
			case VERSION_OK:
				return "ok";

			case VERSION_UPGRADE_OPTIONAL:
				return "upgrade-optional";

			case VERSION_UPGRADE_MANDATORY:
				return "upgrade-required";

			default:
				return "disabled";
		}
	}

	@Override
	public String reason() {
		return reason;
	}

	@Override
	public String newVersion() {
		return newVersion;
	}

	@Override
	public String url() {
		return url;
	}
	
	@Override
	public void waitForResult() throws InterruptedException {
		synchronized (sync) {
			// Waits with no time limit until the result of the last checkLicense has arrived; one
			// that arrived before this call returns at once.
			while (!arrived) {
				sync.wait();
			}
		}
	}

    @Override
    public ClientVersion getClientVersion() {
        return createFrom(this);
    }

    public static ClientVersion createFrom(ClientLicensing licensing) {
        // Copies the four string results; the numeric licence result is not carried over.
        ClientVersion version = new ClientVersion();
        version.result = licensing.result();
        version.reason = licensing.reason();
        version.newVersion = licensing.newVersion();
        version.url = licensing.url();
        return version;
    }

	// Called back from native
	private void onLicensingResult(int licenseResult, int versionResult, String reason, String newVersion, String url) {
		synchronized (sync) {
			this.licenseResult = licenseResult;
			this.versionResult = versionResult;
			this.reason = reason;
			this.newVersion = newVersion;
			this.url = url;
			arrived = true;
			// notify wakes just one thread blocked in waitForResult; others stay waiting.
			sync.notify();
		}
		
		// The listener runs outside the lock, and anything it throws is printed rather than passed
		// back to the native caller.
		if (listener != null) {
			try {
				listener.onLicenseResult(this);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private static native boolean nativeInit();
	private native void nativeNew();
	private synchronized native void nativeDelete();
	private native void nativeStartCheck(String serverUrl, String licenseKey);
}
