/*
 * Runs the sheep-sleep screen: sheep graze in a fenced pen, the user flicks pantry items and
 * sheep, and each event queues sound effects and ComAir commands for a Furby. onCreate inflates
 * the layout, loads localized strings and sounds, and starts two HandlerThreads. Every window
 * focus gain places the sheep, starts a new ComManager, and starts a new AudioThread loop. That
 * loop polls each sheep's sound flag every 100 ms and posts MSG_SFX and MSG_ACTION_CMD messages to
 * workflowHandler, which plays or transmits them one at a time on its own thread. onPause stops
 * the loop, and onDestroy stops the ComManager and the listener thread.
 */
package com.eltelor.furby;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.com.ComManager;
import com.eltelor.furby.com.LoggingComAirHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sleep Activity
 */

public class Sleep extends MasterActivity {
	
	public static final String TAG = Sleep.class.getSimpleName();
	private static final boolean COMAIR_DISABLED = false; 
	/**
	 * Delay given to sendMessageDelayed for each background sound; the audio loop queues a new one
	 * only after the previous one's due time has passed.
	 */
	private final static int BACKGROUND_AUDIO_INTERVAL = 8000; // 8 seconds between background sounds
	private final static int SFX_BACKGROUND_POOL_SIZE = 14;  

	// Message types to be handled by a HandlerThread
	private static final int MSG_ACTION_CMD     	= 1;
	/**
	 * Message kinds handled by ComAirWorkflowHandler: MSG_ACTION_CMD and MSG_TALK_CMD carry a
	 * ComAir code in arg1, MSG_SFX carries a SoundPlayer id in arg1, and MSG_QUIET_CMD ignores
	 * arg1 and sends QUIET.
	 */
	private static final int MSG_QUIET_CMD			= 3;
	private static final int MSG_TALK_CMD			= 5;
	public static final int	MSG_SFX 				= 777;

	// Sleep variables
	int currentLanguage;
	int deviceWidth;
	int deviceHeight;
	int screenSize;
	int tipHeight;
	boolean debug = true;
	RelativeLayout parentLayout;
	DisplayMetrics metrics;
	static float scaleSize = 2.0f;
	boolean firstTime;
	Drawable sleepBackgroundDrawable;
	Drawable sleepFenceDrawable;
	RelativeLayout animateWrapper;
	RelativeLayout sleepLayout;
	Button sleepButton;
	/**
	 * Compared against the state constants below by the item click listener, which ignores clicks
	 * while it equals ANIMATE.
	 */
	int stateMode = 0;

	// ComAir 
	boolean handshakeSuccess = false;
	boolean itemClicked = false;
	StateListDrawable selectedButton;
	volatile boolean animationCanceled = false;
	HashMap<String, PantryObject> pantryHash;
	PantryObject currentPantryItem;
	ArrayList<String> pantryImagePaths;
	String[] pantryComponents;
	ImageView currentAnimation;
	boolean scrollTouched = false;
	boolean flingTouched = false;
	RelativeLayout sleepTutorialLayout;
	RelativeLayout sleepFlingWrapper;
	ShleepFlingPanel sleepPenFlingPanel;
	RelativeLayout viewGroupSleep;
	RelativeLayout viewGroupSleepTutorial;
	Typeface populaire;
	Typeface ptsans6;
	TextView sleepText;
	TextView sleepText2;
	ProgressBar progressCircle;
	HashMap<String, String> localizedText;
	View.OnClickListener clickListener;
	int pantryCount = 0;
	ImageView splashImage;
	ImageView splashView;
	ImageView sleepFenceView;
	ImageView sleepBackgroundView;
	AudioManager audioManager;
	ProgressBar progCircle;
	ImageView sleepBg;
	ImageView sleepImage;
	boolean firstRunSleep;
	boolean isLoaded;
	boolean isDestroyed = false;
	Button continueApptips;
	
	// UI Handler for ComAir
	private Handler uiHandler;
	
	/********** AUDIO ******************/
    String[] bgAudioFiles = {
    		"cricket1",
    		"cricket2",
    		"cricket2b",
    		"cricket3",
    		"drip1",
    		"drip2",
    		"drip3",
    		"frog1",
    		"frog2",
    		"frog3",
    		"frog4",
    		"loon1",
    		"loon2",
    		"owl"    		
    	};
    
    /**
     * SoundPlayer ids filled in onCreate at the same index as bgAudioFiles; playBackgroundAudio
     * and the audio loop pick a random index into it.
     */
    int[] bgSoundID = new int[bgAudioFiles.length];
    
    String[] flyingAudioFiles = {
    		"sheep_toss_baa1",
    		"sheep_toss_baa2",
    		"sheep_toss_baa3",
    		"sheep_toss_baa4"
    	};
    
    /**
     * Ids for the toss sounds, in flyingAudioFiles order, picked at random when a sheep reports
     * FLYING.
     */
    int[] flyingSoundID = new int[flyingAudioFiles.length];
    
    String[] baaAudioFiles = {
    		"sheep_baa1",
    		"sheep_baa2"
    };
    /**
     * Ids for the two baa sounds, picked at random when a sheep reports BAA.
     */
    int[] baaSoundID = new int[baaAudioFiles.length];
    int slideSound;
    
	/**
	 * Created in setupComAir; every scheduled sound and ComAir command goes through it, so they
	 * run one after another on the workflow thread.
	 */
	private ComAirWorkflowHandler workflowHandler;
	private static final int ANIMATE_HELP = 5;
	/**
	 * Screen states passed to setState; a pantry click moves the state to ANIMATE when the fly-in
	 * starts and to FLING when it ends.
	 */
	static final int HANDSHAKE = 0;
	static final int SCROLL = 1;
	static final int ANIMATE = 2;
	static final int FLING = 3;
	static final int RETURN = 4;
    
	/* ComAir Furby command codes */
    
