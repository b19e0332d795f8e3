/*
 * Base ListActivity that follows the same lifecycle registration as the other OblafenView bases
 * and answers every view event with a no-op or false. It lists itself in OblafenActivity's static
 * name list, registers with the application in onCreate and reports each start in onStart. It also
 * hands the current-activity slot in UIController between onStart, onResume and onStop. onStart
 * creates the Handler that onResume re-registers, so the two must run in lifecycle order.
 */
package com.meldevo.portal.android;

import aa.com.summit.beam.theme.ActivityStyle;
import aa.com.summit.beam.theme.ThemeWrapper;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.meldevo.portal.controllers.DeviceController;
import com.meldevo.portal.controllers.TelephonyListener2;
import com.meldevo.portal.controllers.UIController;
import com.meldevo.utils.IdentityUtils;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.Watcher;
import oblafen.history.HistoryEntry;

/**
 * ListActivity-based OblafenView with no-op defaults; it shares OblafenActivity's activity list.
 */
public class OblafenListActivity extends ListActivity implements OblafenView
{
	/**
	 * Replaced on each onStart and passed to UIController by both onStart and onResume.
	 */
	protected Handler handler;
	/**
	 * Set by finishImmediately; once it is true, a later onStart skips activityStarted.
	 */
	protected boolean finishRequested;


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

    ThemeWrapper.setActivityTheme(this, getStyle());

		// Recorded in OblafenActivity's list, so OblafenActivity.findActivityIndex can find it.
		OblafenActivity.pushActivity(this);

		IdentityUtils.applyWindowFlags(getWindow());

		getOblafenApp().registerActivity(this);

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
		// Removes the first entry in OblafenActivity's list that equals this activity's toString
		// text.
		OblafenActivity.removeActivity(this);
  }
  
  @Override
  public void onStart()
  {
		handler = new Handler();
		UIController.setCurrentActivity(this,handler);

    DeviceController.getInstance().setIdle(false);

    // Once finishImmediately has set finishRequested, a start still registers with UIController,
    // but the application is not told of it.
    if(!finishRequested)
    {
    	getOblafenApp().activityStarted(this);
    }
		
    super.onStart();
  }
  
	@Override
	protected void finalize() throws Throwable {
		Log.log("OblafenActivity: ================ FINALIZE ============== ", this);
		super.finalize();
	}

	@Override
	public void onStop() {
		// Clears UIController only if this activity is still current, so a newer activity that
		// registered in its own onStart is left in place.
		super.onStop();
		
  	//Final unregistration
  	if(UIController.getCurrentActivity() == this)
  		UIController.setCurrentActivity(null,null);

	}
	
	/**
	 * Private here, unlike in the other bases, so subclasses cannot read it; it is set in onResume
	 * and cleared in onPause after super.onPause.
	 */
	private boolean resumed = false;
  
  @Override
  public void onResume()
  {
  	super.onResume();
  	   	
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
  	//Ensure base is cleared
  	super.onPause();
  	
		// Cleared after super.onPause, the reverse of the order used in OblafenActivity.
		resumed = false;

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
	
	

	public boolean isHistoryFlagged(HistoryEntry entry) {
  	// Reads the entry's junk field directly, so a null entry throws NullPointerException;
  	// filterHistory does not call this method.
  	return entry.junk;
	}


	public void onCleanup()
	{
	}

	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Key code 84 is consumed in both key handlers, so it never reaches ListActivity.
		if (keyCode == 84)
	  		return true;
	  		
    // Volume keys use the shared handler in OblafenActivity.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	return OblafenActivity.handleVolumeKey(false,keyCode);
    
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
  }
  
  
	@Override
	public void onStatusChanged(int mode, String name) {
			//OVERRIDE if needed .....
	}


	@Override
	public void finishImmediately() {
  	// finishRequested is set before finish(), and onStart checks it.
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
	public void onModeChanged(int mode) {
		
	}
	
	@Override
	public void onNotify(String msg, boolean eject,boolean alert,String uri) {
	}
  
	@Override
	public boolean filterHistory(HistoryEntry entry) {
		// The default never consumes the entry, and isHistoryFlagged is not consulted here.
		return false;   //Override if needed !!!!
	}
	
	@Override
	public boolean consumeText(String text) {
		return false;   //Override if needed !!!!
	}
	
	@Override
	public boolean handleUri(Uri uri) {
		return false;
		//Override if needed !!!
	}


	


}
