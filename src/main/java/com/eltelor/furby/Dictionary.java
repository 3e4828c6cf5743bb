/*
 * Runs a two-way picture dictionary screen. loadDictionaryData reads a header array and two word
 * arrays for the stored language into two FurbishWord lists, each with a map from letter to first
 * word, and furbishAtBottom decides which list is active. A word is shown by loadNextFurbish or
 * loadNextLanguage, reached from the arrow buttons, horizontal flings, or a vertical letter strip
 * whose touch handler turns the finger's y into a letter using child tops recorded after layout.
 * modeClick swaps the two text bands and the button pair with animations, switches the active list
 * and rebuilds the strip, carrying over the word with the same soundFile. Measured sizing, theme
 * art and the first word are set once in onWindowFocusChanged, because they need laid-out view
 * sizes; onCreate starts two timers, one that hides the splash and one that shows a finger hint
 * unless notTouched has been cleared.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Fields such as contentArea, scrollMenu, dictionaryButton and deviceWidth are used here without
 * being declared, so they come from MasterActivity. The OnClickListener interface is met by
 * onClick, which setUpGestures attaches to contentArea.
 */
public class Dictionary extends MasterActivity implements OnClickListener{
	/**
	 * Fraction of deviceWidth used as the height of one letter cell in the strip; each cell is 1.5
	 * times as wide as it is tall. For example, a 480 px wide device gives 19 px cells that are 28
	 * px wide.
	 */
	private static final double LETTER_SELECT_WIDTH = 0.04;
	public static final String TAG = Dictionary.class.getSimpleName();
	/**
	 * Duration in milliseconds shared by every translate and scale animation that swaps the bands
	 * and the two mode buttons, so they start and finish together.
	 */
	int animationTime = 500;

	//layout stuff
	ImageView background;
	/**
	 * Letter of the word on screen. The letter strip compares it with the touched letter so the
	 * tick sound plays only when the letter changes.
	 */
	String currentLetter;
	LinearLayout doodleWrapper, letterSelect, letterAndButtonArea;
	TextView bigTopLetters;
	RelativeLayout selectArea, phraseWrapper, langHeaderWrapper, furbishButtonWrapper, languageButtonWrapper;
	TextView furbishHeader, languageHeader, languagePhrase;
	ImageButton rightArrow, leftArrow, furbishButton;
	ImageView doodleImage, finger;
	RelativeLayout animateWrapper, languageArea, furbishArea;
	/**
	 * All of these are pixel sizes computed once in onWindowFocusChanged. They stay 0 until then,
	 * and the swap animations and theme layout read them.
	 */
	int furbishAreaHeight, bottomAreaMargin, topAreaMargin, furbButtonWidth, langButtonWidth, buttonHeight, topOffset;
	String languageHeaderText, furbishHeaderText;
	Button languageButton, playFurbishButton;

	//dimension stuff
	int screenSize;

	/**
	 * Display metrics; setUpGestures reads densityDpi from them to scale the swipe thresholds.
	 */
	DisplayMetrics dm;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	int leftButtonMargin, rightButtonMargin, langWidth, langHeight;
	/**
	 * The three REL_ values are the SWIPE_ constants converted to pixels for this screen density
	 * by setUpGestures. MyGestureDetector compares fling distances and speeds against them.
	 */
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	/**
	 * Base swipe thresholds in density-independent units, where 160 dpi means 1 px per unit. At
	 * 320 dpi, 80 becomes 160 px, 250 becomes 500 px and 200 becomes 400 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * The three theme icons are looked up only when theme is not -1. getThemeDrawables sets
	 * themeIcon03 to null for themes 2 to 5, so later code must check it for null.
	 */
	ImageView themeIcon01, themeIcon02, themeIcon03, splashImage;
	RelativeLayout themeWrapper;
	ProgressBar progressCircle;

	/**
	 * Theme code from preferences. 0 and unknown values use the plain background, 1 draws the snow
	 * scene, and 2 to 5 choose two confetti icons. loadNextFurbish also tints the doodle for
	 * themes 1 to 3.
	 */
	int theme = 1;
	int textColor = Constants.HOLIDAY_COLOR;
	/**
	 * notTouched becomes false on any fling, arrow, mode, play, overlay or strip touch; HelpTimer
	 * and checkIfAnimationDone read it. isAnimating is true only while a band swap runs and blocks
	 * modeClick.
	 */
	boolean notTouched = true, isAnimating = false;
	/**
	 * Index into localizedWordsFurb of the word shown while the Furbish band is on top. Navigation
	 * wraps it between 0 and size-1.
	 */
	int currentFurbishIndex = 0;
	/**
	 * Index into localizedWordsLang of the word shown while the language band is on top. Wrapping
	 * works the same way as currentFurbishIndex.
	 */
	int currentLanguageIndex = 0;
	/**
	 * firstTime makes the layout in onWindowFocusChanged run only once. furbishAtBottom set to
	 * true means the language list drives navigation, the letter strip and the button positions.
	 */
	boolean firstTime, isLoaded, furbishAtBottom;

	/**
	 * sortedKeys points at sortedKeysLang or sortedKeysFurb, whichever belongs to the active list.
	 * updateLetterSelectYCoords uses its size as the number of strip children to measure.
	 */
	List<String> sortedKeys, sortedKeysLang, sortedKeysFurb;
	/**
	 * Top y of each letter cell in letterSelect, in sortedKeys order. It is refilled after each
	 * layout of the strip and read by the strip's touch handler.
	 */
	ArrayList<Integer> letterPosition;
	Typeface ptSans6, shababaFont, populaireFont;
	/**
	 * Map from a letter to its LetterObject, which holds the index of the first word under that
	 * letter and whether any words exist. letterIndexesTemp only picks one of the two maps for the
	 * first strip build.
	 */
	HashMap<String, LetterObject> letterIndexesLang, letterIndexesFurb, letterIndexesTemp;
	/**
	 * Header texts keyed by the part before '|' in each header array entry, for example
	 * DICTIONARY_LANGUAGE and DICTIONARY_FURBISH.
	 */
	HashMap<String, String> localizedText;
	ArrayList<FurbishWord> localizedWordsLang, localizedWordsFurb;
	FurbishWord currentWord;

	/**
	 * Stored language code from 0 to 16, read once in loadDictionaryData. It selects the word
	 * arrays, the button widths and the single-letter header for code 8.
	 */
	int language;



	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires requestWindowFeature to come before setContentView. contentArea is used
		// only after super.onCreate has run.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View dictionaryView = inflater.inflate(R.layout.dictionary_layout, null);
		contentArea.addView(dictionaryView);

		// The scroll menu stays hidden behind the splash until SplashTimer makes it visible.
		scrollMenu.setVisibility(View.INVISIBLE);

		// The word lists and header texts must exist before any method that shows a word, builds
		// the letter strip or draws the button labels.
		loadDictionaryData();

		/* --------------- Dictionary Button highlighted --------------- */
		StateListDrawable selectedButton = new StateListDrawable();
		// A StateListDrawable whose only state set is empty matches every state, so the dictionary
		// button shows the glow image whether it is pressed or not.
		Drawable d = getResources().getDrawable(R.drawable.global_btn_3_glow);
		selectedButton.addState(new int[]{}, d);
		dictionaryButton.setImageDrawable(selectedButton);

