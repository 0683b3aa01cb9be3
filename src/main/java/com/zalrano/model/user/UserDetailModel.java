/*
 * Loads a user's profile page over JSON-RPC and blocks or unblocks a user. One main provider
 * fetches the profile and owns a V2MeViewDS. Three list providers, for small pictures, calendar
 * and favorites, are built on that same object and its sub-lists, so each one converts its page of
 * results into the shared data. Each provider sends a request, then its response handler stores
 * the JSON and sends a state, then assembleData converts that JSON and clears it. Requests run
 * once the model is added to the shared TaskQueue, and results reach listeners as states that
 * differ per provider.
 */
package com.zalrano.model.user;

import android.text.TextUtils;

import com.zalrano.activity.R;
import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2EventList;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2MeViewDS;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.AndroidUtil;
import com.zalrano.util.Logger;
import com.zalrano.util.Program;
import com.zalrano.util.TaskQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailModel extends JsonRpcModel {
	public static UserDetailModel mMyDetailInstance;

	/**
	 * Creates the shared static instance on the first call and returns that same instance
	 * afterwards; because this is an instance method, a caller needs some UserDetailModel to reach
	 * it.
	 */
	public UserDetailModel getMyDetailInstance() {
		if (UserDetailModel.mMyDetailInstance == null) {
			UserDetailModel.mMyDetailInstance = new UserDetailModel();
		}
		return UserDetailModel.mMyDetailInstance;
	}

	public class UserDetailDataProvider extends DataProviderBaseClass {

		/**
		 * Created once here and handed by the outer constructor to the three list providers, so
		 * replacing it would leave them writing into the old object.
		 */
		private V2MeViewDS mData;
		/**
		 * Coordinates sent with the profile request as strings; empty when no valid location was
		 * known at the last refresh, and left unchanged between refreshes.
		 */
		private String sLatitude;
		private String sLongitude;
		/**
		 * True when the coordinates came from the profile's stored location, false when they came
		 * from the device or were cleared.
		 */
		private boolean bIsFromZalrano;

		public UserDetailDataProvider(JsonRpcModel model) {
			super(model);
			mData = new V2MeViewDS();
		}

		public V2MeViewDS getData() {
			return mData;
		}

		@Override
		public void requestDataFromNetwork(Object... params) {
			// Returns early, sending nothing, when the base class refuses a new request.
			if (!askForRquestingData()) {
				return;
			}
			if (Logger.isLoggingEnabled()) {
				Logger.debug(TAG + getClass().getSimpleName(), "\t start to request data .");
			}
			// params must hold, in order, Boolean isRefresh, String userId, String userName and
			// Boolean isAutoFollow; a missing or differently typed entry throws before any request
			// is sent. The list providers also read the user id at index 1.
			boolean isRefresh = (Boolean) params[0];
			String userId = (String) params[1];
			String userName = (String) params[2];
			boolean isAutoFollow = (Boolean) params[3];
			String myUserId = LoginModel.getInstance().getUserID();
			String sinceId = null;
			// A refresh sends an empty since id to get the first page and re-reads the device
			// location; loading more continues from the calendar list's since id and reuses the
			// coordinates from the last refresh.
			if (isRefresh) {// for refresh
				sinceId = "";
				setLocation(false);// update location when refreshing
			} else {// for load more
				sinceId = mData.mCalendarList.getSinceId();
			}
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t start to requesting ...");
			}
			if (Logger.isLoggingEnabled()) {
				Logger.info(TAG, "\t sLatitude is " + sLatitude + " sLongitude is " + sLongitude);
			}
			MainModel.getInstance().getZalraNoJsonClient()
					.v2_user_home(myUserId, userId, userName, sLatitude, sLongitude, bIsFromZalrano, isAutoFollow,
							sinceId, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

						@Override
						public void handleResponse(JSONObject response, Object data) {
							JSONObject jdata = UserDetailModel.this.parseJsonRpc(response);
							if (jdata != null) {
								// Only an explicit is_find of false means the user was not found;
								// a response without is_find counts as found.
								if (jdata.has("is_find") && !jdata.optBoolean("is_find")) {// not
																							// find
																							// user.
									if (TextUtils.isEmpty(userName)) {
										UserDetailModel.this.setMsg(String.format(Program.GetAppContext().getResources()
												.getString(R.string.TKN_no_find_user_tip), ""));
									} else {
										UserDetailModel.this.setMsg(String.format(Program.GetAppContext().getResources()
												.getString(R.string.TKN_no_find_user_tip), userName));
									}
									getTracerRobot().setDataStatusNewAndSendState(
											JsonRpcState.SEVEN_USRE_DETAIL_FAILED);
								} else {
									// Only the JSON is kept here; it is converted into mData
									// later, in assembleData.
									mData.setIsRefresh(isRefresh);
									setJson(jdata);
									getTracerRobot()
											.setDataStatusNewAndSendState(JsonRpcState.SEVEN_USRE_DETAIL_SUCCESS);
								}
							} else {
								// A response that parseJsonRpc rejects is reported as FAILED,
								// while a transport error in handleError is reported as ERROR.
								getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_USRE_DETAIL_FAILED);
							}
						}

						@Override
						public void handleError(int code) {
							getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_USRE_DETAIL_ERROR);
						}
					});
			// The request runs only once the model is queued, which happens after the client call
			// has been set up.
			TaskQueue.getSharedQueue().add(getModel());
		}

		@Override
		public void setCachedData(Object cachedData, Object... params) {
			super.setCachedData(cachedData, params);
			// Cached data is always reported as incomplete.
			boolean isCacheDataComplete = false;
			getTracerRobot().setDataStatusCacheData(isCacheDataComplete);
		}

		@Override
		public void assembleData(Object... params) {
			// Cached data takes priority over JSON; the cached user, visitor list and zombie flag
			// are attached to mData by reference rather than copied.
			if (getCachedData() != null) {// 1.to assemble data from cached data.
				V2MeViewDS cachedData = (V2MeViewDS) getCachedData();
				mData.mUser = cachedData.mUser;// assemble user
				mData.mVisitorList = cachedData.mVisitorList;// assemble visitors
				mData.setCalendarList(cachedData.mCalendarList);// assemble
																// calendar
				mData.setSmallPictureList(cachedData.mEventListSmallPicture);// assemble
																				// small
																				// picture
				mData.iZombieActivity = cachedData.iZombieActivity;
				// Clearing the cache makes the next assemble fall through to the network JSON.
				setCachedData(null);
			} else if (getJson() != null) {
				try {
					mData.convert(getJson());
					// After a fresh profile is converted, the small picture provider's data is
					// marked old.
					mDataProviderSmallPicture.getTracerRobot().setDataStatusOld();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON is cleared even when conversion throws, so the same response is never
				// converted twice.
				setJson(null);
			}
		}

		/**
		 * useData true takes the profile's stored location and leaves the previous values
		 * untouched when that location is invalid; false takes the device's last known location.
		 * Example: with no valid device fix, latitude and longitude become empty strings and
		 * bIsFromZalrano becomes false.
		 */
		private void setLocation(boolean useData) {
			if (useData) {// from the zalrano location.
				if (mData != null && mData.mUser != null
						&& AndroidUtil.isValidLocation(mData.mUser.getLatitude(), mData.mUser.getLongitude())) {
					sLatitude = String.valueOf(mData.mUser.getLatitude());
					sLongitude = String.valueOf(mData.mUser.getLongitude());
					bIsFromZalrano = true;
				}
			} else {
				GLocation loc = LcsManager.getInstance().getLastKnownLocation();
				if (loc != null && loc.isValidLocation()) {
					sLatitude = String.valueOf(loc.getLatitude());
					sLongitude = String.valueOf(loc.getLongitude());
					bIsFromZalrano = false;
				} else {
					sLatitude = "";
					sLongitude = "";
					bIsFromZalrano = false;
				}
			}
		}

		@Override
		public void clearData() {
			// Empties the calendar, favorite and visitor lists in place, so anything holding these
			// same list objects also sees them empty.
			if (mData != null) {
				mData.mCalendarList.mList.clear();
				mData.mFavoriteList.mList.clear();
				mData.mVisitorList.mList.clear();
			}
		}
	}

	/**
	 * Pages a user's photos and converts the photos object of each response into the shared
	 * V2MeViewDS.
	 */
	public class UserDetailDataProviderSmallPicture extends DataProviderListBaseClass {

		public V2EventList mData;
		public V2MeViewDS mMeViewData;

		public UserDetailDataProviderSmallPicture(V2MeViewDS data, JsonRpcModel model, V2ListBaseClass listData,
				JsonRpcState success, JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
			// The list passed in must be a V2EventList, or this cast throws.
			mData = (V2EventList) listData;
			mMeViewData = data;
		}

		@Override
		public void assembleData(Object... params) {
			if (getJson() != null) {
				try {
					mMeViewData.convertSmallPictureList(getJson().optJSONObject("photos"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				setJson(null);
			}
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object... params) {
			// params[1] is the viewed user's id, the same position the profile request uses.
			MainModel.getInstance().getZalraNoJsonClient()
					.v2_user_photos((String) params[1], sinceId, num, sid, responseHandler);
		}
	}

	/**
	 * Pages the user's calendar list and hands the whole response JSON to the shared data for
	 * conversion.
	 */
	public class UserDetailDataProviderCalendar extends DataProviderListBaseClass {
		public V2MeViewDS mMeViewData;

		public UserDetailDataProviderCalendar(V2MeViewDS data, JsonRpcModel model, V2ListBaseClass listData,
				JsonRpcState success, JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
			mMeViewData = data;
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object... params) {
			if (Logger.isLoggingEnabled()) {
				// Logs the since id that this calendar page is requested from.
				LoggerInfo("myRequestNetwokData \t sinceId is " + sinceId);
			}
			MainModel.getInstance().getZalraNoJsonClient()
					.v2_user_calendarlist((String) params[1], sinceId, num, sid, responseHandler);
		}

		@Override
		public void assembleData(Object... params) {
			if (getJson() != null) {
				try {
					mMeViewData.convertCalendarList(getJson());
				} catch (Exception e) {
					e.printStackTrace();
				}
				setJson(null);
			}
		}
	};

	public class UserDetailDataProviderFavorite extends DataProviderListBaseClass {
		public V2EventList mData;
		public V2MeViewDS mMeViewData;

		public UserDetailDataProviderFavorite(V2MeViewDS data, JsonRpcModel model, V2ListBaseClass listData,
				JsonRpcState success, JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
			mData = (V2EventList) listData;
			mMeViewData = data;
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object... params) {
			// Unlike the other two lists, the favorites call sends the offset as well as the since
			// id.
			MainModel.getInstance().getZalraNoJsonClient()
					.v2UserFavoratesList(num, (String) params[1], offset, sinceId, sid, responseHandler);
		}

		@Override
		public void assembleData(Object... params) {
			if (getJson() != null) {
				try {
					mMeViewData.convertFavoriteList(getJson());
				} catch (Exception e) {
					e.printStackTrace();
				}
				setJson(null);
			}
		}
	}

	private UserDetailDataProvider mUserDetailProvider;
	private UserDetailDataProviderSmallPicture mDataProviderSmallPicture;
	private UserDetailDataProviderCalendar mDataProviderCalendarList;
	private UserDetailDataProviderFavorite mDataProviderFavoriteList;

	public UserDetailDataProvider getUserDetailProvider() {
		return mUserDetailProvider;
	}

	public void setUserDetailProvider(UserDetailDataProvider mUserDetailProvider) {
		this.mUserDetailProvider = mUserDetailProvider;
	}

	/**
	 * The profile provider must be built first because the other three read its mData and lists;
	 * each list provider gets its own success, failed and error states so listeners can tell which
	 * request finished.
	 */
	public UserDetailModel() {
		mUserDetailProvider = new UserDetailDataProvider(this);
		mDataProviderSmallPicture = new UserDetailDataProviderSmallPicture(mUserDetailProvider.mData, this,
				mUserDetailProvider.mData.mEventListSmallPicture, JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_SUCCESS,
				JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_FAILED, JsonRpcState.SEVEN_USRE_DETAIL_SMALLPICTURE_ERROR);
		mDataProviderCalendarList = new UserDetailDataProviderCalendar(mUserDetailProvider.mData, this,
				mUserDetailProvider.mData.mCalendarList, JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_SUCCESS,
				JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_FAILED, JsonRpcState.SEVEN_USRE_DETAIL_CALENDARLIST_ERROR);
		mDataProviderFavoriteList = new UserDetailDataProviderFavorite(mUserDetailProvider.mData, this,
				mUserDetailProvider.mData.mFavoriteList, JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_SUCCESS,
				JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_FAILED, JsonRpcState.SEVEN_USRE_DETAIL_FAVORITEPICTURE_ERROR);
	}

	public UserDetailDataProviderSmallPicture getmDataProviderSmallPicture() {
		return mDataProviderSmallPicture;
	}

	public void setmDataProviderSmallPicture(UserDetailDataProviderSmallPicture mDataProviderSmallPicture) {
		this.mDataProviderSmallPicture = mDataProviderSmallPicture;
	}

	public UserDetailDataProviderCalendar getmDataProviderCalendarList() {
		return mDataProviderCalendarList;
	}

	public void setmDataProviderCalendarList(UserDetailDataProviderCalendar mDataProviderCalendarList) {
		this.mDataProviderCalendarList = mDataProviderCalendarList;
	}

	/**
	 * Blocks a user who is not currently blocked and unblocks one who is; a null user sends
	 * nothing.
	 */
	public void people_block(final UserSummary user) {
		if (user != null) {
			String blocked_people_id = user.getId();
			String block_action =null;
			if(!user.isBlock()){
				block_action = "block";
			}else{
				block_action = "unblock";
			}
			MainModel.getInstance().getZalraNoJsonClient()
					.people_block(LoginModel.getInstance().getUserID(), blocked_people_id, block_action,
							LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {

								@Override
								public void handleResponse(JSONObject response, Object data) {
									JSONObject jdata = parseJsonRpc(response);
									if (jdata == null) {
										notifyListeners(JsonRpcState.FAILED);
									} else {
										String blockResult = jdata.optString("block");
										// Only a block field equal to SUCCESS counts; the action
										// performed is then read from the handler's data argument
										// rather than from block_action.
										if (blockResult != null && blockResult.compareTo("SUCCESS") == 0) {//block success .
											// The user's block flag changes only after a confirmed
											// block or unblock; a null or unknown action is
											// reported as FAILED.
											if (data == null) {
												notifyListeners(JsonRpcState.FAILED);
											} else {
												String action = (String) data;
												if (action.compareTo("block") == 0) {
													user.setIs_block(true);
													notifyListeners(JsonRpcState.blockPeople_success);// block
																										// success
												} else if (action.compareTo("unblock") == 0) {
													user.setIs_block(false);
													notifyListeners(JsonRpcState.unblockPeople_success);// unblock
																										// success
												}else{
													notifyListeners(JsonRpcState.FAILED);
												}
											}
										} else {
											notifyListeners(JsonRpcState.FAILED);
										}
									}
								}

								@Override
								public void handleError(int code) {
									if (Logger.isLoggingEnabled()) {
										Logger.info(UserDetailModel.this.TAG, "Error code: " + code);
									}
									notifyListeners(JsonRpcState.ERROR);
								}
							});
			// The model itself is queued so that the block request runs.
			TaskQueue.getSharedQueue().add(this);
		}
	}

	public UserDetailDataProviderFavorite getmDataProviderFavoriteList() {
		return mDataProviderFavoriteList;
	}

	public void setmDataProviderFavoriteList(UserDetailDataProviderFavorite mDataProviderFavoriteList) {
		this.mDataProviderFavoriteList = mDataProviderFavoriteList;
	}

}
