/*
 * Shows one localised tip in white text over a background image, with a continue button below, on
 * a white screen locked to reverse portrait. onCreate builds these views in code inside the
 * layout's root view. It also reads the language index from the "global" preferences and fills
 * localizedText from two string arrays. Text, fonts and positions are applied in
 * onWindowFocusChanged, once the window exists. Tapping the button plays the click sound, then
 * opens BoomPopup or Landing depending on the stored showBoom flag, and finishes this activity.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.HashMap;

/**
 * 
 * This class displays a theme tip to the user, then sends the user to
 * BoomPopup.java or Landing.java
 * 
 */
public class ThemeTips extends Activity implements View.OnClickListener {

	/**
	 * The tag takes AppTips' simple name, so log lines from this activity appear under that name.
	 */
	public static final String TAG = AppTips.class.getSimpleName();

	RelativeLayout parentLayout;
	RelativeLayout themeTipsLayout;
	ImageView themeTipsImage;
	Button themeTipsButton;
	Typeface populaire;
	private Typeface helvetica;
	TextView themeTipsText;
	Button continueApptips;
	/**
	 * Maps keys such as LANDING_THEMETIP_TEXT to text in the chosen language. populateHash fills
	 * it during onCreate.
	 */
	HashMap<String, String> localizedText;
	int tipHeight; 
	DisplayMetrics metrics;
	int deviceHeight;
	int deviceWidth;
	/**
	 * Set in onCreate, but the tap handler reads the preference again instead of using this field.
	 */
	private boolean showBoom;
	private int language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themetips_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		//get height and width of device
		metrics = getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;

		populaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		parentLayout = (RelativeLayout)findViewById(R.id.themeTipsLayout);
		themeTipsLayout = new RelativeLayout(this);
		// The views are added in the order image, text, button, so the text draws over the image
		// and the button draws over both.
		parentLayout.addView(themeTipsLayout);
		themeTipsImage = new ImageView(this);
		themeTipsLayout.addView(themeTipsImage);
		themeTipsText = new TextView(this);
		themeTipsLayout.addView(themeTipsText);
		themeTipsButton = new Button(this);
		themeTipsLayout.addView(themeTipsButton);
		themeTipsButton.setOnClickListener(this);
		// Makes the inner layout fill the whole root view.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		themeTipsLayout.setLayoutParams(lParams);

		//sets Helvetica font for BOLD text
		helvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");

		//localization logic
		localizedText = new HashMap<String, String>(); 
		// Must run before setThemeTipsLayout, which reads its strings from localizedText.
		language = getLanguage();
		loadLocalizedMenu(language);

		themeTipsImage.setBackgroundResource(R.drawable.theme_tips_bg);
		themeTipsButton.setBackgroundResource(R.drawable.app_tips_button);
		themeTipsLayout.setBackgroundColor(Color.WHITE);
		
