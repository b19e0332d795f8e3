package com.meldevo.oblafen.stack;

import static org.robolectric.Shadows.shadowOf;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.aidl.oblafen.OblafenImsSDKImpl;
import android.aidl.oblafen.telephony.IBroadworksLine;
import android.aidl.oblafen.telephony.ISharedCallAppearance;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.beam.views.HomeActivity;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.permissions.V4BPermissionUtils;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.ClientSession;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;
import com.pelvatix.v4b.R;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.api.ISyncClient;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import oblafen.OblafenImsSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of a job test: starts the app from its launcher as AppStartTest does, lets the
 * licence stand-in refuse the start, then runs the service's own steps that follow a passed check
 * (startup, provisioning and registration succeeded, with the stack's registration callback) until
 * HomeActivity is in front in state 4.
 * It creates the services that the app starts, answers their binds with their own binders and opens
 * the screens that the app starts. The app's singletons live for the JVM: each job test class runs
 * in its own (see the pom's "jobs" execution) and starts once.
 */
public class AppHost {

	/**
	 * Each round moves the main looper 100 ms and sleeps 20 ms, so until() gives up after 150 s of
	 * looper time and at least 30 s of wall time.
	 */
	private static final int MAX_ROUNDS = 1500;

	public final BeamApp app;

	public final OblafenService service;

	public final IOblafenServiceBinder binder;

	private final Map<String, Service> services = new HashMap<String, Service>();

	private ActivityController<? extends Activity> front;

	private AppHost() {
		app = (BeamApp) RuntimeEnvironment.getApplication();
		// The grant follows the app's own startup list, and it is made before any screen or
		// service starts and checks it.
		String[] startupPermissions = ReflectionHelpers.getStaticField(V4BPermissionUtils.class, "STARTUP_PERMISSIONS");
		shadowOf(app).grantPermissions(startupPermissions);
		// The action matters: binds are answered only for an intent that matches this one, so the
		// app's bind gets the binder of the service built here.
		Intent bind = new Intent(app, OblafenService.class).setAction("com.oblafen.service");
		service = Robolectric.buildService(OblafenService.class, bind).create().get();
		binder = (IOblafenServiceBinder) service.onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, OblafenService.class), binder);
		// Kept under its class name so that later starts of OblafenService, such as SIGN_OUT and
		// SIGN_IN, reach this instance and do not create a second one.
		services.put(OblafenService.class.getName(), service);
		// SyncService is not created here but at its binder's first use.
		bindableOnUse(SyncService.class, ISyncClient.class);
	}

	/**
	 * From the launcher to the refused licence (startup fault 2, the splash in front).
	 */
	public static AppHost launch() throws Exception {
		AppHost host = new AppHost();
		host.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		// Done once the app holds the service connection and the service reports a nonzero startup
		// fault.
		host.until(() -> host.isBound() && host.binder.getStartupFaultId() != 0);
		return host;
	}

	/**
	 * From the launcher through the service's own steps after a passed licence check, to
	 * HomeActivity in front with the service ready (state 4).
	 */
	public static AppHost startBehindLicence() throws Exception {
		AppHost host = launch();
		host.stepsAfterPassedLicence();
		return host;
	}

	/**
	 * The service's own steps after a passed licence check, to HomeActivity in front with the
	 * service ready (state 4).
	 */
	public void stepsAfterPassedLicence() throws Exception {
		OblafenApiController controller = OblafenApiController.getInstance();
		controller.onStartupSucceeded();
		// Provisioning is reported only after the service state reaches at least 2.
		until(() -> binder.getServiceState() >= 2);
		controller.onProvisioningSucceeded();
		controller.onRegistrationSucceeded();
		// The stack's callback for it: its native state goes from registering (5) to registered (256).
		ReflectionHelpers.callInstanceMethod(ClientSession.getClient(), "onClientStateChange",
				ClassParameter.from(int.class, 5), ClassParameter.from(int.class, 256));
		until(() -> BeamApp.isServiceReady() && front() instanceof HomeActivity);
		// One more step after the condition holds, so that what HomeActivity posted on coming to
		// the front runs before the caller goes on.
		step();
	}

	public boolean isBound() {
		// instanceof is false for a null SDK, so a connector with no SDK yet counts as unbound.
		OblafenImsSDK sdk = app.getServiceConnector().getImsSdk();
		return sdk instanceof OblafenImsSDKImpl && ((OblafenImsSDKImpl) sdk).isServiceConnected();
	}

	/**
	 * Steps until the condition holds; fails if it never does.
	 */
	public void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each step, so one that already holds costs no step;
		// there are at most MAX_ROUNDS steps.
		for (int round = 0; round < MAX_ROUNDS; round++) {
			if (condition.call()) {
				return;
			}
			step();
		}
		throw new AssertionError("never reached; front=" + front());
	}

	/**
	 * Runs the main looper 100 ms on, creates the services and opens the screens started, and gives
	 * the app's threads 20 ms.
	 */
	public void step() throws Exception {
		// idleFor moves the clock, so delayed posts due within the 100 ms run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started;
		// Both queues are drained completely, services before screens. A started activity of
		// another package is taken off the queue but never opened.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			startService(started);
		}
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
				open(started);
			}
		}
		// The looper clock does not move the app's own threads; this real sleep gives them time.
		Thread.sleep(20);
	}

	/**
	 * The host's part of startService: the service of the app's own that the intent names is
	 * created once and gets the start command.
	 */
	@SuppressWarnings("unchecked")
	public Service startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		// An intent without a component, or for another package, starts nothing and returns null.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			return null;
		}
		Service created = services.get(component.getClassName());
		if (created == null) {
			// The class named by the component is created through bindable(), so binds to it are
			// answered from then on.
			created = bindable((Class<? extends Service>) Class.forName(component.getClassName()));
		}
		// Every start gets flags 0 and start id 1.
		created.onStartCommand(intent, 0, 1);
		return created;
	}

	/**
	 * Creates the service once and answers binds of its class with its own binder.
	 */
	public <T extends Service> T bindable(Class<T> type) {
		Service created = services.get(type.getName());
		if (created == null) {
			Intent intent = new Intent(app, type);
			created = Robolectric.buildService(type, intent).create().get();
			services.put(type.getName(), created);
			IBinder binder = created.onBind(intent);
			// A service whose onBind returns null gets no bind answer.
			if (binder != null) {
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
			}
		}
		return type.cast(created);
	}

	/**
	 * Answers binds of the service's class with its own binder, the service created at its first
	 * use (or start), not before: a device creates a bound service at the bind, after what the
	 * binding code does first (the messaging SDK's init before the sync service's bind).
	 */
	private void bindableOnUse(final Class<? extends Service> type, Class<?> binderType) {
		final Intent intent = new Intent(app, type);
		Object binder = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {IBinder.class, binderType},
				(proxy, method, args) -> method.invoke(bindable(type).onBind(intent), args));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), (IBinder) binder);
	}

	/**
	 * The host's part of startActivity: the screen in front is paused and stopped, and destroyed
	 * if it finished; the screen the intent names is created and resumed.
	 */
	public Activity open(Intent intent) throws ClassNotFoundException {
		if (front != null) {
			leave();
			// Only a finishing screen is destroyed; any other screen is left stopped once it is
			// replaced as front.
			if (front.get().isFinishing()) {
				front.destroy();
			}
		}
		// The intent must name a component, because implicit intents are not resolved here.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and makes the screen visible.
		front = Robolectric.buildActivity(screen, intent).setup();
		return front.get();
	}

	/**
	 * The network's shared call appearance changes: the stack hands these lines to the app.
	 */
	public void shareLines(IBroadworksLine... lines) {
		ISharedCallAppearance appearance = new ISharedCallAppearance();
		appearance.lines = lines;
		// Called on the stack's shared call appearance object the way the stack itself would call
		// it.
		ReflectionHelpers.callInstanceMethod(ClientSession.getInstance().getTelephonyService().getBroadworksSca(), "onScaChanged",
				ClassParameter.from(ISharedCallAppearance.class, appearance));
	}

	/**
	 * A call placed with HomeActivity's call intent, which the stack connects with the URI given and
	 * session id "call-1": its screen, with the duration shown.
	 */
	public HomeActivity placeConnectedCall(Object stack, Object uri, String number) throws Exception {
		// The answers are registered before the screen opens, so the call it places gets this
		// session from nativeMakeCall.
		MMtelSessionImpl call = ReflectionHelpers.callConstructor(MMtelSessionImpl.class);
		NativeStack.answer("nativeMakeCall", call);
		// Only after the call has been made do the foreground call, the session lookup and the
		// state return this session and 1.
		NativeStack.afterCall("nativeMakeCall", () -> {
			NativeStack.answer("nativeGetForegroundCall", call);
			NativeStack.answer("nativeGetSessionWithId", call);
			NativeStack.answer("nativeGetState", 1);
		});
		HomeActivity screen = (HomeActivity) open(HomeActivity.createIntent(app, DialerInCallFragment.createVoiceBundle(number, true, false), true));
		// The in-call view has to exist before the connect callback arrives.
		until(() -> screen.findViewById(R.id.dialer_incall_call_state) != null);
		// The uri goes in as a String parameter, so callers must pass a String.
		ReflectionHelpers.callInstanceMethod(stack, "onCallEstablished", ClassParameter.from(String.class, uri),
				ClassParameter.from(String.class, "call-1"), ClassParameter.from(int.class, 3), ClassParameter.from(int.class, 0));
		// A non-empty duration shows that the call timer has started.
		until(() -> ((TextView) screen.findViewById(R.id.dialer_incall_call_duration)).length() > 0);
		return screen;
	}

	/**
	 * The user leaves the app: the screen in front is paused, saves its state and is stopped.
	 */
	public void leave() {
		// The state is saved between pause and stop, in the order the platform uses.
		front.pause().saveInstanceState(new Bundle()).stop();
	}

	/**
	 * The user comes back to the screen left: it is restarted and resumed.
	 */
	public void comeBack() {
		// Valid only after leave(), because restart needs a stopped screen.
		front.restart().resume();
	}

	public Activity front() {
		return front == null ? null : front.get();
	}
}
