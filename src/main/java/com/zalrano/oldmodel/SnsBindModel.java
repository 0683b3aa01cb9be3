/*
 * Keeps the user's third-party account bindings and sends the related JSON-RPC requests: looking
 * up, binding, unbinding and forwarding. The binding list is read from SharedDatabase or from a
 * server reply, and updateSnsData(JSONArray) applies it through setSns to the ThirdSNS entries in
 * snsBinder. The _hasUpdated flag makes the cached copy load only once per model instance. Each
 * do_ method hands the client a request with a response handler, then adds this model to the
 * shared TaskQueue. Results reach listeners as JsonRpcState values.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.PlaceComment;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2AudioBaseDS;
import com.zalrano.library.standard.V2Comment;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsBindModel extends JsonRpcModel {
	private static SnsBindModel model;
	private SnsBindModel() {

	}

	/**
	 * The instance is created lazily. After cancelModel clears it, the next call builds a fresh
	 * model, with snsBinder taken again from ThirdSNS.getThirdSNS() and _hasUpdated reset to
	 * false.
	 */
	public static SnsBindModel getInstance() {
		if (model == null) {
			model = new SnsBindModel();
		}
		return model;
	}

	/**
	 * Clears the state and drops the singleton, so later getInstance calls get a new object rather
	 * than this one.
	 */
	private void cancel() {
		placeCommentsList.clear();
		placeCommentsList = null;
		snsBinder = null;
		_hasUpdated = false;
		snsBinder = null;
		model = null;
	}
	public static void cancelModel() {
		if (model != null) {
			model.cancel();
		}
	}
	/**
	 * A null array is ignored, so the current binding list is kept rather than replaced with
	 * nothing.
	 */
	public void restoreInstance_ThirdSNS(ThirdSNS[] data) {
		if (data != null) {
			snsBinder = data;
		}
	}

	public ThirdSNS[] getThirsSNS() {
		return snsBinder;
	}

	public ArrayList<PlaceComment> getCommentsList() {
		return placeCommentsList;
	}

	public boolean isPostCommentsFull() {
		return offsetFull;
	}

	@Override
	protected void parseResponseType(int responseCode) {
		// Only code 0 is mapped here, to ACCESS_DENIED. Any other code leaves _responseType as it
		// was.
		if (responseCode == 0)
			_responseType = ResponseType.ACCESS_DENIED;
	}

	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient()
					.sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}

	/**
	 * Loads the cached binding list first. Null entries and the zalrano entry are skipped, so only
	 * a bound third-party account makes this true.
	 */
	public boolean hasBind() {
		updateSnsData();
		boolean isbind = false;
		for (int i = 0; i < snsBinder.length; i++) {
			ThirdSNS thirdSNS = snsBinder[i];
			if (thirdSNS == null || thirdSNS == ThirdSNS.zalrano)
				continue;
			if (thirdSNS.isBinded()) {
				isbind = true;
				break;
			}
		}
		return isbind;
	}

	public int comment_count, forward_count, good_count;
	int offset = 0;
	boolean offsetFull = false;

	private boolean _hasUpdated = false;
	private ArrayList<PlaceComment> placeCommentsList = new ArrayList<PlaceComment>();
	/**
	 * Starts from the ThirdSNS list and is filled in by setSns. hasBind and setSns walk it by
	 * index.
	 */
	private ThirdSNS[] snsBinder = ThirdSNS.getThirdSNS();

	/**
	 * Finds the entry that matches the server's "en" name and copies its bound state and both
	 * names onto it. The loop stops at the first match.
	 */
	private void setSns(JSONObject snsData) {
		if (snsData == null) {
			return;
		}
		String name_EN = snsData.optString("en");

		for (int i = 0; i < snsBinder.length; i++) {
			ThirdSNS sns = snsBinder[i];
			// Turns "kaixin" (any case) into "kaixin2" on the first pass, so it matches the entry
			// whose toString() is "kaixin2". After that the name no longer equals "kaixin", so the
			// suffix is added only once.
			if (name_EN.equalsIgnoreCase("kaixin")) {
				name_EN += "2";
			}
			// The server name "163" is matched against the entry whose name() is "wangyi",
			// ignoring case, instead of by toString(). The stored English name then becomes "163".
			if (name_EN.compareTo("163") == 0
					&& sns.name().compareToIgnoreCase("wangyi") == 0) {
				String binded = snsData.optString("is_connected");
				// Only "1" or "true" (any case) counts as bound. A missing field gives "" from
				// optString, so it unbinds the entry.
				if ("1".compareTo(binded) == 0
						|| "true".compareToIgnoreCase(binded) == 0) {
					sns.setBind(true);
				} else {
					sns.setBind(false);
				}
				sns.setNameEN(name_EN);
				sns.setNameZH(snsData.optString("zh"));
				break;
			} else if (sns.toString().compareTo(name_EN) == 0) {
				String binded = snsData.optString("is_connected");
				if ("1".compareTo(binded) == 0
						|| "true".compareToIgnoreCase(binded) == 0) {
					sns.setBind(true);
				} else {
					sns.setBind(false);
				}
				sns.setNameEN(name_EN);
				sns.setNameZH(snsData.optString("zh"));
				break;
			}
		}
	}

	/**
	 * Loads the cached list once. _hasUpdated is set only inside updateSnsData(JSONArray), so an
	 * empty cache or a parse failure leaves it false and the next call tries again.
	 */
	public void updateSnsData() {
		if (_hasUpdated) {
			return;
		}
		String temp = SharedDatabase.getInstance().getSnsList();
		if (!TextUtils.isEmpty(temp)) {
			JSONArray jArray;
			try {
				jArray = new JSONArray(temp);
				updateSnsData(jArray);
				// The auth URLs are rebuilt only after the cached list parses. Each one uses the
				// logged-in user's ID with the "setsns" command.
				String useid = LoginModel.getInstance().getUserID();
				ThirdSNS.qq2.setAuthUrl(AndroidUtil.get_command_url(2,
						"setsns", String.valueOf(useid)));
				ThirdSNS.facebook.setAuthUrl(AndroidUtil.get_command_url(7,
						"setsns", String.valueOf(useid)));
				ThirdSNS.twitter.setAuthUrl(AndroidUtil.get_command_url(8,
						"setsns", String.valueOf(useid)));
				ThirdSNS.qqzone.setAuthUrl(AndroidUtil.get_command_url(11,
						"setsns", String.valueOf(useid)));
				ThirdSNS.kaixin2.setAuthUrl(AndroidUtil.get_command_url(4,
						"setsns", String.valueOf(useid)));
				ThirdSNS.douban.setAuthUrl(AndroidUtil.get_command_url(9,
						"setsns", String.valueOf(useid)));
				ThirdSNS.renren2.setAuthUrl(AndroidUtil.get_command_url(6,
						"setsns", String.valueOf(useid)));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the array to SharedDatabase and then applies it right away. The JSONArray overload
	 * ignores _hasUpdated, so it always re-applies.
	 */
	public void saveSnsData(JSONArray jArray) {
		if (jArray == null) {
			return;
		}
		SharedDatabase.getInstance().setSnsList(jArray.toString());
		updateSnsData(jArray);
	}

	/**
	 * Entries that are not JSON objects are skipped. WeChat is not taken from the array: its bound
	 * state comes from a separate stored flag, and its names come from string resources.
	 */
	private void updateSnsData(JSONArray jArray) {
		if (jArray == null) {
			return;
		}
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject json = jArray.optJSONObject(i);
			if (json != null) {
				setSns(json);
			}
		}
		ThirdSNS.weichat.setBind(SharedDatabase.getInstance().getSnsWeixin());
		ThirdSNS.weichat.setNameEN(Program.GetAppContext().getString(
				R.string.value_text_weixin_english));
		ThirdSNS.weichat.setNameZH(Program.GetAppContext().getString(
				R.string.value_text_weixin_chinese));

		_hasUpdated = true;
	}

	/**
	 * Stores the flag first so that later calls to updateSnsData(JSONArray) apply the same value
	 * again.
	 */
	public void updateWeixin(boolean connected) {
		SharedDatabase.getInstance().setSnsWeixin(connected);
		ThirdSNS.weichat.setBind(connected);
	}

	/**
	 * 获取用户绑定的第三方账号
	 */
	public void do_tudingi_connectsns(final String userId) {
		// On a good reply, the "data" array is applied to the entries without being written to
		// SharedDatabase. A missing "data" array gives ERROR, a null parse gives FAILED, and only
		// a full pass gives SUCCESS.
		MainModel.getInstance().getZalraNoJsonClient().tuding_people_connectsns(
				LoginModel.getInstance().getSecurityKey(), userId, false, new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (jdata == null) {
							notifyListeners(JsonRpcState.FAILED);
							return;
						}
						try {
							JSONArray jArr = jdata.getJSONArray("data");
							updateSnsData(jArr);
						} catch (JSONException e) {
							e.printStackTrace();
							notifyListeners(JsonRpcState.ERROR);
							return;
						}
						notifyListeners(JsonRpcState.SUCCESS);
					}

					@Override
					public void handleError(int responseCode) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * 绑定第三方账号
	 */
	public void do_tudingi_setconnectsns(String userId, String sns,
			String username, String password) {
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_setconnectsns(LoginModel.getInstance().getSecurityKey(), userId, sns,
						username, password, new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response,
									Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
									return;
								}
								// Success is decided only by the "connect" field being "success",
								// ignoring case. This method does not change any local bound
								// state.
								if (jdata.optString("connect")
										.compareToIgnoreCase("success") == 0) {
									notifyListeners(JsonRpcState.bind_sns_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}

							}

							@Override
							public void handleError(int responseCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});
		TaskQueue.getSharedQueue().add(this);

	}

	/**
	 * Holds the sns name from the latest setauthconnectsns call, so the response handler can mark
	 * the right entry.
	 */
	private String snsName;

	/**
	 * Marks the first entry whose English name equals snsName. Unlike setBindSuccess, it does not
	 * update the cached list in SharedDatabase.
	 */
	private void bind_SNS_Success() {
		if (snsName != null) {
			ThirdSNS[] data = ThirdSNS.getThirdSNS();
			int len = data.length;
			for (int i = 0; i < len; i++) {
				if (snsName.equals(data[i].getNameEN())) {
					data[i].setBind(true);
					return;
				}
			}
		}
	}

	/**
	 * 通过授权方式绑定第三方账号
	 */
	public void do_tudingi_setauthconnectsns(String sns,
			String username, String password, String accessToken, String accessTokenSecret ) {
		// Stored before the request is sent, because bind_SNS_Success reads it when the reply
		// arrives.
		snsName = sns;
		String userId = LoginModel.getInstance().getUserID();
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_setauthconnectsns(LoginModel.getInstance().getSecurityKey(), userId, sns,
						username, password, accessToken, accessTokenSecret, new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response,
									Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
									return;
								}
								if (jdata.optString("connect")
										.compareToIgnoreCase("success") == 0) {
									bind_SNS_Success();
									notifyListeners(JsonRpcState.bind_sns_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}

							}

							@Override
							public void handleError(int responseCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});
		TaskQueue.getSharedQueue().add(this);

	}
	
	private V2Comment mComment;
	/**
	 * Builds a V2Comment from the first item of comments.commentarray and keeps it in mComment.
	 * Missing fields become "" or false through opt calls. If there is no usable item, the
	 * previous comment stays.
	 */
	private void generateMyComment(JSONObject data) {
		if (data == null)
			return;
		JSONObject comments_json = data.optJSONObject("comments");
		if (comments_json != null) {
			JSONArray commentarray = comments_json.optJSONArray("commentarray");
			if (commentarray != null && commentarray.length()>0) {
				JSONObject commentarray_json = commentarray.optJSONObject(0);
				if (commentarray_json != null) {
					V2Comment comment = new V2Comment();
					comment.mUser = new User();
					// comment_id is used both as the audio info's ID and, below, as the comment's
					// ID.
					comment.mAudioInfo = new V2AudioBaseDS(commentarray_json.optString("comment_id"), false);
					comment.mUser.setId(commentarray_json.optString("id"));
					comment.mUser.setDisplayName(commentarray_json.optString("display_name"));
					comment.mUser.setThumbnailUrl(commentarray_json.optString("thumbnail_url"));
					comment.mUser.setOrganization(commentarray_json.optBoolean("is_organization"));
					comment.mUser.setSuperStar(commentarray_json.optBoolean("is_super_star"));
					comment.mUser.setVip(commentarray_json.optBoolean("is_zalrano_vip"));
					comment.setId(commentarray_json.optString("comment_id"));
					comment.setCreateTime(commentarray_json.optString("creation_datetime"));
					comment.setContent(commentarray_json.optString("comment"));
					mComment = comment;
				}
			}
		}
	}
	public V2Comment getMyComment() {return mComment;}
	public void do_stream_detail_addforward(String streamid, String userid,
                                            String placeid, ArrayList<String> arraylist, String comment, boolean iscomment ) {
		// When no location is known, lat and lon stay 0 and are sent as 0.
		GLocation location = LcsManager.getInstance().getLastKnownLocation();
		double lat = 0, lon = 0;
		if (location != null) {
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_event_addforward(LoginModel.getInstance().getSecurityKey(), userid, placeid, arraylist, comment, lat, lon, iscomment,
						new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response,
									Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
									return;
								}
								// The comment is stored before listeners hear
								// place_forward_success, so they can read it through getMyComment.
								if (jdata.optString("forward")
										.compareToIgnoreCase("success") == 0) {
									generateMyComment(jdata);
									notifyListeners(JsonRpcState.place_forward_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}

							}

							@Override
							public void handleError(int responseCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});
		TaskQueue.getSharedQueue().add(this);

	}
	/**
	 * 移除第三方账号
	 */
	public void do_tudingi_disconnectsns(String userId, String sns) {
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_disconnectsns(LoginModel.getInstance().getSecurityKey(), userId, sns,
						new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response,
									Object data) {
								JSONObject jdata = parseJsonRpc(response);
								if (jdata == null) {
									notifyListeners(JsonRpcState.FAILED);
									return;
								}
								// Unbinding is judged by the "connect" field, the same as binding.
								// No entry's bound state is changed here.
								if (jdata.optString("connect")
										.compareToIgnoreCase("success") == 0) {
									notifyListeners(JsonRpcState.disbind_sns_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}

							}

							@Override
							public void handleError(int responseCode) {
								notifyListeners(JsonRpcState.ERROR);
							}
						});
		TaskQueue.getSharedQueue().add(this);

	}

	
	/**
	 * Marks the first entry whose English name equals sns, then writes "1" into the cached list so
	 * the binding still holds after a reload.
	 */
	public static void setBindSuccess(String sns) {
		if (sns != null) {
			ThirdSNS[] data = ThirdSNS.getThirdSNS();
			int len = data.length;
			for (int i = 0; i < len; i++) {
				if (sns.equals(data[i].getNameEN())) {
					data[i].setBind(true);
					save2Native(sns, "1");
					return;
				}
			}
		}
	}
	
	/**
	 * Rewrites is_connected on every cached entry whose raw "en" equals sns exactly, then saves
	 * and re-applies the list through saveSnsData. If the cached text does not parse, the
	 * exception is printed and nothing is written.
	 */
	private static void save2Native(String sns, String bind) {
		String temp = SharedDatabase.getInstance().getSnsList();
		try {
			JSONArray jArray = new JSONArray(temp);
			for (int i = 0; i < jArray.length(); i ++) {
				JSONObject json = jArray.optJSONObject(i);
				if (json != null) {
					String name_EN = (String) json.opt("en");
					if (name_EN != null ) {
						if (name_EN.equals(sns)) {
							json.put("is_connected", bind);
						}
					}
				}
			}
			SnsBindModel.getInstance().saveSnsData(jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