		background = (ImageView) findViewById(R.id.dictionaryBackground);
		// The content area and background are fixed at width × 1.5 so all later fractions of
		// deviceWidth line up. For example, 480 gives 720.
		contentArea.getLayoutParams().width = deviceWidth;
		contentArea.getLayoutParams().height = (int) (deviceWidth * 1.5);
		background.getLayoutParams().width = deviceWidth;
		background.getLayoutParams().height = (int) (deviceWidth * 1.5);
		background.setMaxHeight((int) (deviceWidth * 1.5));
		background.setMaxWidth(deviceWidth);
		selectArea = (RelativeLayout) findViewById(R.id.selectArea);
		letterAndButtonArea = (LinearLayout) findViewById(R.id.letterAndButtonArea);
		languageButton = (Button) findViewById(R.id.languageButton);
		furbishButton = (ImageButton) findViewById(R.id.furbishButton);
		leftArrow = (ImageButton) findViewById(R.id.leftArrow);
		rightArrow = (ImageButton) findViewById(R.id.rightArrow);
		doodleImage = (ImageView) findViewById(R.id.doodleImage);
		bigTopLetters = (TextView) findViewById(R.id.letterImage);
		languageArea = (RelativeLayout) findViewById(R.id.languageArea);
		furbishArea = (RelativeLayout) findViewById(R.id.furbishArea);
		playFurbishButton = (Button) findViewById(R.id.playFurbishButton);
		playFurbishButton.setSoundEffectsEnabled(false);
		phraseWrapper = (RelativeLayout) findViewById(R.id.phraseWrapper);
		langHeaderWrapper = (RelativeLayout) findViewById(R.id.langHeaderWrapper);
		languagePhrase = (TextView) findViewById(R.id.languagePhrase);
		languageHeader = (TextView) findViewById(R.id.languageHeader);
		furbishHeader = (TextView) findViewById(R.id.furbishHeader);
		furbishButtonWrapper = (RelativeLayout) findViewById(R.id.furbishButtonWrapper);
		languageButtonWrapper = (RelativeLayout) findViewById(R.id.languageButtonWrapper);
		letterSelect = (LinearLayout) findViewById(R.id.letterSelect);
		doodleWrapper = (LinearLayout) findViewById(R.id.doodleWrapper);
		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);

		// theme is read here and again in getThemeDrawables and setThemeLayout; all three reads
		// come from the same preferences key.
		theme = getCurrentTheme();

		if (theme != -1){
			themeWrapper = (RelativeLayout) findViewById(R.id.themeWrapper);
			themeIcon01 = (ImageView) findViewById(R.id.dictThemeIcon1);
			themeIcon02 = (ImageView) findViewById(R.id.snow);
			themeIcon03 = (ImageView) findViewById(R.id.dictThemeIcon3);
		}

		populaireFont = Typeface.createFromAsset(getAssets(),"fonts/Populaire.ttf");
		ptSans6 = Typeface.createFromAsset(getAssets(),"fonts/ptsans6.ttf");
		shababaFont = Typeface.createFromAsset(getAssets(),"fonts/Shababa.ttf");
		// screenSize holds the codes from getScreenSize. loadNextFurbish, loadNextLanguage and
		// createLetterSelect treat 1 as x-large, 2 as large and every other value as normal.
		screenSize = getScreenSize();
		setUpGestures();

		contentArea.setSoundEffectsEnabled(false);

		// firstTime stays true until the window first gains focus. isLoaded is set to true at the
		// end of that layout pass.
		letterPosition = new ArrayList<Integer>();
		firstTime = true;
		isLoaded = false;


		// Both timers run off the UI thread and post their UI work back. On platform versions
		// where execute() runs tasks one after another, the five-second help delay starts after
		// the one-second splash delay has ended.
		new SplashTimer().execute();
		new HelpTimer().execute();



	}

	/**
	 * Turns horizontal flings on contentArea into the same previous/next navigation as leftClicked
	 * and rightClicked, with the same wraparound at both ends of the active list.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Any fling counts as user activity, even one rejected below, so the help finger will
			// not appear afterwards.
			notTouched = false;
			try {
				// A fling that drifts vertically more than REL_SWIPE_MAX_OFF_PATH pixels is
				// ignored, so vertical scrolling does not change the word.
				if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if(e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
					// A leftward fling moves forward: the active index rises by one and goes back
					// to 0 after the last word. For example, with 50 words, index 49 becomes 0.
					Logger.log(TAG, "right to left");
					Logger.log(TAG, "right clicked");
					SoundPlayer.play(SoundPlayer.swoosh);
					// When furbishAtBottom is true the language list is on top, so the fling steps
					// through localizedWordsLang instead of localizedWordsFurb.
					if(furbishAtBottom){
						currentLanguageIndex++;
						if(currentLanguageIndex == localizedWordsLang.size()){
							currentLanguageIndex = 0;
						}
						Logger.log(TAG, " currentLangIndex is: " + currentLanguageIndex);
						loadNextLanguage(currentLanguageIndex);
					}else{
						currentFurbishIndex++;
						if(currentFurbishIndex == localizedWordsFurb.size()){
							currentFurbishIndex = 0;
						}
						Logger.log(TAG, " currentFurbIndex is: " + currentFurbishIndex);
						loadNextFurbish(currentFurbishIndex);
					}
				}  else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
					// A rightward fling steps backward, and -1 wraps to the last index of the
					// active list.
					Logger.log(TAG, "left to right");
					Logger.log(TAG, "left clicked");
					SoundPlayer.play(SoundPlayer.swoosh);
					if(furbishAtBottom){
						currentLanguageIndex--;
						if(currentLanguageIndex == -1){
							currentLanguageIndex = localizedWordsLang.size() - 1;
						}
						Logger.log(TAG, " currentLangIndex is: " + currentLanguageIndex);
						loadNextLanguage(currentLanguageIndex);
					}else{
						currentFurbishIndex--;
						if(currentFurbishIndex == -1){
							currentFurbishIndex = localizedWordsFurb.size() - 1;
						}
						Logger.log(TAG, " currentFurbIndex is: " + currentFurbishIndex);
						loadNextFurbish(currentFurbishIndex);
					}
				}else{
					// The fling was long enough vertically-limited but too short or too slow
					// horizontally in both directions.
					Log.e(TAG, "error: not a left or right swipe");
				}
			} catch (Exception e) {
				// Any exception thrown while navigating is logged and swallowed, so a bad fling
				// cannot end the activity.
				Logger.log(TAG, "catch block for onFling " + e.toString());
			}

			// Always returns false. The detector does not consume the event, and the method's
			// result decides nothing elsewhere.
			return false;
		}
	}

	/** every onResume pair with an onPause **/
	@Override
	protected void onResume() {
		// onResume runs before the first focus change, so the value set below is what
		// onWindowFocusChanged sees when it places the bands.
		Logger.log(TAG, "ENTERING - onResume called in Dictionary.java");
		super.onResume();
		// A fresh screen always starts with the Furbish band on top and the Furbish list active.
		furbishAtBottom = false;
	}

	/** every onPause pair with an onResume **/
	@Override
	protected void onPause() {
		Logger.log(TAG, "onPause called in Dictionary.java");
		super.onPause();
		// Finishing in onPause destroys the screen whenever it leaves the foreground, so every
		// visit starts with a new instance and a new one-time layout.
		finish();
	}

	/**
	 * Drops drawable callbacks, view references and the word data, then clears the view tree, all
	 * before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {

		// Clearing the drawable's callback stops the drawable from keeping a reference back to the
		// view.
		if(background.getBackground() != null){
			background.getBackground().setCallback(null);
		}
		background.setImageDrawable(null);
		background = null;
		languageButton.setBackgroundDrawable(null);
		languageButton = null;
		furbishButton.setBackgroundDrawable(null);
		furbishButton = null;
		leftArrow.setBackgroundDrawable(null);
		leftArrow = null;
		rightArrow.setBackgroundDrawable(null);
		rightArrow = null;
		doodleImage.setBackgroundDrawable(null);
		doodleImage = null;
		languageArea = null;
		furbishArea = null;
		playFurbishButton.setBackgroundDrawable(null);
		playFurbishButton = null;
		languagePhrase = null;
		letterSelect = null;
		languageHeader = null;
		furbishHeader = null;
		selectArea = null;
		phraseWrapper = null;
		langHeaderWrapper = null;
		doodleWrapper = null;

		// splashImage may already be null because SplashTimer releases it once the splash is
		// hidden.
		if(splashImage != null){
			splashImage.setBackgroundDrawable(null);
			splashImage = null;
		}

		progressCircle = null;
		furbishButtonWrapper = null;
		languageButtonWrapper = null;

		letterAndButtonArea = null;

		// The theme icons are null when theme was -1 at onCreate, and themeIcon03 is also null
		// after a theme 2 to 5 setup.
		if(themeIcon01 != null){
			themeIcon01.setBackgroundDrawable(null);
			themeIcon01 = null;
		}

		if(themeIcon02 != null){
			themeIcon02.setBackgroundDrawable(null);
			themeIcon02 = null;
		}

		if(themeIcon03 != null){
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;
		}



		// These collections are always created in loadDictionaryData, so they are non-null here,
		// unlike the sorted key lists below.
		localizedText.clear();
		localizedText = null;
		localizedWordsLang.clear();
		localizedWordsLang = null;
		localizedWordsFurb.clear();
		localizedWordsFurb = null;
		letterIndexesLang.clear();
		letterIndexesLang = null;
		letterIndexesFurb.clear();
		letterIndexesFurb = null;
		currentWord = null;
		letterPosition.clear();
		letterPosition = null;
		// The sorted key lists are built only in onWindowFocusChanged, so they are null if the
		// screen is destroyed before it ever gained focus.
		if(sortedKeysFurb != null){
			sortedKeysFurb.clear();
			sortedKeysFurb = null;
		}
		if(sortedKeysLang != null){
			sortedKeysLang.clear();
			sortedKeysLang = null;
		}

		// unbindDrawables walks the whole dictionary view tree, detaching background callbacks and
		// removing children, before contentArea's own children are removed.
		unbindDrawables(findViewById(R.id.dictionary));
		contentArea.removeAllViews();
		contentArea.clearDisappearingChildren();

		// System.gc only asks the runtime to collect garbage; it does not force a collection.
		System.gc();


		super.onDestroy();
	}

	/**
	 * Polls the finger's frame animation every 100 ms on the Handler's thread, posting a new check
	 * each time. It stops when the last frame is showing or the user has touched the screen, then
	 * removes the finger and its overlay from contentArea. Each check is a new postDelayed call,
	 * not a loop, so the UI thread stays free between checks.
	 */
	private void checkIfAnimationDone(final AnimationDrawable anim, final View v) {
		final AnimationDrawable animationDrawable = anim;

		// 100 ms between checks means the overlay goes away at most about 100 ms after the last
		// frame appears or after a touch.
		final int timeBetweenChecks = 100;
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				// Compares Drawable object identity: the current frame equals the frame at index
				// getNumberOfFrames()-1 only when the animation has reached its end.
				if (animationDrawable.getCurrent() != animationDrawable.getFrame(animationDrawable.getNumberOfFrames() - 1)
						&& notTouched) {
					Logger.log(TAG, "animationdrawable not finished");
					checkIfAnimationDone(animationDrawable, v);    

				} else {    
					// The teardown order matters: the finger's animation is cleared and the finger
					// detached before the wrapper is removed from contentArea. Both fields are
					// then set to null so later code cannot reach them.
					Logger.log(TAG, "animation drawable has finished");
					finger.clearAnimation();
					animateWrapper.removeView(finger);
					finger = null;
					animateWrapper.clearDisappearingChildren();
					animateWrapper.setOnClickListener(null);
					animateWrapper.setVisibility(View.GONE);
					contentArea.removeView(animateWrapper);
					animateWrapper = null;
					contentArea.clearDisappearingChildren();
				} 

			} 
		}, timeBetweenChecks);
	}



	/**
	 * The override is empty, so dictionary-button clicks routed here do nothing while this screen
	 * is showing.
	 */
	@Override
	public void globalDictionaryClick(View v) {

	}



	/**
	 * Reads the language code stored under "lang" in the private "global" preferences, with 0 as
	 * the default when the key is absent.
	 */
	@Override
	public int getLanguage(){
		SharedPreferences appData = getSharedPreferences("global",Context.MODE_PRIVATE);
		int language;
		// The else branch also returns 0, so every path gives a code that the language switches
		// treat as English.
		if(appData != null){
			language = appData.getInt("lang", 0); 
			Logger.log(TAG, "shared preferences exist. lang is: " + language);
		}else{
			language = 0;
			Log.e(TAG, "shared preferences cannot be found!");
		}

		return language;
	}



	/**
	 * Maps the configuration's screen-size bucket to a code: small 4, normal 3, large 2, x-large
	 * 1, and 0 when the bucket is undefined.
	 */
	@Override
	public int getScreenSize() {

		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int size;
		// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout and drops
		// the long and layout-direction bits.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			size = 4;			
			Logger.log(TAG, "Small Screen");
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:			
			size = 3;
			Logger.log(TAG, "Normal Screen");
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:			
			size = 2;
			Logger.log(TAG, "Large Screen");
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			size = 1;
			Logger.log(TAG, "X-Large Screen");
			break;

		// An undefined bucket returns 0, which the font and strip sizing code treats the same as a
		// normal screen.
		default:
			size = 0;
			Log.e(TAG, "Screen Size not determined");

		}
		return size;


	}

	/**
	 * Arrow-button handler for the previous word, with the same wraparound as a rightward fling.
	 * For example, with 30 words, index 0 becomes 29.
	 */
	public void leftClicked(View v){
		Logger.log(TAG, "left clicked");
		SoundPlayer.play(SoundPlayer.swoosh);
		notTouched = false;

		// furbishAtBottom chooses the list: true steps localizedWordsLang, false steps
		// localizedWordsFurb.
		if(furbishAtBottom){
			currentLanguageIndex--;
			if(currentLanguageIndex == -1){
				currentLanguageIndex = localizedWordsLang.size() - 1;
			}
			Logger.log(TAG, " currentLangIndex is: " + currentLanguageIndex);
			loadNextLanguage(currentLanguageIndex);
		}else{
			currentFurbishIndex--;
			if(currentFurbishIndex == -1){
				currentFurbishIndex = localizedWordsFurb.size() - 1;
			}
			Logger.log(TAG, " currentFurbIndex is: " + currentFurbishIndex);
			loadNextFurbish(currentFurbishIndex);
		}
	}


	/**
	 * Loads all text for the stored language: a header array of KEY|text pairs plus one Furbish
	 * word array and one language word array. The two word arrays are then parsed into the lists
	 * and letter maps.
	 */
	public void loadDictionaryData(){

		language = getLanguage();

		localizedText = new HashMap<String, String>();
		localizedWordsLang = new ArrayList<FurbishWord>();
		localizedWordsFurb = new ArrayList<FurbishWord>();
		letterIndexesLang = new HashMap<String, LetterObject>();
		letterIndexesFurb = new HashMap<String, LetterObject>();

		Logger.log(TAG, "language is: " + language);
		String[] tempHeaderArray, tempFurbArray, tempLangArray;

		// Codes 0 to 16 each pick a matching trio of arrays. Any other code logs an error and
		// loads the English arrays.
		switch(language){
		case 0:
			Log.i(TAG, "language loaded is english:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_en);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_en);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_en);
			break;
		case 1:
			Log.i(TAG, "language loaded is french:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_fr);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_fr);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_fr);
			break;
		case 2:
			Log.i(TAG, "language loaded is mandarin:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_cn);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_cn);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_cn);
			break;
		case 3:
			Log.i(TAG, "language loaded is japanese:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_ja);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_ja);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_ja);
			break;
		case 4:
			Log.i(TAG, "language loaded is spanish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_es);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_es);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_es);
			break;
		case 5:
			Log.i(TAG, "language loaded is German:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_de);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_de);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_de);
			break;
		case 6:
			Log.i(TAG, "language loaded is Dutch:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_nl);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_nl);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_nl);
			break;
		case 7:
			Log.i(TAG, "language loaded is Russian:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_ru);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_ru);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_ru);
			break;
		case 8:
			Log.i(TAG, "language loaded is Korean:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_ko);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_ko);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_ko);
			break;
		case 9:
			Log.i(TAG, "language loaded is Danish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_da);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_da);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_da);
			break;
		case 10:
			Log.i(TAG, "language loaded is Finnish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_fi);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_fi);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_fi);
			break;
		case 11:
			Log.i(TAG, "language loaded is Norwegian:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_nb);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_nb);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_nb);
			break;
		case 12:
			Log.i(TAG, "language loaded is Swedish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_sv);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_sv);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_sv);
			break;
		case 13:
			Log.i(TAG, "language loaded is Polish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_pl);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_pl);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_pl);
			break;
		case 14:
			Log.i(TAG, "language loaded is Turkish:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_tr);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_tr);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_tr);
			break;
		case 15:
			Log.i(TAG, "language loaded is Portuguese:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_pt);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_pt);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_pt);
			break;
		case 16:
			Log.i(TAG, "language loaded is Italian:");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_it);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_it);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_it);
			break;
		default:
			Log.e(TAG, "error in switch statement. loading default");
			tempHeaderArray = getResources().getStringArray(R.array.dictionary_en);
			tempFurbArray = getResources().getStringArray(R.array.dictionary_furbish_en);
			tempLangArray = getResources().getStringArray(R.array.dictionary_language_en);
			break;	
		}

		// split takes a regular expression, so the pipe is escaped; an unescaped "|" would be an
		// empty alternation. Every header entry needs at least one pipe, or entry[1] throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < tempHeaderArray.length; i++){
			String[] entry = tempHeaderArray[i].split("\\|");
			localizedText.put(entry[0], entry[1]);
		}

		// The two header texts are read again in onWindowFocusChanged for the band headers, and
		// localizedText supplies the same keys to createButtonDrawable.
		languageHeaderText = localizedText.get("DICTIONARY_LANGUAGE");
		furbishHeaderText = localizedText.get("DICTIONARY_FURBISH");
		// Both parsers fill lists that start empty here. Calling loadDictionaryData twice would
		// replace them with new, empty collections rather than append.
		loadFurbish(tempFurbArray);
		loadLanguage(tempLangArray);
	}

	/**
	 * Parses a flat array in which any one-character item starts a letter group and every longer
	 * item is a word with three or four pipe-separated fields. For
	 * ["A","a|b|c","B","C","d|e|f|g"], A maps to index 0 with words, B maps to (-1, false) because
	 * the next item is a letter, and C maps to index 1.
	 */
	public void loadFurbish(String[] tempFurbArray){
		int indexCounter = 0 ;
		// Words that come before any one-character item are filed under "A".
		String currentLetter = "A";
		boolean lastWasLetter = false;

		for(int i = 0; i < tempFurbArray.length; i++){

			Logger.log(TAG, "in for loop. i is: " + i);
			// Length is the only test, so a word entry exactly one character long would be taken
			// as a letter header.
			if(tempFurbArray[i].length() == 1){
				currentLetter = tempFurbArray[i];
				Logger.log(TAG, "item length is 1 (its a letter: " + tempFurbArray[i]);

				// letter is the last thing in the array
				if( i == (tempFurbArray.length - 1) ){
					// A letter at the very end of the array has no words after it, so it gets
					// index -1 and hasWords false.
					Logger.log(TAG, "last item in array, there are no words for this letter");
					letterIndexesFurb.put(currentLetter, new LetterObject(-1, false));

					// letters with no words
				}else if(tempFurbArray[i+1].length() == 1){
					// Two letters in a row mean the first one has no words. A letter followed by a
					// word is recorded later, when that first word is read.
					Logger.log(TAG, "the next item is also a letter: there are no words for this letter: " + tempFurbArray[i]);
					letterIndexesFurb.put(currentLetter, new LetterObject(-1,false));

				}
				// lastWasLetter marks that the next word is the first of its letter group, so only
				// that word's index is stored for the letter.
				lastWasLetter = true;


			}else{
				// Word fields are split on a literal pipe. entry[1] and entry[2] are read by the
				// log lines before the length check, so every word needs at least three fields.
				String[] entry = tempFurbArray[i].split("\\|");



				Logger.log(TAG, "entry is: " + tempFurbArray[i]);
				Logger.log(TAG, "0 is: " + entry[0]);
				Logger.log(TAG, "0 is: " + entry[1]);
				Logger.log(TAG, "0 is: " + entry[2]);

				// Three fields means no picture: the image name becomes "0", which loadNextFurbish
				// and loadNextLanguage treat as "clear the doodle".
				if(entry.length == 3){
					// no image:
					localizedWordsFurb.add( new FurbishWord(indexCounter, currentLetter, entry[1], entry[2], entry[0], "0"));

				}else{
					Logger.log(TAG, "0 is: " + entry[3]);
					localizedWordsFurb.add( new FurbishWord(indexCounter,currentLetter, entry[1], entry[2], entry[0], entry[3]));
				}
				// indexCounter counts only words, so it always equals the new word's position in
				// the list. This lets the get here and the LetterObject index address the list
				// directly.
				Logger.log(TAG, "to string: " + localizedWordsFurb.get(indexCounter).toString());

				// Only the first word after a letter header sets that letter's entry. If the same
				// letter appears twice, the later group's first word replaces the earlier one.
				if(lastWasLetter){
					letterIndexesFurb.put(currentLetter, new LetterObject(indexCounter, true));
					lastWasLetter = false;
					Logger.log(TAG, " index info: " + letterIndexesFurb.get(currentLetter).toString());
				}

				indexCounter++;
			}
		}
	}

	/**
	 * Same parsing as loadFurbish applied to the language array, whose letter groups follow the
	 * localized alphabet. The only difference is that entry[1] and entry[2] are passed to
	 * FurbishWord in swapped positions, while entry[0] and the image name stay in the same slots.
	 */
	public void loadLanguage(String[] tempLangArray){
		int indexCounter = 0 ;
		String currentLetter = "A";
		boolean lastWasLetter = false;

		for(int i = 0; i < tempLangArray.length; i++){

			Logger.log(TAG, "in for loop. i is: " + i);
			// A one-character item starts a new letter group, following the same rules as in
			// loadFurbish.
			if(tempLangArray[i].length() == 1){
				currentLetter = tempLangArray[i];
				Logger.log(TAG, "item length is 1 (its a letter: " + tempLangArray[i]);
				Log.i(TAG, "current letter is: " + currentLetter);

				// letter is the last thing in the array
				if( i == (tempLangArray.length - 1) ){
					Logger.log(TAG, "last item in array, there are no words for this letter");
					letterIndexesLang.put(currentLetter, new LetterObject(-1, false));

					// letters with no words
				}else if(tempLangArray[i+1].length() == 1){
					Logger.log(TAG, "the next item is also a letter: there are no words for this letter: " + tempLangArray[i]);
					letterIndexesLang.put(currentLetter, new LetterObject(-1,false));

				}
				lastWasLetter = true;


			}else{
				// Each language entry must also have three or four pipe-separated fields, since
				// entry[2] is read before the length check.
				String[] entry = tempLangArray[i].split("\\|");



				Logger.log(TAG, "entry is: " + tempLangArray[i]);
				Logger.log(TAG, "0 is: " + entry[0]);
				Logger.log(TAG, "0 is: " + entry[1]);
				Logger.log(TAG, "0 is: " + entry[2]);

				// As before, a three-field entry gets the image name "0", meaning no doodle.
				if(entry.length == 3){
					// no image:
					localizedWordsLang.add( new FurbishWord(indexCounter, currentLetter, entry[2], entry[1], entry[0], "0"));

				}else{
					Logger.log(TAG, "0 is: " + entry[3]);
					localizedWordsLang.add( new FurbishWord(indexCounter, currentLetter, entry[2], entry[1], entry[0], entry[3]));
				}
				// indexCounter matches the list position here too, so currentLanguageIndex and the
				// LetterObject index address localizedWordsLang directly.
				Logger.log(TAG, "to string: " + localizedWordsLang.get(indexCounter).toString());

				if(lastWasLetter){
					letterIndexesLang.put(currentLetter, new LetterObject(indexCounter, true));
					lastWasLetter = false;
					Logger.log(TAG, " index info: " + letterIndexesLang.get(currentLetter).toString());
				}

				indexCounter++;
			}
		}
	}


	/**
	 * Shows word index of localizedWordsFurb. It updates currentWord, currentFurbishIndex and
	 * currentLetter, sets the doodle, the big letter pair and both texts, then chooses text sizes
	 * from screenSize and text length. index must lie between 0 and size-1.
	 */
	public void loadNextFurbish(int index){
		currentWord = localizedWordsFurb.get(index);
		currentFurbishIndex = index;
		currentLetter = currentWord.letter;

		// getIdentifier looks up a drawable by name and returns 0 when no such drawable exists, so
		// every imageFile other than "0" must name a real drawable.
		int doodleResId = getResources().getIdentifier(currentWord.imageFile, "drawable", "com.eltelor.furby");

		Logger.log(TAG, "load image: " + currentWord.imageFile);
		// "0" is the value the parsers store for three-field entries; the doodle is cleared
		// instead of looked up.
		if(currentWord.imageFile.equals("0")){
			doodleImage.setBackgroundDrawable(null);
		}else{
			doodleImage.setBackgroundDrawable(getResources().getDrawable(doodleResId));
			// Themes 1 to 3 multiply the doodle by a theme colour. Other themes leave the
			// drawable's own colours. Only loadNextFurbish applies this tint.
			switch(theme){
			case 1:
				doodleImage.getBackground().setColorFilter(Constants.HOLIDAY_DOODLE_COLOR, Mode.MULTIPLY);
				break;
			case 2:
				doodleImage.getBackground().setColorFilter(Constants.VALENTINES_DOODLE_COLOR, Mode.MULTIPLY);
				break;
			case 3:
				doodleImage.getBackground().setColorFilter(Constants.SPRING_DOODLE_COLOR, Mode.MULTIPLY);
				break;
			}

		}

		getResources().getIdentifier("dictionary_letter_" + currentWord.letter.toLowerCase(), "drawable", "com.eltelor.furby");

		// Shows the uppercase letter followed by the lowercase letter, for example "b" becomes
		// "Bb".
		bigTopLetters.setText(new StringBuilder(String.valueOf(currentWord.letter.toUpperCase())).append(currentWord.letter.toLowerCase()).toString());
		playFurbishButton.setText(currentWord.furbishText);
		languagePhrase.setText(currentWord.languageText);
		// Sizes are in sp, since TextView.setTextSize(float) uses scaled pixels. Longer text gets
		// a smaller size in steps at 10, 12, 14 and 19 characters. For example, an 11-character
		// Furbish text on a normal screen falls in the 10 to 11 step and gets 30.
		int fontSizeFurb, fontSizeLang;

		// Only codes 1 and 2 get their own tables. Small (4), normal (3) and undetermined (0) all
		// use the last table.
		if(screenSize == 1){
			Logger.log(TAG, "device size is: x-large " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 48;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 50;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 56;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 60;
			}else{
				fontSizeFurb = 68;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 50;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 52;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 56;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 60;
			}else{
				fontSizeLang = 68;
			}
		}else if(screenSize == 2){
			Logger.log(TAG, "device size is: large " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 20;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 26;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 28;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 36;
			}else{
				fontSizeFurb = 40;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 22;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 26;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 32;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 36;
			}else{
				fontSizeLang = 40;
			}
		}else{
			Logger.log(TAG, "device size is: normal " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 16;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 20;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 24;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 30;
			}else{
				fontSizeFurb = 40;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 22;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 26;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 32;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 36;
			}else{
				fontSizeLang = 40;
			}

		}

		Logger.log(TAG, " font size is: " + fontSizeFurb);

		// Both sizes are applied after the texts are set, so each word change resizes the text.
		playFurbishButton.setTextSize(fontSizeFurb);
		languagePhrase.setTextSize(fontSizeLang);
	}

	/**
	 * Shows word index of localizedWordsLang in the same way as loadNextFurbish. The differences
	 * are that the doodle is never tinted and that language code 8 shows only the uppercased
	 * letter instead of the upper/lower pair.
	 */
	public void loadNextLanguage(int index){
		currentWord = localizedWordsLang.get(index);
		currentLanguageIndex = index; 
		currentLetter = currentWord.letter;

		// Same lookup rule as in loadNextFurbish: any imageFile other than "0" must name a
		// drawable in this package.
		int doodleResId = getResources().getIdentifier(currentWord.imageFile, "drawable", "com.eltelor.furby");

		Logger.log(TAG, "load image: " + currentWord.imageFile);
		if(currentWord.imageFile.equals("0")){
			doodleImage.setBackgroundDrawable(null);
		}else{
			doodleImage.setBackgroundDrawable(getResources().getDrawable(doodleResId));
		}

		getResources().getIdentifier("dictionary_letter_" + currentWord.letter.toLowerCase(), "drawable", "com.eltelor.furby");

		// For language 8 a single uppercased character is shown; every other language shows the
		// upper/lower pair, as loadNextFurbish does.
		if(language != 8){
			bigTopLetters.setText(new StringBuilder(String.valueOf(currentWord.letter.toUpperCase())).append(currentWord.letter.toLowerCase()).toString());
		}else{
			bigTopLetters.setText(currentWord.letter.toUpperCase());
		}

		playFurbishButton.setText(currentWord.furbishText);
		languagePhrase.setText(currentWord.languageText);
		int fontSizeFurb, fontSizeLang;

		// The size tables are the same as in loadNextFurbish, so one word gets the same sizes
		// whichever list is active.
		if(screenSize == 1){
			Logger.log(TAG, "device size is: x-large " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 48;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 50;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 56;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 60;
			}else{
				fontSizeFurb = 68;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 50;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 52;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 56;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 60;
			}else{
				fontSizeLang = 68;
			}
		}else if(screenSize == 2){
			Logger.log(TAG, "device size is: large " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 20;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 26;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 28;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 36;
			}else{
				fontSizeFurb = 40;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 22;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 26;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 32;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 36;
			}else{
				fontSizeLang = 40;
			}
		}else{
			Logger.log(TAG, "device size is: normal " + " | string length is: " + currentWord.furbishText.length());
			if(currentWord.furbishText.length() >= 19){
				fontSizeFurb = 16;
			}else if(currentWord.furbishText.length() >= 14){
				fontSizeFurb = 20;
			}else if(currentWord.furbishText.length() >= 12){
				fontSizeFurb = 24;
			}else if(currentWord.furbishText.length() >= 10){
				fontSizeFurb = 30;
			}else{
				fontSizeFurb = 40;
				Logger.log(TAG, "default size");
			}

			if(currentWord.languageText.length() >= 19){
				fontSizeLang = 22;
			}else if(currentWord.languageText.length() >= 14){
				fontSizeLang = 26;
			}else if(currentWord.languageText.length() >= 12){
				fontSizeLang = 32;
			}else if(currentWord.languageText.length() >= 10){
				fontSizeLang = 36;
			}else{
				fontSizeLang = 40;
			}

		}

		Logger.log(TAG, " font size is: " + fontSizeFurb);

		playFurbishButton.setTextSize(fontSizeFurb);
		languagePhrase.setTextSize(fontSizeLang);
	}

	/**
	 * Waits five seconds off the UI thread, then, if the user still has not touched anything,
	 * posts playFingerAnimation to the UI thread to show how to use the letter strip.
	 */
	public class HelpTimer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The wait spins on the clock instead of sleeping, so it keeps one background thread
			// busy for the full five seconds.
			long startTime = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + startTime);
			while (System.currentTimeMillis() - startTime < 5000) {
			}

			// notTouched is read only once, after the wait. A touch after this point does not
			// cancel the hint, but it makes checkIfAnimationDone tear the hint down on its next
			// poll.
			if(notTouched){
				Dictionary.this.runOnUiThread(new Runnable() {
					public void run() {
						playFingerAnimation();
					}
				});


			}
			return null;
		}
	}

	/**
	 * Keeps the splash image and progress circle up for one second, then on the UI thread hides
	 * and releases them and shows the scroll menu.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The one-second spin wait does not depend on loading; loadDictionaryData has already
			// finished synchronously in onCreate.
			long startTime = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + startTime);
			while (System.currentTimeMillis() - startTime < 1000) {
			}

			long endTime = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + endTime);
			Logger.log(TAG, "elapsed time was " + (endTime - startTime));
			Logger.log(TAG, "is loaded is TRUE");

			// View changes must run on the UI thread, so the wait happens in doInBackground and
			// the hiding is posted back.
			Dictionary.this.runOnUiThread(new Runnable() {
				public void run() {
					// set GUI to visible here for specific part

					Logger.log(TAG, "making GUI visible");

					// Each view is checked for null because onDestroy may already have released it
					// if the screen closed during the second.
					if(splashImage != null){
						splashImage.setVisibility(View.GONE);
						splashImage.setBackgroundDrawable(null);
						splashImage = null;
					}

					if(progressCircle != null){
						progressCircle.setVisibility(View.GONE);
						progressCircle = null;
					}

					// scrollMenu was made invisible in onCreate; this is the only place in this
					// screen that shows it again.
					if(scrollMenu != null){
						scrollMenu.setVisibility(View.VISIBLE);
					}

				}
			});
			return null;
		}
	}

	/**
	 * Swaps which band is on top. It animates the bands and buttons, finds the word in the other
	 * list with the same soundFile, makes that list active, shows the word, and rebuilds,
	 * recolours and re-measures the letter strip before reattaching its listener. It is ignored
	 * while isAnimating is true.
	 */
	public void modeClick(View v){
		Logger.log(TAG, "mode clicked");
		notTouched = false;
		SoundPlayer.play(SoundPlayer.click);
		// isAnimating becomes true only when the first band animation starts, so this check stops
		// repeated clicks while a swap is in progress.
		if(!isAnimating){
			// moveFurbishToTop and moveFurbishToBottom flip furbishAtBottom as soon as they are
			// called, so code running later in this method already sees the new mode.
			if(furbishAtBottom){
				moveFurbishToTop();
				moveFurbishButtonLeft();
				// set currentFurbishIndex
				Logger.log(TAG, "current sound is: " + currentWord.soundFile);

				// Linear search for the first Furbish word whose soundFile equals the current
				// word's. If none matches, currentFurbishIndex keeps its last value.
				for(int i = 0; i < localizedWordsFurb.size(); i++){
					FurbishWord temp = localizedWordsFurb.get(i);
					Logger.log(TAG, "index: " + i + " and searched word is: " + temp.soundFile);
					if(currentWord.soundFile.equals(temp.soundFile)){
						Logger.log(TAG, "match found, index is: " + temp.index);
						currentFurbishIndex = temp.index;
						break;
					}
				}

				// sortedKeys must point at the new list before updateLetterSelectYCoords, because
				// its layout listener measures sortedKeys.size() children.
				sortedKeys = sortedKeysFurb;
				loadNextFurbish(currentFurbishIndex);
				// The strip is rebuilt from scratch with the Furbish letters, then
				// updateLetterSelectYCoords records their tops after the next layout.
				createLetterSelect(letterIndexesFurb, sortedKeysFurb);
				setupFurbLetters();
				updateLetterSelectYCoords();
				setLetterSelectListener();
			}else{
				// The mirror branch: the language band goes on top and the language word with the
				// same soundFile becomes current, keeping the old index if no word matches.
				moveFurbishToBottom();
				moveFurbishButtonRight();

				Logger.log(TAG, "current sound is: " + currentWord.soundFile);

				// temp.index equals the word's position in localizedWordsLang because the parser
				// assigns it from the list position.
				for(int i = 0; i < localizedWordsLang.size(); i++){
					FurbishWord temp = localizedWordsLang.get(i);
					Logger.log(TAG, "index: " + i + " and searched word is: " + temp.soundFile);
					if(currentWord.soundFile.equals(temp.soundFile)){
						Logger.log(TAG, "match found, index is: " + temp.index);
						currentLanguageIndex = temp.index;
						break;
					}
				}

				// From here on, the strip and the arrows work on the language list until the next
				// swap.
				sortedKeys = sortedKeysLang;
				loadNextLanguage(currentLanguageIndex);
				createLetterSelect(letterIndexesLang, sortedKeysLang);
				setupLangLetters();
				updateLetterSelectYCoords();
				setLetterSelectListener();

			}
			Logger.log(TAG, "EXITING: modeClick()");
		}
	}

	/**
	 * Moves the Furbish button wrapper from the left slot to the right slot while shrinking the
	 * button to 0.6 of its size, and moves the language wrapper from right to left while growing
	 * its button back to full size. When each animation ends it is cleared and real layout params
	 * are set, so the views stay where the animation left them.
	 */
	public void moveFurbishButtonRight(){
		// The to-value is the pixel distance between the two slots. With deviceWidth 480 and
		// English widths, furbButtonWidth is 74, langWidth 83 and gap 9, so leftButtonMargin is
		// 148, rightButtonMargin 249 and the wrapper travels 101 px.
		TranslateAnimation moveToRight = new TranslateAnimation(langWidth * Animation.RELATIVE_TO_SELF, 0.0f, 
				langWidth * Animation.RELATIVE_TO_SELF, rightButtonMargin - leftButtonMargin, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		moveToRight.setDuration(animationTime);
		// A translate animation only moves the drawing. Without the end handler's new margins, the
		// wrapper would jump back to the left slot when the animation is cleared.
		moveToRight.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				furbishButtonWrapper.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(langWidth, langHeight);
				newLocation.setMargins(rightButtonMargin,0,0,0);
				furbishButtonWrapper.setLayoutParams(newLocation);				

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The scale starts inside the translate's start callback, so the two run together
				// for the same animationTime. The pivot is the button's own centre, in absolute
				// pixels.
				ScaleAnimation scaleDown = new ScaleAnimation(
						1, 
						0.6f, 
						1, 
						0.6f,
						Animation.ABSOLUTE,
						furbishButton.getWidth()/2,
						Animation.ABSOLUTE,
						furbishButton.getHeight()/2);

				scaleDown.setDuration(animationTime);
				scaleDown.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						furbishButton.clearAnimation();
						// The final params match the 0.6 end state of the scale, so clearing the
						// animation causes no visible jump. For example, a 74 × 37 button becomes
						// 44 × 22.
						RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int)(furbButtonWidth * 0.6), (int)(buttonHeight * 0.6));
						newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						furbishButton.setLayoutParams(newParams);
						furbishButton.setAdjustViewBounds(true);
						furbishButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});
				furbishButton.startAnimation(scaleDown);


			}

		});
		// Both wrapper animations are started in the same call, so the two buttons cross at the
		// same time.
		furbishButtonWrapper.startAnimation(moveToRight);

		// The same distance as moveToRight with the sign flipped, so the language wrapper lands
		// exactly on leftButtonMargin.
		TranslateAnimation moveToLeft = new TranslateAnimation(langWidth * Animation.RELATIVE_TO_SELF, 0.0f, 
				langWidth * Animation.RELATIVE_TO_SELF, -rightButtonMargin + leftButtonMargin, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		moveToLeft.setDuration(animationTime);
		moveToLeft.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				languageButtonWrapper.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(langWidth, langHeight);
				newLocation.setMargins(leftButtonMargin,0,0,0);
				languageButtonWrapper.setLayoutParams(newLocation);				

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// 1.6666 is about 1/0.6, so the shrunken language button scales back to close to
				// its full size.
				ScaleAnimation scaleUp = new ScaleAnimation(
						1, 
						1.6666f /*1.666 is 10/6*/, 
						1, 
						1.6666f /*1.666 is 10/6*/,
						Animation.ABSOLUTE,
						languageButton.getWidth()/2,
						Animation.ABSOLUTE,
						languageButton.getHeight()/2);

				scaleUp.setDuration(animationTime);
				scaleUp.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						languageButton.clearAnimation();
						// The final params give the full langButtonWidth × buttonHeight size,
						// centred in the wrapper, which matches the end of the scale.
						RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(langButtonWidth, buttonHeight);
						newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						languageButton.setLayoutParams(newParams);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});
				languageButton.startAnimation(scaleUp);


			}

		});
		languageButtonWrapper.startAnimation(moveToLeft);



	}

	/**
	 * The reverse of moveFurbishButtonRight: the language wrapper moves right and its button
	 * shrinks to 0.6, while the Furbish wrapper moves left and its button grows back to full size.
	 * The variable names describe the direction of motion, not which button moves.
	 */
	public void moveFurbishButtonLeft(){
		// This animation is started on languageButtonWrapper, so here the language wrapper is the
		// one moving right.
		TranslateAnimation moveToRight = new TranslateAnimation(langWidth * Animation.RELATIVE_TO_SELF, 0.0f, 
				langWidth * Animation.RELATIVE_TO_SELF, rightButtonMargin - leftButtonMargin, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		moveToRight.setDuration(animationTime);
		moveToRight.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the animation the language wrapper's margin is set to the right slot,
				// which agrees with furbishAtBottom now being false.
				languageButtonWrapper.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(langWidth, langHeight);
				newLocation.setMargins(rightButtonMargin,0,0,0);
				languageButtonWrapper.setLayoutParams(newLocation);					

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The language button shrinks around its centre to 0.6 while it moves right.
				ScaleAnimation scaleDown = new ScaleAnimation(
						1, 
						0.6f, 
						1, 
						0.6f,
						Animation.ABSOLUTE,
						languageButton.getWidth()/2,
						Animation.ABSOLUTE,
						languageButton.getHeight()/2);

				scaleDown.setDuration(animationTime);
				scaleDown.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						languageButton.clearAnimation();
						// The shrunken language button keeps 0.6 of langButtonWidth and
						// buttonHeight once the animation is cleared.
						RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int)(langButtonWidth * 0.6), (int)(buttonHeight * 0.6));
						newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						languageButton.setLayoutParams(newParams);


					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});
				languageButton.startAnimation(scaleDown);


			}

		});
		languageButtonWrapper.startAnimation(moveToRight);

		// The Furbish wrapper travels the same slot distance to the left.
		TranslateAnimation moveToLeft = new TranslateAnimation(langWidth * Animation.RELATIVE_TO_SELF, 0.0f, 
				langWidth * Animation.RELATIVE_TO_SELF, -rightButtonMargin + leftButtonMargin, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f);
		moveToLeft.setDuration(animationTime);
		moveToLeft.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				furbishButtonWrapper.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(langWidth, langHeight);
				newLocation.setMargins(leftButtonMargin,0,0,0);
				furbishButtonWrapper.setLayoutParams(newLocation);			

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The Furbish button grows by about 1/0.6 to return to furbButtonWidth ×
				// buttonHeight.
				ScaleAnimation scaleUp = new ScaleAnimation(
						1, 
						1.6666f /*1.666 is 10/6*/, 
						1, 
						1.6666f /*1.666 is 10/6*/,
						Animation.ABSOLUTE,
						furbishButton.getWidth()/2,
						Animation.ABSOLUTE,
						furbishButton.getHeight()/2);

				scaleUp.setDuration(animationTime);
				scaleUp.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						furbishButton.clearAnimation();
						// Full-size params for the Furbish button, centred in its wrapper,
						// matching the end of scaleUp.
						RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(furbButtonWidth, buttonHeight);
						newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
						furbishButton.setLayoutParams(newParams);
						furbishButton.setAdjustViewBounds(true);
						furbishButton.setScaleType(ImageView. ScaleType.CENTER_INSIDE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}

				});
				furbishButton.startAnimation(scaleUp);


			}

		});
		furbishButtonWrapper.startAnimation(moveToLeft);
	}

	/**
	 * Slides the Furbish band up one band height and the language band down one band height, then
	 * pins them with topAreaMargin and bottomAreaMargin. The two margins always differ by exactly
	 * furbishAreaHeight (see onWindowFocusChanged), so the bands simply trade places.
	 */
	public void moveFurbishToTop(){
		// Only the y offset changes: from 0 to -furbishAreaHeight pixels. For example, with
		// deviceWidth 480 the band moves up 138 px.
		TranslateAnimation moveToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f, furbishAreaHeight * Animation.RELATIVE_TO_SELF, 
				-furbishAreaHeight);
		moveToTop.setDuration(animationTime);
		moveToTop.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation before setting the margin prevents a frame in which the
				// offset and the new margin both apply.
				furbishArea.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
				newLocation.setMargins(0,topAreaMargin,0,0);
				furbishArea.setLayoutParams(newLocation);
				// Only this band's listener resets isAnimating. Both animations share one
				// duration, so the other band finishes at about the same moment.
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The flag is set when the animation starts, not when moveFurbishToTop is called.
				isAnimating = true;				

			}

		});
		furbishArea.startAnimation(moveToTop);


		// The language band moves down by the same height, into the slot the Furbish band leaves.
		TranslateAnimation moveToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f, furbishAreaHeight * Animation.RELATIVE_TO_SELF, 
				furbishAreaHeight);
		moveToBottom.setDuration(animationTime);
		moveToBottom.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				// The language band is pinned at bottomAreaMargin once its slide ends.
				languageArea.clearAnimation();
				RelativeLayout.LayoutParams newLocation2 = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
				newLocation2.setMargins(0,bottomAreaMargin,0,0);
				languageArea.setLayoutParams(newLocation2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
		languageArea.startAnimation(moveToBottom);
		// Set right away rather than in an end callback, so navigation switches lists even while
		// the bands are still moving.
		furbishAtBottom = false;
	}

	/**
	 * Mirror of moveFurbishToTop: the language band rises into the top slot and the Furbish band
	 * drops to the bottom slot, and furbishAtBottom becomes true at once.
	 */
	public void moveFurbishToBottom(){
		// The animation named moveToTop is applied to languageArea here.
		TranslateAnimation moveToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f, furbishAreaHeight * Animation.RELATIVE_TO_SELF, 
				-furbishAreaHeight);
		moveToTop.setDuration(animationTime);
		moveToTop.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				languageArea.clearAnimation();
				RelativeLayout.LayoutParams newLocation = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
				newLocation.setMargins(0,topAreaMargin,0,0);
				languageArea.setLayoutParams(newLocation);
				// The language band's listener clears isAnimating in this direction.
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;				

			}

		});
		languageArea.startAnimation(moveToTop);


		// The Furbish band moves down by one band height to bottomAreaMargin.
		TranslateAnimation moveToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f, furbishAreaHeight * Animation.RELATIVE_TO_SELF, 
				furbishAreaHeight);
		moveToBottom.setDuration(animationTime);
		moveToBottom.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				furbishArea.clearAnimation();
				RelativeLayout.LayoutParams newLocation2 = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
				newLocation2.setMargins(0,bottomAreaMargin,0,0);
				furbishArea.setLayoutParams(newLocation2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});
		furbishArea.startAnimation(moveToBottom);
		// From this point arrows, flings and the strip work on localizedWordsLang.
		furbishAtBottom = true;
	}

	/**
	 * Attached to contentArea by setUpGestures and only logs. Registering a click listener makes
	 * contentArea clickable, which keeps it receiving the rest of each touch for the gesture
	 * detector.
	 */
	@Override
	public void onClick(View v) {
		Logger.log(TAG, "onClick");

	}


	/**
	 * Sets the background image, the band and play-button backgrounds, and the decorative icons
	 * for the current theme. Theme 1 builds its background with drawSnow, which reads
	 * themeWrapper's measured size, so this must run after layout; onWindowFocusChanged calls it
	 * there.
	 */
	public void getThemeDrawables(){

		// The theme is read again from preferences, so it also updates the field that
		// loadNextFurbish reads for tinting.
		theme = getCurrentTheme();
		// Collects distinct random icon indices for themes 2 to 5; a set discards repeated picks.
		Set<Integer> set = new HashSet<Integer>();
		Drawable bgDrawable, greenBand, greenBandBTN, icon;
		int iconRes1, iconRes2;

		switch(theme){
		// Theme 0 hides all three icons and uses the default background, band and button art, the
		// same as the default case.
		case 0:

			bgDrawable = getResources().getDrawable(R.drawable.dictionary_bg);

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenbandbtn);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			themeIcon03.setVisibility(View.GONE);	

			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();
			break;

		case 1:

			// Three holiday icons, one of which is chosen for themeIcon01.
			int[] holidays = {R.drawable.dictionary_holidays_01, R.drawable.dictionary_holidays_02, R.drawable.dictionary_holidays_03};
			for(int i = 0; i < 1; i++){
				// Math.round(random × 2) gives 0 for [0, 0.5), 1 for [0.5, 1.5) and 2 for [1.5,
				// 2), so the middle icon is chosen half the time and each end icon a quarter of
				// the time.
				int random = (int) Math.round(Math.random() * 2);
				iconRes1 = holidays[random];

				icon = getResources().getDrawable(iconRes1);
				themeIcon01.setBackgroundDrawable(icon);
				themeIcon01.setVisibility(View.VISIBLE);		
			}

			// themeIcon03 carries the snowbank art, which setThemeLayout later places just above
			// the scroll menu or the lower band.
			icon = getResources().getDrawable(R.drawable.global_snowbank_holidays);
			themeIcon03.setBackgroundDrawable(icon);
			themeIcon03.setVisibility(View.VISIBLE);	

			// The background bitmap is drawn at runtime instead of being loaded from a resource.
			bgDrawable = drawSnow();

			background.setImageDrawable(bgDrawable);

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenbandbtn);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);
			System.gc();
			System.gc();


			break;
		case 2:

			// pick two different confetti icons
			int[] valentines01 = {R.drawable.global_confetti_0_valentines, R.drawable.global_confetti_1_valentines, R.drawable.global_confetti_2_valentines, R.drawable.global_confetti_3_valentines, R.drawable.global_confetti_4_valentines, R.drawable.global_confetti_5_valentines};

			// The loop ends only when two different indices have been drawn. round(random × 5)
			// gives 0 and 5 with probability 0.1 each and 1 to 4 with 0.2 each.
			while (set.size() < 2)
			{
				set.add((int) Math.round(Math.random() * 5));
			}


			// toArray follows the set's iteration order, which is not the order the values were
			// drawn in. Either way, the two icons always differ.
			Integer[] randomVal = new Integer[set.size()];
			set.toArray(randomVal);

			Log.e(TAG, "randomVal numbers");
			for(int i : randomVal){
				Log.e(TAG, "randomVal: " + i);
			}

			// randomVal[0] and randomVal[1] are always present because the loop above guarantees
			// exactly two elements.
			iconRes1 = valentines01[randomVal[0]];
			icon = getResources().getDrawable(iconRes1);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);

			iconRes2 = valentines01[randomVal[1]];
			icon = getResources().getDrawable(iconRes2);
			themeIcon02.setBackgroundDrawable(icon);
			themeIcon02.setVisibility(View.VISIBLE);	

			Log.e(TAG, iconRes1 + ", " + iconRes2 + ", "); 

			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon03.setVisibility(View.GONE);	
			// themeIcon03 is unused in the confetti themes and is released; it stays null for the
			// rest of the screen's life.
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband_valentines);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenband_btn_valentines);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			bgDrawable = getResources().getDrawable(R.drawable.dictionary_bg_valentines);
			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();

			break;

		case 3:

			// pick two different confetti icons
			int[] easter01 = {R.drawable.global_confetti_0_easter, R.drawable.global_confetti_1_easter, R.drawable.global_confetti_2_easter, R.drawable.global_confetti_3_easter, R.drawable.global_confetti_4_easter, R.drawable.global_confetti_5_easter};

			while (set.size() < 2)
			{
				set.add((int) Math.round(Math.random() * 5));
			}

			Integer[] randomSpr = new Integer[set.size()];
			set.toArray(randomSpr);

			Log.e(TAG, "randomVal numbers");
			for(int i : randomSpr){
				Log.e(TAG, "randomVal: " + i);
			}

			iconRes1 = easter01[randomSpr[0]];
			icon = getResources().getDrawable(iconRes1);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);

			iconRes2 = easter01[randomSpr[1]];
			icon = getResources().getDrawable(iconRes2);
			themeIcon02.setBackgroundDrawable(icon);
			themeIcon02.setVisibility(View.VISIBLE);

			Log.e(TAG, iconRes1 + ", " + iconRes2 + ", "); 

			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon03.setVisibility(View.GONE);
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband_easter);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenband_btn_easter);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			getResources().getDrawable(R.drawable.dictionary_bg_easter);

			// decode as RGB_565 to save memory
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel;
			// inDither smooths the loss of colour depth.
			options.inPreferredConfig= Bitmap.Config.RGB_565;
			// The decoded bitmap is wrapped without passing Resources, so the BitmapDrawable does
			// not scale it for the screen density.
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.dictionary_bg_easter,  options);
			bgDrawable = new BitmapDrawable(b);

			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();

			break;

		case 4:

			// pick two different confetti icons
			int[] summer01 = {R.drawable.global_confetti_0_summer, R.drawable.global_confetti_1_summer, R.drawable.global_confetti_2_summer, R.drawable.global_confetti_3_summer, R.drawable.global_confetti_4_summer, R.drawable.global_confetti_5_summer};

			while (set.size() < 2)
			{
				set.add((int) Math.round(Math.random() * 5));
			}

			Integer[] randomSum = new Integer[set.size()];
			set.toArray(randomSum);

			Log.e(TAG, "randomVal numbers");
			for(int i : randomSum){
				Log.e(TAG, "randomVal: " + i);
			}

			iconRes1 = summer01[randomSum[0]];
			icon = getResources().getDrawable(iconRes1);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);

			iconRes2 = summer01[randomSum[1]];
			icon = getResources().getDrawable(iconRes2);
			themeIcon02.setBackgroundDrawable(icon);
			themeIcon02.setVisibility(View.VISIBLE);

			Log.e(TAG, iconRes1 + ", " + iconRes2 + ", "); 

			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon03.setVisibility(View.GONE);
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband_summer);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenband_btn_summer);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			getResources().getDrawable(R.drawable.dictionary_bg_summer);

			BitmapFactory.Options optionsSum = new BitmapFactory.Options();
			optionsSum.inDither = true;
			optionsSum.inPreferredConfig= Bitmap.Config.RGB_565;
			Bitmap bSum = BitmapFactory.decodeResource(getResources(), R.drawable.dictionary_bg_summer,  optionsSum);
			bgDrawable = new BitmapDrawable(bSum);

			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();

			break;


		case 5:

			// pick two different confetti icons
			int[] fall01 = {R.drawable.global_confetti_0_fall, R.drawable.global_confetti_1_fall, R.drawable.global_confetti_2_fall, R.drawable.global_confetti_3_fall, R.drawable.global_confetti_4_fall, R.drawable.global_confetti_5_fall};

			while (set.size() < 2)
			{
				set.add((int) Math.round(Math.random() * 5));
			}

			Integer[] randomFall = new Integer[set.size()];
			set.toArray(randomFall);

			Log.e(TAG, "randomVal numbers");
			for(int i : randomFall){
				Log.e(TAG, "randomVal: " + i);
			}

			iconRes1 = fall01[randomFall[0]];
			icon = getResources().getDrawable(iconRes1);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);

			iconRes2 = fall01[randomFall[1]];
			icon = getResources().getDrawable(iconRes2);
			themeIcon02.setBackgroundDrawable(icon);
			themeIcon02.setVisibility(View.VISIBLE);

			Log.e(TAG, iconRes1 + ", " + iconRes2 + ", "); 

			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon03.setVisibility(View.GONE);
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband_fall);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenband_btn_fall);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			getResources().getDrawable(R.drawable.dictionary_bg_fall);

			BitmapFactory.Options optionsFall = new BitmapFactory.Options();
			optionsFall.inDither = true;
			optionsFall.inPreferredConfig= Bitmap.Config.RGB_565;
			Bitmap bFall = BitmapFactory.decodeResource(getResources(), R.drawable.dictionary_bg_fall,  optionsFall);
			bgDrawable = new BitmapDrawable(bFall);

			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();

			break;
		// Any other theme value, including -1, gets the same setup as theme 0.
		default:

			bgDrawable = getResources().getDrawable(R.drawable.dictionary_bg);

			greenBand = getResources().getDrawable(R.drawable.dictionary_greenband);
			furbishArea.setBackgroundDrawable(greenBand);
			greenBandBTN = getResources().getDrawable(R.drawable.dictionary_greenbandbtn);
			playFurbishButton.setBackgroundDrawable(greenBandBTN);

			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			themeIcon03.setVisibility(View.GONE);	

			background.setImageDrawable(bgDrawable);
			System.gc();
			System.gc();

			break;

		}

	}

	/**
	 * Sizes and places the theme icons once the band margins are known. Theme 1 stretches the snow
	 * art to the full width, and themes 2 to 5 put two small icons in the top corners. The icons'
	 * backgrounds must already be set by getThemeDrawables, since their intrinsic sizes are read.
	 */
	public void setThemeLayout(){


		int icon1w, icon1h, icon1Width, icon1Height, topUsingScrollMenu, topUsingBottomAreaMargin;
		RelativeLayout.LayoutParams themeIcon01Params, themeIcon03Params;
		double drawableAspectRatio;

		// A local copy of the theme read from preferences; it shadows the field of the same name.
		int theme = getCurrentTheme();

		switch(theme){

		// Theme 1: each icon takes the full device width, and its height follows the drawable's
		// aspect ratio.
		case 1:

			icon1w = themeIcon01.getBackground().getIntrinsicWidth();
			icon1h = themeIcon01.getBackground().getIntrinsicHeight();

			
			icon1Width = deviceWidth;
			// The height/width ratio is computed in floating point; integer division would give 0
			// for icons wider than they are tall.
			drawableAspectRatio = icon1h / (double) icon1w;
			icon1Height = (int) (icon1Width * drawableAspectRatio);

			themeIcon01Params = new RelativeLayout.LayoutParams(icon1Width, icon1Height);
			// The top icon's top edge sits 73% of its height above the upper band's top, so only
			// its lower part overlaps the band. For example, a 150 px tall icon gets topAreaMargin
			// − 109.
			themeIcon01Params.topMargin = topAreaMargin + (int)(-icon1Height * .73);
			themeIcon01.setLayoutParams(themeIcon01Params);

			// The snowbank icon is sized the same way from its own intrinsic size.
			int icon3w = themeIcon03.getBackground().getIntrinsicWidth();
			int icon3h = themeIcon03.getBackground().getIntrinsicHeight();

			
			int icon3Width = deviceWidth;
			drawableAspectRatio = icon3h / (double) icon3w;
			int icon3Height = (int) (icon3Width * drawableAspectRatio);
			themeIcon03Params = new RelativeLayout.LayoutParams(icon3Width, icon3Height);
			// This y value puts the snowbank's bottom edge on the lower band's bottom edge, at
			// bottomAreaMargin + furbishAreaHeight.
			topUsingBottomAreaMargin = bottomAreaMargin + furbishAreaHeight - icon3Height;
			topUsingScrollMenu = scrollMenu.getTop() - icon3Height;
			
			int top;
			// The smaller top wins, so the snowbank ends above whichever is higher on screen, the
			// scroll menu's top or the lower band's bottom.
			if(topUsingScrollMenu < topUsingBottomAreaMargin){
				top = topUsingScrollMenu;
			}else{
				top = topUsingBottomAreaMargin;
			}
				
			themeIcon03Params.topMargin = top;
			themeIcon03.setLayoutParams(themeIcon03Params);

			break;
			
		// Themes 2 to 5 share one layout: two corner icons, each 20% of the device width, 2.5% in
		// from the top and side.
		case 2:
		case 3: 
		case 4:
		case 5:
			
			// For example, with deviceWidth 480 both margins are 12 px and each icon is 96 px
			// wide.
			int distanceFromSides = (int)(deviceWidth * 0.025);
			int distanceFromTop = (int)(deviceWidth * 0.025);
	
			int icon1w_val = themeIcon01.getBackground().getIntrinsicWidth();
			int icon1h_val = themeIcon01.getBackground().getIntrinsicHeight();
			
			// The width is fixed, and the height follows the first icon's intrinsic aspect ratio.
			int icon1Width_val = (int)(deviceWidth * 0.2); 
			double drawableAspectRatio_val = icon1h_val / (double) icon1w_val;
			int icon1Height_val = (int) (icon1Width_val * drawableAspectRatio_val);
			
			RelativeLayout.LayoutParams themeIcon01Params_val = new RelativeLayout.LayoutParams(icon1Width_val, icon1Height_val);
			int top_val = distanceFromTop;
			int left_val = distanceFromSides;
			themeIcon01Params_val.topMargin = top_val;
			themeIcon01Params_val.leftMargin = left_val;
			themeIcon01.setLayoutParams(themeIcon01Params_val);
			
			int icon2w_val = themeIcon02.getBackground().getIntrinsicWidth();
			int icon2h_val = themeIcon02.getBackground().getIntrinsicHeight();
			
			int icon2Width_val = icon1Width_val; 
			drawableAspectRatio_val = icon2h_val / (double) icon2w_val;
			int icon2Height = (int) (icon2Width_val * drawableAspectRatio_val);
			
			// themeIcon02 takes themeIcon01's width and height.
			RelativeLayout.LayoutParams themeIcon02Params_val = new RelativeLayout.LayoutParams(icon1Width_val, icon1Height_val);
			top_val = distanceFromTop;
			// The right icon's left edge sits the side margin plus its own width plus another 4%
			// in from the right edge. With deviceWidth 480 that is 480 − (12 + 96 + 19) = 353.
			left_val = deviceWidth - (distanceFromSides + icon2Width_val + (int)(deviceWidth * 0.04));
			themeIcon02Params_val.topMargin = top_val;
			themeIcon02Params_val.leftMargin = left_val;
			themeIcon02.setLayoutParams(themeIcon02Params_val);

			
			break; 

		}


	}

	/**
	 * Builds the theme 1 background bitmap: a purple canvas of width × 1.5 width, 12 snowflakes
	 * scattered left of the big-letter band and 12 right of it, and a black strip over the bottom
	 * fifth. Sizes and positions are random on each call.
	 */
	public BitmapDrawable drawSnow(){

		int areaWidth, areaHeight, w, h, left, right; 

		areaWidth = themeWrapper.getMeasuredWidth();
		areaHeight = themeWrapper.getMeasuredHeight();

		BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.dictionary_snow_holidays));
		Bitmap snow = bd.getBitmap(); 

		// ARGB_8888 uses 4 bytes per pixel. For example, 480 × 720 takes about 1.3 MB.
		Bitmap b = Bitmap.createBitmap(deviceWidth, (int)(deviceWidth * 1.5), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		Paint p = new Paint();
		p.setColor(Color.WHITE);

		w = c.getWidth();
		h = c.getHeight();

		// The whole canvas is filled with the purple colour resource before any flake is drawn.
		c.drawColor(getResources().getColor(R.color.purple));

		int r = 0;
		int s = 0;
		float n = 0;

		// flakes are kept out of the band covered by the big letters
		left = (int)(deviceWidth * 0.5 - (deviceWidth * 0.5375 / 2));
		// For deviceWidth 480, left is 111 and right is 369, so the kept-clear band is 258 px
		// wide, the same width as the big letters in onWindowFocusChanged.
		right = left + (int)(deviceWidth * 0.5375);

		// First pass: 12 flakes on the left side.
		for (int i = 0; i < 12; i++) {

			// x is drawn from 0 to left, so these flakes start at or left of the band.
			r = (int) Math.round(Math.random() * (left)) + 0;
			n = 0;
			n +=  (int) Math.round(Math.random() * (h * 0.55));
			// Each flake is a square from 5 to 30 px on a side, with its top somewhere in the
			// upper 55% of the canvas.
			s = (int) Math.round(Math.random() * (25)) + 5;

			// Only an x strictly between left and right is drawn again. x values from the line
			// above never fall in that range, so this loop never repeats for the left pass.
			while((r) > left && (r) < right){
				r = (int) Math.round(Math.random() * (w - 20)) + 0;
			}

			Rect r1 = new Rect(r, (int) n, r+s, (int) (n+s));
			c.drawBitmap(snow, null, r1, p);
			Log.e(TAG, "left side [" + i + "] : (" + r + ", " + (int) n + ")");

		}

		// Second pass: indices 13 to 24, which is another 12 flakes, with tops in the upper half
		// of the canvas.
		for (int i = 13; i < 25; i++) {

			// x runs from right up to 90% of the width. For 480 that is 369 to 432, so the band
			// stays clear.
			r = right + (int) Math.round(Math.random() * (deviceWidth - (deviceWidth * 0.1) - (right)));
			n = 0;
			n += (int) Math.round(Math.random() * (h * 0.5));
			s = (int) Math.round(Math.random() * (25)) + 5;

			while((r) > left && (r) < right){
				r = (int) Math.round(Math.random() * (w - 20)) + 0;
			}

			Rect r1 = new Rect(r, (int) n, r+s, (int) (n+s));
			c.drawBitmap(snow, null, r1, p);

			Log.e(TAG, "right side [" + i + "] : (" + r + ", " + (int) n + ")");

		}

		// The bottom 20% of the canvas is painted black. For a 720 px tall canvas that is the
		// strip from y 576 down.
		p.setColor(Color.BLACK);
		Rect r1 = new Rect(0, (int)(h * 0.80), w, h);
		c.drawRect(r1, p);


		// Passing Resources lets the drawable scale the bitmap for the screen density.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
		drawable.draw(c);

		int d = drawable.getIntrinsicHeight();
		int dw = drawable.getIntrinsicWidth();
		int mh = drawable.getMinimumHeight();
		int mw = drawable.getMinimumWidth();


		return drawable;
	}

	/**
	 * Reads the theme code stored under "theme" in the private "global" preferences, with 0
	 * (plain) when it is missing.
	 */
	public int getCurrentTheme() {
		SharedPreferences appData = getSharedPreferences("global",Context.MODE_PRIVATE);
		int theme;
		if(appData != null){
			theme = appData.getInt("theme", 0); 
			Log.e(TAG, "shared preferences exist. theme is: " + theme);
		}else{
			theme = 0;
			Log.e(TAG, "shared preferences cannot be found!");
		}

		return theme;
	}

	/**
	 * The one-time layout pass. It runs on the first focus gain because it needs laid-out sizes
	 * such as contentArea's height and languageButton's size. It sets all proportional sizes, band
	 * margins, theme art, headers, the letter strip, button positions and the first word. Later
	 * focus changes only call the superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(firstTime){
			firstTime = false;
			// measurements are taken here, not in onCreate

			// header and letter select area
			RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(deviceWidth * 0.1325));
			// The select area is 13.25% of the device width tall, with a 1.5% bottom margin; 480
			// gives 63 px and 7 px.
			int selectMargin = (int) (deviceWidth * 0.015);
			selectParams.setMargins(0, 0, 0, selectMargin);
			selectArea.setLayoutParams(selectParams);

			// image and arrows
			int letterImgWidth = (int)(deviceWidth * .5375);
			int letterImgHeight = (int)(deviceWidth * .25);

			// The big letters' text size is set in pixels to the letter box height, 25% of the
			// width: 120 px on a 480 px wide device.
			bigTopLetters.setTextSize(TypedValue.COMPLEX_UNIT_PX, letterImgHeight);
			bigTopLetters.setWidth(letterImgWidth);
			bigTopLetters.setGravity(Gravity.CENTER);

			// letterParams is built here but never applied to a view; only the area height below
			// uses letterMargin.
			int letterMargin = (int)(deviceWidth * .02);

			LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(letterImgWidth, letterImgHeight);
			letterParams.setMargins(0, 0, 0, letterMargin);
			// The row holding the letters and arrows is the letter height plus its margin tall.
			letterAndButtonArea.getLayoutParams().height = letterImgHeight + letterMargin;

			LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams((int)(deviceWidth * 0.125), (int)(deviceWidth * 0.125));
			leftButtonParams.gravity = Gravity.BOTTOM;
			leftArrow.setLayoutParams(leftButtonParams);

			LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams((int)(deviceWidth * 0.125), (int)(deviceWidth * 0.125));
			rightButtonParams.gravity = Gravity.BOTTOM;
			rightArrow.setLayoutParams(rightButtonParams);

			// The doodle and its wrapper are squares 28.43% of the device width on a side, 136 px
			// for a width of 480.
			doodleWrapper.getLayoutParams().width = (int)(deviceWidth * .2843);
			doodleWrapper.getLayoutParams().height = (int)(deviceWidth * .2843);


			doodleImage.getLayoutParams().width = (int)(deviceWidth * .2843);
			doodleImage.getLayoutParams().height = (int)(deviceWidth * .2843);

			// One band is 28.75% of the device width tall, 138 px for 480. The swap animations and
			// the theme layout also use this height.
			furbishAreaHeight = (int)(deviceWidth * 0.2875);
			RelativeLayout.LayoutParams furbishButtonParams = 	new RelativeLayout.LayoutParams((int)(deviceWidth * 0.7968), (int)(deviceWidth * .2375));
			furbishButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The negative bottom margin lets the play button extend 2% of the width below the
			// band's bottom edge.
			furbishButtonParams.setMargins(0, 0, 0, -(int)(deviceWidth * 0.02));
			furbishButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			playFurbishButton.setPadding(0, -(int)(deviceWidth * .0125), 0, 0);  
			playFurbishButton.setLayoutParams(furbishButtonParams);
			// The initial text is overwritten when loadNextFurbish or loadNextLanguage runs at the
			// end of this block.
			playFurbishButton.setText("MAY-LAH");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);		
			// topOffset is the screen height not covered by contentArea. For example, 800 − 720 =
			// 80.
			topOffset = dm.heightPixels - contentArea.getHeight();

			Logger.log(TAG, "screen height is: " + dm.heightPixels);
			Logger.log(TAG, "content area height is: " + contentArea.getHeight());
			Logger.log(TAG, "top offset is: " + topOffset);

			// Both bands are stacked above a strip of deviceWidth/5, shown in the logs as the menu
			// height. The lower band's top is one band height plus that strip above the content
			// bottom, and the upper band's top is one more band height above that, so the two
			// margins always differ by furbishAreaHeight.
			if(screenSize == 1){
				// xlarge
				topAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight*2))) + topOffset; 
				bottomAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight))) + topOffset;
			}else if(screenSize == 2){
				// large
				topAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight*2))) + topOffset/2; 
				bottomAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight))) + topOffset/2;

			}else{
				// normal
				topAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight*2))) + topOffset/2 + 2; 
				bottomAreaMargin = (contentArea.getHeight() -( (deviceWidth/5) + (furbishAreaHeight))) + topOffset/2 + 2;
			}

			// Must come after the margins are set, because setThemeLayout places icons relative to
			// topAreaMargin and bottomAreaMargin, and drawSnow needs themeWrapper to be measured.
			getThemeDrawables();	
			// Themes 0 and -1 have no icon layout; themes 1 to 5 do.
			if (theme != -1 && theme != 0){
				setThemeLayout();
			}

			Logger.log(TAG,  "sum is: " + ((deviceWidth/5) + bottomAreaMargin + furbishAreaHeight));
			Logger.log(TAG,  "menu height is: " + (deviceWidth/5));
			Logger.log(TAG,  "furbishArea height is: " + furbishAreaHeight);
			Logger.log(TAG,  "furbishArea height x 2 is : " + (furbishAreaHeight*2));
			Logger.log(TAG,  "top margin is : " + topAreaMargin);
			Logger.log(TAG,  "bottom margin is: " + bottomAreaMargin);

			// Worked example for a normal screen: width 480, content height 720 and offset 80 give
			// topAreaMargin 720 − (96 + 276) + 40 + 2 = 390 and bottomAreaMargin 528, a difference
			// of 138, one band height.
			RelativeLayout.LayoutParams langAreaParams = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
			langAreaParams.setMargins(0,bottomAreaMargin,0,0);
			languageArea.setLayoutParams(langAreaParams);
			Logger.log(TAG,  "lang bottom is:  " + languageArea.getBottom());



			// The Furbish band starts in the upper slot. This agrees with furbishAtBottom being
			// false after onResume.
			RelativeLayout.LayoutParams furbAreaParams = new RelativeLayout.LayoutParams(deviceWidth, furbishAreaHeight);
			furbAreaParams.setMargins(0,topAreaMargin,0,0);
			furbishArea.setLayoutParams(furbAreaParams);
			Logger.log(TAG,  "furbisharea top is: " + furbishArea.getTop());
			Logger.log(TAG,  "furbisharea bottom is " + furbishArea.getBottom());
			Logger.log(TAG, "languageArea top is: " + languageArea.getTop());


			// The header takes the top 32% of the band and the phrase the bottom 68%, so together
			// they fill the band height.
			RelativeLayout.LayoutParams langHeadWrapParams = new RelativeLayout.LayoutParams(deviceWidth, (int)(furbishAreaHeight * 0.32));
			langHeadWrapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			langHeaderWrapper.setLayoutParams(langHeadWrapParams);

			// The phrase wrapper is anchored to the band's bottom, below the header wrapper.
			RelativeLayout.LayoutParams phraseWrapParams = new RelativeLayout.LayoutParams(deviceWidth, (int)(furbishAreaHeight * 0.68));
			phraseWrapParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			phraseWrapper.setLayoutParams(phraseWrapParams);

			languagePhrase.setTextColor(Color.rgb(28, 226, 255));
			RelativeLayout.LayoutParams langPhraseParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			langPhraseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			languagePhrase.setLayoutParams(langPhraseParams);

			languageHeader.setText(languageHeaderText);
			languageHeader.setTextColor(Color.rgb(28, 226, 255));


			// Languages 13 and 14 use the ptSans6 typeface for headers; all others use Populaire.
			// getLanguage reads preferences again on each call.
			if((getLanguage() == 13) || (getLanguage() == 14)){
				languageHeader.setTypeface(ptSans6); 
			}else{
				languageHeader.setTypeface(populaireFont);
			}	

			furbishHeader.setText(furbishHeaderText);
			furbishHeader.setTextColor(Color.WHITE);

			if((getLanguage() == 13) || (getLanguage() == 14)){
				furbishHeader.setTypeface(ptSans6); 
			}else{
				furbishHeader.setTypeface(populaireFont);
			}	

			bigTopLetters.setTextColor(Color.WHITE);
			bigTopLetters.setTypeface(shababaFont);

			// Keys are sorted by String's natural order, which compares UTF-16 code units. The
			// strip therefore follows that order, not the order of the resource array; for
			// example, "Ä" sorts after "Z".
			sortedKeysFurb = new ArrayList<String>(letterIndexesFurb.keySet());
			Collections.sort(sortedKeysFurb);

			sortedKeysLang = new ArrayList<String>(letterIndexesLang.keySet());
			Collections.sort(sortedKeysLang);

			// The sorted list and the map are chosen together, so the strip's labels and
			// grey/white colouring describe the same list.
			if(furbishAtBottom){
				sortedKeys = sortedKeysLang;
				letterIndexesTemp = letterIndexesLang;
			}else{
				sortedKeys = sortedKeysFurb;
				letterIndexesTemp = letterIndexesFurb;
			}

			// The strip's children must exist before setup*Letters colours them by index and
			// before updateLetterSelectYCoords measures them.
			createLetterSelect(letterIndexesTemp, sortedKeys);

			// Colours the strip entries of the active list: white where a letter has words, grey
			// where it has none.
			if(furbishAtBottom){
				setupLangLetters();
				
			}else{
				setupFurbLetters();
			}
			
			// Tops are recorded in a layout listener, so letterPosition stays empty until the next
			// layout pass. Touches before that select nothing.
			updateLetterSelectYCoords();
			setLetterSelectListener();

			// Header sizes are in sp for screen codes 1 to 3. Codes 4 and 0 keep whatever size the
			// layout file gives.
			if(screenSize == 1){				
				languageHeader.setTextSize(64.0f);
				furbishHeader.setTextSize(64.0f);
			}else if(screenSize == 2){
				languageHeader.setTextSize(30.0f);
				furbishHeader.setTextSize(30.0f);
			}else if(screenSize == 3){
				languageHeader.setTextSize(26.0f);
				furbishHeader.setTextSize(26.0f);
			}

			// Full button height is 7.81% of the width, 37 px for 480; the inactive button uses
			// 0.6 of it.
			buttonHeight = (int) (deviceWidth * 0.0781);
			
			// Each case draws both mode-button images and sets their full widths for that
			// language. Every case passes languageButton as the size source, so both images are
			// rendered at languageButton's current size.
			switch(language){
			case 0:
				Log.i(TAG, "language loaded is English:");
				// For English on a 480 px wide device, the full widths are 74 px for Furbish and
				// 78 px for language.
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.1625);
				break;
				
			case 1:
				Log.i(TAG, "language loaded is French:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.1796);
				break;
				
			case 2:
				Log.i(TAG, "language loaded is Mandarin:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.25);
				langButtonWidth = (int) (deviceWidth * 0.12);
				break;
				
			case 3:
				Log.i(TAG, "language loaded is Japanese:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.2546);
				langButtonWidth = (int) (deviceWidth * 0.2625);
				break;
				
			case 4:
				Log.i(TAG, "language loaded is Spanish:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.1625);
				break;
				
			case 5:
				Log.i(TAG, "language loaded is German:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.1625);
				break;
				
			case 6:
				Log.i(TAG, "language loaded is Dutch:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.3);
				break;
				
			// Languages 13 and 14 render the button labels with ptSans6, matching their header
			// typeface.
			case 13:
				Log.i(TAG, "language loaded is Polish:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, ptSans6));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, ptSans6));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.3);
				break;
				
			case 14:
				Log.i(TAG, "language loaded is Turkish:");
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, ptSans6));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, ptSans6));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.3);
				break;
				
			default:
				furbishButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_FURBISH"), Color.BLACK, languageButton, 100, populaireFont));
				languageButton.setBackgroundDrawable(createButtonDrawable(localizedText.get("DICTIONARY_LANGUAGE"), Color.BLACK, languageButton, 100, populaireFont));
				furbButtonWidth = (int) (deviceWidth * 0.1546);
				langButtonWidth = (int) (deviceWidth * 0.1625);
				break;
			}

			// Both wrappers use the Furbish button width plus 2% of the device width, so the slots
			// are the same size whichever button is in them.
			langWidth = furbButtonWidth + (int)(deviceWidth * 0.02);
			langHeight = (int)(deviceWidth * 0.14);

			// gap is the space between each slot and the screen's centre line.
			int gap = (int)(deviceWidth * 0.02);

			// The slots sit symmetrically around the centre: the left slot ends gap pixels left of
			// centre, and the right slot starts gap pixels right of centre. For 480 that puts them
			// at 148 and 249.
			leftButtonMargin = (deviceWidth / 2) - langWidth - gap;
			rightButtonMargin = (deviceWidth / 2) + gap;

			// the button of the row at the top sits on the left at full size,
			// the other one on the right at 0.6 of its size
			int languageButtonMargin, currentLanguageButtonWidth, currentLanguageButtonHeight, furbishButtonMargin, currentFurbishButtonWidth, currentFurbishButtonHeight;

			if(furbishAtBottom){
				languageButtonMargin = leftButtonMargin;
				currentLanguageButtonWidth = langButtonWidth;
				currentLanguageButtonHeight = buttonHeight;
				furbishButtonMargin = rightButtonMargin;
				currentFurbishButtonWidth = (int)(0.6 * furbButtonWidth);
				currentFurbishButtonHeight = (int)(0.6 * buttonHeight);
			}else{
				languageButtonMargin = rightButtonMargin;
				currentLanguageButtonWidth = (int)(0.6 * langButtonWidth);
				currentLanguageButtonHeight = (int)(0.6 * buttonHeight);
				furbishButtonMargin = leftButtonMargin;
				currentFurbishButtonWidth = furbButtonWidth;
				currentFurbishButtonHeight = buttonHeight;

			}

			// set positions
			RelativeLayout.LayoutParams langParams = new RelativeLayout.LayoutParams(langWidth, langHeight);
			// Each wrapper's position comes from its left margin alone; the button inside is
			// centred with CENTER_IN_PARENT.
			langParams.setMargins(languageButtonMargin,0,0,0);
			languageButtonWrapper.setLayoutParams(langParams);

			RelativeLayout.LayoutParams furbParams = new RelativeLayout.LayoutParams(langWidth, langHeight);
			furbParams.setMargins(furbishButtonMargin,0,0,0);
			furbishButtonWrapper.setLayoutParams(furbParams);

			// Sizes from the branch above: full size for the button whose band is on top, 0.6 for
			// the other.
			RelativeLayout.LayoutParams furbButtonParams = new RelativeLayout.LayoutParams(currentFurbishButtonWidth, currentFurbishButtonHeight);
			furbButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			furbishButton.setLayoutParams(furbButtonParams);
			furbishButton.setAdjustViewBounds(true);

			RelativeLayout.LayoutParams langButtonParams = new RelativeLayout.LayoutParams(currentLanguageButtonWidth, currentLanguageButtonHeight);
			langButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			languageButton.setLayoutParams(langButtonParams);

			// The first word shown is index 0 of the active list; currentFurbishIndex or
			// currentLanguageIndex is set to 0 by the load call.
			if(furbishAtBottom){
				loadNextLanguage(0);				
			}else{
				loadNextFurbish(0);

			}
			isLoaded = true;
		}

	}

	/**
	 * Renders a label into a bitmap twice as wide as thisButton and as tall, with text squeezed or
	 * stretched horizontally to fill the width, and returns it as a BitmapDrawable. thisButton
	 * must already have a nonzero size, since Bitmap.createBitmap rejects zero dimensions. A label
	 * with a newline is drawn as two centred lines.
	 */
	public BitmapDrawable createButtonDrawable(String text, int textColor, Button thisButton, int scale, Typeface font ){

		// For a 100 × 40 button the bitmap is 200 × 40 px, using 4 bytes per pixel.
		Bitmap b= Bitmap.createBitmap((int)(thisButton.getWidth()/0.5), (int)(thisButton.getHeight()/1), Bitmap.Config.ARGB_8888);
		float f = b.getDensity();
		float[] textAreaData = {0,0,1,1};

		// Only the first two lines of the text are used; any further lines are dropped.
		String[] tempLine = text.split("\\n");
		String s = tempLine[0];

		// twoLines selects the centred two-line drawing below. A single line is drawn from the
		// left edge.
		boolean twoLines = false;
		if(tempLine.length > 1){
			s = tempLine[0] + "\n" + tempLine[1];
			twoLines = true;
		}

		int height = b.getHeight();
		int width = b.getWidth();
		Canvas c = new Canvas(b);

		// With scale 100, which is the only value the callers in this class pass, scaledWidth and
		// scaledHeight equal the bitmap size and x and y are 0.
		int scaledWidth = Math.round(width * ((float)scale * 0.01f));
		int scaledHeight = Math.round(height * ((float)scale * 0.01f));
		int x = (width - scaledWidth)/2;
		int y = (height - scaledHeight)/2;

		Rect r = new Rect(x,y, scaledWidth, scaledHeight);

		Paint p = new Paint();

		// textAreaData {0, 0, 1, 1} gives the text box as fractions of the bitmap, so the box
		// covers the whole bitmap.
		int left = (int)(width * textAreaData[0]);
		int top =  (int)(height * textAreaData[1]);
		int right = left + (int)(width * textAreaData[2]);
		int bottom = top + (int)(height * textAreaData[3]);

		int centerX = (left + right) / 2;
		int centerY = (top + bottom) / 2;

		int textBoxWidth = right - left;
		int textBoxHeight = bottom - top;

		Rect dst = new Rect(left, top, right, bottom);
		p.setColor(textColor);
		p.setTypeface(font);

		// The starting size is 85% of the bitmap height; calcTextSize refines it later.
		float textSize = height;
		p.setTextSize((int)(textSize * 0.85));

		p.setTextAlign(Align.LEFT);
		p.setAntiAlias(true);
		float checkTextSize = p.getTextSize();

		float checkTextWidth = p.measureText(s);
		float textScale = 0;

		// The horizontal text scale is chosen so that s, measured at the starting size, spans
		// exactly the bitmap width. calcTextSize then measures with this scale already applied.
		textScale = (float)width / (float)checkTextWidth;
		p.setTextScaleX(textScale);

		float getScale = p.getTextScaleX();

		// A null font falls back to the same per-language typeface choice that the headers use.
		if(font == null){
			if((getLanguage() == 13) || (getLanguage() == 14)){
				font = ptSans6;
			}else{
				font = populaireFont;
			}
		}	

		p.setTypeface(font);

		// For a single line in a 200 × 40 bitmap, the height ratio is 34/40 = 0.85 and the width
		// ratio is about 1, so the size stays near 34 px and the text still fills the width.
		textSize = calcTextSize(s, p, textBoxWidth, textBoxHeight, scale);
		p.setTextSize(textSize);

		// check for newline, 

		if(twoLines){
			// Each line is centred on the box's horizontal middle.
			p.setTextAlign(Align.CENTER);
			// The first baseline sits a quarter of the text size above the vertical centre, and
			// the second a full text size below it, so the two lines straddle the centre.
			c.drawText(tempLine[0], (left + right)/2, (top + bottom)/2 - (int)(0.25f * textSize), p);
			c.drawText(tempLine[1], (left + right)/2, (top + bottom)/2 + textSize, p);
		}else{
			if((text == "LEARN\nMORE") || (text == "Pantry") || (text == "Deli") || (text == "SETTINGS")){
				TextPaint tp = new TextPaint(p);
				StaticLayout layout = new StaticLayout(s, tp, textBoxWidth, Alignment.ALIGN_CENTER, 1, 1, true);

				float placeX = left;
				float placeY = top;
				c.translate(placeX, placeY);
				layout.draw(c);
			}else{
				// A single line starts at the left edge, with its baseline half the text size
				// below the centre, which puts the glyphs roughly in the middle vertically.
				c.drawText(s, left, (top + bottom)/2 + (textSize/2), p);
			}


		}



		// Passing Resources lets the drawable use the display density when reporting its size.
		BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
		drawable.draw(c);

		return drawable;
	}



	/**
	 * Scales p's current text size so that the text fits a box of w × h shrunk to scale percent.
	 * It divides by whichever ratio is larger: total line height over box height, or the longest
	 * line's measured width over box width. For example, two lines at 34 px in a 40 px box give a
	 * height ratio of 1.7 and a size of 20.
	 */
	public float calcTextSize(String s, Paint p, int w, int h, int scale){
		// Lines are split on newline. StringTokenizer skips empty tokens, so blank lines are not
		// counted.
		StringTokenizer st = new StringTokenizer(s,"\n");
		int numLines = 0;
		String longest = "";

		while(st.hasMoreTokens()){

			String next = st.nextToken();
			if(next.length() > longest.length()){
				longest = next;
			}
			numLines++;
		}

		// Line height is taken as the text size itself, with no extra spacing between lines.
		float returnTextSize = p.getTextSize();
		float textHeight = numLines * returnTextSize;
		float longestLength = p.measureText(longest);

		// scale is a percentage: 100 means the full box, 50 half of it in each direction.
		float scaledHeight = h * ((float)scale/(float)100);
		float scaledWidth = w * ((float)scale/(float)100);

		float heightRatio = textHeight / scaledHeight;
		float widthRatio = longestLength / scaledWidth;


		// Dividing by the larger ratio makes the tighter dimension fit exactly and leaves room in
		// the other. A string with no non-empty lines makes both ratios 0, and dividing by 0 gives
		// an infinite float.
		if(heightRatio > widthRatio){
			returnTextSize /= heightRatio;
		}else{
			returnTextSize /= widthRatio;
		}

		if(s == "DICTIONARY"){
			returnTextSize *= 1.15f;
		}

		// The result is in pixels, in the same unit as p.getTextSize().
		return returnTextSize;
	}

	/**
	 * Attaches the strip's touch handler. On DOWN and MOVE it darkens the strip, finds the letter
	 * cell under the finger from letterPosition, and jumps to the first word of that letter in the
	 * active list if the letter has words. UP and CANCEL clear the highlight. It must be attached
	 * again after each rebuild of the strip.
	 */
	public void setLetterSelectListener(){
		/** setTouchListener **/
		letterSelect.setOnTouchListener(
				new OnTouchListener(){

					// Every event is consumed, which keeps the strip receiving MOVE events for the
					// whole drag, so the finger can scrub through letters.
					public boolean onTouch(View arg0, MotionEvent me) {
						Logger.log(TAG, "finger position is: " + me.getY());
						notTouched = false;

						// UP has no break and falls through into CANCEL; both end with a
						// transparent background.
						switch(me.getAction()){

						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:

							// The highlight colour is black at 0x80, about 50% opacity.
							letterSelect.setBackgroundColor(Color.parseColor("#80000000"));
							Logger.log(TAG, "letterPosition.size() is " + letterPosition.size());

							// Finds the first i whose cell contains y: y must be at or below
							// tops[i], and either i is the last cell or y is at or above
							// tops[i+1]. With tops [0, 32, 64], y 40 skips i 0 and matches i 1; y
							// 100 matches the last cell.
							for(int i = 0; i < letterPosition.size(); i++){

								Log.i(TAG, "i is: " + i); 
								// A y above the first cell's top, which is negative, matches no
								// cell and changes nothing.
								if(me.getY() >= letterPosition.get(i)){
									// The last cell has no next top, so every y below its top
									// selects it.
									if(i == (letterPosition.size() - 1)){

										Logger.log(TAG, "i is: " + i); 
										Logger.log(TAG, "you are above: " + letterPosition.get(i));
										Logger.log(TAG, " letter is: " + sortedKeys.get(i));
										// The letter comes from the active list's own sorted keys.
										// sortedKeys points at the same list, so its index i
										// matches here.
										if(furbishAtBottom){
											String letter = sortedKeysLang.get(i);
											if(letterIndexesLang.get(letter).hasWords){
												Logger.log(TAG, "currentLetter is: " + currentLetter + "    letter is: " + letter);
												if(!letter.equals(currentLetter)){
													SoundPlayer.play(SoundPlayer.tick);
													Logger.log(TAG, "letters are NOT equal");
												}else{
													Logger.log(TAG, "letters are equal");
												}
												// A drag over letters with no words leaves
												// currentLetter unchanged, because only letters with
												// words reach this assignment.
												currentLetter = letter; 
												loadNextLanguage(letterIndexesLang.get(letter).index);
											}
										}else{
											String letter = sortedKeysFurb.get(i);
											if(letterIndexesFurb.get(letter).hasWords){
												Logger.log(TAG, "currentLetter is: " + currentLetter + "    letter is: " + letter);
												if(!letter.equals(currentLetter)){
													SoundPlayer.play(SoundPlayer.tick);
													Logger.log(TAG, "letters are NOT equal");
												}else{
													Logger.log(TAG, "letters are equal");
												}
												currentLetter = letter; 
												loadNextFurbish(letterIndexesFurb.get(letter).index);
											}
										}
										break;
									}else if(me.getY() <= letterPosition.get(i+1)){

										// The same selection as the last-cell case above, for a
										// cell that has a next cell below it.
										Logger.log(TAG, "i is: " + i); 
										Logger.log(TAG, "you are above: " + letterPosition.get(i));
										Logger.log(TAG, " letter is: " + sortedKeys.get(i));

										if(furbishAtBottom){
											String letter = sortedKeysLang.get(i);
											if(letterIndexesLang.get(letter).hasWords){
												Logger.log(TAG, "currentLetter is: " + currentLetter + "    letter is: " + letter);
												if(!letter.equals(currentLetter)){
													SoundPlayer.play(SoundPlayer.tick);
													Logger.log(TAG, "letters are NOT equal");
												}else{
													Logger.log(TAG, "letters are equal");
												}
												currentLetter = letter; 
												loadNextLanguage(letterIndexesLang.get(letter).index);
											}
										}else{
											String letter = sortedKeysFurb.get(i);
											if(letterIndexesFurb.get(letter).hasWords){
												Logger.log(TAG, "currentLetter is: " + currentLetter + "    letter is: " + letter);
												if(!letter.equals(currentLetter)){
													SoundPlayer.play(SoundPlayer.tick);
													Logger.log(TAG, "letters are NOT equal");
												}else{
													Logger.log(TAG, "letters are equal");
												}
												currentLetter = letter; 
												loadNextFurbish(letterIndexesFurb.get(letter).index);
											}
										}
										break;													
									}

								}
								Logger.log(TAG, "error in finding location");
							}
							// Ends the DOWN/MOVE case after one pass over the cells, whether or
							// not a letter matched.
							break;

						// letterSelect's background goes back to transparent when the finger
						// lifts.
						case MotionEvent.ACTION_UP:
							letterSelect.setBackgroundColor(Color.TRANSPARENT);
						case MotionEvent.ACTION_CANCEL:
							letterSelect.setBackgroundColor(Color.TRANSPARENT);
							break;

						}
						// true is returned for every action, including UP and CANCEL.
						return true;
					}				
				}
				);
	}


	/**
	 * Depth-first: detaches each view's background callback, recurses into every child of a
	 * ViewGroup, then removes all of the group's children once they are all visited.
	 */
	@Override
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Children are visited before removeAllViews so that the index-based loop sees the full,
		// unchanged child list.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Registers a one-shot global layout listener that records each strip child's top after the
	 * next layout, then removes itself. Positions are read this way because createLetterSelect's
	 * new children have no tops until they are laid out.
	 */
	public void updateLetterSelectYCoords(){
		final ViewTreeObserver vto = letterSelect.getViewTreeObserver(); 
		// The captured observer is the one the listener removes itself from, so it runs only once
		// per call.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				letterPosition.clear();

				// The loop takes its count from sortedKeys, so sortedKeys must hold the same list
				// that createLetterSelect built the children from, or getChildAt returns null.
				for(int i = 0; i < sortedKeys.size(); i++){

					int top = letterSelect.getChildAt(i).getTop();
					Logger.log(TAG, "index: " + i + "   top is: " + top);
					letterPosition.add(top);

				}

				Logger.log(TAG, " after adding, letter position size is: " + letterPosition.size());
				// Removing the listener stops later layouts, such as band animations, from
				// rewriting the positions.
				vto.removeGlobalOnLayoutListener(this);

			}

		});
	}

	/**
	 * Rebuilds the strip: one TextView per sorted key, white if that letter has words and grey if
	 * not. The strip is sized to exactly fit the keys. Each key must be present in letterIndexes,
	 * which holds when both come from the same map.
	 */
	public void createLetterSelect(HashMap<String, LetterObject> letterIndexes, List<String> sortedKeys){
		// For 26 letters on a 480 px wide device, each cell is 19 px tall and 28 px wide, and the
		// strip is 494 px tall with a 4 px top margin.
		int dimension = (int)(deviceWidth * LETTER_SELECT_WIDTH);
		RelativeLayout.LayoutParams letterSelectParams = new RelativeLayout.LayoutParams((int)(dimension * 1.5), (int)(sortedKeys.size() * dimension));
		letterSelectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		letterSelectParams.setMargins(0,(int)(dimension * 0.25), 0, 0);
		letterSelect.setLayoutParams(letterSelectParams);


		Logger.log(TAG, "sorted keys size: " + sortedKeys.size());
		// Old children are removed first, so calling this after a mode swap replaces the strip
		// instead of appending to it.
		letterSelect.removeAllViews();

		for(int i = 0; i < sortedKeys.size(); i++){

			TextView temp = new TextView(this);
			LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams((int)(dimension * 1.5), dimension);
			temp.setGravity(Gravity.CENTER_HORIZONTAL);

			temp.setLayoutParams(tempParams);
			Logger.log(TAG, "letter added to letter select is: " + sortedKeys.get(i));
			temp.setText(sortedKeys.get(i));


			// Strip text is 24 sp on x-large screens, 16 sp on large and 12 sp on all others.
			if(screenSize == 1){
				temp.setTextSize(24.0f);
			}else if(screenSize == 2){
				temp.setTextSize(16.0f);
			}else{
				temp.setTextSize(12.0f);
			}

			temp.setPadding(0, 0, 0 ,0);

			// Grey marks letters that the touch handler will skip because they have no words.
			if(letterIndexes.get(sortedKeys.get(i)).hasWords){
				temp.setTextColor(Color.WHITE);
			}else{
				temp.setTextColor(Color.GRAY);
			}

			letterSelect.addView(temp);

		}
	}

	/**
	 * Adds a full-screen overlay to contentArea holding a finger image. The image slides in from
	 * the right edge to a fixed spot over 2 seconds, then plays its frame animation, and
	 * checkIfAnimationDone removes the overlay when the frames finish or the user touches.
	 */
	public void playFingerAnimation() {


		/* CREATE WRAPPER FOR ANIMATION */
		animateWrapper = new RelativeLayout(this);
		// The overlay fills its parent, so it sits over the whole content area and catches taps.
		RelativeLayout.LayoutParams animParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		animateWrapper.setLayoutParams(animParams);
		// Tapping the overlay stops the slide and clears notTouched. The next check in
		// checkIfAnimationDone then removes the overlay.
		animateWrapper.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finger.clearAnimation();
				notTouched = false;
			} 
		});

		// The overlay is added last, so it draws on top of the dictionary views.
		contentArea.addView(animateWrapper);
		Logger.log(TAG, "finger select animation called");


		/* CREATE FINGER OBJECT */
		finger = new ImageView(this);
		// The finger is added before its size is set; the params below replace the defaults.
		animateWrapper.addView(finger);
		finger.bringToFront();
		finger.setImageBitmap(null);
		// For deviceWidth 480 the finger image is 372 × 577 px.
		final int imageWidth = (int)(deviceWidth * 0.7765);
		final int imageHeight = (int)(deviceWidth * 1.2031);
		RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);

		// The starting left margin of deviceWidth places the finger just off the right edge until
		// the slide begins.
		fingerParams.leftMargin = deviceWidth;

		finger.setLayoutParams(fingerParams);




		/* ARBITRARY POSITION OF ELEMENT ON SCREEN */		
		final int endLocationX = (int) (deviceWidth * 0.55);
		// With width 480 the finger ends with its left edge at x 264 and its top at y 408.
		final int endLocationY = (int) (deviceWidth * 0.85);


		/* MOTION ANIMATION FROM OFF SCREEN TO THE END LOCATION */
		TranslateAnimation trans = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, deviceWidth, TranslateAnimation.ABSOLUTE, endLocationX,
				TranslateAnimation.ABSOLUTE, endLocationY, TranslateAnimation.ABSOLUTE, endLocationY);
		// The slide runs in absolute pixels from x = deviceWidth to x = endLocationX at a constant
		// y, over 2000 ms.
		trans.setDuration(2000);
		trans.setFillBefore(false);
		// With fill-after off, the offset disappears when the animation ends, so onAnimationEnd
		// sets the final position itself with layout().
		trans.setFillAfter(false);

		trans.setAnimationListener(new AnimationListener() {

			// The end callback places the finger at its final spot, then starts and polls the
			// frame animation.
			public void onAnimationEnd(Animation animation) {
				finger.clearAnimation();
				Logger.log(TAG, "animation ended");

				Logger.log(TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop());

				// layout() sets the bounds directly, without new layout params; a later layout
				// pass could move the view again.
				finger.layout( endLocationX, // left

						endLocationY, // top
						endLocationX + imageWidth, // right
						endLocationY + imageHeight // bottom

						);

				Logger.log(TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop());

				// The cast relies on the background set in onAnimationStart being an
				// AnimationDrawable. The null check below covers a missing background.
				final AnimationDrawable clickAnimation = (AnimationDrawable) finger.getBackground();
				// Posting defers the start to a later pass of the UI loop, after the layout() call
				// above has taken effect.
				finger.post(new Runnable() {
					public void run() {
						Logger.log(TAG, "starting animationdrawable");
						if (clickAnimation != null) {
							clickAnimation.start();     
						}
						checkIfAnimationDone(clickAnimation, finger);
					} 
				});


			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The margin goes back to 0 when the slide starts, because the translation, not the
			// margin, now supplies the horizontal position.
			public void onAnimationStart(Animation animation) {

				RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
						imageWidth, imageHeight);
				fingerParams.leftMargin = 0;
				finger.setLayoutParams(fingerParams);
				finger.setBackgroundColor(Color.TRANSPARENT);

				// The frame animation resource is set as the background here, so it exists by the
				// time onAnimationEnd reads it.
				finger.setBackgroundResource(R.anim.dictionary_help);
			}
		});

		// The finger starts moving as soon as this method returns to the UI loop.
		finger.startAnimation(trans);
	}

	/**
	 * Plays the current word's recording from assets at mp3s/dictionary/<soundFile>.mp3. It loads
	 * the file into the shared SoundPool through SoundPlayer and plays it once loading completes.
	 */
	public void playPhraseClicked(View v){
		Logger.log(TAG, "play button clicked");
		notTouched = false;

		AssetFileDescriptor afd = null;
		try {
			Logger.log(TAG, "current sound file is: " + currentWord.soundFile);
			// If the file cannot be opened, the stack trace is printed and afd stays null; that
			// null is still passed to SoundPlayer.load below.
			afd = this.getAssets().openFd("mp3s/dictionary/" + currentWord.soundFile + ".mp3");

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The returned id is final so the listener below can compare against it.
		final int soundId = SoundPlayer.load(afd);

		// SoundPool keeps a single load listener, so each click replaces the previous one.
		SoundPlayer.getSoundPool().setOnLoadCompleteListener(new OnLoadCompleteListener() {

			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Only the sample from this click plays; completion of any other load is ignored.
				if (sampleId == soundId) {
					SoundPlayer.play(soundId);

				}
			}
		});
	}

	/**
	 * Arrow-button handler for the next word, with the same wraparound as a leftward fling. For
	 * example, with 30 words, index 29 becomes 0.
	 */
	public void rightClicked(View v){
		Logger.log(TAG, "right clicked");
		SoundPlayer.play(SoundPlayer.swoosh);
		notTouched = false;
		if(furbishAtBottom){
			currentLanguageIndex++;
			// Reaching the list size wraps back to the first word.
			if(currentLanguageIndex == localizedWordsLang.size()){
				currentLanguageIndex = 0;
			}
			Logger.log(TAG, " currentLangIndex is: " + currentLanguageIndex);
			loadNextLanguage(currentLanguageIndex);
		}else{
			currentFurbishIndex++;
			if(currentFurbishIndex == localizedWordsFurb.size()){
				currentFurbishIndex = 0;
			}
			Logger.log(TAG, " currentFurbIndex is: " + currentFurbishIndex);
			loadNextFurbish(currentFurbishIndex);
		}
	}

	/**
	 * Recolours the strip's children by position from the Furbish letter map: white for letters
	 * with words, grey for those without. The strip must have been built from sortedKeysFurb, or
	 * child i belongs to a different letter or is missing.
	 */
	public void setupFurbLetters(){

		// The result matches the colours createLetterSelect already assigned when it was given the
		// Furbish map and keys.
		for(int i = 0; i < sortedKeysFurb.size(); i++){
			if(letterIndexesFurb.get(sortedKeysFurb.get(i)).hasWords){
				TextView temp = ((TextView) letterSelect.getChildAt(i));
				temp.setTextColor(Color.WHITE);
			}else{
				((TextView) letterSelect.getChildAt(i)).setTextColor(Color.GRAY);
			}

		}
	}


	

	/**
	 * Scales the swipe thresholds to pixels and attaches a gesture detector to contentArea so that
	 * flings reach MyGestureDetector.
	 */
	public void setUpGestures(){
		dm = getResources().getDisplayMetrics();
		// densityDpi/160 converts base units to pixels. At 240 dpi, 80 becomes 120 px, 250 becomes
		// 375 px and 200 becomes 300 px/s.
		REL_SWIPE_MIN_DISTANCE = (int)(SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
		REL_SWIPE_MAX_OFF_PATH = (int)(SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);



		// A single detector instance keeps the state of the touch in progress between the separate
		// events it is fed.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Every contentArea touch goes through the detector. The listener reports consumption only
		// when the detector handled the event.
		gestureListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
				return false;
			}
		};

		// Returning false lets contentArea's own touch handling run. The click listener set below
		// makes contentArea clickable, which keeps it receiving the MOVE and UP events the
		// detector needs to see a fling.
		contentArea.setOnTouchListener(gestureListener);
		contentArea.setOnClickListener(this);
	}

	/**
	 * Same recolouring as setupFurbLetters, using the language map and sortedKeysLang. The strip
	 * must have been built from sortedKeysLang.
	 */
	public void setupLangLetters(){
		for(int i = 0; i < sortedKeysLang.size(); i++){
			if(letterIndexesLang.get(sortedKeysLang.get(i)).hasWords){
				TextView temp = ((TextView) letterSelect.getChildAt(i));
				temp.setTextColor(Color.WHITE);
			}else{
				((TextView) letterSelect.getChildAt(i)).setTextColor(Color.GRAY);
			}
		}
	}






}
