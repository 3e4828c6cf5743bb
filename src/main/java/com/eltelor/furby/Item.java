/*
 * Models one sprite that moves with friction and bounces off the panel edges, sized from the
 * screen width. A caller sets speed or position, then calls animate each frame with the elapsed
 * milliseconds. That runs updateMovementInfo to apply friction and move, then checkBorders to
 * bounce and to decide whether the item has left through the top, and doDraw then paints it at the
 * new spot. Panel bounds come from the static FlingPanel.mWidth and mHeight, and the bitmap's size
 * sets every edge test, so a bitmap must be loaded before any of these run.
 */
package com.eltelor.furby;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;

public class Item {
	
	/**
	 * Amount taken off the speed's magnitude on each updateMovementInfo call, whatever the elapsed
	 * time; the constructor sets it to .999.
	 */
	float friction;
	boolean debug = false;
	/**
	 * Speed magnitude found at the start of the last update, before friction is applied; zero
	 * means stopped, which isMoving reports.
	 */
	float mag;
	float imageScale;
	Resources r;
	
    final static String TAG = "Item";
    /**
     * Volatile so that a position written from one thread is seen by another thread that animates
     * or draws.
     */
    private volatile float mX;				// X-position
    private volatile float mY;				// Y-position
	private float mSpeedX;			// X-speed
	private float mSpeedY;			// Y-speed
    private Bitmap mBitmap;		// the animated sprite
    
    
    private volatile boolean isBeingTouched 	= false;
    private volatile boolean itemIsSent 		= false;
    private volatile boolean itemIsHidden 		= true;
    
     
    
	 private final double BOUNCE_FRICTION = .5;

	 
    public Item(Resources res, int x, int y, int resId) {
    	setBitmap(res, x, y, resId);
    	friction = .999f;
    }

    /**
     * Performs physics functions and checks for collision against the edge of the screen
     *
     */
    public void animate(long elapsedTime){

    	updateMovementInfo(elapsedTime);
    	checkBorders();
    }
    
    /**
     * Friction works along the direction of motion: with speed (3,4), mag is 5, so .999 scaled by
     * (0.6,0.8) is removed, leaving about (2.40,3.20). A magnitude under 1 snaps the item to rest.
     */
    protected void updateMovementInfo(long elapsedTime) {
    	mag = FloatMath.sqrt(mSpeedX*mSpeedX + mSpeedY*mSpeedY);

    	if (Math.abs(mag) < 1) {
    		mag = 0;
    		mSpeedX = 0;
    		mSpeedY = 0;
    	}
    	else {
    		float diffX = friction * (mSpeedX/mag);
    		float diffY = friction * (mSpeedY/mag);

    		mSpeedX -= diffX;
    		mSpeedY -= diffY;
    	}

    	// Each speed is truncated to an int before scaling by elapsedTime/20, so a component under
    	// 1 moves nothing and 20 ms moves whole speed units; speed 2.4 over 40 ms moves 2*2 = 4
    	// pixels.
    	mX += ((int)mSpeedX)*(elapsedTime/20f);
    	mY += ((int)mSpeedY)*(elapsedTime/20f);    	
    }
    
    void checkBorders() {
    	// Check the edges, either bounce baby bounce on the edge of the screen, or check if your off
    	// the screen and if your being touched or not and to send the object 
    	
    	if(isBeingTouched){  //the following are used to bounce items when being touched

    		if(mX <= 0 - mBitmap.getWidth()){
    			mSpeedX *= -.5;
    			mX = 0 - (mBitmap.getWidth()/5);
    		}
    		if (mX >= FlingPanel.mWidth + mBitmap.getWidth()){
    			mSpeedX *= -.5;
    			mX = FlingPanel.mWidth - mBitmap.getWidth()+(mBitmap.getWidth()/5);
    		}
    		if(mY >= FlingPanel.mHeight + mBitmap.getHeight() + (mBitmap.getHeight()/5)) {
    			mSpeedY *= -.5;
    			mY = FlingPanel.mHeight - mBitmap.getHeight() + (mBitmap.getHeight()/5);
    		}     	
    	}	else 	{
    		// Each edge test bounces the item whether or not it has been sent; the sent flag only
    		// silences the sound.
    		if(bouncedLeftEdge() && !itemIsSent) {
    			playSound();
    		}
    		if(bouncedRightEdge() && !itemIsSent){
    			playSound();
    		}

    		if(bouncedBottomEdge() && !itemIsSent) {		
    			playSound(); 
    		}

    	}
    	// Sent means the whole bitmap is above the top edge; an item that drops back below is no
    	// longer sent.
    	if(mY < 0 - (this.mBitmap.getHeight() ) ) {
    		setSent(true);
    		if (debug) Logger.log(TAG, "item if off screen");
    	}else {
    		setSent(false);
    	}

    }
    
