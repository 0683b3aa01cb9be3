/*
 * Supplies two local tag lists for picture search, hot tags and recently entered tags, both read
 * from SharedDatabase without any network call. Each provider loads a JSON array in
 * requestDataFromDataBase and reports through its tracer robot whether data was found. It then
 * copies the strings into its own list in assembleData. The recent-tag provider also records new
 * tags, moving repeats to the front, and can write the list back as a JSON array string.
 */
package com.zalrano.model.pictures;

import android.text.TextUtils;

import com.zalrano.data.SharedDatabase;
import com.zalrano.model.DataProviderBaseClass;
import com.zalrano.oldmodel.JsonRpcModel;
import com.zalrano.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchPicModel extends JsonRpcModel {

	public HotTagDataProvider getHotTagDataProvider() {
		return mHotTagDataProvider;
	}
	
	private HotTagDataProvider mHotTagDataProvider = new HotTagDataProvider(this);
	
	public class HotTagDataProvider extends DataProviderBaseClass {
		public HotTagDataProvider(JsonRpcModel model) {
			super(model);
		}

		JSONArray mJsonArray;
		private ArrayList<String> mHotTagList = new ArrayList<String>();

		@Override
		public void requestData(Object... params) {
			// Requests only consult the database; requestDataFromNetwork is left empty.
			requestDataFromDataBase(params);
		}
		
		 @Override
		public boolean requestDataFromDataBase(Object... params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("requestDataFromDataBase");
			mJsonArray = SharedDatabase.getInstance().getHotTagToJosnArray();
			if (Logger.isLoggingEnabled()) LoggerInfo("\t mJsonArray is "+mJsonArray);
			// An absent or empty array marks the data old without sending a state; the method
			// returns true either way.
			if (mJsonArray == null || mJsonArray.length() <= 0) {
				getTracerRobot().setDataStatusOld();
			} else {
				getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_GET_HOT_LABEL_SUCCESS);
			}
			return true;
		}
		
		public ArrayList<String> getTagList() {
			return mHotTagList;
		}

		@Override
		public void requestDataFromNetwork(Object... params) {
		}

		@Override
		public void assembleData(Object... params) {
			// The list is cleared first; a failing element stops the copy, leaving only the
			// strings read before it.
			mHotTagList.clear();
			try {
				if (mJsonArray != null) {
					for (int i = 0; i < mJsonArray.length(); i++) {
						mHotTagList.add( mJsonArray.getString(i) );
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void clearData() {
			if (mHotTagList != null) {
				mHotTagList.clear();
			}
		}
		
	}
	
	public RecentInputTagDataProvider getRecendInputDataProvider() {
		return mRecendInputDataProvider;
	}
	private RecentInputTagDataProvider mRecendInputDataProvider = new RecentInputTagDataProvider(this);
	public class RecentInputTagDataProvider extends DataProviderBaseClass {
		public RecentInputTagDataProvider(JsonRpcModel model) {super(model);}
		
		private ArrayList<String> mArrayList = new ArrayList<String>();
		public ArrayList<String> getTagList(){return mArrayList;}
		@Override
		public void requestDataFromNetwork(Object... params) {}

		@Override
		public boolean requestDataFromDataBase(Object... params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("requestDataFromDataBase");
			try {
				// Recent tags are stored as one JSON array string under this key.
				String jsonString = SharedDatabase.getInstance().getDBString("key_latest_input_label");
				if (Logger.isLoggingEnabled()) LoggerInfo("\t jsonString is "+jsonString);
				// A missing string or an empty array returns false with the data marked old; a
				// parse error is printed and the method still returns true.
				if (TextUtils.isEmpty(jsonString)) {
					getTracerRobot().setDataStatusOld();
					return false;
				}
				mJsonArray = new JSONArray(jsonString);
				if (Logger.isLoggingEnabled()) LoggerInfo("\t mJsonArray is "+mJsonArray);
				if (mJsonArray == null || mJsonArray.length() <= 0) {
					getTracerRobot().setDataStatusOld();
					return false;
				} else {
					getTracerRobot().setDataStatusNewAndSendState(JsonRpcState.SEVEN_GET_LATEST_SEARCH_LABEL_SUCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void requestData(Object... params) {
			requestDataFromDataBase(params);
		}

		JSONArray mJsonArray;
		@Override
		public void assembleData(Object... params) {
			mArrayList.clear();
			try {
				if (mJsonArray != null) {
					for (int i = 0; i < mJsonArray.length(); i++) {
						mArrayList.add( mJsonArray.getString(i) );
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void saveDataToDataBase(Object... params) {
			if (Logger.isLoggingEnabled()) LoggerInfo("saveDataToDataBase");
			try {
				String newTag = (String) params[0];
				if (Logger.isLoggingEnabled()) LoggerInfo("\t save "+newTag);
				// Removing first moves a repeated tag to the front instead of duplicating it:
				// saving "c" into [a,b,c,d,e] gives [c,a,b,d,e], while saving "f" drops "e" to
				// give [f,a,b,c,d].
				mArrayList.remove(newTag);
				if (!TextUtils.isEmpty(newTag) && !mArrayList.contains(newTag)) {
					// Keeps at most five recent tags, newest first
					if (mArrayList.size() == 5) {
						mArrayList.remove(4);
					} else if (mArrayList.size() > 5) {
						for (int i = 4, len = mArrayList.size(); i < len; i++) {
							mArrayList.remove(i);
						}
					}
					mArrayList.add(0,newTag);
				}
				// params[1] must be a Boolean; the list is written back only when it is true, so
				// other calls change memory alone.
				boolean isForceToDB = (Boolean) params[1];
				if (isForceToDB) {
					if (Logger.isLoggingEnabled()) LoggerInfo("\t save data to db ...");
					String toSave = new JSONArray(mArrayList).toString();
					if (Logger.isLoggingEnabled()) LoggerInfo("\t toSave is "+toSave);
					SharedDatabase.getInstance().setDB("key_latest_input_label",toSave );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void clearData() {
			if (mArrayList != null) {
				// A null tag skips the insert and forces a write, so the current list is saved to
				// the database before the in-memory copy is emptied.
				saveDataToDataBase(null,true);
				mArrayList.clear();
			}
		}
		
	}
	
	
	
}
