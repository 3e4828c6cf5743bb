/*
 * Animates a view's top margin from a start value to an end value over a set time, on its own
 * thread. Every 10 ms it posts an update to the activity's UI thread, which turns the elapsed time
 * into a fraction, passes it through the interpolator and writes the margin into the view's layout
 * params, so the view must sit in a RelativeLayout.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import java.util.Calendar;

public class MarginAnimation extends Thread {

	long mStartTime;
	final String TAG = "MarginAnimation";
	View mV;
	int mStartMargin;
	int mEndMargin;
	long mTotalTime;
	Interpolator mI;
	Activity mA;
	
	public MarginAnimation (Activity a, View v, int startMargin, int endMargin, int totaltime, Interpolator i) {
		mV = v;
		mStartMargin = startMargin;
		mEndMargin = endMargin;
		mTotalTime = totaltime;
		mI = i;
		mA = a;
	}
	
	@Override
	public void run() {
		mStartTime = Calendar.getInstance().getTimeInMillis();
		
		while (!isInterrupted() && Calendar.getInstance().getTimeInMillis() - mStartTime < mTotalTime) {
			mA.runOnUiThread(new Runnable() {
				public void run() {
					// This calls the animation thread's isInterrupted, so interrupting that thread
					// also stops updates already queued.
					if (!isInterrupted()) {
						long cur_time = Calendar.getInstance().getTimeInMillis();
						// Updates run after they are posted, so this is held at 1. Halfway
						// through 500 ms gives 0.5, and with a linear interpolator from 0 to 100
						// the margin is 50.
						float perc_done = Math.min(1f, (cur_time - mStartTime)*1.0f/mTotalTime);
						
						int new_margin = (int) ( (mEndMargin - mStartMargin)*1.0f* mI.getInterpolation(perc_done)) + mStartMargin;
						
						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mV.getLayoutParams();
						
						Log.v(TAG, String.format("Setting Margin to %d", new_margin));
						p.topMargin = new_margin;
				        mV.setLayoutParams(p);
					}
				}
			});
			
			
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				// An interrupt during sleep clears the flag, so the loop ends here instead.
				break;
			}
		}
	}
}
