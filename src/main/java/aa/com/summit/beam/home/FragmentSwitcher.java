/*
 * Manages fragments by string tag through a FragmentManager and a task executor, and leaves
 * building fragments and choosing their containers to subclasses. attach must be called first,
 * because it creates the executor and takes the activity's support manager. Until then the task
 * methods drop work and the fragment methods return early or give empty results. showFragment
 * reuses or builds a fragment, adds or shows it and may push a back stack entry named by the tag.
 * removeFragment removes the fragment and can pop that entry; both methods commit with state loss
 * allowed and execute the change at once. restoreFragmentBackstack rebuilds the stack by popping
 * it and re-adding each surviving fragment in order.
 */
package aa.com.summit.beam.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import aa.com.summit.beam.threading.PriorityThreadFactory;
import aa.com.summit.beam.threading.PausableThreadPoolExecutor;
import aa.com.summit.beam.fragment.task.FragmentTask;
import aa.com.summit.beam.fragment.task.HideFragmentTask;

import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class FragmentSwitcher {

	private static final String TAG = "BaseFragmentsController";

	/**
	 * Stays null until attach runs; while it is null, submitted tasks are dropped and pause and
	 * resume have nothing to act on.
	 */
	protected PausableThreadPoolExecutor mThreadExecutor = null;
	protected FragmentManager fragmentManager;

	/**
	 * These static switches apply to every instance and gate logFragmentManager and
	 * logBackStackNames.
	 */
	private static boolean logFragments = true;
	private static boolean logBackStack = true;

	/// ========================================================================
	/// THREAD POOL MANAGEMENT
	/// ========================================================================

	public void attach(AppCompatActivity activity) {
		// The pool is built before the manager is stored, and each call to attach replaces the
		// executor reference with a new one.
		createThreadPool();
		fragmentManager = activity.getSupportFragmentManager();
	}

	private void createThreadPool() {
		ThreadFactory threadFactory = new PriorityThreadFactory(1);
		BlockingQueue<Runnable> threadQueue = new ArrayBlockingQueue<>(100);

		// The arguments follow ThreadPoolExecutor's constructor order: core size 1, maximum 100,
		// keep-alive Long.MAX_VALUE nanoseconds, then the 100-slot queue and the factory.
		mThreadExecutor = new PausableThreadPoolExecutor(1, 100, Long.MAX_VALUE, TimeUnit.NANOSECONDS, threadQueue, threadFactory);
	}

	public void submitTask(FragmentTask task) {
		// A task submitted before attach is silently ignored rather than queued for later.
		if (mThreadExecutor != null) {
			mThreadExecutor.execute(task);
		}
	}

	public void pauseTasks() {
		Log.logMessage(TAG, ": pauseThreadPool");
		if (mThreadExecutor != null) {
			mThreadExecutor.pause();
		}
	}

	public void resumeTasks() {
		Log.logMessage(TAG, ": resumeThreadPool");
		if (mThreadExecutor != null) {
			mThreadExecutor.resume();
		}
	}

	/// ========================================================================
	/// FRAGMENT MANAGEMENT
	/// ========================================================================

	private Fragment createNewFragment(String tag, Bundle extras)
	{
		Log.log(TAG, " createNewFragment: tag= ", tag);
		Fragment frag = null;
		try {
			// A subclass returns null for tags it does not handle, and showFragment then skips the
			// transaction.
			frag = buildFragment(tag, extras);
			if (frag != null) {
				/// remove it in case if current manager
				Log.log(TAG, " createNewFragment: remove fragment to remove doublon");
				// Removes any fragment already registered under the tag, together with its back
				// stack entries, before the new fragment is returned. The new fragment itself is
				// not added to the manager here.
				removeFragment(tag, true);
				Log.log(TAG, " createNewFragment: DONE");
			} else {
				Log.log(TAG, " createNewFragment: frag null");
			}
		} catch (Exception e) {
			Log.log(TAG, " addFragmentToViewFromTag: ERROR ");
			e.printStackTrace();
			// Any exception from the subclass factory is logged and turned into a null result, so
			// the caller does nothing further.
			frag = null;
		}
		return frag;
	}

	public void showFragment(String tag, Bundle extras, boolean addToBackStack) {
		if (fragmentManager == null)
			return;

		Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: tag= ", tag);
		try {
			// An existing fragment for the tag is reused, so extras only reach a fragment that has
			// to be newly built.
			Fragment frag = fragmentManager.findFragmentByTag(tag);
			if (frag == null) {
				frag = createNewFragment(tag, extras);
			}

			if (frag != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				// A fragment the manager already holds, even a hidden one, is just shown again.
				// Otherwise the subclass chooses the container through attachFragment.
				if (frag.isAdded()) {
					Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: showing fragment: tag= ", tag);
					transaction.show(frag); // frag already added to FragmentManager
				} else {
					Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: adding fragment: tag= ", tag);
					attachFragment(transaction, frag, tag);
				}

				if (addToBackStack) {
					// check in the backstack if there is no fragment with same name
					// not to add two instances of the same fragment the back stack.
					boolean fragAlreadyInBackstack = false;

					// The scan stops at the first back stack entry whose name equals the tag. For
					// example, with entries [A, B] and tag B it stops after index 1 and skips
					// addToBackStack, so the entry is not duplicated.
					for(int i=0; i<fragmentManager.getBackStackEntryCount() && !fragAlreadyInBackstack; i++) {
						fragAlreadyInBackstack = tag.equals(fragmentManager.getBackStackEntryAt(i).getName());
					}

					if (!fragAlreadyInBackstack) {
						Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: added to backstack, tag.name=", tag);
						transaction.addToBackStack(tag);
					} else {
						Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: already in backstack, tag.name=", tag);
					}
				}

				// commitAllowingStateLoss lets this run after the activity has saved its state.
				// executePendingTransactions applies the change at once, so later lookups in the
				// same call see it.
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();

				Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: tag= ", tag, ": COMMIT");

				logBackStackNames();
				logFragmentManager();
			} else {
				Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: frag null");
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed; the caller gets no signal and the screen
			// stays as it was.
			Log.log(TAG, " addFragmentToViewFromTagThreadExecutor: ERROR ");
			e.printStackTrace();
		}
	}

	public void addFragmentAsync(String tag, boolean addToBackStack) {
		// Queues a HideFragmentTask for the tag on the executor instead of doing fragment work on
		// the calling thread; nothing happens if attach has not run.
		HideFragmentTask task = new HideFragmentTask(this, tag, addToBackStack);
		submitTask(task);
	}

	public void removeFragment(String tag, boolean removeFromBackStack) {
		if (fragmentManager == null)
			return;

		Log.log(TAG, " removeFragmentByTag: tag= ", tag);

		try {
			Fragment frag = fragmentManager.findFragmentByTag(tag);
			// When no fragment holds the tag, only a log line is written, and the back stack is
			// left untouched even if removeFromBackStack is true.
			if (frag != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(frag);
				if (removeFromBackStack) {
					Log.log(TAG, " removeFragmentByTag: tag= ", tag, " remove from back stack");
					// Pops the entry named with the tag and every entry above it, the named one
					// included because of POP_BACK_STACK_INCLUSIVE. The pop is queued, and
					// executePendingTransactions below runs it together with the removal.
					fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();

				Log.log(TAG, " removeFragmentByTag: tag= ", tag, ": COMMIT");

				logBackStackNames();
				logFragmentManager();
			} else {
				Log.log(TAG, " removeFragmentByTag: Not removing (fragment not added)");
			}
		} catch (Exception e) {
			Log.log(TAG, " removeFragmentByTag: ERROR ");
			e.printStackTrace();
		}
	}

	/*****************************************************
	 * PURPOSE: Brings back the fragment backstack into the frame view
	 * RETURNS: void
	 ****************************************************/
	public void restoreFragmentBackstack() {
		if (fragmentManager == null)
			return;

		Log.log(TAG, " restoreFragmentBackstack");
		try {
			// Names are copied first because clearBackStack below empties the live back stack.
			ArrayList<String> backStackTags = getBackStackNames();
			ArrayList<Fragment> fragList = new ArrayList<>();
			ArrayList<String> tagList = new ArrayList<>();

			// Get the fragments and tags
			for (String tag : backStackTags) {
				final Fragment frag = fragmentManager.findFragmentByTag(tag);
				// Names with no live fragment are dropped, so the rebuilt stack can be shorter
				// than the old one.
				if (frag != null) {
					fragList.add(frag);
					tagList.add(frag.getTag());
				}
			}
			clearBackStack();

			FragmentTransaction transaction;

			// Each fragment is removed and then re-added in its own committed transaction, which
			// recreates its view in the container and pushes a fresh entry with its tag. For
			// example, an old stack [A, B] is rebuilt as [A, B] after two passes.
			for(int i=0; i<fragList.size(); i++) {
				Log.log(TAG, " restoreFragmentBackstack: remove fragment view: tag= ", tagList.get(i));

				transaction = fragmentManager.beginTransaction();
				transaction.remove(fragList.get(i));
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();

				Log.log(TAG, " restoreFragmentBackstack: remove fragment view tag= ", tagList.get(i) + ": COMMIT");
				logBackStackNames();
				logFragmentManager();

				Log.log(TAG, " restoreFragmentBackstack: adding fragment view: tag= ", tagList.get(i));

				transaction = fragmentManager.beginTransaction();
				attachFragment(transaction, fragList.get(i), tagList.get(i));
				transaction.addToBackStack(tagList.get(i));
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();

				Log.log(TAG, " restoreFragmentBackstack: adding fragment view: tag= ", tagList.get(i) + ": COMMIT");
				logBackStackNames();
				logFragmentManager();
			}
		} catch (Exception e) {
			Log.log(TAG, " switchFragmentViewFromTag: ERROR ");
			e.printStackTrace();
		}
	}

	/**
	 * Returns null while detached or when the lookup throws; the exception is logged, not
	 * rethrown.
	 */
	public Fragment findFragment(String tag) {
		Fragment frag = null;
		if (fragmentManager != null) {
			Log.log(TAG, " getFragmentFromTag: tag= ", tag);
			try {
				frag = fragmentManager.findFragmentByTag(tag);
			} catch (Exception e) {
				Log.log(TAG, " getFragmentFromTag: ERROR ");
				e.printStackTrace();
			}

			Log.log(TAG," getFragmentFromTag: frag= ", frag);
		}
		return frag;
	}

	public static Fragment getFragmentFromViewPager(FragmentManager fragmentManager, int viewPagerId, int index) {
		Fragment frag = null;
		if (fragmentManager != null) {
			Log.log(TAG, " getFragmentFromViewPager: viewPagerId= ", viewPagerId, " index=", index);
			try {
				// Builds the tag that the support FragmentPagerAdapter gives its pages from the
				// pager id and the item id, which is the position by default. For example, pager
				// id 7 and index 2 look up "android:switcher:7:2".
				frag = fragmentManager.findFragmentByTag("android:switcher:" + viewPagerId + ":" + index);
			} catch (Exception e) {
				Log.log(TAG, " getFragmentFromViewPager: ERROR ");
				e.printStackTrace();
			}
			Log.log(TAG, " getFragmentFromTag: frag= ", frag);
		}
		return frag;
	}

	public boolean isFragmentVisible(String tag) {
		if (fragmentManager != null) {
			final Fragment frag = fragmentManager.findFragmentByTag(tag);
			// Fragment.isVisible is true only for an added, unhidden fragment whose view is
			// attached and visible, so a hidden fragment counts as not visible.
			return frag != null && frag.isVisible();
		}
		return false;
	}

	/** Whether the manager holds a fragment for the tag, shown or not. */
	public boolean hasFragment(String tag) {
		return findFragment(tag) != null;
	}

	/**
	 * Returns a new fragment for the tag, or null when the subclass does not handle that tag.
	 */
	protected abstract Fragment buildFragment(String tag, Bundle extras);
	/**
	 * Adds the fragment to the given transaction, which the caller commits; later tag lookups find
	 * the fragment only if it is added under that tag.
	 */
	protected abstract void attachFragment(FragmentTransaction transaction, Fragment fragment, String tag);

	/*****************************************************
	 * PURPOSE: Gets a count of the fragment backstack
	 * RETURNS: Backstack Count
	 ****************************************************/
	public int getBackStackCount() {
		if (fragmentManager == null)
			return 0;

		return fragmentManager.getBackStackEntryCount();
	}

	public FragmentManager.BackStackEntry getBackStackEntry(int position) {
		if (fragmentManager == null)
			return null;

		// An out-of-range position is passed straight to the manager without any check here.
		return fragmentManager.getBackStackEntryAt(position);
	}

	/*****************************************************
	 * PURPOSE: Gets a list of fragment names within the backstack
	 * RETURNS: List of Strings
	 ****************************************************/
	public ArrayList getBackStackNames() {
		// Names are listed bottom to top, index 0 being the oldest entry. The list is empty when
		// detached and is null only if the manager throws.
		try {
			// Pull out iterate through all the fragment tags
			ArrayList tabTags= new ArrayList();

			if (fragmentManager != null) {
				int count = fragmentManager.getBackStackEntryCount();

				for (int i = 0; i < count; i++) {
					FragmentManager.BackStackEntry manager = fragmentManager.getBackStackEntryAt(i);
					tabTags.add(manager.getName());
				}
			}
			return tabTags;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*****************************************************
	 * PURPOSE: Pops all of the fragments off the backstack
	 * RETURNS: None
	 ****************************************************/
	public void clearBackStack() {
		Log.log(TAG, " clearBackStack");
		try {
			if (fragmentManager != null) {
				// The count is read once, then popBackStackImmediate runs that many times, each
				// pop applied synchronously; for example, 3 entries give 3 pops and an empty
				// stack.
				int backCount=this.getBackStackCount();
				for(int i=0; i<backCount; i++) {
					fragmentManager.popBackStackImmediate();
				}
			}
		} catch (Exception e) {
			Log.log(TAG, " clearBackStack: ERROR ");
			e.printStackTrace();
		}
	}

	protected void logFragmentManager() {
		if (fragmentManager != null && logFragments && (fragmentManager.getFragments() != null)) {
			Log.log(TAG,": LOG FRAGMENT MANAGER: Frag List = " , fragmentManager.getFragments());
			int fragListSize = 0;
			// Null entries are skipped, so the logged size counts only real fragments; for
			// example, [F1, null, F2] logs 2.
			for(Fragment frag : fragmentManager.getFragments()) {
				fragListSize = frag != null ? fragListSize + 1 : fragListSize;
			}
			Log.log(TAG,": LOG FRAGMENT MANAGER: Frag List Size = " , fragListSize);
		}
	}

	protected void logBackStackNames() {
		if (fragmentManager != null && logBackStack) {
			ArrayList list = getBackStackNames();
			// A null list, which getBackStackNames returns on error, is not logged.
			if (list != null) {
				Log.log(TAG, ": LOG FRAGMENT MANAGER: Back Stack List = ", list);
				Log.log(TAG, ": LOG FRAGMENT MANAGER: Back Stack Size = " , list.size());
			}
		}
	}

}
