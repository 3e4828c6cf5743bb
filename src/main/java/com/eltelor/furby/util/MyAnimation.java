package com.eltelor.furby.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Animates a view by rewriting its RelativeLayout size and margins each frame. Every frame starts
 * from the values captured in the constructor.
 */
public class MyAnimation extends Animation {
	public enum animation_type {
		TRANSLATE_TO_CENTER, GROW, TRANSLATE_AND_SHRINK
	}

	View myView;
	int initialLeftMargin;
	int initialTopMargin;
	int initialWidth;
	int initialHeight;
	int finalWidth;
	int currentLeftMargin;
	int currentWidth;
	animation_type animType;
	double ratio;
	float time;
	DisplayUtil.anchor_type source;
	double xsl;
	double ysl;
	double background_ratio;
	int deviceWidth;

	public MyAnimation(View view, animation_type animType, double xsl,
			double ysl, double background_ratio, int deviceWidth,
			DisplayUtil.anchor_type source) {
		this.myView = view;
		this.animType = animType;
		this.xsl = xsl;
		this.ysl = ysl;
		this.background_ratio = background_ratio;
		this.deviceWidth = deviceWidth;
		// The view's layout params must be RelativeLayout.LayoutParams, or this cast throws
		// ClassCastException.
		RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		this.source = source;
		this.currentWidth = this.initialWidth = myParams.width;
		this.initialHeight = myParams.height;
		this.initialLeftMargin = myParams.leftMargin;
		this.initialTopMargin = myParams.topMargin;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		RelativeLayout.LayoutParams params = null;
		this.time = interpolatedTime;
		switch (this.animType) {
		case TRANSLATE_TO_CENTER:
			/*
			 * logic: translate the view along the slope based on the % progress
			 * of animation each time this method is called
			 */
			params = new RelativeLayout.LayoutParams(this.initialWidth,
					this.initialHeight);
			// The left margin moves linearly by xsl: initial 40, xsl 100 and time 0.5 give 90. The
			// top uses ysl scaled by background_ratio, and the size stays the initial size.
			int newLeftMargin = (int) (this.initialLeftMargin + (xsl * interpolatedTime));

			/* do not redisplay the view if the left margins remain unchanged */
			if (newLeftMargin != this.currentLeftMargin) {
				params.setMargins(
						newLeftMargin,
						(int) (this.initialTopMargin + (ysl * this.background_ratio * interpolatedTime)),
						0, 0);
				this.currentLeftMargin = newLeftMargin;
				this.myView.setLayoutParams(params);
				this.myView.requestLayout();
			}
			break;
		// Width and height run from their initial values at time 0 to twice them at time 1. Only a
		// width change triggers an update.
		case GROW:
			/*
			 * logic: grow the view by interpolatedTime, moving its left and top
			 * margins towards the point given by the slopes
			 */
			int newComputedWidth = (int) (this.initialWidth * (1 + interpolatedTime));

			/* do not redisplay the view if the changes are not noticable yet */
			if (newComputedWidth != this.currentWidth) {
				int newComputedHeight = (int) (this.initialHeight * (1 + interpolatedTime));
				params = new RelativeLayout.LayoutParams(newComputedWidth,
						newComputedHeight);
				// Margins move linearly toward the slope point, scaled from a 320-wide layout.
				// With xsl 100 on a 640-wide device the target is 200, so starting from 40 at time
				// 0.5 gives 120.
				double newLeftMargin1 = (int) (this.initialLeftMargin + (xsl
						* this.deviceWidth / 320.0 - this.initialLeftMargin)
						* interpolatedTime);
				double newTopMargin = (int) (this.initialTopMargin + (ysl
						* this.deviceWidth / 320.0 - this.initialTopMargin)
						* interpolatedTime);

				/* reset left & top margin accordingly */
				params.setMargins((int) newLeftMargin1, (int) newTopMargin, 0, 0);
				this.currentWidth = newComputedWidth;
				this.myView.setLayoutParams(params);
				this.myView.requestLayout();
			}
			break;
		case TRANSLATE_AND_SHRINK:
			/*
			 * logic: shrink the view by interpolatedTime
			 */
			this.ratio = 1 / (1 + interpolatedTime);
			// ratio falls from 1 to 0.5, so the view ends at half size.
			int newWidth = (int) (this.initialWidth * ratio);
			int newHeight = (int) (this.initialHeight * ratio);
			params = new RelativeLayout.LayoutParams(newWidth, newHeight);
			double newLeftMargin2 = xsl / 320.0 * ratio * this.deviceWidth;
			double newTopMargin2 = ysl / 320.0 * ratio * this.deviceWidth;

			/*
			 * different chunks are allocated in different quadrants - adjust
			 * left/top margins based on which quadrant the chunk came from
			 */
			switch (this.source) {
			case TOP_LEFT: {
				break;
			}
			case TOP_RIGHT: {
				// Right-hand sources shift right by the width given up. At time 1 on a 480-wide
				// device that is 240.
				newLeftMargin2 += this.deviceWidth * (1 - ratio);
				break;
			}
			case BOTTOM_LEFT: {
				// Bottom sources shift down by the same amount, scaled by background_ratio.
				newTopMargin2 += this.deviceWidth * (1 - ratio)
						* this.background_ratio;
				break;
			}
			case BOTTOM_RIGHT: {
				newLeftMargin2 += this.deviceWidth * (1 - ratio);
				newTopMargin2 += this.deviceWidth * (1 - ratio)
						* this.background_ratio;
				break;
			}
			}
			params.setMargins((int) newLeftMargin2, (int) newTopMargin2, 0, 0);
			this.myView.setLayoutParams(params);
			this.myView.requestLayout();
			break;
		}
	}

	public double getXslope() {
		// Uses the last interpolatedTime seen, which is 0 before the first frame.
		return xsl * this.time;
	}

	public double getYslope() {
		return ysl * this.time;
	}

	public DisplayUtil.anchor_type getAnchor() {
		return this.source;
	}

	/**
	 * Tells the animation framework that layout bounds change, not only the drawing transform.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
