/*
 * Animates a night scene in which six sprite items graze on the grass below a fence. A finger can
 * grab, drag and fling them; they bounce off each other and the screen edges. When flung above the
 * fence they fly off the top, fall back, may strike the moon, and are then walked back on from the
 * side. onTouchEvent turns finger input into hold, drag and release transitions. animateGroup,
 * given the elapsed time, moves each item through a state machine whose changeTo methods set the
 * animation, friction, speed and state together. fenceBottom, scrollMenuTop and the walk-on
 * counter are shared by layout, edge and state code, so scrollMenuTop must be set before items are
 * re-seeded.
 */
package com.eltelor.furby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

/**
 * Builds on FlingPanel and uses its inherited touch fields (touchEnabled, pointerId, pointerIndex,
 * vTracker, diffX, diffY, isDragging, isTouchingBall), as well as background, mThread, mWidth and
 * mHeight. Each item in sheep is a ShleepItem whose FlingState picks the handler animateGroup runs
 * for it, and whose TouchState records whether the finger holds or drags it.
 */
public class ShleepFlingPanel extends FlingPanel {
	final static String TAG = "ShleepFlingPanel";
	

	/**
	 * Number of items sitting in INIT that have not yet been sent walking. incrementInitCount and
	 * decrementInitCount keep it between 0 and SHEEP_HERD_SIZE, and animateGroup watches it to set
	 * and clear readyToWalkOn.
	 */
	private int sheepInitCount = 0;
	/**
	 * Created when the panel is built, so it posts to the looper of the constructing thread;
	 * scheduleDrawable queues every animation frame change on it.
	 */
	Handler h = new Handler();
	/**
	 * Read as a field initializer, which runs after the super constructor and before the
	 * constructor body, so the body can already use the screen size.
	 */
	DisplayMetrics currentScreen = this.getResources().getDisplayMetrics();
	/**
	 * Lower limit of the grass area, used for the bottom edge bounce and the bottom layout band.
	 * It stays 0 until setScrollMenuTop is called.
	 */
	int scrollMenuTop;
	ShleepItem fence;
	/**
	 * Y of the fence's lower edge (fence top plus fence height); items above it count as over the
	 * fence for flying and re-seeding checks.
	 */
	private int fenceBottom;
	/**
	 * Latch for the herd's walk-on. It turns true when all six items are in INIT (count 6) and
	 * false again only when the count falls back to 0. Because the count drops by one per item
	 * that starts walking, every INIT item walks on in the same pass once the latch is set.
	 */
	private boolean readyToWalkOn;
	
	/**
	 * Placeholder position kept by changeToInitState when the item index matches none of its
	 * cases.
	 */
	private static final int X_OFFSCREEN = -1000;
	private static final int Y_OFFSCREEN = -1000;
	/**
	 * Smallest vertical speed an item may leave with when it starts flying up; smaller values are
	 * replaced by this value pointing upward.
	 */
	private static final int MIN_Y_VELOCITY_FLYING_UP = 10;
	/**
	 * Bound, in either sign, on the release speed after it has been scaled by 0.1; for example
	 * 1500 px/s becomes 150 and is then clamped to 100.
	 */
	private static final int MAX_VELOCITY = 100;
	
	/**
	 * One shared drawable per pose and facing, built once in the constructor and handed to items
	 * by the changeTo methods.
	 */
	AnimationDrawable danglingAnimationFacingLeft;
	AnimationDrawable flyingAnimationFacingLeft;
	AnimationDrawable walkingAnimationFacingLeft;
	AnimationDrawable collidingAnimationFacingLeft;
	AnimationDrawable stillAnimationFacingLeft;
	AnimationDrawable danglingAnimationFacingRight;
	AnimationDrawable flyingAnimationFacingRight;
	AnimationDrawable walkingAnimationFacingRight;
	AnimationDrawable collidingAnimationFacingRight;
	AnimationDrawable stillAnimationFacingRight;
	
	/**
	 * Grazing loops are built per item index rather than shared, so each item can hold its first
	 * frame for a different time.
	 */
	AnimationDrawable[] grazingAnimationFacingLeft;
	AnimationDrawable[] grazingAnimationFacingRight;

	/**
	 * Base item width, a quarter of the screen width (720 px gives 180). Layout offsets and the
	 * random size jitter in changeToInitState start from it.
	 */
	int sheepWidth;
	ShleepItem[] sheep;
	/**
	 * Circle that falling items test against in handleFlyingDownState; built from the moon
	 * constants below.
	 */
	CollisionObject moon;
	
	private static final double SHEEP_WIDTH_RATIO = .25;
	/**
	 * Share of the radius-to-distance ratio by which pushShleep moves two touching items apart
	 * each frame.
	 */
	private static final double PUSH_COEF = .25;
	/**
	 * The moon values are in the background image's own 320 x 480 coordinate space and are scaled
	 * to the screen. A 720 px wide screen gives centre x 60*720/320 = 135 and radius 25*720/320 =
	 * 56 after integer division.
	 */
	private static final int RADIUS_OF_MOON_IN_SLEEP_BG = 25;
	private static final int X_CENTER_OF_MOON_IN_SLEEP_BG = 60;
	private static final int Y_CENTER_OF_MOON_IN_SLEEP_BG = 50;
	private static final int START_GRASS_AREA_IN_SLEEP_BG = 140;
	private static final int WIDTH_OF_SLEEP_BG = 320;
	private static final int HEIGHT_OF_SLEEP_BG = 480;
	/**
	 * Herd size; sizes both grazing arrays and the sheep array, and is the count at which
	 * readyToWalkOn is set.
	 */
	private static final int SHEEP_HERD_SIZE = 6;
	
	private static final float GRAVITY_NONE = 0.0f;
	/**
	 * Static but assigned in the constructor as width/1500 (720 px gives 0.48), so it holds the
	 * value from the latest constructed panel. It is applied only once an item hits the moon.
	 */
	private static float GRAVITY_EFFECT;
	
