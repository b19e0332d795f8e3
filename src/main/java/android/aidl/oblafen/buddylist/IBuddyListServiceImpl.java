/*
 * Adapts a remote IBuddyListService to the BuddyService interface, turning each IBuddy the service
 * returns into a client-side Buddy. Two local lists, ims and snas, are built lazily on first
 * request and then kept current by an inner listener that the constructor registers with the
 * service; a cached "myself" Buddy is updated in place. Service callbacks update those cached
 * objects first and then fan out to the registered BuddyListListeners through a snapshot array.
 * When the remote call fails with a RemoteException, some methods print it and return null, -1 or
 * false, while others throw an unchecked RuntimeException.
 */
package android.aidl.oblafen.buddylist;

import android.os.RemoteException;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.OblafenClient;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;

public class IBuddyListServiceImpl implements BuddyService {
	/**
	 * Every remote call goes through this proxy, including the lookups the inner listener makes
	 * while handling callbacks.
	 */
	final IBuddyListService iService;
	/**
	 * Guarded by the synchronized add, remove and getListeners methods; it holds no duplicates
	 * because add checks contains first.
	 */
	private final ArrayList buddyListListeners;
	/**
	 * Null until getBuddyList, getBuddyLocal or an ims callback creates it; its Buddy objects are
	 * updated in place, so references already handed out see later changes.
	 */
	BuddyListImpl imsBuddyList;
	/**
	 * Null until getSnasList, getBuddyLocal or onSNContactList creates it; onBuddiesChanged never
	 * creates it.
	 */
	BuddyListImpl snBuddyList;
	/**
	 * Set only by getMyself; publishMyPresence and startHyperAvailability send this cached value
	 * to the service, so getMyself has to have succeeded first.
	 */
	private Buddy myself;
	
	/**
	 * Receives the service's callbacks. It is registered once by the constructor and reaches the
	 * outer lists and listeners directly.
	 */
	class IBuddyListListenerImpl extends IBuddyListListener$Stub
	{
		/**
		 * The output array keeps the input order and has one slot per entry. Kind 1 goes to the
		 * snas list and every other kind goes to ims. For example, with snBuddyList null, a kind-1
		 * entry becomes a new detached Buddy that is stored nowhere. A kind-0 entry creates and
		 * loads the ims list, then is looked up in it. Listeners here are not wrapped in
		 * try/catch, so one that throws ends delivery to the rest.
		 */
		public void onBuddiesChanged(List list) throws RemoteException {
			Buddy[] buddys = new Buddy[list.size()];
			int i = 0;
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				IBuddy ibd = (IBuddy) iter.next();
				Buddy bd;
				String theUri = ibd.getUri();
				// Prefers the service's current copy of the buddy over the one carried in the
				// callback, and falls back to the callback copy when the lookup gives null.
				IBuddy tmpbd = iService.getBuddy(theUri, false, false);
				if (tmpbd != null) {
					ibd = tmpbd;
				}
				if (ibd.kind == 1) {
					// We should use buddy from snas
					if (snBuddyList == null) {
						// No snas list exists yet, so the result is not cached and a later
						// getSnasList loads its own copy.
						bd = IBuddy.newBuddy(ibd);
					}
					else {
						bd = snBuddyList.getBuddy(theUri);
						if (bd == null) {
							bd = IBuddy.newBuddy(ibd);
							snBuddyList.addBuddy(bd);
						}
						else {
							IBuddy.updateBuddy(ibd, bd);
						}
					}
				}
				else {
					// We should use buddy from ims
					if (imsBuddyList == null) {
						imsBuddyList = new BuddyListImpl("ims");
						// The full reload may already contain this URI, so the lookup below then
						// updates that entry instead of adding a duplicate.
						refreshBuddyList();
					}
					bd = imsBuddyList.getBuddy(theUri);
					if (bd == null) {
						bd = IBuddy.newBuddy(ibd);
						imsBuddyList.addBuddy(bd);
					}
					else {
						IBuddy.updateBuddy(ibd, bd);
					}
				}
				// i ends equal to list.size(), so every slot of buddys is filled.
				buddys[i++] = bd;
			}
			
