/*
 * A drawing surface that lets the user drag an item image with one finger and fling it, turning
 * the release velocity into a speed that the item then plays out frame by frame. onTouchEvent
 * carries each gesture: DOWN records the grab offset when the touch lands inside the item, MOVE
 * drags the item by that offset and feeds a VelocityTracker, and UP scales and clamps the velocity
 * before handing it to the item. animate and doDraw are the per-frame steps for the animate thread
 * built from this panel. They, setNewImage and updatePosition all lock on the item, so image swaps
 * and position resets never land mid-frame. The surface callbacks start the thread on creation,
 * publish the surface size through the static mWidth and mHeight that the item's border checks
 * read, and stop the thread on destruction.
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

public class FurbulatorV2FlingPanel extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "FurbulatorV2FlingPanel";

	/**
	 * Static and shared with FurbulatorV2Item.checkBorders. Only surfaceChanged sets them, so they
	 * are zero until a surface size has been reported.
	 */
	public static float mWidth, mHeight; // width, height - of game panel
	FurbulatorV2AnimateThread mThread; // animate thread
	FurbulatorV2Item item; // furbulator item
	Bitmap background; // background bitmap
	private Paint mPaint = new Paint();

	private VelocityTracker vTracker;

	/**
	 * -1 means no pointer is latched. The next event then takes the id of pointer index 0, and UP
	 * resets the field so each gesture latches afresh.
	 */
	int pointerId = -1;
	int pointerIndex = 0;

	boolean touchEnabled = true;
	
	long startTime = 0;
	long endTime = 0;

	boolean debug = false;
	boolean isDragging = false;

	/**
	 * The last position given to setNewImage or updatePosition. surfaceChanged puts the item back
	 * here.
	 */
	int startLocX, startLocY;
	
	/**
	 * Offset from the item's top-left corner to the finger on DOWN. It keeps the grabbed spot
	 * under the finger while dragging.
	 */
	int diffX, diffY;
	
	boolean isTouchingBall;

	public FurbulatorV2FlingPanel(Context context, int ballResourceId,
			int drawAtX, int drawAtY, PantryObject dataTypeID) {
		super(context);

		getHolder().addCallback(this); // register callback

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// The background is scaled to the screen width and 1.5 times that height, so a 720 px wide
		// screen gives 720×1080.
		background = resize(getResources().getDrawable(
				R.drawable.furbulator_v2_bg), dm.widthPixels,
				(int) (dm.widthPixels * 1.5));

		mThread = new FurbulatorV2AnimateThread(this); // animate thread
		mPaint.setColor(Color.WHITE);

		item = new FurbulatorV2Item(getResources(), drawAtX, drawAtY,
				ballResourceId); // item to throw

		vTracker = null;

		isTouchingBall = false;
	}

	/** update position for drawable */
	public void animate(long elapsedTime) {
		// The lock is shared with doDraw, setNewImage and updatePosition.
		synchronized (item) {
			item.animate(elapsedTime);
		}
	}

	/** handles drawing for the animate thread */
	public void doDraw(long elapsed, Canvas canvas) {

		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, 0, 0, null); // background

		synchronized (item) {
			item.doDraw(canvas); // draw item
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchEnabled) {
			// The action is not masked, so secondary-pointer down and up events carry other values
			// and fall through to the default branch.
			int action = event.getAction();

			if (pointerId == -1) {
				pointerId = event.getPointerId(0);
			}

			if (pointerId != -1) {
				// findPointerIndex returns -1 when the latched pointer is absent from this event.
				// The MOVE branch checks for that.
				pointerIndex = event.findPointerIndex(pointerId);
			}

			Logger.log(TAG, "pointerIndex: " + pointerIndex);
			Logger.log(TAG, "pointerId: " + pointerId);
			Logger.log(TAG, "event is: " + event.getAction());

			switch (action) {

			case MotionEvent.ACTION_DOWN:
				Logger.log(TAG, "DOWN");
				startTime = System.currentTimeMillis();
				if (vTracker == null) {
					vTracker = VelocityTracker.obtain();
				} else {
					vTracker.clear();
				}
				
				if (vTracker != null) {
					vTracker.addMovement(event);

					// check to see if the item is being touched
					if (event.getX(pointerIndex) >= item.getX()
							&& event.getX(pointerIndex) <= item.getX()
									+ item.getWidth()) {
						if (event.getY(pointerIndex) >= item.getY()
								&& event.getY(pointerIndex) <= item.getY()
										+ item.getHeight()) {
							Log.i(TAG, "is touching object");
							// Example: a touch at (130, 240) on an item at (100, 200) stores the
							// offset (30, 40). A MOVE to (200, 300) then places the item at (170,
							// 260).
							diffX = (int) (event.getX(pointerIndex) - item.getX());
							diffY = (int) (event.getY(pointerIndex) - item.getY());
							isTouchingBall = true;
							item.setBeingTouched(true);
						}
					}
					// Any DOWN stops the item, even one outside its bounds.
					item.setSpeed(0, 0);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				isDragging = true;
				Logger.log(TAG, "MOVE");
				Logger.log(TAG, "pos " +item.getX() + " " + item.getY());
				
				// Only a DOWN that landed on the item drags it. Velocity is tracked for every
				// move, though, and isDragging is set regardless, so a swipe elsewhere still
				// flings the item on UP.
				if (isTouchingBall && pointerIndex != -1) {
					int currentPosX = (int) event.getX(pointerIndex);
					int currentPosY = (int) event.getY(pointerIndex);

					item.setPosition(currentPosX - diffX, currentPosY - diffY);
				}

				if (vTracker != null) {
					vTracker.addMovement(event);
					// Units of 1000 give pixels per second.
					vTracker.computeCurrentVelocity(1000);		// will compute X and Y velocity for pixels per second
					Logger.log(TAG, "X velocity is "
							+ vTracker.getXVelocity() + " pixels per second");
					Logger.log(TAG, "Y velocity is "
							+ vTracker.getYVelocity() + " pixels per second");

				}

				break;

			case MotionEvent.ACTION_UP:
				Logger.log(TAG, "UP");
				endTime = System.currentTimeMillis();

				if (vTracker != null) {

					// Reads the velocity last computed during MOVE; the UP sample is not added. A
					// tap with no MOVE leaves isDragging false, so no speed is set.
					int xVecInitial = (int) vTracker.getXVelocity();
					int yVecInitial = (int) vTracker.getYVelocity();
					Logger.log(TAG, "initial x velcity is: " + xVecInitial);
					Logger.log(TAG, "initial y velcity is: " + yVecInitial);
					// The int multiply truncates toward zero: 1234 px/s becomes 123, and -2000
					// becomes -200, which is then clamped to -150.
					xVecInitial *= .1;
					yVecInitial *= .1;
					Logger.log(TAG, "after scale x velocity is: " + xVecInitial);
					Logger.log(TAG, "after scale y velocity is: " + yVecInitial);
					
					
					// Clamps each axis to ±150. Item.animate moves speed × elapsed/20 pixels, so
					// 150 at a 20 ms frame is 150 px.
					if (xVecInitial > 150) xVecInitial = 150;
					if (xVecInitial < -150) xVecInitial = -150;
					if (yVecInitial > 150) yVecInitial = 150;
					if (yVecInitial < -150) yVecInitial = -150;
					
					Logger.log(TAG, "modified x velocity is: " + xVecInitial);
					Logger.log(TAG, "modified y velocity is: " + yVecInitial);

					if (isDragging) {
						item.setSpeed(xVecInitial, yVecInitial);
						// play woosh sound
						SoundPlayer.play(SoundPlayer.swoosh);
					}
					
					// Rewrites the position through the int getters, which drops any fractional
					// part of the coordinates.
					item.setPosition(item.getX(), item.getY());
					isDragging = false;

					isTouchingBall = false;
					pointerId = -1;
					item.setBeingTouched(false);
					vTracker.recycle();
					vTracker = null;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				endTime = System.currentTimeMillis();
				Logger.log(TAG, "CANCEL");
				if (vTracker != null) {
					vTracker.recycle();
					vTracker = null;
				}
				
				isTouchingBall = false;
				item.setBeingTouched(false);
				
				break;

			default:
				Log.e(TAG, "unknown touch event!");
				break;

			}
		} // end if - touch enabled
		// Returns true even while touch is disabled, so this view always consumes the touch
		// stream.
		return true;
	}

	/** pause animation */
	public void pauseAnimation() {
		mThread.setPaused(true);
	}

	/** scale image to the given dimensions */
	private Bitmap resize(Drawable image, int width, int height) {
		Logger.log(TAG, "in resize(): width is: " + width + " height is: "
				+ height);
		// The cast needs the drawable to be a BitmapDrawable; any other type throws
		// ClassCastException.
		Bitmap d = ((BitmapDrawable) image).getBitmap();
		Bitmap scaledBitMap = Bitmap.createScaledBitmap(d, width, height, true);

		Logger.log(TAG, "scaled bitmap height is: " + scaledBitMap.getHeight()
				+ " scaled bitmap width is: " + scaledBitMap.getWidth());

		return scaledBitMap;
	}

	/** resume animation */
	public void resumeAnimation() {
		mThread.setPaused(false);
	}

	/**
	 * Swaps the item's image, restarts it still at the given position, and remembers that position
	 * for surfaceChanged.
	 */
	public void setNewImage(int drawableId, int drawAtX, int drawAtY) {

		startLocX = drawAtX;
		startLocY = drawAtY;

		Log.e(TAG, "setNewImage");
		synchronized (item) {
			Log.e(TAG, "synchronized(item)");
			item.setBitmap(getResources(), drawAtX, drawAtY, drawableId);
			item.setSpeed(0, 0);
		}
		isTouchingBall = false;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void startAnimation() {
		// A new thread is built each time because a Java Thread can be started only once.
		mThread = new FurbulatorV2AnimateThread(this); // animate thread
		mThread.setRunning(true);
		mThread.start();

		Log.i(TAG, "startAnimation");
	}

	/** stop animation */
	public void stopAnimation() {
		pauseAnimation();

		mThread.setRunning(false);

		// Blocks the caller, polling isAlive and logging each pass, until the thread notices
		// running is false and exits.
		while (mThread.isAlive()) {
			Logger.log(TAG, "mthread is still alive!");
		}
		
		mThread = null;

		Log.i(TAG, "stopAnimation");
	}

	/** surfaceview callback */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e(TAG, "in surfaceChanged()");
		mWidth = width;
		mHeight = height;

		// Resets the item to the last remembered start position whenever the surface size changes.
		item.setBitmapPosition(startLocX, startLocY);
	}

	/** surfaceview callback */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "in surfaceCreated()");

		// surfaceDestroyed nulls the background, so a recreated surface rebuilds it here.
		if (background == null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			background = resize(getResources().getDrawable(
					R.drawable.furbulator_v2_bg), dm.widthPixels,
					(int) (dm.widthPixels * 1.5));
		}

		// Starts a thread only when none is alive, so a second thread never runs against the same
		// item.
		if (mThread == null || !mThread.isAlive()) {
			startAnimation();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop animation when view is removed
		if (mThread != null && mThread.isAlive()) {
			stopAnimation();
		}
		background = null;
		mThread = null;
		mPaint = null;
		vTracker = null;
		Log.i(TAG, "in surfaceDestroyed()");
	}

	public boolean touchEnabled() {
		return touchEnabled;
	}

	public void updatePosition(int x, int y) {
		
		startLocX = x;
		startLocY = y;
		
		synchronized (item) {
			// Unlike setNewImage, this keeps the current bitmap and only moves the item, zeroing
			// its speed.
			item.updatePosition(x, y);
			
			Log.e(TAG, "fp --- updatePosition(" + x + "," + y + ")");

		}
	}

}
