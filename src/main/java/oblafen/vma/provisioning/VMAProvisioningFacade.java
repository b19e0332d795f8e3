/*
 * Single entry point for VMA provisioning, choosing the OTT or handset path from the app's mode.
 * The constructor initializes the SDK if needed, reads the forced-PIN preference and builds
 * settings, the provision manager and both helpers. resetSettings later rebuilds these on the main
 * thread through ResetSettingsTask. provision waits for VMA init to finish before it dispatches.
 */
package oblafen.vma.provisioning;

import com.meldevo.beam.app.BeamApp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class VMAProvisioningFacade {

	/**
	 * Package-private so ResetSettingsTask can rerun SDK init with the same context and mode.
	 */
	Context context;
	boolean ottMode;

	private ApplicationSettings settings;
	private ProvisionManager provisionManager;

	private OttProvisioning ottProvisioning;
	private HandsetProvisioning handsetProvisioning;

	/**
	 * Read once in the constructor; when true, initSettings leaves the SDK server environment as
	 * it is.
	 */
	private boolean pinForced;


	public VMAProvisioningFacade(Context context) {
		this.context = context;
		this.ottMode = BeamApp.isOttMode(context);

        Log.log("VMAProvisioningFacade", ": VMAProvisioningFacade: isOttMode=", ottMode);

		// Init failures, including Errors, are only printed, so construction goes on and
		// initSettings still runs.
		try {
			if (!VmaSdkInit.getInstance().isInitialized()) {
				VmaSdkInit.getInstance().init(context, ottMode);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		this.pinForced = PreferencesController.getBooleanPreference(context, "IS_VMA_PROV_PIN_FORCED", false);
		Log.log("VMAProvisioningFacade", ": prepareProvision: isPinProv=", pinForced);

		initSettings();
	}

	public void resetSettings() {
		Log.log("VMAProvisioningFacade", ": resetSettings");

		// Settings are cleared at once, but SDK reinit and rebuilding are posted to the main
		// looper and run later; until then the existing manager and helpers stay in use.
		settings.resetVMASettings();

		Looper mainLooper = Looper.getMainLooper();
		Handler h = new Handler(mainLooper);

		h.post(new ResetSettingsTask(this));
	}

	public void initSettings() {
		Log.log("VMAProvisioningFacade", ": initSettings");

		if(!pinForced) {
			VMASDK.setServerEnvironment(0);
		}

		settings = ApplicationSettings.getInstance(context);
		// Each call makes a new ProvisionManager and binds both helpers to it, so the helpers
		// share the current manager.
		provisionManager = new ProvisionManager(context);

		ottProvisioning = new OttProvisioning(settings, provisionManager);
		handsetProvisioning = new HandsetProvisioning(settings, provisionManager);

		// Sets terms acceptance on every call, so the terms half of isProvisioned holds after each
		// initSettings.
		settings.put("vz.accept_tnc2", true);
		String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";
		settings.registerGCM(GCM_PROJECT_ID);
	}

	public int provision(String token) {
		int ret = 0;

		Log.log("VMAProvisioningFacade", ": VMAProvisioningFacade: provision: isOttMode=", ottMode, " , SPC token available=", (token != null));
		
		try {
			// If init is unfinished this call blocks in waitForInit; an exception from either step
			// is printed and provisioning goes ahead anyway.
			boolean isInitComplete = settings.hasInitCompleted();
			Log.log("VMAProvisioningFacade", ": VMAProvisioningFacade: provision: isInitComplete=", isInitComplete);
			
			if (!isInitComplete) { // VMA init is still in progress, wait until it is finished
				Log.log("VMAProvisioningFacade", ": VMAProvisioningFacade: provision: init is not finished, block until init is done");
				settings.waitForInit(AppInitPhase.INIT_COMPLETE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// In OTT mode the result stays 0: a null token starts the PIN dialog, while a token
		// registers directly. In handset mode the handset result code is returned.
		if (ottMode) {
			if(token == null) {
				ottProvisioning.pinProvision();
			} else {
				ottProvisioning.tokenProvision(token);
			}
		} else {
			ret = handsetProvisioning.provision(context);
		}

		return ret;
	}
	
	public int generatePin(String contact) {
		// Outside OTT mode neither PIN method reaches the manager, and both return 0.
		if (ottMode) {
			return ottProvisioning.generatePin(contact);
		} else {
			return 0;
		}
	}
	
	public int validateLoginPin(String contact, String pin) {
		if (ottMode) {
			return ottProvisioning.validateLoginPin(contact, pin);
		} else {
			return 0;
		}
	}

	public boolean isProvisioned() {
		// Both must hold; for example, accepted terms with VMA not provisioned gives false.
		boolean isTnC = settings.getBooleanSetting("vz.accept_tnc2", false);
		boolean isVMA = settings.isVmaProvisioned();
		boolean ret = isTnC && isVMA;

		Log.log("VMAProvisioningFacade", ": isProvisioned: isProvisioned=", ret, ", terms=", isTnC, ", vma=", isVMA);

		return ret;
	}

	public int isVmaSubscriber(String mdn) {
		Log.log("VMAProvisioningFacade", ": isVMASubscriber: mdn=", mdn);

		int ret = provisionManager.isVMASubscriber(mdn);
		Log.log("VMAProvisioningFacade", ": isVMASubscriber=", ret);

		return ret;
	}

	public String getMdn() {
		return settings.getMDN();
	}

	public int provisionNotSubscriber() {
		Log.log("VMAProvisioningFacade", ": provisionNotSubscriber");

		// The manager's result is logged and returned unchanged.
		int ret = provisionManager.doProvision();
		Log.log("VMAProvisioningFacade", ": provisionNotSubscriber: result=", ret);

		return ret;
	}
}
