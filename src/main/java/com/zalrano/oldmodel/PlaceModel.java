/*
 * Holds the client-side state of one place identified by a tipid: its PlaceData with pictures and
 * nearby photo and people lists, a paged list of PlaceComment, and favorite, rating and counter
 * values. It also issues the JSON-RPC calls that load or change that state. Each do_ or v2 method
 * registers a request with the shared client together with an anonymous handler, then queues this
 * model on the shared TaskQueue; invoke() sends the pending request, and the handler parses the
 * reply with parseJsonRpc, stores what it keeps and reports a JsonRpcState to listeners. Detail
 * loading is split in two: the detail handler only stores the raw reply, and
 * updatePlaceCommentsList later turns it into placeData and comments, using offset, offsetFull and
 * isAppend for paging. needRefreshStreamDetail decides from the tipid whether cached data must be
 * dropped before a new load.
 */
package com.zalrano.oldmodel;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.PlaceComment;
import com.zalrano.library.PlaceData;
import com.zalrano.library.PlaceImage;
import com.zalrano.library.PlaceNearPeople;
import com.zalrano.library.PlaceNearPhoto;
import com.zalrano.library.stream.Stream;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the JsonRpcModel base for parseJsonRpc, _responseType and notifyListeners, which every
 * response handler below uses.
 */
public class PlaceModel extends JsonRpcModel {
	private final static String TAG = "PlaceModel";
	public static final int RESULT_ADDRATING = 200;
	public static final int RESULT_ADDFAV = 201;
	public static final int RESULT_ADDREPORT = 202;
	public static final int RESULT_ADDSHARE = 203;
	public static final int RESULT_ADDSMS = 204;
	public static final int RESULT_DELETE = 205;
	public static final int RESULT_DELETE_FAV = 206;

	public static final int REQUEST_ADDCOMMENT = 1001;
	public static final int REQUEST_ADDREPLY = 1002;
	public static final int REQUEST_FORWARD = 1003;
	public static final int REQUEST_ATPEOPLE = 10001;
	
	public static int REFRESH_NONE = 100;
	public static int REFRESH_COMMENT = 101;
	public static int REFRESH_RATING = 102;
	
	/**
	 * Page size, sent as the count of comments to fetch by the detail, add-comment and reply
	 * requests.
	 */
	private int num = 10;
	/**
	 * Number of comments received across detail pages; setPlaceComments adds each page's array
	 * length, and do_tuding_place_detail sends it as the start of the next page when appending.
	 */
	private int offset = 0;
	/**
	 * These counters are copied from the last parsed comments object, and each falls back to 0
	 * when its key is missing.
	 */
	public int forward_count = 0;
	public int good_count = 0;
	public int comment_count = 0;
	/**
	 * True when no further comment page should be requested: set once the list reaches the server
	 * total, when that total is 0, or when a reply has no comment array.
	 */
	private boolean offsetFull = false;
	/**
	 * Whether the current detail request continues the comment list (true) or replaces it; set by
	 * do_tuding_place_detail and read by updatePlaceCommentsList.
	 */
	private boolean isAppend = false;
	
	/**
	 * Set when an add-comment, reply, detail or report request starts; the add-comment and reply
	 * handlers clear it through overSearching.
	 */
	private boolean inSearching = false;
	private int refreshState = REFRESH_NONE; //刷新标志位 //100 不刷新， 101 评论刷新， 102 点星刷新
	/**
	 * Stores any int without checking that it is one of REFRESH_NONE, REFRESH_COMMENT or
	 * REFRESH_RATING.
	 */
	public void setRefreshFlag(int nState){ refreshState = nState; }
	public int getRefreshFlag() { return refreshState; }

	private String _tipid = ""; //保留tipid，用于判断是否需要重新刷新
	
	/**
	 * Raw reply of the last detail request, kept until updatePlaceCommentsList parses it.
	 */
	private JSONObject placeDetail;
	/**
	 * Raw reply of the last add-comment or reply request; ReUpdateComments rebuilds the comment
	 * list from it.
	 */
	private JSONObject placeAddComments;
	private JSONObject SearchPlaceByPic;

	/**
	 * Forces the next needRefreshStreamDetail call to return true; the add-comment and reply
	 * handlers reset it to false.
	 */
	private boolean bBackRefresh = false;
	
