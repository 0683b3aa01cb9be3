/*
 * Downloads zip archives of filter data over HTTP and unpacks them into the filter folder, one
 * `DownloadTask` per url. `download` and `downloadAdv` put the task in `downloadsTask` and push
 * its url to the front of the queue. A background thread in `DownloadQueue` takes urls and starts
 * their tasks, with at most three running at once. When a task ends, `onPostExecute` drops it from
 * the map, records the filter, updates the bar and listener, then frees a slot through
 * `notifyQueue`. The `urlQueue` vector is the monitor for both the waiting thread and the
 * running-task count `mTask`.
 */
package com.zalrano.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zalrano.activity.R;
import com.zalrano.activity.view.MyProgressBar;
import com.zalrano.camera.FilterMarketListener;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.FilterData;
import com.zalrano.oldmodel.ServiceModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FilterDataDownloadManager {
	
	static final int MSG_ADD_QUEUE = 1;
	public static final String TAG = "FilterDataDownloadManager";
	/**
	 * Created on first use by `instance()` and set back to null by `releaseSelf`.
	 */
	private static FilterDataDownloadManager instance = null;
	
	private DownloadQueue queue = null;
	/**
	 * Maps a url to its task from the first request until `onPostExecute` removes it, so repeat
	 * requests for a url in that span reuse one task.
	 */
	private ConcurrentHashMap<String,DownloadTask> downloadsTask = null;
	
	/**
	 * The queue thread starts here, so each manager instance runs its own thread from construction
	 * on.
	 */
	private FilterDataDownloadManager(){
		this.downloadsTask = new ConcurrentHashMap<String, DownloadTask>();
		this.queue = new DownloadQueue();
		this.queue.start();
	}

	
	/**
	 * Gives the named subfolder of the non-video filter folder, or null when the name is empty or
	 * `FileManager` returns no base folder; the subfolder need not exist.
	 */
	public File getAdvFileDir(String advFileDir)
	{
		if(!TextUtils.isEmpty(advFileDir))
		{
			File dir = FileManager.getFilterFile(false);
			if(dir != null)
			{
				return new File(dir,advFileDir);
			}
		}
		return null;
	}
	
	public void deleteAdvFile(String advFileDir)
	{
		File dir = getAdvFileDir(advFileDir);
		if(dir != null && dir.exists())
		{
			FileManager.delete(dir);
		}
	}
	
	/**
	 * Returns the file only when both the subfolder and the file exist on disk, otherwise null.
	 */
	public File getAdvFile(String advFileDir, String name)
	{
		File dir = getAdvFileDir(advFileDir);
		if(dir!= null && dir.exists())
		{
			File file = new File(dir,name);
			if(file != null && file.exists())
				return file;
		}
		return null;
	} 
	
	
	public static FilterDataDownloadManager instance(){
		if(instance == null){
			instance = new FilterDataDownloadManager();
		}
		return instance;
	}
	
	/**
	 * Stops the queue thread and forgets queued urls and tasks; a later `instance()` builds a new
	 * manager with a fresh thread.
	 */
	public static void releaseSelf(){
		if(instance==null){
			return;
		}
		if(instance.queue != null){
			instance.queue.close();
		}
		if(instance.downloadsTask != null){
			instance.downloadsTask.clear();
		}
		instance = null;
	}
	
	/**
	 * Worker that takes urls off `urlQueue` on its own thread and starts their tasks, capping how
	 * many run at once.
	 */
	class DownloadQueue implements Runnable{
	
		private Thread mThread = null;
		/**
		 * Loop flag for `run`; cleared only by `close`, which also wakes the thread so it can see
		 * the change.
		 */
		private boolean mRunnable = false;
		
		private final int MAX_TASK = 3;
		/**
		 * Tasks started and not yet finished: raised in `run` after a successful execute, lowered
		 * by the outer `notifyQueue` from `onPostExecute`.
		 */
		private int mTask = 0;
		private Vector<String> urlQueue = null;
		
		DownloadQueue(){
			this.urlQueue = new Vector<String>();
		}
		
		public void start(){
			this.mRunnable = true;
			this.mThread = new Thread(this);
			this.mThread.start();
		}
		
		/**
		 * Emptying the queue and zeroing `mTask` before the notify means a thread waiting in `run`
		 * wakes, finds `mRunnable` false and leaves its loop.
		 */
		public void close(){
			this.urlQueue.removeAllElements();
			this.mTask = 0;
			this.mRunnable = false;
			this.mThread = null;
			this.notifyQueue();
		}
		
		/**
		 * Moves the url to the front, so the newest request is served first: queue [a, b] with b
		 * added again becomes [b, a].
		 */
		public void addQueueUrl(String url){
			if(this.urlQueue.contains(url)){
				this.urlQueue.remove(url);
			}
			this.urlQueue.add(0,url);
			this.notifyQueue();
		}
		
		public void notifyQueue(){
			synchronized (this.urlQueue) {
				this.urlQueue.notify();
			}
		}
		
		/**
		 * An interrupt is printed and then ignored, so the caller simply loops again.
		 */
		public void waitQueue(){
			synchronized (this.urlQueue) {
				try {
					this.urlQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void run() {
			DownloadTask task = null;
			// While three tasks are running, the thread waits for one to finish (onPostExecute)
			// or for close before taking another url.
			while(this.mRunnable){
				if(mTask >= MAX_TASK){
					this.waitQueue();
				}
				if(!this.mRunnable){
					break;
				}
				synchronized (this.urlQueue) {
					if(this.urlQueue.size() > 0){
						// Taken from index 0, the front where `addQueueUrl` inserts, so urls run
						// newest first.
						String url = this.urlQueue.remove(0);
						if(TextUtils.isEmpty(url)){
							continue;
						}
						task = null;
						// A url whose task has already finished and left the map is skipped.
						if(downloadsTask.containsKey(url)){
							task = downloadsTask.get(url);
						}
						if(task != null){
							try {
								// From Honeycomb on, plain `execute` runs tasks one after another
								// on a serial executor, so the thread pool is needed to get up to
								// three in parallel.
								if(AndroidUtil.VERSION.isSDKHoneyCombLater()){
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,url);
								}else{
									task.execute(url);
								}
								mTask++;
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(mTask >= MAX_TASK){
								try {
									// The wait releases the `urlQueue` lock, so `notifyQueue` from
									// a finished task can lower `mTask` and wake this thread.
									this.urlQueue.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}else{
							// Clears a key that maps to null.
							downloadsTask.remove(url);
						}
					}else{
						// With an empty queue the thread sleeps until `addQueueUrl` or `close`
						// notifies it.
						try {
							this.urlQueue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * A url already known keeps its task and only rebinds data, bar and listener; either way the
	 * url is moved to the front of the queue.
	 */
	public void download(String url,FilterData data,MyProgressBar progressBar,FilterMarketListener listener){
		if(Logger.isLoggingEnabled()){
			Logger.error(TAG, "download "+url);
		}
		DownloadTask task = null;
		if(downloadsTask.containsKey(url)){
			task = downloadsTask.get(url);
		}
		if(task!=null){
			task.bindProgressBar(url,data,progressBar,listener);
			
		}else{
			task = new DownloadTask(url,data,progressBar,listener);
			downloadsTask.put(url, task);
		}
		this.addQueueUrl(url);
	}
	

	/**
	 * Without filter data the task downloads straight away, reports no progress and skips the
	 * result handling in `onPostExecute`. Rebinding an existing task here sets its data to null.
	 */
	public void downloadAdv(String url)
	{
		DownloadTask task = null;
		if(downloadsTask.containsKey(url)){
			task = downloadsTask.get(url);
		}
		if(task!=null){
			task.bindProgressBar(url,null,null,null);
			
		}else{
			task = new DownloadTask(url,null,null,null);
			downloadsTask.put(url, task);
		}
		this.addQueueUrl(url);
	}
	
	
	/**
	 * Only calls the task's own no-argument `cancel`, which drops its listener and bar references;
	 * `id` is not read.
	 */
	public void cancelDownloadTask(int id,String url){
		if(downloadsTask.containsKey(url)){
			DownloadTask task = downloadsTask.get(url);
			if(task != null){
				if(!task.isCancelled()){
					task.cancel();
				}
			}
		}
	}
	
	private void addQueueUrl(String url){
		if(this.queue != null){
			this.queue.addQueueUrl(url);
		}
	}
	
	/**
	 * Runs on the UI thread from `onPostExecute`; the count drops under the queue lock to match
	 * `run`, and the notify lets a waiting thread start the next url.
	 */
	private void notifyQueue(){
		if(this.queue != null){
			synchronized (this.queue.urlQueue) {
				this.queue.mTask--;
			}
			this.queue.notifyQueue();
		}
	}
	
	/**
	 * Fetches one url and unpacks it, reporting progress and the result to weakly held UI objects
	 * so that a finished screen can still be collected.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Boolean>
	{
	    private FilterData data;
	    private WeakReference<MyProgressBar> progressBar = null;
	    private WeakReference<FilterMarketListener> listener;
	    private String url;
	    /**
	     * Highest percentage published so far; `setPublishProgress` never lets it fall.
	     */
	    private int nProgress = 0;
	    public DownloadTask(String url,FilterData data,MyProgressBar progressBar,FilterMarketListener listener)
	    {
	    	nProgress = 0;
			if(progressBar != null){
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			this.bindProgressBar(url,data, progressBar,listener);
	    }
	    
		/**
		 * `data` and `url` are always replaced, even with null, but a null bar or listener keeps
		 * the one bound before.
		 */
		public void bindProgressBar(String url,FilterData data, MyProgressBar progressBar,FilterMarketListener listener){
			this.data = data;
			this.url = url;
			if(listener != null){
				if(this.listener!=null){
					this.listener.clear();
					this.listener = null;
				}
				this.listener = new WeakReference<FilterMarketListener>(listener);
			}
			if(progressBar != null){
				if(this.progressBar != null){
					this.progressBar.clear();
					this.progressBar = null;
				}
				this.progressBar = new WeakReference<MyProgressBar>(progressBar);
			}
		}
		
		public void cancel(){
			if(this.listener != null){
				this.listener.clear();
				this.listener = null;
			}
			if(this.progressBar != null){
				this.progressBar.clear();
				this.progressBar = null;
			}
		}
	
	    @Override
	    protected Boolean doInBackground(String... params) {
	    	String url = params[0];
	    	if(data == null){
	    		return download(url);
	    	}else{
		    	int state = FilterDataManager.checkUploadedState(this.data.isVideo(),this.data.getId(),this.data.getVersion());
		    	if(Logger.isLoggingEnabled()){
		    		Logger.error(TAG, String.valueOf(this.data.getId()+" State is "+state));
					Logger.error(TAG, "url :"+url);
		    	}
		    	switch(state){
			    	case 1:	// no download needed
			    		setPublishProgress(100);
			    		return true;
			    	default:
			    		return download(url);
		    	}
	    	}
	    }	
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	try{
	    		if(!TextUtils.isEmpty(url)){
	    			downloadsTask.remove(url);
	    		}
				if(this.data != null){
					boolean isSuccess = false;
					// Success needs both the download and updateFilterData returning a result.
					if(result && this.data.getId() > 0 && !TextUtils.isEmpty(this.data.getVersion())){
						JSONObject json = FilterDataManager.updateFilterData(data);
						if(json != null){
							isSuccess = true;
							if(ServiceModel.isInstance()) {
								ServiceModel.getInstance().v2_user_filteroperation(String.valueOf(data.getId()), "add");
								ServiceModel.getInstance().v2_effect_zipdownload(data.getGroupsVersion(), url);
							}
						}	
					}
					if(this.progressBar != null){
						MyProgressBar  bar = this.progressBar.get();
						if(bar != null){
							bar.setVisibility(View.GONE);
							if(!isSuccess){
								Program.showToast(R.string.TKN_download_failed);
							}
						}
					}
					if(this.listener != null){
						FilterMarketListener lis = this.listener.get();
						if(lis != null){
							lis.onListener(this.data.getId(), isSuccess);
						}
					}
				}
				// Called on both the normal and the exception path, so the queue slot is freed
				// even if the UI or service calls throw.
				notifyQueue();
	    	}catch(Exception e){
	    	 	notifyQueue();
	    	}
		}
	
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	if(!this.isCancelled()){
	    		if (progressBar == null) {
					return;
				}
	    		MyProgressBar pBar = progressBar.get();
	    		if(pBar != null){
		    		if(pBar.getVisibility() != View.VISIBLE) {
						pBar.setVisibility(View.VISIBLE);
					}
					pBar.setProgress(progress[0]);
	    		}
	    	}
	    }
	    
	    /**
	     * Only the return at the end of the archive yields true; every other exit, failure or
	     * skipped body leaves `isSuccess` false. The outer loop repeats only to follow a redirect.
	     */
	    private boolean download(String url){
	    	boolean isSuccess = false;
	    	if(!TextUtils.isEmpty(url)){
				HttpClient client = ApiCompatibility.getInstance().newHttpClient("zalrano filter");
				HttpGet getRequest = null;
	            HttpParams params = client.getParams();
	            // 20 s to connect and 30 s between reads, in milliseconds.
	            HttpConnectionParams.setConnectionTimeout(params, 20000);
	            HttpConnectionParams.setSoTimeout(params, 30000);
	            AndroidUtil.setHttpProxy(params);
	            getRequest = new HttpGet(url);
				int temp = 0; // set to 1 to give up the download
				int MAX_RETRY_TIMES = 3; // maximum number of redirects followed
				int retryTimes = 0;
				String href = null;
				try {
					while (!isSuccess) {
						try {
							HttpResponse response = client.execute(getRequest);
							// 如果跳转的话，要有此部分处理
							switch (response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK: break; //okay, prcess
							case HttpStatus.SC_MOVED_TEMPORARILY:
							case HttpStatus.SC_MOVED_PERMANENTLY:
								// The first request is aborted before the new `Location` is
								// fetched.
								if (getRequest != null && !getRequest.isAborted()) {
									getRequest.abort();
								}
								Header header = response.getFirstHeader("Location");
								if (header != null && header.getValue() != null) {
									href = header.getValue();
								}
								if (href == null) {
									getRequest.abort();
									continue;
								}
								getRequest = null;
								getRequest = new HttpGet(href);
								retryTimes++;
								// Three redirects are followed; on the fourth, `retryTimes`
								// becomes 4, so `temp` is set and the download gives up.
								if (retryTimes <= MAX_RETRY_TIMES) {
									Log.e("", "retry MediaDownloadManager -- >"+ href);
									continue;
								} else {
									temp = 1;
									break;
								}
							default:
								temp = 1;
								break;
							}
							if (temp == 1) {
								break;
							}
							HttpEntity entity = response.getEntity();
							if (entity != null) {
								// This is -1 when the server sends no length, which turns off
								// progress below.
								long length = entity.getContentLength();
								InputStream is = null;
								try {
									is = entity.getContent();
									if (is != null) {
										ZipInputStream zipin = new ZipInputStream(is); // 输入流的方式
										BufferedInputStream buff = new BufferedInputStream(zipin);
										boolean isVideo = false;
										if(data != null){
											isVideo = data.isVideo();
										}
										// Video filters go to the video filter folder; archives
										// without data, as from `downloadAdv`, go to the non-video
										// one.
										File dir = FileManager.getFilterFile(isVideo);
										if (!dir.exists()) {
											dir.mkdirs(); // 创建文件路径
										}
										File currentFile = null;
										int count = 0;
										if(data == null){
											length = -1; // no progress is reported without filter data
										}
										try {
											for (;;) {
												ZipEntry thisEntry = zipin.getNextEntry();
												if (thisEntry == null) {
													// every entry has been extracted
													return true;
												}
												String entryName = thisEntry.getName(); // 文件名称加上路径
												if(!this.isInsideDir(dir, new File(dir, entryName))){
													continue; // skip entries that resolve outside the filter directory
												}
								
												if(thisEntry.isDirectory()){
													File file = new File(dir,entryName);
													if(!file.exists()) {
														file.mkdirs();
													}
													currentFile = file;
													continue;
												}else{
													// All folders of the entry are created here, as the
													// archive need not hold directory entries.
													int ss = entryName.indexOf("/");
													if(ss>=0){	//有文件夹
														File file = new File(dir,entryName).getParentFile();
														if(!file.exists()) {
															file.mkdirs();
														}
													}
												}
												// Kept in `currentFile` so that a failure while
												// writing removes what this entry created.
												currentFile = new File(dir, entryName); // 建立解压后的存放的路径
												BufferedOutputStream fos = null;
												try {
													fos = new BufferedOutputStream(new FileOutputStream(currentFile));
												} catch (FileNotFoundException ex) {
													ex.printStackTrace();
													// An entry whose file cannot be opened is skipped,
													// and `getNextEntry` moves past its unread bytes.
													continue; // skip this entry
												}
												try {
													byte data[] = new byte[1024];
													for (;;) { // 反正还是一样，写入文件
														int num = buff.read(data);
														if (num == -1) {
															break;
														} else {
															fos.write(data, 0, num);
															if(length > 0){
																// Bytes are scaled by 100 before dividing by the
																// content length. With a length of 2000, the first
																// 1024 bytes give 102400 / 2000 = 51 %, and values
																// over 100 are dropped by `setPublishProgress`.
																count = count + (num * 100);
																this.setPublishProgress((int) ((float) count / (float) length));
															}
														}
													}
												} catch (IOException ex) {
													ex.printStackTrace();
													this.deleteByParentFile(dir, currentFile);
													return false;
												}finally{
													if (fos != null) {
														try {
															fos.close();
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}
											}
										} catch (IOException ex) {
											ex.printStackTrace();
											this.deleteByParentFile(dir, currentFile);
											return false;
										}finally{
											try {
												if (buff != null) {
													buff.close();
												}
												if (zipin != null) {
													zipin.close();
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}finally{
									if (is != null) {
										is.close();
									}
									entity.consumeContent();
								}
							}
							break; // no body, or its extraction cut short: the request is not sent again
						} catch (IOException e) {
							e.printStackTrace();
							if (getRequest != null && !getRequest.isAborted()) {
								getRequest.abort();
							}
							break; // 出错
						} catch (IllegalStateException ie) {
							// incorrect protocol state
							ie.printStackTrace();
							if (getRequest != null && !getRequest.isAborted()) {
								getRequest.abort();
							}
							break; // 出错
						} catch (Exception e) { // may be other exception
							e.printStackTrace();
							if (getRequest != null && !getRequest.isAborted()) {
								getRequest.abort();
							}
							break; // 出错
						} catch (OutOfMemoryError e){
							e.printStackTrace();
							break; // 出错
						}
					}
				} finally {
					// The client is closed on every exit, including the early returns inside the
					// loop.
					ApiCompatibility.getInstance().close(client);
				}
	    	}
	    	return isSuccess;
	    }
	    
	    
	    /**
	     * Publishes only values in 0..100 that are higher than the last one, so a 30 after a 40 is
	     * ignored and the bar never moves back.
	     */
	    public void setPublishProgress(int progress){
	    	if(progress>=0 && progress <= 100){
	    		if(nProgress < progress){
	    			nProgress = progress;
	    			this.publishProgress(nProgress);
	    		}
	    	}
	    }
	    
	    /**
	     * Compares canonical paths, so `../` parts and links are resolved. For the folder `/a/f`,
	     * the entry `../x` becomes `/a/x` and is rejected. The added separator stops `/a/f2` from
	     * passing as inside `/a/f`.
	     */
	    private boolean isInsideDir(File dir, File file) throws IOException {
	    	String base = dir.getCanonicalPath();
	    	String path = file.getCanonicalPath();
	    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	    	return path.equals(base) || path.startsWith(prefix);
	    }
	    
	    /**
	     * On a write failure the whole folder holding the partial file is deleted, not just the
	     * file; a file at the archive's top level, whose folder is the filter folder dir, is
	     * deleted alone.
	     */
	    private void deleteByParentFile(File dir, File file){
	    	if(file != null && file.exists()){
	    		// A folder from a directory entry is deleted itself, since its parent may be the
	    		// filter folder.
	    		if(file.isDirectory() || dir.equals(file.getParentFile())){
	    			FileManager.delete(file);
	    		}else{
	    			FileManager.delete(file.getParentFile());
	    		}
	    	}
	    }
	} 	
}
