package com.eltelor.furby;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Drawing thread for a FurbulatorV2FlingPanel. Each cycle animates and draws one frame onto the
 * panel's surface.
 */
public class FurbulatorV2AnimateThread extends Thread {

    /** Log tag */
    public static final String TAG = FurbulatorV2AnimateThread.class.getSimpleName();

    /** Whether the animation loop should keep running */
    volatile boolean mRun = false;
    /**
     * Volatile so that writes from the UI thread are seen by the drawing loop.
     */
    private volatile boolean paused = false;

    /** Handle to the surface manager object we interact with */
    private SurfaceHolder mHolder;

    /** Panel that animates and draws each frame */
    private FurbulatorV2FlingPanel mPanel;
    
    /** Data for the animation cycle */
    private long mStartTime;
    private long mElapsed;

    public FurbulatorV2AnimateThread(FurbulatorV2FlingPanel panel) {
        mPanel = panel;
        mHolder = mPanel.getHolder();
        Log.e("ANIMATETHREAD","thread constructor");
    }
    
    @Override
    public void run() {
        Log.e("ANIMATETHREAD","thread has begun to run");
        mStartTime = System.currentTimeMillis();
        //AnimateThread thread will run while this flag is true
        while (mRun) {
            //draw frames for as long as the animation is not paused
            while(!paused) {
                Canvas c = mHolder.lockCanvas();
                // lockCanvas returns null while the surface is unavailable; that frame is skipped.
                if (c != null) {
                    mPanel.animate(mElapsed);
                    mPanel.doDraw(mElapsed, c);
                    
                    // How long has the cycle took?
                    mElapsed = System.currentTimeMillis() - mStartTime;
                    mHolder.unlockCanvasAndPost(c);
                }
                mStartTime = System.currentTimeMillis();
            }
        }
        Log.e("ANIMATETHREAD","thread is stopped");
    }
    
    public void callDoDraw() {
        // lockCanvas returns null while the surface is unavailable; nothing is drawn then.
        Canvas c = mHolder.lockCanvas();
        if (c != null) {
            mPanel.doDraw(mElapsed, c);
            mHolder.unlockCanvasAndPost(c);
        }
    }
        
    // pauses or resumes drawing of frames
    public void setPaused(boolean pause) {
        paused = pause;
        Log.e("ANIMATETHREAD","thread pasued is set to: " + paused);
    }

    // starts or stops the animation loop
    public void setRunning(boolean run) {
        mRun = run;
        Log.e("ANIMATETHREAD","thread running is set to: " + mRun);
    }
}
