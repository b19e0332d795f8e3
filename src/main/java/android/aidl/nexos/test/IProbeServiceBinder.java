/*
 * Adapts a local ProbeService to the binder stub so that incoming transactions reach it.
 * IProbeService$Stub.onTransact calls these overrides, and each passes the call to the wrapped
 * service unchanged.
 */
package android.aidl.nexos.test;

import oblafen.probe.ProbeService;

/**
 * Service side of IProbeService: forwards each call to the ProbeService it wraps.
 */
public class IProbeServiceBinder extends IProbeService$Stub {
	/**
	 * Not checked for null. A null service makes the first dispatched call throw
	 * NullPointerException.
	 */
	private final ProbeService service;

	public IProbeServiceBinder(ProbeService service) {
		this.service = service;
	}

	public boolean isTestClosed() {
		return service.isTestClosed();
	}

	public void closeTestCase() {
		service.closeTestCase();
	}

	public boolean isTestDone() {
		return service.isTestDone();
	}

	public boolean isTestRunning() {
		return service.isTestRunning();
	}

	public boolean isTestAborted() {
		return service.isTestAborted();
	}

	public String[] parseXMLtest(String filePath) {
		return service.parseXMLtest(filePath);
	}

	public String getXMLFileName() {
		return service.getXMLFileName();
	}

	public String getXMLFilePath() {
		return service.getXMLFilePath();
	}

	public void stopTestCaseExecution() {
		service.stopTestCaseExecution();
	}

	public String[] getJsonTestResults() {
		return service.getJsonTestResults();
	}
}
