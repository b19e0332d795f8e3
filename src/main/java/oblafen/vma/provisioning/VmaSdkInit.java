/*
 * Lazy singleton that calls VMASDK.Init at most once between resets, and only when all startup
 * permissions are granted.
 */
package oblafen.vma.provisioning;

import android.content.Context;

import com.meldevo.utils.Log;
import com.meldevo.utils.permissions.V4BPermissionUtils;
import com.pelvatix.VMASDK;

public class VmaSdkInit {

	private static VmaSdkInit instance = null;
	
	private boolean initialized = false;
	

	protected VmaSdkInit() {
		Log.log("VmaSdkInit: <init>");
	}

	public static VmaSdkInit getInstance() {
		if (instance == null) {
			instance = new VmaSdkInit();
		}
		return instance;
	}

	public void init(Context context, boolean isOttMode) {
        boolean isInit = initialized;

        boolean hasAllPermissions = V4BPermissionUtils.hasAllStartupPermissions(context);

		Log.log("VmaSdkInit", ": init: isInit=", isInit, ", isOtt=", isOttMode, ", hasAllPermissions=", hasAllPermissions);

		// Without permissions the flag stays false and the SDK is not initialized, so a later call
		// can try again.
		if (!initialized && hasAllPermissions) {
			initialized = true;
			VMASDK.Init(context, isOttMode);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}


	/**
	 * Clears only the flag, so the next init call with permissions runs VMASDK.Init again.
	 */
	public void reset() {
		initialized = false;
	}
}
