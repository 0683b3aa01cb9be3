/*
 * Manages filter descriptors, which are JSON objects describing photo or video filters.
 * Descriptors come from a cached list in the filter directory for each mode, or from a bundled
 * asset list when no cache exists, and each is enriched from its own filter.txt. The constructor
 * loads data at once, and checkFilterData validates each entry against files on disk. Entries are
 * split into regular ones (filterArray), pushed activity ones rebuilt from the market file
 * (filterActivityArray), and an id-keyed SparseArray cache that getters fill lazily from both
 * vectors. Getters resolve resource names to a local absolute path or an "assets/<id>/<name>"
 * string. Static helpers create a short-lived instance, use it, then call released().
 */
package com.zalrano.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalrano.data.SharedDatabase;
import com.zalrano.data.file.FileManager;
import com.zalrano.library.standard.FilterData;
import com.zalrano.library.standard.FilterNewData;
import com.zalrano.library.standard.GroupData;
import com.zalrano.library.standard.GroupsData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold mutable cache state in three collections. After released() all three are null, so
 * any method touching them throws NullPointerException; an instance must not be used after
 * release.
 */
public class FilterDataManager {

	/**
	 * Names both the cached descriptor list inside each mode's filter directory and the image
	 * asset list. The directory returned by FileManager.getFilterFile(isVideo) keeps the image and
	 * video caches apart even though both use this name.
	 */
	private static final String FILTERS_DATA_IMAGE = "filter.properties";

	/**
	 * Used only as the bundled asset list for video mode. The video cache is still written and
	 * read under FILTERS_DATA_IMAGE.
	 */
	private static final String FILTERS_DATA_VIDEO = "video.properties";

	/**
	 * 方案数据
	 */
	private static final String FILTER = "filter";

	/**
	 * 方案目录
	 */
	private static final String FILTER_ID = "id";

	/**
	 * 版本号
	 */
	private static final String FILTER_VERSION = "version";

	/**
	 * 中文名称
	 */
	public static final String FILTER_NAME_ZH = "name_zh";

	/**
	 * 英文名称
	 */
	public static final String FILTER_NAME_EN = "name_en";

	/**
	 * 图标
	 */
	public static final String FILTER_ICON = "icon";

	/**
	 * 水印
	 */
	private static final String FILTER_WATER_MARK = "watermark";

	/**
	 * 水印图片时间坐标
	 */
	private static final String FILTER_TIME_STAMP_COORD = "timestamp_coord";

	/**
	 * 是否默认显示时间戳
	 */
	private static final String FILTER_SHOW_TIME_STAMP = "showtimestamp";

	/**
	 * 经纬度水印
	 */
	private static final String FILTER_WATER_MARK_LOCATION = "watermark_location";

	/**
	 * 是否默认显示方案信息
	 */
	private static final String FILTER_SHOWDESC = "showdesc";

	/**
	 * 图片颜色参数
	 */
	private static final String FILTER_COLOR_MATRIX = "colormatrix";

	/**
	 * 是否施加颜色参数
	 */
	private static final String FILTER_COLOR_MATRIX_PASS = "colormatrixpass";

	/**
	 * 信息图片
	 */
	private static final String FILTER_DESC_IMG = "desc_img";

	/**
	 * 英文信息
	 */
	private static final String FILTER_DESC_EN = "desc_en";

	/**
	 * 中文信息
	 */
	private static final String FILTER_DESC_ZH = "desc_zh";

	/**
	 * 光罩
	 */
	private static final String FILTER_HASVIGNETTE = "hasvignette";

	/**
	 * 光罩名称
	 */
	private static final String FILTER_VIGNETTE_FILE = "vignette_file";

	/**
	 * 活动方案显示位置
	 */
	private static final String FILTER_ACTIVITY_POS = "activity_pos";

	/**
	 * 是否是活动
	 */
	private static final String FILTER_IS_ACTIVITY = "is_activity";

	/**
	 * 是否删除
	 */
	private static final String FILTER_IS_DELETE = "is_delete";

	/**
	 * 是否锁定
	 */
	private static final String FILTER_IS_LOCKED = "is_locked";

	/**
	 * 开始时间
	 */
	private static final String FILTER_START_DATE = "startdate";

	/**
	 * 结束时间
	 */
	private static final String FILTER_END_DATE = "enddate";

	/**
	 * 是否推送
	 */
	private static final String FILTER_IS_PUSH = "is_push";

	/**
	 * 方案请求渲染的json文件
	 */
	private static final String FILTER_RENDER = "render";

	/**
	 * Per-filter descriptor stored as <filterdir>/<id>/filter.txt or assets/<id>/filter.txt.
	 * Whether the local copy exists decides which branch checkFilterData takes.
	 */
	private static final String FILTER_NAME = "filter.txt";

	/**
	 * 边框
	 */
	private static final String FILTER_PHOTO_FRAME = "photoframe";

	/**
	 * 边框模式
	 */
	private static final String FILTER_PHOTO_FRAME_MODEL = "photoframe_model";

	/**
	 * 活动信息描述中英文
	 */
	private static final String FILTER_TASKDESC_EN = "taskdesc_en";

	private static final String FILTER_TASKDESC_ZH = "taskdesc_zh";

	/**
	 * 全局方案数据文件
	 */
	private static final String filterMarketName = "filter.market.properties";

	/**
	 * 缓存本地设置是否为new
	 */
	private static final String filterSave = "filter.market.save";

	/**
	 * 方案new数据
	 */
	private static final String FILTER_MARKET_IS_NEW = "is_new";

	/**
	 * new filter
	 */
	private static final String FILTER_NEW = "filter_new";

	/**
	 * 边框动画图片名称前缀
	 */
	private static final String FILTER_PHOTO_FRAME_NAMEPRE = "photoframe";

	/**
	 * 边框动画图片数量
	 */
	private static final String FILTER_PHOTO_FRAME_COUNT = "frame_count";

	/**
	 * 边框动画播放频率
	 */
	private static final String FILTER_PHOTO_FRAME_RATE = "frame_rate";

	private final org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(FilterDataManager.class);

	/**
	 * Regular filters in display order. This is the only list saveFilterData persists.
	 */
	private Vector<JSONObject> filterArray;

	/**
	 * Pushed activity filters, rebuilt from the market file by createFilterMarketData and kept
	 * only in memory.
	 */
	private Vector<JSONObject> filterActivityArray;

	/**
	 * 缓存已经判断过的方案
	 */
	private SparseArray<JSONObject> map;

	/**
	 * The collections must exist before initFilterData, because it checks isFilterArrayEmpty and
	 * adds into them.
	 */
	public FilterDataManager(boolean isVideo) {

		filterArray = new Vector<JSONObject>();

		filterActivityArray = new Vector<JSONObject>();

		map = new SparseArray<JSONObject>();

		initFilterData(isVideo);
	}

	/**
	 * 初始化图片方案数据
	 */
	public void initFilterData(boolean isVideo) {

		// Loading happens only when both vectors are empty, so later calls on a loaded instance do
		// nothing.
		logger.debug("initFilterData() -- video:" + isVideo);

		if (isFilterArrayEmpty()) {

			// Per-mode filter directory; the cached list inside it is expected as
			// {"filter":[...]}.
			File filter = FileManager.getFilterFile(isVideo);

			JSONObject filterdata = FileManager.getJSONObject(filter,
					FILTERS_DATA_IMAGE);

			logger.debug("initFilterData()	--	read from cache data("
					+ FILTERS_DATA_IMAGE + "):" + filterdata);

			if (filterdata != null) {

				JSONArray downloaddata = filterdata.optJSONArray(FILTER);

				if (downloaddata != null) {

					boolean needsave = false;

					JSONObject filterjson = null;

					int len = downloaddata.length();

					for (int i = 0; i < len; i++) {

						filterjson = downloaddata.optJSONObject(i);

						// add=true makes checkFilterData also put entries with state 0 or 1 into
						// map. This is what lets createFilterMarketData find them below.
						int state = checkFilterData(isVideo, filterjson, true);

						if (state < 0) {
							// A -1 entry is dropped from memory and its folder is deleted, so the
							// stored list must be rewritten. Entries with state 1 fall to the else
							// branch and stay in filterArray.
							needsave = true;

							deleteFilterFile(isVideo, filterjson
									.optInt(FILTER_ID));
						} else {

							filterArray.add(filterjson);
						}
					}

					// Must run after the loop, because its merge of regular groups only updates
					// ids already placed in map. A true result means an activity filter's folder
					// was deleted.
					if (createFilterMarketData(isVideo)) {
						needsave = true;
					}

					if (needsave)
						saveFilterData(isVideo, filterArray);
				} else {
					// A cache file without a "filter" array is treated like a missing cache, so
					// the bundled assets are used instead.
					filterdata = null;
				}
			}

			if (filterdata == null) {

				// Reached when the cache file is absent, unparsable, or lacks the array.
				initFilterDataFromAssets(isVideo);
			}
		}
	}

