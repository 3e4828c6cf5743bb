/*
 * Shows a four-page illustrated deli walkthrough, made up of a cover page and three steps, paged
 * with arrow buttons or horizontal flings on the artwork. onCreate inflates the help layout into
 * the inherited content area, fills a key-to-text map from the stored language, wires up buttons,
 * images and gestures, and starts SplashTimer. Layout sizing and first-page text wait for the
 * first onWindowFocusChanged, which then sets isLoaded. SplashTimer waits at least one second and
 * until isLoaded before it hides the splash and spinner and shows the scroll menu. currentImage
 * holds the visible page, which loadNextImage and loadPreviousImage keep within 0..LAST_IMAGE
 * before loadPage updates visibility, text and artwork.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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

public class DeliHelp extends MasterActivity implements View.OnClickListener {

	/**
	 * These are in density-independent units, and setUpGestures scales them by densityDpi/160 into
	 * the REL_ fields, so 80 at 320 dpi becomes 160 pixels.
	 */
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	final private static String TAG = PantryHelp.class.getSimpleName();

	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	/**
	 * This is the visible page, from 0 (cover) to LAST_IMAGE, and it is also the index into
	 * imageList.
	 */
	int currentImage;
	RelativeLayout helpHeaderWrapper, helpTextWrapper, titleTextWrapper;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	DisplayMetrics dm;

	Context appContext;

	/**
	 * isLoaded is written on the UI thread and polled by SplashTimer's background thread, so
	 * volatile makes the write visible to that loop.
	 */
	volatile boolean firstTime, isLoaded;

	ProgressBar progressCircle;
	ImageView image, splashImage;
	ImageButton leftButton, rightButton;
	/**
	 * Keys such as LEARNMORE_DELI_1 map to display text, filled by loadLocalizedText from
	 * "key|text" entries.
	 */
	HashMap<String, String> localizedText;
	TextView helpHeaderText, helpText, titleText;

	Typeface fontPopulaire;
	Typeface fontPopulaireIntl;

	ArrayList<Integer> imageList = new ArrayList<>();
	/**
	 * This must equal imageList.size() - 1. With the four drawables added in loadImages that is 3,
	 * and it is the stop point for loadNextImage.
	 */
	final int LAST_IMAGE = 3;

	int screenSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);

		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) this.getLayoutInflater();
		View newView = inflater.inflate(R.layout.help_art_layout, null);
		// contentArea and scrollMenu are inherited from MasterActivity, and the help art layout is
		// placed inside contentArea.
		contentArea.addView(newView);

		// The menu stays hidden behind the splash until SplashTimer reveals it.
		scrollMenu.setVisibility(View.INVISIBLE);
		splashImage = (ImageView) this.findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) this.findViewById(R.id.progressCircle);

		splashImage.setBackgroundResource(R.drawable.loading_4);

		screenSize = getScreenSize();

		appContext = getApplicationContext();
		helpHeaderWrapper = (RelativeLayout) this.findViewById(R.id.helpHeaderWrapper);
		helpTextWrapper = (RelativeLayout) this.findViewById(R.id.helpTextWrapper);
		titleTextWrapper = (RelativeLayout) this.findViewById(R.id.titleTextWrapper);
		helpHeaderText = (TextView) this.findViewById(R.id.helpHeaderText);
		helpText = (TextView) this.findViewById(R.id.helpText);
		titleText = (TextView) this.findViewById(R.id.titleText);

		DisplayUtil.setHelpFont(appContext, helpHeaderText, getLanguage());
		DisplayUtil.setHelpFont(appContext, helpText, getLanguage());
		DisplayUtil.setHelpFont(appContext, titleText, getLanguage());

		localizedText = new HashMap<>();
		// This must run before anything reads localizedText in loadPage or onWindowFocusChanged.
		loadLocalizedText(getLanguage());

		configureButtons();
		// loadImages assigns the image field, so it has to come before setUpGestures, which
		// attaches listeners to image.
		loadImages();
		setUpGestures();

		firstTime = true;
		// Leaving isLoaded false makes SplashTimer keep the splash up until onWindowFocusChanged
		// finishes its first-time layout.
		isLoaded = false;

		Analytics.tagEvent("learnmore_deli");
		new SplashTimer().execute();

	}

	// release drawable callbacks before the activity goes away
	@Override
	protected void onDestroy() {
		// This recursively clears background drawable callbacks and removes every child view under
		// the help root.
		unbindDrawables(findViewById(R.id.help));
		super.onDestroy();
	}

	/**
	 * Routes arrow button clicks by view id, and any other id is ignored.
	 */
	public void arrowClicked(View v) {

		switch (v.getId()) {

			case R.id.leftArrowButton:
				loadPreviousImage();
				break;

			case R.id.rightArrowButton:
				loadNextImage();
				break;
		}
	}

	public void configureButtons() {
		leftButton = (ImageButton) findViewById(R.id.leftArrowButton);
		rightButton = (ImageButton) findViewById(R.id.rightArrowButton);

		// first image is loaded
		leftButton.setVisibility(View.GONE);

	}

	@Override
	public int getLanguage() {

		// This falls back to 0, which loadLocalizedText treats as English, when no "lang" value is
		// stored.
		int lang = 0;

		// get language from shared preferences
		SharedPreferences appData = getSharedPreferences("global", 0);
		if (appData != null) {
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			Log.e(TAG, "shared preferences cannot be found!");
		}

		return lang;

	}

	// maps the screen layout size to a size code (small = 4 ... x-large = 1)
	@Override
	public int getScreenSize() {

		int temp = 0;
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		@SuppressWarnings("deprecation")
		int screen = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screen) {

			case Configuration.SCREENLAYOUT_SIZE_SMALL:

				Logger.log(TAG, "Small Screen");
				temp = 4;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:

				Logger.log(TAG, "Normal Screen");
				temp = 3;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:

				Logger.log(TAG, "Large Screen");
				temp = 2;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:

				Logger.log(TAG, "X-Large Screen");
				temp = 1;
				break;
			default:
				Log.e(TAG, "Screen Size not determined");
				break;

		}

		return temp;
	}

	/**
	 * Adds drawables in page order so the list index equals the page number. A second call would
	 * append duplicates after them.
	 */
	public void loadImages() {

		image = (ImageView) this.findViewById(R.id.helpArt);

		imageList.add(R.drawable.learnmore_deli_0);
		imageList.add(R.drawable.learnmore_deli_1);
		imageList.add(R.drawable.learnmore_deli_2);
		imageList.add(R.drawable.learnmore_deli_3);

		currentImage = 0;
		image.setImageDrawable(getResources().getDrawable(imageList.get(0)));
	}

	public void loadLocalizedText(int language) {

		Logger.log(TAG, "language is: " + language);
		String[] tempArray;

		// Codes 0 to 16 pick a string array, and any other value falls back to the English array.
		switch (language) {

			case 0:
				Log.i(TAG, "language loaded is English:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_en);
				break;

			case 1:
				Log.i(TAG, "language loaded is French:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_fr);
				break;

			case 2:
				Log.i(TAG, "language loaded is Mandarin:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_cn);
				break;
			case 3:
				Log.i(TAG, "language loaded is Japanese:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_ja);
				break;
			case 4:
				Log.i(TAG, "language loaded is Spanish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_es);
				break;
			case 5:
				Log.i(TAG, "language loaded is German:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_de);
				break;
			case 6:
				Log.i(TAG, "language loaded is Dutch:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_nl);
				break;
			case 7:
				Log.i(TAG, "language loaded is Russian:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_ru);
				break;
			case 8:
				Log.i(TAG, "language loaded is Korean:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_ko);
				break;
			case 9:
				Log.i(TAG, "language loaded is Danish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_da);
				break;
			case 10:
				Log.i(TAG, "language loaded is Finnish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_fi);
				break;
			case 11:
				Log.i(TAG, "language loaded is Norwegian:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_nb);
				break;
			case 12:
				Log.i(TAG, "language loaded is Swedish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_sv);
				break;
			case 13:
				Log.i(TAG, "language loaded is Polish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_pl);
				break;
			case 14:
				Log.i(TAG, "language loaded is Turkish:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_tr);
				break;

			case 15:
				Log.i(TAG, "language loaded is Portuguese:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_pt);
				break;

			case 16:
				Log.i(TAG, "language loaded is Italian:");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_it);
				break;

			default:
				Log.e(TAG, "error in switch statement. loading default");
				tempArray = getResources().getStringArray(R.array.learn_more_deli_en);
				break;

		}

		Logger.log(TAG, "localized content length is: " + tempArray.length);

		for (int i = 0; i < tempArray.length; i++) {
			Logger.log(TAG, "entry is: " + tempArray[i]);
			// The pipe is escaped because split takes a regex. "LEARNMORE_DELI_1|Tap here" becomes
			// key "LEARNMORE_DELI_1" with value "Tap here". Text after a second pipe is dropped.
			// An entry with no pipe, or "KEY|" with empty text (split drops trailing empties),
			// yields one element, and tempLine[1] throws.
			String[] tempLine = tempArray[i].split("\\|");
			// If a key appears twice, the later entry overwrites the earlier one.
			localizedText.put(tempLine[0], tempLine[1]);

		}
	}

	/**
	 * Does nothing on the last page. Otherwise it advances one page and plays the swoosh sound.
	 */
	public void loadNextImage() {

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

	/**
	 * Page 0 shows only the title and the right arrow. Pages 1 to 3 show header and body, with
	 * body text from LEARNMORE_DELI_n. imageList.get(page) runs for every value, so callers must
	 * keep page within 0..LAST_IMAGE.
	 */
	public void loadPage(int page) {

		Logger.log(TAG, "loading page: " + page);

		switch (page) {

		// cover page
			case 0:
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				helpHeaderText.setVisibility(View.INVISIBLE);
				helpText.setVisibility(View.INVISIBLE);
				titleText.setVisibility(View.VISIBLE);
				break;

			// Step 1
			case 1:
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				helpText.setText(localizedText.get("LEARNMORE_DELI_1"));
				titleText.setVisibility(View.INVISIBLE);
				break;

			// Step 2
			case 2:
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				helpText.setText(localizedText.get("LEARNMORE_DELI_2"));
				titleText.setVisibility(View.INVISIBLE);
				break;
			// Step 3
			case 3:
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				helpHeaderText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);
				// This overrides the VISIBLE set above, leaving the last page without a next
				// arrow.
				rightButton.setVisibility(View.GONE);
				titleText.setVisibility(View.INVISIBLE);
				helpText.setText(localizedText.get("LEARNMORE_DELI_3"));
				break;

			default:
				Log.e(TAG, "unknown page #");
				break;

		}
		// Body text changes with each page, so its size is refitted every time.
		DisplayUtil.autoFitText(helpText);
		image.setImageDrawable(getResources().getDrawable(imageList.get(page)));

	}

	public void loadPreviousImage() {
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

	@Override
	public void onClick(View v) {
		Logger.log(TAG, "onClick");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Focus can change many times, and the flag limits the sizing below to the first call.
		if (firstTime) {
			firstTime = false;

			// resize image
			image.getLayoutParams().width = deviceWidth;
			// height is dependent on width. 16x24 ratio.
			image.getLayoutParams().height = (int) (deviceWidth * 1.5);

			// With deviceWidth 720 the image is 720x1080, and the margin is 1080 * 0.025 = 27
			// pixels.
			int bottomMargin = (int) ((deviceWidth * 1.5) * 0.025);

			HelpUtil.setHelpArrowLayout(leftButton, rightButton, deviceWidth, bottomMargin);
			HelpUtil.setHelpHeaderTextLayout(helpHeaderWrapper, helpHeaderText, leftButton, rightButton, deviceWidth);
			HelpUtil.setHelpBodyTextLayout(helpTextWrapper, helpText, deviceWidth);
			// scrollMenu.getTop() only has a real value after layout, which is why this sizing
			// happens here rather than in onCreate.
			HelpUtil.setTitlePageTextLayout(titleTextWrapper, titleText, scrollMenu.getTop(), deviceWidth);

			// load first page text
			helpHeaderText.setText(localizedText.get("LEARNMORE_DELI_0"));
			// The cover title and the step header share the same LEARNMORE_DELI_0 text.
			titleText.setText(localizedText.get("LEARNMORE_DELI_0"));

			// resize text
			DisplayUtil.autoFitText(helpHeaderText);
			DisplayUtil.autoFitText(helpText);
			DisplayUtil.autoFitText(titleText);

			// This releases SplashTimer's wait loop so the splash can be dismissed.
			isLoaded = true;

		}

	}

	private void autoFitText(RelativeLayout textButtonWrapper, TextView textView) {
		// Determine the maximum allowed space, then calculate the width of the
		// current text in the current font.
		// Set size to the largest value up to the max font size that will still
		// result in the text fitting within it's parent button.
		double maxTextScale = .60;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 144);

		Paint tempPaint = new Paint();
		tempPaint.setTypeface(textView.getTypeface());
		tempPaint.setTextSize(textView.getTextSize());
		tempPaint.setAntiAlias(true);

		int charPerLine;
		int newlinePosition = ((String) textView.getText()).indexOf("\n");
		if (newlinePosition == -1) {
			charPerLine = textView.getText().length();
		} else {
			charPerLine = Math.max(newlinePosition, textView.getText().length() - newlinePosition - 1);
		}

		double textWidth = tempPaint.measureText(textView.getText().toString(), 0, charPerLine);

		// If this exceeds maximum allowed width:
		if (textWidth > textButtonWrapper.getLayoutParams().width * maxTextScale) {
			float originalSize = textView.getTextSize();
			float relWidth = textButtonWrapper.getLayoutParams().width;

			double temp = (maxTextScale * textView.getTextSize() * textButtonWrapper.getLayoutParams().width / textWidth);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) temp);

			float newTextSize = textView.getTextSize();

			Log.i(TAG, "text scaled to " + newTextSize + " pixels");
		}
	}

	public void setUpGestures() {

		dm = getResources().getDisplayMetrics();
		REL_SWIPE_MIN_DISTANCE = (int) (SWIPE_MIN_DISTANCE * dm.densityDpi / 160.0f);
		REL_SWIPE_MAX_OFF_PATH = (int) (SWIPE_MAX_OFF_PATH * dm.densityDpi / 160.0f);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (SWIPE_THRESHOLD_VELOCITY * dm.densityDpi / 160.0f);
		// Touches on the artwork are passed to this detector, which reports flings to
		// MyGestureDetector.onFling.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		image.setOnTouchListener(gestureListener);
		// The click listener only logs, through onClick.
		image.setOnClickListener(this);
	}

	@Override
	public void unbindDrawables(android.view.View view) {

		// Clearing the callback detaches the background drawable from the view before the view is
		// torn down.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
		return;
	}

	/**
	 * Turns horizontal flings into page changes and rejects mostly vertical ones. At 160 dpi, a
	 * 100-pixel leftward fling at 300 px/s passes both the 80 and 200 thresholds and calls
	 * loadNextImage. Any exception is logged and swallowed, and the method always returns false.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Vertical travel above the scaled off-path limit rejects the fling before any
				// direction test.
				if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// right to left swipe
				if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE & Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {

					Logger.log(TAG, "right to left");
					loadNextImage();
				}

				else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE & Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
					Logger.log(TAG, "left to right");
					loadPreviousImage();
				} else {
					Log.e(TAG, "error: not a left or right swipe");
				}

			} catch (Exception e) {
				Logger.log(TAG, "catch block for onFling " + e.toString());
			}
			return false;
		}
	}

	/**
	 * Runs off the UI thread. It busy-waits for 1000 ms so the splash shows at least one second,
	 * then spins until isLoaded is set. If isClosed (inherited from MasterActivity) becomes true
	 * first, it returns without touching any views.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... voids) {

			long startTime = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + startTime);

			while (System.currentTimeMillis() - startTime < 1000) {

			}

			long endTime = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + endTime);
			Logger.log(TAG, "elapsed time was " + (endTime - startTime));

			while (!isLoaded) {
				if (isClosed) return null;
				Logger.log(TAG, "is loaded is FALSE");
			}

			Logger.log(TAG, "is loaded is TRUE");

			// Views may only be changed on the UI thread, so the reveal is posted there.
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
