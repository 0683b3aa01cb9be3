/*
 * Holds a picture's comment list and a separate list of comments pulled from Sina, and fetches,
 * pages and deletes them over JSON-RPC. Each request method sends the call with a callback and
 * then adds the model to the shared task queue. The callback only stores the parsed response and
 * notifies listeners: mJsonObject always, and for Sina also the array, since_id and next-page
 * flag. doUpdate or doUpdateSinaComments must run afterwards to turn that stored data into list
 * entries.
 */
package com.zalrano.model.pictures.comment;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.library.standard.V2CommmentList;
import com.zalrano.library.standard.V2ThirdPartComment;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 本Model主要完成回复列表的数据获取
 */
public class CommentModel extends JsonRpcModel {

	private static final String TAG = "CommentModel";

	/**
	 * Raw "list" array from the last Sina response; read by doUpdateSinaComments and cleared by
	 * clearProperties.
	 */
	private JSONArray array;
	/**
	 * Next-page flag of the Sina list only; the normal list keeps its own flag inside
	 * mCommentList.
	 */
	protected boolean havenextpage;
	/**
	 * Id of the first entry after the last successful doUpdate, sent as since_id when loading
	 * further pages.
	 */
	private String sFirstId;
	public int iCommentTotal;

	public JSONObject mJsonObject;

	private final int number = 20;

	public V2CommmentList mCommentList = new V2CommmentList();

	/**
	 * since_id returned by the last Sina response, sent back on the next Sina request, refreshes
	 * included.
	 */
	private String sSinceSinaCommentId = "";
	private ArrayList<V2ThirdPartComment> placeSinaCommentList = new ArrayList<V2ThirdPartComment>();

	public CommentModel() {

	}

	/**
	 * Removes by index and lowers the stored total by one only when an entry came back; an index
	 * at or past the size is ignored.
	 */
	public void deleteComment(int position) {
		if (mCommentList.mList != null && mCommentList.mList.size() > position) {
			V2Comment item = mCommentList.mList.remove(position);
			if (item != null) {
				mCommentList.setTotal(mCommentList.getTotal() - 1);
			}
		}
	}
	
	public void deleteComment(V2Comment comment) {
		if(mCommentList.mList.remove(comment) == true) {
			mCommentList.setTotal(mCommentList.getTotal() - 1);
		};
	}

	public ArrayList<V2Comment> getCommentsList() {
		return mCommentList.mList;
	}

	public ArrayList<V2ThirdPartComment> getCommentSinaList() {
		return placeSinaCommentList;
	}

	public V2Comment getPlaceComment(int pos) {
		if (getCommentsList() != null) {
			return getCommentsList().get(pos);
		}
		return null;
	}

	/**
	 * True selects the Sina list's flag, false the flag parsed into mCommentList.
	 */
	public boolean getHavenextpage(boolean issina) {
		if (issina) {
			return havenextpage;
		} else {
			return mCommentList.isHaveNextPage();
		}
	}

