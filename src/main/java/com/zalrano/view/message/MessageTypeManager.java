/*
 * Builds small payloads keyed by message type. One is a Bundle holding only the type under the cmd
 * key. The other is a per-type array of 0/1 flags that callers can edit by position and then
 * serialize into a JSONArray.
 */
package com.zalrano.view.message;

import android.os.Bundle;

import com.zalrano.library.MessageType;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageTypeManager {
	public final static String KEY_CMD = "cmd";

	public static Bundle getBundleOnlyWithCmd(MessageType cmd){
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_CMD, cmd);
		return bundle;
	}
	

	
	
	public static class Filtrate {

		public final static byte FIRST = 0;
		public final static byte SECOND = 1;
		public final static byte THIRD = 2;
		public final static byte FOURTH = 3;
		public final static byte FIFTH = 4;
		public final static byte SIXTH = 5;
		public final static byte SEVENTH = 6;
		public final static byte EIGHTH = 7;
		public final static byte NINTH = 8;
		public final static byte TENTH = 9;
		public final static int FILTER_DISABLE = 0;
		public final static int FILTER_ENABLE = 1;
		private final int[] filtrate;

		public static Filtrate newInstance(MessageType type) {
			return new Filtrate(type);
		}

		/**
		 * Each listed type starts from its own eleven-entry flag array, and any other type gets
		 * all zeros except the last entry. The length is fixed here, so setArray positions must
		 * stay within 0 to 10 or Java throws ArrayIndexOutOfBoundsException.
		 */
		private Filtrate(MessageType type) {
			switch (type) {
			case ATSOMEONE:
				filtrate = new int[] {1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1};
				break;
			case NOTICE:
				filtrate = new int[] { 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1 };
				break;
			case COMMENT_NOTICE:
				filtrate = new int[] { 1, 1, 0, 1, 1, 1, 0, 1, 1, 1 , 0};
				break;
			case REMINED:
				filtrate = new int[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
				break;
			case PRAISE:
				filtrate = new int[] { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				break;
			default:
				filtrate = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
				break;
			}
		}

		/**
		 * Overwrites one flag in place, and later getJSONArray calls see the change. FIRST to
		 * TENTH address indices 0 to 9, and FILTER_ENABLE (1) and FILTER_DISABLE (0) match the
		 * values used in the defaults.
		 */
		public void setArray(byte pos, int value) {
			filtrate[pos] = value;
		}

		public JSONArray getJSONArray() {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < filtrate.length; i++) {
				try {
					// Sequential indices make put append in order. A JSONException is caught per
					// entry and only printed, so the loop still covers every position.
					jsonArray.put(i, filtrate[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonArray;
		}
	}
}
