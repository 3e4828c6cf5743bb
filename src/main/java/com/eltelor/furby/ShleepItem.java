package com.eltelor.furby;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.SurfaceView;

/**
 * An Item drawn from animation frames, with two collision circles (body and head) and a fling
 * state. Its per-frame physics runs only while the touch state is IDLE.
 */
public class ShleepItem extends Item {
	static final String TAG = ShleepItem.class.getSimpleName();
	private String audioFilename = "";
	private int comAirCode = -1;
	private int whichShleepItem;

	// collision and physics globals
	static final float BODY_SIZE = 0.45f; // approx percentage of overall Drawable size

	static final float BODY_OFFSET_X = 0.50f; // approx percentage x offset of body from the left edge
	static final float BODY_OFFSET_Y = 0.50f; // approx percentage y offset of body from the top edge

	static final float HEAD_SIZE = 0.15f; // approx percentage of overall Drawable size

	static final float HEAD_OFFSET_X = 0.30f; // approx percentage x offset of head from the left edge
	static final float HEAD_OFFSET_Y = 0.30f; // approx percentage y offset of head from the top edge

	float gravity = 0.0f;
	boolean hitMoon = false; // already bounced off the moon in this flight
	float bodyRadius; // collision circle radius of the body
	float headRadius; // as above, for the head
	public static final float FLUNG_FRICTION = 0.85f; // heavier object, closer to friction to 1.0
	public static final float FLYINGUP_FRICTION = 1.0f; // null friction of 1 keeps object at
														// static speed
	public static final float FLYINGDOWN_FRICTION = 1.0f; // as above
	public static final float FLYINGDOWN_SPEED_RATIO = 0.4f; // ratio it falls relative to FlyingUp
	/**
	 * This is above 1, so wherever it is applied as friction the speed grows by 0.1% per frame
	 * instead of decaying.
	 */
	public static final float MOONED_FRICTION = 1.001f;
	public static final double DAMPEN_COEF = 0.4; // energy damping after a collision

	Point headCircle = new Point();
	Point bodyCircle = new Point();
	Paint shleepPaint = new Paint();

	CollisionObject body = new CollisionObject();
	CollisionObject head = new CollisionObject();
	CollisionObject current = body; // used to temporarily track which drawable circle is
									// currently used for collision detection

	private int destinationX;
	private int destinationY;
	private ShleepItem targetShleep; // Object that will be the eventual collision "target"

	// The directionFacing and touchState are used for both Hug and Fling
	DirectionFacing directionFacing;
	FlingState flingState = FlingState.GRAZING; // all Shleepers start in this default state
	TouchState sheepTouch = TouchState.IDLE; // default idle state keeps Shleep still until touched

	SoundEffect sheepSound = SoundEffect.NONE;
	AnimationDrawable shleepDrawable = new AnimationDrawable();

	public ShleepItem(Resources res, int x, int y, int drawableRes) {
		super(res, x, y, drawableRes);
	}

	public enum DirectionFacing {
		LEFT, RIGHT;
	}

	public enum FlingState {
		INIT, WALKINGON, GRAZING, DANGLING, DRAGGING, FLUNG, IMPACTING, COLLIDING, PUSHING, REBOUNDING, FLYINGUP, FLYINGDOWN, MOONED;
	}

	public enum SoundEffect {
		NONE, BAA, FLYING;
	}

	public enum TouchState {
		HELD, DRAGGED, IDLE
	}

	// This method marks the shleep as a particular shleep
	public void setShleepItem(int value) {
		whichShleepItem = value;
	}

	// This method returns an int value to correspond to the shleep item itself
	public int getShleepItem() {
		return whichShleepItem;
	}

	public DirectionFacing getDirectionFacing() {
		return directionFacing;
	}

	public void setDirectionFacing(DirectionFacing whichDirection) {
		directionFacing = whichDirection;
	}

	@Override
	public void animate(long elapsedTime) {
		// only run the per-frame physics while the shleep is not being touched
		if (getTouchState() == TouchState.IDLE) {
			updateMovementInfo(elapsedTime);
		}
	}

	boolean clearedFence(int fenceLine) {
		boolean retVal = false;
		// true if the shleep is moving steeply upward and has reached the fence line
		final float MAX_SIN_ANGLE = -(float) Math.sin(0.6283185307179586);
		// 0.628 = 2pi/10 or 36 deg
		float sinTheta = getmSpeedY() / mag;
		// For example, speed (3, -4) with mag 5 gives -0.8, which is below -0.588, so this is
		// true.
		boolean isFlingingDown = sinTheta < MAX_SIN_ANGLE;
		retVal = ((touchedFence(fenceLine)) && (isFlingingDown));

		return (retVal);
	}

