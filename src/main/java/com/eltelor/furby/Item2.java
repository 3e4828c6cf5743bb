/*
 * Animates a stack of six bitmaps as one item, drawn as layers offset upward, with the same
 * friction and edge physics as a single sprite but written inline in animate against FlingPanel2's
 * static bounds. All six images are scaled to one square size, so the first image's width and
 * height stand for the whole stack in every edge and off-screen test. The vertical spacing between
 * layers is read from Deli.sandwichOffset when the bitmaps load and on each updatePosition, so a
 * change to that value shows only after one of those calls. Callers set speed or position, call
 * animate each frame, then call doDraw.
 */
package com.eltelor.furby;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.FloatMath;

public class Item2 {
	
	boolean debug = false;
	float mag;
	float imageScale;
	Resources r;
	/**
	 * Pixels between consecutive layers in doDraw.
	 */
	int offSet;
   
	MediaPlayer player1;
	MediaPlayer player2;
	
    private static final String TAG = "Item";
    /**
     * Speed magnitude lost on each animate call, whatever the elapsed time.
     */
    final float FRICTION = .999f;
    private volatile float mX;				// Item x-position
    private volatile float mY;				// Item y-position
	private float mSpeedX;			// Item x-speed
	private float mSpeedY;			// Item y-speed
    private Bitmap mBitmap0;		// the animated sprite
    private Bitmap mBitmap1;		// the animated sprite
    private Bitmap mBitmap2;		// the animated sprite
    private Bitmap mBitmap3;		// the animated sprite
    private Bitmap mBitmap4;		// the animated sprite
    private Bitmap mBitmap5;		// the animated sprite
    
    
    private volatile boolean isBeingTouched 	= false;
    private volatile boolean itemIsSent 		= false;
    private volatile boolean itemIsHidden 		= true;
    
     
    
	 private final double BOUNCE_FRICTION = .5;


    public Item2(Resources res, int x, int y, int resId0, int resId1, int resId2, int resId3, int resId4, int resId5) {
    	setBitmap(res, x, y, resId0, resId1, resId2, resId3, resId4, resId5);
    	Logger.log(TAG, "constructor x: " +mX +" and y: " + mY);
    }

    /**
     * Performs physics functions and checks for collision against the edge of the screen
     *
     */
    public void animate(long elapsedTime){

    	
    	// Calculate position and speed based on Collision
    	
    	mag = FloatMath.sqrt(mSpeedX*mSpeedX + mSpeedY*mSpeedY);
    	
    	if (debug) {
    		Logger.log(TAG, "THE WIDTH IS: " + mBitmap0.getWidth());
    		Logger.log(TAG, "mag is: " + mag);
    	}
    	
    	// Under 1 in magnitude the item stops and mag becomes 0; otherwise FRICTION is taken off
    	// along the direction of motion, so speed (6,8) with mag 10 becomes about (5.40,7.20).
    	if (Math.abs(mag) < 1) {
    		mag = 0;
    		mSpeedX = 0;
    		mSpeedY = 0;
    	}
    	else {
    		float diffX = FRICTION * (mSpeedX/mag);
    		float diffY = FRICTION * (mSpeedY/mag);
    		
    		mSpeedX -= diffX;
    		mSpeedY -= diffY;
    	}
    	
    	// Speeds are truncated to ints and scaled by elapsedTime/20, so 20 ms moves whole speed
    	// units and a component below 1 does not move.
    	mX += ((int)mSpeedX)*(elapsedTime/20f);
    	mY += ((int)mSpeedY)*(elapsedTime/20f);
    	
        // Check the edges, either bounce baby bounce on the edge of the screen, or check if your off
        // the screen and if your being touched or not and to send the object 
    	
        	if(isBeingTouched){  //the following are used to bounce items when being touched

        		if(mX <= 0 -(mBitmap0.getWidth())){
                	mSpeedX *= -.5;
            		mX = 0 - (mBitmap0.getWidth()/5);
                }
        		if (mX >= FlingPanel2.mWidth + mBitmap0.getWidth()){
                	mSpeedX *= -.5;
                	mX = FlingPanel2.mWidth - mBitmap0.getWidth()+(mBitmap0.getWidth()/5);
                }
        		if(mY >= FlingPanel2.mHeight + mBitmap0.getHeight() + (mBitmap0.getHeight()/5)) {
        			mSpeedY *= -.5;
        			mY = FlingPanel2.mHeight - mBitmap0.getHeight() + (mBitmap0.getHeight()/5);
        		}     	
        	
        	}
        	else {
        	
        		// When not touched, the stack bounces once half its width crosses a side,
        		// reversing and halving that speed and landing a fifth past the edge; the sound
        		// plays only for an item that is not sent.
        		if(mX <= 0 -(mBitmap0.getWidth()/2)){
        			if(!itemIsSent){
        				playSound();
        			}
                		
        			mSpeedX *= -.5;
        			mX = 0 - (mBitmap0.getWidth()/5);
        			
        		}
        		if (mX >= FlingPanel2.mWidth - mBitmap0.getWidth()+(mBitmap0.getWidth()/2)){
        			if(!itemIsSent){	
        				playSound();
        			}
                	mSpeedX *= -.5;
                	Logger.log(TAG, "panel width is: " + FlingPanel2.mWidth);
                	mX = FlingPanel2.mWidth - mBitmap0.getWidth()+(mBitmap0.getWidth()/5);
                }
        		
        		
        		// Bottom contact places the stack 5 pixels above the trigger line so the next
        		// frame does not bounce it again.
        		if(mY >= FlingPanel2.mHeight - mBitmap0.getHeight()) {
        			if(!itemIsSent){
        				playSound();
        			}
        			
        			mSpeedY *= -.5;
        			mY = FlingPanel2.mHeight - mBitmap0.getHeight()-5;
        			
        		}
        		
        	}
        	// The sent flag is recomputed every frame and is true only while the whole first layer
        	// is above the top.
        	if(mY < 0 - (this.mBitmap0.getHeight() ) ) {
        		setSent(true);
        		if (debug) Logger.log(TAG, "item if off screen");
        	}else {
        		setSent(false);
        	}
    	
        
    }
    
