/*
 * Picks one of three paged-list data providers for a user-list screen, based on the command given
 * to the constructor, and exposes it through getDataProvider. Each provider is an inner class over
 * DataProviderListBaseClass. It supplies only how a page is fetched, by calling a method on the
 * shared JSON-RPC client with the page size from getNUM() and the caller's response handler. All
 * three providers report the same success, failed and error states.
 */
package com.zalrano.model.user;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2UserSummaryListDS;
import com.zalrano.library.standard.list.V2SquareStarList;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.user.UserListStyleOneFragment;

public class UserListStyleOneModel extends JsonRpcModel {

	/**
	 * Stays null when the command matches none of the three cases, so callers of getDataProvider
	 * must handle null.
	 */
	private DataProviderListBaseClass mDataProvider;
	private UserListStyleOneFragment.UserListStyleOneCmd mCmd;

	public DataProviderListBaseClass getDataProvider() {
		return mDataProvider;
	}

	public UserListStyleOneModel(UserListStyleOneFragment.UserListStyleOneCmd cmd) {
		super();
		mCmd = cmd;
		switch (mCmd) {
		case USER_FOCUS:
			mDataProvider = new FocusDataProvider(this, new V2UserSummaryListDS(),
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_SUCCESS,
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_FAILED,
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_ERROR);
			break;
		case USER_FANS:
			mDataProvider = new FansDataProvider(this, 
					new V2UserSummaryListDS(),
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_SUCCESS,  
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_FAILED,
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_ERROR);
			break;
		case USER_STARS:
			// The star list gets a V2SquareStarList to fill, while fans and follows both fill a
			// V2UserSummaryListDS.
			mDataProvider = new StarDataProvider(this,
					new V2SquareStarList(), JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_SUCCESS, 
					JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_FAILED, JsonRpcState.SEVEN_USER_LIST_STYLE_ONE_ERROR);
			break;
		default:
			break;
		}
	}

	public class FansDataProvider extends DataProviderListBaseClass {

		public FansDataProvider(JsonRpcModel model, V2ListBaseClass listData, JsonRpcModel.JsonRpcState success, JsonRpcModel.JsonRpcState failed, JsonRpcModel.JsonRpcState error) {
			super(model, listData, success, failed, error);
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset,
				int num, String sid, JSONRPCResponseHandler responseHandler,
				Object... params) {
            // The user id must be the second of exactly two params. With any other count no
            // request is sent and the handler is never called.
            if (params != null && params.length == 2) {
            	String userId = (String) params[1];
            	// The num argument is not used here, since page size comes from getNUM(). The sid
            	// argument is forwarded unchanged.
            	MainModel.getInstance().getZalraNoJsonClient().v2UserFansList(getNUM(), userId, offset, sinceId, sid, responseHandler);
            } 
		}

	}

	public class FocusDataProvider extends DataProviderListBaseClass {

		public FocusDataProvider(JsonRpcModel model, V2ListBaseClass listData, JsonRpcModel.JsonRpcState success, JsonRpcModel.JsonRpcState failed, JsonRpcModel.JsonRpcState error) {
			super(model, listData, success, failed, error);
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset,
				int num, String sid, JSONRPCResponseHandler responseHandler,
				Object... params) {
            // Unlike the fans provider, any count of two or more is accepted, and extra params are
            // ignored.
            if (params != null && params.length >= 2) {
            	String userId = (String) params[1];
            	// The sid argument is not used here. The security key is read from LoginModel at
            	// call time instead.
            	MainModel.getInstance().getZalraNoJsonClient().v2UserFollowsList(getNUM(), userId, offset, sinceId, LoginModel.getInstance().getSecurityKey(), responseHandler);
            } 
		}

	}

	public class StarDataProvider extends DataProviderListBaseClass {

		public StarDataProvider(JsonRpcModel model, V2ListBaseClass listData, JsonRpcModel.JsonRpcState success, JsonRpcModel.JsonRpcState failed, JsonRpcModel.JsonRpcState error) {
			super(model, listData, success, failed, error);
		}

		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId, int offset,
				int num, String sid, JSONRPCResponseHandler responseHandler,
				Object... params) {
			// Params, offset and num are all ignored, so paging relies on sinceId alone and a
			// request is sent on every call.
			MainModel.getInstance().getZalraNoJsonClient().v2_square_star_station(sinceId, getNUM(), LoginModel.getInstance().getSecurityKey(), responseHandler);
		}

	}

}
