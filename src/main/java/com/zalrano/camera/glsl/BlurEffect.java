/*
 * Keeps the geometry of a touch-driven blur in unit coordinates (0 to 1 on both axes, with y = 1
 * as the top edge) and updates it from tap, drag and pinch gestures. In mode 0, pt0 is the circle
 * center and radius0/radius1 are its radii. In any other mode, pt0 and pt1 define a line whose
 * direction is cached in cosA/sinA. Drag, Zoom and Tap dispatch on mode. Line edits end in
 * Intersectwithbox, which recenters pt0 on the part of the line inside the box and rebuilds pt1
 * from the cached direction.
 */
package com.zalrano.camera.glsl;

import android.util.FloatMath;

public class BlurEffect {

	public boolean ontouch = false;
	/**
	 * Tolerance used by approximate: two points closer than 0.01 on both axes count as the same,
	 * such as a corner crossing found on two edges.
	 */
	private float deviation = 0.01f;
	public int mode = 0;
	public Point2 pt0, pt1;
	/**
	 * Direction of the line pt0→pt1 relative to the x axis. Only calcLineSinCos sets these, so
	 * they stay 0 for a mode-0 object.
	 */
	private float cosA, sinA;
	public float radius0, radius1;
	/**
	 * Zoom0 sets radius1 to radius0 times this ratio, so 0.4 gives 0.6. The constructor defaults
	 * of 0.25/0.38 do not follow it.
	 */
	private float radius_graduiant = 1.5f;
	private float MIN_RADIUS = 0.05f;
	/**
	 * Zoom0 clamps only radius0 to this range; radius1 is derived afterwards.
	 */
	private float MAX_RADIUS = 0.4f;
	
	public class Point2 {
		public float x, y;
		
		public Point2(){
			x = 0.0f;
			y = 0.0f;
		}

		public Point2(float pX, float pY) {
			x = pX;
			y = pY;
		}

		public Point2(float pValues[]) {
			x = pValues[0];
			y = pValues[1];
		}

		public Point2(Point2 pVector) {
			x = pVector.x;
			y = pVector.y;
		}
		
		public float distance(Point2 pt) {
			float dx, dy;
			dx = x - pt.x;
			dy = y - pt.y;
			return FloatMath.sqrt(dx * dx + dy * dy);
		}
		
		/**
		 * Bounds are inclusive, with b as the lower and t as the upper y limit, so inbox(0,1,1,0)
		 * accepts the whole unit square including its edges.
		 */
		public boolean inbox(float l, float t, float r, float b){
			if(x >= l && x <= r && y >= b && y <= t)
				return true;
			return false;
		}

		public boolean approximate(Point2 pt) {
			if (Math.abs(x - pt.x) < deviation && Math.abs(y - pt.y) < deviation)
				return true;
			else 
				return false;
		}
	}
	
	public BlurEffect(){
		pt0 = new Point2(0.5f, 0.5f);
		pt1 = new Point2(1.0f, 0.5f);
		
		radius0 = 0.25f;
		radius1 = 0.38f;
	}
	
	/**
	 * Only mode 1 caches a direction here; the default points give a horizontal line through the
	 * center.
	 */
	public BlurEffect(int m) {
		mode = m;
		pt0 = new Point2(0.5f, 0.5f);
		pt1 = new Point2(1.0f, 0.5f);
		if(m == 1)
			calcLineSinCos(pt0, pt1);
	
		radius0 = 0.25f;
		radius1 = 0.38f;
	}
	
	/**
	 * Restores the constructor defaults in place, so existing point objects are kept unless they
	 * are null.
	 */
	public void resetBlurEffect(){
		if(pt0 == null){
			pt0 = new Point2(0.5f, 0.5f);
		}else{
			pt0.x = 0.5f;
			pt0.y = 0.5f;
		}
		if(pt1 == null){
			pt1 = new Point2(1.0f, 0.5f);
		}else{
			pt1.x = 1.0f;
			pt1.y = 0.5f;
		}
		if(mode == 1)
			calcLineSinCos(pt0, pt1);
		
		radius0 = 0.25f;
		radius1 = 0.38f;
	}
	
	/**
	 * Returns a new Point2. Assigning it to pt0 replaces the object, so references taken to the
	 * old pt0 stop following updates.
	 */
	public Point2 getCenterPoint(Point2 A, Point2 B){
		Point2 c = new Point2();
		c.x = (A.x + B.x) / 2.0f;
		c.y = (A.y + B.y) / 2.0f;
		return c;
	}
	
	private void calcLineSinCos(Point2 A, Point2 B){
		Vector2 v1 = new Vector2(A, B);
		Vector2 v2 = new Vector2(1.0f, 0.0f);
		cosA = v1.cosA(v2);
		sinA = v1.sinA(v2);
	}
	
	public void Drag(Vector2 v) {
		if (mode == 0)
			Drag0(v);
		else
			Drag1(v);
	}
	
	public void Zoom(Vector2 v0, Vector2 v1) {
		if (mode == 0)
			Zoom0(v0, v1);
		else
			Zoom1(v0, v1);

	}
	
