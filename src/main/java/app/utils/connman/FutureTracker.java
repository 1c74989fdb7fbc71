package app.utils.connman;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Predicate;

/**
 * Keeps track of the tasks that the connection manager has submitted
 */
class FutureTracker {
	private final Set futures = new HashSet();

	/*
	 * Adds a new future to track
	 */
	public synchronized void track(final Future future) {
		removeDone();
		futures.add(future);
	}
	
	/*
	 * Determines whether all tracked futures are finished, and removes the ones that are already finished
	 */
	public synchronized boolean isIdle() {
		removeDone();
		return futures.isEmpty();
	}
	
	/**
	 * Removes all tracked futures
	 */
	public synchronized void clear() {
		futures.clear();
	}

	
	/**
	 * Finished futures are pruned on every track and isIdle call. The set therefore holds only
	 * futures not done at the last check.
	 */
	private void removeDone() {
		futures.removeIf((Predicate<Future>)Future::isDone);
	}
}
