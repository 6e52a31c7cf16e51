/*
 * Names each new thread "ThreadPoolExecutor #n", counting n from 1 atomically so that concurrent
 * calls never share a number.
 */
package com.uc.sticker.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	@Override public Thread newThread(Runnable r) {
		return new Thread(r, "ThreadPoolExecutor #" + threadNumber.getAndIncrement());
	}
}
