/*
 * Keeps the square page's state in one lazily created instance: a list of SquareCategory tiles, a
 * scheduler that picks pairs of tiles to animate, and an advertisement list filled by a polling
 * thread. doPlaceSquare sends the current location with a JSON-RPC request, stores the result in
 * tempData, notifies listeners and starts the animation manager; update() then turns tempData's
 * "list" array into tiles and writes it to the "square_wall" page cache, which restoreList can
 * reload into tempData later. Ads move from mAdvAll to mAdvDownloaded once their bitmaps are
 * cached, and updateDownloadedAdv copies that into mAdvArray. cancelModel clears everything and
 * drops the instance.
 */
package com.zalrano.oldmodel;

import android.os.Handler;

import com.zalrano.data.file.FileManager;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.SquareCategory;
import com.zalrano.library.standard.V2Advertisment;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.DisplayHelper;
import com.zalrano.util.ImageManager;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.customview.AnimationView;
import com.zalrano.view.square.SquareListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareModel extends JsonRpcModel {
	
	//SquareCategory列表
	private ArrayList<SquareCategory> mSquareList = new ArrayList<SquareCategory>();
	//动画索引对序列
	private int [][] random ;
	/**
	 * Cursor into random; getRandomIndex advances it before reading, wrapping to 0 at
	 * random.length, so the first row used is row 1.
	 */
	private int _randomindex;
	//Adapter弱引用--便于在关闭Model时防止内存泄漏
	private WeakReference<SquareListAdapter> adapterWeakRef = null;
	//删除操作标志
	private boolean  isAllCanDeleteItem = false;
	//是否是初始化得到的数据
	private boolean isInitNativeData = false;
	//定位参数
	private String sLatitude;
	private String sLongitude;
	/**
	 * Sent with the request; setLocation sets it to false whether or not a location is found.
	 */
	private boolean bIsFromZalrano;
	//json
	private JSONObject tempData;
	//播放动画的在虚类
	private AnimationManager animManager;
	//UI线程更新图片
	private Handler handler = new Handler();
	
	//移动广告数据
	private ArrayList<V2Advertisment> mAdvArray = new ArrayList<V2Advertisment>(); // 真实数据(V2Advertisment)
	/**
	 * mAdvAll is parsed from the response, mAdvDownloaded is the subset whose bitmaps are already
	 * in the ImageManager cache, and mAdvArray is a copy of that subset made by
	 * updateDownloadedAdv.
	 */
	private ArrayList<V2Advertisment> mAdvAll = new ArrayList<V2Advertisment>(); // 网络数据(V2Advertisment)
	private ArrayList<V2Advertisment> mAdvDownloaded = new ArrayList<V2Advertisment>(); // 图片下载完成的网络数据
	/**
	 * Loop condition of mDownloadAdvRunnable; setting it to false stops the thread at its next
	 * check, which may come up to five seconds later.
	 */
	private boolean mDownloadAdvThreadSwitch = false;
	/**
	 * True while mDownloadAdvRunnable is running, so startDownloadThreadActually can turn the
	 * switch back on instead of starting a second thread.
	 */
	private boolean bIsDownloadThreadAlive = false;
	
	//分类
	public static final int STAR_STATION = 0;
	public static final int NEARBY_USER  = 1;
	public static final int NEARBY_PHOTO = 2;
	public static final int HOT_PAIKE    = 3;
	
	//用于图片显示的常量
	public static final int categoryEdgeSpacePiexWidth;
	public static final int categorySpacePiexWidth;
	private static final int categoryPiexWidth;
	private static final int categoryPiexHeight;
	public static final int categoryViewPagerHeight;
	public static final int categoryViewPagerWidth;
	
	static {
		categoryEdgeSpacePiexWidth = DisplayHelper.convertDipToPiexByDimention(SquareModel.categoryEdgeSpaceDipWidth);
		categorySpacePiexWidth = DisplayHelper.convertDipToPiexByDimention(SquareModel.categoryPaddingDipWidth);
		// Two tiles per row: the width minus two edge margins and four spacings (two per tile),
		// halved. If the conversions gave 4 px edge and 6 px spacing on a 480 px display: (480 - 8
		// - 24) / 2 = 224 wide, 224 * 0.7241379 = 162 high, so the pager is 170 high and 472 wide.
		categoryPiexWidth = (int) ((DisplayHelper.DISPLAY_WIDTH - categoryEdgeSpacePiexWidth * 2 - categorySpacePiexWidth*4) / 2f);
		categoryPiexHeight = (int) (categoryPiexWidth*SquareModel.categoryHeightWidthPercentage);
		categoryViewPagerHeight = categoryPiexHeight + 8;
		categoryViewPagerWidth = (int) (DisplayHelper.DISPLAY_WIDTH - categoryEdgeSpacePiexWidth * 2);
	}
	
	
	public SquareModel() {
		//每一项是同时播放动画的两个可用类别在data中的位置
		final int[][] random1 = {
				{   0,8},
				{ 1,3},
				{ 2,4},
				{ 3,5},
				{ 2,6},
				{ 3,7},
				{ 2,5},
				{   0,4},
				{ 1,5},
				{ 2,6},
				{ 3,7},
				{   0,2},
				{4,7}
		};
		// Each row holds two positions in AnimationManager.data, from 0 to 8, which fits its MAX
		// of 9.
		random = random1;
		_randomindex = 0;
	}
	
	private static SquareModel instance;
	/**
	 * Built on first call; because clear() sets instance to null, the first call after cancelModel
	 * builds a new model.
	 */
	public static SquareModel instance (){
		if (instance == null){
			instance  = new SquareModel();
		}
		return instance;
	}
	
	private void clear(){
		mSquareList.clear();
		if ( animManager != null){
			animManager.close();
			animManager = null;
		}
		clearAdvArray();
		instance = null;
	}

	public static void cancelModel(){
		if ( instance != null ){
			instance.clear();
		}
	}
	
	/**
	 * 返回类别
	 */
	public ArrayList<SquareCategory> getSquareCategory(){
		return mSquareList;
	}
	
	/**
	 * 将类别信息及其下面的数据转换成JSONObject
	 */
	public JSONObject convertListToJson(){
		if ( getSquareCategory() !=null){
			JSONArray jsonarray = new JSONArray();
			for (int i = 0 ,l = getSquareCategory().size();i<l;i++){
				// Deleted tiles become empty objects instead of being dropped, so each array
				// position still lines up with its tile's position in the list. A tile whose
				// reconvert throws is also written as an empty object.
				if (getSquareCategory().get(i).isDeleted){
					jsonarray.put(new JSONObject());
				}
				else {
					try {
						jsonarray.put(getSquareCategory().get(i).reconvert());
					} catch (JSONException e) {
						jsonarray.put(new JSONObject());
						e.printStackTrace();
					}
				}
			}
			JSONObject jSquares = new JSONObject();
			try {
				jSquares.put("list", jsonarray);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			return jSquares;
		}
		else return null;
	}
		
	
	/**
	 * 将SquareCategory数据写入页面缓存
	 */
	public void saveDataToDB(){
		// Same cache key that update() writes and restoreList reads.
		FileManager.writePageDataToCache("square_wall",convertListToJson());
	}
	
	public boolean getDataFromDB(){
		return true;
	}
	
	
	/**
	 * 初始化SquarePage
	 * @param index 
	 */
	public void setSquareCategory(AnimationView view,int index){
		if (view != null){
			int t = index;
			// An index outside the list leaves the view unchanged.
			if (t >= 0 && t < mSquareList.size()){
				view.loadSquareCategory( mSquareList.get(t),isAllCanDeleteItem);
			}
		}
	}
	
	public boolean restoreList(){
		// Only fills tempData; the tile list is rebuilt when update() runs afterwards.
		tempData = FileManager.getPageDataCached("square_wall");
		return (tempData==null)?false:true;
	}
	
	public void restoreInstance(ArrayList<SquareCategory> mSquareList){
		
	}
	
	
	/**
	 * 创建动画类
	 * Animation manager. 
	 */
	class AnimationManager {
		
		/**
		 * Appends tile index n to data. It refuses once nine entries are stored or when n lies
		 * outside 0..8, so tiles with index 9 or more are never picked.
		 */
		boolean add(int n){
			if (index>=MAX || n<0 || n>=MAX)
				return false;
			else{
				data[index++] = n;
				return true;
			}
		}
		
		final int MAX = 9;
		private int [] data = new int[MAX];
		private int index = 0;
		private boolean pause = false;
		int num = 0;
		
		
		public AnimationManager(){
			pause = false;
		}

		/**
		 * Fills data[0..index) with indexes of available tiles whose getNum() is above 1, then
		 * takes the next row of random as two positions in data. Rows with both positions at or
		 * beyond index are skipped, with at most ten tries. The chosen tiles get their next
		 * animation ID and are marked animating; n1 != n keeps one tile from being started twice.
		 * For example, with data = [0, 2, 5, 6] and row {1, 3}, tiles 2 and 6 animate.
		 */
		boolean getRandomIndex(){
			// While paused it returns before rebuilding data.
			if (pause) return false;
			index = 0;
			for (SquareCategory o: mSquareList){
				if (o.isAvailable() && o.getNum() >1){
					if ( !add(o.getIndex())){
						break;
					}
				}
			}
			if (index == 0){
				return false;
			}
			_randomindex++;
			if ( _randomindex >= random.length){
				_randomindex = 0;
			}
			int a = random[_randomindex][0];
			int b = random[_randomindex][1];
			int i = 9;
			while(a>=index && b>=index){
				_randomindex++;
				if ( _randomindex >= random.length){
					_randomindex = 0;
				}
				a = random[_randomindex][0];
				b = random[_randomindex][1];
				i--;
				if (i<0) break;
			}
			int n = data[a];
			int n1 = data[b];
			if ( n>=0 ){
				mSquareList.get(n).getNextAnimationID();
				mSquareList.get(n).setAnimation(true);
			}
			if ( n1>=0 && n1!=n){
				mSquareList.get(n1).getNextAnimationID();
				mSquareList.get(n1).setAnimation(true);
			}
			return (n>=0 || n1>=0)?true:false;
		}
		
		public void start() {

		}
			
		/**
		 * Queues each tile's image URLs; startAnimationManager calls this every time it runs,
		 * including on resume.
		 */
		public void addURL(){
			for (SquareCategory o: mSquareList){
				if ( o != null){
					o.addUrlToQueue();
				}
			}
		}
		
		public void resume() {
			pause = false;
			start();
		}
		
		/**
		 * Cancels the timer, resets the counters and switches off animation on every tile. The
		 * pause flag also makes AdapterStateChanged skip adapter refreshes.
		 */
		public void pause() {
			pause = true;
			close();
			index = 0;
			num = 0;
			for (SquareCategory o: mSquareList){
				o.setAnimation(false);
			}
		}
		
		public void close() {
			if ( mTimer != null )
				mTimer.cancel();
			mTimer = null;
		}

		private Timer mTimer;
	}
	
	/**
	 * Runs after each successful square request: it creates the manager or resumes the existing
	 * one, then queues the image URLs.
	 */
	public void startAnimationManager (){
		if (animManager == null ){
			animManager = new AnimationManager();
			animManager.start();
		}
		else {
			animManager.resume();
		}
		animManager.addURL();
	}
		
	
	
	private void setLocation(){
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "\t setLocation");
		}
		GLocation location = LcsManager.getInstance().getLastKnownLocation();
		// With no valid last-known location, both coordinates are sent as empty strings.
		if ( location != null && location.isValidLocation()){
			sLatitude = location.getLatitude() + "";
			sLongitude = location.getLongitude() + "";
			bIsFromZalrano = false;
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t locate success , sLatitude is " + sLatitude + ""
						+ " sLongitude is " + sLongitude);
			}
		}
		else {
			sLatitude = "";
			sLongitude = "";
			bIsFromZalrano = false;
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t locate failed ...");
			}
		}
	}
	
	
	/**
	 * 请求数据,取得SquareList.
	 */
	public void doPlaceSquare(){
		// Animations stop before the request, and they restart only when a successful response
		// calls startAnimationManager.
		pause();
		setLocation();
		MainModel.getInstance().getZalraNoJsonClient().tuding_place_square(sLatitude,sLongitude, bIsFromZalrano,LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
			
			@Override
			public void handleResponse(JSONObject resJSON, Object tag) {
				// A null result from parseJsonRpc means failure. On success only tempData changes;
				// the tile list is rebuilt when update() is called.
				JSONObject resultObj = SquareModel.this.parseJsonRpc(resJSON);
				if (resultObj == null) {
					SquareModel.this.notifyListeners(JsonRpcState.FAILED);
				} else{
					SquareModel.this.tempData = resultObj;
					SquareModel.this.notifyListeners(JsonRpcState.SUCCESS);
					SquareModel.this.startAnimationManager();
				}
			}
			
			@Override
			public void handleError(int err) {
				SquareModel.this.notifyListeners(JsonRpcState.ERROR);
			}
		});
		TaskQueue.getSharedQueue().add(this);
		
	}
	
	/**
	 * 更新mSquareList
	 */
	public void update(){
		if (tempData == null )
			return ;
		JSONArray jArray = tempData.optJSONArray("list");
		// The list is cleared before the array is checked. If "list" is missing or empty, the page
		// is left empty, tempData is kept and nothing is cached.
		mSquareList.clear();
		if ( jArray == null || jArray.length() == 0)
			return;
		else {
			isAllCanDeleteItem = false;
			for (int i =0,length = jArray.length();i<length;i++){
				if (Logger.isLoggingEnabled()) 
					LoggerInfo("\t update the " + i + "st data --> " + jArray.optJSONObject(i));
				// Each tile gets the computed tile size and its position i in the response.
				SquareCategory sq= new SquareCategory( categoryPiexWidth,categoryPiexHeight,i,0);
				sq.setJSONObject(jArray.optJSONObject(i));
				mSquareList.add(sq);
			}
			isInitNativeData = true;
			//先保存下来
			FileManager.writePageDataToCache("square_wall", tempData);
			tempData = null;
		}	
	}
		
	/**
	 * 设置SquareListAdapter
	 */
	public void setAdapter(SquareListAdapter adapter){
		adapterWeakRef = new WeakReference<SquareListAdapter>(adapter);
	}
	
	/**
	 * 手动调用刷新适配器
	 */
	void refresh(){
		// Removing the pending runnable before posting folds rapid refresh calls into one
		// notifyDataSetChanged on the handler's thread.
		handler.removeCallbacks(AdapterStateChanged);
		handler.post(AdapterStateChanged);
	}
	
	private Runnable AdapterStateChanged = new Runnable() {
		
		@Override
		public void run() {
			// Refreshes are ignored when no manager exists or it is paused, for example while
			// delete mode is on.
			if ( animManager != null && animManager.pause == false){
				if ( adapterWeakRef != null){
					SquareListAdapter adapter = adapterWeakRef.get();
					if ( adapter != null){
						adapter.notifyDataSetChanged ();
					}
				}
			}
		}
		
	};

	/**
	 *关闭动画
	 */
	public void pause(){
		if (animManager != null){
			animManager.pause();
		}
	}
	
	/**
	 *重启动画
	 */
	public void resume(){
		// Same as startAnimationManager except that it does not queue image URLs.
		if (animManager == null ){
			animManager = new AnimationManager();
			animManager.start();
		}
		else {
			animManager.resume();
		}
	}
	
	/**
	 * @return the isCanDeleteItem
	 */
	public boolean isCanDeleteItem() {
		return isAllCanDeleteItem;
	}

	/**
	 * @param isCanDeleteItem,true then pause all animation events.
	 */
	public void setCanDeleteItem(boolean isCanDeleteItem) {
		// Entering delete mode pauses all animation and adapter refreshes; leaving it resumes them
		// and creates a manager if there is none.
		this.isAllCanDeleteItem = isCanDeleteItem;
		if ( this.isAllCanDeleteItem)
			pause();
		else 
			resume();
	}

	/**
	 * @return the isInitNativeData
	 */
	public boolean isInitNativeData() {
		return isInitNativeData;
	}

	/**
	 * @param isInitNativeData the isInitNativeData to set
	 */
	public void setInitNativeData(boolean isInitNativeData) {
		this.isInitNativeData = isInitNativeData;
	}
	
