package app.support;

import java.util.concurrent.Semaphore;

/**
 * A binary lock: acquire() waits for the single permit, callers give it back with permit.release().
 */
public final class SemaphoreLock {

	public final Semaphore permit = new Semaphore(1);

	public final void acquire() {
		permit.acquireUninterruptibly();
	}
}