	public ShleepFlingPanel(Context context, int resID, int startX, int startY, PantryObject p){
		super(context, resID, startX, startY, p);
		// The scene is laid out on a 2:3 area derived from the width alone, so on a 720 px screen
		// height is 1080 whatever the real screen height is.
		int width = currentScreen.widthPixels;
		int height = (int)(width * 1.5f);
		background = resize(this.getResources().getDrawable(R.drawable.sleep_bg), currentScreen.widthPixels, (int)(currentScreen.widthPixels * 1.5));
		
		// get the fence and set it up
		int tempFenceTop = (int)(height*.17f);
		int tempFenceWidth = width;
		int tempResId = R.drawable.sleep_fence;
		Drawable tempd = this.getResources().getDrawable(tempResId);
		float intrinsicWidth = tempd.getIntrinsicWidth();
		float intrinsicHeight = tempd.getIntrinsicHeight();
		float ratio = intrinsicWidth / intrinsicHeight;	
		int tempFenceHeight = (int)(width / ratio);
		fence = new ShleepItem(this.getResources(), 0, tempFenceTop, tempResId);
		((ShleepItem)fence).setSizedBitmap(this.getResources(), tempFenceWidth, tempFenceHeight, 0,tempFenceTop, tempResId);
		// Uses the height the fence reports after sizing; with the numbers above fenceBottom is
		// 183 + 225 = 408.
		fenceBottom = fence.getHeight() + tempFenceTop;
		GRAVITY_EFFECT = width/1500f;
		Log.d(TAG, "GRAVITY_EFFECT * (~0.5): " +GRAVITY_EFFECT);
		
		// this section builds the animations
		danglingAnimationFacingLeft = danglingAnimationDrawableFacingLeft();
		flyingAnimationFacingLeft = flyingAnimationDrawableFacingLeft();
		walkingAnimationFacingLeft = walkingAnimationDrawableFacingLeft();
		collidingAnimationFacingLeft = collidingAnimationDrawableFacingLeft();
		stillAnimationFacingLeft = stillAnimationDrawableFacingLeft();
		
		danglingAnimationFacingRight = danglingAnimationDrawableFacingRight();
		flyingAnimationFacingRight = flyingAnimationDrawableFacingRight();
		walkingAnimationFacingRight = walkingAnimationDrawableFacingRight();
		collidingAnimationFacingRight = collidingAnimationDrawableFacingRight();
		stillAnimationFacingRight = stillAnimationDrawableFacingRight();

		grazingAnimationFacingLeft = new AnimationDrawable[SHEEP_HERD_SIZE];
		grazingAnimationFacingRight = new AnimationDrawable[SHEEP_HERD_SIZE];
		setUpGrazingAnimations(SHEEP_HERD_SIZE);
		

		sheepWidth = (int)(SHEEP_WIDTH_RATIO * currentScreen.widthPixels);
		sheep = new ShleepItem[SHEEP_HERD_SIZE];
		
		// The centre x scales by width over 320 but the centre y by the real screen height over
		// 480, while the radius uses width only.
		Point center = new Point(currentScreen.widthPixels*X_CENTER_OF_MOON_IN_SLEEP_BG/WIDTH_OF_SLEEP_BG, currentScreen.heightPixels*Y_CENTER_OF_MOON_IN_SLEEP_BG/HEIGHT_OF_SLEEP_BG);
		moon = new CollisionObject(center, currentScreen.widthPixels*RADIUS_OF_MOON_IN_SLEEP_BG/WIDTH_OF_SLEEP_BG);
		sheepInitCount = 0;
		// Items start at startX and at startY multiples (2 to 7 times), each tagged with its
		// index. That index later picks its grazing drawable and its layout band.
		for(int i=0; i<sheep.length; i++ ){
			sheep[i] = new ShleepItem(this.getResources(), startX, startY*(i+2), resID);
			((ShleepItem)sheep[i]).setShleepItem(i);
			((ShleepItem)sheep[i]).setScaledWidth((int)(SHEEP_WIDTH_RATIO * currentScreen.widthPixels));
			if(((ShleepItem)sheep[i]).getDirectionFacing() == ShleepItem.DirectionFacing.LEFT){
				((ShleepItem)sheep[i]).setShleepDrawable(grazingAnimationFacingLeft[i]);
			} else {
				((ShleepItem)sheep[i]).setShleepDrawable(grazingAnimationFacingRight[i]);
			}
		}
	}
	
	/**
	 * Gives each index its own hold on the first grazing frame, 6000 ms for index 0 up to 11000 ms
	 * for index 5. The loops therefore have different lengths and drift apart over time.
	 */
	private void setUpGrazingAnimations(int size) {
		// this sets up the grazing animations with different delays so that
		// they are out of sync
		for(int i=0; i<size; i++){
			grazingAnimationFacingLeft[i] = new AnimationDrawable();
			grazingAnimationDrawableFacingLeft(i * 1000 + 6000, grazingAnimationFacingLeft[i]);
			grazingAnimationFacingRight[i] = new AnimationDrawable();
			grazingAnimationDrawableFacingRight(i * 1000 + 6000, grazingAnimationFacingRight[i]);
		}

	}
	
	protected DisplayMetrics getCurrentScreen() {
		return currentScreen;
	}
	
	/**
	 * Number of items currently waiting in INIT; see incrementInitCount and decrementInitCount.
	 */
	protected int getSheepInitCount() {
		return sheepInitCount;
	}

	protected int getSheepWidth() {
		return sheepWidth;
	}

	protected void setSheepWidth(int sheepWidth) {
		this.sheepWidth = sheepWidth;
	}

	protected int getScrollMenuTop() {
		return scrollMenuTop;
	}

	/**
	 * Call before any item is re-seeded: changeToInitState computes the bottom band from this
	 * value, and handleEdgeCollisions bounces items off it.
	 */
	protected void setScrollMenuTop(int scrollMenuTop) {
		this.scrollMenuTop = scrollMenuTop;
	}
		
	

	/**
	 * Every event is consumed (returns true), including those dropped while touch is disabled.
	 * Only the first pointer is followed: its id is captured on the first event after a release,
	 * and each event looks up its index again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// if we aren't ready to accept touch events, then eat the event
		if(!touchEnabled)
			return true;
		
		int action = event.getAction();
		if (pointerId == -1)
			pointerId = event.getPointerId(0);
		
		if (pointerId != -1)
			pointerIndex = event.findPointerIndex(pointerId);
				
		for(int i=0; i<sheep.length; i++) {
		}
		
		// Dispatches on the raw getAction value, so pointer-down and pointer-up codes for extra
		// fingers match no case and fall through to the final return.
		switch(action) {
		case (MotionEvent.ACTION_DOWN):
			touchEventActionDown(event);
			return true;
		case (MotionEvent.ACTION_MOVE):
			touchEventActionMove(event);
			return true;
		case (MotionEvent.ACTION_UP):
			touchEventActionUp(event);
			return true;
		case (MotionEvent.ACTION_CANCEL):
			touchEventActionCancel(event);
			return true;
		}
		return true;
	}

	
	/**
	 * Starts a fresh velocity sample for the gesture, reusing the tracker if one is left over.
	 * Only items in GRAZING, DANGLING, DRAGGING, FLUNG or REBOUNDING can be grabbed; items walking
	 * on, waiting in INIT, flying, colliding or mooned ignore the touch.
	 */
	private void touchEventActionDown(MotionEvent event) {
		startTime = System.currentTimeMillis();
		if (vTracker == null)
			vTracker = VelocityTracker.obtain();
		else
			vTracker.clear();
		if (vTracker != null) {
			vTracker.addMovement(event);
			// If the finger covers several items, each one hit runs handleIfTouched in index
			// order. Every call resets all items to IDLE before marking its own item HELD, so the
			// highest-indexed hit item ends up held.
			for(int i=0; i<sheep.length; i++) {
				switch(((ShleepItem)sheep[i]).getState()) {
				case GRAZING:
					handleIfTouched(event, (ShleepItem)sheep[i]);
					break;
				case DANGLING:
					handleIfTouched(event, (ShleepItem)sheep[i]);
					break;
				case DRAGGING:
					handleIfTouched(event, (ShleepItem)sheep[i]);
					break;
				case FLUNG:
					handleIfTouched(event, (ShleepItem)sheep[i]);
					break;
				case REBOUNDING:
					handleIfTouched(event, (ShleepItem)sheep[i]);
					break;
				}
			}

		}// end if (vTracker != null)
	}


