/*
 * Shows a privacy-policy screen inside the shared master layout. onCreate inflates the screen's
 * layout into contentArea and fills localizedText from pipe-separated string arrays picked by a
 * stored language index. It also wires the policy image to open a web page, then decides from the
 * "callingActivity" extra whether privacyButton or the scroll menu is shown. Sizing is left to
 * onWindowFocusChanged, where the views have real heights, and places the image and button as
 * fractions of the screen. privacyButton leads to AppTips and arrowClicked to Landing; both leave
 * through callIntent, which finishes this activity without a transition.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltelor.furby.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for privacyButton only; linkImage gets its own anonymous listener in
 * onCreate.
 */
public class PrivacyPolicy extends MasterActivity implements View.OnClickListener
{
	/***********************************************************************************/
	

	ProgressBar			progressCircle;
	/**
	 * Root of the inflated policy layout; privacyButton is added to it in code, and it is the
	 * subtree torn down in onDestroy.
	 */
	RelativeLayout		privacyPolicyLayout;

	Typeface	helvetica;
	Typeface	font;
	/**
	 * Maps text keys to localized strings; when two arrays hold the same key, the one loaded later
	 * wins.
	 */
	HashMap<String, String>	localizedText;
	/**
	 * Becomes true once onWindowFocusChanged has sized and placed the views.
	 */
	boolean				isLoaded;
	
	ArrayList<Integer>	imageList	= new ArrayList<Integer>();
	
	/**
	 * Screen size category from getScreenSize: 1 for extra-large up to 4 for small, 0 when
	 * undetermined.
	 */
	int screenSize;
	/**
	 * True from onCreate until the first focus change.
	 */
	boolean firstTime;
	
	/**
	 * Button whose background is the policy image and whose text is the localized link; a tap
	 * opens the policy page.
	 */
	Button linkImage;
	/**
	 * Taken from the inflated layout and hidden in onCreate.
	 */
	Button continueButton;
	/**
	 * Built in code, shown only when arriving from Landing, labelled "Continue" and leading to
	 * AppTips.
	 */
	Button privacyButton;
	
	public 		static final String	TAG = PrivacyPolicy.class.getSimpleName();
	/**
	 * Top margin of the image as a fraction of the content-area height left after subtracting the
	 * scroll menu.
	 */
	private static final float	PRIVACY_POLICY_IMAGE_POSITION = 0.2f;
	/**
	 * Image width as a fraction of deviceWidth; its height then follows the drawable's aspect
	 * ratio.
	 */
	private static final float	PRIVACY_POLICY_IMAGE_SIZE = 0.85f;
	/**
	 * For example, a 340 px tall image gets 340 * 0.0625 = 21.25 px text.
	 */
	private static final float	PRIVACY_POLICY_TEXT_SIZE = 0.0625f; // multiplied by the image height in pixels to get the text size.
	
	/**
	 * Width fraction handed to DisplayUtil.placeItem for privacyButton.
	 */
	private static final float	CONTINUE_BUTTON_IMAGE_SIZE = 0.375f;
	private static final float	CONTINUE_BUTTON_IMAGE_POSITION = 0.8f;
	private static final float	CONTINUE_BUTTON_TEXT_SIZE = 0.35f;
	
	/***********************************************************************************/

	public void onCreate(Bundle savedInstanceState) 
	{
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);
		
		//Get the screen size category:
		screenSize=getScreenSize();
		
		//set typeface
		font			= Typeface.createFromAsset(getAssets(), "fonts/Populaire.ttf");
		helvetica 		= Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
		
		
		//init view and add to content area:
		contentArea.addView(getLayoutInflater().inflate(R.layout.privacy_policy_layout, null));
		
