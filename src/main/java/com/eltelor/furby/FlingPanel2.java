/*
 * Works like a drag-and-fling panel: one item over a background scaled to the screen width,
 * dragged by touch and flung on release with a capped speed and a sound. Touch goes DOWN → MOVE →
 * UP, with DOWN hit-testing and recording the grab offset, MOVE dragging and feeding a
 * VelocityTracker, and UP turning velocity into speed. The item is an Item2 built from six
 * drawables, and it exists only between surfaceCreated and surfaceDestroyed, where the
 * AnimateThread2 is also started and stopped. Most logging is gated by the debug flag. animate,
 * doDraw, setNewImage and updatePosition lock on item, so each of them needs the surface to have
 * been created first.
 */
package com.eltelor.furby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

public class FlingPanel2 extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "FlingPanelDeli";
	
	/** The thread that actually draws the animation */
		AnimateThread2 mThread;
	    
	    private Paint mPaint = new Paint();
	    
	    /**
	     * Gates most of the Logger and Log.i calls in onTouchEvent.
	     */
	    boolean debug = true;
	    
	    boolean isDragging = false; 
	   
	    Bitmap background;
	    
    /**
     * Null from construction until surfaceCreated, and again after surfaceDestroyed.
     */
    Item2 item;
    
    boolean touchEnabled = true;
	
	/**
	 * Id of the followed pointer, -1 when none. It is set from the first pointer of the first
	 * event after a reset and reset only on ACTION_UP. pointerIndex is its index in each event.
	 */
	int pointerId = -1;
	int pointerIndex = 0;
    
    /**
     * Static, so every panel of this class shares the size written by the latest surfaceChanged.
     */
    public static float mWidth;
    public static float mHeight;
   
    private VelocityTracker vTracker;
    
    long startTime = 0;
    long endTime = 0;
    
    
    /**
     * Only assigned here; surfaceChanged in this class doesn't read them.
     */
    int startLocX;
    int startLocY;
    /**
     * Offset from the item's top-left corner to the touch point, kept from DOWN for the drag.
     */
    int diffX;
    int diffY;
    
    boolean isTouchingBall;
    
	    
	    public FlingPanel2(Context context, int image, int startX, int startY, PantryObject p){
	    	super(context);
	    	
	    	Logger.log(TAG, "FLING PANEL 2 CREATED");
	    	
	    	 getHolder().addCallback(this);
	    	 
	    	DisplayMetrics dm = getResources().getDisplayMetrics();
	    	
	    	// Width equals the screen width and height is 1.5 times that, so a 1080 px wide screen
	    	// gives 1080 × 1620.
	    	background = resize(getResources().getDrawable(R.drawable.food_bg), dm.widthPixels, (int)(dm.widthPixels * 1.5));
	    	
	    	mThread = new AnimateThread2(this);	 
 
	    	mPaint.setColor(Color.WHITE);
	     
	       
	       vTracker = null;  // velocityTracker starts with nothing
	       
	       isTouchingBall = false;
	       	
	    }
	 
	    
	 // animate the items in the panel
	    public void animate(long elapsedTime){
	
	        synchronized(item) {
	        	item.animate(elapsedTime);
	        }
	    }
	  
	    
	    // draw the items in the panel
	    public void doDraw(long elapsedTime, Canvas canvas){
	    
	        // The white fill shows wherever the background bitmap doesn't reach.
	        canvas.drawColor(Color.WHITE); 
	        
	        canvas.drawBitmap(background, 0, 0, null);
	        
	        synchronized(item) {
	        	item.doDraw(canvas);
	        }    
	    }
	 
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	                   
	    	// The event is consumed even when touch is disabled, since true is returned on every
	    	// path.
	    	if (touchEnabled)
	    	{
	    		  int action = event.getAction();		
	    		  
	    		  if(pointerId == -1){ //pointer has not been set
	    			pointerId = event.getPointerId(0);  // pointer Id will be 0  unless more than 1 occurs
	    		  }
	    		  
	    		  if(pointerId != -1){
	    			  // findPointerIndex gives -1 if the followed pointer isn't present; only MOVE
	    			  // guards against that.
	    			  pointerIndex = event.findPointerIndex(pointerId);
	    		  }
	    		  
	    		  if(debug){
	    			  Logger.log(TAG, "pointerIndex: " + pointerIndex);
	    			  Logger.log(TAG, "pointerId: " + pointerId);
	    			  Logger.log(TAG, "event is: " + event.getAction());
	    		  }

	  	          // getAction() includes pointer-index bits, so a second finger's POINTER_DOWN or
	  	          // POINTER_UP hits default.
	  	          switch (action) {  
					case MotionEvent.ACTION_DOWN:
	
						if(debug)
							Logger.log(TAG, "DOWN");
						startTime = System.currentTimeMillis();
	
						// Reuse a tracker if one is left over; clear discards samples from the
						// previous gesture.
						if(vTracker == null){
							vTracker = VelocityTracker.obtain();
						}
						else {
							vTracker.clear();
						}
						
						if(vTracker != null){
							vTracker.addMovement(event);
	
							// Inclusive bounds: with the item at (40, 100) and 60 × 60 in size, a
							// touch at (70, 160) hits and gives diffX 30, diffY 60.
							if((event.getX(pointerIndex) >= item.getX() && event.getX(pointerIndex) <= (item.getX() + item.getWidth())) && (event.getY(pointerIndex) >= item.getY() && event.getY(pointerIndex) <= (item.getY() + item.getHeight())))
							{
								if(debug)
									Log.i(TAG, "is touching object");
								
								diffX = (int) (event.getX(pointerIndex) - item.getX());
			    				diffY = (int) (event.getY(pointerIndex) - item.getY());
			    				
			    		    	isTouchingBall = true;
			    		    	item.setBeingTouched(true);
		
							}	
		
							// Any press stops the item, hit or not.
							item.setSpeed(0, 0);
						}
						break;
		
					case MotionEvent.ACTION_UP:
						
						if(debug)
							Logger.log(TAG, "UP");
						
						endTime = System.currentTimeMillis();		
						
						if(vTracker != null){					 
							// These are the velocities last computed during ACTION_MOVE, in pixels
							// per second.
							int initialXVelocity = (int) vTracker.getXVelocity();
							int initialYVelocity = (int) vTracker.getYVelocity();
							
							if(debug){
								Logger.log(TAG, "initial x velcity is: " + initialXVelocity);
					    	    Logger.log(TAG, "initial y velcity is: " + initialYVelocity);
							}

							double magicXNumber = 0.1;
							// Each axis is scaled by 0.1 and clamped to ±150: 900 px/s becomes 90
							// and stays 90, while -3000 becomes -300 and then -150. The int cast
							// truncates toward zero.
							initialXVelocity = (int) ((double) initialXVelocity * magicXNumber);
							
							double magicYNumber = 0.1;
							initialYVelocity = (int) ((double) initialYVelocity * magicYNumber);
							
							if(debug){
								Logger.log(TAG, "after scale x velocity is: " + initialXVelocity);
					    	    Logger.log(TAG, "after scale y velocity is: " + initialYVelocity);
							}
			    	    
							// TODO: pass these in?
							int maxXSpeed = 150; // maximum horizontal speed
							int maxYSpeed = 150; // maximum vertical speed
							
							if (initialXVelocity > maxXSpeed){
								initialXVelocity = maxXSpeed;
							}
					
							if (initialXVelocity < -maxXSpeed){
								initialXVelocity = -maxXSpeed;
							}
						
							
							if (initialYVelocity > maxYSpeed){
								initialYVelocity = maxYSpeed;
							}
						
							if (initialYVelocity < -maxYSpeed){
								initialYVelocity = -maxYSpeed;
							}
							
							if(debug){
								Logger.log(TAG, "modified x velocity is: " + initialXVelocity);
					    	    Logger.log(TAG, "modified y velocity is: " + initialYVelocity);
							}
							
							
							// Without a MOVE the release is a tap, and the speed stays at the zero
							// set on DOWN.
							if(isDragging){
								
								item.setSpeed(initialXVelocity,  initialYVelocity);
								SoundPlayer.play(SoundPlayer.swoosh);				
							}		
													
							item.setPosition(item.getX(), item.getY());
							isDragging = false;	
							isTouchingBall = false;
							
							// Cleared so the next gesture picks up its own first pointer.
							pointerId = -1;
							
							item.setBeingTouched(false);
							
							// The tracker goes back to the pool; the next DOWN obtains a new one.
							vTracker.recycle();
							vTracker = null;
						}
						
						
						
						break;
		
					case MotionEvent.ACTION_MOVE:
						{
							isDragging = true;	
							
							if(debug)
								Logger.log(TAG, "MOVE");	
							
							Logger.log(TAG,"pos " + item.getX() + " " + item.getY());
							
							
							// The grab offset is kept: with diff (30, 60), a finger at (200, 500)
							// puts the item at (170, 440).
							if(isTouchingBall && pointerIndex != -1){
								
								int currentPosX = (int) event.getX(pointerIndex);
								int currentPosY = (int) event.getY(pointerIndex);
								
								int newX = currentPosX - diffX;
								int newY = currentPosY - diffY;
								
								item.setPosition(newX, newY);
							}
							
							if(vTracker != null){
								vTracker.addMovement(event);
								// Velocity must be computed before getXVelocity returns it; doing
								// so on each move leaves the latest value for UP.
								vTracker.computeCurrentVelocity(1000);  // use pixels per second		  
								
								if(debug){
									Logger.log(TAG, "X velocity is " + vTracker.getXVelocity() + " pixels per second");
									Logger.log(TAG, "Y velocity is " + vTracker.getYVelocity() + " pixels per second");
								}
							}
							
		
						}
						break;
							
					// Drops the tracker and releases the item without a fling.
					case MotionEvent.ACTION_CANCEL:
	
							endTime = System.currentTimeMillis();
							
							if(debug)
								Logger.log(TAG, "CANCEL");
							
							if(vTracker != null) {
								vTracker.recycle();
								vTracker = null;
							}
							
							isTouchingBall = false;
							item.setBeingTouched(false);
							
							break;
		
					default:
						{
							Log.e(TAG, "unknown touch event!");			
						}
				}
	    	}	  	        
	    	  
			return true;
	    }
		
	    /**
	     * Requires mThread, which is null after stopAnimation or surfaceDestroyed until
	     * startAnimation.
	     */
	    public void pauseAnimation(){
	    	mThread.setPaused(true);
	    }
	    
	    /**
	     * The drawable must be a BitmapDrawable or the cast throws; scaling uses filtering.
	     */
	    private Bitmap resize(Drawable image, int width, int height) {

	    	Logger.log(TAG, "in resize(): width is: " + width + " height is: " + height);
	    
	        Bitmap bitmapOrig = ((BitmapDrawable)image).getBitmap();
	        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrig, width, height, true);
	       
	        Logger.log(TAG, "scaled bitmap height is: " + resizedBitmap.getHeight() + " scaled bitmap width is: " + resizedBitmap.getWidth() );
	        
	        return resizedBitmap;  
	}
	    	    
	    public void resumeAnimation(){
	    	mThread.setPaused(false);
	    }
	    
	    /**
	     * The six image ids go to Item2 together, and the item's speed is zeroed under the same
	     * lock.
	     */
	    public void setNewImage(int image0, int image1, int image2, int image3, int image4, int image5, int startX, int startY){	
	    	startLocX = startX;
	    	startLocY = startY;
	    	
	    	synchronized(item){
	    		item.setBitmap(getResources(), startX, startY, image0, image1, image2, image3, image4, image5);
	    		item.setSpeed(0, 0);
	    	}
	    	
	    	
	    	
	    	isTouchingBall= false;
	    }
	    
	    public void setTouchEnabled(boolean enable){
	    	touchEnabled = enable;
	    }
	    
		/**
		 * A fresh thread each time, since a Java Thread can only be started once.
		 */
		public void startAnimation(){
        	mThread = new AnimateThread2(this);
			mThread.setRunning(true);
			mThread.start();
			Log.i(TAG,"startAnimation");
		}
		
		public void stopAnimation(){
			pauseAnimation();
			mThread.setRunning(false);	
			// Busy-waits, logging on each pass, until the thread ends; the caller blocks until
			// then.
			while (mThread.isAlive()){
				Logger.log(TAG, "mthread is still alive!");
			}
			mThread = null;
			Log.i(TAG,"stopAnimation");
		}
	
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {	
	   
	        //update the bounds of the drawing panel so objects know where they can traverse				
	        mWidth = width;
	    	mHeight = height;
			
	        
	    	// Always puts the item at (0, -1000), which is above the top edge of the canvas,
	    	// whatever start point was stored; a later updatePosition moves it.
	    	item.setBitmapPosition(0,  -1000);
			
	        Log.i(TAG,"in surfaceChanged()");
		}
	
	
		public void surfaceCreated(SurfaceHolder holder) {
			
			
			Log.i(TAG, "in surfaceCreated()");
			// start the animation thread
	        if((mThread == null) || (!mThread.isAlive())){   
	        	
	        	// The background is reloaded here because surfaceDestroyed recycles it.
	        	if(background == null){
	        		DisplayMetrics dm = getResources().getDisplayMetrics();
	        		background = resize(getResources().getDrawable(R.drawable.food_bg), dm.widthPixels, (int)(dm.widthPixels * 1.5));
	        	}
	        	
	           // item is created only here, and only when no thread is running. All six
	           // images start as the same drawable until setNewImage replaces them.
	           item = new Item2 (getResources(), 0, -1000, R.drawable.large_pantryitem_apple_update, 
		    		R.drawable.large_pantryitem_apple_update, R.drawable.large_pantryitem_apple_update, 
		    		R.drawable.large_pantryitem_apple_update, R.drawable.large_pantryitem_apple_update, 
		    		R.drawable.large_pantryitem_apple_update);
	        
	         	
		        startAnimation();
	        }	
	        
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			    
			//kill the animation thread
	        if(( mThread != null) && mThread.isAlive()){
	        	// Skipped if the thread already ended; mThread is nulled below in either case.
	        	stopAnimation();   	
	        }
	    
	        if(background != null){
	        	// recycle frees the bitmap's pixels, so it must not be drawn again; surfaceCreated
	        	// replaces it.
	        	background.recycle();
	        	background = null;
	        }
	        
	        mThread = null;
	        mPaint = null;
	        // After this, methods locking item throw until surfaceCreated recreates item.
	        item = null;
	        vTracker = null;
	        
	       Log.i(TAG, "in surfaceDestroyed()");
	    }


		public boolean touchEnabled(){
			return touchEnabled;
		}
		
		/**
		 * Also stores x, y as the start point before moving the item under its lock.
		 */
		public void updatePosition(int x, int y){
			
			startLocX = x;
			startLocY = y;
			
			synchronized(item) {
	        	item.updatePosition(x, y);
	        }
			
		}
	
}
