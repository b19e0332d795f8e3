package com.meldevo.portal.android;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.theme.ActivityStyle;
import aa.com.summit.beam.theme.ThemeWrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.TelephonyListener2;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * Base activity for app-compat screens, giving every OblafenView callback a no-op or "not handled"
 * default so subclasses override only what they need.
 */
public class OblafenActivity extends AppCompatActivity implements OblafenView
{

	/**
	 * Returns the position of the first tracked activity whose toString() contains match, or -1 if
	 * none does; matching is by substring, so a short match can hit an unintended entry.
	 */
	public static int findActivityIndex(String match)
	{
		logActivityStack();
		int index = 0;
		for(String s : (ArrayList<String>) activityStack)
		{
			if(s.indexOf(match) > -1)
				return index;
			index++;
		}
		return -1;
	}

	static void pushActivity(Activity act)
	{
		// The activity is tracked by its toString() text, not by reference, so this list never
		// keeps the activity itself alive.
		System.gc();

		String name = act.toString();

		activityStack.add(name);
		logActivityStack();
	}

	public static void removeActivity(Activity act)
	{
		System.gc();

		String name = act.toString();

		// remove(Object) drops only the first equal string; removing a name that was never pushed
		// leaves the list unchanged.
		activityStack.remove(name);
		logActivityStack();
	}



	/**
	 * Shared by OblafenListActivity, which pushes and removes through this class, so its entries
	 * appear here too.
	 */
	private static ArrayList activityStack = new ArrayList(10);		//Full fledged Activities
	private long startTime;

	static void logActivityStack()
	{
		Log.log("Activities: ================== count=",activityStack.size());
		for(String s : (ArrayList<String>) activityStack)
		{
			Log.log("Activities: ",s);
		}
		Log.log("Activities: ==================");
	}

	protected Handler handler;
	protected boolean finishRequested;

	/**
	 * Returns null instead of throwing when the application context is not a OblafenAppCallbacks, so
	 * callers must check for null.
	 */
	public OblafenAppCallbacks getOblafenApp()
	{
		OblafenAppCallbacks result = null;
		try
		{
			result = ((OblafenAppCallbacks)getApplicationContext());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
		Log.log("Activity: onCreate: ",this);

		// Baseline for the [PERF] deltas logged in onStart and onResume; e.g. created at 1000 ms
		// and started at 1250 ms logs delta=250.
		startTime = System.currentTimeMillis();
		
  	
  	super.onCreate(savedInstanceState);

		ThemeWrapper.setActivityTheme(this, getStyle());

		pushActivity(this);

		IdentityUtils.applyWindowFlags(getWindow());

		OblafenAppCallbacks app = getOblafenApp();
		if(app != null)
			app.registerActivity(this);

	}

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
		super.onStop();
		
  	//Final unregistration
  	if(UIController.getCurrentActivity() == this)
  		UIController.setCurrentActivity(null,null);

  }
  
  @Override
  public void onStart()
  {
		Log.logMessage("OblafenActivity: onStart: [PERF] delta=",(System.currentTimeMillis() - startTime));

		// A fresh Handler is made on every start and handed to UIController; onResume re-registers
		// with this same handler.
		handler = new Handler();
		UIController.setCurrentActivity(this,handler);
    // The user counts as active (not idle) whenever any of these activities becomes visible.
    DeviceController.getInstance().setIdle(false);

			OblafenAppCallbacks app = getOblafenApp();
			if(app != null)
				app.activityStarted(this);

		// The superclass onStart runs last, after this activity is already registered as current.
		super.onStart();
  }


	@Override
	protected void finalize() throws Throwable {
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
	}

	protected boolean resumed;

  @Override
  public void onResume()
  {
		Log.logMessage("OblafenActivity: onResume: [PERF] delta=",(System.currentTimeMillis() - startTime));

		super.onResume();

		// Foreground and background notices go to BeamApp here in pairs; only this base class
		// sends them.
		BeamApp.notifyForeground();

		resumed = true;

    //Re-register
  	UIController.setCurrentActivity(this,handler);
  	
  	// OblafenView extends TelephonyListener2, so this test is always true and onForeground always
  	// runs on resume.
  	if(this instanceof TelephonyListener2)
  		((TelephonyListener2)this).onForeground();
   	
   	UIController.handleActivityFocus(this,false);
  }
  
    
 	@Override
  public void onPause()
  {
 		resumed = false;

  	//Ensure base is cleared
  	super.onPause();

		BeamApp.notifyBackground();

  	UIController.checkKeyguardRestricted(this);

   	UIController.handleActivityFocus(this,true);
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
		// Key code 84 is consumed on both down and up, so the framework never acts on it.
		if (keyCode == 84)
	  		return true;
	  		
    // Volume keys go to the OblafenClient; the framework volume handling runs only for keys other
    // than these.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	return handleVolumeKey(false,keyCode);
    
    return super.onKeyDown(keyCode, event);
	}

  /**
   * Returns true only when the client exists and reports the key consumed; if the controller is
   * not ready, the client is null, or anything throws, it returns false.
   */
  public static boolean handleVolumeKey(boolean onKeyUp,int keyCode)
  {
	  try
	  {
  		if(DeviceController.hasClient())
  		{
  			OblafenClient c = DeviceController.getOblafenClient();
  			if(c != null)
  				return onKeyUp ? c.onKeyUp(keyCode) : c.onKeyDown(keyCode);
  		}
	  }
	  catch (Throwable e) 
	  {
		  e.printStackTrace();
	  }
    
    return false;
  }

  @Override
	public boolean onKeyUp(int keyCode,KeyEvent event)
	{
  	
		if (keyCode == 84)
	  		return true;
	  		
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	return handleVolumeKey(true,keyCode);
    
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
	
	public boolean isHistoryFlagged(HistoryEntry entry) {
    return entry.junk;
	}
	
	@Override
	public boolean filterHistory(HistoryEntry entry) {
		// False means the entry is not consumed and processing continues.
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
	}

	public void onCleanup() {
		//Override if needed !!!
	}

	@Override
	public void onForeground() {
		//Override if needed !!!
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
	public void finishImmediately() {
		Log.log("OblafenActivity: finishImmediately: ",getClass().getName());
  	// Set before finish() so code that checks the flag sees the finish request.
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
	
	
	
	
}
