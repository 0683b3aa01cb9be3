/*
 * Represents one named image tag of a given type that points left or right from a spot, with its
 * position inherited from TagPoint, and maps it to and from a JSON object. convert reads the id,
 * name, URL, a case-insensitive type and side, and an "x,y" string of relative coordinates;
 * unknown type or side text falls back to defaults. reconvert writes the same keys, first
 * recomputing the relative coordinates from the absolute ones. TagView stores measured widths here
 * so that its later relayout passes can work from the unclamped sizes.
 */
package com.zalrano.tagpoint;

import android.text.TextUtils;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItem extends TagPoint implements JSONObjectConversionable{
	
	public enum TagType {
		normal,
		brand,
		people,
		place,
		other,
		unkonwen,
	}
	
	public enum TagCoordPos {
		left,
		right
	}

	private String mId = null;
	private String mName;
	private TagType mType = TagType.normal;
	private TagCoordPos mPos = TagCoordPos.left;
	private String mGypsiituingUrl = null;
	private int mWrapContentWidth = 0;
	private int mWrapContentWidthTextView = 0;

	public TagItem() {

	}

	public TagItem(int rw, int rh, float x, float y) {
		super(rw, rh, x, y);
	}

	public TagItem(int rw, int rh, int x, int y) {
		super(rw, rh, x, y);
	}
	
	public String getZalranoUrl(){
		return mGypsiituingUrl;
	}
	
	public int getWrapContentWidth() {
		return mWrapContentWidth;
	}

	public void setWrapContentWidth(int w) {
		mWrapContentWidth = w;
	}
	
	public int getWrapContentWidthTextView() {
		return mWrapContentWidthTextView;
	}

	public void setWrapContentWidthTextView(int w) {
		mWrapContentWidthTextView = w;
	}

	public TagType getType() {
		return mType;
	}

	public void setType(TagType type) {
		mType = type;
	}

	public TagCoordPos getCoordPos() {
		return mPos;
	}

	public void setCoordPos(TagCoordPos pos) {
		mPos = pos;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	/**
	 * Matches enum names without regard to case, so "BRAND" gives brand; empty, missing or
	 * unmatched text gives normal.
	 */
	private void matchType(String type) {
		if (!TextUtils.isEmpty(type)) {
			TagType[] tmp = TagType.values();
			for (int i = 0; i < tmp.length; i++) {
				if (type.compareToIgnoreCase(tmp[i].toString()) == 0) {
					mType = tmp[i];
					return;
				}
			}
		}
		mType = TagType.normal;
	}

	private void setPointCoordPos(String pos) {
		if (!TextUtils.isEmpty(pos)) {
			TagCoordPos[] tmp = TagCoordPos.values();
			for (int i = 0; i < tmp.length; i++) {
				if (pos.compareToIgnoreCase(tmp[i].toString()) == 0) {
					mPos = tmp[i];
					return;
				}
			}
		}
		// Fallback when no side is given: a spot in the left half points left, so 0.3 gives left,
		// while 0.5 and above give right.
		if (xRelative < 0.5) {
			mPos = TagCoordPos.left;
		} else {
			mPos = TagCoordPos.right;
		}
	}

	private String PointCoordToString() {
		// Relative values are rebuilt from the absolute pixels and the range first, so the output
		// follows the latest on-screen position.
		calRelativeCoord();
		return xRelative + "," + yRelative;
	}

	private void setPointCoord(String coord) {
		if (!TextUtils.isEmpty(coord)) {
			String tmp[] = coord.split(",");
			// With fewer than two comma parts the coordinates stay as they were, and any parts
			// after the second are ignored; "0.25,0.8" gives 0.25 and 0.8. Non-numeric parts make
			// Float.parseFloat throw NumberFormatException, and absolute coordinates are not
			// recomputed here.
			if (tmp!=null&&tmp.length >= 2) {
				xRelative = Float.parseFloat(tmp[0]);
				yRelative = Float.parseFloat(tmp[1]);
			}
		}
	}
	
	public TagItem Clone(){
		// The range and both coordinate forms are copied field by field, so the copy needs no
		// recalculation.
		TagItem item=new TagItem();
		item.mId = mId;
		item.mName = mName;
		item.mPos = mPos;
		item.mType = mType;
		
		item.mWrapContentWidth = mWrapContentWidth;
		item.mWrapContentWidthTextView = mWrapContentWidthTextView;
		item.rHeight = rHeight;
		item.rWidth = rWidth;
		item.xAbsolute = xAbsolute;
		item.yAbsolute = yAbsolute;
		item.xRelative = xRelative;
		item.yRelative = yRelative;
		return item;
	}
	
	public TagItem Clone2SwapPos(){
		TagItem item=Clone();
		if(item.getCoordPos()==TagCoordPos.left){
			item.setCoordPos(TagCoordPos.right);
		}else{
			item.setCoordPos(TagCoordPos.left);
		}
		return item;
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		if (data != null) {
			mId = data.optString("id");
			mName = data.optString("name");
			matchType(data.optString("type"));
			// This runs before setPointCoord, so the side fallback compares the xRelative value
			// held before this call.
			setPointCoordPos(data.optString("pointpos"));
			setPointCoord(data.optString("pointcoord"));
			mGypsiituingUrl=data.optString("url");
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject data=new JSONObject();
		data.put("id",TextUtils.isEmpty(mId) ? "" : mId);
		data.put("name", mName);
		data.put("type", mType.toString());
		data.put("pointcoord", PointCoordToString());
		data.put("pointpos", mPos.toString());
		data.put("url", mGypsiituingUrl==null ? "" : mGypsiituingUrl);
		return data;
	}
}
