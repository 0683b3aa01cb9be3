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
	 * Frames per second over the exact time, rounded: 250 frames over 10.9 s gives 23/1.
	 */
	public Rational toRational(){
		return new Rational(Math.round(frameCount/time),1L);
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
