/*
 * Runs a screen where the user picks a high or low button, watches a copy of it fly onto a fling
 * panel, flings it away, and then swaps ComAir audio commands with a listening device to change
 * its voice. onCreate builds the views and starts two HandlerThreads, and onWindowFocusChanged
 * creates StateThread and ComManager once the layout has real sizes. StateThread polls stateMode
 * every 20 ms and calls one method per mode. Those methods post view work to the UI thread and
 * queue numbered commands through requestToTalk onto ComAirWorkflowHandler, which sends them
 * through comMgr. Replies reach PantryComAirHandler, which stores them in lastReceivedCommand for
 * the loop to read. stateMode is shared by the UI thread, Timer threads and StateThread, and
 * setState is the checked way to change it.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.com.ComManager;
import com.eltelor.furby.com.LoggingComAirHandler;
import com.eltelor.furby.util.DisplayUtil;

import tortenia.com.GPLib.ComAirWrapper;
import tortenia.com.GPLib.ComAirWrapper.eAudioDecodeMode;
import tortenia.com.GPLib.ComAirWrapper.eComAirErrCode;
import tortenia.com.GPLib.ComAirWrapper.eComAirProperty;
import tortenia.com.GPLib.ComAirWrapper.eComAirPropertyTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FurbulatorV2 extends MasterActivity {	
	public static final String TAG = FurbulatorV2.class.getSimpleName();
    /**
     * Gates only the two size logs in onCreate; every other log call runs regardless.
     */
    boolean LOGCAT = true;
    
    /**
     * Current mode, read by StateThread on every pass. It changes through setState, except in
     * onPause, which writes it directly. The constants below are the values the doInBackground
     * switch dispatches on.
     */
    int stateMode = HANDSHAKE;
    static final int RESET = -1;
    static final int HANDSHAKE = 0;
    static final int SCROLL = 1;
    static final int ANIMATE = 2;
    static final int FADE = 3;
    static final int FLING = 4;
    static final int RETURN = 5;
    static final int ANIMATE_HELP = 6;
    static final int VOICE_CHANGE = 7;
    
    /**
     * The first fadeInScrolls also shows scrollMenu and ends in HANDSHAKE; every later one ends in
     * SCROLL.
     */
    boolean firstTimeFadeIn = true;
    
    /**
     * Message codes for workflowHandler. requestToTalk uses HANDSHAKE while in HANDSHAKE, QUIET
     * for 820, and ACTION otherwise. The handler sends 820 for QUIET and HANDSHAKE whatever arg1
     * holds.
     */
    private static final int MSG_ACTION_CMD = 1;
    private static final int MSG_QUIET_CMD = 3;
    private static final int MSG_TALK_CMD = 5;
    private static final int MSG_HANDSHAKE_CMD = 7;
    
    /**
     * Blocks a second item click until the flying copy's animation has started and
     * AnimationView.onAnimationStart clears it.
     */
    boolean itemClicked = false;
    /**
     * Set to stop the 100 ms frame polls in checkIfAnimationDone and checkIfFlingAnimationDone on
     * their next tick.
     */
    volatile boolean animationCanceled = false;
    /**
     * Volatile because SplashTimer spins on it from a background thread while onWindowFocusChanged
     * sets it on the UI thread.
     */
    volatile boolean isLoaded;
    
    /**
     * Filled by setFurbulatorLayout after the buttons are placed, and read through the static
     * getters at the end of the class.
     */
    public static int highButtonWidth;
    public static int lowButtonWidth;
    
    boolean scrollTouched = false;
    boolean flingTouched = false;
    
    boolean resetting = false;
    
    boolean firstTime;
    
    /**
     * True from an item click until the flying copy's animation ends.
     */
    boolean play831inAnimateMode = false;
    /**
     * Set when handshakeMode accepts a reply from 900 to 911. It decides whether an ended or
     * touched select-help animation goes to SCROLL or back to HANDSHAKE.
     */
    boolean handshakeSuccess = false;
    
    //Views
    ImageView splashView;
    ImageView backgroundImage;
    ProgressBar progCircle;
    ImageView splashImage;
    ProgressBar progressCircle;
    
    RelativeLayout animateWrapper;
    ImageView currentAnimation;
    
    protected int imageSize;
    protected int endLocationX;
    protected int endLocationY;
    protected AnimationSet as;
    
    RelativeLayout scrollWrapperF;
    RelativeLayout selectAnimateWrapper;
    ImageView finger;
    int resId;
    
    ImageView shelf;
    Button highButton;
    Button lowButton;
    
    LinearLayout flingWrapper;
    FurbulatorV2FlingPanel fp;
    RelativeLayout furbulatorLayout;
    RelativeLayout flingAnimateWrapper;
    RelativeLayout errorAnimateWrapper;
    
    /**
     * Growth factor for the clicked item while it flies: a 200 px button ends at 300 px.
     */
    static float scaleSize = (float) 1.5;
    
    int screenSize;
    
    Typeface fontHel;
    
    private static final float FORTUNE_TEXT_SIZE = (float) 0.09;
    private static final double FORTUNE_TRANSLATION_WIDTH = 0.50;
    private static final double FORTUNE_TRANSLATION_HEIGHT = 0.555;
    private static final double FORTUNE_TEXT_PADDING = 1.0;
    
    private static final double CHAR_PER_LINE = 155.55554937433337;
    
    RelativeLayout fortuneLayout;
    TextView fortuneTextView;
    RelativeLayout testFortuneWrapper;
    
    InfiniteHorizontalScroll row1;
    InfiniteHorizontalScroll row2;
    InfiniteHorizontalScroll row3;
    InfiniteHorizontalScroll row4;
    
    int slideSound;
    
    //Items
    PantryObject currentPantryItem;
    ArrayList<String> pantryImagePaths;
    
    ArrayList<String> subList1;
    ArrayList<String> subList2;
    ArrayList<String> subList3;
    ArrayList<String> subList4;
    
    String[] pantryComponents;
    
    /**
     * Volatile because doInBackground clears it as its last step while onDestroy spins on the UI
     * thread until it sees null.
     */
    volatile StateThread stateThread;
    
    //Language
    int language;
    HashMap<String, String> localizedText;
    
    View.OnClickListener clickListener;
    private View.OnClickListener highButtonListener;
    private View.OnClickListener lowButtonListener;
    HashMap<String, PantryObject> pantryHash;
    HashMap<String, PantryObject> returnHash;
    
    /**
     * The pressed state is added first because StateListDrawable uses the first matching state
     * set, and the empty set matches every state.
     */
    StateListDrawable selectedButton;
    
    boolean isDestroyed = false;
    
    //ComAir Management
    private ComManager comMgr;
    private ComAirWorkflowHandler workflowHandler;
    private Looper workflowLooper;
    private HandlerThread workflowThread;
    
    private Handler comAirListenerHandler;
    private Looper comAirListenerLooper;
    private HandlerThread comAirListenerThread;
    /**
     * Stamped by ComAirWorkflowHandler after each handled message. The click listener and
     * requestToTalk measure the gap from it to stretch an animation or delay a send.
     */
    public static long lastComAirCmdSent;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features before content is set, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout); 
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The screen's own layout goes into contentArea.
		View v = this.getLayoutInflater().inflate(R.layout.furbulatorv2_layout, null);
		contentArea.addView(v);

		// The menu stays hidden until SplashTimer or the first fadeInScrolls shows it.
		scrollMenu.setVisibility(View.INVISIBLE);
		
		scrollWrapperF = (RelativeLayout) findViewById(R.id.scrollWrapperF);
		shelf = (ImageView) findViewById(R.id.shelf);
		highButton = (Button) findViewById(R.id.highButton);
		lowButton = (Button) findViewById(R.id.lowButton);
		
		shelf.setBackgroundResource(R.drawable.furbulator_v2_shelf); 
		highButton.setBackgroundResource(R.drawable.furbulator_v2_high);
		lowButton.setBackgroundResource(R.drawable.furbulator_v2_low);
		
		// The tag holds the drawable id. The click listener reads it back to draw the flying copy,
		// and voiceChangeMode compares resId against it to pick the high or low commands.
		highButton.setTag(R.drawable.furbulator_v2_high);
		lowButton.setTag(R.drawable.furbulator_v2_low);
		
		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		
		splashImage.setImageResource(R.drawable.loading_6);
		
		// Gives 1 (xlarge) to 4 (small), which displayErrorAnimation uses to pick text sizes.
		screenSize = getScreenSize();
		
		localizedText = new HashMap<String, String>();
		
		language = getLanguage();
		// Must run before displayErrorAnimation, which reads the ERRORWINDOW_* keys from
		// localizedText.
		loadLocalizedText(language);
		
		fontHel = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf"); 
		
		// The panel starts with the high image at (0, -1000), above the visible area. setupScroll
		// and fadeInScrolls park the item there again.
		fp = new FurbulatorV2FlingPanel(this, R.drawable.furbulator_v2_high, 0, -1000, null);
		flingWrapper = (LinearLayout) findViewById(R.id.flingWrapper);
		flingWrapper.addView(fp);
		
		furbulatorLayout = (RelativeLayout) findViewById(R.id.furbulatorLayout);
		
		scrollWrapperF.setOnTouchListener(new OnTouchListener() {

			// Marks the scroll area as touched, which stops handshakeMode and scrollMode from
			// starting the select-help animation.
			public boolean onTouch(View v, MotionEvent event) {
				scrollTouched = true;
				Log.e(TAG, "scroll touched is now true");
				return true;
			}
			
		});
		
		// Once the item has left the screen and been sent, a touch disables the panel and brings
		// the buttons back, clearing any help animation first. Returning false lets the panel
		// still handle the event.
		fp.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				flingTouched = true;
				if(stateMode != ANIMATE && fp.item != null)
					if(fp.item.isOffScreen() && fp.item.checkIfSent()) {
						fp.setTouchEnabled(false);
						if(stateMode == ANIMATE_HELP)
							clearAllAnimations();
						fadeInScrolls();
					}
				return false;
			}
			
		});
		
		// Views have no size during onCreate, so this is normally 0; it is only logged.
		int pantryHeight = scrollWrapperF.getHeight();
		if(LOGCAT) {
			Log.e(TAG, "device width is: " + deviceWidth);
			Log.e(TAG, "pantryHeight is:" + pantryHeight);
		}
		
		animateWrapper = (RelativeLayout) findViewById(R.id.animateWrapper);
		// Each overlay wrapper starts transparent and GONE and is shown only while its animation
		// runs.
		animateWrapper.setBackgroundColor(0x00000000);
		animateWrapper.setVisibility(View.GONE);

		selectAnimateWrapper = (RelativeLayout) findViewById(R.id.selectAnimateWrapper);
		selectAnimateWrapper.setBackgroundColor(0x00000000);
		selectAnimateWrapper.setVisibility(View.GONE);
		
		flingAnimateWrapper = (RelativeLayout) findViewById(R.id.flingAnimateWrapper);
		flingAnimateWrapper.setBackgroundColor(0x00000000);
		flingAnimateWrapper.setVisibility(View.GONE);
		
		errorAnimateWrapper = (RelativeLayout) findViewById(R.id.errorAnimateWrapper);
		errorAnimateWrapper.setBackgroundColor(0x00000000);
		errorAnimateWrapper.setVisibility(View.GONE);
		
		pantryHash = new HashMap<String, PantryObject>();
		
		clickListener = createItemClickListener();	
		
		// Pressed shows global_btn_5 and every other state shows the glow version.
		selectedButton = new StateListDrawable();
		Drawable d = getResources().getDrawable(R.drawable.global_btn_5);
		selectedButton.addState(new int[] { android.R.attr.state_pressed }, d);
		d = getResources().getDrawable(R.drawable.global_btn_5_glow);
		selectedButton.addState(new int[] {}, d);
		furbulatorButton.setImageDrawable(selectedButton);
		isLoaded = false;
		firstTime = true;
		
	    // Must come before StateThread starts, because its first pass calls requestToTalk, which
	    // queues on workflowHandler.
	    setupComAir();
	    
		// Keeps the splash up for at least one second and until isLoaded is set.
		SplashTimer splashTimer = new SplashTimer();
		splashTimer.execute();
	}
	

	/**
	 * Views only have real sizes once the window has focus, so placement and the one-time start
	 * run here, guarded by firstTime. StateThread must exist before ComManager because its handler
	 * is passed in, and it runs only once comMgr has started, as its first pass sends 820. Setting
	 * isLoaded releases SplashTimer.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if(firstTime)
		{
			firstTime = false;
			
			setFurbulatorLayout();
			// Parks the panel item above the screen until an item click moves it in.
			fp.item.setPosition(0, -1000);
			
			System.gc();
			// Built on the UI thread, so the PantryComAirHandler it creates is bound to the main
			// looper, and replies from comMgr are handled there.
			stateThread = new StateThread();
			
			isLoaded = true;
			
			//start comAirThread
			comMgr = new ComManager(stateThread.handler, audioManager, maxAlarmVolume);
			comMgr.start();
			stateThread.execute();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "in onResume");
		
		// Resets the overlays to transparent on each return to the foreground.
		scrollWrapperF.setBackgroundColor(0x00000000);
		animateWrapper.setBackgroundColor(0x00000000);
		flingAnimateWrapper.setBackgroundColor(0x00000000);
		selectAnimateWrapper.setBackgroundColor(0x00000000);
		
		// The panel's drawing thread is created on demand. After this, mThread is expected to
		// exist for the unpause below.
		if(fp.mThread == null) {
			fp.startAnimation();
			Log.e(TAG, "onResume, fp.mThread was null, starting animation");
		}
		
		fp.mThread.setPaused(false);
		fp.setTouchEnabled(true);
		
		if(fp.item == null)
			Log.e(TAG, "item is null");
		
		if(fp.mThread.isAlive())
			Log.e(TAG, "thread is alive");
		else
			Log.e(TAG, "thread is not alive");
	}
	
	/**
	 * Sets isDestroyed so animation callbacks and setState stop acting, stops any ComAir
	 * recording, and then finishes the activity, so a paused screen is never resumed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isDestroyed = true;
		
		Log.e(TAG, "in on pause");
		
		fp.pauseAnimation();
		
		if(stateThread != null && stateThread.recording) {
			// Written directly because setState returns at once now that isDestroyed is set.
			stateMode = SCROLL;
			synchronized (stateThread) {
				stateThread.setRecord(false);
			}
		}
		
		if(comMgr != null && comMgr.recording)
		{
			// stop recording
			synchronized (comMgr)
			{
				comMgr.setRecord(false);
			}
		}
		
		finish();
	}
	
	/**
	 * Tears down in order: stop StateThread and wait for it, stop the panel thread, clear
	 * animations and drawable callbacks, then quit both HandlerThreads.
	 */
	@Override
	protected void onDestroy() {
		isDestroyed = true;
		
		if(splashImage != null)
		{
			if( splashImage.getBackground() != null)
			{
			  splashImage.getBackground().setCallback(null);
			  splashImage = null;
			}
		}

		
		Log.e(TAG, "in on destroy");
		
		// Stop state thread
		if(stateThread != null)
		synchronized (stateThread)
		{
			// cancel(false) does not interrupt the loop. doInBackground sees isCancelled on its
			// next pass, within one 20 ms sleep, and leaves.
			stateThread.cancel(false);
			// A task cancelled before its body began never runs it, so nothing else clears the field.
			StateThread task = stateThread;
			if(task != null && !task.started)
				stateThread = null;
			
			while (stateThread != null && !stateThread.isCancelled())
			{
			}
		}
		
		if(fp.mThread != null)
			fp.stopAnimation();

		// Wait until the state thread has cleared its reference
		while(stateThread != null)
		{
			
		}
		
		if(currentAnimation != null)
		{
			currentAnimation.clearAnimation();
			currentAnimation = null;
		}
		
		if(finger != null)
		{
			finger.clearAnimation();
			clearFinger();
		}
		
		if(animateWrapper != null)
		{
			// Detaches drawable callbacks before the views are removed, so the drawables no longer
			// point back at views of this activity.
			unbindDrawables(animateWrapper);
			animateWrapper.removeAllViews();
			animateWrapper.clearDisappearingChildren();
			animateWrapper.setVisibility(View.GONE);
			animateWrapper.setOnTouchListener(null);
		}
		
		if(flingAnimateWrapper != null)
		{
			unbindDrawables(flingAnimateWrapper);
			flingAnimateWrapper.removeAllViews();
			flingAnimateWrapper.clearDisappearingChildren();
			flingAnimateWrapper.setVisibility(View.GONE);
			flingAnimateWrapper.setOnTouchListener(null);
		}
		
		if(selectAnimateWrapper != null)
		{
			unbindDrawables(selectAnimateWrapper);
			selectAnimateWrapper.removeAllViews();
			selectAnimateWrapper.clearDisappearingChildren();
			selectAnimateWrapper.setVisibility(View.GONE);
			selectAnimateWrapper.setOnTouchListener(null);
		}
		
		if(errorAnimateWrapper != null)
		{
			unbindDrawables(errorAnimateWrapper); 
			errorAnimateWrapper.removeAllViews();
			errorAnimateWrapper.clearDisappearingChildren();
			errorAnimateWrapper.setVisibility(View.GONE);
			errorAnimateWrapper.setOnTouchListener(null);
		}
		
		unbindDrawables(findViewById(R.id.furbulatorLayout));
		unbindDrawables(flingWrapper);
		unbindDrawables(scrollWrapperF);
		scrollWrapperF.removeAllViews();
		scrollWrapperF.clearDisappearingChildren();
		
		progCircle = null;
		splashView = null;
		backgroundImage = null;
		currentAnimation = null;
		fp.mThread = null;
		// Makes any frame poll still queued stop at its next tick.
		animationCanceled = true;
		unbindDrawables(contentArea);
		contentArea.removeAllViews();
		contentArea.clearDisappearingChildren();
		contentArea = null;
		
		System.gc();
		// HandlerThread.quit returns false if the looper is missing or already quit. Messages
		// still queued for workflowHandler are dropped with it.
		if (workflowThread != null && workflowThread.quit())
		{
			Log.e(TAG, "onDestroy():successfully stopped the workflow looper");
		}
		else
		{
			Log.e(TAG, "onDestroy(): unable to quit the workflow looper");
		}
		workflowHandler = null;
		workflowThread = null;

		// Stop the listener
		if (comMgr != null)
		{
			// The reference is dropped only while comMgr still reports recording.
			if(comMgr.recording)
				comMgr = null;
		}

		// Data stream cleanup
		if (comAirListenerThread != null && comAirListenerThread.quit())
		{
			Log.d(TAG, "onDestroy():successfully stopped the comAirListener looper");
		}
		else
		{
			Log.d(TAG, "onDestroy(): unable to quit the comAirListener looper");
		}
		comAirListenerHandler = null;
		comAirListenerThread = null;
		
		super.onDestroy();
	}
	
	/**
	 * AnimationDrawable gives no end callback, so this reposts itself every 100 ms on the UI
	 * thread until the shown frame is the last one. For a 10-frame drawable, that means until
	 * frame 9. The chain ends early once animationCanceled is set. It then removes the finger and
	 * its overlay and goes to SCROLL after a good handshake, or back to HANDSHAKE otherwise.
	 */
	private void checkIfAnimationDone(AnimationDrawable anim, View v) {
		final AnimationDrawable drawable = anim;
		final View view = v;
		int timeBetweenChecks = 100;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (((drawable.getCurrent() != drawable.getFrame(drawable.getNumberOfFrames() - 1)) && !animationCanceled)) {
					checkIfAnimationDone(drawable, view);
				} else {
					if(view != null)
						view.clearAnimation();
					if(finger != null) {
						finger.getBackground().setCallback(null);
						finger.setBackgroundDrawable(null);
					}
					finger = null;
					selectAnimateWrapper.removeAllViews();
					selectAnimateWrapper.clearDisappearingChildren();
					selectAnimateWrapper.setVisibility(View.GONE);
					selectAnimateWrapper.setOnTouchListener(null);
					if(handshakeSuccess) {
						setState(SCROLL);
						setupScroll();
					} else
						setState(HANDSHAKE);
				}
			}
		}, timeBetweenChecks);
	}
	
	/**
	 * Uses the same 100 ms last-frame poll as checkIfAnimationDone for the fling hint, but changes
	 * no state. Cleanup is skipped once the activity is closing.
	 */
	private void checkIfFlingAnimationDone(AnimationDrawable anim, View v) {
		final AnimationDrawable drawable = anim;
		final View view = v;
		int timeBetweenChecks = 100;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (((drawable.getCurrent() != drawable.getFrame(drawable.getNumberOfFrames() - 1)) && !animationCanceled)) {
					Log.e(TAG, "animationdrawable not finished");
					checkIfFlingAnimationDone(drawable, view);
				} else {
					Log.e(TAG, "animation drawable has finished");
					if(!isDestroyed) {
						view.clearAnimation();
						
						clearFinger();
						flingAnimateWrapper.removeAllViews();
						selectAnimateWrapper.clearDisappearingChildren();
						selectAnimateWrapper.setVisibility(View.GONE);
						selectAnimateWrapper.setOnTouchListener(null);
					}
				}
			}
		}, timeBetweenChecks);
	}
	
	/**
	 * Setting animationCanceled first ends any pending frame poll. Then all four overlay wrappers
	 * are hidden and emptied. resetMode calls this through runOnUiThread, and the panel touch
	 * handler calls it in ANIMATE_HELP.
	 */
	public void clearAllAnimations() {
		animationCanceled = true;
		if(currentAnimation != null)
			currentAnimation.clearAnimation(); 
		if(animateWrapper != null) {
			animateWrapper.setVisibility(View.GONE);
			animateWrapper.removeAllViews();
			animateWrapper.clearDisappearingChildren();
			animateWrapper.clearAnimation();
		}
		if(selectAnimateWrapper != null) {
			selectAnimateWrapper.setVisibility(View.GONE);
			selectAnimateWrapper.removeAllViews();
			selectAnimateWrapper.clearDisappearingChildren();
			selectAnimateWrapper.clearAnimation();
		}
		if(flingAnimateWrapper != null) {
			flingAnimateWrapper.setVisibility(View.GONE);
			flingAnimateWrapper.removeAllViews();
			flingAnimateWrapper.clearDisappearingChildren();
			flingAnimateWrapper.clearAnimation();
		}
		if(errorAnimateWrapper != null) {
			errorAnimateWrapper.setVisibility(View.GONE);
			errorAnimateWrapper.removeAllViews();
			errorAnimateWrapper.clearDisappearingChildren();
			errorAnimateWrapper.clearAnimation();
		}
	}
	
	/**
	 * Dropping the background callback keeps the frame drawable from holding on to the finger
	 * view.
	 */
	public void clearFinger() {
		if(finger != null) {
			finger.getBackground().setCallback(null);
			finger.setBackgroundDrawable(null);
		}
		finger = null;
	}
	
	/**
	 * Builds the listener shared in behaviour by both buttons. A click is ignored during FADE,
	 * during ANIMATE, or while itemClicked is set. Otherwise a copy of the button flies to the
	 * fling area while growing by scaleSize, and the button itself is hidden.
	 */
	public OnClickListener createItemClickListener() {	
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				if(stateMode != FADE && stateMode != ANIMATE && !itemClicked) {
					// scrollTouched also stops the select-help animation from starting after a
					// click.
					play831inAnimateMode = true;
					scrollTouched = true;
					animateWrapper.setOnClickListener(null);
					animateWrapper.setClickable(false);
					itemClicked = true;
				
					Log.e(TAG, "button's id is: " + v.getTag());
				
					int[] startPosition = new int[2];
					v.getLocationOnScreen(startPosition);
				
					DisplayMetrics dm = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(dm);
					int topOffset = dm.heightPixels - contentArea.getMeasuredHeight();
				
					// The flying copy is an AnimationView, whose start and end hooks switch the
					// state to ANIMATE and then FLING.
					AnimationView movingImage = new AnimationView(getBaseContext());
					resId = (Integer)v.getTag();
					movingImage.setBackgroundDrawable(getResources().getDrawable(resId));
					
					animateWrapper.addView(movingImage);
					movingImage.bringToFront();
					movingImage.requestLayout();
					animateWrapper.bringToFront();
					animateWrapper.requestLayout();
					animateWrapper.setVisibility(View.VISIBLE);
					animateWrapper.setOnTouchListener(null);
					
					// Worked example with deviceWidth 720, deviceHeight 1280 and a 200 px square
					// button. largeImageSize = 300, endLocationX = 360 - 150 + 50 = 260, and
					// endLocationY = 1088 - 300 = 788.
					imageSize = (int) v.getMeasuredWidth();
					movingImage.getLayoutParams().width = imageSize;
					movingImage.getLayoutParams().height = imageSize;
					int largeImageSize = (int) (imageSize * scaleSize);
				
					// getLeft and getTop are relative to the button's parent, and the translation
					// uses these values as absolute offsets.
					int startLocationX = v.getLeft();
					int startLocationY = v.getTop();
					endLocationX = (deviceWidth / 2) - (largeImageSize / 2) + imageSize / 4;
					endLocationY = (int) ((deviceHeight * .85) - (v.getMeasuredHeight() * scaleSize));
				
					startPosition[1] -= topOffset; 
					v.setVisibility(View.GONE);
					TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, startLocationX, 
						Animation.ABSOLUTE, endLocationX, Animation.ABSOLUTE, startLocationY, Animation.ABSOLUTE, endLocationY);
					// The pivot at half the image size scales the copy around its own centre.
					ScaleAnimation scale = new ScaleAnimation((float)1.0, scaleSize, (float)1.0, scaleSize, imageSize / 2, imageSize / 2);
					scale.setZAdjustment(Animation.ZORDER_TOP);
					trans.setZAdjustment(Animation.ZORDER_TOP);
					as = new AnimationSet(true);
					as.setZAdjustment(Animation.ZORDER_TOP);
					as.addAnimation(scale);
					as.addAnimation(trans);
					// Fill-after keeps the copy at its end point until
					// AnimationView.onAnimationEnd clears the wrapper.
					as.setFillAfter(true);
					long duration = 1800;
					
					// The panel switches to the picked image but keeps it parked off screen until
					// the flight ends.
					fp.setNewImage(resId, 0, -1000);
					// If a command went out recently, the flight is stretched so it does not end
					// while the device is still busy. With diff 500 the duration is 1750 - 500 +
					// 1800 = 3050 ms. With diff 2000 it stays at 1800 ms.
					long diff = System.currentTimeMillis() - lastComAirCmdSent;
					Log.e(TAG, "820 / 831 overlap in onClickListener - ANIMATE: " + diff);
					if(diff < duration) {
						as.setDuration(1750 - diff + duration);
					} else
						as.setDuration(duration);
					movingImage.startAnimation(as);
				}
			}
			
		};
		return listener;
	}
	
	/**
	 * Drops an error window in from above, holds it for 4 s, then removes it and brings the
	 * buttons back. A touch on the overlay ends it at once and also brings the buttons back.
	 */
	public void displayErrorAnimation() {
		animationCanceled = false;
		final ImageView errorImage = new ImageView(this);
		currentAnimation = errorImage;
		
		Drawable d = getResources().getDrawable(R.drawable.errorwindow);
		errorImage.setBackgroundDrawable(d);
		// Sizes come from the width alone. At width 720 the window is 520 x 456, and the title and
		// message heights and margins scale the same way.
		final int imageWidth = (int) (deviceWidth * .7234);
		final int imageHeight = (int) (deviceWidth * .6343);
		final RelativeLayout errorWrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams errorWrapParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		errorWrapper.setLayoutParams(errorWrapParams);
		errorWrapper.addView(errorImage);
		
		TextView errorTitle = new TextView(this);
		RelativeLayout.LayoutParams errorTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (deviceWidth * .1171));
		errorTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		errorTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		errorTitle.setLayoutParams(errorTitleParams);
		errorTitle.setText(localizedText.get("ERRORWINDOW_TITLE"));
		errorTitle.setTypeface(fontHel);
		errorTitle.setTextColor(Color.WHITE);
		errorTitle.setGravity(Gravity.CENTER);
		
		TextView errorMsg = new TextView(this);
		RelativeLayout.LayoutParams errorMsgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (deviceWidth * .1562));
		errorMsgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		errorMsgParams.setMargins(0, (int) (deviceWidth * .1250), 0, 0);
		errorMsg.setLayoutParams(errorMsgParams);
		errorMsg.setText(localizedText.get("ERRORWINDOW_MESSAGE"));
		errorMsg.setTypeface(fontHel);
		errorMsg.setTextColor(Color.WHITE);
		errorMsg.setGravity(Gravity.CENTER);
		errorMsg.setSingleLine(false);
		
		errorWrapper.addView(errorTitle);
		errorWrapper.addView(errorMsg);
		
		errorAnimateWrapper.removeAllViews();
		errorAnimateWrapper.clearDisappearingChildren();
		errorAnimateWrapper.addView(errorWrapper);
		errorAnimateWrapper.setVisibility(View.VISIBLE);
		
		// 1 (xlarge) uses 36/30 and 2 (large) uses 18/14. Normal, small and any other value use
		// 14/12.
		if(screenSize == 1)
		{
			Log.e(TAG, "screen size is 1");
			errorTitle.setTextSize(36);
			errorMsg.setTextSize(30);
		}
		else if(screenSize == 2)
		{
			Log.e(TAG, "screen size is 2");
			errorTitle.setTextSize(18);
			errorMsg.setTextSize(14);
		}
		else if(screenSize == 3)
		{
			Log.e(TAG, "screen size is 3");
			errorTitle.setTextSize(14);
			errorMsg.setTextSize(12);
		}
		else
		{
			Log.e(TAG, "screen size is unknown");
			errorTitle.setTextSize(14);
			errorMsg.setTextSize(12);
		}
		
		errorImage.getLayoutParams().width = imageWidth;
		errorImage.getLayoutParams().height = imageHeight;
	
		// These locals shadow the endLocation fields used by the item flight, so the fling
		// handover is not affected. At width 720 and height 456, the window slides from y = -456
		// to y = 264 at x = 100.
		final int endLocationX = deviceWidth / 2  - (imageWidth / 2);
		final int endLocationY = (deviceWidth - imageHeight);
		TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, endLocationX, 
			Animation.ABSOLUTE, endLocationX, Animation.ABSOLUTE, 0 - imageHeight, Animation.ABSOLUTE, endLocationY);
		trans.setDuration(1000);
		trans.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(!isDestroyed) {
					// A TranslateAnimation only moves the drawing, so the wrapper is laid out at
					// the end point before the hold starts.
					errorWrapper.layout(endLocationX, endLocationY, endLocationX + imageWidth, endLocationY + imageHeight);
					// A zero-distance translation serves only as a 4 s timer whose end callback
					// removes the window.
					TranslateAnimation trans2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					trans2.setDuration(4000);
					trans2.setFillAfter(true);
					trans2.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationRepeat(Animation animation) {
							
						}

						public void onAnimationEnd(Animation animation) {
							if(!isDestroyed) {
								errorWrapper.clearAnimation();
								errorAnimateWrapper.removeAllViews();
								errorAnimateWrapper.setVisibility(View.GONE);
								fadeInScrolls();
							}
						}

						public void onAnimationStart(Animation animation) {
						
						}
					});
					errorWrapper.startAnimation(trans2);
				}
			}
			
			public void onAnimationStart(Animation animation) {
				
			}

		});
		
		errorAnimateWrapper.setOnTouchListener(new OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				animationCanceled = true;
				Log.e(TAG, "error message canceled");
				errorImage.clearAnimation();
				errorAnimateWrapper.removeAllViews();
				errorAnimateWrapper.clearDisappearingChildren();
				errorAnimateWrapper.setVisibility(View.GONE);
				fadeInScrolls();
				Log.e(TAG, "ERROR MSG SHOULD BE REMOVED");
				return false;
			}
		});
		errorWrapper.startAnimation(trans);
	}
	
	/**
	 * Resets the panel item, shows the buttons and fades the scroll area in over 3.5 s. The start
	 * callback sets FADE, which makes fadeMode queue 820. The end callback moves to HANDSHAKE the
	 * first time and to SCROLL afterwards.
	 */
	public void fadeInScrolls() {
		setupScroll();
    	Log.e(TAG, "fadeInScrolls");
    	scrollWrapperF.setVisibility(View.VISIBLE);
    	highButton.setVisibility(View.VISIBLE);
    	lowButton.setVisibility(View.VISIBLE);
    	AlphaAnimation alpha = new AlphaAnimation(0, 1);
    	alpha.setDuration(3500);
    	alpha.setFillAfter(true);
    	alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(!isDestroyed) {
					scrollWrapperF.clearAnimation();
					if(firstTimeFadeIn) {
						Log.e(TAG, "fadeInScrolls -- onAnimationEnd");
						setState(HANDSHAKE);
						setupScroll();
					} else {
						setState(SCROLL);
						setupScroll();
					}
				}
			}
			public void onAnimationStart(Animation animation) {
				if(firstTimeFadeIn) {
					scrollMenu.setVisibility(View.VISIBLE);
					firstTimeFadeIn = false;
				}
				Log.e(TAG, "fadeInScrolls -- onAnimationStart");
				setState(FADE);
				// Parks the item above the screen again so it stays out of view while the buttons
				// return.
				fp.item.setPosition(0, -1000);
			}
		});
    	scrollWrapperF.startAnimation(alpha);
	}
	
	/**
	 * Fades the scroll area out over 1 s. It is made visible first so the fade can be seen, and
	 * fill-after keeps it transparent afterwards.
	 */
	public void fadeOutScrolls() {
		Log.e(TAG, "fadeOutScrolls");
    	scrollWrapperF.setVisibility(View.VISIBLE);
    	AlphaAnimation alpha = new AlphaAnimation(1, 0);
    	alpha.setDuration(1000);
    	alpha.setFillAfter(true);
    	alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				if(!isDestroyed)
					scrollWrapperF.clearAnimation();
			}
			public void onAnimationStart(Animation animation) {
				
			}
		});
    	scrollWrapperF.startAnimation(alpha);
	}
	
	/**
	 * Brings the scroll area to the front. While StateThread does not exist yet, which is the case
	 * before the first window focus, the panel item is left alone and only a log line is written.
	 */
	public void setupScroll() {
		Log.e(TAG, "setupScroll");
		scrollWrapperF.setVisibility(View.VISIBLE);
		scrollWrapperF.setClickable(true);
    	scrollWrapperF.bringToFront();
    	if(fp != null && stateThread != null) {
    		fp.item.setPosition(0, -1000);
    		stateThread.itemSent = false;
    		fp.item.setItemHidden(true);
    	} else
    		Log.e("Pantry", "fp or stateThread is null");
	}
	
	/**
	 * Placement needs measured parents, which is why this runs from onWindowFocusChanged. The two
	 * buttons get separate listener instances, but those share the activity fields such as
	 * itemClicked.
	 */
	private void setFurbulatorLayout() {
        DisplayUtil.placeItem(shelf, furbulatorLayout, 0.5, 0.485, 0.97, -1.0, this);
        DisplayUtil.placeItem(highButton, furbulatorLayout, 0.295, 0.360 , 0.365, -1.0, this);
        DisplayUtil.placeItem(lowButton, furbulatorLayout, 0.650, 0.320, 0.500, -1.0, this);
        
        highButtonWidth = highButton.getLayoutParams().width;
        lowButtonWidth = lowButton.getLayoutParams().width;
        
        highButtonListener = createItemClickListener();
        lowButtonListener = createItemClickListener();
        highButton.setOnClickListener(highButtonListener);
        lowButton.setOnClickListener(lowButtonListener);
	}
	
	/**
	 * Reads the language index 0 to 16 that loadLocalizedText switches on. A missing key gives 0.
	 */
	@Override
	public int getLanguage() {
		SharedPreferences appData = getSharedPreferences("global", 0);
		int lang;
		if(appData != null)	{
			lang = appData.getInt("lang", 0);
			Log.e(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			lang = 0;
			Log.e(TAG, "shared preferences cannot be found!");
		}
		
		return lang;
	}

	/**
	 * Maps the size class to 1 (xlarge), 2 (large), 3 (normal) or 4 (small). An undefined class is
	 * treated as normal.
	 */
	@Override
	public int getScreenSize() {
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int size;
		
		switch(this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    		Log.e(TAG, "Small Screen");
	    	    size = 4;
	    	    break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    		Log.e(TAG, "Normal Screen");
	    		size = 3;
	    	    break;
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    		Log.e(TAG, "Large Screen");
	    		size = 2;
	    	    break;
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    		Log.e(TAG, "X-Large Screen");
	    		size = 1;
	    		break;
	    	default:
	    		Log.e(TAG, "Screen Size not determined");
	    		size = 3;
	        break;
		}
		
		return size;
	}
	
	/**
	 * Forces RESET unless a fade is running. StateThread then clears the overlays and queued
	 * commands and fades the buttons back in.
	 */
	@Override
	public void globalFurbulatorClick(View v){
		Log.e(TAG, "globalFurbulatorClick");
		
		SoundPlayer.play(SoundPlayer.click);
		if(stateMode != FADE)
			setState(RESET);
	}
	
	/**
	 * Loads the error window strings for the language index, with English for any unknown index.
	 * Each entry is split on a literal pipe into key and text; the pipe is escaped because split
	 * takes a regex.
	 */
	public void loadLocalizedText(int language) {
		Log.e(TAG, "language is: " + language);
		
    	String[] tempArray;
    	
    	switch (language) {
		case 0:
			Log.i(TAG, "language loaded is English:");
	    	tempArray = getResources().getStringArray(R.array.error_window_en);
	    	getResources().getStringArray(R.array.pantry_en);
			break;
		case 1:
			Log.i(TAG, "language loaded is French:");
	    	tempArray = getResources().getStringArray(R.array.error_window_fr);
	    	getResources().getStringArray(R.array.pantry_fr);
			break;
		case 2:
			Log.i(TAG, "language loaded is Mandarin:");
	    	tempArray = getResources().getStringArray(R.array.error_window_cn);
	    	getResources().getStringArray(R.array.pantry_cn);
			break;
		case 3:
			Log.i(TAG, "language loaded is Japanese:");
	    	tempArray = getResources().getStringArray(R.array.error_window_ja);
	    	getResources().getStringArray(R.array.pantry_ja);
			break;
		case 4:
			Log.i(TAG, "language loaded is Spanish:");
	    	tempArray = getResources().getStringArray(R.array.error_window_es);
	    	getResources().getStringArray(R.array.pantry_es);
			break;
		case 5:
			Log.i(TAG, "language loaded is German:");
	    	tempArray = getResources().getStringArray(R.array.error_window_de);
	    	getResources().getStringArray(R.array.pantry_de);
			break;
		case 6:
			Log.i(TAG, "language loaded is Dutch:");
	    	tempArray = getResources().getStringArray(R.array.error_window_nl);
	    	getResources().getStringArray(R.array.pantry_nl);	
			break;
		case 7:
			Log.i(TAG, "language loaded is Russian:");
	    	tempArray = getResources().getStringArray(R.array.error_window_ru);
	    	getResources().getStringArray(R.array.pantry_ru);
			break;
		case 8:
			Log.i(TAG, "language loaded is KOREAN:");
	    	tempArray = getResources().getStringArray(R.array.error_window_ko);
	    	getResources().getStringArray(R.array.pantry_ko);
			break;
		case 9:
			Log.i(TAG, "language loaded is Danish:");
	    	tempArray = getResources().getStringArray(R.array.error_window_da);
	    	getResources().getStringArray(R.array.pantry_da);
			break;
		case 10:
			Log.i(TAG, "language loaded is Finnish:");
	    	tempArray = getResources().getStringArray(R.array.error_window_fi);
	    	getResources().getStringArray(R.array.pantry_fi);
			break;
		case 11:
			Log.i(TAG, "language loaded is Norwegian:");
	    	tempArray = getResources().getStringArray(R.array.error_window_nb);
	    	getResources().getStringArray(R.array.pantry_nb);
			break;
		case 12:
			Log.i(TAG, "language loaded is Swedish:");
	    	tempArray = getResources().getStringArray(R.array.error_window_sv);
	    	getResources().getStringArray(R.array.pantry_sv);
			break;
		case 13:
			Log.i(TAG, "language loaded is POLISH:");
	    	tempArray = getResources().getStringArray(R.array.error_window_pl);
	    	getResources().getStringArray(R.array.pantry_pl);
			break;
		case 14:
			Log.i(TAG, "language loaded is TURKISH:");
	    	tempArray = getResources().getStringArray(R.array.error_window_tr);
	    	getResources().getStringArray(R.array.pantry_tr);
			break;
		case 15:
			Log.i(TAG, "language loaded is PORTUGUESE:");
	    	tempArray = getResources().getStringArray(R.array.error_window_pt);
	    	getResources().getStringArray(R.array.pantry_pt);
			break;
		case 16:
			Log.i(TAG, "language loaded is Italian:");
	    	tempArray = getResources().getStringArray(R.array.error_window_it);
	    	getResources().getStringArray(R.array.pantry_it);
	    	break;
    	default:
    		Log.e(TAG, "error in switch statement. loading default");
			tempArray = getResources().getStringArray(R.array.error_window_en);
	    	getResources().getStringArray(R.array.pantry_en);
    	}
    	
    	Log.e(TAG, "localized content length is: " + tempArray.length);
    	
		for(int i = 0; i < tempArray.length; i++) {
    		Log.e(TAG, "entry is: " + tempArray[i]);
    		// An entry such as "ERRORWINDOW_TITLE|Sorry" gives key ERRORWINDOW_TITLE and text
    		// Sorry. Text after a second pipe is dropped. An entry without a pipe throws
    		// ArrayIndexOutOfBoundsException, and a repeated key keeps the later text.
    		String[] tempLine = tempArray[i].split("\\|");
    		localizedText.put(tempLine[0], tempLine[1]);
    	}
	}
	
	/**
	 * Shows the fling hint: a finger slides in from the right edge, then its frame animation
	 * plays. A touch on the overlay cancels it and returns to FLING. At 720 x 1280 the finger is
	 * 684 px square and stops at (360, 448).
	 */
	public void playFingerFlingAnimation() {
		Log.e(TAG, "finger fling animation called");
		finger = new ImageView(this);
		currentAnimation = finger;
		flingAnimateWrapper.addView(finger);
		
		flingAnimateWrapper.setVisibility(View.VISIBLE);
		animationCanceled = false;
		
		finger.setImageBitmap(null);
		finger.setBackgroundColor(0x00000000);
		finger.setBackgroundResource(R.anim.pantry_fling_animation);
		
		final int imageWidth = (int) (deviceWidth * .95);
		final int imageHeight = (int) (deviceWidth * .95);
		
		RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		// The left margin keeps the view off screen before the translation starts;
		// onAnimationStart resets it to 0 because the translation then supplies the offset.
		fingerParams.setMargins(deviceWidth, 0, 0, 0);
		finger.setLayoutParams(fingerParams);
		
		final int endLocationX = (int) (deviceWidth * .5);
		final int endLocationY = (int) (deviceHeight * .35);
		TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, deviceWidth, 
				Animation.ABSOLUTE, endLocationX, Animation.ABSOLUTE, endLocationY, Animation.ABSOLUTE, endLocationY);
		trans.setDuration(2000);
		trans.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				if(!isDestroyed) {
					finger.clearAnimation();
					flingAnimateWrapper.setOnClickListener(null);
					Log.e(TAG, "animation ended");
					Log.e(TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop());
					// The view is laid out where the translation ended, because the translation
					// moved only its drawing.
					finger.layout(endLocationX, endLocationY, endLocationX + imageWidth, endLocationY + imageHeight);
					Log.e(TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop());
					final AnimationDrawable clickAnimation = (AnimationDrawable) finger.getBackground();
					// The frame animation starts in a posted runnable so it runs after the layout
					// pass, and the completion poll starts right after it.
					finger.post(new Runnable() {
						public void run() {
							Log.e(TAG, "starting animationdrawable");
							if(clickAnimation != null)
								clickAnimation.start();
							checkIfFlingAnimationDone(clickAnimation, finger);
						}
					});
				}
			}
			
			public void onAnimationStart(Animation animation) {
				Log.e(TAG, "finger fling animation started");
				RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				fingerParams.setMargins(0, 0, 0, 0);
				finger.setLayoutParams(fingerParams);
			}
		});
		flingAnimateWrapper.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.e(TAG, "animation touched");
				animationCanceled = true;
				if(finger != null)
					finger.clearAnimation();
				flingTouched = true;
				flingAnimateWrapper.removeAllViews();
				flingAnimateWrapper.setVisibility(View.GONE);
				flingAnimateWrapper.setOnTouchListener(null);
				setState(FLING);
				return false;
			}
		});
		finger.startAnimation(trans);
	}
	
	/**
	 * Shows the select hint unless an item is already flying. A finger slides in from the right
	 * and plays a tap animation. A touch cancels it and returns to SCROLL or HANDSHAKE depending
	 * on handshakeSuccess. At width 720 the finger is 520 x 564 and stops at (396, 378).
	 */
	public void playFingerSelectAnimation() {
		if(stateMode != ANIMATE) {
			selectAnimateWrapper.setVisibility(View.VISIBLE);
			Log.e(TAG, "finger select animation called");
			finger = new ImageView(this);
			currentAnimation = finger;
			selectAnimateWrapper.addView(finger);
			selectAnimateWrapper.bringToFront();
			selectAnimateWrapper.requestLayout();
			animationCanceled = false;
			// The scroll area stops taking clicks while the hint covers it; setupScroll makes it
			// clickable again.
			scrollWrapperF.setClickable(false);
			
			finger.setImageBitmap(null);
			finger.setBackgroundColor(0x00000000);
			finger.setBackgroundResource(R.anim.pantry_click_animation);
			
			final int imageWidth = (int) (deviceWidth * .7234);
			final int imageHeight = (int) (deviceWidth * .7843);
			
			RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			fingerParams.setMargins(deviceWidth, 0, 0, 0);
			finger.setLayoutParams(fingerParams);
			
			final int endLocationX = (int) (deviceWidth * .55);
			final int endLocationY = (int) (deviceWidth / 1.9);
			TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, deviceWidth, 
					Animation.ABSOLUTE, endLocationX, Animation.ABSOLUTE, endLocationY, Animation.ABSOLUTE, endLocationY);
			trans.setDuration(2000);
			trans.setFillBefore(false);
			trans.setFillAfter(false);
			trans.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
					if(!isDestroyed) {
						finger.clearAnimation();
						selectAnimateWrapper.setOnClickListener(null);
						Log.e(TAG, "animation ended");
						Log.e(TAG, " left position: " + finger.getLeft() + " top position " + finger.getTop());
						finger.layout(endLocationX, endLocationY, endLocationX + imageWidth, endLocationY + imageHeight);
						Log.e(TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop());
						final AnimationDrawable clickAnimation = (AnimationDrawable) finger.getBackground();
						finger.post(new Runnable() {
							public void run() {
								Log.e(TAG, "starting animationdrawable");
								if(clickAnimation != null)
									clickAnimation.start();
								checkIfAnimationDone(clickAnimation, finger);
							}
						});
					}
				}
				
				public void onAnimationStart(Animation animation) {
					RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
					fingerParams.setMargins(0, 0, 0, 0);
					finger.setLayoutParams(fingerParams);
				}
			});
			selectAnimateWrapper.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Log.e(TAG, "animation touched");
					animationCanceled = true;
					if(finger != null)
						finger.clearAnimation();
					selectAnimateWrapper.removeAllViews();
					selectAnimateWrapper.setVisibility(View.GONE);
					selectAnimateWrapper.setOnTouchListener(null);
					if(handshakeSuccess)
						setState(SCROLL);
					else 
						setState(HANDSHAKE);
					return false;
				}
			});
			finger.startAnimation(trans);
		}
	}
	
	/**
	 * Ignored once the activity is closing. Leaving HANDSHAKE, ANIMATE, FLING, RETURN or
	 * VOICE_CHANGE drops queued 820 sends. Leaving ANIMATE is refused, with the mode unchanged,
	 * unless the target is RESET or FLING. A repeat of the same state, or a move out of
	 * VOICE_CHANGE to another target, is only logged, and the change still happens. Callers
	 * include the UI thread, StateThread and Timer threads.
	 */
	@Override
	public void setState(int state) {

		if(isDestroyed)
		{
			return;
		}

		if(stateMode == state)
			Log.e(TAG, "error changing state --- " + stateMode + " == " + state);
		
		if(stateMode == HANDSHAKE || stateMode == ANIMATE || stateMode == FLING || stateMode == RETURN || stateMode == VOICE_CHANGE) {
			workflowHandler.removeMessages(MSG_QUIET_CMD);
			workflowHandler.removeMessages(MSG_HANDSHAKE_CMD);
		}
		
		if(stateMode == ANIMATE) {
			if(state == RESET || state == FLING) {
				if(state == SCROLL) {
					Log.e(TAG, "workflowHandler.removeMessages(MSG_QUIET_CMD) - SCROLL to ANIMATE");
					workflowHandler.removeMessages(MSG_QUIET_CMD);
				}
			}
			else {
				Log.e(TAG, "error changing state from ANIMATE to " + state);
				return;
			}
		}
		
		if(stateMode == HANDSHAKE && state == ANIMATE) {
			workflowHandler.removeMessages(MSG_HANDSHAKE_CMD);
		}
		
		if(stateMode == RETURN && state == ANIMATE_HELP) {
			workflowHandler.removeMessages(MSG_QUIET_CMD);
		}
		
		if(stateMode == VOICE_CHANGE) {
			if(!(state == RESET || state == SCROLL)) {
				Log.e(TAG, "error changing state from VOICE_CHANGE to " + state);
			}
		}
	
		Log.e(TAG, "setState(" + state + "), previous state: " + stateMode);
		
		stateMode = state;
	}
	
	/**
	 * Queues each action except -1 with a delay of delay times its position, counting only the
	 * queued ones. For requestToTalk(2000, 832, 857), 832 goes at 0 ms and 857 at 2000 ms. In
	 * FADE, with the last send under 1800 ms ago, the gap is added too: a 600 ms gap gives 600 and
	 * 2600 ms. Nothing is queued once workflowHandler is gone.
	 */
	private void requestToTalk(int delay, int ... actions) {
		Log.e(TAG, "requestToTalk");
		
		for(int i : actions) 
			Log.e(TAG, "action: " + i);
		
		if(workflowHandler != null)
		{
			int counter = 0;
			for(int action : actions)
			{
				if(action != -1)
				{
					Message msg;
					if(stateMode == HANDSHAKE)
						msg = workflowHandler.obtainMessage(MSG_HANDSHAKE_CMD);
					else if(action == 820)
						msg = workflowHandler.obtainMessage(MSG_QUIET_CMD);
					else
						msg = workflowHandler.obtainMessage(MSG_ACTION_CMD);
					
					msg.arg1 = action;
					long diff = System.currentTimeMillis() - lastComAirCmdSent;
					if(diff < 1800 && stateMode == FADE) {
						workflowHandler.sendMessageDelayed(msg, delay * counter + diff);
						Log.e(TAG, "msg: " + msg + ",delay: " + delay + "counter: " + counter);
					} else {
						workflowHandler.sendMessageDelayed(msg, delay * counter);
						Log.e(TAG, "msg: " + msg + ",delay: " + delay + "counter: " + counter);
					}

					counter++;
				}
			}
		}
	}
	
	/**
	 * The workflow handler runs on its own HandlerThread, so sends and their volume changes stay
	 * off the UI thread.
	 */
	private void setupComAir() {
		workflowThread = new HandlerThread("ComAirWorkflow");
		workflowThread.start();
		workflowLooper = workflowThread.getLooper();
		workflowHandler = new ComAirWorkflowHandler(workflowLooper, this);
		
		if(workflowHandler.hasMessages(MSG_ACTION_CMD) || workflowHandler.hasMessages(MSG_HANDSHAKE_CMD) || workflowHandler.hasMessages(MSG_HANDSHAKE_CMD)) {
			Log.e(TAG, "workflowHandler has messages");
			workflowHandler.removeMessages(MSG_ACTION_CMD);
			workflowHandler.removeMessages(MSG_HANDSHAKE_CMD);
			workflowHandler.removeMessages(MSG_QUIET_CMD);
		}

		// Set up listener
		comAirListenerThread = new HandlerThread("comAirListener");
		comAirListenerThread.start();
		comAirListenerLooper = comAirListenerThread.getLooper();
		comAirListenerHandler = new LoggingComAirHandler(comAirListenerLooper);
		
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Walks the tree depth first, detaching each background callback, then removes the children of
	 * each group. The removal comes after the loop so the child indices stay valid while it runs.
	 */
	@Override
	public void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	public static int getHighButtonWidth() {
		return highButtonWidth;
	}
	
	public static int getLowButtonWidth() {
		return lowButtonWidth;
	}
	
	/**
	 * Background loop that reads stateMode every 20 ms and runs the matching mode method. Each
	 * mode method uses previousMode to run its entry code once per change of mode, and one-shot
	 * flags to send each command once per cycle. View work goes through runOnUiThread, and delayed
	 * state changes go through Timer threads.
	 */
	class StateThread extends AsyncTask<Void, Void, Void> {
		/**
		 * Set to 1 once a help animation is shown, which stops the 5 s help check in handshakeMode
		 * and scrollMode from firing again.
		 */
		int pantryAnimationCount = 0;
		int flingAnimationCount = 0;
		volatile boolean running = true;
		/**
		 * Set when the body starts; onDestroy uses it to tell whether the loop will ever clear
		 * stateThread itself.
		 */
		volatile boolean started = false;
		volatile boolean recording = false;
		
		volatile boolean itemSent = false;
		volatile boolean itemHidden = false;
		
		/**
		 * Last character code accepted from a reply, starting at 901.
		 */
		volatile int currentCharacter = 901;
		
		boolean animationStarted = false;
		volatile boolean firstTimeInHandshake = true;
		
		/**
		 * Written by PantryComAirHandler with a value from 900 to 911 or -2, and reset to -1 by
		 * the mode method that consumes it.
		 */
		int lastReceivedCommand = -1;
		int lastSentCommand = -1;
		
		long handshakeStartTime;
		int handshakeAttemptCount;
		long flingStartTime;
		/**
		 * Time the ball was first seen still in FLING; 0 means no measurement is running.
		 */
		long ballNotMovingDate = 0;
		
		int previousMode = -1;
		
		long returnStartTime = 0;
		
		boolean animationAlreadyPlayed = false;
		/**
		 * One-shot send flags and timer guards, all cleared by scrollMode when it is entered, so
		 * each cycle sends its commands once.
		 */
		boolean sent820 = false;
		boolean sent831 = false;
		private long sent877time;
		boolean sent877 = false;
		boolean sent83X = false;
		boolean sent857 = false;
		boolean stateChangedInReturnMode = false;
		boolean stateChangedInFlingMode = false;
		boolean stateChangedInVoiceChangeMode = false;
		boolean fadeInScrolls = false;
		boolean stateThreadPaused = false;
		
		int sleepTime = 20;
		
		private ComAirWrapper comairWrapper;

		/**
		 * Created with the StateThread on the UI thread, so the handler uses the main looper.
		 */
		Handler handler = new PantryComAirHandler(this);
		private boolean updatePosition = true;

		@Override
		protected void onPreExecute() {
			Log.e("COMAIR", "FurbulatorV2 StateThread - onPreExecute");
	        // If the activity closed before the task ran, the loop body sees running false and
	        // never starts a mode.
	        if (isDestroyed) {
				running = false;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.e("COMAIR", "FurbulatorV2 StateThread - onPostExecute");
	        // Stops decoding once the loop has returned normally.
	        setRecord(false);
		}

	    @Override
	    protected void onCancelled()
	    {
	        Log.e("COMAIR", "FurbulatorV2 StateThread - onCancelled");
	        running = false;
	    }	    

		@Override
		protected Void doInBackground(Void... params)   {
			started = true;
			// Each pass sets sleepTime to 20 before the mode call. An interrupted sleep is logged
			// and the loop carries on.
			while(running) {
				if(!isCancelled()) {
					switch(stateMode) {
						case RESET:
							sleepTime = 20;
							resetMode();
							break;
						case HANDSHAKE:
							sleepTime = 20;
							handshakeMode();
							break;
						case SCROLL:
							sleepTime = 20;
							scrollMode();
							break;
						case ANIMATE:
							sleepTime = 20;
							animateMode();
							break;
						case FADE:
							sleepTime = 20;
							fadeMode();
							break;
						case FLING:
							sleepTime = 20;
							flingMode();
							break;
						case RETURN:
							sleepTime = 20;
							returnMode();
							break;
						case ANIMATE_HELP:
							sleepTime = 20;
							animateHelpMode();
							break;
						case VOICE_CHANGE:
							sleepTime = 20;
							voiceChangeMode();
							break;
						default:
							Log.e(TAG + ", StateThread", " error in mode settings, stateMode: " + stateMode);
					}
				
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG, "cancel was called. canceling thread.");
					running = false;
					break;
				}
			}
			// Clearing the shared reference releases the spin in onDestroy.
			stateThread = null;
			return null;
		}
		
		/**
		 * Clears the overlays on the UI thread, drops every queued send, moves to SCROLL and fades
		 * the buttons in. The fade's start then sets FADE, so one 820 is queued next.
		 */
		private void resetMode() {
			runOnUiThread(new Runnable() {
				public void run() {
					clearAllAnimations();
				}
			});
			workflowHandler.removeMessages(MSG_ACTION_CMD);
			workflowHandler.removeMessages(MSG_HANDSHAKE_CMD);
			workflowHandler.removeMessages(MSG_QUIET_CMD);
			
			Log.e(TAG, "workflowHandler.hasMessages(MSG_ACTION_CMD): " + workflowHandler.hasMessages(MSG_ACTION_CMD));
			setState(SCROLL);
			runOnUiThread(new Runnable() {
				public void run() {
					fadeInScrolls();
				}
			});			
		}
		
		/**
		 * The first pass queues 820 and stamps the start time. If nothing arrives within 5 s, the
		 * flag is re-armed so the next pass sends again, up to 5 retries, or 6 sends in all. A
		 * reply from 900 to 911 sets the character and moves to SCROLL; any other reply is
		 * dropped.
		 */
		private void handshakeMode() {
			if(firstTimeInHandshake) {
				Log.e(TAG, "handshakeMode -- requestToTalk(0, 820)");
				requestToTalk(0, 820);
				lastSentCommand = 820;
				handshakeStartTime = System.currentTimeMillis();
				firstTimeInHandshake = false;
				if(stateMode != previousMode) {
					Log.i(TAG, "enter handshake mode");
					previousMode = stateMode;
				}
			}
			if(System.currentTimeMillis() - handshakeStartTime > 5000 && lastReceivedCommand == -1 && handshakeAttemptCount < 5) {
						firstTimeInHandshake = true;
						handshakeAttemptCount++;
						Log.e(TAG, "handshake attempt: " + handshakeAttemptCount);
						Log.e(TAG, "over 5 seconds, start again + " + ( System.currentTimeMillis() - handshakeStartTime));
			}
			if(lastReceivedCommand != -1) {
				if(lastReceivedCommand >= 900 && lastReceivedCommand <= 911) { 
					setCurrentCharacter(lastReceivedCommand);
					getCharacterIndex(currentCharacter);
					lastReceivedCommand = -1;
					Log.e(TAG, "current character is: " + currentCharacter);
					handshakeSuccess = true;
					Log.e(TAG, "handshake success, setup scroll");
					setState(SCROLL);
				} else {
					Log.e(TAG, "bad character ID");
					lastReceivedCommand = -1;
				} 
			}
			if(!scrollTouched) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}
			// After 5 s with no touch on the scroll area and no help shown yet, the select hint is
			// started on the UI thread.
			if(System.currentTimeMillis() - handshakeStartTime > 5000 && pantryAnimationCount == 0 && !scrollTouched && !animationStarted) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "before start animate mode");
						setState(ANIMATE_HELP);
						pantryAnimationCount = 1;
						playFingerSelectAnimation();
					}
				});
			}
		}

		private void scrollMode() {
			if(stateMode != previousMode) {
				Log.i(TAG, "enter scroll mode");
				previousMode  = stateMode;
				sent820 = false;
				sent831 = false;
				sent877 = false;
				sent83X = false;
				sent857 = false;
				stateChangedInReturnMode = false;
				stateChangedInFlingMode = false;
				stateChangedInVoiceChangeMode = false;
			}
			// Set by the timer in returnMode, so the buttons fade in once the voice change cycle
			// ends in SCROLL.
			if(fadeInScrolls) {
				fadeInScrolls = false;
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "after setting timer --- setState(RETURN): " + System.currentTimeMillis());
						fadeInScrolls();
					}
				});
			}
			// The same 5 s help check as in handshakeMode, also measured from handshakeStartTime.
			if(System.currentTimeMillis() - handshakeStartTime > 5000 && pantryAnimationCount == 0 && !scrollTouched && !animationStarted) {
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "before start animate mode");
						setState(ANIMATE_HELP);
						pantryAnimationCount = 1;
						playFingerSelectAnimation();
					}
				});
			}
		}
		
		private void animateMode() {
			if(stateMode != previousMode) {
				Log.i(TAG, "enter animate mode");
				previousMode = stateMode;
			}
			// Sends 831 once per cycle. With a single action the position is 0, so the 250 ms
			// spacing adds no delay.
			if(!sent831) { 
				Log.e(TAG, "if(sent831 == false && play831inAnimateMode == true)");
				Log.e(TAG, "animateMode -- requestToTalk(0, 831)");
				requestToTalk(250, 831);
				sent831 = true;
			}
		}
		
		private void fadeMode() {
			if(stateMode != previousMode) {
				Log.i(TAG, "enter fade mode");
				previousMode  = stateMode;
			}
			// Sends 820 once per fade; scrollMode clears sent820 when it is entered.
			if(!sent820) {
				Log.e(TAG, "else if(sent820 == false)");
				sent820 = true;
				requestToTalk(0, 820);
			}
		}
		
		/**
		 * Only records entry; the help animation's callbacks choose the next state.
		 */
		private void animateHelpMode() {
			if(stateMode != previousMode) {
				Log.i(TAG, "enter animate help mode");
				previousMode = stateMode;
			}
		}

		/**
		 * Watches the ball. If it sits still for 15 to 20 s, the buttons return. If it leaves the
		 * screen after being sent, 877 is queued once and RETURN follows after 1.7 s. If the panel
		 * is untouched for 5 s, the fling hint plays, at most once per StateThread.
		 */
		private void flingMode() {
			if(fp != null)
				fp.setTouchEnabled(true);
			if(stateMode != previousMode) {
				Log.i(TAG, "entered fling mode");
				Log.e(TAG, "stateMode: " + stateMode + ", previousMode" + previousMode);
				previousMode = stateMode;
				// Entry stamps the start for the 5 s hint and restarts idle tracking.
				flingStartTime = System.currentTimeMillis();
				animationStarted = false;
				ballNotMovingDate = 0;
				runOnUiThread(new Runnable() {
					public void run() {
						animateWrapper.setVisibility(View.GONE);
						Log.e(TAG, "animateWrapper visibility is set to GONE");
					}
				});
			}
			// The first still pass stamps the time. With 20 ms polling, a ball still since t = 0
			// triggers near t = 15.02 s, inside the 15 to 20 s window. A touch or movement
			// restarts the measurement.
			if(fp.item.isMoving() || fp.isTouchingBall) {
				ballNotMovingDate = 0;
			} else if (ballNotMovingDate == 0) {
				ballNotMovingDate = System.currentTimeMillis();
			} else {
				long currentTime = System.currentTimeMillis();
				if((currentTime - ballNotMovingDate) > 15000 && (currentTime - ballNotMovingDate) < 20000 && ballNotMovingDate != 0) {
					ballNotMovingDate = 0;
					runOnUiThread(new Runnable() {
						public void run() {
							Log.e(TAG, "calling fade in scrolls from fling check");
							setState(SCROLL);
							fadeInScrolls();
						}						
					});				
					return;
				}
			}
			
			if(fp.item.isOffScreen() && fp.item.checkIfSent()) {
				System.currentTimeMillis();
				getCharacterIndex(currentCharacter);
				sent877time = System.currentTimeMillis();
				if(!sent877) {
					Log.e(TAG, "flingMode -- requestToTalk(0, 877)");
					requestToTalk(0, 877);
					lastSentCommand = 877;
					sent877 = true;
				}
				fp.item.setItemHidden(true);
				// Re-arms handshakeMode so its first pass sends 820 again the next time HANDSHAKE
				// is entered.
				firstTimeInHandshake = true;
				if(!stateChangedInFlingMode) {
					stateChangedInFlingMode = true;
					// Each Timer runs its task on its own thread, so setState(RETURN) is called
					// off both the UI and loop threads.
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask()
					{
						public void run()
						{
							setState(RETURN);
						}	
					};
					timer.schedule(timerTask, 1700);
				}
				fp.setTouchEnabled(false);
			}
			if(!animationAlreadyPlayed && System.currentTimeMillis() - flingStartTime > 5000 && !flingTouched && !animationStarted) {
				pantryAnimationCount = 1;
				animationStarted = true;
				animationAlreadyPlayed = true;
				runOnUiThread(new Runnable() {
					public void run() {
						setState(ANIMATE_HELP);
						playFingerFlingAnimation();
					}
				});
			}
		}
		
		/**
		 * Waits up to 5 s for a reply. A reply from 900 to 911, or -2, sets the character and
		 * schedules VOICE_CHANGE after 3040 ms. With no reply, the error window is shown under
		 * ANIMATE_HELP, and it later fades the buttons back in.
		 */
		private void returnMode() {
			Log.e(TAG, "returnMode --- lastReceivedCommand: " + lastReceivedCommand);
			if(stateMode != previousMode) {
				Log.i(TAG, "entered return mode");
				previousMode = stateMode;
				returnStartTime = System.currentTimeMillis();
			}
			
			if((lastReceivedCommand >= 900 && lastReceivedCommand <= 911) || lastReceivedCommand == -2) {
				setCurrentCharacter(lastReceivedCommand);
				lastReceivedCommand = -1;
				if(!stateChangedInReturnMode) {
					stateChangedInReturnMode = true;
					Log.e(TAG, "before setting timer in return --- setState(VOICE_CHANGE): " + System.currentTimeMillis());
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask()
					{
						public void run()
						{
							Log.e(TAG, "after setting timer in return --- setState(VOICE_CHANGE): " + System.currentTimeMillis());
							// Set together with VOICE_CHANGE so that scrollMode fades the buttons
							// in when the cycle ends.
							fadeInScrolls = true;
							setState(VOICE_CHANGE);
						}
					};
					timer.schedule(timerTask, 3040);
				}
			}
			 if(System.currentTimeMillis() - returnStartTime > 5000 && lastReceivedCommand == -1 && !stateChangedInReturnMode) {
				 // The condition requires lastReceivedCommand to be -1, so currentCharacter
				 // becomes -1 here.
				 currentCharacter = lastReceivedCommand;
				 Log.e(TAG, "no comair recieved, display error");
				 Log.e(TAG, "returnMode -- requestToTalk(0, 820, 820)");
				 lastReceivedCommand = -1;
				 setState(ANIMATE_HELP);
				 runOnUiThread(new Runnable() {
					 public void run() {
						displayErrorAnimation();
					}
				});
			 }
		}
		
		/**
		 * Queues 832 for the high item or 830 for the low one, followed by 857 2 s later, once per
		 * cycle. Any new reply updates the character. SCROLL is scheduled 8.7 s after entry.
		 * Traced: reply at 0 s, VOICE_CHANGE at 3.04 s, sends at about 3.04 and 5.04 s, SCROLL at
		 * about 11.74 s, then a fade that queues 820.
		 */
		private void voiceChangeMode() {
			if(stateMode != previousMode) {
				Log.i(TAG, "entered voice change mode");
				previousMode = stateMode;
				returnStartTime = System.currentTimeMillis();
			}
			if(resId == R.drawable.furbulator_v2_high) {
				if(!sent83X) {
					Log.e(TAG, "voiceChangeMode -- requestToTalk(2000, 832, 857)");
					requestToTalk(2000, 832, 857);
					sent83X = true;
				}
			} else if(resId == R.drawable.furbulator_v2_low) {
				if(!sent83X) {
					Log.e(TAG, "returnMode -- requestToTalk(2000, 830, 857)");
					requestToTalk(2000, 830, 857);
					sent83X = true;
				}
			}
			if(lastReceivedCommand != -1) {
				setCurrentCharacter(lastReceivedCommand);
				lastReceivedCommand = -1;
			}
			
			if(!stateChangedInVoiceChangeMode) {
				Log.e(TAG, "before setting timer --- setState(VOICE_CHANGE): " + System.currentTimeMillis());
				stateChangedInVoiceChangeMode = true;
				Timer timer = new Timer();
				TimerTask timerTask = new TimerTask()
				{
					public void run()
					{
						Log.e(TAG, "after setting timer --- setState(SCROLL): " + System.currentTimeMillis());
						setState(SCROLL);
					}
				};
				timer.schedule(timerTask, 8700);
			}
		}

		/**
		 * The old and new codes are reported before the overwrite, so Analytics receives the
		 * previous value.
		 */
		public void setCurrentCharacter(int character)	{
			Analytics.tagPersonality(currentCharacter, character);

			currentCharacter = character;
		}
		
		/**
		 * Maps codes to indices 0 to 5 in pairs, for example 901 or 906 to 1 and 907 to 2. 911
		 * joins 904 and 909 at 4, and any unknown code gives 1.
		 */
		public int getCharacterIndex(int character) {
			int index;
			switch(character) {
		    case 900: index = 0;
		    	break;
		    case 901:
		    case 906: index = 1;
		    	break;
		    case 902:
		    case 907: index = 2;
		    	break;
		    case 903:
		    case 908: index = 3;
		    	break;
		    case 904:
		    case 909:
		    case 911: index = 4; 
		    	break;
		    case 905:
		    case 910: index = 5;
		    	break;
		    default: index = 1;
		    	break;
			}
			return index;
		}
		
		/**
		 * The flag is set after the start or stop call, even when that call reported an error.
		 */
		public void setRecord(boolean record)
		{
			if (record)
			{
				startComAirRecording();
				recording = true;
				Log.e(TAG + "StateThread", "comair recording enabled");
			}
			else
			{
				stopComAirRecording();
				recording = false;
				Log.e(TAG + "StateThread", "comair recording disabled");
			}
		}
		
		/**
		 * Sets the decoder's waveform type, threshold, half-second decode mode, central frequency,
		 * registration code and volume, then starts decoding. Errors are compared against the
		 * COMAIR_NOERR ordinal and only logged.
		 */
		public void startComAirRecording()
		{
			Integer i32Freq = 17500;
			String strReg = "ZewEhexk";
			comairWrapper.SetComAirProperty(eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
					eComAirProperty.eComAirProperty_WaveFormType.ordinal(), 0);
			comairWrapper.SetComAirProperty(eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
					eComAirProperty.eComAirProperty_Threshold.ordinal(), 64);
			comairWrapper.SetComAirDecodeMode(eAudioDecodeMode.eDecodeMode_05Sec.getVal());
			comairWrapper.SetComAirProperty(eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
					eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
			comairWrapper.SetComAirProperty(eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
					eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);
			comairWrapper.SetComAirProperty(eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
					eComAirProperty.eComAirProperty_VolumeCtrl.ordinal(), 100);

			// Start the process
			int iRst = comairWrapper.StartComAirDecodeProcess();
			if (eComAirErrCode.COMAIR_NOERR.ordinal() == iRst)
			{
				Log.e("TAG", "no error for StartComAirDecodeProcess");
			}
			else
			{
				Log.e(TAG, "error with StartComAirDecodeProcess: " + iRst);
			}
		}
		
		public void stopComAirRecording()
		{
			int iRst = comairWrapper.StopComAirDecodeProcess();
			if (eComAirErrCode.COMAIR_NOERR.ordinal() == iRst)
			{
			    Log.e(TAG, "no error for StopComAirDecodeProcess");
			}
			else
			{
				Log.e(TAG, "error with StopComAirDecodeProcess: " + iRst);
			}
		}	
	}
	
	/**
	 * The flying copy of a clicked item. Its View animation hooks drive the move from ANIMATE to
	 * FLING.
	 */
	public class AnimationView extends ImageView {
	
		public AnimationView(Context context) {
			super(context);
		}

		public AnimationView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public AnimationView(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
		
		@Override
		public void onAnimationEnd()
		{
			// Hands the item to the panel a quarter image up and left of the flight's end. With
			// endLocationX 260 and imageSize 200, it is placed at x = 210. setState accepts FLING
			// coming out of ANIMATE.
			super.onAnimationEnd();
			
			if(!isDestroyed) {
				animateWrapper.setClickable(true);
				animateWrapper.removeAllViews();
				animateWrapper.clearDisappearingChildren();
				fp.setTouchEnabled(true);
				Log.e(TAG, "SET STATE TO FLING NOW");
				play831inAnimateMode = false;
				fp.updatePosition(endLocationX - (imageSize / 4), endLocationY - (imageSize / 4));
				setState(FLING);
			}
		}

		@Override
		public void onAnimationStart() {
			// Runs as the flight begins: the slide sound plays, the buttons fade out, and the
			// panel item is shown. Clearing itemClicked here lets the next click through once
			// ANIMATE ends.
			super.onAnimationStart();
			SoundPlayer.play(SoundPlayer.slide);
			fadeOutScrolls();
			fp.setTouchEnabled(false);
			scrollWrapperF.setVisibility(View.GONE);
			
			fp.item.setItemHidden(false);
			Log.e(TAG, "SET STATE TO ANIMATE NOW");
			setState(ANIMATE);
			itemClicked = false;
		}
	}
	
	/**
	 * Static, holding the activity weakly, so messages waiting on the workflow looper do not keep
	 * a closed activity alive.
	 */
	public static class ComAirWorkflowHandler extends Handler {
		
		private WeakReference<FurbulatorV2> weakActivityRef;
		
	    private static final String TAG = ComAirWorkflowHandler.class.getCanonicalName();

	    public ComAirWorkflowHandler(Looper looper, FurbulatorV2 ComAirActivity) {
	        super(looper);
	        weakActivityRef = new WeakReference<FurbulatorV2>(ComAirActivity);
	    }

	    @Override
	    /**
	     * Used to manage the various actions to perform
	     */
	    public void handleMessage(Message msg) {
	        Log.d(TAG, "handleMessage()");
	        int cmd = -1; // default value
	        // Once the activity is collected or comMgr is gone, the message is dropped with a
	        // warning.
	        FurbulatorV2 ComAirActivity = weakActivityRef.get();
	        
	        if(ComAirActivity != null && ComAirActivity.comMgr != null) {
		        float tempGlobalVol = ComAirActivity.comMgr.getVolumeGlobal();
		        
		        switch (msg.what)
		        {   
		            case MSG_ACTION_CMD:
		            	// Action and talk sends go out at 75% of the global volume, which is
		            	// restored after the send: 0.8 becomes 0.6 and then 0.8 again. The 820
		            	// sends keep the full volume.
		            	ComAirActivity.comMgr.setVolumeGlobal((float) (tempGlobalVol * 0.75));
		                int furbyCmd = msg.arg1;
		                Log.d("COMAIR", "MSG_SEND_CMD:" + furbyCmd);
		                
		                cmd = furbyCmd;
		                break;
		            case MSG_TALK_CMD:
		            	ComAirActivity.comMgr.setVolumeGlobal((float) (tempGlobalVol * 0.75));
		            	int furbyTalkCmd = msg.arg1;
		                Log.d("COMAIR", "MSG_TALK_CMD:" + furbyTalkCmd);
		                
		                cmd = furbyTalkCmd;
		            	break;
		            case MSG_QUIET_CMD:
		                Log.d("COMAIR", "MSG_START_QUIET, sending 820");
		                
		                cmd = 820;
		                break;
		            case MSG_HANDSHAKE_CMD:
		                Log.d("COMAIR", "MSG_START_QUIET, sending 820");
		                
		                cmd = 820;
		                break;
		            default:
		            	Log.e("COMAIR", "unknown message type");
		        }
		
			    //Send the command
			    if(cmd != -1) {
			    	ComAirActivity.comMgr.sendComAirCmd(cmd);
			    }
				
				// Stamped even when nothing was sent, for example for an unknown message code.
				lastComAirCmdSent = System.currentTimeMillis();
				ComAirActivity.comMgr.setVolumeGlobal(tempGlobalVol);
		        super.handleMessage(msg);    	
	        }
	        else {
	        	Log.w(TAG, "null activity reference");
	        }
	    }
	}
		
	/**
	 * Passes on only codes from 900 to 911 and -2, which are the values the mode methods act on;
	 * all other codes are ignored.
	 */
	private static class PantryComAirHandler extends Handler {
		private WeakReference<StateThread> weakStateThread;
		
		public PantryComAirHandler(StateThread stateThread) {
			weakStateThread = new WeakReference<StateThread>(stateThread);
		}
		
		// Receive messages from the comAirListener
	    @Override
	    public void handleMessage(Message msg) {
	    	if((msg.arg1 >= 900 && msg.arg1 <= 911) || msg.arg1 == -2) {
				StateThread stateThread = weakStateThread.get();
				stateThread.lastReceivedCommand = msg.arg1;
				Log.e(TAG, " success in storing lastRecievedCommand: " + msg.arg1);
	    	}
    	}
    }
		
	/**
	 * Spins for one second, then until isLoaded is set, returning early if isClosed becomes true.
	 * After that it hides the splash and progress views and shows scrollMenu on the UI thread.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            Log.e(TAG, "start time is: " + startTime);
            while (System.currentTimeMillis() - startTime < 1000)
            {
            }
            long endTime = System.currentTimeMillis();
            Log.e(TAG, "end time is: " + endTime);
            Log.e(TAG, "elapsed time was " + (endTime - startTime));
            while(!isLoaded) {
            	// wait until the layout has been set up
            	if (isClosed) return null;
            }
            Log.e(TAG, "is loaded is TRUE");
            runOnUiThread(new Runnable() {
                public void run()
                {
                	Log.e(TAG, "making GUI visible");
                	splashImage.setVisibility(View.GONE);
                	if(splashImage != null)
						{
							splashImage.setBackgroundDrawable(null);
							splashImage = null;
						}
						progressCircle.setVisibility(View.GONE);
                 		progressCircle = null;
						scrollMenu.setVisibility(View.VISIBLE);
                }
            });            
            return null;
        }
    }
}
