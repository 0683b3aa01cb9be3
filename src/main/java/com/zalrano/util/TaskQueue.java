package com.zalrano.util;

import java.util.Vector;

/**
 * A single worker thread runs the tasks one at a time in insertion order.
 */
public class TaskQueue implements Runnable
{
	// A task, this defines the interface.
	public interface ITask
	{
		public void invoke();
	}
	private static TaskQueue _shared_queue = null;
	private Thread _thread = null;
	private Vector<ITask> _queue = null;

	// Creates a new TaskQueue
	private TaskQueue()
	{
		_queue = new Vector<ITask>();
	}

	// Add the task to the task queue.
	public void add(ITask task)
	{
		synchronized(_queue)
		{
			_queue.addElement(task);
			// Notify any thread in the run() method
			_queue.notify();
		}
	}

	// Empty the queue
	public void clear()
	{
		synchronized(_queue)
		{
			_queue.removeAllElements();
			_queue.notify();
		}
			
	}

	// Start the thread
	@Override
	public void run()
	{
		// Get current thread
		Thread current = Thread.currentThread();

		// While we're running and thread is valid.
		while(_thread == current)
		{
			// While there are items in the queue.
			while(_queue.isEmpty() == false)
			{
				// Get the first item
				ITask task;
				synchronized(_queue)
				{
					if(_queue.isEmpty())
					{
						break;
					}
					task = _queue.elementAt(0);
				}
				// A task's exception is discarded so the worker keeps running.
				try
				{
					// run the task
					task.invoke();
				}catch(Throwable e)
				{
				}
				// remove it from the queue
				synchronized(_queue)
				{
					// The task is removed only after invoke, so tasks added meanwhile stay queued
					// behind it.
					_queue.removeElement(task);
				}
			}
			// Since returning now will actually stop the thread, we wait
			// insted, and resume when we receive another task to execute.
			// This will conserve resources
			// Lock ourselves
			synchronized(_queue)
			{
				// wait until a notify is called, unless a task arrived meanwhile.
				try
				{
					// Checking emptiness under the lock keeps a notify from an add between the
					// loops from being missed.
					if(_queue.isEmpty())
					{
						_queue.wait();
					}

				}catch(InterruptedException e)
				{
					//If it is interrupted, we just release.
				}
			}
		}
	}

	// Returns whether the operation queue exists
	public boolean isTaskQueueExists()
	{
		return _thread != null;
	}

	// Start the operation queue
	public void start()
	{
		// Start up the thread
		_thread = new Thread(this);
		// Calling start again makes a new worker. The old one exits after it wakes and sees
		// _thread changed.
		_thread.start();
	}

	// Ends the operation queue
	public void stop()
	{
		// The worker stops only after it wakes, on the next add or clear, and finds _thread no
		// longer itself.
		_thread = null;
	}

	// Returns the shared queue object.
	public final static synchronized TaskQueue getSharedQueue()
	{
		if (_shared_queue == null)
		{
			_shared_queue = new TaskQueue();
		}
		return _shared_queue;
	}
}
