/*
 * Loads images for views from a memory cache, a disk cache and HTTP, through one shared manager
 * that owns all three. A download call checks a hard LRU map, then a soft-reference map. On a miss
 * it gives the view a placeholder drawable that weakly points at a BitmapDownloaderTask, and the
 * task waits in a ready list until a background queue thread posts its start through a static
 * Handler. The task reads the cache file named from the hashed address, or fetches the address and
 * writes the bytes to that file. It then caches the bitmap and sets it on the view only if the
 * view's drawable still points at that task. A second queue prefetches addresses with no view, at
 * most two in flight. A delayed purge empties the memory maps ten seconds after the last download
 * call and, once, trims the cache folder.
 */
package com.zalrano.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.data.file.FileManager;
import com.zalrano.queue.AsynTaskManagerController;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.video.view.FetchBitmapView;
import com.zalrano.view.customview.AnimationView;
import com.zalrano.view.customview.CustomImageViewForEventList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Keeps one shared manager per process, built by getInstance and dropped by release. The caches,
 * ready list, running-task map and url queue with its thread are all instance fields. A release
 * followed by getInstance therefore starts from empty memory caches and a new queue thread, while
 * the files in the cache folder remain.
 */
@SuppressLint("NewApi")
public class ImageManager {
	private static final String LOG_TAG = "ImageManger";
	private static final boolean logEnable = true;

	/**
	 * Created by the first getInstance call and set back to null by release; setImageListener does
	 * nothing while it is null.
	 */
	private static ImageManager instance = null;

	/**
	 * Status codes passed to ImageListener.onImageReady by onPostExecute through informListener.
	 */
	public static final int BITMAP_DOWNLAOD_SUCCESS = 100000;
	public static final int BITMAP_DOWNLAOD_FAILED = 100001;
	public static final int BITMAP_DOWNLAOD_ERROR = 100002;
	public static final int BITMAP_DOWNLAOD_CANCEL = 100003;

	private final int MAX_IMAGE_CACHE_NUM = 300;
	/**
	 * Number of files the automatic cleanup leaves in the cache folder once it holds more than
	 * 300; the oldest files by modified time are deleted first.
	 */
	private final int MAX_RETAIN_CACHE_NUM = 200;
	/**
	 * Set by the first purge so the automatic folder cleanup runs once for this manager; release
	 * clears it again.
	 */
	private boolean bRunAutoClearFile = false;
	/**
	 * Prevents overlapping cleanups: clearCacheFile sets it before starting BitmapFileClearTask,
	 * and the task clears it when its background work ends, also after an exception.
	 */
	private boolean bIsRunningClearFile = false;