    /**
     * Bounces when the item's top passes half a height above bottomEdge, halving and reversing
     * vertical speed, and parks it 5 pixels above that trigger so the same call does not fire
     * again while it rises.
     */
    protected boolean bouncedBottomEdgeScrollMenu(int bottomEdge) {
    	boolean bounced = false;
    	if (mY >= bottomEdge - mBitmap.getHeight()/2) {
    		bounced = true;
    		mSpeedY *= -.5;
    		mY = bottomEdge - mBitmap.getHeight()/2-5;
    	}
    	return bounced;
    }
    
    protected boolean bouncedBottomEdge    () {
    	
    	boolean bounced = false;
    	// Triggers when the item rests fully on the panel bottom; it is then placed 5 pixels
    	// higher so the next check sees no contact.
    	if (mY >= FlingPanel.mHeight - mBitmap.getHeight()) {
    		bounced = true;
    		mSpeedY *= -.5;
    		mY = FlingPanel.mHeight - mBitmap.getHeight() -5;
    	}
    	return bounced;
    }
    
    protected boolean bouncedTopEdge(int topBoundry) {
    	boolean bounced = false;
    	
    	// The item may rise a fifth of its height past topBoundry and is set exactly on that line,
    	// so a call at the same spot bounces it again.
    	if (mY <= topBoundry - mBitmap.getHeight()/5) {
    		bounced = true;
    		mSpeedY *= -.5;
    		mY = topBoundry - mBitmap.getHeight()/5;
    		Logger.log(TAG,"bouncedTopEdge() - mY: " +" - bounced: " + bounced + mY + " - mSpeedY: " + mSpeedY);
    	}
    	
    	return bounced;
    }
    
    protected boolean bouncedTopEdge() {
    	//default is all the way to the top screen
    	int topBooundry = 0;
    	
    	return bouncedTopEdge(topBooundry);
    }
    
    public boolean bouncedLeftEdge() {
    	boolean bounced = false;
    	// Triggers once half the width is past the left side and sets the item back to a fifth
    	// past it; a width of 360 triggers at -180 and lands at -72. Integer division drops any
    	// fraction.
    	if(mX <= 0 - mBitmap.getWidth()/2){
    		bounced = true;
        	mSpeedX *= -.5;
    		mX = 0 - mBitmap.getWidth()/5;
        }
    	
    	return bounced;
    }
    
    protected boolean bouncedRightEdge() {
    	boolean bounced = false;
		
    	// Mirror of the left test: with a panel width of 1080 and an item width of 360, the
    	// trigger is 900 and the item lands at 792.
    	if(mX >= FlingPanel.mWidth - mBitmap.getWidth()+(mBitmap.getWidth()/2)){
        	bounced = true;
        	mSpeedX *= -.5;
        	mX = FlingPanel.mWidth - mBitmap.getWidth()+(mBitmap.getWidth()/5);
        }
    	
    	return bounced;
    }
    
    /**
     * Draws the item to the Canvas at its current position.
     * 
     * @param canvas
     */
    public void doDraw(Canvas canvas) {
    	canvas.drawBitmap(mBitmap, mX, mY, null);
    }
    
    public int getHeight() {
    	return mBitmap.getHeight();

    }
    
    public int getWidth() {
    	return mBitmap.getWidth();
    }
    
    public int getX() {
    	if (debug) Logger.log(TAG, "x is: " + mX);
    	return (int) mX;
    }
    
    public int getY() {
    	if (debug) Logger.log(TAG, "y is: " + mY);
    	return (int) mY;
    }
    
    protected Bitmap getmBitmap() {
		return mBitmap;
	}

    protected float getmSpeedX() {
		return mSpeedX;
	}

	protected float getmSpeedY() {
		return mSpeedY;
	}


    /**
     * Reflects the speed as measured before the last friction step, or as set by
     * updateSpeedMagnitude.
     */
    public boolean isMoving() {
    	return mag != 0;
    }