		// The lookup only succeeds after the inflated layout is attached to contentArea, because
		// findViewById searches the activity's view tree.
		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.privacyPolicy);
		
		// Size, text and font for this button are applied later in onWindowFocusChanged, once the
		// layout has measured sizes.
		privacyButton = new Button(this);
		privacyPolicyLayout.addView(privacyButton);
		
		privacyButton.setOnClickListener(this);
		privacyButton.setBackgroundResource(R.drawable.app_tips_button);
		
		//hide scroll menu:
		scrollMenu.setVisibility(View.GONE);
		
		//hide progress dial:
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		progressCircle.setVisibility(View.GONE);
		
		//load localized text:
		localizedText = new HashMap<String, String>();
		// Has to run before onWindowFocusChanged, which reads LANDING_PRIVACYPOLICY_LINK from
		// localizedText.
		loadLocalizedText(getLanguage());
		
		// Assigns continueButton, so it must come before the two calls below and before loadImages
		// sets its background.
		configureButtons();
		continueButton.setTypeface(helvetica);
		continueButton.setVisibility(View.GONE);
		
		// Also assigns linkImage, so the listener registration below depends on this call coming
		// first.
		loadImages();
		
		//load link through browser:
		linkImage.setOnClickListener(new View.OnClickListener () {
			
			public void onClick(View v) {               
				// Opens a fixed policy address with ACTION_VIEW; goToPolicyLink opens the
				// localized address instead.
				Intent findAstore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.toymaker.example/app_privacy.cfm"));
				startActivity(findAstore);
			}
        });
		
		// Starting from an empty string sends a missing extras bundle down the else branch.
		String	tempString = "";
		
		Bundle	extras = getIntent().getExtras();
		if (extras != null)
		{
			// Fetch the value set previously
			tempString = getIntent().getStringExtra("callingActivity");
		}
		
		// A caller of "Landing" hides the scroll menu and leaves privacyButton as the way on; any
		// other caller gets the menu and no button.
		if(tempString.equals("Landing"))
		{
			scrollMenu.setVisibility(View.GONE);
			privacyButton.setVisibility(View.VISIBLE);
		}
		else
		{
			scrollMenu.setVisibility(View.VISIBLE);
			privacyButton.setVisibility(View.GONE);
		}

		firstTime = true;
		isLoaded = false;
		Analytics.tagEvent("learnmore_privacy_policy");	
	}// end create
	
	/**
	 * Walks the view tree depth-first. It clears each background drawable's callback so the
	 * drawable stops pointing back at its view. It then recurses into every child and finally
	 * empties each group once its children are done.
	 */
	@Override
	public void unbindDrawables(View view) // recursively unbind all drawables (on back button press)
    {
        if (view.getBackground() != null) 
        {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) 
        {
            // Children are visited before removeAllViews, because getChildCount drops to zero
            // afterwards.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	@Override
	protected void onDestroy()
	{
	    // Tears down the policy subtree before the superclass does its own destruction.
	    unbindDrawables(findViewById(R.id.privacyPolicy));
	    super.onDestroy();
	}
	
	
	public void goToPolicyLink(View v)
	{
		// Uses the URL stored under LANDING_PRIVACYPOLICY_LINK by loadLocalizedText.
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse(localizedText.get("LANDING_PRIVACYPOLICY_LINK"))));
	}
	
	public void arrowClicked(View v)
	{
		SoundPlayer.play(SoundPlayer.click);
		boolean privacyContinueClicked = true;
        Intent intent = new Intent(getApplicationContext(), Landing.class);
        // Always passes true under HIDE_UPSIDEDOWN when going back to Landing from here.
        intent.putExtra("HIDE_UPSIDEDOWN", privacyContinueClicked);
        callIntent(intent);
	}
	
	
	/***********************************************************************************/
	public void callIntent(Intent intent)
	{
		// setFlags replaces any flags already on the intent with NO_ANIMATION. Together with
		// overridePendingTransition(0, 0), this suppresses the transition, and finish drops this
		// screen from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
		
	}// end callIntent
	/**********************************************************************************/
	
	public void configureButtons()
	{
	    continueButton = (Button)findViewById(R.id.continueButton);

	}  // end configureButtons 
		
	/***********************************************************************************/
	
	public void loadImages()
	{
	    
		linkImage = (Button)findViewById(R.id.privacyPolicyImage);
		// The intrinsic size of this drawable later fixes the image's aspect ratio in
		// onWindowFocusChanged.
		linkImage.setBackgroundResource(R.drawable.learnmore_privacy_policy_0);
		
		continueButton.setBackgroundResource(R.drawable.app_tips_button);
	} 
	
	/***********************************************************************************/
	
	public void onClick(View v)
	{
		// Reached only from privacyButton, the single view registered with this listener.
		SoundPlayer.play(SoundPlayer.click);
		Intent intent = new Intent(getApplicationContext(),AppTips.class);
		callIntent(intent);
	
	}// end onClick

	/***********************************************************************************/
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Layout happens here rather than in onCreate because view heights are still zero there.
		// It repeats on every focus change, gained or lost, while the activity is not finishing.
		super.onWindowFocusChanged(hasFocus);
		
		Logger.log(TAG,"Entered ON_WINDOW_FOCUS_CHANGED");
		
		if(!isFinishing())
		{
			firstTime = false;
			int topOfContentArea = contentArea.getHeight();
			// Height left for the image after the scroll menu's height is taken from the content
			// area.
			int availableToDisplay = topOfContentArea - scrollMenu.getHeight();
			
			linkImage.setText(localizedText.get("LANDING_PRIVACYPOLICY_LINK"));
			
			// With deviceWidth 800, the width is (int)(0.85 * 800) = 680.
			linkImage.getLayoutParams().width = (int)(PRIVACY_POLICY_IMAGE_SIZE * deviceWidth);
			// Keeps the drawable's aspect ratio: a 400x200 drawable at width 680 gives 680 * 200 /
			// 400 = 340.
			linkImage.getLayoutParams().height = (linkImage.getLayoutParams().width * linkImage.getBackground().getIntrinsicHeight()) / linkImage.getBackground().getIntrinsicWidth();
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(0,0);
			// For example, 1000 px of available height puts the image 200 px down.
			p.topMargin = (int)(PRIVACY_POLICY_IMAGE_POSITION * availableToDisplay);
			// Centers the image horizontally: (800 - 680) / 2 = 60 px on each side.
			p.leftMargin = (deviceWidth - linkImage.getLayoutParams().width ) / 2;

			p.width = (int)(deviceWidth * PRIVACY_POLICY_IMAGE_SIZE);
			// Recomputes the same width and height as above, now on fresh RelativeLayout
			// parameters that replace the old ones.
			p.height = (p.width  * linkImage.getLayoutParams().height ) / linkImage.getLayoutParams().width;
			
			linkImage.setLayoutParams(p);
			
			linkImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.height * PRIVACY_POLICY_TEXT_SIZE);
			Logger.log(TAG,"device width is: " + deviceWidth + " deviceHeight is: " + deviceHeight);
			Logger.log(TAG,"scaled image height is: " + linkImage.getLayoutParams().height);
			
			// Hands privacyButton to DisplayUtil.placeItem with 0.5, 0.835,
			// CONTINUE_BUTTON_IMAGE_SIZE and -1.0 relative to privacyPolicyLayout.
			DisplayUtil.placeItem(privacyButton, privacyPolicyLayout, 0.5, 0.835, CONTINUE_BUTTON_IMAGE_SIZE, -1.0, this);
			privacyButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			privacyButton.setText("Continue");
			privacyButton.setTextColor(Color.WHITE);
			// Text is 17.5% of the button's current pixel height; a 120 px button gets 21 px text.
			privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.175f * privacyButton.getHeight());
			privacyButton.setTypeface(helvetica, Typeface.BOLD);
			
			isLoaded = true;
			Logger.log(TAG,"Exited: ON_WINDOW_FOCUS_CHANGED");

		} // end not finishing
		
	} // end ON_WINDOW_FOCUS_CHANGED
	
	/***********************************************************************************/
	
	public void loadLocalizedText(int lang)
	{
		// Picks three string arrays for the language index, 0 to 16, falling back to the default
		// set for any other value. Each entry is split on '|', with part 0 as the key and part 1
		// as the value. An entry without '|' throws ArrayIndexOutOfBoundsException, and text after
		// a second '|' is dropped.
		String[] tempArray2 = null;
		String[] tempArray3 = null;
		
		String[] tempArray = null;
		
		Logger.log(TAG,"language is: " + lang);
		
		// The index comes from getLanguage; the case comments name each language.
		switch(lang)
		{
			case 0: // ENGLISH
				Log.i(TAG,"language loaded is english:");
				tempArray = getResources().getStringArray(R.array.landing_en);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_en);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_en);
				break;
			case 1: // FRENCH
				Log.i(TAG,"language loaded is french:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_fr);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_fr);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_fr);
				break;
			case 2: // MANDARIN
				Log.i(TAG,"language loaded is mandarin:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_cn);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_cn);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_cn);
				break;
			case 3: // JAPANESE
				Log.i(TAG,"language loaded is Japanese:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_ja);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_ja);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_ja);
				break;
			case 4: // SPANISH
				Log.i(TAG,"language loaded is Spanish:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_es);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_es);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_es);
				break;
			case 5: // GERMAN
				Log.i(TAG,"language loaded is German:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_de);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_de);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_de);
				break;
			case 6: // DUTCH
				Log.i(TAG,"language loaded is Dutch:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_nl);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_nl);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_nl);
				break;
			case 7: // RUSSIAN
				Log.i(TAG,"language loaded is Russian:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_ru);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_ru);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_ru);
				break;
			case 8: // KOREAN
				Log.i(TAG,"language loaded is KOREAN:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_ko);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_ko);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_ko);
				break;
			case 9: // DANISH
				Log.i(TAG,"language loaded is Danish:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_da);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_da);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_da);
				break;
			case 10: // FINNISH
				Log.i(TAG,"language loaded is Finnish:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_fi);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_fi);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_fi);
				break;
			case 11: // NORWEGIAN
				Log.i(TAG,"language loaded is Norwegian:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_nb);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_nb);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_nb);
				break;
			case 12: // SWEDISH
				Log.i(TAG,"language loaded is Swedish:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_sv);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_sv);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_sv);
				break;
			case 13: // POLISH
				Log.i(TAG,"language loaded is POLISH:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_pl);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_pl);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_pl);
				break;
			case 14: // TURKISH
				Log.i(TAG,"language loaded is TURKISH:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_tr);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_tr);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_tr);
				break;
			case 15: // PORTUGUESE
				Log.i(TAG,"language loaded is PORTUGUESE:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_pt);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_pt);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_pt);;
				break;
			case 16: // ITALIAN
				Log.i(TAG,"language loaded is Italian:");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_it);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_it);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_it);
				break;
			// Any index outside 0 to 16 logs an error and loads English arrays.
			default: // DEFAULT = ENGLISH
				Log.e(TAG,"error in switch statement. loading default");
				tempArray = getResources().getStringArray(R.array.learn_more_handling_en);
				tempArray2 = getResources().getStringArray(R.array.app_rotate_en);
				tempArray3 = getResources().getStringArray(R.array.global_buttons_en);
				break;
		}
		
		Logger.log(TAG,"localized content length is: " + tempArray.length);
		
		for(int i = 0; i < tempArray.length; i++)
		{
			Logger.log(TAG,"entry is: " + tempArray[i]);
			// For example, "TITLE|Hello" stores key TITLE with value Hello, while "A|B|C" stores A
			// with value B.
			String tempLine[] = tempArray[i].split("\\|");

			// HashMap syntax: first value is the key, second value is the value which is associated with that key.
			localizedText.put(tempLine[0], tempLine[1]);
		}// end loading entries to localizedText
		
		// Loaded after the first array, so a repeated key takes this array's value.
		for(int i = 0; i < tempArray2.length; i++)
		{
			Logger.log(TAG,"entry is: " + tempArray2[i]);
			String tempLine[] = tempArray2[i].split("\\|");

			// HashMap syntax: first value is the key, second value is the value which is associated with that key.
			localizedText.put(tempLine[0], tempLine[1]);
		}// end loading entries to localizedText

		// Loaded last, so its values override both earlier arrays for shared keys.
		for(int i = 0; i < tempArray3.length; i++)
		{
			Logger.log(TAG,"entry is: " + tempArray3[i]);
			String tempLine[] = tempArray3[i].split("\\|");

			// HashMap syntax: first value is the key, second value is the value which is associated with that key.
			localizedText.put(tempLine[0], tempLine[1]);
		}// end loading entries to localizedText

		
	}// end loadLocalizedText
	
	/***********************************************************************************/
	
	public int getLanguage()
	{
		// Reads the int "lang" from the private "global" preferences, which gives 0 when the key
		// was never stored.
		SharedPreferences	shared = (SharedPreferences) getSharedPreferences("global", Activity.MODE_PRIVATE);
		
		int lang = 0;
		
		if(shared != null)
		{
			lang = shared.getInt("lang", 0);
			Logger.log(TAG,"shared preferences exist. lang is: " + lang);
		}
		else
		{
			lang = 0;
			Log.e(TAG,"shared preferences cannot be found!");
		}
		
		return lang;
		
		
	}// end getLanguage
	
	/***********************************************************************************/
	
	public int getScreenSize()
	{
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		
		int screenSize=0;
	    //Do different things based on the screen size category:
	    
		int screenLayoutOutput = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
	    // screenLayout is masked down to its size bits. Small maps to 4, normal to 3, large to 2
	    // and extra-large to 1, so a larger screen gets a smaller number; anything else gives 0.
	    switch(screenLayoutOutput)
	    {
	            case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            	Logger.log(TAG,"Small Screen");
	            	screenSize=4;
	            break;
	            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	            	Logger.log(TAG,"Normal Screen");
	            	screenSize=3;
	            break;
	            case Configuration.SCREENLAYOUT_SIZE_LARGE:
	            	Logger.log(TAG,"Large Screen");
	            	screenSize=2;
	            break;
	            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	            	Logger.log(TAG,"X-Large Screen");
	            	screenSize=1;
	            break;
	            default:
	            	Log.e(TAG,"Screen Size not determined");
	            	screenSize=0;
	    }
	   
	    return screenSize;
		
	}// end getScreenSize
	
	
}
