/*
 * startBackgroundJob shows a non-cancelable spinner dialog and starts a thread running a
 * BackgroundJob, which registers itself with the activity so that stop, start and destroy hide,
 * show or close the dialog while the job runs.
 */
package com.zalrano.util.cropimage;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Helpers of the crop screen.
 */
public class Util {

	private Util() {
	}

	/**
	 * Runs job on a new thread behind a progress dialog with the given title and message. The
	 * dialog closes on the handler's thread when the job ends, or when the activity is destroyed.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title, String message, Runnable job,
			Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {

		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;
		/**
		 * Shared by both endings: unregisters the job and dismisses the dialog only while it still
		 * has a window.
		 */
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};

		public BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// finally posts the cleanup even when the job throws, and posting keeps the
				// dismissal on the handler's thread.
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// The activity is gone: close the dialog now rather than when the job ends.
			mCleanupRunner.run();
			// Drops a cleanup the job may already have posted so it does not run a second time.
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			mDialog.hide();
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
	}
}
