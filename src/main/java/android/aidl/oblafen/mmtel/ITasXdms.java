/*
 * Declares the supplementary-service operations as twenty-four binder methods: seven configure and
 * get int pairs, four CDIV edits, two rule queries, a dial-string handler, a Cw get and configure
 * pair, and fetchDoc. Transaction codes follow this declaration order, starting at 1 for
 * configureOIP.
 */
package android.aidl.oblafen.mmtel;

import android.aidl.nexos.IOblafenException;
import android.os.IInterface;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

/**
 * Supplementary-service settings held on the TAS/XDMS server; ITasXdmsBinder serves it and
 * ITasXdmsImpl wraps it as SupplementaryServices. CDIV changes return the failure, or null.
 */
public interface ITasXdms extends IInterface {
	void configureOIP(int enable) throws RemoteException;

	int getOIP() throws RemoteException;

	void configureBAOC(int enable) throws RemoteException;

	int getBAOC() throws RemoteException;

	void configureBAIC(int enable) throws RemoteException;

	int getBAIC() throws RemoteException;

	void configureBOIC(int enable) throws RemoteException;

	int getBOIC() throws RemoteException;

	void configureOIR(int enable) throws RemoteException;

	int getOIR() throws RemoteException;

	void configureTIP(int enable) throws RemoteException;

	int getTIP() throws RemoteException;

	void configureTIR(int enable) throws RemoteException;

	int getTIR() throws RemoteException;

	IOblafenException addCDIVRule(int action, String destination) throws RemoteException;

	IOblafenException removeCDIVRule(int id) throws RemoteException;

	IOblafenException removeCDIVRuleId(String id) throws RemoteException;

	IOblafenException removeCDIVUnknowns() throws RemoteException;

	/**
	 * Over binder a null array and an empty one stay distinct, because null is sent as length -1.
	 */
	TasCDIVRule[] getCDIVRules() throws RemoteException;

	TasCDIVRule getCDIVRuleByType(int type) throws RemoteException;

	boolean handleDialString(String dialString) throws RemoteException;

	int getCw() throws RemoteException;

	/**
	 * Returns a boolean result, while the seven other configure methods return nothing.
	 */
	boolean configureCw(int enable) throws RemoteException;

	boolean fetchDoc() throws RemoteException;
}