	/**
	 * True while downloading is paused
	 */
	private boolean isPaused = false;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Image caches
	private final static int HARD_CACHE_CAPACITY = 10;
	/**
	 * Delay in milliseconds before the caches are purged
	 */
	private final static int DELAY_BEFORE_PURGE = 10 * 1000;
	/**
	 * Size limit of the soft cache that holds bitmaps evicted from the hard cache.
	 */
	private final static int SOFT_CACHE_CAPACITY = 20;
	/**
	 * Hard cache of at most HARD_CACHE_CAPACITY (10) bitmaps keyed by address or resource-id
	 * string, with initial capacity 5. The third constructor argument true makes the map
	 * access-ordered, so get and put move an entry to the end and the eldest entry is the least
	 * recently used. Most methods touch it inside synchronized blocks on the map, since
	 * LinkedHashMap has no locking of its own.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			boolean bRet = false;
			// Called after each put. With 10 entries present, adding an 11th makes size() 11, so
			// the least recently used entry is handed to the soft cache and returning true removes
			// it here.
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred
				// to soft reference cache
				addSoftBitmapCache(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				bRet = true;
			}
			return bRet;
		}
		
	};
	
	/**
	 * Second level for bitmaps evicted from the hard cache, held through SoftReference so the
	 * collector may reclaim them under memory pressure; a lookup that finds a cleared reference
	 * removes its key. The initial capacity SOFT_CACHE_CAPACITY / 4 is 5.
	 */
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY / 4);

	/**
	 * Running downloads keyed by address string. A task is added right after it starts, and
	 * removed in onPostExecute or by cancelTasks. The weak reference lets a finished task be
	 * collected even if its entry stays. The queue thread uses the map's size to throttle new
	 * starts, and bindTask uses it to attach another view to a download already under way.
	 */
	private final ConcurrentHashMap<String, WeakReference<BitmapDownloaderTask>> sDownloaderTasks = new ConcurrentHashMap<String, WeakReference<BitmapDownloaderTask>>();

	/**
	 * Tasks created for views wait here until the queue thread starts them, front first. Nothing
	 * else holds them strongly until then, so the references here are strong.
	 */
	private final Vector<BitmapDownloaderTask> sReadyDownloaderTasks = new Vector<BitmapDownloaderTask>();

	/**
	 * Handler used to post the purge job.
	 */
	private static final Handler purgeHandler = new Handler();
	/**
	 * Every task start and every get call from the queue thread is posted here, so
	 * AsyncTask.execute runs on the thread whose Looper this Handler captured at class
	 * initialisation. A no-argument Handler needs a Looper on the current thread, so the class
	 * must first be loaded on a thread that has one, such as the main thread.
	 */
	private static final Handler doHandler = new Handler();
	/**
	 * Clears the memory caches and, once, starts the automatic cleanup of the cache files.
	 */
	private final Runnable purger = new Runnable() {
		
		// Posted by resetPurgeTimer ten seconds after the latest download call, or at once by
		// resetPurge after an OutOfMemoryError. Clearing both maps drops only this manager's
		// references; bitmaps still shown by views stay alive through those views.
		public void run() {
			clearCache();
			collectGarbage();
			if (!bRunAutoClearFile) {
				bRunAutoClearFile = true;
				clearCacheFile(false, null);
			}
		}
	};

	/**
	 * Deletes cache files on a background thread. A manual run removes every file in the cache
	 * folder; an automatic run trims the folder only when it holds more than 300 files. A dialog,
	 * when given, is held weakly and dismissed with a success toast when the work ends.
	 */
	class BitmapFileClearTask extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<Dialog> progressDialogReference;
		private String path;
		private boolean bManual;

		public BitmapFileClearTask(boolean manual, Dialog pdg) {
			if (pdg != null) {
				progressDialogReference = new WeakReference<Dialog>(pdg);
			} else {
			    progressDialogReference = null;
			}
			bManual = manual;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				File dir = FileManager.getFileRootByCache();
				File[] files = dir.listFiles();
				if (files == null) {
					bIsRunningClearFile = false;
					return true;
				}

				if (bManual) {
					for (File file : files) {
						file.delete();
					}
				} else {
					int nLen = files.length;
					// An automatic run leaves a folder of 300 files or fewer untouched.
					if (nLen > 300) {
						// sort by latest ones
						Arrays.sort(files, new Comparator<File>() {

							@Override
							public int compare(File lhs, File rhs) {
								// A positive difference means rhs is newer, which sorts lhs first,
								// so the array ends up oldest first. Comparing signs instead of
								// casting the long difference to int avoids overflow on large
								// gaps.
								long result = rhs.lastModified() - lhs.lastModified();
								return result > 0 ? -1 : result < 0 ? 1 : 0;
							}
						});

						// Deletes from the oldest end until MAX_RETAIN_CACHE_NUM files remain.
						// With 350 files nDel is 150, so the 150 oldest go and the 200 most
						// recently modified stay. readCacheFileDirectly and readBitmap refresh a
						// file's modified time when they read it, so files still in use sort late.
						int nDel = files.length - MAX_RETAIN_CACHE_NUM;
						int i = 0;
						for (File file : files) {
							if (++i > nDel) {
								break;
							}

							file.delete();
						}
					}
				}

				// Only a run given a dialog also passes the keys from
				// AsynTaskManagerController.keys() to FileManager.deleteUnSelectVideoCacheFile.
				if (progressDialogReference != null) {
					FileManager.deleteUnSelectVideoCacheFile(AsynTaskManagerController.keys());
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs on every path out of the try, so a failure does not leave later
				// clearCacheFile calls skipped.
				bIsRunningClearFile = false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			// Runs on the UI thread. The dialog may already have been collected, and the toast
			// appears only if the dialog was still showing.
			if (progressDialogReference != null) {
				Dialog pdg = progressDialogReference.get();
				if (pdg != null) {
					if (pdg.isShowing()) {
						pdg.dismiss();
						Program.showToast(R.string.value_tip_clear_cache_success);
					}
				}
			}
		}
	}

	/**
	 * Address of one image plus the webp flag handed to FileUtil.webpToARGB when its bytes are
	 * decoded. There is no equals override, so list lookups on these objects compare identity, not
	 * address strings.
	 */
	class DownloadUrl {
		String url;
		boolean iswebp;

		public DownloadUrl(String url) {

			// Defaults to non-webp decoding.
			this(url, false);
		}

		public DownloadUrl(String url, boolean iswebp) {
			this.url = url;
			this.iswebp = iswebp;
		}

		@Override
		public String toString() {
			// Prefixes the address with '#' wherever the object is concatenated into log text.
			return "#" + url;
		}

	}

	/**
	 * Built during the manager's field initialisation, and its constructor starts the queue
	 * thread, so each new ImageManager starts one thread.
	 */
	private final ImageDownloaderQueue downloaderQueue = new ImageDownloaderQueue();

	/**
	 * Background loop that feeds work to the downloader. Each pass first starts up to MAX_TASKS
	 * view-bound tasks from sReadyDownloaderTasks. If fewer were started, it hands the oldest
	 * queued address to get(), unless MAX_TASKS addresses are already in flight. Otherwise it
	 * waits on urlQueue until notifyQueue is called. The actual starts are posted to doHandler
	 * rather than run on this thread.
	 */
	@SuppressLint("NewApi")
	private class ImageDownloaderQueue implements Runnable {

		/**
		 * Addresses waiting for prefetch, oldest first, kept unique by address string. The Vector
		 * is also the monitor for wait and notify between the loop and its callers.
		 */
		private Vector<DownloadUrl> urlQueue = new Vector<DownloadUrl>();
		/**
		 * Addresses already handed to get() whose completion has not yet been signalled; its size
		 * caps prefetches in flight at MAX_TASKS.
		 */
		private Vector<DownloadUrl> urlQueueTask = new Vector<DownloadUrl>();
		/**
		 * Shared limit: at most this many ready tasks are started per pass, and at most this many
		 * queued addresses are in flight.
		 */
		int MAX_TASKS = 2;
		/**
		 * The loop runs only while this still names the thread executing it; stop sets it to null.
		 */
		Thread _thread;
		int nTask = 0;

		public ImageDownloaderQueue() {
			start();
		}

		private void start() {
			// 表示开始任务上面队列将执行
			_thread = new Thread(this);
			_thread.start();
		}

		/**
		 * Drops only waiting addresses; those already in urlQueueTask still finish and free their
		 * slots.
		 */
		public void clearUrlQueue() {
			synchronized (urlQueue) {
				urlQueue.clear();
			}
		}

		public boolean isStop() {
			return _thread == null;
		}

		/**
		 * The loop sees the change at its next check, which comes only after the thread wakes from
		 * its current wait.
		 */
		public void stop() {
			_thread = null;
		}

		/**
		 * Wakes the queue thread. With bComplete true it also frees the in-flight slot held by
		 * this exact DownloadUrl, so a later pass can take another address. Callers that only add
		 * work pass false. A null url with false, as resumeDownload sends, just wakes the thread.
		 */
		public void notifyQueue(DownloadUrl url, boolean bComplete) {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, " urlque is ready notify await");
				}
			}

			synchronized (urlQueue) {
				try {
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " urlque is notify await");
						}
					}

					// The contains check matches by instance. A slot in urlQueueTask is freed only
					// when the completion notice carries the very DownloadUrl object that was
					// taken from urlQueue. get() and the onPostExecute or onCancelled of the task it
					// started all pass that object.
					if (bComplete && urlQueueTask.contains(url)) {
						urlQueueTask.remove(url);
						nTask--;
					}

					// A single notify is enough because waitQueue, the only place that waits on
					// this monitor, is called only from the queue thread's run.
					urlQueue.notify();
				} catch (Exception ee) {

				}
			}
		}

		/**
		 * Blocks the queue thread until the next notifyQueue, with no timeout, so a wake-up must
		 * come from new work, a completion or resumeDownload. An interrupt is logged and the loop
		 * runs another pass.
		 */
		private void waitQueue() {
			synchronized (urlQueue) {
				try {
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " urlque is waiting");
						}
					}

					urlQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Each pass re-reads the shared state rather than trusting what woke it, so extra
		 * notifications only cost an extra pass. A pass that took an address from the url queue
		 * loops again at once; every other path ends in a wait.
		 */
		@Override
		public void run() {
			Thread current = Thread.currentThread();

			while (_thread == current) {

				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.warn(LOG_TAG, " url queue  cycle to get bitmap ");
					}
				}

				// Work starts only while not paused and while at most MAX_TASKS downloads are
				// registered. With 3 running, the pass waits for a completion's notify instead.
				if (!isPaused && ((sDownloaderTasks == null) || (sDownloaderTasks.size() <= MAX_TASKS))) {
					int cnt = 0;
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, "sReadyDownloaderTasks size = " + sReadyDownloaderTasks.size());
						}
					}
					// prepare task
					if (!sReadyDownloaderTasks.isEmpty()) {

						// At most MAX_TASKS ready tasks are started per cycle.
						while (sReadyDownloaderTasks.size() > 0 && cnt < MAX_TASKS) {

							try {

								// The oldest ready task is taken first.
								final BitmapDownloaderTask task = sReadyDownloaderTasks.elementAt(0);
								sReadyDownloaderTasks.remove(0);

								if (task != null) {

									// The start runs later on the handler's thread and reads the
									// task's url there. If isInPrepareTask replaced that url in
									// between, the new address is the one downloaded.
									doHandler.post(new Runnable() {

										public void run() {
											DownloadUrl url = null;
											if (task != null) {
												url = task.getUrl();
												if (url != null) {
													try {
														if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
															task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
														} else {
															task.execute(url);
														}
														// The task is registered only after execute returns,
														// so bindTask and get can find it. If execute
														// throws, for example on a task that was already
														// started, the address goes back to the front of the
														// url queue instead.
														sDownloaderTasks.put(url.url, new WeakReference<BitmapDownloaderTask>(task));
													} catch (Exception ex) {
														downloaderQueue.addToQueuePriority(url);
													    ex.printStackTrace();
													}
												}
											}

										}

									});

									// cnt counts posted starts, not finished ones, because the
									// post returns at once.
									cnt++;

									if (logEnable) {
										if (Logger.isLoggingEnabled()) {
											Logger.info(LOG_TAG, "sReadyDownloaderTasks size = " + sReadyDownloaderTasks.size() + ",excute size =" + cnt);
										}
									}

								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					} else {
						if (logEnable) {
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, " ready downloadtask queue is empty = " + sReadyDownloaderTasks.size());
							}
						}
					}

					// Start capacity left over after the ready tasks goes to the prefetch queue.
					if (cnt < MAX_TASKS) {
						// check from the url queue
						synchronized (urlQueue) {
							if (!urlQueue.isEmpty()) {

								try {
									// The front address moves from urlQueue to urlQueueTask before
									// get() runs. Its slot is released only when that same object
									// comes back through notifyQueue with bComplete true.
									DownloadUrl url = urlQueue.elementAt(0);
									if (urlQueueTask.size() < MAX_TASKS) {
										if (logEnable) {
											if (Logger.isLoggingEnabled()) {
												Logger.info(LOG_TAG, " add queue url to task = " + url + ", add count=" + nTask);
											}
										}
										urlQueueTask.add(url);
										urlQueue.remove(url);
										nTask++;

										// get runs on the handler's thread and may read the disk
										// cache there before deciding whether to start a download.
										doHandler.post(new Runnable() {

											public void run() {
												get(url);
											}

										});
									} else {
										nTask = 0;
										if (logEnable) {
											if (Logger.isLoggingEnabled()) {
												Logger.info(LOG_TAG, "add max queue url to task = " + urlQueueTask.size());
											}
										}
										// Both prefetch slots are taken, so the thread sleeps
										// until a completion frees one.
										waitQueue();
									}

								} catch (Exception ex) {
								    ex.printStackTrace();
								}
							} else {
								if (logEnable) {
									if (Logger.isLoggingEnabled()) {
										Logger.info(LOG_TAG, " url queue is empty");
									}
								}
								// Nothing to prefetch; new work arrives through createTask or
								// addToQueue, and both of them notify.
								waitQueue();
							}
						}

					} else {
						// Both starts of this pass were used, so the thread waits before checking
						// again.
						waitQueue();
					}
				} else {

					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, "isPaused downloadtask is too many =" + sDownloaderTasks.size() + ", isPasused=" + isPaused);
						}
					}

					// Paused, or more than MAX_TASKS downloads registered: resumeDownload or a
					// finishing task's notify ends this wait.
					waitQueue();
				}
			}
		}

		/**
		 * Appends an address to the prefetch queue unless an entry with the same address string is
		 * already waiting; in that case the existing entry keeps its place. An empty address only
		 * wakes the thread. In every case the thread is notified, so work added while it waits is
		 * picked up.
		 */
		public void addToQueue(DownloadUrl url) {
			if (url != null && TextUtils.isEmpty(url.url)) {
				notifyQueue(url, false);
			} else {
				synchronized (urlQueue) {
					boolean exist = false;
					try {
						for (int i = 0; i < urlQueue.size(); i++) {
							DownloadUrl downloadurl = urlQueue
									.get(i);
							// Compares address strings, so two DownloadUrl objects for the same
							// address count as one.
							if (!TextUtils.isEmpty(downloadurl.url) && downloadurl.url.equals(url.url)) {
								exist = true;
								break;
							}
						}

						if (!exist) {
							urlQueue.add(url);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				notifyQueue(url, false);
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, "add url to queue " + url);
					}
				}
			}
		}

		/**
		 * Like addToQueue, but puts the address at the front so it is prefetched next. An entry
		 * already waiting with the same address string is removed first and replaced by this
		 * instance, so the queue stays free of duplicates.
		 */
		public void addToQueuePriority(DownloadUrl url) {
			if (url != null && TextUtils.isEmpty(url.url)) {
				notifyQueue(url, false);
			} else {
				synchronized (urlQueue) {
					boolean exist = false;
					try {
						for (int i = 0; i < urlQueue.size(); i++) {
							DownloadUrl downloadurl = urlQueue
									.get(i);
							if (!TextUtils.isEmpty(downloadurl.url) && downloadurl.url.equals(url.url)) {
								exist = true;
								urlQueue.remove(downloadurl);
								break;
							}
						}

						if (!exist) {
							urlQueue.add(0, url);
						} else {
							urlQueue.add(0, url);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				notifyQueue(url, false);
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, "add url to queue " + url);
					}
				}
			}
		}

		/**
		 * Vector.remove matches by equals, which for DownloadUrl is instance identity;
		 * onPostExecute passes the task's own url object.
		 */
		public void RemoveUrl(DownloadUrl url) {
			synchronized (urlQueue) {
				urlQueue.remove(url);
			}
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "remove url from queue " + url);
				}
			}
		}

	}

	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Sets the flag the queue thread checks, then cancels every registered download and puts each
	 * address back on the prefetch queue, so resumeDownload can fetch them again. Ready tasks that
	 * were not yet started are dropped.
	 */
	public void pauseDownload() {
		isPaused = true;
		cancelTasks(true);
	}

	/**
	 * Clears the flag and wakes the queue thread; the null url with false frees no slot.
	 */
	public void resumeDownload() {
		isPaused = false;
		downloaderQueue.notifyQueue(null, false);
	}

	/**
	 * Shuts the manager down. It cancels downloads (the pause step requeues their addresses),
	 * drops the running map, stops the queue thread and empties the memory caches. It then clears
	 * the singleton, so the next getInstance builds a fresh manager with its own thread.
	 */
	public void release() {

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, " release  ImageManager ");
			}
		}

		pauseDownload();
		cancelTasks(false);
		if (sDownloaderTasks != null) {
			sDownloaderTasks.clear();
		}

		if (downloaderQueue != null) {
			downloaderQueue.stop();
		}

		clearCache();
		instance = null;

		bRunAutoClearFile = false;
		bIsRunningClearFile = false;
	}

	/**
	 * Cancel all running BitmapDownloaderTask threads, optionally putting their urls back into the queue.
	 */
	private void cancelTasks(boolean addToQueue) {
		// Walks the running map. A weak reference may already be cleared if its task was
		// collected, and then nothing is requeued or cancelled for that entry.
		if (sDownloaderTasks != null) {
			Iterator<Map.Entry<String, WeakReference<BitmapDownloaderTask>>> iter = sDownloaderTasks
					.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry<String, WeakReference<BitmapDownloaderTask>> entry = iter
						.next();
				WeakReference<BitmapDownloaderTask> taskref = entry.getValue();
				if (taskref != null) {
					BitmapDownloaderTask task = taskref.get();
					// The address is requeued before the cancel, through addToQueue, so an address
					// already waiting is not added twice.
					if (addToQueue) {
						if (task != null) {
							if (task.getUrl() != null) {
								addUrlToQueue(task.getUrl());
							}
						}
					}

					if (task != null && !task.isCancelled()) {
						try {
							// cancel(true) may interrupt the download thread; the task's
							// onCancelled then frees its prefetch slot.
							task.cancel(true);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			// Registrations are dropped at once, before the cancelled tasks reach onCancelled, so
			// a new request for the same address creates a new task instead of joining a cancelled
			// one.
			sDownloaderTasks.clear();

			// Ready tasks are dropped without being started; views that point at them keep their
			// placeholder drawables until they are bound again.
			if (sReadyDownloaderTasks != null) {
				sReadyDownloaderTasks.clear();
			}
		}
	}

	/**
	 * Whether the singleton instance is vacant
	 */
	public static boolean invaild() {
		return ((instance == null));
	}

	/**
	 * Creates the manager, and with it a new queue thread, on the first call and on the first call
	 * after release.
	 */
	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}

		return instance;
	}

	/**
	 * Private so the manager comes only from getInstance; the field initialisers do the setup,
	 * including starting the queue thread.
	 */
	private ImageManager() {

	}

	// ///////////////////////////////////////////////////////
	// download bitmap from web server
	// ///////////////////////////////////////////////////////
	public interface ImageListener {
		/**
		 * Receives the address string and one of the BITMAP_DOWNLAOD_* codes when a download task
		 * finishes; it is called from onPostExecute on the UI thread.
		 */
		public void onImageReady(String url, int state);
	}

	public interface BitmapLoadListener {
		void OnBitmaploadFinish();
	}

	/** Image download Completed listeners */
	private ImageListener listener = null;
	private final Object lock = new Object();
	private Vector<DownloadUrl> getUrls = new Vector<DownloadUrl>();

	/**
	 * Resets and hides a progress bar; a null bar is ignored, as it is in showProgressBar.
	 */
	private void hideProgressBar(MyProgressBar progressbar) {
		if (progressbar != null) {
			progressbar.setProgress(0);
			progressbar.setVisibility(View.GONE);
		}
	}

	private void showProgressBar(MyProgressBar progressbar) {
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
			progressbar.setProgress(0);
		}
	}

	/**
	 * Shows the image for url in imageView. A memory-cache hit is set at once and returned. A miss
	 * returns null, shows the default bitmap or a white placeholder, and starts or joins a
	 * download that sets the image later. nMinheight, when positive, is applied only together with
	 * a default bitmap.
	 */
	public Bitmap download(int animiID, boolean iswebp, String url, ImageView imageView, MyProgressBar progressbar, int defaultBitmapID, int nMinheight) {
		Bitmap bitmap = null;
		DownloadUrl durl = null;

		if (imageView == null || url == null) {
			return bitmap;
		}

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "************************************download " + url + ",imageview=" + imageView + " ,progressbar="
						+ progressbar);
			}
		}

		durl = new DownloadUrl(url);
		// Each request pushes the memory purge back by DELAY_BEFORE_PURGE, so the caches survive
		// while images keep being requested.
		resetPurgeTimer();

		// try to take out from the cache
		bitmap = getBitmapFromMemCache(durl);
		// 如果拿到的Bitmap为空，则开始异步下载
		if (bitmap == null) {
			// download from web , need progress bar
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "*************************************bitmap is null ,ready forcedownlaod");
				}
			}
			// Binds the view to its task through the placeholder drawable, so later calls and the
			// finished task can tell which address the view wants.
			forceDownload(durl, imageView, progressbar, defaultBitmapID, nMinheight, animiID);
		} else {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "************************************ in cache ");
				}
			}

			// A cache hit hides any progress bar left visible by an earlier download bound to this
			// view.
			hideProgressBar(progressbar);

			imageView.setImageBitmap(bitmap);
			// isFromCache true means a FetchBitmapView is not handed the bitmap here; only a
			// CustomImageViewForEventList gets a notice.
			notifyImageViewBitmapLoad(imageView, bitmap, true);
		}

		return bitmap;

	}

	/**
	 * Variant for any View. Only an ImageView or an AnimationView receives the image; other views
	 * only get the load notice. The webp flag travels in the DownloadUrl to the decoder, and no
	 * minimum height is applied.
	 */
	public Bitmap download(int animiID, boolean iswebp, String url, View imageView, MyProgressBar progressbar, int defaultBitmapID) {
		Bitmap bitmap = null;
		DownloadUrl durl = null;

		if (imageView == null || url == null) {

			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "*************************************ImageView is null");
				}
			}
			return bitmap;

		}

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "************************************download " + url + ",imageview=" + imageView + " ,progressbar="
						+ progressbar);
			}
		}

		durl = new DownloadUrl(url, iswebp);

		resetPurgeTimer();

		bitmap = getBitmapFromMemCache(durl);

		if (bitmap == null) {
			// download from web need progress bar
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "*************************************bitmap is null ,ready forcedownlaod");
				}
			}
			forceDownload(durl, imageView, progressbar, defaultBitmapID, 0, animiID);

		} else {

			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "************************************ bitma in cahce ,download " + url + ",imageview=" + imageView + " ,progressbar="
							+ progressbar);
				}
			}
			hideProgressBar(progressbar);

			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(bitmap);
			} else if (imageView instanceof AnimationView) {
				((AnimationView) imageView).setImageBitmap(bitmap);
			}

			notifyImageViewBitmapLoad(imageView, bitmap, true);
		}

		return bitmap;
	}

	/**
	 * Variant with no default bitmap, so a miss shows the white DownloadedDrawable placeholder.
	 */
	public Bitmap download(int animiID, boolean iswebp, String url, ImageView imageView, MyProgressBar progressbar) {
		Bitmap bitmap = null;
		DownloadUrl durl = null;
		if (imageView == null || url == null) {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "*************************************ImageView is null");
				}
			}
			return bitmap;
		}

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "************************************download " + url + ",imageview=" + imageView + " ,progressbar="
						+ progressbar);
			}
		}

		durl = new DownloadUrl(url, iswebp);
		resetPurgeTimer();

		// try to take out from the cache
		bitmap = getBitmapFromMemCache(durl);

		// if bitmap is null ,start async downlaod
		if (bitmap == null) {
			// download from web , need progress bar
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "************************************ ready download " + url + ",imageview=" + imageView + " ,progressbar="
							+ progressbar);
				}
			}
			forceDownload(durl, imageView, progressbar, animiID);
		} else {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "************************************bitmap in cache download " + url + ",imageview=" + imageView + " ,progressbar="
							+ progressbar);
				}
			}
			hideProgressBar(progressbar);
			imageView.setImageBitmap(bitmap);
			notifyImageViewBitmapLoad(imageView, bitmap, true);
		}

		return bitmap;

	}

	/**
	 * Variant with no progress bar and no default bitmap, for an ImageView or an AnimationView.
	 */
	public Bitmap download(int animiID, boolean iswebp, String url, View imageView) {
		Bitmap bitmap = null;
		DownloadUrl durl = null;
		if (imageView == null || url == null) {
			return bitmap;
		}

		durl = new DownloadUrl(url, iswebp);
		resetPurgeTimer();

		// try to take out from the cache
		bitmap = getBitmapFromMemCache(durl);

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "************************************download " + url + ",imageview=" + imageView + " ,no progressbar");
			}
		}

		// if bitmap is null ,start async downlaod
		if (bitmap == null) {
			forceDownload(durl, imageView, null, animiID);
		} else {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "************************************download " + url + ",in cache");
				}
			}
			cancelPotentialDownload(durl, imageView);
			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageBitmap(bitmap);
			} else if (imageView instanceof AnimationView) {
				((AnimationView) imageView).setImageBitmap(bitmap);
			}
			notifyImageViewBitmapLoad(imageView, bitmap, true);
		}

		return bitmap;

	}

	/**
	 * Starts BitmapFileClearTask unless one is still running. With manual false only an over-full
	 * folder is trimmed; with manual true every file is deleted. A non-null dlg also triggers the
	 * video cache removal and is dismissed when the work is done.
	 */
	public void clearCacheFile(boolean manual, Dialog dlg) {
		if (!bIsRunningClearFile) {
			bIsRunningClearFile = true;

			try {
				BitmapFileClearTask clearTask = new BitmapFileClearTask(manual, dlg);

				// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
				// executor, so the pool executor is used to run alongside other tasks.
				if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
					clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					clearTask.execute();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Looks up the running task for this address string; returns null when none is registered or
	 * when its weak reference was cleared.
	 */
	private BitmapDownloaderTask getExistDownloadingTask(DownloadUrl url) {
		if (url != null) {

			WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference = sDownloaderTasks.get(url.url);
			if (bitmapDownloaderTaskReference != null) {
				return bitmapDownloaderTaskReference.get();
			} else {
				return null;
			}

		}

		return null;
	}

	/**
	 * Empties the prefetch queue and the ready list. A ready task is cancelled, without
	 * interruption, only if its Status already says it is running.
	 */
	public void clearPrepareTasks() {
		downloaderQueue.clearUrlQueue();
		for (int i = 0; i < sReadyDownloaderTasks.size(); i++) {
			try {
				BitmapDownloaderTask task = sReadyDownloaderTasks.elementAt(i);
				if (task != null) {
					if (task.isTaskRunning()) {
						task.cancel(false);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		sReadyDownloaderTasks.clear();
	}

	/**
	 * Checks whether imageView already owns a task that has not started. Returns 0 if none does,
	 * and 2 if one does for the same address. Returns 1 if one does for another address;
	 * isTheSameImageView2Url has then already switched that task to the new address, which is also
	 * pushed to the front of the prefetch queue. The scan stops at the first owning task.
	 */
	private int isInPrepareTask(DownloadUrl url, View imageView) {
		int ret = 0;
		// check if url is in prepare Task,not in dowload task
		for (int i = 0; i < sReadyDownloaderTasks.size(); i++) {
			try {
				BitmapDownloaderTask task = sReadyDownloaderTasks.elementAt(i);
				if (task != null) {
					ret = task.isTheSameImageView2Url(imageView, url);
					if (ret != 0) {
						if (logEnable) {
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, " url is in ready download task imageview = ");
							}
						}
						if (ret == 1) {
							if (logEnable) {
								if (Logger.isLoggingEnabled()) {
									Logger.info(LOG_TAG, " url is  in  prepare downloading task  not the same url ,add it to queue");
								}
							}
							downloaderQueue.addToQueuePriority(task.getUrl());
						}

						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (ret == 0) {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, " url is not in ready download task imageview = ");
				}
			}
		}

		return ret;
	}

	/**
	 * Binds imageView to a download of url. A running task for the same address is shared.
	 * Otherwise a ready task already owned by the view is reused, and only when there is none is a
	 * new task created.
	 */
	private void bindTask(DownloadUrl url, View imageView, MyProgressBar progressbar, int defaultBitmapID, int nMinheight, int animID) {

		BitmapDownloaderTask bitmapDownloaderTask = getExistDownloadingTask(url);
		// Shared download: the view becomes the task's target, and combineView2Task gives it a
		// placeholder pointing at the same task, so onPostExecute sets the image on this view and
		// no longer on the previous one.
		if (bitmapDownloaderTask != null) {

			if (logEnable) {
				if (Logger.isLoggingEnabled()) {

					Logger.info(LOG_TAG, " url is downloading bind imageview 2 url "

					+ " ,imageview = " + imageView

					+ ",new url = " + url

					+ ", old url = " + bitmapDownloaderTask.getUrl());

				}

			}

			// bind a new view to task
			bitmapDownloaderTask.BindNewView(imageView, progressbar);
			// combie new view to DownloadDrawable

			combineView2Task(bitmapDownloaderTask, url, imageView, progressbar, defaultBitmapID, nMinheight);
		} else {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {

					Logger.info(LOG_TAG, " url is  not ing downloading task , bind imageview 2 url "

					+ " ,imageview = " + imageView

					+ ",new url = ");

				}

			}

			// check if is in prepare task
			int result = isInPrepareTask(url, imageView);
			// Results 1 and 2 mean the view's ready task now carries url, so no second task is
			// made.
			if (0 == result) {
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " url is  not in downloading task create a new downloadtask");
					}
				}
				createTask(url, imageView, progressbar, defaultBitmapID, nMinheight, animID);
			}
		}
	}

	/**
	 * Creates a view-bound task, installs its placeholder on the view and appends it to the ready
	 * list, then wakes the queue thread to start it; the task is not started here.
	 */
	private void createTask(DownloadUrl url, View imageView, MyProgressBar progressbar, int defaultBitmapID, int nMinheight, int animID) {
		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "  create new task for url  ready download ");
			}
		}

		// A non-null progress bar turns on progress publishing in the constructor.
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, progressbar);
		task.setUrl(url);
		task.setAnimationID(animID);
		combineView2Task(task, url, imageView, progressbar, defaultBitmapID, nMinheight);

		// The ready queue holds the task until the queue thread starts it; the view's placeholder
		// drawable refers to it only weakly.
		sReadyDownloaderTasks.add(task);
		// bComplete false: this only wakes the thread and frees no prefetch slot.
		downloaderQueue.notifyQueue(url, false);
	}

	/**
	 * Decides how a view asking for url relates to the task it is already bound to. A running task
	 * for the same address, compared ignoring case, keeps the view and only refreshes the progress
	 * bar. Every other case goes through bindTask: a running task for another address, a task not
	 * running, or no task at all.
	 */
	private void reBindDownloadTask_new(DownloadUrl url, View imageView, MyProgressBar progressbar, int defaultBitmapID, int minheight, int animID) {
		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "rebind download task  begin  imageview" + imageView);
			}
		}

		// Current ImageView is bound to a task
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, " is in bind a  task ");
				}
			}

			String bitmapUrl = null;
			if (bitmapDownloaderTask.url != null) {
				bitmapUrl = bitmapDownloaderTask.url.url;
			}

			if (bitmapDownloaderTask.isTaskRunning()) {

				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " task is running ");
					}
				}

				if (bitmapUrl != null && url != null && url.url != null && bitmapUrl.compareToIgnoreCase(url.url) == 0) {

					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " Task is running ,rebind download task ,is  the same url ,rebind new url  ");
						}
					}

					// bind NEW PROCESSBAR TO DRAW WHILE PERCENT CHANGED
					// rebind progress bar
					if (progressbar != null && bitmapDownloaderTask.nProgress > 0 && bitmapDownloaderTask.nProgress < 100) {
						// Progress is restored only when it is strictly between 0 and 100; at 0 or
						// 100 the bar is left as it was.
						progressbar.setProgress(bitmapDownloaderTask.nProgress);
						progressbar.setVisibility(View.VISIBLE);
						progressbar.postInvalidate();
					}

				} else {
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " Task is running ,rebind download task ,is  not the same url ,rebind new url  and release old task");
						}
					}

					bindTask(url, imageView, progressbar, defaultBitmapID, minheight, animID);
				}
			} else {
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " task is  not running ");
					}
				}

				// A bound task that is not yet running, or has already finished, is re-examined by
				// bindTask, which reuses a running or ready task before creating one.
				bindTask(url, imageView, progressbar, defaultBitmapID, minheight, animID);
			}
		} else {
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, " a new image view never  bind a  task : " + imageView);
				}
			}

			bindTask(url, imageView, progressbar, defaultBitmapID, minheight, animID);
		}
	}

	/**
	 * Binding routine that returns whether the view could be attached to an existing download. It
	 * returns true when the view's own task already has the same address, ignoring case. It also
	 * returns true when a progress bar is given and a running task for the address exists; the
	 * view is then rebound with a fresh placeholder. Without a progress bar only the first case
	 * can apply.
	 */
	private boolean reBindDownloadTask(DownloadUrl url, ImageView imageView, MyProgressBar progressbar, int defaultBitmapID, int minheight) {
		boolean bTaskExisted = false;

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "rebind download task ,is not the same url ,rebind new url  ");
			}
		}

		String bitmapUrl = null;

		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			if (bitmapDownloaderTask.url != null) {
				bitmapUrl = bitmapDownloaderTask.url.url;
			}
		}

		if (bitmapUrl != null && url != null && url.url != null && bitmapUrl.compareToIgnoreCase(url.url) == 0) {
			// case that task had exist
			bTaskExisted = true;
			// rebind progress bar
			if (progressbar != null && bitmapDownloaderTask.nProgress > 0 && bitmapDownloaderTask.nProgress < 100) {
				progressbar.setProgress(bitmapDownloaderTask.nProgress);
				progressbar.setVisibility(View.VISIBLE);
				progressbar.postInvalidate();
			}
		} else if (progressbar != null) {
			// case that task had not exist
			// check downing task had exist
			bitmapDownloaderTask = getExistDownloadingTask(url);
			if (bitmapDownloaderTask != null) {

				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, "rebind download task ,is not the same url ,rebind new url  ");
					}
				}

				bTaskExisted = true;
				bitmapDownloaderTask.BindNewView(imageView, progressbar);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(bitmapDownloaderTask);
				imageView.setImageDrawable(downloadedDrawable);
				// progress bar had bind
				combineView2Task(bitmapDownloaderTask, url, imageView, progressbar, defaultBitmapID, minheight);
			}
		}
		return bTaskExisted;
	}

	/**
	 * Starts task with url and registers it under the address string; a null url or address does
	 * nothing.
	 */
	private void excuteTask(DownloadUrl url, BitmapDownloaderTask task) {

		if (url != null && url.url != null) {
			try {
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " excute task url=" + url.url);
					}
				}

				if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					task.execute(url);
				}

				sDownloaderTasks.put(url.url, new WeakReference<BitmapDownloaderTask>(task));
			} catch (Exception ex) {
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " excute task exception  url is add back to queue url=" + url.url);
					}
				}

				// A failed start puts the address at the front of the prefetch queue, so the queue
				// thread tries it again.
				downloaderQueue.addToQueuePriority(url);
			    ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the placeholder bitmap for a resource id, or null for id 0. The id's decimal string
	 * is the cache key, so it shares the key space with addresses. getBitmapFromCache may also
	 * look for a cache file named from that string before the resource is decoded.
	 */
	private Bitmap getDefaultBitmap(int defaultBitmapID) {
		Bitmap defaultBitmap = null;
		if (defaultBitmapID != 0) {

			// RGB_565 applies only if a cache file is decoded; decodeResource below uses its
			// default config.
			defaultBitmap = getBitmapFromCache(new DownloadUrl(String.valueOf(defaultBitmapID)), Bitmap.Config.RGB_565);
			if (defaultBitmap == null) {

				try {
					defaultBitmap = BitmapFactory.decodeResource(Program.getInstance().getResources(), defaultBitmapID);
					if (defaultBitmap != null) {
						addBitmapToCache(String.valueOf(defaultBitmapID), defaultBitmap);
					}
					// cache new bitmap
				} catch (OutOfMemoryError ex) {
					// On OutOfMemoryError the collector is asked to run and the memory caches are
					// purged at once, then null is returned.
					collectGarbage();
					resetPurge();
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		return defaultBitmap;
	}

	/**
	 * Makes the view show a placeholder that weakly references task: the default bitmap when one
	 * can be loaded, otherwise a white ColorDrawable. getBitmapDownloaderTask reads the task back
	 * from that drawable. That is how onPostExecute and later binds know the view still belongs to
	 * this task.
	 */
	private void combineView2Task(BitmapDownloaderTask task, DownloadUrl url, View imageView, MyProgressBar progressbar, int defaultBitmapID,
			int minheight) {
		// bind task to imageview

		Bitmap defaultBitmap = null;
		if (defaultBitmapID != 0) {
			defaultBitmap = getDefaultBitmap(defaultBitmapID);
		}

		if (defaultBitmap != null) {
			// no need to process bar
			DownloadedBitmapDrawable downloadedDrawable = new DownloadedBitmapDrawable(task, defaultBitmap);
			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageDrawable(downloadedDrawable);
			} else if (imageView instanceof AnimationView) {
				((AnimationView) imageView).setImageDrawable(downloadedDrawable);
			}

			// Minimum height is set only with the default bitmap; a view with no default keeps its
			// own minimum.
			if (minheight > 0) {
				imageView.setMinimumHeight(minheight);
			}
		} else {
			DownloadedDrawable downloadedDrawable = null;

			downloadedDrawable = new DownloadedDrawable(task);
			if (imageView instanceof ImageView) {
				((ImageView) imageView).setImageDrawable(downloadedDrawable);
			} else if (imageView instanceof AnimationView) {
				((AnimationView) imageView).setImageDrawable(downloadedDrawable);
			}
		}
	}

	/**
	 * Clears the view's image when there is no address to load, and otherwise hands the view to
	 * reBindDownloadTask_new. Only an ImageView is cleared, and only if it currently shows
	 * something.
	 */
	private void forceDownload(DownloadUrl url, View imageView, MyProgressBar progressbar, int defaultBitmapID, int minheight, int animID) {

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "force download " + url);
			}
		}

		if (url == null || url.url == null) {
			if (imageView != null) {
				if (imageView instanceof ImageView) {
					if (((ImageView) imageView).getDrawable() != null) {
						((ImageView) imageView).setImageDrawable(null);
					}
				}
			}
		} else {
			reBindDownloadTask_new(url, imageView, progressbar, defaultBitmapID, minheight, animID);

		}
	}

	/**
	 * Same routine without a default bitmap or minimum height.
	 */
	private void forceDownload(DownloadUrl url, View imageView, MyProgressBar progressbar, int animID) {


		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, "force download " + url);
			}
		}

		if (url == null) {
			if (imageView instanceof ImageView) {
				if (((ImageView) imageView).getDrawable() != null) {
					((ImageView) imageView).setImageDrawable(null);
				}
			}
		} else {
			reBindDownloadTask_new(url, imageView, progressbar, 0, 0, animID);
		}

	}

	private boolean cancelPotentialDownload(DownloadUrl url, View imageView) {

		return true;
	}

	/**
	 * Reads the task from the placeholder drawable a view currently shows. Returns null for a null
	 * view, a view of another type, any other drawable, or a task that was collected.
	 */
	private BitmapDownloaderTask getBitmapDownloaderTask(View imageView) {
		Drawable drawable = null;
		if (imageView != null) {
			if (imageView instanceof ImageView) {
				drawable = ((ImageView) imageView).getDrawable();
			} else if (imageView instanceof AnimationView) {
				drawable = ((AnimationView) imageView).getDrawable();
			}

			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			} else if (drawable instanceof DownloadedBitmapDrawable) {
				DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}

		return null;
	}

	/**
	 * ImageView-only variant that returns the weak reference itself rather than the task.
	 */
	private WeakReference<BitmapDownloaderTask> getBitmapDownloaderTaskRef(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTaskRef();
			} else if (drawable instanceof DownloadedBitmapDrawable) {
				DownloadedBitmapDrawable downloadedDrawable = (DownloadedBitmapDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTaskRef();
			}
		}

		return null;
	}

	/**
	 * Finds the disk-cache file for an address, named by AndroidUtil.getMd5Hash of the address
	 * inside the cache root. Returns null when there is no such file or any step throws.
	 */
	File getSavedBitmapFile(DownloadUrl url) {
		if (url == null) {
			return null;
		}

		try {
			File root = FileManager.getFileRootByCache();
			if (root != null) {
				// The same hash names the files written by write2File and read by
				// readCacheFileDirectly, so all three agree on one file per address string.
				String filename = AndroidUtil.getMd5Hash(url.url);
				if (filename != null) {
					File f = new File(root, filename);
					if (f != null && f.exists()) {
						return f;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Puts an entry evicted from the hard cache into the soft cache. Once the map holds more than
	 * SOFT_CACHE_CAPACITY (20) entries, ten keys are gathered from the front of its iteration
	 * order, and keys from that set are removed before the new one goes in. ConcurrentHashMap
	 * iteration is not in insertion order, so which entries go does not depend on age.
	 */
	private void addSoftBitmapCache(String key, SoftReference<Bitmap> value) {
		if (sSoftBitmapCache.size() > SOFT_CACHE_CAPACITY) {
			// drop the first few entries to make room
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = sSoftBitmapCache.entrySet().iterator();
			String[] tmp = new String[SOFT_CACHE_CAPACITY / 2];
			int n = SOFT_CACHE_CAPACITY / 2;
			while (n > 0 && iter.hasNext()) {
				n--;
				Map.Entry<String, SoftReference<Bitmap>> entry = iter.next();
				tmp[n] = entry.getKey();
			}
			n = HARD_CACHE_CAPACITY / 2;
			while (n >= 0) {
				sSoftBitmapCache.remove(tmp[n]);
				n--;
			}
		}

		sSoftBitmapCache.put(key, value);
	}

	/**
	 * Adds a bitmap to the hard cache under its lock; a put beyond ten entries pushes the least
	 * recently used one into the soft cache. A null bitmap is ignored, so failed downloads leave
	 * no entry.
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {

			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);

			}
		}
	}

	/**
	 * Decodes the disk-cache file for url with the given config, without reading or filling the
	 * memory caches. The file's modified time is set to now first, which keeps it out of the next
	 * automatic cleanup's oldest set. Returns null when the file is missing, unreadable or not
	 * decodable.
	 */
	private Bitmap readCacheFileDirectly(DownloadUrl url, Bitmap.Config config) {
		Bitmap bitmap = null;
		if (url == null) {
			return bitmap;
		}

		// Then try to get the bitmap from a file
		File root = FileManager.getFileRootByCache();

		if (root != null) {

			try {
				String filename = AndroidUtil.getMd5Hash(url.url);
				if (filename != null) {
					File f = new File(root, filename);
					if (f != null && f.exists()) {

						// mark the file as recently used
						f.setLastModified(System.currentTimeMillis());
						FileInputStream inputStream = null;

						try {

							inputStream = new FileInputStream(f);
							if (inputStream != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The whole file is read into memory in 5120-byte chunks and then
								// decoded from the byte array.
								byte[] buf = new byte[5120];
								while (true) {
									int ch = inputStream.read(buf);
									if (ch == -1) {
										break;
									}
									baos.write(buf, 0, ch);
								}

								int len = baos.size();
								byte[] data = baos.toByteArray();
								baos.close();

								BitmapFactory.Options o = new BitmapFactory.Options();
								o.inPreferredConfig = config;
								bitmap = BitmapFactory.decodeByteArray(data, 0, len, o);

							}

						} catch (IOException e) {
							if (Logger.isLoggingEnabled()) {
								Logger.warn(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
							}
						} catch (OutOfMemoryError ex) {
							// On OutOfMemoryError the memory caches are purged at once and null is
							// returned.
							collectGarbage();
							resetPurge();
							ex.printStackTrace();
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
						}
					}
				}
			} catch (Exception e) {
				if (Logger.isLoggingEnabled()) {
					Logger.warn(LOG_TAG, "Error while retrieving bitmap from " + url, e);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Memory-only lookup used on the request path: the hard cache first, then the soft cache. A
	 * hard hit is removed and put back, which keeps it most recently used. A soft hit is returned
	 * without moving it back to the hard cache, and a cleared soft reference is removed.
	 */
	private Bitmap getBitmapFromMemCache(DownloadUrl url) {
		Bitmap bitmap = null;

		if (url == null || url.url == null) {
			return bitmap;
		}

		try {

			// Check the hard cache first; a hit is moved to the most recently used position
			synchronized (sHardBitmapCache) {
				bitmap = sHardBitmapCache.get(url.url);
				if (bitmap != null) {
					sHardBitmapCache.remove(url.url);
					sHardBitmapCache.put(url.url, bitmap);

					return bitmap;
				}
			}

			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(url.url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					sSoftBitmapCache.remove(url.url);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Same two memory lookups, then the disk-cache file decoded with config. A disk hit is put
	 * into the hard cache, so the next request finds it in memory. config affects only the disk
	 * path; a memory hit comes back in whatever config it was stored.
	 */
	private Bitmap getBitmapFromCache(DownloadUrl url, Bitmap.Config config) {
		Bitmap bitmap = null;
		if (url == null || url.url == null) {
			return bitmap;
		}

		try {

			// Check the hard cache first; a hit is moved to the most recently used position
			synchronized (sHardBitmapCache) {
				bitmap = sHardBitmapCache.get(url.url);
				if (bitmap != null) {
					sHardBitmapCache.remove(url.url);
					sHardBitmapCache.put(url.url, bitmap);

					return bitmap;
				}
			}

			SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(url.url);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					sSoftBitmapCache.remove(url.url);
				}
			}

			bitmap = readCacheFileDirectly(url, config);
			if (bitmap != null) {
				sHardBitmapCache.remove(url.url);
				sHardBitmapCache.put(url.url, bitmap);

			}

			return bitmap;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Drops all references from both maps without recycling, so bitmaps still displayed stay
	 * valid.
	 */
	public void clearCache() {
		if(null!= sHardBitmapCache)
		{
			sHardBitmapCache.clear();
		}
		
		if(null != sSoftBitmapCache)
		{
			sSoftBitmapCache.clear();

		}
	}

	/**
	 * Unlike clearCache, this recycles every bitmap in the hard cache before clearing both maps.
	 * Any view still showing one of them must not draw it afterwards, since drawing a recycled
	 * bitmap throws.
	 */
	public void releaseImageCache(){
		if (Logger.isLoggingEnabled()) {
			Logger.info("ImageManager", "releaseImageCache :"+sHardBitmapCache.size()+" "+sSoftBitmapCache.size());
		}
		if(null!= sHardBitmapCache && !sHardBitmapCache.isEmpty()){
			Iterator<Map.Entry<String, Bitmap>> iter = sHardBitmapCache.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, Bitmap> entry = iter.next();
				if (Logger.isLoggingEnabled()) {
					Logger.info("ImageManager", "releaseImageCacheKey :"+entry.getKey());
				}
				entry.getValue().recycle();
				
			}
			sHardBitmapCache.clear();
		}
		
		if(null != sSoftBitmapCache){
			sSoftBitmapCache.clear();
        }
		System.gc();
	}
	
	/**
	 * Restarts the delay of DELAY_BEFORE_PURGE ms before the caches are purged.
	 */
	private void resetPurgeTimer() {
		// Removing the pending purge before posting keeps at most one scheduled. With requests
		// every 3 seconds the purge never fires; it runs 10 seconds after requests stop.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * Asks the runtime for a collection and for pending finalizers to run; both are requests only.
	 */
	public void collectGarbage() {
		System.gc();
		System.runFinalization();
	}

	/**
	 * Runs the purge as soon as the handler reaches it and cancels any delayed one; used after an
	 * OutOfMemoryError.
	 */
	private void resetPurge() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.post(purger);
	}

	/**
	 * Handles one prefetched address on the handler thread. A memory or disk hit, or a download
	 * already running for the address, ends the request at once and frees its prefetch slot.
	 * Otherwise it starts a task with no view, whose completion frees the slot. Returns the cached
	 * bitmap, or null when a download was started or joined.
	 */
	private Bitmap get(DownloadUrl url) {
		Bitmap bitmap = null;
		if (url == null) {
			return bitmap;
		}

		if (logEnable) {
			if (Logger.isLoggingEnabled()) {
				Logger.info(LOG_TAG, " ready get bitmap =" + url);
			}
		}

		// Reads the disk cache when memory misses, and a disk hit is promoted to the hard cache,
		// so prefetching also fills memory.
		bitmap = getBitmapFromCache(url, Bitmap.Config.RGB_565);
		if (bitmap == null) {
			BitmapDownloaderTask bitmapDownloaderTask = getExistDownloadingTask(url);
			if (bitmapDownloaderTask == null) {
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " ready get bitmap ,it is not in downlad tasks :" + url);
					}
				}

				// start a download that is not bound to any view
				BitmapDownloaderTask task = new BitmapDownloaderTask(null);
				// The url's own instance is handed over, so onPostExecute or onCancelled later
				// releases the same urlQueueTask slot.
				excuteTask(url, task);
				bitmap = null;
			} else {
				// The running task caches this address for the queue, so the url's queue slot is
				// released now; that task only frees the slot of its own url.
				downloaderQueue.notifyQueue(url, true);
				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, " ready get bitmap ,it is in downlad tasks :" + url);
					}
				}
			}
		} else {
			downloaderQueue.notifyQueue(url, true);
			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, " ready get bitmap is not null");
				}
			}
		}

		return bitmap;
	}

	/**
	 * Prefetch entry point: addresses added here are downloaded into the caches with no view
	 * bound, at most two in flight.
	 */
	public void addUrlToQueue(String url) {
		downloaderQueue.addToQueue(new DownloadUrl(url));
	}

	public void removeUrl(String url) {
		downloaderQueue.RemoveUrl(new DownloadUrl(url));
	}

	public void addUrlToQueue(DownloadUrl url) {
		downloaderQueue.addToQueue(url);
	}

	public void removeUrl(DownloadUrl url) {
		downloaderQueue.RemoveUrl(url);
	}

	public void addUrlToQueue(String url, boolean iswebp) {
		downloaderQueue.addToQueue(new DownloadUrl(url, iswebp));
	}

	public void removeUrl(String url, boolean iswebp) {
		downloaderQueue.RemoveUrl(new DownloadUrl(url, iswebp));
	}

	/**
	 * The bitmap is downloaded from a URL
	 */
	class BitmapDownloaderTask extends AsyncTask<DownloadUrl, Integer, Bitmap> {
		/**
		 * Set by setUrl before the start, possibly replaced by isTheSameImageView2Url while the
		 * task waits, and overwritten with the execute argument in doInBackground.
		 */
		private DownloadUrl url = null;

		/**
		 * Progress is published only when a progress bar was supplied.
		 */
		private boolean bPublishProgress = false;
		/**
		 * Highest percentage published so far; the rebind code reads it to bring a new bar up to
		 * the current progress.
		 */
		public int nProgress = 0;
		// 0 pending, 1 running, 2 finished
		public int Status = 0;
		/**
		 * Animation resource started on the ImageView when its image is set; 0 means none.
		 */
		private int animID = 0;
		
		
		/**
		 * Weak so a task never keeps a view or bar alive; a null reference means no view, as for
		 * prefetch tasks.
		 */
		private WeakReference<View> imageViewReference = null;
		private WeakReference<MyProgressBar> progressBarReference = null;

		/**
		 * Constructor for tasks with no progress bar, including prefetch tasks with a null view.
		 */
		public BitmapDownloaderTask(View imageView) {
			if (imageView != null) {
				imageViewReference = new WeakReference<View>(imageView);
			} else {
				imageViewReference = null;
			}
			progressBarReference = null;
		}

		/**
		 * imageView is wrapped even when null, unlike the one-argument constructor; a non-null bar
		 * enables progress publishing.
		 */
		public BitmapDownloaderTask(View imageView, MyProgressBar progresbar) {
			imageViewReference = new WeakReference<View>(imageView);
			if (progresbar != null) {
				progressBarReference = new WeakReference<MyProgressBar>(
						progresbar);
				bPublishProgress = true;
			} else {
				progressBarReference = null;
			}
		}

		/**
		 * Returns 0 if the view is not bound to this task, 1 if it is and the url was replaced, 2 if it is with the same url.
		 */
		public int isTheSameImageView2Url(View iv, DownloadUrl url2) {
			int ret = 0;
			// Identity comparison: only the same View object counts as the same view.
			if (imageViewReference != null && iv == imageViewReference.get()) {
				ret = 1;
				// check same url
				if (url == null || !TextUtils.equals(url.url, url2.url)) {
					// The task is switched to the new address while it still waits, so the queue
					// thread downloads url2 instead of the old address.
					url = url2;
				} else {
					ret = 2;
				}

			}

			return ret;
		}

		/**
		 * Drops both weak references, so the task updates no view or bar from then on.
		 */
		public void releaseReference() {
			imageViewReference = null;
			progressBarReference = null;
		}

		public void setUrl(DownloadUrl url) {
			this.url = url;
		}

		public void setAnimationID(int animationID) {
			this.animID = animationID;
		}
		
		
		public DownloadUrl getUrl() {
			return this.url;
		}

		public void CancelProgressBar() {
			if (progressBarReference != null) {
				MyProgressBar progressBar = progressBarReference.get();
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				bPublishProgress = false;
			}
		}

		/**
		 * Moves the task's output to imageView; a null view keeps the previous target. A new bar
		 * is shown at the current progress, while a null bar detaches the old one and leaves
		 * bPublishProgress unchanged.
		 */
		public void BindNewView(View imageView, MyProgressBar progresbar) {
			if (imageView != null) {
				imageViewReference = new WeakReference<View>(imageView);
			}

			if (progresbar != null) {
				progresbar.setVisibility(View.VISIBLE);
				progresbar.setProgress(nProgress);
				progressBarReference = new WeakReference<MyProgressBar>(
						progresbar);
				bPublishProgress = true;
			} else {
				progressBarReference = null;
			}
		}

		/**
		 * Stores downloaded bytes in the disk cache under the hashed address, creating the folder
		 * if needed and overwriting any existing file. Errors are logged and ignored, so a failed
		 * write only means the next request downloads again.
		 */
		private void write2File(DownloadUrl _url, byte[] data) {
			if (_url == null||_url.url == null||data==null) {
				return;
			}
			
			File file = FileManager.getFileRootByCache();
			if (file != null) {
				if (!file.exists()) {
					file.mkdirs();
				}

				String filename = AndroidUtil.getMd5Hash(_url.url);
				if (filename == null) {
					return;
				}

				OutputStream os = null;
				try {
					File f = new File(file, filename);
					os = new FileOutputStream(f);
					os.write(data, 0, data.length);
					os.flush();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Publishes only increases inside 0..99. With nProgress at 40, a call with 25 or with 100
		 * is ignored and a call with 55 is published. 100 is never sent from here; completion
		 * shows up when onPostExecute hides the bar.
		 */
		public void setPublishProgress(int Progress) {
			if (Progress >= 0 && Progress < 100 && nProgress < Progress) {
				nProgress = Progress;
				publishProgress(nProgress);
			}
		}

		/**
		 * Reads a cached file while publishing read progress, sleeping 10 ms after each chunk of
		 * up to 1024 bytes, so a 10240-byte file takes at least 100 ms. The bytes are decoded as
		 * RGB_565. Returns null if the file is missing or any step fails.
		 */
		private Bitmap readCacheFile(DownloadUrl url) {
			Bitmap image = null;
			if (url == null) {
				return null;
			}
			File root = FileManager.getFileRootByCache();

			if (root != null) {

				try {
					String filename = AndroidUtil.getMd5Hash(url.url);
					if (filename != null) {
						File f = new File(root, filename);
						if (f != null && f.exists()) {
							InputStream inputStream = null;

							f.setLastModified(System.currentTimeMillis());

							long lLen = f.length();
							try {
								inputStream = new FileInputStream(f);
								FileInputStream ins = new FileInputStream(f);
								BitmapFactory.decodeStream(ins);
								if (inputStream != null) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] buf = new byte[1024];
									int count = 0;
									while (true) {
										int ch = inputStream.read(buf);
										if (ch == -1) {
											break;
										}
										baos.write(buf, 0, ch);
										count += ch;
										if (lLen > 0) {
											// Percentage of the file read so far: 512 of 2048
											// bytes gives 25.
											nProgress = (int) ((float) count
													/ lLen * 100.0f);
											publishProgress(nProgress);
										}

										Thread.sleep(10);// each time the sleep for 10ms
									}

									int len = baos.size();
									byte[] data = baos.toByteArray();
									baos.close();

									BitmapFactory.Options o = new BitmapFactory.Options();
									o.inPreferredConfig = Bitmap.Config.RGB_565;
									image = BitmapFactory.decodeByteArray(data,
											0, len, o);
								}
							} catch (IOException e) {
								if (Logger.isLoggingEnabled()) {
									Logger.warn(LOG_TAG,
											"I/O error while retrieving bitmap from "
													+ url, e);
								}
							} catch (Exception e) {
								if (Logger.isLoggingEnabled()) {
									Logger.warn(LOG_TAG,
											"Error while retrieving bitmap from "
													+ url, e);
								}
							} finally {
								if (inputStream != null) {
									inputStream.close();
								}
							}
						}
					}
				} catch (IOException e) {
					if (Logger.isLoggingEnabled()) {
						Logger.warn(LOG_TAG,
								"I/O error while retrieving bitmap from " + url,
								e);
					}
				} catch (Exception e) {
					if (Logger.isLoggingEnabled()) {
						Logger.warn(LOG_TAG,
								"Error while retrieving bitmap from " + url, e);
					}
				}
			}

			return image;
		}

		/**
		 * Decodes a known cache file as RGB_565 after refreshing its modified time, reading it
		 * whole into memory first. Every failure yields null, and on OutOfMemoryError the memory
		 * caches are purged.
		 */
		Bitmap readBitmap(File f) {
			Bitmap image = null;

			if (f != null) {

				InputStream inputStream = null;
				ByteArrayOutputStream baos = null;
				try {
					f.setLastModified(System.currentTimeMillis());

					inputStream = new FileInputStream(f);
					if (inputStream != null) {
						baos = new ByteArrayOutputStream();
						byte[] buf = new byte[5120];
						while (true) {
							int ch = inputStream.read(buf);
							if (ch == -1) {
								break;
							}

							baos.write(buf, 0, ch);
						}

						int len = baos.size();
						byte[] data = baos.toByteArray();
						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inPreferredConfig = Bitmap.Config.RGB_565;
						image = BitmapFactory.decodeByteArray(data, 0, len,
								o);

					}
				} catch (OutOfMemoryError ex) {

					// to solve OOM,
					collectGarbage();
					resetPurge();

					ex.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (Exception e) {
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, "Error while retrieving bitmap from " + url, e);
						}
					}
				} finally {
					try {

						if (inputStream != null) {
							inputStream.close();
						}

						if (baos != null) {
							baos.close();
						}
					} catch (IOException e) {
						if (logEnable) {
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
							}
						}
					} catch (Exception e) {
						if (logEnable) {
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, "Error while retrieving bitmap from " + url, e);
							}
						}
					}
				}
			}

			return image;
		}

		/**
		 * Status becomes 1 at the start of doInBackground.
		 */
		public boolean isTaskRunning() {
			return 1 == Status;
		}

		public boolean isTaskPrepare() {
			return Status == 0;
		}

		/**
		 * Fetches url over HTTP, following up to three redirects, and returns the decoded bitmap
		 * or null. The body is read fully into memory while progress is published, and it is
		 * rejected if its size differs from a declared Content-Length. It is decoded through
		 * FileUtil.webpToARGB, and written to the disk cache only when decoding succeeds.
		 */
		Bitmap downloadBitmap(DownloadUrl url) {
			if (url == null || url.url == null) {
				return null;
			}

			HttpClient client = ApiCompatibility.getInstance().newHttpClient("zalrano image");
			HttpParams httpParams = client.getParams();
			// Allows 20 s to connect and 30 s without data before a timeout ends the attempt with
			// null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			AndroidUtil.setHttpProxy(httpParams);

			HttpGet getRequest = new HttpGet(url.url);
			int retryTimes = 0;
			DownloadUrl redirectUrl = null;

			try {
				while (true) {
					HttpResponse response = client.execute(getRequest);
					int statusCode = response.getStatusLine().getStatusCode();
					switch (statusCode) {
					// Only a 200 response with a readable body can produce a bitmap.
					case HttpStatus.SC_OK:
						HttpEntity entity = response.getEntity();

						// A null entity, a null content stream or an OutOfMemoryError all reach
						// the return below, and the download counts as failed.
						if (entity != null) {
							long lLen = entity.getContentLength();
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, "download bitmap  http "
										+ " response entity length=" + lLen);
							}

							InputStream inputStream = null;

							try {

								if (Logger.isLoggingEnabled()) {
									Logger.info(LOG_TAG,
											"download bitmap  entity "
													+ " ready getcontent() to inputstream");
								}

								inputStream = entity.getContent();

								if (inputStream != null) {
									if (logEnable) {
										if (Logger.isLoggingEnabled()) {
											Logger.info(LOG_TAG,
													"download bitmap  entity "
															+ " ready getcontent() to inputstream is not null");
										}
									}

									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] buf = new byte[1024];
									int count = 0;

									if (Logger.isLoggingEnabled()) {
										Logger.info(LOG_TAG,
												"download bitmap  entity "
														+ " read inputstream begin");
									}

									while (true) {
										int ch = inputStream.read(buf);
										if (ch == -1) {
											break;
										}

										baos.write(buf, 0, ch);

										count += ch;
										// Percentage of bytes read over the declared length; with
										// no declared length (-1) no progress is published.
										if (bPublishProgress && lLen > 0) {
											setPublishProgress((int) ((float) count
													/ lLen * 100.0f));
										}
									}
									baos.flush();
									int len = baos.size();
									byte[] data = baos.toByteArray();
									baos.close();

									// A declared length that differs from the bytes received means
									// a truncated body, so nothing is decoded or cached.
									if (lLen > 0 && len != lLen) {
										return null;
									}

									Bitmap bitmap = FileUtil.webpToARGB(data,
											url.iswebp);

									if (bitmap != null) {
										write2File(url, data);
										// The same bytes are also stored under the last redirect
										// target, so a later request for that address hits the
										// disk cache too.
										if (redirectUrl != null) {
											write2File(redirectUrl, data);
										}
									}

									return bitmap;
								}

							} catch (OutOfMemoryError ex) {

								// to solve OOM,
								collectGarbage();
								resetPurge();

								ex.printStackTrace();

							} finally {
								if (inputStream != null) {
									inputStream.close();
								}
								// Releases the rest of the entity; the finally also runs after an
								// OutOfMemoryError.
								entity.consumeContent();
							}
						}
						return null;
					// Redirect: the Location header becomes the next request. retryTimes counts
					// followed redirects, so the first three are followed and a fourth 301 or 302
					// returns null.
					case HttpStatus.SC_MOVED_PERMANENTLY:
					case HttpStatus.SC_MOVED_TEMPORARILY:
						if (getRequest != null && (!getRequest.isAborted())) {
							getRequest.abort();
						}

						Header h = response.getFirstHeader("Location");
						if (h != null && h.getValue() != null) {
							redirectUrl = new DownloadUrl(h.getValue(),
									url.iswebp);
						}

						if (redirectUrl == null) {
							getRequest.abort();
							continue;
						}

						getRequest = new HttpGet(redirectUrl.url);
						retryTimes++;
						if (retryTimes <= 3) {
							Log.e("", "retry MediaDownloadManager -- >" + redirectUrl);
							continue;
						}
						return null;
					// Any other status counts as failure without a retry.
					default:
						return null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "create  bitmap   io exception ,url = " + url);
				}
				if (getRequest != null && (!getRequest.isAborted())) {
					getRequest.abort();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (getRequest != null && (!getRequest.isAborted())) {
					getRequest.abort();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (getRequest != null && (!getRequest.isAborted())) {
					getRequest.abort();
				}
			} catch (OutOfMemoryError ex) {
				
				// to solve OOM,
				collectGarbage();
				resetPurge();

				ex.printStackTrace();

			} finally {
				// The client is closed on every exit path, including the returns inside the loop.
				ApiCompatibility.getInstance().close(client);
			}

			return null;
		}

		/**
		 * Caches the result, notifies the listener and updates the bound view if it still belongs to this task.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Marks the task finished first, so isTaskRunning is false for any bind made during
			// this callback.
			Status = 2;

			if (logEnable) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(LOG_TAG, "onPost Excute =" + url);
				}
			}

			// Unregisters the address so later requests create a new task instead of joining this
			// one, and drops a waiting prefetch entry only if it is this same object.
			sDownloaderTasks.remove(url.url);
			downloaderQueue.RemoveUrl(url);

			int state = BITMAP_DOWNLAOD_SUCCESS;

			// A cancelled result is discarded; bitmap is then null, so the check below reports it
			// with the failure state.
			if (isCancelled()) {
				bitmap = null;
				state = BITMAP_DOWNLAOD_CANCEL;
			}

			if (bitmap == null) {
				state = BITMAP_DOWNLAOD_FAILED;

				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, "onPost Excute bitmap = null");
					}
				}
			} else {

				if (logEnable) {
					if (Logger.isLoggingEnabled()) {
						Logger.info(LOG_TAG, "onPost Excute bitmap is not null");
					}
				}
			}

			// cache current bitmap
			addBitmapToCache(url.url, bitmap);
			// The listener hears about every finished task, whether view-bound or prefetch.
			informListener(url.url, state);
			// Frees the prefetch slot when get started this task for a queued address. For a
			// view-bound task it only wakes the queue thread, which may now start more because
			// this task has left sDownloaderTasks.
			downloaderQueue.notifyQueue(url, true);

			// Only view-bound tasks go on to touch a view; a collected view yields null, which the
			// type checks below skip.
			if (imageViewReference != null) {
				View imageView = imageViewReference.get();

				Logger.error(LOG_TAG, "\t found view -> " + imageView);
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) {
					Logger.error(LOG_TAG, "\t start setting view ...");
					// Marks a failure that the cache retry could not cover, so the bar shows its
					// failed state instead of hiding.
					boolean idDownloadFailed = false;
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " onPostExcute =" + bitmapDownloaderTask.getUrl());
						}
					}

					if (state == BITMAP_DOWNLAOD_SUCCESS) {
						if (imageView instanceof ImageView) {
							ImageView im = (ImageView) imageView;
							if (animID > 0) {
								Animation anim = AnimationUtils.loadAnimation(Program.GetAppContext(), animID);
								im.startAnimation(anim);
							}
							im.setImageBitmap(bitmap);
							
						} else if (imageView instanceof AnimationView) {
							((AnimationView) imageView).setImageBitmap(bitmap);
						}

					} else {
						// fail to download, try the cache again
						if(logEnable){
							if (Logger.isLoggingEnabled()) {
								Logger.info(LOG_TAG, " bitmap is null ,refresh after gc");
							}
						}
						
						// On failure the caches are read again, since another task may have stored
						// this address in the meantime.
						Bitmap bmp = getBitmapFromCache(url, Bitmap.Config.RGB_565);
						if (bmp != null) {
							if (imageView instanceof ImageView) {
								ImageView im = (ImageView) imageView;
								if (animID > 0) {
									Animation anim = AnimationUtils.loadAnimation(Program.GetAppContext(), animID);
									im.startAnimation(anim);
								}
								im.setImageBitmap(bmp);
							} else if (imageView instanceof AnimationView) {
								((AnimationView) imageView)
										.setImageBitmap(bmp);
							}
						} else {
							idDownloadFailed = true;
						}

					}

					if (progressBarReference != null) {
						MyProgressBar progressBar = progressBarReference.get();
						if (idDownloadFailed) {
							if (imageView instanceof ImageView) {
								// Failure hands the webp flag, the address and the view to the
								// bar's setFail; this happens only for an ImageView.
								progressBar.setFail(url.iswebp, url.url, (ImageView) imageView);
							}
						} else {
							progressBar.setProgress(0);
							hideProgressBar(progressBar);
						}
					}
				} else {
					if (logEnable) {
						if (Logger.isLoggingEnabled()) {
							Logger.info(LOG_TAG, " onPostExcute =" + url);
						}
					}

				}

				// try to notify bitmap load complete
				notifyImageViewBitmapLoad(imageView, bitmap, false);
			} else {
				getUrls.remove(url);
			}
		}

		/**
		 * A cancelled task never reaches onPostExecute, so the urlQueueTask slot of its url is
		 * freed here. cancelTasks has already requeued the url when asked to.
		 */
		@Override
		protected void onCancelled(Bitmap bitmap) {
			downloaderQueue.notifyQueue(url, true);
		}

		/**
		 * Updates the bar only while the view still belongs to this task, so a view reused for
		 * another address does not show stale progress.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (imageViewReference != null) {
				View imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				if (this == bitmapDownloaderTask && progressBarReference != null) {
					MyProgressBar progressBar = progressBarReference.get();
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(values[0]);
				}
			}
		}

		/**
		 * Runs on the starting thread before doInBackground and resets a supplied bar to 0.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBarReference != null) {
				MyProgressBar progressBar = progressBarReference.get();
				progressBar.setProgress(0);
			}
		}

		/**
		 * Runs on a pool thread. A disk-cache file is used before the network; otherwise the
		 * address is downloaded, with up to three attempts for webp addresses and one for others.
		 * An exception yields null.
		 */
		@Override
		protected Bitmap doInBackground(DownloadUrl... params) {
			Status = 1;
			Bitmap bitmap = null;

			url = params[0];

			// A file that exists but fails to decode gives null without falling back to the
			// network, and triggers a collection and an immediate purge.
			File f = getSavedBitmapFile(url);
			Bitmap bmp = null;
			if (f != null) {

				bmp = readBitmap(f);
				if (bmp == null) {
					collectGarbage();
					resetPurge();
				}
				bitmap = bmp;
			} else {
				try {
					/** If it is webp, try the download up to 3 times */
					if (url != null && url.url != null) {
						if (url.iswebp) {
							int nCount = 3;
							// At most three attempts; a bitmap on the first or second try ends the
							// loop early.
							while (nCount > 0 && bmp == null) {
								bmp = downloadBitmap(url);
								nCount--;
							}

							bitmap = bmp;
						} else {
							bitmap = downloadBitmap(url);
						}
					}
				} catch (Exception ex) {

				}
			}

			return bitmap;
		}
	}

	/**
	 * A dummy drawable associated with the loading process, in order to check whether the need to cancel the task
	 */
	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * Weak so the view's drawable alone does not keep the task alive; before the start,
		 * sReadyDownloaderTasks holds it.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
		private final WeakReference<MyProgressBar> ProgressBarReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			// A plain white fill shown while the image loads.
			super(Color.WHITE);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			ProgressBarReference = null;
		}

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, MyProgressBar progressbar) {
			super(Color.WHITE);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			ProgressBarReference = new WeakReference<MyProgressBar>(progressbar);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}

		public WeakReference<BitmapDownloaderTask> getBitmapDownloaderTaskRef() {
			return bitmapDownloaderTaskReference;
		}

	}

	/**
	 * Bitmap download items with BitmapDrawable contains a reference to the task that is being downloaded.
	 */
	static class DownloadedBitmapDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
		private final WeakReference<MyProgressBar> ProgressBarReference;

		public DownloadedBitmapDrawable(BitmapDownloaderTask bitmapDownloaderTask, Bitmap defaultBitmap) {
			// Shows the default bitmap with the app's Resources for density while keeping the weak
			// task reference.
			super(Program.getInstance().getResources(), defaultBitmap);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			ProgressBarReference = null;
		}

		public DownloadedBitmapDrawable(BitmapDownloaderTask bitmapDownloaderTask, MyProgressBar progressbar, Bitmap defaultBitmap) {
			super(Program.getInstance().getResources(), defaultBitmap);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
			if (progressbar != null) {
				ProgressBarReference = new WeakReference<MyProgressBar>(progressbar);
			} else {
				ProgressBarReference = null;
			}
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}

		public WeakReference<BitmapDownloaderTask> getBitmapDownloaderTaskRef() {
			return bitmapDownloaderTaskReference;
		}
	}

	/*
	 * An InputStream that skips the exact number of bytes provided, unless it reaches EOF.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// Some streams return 0 from skip before the end, so reading one byte tells a
				// stall apart from end of stream. For skip(100) where the inner stream skips 60
				// and then 0, one byte is read, the total becomes 61, and the loop goes on until
				// 100 or EOF.
				if (bytesSkipped == 0L) {
					int by = read();
					if (by < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Sets the single listener on the current manager. It has no effect before getInstance or
	 * after release, and a new manager starts with none.
	 */
	public static void setImageListener(ImageListener listener) {
		if (instance != null) {
			instance.listener = listener;
		}
	}

	public ImageListener getImageListener() {
		return listener;
	}

	/**
	 * Clears the listener only if il is the one registered, so a caller cannot remove a listener
	 * set by another.
	 */
	public void stopImageListener(ImageListener il) {
		if (listener == il) {
			listener = null;
		}

	}

	/**
	 * Stop QUEUE THREAD
	 */
	public void stopDownlaodQueue() {
		// Stops the queue thread without touching caches or running tasks; the thread exits on its
		// next wake-up, and only a new manager starts another.
		downloaderQueue.stop();
	}

	private void informListener(String url, int status) {
		if (listener != null) {
			listener.onImageReady(url, status);
		}
	}

	/**
	 * Loads a local image file through the caches, with its absolute path as the key. A miss is
	 * decoded as RGB_565, two bytes per pixel instead of four, and kept in the hard cache. Returns
	 * null for a missing file, a folder, or a failed decode including OutOfMemoryError.
	 */
	public Bitmap getBitmapFromFile(File file) {
		Bitmap bitmap = null;

		if (file == null || (!file.exists()) || file.isDirectory()) {
			return bitmap;
		} else {

			String url = file.getAbsolutePath();

			bitmap = getBitmapFromCache(new DownloadUrl(url), Bitmap.Config.RGB_565);
			if (bitmap == null) {

				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();

					// prevent OOM
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(url, opts);

					if (bitmap != null) {

						addBitmapToCache(url, bitmap);

					}
				} catch (OutOfMemoryError o) {
				    o.printStackTrace();
				}

			}
		}

		return bitmap;
	}

	public Bitmap getAdvPicture(String advFileDir, String advPicFileName) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(advFileDir) || TextUtils.isEmpty(advPicFileName)) {
			return bitmap;
		} else {

			// The file comes from FilterDataDownloadManager; from here on the path-keyed cache and
			// RGB_565 decode work as in getBitmapFromFile.
			File file = FilterDataDownloadManager.instance().getAdvFile(advFileDir, advPicFileName);
			if (file != null && file.exists()) {
				String url = file.getAbsolutePath();

				bitmap = getBitmapFromCache(new DownloadUrl(url), Bitmap.Config.RGB_565);
				if (bitmap == null) {

					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();

						// prevent OOM
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						bitmap = BitmapFactory.decodeFile(url, opts);

						if (bitmap != null) {

							addBitmapToCache(url, bitmap);

						}
					} catch (OutOfMemoryError o) {
						// do nothing
					}

				}
			}
		}

		return bitmap;
	}

	/**
	 * Wraps the picture without a Resources object, so the drawable uses the default density.
	 */
	public Drawable getAdvPictureDrawable(String advFileDir, String advPicFileName) {
		Bitmap bitmap = getAdvPicture(advFileDir, advPicFileName);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		} else {
			return null;
		}
	}

	/**
	 * Loads a filter icon from file when given, otherwise from the asset path filterName/entry;
	 * each source has its own cache key. The asset decode uses the default config, unlike the file
	 * decode.
	 */
	public Bitmap getFilterIcon(File file, String filterName, String entry) {

		Bitmap bitmap = null;

		if (file != null) {

			String url = file.getAbsolutePath();

			bitmap = getBitmapFromCache(new DownloadUrl(url), Bitmap.Config.RGB_565);
			if (bitmap == null) {

				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();

					// prevent OOM
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(url, opts);

					if (bitmap != null) {

						addBitmapToCache(url, bitmap);

					}
				} catch (OutOfMemoryError o) {
					// do nothing
				}

			}
		}

		if (bitmap == null) {

			// fall back to the icon in the assets
			try {
				// Asset key example: filterName "a" with entry "b.png" gives "a/b.png" where the
				// separator is '/'.
				String url = filterName + File.separator + entry;
				bitmap = getBitmapFromCache(new DownloadUrl(url), Bitmap.Config.RGB_565);
				if (bitmap == null) {

					java.io.InputStream assetsin = FileManager.openAssetsInput(url);

					try {
						if (assetsin != null) {
							bitmap = BitmapFactory.decodeStream(assetsin);
						}

						if (bitmap != null) {
							addBitmapToCache(url, bitmap);
						}

						// cache new bitmap
					} catch (OutOfMemoryError ex) {
						// OOM
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Like getDefaultBitmap but decodes through AndroidUtil.decodeResource; the id's decimal
	 * string is the cache key.
	 */
	public Bitmap getDrawableResourceBitmap(int id) {
		Bitmap bitmap = null;
		if (id != 0) {

			bitmap = getBitmapFromCache(new DownloadUrl(String.valueOf(id)), Bitmap.Config.RGB_565);
			if (bitmap == null) {

				try {
					bitmap = AndroidUtil.decodeResource(Program.getInstance().getResources(), id);
					if (bitmap != null) {
						addBitmapToCache(String.valueOf(id), bitmap);
					}
					// cache new bitmap
				} catch (OutOfMemoryError ex) {
					collectGarbage();
					resetPurge();
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		return bitmap;
	}

	/**
	 * The path string is the cache key; a miss is loaded with FileUtil.getBitmap(path, 640) and
	 * then cached.
	 */
	public Bitmap getDrawablePathBitmap(String modedAssetPath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(modedAssetPath)) {

			bitmap = getBitmapFromCache(new DownloadUrl(modedAssetPath), Bitmap.Config.RGB_565);
			if (bitmap == null) {

				try {
					bitmap = FileUtil.getBitmap(modedAssetPath, 640);
					if (bitmap != null) {
						addBitmapToCache(modedAssetPath, bitmap);
					}
					// cache new bitmap
				} catch (OutOfMemoryError ex) {
					collectGarbage();
					resetPurge();
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		return bitmap;
	}

	public Bitmap getDrawableUriBitmap(String uri) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(uri)) {

			bitmap = getBitmapFromCache(new DownloadUrl(uri), Bitmap.Config.RGB_565);
			if (bitmap == null) {

				try {
					// Builds a MICRO_KIND thumbnail of the image file at this path and caches it
					// under the path itself, so it shares that key with any full image loaded by
					// path.
					bitmap = android.media.ThumbnailUtils.createImageThumbnail(uri, MediaStore.Images.Thumbnails.MICRO_KIND);
					if (bitmap != null) {
						addBitmapToCache(uri, bitmap);
					}
					// cache new bitmap
				} catch (OutOfMemoryError ex) {
					collectGarbage();
					resetPurge();
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}

		return bitmap;
	}

	/**
	 * Reads only the disk-cache file for this address; memory is neither read nor filled, and the
	 * webp flag plays no part because this path decodes with BitmapFactory.
	 */
	public Bitmap getCacheBitmapSpecial(String uri) {
		return readCacheFileDirectly(new DownloadUrl(uri, false), Bitmap.Config.RGB_565);
	}

	/**
	 * Memory first, then the disk cache with promotion of a hit; this never starts a download.
	 */
	public Bitmap getCacheBitmap(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		} else return getBitmapFromCache(new DownloadUrl(uri, false), Bitmap.Config.RGB_565);
	}

	/**
	 * A CustomImageViewForEventList is notified for cache hits and downloads alike. A
	 * FetchBitmapView receives the bitmap only after a download, and that bitmap is null on
	 * failure.
	 */
	private void notifyImageViewBitmapLoad(View v, Bitmap bitmap, boolean isFromCache) {
		Logger.error(LOG_TAG, "notifyImageViewBitmapLoad");
		if (v instanceof CustomImageViewForEventList) {
			CustomImageViewForEventList imgView = (CustomImageViewForEventList) v;
			imgView.notifyBitmapLoad();

		} else if (v instanceof FetchBitmapView && !isFromCache) {
			((FetchBitmapView) v).setBitmap(bitmap);
		}
	}

	/**
	 * Writes bmp as JPEG at quality 100 through a buffered stream, replacing the file; JPEG has no
	 * alpha channel, so transparency is lost. Errors are logged, and the stream is closed on every
	 * path.
	 */
	public static void saveBitmap2file(Bitmap bmp, File file) {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
