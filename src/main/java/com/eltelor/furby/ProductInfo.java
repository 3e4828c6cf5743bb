/*
 * Runs a paged help screen of 13 pages, each pairing an image from imageList with text looked up
 * by key in localizedText, a map built from localized string arrays whose entries have the form
 * "KEY|text". onCreate finds the views, fills the map, sets the first image, installs swipe
 * detection and starts SplashTimer. The first window-focus callback sizes and places every view
 * from deviceWidth and then sets isLoaded. SplashTimer's background thread waits at least one
 * second and until isLoaded is set, then hides the splash views on the UI thread. Arrow taps and
 * flings both go through loadNextImage or loadPreviousImage, which keep currentImage between 0 and
 * 12 and call loadPage.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;
import com.eltelor.furby.util.HelpUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnClickListener so the help image can take clicks that the gesture detector leaves
 * unhandled; onClick only logs.
 */
public class ProductInfo extends MasterActivity implements View.OnClickListener {
	

	
	/** member variables */
	Context appContext;

	
	ImageButton rightButton;
	ImageButton leftButton;
	ImageView splashImage;
	ProgressBar progressCircle;
	
	
	ImageView image;
	/**
	 * Index of the final page: imageList holds 13 entries, indices 0 to 12.
	 */
	final int LAST_IMAGE = 12;
	/**
	 * Page now shown, and the index loadPage uses into imageList; the navigation methods keep it
	 * in 0..12.
	 */
	int currentImage;
	/**
	 * Drawable resource ids in page order, so list index i is the art for page i.
	 */
	ArrayList<Integer> imageList = new ArrayList<Integer>();
	
	/**
	 * Code returned by getScreenSize: 1 x-large, 2 large, 3 normal, 4 small, 0 undetermined; it
	 * picks the font sizes in onWindowFocusChanged.
	 */
	int screenSize;
	
	RelativeLayout helpTextWrapper;
	TextView helpText;
	TextView helpHeaderText;
	
	// Layout elements
	RelativeLayout upsideDownWrapper;
	/**
	 * The three upside-down text blocks appear only on page 0, through their parent
	 * upsideDownWrapper, and are positioned in onWindowFocusChanged.
	 */
	RelativeLayout upsideDownWrapper1;
	RelativeLayout upsideDownWrapper2;
	RelativeLayout upsideDownWrapper3;
	TextView upsideDown1;
	TextView upsideDown2;
	TextView upsideDown3;
	
	/**
	 * Tip title and three tips; they start hidden and are shown only on page 12.
	 */
	RelativeLayout tipTitleWrapper;
	RelativeLayout tip1Wrapper;
	RelativeLayout tip2Wrapper;
	RelativeLayout tip3Wrapper;
	TextView tipTitle;
	TextView tip1;
	TextView tip2;
	TextView tip3;
	
	RelativeLayout titleTextWrapper;
	TextView titleText;
	RelativeLayout helpHeaderWrapper;

	
	/**  Hashmap for localized text */
	HashMap<String, String> localizedText;
	
	/** Stuff for Gesture Listener */
	DisplayMetrics dm;
	/**
	 * Swipe thresholds converted to pixels for this screen's density in setUpGestures and read by
	 * MyGestureDetector.onFling.
	 */
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	private GestureDetector gestureDetector;
	