	@Override
	public void doDraw(Canvas c)
	{
		// Draws the current animation frame to the Canvas
		shleepDrawable.setBounds(getX(), getY(), getX() + getWidth(), getY() + getHeight());
		shleepDrawable.draw(c);
	}

	public void drawBitmap(Canvas canvas) {
		Drawable mShleepItem = new BitmapDrawable(getmBitmap());
		// Size the Item appropriately.
		mShleepItem.setBounds(getX(), getY(), getX() + getWidth(), getY() + getHeight());
		// Draw the image.
		mShleepItem.draw(canvas);
	}

	/**
	 * The test is inclusive and uses the top edge. Because y grows downward, any position at or
	 * above the line counts.
	 */
	boolean touchedFence(int fenceLine) {
		boolean retval = false;
		if (this.getY() <= fenceLine)
			retval = true;

		return retval;
	}

	protected String getAudioFilename() {
		return audioFilename;
	}

	protected void setAudioFilename(String stringFilename) {
		audioFilename = stringFilename;
	}

	protected int getComAirCode() {
		return comAirCode;
	}

	protected void setComAirCode(int inComAirCode) {
		comAirCode = inComAirCode;
	}

	protected ShleepItem.SoundEffect getSheepSound() {
		return sheepSound;
	}

	protected void setSheepSound(ShleepItem.SoundEffect isSheepSound) {
		sheepSound = isSheepSound;
	}

	// This Drawable contains the frames for the animation.
	protected AnimationDrawable getShleepDrawable() {
		return shleepDrawable;
	}

	protected void setShleepDrawable(AnimationDrawable isShleepDrawable) {
		shleepDrawable = isShleepDrawable;
	}

	public FlingState getState() {
		return flingState;
	}

	public void setState(FlingState isFlingState) {
		this.flingState = isFlingState;
	}

	public ShleepItem getTargetShleep() {
		return targetShleep;
	}

	public void setTargetShleep(ShleepItem isTargetShleep) {
		targetShleep = isTargetShleep;
	}

	protected TouchState getTouchState() {
		return sheepTouch;
	}

	protected void setTouchState(TouchState isSheepTouch) {
		sheepTouch = isSheepTouch;
	}

	protected void setGravity(float g) {
		gravity = g;
	}

	public void drawCollisionCircles(Canvas c, int color) {
		shleepPaint.setColor(color);

		c.drawCircle(body.center.x, body.center.y, body.radius, shleepPaint);
		c.drawCircle(head.center.x, head.center.y, head.radius, shleepPaint);
	}

	/**
	 * Both radii scale with width only. The centres scale x by width and y by height. For example,
	 * at (0,0) with width 200 and height 100, the body has radius 90 at (100,50) and the head has
	 * radius 30 at (60,30). Call this before drawCollisionCircles or isTouching, since both read
	 * these values.
	 */
	public void updateCollisionCircles() {

		// these will be based on the Shleep's width,height
		body.radius = (BODY_SIZE * getWidth());
		head.radius = HEAD_SIZE * getWidth();
		body.center.set(getX() + (int) (BODY_OFFSET_X * getWidth()), getY()
				+ (int) (BODY_OFFSET_Y * getHeight()));
		head.center.set(getX() + (int) (HEAD_OFFSET_X * getWidth()),
				getY() + (int) (HEAD_OFFSET_Y * getHeight()));
	}

	protected int generateCollisionCircleColor(int alpha) {
		return (this.getState() == FlingState.COLLIDING ? Color.RED : Color.CYAN - alpha * 200);
	}

	/**
	 * Only the body circles are tested. On a hit, current is set on both items, and
	 * updateCollisionVelocities reads current, so call this first.
	 */
	public boolean isTouching(ShleepItem another) {
		if (body.didCollide(another.body)) {
			current = body;
			another.current = another.body;
			return true;
		}
		return false;
	}

