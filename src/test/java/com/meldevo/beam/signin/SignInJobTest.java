package com.meldevo.beam.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import aa.com.summit.beam.home.FragmentNavigator;
import aa.com.summit.beam.utils.ModalKey;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.beam.views.SplashActivity;
import com.meldevo.oblafen.stack.AppHost;
import com.meldevo.oblafen.stack.NativeStack;
import com.meldevo.oblafen.stack.ShadowClientLicensing;
import com.meldevo.oblafen.stack.ShadowOblafenClientImpl;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.v4b.R;

import java.util.Arrays;

import oblafen.netconfig.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Sign-in on the provisioning screen behind the licence check, on a network whose stack provisions
 * by credentials (VerizonSPC.Provisioning): credentials the stack refuses at once bring the form
 * back under the error dialog with the service's fault text, whose Retry asks the stack again; right
 * ones reach state 4 and the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BeamApp.class, shadows = {ShadowClientLicensing.class, ShadowOblafenClientImpl.class})
public class SignInJobTest {

	private AppHost host;

	private Fragment form() {
		// The sign-in form is the fragment under the PROVISIONING modal key.
		return FragmentNavigator.getInstance().findFragment(ModalKey.PROVISIONING.name());
	}

	/**
	 * The host's part: a JNI callback of the stack on the service's client.
	 */
	private static void stackCalls(String callback, ClassParameter<?>... args) {
		// Each callback is called on the service's client in this process, as the stack would.
		ReflectionHelpers.callInstanceMethod(ClientSession.getClient(), callback, args);
	}

	private static void stackRefusesProvisioning(int reason, String title, String message) {
		stackCalls("onProvisioningFailed", ClassParameter.from(int.class, reason), ClassParameter.from(String.class, title),
				ClassParameter.from(String.class, message));
	}

	private void signIn(String username, String password) throws Exception {
		View view = form().getView();
		((EditText) view.findViewById(R.id.prov_phonenumber_edit)).setText("5550100123");
		((EditText) view.findViewById(R.id.prov_username_edit)).setText(username);
		((EditText) view.findViewById(R.id.prov_password_edit)).setText(password);
		view.findViewById(R.id.prov_submit_btn).performClick();
		// Waits for the call with this username, since an earlier attempt's call stays the last
		// one until then.
		host.until(() -> NativeStack.lastCallOf("nativeInputCredentials") != null
				&& username.equals(NativeStack.lastCallOf("nativeInputCredentials")[0]));
	}

	@Test
	public void wrongCredentialsBringTheFormBackAndRightOnesSignIn() throws Exception {
		host = AppHost.launch();
		OblafenApiController controller = OblafenApiController.getInstance();
		((NetworkConfig) ReflectionHelpers.getField(controller, "activeNetwork")).setSetting("VerizonSPC.Provisioning", "1");
		controller.onStartupSucceeded();
		// The stack asks for credentials ("SPC prov needed"): the splash shows the sign-in form.
		host.until(() -> NativeStack.lastCallOf("nativeProvisioning") != null);
		// Reason -21 is the request for credentials; -1 below is the refusal.
		stackRefusesProvisioning(-21, "", "");
		host.until(() -> form() != null && form().getView() != null);

		// The dialog showing so far, so the error dialog is known as a newer one.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		signIn("wrong", "secret");
		assertEquals(Arrays.asList("wrong", "secret", "5550100123"), Arrays.asList(NativeStack.lastCallOf("nativeInputCredentials")));
		// The stack refuses them at once, while the form is still sliding out.
		stackRefusesProvisioning(-1, "", "");
		// A refusal while the form slides out must bring it back attached and visible over the
		// splash, not leave it detached.
		host.until(() -> host.front() instanceof SplashActivity && form() != null && form().getView() != null
				&& form().getView().isAttachedToWindow()
				&& host.front().findViewById(R.id.full_screen_pane).getVisibility() == View.VISIBLE);
		// The fault id the binder gives for this refusal.
		assertEquals(16, host.binder.getProvisioningFaultId());
		// Over the form, the error dialog says why, with Exit and Retry.
		host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != licence);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Failed to provision stack", shadowOf(error).getMessage().toString());
		assertEquals(host.app.getString(R.string.dialog_exit), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(host.app.getString(R.string.dialog_retry), error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// Retry provisions again; the stack asks for credentials once more and the form stays.
		int asked = NativeStack.callsOf("nativeProvisioning").size();
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.until(() -> NativeStack.callsOf("nativeProvisioning").size() > asked);
		// Retry closes the error dialog.
		assertFalse(error.isShowing());
		stackRefusesProvisioning(-21, "", "");
		host.until(() -> form() != null && form().getView() != null && form().getView().isAttachedToWindow());
		signIn("right", "secret2");
		// Provisioning success leads to the sign-in call.
		stackCalls("onProvisioningSucceeded");
		host.until(() -> NativeStack.lastCallOf("signInNative") != null);
		// The stack registers (native state REGISTERED): the service is ready and home is in front.
		stackCalls("onClientStateChange", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 256));
		host.until(() -> BeamApp.isServiceReady() && host.front() instanceof HomeActivity);
		// Service state 4 once registered.
		assertEquals(4, host.binder.getServiceState());
	}
}
