/*
 * Shows a screen fixed in reverse-portrait orientation, with an image, three single-line texts and
 * a continue button, all in the user's saved language. onCreate builds these views in code inside
 * the root from upsidedown_layout. It then reads the language index from shared preferences and
 * fills localizedText from two string arrays. setThemeTipsLayout reads that map and sizes and
 * places the views, and it runs only from the window-focus callback, so the map is always filled
 * first. The button plays a click and replaces this activity with PrivacyPolicy when the language
 * is 0, or with AppTips otherwise; onDestroy releases drawables and detaches the views.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.HashMap;

public class UpsideDownTips extends Activity implements OnClickListener {
	
	/**
	 * Built from AppTips, so log lines from this activity carry AppTips' simple class name as
	 * their tag.
	 */
	public static final String TAG = AppTips.class.getSimpleName();	
	DisplayMetrics metrics;
	int deviceWidth;
	int deviceHeight;
	int tipHeight;
	private Typeface helvetica;
	/**
	 * Index read by getLanguage; 0 to 16 each select a resource pair in loadLocalizedMenu, and any
	 * other value falls back to the English arrays.
	 */
	private int language;
	Typeface populaire;
	RelativeLayout parentLayout;
	RelativeLayout upsideDownLayout;
	ImageView upsideDownImage;
	/**
	 * Maps a key to its localized string, filled by populateHash; a key seen twice keeps the value
	 * put last.
	 */
	HashMap<String, String> localizedText;
	Button continueApptips;
	ImageView upsideDownBg;
	TextView upsideDownText;
	TextView upsideDownText2;
	TextView upsideDownText3;
	Button upsideDownButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call has to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.upsidedown_layout);
		// Reverse portrait shows the screen rotated 180 degrees from normal portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		metrics = getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
		
		populaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		
		
		// The XML root only hosts a code-built RelativeLayout; children added below are drawn in
		// add order, so the image sits beneath the three texts and the button.
		parentLayout = (RelativeLayout)findViewById(R.id.upsideDownLayout);
		upsideDownLayout = new RelativeLayout(this);
		parentLayout.addView(upsideDownLayout);
		
		upsideDownImage = new ImageView(this);
		upsideDownLayout.addView(upsideDownImage);
		
		upsideDownText = new TextView(this);
		upsideDownLayout.addView(upsideDownText);
		
		upsideDownText2 = new TextView(this);
		upsideDownLayout.addView(upsideDownText2);
		
		upsideDownText3 = new TextView(this);
		upsideDownLayout.addView(upsideDownText3);
		
		upsideDownButton = new Button(this);
		upsideDownLayout.addView(upsideDownButton);		
		// Clicks are routed to this activity's onClick.
		upsideDownButton.setOnClickListener(this);
		
		android.widget.RelativeLayout.LayoutParams parms = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		upsideDownLayout.setLayoutParams(parms);
		
		
		helvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		localizedText = new HashMap<String, String>();
		// The language must be known before loadLocalizedMenu picks its arrays, and the map must
		// be full before the focus callback reads it.
		language = getLanguage();
		loadLocalizedMenu(language);
		
		upsideDownImage.setBackgroundResource(R.drawable.app_rotate_bg);
		upsideDownButton.setBackgroundResource(R.drawable.landing_upsidedown_button);
		upsideDownLayout.setBackgroundColor(Color.WHITE);
		
	}

	@Override
	protected void onDestroy() {
		// Clearing drawables on the held views lets the images go with the activity;
		// unbindDrawables then handles whatever is still attached under the XML root.
		upsideDownImage.setImageDrawable(null);
		upsideDownImage = null;
		
		upsideDownLayout.setBackgroundDrawable(null);
		upsideDownLayout = null;
		
		upsideDownButton.setBackgroundDrawable(null);
		upsideDownButton = null;
		
		unbindDrawables(findViewById(R.id.upsideDownLayout));
		super.onDestroy();
	}

	/**
	 * Walks the tree depth first: each background drops its callback so the drawable no longer
	 * refers to the view. Each group's children are visited before removeAllViews, since removing
	 * first would make getChildCount 0 and skip them.
	 */
	public void unbindDrawables(View view) {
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
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Layout is placed once the window has real dimensions
        if (!isFinishing()) {
            // Runs on every focus change, gained or lost, so the whole styling and placement pass
            // may repeat several times; each pass sets the same values again.
            setThemeTipsLayout();
        }
    }

	private void setThemeTipsLayout() {
		
		
		upsideDownButton.setTypeface(helvetica, Typeface.BOLD);
		upsideDownText.setTypeface(helvetica, Typeface.BOLD);
		upsideDownText2.setTypeface(helvetica, Typeface.BOLD);
		upsideDownText3.setTypeface(helvetica, Typeface.BOLD);
		
		upsideDownText.setGravity(Gravity.CENTER);
		upsideDownText.setTextColor(Color.WHITE);
		upsideDownText.setSingleLine(true);
		upsideDownText.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT1"));
		
		upsideDownText2.setGravity(Gravity.CENTER);
		upsideDownText2.setTextColor(Color.BLACK);
		upsideDownText2.setSingleLine(true);
		upsideDownText2.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT2"));
		
		upsideDownText3.setGravity(Gravity.CENTER);
		upsideDownText3.setTextColor(Color.WHITE);
		upsideDownText3.setSingleLine(true);
		upsideDownText3.setText(localizedText.get("GLOBAL_APP_ROTATE_TEXT3"));
		
		// The three texts are placed against upsideDownImage rather than the layout, and they
		// differ only in the second value, which steps by .11 (.415, .525, .635) to stack them
		// evenly.
		DisplayUtil.placeItem(upsideDownImage, upsideDownLayout, .5, .35, .9, .5, this);
		DisplayUtil.placeItem(upsideDownText, upsideDownImage, .5, .415, .7, .1, this);
		DisplayUtil.placeItem(upsideDownText2, upsideDownImage, .5, .525, .7, .1, this);
		DisplayUtil.placeItem(upsideDownText3, upsideDownImage, .5, .635, .7, .1, this);
		upsideDownButton.setGravity(Gravity.CENTER);
		upsideDownButton.setText(localizedText.get("GLOBAL_CONTINUE_BTN"));
		upsideDownButton.setTextColor(Color.WHITE);
		DisplayUtil.placeItem(upsideDownButton, upsideDownLayout, .5, .835, .375, -1, this);
		// Text size is 17.5% of the button height in pixels, as reported by the most recent layout
		// pass; a 200 px button gets 35 px text.
		upsideDownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, upsideDownButton.getHeight() * .175f);
		upsideDownButton.setTypeface(helvetica, Typeface.BOLD);
		
		
		DisplayUtil.setMinTextSize(upsideDownText, upsideDownText2, upsideDownText3);
		
		
	}

	/**
	 * Basic call to new activity
	 * @param intent
	 */
	public void callIntent(Intent intent) {
	    // setFlags replaces any flags already on the intent; the no-animation flag plus
	    // overridePendingTransition(0, 0) suppress the transition, and finish removes this screen
	    // so back does not return to it.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(intent);
		overridePendingTransition( 0, 0);
	    finish();
	}
	
	/**
	 * Overloaded to allow for passing calling activity so correct process
	 * can be called when the next activity returns the user back to this activity
	 * @param intent
	 * @param callingActivity
	 */
	public void callIntent(Intent intent, String callingActivity) {
	    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    // The next activity can read this extra to know which screen sent the user.
	    intent.putExtra("callingActivity", callingActivity);
	    startActivity(intent);
		overridePendingTransition( 0, 0);
	    finish();
	}
	
	/**
	 * Retrieves shared preferences file and checks if it exists.  If it does
	 * the script will retrieve the user's last set language, otherwise
	 * English (0) is used.
	 * 
	 * @return - integer of user's last set language.
	 */
	public int getLanguage() {
		SharedPreferences prefs;
		// Stays 0 unless preferences are found; getInt also returns 0 when the "lang" key was
		// never stored.
		int lang = 0;
		prefs = getSharedPreferences("global",
                Context.MODE_PRIVATE);
		if(prefs != null){
			lang = prefs.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		}
		else {
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}

	/**
	 * Loads menu localized strings depending on passed in language.
	 * Looks up array of values from strings.xml and populates the
	 * localized text HashMap with keys/values
	 * 
	 * @param language - integer which represents language setting
	 */
	public void loadLocalizedMenu(int language) {
		String[] globalButton;
		String[] loadingWidgetText;
		String keyValuePair;
		int i;
		Logger.log(TAG, "language is: " + language);
		// Each case picks a button array and a rotate-text array for one index; the order of the
		// two lookups within a case does not matter, since both are read before any use.
		switch(language) {
		case 0:
			Log.i(TAG, "language loaded is english:");			
			globalButton = getResources().getStringArray(R.array.global_buttons_en);
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_en);
			break;
		case 1:
			Log.i(TAG, "language loaded is french:");
			globalButton = getResources().getStringArray(R.array.global_buttons_fr);
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_fr);
			break;
		case 2:
			Log.i(TAG, "language loaded is mandarin:");
			globalButton = getResources().getStringArray(R.array.global_buttons_cn);
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_cn);
			break;
		case 3:
			Log.i(TAG, "language loaded is Japanese:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_ja);
			globalButton = getResources().getStringArray(R.array.global_buttons_ja);
			break;
		case 4:
			Log.i(TAG, "language loaded is spanish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_es);
			globalButton = getResources().getStringArray(R.array.global_buttons_es);
			break;
		case 5:
			Log.i(TAG, "language loaded is German:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_de);
			globalButton = getResources().getStringArray(R.array.global_buttons_de);
			break;
		case 6:
			Log.i(TAG, "language loaded is Dutch:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_nl);
			globalButton = getResources().getStringArray(R.array.global_buttons_nl);
			break;
		case 7:
			Log.i(TAG, "language loaded is Russian:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_ru);
			globalButton = getResources().getStringArray(R.array.global_buttons_ru);
			break;
		case 8:
			Log.i(TAG, "language loaded is Korean:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_ko);
			globalButton = getResources().getStringArray(R.array.global_buttons_ko);
			break;
		case 9:
			Log.i(TAG, "language loaded is Danish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_da);
			globalButton = getResources().getStringArray(R.array.global_buttons_da);
			break;
		case 10:
			Log.i(TAG, "language loaded is Finnish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_fi);
			globalButton = getResources().getStringArray(R.array.global_buttons_fi);
			break;
		case 11:
			Log.i(TAG, "language loaded is Norwegian:");	
			globalButton = getResources().getStringArray(R.array.global_buttons_nb);
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_nb);
			break;
		case 12:
			Log.i(TAG, "language loaded is Swedish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_sv);
			globalButton = getResources().getStringArray(R.array.global_buttons_sv);
			break;
		case 13:
			Log.i(TAG, "language loaded is Polish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_pl);
			globalButton = getResources().getStringArray(R.array.global_buttons_pl);
			break;
		case 14:
			Log.i(TAG, "language loaded is Turkish:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_tr);
			globalButton = getResources().getStringArray(R.array.global_buttons_tr);
			break;
		case 15:
			Log.i(TAG, "language loaded is Portuguese:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_pt);
			globalButton = getResources().getStringArray(R.array.global_buttons_pt);
			break;
		case 16:
			Log.i(TAG, "language loaded is Italian:");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_it);
			globalButton = getResources().getStringArray(R.array.global_buttons_it);
			break;
		default:
			Log.i(TAG, "language loaded is Default (English):");
			loadingWidgetText = getResources().getStringArray(R.array.app_rotate_en);
			globalButton = getResources().getStringArray(R.array.global_buttons_en);			
		}
		
		// Only the button array's length is logged, not the combined count.
		Logger.log(TAG, "localized content length is: " + globalButton.length);
		
		// Button strings go in first and rotate strings second, so a key present in both ends up
		// with the rotate array's value.
		for (i = 0; i < globalButton.length; i++) {
			keyValuePair = globalButton[i];
			populateHash(keyValuePair);
		}
		for (i = 0; i < loadingWidgetText.length; i++) {
			keyValuePair = loadingWidgetText[i];
			populateHash(keyValuePair);
		}
		
		Logger.log(TAG, "exiting loadLocalizedMenu()");
	}

	/**
	 * Takes localization text string array element and splits it into a 
	 * Key-Value pair string array based on the '|' character.  This array
	 * is then used to populate the local HashMap.
	 * 
	 * @param localizationTextString
	 */
	private void populateHash(String localizationTextString) {
		String[] tempLine;
		Logger.log(TAG, "entry is: " + localizationTextString);
		// if last character is not '|', continue to create pair
		if (localizationTextString.charAt(localizationTextString
				.length() - 1) != '|') {
			// The bar is escaped because split takes a regex in which '|' means alternation; for
			// "A|B|C" only A maps to B and C is ignored.
			tempLine = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}

	@Override
	public void onClick(View v) {
		
		SoundPlayer.play(SoundPlayer.click);
		// The language is read again from preferences rather than from the field, so the stored
		// value at click time decides the route: 0 goes to PrivacyPolicy tagged with "Landing",
		// anything else to AppTips without an extra, and both paths finish this activity.
		if(getLanguage() == 0)
			callIntent(new Intent(getApplicationContext(), PrivacyPolicy.class), "Landing");
		else
			callIntent(new Intent(getApplicationContext(), AppTips.class));	
		
	}
}
