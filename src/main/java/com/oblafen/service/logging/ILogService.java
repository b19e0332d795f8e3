package com.oblafen.service.logging;

import android.os.IInterface;

// Binder interface for controlling log capture.
public interface ILogService extends IInterface {

	/**
	 * LogServiceStub numbers transactions in this method order; keep the two in step.
	 */
	public void startLogCapture();

	public void stopLogCapture();

	public boolean isLogCapturing();

	public String getLogFilePath();

}