	/**
	 * Rebuilds all state from the bundled asset list, a bare JSON array whose entries carry at
	 * least an id. Each entry is overlaid by setFilterData with fields from that id's filter.txt.
	 * Entries with no descriptor (null result) are skipped. The result is then saved, so the next
	 * initFilterData reads the cache file instead.
	 */
	public void initFilterDataFromAssets(boolean isVideo) {
		logger.debug("initFilterDataFromAssets()	-- init default assets to mem:"
				+ isVideo);

		InputStream in = FileManager
				.openAssetsInput(isVideo ? FILTERS_DATA_VIDEO
						: FILTERS_DATA_IMAGE);

		if (in != null) {

			String strInfo = FileManager.getStringByInputStream(in);

			if (strInfo != null) {

				// Clearing happens only after the asset text was read; if the asset is missing,
				// the existing state is kept.
				filterArray.clear();

				filterActivityArray.clear();

				map.clear();

				try {

					JSONArray jarray = new JSONArray(strInfo);
					int len = jarray.length();

					JSONObject tempJson = null;

					for (int i = 0; i < len; i++) {

						tempJson = jarray.optJSONObject(i);

						// optInt yields 0 when id is absent or non-numeric; setFilterData then
						// looks up folder 0.
						int method_id = tempJson.optInt(FILTER_ID);

						JSONObject obj = setFilterData(isVideo, method_id,
								tempJson);

						if (obj != null) {

							logger.debug("createAssets()	-- cache filter data:"
									+ obj);

							filterArray.add(obj);

							map.put(method_id, obj);
						}
					}

					// With every entry skipped, the list is empty and saveFilterData writes
					// nothing.
					saveFilterData(isVideo, filterArray);
				} catch (JSONException e) {
					// On a parse error the three collections stay cleared, leaving the instance
					// empty.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成活动方案数据
	 */
	private boolean createFilterMarketData(boolean isVideo) {

		// Returns true when any pushed activity filter failed validation and its folder was
		// deleted, so the caller must rewrite the stored list.
		logger.debug("createFilterMarketData()	--	isVideo:" + isVideo);

		JSONObject jsonobj = null;

		// Ids of the previous activity entries are removed from map first, so lookups do not
		// return objects from the list about to be discarded.
		Iterator<JSONObject> iterator = filterActivityArray.iterator();

		int id = 0;

		while (iterator.hasNext()) {

			jsonobj = iterator.next();

			id = jsonobj.optInt(FILTER_ID);

			map.remove(id);
		}

		filterActivityArray.clear();

		File filtermarket = FileManager.getFilterFile(isVideo);

		JSONObject market = FileManager.getJSONObject(filtermarket,
				filterMarketName);

		logger.debug("createFilterMarketData()	--	market:" + market);

		boolean needsave = false;

		// With no market file the activity list stays empty and nothing is merged.
		if (market != null) {

			GroupsData groupdata = new GroupsData(isVideo, market);

			int grouplen = groupdata.getTotalGroup();

			GroupData group = null;

			for (int i = 0; i < grouplen; i++) {

				group = groupdata.getGroupData(i);

				// Non-activity groups only refresh schedule and flag fields of filters already
				// cached locally. Passing false keeps the local version string.
				if (group.isActivity() == 0) {

					ArrayList<FilterData> dataArray = group
							.getVisibleArratFilter();

					for (FilterData filterdata : dataArray) {
						if (map.indexOfKey(filterdata.getId()) >= 0) {

							// 如果，filterdata在本地，则更新配置信息
							JSONObject cnfjson = map.get(filterdata.getId());

							if (cnfjson != null) {

								updateFilterData(cnfjson, filterdata, false);
							}
						}
					}
				}
			}

			// Pushed activity filters are read fresh from filter.txt, local first and then assets.
			// These objects are therefore separate from any same-id object in filterArray;
			// getFilterArrayData later lets them replace it.
			GroupData activitygroup = groupdata.getActivityGroup();

			ArrayList<FilterData> array = activitygroup.getVisibleArratFilter();

			FilterData filterdata = null;

			JSONObject cnfjson = null;
			int state = 0;

			for (int i = 0, len = array.size(); i < len; i++) {

				filterdata = array.get(i);

				if (filterdata.isPush() == 1) {// 是活动方案，并且推荐
					cnfjson = getFilterDataByID(isVideo, filterdata.getId(),
							true);

					if (cnfjson != null) {

						updateFilterData(cnfjson, filterdata, false);

						// add=true puts the object into map, replacing any regular entry with that
						// id.
						state = checkFilterData(isVideo, cnfjson, true);

						if (state < 0) {

							needsave = true;

							deleteFilterFile(isVideo, cnfjson.optInt(FILTER_ID));
						} else {
							// Insertion at index 0 reverses market order: pushed A, B, C end up as
							// [C, B, A].
							filterActivityArray.add(0, cnfjson);
						}
					}
				}
			}
		}

		return needsave;
	}

	/**
	 * 返回显示的图片方案数据
	 */
	public final Vector<JSONObject> getFilterArrayData(boolean isVideo) {

		// Builds a new list on each call. Only entries whose check gives 0 are shown; entries with
		// 1 or -1 stay stored but hidden. add=false keeps map untouched during these checks.
		Vector<JSONObject> array = new Vector<JSONObject>();

		// Keyed by the id as a string, so a pushed activity entry can find its regular twin.
		HashMap<String, JSONObject> hash = new HashMap<String, JSONObject>();

		JSONObject jsonobj = null;

		int state = 0;
		int activity = 0;

		for (int i = 0, len = filterArray.size(); i < len; i++) {

			jsonobj = filterArray.elementAt(i);

			state = checkFilterData(isVideo, jsonobj, false);

			if (state == 0) {

				String id = jsonobj.optString(FILTER_ID);

				hash.put(id, jsonobj);

				array.add(jsonobj);
			}
		}

		for (int i = 0, len = filterActivityArray.size(); i < len; i++) {

			jsonobj = filterActivityArray.elementAt(i);

			state = checkFilterData(isVideo, jsonobj, false);

			if (state == 0) {
				// Pushed activity filters are placed into the returned list. activity_pos 0
				// inserts at index 1, keeping slot 0 first. Any other value inserts before the
				// last element. For example, [A,B,C,D] becomes [A,X,B,C,D] or [A,B,C,X,D]. When
				// the list is empty, the entry is simply added.
				activity = jsonobj.optInt(FILTER_ACTIVITY_POS);

				String id = jsonobj.optString(FILTER_ID);

				int is_push = jsonobj.optInt(FILTER_IS_PUSH);

				if (is_push != 0) {// 是推送

					// A pushed entry with the same id as a shown regular entry takes its place.
					// The regular object is removed from the returned list and also from
					// filterArray, so the removal persists in memory and in the next save.
					if (hash.containsKey(id)) {

						JSONObject data = hash.get(id);

						if (data != null) {
							array.remove(data);
							filterArray.remove(data);
						}
					}

					if (activity == 0) {

						array.add(Math.min(1, array.size()), jsonobj);
					} else {

						array.add(Math.max(0, array.size() - 1), jsonobj);
					}
				}
			}
		}

		// The id-99 entry is appended to filterArray and map, not to the list being returned. It
		// therefore appears in the result only from the next call on.
		if (filterArray.size() > 0) {

			int lastfilterid = filterArray.lastElement().optInt(FILTER_ID);

			logger.debug("last filter:" + lastfilterid);

			// 最后一个方案不是99时，追加99
			if (lastfilterid != 99) {

				try {

					// The id is a JSON string; optInt parses "99" to 99.
					JSONObject fakeObj = new JSONObject("{\"id\":\"99\"}");

					int method_id = fakeObj.optInt(FILTER_ID);

					JSONObject obj = setFilterData(isVideo, method_id, fakeObj);

					filterArray.add(obj);
					map.put(method_id, obj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		hash.clear();

		return array;
	}

	/**
	 * @param filterjson
	 * @param add
	 * @return -1 删除<br>
	 *         0 显示<br>
	 *         1 过期
	 */
	private int checkFilterData(boolean isVideo, JSONObject filterjson,
			boolean add) {

		logger.debug("checkFilterData()		-- isVideo:" + isVideo + " | add:"
				+ add);

		// Returns -1 for missing resources or, in the date check, for a given end date; 1 or 0
		// otherwise, as traced below.
		int id = filterjson.optInt(FILTER_ID);

		// With a local filter.txt, every named resource must also exist locally. isFileExistsValid
		// passes empty names, so a blank icon or render field never fails this check.
		if (isFileExistsValid(isVideo, id, FILTER_NAME)) {

			if (!isFileExistsValid(isVideo, id, filterjson.optString(FILTER_ICON))) {
				return -1;
			}
			if (!isFileExistsValid(isVideo, id,
					filterjson.optString(FILTER_RENDER))) {
				return -1;
			}
			// optInt defaults to 0 when photoframe_model is absent, so the frame file is required
			// unless the model is negative or the frame name is empty.
			if (filterjson.optInt("photoframe_model") >= 0 && !isFileExistsValid(
					isVideo, id, filterjson.optString(FILTER_PHOTO_FRAME))) {
				return -1;
			}

			// Animated frames are named photoframe0.png up to photoframe(n-1).png. For frame_count
			// 3, photoframe0/1/2.png must all exist.
			int frameCount = filterjson.optInt(FILTER_PHOTO_FRAME_COUNT);
			if (frameCount > 0) {

				for (int k = 0; k < frameCount; k++) {

					if (!isFileExistsValid(isVideo, id,
							FILTER_PHOTO_FRAME_NAMEPRE + k + ".png")) {
						return -1;
					}
				}
			}

			if (filterjson.optInt("hasvignette") > 0) {
				String file = filterjson.optString("vignette_file", "").trim();
				if (!TextUtils.isEmpty(file)) {

					// These shared vignette names are resolved from assets/public by getVignette,
					// so only other names need a local file.
					String[] defaultbg = new String[] { "background_a.png",
							"background_b.png", "background_c.png",
							"darkencorner.png" };
					String item = null;
					boolean isfind = false;

					for (int j = 0; j < defaultbg.length; j++) {

						item = defaultbg[j];

						if (file.compareTo(item) == 0) {
							isfind = true;
							break;
						}
					}

					if (!isfind) {
						if (!isFileExistsValid(isVideo, id, file)) {
							return -1;
						}
					}
				}
			}
		} else {

			// Without a local filter.txt, only assets/<id>/filter.txt must exist; the resource
			// files are not checked in this branch.
			InputStream input = FileManager.openAssetsInput(id + File.separator
					+ FILTER_NAME);

			if (input == null) {

				logger.debug("checkFilterData() 	-- 	assets is null."
						+ FILTER_NAME);
				return -1;
			}
		}

		int result = 0;

		// A non-empty start date for which AndroidUtil.lessthanCurrentUnixTime returns true gives
		// 1. Otherwise a non-empty end date for which it returns false gives -1, and anything else
		// gives 0. With add=true, both 1 and 0 entries go into map.
		String start = filterjson.optString(FILTER_START_DATE);

		if (!TextUtils.isEmpty(start)
				&& AndroidUtil.lessthanCurrentUnixTime(start)) {

			if (add)
				map.put(id, filterjson);

			result = 1;

		} else {

			String end = filterjson.optString(FILTER_END_DATE);

			if (!TextUtils.isEmpty(end)
					&& !AndroidUtil.lessthanCurrentUnixTime(end)) {

				result = -1;
			} else {

				if (add) {

					logger.debug("checkFilterData()		-- add cache");

					map.put(id, filterjson);
				}

				result = 0;
			}
		}

		return result;
	}

	/**
	 * Returns true for a null or empty name and otherwise requires <filterdir>/<id>/<name> to
	 * exist locally. For example, ("", 5) gives true, while ("icon.png", 5) with no such file
	 * gives false.
	 */
	private static final boolean isFileExistsValid(boolean isVideo, int id,
			String name) {

		org.apache.log4j.Logger.getLogger(FilterDataManager.class).debug(
				"isFileExistsValid()	--	isVideo:" + isVideo + " | id:" + id
						+ " | name:" + name);

		boolean isvalid = true;

		if (!TextUtils.isEmpty(name)) {

			File file = getFilterFile(isVideo, id, name);

			if (file == null)
				isvalid = false;
		}

		return isvalid;
	}

	/**
	 * 保存方案数据
	 */
	private void saveFilterData(boolean isVideo) {

		// Reloads from cache or assets first when both vectors are empty, so the write below has
		// data.
		boolean isEmpty = isFilterArrayEmpty();

		if (isEmpty) {

			initFilterData(isVideo);
		}

		saveFilterData(isVideo, filterArray);
	}

	/**
	 * 保存数据到本地
	 */
	private boolean saveFilterData(boolean isVideo, Vector<JSONObject> array) {

		// An empty list returns false without touching the file, so previously saved content
		// stays. true reports only that the list was non-empty, not that the write succeeded.
		if (array == null || array.size() == 0) {
			return false;
		}

		JSONObject obj = new JSONObject();

		JSONArray filter_jsonarray = new JSONArray();

		for (int i = 0, len = array.size(); i < len; i++)
			filter_jsonarray.put(array.get(i));

		try {

			obj.put(FILTER, filter_jsonarray);

			// Always written under FILTERS_DATA_IMAGE inside the mode's directory, the same name
			// initFilterData reads back.
			FileManager.writeFileContent(FileManager.getFilterFile(isVideo),
					FILTERS_DATA_IMAGE, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 保存图片方案的全局方案下载数据
	 */
	public final static void saveFilterMarketData(JSONObject json,
			boolean isVideo) {

		// A null market deletes the stored market file.
		if (json == null) {

			File filters_file = new File(FileManager.getFilterFile(isVideo),
					filterMarketName);

			if (filters_file.exists()) {

				filters_file.delete();
			}

		} else {

			JSONObject market_obj = null;

			// filterSave maps id strings to override objects, written by saveFilterMarket. Each
			// stored id is re-applied through modifyIsNew to the newly downloaded market, so
			// locally cleared flags survive a download.
			JSONObject temp = FileManager.getJSONObject(
					FileManager.getFilterFile(isVideo), filterSave);

			if (temp != null) {

				Iterator<?> iter = temp.keys();

				GroupsData groupdata = new GroupsData(isVideo, json);

				while (iter != null && iter.hasNext()) {

					// Keys must be numeric strings; any other key throws NumberFormatException out
					// of this method.
					int id = Integer.parseInt((String) iter.next());

					groupdata.modifyIsNew(id);

				}

				try {
					market_obj = groupdata.toJson();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {

				market_obj = json;
			}

			String content = null;

			if (market_obj != null) {

				content = market_obj.toString();

				boolean isOk = FileManager.writeFileContent(
						FileManager.getFilterFile(isVideo), filterMarketName,
						content);

				// Only after a successful write is the version taken from the incoming json
				// recorded, the activity flag set and the downloading flag cleared.
				if (isOk) {

					String version = json.optString(FILTER_VERSION);
					SharedDatabase.getInstance().saveFilterMarketVersion(
							isVideo, version);

					SharedDatabase.getInstance()
							.setActivityFilter(isVideo, true);

					SharedDatabase.getInstance().setDownloadingFilterMarket(
							isVideo, false);
				}
			}
		}
	}

	/**
	 * Looks in map first. On a miss, getFilterData scans both vectors and fills map, and the
	 * result is stored again when found. Returns null for ids in neither vector.
	 */
	public JSONObject getCacheFilterDataByID(int id) {

		JSONObject json = null;

		if (map.indexOfKey(id) >= 0)
			json = map.get(id);
		else {

			json = getFilterData(id);

			if (json != null)
				map.put(id, json);
		}

		return json;
	}

	/**
	 * 从方案数据中找到配置信息
	 * 
	 * @param id
	 */
	private JSONObject getFilterData(int id) {

		// Adds every id not yet in map, so the first occurrence wins. Regular entries are scanned
		// before activity ones, so a regular entry wins for a shared id that map lacks.
		for (int i = 0, len = filterArray.size(); i < len; i++) {

			JSONObject json = filterArray.get(i);

			int _id = json.optInt(FILTER_ID);

			if (map.indexOfKey(_id) < 0)
				map.put(_id, json);
		}

		for (int j = 0, len = filterActivityArray.size(); j < len; j++) {

			JSONObject json = filterActivityArray.get(j);

			int _id = json.optInt(FILTER_ID);

			if (map.indexOfKey(_id) < 0)
				map.put(_id, json);
		}

		return map.get(id);
	}

	/**
	 * 获取指定的方案数据
	 * 
	 * @param key
	 * @param check_assets
	 */
	private JSONObject getFilterDataByID(boolean isVideo, int key,
			boolean check_assets) {

		JSONObject json = null;

		// Reads local <id>/filter.txt. The asset copy is tried only when check_assets is set and
		// the local read gave nothing.
		File file = getFilterFile(isVideo, key, FILTER_NAME);

		if (file != null)
			json = FileManager.getJSONObject(file);

		if (check_assets && json == null) {

			InputStream input = FileManager.openAssetsInput(key
					+ File.separator + FILTER_NAME);

			if (input != null) {
				json = FileManager.getJSONObject(FileManager
						.getStringByInputStream(input));
			}
		}

		return json;
	}

	/**
	 * Keeps obj's own fields, such as id, and overwrites the listed keys from the id's filter.txt.
	 * org.json removes a key when put receives null, so keys missing from the descriptor are
	 * removed from obj. Keys not listed here, such as desc_img or is_push, keep obj's values.
	 * Returns null when no descriptor exists, and callers skip that entry.
	 */
	private JSONObject setFilterData(boolean isVideo, int id, JSONObject obj) {

		JSONObject cache = getFilterDataByID(isVideo, id, true);

		if (cache == null) {
			obj = null;
		} else {

			try {

				obj.put(FILTER_ACTIVITY_POS, cache.opt(FILTER_ACTIVITY_POS));

				obj.put(FILTER_COLOR_MATRIX, cache.opt(FILTER_COLOR_MATRIX));

				obj.put(FILTER_COLOR_MATRIX_PASS,
						cache.opt(FILTER_COLOR_MATRIX_PASS));

				obj.put(FILTER_DESC_EN, cache.opt(FILTER_DESC_EN));

				obj.put(FILTER_DESC_ZH, cache.opt(FILTER_DESC_ZH));

				obj.put(FILTER_END_DATE, cache.opt(FILTER_END_DATE));

				obj.put(FILTER_HASVIGNETTE, cache.opt(FILTER_HASVIGNETTE));

				obj.put(FILTER_ICON, cache.opt(FILTER_ICON));

				obj.put(FILTER_IS_ACTIVITY, cache.opt(FILTER_IS_ACTIVITY));

				obj.put(FILTER_IS_DELETE, cache.opt(FILTER_IS_DELETE));

				obj.put(FILTER_NAME_EN, cache.opt(FILTER_NAME_EN));

				obj.put(FILTER_NAME_ZH, cache.opt(FILTER_NAME_ZH));

				obj.put(FILTER_PHOTO_FRAME, cache.opt(FILTER_PHOTO_FRAME));

				obj.put(FILTER_PHOTO_FRAME_MODEL,
						cache.opt(FILTER_PHOTO_FRAME_MODEL));

				obj.put(FILTER_RENDER, cache.opt(FILTER_RENDER));

				obj.put(FILTER_SHOW_TIME_STAMP,
						cache.opt(FILTER_SHOW_TIME_STAMP));

				obj.put(FILTER_SHOWDESC, cache.opt(FILTER_SHOWDESC));

				obj.put(FILTER_START_DATE, cache.opt(FILTER_START_DATE));

				obj.put(FILTER_TIME_STAMP_COORD,
						cache.opt(FILTER_TIME_STAMP_COORD));

				obj.put(FILTER_VERSION, cache.opt(FILTER_VERSION));

				obj.put(FILTER_VIGNETTE_FILE, cache.opt(FILTER_VIGNETTE_FILE));

				obj.put(FILTER_PHOTO_FRAME_COUNT,
						cache.opt(FILTER_PHOTO_FRAME_COUNT));

				obj.put(FILTER_PHOTO_FRAME_RATE,
						cache.opt(FILTER_PHOTO_FRAME_RATE));

				// filter_new is copied only when present, so an existing value in obj is not
				// removed.
				if (cache.has(FILTER_NEW))
					obj.put(FILTER_NEW, cache.opt(FILTER_NEW));

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return obj;
	}

	/**
	 * 删除下载方案
	 */
	public final static void deleteFilterMarket() {

		// Removes the market file for both modes, image first and then video.
		File file = new File(FileManager.getFilterFile(false), filterMarketName);

		FileManager.delete(file);

		File videofile = new File(FileManager.getFilterFile(true),
				filterMarketName);

		FileManager.delete(videofile);
	}

	/**
	 * 检查是否需要更新方案数据
	 */
	public final static boolean checkFilterMarketVersion(boolean isVideo,
			String version) {

		// Returns true and sets the downloading flag when the market must be fetched. For example,
		// a stored "3" against server "4" gives true, while equal versions give false with no flag
		// changes. An empty server version returns false and changes nothing.
		boolean result = false;

		if (!TextUtils.isEmpty(version)) {

			// 更新或者重新下载
			File file = new File(FileManager.getFilterFile(isVideo),
					filterMarketName);

			// A missing market file also resets the stored version to empty, so a later download
			// sets it from scratch.
			if (!file.exists()) {// 如果本地全局方案不存在,需要下载方案
				// 更新本地版本号
				SharedDatabase.getInstance().saveFilterMarketVersion(isVideo,
						"");

				SharedDatabase.getInstance().setDownloadingFilterMarket(
						isVideo, true);

				result = true;
			} else {

				// 读取本地保存的版本号
				String locversion = SharedDatabase.getInstance()
						.getFilterMarketVersion(isVideo);

				if (TextUtils.isEmpty(locversion)) {
					SharedDatabase.getInstance().setDownloadingFilterMarket(
							isVideo, true);
					result = true;
				} else {
					if (!version.equals(locversion)) {
						SharedDatabase.getInstance().setDownloadingFilterMarket(
								isVideo, true);
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 方案是否可以被删除
	 */
	public boolean isDelete(int id) {

		// True only for a cached filter whose is_delete is 0; an absent key also reads as 0.
		JSONObject cache = getCacheFilterDataByID(id);

		return cache != null && cache.optInt(FILTER_IS_DELETE) == 0;
	}

	/**
	 * 删除方案
	 */
	public void deleteFilter(boolean isVideo, int id) {

		// The lookup runs first because it may fill map from the vectors, which the removal below
		// then undoes.
		JSONObject cacheJson = getCacheFilterDataByID(id);

		if (cacheJson != null) {

			if (map.indexOfKey(id) >= 0) {

				map.remove(id);
			}

			// Removal from either list rewrites the stored regular list and deletes the folder.
			// The activity list itself is not persisted.
			int index = getIndexByID(filterArray, id);

			if (index >= 0) {

				filterArray.remove(index);

				saveFilterData(isVideo, filterArray);

				deleteFilterFile(isVideo, id);
			}

			index = getIndexByID(filterActivityArray, id);

			if (index >= 0) {

				filterActivityArray.remove(index);

				saveFilterData(isVideo, filterArray);

				deleteFilterFile(isVideo, id);
			}
		}
	}

	/**
	 * 删除方案文件夹
	 */
	public final static boolean deleteFilterFile(boolean isVideo, int id) {

		// Non-positive ids are rejected. The folder's direct entries are deleted and then the
		// folder itself; success means the folder existed, and the individual delete results are
		// not checked.
		boolean success = false;

		if (id > 0) {

			File filepath = new File(FileManager.getFilterFile(isVideo),
					String.valueOf(id));

			if (filepath.exists()) {

				File[] files = filepath.listFiles();

				if (files != null) {

					for (File file : files) {

						file.delete();
					}
				}

				filepath.delete();

				success = true;
			}
		}

		return success;
	}

	/**
	 * 检查特定方案的版本是否一致,一致则更新配置信息
	 */
	public boolean checkDate(int id, FilterData filterdata) {

		// Returns true only when the market version string equals the cached one exactly. Fields
		// are then refreshed with the version kept, because update_version is false.
		boolean result = false;

		JSONObject obj = getCacheFilterDataByID(id);

		if (obj != null) {

			String ver = filterdata.getVersion();

			if (ver.compareTo(obj.optString(FILTER_VERSION)) == 0) {

				updateFilterData(obj, filterdata, false);

				result = true;
			}
		}

		return result;
	}

	/**
	 * 下载方案
	 */
	public final static void checkDownloadDataByFilterMarket() {

		// Image mode is handled first, then video. Each runs only when no market download is
		// pending for that mode and its activity flag is set. A temporary manager is handed to
		// GroupsData.upload and released afterwards.
		JSONObject obj = null;

		if (!SharedDatabase.getInstance().hasDownloadingFilterMarket(false)
				&& SharedDatabase.getInstance().hasActivityFilter(false)) {

			obj = FileManager.getJSONObject(FileManager.getFilterFile(false),
					filterMarketName);

			if (obj != null) {

				GroupsData groupdata = new GroupsData(false, obj);

				FilterDataManager mFilterDataManager = new FilterDataManager(
						false);

				boolean failed = groupdata.upload(mFilterDataManager);

				mFilterDataManager.released();

				// A false return from upload clears the activity flag so this pass is not
				// repeated. A true return leaves the flag set for another attempt.
				if (!failed) {

					SharedDatabase.getInstance().setActivityFilter(false,
							false);
				}
			}
		}

		if (!SharedDatabase.getInstance().hasDownloadingFilterMarket(true)
				&& SharedDatabase.getInstance().hasActivityFilter(true)) {

			obj = FileManager.getJSONObject(FileManager.getFilterFile(true),
					filterMarketName);

			if (obj != null) {

				GroupsData groupdata = new GroupsData(true, obj);

				FilterDataManager mFilterDataManager = new FilterDataManager(
						true);

				boolean failed = groupdata.upload(mFilterDataManager);

				mFilterDataManager.released();

				if (!failed) {

					SharedDatabase.getInstance().setActivityFilter(true, false);
				}
			}
		}
	}

	/**
	 * @return 待下载的数据
	 */
	public final static GroupsData checkDateByFilterMarket(boolean isVideo) {

		// Returns the parsed market groups, or null when no market file exists. When checkData
		// reports changes, the temporary manager's list is saved before release.
		GroupsData groupdata = null;

		JSONObject obj = FileManager.getJSONObject(
				FileManager.getFilterFile(isVideo), filterMarketName);

		if (obj != null) {

			groupdata = new GroupsData(isVideo, obj);

			FilterDataManager mFilterDataManager = new FilterDataManager(
					isVideo);

			boolean result = groupdata.checkData(mFilterDataManager);

			if (result) {

				mFilterDataManager.saveFilterData(isVideo);
			}

			mFilterDataManager.released();
		}

		return groupdata;
	}

	/**
	 * 更新方案数据的修改状态
	 */
	private void updateFilterData(JSONObject obj, FilterData filterdata,
			boolean update_version) {

		// Copies schedule, flag, task description and animation fields from market data into a
		// descriptor. getString turns null dates and versions into "", which checkFilterData
		// treats as no date.
		try {

			if (update_version)
				obj.put(FILTER_VERSION, getString(filterdata.getVersion()));

			obj.put(FILTER_START_DATE, getString(filterdata.getStartdate()));

			obj.put(FILTER_END_DATE, getString(filterdata.getEnddate()));

			obj.put(FILTER_ACTIVITY_POS, filterdata.getActivityPos());

			obj.put(FILTER_IS_ACTIVITY, filterdata.isActivity());

			obj.put(FILTER_IS_DELETE, filterdata.isDelete());

			obj.put(FILTER_IS_PUSH, filterdata.isPush());

			obj.put(FILTER_WATER_MARK, filterdata.have_watermark());

			obj.put(FILTER_WATER_MARK_LOCATION, filterdata.isNeedLatlon());

			obj.put(FILTER_IS_LOCKED, filterdata.is_locked());

			obj.put(FILTER_TASKDESC_EN, filterdata.getTaskDesc(false));

			obj.put(FILTER_TASKDESC_ZH, filterdata.getTaskDesc(true));

			obj.put(FILTER_PHOTO_FRAME_COUNT, filterdata.getFrameCount());

			obj.put(FILTER_PHOTO_FRAME_RATE, filterdata.getFrameRate());

			if (filterdata.getFilterNewData() != null) {
				obj.put(FILTER_NEW, obj.opt(FILTER_NEW));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当有增加数据增加的时候,需要更新方案数据
	 * 
	 * @param filterdata
	 *            新增的方案
	 */
	private JSONObject addFilter(boolean isVideo, FilterData filterdata) {

		// On a cache hit, only the version is written to filter.txt and the fields are refreshed.
		// On a miss, the filter is read from local storage only and must pass the integrity check;
		// otherwise null is returned.
		JSONObject json = getCacheFilterDataByID(filterdata.getId());

		boolean isSuccess = true;

		// 如果缓存中不存在方案，从本地文件读取
		if (json == null) {

			json = getFilterDataByID(isVideo, filterdata.getId(), false);

			isSuccess = checkDownloadDataIntegrity(isVideo, filterdata.getId(),
					json);

			if (!isSuccess) {// 如果数据不完整，返回空

				json = null;
			} else {

				// 更新json修改,如version,is_push等数据
				updateFilterData(json, filterdata, true);

				saveFilterValue(isVideo, filterdata.getId(), FILTER_VERSION,
						filterdata.getVersion());

				// A pushed activity filter is placed through createFilterMarketData, which rereads
				// filter.txt from disk, so json itself is not added to a list there.
				if (filterdata.isActivity() == 1) {// 是活动，需要添加到活动

					// 如果是推荐，则重新生成活动数据
					if (filterdata.isPush() == 1) {

						createFilterMarketData(isVideo);
					} else {
						// Insertion at index 1 keeps slot 0 first. Vector.add(1, x) on an empty
						// list throws ArrayIndexOutOfBoundsException, so at least one entry is
						// required.
						filterArray.add(1, json);
					}
				} else {
					// With [A, B, C], activity_pos 1 gives [A, B, X, C] and any other value gives
					// [A, X, B, C]. size() - 1 on an empty list is -1 and throws.
					if (filterdata.getActivityPos() == 1) {
						filterArray.add(filterArray.size() - 1, json);
					} else {
						filterArray.add(1, json);
					}
				}
			}
		} else {// 存在,只需要更新数据
			saveFilterValue(isVideo, filterdata.getId(), FILTER_VERSION,
					filterdata.getVersion());

			updateFilterData(json, filterdata, true);
		}

		return json;
	}

	/**
	 * One-shot entry point: builds a manager for the filter's mode, merges the filter, releases
	 * the manager, and returns the merged descriptor or null.
	 */
	public final static JSONObject updateFilterData(FilterData filterdata) {
		JSONObject json = null;

		if (filterdata != null) {

			FilterDataManager mFilterDataManager = new FilterDataManager(
					filterdata.isVideo());

			json = mFilterDataManager
					.addFilterData(filterdata.isVideo(), filterdata);

			mFilterDataManager.released();
		}

		return json;
	}

	/**
	 * The map entry is removed first so addFilter's lookup goes back to the vectors. If the id is
	 * still in a vector, it is found again and only updated.
	 */
	public JSONObject addFilterData(boolean isVideo, FilterData newfilterdata) {

		JSONObject result = null;

		if (newfilterdata != null) {

			if (map.indexOfKey(newfilterdata.getId()) >= 0)
				map.remove(newfilterdata.getId());

			result = addFilter(isVideo, newfilterdata);

			if (result != null) {

				// The merged object is cached, then the regular list is saved, reloading first if
				// both vectors are empty.
				map.put(newfilterdata.getId(), result);

				saveFilterData(isVideo);
			}
		}

		return result;
	}

	/**
	 * 保存方案new数据，当修改新new的时候需要修改，在is_new中
	 * 
	 * @param isVideo
	 * @param id
	 */
	public void saveFilterMarketIsNew(boolean isVideo, int id) {

		// Marks the filter as no longer new in the market file and records {"is_new":"0"} for this
		// id in filterSave.
		saveFilterMarket(isVideo, id, FILTER_MARKET_IS_NEW, "0");
	}

	private void saveFilterMarket(boolean isVideo, int id, String key,
			String value) {

		logger.debug("saveFilterMarket()	--	isVideo:" + isVideo + " | id:"
				+ id + " | key:" + key + " | value:" + value);

		// Nothing happens when the market file is missing or modifyIsNew finds nothing to change.
		// The market change itself comes from modifyIsNew whatever key and value are passed; key
		// and value only go into filterSave.
		JSONObject json = FileManager.getJSONObject(
				FileManager.getFilterFile(isVideo), filterMarketName);

		if (json != null) {

			GroupsData groupdata = new GroupsData(isVideo, json);

			boolean success = groupdata.modifyIsNew(id);

			if (!success) {

				logger.debug("saveFilterMarket()	-- no new");

			} else {

				try {

					String content = groupdata.toJson().toString();

					if (!TextUtils.isEmpty(content))
						FileManager.writeFileContent(
								FileManager.getFilterFile(isVideo),
								filterMarketName, content);

					JSONObject storedata = FileManager.getJSONObject(
							FileManager.getFilterFile(isVideo), filterSave);

					if (storedata == null)
						storedata = new JSONObject();

					JSONObject ecodestore = new JSONObject();

					ecodestore.put(key, value);

					// Stored under the id string, replacing any previous override for that id, so
					// saveFilterMarketData can re-apply it after a new download.
					storedata.put(String.valueOf(id), ecodestore);

					FileManager.writeFileContent(
							FileManager.getFilterFile(isVideo), filterSave,
							storedata.toString());
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Maps null to "" so JSON fields never receive null, which org.json would treat as a key
	 * removal.
	 */
	private String getString(String key) {
		if (key == null)
			return "";
		else
			return key;
	}

	/**
	 * @return 0：未下载 <br>
	 *         1：已下载 <br>
	 *         2：过期或者版本号变化需要重新下载
	 */
	public int checkUploadState(int id, String version) {

		// Uses the in-memory cache only. Returns 0 when the id is not cached, 1 when the versions
		// match, and 2 otherwise; for example, cached "2" against requested "3" gives 2.
		int mState = 0;

		JSONObject cachejson = getCacheFilterDataByID(id);

		if (cachejson != null) {

			logger.debug("id:" + id + " ver::::"
					+ cachejson.optString(FILTER_VERSION) + "==" + version);
			// 版本号相同
			if (version.compareTo(cachejson.optString(FILTER_VERSION)) == 0) {

				mState = 1;
			} else {

				mState = 2;
			}
		}

		return mState;
	}

	/**
	 * Works from disk only. Returns 0 when no local filter.txt exists, 1 when its files are
	 * complete and the version matches, and 2 otherwise. An unparsable filter.txt gives a null
	 * json, which fails the integrity check and yields 2.
	 */
	public final static int checkUploadedState(boolean isVideo, int id,
			String version) {

		int mState = 0;

		File filterinfo = getFilterFile(isVideo, id, FILTER_NAME);

		if (filterinfo != null) {

			JSONObject json = FileManager.getJSONObject(filterinfo);

			boolean isSuccess = checkDownloadDataIntegrity(isVideo, id, json);

			if (isSuccess
					&& version.compareTo(json.optString(FILTER_VERSION)) == 0) {

				mState = 1;
			} else {

				mState = 2;
			}
		}

		return mState;
	}

	/**
	 * Checks the local files of a downloaded filter: filter.txt, icon, render, frame and vignette.
	 * Unlike checkFilterData, it checks neither animation frames nor dates, and it has no assets
	 * branch.
	 */
	private static final boolean checkDownloadDataIntegrity(boolean isVideo,
			int id, JSONObject json) {

		boolean isSuccess = true;

		if (id <= 0 || json == null
				|| !isFileExistsValid(isVideo, id, FILTER_NAME)
				|| !isFileExistsValid(isVideo, id, json.optString(FILTER_ICON))
				|| !isFileExistsValid(isVideo, id,
						json.optString(FILTER_RENDER))) {

			isSuccess = false;
		} else {
			// 边框存在
			if (json.optInt("photoframe_model") >= 0) {

				isSuccess = isFileExistsValid(isVideo, id,
						json.optString(FILTER_PHOTO_FRAME));
			}
		}

		// json is non-null here, because a null json already set isSuccess to false.
		if (isSuccess) {

			if (json.optInt("hasvignette") > 0) {

				String file = json.optString("vignette_file", "").trim();

				if (!TextUtils.isEmpty(file)) {

					String[] defaultbg = new String[] { "background_a.png",
							"background_b.png", "background_c.png",
							"darkencorner.png" };

					String item = null;

					boolean isfind = false;

					for (int i = 0; i < defaultbg.length; i++) {

						item = defaultbg[i];

						if (file.compareTo(item) == 0) {

							isfind = true;

							break;
						}
					}

					if (!isfind) {
						if (!isFileExistsValid(isVideo, id, file)) {

							isSuccess = false;
						}
					}
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Returns the index of the first entry with this id, skipping null entries. Gives -1 for a
	 * null list, a negative id, no match, or any exception.
	 */
	private int getIndexByID(Vector<JSONObject> array, int id) {

		try {

			if (array != null && id >= 0) {

				JSONObject json = null;

				for (int i = 0, len = array.size(); i < len; i++) {

					json = array.get(i);

					if (json != null) {

						int _id = json.optInt(FILTER_ID);

						if (_id == id)
							return i;
					}
				}
			}

		} catch (Exception e) {
		}

		return -1;
	}

	/**
	 * Returns null when the filter is not cached or the chosen name key is absent.
	 */
	public String getFilterName(int id, boolean ischinese) {

		String name = null;

		JSONObject cachejson = getCacheFilterDataByID(id);

		if (cachejson != null) {

			if (ischinese)
				name = cachejson.optString(FILTER_NAME_ZH, null);
			else
				name = cachejson.optString(FILTER_NAME_EN, null);
		}

		return name;
	}

	/**
	 * getFilterFile gives null when the icon has no local copy. ImageManager then receives null
	 * with the id and icon name.
	 */
	public Bitmap getFilterIcon(boolean isVideo, int id) {

		Bitmap bitmap = null;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			String icon_name = cache.optString(FILTER_ICON, "");

			bitmap = ImageManager.getInstance().getFilterIcon(
					getFilterFile(isVideo, id, icon_name), String.valueOf(id),
					icon_name);
		}

		return bitmap;
	}

	/**
	 * 获取水印图片
	 */
	public final static Bitmap getFilterWaterMarkImage(boolean isVideo, int id,
			String markname) {

		// An empty mark name returns null without a lookup.
		Bitmap bitmap = null;

		if (!TextUtils.isEmpty(markname)) {

			bitmap = ImageManager.getInstance().getFilterIcon(
					getFilterFile(isVideo, id, markname), String.valueOf(id),
					markname);
		}

		return bitmap;
	}

	/**
	 * Returns -2 when the filter is not cached or the key is absent. Model 1 is reported once and
	 * then stored as "0" in memory, the cache list and filter.txt, so later calls read 0.
	 */
	public int getPhotoFrameModel(boolean isVideo, int id) {

		int framemodel = -2;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			framemodel = cache.optInt("photoframe_model", -2);

			if (framemodel == 1) {

				saveModify(isVideo, cache, id, "photoframe_model", "0");
			}
		}

		return framemodel;
	}

	/**
	 * 返回边框图片路径
	 */
	public String getPhotoFrame(boolean isVideo, int id) {

		// Prefers the local absolute path. Otherwise it builds an asset path, for example id 12
		// with "frame.png" gives "assets/12/frame.png" with the platform separator. Returns null
		// when the name is empty.
		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			String framename = cache.optString(FILTER_PHOTO_FRAME, "");

			if (!TextUtils.isEmpty(framename)) {

				File temp = getFilterFile(isVideo, id, framename);

				if (temp != null)
					framename = temp.getAbsolutePath();
				else
					framename = "assets" + File.separator + id
							+ File.separator + framename;

				return framename;
			}
		}

		return null;
	}

	public int getPhotoframeAnimationCount(int id) {

		int framecount = 0;
		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {
			framecount = cache.optInt(FILTER_PHOTO_FRAME_COUNT, 0);
		}

		return framecount;
	}

	public int getPhotoFramesAnimationRate(int id) {

		int rate = 0;
		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {
			rate = cache.optInt(FILTER_PHOTO_FRAME_RATE, 0);
		}

		return rate;
	}

	/**
	 * For frame_count 3, returns three paths for photoframe0.png to photoframe2.png, each local
	 * when present and otherwise under assets/<id>/. Returns null when the count is not positive
	 * or the id is not cached.
	 */
	public String[] getPhotoFramesAnimation(boolean isVideo, int id) {

		String[] path = null;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			int count = cache.optInt(FILTER_PHOTO_FRAME_COUNT);

			if (count > 0) {

				path = new String[count];

				for (int i = 0; i < count; i++) {

					String name = FILTER_PHOTO_FRAME_NAMEPRE + i + ".png";
					File temp = getFilterFile(isVideo, id, name);

					if (temp != null)
						path[i] = temp.getAbsolutePath();
					else
						path[i] = "assets" + File.separator + id
								+ File.separator + name;
				}
			}
		}

		return path;
	}

	/**
	 * 获取方案水印数据
	 * 
	 * @param isVideo
	 * @param id
	 */
	public JSONObject getWaterMark(boolean isVideo, int id) {

		// Returns null unless the cached watermark flag is true. Reads <id>/watermark locally and
		// otherwise from assets; a parse failure leaves null.
		JSONObject mMarkObject = null;

		if (haveWaterMark(id)) {

			File filter = getFilterFile(isVideo, id, FILTER_WATER_MARK);

			if (filter != null) {

				mMarkObject = FileManager.getJSONObject(filter);
			} else {

				logger.debug("getWaterMark	-- 	" + id);

				InputStream input = FileManager.openAssetsInput(id
						+ "/" + FILTER_WATER_MARK);

				if (input != null) {

					String content = FileManager.getStringByInputStream(input);

					try {
						mMarkObject = new JSONObject(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return mMarkObject;
	}

	/**
	 * 保存水印
	 */
	public final static boolean saveWaterMark(boolean isVideo, String filterid,
			JSONObject object) {

		// Creates the filter folder when needed and writes the object to its watermark file.
		// filterid is used as the folder name. A null object returns false.
		boolean success = false;

		if (object == null)
			success = false;
		else {

			File filterfile = new File(FileManager.getFilterFile(isVideo),
					filterid);

			if (!filterfile.exists())
				filterfile.mkdirs();

			File watermarkfile = new File(filterfile, FILTER_WATER_MARK);

			success = FileManager.writeFileContent(watermarkfile,
					object.toString());
		}

		return success;
	}

	/**
	 * 删除水印
	 */
	public boolean deleteWaterMark(boolean isVideo, int key) {

		// Returns false when the folder or the watermark file is missing, otherwise File.delete's
		// result.
		File filterfile = new File(FileManager.getFilterFile(isVideo),
				String.valueOf(key));

		if (filterfile.exists()) {

			File file = new File(filterfile, FILTER_WATER_MARK);

			if (file.exists()) {

				return file.delete();
			}
		}

		return false;
	}

	/**
	 * 是否含水印
	 */
	public boolean haveWaterMark(int id) {

		boolean havewatermark = false;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			// updateFilterData stores have_watermark() here; optBoolean accepts true or "true".
			havewatermark = cache.optBoolean(FILTER_WATER_MARK, false);
		}

		return havewatermark;
	}

	/**
	 * 是否需要经纬度水印
	 */
	public boolean isNeedWaterMarkLocation(int id) {

		boolean need = false;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			// Only the value 1 counts, either the number or the string "1".
			int v = cache.optInt(FILTER_WATER_MARK_LOCATION);

			if (v == 1) {

				need = true;
			}
		}

		return need;
	}

	/**
	 * 方案请求渲染的json文件
	 */
	public String getRender(boolean isVideo, int id) {

		// Resolves the render file to a local absolute path or "assets/<id>/<name>". Returns null
		// when it is unset or the filter is not cached.
		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			String render_json_name = cache.optString(FILTER_RENDER, "");

			if (!TextUtils.isEmpty(render_json_name)) {

				File temp = getFilterFile(isVideo, id, render_json_name);

				if (temp != null)
					render_json_name = temp.getAbsolutePath();
				else
					render_json_name = "assets" + File.separator + id
							+ File.separator + render_json_name;

				return render_json_name;
			}
		}

		return null;
	}

	/**
	 * Calls the named single-String setter on o with a resolved path. getDeclaredMethod finds only
	 * methods declared on o's exact runtime class. A local file gives its absolute path. A shared
	 * texture name gives "assets/public/<name>". Any other name not starting with "assets" gives
	 * "assets/<id>/<name>". A name already starting with "assets" is left unchanged. Reflection
	 * errors are printed and the value is kept.
	 */
	private void integrateFilePath(boolean isVideo, int id, String name,
			FilterNewData o, String methoname) {

		Class<? extends FilterNewData> cls = o.getClass();

		try {
			Method m = cls.getDeclaredMethod(methoname, String.class);

			File temp = getFilterFile(isVideo, id, name);

			if (temp != null) {
				String path = temp.getAbsolutePath();
				m.invoke(o, path);
			} else {

				logger.debug("setRender getfilter new data:" + name
						+ " not found.");

				String assets = "assets" + File.separator + id
						+ File.separator + name;
				String default_assets = "assets/public" + File.separator + name;

				if (containsDefaultTextureFile(name)) {
					m.invoke(o, default_assets);
				} else {
					logger.debug("setRender getfilter new data:" + name
							+ " not found in texture.");
					if (!name.startsWith("assets"))
						m.invoke(o, assets);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds FilterNewData from the cached filter_new object; null when the filter or object is
	 * missing. If convert throws, path resolution still runs on the partially filled result.
	 */
	public FilterNewData getFilterNewData(boolean isVideo, int id) {

		FilterNewData result = null;

		JSONObject cache = getCacheFilterDataByID(id);

		logger.debug("setRennder getfilter new data:" + cache);

		if (cache != null) {

			JSONObject newdatajsonobj = cache.optJSONObject(FILTER_NEW);

			if (newdatajsonobj != null) {

				result = new FilterNewData();

				try {
					result.convert(newdatajsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 纹理路径通过反射调用对应的setter写回
				if (!TextUtils.isEmpty(result.getTexture1())) {

					integrateFilePath(isVideo, id, result.getTexture1(),
							result, "setTexture1");
				}

				if (!TextUtils.isEmpty(result.getTexture2())) {
					integrateFilePath(isVideo, id, result.getTexture2(),
							result, "setTexture2");
				}

				if (!TextUtils.isEmpty(result.getTexture3())) {
					integrateFilePath(isVideo, id, result.getTexture3(),
							result, "setTexture3");
				}

				if (!TextUtils.isEmpty(result.getTexture4())) {
					integrateFilePath(isVideo, id, result.getTexture4(),
							result, "setTexture4");
				}

				// Video and audio render paths are resolved only for rendermode 0.
				if (result.getRendermode() == 0) {

					if (!TextUtils.isEmpty(result.getVideoRender())) {
						integrateFilePath(isVideo, id, result.getVideoRender(),
								result, "setVideoRender");
					}

					if (!TextUtils.isEmpty(result.getAudioRender())) {
						integrateFilePath(isVideo, id, result.getAudioRender(),
								result, "setAudioRender");
					}
				}
			}
		}

		return result;
	}

	/**
	 * Matches when any shared texture name ends with the given name. "overlay.png" matches, and so
	 * does "lay.png".
	 */
	private boolean containsDefaultTextureFile(String name) {

		boolean result = false;

		String[] files = new String[] { "add.png", "multiply.png",
				"overlay.png", "screen.png", "softlight.png", "pf.png",
				"pftransparent.png" };

		for (String file : files) {

			if (file.startsWith("assets"))
				break;

			if (file.endsWith(name)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 获取方案的信息图片路径
	 */
	public String getDescImage(boolean isVideo, int id) {

		// Same resolution as getRender, applied to desc_img. Returns null when it is unset or the
		// filter is not cached.
		String desc_png_name = null;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			desc_png_name = cache.optString(FILTER_DESC_IMG, "");

			if (!TextUtils.isEmpty(desc_png_name)) {

				File temp = getFilterFile(isVideo, id, desc_png_name);

				if (temp != null)
					desc_png_name = temp.getAbsolutePath();
				else
					desc_png_name = "assets" + File.separator + id
							+ File.separator + desc_png_name;

				return desc_png_name;
			}
		}

		return null;
	}

	/**
	 * 是否存在光罩
	 */
	public int hasVignette(int id) {

		// Returns -2 when the filter is not cached or the key is absent; checkFilterData treats
		// only values above 0 as having a vignette.
		int hasvignette = -2;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			hasvignette = cache.optInt(FILTER_HASVIGNETTE, -2);
		}

		return hasvignette;
	}

	/**
	 * 获取光罩路径
	 */
	public String getVignette(boolean isVideo, int id) {

		// Shared vignette names map to "assets/public/<name>" without any file check. Other names
		// give a local absolute path, or null when no local file exists; there is no per-id asset
		// fallback.
		String vignettefile = null;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			vignettefile = cache.optString(FILTER_VIGNETTE_FILE, "").trim();

			if (!TextUtils.isEmpty(vignettefile)) {

				String[] defaultvignette = new String[] { "background_a.png",
						"background_b.png", "background_c.png",
						"darkencorner.png" };

				String item = null;

				for (int j = 0; j < defaultvignette.length; j++) {

					item = defaultvignette[j];

					if (vignettefile.compareTo(item) == 0) {

						return "assets" + File.separator + "public"
								+ File.separator + vignettefile;
					}
				}

				File temp = getFilterFile(isVideo, id, vignettefile);

				if (temp != null)
					return temp.getAbsolutePath();
			}
		}

		return null;
	}

	/**
	 * 是否施加颜色参数
	 */
	public int getColorMatrixPass(int id) {

		int colormatrixpass = 0;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache != null) {

			colormatrixpass = cache.optInt(FILTER_COLOR_MATRIX_PASS, 0);
		}

		return colormatrixpass;
	}

	/**
	 * 获取颜色参数
	 */
	public float[] getColorMatrix(int id) {

		// Returns null when the filter is not cached, the pass value is not positive, or the text
		// is empty. "1,0,0" yields {1f, 0f, 0f}. Any unparsable value makes the whole result null.
		// The element count is not checked.
		float[] matrix = null;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache == null)
			return matrix;
		else {

			int pass = cache.optInt(FILTER_COLOR_MATRIX_PASS);

			if (pass > 0) {

				String content = cache.optString(FILTER_COLOR_MATRIX,
						null);

				if (TextUtils.isEmpty(content)) {
					return matrix;
				}

				String[] ss = content.split(",");

				if (ss == null) {
					return matrix;
				}

				matrix = new float[ss.length];

				try {

					for (int i = 0; i < matrix.length; i++)
						matrix[i] = Float.parseFloat(ss[i]);

				} catch (NumberFormatException e) {

					matrix = null;
				}
			}
		}

		return matrix;
	}

	/**
	 * 是否显示文字信息
	 */
	public int getShowDescState(int id) {

		int showstate = 0;

		JSONObject cache = getCacheFilterDataByID(id);

		if (cache == null) {
			return showstate;
		} else {
			showstate = cache.optInt(FILTER_SHOWDESC);
		}

		return showstate;
	}

	/**
	 * 返回方案的显示信息
	 */
	public String getShowCurrentDescription(boolean isVideo, int id,
			boolean ischinese) {

		// One-shot description: when showdesc is positive, the text is returned and showdesc is
		// stored as "0". The next call returns null. The description fields themselves are
		// untouched by that write.
		int showstate = getShowDescState(id);

		String ret = null;

		if (showstate > 0) {

			JSONObject cache = getCacheFilterDataByID(id);

			if (cache == null)
				return ret;
			else {

				// 修改数据，设置默认显示状态为不显示
				saveModify(isVideo, cache, id, "showdesc", "0");

				if (ischinese) {
					ret = cache.optString(FILTER_DESC_ZH, null);
				} else {
					ret = cache.optString(FILTER_DESC_EN, null);
				}
			}
		}

		return ret;
	}

	/**
	 * Updates the given object, which map shares with filterArray, so the cache list is rewritten
	 * only when the id is in filterArray. The same key is then patched in filter.txt. Values are
	 * stored as strings; optInt still parses "0" to 0.
	 */
	private void saveModify(boolean isVideo, JSONObject cache, int id,
			String key, String value) {

		if (cache != null) {
			try {
				cache.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int index = getIndexByID(filterArray, id);

		if (index >= 0) {

			saveFilterData(isVideo, filterArray);
		}

		File filter = getFilterFile(isVideo, id, FILTER_NAME);

		if (filter != null) {

			cache = FileManager.getJSONObject(filter);

			if (cache != null) {
				try {
					cache.put(key, value);

					FileManager.writeFileContent(filter, cache.toString());
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Patches one key in the local filter.txt only. In-memory objects and the cache list are left
	 * as they are.
	 */
	private void saveFilterValue(boolean isVideo, int id, String key,
			String value) {

		File filter = getFilterFile(isVideo, id, FILTER_NAME);

		if (filter != null) {

			JSONObject cache = FileManager.getJSONObject(filter);

			if (cache != null) {
				try {
					cache.put(key, value);

					FileManager.writeFileContent(filter, cache.toString());

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 方案是否被锁住
	 * 
	 * @param id
	 */
	public boolean isLocked(int id, JSONObject cache) {

		// Reads is_locked from the object passed in; it returns false for a null object or a
		// missing key.
		boolean locked = false;

		if (cache != null) {

			locked = cache.optBoolean(FILTER_IS_LOCKED);
		}

		return locked;
	}

	/**
	 * 获取描述信息
	 * 
	 * @param id
	 * @param ischinese
	 */
	public String getTaskDesc(int id, boolean ischinese, JSONObject cache) {

		// Returns null only for a null object; a missing key gives "".
		if (cache != null) {

			if (ischinese) {
				return cache.optString(FILTER_TASKDESC_ZH);
			} else {
				return cache.optString(FILTER_TASKDESC_EN);
			}
		}

		return null;
	}

	/**
	 * True only when both vectors are empty or null, which includes the state after released().
	 */
	public boolean isFilterArrayEmpty() {

		return (filterArray == null || filterArray.size() == 0)
				&& (filterActivityArray == null || filterActivityArray.size() == 0);
	}

	/**
	 * 获取指定的文件
	 */
	public final static File getFilterFile(boolean isVideo, int key,
			String filename) {

		// Returns null unless both <filterdir>/<id> and the named file inside it exist. Callers
		// use that null to fall back to asset paths.
		File temp = new File(FileManager.getFilterFile(isVideo),
				String.valueOf(key));

		if (temp.exists()) {

			File file = new File(temp, filename);

			if (file.exists()) {

				return file;
			}
		}

		return null;
	}

	/**
	 * 从Assets读取文件
	 */
	public final static InputStream openAssetsInput(String filename) {

		// Returns a buffered stream from the app's assets, or null for an empty name or a failed
		// open. The caller must close the stream.
		InputStream input = null;

		if (!TextUtils.isEmpty(filename)) {

			AssetManager assets = Program.GetAppContext().getAssets();

			if (assets != null) {

				try {
					input = assets.open(filename);

					input = new BufferedInputStream(input);

				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}

		return input;
	}

	/**
	 * 释放缓存
	 */
	public void released() {
		// The finally block nulls all three fields even if a clear throws.
		try {
			if (map != null)
				map.clear();

			if (filterArray != null)
				filterArray.clear();

			if (filterActivityArray != null)
				filterActivityArray.clear();
		} finally {
			map = null;
			filterArray = null;
			filterActivityArray = null;
		}
	}

}