	private Stream selectStream;
	private ArrayList<PlaceComment> placeCommentsList = new ArrayList<PlaceComment>();
	private PlaceData placeData = new PlaceData(); 
	/**
	 * Time in milliseconds at which the last add-comment, reply, detail or report request started.
	 */
	private long tmLastSearch;
	
	/**
	 * Favorite state from the last parsed detail, or from a successful v2 add or remove favorite
	 * call.
	 */
	public boolean is_fav;
	public String _streamid;
	public String tag;
	
	/**
	 * Holds the Comments object of the last successful v2 comment or reply; each of those calls
	 * overwrites it.
	 */
	public JSONObject mJsonObject;
	
	public String getTag() {
		return tag;
	}
	
	/**
	 * Empties only the comment list and the picture list; the rest of placeData, including the
	 * nearby photos and people, stays as it is.
	 */
	public void clearPlaceData() {
		if(placeCommentsList != null)
			placeCommentsList.clear();
		if(placeData != null)
			placeData.getPlacePics().clear();
	}
	
	/**
	 * Returns true when brefresh is set, when no tipid is remembered, or when tipid differs from
	 * the remembered one, and also once after bBackRefresh was set. On true it drops comments and
	 * pictures so the next load starts empty. Example: after a call with "a", (false, "a") returns
	 * false and keeps the data, while (false, "b") returns true and clears it.
	 */
	public boolean needRefreshStreamDetail(boolean brefresh, String tipid) {
		boolean bret = (brefresh) ? true : false;
		if(bret == false)
			bret = (_tipid == null || 0 != _tipid.compareTo(tipid)) ? true : false;
		// The tipid is stored on every call, so the next comparison is made against this one.
		_tipid = tipid;
		if(bBackRefresh) {
			bret = true;
			bBackRefresh = false;
		}
		if(bret) 
			clearPlaceData();
		
		return bret;
	}
	
	/**
	 * Replaces the list's contents element by element instead of swapping the reference, so a
	 * holder of the list from getCommentsList sees the new entries; offset is not changed. A null
	 * argument leaves the list and offsetFull untouched.
	 */
	public void setNewComments(ArrayList<PlaceComment> pcs, boolean isfull) {
		if(pcs == null)
			return;
		
		placeCommentsList.clear();
		for(int i = 0; i < pcs.size(); i++)
			placeCommentsList.add(pcs.get(i));
		
		offsetFull = isfull;
	}
	
	/**
	 * 方法名称 ：clearProperties(); 
	 * 方法说明 ：清除对象数据
	 */
	public void clearProperties() {
		// After this, placeData and _tipid are null. The null-guarded accessors then return null
		// or false until restoreInstance_plcaceData or a detail load supplies new data.
		if(placeCommentsList != null) {
			placeCommentsList.clear();
		}
		if(placeData != null)
			placeData.clear();
		placeData = null;
		placeDetail = null;
		placeAddComments = null;
		SearchPlaceByPic = null;
		selectStream = null;
		_tipid = null;
		_streamid = null;
		tag = null;
	}
	
	/**
	 * Reads placeData without a null check, so placeData must be set. After clearProperties that
	 * holds only once data is restored or a detail reply is parsed. The same applies to getPicSize
	 * and the nearby-list getters.
	 */
	public float getRating() {
		return placeData.rating;
	}
	
	/**
	 * Returns null when placeData yields no image for idx; otherwise it returns that image's
	 * picture URL.
	 */
	public String getPlaceUrl(int idx) {
		String url = null;
		PlaceImage pi = placeData.getPlacePic(idx);
		if(pi != null)
			url = pi.getPictureURL();
		return url;
	}
	
	public PlaceData getPlaceData() {
		return placeData;
	}
	
	/**
	 * A null argument is ignored, keeping the current placeData.
	 */
	public void restoreInstance_plcaceData(PlaceData pd) {
		if(pd != null) {
			placeData = pd;
		}
	}
	
	/**
	 * Adopts the given list itself, a null included; addComment and getPlaceComment check for a
	 * null list.
	 */
	public void restoreInstance_commentlist(ArrayList<PlaceComment> pcs) {
		placeCommentsList = pcs;
	}
	
	public boolean getIs_fav() {
		return is_fav;
	}
	
	public int getPicSize() {
		return placeData.getPlacePicSize();
	}
	