///////////////////////////////////////////////////////////////////////////
// 移动广告开始
///////////////////////////////////////////////////////////////////////////
	
	public ArrayList<V2Advertisment> getmAdvArray() {
		return mAdvArray;
	}
	
	/**
	 * 解析广告数据到mAdvAll并启动下载
	 */
	private final void updateAdvData(JSONArray advJsonArray) {
		// Clears all three ad lists, then turns each non-null JSON entry into a V2Advertisment,
		// queues its image and starts the download polling.
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "updateAdvData");
		}
		try {
			if (advJsonArray != null && mAdvAll != null) {
				int numOfAdvArray = advJsonArray.length();
				if (numOfAdvArray >= 0) {
					clearAdvArray();
					
					V2Advertisment adv = null;
					JSONObject advJson = null;
					for (int i = 0; i < numOfAdvArray; i++) {
						advJson = advJsonArray.optJSONObject(i);
						if (advJson != null) {
							adv = new V2Advertisment();
							adv.convert(advJson);
							mAdvAll.add(adv);
							ImageManager.getInstance().addUrlToQueue(adv.getImagename());
							if ( Logger.isLoggingEnabled()){
								Logger.debug(TAG, "\t adv.getImagename() = " + adv.getImagename());
							}
						}
					}
					
				}
				startDownloadAdv();
			}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * 更新mAdvArray
	 */
	public void updateDownloadedAdv(){
		// Locks mAdvDownloaded because the download thread rebuilds that list under the same lock,
		// so the copy never sees a half-built list.
		synchronized (mAdvDownloaded) {
			if ( mAdvArray != null &&  mAdvDownloaded != null){
				mAdvArray.clear();
				for ( int i =0; i<mAdvDownloaded.size();i++)
					mAdvArray.add( mAdvDownloaded.get(i));
			}
		}
	}
	
	
	/**
	 * 启动下载线程
	 */
	public void startDownloadAdv() {
		// If some ads are not cached yet, polling starts. If all are cached but mAdvArray has not
		// caught up, listeners are notified instead. For example, 5 parsed ads with 3 cached start
		// the thread; 5 cached with 3 in mAdvArray only notify.
		if ( mAdvAll.size() >0){
			if  ( mAdvAll.size() != mAdvDownloaded.size() ){
				startDownloadThreadActually();
			}
			else if ( mAdvDownloaded.size() != mAdvArray.size() ){
				notifyAdvChanged();
			}
		}
	}
	
	/**
	 * Stop download all pics.
	 */
	public void cancelDownloadAdv(){
		stopDownloadThreadActually();
	}

	/**
	 * 启动下载线程
	 */
	private void startDownloadThreadActually() {
		if (bIsDownloadThreadAlive) {
			if (mDownloadAdvThreadSwitch == false) {
				mDownloadAdvThreadSwitch = true;
			}
		} else {
			mDownloadAdvThreadSwitch = true;

			new Thread(mDownloadAdvRunnable).start();
		}
	}
	
	/**
	 * 停止下载线程
	 */
	private void stopDownloadThreadActually() {
		mDownloadAdvThreadSwitch = false;
	}
	
	/**
	 * Each pass rebuilds mAdvDownloaded from the ads whose bitmaps are cached, queues the rest
	 * again, and notifies listeners when the count has grown. It stops once every ad is cached or
	 * the switch is off, sleeping five seconds between passes. For example, with 4 ads cached as
	 * 1, then 3, then 4, it notifies three times and then exits.
	 */
	private Runnable mDownloadAdvRunnable = new Runnable() {

		@Override
		public void run() {
			int sizeOfAll = 0;
			int sizeOfDownloaded = 0;
			bIsDownloadThreadAlive = true;

			try {
				while (mDownloadAdvThreadSwitch && mAdvAll != null && mAdvArray != null
						&& mAdvDownloaded != null) {
					
					synchronized (mAdvDownloaded) {
						sizeOfDownloaded = mAdvDownloaded.size();
						mAdvDownloaded.clear();
						sizeOfAll = mAdvAll.size();
						for (int i = 0; i < sizeOfAll; i++) {
							if ( ImageManager.getInstance().getCacheBitmap(mAdvAll.get(i).getImagename()) != null){
								mAdvDownloaded.add(mAdvAll.get(i));
							}
							else {
								ImageManager.getInstance().addUrlToQueue(mAdvAll.get(i).getImagename());
							}
						}
						
						if (mAdvDownloaded.size() > sizeOfDownloaded) {
							notifyAdvChanged();
						}
					}
					
					if (mAdvDownloaded.size() == mAdvAll.size()) {
						break;
					}
					// sleep between download
					Thread.sleep(5000);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Cleared even after an exception, so a later start spawns a new thread.
				bIsDownloadThreadAlive = false;
			}
		}
	};
	
	private void notifyAdvChanged() {
		notifyListeners(JsonRpcModel.JsonRpcState.SQUARE_ADV_DOWNLOADED_CHANGED);
	}

	/**
	 * Used both when the model is cleared and before new ad data is parsed.
	 */
	private void clearAdvArray () {
		mAdvAll.clear();
		mAdvDownloaded.clear();
		mAdvArray.clear();
	}

///////////////////////////////////////////////////////////////////////////
// 移动广告结束
///////////////////////////////////////////////////////////////////////////
	

	public static final int categoryPaddingDipWidth = 4;
	/**
	 * These are compile-time constants, so the static block above can read them even though they
	 * are declared later in the class.
	 */
	private static final int categoryEdgeSpaceDipWidth = 3;
	
	private static final float categoryHeightWidthPercentage = 0.7241379f;
	
	
	private static final String TAG = "SquareModel";
}
