/*
 * Runs a recurring capability probe against a fixed list of remote URIs and queues the results for
 * upload. The constructor holds a partial wake lock, registers this object as a buddy-list
 * listener and fills `targets` according to the configured product name. `startSchedule` hands
 * `runTestSuite` to a `ProbeTask` on the shared timer, and the suite asks the buddy service to
 * discover capabilities for each target. Answers arrive later through `onServiceCapsUpdated`,
 * which turns updates for targets into events and schedules a single `UploadTask`. `events` and
 * `uploadTask` are package-visible so that `UploadTask` can drain the queue and clear the pending
 * marker, and `release` undoes the timer, the wake lock and the listener registration.
 */
package com.oblafen.service.probe;

import android.content.Context;
import android.os.PowerManager;

import com.oblafen.service.listeners.ClientSession;
import com.meldevo.oblafen.utils.ClientLicensingAbstract;
import com.meldevo.utils.Log;
import com.meldevo.utils.SharedTimer;

import java.util.Enumeration;
import java.util.Vector;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.BuddyService;
import oblafen.buddylist.Watcher;
import oblafen.netconfig.StackConfig;

public class ProbeController implements BuddyListListener
{
	/**
	 * The currently scheduled probe; `startSchedule` replaces it and `release` cancels it.
	 */
	private ProbeTask	probeTask;
	private final int	MODE_PROBESUITE_PUBLIC	= 1;
	private final int	MODE_PROBESUITE_PRIVATE	= 2;
	/**
	 * Defaults to private mode; the constructor switches to public mode only for one exact product
	 * name.
	 */
	private int			probeMode				= MODE_PROBESUITE_PRIVATE;
	/**
	 * Targets probed by `runTestSuite` and matched by `isTarget`; `initTargets` rebuilds the list.
	 */
	private final Vector	targets				= new Vector(10);
	final StackConfig	config;
	String				productVersion;
	/**
	 * Events waiting for upload, shared with `UploadTask`, which removes only the events it posted
	 * successfully; each Vector method is synchronized on its own.
	 */
	final Vector		events					= new Vector(20);
	/**
	 * When true, `startSchedule` runs the suite immediately on the calling thread instead of
	 * scheduling it.
	 */
	boolean				running					= false;
	private PowerManager.WakeLock	wakeLock;
	/**
	 * A non-null value means an upload is already scheduled; `UploadTask` resets it in its finally
	 * block so that the next `addEvent` can schedule another.
	 */
	UploadTask			uploadTask;

