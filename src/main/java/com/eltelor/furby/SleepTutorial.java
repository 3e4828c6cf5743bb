/*
 * Shows a one-screen tutorial before the Sleep activity. onCreate nests a RelativeLayout in the
 * inflated sleepTutorial root, adds a background image, two text views and a continue button to
 * it, loads fonts, and fills localizedText from two string arrays chosen by the stored language.
 * Each window focus change while not finishing styles and places these views through
 * setTutorialLayout. Clicking the button plays a click, hides and drops the views, and starts
 * Sleep with no transition, finishing this activity. The "global" preferences file is shared
 * state: it holds the "lang" int and the showSleepTutorial flag that setTutorialLayout sets to
 * false.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

public class SleepTutorial extends Activity implements View.OnClickListener {
	public static final String TAG = SleepTutorial.class.getSimpleName();
	RelativeLayout sleepTutorialLayout, parentLayout;
	DisplayMetrics metrics;
	int deviceWidth, deviceHeight;
	TextView sleepText, sleepText2;
	Button sleepButton, continueApptips;
	ImageView sleepImage, sleepBg;
	/**
	 * Set from the showSleepTutorial preference in onCreate, but onWindowFocusChanged assigns true
	 * before testing it.
	 */
	boolean showTutorial = true;
	int tipHeight;
	private int language;
	private Typeface helvetica;
	Typeface populaire;
	Typeface ptsans6;
	/**
	 * Maps keys such as LEARNMORE_SLEEP_1, LEARNMORE_SLEEP_2 and GLOBAL_CONTINUE_BTN to display
	 * text; filled by populateHash and read by setTutorialLayout.
	 */
	HashMap<String, String> localizedText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view must be set before findViewById below, or the sleepTutorial root would
		// not be found.
		setContentView(R.layout.sleep_tutorial_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		metrics = getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
		
		populaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		ptsans6 = Typeface.createFromAsset(getAssets(), "fonts/ptsans6.ttf");

		parentLayout = (RelativeLayout) this.findViewById(R.id.sleepTutorial);
		sleepTutorialLayout = new RelativeLayout(this);
		// Children of a RelativeLayout draw in the order added, so the image added first sits
		// behind the texts and the button.
		parentLayout.addView(sleepTutorialLayout);
		sleepImage = new ImageView(this);
		sleepTutorialLayout.addView(sleepImage);

		sleepText = new TextView(this);
		sleepTutorialLayout.addView(sleepText);
		sleepText2 = new TextView(this);
		sleepTutorialLayout.addView(sleepText2);
		sleepButton = new Button(this);
		sleepTutorialLayout.addView(sleepButton);
		sleepButton.setOnClickListener(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		sleepTutorialLayout.setLayoutParams(params);
		helvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		localizedText = new HashMap<String, String>();
		// The map must be filled here, before any focus change makes setTutorialLayout read from
		// it.
		language = getLanguage();
		loadLocalizedMenu(language);

		sleepImage.setBackgroundResource(R.drawable.shleep_tutorial_bg);
		sleepButton.setBackgroundResource(R.drawable.landing_upsidedown_button);
		sleepTutorialLayout.setBackgroundColor(0xffffffff);
		SharedPreferences appData = this.getSharedPreferences("global",
				Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		showTutorial = appData.getBoolean("showSleepTutorial", true);
	}
	@Override
	protected void onDestroy(){
		// onClick may already have set these fields to null, so each is checked before its
		// drawable is cleared.
		if (sleepImage != null){
			sleepImage.setImageDrawable(null);
			sleepImage = null;
		}
		if (sleepTutorialLayout != null){
			sleepTutorialLayout.setBackgroundDrawable(null);
			sleepTutorialLayout = null;
		}
		if (sleepButton != null){
			sleepButton.setBackgroundDrawable(null);
			sleepButton = null;
		}
		
		// sleepTutorialLayout is still a child of the inflated root even after its field is
		// nulled, so this walk reaches it and its views.
		unbindDrawables(this.findViewById(R.id.sleepTutorial));
		super.onDestroy();
	}

	/**
	 * Depth-first: each child is visited before its parent's removeAllViews, since removing first
	 * would make getChildCount zero and skip them.
	 */
	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// After callIntent has called finish, onClick has nulled the text views, so styling them
		// again here would fail; the check stops that.
		if (!isFinishing()) {
			// With the flag forced to true, each focus change runs setTutorialLayout, which also
			// rewrites the preference to false each time.
			showTutorial = true;
			if (showTutorial) {
				setTutorialLayout();
			} else {
				startShleepAnimation();
			}
		}
	}

	private void startShleepAnimation() {
		Intent startSleep;
		// Built on the application context; callIntent adds the flags and finishes this activity.
		startSleep = new Intent(this.getApplicationContext(), Sleep.class);
		callIntent(startSleep);

	}

	private void setTutorialLayout() {
		SharedPreferences appData = this.getSharedPreferences("global",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editData = appData.edit();
		// commit writes the flag to storage before returning, so onCreate reads false on the next
		// launch.
		editData.putBoolean("showSleepTutorial", false);
		editData.commit();

		sleepButton.setTypeface(helvetica, Typeface.BOLD);
		sleepText.setTypeface(populaire, Typeface.BOLD);
		sleepText2.setTypeface(populaire, Typeface.BOLD);
		
		// Languages 13 and 14 (Polish and Turkish in loadLocalizedMenu) swap the populaire font on
		// both texts for ptsans6.
		if (getLanguage() == 14 || getLanguage() == 13){
			sleepText.setTypeface(ptsans6, Typeface.BOLD);
			sleepText2.setTypeface(ptsans6, Typeface.BOLD);
		}

		sleepText.setGravity(Gravity.CENTER);
		sleepText.setTextColor(0xffffffff);
		// A key missing from the map gives null here.
		sleepText.setText(localizedText.get("LEARNMORE_SLEEP_1"));
		sleepText2.setGravity(Gravity.CENTER);
		sleepText2.setTextColor(0xffffffff);
		sleepText2.setText(localizedText.get("LEARNMORE_SLEEP_2"));
		sleepImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		sleepImage.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		DisplayUtil.placeItem(sleepText, sleepImage, (1.0 / 2.0), (2.0 / 5.0),
				(3.0 / 4.0), .2, this);
		DisplayUtil.placeItem(sleepText2, sleepImage, (1.0 / 2.0),
				(3.0 / 5.0), (3.0 / 4.0), .3, this);
		sleepButton.setGravity(Gravity.CENTER);
		sleepButton.setText(localizedText.get("GLOBAL_CONTINUE_BTN"));
		sleepButton.setTextColor(0xffffffff);
		DisplayUtil.placeItem(sleepButton, sleepTutorialLayout,
				(1.0 / 2.0), (.835), 0.375,-1, this);
		// Text size is 17.5% of the button's current pixel height; a 200 px button gets 35 px
		// text.
		sleepButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)sleepButton.getHeight()*.175f);
		sleepButton.setTypeface(helvetica,Typeface.BOLD);

		DisplayUtil.setMinTextSize(sleepText, sleepText2);
	}

	/**
	 * The NO_ANIMATION flag and the zero transition hide both the opening of the next activity and
	 * the closing of this one; finish takes this tutorial off the back stack, so Back does not
	 * return to it.
	 */
	public void callIntent(Intent i) {
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	public void callIntent(Intent i, String caller) {
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Same as the one-argument form, but also passes the caller's name under the
		// "callingActivity" extra.
		i.putExtra("callingActivity", caller);
		startActivity(i);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Returns the stored "lang" int, or 0 when it is absent, which loadLocalizedMenu treats as
	 * English.
	 */
	public int getLanguage() {
		SharedPreferences appData = this.getSharedPreferences("global",
				Context.MODE_PRIVATE);
		int language;
		if (appData != null) {
			// if a value for LANG does not exist, then language == 0
			language = appData.getInt("lang", 0);
			Logger.log(TAG,"shared preferences exist. lang is: " + language);
		}

		else {
			Log.e(TAG,"shared preferences cannot be found!");
			language = 0;
		}
		return language;
	}

	public void loadLocalizedMenu(int lang) {
		Logger.log(TAG,"language is: " + lang);
		String[] globalArray;
		String[] menuArray;
		// Each case picks a matching pair of global-button and learn-more-sleep arrays; any value
		// outside 0 to 16 falls to the English default.
		switch (lang) {
		case 0:
			Log.i(TAG,"language loaded is english:");
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_en);
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_en);
			break;
		case 1:
			Log.i(TAG,"language loaded is french:");
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_fr);
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_fr);
			break;
		case 2:
			Log.i(TAG,"language loaded is mandarin:");
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_cn);
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_cn);
			break;
		case 3:
			Log.i(TAG,"language loaded is Japanese:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_ja);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_ja);
			break;
		case 4:
			Log.i(TAG,"language loaded is spanish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_es);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_es);
			break;
		case 5:
			Log.i(TAG,"language loaded is German:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_de);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_de);
			break;
		case 6:
			Log.i(TAG,"language loaded is Dutch:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_nl);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_nl);
			break;
		case 7:
			Log.i(TAG,"language loaded is Russian:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_ru);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_ru);
			break;
		case 8:
			Log.i(TAG,"language loaded is Korean:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_ko);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_ko);
			break;
		case 9:
			Log.i(TAG,"language loaded is Danish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_da);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_da);
			break;
		case 10:
			Log.i(TAG,"language loaded is Finnish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_fi);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_fi);
			break;
		case 11:
			Log.i(TAG,"language loaded is Norwegian:");
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_nb);
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_nb);
			break;
		case 12:
			Log.i(TAG,"language loaded is Swedish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_sv);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_sv);
			break;
		case 13:
			Log.i(TAG,"language loaded is Polish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_pl);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_pl);
			break;
		case 14:
			Log.i(TAG,"language loaded is Turkish:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_tr);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_tr);
			break;
		case 15:
			Log.i(TAG,"language loaded is Portuguese:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_pt);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_pt);
			break;
		case 16:
			Log.i(TAG,"language loaded is Italian:");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_it);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_it);
			break;
		default:
			Log.i(TAG,"language loaded is Default (English):");
			menuArray = this.getResources().getStringArray(
					R.array.learn_more_sleep_en);
			globalArray = this.getResources().getStringArray(
					R.array.global_buttons_en);
			break;

		}
		// Only the global array's length is logged, not the menu array's.
		Logger.log(TAG,"localized content length is: " + globalArray.length);
		// Global entries go in first, so a key found in both arrays ends up with the menu array's
		// text, since put overwrites.
		for (int i = 0; i < globalArray.length; i++) {
			populateHash(globalArray[i]);
		}
		for (int i = 0; i < menuArray.length; i++) {
			populateHash(menuArray[i]);
		}
		Logger.log(TAG,"exiting loadLocalizedMenu()");
	}

	private void populateHash(String localizationTextString) {
		Logger.log(TAG,"entry is: " + localizationTextString);
		// An entry ending in '|' is skipped: split drops trailing empty strings, so such an entry
		// gives a single element and tempLine[1] would be out of bounds.
		if (!(localizationTextString.charAt(localizationTextString.length() - 1) == '|')) {
			// The pipe is escaped because split takes a regex; "GLOBAL_CONTINUE_BTN|Continue"
			// gives key GLOBAL_CONTINUE_BTN and value Continue, and any text after a second pipe
			// is dropped.
			String[] tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

	@Override
	public void onClick(View v) {
		// A second click after finish would reach the fields nulled below, so it returns early.
		if (isFinishing()) {
			return;
		}
		SoundPlayer.play(SoundPlayer.click);
		sleepText.setVisibility(View.GONE);
		sleepText2.setVisibility(View.GONE);
		sleepImage.setVisibility(View.GONE);
		// Once nulled, onDestroy's null checks skip these views, and only unbindDrawables still
		// reaches them through the layout tree.
		sleepText = null;
		sleepText2 = null;
		sleepImage.setBackgroundDrawable(null);
		sleepImage = null;
		sleepButton.setBackgroundDrawable(null);
		sleepButton = null;
		// Starts Sleep and finishes this activity through callIntent.
		startShleepAnimation();
	}
	
}
