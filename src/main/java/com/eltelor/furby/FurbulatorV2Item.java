/*
 * Holds the flung image's bitmap, position and velocity and advances them once per frame. animate
 * removes a fixed amount of speed along the direction of travel, moves by the truncated speed
 * scaled to elapsed time, then calls checkBorders. checkBorders bounces off the left, right and
 * bottom edges using the panel's static surface size and marks the item sent once it is wholly
 * above the top. Position and flags are volatile because touch handling writes them while the
 * frame loop reads them. setBitmap, setSizedBitmap and updatePosition all zero the speed.
 */
package com.eltelor.furby;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;

public class FurbulatorV2Item {
	
	/**
	 * Subtracted as a fixed amount per frame, not multiplied, so a speed of 10 drops to about
	 * 9.001 after one frame.
	 */
	final float FRICTION = .999f;
	/**
	 * On a bounce the axis speed is negated and halved: 40 becomes -20.
	 */
	final double BOUNCE_FRICTION = .5f;
	
	private static final String TAG = "FurbulatorV2Item";

	private float mSpeedX;
	private float mSpeedY;
	private Bitmap mBitmap; // item image
	private volatile float mX; // x coord
	private volatile float mY; // y coord
	private volatile boolean isBeingTouched = false;
	private volatile boolean itemIsSent = false;
	private volatile boolean itemIsHidden = true;
	
	float mag;
	float imageScale;
	
	// access to system resource
	Resources r;
	
	boolean debug = false;
	
	/** Create a sized bitmap from resource */
	public FurbulatorV2Item(Resources res, int xLoc, int yLoc, int resource) {
		 // res - resources, x - coord, y - coord, resource - drawable
		// x is right, y is down (left/top corner is 0,0)
		Log.e(TAG, "FurbulatorV2Item CONSTRUCTOR");
	
		setBitmap(res, xLoc, yLoc, resource);
	}
	
	/** apply this method when called by animate thread */
	public void animate(long elapsedTime) {
		
		// compute the speed magnitude.
		mag = FloatMath.sqrt(mSpeedX * mSpeedX + mSpeedY * mSpeedY);
		if (debug) {
			Logger.log(TAG, "THE WIDTH IS: " + mBitmap.getWidth());
			Logger.log(TAG, "mag is: " + mag);
		}
		// check to see if our item is moving
		if (Math.abs(mag) < 1f) {
			mag = 0f;
			mSpeedX = 0f;
			mSpeedY = 0f;
		} else {
			// slow down along the direction of movement
			float directionXNormal = mSpeedX/mag;
			float directionYNormal = mSpeedY/mag;
			
			float frictionXValue = FRICTION * directionXNormal;
			float frictionYValue = FRICTION * directionYNormal;
					
			mSpeedX -= frictionXValue;
			mSpeedY -= frictionYValue;
			
		}
		// update X, Y coords
		// note: speed set in two axis
		mX += ((int)mSpeedX) * (elapsedTime / 20f);
		mY += ((int)mSpeedY) * (elapsedTime / 20f);
		checkBorders();

	}
	
	private void checkBorders() {

		// While held, the limits are looser: the item may go a full width past either side edge
		// before bouncing. No sound plays.
		if (isBeingTouched == true) {
			if (mX <= 0 - mBitmap.getWidth() ) {
				mSpeedX *= -BOUNCE_FRICTION;
				mX = (0 - mBitmap.getWidth() / 5);
			}
			if (mX >= FurbulatorV2FlingPanel.mWidth + mBitmap.getWidth()) {
				mSpeedX *= -BOUNCE_FRICTION;
				mX = FurbulatorV2FlingPanel.mWidth - mBitmap.getWidth() + mBitmap.getWidth() / 5;
			}
			if (mY >= FurbulatorV2FlingPanel.mHeight + mBitmap.getHeight() + mBitmap.getHeight() / 5) {
				mSpeedY *= -BOUNCE_FRICTION;
				mY = FurbulatorV2FlingPanel.mHeight - mBitmap.getHeight() + mBitmap.getHeight() / 5;
			}

		}
		else {
			// Once released, the item bounces when half its width crosses a side edge or its
			// bottom reaches the floor. It is snapped back inside, and the bounce sound plays
			// unless the item is already sent.
			if (mX <= 0 - mBitmap.getWidth() / 2) {
				if (!itemIsSent) playSound();
				mSpeedX *= -BOUNCE_FRICTION;
				mX = (0 - mBitmap.getWidth() / 5);
			}
			if (mX >= FurbulatorV2FlingPanel.mWidth - mBitmap.getWidth() + mBitmap.getWidth() / 2 ) {
				if (!itemIsSent) playSound();
				mSpeedX *= -BOUNCE_FRICTION;
				mX = FurbulatorV2FlingPanel.mWidth - mBitmap.getWidth() + mBitmap.getWidth() / 5;
			}
			if (mY >= FurbulatorV2FlingPanel.mHeight - mBitmap.getHeight()) {
				if (!itemIsSent) playSound();
				mSpeedY *= -BOUNCE_FRICTION;
				mY = FurbulatorV2FlingPanel.mHeight - mBitmap.getHeight() - 5;
			}
		}
		
		// Sent means entirely above the top edge. The flag is cleared every other frame, so
		// checkIfSent reflects only the latest frame.
		if (mY < (0 - mBitmap.getHeight())) {
			setSent(true);
			if (debug) Logger.log(TAG, "item if off screen");
		}
		else {
			setSent(false);
		}
		
		
	}

