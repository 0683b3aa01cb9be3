/*
 * Holds a point inside a rWidth by rHeight area in two forms, absolute pixels and fractions of the
 * area. Each constructor or setter stores one form and recomputes the other from it, so the two
 * stay in step as long as the fields are changed through these methods.
 */
package com.zalrano.tagpoint;

public class TagPoint {
    protected int xAbsolute;
    protected int yAbsolute;
    protected float xRelative; //relative X coord, in 0-to-1 range
    protected float yRelative; //relative Y coord, in 0-to-1 range
    protected int rWidth;
    protected int rHeight;

	public TagPoint() {

	}

	public TagPoint(int rw, int rh, float x, float y) {
		rWidth = rw;
		rHeight = rh;
		xRelative = x;
		yRelative = y;
		calAbsoluteCoord();
	}

	public TagPoint(int rw, int rh, int x, int y) {
		rWidth = rw;
		rHeight = rh;
		xAbsolute = x;
		yAbsolute = y;
		calRelativeCoord();
	}

	public void setRange(int w, int h) {
		rWidth = w;
		rHeight = h;
		calAbsoluteCoord();
	}

	public void setAbsoluteCoord(int x, int y) {
		xAbsolute = x;
		yAbsolute = y;
		calRelativeCoord();
	}

	protected void calAbsoluteCoord() {
		// The cast truncates toward zero, so 0.25 * 601 = 150.25 gives 150.
		xAbsolute = (int) (xRelative * rWidth);
		yAbsolute = (int) (yRelative * rHeight);
	}

	protected void calRelativeCoord() {
		// Float division is used, so x = 150 in a width of 600 gives 0.25; a zero range gives NaN
		// or Infinity instead of throwing.
		xRelative = (float)xAbsolute / rWidth;
		yRelative = (float)yAbsolute / rHeight;
	}
	
	public int getAbsoluteX(){
		return xAbsolute;
	}
	
	public int getAbsoluteY(){
		return yAbsolute;
	}
	
	public float getRelativeX(){
		return xRelative;
	}
	
	public float getRelativeY(){
		return yRelative;
	}
	
	public int getRangeWidth(){
		return rWidth;
	}
	
	public int getRangeHeight(){
		return rHeight;
	}
}