		SharedPreferences settings = getSharedPreferences("global", 
				MODE_PRIVATE); 
		showBoom = settings.getBoolean("showBoom",false);
	}

	@Override
	protected void onDestroy() {
		// The drawables are detached before the fields are nulled. unbindDrawables then walks
		// whatever remains under the root and removes every child view.
		themeTipsImage.setImageDrawable(null);
		themeTipsImage = null;
		themeTipsLayout.setBackgroundDrawable(null);
		themeTipsLayout = null;
		themeTipsButton.setBackgroundDrawable(null);
		themeTipsButton = null;
		unbindDrawables(findViewById(R.id.themeTipsLayout));
		super.onDestroy();
	}

	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			// Clearing the callback detaches the drawable from the view it belonged to.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews runs; removing them first would make
			// getChildCount return 0 and skip them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The layout is skipped once the activity is finishing, for example after callIntent.
		// Otherwise it is redone on every focus change, whether focus is gained or lost.
		if (!isFinishing()) {
			setThemeTipsLayout();
		}
	}

	private void setThemeTipsLayout() {
		//element positioning on render
		themeTipsButton.setTypeface(helvetica, Typeface.BOLD);
		themeTipsText.setTypeface(helvetica, Typeface.BOLD);

		DisplayUtil.placeItem(themeTipsImage, themeTipsLayout, 0.5, 0.35, 0.9, 0.5, this);
		// The text is placed against themeTipsImage rather than the outer layout, so the image is
		// placed first.
		DisplayUtil.placeItem(themeTipsText, themeTipsImage, 0.5, 0.5, 0.7, 0.4, this);
		DisplayUtil.autoFitText(themeTipsText);
		themeTipsText.setGravity(Gravity.CENTER);
		themeTipsText.setTextColor(Color.WHITE);
		themeTipsText.setSingleLine(false);
		themeTipsText.setText(localizedText.get("LANDING_THEMETIP_TEXT"));
		themeTipsButton.setGravity(Gravity.CENTER);
		themeTipsButton.setText(localizedText.get("GLOBAL_CONTINUE_BTN"));
		themeTipsButton.setTextColor(Color.WHITE);

		DisplayUtil.placeItem(themeTipsButton, themeTipsLayout, 0.5, 0.835, 0.375, -1, this);
		DisplayUtil.autoFitText(themeTipsText);
		// getHeight reads the button's height from the last layout pass, and the text is 17.5% of
		// it, so a 160-pixel button gets 0.175*160 = 28 px text.
		themeTipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				themeTipsButton.getHeight() * 0.175f);
		themeTipsButton.setTypeface(helvetica, Typeface.BOLD);

	}

	public void callIntent(Intent intent){
		//start the next activity without a transition animation
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}

	/**
	 * This method loads current language preference from shared preferences
	 * 
	 * @return the stored language index, 0 if none is found
	 */
	public int getLanguage() {
		//this code snippet loads the current language from shared preferences
		SharedPreferences mGlobalPrefs = getSharedPreferences("global", 
				Activity.MODE_PRIVATE);
		// The default of 0 selects English in loadLocalizedMenu.
		int lang = 0;
		if (mGlobalPrefs != null) {
			lang = mGlobalPrefs.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}

	/**
	 * This method loads text from string array resources into a hash map
	 * for use in this activity. The first string array ( String[] ) contains
	 * button names, while the second string array contains text specific to
	 * this activity
	 * 
	 * @param lang
	 */
	public void loadLocalizedMenu(int lang) {

		String[] buttons;
		String[] content;

		Logger.log(TAG, "language is: " + lang);

		// Indexes 0 to 16 each select a matching pair of button and content arrays. Any other
		// index falls back to the English arrays, the same as 0.
		switch (lang) {

		case 0:
			Log.i(TAG, "language loaded is english:");
			buttons = getResources().getStringArray(R.array.global_buttons_en);
			content = getResources().getStringArray(R.array.landing_en);

			break;

		case 1:
			Log.i(TAG, "language loaded is french:");
			buttons = getResources().getStringArray(R.array.global_buttons_fr);
			content = getResources().getStringArray(R.array.landing_fr);

			break;

		case 2:
			Log.i(TAG, "language loaded is mandarin:");
			buttons = getResources().getStringArray(R.array.global_buttons_cn);
			content = getResources().getStringArray(R.array.landing_cn);

			break;

		case 3:
			Log.i(TAG, "language loaded is Japanese:");
			content = getResources().getStringArray(R.array.landing_ja);
			buttons = getResources().getStringArray(R.array.global_buttons_ja);

			break;

		case 4:
			Log.i(TAG, "language loaded is spanish:");
			content = getResources().getStringArray(R.array.landing_es);
			buttons = getResources().getStringArray(R.array.global_buttons_es);

			break;

		case 5:
			Log.i(TAG, "language loaded is German:");
			content = getResources().getStringArray(R.array.landing_de);
			buttons = getResources().getStringArray(R.array.global_buttons_de);

			break;

		case 6:
			Log.i(TAG, "language loaded is Dutch:");
			content = getResources().getStringArray(R.array.landing_nl);
			buttons = getResources().getStringArray(R.array.global_buttons_nl);

			break;

		case 7:
			Log.i(TAG, "language loaded is Russian:");
			content = getResources().getStringArray(R.array.landing_ru);
			buttons = getResources().getStringArray(R.array.global_buttons_ru);

			break;

		case 8:
			Log.i(TAG, "language loaded is Korean:");
			content = getResources().getStringArray(R.array.landing_ko);
			buttons = getResources().getStringArray(R.array.global_buttons_ko);

			break;

		case 9:
			Log.i(TAG, "language loaded is Danish:");
			content = getResources().getStringArray(R.array.landing_da);
			buttons = getResources().getStringArray(R.array.global_buttons_da);

			break;

		case 10:
			Log.i(TAG, "language loaded is Finnish:");
			content = getResources().getStringArray(R.array.landing_fi);
			buttons = getResources().getStringArray(R.array.global_buttons_fi);

			break;


		case 11:
			Log.i(TAG, "language loaded is Norwegian:");
			buttons = getResources().getStringArray(R.array.global_buttons_nb);
			content = getResources().getStringArray(R.array.landing_nb);

			break;

		case 12:
			Log.i(TAG, "language loaded is Swedish:");
			content = getResources().getStringArray(R.array.landing_sv);
			buttons = getResources().getStringArray(R.array.global_buttons_sv);

			break;

		case 13:
			Log.i(TAG, "language loaded is Polish:");
			content = getResources().getStringArray(R.array.landing_pl);
			buttons = getResources().getStringArray(R.array.global_buttons_pl);

			break;

		case 14:
			Log.i(TAG, "language loaded is Turkish:");
			content = getResources().getStringArray(R.array.landing_tr);
			buttons = getResources().getStringArray(R.array.global_buttons_tr);

			break;

		case 15:
			Log.i(TAG, "language loaded is Portuguese:");
			content = getResources().getStringArray(R.array.landing_pt);
			buttons = getResources().getStringArray(R.array.global_buttons_pt);

			break;

		case 16:
			Log.i(TAG, "language loaded is Italian:");
			content = getResources().getStringArray(R.array.landing_it);
			buttons = getResources().getStringArray(R.array.global_buttons_it);

			break;

		default:
			Log.i(TAG, "language loaded is Default (English):");
			content = getResources().getStringArray(R.array.landing_en);
			buttons = getResources().getStringArray(R.array.global_buttons_en);

		}

		Logger.log(TAG, "localized content length is: " + buttons.length);
		// Button strings are added first, so a content entry with the same key replaces the
		// button's value.
		for (int i = 0; i < buttons.length; i++) {
			populateHash(buttons[i]);
		} 
		for (int j = 0; j < content.length; j++) {
			populateHash(content[j]);
		}
		Logger.log(TAG, "exiting loadLocalizedMenu()");

	}

	private void populateHash(String localizationTextString) {

		Logger.log(TAG, "entry is: " + localizationTextString);

		// Each entry has the form KEY|Value. An entry ending in '|' has no value and is not added
		// to the map.
		if (localizationTextString.charAt(localizationTextString.length() - 1) == '|') {
			//entries without a value are skipped
		} else {
			// The pipe is escaped because split takes a regular expression. Only the first two
			// pieces are used, so "A|b|c" maps A to b.
			String[] tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.play(SoundPlayer.click);
		
		callIntentBoomPopupOrLanding();
	}

	void callIntentBoomPopupOrLanding(){
		SharedPreferences settings = getSharedPreferences("global", 
				MODE_PRIVATE); 
		// Reads the flag at tap time, so a value changed after onCreate still takes effect.
		boolean m_showBoom = settings.getBoolean("showBoom",false);
		if (m_showBoom)	{
			Intent intentBoom = new Intent(this, BoomPopup.class);
			callIntent(intentBoom);
		}
		else{
			Intent intentLanding = new Intent(this, Landing.class);
			callIntent(intentLanding);
		}
	}
}
