/*
 * Base FragmentActivity that records itself in a static list of activity names, registers with
 * UIController and the application across its lifecycle, and relays most OblafenView events to its
 * attached fragments. Fragments are tracked through weak references gathered in onAttachFragment.
 * getFragments turns them into a fresh list of the ones still alive, and each relay method walks
 * that list, calling only fragments that implement FragmentListener. onStart creates the Handler
 * that onResume reuses when it re-registers, so onStart must run first. Key code 84 is swallowed,
 * and volume keys go to the shared handler in OblafenActivity.
 */
package com.meldevo.portal.android;

import aa.com.summit.beam.theme.ActivityStyle;
import aa.com.summit.beam.theme.ThemeWrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.TelephonyListener2;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.meldevo.portal.android.fragments.FragmentListener;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Fragment-based counterpart of OblafenActivity that forwards most OblafenView events to attached
 * fragments implementing FragmentListener.
 */
public class OblafenFragmentActivity extends FragmentActivity implements OblafenView
{
	/**
	 * A separate list from OblafenActivity's, so findActivityIndex there never sees these
	 * activities.
	 */
	private static ArrayList activityStack = new ArrayList(10);		//Full fledged Activities

	/**
	 * The list holds the activity's toString text, not the activity itself, and removeActivity
	 * finds the entry again by an equal string.
	 */
	static void pushActivity(Activity act)
	{
		System.gc();

		String name = act.toString();
		activityStack.add(name);
		logActivityStack();
	}

	/**
	 * ArrayList.remove drops only the first equal string and does nothing when no entry matches,
	 * for example for an activity whose onCreate never reached pushActivity.
	 */
	static void removeActivity(Activity act)
	{
		System.gc();

		String name = act.toString();
		activityStack.remove(name);
		logActivityStack();
	}

	static void logActivityStack()
	{
		Log.log("Activities: ================== count=",activityStack.size());
		// The unchecked cast holds because pushActivity is the only method that adds to the list,
		// and it adds only strings.
		for(String s : (ArrayList<String>) activityStack)
		{
			Log.log("Activities: ",s);
		}
		Log.log("Activities: ==================");
	}


	/**
	 * A new Handler is made in each onStart, on the main thread where lifecycle callbacks run, and
	 * is handed to UIController; it is null before the first onStart.
	 */
	protected Handler handler;

	public OblafenAppCallbacks getOblafenApp()
	{
		// Unlike OblafenActivity, this casts without a guard, so an application context that is not
		// a OblafenAppCallbacks throws ClassCastException in onCreate and onStart.
		return ((OblafenAppCallbacks)getApplicationContext());
	}

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
		Log.log("Activity: onCreate: ",this);

		// Read by the PERF log lines in onStart and onResume; for example, onCreate at 1000 ms and
		// onStart at 1250 ms logs delta=250.
		startTime = System.currentTimeMillis();
		
  	
  	super.onCreate(savedInstanceState);

		ThemeWrapper.setActivityTheme(this, getStyle());

		pushActivity(this);

		IdentityUtils.applyWindowFlags(getWindow());
		