	public ArrayList<PlaceImage> getPics() {
		return (placeData != null) ? placeData.getPlacePics() : null;
	}
	public void setSelectStream(Stream s) {
		selectStream = s;
	}
	public boolean isThumbUrl(String url) {
		return (placeData != null) ? placeData.isThumbUrl(url) : false;
	}
	
	public boolean isCreatorThumbUrl(String url) {
		return (placeData != null) ? placeData.isCreatorThumbUrl(url) : false;
	}
	
	public String getCreatorThumbnail() {
		return (placeData != null) ? placeData.creator_thumbnail_url : null;
	}
	
	public boolean isPicUrl(String url) {
		return (placeData != null) ? placeData.isPicUrl(url) : false;
	}
	
	public Stream getSelectStream() {
		return selectStream;
	}
	
	public boolean isSearching() {
		return inSearching;
	}
	
	public void overSearching() {
		inSearching = false;
	}
	
	public long getLastSearchTime() {
		return tmLastSearch;
	}
	
	public ArrayList<PlaceComment> getCommentsList() {
		return placeCommentsList;
	}

    /**
     * Returns null for any position outside 0..size-1 or when the list is null; with 3 comments,
     * pos 3 or -1 yields null.
     */
    public PlaceComment getPlaceComment(int pos) {
        PlaceComment ret = null;
        if ((placeCommentsList != null) && (placeCommentsList.size() > pos) && (pos > -1))
            ret = placeCommentsList.get(pos);
        return ret;
    }

	public boolean isPostCommentsFull() {
		return offsetFull;
	}
	
	/**
	 * Appends at the end without touching offset or offsetFull; a null comment or a null list is
	 * ignored.
	 */
	public void addComment(PlaceComment x) {
		if(x == null || placeCommentsList == null)
			return;
		placeCommentsList.add(x);
	}
	
	public ArrayList<PlaceNearPhoto> getPlaceNearPhoto(){
		return placeData.getPlaceNearPhoto();
	}
	
	public ArrayList<PlaceNearPeople> getPlaceNearPeople(){
		return placeData.getPlaceNearPeople();
	}
	
	/**
	 * Copies placeDetail into the model: is_fav, tag, the placedata fields, its pictures and the
	 * nearby photo and people lists.
	 */
	private void setPlaceData() {
		if(placeDetail != null) {
			// is_fav is true only for "true" in any case or exactly "1"; a missing key gives an
			// empty string and so false.
			if((placeDetail.optString("is_fav").compareToIgnoreCase("true") == 0)
					|| placeDetail.optString("is_fav").compareTo("1") == 0){
				is_fav = true;
			}else{
				is_fav = false;
			}
			tag = null;
			JSONObject jplace = placeDetail.optJSONObject("placedata");
			// optString yields an empty string rather than null when tag is absent, so tag is
			// non-null after a parse.
			tag=placeDetail.optString("tag");
			
			JSONArray picArray = jplace.optJSONArray("picarray");
			//获取附近的地点
			JSONArray picArrayplace_list = placeDetail.optJSONArray("place_list");
			//获取附近的人
			JSONArray picArraypeople_list = placeDetail.optJSONArray("people_list");
			// Recreated here when clearProperties left it null, so a detail parse makes the
			// placeData accessors usable again.
			if(placeData == null)
				placeData = new PlaceData();
			placeData.updatePlaceData(jplace);
			// This loop adds pictures to the existing list and does not clear it itself;
			// clearPlaceData and clearProperties are the places that empty it.
			if(picArray != null && placeData != null) {
				for(int i = 0; i < picArray.length(); i++) {
					JSONObject o = picArray.optJSONObject(i);
					if(o != null) {
						PlaceImage c = new PlaceImage(o);
						placeData.addPlacePic(c);					
					}
				}
			}
			// Nearby photos and people are replaced only when the reply carries the list; when the
			// key is missing, the previous entries stay. Null array elements are skipped.
			if(picArrayplace_list!=null)
			{
				placeData.photoclear();
				for(int i = 0; i < picArrayplace_list.length(); i++) {
					JSONObject o = picArrayplace_list.optJSONObject(i);
					if(o != null) {
						PlaceNearPhoto p = new PlaceNearPhoto(o);
						placeData.addPlaceNearPhoto(p);					
					}
				}
			}
			if(picArraypeople_list!=null)
			{
				placeData.peopleclear();
				for(int i = 0; i < picArraypeople_list.length(); i++){
					JSONObject o = picArraypeople_list.optJSONObject(i);
					if(o != null) {
						PlaceNearPeople p = new PlaceNearPeople(o);
						placeData.addPlaceNearPeople(p);
					}
				}
			}
		}
	}

