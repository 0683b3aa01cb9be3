/*
 * A named set of Recommend entries built from a "lists" array. The follow state is treated as one
 * value for the whole set.
 */
package com.zalrano.library.standard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommends {
	public String name;
	public ArrayList<Recommend>recommendList=new ArrayList<Recommend>();
	
	public Recommends(JSONObject o){
		name=o.optString("name");
		// A "lists" array is required, because the loop calls length() on the result without a
		// null check.
		JSONArray list =o.optJSONArray("lists");
		for(int i=0;i<list.length();i++){
			JSONObject item=list.optJSONObject(i);
			Recommend recommend=new Recommend(item);
			recommendList.add(recommend);
		}
	}
	/**
	 * Reads only the first entry's flag, relying on setAllFollow to keep every entry equal. An
	 * empty list gives false.
	 */
	public boolean isAllFollow(){
		if(recommendList.size()>0)
			return recommendList.get(0).isfollow;
		return false;
	}
	public void setAllFollow(boolean folow){
		for(Recommend rmd:recommendList){
			rmd.isfollow=folow;
		}	
	}
	/**
	 * User ids are added in list order.
	 */
	public JSONArray getFollowsID(){
		JSONArray ja=new JSONArray();
		for(Recommend rmd:recommendList){
			ja.put(rmd.user_id);
		}
		return ja;
	}
}
