package com.aldarex.gene.concurrent;

import edu.emory.mathcs.backport.java.util.AbstractQueue;
import edu.emory.mathcs.backport.java.util.concurrent.BlockingQueue;

/**
 * This class only starts and stops the check thread. Subclasses supply the check loop and the
 * destroyed-task count.
 */
public abstract class HealthyBlockingQueue extends AbstractQueue implements
		BlockingQueue {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// When the queue is finalized, its check thread is stopped as well.
		this.endTaskHealthyCheck();
	}

	protected Thread checkTimeOutThread = null;

	/**
	 * Start a thread that checks the health of the queued tasks, unless one is already running.
	 */
	public void startTaskHealthyCheck() {
		// At most one check thread runs per queue. A second call while one exists does nothing.
		if (checkTimeOutThread != null)
			return;
		checkTimeOutThread = new Thread(new TaskHealthyCheck());
		checkTimeOutThread.start();
	}

	/**
	 * End the task healthy check thread.
	 */
	public void endTaskHealthyCheck() {
		if (checkTimeOutThread != null) {
			// Interruption is the only stop signal, so healthyCheckConcurrentTask must return once
			// interrupted. Clearing the field lets startTaskHealthyCheck create a new thread.
			checkTimeOutThread.interrupt();
			checkTimeOutThread = null;
		}
	}

	private class TaskHealthyCheck implements Runnable {
		public void run() {
			healthyCheckConcurrentTask();
		}
	}

	/**
	 * The task loop method to check whether the task stored in the blocking
	 * queue is healthy.
	 * 
	 * This method should be implemented by subclass 
	 */
	protected abstract void healthyCheckConcurrentTask();
	
	/**
	 * @return the total number of the destroyed task
	 */
	abstract public long getDestroyTaskCount(); 

}
