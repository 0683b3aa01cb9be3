/*
 * Builds a paged people list for one list type: the constructor pairs the type with a list data
 * class inside a PeopleListFatDataProvider, and the provider's myRequestNetwokData later picks the
 * JSON-RPC call for that same type. The provider is an inner class that reads the outer mType, so
 * the type chosen at construction drives both steps. Each handled type reports through the same
 * three SEVEN_PEOPLE_LIST states, and every request hands its response to the supplied handler.
 * Location-based types take coordinates from the bundle or from a location pair the provider
 * caches between calls.
 */
package com.zalrano.model.search.people;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.database.GLocation;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.lcs.LcsManager;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.standard.V2CommunityFriendsList;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2UserMayKnowList;
import com.zalrano.library.standard.V2UserSummaryListDS;
import com.zalrano.library.standard.list.V2SquareStarList;
import com.zalrano.library.standardfake.V2FakeContactsInTudingListDS;
import com.zalrano.library.standardfake.V2FakeSearchPeopleListDS;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.view.search.people.PeopleListFatFragment;

public class PeopleListFatModel extends JsonRpcModel {
	private PeopleListFatFragment.PeopleListType mType;
	private PeopleListFatDataProvider mDataProvider;

	public PeopleListFatModel(PeopleListFatFragment.PeopleListType type) {
		this.mType = type;
		// Only the list data class varies by type; FANS, FOLLOWS, VISITORS and NEARBY share one
		// summary list, and HOT and VIP both use the star list.
		switch (mType) {
		case PEOPLE_LIST_FANS:
		case PEOPLE_LIST_FOLLOWS:
		case PEOPLE_LIST_VISITORS:
		case PEOPLE_LIST_NEARBY:
			mDataProvider = new PeopleListFatDataProvider(this, new V2UserSummaryListDS(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_MAYKNOW:
			mDataProvider = new PeopleListFatDataProvider(this, new V2UserMayKnowList(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_SEARCH:
		case PEOPLE_LIST_SEARCH_FROM_AT:
			mDataProvider = new PeopleListFatDataProvider(this, new V2FakeSearchPeopleListDS(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_HOT:
			mDataProvider = new PeopleListFatDataProvider(this, new V2SquareStarList(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_FROM_SNS:
			mDataProvider = new PeopleListFatDataProvider(this, new V2CommunityFriendsList(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_VIP:
			mDataProvider = new PeopleListFatDataProvider(this, new V2SquareStarList(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;
		case PEOPLE_LIST_FROM_SNS_CONTACT:
			mDataProvider = new PeopleListFatDataProvider(this, new V2FakeContactsInTudingListDS(), JsonRpcState.SEVEN_PEOPLE_LIST_SUCCESS,
					JsonRpcState.SEVEN_PEOPLE_LIST_FAILED, JsonRpcState.SEVEN_PEOPLE_LIST_ERROR);
			break;

		// A type not listed above leaves mDataProvider null, so getDataProvider returns null for
		// it.
		default:
			break;
		}
	}

	public PeopleListFatDataProvider getDataProvider() {
		return mDataProvider;
	}

	/**
	 * Non-static inner class, so myRequestNetwokData can switch on the enclosing model's mType.
	 */
	@SuppressWarnings("unchecked")
	public class PeopleListFatDataProvider extends DataProviderListBaseClass {
		
		public PeopleListFatDataProvider(JsonRpcModel oParentModel, V2ListBaseClass oData,
				JsonRpcState oStateSuccess, JsonRpcState oStateFail,JsonRpcState oStateError) {
			super(oParentModel, oData, oStateSuccess, oStateFail, oStateError);
		}
		/**
		 * Latitude at index 0 and longitude at index 1; starts at 0.0, 0.0 and keeps the last
		 * values between requests.
		 */
		private Double[] mLocations = new Double[] { 0.0, 0.0 };
		private GLocation loc;
		private void setLocation(){
		}
		/**
		 * Only a refresh re-reads the last known location; otherwise the cached pair is returned
		 * unchanged. With no fix, both entries are reset to 0.0. The field array itself is
		 * returned, and the search and nearby requests read mLocations directly after calling
		 * this.
		 */
		public Double[] getLocation(boolean bIsREfreash){
			if(bIsREfreash){
				loc = LcsManager.getInstance().getLastKnownLocation();
				if (loc == null) {
					mLocations[0] = 0.0;
					mLocations[1] = 0.0;
				} else {
					mLocations[0] = loc.getLatitude();
					mLocations[1] = loc.getLongitude();
				}
			}
			
			return mLocations;
		}
		
		@Override
		public void assembleData(Object... params ) {
			super.assembleData(params);
			this.setLocation();
		}
		@Override
		public void myRequestNetwokData(boolean bIsReFreash,
				String str_since_id, int nPageOffset, int nItemNum, String s_format,
				JSONRPCResponseHandler http, Object... params) {
			// params[1] must be a Bundle; it is cast even for types that never read it, and the
			// cases that call getString on it need it to be non-null.
			Bundle bundle = (Bundle) params[1];
			
			
			switch (mType) {
			case PEOPLE_LIST_FANS: {
				// Fans, follows and visitors all read the target user from the userId key and page
				// with both the offset and the since id.
				String s_user_id = bundle.getString("userId");

				MainModel.getInstance().getZalraNoJsonClient()
						.v2UserFansList(nItemNum, s_user_id, nPageOffset, str_since_id, s_format, http);
				break;
			}
			case PEOPLE_LIST_FOLLOWS: {
				String s_user_id = bundle.getString("userId");

				MainModel.getInstance().getZalraNoJsonClient()
						.v2UserFollowsList(nItemNum, s_user_id, nPageOffset, str_since_id, s_format, http);
				break;
			}
			case PEOPLE_LIST_VISITORS: {
				String s_user_id = bundle.getString("userId");

				MainModel.getInstance().getZalraNoJsonClient()
						.v2UserVisitorsList(nItemNum, s_user_id, nPageOffset, str_since_id, s_format, http);
				break;
			}
			case PEOPLE_LIST_NEARBY: {
				String s_lat = bundle.getString("lat");
				String s_lon = bundle.getString("lon");
				boolean isFromZalrano = bundle.getBoolean("is_from_zalrano");

				// without given coordinates, fall back to the last known location
				if (TextUtils.isEmpty(s_lat) || TextUtils.isEmpty(s_lon)) {
					// Example: with lat empty on a refresh and no location fix, the request sends
					// 0.0, 0.0; without a refresh, the coordinates from the previous call are
					// reused.
					this.getLocation(bIsReFreash);

					// The fallback always sends false for is_from_zalrano; only caller-supplied
					// coordinates pass the bundle flag through.
					MainModel.getInstance().getZalraNoJsonClient()
							.v2_get_nearby_user(LoginModel.getInstance().getUserID(), mLocations[0], mLocations[1], false, -1, false,
									nPageOffset, nItemNum, str_since_id, s_format, http);
				} else {
					// Caller-supplied lat and lon go out as the strings read from the bundle,
					// together with its is_from_zalrano flag.
					MainModel.getInstance().getZalraNoJsonClient()
							.v2_get_nearby_user(LoginModel.getInstance().getUserID(), s_lat, s_lon, isFromZalrano, -1, false, nPageOffset,
									nItemNum, str_since_id, s_format, http);
				}
				break;
			}
			case PEOPLE_LIST_MAYKNOW: {
				{
					// Always uses the logged-in user; no paging values are sent for this list.
					String s_user_id = LoginModel.getInstance().getUserID();

					// the list data is not always a V2UserMayKnowList
					String s_comminterid = getData() instanceof V2UserMayKnowList ? ((V2UserMayKnowList) getData()).getCurrentInterestId()
							: "";
					MainModel.getInstance().getZalraNoJsonClient()
					.v2_user_comminterest(s_user_id, s_comminterid, s_format, http);
				}
				break;
			}
			case PEOPLE_LIST_SEARCH:
			case PEOPLE_LIST_SEARCH_FROM_AT: {
				// Search sends the cached or refreshed coordinates along with the search_name
				// term, paged by count and offset.
				this.getLocation(bIsReFreash);
				
				String str_search_word = bundle.getString("search_name");
				MainModel.getInstance().getZalraNoJsonClient()
						.ailingdi_searchuser(str_search_word, mLocations[0], mLocations[1], nItemNum, nPageOffset, 
								LoginModel.getInstance().getUserID(), s_format, http);
				break;
			}
			case PEOPLE_LIST_HOT: {

				MainModel.getInstance().getZalraNoJsonClient().v2_square_hot_user("", str_since_id, nItemNum, s_format, http);
				break;
			}
			case PEOPLE_LIST_FROM_SNS: {
				// sns_type_enum must hold a ThirdSNS; its English name selects the network. Paging
				// here uses the since id only, and nPageOffset is not sent.
				ThirdSNS nType = (ThirdSNS) bundle.getSerializable("sns_type_enum");
				String type = nType.getNameEN();
				MainModel.getInstance().getZalraNoJsonClient()
						.v2_relation_getcommunityfriends(LoginModel.getInstance().getUserID(),String.valueOf( nItemNum), str_since_id, type,s_format, http);

				break;
			}
			case PEOPLE_LIST_FROM_SNS_CONTACT:{
				// Count and offset go as strings here, and the network is read from
				// sns_type_string rather than from the enum key.
				MainModel.getInstance().getZalraNoJsonClient()
						.relation_getrelationfollowee(LoginModel.getInstance().getUserID(), String.valueOf(nItemNum), String.valueOf(nPageOffset), bundle.getString("sns_type_string"), s_format, http);
							
				break;
			}
			case PEOPLE_LIST_VIP: {
				MainModel.getInstance().getZalraNoJsonClient().v2_square_star_station( str_since_id, nItemNum, s_format, http);
				break;
			}
			
			}
		}
	}
}
