/*
 * Shows a five-slide illustrated help sequence whose text comes from a per-language string array,
 * with a loading splash until the layout is sized. onCreate wires the views, fills localizedText,
 * loads the slide drawables, attaches swipe handling and starts SplashTimer. Arrow taps and
 * horizontal flings both go through loadNextImage or loadPreviousImage, which move currentImage
 * within 0..LAST_IMAGE and call loadPage to redraw buttons, text and art. onWindowFocusChanged
 * sizes everything once the window has its width and sets isLoaded. SplashTimer waits on a
 * background thread for that flag before hiding the splash.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;
import com.eltelor.furby.util.HelpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DictionaryHelp extends MasterActivity implements View.OnClickListener{
	private static final String TAG = PantryHelp.class.getSimpleName();
	
	ImageView splashImage; //loading art
	ProgressBar progressCircle; //loading indicator
	
	Context appContext;
	
	boolean firstTime;
	/**
	 * Written on the UI thread by onWindowFocusChanged and polled by SplashTimer's background
	 * thread, so volatile makes the write visible to the polling loop.
	 */
	volatile boolean isLoaded;  //for image sizing and artwork loading
	
    TextView helpHeaderText;
    TextView helpText;
    TextView titleText;
    
    RelativeLayout helpHeaderWrapper;
    RelativeLayout helpTextWrapper;
    RelativeLayout titleTextWrapper;
    
    ImageView image;
    View.OnTouchListener gestureListener;
    
    ImageButton leftButton;
    ImageButton rightButton;
    
    HashMap<String, String> localizedText;
    /**
     * Slide drawables indexed by page number, so index 0..4 must line up with currentImage and the
     * cases in loadPage.
     */
    ArrayList<Integer> imageList = new ArrayList<Integer>();
    
    int screenSize; //0 is unknown, 1 is XL, 2 is LG, 3 is NORM, 4 is SM
    int currentImage;
    /**
     * Index of the final slide, one less than the five entries loadImages adds; being a
     * constant-initialized final it can serve as a switch case label in loadNextImage.
     */
    final int LAST_IMAGE = 4;
    
 // DETECT GESTURES
	private static final int SWIPE_MIN_DISTANCE = 80;
	/**
	 * Swipe thresholds in density-independent units; setUpGestures scales them to pixels for the
	 * current screen.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	DisplayMetrics dm;
	/**
	 * Pixel versions of the swipe constants, valid only after setUpGestures has run.
	 */
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	private GestureDetector gestureDetector;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.master_layout);
        super.onCreate(savedInstanceState);
        
        LayoutInflater layout = getLayoutInflater();
        View slideView = layout.inflate(R.layout.help_art_layout, null);
        
        contentArea.addView(slideView);
        
        scrollMenu.setVisibility(View.INVISIBLE);
        
        // setup loading artwork and progress circle
        splashImage = (ImageView) findViewById(R.id.splashImage);
        progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
        // The splash art and spinner stay up until SplashTimer hides them.
        splashImage.setBackgroundResource(R.drawable.loading_4);
    	
    	appContext = this.getApplicationContext();
        // establish the help layout elements
        helpHeaderWrapper = (RelativeLayout) findViewById(R.id.helpHeaderWrapper);
        helpTextWrapper = (RelativeLayout) findViewById(R.id.helpTextWrapper);
        titleTextWrapper = (RelativeLayout) findViewById(R.id.titleTextWrapper);
        helpHeaderText = (TextView) findViewById(R.id.helpHeaderText);
        helpText = (TextView) findViewById(R.id.helpText);
        titleText = (TextView) findViewById(R.id.titleText);
        
        DisplayUtil.setHelpFont(appContext, helpHeaderText, getLanguage());
        DisplayUtil.setHelpFont(appContext, helpText, getLanguage());
        DisplayUtil.setHelpFont(appContext, titleText, getLanguage());
    
        localizedText = new HashMap<String, String>();
    	// Must run before any loadPage or onWindowFocusChanged call, since both read slide text
    	// from this map.
    	loadLocalizedText(getLanguage());
    	
        // setup arrow click listeners
        configureButtons();
        // load artwork for artwork 'slides'
        loadImages();
        // setup as an addtional listener
        setUpGestures();
        
        // Both flags are set before SplashTimer starts, so the background loop never sees a stale
        // true and waits for the first focus-change sizing pass.
        firstTime = true;
        isLoaded = false;
        
        Analytics.tagEvent("learnmore_dictionary");
        
        new SplashTimer().execute();
    }
    
    @Override
    protected void onDestroy() {
        // Releases the help view tree's drawable callbacks before the activity is torn down.
        unbindDrawables(findViewById(R.id.help));
        super.onDestroy();
    }
    
    /**
     * Routes arrow taps by view id to the same navigation methods the swipe handler uses; any
     * other id does nothing.
     */
    public void arrowClicked(View view){
    	switch(view.getId()){
    	case R.id.leftArrowButton:
    		loadPreviousImage();
    		break;
    	case R.id.rightArrowButton:
    		loadNextImage();
    		break;
    	}
    }
    public void configureButtons(){
    	leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
    	rightButton = (ImageButton) findViewById(R.id.rightArrowButton);
    	
    	// Page 0 is shown first and has no previous slide, so the left arrow starts hidden.
    	leftButton.setVisibility(View.GONE); //hide the prev button from loading screen
    }
    @Override
    public int getLanguage(){
		// Mode 0 opens the "global" preferences privately; a missing "lang" key yields 0, which
		// loadLocalizedText treats as English.
		SharedPreferences appData = getSharedPreferences("global", 0);
		int lang = 0;
		
		if(appData != null)
		{
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		}
		else
		{
			Log.e(TAG, "shared preferences cannot be found!");
		}
		
		return lang;
	}
    @Override
    public int getScreenSize(){
        Configuration myConfig = new Configuration();
        int screenSize = 0;  //unknown screen size
        
        myConfig.setToDefaults();
        
        // Masks out only the size bits of screenLayout and maps them to the field's code: small 4,
        // normal 3, large 2, extra-large 1, anything else stays 0.
        switch(getResources().getConfiguration().screenLayout 
            & Configuration.SCREENLAYOUT_SIZE_MASK) 
        {
	    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    	    Logger.log(TAG, "Small Screen");
	    	    screenSize = 4;
	    	    break;
	    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    	    Logger.log(TAG, "Normal Screen");
	    	    screenSize = 3;
	    		break;
	    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    	    Logger.log(TAG, "Large Screen");
	    	    screenSize = 2;
	    	    break;
	    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    	    Logger.log(TAG, "X-Large Screen");
	    	    screenSize = 1;
	    	    break;
	    	default:
	    	    Log.e(TAG, "Screen Size not determined");
	    	    break;
        }

        return screenSize;
    }
    public void loadImages(){
    	image = (ImageView) findViewById(R.id.helpArt);
    	
    	imageList.add(R.drawable.learnmore_dictionary_0);
        imageList.add(R.drawable.learnmore_dictionary_1);
        imageList.add(R.drawable.learnmore_dictionary_2);
        imageList.add(R.drawable.learnmore_dictionary_3);
        imageList.add(R.drawable.learnmore_dictionary_4);
        
        currentImage = 0; // default
        // Shows the first slide directly rather than through loadPage, so the initial visibility
        // comes from configureButtons and the layout.
        image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
    }
    public void loadNextImage(){
    	
    	// At LAST_IMAGE the request is ignored; otherwise the index advances by one, for example 2
    	// becomes 3 and loadPage(3) shows the third body text and art.
    	switch (currentImage)
    	{
	    	case LAST_IMAGE:
	    		Logger.log(TAG, "load next image, end of artwork");
	    		break;
	    	default:
	    		currentImage++;
	    		loadPage(currentImage);
	    		SoundPlayer.play(SoundPlayer.swoosh);
	    		break;
    	}
    }
    
    public void loadPage(int page){
    	Logger.log(TAG, "loading page: " + page);
    	// Each case sets the full visibility of arrows and text so any page can be reached from
    	// any other; page 0 shows only the title, and page 4 hides the right arrow because there
    	// is no next slide.
    	switch (page)
    	{
    		case 0:
    			leftButton.setVisibility(View.GONE);
    			rightButton.setVisibility(View.VISIBLE);
    			helpHeaderText.setVisibility(View.INVISIBLE);
    			helpText.setVisibility(View.INVISIBLE);
    			titleText.setVisibility(View.VISIBLE);
    			break;
        	case 1:
        		leftButton.setVisibility(View.VISIBLE);
    			rightButton.setVisibility(View.VISIBLE);
    			helpHeaderText.setVisibility(View.VISIBLE);
    			helpText.setVisibility(View.VISIBLE);
    			helpText.setText(localizedText.get("LEARNMORE_DICTIONARY_1"));
        		titleText.setVisibility(View.INVISIBLE);
        		break;
        	case 2:
        		leftButton.setVisibility(View.VISIBLE);
    			rightButton.setVisibility(View.VISIBLE);
    			helpHeaderText.setVisibility(View.VISIBLE);
    			helpText.setVisibility(View.VISIBLE);
    			helpText.setText(localizedText.get("LEARNMORE_DICTIONARY_2"));
        		titleText.setVisibility(View.INVISIBLE);
        		break;
        	case 3:
        		leftButton.setVisibility(View.VISIBLE);
    			rightButton.setVisibility(View.VISIBLE);
    			helpHeaderText.setVisibility(View.VISIBLE);
    			helpText.setVisibility(View.VISIBLE);
    			helpText.setText(localizedText.get("LEARNMORE_DICTIONARY_3"));
        		titleText.setVisibility(View.INVISIBLE);
        		break;
        	case 4:
        		leftButton.setVisibility(View.VISIBLE); 
    			rightButton.setVisibility(View.VISIBLE);
    			helpHeaderText.setVisibility(View.VISIBLE);
    			helpText.setVisibility(View.VISIBLE);
    			rightButton.setVisibility(View.GONE);
        		titleText.setVisibility(View.INVISIBLE);
        		helpText.setText(localizedText.get("LEARNMORE_DICTIONARY_4"));
        		break;
        	// A page outside 0..4 is only logged here, but the imageList lookup below would then
        	// throw IndexOutOfBoundsException; the navigation methods keep currentImage within
        	// range.
        	default:
        		Log.e(TAG, "unknown page #");
        		break;
    	}
 
    	// auto resize text to fit
    	DisplayUtil.autoFitText(helpText);
    	image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
    }
    
    public void loadPreviousImage(){

    	// At page 0 the request is ignored; otherwise the index drops by one and loadPage redraws
    	// that slide.
    	switch (currentImage)
    	{
	    	case 0:
	    		Logger.log(TAG, "left to right swipe, end of artwork");
	    		break;
	    	default:
	    		currentImage--;
	    		loadPage(currentImage);
	    		SoundPlayer.play(SoundPlayer.swoosh);
	    		break;
    	}
    }
    
    public void loadLocalizedText(int language) {	
    	
    	Logger.log(TAG, "language is: " + language);
    	// Language codes 0 to 16 each pick one string array; any other value falls back to the
    	// English array.
    	String[] tempArray;
    	
    	// load a string array containing strings that look like this: 'STRING_ID|content' 
    	switch (language)
    	{
	    	case 0:
	    		Log.i(TAG, "language loaded is English:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_en);
	    		break;
	    	case 1:
	    		Log.i(TAG, "language loaded is French:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_fr);
	    		break;
	    	case 2:
	    		Log.i(TAG, "language loaded is Mandarin:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_cn);
	    		break;
	    	case 3:
	    		Log.i(TAG, "language loaded is Japanese:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_ja);
	    		break;
	    	case 4:
	    		Log.i(TAG, "language loaded is spanish:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_es);
	    		break;
	    	case 5:
	    		Log.i(TAG, "language loaded is German:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_de);
	    		break;
	    	case 6:
	    		Log.i(TAG, "language loaded is Dutch:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_nl);
	    		break;
	    	case 7:
	    		Log.i(TAG, "language loaded is Russian:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_ru);
	    		break;
	    	case 8:
        		Log.i(TAG, "language loaded is Korean:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_ko);
        		break;
        	case 9:
        		Log.i(TAG, "language loaded is Danish:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_da);
        		break;
        	case 10:
        		Log.i(TAG, "language loaded is Finnish:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_fi);
        		break;
        	case 11:
        		Log.i(TAG, "language loaded is Norwegian:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_nb);
        		break;
        	case 12:
        		Log.i(TAG, "language loaded is Swedish:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_sv);
        		break;
        	case 13:
        		Log.i(TAG, "language loaded is Polish:");
        		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_pl);
        		break;
        	case 14:
	    		Log.i(TAG, "language loaded is Turkish:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_tr);
	    		break;
	    	case 15:
	    		Log.i(TAG, "language loaded is Portuguese:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_pt);
	    		break;
	    	case 16:
	    		Log.i(TAG, "language loaded is Italian:");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_it);
	    		break;
	    	default:
	    		Log.e(TAG, "error in switch statement. loading default");
	    		tempArray = getResources().getStringArray(R.array.learn_more_dictionary_en);
	    		break;
    	}
    	Logger.log(TAG, "localized content length is: " + tempArray.length);
    	for(int i=0; i<tempArray.length; i++)
    	{
    		Logger.log(TAG, "entry is: " + tempArray[i]);
    		// The bar is escaped because split takes a regular expression; an entry such as
    		// "ID|text|more" stores only "text", a repeated ID overwrites the earlier value, and
    		// an entry with no bar has no second element, so the put throws.
    		String[] tempLine = tempArray[i].split("\\|");
    		localizedText.put(tempLine[0], tempLine[1]);
    	}		
    }
    
    @Override
    public void onClick(View v) {
		Logger.log(TAG,"onClick");
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// size buttons, text and image once the window has its dimensions
		if(firstTime)
		{
			firstTime = false;
						
			image.getLayoutParams().width = deviceWidth;
			// The art keeps a 2:3 aspect ratio; for a 480 px wide device it becomes 480 by 720.
			image.getLayoutParams().height = (int)(deviceWidth*1.5);
		      
			// The arrow top margin is 2.5 percent of the image height, so 720 px gives 18.
			int topMargin = (int)((1.5*deviceWidth)*.025);
			
			HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, topMargin);
			HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);
			HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
			HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);
			
			// initially set the header to first image
			helpHeaderText.setText(localizedText.get("LEARNMORE_DICTIONARY_0"));
			titleText.setText(localizedText.get("LEARNMORE_DICTIONARY_0"));
			
			// auto resize text to fit
		    DisplayUtil.autoFitText(helpHeaderText);
		    DisplayUtil.autoFitText(helpText);
		    DisplayUtil.autoFitText(titleText);
		    
		    // Set last so SplashTimer reveals the screen only after every size and text has been
		    // applied.
		    isLoaded = true;
			
		}
	}
    
    public void setUpGestures(){
		dm = getResources().getDisplayMetrics();
		// Scales by densityDpi/160 to turn the dp constants into pixels; at 320 dpi the minimum
		// distance is 160 px, max off-path 500 px and velocity 400 px/s.
		REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
        REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the art is passed to the detector, whose onFling decides whether
				// the slide changes.
				return gestureDetector.onTouchEvent(event);
			}
		};

		image.setOnTouchListener(gestureListener);
		image.setOnClickListener(this);
	}
    
    @Override
    public void unbindDrawables(View view) {
        // Clearing the background callback detaches the drawable from the view before its children
        // are processed depth-first and removed.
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
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts vertically more than the scaled off-path limit is treated as
                // no swipe and changes nothing.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                    return false;
                
                // right to left swipe
                if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                	Logger.log(TAG, "right to left");
                	loadNextImage();
                }  
                // left to right swipe
                else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                	Logger.log(TAG, "left to right");
                	loadPreviousImage();
                }
                else
                {
                	Log.e(TAG, "error: not a left or right swipe");
                }
                
              
            } catch (Exception e) {
                Logger.log(TAG, "catch block for onFling " + e.toString());
            }
            // Always reports the fling as not consumed, whether or not a slide changed.
            return false;
        }
    }
 // display controller:  Async Task - ONLY EXECUTE DISPLAY UPDATE Code when threads are complete,
  // delay for 1 sec before this occurs
  public class SplashTimer extends AsyncTask<Void, Void, Void>
  {
  	
  	@Override
  	protected Void doInBackground(Void... params) {
  		
  		  // wait X msecs before removing splash screen. allow artwork to draw
          long startTime = System.currentTimeMillis();
          Logger.log(TAG, "start time is: " + startTime);
          
          long interval = 1000;
          // Busy-waits a full second, measured against the wall clock, so the splash art is on
          // screen for at least that long.
          while((System.currentTimeMillis() - startTime) < interval) {}
          
          long endTime = System.currentTimeMillis();
          Logger.log(TAG, "end time is: " + endTime);
          Logger.log(TAG, "elapsed time was " + (endTime - startTime));
          
          // loading status is used by multiple threads
      	  while(!isLoaded)
      	  {
      		  if (isClosed) return null;
      		  Logger.log(TAG, "is loaded is FALSE");
      	  }
      	  Logger.log(TAG, "is loaded is TRUE");
          
           // View visibility may only be changed on the UI thread, so the splash removal is posted
           // there.
           runOnUiThread(new Runnable() {
			  @Override
	          public void run() {
				Logger.log(TAG, "making GUI visible");
				splashImage.setVisibility(View.GONE);
		        progressCircle.setVisibility(View.GONE);
		        scrollMenu.setVisibility(View.VISIBLE);
	          }
		  });    
  		return null;
     }
  }
}
