/*
 * Resolves media URLs to a cached URI or File, or downloads them in the background when the cache
 * misses. Each download method checks SaveFileManager and, on a miss, returns null and pushes a
 * request onto DownloadQueue. The queue's worker thread moves requests into an in-flight list, at
 * most three at a time, and posts MSG_ADD_QUEUE to the handler, which starts a DownloadTask. When
 * the task ends, onPostExecute frees a slot through queueSuccess, which wakes the worker. It then
 * reports each matched request to Observable observers through MSG_OBSERVERS, so callers learn
 * results through the observer callback, not the return value.
 */
package com.zalrano.util.download;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ApiCompatibility;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.video.data.IVideoDataCallBack;
import com.zalrano.voice.callbacks.IVoiceDataCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
public class MediaDownloadManager extends Observable {

	/**
	 * Values stored in BaseDownloadData.status; onPostExecute sets SUCCESS when a URI came back
	 * and FAILED otherwise.
	 */
	public static final int DOWNLOAD_NONE 		= 0;
	public static final int DOWNLOAD_SUCCESS 	= 1;
	public static final int DOWNLOAD_FAILED 	= 2;
	public static final int DOWNLOAD_ERROR 		= 3;

	/**
	 * MSG_ADD_QUEUE carries a URL string to start a task for; MSG_OBSERVERS carries the finished
	 * BaseDownloadData.
	 */
	static final int MSG_ADD_QUEUE = 1;
	static final int MSG_OBSERVERS = 2;

	private static MediaDownloadManager instance = null;
	private DownloadQueue queue = null;

	private MyHandler mHandler = null;
	static String TAG = "AudioManager";

	/**
	 * The worker thread starts here, so it runs from the first instance() call until released().
	 */
	private MediaDownloadManager() {
		mHandler = new MyHandler(this);
		queue = new DownloadQueue();
		queue.start();

		SaveFileManager.instance();
	}

	/**
	 * The handler binds to the calling thread's Looper, so the first call must come from a thread
	 * that has one, such as the main thread.
	 */
	public static MediaDownloadManager instance() {
		if (instance == null) {
			instance = new MediaDownloadManager();
		}
		return instance;
	}
	
	/**
	 * A cache hit returns the URI at once; a miss returns null, queues the URL, and the result
	 * arrives later through observers. A null or empty URL returns null and queues nothing.
	 */
	public Uri downloadAudioUri(String url,VoiceDownLoadType type, IVoiceDataCallbacks data) {
		Uri uri = null;
		if (TextUtils.isEmpty(url)) {
			uri = null;
		} else {
			uri = SaveFileManager.instance().readCacheUri(url);
			if (uri == null) {
				queue.addQueueUrl(url, null, type,data);
			}
		}
		return uri;
	}

	/**
	 * The bar is held weakly and hidden when the download ends.
	 */
	public Uri downloadAudioUri(String url, ProgressBar progressbar,VoiceDownLoadType type, IVoiceDataCallbacks data) {
		Uri uri = null;
		if (TextUtils.isEmpty(url)) {
			uri = null;
		} else {
			uri = SaveFileManager.instance().readCacheUri(url);
			if (uri == null) {
				queue.addQueueUrl(url, progressbar,type, data);
			}
		}
		return uri;
	}
	
	/**
	 * Looks up a cached File instead of a URI, but a miss queues the same download as the URI
	 * variants.
	 */
	public File downloadAudioFile(String url,VoiceDownLoadType type, IVoiceDataCallbacks data) {
		File file = null;
		if (TextUtils.isEmpty(url)) {
			file = null;
		} else {
			file = SaveFileManager.instance().readCacheFile(url);
			if (file == null) {
				queue.addQueueUrl(url, null,type, data);
			}
		}
		return file;
	}

	public File downloadAudioFile(String url, ProgressBar progressbar,VoiceDownLoadType type, IVoiceDataCallbacks data) {
		File file = null;
		if (TextUtils.isEmpty(url)) {
			file = null;
		} else {
			file = SaveFileManager.instance().readCacheFile(url);
			if (file == null) {
				queue.addQueueUrl(url, progressbar,type, data);
			}
		}
		return file;
	}
	
