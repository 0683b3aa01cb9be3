/*
 * Lazily builds a single model that sends account-setting, permission, place-list, user-search,
 * invite, feedback, help, sharing, push-flag, quick-write and third-party-connect calls over
 * JSON-RPC, and downloads an auth-code image. Each request method sets the _invoke mode, registers
 * the call and its response handler on the client from MainModel, then adds this model to the
 * shared TaskQueue; when the queue calls invoke, the client's sendRequest runs. Response handlers
 * store results in instance fields such as _setting, _list, the place lists, _searchData and the
 * people-search paging state, then report through notifyListeners, so callers read data through
 * the getters after the event. Because _invoke and these fields exist once per instance, the
 * latest call decides what invoke does and which response is visible. cancelModel frees the
 * bitmaps, empties the state and drops the singleton, so the next getInstance builds a fresh
 * model.
 */
package com.zalrano.oldmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;

import com.zalrano.data.SharedDatabase;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.NearPeople;
import com.zalrano.library.Setting;
import com.zalrano.library.standard.list.ConnectionInfoList;
import com.zalrano.model.login.LoginModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreModel extends JsonRpcModel {
	/**
	 * The one live instance; it is null before the first getInstance and again after cancel, which
	 * is what isValid reports.
	 */
	private static MoreModel _instance;

	/**
	 * Creates the instance on first use without locking and returns the same object until cancel
	 * clears the static reference.
	 */
	public static MoreModel getInstance() {
		if (null == _instance) {
			_instance = new MoreModel();
		}
		return _instance;
	}

	/**
	 * A process-wide flag that callers set and read to mark that settings changed; this class only
	 * stores it and never acts on it.
	 */
	private static volatile boolean bMeSettingStatusChanged = false;

	/**
	 * Keys for the three quick-write lists, matched against the type passed to the quick-write and
	 * update-time methods.
	 */
	public static final String quickWrite_comment_type = "comment";
	public static final String quickWrite_forward_type = "forward";
	public static final String quickWrite_tip_type = "addplace";

	/**
	 * Static last-refresh times per quick-write type; they outlive a single instance and are reset
	 * only in cancel.
	 */
	private static Time _lastUpdateTime_comment = null;
	private static Time _lastUpdateTime_forward = null;
	private static Time _lastUpdateTime_tip = null;

	/**
	 * Modes for invoke: 1 sends the registered JSON-RPC request, 3 downloads the auth-code bitmap,
	 * and 2 is set by the SMS entry point.
	 */
	private final static int _invoke_json = 1;
	private final static int _invoke_sms = 2;
	private final static int _invoke_auth = 3;
	/**
	 * Starts at 0, which matches no mode, so invoke does nothing until a request method sets it.
	 */
	private int _invoke = 0;

	/**
	 * Page size sent by search_nearbyuser.
	 */
	public final int SEARCH_NUM = 10;
	/**
	 * Index passed to the latest ailingdi_email_invite call, kept so the caller can tell which
	 * entry the next email result belongs to.
	 */
	private int _invite_index;

	/**
	 * Current auth-code image; invoke moves the previous one into _oldAuthcode before replacing
	 * it, so a screen can keep showing it until releaseOldAuthcode.
	 */
	private Bitmap _authcode = null;
	private Bitmap _oldAuthcode = null;
	// country province strings
	public List<String> _countryList = new ArrayList<String>();
	public List<String> _provinceList = new ArrayList<String>();
	public List<String> _cityList = new ArrayList<String>();
	// quick write
	public ArrayList<String> quickWriteArray_comment = new ArrayList<String>();
	public ArrayList<String> quickWriteArray_forward = new ArrayList<String>();
	public ArrayList<String> quickWriteArray_tip = new ArrayList<String>();
	/**
	 * Cleared along with the quick-write lists; this class never fills it.
	 */
	private ArrayList<String> hotTag = new ArrayList<String>();
	// search
	private String _searchData = "";
	/**
	 * Raw JSON text of the last contact-import response; it becomes null after clearImportData or
	 * cancel.
	 */
	private String _importData = "";

	// setting
	private double _latSearch = 0;
	/**
	 * Together with _latSearch, the origin sent with user searches; a coordinate of exactly 0
	 * makes the search methods look up the last known location again.
	 */
	private double _lonSearch = 0;

	/**
	 * Settings of the user last fetched by either getsetting overload; ailingdi_security_setting
	 * sends this object and reads its name.
	 */
	private Setting _setting = null;
	/**
	 * Connection info from the last successful getUser, or an empty list after a restore that
	 * found none.
	 */
	private ConnectionInfoList _list = null;

	// help
	public List<HelpPage> _helpPageList = new ArrayList<HelpPage>();

	// search
	private int offset = 0;
	/**
	 * Page size for the advanced people search; setThumbs advances offset by this amount.
	 */
	private int num = 20;
	/**
	 * Accumulated people rows built by setThumbs from nearpeopleArray across pages.
	 */
	private ArrayList<NearPeople> nearpeople = new ArrayList<NearPeople>();
	/**
	 * Raw people array from the last advanced-search response; it is null when the response has no
	 * peoplearray.
	 */
	private JSONArray nearpeopleArray;
	/**
	 * The havenextpage value of the last advanced-search response.
	 */
	private boolean nextpageNew = false;
	private String On_line;
	private long total = 0;
	/**
	 * When true, the next setThumbs discards earlier rows and restarts paging; it stays true until
	 * a caller passes false to setRefresh.
	 */
	private boolean refresh = true;

	// server push message status
	public int _message_0;
	/**
	 * Together with _message_0, the push flags read back by a security_push response whose data is
	 * the action get.
	 */
	public int _message_1;

	public static void setMeSettingStatus(boolean bChange) {
		bMeSettingStatusChanged = bChange;
	}

	public static boolean getMeSettingStatus() {
		return bMeSettingStatusChanged;
	}

	/**
	 * Lets callers check for a live model without getInstance creating one.
	 */
	public static boolean isValid() {
		return (null != _instance);
	}

	/**
	 * Value stored by the latest ailingdi_email_invite call, even before its response arrives.
	 */
	public int getInviteIndex() {
		return _invite_index;
	}

	public ConnectionInfoList getConnectionList() {
		return _list;
	}

	private MoreModel() {
	}

	/**
	 * Saves only _setting and _list; all other state, including search results and quick-write
	 * lists, is lost when the process is recreated.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			if (null != _setting)
				outState.putSerializable("more_setting", _setting);
			if (null != _list)
				outState.putSerializable("connect_list", _list);
		}
	}

	/**
	 * A missing key leaves the field null after the cast, so the checks below replace it with
	 * empty objects; when the bundle itself is null, both fields keep their current values.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (null != savedInstanceState) {
			Object other = null;
			other = savedInstanceState.getSerializable("more_setting");
			_setting = (Setting) other;
			other = savedInstanceState.getSerializable("connect_list");
			_list = (ConnectionInfoList) other;

			// Ensures getSetting and getConnectionList return non-null objects after any restore
			// from a non-null bundle.
			if (null == _setting) {
				_setting = new Setting();
			}
			if (null == _list) {
				_list = new ConnectionInfoList();
			}
		}
	}

	public Setting getSetting() {
		return _setting;
	}

	/**
	 * Clears the settings and the quick-write lists but keeps the last-refresh times, so
	 * isQuickwriteNeedUpdate can still report false and leave the lists empty until the day
	 * changes.
	 */
	public void clearSetting() {
		_setting = null;
		clearQuickArray();
	}

	/**
	 * A no-op when no instance exists, so it can be called repeatedly.
	 */
	public static void cancelModel() {
		if (null != _instance)
			_instance.cancel();
	}

	/**
	 * Recycles both bitmaps before dropping them, so any view still showing the auth code must
	 * stop using it first.
	 */
	private void cancel() {
		if (null != _authcode && !_authcode.isRecycled())
			_authcode.recycle();

		if (null != _oldAuthcode && !_oldAuthcode.isRecycled())
			_oldAuthcode.recycle();

		clearQuickArray();
		_searchData = null;
		_importData = null;
		nearpeople.clear();

		_setting = null;
		_list = null;
		nearpeopleArray = null;

		_countryList.clear();
		_provinceList.clear();
		_cityList.clear();

		_lastUpdateTime_comment = null;
		_lastUpdateTime_forward = null;
		_lastUpdateTime_tip = null;

		// Clearing the static reference is the last step; any caller that still holds this object
		// keeps an emptied model, while getInstance builds a new one.
		_instance = null;
	}

	private void clearQuickArray() {
		quickWriteArray_comment.clear();
		quickWriteArray_forward.clear();
		quickWriteArray_tip.clear();
		hotTag.clear();
	}

	/**
	 * Creates the Time object on first use and sets it to now; a type that matches none of the
	 * three keys, ignoring case, records nothing.
	 */
	private void setQuickwriteUpdateTime(String type) {
		long sysTime = System.currentTimeMillis();

		if (0 == type.compareToIgnoreCase(quickWrite_comment_type)) {
			if (null == _lastUpdateTime_comment)
				_lastUpdateTime_comment = new Time();
			_lastUpdateTime_comment.set(sysTime);
		} else if (0 == type.compareToIgnoreCase(quickWrite_forward_type)) {
			if (null == _lastUpdateTime_forward)
				_lastUpdateTime_forward = new Time();
			_lastUpdateTime_forward.set(sysTime);
		} else if (0 == type.compareToIgnoreCase(quickWrite_tip_type)) {
			if (null == _lastUpdateTime_tip)
				_lastUpdateTime_tip = new Time();
			_lastUpdateTime_tip.set(sysTime);
		}
	}

	/**
	 * Answers true at most once per local calendar day for each type, because a true answer also
	 * records the current time as the last refresh.
	 */
	public boolean isQuickwriteNeedUpdate(String type) {
		long sysTime = System.currentTimeMillis();

		Time newTime = new Time();
		newTime.set(sysTime);

		// An unmatched type falls back to the comment time, but setQuickwriteUpdateTime records
		// nothing for it.
		Time lastTime = _lastUpdateTime_comment;

		if (0 == type.compareToIgnoreCase(quickWrite_comment_type)) {
			lastTime = _lastUpdateTime_comment;
		} else if (0 == type.compareToIgnoreCase(quickWrite_forward_type)) {
			lastTime = _lastUpdateTime_forward;
		} else if (0 == type.compareToIgnoreCase(quickWrite_tip_type)) {
			lastTime = _lastUpdateTime_tip;
		}

		boolean bUpdate = false;
		// Compares year, month and day, not elapsed time: a last refresh at 23:59 and a check at
		// 00:01 the next day differ in monthDay, so the result is true even though only two
		// minutes passed, while 00:01 and 23:59 on the same day give false.
		if (null == lastTime || newTime.year != lastTime.year || newTime.month != lastTime.month
				|| newTime.monthDay != lastTime.monthDay) {
			bUpdate = true;

			// Marks the refresh before any request is made, so a failed quick-write request still
			// suppresses another refresh that day unless cancel resets the times.
			setQuickwriteUpdateTime(type);
		} else {
			bUpdate = false;
		}

		return bUpdate;
	}

	public String getSearchData() {
		return _searchData;
	}

	/**
	 * Resets to an empty string, while cancel sets the same field to null, so readers must handle
	 * both.
	 */
	public void clearSearchData() {
		_searchData = "";
	}

	public String getImportData() {
		return _importData;
	}

	/**
	 * Sets null rather than an empty string, unlike clearSearchData.
	 */
	public void clearImportData() {
		_importData = null;
	}

	/**
	 * Replaces the list for one type with the strings in the response's data array; a missing
	 * array leaves that list empty.
	 */
	private void updateQuickWriteArray(String type, JSONObject jdata) {
		ArrayList<String> qa = quickWriteArray_comment;
		// Matching here is case-sensitive, unlike the update-time methods, and any other type
		// writes into the comment list.
		if (0 == type.compareTo(quickWrite_comment_type)) {
			qa = quickWriteArray_comment;
		} else if (0 == type.compareTo(quickWrite_forward_type)) {
			qa = quickWriteArray_forward;
		} else if (0 == type.compareTo(quickWrite_tip_type)) {
			qa = quickWriteArray_tip;
		}

		// Clearing first means each response fully replaces the earlier phrases instead of
		// appending to them.
		qa.clear();
		JSONArray array = jdata.optJSONArray("data");
		if (null != array) {
			for (int i = 0; i < array.length(); ++i) {
				// optString turns a non-string element into its text form and a missing one into
				// an empty string, so every index adds exactly one entry.
				String qi = array.optString(i);
				qa.add(qi);
			}
		}
	}

	/**
	 * Runs from the TaskQueue after a request method has set _invoke; only the latest mode is
	 * acted on.
	 */
	@Override
	public void invoke() {
		if (_invoke_json == _invoke) {
			try {
				// Sends the request the client registered earlier; an InterruptedException becomes
				// an ERROR event for listeners.
				MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
			} catch (InterruptedException e) {
				notifyListeners(JsonRpcModel.JsonRpcState.ERROR);
			}
		} else if (_invoke_sms == _invoke) {
		} else if (_invoke_auth == _invoke) {
			// Keeps the previous bitmap alive instead of recycling it here; releaseOldAuthcode or
			// cancel frees it.
			_oldAuthcode = _authcode;
			// The image address comes from the shared database key more_authcode_url, with a
			// built-in default; the success event is sent whatever the download returns, so
			// getAuthCode may be null.
			_authcode = AndroidUtil.getBitmapFromUrl(SharedDatabase.getInstance().getDBString("more_authcode_url", "http://wap.authcode.example/genauthcodenew.php"));
			notifyListeners(JsonRpcModel.JsonRpcState.authcode_success);
		}
	}

	// ------notifier interface------
	/* 修改用户密码 */
	public void ailingdi_security_password(final String pwd) {
		// Every JSON-RPC method follows this order: set the mode, register the call and handler on
		// the client, then queue this model, so invoke finds the request in place.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_security_password(String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(), pwd,
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						// A null result from parseJsonRpc is reported as FAILED, separate from
						// transport errors, which handleError reports as ERROR.
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String result = jdata.optString("password");
							if (0 == result.compareTo("SUCCESS")) {
								// The new password is saved locally only after the server answers
								// SUCCESS in the password field.
								LoginModel.getInstance().savePassword(pwd);
								notifyListeners(JsonRpcState.setpwd_success);
							} else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		// Queuing last means invoke can only run after the request has been registered with the
		// client.
		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Sends the searchable flag and both permission values in one call; success requires setall to
	 * equal SUCCESS exactly.
	 */
	public void security_allpermissions(final boolean searchable, final int permissions, final int locpermissions) {
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.security_allpermissions(String.valueOf(LoginModel.getInstance().getUserID()), searchable, permissions,
				locpermissions, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String result = jdata.optString("setall");
							if (0 == result.compareTo("SUCCESS")) {
								notifyListeners(JsonRpcState.setpermission_success);
							} else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取用户私有设置 */
	public void ailingdi_security_getsetting() {
		// Fetches the logged-in user's settings; a parsed response always replaces _setting and
		// reports success without checking its contents.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_security_getsetting(String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Replaces any earlier settings object, including one set by the other
							// overload or restored from a bundle.
							_setting = new Setting(jdata);
							notifyListeners(JsonRpcState.getSetting_success);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取用户私有设置 */
	public void ailingdi_security_getsetting(long otherID) {
		// Same call for another user's ID; both overloads write the same _setting field, so
		// whichever response arrives last is what getSetting and ailingdi_security_setting see.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_security_getsetting(String.valueOf(otherID), LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							_setting = new Setting(jdata);
							notifyListeners(JsonRpcState.getSetting_success);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 设置用户私有设置 */
	public void ailingdi_security_setting() {
		// Sends the current _setting, so a getsetting call or a restore must have filled it first.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_security_setting(String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(), _setting, new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String setting = jdata.optString("setting");
							if (0 == setting.compareTo("SUCCESS")) {
								// On success the login data is updated with the name from the
								// settings that were just sent.
								LoginModel.getInstance().updateLoginData(_setting.name);// update
																						// setting
																						// name
								notifyListeners(JsonRpcState.setting_success);
							} else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取国家 */
	public void ailingdi_search_getcountry() {
		_invoke = _invoke_json;
		// The list is emptied before sending, so it stays empty until the response arrives and
		// remains empty after an error.
		_countryList.clear();
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_search_getcountry(LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						JSONArray array = jdata.optJSONArray("data");
						if (null != array) {
							for (int i = 0; i < array.length(); ++i) {
								// Elements that are not objects are skipped; optString yields an
								// empty string for an object without a country key, so such
								// entries are still added.
								JSONObject o = array.optJSONObject(i);
								if (null != o) {
									String c = o.optString("country");
									if (null != c) {
										_countryList.add(c);
									}
								}
							}
						}

						// An empty or missing data array is reported as FAILED even though the
						// call itself succeeded.
						if (_countryList.size() > 0)
							notifyListeners(JsonRpcState.getcoutry_success);
						else
							notifyListeners(JsonRpcState.FAILED);
					}
				}

				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取省 */
	public void ailingdi_search_getprovince(final String country) {
		_invoke = _invoke_json;
		// Same pattern as the country list, reading the province key for the given country.
		_provinceList.clear();
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_search_getprovince(country, LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							JSONArray array = jdata.optJSONArray("data");
							if (null != array) {
								for (int i = 0; i < array.length(); ++i) {
									JSONObject o = array.optJSONObject(i);
									if (null != o) {
										String p = o.optString("province");
										if (null != p) {
											_provinceList.add(p);
										}
									}
								}
							}

							if (_provinceList.size() > 0)
								notifyListeners(JsonRpcState.getprovince_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取市 */
	public void ailingdi_search_getcity(final String country, final String province) {
		_invoke = _invoke_json;
		// Same pattern again for cities of the given country and province.
		_cityList.clear();
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_search_getcity(country, province, LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							JSONArray array = jdata.optJSONArray("data");
							if (null != array) {
								for (int i = 0; i < array.length(); ++i) {
									JSONObject o = array.optJSONObject(i);
									if (null != o) {
										String c = o.optString("city");
										if (null != c) {
											_cityList.add(c);
										}
									}
								}
							}

							if (_cityList.size() > 0)
								notifyListeners(JsonRpcState.getcity_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 搜索附近的人 */
	public void search_nearbyuser(final int distance, final int offset3) {
		_invoke = _invoke_json;

		// The first page, offset3 equal to 0, or a missing coordinate refreshes the origin; later
		// pages reuse it so every page is measured from the same point.
		if (0 == offset3 || 0 == _latSearch || 0 == _lonSearch) {
			GLocation loc = LcsManager.getInstance().getLastKnownLocation();
			// Without a known location the search is sent from 0,0.
			if (null == loc) {
				_latSearch = 0;
				_lonSearch = 0;
			} else {
				_latSearch = loc.getLatitude();
				_lonSearch = loc.getLongitude();
			}
		}

		// Asks for SEARCH_NUM, 10, results starting at offset3.
		MainModel.getInstance().getZalraNoJsonClient()
			.search_nearbyuser(_latSearch, _lonSearch, distance, SEARCH_NUM, offset3,
				String.valueOf(LoginModel.getInstance().getUserID()), LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Stores the whole response as JSON text for the caller to parse,
							// overwriting any earlier search result.
							_searchData = jdata.toString();

							if (null == _searchData || 0 == _searchData.length()) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								notifyListeners(JsonRpcState.moreSearchUser_success);
							}
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取用户信息 */
	public void getUser(String uid) {
		// Fetches a user and rebuilds _list from the response's connection_info object.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.V2UserGetuser(uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						try {
							// getJSONObject throws before _list is replaced, so a response without
							// connection_info leaves the earlier list untouched.
							JSONObject info = jdata.getJSONObject("connection_info");
							_list = new ConnectionInfoList();
							_list.convert(info);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is reported even when connection_info was missing, so _list may
						// still hold older data.
						notifyListeners(JsonRpcState.USER_GETUSER_SUCCESS);
					}
				}

				@Override
				public void handleError(int code) {
					// Errors use the user-specific error state instead of the generic ERROR.
					notifyListeners(JsonRpcState.USER_GETUSER_ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 反馈意见 */
	public void ailingdi_support_feedback(String info) {
		// Sends the feedback text; success requires back to equal SUCCESS.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_support_feedback(String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(), info, new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String back = jdata.optString("back");
							if (null != back && 0 == back.compareTo("SUCCESS"))
								notifyListeners(JsonRpcState.support_feedback_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 邀请邮箱 */
	public void ailingdi_email_invite(String msginfo, JSONArray info, int index) {
		_invoke = _invoke_json;
		// Stored before the request, so getInviteIndex matches the latest call, not necessarily
		// the response being handled.
		_invite_index = index;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_email_invite(String.valueOf(LoginModel.getInstance().getUserID()), msginfo, info,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String emailsend = jdata.optString("emailsend");
							if (null != emailsend && 0 == emailsend.compareTo("SUCCESS"))
								notifyListeners(JsonRpcState.emailsend_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 是否允许分享作品 */
	public void shareGood(final boolean shareable) {
		_invoke = _invoke_json;
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().shareGood(shareable, sid, new JSONRPCResponseHandler() {
			@Override
			public void handleResponse(JSONObject response, Object data) {
				// Any response counts as success without parsing, and it is reported through
				// notifyObservers while errors go through notifyListeners.
				notifyObservers(JsonRpcState.SETTING_SHAREGOOD_SUCCESS);
			}

			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 是否允许分享第三方评论 */
	public void shareThirdComment(final boolean shareable) {
		_invoke = _invoke_json;
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().shareThirdComment(shareable, sid, new JSONRPCResponseHandler() {
			@Override
			public void handleResponse(JSONObject response, Object data) {
				// As in shareGood, any response is reported as success through notifyObservers.
				notifyObservers(JsonRpcState.SETTING_SHARE_THIRDCOMMENT_SUCCESS);
			}

			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 是否允许通知评论我的，修改帮评论 */
	public void v2_user_setcommentednotice(final boolean notices) {
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.v2_user_setcommentednotice(LoginModel.getInstance().getUserID(),
				LoginModel.getInstance().getSecurityKey(), notices, new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						// Any response counts as success here; the reply is not parsed.
						notifyListeners(JsonRpcState.USER_SETCOMMENT_NOTICES_SUCCESS);
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 是否允许设置展示样式 */
	public void security_mode(int mode) {
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.security_mode(String.valueOf(LoginModel.getInstance().getUserID()), mode,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Stores the view mode returned by the server, not the requested one;
							// optInt gives 0 when the key is missing.
							int mode = jdata.optInt("view_mode");
							SharedDatabase.getInstance().setViewMode(mode);
							notifyListeners(JsonRpcState.setimg_success);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 服务器推送 */
	public void security_push(final String action, int message_0, int message_1) {
		// Sends the push flags for the given action; how the response is handled depends on the
		// callback's data argument.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient().security_push(LoginModel.getInstance().getUserID(), action,
			message_0, message_1, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					}

					else if (null != data) {
						// The action is read from the data argument the handler receives, not from
						// the method's action parameter: get stores both flags, set only reports
						// success, and anything else or null data is FAILED.
						String action = (String) data;
						if (0 == action.compareTo("get")) {
							// optInt leaves a flag at 0 when the response omits it.
							_message_0 = jdata.optInt("message_0");
							_message_1 = jdata.optInt("message_1");
							notifyListeners(JsonRpcState.getSecurityPush_success);

						} else if (0 == action.compareTo("set")) {
							notifyListeners(JsonRpcState.setSecurityPush_success);
						} else {
							notifyListeners(JsonRpcState.FAILED);
						}
					} else
						notifyListeners(JsonRpcState.FAILED);
				}

				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 获取help */
	public boolean HelpLoaded() {
		// True once a help request has stored at least one page.
		return null != _helpPageList && _helpPageList.size() > 0;
	}

	public void ailingdi_support_help() {
		_invoke = _invoke_json;
		// Old pages are removed before sending, so HelpLoaded returns false until a non-empty
		// response arrives.
		if (null != _helpPageList)
			_helpPageList.clear();
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_support_help(LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						JSONArray array = jdata.optJSONArray("help");
						if (null != array) {
							for (int i = 0; i < array.length(); ++i) {
								// Each element of the help array becomes one page; its index and
								// page fields become empty strings when absent.
								HelpPage hp = new HelpPage(array.optJSONObject(i));
								if (null != hp) {
									_helpPageList.add(hp);
								}
							}
						}

						// A missing or empty help array is reported as FAILED.
						if (null != _helpPageList && _helpPageList.size() > 0)
							notifyListeners(JsonRpcState.support_help_success);
						else
							notifyListeners(JsonRpcState.FAILED);
					}
				}

				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * One help entry; it is an inner class, so each instance keeps a reference to the model that
	 * built it.
	 */
	public class HelpPage {
		public String index;
		public String page;

		public HelpPage(JSONObject o) {
			this.index = o.optString("index");
			this.page = o.optString("page");
		}
	}

	/* 搜索 */
	public void ailingdi_searchuser(final String key, final int num2, final int offset2) {
		// Keyword search with caller-chosen page size num2 and starting position offset2.
		_invoke = _invoke_json;

		// The origin check looks at the advanced-search paging field offset, not offset2, so the
		// location is looked up again only while that field is 0 or a coordinate is 0.
		if (0 == offset || 0 == _latSearch || 0 == _lonSearch) {
			GLocation loc = LcsManager.getInstance().getLastKnownLocation();
			if (null == loc) {
				_latSearch = 0;
				_lonSearch = 0;
			} else {
				_latSearch = loc.getLatitude();
				_lonSearch = loc.getLongitude();
			}
		}

		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_searchuser(key, _latSearch, _lonSearch, num2, offset2,
				String.valueOf(LoginModel.getInstance().getUserID()), LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							_searchData = jdata.toString();

							if (null == _searchData || 0 == _searchData.length()) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								notifyListeners(JsonRpcState.moreSearchUser_success);
							}
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	public void get_people_commend() {
		_invoke = _invoke_json;
		// Always takes a fresh location, unlike the search methods, and overwrites the origin they
		// reuse.
		GLocation loc = LcsManager.getInstance().getLastKnownLocation();
		if (null == loc) {
			_latSearch = 0;
			_lonSearch = 0;
		} else {
			_latSearch = loc.getLatitude();
			_lonSearch = loc.getLongitude();
		}

		MainModel.getInstance().getZalraNoJsonClient()
			.people_commend(LoginModel.getInstance().getUserID(), _latSearch, _lonSearch, true,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							_searchData = jdata.toString();

							// Only null is treated as failure here, so an empty string would still
							// count as success.
							if (null == _searchData) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								notifyListeners(JsonRpcState.getCommendPeople_success);
							}
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	// *--------------find people----------------//
	public long getTotal() {
		// The total reported by the last advanced search; optLong gives 0 when it is missing.
		return total;
	}

	/**
	 * Passing false makes later setThumbs calls append pages instead of starting over.
	 */
	public void setRefresh(boolean b) {
		refresh = b;
	}

	public String getOnline() {
		return On_line;
	}

	public boolean getnextpagenew() {
		return nextpageNew;
	}

	public ArrayList<NearPeople> getPeopleList() {
		return nearpeople;
	}

	/**
	 * Throws IndexOutOfBoundsException for any index outside the current rows.
	 */
	public String getPeopleid(int i) {
		return nearpeople.get(i).userid;
	}

	public JSONArray getNearpeople() {
		return (null == nearpeopleArray) ? null : nearpeopleArray;
	}

	/**
	 * Call after an advanced-search success: it converts the latest raw page into NearPeople rows
	 * and moves offset forward for the next request.
	 */
	public void setThumbs() {

		// A null or empty page leaves the rows and offset unchanged.
		if (null == nearpeopleArray || 0 >= nearpeopleArray.length()) {
		} else {
			// Starting over clears earlier rows and resets offset before this page is added.
			if (refresh) {
				nearpeople.clear();
				offset = 0;
			}
			for (int i = 0; i < nearpeopleArray.length(); ++i) {
				JSONObject o = nearpeopleArray.optJSONObject(i);
				if (null != o) {
					NearPeople e = new NearPeople(o);
					if (null != e) {
						nearpeople.add(e);
					}
				}
			}

			// Advances by the page size rather than by the rows received: with refresh true, a
			// page of 20 rows gives offset 20; after setRefresh(false), the next page appends and
			// gives 40, even if that page held only 5 rows.
			offset = offset + num;
		}
	}

	// v2search people
	public void ailingdi_search_advusersearch_people(final String on_line, final String age, final String distance,
		final String gender) {
		// Sends the filters with the current offset and page size num; the response only stores
		// the raw page, and setThumbs must run to update the rows and offset.
		_invoke = _invoke_json;

		// The origin is looked up only when a coordinate is 0, so later pages and later searches
		// reuse it until a coordinate becomes 0 or get_people_commend replaces it.
		if (0 == _latSearch || 0 == _lonSearch) {
			GLocation loc = LcsManager.getInstance().getLastKnownLocation();
			if (null == loc) {
				_latSearch = 0;
				_lonSearch = 0;
			} else {
				_latSearch = loc.getLatitude();
				_lonSearch = loc.getLongitude();
			}
		}

		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_search_advusersearch(on_line, offset, _latSearch, _lonSearch, num, age, distance, gender,
				String.valueOf(LoginModel.getInstance().getUserID()), LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Paging flags, online text and total are overwritten by every
							// response; missing keys become false, an empty string and 0.
							nextpageNew = jdata.optBoolean("havenextpage");
							On_line = jdata.optString("on_line");
							total = jdata.optLong("total");
							// Null when the response has no peoplearray, which setThumbs treats as
							// an empty page.
							nearpeopleArray = jdata.optJSONArray("peoplearray");

							notifyListeners(JsonRpcState.moreSearchUser_success);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	// first search people
	public void ailingdi_search_advusersearch(final String on_line) {
		// Same flow as the filtered search but without filters, using the same offset, num and
		// origin.
		_invoke = _invoke_json;

		if (0 == _latSearch || 0 == _lonSearch) {
			GLocation loc = LcsManager.getInstance().getLastKnownLocation();
			if (null == loc) {
				_latSearch = 0;
				_lonSearch = 0;
			} else {
				_latSearch = loc.getLatitude();
				_lonSearch = loc.getLongitude();
			}
		}

		// This call sends the coordinates as strings, while the filtered search sends them as
		// numbers.
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_search_advusersearchfirst(on_line, offset, String.valueOf(_latSearch),
				String.valueOf(_lonSearch), num, String.valueOf(LoginModel.getInstance().getUserID()),
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							nextpageNew = jdata.optBoolean("havenextpage");
							On_line = jdata.optString("on_line");
							nearpeopleArray = jdata.optJSONArray("peoplearray");
							total = jdata.optLong("total");
							notifyListeners(JsonRpcState.moreSearchUser_success);

						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	// ---sina share setting--
	public void ailingdi_sina_checkconnect(String uid) {
		// An isconnect value of exactly "1" is reported as connected; any other value gives
		// sinaCheck_fail rather than FAILED.
		_invoke = _invoke_json;

		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_sina_checkconnect(uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						String isconnect = jdata.optString("isconnect");
						if (null != isconnect && 0 == isconnect.compareTo("1"))
							notifyListeners(JsonRpcState.sinaCheck_success);
						else
							notifyListeners(JsonRpcState.sinaCheck_fail);

					}
				}

				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	public void ailingdi_sina_connect(String uid, String name, String pwd) {
		// Success requires connect to equal SUCCESS; any other reply is FAILED.
		_invoke = _invoke_json;

		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_sina_connect(uid, name, pwd, LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String connect = jdata.optString("connect");
							if (null != connect && 0 == connect.compareTo("SUCCESS"))
								notifyListeners(JsonRpcState.sinaConnect_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	public void ailingdi_sina_disconnect(String uid) {
		// Success requires disconnect to equal SUCCESS.
		_invoke = _invoke_json;

		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_sina_disconnect(uid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object data) {
					JSONObject jdata = parseJsonRpc(response);
					if (null == jdata) {
						notifyListeners(JsonRpcState.FAILED);
					} else {
						String disconnect = jdata.optString("disconnect");
						if (null != disconnect && 0 == disconnect.compareTo("SUCCESS")) {
							notifyListeners(JsonRpcState.sinaDisconnect_success);
						} else
							notifyListeners(JsonRpcState.FAILED);
					}
				}

				@Override
				public void handleError(int code) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});
		TaskQueue.getSharedQueue().add(this);
	}

	// msn contact import
	public void invite_msn(String msn_useraccount, String msn_userpassword) {
		// Sends the account name and password to the server, and stores the whole reply as text in
		// _importData.
		_invoke = _invoke_json;

		MainModel.getInstance().getZalraNoJsonClient()
			.invite_msn(LoginModel.getInstance().getUserID(), msn_useraccount, msn_userpassword,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							// Replaces any earlier import result; the caller reads it through
							// getImportData.
							_importData = jdata.toString();

							if (null == _importData || 0 == _importData.length()) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								notifyListeners(JsonRpcState.invitemsn_success);
							}
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/* 邀请短信 */
	public void ailingdi_sms_invite(String info, Context context) {
		// Only sets the SMS mode and queues the model; no request is registered with the client
		// here.
		_invoke = _invoke_sms;
		TaskQueue.getSharedQueue().add(this);
	}

	// authcode

	public void doGetAuthCode() {
		// The bitmap is fetched later, when the queue calls invoke in auth mode.
		_invoke = _invoke_auth;
		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Null until the first download, or when the last download returned null.
	 */
	public Bitmap getAuthCode() {
		return _authcode;
	}

	/**
	 * Call once the new code is shown; the previous bitmap is recycled and dropped, so nothing may
	 * still be drawing it.
	 */
	public void releaseOldAuthcode() {
		if (null != _oldAuthcode && !_oldAuthcode.isRecycled())
			_oldAuthcode.recycle();
		_oldAuthcode = null;
	}

	// invite sms
	public void ailingdi_sms_invite(JSONArray phonenums) {
		// Sends the phone numbers as a JSON array; success requires sendsms to equal SUCCESS.
		_invoke = _invoke_json;
		MainModel.getInstance().getZalraNoJsonClient()
			.ailingdi_sms_invite(LoginModel.getInstance().getUserID(), phonenums,
				LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							String smssend = jdata.optString("sendsms");
							if (null != smssend && 0 == smssend.compareTo("SUCCESS"))
								notifyListeners(JsonRpcState.smssend_success);
							else
								notifyListeners(JsonRpcState.FAILED);
						}
					}

					@Override
					public void handleError(int code) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Fetches quick-write phrases for one type; pair with isQuickwriteNeedUpdate to limit
	 * refreshes to once per day.
	 */
	public void do_people_quickwrite(final String type) {
		_invoke = _invoke_json;

		String uid = String.valueOf(LoginModel.getInstance().getUserID());
		String sid = LoginModel.getInstance().getSecurityKey();

		MainModel.getInstance().getZalraNoJsonClient().people_quickwrite(type, uid, sid, new JSONRPCResponseHandler() {
			@Override
			public void handleResponse(JSONObject response, Object data) {
				JSONObject jdata = parseJsonRpc(response);
				if (null == jdata) {
					notifyListeners(JsonRpcState.FAILED);
					return;
				}
				// Also requires the inherited _responseType to be SUCCESS, checked after
				// parseJsonRpc has returned; any other value is FAILED and leaves the current list
				// untouched.
				if (_responseType == ResponseType.SUCCESS) {
					// update array
					updateQuickWriteArray(type, jdata);

					// Reports the generic SUCCESS state, so listeners cannot tell from the event
					// which type was refreshed.
					notifyListeners(JsonRpcState.SUCCESS);
				} else {
					notifyListeners(JsonRpcState.FAILED);
				}
			}

			@Override
			public void handleError(int code) {
				notifyListeners(JsonRpcState.ERROR);
			}
		});

		// Queued after registration, as in the other request methods.
		TaskQueue.getSharedQueue().add(this);
	}
}
