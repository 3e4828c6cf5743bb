/*
 * Renders a ShleepFlingPanel on a background thread. Each pass locks the panel's surface canvas
 * and has the panel animate and draw with the previous pass's duration, then posts the canvas. The
 * inherited mRun and paused flags control the loops.
 */
package com.eltelor.furby;

import android.graphics.Canvas;
import android.util.Log;

public class ShleepAnimateThread extends AnimateThread
{
	/***********************************************************************************/
	
	public static final String TAG = "ShleepAnimateThread";

	protected ShleepFlingPanel mPanel;
	protected volatile boolean pausedShleepAnimateThread = false;
	
	/***********************************************************************************/
	
	/* 
	 *  The constructor keeps a reference to the parent ShleepFlingPanel,
	 *    which animates and draws every frame through animateGroup() and doDrawGroup().
	 */	
	
	public ShleepAnimateThread(ShleepFlingPanel panel) {
		// Registers the panel as the surface callback and keeps the screen on while the surface is
		// shown.
		super(panel);
		mPanel = panel;
        mHolder = mPanel.getHolder();
        mHolder.addCallback(mPanel);      
        mHolder.setKeepScreenOn(true);
	}
	
	@Override
	public void run()
	{		
		mStartTime = System.currentTimeMillis();
		
		while (mRun) 
		{
			Log.i(TAG,"mRun LOOP");
			while(!paused) 
            {
	            Log.i(TAG,"paused LOOP");

		        Thread.currentThread().setName(" -Thread(standard): " + this.getClass().getName() + " - getID: "+ Thread.currentThread().getId() + Thread.currentThread().getState());

				try 
				{	
					// Roughly a 5 ms pause between frames.
					Thread.sleep(5);
				}
				catch (InterruptedException e) 
				{				
					e.printStackTrace();
				}
				
				Canvas canvas = mHolder.lockCanvas();
			
				if (canvas != null) {
					mPanel.animateGroup(mElapsed);
					mPanel.doDrawGroup(mElapsed,canvas); 
					// Measured before mStartTime resets below, so each frame draws with the length
					// of the previous pass.
					mElapsed = System.currentTimeMillis() - mStartTime;
					mHolder.unlockCanvasAndPost(canvas);
	
				}
			mStartTime = System.currentTimeMillis();
			}// end paused loop

			Log.i(TAG,"run() - paused = " + paused);

		}// end mRun loop
		Log.i(TAG,"thread is stopped");

	}// end run	
}//end class ShleepAnimateThread
