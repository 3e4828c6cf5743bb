/*
 * Models a circle by a center Point and a radius and tests overlap by comparing center distance
 * with the sum of radii. The Point passed in is stored as is, not copied.
 */
package com.eltelor.furby;

import android.graphics.Point;

public class CollisionObject {
	static final String TAG = "CollisionObject";
	Point center;
	float radius;

	public CollisionObject() {
		center = new Point(0, 0);
		radius = 0;
	}

	public CollisionObject(Point center, float radius) {
		this.center = center;
		this.radius = radius;
	}

	public float getRadius() { return this.radius; }
	public void setRadius(float r) { this.radius = r; }
	
	/**
	 * Truncates toward zero: a distance of 5.9 gives 5.
	 */
	public int pixelsTo(CollisionObject targetObject) {
		return (int) this.distanceTo(targetObject); 
	}
	
	public double distanceTo(CollisionObject targetObject) {
	        // Calculate distance between object and target
		// a^2 + b^2 = c^2
		// c = (a^2 + b^2)^.5
		return Math.sqrt(Math.pow(this.center.x- targetObject.center.x, 2) +
				               Math.pow(this.center.y- targetObject.center.y, 2));
	}		
		
	public boolean didCollide(CollisionObject targetObject) {
		// Uses the truncated distance, so centers 5.9 apart with radii 2.5 and 3 collide (5 <
		// 5.5), while merely touching circles (5 < 5) do not.
		return (this.pixelsTo(targetObject) < this.radius + targetObject.radius);
	}
}
