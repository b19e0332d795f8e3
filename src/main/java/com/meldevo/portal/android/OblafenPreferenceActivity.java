/*
 * Base PreferenceActivity that keeps its own static list of activity names, registers with
 * UIController and the application across its lifecycle, and answers every view event with a no-op
 * or false. onCreate lists the activity and registers it once, and onStart creates a Handler,
 * claims the current-activity slot and reports the start. onResume re-registers with that same
 * Handler, and onStop gives up the slot only if it still holds it. Key code 84 is swallowed by
 * both key handlers.
 */
package com.meldevo.portal.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.TelephonyListener2;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * PreferenceActivity-based OblafenView with its own activity list; unlike the other bases it applies
 * no theme and leaves volume keys to the framework.
 */
public class OblafenPreferenceActivity extends PreferenceActivity implements OblafenView
{
	/**
	 * A separate list from OblafenActivity's, so findActivityIndex there never sees these
	 * activities.
	 */
	private static ArrayList activityStack = new ArrayList(10);		//Full fledged Activities

	/**
	 * The list holds the activity's toString text. removeActivity must produce an equal string to
	 * drop it, and ArrayList.remove drops only the first match.
	 */
	static void pushActivity(Activity act)
	{
		System.gc();

		String name = act.toString();
		activityStack.add(name);
		logActivityStack();
	}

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


	public OblafenAppCallbacks getOblafenApp()
	{
		// Unguarded cast; it throws ClassCastException when the application context is not a
		// OblafenAppCallbacks.
		return ((OblafenAppCallbacks)getApplicationContext());
	}

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
		Log.log("Activity: onCreate: ",this);
  	super.onCreate(savedInstanceState);

		// Listed right after super.onCreate, before the application is told through
		// registerActivity.
		pushActivity(this);
		IdentityUtils.applyWindowFlags(getWindow());

		getOblafenApp().registerActivity(this);

  }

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
		// super.onStop runs first. The slot is then cleared only if this activity still holds it,
		// because a newly shown activity's onStart and onResume run before this onStop.
		super.onStop();
		
  	//Final unregistration
  	if(UIController.getCurrentActivity() == this)
  		UIController.setCurrentActivity(null,null);

  }
  
  @Override
  public void onStart()
  {
		// A new Handler on each start; onResume reuses it, so it is null only before the first
		// onStart.
		handler = new Handler();
		UIController.setCurrentActivity(this,handler);
    // The user counts as active whenever this activity starts.
    DeviceController.getInstance().setIdle(false);

    // Runs on every start, without the finishRequested check that OblafenListActivity applies.
    getOblafenApp().activityStarted(this);
    super.onStart();
  }

	protected Handler handler;
	protected boolean resumed;

  @Override
  public void onResume()
  {
		super.onResume();

		// True from here until onPause, which clears it before super.onPause runs.
		resumed = true;
    //Re-register
  	UIController.setCurrentActivity(this,handler);
  	
  	// Always true, because OblafenView extends TelephonyListener2.
  	if(this instanceof TelephonyListener2)
  		((TelephonyListener2)this).onForeground();
   	
   	// Paired with the true call in onPause.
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
	protected void finalize() throws Throwable {
		// Logs when the collector finalizes this object, then defers to Object.finalize.
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
	}
  
	@Override
	public void onBuddyListUpdate(Buddy[] mlist) {
		//Override if needed !!!
	}
	
	@Override
	public void onWatcherListUpdate(Watcher[] mlist) {
		//Override if needed !!!
	}
	
	@Override
	public void refreshFragments() {
		//Override if needed !!!
	}
	
	
	@Override
	public void onTransfer(boolean receiving, Uri uri,int progress) {
		//Override if needed !!!
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Key code 84 is consumed; all other keys, volume keys included, go to PreferenceActivity.
		if (keyCode == 84)
	  		return true;
	  		
    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
  	
		if (keyCode == 84)
	  		return true;
	  		
    return super.onKeyUp(keyCode, event);
	}
  
  
  
  @Override
  public void onUserLeave()
  {
		//Override if needed !!!
  }
  
	
	
	@Override
	public void onStatusChanged(int mode, String name) {
		//Override if needed !!!
	}
	
	@Override
	public void onModeChanged(int mode) {
		//Override if needed !!!
	}
	
	@Override
	public boolean filterHistory(HistoryEntry entry) {
		return false;		//Default is not consumed !!!!
	}
	
	
	
	
	@Override
	public void onNotify(String msg, boolean eject,boolean alert,String uri) {
	}
	
	@Override
	public boolean consumeText(String text) {
		return false;   //Override if needed !!!!
	}
	
	@Override
	public boolean handleUri(Uri uri) {
		return false;		//FALSE = NEXT !!!
		//Override if needed !!!
	}

	@Override
	public void finishImmediately()
	{
  	Log.log("OblafenActivity: finishImmediately: ",getClass().getName());
  	finishRequested = true;
  	finish();
	}

	@Override
	public Context getHostContext()
	{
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

	/**
	 * Called from onResume through the TelephonyListener2 branch; it does nothing unless a
	 * subclass overrides it.
	 */
	@Override
	public void onForeground() {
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


}
