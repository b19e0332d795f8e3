/*
 * Stands in for the SIP/IMS stack's native side (library BeamMeTo) in the job tests, with the
 * shadows beside it: each shadowed native method reports its call here, and answers what a test, in
 * the host's part, has given for it (else 0/false/null, as the natives answer without a shadow).
 */
package com.meldevo.oblafen.stack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class NativeStack {

	private static final List<Object[]> calls = new ArrayList<Object[]>();

	private static final Map<String, Object> answers = new HashMap<String, Object>();

	private static final Map<String, Runnable> followUps = new HashMap<String, Runnable>();

	private NativeStack() {
	}

	/**
	 * A native method was called with these arguments; answers what was given for it.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T called(String method, T defaultAnswer, Object... args) {
		Object[] call = new Object[args.length + 1];
		call[0] = method;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
		Object answer = answers.containsKey(method) ? answers.get(method) : defaultAnswer;
		if (answer instanceof Function) {
			answer = ((Function<Object[], Object>) answer).apply(args);
		}
		if (followUps.containsKey(method)) {
			followUps.get(method).run();
		}
		return (T) answer;
	}

	/**
	 * The host's answer for a native method from now on; a Function answers from the call's
	 * arguments.
	 */
	public static synchronized void answer(String method, Object value) {
		answers.put(method, value);
	}

	/**
	 * What the host does, as the stack, each time the native method has been called (for example
	 * the call just made becomes the foreground call).
	 */
	public static synchronized void afterCall(String method, Runnable followUp) {
		followUps.put(method, followUp);
	}

	/**
	 * The arguments of each call of the method so far, oldest first.
	 */
	public static synchronized List<Object[]> callsOf(String method) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(method)) {
				found.add(Arrays.copyOfRange(call, 1, call.length));
			}
		}
		return found;
	}

	/**
	 * The arguments of the last call of the method, or null if it was never called.
	 */
	public static synchronized Object[] lastCallOf(String method) {
		List<Object[]> found = callsOf(method);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}
}
