package com.pelvatix.bvolte.mms.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A reentrant lock with a name, for telling locks apart in logs.
 */
public class VZMReentrantLock extends ReentrantLock {
    private final String name;

    public VZMReentrantLock(boolean fair, String name) {
        super(fair);
        this.name = name;
    }

    @Override
    public String toString() {
        // ReentrantLock.toString adds the state, e.g. "name: ...[Unlocked]" or "[Locked by thread
        // ...]".
        return name + ": " + super.toString();
    }
}
