package com.meldevo.utils;

import java.util.TimerTask;

/**
 * A task scheduled on a java.util.Timer with a period, repeated until cancelled.
 */
public abstract class RepeatableTask extends TimerTask {
}
