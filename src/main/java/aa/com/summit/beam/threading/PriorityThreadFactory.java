package aa.com.summit.beam.threading;

import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that creates threads with a custom priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

	private final int priority;

	/**
	 * Create a thread factory that creates threads with the given priority
	 * 
	 * @param priority
	 *            The priority assigned to each created thread
	 */
	public PriorityThreadFactory(int priority) {
		this.priority = priority;
	}

	/**
	 * Create a new {@link Thread} that will run r with the specified priority
	 * 
	 * @param r
	 *            The thread's runnable
	 * @return The created thread
	 */
	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		// Thread.setPriority throws IllegalArgumentException outside 1 to 10, so a bad priority
		// fails on the first new thread, not in the constructor.
		t.setPriority(this.priority);
		return t;
	}
}
