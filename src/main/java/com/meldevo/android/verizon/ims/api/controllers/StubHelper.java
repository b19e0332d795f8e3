/*
 * Turns dialer activities off and on through PackageManager component settings. It records the
 * ones it disabled in a private SharedPreferences file so they can be restored later.
 * disablePhoneApp resolves four call and dial actions, disables the first activity found for each,
 * and saves it under the action name as "package,class". enablePhoneApp reads those entries back,
 * re-enables the components, clears each entry, and falls back to two fixed native activities when
 * no entry was found. Disabling for an action is skipped while its entry is non-empty, so the
 * enable pass must run before that action can be disabled again.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.List;

public class StubHelper {

	/**
	 * Preference file read and written by getSharedPref and setSharedPref; its keys are intent
	 * action strings or keys passed in by callers.
	 */
	private static final String SHARED_PREF_NAME = "V4B-Stub-Preferences";
	private static final String PREF_DISABLED_ACTIVITIES = "disabled-activities";

	/**
	 * Returns true when some installed package flagged FLAG_SYSTEM has the same public source dir
	 * as this app. Any exception, such as a lookup failure, yields false.
	 */
	public static boolean isSystemApp(Context context) {
		boolean res = false;

		try {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			
			String packName = context.getPackageName();
			
			PackageInfo packInfo = pm.getPackageInfo(packName, 0);
			Log.log("StubHelper: isStystemApp: My Source dir is "+packInfo.applicationInfo.publicSourceDir);
			Log.log("StubHelper: isStystemApp: My Package name is "+packName);
			
			for (PackageInfo p : packs) {
				ApplicationInfo info = pm.getApplicationInfo(p.packageName, 0);
				
				Log.log("StubHelper: isStystemApp: Source dir is "+info.publicSourceDir);
				Log.log("StubHelper: isStystemApp: Packages is "+p.packageName);
				
				// A package only counts when it is both a system package and installed from this
				// app's own apk path.
				if((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					if(info.publicSourceDir.equals(packInfo.applicationInfo.publicSourceDir)) {
						Log.log("StubHelper: isStystemApp: My Application is System");
						res = true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}	
	
	/**
	 * True only when this package holds both CALL_PRIVILEGED and CHANGE_COMPONENT_ENABLED_STATE;
	 * an exception gives false.
	 */
	public static boolean hasSystemPrivileges(Context context) {
		boolean res=true;
		boolean hasPermission = false;
		boolean hasComponentPriv = false;
		
		try {
			String name = "android.permission.CALL_PRIVILEGED";
			hasPermission = hasPermission(context, name);
			Log.log("StubHelper: verifySystemPrivileges: name="+name+", hasPermission="+hasPermission);
			
			name = "android.permission.CHANGE_COMPONENT_ENABLED_STATE";
			hasComponentPriv = hasPermission(context, name);
			
			Log.log("StubHelper: verifySystemPrivileges: name="+name+", hasComponentPriv="+hasComponentPriv);

			if(!hasPermission || !hasComponentPriv) {
				res = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}

	public static boolean hasPermission(Context context, String permission) {
		// checkPermission returns PERMISSION_GRANTED, whose value is 0, when the permission is
		// held.
		return context.getPackageManager().checkPermission(permission, context.getPackageName())==0;
	}
	
	private static String getSharedPref(Context context, String key) {
		// Mode 0 is MODE_PRIVATE; a missing key returns null.
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		String res = pref.getString(key, null);
		Log.log("StubHelper: getSharedPref: ", key, "=", res);
		return res;
	}

	/**
	 * Values are stored as strings, so numbers are parsed here. A missing, empty or unparseable
	 * value gives 0: "42" gives 42, while "abc" prints a stack trace and gives 0.
	 */
	public static long getSharedPrefAsLong(Context context, String key) {
		String val = getSharedPref(context, key);
		
		if(!TextUtils.isEmpty(val)) {
			try { return Long.parseLong(val); } catch(Exception e) { e.printStackTrace(); }
		}
		
		return 0;
	}
	
	public static boolean setSharedPref(Context context, String key, String value) {
		boolean res = false;
		Log.log("StubHelper: setSharedPref: ", key, "=", value);
		
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, 0);
		SharedPreferences.Editor edit = pref.edit();
	
		edit.putString(key, value);
		
		// commit writes synchronously and returns whether the write succeeded. A null value
		// removes the key rather than storing it.
		res = edit.commit();
		
		return res;
	}

	/**
	 * Returns true when at least one action saved a disabled component. The |= keeps all four
	 * actions running even after an earlier one succeeds.
	 */
	public static boolean disablePhoneApp(Context context) {
		boolean isDisabled = false;
		hasSystemPrivileges(context);

		isDisabled |= disableAllActivitiesForIntent(context, Intent.ACTION_DIAL);
		isDisabled |= disableAllActivitiesForIntent(context, Intent.ACTION_CALL);
		isDisabled |= disableAllActivitiesForIntent(context, "android.intent.action.CALL_PRIVILEGED");
		isDisabled |= disableAllActivitiesForIntent(context, Intent.ACTION_CALL_BUTTON);

		Log.log("StubHelper: disablePhoneApp: done, result=", isDisabled);
		
		return isDisabled;
	}

	/**
	 * Restores the components saved per action by disablePhoneApp. An action counts as enabled
	 * when it had a saved entry, even if enabling that component failed.
	 */
	public static void enablePhoneApp(Context context) {
		boolean isEnabled = false;
		Log.log("StubHelper: enablePhoneApp: enter");
		
		hasSystemPrivileges(context);

		isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_DIAL);
		isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_CALL);
		isEnabled |= enableActivitiesFromSharedPref(context, "android.intent.action.CALL_PRIVILEGED");
		isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_CALL_BUTTON);
		
		Log.log("StubHelper: enablePhoneApp: isEnabled=", isEnabled);
		
		if(!isEnabled) {
			// the preferences held no saved components, fall back to the hardcoded native ones
			enableHardcodedPhoneApps(context);
		}
	}

	/** Enables the native dialer activities directly */
	public static void enableHardcodedPhoneApps(Context context) {
		// A failure in either enableActivity call is logged and ignored.
		Log.log("StubHelper: enableHardcodedPhoneApps: enter");
		
		enableActivity(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
		enableActivity(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");	
	}
	
	/**
	 * Nothing is written to preferences here, so only the fallback in enablePhoneApp or
	 * enableHardcodedPhoneApps turns these back on.
	 */
	public static void disableHardcodedPhoneApps(Context context) {
		Log.log("StubHelper: disableHardcodedPhoneApps");

		disableActivity(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
		disableActivity(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");	
	}
	
	/** Check if Dialtact and nonPhoneActivity are enabled */
	public static boolean isNativePhoneAppEnabled(Context context) {
		boolean isDialtactsActivityEnabled = false;
		boolean isNonPhoneActivityEnabled = false;
		
		isDialtactsActivityEnabled = isComponentEnabled(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
		isNonPhoneActivityEnabled = isComponentEnabled(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");	
		
		return isDialtactsActivityEnabled && isNonPhoneActivityEnabled;
	}
	
	private static boolean isComponentEnabled(Context context, String packageName, String componentName) {
		boolean res = false;
		PackageManager pm = context.getPackageManager();
		
		int state = pm.getComponentEnabledSetting(new ComponentName(packageName, componentName));
		Log.log("StubHelper: isComponentEnabled: "+packageName+"/"+componentName+", enabled: ", state);
		
		// DEFAULT means the state was never changed at runtime, and it is treated as enabled. Any
		// other state counts as not enabled.
		if(state==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
				state==PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Unlike enablePhoneApp, this ignores and leaves alone the saved entries. It enables whatever
	 * activity first resolves for each action.
	 */
	public static void enableAllPhoneApps(Context context) {
		boolean isEnabled = false;
		Log.log("StubHelper: enableAllPhoneApps: enter");
		
		hasSystemPrivileges(context);

		isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_DIAL);
		isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_CALL);
		isEnabled |= enableAllActivitiesForIntent(context, "android.intent.action.CALL_PRIVILEGED");
		isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_CALL_BUTTON);
		
		Log.log("StubHelper: enableAllPhoneApps: isEnabled=", isEnabled);
		
		if(!isEnabled) {
			// no activity was found for the actions, fall back to the hardcoded native ones
			enableHardcodedPhoneApps(context);
		}
	}
	
	private static boolean enableActivitiesFromSharedPref(Context context, String action) {
		boolean isEnabled = false;
		
		try {
			String state = getSharedPref(context, action);
			Log.log("StubHelper: enableActivitiesFromSharedPref: ", action, "=", state);
			
			if(!TextUtils.isEmpty(state)) {
				// The entry has the form "pkg,cls;pkg,cls". For example, "com.a,com.a.Dial" splits
				// into enableActivity("com.a", "com.a.Dial"), while a piece without exactly one
				// comma is logged and skipped.
				String[] activities = state.split(";");
				
				for(String activity: activities) {
					String[] values = activity.split(",");
					
					if(values.length==2) {
						enableActivity(context, values[0], values[1]);
					} else {
						Log.log("StubHelper: enableActivitiesFromFile: unexpected values: ", TextUtils.join(", ", values));
					}
				}

				// Emptying the entry lets disableAllActivitiesForIntent record this action again
				// on its next run.
				setSharedPref(context, action, "");
				// Reports true once an entry existed, whatever the individual enables returned.
				isEnabled = true;
			} else {
				Log.log("StubHelper: enableActivitiesFromFile: shared pref is null, ignore");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.log("StubHelper: enablePhoneApp: enableActivity: EXCEPTION");
		}
		
		return isEnabled;
	}

	private static boolean enableActivity(Context context, String packageName, String componentName) {
		boolean res = true;

		try {
			Log.log("StubHelper: enablePhoneApp: enableActivity: "+packageName+"/"+componentName);
			PackageManager pm = context.getPackageManager();

			// DONT_KILL_APP keeps the owning app's process alive while its component state
			// changes. A refused change is caught below and returns false.
			pm.setComponentEnabledSetting(new ComponentName(packageName, componentName), 
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			Log.log("StubHelper: enablePhoneApp: enableActivity: DONE");
		} catch (Exception e) {
			e.printStackTrace();
			Log.log("StubHelper: enablePhoneApp: enableActivity: EXCEPTION");

			res = false;
		}

		return res;
	}

	private static boolean disableActivity(Context context, String packageName, String componentName) {
		boolean res = true;

		try {
			Log.log("StubHelper: disableActivity: "+packageName+"/"+componentName);
			PackageManager pm = context.getPackageManager();

			// Mirrors enableActivity but sets DISABLED; on an exception the method returns false.
			pm.setComponentEnabledSetting(new ComponentName(packageName, componentName), 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
			Log.log("StubHelper: disableActivity: DONE");
		} catch (Exception e) {
			e.printStackTrace();
			Log.log("StubHelper: disableActivity: EXCEPTION");

			res = false;
		}

		return res;
	}
	
	private static boolean disableAllActivitiesForIntent(Context context, String Intent_Action) {
		try {
			String state = getSharedPref(context, Intent_Action);
			
			// A non-empty entry means a component from an earlier run is still recorded as
			// disabled. Returning early keeps that record from being overwritten.
			if(TextUtils.isEmpty(state)) {
				String resString = null; //should contain the whole list of package/component name (disabled)

				Log.log("StubHelper: disableAllActivitiesForIntent: action=", Intent_Action);
				Intent intent = new Intent(Intent_Action);
				PackageManager packageManager = context.getPackageManager();

				// When nothing resolves, the loop body never runs and the method returns false.
				List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

				Log.log("StubHelper: disableAllActivitiesForIntent: resolveInfoList.size=" + resolveInfoList.size());
				// only the first resolved activity is handled
				for (ResolveInfo info : resolveInfoList) {
					Log.log("StubHelper: disablePhoneApp: info="+ info);
					Log.log("StubHelper: disablePhoneApp: info.activityInfo.packageName="+info.activityInfo.packageName);
					Log.log("StubHelper: disablePhoneApp: info.activityInfo.name="+info.activityInfo.name);
					Log.log("StubHelper: disablePhoneApp: info: "+info.resolvePackageName+"/"+info.activityInfo);

					String res = disableActivity(context, info);
					
					if(res!=null) {
						if(resString==null) {
							resString = res;
						} else {
							resString = resString+";"+res;
						}
					}
					
					// resString is null when disabling failed, and a null value removes the key,
					// so a later call can try again.
					setSharedPref(context, Intent_Action, resString);
					
					return resString != null;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	private static boolean enableAllActivitiesForIntent(Context context, String Intent_Action) {
		try {
			String resString = null; //should contain the whole list of package/component name (enabled)

			Log.log("StubHelper: enableAllActivitiesForIntent: action=", Intent_Action);
			Intent intent = new Intent(Intent_Action);
			PackageManager packageManager = context.getPackageManager();

			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

			Log.log("StubHelper: enableAllActivitiesForIntent: resolveInfoList.size=" + resolveInfoList.size());
			// only the first resolved activity is handled
			for (ResolveInfo info : resolveInfoList) {
				Log.log("StubHelper: enableAllActivitiesForIntent: info="+ info);
				Log.log("StubHelper: enableAllActivitiesForIntent: info.activityInfo.packageName="+info.activityInfo.packageName);
				Log.log("StubHelper: enableAllActivitiesForIntent: info.activityInfo.name="+info.activityInfo.name);
				Log.log("StubHelper: enableAllActivitiesForIntent: info: "+info.resolvePackageName+"/"+info.activityInfo);

				String res = enableActivity(context, info);
				
				if(res!=null) {
					if(resString==null) {
						resString = res;
					} else {
						resString = resString+";"+res;
					}
				}
				
				// Returns true as soon as one activity resolves, whether or not enabling it
				// succeeded.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns "package,class", the form enableActivitiesFromSharedPref splits, or null when the
	 * change throws.
	 */
	private static String disableActivity(Context context, ResolveInfo info) {
		String packComp = null;
		
		try {
			PackageManager pm = context.getPackageManager();
			Log.log("StubHelper: disablePhoneApp: disableActivity: "+info.activityInfo.packageName+"/"+info.activityInfo.name);
			packComp = info.activityInfo.packageName+","+info.activityInfo.name;
			
			pm.setComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			
			Log.log("StubHelper: disablePhoneApp: disableActivity: DONE");
		} catch (Exception e) {
			e.printStackTrace();
			Log.log("StubHelper: disablePhoneApp: disableActivity: EXCEPTION");
			
			packComp = null;
		}
		
		return packComp;
	}
	
	/**
	 * Same result format as disableActivity(Context, ResolveInfo), but it sets the component
	 * enabled.
	 */
	private static String enableActivity(Context context, ResolveInfo info) {
		String packComp = null;
		
		try {
			PackageManager pm = context.getPackageManager();
			Log.log("StubHelper: enableActivity: "+info.activityInfo.packageName+"/"+info.activityInfo.name);
			packComp = info.activityInfo.packageName+","+info.activityInfo.name;
			
			pm.setComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), 
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			
			Log.log("StubHelper: enableActivity: DONE");
		} catch (Exception e) {
			e.printStackTrace();
			Log.log("StubHelper: enableActivity: EXCEPTION");
			
			packComp = null;
		}
		
		return packComp;
	}
	
	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getPackageVersionName(Context context) {
		String res = null;
		
		try {
			res = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		
		return res;
	}
}