	public void Tap(float vx0, float vy0) {
		if (mode == 0)
			Tap0(vx0, vy0);
		else
			Tap1(vx0, vy0);
	}
	
	public void Tap0(float vx0, float vy0) {
		pt0.x = vx0;
		pt0.y = vy0;
	}
	
	/**
	 * Shifting both points by the same vector moves the line without turning it; Intersectwithbox
	 * then recenters it on its visible segment.
	 */
	public void Tap1(float vx0, float vy0) {
		Vector2 v = new Vector2(pt0.x, pt0.y, vx0, vy0);
		pt0.x += v.x;
		pt0.y += v.y;
		pt1.x += v.x;
		pt1.y += v.y;
		
		Intersectwithbox(pt0, cosA, sinA);
		

	}
	
	/**
	 * Clamps each coordinate to 0..1 separately, so (0.9,0.5) dragged by (0.3,0.1) ends at
	 * (1.0,0.6).
	 */
	public void Drag0(Vector2 v) {
		pt0.x += v.x;
		pt0.y += v.y;
		if (pt0.x < 0.0)
			pt0.x = 0.0f;
		if (pt0.x > 1.0)
			pt0.x = 1.0f;
		if (pt0.y < 0.0)
			pt0.y = 0.0f;
		if (pt0.y > 1.0)
			pt0.y = 1.0f;
	}
	
	/**
	 * Moves pt0 along the line's normal (-sinA, cosA) by line.corss(v) and leaves pt1 untouched.
	 */
	private void translateVector(Vector2 v){
		Vector2 line = new Vector2(cosA, sinA);
		float dist = line.corss(v);   
		pt0.x -= sinA  * dist;
		pt0.y += cosA * dist;

	}
	
	/**
	 * pt1 always lies one unit along the cached direction from pt0, so it may fall outside the
	 * box.
	 */
	private void getPt1(){
		pt1.x = pt0.x + cosA;
		pt1.y = pt0.y + sinA;
	}
	
	// Intersection of the line through pt with slope tanga and one edge of the unit box (0 left, 1 top, 2 right, 3 bottom)
	private Point2 intersectedge(Point2 pt, float tanga, int whichedge){
		// A whichedge outside 0..3 returns (-1,-1), which inbox rejects. Edges 1 and 3 divide by
		// tanga, which is nonzero because callers reach this only when sina and cosa are both
		// nonzero.
		Point2 p = new Point2(-1.0f,-1.0f);
		switch(whichedge){
		case 0:
			p.x = 0.0f;
			p.y = pt.y + (0.0f - pt.x) * tanga;
			break;
		case 1:
			p.x = (1.0f - pt.y) / tanga + pt.x;
			p.y = 1.0f;
			break;
		case 2:
			p.x = 1.0f;
			p.y = pt.y + (1.0f - pt.x) * tanga;
			break;
		case 3:
			p.x = (0.0f - pt.y)/tanga + pt.x;
			p.y = 0.0f;
			break;
		}
		return p;
	}
	
	/**
	 * Places pt1 half a unit to the right on the line y = tanga·x + b through (x,y). For example,
	 * (0.2,0.5) with tanga 1 gives b 0.3 and pt1 (0.7,1.0).
	 */
	private void calpt0pt1(float x, float y, float tanga){
		float b = y - x*tanga;
		pt1.x = 0.5f + x;
		pt1.y = pt1.x*tanga + b;
	}
	
	
	private void Intersectwithbox(Point2 pt, float cosa, float sina){
		// Vertical line: keeps the x of pt clamped to 0..1, parks pt0 at height 0.5 and puts pt1
		// straight above at y 1.
		if(cosa == 0.0f){
			pt0.x = pt.x;
			pt0.y = 0.5f;
			if(pt0.x < 0.0f)
				pt0.x = 0.0f;
			if(pt0.x > 1.0f)
				pt0.x = 1.0f;
			pt1.x = pt0.x;
			pt1.y = 1.0f;
		}else if(sina == 0.0f){
			pt0.y = pt.y;
			pt0.x = 0.5f;
			if(pt0.y < 0.0f)
				pt0.y = 0.0f;
			if(pt0.y > 1.0f)
				pt0.y = 1.0f;
			pt1.x = 0.0f;
			pt1.y = pt0.y;
		}else{
			float tanga = sina/cosa;
			
			if(pt0.approximate(pt1)) calpt0pt1(pt0.x, pt0.y, tanga);
			
			int n = 0;
			Point2 ptl = null, ptt = null, ptr = null, ptb = null;
			Point2 firstpt = null, secondpt = null;
			// The crossings are computed from the field pt0, not from the parameter pt.
			ptl = intersectedge(pt0, tanga, 0);
			ptt = intersectedge(pt0, tanga, 1);
			ptr = intersectedge(pt0, tanga, 2);
			ptb = intersectedge(pt0, tanga, 3);
			// Collects at most two crossings in the order left, top, right, bottom, and skips one
			// within deviation of the first, as at a corner. A 45° line through (0.2,0.5) meets
			// the left edge at (0,0.3) and the top at (0.7,1.0), so pt0 becomes (0.35,0.65).
			if(ptl.inbox(0.0f, 1.0f, 1.0f, 0.0f)){
				n++;
				firstpt = ptl;
			}
			if(ptt.inbox(0.0f, 1.0f, 1.0f, 0.0f)){
				if(n == 1){
					if(!ptt.approximate(firstpt)){
						n++;
						secondpt = ptt;
					}
				}else{
					n++;
					firstpt = ptt;
				}
			}
			if(n < 2 && ptr.inbox(0.0f, 1.0f, 1.0f, 0.0f)){
				if(n == 1){
					if(!ptr.approximate(firstpt)){
						n++;
						secondpt = ptr;
					}
				}else{
					n++;
					firstpt = ptr;
				}
			}
			if(n < 2 && ptb.inbox(0.0f, 1.0f, 1.0f, 0.0f)){
				if(n == 1){
					if(!ptb.approximate(firstpt)){
						n++;
						secondpt = ptb;
					}
				}else{
					n++;
					firstpt = ptb;
				}
			}
			
			// Line crosses the box: center it on the visible segment
			if(n == 2){
				
					pt0 = getCenterPoint(firstpt, secondpt);
					getPt1();
	
			}
			
			// With a single crossing the line only touches the box, and nearlyOut may snap pt0 to
			// a corner.
			if(n == 1){
				nearlyOut(firstpt);
			}
		}
	}
	
