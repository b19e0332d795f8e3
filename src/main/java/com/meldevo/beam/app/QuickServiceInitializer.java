/*
 * Binds to the IMS SDK service and fans its callbacks out to registered ServiceInitListener
 * objects. connect binds and, unless delay events are ignored, posts RefreshStatusTask and
 * schedules a 10000 ms TimeoutTask that the bind callback cancels. States 2, 3 and 4 each fetch
 * the client once, which also signs in DeviceController; 3 and 4 can mark initialisation complete
 * and 4 also fires onSignedIn. Listener arrays are snapshots taken under this object's monitor,
 * which RefreshStatusTask also locks.
 */
package com.meldevo.beam.app;

import android.aidl.oblafen.OblafenImsSDKImpl;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenImsSDK;
import oblafen.OblafenImsSDKListener;

public class QuickServiceInitializer implements OblafenImsSDKListener
{
	private OblafenImsSDK imsSdk;

	private OblafenClient oblafenClient;

	long connectTime;

	/**
	 * Set once per binding by markInitComplete; connect and disconnect reset it, and
	 * RefreshStatusTask reads it.
	 */
	boolean initComplete;

	private TimeoutTask timeoutTask;

	/**
	 * Set by the first onServiceTimeout so the delayed event fires at most once.
	 */
	private boolean fallbackRequested;

	/**
	 * When true, connect adds no refresh task or timeout and onServiceTimeout posts nothing.
	 */
	private boolean ignoreDelayEvent;

	private final ArrayList listeners = new ArrayList(3);

	private final Handler handler = new Handler();

	private boolean signedIn = false;

	public QuickServiceInitializer()
	{}

	/**
	 * The listener is added before binding so it can hear the bind's callbacks. With delays
	 * enabled, the refresh task requests the fallback if init is not complete when the Handler
	 * runs it.
	 */
	public void connect(Context context, ServiceInitListener listener, boolean ignoreDelayEvent)
	{
		Log.log("QuickServiceInit: connectToService: ignoreDelayEvent=", ignoreDelayEvent);
		// save connect time
		this.connectTime = System.currentTimeMillis();
		this.ignoreDelayEvent = ignoreDelayEvent;
		this.addListener(listener);
		// mark as incomplete
		this.initComplete = false;
		// create instance of the connector
		this.imsSdk = new OblafenImsSDKImpl();
		// connect application to the service
		this.imsSdk.bindToService(context.getApplicationContext(), this);
		/*
		 * Check if delay event must be fired
		 */
		if(!ignoreDelayEvent)
		{
			// post a status refresh
			this.handler.post(new RefreshStatusTask(this));

			// register a timeout
			this.cancelTimeout();
			// Only the newest connect's timeout survives, since any earlier one was cancelled just
			// above.
			this.timeoutTask = new TimeoutTask(listener);
			/*
			 * Schedule the task
			 */
			SharedTimer.getTimer().schedule(timeoutTask, 10000);
		}
	}

	private void cancelTimeout()
	{
		if(this.timeoutTask != null)
			this.timeoutTask.cancel();
	}

	/**
	 * A second call only clears oblafenClient again.
	 */
	public void disconnect(Context context)
	{
		// Unbinds, stops the service and resets initComplete; registered listeners stay.
		if(this.imsSdk != null)
		{
			this.imsSdk.unbind(context);
			this.imsSdk.stopService(context);
			this.imsSdk = null;
			this.initComplete = false;
		}

		this.oblafenClient = null;
	}

