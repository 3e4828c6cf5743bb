/*
 * Builds the landing menu screen: ten image buttons with text labels over a themed background
 * picture, each opening another screen. onCreate creates the views, loads typefaces, and fills a
 * string map from localized string arrays. It reads theme, language and camera flag from the
 * "global" shared preferences and decodes the themed bitmaps. The buttons are only added and
 * positioned on the first window focus change. That preference file is the shared state: keys
 * theme, lang, hasCamera, fromVideo, firstTime, secondTime and ShowMessage are read and written
 * here. A click shrinks the pressed button, starts the target screen without animation and
 * finishes this one; onDestroy detaches backgrounds and recycles bitmaps.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers itself as the click listener of every button, so onClick tells the buttons apart by
 * comparing the clicked view with the button fields.
 */
public class Landing extends MasterActivity implements View.OnClickListener {
	public static final String TAG = Landing.class.getSimpleName();
	/**
	 * Text size multipliers per typeface, applied by setFontFudgeFactor after autoFitText has
	 * sized a label; for example a populaire label fitted to 20 px becomes 22 px (20 × 1.1), and a
	 * strangelove one becomes 29.5 px (20 × 1.475).
	 */
	final double POPULAIRE_FUDGE = 1.1;
	final double KILLERNUTS_FUDGE = 0.90;
	final double KILLERNUTS3D_FUDGE = 0.90;
	final double PTSANS_FUDGE = 1.20;
	final double STRANGELOVE_FUDGE = 1.475;
	final double SHABABA_FUDGE = 1.00;

	boolean showLanding = false;

	RelativeLayout landingLayout, buttonLayout;
	ImageView background, upsideDownBg;
	ImageButton pantry_btn, deli_btn, translator_btn, dictionary_btn,
			furbulator_btn, music_btn, settings_btn, learnmore_btn, shleep_btn, video_btn;
	TextView pantry_tv, deli_tv, translator_tv, dictionary_tv,
			furbulator_tv, music_tv, settings_tv, learnmore_tv, shleep_tv, video_tv;

	ImageView themeIcon01, themeIcon02, themeIcon03, furbyIcon;

	Typeface helvetica, populaire, populaireLight, populaireIntl, killernuts,
			killernuts3D, killernuts3Dcheat, shababa, ptSans6, strangelove;

	Bundle extras;
	Drawable landingBackground, bgImage;
	HashMap<String, String> localizedText;
	/**
	 * language and theme cache the last values read from preferences; getDrawables,
	 * getThemeDrawables and setButtonTextColor each reread and overwrite theme.
	 */
	int language, screenSize, theme;
	/**
	 * hasCamera defaults to true when the key is absent; when false, the video button and its
	 * label are hidden and a click on that button starts nothing.
	 */
	boolean hasCamera, hideUpsideDownWrapper;
	/**
	 * Filled by getDrawables for the current theme and attached as button backgrounds by
	 * createLandingButtons.
	 */
	BitmapDrawable settingsBD, learnmoreBD, pantryBD, deliBD, translatorBD,
			dictionaryBD, furbulatorBD, furbyIconBD, musicBD, videoBD,shleepBD;
	int textColor = Color.BLACK;

	/**
	 * finishing is set in onPause and onDestroy so that a focus change arriving while the activity
	 * is closing does not add or place the buttons.
	 */
	private boolean layoutSet = false;
	private boolean finishing = false;

