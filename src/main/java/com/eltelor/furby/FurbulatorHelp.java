/*
 * Shows a four-page illustrated help sequence with localized captions, paged by arrow buttons or
 * horizontal swipes on the artwork. onCreate inflates the help layout into the inherited content
 * area, builds a key-to-caption map from a language-specific string array, registers the page
 * drawables and wires gesture detection. A background SplashTimer keeps the splash image and
 * progress spinner up for at least a second and until onWindowFocusChanged has sized the views and
 * set isLoaded. Paging goes through loadNextImage and loadPreviousImage, which keep currentImage
 * within 0..LAST_IMAGE and hand the index to loadPage for button visibility, caption and artwork.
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

public class FurbulatorHelp extends MasterActivity implements View.OnClickListener {
    private static final String TAG = PantryHelp.class.getSimpleName();
    
    /**
     * Written on the UI thread and polled by SplashTimer's background thread, so volatile makes
     * the UI thread's writes visible to that loop.
     */
    volatile boolean firstTime, isLoaded;
    
    /**
     * currentImage indexes imageList and is kept within 0..LAST_IMAGE by the paging methods;
     * screenSize holds the code from getScreenSize (1 extra-large to 4 small, 0 unknown).
     */
    int currentImage, language, screenSize;
    /**
     * Pixel thresholds for swipe detection, scaled in setUpGestures from the density-independent
     * constants below.
     */
    int REL_SWIPE_MIN_DISTANCE,REL_SWIPE_MAX_OFF_PATH,REL_SWIPE_THRESHOLD_VELOCITY;
    
    ImageButton leftButton,rightButton;
    ImageView image, splashImage;
    /**
     * Drawable ids in page order; loadPage indexes this list directly with the page number.
     */
    ArrayList<Integer> imageList = new ArrayList<Integer>();
    Context appContext;
    /**
     * Maps keys such as LEARNMORE_FURBULATOR_1 to caption text in the selected language; filled
     * once by loadLocalizedText.
     */
    HashMap<String,String> localizedText;
    TextView helpHeaderText, helpText, titleText;
    RelativeLayout helpHeaderWrapper, helpTextWrapper, titleTextWrapper;
    ProgressBar progressCircle;
    DisplayMetrics displayMetrics;
    
    Typeface fontPopulaire, fontPopulaireIntl;
    
    /**
     * Index of the final page; it has to equal imageList.size() - 1 (four images give 3), because
     * loadNextImage stops only when currentImage equals it.
     */
    final int LAST_IMAGE = 3;

    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        // pre-load content area layout
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, so the title bar is dropped
        // first; contentArea and scrollMenu are used only after super.onCreate has run.
        setContentView(R.layout.master_layout);
        super.onCreate(savedInstanceState);
        LayoutInflater contentInflator = getLayoutInflater();
        // Inflated with no parent, so the root gets its layout params only when addView attaches
        // it to contentArea.
        View contentLayout = contentInflator.inflate(R.layout.help_art_layout,null);
        contentArea.addView(contentLayout);

        // initial visibility of scroll menu
        scrollMenu.setVisibility(View.INVISIBLE);
        // The splash image and spinner cover the screen until SplashTimer hides them once layout
        // is done.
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
        // Fills localizedText before any page is shown; every caption lookup in loadPage and
        // onWindowFocusChanged depends on it.
        loadLocalizedText(getLanguage());
        configureButtons();
        // loadImages has to run before setUpGestures, because the touch and click listeners are
        // attached to the image view that loadImages looks up.
        loadImages();
        setUpGestures();
        // Set after setup and before the window first gains focus, so onWindowFocusChanged
        // performs its one-time layout and SplashTimer waits for it.
        firstTime = true;
        isLoaded = false;
        
        Analytics.tagEvent("learnmore_boombox");
        
        SplashTimer splashTimer = new SplashTimer();
        // The timer runs on a background thread, so the wait it performs does not block onCreate.
        splashTimer.execute();
        
    }
    
    /**
     * Releases the drawable callbacks of the view and removes all child views recursively.
     * @param view - The view to recycle
     */
    public void unbindDrawables(View view) 
    {
        // Clearing the callback stops the background drawable from holding a reference back to
        // this view.
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
        }
        
        // Children are unbound depth-first before removeAllViews empties the group, so every
        // nested background is released.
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
    	// Starts the recursive release from the help layout's root before the activity is torn
    	// down.
    	unbindDrawables(findViewById(R.id.help));
    	super.onDestroy();
    }

    /**
     * Dispatches on the tapped view's id; any other id is ignored.
     */
    public void arrowClicked(View v){
        switch (v.getId()) {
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
    
    public void configureButtons(){
        leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
        rightButton = (ImageButton) findViewById(R.id.rightArrowButton);
        // Page 0 has nothing before it, so the left arrow starts hidden.
        leftButton.setVisibility(View.GONE);
    }

    public void loadImages(){
        image = (ImageView) findViewById(R.id.helpArt);
        imageList.add(R.drawable.learnmore_furbulator_0);
        imageList.add(R.drawable.learnmore_furbulator_1);
        imageList.add(R.drawable.learnmore_furbulator_2);
        imageList.add(R.drawable.learnmore_furbulator_3);
        currentImage = 0;
        // Page 0 is shown directly rather than through loadPage, so no caption is set and no sound
        // plays at startup.
        image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
    }

    // load the next image if previous image was present
    public void loadNextImage() {
        // For example, at page 2 a forward step moves to 3 and plays the sound; at page 3 it only
        // logs and nothing changes.
        switch (currentImage) {
            case LAST_IMAGE:
                // case where we're at end of artwork and couldn't load any further
                Logger.log(TAG, "load next image, end of artwork");
                break;
            default:
                currentImage++;
                loadPage(currentImage);
                SoundPlayer.play(SoundPlayer.swoosh);
                break;
        }
    }

    public void loadPreviousImage(){
        switch (currentImage) {
            // Mirror of loadNextImage: at page 0 the step is refused and only logged.
            case 0:
                // case where we're at the start of artwork and can't go back any further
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
     * Expects 0..3; for any other value the switch only logs, and imageList.get(page) then throws
     * IndexOutOfBoundsException.
     */
    public void loadPage(int page) {
        Logger.log(TAG, "loading page: " + page);
        switch (page) {
            case 0:
                // Page 0 is the title page: the title text is shown while the header and body
                // captions are hidden.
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
                // The header keeps the LEARNMORE_FURBULATOR_0 text set in onWindowFocusChanged;
                // only the body caption changes per page.
                helpText.setText(localizedText.get("LEARNMORE_FURBULATOR_1"));
                titleText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                helpHeaderText.setVisibility(View.VISIBLE);
                helpText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                helpText.setText(localizedText.get("LEARNMORE_FURBULATOR_2"));
                break;
            case 3:
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                helpHeaderText.setVisibility(View.VISIBLE);
                helpText.setVisibility(View.VISIBLE);
                // Overrides the VISIBLE set two lines above, so on the final page the right arrow
                // ends up hidden.
                rightButton.setVisibility(View.GONE);
                titleText.setVisibility(View.INVISIBLE);
                helpText.setText(localizedText.get("LEARNMORE_FURBULATOR_3"));
                break;
            default:
                Log.e(TAG, "unknown page #");
                break;
        }
        
        // Captions differ in length, so the body text is refitted after each change.
        DisplayUtil.autoFitText(helpText);
        image.setImageDrawable(getResources().getDrawable(imageList.get(page)));
    }

    /**
     * Only logs; it serves as the click listener on the image in setUpGestures.
     */
    public void onClick(View v) {
        Logger.log(TAG, "onClick");
    }

    /************************
     * start gestures region
     ************************/
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    /**
     * Base values in density-independent pixels, measured against 160 dpi.
     */
    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    public void setUpGestures() {
        displayMetrics = getResources().getDisplayMetrics();
        // Scales to device pixels; at 320 dpi, 80 becomes 160 px, 250 becomes 500 px and 200
        // becomes 400 px/s.
        REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * displayMetrics.densityDpi / 160.0f);
        REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * displayMetrics.densityDpi / 160.0f);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY * displayMetrics.densityDpi / 160.0f);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Hands every touch on the image to the detector, which calls onFling on
                // MyGestureDetector.
                return gestureDetector.onTouchEvent(event);
            }
        };
        image.setOnTouchListener(gestureListener);
        // The click listener makes the image clickable, so it keeps receiving the gesture after
        // ACTION_DOWN even though the detector's onDown returns false; without that, the move and
        // up events that onFling needs would not reach the touch listener.
        image.setOnClickListener(this);
    }
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling drifting vertically beyond the allowed path is not treated as a
                // horizontal swipe.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
                    return false;
                } else if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    // Start x minus end x is positive when the finger moves left; at 320 dpi,
                    // going from x=600 to x=400 (200 > 160) with more than 400 px/s horizontal
                    // velocity advances a page.
                    Logger.log(TAG, "right to left");
                    loadNextImage();
                } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    Logger.log(TAG, "left to right");
                    // The finger moved right far and fast enough, so the previous page is shown.
                    loadPreviousImage();
                } else {
                    Log.e(TAG, "error: not a left or right swipe");
                }
            } catch (Exception e) {
                // Any exception thrown while reading the events or paging is logged here and does
                // not propagate out of onFling.
                Logger.log(TAG, "catch block for onFling " + e.toString());
            }
            // Returns false whether or not a page changed.
            return false;
        }

    }

    /************************
     * end gestures region
     ************************/
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes can arrive many times; firstTime limits the sizing below to the first
        // call, when the views have been measured.
        if (firstTime) {
            firstTime = false;
            
            // The art is sized to a 2:3 width-to-height ratio and arrows sit 2.5% of the art
            // height from the top; for example, deviceWidth 720 gives height 1080 and offset 27.
            int pageIconOffsetTop = (int) (deviceWidth * 1.5 * 0.025);
            image.getLayoutParams().width = deviceWidth;
            image.getLayoutParams().height = (int) (deviceWidth * 1.5);
            HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, pageIconOffsetTop);
            HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);
            HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
            // scrollMenu.getTop() has a useful value only after layout, which is why this sizing
            // runs here rather than in onCreate.
            HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);

            // The header and the title page both use the entry keyed LEARNMORE_FURBULATOR_0.
            helpHeaderText.setText(localizedText.get("LEARNMORE_FURBULATOR_0"));
            titleText.setText(localizedText.get("LEARNMORE_FURBULATOR_0"));
            
            DisplayUtil.autoFitText(helpHeaderText);
            DisplayUtil.autoFitText(helpText);
            DisplayUtil.autoFitText(titleText);
            
            // Releases SplashTimer's wait loop, which then hides the splash screen.
            isLoaded = true;
        }
    }
    
    public void loadLocalizedText(int language) {
    	Logger.log(TAG, "language is: " + language);
        String[] tempArray; 
        
        // Accepts language codes 0 to 16; any other value falls back to the English array.
        switch (language){
            case 0:
                Log.i(TAG, "language loaded is English:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_en);
                break;
            case 1:
                Log.i(TAG, "language loaded is French:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_fr);
                break;
            case 2:
                Log.i(TAG, "language loaded is Mandarin:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_cn);
                break;
            case 3:
                Log.i(TAG, "language loaded is Japanese:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_ja);
                break;
            case 4:
                Log.i(TAG, "language loaded is Spanish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_es);
                break;
            case 5:
                Log.i(TAG, "language loaded is German:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_de);
                break;
            case 6:
                Log.i(TAG, "language loaded is Dutch:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_nl);
                break;
            case 7:
                Log.i(TAG, "language loaded is Russian:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_ru);
                break;
            case 8:
                Log.i(TAG, "language loaded is Korean:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_ko);
                break;
            case 9:
                Log.i(TAG, "language loaded is Danish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_da);
                break;
            case 10:
                Log.i(TAG, "language loaded is Finnish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_fi);
                break;
            case 11:
                Log.i(TAG, "language loaded is Norwegian:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_nb);
                break;
            case 12:
                Log.i(TAG, "language loaded is Swedish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_sv);
                break;
            case 13:
                Log.i(TAG, "language loaded is Polish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_pl);
                break;
            case 14:
                Log.i(TAG, "language loaded is Turkish:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_tr);
                break;
            case 15:
                Log.i(TAG, "language loaded is Portuguese:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_pt);
                break;
            case 16:
                Log.i(TAG, "language loaded is Italian:");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_it);
                break;
            default:
                Log.e(TAG, "error in switch statement. loading default");
                tempArray = getResources().getStringArray(R.array.learn_more_furbulator_en);
                break;
        }
        
        Logger.log(TAG, "localized content length is: " + tempArray.length);
        
        // each entry is "KEY|text"
        for(int i = 0; i < tempArray.length; i++) {
            Logger.log(TAG, "entry is: " + tempArray[i]);
            String[] tempLine = tempArray[i].split("\\|");
            localizedText.put(tempLine[0],tempLine[1]);
        }
    }
    
    @Override
    public int getLanguage() {
        int lang;
        
        // Reads the private "global" preferences; when no "lang" entry is stored the value
        // defaults to 0, English.
        SharedPreferences appData = this.getSharedPreferences("global",0);
        if (appData !=null ) {
            lang = appData.getInt("lang",0);
            Logger.log(TAG, "shared preferences exist. lang is: " + lang);
        }
        else 
        { 
            lang = 0;
             Log.e(TAG, "shared preferences cannot be found!");
        }
        
        return lang;
    }
    
    // Method to find current screen size
    public int getScreenSize(){
       
        int screen;
        android.content.res.Configuration myConfig = new android.content.res.Configuration();
        myConfig.setToDefaults();
        // The mask isolates the screen-size bits of screenLayout; the code returned runs from 1
        // for extra-large to 4 for small, with 0 when the size is undefined.
        switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            Logger.log(TAG, "Small Screen");
            screen = 4;
            break;

        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            Logger.log(TAG, "Normal Screen");
            screen = 3;
            break;            

        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            Logger.log(TAG, "Large Screen");
            screen = 2;
            break;

        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            Logger.log(TAG, "X-Large Screen");
            screen = 1;
            break;

        default:
            Log.e(TAG, "Screen Size not determined");
            screen = 0;
            break;
        } 
        return screen;
    }
    
    /**
     * Holds the splash screen for a minimum time and until layout has finished, then reveals the
     * interface.
     */
    public class SplashTimer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			long start = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + start);
			// Spins on this background thread until at least 1000 ms have passed.
			while(System.currentTimeMillis() - start < 1000)
			{
			}
			long end = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + end);
			Logger.log(TAG, "elapsed time was " + (end - start));

			// Keeps polling until onWindowFocusChanged sets isLoaded or isClosed becomes true,
			// logging on every pass.
			while(!isLoaded && !isClosed)
			{
				Logger.log(TAG, "is loaded is FALSE");
			}
			Logger.log(TAG, "is loaded is TRUE");
			
			// View changes must happen on the UI thread, so hiding the splash and showing the
			// scroll menu that onCreate hid is posted there.
			runOnUiThread(new Runnable() {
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