	private static final String TAG = PantryHelp.class.getSimpleName();
	/**
	 * Base thresholds at 160 dpi; the velocity threshold is compared with fling velocity in pixels
	 * per second once scaled.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	View.OnTouchListener gestureListener;
	
	/** check if resources are loaded */
	boolean firstTime;
	/**
	 * firstTime makes the layout work in onWindowFocusChanged run once. isLoaded is written on the
	 * UI thread and polled by SplashTimer's background thread; volatile makes that write visible
	 * to the polling loop.
	 */
	volatile boolean isLoaded;

	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.master_layout);
        // The product info layout is inflated into contentArea only after super.onCreate has run.
        super.onCreate(savedInstanceState);
        
	     // Inflating with a null parent means the layout_ attributes of the inflated root are not
	     // applied; the views are placed in code later.
	     contentArea.addView(getLayoutInflater().inflate(R.layout.product_info_layout, null));
	
	     
	     // The menu stays hidden until SplashTimer sees isLoaded and makes it visible.
	     scrollMenu.setVisibility(View.INVISIBLE);
	     

	     
	     /** get splash screen */
	     splashImage = (ImageView) findViewById(R.id.splashImage);
	     progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
	     // Splash image and progress circle cover the screen while loading; SplashTimer hides
	     // both.
	     splashImage.setBackgroundResource(R.drawable.loading_4);
	     
	     /** get screen size */
	     screenSize = getScreenSize();
	     
	     /** get font to display upside down text */
	     Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
	     
	     // Application context handed to DisplayUtil.setHelpFont, which chooses a font by the
	     // language code.
	     appContext = getApplicationContext();
	     
	     /** find wrappers/textviews for upside down text */
	     upsideDownWrapper = (RelativeLayout)findViewById(R.id.upsideDownWrapper);
	     upsideDownWrapper1 = (RelativeLayout)findViewById(R.id.upsideDownWrapper1);
	     upsideDownWrapper2 = (RelativeLayout)findViewById(R.id.upsideDownWrapper2);
	     upsideDownWrapper3 = (RelativeLayout)findViewById(R.id.upsideDownWrapper3);

	     upsideDown1 = (TextView)findViewById(R.id.upsideDown1);
	     upsideDown2 = (TextView)findViewById(R.id.upsideDown2);
	     upsideDown3 = (TextView)findViewById(R.id.upsideDown3);

	     upsideDown1.setTypeface(mFont);
	     upsideDown2.setTypeface(mFont);
	     upsideDown3.setTypeface(mFont);

	     /** find wrapper/textview for help text */
	     helpTextWrapper = (RelativeLayout)findViewById(R.id.helpTextWrapper);
	     helpText = (TextView)findViewById(R.id.helpText);
	     // getLanguage reads the stored language code, and the same code later selects the string
	     // arrays.
	     DisplayUtil.setHelpFont(appContext, helpText, getLanguage());
	     
	     /** find wrappers/textviews for tips */
	     tipTitleWrapper = (RelativeLayout)findViewById(R.id.tipTitleWrapper);

	     tip1Wrapper = (RelativeLayout)findViewById(R.id.tip1Wrapper);
	     tip2Wrapper = (RelativeLayout)findViewById(R.id.tip2Wrapper);
	     tip3Wrapper = (RelativeLayout)findViewById(R.id.tip3Wrapper);
	     
	     tipTitle = (TextView)findViewById(R.id.tipTitle);
	     tip1 = (TextView)findViewById(R.id.tip1);
	     tip2 = (TextView)findViewById(R.id.tip2);
	     tip3 = (TextView)findViewById(R.id.tip3);
	     
	     DisplayUtil.setHelpFont(appContext, tipTitle, getLanguage());
	     
	     tip1.setTypeface(mFont);
	     tip2.setTypeface(mFont);
	     tip3.setTypeface(mFont);
	     
	    
	     /** load localized text */
	     localizedText = new HashMap<String, String>();
	     // Order matters from here: localizedText must be filled before loadPage or
	     // onWindowFocusChanged look up keys, configureButtons hides helpText found above, and
	     // setUpGestures attaches listeners to the image view that loadImages looks up.
	     loadLocalizedText(getLanguage());
	     
	     /** initialize arrow navigation */
	     configureButtons();
	     
	     /** load artwork */
		 loadImages();
		 
		 /** set up gestures */
		 setUpGestures();
		 // firstTime lets the first focus callback do the layout; isLoaded false keeps SplashTimer
		 // waiting until that layout finishes.
		 firstTime = true;
		 isLoaded = false;
		 
		//Tagging analyitcs  
		  Analytics.tagEvent("learnmore_product_info");
		 
		 /** loading progress circle */
		 new SplashTimer().execute();
		 
	 }
	 
	 
	 /**
	  * Walks the view tree depth first, detaching each background drawable's callback so the
	  * drawable no longer points back at its view, then empties every ViewGroup after its children
	  * have been handled.
	  */
	 @Override
	 public void unbindDrawables(View view)
	{
	    if (view.getBackground() != null) 
	    {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) 
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	 @Override
	 protected void  onDestroy() 
	 {
	    // Tears down the tree rooted at productInfo before the superclass destroy runs.
	    unbindDrawables(findViewById(R.id.productInfo));
	    super.onDestroy();
	 }
	 
         /**
          * Dispatches on view id; any id other than the two arrow buttons is ignored.
          */
         public void arrowClicked(View v) {
             switch (v.getId())
             {
             case R.id.leftArrowButton:
                 loadPreviousImage();
                 break;
             case R.id.rightArrowButton:
                 loadNextImage();
                 break;
             default:
                 break;
             }
         }
	 
	    /**
	     * Sets the page 0 state: no left arrow and no help text, since the first page shows the
	     * upside-down text instead.
	     */
	    public void configureButtons() {
	        leftButton = (ImageButton)findViewById(R.id.leftArrowButton);
	        rightButton = (ImageButton)findViewById(R.id.rightArrowButton);

	        leftButton.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
	    }
	    
	    /** load artwork for each item */
	    public void loadImages() {
	        // Each call appends the 13 ids, so this runs once, from onCreate; loadPage indexes
	        // this list with the page number.
	        image = (ImageView)findViewById(R.id.helpArt);
	        
	        /** add images to an array list */
	        imageList.add(R.drawable.learnmore_handling_0);
	        imageList.add(R.drawable.learnmore_handling_1);
	        imageList.add(R.drawable.learnmore_handling_2);
	        imageList.add(R.drawable.learnmore_handling_3);
	        imageList.add(R.drawable.learnmore_handling_4);
	        imageList.add(R.drawable.learnmore_handling_5);
	        imageList.add(R.drawable.learnmore_handling_6);
	        imageList.add(R.drawable.learnmore_handling_7);
	        imageList.add(R.drawable.learnmore_handling_8);
	        imageList.add(R.drawable.learnmore_handling_9);
	        imageList.add(R.drawable.learnmore_handling_10);
	        imageList.add(R.drawable.learnmore_handling_11);
	        imageList.add(R.drawable.learnmore_handling_12);

	                
	        // Shows page 0 directly rather than through loadPage; its visibility comes from
	        // configureButtons and the layout defaults.
	        currentImage = 0;
	        /** load image */
	        image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
	    }
	    
	    /**
	     * At page 12 nothing changes; otherwise the index advances, the page is redrawn and a
	     * swoosh sound plays. Going from 11 to 12, for example, shows the tips and hides the right
	     * arrow.
	     */
	    public void loadNextImage() {

	    	switch (currentImage) {
	        case 12:
	            Logger.log(TAG, "load next image, end of artwork");
	            break;
	        default:
	            currentImage += 1 ;
	            loadPage(currentImage);
	        	SoundPlayer.play(SoundPlayer.swoosh);
	        }
	    }
	    
	    /**
	     * Mirror of loadNextImage: at page 0 nothing happens; otherwise it steps back one page
	     * with the same redraw and sound.
	     */
	    public void loadPreviousImage() {
	    	switch (currentImage) {
	        case 0:
	            Logger.log(TAG, "left to right swipe, end of artwork");
	            break;
	        default:
	            currentImage -= 1;
	            loadPage(currentImage);
	        	SoundPlayer.play(SoundPlayer.swoosh);
	        }
	    }
	    
	    /** load text/image for new page */
	    public void loadPage(int page) {
	    	// Sets arrows, help text and extra blocks for the page, refits helpText, then swaps
	    	// the image. Callers keep page in 0..12; any other value is logged and imageList.get
	    	// then throws IndexOutOfBoundsException.
	    	Logger.log(TAG, "loading page: " + page);
	    	switch (page) {
	    	case 0:
	        	leftButton.setVisibility(View.GONE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.GONE);
	        	
	        	upsideDownWrapper.setVisibility(View.VISIBLE);
	        	
	    		break;
	    		
	    	// Page 1 hides the upside-down block because it can be reached backward from page 0,
	    	// where that block is shown.
	    	case 1:
	    		Logger.log(TAG, "left button should be visible");
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_1"));
	        	
	        	upsideDownWrapper.setVisibility(View.GONE);
	        	
	    		break;
	    	case 2:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_2"));
	    		
	    		break;
	                case 3:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_3"));
	    		
	    		break;
	                case 4:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_4"));
	    		
	    		break;
	                case 5:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_5"));
	    		
	    		break;
	                case 6:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_6"));
	    		
	    		break;
	                case 7:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_7"));
	    		
	    		break;
	                case 8:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_8"));
	    		
	    		break;
	                case 9:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_9"));
	    		
	    		break;
	                case 10:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_10"));
	    		
	    		break;
	                case 11:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.VISIBLE);
	        	helpText.setVisibility(View.VISIBLE);
	        	helpText.setText(localizedText.get("LEARNMORE_HANDLING_11"));
	           
	        	// Page 11 hides the tips because it can be reached backward from page 12, where
	        	// they are shown.
	        	tipTitle.setVisibility(View.GONE);
	        	tip1.setVisibility(View.GONE);
	        	tip2.setVisibility(View.GONE);
	        	tip3.setVisibility(View.GONE);
	    		break;
	                // Last page: the right arrow and help text go away and the app tips appear.
	                case 12:
	    		leftButton.setVisibility(View.VISIBLE);
	        	rightButton.setVisibility(View.GONE);
	        	helpText.setVisibility(View.GONE);
	        	
	        	tipTitle.setVisibility(View.VISIBLE);
	        	tip1.setVisibility(View.VISIBLE);
	        	tip2.setVisibility(View.VISIBLE);
	        	tip3.setVisibility(View.VISIBLE);
	    		
	    		break;
	    	default: Log.e(TAG, "unknown page #");
	    	}
	    	
	    	// Runs after every page change because each page can set different text.
	    	DisplayUtil.autoFitText(helpText);
	    	
	    	/** load image */
	    	image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
	    	
	    }


		/**
		 * Fires only when the image's own touch handling turns a touch into a click; it only logs.
		 */
		@Override
		public void onClick(View v) {
			Logger.log(TAG, "onClick");
		}

		/**
		 * GESTURE LISTENER FOR DETECTING LEFT TO RIGHT AND RIGHT TO LEFT
		 * SWIPES. LEFT TO RIGHT: previous image RIGHT TO LEFT: next image
		 * 
		 */

		public void setUpGestures() {
			// Converts the base thresholds to pixels by densityDpi / 160. At 320 dpi, for example:
			// 80 becomes 160 px minimum distance, 250 becomes 500 px off path, 200 becomes 400
			// px/s velocity.
			dm = getResources().getDisplayMetrics();

			// Calculate relative sizes
			REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
			REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
			REL_SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY
					* dm.densityDpi / 160.0f);

			// Set up gesture detector
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns the detector's result; when that is false the view's own touch
					// handling also runs, which lets the click listener set below still fire.
					return gestureDetector.onTouchEvent(event);
				}
			};

			// Add gesture detector to views
			image.setOnTouchListener(gestureListener);

			// if not gesture callback, check for any touch event
			image.setOnClickListener(this);
		};

		/**
		 * Inner class so onFling can read the REL_ thresholds and call the navigation methods of
		 * the enclosing activity.
		 */
		class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Tests vertical drift first, then a right-to-left fling, then left-to-right. At
				// 160 dpi, a start x of 300 and an end x of 200 (100 > 80) with |velocityX| 900 (>
				// 200) counts as right to left. Any exception is logged and the method still
				// returns false.
				try {
					/** ignore swipes that stray too far vertically */
					if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
						return false;
					}

					// right to left swipe: next image
					else if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
						// A right-to-left finger movement advances, like the right arrow.
						Logger.log(TAG, "right to left");
						loadNextImage();
					}

					/** left to right swipe: previous image */
					else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
						Logger.log(TAG, "left to right");
						loadPreviousImage();
					} else {
						Log.e(TAG, "error: not a left or right swipe");
					}
				} catch (Exception e) {
					Logger.log(TAG, "catch block for onFling " + e.toString());
				}
				// Returns false even after handling a fling.
				return false;
			}
		}
		
		
		/** configure window */
	    @Override
		public void onWindowFocusChanged(boolean hasFocus) {
	    	// Runs on every focus change; the firstTime guard limits the layout to the first one.
	    	// By then views have positions, so scrollMenu.getTop() is meaningful here, where in
	    	// onCreate it would still be 0. The block ends by setting isLoaded, which releases
	    	// SplashTimer.
	    	super.onWindowFocusChanged(hasFocus);
			if (firstTime) {
				firstTime = false;
				
				// Sizes derive from deviceWidth alone. At 720 px: page 720 x 1080, tip rows 144 px
				// high, and upDownTextMargin 720 * 1.5 * 0.6125 = 661.5, cast to 661.
				int helpPageWidth = deviceWidth;
				int helpPageHeight = (int) (deviceWidth*1.5);
				
				// Top of the scroll menu, passed to HelpUtil as the space available for the title
				// page text.
				int dataUseTextWrapper = scrollMenu.getTop();
				
				
				int tipWrapperHeight = (int) (deviceWidth*.200);
				int upDownTextMargin = (int) (deviceWidth * 1.5 * 0.6125);
				
				/** configure image view */
				image.getLayoutParams().width = helpPageWidth;
				image.getLayoutParams().height = helpPageHeight;
				
				Logger.log(TAG, "device width is: "+deviceWidth + " deviceHeight is: "+deviceHeight);
				
				/** handle arrows */
				HelpUtil.setHelpArrowLayout(leftButton, rightButton, helpPageWidth, upDownTextMargin);
				
				/** handle help text */
				HelpUtil.setTitlePageTextLayout(helpTextWrapper, helpText,dataUseTextWrapper, helpPageWidth);
				// Sets initial help text, though helpText stays hidden until page 1 sets its own
				// text; top padding is 10% of width, 72 px at 720.
				helpText.setText(localizedText.get("LEARNMORE_DELI_0"));
				// Padding is set after HelpUtil.setTitlePageTextLayout has applied its layout.
				helpText.setPadding(0, (int)(helpPageWidth*0.1), 0, 0);
				
				
				/** set x,y position of tip title header */
		    	LayoutParams tipTitleWrapParams = new LayoutParams(helpPageWidth,(int)(helpPageWidth*.375));
		    	// Tip title band spans the full page width and 37.5% of it in height, 270 px at
		    	// 720, pinned to the top.
		    	tipTitleWrapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    	tipTitleWrapper.setLayoutParams(tipTitleWrapParams);
		    	
		    	/** set layout parameters for tip title text */
		    	LayoutParams tipTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	tipTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    	tipTitle.setLayoutParams(tipTitleParams);
		    	
		    	tipTitle.setGravity(Gravity.CENTER);
		    	tipTitle.setTextColor(Color.WHITE);
		    	tipTitle.setText(localizedText.get("GLOBAL_APPTIPS_TITLE"));
		    	
		    	
		    	
		    	/** set x,y position of tip1 */
		    	LayoutParams tip1WrapParams = new LayoutParams((int)(helpPageWidth*.75),tipWrapperHeight);
		    	// Each tip wrapper sits below the previous one and against the right edge, 75% of
		    	// the width: 540 x 144 at 720.
		    	tip1WrapParams.addRule(RelativeLayout.BELOW, R.id.tipTitleWrapper);
		    	tip1WrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	tip1Wrapper.setLayoutParams(tip1WrapParams);
		    	
		    	/** set layout parameters for tip1 text */
		    	LayoutParams tip1Params = new LayoutParams( (int)(helpPageWidth*.75),tipWrapperHeight);
		    	tip1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	tip1Params.addRule(RelativeLayout.CENTER_VERTICAL);
		    	tip1.setLayoutParams(tip1Params);
		    	
		    	tip1.setGravity(Gravity.CENTER_VERTICAL);
		    	tip1.setTextColor(Color.WHITE);
		    	tip1.setSingleLine(false);
		    	tip1.setMaxLines(3);
		    	tip1.setText(localizedText.get("GLOBAL_APPTIPS_TEXT1"));
		    	
		    	
		    	/** set x,y position of tip2 */
		    	LayoutParams tip2WrapParams = new LayoutParams((int)(helpPageWidth*.75),tipWrapperHeight);
		    	tip2WrapParams.addRule(RelativeLayout.BELOW, R.id.tip1Wrapper);
		    
		    	tip2WrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	tip2Wrapper.setLayoutParams(tip2WrapParams);
		    	
		    	/** set layout parameters for tip2 text */
		    	LayoutParams tip2Params = new LayoutParams((int)(helpPageWidth*.75),tipWrapperHeight);
		    	tip2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	tip2Params.addRule(RelativeLayout.CENTER_VERTICAL);
		    	tip2.setLayoutParams(tip1Params);
		    	
		    	tip2.setGravity(Gravity.CENTER_VERTICAL);
		    	tip2.setTextColor(Color.WHITE);
		    	tip2.setSingleLine(false);
		    	tip2.setMaxLines(3);
		    	tip2.setText(localizedText.get("GLOBAL_APPTIPS_TEXT2"));
		    
		    	
		    	/** set x,y position of tip3 */
		    	LayoutParams tip3WrapParams = new LayoutParams((int)(helpPageWidth*.75),tipWrapperHeight);
		    	tip3WrapParams.addRule(RelativeLayout.BELOW, R.id.tip2Wrapper);
		    	tip3WrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	tip3Wrapper.setLayoutParams(tip3WrapParams);
		    	
		    	/** set layout parameters for tip3 text */
		    	LayoutParams tip3Params = new LayoutParams((int)(helpPageWidth*.75),tipWrapperHeight);
		    	tip3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	tip3Params.addRule(RelativeLayout.CENTER_VERTICAL);
		    	tip3.setLayoutParams(tip1Params);
		    	
		    	tip3.setGravity(Gravity.CENTER_VERTICAL);
		    	tip3.setTextColor(Color.WHITE);
		    	tip3.setSingleLine(false);
		    	tip3.setMaxLines(3);
		    	tip3.setText(localizedText.get("GLOBAL_APPTIPS_TEXT3"));
				 
				 
		    	
		    	
		    	
		    			 
		    			 int circleWidth, arrowHeight;
	    			 
	    			 
	    			 /** configure font for each screen size */
	    			 if (screenSize == 1) {
	    			 
	    				 // setTextSize(float) takes sp units. Code 1, x-large, gets the largest
	    				 // sizes.
	    				 helpText.setTextSize(64);
	    				 
	    				 tipTitle.setTextSize(64);
	    				 
	    				 tip1.setTextSize(34);
	    				 tip2.setTextSize(34);
	    				 tip3.setTextSize(34);
	    				 
	    				 upsideDown1.setTextSize(34);
	    				 upsideDown2.setTextSize(34);
	    				 upsideDown3.setTextSize(34);

	    				 
	    			 } else if (screenSize == 2) {
	    				 // Code 2, large screens.
	    				 helpText.setTextSize(34);
	    				 tipTitle.setTextSize(38);
	    				 
	    				 tip1.setTextSize(18);
	    				 tip2.setTextSize(18);
	    				 tip3.setTextSize(18);
	    				 
	    				 upsideDown1.setTextSize(20);
	    				 upsideDown2.setTextSize(20);
	    				 upsideDown3.setTextSize(20);
	    				 
	    			 } else if (screenSize == 3) {
	    				 // Code 3, normal screens.
	    				 helpText.setTextSize(26);
	    				 tipTitle.setTextSize(38);
	    				 
	    				 tip1.setTextSize(14);
	    				 tip2.setTextSize(14);
	    				 tip3.setTextSize(14);
	    				 
	    				 upsideDown1.setTextSize(16);
	    				 upsideDown2.setTextSize(16);
	    				 upsideDown3.setTextSize(16);
	    				 
	    				 circleWidth = (int) (deviceWidth*.22);
		    			 
	    			 } else {
	    				 // Reached for code 4, small, and 0, undetermined; it logs an error and
	    				 // uses the normal sizes, except 14 sp for the upside-down text.
	    				 Log.e(TAG, "unkown screen size");
	    				 helpText.setTextSize(26);
	    				 tipTitle.setTextSize(38);
	    				 
	    				 tip1.setTextSize(14);
	    				 tip2.setTextSize(14);
	    				 tip3.setTextSize(14);
	    				 
	    				 upsideDown1.setTextSize(14);
	    				 upsideDown2.setTextSize(14);
	    				 upsideDown3.setTextSize(14);
	    				 
	    				 circleWidth = (int) (deviceWidth*.22);
	    				 
	    			 }
	    			 
	    			 /** hide app tips initially */
			    	 tipTitle.setVisibility(View.GONE);
					 // Tips start hidden; only loadPage(12) reveals them.
					 tip1.setVisibility(View.GONE);
					 tip2.setVisibility(View.GONE);
					 tip3.setVisibility(View.GONE);
				
					 // Upside-down rows scale with this height. At 720: 720 * 0.1015 = 73.08, cast
					 // to 73; rows 1 and 2 get 73 * 0.75 = 54.75, cast to 54.
					 arrowHeight = (int)(deviceWidth*.1015);
			    				 
					 /** configure text/margins etc for upsidedown text */
					 /**## 1 */
					 LayoutParams upsideDownWrapParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight*.75));
					 upsideDownWrapParam1.addRule(RelativeLayout.CENTER_HORIZONTAL);
					 // Row 1 is centered horizontally with a top margin of 38.75% of width, 279 px
					 // at 720.
					 upsideDownWrapParam1.setMargins(0, (int)(deviceWidth*.3875),0, 0);
					 upsideDownWrapper1.setLayoutParams(upsideDownWrapParam1);
					 
					 LayoutParams upsideDownParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight*.75));
					 upsideDownParam1.addRule(RelativeLayout.CENTER_IN_PARENT);
					 upsideDown1.setLayoutParams(upsideDownParam1);
					 
					 upsideDown1.setGravity(Gravity.CENTER);	    	
					 upsideDown1.setTextColor(Color.WHITE);
					 upsideDown1.setSingleLine(true);
					 upsideDown1.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT1"));
					 
					 /**## 2 */
					 LayoutParams upsideDownWrapParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight*.75));
					 upsideDownWrapParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
					 // Row 2 is stacked directly under row 1 through the BELOW rule on
					 // upsideDownWrapper1's id.
					 upsideDownWrapParam2.addRule(RelativeLayout.BELOW, R.id.upsideDownWrapper1);
					 upsideDownWrapper2.setLayoutParams(upsideDownWrapParam2);
					 
					 LayoutParams upsideDownParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight*.75));
					 upsideDownParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
					 upsideDown2.setLayoutParams(upsideDownParam2);
					 
					 upsideDown2.setGravity(Gravity.CENTER);	    	
					 upsideDown2.setTextColor(Color.BLACK);
					 upsideDown2.setSingleLine(true);
					 upsideDown2.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT2"));
					 
					 /**## 3 */
					 LayoutParams upsideDownWrapParam3 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight));
					 // Row 3 is placed by margins alone, 40% of width from the left and 56% from
					 // the top: 288 and 403 px at 720.
					 upsideDownWrapParam3.setMargins((int)(deviceWidth*.4), (int)(deviceWidth*.56), 0, 0);
					 upsideDownWrapper3.setLayoutParams(upsideDownWrapParam3);
					 
					 LayoutParams upsideDownParam3 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(arrowHeight));
					 upsideDownParam3.addRule(RelativeLayout.CENTER_IN_PARENT);
					 upsideDown3.setLayoutParams(upsideDownParam3);
					 
					 upsideDown3.setGravity(Gravity.CENTER);	    	
					 upsideDown3.setTextColor(Color.WHITE);
					 upsideDown3.setSingleLine(true);
					 upsideDown3.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT3"));
					 
					 /** fit text */
					 DisplayUtil.autoFitText(helpText);
					 
					 /** send notification that resources are loaded */
					 isLoaded = true;
					
			    	 
			     }
			}
		
	    /**
	     * Background task that keeps the splash screen up until layout is done. View changes are
	     * posted with runOnUiThread because views may only be touched on the UI thread.
	     */
	    public class SplashTimer extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... arg0) {
		        
				// Holds the splash for at least 1000 ms even if layout finishes sooner.
				long startTime = System.currentTimeMillis();
				Logger.log(TAG, "start time is: " + startTime);
				
				/** wait 1 sec*/
                while ((System.currentTimeMillis()-startTime) < 1000){}
				
                long endTime = System.currentTimeMillis();
                Logger.log(TAG, "end time is: "+endTime);
                
                Logger.log(TAG, "elapsed time was " + (endTime-startTime));
				
                /** wait for resources */
                while (isLoaded == false) {
                	// If isClosed turns true while waiting, the task returns without touching any
                	// views.
                	if (isClosed) return null;
                	Logger.log(TAG, "is loaded is FALSE");
                	
                }
                
                Logger.log(TAG, "is loaded is TRUE");
                
                // Hides the splash image and progress circle and shows the scroll menu.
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
		
		/** load appropriate localized content */
 	 	public void loadLocalizedText(int language) {
 	 		// Chooses three string arrays (handling pages, rotate text, app tips) for a language
 	 		// code from 0 to 16 and merges them into localizedText.
 	 		String[] localizedContent;
 	 	String[] localizedContent1;
 	 	String[] localizedContent2;
 	 		Logger.log(TAG, "language is: " + language);


 	 		// Each case loads the matching suffix for all three arrays; codes outside 0..16 fall
 	 		// through to default.
 	 		switch (language) {
 	 		
 	 		/** Load English language */
 	 		case 0:

 	 			Log.i(TAG, "language loaded is English:");
 	 			 localizedContent = getResources().getStringArray(
 	 			 R.array.learn_more_handling_en);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_en);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_en);

 	 			break;

 	 		case 1:

 	 			Log.i(TAG, "language loaded is French:");
 	 			 localizedContent = getResources().getStringArray(
 	 			 R.array.learn_more_handling_fr);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_fr);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_fr);

 	 			break;

 	 		case 2:
 	 			Log.i(TAG, "language loaded is Mandarin:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_cn);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_cn);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_cn);

 	 			break;

 	 		case 3:
 	 			Log.i(TAG, "language loaded is Japanese:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_ja);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_ja);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_ja);

 	 			break;

 	 		case 4:
 	 			Log.i(TAG, "language loaded is Spanish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_es);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_es);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_es);
 	 			break;

 	 		case 5:
 	 			Log.i(TAG, "language loaded is German:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_de);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_de);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_de);
 	 			break;

 	 		case 6:
 	 			Log.i(TAG, "language loaded is Dutch:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_nl);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_nl);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_nl);
 	 			break;

 	 		case 7:
 	 			Log.i(TAG, "language loaded is Russian:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_ru);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_ru);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_ru);
 	 			break;

 	 		case 8:
 	 			Log.i(TAG, "language loaded is Korean:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_ko);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_ko);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_ko);
 	 			break;

 	 		case 9:
 	 			Log.i(TAG, "language loaded is Danish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_da);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_da);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_da);
 	 			break;

 	 		case 10:
 	 			Log.i(TAG, "language loaded is Finnish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_fi);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_fi);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_fi);
 	 			break;

 	 		case 11:
 	 			Log.i(TAG, "language loaded is Norwegian:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_nb);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_nb);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_nb);
 	 			break;

 	 		case 12:
 	 			Log.i(TAG, "language loaded is Swedish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_sv);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_sv);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_sv);
 	 			break;

 	 		case 13:
 	 			Log.i(TAG, "language loaded is Polish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_pl);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_pl);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_pl);
 	 			break;

 	 		case 14:
 	 			Log.i(TAG, "language loaded is Turkish:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_tr);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_tr);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_tr);
 	 			break;

 	 		case 15:
 	 			Log.i(TAG, "language loaded is Portuguese:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_pt);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_pt);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_pt);
 	 			break;

 	 		case 16:
 	 			Log.i(TAG, "language loaded is Italian:");

 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_it);
 	 			localizedContent1 = getResources().getStringArray(
 	 	 	 			 R.array.app_rotate_it);
 	 			localizedContent2 = getResources().getStringArray(
 	 	 	 			 R.array.apptips_it);
 	 			break;

 	 		// An unknown code logs an error and loads the English arrays, like code 0.
 	 		default:
 	 			Log.e(TAG, "error in switch statement. loading default");
 	 			localizedContent = getResources().getStringArray(
 	 			R.array.learn_more_handling_en);
 	 		localizedContent1 = getResources().getStringArray(
 		 			 R.array.app_rotate_en);
 		localizedContent2 = getResources().getStringArray(
 		 			 R.array.apptips_en);
 	 		}

 	 		Logger.log(TAG, "localized content length is: "
 	 		+ localizedContent.length);

 	 		// Entries of all three arrays go into one map, so a key repeated in a later array
 	 		// replaces the earlier value.
 	 		for (int i = 0; i < localizedContent.length; i++) {
 	 		Logger.log(TAG, "entry is: " + localizedContent[i]);
 	 		// split takes a regex, so the pipe is escaped. "KEY|text" yields key "KEY" and value
 	 		// "text". Text after a second pipe is not stored. An entry with no pipe, or ending in
 	 		// one (trailing empty parts are dropped), yields one element, and temp[1] throws.
 	 		String[] temp = localizedContent[i].split("\\|");
 	 		localizedText.put(temp[0], temp[1]);

 	 		}
 	 		
 	 		
 	 		//app rotate content
 	 		for (int i = 0; i < localizedContent1.length; i++) {
 	 		Logger.log(TAG, "entry is: " + localizedContent1[i]);
 	 		// Rotate-text keys (GLOBAL_APP_ROTATE_TEXT1..3) are read by onWindowFocusChanged.
 	 		String[] temp = localizedContent1[i].split("\\|");
 	 		localizedText.put(temp[0], temp[1]);

 	 		}
 	 		
 	 		//appTips content
 	 		for (int i = 0; i < localizedContent2.length; i++) {
 	 		Logger.log(TAG, "entry is: " + localizedContent2[i]);
 	 		// App tip keys (GLOBAL_APPTIPS_TITLE, GLOBAL_APPTIPS_TEXT1..3) are read by
 	 		// onWindowFocusChanged.
 	 		String[] temp = localizedContent2[i].split("\\|");
 	 		localizedText.put(temp[0], temp[1]);

 	 		}
 	 		}
 	 	

	       /** retrieve language setting from shared preferences */
 	@Override
 	      public int getLanguage() {
 	            // Reads the "global" preference file with mode 0; a missing "lang" value gives 0,
 	            // the English case in loadLocalizedText.
 	            SharedPreferences appData = getSharedPreferences("global",0);
 	            int lang;
 	            if (appData != null) {
 	                  // retrieve language setting
 	                  lang = appData.getInt("lang", 0);
 	                  
 	                  Logger.log(TAG,"shared preferences exist. lang is: " + lang);
 	            } else {
 	                  // Either branch yields 0 unless a stored code exists, so callers always get
 	                  // a value.
 	                  lang = 0; // en by default
 	                  Log.e(TAG,"shared preferences cannot be found!");
 	            }
 	            return lang;
 	      }

       /** determine screen size for font scaling */
 	      @Override
 	      public int getScreenSize() {
 	            // Maps the configured screen size to the codes used in onWindowFocusChanged; the
 	            // codes do not follow physical size (1 is largest, 4 smallest), and 0 stays when
 	            // no case matches.
 	            int size = 0;

 	            Configuration myConfig = new Configuration();
 	            myConfig.setToDefaults();

 	            // Masking keeps only the size bits of screenLayout; the other layout bits would
 	            // otherwise stop every case from matching.
 	            int sizes = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

 	            switch (sizes) {
 	            case Configuration.SCREENLAYOUT_SIZE_LARGE:
 	                  Logger.log(TAG, "Large Screen");
 	                  size = 2;
 	                  break;

 	            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
 	                  Logger.log(TAG, "Normal Screen");
 	                  size = 3;
 	                  break;

 	            case Configuration.SCREENLAYOUT_SIZE_SMALL:
 	                  Logger.log(TAG, "Small Screen");
 	                  size = 4;
 	                  break;

 	            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
 	                  Logger.log(TAG, "X-Large Screen");
 	                  size = 1;
 	                  break;

 	            default:
 	                  Log.e(TAG, "Screen Size not determined");
 	                  break;
 	            }
 	            return size;
 	      }
	
	 


	 
}
