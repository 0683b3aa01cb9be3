/*
 * Enumerates the social networks the app can link to: each constant fixes Android resource ids for
 * its logo and for its name, share, account and password texts, and carries mutable state for
 * bound and selected flags, an auth URL and English and Chinese names. Because each enum constant
 * is a single instance for the whole process, a setter called through any reference changes what
 * every other holder of that constant reads. The enum declares abstract setters that each constant
 * body implements the same way, and getThirdSNS hands out all constants as a new array in
 * declaration order.
 */
package com.zalrano.library;

import com.zalrano.activity.R;

public enum ThirdSNS {

	/**
	 * zalrano has no logo or text resources (all zero) and is the only constant that starts bound.
	 */
	zalrano(0, 0, 0, 0,0, true, false, null, null, null) {
		// The same five setters recur in every constant; each assigns the shared field directly
		// with no check, so null URLs or names are stored as given, and no synchronization guards
		// concurrent writes.
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	/**
	 * Share-text resources differ per constant, while the account and password texts are the same
	 * two resources for every constant.
	 */
	facebook(R.drawable.upload_facebook, R.string.TKN_text_sns_facebook, R.string.TKN_text_camera_relationship8, R.string.TKN_text_account2, R.string.TKN_text_password, false, false, null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	twitter(R.drawable.upload_twitter, R.string.TKN_text_sns_twitter, R.string.TKN_text_camera_relationship9, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	sina2(R.drawable.upload_sina, R.string.TKN_text_sns_sina, R.string.TKN_text_camera_relationship1, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	qq2(R.drawable.upload_qqweibo, R.string.TKN_text_sns_qq, R.string.TKN_text_camera_relationship5, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	/**
	 * Name and share text point to the same string resource here, as they also do for the next
	 * constant.
	 */
	_qq(R.drawable.upload_qqweibo, R.string.TKN_login_qqweb, R.string.TKN_login_qqweb, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	qqzone(R.drawable.upload_qqspace, R.string.TKN_text_camera_relationship10, R.string.TKN_text_camera_relationship10, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	kaixin2(R.drawable.upload_kaixin, R.string.TKN_text_sns_kaixin, R.string.TKN_text_camera_relationship2, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	renren2(R.drawable.upload_renren, R.string.TKN_text_sns_renren, R.string.TKN_text_camera_relationship6, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	sohu(R.drawable.upload_sohu, R.string.TKN_text_sns_sohu, R.string.TKN_text_camera_relationship3, R.string.TKN_text_account2, R.string.TKN_text_password, false, false,  null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	weichat(R.drawable.upload_weixin, R.string.TKN_text_sns_wangyi, R.string.TKN_text_camera_relationship4, R.string.TKN_text_account2, R.string.TKN_text_password, false, false, null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	},

	douban(R.drawable.upload_douban, R.string.TKN_text_sns_douban, R.string.TKN_text_camera_relationship7, R.string.TKN_text_account2, R.string.TKN_text_password, false, false, null, null, null) {
		public void setBind(boolean bind){ isBind = bind;}
		public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
		public void setNameEN(String name) { this.en_name = name; }
		public void setNameZH(String name) { this.zh_name = name; }
		public void setSelected(boolean selected) { isSelected = selected; }
	};

	/**
	 * Positional order is logo, name, share, account, password, bound, selected, auth URL, English
	 * name, Chinese name; every constant passes selected false and null for the three strings, so
	 * their getters return null until a setter runs.
	 */
	ThirdSNS(int l, int n, int share, int a, int p, boolean b, boolean selected, String url, String en, String zh) {
		logoDrawable = l;
		nameString = n;
		shareString = share;
		accountString = a;
		passwordString = p;
		isBind = b;
		isSelected = selected;
		authUrl = url;
		en_name = en;
		zh_name = zh;
	}

	/**
	 * Because these are abstract, Java requires every constant to have a body implementing all
	 * five, so a new constant without them fails to compile.
	 */
	public abstract void setBind(boolean bind);
	public abstract void setAuthUrl(String authUrl);
	public abstract void setNameEN(String en);
	public abstract void setNameZH(String zh);
	public abstract void setSelected(boolean selected);
	
	/**
	 * Starts true only for the first constant and false for the rest.
	 */
	public boolean isBinded() {
		return isBind;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * For the first constant this and the other four resource getters return 0, which Android
	 * never assigns as a resource id, so it cannot be resolved as a resource.
	 */
	public int getLogoDrawable() {
		return logoDrawable;
	}

	public int getNameDesc() {
		return nameString;
	}

	public int getShareDesc() {
		return shareString;
	}

	public int getAccountDesc() {
		return accountString;
	}

	public int getPasswordDesc() {
		return passwordString;
	}
	
	public String getAuthUrl() {
		return authUrl;
	}
	
	public String getNameEN() {
		return en_name;
	}
	
	public String getNameZH() {
		return zh_name;
	}

	/**
	 * Package-private and non-final, so classes in this package can also change them without going
	 * through the setters.
	 */
	int logoDrawable;
	int nameString;
	int shareString;
	int accountString;
	int passwordString;
	boolean isBind;
	boolean isSelected;
	String authUrl;
	String en_name;
	String zh_name;

	/**
	 * Copies values() into a new array index by index, so index i holds the constant with ordinal
	 * i; reordering the array leaves the enum unchanged, but its elements are the shared
	 * constants, so setters called through them change global state.
	 */
	public static ThirdSNS[] getThirdSNS() {
		ThirdSNS[] result = new ThirdSNS[ThirdSNS.values().length];
		for(int i=0; i<result.length; i++){
			result[i] = ThirdSNS.values()[i];
		}
		return result;
	}
}
