/*
 * Keeps a list of listeners and, after the super call of onCreate, onStart, onStop and onDestroy,
 * calls the matching method on each of them; LifeCycleAdapter lets a listener override only the
 * events it needs.
 */
package com.zalrano.util.cropimage;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * An activity that tells its life-cycle listeners when it is created, started, stopped and
 * destroyed, so background jobs it starts can end with it.
 */
public class MonitoredActivity extends Activity {

	/**
	 * Not synchronized; addLifeCycleListener keeps duplicates out, so each listener hears an event
	 * once.
	 */
	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity);

		public void onActivityDestroyed(MonitoredActivity activity);

		public void onActivityStarted(MonitoredActivity activity);

		public void onActivityStopped(MonitoredActivity activity);
	}

	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}

		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Iterates over a copy because a listener may remove itself during the call, as
		// BackgroundJob in Util does when the activity is destroyed.
		for (LifeCycleListener l : new ArrayList<LifeCycleListener>(mListeners))
			l.onActivityCreated(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleListener l : new ArrayList<LifeCycleListener>(mListeners))
			l.onActivityDestroyed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener l : new ArrayList<LifeCycleListener>(mListeners))
			l.onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener l : new ArrayList<LifeCycleListener>(mListeners))
			l.onActivityStopped(this);
	}
}