	/**
	 * Hit test on the item's bounding box, edges included. The grab offset is stored so dragging
	 * keeps the same point under the finger: a touch at (300,500) on an item at (250,460) gives an
	 * offset of (50,40), and a later move to (400,520) places the item at (350,480).
	 */
	protected void handleIfTouched(MotionEvent event, ShleepItem sheepItem) {
		if ((event.getX(pointerIndex)) < sheepItem.getX() || 
				event.getX(pointerIndex) > (sheepItem.getX() + sheepItem.getWidth()) || 
				event.getY(pointerIndex) < sheepItem.getY() || 
				event.getY(pointerIndex) > (sheepItem.getY() + sheepItem.getHeight()))
		{
			return;
		}
		
			diffX = (int) (event.getX(pointerIndex) - sheepItem.getX());
			diffY = (int) (event.getY(pointerIndex) - sheepItem.getY());
			isTouchingBall = true;
			// Only one item may be held at a time, so any other dangling item is sent back to
			// grazing and every touch state is cleared first.
			for(int j=0; j<sheep.length; j++){
				if (sheep[j].getState() == ShleepItem.FlingState.DANGLING)
					changeToGrazingState(sheep[j]);
				((ShleepItem)sheep[j]).setTouchState(ShleepItem.TouchState.IDLE);
			}
			sheepItem.setBeingTouched(true);
			changeToDanglingState(sheepItem);
			sheepItem.setSheepSound(ShleepItem.SoundEffect.BAA);
			sheepItem.setTouchState(ShleepItem.TouchState.HELD);
			
			// Stops any motion the item had, so a caught flung item does not keep drifting while
			// held.
			sheepItem.setSpeed(0, 0);
	}
	
