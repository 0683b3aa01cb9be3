/*
 * Observable with a fixed id; Observable notifies only after setChanged, which this class makes
 * public.
 */
package com.zalrano.queue;

import java.util.Observable;

/**
 * Observable of one upload task (or, with id "", of the whole queue); the task and the controller mark it changed
 * themselves before notifying.
 */
public class AsynTaskThreadObserverable extends Observable {

	private final String id;

	public AsynTaskThreadObserverable(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Widened from protected to public; synchronized like Observable's own.
	 */
	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}

	@Override
	public synchronized void clearChanged() {
		super.clearChanged();
	}
}
