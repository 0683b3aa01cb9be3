/*
 * Wraps one notification about queued tasks. The update map is keyed by DATA_MAP names and carries
 * a single task's id, type, status, progress, icon URI, media type and supplement JSON, while list
 * carries the full set of task maps. The getters read typed values from update, and most turn
 * missing or bad values into a default or null. The thumbnail methods act only for upload types:
 * they resolve the ICON URI to a file path and load a bitmap, falling back to a video frame.
 * QueueManagerActivity reads getList from each notification it observes.
 */
package com.zalrano.queue;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.library.standard.UploadExtraInfo;
import com.zalrano.queue.ex.UploadStepOneModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.camera.FileUtil;
import com.zalrano.util.camera.ImageMerger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知model
 */
@SuppressLint("NewApi")
public class NotifyModel {

	private final static String TAG = NotifyModel.class.getSimpleName();

	/** 接收对象 */
	private final Object data;

	/** 更新状态数据 */
	private final Map<String, Object> update;

	/** 全量更新数据 */
	private final ArrayList<Map<String, Object>> list;

	/**
	 * Created on the first getUploadExtraInfo call that has a non-empty supplement and reused
	 * afterwards, so every later call refills and returns this same instance.
	 */
	private UploadExtraInfo mUploadExtraInfo;

	/**
	 * 构造函数
	 * 
	 * @param data
	 * @param update
	 * @param list
	 */
	public NotifyModel(final Object data, final Map<String, Object> update, final ArrayList<Map<String, Object>> list) {
		// All three arguments are kept by reference, not copied; getList hands back the very list
		// passed in, which QueueManagerActivity copies into its own contents with addAll.
		this.data = data;
		this.update = update;
		this.list = list;
	}

	/** @see data */
	public Object getData() {
		return data;
	}

	/**
	 * 更新map
	 * 
	 * @return
	 */
	public Map<String, Object> getUpdate() {
		return this.update;
	}

	/**
	 * 更新所有map
	 * 
	 * @return
	 */
	public ArrayList<Map<String, Object>> getList() {
		return this.list;
	}

	/**
	 * 获取状态
	 * 
	 * @return
	 */
	public STATUS getStatus() {
		// The STATUS entry must hold the exact name of a STATUS constant; a missing or unknown
		// name makes valueOf throw, and this getter does not catch it.
		return STATUS.valueOf((String) update.get(DATA_MAP.STATUS.name()));
	}

	/**
	 * 进度
	 * 
	 * @return
	 */
	public int getProgress() {
		// A missing PROGRESS entry unboxes null and throws NullPointerException, which is
		// swallowed so the default 0 is returned.
		int progress = 0;
		try {
			progress = (Integer) update.get(DATA_MAP.PROGRESS.name());
		} catch (NullPointerException ex) {

		}
		return progress;
	}

	public String getID() {
		return (String) update.get(DATA_MAP.ID.name());
	}

	/**
	 * 获取标识
	 * 
	 * @return
	 */
	public TYPE getType() {
		// Unlike getStatus, any failure here (missing key, non-string value, unknown name) falls
		// back to TYPE.UNKNOW instead of throwing.
		TYPE type = null;
		try {
			type = TYPE.valueOf((String) update.get(DATA_MAP.TYPE.name()));
		} catch (Exception e) {
			type = TYPE.UNKNOW;
		}
		return type;
	}

	/**
	 * 获取媒体url
	 * 
	 * @return
	 */
	public String getMediaUrl() {
		return (String) update.get(DATA_MAP.MEDIA.name());
	}

