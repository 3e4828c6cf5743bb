/*
 * Shows a three-page illustrated help screen that the user pages through with arrow buttons or
 * horizontal swipes. onCreate builds the views, loads the localized strings for the saved
 * language, installs the gesture handling and starts SplashTimer, which hides the splash image and
 * progress circle. The help layout is sized only on the first onWindowFocusChanged call, when
 * deviceWidth can be used. That call sets the volatile isLoaded flag, which the background task
 * polls before it shows the menu. loadNextImage and loadPreviousImage move currentImage within
 * 0..LAST_IMAGE, and loadPage switches the image, arrows and text for that page.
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

public class MusicHelp extends MasterActivity implements View.OnClickListener{
	private static final String TAG=PantryHelp.class.getSimpleName();
	
	/**
	 * Swipe limits in density-independent units; setUpGestures scales them to pixels for the
	 * device.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;	
	DisplayMetrics dm;

	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;	
	
	ImageButton leftButton;
	ImageButton rightButton;

	ImageView image;
	TextView helpHeaderText;
	TextView helpText;	
	RelativeLayout helpHeaderWrapper;
	RelativeLayout helpTextWrapper;
	TextView titleText;
	RelativeLayout titleTextWrapper;	
	
	/**
	 * Index of the page on screen, kept within 0..LAST_IMAGE by the two load methods.
	 */
	int currentImage;	
	
	ArrayList<Integer> imageList=new ArrayList<Integer>();
	/**
	 * Index of the final page; it must equal imageList's size minus one, since the three drawables
	 * added in loadImages fill indices 0 to 2.
	 */
	final int LAST_IMAGE=2;
	
	int screenSize;
	
	/**
	 * Lets the one-time layout in onWindowFocusChanged run on the first focus change only.
	 */
	boolean firstTime;
	
	int language;
	
	HashMap<String, String>localizedText;	 
	
	Context appContext;
	
	Typeface fontPopulaire;
	Typeface fontPopulaireIntl;	

	ImageView splashImage;
	ProgressBar progressCircle;	
	/**
	 * Written on the UI thread and polled by SplashTimer on a background thread; volatile makes
	 * the write visible to that loop.
	 */
	volatile boolean isLoaded;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.help_art_layout, null);
		// The help layout is inflated into contentArea, which the superclass provides once
		// setContentView and super.onCreate have run.
		contentArea.addView(view);
		
		
		scrollMenu.setVisibility(View.INVISIBLE);
		
		splashImage=(ImageView)findViewById(R.id.splashImage);
		progressCircle=(ProgressBar)findViewById(R.id.progressCircle);
		
		splashImage.setBackgroundResource(R.drawable.loading_4);		
		
		screenSize=getScreenSize();
		appContext=getApplicationContext();		

		helpHeaderWrapper=(RelativeLayout)findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper=(RelativeLayout)findViewById(R.id.helpTextWrapper);
		titleTextWrapper=(RelativeLayout)findViewById(R.id.titleTextWrapper);
		helpHeaderText=(TextView)findViewById(R.id.helpHeaderText);	
		helpText=(TextView)findViewById(R.id.helpText);
		titleText=(TextView)findViewById(R.id.titleText);
		
		DisplayUtil.setHelpFont(appContext, helpHeaderText, getLanguage());
		DisplayUtil.setHelpFont(appContext, helpText, getLanguage());
		DisplayUtil.setHelpFont(appContext, titleText, getLanguage());
		
		localizedText=new HashMap<String, String>();
		// Must run before any page is shown, because loadPage and onWindowFocusChanged read their
		// strings from localizedText.
		loadLocalizedText(getLanguage());
		
		configureButtons();		
		loadImages();	
		setUpGestures();	
		firstTime=true;
		isLoaded=false;
		Analytics.tagEvent("learnmore_boombox");	
		// The splash stays on screen until this task sees isLoaded set by the first window focus
		// change.
		new SplashTimer().execute();		
	}

	/**
	 * Waits at least one second, then spins until isLoaded is true, then hides the splash on the
	 * UI thread. If isClosed turns true first, it returns at once and the UI is never revealed.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {

			long startTime=System.currentTimeMillis();
			Logger.log(TAG, "start time is: "+startTime);	    	
	    	while(System.currentTimeMillis()-startTime<1000){};
			long endTime=System.currentTimeMillis();
			Logger.log(TAG, "end time is: "+endTime);				
			Logger.log(TAG, "elapsed time was "+(endTime-startTime));			
	    	
	    	while(isLoaded==false){
	    		//wait on load
	    		if (isClosed) return null;
	    		Logger.log(TAG, "is loaded is FALSE");
	    	}
	    	Logger.log(TAG, "is loaded is TRUE");
	    	// View visibility may only change on the UI thread, so the change is posted there from
	    	// the background thread.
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
	@Override
	protected void onDestroy()
	{
		// The tree is released before super.onDestroy tears the activity down.
		unbindDrawables(findViewById(R.id.help));
		super.onDestroy();
	}
	/**
	 * Routes the two arrow buttons to the paging methods; any other view id is ignored.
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
		leftButton=(ImageButton)findViewById(R.id.leftArrowButton);
		rightButton=(ImageButton)findViewById(R.id.rightArrowButton);
		// The first page has nothing before it, so the left arrow starts hidden.
		leftButton.setVisibility(View.GONE);			
	}
	
	public void loadImages(){
		image=(ImageView)findViewById(R.id.helpArt);
		imageList.add(R.drawable.learnmore_furbyoke_0);
		imageList.add(R.drawable.learnmore_furbyoke_1);	
		imageList.add(R.drawable.learnmore_furbyoke_2);		
		
		currentImage=0;
		// Shows page 0's image directly, without loadPage, so no swoosh sound plays and the
		// visibility states set in the layout stay as they are.
		image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
	}
	/**
	 * Moves forward one page and plays a sound; at LAST_IMAGE (page 2) it only logs, so
	 * currentImage never goes past the list.
	 */
	public void loadNextImage(){
		switch(currentImage){
			case LAST_IMAGE:
				//end of art, do nothing
				Logger.log(TAG, "load next image, end of artwork");
				break;
			default:
				currentImage++;
				loadPage(currentImage);
				SoundPlayer.play(SoundPlayer.swoosh);
				break;
		}
	}
	
	/**
	 * Mirror of loadNextImage: moves back one page unless already on page 0.
	 */
	public void loadPreviousImage(){
		switch(currentImage){
			case 0:
				//end of art, do nothing
				Logger.log(TAG, "left to right swipe, end of artwork");				
				break;
			default:
				currentImage--;
				loadPage(currentImage);
				SoundPlayer.play(SoundPlayer.swoosh);				
				break;
		}
	}
	/**
	 * Sets the view states for the given page. Page 0 shows only the title text, pages 1 and 2
	 * show the header and body text. The left arrow is hidden on page 0 and the right arrow on
	 * page 2.
	 */
	public void loadPage(int page){
		Logger.log(TAG, "loading page: "+page);
		
		switch(page){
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
				helpText.setText(localizedText.get("LEARNMORE_FURBYOKE_1"));
				titleText.setVisibility(View.INVISIBLE);
				break;
			case 2:		
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);			
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				// Overrides the VISIBLE set three lines above, so the right arrow ends up hidden
				// on the last page.
				rightButton.setVisibility(View.GONE);
				titleText.setVisibility(View.INVISIBLE);
				helpText.setText(localizedText.get("LEARNMORE_FURBYOKE_2"));
				break;				
			default:
				Log.e(TAG, "unknown page #");
		}
		DisplayUtil.autoFitText(helpText);
		// An unknown page only logs in the switch above; imageList.get would then throw for an
		// index outside 0..2.
		image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
	}	
	
	@Override
	public void onClick(View v){
		Logger.log(TAG, "onClick");
	}
	
	public void setUpGestures(){
        dm=getResources().getDisplayMetrics();
        int densityDpi=dm.densityDpi;
        // Scales from the 160 dpi baseline; at densityDpi 240 this gives 240*80/160 = 120 px
        // minimum distance, 375 px maximum vertical drift and 300 px/s minimum speed.
        REL_SWIPE_MIN_DISTANCE=(int) (densityDpi*SWIPE_MIN_DISTANCE/160.0f);
        REL_SWIPE_MAX_OFF_PATH=(int) (densityDpi*SWIPE_MAX_OFF_PATH/160.0f);
        REL_SWIPE_THRESHOLD_VELOCITY=(int) (densityDpi*SWIPE_THRESHOLD_VELOCITY/160.0f);
        
        gestureDetector=new GestureDetector(new MyGestureDetector());
		gestureListener=new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		// The image receives raw touches and passes every one to the detector, which calls onFling
		// when it finds a fling.
		image.setOnTouchListener(gestureListener);
		
		image.setOnClickListener(this);
	}
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH){
                    return false;
                }
                // right to left swipe
                if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY & true) {
	                Logger.log(TAG, "right to left");
	                loadNextImage();
                }  
                // left to right swipe  
                else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY & true) {
            			Logger.log(TAG, "left to right");
            			loadPreviousImage();
                }
                else{
            		Log.e(TAG, "error: not a left or right swipe");
                }                
                
            } catch (Exception e) {
            	Logger.log(TAG, "catch block for onFling "+e.toString());
            }
            return false;
        } 
    }

	@Override
	public int getScreenSize(){
    	Configuration myConfig = new Configuration();
    	myConfig.setToDefaults();
		int screenSize = getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
    	switch (screenSize) {
    	case Configuration.SCREENLAYOUT_SIZE_SMALL:
    		Logger.log(TAG, "Small Screen");
    		screenSize=4;
    	    break;
    	case Configuration.SCREENLAYOUT_SIZE_NORMAL:
    		Logger.log(TAG, "Normal Screen");
    		screenSize=3;    		
    	    break;
    	case Configuration.SCREENLAYOUT_SIZE_LARGE:
    		Logger.log(TAG, "Large Screen");    		
    		screenSize=2;
    	    break;
    	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    		Logger.log(TAG, "X-Large Screen");    		    		
    		screenSize=1;
    	    break;
    	default: 
    		Log.e(TAG, "Screen Size not determined");
    		screenSize=0;
       }
    	return screenSize;
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(firstTime){
        	firstTime=false;
        	// Sizes the page for a 2:3 image. At deviceWidth 720 the image becomes 720x1080 and
        	// the arrow top margin 720*1.5*0.025 = 27 px.
        	int helpArrowTopMargin=(int)(deviceWidth*1.5*.025);

    		
    		image.getLayoutParams().width=deviceWidth;
	    	image.getLayoutParams().height=(int)(deviceWidth*1.5);	
	    	
    		HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, helpArrowTopMargin);	
    		
    		HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);			
    		HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
    		// Reads scrollMenu.getTop(), which holds its laid-out position only once the window
    		// has focus and layout has run.
    		HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);
  		
    		// The header and the title page share the first string; the body text is set later by
    		// loadPage for pages 1 and 2.
    		helpHeaderText.setText(localizedText.get("LEARNMORE_FURBYOKE_0"));
    		titleText.setText(localizedText.get("LEARNMORE_FURBYOKE_0"));
    		
    		DisplayUtil.autoFitText(helpHeaderText);
    		DisplayUtil.autoFitText(helpText);   
    		DisplayUtil.autoFitText(titleText);
    			    		
        	// Set last, so SplashTimer reveals the menu only after every size and text above is in
        	// place.
        	isLoaded=true;
        }
    }
	/**
	 * Picks the string array for the language code 0..16, falling back to English for any other
	 * value. Each entry is split at its first "|" into a key and a value, for example
	 * "LEARNMORE_FURBYOKE_1|text" stores "text" under that key.
	 */
	public void loadLocalizedText(int language){
		Logger.log(TAG, "language is: "+language);
		String[]tempArray;
		switch(language){
			case 0:
				Log.i(TAG, "language loaded is English:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_en);			
				break;
			case 1:
				Log.i(TAG, "language loaded is French:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_fr);
				break;
			case 2:
				Log.i(TAG, "language loaded is Mandarin:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_cn);
				break;
			case 3:
				Log.i(TAG, "language loaded is Japanese:");		
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_ja);			
				break;
			case 4:
				Log.i(TAG, "language loaded is Spanish:");	
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_es);				
				break;
			case 5:
				Log.i(TAG, "language loaded is German:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_de);
				break;
			case 6:	
				Log.i(TAG, "language loaded is Dutch:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_nl);			
				break;
			case 7:
				Log.i(TAG, "language loaded is Russian:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_ru);			
				break;
			case 8:
				Log.i(TAG, "language loaded is Korean:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_ko);				
				break;
			case 9:
				Log.i(TAG, "language loaded is Danish:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_da);				
				break;
			case 10:
				Log.i(TAG, "language loaded is Finnish:");	
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_fi);					
				break;
			case 11:
				Log.i(TAG, "language loaded is Norwegian:");	
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_nb);					
				break;
			case 12:
				Log.i(TAG, "language loaded is Swedish:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_sv);					
				break;
			case 13:
				Log.i(TAG, "language loaded is Polish:");	
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_pl);					
				break;
			case 14:
				Log.i(TAG, "language loaded is Turkish:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_tr);					
				break;
			case 15:
				Log.i(TAG, "language loaded is Portuguese:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_pt);					
				break;
			case 16:
				Log.i(TAG, "language loaded is Italian:");
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_it);					
				break;
			default:
				Log.e(TAG, "error in switch statement. loading default");	
				tempArray=getResources().getStringArray(R.array.learn_more_furbyoke_en);					
		}		
		
		Logger.log(TAG, "localized content length is: "+tempArray.length);
		for(int i=0; i<tempArray.length; i++){
			Logger.log(TAG, "entry is: "+tempArray[i]);
			// The bar is escaped because split takes a regex. An entry with no bar yields one
			// element, so tempLine[1] throws. Any text after a second bar is dropped, and a
			// repeated key keeps its last value.
			String[] tempLine=tempArray[i].split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}


	@Override
	public int getLanguage() {
		int lang;
		SharedPreferences appData = getSharedPreferences("global", 0);
		if(appData!=null){
			lang=appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: "+lang);			
		}else{
			lang=0;
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}
}
