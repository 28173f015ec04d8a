/*
 * Declares the one no-argument, no-result method a ThreadPool worker calls.
 */
package com.obbetia.webservice.threading;

/**
 * 线程池中执行的任务
 */
public interface ITask {
	void execute();
}
