package com.eltelor.furby;

import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;
import com.eltelor.furby.util.HelpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VideoHelp extends MasterActivity implements View.OnClickListener {

	private static final String TAG = VideoHelp.class.getSimpleName();
	Typeface ptSans;
	Typeface fontPopulaire;
	int language;
	DisplayMetrics dm;
	HashMap<String,String> localizedText;
	RelativeLayout titleTextWrapper;
	RelativeLayout helpHeaderWrapper;
	RelativeLayout helpTextWrapper;
	RelativeLayout helpLayout;
	ImageButton leftButton;
	ImageButton rightButton;
	TextView helpHeaderText;
	TextView helpText;
	ImageView image;
	ImageView splashImage;
	ProgressBar progressCircle;
	private static final int BOLD_TYPEFACE = 1;
	int currentImage;
	ArrayList<Integer> imageList = new ArrayList<Integer>();
	TextView titleText;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	/**
	 * Swipe limits are in density-independent units at the 160 dpi baseline. setUpGestures derives
	 * the pixel values below from them.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;
    /**
     * This must equal imageList.size() - 1, which is 5 for six drawables. loadNextImage stops
     * here, and loadPage indexes imageList by page.
     */
    final int LAST_IMAGE = 5;
    boolean firstTime;
    volatile boolean isLoaded;
    int screenSize;
    private DisplayMetrics metrics;

    public static final String ORIENTATION = "LANDSCAPE";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; once content is set, the window
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		// contentArea and scrollMenu are used right after this call, so they must be available
		// once super.onCreate returns.
		super.onCreate(savedInstanceState);
    	contentArea.addView(getLayoutInflater().inflate(R.layout.help_art_layout, null));
    	scrollMenu.setVisibility(View.INVISIBLE);

    	splashImage = (ImageView)findViewById(R.id.splashImage);
    	progressCircle = (ProgressBar)findViewById(R.id.progressCircle);

		splashImage.setBackgroundResource(R.drawable.loading_4);

    	screenSize = getScreenSize();
		helpLayout = (RelativeLayout)findViewById(R.id.help);
		helpHeaderWrapper = (RelativeLayout)findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper = (RelativeLayout)findViewById(R.id.helpTextWrapper);
		titleTextWrapper = (RelativeLayout)findViewById(R.id.titleTextWrapper);
		helpHeaderText = (TextView)findViewById(R.id.helpHeaderText);
		helpText = (TextView)findViewById(R.id.helpText);
		titleText = (TextView)findViewById(R.id.titleText);
		DisplayUtil.setHelpFont(this, helpHeaderText, getLanguage());
		DisplayUtil.setHelpFont(this, helpText, getLanguage());
		DisplayUtil.setHelpFont(this, titleText, getLanguage());
		// The map must exist before loadLocalizedText fills it through populateHash.
		localizedText = new HashMap<String, String>();
		language = getLanguage();
		loadLocalizedText(language);
		// Order matters here. configureButtons sets the arrows used by loadPage, and loadImages
		// sets the image that setUpGestures attaches listeners to.
		configureButtons();
		loadImages();
		setUpGestures(); //set up gesture detection
		// Both flags are set before SplashTimer starts, because the timer waits on isLoaded.
		firstTime = true;
		isLoaded = false;
		Analytics.tagEvent("learnmore_video_maker");
		new SplashTimer().execute();

	}

    @Override
    public void unbindDrawables(View view) {
        // Children are unbound before removeAllViews, while they can still be reached. Background
        // callbacks are cleared at every level.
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
    protected void onDestroy()
    {
        // Only the help subtree is released before the activity is destroyed.
        unbindDrawables(findViewById(R.id.help));
        super.onDestroy();
    }


	public void arrowClicked(View v) {
		switch(v.getId()) {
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
	 *  a method to configure the left/right arrow buttons
	 */
	public void configureButtons() {
		leftButton = (ImageButton)findViewById(R.id.leftArrowButton);
		rightButton = (ImageButton)findViewById(R.id.rightArrowButton);
		// The left arrow starts hidden because the screen opens on page 0.
		leftButton.setVisibility(View.GONE);
	}

	/**
	 *  a method to take the IDs of the image resources and add them to an ArrayList
	 */
	public void loadImages() {
		image = (ImageView)findViewById(R.id.helpArt);
    	imageList.add(R.drawable.learnmore_video_0);
    	imageList.add(R.drawable.learnmore_video_1);
    	imageList.add(R.drawable.learnmore_video_2);
    	imageList.add(R.drawable.learnmore_video_3);
    	imageList.add(R.drawable.learnmore_video_4);
    	imageList.add(R.drawable.learnmore_video_5);

    	// Page 0 is shown directly rather than through loadPage. Its arrow state comes from
    	// configureButtons.
    	currentImage = 0;
    	image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
	}

	public void loadNextImage() {
    	// There is no wrap-around. On the last page a forward swipe or arrow only logs and plays
    	// no sound.
    	switch (currentImage) {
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

	public void loadPreviousImage() {
    	// On page 0 a backward swipe or arrow only logs and plays no sound.
    	switch (currentImage) {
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

	/**
	 *  a method to load the text/layout for each page of art
	 */
	public void loadPage(int page) {
    	Logger.log(TAG, "loading page: " + page);
    	switch (page) {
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
			helpText.setText(localizedText.get("VIDEO_ACTIONBTN"));
			titleText.setVisibility(View.INVISIBLE);
			DisplayUtil.placeItem(helpTextWrapper, image, .5, .485, .5, .150, this);
			helpText.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
    		break;
    	case 2:
    		leftButton.setVisibility(View.VISIBLE);
    		rightButton.setVisibility(View.VISIBLE);
    		helpHeaderText.setVisibility(View.VISIBLE);
    		helpText.setVisibility(View.VISIBLE);
			helpText.setText(localizedText.get("VIDEO_RECORD"));
			titleText.setVisibility(View.INVISIBLE);
			DisplayUtil.placeItem(helpTextWrapper, image, .450, .5, .5, .150, this);
			helpText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    		break;
    	case 3:
    		leftButton.setVisibility(View.VISIBLE);
    		rightButton.setVisibility(View.VISIBLE);
    		helpHeaderText.setVisibility(View.VISIBLE);
    		helpText.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.INVISIBLE);
    		DisplayUtil.placeItem(helpTextWrapper, image, .450, .5, .5, .150, this);
			helpText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    		helpText.setText(localizedText.get("VIDEO_PLAY"));
    		break;
    	case 4:
    		leftButton.setVisibility(View.VISIBLE);
    		rightButton.setVisibility(View.VISIBLE);
    		helpHeaderText.setVisibility(View.VISIBLE);
    		helpText.setVisibility(View.VISIBLE);
			helpText.setText(localizedText.get("VIDEO_SHARE"));
			titleText.setVisibility(View.INVISIBLE);
			DisplayUtil.placeItem(helpTextWrapper, image, .465, .5, .5, .175, this);
			helpText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
    		break;
    	case 5:
    		leftButton.setVisibility(View.VISIBLE);
    		rightButton.setVisibility(View.VISIBLE);
    		helpHeaderText.setVisibility(View.VISIBLE);
    		helpText.setVisibility(View.VISIBLE);
    		// The right arrow is first set VISIBLE, then GONE, so the last page always ends with
    		// no right arrow.
    		rightButton.setVisibility(View.GONE);
			titleText.setVisibility(View.INVISIBLE);
			helpText.setText(localizedText.get("VIDEO_EXIT"));
			DisplayUtil.placeItem(helpTextWrapper, image, .535, .425, .5, .175, this);
			helpText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    		break;
    	default:
    		Log.e(TAG, "unknown page #");
    		break;
    	}
    	
    	// These run after setText so that the body-text rules and the auto-fit measure the new
    	// page's text.
    	HelpUtil.setHelpBodyTextRules(helpTextWrapper, helpText, deviceWidth);
    	DisplayUtil.autoFitText(helpText);
    	image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
	}

	@Override
	public void onClick(View v) {
		Logger.log(TAG, "onClick");
	}


	public void setUpGestures() {
		/*
		 *Get the relative Distance depending on the density of the current screen
		 */
		dm = getResources().getDisplayMetrics();
		// Converts the dp constants to pixels for this screen's density, with truncation. At 320
		// dpi: 80 becomes 160 px, 250 becomes 500 px, and 200 becomes 400 px/s.
		REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
		REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
				}
		};
		image.setOnTouchListener(gestureListener);
		// The touch listener passes ACTION_DOWN to the detector, which does not consume it. Making
		// the image clickable lets the view claim the down event, so the later move and up events
		// still reach the detector and flings are seen.
		image.setOnClickListener(this);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any exception during fling handling is logged and swallowed, so touch handling goes
			// on.
			try {
				// Any fling that drifts vertically more than the limit is ignored, whatever its
				// horizontal travel.
				if (Math.abs(e1.getY()-e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
					return false;
				} else if ((e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE) & (Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)) {
					Logger.log(TAG, "right to left");
					loadNextImage();
				} else if ((e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)) {
					Logger.log(TAG, "left to right");
					loadPreviousImage();
				} else {
					Log.e(TAG, "error: not a left or right swipe");
				}
			} catch (Exception e) {
					Logger.log(TAG, "catch block for onFling " + e.toString());
				}
			// The fling is never reported as consumed.
			return false;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs only on the first focus gain, so later focus changes do not redo sizing. For
		// example, with a 720 px wide device the image is 1080 px tall, and imageTop is 2.5% of
		// that, 27 px.
		if(firstTime) {
			firstTime = false;
			image.getLayoutParams().width = deviceWidth;
			image.getLayoutParams().height =  (int)(deviceWidth*1.5);
			int imageTop = (int) (deviceWidth*1.5 * .025);
			HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, imageTop);
			HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);
			HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);
			helpHeaderText.setText(localizedText.get("LEARNMORE_VIDEO_0"));
			titleText.setText(localizedText.get("LEARNMORE_VIDEO_0"));
			DisplayUtil.autoFitText(helpHeaderText);
			DisplayUtil.autoFitText(titleText);
			// Setting this releases SplashTimer, which waits on it in the background.
			isLoaded = true;
		}
	}
	
	/**
	 * a method to load in all localized text and hard-coded artwork to hashmap
	 * Note: to perform this operation while content is loading, it should be off-loaded to AsyncTask
	 */
	public void loadLocalizedText(int language) {
		Logger.log(TAG, "language is: " + language);
		String[] tempArray;
		String[] tempArray2;
		switch (language) {
		case 0:
			Log.i(TAG, "language loaded is English:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_en);
			tempArray2 = getResources().getStringArray(R.array.video_en);
			break;
		case 1:
			Log.i(TAG, "language loaded is French:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_fr);
			tempArray2 = getResources().getStringArray(R.array.video_fr);
			break;
		case 2:
			Log.i(TAG, "language loaded is Mandarin:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_cn);
			tempArray2 = getResources().getStringArray(R.array.video_cn);
			break;
		case 3:
			Log.i(TAG, "language loaded is Japanese:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_ja);
			tempArray2 = getResources().getStringArray(R.array.video_ja);
			break;
		case 4:
			Log.i(TAG, "language loaded is Spanish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_es);
			tempArray2 = getResources().getStringArray(R.array.video_es);
			break;
		case 5:
			Log.i(TAG, "language loaded is German:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_de);
			tempArray2 = getResources().getStringArray(R.array.video_de);
			break;
		case 6:
			Log.i(TAG, "language loaded is Dutch:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_nl);
			tempArray2 = getResources().getStringArray(R.array.video_nl);
			break;
		case 7:
			Log.i(TAG, "language loaded is Russian:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_ru);
			tempArray2 = getResources().getStringArray(R.array.video_ru);
			break;
		case 8:
			Log.i(TAG, "language loaded is Korean:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_ko);
			tempArray2 = getResources().getStringArray(R.array.video_ko);
			break;
		case 9:
			Log.i(TAG, "language loaded is Danish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_da);
			tempArray2 = getResources().getStringArray(R.array.video_da);
			break;
		case 10:
			Log.i(TAG, "language loaded is Finnish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_fi);
			tempArray2 = getResources().getStringArray(R.array.video_fi);
			break;
		case 11:
			Log.i(TAG, "language loaded is Norwegian:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_nb);
			tempArray2 = getResources().getStringArray(R.array.video_nb);
			break;
		case 12:
			Log.i(TAG, "language loaded is Swedish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_sv);
			tempArray2 = getResources().getStringArray(R.array.video_sv);
			break;
		case 13:
			Log.i(TAG, "language loaded is Polish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_pl);
			tempArray2 = getResources().getStringArray(R.array.video_pl);
			break;
		case 14:
			Log.i(TAG, "language loaded is Turkish:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_tr);
			tempArray2 = getResources().getStringArray(R.array.video_tr);
			break;
		case 15:
			Log.i(TAG, "language loaded is Portuguese:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_pt);
			tempArray2 = getResources().getStringArray(R.array.video_pt);
			break;
		case 16:
			Log.i(TAG, "language loaded is Italian:");
			tempArray = getResources().getStringArray(R.array.learn_more_video_it);
			tempArray2 = getResources().getStringArray(R.array.video_it);
			break;
		default:
			Log.e(TAG, "error in switch statement. loading default");
			tempArray = getResources().getStringArray(R.array.learn_more_video_en);
			tempArray2 = getResources().getStringArray(R.array.video_en);
			break;
		}
		Logger.log(TAG, "localized content length is: " + tempArray.length);
		for(int i = 0; i < tempArray.length; i++) {
			String entry = tempArray[i];
			populateHash(entry);
		} 
		// The second array is read after the first, so on a repeated key its value replaces the
		// first array's.
		for(int i = 0; i < tempArray2.length; i++) {
			String entry = tempArray2[i];
			populateHash(entry);
		} 
	}
	
	/**
	 * a method to populate the hashtable
	 */
	private void populateHash(String localizationTextString) {
		Logger.log(TAG, "entry is: " + localizationTextString);
		// Entries must be non-empty "key|value" strings. An empty entry fails at charAt(-1), and
		// one with no '|' fails at tempLine[1]. Entries ending in '|' are skipped, and any text
		// after a second '|' is dropped.
		if(localizationTextString.charAt(localizationTextString.length()-1) != '|') { 
			// only parse if the final char is NOT '|'-- ie: not a new-line char
			// because the last element is not a newline, we can split on '|'
			//there are 2 elements in the string array; item0 is the key; item[1] is the value
			String tempLine[]; 
			tempLine = localizationTextString.split("\\|");
			// This re-reads the stored preference for every entry instead of using the language
			// argument. Only language 7 has its values upper-cased with the Russian locale.
			if(getLanguage() == 7) { //russian
				localizedText.put(tempLine[0], tempLine[1].toUpperCase(new Locale("ru","RU")));
			} else {
				localizedText.put(tempLine[0], tempLine[1]);
			}
		}
	}

	/**
	 * a method to retrieve the language attribute from shared preferences
	 * we return as an int for ease of use in programming logic
	 */
	@Override
	public int getLanguage() { //1 equates to French; 0 equates to English
		int lang = 0;
		SharedPreferences appData = getSharedPreferences("global",0);
		if(appData != null) {
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			lang = 0;
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}
	
	/**
	 * a method to retrieve the screen size of the current display
	 * we return this value as an int for ease of use in programming logic
	 */
	@Override
	public int getScreenSize() { 
	    Configuration myConfig = new Configuration();
	    myConfig.setToDefaults();
	    int screenSize = 0;
	    switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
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
	
	
	
	/**
	* this method places a given view (image, edittext, etc) and then positions it into
	* the same relative xy coordinate system as the original artwork layout.
	* @param item --REF to the item you want to move
	* @param v ---	the view whose dimensions define the coordinate system
	* @param x ---	a double on a percent scale
	* @param y ---	a double on a percent scale
	* @param w ---	you can set a width, or -1 to scale based on Origin
	* @param h ---	you can set a height, or -1 to scale based on Origin
	*/
	private void placeItem(View item, View v, double x, double y, double w, double h) {
		float density = metrics.density;		// used to remove pixel density
		double navBarHeight = 50;   // height of nav bar
		double navTHeight = (navBarHeight/deviceHeight ) * 0.10;   	// difference of where this view really starts
		int calcX = getDisplayX(x,v); //get display x in pixels
		int calcY = getDisplayY(y,v,item); //get display y in pixels 
		int viewWidth = v.getLayoutParams().width; //get width of root view
		int viewHeight = v.getLayoutParams().height; //get height of root view
		
		if((item instanceof Button) || (item instanceof RelativeLayout)) {
			if(h == -1 && w != -1){ //if only the width has been defined
				w = w*viewWidth;
				h = getScaledHeight(item, (int) w);
			} else if(h != -1 && w == -1) { // if only the height has been defined
				h = h*viewHeight;  	
				w = getScaledWidth(item); 
			} else if(w == -1 && h == -1) { //otherwise the width and height are defined by the horizontal and vertical anchor
				w = item.getWidth();
				h = item.getHeight();
			} else { // if width and height are defined by hand
				w = w*viewWidth; 
				h = getScaledHeight(item, (int) w);
			}
		} else if(item instanceof TextView || item instanceof HorizontalScrollView) {
			//If this is a textView, calculate the proper width & height
			w = w*viewWidth;
			h = h*viewHeight;
		}
		int centerOffsetW = (int) (w/2);
		int centerOffsetH = (int) (h/2); //use this when Offset is needed	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, (int)h);
		params.width = (int) w; 							//set the width to the calculated WIDTH
		params.height = (int) h; 							//set the height to the calculated HEIGHT 
		params.leftMargin = calcX - centerOffsetW; 			//set the absolute left position of this component (accounting for size)
		params.topMargin = (calcY - centerOffsetH); //use this when Offset is needed
		item.setLayoutParams(params);
	};
	
	/**
	 * helper method for the XY placement calculation
	 * @param viewX
	 * @param v
	 * @return
	 */
	private int getDisplayX(double viewX, View v){
		int viewWidth = v.getLayoutParams().width; //get width of root view
		int viewHeight = v.getLayoutParams().height; //get height of root view

		// Adds half the unused horizontal space to centre v on the device. For example, 600 px at
		// .5 on a 720 px device is 300 + 60 = 360.
		int xPosFromPercentage = (int) (viewWidth * viewX); //get X position as percentage value
		int marginOffset = ((deviceWidth - viewWidth)/2);
		return xPosFromPercentage + marginOffset;
		
	}
	
	/**
	 * helper method for the XY placement calculation
	 * @param viewY
	 * @param v
	 * @param item
	 * @return
	 */
	private int getDisplayY(double viewY, View v, View item){ //View v is the handle to the current view. View item is the view that needs to be repositioned
		int viewWidth = v.getLayoutParams().width; //get width of root view
		int viewHeight = v.getLayoutParams().height; //get height of root view
		int parentWidth = item.getLayoutParams().width;
		int parentHeight = item.getLayoutParams().height; //height of this element before any calculations
		double viewAspectRatio = (double) viewHeight / (double)viewWidth;
		double newParentAspectRatio = 1.0;
		
		// Y is measured from the top of v only. With v 1080 px tall and y=.5, the result is 540.
		int yPosFromPercentage = (int) (viewHeight * newParentAspectRatio * viewY); //get Y position as percentage value
		int yMarginOffset = (deviceHeight - viewHeight)/2;
		int fitScreenOffset = 0;
		return yPosFromPercentage + fitScreenOffset;
	}
	
	private int getScaledHeight(View item, int w){
		int orgWidth; //original image width
		int orgHeight; //original image height
		if(item.getBackground() == null) { //this case is true if there are no underlying resources to determine the image's original dimension
			orgWidth = item.getWidth();
			orgHeight = item.getHeight();
		} else {
			orgWidth = item.getBackground().getIntrinsicWidth();
			orgHeight = item.getBackground().getIntrinsicHeight();
		}
		
		if(ORIENTATION.equals("PORTRAIT")) {
			//IF the orientation is portrait mode (width is smaller)
			w = item.getLayoutParams().width;
			int newHeight = item.getLayoutParams().height;
		}
		// Keeps the drawable's aspect ratio at the requested width. A 200x100 background at w=300
		// gives 150.
		double aspectRatio = (double) orgHeight / (double)orgWidth;
		int newParentHeight = (int) (aspectRatio * (double)w);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density  = metrics.density; // used to remove pixel density
		int calculatedHeight = (int)(newParentHeight * 1.00);
		
		return calculatedHeight;
	}
	
	private int getScaledWidth(View item){
		int width;
		int height;
		// With ORIENTATION fixed at "LANDSCAPE" the else branch runs, so the result is the item's
		// current layout-params width.
		if(ORIENTATION.equals("PORTRAIT")) {
			//IF the orientation is portrait mode (width is smaller)
			width = item.getLayoutParams().width;
			height = item.getLayoutParams().height;
		} else {
			//IF the orientation is landscape mode
			width = item.getLayoutParams().height;
			height = item.getLayoutParams().width;
		}
		double widthToHeightRatio = (double) width / (double)height; 
		double newParentAspectRatio = 1.0;
		int newParentWidth = (int) (height * newParentAspectRatio);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density  = metrics.density; //used to get rid of pixel density effect
		int calculatedWidth = (int)(newParentWidth * 1.00);
		return  calculatedWidth;
	};
	
	/**
	 * helper method for custom display metrics
	 * automatically loads both the metrics variable and the deviceWidth, deviceHeight variables
	 */
	private void getMetrics() {
		// Fills metrics with the real display size and stores the pixel width and height in
		// deviceWidth and deviceHeight.
		metrics = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
	}
	
	/**
	 * This runs off the UI thread. It keeps the splash and spinner up for at least one second and
	 * until first-focus layout is done, then shows the scroll menu.
	 */
	public class SplashTimer extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void...params) {
			/*
			*  for loading helper
			*/
			long startTime;
			long endTime;
			startTime = System.currentTimeMillis(); //get current time in milliseconds
			Logger.log(TAG, "start time is: " + startTime);
			// This waits at least 1000 ms before checking isLoaded.
			while((System.currentTimeMillis()-startTime) < 1000) { //while still under 1 second
				//intentionally block for 1 second
			} 
			endTime = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + endTime);
			Logger.log(TAG, "elapsed time was " + (endTime - startTime));
			// This loop spins until onWindowFocusChanged sets isLoaded, so the splash stays up
			// until the first layout pass has run.
			while(!isLoaded) {
				if (isClosed) return null;
				Logger.log(TAG, "is loaded is FALSE");
			}
			Logger.log(TAG, "is loaded is TRUE");

			// View changes have to run on the UI thread, and doInBackground does not, so they are
			// posted here.
			VideoHelp.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.log(TAG, "making GUI visible");
					splashImage.setVisibility(View.GONE);
					progressCircle.setVisibility(View.GONE);
					// scrollMenu was hidden in onCreate and is shown only here.
					scrollMenu.setVisibility(View.VISIBLE);
				}
			});
			return null;
		}

	}

}
