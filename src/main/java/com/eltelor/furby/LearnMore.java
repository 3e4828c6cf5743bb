/*
 * Builds a scrolling help menu of up to ten topic rows, each a full-width image button overlaid
 * with an icon and a localized caption, and opens the matching help activity when a row is tapped.
 * onCreate binds views, picks pressed images by the stored theme, fills a key-to-caption map for
 * the stored language and starts SplashTimer. Row sizes need measured view heights, so the first
 * onWindowFocusChanged call lays out every row and then sets isLoaded. SplashTimer waits on a
 * background thread for that flag before it hides the splash and shows the menu. Theme and
 * language come from the private "global" preferences, and the screen finishes itself on pause and
 * whenever it opens another screen.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.HashMap;

/*
 * activity for Help menu
 */
public class LearnMore extends MasterActivity {

	public static final String TAG = LearnMore.class.getSimpleName();
	Context appContext;
	ImageView splashImage;
	ProgressBar progressCircle;
	ImageButton pantryHelpBtn, deliHelpBtn, translatorHelpBtn, dictionaryHelpBtn,
				furbulatorHelpBtn, musicHelpBtn, productInfoBtn, privacyPolicyBtn, videoHelpBtn, shleepHelpBtn;
	ScrollView learnMoreScrollLayout;
	/**
	 * Both flags are read and written across threads: isLoaded is set on the UI thread at the end
	 * of the first layout pass and polled in a loop by SplashTimer on a background thread, and
	 * volatile makes that write visible to the loop. firstTime limits the row layout in
	 * onWindowFocusChanged to its first call, so later focus changes do not rebuild the rows.
	 */
	volatile boolean isLoaded, firstTime;
	/**
	 * Screen-size code returned by getScreenSize: 1 extra large, 2 large, 3 normal, 4 small, and 0
	 * when the configuration reports none of these.
	 */
	int screenSize;
	/**
	 * All four faces are created from asset files in onCreate; of them only fontPopulaire is
	 * applied in this class, to every caption, before DisplayUtil.setHelpFont is called on each
	 * caption with the language code.
	 */
	Typeface fontPopulaire, fontPopulaireIntl, fontHelvetica, fontStrangelove;
	RelativeLayout pantryWrapper, deliWrapper, translatorWrapper, dictionaryWrapper,
					furbulatorWrapper, musicWrapper, productInfoWrapper, privacyPolicyWrapper,
					videoWrapper, shleepWrapper, pantryIconWrapper, pantryTextWrapper,
					deliIconWrapper, deliTextWrapper, translatorIconWrapper,
					translatorTextWrapper, dictionaryIconWrapper, dictionaryTextWrapper,
					furbulatorIconWrapper, furbulatorTextWrapper, musicIconWrapper,
					musicTextWrapper, productInfoTextWrapper, privacyPolicyTextWrapper,
					videoTextWrapper, shleepTextWrapper, productInfoIconWrapper, 
					privacyPolicyIconWrapper, videoIconWrapper, shleepIconWrapper;
	ImageView pantryIcon, deliIcon, translatorIcon, dictionaryIcon, furbulatorIcon,
				musicIcon, privacyPolicyIcon, videoIcon, shleepIcon, productInfoIcon,
				themeIcon01, themeIcon02;
	TextView pantryText, deliText, translatorText, dictionaryText, furbulatorText,
				musicText, productInfoText, privacyPolicyText, videoText, shleepText;
	private static final int BOLD_TYPEFACE = 1;
	/**
	 * Captions keyed by resource key such as INFO_BTN_PANTRY, filled by loadLocalizedText before
	 * the first layout pass reads them; a key found in neither string array makes get return null
	 * for that caption.
	 */
	HashMap<String, String> localizedText;
	boolean scrollTouched = false;
	/**
	 * Read from the "global" preferences with a default of true, so an unset value keeps the video
	 * help row; when false the row is set to GONE during the first layout pass.
	 */
	boolean hasCamera;
	/**
	 * TEXTWRAP_WIDTH_PERCENTAGE and ICONWRAP_WIDTH_PERCENTAGE are fractions of the device width
	 * for the caption part and the icon part of a row and sum to 1.0; at 720 px wide they give 545
	 * and 174 px after truncation. HEIGHT_TEXTBOX is the share of a caption view's pixel height
	 * used as the starting size in autoFitTextToView.
	 */
	private final static double 
		TEXTWRAP_WIDTH_PERCENTAGE = 0.7578,
		ICONWRAP_WIDTH_PERCENTAGE = (1.0 - TEXTWRAP_WIDTH_PERCENTAGE),
		HEIGHT_TEXTBOX = 0.9f; //percentage of full textview height in pixels
	/**
	 * Theme code from getCurrentTheme: 0 shows no theme art, 1 to 5 choose decorations in
	 * getThemeDrawables, 2 also chooses the pressed images in loadButtons, and -1 leaves
	 * themeIcon01 and themeIcon02 unbound.
	 */
	int theme = 1;
    /**
     * Image for the shared help button of the master layout; it has one entry whose state set is
     * empty, which matches every state, so the button shows the glow image whether pressed or not.
     */
    StateListDrawable selectedButton;

