package com.eltelor.furby.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * An AnimationDrawable whose time per frame is its own: frames may be added with any duration,
 * setDuration gives every frame the same time and accelerate divides it.
 */
public class MyAnimationDrawable extends AnimationDrawable {

	private int frameDuration = 0;

	public void setDuration(int duration) {
		this.frameDuration = duration;
	}

	/**
	 * Runs the frames accelerationFactor times faster from the next frame on.
	 */
	public void accelerate(int accelerationFactor) {
		this.frameDuration = this.frameDuration / accelerationFactor;
	}

	@Override
	public void start() {
		// With no frames or no time per frame there is nothing to step through.
		if (getNumberOfFrames() == 0 || this.frameDuration <= 0) {
			return;
		}
		super.start();
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		if (this.frameDuration > 0) {
			super.scheduleSelf(what, SystemClock.uptimeMillis() + this.frameDuration);
		}
	}
}
