/*
 * Keeps a process-wide queue of upload tasks in static state. The main structures are mapping
 * (display maps keyed by DATA_MAP names), modelQueue (id to QueueModel), threadQueue (id to
 * AsynTaskThread) and a DBQueueManager that persists models. executeTask registers and persists a
 * task, notifies observers, and starts a thread while runningCount is below maxRunningNum. update
 * receives thread events, moves entries between statuses, clears finished ones and calls autoGoOn
 * to start waiting entries in list order. Two-step uploads hand step one's result to step two
 * through dependData and the database, and render statuses that arrive early wait in waitStatus.
 * The static helpers also build the JSON-RPC command strings and header sets that the models
 * carry.
 */
package com.zalrano.queue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.jsonrpc.client.JSONRPCRequest;
import com.zalrano.jsonrpc.client.JSONRPCUploadRequest;
import com.zalrano.jsonrpc.client.JSONRPCUploadStatus;
import com.zalrano.library.standard.UploadExtraInfo;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.oldmodel.ServiceModel;
import com.zalrano.queue.ex.StepTwoBundleObject;
import com.zalrano.queue.ex.UploadStepOneModel;
import com.zalrano.queue.ex.UploadStepTwoModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.gvedio.EncodeY4M;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.client.methods.HttpHead;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, and the static synchronized methods share one monitor with update, which
 * locks AsynTaskManagerController.class. The single instance exists to be handed to each new
 * AsynTaskThread and to receive its events through update.
 */
@SuppressLint("NewApi")
public final class AsynTaskManagerController implements Observer {
	
	public static final String TAG = "AsynTaskManager";
	/**
	 * The constructor of the static instance sets this to 1, so one task runs at a time.
	 * executeTask, start and autoGoOn refuse to start when runningCount is at or above it;
	 * startAll returns early only when runningCount is above it.
	 */
	private static int maxRunningNum = 1;
	/**
	 * Raised just before each thread is executed in executeTask and start. Lowered by stop, by
	 * both completeClear overloads (unconditionally), and by errorClear only when a thread was
	 * removed. destoryed resets it to 0.
	 */
	private static int runningCount;
	/**
	 * Set for the length of startAll's loop so that a second call during it returns at once.
	 */
	private static boolean starting;
	public static final boolean FIFO = false;
	public static DBQueueManager dbManager;
	public static AsyntaskManagerListener listener;
	/**
	 * One display map per listed task. The ID key holds the hashed id. executeTask inserts new
	 * maps at index 0 and initMapping appends, so list order decides which entry autoGoOn starts
	 * first.
	 */
	public static ArrayList<Map<String, Object>> mapping = new ArrayList<Map<String, Object>>();
	public static Map<String, QueueModel> modelQueue = new HashMap<String, QueueModel>();
	public static HashMap<String, AsynTaskThread> threadQueue = new HashMap<String, AsynTaskThread>();
	/**
	 * Holds step one's result, keyed by task id. SCUSSES_STEP1 puts it, executeTask removes it to
	 * inject into a step-two model, and COMPLETED removes it.
	 */
	public static Map<String, Object> dependData = new HashMap<String, Object>();//尚待依赖的数据。
	/**
	 * Filled by setWaitStatus(status, id) when no thread exists yet, and emptied for an id by
	 * takeWaitStatus when that id's thread is created.
	 */
	public static Map<String, GL_STATUS> waitStatus = new HashMap<String, GL_STATUS>();//任务登记前到达的渲染状态。
	/**
	 * Every notifyObservers call goes through this object. Observers attach with registerObserver.
	 */
	public static AsynTaskThreadObserverable observable = new AsynTaskThreadObserverable("");
	/**
	 * Built during class initialisation, so the first use of the class creates dbManager from the
	 * application context.
	 */
	private static AsynTaskManagerController instance = new AsynTaskManagerController(1);
	/**
	 * When false, executeTask lists and persists a task but leaves it in STANDBY without starting
	 * a thread.
	 */
	private static boolean autoStart = true;
	
	/**
	 * A single registered listener. It is called while the class monitor is held, from executeTask
	 * and update. For a status change onUpdataStatus comes before onCompleted or onCancelled.
	 */
	public interface AsyntaskManagerListener{
		
		public void onUpdataStatus(Map<String, Object> data, STATUS status);
		
		public void onError(Map<String, Object> updateMap, CODE code, String msg);
		
		public void onCompleted(Map<String, Object> updateMap, Object data);
		
		public void onCancelled(Map<String, Object> updateMap);
	}
	
	/**
	 * Private and used once, by the static instance field.
	 */
	private AsynTaskManagerController(int maxRunningNum) {
		AsynTaskManagerController.maxRunningNum = maxRunningNum;
		dbManager = new DBQueueManager(Program.GetAppContext());
	}
	
	/**
	 * Passes a null mediaUrl, so uuidUrl must be non-empty here or the next method throws
	 * IllegalArgumentException.
	 */
	public final static synchronized AsyncTask<QueueModel, Integer, QueueModel> executeTask(String uuidUrl, QueueModel model) {
		return executeTask(uuidUrl, null, model);
	}
	
