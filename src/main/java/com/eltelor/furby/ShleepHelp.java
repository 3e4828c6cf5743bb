/*
 * Shows a three-page swipeable help screen with art and localized text. onCreate builds the views
 * and loads "KEY|text" strings for the stored language index. It then wires the arrows and fling
 * gestures and starts SplashTimer. The first window-focus callback sizes the art, arrows and text
 * from deviceWidth, fills the title text and sets isLoaded. SplashTimer polls isLoaded on a
 * background thread, then hides the splash and progress views and shows scrollMenu on the UI
 * thread. Arrow taps and horizontal flings move currentImage between 0 and LAST_IMAGE, and
 * loadPage switches the visible views, body text and art for that page.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;
import com.eltelor.furby.util.HelpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShleepHelp extends MasterActivity implements View.OnClickListener
{
	ImageView image, splashImage;
	ImageButton leftButton, rightButton;
	TextView helpHeaderText, helpText, titleText;
	RelativeLayout helpHeaderWrapper, helpTextWrapper, titleTextWrapper;

	/**
	 * Drawable ids in page order; loadPage uses the page number directly as the index, so the list
	 * needs an entry for every page up to LAST_IMAGE.
	 */
	ArrayList<Integer> imageList = new ArrayList<Integer>();
	/**
	 * Index of the page on screen, kept within 0..LAST_IMAGE by loadNextImage and
	 * loadPreviousImage.
	 */
	int currentImage;	
	/**
	 * Highest page index; loadNextImage stops here, and loadPage has cases for pages 0, 1 and 2.
	 */
	final int LAST_IMAGE = 2;	

	int screenSize;
	Context appContext;
	/**
	 * Maps keys such as "LEARNMORE_SLEEP_1" to display text; it is filled in onCreate before
	 * loadPage or onWindowFocusChanged read from it.
	 */
	HashMap<String, String> localizedText;
	
	DisplayMetrics dm;
	ProgressBar progressCircle;
	private GestureDetector gestureDetector;	
	View.OnTouchListener gestureListener;			
	/**
	 * Makes the layout work in onWindowFocusChanged run only on the first focus change.
	 */
	boolean firstTime;
	/**
	 * Written on the UI thread and polled by SplashTimer's background loop; volatile makes the
	 * write visible to that loop.
	 */
	volatile boolean isLoaded;

	private static final String TAG = ShleepHelp.class.getSimpleName();		
	
    /**
     * Swipe thresholds given at 160 dpi; setUpGestures scales them to pixels for the device.
     */
    private static final int SWIPE_MIN_DISTANCE =  80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	
    /**
     * Pixel thresholds, for example at 320 dpi the minimum distance is 80 * 320 / 160 = 160 px.
     */
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;		
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{												
		// Android requires window features to be requested before content is added, so this must
		// precede setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.master_layout);		
		super.onCreate(savedInstanceState);
		// The help art layout is added into contentArea before the findViewById lookups that
		// follow.
		contentArea.addView(getLayoutInflater().inflate(R.layout.help_art_layout,null));
		
		// Hidden during the splash; SplashTimer makes it visible again once the help page is
		// loaded.
		scrollMenu.setVisibility(View.INVISIBLE);
		
		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		
		splashImage.setBackgroundResource(R.drawable.loading_4);						
		// Size code from getScreenSize: 1 for xlarge down to 4 for small, 0 if undetermined.
		screenSize = getScreenSize();

		appContext = getApplicationContext();		
		helpHeaderWrapper = (RelativeLayout) findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper = (RelativeLayout) findViewById(R.id.helpTextWrapper);		
		titleTextWrapper = (RelativeLayout) findViewById(R.id.titleTextWrapper);
		helpHeaderText = (TextView) findViewById(R.id.helpHeaderText);
		helpText = (TextView) findViewById(R.id.helpText);
		titleText = (TextView) findViewById(R.id.titleText);
		
		DisplayUtil.setHelpFont(appContext, helpHeaderText, this.getLanguage());
		DisplayUtil.setHelpFont(appContext, helpText, this.getLanguage());		
		DisplayUtil.setHelpFont(appContext, titleText, this.getLanguage());
		
		// Load information for help/tutorial.
		localizedText = new HashMap<String, String>();
		// Must run before any page text is set, since loadPage and onWindowFocusChanged read their
		// strings from this map.
		loadLocalizedText(this.getLanguage());
		
		configureButtons();	
		// Must precede setUpGestures, which attaches the touch listener to the image view found
		// here.
		loadImages();			
		setUpGestures();
		
		// Used for layout initialization. 
		firstTime = true;		
		// Cleared before the timer starts so the splash stays until the first focus change
		// finishes the layout.
		isLoaded = false;
		SplashTimer splashTimer = new SplashTimer();
		splashTimer.execute();
	}
	
    @Override
    protected void onDestroy()
    {
        // Releases drawable callbacks and child views from the help root before the activity is
        // torn down.
        unbindDrawables(findViewById(R.id.help));
        super.onDestroy();
    }
	
	public void arrowClicked(View v)
	{
		// Dispatches on the tapped view's id; views with any other id are ignored.
		switch(v.getId())
		{
			case R.id.leftArrowButton:
				loadPreviousImage();
				break;
				
			case R.id.rightArrowButton:
				loadNextImage();
				break;
		}
	}
	
	public void configureButtons()
	{		
		leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
		rightButton = (ImageButton) findViewById(R.id.rightArrowButton);
				
		// Page 0 is the start page, so there is nothing to go back to.
		leftButton.setVisibility(View.GONE);
	}
	
	@Override
	public int getLanguage()
	{
		// Reads the language index saved under "lang" in the private "global" preferences; a
		// missing value gives 0, which loadLocalizedText treats as English.
		SharedPreferences appData = getSharedPreferences("global", 0);
		int result = 0;
		
		if (appData != null)
		{
			result = appData.getInt("lang", 0);
		}
		
		return result;
	}		
	
	@Override
	public int getScreenSize()
	{
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();

		int screenSize = 0;
		
		// Keeps only the size bits of screenLayout; an undefined size matches no case and leaves
		// 0.
		switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				screenSize = 2;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				screenSize = 3;
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				screenSize = 4;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				screenSize = 1;
				break;
		}
		
		return screenSize;
	}	
	
	/**
	 * Registered on the art image in setUpGestures; taps on it have no effect, and swipes go
	 * through the touch listener instead.
	 */
	@Override
	public void onClick(View v)
	{
	}	
	
	public void loadImages()
	{
		image = (ImageView) findViewById(R.id.helpArt);	
		
		imageList.add(R.drawable.learnmore_sleep_0);
		imageList.add(R.drawable.learnmore_sleep_1);
		imageList.add(R.drawable.learnmore_sleep_2);	
		
		// Starts on page 0, matching the arrow state set in configureButtons.
		currentImage = 0;
		image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
	}
	
	public void loadLocalizedText(int language)
	{
		String[] tempArray;
		
		// Picks the string array for the language index; any index outside 0 to 16 falls back to
		// English.
		switch (language)
		{
			case 0:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_en);
				break;
				
			case 1:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_fr);
				break;

			case 2:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_cn);
				break;	
				
			case 3:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_ja);
				break;		
				
			case 4:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_es);
				break;				
				
			case 5:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_de);
				break;		
				
			case 6:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_nl);
				break;	
				
			case 7:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_ru);
				break;	
			
			case 8:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_ko);
				break;		
				
			case 9:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_da);
				break;	
			
			case 10:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_fi);
				break;		
				
			case 11:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_nb);
				break;
				
			case 12:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_sv);
				break;		
				
			case 13:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_pl);
				break;
				
			case 14:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_tr);
				break;
				
			case 15:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_pt);
				break;				

			case 16:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_it);
				break;								
				
			default:
				tempArray = getResources().getStringArray(R.array.learn_more_sleep_en);
				break;
		}
		
		// Each entry is "KEY|text", split on a literal pipe (escaped because split takes a regex).
		// For example, "A|B" maps A to B. An entry needs at least one pipe, and text after a
		// second pipe is dropped. A repeated key keeps its last value.
		for (int i = 0; i < tempArray.length; i++)
		{
			String[] tempLine = tempArray[i].split("\\|");
			localizedText.put(tempLine[0],  tempLine[1]);
		}
	}	
	
	public void loadNextImage()
	{	
		// On the last page the call does nothing, not even the sound.
		switch (currentImage)
		{
			case LAST_IMAGE:
				break;
				
			default:		
				currentImage++;
				loadPage(currentImage);
				SoundPlayer.play(SoundPlayer.swoosh);
				break;
		}
	}	
	
	public void loadPage(int page)
	{
		// Page 0 shows only the title view; pages 1 and 2 show the header and body and set the
		// body text. Page 2 sets the right arrow visible and then GONE, and the later call wins.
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
				titleText.setVisibility(View.INVISIBLE);			
				helpText.setText(localizedText.get("LEARNMORE_SLEEP_1"));
				break;			
				
			case 2:
				leftButton.setVisibility(View.VISIBLE);	
				rightButton.setVisibility(View.VISIBLE);		
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);					
				rightButton.setVisibility(View.GONE);		
				titleText.setVisibility(View.INVISIBLE);			
				helpText.setText(localizedText.get("LEARNMORE_SLEEP_2"));
				break;				
		}
		
		// Size the font.
	     DisplayUtil.autoFitText(helpText);		
		
		// The art always follows the page index, whatever branch ran above.
		image.setImageDrawable(getResources().getDrawable(imageList.get(page)));				
	}
	
	public void loadPreviousImage()
	{
		// On the first page the call does nothing, so currentImage never goes below 0.
		switch (currentImage)
		{
			case 0:
				break;
				
			default:		
				currentImage--;
				loadPage(currentImage);
				SoundPlayer.play(SoundPlayer.swoosh);
				break;
		}
	}	
	
	  @Override
	  public void onWindowFocusChanged(boolean hasFocus) 
	  {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // Focus can change many times; the layout and text setup below must happen only once.
	    if (firstTime)
	    {		    	
	    	firstTime = false;
	    	
	    	// Top margin is 2.5% of the art height; with deviceWidth 720 the art is 1080 px tall
	    	// and the margin is 27 px.
	    	int topMargin = (int) (deviceWidth * (1.5) * 0.025);    			    	
	    	
		    image.getLayoutParams().width = deviceWidth;
		    image.getLayoutParams().height = (int) (deviceWidth * 1.5);		    			    			    	

	    	HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, topMargin);
	    	HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);
	    	HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
	    	HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);	    	
	    	
	    	// Header and title share the page-0 string; the body text stays empty until loadPage
	    	// shows page 1 or 2.
	    	helpHeaderText.setText(localizedText.get("LEARNMORE_SLEEP_0"));
	    	titleText.setText(localizedText.get("LEARNMORE_SLEEP_0"));
		    
		    DisplayUtil.autoFitText(helpHeaderText);			    
		    DisplayUtil.autoFitText(helpText);	
		    DisplayUtil.autoFitText(titleText);				    
	    	
	    	// Set last, so SplashTimer removes the splash only after sizing and text are in place.
	    	isLoaded = true;
	    }
	  }	
	  		
	/**
	 * Pins the arrows to the left and right edges with the same top margin as the art. New
	 * LayoutParams replace those from XML before width and height are overwritten. Each arrow is a
	 * square of deviceWidth / 8, for example 90 px at 720.
	 */
	public void setHelpArrowLayout(ImageButton leftArrow, ImageButton rightArrow)
	{
		int topMargin = (int) (deviceWidth * (1.5) * 0.025);
		
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.setMargins(0, topMargin, 0, 0);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftArrow.setLayoutParams(leftParams);
        
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);   
		rightParams.setMargins(0, topMargin, 0, 0);        
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
        rightArrow.setLayoutParams(rightParams);		    	    	
        
        int buttonSize = this.deviceWidth / 8;
        
        leftArrow.getLayoutParams().width = buttonSize;
        leftArrow.getLayoutParams().height = buttonSize;   			    	
        rightArrow.getLayoutParams().width = buttonSize;
        rightArrow.getLayoutParams().height = buttonSize;	
	}	
	
	public void setHelpHeaderTextLayout(RelativeLayout wrapperLayout, TextView textView, ImageButton leftArrow, ImageButton rightArrow)
	{   
		// Width is 65% of the gap between the arrows, so it relies on the arrows already being
		// laid out. With right.getLeft() 630 and left.getRight() 90, it is 540 * 0.65 = 351 px.
		// Height at deviceWidth 720 is 140 px.
		int tempLayoutWidth = (int)((rightArrow.getLeft() - leftArrow.getRight()) * 0.65f);
		int tempLayoutHeight = (int) ((deviceWidth) * 0.1953);
		RelativeLayout.LayoutParams headWrapParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);
        
        // Indents the header 9% of the width, 64 px at 720.
        headWrapParams.leftMargin = (int)(deviceWidth * 0.09);
        wrapperLayout.setLayoutParams(headWrapParams);

       
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);
        headParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
        headParams.addRule(RelativeLayout.CENTER_VERTICAL);           
        textView.setLayoutParams(headParams);
        textView.setTextColor(Color.BLACK);
        // Starts hidden; loadPage makes it visible on pages 1 and 2.
        textView.setVisibility(View.INVISIBLE);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}		
	
	public void setHelpBodyTextLayout(RelativeLayout wrapperLayout, TextView textView)
	{
    	// Body box is 80% by 30% of the width, 576 by 216 px at 720, placed below the header
    	// wrapper and centered.
    	int tempLayoutWidth = (int) (deviceWidth * 0.80);
    	int tempLayoutHeight = (int) ((deviceWidth) * 0.3);
    	RelativeLayout.LayoutParams helpWrapParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);
        helpWrapParams.addRule(RelativeLayout.BELOW, R.id.helpHeaderWrapper);
        helpWrapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);       
        wrapperLayout.setLayoutParams(helpWrapParams);
        
        RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);
        helpParams.addRule(RelativeLayout.CENTER_IN_PARENT);  
        textView.setLayoutParams(helpParams);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
	}		    

	public void setTitlePageTextLayout(RelativeLayout wrapperLayout, TextView textView, int scrollTop)
	{
		// At deviceWidth 720 the box is 504 by 252 px. The top margin is scrollTop minus 252 / 0.7
		// = 360 px, and the left margin (720 - 504) / 2 = 108 px centers it.
		float titleTextRatio = 0.7f;
		
		int tempLayoutWidth = (int) (deviceWidth * titleTextRatio);
		int tempLayoutHeight = (int)(deviceWidth * titleTextRatio * 0.5);
    	
    	RelativeLayout.LayoutParams titleWrapParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);	    	
    	titleWrapParams.topMargin = (int) (scrollTop - tempLayoutHeight / titleTextRatio);
    	titleWrapParams.leftMargin = (int) ((deviceWidth - tempLayoutWidth) / 2.0);
        wrapperLayout.setLayoutParams(titleWrapParams);
        
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(tempLayoutWidth, tempLayoutHeight);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);  
        textView.setLayoutParams(titleParams);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	}			
	
	// Adjust text size for dynamic layouts.
	private void autoFitText(TextView textView)
	{
		// Works from the explicit layout sizes, so the view needs pixel width and height set
		// rather than WRAP_CONTENT. The text is first measured at 70% of the height, and the
		// usable width is 80% of the box.
		float paddedTextViewHeight = textView.getLayoutParams().height * 0.7f;		
		float paddedTextViewWidth = textView.getLayoutParams().width * 0.8f;
		
		Paint tempPaint = new Paint();
        tempPaint.setTypeface(textView.getTypeface());
        tempPaint.setTextSize(paddedTextViewHeight);  // Maximum size before adaptation - i.e. height of TextView.
        tempPaint.setAntiAlias(true);
        double measuredTextWidth =  (tempPaint.measureText(textView.getText().toString())); // Get measured width of text.

        // Scaling by the square root treats wrapped text as an area that grows with the square of
        // the size. For example, text measuring 800 px against a 400 px width gives ratio 2, and a
        // 140 px trial size becomes 140 / 1.414 ≈ 99 px.
        double lengthRatio = measuredTextWidth / paddedTextViewWidth;	// Ratio of text length to ideal.
        double sqrtLengthRatio = Math.sqrt(lengthRatio);    
	        
        // Determine text size based on how much we're off. 
        float scaledTextSize = (float) (paddedTextViewHeight / sqrtLengthRatio);  // New size.	        
        // Short text gives a ratio below 1 and would grow past the box; empty text gives ratio 0
        // and an infinite size. The cap limits both to the padded height.
        if (scaledTextSize > paddedTextViewHeight) scaledTextSize = paddedTextViewHeight;	// Limit to max size.  	        
        // Applies the size in raw pixels so it matches the pixel measurements above.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);			
	}		

    public void setUpGestures()
    {
        dm = getResources().getDisplayMetrics();        
        // Scale the swipe thresholds by density DPI.
        REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
        REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);            
                
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches on the art go to the detector, which calls MyGestureDetector.onFling
                // when a fling is recognized.
                return gestureDetector.onTouchEvent(event);
            }
        };
            
        image.setOnTouchListener(gestureListener);
        image.setOnClickListener(this);
    }
    
    /**
     * Runs off the UI thread and only touches views through runOnUiThread.
     */
    public class SplashTimer extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... splashImageId)
        {    	                
            long startTime = System.currentTimeMillis();
            // Busy-waits so the splash stays up for at least one second.
            while (System.currentTimeMillis() - startTime < 1000) {}
            startTime = System.currentTimeMillis();

            // wait here until help isLoaded, AND then we will remove the splash image.
            while (!isLoaded) {
                if (isClosed) return null;
            }
            
            // View changes are posted to the UI thread because this code runs on the task's
            // background thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {                                    
                    splashImage.setVisibility(View.GONE);
                    progressCircle.setVisibility(View.GONE);
                    scrollMenu.setVisibility(View.VISIBLE);
                }
            });
            
            return null;
        }
    }    
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try
            {
                // A fling that drifts too far vertically is not treated as a page swipe.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                {
                    return false;
                }
                
                // Right to left
                if ( (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE ) & Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
                {
                	loadNextImage();
                } 
                else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
                {
                	loadPreviousImage();                	
                }
            } catch (Exception e) 
            {
            }
            // Returns false even when a page changed.
            return false;
        }
    }  
    
	@Override
	public void unbindDrawables(View view)	
	{		
		// Detaches each background drawable's callback, recurses into every child and then removes
		// all children. It is called from onDestroy on the help root before super.onDestroy.
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			
			((ViewGroup) view).removeAllViews();
		}
	}   	 
}