	/**
	 * The order of steps matters: the window feature must be requested before setContentView or
	 * the platform throws, and contentArea, deviceWidth and deviceHeight, inherited from
	 * MasterActivity, are used only after super.onCreate has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);

		contentArea.addView(getLayoutInflater().inflate(
				R.layout.landing_layout, null));
		// Forces the content area to the full device height and centres its children vertically,
		// with black showing around the background picture.
		contentArea.getLayoutParams().height = deviceHeight;
		contentArea.setGravity(Gravity.CENTER_VERTICAL);
		contentArea.setBackgroundColor(Color.BLACK);

		// The background and the button container are built in code rather than from XML, so their
		// size and position are set here and in setLandingLayout.
		background = new ImageView(this);
		buttonLayout = new RelativeLayout(this);

		pantry_btn = new ImageButton(this);
		deli_btn = new ImageButton(this);
		translator_btn = new ImageButton(this);
		dictionary_btn = new ImageButton(this);
		furbulator_btn = new ImageButton(this);
		music_btn = new ImageButton(this);
		settings_btn = new ImageButton(this);
		learnmore_btn = new ImageButton(this);
		video_btn = new ImageButton(this);
		shleep_btn = new ImageButton(this);
		
		pantry_tv = new TextView(this);
		deli_tv = new TextView(this);
		translator_tv = new TextView(this);
		dictionary_tv = new TextView(this);
		furbulator_tv = new TextView(this);
		music_tv = new TextView(this);
		settings_tv = new TextView(this);
		learnmore_tv = new TextView(this);
		video_tv = new TextView(this);
		shleep_tv = new TextView(this);

		contentArea.addView(background);

		contentArea.addView(buttonLayout);
		// helvetica is the system bold sans serif, not an asset; every other typeface is loaded
		// from the assets folder, and these instances are later compared by setFontFudgeFactor to
		// choose a multiplier.
		helvetica = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		killernuts3Dcheat = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueBold.ttf");
		killernuts3D = Typeface.createFromAsset(getAssets(),
				"fonts/Killernuts-3D.otf");
		killernuts = Typeface.createFromAsset(getAssets(), "fonts/Killernuts.otf");
		populaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		populaireLight = Typeface.createFromAsset(getAssets(),
				"fonts/Populaire-Light.ttf");
		populaireIntl = Typeface.createFromAsset(getAssets(),
				"fonts/populaireinternational.ttf");
		ptSans6 = Typeface.createFromAsset(getAssets(),
				"fonts/ptsans6.ttf");
		shababa = Typeface.createFromAsset(getAssets(),
				"fonts/Shababa.ttf");
		strangelove = Typeface.createFromAsset(getAssets(),
				"fonts/strangelove-text.otf");
		
		// Entries are only ever added or overwritten by populateHash; the map is never cleared.
		localizedText = new HashMap<String, String>();

		// At this point language still holds its default of 0, so the English strings go in first;
		// the load after getLanguage writes the saved language over them, and any English key
		// missing from that language keeps its English text.
		loadLocalizedMenu(language);

		// Writes theme 5 only when no theme has been saved yet, so on a first launch
		// getCurrentTheme returns 5 below instead of its fallback of 1.
		setDefaultTheme(5);

		// Hide scroll menu
		HorizontalScrollView menu = (HorizontalScrollView) findViewById(R.id.scrollMenu);
		// The horizontal scroll menu belongs to the master layout and is not used on this screen.
		menu.setVisibility(View.GONE);

		language = getLanguage();
		loadLocalizedMenu(language);

		theme = getCurrentTheme();
		SharedPreferences settings = getSharedPreferences("global",
				Context.MODE_PRIVATE);
		settings.getAll();
		// Hiding both views here keeps the video entry absent from the layout, and onClick also
		// checks the same flag.
		hasCamera = settings.getBoolean("hasCamera", true);
		
		if (!hasCamera) {
			video_btn.setVisibility(View.GONE);
			video_tv.setVisibility(View.GONE);
		}
		
		// getCurrentTheme returns the stored value or 1, and the icon views come from the inflated
		// landing layout; getThemeDrawables and setThemeLayout use these fields without null
		// checks.
		if (theme != -1) {
			themeIcon01 = (ImageView) findViewById(R.id.themeIcon1);
			themeIcon02 = (ImageView) findViewById(R.id.themeIcon2);
			themeIcon03 = (ImageView) findViewById(R.id.themeIcon3);
			// furby over button
			furbyIcon = (ImageView) findViewById(R.id.furbyIcon);
		}

		// Setting the size through getLayoutParams works because background was already added to
		// contentArea; height is 1.5 × width, so a 720 px wide screen gets a 720 × 1080 px
		// background that the buttons are later placed against.
		background.getLayoutParams().width = deviceWidth;

		background.getLayoutParams().height = (int) (deviceWidth * 1.5);

		// getDrawables must run before createLandingButtons, which attaches the drawables it
		// decodes; otherwise the buttons would get null backgrounds.
		getDrawables();

		getThemeDrawables();

		createLandingButtons();
		// The message check reads fromVideo before setRunCount clears it, so this order decides
		// whether the dialog appears after returning from video.
		displayEltelorMessage();

		setRunCount();
		

	}
	
	/**
	 * Shows a dialog with the stored note text when ShowMessage is true (its default) and
	 * fromVideo is false; with no stored text it shows "No message". The OK label comes from the
	 * GLOBAL_OK_BTN key, so the localized map must be loaded before this runs.
	 */
	private void displayEltelorMessage()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("global", Context.MODE_PRIVATE);
		boolean bShowMessage = sharedPreferences.getBoolean("ShowMessage", true);
		boolean fromVideo = sharedPreferences.getBoolean("fromVideo", false);
		
