/*
 * Holds the state of one probe test case as a process-wide singleton. That state is an aborted
 * flag that the send runnables poll between rounds, done and closed flags, a test-case UUID, the
 * ProbeRunner and the running test, a file path, and the location, connection type and cell id
 * captured when the case starts. setContext must be called before initiateTestCase, which clears
 * the flags, draws a new UUID and derives the network attributes from Android system services.
 * stopTestCaseExecution, finishTestCase and closeTestCase each set a single flag. resetTestCase
 * returns most fields to their initial values, the context included.
 */
package com.meldevo.oblafen.test.proberunnable;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.utils.Log;

import java.util.List;
import java.util.UUID;

public class TestCase {

	/**
	 * The single shared instance; every caller reads and writes the same flags through it.
	 */
	public static TestCase instance = new TestCase();

	private String filePath = null;
	private ProbeRunner probeRunner = null;
	private UUID uuid = null;
	private boolean isTestDone = false;
	private boolean isTestAborted = false;
	/**
	 * Starts true and returns to true on reset; only initiateTestCase sets it to false.
	 */
	private boolean isTestClosed = true;
	private Context context = null;

	private Location testCaseLocation = null;
	private String testCaseConnectionType = null;
	private String testCaseCellId = null;
	private Test currentTestRunning = null;


	private TestCase() { }

	public static TestCase getInstance() {
		return instance;
	}


	public ProbeRunner getProbeRunner() {
		return this.probeRunner;
	}

	
	/**
	 * Each call starts a new case with a fresh UUID. The location and network attributes are
	 * optional: any failure while gathering them is logged, and the fields it had not reached keep
	 * their previous values.
	 */
	public void initiateTestCase (ProbeRunner probeRunner) {

		this.probeRunner = probeRunner;
		this.isTestAborted = false;
		this.isTestClosed = false;
		this.isTestDone = false;
		this.uuid = UUID.randomUUID();

		try{
	        // calculate testCaseLocation
	        this.testCaseLocation = ClientSession.getInstance().getLocationService().getLastLocation();

	        // calculate testCaseConnectionType and testCaseCellId
	        final ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Needs the context set through setContext; with a null context this call throws, and
	        // the catch leaves the connection type and cell id as they were.
	        final TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

	        final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

	        // The connection type is set only for an active, connected network; otherwise the
	        // previous value stays.
	        if (activeNetInfo != null && activeNetInfo.isConnected()) {
	        	this.testCaseConnectionType = getConnectionType(activeNetInfo, telephonyManager.getNetworkType());
	        } else {
	        	Log.log("TestCase: initiateTestCase: testCaseConnectionType not findable");
	        }

            CellLocation cellLocation = telephonyManager.getCellLocation();

            // Cell id source by location type: a GSM location gives its cid, a CDMA location gives
            // its base station id, no location falls back to scanning all cell info, and any other
            // type stores "-1".
            if ( cellLocation instanceof GsmCellLocation ) {
            	Log.log("TestCase: initiateTestCase: cell id GSM");
                this.testCaseCellId =  Integer.toString(((GsmCellLocation)cellLocation).getCid());
            } else if ( cellLocation instanceof CdmaCellLocation ) {
            	Log.log("TestCase: initiateTestCase: cell id CDMA");
                this.testCaseCellId =  Integer.toString(((CdmaCellLocation)cellLocation).getBaseStationId());
            } else if ( cellLocation == null ){

	            // The getAllCellInfo fallback runs only on API 17 or later; on older versions the
	            // cell id is left unchanged.
	            int currentapiVersion = Build.VERSION.SDK_INT;
	            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
					// Every LTE entry overwrites the field, so the last LTE cell in the list is
					// the one kept.
					for (final CellInfo info : cellInfos) {
						if (info instanceof CellInfoLte) {
							Log.log("TestCase: initiateTestCase: cell id LTE");
							this.testCaseCellId =  Integer.toString(((CellInfoLte) info).getCellIdentity().getCi());
						}
					}
				}
            }
            else {
            	// unsupported cell location type
            	this.testCaseCellId =  "-1";
            }
		}catch (Exception e) {
			Log.log("TestCase: initiateTestCase: Error during not required testcase attribute calculation");
			e.printStackTrace();
		}