	/**
	 * Fills the comment list from a reply's comments object and updates the counters and paging
	 * state.
	 */
	private void setPlaceComments(JSONObject commentdata, boolean bAppend) { 
		if(commentdata == null)	return;
		// The list is cleared before the comments object is checked, so a replacing call on a
		// reply without comments leaves an empty list.
		if(bAppend == false)
			placeCommentsList.clear();
		JSONObject jcomments = commentdata.optJSONObject("comments");
		if(jcomments == null) { 
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "comments error ");
			return;
		}
		
		int nTotal = jcomments.optInt("total");
		forward_count = jcomments.optInt("forward_count");
		good_count = jcomments.optInt("good_count");
		comment_count = jcomments.optInt("comment_count");
		
		JSONArray jArray = jcomments.optJSONArray("commentarray");
		// Without a commentarray the list is treated as complete and offsetFull is set.
		if(jArray != null) { 
			for(int i = 0; i < jArray.length(); i++) {
				JSONObject o = jArray.optJSONObject(i);
				if(o != null) { 
					PlaceComment c = new PlaceComment(o);
					placeCommentsList.add(c);
				}
			}
			
			// Paging trace: with a total of 25 and pages of 10, the list sizes run 10, 20, 25;
			// offsetFull stays false until the third page, and offset reaches 25.
			offset += jArray.length();
			// A total of 0 counts as full even if comments arrived.
			if((nTotal == 0) || placeCommentsList.size() >= nTotal) 
				offsetFull = true;
			else 
				offsetFull = false;
			
			if(Logger.isLoggingEnabled())
				Logger.info(TAG, "comments jarray length= " + jArray.length() + ", commen list size = " + placeCommentsList.size());
		} else 
			offsetFull = true;
	}
	
	/**
	 * Parses whatever placeDetail holds into placeData and the comment list; the detail handler
	 * stores the reply but does not call this. In replace mode it first empties the list and
	 * restarts paging at offset 0, so offset then counts only this reply's comments. In append
	 * mode the new page is added to the existing entries.
	 */
	public void updatePlaceCommentsList() {
		if(isAppend == false) {
			placeCommentsList.clear();
			isAppend = offsetFull = false;
			offset = 0;
		}
		
		// setPlaceData runs before setPlaceComments, so placeData exists before comments are
		// parsed. With no stored detail there is nothing to page, so offsetFull is set.
		if(placeDetail != null) { 
			setPlaceData();
			setPlaceComments(placeDetail, isAppend); 
		} else 
			offsetFull = true;
	}
	
	/**
	 * Rebuilds the comment list from the last add-comment or reply response. It always replaces
	 * and never appends, and offset grows by that array's length instead of being reset.
	 */
	public void ReUpdateComments() {
		 setPlaceComments(placeAddComments, false); 
	}
	
	/**
	 * Posts a comment and asks for the first page (offset 0, num entries) in return, so on success
	 * the comment list is rebuilt from that page; streamid is kept in _streamid.
	 */
	public void do_tuding_place_addcomment(String tipid, String comment, String streamid) {
		_streamid = streamid;
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_place_addcomment tipid=" + tipid);
		
		tmLastSearch = System.currentTimeMillis();
		inSearching = true;
		// The client call registers the request with its handler; the request goes out when the
		// queued model's invoke() calls sendRequest.
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_addcomment(
				LoginModel.getInstance().getUserID(),
				LoginModel.getInstance().getSecurityKey(),
				String.valueOf(num), String.valueOf(0), 
				tipid, comment, 
				new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						// Both the searching flag and the back-refresh flag are reset before
						// parsing, so they are cleared even when the reply fails.
						overSearching();
						bBackRefresh = false;
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) { 
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							return;
						}
						// Stored before the response type check, so a failed reply still replaces
						// placeAddComments, though the comment list is only rebuilt on success.
						placeAddComments = jdata;
						
						
						if(Logger.isLoggingEnabled())
							Logger.info(TAG, "tuding_place_addcomment ");
						
						if(_responseType != ResponseType.SUCCESS) notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						else { 
							ReUpdateComments();
							notifyListeners(JsonRpcModel.JsonRpcState.addpostcomment_success);
						} 
					}

					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}

			});
		TaskQueue.getSharedQueue().add(this);
	}
	/**
	 * @Description 找到更多类似的图片
	 * @param comment  text comment
	 * @param offset   分页偏移量
	 * @param num      页面显示数量
	 */

	public void do_tuding_search_place(String comment,int offset,int num) {
		// The parameters offset and num shadow the paging fields, which this search neither reads
		// nor changes, and the client receives num before offset. A success stores the whole reply
		// for getSearchPlaceByPic, and a failure keeps the previous one.
		MainModel.getInstance().getZalraNoJsonClient().do_tuding_search_place(
				comment, LoginModel.getInstance().getSecurityKey(), String.valueOf(num),String.valueOf(offset), 
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS){
								SearchPlaceByPic = jdata;
								notifyListeners(JsonRpcModel.JsonRpcState.more_search_pic_success);
							}
							else{
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							}
						}
					}

					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);// 接口请求失败的回调错误

					}
				});
		TaskQueue.getSharedQueue().add(this);

	}

	/**
	 * @Description 获取类似图片结果的json
	 */
	public JSONObject getSearchPlaceByPic() {
		return SearchPlaceByPic;
	}

	/**
	 * @Description 清除搜索所获取的数据
	 */
	public void clearSearchData() {
		this.SearchPlaceByPic = null;
	}
	
	/**
	 * Same flow as do_tuding_place_addcomment, but for a reply: is_remind and is_comment are
	 * passed through, and success rebuilds the list from the returned first page and reports
	 * addcommentreply_success.
	 */
	public void do_tuding_place_addcomment_reply(String reply_uid, String comment, String old_comment, String tipid, boolean is_remind, boolean is_comment) {
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_place_addcomment tipid=" + tipid);
		
		tmLastSearch = System.currentTimeMillis();
		inSearching = true;
		
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_replycomment(
				LoginModel.getInstance().getUserID(),
				reply_uid, comment, old_comment, tipid, is_remind, is_comment,
				LoginModel.getInstance().getSecurityKey(),
				String.valueOf(num), String.valueOf(0), 
				new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						overSearching();
						bBackRefresh = false;
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) { 
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							return;
						}
						
						placeAddComments = jdata;
						if(_responseType != ResponseType.SUCCESS) notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						else { 
							ReUpdateComments();
							notifyListeners(JsonRpcModel.JsonRpcState.addcommentreply_success);
						} 
					}

					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}

			});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * Requests one page of detail for tipid. In replace mode paging restarts at offset 0; in
	 * append mode the current offset is sent so the server returns the next page. Example: after a
	 * first page of 10, offset is 10, and the append request starts there.
	 */
	public void do_tuding_place_detail(String tipid, boolean bAppend) { 
		tmLastSearch = System.currentTimeMillis();
		inSearching = true;
		
		// Assigns and tests isAppend in one step; updatePlaceCommentsList reads the stored mode
		// later.
		if((isAppend = bAppend) == false) {
			offset = 0;
			offsetFull = false;
		}
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_detail(
				String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(),
				String.valueOf(num),
				String.valueOf(offset),
				tipid,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							// Only the raw reply is stored, even on a failed response type;
							// parsing into placeData and comments waits for
							// updatePlaceCommentsList.
							placeDetail = jdata;
							
							if (_responseType != ResponseType.SUCCESS) 
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							else {
								notifyListeners(JsonRpcModel.JsonRpcState.SUCCESS);					
							}
						}
						
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * Sends a rating. On success the server's "data" integer (0 when absent) becomes
	 * placeData.rating, which needs placeData to be non-null; the call reports the same SUCCESS
	 * state as a detail load.
	 */
	public void do_tuding_place_addrating(String tipid, String rating) {
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_addrating(
				LoginModel.getInstance().getSecurityKey(),
				tipid,
				rating,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS) {
								if (Logger.isLoggingEnabled())
									Logger.info(TAG, "do_tuding_place_addrating success");
								int r = jdata.optInt("data", 0);
								placeData.rating=r;
								notifyListeners(JsonRpcModel.JsonRpcState.SUCCESS);
								
							}
							else
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * Reports use their own REPORTSUCCESS, REPORTFAILED and REPORTERROR states, so listeners can
	 * tell them apart from other calls.
	 */
	public void do_tuding_place_addreport(String tipid, String report_type, String report_reason) {
		tmLastSearch = System.currentTimeMillis();
		inSearching = true;
		
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_inappropriate(
				LoginModel.getInstance().getSecurityKey(),
				tipid,
				report_type,
				report_reason,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.REPORTFAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS)
								notifyListeners(JsonRpcModel.JsonRpcState.REPORTSUCCESS);
							else
								notifyListeners(JsonRpcModel.JsonRpcState.REPORTFAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.REPORTERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * Reports FAVSUCCESS, FAVFAILED or FAVERROR and leaves is_fav unchanged; the web remove call
	 * below uses the same three states.
	 */
	public void do_tuding_place_addfav(String tipid, String uid) {// 添加收藏
		
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "tipid=" + tipid);
				
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_addfav(
				LoginModel.getInstance().getSecurityKey(),
				tipid, uid,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAVFAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS)
								notifyListeners(JsonRpcModel.JsonRpcState.FAVSUCCESS);
							else
								notifyListeners(JsonRpcModel.JsonRpcState.FAVFAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.FAVERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/*
	 * 方法名称 ：do_tuding_place_web_removefav
	 * 方法说明 ：取消收藏功能接口
	 * 方法参数 ：string：图片tipid（图片的id）string：用户的uid（用户id）
	 */
	public void do_tuding_place_web_removefav(String tipid, String uid) {

		// The tipid is sent as a one-element JSON array.
		JSONArray array = new JSONArray();
		array.put(tipid);
		
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "tipid=" + tipid);
				
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "tuding_place_removefav tuding_place_removefav");
		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_web_removefav(
				LoginModel.getInstance().getSecurityKey(),
				array, uid,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (Logger.isLoggingEnabled())
							Logger.info(TAG, "tuding_place_removefav ");
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAVFAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS)
								notifyListeners(JsonRpcModel.JsonRpcState.FAVSUCCESS);
							else
								notifyListeners(JsonRpcModel.JsonRpcState.FAVFAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.FAVERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/*
	 * 方法名称 ：do_tuding_place_delplace
	 * 方法说明 ：删除地点
	 * 方法参数 ：地点id
	 * 返回类型 ：void
	 */
	public void do_tuding_place_delplace(String tipid, String uid) {
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_place_delplace tipid=" + tipid);

		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_delplace(
				LoginModel.getInstance().getSecurityKey(),
				tipid, uid,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS) {
								// Success needs both a SUCCESS response type and placedel equal to
								// SUCCESS in any case; a missing key reads as an empty string and
								// counts as failure.
								if(jdata.optString("placedel").compareToIgnoreCase("SUCCESS") == 0)
									notifyListeners(JsonRpcModel.JsonRpcState.delplace_success);
								else 
									notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							} else
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}	
	

	/*
	 * 方法名称 ：do_tuding_place_deletecomment
	 * 方法说明 ：删除评论
	 * 方法参数 ：评论id
	 * 返回类型 ：void
	 */
	public void do_tuding_place_deletecomment(String commentid, String uid) {
		if(Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_place_delplace tipid=" + commentid);

		MainModel.getInstance().getZalraNoJsonClient()
		.tuding_place_deletecomment(
				LoginModel.getInstance().getSecurityKey(),
				commentid, uid,
				new JSONRPCResponseHandler() {
					
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						
						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							if (_responseType == ResponseType.SUCCESS) {
								// Same two-part check as place deletion, applied to the delete
								// key.
								if(jdata.optString("delete").compareToIgnoreCase("SUCCESS") == 0)
									notifyListeners(JsonRpcModel.JsonRpcState.deletecomment_success);
								else 
									notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
							} else
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						}
					}
					
					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}	
	
	/**
	 * Maps response code 0 to ACCESS_DENIED; for any other code _responseType keeps the value it
	 * already holds.
	 */
	@Override
	protected void parseResponseType(int rsp) {
		if (rsp == 0) 
			_responseType = ResponseType.ACCESS_DENIED;
	}

	@Override
	public void invoke() {
		// Sends the pending client request; an interruption is reported to listeners as ERROR.
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}
	
	/**
	 * Posts a v2 comment with an audio length; success keeps the reply's Comments object in
	 * mJsonObject, which is null when the key is absent.
	 */
	public void do_tuding_v2_place_comment(String placeId, String audioLength, String content) {
		if (Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_v2_place_comment");

		MainModel.getInstance().getZalraNoJsonClient()
				.v2PlaceComment(LoginModel.getInstance().getUserID(), placeId, audioLength, content, LoginModel.getInstance().getSecurityKey(),
						new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object data) {
								JSONObject jdata = parseJsonRpc(response);

								if (jdata == null) {
									notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
								} else {
									if (Logger.isLoggingEnabled())
										Logger.info(TAG, "do_tuding_v2_place_comment  =" + jdata.toString());

									if (_responseType == ResponseType.SUCCESS){
	                                    mJsonObject = jdata.optJSONObject("Comments");
	                                    notifyListeners(JsonRpcModel.JsonRpcState.v2_place_comment_success);
									}
									else
										notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
								}
							}

							@Override
							public void handleError(int errorCode) {
								notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
							}

						});
		TaskQueue.getSharedQueue().add(this);
	}

	public void do_tuding_v2_place_sina_comment(String type, String weiboId, String commentId, String placeId, String content) {
		if (Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_v2_place_comment");

		MainModel.getInstance().getZalraNoJsonClient()
				.v2PlaceSinaComment(type, weiboId, commentId, placeId, content, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);

						if (jdata == null) {
							notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						} else {
							if (Logger.isLoggingEnabled())
								Logger.info(TAG, "do_tuding_v2_place_comment  =" + jdata.toString());

							// Success needs both the response type and a true is_success flag;
							// nothing from the reply is kept.
							if ((_responseType == ResponseType.SUCCESS)&&(jdata.optBoolean("is_success")))
								notifyListeners(JsonRpcModel.JsonRpcState.v2_place_sina_comment_success);
							else
								notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int errorCode) {
						notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
					}

				});
		TaskQueue.getSharedQueue().add(this);
	}
	
	/**
	 * As with the v2 comment call, success overwrites mJsonObject with the reply's Comments
	 * object.
	 */
	public void do_tuding_v2_place_replycomment(String placeId, String commentId, String replyUserId, String oldContent, String content, String audioLength) {
		if (Logger.isLoggingEnabled())
			Logger.info(TAG, "do_tuding_v2_place_replycomment");

		MainModel.getInstance().getZalraNoJsonClient()
				.v2PlaceReplyComment(LoginModel.getInstance().getUserID(), placeId, commentId, replyUserId, oldContent, content, audioLength,
						LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

							@Override
							public void handleResponse(JSONObject response, Object data) {
								JSONObject jdata = parseJsonRpc(response);

								if (jdata == null) {
									notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
								} else {
									if (Logger.isLoggingEnabled())
										Logger.info(TAG, "do_tuding_v2_place_replycomment  =" + jdata.toString());

									if (_responseType == ResponseType.SUCCESS){
	                                    mJsonObject = jdata.optJSONObject("Comments");
										notifyListeners(JsonRpcModel.JsonRpcState.v2_place_replycomment_success);
									}
									else
										notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
								}
							}

							@Override
							public void handleError(int errorCode) {
								notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
							}

						});
		TaskQueue.getSharedQueue().add(this);
	}

	public void v2RemoveFavoritePhoto(String placeId) {
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().v2PlaceRemoveFavorite(placeId, sid, new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				// Success is judged only by is_success, without checking _responseType; on success
				// is_fav is cleared so getIs_fav reflects the removal.
				if ((jdata != null) && jdata.optBoolean("is_success")) {
					is_fav = false;
					notifyListeners(JsonRpcModel.JsonRpcState.REMOVE_FAVORITE_SUCCESS);
				} else {
					notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
				}
			}

			@Override
			public void handleError(int errorCode) {
				notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
			}
		});

		TaskQueue.getSharedQueue().add(this);
	}

	public void v2AddFavoritePhoto(String placeId) {
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().v2PlaceAddFavorite(placeId, sid, new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				// Same rule as the removal call; success sets is_fav.
				if ((jdata != null) && jdata.optBoolean("is_success")) {
					is_fav = true;
					notifyListeners(JsonRpcModel.JsonRpcState.ADD_FAVORITE_SUCCES);
				} else {
					notifyListeners(JsonRpcModel.JsonRpcState.FAILED);
				}
			}

			@Override
			public void handleError(int errorCode) {
				notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
			}
		});

		TaskQueue.getSharedQueue().add(this);
	}
}