	/**
	 * Video variants differ only in the callback type, which makes addQueueUrl build a
	 * VideoDownloadData, so the finished video is passed to FileUtil.tryToSaveVideo.
	 */
	public Uri downloadVideoUri(String url,VoiceDownLoadType type, IVideoDataCallBack data) {
		Uri uri = null;
		if (TextUtils.isEmpty(url)) {
			uri = null;
		} else {
			uri = SaveFileManager.instance().readCacheUri(url);
			if (uri == null) {
				queue.addQueueUrl(url, null, type,data);
			}
		}
		return uri;
	}

	public Uri downloadVideoUri(String url, ProgressBar progressbar,VoiceDownLoadType type, IVideoDataCallBack data) {
		Uri uri = null;
		if (TextUtils.isEmpty(url)) {
			uri = null;
		} else {
			uri = SaveFileManager.instance().readCacheUri(url);
			if (uri == null) {
				queue.addQueueUrl(url, progressbar,type, data);
			}
		}
		return uri;
	}
	
	public File downloadVideoFile(String url,VoiceDownLoadType type, IVideoDataCallBack data) {
		File file = null;
		if (TextUtils.isEmpty(url)) {
			file = null;
		} else {
			file = SaveFileManager.instance().readCacheFile(url);
			if (file == null) {
				queue.addQueueUrl(url, null,type, data);
			}
		}
		return file;
	}

	public File downloadVideoFile(String url, ProgressBar progressbar,
			VoiceDownLoadType type, IVideoDataCallBack data) {
		File file = null;
		if (TextUtils.isEmpty(url)) {
			file = null;
		} else {
			file = SaveFileManager.instance().readCacheFile(url);
			if (file == null) {
				queue.addQueueUrl(url, progressbar,type, data);
			}
		}
		return file;
	}
	
	/**
	 * urlQueue holds waiting requests, newest first, and taskQueue holds the in-flight ones;
	 * urlQueue's monitor is the single wait and notify point for the worker thread.
	 */
	class DownloadQueue implements Runnable {
		private Vector<BaseDownloadData> urlQueue = new Vector<BaseDownloadData>();
		private Thread mThread;
		private boolean mRunnable;
		
		private final int MAX_TASK = 3;
		private int mTask = 0;
		private Vector<BaseDownloadData> taskQueue = new Vector<BaseDownloadData>(
				MAX_TASK);

		public void start() {
			mRunnable = true;
			mTask = 0;
			taskQueue.removeAllElements();
			mThread = new Thread(this);
			mThread.start();
		}

		/**
		 * mRunnable is cleared before the wake-up, so the worker sees false and leaves its loop
		 * instead of taking more work.
		 */
		public void close() {
			urlQueue.removeAllElements();
			taskQueue.removeAllElements();
			mRunnable = false;
			mThread = null;
			notifyQueue();
		}

		/**
		 * Any other callback type drops the request without queuing it.
		 */
		public void addQueueUrl(String url, ProgressBar bar,
				VoiceDownLoadType type, Object object) {
			synchronized (urlQueue) {
				BaseDownloadData data;
				if(object instanceof IVoiceDataCallbacks){
					data = new VoiceDownloadData(url, bar, type, (IVoiceDataCallbacks) object);
				}else if(object instanceof IVideoDataCallBack){
					data = new VideoDownloadData(url, bar, type, (IVideoDataCallBack) object);
				}else{
					return;
				}
				 // 把当前的url从queue中取出
				int index = urlQueue.indexOf(data, 0);
				// An equal request (same URL and type) moves to the front: queue [B, A] plus A
				// becomes [A, B], so the most recent request is served first.
				if (index != -1) {
					// 搜索到，就取出数据，并更新到queue的首位
					urlQueue.remove(index); 
					urlQueue.add(0, data);
				}else{
					urlQueue.add(0, data); // 没搜索到就更新到首位
				}
				urlQueue.notify();
			}
		}

