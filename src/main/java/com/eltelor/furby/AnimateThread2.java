package com.eltelor.furby;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Thread for managing animations and other resources.
 * 
 */
public class AnimateThread2 extends Thread {
    private FlingPanel2 mPanel;
    private SurfaceHolder mHolder;
    volatile boolean mRun = false; // volatile so changes are seen across threads
    private volatile boolean paused = false;
    private long mStartTime;
    private long mElapsed;
    public final static String TAG = "ANIMATE_THREAD_2";
    public AnimateThread2(FlingPanel2 panel) {
    	mPanel = panel;
    	mHolder = mPanel.getHolder();
    	Logger.log(TAG, "thread constructor");
    }
    
    /**
     * Same loop as AnimateThread: clearing mRun exits only once paused is also true. "thread is
     * stopped" is logged only after both loops end.
     */
    public void run() {
	   Logger.log(TAG, "thread has begun to run");
	   mStartTime = System.currentTimeMillis();
        while (mRun) {
        	while (!paused) {
	            Canvas c = null;

	            	//User = 'mElapsed' in mAnimate to update at specific time intervals per animate call.
	            	//Draw all changes to canvas
	            	//Post all changes to canvas
	            	
		            	c = mHolder.lockCanvas();
		            	// returns null if the surface is not valid
		            	if ( c != null) {
		                    	// animate and doDraw receive the previous frame's duration in
		                    	// milliseconds, not the time since start, because mStartTime is
		                    	// reset each pass. The value is 0 on the first frame.
		                    	mPanel.animate(mElapsed);
		                    	
		                    	mPanel.doDraw(mElapsed, c);
		                    	
		                    	// always need to calculate the time since
		                        // start.
		                        // mElapsed keeps track of the last time the
		                        // animate was hit, to allow for the
		                        // "frequency" of the animate.
		                        mElapsed = System.currentTimeMillis()
		                            - mStartTime;
		                        // Every canvas returned by lockCanvas must be posted back here
		                        // before the next lock.
		                        mHolder.unlockCanvasAndPost(c);
		            	}

	            // This is reset even on a null canvas, so a pass with no valid surface does not
	            // add to the next elapsed value.
	            mStartTime = System.currentTimeMillis();
        	}
        }
        Logger.log(TAG, "thread is stopped");
    }

    public void setRunning(boolean run) {
        mRun = run;
        Logger.log(TAG, "thread running is set to: " + mRun);
    }
    public void setPaused(boolean b) {
    	paused = b;
    	Logger.log(TAG, "thread pasued is set to: " + paused);
    }
}
