// Stand-in for the libvpx Java bindings (com.google.libvpx) class Rational: a fraction num/den,
// such as a frame rate, for real.
package com.google.libvpx;

public class Rational {

	private final long mNum;
	private final long mDen;

	/** 0/1 */
	public Rational() {
		this(0, 1);
	}

	public Rational(long num, long den) {
		mNum = num;
		mDen = den;
	}

	/** From the two sides of "num:den". */
	public Rational(String num, String den) {
		this(Long.parseLong(num.trim()), Long.parseLong(den.trim()));
	}

	public long num() {
		return mNum;
	}

	public long den() {
		return mDen;
	}

	/** A usable rate: both sides above zero. */
	public boolean isValid() {
		return mNum > 0 && mDen > 0;
	}

	public String toColonSeparatedString() {
		return mNum + ":" + mDen;
	}

	@Override
	public String toString() {
		return mNum + "/" + mDen;
	}
}