			// Now, push callback
			BuddyListListener[] listeners = getListeners();
			// Iterates a copy, so listeners added or removed during delivery do not affect this
			// loop.
			for (int j = 0; j < listeners.length; j++) {
				listeners[j].onBuddiesChanged(buddys);
			}		
		}
		public void onGotPresenceFromHardstate() {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					// A Throwable from one listener is printed and delivery moves on to the next;
					// the forwarding callbacks below all follow this pattern.
					try {
						listeners[j].onGotPresenceFromHardstate();
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		/**
		 * Reloads only the lists already created. A list that was never requested is loaded in
		 * full on first access anyway.
		 */
		public void onIBuddyListUpdated() {
			if (imsBuddyList != null) {
				refreshBuddyList();
			}
			if (snBuddyList != null) {
				refreshSnasList();
			}
			// Now, push callback
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onBuddyListUpdated();
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		public void onRequestSNContactListFailed() {
			// Now, push callback
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onRequestSNContactListFailed();
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		public void onSNCmdFailure(int reason, String text)
		{
			// Now, push callback
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onSNCmdFailure(reason, text);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		public void onSNCmdResponse(int responseCode, String responseText, String uri) {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onSNCmdResponse(responseCode, responseText, uri);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		/**
		 * Merges the entries into the snas list by URI, updating existing Buddy objects and adding
		 * new ones, then passes the whole list to listeners. If the input is empty and the list
		 * was never created, listeners receive null.
		 */
		public void onSNContactList(List list) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				IBuddy ibd = (IBuddy) iter.next();
				String buddyUri = ibd.getUri();
				if (snBuddyList == null) {
					// Created empty here without refreshSnasList, so its contents come only from
					// callback entries until a refresh.
					snBuddyList = new BuddyListImpl("snas");
				}
				Buddy bd = snBuddyList.getBuddy(buddyUri);
				if (bd == null) {
					bd = IBuddy.newBuddy(ibd);
					snBuddyList.addBuddy(bd);
				}
				else {
					IBuddy.updateBuddy(ibd, bd);
				}
			}
			
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onSNContactList(snBuddyList);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
			
		}
		public void onSnsEvent(int type, int subtype, String uri) {
			// Refreshes the cached myself Buddy in place before listeners are told of the event.
			getMyself(); // Update myself
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onSnsEvent(type, subtype, uri);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}				
		}
		public void onSubmitSNContactList(boolean success) {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onSubmitSNContactList(success);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}		
		}
		public void onWatcherUpdate(Watcher[] watchers) {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onWatcherUpdate(watchers);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}
			
		}
		public void onServiceCapsUpdated(boolean success, Uri uid, int caps) {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onServiceCapsUpdated(success, uid, caps);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}
		}
		public void onDiscoverUserNetworkFinished(String uid, boolean success, boolean isSameNetwork, String mcc) {
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onDiscoverUserNetworkFinished(uid, success, isSameNetwork, mcc);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}
		}
		public void onConfigurationChanged() 
		{
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onConfigurationChanged();
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}
		}
		
		public void onXdmsOperationResult(int requestId, boolean isSuccessful) 
		{
			BuddyListListener[] listeners = getListeners();
			for (int j = 0; j < listeners.length; j++) {
					try {
						listeners[j].onXdmsOperationResult(requestId, isSuccessful);
					}
					catch(Throwable ex) {
						ex.printStackTrace();
					}
			}
		}
		
	}
	
	/**
	 * If registration fails the failure is only logged, so the object still forwards calls but
	 * receives no callbacks and its local lists change only through the getters and refreshes.
	 */
	public IBuddyListServiceImpl(IBuddyListService iser) {
		this.buddyListListeners = new ArrayList(3);
		this.iService = iser;
		try {
			this.iService.addBuddyListListener(new IBuddyListListenerImpl());
			Log.logMessage(new Object[]{"SERVICE-CLIENT: setBuddyListListener done"});
		}
		catch (RemoteException ex) {
			Log.logMessage(new Object[]{"SERVICE-CLIENT: failed to set listener"});
			ex.printStackTrace();
		}
	}

	
	/**
	 * The new Buddy is not inserted into imsBuddyList; the local lists change only through
	 * refreshes and callbacks. Returns null when the remote call fails.
	 */
	public Buddy addBuddy(int kind, String buddyUri, String buddyName,
			int buddyCaps) {
			IBuddy bd;
			try {
				bd = iService.addBuddy(kind, buddyUri, buddyName, buddyCaps);
				return IBuddy.newBuddy(bd);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
	}

	public Buddy getBuddyInfo(String manUri) {
		try {
			return IBuddy.newBuddy(iService.getBuddyInfo(manUri));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * The first call makes a full remote load; later calls return the same cached instance.
	 */
	public BuddyList getBuddyList() {
		if (imsBuddyList == null) {
			imsBuddyList = new BuddyListImpl("ims");
			refreshBuddyList();
		}
		return imsBuddyList;
	}
	
	
	/**
	 * Requires imsBuddyList to be non-null, and every caller checks or creates it first. The list
	 * is cleared before the remote fetch, so if the fetch throws, the list is left empty or partly
	 * filled.
	 */
	final void refreshBuddyList() {
		try {
			imsBuddyList.release();	
			for (Iterator iter = iService.getIBuddyList().iterator(); iter.hasNext();) {
				IBuddy ibd = (IBuddy) iter.next();
				imsBuddyList.addBuddy(IBuddy.newBuddy(ibd));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same clear-then-reload sequence as refreshBuddyList for the snas list, with the same
	 * precondition that snBuddyList is non-null.
	 */
	final void refreshSnasList() {
		try {
			snBuddyList.release();
			for (Iterator iter = iService.getSnasList().iterator(); iter.hasNext();) {
				IBuddy ibd = (IBuddy) iter.next();
				snBuddyList.addBuddy(IBuddy.newBuddy(ibd));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public String getBuddyListFailureReason() {
		try {
			return iService.getBuddyListFailureReason();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * -1 stands for a failed remote call.
	 */
	public int getBuddyPermissions(String buddyUri) {
		try {
			return iService.getBuddyPermissions(buddyUri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The first successful call creates myself and later calls update that same object in place.
	 * Any Exception is caught, not only RemoteException, and then the previous cached value is
	 * returned, which is null if no call has succeeded yet.
	 */
	public Buddy getMyself() {
		try {
			IBuddy ibd = iService.getMyself();
			if (myself == null) {
				myself = IBuddy.newBuddy(ibd);
			}
			else {
				IBuddy.updateBuddy(ibd, myself);				
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return myself;
	}

	public BuddyList getSnasList() {
		if (snBuddyList == null) {
			snBuddyList = new BuddyListImpl("snas");
			refreshSnasList();
		}
		return snBuddyList;
	}

	/**
	 * Unlike the methods above, a remote failure here is rethrown as a RuntimeException without a
	 * cause, so callers get no default value.
	 */
	public String[] getBuddiesWithPermissions(int permissions) {
		try {
			return iService.getBuddiesWithPermissions(permissions);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public Watcher[] getWatcherList() {
		try {
			return iService.getWatcherList();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public boolean isBuddyListAvailable() {
		try {
			return iService.isBuddyListAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the service's result, or -1 if the call fails.
	 */
	public int postSNCommand(String commandText) {
		try {
			return iService.postSNCommand(commandText);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The service call's outcome is not passed back; -1 is returned whether or not the call
	 * succeeded.
	 */
	public int postSNFile(String filePath, String description) {
		try {
			iService.postSNFile(filePath, description);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void publishMyPresence(int activity, String deviceCaps, int status) {
		try {
			iService.publishMyPresence(activity, deviceCaps, status);
		}  catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local edits to myself are pushed first, so the as-is publish that follows uses them.
	 */
	public void publishMyPresence() {
		try {
			iService.updateMyself(IBuddy.newIBuddy(myself));
			iService.publishMyPresenceAsIs();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The local ims entry is removed only after the remote removal returns without error; the snas
	 * list is not touched.
	 */
	public void removeBuddy(Buddy buddy) {
		try {
			iService.removeBuddy(buddy.getUri());
			if (imsBuddyList != null) {
				imsBuddyList.removeBuddy(buddy);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void requestSNContactList() {
		try {
			iService.requestSNContactList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates are detected with equals, through contains.
	 */
	public synchronized void addBuddyListListener(BuddyListListener listener) {
		if (!buddyListListeners.contains(listener))
			buddyListListeners.add(listener);
	}

	public synchronized void removeBuddyListListener(BuddyListListener listener) {
		buddyListListeners.remove(listener);
	}

	/**
	 * Returns a copy made under the lock, so callbacks can iterate it after the lock is released.
	 */
	final synchronized BuddyListListener[] getListeners() {
		return (BuddyListListener[]) buddyListListeners
				.toArray(new BuddyListListener[buddyListListeners.size()]);
	}

	public void setBuddyPermissions(String uri, int caps) {
		try {
			iService.setBuddyPermissions(uri, caps);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setUserIdle(boolean isIdle, long idleSince) {
		try {
			iService.setUserIdle(isIdle, idleSince);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pushes myself before starting, in the same order as publishMyPresence.
	 */
	public void startHyperAvailability() {
		try {
			iService.updateMyself(IBuddy.newIBuddy(myself));
			iService.startHyperAvailability();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each Buddy is converted to an IBuddy, and the list is sized to the buddy count.
	 */
	public void submitSNContactList(BuddyList addedBuddies) {
		Buddy[] buddies = addedBuddies.getBuddies();
		ArrayList arl = new ArrayList(buddies.length);
		for (int i = 0; i < buddies.length; i++) {
			arl.add(IBuddy.newIBuddy(buddies[i]));
		}
		try {
			iService.submitSNContactList(arl);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void subscribeExplicitly(String uri) {
		try {
			iService.subscribeExplicitly(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void subscribeToContacts(boolean enable) {
		try {
			iService.subscribeToContacts(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return "buddylist"; 
	}

	/**
	 * A fixed value; it does not track connection or sign-in state.
	 */
	public int getState() {
		return 4;
	}

	/**
	 * The lifecycle hooks below do nothing in this adapter.
	 */
	public void onInit(OblafenClient client) {}

	public void onProvisioned() {}

	public void onSignIn() {}

	public void onSignOut() {}

	public void onConnectionStateChanged(int state) {}

	public void terminate() {}

	/**
	 * Asks the service first; a null answer returns null without touching the local lists.
	 * Otherwise an existing local Buddy from ims or snas is updated and returned, so callers share
	 * the cached instance. A buddy found in neither list comes back as a new detached Buddy that
	 * is not cached. A remote failure throws RuntimeException.
	 */
	public Buddy getBuddy(String buddyUri, boolean noCreate, boolean dryRun) {
		try {
			IBuddy ibd =  iService.getBuddy(buddyUri, noCreate, dryRun);
			Buddy rv = null;
			if (ibd == null) {
				return rv;
			}									
			rv = getBuddyLocal(buddyUri);
			if (rv == null) {
				rv =  IBuddy.newBuddy(ibd);
			}
			else {
				//Update
				IBuddy.updateBuddy(ibd, rv);
			}
			return rv;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		throw new RuntimeException();
	}

	/**
	 * Calling the two getters creates and loads both local lists if they are missing. When a URI
	 * is in both lists, the ims entry is returned.
	 */
	private Buddy getBuddyLocal(String buddyUri) {
		BuddyList bdList = getBuddyList();
		Buddy bd = null;
		if (bdList != null) {
			bd = bdList.getBuddy(buddyUri);
			if (bd != null) return bd;
		}
		bdList = getSnasList();
		if (bdList != null) {
			bd = bdList.getBuddy(buddyUri);
		}
		return bd;
	}
	
	public void discoverServiceCaps(Uri theServiceUri) {
		try {
			iService.discoverServiceCaps(theServiceUri);
		}
		catch(RemoteException ex) {
			ex.printStackTrace();
			// Wraps the RemoteException as the cause, unlike the no-argument RuntimeException
			// thrown by several other methods.
			throw new RuntimeException(ex);
		}
	}

	public Uri getCachedUri(String theUri) {
		try {
			return iService.getCachedUri(theUri);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public void loadServiceCaps(Uri merUri) {
		try {
			iService.loadServiceCaps(merUri);
		}
		catch(RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public void setIndividualCaps(String theUid, int theNewCaps, int theNewMask) {
		try {
			iService.setIndividualCaps(theUid, theNewCaps, theNewMask);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public Uri[] getCapableUris(int theNeededCaps) {
		try {
			return iService.getCapableUris(theNeededCaps);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public Uri getMyselfUri() {
		try {
			return iService.getMyselfUri();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	

	public void notifyActivityStarted(int appId, String uri) {
		try {
			iService.notifyActivityStarted(appId, uri);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	
	public void notifyActivityStopped(int appId, String uri) {
		try {
			iService.notifyActivityStopped(appId, uri);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	public void publishVolteSetting(String theOn) {
		try {
			iService.publishVolteSetting(theOn);
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}
	public int getMyVideoCaps() {
		try {
			return iService.getMyVideoCaps();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}		
	}
	
	  /**
	   * Catches any Exception, not only RemoteException; after printing it, control falls through
	   * to throw a RuntimeException without a cause.
	   */
	  @Override
	public Uri[] getCapabilities(Uri[] uris) {
	    try {
	      return iService.getCapabilities(uris);
	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	    }
	    throw new RuntimeException();
	  }
	
	  @Override
	  public void discoverUserNetwork(Uri uri) {
	      try {
	          iService.discoverUserNetwork(uri);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        throw new RuntimeException();
	        }
	  }
	
	  @Override
	  public boolean hasDiscoveryUserNetworkResult(Uri theUri) {
	      try {
	          return iService.hasDiscoveryUserNetworkResult(theUri);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      throw new RuntimeException();
	  }
	
	  @Override
	  public boolean isSameNetwork(Uri theUri){
	     try { 
	          return iService.isSameNetwork(theUri);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	     throw new RuntimeException();
	  }
	
	  @Override
	  public String getMccForUri(Uri theUri) {
	      try {
	          return iService.getMccForUri(theUri);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      throw new RuntimeException();
	  }

	  
	  @Override
	  public void setPresenceDisplayName(String theDisplayName) {
	      try {
	          iService.setPresenceDisplayName(theDisplayName);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        throw new RuntimeException();
	        }
	  }
	
	  @Override
	  public void resetBuddies() {
	      try {
	          iService.resetBuddies();
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        throw new RuntimeException();
	        }
	  }

	  @Override
	  public void discoverServiceCaps(Uri theServiceUri, String theUid) {
	      try {
	          iService.discoverServiceCapsMethod(theServiceUri, theUid);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        throw new RuntimeException();
	        }
	  }
	
	  @Override
	  public void subscribeToPollList() {
	      try {
	          iService.subscribeToPollList();
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        throw new RuntimeException();
	        }
	  }
	
	  @Override
	  public Map getSocialNetworkIdentities(String theUri) {
	      try {
	          return iService.getSocialNetworkIdentities(theUri);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      throw new RuntimeException();
	  }
	
      @Override
	  public int getNewXdmsRequestId() {
	      try {
	          return iService.getNewXdmsRequestId();
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      throw new RuntimeException();
	  }
      
      /**
       * Does nothing; configuration changes reach listeners only through the inner listener's
       * onConfigurationChanged.
       */
      @Override
      public void fireOnConfigurationChangedEvent() {
      }

	/**
	 * Has an empty body, so it does no remote call and returns nothing.
	 */
	@Override
	public void discoverServiceCapsForMMTelCall(String theServiceUri) {
		
	}

	/**
	 * Follows the same catch, print and throw pattern as getCapabilities.
	 */
	@Override
	public String[] getUidsWithCaps(int theNeededCaps) {
		try {
	          return iService.getUidsWithCaps(theNeededCaps);
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
	      throw new RuntimeException();
	}

	@Override
	public void discoverServiceCapsWithUid(Uri theServiceUri, String theUid) {
		try {
			iService.discoverServiceCapsWithUid(theServiceUri, theUid);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public boolean isVideoCallingServiceProvisioned() {
		try {
			return iService.isVideoCallingServiceProvisioned();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException();
		}
	}

	@Override
	public int getVideoCallingServiceState(Uri theUri) {
		try {
			return iService.getVideoCallingServiceState(theUri);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException();
		}
	}

}
