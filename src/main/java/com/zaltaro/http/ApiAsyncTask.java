package com.zaltaro.http;

/**
 * A request that WebApi runs on a thread of its own.
 */
public abstract class ApiAsyncTask implements Runnable {

	public abstract void run();

	public abstract void cancel(boolean mayInterruptIfRunning);
}
