/*
 * Runs the voice-modulator screen. The user picks one of three voices, either by tapping a mode
 * button or by dragging a pointer that pivots under the dome. The Go button plays a charging
 * sound, starts the lights animation and queues a timed series of numeric commands. Touch and
 * click handlers on the UI thread share furbulatorLastClickedId, lastPointerX/Y, dragging and
 * buttonAnimationRunning, which decide where the next pointer rotation starts and whether input is
 * accepted. Commands travel as Messages to FurbulatorWorkflowHandler on its own HandlerThread,
 * which passes each value to ComManager. ComManager is created only on the first window focus,
 * onResume and onPause switch its recording, and onDestroy quits both threads and drops the views.
 */
package com.eltelor.furby;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltelor.furby.com.ComManager;
import com.eltelor.furby.com.LoggingComAirHandler;
import com.eltelor.furby.util.DisplayUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

public class Furbulator 
	extends MasterActivity {

	public static final String TAG = Furbulator.class.getSimpleName();

	/**
	 * Message what codes read by FurbulatorWorkflowHandler; requestToTalk sends them, with arg1
	 * carrying the command value where one is needed.
	 */
	private static final int MSG_CHANGE_VOICE_CMD = 1;
	private static final int MSG_QUIET_CMD = 3;
	private static final int MSG_TALK_CMD = 5;

	/**
	 * Voice values are sent as command numbers in arg1 and are also the keys of VOICE_MAP;
	 * BUTTON_VOICE_MAP maps each mode button id to one of them.
	 */
	private static final int VOICE_NORMAL = 831;

	private static final int VOICE_MOUSE = 832;

	private static final int VOICE_ELEPHANT = 830;

	// talk commands available for each voice
	private static final SparseArray<int[]> VOICE_MAP;
	static {
		// Three talk command values per voice; requestToTalk picks one at random, so each Go sends
		// one of three possible talks for the chosen voice.
		VOICE_MAP = new SparseArray<int[]>();
		VOICE_MAP.put(VOICE_NORMAL, new int[] { 856, 860, 888 });
		VOICE_MAP.put(VOICE_MOUSE, new int[] { 850, 855, 889 });
		VOICE_MAP.put(VOICE_ELEPHANT, new int[] { 854, 863, 873 });
	}

	/**
	 * Looked up with the id of the last selected button; SparseIntArray.get returns 0 for an id
	 * not in the map.
	 */
	private static final SparseIntArray BUTTON_VOICE_MAP;
	static {
		BUTTON_VOICE_MAP = new SparseIntArray();
		BUTTON_VOICE_MAP.put(R.id.furbulatorNormalBtn, VOICE_NORMAL);
		BUTTON_VOICE_MAP.put(R.id.furbulatorMouseBtn, VOICE_MOUSE);
		BUTTON_VOICE_MAP.put(R.id.furbulatorElephantBtn, VOICE_ELEPHANT);
	}

	ImageView background;

	ImageView furbulatorDomeView;

	ImageView furbulatorGoBtnView;

	ImageView furbulatorElephantBtnView;

	ImageView furbulatorNormalBtnView;

	ImageView furbulatorMouseBtnView;

	ImageView furbulatorLightsView;

	ImageView furbulatorPointerView;

	/**
	 * Go button images: the off one while input is disabled, the on one when
	 * furbulatorEnableDisableButtons(true) or the media player's prepared callback enables it.
	 */
	Bitmap furbulatorGoBtnOff;
	Bitmap furbulatorGoBtnOn;

	private Typeface font;

	private TextView goBtnText;

	private TextView modulatorText;

	AnimationDrawable lightsAnimation;

	/**
	 * Fixed rotation in degrees used by the tap path: elephant +50, normal 0, mouse -50. The drag
	 * path uses the measured button angles instead.
	 */
	private static final float FURBULATOR_POINTER_DEGREE = 50;

	private static final int FURBULATOR_POINTER_ANIMATION_TIMER = 2000;

	private static final int MANUAL_MOVE_POINTER_ROTATION_ANIM_DURATION = 500;

	/**
	 * True for BUTTON_FLASH_ANIMATION_DURATION ms after a voice is selected; while it is set,
	 * touch moves are ignored so the pointer cannot be dragged during the button flash.
	 */
	private boolean buttonAnimationRunning = false;

	private static final int BUTTON_FLASH_ANIMATION_DURATION = 3000;

	private Random randomGenerator = new Random();

	/**
	 * Fallback voice for requestToTalk when the last clicked id has no entry in BUTTON_VOICE_MAP.
	 */
	int currentVoiceMode = VOICE_NORMAL;

	/**
	 * Id of the currently selected mode button. It supplies the start angle for the next tap
	 * rotation, names the button whose image is cleared on the next selection, and gives the voice
	 * that Go sends.
	 */
	private int furbulatorLastClickedId = R.id.furbulatorNormalBtn;

	/**
	 * Integer positions and sizes used only to compute button centers for the angle maths.
	 * Positions are given against a 320-wide reference and sizes against the 640-wide background,
	 * hence the two reference widths in onCreate.
	 */
	private static final int ELEPHANT_BTN_X_POSITION = 196;

	private static final int ELEPHANT_BTN_Y_POSITION = 145;

	private static final int ELEPHANT_BUTTON_WIDTH = 154;

	private static final int ELEPHANT_BUTTON_HEIGHT = 154;

	private static final int MOUSE_BTN_X_POSITION = 52;

	private static final int MOUSE_BTN_Y_POSITION = 145;

	private static final int MOUSE_BUTTON_WIDTH = 154;

	private static final int MOUSE_BUTTON_HEIGHT = 154;

	private static final int NORMAL_BTN_X_POSITION = 123;

	private static final int NORMAL_BTN_Y_POSITION = 113;

	private static final int NORMAL_BUTTON_WIDTH = 155;

	private static final int NORMAL_BUTTON_HEIGHT = 154;

	/**
	 * Pointer pivot in pixels, relative to the pointer view (used by RotateAnimation) and on
	 * screen (used for touch angles and distance). These starting values are unscaled, and
	 * onCreate rescales them for the device.
	 */
	private int pivotPointerRelativeXValue = 100;

	private int pivotPointerRelativeYValue = 164;

	private int pivotPointerAbsoluteXValue = pivotPointerRelativeXValue + 112;

	private int pivotPointerAbsoluteYValue = pivotPointerRelativeYValue + 163;

	/**
	 * Button centers and their angles from the pivot, measured clockwise from straight up;
	 * rotatePointerToNearestButton snaps to whichever angle is closest.
	 */
	private int elephantButtonCenterX;

	private int elephantButtonCenterY;

	private double elephantButtonAngle;

	private int normalButtonCenterX;

	private int normalButtonCenterY;

	private double normalButtonAngle;

	private int mouseButtonCenterX;

	private int mouseButtonCenterY;

	private double mouseButtonAngle;

	int targetVoiceMode = VOICE_NORMAL;

	/**
	 * A move is accepted only while the magnitude of the touch angle stays below
	 * |mouseButtonAngle| plus this many degrees.
	 */
	private static final int POINTER_ANGLE_PADDING = 35;

	/**
	 * Added to POINTER_IMG_HEIGHT: a touch farther than 177 + 20 = 197 pixels from the pivot ends
	 * the drag.
	 */
	private static final int POINTER_DISTANCE_PADDING = 20;

	/**
	 * True from the first accepted move until the snap to a button; ACTION_UP snaps only when it
	 * is set.
	 */
	private boolean dragging = false;

	private boolean firstTouchMove = true;

	/**
	 * Screen point the pointer last rotated to, either the last accepted touch or the center of
	 * the selected button; it is the start angle of the next rotation.
	 */
	private int lastPointerX = 0;

	private int lastPointerY = 0;

	/**
	 * Set at the end of onDestroy so animation and media callbacks arriving afterwards skip their
	 * work; volatile so a write on one thread is seen on another.
	 */
	volatile boolean shuttingDown = false;

	AnimationDrawable mouseAnimation;

	AnimationDrawable normalAnimation;

	AnimationDrawable elephantAnimation;

	private static final int POINTER_IMG_BLACK_DOT = 27;

	private static final int POINTER_IMG_HEIGHT = 177;

	private static final int POINTER_IMG_WIDTH = 200;

	private static final int POINTER_RESET_ANIMATION_DURATION = 1000;

	private static final int BACKGROUND_IMAGE_WIDTH = 640;

	/**
	 * Layout positions in the 640-wide background reference, passed with each drawable to
	 * DisplayUtil.getImageLayoutParam to place the view for deviceWidth.
	 */
	private static final double DOME_X_POSITION = 120.4545;

	private static final double DOME_Y_POSITION = 22.9915;

	private static final double LIGHTS_X_POSITION = 60.0000;

	private static final double LIGHTS_Y_POSITION = 287.8210;

	private static final double GO_BTN_X_POSITION = 113.8860;

	private static final double GO_BTN_Y_POSITION = 292.5805;

	private static final double ELEPHANT_BTN_X_POSITION2 = 196.7535;

	private static final double ELEPHANT_BTN_Y_POSITION2 = 145.2190;

	private static final double NORMAL_BTN_X_POSITION2 = 123.6840;

	private static final double NORMAL_BTN_Y_POSITION2 = 113.9035;

	private static final double MOUSE_BTN_X_POSITION2 = 52.8355;

	private static final double MOUSE_BTN_Y_POSITION2 = 145.0290;

	private static final double POINTER_X_POSITION = 112.7500;

	private static final double POINTER_Y_POSITION = 163.2500;

	/**
	 * uiHandler is bound to the main looper because it is created on the UI thread in onCreate;
	 * the other two handlers run on their own HandlerThreads.
	 */
	private Handler uiHandler;

	private Handler comAirListenerHandler;

	private HandlerThread comAirListenerThread;

	private Looper comAirListenerLooper;

	private HandlerThread workflowThread;

	private Looper workflowLooper;

	private FurbulatorWorkflowHandler workflowHandler;

	private ComManager comMgr;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must be called before any content is set, so it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);

		// add layout file to the content area//
		View v = getLayoutInflater()
				.inflate(R.layout.furbulator_layout, null);
		contentArea.addView(v);

		// hide the scrollMenu
		scrollMenu.setVisibility(android.view.View.INVISIBLE);

		// set button glow//
		StateListDrawable selectedButton = new StateListDrawable();
		Drawable d = getResources().getDrawable(R.drawable.global_btn_5_glow);
		// An empty state set matches every state, so the glow drawable is shown for the menu
		// button at all times on this screen.
		selectedButton.addState(new int[] {}, d);
		furbulatorButton.setImageDrawable(selectedButton);

		background = (ImageView) findViewById(R.id.furbulatorBackground);

		DisplayUtil.setContentAreaDimension(contentArea, deviceWidth);
		DisplayUtil.setContentAreaDimension(background, deviceWidth);

		furbulatorDomeView = (ImageView) findViewById(R.id.furbulatorDome);
		furbulatorGoBtnView = (ImageView) findViewById(R.id.furbulatorGoBtn);
		furbulatorElephantBtnView = (ImageView) findViewById(R.id.furbulatorElephantBtn);
		furbulatorNormalBtnView = (ImageView) findViewById(R.id.furbulatorNormalBtn);
		furbulatorMouseBtnView = (ImageView) findViewById(R.id.furbulatorMouseBtn);
		furbulatorLightsView = (ImageView) findViewById(R.id.furbulatorLights);

		furbulatorPointerView = (ImageView) findViewById(R.id.furbulatorPointer);
		furbulatorLightsView.setBackgroundResource(R.anim.furbulator_light_animation);

		furbulatorElephantBtnView
				.setBackgroundResource(R.anim.furbulator_elephant_animation);
		furbulatorNormalBtnView
				.setBackgroundResource(R.anim.furbulator_normal_animation);
		furbulatorMouseBtnView
				.setBackgroundResource(R.anim.furbulator_mouse_animation);

		goBtnText = (TextView) findViewById(R.id.goBtnText);
		modulatorText = (TextView) findViewById(R.id.modulatorText);

		furbulatorDomeView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_dome, BACKGROUND_IMAGE_WIDTH,
				DOME_X_POSITION, DOME_Y_POSITION, deviceWidth));

		furbulatorGoBtnView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_go_btn, BACKGROUND_IMAGE_WIDTH,
				GO_BTN_X_POSITION, GO_BTN_Y_POSITION, deviceWidth));

		furbulatorElephantBtnView.setLayoutParams(DisplayUtil
				.getImageLayoutParam(this, R.drawable.furbulator_mode_btn_0,
						BACKGROUND_IMAGE_WIDTH, ELEPHANT_BTN_X_POSITION2,
						ELEPHANT_BTN_Y_POSITION2, deviceWidth));

		furbulatorNormalBtnView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_mode_btn_1, BACKGROUND_IMAGE_WIDTH,
				NORMAL_BTN_X_POSITION2, NORMAL_BTN_Y_POSITION2, deviceWidth));

		furbulatorMouseBtnView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_mode_btn_2, BACKGROUND_IMAGE_WIDTH,
				MOUSE_BTN_X_POSITION2, MOUSE_BTN_Y_POSITION2, deviceWidth));

		furbulatorLightsView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_lights_1, BACKGROUND_IMAGE_WIDTH,
				LIGHTS_X_POSITION, LIGHTS_Y_POSITION, deviceWidth));

		furbulatorPointerView.setLayoutParams(DisplayUtil.getImageLayoutParam(
				this, R.drawable.furbulator_pointer, BACKGROUND_IMAGE_WIDTH,
				POINTER_X_POSITION, POINTER_Y_POSITION, deviceWidth));

		// The pivot and button geometry is rescaled once for this device; all later angle and
		// distance checks compare raw screen coordinates against these values.
		pivotPointerRelativeXValue = DisplayUtil.returnScaledCoordinates(
				pivotPointerRelativeXValue, BACKGROUND_IMAGE_WIDTH,
				deviceWidth);
		pivotPointerRelativeYValue = DisplayUtil.returnScaledCoordinates(
				pivotPointerRelativeYValue, BACKGROUND_IMAGE_WIDTH,
				deviceWidth);
		pivotPointerAbsoluteXValue = DisplayUtil.returnScaledCoordinates(
				pivotPointerAbsoluteXValue, BACKGROUND_IMAGE_WIDTH,
				deviceWidth);
		pivotPointerAbsoluteYValue = DisplayUtil.returnScaledCoordinates(
				pivotPointerAbsoluteYValue, BACKGROUND_IMAGE_WIDTH,
				deviceWidth);
		// The absolute pivot is the relative pivot plus the pointer view's offset of (112, 163),
		// passed through returnScaledCoordinates with a 320 reference width.
		pivotPointerAbsoluteXValue = pivotPointerRelativeXValue
				+ DisplayUtil.returnScaledCoordinates(112,
						320, deviceWidth);
		pivotPointerAbsoluteYValue = pivotPointerRelativeYValue
				+ DisplayUtil.returnScaledCoordinates(163,
						320, deviceWidth);

		// Each center is the button's position (320 reference) plus half its scaled size (640
		// reference); the integer division by 2 truncates odd sizes.
		elephantButtonCenterX = DisplayUtil.returnScaledCoordinates(
				ELEPHANT_BTN_X_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(ELEPHANT_BUTTON_WIDTH,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;
		elephantButtonCenterY = DisplayUtil.returnScaledCoordinates(
				ELEPHANT_BTN_Y_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(ELEPHANT_BUTTON_HEIGHT,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;
		normalButtonCenterX = DisplayUtil.returnScaledCoordinates(
				NORMAL_BTN_X_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(NORMAL_BUTTON_WIDTH,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;
		normalButtonCenterY = DisplayUtil.returnScaledCoordinates(
				NORMAL_BTN_Y_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(NORMAL_BUTTON_HEIGHT,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;
		mouseButtonCenterX = DisplayUtil.returnScaledCoordinates(
				MOUSE_BTN_X_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(MOUSE_BUTTON_WIDTH,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;
		mouseButtonCenterY = DisplayUtil.returnScaledCoordinates(
				MOUSE_BTN_Y_POSITION, 320,
				deviceWidth)
				+ DisplayUtil.returnScaledCoordinates(MOUSE_BUTTON_HEIGHT,
						BACKGROUND_IMAGE_WIDTH, deviceWidth)
				/ 2;

		// Angles are measured once here. calculateVerticalAngle gives 0 for a point straight above
		// the pivot, positive values to the right and negative values to the left.
		elephantButtonAngle = calculateVerticalAngle(pivotPointerAbsoluteXValue,
				pivotPointerAbsoluteYValue, elephantButtonCenterX,
				elephantButtonCenterY);
		normalButtonAngle = calculateVerticalAngle(pivotPointerAbsoluteXValue,
				pivotPointerAbsoluteYValue, normalButtonCenterX,
				normalButtonCenterY);
		mouseButtonAngle = calculateVerticalAngle(pivotPointerAbsoluteXValue,
				pivotPointerAbsoluteYValue, mouseButtonCenterX,
				mouseButtonCenterY);

		// Starting at the normal button matches the initial furbulatorLastClickedId, so the first
		// drag rotation begins from its angle.
		lastPointerX = normalButtonCenterX;
		lastPointerY = normalButtonCenterY;

		// Decoded once, so enabling or disabling input only swaps bitmaps.
		furbulatorGoBtnOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.furbulator_go_btn_off);
		furbulatorGoBtnOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.furbulator_go_btn);

		Animation domeAnim = AnimationUtils.loadAnimation(this, R.anim.dome);
		domeAnim.reset();

		background.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Raw coordinates are screen positions, which match the absolute pivot and button
				// centers rather than the view's own coordinates.
				float touchx = event.getRawX();
				float touchy = event.getRawY();
				int x = Math.round(touchx);
				int y = Math.round(touchy);
				final int eventAction = event.getAction();

				switch (eventAction) {

				// Returning true for DOWN makes the view receive the MOVE and UP events of the
				// rest of the gesture.
				case MotionEvent.ACTION_DOWN:
					firstTouchMove = true;
					return true;

				// Releasing after a drag snaps the pointer to the nearest button and selects that
				// voice; a release without a drag changes nothing.
				case MotionEvent.ACTION_UP:
					if (dragging) {
						rotatePointerToNearestButton(lastPointerX, lastPointerY);
					}

					firstTouchMove = true;
					dragging = false;
					break;

				case MotionEvent.ACTION_MOVE:

					if (buttonAnimationRunning) {
						Logger.log(TAG,
								"not allowed to move arrow pointer while a button has been selected");
						break;
					}

					if (firstTouchMove) {
						// Buttons are disabled when a move in the gesture is first accepted.
						firstTouchMove = false;
					}

					double pointerAngle = calculatePointerAngle(x, y);
					double distanceFromPointerOrigin = getDistanceFromPointer(x,
							y);

					// A move rotates the pointer only inside the angle window and within 197
					// pixels of the pivot. For example, with mouseButtonAngle at -50, angles
					// between -85 and +85 pass. Leaving either limit during a drag snaps to the
					// nearest button and ends the drag. Moves outside the limits with no drag in
					// progress are ignored.
					if (Math.abs(pointerAngle) < Math.abs(mouseButtonAngle)
							+ POINTER_ANGLE_PADDING) {
						if (distanceFromPointerOrigin < (POINTER_IMG_HEIGHT + POINTER_DISTANCE_PADDING)) {
							// Buttons are disabled only on the first accepted move of a drag; the
							// later snap calls onSelectedVoiceButton, whose delayed runnable
							// enables them again.
							if (!dragging) {
								furbulatorEnableDisableButtons(false);
							}
							// Each move rotates from the previous point to the new one and stores
							// the new point, so the pointer follows the finger in small steps.
							rotatePointer(lastPointerX, lastPointerY, x, y);
							dragging = true;
						} else {
							if (dragging) {
								Logger.log(TAG, "too far from pointer");
								rotatePointerToNearestButton(lastPointerX,
										lastPointerY);
								dragging = false;
							}
						}
					} else {
						if (dragging) {
							Logger.log(TAG,
									"angle too high, not going further");
							rotatePointerToNearestButton(lastPointerX,
									lastPointerY);
							dragging = false;
						}
					}

					break;

				// Any other action is only logged and leaves dragging unchanged.
				default:
					Logger.log(TAG, "other touch action " + eventAction
							+ " at " + x + "+" + y);
					break;
				}

				return false;
			}

		});

		furbulatorDomeView.clearAnimation();
		furbulatorDomeView.startAnimation(domeAnim);

		// Buttons stay disabled until the media player's onPrepared callback enables them.
		furbulatorEnableDisableButtons(false);

		initializeMediaPlayer();

		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		splashImage.setBackgroundResource(R.drawable.loading_6);

		// get screen size
		screenSize = getScreenSize();
		// set up custom font type
		font = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");

		modulatorText.setText("Official Voice Modulator");
		modulatorText.setTextSize(DisplayUtil.getFontSize(screenSize));
		modulatorText.setTextColor(Color.BLACK);
		modulatorText.setTypeface(font);

		goBtnText.setText("GO");
		goBtnText.setTextSize(DisplayUtil.getFontSize(screenSize));
		goBtnText.setTextColor(Color.BLACK);
		goBtnText.setTypeface(font);

		// The map must exist before loadLocalizedText fills it.
		localizedText = new HashMap<String, String>();
		// determine language and initialize localized text ..//
		language = getLanguage();
		loadLocalizedText(language);

		fontHel = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueBold.ttf");

		if (debug)
			Logger.log(TAG, "device width is: " + deviceWidth);

		// firstTime makes onWindowFocusChanged create the ComManager only on the first focus after
		// this onCreate.
		isLoaded = false;
		firstTime = true;
		new SplashTimer().execute();

		// The thread must be started before its looper is requested; HandlerThread.getLooper
		// blocks until that looper is ready.
		this.workflowThread = new HandlerThread("furbulatorWorkflow");
		this.workflowThread.start();
		this.workflowLooper = this.workflowThread.getLooper();
		this.workflowHandler = new FurbulatorWorkflowHandler(workflowLooper, this);

		this.comAirListenerThread = new HandlerThread("comAirListener");
		this.comAirListenerThread.start();
		this.comAirListenerLooper = this.comAirListenerThread.getLooper();
		// This handler is passed to ComManager in onWindowFocusChanged and processes its messages
		// on the comAirListener thread.
		this.comAirListenerHandler = new LoggingComAirHandler(this.comAirListenerLooper);

		// Runnables posted here, such as the re-enable in onSelectedVoiceButton, run on the main
		// thread.
		this.uiHandler = new Handler();
	}

	/**
	 * Converts both screen points to angles around the pivot, animates between them, then stores
	 * the target point as the start of the next step. Example: moving from a point straight above
	 * the pivot to one level with it on the right rotates from 0 to 90 degrees.
	 */
	public void rotatePointer(int x1, int y1, int x2, int y2) {

		Logger.log(TAG, "rotating from:" + x1 + "x" + y1 + " to " + x2 + "x"
				+ y2);
		double fromAngleDegrees = calculatePointerAngle(x1, y1);

		Logger.log(TAG, "fromAngleDegrees:" + fromAngleDegrees);
		double toAngleDegrees = calculatePointerAngle(x2, y2);

		Logger.log(TAG, "toAngleDegrees:" + toAngleDegrees);

		rotatePointerWithAngle((float) fromAngleDegrees,
				(float) toAngleDegrees);

		lastPointerX = x2;
		lastPointerY = y2;

	}

	/**
	 * This method rotates the scroller wheel pointer based on the degree passed
	 * to it from (fromDegrees) to the passed value (toDegrees)
	 * 
	 * @param fromDegrees
	 * @param toDegrees
	 */
	private void rotatePointerWithAngle(float fromDegrees, float toDegrees) {
		// Drag steps use the 500 ms duration, while snaps to a button pass
		// POINTER_RESET_ANIMATION_DURATION.
		rotatePointerWithAngle(fromDegrees, toDegrees,
				MANUAL_MOVE_POINTER_ROTATION_ANIM_DURATION);
	}

	private void rotatePointerWithAngle(float fromDegrees, float toDegrees,
			int duration) {

		Logger.log(TAG, "rotating from angle " + fromDegrees + " to "
				+ toDegrees);

		// The pivot values are pixels relative to the pointer view. fillAfter keeps the pointer at
		// toDegrees once the animation ends, because each new animation replaces the last and
		// starts from the angle it is given.
		Animation an = new RotateAnimation(fromDegrees, toDegrees,
				pivotPointerRelativeXValue, pivotPointerRelativeYValue);
		an.setDuration(duration);
		an.setRepeatCount(0);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!shuttingDown)
					Logger.log(TAG, "animation ended");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Logger.log(TAG, "animation started");
			}
		});

		furbulatorPointerView.setAnimation(an);

		return;
	}

	/**
	 * Finds the button angle closest to the pointer's current angle, animates there over 1000 ms,
	 * then selects that voice; ties go to mouse first, then normal. Example: with button angles
	 * -50, 0 and 50 and the pointer at 20, the distances are 70, 20 and 30, so normal wins.
	 */
	private void rotatePointerToNearestButton(int x, int y) {

		double currentAngle = calculatePointerAngle(x, y);
		double distFromElephant = Math.abs(currentAngle - elephantButtonAngle);
		double distFromNormal = Math.abs(currentAngle - normalButtonAngle);
		double distFromMouse = Math.abs(currentAngle - mouseButtonAngle);

		double minAngle = Math.min(Math.min(distFromElephant, distFromNormal),
				distFromMouse);

		if (minAngle == distFromMouse) {
			rotatePointerWithAngle((float) currentAngle,
					(float) mouseButtonAngle, POINTER_RESET_ANIMATION_DURATION);
			onSelectedVoiceButton(R.id.furbulatorMouseBtn);
		} else if (minAngle == distFromNormal) {
			rotatePointerWithAngle((float) currentAngle,
					(float) normalButtonAngle,
					POINTER_RESET_ANIMATION_DURATION);
			onSelectedVoiceButton(R.id.furbulatorNormalBtn);
		} else {
			rotatePointerWithAngle((float) currentAngle,
					(float) elephantButtonAngle,
					POINTER_RESET_ANIMATION_DURATION);
			onSelectedVoiceButton(R.id.furbulatorElephantBtn);
		}
	}

	public void furbulatorClickOnVoiceSelectionButton(View v) {

		int buttonClicked = v.getId();

		// Must run before onSelectedVoiceButton, which overwrites furbulatorLastClickedId, the
		// value used here as the start angle. The tap path rotates between the fixed angles from
		// furbulatorButtonIdToDegrees.
		furbulatorRotatePointer(furbulatorLastClickedId, buttonClicked);

		onSelectedVoiceButton(buttonClicked);
	}

	/**
	 * Shared by the tap and drag paths. It updates the button images and last clicked id, plays
	 * the needle sound, moves lastPointerX/Y to the chosen button's center, and blocks input for
	 * 3000 ms.
	 */
	private void onSelectedVoiceButton(int buttonClicked) {
		furbulatorEnableDisableButtons(false);
		Log.i(TAG, "Previous Button:" + furbulatorLastClickedId);
		Log.i(TAG, "New Click:" + buttonClicked);
		furbulatorSetButtonState(buttonClicked);
		// Only a SoundPlayer id above zero is played.
		if (SoundPlayer.furbulatorNeedle > 0) {
			SoundPlayer.play(SoundPlayer.furbulatorNeedle);
		}

		// Transition for New button;
		switch (buttonClicked) {
		case R.id.furbulatorElephantBtn:
			Logger.log(TAG, "onClickElephant()");
			lastPointerX = elephantButtonCenterX;
			lastPointerY = elephantButtonCenterY;

			break;
		case R.id.furbulatorNormalBtn:
			Logger.log(TAG, "onClickNormal()");
			lastPointerX = normalButtonCenterX;
			lastPointerY = normalButtonCenterY;
			break;
		case R.id.furbulatorMouseBtn:
			Logger.log(TAG, "onClickMouse()");
			lastPointerX = mouseButtonCenterX;
			lastPointerY = mouseButtonCenterY;
			break;
		default:
			Log.e(TAG, "unknown button id");
		}

		// The posted runnable clears the flag and enables the buttons together after
		// BUTTON_FLASH_ANIMATION_DURATION; uiHandler must already exist, which onCreate ensures at
		// its end.
		buttonAnimationRunning = true;
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				furbulatorEnableDisableButtons(true);
				buttonAnimationRunning = false;
			}
		}, BUTTON_FLASH_ANIMATION_DURATION);
	}

	MediaPlayer player;

	/**
	 * Loads the Go charging sound from assets and prepares it asynchronously. The buttons are
	 * enabled and the Go image switched on only once it is prepared. Completion resets the lights
	 * and re-enables input, and an error resets the player.
	 */
	public void initializeMediaPlayer() {

		player = new MediaPlayer();
		try {
			// openFd works only for assets stored uncompressed in the package; the offset and
			// length pick the asset out of the package file.
			AssetFileDescriptor descriptor = getAssets().openFd(
					"mp3s/furbulator/SFX_Go_Charging.mp3");
			player.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					Log.i(TAG, "In on prepared Listener");
					// The view check skips the work once onDestroy has cleared the views.
					if (furbulatorGoBtnView != null) {
						furbulatorEnableDisableButtons(true);
						furbulatorGoBtnView
								.setImageBitmap(furbulatorGoBtnOn);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG, "In on error Listener what=" + what + " extra="
							+ extra);
					if (player != null) {
						// After reset the player is idle and needs a new data source and prepare
						// before it can play again; returning true keeps the completion callback
						// from also firing.
						player.reset();
					}
					return true;
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i(TAG, "In on OnComletion Listener - RESET GO");
					if (shuttingDown)
						return;

					// Replacing the background with a fresh instance of the animation resource
					// shows its first frame again, since the running AnimationDrawable is
					// discarded.
					furbulatorLightsView.setBackgroundDrawable(null);
					furbulatorLightsView.setBackgroundResource(R.anim.furbulator_light_animation);
					furbulatorEnableDisableButtons(true);

					Logger.log(TAG, "setting soundCompleted to true");
				}

			});

			// prepareAsync returns at once; onPrepared or onError reports the result later, on the
			// main thread, because the player is created there.
			player.prepareAsync();

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "error creating media player", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "error creating media player", e);
		} catch (IOException e) {
			Log.e(TAG, "error creating media player", e);
		}
	}

	/**
	 * Disables input, starts the lights and the charging sound, then queues the command sequence;
	 * the player's completion callback enables the buttons again.
	 */
	public void furbulatorClickOnGo(View v) {
		furbulatorEnableDisableButtons(false);

		// The background is expected to be the AnimationDrawable set from the light animation
		// resource.
		lightsAnimation = (AnimationDrawable) furbulatorLightsView
				.getBackground();
		if (lightsAnimation != null) {
			lightsAnimation.start();
		}

		Logger.log(TAG, "setting soundCompleted to false");
		player.start();

		requestToTalk();
	}

	/**
	 * Unselecting runs before selecting, so choosing the same button again first swaps in a fresh
	 * background and then starts it.
	 */
	public void furbulatorSetButtonState(int buttonClicked) {

		// Unselect last button.
		furbulatorChangeButtonImage(furbulatorLastClickedId, false);

		// Select new Button.
		furbulatorChangeButtonImage(buttonClicked, true);

		furbulatorLastClickedId = buttonClicked;

	}

	/**
	 * Selecting starts the view's current AnimationDrawable background. Unselecting swaps in a new
	 * instance of the same animation so it rests on its first frame. Ids other than the three mode
	 * buttons do nothing.
	 */
	public void furbulatorChangeButtonImage(int buttonClicked, boolean State) {

		switch (buttonClicked) {
		case R.id.furbulatorElephantBtn:
			if (State) {
				Logger.log(TAG, "starting Elephant Animation");

				elephantAnimation = (AnimationDrawable) furbulatorElephantBtnView
						.getBackground();
				elephantAnimation.start();

			} else {
				furbulatorElephantBtnView.setBackgroundDrawable(null);
				furbulatorElephantBtnView
						.setBackgroundResource(R.anim.furbulator_elephant_animation);
			}
			break;

		case R.id.furbulatorNormalBtn:
			if (State) {
				Logger.log(TAG, "starting Normal Animation");

				normalAnimation = (AnimationDrawable) furbulatorNormalBtnView
						.getBackground();
				normalAnimation.start();

			} else {

				furbulatorNormalBtnView.setBackgroundDrawable(null);
				furbulatorNormalBtnView
						.setBackgroundResource(R.anim.furbulator_normal_animation);
			}
			break;

		case R.id.furbulatorMouseBtn:
			if (State) {
				Logger.log(TAG, "starting Mouse Animation");

				mouseAnimation = (AnimationDrawable) furbulatorMouseBtnView
						.getBackground();
				mouseAnimation.start();

			} else {
				furbulatorMouseBtnView.setBackgroundDrawable(null);

				furbulatorMouseBtnView
						.setBackgroundResource(R.anim.furbulator_mouse_animation);
			}
			break;

		default:
		}

	}

	/**
	 * Does nothing if any of the four views is null, as after onDestroy clears them; otherwise it
	 * swaps the Go image and sets the clickability of all four views together.
	 */
	public void furbulatorEnableDisableButtons(boolean state) {

		if (furbulatorGoBtnView != null && furbulatorElephantBtnView != null
				&& furbulatorNormalBtnView != null
				&& furbulatorMouseBtnView != null) {

			Log.i(TAG, "Setting all the buttons to state" + state);
			if (!state) {
				furbulatorGoBtnView
						.setImageBitmap(furbulatorGoBtnOff);
			} else {
				furbulatorGoBtnView
						.setImageBitmap(furbulatorGoBtnOn);
			}
			furbulatorGoBtnView.setClickable(state);
			furbulatorElephantBtnView.setClickable(state);
			furbulatorNormalBtnView.setClickable(state);
			furbulatorMouseBtnView.setClickable(state);
		}

	}

	/**
	 * Ids other than the three mode buttons are logged and map to 0, the same angle as the normal
	 * button.
	 */
	public float furbulatorButtonIdToDegrees(int buttonId) {
		float degrees = 0.f;

		switch (buttonId) {
		case R.id.furbulatorElephantBtn:
			degrees = FURBULATOR_POINTER_DEGREE;
			break;

		case R.id.furbulatorNormalBtn:
			degrees = 0.f;
			break;

		case R.id.furbulatorMouseBtn:
			degrees = -FURBULATOR_POINTER_DEGREE;
			break;
		default:
			Log.i(TAG, "This is not a valid id" + buttonId);
		}

		return degrees;
	}

	/**
	 * This method rotates the scroller wheel pointer based on the buttonClicked
	 * 
	 * @param buttonClicked
	 */
	private void furbulatorRotatePointer(int lastClicked, int buttonClicked) {

		float fromDegrees = furbulatorButtonIdToDegrees(lastClicked);
		float toDegrees = furbulatorButtonIdToDegrees(buttonClicked);

		Logger.log(TAG, "Rotating Pointer from:" + fromDegrees + "to:"
				+ toDegrees);

		Animation an = new RotateAnimation(fromDegrees, toDegrees,
				pivotPointerRelativeXValue, pivotPointerRelativeYValue);
		an.setDuration(FURBULATOR_POINTER_ANIMATION_TIMER);
		an.setRepeatCount(0);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!shuttingDown)
					Logger.log(TAG, "Pointer Animation Done");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		furbulatorPointerView.setAnimation(an);

		return;
	}

	/**
	 * Euclidean distance; example: (0,0) to (3,4) gives 5.
	 */
	private double getDistance(float x1, float y1, float x2, float y2) {
		double dist = Math.sqrt(Math.pow(x1 - x2, 2)
				+ Math.pow(y1 - y2, 2));

		return dist;

	}

	/**
	 * Distance from the on-screen pivot, which the touch listener compares against 197.
	 */
	private double getDistanceFromPointer(float x, float y) {
		return getDistance(pivotPointerAbsoluteXValue,
				pivotPointerAbsoluteYValue, x, y);
	}

	/**
	 * This method loads localized text based on language value.
	 * 
	 * @param language
	 */
	public void loadLocalizedText(int language) {

		String[] tempArray;
		String[] fortuneArray;

		Logger.log(TAG, "language is: " + language);

		// determine locally stored string array values to load
		switch (language) {
		case 0:
			Log.i(TAG, "language loaded is english:");
			tempArray = getResources().getStringArray(R.array.error_window_en);// load error strings
			fortuneArray = getResources().getStringArray(R.array.pantry_en);// load my pantry strings
			break;
		case 1:
			Log.i(TAG, "language loaded is french:");
			tempArray = getResources().getStringArray(R.array.error_window_fr);// load error strings
			fortuneArray = getResources().getStringArray(R.array.pantry_fr);// load my pantry strings
			break;
		case 2:
			Log.i(TAG, "language loaded is mandarin:");
			tempArray = getResources().getStringArray(R.array.error_window_cn);// load error strings
			fortuneArray = getResources().getStringArray(R.array.pantry_cn);// load my pantry strings
			break;
		case 4:
			Log.i(TAG, "language loaded is spanish:");
			tempArray = getResources().getStringArray(R.array.error_window_es);// load error strings
			fortuneArray = getResources().getStringArray(R.array.pantry_es);// load my pantry strings
			break;
		default:
			Log.e(TAG, "error in switch statement. loading default");
			tempArray = getResources().getStringArray(R.array.error_window_en);// load error strings
			fortuneArray = getResources().getStringArray(R.array.pantry_en);// load my pantry strings
			break;
		}

		Logger.log(TAG, "localized content length is: " + tempArray.length);

		// populate localized text map with local error window values//
		for (int i = 0; i < tempArray.length; i++) {

			Logger.log(TAG, "entry is: " + tempArray[i]);

			// split line to line and value//
			String[] tempLine = tempArray[i].split("\\|");

			localizedText.put(tempLine[0], tempLine[1]);

		}

		// populate localized text map with local my pantry fortune values//
		for (int i = 0; i < fortuneArray.length; i++) {

			Logger.log(TAG, "entry is: " + fortuneArray[i]);

			// split line to line and value//
			String[] tempLine = fortuneArray[i].split("\\|");

			localizedText.put(tempLine[0], tempLine[1]);

		}

	}

	/**
	 * Overrides the inherited handler for the Furbulator menu button with no effect, so tapping
	 * that button on this screen does nothing.
	 */
	@Override
	public void globalFurbulatorClick(View v) {
		v.getId();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.w(TAG, "onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);

		// Runs only on the first focus gain after onCreate: it creates and starts ComManager with
		// the listener handler and the inherited audio settings, then marks the app loaded. The
		// workflow handler sends through comMgr, so Go depends on this having run.
		if (firstTime) {
			firstTime = false;
			System.gc();

			this.comMgr = new ComManager(this.comAirListenerHandler, audioManager,
					maxAlarmVolume);
			this.comMgr.start();

			// app is loaded //
			Logger.log(TAG, "setting isLoaded to true");
			isLoaded = true;
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.log(TAG, "in onResume");

		// comMgr is null until the first window focus, so the first onResume skips this; later
		// resumes switch recording back on under the manager's lock.
		if (this.comMgr != null && !this.comMgr.recording) {
			synchronized (this.comMgr) {
				this.comMgr.setRecord(true);
				Logger.log(TAG, "onResume() start recordin");
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// A stopped MediaPlayer must be prepared again before start, so it is re-prepared here,
		// and onPrepared then enables the buttons; the lights are reset to their first frame.
		if (this.player.isPlaying()) {
			this.player.stop();
			furbulatorLightsView.setBackgroundDrawable(null);
			furbulatorLightsView.setBackgroundResource(R.anim.furbulator_light_animation);
			this.player.prepareAsync();
		}

		Logger.log(TAG, "in on pause");
		// Recording is switched off under the same lock that onResume uses.
		if (this.comMgr != null && this.comMgr.recording) {
			synchronized (this.comMgr) {
				this.comMgr.setRecord(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (splashImage != null && splashImage.getBackground() != null) {
			splashImage.getBackground().setCallback(null);
			splashImage = null;
		}

		Log.e(TAG, "in on destroy");

		// HandlerThread.quit returns false if the thread was never started; quitting discards
		// delayed commands still waiting in the workflow queue.
		if (this.workflowThread != null && this.workflowThread.quit()) {
			Log.d(TAG, "onDestroy():successfully stopped the workflow looper");
		} else {
			Log.e(TAG, "onDestroy(): unable to quit the workflow looper");
		}

		this.workflowHandler = null;
		this.workflowThread = null;

		// ComManager is stopped after the workflow queue has been dropped and before its listener
		// thread quits.
		if (this.comMgr != null) {
			this.comMgr.stop();
			this.comMgr = null;
		}

		if (this.comAirListenerThread != null && this.comAirListenerThread.quit()) {
			Log.d(TAG, "onDestroy():successfully stopped the comAirListener looper");
		} else {
			Log.e(TAG, "onDestroy(): unable to quit the comAirListener looper");
		}

		this.comAirListenerHandler = null;
		this.comAirListenerThread = null;

		unbindDrawables(contentArea);

		// media player//
		this.player.release();
		this.player = null;
		this.contentArea.removeAllViews();
		this.contentArea.clearDisappearingChildren();
		this.background.setBackgroundDrawable(null);
		this.background = null;

		this.furbulatorGoBtnView = null;
		this.furbulatorElephantBtnView.setBackgroundDrawable(null);
		this.furbulatorElephantBtnView = null;
		this.furbulatorNormalBtnView.setBackgroundDrawable(null);
		this.furbulatorNormalBtnView = null;
		this.furbulatorMouseBtnView.setBackgroundDrawable(null);
		this.furbulatorMouseBtnView = null;
		this.furbulatorLightsView.setBackgroundDrawable(null);
		this.furbulatorLightsView = null;
		this.furbulatorPointerView.setAnimation(null);
		this.furbulatorPointerView = null;

		this.lightsAnimation = null;
		this.elephantAnimation = null;
		this.normalAnimation = null;
		this.mouseAnimation = null;
		this.contentArea = null;

		// Set only after the views are cleared; from then on, callbacks that check it skip their
		// work.
		shuttingDown = true;

		System.gc();

		super.onDestroy();
	}

	/**
	 * Queues the command sequence for the Go button: quiet, switch the voice
	 * to normal twice, switch to the selected voice twice, then a random talk
	 * command, two seconds apart.
	 */
	private void requestToTalk() {
		int targetVoice = BUTTON_VOICE_MAP.get(furbulatorLastClickedId);

		Logger.log(TAG, "request to Talk:current Furby Voice:" + targetVoice);

		// Quiet the Furby first
		Message msg = workflowHandler.obtainMessage(MSG_QUIET_CMD);
		// Timeline from now: quiet at 0 ms, normal voice at 2000 and 4000, the selected voice at
		// 6000 and 8000, and the talk command at 10000; the messages run in that order on the
		// workflow thread.
		workflowHandler.sendMessage(msg);

		// Change the Furby voice to Normal mode
		msg = workflowHandler
				.obtainMessage(MSG_CHANGE_VOICE_CMD);
		msg.arg1 = VOICE_NORMAL;
		workflowHandler.sendMessageDelayed(msg, 2000L);

		msg = workflowHandler.obtainMessage(MSG_CHANGE_VOICE_CMD);
		msg.arg1 = VOICE_NORMAL;
		workflowHandler.sendMessageDelayed(msg, 4000L);

		// Then switch to the selected voice
		msg = workflowHandler.obtainMessage(MSG_CHANGE_VOICE_CMD);
		msg.arg1 = targetVoice;
		workflowHandler.sendMessageDelayed(msg, 6000L);

		msg = workflowHandler.obtainMessage(MSG_CHANGE_VOICE_CMD);
		msg.arg1 = targetVoice;
		workflowHandler.sendMessageDelayed(msg, 8000L);

		// Example: with the mouse button selected, targetVoice is 832, the choices are {850, 855,
		// 889}, and nextInt(3) picks index 0, 1 or 2. If targetVoice has no entry, the list for
		// targetVoiceMode is used.
		int[] messageChoices = VOICE_MAP.get(targetVoice, VOICE_MAP.get(targetVoiceMode));
		int randomId = randomGenerator.nextInt(messageChoices.length);
		int messageId = messageChoices[randomId];

		// *********************************************************************
		// Here we send the Talk message to the Furby
		// *********************************************************************
		msg = workflowHandler.obtainMessage(MSG_TALK_CMD);
		msg.arg1 = messageId;
		workflowHandler.sendMessageDelayed(msg, 10000L);
	}

	/**
	 * Angle of point 2 seen from point 1, clockwise from straight up in screen coordinates where y
	 * grows downward; atan2 takes dx first and the inverted dy. Example: dx = 10 and dy = 0 gives
	 * 90; a point 10 to the left and 10 above gives -45. The result lies between -180 and 180.
	 */
	private double calculateVerticalAngle(int x1, int y1, int x2, int y2) {

		double angle = Math.atan2(x2 - x1, y1 - y2);
		double angleInDegrees = Math.toDegrees(angle);

		return angleInDegrees;
	}

	private double calculatePointerAngle(int x, int y) {

		return calculateVerticalAngle(pivotPointerAbsoluteXValue,
				pivotPointerAbsoluteYValue, x, y);
	}

	/**
	 * Runs on the workflow HandlerThread and turns each message into one sendComAirCmd call. It
	 * holds the activity through a weak reference, so delayed messages do not keep a destroyed
	 * activity alive; once the activity has been collected, a message is only logged.
	 */
	public static class FurbulatorWorkflowHandler extends Handler {

		private static final String TAG = FurbulatorWorkflowHandler.class.getCanonicalName();

		private WeakReference<Furbulator> weakActivityRef;

		public FurbulatorWorkflowHandler(Looper looper, Furbulator furbulatorActivity) {
			super(looper);
			this.weakActivityRef = new WeakReference<Furbulator>(furbulatorActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage()");

			Furbulator furbulatorActivity = this.weakActivityRef.get();
			if (null == furbulatorActivity) {
				Log.w(TAG, "null activity reference");
			} else {

				int furbyCmd;

				switch (msg.what) {
					case MSG_CHANGE_VOICE_CMD:
						furbyCmd = msg.arg1;
						Log.d(TAG, "MSG_SEND_CMD:" + furbyCmd);
						// comMgr is read from the activity when the message is delivered; it is
						// assigned when the window first gains focus.
						furbulatorActivity.comMgr.sendComAirCmd(furbyCmd);
						break;
					case MSG_QUIET_CMD:
						Log.d(TAG, "MSG_START_QUIET, sending 820");
						// Quiet messages carry no argument; the fixed value 820 is sent.
						furbulatorActivity.comMgr.sendComAirCmd(820);
						break;
					case MSG_TALK_CMD:
						furbyCmd = msg.arg1;
						Log.d(TAG, "MSG_SEND_TALK_CMD:" + furbyCmd);
						furbulatorActivity.comMgr.sendComAirCmd(furbyCmd);
						break;
					default:
						Log.e(TAG, "unknown message type");
				}
				// The base Handler.handleMessage is empty, so this call adds nothing.
				super.handleMessage(msg);
			}
		}
	}
}