	/**
	 * True when the item's bottom edge lies below lineHeight.
	 */
	public boolean isBelowLine(int lineHeight) {
		Logger.log(TAG, "isBelowLine() - Bitmap is:" + mBitmap);
		return (mY > lineHeight - mBitmap.getHeight());
	}
    
    public boolean isOffScreen() {
    	Log.v(TAG, "Bitmap is:" + mBitmap);
    	return mY < -mBitmap.getHeight();
    }
    
    public synchronized boolean itemIsHidden() {
    	return itemIsHidden;
    }
    
    public boolean checkIfSent(){
    	if(itemIsSent)Logger.log(TAG, "the item should be sent!");
    	return itemIsSent;
    }
    
    public void playSound() {
    	if (debug) {
    		Logger.log(TAG, "play sound");
    	}
    	SoundPlayer.play(SoundPlayer.pew);
    }
    
    public void setBeingTouched (boolean b){
    	isBeingTouched  = b;
    }
    
    /**
     * Replaces the bitmap with a square whose side is a third of the screen width times
     * Pantry.scaleSize (a 1080 px wide screen and a scale of 1.5 give 540), and puts the item at
     * rest at the given spot.
     */
    public void setBitmap(Resources res, int xLoc, int yLoc, int resId) {
    	
    	//mark resource for later use
    	r = res;
    	
        mBitmap = BitmapFactory.decodeResource(res, resId);
        
        //Scale the image
        DisplayMetrics dm= res.getDisplayMetrics();
        int width = dm.widthPixels/3;
        imageScale = (float) 2;
        mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);

        mX = xLoc;
        mY = yLoc;
        mSpeedX = 0;
        mSpeedY = 0;
        mag = 0;
    }
    
    /**
     * Afterwards every method that reads the bitmap size or draws throws until setBitmap or
     * setSizedBitmap runs.
     */
    public void nullBitmap() {
    	mBitmap = null; 
    }
    
    public synchronized void setBitmapPosition (int x, int y) {
    	this.mX = x;
    	this.mY = y;
    }
    
    protected void setFriction(float friction) {
		this.friction = friction;
	}

	public synchronized void setItemHidden (boolean b) {
    	itemIsHidden = b;
    }
    
    /**
     * Unlike updatePosition, this keeps the current speed, so the item carries on moving.
     */
    public void setPosition(int x, int y) {
    	this.mX = x;
    	this.mY = y;
    	if (debug) Logger.log(TAG,"actual Position x and y is: " +mX + " " + mY);
    }
    
    protected void setmSpeedX(float mSpeedX) {
		this.mSpeedX = mSpeedX;
	}

	protected void setmSpeedY(float mSpeedY) {
		this.mSpeedY = mSpeedY;
	}

	public void setSent(boolean b) {
   		itemIsSent = b;  		
   }
    
    /**
     * Like setBitmap, but scales to the given width and height instead of a size derived from the
     * screen.
     */
    public void setSizedBitmap(Resources res, int width, int height,  int xLoc, int yLoc, int resId) {
    	
        mBitmap = BitmapFactory.decodeResource(res, resId);
        
        //Scale the image
         imageScale = (float) 2;
        mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);

        mX = xLoc;
        mY = yLoc;
        mSpeedX = 0;
        mSpeedY = 0;
        mag = 0;
    }
    
    public void setSpeed(float speedx, float speedy) {
    	this.mSpeedX = speedx;
    	this.mSpeedY = speedy;
    	if (debug) Logger.log(TAG,"actual speed x and y is: " +mSpeedX + " " + mSpeedY);
    }
    
    public void setScaledWidth(int scaledWidth) {
    	// Multiplying before dividing keeps the aspect ratio in integer math: 360x240 scaled to
    	// width 180 gives a height of 240*180/360 = 120.
    	int scaledHeight = mBitmap.getHeight()*scaledWidth/mBitmap.getWidth();
    	mBitmap = Bitmap.createScaledBitmap(mBitmap, scaledWidth, scaledHeight, true);
    }
    
    /**
     * Moves the item and brings it to rest, so isMoving stays false until new speed is set and
     * animated.
     */
    public void updatePosition(int x, int y) {
    	mX = x;
        mY = y;
    	mSpeedX = 0;
        mSpeedY = 0;
        mag = 0;
    }
    
    public void updateSpeedMagnitude() {
    	mag = FloatMath.sqrt(mSpeedX*mSpeedX + mSpeedY*mSpeedY);

    }

}