	/** apply this method when called by animate thread */
	public void doDraw(Canvas canvas) {
		// draws the item after values of mX and mY have been updated.
		canvas.drawBitmap(mBitmap, mX, mY, null);
	}
	
	/** get bitmap height */
	public int getHeight() {
		return mBitmap.getHeight();
	}
	
	
	/** get bitmap width */
	public int getWidth() {
		return mBitmap.getWidth();
	}

	/** get current x coord */
	public int getX() {
		if (debug) Logger.log(TAG, "x is: " + mX); 
		return (int)mX;
	}

	/** get current y coord */
	public int getY() {
		if (debug) Logger.log(TAG, "y is: " + mY);
		return (int)mY;
	}
	
	/** check if item is moving */
	public boolean isMoving() {
		// Reflects mag from the last animate call, not the current speed fields.
		return ((mag != 0f));
	}
	
	public boolean isOffScreen() {
		return (mY < (0 - mBitmap.getHeight()));
	}
	
	synchronized public boolean itemIsHidden() {
		return this.itemIsHidden;
	}
		
	public boolean checkIfSent() {
		if (itemIsSent) Logger.log(TAG, "the item should be sent!");
		return itemIsSent;
	}
	
	public void playSound() {
		if (debug) Logger.log(TAG, "play sound");
		SoundPlayer.play(SoundPlayer.pew);
	}
	
	public void setBeingTouched(boolean isTouched) {
		this.isBeingTouched = isTouched;
	}
	
	/** set bitmap for item */
	public void setBitmap(Resources res, int xLoc, int yLoc, int resource) {
		Log.e(TAG, "item --- setBitmap: " +  + xLoc + "," + yLoc); 

		r = res;
		mBitmap = BitmapFactory.decodeResource(res, resource);
		DisplayMetrics dm = res.getDisplayMetrics();
		imageScale = 2.0f;
		
		// Both button images are scaled square from the FurbulatorV2 width, falling back to a
		// third of the screen width when that width is unset. For example, on a 1080 px screen
		// with no width and scaleSize 1.5, the result is 540×540.
		if (resource == R.drawable.furbulator_v2_high) {
			int sizeX = FurbulatorV2.highButtonWidth;
			if (sizeX <= 0) sizeX = dm.widthPixels / 3;
			mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(sizeX * FurbulatorV2.scaleSize), (int)(sizeX * FurbulatorV2.scaleSize), true);
		}
		else if (resource == R.drawable.furbulator_v2_low) {
			int sizeX = FurbulatorV2.lowButtonWidth;
			if (sizeX <= 0) sizeX = dm.widthPixels / 3;
			mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(sizeX * FurbulatorV2.scaleSize), (int)(sizeX * FurbulatorV2.scaleSize), true);
			
		}
		else {
			// Every other resource is a third of the screen width times Pantry.scaleSize, also
			// square.
			int sizeX = dm.widthPixels / 3;
			mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(sizeX * Pantry.scaleSize), (int)(sizeX * Pantry.scaleSize), true);
		}
		
		mX = xLoc;
		mY = yLoc;
		mSpeedX = 0f;
		mSpeedY = 0f;
		mag = 0f;

	}
	
	
	public void nullBitmap() {
		mBitmap = null;
	}
	
	/**
	 * Moves the item without changing its speed, unlike updatePosition.
	 */
	synchronized public void setBitmapPosition(int xLoc, int yLoc) {
		Log.e(TAG, "item --- setBitmapPosition(" + xLoc + "," + yLoc + ")");
		mX = xLoc;
		mY = yLoc;		
	}
	
	synchronized public void setItemHidden(boolean is) {
		this.itemIsHidden = is;
	}
	
	/**
	 * Keeps the current speed. The panel calls this during a drag and then sets speed separately.
	 */
	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
		if (debug) Logger.log(TAG, "actual Position x and y is: " + mX + " " + mY);
	}
		
	public void setSent(boolean is) {
		itemIsSent = is;
	}
	
	/**
	 * Scales to exactly sizeX × sizeY with no aspect or screen-based sizing.
	 */
	public void setSizedBitmap(Resources res, int sizeX, int sizeY, int xLoc, int yLoc, int resource) {
		Log.e(TAG, "item --- setSizedBitmap: " + xLoc + "," + yLoc); 

		mBitmap = BitmapFactory.decodeResource(res, resource);
		imageScale = 2.0f;
		mBitmap = Bitmap.createScaledBitmap(mBitmap, sizeX, sizeY, true);
		mX = xLoc;
		mY = yLoc;
		mSpeedX = 0f;
		mSpeedY = 0f;
		mag = 0f;
	}

	public void setSpeed(int speedx, int speedy) { 
		
		mSpeedX = speedx;
		mSpeedY = speedy;
		if (debug) Logger.log(TAG, "actual speed x and y is: " + mSpeedX + " " + mSpeedY);

	}
	
	public void updatePosition(int x, int y) {
		Log.e(TAG, "item --- updatePosition(" + x + "," + y + ")");

			mX = x;
			mY = y;
			mSpeedX = 0f;
			mSpeedY = 0f;
			mag = 0f;
	}
}
