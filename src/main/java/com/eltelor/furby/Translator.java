/*
 * Runs the translator screen. It records audio through ComAirWrapper to receive numeric commands,
 * replies with encoded tones, and shows each recognised phrase as a pair of tappable text buttons.
 * onCreate loads the phrase table and localized strings and builds the views. onWindowFocusChanged
 * sizes every view as a fraction of deviceWidth and then sets isLoaded, which SplashTimer waits
 * for before it removes the loading splash. StateThread is a background loop that branches on
 * stateMode (HANDSHAKE, ANIMATE, HANDSHAKE_705, TRANSLATE); its Handler passes it received
 * commands and audio levels, and it posts setTranslatorOn and addButton back to the UI thread.
 */
package com.eltelor.furby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import tortenia.com.GPLib.ComAirWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends MasterActivity. deviceWidth, deviceHeight, contentArea, scrollMenu, translatorButton,
 * audioManager, maxAlarmVolume, isClosed and callIntent are not declared here, so they are
 * inherited. setState, unbindDrawables and the global*Click handlers override superclass methods.
 */
public class Translator extends MasterActivity {

	public static final String TAG = Translator.class.getSimpleName();

	RelativeLayout translatorLayout;
	ImageView background;
	ScrollView scrollArea;
	ScrollView scrollAreaTemp;
	ImageView scrollBackground;
	TableLayout scrollTable;
	TableLayout scrollTableTemp;
	ProgressBar progressCircle;
	AudioMeter meter;
	ImageView beakView;
	ImageView furbyIcon;
	ImageView light1;
	ImageView light2;
	ImageView light3;
	ImageView light4;
	ImageView themeIcon01;
	ImageView themeIcon02;
	ImageView themeIcon03;
	int theme;
	int icon1w;
	int icon1h;
	/**
	 * Values of stateMode. StateThread's loop reads stateMode on every pass, so a setState call
	 * from either thread picks the branch taken on the next pass.
	 */
	static final int HANDSHAKE = 0;
	static final int ANIMATE = 1;
	static final int HANDSHAKE_705 = 2;
	static final int TRANSLATE = 3;
	int stateMode = HANDSHAKE;
	/**
	 * When true, onResume goes straight to TRANSLATE and both handshake states are skipped.
	 */
	boolean debug = false;
	boolean handshakeSuccess = false;
	/**
	 * Starts false and handshake705StartTime starts at 0. On the first HANDSHAKE_705 pass the
	 * elapsed time is already over 5000 ms, so this flag becomes true and the command is sent on
	 * the second pass.
	 */
	boolean firstTimeInHandshake705 = false;
	long handshake705StartTime = 0;
	/**
	 * Becomes true only when the opening beak animation reaches its last frame. setTranslatorOff
	 * uses it to choose between playing the closing animation first and navigating at once.
	 */
	boolean translatorIsOn = false;
	/**
	 * Peak sample of the latest audio buffer. The Handler writes it and a UI runnable passes it to
	 * meter.
	 */
	int currentLevel;
	/**
	 * Height of the newest phrase row, measured in addButton's layout listener and used to enlarge
	 * and slide the scroll area.
	 */
	int currentButtonHeight;
	MediaPlayer mp;
	/**
	 * Code from getScreenSize: 1 x-large, 2 large, 3 normal, 4 small, 0 unknown. The alert and
	 * error text sizes are chosen from it.
	 */
	int screenSize;
	/**
	 * Volatile because SplashTimer polls it on a background thread while onWindowFocusChanged sets
	 * it on the UI thread.
	 */
	volatile boolean isLoaded;
	/**
	 * Index 0 to 16 read from preferences. It selects both the phrase array and the alert text
	 * array, and only 0 gets the second audio track.
	 */
	int language;
	TextView alert1Title;
	TextView alert1Text;
	TextView alert2Title;
	TextView alert2Text1;
	TextView alert2Text2;
	TextView alert2Text3;
	ImageView splashImage;
	ImageView helpImage;
	RelativeLayout helpWrapper;
	private RelativeLayout errorWrapper;
	TextView calibratingText;
	/**
	 * Created once in onResume and stopped in onPause and onDestroy.
	 */
	StateThread stateThread;
	int wobbleStopId;
	/**
	 * Set in onPause and onDestroy. SplashTimer's UI runnable checks it, and
	 * StateThread.onPreExecute checks it so that it starts no decoder.
	 */
	boolean isDestroyed = false;
	StateListDrawable selectedButton;
	/**
	 * Filled in onWindowFocusChanged. addButton enlarges the scroll area relative to these values,
	 * and checkMarginAnimationEnded restores them.
	 */
	int defaultScrollHeight;
	int defaultScrollMargin;
	Typeface fontHel;


	/**
	 * Phrase entries keyed by numeric id. The state loop treats a received command as a phrase
	 * only if it is a key here.
	 */
	HashMap<Integer,TranslatorObject> translatorHash;
	/**
	 * Maps keys such as TRANSLATOR_CALIBRATING to display text for the current language.
	 */
	HashMap<String, String> localizedText;
	ArrayList<Button> buttonList;

    public void onCreate(Bundle savedInstanceState) {
        
    	// Window features must be requested before setContentView. The platform rejects a feature
    	// request made after content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        
        setContentView(R.layout.master_layout);
        
        // super.onCreate runs after setContentView. The inherited views used below
        // (translatorButton, contentArea, scrollMenu) are touched only after this call.
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        buttonList = new ArrayList<Button>();
        translatorHash = new HashMap<Integer, TranslatorObject>();
        localizedText = new HashMap<String, String>();
        
        // language must be set before loadTranslatorData, which reads the field instead of taking
        // a parameter.
        language = getLanguage();
        theme = getCurrentTheme();
        
        loadTranslatorData();
        loadLocalizedText(language);
        fontHel = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
        
	   	// A StateListDrawable whose only entry has an empty state set, so it matches every state.
	   	// The glow image is shown on translatorButton regardless of press state.
	   	StateListDrawable selectedButton = new StateListDrawable();	
	   	
	   	Drawable drawable = (Drawable) getResources().getDrawable(R.drawable.global_btn_2_glow);
	   	
	   	selectedButton.addState(new int[] {}, drawable);
        translatorButton.setImageDrawable(selectedButton);
	   	
        
        
        // The translator layout is inflated without a parent and added to contentArea. The
        // findViewById calls below find its views only because it is attached here first.
        View v = getLayoutInflater().inflate(R.layout.translator_layout, null);
        
        contentArea.addView(v);
        
        translatorLayout = (RelativeLayout)findViewById(R.id.translatorLayout);
        
        // The bottom menu stays hidden until SplashTimer reveals it together with the rest of the
        // screen.
        scrollMenu.setVisibility(View.INVISIBLE);
        
        
        splashImage = (ImageView)findViewById(R.id.splashImage);
        
        progressCircle = (ProgressBar)findViewById(R.id.progressCircle);
        
        splashImage.setBackgroundResource(R.drawable.loading_2);
        
        
        background = (ImageView) findViewById(R.id.translatorBackground);
                
        
	    //background image	    
	    contentArea.getLayoutParams().width = deviceWidth;
	    // Background area is 1.5 times the device width, e.g. 720 becomes 1080 px tall.
	    contentArea.getLayoutParams().height = (int) (deviceWidth * 1.5);
	    
	    background.getLayoutParams().width = deviceWidth;
	    background.getLayoutParams().height = (int) (deviceWidth * 1.5);
	    background.setMaxHeight((int) (deviceWidth * 1.5));
	    background.setMaxWidth(deviceWidth);
	    
	    beakView = (ImageView) findViewById(R.id.beakView);
	    beakView.setImageBitmap(null);    
	    // beak_animation is set as the background, so setTranslatorOn and setTranslatorOff can
	    // cast getBackground() to AnimationDrawable.
	    beakView.setBackgroundResource(R.anim.beak_animation);
	   
	    
	    scrollBackground = (ImageView)findViewById(R.id.scrollBackground);
	    
	   	drawable = (Drawable) getResources().getDrawable(R.drawable.translator_greybox);
	   	scrollBackground.setBackgroundDrawable(drawable);
	   	
	   	scrollArea = (ScrollView)findViewById(R.id.scrollArea);
	    scrollAreaTemp = (ScrollView)findViewById(R.id.scrollAreaTemp);
	    // Top padding is 4% of width, e.g. 720 gives 28 px above the first row.
	    scrollArea.setPadding(0, (int) (deviceWidth * 0.04),0, 0);
	    
    
	    // Theme icons are looked up only when theme is not -1. getCurrentTheme defaults to 0, so
	    // -1 can only come from a stored value. onWindowFocusChanged and onDestroy check the same
	    // condition.
	    if(theme!=-1)
	    {
	    	themeIcon01 = (ImageView)findViewById(R.id.themeIcon1);
	    	themeIcon02 = (ImageView)findViewById(R.id.themeIcon2);    	
	    	themeIcon03 = (ImageView)findViewById(R.id.themeIcon3);
	    }
	    
	    
	    
	    light1 = (ImageView)findViewById(R.id.blueLight1);
	    light2 = (ImageView)findViewById(R.id.blueLight2);
	    light3 = (ImageView)findViewById(R.id.blueLight3);
	    light4 = (ImageView)findViewById(R.id.blueLight4);
	    
	    // The four lights stay hidden until a handshake succeeds. setTranslatorOn shows them and
	    // setTranslatorOff hides them again.
	    light1.setVisibility(View.INVISIBLE);
	    light2.setVisibility(View.INVISIBLE);
	    light3.setVisibility(View.INVISIBLE);
	    light4.setVisibility(View.INVISIBLE);
	    
	    furbyIcon = (ImageView)findViewById(R.id.furbyIcon);
	    
	    scrollTable = (TableLayout)findViewById(R.id.scrollTable);
	    scrollTableTemp = (TableLayout)findViewById(R.id.scrollTableTemp);
	    
	   
	    screenSize = getScreenSize();
	    	    
	    meter = (AudioMeter)findViewById(R.id.audioMeter);
	    // Same fractions as the beakView params in onWindowFocusChanged, so the meter covers the
	    // beak area. For a width of 720 it is 284 by 283 px.
	    meter.setDimensions((int) (deviceWidth * 0.3953), (int) (deviceWidth * 0.3937));
	    
	    // A second glow drawable that replaces the one set on translatorButton above.
	    final StateListDrawable selectedButton1 = new StateListDrawable();	
	   	
	   	drawable = (Drawable) getResources().getDrawable(R.drawable.global_btn_2_glow);
	   	
	   	selectedButton1.addState(new int[] {}, drawable);
      
        translatorButton.setImageDrawable(selectedButton1);
	      
	    helpImage = (ImageView)findViewById(R.id.translatorHelp);
	    helpWrapper = (RelativeLayout) findViewById(R.id.helpWrapper);
	    alert1Title = (TextView) findViewById(R.id.alert1Title);
	    alert1Text = (TextView) findViewById(R.id.alert1Text);
	    alert2Title = (TextView) findViewById(R.id.alert2Title);
	    alert2Text1 = (TextView) findViewById(R.id.alert2Text1);
	    alert2Text2 = (TextView) findViewById(R.id.alert2Text2);
	    alert2Text3 = (TextView) findViewById(R.id.alert2Text3);
	   
	    // The help box stays gone until displayHelpAnimation shows it after the fourth handshake
	    // timeout.
	    helpWrapper.setVisibility(View.GONE); 
	    // false until onWindowFocusChanged has sized every view. The splash stays up until then.
	    isLoaded = false;
	    
	    // SplashTimer waits off the UI thread and removes the splash once at least one second has
	    // passed and isLoaded is true.
	    new SplashTimer().execute();
	   
    }
    
    //-----------------------------------events-----------------------------//
    
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()");
       
     // create and run thread for incoming messages
		if( stateThread == null )
		{
			// A thread is created only when none exists, so a repeated onResume does not start a
			// second decoder and loop.
			stateThread = new StateThread();
			stateThread.execute();
		}
		
		// The state is reset on every resume. Normally the loop begins with the handshake; debug
		// jumps straight to phrase listening.
		if(debug == true)
		{
			setState(TRANSLATE);
		}
		else
		{
			setState(HANDSHAKE);
		}
		
