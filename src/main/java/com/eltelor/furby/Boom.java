/*
 * Shows one of three promotional images, chosen by comparing today's calendar day with two fixed
 * cutoff days, and a store-link button that is enabled only from the later cutoff on. onCreate
 * inflates the layout, shows a splash image, decides whether the link is enabled, picks the image
 * and starts SplashTimer. The first window focus then sizes the image, places or hides the button
 * and sets isLoaded, which lets SplashTimer's background thread hide the splash and show the
 * scroll menu. Swipes and arrow taps step through the image list with loadNextImage and
 * loadPreviousImage, which both draw through loadPage. The layout helpers size views as fractions
 * of deviceWidth.
 */
package com.eltelor.furby;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Boom extends MasterActivity implements View.OnClickListener{

	private static final String TAG = Boom.class.getSimpleName();

	/**
	 * Drawable resource ids, filled by loadImages in display order; currentImage indexes into this
	 * list.
	 */
	ArrayList<Integer> imageList = new ArrayList<Integer>();

	int currentImage;
	/**
	 * loadNextImage does nothing while currentImage equals this value.
	 */
	final int LAST_IMAGE = 0;
	int screenSize;
	ImageView image;
	ImageView splashImage;
	DisplayMetrics dm;
	Context appContext;

	ImageButton leftButton, rightButton;
	HashMap<String, String> localizedText;

	boolean firstTime;
	/**
	 * Written on the UI thread in onWindowFocusChanged and polled by SplashTimer's background
	 * thread; volatile lets the polling loop see the write.
	 */
	volatile boolean isLoaded;
	// button ids
	final int BOOM_LINK_BUTTON_ID = 2;
	/**
	 * Decided once in onCreate and read on first focus to place or hide boomLinkButton.
	 */
	boolean enableBoomLink = false;

	SimpleDateFormat sdf;

	Date dateToday = null;
	Date date0802 = null;
	Date date0820 = null;

	Button boomLinkButton;

	/**
	 * Base swipe thresholds at 160 dpi; setUpGestures scales them into the REL_ fields for the
	 * actual screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private RelativeLayout parentLayout;

	ProgressBar progressCircle;

	int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2,
	            float velocityX, float velocityY) {
	        try {

	            // A fling that drifts too far vertically is not a horizontal swipe, so it is
	            // ignored.
	            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
	                return false;
	            }
	            // right to left swipe
	            boolean rToLSwipe = e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE;
				// true if the fling is fast enough
	            boolean hasVelocity = Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY;

	            // Both checks are computed before this test, so the non-short-circuit & gives the
	            // same result as &&.
	            if (rToLSwipe & hasVelocity)
	            {         	
	            	loadNextImage();
	            }
	            else if((e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE) && 
	            		(Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY))
	            {
	            	loadPreviousImage();
	            }
	        } catch (Exception e) {
	        }
	        // Returns false even after handling a swipe.
	        return false;
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout); // Load layout
		super.onCreate(savedInstanceState);

		
		// Tags this activity for Analytics with a fixed mode value.
		Analytics.setActivityMode(13);
		// Load the layout
		contentArea.addView(getLayoutInflater().inflate(R.layout.help_art_layout, null));

		// Hide the scroller while we load an item
		scrollMenu.setVisibility(View.INVISIBLE);

		//Added for splashscreen
		splashImage = (ImageView)findViewById(R.id.splashImage);

		//Added for progressbar
		progressCircle = (ProgressBar)findViewById(R.id.progressCircle);

		splashImage.setBackgroundResource(R.drawable.loading_16_boom);


		// Grab device settings for later use
		screenSize = getScreenSize();
		appContext = getApplicationContext();

		// Create button to launch website & add to contentArea
		boomLinkButton = new Button(this);
		contentArea.addView(boomLinkButton);
		boomLinkButton.setOnClickListener(this);
		boomLinkButton.setId(BOOM_LINK_BUTTON_ID);

		//Added for date checking
		sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// Formatting and reparsing drops the time of day, so comparisons below are by calendar
			// day in the default time zone.
			dateToday = sdf.parse(sdf.format(new Date()));
			date0820 = sdf.parse("2013-08-20");

			// before() is strict, so on the cutoff day itself the link is enabled; a parse failure
			// leaves it disabled.
			if (dateToday.before(date0820)) {
				enableBoomLink = false;
			}
			else {
				enableBoomLink = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			enableBoomLink = false;
		}

		configureButtons();
		loadImages();

		firstTime = true;
		isLoaded = false;

		// Keeps the splash up until at least one second has passed and the first focus has set
		// isLoaded.
		SplashTimer splash = new SplashTimer();
		splash.execute();

	}


	/**
	 * Clears the button background and unbinds the help view's drawables before the superclass
	 * teardown runs.
	 */
	@Override
	protected void onDestroy() {
		// Submit the recorded duration of time user spent in this activity
		Analytics.tagTimeSpentInActivity();

		// Disconnect the connection to button to prevent memory leaks
		boomLinkButton.setBackgroundDrawable(null);
		boomLinkButton = null;

		unbindDrawables(findViewById(R.id.help));

		super.onDestroy();
	}


	/**
	 * Dispatches an arrow tap by view id; views with any other id are ignored.
	 */
	public void arrowClicked(View view)
	{
		switch (view.getId()) {
		case R.id.leftArrowButton:
			loadPreviousImage();
			break;
		case R.id.rightArrowButton:
			loadNextImage();
			break;
		}
	}

	/**
	 * Looks up both arrow buttons and hides them, so paging is by swipe unless loadPage or other
	 * code shows them again.
	 */
	public void configureButtons()
	{
		leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
		rightButton = (ImageButton) findViewById(R.id.rightArrowButton);

		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public int getLanguage()
	{
		// Reads the "lang" int from the private "global" preferences, falling back to 0 if it is
		// absent.
		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		if(appData != null)
			return appData.getInt("lang", 0);
		return 0;
	}


	@Override
	public int getScreenSize()
	{
		// This default Configuration is built but the switch reads the resources' live
		// configuration instead.
		android.content.res.Configuration myConfig = new android.content.res.Configuration();
		myConfig.setToDefaults();

		// Masks out the size bits and maps small to 4, normal to 3, large to 2, xlarge to 1 and
		// anything else to 0, so smaller screens get larger numbers.
		switch (getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK)
		{
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return 4;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return 3;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return 2;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return 1;
		default:
			return 0;
		}
	}

	public void loadImages()
	{
		image = (ImageView) findViewById(R.id.helpArt);


		/*Image Order :
		    1. "boom_bg_0722" - shown before August 2nd
			2. "boom_bg_0802" - shown from August 2nd
			3. "boom_bg_0820" - shown from August 20th, when the link to the game is enabled

		 */
		imageList.add(R.drawable.boom_bg_0722);
		imageList.add(R.drawable.boom_bg_0802);
		imageList.add(R.drawable.boom_bg_0820);


		currentImage = 0;

		
		// Shows the first image at once so the view is not empty if the date logic below throws.
		image.setImageDrawable(getResources().getDrawable(imageList.get(currentImage)));

		try {
			dateToday = sdf.parse(sdf.format(new Date()));
			date0802 = sdf.parse("2013-08-02");
			date0820 = sdf.parse("2013-08-20");

			// Same day-level comparison as onCreate: before the first cutoff gives index 0, from
			// the first up to the day before the second gives 1, and from the second on gives 2.
			if (dateToday.before(date0802)) {
				currentImage = 0;
				image.setImageDrawable(getResources().getDrawable(imageList.get(currentImage)));
			}
			//dateToday is equal to or after August 2nd but before date0820					
			else if (dateToday.before(date0820)) {
				currentImage = 1;
				image.setImageDrawable(getResources().getDrawable(imageList.get(currentImage)));
			}	
			//dateToday is after August 2nd and greater or equal to date0820					
			else {
				currentImage = 2;
				image.setImageDrawable(getResources().getDrawable(imageList.get(currentImage)));
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
			// On a parse failure the last image is drawn while currentImage stays at 0.
			image.setImageDrawable(getResources().getDrawable(imageList.get(2)));
		}
	}

	public void loadNextImage()
	{
		switch (currentImage)
		{
		// When currentImage is 0 nothing happens; any other value is incremented, drawn through
		// loadPage and played with the swoosh sound.
		case LAST_IMAGE:
			break;
		default:
			currentImage++;
			loadPage(currentImage);
			SoundPlayer.play(SoundPlayer.swoosh);
			break;
		}
	}


	/**
	 * Position 0 also hides both arrows; every position then draws imageList.get(position), so
	 * position must be a valid index.
	 */
	public void loadPage(int position)
	{
		switch (position)
		{
		case 0:
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			break;
		}
		image.setImageDrawable(getResources().getDrawable(imageList.get(position)));
	}


	public void loadPreviousImage()
	{
		switch (currentImage)
		{
		// Stays put at the first image; otherwise steps back one, redraws and plays the swoosh.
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
	public void onClick(View v){      
		// Only the link button's id is handled; taps from views with other ids fall through with
		// no effect.
		switch (v.getId())
		{
		case BOOM_LINK_BUTTON_ID:
			SoundPlayer.play(SoundPlayer.click);
			Analytics.tagEvent("boom_app_store_link_tapped");
			try {
				// Tries the store app's market: URI first; if no activity handles that scheme, the
				// catch opens the same listing as a web page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.eltelor.FurbyBoom")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.eltelor.FurbyBoom")));
			}

			break;
		}
	} 



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus, when deviceWidth is known and contentArea can hold the
		// button.
		if(firstTime)
		{
			firstTime = false;

			int scrollTop = (int) (1.5 * deviceWidth * 0.025);

			// scale/fit the bg for the device
			image.getLayoutParams().width = deviceWidth;
			// Gives the image a 2:3 aspect from the device width, e.g. 720 wide becomes 1080 high.
			image.getLayoutParams().height = (int) (deviceWidth* 1.5);
			//set clickability of the image that generates the Boom app launch
			if (enableBoomLink)
				{
				boomLinkButton.setGravity(Gravity.CENTER); // sets the button alignment within itself (gravity or text)
				boomLinkButton.setBackgroundDrawable(null);
				// Positions the now background-free button inside contentArea using fractional
				// arguments passed to DisplayUtil.placeItem.
				DisplayUtil.placeItem(boomLinkButton, contentArea, 0.5, 0.4, 0.8, 0.7, this);
				}
			else
				boomLinkButton.setVisibility(View.INVISIBLE); //set clickability

			// Releases the wait loop in SplashTimer, which then hides the splash.
			isLoaded = true;
		}
	}


	public void setHelpArrowLayout(ImageButton leftArrow, ImageButton rightArrow)
	{
		// Anchor each button on the same top margin.
		int scrollTop = (int) (1.5 * deviceWidth * 0.025);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, scrollTop, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftArrow.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, scrollTop, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightArrow.setLayoutParams(params);

		// Size the buttons
		int newButtonSize = deviceWidth / 8;
		leftArrow.getLayoutParams().width = newButtonSize;
		leftArrow.getLayoutParams().height = newButtonSize;
		rightArrow.getLayoutParams().width = newButtonSize;
		rightArrow.getLayoutParams().height = newButtonSize;
	}


	public void setHelpHeaderTextLayout(RelativeLayout wrapperLayout,
			TextView textView, ImageButton leftArrow, ImageButton rightArrow)
	{
		// Size the outer layout
		int tempLayoutWidth = (int) (0.65f * (rightArrow.getLeft() - leftArrow.getRight()));
		// With deviceWidth 720 the height is (int)(140.6) = 140 and the left margin below is 64.
		int tempLayoutHeight = (int) (deviceWidth * 0.1953);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				tempLayoutHeight);
		params.leftMargin = (int) (deviceWidth * .09);
		wrapperLayout.setLayoutParams(params);

		// Position the header text inside inner layout.
		params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				tempLayoutHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		textView.setVisibility(View.INVISIBLE);
		textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}



	public void setHelpBodyTextLayout(RelativeLayout wrapperLayout,
			TextView textView)
	{
		// Size the outer layout
		int tempLayoutWidth = (int) (deviceWidth * 0.8);
		int tempLayoutHeight = (int) (deviceWidth * 0.30);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				(int) (0.30 * deviceWidth));
		params.addRule(RelativeLayout.BELOW, R.id.helpHeaderWrapper);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrapperLayout.setLayoutParams(params);

		// Position the header text inside inner layout.
		params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				tempLayoutHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
	}


	public void setTitlePageTextLayout(RelativeLayout wrapperLayout,
			TextView textView, int scrollTop)
	{
		// Size the outer layout
		float titleTextRatio = .7f;
		int tempLayoutWidth = (int) (deviceWidth * titleTextRatio);
		int tempLayoutHeight = (int) (deviceWidth * titleTextRatio * 0.5);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				tempLayoutHeight);
		// The margin is scrollTop minus height/0.7; with deviceWidth 720 that is scrollTop - 360,
		// so it is negative unless scrollTop exceeds 360.
		params.topMargin = (int) (scrollTop - (tempLayoutHeight / titleTextRatio));
		// Centres horizontally: (720 - 504) / 2 = 108 px.
		params.leftMargin = (int) ((deviceWidth - tempLayoutWidth) / 2d);
		wrapperLayout.setLayoutParams(params);

		// Position the header text inside inner layout.
		params = new RelativeLayout.LayoutParams(tempLayoutWidth,
				tempLayoutHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
	}



	// Scales the text size so the text fits inside the text view
	private void autoFitText(TextView tv)
	{
		//Configure text layout
		float scaleRatio = 0.7f;
		float scaleRatioWidth = .8f;
		float tvHeight = tv.getLayoutParams().height*scaleRatio;
		float tvWidth = (float) (tv.getLayoutParams().width*scaleRatioWidth);
		Paint textPaint = new Paint();
		textPaint.setTypeface(tv.getTypeface());
		// Starts from 70% of the layout height so measureText below gives the text width at that
		// trial size.
		textPaint.setTextSize(tvHeight);
		textPaint.setAntiAlias(true);
		//do calculations and add result to current text size
		tvWidth = textPaint.measureText(tv.getText().toString());
		tvHeight = tv.getLayoutParams().height*scaleRatio;
		// Compares the measured width with 80% of the layout width; e.g. height 100 gives trial
		// size 70, width 500 gives room 400, measured 800 gives ratio 2.
		double ratio = (double) tvWidth/(tv.getLayoutParams().width*scaleRatioWidth);
		double temp = Math.sqrt(ratio);
		// Divides by the square root of the ratio, so the example gives 70/1.414 ≈ 49.5 px; empty
		// text gives ratio 0 and an infinite size, which the cap below turns back into tvHeight.
		float newSize = (float) (tvHeight/temp);
		// Caps the result at the trial size, so short text is never enlarged past 70% of the
		// height.
		if (newSize>tvHeight){
			newSize=tvHeight;
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
	}


	public void setUpGestures()
	{
		dm = getResources().getDisplayMetrics();
		// Scales by densityDpi/160; at 320 dpi the distance, drift and speed limits become 160,
		// 500 and 400.
		REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
	    REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
	    REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);

		gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
        // Touch events on the image go to the gesture detector, which calls
        // MyGestureDetector.onFling.
        image.setOnTouchListener(gestureListener);
        image.setOnClickListener(this);
	}


	@Override
	public void unbindDrawables(View view) {
		// Detaches the background's callback so the drawable no longer refers back to its view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Recurses before removeAllViews, since after removal getChildCount would be 0 and the
			// children would be skipped.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public class SplashTimer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			long startTime = System.currentTimeMillis();
			// Busy-waits one second so the splash stays visible at least that long.
			while(System.currentTimeMillis() - startTime < 1000)
			{
			}

			startTime = System.currentTimeMillis();            
			// Spins until the first focus sets isLoaded, or exits without touching the views once
			// the inherited isClosed flag is set.
			while(!isLoaded)
			{
				if (isClosed)
					return null;
			}

			// View changes must run on the UI thread, so the hiding is posted there rather than
			// done in doInBackground.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					splashImage.setVisibility(View.GONE);
					progressCircle.setVisibility(View.GONE);
					scrollMenu.setVisibility(View.VISIBLE);

				}
			});
			return null;
		}
	}

}
