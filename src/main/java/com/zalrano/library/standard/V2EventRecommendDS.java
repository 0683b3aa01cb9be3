/*
 * Represents a recommended event that sits in an event list as a stream item, carrying its own
 * nested V2EventList of pictures and the creator's summary. convert fills the scalar fields from
 * the top-level object, then parses "target" into mPicListData as a refresh and "User" into mUser.
 * The Parcel path writes and reads the same eight fields in one fixed order.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *"operation": 2, // 操作类型 2：创建事件 3：关注事件 4：合并事件
 *"operation_date": "1364534399", // 事件的时间  unix时间戳 
 *"content": "测试待创示事件", //	事件的标题 
 *"havenextpage": true, // [java新增][boolean]是否有下一页
 *"since_id": "12355", // [java新增][String]取下一页使用的id
 *"target":{ // 目标列表  
 *	"news": 189, //	[int]更新图片的数量(1分钟内事件更新图片的数量) 
 *	"event_id": "12345678", //	事件id 下拉请求下一页时使用 上拉使用since_id 
 *	"list":[{"streamItem"},{"streamItem2"}], // [JSONArray]stream列表,数据结构同stream中的stream_item对象 
 *},
 *"User": {...} // 事件发起者的信息
 **/
public class V2EventRecommendDS extends V2StreamItemDS implements Parcelable,JSONObjectConversionable {

	private final static String TAG = V2EventRecommendDS.class.getSimpleName();
	public String sId;
	public int iOperation;
	public String sOperationDate;
	public String sContent;
	/**
	 * A boolean despite the s prefix; parcelled as 1 or 0.
	 */
	public boolean sHaveNextPage;
	public String sSinceId;
	/**
	 * Created eagerly so convert can fill it in place; the Parcel constructor replaces it with the
	 * unparcelled instance.
	 */
	public V2EventList mPicListData = new V2EventList();
	public UserSummary mUser = new UserSummary();
	
	public V2EventRecommendDS() {
	}
	/**
	 * Reads only this class's eight fields, in writeToParcel order; inherited stream-item fields
	 * are neither written nor read.
	 */
	public V2EventRecommendDS(Parcel source){
		this.sId = source.readString();
		this.iOperation = source.readInt();
		this.sOperationDate = source.readString();
		this.sContent = source.readString();
		this.sHaveNextPage = source.readInt() == 1;
		this.sSinceId = source.readString();
		this.mPicListData = source.readParcelable(V2EventList.class.getClassLoader());
		this.mUser = source.readParcelable(UserSummary.class.getClassLoader());
	}
	
	public V2EventRecommendDS(JSONObject o) {
		try{
			this.convert(o);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public static final Parcelable.Creator<V2EventRecommendDS> CREATOR = new Parcelable.Creator<V2EventRecommendDS>() {
		public V2EventRecommendDS createFromParcel(Parcel source) {
			return new V2EventRecommendDS(source);
		}

		public V2EventRecommendDS[] newArray(int size) {
			return new V2EventRecommendDS[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sId);
		dest.writeInt(iOperation);
		dest.writeString(sOperationDate);
		dest.writeString(sContent);
		dest.writeInt(sHaveNextPage?1:0);
		dest.writeString(sSinceId);
		dest.writeParcelable(mPicListData, flags);
		dest.writeParcelable(mUser, flags);
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if(data!=null){
			
			JSONObject jsonTemp = null;
			sId = data.optString("id");
			iOperation = data.optInt("operation");
			sOperationDate = data.optString("operation_date");
			sContent = data.optString("content");
			sHaveNextPage = data.optBoolean("havenextpage");
			sSinceId = data.optString("since_id");
			jsonTemp = data.optJSONObject("target");
			if(jsonTemp!=null){
				// The flag is set before convert because the nested list's convert reads
				// isRefresh: it then clears before parsing and keeps the server's news count
				// instead of marking it invalid.
				mPicListData.setIsRefresh(true);
				mPicListData.convert(jsonTemp);
			}
			jsonTemp = data.optJSONObject("User");
			
			if(jsonTemp!=null){
				mUser.convert(jsonTemp);
			}
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		return null;
	}

}