	/**
	 * Chooses the corner pair by the slope sign (sinA·cosA > 0 for a rising line). When pt meets a
	 * corner condition, pt0 moves to that corner and pt1 is rebuilt from the cached direction.
	 */
	private void nearlyOut(Point2 pt){
		if(sinA * cosA > 0.0f){
			if(pt.x == 0.0f && pt.y > 1.0f){
				pt0.x = 0.0f;
				pt0.y = 1.0f;
				getPt1();
			}
			if(pt.x == 1.0f && pt.y < 0.0f){
				pt0.x = 1.0f;
				pt0.y = 0.0f;
				getPt1();
			}
		}else{
			if(pt.y == 0.0f && pt.x < 0.0f){
				pt0.x = 0.0f;
				pt0.y = 0.0f;
				getPt1();
			}
			if(pt.x > 1.0f && pt.y > 1.0f){
				pt0.x = 1.0f;
				pt0.y = 1.0f;
				getPt1();
			}
		}
	}
	
	public void Drag1(Vector2 v) {
		pt0.x += v.x;
		pt0.y += v.y;
		pt1.x += v.x;
		pt1.y += v.y;
		Intersectwithbox(pt0, cosA, sinA);
		
	}
	
	/**
	 * Scales radius0 by one plus the change in pinch length. With radius0 0.25 and lengths going
	 * from 0.2 to 0.3, radius0 becomes 0.275 and radius1 0.4125.
	 */
	public void Zoom0(Vector2 v0, Vector2 v1) {
		float d0 = v0.length();
		float d1 = v1.length();
		float scale = d1 - d0;
		radius0 = radius0 * (1.0f + scale);
		if(radius0 < MIN_RADIUS)
			radius0 = MIN_RADIUS;
		if(radius0 > MAX_RADIUS)
			radius0 = MAX_RADIUS;
		radius1 = radius0 * radius_graduiant;
	}
	
	public void Zoom1(Vector2 v0, Vector2 v1) {
		Zoom0(v0, v1);
		
		// Normalizing lets the dot product serve as the cosine of the turn between the two pinch
		// vectors. The sine comes from 1−cos², and v0.dir(v1) sets its sign.
		v0.normalize();
		v1.normalize();
		float cosa = v0.dot( v1 );
		float sina = 0.0f;
		float temp = 1- cosa * cosa;
		if(temp > 0.0f && temp < 1.0f){
			sina = FloatMath.sqrt(temp) ;
		}else{
			if(temp < 0.0001f) sina = 0.0f;
			if (sina > 0.999f) sina = 1.0f;
		}
		
		boolean dir = v0.dir(v1);
		if(!dir){
			sina = -sina;
		}
		
		// Rotate pt1 around pt0
		float dx = pt1.x - pt0.x;
		// dx is saved because pt1.x is overwritten before pt1.y is computed. Rotating pt1 (1,0.5)
		// by 90° about pt0 (0.5,0.5) gives (0.5,1.0).
		pt1.x = pt0.x + dx * cosa - (pt1.y - pt0.y) * sina;
		pt1.y = pt0.y + dx * sina + (pt1.y  - pt0.y) * cosa;
		
		// The direction must be recached before Intersectwithbox reads cosA/sinA.
		calcLineSinCos(pt0, pt1);
		
		Intersectwithbox(pt0, cosA, sinA);
	}
	
	/**
	 * Returns the Euclidean distance between the two points.
	 */
	private float dist(float vx0, float vy0, float vx1, float vy1) {
		float x0, y0;
		x0 = vx1 - vx0;
		y0 = vy1 - vy0;
		return FloatMath.sqrt(x0 * x0 + y0 * y0);
	}
	
	
}
