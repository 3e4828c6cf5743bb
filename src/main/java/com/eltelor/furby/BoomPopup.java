/*
 * Shows a full-screen promotional popup in reverse portrait: onCreate builds the views, loads
 * localized strings into localizedText, and picks one of three backgrounds by comparing today's
 * date against two fixed boundaries, which also decides whether a transparent link button is
 * shown. setBoomLayout positions the buttons whenever window focus changes. onClick either leaves
 * for Landing through callIntent or opens a store page. onCreate records in the shared "global"
 * preferences that the popup was shown, and onDestroy releases drawables and empties the view
 * tree.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BoomPopup extends Activity implements OnClickListener {
	public static final String TAG = AppTips.class.getSimpleName();
	boolean displayOldBoomImage = false;
	/**
	 * Assigned with setId in onCreate and matched in onClick, so the two ids must stay distinct.
	 */
	final int BOOM_BUTTON_ID = 1;
	final int BOOM_LINK_BUTTON_ID = 2;
	/**
	 * Set by the date check in onCreate and read by setBoomLayout; false hides the link button.
	 */
	boolean enableBoomLink = false;
	
	DisplayMetrics metrics;
	RelativeLayout parentLayout;
	ImageView boomImage;
	ImageView boomX;
	Button boomButton;
	Button boomLinkButton;
	TextView boomText;
	RelativeLayout boomLayout;
	Button continueApptips;
	int deviceWidth;
	int deviceHeight;
	int tipHeight;
	private Typeface helvetica;
	private int language;
	/**
	 * Filled by populateHash from "key|value" resource entries.
	 */
	HashMap<String, String> localizedText;//Localized Translation Text
	int boomTextColor;
	int boomButtonColor;
	Typeface populaire;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.boom_popup_layout);
		// Locks the popup to upside-down portrait regardless of how the device is held.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		
		metrics = getResources().getDisplayMetrics();
		deviceWidth = metrics.widthPixels;
		deviceHeight = metrics.heightPixels;
		populaire = Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		parentLayout = (RelativeLayout)findViewById(R.id.boomPopupLayout); 
	    boomLayout = new RelativeLayout(this);
	    parentLayout.addView(boomLayout);
	    
	    boomImage = new ImageView(this);
	    boomLayout.addView(boomImage);
	    
	    boomText = new TextView(this);
	    boomLayout.addView(boomText);
	    
	    boomLinkButton = new Button(this); 
		boomLayout.addView(boomLinkButton);
		boomLinkButton.setOnClickListener(this);		
		boomLinkButton.setId(BOOM_LINK_BUTTON_ID);		
		
		boomX = new ImageView(this);
	    boomLayout.addView(boomX);
	    
	    boomButton = new Button(this); 
		boomLayout.addView(boomButton);
		boomButton.setOnClickListener(this);		
		boomButton.setId(BOOM_BUTTON_ID);		
		
		// Makes boomLayout fill its parent so the date-chosen background covers the whole popup.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); 
		boomLayout.setLayoutParams(rlp);
		
		//load the helvetica font
		helvetica = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");

		// The map must exist before loadLocalizedMenu runs, because populateHash writes into it.
		localizedText = new HashMap<String, String>();
		language = getLanguage();
		loadLocalizedMenu(language);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try{
		    // Formatting and re-parsing drops the time of day, so today compares as midnight
		    // against the boundary dates.
		    final Date dateToday = sdf.parse(sdf.format(new Date()));
		    final Date date0802 = sdf.parse("2013-08-02");
		    final Date date0820 = sdf.parse("2013-08-20");
		    
		    // before() is strict, so on a boundary day itself the later branch is taken.
		    if (dateToday.before(date0802)){
		    	boomLayout.setBackgroundResource(R.drawable.boom_bg_0722);
		    	boomTextColor = Color.WHITE;
		    	enableBoomLink = false;
		    }else if(dateToday.before(date0820)){
		    	boomLayout.setBackgroundResource(R.drawable.boom_bg_0802);
		    	boomTextColor = Color.WHITE;
		    	enableBoomLink = false;
		    }else{
		    	boomLayout.setBackgroundResource(R.drawable.boom_bg_0820);
		    	boomTextColor = Color.WHITE;
		    	enableBoomLink = true;
		    }
		} catch (Exception e){
			// If parsing fails, no background is set and the link button stays hidden.
			enableBoomLink = false;
		    e.printStackTrace();
		}
		
		SharedPreferences screensaver = this.getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor screensaverPrefsEditor = screensaver.edit();
		screensaverPrefsEditor.putBoolean("fromBoomPopup", true);
		// commit() writes synchronously, so the flag is stored before onCreate returns.
		screensaverPrefsEditor.commit();
	}
	
	protected void onDestroy(){
		// Clearing image and background drawables before nulling the fields drops the views'
		// references to their bitmaps.
		boomImage.setImageDrawable(null);
		boomImage = null;

		boomX.setImageDrawable(null);
		boomX = null;
		
		boomLayout.setBackgroundDrawable(null);
		boomLayout = null;	
		
		boomButton.setBackgroundDrawable(null);
		boomButton = null;
		
		boomLinkButton.setBackgroundDrawable(null);
		boomLinkButton = null;
		
		// Nulling the fields does not detach the views, so the inflated root is still found here
		// and walked recursively.
		unbindDrawables(findViewById(R.id.boomPopupLayout));
		super.onDestroy();		
	}
	
	
	/**
	 * Recursively clears each background's callback so the drawable no longer refers back to its
	 * view, then empties every ViewGroup.
	 */
	public void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        // Children are visited before removeAllViews runs; in the other order, getChildCount
	        // would already be zero and no child would be unbound.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
	
	
	/**
	 * Runs on every focus change, whether focus is gained or lost, so the buttons are re-placed
	 * each time unless the activity is closing.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(!this.isFinishing()){
			setBoomLayout();
		}
	}
	
	private void setBoomLayout(){				
		// The link button has no background, so when enabled it is a transparent tap area over the
		// promo artwork.
		if(enableBoomLink){
			// Boom promo link button to app.
			boomLinkButton.setGravity(Gravity.CENTER);
			boomLinkButton.setBackgroundDrawable(null);
			DisplayUtil.placeItem(boomLinkButton, boomLayout, 0.5, 0.45, 0.8, 0.79, this);			
		}else{
			boomLinkButton.setVisibility(View.INVISIBLE);
		}
		
		boomButton.setGravity(Gravity.CENTER);
		boomButton.setBackgroundResource(R.drawable.boom_x);
		DisplayUtil.placeItem(boomButton, boomLayout, 0.88, 0.065, 0.1536, 0.096, this);
	}
	
	/**
	 * @param intent: Intent object to be called
	 * 
	 */
	public void callIntent(Intent intent){
		// The flag is nested in a Bundle stored under the "bundle" extra, so the receiver has to
		// read that Bundle first.
		Bundle b = new Bundle();
		b.putBoolean("calledFromDialog", true);
		intent.putExtra("bundle", b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// The no-animation flag and the zero transition override together suppress the switch
		// animation, and finish removes the popup from the back stack.
		overridePendingTransition(0,0);
		finish();
	}
	
	
	/**
	 * @return: int any of Eltelor Language String Indexes to be used for localization algorithm.
	 */
	public int getLanguage() {
     	// 0 is the default when no "lang" key is stored, which selects English in
     	// loadLocalizedMenu.
     	int lang = 0;		
    	SharedPreferences global = getSharedPreferences("global", MODE_PRIVATE);
    	if(global != null){
    		lang = global.getInt("lang", 0);
    		Logger.log(TAG, "shared preferences exist. lang is: " + lang);
    	}else{
    		Log.e(TAG, "shared preferences cannot be found!");
    	}
    	
        return lang;
    }
	
    /**
     * Selects the respective language based on the language parameter
     */
    public void loadLocalizedMenu(int language){
        String[] tempArray;
        String[] tempArray2;
        
        Logger.log(TAG, "language is: " + language);
        // Each index 0 to 16 picks a matching pair of global_buttons and landing arrays; any other
        // value, for example 42, falls to the English default.
        switch (language) {
	        case 0: Log.i(TAG, "language loaded is english:");
	       		tempArray = getResources().getStringArray(R.array.global_buttons_en);
	       		tempArray2 = getResources().getStringArray(R.array.landing_en);
	            break;
	        case 1: Log.i(TAG, "language loaded is french:");
	        	tempArray = getResources().getStringArray(R.array.global_buttons_fr);
	       		tempArray2 = getResources().getStringArray(R.array.landing_fr);
	            break;
	        case 2: Log.i(TAG, "language loaded is mandarin:");
	        	tempArray = getResources().getStringArray(R.array.global_buttons_cn);
	       		tempArray2 = getResources().getStringArray(R.array.landing_cn);
	            break;
            
	        case 3: Log.i(TAG, "language loaded is Japanese:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_ja);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_ja);
	            break;
	       case 4: Log.i(TAG, "language loaded is spanish:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_es);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_es);
	            break;
	      case 5: Log.i(TAG, "language loaded is German:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_de);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_de);
	            break;
	     case 6: Log.i(TAG, "language loaded is Dutch:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_nl);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_nl);
	            break;
	    case 7: Log.i(TAG, "language loaded is Russian:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_ru);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_ru);
	            break;
	   case 8: Log.i(TAG, "language loaded is Korean:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_ko);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_ko);
	            break;
	   case 9: Log.i(TAG, "language loaded is Danish:");
	        	tempArray2 = getResources().getStringArray(R.array.landing_da);
	       		tempArray = getResources().getStringArray(R.array.global_buttons_da);
	            break;
            case 10: Log.i(TAG, "language loaded is Finnish:");
        	tempArray2 = getResources().getStringArray(R.array.landing_fi);
       		tempArray = getResources().getStringArray(R.array.global_buttons_fi);
            break;
	   case 11: Log.i(TAG, "language loaded is Norwegian:");
	      	tempArray = getResources().getStringArray(R.array.global_buttons_nb);
	   		tempArray2 = getResources().getStringArray(R.array.landing_nb);
        break;
   case 12: Log.i(TAG, "language loaded is Swedish:");
        	tempArray2 = getResources().getStringArray(R.array.landing_sv);
       		tempArray = getResources().getStringArray(R.array.global_buttons_sv);
            break;
   case 13: Log.i(TAG, "language loaded is Polish:");
	        tempArray2 = getResources().getStringArray(R.array.landing_pl);
	   		tempArray = getResources().getStringArray(R.array.global_buttons_pl);
	 	break;
   case 14: Log.i(TAG, "language loaded is Turkish:");
	   tempArray2 = getResources().getStringArray(R.array.landing_tr);
	   tempArray = getResources().getStringArray(R.array.global_buttons_tr);
	 	break;
   case 15: Log.i(TAG, "language loaded is Portuguese:");
	   tempArray2 = getResources().getStringArray(R.array.landing_pt);
	   tempArray = getResources().getStringArray(R.array.global_buttons_pt);
	 	break;
   case 16: Log.i(TAG, "language loaded is Italian:");
   	tempArray2 = getResources().getStringArray(R.array.landing_it);
   	tempArray = getResources().getStringArray(R.array.global_buttons_it);
    break;
 	 default: Log.i(TAG, "language loaded is Default (English):");
 		tempArray2 = getResources().getStringArray(R.array.landing_en);
 		tempArray = getResources().getStringArray(R.array.global_buttons_en);
     	break;
       }
       
       Logger.log(TAG, "localized content length is: " + tempArray.length);
       
	   // Button strings are loaded before landing strings, so when a key appears in both, the
	   // landing value overwrites it.
	   for(int i=0; i < tempArray.length; i++){
		   populateHash((String)tempArray[i]);
	   }
	       
	   for(int i=0; i < tempArray2.length; i++){
		   populateHash((String)tempArray2[i]);
	   }
	   
	   Logger.log(TAG, "exiting loadLocalizedMenu()");
    }
    
	
	/**
	 * @param localizationTextString a "key|value" entry to be added to the HashMap.
	 */
	private void populateHash(String localizationTextString){
		Logger.log(TAG, "entry is: " + localizationTextString);
		// Entries ending in '|' are treated as comments and skipped.
		if(localizationTextString.charAt(localizationTextString.length() - 1) != '|'){//skip comment lines
			// split takes a regex, and a bare | is alternation, so it is escaped; "OK|Okay" gives
			// key "OK" and value "Okay".
			String tempLine[] = localizationTextString.split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ids come from setId in onCreate; other views never reach either case.
		switch (v.getId()) {
        case BOOM_BUTTON_ID:
            SoundPlayer.play(SoundPlayer.click);  	
        	callIntent(new Intent(this,
					Landing.class));
        	break;
        // The popup stays open here, unlike the close button, which finishes it through
        // callIntent.
        case BOOM_LINK_BUTTON_ID:
            SoundPlayer.play(SoundPlayer.click); 
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						       Uri.parse("market://details?id=" + "com.eltelor.FurbyBoom")));
			} catch (ActivityNotFoundException exception) {
				// Reached when no installed app handles the market: scheme, so the same page is
				// opened as a web URL instead.
				startActivity(new Intent(Intent.ACTION_VIEW,
						       Uri.parse("https://play.google.com/store/apps/details?id=" + "com.eltelor.FurbyBoom")));
			}	
			break;
		}
	}
}
