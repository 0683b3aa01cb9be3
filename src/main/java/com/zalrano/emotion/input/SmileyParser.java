/*
 * Turns emoticon token text into inline images in Android text, and supplies the per-page data for
 * an emoticon picker grid. One lazily created shared instance reads each token string from
 * resources, maps it to its inline drawable and compiles all tokens into a single regex
 * alternation. The addSmileySpans overloads scan text with that pattern, look each match up in the
 * map and attach an ImageSpan over it. The page methods index the static Emos table directly, 27
 * entries per page, and do not use the map.
 */
package com.zalrano.emotion.input;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zalrano.activity.R;
import com.zalrano.util.Program;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	private final String TAG = "SmileyParser";
	
	/**
	 * Each row holds the token's string resource, the drawable drawn inline in text (column 1) and
	 * the drawable returned for the picker grid (column 2). Row order fixes grid placement: row i
	 * appears on page i / 27 at position i % 27. There are 139 rows, 64 in the first group and 75
	 * in the second.
	 */
	public static final int[][] Emos = new int[][]{
		{R.string.TKN_emo_im_a_01,R.drawable.s_a01,R.drawable._a01},
		{R.string.TKN_emo_im_a_02,R.drawable.s_a02,R.drawable._a02},
		{R.string.TKN_emo_im_a_03,R.drawable.s_a03,R.drawable._a03},
		{R.string.TKN_emo_im_a_04,R.drawable.s_a04,R.drawable._a04},
		{R.string.TKN_emo_im_a_05,R.drawable.s_a05,R.drawable._a05},
		{R.string.TKN_emo_im_a_06,R.drawable.s_a06,R.drawable._a06},
		{R.string.TKN_emo_im_a_07,R.drawable.s_a07,R.drawable._a07},
		{R.string.TKN_emo_im_a_08,R.drawable.s_a08,R.drawable._a08},
		{R.string.TKN_emo_im_a_09,R.drawable.s_a09,R.drawable._a09},
		{R.string.TKN_emo_im_a_10,R.drawable.s_a10,R.drawable._a10},		
		{R.string.TKN_emo_im_a_11,R.drawable.s_a11,R.drawable._a11},
		{R.string.TKN_emo_im_a_12,R.drawable.s_a12,R.drawable._a12},
		{R.string.TKN_emo_im_a_13,R.drawable.s_a13,R.drawable._a13},
		{R.string.TKN_emo_im_a_14,R.drawable.s_a14,R.drawable._a14},
		{R.string.TKN_emo_im_a_15,R.drawable.s_a15,R.drawable._a15},
		{R.string.TKN_emo_im_a_16,R.drawable.s_a16,R.drawable._a16},
		{R.string.TKN_emo_im_a_17,R.drawable.s_a17,R.drawable._a17},
		{R.string.TKN_emo_im_a_18,R.drawable.s_a18,R.drawable._a18},
		{R.string.TKN_emo_im_a_19,R.drawable.s_a19,R.drawable._a19},
		{R.string.TKN_emo_im_a_20,R.drawable.s_a20,R.drawable._a20},
		{R.string.TKN_emo_im_a_21,R.drawable.s_a21,R.drawable._a21},
		{R.string.TKN_emo_im_a_22,R.drawable.s_a22,R.drawable._a22},
		{R.string.TKN_emo_im_a_23,R.drawable.s_a23,R.drawable._a23},
		{R.string.TKN_emo_im_a_24,R.drawable.s_a24,R.drawable._a24},
		{R.string.TKN_emo_im_a_25,R.drawable.s_a25,R.drawable._a25},
		{R.string.TKN_emo_im_a_26,R.drawable.s_a26,R.drawable._a26},
		{R.string.TKN_emo_im_a_27,R.drawable.s_a27,R.drawable._a27},
		{R.string.TKN_emo_im_a_28,R.drawable.s_a28,R.drawable._a28},
		{R.string.TKN_emo_im_a_29,R.drawable.s_a29,R.drawable._a29},
		{R.string.TKN_emo_im_a_30,R.drawable.s_a30,R.drawable._a30},
		{R.string.TKN_emo_im_a_31,R.drawable.s_a31,R.drawable._a31},
		{R.string.TKN_emo_im_a_32,R.drawable.s_a32,R.drawable._a32},
		{R.string.TKN_emo_im_a_33,R.drawable.s_a33,R.drawable._a33},
		{R.string.TKN_emo_im_a_34,R.drawable.s_a34,R.drawable._a34},
		{R.string.TKN_emo_im_a_35,R.drawable.s_a35,R.drawable._a35},
		{R.string.TKN_emo_im_a_36,R.drawable.s_a36,R.drawable._a36},
		{R.string.TKN_emo_im_a_37,R.drawable.s_a37,R.drawable._a37},
		{R.string.TKN_emo_im_a_38,R.drawable.s_a38,R.drawable._a38},
		{R.string.TKN_emo_im_a_39,R.drawable.s_a39,R.drawable._a39},
		{R.string.TKN_emo_im_a_40,R.drawable.s_a40,R.drawable._a40},
		{R.string.TKN_emo_im_a_41,R.drawable.s_a41,R.drawable._a41},
		{R.string.TKN_emo_im_a_42,R.drawable.s_a42,R.drawable._a42},
		{R.string.TKN_emo_im_a_43,R.drawable.s_a43,R.drawable._a43},
		{R.string.TKN_emo_im_a_44,R.drawable.s_a44,R.drawable._a44},
		{R.string.TKN_emo_im_a_45,R.drawable.s_a45,R.drawable._a45},
		{R.string.TKN_emo_im_a_46,R.drawable.s_a46,R.drawable._a46},
		{R.string.TKN_emo_im_a_47,R.drawable.s_a47,R.drawable._a47},
		{R.string.TKN_emo_im_a_48,R.drawable.s_a48,R.drawable._a48},
		{R.string.TKN_emo_im_a_49,R.drawable.s_a49,R.drawable._a49},
		{R.string.TKN_emo_im_a_50,R.drawable.s_a50,R.drawable._a50},
		{R.string.TKN_emo_im_a_51,R.drawable.s_a51,R.drawable._a51},
		{R.string.TKN_emo_im_a_52,R.drawable.s_a52,R.drawable._a52},
		{R.string.TKN_emo_im_a_53,R.drawable.s_a53,R.drawable._a53},
		{R.string.TKN_emo_im_a_54,R.drawable.s_a54,R.drawable._a54},
		{R.string.TKN_emo_im_a_55,R.drawable.s_a55,R.drawable._a55},
		{R.string.TKN_emo_im_a_56,R.drawable.s_a56,R.drawable._a56},
		{R.string.TKN_emo_im_a_57,R.drawable.s_a57,R.drawable._a57},
		{R.string.TKN_emo_im_a_58,R.drawable.s_a58,R.drawable._a58},
		{R.string.TKN_emo_im_a_59,R.drawable.s_a59,R.drawable._a59},
		{R.string.TKN_emo_im_a_60,R.drawable.s_a60,R.drawable._a60},
		{R.string.TKN_emo_im_a_61,R.drawable.s_a61,R.drawable._a61},
		{R.string.TKN_emo_im_a_62,R.drawable.s_a62,R.drawable._a62},
		{R.string.TKN_emo_im_a_63,R.drawable.s_a63,R.drawable._a63},
		{R.string.TKN_emo_im_a_64,R.drawable.s_a64,R.drawable._a64},
		{R.string.TKN_emo_im_01,R.drawable.s_01,R.drawable._01},
		{R.string.TKN_emo_im_02,R.drawable.s_02,R.drawable._02},
		{R.string.TKN_emo_im_03,R.drawable.s_03,R.drawable._03},
		{R.string.TKN_emo_im_04,R.drawable.s_04,R.drawable._04},
		{R.string.TKN_emo_im_05,R.drawable.s_05,R.drawable._05},
		{R.string.TKN_emo_im_06,R.drawable.s_06,R.drawable._06},
		{R.string.TKN_emo_im_07,R.drawable.s_07,R.drawable._07},
		{R.string.TKN_emo_im_08,R.drawable.s_08,R.drawable._08},
		{R.string.TKN_emo_im_09,R.drawable.s_09,R.drawable._09},
		{R.string.TKN_emo_im_10,R.drawable.s_10,R.drawable._10},
		{R.string.TKN_emo_im_11,R.drawable.s_11,R.drawable._11},
		{R.string.TKN_emo_im_12,R.drawable.s_12,R.drawable._12},
		{R.string.TKN_emo_im_13,R.drawable.s_13,R.drawable._13},
		{R.string.TKN_emo_im_14,R.drawable.s_14,R.drawable._14},
		{R.string.TKN_emo_im_15,R.drawable.s_15,R.drawable._15},
		{R.string.TKN_emo_im_16,R.drawable.s_16,R.drawable._16},
		{R.string.TKN_emo_im_17,R.drawable.s_17,R.drawable._17},
		{R.string.TKN_emo_im_18,R.drawable.s_18,R.drawable._18},
		{R.string.TKN_emo_im_19,R.drawable.s_19,R.drawable._19},
		{R.string.TKN_emo_im_20,R.drawable.s_20,R.drawable._20},
		{R.string.TKN_emo_im_21,R.drawable.s_21,R.drawable._21},
		{R.string.TKN_emo_im_22,R.drawable.s_22,R.drawable._22},
		{R.string.TKN_emo_im_23,R.drawable.s_23,R.drawable._23},
		{R.string.TKN_emo_im_24,R.drawable.s_24,R.drawable._24},
		{R.string.TKN_emo_im_25,R.drawable.s_25,R.drawable._25},
		{R.string.TKN_emo_im_26,R.drawable.s_26,R.drawable._26},
		{R.string.TKN_emo_im_27,R.drawable.s_27,R.drawable._27},
		{R.string.TKN_emo_im_28,R.drawable.s_28,R.drawable._28},
		{R.string.TKN_emo_im_29,R.drawable.s_29,R.drawable._29},
		{R.string.TKN_emo_im_30,R.drawable.s_30,R.drawable._30},
		{R.string.TKN_emo_im_31,R.drawable.s_31,R.drawable._31},
		{R.string.TKN_emo_im_32,R.drawable.s_32,R.drawable._32},
		{R.string.TKN_emo_im_33,R.drawable.s_33,R.drawable._33},
		{R.string.TKN_emo_im_34,R.drawable.s_34,R.drawable._34},
		{R.string.TKN_emo_im_35,R.drawable.s_35,R.drawable._35},
		{R.string.TKN_emo_im_36,R.drawable.s_36,R.drawable._36},
		{R.string.TKN_emo_im_37,R.drawable.s_37,R.drawable._37},
		{R.string.TKN_emo_im_38,R.drawable.s_38,R.drawable._38},
		{R.string.TKN_emo_im_39,R.drawable.s_39,R.drawable._39},
		{R.string.TKN_emo_im_40,R.drawable.s_40,R.drawable._40},
		{R.string.TKN_emo_im_41,R.drawable.s_41,R.drawable._41},
		{R.string.TKN_emo_im_42,R.drawable.s_42,R.drawable._42},
		{R.string.TKN_emo_im_43,R.drawable.s_43,R.drawable._43},
		{R.string.TKN_emo_im_44,R.drawable.s_44,R.drawable._44},
		{R.string.TKN_emo_im_45,R.drawable.s_45,R.drawable._45},
		{R.string.TKN_emo_im_46,R.drawable.s_46,R.drawable._46},
		{R.string.TKN_emo_im_47,R.drawable.s_47,R.drawable._47},
		{R.string.TKN_emo_im_48,R.drawable.s_48,R.drawable._48},
		{R.string.TKN_emo_im_49,R.drawable.s_49,R.drawable._49},
		{R.string.TKN_emo_im_50,R.drawable.s_50,R.drawable._50},
		{R.string.TKN_emo_im_51,R.drawable.s_51,R.drawable._51},
		{R.string.TKN_emo_im_52,R.drawable.s_52,R.drawable._52},
		{R.string.TKN_emo_im_53,R.drawable.s_53,R.drawable._53},
		{R.string.TKN_emo_im_54,R.drawable.s_54,R.drawable._54},
		{R.string.TKN_emo_im_55,R.drawable.s_55,R.drawable._55},
		{R.string.TKN_emo_im_56,R.drawable.s_56,R.drawable._56},
		{R.string.TKN_emo_im_57,R.drawable.s_57,R.drawable._57},
		{R.string.TKN_emo_im_58,R.drawable.s_58,R.drawable._58},
		{R.string.TKN_emo_im_59,R.drawable.s_59,R.drawable._59},
		{R.string.TKN_emo_im_60,R.drawable.s_60,R.drawable._60},
		{R.string.TKN_emo_im_61,R.drawable.s_61,R.drawable._61},
		{R.string.TKN_emo_im_62,R.drawable.s_62,R.drawable._62},
		{R.string.TKN_emo_im_63,R.drawable.s_63,R.drawable._63},
		{R.string.TKN_emo_im_64,R.drawable.s_64,R.drawable._64},
		{R.string.TKN_emo_im_65,R.drawable.s_65,R.drawable._65},
		{R.string.TKN_emo_im_66,R.drawable.s_66,R.drawable._66},
		{R.string.TKN_emo_im_67,R.drawable.s_67,R.drawable._67},
		{R.string.TKN_emo_im_68,R.drawable.s_68,R.drawable._68},
		{R.string.TKN_emo_im_69,R.drawable.s_69,R.drawable._69},
		{R.string.TKN_emo_im_70,R.drawable.s_70,R.drawable._70},
		{R.string.TKN_emo_im_71,R.drawable.s_71,R.drawable._71},
		{R.string.TKN_emo_im_72,R.drawable.s_72,R.drawable._72},
		{R.string.TKN_emo_im_73,R.drawable.s_73,R.drawable._73},
		{R.string.TKN_emo_im_74,R.drawable.s_74,R.drawable._74},
		{R.string.TKN_emo_im_75,R.drawable.s_75,R.drawable._75}
	};
	
	/** 
	 * calculate how many pages of UI emotion TextViews should have,
	 * one page TextViews contain 27 items. 
	 */
	private static final int PAGE_EMOTION_COUNT = 27;
	/**
	 * Ceiling division of the row count by the page size: 139 / 27 = 5 with remainder 4, so one
	 * more page is added, giving 6.
	 */
	public static final int DEFAULT_EMOTION_PAGE_COUNT = 
		Emos.length/PAGE_EMOTION_COUNT + (Emos.length%PAGE_EMOTION_COUNT != 0?1:0);
	
	private final Context mContext;
	/**
	 * Keys are the token strings read from resources and values are column 1 drawables. The regex
	 * is built from these keys, so every match it finds has an entry here.
	 */
	private final HashMap<String, Integer> mSmileyToRes;
	private final Pattern mPattern;
	/**
	 * Created on the first getInstance call and reset to null by releaseSelf.
	 */
	private static SmileyParser sInstance;
	
	/**
	 * The order matters: mContext must be set before buildSmileyToRes reads string resources, and
	 * the map must exist before buildPattern reads its key set.
	 */
	private SmileyParser() {
		mContext = Program.getInstance().getApplicationContext();
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}
	
	/**
	 * Builds the instance on the first call and reuses it afterwards; after releaseSelf the next
	 * call builds a fresh map and pattern.
	 */
	public static SmileyParser getInstance(){
		if(sInstance==null)
			sInstance = new SmileyParser();
		return sInstance;	
	}
	
	/**
	 * Empties the shared instance's map and drops the instance, so a later getInstance reloads
	 * everything from resources.
	 */
	public static void releaseSelf(){
		if(sInstance!=null){
			sInstance.clear();
			sInstance = null;
		}
	}
	
	private void clear(){
		if(mSmileyToRes!=null)
			mSmileyToRes.clear();
	}
	
	/**
	 * The map is sized to the row count. If two rows resolve to the same token text, the later
	 * row's put replaces the earlier drawable, leaving fewer keys than rows.
	 */
	private HashMap<String, Integer> buildSmileyToRes(){
		final int smileLength = Emos.length;
		final HashMap<String, Integer> smileyToRes =
			new HashMap<String, Integer>(smileLength);
		
		for (int i = 0; i < smileLength; i++) {
			final String smileCodeStr = mContext.getResources().getString(Emos[i][0]);
			smileyToRes.put(smileCodeStr, Emos[i][1]);
		}
		return smileyToRes;
	}
	
	private Pattern buildPattern(){
		final int smileLength = Emos.length;
		// Alternatives follow the HashMap's key order, which HashMap does not define. A regex
		// alternation tries its branches left to right, so when one token is a prefix of another,
		// which one matches is decided by that order.
		final Set<String> mSmileyTexts = mSmileyToRes.keySet();
		final StringBuilder patternString = new StringBuilder(smileLength*3);
		
		/*
		 * build up the regex string for input
		 */
		patternString.append('(');
		for(String s : mSmileyTexts){
			// Quoting makes each token match literally, so regex metacharacters such as
			// parentheses or brackets in a token need no escaping.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')'. For tokens "a" and "b" the builder holds
		// "(\Qa\E|\Qb\E|" and becomes "(\Qa\E|\Qb\E)". This needs at least one key; the non-empty
		// Emos table always supplies one.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		
		return Pattern.compile(patternString.toString());
	}
	
	/**
	 * Leaves the input unchanged and returns a new SpannableStringBuilder copy carrying the spans.
	 * Matching runs on the original text, and the offsets still fit because the copy has the same
	 * characters. These spans use ImageSpan's default alignment, not baseline.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = mPattern.matcher(text);
		while(matcher.find()){
			// Unboxing cannot fail here: the pattern matches only strings that are keys of this
			// map.
			final int resId = mSmileyToRes.get(matcher.group());
			// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the token outside the
			// image span.
			builder.setSpan(new ImageSpan(mContext, resId), 
					matcher.start(),matcher.end(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return builder;
	}
	
	/**
	 * Adds baseline-aligned spans directly to the caller's Spannable and returns that same object,
	 * so no copy is made.
	 */
	public CharSequence addSmileySpans(Spannable text) {
		final Matcher matcher = mPattern.matcher(text);
		while(matcher.find()){
			final int resId = mSmileyToRes.get(matcher.group());
			text.setSpan(new ImageSpan(mContext, resId, ImageSpan.ALIGN_BASELINE), 
					matcher.start(),
					matcher.end(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return text;
	}
	
	/**
	 * Adds the same baseline-aligned spans in place as the overload above, but reports whether
	 * anything matched. For example, it returns true for text holding one token and false for text
	 * holding none.
	 */
	public boolean addSmileySpans(float maxHeight, Spannable text) {
		boolean hasSmiley = false;
		final Matcher matcher = mPattern.matcher(text);
		while(matcher.find()){
			hasSmiley = true;
			final int resId = mSmileyToRes.get(matcher.group());
			text.setSpan(new ImageSpan(mContext, resId, ImageSpan.ALIGN_BASELINE), 
					matcher.start(),
					matcher.end(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return hasSmiley;
	}


	/**
	 * Only looks for a first occurrence and adds no spans; any token anywhere in the text makes it
	 * return true.
	 */
	public boolean hasTheEmotion(CharSequence charSequence){
		final Matcher matcher = mPattern.matcher(charSequence);
		return matcher.find();
	}
	/**
	 * Returns the parser's own map, not a copy, so changes a caller makes to it also change the
	 * lookups done by addSmileySpans.
	 */
	public HashMap<String, Integer> getmSmileyToRes() {
		return mSmileyToRes;
	}
	
	/**
	 * Every page returns 27 while it is fully covered by the table. With 139 rows, page 4 needs 5
	 * * 27 = 135 <= 139 and returns 27. Page 5 needs 162 > 139 and returns 139 % 27 = 4.
	 */
	public int getEmotionCountInPages(int pageLocation){
		if((pageLocation + 1) * PAGE_EMOTION_COUNT <= Emos.length){
			return PAGE_EMOTION_COUNT;
		}
		return Emos.length % PAGE_EMOTION_COUNT;
	}	
	
	/**
	 * The row index is pageLocation * 27 + position. For example, page 5 position 3 gives 138, the
	 * last row, and its column 2 drawable is returned. Position 4 gives 139, which is past the
	 * table, so the method returns 0.
	 */
	public int getEmotionDrawableId(int pageLocation,int position){
		//get the location of all emotion icons
		int location = position + pageLocation * PAGE_EMOTION_COUNT;
		if(location>=Emos.length)
			return 0;
		return Emos[location][2];
	}
	/**
	 * Uses the same index as getEmotionDrawableId but returns column 0, the token's string
	 * resource, so a picker can turn a grid cell back into token text. An index past the last row
	 * gives 0.
	 */
	public int getEmotionResourceID(int pageLocation,int position){
		//get the location of all emotion icons
		int location = position + pageLocation * PAGE_EMOTION_COUNT;
		if(location>=Emos.length)
			return 0;
		return Emos[location][0];
	}
}