	/**
	 * Converts the response stored by the last request into mCommentList, clearing old entries
	 * first on refresh. On a JSON error it returns before sFirstId is touched, so the previous
	 * value stays.
	 */
	public void doUpdate(boolean refresh) {
		if (refresh == true) {
			getCommentsList().clear();
		}

		try {
			mCommentList.convert(mJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// 第一个回复的ID，用于以后的请求
		if (mCommentList != null && mCommentList.mList.size() > 0) {
			sFirstId = mCommentList.mList.get(0).getId();
		}
	}

	/**
	 * Builds one V2ThirdPartComment per object in the stored array and appends it, skipping
	 * entries that are not objects; without refresh new entries follow the existing ones.
	 */
	public void doUpdateSinaComments(boolean refresh) {
		if (refresh == true && placeSinaCommentList != null) {
			placeSinaCommentList.clear();
		}
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					V2ThirdPartComment item = new V2ThirdPartComment(json);
					if (item != null) {
						placeSinaCommentList.add(item);
					}
				}
			}
		}
	}

	@Override
	protected void parseResponseType(int rsp) {

	}

	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}

	/**
	 * Drops the stored response and Sina array and empties the normal list; the Sina list, paging
	 * ids and flags keep their values.
	 */
	public void clearProperties() {
		array = null;
		if (mJsonObject != null) {
			mJsonObject = null;
		}

		if (mCommentList != null) {
			mCommentList.mList.clear();
		}
	}

	/*
	 * v2调取大图评论列表
	 */
	public void do_tuding_v2_place_commentlist(final String id, boolean refresh) {
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "do_tuding_v2_place_commentlist");
		}

		// Offset is the number of comments already held, e.g. 20 loaded gives offset 20 for the
		// next page; a refresh starts at 0.
		int offset;
		if (refresh) {
			offset = 0;
		} else {
			offset = mCommentList.mList.size();
		}

		String since_id;
		if (refresh == true) {
			since_id = "0";// 因为刷新需要的是0
		} else {
			since_id = sFirstId;
		}
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "\t refresh " + refresh + " offset " + offset + " sFirstId " + sFirstId);
		}
		// The page size sent here is 10.
		MainModel.getInstance().getZalraNoJsonClient().v2PlaceCommentlist(since_id, LoginModel.getInstance().getSecurityKey(), offset, String.valueOf(10), id, new JSONRPCResponseHandler() {
			@Override
			public void handleResponse(JSONObject response, Object arg1) {
				JSONObject jdata = parseJsonRpc(response);
				if (jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
					return;
				}
				// Only the raw data is kept here; the list itself changes when doUpdate runs.
				mJsonObject = jdata;
				notifyListeners(JsonRpcState.stream_commentlist__success);
			}

			@Override
			public void handleError(int error) {
				notifyListeners(JsonRpcState.ERROR);
				return;
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}

	/*
	 * 调取新浪回复列表
	 */
	public void do_tuding_v2_place_sina_commentlist(final String id, final String tipid, boolean refresh, String page, String count) {
		// A refresh always asks for page "0", whatever page was passed in.
		if (refresh) {
			page = "0";
		}
		MainModel.getInstance().getZalraNoJsonClient().v2PlaceSinaCommentlist(id, sSinceSinaCommentId, LoginModel.getInstance().getSecurityKey(), String.valueOf(count), String.valueOf(page), tipid, new JSONRPCResponseHandler() {
			@Override
			public void handleResponse(JSONObject response, Object arg1) {
				JSONObject jdata = parseJsonRpc(response);
				if (jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
					return;
				}
				mJsonObject = jdata;
				// A missing "list" array is reported as FAILED even though the call itself
				// returned data.
				array = jdata.optJSONArray("list");
				sSinceSinaCommentId = jdata.optString("since_id");
				havenextpage = jdata.optBoolean("havenextpage");

				if (array != null) {
					notifyListeners(JsonRpcState.stream_sina_commentlist__success);
				} else {
					notifyListeners(JsonRpcState.FAILED);
				}
			}

			@Override
			public void handleError(int error) {
				notifyListeners(JsonRpcState.ERROR);
				return;
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}

	public void refreshJsondata(JSONObject mJsonObject) {
		if (mJsonObject != null) {
			this.mJsonObject = mJsonObject;
		}
	}

	/**
	 * Only asks the server to delete; the local list is untouched, so deleteComment has to be
	 * called separately to drop the entry. A null item sends nothing and queues nothing.
	 */
	public void do_tuding_place_delcomment(V2Comment item) {
		if (Logger.isLoggingEnabled()) {
			Logger.info(TAG, "do_tuding_place_delplace");
		}
		if (item != null) {
			MainModel.getInstance().getZalraNoJsonClient().tuding_place_delcomment(LoginModel.getInstance().getSecurityKey(), item.getId(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object arg1) {
					JSONObject jdata = parseJsonRpc(response);
					// Success needs both a parsed result and is_success set to true.
					if (jdata == null || jdata.optBoolean("is_success") == false) {
						notifyListeners(JsonRpcState.FAILED);
						return;
					}
					notifyListeners(JsonRpcState.delcomment_success);
				}

				@Override
				public void handleError(int error) {
					notifyListeners(JsonRpcState.ERROR);
					return;
				}
			});
			TaskQueue.getSharedQueue().add(this);
		}
	}

}
