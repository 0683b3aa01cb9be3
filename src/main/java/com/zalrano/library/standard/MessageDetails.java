/*
 * One page of a message thread with a contact. It holds a since_id cursor, a total, a
 * has-next-page flag, the contact's UserSummary and a list of ContactDetail entries. convert fills
 * all of these from JSON. The parcel form carries only since_id, the summary and the list, so
 * after a parcel round trip total is 0 and havenextpage is false. reconvert writes only the
 * summary and the list.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.data.JSONObjectConversionable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails implements Parcelable, JSONObjectConversionable{
	private int since_id;
	private int total;
	private boolean havenextpage;
	private UserSummary contact_summary = new UserSummary();
	private ArrayList<ContactDetail> list = new ArrayList<ContactDetail>();
	
	@Override
	public String toString() {
		return "["+contact_summary.getId()+","+list.size()+"]";
	}
	
	public int getSince_id() {
		return since_id;
	}
	public void setSince_id(int since_id) {
		this.since_id = since_id;
	}
	public int getTotal() {
		return total;
	}
	public boolean isHavenextpage() {
		return havenextpage;
	}
	public UserSummary getContactSummary() {
		return contact_summary;
	}
	public ArrayList<ContactDetail> getList() {
		return list;
	}
	
	public MessageDetails(){}
	
	/**
	 * Reads in write order: since_id, then the summary using UserSummary's class loader, then the
	 * list using ContactDetail's class loader.
	 */
	public MessageDetails(Parcel in){
		since_id = in.readInt();
		contact_summary = in.readParcelable(UserSummary.class.getClassLoader());
		list = in.readArrayList(ContactDetail.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(since_id);
		dest.writeParcelable(contact_summary, flags);
		dest.writeList(list);
	}
	
	public static final Parcelable.Creator<MessageDetails> CREATOR = new Parcelable.Creator<MessageDetails>() {
		@Override
		public MessageDetails[] newArray(int size) {
			return new MessageDetails[size];
		}
		
		@Override
		public MessageDetails createFromParcel(Parcel source) {
			return new MessageDetails(source);
		}
	};
	@Override
	public void convert(JSONObject data) throws JSONException {
		if(data!=null){
			since_id = data.optInt("since_id");
			total = data.optInt("total");
			havenextpage = data.optBoolean("havenextpage");
			
			contact_summary.convert(data.optJSONObject("contact_summary"));
			
			JSONArray jsonArray = data.optJSONArray("list");
			if(jsonArray!=null&&jsonArray.length()>0){
				for(int i=0,len=jsonArray.length();i<len;i++){
					ContactDetail cd = new ContactDetail();
					cd.convert(jsonArray.optJSONObject(i));
					list.add(cd);
				}
			}
		}
	}
	@Override
	public JSONObject reconvert() throws JSONException {
		
		JSONObject data = new JSONObject();
		data.put("contact_summary", contact_summary.reconvert());
		
		JSONArray jsonArray = new JSONArray();
		for(ContactDetail cd:list){
			JSONObject obj = cd.reconvert();
			jsonArray.put(obj);
		}
		data.put("list", jsonArray);
		
		return data;
	}
}
