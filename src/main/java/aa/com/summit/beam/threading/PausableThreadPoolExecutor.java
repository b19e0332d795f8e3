/*
 * Thread pool that can hold work between tasks: pause() sets a flag under a lock, and each worker
 * checks that flag in beforeExecute and blocks on a condition until resume() clears it and wakes
 * all waiters. Tasks already running carry on; only tasks not yet started are held.
 */
package aa.com.summit.beam.threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	private boolean paused;
	private ReentrantLock lock = new ReentrantLock();
	private Condition resumed = lock.newCondition();

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r)
	{
		super.beforeExecute(t, r);
		lock.lock();
		try
		{
			// Loops rather than waiting once, so a wakeup while the flag is still set waits again.
			while(paused)
			{
				resumed.await();
			}
		}
		catch (InterruptedException e)
		{
			// Restores the worker's interrupt status, and the task then runs without waiting
			// further.
			t.interrupt();
		}
		finally
		{
			lock.unlock();
		}
	}

	public void pause()
	{
		lock.lock();
		try
		{
			paused = true;
		}
		finally
		{
			lock.unlock();
		}
	}

	public void resume()
	{
		lock.lock();
		try
		{
			paused = false;
			resumed.signalAll();
		}
		finally
		{
			lock.unlock();
		}
	}
}
