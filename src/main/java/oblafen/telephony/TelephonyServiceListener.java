/*
 * Receives service-level telephony notifications: dialog subscription updates, conference-call
 * state, dial string results, replaced or diverted calls, service state changes and incoming RTT
 * text.
 */
package oblafen.telephony;

public interface TelephonyServiceListener {

	// NOTIFY EVENTS
	public void onDialogSubscribeEvent(DialogInfo[] dialogs);
	
	// CALL EVENTS
	public void onConfCallEvent(String confCallUri, int state, String displayName, String remotePartyId);
	
	public void onCallReplaced();
	
	public void onDialStringResult(boolean isHandled, String dialNumber);
	
	public void onRemoteCallStateChanged();
	
	public void onCallDiverted(String currentPath, String originalDeviceId, String finalDeviceId);

	public void onTelephonyStateChanged(int serviceState);

	public void onRttReceivedEvent(String callUri, String content);
	
}
