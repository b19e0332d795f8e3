package com.pelvatix.bvolte.mms.util;

/**
 * A thread that runs its work at the lowest priority.
 */
public class LowPriThread extends Thread {
    public LowPriThread(String name) {
        super(name);
        // Set in the constructor, so it holds from the thread's first instruction. MIN_PRIORITY is
        // 1.
        setPriority(Thread.MIN_PRIORITY);
    }
}
