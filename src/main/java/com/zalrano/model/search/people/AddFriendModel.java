/*
 * Loads one user's summary over JSON-RPC and searches the stored follow list by text, through two
 * data providers bound to this model. Fetching the summary takes two calls in order:
 * requestDataFromNetwork registers a V2UserGetuser request, and its handler keeps the parsed reply
 * and reports a USER_GETUSER state through the tracer. assembleData then converts the kept reply
 * into the held UserSummary. The summary provider also exposes the search provider, and clearing
 * the summary provider clears the search results too.
 */
package com.zalrano.model.search.people;

import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.data.sql.expand.QueueArgument;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.standard.SearchNullData;
import com.zalrano.library.standard.UserSummary;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.Logger;
import com.zalrano.util.TaskQueue;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddFriendModel extends JsonRpcModel{

	private UserSearchDataProvider mSearchResultDataProvider;
	private UserBriefInfoDataProvider mUserDataProvider;
	public AddFriendModel(){
		super();
		mSearchResultDataProvider = new UserSearchDataProvider(this);
		mUserDataProvider = new UserBriefInfoDataProvider(this);
	}
	
	public UserBriefInfoDataProvider getUserDataProvider(){
		return mUserDataProvider;
	}
	
	public class UserBriefInfoDataProvider extends DataProviderBaseClass{
		private JSONObject mJson;
		private UserSummary mUser;
		
		public UserSummary getUser(){
			return mUser;
		}
		
		public UserSearchDataProvider getSearchDBDataProvider(){
			return mSearchResultDataProvider;
		}
		
		public UserBriefInfoDataProvider(JsonRpcModel model) {
			super(model);
			mUser = new UserSummary();
		}
	
		@Override
		public void requestDataFromNetwork(Object... params) {
			Logger.error(TAG, "requestDataFromNetwork");
			// When askForRquestingData returns false, the method returns before any request is
			// built or queued, so only one request runs at a time.
			if( false == askForRquestingData() ){
				Logger.info(TAG,"	 busy ...");
				return ;
			}
		
			String sid = LoginModel.getInstance().getSecurityKey();
			String userId;
			// An optional first parameter must be a String user id, or the cast fails; with no
			// parameters the logged-in user's own id is used.
			if(params!=null&&params.length>0){
				userId = (String)params[0];
			}else{
				userId = LoginModel.getInstance().getUserID();
			}
			MainModel.getInstance().getZalraNoJsonClient().V2UserGetuser(userId,
					 sid,
					 new JSONRPCResponseHandler() {
							@Override
							public void handleResponse(JSONObject response, Object data) {
								JSONObject jdata = getModel().parseJsonRpc(response);
								// A failed parse leaves mJson as it was, so the FAIDED state
								// carries no new data for assembleData.
								if( null != jdata ){
									mJson = jdata;;
									getTracerRobot().setDataStatusNewAndSendState(JsonRpcModel.JsonRpcState.USER_GETUSER_SUCCESS);
								}else{
									getTracerRobot().setDataStatusNewAndSendState(JsonRpcModel.JsonRpcState.USER_GETUSER_FAIDED);
								}
							}
		
							@Override
							public void handleError(int code) {
								getTracerRobot().setDataStatusNewAndSendState(JsonRpcModel.JsonRpcState.USER_GETUSER_ERROR);
							}
						  });
			
			// The request registered above is only sent when the queue runs this model, so the
			// handler always runs after this method has returned.
			TaskQueue.getSharedQueue().add(getModel());
		}
	
		@Override
		public void assembleData(Object... params) {
			// mUser is replaced with an empty summary by clearData, so later responses are still
			// converted. mJson is dropped either way, so one response is converted at most once.
			if( null!=mJson && null!= mUser ){
				mUser.convert(mJson);
			}
			mJson = null;
		}
	
		@Override
		public void clearData() {
			// A fresh empty summary replaces the old one rather than null, so getUser still
			// returns an object after clearing.
			mUser = new UserSummary();
			if( null != mSearchResultDataProvider ){
				mSearchResultDataProvider.clearData();
			}
		}
	
	}

	public class UserSearchDataProvider extends DataProviderBaseClass {

	
		private FollowsTable mFollowTable;
		private ArrayList<FollowBean> mSearchedList;

		public ArrayList<FollowBean> getSearched() {
			return mSearchedList;
		}


		private String mId;

		public UserSearchDataProvider(JsonRpcModel model) {
			super(model);
			mFollowTable = FollowsTable.getInstance();
			// The user id is read once, at construction, and every later search is scoped to it.
			mId = String.valueOf(LoginModel.getInstance().getUserID());
		}

		@Override
		public void requestData(Object... params) {
			requestDataFromDataBase(params);
		}
	
		@Override
		public void requestDataFromNetwork(Object... params) {
		}

		@Override
		public boolean requestDataFromDataBase(Object... params) {
			boolean ret = false;
			if (null != params && params.length >= 1) {
				
				// Queries the follows of mId whose text matches params[0], in descending order,
				// limited to the ZALRANO type.
				mSearchedList = mFollowTable.queueData(new QueueArgument.Builder(mId).setAsc(false).setLike((String)params[0]).setSortType((byte)1).setNtype(FollowBean.NTYPE.ZALRANO).build());
				if(mSearchedList!=null){
					SearchNullData data = SearchNullData.getData((String)params[0]);
					// An entry built from the query text is appended after the matches, so a
					// non-null result holds one more entry than it has matches; for example, 3
					// matches give 4 entries.
					mSearchedList.add(data);
				}
				// Returns false when no query text was passed or the table returned no list.
				ret = null != mSearchedList;
			}
			return ret;
		}

		@Override
		public void assembleData(Object... params) {
		
		}

		@Override
		public void clearData() {
			// The list is emptied in place, so a list already handed out by getSearched also
			// becomes empty.
			if ( null != mSearchedList ){
				mSearchedList.clear();
			}
		}
	}

}
