/*
 * Lists the preset profile backgrounds and applies one to the logged-in user. A list provider
 * fetches pages of presets into a V2ZalranoBGSelectListDS and reports through its own background
 * states. v2SetZalranoBg sends the chosen preset's number, stores the returned user summary in
 * mUserUpdated and notifies listeners. Both requests run once the model is added to the shared
 * TaskQueue.
 */
package com.zalrano.model.user;

import com.zalrano.jsonrpc.client.IJSONRPCResponseHandler;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.library.standard.V2ZalranoBGSelectListDS;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.TaskQueue;
import com.zalrano.util.camera.ImageMerger;

import org.json.JSONObject;

public class UserZalranoBGSelectModel extends JsonRpcModel {
	private UserZalranoDataProvider mDataProvider;

	public class UserZalranoDataProvider extends DataProviderListBaseClass {
		public V2ZalranoBGSelectListDS mData;

		public UserZalranoDataProvider(JsonRpcModel model, V2ListBaseClass listData, JsonRpcState success,
				JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
			// The list passed in must be a V2ZalranoBGSelectListDS, or this cast throws.
			mData = (V2ZalranoBGSelectListDS) listData;
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object... params) {
			// Only the page size and session key are sent; the since id, offset and params do not
			// reach this call.
			MainModel.getInstance().getZalraNoJsonClient().v2_user_getsyspreviewbg(num, sid, responseHandler);
		}
	}

	public UserZalranoDataProvider getDataProvider() {
		return mDataProvider;
	}

	public void setDataProvider(UserZalranoDataProvider mDataProvider) {
		this.mDataProvider = mDataProvider;
	}

	public UserZalranoBGSelectModel() {
		setDataProvider(new UserZalranoDataProvider(this, new V2ZalranoBGSelectListDS(),
				JsonRpcState.SEVEN_ZALRANO_BG_SUCCESS, JsonRpcState.SEVEN_ZALRANO_BG_FAILED, JsonRpcState.SEVEN_ZALRANO_BG_ERROR));
	}

	/**
	 * Holds the user summary from the last successful background change; created on the first
	 * success and converted again on later ones.
	 */
	public UserSummary mUserUpdated;

	public void v2SetZalranoBg(V2ZalranoBGSelectListDS.V2ZalranoBGItem data) {
		// A null item sends nothing and notifies no listener.
		if (data != null) {
			final String sid = LoginModel.getInstance().getSecurityKey();
			MainModel.getInstance().getZalraNoJsonClient()
					.v2_user_setsystembgimage(LoginModel.getInstance().getUserID(), data.mNum, sid, new IJSONRPCResponseHandler() {

						@Override
						public void onJsonResponse(String rid, JSONObject response, Object data) {
							JSONObject jdata = parseJsonRpc(response);
							if (jdata != null) {
								if (mUserUpdated == null) {
									mUserUpdated = new UserSummary();
								}
								mUserUpdated.convert(jdata);
								// The cached profile background URI is released before listeners
								// hear of the success.
								ImageMerger.releaseMeBGUri();
								notifyListeners(JsonRpcState.SEVEN_SET_ZALRANO_BG_SUCCESS);
							} else {
								notifyListeners(JsonRpcState.FAILED);
							}
						}

						@Override
						public void onError(String rid, int code) {
							notifyListeners(JsonRpcState.ERROR);
						}
					});
			TaskQueue.getSharedQueue().add(UserZalranoBGSelectModel.this);
		}
	}

}