	/**
	 * Both velocities are rotated into a frame along the line between the two centres. The
	 * components along that line are swapped, as in an equal-mass elastic hit, and the
	 * perpendicular ones are kept. The result is rotated back and scaled by DAMPEN_COEF. For
	 * example, this item at (5,0) hitting a resting one directly to its right ends at (0,0), and
	 * the other ends at (2,0).
	 */
	public void updateCollisionVelocities(ShleepItem another) {
		double x = current.distanceTo(another.current);

		double xcomp = (another.current.center.x - current.center.x) / x;
		double ycomp = (another.current.center.y - current.center.y) / x;

		double thisVelX = (xcomp * getmSpeedX()) + (ycomp * getmSpeedY());
		double thisVelY = (-ycomp * getmSpeedX()) + (xcomp * getmSpeedY());
		double targetVelX = (xcomp * another.getmSpeedX()) + (ycomp * another.getmSpeedY());
		double targetVelY = (-ycomp * another.getmSpeedX()) + (xcomp * another.getmSpeedY());

		// Holds this item's normal component so the two can be swapped.
		double totalX = thisVelX;

		thisVelX = targetVelX;
		targetVelX = totalX;

		double thisVelXAdjusted = (xcomp * thisVelX) - (ycomp * thisVelY);
		double thisVelYAdjusted = (ycomp * thisVelX) + (xcomp * thisVelY);
		double targetVelXAdjusted = (xcomp * targetVelX) - (ycomp * targetVelY);
		double targetVelYAdjusted = (ycomp * targetVelX) + (xcomp * targetVelY);

		setmSpeedX((float) (thisVelXAdjusted * DAMPEN_COEF));
		setmSpeedY((float) (thisVelYAdjusted * DAMPEN_COEF));
		another.setmSpeedX((float) (targetVelXAdjusted * DAMPEN_COEF));
		another.setmSpeedY((float) (targetVelYAdjusted * DAMPEN_COEF));

	}

	// TODO: make this the main call for MOONED collisions
	public void updateCollisionWithCircleVelocities(CollisionObject instrument) {
		float mSpeedX = this.getmSpeedX() * (float) DAMPEN_COEF;
		float mSpeedY = this.getmSpeedY() * (float) DAMPEN_COEF;
		int x, y;
		x = this.getX();
		y = this.getY();

		float a, b;

		a = Math.abs((float) instrument.center.x - (float) x);
		b = Math.abs((float) instrument.center.y - (float) y);

		float theta = (float) Math.atan2(a, b); // angle measured from the vertical

		float thisVelX = (float) (Math.abs(mSpeedX) * Math.sin(theta));
		float thisVelY = (float) (Math.abs(mSpeedY) * (-Math.cos(theta)));

		this.setmSpeedX(thisVelX);
		this.setmSpeedY(2 * thisVelY); // multiply by 2 to bump Y speed a bit

	}

	protected void drawFrameAnimation(Canvas canvas, SurfaceView view) {
		{
			// The callback lets the AnimationDrawable schedule its next frames on the view. The
			// frame is drawn before start is called.
			shleepDrawable.setCallback(view);
			doDraw(canvas);
			shleepDrawable.start();
		}
	}

	protected int getDrawableWidth() {
		return this.shleepDrawable.getBounds().width();
	}

	protected int getDrawableHeight() {
		return this.shleepDrawable.getBounds().height();
	}

	protected void setDestinationX(int x) {
		destinationX = x;
	}

	protected void setDestinationY(int y) {
		destinationY = y;
	}

	protected int getDestinationX() {
		return destinationX;
	}

	protected int getDestinationY() {
		return destinationY;
	}

	// This does physics updates for all the Shleep types
	@Override
	protected void updateMovementInfo(long elapsedTime) {

		// mag is kept for clearedFence to read.
		mag = FloatMath.sqrt((getmSpeedX() * getmSpeedX()) + (getmSpeedY() * getmSpeedY()));

		// need a safe means of stopping something that is falling too slow. Once a flying state
		// has been triggered, that should be allowed to finished without interruption.
		if ((Math.abs(mag) < 1.0f)
				&& ((flingState != FlingState.MOONED) && (flingState != FlingState.FLYINGUP) && (flingState != FlingState.FLYINGDOWN))) {
			mag = 0.0f;
			setmSpeedX(0.0f);
			setmSpeedY(0.0f);
		} else {
			setmSpeedX(friction * getmSpeedX());
			setmSpeedY(friction * getmSpeedY() + gravity);
		}

		// adjust the position based on speed and time.
		int dX = (int) (getmSpeedX() * elapsedTime / 20f);
		int dY = (int) (getmSpeedY() * elapsedTime / 20f);

		setPosition(getX() + dX, getY() + dY);
	}
}
