/*
 * Keeps one shared model for the invite screen, holding the per-source counts of new friends and a
 * page of recommended users. tuding_relation_getrelationlist queues a relation-list request. Its
 * handler stores the counts as strings and stores the raw recommended-user array, then notifies
 * getrelationlist_success. doUpdate is then expected to turn that array into MIResultStream
 * entries, and the size of that list sets the next page offset. setFlushData reads the stored
 * counts, and a separate provider fetches users the current user may know.
 */
package com.zalrano.model.search.people;

import android.text.TextUtils;

import com.zalrano.jsonrpc.client.JSONRPCResponseHandler;
import com.zalrano.library.MIResultStream;
import com.zalrano.library.standard.V2ListBaseClass;
import com.zalrano.library.standard.V2UserMayKnowList;
import com.zalrano.model.DataProviderListBaseClass;
import com.zalrano.model.login.LoginModel;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.oldmodel.MainModel;
import com.zalrano.util.TaskQueue;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeInviteModel extends JsonRpcModel implements Serializable{
	private final static String TAG = "MeInviteMode";  
	// 类的唯一实现者
	private static MeInviteModel instance = null;
	private static final long serialVersionUID = -1798665227060455723L;
	private String contact="";
	private String sina="";
	private String qq="";
	private String kaixin="";
	private String renren="";
	private String wangyi="";
	private String facebook="";
	private String twitter="";
  
	private String num="20";//每次想取的数据条数
	private int offset=0;//从第几条起 (从0开始)
	private boolean havenextpage;
	private JSONArray friend_list;
	private boolean hasFlushData = false;
	

	private MeInviteModel() {
	
	}
	
	/**
	 * Returns 0 for a null, empty or non-numeric count, so "5" gives 5 and "abc" gives 0.
	 */
	private int getSNSNumber(String sns)
	{
		if(!TextUtils.isEmpty(sns))
		{
			try {
				return Integer.parseInt(sns);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
	
	public void clearContact(){
		this.contact="";
	}
	
	/**
	 * The flag becomes true only when hasData is set, snsid is one of the seven keys below, and
	 * that source's stored count parses to 0. For example, "sina2" with sina equal to "3" gives
	 * false. An unknown key with hasData set leaves the flag unchanged.
	 */
	public void setFlushData(String snsid,boolean hasData) {
		if(hasData&&!TextUtils.isEmpty(snsid))
		{
			if(snsid.equals("contact"))
			{
				this.hasFlushData = getSNSNumber(this.contact)==0;
			}
			else if(snsid.equals("sina2"))
			{
				hasFlushData = getSNSNumber(this.sina)==0;
			}
			else if(snsid.equals("renren"))
			{
				hasFlushData = getSNSNumber(this.renren)==0;
			}
			else if(snsid.equals("kaixin2"))
			{
				hasFlushData = getSNSNumber(this.kaixin)==0;
			}
			else if(snsid.equals("qq2"))
			{
				hasFlushData = getSNSNumber(this.qq)==0;
			}
			else if(snsid.equals("facebook"))
			{
				hasFlushData = getSNSNumber(this.facebook)==0;
			}
			else if(snsid.equals("twitter"))
			{
				hasFlushData = getSNSNumber(this.twitter)==0;
			}
		}
		else
			this.hasFlushData = false;
	}
	
	public boolean hasFlushData() {
		return this.hasFlushData;
	}
	public class UserMayKnowDataProvider extends DataProviderListBaseClass{

		public UserMayKnowDataProvider(JsonRpcModel model,
				V2ListBaseClass listData, JsonRpcState success,
				JsonRpcState failed, JsonRpcState error) {
			super(model, listData, success, failed, error);
		}

		/**
		 * isRefresh, sinceId, offset and num are ignored: every call requests the logged-in user's
		 * list with an empty second argument.
		 */
		@Override
		public void myRequestNetwokData(boolean isRefresh, String sinceId,
				int offset, int num, String sid,
				JSONRPCResponseHandler responseHandler, Object... objects) {
			MainModel.getInstance().getZalraNoJsonClient().v2_user_comminterest(
					LoginModel.getInstance().getUserID(), "", sid,responseHandler);
		}
	}
	/**
	 * Built as a field initializer, so the provider exists as soon as getInstance constructs the
	 * singleton.
	 */
	private UserMayKnowDataProvider mUserMayKnowDataProvider = new UserMayKnowDataProvider(this,
			new V2UserMayKnowList(), JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_SUCCESS,
			JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_FAILED, JsonRpcState.SEVEN_PEOPLE_MAY_KNOW_ERROR);

	public UserMayKnowDataProvider getUserMayKnowDataProvider() {
		return mUserMayKnowDataProvider;
	}
	
	@Override
	protected void parseResponseType(int errCode) {
		
	}
	
	private ArrayList<MIResultStream> MeInviteList =new ArrayList<MIResultStream>();
	public ArrayList<MIResultStream> getMeInviteList(){
		return MeInviteList;
	}
	/**
	 * The previous list is emptied before the new one is stored, so callers that still hold the
	 * old list see it empty.
	 */
	public void onSave(ArrayList<MIResultStream> MeInviteList){
		if(this.MeInviteList!=null)
			this.MeInviteList.clear();
		this.MeInviteList=MeInviteList;
	}
	// 单例模式
	public static MeInviteModel getInstance() {
		// 判断类是否为空，如果空就构造一个，否则不做任何事，这样就保证唯一一个对象
		if (instance == null)
			instance = new MeInviteModel();
		return instance;
	}
	public String getSina() {
		return sina;
	}
	
	public String getQq() {
		return qq;
	}

	public String getKaixin() {
		return kaixin;
	}

	public String getRenren() {
		return renren;
	}

	public String getWangyi() {
		return wangyi;
	}

	public String getFacebook() {
		return facebook;
	}
	
	public String getTwitter() {
		return twitter;
	}

	public boolean gethavenextpage(){
		return this.havenextpage;
	}

	public String getContact() {
		return contact;
	}
	
	public void setContact(String contact){
		this.contact = contact;
	}
	
	/**
	 * A refresh empties the list first; otherwise entries converted from the latest friend_list
	 * are appended after the existing ones.
	 */
	public void doUpdate(boolean isRefresh){
		if(isRefresh&&MeInviteList!=null)
			MeInviteList.clear();
		
		if(MeInviteList!=null&&friend_list!=null&&friend_list.length()>0){
			for (int i = 0; i < friend_list.length(); i++) {
				JSONObject o = friend_list.optJSONObject(i);
				if (o != null) {
					MIResultStream e = new MIResultStream(o);
					if (e != null) {
						MeInviteList.add(e);
					}
				}
			}
		}
	}
	
	//获取关系列表
	public void tuding_relation_getrelationlist(boolean isRefresh) {
		// The offset pages through the recommendations: a refresh starts at 0, and a later call
		// starts at the number already held, so 20 held entries give offset "20" with a page size
		// of "20".
		if(isRefresh)
			offset=0;
		else
			offset = MeInviteList.size();
		MainModel.getInstance().getZalraNoJsonClient().relation_getrelationlist(String.valueOf(offset),num,
				String.valueOf(LoginModel.getInstance().getUserID()), 
				LoginModel.getInstance().getSecurityKey(),
				new JSONRPCResponseHandler() {
					@Override
					public void handleResponse(JSONObject response, Object data) {
						JSONObject jdata = parseJsonRpc(response);
						if (null == jdata) {
							notifyListeners(JsonRpcState.FAILED);
						} else {
							JSONObject new_friends = jdata.optJSONObject("new_friends");
							JSONObject friendslist = jdata.optJSONObject("recommend_user");
							// Both objects must be present; if either is missing, listeners get
							// FAILED and none of the stored fields change.
							if (null == new_friends || null == friendslist) {
								notifyListeners(JsonRpcState.FAILED);
								return;
							}
					      	havenextpage = friendslist.optBoolean("havenextpage");
					      	friend_list = friendslist.optJSONArray("data");	
							contact = new_friends.optString("contact");							
							sina = new_friends.optString("sina");
							qq = new_friends.optString("qq");
							kaixin = new_friends.optString("kaixin");
							renren = new_friends.optString("renren");
							wangyi = new_friends.optString("wangyi");
							facebook = new_friends.optString("facebook");
							twitter = new_friends.optString("twitter");
							// A positive contact count marks the first stored account as having
							// uploaded contacts and saves the login data. The account list must
							// therefore hold at least one account, and a count that does not parse
							// stays 0 and saves nothing.
							if(!TextUtils.isEmpty(contact)){
								int contacts = 0;
								try {
									contacts = Integer.parseInt(contact);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(contacts>0){ //更新成功后，本地更新联系人数据
									LoginModel.getInstance().getAccountList().getAccountList().get(0).setIscontactupload(true);
									LoginModel.getInstance().saveLoginDataInDatabase();
								}
							}
							notifyListeners(JsonRpcState.getrelationlist_success);
						}
					}
		
					@Override
					public void handleError(int errCode) {
						notifyListeners(JsonRpcState.ERROR);
					}
				});
		// The request above is sent only when the queue runs this model, so the counts are updated
		// later, inside the handler.
		TaskQueue.getSharedQueue().add(this);//将model添加到队列中让其获取相应数据
	}

	@Override
	public void invoke() {
		try {
			// Calls sendRequest with all-null arguments; an InterruptedException is reported to
			// listeners as ERROR.
			MainModel.getInstance().getZalraNoJsonClient().sendRequest(null, null, null);
		} catch (InterruptedException e) {
			notifyListeners(JsonRpcState.ERROR);
		}
	}
}
