/*
 * Shows one item over a background bitmap scaled to the screen width, lets the user drag it and
 * fling it on release, and plays a sound when it is flung. Touch input flows DOWN → MOVE → UP:
 * DOWN hit-tests the item and records where it was grabbed, MOVE drags it and feeds a
 * VelocityTracker, and UP turns the tracked velocity into a capped speed. The surface callbacks
 * own the AnimateThread, which is handed this panel. They start it in surfaceCreated, stop it in
 * surfaceDestroyed, and reload the background if it was dropped. animate, doDraw, setNewImage and
 * updatePosition all lock on item, so a change to it is never interleaved with another locked
 * call.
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

public class FlingPanel extends SurfaceView implements SurfaceHolder.Callback {

	static final String TAG = "FlingPanel";
	

		
	/** The thread that actually draws the animation */
		AnimateThread mThread;
	    
	    private Paint mPaint = new Paint();
	    
	    boolean debug = false;
	    
	    /**
	     * Set by any ACTION_MOVE, whether or not the touch began on the item, and cleared on
	     * ACTION_UP; it decides whether the release flings the item.
	     */
	    boolean isDragging = false; 
	   
	    Bitmap background;
	    
    Item item;
    
    boolean touchEnabled = true;
	
	/**
	 * Id of the pointer being followed, -1 when none. It is taken from the first pointer of the
	 * first event after a reset and reset only on ACTION_UP. pointerIndex is that pointer's index
	 * within each event.
	 */
	int pointerId = -1;
	int pointerIndex = 0;
    
    /**
     * Static, so one value is shared by every panel of this class; each surfaceChanged overwrites
     * it with the newest surface size.
     */
    public static float mWidth;
    public static float mHeight;
   
    protected VelocityTracker vTracker;
    
    long startTime = 0;
    long endTime = 0;
    
    
    /**
     * Where surfaceChanged places the item; both stay 0 until setNewImage or updatePosition assign
     * them.
     */
    int startLocX;
    int startLocY;
    /**
     * Offset of the touch from the item's top-left corner, kept from DOWN so dragging moves the
     * item without snapping its corner to the finger.
     */
    int diffX;
    int diffY;
    
    boolean isTouchingBall;
    
	    
	    public FlingPanel(Context context, int image, int startX, int startY, PantryObject p){
	    	super(context);
	    	 getHolder().addCallback(this);
	    	 
	    	DisplayMetrics dm = getResources().getDisplayMetrics();
	    	
	    	// Width equals the screen width and height is 1.5 times that, so a 720 px wide screen
	    	// gives a 720 × 1080 bitmap.
	    	background = resize(getResources().getDrawable(R.drawable.food_bg), dm.widthPixels, (int)(dm.widthPixels * 1.5));
	    	
	    	mThread = new AnimateThread(this);	 
 
	    	mPaint.setColor(Color.WHITE);
	        
	       item = new Item(getResources(), startX, startY, image);
	       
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
	    
	        // The white fill covers any part of the canvas the background doesn't reach, such as
	        // the area below 1.5 × width on a taller screen.
	        canvas.drawColor(Color.WHITE); 
	        canvas.drawBitmap(background, 0, 0, null);
	        
	        synchronized(item) {
	        	item.doDraw(canvas);
	        }    
	    }
	 
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	                   
	    	// When touch is disabled the event is still consumed, because the method returns true
	    	// in every case.
	    	if (touchEnabled)
	    	{
	    		  int action = event.getAction();		
	    		  
	    		  if(pointerId == -1){ //pointer has not been set
	    			pointerId = event.getPointerId(0);  // pointer Id will be 0  unless more than 1 occurs
	    		  }
	    		  
	    		  if(pointerId != -1){
	    			  // findPointerIndex returns -1 if the followed pointer isn't in this event;
	    			  // MOVE checks for that.
	    			  pointerIndex = event.findPointerIndex(pointerId);
	    		  }
	    		  
	    		  Logger.log(TAG, "pointerIndex: " + pointerIndex);
	    		  Logger.log(TAG, "pointerId: " + pointerId);
	    		  
	  	    	Logger.log(TAG, "event is: " + event.getAction());
	  	    	

	  	          // getAction() keeps the pointer-index bits, so a second finger's POINTER_DOWN or
	  	          // POINTER_UP matches no case and lands in default.
	  	          switch (action) {  
					case MotionEvent.ACTION_DOWN:
	
						Logger.log(TAG, "DOWN");
						startTime = System.currentTimeMillis();
	
						// A tracker left by an earlier gesture is reused; clear drops its old
						// samples so the velocity reflects only this gesture.
						if(vTracker == null){
							vTracker = VelocityTracker.obtain();
						}
						else {
							vTracker.clear();
						}
						
						if(vTracker != null){
							vTracker.addMovement(event);
	
							// Inclusive bounds: with the item at (100, 200) and 50 × 80 in size, a
							// touch at (130, 260) hits and gives diffX 30, diffY 60.
							if((event.getX(pointerIndex) >= item.getX() && event.getX(pointerIndex) <= (item.getX() + item.getWidth())) && (event.getY(pointerIndex) >= item.getY() && event.getY(pointerIndex) <= (item.getY() + item.getHeight())))
							{
								Log.i(TAG, "is touching object");
								diffX = (int) (event.getX(pointerIndex) - item.getX());
			    				diffY = (int) (event.getY(pointerIndex) - item.getY());
			    				
			    		    	isTouchingBall = true;
			    		    	item.setBeingTouched(true);
		
							}	
		
							// Any press stops the item, whether or not it was hit.
							item.setSpeed(0, 0);
						}
						break;
		
					case MotionEvent.ACTION_UP:
						
						Logger.log(TAG, "UP");
						
						endTime = System.currentTimeMillis();		
						
						if(vTracker != null){					 
							// These read the velocity last computed in ACTION_MOVE, in pixels per
							// second.
							int initialXVelocity = (int) vTracker.getXVelocity();
							int initialYVelocity = (int) vTracker.getYVelocity();
							
							Logger.log(TAG, "initial x velcity is: " + initialXVelocity);
				    	    Logger.log(TAG, "initial y velcity is: " + initialYVelocity);
							
							double magicXNumber = 0.1;
							// Each axis is scaled by 0.1 and then clamped to ±150: 2400 px/s
							// becomes 240 and then 150, while -800 becomes -80. The int cast
							// truncates toward zero.
							initialXVelocity = (int) ((double) initialXVelocity * magicXNumber);
							
							double magicYNumber = 0.1;
							initialYVelocity = (int) ((double) initialYVelocity * magicYNumber);
							
							Logger.log(TAG, "after scale x velocity is: " + initialXVelocity);
				    	    Logger.log(TAG, "after scale y velocity is: " + initialYVelocity);
			    	    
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
							
							Logger.log(TAG, "modified x velocity is: " + initialXVelocity);
					    	Logger.log(TAG, "modified y velocity is: " + initialYVelocity);
							
							
							// A tap with no MOVE is not flung, so the item keeps the zero speed
							// set on DOWN.
							if(isDragging){
								
								item.setSpeed(initialXVelocity,  initialYVelocity);
								SoundPlayer.play(SoundPlayer.swoosh);				
							}		
													
							item.setPosition(item.getX(), item.getY());
							isDragging = false;	
							isTouchingBall = false;
							
							// Reset so the next gesture follows whichever pointer arrives first.
							pointerId = -1;
							
							item.setBeingTouched(false);
							
							// recycle returns the tracker to the pool, and nulling it makes the
							// next DOWN obtain a fresh one.
							vTracker.recycle();
							vTracker = null;
						}
						
						
						
						break;
		
					case MotionEvent.ACTION_MOVE:
						{
							isDragging = true;	
							Logger.log(TAG, "MOVE");	
							
							Logger.log(TAG,"pos " + item.getX() + " " + item.getY());
							
							
							// Keeps the grab offset: with diff (30, 60), a finger at (300, 400)
							// puts the item at (270, 340).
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
								// it on every move means UP reads the latest value.
								vTracker.computeCurrentVelocity(1000);  // use pixels per second		  
								Logger.log(TAG, "X velocity is " + vTracker.getXVelocity() + " pixels per second");
								Logger.log(TAG, "Y velocity is " + vTracker.getYVelocity() + " pixels per second");
							}
							
		
						}
						break;
							
					// Drops the tracker and releases the item without flinging it.
					case MotionEvent.ACTION_CANCEL:
	
							endTime = System.currentTimeMillis();
							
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
		
	    public void pauseAnimation(){
	    	// pauseAnimation and resumeAnimation need a live mThread, which is null after
	    	// stopAnimation or surfaceDestroyed until startAnimation runs.
	    	mThread.setPaused(true);
	    }
	    
	    /**
	     * The drawable must be a BitmapDrawable or the cast throws; filtering is enabled for
	     * smoother scaling.
	     */
	    protected Bitmap resize(Drawable image, int width, int height) {
	    	
	    	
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
	     * Keeps the start point for later surfaceChanged calls, then swaps the image and stops the
	     * item under the item lock.
	     */
	    public void setNewImage(int image, int startX, int startY){
	    	
	    	startLocX = startX;
	    	startLocY = startY;
	    	
	    	synchronized(item){
	    		item.setBitmap(getResources(), startX, startY, image);
	    		item.setSpeed(0, 0);
	    	}
	    	
	    	isTouchingBall= false;
	    }
	    
	    public void setTouchEnabled(boolean enable){
	    	touchEnabled = enable;
	    }
	    
		/**
		 * Builds a new thread every time, because a Java Thread can't be started twice.
		 */
		public void startAnimation(){
        	mThread = new AnimateThread(this);
			mThread.setRunning(true);
			mThread.start();
			Log.i(TAG,"startAnimation");
		}
		
		public void stopAnimation(){
			pauseAnimation();
			mThread.setRunning(false);	
			// Spins, logging on each pass, until the thread has ended, and holds up the caller
			// until then.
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
			
	        
	    	// Puts the item back at the stored start point whenever the surface changes size or
	    	// format.
	    	item.setBitmapPosition(startLocX,  startLocY);
			
	        Log.i(TAG,"in surfaceChanged()");
		}
	
	
		public void surfaceCreated(SurfaceHolder holder) {
		
			Log.i(TAG, "in surfaceCreated()");
			// surfaceDestroyed nulls the background, so a recreated surface reloads it here.
			if(background == null){
				DisplayMetrics dm = getResources().getDisplayMetrics();
				background = resize(getResources().getDrawable(R.drawable.food_bg), dm.widthPixels, (int)(dm.widthPixels * 1.5));
			}
			// start the animation thread
	        if((mThread == null) || (!mThread.isAlive())){   	
		        startAnimation();
	        }	
	        
		}
		
		public void surfaceDestroyed(SurfaceHolder holder) {
			    
			//kill the animation thread
	        if(( mThread != null) && mThread.isAlive()){
	        	// Skipped when the thread has already ended; mThread is nulled below either way.
	        	stopAnimation();   	
	        }
	    
	        // surfaceCreated loads background again; mPaint is not recreated.
	        background = null;
	        mThread = null;
	        mPaint = null;
	       
	        vTracker = null;
	        
	       Log.i(TAG, "in surfaceDestroyed()");
	    }


		public boolean touchEnabled(){
			return touchEnabled;
		}
		
		/**
		 * The position also becomes the start point used by surfaceChanged.
		 */
		public void updatePosition(int x, int y){
			
			startLocX = x;
			startLocY = y;
			
			synchronized(item) {
	        	item.updatePosition(x, y);
	        }
			
		}
	
}
