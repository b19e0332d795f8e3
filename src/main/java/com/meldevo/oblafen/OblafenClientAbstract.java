/*
 * Base Android client for the oblafen stack that holds shared state and hands platform-specific
 * work to subclasses through abstract hooks. The constructor loads the stack configuration from
 * the Context, and that configuration later gates debug logging and Wi-Fi calling simulation.
 * Connectivity changes and provisioning run fixed sequences: set a network hint, adjust the Wi-Fi
 * lock or packet trace, then call the subclass hook. Events go to two audiences, the registered
 * ConnectionStateListeners and the OblafenService2 objects in the services table, and each
 * callback is wrapped so one failing receiver does not stop the rest.
 */
package com.meldevo.oblafen;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import oblafen.EndUserMessage;
import oblafen.OblafenProxyClient;
import oblafen.ConnectionStateListener;
import oblafen.OblafenService2;
import oblafen.Uri;
import oblafen.buddylist.BuddyService;
import oblafen.netconfig.NetworkConfig;
import oblafen.netconfig.NetworkConfigLoader;
import oblafen.netconfig.StackConfig;

public abstract class OblafenClientAbstract implements ClientLicensingAbstract.ClientLicensingListener, OblafenProxyClient
{
	/**
	 * The context is assigned before loadStackConfig runs because the loader reads it; a config
	 * that fails to load makes the constructor throw IllegalArgumentException.
	 */
	public OblafenClientAbstract(Context context)
	{
		this.context = context;
		this.stackConfig = loadStackConfig();
	}
	
    /**
     * Returns an android Context.
     * @see {@link OblafenProxyClient#getContext}
     */
    @Override
    public Context getContext()
    {
    	return context;
    }
    
	/**
	 * Wraps an IOException from the loader in an unchecked IllegalArgumentException so
	 * construction fails instead of carrying on with a null config.
	 */
	private StackConfig loadStackConfig()
	{
		StackConfig result = null;
		try
		{
			Log.logMessage("loadStackConfig start");
			result = NetworkConfigLoader.loadConfig(context);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new IllegalArgumentException("config file can not be loaded");
		}
		
		return result;
	}
	
    /**
     * Order matters: the network hint is stored before updateNetworkAccess and the Wi-Fi lock
     * check run, and the subclass connectivity hook comes last.
     */
    @Override
    public void notifyConnectionChanged(int networkType)
    {
		updateNetworkAccess(networkType);
		manageWiFiLock();
		onConnectivityChange();
    }
    
    /**
     * Starts a packet trace first so provisioning traffic is captured when tracing is configured,
     * then sets the network hint to -1 before the subclass provisioning runs.
     */
    @Override
    public void provisioning()
    {
    	startPcapTrace(true);
    	updateNetworkAccess(-1);
    	provisioningAbstract();
    }
    
	protected abstract void provisioningAbstract();
	
    protected abstract void onConnectivityChange();
    
    /**
     * Duplicates are ignored, so a listener added twice is notified once and is removed with a
     * single call.
     */
    @Override
    public synchronized void addConnectionStateListener(ConnectionStateListener listener)
    {
    	if (!connectionStateListeners.contains(listener))
    	{
    		connectionStateListeners.add(listener);
    	}
    }
    
    public synchronized void removeConnectionStateListener(ConnectionStateListener listener)
    {
    	connectionStateListeners.remove(listener);
    }
    
    /**
     * Returns a copy so listeners can add or remove themselves during a notification without
     * disturbing the loop.
     */
    protected ConnectionStateListener[] getListeners()
    {
    	ConnectionStateListener[] result = new ConnectionStateListener[connectionStateListeners.size()];
    	connectionStateListeners.toArray(result);
    	return result;
    }
    
    /**
     * Notifies only while a sign-in is in progress and clears the flag first, so a second success
     * or a later failure for the same attempt sends nothing. A throwing listener is logged and the
     * remaining listeners still run.
     */
    protected synchronized void fireOnRegistrationSuccessful()
    {
    	Log.log("OblafenClientAbstract: fireOnRegistrationSuccessful: isSigningIn=", isSigningIn);
		if (isSigningIn)
		{
			isSigningIn = false;
			for (ConnectionStateListener listener : getListeners())
				try
				{
					listener.onRegistrationSuccessful();
				} catch (Throwable ex)
				{
					Log.logException(ex, "OblafenClientAbstract: exception in listener");
				}
		}    	
    }

    
	@Override
	public void startPcapTrace()
	{
		startPcapTrace(false);
	}
    