	/**
	 * Moves each held or dragged item so the grab offset stays under the finger, then updates its
	 * speed from the tracker in pixels per second. A magnitude above 20 marks a real drag
	 * (DRAGGING and DRAGGED); a slower finger keeps it dangling (DANGLING and HELD), which decides
	 * what happens on release.
	 */
	private void touchEventActionMove(MotionEvent event) {
		isDragging = true;
		for(int i=0; i<sheep.length; i++){
			if(pointerIndex != -1 &&
					(((ShleepItem)sheep[i]).getTouchState() == ShleepItem.TouchState.HELD ||
					(((ShleepItem)sheep[i]).getTouchState() == ShleepItem.TouchState.DRAGGED))){
				
				Log.i(TAG, "onTouchEvent()-MOVE - sheep#" + i + " - x: " +
						sheep[i].getX() + " - y: " + sheep[i].getY());
				
				int currentPosX = (int)event.getX(pointerIndex);
				int currentPosY = (int)event.getY(pointerIndex);
				sheep[i].setPosition(currentPosX-diffX, currentPosY-diffY);
						
				// Passes the fence line on every move, so the drag position is checked against the
				// fence each time the finger moves.
				sheep[i].bouncedTopEdge(fenceBottom);
				
				if (vTracker != null){
					vTracker.addMovement(event); // add to the tracker
					vTracker.computeCurrentVelocity(1000); // compute velocity per second
					int xVelocity = (int) vTracker.getXVelocity();
					int yVelocity = (int) vTracker.getYVelocity();
					
					sheep[i].setSpeed(xVelocity, yVelocity);
					sheep[i].updateSpeedMagnitude();
					if(sheep[i].mag>20){
						changeToDraggingState(sheep[i]);
						sheep[i].setTouchState(ShleepItem.TouchState.DRAGGED);
					} else {
						changeToDanglingState(sheep[i]);
						sheep[i].setTouchState(ShleepItem.TouchState.HELD);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the velocity last computed during moves; the release event is not added to the tracker.
	 * That speed is cut to a tenth and clamped, so 1800 px/s gives 100 and -650 px/s gives -65.
	 */
	private void touchEventActionUp(MotionEvent event) {
		endTime = System.currentTimeMillis();
		
		
		if (vTracker != null)
		{
			int xVelocity = (int) vTracker.getXVelocity();
			int yVelocity = (int) vTracker.getYVelocity();
			xVelocity = (int)(xVelocity * 0.1);
			yVelocity = (int)(yVelocity * 0.1);
			
			xVelocity = cappedVelocity(xVelocity);
			yVelocity = cappedVelocity(yVelocity);
			
			
			
			// A held item was not moving fast enough when released, so it just grazes where it is.
			// A dragged item takes the release speed and flies up if released above the fence;
			// otherwise it is flung along the grass.
			for(int i=0; i<sheep.length; i++){
				switch(sheep[i].getTouchState()){
				case HELD:
					sheep[i].setSpeed(0, 0);
					changeToGrazingState(sheep[i]);
					break;
				case DRAGGED:
					sheep[i].setSpeed(xVelocity, yVelocity);
					if(sheep[i].getY() < fenceBottom)
						changeToFlyingupState(sheep[i]);
					else
						changeToFlungState(sheep[i]);
					break;
				}
				sheep[i].setTouchState(ShleepItem.TouchState.IDLE);
				sheep[i].setPosition(sheep[i].getX(), sheep[i].getY());
				isDragging = false;
				isTouchingBall = false;
				sheep[i].setBeingTouched(false);
			}

			// Clears the pointer so the next down event captures a new first pointer. The tracker
			// is recycled and nulled, and the next down event obtains a new one.
			pointerId = -1;
			vTracker.recycle();
			vTracker = null;
		}
		

	}
	
	/**
	 * Releases the tracker and the touch flags only. Each item's touch state, fling state and
	 * pointerId are left as they are.
	 */
	private void touchEventActionCancel(MotionEvent event) {
		endTime = System.currentTimeMillis();
		
		if (vTracker != null)
		{
			vTracker.recycle();
			vTracker = null;
		}
		isTouchingBall=false;
		for(int i=0; i<sheep.length; i++){
			sheep[i].setBeingTouched(false);
		}
	}
	
	/**
	 * Symmetric clamp to plus or minus MAX_VALUE: 130 becomes 100, -130 becomes -100, and 40 is
	 * unchanged.
	 */
	public int cappedVelocity(int velocity){
		if (velocity > MAX_VELOCITY)
			velocity = (int)MAX_VELOCITY;
		if(velocity < -MAX_VELOCITY)
			velocity = (int)-MAX_VELOCITY;
		return velocity;
	}
	
	/**
	 * Advances every item one step. Each item is locked while its collisions, state handler and
	 * animate call run, and pair tests lock only the higher-indexed partner, so locks are taken in
	 * rising index order.
	 */
	public void animateGroup(long elapsedTime){
		
		for(int i=0; i<sheep.length; i++){
			synchronized(sheep[i]){
				if(sheepInitCount == 6)
					readyToWalkOn = true;
				if (sheepInitCount == 0)
					readyToWalkOn = false;
				// The target is cleared at the start of each item's turn, so a contact found by a
				// lower-indexed item sets this item's target only until this item's own turn. Each
				// contact is therefore acted on by the lower-indexed item of the pair.
				sheep[i].setTargetShleep(null);
				// Each pair is tested once, with i below j. If several higher items touch this
				// one, the last of them stays as its target.
				for(int j=i+1; j<sheep.length; j++) {
					handleSheepCollision(sheep[i], sheep[j]);
				}
				switch (((ShleepItem)sheep[i]).getState()){
				
				case INIT:
					handleInitState(((ShleepItem)sheep[i]));
					break;

				case WALKINGON:
					handleWalkingOnState(((ShleepItem)sheep[i]));
					break;
					
				case GRAZING:
					handleGrazingState(((ShleepItem)sheep[i]), i);
					break;
					
				case DANGLING:
					handleDanglingState(((ShleepItem)sheep[i]));
					break;

				case DRAGGING:
					Log.d(TAG, "animateGroup dragging #" + i);
					handleDraggingState(((ShleepItem)sheep[i]));
					break;
					
				case FLUNG:
					handleFlungState(((ShleepItem)sheep[i]));
					break;
					
				case IMPACTING:
					handleImpactingState(((ShleepItem)sheep[i]));
					break;

				case COLLIDING:
					handleCollidingState(((ShleepItem)sheep[i]));
					break;
					
				case PUSHING:
					handlePushingState(((ShleepItem)sheep[i]));
					break;
					
				case REBOUNDING:
					handleReboundState(((ShleepItem)sheep[i]));
					break;
					
				case FLYINGUP:
					handleFlyingUpState(((ShleepItem)sheep[i]));
					break;
					
				case FLYINGDOWN:
					handleFlyingDownState(((ShleepItem)sheep[i]));
					break;
					
				case MOONED: 
					handleHitMoonState(((ShleepItem)sheep[i]));
					break;

				}

				// animate runs after the state handler, so a speed or state set by the handler
				// takes effect in the same frame.
				sheep[i].animate(elapsedTime);
			}
		}// end for group
	}
	
	/**
	 * Checks run in a fixed order and a later one overrides an earlier state change in the same
	 * frame: edge bounce, then the fence (rising past it starts a flight), then contact with
	 * another item, then the target's bounce. Last, a flung item that has stopped moving goes back
	 * to grazing.
	 */
	protected void handleFlungState(ShleepItem sheepItem){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingState(sheepItem);
		}
		if(sheepItem.clearedFence(fenceBottom))
			changeToFlyingupState(sheepItem);
		else if(sheepItem.bouncedTopEdge(fenceBottom))
			changeToReboundingState(sheepItem);
		if(sheepItem.getTargetShleep() != null) {
			changeToCollidingStateMuted(sheepItem);
		}		
		updateBounceStates(sheepItem);
		grazingIfStopped(sheepItem);		
	}
	
	/**
	 * Same sequence as a flung item except that crossing the fence does not start a flight, so a
	 * rebounding item stays on the grass.
	 */
	private void handleReboundState(ShleepItem sheepItem){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
		sheepItem.bouncedTopEdge(fenceBottom);
		if(sheepItem.getTargetShleep() != null) {
			changeToCollidingStateMuted(sheepItem);
		}
		updateBounceStates(sheepItem);
		grazingIfStopped(sheepItem);
	}
	
	/**
	 * Only edge bounces are handled in this state.
	 */
	private void handleImpactingState(ShleepItem sheepItem){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
		sheepItem.getTargetShleep();
	}
	
	/**
	 * Stays colliding while the contact lasts. When no item touches it this frame it switches to
	 * rebounding, and it grazes as soon as it stops.
	 */
	private void handleCollidingState(ShleepItem sheepItem){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
		sheepItem.bouncedTopEdge(fenceBottom);
		if(sheepItem.getTargetShleep() == null) {
			changeToReboundingState(sheepItem);
		}		
		grazingIfStopped(sheepItem);
	}
	
	
	/**
	 * Pushes the pair apart once, then puts both to grazing and clears both targets so the push is
	 * not repeated on the next frame.
	 */
	private void handlePushingState(ShleepItem sheepItem){
		handleEdgeCollisions(sheepItem);
		if(sheepItem.getTargetShleep() != null) {
			pushShleep(sheepItem, sheepItem.getTargetShleep());
			changeToGrazingState(sheepItem.getTargetShleep());
			changeToGrazingState(sheepItem);
			sheepItem.getTargetShleep().setTargetShleep(null);
			sheepItem.setTargetShleep(null);
			
		}	
	}
	
	
	/**
	 * A dragged item shoves a grazing item it touches out of the way. A moving item it touches is
	 * given new velocities and shown colliding; other target states are left as they are.
	 */
	private void handleDraggingState(ShleepItem sheepItem){
		Log.d(TAG, "handleDragginState for shleepItem " + sheepItem.getShleepItem());
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
	
		if(sheepItem.getTargetShleep() != null) {
			
			switch(sheepItem.getTargetShleep().flingState) {
			case GRAZING:
				Log.d(TAG, "handleDragging shleepItem " + sheepItem.getShleepItem() + " dragging " + sheepItem.getTargetShleep().getShleepItem());
				pushShleep(sheepItem, sheepItem.getTargetShleep());
				break;
			case FLUNG:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			case REBOUNDING:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			}
		}	
	}
	
	/**
	 * Waits until the whole herd is in INIT; see readyToWalkOn.
	 */
	private void handleInitState(ShleepItem sheepItem){
		if(readyToWalkOn)
			changeToWalkinOnState(sheepItem);
	}
	
	/**
	 * Arrives when x is strictly within 10 px of the destination. For destination 200 that means x
	 * from 191 to 209, a 19 px window that a step of at most 3.5 px cannot jump over.
	 */
	private void handleWalkingOnState(ShleepItem sheepItem){
		int buffer = 10;
		int min = sheepItem.getDestinationX() - buffer;
		int max = sheepItem.getDestinationX() + buffer;
		int curr = sheepItem.getX();
		if(curr < max && curr > min)
			changeToGrazingState(sheepItem);
	}
	
	/**
	 * If the target is grazing, dangling or dragging, the target pushes this item, with the roles
	 * in pushShleep reversed. If the target is flung or rebounding, this item takes the bounce,
	 * collides with sound, and the target collides silently.
	 */
	private void handleGrazingState(ShleepItem sheepItem, int pos){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
		if(sheepItem.getTargetShleep() != null) {
			switch(sheepItem.getTargetShleep().flingState) {
			case GRAZING:
				pushShleep(sheepItem.getTargetShleep(), sheepItem);
				break;
			case DANGLING:
				pushShleep(sheepItem.getTargetShleep(), sheepItem);
				break;
			case DRAGGING:
				pushShleep(sheepItem.getTargetShleep(), sheepItem);
				break;
			case FLUNG:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingState(sheepItem);
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			case REBOUNDING:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingState(sheepItem);
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			}

		}	

	}
	
	/**
	 * A held item shoves a grazing item and sends that item rebounding. A moving item it touches
	 * bounces off it and collides with sound.
	 */
	private void handleDanglingState(ShleepItem sheepItem){
		if(handleEdgeCollisions(sheepItem)){
			changeToReboundingStateMuted(sheepItem);
		}
		if(sheepItem.getTargetShleep() != null) {
			switch(sheepItem.getTargetShleep().flingState) {
			case GRAZING:
				pushShleep(sheepItem, sheepItem.getTargetShleep());
				changeToReboundingStateMuted(sheepItem.getTargetShleep());
				break;
			case FLUNG:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingState(sheepItem.getTargetShleep());
				break;
			case REBOUNDING:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingState(sheepItem.getTargetShleep());
				break;
			}
		}
	}	
	
	/**
	 * Falls along the curve set up by changeToHitMoonState with the flying drawable. When
	 * isBelowLine reports true for fenceBottom minus the item's height, the item is re-seeded
	 * through changeToInitState.
	 */
	private void handleHitMoonState(ShleepItem sheepItem){
		handleEdgeCollisions(sheepItem);
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			sheepItem.setShleepDrawable(flyingAnimationFacingLeft);
		else
			sheepItem.setShleepDrawable(flyingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		if(sheepItem.isBelowLine(fenceBottom - sheepItem.getHeight()))
			changeToInitState(sheepItem);
	}
	
	/**
	 * Shrinks the item as it falls toward the fence. With fenceBottom 408, y -200, height 100 and
	 * width 720, scale is 508/408 = 1.245 and width 0.25*720*1.245/2 = 112. Near the fence the
	 * result drops below the 5 percent floor (36 px) and the floor is used.
	 */
	private void handleFlyingDownState(ShleepItem sheepItem){
		// flying down, scale the sheep by its height above the fence
		float scale = (float)(fenceBottom - sheepItem.getY() - sheepItem.getHeight())/ (float)fenceBottom;
		int scaledSheep = Math.max((int)(SHEEP_WIDTH_RATIO * currentScreen.widthPixels * scale/2.0), (int)(.05 * currentScreen.widthPixels));

		
		// these are collisions
		handleEdgeCollisions(sheepItem);
		// hitMoon limits the moon bounce to once per flight; changeToInitState and
		// changeToInitStateLayers reset it.
		if(handleMoonCollision(sheepItem)){
			if(!sheepItem.hitMoon){
				sheepItem.hitMoon = true;
				changeToHitMoonState(sheepItem);
			}
		}
		sheepItem.setScaledWidth(scaledSheep);
		if(sheepItem.isBelowLine(fenceBottom - sheepItem.getHeight()))
			changeToInitState(sheepItem);
	}
	
	/**
	 * An item flying up cannot collide with others (handleSheepCollision skips flying states) and
	 * only bounces off the edges.
	 */
	private void handleFlyingUpState(ShleepItem sheepItem){

		handleEdgeCollisions(sheepItem);
		
		
		// if sheep cleared the top screen, then only flying down is possible
		if(sheepItem.getY() < (-fenceBottom)) {
			changeToFlyingdownState(sheepItem);
		}	
	}

	/**
	 * Re-seeds an item off screen on its own side and row and picks a random spot to walk to. Even
	 * indices come from the left facing right, odd indices from the right facing left. The grass
	 * between fenceBottom and scrollMenuTop is split into thirds: indices 0 and 1 go to the top
	 * third, 2 and 3 to the middle, 4 and 5 to the bottom.
	 */
	protected void changeToInitState(ShleepItem sheepItem){
		
		// set the initial offscreen position and the destination of this sheep
		// even sheep start from the left, odd sheep from the right
		// 0 & 1: top third of the grass
		// 2 & 3: middle third of the grass
		// 4 & 5: bottom third of the grass
		int fenceXMin = 0;
		int fenceXMax = currentScreen.widthPixels;
		int fenceYMin = fenceBottom;
		int fenceYMax = scrollMenuTop;
		int fenceYHeight = fenceYMax - fenceYMin;
		Log.d(TAG, "fenceSpecs XMin:" + fenceXMin + ", XMax:" + fenceXMax + ", YMin:" + fenceYMin + ", YMax:" + fenceYMax + ", height:"+fenceYHeight);
		
		int endDestinationX = X_OFFSCREEN;
		int endDestinationY = Y_OFFSCREEN;
		int initDestinationX = X_OFFSCREEN;
		int initDestinationY = Y_OFFSCREEN;
		int whichSheep = ((ShleepItem)sheepItem).getShleepItem();

		
		// With fenceBottom 408, scrollMenuTop 1000 and sheepWidth 180: index 0 starts at x -720
		// and ends at x 0..90. Index 1 starts at x 1080 and ends at x 360..540, with y 408..605
		// minus its height. The start y equals the end y, so the walk-on is horizontal.
		switch(whichSheep){

		// starting at top left
		// moving right
		case 0:
			initDestinationX = -sheepWidth*4;
			endDestinationX = generateRandomIntBetween(fenceXMin, (int)(fenceXMax/2 - sheepWidth * 1.5));
			endDestinationY = generateRandomIntBetween(fenceYMin, fenceYHeight*1/3 + fenceYMin - sheepItem.getHeight());
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.RIGHT);
			break;
		// starting at top right
		// moving left
		case 1:
			initDestinationX = sheepWidth * 3 + fenceXMax - sheepWidth;
			endDestinationX = generateRandomIntBetween(fenceXMax/2, fenceXMax - sheepWidth);
			endDestinationY = generateRandomIntBetween(fenceYMin, fenceYHeight*1/3 + fenceYMin - sheepItem.getHeight());
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.LEFT);
			break;
		// starting from left at second row
		// moving right
		case 2:
			initDestinationX = -sheepWidth*4;
			endDestinationX = generateRandomIntBetween(fenceXMax/2, fenceXMax - sheepWidth);
			endDestinationY = generateRandomIntBetween(fenceYHeight*1/3 + fenceYMin, fenceYHeight*2/3 + fenceYMin - sheepItem.getHeight());
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.RIGHT);
			break;
		// starting from right at second row
		// moving left
		case 3:
			initDestinationX = sheepWidth*3 + fenceXMax - sheepWidth;
			endDestinationX = generateRandomIntBetween(fenceXMin, (int)(fenceXMax/2 - sheepWidth * 1.5));
			endDestinationY = generateRandomIntBetween(fenceYHeight*1/3 + fenceYMin, fenceYHeight*2/3 + fenceYMin - sheepItem.getHeight());
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.LEFT);
			break;
		// starting from left on the bottom row
		// moving right
		case 4:
			initDestinationX = -sheepWidth*4;
			endDestinationX = generateRandomIntBetween(fenceXMin, (int)(fenceXMax/2 - sheepWidth * 1.5));
			endDestinationY = generateRandomIntBetween(fenceYHeight*2/3 + fenceYMin, scrollMenuTop - sheepWidth);
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.RIGHT);
			break;
		// starting from right on the bottom row
		// moving left
		case 5:
			initDestinationX = sheepWidth*3 + fenceXMax - sheepWidth;
			endDestinationX = generateRandomIntBetween(fenceXMax/2, fenceXMax - sheepWidth);
			endDestinationY = generateRandomIntBetween(fenceYHeight*2/3 + fenceYMin, scrollMenuTop - sheepWidth);
			Log.d(TAG, "bottom=" + (scrollMenuTop - sheepItem.getHeight()));
			initDestinationY = endDestinationY;
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.LEFT);
			break;
		// An index outside 0..5 keeps the off-screen placeholders, so that item walks toward
		// -1000, -1000.
		default: 
			Log.e(TAG, "error in placing sheep " + whichSheep);
			endDestinationX = X_OFFSCREEN;
			endDestinationY = Y_OFFSCREEN;
		}
		
