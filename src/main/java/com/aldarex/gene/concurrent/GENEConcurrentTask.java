package com.aldarex.gene.concurrent;

/**
 * A interface describe the basic properties and methods need to be implemented by a GENE concurrent task
 */
public interface GENEConcurrentTask {
	
	/**
	 * @return milliseconds the task is still healthy
	 */
    public long leftHealthyTime();

	/**
	 * the method called when a task is destroyed
	 */    
	public void destroyTask();

	/**
	 * the method called when a task is rejected for concurrent access
	 */    
	public void rejectTask();
}
