/*
 * A plain 2D float vector with public mutable x and y, built from components, from the difference
 * of two points (p1 minus p0), from the first two array entries or as a copy. It offers dot and
 * cross products, length, in-place normalize and scale, and a turn-direction test. cosA and sinA
 * normalize both vectors in place before measuring the angle, so each call changes both the
 * receiver and its argument.
 */
package com.zalrano.camera.glsl;

import android.util.FloatMath;

/***
 * A simple 2D Vector
 */
public class Vector2{
	public Vector2(){
		this.y = 0;
		this.x = 0;
	}
	
	public Vector2(BlurEffect.Point2 p0, BlurEffect.Point2 p1){
		this.x = p1.x - p0.x;
		this.y = p1.y - p0.y;
	}
	
	public Vector2(float x0, float y0, float x1, float y1) {
		this.x = x1 - x0;
		this.y = y1 - y0;
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public Vector2(float [] src) {
		this.x = src[0];
		this.y = src[1];
	}

	public Vector2(Vector2 v0)
	{
		this.x = v0.x;
		this.y = v0.y;
	}
	
	
	public float dot(Vector2 v) {
		return x * v.x + y * v.y;
	}

	public float corss(Vector2 v) {
		return x * v.y - y * v.x;
	}

	public float dotself() {
		return x * x + y * y;
	}

	public float length(){
    	return FloatMath.sqrt(this.dotself());
    }
	

	/**
	 * A zero vector is left unchanged rather than divided by zero.
	 */
	public void normalize() {
		float len = FloatMath.sqrt(this.dotself());
		if (len != 0.0f) {
			scale(1.0f / len);
		}
	}

	public void scale(float val) {
		x = x * val;
		y = y * val;
	}

	public Vector2 sub(Vector2 v) {
		return new Vector2(x - v.x, y - v.y);
	}

	/**
	 * Uses the sign of the cross product: (1,0) against (0,1) gives 1*1 - 0*0 = 1 > 0, so true; a
	 * parallel vector gives 0 and returns false.
	 */
	public boolean dir(Vector2 v) {
		boolean d = false;
		// dir forward: true, dir backward : false
		if (x * v.y - y * v.x > 0.0f)
			d = true;
		return d;
	}

	public float cosA(Vector2 v){
		normalize();
		v.normalize();
		return dot(v);
	}
	public float sinA(Vector2 v){
		normalize();
		v.normalize();
		return x * v.y - y * v.x;
	}

	
	public float y;
	public float x;
}
