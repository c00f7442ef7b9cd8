/*
 * Holds one process-wide ThreadPoolExecutor that the download tasks in this package use instead of
 * AsyncTask's default executor. The pool runs as many threads as there are available processors
 * and queues up to 20 waiting tasks. Anything beyond that goes to the rejection handler, which
 * only logs it and never runs it.
 */
package com.calveza.airport.task;

import com.calveza.airport.utils.SpecLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    
	private static SpecLogger logger = new SpecLogger("ThreadPoolManager");
	
    private static final RejectedExecutionHandler mHandler = new RejectedExecutionHandler() {
		
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			logger.showLog("rejected task execution");
		}
	};
    
	private static ThreadPoolManager instance = new ThreadPoolManager();

	private static final int INITIAL_THREAD_NUM = Runtime.getRuntime().availableProcessors();
	/**
	 * Core and maximum sizes are equal, so the pool never grows past the processor count, and the
	 * keep-alive below does not shrink it because core threads do not time out by default.
	 */
	private static final int MAX_THREAD_NUM = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * With 4 processors, 4 tasks run and 20 wait; a 25th concurrent submission is rejected.
     */
    private static final BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>(20);

    /**
     * Declared after queue and mHandler because static fields initialise in order; with the order
     * swapped they would still be null and the constructor would throw.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(INITIAL_THREAD_NUM, MAX_THREAD_NUM, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, queue, mHandler);
    
	private ThreadPoolManager(){
	}
	
	public static ThreadPoolManager getInstance(){
		return instance;
	}

	public static ThreadPoolExecutor getExecutor() {
		return executor;
	}
}
