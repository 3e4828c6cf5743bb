/*
 * Runs a paged help screen for the translator feature that shows one artwork image at a time, with
 * localized text over it, behind a splash image and progress spinner. onCreate builds the views,
 * loads the text for the saved language, loads the images and wires up swipe gestures, then starts
 * SplashTimer. The first window-focus callback sizes the layout and sets isLoaded, and SplashTimer
 * waits on that flag before it hides the splash. Arrow presses and horizontal flings both go
 * through loadNextImage or loadPreviousImage, which move currentImage and call loadPage to set
 * visibility, text and artwork for that index.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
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

public class TranslatorHelp extends MasterActivity implements View.OnClickListener{

	/**
	 * Index of the final entry in imageList, which holds four images (0 to 3); loadNextImage does
	 * not advance past it.
	 */
	final int LAST_IMAGE = 3;
	final private static int BOLD_TYPEFACE = 1;
	
	ArrayList<Integer> imageList = new ArrayList<Integer>();
	
	TextView helpHeaderText,helpText,titleText;
	RelativeLayout helpHeaderWrapper,helpTextWrapper,titleTextWrapper;
	
	DisplayMetrics dm;
	ImageView image;
	/**
	 * Makes the sizing in onWindowFocusChanged run on the first focus change only.
	 */
	boolean firstTime;
	/**
	 * Written on the UI thread in onWindowFocusChanged and polled by SplashTimer on a background
	 * thread; volatile makes the write visible to that loop.
	 */
	volatile boolean isLoaded;
	int currentImage, screenSize;
	/**
	 * Language code read from preferences; 0 gets all four pages, while any other value stops at
	 * page 1.
	 */
	int language;
	/**
	 * Maps each key before the '|' in a string-array entry to the text after it, filled by
	 * loadLocalizedText.
	 */
	HashMap <String,String> localizedText;
	
	private static final String TAG = PantryHelp.class.getSimpleName();
	
	Typeface fontPopulaire,fontPopulaireIntl;
	
	ImageButton leftButton, rightButton;
	ImageView splashImage;
	ProgressBar progressCircle;
	Context appContext;
	
	private GestureDetector gestureDetector;
	
	View.OnTouchListener gestureListener;
	private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
    /**
     * Pixel versions of the three swipe constants, scaled for screen density in setUpGestures.
     */
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);
		// The help art layout goes into contentArea, a base-class field used only after
		// super.onCreate has run.
		contentArea.addView(getLayoutInflater().inflate(R.layout.help_art_layout, null));
		
		// The menu stays hidden until SplashTimer shows it after loading.
		scrollMenu.setVisibility(View.INVISIBLE);
		
		splashImage = (ImageView)findViewById(R.id.splashImage);
		progressCircle = (ProgressBar)findViewById(R.id.progressCircle);
		
		splashImage.setBackgroundResource(R.drawable.loading_4);
		screenSize = getScreenSize();
		appContext = getApplicationContext();
		
		
		helpHeaderWrapper = (RelativeLayout)findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper = (RelativeLayout)findViewById(R.id.helpTextWrapper);
		titleTextWrapper = (RelativeLayout)findViewById(R.id.titleTextWrapper);
	 	helpHeaderText = (TextView)findViewById(R.id.helpHeaderText);
	 	helpText = (TextView)findViewById(R.id.helpText);
	 	titleText = (TextView)findViewById(R.id.titleText);
	 	
	 	DisplayUtil.setHelpFont(appContext, helpHeaderText, this.getLanguage());
	 	DisplayUtil.setHelpFont(appContext, helpText, this.getLanguage());
	 	DisplayUtil.setHelpFont(appContext, titleText, this.getLanguage());
 	
	 	localizedText = new HashMap<String,String>();
	 	language = this.getLanguage();
 		// localizedText must be filled before onWindowFocusChanged and loadPage read keys from it.
 		loadLocalizedText(this.getLanguage());
 		
		configureButtons();
		loadImages();
		setUpGestures();

		firstTime = true;
		// Starts false so that SplashTimer, started next, waits for the first focus layout.
		isLoaded = false;
		
		Analytics.tagEvent("learnmore_translator");
		
		new SplashTimer().execute();
	}
	
	@Override
    public void unbindDrawables(View view) {
        // Clears each background's callback and then recurses into children before removing them,
        // so no drawable keeps a reference to its view.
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
	protected void onDestroy() {
		View mainView = (View) findViewById(R.id.help);
		// Views are unbound before super.onDestroy runs.
		unbindDrawables(mainView);
	    super.onDestroy();
	}

    /**
     * Routes arrow presses by view id; any other id does nothing.
     */
    public void arrowClicked(View v){
 		switch(v.getId()){
	 		case R.id.leftArrowButton:
	 			loadPreviousImage();
	 			break;
	 		case R.id.rightArrowButton:
	 			loadNextImage();
	 			break;
 		}		
 	}
	
	public void configureButtons(){
		
 		leftButton = (ImageButton)findViewById(R.id.leftArrowButton);
 		rightButton = (ImageButton)findViewById(R.id.rightArrowButton);
 		// Page 0 has no previous page, so the left arrow starts hidden.
 		leftButton.setVisibility(View.GONE);       //start out w/the left disabled
	}
	
	public void loadImages(){
		
		image = (ImageView)findViewById(R.id.helpArt);
		
		imageList.add(R.drawable.learnmore_translator_0);
		imageList.add(R.drawable.learnmore_translator_1);
		imageList.add(R.drawable.learnmore_translator_2);
		imageList.add(R.drawable.learnmore_translator_3);
		
		currentImage = 0;
		// Page 0 is shown directly here, without going through loadPage, so the title-page state
		// comes from the layout.
		image.setImageDrawable(this.getResources().getDrawable(imageList.get(0)));
	}
	
	public void loadNextImage(){
		
		// At LAST_IMAGE nothing changes; otherwise the index moves up one before the language
		// check.
		switch(currentImage){
		case LAST_IMAGE:
			Logger.log(TAG,"load next image, end of artwork");
			break;
		default:
			currentImage++;
			
			if(language == 0){
				loadPage(currentImage);
		   		SoundPlayer.play(SoundPlayer.swoosh);
			}
			else{
				// For a non-zero language page 1 is the last page: going from 1 to 2 sets the
				// index straight back to 1 without loading a page or playing a sound.
				if(currentImage > 1){
					currentImage = 1;
				}
				else{
					loadPage(currentImage);
			   		SoundPlayer.play(SoundPlayer.swoosh);
				}
			}
		}
	}
	
	public void loadPreviousImage(){
		
		switch(currentImage){
		case 0:
			Logger.log(TAG,"left to right swipe, end of artwork");
			break;
		default:
			// At 0 nothing happens; otherwise the page before is loaded with the swoosh sound.
			currentImage--;
			loadPage(currentImage);
	   		SoundPlayer.play(SoundPlayer.swoosh);
		}		
	}
	
	public void loadPage(int page){
		
		Logger.log(TAG,"loading page: " + page);
		switch(page){
		
		// Title page: only the title text and the right arrow are visible.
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
			helpText.setText(localizedText.get("LEARNMORE_TRANSLATOR_1"));
			titleText.setVisibility(View.INVISIBLE);
			//special handling for languages other than English
			if(language != 0){
				
				// For a non-zero language this is the last page, so the right arrow is hidden.
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.GONE);
				titleText.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			helpHeaderText.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.VISIBLE);
			helpText.setText(localizedText.get("LEARNMORE_TRANSLATOR_2"));
			titleText.setVisibility(View.INVISIBLE);
			break;
		case 3:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			helpHeaderText.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.VISIBLE);
			
				rightButton.setVisibility(View.GONE);
			titleText.setVisibility(View.INVISIBLE);
			helpText.setText(localizedText.get("LEARNMORE_TRANSLATOR_3"));
			break;
			default:
			Log.e(TAG,"unknown page #");
		}
		
		// Text is refitted after it changes, and the artwork comes from imageList at the same page
		// index, so page must stay within 0 to LAST_IMAGE.
		DisplayUtil.autoFitText(helpText);
 	    image.setImageDrawable(this.getResources().getDrawable(imageList.get(page)));
	}

	@Override
	public void onClick(View v) {
		Logger.log(TAG,"onClick");
		
	}
 	public void setUpGestures(){
		
		dm = getResources().getDisplayMetrics();
		
		// Scales the constants from 160 dpi to the device: at 320 dpi the minimum distance 80
		// becomes 160 px, the off-path limit 250 becomes 500, and the velocity 200 becomes 400.
		REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
		REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
		
		gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the image goes to the detector, which calls
                // MyGestureDetector.onFling when it sees a fling.
                return gestureDetector.onTouchEvent(event);
            }
        };
        
        image.setOnTouchListener(gestureListener);
        image.setOnClickListener(this);
	}
   
    /**
     * Turns horizontal flings on the art into page changes, using the density-scaled thresholds.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

  	   @Override
  	   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
  		   
  	    	try {

  	    		// A fling that drifts vertically more than the off-path limit is ignored.
  	    		if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
  					return false;
  				}
  				
  				// right to left swipe
  				if((e1.getX() - e2.getX()) > REL_SWIPE_MIN_DISTANCE & 
  						Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY){

  					Logger.log(TAG,"right to left");
  					loadNextImage();
  					
  				}  
  				//left to right swipe
  				else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE & 
  						Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
  					
  					Logger.log(TAG,"left to right");
  					loadPreviousImage();
  					
  				}
  				else{
  					Log.e(TAG,"error: not a left or right swipe");
  				}
  			} catch (Exception e) {
  				Logger.log(TAG,"catch block for onFling " + e.toString());
  			}
			return false;
 	   }
  			
  	}
	
  	@Override
	public void onWindowFocusChanged (boolean hasFocus){
    	
    	super.onWindowFocusChanged(hasFocus);

    	// Layout is sized once here, on the first focus change, and not in onCreate.
    	if(firstTime){
    	
    	firstTime = false;
    	
    	// Height is 1.5 times the width, and the top margin is 2.5% of that height: a width of 720
    	// gives a 1080 px image and a margin of 27.
    	int topMargin = (int)((deviceWidth * 1.5) * (0.025));
    	//resize image for different screen sizes
    	image.getLayoutParams().width = deviceWidth;
    	image.getLayoutParams().height = (int) ((deviceWidth * 1.5));
    		
    	HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, topMargin);
    	HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton,deviceWidth);
    	HelpUtil.setHelpBodyTextLayout(helpTextWrapper,helpText,deviceWidth);
    	// The title text is placed using scrollMenu's top edge as it stands at this point.
    	HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);
    		
    	// The header and the title page both show the LEARNMORE_TRANSLATOR_0 text.
    	helpHeaderText.setText(localizedText.get("LEARNMORE_TRANSLATOR_0"));
    	titleText.setText(localizedText.get("LEARNMORE_TRANSLATOR_0"));
    	DisplayUtil.autoFitText(helpHeaderText);
    	DisplayUtil.autoFitText(helpText);
    	DisplayUtil.autoFitText(titleText);
    	
    	// Releases the wait loop in SplashTimer.
    	isLoaded = true;
    	}
    }
    
    public void loadLocalizedText(int language){
    	
    	Logger.log(TAG,"language is: " + language);
    	
     	String[] tempArray;
    	
    	// Codes 0 to 16 each pick one string array; any other code logs an error and falls back to
    	// the English array.
    	switch(language){
    	
    		case 0:
    			Log.i(TAG,"language loaded is English:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_en);
    			break;
     		case 1:
    			Log.i(TAG,"language loaded is French:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_fr);
    			break;
    		case 2:
    			Log.i(TAG,"language loaded is Mandarin:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_cn);
    			break;
    		case 3:
    			Log.i(TAG,"language loaded is Japanese:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_ja);
    			break;
    		case 4:
    			Log.i(TAG,"language loaded is Spanish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_es);
    			break;
    		case 5:
    			Log.i(TAG,"language loaded is German:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_de);
    			break;
    		case 6:
    			Log.i(TAG,"language loaded is Dutch:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_nl);
    			break;
    		case 7:
    			Log.i(TAG,"language loaded is Russian:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_ru);
    			break;    	
    		case 8:
    			Log.i(TAG,"language loaded is Korean:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_ko);
    			break;
    		case 9:
    			Log.i(TAG,"language loaded is Danish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_da);
    			break;
    		case 10:
    			Log.i(TAG,"language loaded is Finnish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_fi);
    			break;
    		case 11:
    			Log.i(TAG,"language loaded is Norwegian:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_nb);
    			break;
    		case 12:
    			Log.i(TAG,"language loaded is Swedish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_sv);
    			break;
    		case 13:
    			Log.i(TAG,"language loaded is Polish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_pl);
    			break;
    		case 14:
    			Log.i(TAG,"language loaded is Turkish:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_tr);
    			break;
    		case 15:
    			Log.i(TAG,"language loaded is Portuguese:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_pt);
    			break;
    		case 16:
    			Log.i(TAG,"language loaded is Italian:");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_it);
    			break;
    		default:
    			Log.e(TAG,"error in switch statement. loading default");
    			tempArray = this.getResources().getStringArray(R.array.learn_more_translator_en);
    			break;
    	}
    	
    	Logger.log(TAG,"localized content length is: " + tempArray.length);
    	
		for(int i = 0; i < tempArray.length; i++){
			Logger.log(TAG,"entry is: " + tempArray[i]);
			// Each entry is split on '|' into a key and a value; any part after a second '|' is
			// dropped, and an entry with no '|' makes tempLine[1] throw.
			String[] tempLine = tempArray[i].split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
		
    	
    }
    
    @Override
	public int getLanguage(){
    	
    	int lang = 0;
    	
    	//load language data
    	SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		
		if(appData != null){
			lang = appData.getInt("lang", 0);
			Logger.log(TAG,"shared preferences exist. lang is: " + lang);
			
		}
		else{
			Log.e(TAG,"shared preferences cannot be found!");
		}
		
		return lang;
    	
    }
    
    @Override
	public int getScreenSize(){
    	
    	int sizeCode;
    	
    	Configuration myConfig = new Configuration();
    	myConfig.setToDefaults();
    	
    	switch(this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK){

    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
    		 sizeCode = 4;
    		 Logger.log(TAG,"Small Screen");
    		 break;
    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    		 sizeCode = 3;
    		 Logger.log(TAG,"Normal Screen");
    		 break;            
    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
    		 sizeCode = 2;
    		 Logger.log(TAG,"Large Screen");
    		 break;
    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    		 sizeCode = 1;
    		 Logger.log(TAG,"X-Large Screen");
    		 break;
    	default:
    		sizeCode = 0;
    		Log.e(TAG,"Screen Size not determined");
    		break;           		
    	}
    	
       	return sizeCode;
    }
    
    /**
     * Keeps the splash up for at least one second and until the first layout is done, then shows
     * the UI.
     */
    public class SplashTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
        	
        	long startTime = System.currentTimeMillis();
        	Logger.log(TAG,"start time is: " + startTime);
        	
        	// Spins for 1000 ms without sleeping.
        	while(System.currentTimeMillis() - startTime < 1000){
        			
        	}
        	
        	long endTime = System.currentTimeMillis();
        	Logger.log(TAG,"end time is: " + endTime);
        	
        	Logger.log(TAG,"elapsed time was " + (endTime - startTime));
        	
        	// Polls isLoaded in a tight loop and stops early with nothing shown if the activity
        	// reports it is closed.
        	while(!isLoaded){
        		if (isClosed) return null;
        		Logger.log(TAG,"is loaded is FALSE");
        	}
        	Logger.log(TAG,"is loaded is TRUE");
        	
        	// View changes are posted to the UI thread because doInBackground runs on a worker
        	// thread.
        	runOnUiThread(new Runnable() {
        		public void run(){
        			Logger.log(TAG,"making GUI visible");
        			splashImage.setVisibility(View.GONE);        			
        			progressCircle.setVisibility(View.GONE);
        			scrollMenu.setVisibility(View.VISIBLE);
        		}
        	});
        	
            return null;
        }
    }
}
