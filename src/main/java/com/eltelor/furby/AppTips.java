/*
 * Shows a localized tips screen before the app moves on. onCreate builds a full-size
 * RelativeLayout holding a title, three tip texts and a continue button inside the container from
 * apptips_layout, then fills the localizedText map from string-array resources chosen by the
 * language index saved in the "global" preferences. Styling, text and placement are done later, in
 * onWindowFocusChanged, from that map. Both continue buttons, the one made in code and the one
 * from the XML layout, share one click handler that plays a click sound and opens BoomPopup or
 * Landing, depending on the saved "showBoom" flag, then finishes this activity.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.HashMap;

/**
 * Performs the function of the splash screen with user feedback for a continue
 * button.
 * 
 * 
 */
public class AppTips extends Activity implements OnClickListener {
	public static final String TAG = AppTips.class.getSimpleName();
	/**
	 * parentLayout is the container from the XML layout; appTipsLayout is created in code and
	 * added to it, and every created view is placed inside appTipsLayout.
	 */
	RelativeLayout parentLayout, appTipsLayout;
	TextView appTipsTitle;
	TextView tipOne;
	TextView tipTwo;
	TextView tipThree;
	Button appTipsButton;
	/**
	 * The second continue button comes from the XML layout, not from code, and uses the same click
	 * handler as appTipsButton.
	 */
	Button continueApptips;
	
	Typeface populaire;
	int deviceWidth, deviceHeight;
	DisplayMetrics metrics;
	private int language;
	private Typeface helvetica;
	ImageView appTipsBg;
	int tipHeight;
	