		Log.d(TAG, "set initial position sheep " + whichSheep + ": " + initDestinationX + ", " + initDestinationY);
		Log.d(TAG, "set destination position sheep " + whichSheep + ": " + endDestinationX + ", " + endDestinationY);
		// Grazing is set first so the waiting item shows its own grazing loop at zero speed; the
		// state is then overwritten with INIT further down.
		changeToGrazingState(sheepItem);
		sheepItem.setSpeed(0, 0);
		sheepItem.setPosition(initDestinationX, initDestinationY);
		sheepItem.setDestinationX(endDestinationX);
		sheepItem.setDestinationY(endDestinationY);
		// 5 to 15 is a negative offset, so we do 1 - %. If it is +5 to 
		// +15, use 1 + %
		double newSizeChange = Math.random() * 10 + 5;
		int baseWidth = sheepWidth;
		int newSheepSize = sheepWidth;
		if((Math.random() * 2) < 1)
			newSheepSize = (int)(baseWidth * (1 - (newSizeChange/100)));
		else
			newSheepSize = (int)(baseWidth * (1 + (newSizeChange/100)));
		sheepItem.setScaledWidth(newSheepSize);
		sheepItem.setState(ShleepItem.FlingState.INIT);
		// Counts this item toward the herd total that sets readyToWalkOn. Gravity and the moon
		// flag are cleared here, ready for the next flight.
		incrementInitCount();
		sheepItem.hitMoon = false;
		sheepItem.setGravity(GRAVITY_NONE);
	}
	