	/**
	 * Does every setup step that needs no measured size; view heights are still zero here, so row
	 * sizing waits for onWindowFocusChanged.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		// The master layout is set before super.onCreate runs; contentArea, scrollMenu, helpButton
		// and deviceWidth used in this class are fields of MasterActivity, not declared here.
		super.onCreate(savedInstanceState);

		// test if there is camera
		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		// Default true means a missing preference is treated as a device with a camera.
		hasCamera = appData.getBoolean("hasCamera", true);

		// The help list is inflated into the master layout's content area; each findViewById call
		// below depends on this inflation having already happened.
		contentArea.addView(getLayoutInflater().inflate(R.layout.learnmore_layout, null));
		// The bottom menu stays hidden until SplashTimer sees isLoaded and makes it visible, so it
		// is not shown over unsized rows.
		scrollMenu.setVisibility(View.INVISIBLE);

		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		// The splash background is released again in SplashTimer by clearing its drawable
		// callback.
		splashImage.setBackgroundResource(R.drawable.loading_4);

		pantryHelpBtn = (ImageButton) findViewById(R.id.pantryHelpButton);
		deliHelpBtn = (ImageButton) findViewById(R.id.deliHelpButton);
		translatorHelpBtn = (ImageButton) findViewById(R.id.translatorHelpButton);
		dictionaryHelpBtn = (ImageButton) findViewById(R.id.dictionaryHelpButton);
		furbulatorHelpBtn = (ImageButton) findViewById(R.id.furbulatorHelpButton);
		musicHelpBtn = (ImageButton) findViewById(R.id.musicHelpButton);
		productInfoBtn = (ImageButton) findViewById(R.id.productInfoButton);
		privacyPolicyBtn = (ImageButton) findViewById(R.id.privacyPolicyButton);
		videoHelpBtn = (ImageButton) findViewById(R.id.videoHelpButton);
		shleepHelpBtn = (ImageButton) findViewById(R.id.shleepHelpButton);

		pantryWrapper = (RelativeLayout) findViewById(R.id.pantryWrapper);
		deliWrapper = (RelativeLayout) findViewById(R.id.deliWrapper);
		translatorWrapper = (RelativeLayout) findViewById(R.id.translatorWrapper);
		furbulatorWrapper = (RelativeLayout) findViewById(R.id.furbulatorWrapper);
		musicWrapper = (RelativeLayout) findViewById(R.id.musicWrapper);
		dictionaryWrapper = (RelativeLayout) findViewById(R.id.dictionaryWrapper);
		productInfoWrapper = (RelativeLayout) findViewById(R.id.productInfoWrapper);
		privacyPolicyWrapper = (RelativeLayout) findViewById(R.id.privacyPolicyWrapper);
		videoWrapper = (RelativeLayout) findViewById(R.id.videoWrapper);
		shleepWrapper = (RelativeLayout) findViewById(R.id.shleepWrapper);

		pantryIconWrapper = (RelativeLayout) findViewById(R.id.pantryIconWrapper);
		pantryTextWrapper = (RelativeLayout) findViewById(R.id.pantryTextWrapper);
		pantryIcon = (ImageView) findViewById(R.id.pantryIcon);
		pantryText = (TextView) findViewById(R.id.pantryText);
		
		deliIconWrapper = (RelativeLayout) findViewById(R.id.deliIconWrapper);
		deliTextWrapper = (RelativeLayout) findViewById(R.id.deliTextWrapper);
		deliIcon = (ImageView) findViewById(R.id.deliIcon);
		deliText = (TextView) findViewById(R.id.deliText);
		
		translatorIconWrapper = (RelativeLayout) findViewById(R.id.translatorIconWrapper);
		translatorTextWrapper = (RelativeLayout) findViewById(R.id.translatorTextWrapper);
		translatorIcon = (ImageView) findViewById(R.id.translatorIcon);
		translatorText = (TextView) findViewById(R.id.translatorText);

		dictionaryIconWrapper = (RelativeLayout) findViewById(R.id.dictionaryIconWrapper);
		dictionaryTextWrapper = (RelativeLayout) findViewById(R.id.dictionaryTextWrapper);
		dictionaryIcon = (ImageView) findViewById(R.id.dictionaryIcon);
		dictionaryText = (TextView) findViewById(R.id.dictionaryText);

		furbulatorIconWrapper = (RelativeLayout) findViewById(R.id.furbulatorIconWrapper);
		furbulatorTextWrapper = (RelativeLayout) findViewById(R.id.furbulatorTextWrapper);
		furbulatorIcon = (ImageView) findViewById(R.id.furbulatorIcon);
		furbulatorText = (TextView) findViewById(R.id.furbulatorText);

		musicIconWrapper = (RelativeLayout) findViewById(R.id.musicIconWrapper);
		musicTextWrapper = (RelativeLayout) findViewById(R.id.musicTextWrapper);
		musicIcon = (ImageView) findViewById(R.id.musicIcon);
		musicText = (TextView) findViewById(R.id.musicText);
		
		productInfoIconWrapper = (RelativeLayout) findViewById(R.id.productInfoIconWrapper);
		productInfoTextWrapper = (RelativeLayout) findViewById(R.id.productInfoTextWrapper);
		productInfoIcon = (ImageView) findViewById(R.id.productInfoIcon);
		productInfoText = (TextView) findViewById(R.id.productInfoText);
		
		privacyPolicyIconWrapper = (RelativeLayout) findViewById(R.id.privacyPolicyIconWrapper);
		privacyPolicyTextWrapper = (RelativeLayout) findViewById(R.id.privacyPolicyTextWrapper);
		privacyPolicyIcon = (ImageView) findViewById(R.id.privacyPolicyIcon);
		privacyPolicyText = (TextView) findViewById(R.id.privacyPolicyText);

		videoIconWrapper = (RelativeLayout) findViewById(R.id.videoIconWrapper);
		videoTextWrapper = (RelativeLayout) findViewById(R.id.videoTextWrapper);
		videoIcon = (ImageView) findViewById(R.id.videoIcon);
		videoText = (TextView) findViewById(R.id.videoText);

		shleepIconWrapper = (RelativeLayout) findViewById(R.id.shleepIconWrapper);
		shleepTextWrapper = (RelativeLayout) findViewById(R.id.shleepTextWrapper);
		shleepIcon = (ImageView) findViewById(R.id.shleepIcon);
		shleepText = (TextView) findViewById(R.id.shleepText);
		
		// Read before the theme icons are looked up, because a stored -1 skips binding them;
		// getCurrentTheme returns 0, not -1, when nothing is stored.
		theme = getCurrentTheme();
		if (theme != -1) {
			themeIcon01 = (ImageView) findViewById(R.id.infoThemeIcon1);
			themeIcon02 = (ImageView) findViewById(R.id.infoThemeIcon2);
		}

		//create selected state
		selectedButton = new StateListDrawable();
		// getDrawable(int) is the resource lookup this class uses throughout for drawables.
		selectedButton.addState(new int[]{}, getResources().getDrawable(R.drawable.global_btn_4_glow));
		helpButton.setImageDrawable(selectedButton);

		// loadButtons needs every help ImageButton bound above; called earlier, setImageDrawable
		// would run on null fields.
		loadButtons();

		// Typefaces are loaded before the first focus change, when the captions are given
		// fontPopulaire.
		fontPopulaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		fontPopulaireIntl = Typeface.createFromAsset(getAssets(), "fonts/populaireinternational.ttf");
		fontHelvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		fontStrangelove = Typeface.createFromAsset(getAssets(), "fonts/strangelove-text.otf");
		
		//set up Hash map
		localizedText = new HashMap<String, String>();
		// The map must be full before the first onWindowFocusChanged pass, which sets each caption
		// from it by key.
		loadLocalizedText(getLanguage());

		learnMoreScrollLayout = (ScrollView) findViewById(R.id.learnMoreScrollLayout);
		// Reset here so a new instance always does the one-time layout and SplashTimer always
		// waits for it.
		firstTime = true;
		isLoaded = false;
		
		// Stored for reference; the layout pass sizes rows from deviceWidth and measured heights,
		// not from this code.
		screenSize = getScreenSize();

		//privacy policy is only shown for English
		if (getLanguage() != 0) {
			// Language code 0 is English in loadLocalizedText, so any other code removes the
			// privacy policy row from the list entirely.
			privacyPolicyWrapper.setVisibility(View.GONE);
		} else {
			privacyPolicyWrapper.setVisibility(View.VISIBLE);
		}

		// Started last, after every field it reads is set; its wait overlaps with onCreate
		// returning and the window gaining focus.
		new SplashTimer().execute();
	}

	/**
	 * Keeps the splash image and progress circle up for at least one second and until the first
	 * layout pass has set isLoaded, then hides them and shows scrollMenu from the UI thread. If
	 * isClosed, a field not declared in this class, becomes true while waiting, the task returns
	 * without touching any view.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			//time to wait before looping
			final int ONE_SECOND = 1000;
			// Start time for the minimum splash period; with a start of 5000 ms the first loop
			// spins until the clock reads 6000 ms.
			long startTime = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + startTime);

			// The loop body is empty, so this thread only reads the clock until ONE_SECOND has
			// elapsed.
			while (System.currentTimeMillis() - startTime < ONE_SECOND) {
				//do nothing
			}

			long endTime = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + endTime);
			Logger.log(TAG, "elapsed time was " + (endTime - startTime));

			//wait until the layout has been set up
			while (!isLoaded) {
				// isClosed is checked on every pass, so the loop can end even if isLoaded is never
				// set; returning here skips the reveal below.
				if (isClosed) return null;
				Logger.log(TAG, "is loaded is FALSE");
			}

			Logger.log(TAG, "is loaded is TRUE");
			// Splash image no longer needed
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Logger.log(TAG, "making GUI visible");
										
					splashImage.setVisibility(View.GONE);
					if (splashImage != null) {
						if (splashImage.getBackground() != null) {
							// Clearing the callback detaches the splash drawable from the
							// ImageView before the field is set to null.
							splashImage.getBackground().setCallback(null);
						}
						splashImage = null;
					}
					progressCircle.setVisibility(View.GONE);
					// Showing the menu here pairs with hiding it in onCreate.
					scrollMenu.setVisibility(View.VISIBLE);
				}
			});

			return null;
		}
	}

	@Override
	protected void onResume() {
		Logger.log(TAG, "onResume called in LearnMore.java");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// onResume and onPause only log around the base calls; onPause additionally ends the
		// activity.
		Logger.log(TAG, "onPause called in LearnMore.java");
		super.onPause();
		// Finishing on pause means the screen never stays in the back stack; coming back to it
		// creates a new instance and runs onCreate again.
		finish();
	}

	/**
	 * Releases drawables and view references before super.onDestroy runs, which is called last.
	 */
	@Override
	protected void onDestroy() {
		//unbind all drawables (r.drawable) in layout
		unbindDrawables(findViewById(R.id.settingsMenuLayout));

		pantryHelpBtn = null;
		deliHelpBtn = null;
		translatorHelpBtn = null;
		dictionaryHelpBtn = null;
		furbulatorHelpBtn = null;
		musicHelpBtn = null;
		productInfoBtn = null;
		privacyPolicyBtn = null;
		videoHelpBtn = null;
		shleepHelpBtn = null;
		
		// Removes the inflated help list from the master layout's content area.
		contentArea.removeAllViews();
		contentArea.clearDisappearingChildren();
		
		// Each theme icon is checked for null because neither is bound when the theme is -1, and
		// getThemeDrawables nulls themeIcon02 for every theme but 1.
		if (themeIcon01 != null) {
			themeIcon01.setBackgroundDrawable(null);
			themeIcon01 = null;
		}
		
		if (themeIcon02 != null) {
			themeIcon02.setBackgroundDrawable(null);
			themeIcon02 = null;
		}

		super.onDestroy();
	}