	/**
	 * 状态栏显示的bm 判断是否为上传任务, 是则取出图标文件转成bm
	 * 
	 * @return
	 */
	public Bitmap getThumbnailBitmap() {
		// Only tasks whose TYPE the controller reports as an upload get a bitmap, and the ICON
		// entry, a URI string, is resolved to a file path before loading; any exception, including
		// an unknown TYPE, yields null.
		if (update == null) {
			return null;
		} else {
			try {
				TYPE type = TYPE.valueOf((String) update.get(DATA_MAP.TYPE.name()));
				if (AsynTaskManagerController.isUpload(type)) {
					Uri path = Uri.parse((String) update.get(DATA_MAP.ICON.name()));
					String pathStr = FileUtil.getPathFromUri(Program.GetAppContext(), path);
					if (Logger.isLoggingEnabled()) {
						Logger.error(TAG, "\t path --> " + path);
						Logger.error(TAG, "\t pathStr --> " + pathStr);
					}
					Bitmap bitmap = ImageManager.getInstance().getDrawableUriBitmap(pathStr);
					// ImageManager is tried first for both media kinds; only a non-picture upload
					// with no decoded bitmap falls back to extracting a frame from the file as a
					// video thumbnail.
					if (!isPictureUpload() && (bitmap == null)) {
						// 拍摄视频
						bitmap = ThumbnailUtils.createVideoThumbnail(pathStr, 3);
					}
					return bitmap;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 状态栏显示的bm的原图 判断是否为上传任务, 是则取出图标文件转成bm
	 * 
	 * @return
	 */
	public Bitmap getThumbnailOriginalBitmap() {
		// Same lookup as getThumbnailBitmap, but a picture upload is decoded at full size with
		// BitmapFactory instead of through ImageManager.
		if (update == null) {
			return null;
		} else {
			try {
				TYPE type = TYPE.valueOf((String) update.get(DATA_MAP.TYPE.name()));
				if (AsynTaskManagerController.isUpload(type)) {
					Uri path = Uri.parse((String) update.get(DATA_MAP.ICON.name()));
					String pathStr = FileUtil.getPathFromUri(Program.GetAppContext(), path);
					Logger.error(TAG, "\t pathStr --> " + pathStr);
					Bitmap bitmap = null;
					try {
						if (isPictureUpload()) {
							bitmap = BitmapFactory.decodeFile(pathStr);
							return bitmap;
						} else {
							bitmap = ImageManager.getInstance().getDrawableUriBitmap(pathStr);
							if (bitmap == null) {
								// 拍摄视频
								bitmap = ThumbnailUtils.createVideoThumbnail(pathStr, 3);
							}
							return bitmap;
						}
					} catch (Exception ex) {
						// A failure after a bitmap was assigned still returns that bitmap; a
						// failure before assignment returns null.
						ex.printStackTrace();
						return bitmap;
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 删除缩略图对应的file
	 */
	public void deleteThumbnail() {
		// Does nothing without an update map, and every error is only printed.
		if (update != null) {
			try {
				// On JellyBean and later the ICON URI is first resolved to a path, and the file is
				// kept when the path cannot be resolved or ends in .mp4 in any letter case, e.g.
				// CLIP.MP4; older releases delete through the URI with no such check.
				if (AndroidUtil.VERSION.hasJellyBean()) {
					Uri uri = Uri.parse((String) update.get(DATA_MAP.ICON.name()));
					String path = FileUtil.getPathFromUri(Program.GetAppContext(), uri);
					if (path != null && !path.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
						ImageMerger.delelteBitmap(uri);
					}
				} else {
					Uri path = Uri.parse((String) update.get(DATA_MAP.ICON.name()));
					ImageMerger.delelteBitmap(path);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取到缩略图 地址
	 * 
	 * @return
	 */
	public Uri getThumbnailPath() {
		// Returns the raw ICON URI without resolving it to a file; the result is null for
		// non-upload types, a missing update map or an unparsable TYPE.
		if (update != null) {
			try {
				TYPE type = TYPE.valueOf((String) update.get(DATA_MAP.TYPE.name()));
				if (AsynTaskManagerController.isUpload(type)) {
					return Uri.parse((String) update.get(DATA_MAP.ICON.name()));
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 判断是否图片上传
	 */
	public boolean isPictureUpload() {
		// A missing MEDIA_TYPE entry or VIDEO counts as not a picture, and every other MEDIA_TYPE
		// constant counts as a picture; the video fallbacks in the thumbnail methods branch on
		// this result.
		UploadStepOneModel.MEDIA_TYPE des = null;

		if (update != null) {
			try {
				final String type = (String) update.get(DATA_MAP.MEDIA_TYPE.name());
				if (type != null) {
					des = UploadStepOneModel.MEDIA_TYPE.valueOf(type);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		if (des == null || des == UploadStepOneModel.MEDIA_TYPE.VIDEO) {
			return false;
		} else {
			return true;

		}
	}

	/**
	 * 返回附加参数
	 * 
	 * @return
	 */
	public UploadExtraInfo getUploadExtraInfo() {
		// Returns null for an empty or absent supplement and for malformed JSON; otherwise it
		// returns the cached mUploadExtraInfo after convert has read the parsed object into it.
		Logger.info(TAG, "getUploadExtraInfo");
		final String supplement = (String) update.get(DATA_MAP.SUPPLEMENT.name());
		Logger.debug(TAG, "\t supplement -> " + supplement);
		if (!TextUtils.isEmpty(supplement)) {
			if (mUploadExtraInfo == null) {
				mUploadExtraInfo = new UploadExtraInfo();
			}

			try {
				mUploadExtraInfo.convert(new JSONObject(supplement));
				return mUploadExtraInfo;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

}
