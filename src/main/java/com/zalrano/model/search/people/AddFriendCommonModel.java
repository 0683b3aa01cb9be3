/*
 * Follows and unfollows users, sends invitations to address book and third-party friends, and
 * turns contact upload on or off over JSON-RPC, and also caches the phone address list. Users
 * arrive as User, MIResultStream, Friend or V2UserThirdParty, and getUserId and updateUserData map
 * each of these types to an id or a follow flag. On a successful follow change the local follow
 * table, the object's own flag and the user home page are updated and listeners are notified. One
 * shared instance is created on the first getInstance call.
 */
package com.zalrano.model.search.people;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.data.sql.expand.FollowBean;
import com.zalrano.data.sql.expand.FollowBeanConvertAdapter;
import com.zalrano.data.sql.expand.FollowsTable;
import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.Friend;
import com.zalrano.library.MIResultStream;
import com.zalrano.library.ThirdSNS;
import com.zalrano.library.V2AddressNoteItem;
import com.zalrano.library.standard.User;
import com.zalrano.library.standard.V2UserThirdParty;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.TaskQueue;
import com.zalrano.view.user.UserHomePageFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendCommonModel extends JsonRpcModel {
	private List<V2AddressNoteItem> mAddressList;
	private static AddFriendCommonModel mInstance;

	/**
	 * Stores the followed user as a row owned by the logged-in user (mid), with the other user's
	 * id as uid and the pinyin of their name as tag. Only User objects are stored; other types
	 * skip the local table.
	 */
	private void addFollowedSuccess(Object obj) {
		if (obj instanceof User) {
			User person = ((User) obj);
			FollowBean followBean = new FollowBean();
			followBean.setDisplayName(person.getDisplayName());
			followBean.setFansNum(Integer.valueOf(person.getFansCount()));
			followBean.setGender(person.getGender());
			followBean.setZalranoVip(person.isVip());
			followBean.setMid(String.valueOf(LoginModel.getInstance().getUserID()));
			followBean.setOrganization(person.isOrganization());
			followBean.setThumbnailUrl(person.getThumbnailUrl());
			followBean.setUid(person.getId());
			followBean.setTag(person.getDisplayNamePinyin());
			followBean.setStarType(person.getStarType());
			FollowsTable.getInstance().addData(FollowBeanConvertAdapter.newInstance(followBean));
		}
	}

	/**
	 * Deletes the row keyed by the logged-in user id and the unfollowed user's id, again only for
	 * User objects.
	 */
	private void delFollowedSuccess(Object obj) {
		if (obj instanceof User) {
			User person = ((User) obj);
			FollowsTable.getInstance().deleteData(String.valueOf(LoginModel.getInstance().getUserID()), String.valueOf(person.getId()));
		}
	}

	public static AddFriendCommonModel getInstance() {
		if (mInstance == null) {
			mInstance = new AddFriendCommonModel();
		}

		return mInstance;
	}

	/** add focus begin*/
	public void people_addfollow(final Object user) {
		// An unknown type or an empty id sends no request and queues nothing.
		final String followid = getUserId(user);
		if (!TextUtils.isEmpty(followid)) {
			// The target id is passed in two argument positions of the call.
			MainModel.getInstance().getZalraNoJsonClient().people_addfollow(LoginModel.getInstance().getUserID(), followid, followid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object arg1) {
					JSONObject jdata = parseJsonRpc(response);
					if (jdata != null) {
						String szSuccess = jdata.optString("follow");
						// Only the exact string "SUCCESS" under "follow" counts; anything else, a
						// missing key included, ends in FAILED.
						if (szSuccess != null && szSuccess.compareTo("SUCCESS") == 0 && user != null) {
							addFollowedSuccess(user);
							updateUserData(user, true);
							notifyListeners(JsonRpcState.addFollow_success);
							UserHomePageFragment.notifyMeViewRefresh(false);
							return;
						}
					}
					notifyListeners(JsonRpcState.FAILED);
				}

				@Override
				public void handleError(int error) {
					notifyListeners(JsonRpcState.ERROR);
				}

			});
			TaskQueue.getSharedQueue().add(this);
		}
	}

	/**
	 * Returns null for any other type, which callers treat as no target. Friend's numeric id
	 * becomes a string by concatenation.
	 */
	public String getUserId(Object user) {
		if (user instanceof User) {
			return ((User) user).getId();
		} else if (user instanceof MIResultStream) {
			return ((MIResultStream) user).user_id;
		} else if (user instanceof Friend) {
			return ((Friend) user).userid + "";
		} else if (user instanceof V2UserThirdParty) {
			return ((V2UserThirdParty) user).getId();
		}
		return null;
	}

	
	/**
	 * update user following state.
	 * 
	 * @param user User
	 * @param isFollowed boolean
	 */
	public void updateUserData(Object user, boolean isFollowed) {
		// Types not listed here are left unchanged.
		if (user instanceof User) {
			((User) user).manageFollowed(isFollowed);
		} else if (user instanceof MIResultStream) {
			((MIResultStream) user).isfollow = isFollowed;
		} else if (user instanceof Friend) {
			((Friend) user).isfollow = isFollowed;
		} else if (user instanceof V2UserThirdParty) {
			((V2UserThirdParty) user).setIsFollowed(isFollowed);
		}
	}

	/** add focus end*/

	/** cancel focus begin*/
	public void people_delfollow(final Object user) {
		final String followid = getUserId(user);
		if (!TextUtils.isEmpty(followid)) {
			MainModel.getInstance().getZalraNoJsonClient().people_delfollow(LoginModel.getInstance().getUserID(), followid, LoginModel.getInstance().getSecurityKey(), new JSONRPCResponseHandler() {
				@Override
				public void handleResponse(JSONObject response, Object arg1) {
					JSONObject jdata = parseJsonRpc(response);
					if (jdata != null) {
						String szSuccess = jdata.optString("follow");
						if (szSuccess != null && szSuccess.compareTo("SUCCESS") == 0 && user != null) {
							// The order differs from following: the object's flag is cleared
							// before the table row is deleted.
							updateUserData(user, false);
							delFollowedSuccess(user);
							notifyListeners(JsonRpcState.delFollow_success);
							UserHomePageFragment.notifyMeViewRefresh(false);
							return;
						}
					}
					notifyListeners(JsonRpcState.FAILED);
				}

				@Override
				public void handleError(int error) {
					notifyListeners(JsonRpcState.ERROR);
				}

			});
			TaskQueue.getSharedQueue().add(this);
		}
	}

	/** cancel focus end*/

	/*
	 * invite third friends
	 */
	public void people_invite_friends(final Object myData, final ThirdSNS type) {
		if (myData != null) {
			String userid = LoginModel.getInstance().getUserID();
			String sid = LoginModel.getInstance().getSecurityKey();
			// params holds account, pid, nick and source type; it is null for any object type
			// getParams does not handle, and then nothing is sent.
			final String[] params = getParams(myData,type);
            if(params != null) {
                MainModel.getInstance().getZalraNoJsonClient().people_invite_friends(userid, params[0], params[1],params[2], params[3], sid, new JSONRPCResponseHandler() {
                    @Override
                    public void handleResponse(JSONObject response, Object arg1) {
                        JSONObject jdata = parseJsonRpc(response);
                        if (jdata == null) {
                            notifyListeners(JsonRpcState.FAILED);
                            return;
                        }
                        // On is_success the object is marked as invited before listeners are
                        // notified.
                        boolean isSuccess = jdata.optBoolean("is_success");
                        if (isSuccess) {
                            inviteSuccess(myData);
                            notifyListeners(JsonRpcState.addInvite_success);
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
        }
	}

	/**
	 * Builds the four invite values. Address book entries always use the source "contact";
	 * third-party entries use the type's string form, or null when type is null, e.g. a
	 * V2UserThirdParty with type null gives {account, pid, nick, null}.
	 */
	private String[] getParams(Object obj, ThirdSNS type) {
		String[] values = null;
		if (obj instanceof MIResultStream) {
			MIResultStream data = (MIResultStream) obj;
			values = new String[4];
			values[0] = data.account;
			values[1] = data.pid;
			values[2] = data.nick;
			values[3] = "contact";
		} else if (obj instanceof V2UserThirdParty) {
			V2UserThirdParty data = (V2UserThirdParty) obj;
			String typeT = null;
			if(type != null ){
				typeT = type.toString();
			}
			values = new String[4];
			values[0] = data.sAccount;
			values[1] = data.sPid;
			values[2] = data.sNick;
			values[3] = typeT;
		}
		return values;
	}

	/**
	 * Sets the local flag that marks the entry as handled: isInTuding for address book entries,
	 * bHasInvited for third-party ones.
	 */
	public void inviteSuccess(Object obj) {
		if (obj instanceof MIResultStream) {
			MIResultStream data = (MIResultStream) obj;
			data.isInTuding = true;
		} else if (obj instanceof V2UserThirdParty) {
			V2UserThirdParty data = (V2UserThirdParty) obj;
			data.bHasInvited = true;
		}
	}

	/*
	 * 
	 * 关系：上传通讯录
	 */
	public void relation_loadcontact(String type, String isUpload, JSONArray addressnote) {
		MainModel.getInstance().getZalraNoJsonClient().relation_loadcontact(LoginModel.getInstance().getSecurityKey(), type, isUpload, addressnote, new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object arg1) {
				JSONObject jdata = parseJsonRpc(response);
				if (jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
					return;
				}

				// The flag read here is "success", not "is_success" as in the other calls.
				boolean result = jdata.optBoolean("success");
				if (result == true) {
					notifyListeners(JsonRpcState.relation_loadcontact_success);
					// The upload flag is set on the first account of the login account list and
					// then saved to the database.
					LoginModel.getInstance().getAccountList().getAccountList().get(0).setIscontactupload(true);
					LoginModel.getInstance().saveLoginDataInDatabase();
				} else {
					notifyListeners(JsonRpcState.relation_loadcontact_faild);
				}
			}

			@Override
			public void handleError(int error) {
				notifyListeners(JsonRpcState.relation_loadcontact_error);
				return;
			}

		});
		TaskQueue.getSharedQueue().add(this);
	}

	/*
	 * 关系：取消上传通讯录
	 */
	public void relation_unloadcontact(String type) {
		// Reuses the load-contact call with isUpload "0" and no address list; any parsed response
		// counts as success and clears the first account's upload flag.
		MainModel.getInstance().getZalraNoJsonClient().relation_loadcontact(LoginModel.getInstance().getSecurityKey(), type, "0", null, new JSONRPCResponseHandler() {

			@Override
			public void handleResponse(JSONObject response, Object arg1) {
				JSONObject jdata = parseJsonRpc(response);
				if (jdata == null) {
					notifyListeners(JsonRpcState.FAILED);
					return;
				}
				notifyListeners(JsonRpcState.relation_unloadcontact_success);
				LoginModel.getInstance().getAccountList().getAccountList().get(0).setIscontactupload(false);
				LoginModel.getInstance().saveLoginDataInDatabase();
			}

			@Override
			public void handleError(int error) {
				notifyListeners(JsonRpcState.ERROR);
				return;
			}

		});
		TaskQueue.getSharedQueue().add(this);
	}

	
	/** phone list begin*/
	public List<V2AddressNoteItem> getAddressList() {
		// A null or empty cache is reloaded from the shared database on each call, so an empty
		// phone list is read again every time.
		if (mAddressList == null || mAddressList.size() == 0) {
			mAddressList = SharedDatabase.getInstance().getPhoneList();
		}

		return mAddressList;
	}

	/**
	 * Replaces the cache; passing null or an empty list makes the next getAddressList read the
	 * database.
	 */
	public void setAddressList(List<V2AddressNoteItem> mAddressList) {
		this.mAddressList = mAddressList;
	}
	/** phone list end*/

}