	/**
	 * Opens another screen with no transition: the flag and overridePendingTransition(0, 0) both
	 * suppress the animation, and finish removes this screen, so Back from the new screen does not
	 * come here.
	 */
	@Override
	public void callIntent(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Reads the "lang" code from the private "global" preferences, 0 when unset; it is read again
	 * on each call, so a changed stored value shows up at the next use.
	 */
	@Override
	public int getLanguage() {
		int lang = 0;

		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		if (appData != null) {
			lang = appData.getInt("lang", 0); //0 = English, default setting
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			Log.e(TAG, "shared preferences cannot be found!");
		}

		return lang;
	}

	/**
	 * Renumbers the configuration's screen-size bucket into this class's codes, where larger
	 * screens get smaller numbers.
	 */
	@Override
	public int getScreenSize() {
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();

		//Determine device size
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits before the
		// switch; the local screenSize hides the field of the same name, which onCreate sets from
		// the returned value.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			Logger.log(TAG, "Large Screen");
			screenSize = 2;
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			Logger.log(TAG, "Normal Screen");
			screenSize = 3;
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			Logger.log(TAG, "Small Screen");
			screenSize = 4;
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			Logger.log(TAG, "X-Large Screen");
			screenSize = 1;
			break;

		// Any value outside the four known buckets, including an undefined size, gives 0.
		default:
			Log.e(TAG, "Screen Size not determined");
			screenSize = 0;
			break;
		}

		return screenSize;
	}