/**
 * Splits the usable grass height into six equal layers, one per index. With fenceBottom 408,
 * scrollMenuTop 1000 and sheepWidth 180, the range is 408..820, so index 2 gets 408+412*2/6 = 545
 * up to 614. It ends by calling changeToInitState.
 */
protected void changeToInitStateLayers(ShleepItem sheepItem){
		
		// place each sheep in its own horizontal band of the grass,
		// odd sheep offscreen on the left, even sheep offscreen on the right
		sheepItem.setSpeed(0, 0);
		int fenceXMax = currentScreen.widthPixels - sheepWidth;
		int fenceYMin = fenceBottom;
		Log.d(TAG, "fenceBottom: " + fenceBottom);
		int fenceYMax = scrollMenuTop - sheepWidth;
		int whichShleep = sheepItem.getShleepItem();
		int fenceYMinForLayer = fenceYMin + ((fenceYMax - fenceYMin) * whichShleep / SHEEP_HERD_SIZE);
		int fenceYMaxForLayer = fenceYMin + ((fenceYMax - fenceYMin) * (whichShleep + 1) / SHEEP_HERD_SIZE);
		int endDestinationX = generateRandomIntBetween(0, fenceXMax);
		int endDestinationY = generateRandomIntBetween(fenceYMinForLayer, fenceYMaxForLayer);
		int newX = 0;
		if(whichShleep % 2 == 1){
			newX = -(int)(sheepWidth*2.5);
			sheepItem.setPosition(newX, endDestinationY);
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.RIGHT);
		} else {
			newX = (int)(sheepWidth*2.5) + fenceXMax;
			sheepItem.setPosition(newX, endDestinationY);
			sheepItem.setDirectionFacing(ShleepItem.DirectionFacing.LEFT);
		}
		
		sheepItem.setDestinationX(endDestinationX);
		sheepItem.setDestinationY(endDestinationY);
		// 5 to 15 is a negative offset, so we do 1 - %. If it is +5 to 
		// +15, use 1 + %
		double newSizeChange = Math.random() * 10 + 5;
		int baseWidth = sheepWidth;
		int newSheepSize = sheepWidth;
		if((Math.random() * 2) < 1)
			newSheepSize = (int)(baseWidth * (1 - (newSizeChange/100)));
		else
			newSheepSize = (int)(baseWidth * (1 + (newSizeChange/100)));
		sheepItem.setScaledWidth(newSheepSize);
		changeToInitState(sheepItem);
		sheepItem.hitMoon = false;
		sheepItem.setGravity(GRAVITY_NONE);
	}
	
/**
 * Halves the release speed for the flight. If the halved vertical speed is under 10 in size it is
 * replaced by -10 upward: a release of (60,-14) becomes (30,-10), and (60,-40) becomes (30,-20).
 */
