/*
 * Acts as a shared, lazily created model that the picture, tag, place and social-account screens
 * use to reach the JSON-RPC server and keep some results on hand. Each do_ or search_ method sets
 * up one call on MainModel's client with an inline handler, then adds this model to the shared
 * TaskQueue, and invoke calls sendRequest on that same client. Handlers parse the reply, cache
 * parts of it in instance fields (tags, lookup, nearby places, SNS list, place description) or in
 * SharedDatabase, and report the outcome to listeners as JsonRpcState values. Picture mode lives
 * in SharedDatabase, not in the instance, so it outlives cancelModel.
 */
package com.zalrano.oldmodel;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.Tags;
import com.zalrano.manageruserview.SinaAccount;
import com.zalrano.model.login.LoginModel;
import com.zalrano.queue.NotifyModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlaceModel extends JsonRpcModel {
	public static int _command = 0;
	// 头像
	public static final int CAMERA_ME_HEAD = 1;
	// 背景
	public static final int CAMERA_ME_BACKGROUND = 2;
	// 默认摄像
	public static final int CAMERA_TUDING = 0;
	// 调用系统相机
	public static final int CAMERA_TO_SYSTEM = 10;

	public static final String CAMERA_TAG = "cameraid";

	// 直接从相册转发货贴标
	public static boolean is_album = false;

	/**
	 * Stores the picture mode in SharedDatabase so every later check reads the same value. When
	 * asked, it also resets the advert camera value to an empty string.
	 */
	public static void setAddPictureType(int type, boolean isClearTagFromAdvForCamera) {
		SharedDatabase.getInstance().setCameraCmd(type);

		if (isClearTagFromAdvForCamera) {
			SharedDatabase.getInstance().setValueFromAdvForCamera("");
		}
	}

	public static int getAddPictureType() {
		return SharedDatabase.getInstance().getCameraCmd();
	}

	/**
	 * Stores ME_VIEW_CAMERA (2) and clears the advert value. The TUDINGADV variant below stores
	 * the same mode but keeps that value.
	 */
	public static void setAddPictureType_TUDING() {
		setAddPictureType(ME_VIEW_CAMERA, true);
	}

	public static void setAddPictureType_TUDINGADV() {
		setAddPictureType(ME_VIEW_CAMERA, false);
	}

	public static void setAddPictureType_MEHEAD() {
		setAddPictureType(ME_VIEW_HEAD, true);
	}

	public static void setAddPictureType_MEBG() {
		setAddPictureType(ME_VIEW_BG, true);
	}

	/**
	 * setAddPictureType_TUDING stores 2, and CAMERA_ME_BACKGROUND is also 2, so this returns true
	 * after that setter. The MEBG setter stores 3 and gives false here.
	 */
	public static boolean isAddPictureTuding() {
		int cmd = getAddPictureType();
		return cmd == CAMERA_ME_BACKGROUND;
	}

	/**
	 * ME_VIEW_HEAD and CAMERA_ME_HEAD are both 1, so this matches after setAddPictureType_MEHEAD.
	 */
	public static boolean isAddPictureMeHead() {
		return getAddPictureType() == CAMERA_ME_HEAD;
	}

	public static boolean isAddPictureMeBG() {
		int cmd = getAddPictureType();
		return cmd == ME_VIEW_BG;
	}

	public static final int _TYPE_SINA = 0;
	public static final int _TYPE_MSN = 1;
	public static final int _TYPE_163 = 2;
	public static final int _TYPE_126 = 3;

	private Tags tags = null;

	/**
	 * Loads tags from SharedDatabase on the first call and caches them. The other tag methods read
	 * the field directly, so this must run first or they meet a null field.
	 */
	public Tags getTags() {

		if (tags == null) {
			if (Logger.isLoggingEnabled()) {
				LoggerError("Init Tags... ... ...");
			}
			tags = SharedDatabase.getInstance().getTags();
		}
		return tags;
	}

	/**
	 * Saves back to SharedDatabase only when deleteUserTag reports a removal, so deleting an
	 * unknown tag writes nothing.
	 */
	public void deleteNative(String det) {
		if (tags.deleteUserTag(det)) {
			SharedDatabase.getInstance().setTags(tags);
		}
	}

	/**
	 * Ignores null or empty tags. Any other tag is added and the whole set is saved.
	 */
	public void addNative(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			tags.addUserTag(tag);
			SharedDatabase.getInstance().setTags(tags);
		}
	}

	/**
	 * Copies the array last fetched by do_gettags into slot 1 of the tags. Before any successful
	 * fetch, jArray is still null.
	 */
	public void updateMyLabelList() {
		tags.setTag(1, jArray);

	}

	/**
	 * Both list getters read slot 1, the same slot that updateMyLabelList fills.
	 */
	public ArrayList<String> getMyTagList() {

		ArrayList<String> tagList = tags.getTag(1).getUserTagList();

		return tagList;

	}

	public ArrayList<String> getMyLabelList() {
		return tags.getTag(1).getUserTagList();
	}

	private JSONArray jArray = null;

	/**
	 * Fetches the user's tag list. The reply's user_tag_list goes into jArray and get_tag_success
	 * is sent. Nothing is sent when parsing yields null or on a transport error.
	 */
	public void do_gettags() {
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().do_people_gettags(sid, new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object arg1) {

				JSONObject jsonObj = parseJsonRpc(response);

				if (jsonObj != null) {
					jArray = jsonObj.optJSONArray("user_tag_list");
					notifyListeners(JsonRpcState.get_tag_success);
				}

			}

			@Override
			public void handleError(int arg0) {
			}
		});

		// Queued only after the request is set up on the client, so that invoke sends this call
		// rather than an earlier one.
		TaskQueue.getSharedQueue().add(this);

	}

	/**
	 * Listeners get the success state before the local copy changes, so a listener that reads the
	 * tags at that moment still sees the deleted label.
	 */
	public void do_delete_Label(final String label) {
		MainModel.getInstance().getZalraNoJsonClient().people_delete_label(label,
			LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object obj) {

					JSONObject jsonObj = parseJsonRpc(response);
					if (jsonObj != null) {
						boolean isSuccess = jsonObj.optBoolean("success");
						if (isSuccess) {
							notifyListeners(JsonRpcState.user_delete_label_success);
							deleteNative(label);
							return;
						}
					}

					// Reached both when parsing fails and when success is false or absent.
					notifyListeners(JsonRpcState.user_delete_label_failed);

				}

				@Override
				public void handleError(int errCode) {
					notifyListeners(JsonRpcState.ERROR);
				}

			});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Follows the same flow as deletion. A parsed reply with success true adds the label locally
	 * after notifying. Any other reply sends user_add_label_failed, and a transport error sends
	 * ERROR.
	 */
	public void do_add_Label(final String label) {
		MainModel.getInstance().getZalraNoJsonClient().people_add_label(label,
			LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

				@Override
				public void handleResponse(JSONObject response, Object obj) {

					JSONObject jsonObj = parseJsonRpc(response);
					if (jsonObj != null) {
						boolean isSuccess = jsonObj.optBoolean("success");
						if (isSuccess) {
							notifyListeners(JsonRpcState.user_add_label_success);
							addNative(label);
						} else {
							notifyListeners(JsonRpcState.user_add_label_failed);
						}
					} else {
						notifyListeners(JsonRpcState.user_add_label_failed);
					}

				}

				@Override
				public void handleError(int errCode) {
					notifyListeners(JsonRpcState.ERROR);
				}
			});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Holds the last place coordinates sent to the server and the description it returned.
	 * do_tuding_location_locdesc reuses them.
	 */
	private String locationdescription;
	private double longitude;
	private double latitude;

	public String getLocationdescription() {
		return locationdescription;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/************************************* Factory Method ***************************************************/
	private static AddPlaceModel instance = null;

	/**
	 * Lazily creates the single shared instance. After cancelModel, the next call builds a fresh
	 * one with empty fields.
	 */
	public static AddPlaceModel getInstance() {

		if (instance == null) {
			instance = new AddPlaceModel();
		}

		return instance;
	}

	/**
	 * Drops cached results and the static reference. Handlers of requests still in flight hold the
	 * old object and keep writing into it, not the new one.
	 */
	private void cancel() {
		tags = null;
		snsArray = null;
		_lookup = null;
		_nearpoi = null;
		instance = null;
	}

	public static void cancelModel() {
		if (AddPlaceModel.instance != null) {
			AddPlaceModel.instance.cancel();
		}
	}

	/******************************************************************************************************/

	private static final String TAG = "AddPlaceModel";

	// 获取sns的Json
	private JSONArray snsArray;
	// repose loc. 返回的lookup
	private JSONObject _lookup;
	private JSONObject _nearpoi;
	private boolean isAppend;

	final int MIN_IMAGE_LENGTH = 1024;

	private int MAX_NUM = 10;

	public AddPlaceModel() {
	}

	private ArrayList<NotifyModel> mToDeleteThumbnail;

	/**
	 * Refuses null entries and creates the list on first use.
	 */
	public void addToDelete(NotifyModel data) {
		if (data != null) {
			if (mToDeleteThumbnail == null) {
				mToDeleteThumbnail = new ArrayList<NotifyModel>();
			}
			mToDeleteThumbnail.add(data);
		}
	}

	/**
	 * When the save-to-device setting is on, thumbnails whose picture was uploaded are kept. Every
	 * other entry has its thumbnail deleted. The list is emptied afterwards either way, so each
	 * entry is handled once.
	 */
	public void clearToDelete() {
		if (mToDeleteThumbnail == null || mToDeleteThumbnail.size() == 0) {
			return;
		}
		boolean switchSave = SharedDatabase.getInstance().isPic2Native();
		for (NotifyModel data : mToDeleteThumbnail) {
			if (data != null) {
				if (data.isPictureUpload()) {
					if (switchSave) {
						continue;// 发送成功不删除
					}
				}
				data.deleteThumbnail();
			}
		}
		mToDeleteThumbnail.clear();
	}

	public void setUploadStreamFail() {
		this.notifyListeners(JsonRpcState.FAILED);
	}

	private String _errMsg;

	public String getUploadErrMsg() {
		return _errMsg;
	}

	public static final int RESULT_CAMERA = 104;
	public static final int RESULT_PREVIEW = 103;

	// sticker
	public static final int RESULT_ALBUM = 105;
	public static final int RESULT_IMAGE_ALBUM_OPEN_FOR_STICKER = 100;
	public static final int RESULT_IMAGE_ALBUM_OPEN = 101;
	// 更换背景 功能
	public static final int RESULT_PREVIEW_FOR_SETTING = 106;
	public static final int RESULT_PREVIEW_FOR_SETTING_OK = 107;
	public static final int RESULT_PREVIEW_FOR_SETTING_CANCEL = 120;

	public static final int RESULT_IMAGE_ALBUM_OPEN_FOR_SETTING = 107;
	public static final int RESULT_IMAGE_ALBUM_SELECT_FOR_SETTING = 108;

	public static final int RESULT_REFRESH = 109;
	// 返回第一个界面
	public static final int RESULT_BACK = 110;

	public static final int SYSTEM_CAMERA = 500;
	public static final int SYSTEM_ALBUM = 501;
	public static final int ALBUM_BACK = 502;
	// 第三方相册结果
	public static final int RESULT_SYSTEM_CAMERA = 600;
	public static final int RESULT_SYSTEM_ALBUM = 601;
	public static final int RESULT_CROP_CAMERA = 602;
	public static final int RESULT_CROP_ALBUM = 603;
	public static final int CAMERA_BACK = 9;
	public static final int ME_VIEW_CAMERA = 2;
	public static final int ME_VIEW_HEAD = 1;
	public static final int ME_VIEW_BG = 3;

	public static final int RESULT_ME_BG = 119;
	public static final int RESULT_ME_HEAD = 120;
	public static final int RESULT_ME_CAMERA = 121;

	/**
	 * Returns true only when both values are farther than 0.000001 from zero, so (0, 31.2) is
	 * rejected. The test is symmetric, so swapping the arguments gives the same answer.
	 */
	public boolean isValidLocation(double longitude, double latitude) {
		return (Math.abs(latitude) > 0.000001) && (Math.abs(longitude) > 0.000001);
	}

	/**
	 * Answers from the cache, sending location_success at once, when three things hold:
	 * AndroidUtil.isValidLocation rejects the stored coordinates, the stored and current positions
	 * differ by at most 0.000001 on at least one axis, and a description is already cached.
	 * Otherwise it stores the current position and fetches its description. Example: stored (30.0,
	 * 120.0) and current (30.0, 121.0) give a latitude difference of 0, which fails
	 * isValidLocation, so that part of the test holds.
	 */
	public void do_tuding_location_locdesc(double curLatitude, double curLongitude,
			boolean fromgypsii) {

		// 判断地址信息是否有效
		if (!AndroidUtil.isValidLocation(this.latitude, this.longitude)
				&& !isValidLocation(this.latitude - curLatitude, this.longitude - curLongitude)
				&& this.locationdescription != null && this.locationdescription.length() > 0) {
			notifyListeners(JsonRpcState.location_success);
		} else {
			this.latitude = curLatitude;
			this.longitude = curLongitude;
			MainModel.getInstance().getZalraNoJsonClient()
					.tuding_location_locdesc(fromgypsii, String.valueOf(this.latitude),
							String.valueOf(this.longitude),
							LoginModel.getInstance().getSecurityKey(),
							new JSONRPCResponseHandler() {
								@Override
								public void handleResponse(JSONObject response, Object obj) {
									JSONObject jsonObj = parseJsonRpc(response);
									if (jsonObj != null) {
										try {
											// getString throws when locdesc is missing. That
											// leaves the old description in place and sends no
											// notification.
											locationdescription = jsonObj.getString("locdesc");
											notifyListeners(JsonRpcState.location_success);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void handleError(int errCode) {
								}
							});

			TaskQueue.getSharedQueue().add(this);
		}

	}

	/**
	 * 获取 SNS 绑定信息
	 * */
	public void do_tudingi_connectsns(String name, boolean is_connection_changed) {
		// Saves the returned data array both here and through SnsBindModel. A reply that fails to
		// parse sends FAILED and a reply without data sends ERROR. Only a complete save sends
		// getSNS_success.
		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient().tuding_people_connectsns(sid, name, is_connection_changed,
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object object) {

						JSONObject jsonObj = parseJsonRpc(response);
						if (jsonObj == null) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							try {
								snsArray = jsonObj.getJSONArray("data");
								SnsBindModel.getInstance().saveSnsData(snsArray);
							} catch (JSONException e) {
								e.printStackTrace();
								notifyListeners(JsonRpcState.ERROR);
								return;
							}
							notifyListeners(JsonRpcState.getSNS_success);
						}

					}

					@Override
					public void handleError(int errCode) {
						if (Logger.isLoggingEnabled()) {
							Logger.info("AddPlaceModel", "Error code: " + errCode);
						}

						notifyListeners(JsonRpcState.ERROR);

					}
				});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Compares the connect field ignoring case, so SUCCESS also counts. On success only the stored
	 * SNS list is set to disconnected; the in-memory ThirdSNS bind flag is left as it is.
	 */
	public void do_tudingi_disconnectsns(String ID, final String snsname) {
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_disconnectsns(
					LoginModel.getInstance().getSecurityKey(), ID, snsname,
					new JSONRPCResponseHandler() {
						@Override
						public void handleResponse(JSONObject response, Object object) {

							JSONObject jsonObj = parseJsonRpc(response);
							if (jsonObj == null) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								String connectStatus = jsonObj.optString("connect");
								if (connectStatus.compareToIgnoreCase("success") == 0) {
									unbind_SNS_Success(snsname);

									notifyListeners(JsonRpcState.disbind_sns_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}
							}

						}

						@Override
						public void handleError(int errCode) {
							if (Logger.isLoggingEnabled()) {
								Logger.info("AddPlaceModel", "Error code: " + errCode);
							}

							notifyListeners(JsonRpcState.ERROR);

						}
					});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * tuding_people_setconnectsns, 不走 Auth 绑定SNS
	 * */
	public void do_tudingi_setconnectsns(String ID, final String snsname, String username,
			String userpassword) {
		// Binds an account by name and password. On success it marks the matching ThirdSNS entry
		// bound and stores it as connected before sending bind_sns_success.
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_setconnectsns(
					LoginModel.getInstance().getSecurityKey(), ID, snsname, username, userpassword,
					new JSONRPCResponseHandler() {
						@Override
						public void handleResponse(JSONObject response, Object object) {

							JSONObject jsonObj = parseJsonRpc(response);
							if (jsonObj == null) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								String connectStatus = jsonObj.optString("connect");
								if (connectStatus.compareToIgnoreCase("success") == 0) {

									bind_SNS_Success(snsname);

									notifyListeners(JsonRpcState.bind_sns_success);

								} else {
									notifyListeners(JsonRpcState.FAILED);
								}
							}

						}

						@Override
						public void handleError(int errCode) {
							if (Logger.isLoggingEnabled()) {
								Logger.info("AddPlaceModel", "Error code: " + errCode);
							}

							notifyListeners(JsonRpcState.ERROR);
						}
					});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * 用于新浪微博绑定
	 * */
	public void do_tudingi_setssoconnect(final String ID, final String expires_in,
			final String refresh_token, final String access_token, final String enname,
			final String cmd) {
		// Updates the local bind state for any successful reply. bind_sina_success and the token
		// save happen only when cmd is connect, so a successful reply with another cmd sends
		// nothing to listeners.
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_setssoconnect(ID, expires_in, refresh_token, access_token, enname,
					cmd, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
						@Override
						public void handleResponse(JSONObject response, Object object) {

							JSONObject jsonObj = parseJsonRpc(response);
							if (jsonObj == null) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								String connectStatus = jsonObj.optString("connect");
								if (connectStatus.compareToIgnoreCase("success") == 0) {

									bind_SNS_Success(enname);

									if (cmd.equals("connect")) {
										notifyListeners(JsonRpcState.bind_sina_success);

										// 保存新浪微博 token
										LoginModel.getInstance().updateSinaToken(ID, expires_in,
											refresh_token,
											access_token);
									}
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}
							}

						}

						@Override
						public void handleError(int errCode) {
							if (Logger.isLoggingEnabled()) {
								Logger.info("AddPlaceModel", "Error code: " + errCode);
							}

							notifyListeners(JsonRpcState.ERROR);
						}
					});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Auth 方式解绑 SNS
	 * */
	public void do_tudingi_disauthconnectsns(String ID, final String snsname) {
		// Handles the reply the same way as do_tudingi_disconnectsns, but through the auth-based
		// server call.
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_disauthconnectsns(LoginModel.getInstance().getSecurityKey(), ID,
					snsname, new JSONRPCResponseHandler() {
						@Override
						public void handleResponse(JSONObject response, Object object) {

							JSONObject jsonObj = parseJsonRpc(response);
							if (jsonObj == null) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								String connectStatus = jsonObj.optString("connect");
								if (connectStatus.compareToIgnoreCase("success") == 0) {

									// success
									unbind_SNS_Success(snsname);
									notifyListeners(JsonRpcState.disbind_sns_success);
								} else {
									notifyListeners(JsonRpcState.FAILED);
								}
							}

						}

						@Override
						public void handleError(int errCode) {
							if (Logger.isLoggingEnabled()) {
								Logger.info("AddPlaceModel", "Error code: " + errCode);
							}

							notifyListeners(JsonRpcState.ERROR);
						}
					});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * 绑定成功执行
	 * */
	private void bind_SNS_Success(String snsName) {
		// Flags only the first ThirdSNS entry whose English name matches, and only then rewrites
		// the stored list. An unknown name changes nothing.
		if (snsName != null) {
			ThirdSNS snss[] = ThirdSNS.getThirdSNS();
			for (int i = 0; i < snss.length; i++) {
				// 确保 snsName 不为 空
				if (snsName.equals(snss[i].getNameEN())) {
					snss[i].setBind(true);

					// rewrite to native
					save2Native(snsName, "1");
					return;
				}
			}
		}

	}

	/**
	 * 解绑成功执行
	 * */
	private void unbind_SNS_Success(String snsName) {
		if (snsName != null) {
			// rewrite to native
			save2Native(snsName, "0");
		}

	}

	/**
	 * Sets is_connected to the given "1" or "0" on every stored entry whose en field equals name,
	 * then saves the whole array through SnsBindModel. If the stored string is not valid JSON, the
	 * exception is printed and nothing is saved.
	 */
	private void save2Native(String name, String connect) {
		String _sns = SharedDatabase.getInstance().getSnsList();
		JSONArray jsArray = null;
		try {
			jsArray = new JSONArray(_sns);
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsObject = jsArray.optJSONObject(i);
				if (jsObject != null) {
					String enName = jsObject.optString("en");
					if (enName != null) {
						if (enName.equals(name)) {
							jsObject.put("is_connected", connect);
						}
					}
				}
			}
			SnsBindModel.getInstance().saveSnsData(jsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void do_tudingi_setauthconnectsns(final String snsname, String username,
			String userpassword, final String access_token, String access_token_secret) {
		// Takes the user id from LoginModel rather than from a parameter, unlike the other bind
		// calls. Success handling matches do_tudingi_setconnectsns.
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_people_setauthconnectsns(
					LoginModel.getInstance().getSecurityKey(),
					LoginModel.getInstance().getUserID(), snsname, username, userpassword,
					access_token, access_token_secret, new JSONRPCResponseHandler() {
						@Override
						public void handleResponse(JSONObject response, Object object) {

							JSONObject jsonObj = parseJsonRpc(response);
							if (jsonObj == null) {
								notifyListeners(JsonRpcState.FAILED);
							} else {
								String connectStatus = jsonObj.optString("connect");
								if (connectStatus.compareToIgnoreCase("success") == 0) {

									bind_SNS_Success(snsname);

									notifyListeners(JsonRpcState.bind_sns_success);

								} else {
									notifyListeners(JsonRpcState.FAILED);
								}
							}

						}

						@Override
						public void handleError(int errCode) {
							if (Logger.isLoggingEnabled()) {
								Logger.info("AddPlaceModel", "Error code: " + errCode);
							}

							notifyListeners(JsonRpcState.ERROR);
						}
					});

		TaskQueue.getSharedQueue().add(this);
	}

	/**
	 * Returns the page size chosen by the most recent search, either 20 or 10.
	 */
	public int getMaxNum() {
		return MAX_NUM;
	}

	/**
	 * Asks for 20 results on a fresh search and 10 on an appended page. MAX_NUM and isAppend are
	 * shared with search_nearpoi, so whichever search ran last sets them. Each reply replaces
	 * _lookup entirely.
	 */
	public void search_lookup(String place, boolean bAppend, int lookupPoiOffset, String selfLat,
			String selfLon, boolean isFromZalrano) {
		isAppend = bAppend;
		if (!isAppend) {
			MAX_NUM = 20;
		} else {
			MAX_NUM = 10;
		}

		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient()
				.lookup(lookupPoiOffset, MAX_NUM, place, selfLat, selfLon, isFromZalrano, sid,
						new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response, Object object) {

								JSONObject jsonObj = parseJsonRpc(response);
								if (jsonObj == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
									_lookup = jsonObj;

									notifyListeners(JsonRpcState.SUCCESS);
								}

							}

							@Override
							public void handleError(int errCode) {

								notifyListeners(JsonRpcState.FAILED);

							}
						});

		TaskQueue.getSharedQueue().add(this);

	}

	/**
	 * Pages the same way as search_lookup, but this client call takes the count before the offset.
	 * The reply replaces _nearpoi.
	 */
	public void search_nearpoi(boolean bAppend, int searchPoiOffset, String selfLat,
			String selfLon, boolean fromgypsii) {
		isAppend = bAppend;
		if (!isAppend) {
			MAX_NUM = 20;
		} else {
			MAX_NUM = 10;
		}

		String sid = LoginModel.getInstance().getSecurityKey();
		MainModel.getInstance().getZalraNoJsonClient()
				.tuding_searchnearpoi(MAX_NUM, searchPoiOffset, selfLat, selfLon, fromgypsii, sid,
						new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response, Object object) {

								JSONObject jsonObj = parseJsonRpc(response);
								if (jsonObj == null) {
									notifyListeners(JsonRpcState.FAILED);
								} else {
									_nearpoi = jsonObj;

									notifyListeners(JsonRpcState.nearpoi_success);
								}

							}

							@Override
							public void handleError(int errCode) {

								notifyListeners(JsonRpcState.FAILED);

							}
						});

		TaskQueue.getSharedQueue().add(this);

	}

	/**
	 * Returns {user id, key} or null. With isFromSns, a stored SNS account wins; failing that, the
	 * app's own login is used if it has both a user id and an account. Without isFromSns, only the
	 * own login is tried.
	 */
	public static final String[] getThirdOpenUserIDAndSecrityKey(boolean isFromSns) {

		String[] info = null;

		if (isFromSns) {
			SinaAccount account = LoginModel.getInstance().getFromSNSAccount();
			if (account != null) {
				info = new String[2];
				info[0] = String.valueOf(account.getUserID());
				info[1] = account.getSecurityID();
			} else if (LoginModel.getInstance().hasUserID() && LoginModel.getInstance().hasAccount()) {
				info = new String[2];
				info[0] = LoginModel.getInstance().getUserID();
				info[1] = LoginModel.getInstance().getSecurityKey();
			}
		} else {
			if (LoginModel.getInstance().hasUserID() && LoginModel.getInstance().hasAccount()) {
				info = new String[2];
				info[0] = LoginModel.getInstance().getUserID();
				info[1] = LoginModel.getInstance().getSecurityKey();
			}
		}

		return info;
	}

	/**
	 * Sends nothing and notifies nobody when no id and key can be found. first is 1 on a first
	 * login and 0 otherwise.
	 */
	public void v2_device_thirdopen(int id, String place_id) {
		String[] info = getThirdOpenUserIDAndSecrityKey(true);
		if (info != null) {
			int first = LoginModel.getInstance().isFirstLogin() ? 1 : 0;
			String from = LoginModel.getInstance().getFromSns();
			MainModel.getInstance()
					.getZalraNoJsonClient()
					.v2_device_thirdopen(from, info[0], id, place_id, first, info[1],
							new JSONRPCResponseHandler() {
								@Override
								public void handleResponse(JSONObject response, Object object) {

									JSONObject jsonObj = parseJsonRpc(response);
									if (jsonObj == null) {
										notifyListeners(JsonRpcState.FAILED);
									} else {
										notifyListeners(JsonRpcState.thirdopensuccess);
									}
								}

								@Override
								public void handleError(int errCode) {

									notifyListeners(JsonRpcState.FAILED);

								}
							});

			TaskQueue.getSharedQueue().add(this);
		}

	}

	/**
	 * Maps status 0 to ACCESS_DENIED and leaves _responseType unchanged for any other status.
	 */
	@Override
	protected void parseResponseType(int statusCode) {
		if (statusCode == 0) {
			_responseType = ResponseType.ACCESS_DENIED;
		}
	}

	/**
	 * Sends whatever request the last do_ or search_ call set up on the shared client. An
	 * interruption is reported to listeners as ERROR.
	 */
	@Override
	public void invoke() {
		try {
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}

	public JSONObject getLookup() {
		return _lookup;
	}

	public JSONObject getNearpoi() {
		return _nearpoi;
	}

	public JSONArray getSnsArray() {
		return snsArray;
	}
}