	// Primary messages 
	final int BURP_MSG 			= 864;
	final int SILLY_MSG			= 869;
	final int CAFFEINE_MSG 		= 889;
	final int LAUGH_MSG	 		= 883;
	final int LOW_VOICE_MSG 	= 830;  
	final int HIGH_VOICE_MSG 	= 832;
	final int COLD_MSG 			= 882;
	final int HOT_MSG 			= 887;
	final int SINGLE_SONG_MSG 	= 868;
	final int GROUP_SONG_MSG 	= 721;
	final int VOMIT_MSG			= 880;
	
	// Misc Messages
	final int ZZZ_MSG			= 862;
	final int FART_MSG			= 865;
	final int PURR_MSG			= 866;
	final int SNEEZE_MSG		= 867;	
	
	// Driving commands
	final int QUIET				= 820;
	final int YAWN				= 861;
	final int SNORE				= 862;
	final int SLEEP				= 758;

	/**
	 * Indexed by sleepPenFlingPanel.getSheepInitCount() after each sheep toss, so that count must
	 * stay within 0..5 for these six entries.
	 */
	int[] comAirSleepCommands = {QUIET, YAWN, QUIET, SNORE, QUIET, SLEEP}; 		
    
	/*ComAir vars*/
	private HandlerThread workflowThread;
	private Looper workflowLooper;
	private Handler comAirListenerHandler;
	private HandlerThread comAirListenerThread;
	private Looper comAirListenerLooper;
	private boolean sendingTone = false;
    private AudioThread threadBackgroundAudio;
    /**
     * Uptime-clock milliseconds (SystemClock.uptimeMillis); starts at 0 and is moved forward only
     * by incrementLastAudioEndDateBySeconds.
     */
    long lastAudioEndTime;
    private int language;
    private int scrollMenuTop; 

    private Typeface helvetica;
	int userAlarmVolume;
	int maxAlarmVolume;
	SleepTutorialDialogBox sleepTutorialDialogBox;
	boolean showTutorial = true;
    
	/**
	 * Replaced on each focus gain and nulled in onDestroy; while it is null the workflow handler
	 * drops every message, including sound effects.
	 */
	private ComManager comMgr;
    

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before any content is set, so this
		// comes before setContentView and super.onCreate. The later steps follow a fixed order:
		// strings before the tutorial dialog, and sound loading before the audio loop.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.master_layout);

		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		viewGroupSleep = (RelativeLayout)getLayoutInflater().inflate(R.layout.sleep_layout, null);
		contentArea.addView(viewGroupSleep);
		
		screenSize = this.getScreenSize();

		helvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		
		localizedText = new HashMap<String, String>();	
		// localizedText must be filled here, before showSleepTutorialDialogBox reads the LEARNMORE
		// and button keys from it.
		this.language = getLanguage();
		
		Log.e(TAG, "language: " + language + "");
		loadLocalizedMenu(language);	

		// The panel owns the sheep array that placeSheepOnStartup and the audio loop both read.
		sleepPenFlingPanel = new ShleepFlingPanel(getApplicationContext(), R.drawable.sleep_sheep_graze_0_med, 50, 200,null);		
		sleepFlingWrapper = (RelativeLayout) this.findViewById(R.id.sleepFlingWrapper);
		sleepFlingWrapper.addView(sleepPenFlingPanel);		

		// Load the audio assets
		for (int i = 0; i < baaAudioFiles.length; i++) {
			// Each id is stored at the index of its file name. Loading starts here, well before
			// the audio loop first queues these sounds on focus gain.
			baaSoundID[i] = loadMP3File(baaAudioFiles[i].toString()); 
		}
			
		for (int i = 0; i < bgAudioFiles.length; i++) {
			bgSoundID[i] = loadMP3File(bgAudioFiles[i].toString()); 
		}
		
		for (int i = 0; i < flyingAudioFiles.length; i++) {
			flyingSoundID[i] = loadMP3File(flyingAudioFiles[i].toString()); 
		}		
		
        // Must run before the first focus gain, because onWindowFocusChanged hands
        // comAirListenerHandler, audioManager and maxAlarmVolume to the new ComManager.
        setupComAir();

		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		// Defaults to false, so the tutorial appears only when some other code has stored true; it
		// is then reset to false so it shows once.
		firstRunSleep = settings.getBoolean("firstRunSleep", false);
		Log.d(TAG, "firstRunSleep = " + firstRunSleep);

		if (firstRunSleep)
		{
			Log.d(TAG, "firstRunSleep was true, inside loop");

			showSleepTutorialDialogBox();
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstRunSleep", false);
			editor.commit();
		}		
		
