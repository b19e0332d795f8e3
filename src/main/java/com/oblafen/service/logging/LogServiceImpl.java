/*
 * Binder implementation that forwards each log call to the owning service.
 */
package com.oblafen.service.logging;

import com.oblafen.service.OblafenService;

public class LogServiceImpl extends LogServiceStub {

	private final OblafenService service;

	public LogServiceImpl(OblafenService service) {
		this.service = service;
	}

	@Override
	public String getLogFilePath() {
		return service.getLogFilePath();
	}

	@Override
	public boolean isLogCapturing() {
		return service.isLogCapturing();
	}

	@Override
	public void startLogCapture() {
		// A failure to start is printed here and not sent back, so a remote caller sees success
		// and must check isLogCapturing.
		try {
			service.startLogCapture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopLogCapture() {
		service.stopLogCapture();
	}

}