		if(bShowMessage && !fromVideo)
		{
			String eltelorMessage = sharedPreferences.getString("NoteMessageText", "No message");
			FurbyDialogBox eltelorNotificationBox = new FurbyDialogBox(this, eltelorMessage, localizedText.get("GLOBAL_OK_BTN"));
			eltelorNotificationBox.show();
		}
	}

	/**
	 * Labels are added after all buttons, so in the RelativeLayout they come later in child order
	 * and draw on top of the buttons. Called once from onWindowFocusChanged, since adding a view
	 * to a second parent would throw.
	 */
	private void addButtons() {
		buttonLayout.addView(translator_btn);
		buttonLayout.addView(pantry_btn);
		buttonLayout.addView(deli_btn);
		buttonLayout.addView(dictionary_btn);
		buttonLayout.addView(furbulator_btn);
		buttonLayout.addView(music_btn);
		buttonLayout.addView(settings_btn);
		buttonLayout.addView(learnmore_btn);
		buttonLayout.addView(video_btn);
		buttonLayout.addView(shleep_btn);
		
		buttonLayout.addView(translator_tv);
		buttonLayout.addView(pantry_tv);
		buttonLayout.addView(deli_tv);
		buttonLayout.addView(dictionary_tv);
		buttonLayout.addView(furbulator_tv);
		buttonLayout.addView(music_tv);
		buttonLayout.addView(settings_tv);
		buttonLayout.addView(learnmore_tv);
		buttonLayout.addView(video_tv);
		buttonLayout.addView(shleep_tv);

		pantry_btn.setOnClickListener(this);
		deli_btn.setOnClickListener(this);
		translator_btn.setOnClickListener(this);
		dictionary_btn.setOnClickListener(this);
		furbulator_btn.setOnClickListener(this);
		music_btn.setOnClickListener(this);
		settings_btn.setOnClickListener(this);
		learnmore_btn.setOnClickListener(this);
		video_btn.setOnClickListener(this);
		shleep_btn.setOnClickListener(this);

		pantry_tv.setGravity(Gravity.CENTER);
		deli_tv.setGravity(Gravity.CENTER);
		translator_tv.setGravity(Gravity.CENTER);
		dictionary_tv.setGravity(Gravity.CENTER);
		furbulator_tv.setGravity(Gravity.CENTER);
		music_tv.setGravity(Gravity.CENTER);
		settings_tv.setGravity(Gravity.CENTER);
		learnmore_tv.setGravity(Gravity.CENTER);
		video_tv.setGravity(Gravity.CENTER);
		shleep_tv.setGravity(Gravity.CENTER);
		
	}

	/**
	 * Clears fromVideo and finishes the activity whenever it pauses, so leaving the landing screen
	 * always ends it and a return rebuilds it through onCreate; commit writes synchronously before
	 * finish.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences("global",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("fromVideo", false);
		editor.commit();
		finishing = true;
		finish();
	}

	/**
	 * Button backgrounds cleared here are no longer reachable by unbindDrawables, so their bitmaps
	 * are not recycled there. The later unbindDrawables calls clear callbacks, recycle remaining
	 * bitmap backgrounds, and strip the landing and master layout trees.
	 */
	@Override
	protected void onDestroy() {
		finishing = true;
		pantry_btn.setBackgroundDrawable(null);
		pantry_btn = null;
		deli_btn.setBackgroundDrawable(null);
		deli_btn = null;
		translator_btn.setBackgroundDrawable(null);
		translator_btn = null;
		video_btn.setBackgroundDrawable(null);
		video_btn = null;
		dictionary_btn.setBackgroundDrawable(null);
		dictionary_btn = null;
		settings_btn.setBackgroundDrawable(null);
		settings_btn = null;
		learnmore_btn.setBackgroundDrawable(null);
		learnmore_btn = null;
		music_btn.setBackgroundDrawable(null);
		music_btn = null;
		shleep_btn.setBackgroundDrawable(null);
		shleep_btn = null;

		background.setBackgroundDrawable(null);
		background = null;

		unbindDrawables(findViewById(R.id.landing));

		contentArea = null;

		unbindDrawables(findViewById(R.id.masterLayout));

		// The theme icons are null checks because they are only looked up when the theme is not
		// -1.
		if (themeIcon01 != null) {
			themeIcon01.setBackgroundDrawable(null);
			themeIcon01 = null;
		}
		if (themeIcon02 != null) {
			themeIcon02.setBackgroundDrawable(null);
			themeIcon02 = null;
		}
		if (themeIcon03 != null) {
			themeIcon03.setBackgroundDrawable(null);
			themeIcon03 = null;
		}

		System.gc();

		super.onDestroy();
	}

	/**
	 * Advances a small run counter stored as two flags. On the first launch firstTime (default
	 * true) becomes false and secondTime true; on the second launch secondTime becomes false;
	 * after that nothing changes. When fromVideo is set, only that flag is cleared, and the
	 * counters stay as they were for this launch.
	 */
	private void setRunCount() {
		SharedPreferences settings = getSharedPreferences("global",
				Context.MODE_PRIVATE);
		if (settings != null) {
			boolean firstRun = settings.getBoolean("firstTime", true);
			boolean secondRun = settings.getBoolean("secondTime", false);
			boolean fromVideo = settings.getBoolean("fromVideo", false);
			settings.getBoolean("fromBoomPopup", false);
			if (fromVideo) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("fromVideo", false);
				editor.commit();
			} else if (firstRun == true) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("firstTime", false);
				editor.putBoolean("secondTime", true);
				editor.putBoolean("fromBoomPopup", false);
				editor.commit();
			} else if (secondRun == true) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("secondTime", false);
				editor.putBoolean("fromBoomPopup", false);
				editor.commit();
			}
		}

	}

	// Loads the themed button drawables and background
	public void getDrawables() {
		// Theme numbers map to image sets: 1 holidays, 2 valentines, 3 easter, 4 summer, 5 fall; 0
		// and any other value use the plain set. Each case decodes all ten button bitmaps and the
		// background, so a missing case would leave fields null. setButtonTextColor is called for
		// its side effect on textColor and theme.
		theme = getCurrentTheme();

		setButtonTextColor();

		switch (theme) {
		case 1:
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn_holidays));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_deli_btn_holidays));
			translatorBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_translator_btn_holidays));
			dictionaryBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_dictionary_btn_holidays));
			videoBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_video_btn_holidays));
			musicBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_furbyoke_btn_holidays));
			shleepBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_sleep_btn_holidays));
			furbulatorBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_furbulator_btn_holidays));
			settingsBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_settings_btn_holidays));
			learnmoreBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_info_btn_holidays));
			bgImage = getResources().getDrawable(
					R.drawable.landing_bg_holidays);
			break;
		case 2:
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn_valentines));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_deli_btn_valentines));
			translatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_translator_btn_valentines));
			dictionaryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_dictionary_btn_valentines));
			furbulatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbulator_btn_valentines));
			musicBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbyoke_btn_valentines));
			settingsBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_settings_btn_valentines));
			learnmoreBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_info_btn_valentines));
			videoBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_video_btn_valentines));
			shleepBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_sleep_btn_valentines));
			bgImage = getResources().getDrawable(
					R.drawable.landing_bg_valentines);
			break;
		case 3:
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn_easter));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_deli_btn_easter));
			translatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_translator_btn_easter));
			dictionaryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_dictionary_btn_easter));
			videoBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_video_btn_easter));
			musicBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbyoke_btn_easter));
			shleepBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_sleep_btn_easter));
			
			furbulatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbulator_btn_easter));
			settingsBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_settings_btn_easter));
			learnmoreBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_info_btn_easter));

			bgImage = getResources().getDrawable(
					R.drawable.landing_bg_easter);
			break;
		case 4:
			Log.e(TAG, "(getDrawables) SPRING_THEME: " + theme);
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn_summer));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_deli_btn_summer));
			translatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_translator_btn_summer));
			dictionaryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_dictionary_btn_summer));
			videoBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_video_btn_summer));
			musicBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_furbyoke_btn_summer));
			
			shleepBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_sleep_btn_summer));

			furbulatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbulator_btn_summer));
			settingsBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_settings_btn_summer));
			learnmoreBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_info_btn_summer));

			bgImage = getResources().getDrawable(R.drawable.landing_bg_summer);
			break;
		case 5:
			Log.e(TAG, "(getDrawables) FALL_THEME: " + theme);
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn_fall));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_deli_btn_fall));
			translatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_translator_btn_fall));
			dictionaryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_dictionary_btn_fall));
			videoBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_video_btn_fall));
			
			shleepBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_sleep_btn_fall));
			
			musicBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_furbyoke_btn_fall));

			furbulatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_furbulator_btn_fall));
			settingsBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_settings_btn_fall));
			learnmoreBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_info_btn_fall));
			bgImage = getResources().getDrawable(R.drawable.landing_bg_fall);
			break;
		default:
			pantryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_pantry_btn));
			deliBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_deli_btn));
			translatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_translator_btn));
			dictionaryBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_dictionary_btn));
			musicBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_furbyoke_btn));
			videoBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(), R.drawable.landing_video_btn));
			shleepBD = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.landing_sleep_btn));
			furbulatorBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
							R.drawable.landing_furbulator_btn));
			settingsBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_settings_btn));
			learnmoreBD = new BitmapDrawable(BitmapFactory.decodeResource(
					getResources(),
					R.drawable.landing_info_btn));
			bgImage = getResources().getDrawable(R.drawable.landing_bg);
			break;
		}

		// Only the image changes here; its size was set in onCreate, and buttons are placed
		// against this view later.
		background.setImageDrawable(bgImage);

		// Reloads the current language into the map; existing keys are just overwritten with the
		// same text.
		loadLocalizedMenu(language);
	}

	/**
	 * Colour, text and typeface are set before placement so autoFitText and the fudge factors work
	 * on final text. A key missing from the map gives a null string to setText.
	 */
	private void setButtonText() {
		int color = setButtonTextColor();
		pantry_tv.setTextColor(color);
		deli_tv.setTextColor(color);
		translator_tv.setTextColor(color);
		dictionary_tv.setTextColor(color);
		furbulator_tv.setTextColor(color);
		music_tv.setTextColor(color);
		settings_tv.setTextColor(color);
		learnmore_tv.setTextColor(color);
		video_tv.setTextColor(color);
		shleep_tv.setTextColor(color);

		String pantry = localizedText.get("LANDING_BTN_PANTRY");
		String deli = localizedText.get("LANDING_BTN_DELI");
		String translator = localizedText.get("LANDING_BTN_TRANSLATOR");
		String dictionary = localizedText.get("LANDING_BTN_DICTIONARY");
		String furbulator = localizedText.get("LANDING_BTN_FURBULATOR");
		String music = localizedText.get("LANDING_BTN_FURBYOKE");
		String settings = localizedText.get("LANDING_BTN_SETTINGS");
		String learnmore = localizedText.get("LANDING_BTN_INFO");
		String video = localizedText.get("LANDING_BTN_VIDEO");
		String shleep = localizedText.get("LANDING_BTN_SLEEP");

		pantry_tv.setText(pantry);
		deli_tv.setText(deli);
		translator_tv.setText(translator);
		dictionary_tv.setText(dictionary);
		furbulator_tv.setText(furbulator);
		music_tv.setText(music);
		settings_tv.setText(settings);
		learnmore_tv.setText(learnmore);
		video_tv.setText(video);
		shleep_tv.setText(shleep);

		// The typeface chosen here also decides the multiplier setFontFudgeFactor applies, because
		// that method matches on these same typeface instances.
		pantry_tv.setTypeface(killernuts3D);
		deli_tv.setTypeface(shababa);
		translator_tv.setTypeface(killernuts);
		dictionary_tv.setTypeface(strangelove);
		furbulator_tv.setTypeface(populaire);
		music_tv.setTypeface(ptSans6);
		settings_tv.setTypeface(populaire);
		learnmore_tv.setTypeface(populaire);
		video_tv.setTypeface(populaire);
		shleep_tv.setTypeface(populaire);
		
		
		// For languages 13 and 14 the helper replaces pantry and translator with the system bold
		// sans and six other labels, furbulator included, with ptSans6, regardless of which views
		// are passed.
		setLocalizedFonts(pantry_tv, deli_tv, translator_tv, dictionary_tv,
				music_tv, settings_tv, learnmore_tv, video_tv, shleep_tv);

	}

	/**
	 * Returns helvetica for any language and text; neither argument is read.
	 */
	public Typeface getFont(int language, String buttonString) {
		Typeface landingFont = helvetica;

		return landingFont;
	}

	// Shows three random theme characters for the holidays theme
	public void getThemeDrawables() {
		// Only theme 1 shows icons; theme 0 and every other value hide all three, so their layout
		// is left untouched.
		theme = getCurrentTheme();

		Set<Integer> set = new HashSet<Integer>();

		switch (theme) {
		case 0:
			// hide the theme icons
			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			themeIcon03.setVisibility(View.GONE);
		break;
		
		case 1:
			int[] holidays01 = new int[] { R.drawable.landing_character_holidays_01,
					R.drawable.landing_character_holidays_02, R.drawable.landing_character_holidays_03,
					R.drawable.landing_character_holidays_04, R.drawable.landing_character_holidays_05,
					R.drawable.landing_character_holidays_06 };
			
			// Rounding random × 5 yields indices 0 to 5, with 0 and 5 each half as likely as 1 to
			// 4 (0 comes only from [0, 0.1)). The set discards repeats, so the loop ends with
			// three distinct indices, for example {1, 3, 4}.
			while (set.size() < 3) {
				set.add((int) Math.round(Math.random() * (holidays01.length - 1)));
			}

			Integer[] random = new Integer[set.size()];
			set.toArray(random);
			for (Integer index : random) {
				index.intValue();
			}
			// The array comes from the set, so its three entries are distinct and each icon shows
			// a different character.
			int icon1Res = holidays01[random[0]];
			themeIcon01.setBackgroundDrawable(getResources().getDrawable(icon1Res));
			themeIcon01.setVisibility(View.VISIBLE);
			int icon2Res = holidays01[random[1]];
			themeIcon02.setBackgroundDrawable(getResources().getDrawable(icon2Res));
			themeIcon02.setVisibility(View.VISIBLE);
			int icon3Res = holidays01[random[2]];
			themeIcon03.setBackgroundDrawable(getResources().getDrawable(icon3Res));
			themeIcon03.setVisibility(View.VISIBLE);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon03.setVisibility(View.VISIBLE);
			// Must follow the setBackgroundDrawable calls, since setThemeLayout sizes each icon
			// from its background's intrinsic width and height.
			setThemeLayout();

			break;

		default:
			// hide the theme icons
			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			themeIcon03.setVisibility(View.GONE);
			break;
		}
	}

	
	/**
	 * Uses -1 as the sentinel for no saved theme, so an existing choice is never overwritten.
	 * Because isThemeDisabled returns false here, the given default is what gets stored.
	 */
	public void setDefaultTheme(int defaultTheme) {
		SharedPreferences settings = getSharedPreferences("global",
				Context.MODE_PRIVATE);

		if (settings != null) {
			// if there's no theme preference, set one
			int savedTheme = settings.getInt("theme", -1);

			if (savedTheme == -1) {
				SharedPreferences.Editor editor = settings.edit();
				// check if theme is disabled
				if (!isThemeDisabled(defaultTheme))
					editor.putInt("theme", defaultTheme);
				// set to default
				else
					editor.putInt("theme", 0);
				editor.commit();
					
			}
		}
	}

	/**
	 * Reports every theme id as enabled.
	 */
	public boolean isThemeDisabled(int themeId) {
		boolean disabled = false;

		return disabled;
	}

	// return the saved theme, 1 if none is saved
	public int getCurrentTheme() {
		// Starts at 0, which is returned only if the preferences object is null.
		int theme = 0;
		SharedPreferences appData = getSharedPreferences("global",
				Context.MODE_PRIVATE);
		if (appData != null)
			theme = appData.getInt("theme", 1);
		return theme;
	}


	/**
	 * Flags the intent with no animation, cancels the transition with zero resources, and finishes
	 * this activity so it is not kept under the new screen.
	 */
	@Override
	public void callIntent(Intent launcher) {
		launcher.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Shrinks a button to 80 % of its measured size and moves its margins by half the lost size so
	 * it stays centred. For a 200 × 100 button at margins (50, 30): new size 160 × 80, margins
	 * (70, 40). The label text shrinks by the same factor. The cast holds because the buttons live
	 * in a RelativeLayout.
	 */
	public void scaleButton(ImageButton btn, TextView tv) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		int w = btn.getMeasuredWidth();
		int h = btn.getMeasuredHeight();

		int scaledW = (int) (btn.getMeasuredWidth() * 0.8);
		int scaledH = (int) (btn.getMeasuredHeight() * 0.8);
		int leftMargin = params.leftMargin;
		int topMargin = params.topMargin;

		params.width = scaledW;
		params.height = scaledH;
		params.leftMargin = leftMargin +=  (w - scaledW) / 2;
		params.topMargin = topMargin +=  (h - scaledH) / 2;

		btn.setLayoutParams(params);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv.getTextSize() * 0.8f);
	}

	/**
	 * Most buttons start the same launcher activity, with a "splash" number in a nested bundle
	 * stored under the key "bundle": pantry 0, deli 1, translator 2, furbulator 11, music 12,
	 * video 13, sleep 15. Dictionary, settings and learn more start their own activities through
	 * callIntent. Every branch except furbulator shrinks its button first.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(pantry_btn)) {
			scaleButton(pantry_btn,pantry_tv);
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 0);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();

		} else if (v.equals(deli_btn)) {
			scaleButton(deli_btn,deli_tv);
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 1);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		} else if (v.equals(translator_btn)) {
			scaleButton(translator_btn,translator_tv);
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 2);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		} else if (v.equals(dictionary_btn)) {
			scaleButton(dictionary_btn,dictionary_tv);
			Intent launcher = new Intent(this, Dictionary.class);
			callIntent(launcher);
		} else if (v.equals(furbulator_btn)) {
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 11);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		} else if (v.equals(music_btn)) {
			scaleButton(music_btn,music_tv);
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 12);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		} else if (v.equals(settings_btn)) {
			scaleButton(settings_btn,settings_tv);
			callIntent(new Intent(getApplicationContext(), Settings.class));
		} else if (v.equals(learnmore_btn)) {
			scaleButton(learnmore_btn,learnmore_tv);
			callIntent(new Intent(this, LearnMore.class));
		} else if(v.equals(video_btn)){
			// Without a camera nothing starts, but the click sound below still plays.
			if (hasCamera) {
				scaleButton(video_btn,video_tv);
				Intent launcher = new Intent(this, FurbyLauncher.class);
				Bundle b = new Bundle();
				b.putInt("splash", 13);
				launcher.putExtra("bundle", b);
				startActivity(launcher);
				overridePendingTransition(0, 0);
				finish();
			}
		}else if(v.equals(shleep_btn)){
			scaleButton(shleep_btn,shleep_tv);
			Intent launcher = new Intent(this, FurbyLauncher.class);
			Bundle b = new Bundle();
			b.putInt("splash", 15);
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		}
		// Runs after any branch, including a click on a view that matches no button.
		SoundPlayer.play(SoundPlayer.click);
	}

	/**
	 * Reads the "lang" preference, default 0; the number is the index used by loadLocalizedMenu
	 * and by the per-language scaling in setLandingLayout.
	 */
	@Override
	public int getLanguage() {
		int lang = 0;
		SharedPreferences appData = getSharedPreferences("global",
				Context.MODE_PRIVATE);
		if (appData != null) {
			lang = appData.getInt("lang", 0);
		}
		return lang;
	}

	/**
	 * Maps the platform size class to a local code: xlarge 1, large 2, normal 3, small 4, and
	 * undefined or unknown 0.
	 */
	@Override
	public int getScreenSize() {
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int size = 0;

		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			size = 2;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			size = 3;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			size = 4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			size = 1;
			break;
		default:
			size = 0;
			break;
		}
		return size;
	}

	/**
	 * Language index to string array suffix: 0 en, 1 fr, 2 cn, 3 ja, 4 es, 5 de, 6 nl, 7 ru, 8 ko,
	 * 9 da, 10 fi, 11 nb, 12 sv, 13 pl, 14 tr, 15 pt, 16 it; anything else falls back to en. Four
	 * arrays are loaded in this order: landing, rotate, tips, global buttons.
	 */
	public void loadLocalizedMenu(int language) {
		String[] tempArray, tempArray2, tempArray3, tempArray4;

		switch (language) {
		case 0:
			tempArray = getResources().getStringArray(R.array.landing_en);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_en);
			tempArray3 = getResources().getStringArray(R.array.apptips_en);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_en);
			break;
		case 1:
			tempArray = getResources().getStringArray(R.array.landing_fr);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_fr);
			tempArray3 = getResources().getStringArray(R.array.apptips_fr);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_fr);
			break;
		case 2:
			tempArray = getResources().getStringArray(R.array.landing_cn);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_cn);
			tempArray3 = getResources().getStringArray(R.array.apptips_cn);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_cn);
			break;
		case 3:
			tempArray = getResources().getStringArray(R.array.landing_ja);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_ja);
			tempArray3 = getResources().getStringArray(R.array.apptips_ja);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_ja);
			break;
		case 4:
			tempArray = getResources().getStringArray(R.array.landing_es);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_es);
			tempArray3 = getResources().getStringArray(R.array.apptips_es);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_es);
			break;
		case 5:
			tempArray = getResources().getStringArray(R.array.landing_de);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_de);
			tempArray3 = getResources().getStringArray(R.array.apptips_de);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_de);
			break;
		case 6:
			tempArray = getResources().getStringArray(R.array.landing_nl);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_nl);
			tempArray3 = getResources().getStringArray(R.array.apptips_nl);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_nl);
			break;
		case 7:
			tempArray = getResources().getStringArray(R.array.landing_ru);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_ru);
			tempArray3 = getResources().getStringArray(R.array.apptips_ru);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_ru);
			break;
		case 8:
			tempArray = getResources().getStringArray(R.array.landing_ko);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_ko);
			tempArray3 = getResources().getStringArray(R.array.apptips_ko);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_ko);
			break;
		case 9:
			tempArray = getResources().getStringArray(R.array.landing_da);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_da);
			tempArray3 = getResources().getStringArray(R.array.apptips_da);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_da);
			break;
		case 10:
			tempArray = getResources().getStringArray(R.array.landing_fi);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_fi);
			tempArray3 = getResources().getStringArray(R.array.apptips_fi);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_fi);
			break;
		case 11:
			tempArray = getResources().getStringArray(R.array.landing_nb);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_nb);
			tempArray3 = getResources().getStringArray(R.array.apptips_nb);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_nb);
			break;
		case 12:
			tempArray = getResources().getStringArray(R.array.landing_sv);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_sv);
			tempArray3 = getResources().getStringArray(R.array.apptips_sv);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_sv);
			break;
		case 13:
			tempArray = getResources().getStringArray(R.array.landing_pl);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_pl);
			tempArray3 = getResources().getStringArray(R.array.apptips_pl);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_pl);
			break;
		case 14:
			tempArray = getResources().getStringArray(R.array.landing_tr);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_tr);
			tempArray3 = getResources().getStringArray(R.array.apptips_tr);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_tr);
			break;
		case 15:
			tempArray = getResources().getStringArray(R.array.landing_pt);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_pt);
			tempArray3 = getResources().getStringArray(R.array.apptips_pt);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_pt);
			break;
		case 16:
			tempArray = getResources().getStringArray(R.array.landing_it);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_it);
			tempArray3 = getResources().getStringArray(R.array.apptips_it);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_it);
			break;
		default:
			tempArray = getResources().getStringArray(R.array.landing_en);
			tempArray2 = getResources().getStringArray(R.array.app_rotate_en);
			tempArray3 = getResources().getStringArray(R.array.apptips_en);
			tempArray4 = getResources().getStringArray(
					R.array.global_buttons_en);
			break;
		}

		// Arrays are merged in load order, so a key that appears in more than one array keeps the
		// value from the later one.
		for (int i = 0; i < tempArray.length; i++) {
			populateHash(tempArray[i]);
		}

		for (int i = 0; i < tempArray2.length; i++) {
			populateHash(tempArray2[i]);
		}

		for (int i = 0; i < tempArray3.length; i++) {
			populateHash(tempArray3[i]);
		}

		for (int i = 0; i < tempArray4.length; i++) {
			populateHash(tempArray4[i]);
		}

	}

	// stuff strings into the hash table
	private void populateHash(String localizationTextString) {
		// Each entry must be a non-empty "KEY|text" string: "KEY|Hello" stores KEY → Hello. An
		// entry ending in '|' is skipped, so its key keeps any value stored earlier. Text after a
		// second pipe is dropped, and an entry without a pipe leaves no second element to read.
		String[] tempLine;
		if (!(localizationTextString.charAt(localizationTextString.length() - 1) == '|')) {
			tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

	/**
	 * Only attaches backgrounds; the buttons are added to the container and sized later, on the
	 * first focus change.
	 */
	private void createLandingButtons() {
		pantry_btn.setBackgroundDrawable(pantryBD);

		deli_btn.setBackgroundDrawable(deliBD);

		translator_btn.setBackgroundDrawable(translatorBD);

		dictionary_btn.setBackgroundDrawable(dictionaryBD);

		furbulator_btn.setBackgroundDrawable(furbulatorBD);

		music_btn.setBackgroundDrawable(musicBD);

		settings_btn.setBackgroundDrawable(settingsBD);

		learnmore_btn.setBackgroundDrawable(learnmoreBD);
		
		video_btn.setBackgroundDrawable(videoBD);

		shleep_btn.setBackgroundDrawable(shleepBD);


	}

	/**
	 * Layout work is deferred to the first focus change instead of onCreate, where views have not
	 * yet been measured. firstTimeOWFC limits it to one run whether focus is gained or lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!isFinishing() && !finishing) {
			if (firstTimeOWFC == false) {
			firstTimeOWFC = true;
			addButtons();
			setLandingLayout();
			}
		}
	}
	
	/**
	 * Guard for onWindowFocusChanged; it is never reset, so buttons are added at most once per
	 * activity instance.
	 */
	private boolean firstTimeOWFC = false;

	// Places the buttons and their labels relative to the background
	private void setLandingLayout() {
		// Buttons are placed against the background view. Each label is then placed against its
		// own button, so button placement must come first.
		if (!isFinishing()) {
			layoutSet = true;
			setButtonText();

			// place the pieces!
			DisplayUtil.placeItem(translator_btn, background, .725, .575, .525,
					-1, this);
			DisplayUtil.placeItem(pantry_btn, background, .40, .49, .625, -1,
					this);
			DisplayUtil.placeItem(deli_btn, background, .75, .37, .425, -1,
					this);
			DisplayUtil.placeItem(furbulator_btn, background, 0.25, .355, .415,
					-1, this);
			DisplayUtil.placeItem(dictionary_btn, background, 0.35, .795, .53,
					-1, this);
			DisplayUtil.placeItem(music_btn, background, 0.675, 0.26, .55, -1,
					this);
			DisplayUtil.placeItem(settings_btn, background, 0.85, .76, .25, -1,
					this);
			DisplayUtil.placeItem(learnmore_btn, background, 0.65, 0.86, .175,
					-1, this);
			DisplayUtil.placeItem(video_btn, background, 0.225, 0.235, .300,
					-1, this);
			DisplayUtil.placeItem(shleep_btn, background, 0.225, 0.615, .425,
					-1, this);


			DisplayUtil.placeItem(pantry_tv, pantry_btn, .375, .46, .65, .6, this);
			DisplayUtil.placeItem(deli_tv, deli_btn, .375, .520, .65, .725, this);
			DisplayUtil.placeItem(translator_tv, translator_btn, .40, .75, .60,
					.425, this);
			DisplayUtil.placeItem(dictionary_tv, dictionary_btn, .415, .300,
					.690, .375, this);
			DisplayUtil.placeItem(furbulator_tv, furbulator_btn, .400, .650,
					.800, .400, this);
			DisplayUtil.placeItem(music_tv, music_btn, .385, .520, .700, .700,
					this);
			DisplayUtil.placeItem(settings_tv, settings_btn, .500, .590, .660,
					.270, this);
			DisplayUtil.placeItem(learnmore_tv, learnmore_btn, .500, .500, .750,
					.750, this);
			DisplayUtil.placeItem(video_tv, video_btn, .42, .5, .565, .62, this);
			DisplayUtil.placeItem(shleep_tv, shleep_btn, .400, .490, .600, .675, this);

			
			// Fitting runs before the language scaling below, because the fudge factors multiply
			// whatever size autoFitText left.
			DisplayUtil.autoFitText(pantry_tv);
			DisplayUtil.autoFitText(deli_tv);
			DisplayUtil.autoFitText(translator_tv);
			DisplayUtil.autoFitText(dictionary_tv);
			DisplayUtil.autoFitText(furbulator_tv);
			DisplayUtil.autoFitText(music_tv);
			DisplayUtil.autoFitText(settings_tv);
			DisplayUtil.autoFitText(learnmore_tv);
			DisplayUtil.autoFitText(video_tv);
			DisplayUtil.autoFitText(shleep_tv);

	
			// Each language scales its own list of labels. Languages with no branch, such as 0, 4,
			// 5 and 12, take the last branch, which scales every label except furbulator and
			// video. Labels whose typeface matches no factor stay unchanged.
			if (getLanguage() == 7) {
				setFontFudgeFactor(pantry_tv,
						deli_tv,
						translator_tv,
						music_tv,
						video_tv);
			} else if (getLanguage() == 1) {
				setFontFudgeFactor(deli_tv,translator_tv,dictionary_tv,music_tv,settings_tv,learnmore_tv,video_tv,shleep_tv);
			} else if (getLanguage() == 3) {
				setFontFudgeFactor(pantry_tv,
						deli_tv,
						translator_tv,
						furbulator_tv,
						settings_tv,
						video_tv);
				// The sleep label is not in the list above, so its net change is just × 0.9.
				shleep_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, shleep_tv.getTextSize() * 0.90f);
			} else if (getLanguage() == 6) {
				setFontFudgeFactor(deli_tv, translator_tv, music_tv, settings_tv, learnmore_tv, shleep_tv);
				// pantry is not in the list, so its net change is × 0.9; the others get their
				// typeface factor.
				pantry_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pantry_tv.getTextSize() * 0.90f);
			} else if (getLanguage() == 8) {
				setFontFudgeFactor(pantry_tv,
						deli_tv,
						translator_tv,
						music_tv,
						settings_tv,
						video_tv);
			} else if (getLanguage() == 9) {
				setFontFudgeFactor(translator_tv,dictionary_tv, settings_tv, learnmore_tv, video_tv, shleep_tv);
				// translator is in the list above, so the two multipliers compound: with
				// killernuts, 0.9 × 0.9 gives 0.81 of the fitted size.
				translator_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, translator_tv.getTextSize() * 0.90f);
				pantry_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pantry_tv.getTextSize() * 0.90f);
			} else if (getLanguage() == 10) {
				setFontFudgeFactor(deli_tv,translator_tv,dictionary_tv,music_tv,settings_tv,learnmore_tv,video_tv,shleep_tv);
				pantry_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pantry_tv.getTextSize() * 0.90f);
			} else if (getLanguage() == 11) {
				setFontFudgeFactor(pantry_tv, deli_tv,translator_tv,dictionary_tv, settings_tv, learnmore_tv, shleep_tv);
			} else if (getLanguage() == 7) {
				setFontFudgeFactor(pantry_tv, deli_tv,translator_tv,dictionary_tv, music_tv, settings_tv, learnmore_tv, video_tv,shleep_tv);
			} else if (getLanguage() == 14) {
				setFontFudgeFactor(deli_tv, translator_tv, settings_tv, learnmore_tv);
				// Places the pantry label a second time with a different fourth value, overriding
				// the earlier placement for this language only.
				DisplayUtil.placeItem(pantry_tv, pantry_btn, .375, .400, .65, .6, this);
			} else if (getLanguage() == 15) {
				setFontFudgeFactor(pantry_tv, translator_tv, dictionary_tv, music_tv, settings_tv, learnmore_tv, shleep_tv);
			} else if (getLanguage() == 16) {
				setFontFudgeFactor(pantry_tv, deli_tv, translator_tv, dictionary_tv, settings_tv, learnmore_tv, video_tv, shleep_tv);
			} else if (getLanguage() == 2) {
				setFontFudgeFactor(pantry_tv, deli_tv, translator_tv, dictionary_tv, settings_tv, learnmore_tv, shleep_tv);
			} else if (getLanguage() == 13) {
				// Language 13 scales only the sleep label, by 0.9.
				shleep_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, shleep_tv.getTextSize() * 0.90f);
			} else {
				setFontFudgeFactor(pantry_tv, deli_tv,translator_tv,dictionary_tv, music_tv, settings_tv,learnmore_tv, shleep_tv);
			}
		}
	}
	
	/**
	 * Each icon is 15 % of the device width wide, and its height keeps the drawable's aspect
	 * ratio. With a 720 px width: 108 px wide, and a 100 × 150 drawable gives 162 px high. Icon 1
	 * sits at top 960 (720 / 0.75), left 21 (129 − 108). Icon 2 sits at top 960, left 597 (705.6 −
	 * 108). Icon 3 sits at top 685 (720 / 1.05), left 608 (716.4 − 108).
	 */
	public void setThemeLayout()
	{
		int contentAreaHeight = contentArea.getHeight();
		int heightDifference = deviceHeight - contentAreaHeight;
		
		double deviceAspectRatio = (double)deviceHeight / (double)deviceWidth;
		int icon1w = themeIcon01.getBackground().getIntrinsicWidth();
		int icon1h = themeIcon01.getBackground().getIntrinsicHeight();
		int icon1Width = (int) (deviceWidth * 0.15);
		double drawableAspectRatio = (double)icon1h / (double)icon1w;
		int icon1Height = (int) ((double)icon1Width * drawableAspectRatio);
		RelativeLayout.LayoutParams themeIcon01Params = new RelativeLayout.LayoutParams(icon1Width,icon1Height);
		int top = (int) ((double)deviceWidth / 0.75);
		int left = (int) ((double)deviceWidth * 0.18) - icon1Width;
		themeIcon01Params.topMargin = top;
		themeIcon01Params.leftMargin = left;
		themeIcon01.setLayoutParams(themeIcon01Params);
		
		
		int icon2w = themeIcon02.getBackground().getIntrinsicWidth();
		int icon2h = themeIcon02.getBackground().getIntrinsicHeight();
		int icon2Width = (int) (deviceWidth * 0.15);
		drawableAspectRatio = (double)icon2h / (double)icon2w;
		int icon2Height = (int) ((double)icon2Width * drawableAspectRatio);
		RelativeLayout.LayoutParams themeIcon02Params = new RelativeLayout.LayoutParams(icon2Width,icon2Height);
		top = (int) ((double)deviceWidth / 0.75);
		// The three widths come from the same formula and are equal, so subtracting icon1Width
		// gives the same offset as each icon's own width.
		left = (int) ((double)deviceWidth * 0.98 - icon1Width);
		themeIcon02Params.topMargin = top;
		themeIcon02Params.leftMargin = left;
		themeIcon02.setLayoutParams(themeIcon02Params);
		
		int icon3w = themeIcon03.getBackground().getIntrinsicWidth();
		int icon3h = themeIcon03.getBackground().getIntrinsicHeight();
		int icon3Width = (int) (deviceWidth * 0.15);
		drawableAspectRatio = (double)icon3h / (double)icon3w;
		int icon3Height = (int) ((double)icon3Width * drawableAspectRatio);
		RelativeLayout.LayoutParams themeIcon03Params = new RelativeLayout.LayoutParams(icon3Width,icon3Height);
		top = (int) ((double)deviceWidth / 1.05);
		left = (int) ((double)deviceWidth * 0.995 - icon1Width);
		themeIcon03Params.topMargin = top;
		themeIcon03Params.leftMargin = left;

		themeIcon03.setLayoutParams(themeIcon03Params);
		
		
	}
	
	

	/**
	 * Only theme 1 gets a colour other than black. The result is both stored in textColor and
	 * returned, and theme is refreshed as a side effect.
	 */
	private int setButtonTextColor() {
		theme = getCurrentTheme();

		switch (theme) {
		case 0:
			textColor = Color.BLACK;
			break;
		case 1:
			textColor = Constants.HOLIDAY_COLOR;
		break;
		case 2:
			textColor = Color.BLACK;
			break;
		case 3:
			textColor = Color.BLACK;
			break;
		case 4:
			textColor = Color.BLACK;
			break;
		default:
			textColor = Color.BLACK;
			break;
		}

		return textColor;
	}

	/**
	 * The loop reads the language once per passed view, but the body sets a fixed group of labels,
	 * so the result is the same for any list given.
	 */
	private void setLocalizedFonts(TextView... views) {
		for (TextView text : views) {
			int language = getLanguage();

			if ((language == 13)
					|| (language == 14)) {
				pantry_tv.setTypeface(helvetica);
				translator_tv.setTypeface(helvetica);
				furbulator_tv.setTypeface(ptSans6);
				music_tv.setTypeface(ptSans6);
				settings_tv.setTypeface(ptSans6);
				learnmore_tv.setTypeface(ptSans6);
				video_tv.setTypeface(ptSans6);
				shleep_tv.setTypeface(ptSans6);
			}
		}
	}

	/**
	 * Multiplies each label's current pixel size by the factor of the first typeface it matches.
	 * Matching is against the instances loaded in onCreate, so helvetica labels are left alone.
	 * Calling it twice on a label compounds the factor.
	 */
	private void setFontFudgeFactor(TextView... views) {
		for (TextView tv : views) {
			if (tv.getTypeface().equals(populaire))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * POPULAIRE_FUDGE));
			else if (tv.getTypeface().equals(ptSans6))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * PTSANS_FUDGE));
			else if (tv.getTypeface().equals(killernuts))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * KILLERNUTS_FUDGE));
			else if (tv.getTypeface().equals(killernuts3D))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * KILLERNUTS3D_FUDGE));
			else if (tv.getTypeface().equals(strangelove))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * STRANGELOVE_FUDGE));
			else if (tv.getTypeface().equals(shababa))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tv.getTextSize() * SHABABA_FUDGE));

		}
	}

	/**
	 * Clears the drawable callback, which holds a reference back to the view, then recycles the
	 * bitmap of a bitmap background. It recurses into each child before removeAllViews detaches
	 * them, so every subtree is stripped before it is dropped.
	 */
	@Override
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);

			Drawable d = view.getBackground();
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap b = bd.getBitmap();
				// Skips bitmaps already recycled, so the same bitmap reached from two views is
				// recycled only once.
				if (b != null && b.isRecycled() == false)
					b.recycle();
			}
		}
		// Leaf views stop here after their own background has been handled.
		if (!(view instanceof ViewGroup)) {
			return;
		}
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			unbindDrawables(((ViewGroup) view).getChildAt(i));

		}
		((ViewGroup) view).removeAllViews();

	}
}
