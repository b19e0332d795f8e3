/*
 * Links a native sync engine to the Android contacts store. Address book changes, sign-in and
 * startSync calls lead to nativeOnNativeAddressBookUpdated. These go through TaskScheduler so that
 * bursts collapse into one pending task. onSyncEvent applies added, removed and modified vCards to
 * the contacts store and then notifies the registered listeners. isOnSyncEventInProgress is shared
 * between onSyncEvent and notifyAddressBookChanged so that the service's own writes are not
 * reported back as user changes. The two delayed-task fields each allow at most one pending task,
 * and lastSyncTimestamp throttles startSync.
 */
package com.meldevo.oblafen.cab;

import android.content.ContentResolver;
import android.database.ContentObserver;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.contacts.NativeAddressBookHandlerImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.listener.ListenableService;
import oblafen.listener.ServiceListener;
import oblafen.vcard.ContactCardSource;

public class CabServiceImpl extends InternalService implements ListenableService
{
    /**
     * Static nested class, so it cannot reach the outer instance implicitly and keeps the service
     * in its own field.
     */
    static class DelayedOnAddressbookChangeTimerTask extends DelayedTask
    {
        @Override
        public void doRun()
        {
            Log.log(new Object[] {"CabServiceVerizon: DelayedOnAddressbookChangeTimerTask: nativeOnNativeAddressBookUpdated"});
            // The field is cleared before the native call so that a change arriving during or
            // after this run schedules a fresh task rather than being swallowed by the null check
            // in notifyAddressBookChanged.
            service.delayedAddressbookChangeTask = null;
            service.nativeOnNativeAddressBookUpdated();
        }
        final CabServiceImpl service;
        
        DelayedOnAddressbookChangeTimerTask(CabServiceImpl cabservice)
        {
            service = cabservice;
        }
    }

    /**
     * Clears the pending field and then runs syncNow, so the delayed sync also refreshes
     * lastSyncTimestamp like an immediate one.
     */
    class DelayedSyncTimerTask extends DelayedTask
    {
        @Override
        public void doRun()
        {
            // Cleared first so that a startSync arriving after this point can schedule another
            // delayed sync instead of being ignored as pending.
            CabServiceImpl.this.delayedSyncTask = null;
            service.syncNow();
        }

        final CabServiceImpl service;


    	DelayedSyncTimerTask(CabServiceImpl cabservice)
    	{
    		service = cabservice;
    	}
    }

    /**
     * Passing a null Handler to ContentObserver means onChange is not posted to a Looper and runs
     * on the thread that delivers the notification.
     */
    class NABObserver extends ContentObserver
    {

        @Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
            Log.log("CabServiceVerizon : NABObserver: selfChange=", selfChange);
			final CabServiceImpl service = CabServiceImpl.this;
			// Every change is forwarded as is; debouncing and the in-progress filter are applied
			// in notifyAddressBookChanged.
			service.notifyAddressBookChanged();
		}

