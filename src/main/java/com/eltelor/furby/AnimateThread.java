package com.eltelor.furby;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Thread for managing animations and other resources.
 * 
 */
public class AnimateThread extends Thread {
    protected FlingPanel mPanel;
    protected SurfaceHolder mHolder;
    volatile boolean mRun = false; // volatile so changes are seen across threads
    protected volatile boolean paused = false;
    protected long mStartTime, mElapsed;
    public final static String TAG = "ANIMATE_THREAD";
    public AnimateThread(FlingPanel panel) {
    	mPanel = panel;
    	mHolder = mPanel.getHolder();
    }
    
    /**
     * To end this thread, set paused as well as clearing mRun. The inner loop checks only paused.
     * While paused, the outer loop keeps spinning without drawing until mRun is false.
     */
    public void run() {
    	//setting the threads name to something trackable through the event log
   		Thread.currentThread().setName( " -Thread(standard): "+ this.getClass().getName() + " - getID: " 
				+ java.lang.Thread.currentThread().getId() + Thread.currentThread().getState());    	
    	mStartTime = System.currentTimeMillis();
    	
        while (mRun) {
        	while (!paused) {
	            Canvas c = null;
	            	//User = 'mElapsed' in mAnimate to update at specific time intervals per animate call.
	            	//Draw all changes to canvas
	            	//Post all changes to canvas
	            	
		            	c = mHolder.lockCanvas();
		            	// returns null if the surface is not valid
		            	if (c != null) {
		                    // mElapsed holds the previous frame's duration in milliseconds,
		                    // because mStartTime is reset after every pass. It is 0 on the first
		                    // frame.
		                    mPanel.animate(mElapsed);
		                    mPanel.doDraw(mElapsed, c);
		                    // always need to calculate the time since
		                    // start.
		                    // mElapsed keeps track of the last time the
		                    // animate was hit, to allow for the
		                    // "frequency" of the animate.
		                    mElapsed = System.currentTimeMillis()
		                        - mStartTime;
		                    mHolder.unlockCanvasAndPost(c);
		            	}

	            // This is reset even when no canvas was obtained, so a skipped frame does not add
	            // to the next mElapsed.
	            mStartTime = System.currentTimeMillis();
        	}
        }
    }

    public void setRunning(boolean run) {
        mRun = run;
    }
    public void setPaused(boolean b) {
    	paused = b;  	
    }
}
