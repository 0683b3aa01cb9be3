/*
 * Adds text styling to a WaterMark: alignment, background, text and shadow colours, text size,
 * shadow blur and offset, an editable flag, default content and a text style. convert calls the
 * parent first and then reads these from a nested "textdata" object. It turns "a,r,g,b" colour
 * strings into packed ARGB ints and a "radius,x,y" shadow string into three floats. reconvert
 * writes the reverse strings and marks the object as type "text", and the parcel methods chain to
 * the parent before moving these fields in one fixed order.
 */
package com.zalrano.library.standard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextWaterMark
extends WaterMark {

	/** 对齐方式 **/
	private String align;
	/** 背景颜色 (ARGB)**/
	private int bgcolor = 0;
	/**
	 * Packed ARGB int as built by getIntColor, or 0 when the JSON string is missing or malformed.
	 */
	private int textcolor = 0;
	/** 字号 **/
	private float textsize = 0;
	/** 阴影颜色 **/
	private int shadowcolor;
	private float shadowradius = 0;        // 阴影模糊系数 
	private float shadowX = 0;             // 阴影x方向距离中心的距离
	private float shadowY = 0;             // 阴影y方向距离中心的距离
	/** 是否可编辑 **/
	private int canedit = 0;               // 是否可编辑
	/** 默认内容 **/
	private String content = "";               // 默认内容
	/** 字号的字体样式 **/
	private String textstyle;

	public TextWaterMark() {
	}

	public String toString() {
		String super_str = super.toString();
		String content_str = this.content;
		String color_str = new StringBuilder(Integer.toHexString(bgcolor))
		.append(" ").append(Integer.toHexString(textcolor)).toString();
		String view_str = new StringBuilder().append(this.canedit).append(" ")
		.append(this.textsize).append(" ")
		.append(this.textstyle).append(" ")
		.append(this.align).toString();
		String shadow_str = new StringBuilder("shadow:")
		.append(this.shadowradius).append(" ")
		.append(this.shadowX).append(" ")
		.append(this.shadowY).append(" ")
		.append(this.shadowcolor).toString();
		StringBuilder sb = new StringBuilder();
		
		sb.append("Text water mark \n ").append(super_str)
		  .append("\n\t").append(content_str)
		  .append("\n\t").append(color_str)
		  .append("\n\t").append(view_str)
		  .append("\n\t").append(shadow_str);
		
		
		return sb.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields come first, so the Parcel constructor must call super(source) before
		// reading these.
		super.writeToParcel(dest, flags);
		dest.writeString(this.align);
		dest.writeInt(this.bgcolor);
		dest.writeInt(this.textcolor);
		dest.writeFloat(this.textsize);
		
		// Shadow colour, X, Y, radius is the order the constructor reads; changing one side alone
		// shifts every later value.
		dest.writeInt(this.shadowcolor);
		dest.writeFloat(this.shadowX);
		dest.writeFloat(this.shadowY);
		dest.writeFloat(this.shadowradius);
		
		dest.writeInt(this.canedit);
		dest.writeString(this.content);
		dest.writeString(this.textstyle);
	}
	
	public TextWaterMark(Parcel source) {
		super(source);
		
		this.align = source.readString();
		this.bgcolor = source.readInt();
		this.textcolor = source.readInt();
		this.textsize = source.readFloat();
		
		this.shadowcolor   = source.readInt();
		this.shadowX       = source.readFloat();
		this.shadowY       = source.readFloat();
		this.shadowradius  = source.readFloat();
		
		this.canedit = source.readInt();
		this.content = source.readString();
		this.textstyle = source.readString();
	}
	
	 public final static Creator<TextWaterMark> CREATOR = new Creator<TextWaterMark>() {
		 @Override
		 public TextWaterMark[] newArray(int size) {
			 return new TextWaterMark[size];
		 }
		 @Override
		 public TextWaterMark createFromParcel(Parcel source) {
			 return new TextWaterMark(source);
		 }
	 };
	 
	 /** 
	  * 解析
	  * @throws JSONException 
	  **/
	 public void convert(JSONObject jo)
             throws JSONException {
		 super.convert(jo);
		 
		 // The input must carry a textdata object, since its fields are read without a null check.
		 JSONObject td = jo.optJSONObject("textdata");
		 this.align     = td.optString("align");
		 this.bgcolor   = this.getIntColor(td.optString("bgcolor"));
		 this.textcolor = this.getIntColor(td.optString("textcolor"));
		 // A missing textsize gives NaN from optDouble, which stays NaN as a float.
		 this.textsize  = (float) td.optDouble("textsize");
		 
		 this.shadowcolor = this.getIntColor(td.optString("shadowcolor"));
		 // When shadow is missing or has the wrong number of parts, the shadow floats keep their
		 // previous values, which are 0 on a fresh object.
		 this.setShadow(td);
		 
		 this.canedit   = td.optInt("canedit");
		 this.content   = td.optString("content");
		 this.textstyle = td.optString("textstyle");
	 }
	 
	 /***
	  * 序列化
	  **/
	 public JSONObject reconvert()
	 throws JSONException {
		 JSONObject jo = super.reconvert();
		 
		 // Adds the type to the object built by the parent.
		 jo.put("type", "text");
		 
		 JSONObject td = new JSONObject();
		 td.put("align", this.align);
		 td.put("bgcolor", this.changeARGBColor(this.bgcolor));
		 td.put("textcolor", this.changeARGBColor(this.textcolor));
		 td.put("textsize", this.textsize);
		 
		 td.put("shadowcolor", this.changeARGBColor(this.shadowcolor));
		 // Written as one "radius,x,y" string, the form setShadow reads back.
		 td.put("shadow", this.changeARGBShadow(this.shadowradius, this.shadowX, this.shadowY));
		 
		 td.put("canedit", this.canedit);
		 td.put("content", this.content);
		 td.put("textstyle", this.textstyle);
		 
		 jo.put("textdata", td);
		 
		 return jo;
	 }

	public String getTextstyle() {
		return this.textstyle;
	}

	public String getAlign() {
		return this.align;
	}

	public int getBgColor() {
		return this.bgcolor;
	}
	
	public int getTextColor() {
		return this.textcolor;
	}
	
	public int getShadowColor() {
		return this.shadowcolor;
	}

	public float getTextSize() {
		return this.textsize;
	}

	public float getShadowradius() {
		return this.shadowradius;
	}

	public float getShadowX() {
		return this.shadowX;
	}

	public float getShadowY() {
		return this.shadowY;
	}

	public int getCanedit() {
		return this.canedit;
	}

	public String getContent() {
		return this.content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	private void setShadow(JSONObject td) {
		String shadow = td.optString("shadow");
		if (!TextUtils.isEmpty(shadow)) {
			// Exactly three comma-separated parts are needed; any other count leaves the shadow
			// fields unchanged.
			String[] cs = shadow.trim().split(",");
			if (cs != null && cs.length == 3) {
				try {
				  // Assigned one by one, so a bad second value still leaves the radius from the
				  // first part set.
				  this.shadowradius = Float.parseFloat(cs[0]);
				  this.shadowX      = Float.parseFloat(cs[1]);
				  this.shadowY      = Float.parseFloat(cs[2]);
				} catch (Exception e) {
				}
			}
		}
	}
	
	private String changeARGBShadow(float shadowradius, float x, float y) {
		return new StringBuilder().append(shadowradius).append(",")
		       .append(x).append(",")
		       .append(y).toString();
	}
	
	/**
	 * Returns 0 for empty, wrongly sized or unparsable input. Alpha is a fraction scaled to 0-255,
	 * and each channel is masked to 8 bits. For example, "0.5,255,128,0" gives alpha (int)127.5 =
	 * 127, so 0x7FFF8000. Integer.parseInt rejects spaces, so "0.5, 255, 128, 0" yields 0.
	 */
	private int getIntColor(String color) {
		int i = 0;
		if (!TextUtils.isEmpty(color)) {
			try {
				String[] cs = color.trim().split(",");
			    if (cs != null && cs.length == 4) {
					int a = ((int)(Float.parseFloat(cs[0]) * 0xFF)) & 0xFF;
					int r = Integer.parseInt(cs[1]) & 0xFF;
					int g = Integer.parseInt(cs[2]) & 0xFF;
					int b = Integer.parseInt(cs[3]) & 0xFF;
					i = (a << 24) | (r << 16) | (g << 8) | b;
			    }
			} catch (Exception e) {
				
			}
		}
		return i;
	}
	
	/**
	 * Inverse of getIntColor: 0x7FFF8000 gives alpha 127/255 = 0.49803922, so the text is
	 * "0.49803922,255,128,0" and a round trip may not return the exact alpha string.
	 */
	private String changeARGBColor(int color) {
		StringBuilder str = new StringBuilder();
		
		// The mask after the shift removes sign extension, so an alpha above 127 stays positive.
		int a = (color >> 24) &0xFF;
		int r = (color >> 16) &0xFF;
		int g = (color >> 8) &0xFF;
		int b = color & 0xFF;
		
		float a_f = a / (float) 255;
		str.append(a_f).append(",")
		   .append(r)
		   .append(",")
		   .append(g)
		   .append(",")
		   .append(b);
		
		return str.toString();
	}
}