	/**
	 * Overrides the shared help-button handler with a no-op because the help screen is already
	 * showing; tapping it neither restarts nor finishes this activity.
	 */
	@Override
	public void globalHelpClick(View v) {
		// Already in this screen, do nothing...
	}

	
	/**
	 * Picks two string arrays for the language code, the info_buttons captions and the settings
	 * strings, and passes every entry to populateHash. Codes 0 to 16 each select their own pair;
	 * any other code logs an error and falls back to the English pair. Entries are stored in
	 * order, so for a key present in both arrays the settings entry, stored last, replaces the
	 * info_buttons one.
	 */
	public void loadLocalizedText(int language) {
		// load info content based on language
		String[] localizedTextContentArray = null;
		String[] localizedAppContentArray = null;
		Logger.log(TAG, "language is: " + language);	

		switch (language)  {
		case 0:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_en);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_en);
			Log.i(TAG, "language loaded is English:");
			break;
		case 1:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_fr);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_fr);
			Log.i(TAG, "language loaded is French:");
			break;
		case 2:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_cn);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_cn);
			Log.i(TAG, "language loaded is Mandarin:");
			break;
		case 3:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_ja);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_ja);
			Log.i(TAG, "language loaded is Japanese:");
			break;
		case 4:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_es);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_es);
			Log.i(TAG, "language loaded is Spanish:");
			break;
		case 5:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_de);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_de);
			Log.i(TAG, "language loaded is German:");
			break;
		case 6:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_nl);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_nl);
			Log.i(TAG, "language loaded is Dutch:");
			break;
		case 7:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_ru);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_ru);
			Log.i(TAG, "language loaded is Russian:");
			break;
		case 8:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_ko);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_ko);
			Log.i(TAG, "language loaded is Korean:");
			break;
		case 9:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_da);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_da);
			Log.i(TAG, "language loaded is Danish:");
			break;
		case 10:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_fi);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_fi);
			Log.i(TAG, "language loaded is Finnish:");
			break;
		case 11:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_nb);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_nb);
			Log.i(TAG, "language loaded is Norwegian:");
			break;
		case 12:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_sv);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_sv);
			Log.i(TAG, "language loaded is Swedish:");
			break;
		case 13:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_pl);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_pl);
			Log.i(TAG, "language loaded is Polish:");
			break;
		case 14:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_tr);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_tr);
			Log.i(TAG, "language loaded is Turkish:");
			break;
		case 15:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_pt);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_pt);
			Log.i(TAG, "language loaded is Portuguese:");
			break;
		case 16:
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_it);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_it);
			Log.i(TAG, "language loaded is Italian:");
			break;
		default:
			Log.e(TAG, "error in switch statement. loading default (English)");
			localizedTextContentArray = getResources().getStringArray(R.array.info_buttons_en);
			localizedAppContentArray = getResources().getStringArray(R.array.settings_en);
			break;
		}

		// Both arrays are set at this point because every branch of the switch, the default
		// included, assigns them.
		Logger.log(TAG, "localized content length is: " + localizedTextContentArray.length);

		for (int i = 0; i < localizedTextContentArray.length; i++) {
			populateHash(localizedTextContentArray[i]);
		}
		// Runs after the caption loop, which is why settings entries win on duplicate keys.
		for (int i = 0; i < localizedAppContentArray.length; i++) {
			populateHash(localizedAppContentArray[i]);
		}
	}


	/**
	 * Each entry has the form KEY|text and is split on a literal '|' (escaped because split takes
	 * a regular expression); "INFO_BTN_DELI|Deli" stores Deli under INFO_BTN_DELI, and text after
	 * a second '|' is dropped. An entry ending in '|' is skipped, as split drops the trailing
	 * empty part and leaves no second element. An entry must be non-empty and contain a '|':
	 * charAt(length - 1) throws on an empty string, and tempLine[1] throws when there is no
	 * separator.
	 */
	private void populateHash(String localizationTextString) {
		Logger.log(TAG, "entry is: " + localizationTextString);
		if (localizationTextString.charAt(localizationTextString.length() - 1) != '|') {
			String[] tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

	/*
	 * onClick listener per Help Item button.
	 */
	public void onHelpClick(View v) {
		// The click sound plays before the switch, so it sounds for unknown ids too; each known id
		// opens its help activity through callIntent, which also finishes this screen.
		SoundPlayer.play(SoundPlayer.click);
		switch (v.getId()) {

		case R.id.pantryHelpButton:
			Logger.log(TAG, "pantryButton pressed");
			callIntent(new Intent(this, PantryHelp.class));
			break;

		case R.id.deliHelpButton:
			Logger.log(TAG, "deliButton pressed");
			callIntent(new Intent(this, DeliHelp.class));
			break;

		case R.id.translatorHelpButton:
			Logger.log(TAG, "translatorButton pressed");
			callIntent(new Intent(this, TranslatorHelp.class));
			break;

		case R.id.dictionaryHelpButton:
			Logger.log(TAG, "dictionaryButton pressed");
			callIntent(new Intent(this, DictionaryHelp.class));
			break;

		case R.id.videoHelpButton:
			Logger.log(TAG, "videoHelpButton pressed");
			callIntent(new Intent(this, VideoHelp.class));
			break;

		case R.id.shleepHelpButton:
			Logger.log(TAG, "shleepHelpButton pressed");
			callIntent(new Intent(this, ShleepHelp.class));
			break;

		case R.id.furbulatorHelpButton:
			Logger.log(TAG, "furbulatorButton pressed");
			callIntent(new Intent(this, FurbulatorHelp.class));
			break;

		case R.id.musicHelpButton:
			Logger.log(TAG, "musicButton pressed");
			callIntent(new Intent(this, MusicHelp.class));
			break;


		case R.id.productInfoButton:
			Logger.log(TAG, "productInfoButton pressed");
			callIntent(new Intent(this, ProductInfo.class));
			break;
		
		case R.id.privacyPolicyButton:
			Logger.log(TAG, "privacyPolicyButton pressed");
			callIntent(new Intent(this, PrivacyPolicy.class));
			break;
			
		// An unrecognized id only logs; nothing opens and the screen stays.
		default:
			Log.e(TAG, "doClick(): unknown switch ID: " + v.getId());
			break;
		}
	}
	
	/**
	 * Gives each of the ten help buttons a StateListDrawable of its plain image and a pressed
	 * image. Theme 2 uses the valentines pressed images; theme 1 and every other code use the
	 * standard set, so a later theme code needs its own case here to get distinct images. The
	 * theme field is re-read and overwritten on each call.
	 */
	private void loadButtons() {
		theme = getCurrentTheme();
		StateListDrawable sld;
		switch(theme) {
		case 1:	
			
			sld = createStateListDrawable(R.drawable.info_btn_0, R.drawable.info_btn_0_selected);			
			pantryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_1, R.drawable.info_btn_1_selected);
			deliHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_2, R.drawable.info_btn_2_selected);
			translatorHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_3, R.drawable.info_btn_3_selected);
			dictionaryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_4, R.drawable.info_btn_4_selected);
			videoHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_5, R.drawable.info_btn_5_selected);
			furbulatorHelpBtn.setImageDrawable(sld);
						
			sld = createStateListDrawable(R.drawable.info_btn_6, R.drawable.info_btn_6_selected);
			musicHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_7, R.drawable.info_btn_7_selected);
			shleepHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_8, R.drawable.info_btn_8_selected);
			productInfoBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_9, R.drawable.info_btn_9_selected);
			privacyPolicyBtn.setImageDrawable(sld);
			break;
		case 2:
			sld = createStateListDrawable(R.drawable.info_btn_0, R.drawable.info_btn_0_selected_valentines);			
			pantryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_1, R.drawable.info_btn_1_selected_valentines);
			deliHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_2, R.drawable.info_btn_2_selected_valentines);
			translatorHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_3, R.drawable.info_btn_3_selected_valentines);
			dictionaryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_4, R.drawable.info_btn_4_selected_valentines);
			videoHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_5, R.drawable.info_btn_5_selected_valentines);
			furbulatorHelpBtn.setImageDrawable(sld);
						
			sld = createStateListDrawable(R.drawable.info_btn_6, R.drawable.info_btn_6_selected_valentines);
			musicHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_7, R.drawable.info_btn_7_selected_valentines);
			shleepHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_8, R.drawable.info_btn_8_selected_valentines);
			productInfoBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_9, R.drawable.info_btn_9_selected_valentines);
			privacyPolicyBtn.setImageDrawable(sld);
			break;
		default:
			sld = createStateListDrawable(R.drawable.info_btn_0, R.drawable.info_btn_0_selected);			
			pantryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_1, R.drawable.info_btn_1_selected);
			deliHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_2, R.drawable.info_btn_2_selected);
			translatorHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_3, R.drawable.info_btn_3_selected);
			dictionaryHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_4, R.drawable.info_btn_4_selected);
			videoHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_5, R.drawable.info_btn_5_selected);
			furbulatorHelpBtn.setImageDrawable(sld);
						
			sld = createStateListDrawable(R.drawable.info_btn_6, R.drawable.info_btn_6_selected);
			musicHelpBtn.setImageDrawable(sld);

			sld = createStateListDrawable(R.drawable.info_btn_7, R.drawable.info_btn_7_selected);
			shleepHelpBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_8, R.drawable.info_btn_8_selected);
			productInfoBtn.setImageDrawable(sld);
			
			sld = createStateListDrawable(R.drawable.info_btn_9, R.drawable.info_btn_9_selected);
			privacyPolicyBtn.setImageDrawable(sld);
			break;
		}
	}
	
	/**
	 * Builds a two-entry StateListDrawable from an up image and a down image;
	 * createStateListDrawable(R.drawable.info_btn_0, R.drawable.info_btn_0_selected) shows
	 * info_btn_0_selected while pressed and info_btn_0 otherwise when enabled.
	 */
	private StateListDrawable createStateListDrawable(int upId, int downId) {
		StateListDrawable sld = new StateListDrawable();
		
		Drawable up = getResources().getDrawable(upId);
		Drawable down = getResources().getDrawable(downId);
		
		// Order matters: a StateListDrawable uses the first entry whose state set matches, and a
		// pressed button is also enabled, so adding the enabled entry first would hide the pressed
		// image.
		sld.addState(new int[] {android.R.attr.state_pressed}, down);
		sld.addState(new int[] {android.R.attr.state_enabled}, up);
		
		return sld;
	}
	
	/**
	 * Reads the "theme" code from the private "global" preferences, 0 when unset; the else branch
	 * keeps 0 as well, so only a stored value can produce -1 or any other code.
	 */
	public int getCurrentTheme() {
		int theme = 0;

		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		if (appData != null) {
			theme = appData.getInt("theme", 0);
			Log.e(TAG, "shared preferences exist. theme is: " + theme);
		} else {
			Log.e(TAG, "shared preferences cannot be found!");
			//default theme
			theme = 0;
		}

		return theme;
	}

	
	/**
	 * Shows theme art in themeIcon01 and, for theme 1 only, a second strip in themeIcon02. Themes
	 * 1 to 5 each pick one of three images at random, so the art can change each time this runs,
	 * which is every focus change. themeIcon01 must be bound, which onCreate does for any theme
	 * but -1; onWindowFocusChanged does not call this method for theme 0 or -1.
	 */
	public void getThemeDrawables() {
		theme = getCurrentTheme();

		switch (theme) {
		case 5:			
			int fallIconId;
			
			int[] fall = new int[3];
			fall[0] = R.drawable.info_0_0_fall;
			fall[1] = R.drawable.info_0_1_fall;
			fall[2] = R.drawable.info_0_2_fall;

			// Math.random()*2 lies in [0, 2) and rounding maps [0, 0.5) to 0, [0.5, 1.5) to 1 and
			// [1.5, 2) to 2, so index 1 is picked about half the time and 0 and 2 about a quarter
			// each; the same holds for the other themes below.
			int randomFall = (int)Math.round(Math.random()*2);
			fallIconId = fall[randomFall];
			
			Drawable icon = getResources().getDrawable(fallIconId);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);
			
			// remove view and free drawable
			if (themeIcon02 != null) {
				themeIcon02.setVisibility(View.GONE);
				themeIcon02.setBackgroundDrawable(null);
				themeIcon02 = null;
			}
			
			break;
		case 3:
			int easterIconId;
			
			int[] easter = new int[3];
			easter[0] = R.drawable.info_easter_01;
			easter[1] = R.drawable.info_easter_02;
			easter[2] = R.drawable.info_easter_03;

			int randomSpr = (int)Math.round(Math.random()*2);
			easterIconId = easter[randomSpr];
			
			icon = getResources().getDrawable(easterIconId);
			themeIcon01.setBackgroundDrawable(icon);
			themeIcon01.setVisibility(View.VISIBLE);
			
			// remove view and free drawable
			if (themeIcon02 != null) {
				themeIcon02.setVisibility(View.GONE);
				themeIcon02.setBackgroundDrawable(null);
				themeIcon02 = null;
			}
			
			break;
		case 1:	
			int holidayIconId;
			int[] holiday = new int[3];
			holiday[0] = R.drawable.info_holidays_01;
			holiday[1] = R.drawable.info_holidays_02;
			holiday[2] = R.drawable.info_holidays_03;
	
			int random = (int)Math.round(Math.random()*2);
			holidayIconId = holiday[random];
			
			Drawable icon01 = getResources().getDrawable(holidayIconId);
			themeIcon01.setBackgroundDrawable(icon01);
			themeIcon01.setVisibility(View.VISIBLE);

			// Theme 1 also sets the strip image that setThemeLayout stretches to the full device
			// width; themeIcon02 must still be bound, which holds while the theme stays 1 since
			// only the other cases null it.
			Drawable icon02 = getResources().getDrawable(R.drawable.global_snowbank_holidays);
			themeIcon02.setBackgroundDrawable(icon02);
			themeIcon02.setVisibility(View.VISIBLE);
			
			break;
		case 4:
			int summerIconId;
			
			int[] summer01 = new int[3];
			summer01[0] = R.drawable.info_0_0_summer;
			summer01[1] = R.drawable.info_0_1_summer;
			summer01[2] = R.drawable.info_0_2_summer;

			int random02 = (int)Math.round(Math.random()*2);
			summerIconId = summer01[random02];
			
			Drawable icon2 = getResources().getDrawable(summerIconId);
			themeIcon01.setBackgroundDrawable(icon2);
			themeIcon01.setVisibility(View.VISIBLE);
			
			// remove view and free drawable
			if (themeIcon02 != null) {
				themeIcon02.setVisibility(View.GONE);
				themeIcon02.setBackgroundDrawable(null);
				themeIcon02 = null;
			}
			
			break;
		case 2:
			int valentinesIconId;
			
			int[] valentines01 = new int[3];
			valentines01[0] = R.drawable.info_0_0_valentines;
			valentines01[1] = R.drawable.info_0_1_valentines;
			valentines01[2] = R.drawable.info_0_2_valentines;

			int randomVal = (int)Math.round(Math.random()*2);
			valentinesIconId = valentines01[randomVal];
			
			Drawable icon3 = getResources().getDrawable(valentinesIconId);
			themeIcon01.setBackgroundDrawable(icon3);
			themeIcon01.setVisibility(View.VISIBLE);
			
			// remove view and free drawable
			if (themeIcon02 != null) {
				themeIcon02.setVisibility(View.GONE);
				themeIcon02.setBackgroundDrawable(null);
				themeIcon02 = null;
			}
			
			break;
		// Both icon fields are dereferenced in this case and the default, with no null checks.
		case 0:
			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			break;
		default:
			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			break;
		}
	}
	

	/**
	 * Sizes the theme icons once their backgrounds are set, so it has to follow getThemeDrawables.
	 * themeIcon01 fills the height above scrollMenu and keeps its drawable's aspect ratio, placed
	 * 10 px in from the right edge; themeIcon02 spans the full device width and sits directly on
	 * top of scrollMenu.
	 */
	public void setThemeLayout() {
		if (themeIcon01 != null) {
			int icon1w = themeIcon01.getBackground()
					.getIntrinsicWidth();
			int icon1h = themeIcon01.getBackground()
					.getIntrinsicHeight();
			double drawableAspectRatio = (double) icon1w / (double) icon1h;

			// focus on fitting height
			int icon1Height = contentArea.getHeight() - scrollMenu.getHeight();
			// With a 200 x 400 drawable and 975 px above the menu, the width is 975 × 0.5 = 487
			// px, and on a 720 px screen the left margin is 720 − 487 − 10 = 223 px.
			int icon1Width = (int) (icon1Height * drawableAspectRatio);

			RelativeLayout.LayoutParams themeIcon01Params = new RelativeLayout.LayoutParams(
					icon1Width, icon1Height);
			themeIcon01Params.leftMargin = deviceWidth - icon1Width - 10;
			themeIcon01.setLayoutParams(themeIcon01Params);
		}

		if (themeIcon02 != null) {
			int icon2w = themeIcon02.getBackground()
					.getIntrinsicWidth();
			int icon2h = themeIcon02.getBackground()
					.getIntrinsicHeight();

			int icon2Width = deviceWidth;
			// The ratio here is height over width, the inverse of the one above, because width is
			// the fixed side; a 1000 x 200 strip on a 720 px screen gets height 720 × 0.2 = 144
			// px.
			double drawableAspectRatio = (double) icon2h / (double) icon2w;
			int icon2Height = (int) (icon2Width * drawableAspectRatio);

			RelativeLayout.LayoutParams themeIcon02Params = new RelativeLayout.LayoutParams(
					icon2Width, icon2Height);
			// The top margin puts the strip's bottom edge on the top of scrollMenu; with 975 px of
			// space and a 144 px strip it is 831 px.
			int top = contentArea.getHeight() - scrollMenu.getHeight() - icon2Height;

			themeIcon02Params.topMargin = top;
			themeIcon02.setLayoutParams(themeIcon02Params);
		}
	}

	
	/**
	 * Layout needs measured heights of contentArea and scrollMenu, which are ready by the time the
	 * window gains focus, unlike in onCreate. Theme art is redrawn on every focus change; the row
	 * layout runs once, guarded by firstTime, and ends by setting isLoaded for SplashTimer.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Themes 0 and -1 skip both calls, so getThemeDrawables and setThemeLayout never run for
		// them here.
		if (theme != 0 && theme != -1) {
			getThemeDrawables();
			setThemeLayout();
		}
		
		if (firstTime) {
			Logger.log(TAG, "in onWindowFocusChanged");

			// Cleared first so that a focus change during this pass does not start a second
			// layout.
			firstTime = false;
			int helpMenuHeight = contentArea.getHeight() - scrollMenu.getHeight();
			// Each row is 1/6.5 of the area above the menu, so about six and a half rows fit on
			// screen; with a 1100 px content area and a 125 px menu, helpMenuHeight is 975 and
			// buttonHeight is 975 / 6.5 = 150 px.
			int buttonHeight =  (int) (helpMenuHeight /6.5f);

			// Applied after autofitting, to three captions only and only when the language code is
			// 2.
			float shrinkFactorForChineseText = 0.9f;
			
			float leftPaddingFraction = 0.05f; //fraction of device width
			float totalPaddingFraction = 0.2f; //fraction of device width
			
			// Theme 0 moves captions further right; the total padding stays at 20% of device
			// width, so only the split between left and right changes.
			if (theme == 0) {
				leftPaddingFraction = 0.15f;
			}
			
			int buttonTextLeftPad = (int) (deviceWidth * leftPaddingFraction);
			// At 720 px wide, theme 0 gives 108 px left and 36 px right padding; any other theme
			// gives 36 px left and 108 px right.
			int buttonTextRightPad = (int) (deviceWidth * (totalPaddingFraction - leftPaddingFraction));
			
			// The caption area width shared by most rows; at 720 px it is 545 px.
			int textWrapperWidth = (int) (deviceWidth * (TEXTWRAP_WIDTH_PERCENTAGE));

			Logger.log(TAG, "in settings page: device width is:" + deviceWidth);
			Logger.log(TAG, "in settings page: device height is: " + deviceHeight);
			Logger.log(TAG, "in settings page: resized height is " + (deviceWidth * 1.5));
			Logger.log(TAG, "in settings page: button height is: " + buttonHeight);

			//set layout params
			RelativeLayout.LayoutParams learnMoreScrollWrapParams = new RelativeLayout.LayoutParams(
					deviceWidth, helpMenuHeight);
			// The scroll view takes the full width and exactly the height above the bottom menu,
			// so its contents scroll inside that area.
			learnMoreScrollLayout.setLayoutParams(learnMoreScrollWrapParams);

			// Row wrappers are children of a LinearLayout, hence LinearLayout params; the button,
			// icon wrapper and text wrapper inside each row are RelativeLayout children. The same
			// sequence of steps repeats for each row below.
			LinearLayout.LayoutParams pantryWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			pantryWrapper.setLayoutParams(pantryWrapParams);

			RelativeLayout.LayoutParams pantryBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			pantryHelpBtn.setLayoutParams(pantryBtnParams);
			// FIT_XY stretches the button image to the row's exact size, ignoring its aspect
			// ratio, so the art always fills the row.
			pantryHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams pantryIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			// The icon area is pinned left and the caption area right; together they cover the
			// row's width on top of the button image.
			pantryIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			pantryIconWrapper.setLayoutParams(pantryIconWrapParams);

			RelativeLayout.LayoutParams pantryTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			pantryTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pantryTextWrapper.setLayoutParams(pantryTextWrapParams);

			// Icon size comes from device width alone, not row height; at 720 px it is 77 x 72 px,
			// centered in its wrapper.
			RelativeLayout.LayoutParams pantryIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			pantryIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			pantryIcon.setLayoutParams(pantryIconParams);
			pantryIcon.setBackgroundResource(R.drawable.info_btn_pantry_icon);

			// The caption key must exist in localizedText, otherwise get returns null for this
			// text.
			pantryText.setText(localizedText.get("INFO_BTN_PANTRY"));
			pantryText.setTypeface(fontPopulaire);
			pantryText.setTextColor(Color.WHITE);
			// Padding is set inside the caption view, which has the same width as its wrapper, so
			// it narrows the area the text can use.
			pantryText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams pantryTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			pantryText.setLayoutParams(pantryTextParams);
			// Vertical centering keeps the text in the middle of the 150 px-style row height
			// regardless of its size.
			pantryText.setGravity(Gravity.CENTER_VERTICAL);

			//set up Deli help button
			LinearLayout.LayoutParams deliWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			deliWrapper.setLayoutParams(deliWrapParams);

			RelativeLayout.LayoutParams deliBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			deliHelpBtn.setLayoutParams(deliBtnParams);
			deliHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams deliIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			deliIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			deliIconWrapper.setLayoutParams(deliIconWrapParams);

			RelativeLayout.LayoutParams deliTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			deliTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deliTextWrapper.setLayoutParams(deliTextWrapParams);

			RelativeLayout.LayoutParams deliIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			deliIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			deliIcon.setLayoutParams(deliIconParams);
			deliIcon.setBackgroundResource(R.drawable.info_btn_deli_icon);

			// Deli row: same steps as the pantry row with its own icon and INFO_BTN_DELI caption.
			deliText.setText(localizedText.get("INFO_BTN_DELI"));
			deliText.setTypeface(fontPopulaire);
			deliText.setTextColor(Color.WHITE);
			deliText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams deliTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			deliText.setLayoutParams(deliTextParams);
			deliText.setGravity(Gravity.CENTER_VERTICAL);

			//set up translation help button
			LinearLayout.LayoutParams translatorWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			translatorWrapper.setLayoutParams(translatorWrapParams);

			RelativeLayout.LayoutParams translatorBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			translatorHelpBtn.setLayoutParams(translatorBtnParams);
			translatorHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams translatorIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			translatorIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			translatorIconWrapper.setLayoutParams(translatorIconWrapParams);

			RelativeLayout.LayoutParams translatorTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			translatorTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			translatorTextWrapper.setLayoutParams(translatorTextWrapParams);

			RelativeLayout.LayoutParams translatorIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			translatorIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			translatorIcon.setLayoutParams(translatorIconParams);
			translatorIcon.setBackgroundResource(R.drawable.info_btn_translator_icon);

			translatorText.setText(localizedText.get("INFO_BTN_TRANSLATOR"));
			translatorText.setTypeface(fontPopulaire);
			translatorText.setTextColor(Color.WHITE);
			translatorText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams translatorTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			translatorText.setLayoutParams(translatorTextParams);
			translatorText.setGravity(Gravity.CENTER_VERTICAL);

			//set up dictionary help button
			LinearLayout.LayoutParams dictionaryWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight);
			// Dictionary row wrapper, sized like every other row.
			dictionaryWrapper.setLayoutParams(dictionaryWrapParams);

			RelativeLayout.LayoutParams dictionaryBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			dictionaryHelpBtn.setLayoutParams(dictionaryBtnParams);
			dictionaryHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams dictionaryIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			dictionaryIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			dictionaryIconWrapper.setLayoutParams(dictionaryIconWrapParams);

			RelativeLayout.LayoutParams dictionaryTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			dictionaryTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dictionaryTextWrapper.setLayoutParams(dictionaryTextWrapParams);

			RelativeLayout.LayoutParams dictionaryIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			dictionaryIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			dictionaryIcon.setLayoutParams(dictionaryIconParams);
			dictionaryIcon.setBackgroundResource(R.drawable.info_btn_dictionary_icon);

			dictionaryText.setText(localizedText.get("INFO_BTN_DICTIONARY"));
			dictionaryText.setTypeface(fontPopulaire);
			dictionaryText.setTextColor(Color.WHITE);
			dictionaryText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams dictionaryTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			dictionaryText.setLayoutParams(dictionaryTextParams);
			dictionaryText.setGravity(Gravity.CENTER_VERTICAL);

			//set up video help button
			LinearLayout.LayoutParams videoHelpWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight);
			videoWrapper.setLayoutParams(videoHelpWrapParams);

			RelativeLayout.LayoutParams videoHelpBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			videoHelpBtn.setLayoutParams(videoHelpBtnParams);
			videoHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams videoHelpIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			videoHelpIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoIconWrapper.setLayoutParams(videoHelpIconWrapParams);

			RelativeLayout.LayoutParams videoHelpTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			videoHelpTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoTextWrapper.setLayoutParams(videoHelpTextWrapParams);

			RelativeLayout.LayoutParams videoHelpIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			videoHelpIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoIcon.setLayoutParams(videoHelpIconParams);
			videoIcon.setBackgroundResource(R.drawable.info_btn_video_icon);

			videoText.setText(localizedText.get("INFO_BTN_VIDEO"));
			videoText.setTypeface(fontPopulaire);
			videoText.setTextColor(Color.WHITE);
			videoText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams videoHelpTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			videoText.setLayoutParams(dictionaryTextParams);
			videoText.setGravity(Gravity.CENTER_VERTICAL);
			// Rows without a camera disappear with GONE, so the rows below move up and no gap is
			// left.
			if(!hasCamera){
				videoWrapper.setVisibility(View.GONE);
			}

			//set up furbulator help button
			LinearLayout.LayoutParams furbulatorWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight);
			furbulatorWrapper.setLayoutParams(furbulatorWrapParams);

			RelativeLayout.LayoutParams furbulatorBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			furbulatorHelpBtn.setLayoutParams(furbulatorBtnParams);
			furbulatorHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams furbulatorIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (.2421)), buttonHeight);
			furbulatorIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			furbulatorIconWrapper.setLayoutParams(furbulatorIconWrapParams);

			RelativeLayout.LayoutParams furbulatorTextWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth* (TEXTWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			furbulatorTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			furbulatorTextWrapper.setLayoutParams(furbulatorTextWrapParams);

			RelativeLayout.LayoutParams furbulatorIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			furbulatorIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			furbulatorIcon.setLayoutParams(furbulatorIconParams);
			furbulatorIcon.setBackgroundResource(R.drawable.info_btn_furbulator_icon);

			furbulatorText.setText(localizedText.get("INFO_BTN_FURBULATOR"));
			furbulatorText.setTypeface(fontPopulaire);
			furbulatorText.setTextColor(Color.WHITE);
			furbulatorText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams furbulatorTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			furbulatorText.setLayoutParams(furbulatorTextParams);
			furbulatorText.setGravity(Gravity.CENTER_VERTICAL);

			//set up music help button
			LinearLayout.LayoutParams musicWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight);
			musicWrapper.setLayoutParams(musicWrapParams);

			RelativeLayout.LayoutParams musicBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			musicHelpBtn.setLayoutParams(musicBtnParams);
			musicHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams musicIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (.2421)), buttonHeight);
			musicIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			musicIconWrapper.setLayoutParams(musicIconWrapParams);

			RelativeLayout.LayoutParams musicTextWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (TEXTWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			musicTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			musicTextWrapper.setLayoutParams(musicTextWrapParams);

			RelativeLayout.LayoutParams musicIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			musicIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			musicIcon.setLayoutParams(musicIconParams);
			musicIcon.setBackgroundResource(R.drawable.info_btn_music_icon);

			// The music row's caption uses the INFO_BTN_FURBYOKE key.
			musicText.setText(localizedText.get("INFO_BTN_FURBYOKE"));
			musicText.setTypeface(fontPopulaire);
			musicText.setTextColor(Color.WHITE);
			musicText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams musicTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			musicText.setLayoutParams(musicTextParams);
			musicText.setGravity(Gravity.CENTER_VERTICAL);

			//set up shleep help button
			LinearLayout.LayoutParams shleepWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight);
			shleepWrapper.setLayoutParams(shleepWrapParams);

			RelativeLayout.LayoutParams shleepBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			shleepHelpBtn.setLayoutParams(shleepBtnParams);
			shleepHelpBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams shleepIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (.2421)), buttonHeight);
			shleepIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			shleepIconWrapper.setLayoutParams(shleepIconWrapParams);

			RelativeLayout.LayoutParams shleepTextWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (TEXTWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			shleepTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			shleepTextWrapper.setLayoutParams(shleepTextWrapParams);

			RelativeLayout.LayoutParams shleepIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			shleepIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			shleepIcon.setLayoutParams(shleepIconParams);
			shleepIcon.setBackgroundResource(R.drawable.info_btn_sleep_icon);

			// The shleep row's caption uses the INFO_BTN_SLEEP key.
			shleepText.setText(localizedText.get("INFO_BTN_SLEEP"));
			shleepText.setTypeface(fontPopulaire);
			shleepText.setTextColor(Color.WHITE);
			shleepText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams shleepTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			shleepText.setLayoutParams(shleepTextParams);
			shleepText.setGravity(Gravity.CENTER_VERTICAL);
			
			//set up Product Info help button
			LinearLayout.LayoutParams productInfoWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			productInfoWrapper.setLayoutParams(productInfoWrapParams);

			RelativeLayout.LayoutParams productInfoBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			productInfoBtn.setLayoutParams(productInfoBtnParams);
			productInfoBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams productInfoIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			productInfoIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			productInfoIconWrapper.setLayoutParams(productInfoIconWrapParams);

			RelativeLayout.LayoutParams productInfoTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			productInfoTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			productInfoTextWrapper.setLayoutParams(productInfoTextWrapParams);

			RelativeLayout.LayoutParams productInfoIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			productInfoIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			productInfoIcon.setLayoutParams(productInfoIconParams);
			productInfoIcon.setBackgroundResource(R.drawable.info_btn_productinfo_icon);

			// The product info row's caption uses the INFO_BTN_LEARNMORE key.
			productInfoText.setText(localizedText.get("INFO_BTN_LEARNMORE"));
			productInfoText.setTypeface(fontPopulaire);
			productInfoText.setTextColor(Color.WHITE);
			productInfoText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams productInfoTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			productInfoText.setLayoutParams(productInfoTextParams);
			productInfoText.setGravity(Gravity.CENTER_VERTICAL);
			
			//set up Privacy Policy button
			LinearLayout.LayoutParams privacyPolicyWrapParams = new LinearLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			privacyPolicyWrapper.setLayoutParams(privacyPolicyWrapParams);

			RelativeLayout.LayoutParams privacyPolicyBtnParams = new RelativeLayout.LayoutParams(
					deviceWidth, buttonHeight); //DO NOT TOUCH
			privacyPolicyBtn.setLayoutParams(privacyPolicyBtnParams);
			privacyPolicyBtn.setScaleType(ImageView.ScaleType.FIT_XY);

			RelativeLayout.LayoutParams privacyPolicyIconWrapParams = new RelativeLayout.LayoutParams(
					(int) (deviceWidth * (ICONWRAP_WIDTH_PERCENTAGE)), buttonHeight);
			privacyPolicyIconWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			privacyPolicyIconWrapper.setLayoutParams(privacyPolicyIconWrapParams);

			RelativeLayout.LayoutParams privacyPolicyTextWrapParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			privacyPolicyTextWrapParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			privacyPolicyTextWrapper.setLayoutParams(privacyPolicyTextWrapParams);

			RelativeLayout.LayoutParams privacyPolicyIconParams = new RelativeLayout.LayoutParams(
					(int) (.1078 * deviceWidth), (int) (.1 * deviceWidth));
			privacyPolicyIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			privacyPolicyIcon.setLayoutParams(privacyPolicyIconParams);
			privacyPolicyIcon.setBackgroundResource(R.drawable.info_btn_privacy_icon);

			// The privacy caption is set up for every language, even when onCreate has already
			// hidden this row.
			privacyPolicyText.setText(localizedText.get("INFO_BTN_PRIVACYPOLICY"));
			privacyPolicyText.setTypeface(fontPopulaire);
			privacyPolicyText.setTextColor(Color.WHITE);
			privacyPolicyText.setPadding(buttonTextLeftPad, 0, buttonTextRightPad, 0);

			RelativeLayout.LayoutParams privacyPolicyTextParams = new RelativeLayout.LayoutParams(
					textWrapperWidth, buttonHeight);
			privacyPolicyText.setLayoutParams(privacyPolicyTextParams);
			privacyPolicyText.setGravity(Gravity.CENTER_VERTICAL);

			// set fonts and font size
			
			DisplayUtil.setHelpFont(getApplicationContext(), pantryText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), deliText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), translatorText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), dictionaryText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), furbulatorText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), musicText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), shleepText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), videoText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), productInfoText, getLanguage());
			DisplayUtil.setHelpFont(getApplicationContext(), privacyPolicyText, getLanguage());

			//-- Fixed Height TXT autofit --//
			DisplayUtil.autoFitText(pantryText);
			DisplayUtil.autoFitText(deliText);
			DisplayUtil.autoFitText(translatorText);
			DisplayUtil.autoFitText(dictionaryText);
			DisplayUtil.autoFitText(furbulatorText);
			DisplayUtil.autoFitText(shleepText);
			DisplayUtil.autoFitText(musicText);
			DisplayUtil.autoFitText(productInfoText);
			DisplayUtil.autoFitText(privacyPolicyText);
			DisplayUtil.autoFitText(videoText);
			
			// Shrinking after autofitting scales the fitted size; a fitted 40 px caption becomes
			// 36 px at factor 0.9. Language code 2 is Mandarin in loadLocalizedText.
			shrinkTextIfLanguage(videoText, shrinkFactorForChineseText, 2); //Chinese
			shrinkTextIfLanguage(shleepText, shrinkFactorForChineseText, 2); //Chinese
			shrinkTextIfLanguage(furbulatorText, shrinkFactorForChineseText, 2); //Chinese

			// Set last, so SplashTimer reveals the menu only after every row above is sized and
			// captioned.
			isLoaded = true;
		}
	}

	/**
	 * Only shrinks text if the current language is the specified language
	 * @param tv
	 * 			The TextView <code>tv</code>
	 * @param decreaseFactor
	 * 			The fraction with which to decrease the text size
	 * @param lang
	 * 			Shrinks text if the language is lang.
	 */
	private void shrinkTextIfLanguage(TextView tv, float decreaseFactor, int lang) {
		// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX to avoid a
		// second density scaling; the language is read from preferences on each call.
		Log.d(TAG,"inside shrinkTextIfLanguage for lang: " + lang);
		if (lang == getLanguage()) {
			Log.d(TAG,"setting size, " + tv.getTextSize()*decreaseFactor + " from " + tv.getTextSize());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() *decreaseFactor);
		}
	}



	/**
	 * Starts the caption at 144 px and, if its widest line as measured here takes more than 60% of
	 * the wrapper's width, scales the size linearly so the text spans that 60%. The wrapper must
	 * already have layout params with a pixel width.
	 */
	private void autoFitText(RelativeLayout textButtonWrapper, TextView textView) {

		float currentTextSize = (float) 144.0;
		double textWidthTaken = .6; //percent of view the text should span

		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
		Paint tempPaint = new Paint();
		tempPaint.setTypeface(textView.getTypeface());
		tempPaint.setTextSize(textView.getTextSize());
		tempPaint.setAntiAlias(true);

		//check for case where there are two lines
		int charPerLine;
		// For a single-line text charPerLine is its whole length; for two lines it is the longer
		// of the two line lengths, e.g. "Pantry\nHelp" gives max(6, 4) = 6. measureText then
		// measures the first charPerLine characters of the text.
		int newlinePosition = ((String) textView.getText()).indexOf("\n");
		if (newlinePosition == -1) {
			charPerLine = textView.getText().length();
		} else {
			charPerLine = Math.max(newlinePosition,
					textView.getText().length() - newlinePosition - 1);
		}

		double textWidth = tempPaint.measureText(textView.getText().toString(), 0, charPerLine);
		// With a 545 px wrapper the limit is 327 px; a text measuring 800 px at 144 px becomes 0.6
		// × 144 × 545 / 800 = 58.9 px.
		if (textWidth > (textWidthTaken * textButtonWrapper.getLayoutParams().width)) {
			currentTextSize = textView.getTextSize();
			float widthTaken = textButtonWrapper.getLayoutParams().width;
			currentTextSize = (float) (textWidthTaken * textView.getTextSize() * 
					textButtonWrapper.getLayoutParams().width / textWidth);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
			currentTextSize = textView.getTextSize();
			Log.i(TAG,"text scaled to " + currentTextSize + " pixels");
		}
	}

	/**
	 * Sizes a caption from the view's own measured height, so the view must already be laid out
	 * and getLayout must return a layout.
	 */
	private void autoFitTextToView(RelativeLayout textWrapper, TextView textView) {

		float currentTextSize = textView.getTextSize();
		// The starting size is HEIGHT_TEXTBOX of the view height, e.g. 0.9 × 150 = 135 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (HEIGHT_TEXTBOX*textView.getHeight()));
		Layout layout = textView.getLayout();
		int ellipsesCount = textView.getLayout().getEllipsisCount(layout.getLineCount());
		while (ellipsesCount > 0) {
			currentTextSize = textView.getTextSize();
			int amountCut = textView.getText().length() - ellipsesCount;
			float textPercentCut = amountCut / textView.getText().length();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					textView.getTextSize() * textPercentCut);
		}

		Log.i(TAG,"text scaled to " + currentTextSize + " pixels");
	}

	/*
	 * recursively unbind all drawables in activity's layout
	 */
	@Override
	public void unbindDrawables(View view) {
		// Clearing a background's callback detaches the drawable from the view it was drawn in.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}

		if (view instanceof ViewGroup) {
			// Children are unbound by recursion first and removed from their group only after the
			// loop, so the loop's indexes stay valid while it walks them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