	/**
	 * A listener already present, by equals, is not added again.
	 */
	synchronized private void addListener(ServiceInitListener listener)
	{
		if(!this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	/**
	 * A copy made under the lock, so callers notify listeners without holding it.
	 */
	synchronized final ServiceInitListener[] getListeners()
	{
		return (ServiceInitListener[]) this.listeners.toArray(new ServiceInitListener[this.listeners.size()]);
	}

	@Override
	public void onOblafenImsSDKConnected(OblafenImsSDK sdk)
	{
		Log.log("QuickServiceInit: onOblafenImsSDKConnected: dt=", (System.currentTimeMillis() - this.connectTime));

		try
		{
			// Replays the current state through the normal handler, then treats an unprovisioned
			// SDK as a timeout and a nonzero startup fault as a failure.
			this.cancelTimeout();

			// get current state
			int state = sdk.getServiceState();
			Log.log("QuickServiceInit: onOblafenImsSDKConnected: serviceState=", state);
			// call service state changed handler
			this.onOblafenServiceStateChanged(sdk.getServiceState());

			if(!sdk.isProvisioned())
			{
				Log.log("QuickServiceInit: onOblafenImsSDKConnected: oblafen client not ready");
				onServiceTimeout();
			}

			// check if a failure is outstanding
			if(sdk.getStartupFaultId() != 0)
			{
				Log.log("QuickServiceInit: onOblafenImsSDKConnected: service in startup failed state");
				this.onOblafenServiceFailure(state, sdk.getStartupFaultId(), sdk.getStartupFaultInfo());
			}
		}
		catch(Exception e)
		{
			Log.logExceptionDetails(e, "QuickServiceInit: onOblafenImsSDKConnected: failed to get state");
			// Any exception is reported to listeners as fault 30 with state 0.
			this.onOblafenServiceFailure(0, 30,
					"QSI:onOblafenImsSDKConnected:NullPointerException");
		}
	}

	@Override
	public void onOblafenImsSDKDisconnected()
	{
		Log.log("QuickServiceInit: onOblafenImsSDKDisconnected");
		new Thread(new DisconnectThread()).start();
	}

	public boolean hasOblafenClient()
	{
		return this.oblafenClient != null;
	}

	public boolean isInitComplete()
	{
		return this.initComplete;
	}

	private boolean isMainThread()
	{
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * At most once: with delays enabled, ServiceReadyTask2 runs inline on the main thread or is
	 * posted to the UI handler from other threads.
	 */
	final void onServiceTimeout()
	{
		if(!this.fallbackRequested)
		{
			this.fallbackRequested = true;
			/*
			 * A service ready task?
			 */
			if(!ignoreDelayEvent)
			{
				ServiceReadyTask2 task = new ServiceReadyTask2(this);

				boolean mainThread = this.isMainThread();
				if(mainThread)
					task.doRun();
				else
					UIController.getDefaultHandler().post(task);
			}
		}
	}

	public OblafenImsSDK getImsSdk()
	{
		return this.imsSdk;
	}

	@Override
	public void onOblafenShutdown()
	{
		Log.log("QuickServiceInit: onOblafenShutdown");
		// inform listeners that OblafenService Shutdown has occurred
		ServiceInitListener[] listeners = this.getListeners();
		for(int i = 0; i < listeners.length; i++)
			listeners[i].onServiceShutdown();
	}

	/**
	 * Acts only while no client is held; a null client keeps the field null so a later state event
	 * retries. Otherwise it registers the SDK, calls signIn with null and empty arguments
	 * (failures printed) and notifies each listener in its own try.
	 */
	private void initializeClient() throws RemoteException
	{
		Log.log("QuickServiceInit: initializeClient");

		if(this.oblafenClient == null)
		{
			OblafenClient client = this.imsSdk.getOblafenClient();

			if(client == null)
			{
				Log.log("QuickServiceInit: initializeClient: oblafenClient is null!");
				return;
			}

			Log.log("QuickServiceInit: initializeClient: isProvisioned=", client.isProvisioned());
			this.oblafenClient = client;
			// register with device controller
			DeviceController.getInstance().useExternalClient(this.imsSdk);
			// sign in the device controller
			try
			{
				DeviceController.getInstance().signIn(null, "", "", null);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// notify all listeners that the client is initialised
			ServiceInitListener[] listeners = this.getListeners();
			for(int i = 0; i < listeners.length; i++)
			{
				try
				{
					listeners[i].onClientInitialized();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the first call per binding notifies; a listener exception here propagates to the
	 * caller's catch.
	 */
	private void markInitComplete()
	{
		if(!this.initComplete)
		{
			// mark initialisation as complete
			this.initComplete = true;
		
			// call listeners to inform them they can perform RCS tasks
			ServiceInitListener[] listeners = this.getListeners();
			for(int i = 0; i < listeners.length; i++)
			{
				listeners[i].onInitComplete();
			}
		}
	}

	private void initSignedIn()
	{
		Log.log("QuickServiceInit: initSignedIn: isSignedIn=", this.signedIn);

		if(!this.signedIn)
		{
			// make sure this doesn't get invoked more than once
			this.signedIn = true;

			// call on signed in event on all listeners
			ServiceInitListener[] listeners = this.getListeners();
			for(int i = 0; i < listeners.length; i++)
			{
				listeners[i].onSignedIn();
			}
		}
	}

	@Override
	public void onOblafenServiceStateChanged(int serviceState)
	{
		// Listeners hear every state first; an exception ends their loop but not the state
		// handling below.
		try
		{
			Log.log("QuickServiceInit: onOblafenServiceStateChanged: serviceState=", serviceState);
			// call listeners so that UI can be updated with new status
			ServiceInitListener[] listeners = this.getListeners();
			for(int i = 0; i < listeners.length; i++)
			{
				listeners[i].onServiceStateChanged();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Each state calls initializeClient, which does nothing further once a client is held.
			// State 2 reports a provisioning fault id above 0; 3 completes init only if the SDK is
			// ready; 4 completes init and signs in. Other states only notify listeners.
			if(serviceState == 2)
			{
				this.initializeClient();

				int faultId = this.imsSdk.getProvisioningFaultId();
				if(faultId > 0)
				{
					String faultInfo = this.imsSdk.getProvisioningFaultInfo();
					this.onOblafenServiceFailure(serviceState, faultId, faultInfo);
				}
			}
			else if(serviceState == 3)
			{
				this.initializeClient();

				if(this.imsSdk.isServiceReady())
					this.markInitComplete();
			}
			else if(serviceState == 4)
			{
				this.initializeClient();
				this.markInitComplete();
				this.initSignedIn();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * No try block: a throwing listener ends the loop and the exception reaches the caller.
	 */
	@Override
	public void onOblafenServiceFailure(int serviceState, int faultId, String faultInfo)
	{
		Log.log("QuickServiceInit: onOblafenServiceFailure: faultId=", faultId);

		ServiceInitListener[] listeners = this.getListeners();
		for(int i = 0; i < listeners.length; i++)
		{
			listeners[i].onServiceFailure(serviceState, faultId, faultInfo);
		}
	}
}
