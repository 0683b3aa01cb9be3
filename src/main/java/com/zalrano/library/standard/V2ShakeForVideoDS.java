/*
 * Holds the shake-screen reply: the number of shakes left, the text shown in each state and two
 * button-visibility flags. convert reads every field from the JSON, and reconvert writes them back
 * under the same keys.
 */
package com.zalrano.library.standard;

import com.zalrano.data.JSONObjectConversionable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of v2_wave_getnumber: shakes left today and the texts and buttons the shake screen shows.
 */
public class V2ShakeForVideoDS implements JSONObjectConversionable {

	public interface KEY {
		String NUMBER = "number";
		String RES_NUMBER = "res_number";
		String RES_NUMBER_EMPTY = "res_number_empty";
		String RES_WAVE = "res_wave";
		String RES_TITLE = "res_title";
		String RES_REWAVE = "res_rewave";
		String RES_SUBMIT = "res_submit";
		String RES_SUBMIT_SUCCESS = "res_submit_success";
		String SHOW_BTN_REWAVE = "show_btn_rewave";
		String SHOW_BTN_SUBMIT = "show_btn_submit";
	}

	public int iNumber;
	public String sResNumber;
	public String sResNumberEmpty;
	public String sResWave;
	public String sResTitle;
	public String sResReWave;
	public String sResSumbit;
	public String sResSumbmitSuccess;
	public boolean bShowBtnRewave;
	public boolean bShowBtnSubmit;

	@Override
	public void convert(JSONObject o) throws JSONException {
		// A null object leaves every field unchanged; otherwise a missing number becomes 0, a
		// missing text an empty string and a missing flag false.
		if (o != null) {
			iNumber = o.optInt(KEY.NUMBER);
			sResNumber = o.optString(KEY.RES_NUMBER);
			sResNumberEmpty = o.optString(KEY.RES_NUMBER_EMPTY);
			sResWave = o.optString(KEY.RES_WAVE);
			sResTitle = o.optString(KEY.RES_TITLE);
			sResReWave = o.optString(KEY.RES_REWAVE);
			sResSumbit = o.optString(KEY.RES_SUBMIT);
			sResSumbmitSuccess = o.optString(KEY.RES_SUBMIT_SUCCESS);
			// optBoolean also accepts the strings "true" and "false" in any letter case.
			bShowBtnRewave = o.optBoolean(KEY.SHOW_BTN_REWAVE);
			bShowBtnSubmit = o.optBoolean(KEY.SHOW_BTN_SUBMIT);
		}
	}

	@Override
	public JSONObject reconvert() throws JSONException {
		JSONObject o = new JSONObject();
		// All ten keys are written, except that a null text is dropped, because put with null
		// removes the key.
		o.put(KEY.NUMBER, iNumber);
		o.put(KEY.RES_NUMBER, sResNumber);
		o.put(KEY.RES_NUMBER_EMPTY, sResNumberEmpty);
		o.put(KEY.RES_WAVE, sResWave);
		o.put(KEY.RES_TITLE, sResTitle);
		o.put(KEY.RES_REWAVE, sResReWave);
		o.put(KEY.RES_SUBMIT, sResSumbit);
		o.put(KEY.RES_SUBMIT_SUCCESS, sResSumbmitSuccess);
		o.put(KEY.SHOW_BTN_REWAVE, bShowBtnRewave);
		o.put(KEY.SHOW_BTN_SUBMIT, bShowBtnSubmit);
		return o;
	}
}