	/**
	 * Maps localization keys such as GLOBAL_APPTIPS_TITLE to text in the current language; it is
	 * filled once in onCreate and read by setAppTipsLayout.
	 */
	HashMap<String,String> localizedText;
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apptips_layout);
		setRequestedOrientation(9);
		metrics = getResources().getDisplayMetrics();
		deviceWidth=metrics.widthPixels;
		deviceHeight=metrics.heightPixels;
		populaire= Typeface.createFromAsset(this.getAssets(),"fonts/Populaire.ttf");
		
		parentLayout = (RelativeLayout) findViewById(R.id.appTipsLayout);
		
		appTipsLayout= new RelativeLayout(this);
		parentLayout.addView(appTipsLayout);
		
		appTipsTitle= new TextView(this);
		appTipsLayout.addView(appTipsTitle);
		
		tipOne= new TextView(this);
		appTipsLayout.addView(tipOne);
		
		tipTwo= new TextView(this);
		appTipsLayout.addView(tipTwo);
		
		tipThree= new TextView(this);
		appTipsLayout.addView(tipThree);
		
		appTipsButton= new Button(this);
		appTipsLayout.addView(appTipsButton);
		appTipsButton.setOnClickListener(this);
		
		// MATCH_PARENT in both directions makes appTipsLayout cover the whole parent container, so
		// the placement values used later are measured against that full area.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.MATCH_PARENT,
    			RelativeLayout.LayoutParams.MATCH_PARENT
    			);
		appTipsLayout.setLayoutParams(params);
		
		
		
		helvetica = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueBold.ttf");
		
		
		continueApptips= (Button) findViewById(R.id.landing_apptips_button);
		continueApptips.setOnClickListener(this);

		
		appTipsBg=(ImageView) findViewById(R.id.appTipsBg);
		
		// The map must exist before loadLocalizedMenu runs, because populateHash writes every
		// parsed entry into it.
		localizedText=new HashMap<String,String>();
		language=getLanguage();
		Log.e(TAG, "language: " + language);
		loadLocalizedMenu(language);
		
		appTipsLayout.setBackgroundResource(R.drawable.apptips_bg);
		appTipsButton.setBackgroundResource(R.drawable.app_tips_button);
			
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Walks the whole view tree under the XML container, detaching background drawables and
		// removing children before the remaining references are dropped.
		unbindDrawables(findViewById(R.id.appTipsLayout));
		appTipsBg=null;
		appTipsLayout.setBackgroundDrawable(null);
		appTipsLayout=null;
		appTipsButton.setBackgroundDrawable(null);
		appTipsButton=null;
		super.onDestroy();
	}
	
	/**
	 * used to unbind all the drawables and free up memory
	 * @param view
	 */   
	public void unbindDrawables(View view) {
        // Clearing the callback detaches the background drawable from its view; children are
        // handled recursively before removeAllViews, so each nested view is reached before it is
        // detached.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e(TAG, "onWindowFocusChanged");
		// Skips layout while the activity is finishing, for example after callIntent has called
		// finish and focus changes as the screen leaves.
		if(isFinishing()) {
			Log.e(TAG, "onWindowFocusChanged - return");
			return;
		}
		// This runs on every focus change, gained or lost, so the styling and placement below are
		// reapplied each time.
		setAppTipsLayout();
	}

	/**
	 * Apptips layout setup
	 */
	private void setAppTipsLayout(){
		
		
		appTipsButton.setTypeface(helvetica, Typeface.BOLD);
		appTipsTitle.setTypeface(populaire);
		tipOne.setTypeface(helvetica, Typeface.BOLD);
		tipTwo.setTypeface(helvetica, Typeface.BOLD);
		tipThree.setTypeface(helvetica, Typeface.BOLD);
		
		appTipsTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		appTipsTitle.setTextColor(Color.WHITE);
		appTipsTitle.setSingleLine(true);
		appTipsTitle.setText(localizedText.get("GLOBAL_APPTIPS_TITLE"));
		// The title is kept on one line and autoFitText is applied to it at the end; the three
		// tips allow up to three lines each and step down the screen in the second placement
		// value: .315, .44 and .58.
		DisplayUtil.placeItem(appTipsTitle, appTipsLayout, .5, .10, .45, .075, this);
		
		tipOne.setGravity(Gravity.CENTER_VERTICAL);
		tipOne.setTextColor(Color.WHITE);
		tipOne.setSingleLine(false);
		tipOne.setMaxLines(3);
		tipOne.setText(localizedText.get("GLOBAL_APPTIPS_TEXT1"));
		DisplayUtil.placeItem(tipOne, appTipsLayout, .60, .315, .675, .075, this);
		
		tipTwo.setGravity(Gravity.CENTER_VERTICAL);
		tipTwo.setTextColor(Color.WHITE);
		tipTwo.setSingleLine(false);
		tipTwo.setMaxLines(3);
		tipTwo.setText(localizedText.get("GLOBAL_APPTIPS_TEXT2"));
		DisplayUtil.placeItem(tipTwo, appTipsLayout, .60, .44, .675, .075, this);
		
		tipThree.setGravity(Gravity.CENTER_VERTICAL);
		tipThree.setTextColor(Color.WHITE);
		tipThree.setSingleLine(false);
		tipThree.setMaxLines(3);
		tipThree.setText(localizedText.get("GLOBAL_APPTIPS_TEXT3"));
		DisplayUtil.placeItem(tipThree, appTipsLayout, .60, .58, .66, .075, this);
		
		appTipsButton.setGravity(Gravity.CENTER);
		appTipsButton.setText(localizedText.get("GLOBAL_CONTINUE_BTN"));
		appTipsButton.setTextColor(Color.WHITE);
		DisplayUtil.placeItem(appTipsButton, appTipsLayout, .50, .835, .375,-1,this);
		
		// Tip text sizes are handled together by DisplayUtil.setMinTextSize, while the button text
		// is sized from the button's current height.
		DisplayUtil.setMinTextSize(tipOne, tipTwo, tipThree);
		// Text size is given in pixels as 17.5% of the button height, for example a 160 px tall
		// button gets 28 px text; this reads the height after placeItem has run.
		appTipsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,appTipsButton.getHeight()*0.175f);
		appTipsButton.setTypeface(helvetica,Typeface.BOLD);
		DisplayUtil.autoFitText(appTipsTitle);
	}
	
	/**
	 * Starts the given activity without animation and finishes this one.
	 * @param intent
	 */
	public void callIntent(Intent intent) {
		// NO_ANIMATION together with overridePendingTransition(0, 0) switches screens without a
		// transition, and finish removes this screen, so Back does not return to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	/**
	 * Returns int language from the global shared preferences
	 * @return
	 */   
	
	public int getLanguage(){
		// Mode 0 is MODE_PRIVATE; if no "lang" value was saved, the index defaults to 0, which
		// loadLocalizedMenu treats as English.
		SharedPreferences appData = getSharedPreferences("global", 0);
		int lang=0;
		if (appData != null)
		{
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		}
		else
		{
			Log.e(TAG, "shared preferences cannot be found!");
		}
	return lang;	
	}
	
	/**
	 * Pull properly localized content for the page.
	 * 
	 * @param language
	 */
	public void loadLocalizedMenu(int language) {
		Logger.log(TAG, "language is: " + language);
		String[] tempArray2 = null, tempArray3;
		// Each index from 0 to 16 selects a pair of arrays: apptips_xx for the tip texts and
		// global_buttons_xx for the shared button labels; any other value falls back to English.
		switch (language) {

		case 0:
			// english
			Log.i(TAG, "language loaded is english:");
			tempArray2 = getResources().getStringArray(R.array.apptips_en);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_en);
			break;
		case 1:
			// french
			Log.i(TAG, "language loaded is french:");
			tempArray2 = getResources().getStringArray(R.array.apptips_fr);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_fr);
			break;
		case 2:
			// mandarin
			Log.i(TAG, "language loaded is mandarin:");
			tempArray2 = getResources().getStringArray(R.array.apptips_cn);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_cn);
			break;
		case 3:
			// japanese
			Log.i(TAG, "language loaded is Japanese:");
			tempArray2 = getResources().getStringArray(R.array.apptips_ja);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_ja);
			break;
		case 4:
			// espanol
			Log.i(TAG, "language loaded is spanish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_es);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_es);
			break;
		case 5:
			// deutsch
			Log.i(TAG, "language loaded is German:");
			tempArray2 = getResources().getStringArray(R.array.apptips_de);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_de);
			break;
		case 6:
			// dutch
			Log.i(TAG, "language loaded is Dutch:");
			tempArray2 = getResources().getStringArray(R.array.apptips_nl);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_nl);
			break;
		case 7:
			// russian
			Log.i(TAG, "language loaded is Russian:");
			tempArray2 = getResources().getStringArray(R.array.apptips_ru);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_ru);
			break;
		case 8:
			// korean
			Log.i(TAG, "language loaded is Korean:");
			tempArray2 = getResources().getStringArray(R.array.apptips_ko);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_ko);
			break;
		case 9:
			// danish
			Log.i(TAG, "language loaded is Danish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_da);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_da);
			break;
		case 10:
			// finnish
			Log.i(TAG, "language loaded is Finnish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_fi);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_fi);
			break;
		case 11:
			// norwegian
			Log.i(TAG, "language loaded is Norwegian:");
			tempArray3 = getResources().getStringArray(R.array.global_buttons_nb);
			tempArray2 = getResources().getStringArray(R.array.apptips_nb);
			break;
		case 12:
			// swedish
			Log.i(TAG, "language loaded is Swedish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_sv);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_sv);
			break;
		case 13:
			// polish
			Log.i(TAG, "language loaded is Polish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_pl);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_pl);
			break;
		case 14:
			// Turkish
			Log.i(TAG, "language loaded is Turkish:");
			tempArray2 = getResources().getStringArray(R.array.apptips_tr);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_tr);
			break;
		case 15:
			// Portuguese
			Log.i(TAG, "language loaded is Portuguese:");
			tempArray2 = getResources().getStringArray(R.array.apptips_pt);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_pt);
			break;
		case 16:
			// itialian
			Log.i(TAG, "language loaded is Italian:");
			tempArray2 = getResources().getStringArray(R.array.apptips_it);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_it);
			break;

		default:
			// english
			Log.i(TAG, "language loaded is Default (English):");
			tempArray2 = getResources().getStringArray(R.array.apptips_en);
			tempArray3 = getResources()
					.getStringArray(R.array.global_buttons_en);
			break;
		}
		Logger.log(TAG, "localized content length is: " + tempArray3.length);

		// Button strings are loaded before the tip strings; because put overwrites, a key found in
		// both arrays ends up with the tip array's value.
		for (int i = 0; i < tempArray3.length; i++) {
			populateHash(tempArray3[i]);
		}
		
		for (int i = 0; i < tempArray2.length; i++) {
			populateHash(tempArray2[i]);
		}
		
		Logger.log(TAG, "exiting loadLocalizedMenu()");
	}
	
	/**
	 * organizes entry of localization strings by breaking into sections by the '|'
	 * 
	 * @param localizationTextString
	 */   
	private void populateHash(String localizationTextString) {
		Logger.log(TAG, "entry is: " + localizationTextString);
		// An entry ending in '|' is skipped as a comment or blank line, so "KEY|Text|" is dropped
		// entirely, not stored.
		if(localizationTextString.charAt(localizationTextString.length()-1)=='|') {
			//this is a comment or blank line in the localization file... we don't care.
		} else {
			// The pipe is escaped because split takes a regular expression;
			// "GLOBAL_CONTINUE_BTN|Continue" stores key GLOBAL_CONTINUE_BTN with value Continue,
			// and any fields after the second are ignored.
			String[] tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
			Log.e(TAG, "tempLine[]: " + tempLine[0] + ", " + tempLine[1]);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Both the created button and the XML button land here, so any click on either one leaves
		// this screen.
		SoundPlayer.play(SoundPlayer.click);
		callIntentBoomPopupOrLanding();
	}
	
	/**
	 * Call intent to boomPopupActivity or Landing activity based on boolean value stored in global prefernces
	 */
	void callIntentBoomPopupOrLanding() {
		SharedPreferences appData = getSharedPreferences("global", 0);
        // With no saved flag, showBoom is false and the user goes to Landing; BoomPopup opens only
        // when the flag was stored as true.
        boolean showBoom=appData.getBoolean("showBoom", false);
        if(showBoom)
        	callIntent(new Intent(this,BoomPopup.class));
        else
        	callIntent(new Intent(this,Landing.class)); 
	}
}