		//start furby icon animation
		furbyIcon.setVisibility(View.VISIBLE);
		// Fades from 0 to 1 in one second, then reverses, forever. The icon pulses until
		// setTranslatorOn clears the animation.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
	    fadeIn.setRepeatMode(Animation.REVERSE);	   
	    fadeIn.setRepeatCount(Animation.INFINITE);
	    fadeIn.setDuration(1000);
	    furbyIcon.startAnimation(fadeIn);
	    
	    // The calibrating line is added only to an empty table, so phrase rows already shown are
	    // never mixed with it. setTranslatorOn removes it again.
	    if(scrollTable.getChildCount() == 0 )
	    {
	    	//add initial calibrating text GUI
		    calibratingText = new TextView(this);
		    
		    calibratingText.setText(localizedText.get("TRANSLATOR_CALIBRATING"));
		    calibratingText.setTextSize(26);
		    calibratingText.setTextColor(Color.DKGRAY);
		    
		    // The text slides from x = deviceWidth to x = -deviceWidth/2 every 4 seconds, e.g.
		    // from 720 to -360 on a 720-px screen.
		    TranslateAnimation scrolling = new TranslateAnimation(deviceWidth, 0 - (deviceWidth/2),0,0);    	
			
			scrolling.setDuration(4000);
			scrolling.setRepeatCount(Animation.INFINITE);
	
			scrollTable.addView(calibratingText);
			
			calibratingText.startAnimation(scrolling);
	    }
    }//END onResume   

    protected void onPause() {
        super.onPause();
        // Setting isDestroyed here makes a SplashTimer runnable that is still pending return
        // without touching views.
        isDestroyed = true;
        
        if(mp !=null)
		{
	    	stopMediaPlayer();       	  	
		}
        
        Log.i(TAG, "on pause");
        // Recording is stopped before the loop flag is cleared. Both changes are made under the
        // thread object's monitor, which setRunning also takes.
        if (stateThread.recording)
		{
			stateThread.running = false;
			
			synchronized(stateThread){
				stateThread.setRecord(false );
			}	
		}
		
		if( stateThread != null )
		{
			synchronized(stateThread){
				stateThread.setRunning(false);
			}	
		}	
        
        // The help box and the first alert are hidden so they are not left showing.
        helpWrapper.setVisibility(View.GONE);
		alert1Title.setVisibility(View.GONE);
		alert1Text.setVisibility(View.GONE);
         
        // finish() runs on every pause, so leaving this screen always ends the activity and leads
        // to onDestroy.
        finish();
    }//END onPause   
    
    /**
     * Walks the tree depth first. It clears each background's callback so the drawables stop
     * referring back to their views. Each group's children are removed only after all of them have
     * been visited.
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

    protected void onDestroy() {
    	Log.e(TAG, "translator onDestroy");
    	
       
        isDestroyed = true;
        if (stateThread != null) {
	        Log.e("COMAIR", "onDestroy -- stateThread != null");
        	// cancel(true) interrupts the worker thread. A Thread.sleep in progress then throws
        	// InterruptedException, which the loop catches and prints. Clearing running and the
        	// isCancelled check both make the loop exit on its next pass.
        	synchronized (stateThread) {
        		stateThread.cancel(true);
	        	stateThread.running = false;
			}
        }
        
        
        if(splashImage!=null)
        {
        	 // Drawables are detached before the fields are nulled, so the images can be freed.
        	 // checkIfAnimationDone stops polling once beakView is null.
        	 splashImage.setBackgroundDrawable(null);
        	 splashImage = null;
        }
        
        progressCircle = null;
       
        if(background.getBackground() != null)
        {
        	background.getBackground().setCallback(null);
        }
       
        background.setImageDrawable(null);
        background.setBackgroundDrawable(null);
        background = null;
        
        beakView.setBackgroundDrawable(null);
        beakView = null;
       
        light1.setBackgroundDrawable(null);
        light1 = null;
        
        light2.setBackgroundDrawable(null);
        light2 = null;
        
        light3.setBackgroundDrawable(null);
        light3 = null;
       
        light4.setBackgroundDrawable(null);
        light4 = null;
        
        scrollBackground.setBackgroundDrawable(null);
        scrollBackground = null;
        
        if(themeIcon01 != null)
        {
        	themeIcon01.setBackgroundDrawable(null);
        	themeIcon01 = null;
        }
        
       if(themeIcon02 != null)
        {
        	themeIcon02.setBackgroundDrawable(null);
        	themeIcon02 = null;
        }
        
        if(themeIcon03 != null)
        {
        	themeIcon03.setBackgroundDrawable(null);
        	themeIcon03 = null;
        }
        
        
        // The whole translator layout is unbound before the collections are cleared and the
        // inherited contentArea is emptied.
        unbindDrawables(findViewById(R.id.translatorLayout));
        
		buttonList.clear();
		buttonList = null;
	    translatorHash.clear();
		translatorHash = null;
		localizedText.clear();	
	    localizedText = null;
	    
	    scrollArea.removeAllViews();
	    scrollArea.clearDisappearingChildren();
	    
	    scrollAreaTemp.removeAllViews();
	    scrollAreaTemp.clearDisappearingChildren();
	    
	   unbindDrawables(contentArea);
   	
	    contentArea.removeAllViews();
	    contentArea.clearDisappearingChildren();
	    
		// Requests a garbage collection once every reference above is released, then lets
		// MasterActivity finish its own teardown.
		System.gc();
        
	    super.onDestroy();
		
		
	}

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
	 // Runs on every focus change, not just the first. Each time it picks theme icons at random
	 // again and rebuilds every layout param from deviceWidth.
	 if(theme!=-1)
	 {
		 getThemeDrawables();
	 }  
	   
	// For a width of 720 the beak is 284 by 283 px, placed 327 px from the left and 136 px from
	// the top.
	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.3953), (int) (deviceWidth * 0.3937));
	params1.setMargins((int) (deviceWidth * 0.455), (int) (deviceWidth * .19),0,0);    	
	beakView.setLayoutParams(params1);
	
	
	// Default scroll position: for a width of 720 the top margin is 523 and the height is 411.
	// addButton and checkMarginAnimationEnded both work relative to these values.
	defaultScrollMargin = (int) (deviceWidth * .727);
	defaultScrollHeight = (int) (deviceWidth * .5715);
	
	// scrollArea and scrollBackground get the same rectangle, so the grey box always sits exactly
	// behind the phrase table.
	RelativeLayout.LayoutParams scrollAreaParams = new RelativeLayout.LayoutParams((int) (deviceWidth * .9617), defaultScrollHeight);    	    
    scrollAreaParams.setMargins((int) (deviceWidth * .0175), defaultScrollMargin, 0, 0);        
    scrollArea.setLayoutParams(scrollAreaParams);
    
    RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams((int) (deviceWidth * .9617), (int) (deviceWidth * .5715));    	    
    params11.setMargins((int) (deviceWidth * .0175), (int) (deviceWidth * .727), 0, 0);        
    scrollBackground.setLayoutParams(params11);
    
    // Each light is a square of 4.06% of the width (29 px at 720). Only its margins differ below.
    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (deviceWidth * .0406), (int) (deviceWidth * .0406));    	    
    params2.setMargins((int) (deviceWidth * .155), (int) (deviceWidth * .13125),0,0);    	
	light1.setLayoutParams(params2);
	
	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (deviceWidth * .0406), (int) (deviceWidth * .0406));    	    
    params3.setMargins((int) (deviceWidth * .930), (int) (deviceWidth * .09125),0,0);    	
	light2.setLayoutParams(params3);
	
	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (deviceWidth * .0406), (int) (deviceWidth * .0406));    	    
    params4.setMargins((int) (deviceWidth * .14725), (int) (deviceWidth * .51750),0,0);    	
	light3.setLayoutParams(params4);
	
	
	RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) (deviceWidth * .0406), (int) (deviceWidth * .0406));    	    
    params5.setMargins((int) (deviceWidth * .92125), (int) (deviceWidth * .65),0,0);    	
	light4.setLayoutParams(params5);
	
	RelativeLayout.LayoutParams furbyIconParams = new RelativeLayout.LayoutParams((int) (deviceWidth * .165), (int) (deviceWidth * .165));    	    
	furbyIconParams.setMargins((int) (deviceWidth * .2775), (int) (deviceWidth * .17),0,0);    	
	furbyIcon.setLayoutParams(furbyIconParams);
	
	// The help box is 72.34% by 63.43% of the width (520 by 456 px at 720). displayErrorAnimation
	// uses the same size.
	int helpImageWidth = (int) (deviceWidth * .7234);
	int helpImageHeight = (int) (deviceWidth * .6343);
		
	helpImage.getLayoutParams().width = helpImageWidth;
	helpImage.getLayoutParams().height = helpImageHeight;
	
	RelativeLayout.LayoutParams helpWrapParams = new RelativeLayout.LayoutParams(helpImageWidth, helpImageHeight);
	helpWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	helpWrapper.setLayoutParams(helpWrapParams);
	
	RelativeLayout.LayoutParams alert1TitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (deviceWidth * 0.1171));
	alert1TitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	alert1TitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	alert1Title.setLayoutParams(alert1TitleParams); 
	
	alert1Title.setText(localizedText.get("TRANSLATOR_ALERT1_TITLE"));
	alert1Title.setTypeface(fontHel);
	alert1Title.setTextColor(Color.WHITE);
	alert1Title.setGravity(Gravity.CENTER);
    alert1Title.setVisibility(View.GONE);
    
    RelativeLayout.LayoutParams alert1TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (deviceWidth * 0.1562));
    alert1TextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    alert1TextParams.setMargins(0, (int) (deviceWidth * 0.125),0, 0);
    alert1Text.setLayoutParams(alert1TextParams); 
	
	alert1Text.setText(localizedText.get("TRANSLATOR_ALERT1_TEXT1"));
	alert1Text.setTypeface(fontHel);
	alert1Text.setTextColor(Color.WHITE);
	alert1Text.setGravity(Gravity.CENTER);
    alert1Text.setVisibility(View.GONE);	
    alert1Text.setSingleLine(false);
    
    RelativeLayout.LayoutParams alert2TitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (deviceWidth * 0.1171));
	alert2TitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	alert2TitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	alert2Title.setLayoutParams(alert2TitleParams); 

	alert2Title.setText(localizedText.get("TRANSLATOR_ALERT2_TITLE"));
	alert2Title.setTypeface(fontHel);
	alert2Title.setTextColor(Color.WHITE);
	alert2Title.setGravity(Gravity.CENTER);
    alert2Title.setVisibility(View.GONE);

    RelativeLayout.LayoutParams alert2Text1Params = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.5468), (int) (deviceWidth * 0.1406));    	    
    alert2Text1.setLayoutParams(alert2Text1Params);
    
    // The margins are changed on the params object after it is attached. Setting the params again
    // makes the view request a layout with the new margins.
    alert2Text1Params.setMargins((int) (deviceWidth * 0.13), (int) (deviceWidth * 0.0945), 0, 0);
    alert2Text1.setLayoutParams(alert2Text1Params);
    
	alert2Text1.setText(localizedText.get("TRANSLATOR_ALERT2_TEXT1"));
	alert2Text1.setTypeface(fontHel);
	alert2Text1.setTextColor(Color.WHITE);
	alert2Text1.setGravity(Gravity.CENTER_VERTICAL);
    alert2Text1.setVisibility(View.GONE);	
    
    RelativeLayout.LayoutParams alert2Text2Params = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.5468), (int) (deviceWidth * 0.1406));    	    
	alert2Text2.setLayoutParams(alert2Text2Params);
    alert2Text2Params.setMargins((int) (deviceWidth * 0.13), (int) (deviceWidth * 0.2421), 0, 0);
    alert2Text2.setLayoutParams(alert2Text2Params);
    
	alert2Text2.setText(localizedText.get("TRANSLATOR_ALERT2_TEXT2"));
	alert2Text2.setTypeface(fontHel);
	alert2Text2.setTextColor(Color.WHITE);
	alert2Text2.setGravity(Gravity.CENTER_VERTICAL);
    alert2Text2.setVisibility(View.GONE);	
    
    RelativeLayout.LayoutParams alert2Text3Params = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.5468), (int) (deviceWidth * 0.1406));    	    
    alert2Text3.setLayoutParams(alert2Text3Params);
    alert2Text3Params.setMargins((int) (deviceWidth * 0.13), (int) (deviceWidth * 0.3828),0,0);
    alert2Text3.setLayoutParams(alert2Text3Params);
    
	alert2Text3.setText(localizedText.get("TRANSLATOR_ALERT2_TEXT3"));
	alert2Text3.setTypeface(fontHel);
	alert2Text3.setTextColor(Color.WHITE);
	alert2Text3.setGravity(Gravity.CENTER_VERTICAL);
    alert2Text3.setVisibility(View.GONE);	
    
	Log.e(TAG, "screen size in windowchange is: " + screenSize);
    	
	// Text sizes come from the screenSize code. Code 1 gets 36/30, code 2 gets 18/14, and codes 3,
	// 4 and 0 all get 14/12.
	if(screenSize == 1)
	{
		Log.e(TAG, "screen size is 1");
		
		alert1Title.setTextSize(36);
		alert1Text.setTextSize(30);
		alert2Title.setTextSize(36);
		alert2Text1.setTextSize(30);
		alert2Text2.setTextSize(30);
		alert2Text3.setTextSize(30);
	}
	else if(screenSize == 2)
	{
		Log.e(TAG, "screen size is 2");
		alert1Title.setTextSize(18);
		alert1Text.setTextSize(14);
		alert2Title.setTextSize(18);
		alert2Text1.setTextSize(14);
		alert2Text2.setTextSize(14);
		alert2Text3.setTextSize(14);
	}
	else if(screenSize == 3)
	{
		Log.e(TAG, "screen size is 3");
		alert1Title.setTextSize(14);
		alert1Text.setTextSize(12);
		alert2Title.setTextSize(14);
		alert2Text1.setTextSize(12);
		alert2Text2.setTextSize(12);
		alert2Text3.setTextSize(12);
	}
	else
	{
		Log.e(TAG, "screen size is unknown");
		alert1Title.setTextSize(14);
		alert1Text.setTextSize(12);
		alert2Title.setTextSize(14);
		alert2Text1.setTextSize(12);
		alert2Text2.setTextSize(12);
		alert2Text3.setTextSize(12);
	}
	
	// The meter uses the beak's rectangle, so the level display and the beak animation overlap.
	RelativeLayout.LayoutParams meterParams = new RelativeLayout.LayoutParams((int) (deviceWidth * 0.3953), (int) (deviceWidth * 0.3937));    	    
	meterParams.setMargins((int) (deviceWidth * .455), (int) (deviceWidth * .19),0,0);    	
	meter.setLayoutParams(meterParams);
    
	// Set last, so SplashTimer reveals the screen only after every view above has its final size.
	isLoaded = true;
    	
   }
	
	/**
	 * Builds an error overlay the size of the help box: an image layer, a title, and an inner
	 * wrapper holding the message. It is added to translatorLayout and positioned with
	 * DisplayUtil.placeItem using 0.5 for all four fractions. Text sizes follow the same
	 * screenSize codes as the alerts.
	 */
	public void displayErrorAnimation()
    {	
    	ImageView errorImage = new ImageView(this);
    	errorImage.setImageDrawable(getResources().getDrawable(R.drawable.errorwindow));
    	
    	int helpImageWidth = (int) (deviceWidth * .7234);
    	int helpImageHeight = (int) (deviceWidth * .6343);
    	
    	errorWrapper = new RelativeLayout(this);
    	RelativeLayout.LayoutParams errorWrapParams = new RelativeLayout.LayoutParams(helpImageWidth, helpImageHeight);
    	errorWrapper.setLayoutParams(errorWrapParams);
    	
    	errorWrapper.addView(errorImage);
    	
    	RelativeLayout textViewWrapper = new RelativeLayout(this);
    	textViewWrapper.setLayoutParams(errorWrapParams);
    	
    	errorWrapper.addView(textViewWrapper);
    	
    	TextView errorTitle = new TextView(this);
    	
    	errorTitle.setText(localizedText.get("ERRORWINDOW_TITLE"));
    	errorTitle.setText("TEMP");
    	errorTitle.setTypeface(fontHel);
    	errorTitle.setTextColor(Color.WHITE);
    	errorTitle.setGravity(Gravity.CENTER);
    	
	    
    	TextView errorMsg = new TextView(this);
    	
    	errorMsg.setText("TEMP MESSAGE TEMP MESSAGE TEMP MESSAGE TEMP MESSAGE");
    	errorMsg.setTypeface(fontHel);
    	errorMsg.setTextColor(Color.WHITE);
    	errorMsg.setGravity(Gravity.CENTER);
    	errorMsg.setSingleLine(false);
    	
    	errorWrapper.addView(errorTitle);
    	textViewWrapper.addView(errorMsg);
    	
    	translatorLayout.addView(errorWrapper);
    	
    	DisplayUtil.placeItem(errorWrapper,translatorLayout,0.5,0.5,0.5,0.5,this);
    	
    	DisplayUtil.placeItem(textViewWrapper,translatorLayout,0.5,0.5,0.5,0.5,this);
    	
	    if (screenSize ==1)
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
    	
    }
   
    public void getThemeDrawables()
	{
    	// Reads the theme again from preferences. Theme 0 and any unknown value hide the three
    	// icons; themes 1 to 5 choose random images and then size them with setThemeLayout.
    	theme = getCurrentTheme();
    	int returnedDrawable1;
    	Drawable drawable;
    	int returnedDrawable2;
    	
	   	switch(theme)
		{	
			case 0:			
			{
				themeIcon01.setVisibility(View.GONE);
				themeIcon02.setVisibility(View.GONE);    	
				themeIcon03.setVisibility(View.GONE);				
				break;
			}
			
			case 1:
			{
				int[] holidays01 = new int[3];
				
				holidays01[0] = R.drawable.translator_holidays_01_01;
				holidays01[1] = R.drawable.translator_holidays_01_02;
				holidays01[2] = R.drawable.translator_holidays_01_03;
				
				int[] holidays02 = new int[3];
				
				holidays02[0] = R.drawable.translator_holidays_02_01;
				holidays02[1] = R.drawable.translator_holidays_02_02;
				holidays02[2] = R.drawable.translator_holidays_02_03;
				
				// Math.round(random * 2) gives 0 for [0, 0.25), 1 for [0.25, 0.75) and 2
				// otherwise. The index always falls inside the three-element array, with the
				// middle image twice as likely.
				int randomInt1 = (int) Math.round(Math.random() * 2);
				int randomInt2 = (int) Math.round(Math.random() * 2);
				
				// Theme 1 is the only theme that uses themeIcon03, setting the snowbank image on
				// it. Themes 2 to 5 null that field.
				returnedDrawable1 = holidays01[randomInt1];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable1);
				themeIcon01.setBackgroundDrawable(drawable);
				themeIcon01.setVisibility(View.VISIBLE);				
				
				returnedDrawable2 = holidays02[randomInt2];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable2);
				themeIcon02.setBackgroundDrawable(drawable);
				themeIcon02.setVisibility(View.VISIBLE);
				
				drawable= (Drawable) getResources().getDrawable(R.drawable.global_snowbank_holidays);
				themeIcon03.setBackgroundDrawable(drawable);
				themeIcon03.setVisibility(View.VISIBLE);
				
				// Must run after the backgrounds are set, because setThemeLayout reads their
				// intrinsic sizes.
				setThemeLayout();
			
				break;
			}
			
			case 2:
			{
				int[] valentines01 = new int[3];
				
				valentines01[0] = R.drawable.translator_0_0_valentines;
				valentines01[1] = R.drawable.translator_0_1_valentines;
				valentines01[2] = R.drawable.translator_0_2_valentines;
				
				int[] valentines02 = new int[6];
				
				valentines02[0] = R.drawable.global_confetti_0_valentines;
				valentines02[1] = R.drawable.global_confetti_1_valentines;
				valentines02[2] = R.drawable.global_confetti_2_valentines;
				valentines02[3] = R.drawable.global_confetti_3_valentines;
				valentines02[4] = R.drawable.global_confetti_4_valentines;
				valentines02[5] = R.drawable.global_confetti_5_valentines;
				
				int randomInt1Val = (int) Math.round(Math.random() * 2);
				// Math.round(random * 5) gives 0 to 5, with the two ends half as likely as the
				// others; e.g. 0.62 becomes 3.1, which rounds to 3.
				int randomInt2Val = (int) Math.round(Math.random() * 5);
				
				returnedDrawable1 = valentines01[randomInt1Val];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable1);
				themeIcon01.setBackgroundDrawable(drawable);
				themeIcon01.setVisibility(View.VISIBLE);				
				
				returnedDrawable2 = valentines02[randomInt2Val];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable2);
				themeIcon02.setBackgroundDrawable(drawable);
				themeIcon02.setVisibility(View.VISIBLE);
				
				// themeIcon03 is cleared and nulled for this theme. setThemeLayout skips it, and
				// every later check sees null.
				if(themeIcon03!=null)
				{
					themeIcon03.setBackgroundDrawable(null);
					themeIcon03 = null;
				}
				
				setThemeLayout();
				
				break;
			}
			
			case 3:
			{
				int[] spring01 = new int[3];
				
				spring01[0] = R.drawable.translator_0_0_easter;
				spring01[1] = R.drawable.translator_0_1_easter;
				spring01[2] = R.drawable.translator_0_2_easter;
				
				int[] spring02 = new int[6];
				
				spring02[0] = R.drawable.global_confetti_0_easter;
				spring02[1] = R.drawable.global_confetti_1_easter;
				spring02[2] = R.drawable.global_confetti_2_easter;
				spring02[3] = R.drawable.global_confetti_3_easter;
				spring02[4] = R.drawable.global_confetti_4_easter;
				spring02[5] = R.drawable.global_confetti_5_easter;
				
				int randomInt1Spr = (int) Math.round(Math.random() * 2);
				int randomInt2Spr = (int) Math.round(Math.random() * 5);
				
				returnedDrawable1 = spring01[randomInt1Spr];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable1);
				themeIcon01.setBackgroundDrawable(drawable);
				themeIcon01.setVisibility(View.VISIBLE);				
				
				returnedDrawable2 = spring02[randomInt2Spr];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable2);
				themeIcon02.setBackgroundDrawable(drawable);
				themeIcon02.setVisibility(View.VISIBLE);
				
				if(themeIcon03!=null)
				{
					themeIcon03.setBackgroundDrawable(null);
					themeIcon03 = null;
				}
				
				setThemeLayout();
				
				break;
			}
			
			case 4:
			{
				int[] summer01 = new int[3];
				
				summer01[0] = R.drawable.translator_0_0_summer;
				summer01[1] = R.drawable.translator_0_1_summer;
				summer01[2] = R.drawable.translator_0_2_summer;
				
				int[] summer02 = new int[6];
				
				summer02[0] = R.drawable.global_confetti_0_summer;
				summer02[1] = R.drawable.global_confetti_1_summer;
				summer02[2] = R.drawable.global_confetti_2_summer;
				summer02[3] = R.drawable.global_confetti_3_summer;
				summer02[4] = R.drawable.global_confetti_4_summer;
				summer02[5] = R.drawable.global_confetti_5_summer;
				
				int randomInt1Sum = (int) Math.round(Math.random() * 2);
				int randomInt2Sum = (int) Math.round(Math.random() * 5);
				
				returnedDrawable1 = summer01[randomInt1Sum];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable1);
				themeIcon01.setBackgroundDrawable(drawable);
				themeIcon01.setVisibility(View.VISIBLE);				
				
				returnedDrawable2 = summer02[randomInt2Sum];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable2);
				themeIcon02.setBackgroundDrawable(drawable);
				themeIcon02.setVisibility(View.VISIBLE);
				
				if(themeIcon03!=null)
				{
					themeIcon03.setBackgroundDrawable(null);
					themeIcon03 = null;
				}
				
				setThemeLayout();
				
				break;
			}
			
			case 5:
			{
				int[] fall01 = new int[3];
				
				fall01[0] = R.drawable.translator_0_0_fall;
				fall01[1] = R.drawable.translator_0_1_fall;
				fall01[2] = R.drawable.translator_0_2_fall;
				
				int[] fall02 = new int[6];
				
				fall02[0] = R.drawable.global_confetti_0_fall;
				fall02[1] = R.drawable.global_confetti_1_fall;
				fall02[2] = R.drawable.global_confetti_2_fall;
				fall02[3] = R.drawable.global_confetti_3_fall;
				fall02[4] = R.drawable.global_confetti_4_fall;
				fall02[5] = R.drawable.global_confetti_5_fall;
				
				int randomInt1Fall = (int) Math.round(Math.random() * 2);
				int randomInt2Fall = (int) Math.round(Math.random() * 5);
				
				returnedDrawable1 = fall01[randomInt1Fall];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable1);
				themeIcon01.setBackgroundDrawable(drawable);
				themeIcon01.setVisibility(View.VISIBLE);				
				
				returnedDrawable2 = fall02[randomInt2Fall];
				drawable = (Drawable) getResources().getDrawable(returnedDrawable2);
				themeIcon02.setBackgroundDrawable(drawable);
				themeIcon02.setVisibility(View.VISIBLE);
				
				if(themeIcon03!=null)
				{
					themeIcon03.setBackgroundDrawable(null);
					themeIcon03 = null;
				}
				
				setThemeLayout();
				
				break;
			}
				
			default:
			{
				themeIcon01.setVisibility(View.GONE);
				themeIcon02.setVisibility(View.GONE);    	
				themeIcon03.setVisibility(View.GONE);
				break;
			}
		}
		
	}
    
    /**
     * Gives each non-null icon a target width and computes its height from the drawable's aspect
     * ratio. For example, a 640 by 200 image at width 720 gets a ratio of 0.3125 and a height of
     * 225 px.
     */
    public void setThemeLayout()
   	{	
   		if(themeIcon01!=null)
   		{
   			int icon1w = themeIcon01.getBackground().getIntrinsicWidth();
   	   		int icon1h = themeIcon01.getBackground().getIntrinsicHeight();
   	   		
   			int icon1Width = deviceWidth;
   			double drawableAspectRatio = icon1h / (double)icon1w;
   			int icon1Height = (int)(icon1Width * drawableAspectRatio);
   				
   			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(icon1Width, icon1Height);
   			params1.setMargins(0, 0, 0, 0);
   						
   			themeIcon01.setLayoutParams(params1);
   		}
   			
		if(themeIcon02!=null)
   		{
   			int icon2w = themeIcon02.getBackground().getIntrinsicWidth();
   	   		int icon2h = themeIcon02.getBackground().getIntrinsicHeight();
   	   		
   			int icon2Width = (int)(deviceWidth * .25);
   			double drawableAspectRatio = icon2h / (double)icon2w;
   			int icon2Height = (int)(icon2Width * drawableAspectRatio);
   			
   			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(icon2Width, icon2Height);
   			// The second icon is a quarter of the width, placed 20% of deviceHeight from the top
   			// and 5% of the width from the left.
   			params2.topMargin = (int) (deviceHeight *.2);
   			params2.leftMargin = (int) (deviceWidth * .05);
   			themeIcon02.setLayoutParams(params2);
   		}
   			
   		if(themeIcon03!=null)
   		{
   			
   			int icon3w = themeIcon03.getBackground().getIntrinsicWidth();
   	   		int icon3h = themeIcon03.getBackground().getIntrinsicHeight();
   	   		
   			int icon3Width = deviceWidth;
   			double drawableAspectRatio = icon3h / (double)icon3w;
   			int icon3Height = (int)(icon3Width * drawableAspectRatio);
   			
   			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(icon3Width, icon3Height);
   			
   			// The third icon's top margin puts its bottom edge on scrollMenu's top edge. getTop is
   			// a laid-out position, so this relies on running after layout, as it does when called
   			// from onWindowFocusChanged.
   			int top = (scrollMenu.getTop() - icon3Height);
   			
   			params3.topMargin = top;
   			themeIcon03.setLayoutParams(params3);
   		}  	
   	}
    
    public int getCurrentTheme()
    {
    	int returnedTheme;
    	// Reads key "theme" from the private "global" preferences. It defaults to 0, which means
    	// no theme icons.
    	SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
    	if(appData != null)
    	{
    		returnedTheme = appData.getInt("theme", 0);
    	}
    	else
    	{
    		returnedTheme = 0;
    	}
    	
    	return returnedTheme;
    }
    
    public void loadLocalizedText(int language)
    {
    	String[] tempArray;
    	Log.e(TAG, "language is: " + language);
    	
		// Indexes 0 to 16 each select their own alert array. Any other value falls back to the
		// English array.
		switch(language)
		{
			case 0:
			{
				Log.i(TAG, "language loaded is English:");
				
				tempArray = getResources().getStringArray(R.array.translator_alert_en);
				break;
			}
			case 1:
			{
				Log.i(TAG, "language loaded is French:");
				
				tempArray = getResources().getStringArray(R.array.translator_alert_fr);
				break;
			}
			case 2:
			{
				Log.i(TAG, "language loaded is Mandarin:");
				
				tempArray = getResources().getStringArray(R.array.translator_alert_cn);
				break;
			}
			case 3:
			{
				Log.i(TAG, "language loaded is Japanese:");

				tempArray = getResources().getStringArray(R.array.translator_alert_ja);

				break;
			}
			case 4:
			{
				Log.i(TAG, "language loaded is Spanish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_es);

				break;
			}
			case 5:
			{
				Log.i(TAG, "language loaded is German:");

				tempArray = getResources().getStringArray(R.array.translator_alert_de);

				break;
			}
			case 6:
			{
				Log.i(TAG, "language loaded is Dutch:");

				tempArray = getResources().getStringArray(R.array.translator_alert_nl);

				break;
			}
			case 7:
			{
				Log.i(TAG, "language loaded is Russian:");

				tempArray = getResources().getStringArray(R.array.translator_alert_ru);

				break;
			}
			case 8:
			{
				Log.i(TAG, "language loaded is Korean:");

				tempArray = getResources().getStringArray(R.array.translator_alert_ko);
				break;
			}
			case 9:
			{
				Log.i(TAG, "language loaded is Danish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_da);

				break;
			}
			case 10:
			{
				Log.i(TAG, "language loaded is Finnish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_fi);

				break;
			}
			case 11:
			{
				Log.i(TAG, "language loaded is Norwegian:");

				tempArray = getResources().getStringArray(R.array.translator_alert_nb);

				break;
			}
			case 12:
			{
				Log.i(TAG, "language loaded is Swedish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_sv);

				break;
			}
			case 13:
			{
				Log.i(TAG, "language loaded is Polish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_pl);

				break;
			}
			case 14:
			{
				Log.i(TAG, "language loaded is Turkish:");

				tempArray = getResources().getStringArray(R.array.translator_alert_tr);
				break;
			}
			case 15:
			{
				Log.i(TAG, "language loaded is Portuguese:");

				tempArray = getResources().getStringArray(R.array.translator_alert_pt);
				break;
			}
			case 16:
			{
				Log.i(TAG, "language loaded is Italian:");

				tempArray = getResources().getStringArray(R.array.translator_alert_it);

				break;
			}
			default:
			{
				Log.e(TAG, "error in switch statement. loading default");

				tempArray = getResources().getStringArray(R.array.translator_alert_en);

			}			
		}
		
		
		Log.e(TAG, "localized content length is: " + tempArray.length);
		
		for(int i =0;i<tempArray.length; i++)
		{
			String tempLine = tempArray[i];
			
			// The pipe is escaped because a bare | is regex alternation. "KEY|Some text" yields
			// [KEY, Some text]. A line with no pipe yields one element and the read of index 1
			// throws. Parts after a second pipe are ignored, and a repeated key keeps the last
			// text.
			String[] tempItems = tempLine.split("\\|");
			
			localizedText.put(tempItems[0],tempItems[1]);
		}    	
    }
    
    public int getScreenSize()
	{
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int screenID = 0;
		int screenSize;
		
		//bit flag and with screenLayout
		screenID = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// The codes run in reverse order of size: small 4, normal 3, large 2, x-large 1, undefined
		// 0. Codes 3, 4 and 0 share the smallest text sizes elsewhere.
		switch(screenID)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			{
				Log.e(TAG, "Small Screen");
				screenSize = 4;
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			{
				Log.e(TAG, "Normal Screen");
				screenSize = 3;
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			{
				Log.e(TAG, "Large Screen");
				screenSize = 2;
				break;
			}
			// 4 is the value of the x-large bucket, Configuration.SCREENLAYOUT_SIZE_XLARGE.
			case 4: // x-large
			{
				Log.e(TAG, "X-Large Screen");
				screenSize = 1;
				break;
			}
			default:
			{
				Log.e(TAG, "Screen Size not determined");
				screenSize = 0;
				break;
			}
		}
		
		return screenSize;
	}
    
    /**
     * Shows the first alert at once. HelpTimer replaces it with the second alert five seconds
     * later. The state loop calls this on its fourth handshake timeout.
     */
    public void displayHelpAnimation()
    {	
    	helpWrapper.setVisibility(RelativeLayout.VISIBLE);
    	alert1Title.setVisibility(TextView.VISIBLE);
    	alert1Text.setVisibility(TextView.VISIBLE);
    	helpImage.setBackgroundResource(R.drawable.translator_alert_1);
    	
    	new HelpTimer().execute();
    }
   
    /**
     * Waits off the UI thread so the first alert stays on screen, then swaps to the second alert
     * on the UI thread.
     */
    public class HelpTimer extends AsyncTask<Void, Void, Void>
    {
    	protected Void doInBackground(Void... params)
    	{	       		
    		long startTime = System.currentTimeMillis();
    		
    		Log.e(TAG, "start time is: " + startTime);
    		// Spins until 5000 ms have passed since startTime. Nothing else runs in the loop body.
    		do {
    			
    		} while(System.currentTimeMillis() - startTime < 5000);
    		
    		long endTime = System.currentTimeMillis();    		
    		Log.e(TAG, "end time is: " + endTime);
    		Log.e(TAG, "elapsed time was " + (endTime - startTime));
    		
    		Log.e(TAG, "is loaded is TRUE");               					
    		
    		runOnUiThread(new Runnable()
			{
    		     public void run()
    		     {	      	
    		    	 Log.e(TAG, "changing help GUI ");
    				
    		    	 // helpImage is checked before the swap; the remaining alert fields are used
    		    	 // without a check.
    		    	 if(helpImage != null)
    		    	 {
    		    		 helpImage.setBackgroundResource(R.drawable.translator_alert_2);
    		    		 alert1Title.setVisibility(TextView.GONE);
    		    		 alert1Text.setVisibility(TextView.GONE);
    		    		 alert2Title.setVisibility(TextView.VISIBLE);
    		    		 alert2Text1.setVisibility(TextView.VISIBLE);
    		    		 alert2Text2.setVisibility(TextView.VISIBLE);
    		    		 alert2Text3.setVisibility(TextView.VISIBLE);
    		    	 }   	 
    		     }
			});
    		return null;
    	}
    }
    
    /**
     * Started from onCreate. It holds the loading splash for at least one second and until layout
     * is finished, then shows the screen and starts the looping sync sound.
     */
    public class SplashTimer extends AsyncTask<Void, Void, Void>
    {
    	protected Void doInBackground(Void... params)
    	{	       		
    		long startTime = System.currentTimeMillis();
    		
    		Log.e(TAG, "start time is: " + startTime);
    		do {
    			
    		} while(System.currentTimeMillis() - startTime < 1000);
    		
    		long endTime = System.currentTimeMillis();    		
    		Log.e(TAG, "end time is: " + endTime);
    		Log.e(TAG, "elapsed time was " + (endTime - startTime));
    		// Waits for isLoaded. If isClosed becomes true first, it returns before any UI work.
    		do {
    			if (isClosed) return null;
    		} while(!isLoaded);
    		
    		Log.e(TAG, "is loaded is TRUE");               					
    		
    		runOnUiThread(new Runnable()
			{
    		     public void run()
    		     {
    		    	 Log.e(TAG, "making GUI visible");
    		    	 // If the activity was paused or destroyed while waiting, the runnable stops
    		    	 // here so it touches no released views.
    		    	 if(isDestroyed) return;
    		    	 
    		    	 splashImage.setVisibility(View.GONE);
    		    	 
    		    	 if(splashImage != null)
    		    	 {
    		    		 splashImage.setBackgroundDrawable(null);
    		    		 splashImage = null;
    		    	 }
       		    	 
    		    	 progressCircle.setVisibility(View.GONE);
    		    	 progressCircle= null;
    		    	 scrollMenu.setVisibility(View.VISIBLE);
    		    	 
    		    	 AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		    	 
    		    	 // Playback volume is the current music level as a fraction of its maximum,
    		    	 // e.g. level 7 of 15 gives 0.467 for both channels.
    		    	 float vol = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	 				 vol = vol / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		    	 mp = new MediaPlayer();
    		    	 
    		    	 
 					
 					try {
						// openFd returns a descriptor into the package file, so the offset and
						// length must be passed with it to play only this asset.
						AssetFileDescriptor afd = getAssets().openFd("mp3s/translator/sfx_translatorsync_02_loop_demo.mp3");
						mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						
						mp.setVolume(vol, vol);
						// Looping keeps the sound playing until stopMediaPlayer runs in
						// setTranslatorOn or onPause.
						mp.setLooping(true);
						
						// prepare runs synchronously before start. Any failure is only printed,
						// and mp is left set, so stopMediaPlayer still releases it.
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					
    		     }
			});
    		return null;
    	}
    }
    
   private void stopMediaPlayer() 
   {
	    if(mp!=null)
	    {
	    	// stop is called only while the player is playing; release always runs. Nulling mp
	    	// makes later calls do nothing.
	    	if(mp.isPlaying()){
	    		mp.stop();
	    	}
	    	
	    	mp.release();
	    	mp = null;
	    }	     
	}
    
    public void setTranslatorOn()
    {    	
    	// Called on the UI thread when the loop enters ANIMATE. It ends the sync sound, removes
    	// the calibrating line and the pulsing icon, shows the lights and opens the beak.
    	if(mp!=null)
    	{
    		stopMediaPlayer();
    	}
     	
     	Log.e(TAG, "wobble stop id is: " + wobbleStopId);
     	    	
      	//remove calibrated text
    	calibratingText.clearAnimation();
    	// calibratingText is created in onResume, which always runs before the loop can reach this
    	// point.
    	scrollTable.removeView(calibratingText);
       	
    	helpWrapper.setVisibility(View.GONE);
    	
    	furbyIcon.clearAnimation();
    	furbyIcon.setVisibility(View.INVISIBLE);
    	    	
    	light1.setVisibility(View.VISIBLE);
    	light2.setVisibility(View.VISIBLE);
    	light3.setVisibility(View.VISIBLE);
    	light4.setVisibility(View.VISIBLE);
    	
    	// Setting the background resource again gives a fresh AnimationDrawable that starts on its
    	// first frame.
    	beakView.setBackgroundResource(R.anim.beak_animation);
    	final AnimationDrawable beakAnimation = (AnimationDrawable) beakView.getBackground();
    	
    	
	    // start is posted so it runs after the current UI pass, and polling for the end begins
	    // only after the animation has started.
	    beakView.post(new Runnable() {
		           
		public void run() {
			
			Log.e(TAG, "starting animationdrawable");
			if (beakAnimation != null) {
				   beakAnimation.start();
			} 
			
			checkIfAnimationDone(beakAnimation, beakView );

		}
	});
    	
    if(helpWrapper != null)
    {
    	contentArea.removeView(helpWrapper);
    }
    
	SoundPlayer.play(SoundPlayer.beak);
    }//END setTranslatorOn
    
    /**
     * Polls every 100 ms on a Handler bound to the calling thread (the UI thread here). The
     * animation counts as done when the current frame is the last frame; with 12 frames that is
     * getFrame(11). It then hides the beak and sets translatorIsOn. It stops at once if onDestroy
     * has nulled beakView.
     */
    private void checkIfAnimationDone(final AnimationDrawable anim, final View view) {
  	  
    	  final AnimationDrawable animDrawable = anim;
    	  int timeBetweenChecks = 100;
    	 
    	  Handler h = new Handler();
    	  h.postDelayed(new Runnable() {
    	    public void run() {
    	      if (beakView == null) return;
    	    	
    	      if (animDrawable.getCurrent() != animDrawable.getFrame(animDrawable.getNumberOfFrames()-1)) {
    	    	  Log.e(TAG, "animationdrawable not finished"); 
    	    	  //not finished animating
    	    	  
    	    	  checkIfAnimationDone(animDrawable, view);
    	      }
    	      else
    	      {
    	    	  Log.e(TAG, "animation drawable has finished");
 					 
    	    	  beakView.setVisibility(View.GONE);
 				 	
    	    	  translatorIsOn = true;
 					
    	      }
    	    }       
    	  }, timeBetweenChecks);       
    	        
}
  
    /**
     * Polls the MarginAnimation every 100 ms. When isAlive returns false, it resets scrollArea to
     * the default height and margin, undoing the temporary enlargement made in addButton.
     */
    private void checkMarginAnimationEnded(final MarginAnimation marginAnimation) {
    	  
  	  int timeBetweenChecks = 100;
  	 
  	  Handler h = new Handler();
  	  h.postDelayed(new Runnable() {
  	    public void run() {
  	    	
  	      if (marginAnimation.isAlive()) {
  	    	   	  
  	    	  checkMarginAnimationEnded(marginAnimation);
  	      }
  	      else
  	      {
  	    	  RelativeLayout.LayoutParams scrollAreaParams = new RelativeLayout.LayoutParams((int) (deviceWidth * .9617), defaultScrollHeight);    	    
  	    	  scrollAreaParams.setMargins((int) (deviceWidth * .0175), defaultScrollMargin, 0, 0);        
  	    	  scrollArea.setLayoutParams(scrollAreaParams);
  	      }
  	    }       
  	  }, timeBetweenChecks);       
  	        
}
    
    /**
     * Button codes: 0 and 1 open FurbyLauncher, 2 Dictionary, 3 LearnMore. If the translator is
     * on, the beak-closing animation plays first and checkIfCloseAnimationDone navigates when it
     * ends. Otherwise navigation is immediate, and an unknown code only logs.
     */
    public void setTranslatorOff(final int button)
    {
    	 if(translatorIsOn)
    	 {
    		 Log.e(TAG, "translator was on, attempting to turn off");
    		 // Cleared at once, so a second click during the closing animation takes the
    		 // immediate-navigation branch.
    		 translatorIsOn = false;
    		 
    		 light1.setVisibility(View.INVISIBLE);
    		 light2.setVisibility(View.INVISIBLE);
    		 light3.setVisibility(View.INVISIBLE);
    		 light4.setVisibility(View.INVISIBLE);
    		 
    		 beakView.setVisibility(View.VISIBLE);
    		 // beak_animation_close replaces the opening frames. The beak is made visible again
    		 // because checkIfAnimationDone hid it.
    		 beakView.setBackgroundResource(R.anim.beak_animation_close);
    		 final AnimationDrawable beakAnimation = (AnimationDrawable) beakView.getBackground();
    		 
    		 SoundPlayer.play(SoundPlayer.beak);
    		 
    		 beakAnimation.start();
    		
    		
    	  	 beakView.post(new Runnable() {
    		           
    			public void run() {
    				
    				Log.e(TAG, "starting animationdrawable");
    				if (beakAnimation != null) {
    					   beakAnimation.start();
    				} 
    				
    				checkIfCloseAnimationDone(beakAnimation, beakView, button );

    			}
    		});
    		 
    	 }
    	 else
    	 {
    		Log.e(TAG, "translator was off, calling new activity");
    		
    		switch (button)
    		{
    			case 0:
    			{
    				Log.e(TAG, "call pantry");
    			
    				Intent launcher = new Intent(getApplicationContext(), FurbyLauncher.class);
    				
    				Bundle b = new Bundle();
    				// FurbyLauncher receives the button code as "splash" inside a nested Bundle
    				// stored under "bundle": 0 for pantry, 1 for deli.
    				b.putInt("splash", 0);
    				
    				launcher.putExtra("bundle", b);	
    				
    				startActivity(launcher);
    				// Passing 0 for both animations switches activities with no transition, and
    				// finish() then ends this screen.
    				overridePendingTransition(0, 0);
    				finish();
    				
    				break;
    			}
    			
    			case 1:
    			{
    				Log.e(TAG, "call deli");
    				
    				Intent launcher = new Intent(getApplicationContext(), FurbyLauncher.class);
    				
    				Bundle b = new Bundle();
    				b.putInt("splash", 1);
    				
    				launcher.putExtra("bundle", b);	
    				
    				startActivity(launcher);
    				overridePendingTransition(0, 0);
    				finish();
    				break;
    			}
    			
    			case 2:
    			{
    				Log.e(TAG, "call dictionary");
    				
    				callIntent(new Intent(getApplicationContext(), Dictionary.class));
    				finish();
    		        break;
    			}
    			
    			case 3:
    			{
    				Log.e(TAG, "call learnmore");
    				
    				callIntent(new Intent(getApplicationContext(), LearnMore.class));
    				finish();
    		        break;
    			}
    			default:
    			{
		        	Log.e(TAG, "unknown button calling intent");
    				break;
    			}
    		}
    	 }
    	 
    }
    
    /**
     * Same last-frame polling as checkIfAnimationDone, every 100 ms. When the closing animation
     * reaches its last frame, it performs the navigation chosen by buttonClicked, using the same
     * codes and extras as setTranslatorOff.
     */
    private void checkIfCloseAnimationDone(final AnimationDrawable anim, final View v, final int buttonClicked) {
    	  
	    	  final AnimationDrawable animDrawable = anim;
	    	  int timeBetweenChecks = 100;
	    	 
	    	  Handler h = new Handler();
	    	  h.postDelayed(new Runnable() {
	    	    public void run() {
	    	    	
	    	      if (animDrawable.getCurrent() != animDrawable.getFrame(animDrawable.getNumberOfFrames()-1)) {
	    	    	  Log.e(TAG, "animationdrawable not finished"); 
	    	    	  //not finished animating
	    	    	  
	    	    	  checkIfCloseAnimationDone(animDrawable, v, buttonClicked);
	    	      }
	    	      else
	    	      {
	    	    	  switch (buttonClicked)
	      		{
	      			case 0:
	      			{
	      				Log.e(TAG, "call pantry");
	      				
	      				Intent launcher = createIntent(FurbyLauncher.class);
	      				
	      				Bundle b = new Bundle();
	      				b.putInt("splash", 0);
	      				
	      				launcher.putExtra("bundle", b);	
	      				
	      				startActivity(launcher);
	      				overridePendingTransition(0, 0);
	      				finish();
	      				
	      				break;
	      			}
	      			
	      			case 1:
	      			{
	      				Log.e(TAG, "call deli");
	      				
	      				Intent launcher = createIntent(FurbyLauncher.class);
	      				
	      				Bundle b = new Bundle();
	      				b.putInt("splash", 1);
	      				
	      				launcher.putExtra("bundle", b);	
	      				
	      				startActivity(launcher);
	      				overridePendingTransition(0, 0);
	      				finish();
	      				
	      				break;
	      			}
	      			
	      			case 2:
	      			{
	      				Log.e(TAG, "call dictionary");
	      				
	      				callIntent(createIntent(Dictionary.class));
	      				finish();
	      		        break;
	      			}
	      			
	      			case 3:
	      			{
	      				Log.e(TAG, "call learnmore");
	      				
	      				callIntent(createIntent(LearnMore.class));
	      				finish();
	      		        break;
	      			}
	      			default:
	      			{
	      	        	Log.e(TAG, "unknown button calling intent");
	      				break;
	      			}
        			}
	    	      }
	    	     }
	    	   }, timeBetweenChecks);
	}
    
    /**
     * Builds an explicit intent with the activity as context; the immediate branch in
     * setTranslatorOff uses the application context.
     */
    private Intent createIntent(Class classToCall) {
    	
		Intent intent = new Intent(this, classToCall);
		
		return intent;
		
	}
	
    public int getLanguage()
    {
    	int returnedLang;
    	// Reads key "lang" from the private "global" preferences. It defaults to 0, which loads
    	// the English arrays.
    	SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
    	if(appData!= null)
    	{
    		returnedLang = appData.getInt("lang",0);
    		Log.e(TAG,"shared preferences exist. lang is: " + returnedLang );
    	}
    	else
    	{
    		returnedLang = 0;
    		Log.e(TAG,"shared preferences cannot be found!");
    	}
    	
    	return returnedLang;
    }
    
    public void loadTranslatorData()
    {
    	String[] translatorArray;
    	Log.e(TAG, "language is: " + language);
    
    	// Indexes 0 to 16 select a phrase array. Any other value falls back to English.
    	switch(language)
    	{
    		case 0:
    		{
    			Log.i(TAG, "language loaded is English:");

    			translatorArray = getResources().getStringArray(R.array.translator_english);

    			break;
    		}
    		case 1:
    		{
    			Log.i(TAG, "language loaded is French:");

    			translatorArray = getResources().getStringArray(R.array.translator_french);

    			break;
    		}
    		case 2:
    		{
    			Log.i(TAG, "language loaded is Mandarin:");

    			translatorArray = getResources().getStringArray(R.array.translator_mandarin);

    			break;
    		}
    		case 3:
    		{
    			Log.i(TAG, "language loaded is Japanese:");

    			translatorArray = getResources().getStringArray(R.array.translator_japanese);

    			break;
    		}
    		case 4:
    		{
    			Log.i(TAG, "language loaded is Spanish:");

    			translatorArray = getResources().getStringArray(R.array.translator_spanish);

    			break;
    		}
    		case 5:
    		{
    			Log.i(TAG, "language loaded is German:");

    			translatorArray = getResources().getStringArray(R.array.translator_german);

    			break;
    		}
    		case 6:
    		{
    			Log.i(TAG, "language loaded is Dutch:");

    			translatorArray = getResources().getStringArray(R.array.translator_dutch);

    			break;
    		}
    		case 7:
    		{
    			Log.i(TAG, "language loaded is Russian:");

    		    translatorArray = getResources().getStringArray(R.array.translator_russian);

    			break;
    		}
    		case 8:
    		{
    			Log.i(TAG, "language loaded is Korean:");

    			translatorArray = getResources().getStringArray(R.array.translator_korean);
    			break;
    		}
    		case 9:
    		{
    			Log.i(TAG, "language loaded is Danish:");

    		    translatorArray = getResources().getStringArray(R.array.translator_danish);

    			break;
    		}
    		case 10:
    		{
    			Log.i(TAG, "language loaded is Finnish:");

    		    translatorArray = getResources().getStringArray(R.array.translator_finnish);

    			break;
    		}
    		case 11:
    		{
    			Log.i(TAG, "language loaded is Norwegian:");

    		    translatorArray = getResources().getStringArray(R.array.translator_norwegian);

    			break;
    		}
    		case 12:
    		{
    			Log.i(TAG, "language loaded is Swedish:");

    			translatorArray = getResources().getStringArray(R.array.translator_swedish);

    			break;
    		}
    		case 13:
    		{
    			Log.i(TAG, "language loaded is Polish:");

    			translatorArray = getResources().getStringArray(R.array.translator_polish);

    			break;
    		}
    		case 14:
    		{
    			Log.i(TAG, "language loaded is Turkish:");

    			translatorArray = getResources().getStringArray(R.array.translator_turkish);

    			break;
    		}
    		case 15:
    		{
    			Log.i(TAG, "language loaded is :");

    			translatorArray = getResources().getStringArray(R.array.translator_portuguese);

    			break;
    		}
    		case 16:
    		{
    			Log.i(TAG, "language loaded is Italian:");

    			translatorArray = getResources().getStringArray(R.array.translator_italian);

    			break;
    		}
    		default:
    		{
    			Log.e(TAG, "error in switch statement. loading default");

    		    translatorArray = getResources().getStringArray(R.array.translator_english);

    		}
    	}
		
		for(int i = 0; i < translatorArray.length ; i++)
		{
			String tempLine = translatorArray[i];
			String[] tempItems = tempLine.split("\\|");
			// Only lines that split into exactly five parts are used. split drops trailing empty
			// strings, so a line ending in "|" has four parts and is skipped. The first and last
			// fields go through parseInt and parseFloat, which throw on bad numbers and stop the
			// load. A repeated id keeps the last entry.
			if(tempItems.length == 5)
			{
				TranslatorObject tEntry = new TranslatorObject(Integer.parseInt(tempItems[0]), tempItems[1].toLowerCase(), tempItems[2], tempItems[3], Float.parseFloat(tempItems[4]));
				Log.e(TAG, "translator info is: " + tEntry.toString());
				translatorHash.put(tEntry.getId(), tEntry);
			}			
		}  
    }
    
    /**
     * Runs on the UI thread for a received phrase id. It builds a two-button row, first measures
     * it in scrollTableTemp, then moves it to the top of scrollTable and slides the scroll area
     * into place.
     */
    public void addButton(final int id)
    {
    	Log.e(TAG, "id is: " + id);
    	
    	// The glowing icon is shown while a row is added. The fade in the layout listener hides it
    	// again.
    	furbyIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.translator_furby_glow_icon));
    	furbyIcon.setVisibility(View.VISIBLE);
    	
    	final Button bLeft = new Button(this);
    	final Button bRight = new Button(this);
    	  	
    	if(translatorHash != null)
    	{
    		// An id that is not in the table only hides the icon. No row is built, and the new
    		// buttons are discarded.
    		if(translatorHash.get(id) == null)
    		{
    			furbyIcon.setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			TranslatorObject current = translatorHash.get(id); 
    			Log.e(TAG, "tostring:" + current.toString());
    			// Logs the phrase's getFurbish text as a "translator_phrase_received" event.
    			Analytics.tagEvent("translator_phrase_received", "phrase", current.getFurbish());

    			SoundPlayer.play(SoundPlayer.bell);
    			
    			bLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.translate_left));
    			bRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.translate_right));
    			
    			//disable system button sound effects
    			bLeft.setSoundEffectsEnabled(false);
    			bRight.setSoundEffectsEnabled(false);
    		    
    		    bLeft.setTextColor(Color.DKGRAY);
    		    bRight.setTextColor(Color.DKGRAY);
    		    
    		    // For a width of 720: marginBetween -22, horizontal padding 36, top padding 28,
    		    // bottom padding 50.
    		    int marginBetween = - (int) (deviceWidth * 0.03125);
    		    int padding = (int) (deviceWidth * 0.05);
    		    int topPadding = (int) (deviceWidth * 0.04);
    		    int bottomPadding = (int) (deviceWidth * 0.07);
    		    
    		    
    		    // Code 1 (x-large) uses larger text, a -25 px overlap and 19 px bottom padding at
    		    // width 720.
    		    if(screenSize == 1)
    		    {
    		    	bLeft.setTextSize(18);
    		    	bRight.setTextSize(18);
    		    	
    		    	marginBetween = - (int)(deviceWidth * 0.035); 
    		    	
    		    	bottomPadding = (int) (deviceWidth * 0.0275);
    		    	
    		    	// Ids 128 and 672 get extra line breaks added to their text; the padding
    		    	// differs for screen code 1.
    		    	if(id == 128 || id == 672)
    		    	{
    		    		bLeft.setText(current.getFurbish() + "\n\n");
    		    	    bRight.setText(current.getEnglish());
    		    	}
	    	    	else 
	    	    	{
	    	    		bLeft.setText(current.getFurbish());
	    	    		bRight.setText(current.getEnglish());
	    	    	}
    		    	

    		    }
    		    else 
    		    {
    		    	if(id == 128 || id == 672)
    		    	{
    		    		bLeft.setText("\n" + current.getFurbish() + "\n\n\n");
    		    	    bRight.setText("\n" +current.getEnglish());
    		    	}
    		    	else
    		    	{
    		    		bLeft.setText(current.getFurbish());
    		    		bRight.setText(current.getEnglish());
    		    	}
    		    }
    
    		    Log.e(TAG, "left button height is " + bLeft.getHeight());
    		    
    		    // Both buttons have width 0 and weight 0.5, so each takes half the row. The
    		    // negative margins pull them together by marginBetween on each side.
    		    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT, 0.5f);
    		    leftParams.setMargins(0, 0, marginBetween, 0);
    		    bLeft.setLayoutParams(leftParams);
    		    bLeft.setPadding(padding, topPadding, padding, bottomPadding);
    		    bLeft.setGravity(Gravity.CENTER_HORIZONTAL);
    		    
    		    Log.e(TAG, "left button height is " + bLeft.getHeight());
    		    
    		    
    		    LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.FILL_PARENT, 0.5f);
    		    rightParams.setMargins(marginBetween, 0, 0, 0);
    		    bRight.setPadding(padding, topPadding, padding, bottomPadding); 
    		    bRight.setLayoutParams(rightParams);
    		    bRight.setGravity(Gravity.CENTER_HORIZONTAL);
    		    
    		    
    			
    		    AssetFileDescriptor afdLeft = null;
    			try {
    				// The file name comes from getAudioId, e.g. audio id 12 gives
    				// mp3s/translator/furbish/f12.mp3. If openFd fails, the exception is printed
    				// and afdLeft is passed on as null.
    				afdLeft = getAssets().openFd("mp3s/translator/furbish/f" + current.getAudioId() + ".mp3");
    			} catch (IOException e5) {
    				e5.printStackTrace();
    			}
    			    			
    			final int soundIdLeft = SoundPlayer.load(afdLeft);
    			
    			    	        
    			bLeft.setOnClickListener(
    		    	new View.OnClickListener() {
    		            public void onClick(View v) {
    		            	SoundPlayer.play(soundIdLeft);
    		            }
    		        });

    			
    			
    			// Only language 0 loads the second audio file. For other languages the right
    			// button has no click action.
    			if(language == 0)
    			{
	    			AssetFileDescriptor afdRight = null;
					try {
						afdRight = getAssets().openFd("mp3s/translator/english/e" + current.getAudioId() + ".mp3");
					} catch (IOException e5) {
						e5.printStackTrace();
					}					
					
					final int soundIdRight = SoundPlayer.load(afdRight);
					 
					
	    		    bRight.setOnClickListener(
	    		    	new View.OnClickListener() {
	    		            public void onClick(View v) {
	    		            	SoundPlayer.play(soundIdRight);
	    		            }
	    		        });	
    			}
    			
    			// This temporary row exists only to be measured. Its buttons are moved to the real
    			// row once layout has run.
    			final LinearLayout entryWrapperTemp = new LinearLayout(this);
       			entryWrapperTemp.setGravity(Gravity.TOP);
       			
       			entryWrapperTemp.addView(bLeft);
       			entryWrapperTemp.addView(bRight);
       			
       			Log.e(TAG, "left button height is " + bLeft.getHeight() );
       			Log.e(TAG, "line count for left button is: " + bLeft.getLineCount() );
       			
       			   			
       			// The listener is registered before the row is added to scrollTableTemp below, so
       			// it catches the layout pass that follows.
       			ViewTreeObserver vto = entryWrapperTemp.getViewTreeObserver(); 
       			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
       			    public void onGlobalLayout() { 
       			    	Log.e(TAG, "listener: left button height is " + bLeft.getHeight() );
       			    	Log.e(TAG, "listener: line count for left button is: " + bLeft.getLineCount() );
       			    	Log.e(TAG, "text size is: " + bLeft.getTextSize());
       			    	 
       			    	// The height is taken from the measured row, e.g. 120 px, and is used to
       			    	// enlarge and shift the scroll area.
       			    	currentButtonHeight = entryWrapperTemp.getHeight();
       			    	
       			    	// A view can have only one parent. The buttons must leave the temporary
       			    	// row before entryWrapper can take them, or addView would throw.
       			    	entryWrapperTemp.removeAllViews();
       			    	
       			    	LinearLayout entryWrapper = new LinearLayout(getBaseContext());
	       			    entryWrapper.setGravity(Gravity.TOP);
	       			    
	       				entryWrapper.addView(bLeft);
	       			    entryWrapper.addView(bRight);
       				    
       				    if(scrollTable != null)
       					 {
       						 // Index 0 puts the newest phrase at the top of the table.
       						 scrollTable.addView(entryWrapper, 0);
       						 
       						 // Example at width 720 with a 120-px row: the height grows from 411
       						 // to 531 and the top margin moves from 523 to 403, so the new row
       						 // appears above the old position.
       						 RelativeLayout.LayoutParams scrollAreaParams = new RelativeLayout.LayoutParams((int) (deviceWidth * .9617), defaultScrollHeight + currentButtonHeight);    	    
       						 scrollAreaParams.setMargins((int) (deviceWidth * .0175), defaultScrollMargin -currentButtonHeight, 0, 0);        
       						 scrollArea.setLayoutParams(scrollAreaParams);
       						 
       						 // Animates the top margin from 403 back to 523 over 1000 ms,
       						 // accelerating, so the table slides down into its usual place. The
       						 // margin poll then restores the default height.
       						 MarginAnimation ma = new MarginAnimation(Translator.this, scrollArea, defaultScrollMargin - currentButtonHeight, defaultScrollMargin, 1000, new AccelerateInterpolator());
       						 ma.start();
       						 checkMarginAnimationEnded(ma);
       						
       						 // The listener fires on every global layout, so it is removed after
       						 // the first run. Otherwise each later layout would move the buttons
       						 // and animate again.
       						 bLeft.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
       						 scrollArea.smoothScrollTo(0, 0);
       						 
       						 // An alpha animation does not keep its end state, so the icon is also
       						 // made invisible when the fade ends.
       						 AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
       						 fadeOut.setDuration(1000);
       						 fadeOut.setAnimationListener(new Animation.AnimationListener() {
 
       							 public void onAnimationEnd(Animation animation) {
       								
    
       								 furbyIcon.setVisibility(View.INVISIBLE);            				
       								 Log.e(TAG, "animation ended, margins should be reset");
       							 }
 
       							 @Override
       							 public void onAnimationRepeat(Animation animation) {}

       							@Override
       							public void onAnimationStart(Animation animation) {}
       						 });
       						 
       						 furbyIcon.startAnimation(fadeOut);
       						 
       					 }
       					 else
       					 {
       						 Log.e(TAG, "table is null");
       					 }

       			    } 
       			}); 
       			  			   			
       			 if(scrollTableTemp != null)
    			 {
       				 scrollTableTemp.addView(entryWrapperTemp, 0);
    			 }
    			 else
    			 {
    				 Log.e(TAG, "table is null");
    			 }
    		}
    	}
    }
    
    @Override
    public void setState(int state)
    {
    	// A plain write. It is called from UI runnables and from the background loop, and the loop
    	// sees the new value on a later pass.
    	stateMode = state;
    }
    
    @Override
    public void globalPantryClick(View v)
    {
    	// Each navigation handler checks its own button id, plays the click sound and passes its
    	// code to setTranslatorOff: pantry 0, deli 1, dictionary 2, help 3.
    	if(v.getId() == R.id.pantryButton)
    	{
    		Log.e(TAG, "pantryButton pressed");
    		SoundPlayer.play(SoundPlayer.click);
    		setTranslatorOff(0);
    	}
    }
    
    @Override
    public void globalDeliClick(View v)
    {
    	if(v.getId() == R.id.deliButton)
    	{
    		Log.e(TAG, "deliButton pressed");
    		SoundPlayer.play(SoundPlayer.click);
    		setTranslatorOff(1);
    	}
    }
    
    @Override
    public void globalTranslatorClick(View v)
    {
    	// Only reads the id, so tapping the translator button on this screen does nothing.
    	v.getId();
    }
    
    @Override
    public void globalDictionaryClick(View v)
    {
    	if(v.getId() == R.id.dictionaryButton)
    	{
    		Log.e(TAG, "dictionaryButton pressed");
    		SoundPlayer.play(SoundPlayer.click);
    		setTranslatorOff(2);
    	}
    }
    
    @Override
    public void globalHelpClick(View v)
    {
    	if(v.getId() == R.id.helpButton)
    	{
    		Log.e(TAG, "helpButton pressed");
    		SoundPlayer.play(SoundPlayer.click);
    		setTranslatorOff(3);
    	}
    }
    
    /**
     * An AsyncTask used as a long-running loop. It is created in onResume on the UI thread, so its
     * Handler field is bound to the main looper and messages from ComAirWrapper are handled there.
     * The loop has no pause of its own; it blocks only in the phrase-duration sleeps.
     */
    class StateThread  extends AsyncTask<Void,Void,Void>{

		private ComAirWrapper comairWrapper;
		/**
		 * Cleared by onPause, onDestroy or a cancel; the loop ends on its next pass.
		 */
		volatile boolean running = true;
		volatile boolean recording = false;
		/**
		 * Starts at 901 (0x385) until a handshake reply replaces it. The analytics call receives
		 * the old and new values.
		 */
		volatile int currentCharacter = 901;
		volatile boolean firstTimeInHandshake = true;
		/**
		 * -1 means no command is waiting. The Handler writes it on the UI thread and the loop
		 * consumes it, resetting it to -1.
		 */
		int lastReceivedCommand = -1;
		int lastSentCommand = -1;
		/**
		 * Compared with stateMode to detect entry into a state. The entry log and ANIMATE's single
		 * UI post depend on it.
		 */
		int previousMode = -1;
		
		
		/**
		 * handshakeStartTime times each five-second wait; handshakeAttemptCount counts the waits
		 * that ended with no command.
		 */
		long handshakeStartTime;
		long returnStartTime = 0;
		int handshakeAttemptCount = 0;
		
    	@Override
        protected void onPreExecute() {
        	// Runs on the UI thread before the loop. If the activity is already gone, running is
        	// cleared so the loop body never runs and no decoder is created.
        	super.onPreExecute();	
        	if(isDestroyed==true)
        	{
        		running = false;
        	}
        	else
        	{      
        		comairWrapper  = new ComAirWrapper(handler);
        		setRecord(true);
        		comairWrapper.spawningActivity = TAG + " spawned me!!!";
        	}
        }
    	
    	@Override
    	protected void onPostExecute(Void result) {	
    		// AsyncTask calls this only when doInBackground returns without a cancel, e.g. after
    		// onPause clears running. It stops decoding and drops the Handler reference.
    		Thread.currentThread().setName(" -AsyncTask  " + getClass() + " " + this.getStatus());
    		setRecord(false);
    		Log.i(TAG, "onPostExecute() - this.isRunning(): " + this.isRunning() );
			Log.i(TAG, "onPostExecute() - this.getStatus(): " + this.getStatus() );	    
			handler = null;   // Clear reference to avoid leaks.
    		super.onPostExecute(result);
		}
    	
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
    	    @Override
    	    public void handleMessage(Message msg) {
    	      
    	      // Message 2 carries a short[] audio buffer for the meter. Message 1 carries a
    	      // decoded command in arg1.
    	      if( msg.what == 2 ){
        	    	 short[] buffer = (short[])msg.getData().get("buffer");
        	    	 
       	    	     // Peak detection starts at 0, so an empty or all-negative buffer gives 0;
       	    	     // e.g. [-300, 120, 45] gives 120.
       	    	     int lastLevel = 0;
       	    	     for (int i = 0; i < buffer.length; i++){
   	    	          if(  buffer[i] > lastLevel )
   	    	          {
   	    	        	  lastLevel = buffer[i];
   	    	          }
       	    	     }
     	    	     currentLevel = lastLevel;  	    	     
        	    	     
   	    	     runOnUiThread(new Runnable()
   				{
   				     public void run()
   				     {
			    		meter.setLevel(currentLevel);
			    		meter.invalidate();
			    					    				
   				     }
   				});
        	    
        	    
    	      } //END what==2
       	      if(  msg.what == 1 ) //receive a command
              {                
                // A newer command overwrites one the loop has not consumed yet.
                lastReceivedCommand = msg.arg1;
                
                Log.e(TAG," current command stored is: " + lastReceivedCommand);
              } //END what==1
    	      
    	    }
    	  };
    	  
		@Override
		protected Void doInBackground(Void... params) {
    		Thread.currentThread().setName(" -AsyncTask  " + getClass() + " " + this.getStatus());
        	while( running ){
    			if( !isCancelled() ){	
    				switch( stateMode ){

    				// Handshake Mode	        	  	    
    				case HANDSHAKE:	        		
    					
    					
    					
    					// On the first pass, or after a timeout, sends 0x32D (813). sendComAirCmd
    					// splits it into the symbols 25 and 45.
    					if(firstTimeInHandshake)
    					{
    						sendComAirCmd( 0x32D );
    						Log.i(TAG, "sent 813");
    						lastSentCommand = 0x32D;
    						
    						handshakeStartTime = System.currentTimeMillis();
    						
    					   	firstTimeInHandshake = false;
    						    						

    						if( stateMode != previousMode ){
		    					Log.i(TAG, "enter handshake mode");          			      	


		    					previousMode = stateMode;
		    				}
    					}
    					
					    // After 5000 ms with no command, the flag is reset so the next pass sends
					    // the handshake again.
					    if(System.currentTimeMillis() - handshakeStartTime > 5000 )
						{
    						if(lastReceivedCommand == -1)
    						{
    							//time out
        						firstTimeInHandshake = true;
        						
        						//INCREMENT ATTEMPT COUNT FOR ALERT
        						handshakeAttemptCount++;
        						
        						// Checks for exactly 4, so the help alert appears only once even
        						// if timeouts continue.
        						if(handshakeAttemptCount == 4)
        						{
        							runOnUiThread(new Runnable()
        							{
        								public void run()
        								{
        									displayHelpAnimation();
        								}
        							});
        							
        						}
    						}       						
						}
					    
					   if(lastReceivedCommand != -1)
    					{
						   // Only replies from 0x384 to 0x38F (900 to 911) are accepted as a
						   // character. Any other command is discarded and the handshake
						   // continues.
						   if((lastReceivedCommand >= 0x384) &&(lastReceivedCommand <= 0x38f))
						   {							
							    Log.e(TAG,"before assigning character, command is: " + lastReceivedCommand);		    
							    
							    Analytics.tagPersonality(currentCharacter,lastReceivedCommand);
							    
							    currentCharacter = lastReceivedCommand;
							    
							    lastReceivedCommand = -1;
							    										
							    // ANIMATE is entered only through this branch, so setTranslatorOn
							    // runs once per handshake.
							    handshakeSuccess = true;
							    	
					    		Log.e(TAG,"the current chracter after handshake is: " + currentCharacter);
							    	
							    setState(ANIMATE);
						   }
						   else
						   {
							   lastReceivedCommand = -1;
						   }
    					}
				
    				break;
    					
    					case ANIMATE:
    						// The UI work is posted only on entry. Until the runnable changes
    						// stateMode, later passes find previousMode equal and do nothing.
    						if( stateMode != previousMode ){
								Log.i(TAG, "enter animate mode");		

	    						previousMode = stateMode;  
	    						  						
	    						runOnUiThread(new Runnable()
	    						{
	    							public void run()
	    							{	
	    								setTranslatorOn();

	    								Log.e(TAG,"currentCharacter is: " + currentCharacter );
	    								
	    								// Characters 0x38A to 0x38F (906 to 911) go straight to
	    								// TRANSLATE. 900 to 905 go through HANDSHAKE_705 first.
	    								if((currentCharacter >= 0x38a) &&(currentCharacter <= 0x38f))
						    	 		{
	    									
									   		setState(TRANSLATE);									   		
						    	 		}
	    								else
	    								{
	    									
	    									setState( HANDSHAKE_705 ); 
	    								}
	    							
										    								
	    							}
	    						});			
    					
			    			} //END if state has changed
    						
					    break;
					    
    					case HANDSHAKE_705:	 
    						
    						if(firstTimeInHandshake705)
	    					{	
    							// Sends 0x2C1 (705), which splits into the symbols 22 and 33. It
    							// is sent again every five seconds until a known phrase id
    							// arrives.
    							sendComAirCmd( 0x2c1 );    								
	    						lastSentCommand = 0x2c1;	    						
	    						
	    					  	firstTimeInHandshake705 = false;	
	    					  	handshake705StartTime = System.currentTimeMillis();		    					  	
	
	    					}
	    					
						    if(System.currentTimeMillis() - handshake705StartTime > 5000 )
							{
	    						firstTimeInHandshake705 = true;
							}
						    
						    if( stateMode != previousMode ){
								Log.i(TAG, "enter handshake705 mode");
	    						previousMode = stateMode;
			    			}		    			
	    					
	    					
	    					if(lastReceivedCommand != -1)
	        					{	
	    						   // Only ids found in translatorHash are taken. Any other value
	    						   // stays in lastReceivedCommand until the Handler overwrites it.
	    						   if(translatorHash.containsKey(lastReceivedCommand))
	    						   {
	    							   final int id = lastReceivedCommand;
	    							   
	    							   lastReceivedCommand = -1;
	    				    					
		    						   Log.e(TAG, "contains key before hash: " + id);
		    						   final TranslatorObject current = translatorHash.get(id);
		    						   Log.e(TAG, "contains key after hash: " + id);
		    						   
		    						   try {
		    								// Waits the phrase duration first, e.g. 1.5 gives 1500
		    								// ms. The loop blocks meanwhile, so a command that
		    								// arrives during the wait can be overwritten by a
		    								// later one.
		    								Thread.sleep((long) (current.getDuration()*1000));
		    							} catch (InterruptedException e1) {
		    								 						
		    								e1.printStackTrace();
		    							}
		    						   
		    						   
		    						   runOnUiThread(new Runnable()
		    							{
		    							     public void run()
		    							     {
		    							    	 Log.e(TAG, "contains key before add button: " + id);
		    								    	
		    								    	addButton(id);	    								    	
		    								    	
		    								    	Log.e(TAG, "contains key after add button: " + id);
		    							     }
		    							});
		    						   
		    							Log.e(TAG, "in translate, last command is: " + id); 
			    						// After the first phrase the loop stays in TRANSLATE,
			    						// which handles phrases the same way but sends nothing.
			    						setState (TRANSLATE); 
	    						   }
	        					}       							
    					
	    				
	    				break;
	    				
	    				case TRANSLATE:	    
	    					if( stateMode != previousMode ){
								Log.i(TAG, "entered translate mode");
								previousMode = stateMode;
							}
	    						    					
	    					
	    					// Same acceptance and delay as in HANDSHAKE_705. Unknown ids are left
	    					// in place and are not cleared here.
	    					if(lastReceivedCommand != -1)
	    					{
	    						if(translatorHash.containsKey(lastReceivedCommand))
	    						{
	    							final int id = lastReceivedCommand;
	    							   
	    							lastReceivedCommand = -1;
	    							
		    						Log.e(TAG, "contains key before hash: " + id ); 
		    						final TranslatorObject current = translatorHash.get(id);
		    						Log.e(TAG, "contains key after hash: " + id ); 
		    						
		    						try {
		    							Thread.sleep((long) (current.getDuration() * 1000 ));
		    							
		    						} catch (InterruptedException e2) {
		    							e2.printStackTrace();
		    						} 
	    						    	
		    						   runOnUiThread(new Runnable()
			    						{
			    						     public void run()
			    						     {
			    						    	 Log.e(TAG, "contains key before add button: " + id);
			    							    	
			    							    	addButton(id);	    							    	
			    							    	
			    							    	Log.e(TAG, "contains key after add button: " + id);
			    						     }
			    						});
		    						    							    						   						    				
		    					    Log.e(TAG, "in translate, last command is: " + id); 
	    						   
	    						}	 
	    					}
	                                 
	    	 	
	    				break;
	    				
	    				default:
	    					Log.e( TAG +", StateThread", " error in mode settings");
	    					break;
    				}
    			} //END cancel
    			else
    			{
    				// Once cancel has been requested, the loop clears running and leaves
    				// immediately.
    				Log.e(TAG, "cancel was called. canceling thread.");
    				running = false;
    				break;
    			}
        	}
        	Log.e(TAG,"stateThread loop ended");
			return null;
    	}
    	
    	  	  	
    	/**
    	 * Maps a character command to 0, 1, 3, 4 or 5; any value not listed gives 1. 901, 902 and
    	 * 903 are 0x385, 0x386 and 0x387, so the whole range 0x384 to 0x38F is covered except
    	 * 0x38A, which is listed explicitly.
    	 */
    	public int getCharacterIndex(int i){
    		int index = 0;
    		
    		switch (i)
    		{
	    		case 0x384:
	    		{
	    			index = 0;
	    			break;
	    		}
	    		case 901:
	    		case 0x38a:
	    		{
	    			index = 1;
	    			break;
	    		}
	    		case 902:
	    		case 903:
	    		case 0x38b:
	    		case 0x38c:
	    		{
	    			index = 3;
	    			break;
	    		}
	    		case 0x388:
	    		case 0x38d:
	    		case 0x38f:
	    		{
	    			index = 4;
	    			break;
	    		}
	    		case 0x389:
	    		case 0x38e:
	    		{
	    			index = 5;
	    			break;
	    		}
	    		default:
	    		{
	    			index = 1;
	    			break;
	    		}
    		}
    		
    		return index;
    	}

    	
    	public void setRecord(boolean enable) {
    		// The recording flag follows the call even when the decoder reports an error, because
    		// the start and stop results are only logged.
    		if( enable ){
	    		startComAirRecording();
	    		recording = true;	    		
	    		Log.e( TAG + "StateThread" ,"comair recording enabled");
    		}
    		else{
    			stopComAirRecording();
    			recording = false;
    			Log.e( TAG + "StateThread" ,"comair recording disabled");
    		}
    	}
    	protected boolean isRunning(){
			return running;
		}

		protected void setRunning(boolean running) {
			// Synchronized on the task, the same monitor onPause holds around its calls.
			synchronized(this){
				this.running = running;
			}
		}
		
    	

    	 //Function StartComAirRecording
    	 // DESCRIPTION:        
    	 //  Ready to receive communication data from ComAir jack
    	 // INPUT/OUTPUT:
    	 //   NONE
    	 // RETURNS
    	 //   NONE
    	 public void startComAirRecording()
    	 {
    		 /***** variable for decode mode setting  *****/
 	       	 Integer i32Freq = 17500;
 	         // Values for the decode side. sendComAirCmd sets the same 17500 frequency and
 	         // register code for encoding. Properties are applied in this order: waveform 0,
 	         // threshold 64, decode mode, frequency, register code, volume 100, then the decode
 	         // process is started.
 	         String strReg = "ZewEhexk";
 	           
 	       	/***** call SetComAirProperty() to set recording properties (Threshold and Waveform) *****/
 	        comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), 	            	 
 	        	 ComAirWrapper.eComAirProperty.eComAirProperty_WaveFormType.ordinal(), 0);
 	        
 	      	comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), 	            	 
 	        	 ComAirWrapper.eComAirProperty.eComAirProperty_Threshold.ordinal(), 64);
 	
 	             
 		   	/*****
 		   	 * call SetComAirDecodeMode() to set decode mode
 		   	 * *****/
 		   	
 		   	comairWrapper.SetComAirDecodeMode(ComAirWrapper.eAudioDecodeMode.eDecodeMode_05Sec.getVal());    	      
 		   	 
 		    /***** call SetComAirProperty() to set recording properties (Freq and RegisterCode) *****/
 	        comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), 	            	 
 		   	ComAirWrapper.eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
 	        
 	         comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), 	            	 
 	        		 ComAirWrapper.eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);
 	      	    	            
 	       	/*****
 	        * call SetComAirProperty() to set decode volume control, in percent
 	        ******/    	       
 	        comairWrapper.SetComAirProperty(
 	    		ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(), 	            	 
 	    		ComAirWrapper.eComAirProperty.eComAirProperty_VolumeCtrl.ordinal(), 100);    	
 	        
 	        
 		   	/*****
 		   	 * call StartComAirDecodeProcess() to start decoding, after all properties are set
 		   	 * *****/    
 	        int iRst = comairWrapper.StartComAirDecodeProcess();
 	        comairWrapper.spawningActivity = TAG + " spawned me!!! (startComAirRecording)";
 	        // The result is compared with the ordinal of COMAIR_NOERR. A failure is only logged
 	        // and recording still counts as enabled.
 	        if( ComAirWrapper.eComAirErrCode.COMAIR_NOERR.ordinal() == iRst )
 	        {
 	            Log.e( "TAG", "no error for StartComAirDecodeProcess");
 	        }
 	        else
 	        {
 	            Log.e( TAG, "error with StartComAirDecodeProcess: " + iRst );
 	        }
         }
    	  
    	//Function StopComAirRecording
    	// DESCRIPTION:        
    	//  Stop communication data receiving
    	// INPUT/OUTPUT:
    	//   NONE
    	// RETURNS
    	//   NONE
    	public void stopComAirRecording()
    	{    
    		/*****
    		 * call StopComAirDecodeProcess() to stop decode a communication command
    		 * *****/ 		
    		int iRst = comairWrapper.StopComAirDecodeProcess();		
    		// Stop failures are likewise only logged; recording is cleared regardless.
    		if(ComAirWrapper.eComAirErrCode.COMAIR_NOERR.ordinal() == iRst)
            {
                Log.e( TAG, "no error for StopComAirDecodeProcess" );
            }
            else
            {
                Log.e( TAG, "error with StopComAirDecodeProcess: " + iRst );
            }
        }
   	
    	// Splits the command into two ComAir symbols and plays them as audio.
   		private void sendComAirCmd(int cmd){
   			Log.e(TAG, "sent command: " + cmd);
   			
   			ComAirWrapper.ComAirCommand[] cmdList;
   			float volume = 0.5f;
   			
   			Integer i32TxValue = cmd;
			// The high symbol is bits 5 to 9 and the low symbol is bits 0 to 4 plus 32. For 813
			// that is 25 and 13 + 32 = 45. Bits above 9 are dropped.
			int i32TxCmd0 = (i32TxValue >> 5) & 0x1F;
			int i32TxCmd1 = ((i32TxValue & 0x1F)+32);
			cmdList = new ComAirWrapper.ComAirCommand[] {comairWrapper.new ComAirCommand(i32TxCmd0, 0.5f)
														,comairWrapper.new ComAirCommand(i32TxCmd1, 0f)};
	       	
			
 	        Integer i32Freq = 17500;
 	        String strReg = "ZewEhexk";  	             	        
 	        /**
 	        * Set Audio Encode Mode
 	        */
 	        int iMode = ComAirWrapper.eAudioEncodeMode.eEncodeMode_05Sec.getVal(); 
 	        // Encoding is configured again on every send, with the same frequency and register
 	        // code used for decoding.
 	        comairWrapper.SetComAirEncodeMode(iMode);
 	     
 	        /**
 	        * Set Central Frequency
 	        */
 	        comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Encode.ordinal(), 	            	 
 		   	ComAirWrapper.eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
 	        
 	        
 	        /**
 	        * Set Register Code
 	        */
 	        comairWrapper.SetComAirProperty(ComAirWrapper.eComAirPropertyTarget.eComAirPropertyTarget_Both.ordinal(), 	            	 
 	        		 ComAirWrapper.eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);
 	      	       
 	        // The device name selects the music stream level and the playback gain. One listed
 	        // device gets level 14 and gain 1.0, another gets maxAlarmVolume and 0.125, and all
 	        // others get maxAlarmVolume and 0.5.
 	        String device = Constants.getDeviceName();
 	        
 	        if(device.equals("Samsung GT-I9300"))
 	        {
 	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,14, 0);
 	        	volume = 1.0f;
 	        }
 	        else if(device.equals("Samsung SAMSUNG-SGH-I777"))
 	        {
 	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxAlarmVolume, 0);
 	        	volume = 0.125f;
 	        }
 	        else
 	        {
 	        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxAlarmVolume, 0);
 	        }
 	      
 	        // Plays both symbols as one list at the chosen gain.
 	        comairWrapper.PlayComAirCmdList(cmdList.length, cmdList, volume);    	        
   		}

    }//STATE THREAD END

}