		// Runs after pushActivity, so the activity is already listed when the application is told
		// of it.
		getOblafenApp().registerActivity(this);
		
	}

	/**
	 * Set to true by finishImmediately just before finish().
	 */
	protected boolean finishRequested;

	@Override
	public boolean isPinned() {
		return false;
	}

	@Override
  public void onDestroy()
  {
		Log.log("Activity: onDestroy: ",this);
  	super.onDestroy();
		removeActivity(this);
  }


  @Override
  public void onStop()
  {
		// super.onStop runs first. The identity test then clears UIController only if no other
		// activity has registered since, because a newly shown activity's onStart and onResume run
		// before this activity's onStop.
		super.onStop();
		
  	//Final unregistration
  	if(UIController.getCurrentActivity() == this)
  		UIController.setCurrentActivity(null,null);
		
  }
  
  private long startTime;
  
  @Override
  public void onStart()
  {
		Log.logMessage("OblafenActivity: onStart: [PERF] delta=",(System.currentTimeMillis() - startTime));
		
		// onResume passes this same Handler to UIController, so onStart must run before it.
		handler = new Handler();
		UIController.setCurrentActivity(this,handler);
    // The user counts as active (not idle) whenever this activity becomes visible.
    DeviceController.getInstance().setIdle(false);
		
		// Called on every start, including restarts after onStop, while registerActivity runs only
		// once, from onCreate.
		getOblafenApp().activityStarted(this);

		super.onStart();
  }

	@Override
	protected void finalize() throws Throwable {
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
	}

	/**
	 * True between onResume and onPause; onPause clears it before super.onPause runs.
	 */
	protected boolean resumed;

	@Override
  public void onResume()
  {
		Log.logMessage("OblafenActivity: onResume: [PERF] delta=",(System.currentTimeMillis() - startTime));
		
  	super.onResume();

		resumed = true;
  	
    //Re-register
  	UIController.setCurrentActivity(this,handler);
  	
  	// Always true, because OblafenView extends TelephonyListener2.
  	if(this instanceof TelephonyListener2)
  		((TelephonyListener2)this).onForeground();
   	
   	// Paired with the true call in onPause, and runs after onForeground has already been relayed
   	// to the fragments.
   	UIController.handleActivityFocus(this,false);
  }

    
 	@Override
  public void onPause()
  {

 		resumed = false;

  	//Ensure base is cleared
  	super.onPause();
   	
   	UIController.checkKeyguardRestricted(this);

   	UIController.handleActivityFocus(this,true);
  }
  
	@Override
	public void onBuddyListUpdate(Buddy[] mlist) {
		// Iterates a snapshot from getFragments, so a fragment attached during the loop is not
		// called until the next update.
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onBuddyListUpdate(mlist);
			}
		}
		
	}
	
	@Override
	public void onWatcherListUpdate(Watcher[] mlist) {
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onWatcherListUpdate(mlist);
			}
		}
	}
	
	@Override
	public void onTransfer(boolean receiving, Uri uri,int progress) 
	{
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onTransfer(receiving,uri,progress);
			}
		}
		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Key code 84 is consumed here: returning true stops the framework's default handling of
		// that key.
		if (keyCode == 84)
	  		return true;

  	// Volume keys use the shared handler in OblafenActivity.
  	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
  		return OblafenActivity.handleVolumeKey(false,keyCode);

   	// Every other key takes the normal FragmentActivity path.
   	return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
  	
		if (keyCode == 84)
	  		return true;
	  		
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	return OblafenActivity.handleVolumeKey(true,keyCode);
    
    return super.onKeyUp(keyCode, event);
	}
  
  
  
  @Override
  public void onUserLeave()
  {
		// This relays onCleanup, not onUserLeave; fragments get onUserLeave from onUserLeaveHint
		// instead.
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onCleanup();
			}
		}
  }
  
	@Override
	public void onStatusChanged(int mode, String name) {
			//OVERRIDE if needed .....
	}

	@Override
	public void finishImmediately() {
		Log.log("OblafenActivity: finishImmediately: ",getClass().getName());
  	finishRequested = true;
  	finish();
	}

	@Override
	public Context getHostContext() {
		return this;
	}
	
	@Override
	public boolean isBusy()
	{
		return false;
	}

	@Override
	public int getMenuId()
	{
		return 0;
	}

	//Return Generic Styles as default
	public ActivityStyle getStyle() {
		return ActivityStyle.GENERIC;
	}

	@Override
	public void onForeground() {
		// Reached from onResume through the TelephonyListener2 branch, so each resume relays
		// onForeground to every live FragmentListener.
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onForeground();
			}
		}
	}


	@Override
	public void onBackground() {
	}

	@Override
	public void onTeardown() {
	}


	@Override
	public void onReset() {
	}


	@Override
	public void refreshFragments() {
		
		// Skipped once finish() has been called; for example, after finishImmediately nothing is
		// relayed.
		if(!isFinishing())
		{
			List<Fragment> fragments = getFragments();
			for(int i=0, n=fragments.size(); i<n; i++)
			{
				Fragment f = fragments.get(i);
				if(f != null && f instanceof FragmentListener)
				{
					((FragmentListener)f).refreshFragments();
				}
			}
		}
		
	}
	
	@Override
	public void onModeChanged(int mode) {
		
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onModeChanged(mode);
			}
		}
	}
	
	@Override
	public void onNotify(String msg, boolean eject,boolean alert,String uri) {
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onNotify(msg,eject,alert,uri);
			}
		}
	}
	
	@Override
	public void onUserLeaveHint() {
		// The framework's own handling runs first, and then each listening fragment gets
		// onUserLeave.
		super.onUserLeaveHint();
		List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				((FragmentListener)f).onUserLeave();
			}
		}
	}

	@Override
	public boolean filterHistory(HistoryEntry entry) {
		// Returns true if any listening fragment flags the entry. Once result is true, ||
		// short-circuits and later fragments are not asked: with three fragments where the first
		// one flags the entry, only the first is called. With no fragments the result is false.
		boolean result = false;

    List<Fragment> fragments = getFragments();
		for(int i=0, n=fragments.size(); i<n; i++)
		{
			Fragment f = fragments.get(i);
			if(f != null && f instanceof FragmentListener)
			{
				result = result || ((FragmentListener)f).isHistoryFlagged(entry);
			}			
		}
		return result;
	}
	
	@Override
	public boolean consumeText(String text) {
		
		// Always reports the text as not consumed; fragments are not consulted.
		return false;
				
	}
	
	
	@Override
	public boolean handleUri(Uri uri) {
		return false;		//FALSE = NEXT !!!
		//Override if needed !!!
	}

	
	
	//List of weak fragment references
	List fragmentRefs = new ArrayList();

	@Override
	public void onAttachFragment(Fragment fragment) {
		// A weak reference does not keep the fragment alive, so a fragment the collector frees
		// simply stops appearing in getFragments.
		fragmentRefs.add(new WeakReference(fragment));
	}

	
	public List getFragments()
	{
		// Builds a new list on each call, so callers can iterate it while fragments attach.
		// References whose fragment has been collected are skipped, and the list is empty when no
		// fragment is attached.
		ArrayList result = new ArrayList();
		Iterator iterator = fragmentRefs.iterator();
		while(iterator.hasNext())
		{
			WeakReference ref = (WeakReference)iterator.next();
			Fragment f = (Fragment)ref.get();
			if(f != null)
			{
				result.add(f);
			}

		}
		return result;
	}
}
