/*
 * Runs a three-page illustrated help screen inside the master layout's content area. onCreate
 * reads the language preference and fills localizedText from a "KEY|text" string array. It then
 * registers the three drawables and attaches swipe detection to the art image. All sizing waits
 * for the first window focus change, because it needs deviceWidth and the scroll menu's measured
 * top; that handler then sets isLoaded. SplashTimer polls isLoaded on a background thread before
 * it hides the splash and reveals the scroll menu. Arrow clicks and flings both go through
 * loadNextImage or loadPreviousImage, which keep currentImage within 0..LAST_IMAGE and call
 * loadPage to switch visibility, text and artwork.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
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

public class PantryHelp extends MasterActivity implements View.OnClickListener {
	private static final String TAG = PantryHelp.class.getSimpleName();
	/**
	 * Index of the final page; it has to equal imageList.size() - 1, and loadImages adds three
	 * entries (0, 1, 2), so loadNextImage stops here.
	 */
	final int LAST_IMAGE = 2;
	
	// variables for display
    DisplayMetrics dm;

    /**
     * Pixel versions of the SWIPE_* constants, computed from screen density in setUpGestures;
     * onFling compares against these, not against the raw constants.
     */
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;
    
    ImageView image;
    ImageButton leftButton;
    ImageButton rightButton;
    
    TextView helpHeaderText;
    TextView helpText;
    TextView titleText;
    
    RelativeLayout helpHeaderWrapper;
    RelativeLayout helpTextWrapper;
    RelativeLayout titleTextWrapper;
    
    ArrayList<Integer> imageList = new ArrayList<Integer>();
    /**
     * Index into imageList of the page on screen; the next and previous methods keep it between 0
     * and LAST_IMAGE.
     */
    int currentImage;
    /**
     * Set true in onCreate and cleared on the first onWindowFocusChanged, so the layout sizing
     * there runs once even though focus can change many times.
     */
    boolean firstTime;
    
    Context appContext;
    
    /**
     * Maps keys such as LEARNMORE_PANTRY_1 to display text for the chosen language;
     * loadLocalizedText fills it and loadPage and onWindowFocusChanged read it.
     */
    HashMap<String,String> localizedText;
    
    /**
     * Size code from getScreenSize: 1 for x-large down to 4 for small, 0 when undetermined.
     */
    int screenSize;
    /**
     * Swipe thresholds expressed at a 160 dpi baseline; setUpGestures scales each by densityDpi /
     * 160 before use.
     */
    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    
    ImageView splashImage;
	ProgressBar progressCircle;
    
    /**
     * Written on the UI thread by onWindowFocusChanged and read in a loop on SplashTimer's
     * background thread; volatile makes the write visible to that loop.
     */
    volatile boolean isLoaded;
    
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Android requires requestWindowFeature before any content is set, so the no-title request
    	// comes before setContentView, and both run before the superclass onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.master_layout);
        
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = getLayoutInflater();
        // The help layout is inflated without a parent and then added to the inherited contentArea
        // container.
        View yourPanel = inflater.inflate(R.layout.help_art_layout, null);	
		contentArea.addView(yourPanel);
		
		// The scroll menu stays hidden until SplashTimer reveals it once the layout has been
		// sized.
		scrollMenu.setVisibility(View.INVISIBLE);
		
		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		
		splashImage.setBackgroundResource(R.drawable.loading_4);
		
		screenSize = getScreenSize();
		
		appContext = getApplicationContext();
		
		helpHeaderWrapper = (RelativeLayout) findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper = (RelativeLayout) findViewById(R.id.helpTextWrapper);
		titleTextWrapper = (RelativeLayout) findViewById(R.id.titleTextWrapper);
		helpHeaderText = (TextView) findViewById(R.id.helpHeaderText);
		helpText = (TextView) findViewById(R.id.helpText);
		titleText = (TextView) findViewById(R.id.titleText);
		
		DisplayUtil.setHelpFont(appContext, helpHeaderText, getLanguage());
		DisplayUtil.setHelpFont(appContext, helpText, getLanguage());
		DisplayUtil.setHelpFont(appContext, titleText, getLanguage());
		
		localizedText = new HashMap<String,String>();
		
		// Text must be loaded here, before onWindowFocusChanged or loadPage read keys from
		// localizedText.
		loadLocalizedText(getLanguage());
		
		configureButtons();
		// loadImages assigns the image field, which setUpGestures attaches listeners to, so this
		// call has to come before setUpGestures.
		loadImages();
		
		setUpGestures();
		
		// Both flags are set before the timer starts, so its background loop waits for the first
		// focus change to finish sizing.
		firstTime = true;
		isLoaded = false;
		
		Analytics.tagEvent("learnmore_pantry");
		// start the timer
		new SplashTimer().execute(new Void[0]);
    }
    @Override
	protected void onDestroy(){
    	// Detaches background drawables and empties every view group under the help root before
    	// the activity is torn down.
    	unbindDrawables(findViewById(R.id.help));
    	
    	super.onDestroy();
    }
    
    public void arrowClicked(View v) {
    	// Chooses by view id; a view other than the two arrows falls through and does nothing.
    	switch(v.getId()) {
    		// left arrow
    		case R.id.leftArrowButton:
    			loadPreviousImage();
    			break;
    		// right arrow
    		case R.id.rightArrowButton:
    			loadNextImage();
    			break;
    	}
	    }
    
    public void configureButtons() {
		leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
		rightButton = (ImageButton) findViewById(R.id.rightArrowButton);
		
		// Page 0 has no previous page, so the left arrow starts hidden; loadPage shows it again
		// from page 1.
		leftButton.setVisibility(View.GONE);
	}
    
    @Override
    public int getLanguage() {
		int lang = 0;
		SharedPreferences appData;
		// Mode 0 is MODE_PRIVATE; a missing "lang" key gives 0, which loadLocalizedText treats as
		// English.
		appData = getSharedPreferences("global", 0);
		if(appData != null) {
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			// shared preferences not found!
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}
    
    @Override
    public int getScreenSize() {
        Configuration myConfig = new Configuration();
        myConfig.setToDefaults();
        
        int screenSize = 0;

        // Masking screenLayout keeps only the size-class bits; smaller classes get higher codes,
        // e.g. SCREENLAYOUT_SIZE_NORMAL gives 3, and an undefined class leaves 0.
        switch (this.getResources().getConfiguration().screenLayout
	        & Configuration.SCREENLAYOUT_SIZE_MASK) {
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
	    }
        return screenSize;
    }
    
/**
 * The order of the adds fixes the page index of each drawable; page 0 is shown right away, before
 * any layout sizing.
 */
public void loadImages() {
		
		image = (ImageView) findViewById(R.id.helpArt);
		
		imageList.add(R.drawable.learnmore_pantry_0);
		imageList.add(R.drawable.learnmore_pantry_1);
		imageList.add(R.drawable.learnmore_pantry_2);
		
		currentImage = 0;
		image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
    }
/**
 * Language codes 0 to 16 each select a resource array, and any other value falls back to the
 * English array. Each entry must have the form "KEY|text", because the second part is read without
 * a length check. A later entry with the same key replaces the earlier one.
 */
public void loadLocalizedText(int language) {
		
		// variables
		String[] tempArray;
		Logger.log(TAG, "language is: " + language);

		switch(language) {
			case(0):// english
				Log.i(TAG, "language loaded is English:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_en);
				break;
			case(1):// french
				Log.i(TAG, "language loaded is French:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_fr);
				break;
			case(2):// mandarin
				Log.i(TAG, "language loaded is Mandarin:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_cn);
				break;
			case(3):// japanese
				Log.i(TAG, "language loaded is Japanese:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_ja);
				break;
			case(4):// spanish
				Log.i(TAG, "language loaded is Spanish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_es);
				break;
			case(5):// german
				Log.i(TAG, "language loaded is German:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_de);
				break;
			case(6):// dutch
				Log.i(TAG, "language loaded is Dutch:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_nl);
				break;
			case(7):// russian
				Log.i(TAG, "language loaded is Russian:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_ru);
				break;
			case(8):// Korean
				Log.i(TAG, "language loaded is Korean:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_ko);
				break;
			case(9):// Danish
				Log.i(TAG, "language loaded is Danish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_da);
				break;
			case(10):// Finnish
				Log.i(TAG, "language loaded is Finnish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_fi);
				break;
			case(11):// Norwegian
				Log.i(TAG, "language loaded is Norwegian:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_nb);
				break;
			case(12):// Swedish
				Log.i(TAG, "language loaded is Swedish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_sv);
				break;
			case(13):// Polish
				Log.i(TAG, "language loaded is Polish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_pl);
				break;
			case(14):// Turkish
				Log.i(TAG, "language loaded is Turkish:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_tr);
				break;
			case(15):// Portuguese
				Log.i(TAG, "language loaded is Portuguese:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_pt);
				break;
			case(16):// Italian
				Log.i(TAG, "language loaded is Italian:");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_it);
				break;
			default: // default is english
				Log.e(TAG, "error in switch statement. loading default");
				tempArray = getResources().getStringArray(R.array.learn_more_pantry_en);
				break;
		}
		Logger.log(TAG, "localized content length is: " + tempArray.length);
		for(int i = 0; i < tempArray.length; i++ ) {
			Logger.log(TAG, "entry is: " + tempArray[i]);
			// The pipe is escaped because split takes a regex, where | means alternation; for
			// example "LEARNMORE_PANTRY_1|Open the pantry" gives key LEARNMORE_PANTRY_1 and value
			// "Open the pantry", and any text after a second | is dropped.
			String[] tempLine = tempArray[i].split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

/**
 * At LAST_IMAGE it only logs; otherwise it moves forward one page and plays the swoosh, e.g. from
 * 1 it loads page 2, which hides the right arrow.
 */
public void loadNextImage() {
	switch(currentImage) {
		case(LAST_IMAGE):
			Logger.log(TAG,"load next image, end of artwork");
		break;
		default:
			currentImage++;
			loadPage(currentImage);
			SoundPlayer.play(SoundPlayer.swoosh);
		break;
	}
}

/**
 * Page 0 shows only the title; pages 1 and 2 show header and body text. page must be a valid
 * imageList index, because the image lookup after the switch also runs in the default case.
 */
public void loadPage(int page) {
	// all pages take right arrow (except last)
	Logger.log(TAG, "loading page: " + page);

	switch(page) {
		case(0): // title page
        	leftButton.setVisibility(View.GONE);
        	rightButton.setVisibility(View.VISIBLE);
        	helpHeaderText.setVisibility(View.INVISIBLE);
        	helpText.setVisibility(View.INVISIBLE);
        	titleText.setVisibility(View.VISIBLE);
        	break;
		case(1):
        	leftButton.setVisibility(View.VISIBLE);
        	rightButton.setVisibility(View.VISIBLE);
        	helpHeaderText.setVisibility(View.VISIBLE);
        	helpText.setVisibility(View.VISIBLE);
        	titleText.setVisibility(View.INVISIBLE);
			helpText.setText(localizedText.get("LEARNMORE_PANTRY_1"));
		break;
		case(2):
			leftButton.setVisibility(View.VISIBLE);
        	rightButton.setVisibility(View.VISIBLE);
        	helpHeaderText.setVisibility(View.VISIBLE);
        	helpText.setVisibility(View.VISIBLE);
			// This later GONE replaces the VISIBLE set two lines up, so the last page shows no
			// right arrow.
			rightButton.setVisibility(View.GONE);	
			titleText.setVisibility(View.INVISIBLE);
			helpText.setText(localizedText.get("LEARNMORE_PANTRY_2"));
		break;
		default:
			Log.e(TAG,"unknown page #");
		break;
	}
	// Refits the body text after its string changes, so the font size matches the new text length.
	DisplayUtil.autoFitText(helpText);	
	image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
}
    
    
    /**
     * Mirror of loadNextImage with 0 as the lower bound: from 0 it only logs, otherwise it steps
     * back one page.
     */
    public void loadPreviousImage() {
           	
    	switch(currentImage) {
    		case(0):
    			Logger.log(TAG,"left to right swipe, end of artwork");
    		break;
    		default:
    			currentImage--;
    			loadPage(currentImage);
    			SoundPlayer.play(SoundPlayer.swoosh);
    		break;
    	}
    }
    
 // Listener functions
  		@Override
  		public void onClick(View v) {
  			// The art image is registered as this click target in setUpGestures; a tap only logs,
  			// and page changes come from flings and arrows.
  			Logger.log(TAG, "onClick");
  		}
  		
  		@Override
  		public void onWindowFocusChanged(boolean hasFocus) {
  			super.onWindowFocusChanged(hasFocus); 
  			
  			if(firstTime) {
  				firstTime = false;
  			
  					
		  			int topMargin = (int)(deviceWidth*1.5*.025);
		  				    	
		  				    image.getLayoutParams().width = deviceWidth;
		  				    image.getLayoutParams().height = (int) (deviceWidth*1.5);
		  				    
		  				  HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, topMargin);
		  				  HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper,helpHeaderText, leftButton, rightButton, deviceWidth);
		  				  HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
		  				  HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);
		  				  
		  				  // The header and title share LEARNMORE_PANTRY_0, and both strings are
		  				  // set before the autofit calls, so the sizes are measured against the
		  				  // real text.
		  				  helpHeaderText.setText(localizedText.get("LEARNMORE_PANTRY_0"));
		  				  titleText.setText(localizedText.get("LEARNMORE_PANTRY_0"));// same string
		  				  
		  				  DisplayUtil.autoFitText(helpHeaderText);
		  				  DisplayUtil.autoFitText(helpText);
		  				  DisplayUtil.autoFitText(titleText);
		  				  
		  				  // Set last, so SplashTimer reveals the screen only after every size and
		  				  // string above is in place.
		  				  isLoaded = true;
  				}
  			}
  		/**
  		 * Puts the arrows at the parent's left and right edges with a top margin of 2.5% of 1.5 ×
  		 * deviceWidth. Each arrow is a square of deviceWidth / 8, e.g. 60 px for width 480. Each
  		 * arrow gets its own LayoutParams because alignment rules are stored per params object.
  		 */
  		public void setHelpArrowLayout(ImageButton leftArrow, ImageButton rightArrow) {
  	    	
  	    	int topMargin = (int)(deviceWidth*1.5*.025);  
  	    	
  	    		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                       RelativeLayout.LayoutParams.WRAP_CONTENT,
                       RelativeLayout.LayoutParams.WRAP_CONTENT
               	);
  	    	  	    	    	 	
  	    	layoutParams.setMargins(0, topMargin, 0, 0); // left, top, right, bottom
  	    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); // position the layer
           	leftArrow.setLayoutParams(layoutParams);
           	
           	  	    
  	    	layoutParams = new RelativeLayout.LayoutParams(
                       RelativeLayout.LayoutParams.WRAP_CONTENT,
                       RelativeLayout.LayoutParams.WRAP_CONTENT
               	);
  	    	
  	    	layoutParams.setMargins(0, topMargin, 0, 0); // left, top, right, bottom
  	    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // position the layer
           	rightArrow.setLayoutParams(layoutParams);
           	
           	int buttonSize = deviceWidth / 8;
           	
           	leftArrow.getLayoutParams().width = buttonSize;
           	leftArrow.getLayoutParams().height = buttonSize;
           	
           	rightArrow.getLayoutParams().width = buttonSize;
           	rightArrow.getLayoutParams().height = buttonSize;
  	    	
  	    }
  	  /**
  	   * Width is 65% of the gap between the arrows, read from getLeft/getRight, so the arrows must
  	   * already be laid out. For example, a gap from 60 to 420 gives 234 px; for width 480 the
  	   * height is 93 px and the left margin 43 px. The text starts INVISIBLE until loadPage shows
  	   * it.
  	   */
  	  public void setHelpHeaderTextLayout(RelativeLayout wrapperLayout, TextView textView, ImageButton leftArrow, ImageButton rightArrow) {
	    	   
	    	   int tempLayoutWidth = (int) ((rightArrow.getLeft() - leftArrow.getRight()) * .65f);
	    	   
	    	   int tempLayoutHeight = (int) (deviceWidth*.1953);
	    	   
	    	   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                       tempLayoutWidth,
                       tempLayoutHeight
	    	   			);
	    	   
	    	   layoutParams.leftMargin = (int) (deviceWidth*.09);
	    	   
	    	   wrapperLayout.setLayoutParams(layoutParams);
	    	   
	    	   layoutParams = new RelativeLayout.LayoutParams(
                       tempLayoutWidth,
                       tempLayoutHeight
	    	   			);
	    	   layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	   layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	   
	    	   textView.setLayoutParams(layoutParams);
	    	   
	    	   textView.setTextColor(0xFF000000);
	    	   textView.setVisibility(View.INVISIBLE);
	    	   
	    	   // Adding the gravity flags gives the same value as OR-ing them, because RIGHT and
	    	   // CENTER_VERTICAL use separate bits.
	    	   textView.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
	    	   
	       }
	       
	       /**
	        * The body box is 80% of deviceWidth wide and 30% high, e.g. 384 × 144 for width 480;
	        * it is placed below the header wrapper and centered horizontally.
	        */
	       public void setHelpBodyTextLayout(RelativeLayout wrapperLayout, TextView textView) {
	   		
	    	    int tempLayoutWidth = (int) (deviceWidth*.8);
	    	    
	    	    int tempLayoutHeight = (int) (deviceWidth*.3); 
	    	    
	    	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                    tempLayoutWidth,
	                    tempLayoutHeight
	    	   			);
	    	    
	    	   layoutParams.addRule(RelativeLayout.BELOW, R.id.helpHeaderWrapper);
	    	   layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    	   
	    	    wrapperLayout.setLayoutParams(layoutParams);
	    	    
	    	    layoutParams = new RelativeLayout.LayoutParams(
	                    tempLayoutWidth,
	                    tempLayoutHeight
	    	   			);
	    	    
	    	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	
	    	    textView.setLayoutParams(layoutParams);
	    	   
	    	    textView.setTextColor(0xFF000000);
	    	    
	    	    textView.setGravity(Gravity.CENTER);
	    	   
	       }
	       
	       /**
	        * The box is 70% of deviceWidth wide and half that tall. For width 480 that is 336 ×
	        * 168, with top margin scrollTop - 168 / 0.7 = scrollTop - 240 and left margin (480 -
	        * 336) / 2 = 72.
	        */
	       public void setTitlePageTextLayout(RelativeLayout wrapperLayout, TextView textView, int scrollTop) {
	    	   
	    	    float titleTextRatio = .7f;
	    	    int tempLayoutWidth = (int) (deviceWidth*titleTextRatio);
	    	    int tempLayoutHeight = (int) (deviceWidth*titleTextRatio*.5);
	    	    
	    	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	                    tempLayoutWidth,
	                    tempLayoutHeight
	    	   			);
	    	    
	    	    // place the title above the scroll menu, centered horizontally
	    	    layoutParams.topMargin = (int) (scrollTop - tempLayoutHeight / titleTextRatio);
	    	    layoutParams.leftMargin = (int) ((deviceWidth - tempLayoutWidth) / 2.0);
	    	    
	    	    wrapperLayout.setLayoutParams(layoutParams);
	    	    
	    	    layoutParams = new RelativeLayout.LayoutParams(
	                    tempLayoutWidth,
	                    tempLayoutHeight
	    	   			);
	    	    
	    	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	    
	    	    textView.setLayoutParams(layoutParams);
	    	    
	    	    textView.setTextColor(0xFF000000);
	    	    
	    	    textView.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
	    	    
	       }
  	    
	  	   /**
	  	    * Fits the text into 70% of the view's height and 80% of its width, so the view needs
	  	    * explicit pixel sizes in its LayoutParams. The text is measured at a size equal to the
	  	    * target height, then that size is divided by the square root of measured width over
	  	    * target width. Example: height 100 and width 200 give targets 70 and 160; text
	  	    * measuring 640 gives ratio 4, root 2, size 35. Short text would grow past 70, so the
	  	    * size is capped there; empty text gives ratio 0 and also ends at the cap.
	  	    */
	  	   private void autoFitText(TextView textView) {
	     		
	  		 float requestedHeight = textView.getLayoutParams().height * .7f;
	  		 float requestedWidth = textView.getLayoutParams().width * .8f;
	  		 float maxFontHeight = requestedHeight;
	   	     
	   	     Paint p = new Paint();
	   	     p.setTypeface(textView.getTypeface());	
	   	     p.setTextSize(requestedHeight);	
	   	     p.setAntiAlias(true);
	   	     
	   	     double originalTextWidth = (double) p.measureText(textView.getText().toString());
	   	     	   	     
	   	     double scale = (originalTextWidth / requestedWidth);
	   	     double sqrtScale = (Math.sqrt(scale));
	   	     float size = (float) (requestedHeight / sqrtScale);	   	     	   	    	
	   	     	   	     
	   	     if(size > maxFontHeight) {
	   	    	 size = maxFontHeight;
	   	     }
	   	        
	   	     textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
	  }
	  	   
	    // Gesture detection
	       public void setUpGestures() {
	        
	        	   // Converts the 160 dpi thresholds to pixels, e.g. at 240 dpi a minimum distance
	        	   // of 80 becomes 120, the off-path limit 375 and the velocity 300; image must
	        	   // already be set by loadImages.
	        	   dm = getResources().getDisplayMetrics();
	        	   
	        	   REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
	        	   REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
	        	   REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);

	        	   
	        	   // Gesture detection
	        	   gestureDetector = new GestureDetector(new MyGestureDetector());
	        	   // Every touch on the art goes to the detector, and its result becomes the touch
	        	   // listener's return value.
	        	   gestureListener = new View.OnTouchListener() {
	        		   @Override
	        		   public boolean onTouch(View v, MotionEvent event) {
	   					return gestureDetector.onTouchEvent(event);
	        		   };
	        	   };
	        	        	   
	        	   image.setOnTouchListener(gestureListener);
	        	   image.setOnClickListener(this);
	           }
	       
	       class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	       	       	
	               @Override
	               public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	                   
	                   try {
	                	   boolean isLeft = false;
	                	   boolean isRight = false;
	                	   
	                       if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
	                           return false;
	                           
	                       }
	                       if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
	                           && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
	                           isRight = true;
	                       } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
	                           && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
	                           isLeft = true;
	                       	}
	                       
	                       if(isRight) { // right to left
	                    	   Logger.log(TAG, "right to left");
	                    	   loadNextImage();
	                    	   	
	                       } else if (isLeft) { // left to right
	                    	   Logger.log(TAG, "left to right");
	                    	   loadPreviousImage();
	                    	   
	                       } else { 
	                    	   Log.e(TAG,"error: not a left or right swipe");
	                       }
	                       
	                   } catch (Exception e) {
	                	   // Any exception thrown while handling the fling is logged here instead
	                	   // of propagating out of the gesture callback.
	                	   Logger.log(TAG, "catch block for onFling " + e.toString());
	                   }
	                   return false;
	               }
	              
	
	           }
	       
	       /**
	        * Background task that keeps the splash up for at least one second and until the layout
	        * is ready, then reveals the screen.
	        */
	       public class SplashTimer extends AsyncTask<Void, Void, Void> {

	        	@Override
	        	protected Void doInBackground(final Void... args) {
	        		
	        		long startTime = System.currentTimeMillis();
	        		Logger.log(TAG,"start time is: " + startTime);
	    			// The one-second minimum is measured by polling the clock in a loop on the
	    			// background thread.
	    			while((System.currentTimeMillis() - startTime) < 1000) {
	    				// wait for 1 sec
	    			}
	    			long endTime = System.currentTimeMillis();
	    			Logger.log(TAG,"end time is: " + endTime);
	    			Logger.log(TAG,"elapsed time was " + (endTime-startTime));
	    			
	        		// Spins until onWindowFocusChanged has sized the layout, or until the screen is destroyed.
	        		while(isLoaded != true) {
	        			// isClosed comes from the superclass; returning here ends the task without
	        			// touching views once the screen is being destroyed.
	        			if (isClosed) return null;
	        			Logger.log(TAG, "is loaded is FALSE");
	        			// stay here until the layout has been set up
		    		}
	        		Logger.log(TAG,"is loaded is TRUE");
	        		
	        		// View changes must happen on the UI thread, so the splash and spinner are
	        		// hidden and the menu shown through runOnUiThread.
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
		   public void unbindDrawables(View view)
		   {
		          // Clearing the background callback keeps the drawable from calling back into
		          // this view after teardown.
		          if (view.getBackground() != null)
		          {
		        	  view.getBackground().setCallback(null);
		          }
		          if (view instanceof ViewGroup)
		          {
		                 // Children are visited first and removed only after the loop, so the
		                 // indices stay stable while it iterates; nested groups are emptied from
		                 // the bottom up.
		                 for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		                 {
		                         unbindDrawables(((ViewGroup) view).getChildAt(i));
		                 }
		                 ((ViewGroup) view).removeAllViews();
		          }
		   }
	       
	       
    }
