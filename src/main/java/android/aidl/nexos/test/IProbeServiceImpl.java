/*
 * Lets code that expects a ProbeService drive a probe service in another process. Each test call
 * goes to the held IProbeService. When that is a proxy from IProbeService$Stub.asInterface, the
 * call crosses to IProbeServiceBinder and on to the ProbeService on the far side. terminate and
 * the callback methods do nothing here, and getName returns a fixed label.
 */
package android.aidl.nexos.test;

import android.os.RemoteException;

import oblafen.OblafenClient;
import oblafen.probe.ProbeService;

/**
 * Client side of IProbeService, presented as a local ProbeService. A RemoteException is printed
 * and rethrown unchecked.
 */
public class IProbeServiceImpl implements ProbeService {
	/**
	 * Every test call depends on this reference, and the constructor does not check it for null.
	 */
	private final IProbeService iService;

	public IProbeServiceImpl(IProbeService iService) {
		this.iService = iService;
	}

	@Override
	public String getName() {
		// Fixed, whatever the remote service reports.
		return "probe";
	}

	/**
	 * terminate and the callbacks below are empty, so none of them reach the remote service or
	 * change anything here.
	 */
	@Override
	public void terminate() {
	}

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
	public void onConnectionStateChanged(int state) {
	}

	@Override
	public boolean isTestClosed() {
		// Wrapping is needed because ProbeService methods cannot throw RemoteException:
		// IProbeServiceBinder calls them without handling one. A dead remote process therefore
		// shows up as a RuntimeException whose cause is a DeadObjectException.
		try {
			return iService.isTestClosed();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void closeTestCase() {
		// Both a failed transaction and an exception rethrown from the service side arrive here as
		// RemoteException.
		try {
			iService.closeTestCase();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isTestDone() {
		try {
			return iService.isTestDone();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isTestRunning() {
		try {
			return iService.isTestRunning();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isTestAborted() {
		try {
			return iService.isTestAborted();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The path and the result array are passed through unchanged, nulls included.
	 */
	@Override
	public String[] parseXMLtest(String filePath) {
		try {
			return iService.parseXMLtest(filePath);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getXMLFileName() {
		try {
			return iService.getXMLFileName();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getXMLFilePath() {
		try {
			return iService.getXMLFilePath();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void stopTestCaseExecution() {
		try {
			iService.stopTestCaseExecution();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public String[] getJsonTestResults() {
		try {
			return iService.getJsonTestResults();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
