// Stand-in for the card-terminal SDK's ZoopCancellableMutex, not the SDK: a countdown latch that can tell whether its wait was cancelled.
package com.welvetix.commons;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZoopCancellableMutex {
	private final CountDownLatch latch;

	public ZoopCancellableMutex(int count) {
		latch = new CountDownLatch(count);
	}

	public void countDown() {
		latch.countDown();
	}

	public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
		return latch.await(timeout, unit);
	}

	/** Nothing in this stand-in cancels a wait, so this is always false. */
	public boolean wasCancelled() {
		return false;
	}
}
