/*
 * Fills mList with V2MessageRemindPraiseDS entries after the base class has read the page's own
 * fields.
 */
package com.zalrano.library.standard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of reminders (praise, @, comment notices, notices): V2MessageRemindPraiseDS entries under "list".
 */
public class V2MessageListDS extends V2ListBaseClass {

	public ArrayList<V2MessageRemindPraiseDS> mList = new ArrayList<V2MessageRemindPraiseDS>();

	public V2MessageListDS() {
	}

	@Override
	public List<?> getList() {
		return mList;
	}

	@Override
	public void convert(JSONObject data) throws JSONException {
		super.convert(data);
		JSONArray array = data.optJSONArray(KEY.LIST);
		// Without a list array nothing changes. With one, a refresh clears the old entries first
		// and a next page appends; entries that are not objects are skipped.
		if (array != null) {
			if (isRefresh())
				mList.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					mList.add(new V2MessageRemindPraiseDS(o));
				}
			}
		}
	}
}