		/**
		 * Called on the main thread when a task for url ends. It removes matching in-flight
		 * requests, lowers the running count once per task and wakes the worker so it can start
		 * another.
		 */
		private Vector<BaseDownloadData> queueSuccess(String url) {
			Vector<BaseDownloadData> data = new Vector<BaseDownloadData>();
			for (int i = 0; i < taskQueue.size(); i++) {
				if (taskQueue.elementAt(i).compareTo(url)) {
					BaseDownloadData item = taskQueue.remove(i);
					data.add(item);
				}
			}
			mTask--;
			notifyQueue();
			return data;
		}

		private void notifyQueue() {
			synchronized (urlQueue) {
				urlQueue.notify();
			}
		}

		public void waitQueue() {
			synchronized (urlQueue) {
				try {
					urlQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Waits while three tasks run. Otherwise it takes the front request, records it in flight
		 * and posts MSG_ADD_QUEUE, so the AsyncTask is created and started on the handler's
		 * thread, not this one.
		 */
		@Override
		public void run() {
			String url = null;
			while (mRunnable) {
				if (mTask >= MAX_TASK) {
					waitQueue();
				}
				if (mRunnable) {
					synchronized (urlQueue) {
						if (urlQueue.size() > 0) {
							BaseDownloadData data = urlQueue.remove(0);
							url = data.url;
							// An equal request is already downloading, so this copy is dropped and
							// observers hear about the in-flight one.
							if (taskQueue.indexOf(data, 0) >= 0) {
								continue;
							}
							taskQueue.add(data);
							mTask++;
							Message msg = mHandler.obtainMessage(MSG_ADD_QUEUE,
									url);
							mHandler.sendMessage(msg);
							// Hitting the limit right after adding parks the worker until
							// queueSuccess or a new request notifies it.
							if (mTask >= MAX_TASK) {
								try {
									urlQueue.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else {
							// Empty queue: sleep until addQueueUrl or close notifies.
							try {
								urlQueue.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The cache is checked again because the same URL may have been stored between queuing and
	 * running.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Uri> {
		private String url = null;

		@Override
		protected Uri doInBackground(String... params) {
			url = params[0];
			Uri uri = SaveFileManager.instance().readCacheUri(url);
			if (uri == null) {
				uri = download(url);
			}
			return uri;
		}

		@Override
		protected void onPostExecute(Uri uri) {
			super.onPostExecute(uri);
			Vector<BaseDownloadData> queueData = queue.queueSuccess(url);
			int statues = DOWNLOAD_NONE;
			if (uri == null) {
				statues = DOWNLOAD_FAILED;
			} else {
				statues = DOWNLOAD_SUCCESS;
			}
			for (BaseDownloadData data : queueData) {
				data.status = statues;
				data.uri = uri;
				if (data.progress != null) {
					ProgressBar bar = data.progress.get();
					if (bar != null) {
						bar.setVisibility(View.INVISIBLE);
					}
				}
				notifyObservers(data);
				if(data instanceof VideoDownloadData){
					FileUtil.tryToSaveVideo(((VideoDownloadData)data).getVideoData());
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Follows 301/302 redirects, buffers a 200 body fully in memory and writes it to the
		 * cache. Any exception returns null, as does any other status code. The redirect counter
		 * stops the chain: the fourth redirect makes times 4 and returns the still-null uri.
		 */
		private Uri download(String url) {
			if (url != null) {
				Uri uri = null;
				ApiCompatibility compat = ApiCompatibility.getInstance();
				HttpClient client = compat.newHttpClient("zalrano audio");
				try {
					final HttpParams httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 连接超时
					HttpConnectionParams.setSoTimeout(httpParams, 30000); // 响应超时
					AndroidUtil.setHttpProxy(httpParams);

					HttpGet request = new HttpGet(url);
					int times = 0;
					// Set once a non-redirect response arrives, which ends the loop; redirects
					// leave it false so the next request runs.
					boolean hasRedirect = false;
					String redirectUrl = null;
					do {
						int statusCode = -1;
						try {
							HttpResponse responseHttp = client.execute(request);
							StatusLine status = responseHttp.getStatusLine();
							statusCode = status.getStatusCode();
							switch (statusCode) {
							case 301: // 重定向
							case 302:
								// Aborting releases the connection held by the redirect response
								// before the next request is sent.
								if (request != null && !request.isAborted()) {
									request.abort();
								}
								Header header = responseHttp
										.getFirstHeader("Location");
								if (header != null && header.getValue() != null) {
									redirectUrl = header.getValue();
								}
								if (redirectUrl == null) {
									request.abort();
								} else {
									request = new HttpGet(redirectUrl);
									times++;
									if (times > 3) {
										return uri;
									}
									Log.e("",
											"retry MediaDownloadManager -- >"
													+ redirectUrl);
									continue; // 跳出当前循环，等待重定向
								}
								break;
							case 200: // 正常状态
								hasRedirect = true;
								HttpEntity entity = responseHttp.getEntity();
								uri = null;
								if (entity != null) {
									InputStream is = null;
									long length = -1;
									try {
										length = entity.getContentLength();
										is = entity.getContent();
										if (is != null) {
											ByteArrayOutputStream content = new ByteArrayOutputStream();
											byte[] sbbuf = new byte[1024];
											int ch;
											while ((ch = is.read(sbbuf)) != -1) {
												content.write(sbbuf, 0, ch);
											}
											content.flush();
											int len = content.size();
											byte[] data = content.toByteArray();
											content.close();
											// The body is cached only when the server sent no
											// positive length or the byte count matches it; length
											// 5000 with 4096 bytes read leaves uri null.
											if (length > 0 && !(len == length)) {
											} else {
												uri = SaveFileManager.instance()
														.writeCacheUri(url, data);
											}
										}
									} catch (OutOfMemoryError e) {
										// too large to buffer, give up on this download
									} finally {
										if (is != null) {
											is.close();
										}
										// Consuming the entity releases the connection back to the
										// client.
										entity.consumeContent();
									}
								}
								break;
							default:
								hasRedirect = true;
								break;
							}
						} catch (IOException e) {
							if (request != null && !request.isAborted()) {
								request.abort();
							}
							return null;
						} catch (IllegalStateException e) {
							e.printStackTrace();
							if (request != null && !request.isAborted()) {
								request.abort();
							}
							return null;
						} catch (Exception e) {
							e.printStackTrace();
							if (request != null && !request.isAborted()) {
								request.abort();
							}
							return null;
						}
					} while (!hasRedirect);
					return uri;
				} finally {
					// Runs on every exit, including the early returns inside the loop.
					compat.close(client);
				}
			}
			return null;
		}
	}

	/**
	 * Holds the manager weakly so queued messages do not keep it alive after released().
	 */
	private static class MyHandler extends Handler {

		WeakReference<MediaDownloadManager> manager = null;

		public MyHandler(MediaDownloadManager audio) {
			manager = new WeakReference<MediaDownloadManager>(audio);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (manager == null || manager.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ADD_QUEUE:
				manager.get().sendDownloadTask((String) msg.obj);
				break;
			case MSG_OBSERVERS:
				// Observable.notifyObservers notifies only when the changed flag is set, so it
				// must be set before each call.
				manager.get().setChanged();
				manager.get().notifyObservers(msg.obj);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool executor
	 * is used to let up to three downloads run at once.
	 */
	private void sendDownloadTask(String url) {
		DownloadTask task = new DownloadTask();
		if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			task.execute(url);
		}
	}

	/**
	 * Notifies through the handler, not directly, and rebuilds the handler if released() cleared
	 * it.
	 */
	private void notifyObservers(BaseDownloadData ud) {
		if (mHandler == null) {
			mHandler = new MyHandler(MediaDownloadManager.instance());
		}
		
		Message msg = mHandler.obtainMessage(MSG_OBSERVERS, ud);
		mHandler.sendMessage(msg);
	}

	/**
	 * Stops the worker and drops the singleton; the next instance() builds a new manager with a
	 * new thread and queue.
	 */
	public static void released() {
		if (instance != null) {
			if (instance.queue != null) {
				instance.queue.close();
			}
			instance.mHandler = null;
			instance = null;
		}
	}
}