	public ProbeController(final StackConfig config, final Context context)
	{
		super();
		this.config = config;
		try
		{
			// If the lookup throws, `productVersion` stays null and `UploadTask` leaves
			// `product_version` out of the report.
			productVersion = ClientLicensingAbstract.getVersionName(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Calling equals on the literal keeps a null `productName` from throwing; a null name
		// simply keeps the private mode.
		if ("beammeto_summit_probe".equals(this.config.productName))
		{
			probeMode = MODE_PROBESUITE_PUBLIC;
		}

		// partial wake lock, held until release()
		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// acquire() is given no timeout, so the CPU stays awake until `release` is called.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Probe");
		wakeLock.acquire();

		initTargets();
	}

	private void initTargets()
	{
		// `release` removes this registration again; without it the session would keep delivering
		// callbacks to a released controller.
		ClientSession.getInstance().getEventListener().addBuddyListener(this);
		// Clearing first keeps a repeated call from doubling the list.
		targets.clear();
		Log.logMessage("ProbeController: init: probeMode=", Integer.valueOf(probeMode));
		// A mode matching neither branch leaves `targets` empty, so the suite probes nothing and
		// every caps update is ignored.
		if (probeMode == MODE_PROBESUITE_PUBLIC)
		{
			targets.add(new Uri("tel:+15145550100"));
			targets.add(new Uri("tel:+15145550101"));
			targets.add(new Uri("tel:+5215550000101"));
			targets.add(new Uri("tel:+5215550000102"));
			targets.add(new Uri("tel:+5215550000103"));
			targets.add(new Uri("tel:+5215550000104"));
			targets.add(new Uri("tel:+5215550000105"));
			targets.add(new Uri("tel:+5215550000106"));
			targets.add(new Uri("tel:+5215550000107"));
			targets.add(new Uri("tel:+5215550000108"));
			targets.add(new Uri("tel:+5215550000109"));
			targets.add(new Uri("tel:+5215550000110"));
			targets.add(new Uri("tel:+5215550000111"));
			targets.add(new Uri("tel:+5215550000112"));
			targets.add(new Uri("tel:+5215550000113"));
			targets.add(new Uri("tel:+5215550000114"));
			targets.add(new Uri("tel:+5215550000115"));
			targets.add(new Uri("tel:+5215550000116"));
			targets.add(new Uri("tel:+5215550000117"));
			targets.add(new Uri("tel:+5215550000118"));
			targets.add(new Uri("tel:+5215550000118"));
			targets.add(new Uri("tel:+5215550000119"));
			targets.add(new Uri("tel:+5215550000120"));
			targets.add(new Uri("tel:+5215550000121"));
			targets.add(new Uri("tel:+5215550000122"));
			targets.add(new Uri("tel:+5215550000123"));
		}
		else if (probeMode == MODE_PROBESUITE_PRIVATE)
		{
			targets.add(new Uri("sip:+15145550100@ims-core.example"));
			targets.add(new Uri("sip:+15145550125@ims-core.example"));
			targets.add(new Uri("sip:+15145550126@ims-core.example"));
			targets.add(new Uri("sip:+15145550127@ims-core.example"));
			targets.add(new Uri("sip:+15145550128@ims-core.example"));
			targets.add(new Uri("sip:+15145550129@ims-core.example"));
			targets.add(new Uri("sip:+15145550130@ims-core.example"));
			targets.add(new Uri("sip:+15145550131@ims-core.example"));
			targets.add(new Uri("sip:+15145550132@ims-core.example"));
			targets.add(new Uri("sip:+15145550133@ims-core.example"));
			targets.add(new Uri("sip:+15145550134@ims-core.example"));
			targets.add(new Uri("sip:+15145550135@ims-core.example"));
			targets.add(new Uri("sip:+15145550136@ims-core.example"));
			targets.add(new Uri("sip:+15145550137@ims-core.example"));
			targets.add(new Uri("sip:+15145550138@ims-core.example"));
		}
	}

	public void startSchedule()
	{
		Log.log("ProbeController: startSchedule");
		// Cancelling the old task first prevents two hourly timers from running side by side when
		// this is called again.
		if (probeTask != null)
		{
			probeTask.cancel();
			probeTask = null;
		}

		probeTask = new ProbeTask(this);
		if (running)
		{
			// This runs synchronously: in private mode, 15 targets × 500 ms of sleep block the
			// caller for at least 7.5 s.
			probeTask.run();
		}
		else
		{
			// first run after 20 seconds, then every hour
			SharedTimer.getTimer().schedule(probeTask, 20 * 1000, 1 * 60 * 60 * 1000);
		}
	}

	public void release()
	{
		Log.log("ProbeController: release");
		// The null checks let `release` be called more than once without error.
		if (probeTask != null)
		{
			probeTask.cancel();
			probeTask = null;
		}

		if (wakeLock != null)
		{
			wakeLock.release();
			wakeLock = null;
		}

		ClientSession.getInstance().getEventListener().removeBuddyListener(this);
	}

	public void runTestSuite()
	{
		Log.log("ProbeController: runTestSuite");
		// Each target gets its own try, so one failing discovery does not stop the rest, and the
		// pause follows every target, including the last.
		for (final Enumeration i = targets.elements(); i.hasMoreElements();)
		{
			try
			{
				runCapabilityTest((Uri) i.nextElement());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
				// Spaces out the discovery requests so that they are not all sent to the network
				// at once.
				Thread.sleep(500);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		Log.log("ProbeController: runTestSuite: done");
	}

	/**
	 * Only starts the discovery; the result comes back asynchronously through
	 * `onServiceCapsUpdated`, not as a return value.
	 */
	private void runCapabilityTest(final Uri remoteUri) throws OblafenException
	{
		Log.log("ProbeController: runCapabilityTest: remoteUri=", remoteUri);

		// discover service capabilities
		final BuddyService buddyService =
			(BuddyService) ClientSession.getClient().getService("buddylist");
		buddyService.discoverServiceCaps(remoteUri);
	}

	/**
	 * Every event triggers `scheduleUpload`, so events that arrive within one minute share a
	 * single upload.
	 */
	public void addEvent(final ProbeEvent e)
	{
		this.events.add(e);
		scheduleUpload();
	}

	private void scheduleUpload()
	{
		// Example: events at 0 s, 10 s and 30 s create one `UploadTask` at 0 s, which runs at 60 s
		// and carries all three.
		if (uploadTask == null)
		{
			uploadTask = new UploadTask(this);
			SharedTimer.getTimer().schedule(uploadTask, 1 * 60 * 1000);
		}
	}

	// ------------------------------------------------------------
	//
	// Buddyservice listener
	//
	// ------------------------------------------------------------

	@Override
	public void onBuddyListUpdated()
	{}

	/**
	 * Listener callbacks that the probe does not use; the interface requires them, so they are
	 * left empty.
	 */
	@Override
	public void onBuddiesChanged(Buddy[] buddies)
	{}

	@Override
	public void onSnsEvent(int eventID, int errCode, String eventDetail)
	{}

	@Override
	public void onRequestSNContactListFailed()
	{}

	@Override
	public void onSNCmdResponse(int oper, String attrName, String attrVal)
	{}

	@Override
	public void onSNCmdFailure(int oper, String attrName)
	{}

	@Override
	public void onXdmsOperationResult(int oper, boolean success)
	{}

	@Override
	public void onGotPresenceFromHardstate()
	{}

	@Override
	public void onServiceCapsUpdated(boolean isOwnCaps, Uri uri, final int oldCaps)
	{
		// `uri.serviceCaps` holds the updated capabilities and `oldCaps` the previous value; both
		// go into the event.
		Log.logMessage("ProbeController: onServiceCapsUpdated: uri=", uri, ", caps=", Integer.valueOf(uri.serviceCaps));
		// Updates for URIs outside `targets` are dropped; `isOwnCaps` is not consulted.
		if (isTarget(uri))
		{
			addEvent(ProbeEvent.createOptionQuery(uri.getValue(), uri.serviceCaps, oldCaps));
		}
	}

	/**
	 * A linear scan that depends on `Uri.equals`; a duplicate entry in the list does not change
	 * the result.
	 */
	private boolean isTarget(final Uri remoteUri)
	{
		for (final Enumeration i = targets.elements(); i.hasMoreElements();)
		{
			if (((Uri) i.nextElement()).equals(remoteUri))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWatcherUpdate(Watcher[] watchers)
	{}

	@Override
	public void onSubmitSNContactList(boolean ok)
	{}

	@Override
	public void onDiscoverUserNetworkFinished(final String userUri, boolean success, boolean sims,
		final String networkType)
	{}

	@Override
	public void onConfigurationChanged()
	{}

	@Override
	public void onSNContactList(BuddyList list)
	{}
}