        public NABObserver()
        {
            super(null);
        }
        
    }


    public CabServiceImpl(OblafenClientImpl oblafenClientImpl)
    {
    	super(oblafenClientImpl);
    	listeners = new Vector(3);
    	nativeHandler = getOblafenClient().getNativeAddressBookHandler();
		
		// Pairs this instance with the native layer; finalize undoes it with nativeDetach, so the
		// pairing lasts as long as the Java object.
		nativeAttach(this,oblafenClientImpl);
		
        Log.log("CabServiceVerizon: notifyAddressBookChanged: isNabEnabled=", PreferencesController.isNabEnabled(getOblafenClient().getContext()));
    }

	private OblafenClientImpl getOblafenClient() {
		return (OblafenClientImpl) oblafenClient;
	}

	/**
	 * Runs on the garbage collector's finalizer thread, at an unspecified time after the service
	 * becomes unreachable.
	 */
	protected void finalize()
    {
        nativeDetach(this);
    }

    public String getName()
    {
        return "cab";
    }

    private static native void nativeAttach(Object service, Object client);

    private static native void nativeDetach(Object service);

    private static native boolean nativeInit();

    private native void nativeMapContactToNative(String cabId, String nativeId, int mode);

    final native void nativeOnNativeAddressBookUpdated();

    private native void nativeSetSyncInterval(int period);

    private native void nativeStartSync();

    public void onConnectionStateChanged(int state)
    {
    }

    public void onInit(OblafenClient client)
    {        
		// When this flag is true, getAllSyncedContacts, getNativeContact and onSyncEvent leave the
		// Android contacts store untouched.
		isNabProviderEnabled = getOblafenClient().isNABProviderEnabled();
    }

    public void onProvisioned()
    {
    }

    public void onSignIn()
    {
    	// setServiceOnOff runs through the scheduler instead of inline, with 5000 in the argument
    	// slot that startSync fills with a millisecond delay.
    	TaskScheduler.schedule(new DelayedTask() {
			@Override
			public void doRun() {
				setServiceOnOff();
			}
		}, 0, 5000);
    }

    public void onSignOut()
    {
    }

    public void terminate()
    {
        try
        {
            // Unregisters only when an observer is set, and nulls the field so a second terminate
            // call does nothing.
            if(observer != null)
            {
                contentResolver.unregisterContentObserver(observer);
                observer = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Debounces change notifications. The first change schedules a task, and further changes are
     * absorbed while delayedAddressbookChangeTask is non-null. Changes are dropped entirely when
     * the address book feature is off or onSyncEvent is writing contacts; otherwise the service's
     * own writes would trigger another update.
     */
    public void notifyAddressBookChanged()
    {
        boolean nabEnabled = PreferencesController.isNabEnabled(getOblafenClient().getContext());
        Log.log("CabServiceVerizon: notifyAddressBookChanged: isNabEnabled=", nabEnabled, ", isOnSyncEventInProgress=", Boolean.valueOf(isOnSyncEventInProgress));
        if(nabEnabled && !isOnSyncEventInProgress)
        {
            if(delayedAddressbookChangeTask == null)
            {
                delayedAddressbookChangeTask = new DelayedOnAddressbookChangeTimerTask(this);
                TaskScheduler.schedule(delayedAddressbookChangeTask, 1, 3000);
            }
        } 
        Log.log(new Object[] { "CabServiceVerizon: notifyAddressBookChanged: done" });
    }

    public void setServiceOnOff()
    {
        boolean nabEnabled = PreferencesController.isNabEnabled(getOblafenClient().getContext());
        Log.log(new Object[] { "CabServiceVerizon: setServiceOnOff: isNabEnabled=", Boolean.valueOf(nabEnabled) });
        
        if(nabEnabled)
        {
            // Default used when Cab.SyncPeriod is absent or does not parse; a parse failure only
            // prints the stack trace and keeps this value.
            int period = 21600;
            
    		String config = getOblafenClient().getConfig("Cab.SyncPeriod");
            try
            {
                if(config != null)
                    period = Integer.parseInt(config);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            setSyncInterval(period);
        } else
        {
            // Passing 0 sets the interval without starting a sync; see setSyncInterval.
            setSyncInterval(0);
        }
    }

    private void setSyncInterval(int period)
    {
        Log.log(new Object[] { "CabServiceVerizon: setSyncInterval: period=", Integer.valueOf(period) });
        // The interval is always handed to native code, but a sync is started only for a positive
        // period. A configured 0 or negative value therefore sets the interval and starts nothing.
        nativeSetSyncInterval(period);
        if(period > 0)
            nativeStartSync();
    }

    /**
     * Throttles syncs by Cab.MinSyncDelay. For example, "30" gives 30000 ms: with the last sync at
     * T and a call at T+10000, 10000 < 30000, so a delayed task is scheduled with the full 30000
     * rather than the remaining 20000. A second early call while that task is pending is ignored.
     * lastSyncTimestamp starts at 0, so the first call syncs at once.
     */
    public void startSync()
    {
    	try
    	{
	        boolean nabEnabled = PreferencesController.isNabEnabled(getOblafenClient().getContext());
	        int minDelayMillis = getMinDelayMillis();
	        long now = System.currentTimeMillis();
	        Log.log("CabServiceVerizon: startSync: minDelay=", Integer.valueOf(minDelayMillis), ", isNabEnabled=", Boolean.valueOf(nabEnabled));
	        // When the feature is off, the call does nothing at all, not even schedule a delayed
	        // sync.
	        if(nabEnabled)
	            if(minDelayMillis <= 0 || now - lastSyncTimestamp >= (long)minDelayMillis)
	            {
	                syncNow();
	            } else
	            if(delayedSyncTask == null)
	            {
	                Log.log(new Object[] { "CabServiceVerizon: startSync: too soon, schedule delayed sync" });
	                delayedSyncTask = new DelayedSyncTimerTask(this);
	                TaskScheduler.schedule(delayedSyncTask, 0, minDelayMillis);
	            } else
	            {
	                Log.log(new Object[] { "CabServiceVerizon: startSync: too soon, delayed sync pending, ignore" });
	            }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    private int getMinDelayMillis()
    {
        // A missing or unparsable setting leaves 0, which startSync treats as no throttling.
        int minDelayMillis = 0;
        try
        {
            String config = getOblafenClient().getConfig("Cab.MinSyncDelay");
            if(config != null)
                minDelayMillis = Integer.parseInt(config) * 1000;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return minDelayMillis;
    }

    final void syncNow()
    {
        Log.log(new Object[] { "CabServiceVerizon: syncNow" });
        // The timestamp is taken before the native call, so the throttle window counts from the
        // start of the sync.
        lastSyncTimestamp = System.currentTimeMillis();
        nativeOnNativeAddressBookUpdated();
    }

    private String[] getAllSyncedContacts()
    {
        Log.log("CabServiceVerizon: getAllSyncedContacts : isNabProviderEnabled = ", Boolean.valueOf(isNabProviderEnabled));
        ArrayList list;
        // With the provider enabled the result is always an empty array; otherwise it is whatever
        // the handler lists from the phone's contacts.
        if(isNabProviderEnabled)
            list = new ArrayList();
        else
            list = NativeAddressBookHandlerImpl.getAllPhoneContacts(getContentResolver());
        Log.log("CabServiceVerizon: getAllSyncedContacts : contacts.size() = ", Integer.valueOf(list.size()),
                ", new array length = ", Integer.valueOf(((String[]) list.toArray(new String[list.size()])).length));
        return (String[]) list.toArray(new String[list.size()]);
    }

    private String getNativeContact(String nativeContactId)
    {
        Log.log("CabServiceVerizon: getAllSyncedContacts : isNabProviderEnabled = ", Boolean.valueOf(isNabProviderEnabled), ", getNativeContact = ", nativeContactId);
        String vcardStr = null;
        // Returns null when the provider is enabled or when the id does not map to a positive raw
        // contact id.
        if(!isNabProviderEnabled)
        {
            long rawContactId = getRawContactId(nativeContactId);
            if(rawContactId > 0L)
                vcardStr = nativeHandler.getRawContactVCard(getOblafenClient().getContext().getContentResolver(), rawContactId, true).toString();
            Log.log("CabServiceVerizon: getNativeContact: nativeContactId=", nativeContactId, ", rawContactId=",
                    Long.valueOf(rawContactId), ", found=", Boolean.valueOf(vcardStr != null), ", vcardStr=", vcardStr);
        }
        return vcardStr;
    }

    private long getRawContactId(String nativeContactId)
    {
        long rawContactId = 0L;
        try
        {
            // Parsed as int and widened to long, so ids outside int range or non-numeric text fall
            // back to 0 after printing the stack trace.
            rawContactId = Integer.parseInt(nativeContactId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return rawContactId;
    }

    /**
     * Applies a server change set in a fixed order: added, then removed, then modified, then
     * listeners are notified. Each item has its own try, so one bad vCard does not stop the rest.
     * A null array throws at its length read; the outer Throwable catch absorbs that, listeners
     * are not notified, and finally still clears the flag.
     */
    private void onSyncEvent(String added[], String removed[], String modified[], String conflicted[])
    {
        try
        {
            // Set before any write so the observer-driven notifyAddressBookChanged ignores the
            // changes this method makes.
            isOnSyncEventInProgress = true;
            int addedCount = added.length;
            int removedCount = removed.length;
            int modifiedCount = modified.length;
            int conflictedCount = conflicted.length;
            Log.log(new Object[] { "CabServiceVerizon: onSyncEvent From server : added = ", Integer.valueOf(addedCount), ", removed = ", Integer.valueOf(removedCount), ", modified = ", Integer.valueOf(modifiedCount), ", conflicted = ", Integer.valueOf(conflictedCount) });
            int addedTotal = added.length;
            int addedIndex = 0;
            // The do/while(true) loop with a break acts as a plain index loop over added.
            do
            {
                if(addedIndex >= addedTotal)
                    break;
                String vcard = added[addedIndex];
                try
                {
                    ContactCardSource card = ContactCardSource.parse(vcard);
                    Log.log(new Object[] { "CabServiceVerizon: newContact=", vcard });
                    Log.log(new Object[] { "CabServiceVerizon: newParsed=", card.toString() });
                    String cabId = card.getValue("X-CAB-ID");
                    String nativeId = null;
                    if(!isNabProviderEnabled)
                    {
                        nativeId = nativeHandler.createRawContact(card);
                        // Records the link between the server's X-CAB-ID and the newly created raw
                        // contact, using mode 0.
                        nativeMapContactToNative(cabId, nativeId, 0);
                    }
                    
                    Log.log("CabServiceVerizon: onSyncEvent: added: cabId=", cabId, ", vcardId=", nativeId);
                }
                catch(Exception e)
                {
                e.printStackTrace();
                }            
                addedIndex++;
            } while(true);
            int removedTotal = removed.length;
          
            int removedIndex = 0;
            // The else branch of this loop holds the whole modified pass and the return. The loop
            // therefore ends only through that return or an exception.
            do
                if(removedIndex < removedTotal)
                {
                    String nativeContactId = removed[removedIndex];
                    
                    Log.log(new Object[] { "CabServiceVerizon: removed nativeContactId=", nativeContactId });
                    try
                    {
                        if(!isNabProviderEnabled)
                        {
                            long rawContactId = getRawContactId(nativeContactId);
                            Log.log("CabServiceVerizon: onSyncEvent: removed: nativeContactId=", nativeContactId, ", contactId=", Long.valueOf(rawContactId));
                            // A removed id that fails to parse arrives here as 0, since
                            // getRawContactId returns 0 on failure and it is passed on unchanged.
                            NativeAddressBookHandlerImpl.deleteRawContactById(getContentResolver(), rawContactId);
                        } 
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    removedIndex++;
                } 
              else
                {
                    int modifiedTotal = modified.length;
                    int modifiedIndex = 0;
                    do
                    {
                        if(modifiedIndex >= modifiedTotal)
                            break;
                        String vcard = modified[modifiedIndex];
                        try
                        {
                            ContactCardSource modifiedCard = ContactCardSource.parse(vcard);
                            Log.log(new Object[] { "CabServiceVerizon: modifiedContact=", vcard });
                            Log.log(new Object[] { "CabServiceVerizon: modifiedParsed=", modifiedCard.toString() });
                            // The raw contact to update is found through the card's X-NATIVE-ID,
                            // not through a separate id list.
                            String nativeContactId = modifiedCard.getValue("X-NATIVE-ID");
                            String cabId = modifiedCard.getValue("X-CAB-ID");
                          if(!isNabProviderEnabled)
                            {
                                long rawContactId = getRawContactId(nativeContactId);
                                ContactCardSource existingCard = nativeHandler.getRawContactVCard(getContentResolver(), rawContactId);
                                // Both the incoming card and the stored card are passed, so the
                                // handler receives both versions of the contact.
                                nativeHandler.updateNativeContact(rawContactId, modifiedCard, existingCard);
                            } 
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        modifiedIndex++;
                    } while(true);
                    // Reached only when all three passes finish without an exception escaping the
                    // per-item handlers.
                    fireOnSyncCompleteEvent();
                    Log.log(new Object[] { "CabServiceVerizon: onSyncEvent: done" });
                    return;
                }
            while(true);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        finally
        {
            // Runs on every exit path, so change notifications resume even after a failure.
            isOnSyncEventInProgress = false;
        }
    }
    
	private ContentResolver getContentResolver() {
		return getOblafenClient().getContext().getContentResolver();
	} 

    private void onSyncFailed(int causeCode)
    {
        // Only logs the cause; listeners are not told about failures.
        Log.log("CabServiceVerizon: onSyncFailed: causeCode=", causeCode);
    }
    
    public void addListener(ServiceListener serviceListener)
    {
    	// Duplicates are ignored, so each listener is notified at most once per event.
    	if( ! listeners.contains(serviceListener)) listeners.add(serviceListener);
    }

    public void removeListener(ServiceListener serviceListener)
    {
    	listeners.remove(serviceListener);
    }

    private oblafen.listener.ServiceListener[] getListeners()
    {
    	// Returns a snapshot, so listeners may add or remove listeners during dispatch without
    	// affecting the loop in progress.
    	return (oblafen.listener.ServiceListener[]) listeners.toArray( new oblafen.listener.ServiceListener[listeners.size()] );
    }

    private void fireOnSyncCompleteEvent()
    {
    	// Each call is isolated by its own catch, so one throwing listener does not stop the
    	// others.
    	for (oblafen.listener.ServiceListener listener : getListeners()) {
    		try
    		{
    			listener.notifyReady();
    		}
    		catch (Throwable t) 
    		{
    			t.printStackTrace();
    		}        	
        }            
    }

    private void fireOnCabDeleteConfirmationRequired()
    {
        oblafen.listener.ServiceListener currentListeners[] = getListeners();
        int count = currentListeners.length;
        for(int index = 0; index < count; index++)
        {
            oblafen.listener.ServiceListener listener = currentListeners[index];
            try
            {
                // Listeners are told through notifyClosed, the same interface notifyReady uses for
                // sync completion.
                listener.notifyClosed();
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private static final boolean AUTO_DELETE_CONTACT = true;
    private static final int DELAY_ADDRESSBOOK_CHANGE = 3000;
    private ContentResolver contentResolver;
    DelayedOnAddressbookChangeTimerTask delayedAddressbookChangeTask;
    DelayedSyncTimerTask delayedSyncTask;
    private boolean isNabProviderEnabled;
    private boolean isOnSyncEventInProgress;
    private long lastSyncTimestamp;
    private NABObserver observer;
    private final Vector listeners;
    private long peer;
    private final NativeAddressBookHandlerImpl nativeHandler;

    static 
    {
        // Runs once when the class loads, before any constructor can call nativeAttach.
        nativeInit();
    }

}
