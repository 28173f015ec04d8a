/*
 * Runs tasks on daemon worker threads that all take from one shared, unbounded queue. addTasks
 * only enqueues; startUp tops the worker count up to the size given at construction; shutDown
 * interrupts every worker. A RuntimeException from a task is printed and the worker goes on. The
 * daemon threads never keep the JVM alive.
 */
package com.obbetia.webservice.threading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed number of worker threads that run queued tasks in order of arrival. Tasks added before
 * startUp wait until it is called; shutDown stops the workers and drops tasks not yet started.
 */
public class ThreadPool {
	private final int size;
	private final LinkedBlockingQueue<ITask> tasks = new LinkedBlockingQueue<ITask>();
	private final List<Thread> workers = new ArrayList<Thread>();

	public ThreadPool(int n) {
		this.size = n;
	}

	public synchronized void startUp() {
		// Counting from the current worker list makes a second startUp add no threads. After
		// shutDown clears the list, it starts a full set again.
		for (int i = workers.size(); i < size; i++) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!Thread.currentThread().isInterrupted()) {
							ITask task = tasks.take();
							try {
								task.execute();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					} catch (InterruptedException e) {
						// shut down
					}
				}
			}, "ThreadPool-" + i);
			t.setDaemon(true);
			workers.add(t);
			t.start();
		}
	}

	public synchronized void shutDown() {
		for (Thread t : workers) {
			t.interrupt();
		}
		workers.clear();
		tasks.clear();
	}

	public void addTasks(ITask task) {
		tasks.add(task);
	}
}