public void changeToFlyingupState(ShleepItem sheepItem){
		((ShleepItem)sheepItem).setSheepSound(ShleepItem.SoundEffect.FLYING);
		sheepItem.setFriction(1);
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(flyingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(flyingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		int yVelocity = (int)(sheepItem.getmSpeedY() * .5);
		if (Math.abs(yVelocity) < MIN_Y_VELOCITY_FLYING_UP)
		{
			yVelocity = -MIN_Y_VELOCITY_FLYING_UP;
		}
		sheepItem.setSpeed((int)(sheepItem.getmSpeedX() * .5), yVelocity);
		sheepItem.setState(ShleepItem.FlingState.FLYINGUP);
	}

	/**
	 * Aims the fall using the upward speed scaled by 0.4 and reversed in sign. It finds the x
	 * where that line would meet the fence line. If that point is off screen the fall is straight
	 * down; otherwise the item drifts at half the scaled x speed.
	 */
	public void changeToFlyingdownState(ShleepItem sheepItem){
		float speedX = sheepItem.getmSpeedX() * .4f;
		float speedY = sheepItem.getmSpeedY() * -.4f;
		Log.d(TAG, "changeToFlyingdownState, currentSpeedX: " + speedX);
		int moonCoef = 2;
		int currentX = sheepItem.getX();
		int currentY = sheepItem.getY();
		// x position where the sheep would come back down to the fence
		float destinationX = currentX + (fenceBottom - currentY) * speedX / speedY;
		float finalSpeedX;
		if(destinationX<0 || destinationX > currentScreen.widthPixels)
			finalSpeedX = 0;
		else
			finalSpeedX = speedX/moonCoef;
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(flyingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(flyingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		Log.d(TAG, "changeToFlyingdownState, setting final x speed to " + finalSpeedX);
		// Falls at a fixed one percent of the screen height per step, for example 12 on a 1280 px
		// tall screen.
		sheepItem.setSpeed((int)finalSpeedX, currentScreen.heightPixels/100);
		sheepItem.setFriction(1);
		sheepItem.setState(ShleepItem.FlingState.FLYINGDOWN);
	}
	
	// this is to complete the parabola of the sheep's flight after
	// it has hit the moon
	protected void changeToHitMoonState(ShleepItem sheepItem){
		// Gravity stays on until the item is re-seeded. updateCollisionWithCircleVelocities is
		// given the moon circle to set the new velocities.
		sheepItem.setGravity(GRAVITY_EFFECT);
		sheepItem.updateCollisionWithCircleVelocities(moon);
		sheepItem.setState(ShleepItem.FlingState.MOONED);
	}
	
	/**
	 * Shows a single still frame and sets friction to 0.85; handleFlungState later returns the
	 * item to grazing once isMoving reports false.
	 */
	protected void changeToFlungState(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(stillAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(stillAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setFriction(.85f);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.FLUNG);
	}
	
	/**
	 * Walks toward the destination at a random speed of 2.5 to 3.5 in that direction, then takes
	 * this item off the INIT count.
	 */
	protected void changeToWalkinOnState(ShleepItem sheepItem){
		float speedX;
		float speedY = 0;
		if (sheepItem.getX() < sheepItem.getDestinationX())
			speedX = generateRandomFloatBetween(2.5f, 3.5f);
		else 
			speedX = generateRandomFloatBetween(-3.5f, -2.5f);
		sheepItem.setSpeed(speedX, speedY);
		Log.d(TAG, "setting walkingOn speed to " + speedX);
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(walkingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(walkingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.WALKINGON);
		decrementInitCount();
	}
	
	
	/**
	 * Uses the dangling drawable like DANGLING; only the state differs, and the state is what
	 * later decides the item's collision handling.
	 */
	protected void changeToDraggingState(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(danglingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(danglingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.DRAGGING);
	}
	
	protected void changeToDanglingState(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(danglingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(danglingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.DANGLING);
	}
	
	/**
	 * Picks the grazing loop built for this item's index, so its own timing offset is kept, and
	 * stops the item.
	 */
	protected void changeToGrazingState(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(grazingAnimationFacingLeft[((ShleepItem)sheepItem).getShleepItem()]);
		else
			((ShleepItem)sheepItem).setShleepDrawable(grazingAnimationFacingRight[((ShleepItem)sheepItem).getShleepItem()]);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setSpeed(0, 0);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.GRAZING);
	}
	
	/**
	 * Same as changeToCollidingStateMuted but also queues the BAA sound.
	 */
	public void changeToCollidingState(ShleepItem sheepItem){
		sheepItem.setSheepSound(ShleepItem.SoundEffect.BAA);
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		((ShleepItem)sheepItem).setFriction(.85f);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.COLLIDING);
	}
	
	public void changeToCollidingStateMuted(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		sheepItem.setFriction(.85f);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.COLLIDING);
	}
	
	/**
	 * Uses the colliding drawable with friction 0.85, so a rebound looks like a collision but
	 * handleReboundState can return it to grazing when stopped.
	 */
	public void changeToReboundingStateMuted(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		sheepItem.setFriction(.85f);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.REBOUNDING);
	}
	
	public void changeToReboundingState(ShleepItem sheepItem){
		if(sheepItem.getDirectionFacing() == ShleepItem.DirectionFacing.LEFT)
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingLeft);
		else
			((ShleepItem)sheepItem).setShleepDrawable(collidingAnimationFacingRight);
		((ShleepItem)sheepItem).getShleepDrawable().setCallback(this);
		((ShleepItem)sheepItem).getShleepDrawable().start();
		sheepItem.setFriction(.85f);
		((ShleepItem)sheepItem).setState(ShleepItem.FlingState.REBOUNDING);
	}
	
	/**
	 * Bounded at 0, so extra walk-on transitions cannot make the count negative.
	 */
	protected void decrementInitCount(){
		if(sheepInitCount > 0)
			sheepInitCount--;
	}
	
	/**
	 * Bounded at SHEEP_HERD_SIZE, so re-seeding an item twice cannot push the count past six.
	 */
	protected void incrementInitCount(){
		if(sheepInitCount < SHEEP_HERD_SIZE)
			sheepInitCount++;
	}
	
	protected void grazingIfStopped(ShleepItem sheepItem){
		if(!sheepItem.isMoving())
			changeToGrazingState(sheepItem);
	}
	
	

	
	/**
	 * A moving item that touches a grazing, flung or rebounding item gives both of them new
	 * velocities and makes the other one collide silently. Targets in other states are ignored.
	 */
	protected void updateBounceStates(ShleepItem sheepItem){
		if(sheepItem.getTargetShleep() != null) {
			switch(sheepItem.getTargetShleep().flingState) {
			case GRAZING:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			case FLUNG:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			case REBOUNDING:
				bounceShleep(sheepItem, sheepItem.getTargetShleep());
				changeToCollidingStateMuted(sheepItem.getTargetShleep());
				break;
			}
		}
	}
	
	/**
	 * All three edges are tested on every call, because the compound or does not short-circuit, so
	 * a corner can bounce on two edges in one frame. Returns true if any edge was hit.
	 */
	protected boolean handleEdgeCollisions(ShleepItem sheepItem){
		boolean returnVal = false;
		boolean hitEdge = false;
		hitEdge = sheepItem.bouncedBottomEdgeScrollMenu(scrollMenuTop);		
		hitEdge |= sheepItem.bouncedLeftEdge();
		hitEdge |= sheepItem.bouncedRightEdge();
		returnVal = (hitEdge == true ? true : returnVal);		
		return returnVal;
	}
	
	/**
	 * Reports whether the item's collision body meets the moon circle.
	 */
	private boolean handleMoonCollision(ShleepItem sheepItem) 
	{
		boolean returnVal = false;
		
		boolean bouncedOnMoon = sheepItem.body.didCollide(moon);
		
		returnVal = (bouncedOnMoon == true ? true : returnVal);
		return returnVal;
	}

			
	/**
	 * The caller already holds sheepItem0; this locks sheepItem1 so both targets are set under
	 * both locks. Items flying up, falling or mooned never pair, which lets them pass over the
	 * grazing herd.
	 */
	protected void handleSheepCollision(ShleepItem sheepItem0, ShleepItem sheepItem1){
		synchronized (sheepItem1){
			// flying sheep don't collide with the grazing ones
			if(sheepItem0.isTouching(sheepItem1) &&
					sheepItem0.getState() != ShleepItem.FlingState.FLYINGUP &&
					sheepItem0.getState() != ShleepItem.FlingState.FLYINGDOWN &&
					sheepItem0.getState() != ShleepItem.FlingState.MOONED &&
					sheepItem1.getState() != ShleepItem.FlingState.FLYINGUP &&
					sheepItem1.getState() != ShleepItem.FlingState.FLYINGDOWN &&
					sheepItem1.getState() != ShleepItem.FlingState.MOONED) {
				Log.d(TAG, "handleSheepCollision");
				sheepItem0.setTargetShleep(sheepItem1);
				sheepItem1.setTargetShleep(sheepItem0);
			}
				
		}
	}
	
	protected void updateCollisionStates(ShleepItem sheepItem){
		switch(sheepItem.getState()){
			case DRAGGING:
				sheepItem.setState(ShleepItem.FlingState.PUSHING);
				break;
			
			case FLUNG:
				sheepItem.setState(ShleepItem.FlingState.IMPACTING);
				changeToCollidingState(sheepItem.getTargetShleep());
				break;
			
			case IMPACTING:
				changeToCollidingState(sheepItem);
				changeToCollidingState(sheepItem.getTargetShleep());
				break;

			case REBOUNDING:
				sheepItem.setState(ShleepItem.FlingState.IMPACTING);
				changeToCollidingState(sheepItem.getTargetShleep());
				break;
		}
	}
	
	/**
	 * Moves both items apart along the line from incident to target by a quarter of the
	 * radius-to-distance ratio. If dx is 60, dy 80, the distance 100 and the radius 50, the push
	 * is (7,10) after int truncation; the incident item moves by (-7,-10) and the target by
	 * (+7,+10).
	 */
	protected void pushShleep(ShleepItem incidentShleep, ShleepItem targetShleep){
		double pushAmountX = PUSH_COEF * (targetShleep.getX() - incidentShleep.getX()) *
		incidentShleep.current.getRadius()/ incidentShleep.current.distanceTo(targetShleep.current); 
		double pushAmountY = PUSH_COEF * (targetShleep.getY() - incidentShleep.getY()) *
		incidentShleep.current.getRadius() / incidentShleep.current.distanceTo(targetShleep.current); 
		incidentShleep.setPosition(
				incidentShleep.getX() - (int)pushAmountX,
				incidentShleep.getY() - (int)pushAmountY);
		synchronized(targetShleep){
		targetShleep.setPosition(
				targetShleep.getX() + (int)pushAmountX,
				targetShleep.getY() + (int)pushAmountY);
		}
	}
	
	/**
	 * Locks the target while the incident item's velocities are updated against it.
	 */
	protected void bounceShleep(ShleepItem incidentShleepItem, ShleepItem targetShleepItem){
		synchronized(targetShleepItem){
			incidentShleepItem.updateCollisionVelocities(targetShleepItem);
		}
	}
	
	/**
	 * Draws in two passes so falling and mooned items appear behind the fence and all others in
	 * front of it. Each item's collision circles are refreshed right after it is drawn, under its
	 * lock.
	 */
	public void doDrawGroup(long elapsed, Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, 0, 0, null);
		// this first drawing of the sheep is to get the ones that are to be in the background
		for(int i=0; i<sheep.length; i++){
			if(sheep[i].getState() == ShleepItem.FlingState.FLYINGDOWN ||
					sheep[i].getState() == ShleepItem.FlingState.MOONED){
				synchronized(sheep[i]){
					sheep[i].doDraw(canvas);
					sheep[i].updateCollisionCircles();
				}
			}
		}
		fence.drawBitmap(canvas);
		// now we draw the sheep that are supposed to be walking around
		// these will be written on top of the fence
		for(int i=0; i<sheep.length; i++){
			if(sheep[i].getState() != ShleepItem.FlingState.FLYINGDOWN &&
					sheep[i].getState() != ShleepItem.FlingState.MOONED){
				synchronized(sheep[i]){
					sheep[i].doDraw(canvas);
					sheep[i].updateCollisionCircles();
				}
			}
		}
	}

	/**
	 * Creates and starts a new animation thread on every call.
	 */
	public void startShleepAnimation(){
		mThread = new ShleepAnimateThread(this);		
		mThread.setRunning(true);
		mThread.start();

	}
	
	/**
	 * Only records the new surface size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.w(TAG, "surfaceChanged started");
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.w(TAG, "in surfaceCreated()");
	}
	
	/**
	 * Restarts animation only when a thread was created before and has since ended; if no thread
	 * exists nothing is started.
	 */
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		Log.w(TAG, "in surfaceCreated()");
		if(mThread!=null) {
			if(!mThread.isAlive()) {
				startShleepAnimation();
			}
		}
		
		
	}

	/**
	 * Fills the given drawable rather than returning one, so the array slot keeps its identity.
	 * The first frame holds for delay ms, then 17 frames of 250 ms loop, giving a cycle of delay +
	 * 4250 ms (10250 ms for index 0).
	 */
	protected void grazingAnimationDrawableFacingLeft(int delay, AnimationDrawable tempAnimationDrawable){
		Log.d(TAG, "grazingAnimationDrawableFacingLeft starting");
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_0_med);
		tempAnimationDrawable.addFrame(d, delay);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_1_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_2_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_3_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_3_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_2_med);
		tempAnimationDrawable.addFrame(d, 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_1_med);
		tempAnimationDrawable.addFrame(d, 250);
		tempAnimationDrawable.setOneShot(false);
		Log.d(TAG, "grazingAnimationDrawableFacingLeft ending");
	}

	/**
	 * Three frames of 333 ms loop in about one second.
	 */
	protected AnimationDrawable danglingAnimationDrawableFacingLeft(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_5_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Sixteen frames of 333 ms loop in about 5.3 seconds, with the last two poses alternating.
	 */
	protected AnimationDrawable flyingAnimationDrawableFacingLeft(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_0_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_1_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_2_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_3_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(d, 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Two poses alternate over eight frames of 333 ms.
	 */
	protected AnimationDrawable walkingAnimationDrawableFacingLeft(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(d, 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(d, 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Four frames of 100 ms give a fast 400 ms shake.
	 */
	protected AnimationDrawable collidingAnimationDrawableFacingLeft(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(d, 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(d, 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(d, 100);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * A single frame repeated every second, used as the still pose while flung.
	 */
	protected AnimationDrawable stillAnimationDrawableFacingLeft(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_0_med);
		tempAnimationDrawable.addFrame(d, 1000);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}

	/**
	 * Accepts any non-null drawable, so every drawable given this panel as callback may schedule
	 * frames and request redraws.
	 */
	@Override
	public boolean verifyDrawable(Drawable who) {
		return who != null;
	}
	
	/**
	 * Empty, so frames already posted to the handler still run.
	 */
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {}

	/**
	 * The drawable's when is on the uptime clock that Handler.postAtTime also uses, so frame
	 * changes run on the handler's thread at the requested time.
	 */
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		h.postAtTime(what, when);
	}


	/**
	 * postInvalidate can be called from any thread and requests a redraw on the UI thread.
	 */
	@Override
	public void invalidateDrawable(Drawable who) {
		postInvalidate();
		
	}
	/**
	 * Inclusive on both ends: (0,90) yields 0..90. If max is not above min, min is returned, which
	 * keeps layout code working when a band has no room.
	 */
	private int generateRandomIntBetween(int min, int max){
		int returnVal = min;
		if (min < max)
			returnVal = (int)(min + Math.random() * (max - min + 1));
		return returnVal;
	}
	
	/**
	 * Range is min up to but not including max; if max is not above min, min is returned.
	 */
	private float generateRandomFloatBetween(float min, float max){
		float returnVal = min;
		if (min < max)
			returnVal = (float)(min + Math.random() * (max - min));
		return returnVal;
	}
	
	public int getFenceBottom(){
		return fenceBottom;
	}
	

	
	
//******************************************************
// this is for the animations facing right
//******************************************************
	
	
	protected void grazingAnimationDrawableFacingRight(int delay, AnimationDrawable tempAnimationDrawable){
		// Mirrored counterpart of the left-facing grazing loop. The first frame is added twice
		// with the delay and is followed by 19 frames of 250 ms, a cycle of 2*delay + 4750 ms.
		Log.d(TAG, "grazingAnimationDrawableFacingRight starting");
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_0_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), delay);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_0_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), delay);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_1_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_2_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_2_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_graze_1_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 250);
		tempAnimationDrawable.setOneShot(false);
		Log.d(TAG, "grazingAnimationDrawableFacingRght Ending");
	}

	/**
	 * Mirrored copy of the left-facing dangling loop with the same frames and timing.
	 */
	protected AnimationDrawable danglingAnimationDrawableFacingRight(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Mirrored copy of the left-facing flying loop with the same sixteen frames.
	 */
	protected AnimationDrawable flyingAnimationDrawableFacingRight(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_0_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_1_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_2_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_7_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Mirrored copy of the left-facing walking loop.
	 */
	protected AnimationDrawable walkingAnimationDrawableFacingRight(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_3_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_walk_4_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 333);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Mirrored copy of the left-facing colliding shake.
	 */
	protected AnimationDrawable collidingAnimationDrawableFacingRight(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_5_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 100);
		d = this.getResources().getDrawable(R.drawable.sleep_sheep_fly_6_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 100);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	
	/**
	 * Mirrored copy of the still pose.
	 */
	protected AnimationDrawable stillAnimationDrawableFacingRight(){
		 AnimationDrawable tempAnimationDrawable = new AnimationDrawable();
		// Get each frame as a drawable and set as framed animation
		Drawable d = this.getResources().getDrawable(R.drawable.sleep_sheep_dangle_0_med);
		tempAnimationDrawable.addFrame(mirrorDrawable(d), 1000);
		tempAnimationDrawable.setOneShot(false);
		return tempAnimationDrawable;
	}
	
	/**
	 * Flips a bitmap horizontally with a -1 x scale into a new bitmap of the same size. The input
	 * must be a BitmapDrawable, or the cast throws ClassCastException.
	 */
	private Drawable mirrorDrawable(Drawable d){
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		BitmapDrawable oldD = (BitmapDrawable)d;
		int width = oldD.getBitmap().getWidth();
		int height = oldD.getBitmap().getHeight();
		Bitmap bD = Bitmap.createBitmap(oldD.getBitmap(), 0, 0, width, height, m, false);
		BitmapDrawable bDrawable = new BitmapDrawable(bD);
		return bDrawable;
	}

}