    /**
     * Proceeds only when called from provisioning, oblafen_record_pcap_trace is "true" in any
     * case, and no trace is running; otherwise it returns, so the no-argument overload never
     * starts a trace. The filename, built from the current time plus a .sdump or .pcap extension,
     * doubles as the running flag and is also saved as a hidden preference.
     */
    public void startPcapTrace(boolean fromProvisioning)
    {
    	try
    	{
    		String recordPcap = getConfig("oblafen_record_pcap_trace");
			Log.logMessage("OblafenClientAbstract: startPcapTraceIfNecessary: pcapFilename=", pcapFilename, ", recordPcap=", recordPcap);
    		if (!fromProvisioning || !"true".equalsIgnoreCase(recordPcap) || pcapFilename != null)
    			return;
    		
    		String ext = useSdump() ? ".sdump" : ".pcap";
    		pcapFilename = "/sdcard/beam-" + System.currentTimeMillis() + ext;
    		Log.logMessage("OblafenClientAbstract: init: startPcapTrace: filename=", pcapFilename);
    		startPcapTraceAbstract();
			PreferencesController.setPreference(context, "HIDDEN_LAST_USED_PCAP_FILE", pcapFilename);
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
    
    protected abstract void startPcapTraceAbstract();
    
    /**
     * Stops when tracing is configured or a filename is recorded; the filename is cleared before
     * the subclass hook so a later provisioning can start a new trace. Errors are printed and
     * swallowed.
     */
    @Override
    public void stopPcapTrace()
    {
    	try
    	{
			Log.logMessage("OblafenClientAbstract: stopPcapTrace");
			String recordPcap = getConfig("oblafen_record_pcap_trace");
			if (Boolean.toString(true).equalsIgnoreCase(recordPcap) || pcapFilename != null)
			{
				pcapFilename = null;
				stopPcapTraceAbstract();
			}
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
		
    }
    
    protected abstract void stopPcapTraceAbstract();
    
    /**
     * Stores the hint in NetworkAccessHelper before the subclass reads network access.
     */
    protected void updateNetworkAccess(int networkType)
    {
    	NetworkAccessHelper.setNetHint(networkType);
    	updateNetworkAccess();
    }
    
    protected abstract void updateNetworkAccess();
    
    /**
     * Holds a full Wi-Fi lock while on Wi-Fi: the lock is created once and released when Wi-Fi is
     * lost, and none is taken while the connection state is 3, 4 or 5.
     */
    protected void manageWiFiLock()
    {
    	try 
    	{
    		boolean isWifi = NetworkAccessHelper.isConnectedToWiFi(context);
    		Log.logMessage("OblafenClientAbstract: manageWiFiLock: isConnectedToWiFi=", isWifi);
    		if (isWifi)
    		{
    			if (wifiLock == null)
    			{
    				int connectionState = getConnectionState();
    				if (connectionState == 3 || 
    					connectionState == 4 || 
    					connectionState == 5)
    				{
    					return;
    				}
    				
    				wifiLock = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
    				wifiLock.acquire();
    				Log.logMessage("OblafenClientAbstract: manageWiFiLock: WIFI_LOCK acquired: isHeld=", wifiLock.isHeld());
    			}
    		}
    		else 
    		{
    			releaseWiFiLock();
    		}
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * True only when the sdump config is exactly "1".
     */
    private boolean useSdump()
    {
    	String sdump = getConfig("sdump");
    	return (sdump != null && "1".equals(sdump));
    }
    
    /**
     * Releases only a held lock, then always drops the reference so the next manageWiFiLock
     * creates a fresh one.
     */
    protected void releaseWiFiLock()
    {
    	if (wifiLock != null)
    	{
    		if (wifiLock.isHeld())
    		{
    			wifiLock.release();
    			Log.logMessage("OblafenClientAbstract: manageWiFiLock: WIFI_LOCK released");
    		}
    		wifiLock = null;
    	}
    }
    
    
    /**
     * Decodes the escapes %23 and %2a (lowercase only) to # and *. When the mobile country code is
     * 730 and the number has 8 digits once separators are stripped, a 9 is prepended: "1234-5678"
     * becomes "912345678". A failure in that step is printed and the decoded number is kept.
     */
    @Override
	public String formatUriFromPhoneNumber(String phoneNumber, int type)
    {
    	String phone = phoneNumber;
    	if (phone != null && phone.length() > 0)
    	{
    		phone = phone.replace("%23", "#");
    		phone = phone.replace("%2a", "*");

    		try
    		{
    			if ("730".equals(NetworkAccessHelper.getMCC(context))) 
    			{
    				String stripped_num = PhoneNumberUtils.stripSeparators(phone);
    				if (stripped_num!=null && 8 == stripped_num.length())
    				{
    					// Note: String concatenation is not a problem here, since a constant length string is handled.
    					phone = "9" + stripped_num;
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}		
    	}
    		
    	// The number "-2" maps to the anonymous SIP URI without calling the subclass; every other
    	// value, null and empty included, goes to formatUriFromPhoneNumberAbstract.
    	String result = "-2".equals(phone) ? "sip:anonymous@anonymous.invalid" : formatUriFromPhoneNumberAbstract(phone, type);
    	if (stackConfig != null && stackConfig.debugEnabled)
    		Log.logMessage("OblafenClientAbstract: formatUriFromPhoneNumber: phoneNumber=", phone, ", uri=", result, ", uriFormat=", type);
    	
    	return result;
    }
    
    protected abstract String formatUriFromPhoneNumberAbstract(String phoneNumber, int type);
    
    @Override
	public String formatUriFromPhoneNumber(String phoneNumber)
    {
		return formatUriFromPhoneNumber(phoneNumber, 0);
	}
    
    /**
     * Acts only when ANDROID_FORCE_REFORMAT_URI is "1". The Uri's username is reformatted; if that
     * yields nothing, the text between the first '<' and '>' is taken, so "Bob <sip:12@host>"
     * becomes "sip:12@host". On any exception the caller string is returned unchanged.
     */
    @Override
	public String reformatUriIfNeeded(String caller)
    {
    	try 
    	{
			if (isForceReformatUri())
			{
				String temp = formatUriFromPhoneNumber(new Uri(caller).getUsername());
				if (temp != null && temp.length() > 0)
					caller = temp;
				else
				{
					int start = caller.indexOf('<');
					int end = caller.indexOf('>');
					if (start > -1 && end > -1 && start < end)
						caller = caller.substring(start + 1, end);
				}
			}
		}
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    	return caller;
    }
    
    public boolean isForceReformatUri()
    {
    	String n = getConfig("ANDROID_FORCE_REFORMAT_URI");
    	return (n != null && "1".equals(n));
    }
    
    
    /**
     * With simulation configured, the answer is the in-memory wifiCallingSimulatedState rather
     * than the subclass's real state.
     */
    @Override
    public boolean isWiFiCallingEnabled()
    {
    	boolean result = stackConfig.wifiCallingSimulation ? wifiCallingSimulatedState : isWiFiCallingEnabledAbstract();
    	Log.logMessage("OblafenClientAbstract: isWiFiCallingEnabled: isSimulation=", stackConfig.wifiCallingSimulation, ", isEnabled=", result);
    	
    	return result;
    }
    
    protected abstract boolean isWiFiCallingEnabledAbstract();
    
    /**
     * Requests are dropped unless VoIP is enabled. In simulation only the stored state changes and
     * listeners are told directly; otherwise the subclass enable or disable hook runs.
     */
    @Override
    public void setWiFiCallingEnabled(boolean enable)
    {
    	Log.logMessage("OblafenClientAbstract: setWiFiCallingEnabled: isEnabled=", enable);
    	boolean isVoipAllowed = isVoIPEnabled();
    	Log.logMessage("OblafenClientAbstract: setWiFiCallingEnabled: isEnabled=", enable, ", isVoipAllowed=", isVoipAllowed);
     	if (isVoipAllowed)
     	{
     		if (stackConfig.wifiCallingSimulation)
     		{
     			wifiCallingSimulatedState = enable;
     			onWifiCallingStateChange(wifiCallingSimulatedState);
     		}
     		else
     		{
     			if (enable)
     				enableWifiCalling();
     			else
     				disableWifiCalling();
     		}
     	}
     	else
     	{
     		Log.logMessage("OblafenClientAbstract: setWiFiCallingEnabled: ignored!, voip is not enabled");
     	}
    }
    
    protected abstract void enableWifiCalling();
    protected abstract void disableWifiCalling();
    
    protected abstract boolean isVoIPEnabled();
    
    /**
     * Listeners are told first, each one guarded; then the buddylist service is told its
     * configuration changed. A failure fetching or casting that service is printed and swallowed.
     */
    protected synchronized void onWifiCallingStateChange(boolean isActive)
    {
    	Log.logMessage("OblafenClientAbstract: onWifiCallingStateChange isActive=" + isActive);
        
        try 
        {
    		for (ConnectionStateListener l : getListeners())
    		{
    			try
    			{
    				l.onWifiCallingStateChanged(isActive);
    			} 
    			catch (Throwable ex) 
    			{
    				ex.printStackTrace();
    			}
    		}
    		
    		BuddyService buddyService = (BuddyService)getService("buddylist");
    		buddyService.fireOnConfigurationChangedEvent();
		} 
        catch (Exception e) 
        {
        	e.printStackTrace();
		}
    }    
	
    /**
     * Same one-shot rule as the success path: it notifies only while signing in and clears the
     * flag before notifying.
     */
    protected void fireOnRegistrationFailure(int reason_code, String reason_text)
    {
    	Log.logMessage("OblafenClientAbstract: fireOnRegistrationFailure");
		if (isSigningIn)
		{
			isSigningIn = false;
			for (ConnectionStateListener listener : getListeners())
				try
				{
					listener.onRegistrationFailed(reason_code, reason_text);
				} catch (Throwable ex)
				{
					Log.logException(ex, "OblafenClientAbstract: exception in listener");
				}
		}    	
    }
    
    private void fireOnProvisioningSucceeded()
    {
    	Log.logMessage("OblafenClientAbstract: fireOnProvisioningSucceeded");
    	for (ConnectionStateListener listener : getListeners())
			try
			{
				listener.onProvisioningSucceeded();
			} catch (Throwable ex)
			{
				Log.logException(ex, "OblafenClientAbstract: exception in listener");
			}
    }
    
    protected void fireOnProvisioningFailed(int reason_code, String reason_text, String content)
    {
    	Log.logMessage("OblafenClientAbstract: fireOnProvisioningFailed");
    	for (ConnectionStateListener listener : getListeners())
			try
			{
				listener.onProvisioningFailed(reason_code, reason_text, content);
			} catch (Throwable ex)
			{
				Log.logException(ex, "OblafenClientAbstract: exception in listener");
			}
    }
    
    /**
     * Exceptions from a service are ignored so every service still gets the event;
     * fireOnSignOutEvent follows the same pattern.
     */
    protected void fireOnSignInEvent()
    {
    	Log.logMessage("OblafenClientAbstract: fireOnSignInEvent");
		for (OblafenService2 service : (Collection<OblafenService2>) services.values())
			try
			{
				service.onSignIn();
			} catch (Exception ex)
			{
			}
    }
    
    protected void fireOnSignOutEvent()
    {
    	Log.logMessage("OblafenClientAbstract: fireOnSignOutEvent");
		for (OblafenService2 service : (Collection<OblafenService2>) services.values())
			try
			{
				service.onSignOut();
			} catch (Exception ex)
			{
			}    	
    }
    
    protected synchronized void fireEndUserMessage(EndUserMessage endUserMessage)
    {
    	Log.logMessage("OblafenClientAbstract: fireEndUserMessage");
    	for (ConnectionStateListener l : getListeners())
		{
    		 try
			 {
				l.onEndUserMessage(endUserMessage);
			 }
			 catch (Throwable ex)
			 {
				 ex.printStackTrace();
			 }
		}
    }
    
    /**
     * Sends onProvisioned to services at most once while isProvisionEventSent stays true.
     */
    private void fireOnProvisionedEvent()
    {
    	if (!isProvisionEventSent)
    	{
    		isProvisionEventSent = true;
	    	Log.logMessage("OblafenClientAbstract: fireOnProvisionedEvent");
			for (OblafenService2 service : (Collection<OblafenService2>) services.values())
				try
				{
					service.onProvisioned();
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
    	}
    }
    
    
    protected void fireOnAsyncError(int errorCode)
    {
    	Log.logMessage("OblafenClientAbstract: fireOnAsyncError: errorCode=", errorCode);
    	for (ConnectionStateListener l : getListeners())
  		{
      		 try
  			 {
  				l.onAsyncError(errorCode);
  			 } 
      		 catch (Throwable ex) 
      		 {
      			ex.printStackTrace();
			}
  		}
    }
    
    /**
     * Services hear onProvisioned only the first time, while listeners hear
     * onProvisioningSucceeded on every call.
     */
    protected synchronized void onProvisioningSucceeded()
    {
    	Log.logMessage("OblafenClientAbstract: onProvisioningSucceeded");
    	
    	fireOnProvisionedEvent();
    	fireOnProvisioningSucceeded();
    }	
    
    /**
     * Listeners are copied under the lock but called outside it, so callbacks run without holding
     * this object's monitor. Services are notified before listeners, and state 2 resets the
     * internal error code to none.
     */
    protected void setConnectionState(int connectionState)
    {
    	ConnectionStateListener[] listeners = null;
    	synchronized (this)
    	{
    		listeners = getListeners();
    	}

    	if (connectionState == 2)
    	{
    		internalErrorCode = ERROR_INTERNAL_NONE;
    	}
    	Log.logMessage("OblafenClientAbstract: setConnectionState: connectionState=", connectionState);
   	
    	for (OblafenService2 service : (Collection<OblafenService2>) services.values())
			try
			{
				service.onConnectionStateChanged(connectionState);
			} catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		
		for (ConnectionStateListener listener : listeners)
			try
			{
				listener.onConnectionStateChanged(connectionState);
			} catch (Throwable ex)
			{
				Log.logException(ex, "OblafenClientAbstract: exception in listener");
			}
    }
    
    /**
     * Returns null until networkConfig has been set.
     */
    @Override
	public String getSettings(String name)
    {
        if (networkConfig == null)
        {
            Log.logMessage("OblafenClientAbstract: getSettings: no settings available");
            return null;
        }
    	return networkConfig.getSetting(name);
    }
	
	/**
	 * The charset is read from a ";charset=" parameter written without spaces, up to the next ';'
	 * or the end: "text/plain;charset=ISO-8859-1;x=1" gives ISO-8859-1. A missing or empty charset
	 * means UTF-8, an unusable name falls back to the platform default, and null content gives
	 * null.
	 */
	public static String readTextFromBytes(String contentType, byte[] content)
    {
        if (content != null)
        {
            String charset = null;
            int charsetPos = contentType.indexOf(";charset=");
            if (charsetPos != -1)
            {
                int charsetEndPos = contentType.indexOf(';', charsetPos + 1);
                if (charsetEndPos == -1)
                {
                    charsetEndPos = contentType.length();
                }
                charset = contentType.substring(charsetPos + ";charset=".length(), charsetEndPos);
            }
            if (TextUtils.isEmpty(charset))
            {
                charset = "UTF-8";
            }
            try
            {
                return new String(content, charset);
            }
			catch (Exception e)
			{
				e.printStackTrace();
				return new String(content);
			}
        }
        else
            return null;
    }
	
    @Override
	public ContentResolver getContentResolver()
    {
    	return context.getContentResolver();
    }
    
    /**
     * Key events are not handled here; both key methods return false.
     */
    @Override
	public boolean onKeyDown(int keyCode)
    {
    	return false;
    }
    
    @Override
	public boolean onKeyUp(int keyCode)
    {
    	return false;
    }
    
    public int getInternalErrorCode()
    {
    	return this.internalErrorCode;
    }

    @Override
	public StackConfig getStackConfig()
    {
		return stackConfig;
	}

	protected static final boolean KEEP_WIFI_LOCK = true;
	protected static final boolean IS_DEBUG_FORMATTER_ENABLED = true;
	
	/**
	 * Values for internalErrorCode; within this class only ERROR_INTERNAL_NONE is ever assigned.
	 */
	public static final int ERROR_INTERNAL_NONE = 0;
	public static final int ERROR_INTERNAL_403_FORBIDDEN = 1;
	
	protected NetworkConfig networkConfig;
	protected StackConfig stackConfig;
	
	/**
	 * Non-null while a packet trace is running; startPcapTrace and stopPcapTrace use it as that
	 * flag.
	 */
	protected String pcapFilename;
	
	protected Context context;
	
	protected int internalErrorCode = ERROR_INTERNAL_NONE;
	/**
	 * Gate for the one-shot registration success and failure notifications.
	 */
	protected boolean isSigningIn = false;
	protected boolean isProvisionEventSent = false;
	protected WifiManager.WifiLock wifiLock;
	/**
	 * Raw list of ConnectionStateListener, modified only under this object's monitor.
	 */
	protected final ArrayList connectionStateListeners = new ArrayList(3);
	/**
	 * Hashtable of service name to OblafenService2.
	 */
	protected final Hashtable services = new Hashtable();
	/**
	 * Wi-Fi calling state used in place of the subclass state when the stack config enables
	 * simulation.
	 */
	protected boolean wifiCallingSimulatedState;
}