		// Logged whether or not the optional attributes were gathered.
		Log.log("TestCase: initiateTestCase: TestCase UUID: " + this.uuid.toString());
	}


    /**
     * @param context the context to set
     */
    public void setContext(final Context context) {
            this.context = context;
    }


    /**
     * @return the context
     */
    public Context getContext() {
            return this.context;
    }
	
	public boolean isTestDone() {
		return this.isTestDone;
	}

	public boolean isTestAborted() {
		return this.isTestAborted;
	}

	public boolean isTestClosed() {
		return this.isTestClosed;
	}


	public UUID getTestUUID() {
		return this.uuid;
	}

	/**
	 * Only sets the flag; running tests stop at their next round check, not at once.
	 */
	public void stopTestCaseExecution() {
		this.isTestAborted = true;
		if (this.uuid != null) {
			Log.log("TestCase: TEST CASE ABORTED: TestCase UUID: " + this.uuid.toString());
		}
	}

	public void closeTestCase() {
		this.isTestClosed = true;
		if (this.uuid != null) {
			Log.log("TestCase: TEST CASE CLOSED: TestCase UUID: " + this.uuid.toString());
		}
	}

	/**
	 * Sets only the done flag; the aborted and closed flags are not touched.
	 */
	public void finishTestCase() {
		this.isTestDone = true;
		if (this.uuid != null) {
			Log.log("TestCase: TEST CASE DONE: TestCase UUID: " + this.uuid.toString());
		}
	}


	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

    /**
     * @return the testCaseLocation
     */
    public Location getTestCaseLocation() {
            return this.testCaseLocation;
    }


    /**
     * @param testCaseLocation the testCaseLocation to set
     */
    public void setTestCaseLocation(final Location testCaseLocation) {
            this.testCaseLocation = testCaseLocation;
    }


    /**
     * @return the testCaseConnectionType
     */
    public String getTestCaseConnectionType() {
            return this.testCaseConnectionType;
    }


    /**
     * @param testCaseConnectionType the testCaseConnectionType to set
     */
    public void setTestCaseConnectionType(final String testCaseConnectionType) {
            this.testCaseConnectionType = testCaseConnectionType;
    }


    /**
     * @return the testCaseCellId
     */
    public String getTestCaseCellId() {
            return this.testCaseCellId;
    }


    /**
     * @param testCaseCellId the testCaseCellId to set
     */
    public void setTestCaseCellId(final String testCaseCellId) {
            this.testCaseCellId = testCaseCellId;
    }
	
	public Test getCurrentTestRunning() {
		return this.currentTestRunning;
	}
	
	public void setCurrentTestRunning(Test currentTestRunning) {
		this.currentTestRunning = currentTestRunning;
	}

	/**
	 * Clears the context as well, so setContext is needed again before the next initiateTestCase.
	 * currentTestRunning is left as it is.
	 */
	public void resetTestCase() {
		this.filePath = null;
		this.probeRunner = null;
		this.uuid = null;
		this.isTestDone = false;
		this.isTestAborted = false;
		this.isTestClosed = true;
		this.context = null;
    
		this.testCaseLocation = null;
		this.testCaseConnectionType = null;
		this.testCaseCellId = null;

		Log.log("TestCase: TEST CASE RESETED");
	}


	/**
	 * Builds a label from the network type name. Wi-Fi uses the name alone; mobile networks add a
	 * suffix for the telephony subtype, for example "MOBILE" with an LTE subtype gives
	 * "MOBILE_LTE". Subtypes not listed, and networks that are neither Wi-Fi nor mobile, get
	 * "_UNKNOWN".
	 */
	private String getConnectionType(final NetworkInfo netInfo, final int netType) {
        // Based on ConnectivityManager and TelephonyManager network types
        final String strNetworkType;
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            strNetworkType = netInfo.getTypeName();
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    strNetworkType = netInfo.getTypeName() + "_1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    strNetworkType = netInfo.getTypeName() + "_CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    strNetworkType = netInfo.getTypeName() + "_EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    strNetworkType = netInfo.getTypeName() + "_EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    strNetworkType = netInfo.getTypeName() + "_EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    strNetworkType = netInfo.getTypeName() + "_GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    strNetworkType = netInfo.getTypeName() + "_HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    strNetworkType = netInfo.getTypeName() + "_HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    strNetworkType = netInfo.getTypeName() + "_HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    strNetworkType = netInfo.getTypeName() + "_UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    strNetworkType = netInfo.getTypeName() + "_EHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    strNetworkType = netInfo.getTypeName() + "_EVDO_B";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    strNetworkType = netInfo.getTypeName() + "_HSPAP";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    strNetworkType = netInfo.getTypeName() + "_IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    strNetworkType = netInfo.getTypeName() + "_LTE";
                    break;
                default:
                    strNetworkType = netInfo.getTypeName() + "_UNKNOWN";
            }
        } else {
            // neither WIFI nor MOBILE
            strNetworkType = netInfo.getTypeName() + "_UNKNOWN";
        }
        return strNetworkType;
    }
}