	/**
	 * Returns the started AsyncTask, or null whenever no thread is started: duplicate, rejected
	 * step two, manual start, cap reached, or an id already queued.
	 */
	public final static synchronized AsyncTask<QueueModel, Integer, QueueModel> executeTask(String uuidUrl, String mediaUrl, QueueModel model) {
		//每一个任务指定的id，统一为图片的地址，该地址全局唯一。
		if (AndroidUtil.isNull(uuidUrl) && AndroidUtil.isNull(mediaUrl)) {
			// At least one of the two keys must be non-empty, because the task id is hashed from
			// one of them.
			throw new IllegalArgumentException("Argument id is null.");
		}
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, model.toString());
		}
		AsyncTask<QueueModel, Integer, QueueModel> thread = null;
		// The id is the hash of uuidUrl, or of mediaUrl when uuidUrl is empty. A video step one,
		// which passes null for uuidUrl, is therefore keyed by the hash of its media path.
		String id = AndroidUtil.isNull(uuidUrl) ? AndroidUtil.getMd5Hash(mediaUrl) : AndroidUtil.getMd5Hash(uuidUrl);
		Map<String, Object> t_map = model.createMapping();
		boolean valid = true;
		// Checks whether any listed map already has this id. The loop does not break, so it logs
		// once per match.
		for (Map<String, Object> _map : mapping) {
			String str_id = (String) _map.get(DATA_MAP.ID.name());
			if (str_id.equals(id)) {
				if (Logger.isLoggingEnabled()) {
					Log.w(TAG, "mapping contains map" + model.getType().name());
				}
				valid = false;
			}
		}
		if (valid) {
			// A step two whose id has no listed entry has no step one to follow. It is marked
			// FATAL_ERROR, its video cache is deleted and observers are told, but it is never
			// listed or started.
			if (model.getType() == TYPE.UPLOAD_STEP_2) {
				String md_name = (String)t_map.get(DATA_MAP.MEDIA.name());
				// The cache name is the last path segment of the media path: "/a/video/k" gives
				// "k".
				String md5 = md_name.substring(md_name.lastIndexOf("/") + 1);
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, "Completed delete video cache by fatal error: " + md_name + "-" + md5 + "|" + mapping.size());
				}
				FileManager.deleteVideoCacheFile(md5);
				t_map.put(DATA_MAP.STATUS.name(), STATUS.FATAL_ERROR.name());
				t_map.put(DATA_MAP.TYPE.name(), model.getType().name());
				model.updateStatus(STATUS.FATAL_ERROR);
				// The model itself is sent as the notification data.
				notifyObservers(model, t_map);
				
				//针对通过微信，新浪客户端分享的参数错误，添加处理策略。
				isSinaPlugin(t_map);
				return null;
			}
		} else {
			// A step two for an id whose queued model is already a step two is ignored, so
			// repeated submissions start nothing.
			if (modelQueue.containsKey(id) && model.getType() == TYPE.UPLOAD_STEP_2 && modelQueue.get(id).getType() == TYPE.UPLOAD_STEP_2) {
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, "has step2 model.");
				}
				return null;
			}
		}
		//检测是否有依赖数据。将数据注入到model中。
		if (dependData.containsKey(id) && model.getType() == TYPE.UPLOAD_STEP_2) {
			// remove consumes the cached result so that it is used once. A null entry is still
			// injected through setData.
			byte[] cachedata = (byte[]) dependData.remove(id);
			if (cachedata == null) {
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, "depend data is null by id- " + id + ".");
				}
			}
			model = new UploadStepTwoModel.Builder((UploadStepTwoModel) model).setData(cachedata).build();
		}
	
		//添加到操作map中，通知观察者数据状态。
		if (dbManager != null) {
			// Runs even when the id is already queued. A step two submitted while its step one is
			// still queued is therefore stored in the database without being listed, and
			// repleaseStep2Model finds it there once step one succeeds.
			dbManager.add(id, model);
		} else {
			dbManager= new DBQueueManager(Program.GetAppContext());
			dbManager.add(id, model);
		}
		// Forces the ID key to the hashed id, whatever createMapping stored there.
		if (!t_map.get(DATA_MAP.ID.name()).equals(id)) {
			t_map.put(DATA_MAP.ID.name(), id);
		}
		// Only an id with no queued model is registered. Otherwise control goes to the else
		// branch, which at most flags an error.
		if (!modelQueue.containsKey(id)) {
			boolean contains = false;
			// The id can be listed without a queued model, for example a step-one entry whose
			// model was cleared after SCUSSES_STEP1. In that case the existing map object is
			// reused, so references held by observers stay current.
			for (Map<String, Object> _map : mapping) {
				String _id = (String)_map.get(DATA_MAP.ID.name());
				if (_id.equals(id)) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				// New entries go to the front, ahead of older ones.
				mapping.add(0, t_map);
			} else {
				for (Map<String, Object> _map : mapping) {
					String _id = (String)_map.get(DATA_MAP.ID.name());
					if (_id.equals(id)) {
						if (Logger.isLoggingEnabled()) {
							Log.w(TAG, "mapping contains map" + model.getType().name());
						}
						
						_map.put(DATA_MAP.SUPPLEMENT.name(), t_map.get(DATA_MAP.SUPPLEMENT.name()));
						t_map = _map;
						break;
					}
				}
			}
			
			t_map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
			t_map.put(DATA_MAP.TYPE.name(), model.getType().name());
			if (listener != null) {
				listener.onUpdataStatus(t_map, STATUS.STANDBY);
			}
			// Observers are notified before the model is put into modelQueue.
			notifyObservers(t_map);
			modelQueue.put(id, model);
			
			// The entry stays listed and persisted. start, startAll or autoGoOn can run it later.
			if (!autoStart) {
				//如果不立刻开始的话，则将状态置为STATUS_STANDBY。等待用户手动启动，或者自动重启。
				t_map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
				return null;
			}
			
			//判断是否达到线程数上限。
			if (runningCount >= maxRunningNum) {
				return null;
			}
			
			// Video step tasks (isUploadStep) use the stored video upload address and all others
			// use the general one, each with a built-in default. lockable decides whether the
			// thread waits for a render status.
			AsynTaskThread task = AsynTaskThread.newInstance(id, isUploadStep(model)?SharedDatabase.getInstance().getDBString(SharedDatabase.DB_QUEUE_VIDEO_UPLOAD_URL, "https://video.upload.example/app/index.php"):SharedDatabase.getInstance().getDBString(SharedDatabase.DB_QUEUE_UPLOAD_URL, "https://api.upload.example/app/index.php"), instance, lockable(model, STATUS.STANDBY));
			threadQueue.put(id, task);
			// Must follow the threadQueue put, so that a render status which arrived before
			// registration reaches this new thread.
			takeWaitStatus(id, task, lockable(model, STATUS.STANDBY));
			// Counted before execution, so a failing start still holds a slot until a clear helper
			// releases it.
			runningCount++;
			// From Honeycomb on, execute() runs tasks one after another, so the thread-pool
			// executor is chosen to let tasks run in parallel.
			if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
				thread = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model);
			} else {
				thread = task.execute(model);
			}
		} else {
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "UpdateStep1 is exist.");
			}
			// The id is already queued. Only a supplement whose bIsSinaPlugin flag is set changes
			// anything: the map is marked ERROR and observers are told.
			String supplement = (String) t_map.get(DATA_MAP.SUPPLEMENT.name());
			Log.e("TAG", "sina::"+supplement);
			if (supplement!=null) {
				UploadExtraInfo tmp = new UploadExtraInfo();
				try {
					tmp.convert(new JSONObject(supplement));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (tmp.bIsSinaPlugin) {
					t_map.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
					notifyObservers(t_map);
				}
			}
		}
		return thread;
	}
	
	/**
	 * 该方法用户初始化任务仓库。
	 * @param uid
	 */
	public final static synchronized int initMapping(String uid) {
		// Rebuilds the in-memory queue for uid from the database. It clears mapping, threadQueue,
		// modelQueue and dependData, but leaves runningCount and waitStatus as they are. Every
		// restored entry is listed as ERROR, so startAll or start has to restart it. Returns the
		// number of restored models.
		if (dbManager == null) {
			dbManager = new DBQueueManager(Program.GetAppContext());
		}
		Map<String, QueueModel> map_data = dbManager.get(uid);
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + ".initMapping(" + uid + ")" + " - " + map_data.size());
		}
		if (mapping != null) {
			mapping.clear();
		} else {
			mapping = new ArrayList<Map<String, Object>>();
		}
		if (threadQueue != null) {
			threadQueue.clear();
		} else {
			threadQueue = new HashMap<String, AsynTaskThread>();
		}
		if (modelQueue != null) {
			modelQueue.clear();
		} else {
			modelQueue = new HashMap<String, QueueModel>();
		}
		if (dependData != null) {
			dependData.clear();
		} else {
			dependData = new HashMap<String, Object>();
		}
		
		// modelQueue is filled first, and entries dropped below are removed again by
		// sinaPluginClear. The returned count therefore excludes video tasks whose cache is gone.
		modelQueue.putAll(map_data);
		for (String id : map_data.keySet()) {
			QueueModel model = map_data.get(id);
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + ".initMapping(" + uid + ")" + " - " + model.getType() + "-" + model.getClassName());
			}
			switch (model.getType()) {
				case UPLOAD3:
					// UPLOAD3 uses the big image as icon and the audio as media.
					UploadQueueModel3 tmp_model3 = (UploadQueueModel3) model;
					Map<String, Object> map3 = createDefaultMapping(tmp_model3.getBigImgUrl(), tmp_model3.getAudioUrl());
					map3.put(DATA_MAP.ID.name(), id);
					map3.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
					map3.put(DATA_MAP.TYPE.name(), tmp_model3.getType().name());
					map3.put(DATA_MAP.SUPPLEMENT.name(), tmp_model3.getSupplement());
					mapping.add(map3);
				break;
				case UPLOAD_STEP_1:
					UploadStepOneModel stepone = (UploadStepOneModel) model;
					Map<String, Object> step1mapping = createDefaultMapping(stepone.getImgUrl(), stepone.getMediaUrl());
					step1mapping.put(DATA_MAP.ID.name(), id);
					step1mapping.put(DATA_MAP.TYPE.name(), stepone.getType().name());
					step1mapping.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
					step1mapping.put(DATA_MAP.DESCRIPTION.name(), stepone.getDescription());
					step1mapping.put(DATA_MAP.SUPPLEMENT.name(), stepone.getSupplement());
					step1mapping.put(DATA_MAP.MEDIA_TYPE.name(), stepone.getMediaType().name());
					if (Logger.isLoggingEnabled()) {
						Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + ".initMapping(" + uid + ")" + " - " + stepone.getMediaUrl());
					}
					// A video step one whose cache file is gone is not listed; sinaPluginClear
					// drops it from modelQueue and the database.
					if(stepone.getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO){
						if (!FileManager.hasVideoCacheFile(stepone.getMediaUrl())) {
							sinaPluginClear(id);//清理数据库。
							break;
						}
					}
					mapping.add(step1mapping);
				break;
				case UPLOAD_STEP_2:
					UploadStepTwoModel option = (UploadStepTwoModel) model;
					Map<String, Object> step2mapping = createDefaultMapping(option.getImgUrl(), option.getMediaUrl());
					step2mapping.put(DATA_MAP.ID.name(), id);
					step2mapping.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
					step2mapping.put(DATA_MAP.TYPE.name(), option.getType().name());
					// A restored step two starts at progress 80, not 0.
					step2mapping.put(DATA_MAP.PROGRESS.name(), 80);
					step2mapping.put(DATA_MAP.DESCRIPTION.name(), option.getDescription());
					step2mapping.put(DATA_MAP.SUPPLEMENT.name(), option.getSupplement());
					step2mapping.put(DATA_MAP.MEDIA_TYPE.name(), option.getMediaType().name());
					if(option.getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO){
						if (!FileManager.hasVideoCacheFile(option.getMediaUrl())) {
							sinaPluginClear(id);//清理数据库。
							break;
						}
					}
					mapping.add(step2mapping);
				break;
				case UPLOAD_COMMENT_VOICE:
				case UPLOAD_CHAT_MESSAGE:
				case UPLOAD_BG:
				case AVATOR:
					UploadQueueModel tmp_model = (UploadQueueModel) model;
					// These single-file uploads have an icon but no media path.
					Map<String, Object> _map = createDefaultMapping(tmp_model.getBigImgUrl(), null);
					_map.put(DATA_MAP.ID.name(), id);
					_map.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
					_map.put(DATA_MAP.TYPE.name(), tmp_model.getType().name());
					_map.put(DATA_MAP.SUPPLEMENT.name(), tmp_model.getSupplement());
					mapping.add(_map);
				break;
			// Types not handled here are not listed but stay in modelQueue, so the returned count
			// includes them.
			default:
				break;
			}
		}
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + ".initMapping(" + uid + ")" + " - " + modelQueue.size() + " - " + mapping.size());
		}
		return modelQueue.size();
	}
	
	public final static STATUS checkStatus(String id) {
		// Not synchronized. Returns the status of the first map with this id. An id that is not
		// listed counts as COMPLETE, because completed and cancelled entries are removed from
		// mapping.
		Iterator<Map<String, Object>> iter = mapping.iterator();
		while(iter.hasNext()){
			Map<String, Object> _map = iter.next();
			String newid = (String)_map.get(DATA_MAP.ID.name());
			if(newid.equals(id)){
				return STATUS.valueOf((String) _map.get(DATA_MAP.STATUS.name()));
			}
		}
		return STATUS.COMPLETE;
	}
	
	/**
	 * 只有那些准备开始的任务，才能够绑定观察者，来接受当前任务的进度状态。
	 * @param map
	 * @param pb
	 */
	public final static synchronized void bindProgerss(Map<String, Object> map, ProgressBar pb) {
		if (map != null) {
			String id = (String) map.get(DATA_MAP.ID.name());
			AsynTaskThread thread = threadQueue.get(id);
			if(thread != null){
				thread.setProgressBar(pb);
			}
		}
	}
	
	public final static synchronized void start(Map<String, Object> map) {
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "start : " + map.get(DATA_MAP.STATUS.name()) + " - running " + runningCount);
		}
		// At the cap the call returns without touching the map.
		if (runningCount >= maxRunningNum) {
			return;
		}
		String id = (String) map.get(DATA_MAP.ID.name());
		// Read before the next steps overwrite it with STANDBY. lockable below needs the caller's
		// status; after startAll it is RESTART, so a restarted video step one does not lock.
		STATUS status = STATUS.valueOf((String) map.get(DATA_MAP.STATUS.name()));
		// lastIndexOf compares maps by content, so an equal copy finds the listed map. Otherwise
		// the passed map is updated instead.
		int index = mapping.lastIndexOf(map);
		Map<String, Object> t_map = null;
		if (index != -1) {
			t_map = mapping.get(index);
		} else {
			//说明仓库中没有相应的数据格式。
			t_map = map;
		}
		t_map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
		t_map.put(DATA_MAP.BUTTON.name(), 1);
		t_map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id);
		notifyObservers(t_map);
		QueueModel queuemodel = modelQueue.get(id);
		if (queuemodel == null) {
			//说明当前任务并没有持久化。动态处理。
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "QueueModel not exist.");
			}
			t_map.put(DATA_MAP.BUTTON.name(), 2);
			t_map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id + " - data error");
			// A step two without a model keeps its previous status; every other type becomes
			// ERROR.
			if (TYPE.valueOf((String) t_map.get(DATA_MAP.TYPE.name())) != TYPE.UPLOAD_STEP_2) {
				t_map.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
			}
		} else {
			if (threadQueue.containsKey(id)) {
				//说明该线程还在继续运行。
				AsynTaskThread thread = threadQueue.get(id);
				// An AsyncTask can execute only once, so only a thread that has not started yet is
				// reused. A running or finished thread is left alone.
				if (thread.getStatus() == AsyncTask.Status.PENDING) {
					runningCount++;
					if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
						thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queuemodel);
					} else {
						thread.execute(queuemodel);
					}
				}
			} else {
				// Creates a fresh thread, the same way as executeTask.
				AsynTaskThread task = AsynTaskThread.newInstance(id, isUploadStep(queuemodel)?SharedDatabase.getInstance().getDBString(SharedDatabase.DB_QUEUE_VIDEO_UPLOAD_URL, "https://video.upload.example/app/index.php"):SharedDatabase.getInstance().getDBString(SharedDatabase.DB_QUEUE_UPLOAD_URL, "https://api.upload.example/app/index.php"), instance, lockable(queuemodel, status));
				threadQueue.put(id, task);
				takeWaitStatus(id, task, lockable(queuemodel, status));
				runningCount++;
				if (AndroidUtil.VERSION.isSDKHoneyCombLater()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queuemodel);
				} else {
					task.execute(queuemodel);
				}
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, "start running - " + runningCount + " - ");
				}
			}
		}
	}
	
	public final static void startAll() {
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "init startAll()" + runningCount + " - Max - " + maxRunningNum + " - ");
		}
		// Returns early only when runningCount is above the cap; equal to the cap still lets the
		// loop mark entries.
		if (runningCount > maxRunningNum) {
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "Thread is exist.");
			}
			return;
		}
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "running - " + runningCount);
		}
		// Not synchronized; this flag stops a second startAll while one is running.
		if (starting) {
			if (Logger.isLoggingEnabled()) {
				Log.e(TAG, "Double Click startAll().");
			}
			return;
		}
		starting = true;
		for (Map<String, Object> t_map : mapping) {
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "running count - " + runningCount);
			}
			
			STATUS status = STATUS.valueOf((String) t_map.get(DATA_MAP.STATUS.name()));
			switch (status) {
				case STANDBY:
				case CANCELLED:
				case ERROR:
				case TIMEOUT:
					// Every restartable entry becomes RESTART, even past the cap. autoGoOn later
					// starts RESTART entries. For example, with a cap of 1 and three ERROR
					// entries, the first is started and the other two wait as RESTART.
					t_map.put(DATA_MAP.STATUS.name(), STATUS.RESTART.name());
					if (runningCount < maxRunningNum) {
						start(t_map);
					}
				break;
			default:
				break;
			}
		}
		starting = false;
	}
	
	public final synchronized static AsynTaskThread stop(Map<String, Object> map) {
		// The entry stays listed and its model stays queued, so start can run it again.
		String id = (String) map.get(DATA_MAP.ID.name());
		AsynTaskThread thread = threadQueue.get(id);
		int index = mapping.lastIndexOf(map);
		Map<String, Object> t_map = null;
		if (index != -1){
			t_map = mapping.get(index);
		} else {
			//说明仓库中没有相应的数据格式。
			t_map = map;
		}
		t_map.put(DATA_MAP.BUTTON.name(), 0);
		t_map.put(DATA_MAP.PROGRESS.name(), 0);
		t_map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id);
		notifyObservers(t_map);
		if (thread != null) {
			// Only a task that has a thread releases a slot here. The removed thread is returned,
			// or null.
			thread.cancel(true);
			runningCount--;
		}
		return threadQueue.remove(id+"");
	}
	
	public final synchronized static boolean cancel(Map<String, Object> map) {
		//清理数据库。
		if (mapping.remove(map)) {
			String id = (String) map.get(DATA_MAP.ID.name());
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, AsynTaskManagerController.class.getName() + ".cancel() - Thread : " + id  + "- media" + map.get(DATA_MAP.MEDIA.name()));
			}
			AsynTaskThread thread = threadQueue.get(id);
			if (thread != null) {
				thread.cancel(true);
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, AsynTaskManagerController.class.getName() + ".cancel() - Thread : " + thread.getId() + " Cancelled:" + thread.isCancelled());
				}
				String md_name = (String) map.get(DATA_MAP.MEDIA.name());
				if (md_name != null) {
					// The cache name is the media path's last segment. Only the two webm outputs
					// are deleted here, and only for a task that has a thread.
					String md5 = md_name.substring(md_name.lastIndexOf("/") + 1);
					if (!AndroidUtil.isNull(md5)) {
						if (Logger.isLoggingEnabled()) {
							Log.d(TAG, "Completed delete video cache by cancel method c: " + md_name + "-" + md5 + "|" + mapping.size());
						}
						FileManager.deleteVideoCacheFile(md5, "out.webm");
						FileManager.deleteVideoCacheFile(md5, "outf.webm");
					}
				}
			}
			// completeClear always decrements runningCount, so it is used only when a thread was running.
			if (thread != null) {
				completeClear(id);
			} else {
				sinaPluginClear(id);
			}
			
			//清理过期的数据，需要通知上游。
			notifyObservers(map);
			// Observers receive the removed map, so they can drop it too.
			return true;
		}
		return false;
	}
	
	private synchronized static boolean cancel(String id) {
		// Returns at the first match, so the list is not changed while the loop runs.
		for (Map<String, Object> map : mapping) {
			String _id = (String) map.get(DATA_MAP.ID.name());
			if (_id.equals(id)) {
				return cancel(map);
			}
		}
		return false;
	}
	
	public synchronized static boolean cancel(String uuidUrl, String imgThumbnailUrl) {
		Logger.warn(TAG, "cancel" + imgThumbnailUrl);
		String id = "";
		// Mirrors the id rules of uploadStepOne. With a null uuidUrl, imgThumbnailUrl must be the
		// mediaURI that was passed for the video, so that the hash of FileManager.getFile("video",
		// ...) matches.
		id = AndroidUtil.isNull(uuidUrl) ? AndroidUtil.getMd5Hash(FileManager.getFile("video", imgThumbnailUrl).toString()) : AndroidUtil.getMd5Hash(uuidUrl);
		Logger.warn(TAG, "cancel-"+id);
		return cancel(id);
	}
	
	public final synchronized static void autoGoOn(Map<String, Object> m) {
		// expId is the entry that just finished. It stays empty when m is null.
		String expId = "";
		if (m != null) {
			expId = (String) m.get(DATA_MAP.ID.name());
		}
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "auto go on." + runningCount + "-" + maxRunningNum + "-mapping-" + mapping.size() + "-queue-" + modelQueue.size());
		}
		Iterator<Map<String, Object>> iter = mapping.iterator();
		// runningCount is checked again after every start, so no more than the cap is filled.
		while (iter.hasNext() && runningCount < maxRunningNum) {
			Map<String, Object> map = iter.next();
			String id = (String) map.get(DATA_MAP.ID.name());
			// Entries that already have a thread are skipped.
			if (threadQueue.get(id) != null) {
				continue;
			}
			// The finished entry is skipped unless it is now a step two. After SCUSSES_STEP1 the
			// same map, retyped to UPLOAD_STEP_2, can start at once.
			if (id.equals(expId) && TYPE.valueOf((String)map.get(DATA_MAP.TYPE.name())) != TYPE.UPLOAD_STEP_2) {
				continue;
			}
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "auto go on." + map.get(DATA_MAP.TYPE.name()) + "-" + map.get(DATA_MAP.STATUS.name()));
			}
			// Only waiting statuses are started. ERROR, TIMEOUT and the final or running states
			// need startAll or start.
			switch (STATUS.valueOf((String)map.get(DATA_MAP.STATUS.name()))) {
				case RESTART:
				case STANDBY:
				case START:
				case CANCELLED:
					start(map);
				break;
				case ERROR:
				case COMPLETE:
				case FATAL_ERROR:
				case TIMEOUT:
				case PRETREATMENT:
				case RUNNING:
				default:
				break;
			}
		}
	}
	
	/**
	 * Handles events from AsynTaskThreadObserverable sources under the class monitor. The event's
	 * id selects the display map, a non-negative progress is copied into it, and the code picks
	 * the status change, listener calls, clearing and follow-up autoGoOn. Events for ids no longer
	 * listed are ignored.
	 */
	@Override
	public final void update(Observable observable, Object data) {
		synchronized (AsynTaskManagerController.class) {
			if (observable instanceof AsynTaskThreadObserverable) {
				if (data instanceof AsynTaskThreadObserverableModel) {
					String id = ((AsynTaskThreadObserverable) observable).getId();
					AsynTaskThreadObserverableModel model = (AsynTaskThreadObserverableModel)data;
					if (Logger.isLoggingEnabled()) {
						Log.d(TAG, "CODE:" + model.getCode().name() + " -- " + model.toString());
					}
					Map<String, Object> map = null;
					// Scans from the end and keeps map non-null only on a match.
					for (int i = mapping.size() - 1; i >= 0; i--) {
						map = mapping.get(i);
						String _id = (String) map.get(DATA_MAP.ID.name());
						if (!_id.equals(id)) {
							map = null;
							continue;
						}
						int tmpPro = model.getProgress();
						// A negative progress leaves the stored value unchanged.
						if (tmpPro >= 0) {
							map.put(DATA_MAP.PROGRESS.name(), tmpPro);
						}
						break;
					}
					if (map == null) {
						//任务已经被取消掉了。
						if (Logger.isLoggingEnabled()) {
							Log.d(TAG, "update map is null");
						}
						return;
					}
					switch (model.getCode()) {
						case READY:
							map.put(DATA_MAP.PROGRESS.name(), 0);
							map.put(DATA_MAP.BUTTON.name(), 1);
							map.put(DATA_MAP.STATUS.name(), STATUS.START.name());
							notifyObservers(model.getData(), map);
						break;
						// Step one succeeded. The same entry becomes a STANDBY step two and its
						// result is cached in dependData for a step two that is submitted later.
						case SCUSSES_STEP1:
							map.put(DATA_MAP.PROGRESS.name(), map.get(DATA_MAP.PROGRESS.name()));
							map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
							map.put(DATA_MAP.TYPE.name(), TYPE.UPLOAD_STEP_2.name());
							
							if (listener != null) {
								listener.onUpdataStatus(map, STATUS.STANDBY);
								listener.onCompleted(map, model.getData());
							}
							
							//做依赖数据处理，做好缓存。
							dependData.put(id, model.getData());
							String uid = null;
							try {
								// uid must be read before completeClear removes the model. With no
								// queued model it stays null and is passed to dbManager.get as is.
								uid = modelQueue.get(id).getUid();
							} catch (NullPointerException e) {
							}
							
							// Releases step one's slot and queued model and deletes its record by
							// id and type.
							completeClear(id, TYPE.UPLOAD_STEP_2);
							// Loads a step two already stored for this id, fills in the result,
							// and queues it so that autoGoOn can start it.
							if (!repleaseStep2Model(id, uid, (byte[]) model.getData(), map) && Logger.isLoggingEnabled()) {
								Log.d(TAG, "model replease error, data is null or other.");
							}
							autoGoOn(map);
							notifyObservers(model.getData(), map);
						break;
						case COMPLETED:
							map.put(DATA_MAP.PROGRESS.name(), map.get(DATA_MAP.PROGRESS.name()));
							map.put(DATA_MAP.STATUS.name(), STATUS.COMPLETE.name());
							map.put(DATA_MAP.BUTTON.name(), 2);
							// Completion is handled only while the entry is still listed.
							if (mapping.remove(map)) {
								if (listener != null) {
									listener.onUpdataStatus(map, STATUS.COMPLETE);
									listener.onCompleted(map, model.getData());
								}
								if (map.get(DATA_MAP.TYPE.name()).equals(TYPE.UPLOAD_STEP_2.name())) {
									Object obj = dependData.remove(id);
									String md_name = (String) map.get(DATA_MAP.MEDIA.name());
									if (md_name != null) {
										// For a video step two, both webm outputs are copied out
										// of the media directory and MEDIA is pointed at the copy,
										// preferring f2 over f1. Only then is the cache directory
										// deleted.
										if (md_name.contains("video")) {
											String md5 = md_name.substring(md_name.lastIndexOf("/") + 1);
											if (Logger.isLoggingEnabled()) {
												Log.d(TAG, "Completed delete video cache : " + md_name + "-" + md5 + "|" + mapping.size());
											}
											Map<String, Object> _tmap = map;
											File f1 = FileManager.getVideoOutFile(md5, "outf_webm");
											File f2 = FileManager.getVideoOutFile(md5, "out_webm");
											FileManager.copy(md_name + "/" + "outf.webm", f1);
											FileManager.copy(md_name + "/" + "out.webm", f2);
											if (f2 != null && f2.exists()) {
												if (_tmap != null) {
													_tmap.put(DATA_MAP.MEDIA.name(), f2.getAbsolutePath());
												}
											} else if (f1 != null && f1.exists()) {
												if (_tmap != null) {
													_tmap.put(DATA_MAP.MEDIA.name(), f1.getAbsolutePath());
												}
											}
											FileManager.deleteVideoCacheFile(md5);
										}
									}
									
									if (obj != null) {
										if (Logger.isLoggingEnabled()) {
											Log.d(TAG, "dependData delete " + obj + " -- " + mapping.size());
										}
									}
								}
									
									if (Logger.isLoggingEnabled()) {
										Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + " -Completed- " + model.getId() + " - " + model.getMessage() + " - " + model.getData());
									}
									//任务已经完成，清理掉模型和线程数据，完成数据库存储的数据。
									completeClear(id);
									if (Logger.isLoggingEnabled()) {
										Log.d(TAG, AsynTaskManagerController.class.getSimpleName() + " -Completed- " + map.get(DATA_MAP.TYPE.name()) + " - " + map.get(DATA_MAP.STATUS.name()) + " - " + map.get(DATA_MAP.MEDIA.name()) + " - running count:" + runningCount);
									}
									autoGoOn(map);
									//通知完成事件。从表示上来看，任务已经完成了。
									NotifyModel mNotifyModel = notifyObservers(model.getData(), map);
									if (mNotifyModel != null && ServiceModel.isInstance()) {
										ServiceModel.getInstance().configShareToWeixin(mNotifyModel);
									}
							}
						break;
						case SOCKET_TIME_OUT:
							// PROGRESS is set twice, and the later value 50 is what a timed-out
							// entry shows.
							map.put(DATA_MAP.PROGRESS.name(), 0);
							map.put(DATA_MAP.BUTTON.name(), 0);
							map.put(DATA_MAP.STATUS.name(), STATUS.TIMEOUT.name());
							map.put(DATA_MAP.PROGRESS.name(), 50);
							// Only the thread and its slot are released. The model stays queued
							// and persisted, and startAll restarts TIMEOUT entries.
							errorClear(id);
							autoGoOn(map);
							notifyObservers(model.getData(), map);
							if (listener != null) {
								listener.onError(map, model.getCode(), model.getMessage());
							}
						break;
						case CANCELLED:
							// Skipped when cancel(map) already removed the entry.
							if (mapping.remove(map)) {
								map.put(DATA_MAP.PROGRESS.name(), 0);
								map.put(DATA_MAP.BUTTON.name(), 0);
								map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id + "- Cancelled!");
								map.put(DATA_MAP.STATUS.name(), STATUS.CANCELLED.name());
								if (Logger.isLoggingEnabled()) {
									Log.d(TAG, "Completed cancel video cache : " + mapping.size());
								}
								
								notifyObservers(model.getData(), map);
								if (listener != null) {
									listener.onUpdataStatus(map, STATUS.CANCELLED);
									listener.onCancelled(map);
								}
								
								String md_name = (String) map.get(DATA_MAP.MEDIA.name());
								// MEDIA is null for entries without media, and then no cache is
								// deleted.
								if (md_name != null) {
									String md5 = md_name.substring(md_name.lastIndexOf("/") + 1);
									if (Logger.isLoggingEnabled()) {
										Log.d(TAG, "Completed delete video cache by cancel : " + md_name + "-" + md5 + "|" + mapping.size());
									}
									// Deletes the whole video cache for the media's last segment,
									// not just the webm outputs.
									FileManager.deleteVideoCacheFile(md5);
								}
								
								// Only the thread and its slot are released here. The model stays
								// in modelQueue and the database.
								errorClear(id);
								autoGoOn(map);
							}
						break;
						case PRETREATMENT:
							map.put(DATA_MAP.PROGRESS.name(), 0);
							map.put(DATA_MAP.BUTTON.name(), 1);
							map.put(DATA_MAP.STATUS.name(), STATUS.PRETREATMENT.name());
							notifyObservers(model.getData(), map);
						break;
						case RUNNING:
							map.put(DATA_MAP.STATUS.name(), STATUS.RUNNING.name());
							notifyObservers(model.getData(), map);
						break;
						case UNKNOW:
						case NOT_MATCH_MODEL_CLASS:
						case RSP_ZERO:
							// These failures mark the entry ERROR and keep its model, so startAll
							// or start can retry it.
							map.put(DATA_MAP.PROGRESS.name(), 0);
							map.put(DATA_MAP.BUTTON.name(), 0);
							map.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
							errorClear(id);
							autoGoOn(map);
							notifyObservers(model.getData(), map);
							if (listener != null) {
								listener.onError(map, model.getCode(), model.getMessage());
							}
						break;
						case NOT_FOUND_IMAGE_FROM_URI:
							map.put(DATA_MAP.PROGRESS.name(), 0);
							map.put(DATA_MAP.BUTTON.name(), 0);
							map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id + "- Not found image!");
							map.put(DATA_MAP.STATUS.name(), STATUS.ERROR.name());
							
							// As above, the model is kept for a retry and the listener gets a
							// fixed message.
							errorClear(id);
							
							autoGoOn(map);
							notifyObservers(model.getData(), map);
							if (listener != null) {
								listener.onError(map, CODE.NOT_FOUND_IMAGE_FROM_URI, "Not found image!");
							}
						break;
						case Y4M_ENC_ERROR:
							// An encoding failure is final: the entry is removed, completeClear
							// deletes the model, and nothing retries it.
							if (mapping.remove(map)) {
								map.put(DATA_MAP.PROGRESS.name(), 0);
								map.put(DATA_MAP.BUTTON.name(), 0);
								map.put(DATA_MAP.DESCRIPTION.name(), "hello" + id + "- Cancelled!");
								map.put(DATA_MAP.STATUS.name(), STATUS.FATAL_ERROR.name());
								if (Logger.isLoggingEnabled()) {
									Log.d(TAG, "Completed cancel video cache y4m_enc_error: " + mapping.size());
								}
								
								notifyObservers(model.getData(), map);
								if (listener != null) {
									listener.onUpdataStatus(map, STATUS.FATAL_ERROR);
									listener.onError(map, CODE.Y4M_ENC_ERROR, "Y4M encoding error");
								}
								completeClear(id);
								autoGoOn(map);
							}
						break;
					// Other codes change nothing beyond the progress copied above.
					default:
					break;
					}
				}
			}
		}
	}
	
	/**
	 * Removes the entry from all three structures and from the database. It neither cancels a
	 * running thread nor changes runningCount.
	 */
	public final synchronized static void deleteMapping(Map<String, Object> map) {
		String key = (String)map.get(DATA_MAP.ID.name());
		mapping.remove(map);
		threadQueue.remove(key);
		modelQueue.remove(key);
		if (dbManager != null) {
			dbManager.delete(key);
		} else {
			dbManager = new DBQueueManager(Program.GetAppContext());
			dbManager.delete(key);
		}
	}
	
	/**
	 * Always lowers runningCount, so it may be called only for a task that holds a running slot.
	 */
	private final synchronized static void completeClear(String id) {
		threadQueue.remove(id);
		modelQueue.remove(id);
		if (dbManager != null) {
			dbManager.delete(id);
		} else {
			dbManager = new DBQueueManager(Program.GetAppContext());
			dbManager.delete(id);
		}
		runningCount--;
	}
	
	/**
	 * Same as the one-argument form, but passes the type on to DBQueueManager.delete.
	 */
	private final synchronized static void completeClear(String id, TYPE type) {
		threadQueue.remove(id);
		modelQueue.remove(id);
		if (dbManager != null) {
			dbManager.delete(id, type);
		} else {
			dbManager = new DBQueueManager(Program.GetAppContext());
			dbManager.delete(id, type);
		}
		runningCount--;
	}
	
	/**
	 * Lowers runningCount only if a thread was removed, so a repeated call cannot push the count
	 * too low.
	 */
	private final synchronized static void errorClear(String id) {
		AsynTaskThread thread = threadQueue.remove(id);
		if (thread != null) {
			runningCount--;
		}
	}
	
	/**
	 * Like completeClear without touching runningCount, for entries that hold no slot.
	 */
	private final synchronized static void sinaPluginClear(String id) {
		threadQueue.remove(id);
		modelQueue.remove(id);
		if (dbManager != null) {
			dbManager.delete(id);
		} else {
			dbManager = new DBQueueManager(Program.GetAppContext());
			dbManager.delete(id);
		}
	}
	
	/**
	 * Resets mapping, both queues and the count. dependData, waitStatus, dbManager and any running
	 * threads are left untouched.
	 */
	public final synchronized static void destoryed() {
		if (mapping != null) {
			mapping.clear();
		}
		if (threadQueue != null) {
			threadQueue.clear();
		}
		if (modelQueue != null) {
			modelQueue.clear();
		}
		runningCount = 0;
	}
	
	/**
	 * Scans from the end of the list and returns the icon of the last upload-type entry, whatever
	 * its status. Entries with a malformed TYPE are skipped, and null is returned when none
	 * qualifies.
	 */
	public final static String getLatestFailedUri() {
		try {
			int tasks = mapping.size();
			if (tasks > 0) {
			for (int i = tasks - 1; i >= 0; i--) {
				Map<String, Object> map = mapping.get(i);
				try {
					TYPE type = TYPE.valueOf((String) map.get(DATA_MAP.TYPE.name()));
					if (isUpload(type)) {
						return (String) map.get(DATA_MAP.ICON.name());
					}
				} catch (Exception e) {
					
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the first listed upload-type entry that has a thread, or null.
	 */
	public final static Map<String, Object> getFirst() {
		Iterator<Map<String, Object>> iter = mapping.iterator();
		while(iter.hasNext()){
			Map<String, Object> map = iter.next();
			if (!isUpload(TYPE.valueOf((String) map.get(DATA_MAP.TYPE.name())))) {
				continue;
			}
			String id = (String) map.get(DATA_MAP.ID.name());
			if (threadQueue.containsKey(id)) {
				return map;
			}
		}
		return null;
	}
	
	/**
	 * The entry's icon is parsed as a Uri, resolved to a file path and decoded. Any failure gives
	 * null.
	 */
	public final static Bitmap getFirstLiveTaskThumb() {
		Map<String, Object> result = getFirst();
		if (result != null) {
			try {
				TYPE type = TYPE.valueOf((String) result.get(DATA_MAP.TYPE.name()));
				if (isUpload(type)) {
					String path = (String) result.get(DATA_MAP.ICON.name());
					Uri uri = Uri.parse(path);
					String path1 = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
					return ImageManager.getInstance().getDrawableUriBitmap(path1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Counts every listed entry, not just uploads.
	 */
	public final static boolean hasUploadTask() {
		return mapping.size() > 0;
	}
	
	public static int getCurrentRunningCount() {
		return runningCount;
	}
	
	/**
	 * The starting display map used by initMapping. The ID value is a placeholder that every
	 * caller overwrites.
	 */
	private final static Map<String, Object> createDefaultMapping(String img, String media) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(DATA_MAP.ID.name(), "");
		map.put(DATA_MAP.ICON.name(), img);
		map.put(DATA_MAP.MEDIA.name(), media);
		map.put(DATA_MAP.DESCRIPTION.name(), "");
		map.put(DATA_MAP.PROGRESS.name(), 0);
		map.put(DATA_MAP.BUTTON.name(), 0);
		map.put(DATA_MAP.STATUS.name(), STATUS.STANDBY.name());
		return map;
	}
	
	/**
	 * Header set carried by the models for multipart requests. It uses a fixed boundary and sends
	 * the same UA value in two headers.
	 */
	public final static HttpHead createDefaultHead() {
		HttpHead post = new HttpHead();
		post.addHeader("User-Agent", MainModel.getInstance().getUA());
		post.addHeader("X-Zalrano-UA", MainModel.getInstance().getUA());
		post.addHeader("Content-Type", "multipart/form-data; boundary=ZalraNo_Android");
		post.addHeader("Charset", "UTF-8");
		post.addHeader("Connection", "keep-alive");
		post.addHeader("Accept-Encoding", "gzip, deflate");
		//创建头数据
		return post;
	}
	
	/**
	 * The same headers without Content-Type. uploadStepTwo uses it.
	 */
	public final static HttpHead createDefaultHead2() {
		HttpHead post = new HttpHead();
		post.addHeader("User-Agent", MainModel.getInstance().getUA());
		post.addHeader("X-Zalrano-UA", MainModel.getInstance().getUA());
		post.addHeader("Charset", "UTF-8");
		post.addHeader("Connection", "keep-alive");
		post.addHeader("Accept-Encoding", "gzip, deflate");
		//创建头数据
		return post;
	}
	
	/**
	 * Returns the marshalled command, or an empty string when marshalling fails. The audio branch
	 * of uploadStepOne uses it.
	 */
	public final static String createV2PlaceUploadMedia(String uid, String security) {
		JSONRPCUploadRequest json = new JSONRPCUploadRequest("v2_place_uploadmedia", security, null, null, null);
		json.addParameter("user_id", uid);
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
		}
		return jsonCMd;
	}
	
	/**
	 * The video counterpart, used by the video branch of uploadStepOne.
	 */
	public final static String createV2PlaceUploadVideo(String uid, String security) {
		JSONRPCUploadRequest json = new JSONRPCUploadRequest("v2_place_uploadvideo", security, null, null, null);
		json.addParameter("user_id", uid);
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
		}
		return jsonCMd;
	}
	
	/**
	 * Builds step two's command. Optional text fields are sent only when non-empty, and audio or
	 * video are sent with a length defaulting to "". connect_list is always sent, possibly as an
	 * empty array. Flags are sent as "1"/"0", and fromgypsii as "true"/"false". Unlike the
	 * builders above, exceptions from marshall reach the caller.
	 */
	public final static String createV2PlaceAddPhotoDetail(String uid, String security, JSONObject exif_info, String pic_id, String audio, String audio_length, String vedio, String video_length, String title, String desc, String loc_desc, String poiid, ArrayList<String> gypsiiids, boolean fromZalrano, double la, double lon, int effect, String tags, boolean is_blur, boolean is_rotate, boolean is_tone, boolean is_album, boolean is_frame, int increase, String tag_points, String stickers_id) throws Exception {
		JSONRPCUploadRequest json = new JSONRPCUploadRequest("v2_place_addphotodetail", security, null, null, null);
		json.addParameter("uid", uid);
		json.addParameter("file", pic_id);
		if(!AndroidUtil.isNull(audio)) {
			json.addParameter("audio", audio);
			json.addParameter("audio_length", audio_length == null ? "" : audio_length);
		}
		if(!AndroidUtil.isNull(vedio)) {
			json.addParameter("vedio", vedio);
			json.addParameter("video_length", video_length == null ? "" : video_length);
		}
		if (title != null && title.length() > 0) {
			json.addParameter("title", title);
		}
		if (desc != null && desc.length() > 0) {
			json.addParameter("desc", desc);
		}
		if (loc_desc != null && loc_desc.length() > 0) {
			json.addParameter("loc_desc", loc_desc);
		}
		if (poiid != null && poiid.length() > 0) {
			json.addParameter("poiid", poiid);
		}
		JSONArray gypsiids = new JSONArray();
		if (gypsiiids != null && gypsiiids.size() > 0) {
			for (int i = 0; i < gypsiiids.size(); i++) {
				gypsiids.put(gypsiiids.get(i));
			}
		}
		json.addParameter("connect_list", gypsiids);
		json.addParameter("fromgypsii", fromZalrano?"true":"false");
		
		json.addParameter("lat", String.valueOf(la));
		json.addParameter("long", String.valueOf(lon));
		
		// mode is read from stored settings, not from the arguments.
		json.addParameter("mode", String.valueOf(SharedDatabase.getInstance().getDBInt("login_view_mode")));
		
		json.addParameter("effect", String.valueOf(effect));
		if (tags != null && tags.trim().length() > 0) {
			json.addParameter("tags", tags);
		}
		json.addParameter("is_blur", is_blur?"1":"0");
		json.addParameter("is_rotate", is_rotate?"1":"0");
		json.addParameter("is_tone", is_tone?"1":"0");
		json.addParameter("is_album", is_album?"1":"0");
		json.addParameter("is_frame", is_frame?"1":"0");
		json.addParameter("increase", increase);
		
		if(exif_info!=null)
		json.addParameter("exif_info", exif_info);
		if (!TextUtils.isEmpty(tag_points)) {
			json.addParameter("tag_points", tag_points);
		}
		
		if (!TextUtils.isEmpty(stickers_id)) {
			json.addParameter("stickers", stickers_id);
		}

		json.setUploadid(JSONRPCUploadStatus.getUploadId());

		return json.marshall().toString();
	}
	
	/* 从Model中生成上传模块。 */
	public final static QueueModel createAvatorQueueModel(String path) {
		// Avatar upload: the command asks for picsize "640" and carries a fresh upload id, and the
		// model length is the byte count from getLengthByUri.
		String uid = LoginModel.getInstance().getUserID();
		String sessionKey = LoginModel.getInstance().getSecurityKey();
		JSONRPCUploadRequest json = new JSONRPCUploadRequest("security_uploadimage", sessionKey, null, null, null);
		json.addParameter("uid", uid);
		json.addParameter("picsize", "640");
		json.setUploadid(JSONRPCUploadStatus.getUploadId());
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
		}
		UploadQueueModel.Builder builder = new UploadQueueModel.Builder(uid, path, jsonCMd, createDefaultHead()).setLength(getLengthByUri(path)).setType(TYPE.AVATOR);
		return builder.build();
	}
	
	/**
	 * Background upload: the same as the avatar builder, with picsize "128" and type UPLOAD_BG.
	 */
	public final static QueueModel createBackgroundQueueMode(String path) {
		String uid = LoginModel.getInstance().getUserID();
		String sessionKey = LoginModel.getInstance().getSecurityKey();
		JSONRPCUploadRequest json = new JSONRPCUploadRequest("security_uploadbackgroundimage", sessionKey, null, null, null);
		json.addParameter("uid", uid);
		json.addParameter("picsize", "128");
		json.setUploadid(JSONRPCUploadStatus.getUploadId());
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
		}
		UploadQueueModel.Builder builder = new UploadQueueModel.Builder(uid, path, jsonCMd, createDefaultHead()).setLength(getLengthByUri(path)).setType(TYPE.UPLOAD_BG);
		return builder.build();
	}
	
	/**
	 * Uses a plain JSONRPCRequest without an upload id, and sets the length to 0 instead of
	 * reading the audio file.
	 */
	public final static QueueModel createChatMessage(long response_id, String receiver_id, String content, int audio_length, String audioPath) {
		String self_id = LoginModel.getInstance().getUserID();
		String sessionKey = LoginModel.getInstance().getSecurityKey();
		JSONRPCRequest json = new JSONRPCRequest("v2_message_sendconversation", sessionKey, null, null, null);
		json.addParameter("response_id", response_id);
		json.addParameter("receiver_id", receiver_id);
		json.addParameter("audio_length", audio_length);
		json.addParameter("content", content);
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
		}
		UploadQueueModel.Builder builder = new UploadQueueModel.Builder(self_id, audioPath, jsonCMd, createDefaultHead()).setLength(0).setType(TYPE.UPLOAD_CHAT_MESSAGE);
		return builder.build();
	}
	
	/**
	 * num and offset are fixed at "10" and "0".
	 */
	public static final QueueModel createUploadCommentModel(String id, String audio_length, String content, String audioURL) {
		String self_id = LoginModel.getInstance().getUserID();
		String sessionKey = LoginModel.getInstance().getSecurityKey();
		JSONRPCRequest json = new JSONRPCRequest("v2_place_comment", sessionKey, null, null, null);
		json.addParameter("user_id", self_id);
		json.addParameter("place_id", id);
		json.addParameter("audio_length", audio_length);
		json.addParameter("content", content);
		json.addParameter("num", "10");
		json.addParameter("offset", "0");
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
			//DO Nothing.
		}
		UploadQueueModel.Builder builder = new UploadQueueModel.Builder(self_id, audioURL, jsonCMd, createDefaultHead()).setLength(0).setType(TYPE.UPLOAD_COMMENT_VOICE);
		return builder.build();
	}
	/**
	 * Like the comment builder, with comment_id and reply_user_id added; it is queued under the
	 * same type, UPLOAD_COMMENT_VOICE.
	 */
	public static final QueueModel createUploadReplyCommentModel(String id,String comment_id,String reply_user_id, String audio_length, String content, String audioURL) {
		String self_id = LoginModel.getInstance().getUserID();
		String sessionKey = LoginModel.getInstance().getSecurityKey();
		JSONRPCRequest json = new JSONRPCRequest("v2_place_replycomment", sessionKey, null, null, null);
		json.addParameter("user_id", self_id);
		json.addParameter("place_id", id);
		json.addParameter("comment_id", comment_id);
		json.addParameter("reply_user_id",reply_user_id);
		json.addParameter("content", content);
		json.addParameter("audio_length", audio_length);
		json.addParameter("num", "10");
		json.addParameter("offset", "0");
		String jsonCMd = "";
		try {
			jsonCMd = json.marshall().toString();
		} catch (Exception e) {
			//DO Nothing.
		}
		UploadQueueModel.Builder builder = new UploadQueueModel.Builder(self_id, audioURL, jsonCMd, createDefaultHead()).setLength(0).setType(TYPE.UPLOAD_COMMENT_VOICE);
		return builder.build();
	}
	
	/**
	 * Returns available() of the stream the content resolver opens, or 0 for an empty uri or when
	 * opening or reading fails. The stream is always closed.
	 */
	public static final int getLengthByUri(String uri) {
		int length = 0;
		if (!TextUtils.isEmpty(uri)) {
			InputStream is = null;
			try {
				is = Program.GetAppContext().getContentResolver().openInputStream(Uri.parse(uri));
				length = is.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return length;
	}
	
	/**
	 * Affects only later executeTask calls. Entries already waiting are not started by turning it
	 * back on.
	 */
	public static void setAutoStart(boolean auto) {
		autoStart = auto;
	}
	
	public static boolean isAutoStart() {
		return AsynTaskManagerController.autoStart;
	}

	/**
	 * Returns the first upload-type entry in list order, whatever its status. Malformed entries
	 * are skipped.
	 */
	public static final Map<String, Object> getFirstDeadTask() {
		if (mapping.size() > 0) {
			for (Map<String, Object> map : mapping) {
				try {
					TYPE type = TYPE.valueOf((String) map.get(DATA_MAP.TYPE.name()));
					if (isUpload(type)) {
						return map;
					}
				} catch (Exception e) {
					//Task Data error, Do nothing.
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects the last path segment of the media path for every video step-one and step-two model
	 * that dbManager.get(null) returns. Returns null when there is no dbManager.
	 */
	public static ArrayList<String> keys() {
		if (dbManager != null) {
			ArrayList<String> list = new ArrayList<String>();
			Map<String, QueueModel> m = dbManager.get(null);
			for (QueueModel model : m.values()) {
				switch(model.getType()){
					case UPLOAD_STEP_1:
						UploadStepOneModel up1 = (UploadStepOneModel) model;
						if (up1.getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
							list.add(up1.getMediaUrl().substring(up1.getMediaUrl().lastIndexOf("/") + 1));
						}
					break;
					case UPLOAD_STEP_2:
						UploadStepTwoModel up2 = (UploadStepTwoModel) model;
						if (up2.getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
							list.add(up2.getMediaUrl().substring(up2.getMediaUrl().lastIndexOf("/") + 1));
						}
					break;
				}
			}
			return list;
		}
		return null;
	}
	
	public static final boolean hasUploadImage() {
		return getFirstDeadTask() != null;
	}
	
	/**
	 * Same decoding as getFirstLiveTaskThumb, applied to getFirstDeadTask's entry.
	 */
	public static final Bitmap getFirstDeadTaskThumb() {
		Map<String, Object> result = getFirstDeadTask();
		if (result != null) {
			try {
				TYPE type = TYPE.valueOf((String) result.get(DATA_MAP.TYPE.name()));
				if (isUpload(type)) {
					String path = (String) result.get(DATA_MAP.ICON.name());
					Uri uri = Uri.parse(path);
					String path1 = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
					return ImageManager.getInstance().getDrawableUriBitmap(path1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static int getMaxRunningNum() {
		return maxRunningNum;
	}
	
	/**
	 * Observers receive a NotifyModel holding the event data, the changed map and the whole
	 * mapping list.
	 */
	public static final void registerObserver(Observer observable) {
		AsynTaskManagerController.observable.addObserver(observable);
	}
	
	public static final void unregisterObserver(Observer observable) {
		AsynTaskManagerController.observable.deleteObserver(observable);
	}
	
	/**
	 * Only one listener is kept; a new one replaces the old.
	 */
	public static final void registerListener(AsyntaskManagerListener asyncListener) {
		listener = asyncListener;
	}
	
	public static final void unregisterListener() {
		listener = null;
	}
	
	/**
	 * A null value is allowed; the methods that use dbManager create a new one on demand.
	 */
	public static final void setDBQueueManager(DBQueueManager dbQueueManager) {
		dbManager = dbQueueManager;
	}
	
	private static void notifyObservers(Map<String, Object> map) {
		Logger.warn("", map.get(DATA_MAP.STATUS)+"-"+map.get(DATA_MAP.TYPE));
		// java.util.Observable notifies only after setChanged, and clears the flag after
		// notifying.
		observable.setChanged();
		observable.notifyObservers(new NotifyModel(null, map, mapping));
	}
	
	/**
	 * Returns the model it sent, so that COMPLETED can pass it on.
	 */
	private static NotifyModel notifyObservers(Object data, Map<String, Object> map) {
		Logger.warn("", map.get(DATA_MAP.STATUS)+"-"+map.get(DATA_MAP.TYPE)+"-|||");
		NotifyModel model = new NotifyModel(data, map, mapping);
		observable.setChanged();
		observable.notifyObservers(model);
		return model;
	}
	
	/**
	 * Integer arithmetic, multiplying first. For example 30, 60, 100 gives 3000/60 = 50, and 1, 3,
	 * 100 truncates to 33. A max of 0 throws ArithmeticException.
	 */
	public static final int calProportion(int value, int max, int min) {
		return value*min/max;
	}
	
	public final static boolean isUpload(TYPE type) {
		return type == TYPE.UPLOAD3 || type == TYPE.UPLOAD_STEP_1 || type == TYPE.UPLOAD_STEP_2;
	}
	
	/**
	 * Holds the class monitor for the whole encoding, so the queue methods wait until it ends.
	 * Returns false when encodeY4mExample throws.
	 */
	public final synchronized static boolean convertAV2Webm(String videoPath, String audioPath, String outPutPath, boolean isNeedFilter, int progress, AsynTaskThread thread) {
		try {
			EncodeY4M.encodeY4mExample(videoPath, audioPath, outPutPath, isNeedFilter, -1, thread);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds every stored step-two model of uid with step one's result. The id is recomputed
	 * with the same rule executeTask used: the image url's hash for audio, the media path's hash
	 * otherwise. Each match replaces the database record under step one's id, copies its
	 * supplement into the map and is queued. Returns true if any matched.
	 */
	private boolean repleaseStep2Model(String steponeId, String uid, byte[] data, Map<String, Object> _map) {
		if (dbManager == null) {
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "repleaseStep2Model -- DB not be created.");
			}
			return false;
		}
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "repleaseStep2Model - " + steponeId + " - " + data);
		}
		boolean replaced = false;
		Map<String, QueueModel> maps = dbManager.get(uid);
		for (String id : maps.keySet()) {
			QueueModel model = maps.get(id);
			if (Logger.isLoggingEnabled()) {
				Log.d(TAG, "can repleaseStep2Model *_* ->_->: " + model.getType().name() + " | " + steponeId);
			}
			if (model.getType() == TYPE.UPLOAD_STEP_2) {
				UploadStepTwoModel step2Model = (UploadStepTwoModel) model;
				step2Model = new UploadStepTwoModel.Builder(step2Model).setData(data).build();
				String tmpId = "";
				if (step2Model.getMediaType() == UploadStepOneModel.MEDIA_TYPE.AUDIO) {
					tmpId = AndroidUtil.getMd5Hash(step2Model.getImgUrl());
				} else {
					tmpId = AndroidUtil.getMd5Hash(step2Model.getMediaUrl());
				}
				if (Logger.isLoggingEnabled()) {
					Log.d(TAG, "can repleaseStep2Model : " + tmpId + " | " + steponeId);
				}
				if (tmpId.equals(steponeId)) {
					if (Logger.isLoggingEnabled()) {
						Log.d(TAG, "repleaseStep2Model - " + step2Model.getType().name());
					}
					if (dbManager != null) {
						dbManager.replace(steponeId, step2Model);
					} else {
						dbManager = new DBQueueManager(Program.GetAppContext());
						dbManager.replace(steponeId, step2Model);
					}
					_map.put(DATA_MAP.SUPPLEMENT.name(), step2Model.getSupplement()); 
					modelQueue.put(steponeId, step2Model);
					replaced = true;
				}
			}
		}
		return replaced;
	}
	
	/**
	 * Not synchronized. COMPLETE unlocks normally, ERROR unlocks with the error flag, and other
	 * statuses do nothing.
	 */
	public final static void setWaitStatus(GL_STATUS status, AsynTaskThread thread) {
		Log.i(TAG, "setWaitStatus....");
		if (thread == null) {
			throw new NullPointerException("thread is null that may be closed.");
		}
		switch (status) {
			case COMPLETE:
				thread.unlock(false);
				break;
			case ERROR:
				thread.unlock(true);
				break;
		}
	}
	
	/**
	 * Same as above by id. A render can end before its step one is registered: the status then
	 * waits in waitStatus for the task (takeWaitStatus).
	 */
	public final synchronized static void setWaitStatus(GL_STATUS status, String id) {
		// With no thread yet, only the latest status per id is kept; a later call overwrites an
		// earlier one.
		Log.i(TAG, "setWaitStatus......" + status + " " + id);
		AsynTaskThread thread = threadQueue.get(id);
		if (thread != null) {
			switch (status) {
				case COMPLETE:
					thread.unlock(false);
				break;
			case ERROR:
					thread.unlock(true);
				break;
			}
		} else {
			waitStatus.put(id, status);
		}
	}
	
	/**
	 * A newly registered task takes the render status that came before it; only a locked task
	 * uses it.
	 */
	private static void takeWaitStatus(String id, AsynTaskThread task, boolean locked) {
		// The status is removed even for an unlocked task, so a stale one cannot reach a later
		// thread.
		GL_STATUS status = waitStatus.remove(id);
		if (status != null && locked) {
			setWaitStatus(status, task);
		}
	}
	
	public static boolean isUploadStep(QueueModel model) {
		// True only for step models whose media type is VIDEO. All other types use the general
		// upload address.
		switch(model.type) {
		case UPLOAD_STEP_1:
			if (((UploadStepOneModel)model).getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
				return true;
			}
			break;
		case UPLOAD_STEP_2:
			if (((UploadStepTwoModel)model).getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasBlock() {
		// True if any thread's listed entry is a VIDEO media type and the thread is running or
		// blocked. Any exception during the scan gives false.
		try {
			Iterator<String> iter = threadQueue.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				AsynTaskThread thread = threadQueue.get(key);
				Iterator<Map<String, Object>> mapIter = mapping.iterator();
				while (mapIter.hasNext()) {
					Map<String, Object> map = mapIter.next();
					Object obj = map.get(DATA_MAP.MEDIA_TYPE.name());
					if (obj != null) {
						if (map.get(DATA_MAP.ID.name()).equals(key)) {
							UploadStepOneModel.MEDIA_TYPE type = UploadStepOneModel.MEDIA_TYPE.valueOf((String) obj);
							if (type == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
								if (thread.isRunning() || thread.isBlock()) {
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected static boolean lockable(QueueModel model, STATUS status) {
		// A STANDBY video step one locks when its supplement sets bIsVideoSpec or its length is
		// over 100. For example, length 150 locks and length 80 without the flag does not.
		// Restarted or failed statuses never lock, and a supplement that fails to parse leaves the
		// flags at their defaults.
		if (model.getType() == TYPE.UPLOAD_STEP_1) {
			//只有第一步的视频任务需要锁定。
			switch (status) {
				case RESTART:
				case CANCELLED:
				case ERROR:
				case TIMEOUT:
					return false;
				default:
					break;
			}
			if (model instanceof UploadStepOneModel) {
				UploadExtraInfo tmp = new UploadExtraInfo();
				try {
					tmp.convert(new JSONObject(model.getSupplement()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ((UploadStepOneModel)model).getMediaType() == UploadStepOneModel.MEDIA_TYPE.VIDEO && (tmp.bIsVideoSpec || ((UploadStepOneModel)model).getLength() > 100);
			}
		}
		return false;
	}
	/**
	 * 针对通过微信，新浪客户端分享的参数错误，添加处理策略。
	 * @param t_map
	 * @return true--是新浪 微信插件分享 false 反之
	 */
	public static boolean isSinaPlugin(Map<String, Object> t_map) {
		// When the supplement's bIsSinaPlugin flag is set, the map is removed from the list and
		// its model and record are cleared. It returns true even when the map was not listed.
		String supplement = (String) t_map.get(DATA_MAP.SUPPLEMENT.name());
		if (supplement!=null) {
			UploadExtraInfo tmp = new UploadExtraInfo();
			try {
				tmp.convert(new JSONObject(supplement));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (tmp.bIsSinaPlugin) {
				if (mapping.remove(t_map)) {
					String id = (String)t_map.get(DATA_MAP.ID.name());
					sinaPluginClear(id);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 上传第一步任务提交。
	 * @param uid
	 * @param security
	 * @param bigUri
	 * @param mediaURI
	 * @param arg 当type--AUDIO时，arg--mediaLength;当type--VIDEO时为filter值。
	 * @param type
	 * @return AsyncTask的实例。
	 */
	public final static AsynTaskThread uploadStepOne(String uid, String security, String bigUri, String mediaURI, int arg, UploadStepOneModel.MEDIA_TYPE type, String supplement) {
		// Audio tasks are keyed by the hash of bigUri and use arg as length. Video tasks resolve
		// mediaURI through FileManager.getFile("video", ...), are keyed by the hash of that path
		// and use arg as filter. The result is null when executeTask starts nothing or the type is
		// unknown.
		AsynTaskThread thread = null;
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "upload-step-one[" + uid + "][" + bigUri + "][" + mediaURI + "][" + type.toString() + "][" + supplement + "]");
		}
		switch (type) {
		case AUDIO:
			UploadStepOneModel step1part = new UploadStepOneModel.Builder(uid, createDefaultHead(), createV2PlaceUploadMedia(uid, security)).setImgUrl(bigUri).setMediaUrl(mediaURI).setMediaType(type).setLength(arg).setSupplement(supplement).build();
			//将该任务并入AsyncTaskManager中进行管理。
			thread = (AsynTaskThread) executeTask(bigUri, mediaURI, step1part);
			break;
		case VIDEO:
			//组装模型，并进行异步上传操作。
			step1part = new UploadStepOneModel.Builder(uid, createDefaultHead(), createV2PlaceUploadVideo(uid, security)).setImgUrl(bigUri).setMediaUrl(FileManager.getFile("video", mediaURI).toString()).setMediaType(type).setFilter(arg).setSupplement(supplement).build();
			//将该任务并入AsyncTaskManager中进行管理。
			thread = (AsynTaskThread) executeTask(null, step1part.getMediaUrl(), step1part);
			break;
		default:
			if (Logger.isLoggingEnabled()) {
				Log.w(TAG, "uploadStepOne create failed that param [type] is unknow.");
			}
			break;
		}
		return thread;
	}
	
	/**
	 * 上传第二步提交。
	 * @param uid
	 * @param security
	 * @param data
	 * @param type
	 */
	public final static void uploadStepTwo(String uid, String security, String videoURL, Bundle data, UploadStepOneModel.MEDIA_TYPE type, String supplement) {
		// For video the media path is resolved as in uploadStepOne, so both steps share one id.
		// For audio the id is the hash of dataObj.getFile(), which matches step one only when it
		// equals the bigUri given there. If building the command throws, json stays null and the
		// model is still queued.
		if (Logger.isLoggingEnabled()) {
			Log.d(TAG, "upload-step-two[" + uid + "][" + videoURL + "][" + data + "][" + type.toString() + "][" + supplement + "]");
		}
		StepTwoBundleObject dataObj = new StepTwoBundleObject(data);
		String json = null;
		try {
			json = createV2PlaceAddPhotoDetail(uid, security, dataObj.getExifInfo(), dataObj.getFile(), dataObj.getAudio(), dataObj.getAudioLength(), dataObj.isVideo()? FileManager.getFile("video", videoURL).toString():dataObj.getVideo(), dataObj.getVideoLength(), dataObj.getTitle(), dataObj.getDesc(), dataObj.getLoc_desc(), dataObj.getPoiid(), dataObj.getConnectList(), dataObj.isFromgypsii(), dataObj.getLatitude(), dataObj.getLongitude(), dataObj.getEffect(), dataObj.getTags(), dataObj.isBlur(), dataObj.isRotate(), dataObj.isTone(), dataObj.isAlbum(), dataObj.isFrame(), dataObj.getIncrease(), dataObj.getTagPoints(), dataObj.getStickers());
		} catch (Exception e) {
			e.printStackTrace();
		}
		UploadStepTwoModel step2part = new UploadStepTwoModel.Builder(uid, createDefaultHead2(), json).setImgUrl(dataObj.isVideo() ? dataObj.getVideoThumb() : dataObj.getFile()).setMediaUrl(dataObj.isVideo() ? FileManager.getFile("video", videoURL).toString():dataObj.getAudio()).setMediaType(type).setSupplement(supplement).build();
		if (dataObj.isVideo()) {
			executeTask(null, step2part.getMediaUrl(), step2part);
		} else {
			executeTask(step2part.getImgUrl(), step2part.getMediaUrl(), step2part);
		}
	}
	
	/**
	 * Asks the media scanner, by broadcast, to index the file. Does nothing for null.
	 */
	public static void sdcardScan(File picture) {
		if (picture != null) {
			final Uri localUri = Uri.fromFile(picture);
			final Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
			Program.GetAppContext().sendBroadcast(localIntent);
		}
	}
	
	/**
	 * Resolves the Uri to a file path first. When that fails, it logs and sends nothing.
	 */
	public void sdcardScan(Uri localUriPicture) {
		if (localUriPicture != null) {
			String fp = FileUtil.getPathFromUri(Program.GetAppContext(), localUriPicture);
			if (fp == null) {
				if (Logger.isLoggingEnabled()) {
					Logger.info(TAG, "Uri " + localUriPicture);
				}
				return;
			}
			final Uri localUri = Uri.fromFile(new File(fp));
			final Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
			Program.GetAppContext().sendBroadcast(localIntent);
		}
	}
}
