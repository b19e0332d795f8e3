/*
 * Serves IOblafenImsSDK binder calls by forwarding most of them to the OblafenApiController
 * singleton, and passes service events on to registered remote listeners. Each controller-backed
 * method fetches getInstance() first; when it is null, queries answer 0, null or false and actions
 * do nothing. Listeners are kept in a list guarded by this object's lock. Each broadcast works on
 * an array snapshot, calls every listener in its own try block, and drops a listener whose process
 * has died. getOblafenClient builds the client binder lazily from ClientSession and caches it.
 */
package android.aidl.oblafen;

import android.aidl.nexos.IOblafenClient;
import android.aidl.nexos.IOblafenClientBinder;
import android.content.Context;
import android.os.DeadObjectException;

import com.oblafen.service.listeners.ClientSession;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.OblafenServiceCallback;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenImsSDK;
import oblafen.OblafenImsSDKListener;
import oblafen.utils.ClientVersion;

public class IOblafenServiceBinder extends IOblafenImsSDKStub
implements OblafenServiceCallback, OblafenImsSDKListener {

	/**
	 * Context handed to IOblafenClientBinder when getOblafenClient first builds it.
	 */
	private final Context context;
	/**
	 * Registered listeners, read and changed only through the synchronized add, remove and
	 * snapshot methods; 3 is only the starting capacity, and the list grows as needed.
	 */
	private final ArrayList listeners = new ArrayList(3);
	/**
	 * Client taken from ClientSession; it stays null until a session client exists.
	 */
	private OblafenClient oblafenClient;
	/**
	 * Binder wrapping oblafenClient; once built, the same instance is returned on every later
	 * call.
	 */
	private IOblafenClientBinder oblafenBinder;
	
	/**
	 * Construct the Oblafen service binder stub.
	 */
	public IOblafenServiceBinder(Context context){
		this.context = context;
	}
	
	/**
	 * Iterating a snapshot lets removeListener change the list in the middle of the loop, and
	 * giving each listener its own try block keeps one failing listener from stopping the rest.
	 */
	public void notifyServiceKilled() {
		// notify listeners. Place in its own try block as to not stop all listeners
		// if one bad listener exists
        for (IOblafenImsSDKListener listener : getListeners()) {
            try{
                listener.onServiceShutdown();
            } catch(DeadObjectException doe){
                doe.printStackTrace();
                removeListener(listener);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getProvisioningFaultId() {
        // Without a controller this answers 0; the other getters below fall back the same way, to
        // 0 for ints, null for strings and false for booleans.
        return OblafenApiController.getInstance() == null ? 0 : OblafenApiController.getInstance().getProvisioningFaultId();
    }

    @Override
    public String getProvisioningFaultInfo() {
        return OblafenApiController.getInstance() == null ? null : OblafenApiController.getInstance().getProvisioningFaultInfo();
    }

    @Override
    public int getRegistrationFaultId() {
        return OblafenApiController.getInstance() == null ? 0 : OblafenApiController.getInstance().getRegistrationFaultId();
    }

    @Override
    public String getRegistrationFaultInfo() {
        return OblafenApiController.getInstance() == null ? null : OblafenApiController.getInstance().getRegistrationFaultInfo();
    }

    @Override
    public int getServiceState() {
        return OblafenApiController.getInstance() == null ? 
        		0: 
        		OblafenApiController.getInstance().getServiceState();
    }
    
    @Override
    public int getStartupFaultId() {
        return OblafenApiController.getInstance() == null ? 0 : OblafenApiController.getInstance().getStartupFaultId();
    }
    
    @Override
    public String getStartupFaultInfo() {
        return (OblafenApiController.getInstance() != null ? 
        		OblafenApiController.getInstance().getStartupFaultInfo(): null);
	}
	
	@Override
	public boolean isProvisioned() {
		return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().isProvisioned();
	}

	@Override
	public boolean isRegistered() {
		return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().isRegistered();
	}
	    
    @Override
	public boolean isStartupComplete() {
        return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().isStartupSucceeded();
	}

	@Override
	public boolean isStubMode() {
		return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().isSelectedNetworkEnabled();
	}

	@Override
	public IOblafenClient getOblafenClient() {
		// 'delayed loading'
		if(oblafenBinder == null){
			if(oblafenClient == null) oblafenClient = ClientSession.getClient();
			// check if API has really started
			if(oblafenClient != null){
				oblafenBinder = new IOblafenClientBinder(oblafenClient, context);
				
			}
		}
		
		return oblafenBinder;
	}

	@Override
	public synchronized void addListener(IOblafenImsSDKListener listener) {
		// A listener already in the list, compared by equals, is not added again, so a repeated
		// registration does not produce duplicate callbacks.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(IOblafenImsSDKListener listener) {
		// Removing a listener that is not in the list leaves the list unchanged.
		listeners.remove(listener);
	}
	
	/**
	 * Copies the list under the lock so broadcasts can call out to listeners without holding it;
	 * an add or remove during a broadcast takes effect from the next broadcast on.
	 */
	private synchronized IOblafenImsSDKListener[] getListeners(){
		return (IOblafenImsSDKListener[])listeners
				.toArray(new IOblafenImsSDKListener[listeners.size()]);
	}

	@Override
	public void onOblafenImsSDKConnected(OblafenImsSDK api) {
	}

	@Override
	public void onOblafenImsSDKDisconnected() {
	}

	@Override
	public void onOblafenShutdown() {
	}

	@Override
	public void onOblafenServiceStateChanged(int state) {
		// notify listeners. Place in its own try block as to not stop all listeners
		// if one bad listener exists
		for (IOblafenImsSDKListener listener : getListeners()) {
            try{
                listener.onOblafenServiceStateChanged(state);
            } catch(DeadObjectException doe){
                doe.printStackTrace();
                removeListener(listener);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onOblafenServiceFailure(int what, int extra, String message) {
		// Only extra is logged, labelled as the fault id; what and message are passed on to the
		// listeners only.
		Log.logMessage("IOblafenServiceBinder: onOblafenServiceFailure: faultId=", extra);
		// notify listeners. Place in its own try block as to not stop all listeners
		// if one bad listener exists
		for (IOblafenImsSDKListener listener : getListeners()) {
            try{
                listener.onOblafenServiceFailure(what, extra, message);
            } catch(DeadObjectException doe){
                doe.printStackTrace();
                removeListener(listener);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
	}

	@Override
	public String getProvisioningErrorMessage() {
		// The error message is taken from the controller's getProvisioningErrorDetail.
		return OblafenApiController.getInstance() == null ? null : OblafenApiController.getInstance().getProvisioningErrorDetail();
	}

	@Override
	public String getProvisioningErrorTitle() {
		return OblafenApiController.getInstance() == null ? null : OblafenApiController.getInstance().getProvisioningErrorTitle();
	}

	@Override
	public boolean isServiceReady() {
		return OblafenApiController.getInstance() != null && OblafenApiController.getInstance().isServiceReady();
	}

	@Override
	public ClientVersion getClientVersion() {
		// The client is looked up in ClientSession on every call instead of using the cached
		// oblafenClient, so the answer follows the current session.
		OblafenClient client = ClientSession.getClient();
		return client != null ? client.getClientVersion() : null;
	}

	@Override
	public void retryProvisioning(String argsToReuse) {
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			apiController.retryProvisioning(argsToReuse);
		}
	}

	@Override
	public void retryRegistration() {
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			apiController.retryRegistration();
		}
	}

	@Override
	public int getProvisioningDebugErrorCode() {
		// Starts at 0 and keeps that value when no controller exists; the other int-returning
		// forwarders below follow the same pattern.
		int retVal = 0;
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			retVal = apiController.getProvisioningDebugErrorCode();
		}
		
		return retVal;
	}

	@Override
	public int getRegistrationDebugErrorCode() {
		int retVal = 0;
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			retVal = apiController.getRegistrationDebugErrorCode();
		}
		
		return retVal;
	}

	@Override
	public void restartProvisioningWithUrl(String serviceId) {
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			// The serviceId argument is what startProvisioning receives.
			apiController.startProvisioning(serviceId);
		}
	}

	@Override
	public boolean triggerRegistration() {
		// A false result covers both a missing controller and a false answer from
		// startRegistration; the caller cannot tell these two cases apart.
		boolean retVal = false;
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			retVal = apiController.startRegistration();
		}
		
		return retVal;
	}

	@Override
	public boolean triggerUnregistration() {
		boolean retVal = false;
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
		    retVal = apiController.triggerUnregistration();
		}
		
		return retVal;
	}
	
	@Override
    public void retryProvisioningWithPinForgotten() {
        OblafenApiController apiController = OblafenApiController.getInstance();
        if (apiController != null) {
            apiController.retryProvisioningWithPinForgotten();
        }
    }

    @Override
    public void retryProvisioningWithCredentials(String username, String password, String pin) {
        OblafenApiController apiController = OblafenApiController.getInstance();
        if (apiController != null) {
            apiController.retryProvisioningWithCredentials(username, password, pin);
        }
    }

    @Override
    public int getRegistrationSipErrorCode() {
        int retVal = 0;
        OblafenApiController apiController = OblafenApiController.getInstance();
        if (apiController != null) {
            retVal = apiController.getRegistrationSipErrorCode();
        }
        
        return retVal;
}

    @Override
    public String getRegistrationWarning() {
        String retVal = null;
        OblafenApiController apiController = OblafenApiController.getInstance();
        if (apiController != null) {
            retVal = apiController.getRegistrationWarning();
        }
        
        return retVal;
    }

	@Override
	public void retryStartup() {
		OblafenApiController apiController = OblafenApiController.getInstance();
		if (apiController != null) {
			apiController.retryStartup();
		}
	}
}
