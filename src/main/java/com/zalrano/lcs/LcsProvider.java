/*
 * Names each location provider kind and carries its mutable settings: enabled flag, priority
 * level, valid time and invalid range. The constants are process-wide singletons, so values
 * written by LcsManager.setProvider() are seen everywhere and are read back when providers are
 * built.
 */
package com.zalrano.lcs;

public enum LcsProvider {
    /**
     * Defaults: only gps and baidu start enabled, with levels 1 and 2; every constant starts with
     * valid time 200 and no invalid range.
     */
    gps(true, 1, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;
	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;

	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;
	}
    },
    android_net(false, 3, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;

	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;
	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;
	}

    },
    webview(false, 4, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;

	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;

	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;
	}

    },
    baidu(true, 2, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;

	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;

	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;

	}
    },
    google(false, 5, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;

	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;

	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;
	}

    },

    sina(false, 6, 200, null) {

	@Override
	public void setEanbel(boolean enable) {
	    bEnable = enable;

	}

	@Override
	public void setLevel(int level) {
	    nLevel = level;
	}

	@Override
	public void setValid(int valid) {
	    nValidTime = valid;

	}

	@Override
	public void setInvalidRange(String invalidRange) {
	    this.invalidRange = invalidRange;
	}

    };

    /**
     * Package-private, so LcsManager reads nLevel and bEnable directly instead of through the
     * getters.
     */
    boolean bEnable;
    int nLevel;
    int nValidTime;
    String invalidRange;

    LcsProvider(boolean enable, int level, int valid, String invalidrange) {
	this.bEnable = enable;
	this.nLevel = level;
	this.nValidTime = valid;
	invalidRange = invalidrange;
    }

    public boolean isEnalbe() {
	return this.bEnable;
    }

    public int getLevel() {
	return this.nLevel;
    }

    public int getValidTime() {
	return this.nValidTime;
    }

    public String getInvalidRange() {
	return invalidRange;
    }

    /**
     * Each constant overrides these setters with the same plain assignment to its own fields.
     */
    public abstract void setEanbel(boolean enable);

    public abstract void setInvalidRange(String invalidRange);

    public abstract void setLevel(int level);

    public abstract void setValid(int valid);

    /**
     * Returns a new array of the constants in declaration order; changing the array leaves the
     * enum untouched, but the constants in it are the shared ones.
     */
    public static LcsProvider[] getLcsProviders() {
	int n = LcsProvider.values().length;
	LcsProvider[] result = new LcsProvider[n];
	for (int i = 0; i < n; i++) {
	    result[i] = LcsProvider.values()[i];
	}
	return result;
    }

}
