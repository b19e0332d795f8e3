/*
 * Declares a probe service: test state queries, closing and stopping tests, XML test parsing and
 * file location, and JSON results.
 */
package oblafen.probe;

import oblafen.OblafenService2;

public interface ProbeService extends OblafenService2 {
	boolean isTestClosed();

	void closeTestCase();

	boolean isTestDone();

	boolean isTestRunning();

	boolean isTestAborted();

	String[] parseXMLtest(String s);

	String getXMLFileName();

	String getXMLFilePath();

	void stopTestCaseExecution();

	String[] getJsonTestResults();
}
