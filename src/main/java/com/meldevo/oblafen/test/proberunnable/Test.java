/*
 * Abstract base for probe tests run as DelayedTask instances. It holds the repetition count, the
 * interval between rounds, the test UUID and a name, all of which subclasses read directly, and
 * leaves doRun to them.
 */
package com.meldevo.oblafen.test.proberunnable;

import com.meldevo.utils.DelayedTask;

import java.util.UUID;

public abstract class Test extends DelayedTask implements Cloneable {

	protected String testName = ""; // e.g. SendMessage, SendFile
	protected int numberOfRepetitions;
	protected long interval;
	protected UUID uuid;

    public Test(final int numberOfRepetitions, final long interval, final UUID uuid, final String testName) {

        this.numberOfRepetitions = numberOfRepetitions;
        this.interval = interval;
        this.uuid = uuid;
        this.testName = testName;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }
        return o;
    }

	public UUID getTestUUID() {
		return this.uuid;
	}

    public String getTestName() {
        return this.testName;
    }

    @Override
    public abstract void doRun();
}
