/*
 * Declares the ten probe test calls shared by the proxy, the stub and IProbeServiceImpl. Each call
 * declares RemoteException because it may cross processes.
 */
package android.aidl.nexos.test;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Probe test runner as served by IProbeServiceBinder and used through IProbeServiceImpl.
 */
public interface IProbeService extends IInterface {
	boolean isTestClosed() throws RemoteException;

	void closeTestCase() throws RemoteException;

	boolean isTestDone() throws RemoteException;

	boolean isTestRunning() throws RemoteException;

	boolean isTestAborted() throws RemoteException;

	/**
	 * The proxy sends filePath as one string and gets a string array back, and either may be null.
	 */
	String[] parseXMLtest(String filePath) throws RemoteException;

	String getXMLFileName() throws RemoteException;

	String getXMLFilePath() throws RemoteException;

	void stopTestCaseExecution() throws RemoteException;

	String[] getJsonTestResults() throws RemoteException;
}