		Log.d(TAG, "onCreate end");
		
	}
	
	// Show how to use tips when we first navigate to sleep
	private void showSleepTutorialDialogBox(){
		
		// Uses the PT Sans font for language codes 13 and 14 and Populaire for all others. The
		// text joins two LEARNMORE entries with a blank line, and a missing key concatenates as
		// the string "null".
		Typeface fontText;
		
		if(getLanguage() == 14 || getLanguage() == 13) // Turkish/Polish
			fontText = Typeface.createFromAsset(getAssets(), "fonts/ptsans6.ttf");
		else
			fontText = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		Typeface fontButton = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		sleepTutorialDialogBox = new SleepTutorialDialogBox(this, localizedText.get("LEARNMORE_SLEEP_1") + "\n\n" + localizedText.get("LEARNMORE_SLEEP_2"), localizedText.get("GLOBAL_CONTINUE_BTN"), fontText, fontButton);
		
		sleepTutorialDialogBox.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// On every focus gain the scroll menu position is read, because views are laid out by
		// then; then the sheep are re-placed and the animation, ComManager and audio loop are
		// restarted.
		super.onWindowFocusChanged(hasFocus);
		Log.e(TAG, "onWindowFocusChanged");

		if (hasFocus) {
			
			Log.d(TAG, "onWindowFocusChanged hasFocus condition start");
			
			scrollMenuTop = scrollMenu.getTop();
			sleepPenFlingPanel.setScrollMenuTop(scrollMenuTop);
			
		    placeSheepOnStartup();
			startAnimationThread();
            // The old ComManager and audio loop are stopped before their replacements are made, so
            // only one of each keeps running.
            if (comMgr != null) {
                comMgr.stop();
            }
            if (threadBackgroundAudio != null) {
                threadBackgroundAudio.setRunningBackgroundAudio(false);
            }
            comMgr = new ComManager(comAirListenerHandler, audioManager, maxAlarmVolume);
            comMgr.disableRecordMode(true);
            comMgr.start();
	        
	        // An AsyncTask instance can execute only once, so each focus gain needs a fresh
	        // AudioThread.
	        this.threadBackgroundAudio = new AudioThread();
	        this.threadBackgroundAudio.execute();
	        
			Log.d(TAG, "onWindowFocusChanged hasFocus condition end");
			
		}
		
		if (isFinishing()) {
			Log.e(TAG, "onWindowFocusChanged - return");
			return;
		}
		
		Log.i(TAG, "onWindowFocusChanged() - threadBackgroundAudio.isRunningBackgroundAudio(): " + threadBackgroundAudio.isRunningBackgroundAudio());
	}

	/* This method places the sheep in the fenced area. 
	 * 
	 * The method is called when the activity gains focus (in the onWindowFocusChanged method)
	 * 
	 */
	private void placeSheepOnStartup(){

	    // Places each sheep at a random spot in the pen between the fence bottom and the scroll
	    // menu, then gives it a random facing and the grazing state.
	    WindowManager wm = getWindowManager(); 
	    Display display = wm.getDefaultDisplay();
	    int screenWidth = display.getWidth();
	    display.getHeight();
	    
	    // Width comes from the panel and height from sheep[0], and both are applied to every sheep
	    // when the ranges below are computed.
	    int sheepWidth = sleepPenFlingPanel.sheepWidth; // assume this is the same for all sheep
	    int sheepHeight = sleepPenFlingPanel.sheep[0].getHeight(); 
	    
	    int fenceXMin = 0;
	    int fenceXMax = screenWidth;
	    int fenceYMin = sleepPenFlingPanel.getFenceBottom(); // bottom of fence 
	    int fenceYMax = scrollMenuTop; // just above the scroll menu 
	    // Example: fence bottom 300 and menu top 900 give a height of 600, so the row borders fall
	    // at 500 and 700. The multiplication comes before the division (600*1/3 = 200), which
	    // keeps integer rounding small.
	    int fenceYHeight = fenceYMax - fenceYMin;
	    
		Log.d(TAG,"fenceSpecs XMin:" + fenceXMin + ", XMax:" + fenceXMax + ", YMin:" + fenceYMin + ", YMax:" + fenceYMax + ", height:" + fenceYHeight);

	    int initX;
	    int initY;
	    int boundsX;
	    int boundsY;
	    int directionFacing;
	    
	    // With screen width 800, sheep 100 wide and 90 tall, and the pen from y 300 to 900: the
	    // left column is x 0..300, the right column is x 400..700, and the rows are y 300..410,
	    // 500..610 and 700..810.
	    for (int i=0; i< sleepPenFlingPanel.sheep.length; i++){
	    	
		    // for each sheep we want to generate random starting points
	    	// using a number between (inclusive) the min and max range
	    	
	    	// divide the fence into six regions: two columns (left and right half) and three rows.
	    	// each of the first six sheep gets its own region; any further sheep are placed offscreen.
	    	
			switch (i) {
			case 0: // sheep1

				// Subtracting the sheep size keeps the whole bitmap inside its region. If that
				// makes the upper bound not exceed the lower one, generateRandomIntBetween returns
				// the lower bound.
				boundsX = (fenceXMax / 2) - sheepWidth; // one half of the fence
				boundsY = (fenceYHeight * 1 / 3) + fenceYMin - sheepHeight; // first third of the fence row
				initX = this.generateRandomIntBetween(fenceXMin, boundsX);
				initY = this.generateRandomIntBetween(fenceYMin, boundsY);
				
				break;
				
			case 1: // sheep2

				boundsY = (fenceYHeight * 1 / 3) + fenceYMin - sheepHeight;
				initX = this.generateRandomIntBetween(fenceXMax / 2, fenceXMax - sheepWidth);
				initY = this.generateRandomIntBetween(fenceYMin, boundsY);
				
				break;
				
			case 2: // sheep3

				boundsX = (fenceXMax / 2) - sheepWidth;
				initX = this.generateRandomIntBetween(fenceXMin, boundsX);
				// Middle row: from one third to two thirds of the pen height, shifted down by the
				// fence bottom.
				initY = this.generateRandomIntBetween(fenceYHeight * 1 / 3 + fenceYMin, fenceYHeight * 2 / 3 + fenceYMin - sheepHeight);
				
				break;
				
			case 3: // sheep4

				initX = this.generateRandomIntBetween(fenceXMax / 2, fenceXMax - sheepWidth);
				initY = this.generateRandomIntBetween(fenceYHeight * 1 / 3 + fenceYMin, fenceYHeight * 2 / 3 + fenceYMin - sheepHeight);
				
				break;
				
			case 4: // sheep5

				boundsX = (fenceXMax / 2) - sheepWidth;
				initX = this.generateRandomIntBetween(fenceXMin, boundsX);
				// Bottom row: from two thirds of the pen height down to the menu top, minus the
				// sheep height.
				initY = this.generateRandomIntBetween(fenceYHeight * 2 / 3 + fenceYMin, fenceYMin + fenceYHeight - sheepHeight);
				
				break;
				
			case 5: // sheep6

				initX = this.generateRandomIntBetween(fenceXMax / 2, fenceXMax - sheepWidth);
				initY = this.generateRandomIntBetween(fenceYHeight * 2 / 3 + fenceYMin, fenceYMin + fenceYHeight - sheepHeight);
				
				break;				

			// The panel may hold more than six sheep; each extra one is parked at (-1000, -1000),
			// outside the visible screen.
			default:
				Log.e(TAG,"error in placing sheep " + i);
				int X_OFFSCREEN = -1000;
				int Y_OFFSCREEN = -1000;
				initX = X_OFFSCREEN;
				initY = Y_OFFSCREEN;
				break;
			}
			
		    Log.d(TAG,"set first pos sheep " + i + ": " + initX + ", " + initY);
		    
		    // for a pseudo-random DirectionFacing
		    directionFacing = this.generateRandomIntBetween(1, 2);

		    // generateRandomIntBetween(1, 2) returns 1 or 2 with equal odds.
		    if (directionFacing == 1) {
		        sleepPenFlingPanel.sheep[i].setDirectionFacing(ShleepItem.DirectionFacing.LEFT);
		    } else { // == 2 (value of directionFacing)	    	
		    	sleepPenFlingPanel.sheep[i].setDirectionFacing(ShleepItem.DirectionFacing.RIGHT);
		    }
		    
		    // The grazing state is set before the position, so each sheep starts idle at its new
		    // spot.
		    sleepPenFlingPanel.changeToGrazingState(sleepPenFlingPanel.sheep[i]);
			
		    // place the sheep in the fenced area
		    sleepPenFlingPanel.sheep[i].setBitmapPosition(initX, initY);
	    }
		
	}

	/**
	 * Shuts down in order: the sheep animation if its thread exists, then ComAir recording, then
	 * the ComManager, then the listener looper. The audio loop was already told to stop in
	 * onPause, which Android runs before onDestroy.
	 */
	@Override
	public void onDestroy() {
		
		// Stop the sheep animation
		if (sleepPenFlingPanel.mThread != null)
		{
			sleepPenFlingPanel.stopAnimation();
		}

	    // The recording flag is turned off while holding the ComManager's lock, matching how
	    // onPause does it.
	    if (this.comMgr != null) {
	    	if (this.comMgr.recording) {
	    		Log.e(TAG, "comair recording - stopping");

	    		synchronized (this.comMgr) {
	    			this.comMgr.setRecord(false);
	    		}
	    	}
	    }
        	    	    	
	    if (this.comMgr != null) {
	    	this.comMgr.stop();
	    	this.comMgr = null;
        }
        
        // The null check comes first, so quit() runs only on a live thread; its false result, like
        // a null thread, leads to the error log.
        if ((this.comAirListenerThread != null) && (this.comAirListenerThread.quit())){
            Log.d(TAG,"onDestroy():successfully stopped the comAirListener looper");
        }
        else {
            Log.e(TAG,"onDestroy(): unable to quit the comAirListener looper");
        }
        
        comAirListenerHandler = null;
        comAirListenerThread = null;

		if (threadBackgroundAudio != null) {
			Log.i(TAG, "onDestroy() - threadBackgroundAudio.isRunningBackgroundAudio(): " + threadBackgroundAudio.isRunningBackgroundAudio());
			Log.i(TAG, "onDestroy() - threadBackgroundAudio.getStatus(): " + threadBackgroundAudio.getStatus());
		}

        threadBackgroundAudio = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		// Turns off ComAir recording and ends the audio loop; both are recreated on the next focus
		// gain.
		Log.e(TAG, "onPause() -- ENTERED");

	    if (this.comMgr != null) {
	    	if (this.comMgr.recording) {
	    		Log.e(TAG, "comair recording - stopping");

	    		synchronized (this.comMgr) {
	    			this.comMgr.setRecord(false);
	    		}
	    	}
	    }
        	    	    	
		if (threadBackgroundAudio != null) {
			// The loop checks this flag once per pass, so it ends within about 100 ms and then
			// removes all four kinds of pending messages from workflowHandler.
			threadBackgroundAudio.setRunningBackgroundAudio(false);

			Log.i(TAG, "onPause() - threadBackgroundAudio.isRunningBackgroundAudio(): " + threadBackgroundAudio.isRunningBackgroundAudio());
			Log.i(TAG, "onPause() - threadBackgroundAudio.getStatus(): " + threadBackgroundAudio.getStatus());
		}
        
		super.onPause();
	}
	
    @Override
    protected void onStop() {

        if (threadBackgroundAudio != null) {
            Log.i(TAG, "onStop() - threadBackgroundAudio.isRunningBackgroundAudio(): " + threadBackgroundAudio.isRunningBackgroundAudio());
            Log.i(TAG, "onStop() - threadBackgroundAudio.getStatus(): " + threadBackgroundAudio.getStatus());
        }

    	super.onStop();
    }

	/**
	 * Does nothing when the panel has no thread, or when its thread is still alive.
	 */
	private void startAnimationThread() {
		
		// Restart the sheep animation if its thread exists but is no longer running
		
		if ((sleepPenFlingPanel.mThread != null) && (!sleepPenFlingPanel.mThread.isAlive())) {
			sleepPenFlingPanel.startShleepAnimation();
			
		}
		
	}

	/**
	 * Returns the listener for pantry items. A click flies a large copy of the item from its menu
	 * slot toward the pen, scaled up, then hands it to the fling panel.
	 */
	public View.OnClickListener createItemClickListener() {
		
		return new View.OnClickListener() {
			public void onClick(View v) {
				
				// Can't be done if in the middle of animations or if the menu item is pressed again
				if (stateMode == Sleep.ANIMATE || itemClicked)
				{
					return;
				}
				
	            // itemClicked blocks repeat taps until the animation starts, and from then on the
	            // ANIMATE state blocks them.
	            SoundPlayer.play(SoundPlayer.slide);
	            scrollTouched = true;
				animateWrapper.setOnClickListener(null);
				animateWrapper.setClickable(false);

				itemClicked = true;

				// The view's tag is both the pantryHash key and the suffix of the "large_"
				// drawable name, so it must be non-null.
				currentPantryItem = pantryHash.get(v.getTag());

				int[] startPosition = new int[2];
				v.getLocationOnScreen(startPosition);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Screen height minus content height gives the height above the content area;
				// subtracting it turns screen coordinates into content coordinates.
				int topOffset = dm.heightPixels - contentArea.getMeasuredHeight();

				final ImageView movingImage = new ImageView(getBaseContext());
				Resources resource = getResources();
				// getIdentifier returns 0 when no drawable has that name, so every tag needs a
				// matching large_ drawable.
				int tempImage = resource.getIdentifier("large_" + v.getTag().toString(), "drawable", "com.eltelor.furby");
				movingImage.setBackgroundDrawable(getResources().getDrawable(tempImage)); // choose pic based on selection

				animateWrapper.addView(movingImage); // add the image to the animation wrapper

				// Set the animation wrapper to visible
				animateWrapper.setVisibility(View.VISIBLE);

				// Disable any touches that may want to go through to scrollPanel.
				animateWrapper.setOnTouchListener(null);

				// Example with deviceWidth 720: imageSize 240, largeImageSize 480, endLocationX
				// (360-240)/2.0 + 60 = 120, endLocationY 720-240 = 480. The animation then ends at
				// y 480/2 + 60 = 300.
				int imageSize = deviceWidth / 3;

				movingImage.getLayoutParams().width = imageSize;
				movingImage.getLayoutParams().height = imageSize;

				int largeImageSize = (int) (imageSize * scaleSize); // scaleSize applies to bitmap
				int endLocationX = (int)((deviceWidth / 2 - largeImageSize / 2) / scaleSize) + (imageSize / 4); // center
				int endLocationY = deviceWidth - largeImageSize / 2;

				// Only the y coordinate is shifted by the offset; x stays as measured on screen.
				startPosition[1] -= topOffset; // top offset, for top navigation bar

				if (debug) {
				}

				// absolute coordinates: from/to X, from/to Y
				TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
						startPosition[0], TranslateAnimation.ABSOLUTE, endLocationX, TranslateAnimation.ABSOLUTE,
						startPosition[1], TranslateAnimation.ABSOLUTE, (endLocationY / scaleSize) + (imageSize / 4));

				// scale from 1 to scaleSize around the image center
				ScaleAnimation scale = new ScaleAnimation(1.0f, scaleSize, 1.0f, scaleSize,
						imageSize / 2, imageSize / 2);

				// A shared interpolator keeps the move and the scale in step. fillAfter keeps the
				// final transform, so the image does not snap back before it is removed.
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(trans);
				set.addAnimation(scale);
				set.setFillAfter(true);
				set.setDuration(1000);

				// The panel gets the same drawable id so it can take over the item once the fly-in
				// ends.
				sleepPenFlingPanel.setNewImage(tempImage, deviceWidth / 2, deviceHeight / 2);

				set.setAnimationListener(new Animation.AnimationListener() {
					// Hands the item's end position to the panel, clears the temporary image, and
					// turns panel touches back on so the item can be flung.
					public void onAnimationEnd(Animation animation) {

						sleepPenFlingPanel.updatePosition(endLocationX, endLocationY);

						// Allow to click again
						animateWrapper.setClickable(true);

						// Removing image from the general view
						animateWrapper.removeAllViews();

						// Removing image from the layout
						animateWrapper.clearDisappearingChildren();

						//Allow gestures to happen now in sleepPenFlingPanel view
						sleepPenFlingPanel.setTouchEnabled(true);

						setState(Sleep.FLING);
					}

					public void onAnimationRepeat(Animation animation) {

						// not used
					}

					// itemClicked is cleared only here, at the same moment the state becomes
					// ANIMATE, so the click guard is never left open during the fly-in.
					public void onAnimationStart(Animation animation) {
						//Disallow gestures to happen now in sleepPenFlingPanel view
						sleepPenFlingPanel.setTouchEnabled(false);
						sleepPenFlingPanel.item.setItemHidden(false);

						setState(Sleep.ANIMATE);
						itemClicked = false;
					}
				});

				movingImage.startAnimation(set);
			}
			
		};
	}
	

	/**
	 * Returns a uniform integer in [start, end], inclusive at both ends, or start when the range
	 * is empty or reversed.
	 */
	private int generateRandomIntBetween(int start, int end) {
		
		int retVal = start; // init to default to start
		
		// Example (1, 2): Math.random() * 2 lies in [0, 2), so start plus that value truncates to
		// 1 or 2.
		if (start < end) { // only for a valid range
			
			// add the start to produce a number in range start-end
			retVal = (int) (start + Math.random() * (end - start + 1));
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Math.random() is below 1, so the index stays within 0..13 for the 14 background sounds.
	 */
	public void playBackgroundAudio() {
		int rand = (int) (bgAudioFiles.length * Math.random());
        SoundPlayer.play(bgSoundID[rand]);
	}
	
    
	/**
	 * Loads a sound and plays it as soon as SoundPool reports that this particular sample has
	 * finished loading.
	 */
	protected void playMP3File(final String mp3FileName) {
		
		final int soundId = loadMP3File(mp3FileName);
		
		// SoundPool keeps a single load listener, so this replaces any earlier one. The sampleId
		// check makes sure only this sound is played.
		SoundPlayer.getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				if (sampleId == soundId) {
					SoundPlayer.play(soundId);
				}
			}
		});

	}
	
	/**
	 * Opens assets/mp3s/sleep/<name>.mp3. On failure it prints the stack trace and passes a null
	 * descriptor on to SoundPlayer.load.
	 */
	protected int loadMP3File(String mp3FileName) {
		
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd("mp3s/sleep/" + mp3FileName + ".mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		int soundId = SoundPlayer.load(afd);
		return soundId;
	}
	
	/**
	 * Move the last known time of audio end (for purposes of ComAir coordination) forward.
	 * If the last audio ended less than audioDuration ago, the new end is audioDuration after the old end;
	 * if it ended longer ago, the new end is audioDuration from now.
	 * An end time that still lies in the future is left unchanged.
	 * 
	 * @param audioDuration - expected duration of the queued audio, in milliseconds
	 * 
	 */
	synchronized void incrementLastAudioEndDateBySeconds(long audioDuration) {

		// Example: last end 10000, now 10400, duration 1000. The gap of 400 is below 1000, so
		// slush is 600 and the new end is 11000, one duration after the old end. If now were 12000
		// instead, the end would become 13000.
		long currentTime = SystemClock.uptimeMillis();
		long timeIntervalSinceLastAudioEndTime = (currentTime - lastAudioEndTime);
		
		// A negative gap means the stored end is still ahead of now, and it is kept as is.
		if (timeIntervalSinceLastAudioEndTime >= 0) {
			if (timeIntervalSinceLastAudioEndTime < audioDuration) {
				long slush  = (audioDuration - timeIntervalSinceLastAudioEndTime);
				lastAudioEndTime = currentTime + slush;
			}
			else {
				lastAudioEndTime = currentTime + audioDuration;
			}
		}
	}

	
	/**
	 * Queues each code as an MSG_ACTION_CMD, spaced 3 s apart. For example, (864, -1, 869) sends
	 * 864 at 0 ms and 869 at 3000 ms.
	 */
	private void requestToTalk(int... actions) {
		Log.e(TAG, "requestToTalk");
		
		for (int action : actions) {
			Log.e(TAG, "action: " + action);
		}
		
		int delay = 3000;
		int counter = 0;
	
		for (int action : actions) {
			
			// Skipped entries leave the counter unchanged, so they take no time slot.
			if (action == -1) {
				continue;
			}
			
			// pick one of the group songs at random
			if (action == GROUP_SONG_MSG) {
				
				// Math.round(random*3) gives 0..3, so GROUP_SONG_MSG becomes one of 721..724.
				// Because of rounding, 1 and 2 come up twice as often as 0 and 3.
				action += (int) Math.round(Math.random() * 3);
				Log.e(TAG, "Random: " + action);	

			}

			Message msg = this.workflowHandler.obtainMessage(MSG_ACTION_CMD);
			msg.arg1 = action;
			this.workflowHandler.sendMessageDelayed(msg, delay * counter++);
			Log.e(TAG, "msg.arg1: " + msg.arg1 + ", delay: " +  delay + ", counter: " + counter);
		}
		
	}
    
	/**
	 * Starts the workflow and listener HandlerThreads, each with its own Handler, and fixes the
	 * media volume that the ComManager later uses.
	 */
	private void setupComAir() {
        workflowThread = new HandlerThread("ComAirWorkflow");
        workflowThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // never built on a null looper.
        workflowLooper = workflowThread.getLooper();
        workflowHandler = new ComAirWorkflowHandler(workflowLooper,this);
        
        comAirListenerThread = new HandlerThread("comAirListener");
        comAirListenerThread.start();
        comAirListenerLooper = comAirListenerThread.getLooper();
        comAirListenerHandler = new LoggingComAirHandler(comAirListenerLooper);
        // A plain Handler binds to the calling thread's looper, which here is the UI thread that
        // runs onCreate.
        uiHandler = new Handler();
        
        // Set the music stream volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The user's music volume and the maximum are recorded before the stream is set to the
        // fixed index 12; maxAlarmVolume is later passed to ComManager.
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
    	userAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
    }

	
	/**
	 * Runs on the workflow thread, which plays queued sound effects and sends ComAir commands one
	 * after another. It holds the activity weakly, so queued messages do not keep a finished
	 * screen in memory.
	 */
	public static class ComAirWorkflowHandler extends Handler {
        private static final String TAG = ComAirWorkflowHandler.class.getCanonicalName();
        private WeakReference<Sleep> weakActivityRef;
        
        public ComAirWorkflowHandler(Looper looper, Sleep ComAirActivity) {
            super(looper);
            this.weakActivityRef = new WeakReference<Sleep>(ComAirActivity);
        }

        
        @Override
        public void handleMessage(Message msg) {
        	Log.d(TAG, "handleMessage() - what:" + msg.what + " - msg.arg1:" + msg.arg1);	        	
        	
            // Returns null once the activity has been collected, and the message is then dropped.
            Sleep ComAirActivity =  weakActivityRef.get();
            
            // exit if the activity is gone
            if (ComAirActivity == null){
                Log.w(TAG,"null activity reference");
                return;
            }
            

            // skip if comMgr is null
            if (ComAirActivity.comMgr != null) { 
            
            	// The global volume is read before the switch and restored after it, so the 0.75
            	// reduction lasts only for one command.
            	float tempGlobalVol = ComAirActivity.comMgr.getVolumeGlobal();

            	switch (msg.what) {
            	// Scheduled message to talk
            	case MSG_ACTION_CMD:

            		// reduce volume slightly so that comair is not too loud to be recognized by furby
            		ComAirActivity.comMgr.setVolumeGlobal(0.75f * tempGlobalVol);
            		int furbyCmd= msg.arg1;
            		Log.d(TAG,"MSG_SEND_CMD:" + furbyCmd);
            		// Example: a global volume of 1.0 is sent at 0.75 and then set back to 1.0
            		// after the switch.
            		ComAirActivity.comMgr.sendComAirCmd(furbyCmd);
            		break;

            	case MSG_QUIET_CMD:
            		
            		Log.d(TAG,"MSG_START_QUIET, sending 820");
                    ComAirActivity.comMgr.sendComAirCmd(ComAirActivity.QUIET);
            		        
            		break;
            		
            	case MSG_TALK_CMD:
            		ComAirActivity.comMgr.setVolumeGlobal(0.75f * tempGlobalVol);
            		int furbyCmd1= msg.arg1;
            		Log.d(TAG,"MSG_TALK_CMD:" + furbyCmd1);
            		ComAirActivity.comMgr.sendComAirCmd(furbyCmd1);
            		break;
            		
            	// Plays a sound effect on this thread. Like every other case, it is reached only
            	// while comMgr is non-null.
            	case MSG_SFX:
            		Log.d(TAG,"handleMessage() - TEST_MESSAGE: " + SystemClock.uptimeMillis());
                    SoundPlayer.play(msg.arg1);            		
                break;
            		
                // Unknown command type
            	default:
            		Log.e(TAG,"unknown message type");
            		break;
            	}
            	
            	// restore the global volume 
            	ComAirActivity.comMgr.setVolumeGlobal(tempGlobalVol);

            	super.handleMessage(msg);
            } 
        }
        
	}

	
	/**
	 * Background loop that turns sheep sound flags into queued messages. It runs until
	 * setRunningBackgroundAudio(false), then clears the workflow queue.
	 */
	class AudioThread extends AsyncTask<Void, Void, Void> {
		
		private static final int NO_COM_AIR_CODE = -1;


		/**
		 * Milliseconds added to nextQuietTime: first the wait after a toss before the ComAir
		 * command, then the time the command itself is given to transmit.
		 */
		private static final int SHEEPTOSS_DURATION = 2000;
		private static final int COMAIR_TRANSMIT_DURATION = 1500;
		
        public int tempSoundID;
		private Message msg;
		Message backgroundSfxMessage;
		Message baaSfxMessage;
		Message flyingSfxMessage;
		// volatile because cross thread, synced for consistency
		volatile boolean runningBackgroundAudio = true;

		/**
		 * Uptime time at which the next post-toss ComAir command may go out; it only ever moves
		 * forward, so commands never overlap.
		 */
		long nextQuietTime = SystemClock.uptimeMillis();
		
		/**************************/
		/*BackgroundAudio vars*/

		long nextBackgroundPlaybackTime = 0;
		/**************************/
		
    	@Override
    	protected Void doInBackground(Void... params) {

    		// Renames the pool thread so its log lines can be told apart.
    		Thread.currentThread().setName(" -AsyncTask  " + String.valueOf(this.getClass()));
            
    		// Until stopped: queue the sound effects of baaing and flying sheep, the ComAir command
    		// following a sheep toss, and a random background sound whenever the previous one is due

    		while (runningBackgroundAudio) {
    			
                Log.i(TAG, "runningBackgroundAudio LOOP");

                // Each handled flag is reset to NONE, so a baa or a toss produces exactly one
                // message.
                for (int i = 0; i < sleepPenFlingPanel.sheep.length; i++) {

        			switch (sleepPenFlingPanel.sheep[i].getSheepSound()){
        				
        			case BAA:
        				this.baaSfxMessage = workflowHandler.obtainMessage(MSG_SFX);
                    	// Random index in 0..1 for the two baa sounds.
                    	tempSoundID = (int) (baaSoundID.length * Math.random());
            			baaSfxMessage.arg1 = baaSoundID[tempSoundID];
            		    workflowHandler.sendMessage(baaSfxMessage);
            		    
            		    sleepPenFlingPanel.sheep[i].setSheepSound(ShleepItem.SoundEffect.NONE);
            		    
            		    // Moves the shared audio end time forward by 1000 ms for the baa.
            		    incrementLastAudioEndDateBySeconds(1000);

            		    break;
            		    
        			case FLYING:
        				this.flyingSfxMessage = workflowHandler.obtainMessage(MSG_SFX);
                    	tempSoundID = (int) (flyingSoundID.length * Math.random());
            			flyingSfxMessage.arg1 = flyingSoundID[tempSoundID];
            		    workflowHandler.sendMessage(flyingSfxMessage);
            		    
            		    sleepPenFlingPanel.sheep[i].setSheepSound(ShleepItem.SoundEffect.NONE);
            		    
            		   
            		    // calculate offset nextQuietTime (based on previous altered quietTime)
            		    if (nextQuietTime > SystemClock.uptimeMillis() ) {
            		    	// Example with two tosses seen in one pass at time 0: the first sets
            		    	// nextQuietTime to 2000, sends its command then, and moves it to 3500.
            		    	// The second sees 3500 is still ahead, sets it to 5500, sends then,
            		    	// and moves it to 7000.
            		    	nextQuietTime += SHEEPTOSS_DURATION;
            		    } else {
            		    	nextQuietTime = SystemClock.uptimeMillis() + SHEEPTOSS_DURATION;
            		    }
            		    
            		    incrementLastAudioEndDateBySeconds(SHEEPTOSS_DURATION);

    					msg = workflowHandler.obtainMessage(MSG_ACTION_CMD);
    					// The command sent depends on the panel's current sheep count.
    					msg.arg1 = comAirSleepCommands[sleepPenFlingPanel.getSheepInitCount()];
    					workflowHandler.sendMessageAtTime(msg, nextQuietTime);
            		    
            		    // An extra 1800 ms is added to the audio end time for the ComAir
            		    // transmission.
            		    incrementLastAudioEndDateBySeconds(1800);
            			
            			if (nextQuietTime > SystemClock.uptimeMillis() ) {
    		    	    	nextQuietTime += COMAIR_TRANSMIT_DURATION; // incr the wait
            			} else {
            				nextQuietTime = SystemClock.uptimeMillis() + COMAIR_TRANSMIT_DURATION; // incr the wait
            			}
            			
        			// FLYING falls through to here, and this case only breaks.
        			default:
        				break;
        				
        			}
        			
    				// Play a random background sfx at current time + 8s if nextPlaybackTime < current time
    				if (nextBackgroundPlaybackTime < SystemClock.uptimeMillis())
    				{
    					// Runs whenever the last scheduled background sound is already due. It
    					// queues another 8 s ahead, so at most one is normally waiting.
    					this.backgroundSfxMessage = workflowHandler.obtainMessage(MSG_SFX);
                    	tempSoundID = (int) (bgSoundID.length * Math.random());
            			backgroundSfxMessage.arg1 = bgSoundID[tempSoundID];
            		    workflowHandler.sendMessageDelayed(backgroundSfxMessage, BACKGROUND_AUDIO_INTERVAL);
            		    // getWhen is the uptime time the message is due, which is on the same
            		    // clock as the comparison above.
            		    nextBackgroundPlaybackTime = backgroundSfxMessage.getWhen();
    				}
    			}
                
                    
                try {
					// A 100 ms pause between passes keeps the polling from spinning the CPU.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                
    		}
    		
    		// clean up pending messages
    		workflowHandler.removeMessages(MSG_ACTION_CMD);  	// ComAir MSG
    		// Pending sounds and commands are removed once the loop ends, so none play after the
    		// screen is paused.
    		workflowHandler.removeMessages(MSG_SFX); 			// Sound effect msg
    		workflowHandler.removeMessages(MSG_QUIET_CMD);  	// Quiet msg
    		workflowHandler.removeMessages(MSG_TALK_CMD);  	// Talk msg
    		
    		Log.i(TAG, "doInBackground() - workflowHandler.hasMessages(MSG_SFX): " + workflowHandler.hasMessages(MSG_SFX));
    		Log.i(TAG, "doInBackground() - workflowHandler.hasMessages(MSG_ACTION_CMD): " + workflowHandler.hasMessages(MSG_ACTION_CMD));
    		Log.i(TAG, "doInBackground() - workflowHandler.hasMessages(MSG_QUIET_CMD): " + workflowHandler.hasMessages(MSG_QUIET_CMD));
    		Log.i(TAG, "doInBackground() - workflowHandler.hasMessages(MSG_TALK_CMD): " + workflowHandler.hasMessages(MSG_TALK_CMD));
    		Log.i(TAG, "doInBackground() - this.isRunningBackgroundAudio(): " + this.isRunningBackgroundAudio());
    		Log.i(TAG, "doInBackground() - threadBackgroundAudio.isRunningBackgroundAudio(): " + this.isRunningBackgroundAudio());
    		Log.i(TAG, "doInBackground() - threadBackgroundAudio.getStatus(): " + this.getStatus());

    		return null;
    		
    	}

    	@Override
    	protected void onCancelled() {
    		// Logging only; the loop is stopped through the running flag, not through cancel.
    		Log.i(TAG, "onCancelled() - ENTERED");
    		Log.i(TAG, "onCancelled() - threadBackgroundAudio.isRunningBackgroundAudio(): " + threadBackgroundAudio.isRunningBackgroundAudio());
    		Log.i(TAG, "onCancelled() - threadBackgroundAudio.getStatus(): " + threadBackgroundAudio.getStatus());
    	}
    	@Override
    	protected void onPostExecute(final Void unused){
    		
    		Log.i(TAG, "onPostExecute() - ENTERED");
    		// Runs on the UI thread after the loop returns and drops the references to the last
    		// messages.
    		msg = null;
    		baaSfxMessage = null;
    		backgroundSfxMessage = null;
    		flyingSfxMessage = null;
    		
    		super.onPostExecute(unused);
    	}
    	
    	protected boolean isRunningBackgroundAudio() {
    		return runningBackgroundAudio;
    	}
    	
    	protected void setRunningBackgroundAudio(boolean tempBoolean) {
    		// Locking makes the write and its log line atomic with respect to other synchronized
    		// calls; the field is volatile, so the loop thread sees the change on its next check.
    		synchronized(this) {
    			runningBackgroundAudio = tempBoolean;
        		Logger.log(TAG, "setRunningBackgroundAudio() - this.runningBackgroundAudio: " + runningBackgroundAudio);
    		}
    	}
    	
    	protected synchronized void UpdateBackgroundAudioSchedule(long nextPlaybackTime){
    		
    		long currentTime = SystemClock.uptimeMillis();
    		
    		if (nextPlaybackTime < currentTime)
    		{
    			long scheduledTime = currentTime + Sleep.BACKGROUND_AUDIO_INTERVAL;
    		}
    		
    	}
    	
	}
	

	@Override
	public void unbindDrawables(View view) {
		
		// Detaches the background drawable's callback, then recurses into each child. Children are
		// removed only after the loop, so the indices stay valid while it runs.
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
	
	@Override
	public int getLanguage() {
		// Reads the "lang" preference; a missing key gives 0.
		SharedPreferences appData = this.getSharedPreferences("global", MODE_PRIVATE);
		int lang;
		if (appData != null) {
			lang = appData.getInt("lang", 0);  
		} else {
			lang = 0; // Default to english
		}
		return lang;
	}
	
	public void loadLocalizedMenu(int language) {
		
		String [] tempArray2;
		String [] tempArray3;
		// Codes 0..16 each choose a matching pair of _xx arrays, and any other value falls back to
		// the _en arrays.
		switch (language) {
		case 0:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_en);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_en);
			break;
		case 1:
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_fr);
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_fr);
			break;
		case 2:
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_cn);
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_cn);
			break;
		case 3:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_ja);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_ja);
			break;
		case 4:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_es);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_es);
			break;
		case 5:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_de);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_de);
			break;
		case 6:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_nl);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_nl);
			break;
		case 7:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_ru);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_ru);
			break;
		case 8:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_ko);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_ko);
			break;
		case 9:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_da);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_da);
			break;
		case 10:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_fi);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_fi);
			break;
		case 11:
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_nb);
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_nb);
			break;
		case 12:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_sv);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_sv);
			break;
		case 13:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_pl);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_pl);
			break;
		case 14:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_tr);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_tr);
			break;
		case 15:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_pt);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_pt);
			break;
		case 16:
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_it);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_it);
			break;
		default: 
			tempArray2 = this.getResources().getStringArray(R.array.learn_more_sleep_en);
			tempArray3 = this.getResources().getStringArray(R.array.global_buttons_en);
			break;
		}
		// Button strings are added first and learn-more strings second, so a key present in both
		// keeps the learn-more text.
		for (int i = 0; i < tempArray3.length; i++){	
			populateHash(tempArray3[i]);
		}
		for (int i = 0; i < tempArray2.length; i++){	
			populateHash(tempArray2[i]);
		}
	}
	
	private void populateHash(String localizationTextString) {		
		// Entries have the form "KEY|text", for example "GLOBAL_CONTINUE_BTN|Continue". An entry
		// ending in '|' has no text and is skipped, since split would drop the empty trailing
		// part. Every entry must be non-empty and contain a '|'.
		if (localizationTextString.charAt(localizationTextString.length() - 1) != '|')
		{
			// split takes a regular expression, so the pipe is escaped; any text after a second
			// '|' is ignored.
			String [] tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
			
			Log.e(TAG, "tempLine[]: " + tempLine[0] + ", " +tempLine[1]);
		}
	}

}
