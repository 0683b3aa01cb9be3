package com.google.utils;

import com.google.libvpx.Rational;

public class MP4Header {
	private double time;
	private long frameCount;
	
	public MP4Header(double time, long frameCount){
		this.time=time;
		this.frameCount=frameCount;
	}

	/**
	 * Frames per whole second: 250 frames over 10.9 s gives 25/1. A time under 1 s divides by
	 * zero.
	 */
	public Rational toRational(){
		return new Rational(frameCount/((int)time),1L);
	}
	
	public double getTime() {
		return time;
	}
	
	public long getTimeMillis() {
		return (long)(time *1000);
	}

	
	@Override
	public String toString(){
		return "[" + time + "," + frameCount + "]";
	}

}