    public boolean checkIfSent(){

    	return itemIsSent;
    }

    /**
     * Draws the stacked item layers to the Canvas, each layer offset upward.
     * 
     * @param canvas
     */
    public void doDraw(Canvas canvas) {
    	
   
    	// The bottom layer is drawn first so each higher layer paints over it; with mY 500 and
    	// offSet 20, mBitmap5 sits at 500 and mBitmap0 at 400, so the stack reaches above the
    	// position used for collisions.
    	canvas.drawBitmap(mBitmap5, mX, mY, null);
    	canvas.drawBitmap(mBitmap4, mX, mY-offSet, null);
    	canvas.drawBitmap(mBitmap3, mX, mY-offSet*2, null);
    	canvas.drawBitmap(mBitmap2, mX, mY-offSet*3, null);
    	canvas.drawBitmap(mBitmap1, mX, mY-offSet*4, null);
    	canvas.drawBitmap(mBitmap0, mX, mY-offSet*5, null);
    }
    
    public int getHeight() {
    	return this.mBitmap0.getHeight();
    }
    
    public int getWidth() {
    	return this.mBitmap0.getWidth();
    }
    
    public int getX() {
    	if (debug) Logger.log(TAG, "x is: " + mX);
    	return (int) this.mX;
    }
    
    public int getY() {
    	if (debug) Logger.log(TAG, "y is: " + mY);
    	return (int) this.mY;
    }
    
    public boolean isMoving() {
    	return mag != 0;
    }
    
    public boolean isOffScreen() {
    	return this.mY < -mBitmap0.getHeight();
    }
    
    public synchronized boolean itemIsHidden() {
    	return itemIsHidden;
    }
    
    public void playSound() {
    	if (debug) {
    		Logger.log(TAG, "play sound");
    	}
    	SoundPlayer.play(SoundPlayer.pew);
    }
    
    public void setBeingTouched (boolean b){
    	this.isBeingTouched  = b;
    }
    
    /**
     * Each of the six resources is decoded, then scaled to a square whose side is a third of the
     * screen width times Pantry.scaleSize; the item starts at rest at the given point.
     */
    public void setBitmap(Resources res, int xLoc, int yLoc, int resId0, int resId1, int resId2, int resId3, int resId4, int resId5) {
    	
    	//mark resource for later use
    	r = res;
    	
        mBitmap0 = BitmapFactory.decodeResource(res, resId0);
        mBitmap1 = BitmapFactory.decodeResource(res, resId1);
        mBitmap2 = BitmapFactory.decodeResource(res, resId2);
        mBitmap3 = BitmapFactory.decodeResource(res, resId3);
        mBitmap4 = BitmapFactory.decodeResource(res, resId4);
        mBitmap5 = BitmapFactory.decodeResource(res, resId5);
        
        //Scale the image
        DisplayMetrics dm= res.getDisplayMetrics();
        int width = dm.widthPixels/3;
         imageScale = (float) 2;
        mBitmap0 = Bitmap.createScaledBitmap(mBitmap0, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        mBitmap1 = Bitmap.createScaledBitmap(mBitmap1, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        mBitmap2 = Bitmap.createScaledBitmap(mBitmap2, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        mBitmap3 = Bitmap.createScaledBitmap(mBitmap3, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        mBitmap4 = Bitmap.createScaledBitmap(mBitmap4, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        mBitmap5 = Bitmap.createScaledBitmap(mBitmap5, (int)(width*Pantry.scaleSize), (int)(width*Pantry.scaleSize), true);
        
        
        mX = xLoc;
        mY = yLoc;
        mSpeedX = 0;
        mSpeedY = 0;
        mag = 0;
        offSet = Deli.sandwichOffset;
    }
    
    public synchronized void setBitmapPosition (int x, int y) {
    	this.mX = x;
    	this.mY = y;
    }
    
    public synchronized void setItemHidden (boolean b) {
    	itemIsHidden = b;
    }
    
    /**
     * Keeps the current speed, unlike updatePosition.
     */
    public void setPosition(int x, int y) {
    	this.mX = x;
    	this.mY = y;
    	if (debug) Logger.log(TAG,"actual Position x and y is: " +mX + " " + mY);
    }
    
    public void setSent(boolean b) {
   		itemIsSent = b;  		
   }
    
    /**
     * Takes whole-number speeds and stores them as floats.
     */
    public void setSpeed(int speedx, int speedy) {
    	this.mSpeedX = speedx;
    	this.mSpeedY = speedy;
    	if (debug) Logger.log(TAG,"actual speed x and y is: " +mSpeedX + " " + mSpeedY);
    }

    /**
     * Moves the stack, stops it and re-reads the layer spacing.
     */
    public void updatePosition(int x, int y) {
    	mX = x;
        mY = y;
    	mSpeedX = 0;
        mSpeedY = 0;
        mag = 0;
    	offSet = Deli.sandwichOffset;
    }

}
