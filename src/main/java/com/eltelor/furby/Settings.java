/*
 * Shows a settings screen where the user picks an interface language and, unless the stored theme
 * is -1, a seasonal theme; both choices are stored as ints under "lang" and "theme" in the
 * "global" SharedPreferences. onCreate inflates the settings content and two full-window chooser
 * overlays, loads localized strings into localizedText and starts SplashTimer.
 * onWindowFocusChanged then sizes every view as a fraction of deviceWidth and, on its first call,
 * sets isLoaded so SplashTimer can hide the splash and show scrollMenu. Opening a chooser disables
 * the other buttons and menu scrolling. Each option tap writes the preference at once and reloads
 * the strings, and the confirm button hides the overlay and enables everything again.
 */
package com.eltelor.furby;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Settings extends MasterActivity {
	/**
	 * Fraction of deviceWidth at which the title box's bottom edge sits before the shrink offset
	 * is added; for deviceWidth 1000 that is 260 pixels.
	 */
	private static final float TITLE_LAYOUT_BOTTOM = 0.26F;
	/**
	 * Divided by .8 in setSettingsLayout, so the title box is 0.125 of deviceWidth tall, e.g. 125
	 * pixels when deviceWidth is 1000.
	 */
	private static final float TITLE_LAYOUT_HEIGHT = 0.1F;
	private static final String TAG = Settings.class.getSimpleName();

	// localization variables
	int language;
	/**
	 * Set true in onCreate and cleared by the first onWindowFocusChanged, so the background resize
	 * and setSettingsLayout run only on that first focus change.
	 */
	boolean firstTime;
	/**
	 * Maps keys such as "SETTINGS_TITLE" to text in the current language; it is filled by
	 * loadLocalizedText, and the click handlers clear it before reloading so keys from the
	 * previous language cannot linger.
	 */
	HashMap<String, String> localizedText;
	/**
	 * Id of the last select or option button the user tapped; the click handlers write it, and
	 * nothing in this class reads it back.
	 */
	int settingButton;
	/**
	 * Written on the UI thread when the first layout is done and polled in a loop by SplashTimer's
	 * background thread; volatile makes that write visible to the polling thread.
	 */
	volatile boolean isLoaded;
	boolean themeChanged;
	
	/**
	 * Copy of the stored theme, re-read from preferences at several points. The value -1 switches
	 * off all theme UI: the overlay is never inflated, and themeIcon01, themeIcon02 and
	 * themeSelect stay null.
	 */
	int theme;
	/**
	 * Theme stored when the theme chooser was opened; themeButtonClick compares against it so the
	 * theme icons are re-randomized only when the theme actually changes.
	 */
	int prevTheme;
	/**
	 * Theme at screen start or at the last theme confirm; confirmButtonClickTheme tags an
	 * analytics event only when the stored theme differs from it, then updates it so a repeated
	 * confirm does not tag again.
	 */
	int initialTheme;
	
	/**
	 * The window feature is requested before setContentView, because Android needs features
	 * requested before any content is added. setContentView runs before super.onCreate, and
	 * contentArea and scrollMenu are used right after super.onCreate returns. The theme is read
	 * here before any view exists, so initialTheme records the value the screen opened with.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		theme = getCurrentTheme();
		initialTheme = theme;
		// set the layout to the master layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.master_layout);
		super.onCreate(savedInstanceState);
		// inflate the settings and supplementary super layouts
		contentArea.addView(getLayoutInflater().inflate(
				R.layout.settings_layout, null));
		// The menu stays hidden behind the splash until SplashTimer makes it visible after the
		// first layout pass.
		scrollMenu.setVisibility(View.INVISIBLE);

		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
		splashImage.setBackgroundResource(R.drawable.loading_5);
		
		// Both collections must exist before onWindowFocusChanged, which fills buttonListLangs in
		// configureChooseLanguage and reads localizedText in every configure method.
		localizedText = new HashMap<String, String>();
		buttonListLangs = new ArrayList<Button>();
		
		// The background view is looked up by the helpArt id; onWindowFocusChanged later gives it
		// full width and 1.5 times that height.
		settingsBackground = (ImageView) findViewById(R.id.helpArt);
		// One MATCH_PARENT parameter object serves both overlays, so each chooser covers the whole
		// window above the settings content when shown.
		RelativeLayout.LayoutParams chooseParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		theme = getCurrentTheme();
		// Theme views are looked up only in this branch. With a stored theme of -1 the theme
		// button is hidden and the field is set to null, and the later themeSelect != null checks
		// rely on that null.
		if (theme!=-1){
			buttonListThemes = new ArrayList<Button>();
			addContentView(getLayoutInflater().inflate(
					R.layout.choose_theme_layout, null), chooseParams);
			themeSelect = (Button) findViewById(R.id.themeSelect);
			themeSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_chooselang_btn));
			
			chooseMainWrapperTheme = (RelativeLayout) findViewById(R.id.chooseMainWrapperTheme);
			// The theme overlay starts hidden; chooseThemeClick shows it and
			// confirmButtonClickTheme hides it again.
			chooseMainWrapperTheme.setVisibility(View.GONE);
			themeSelectWrapper = (RelativeLayout) findViewById(R.id.themeSelectWrapper);
			textWrapperTheme = (LinearLayout) findViewById(R.id.textWrapperTheme);
			selectTextTheme = (TextView) findViewById(R.id.selectTextTheme);
			yourThemeText = (TextView) findViewById(R.id.yourThemeText);
			themeScroll = (ScrollView) findViewById(R.id.themeScroll);
			scrollLayoutTheme = (LinearLayout) findViewById(R.id.scrollLayoutTheme);
			confirmButtonTheme = (Button) findViewById(R.id.confirmButtonTheme);
			buttonBase = (Button) findViewById(R.id.buttonBase);
			buttonHolidays = (Button) findViewById(R.id.buttonHolidays);
			buttonValentines = (Button) findViewById(R.id.buttonValentines);
			buttonSpring = (Button) findViewById(R.id.buttonSpring);
			buttonSummer = (Button) findViewById(R.id.buttonSummer);
			buttonFall = (Button) findViewById(R.id.buttonFall);
			
			// These two image views show the theme decorations; getThemeDrawables fills them and
			// setThemeLayout sizes them, so both methods need this branch to have run.
			themeIcon01=(ImageView) findViewById(R.id.settingsThemeIcon1);
			themeIcon02=(ImageView) findViewById(R.id.settingsThemeIcon2);
		}else{
			themeSelect=(Button) findViewById(R.id.themeSelect);
			themeSelect.setVisibility(View.GONE);
			themeSelect=null;
		}

		langSelect = (Button) findViewById(R.id.languageSelect);

		settingsTitle = (TextView) findViewById(R.id.settingsTitle);
		titleWrapper = (RelativeLayout) findViewById(R.id.titleWrapper);

		// The language overlay is added in every case, after the theme overlay, so it is the
		// topmost of the two.
		addContentView(getLayoutInflater().inflate(R.layout.choose_lang_layout,
				null), chooseParams);
		chooseMainWrapper = (RelativeLayout) findViewById(R.id.chooseMainWrapper);
		chooseMainWrapper.setVisibility(View.GONE);

		langSelectWrapper = (RelativeLayout) findViewById(R.id.langSelectWrapper);
		textWrapper = (LinearLayout) findViewById(R.id.textWrapper);
		selectText = (TextView) findViewById(R.id.selectText);
		yourLanguageText = (TextView) findViewById(R.id.yourLanguageText);
		langScroll = (ScrollView) findViewById(R.id.langScroll);
		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		buttonEn = (Button) findViewById(R.id.buttonEn);
		buttonFr = (Button) findViewById(R.id.buttonFr);
		buttonCn = (Button) findViewById(R.id.buttonCn);
		buttonEs = (Button) findViewById(R.id.buttonEs);
		buttonJa = (Button) findViewById(R.id.buttonJa);
		buttonDe = (Button) findViewById(R.id.buttonDe);
		buttonNl = (Button) findViewById(R.id.buttonNl);
		buttonRu = (Button) findViewById(R.id.buttonRu);
		buttonKo = (Button) findViewById(R.id.buttonKo);
		buttonDa = (Button) findViewById(R.id.buttonDa);
		buttonFi = (Button) findViewById(R.id.buttonFi);
		buttonNb = (Button) findViewById(R.id.buttonNb);
		buttonSv = (Button) findViewById(R.id.buttonSv);
		buttonPl = (Button) findViewById(R.id.buttonPl);
		buttonTr = (Button) findViewById(R.id.buttonTr);
		buttonPt = (Button) findViewById(R.id.buttonPt);
		buttonIt = (Button) findViewById(R.id.buttonIt);

		// The stored language is read and its strings loaded before the first layout pass, so
		// setSettingsLayout and the configure methods find their keys in localizedText.
		language = getLanguage();
		loadLocalizedText(language);
		// These two flags hand control to onWindowFocusChanged, which does the first-time sizing,
		// and to SplashTimer, which waits for isLoaded.
		firstTime = true;
		isLoaded = false;

		// Screen size code: 1 x-large, 2 large, 3 normal, 4 small, 0 undetermined. The text-size
		// branches treat 4 and 0 the same as 3.
		screenSize = getScreenSize();

		// load fonts
		fontHel = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueBold.ttf");
		fontPopulaire = Typeface.createFromAsset(getAssets(),
				"fonts/Populaire.ttf");
		fontPopulaireIntl = Typeface.createFromAsset(getAssets(),
				"fonts/populaireinternational.ttf");
		// splash for language
		new SplashTimer().execute();
	}
	
	/**
	 * The icon backgrounds are cleared and the fields nulled, then unbindDrawables walks the
	 * settings root so no drawable keeps a callback to a view; all this runs before
	 * super.onDestroy.
	 */
	@Override protected void onDestroy(){
		if(themeIcon01!=null){
			themeIcon01.setBackgroundDrawable(null);
			themeIcon01=null;
		}
		if(themeIcon02!=null){
			themeIcon02.setBackgroundDrawable(null);
			themeIcon02=null;
		}
		unbindDrawables(findViewById(R.id.settings));
		super.onDestroy();
	}
	
	/**
	 * finish() after super.onPause ends the screen whenever it leaves the foreground, so coming
	 * back runs onCreate again, with a new splash and freshly loaded strings.
	 */
	@Override protected void onPause() {
		Logger.log(TAG, "onPause called in Settings.java");
		super.onPause();
		finish();
	}

	/**
	 * Recursive and depth-first: each background's callback is cleared so the drawable stops
	 * referring to its view, and every child is handled before removeAllViews empties its parent.
	 * The loop reads children by index, so removal has to wait until it ends. The view passed in
	 * must not be null.
	 */
	@Override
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

	/**
	 * This runs on every focus gain and loss, so both overlays are reconfigured and the theme
	 * icons re-randomized each time. Only the first call resizes the background, runs
	 * setSettingsLayout and sets isLoaded. Sizing waits until now because setThemeLayout reads
	 * contentArea and scrollMenu heights, which are zero before layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (theme!=-1){
			// getThemeDrawables must run before setThemeLayout, which reads the intrinsic size of
			// the backgrounds these calls put on the two icons.
			configureChooseTheme();
			getThemeDrawables();
			setThemeLayout();
		}
		configureChooseLanguage();
		

		if (firstTime) {
			firstTime = false;
			// set the size of the helpArt imageView
			settingsBackground.getLayoutParams().width = deviceWidth;
			// Keeps a 2:3 width-to-height proportion; a 720-pixel width gives a 1080-pixel height.
			settingsBackground.getLayoutParams().height = (int) ((double) deviceWidth * 1.5);
			Logger.log(TAG,
					"in onWindowFocusChanged() device width is: "
							+ deviceWidth);
			Logger.log(TAG,
					"in onWindowFocusChanged() device height is: "
							+ deviceHeight);
			Logger.log(
					TAG,
					"in onWindowFocusChanged() resized height is: "
							+ (int) ((double) deviceWidth * 1.5));

			// setSettingsLayout runs before isLoaded is set, so the splash is not removed until
			// the title and buttons have their final sizes.
			setSettingsLayout();
			isLoaded = true;
		}
	}
	/**
	 * Re-reads the stored theme and puts matching pictures on themeIcon01 and themeIcon02, then
	 * makes them visible; any theme other than 1 to 5 hides both. Both icons must be non-null,
	 * which holds only when onCreate took the theme branch. randomSet starts empty and is shared
	 * by the cases, each of which fills it with two distinct indices.
	 */
	public void getThemeDrawables(){
		theme=getCurrentTheme();
		Set<Integer> randomSet= new HashSet<Integer>();
		
		switch(theme){
		case 1://holidays
			//randomly decide between the 3 snowmen
			int randomSnow=(int) Math.round(Math.random()*2);
			int[] snowMen={	R.drawable.settings_holidays_01,
							R.drawable.settings_holidays_02,
							R.drawable.settings_holidays_03};
			int snowMan=snowMen[randomSnow];
			Drawable theImage=getResources().getDrawable(snowMan);
			themeIcon01.setBackgroundDrawable(theImage);
			// The second icon always gets the same snowbank picture; only the first icon varies in
			// this theme.
			theImage=getResources().getDrawable(R.drawable.global_snowbank_holidays);
			themeIcon02.setBackgroundDrawable(theImage);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			break;			
		case 2://valentines
			int[] heartsSet={(R.drawable.global_confetti_0_valentines),
					(R.drawable.global_confetti_1_valentines),
					(R.drawable.global_confetti_2_valentines),
					(R.drawable.global_confetti_3_valentines),
					(R.drawable.global_confetti_4_valentines),
					(R.drawable.global_confetti_5_valentines)};
			
			int heartSize=2;
			
			
			// Math.round(Math.random()*5) gives 0 and 5 with chance 1/10 each and 1 to 4 with 1/5
			// each. The set ignores a repeat, so the loop ends only when two different indices are
			// drawn and the two icons never show the same picture.
			while(randomSet.size()<heartSize){
				randomSet.add((int) Math.round(Math.random()*5));
			}
			Integer[] randomHeart=new Integer[randomSet.size()];
			randomSet.toArray(randomHeart);
			for(int i:randomHeart){
				int heart=i;
			}
			// Which of the two indices goes to which icon follows the order in which the HashSet's
			// toArray returned them.
			int currentHeart=heartsSet[randomHeart[0]];
			theImage = getResources().getDrawable(currentHeart);
			themeIcon01.setBackgroundDrawable(theImage);
			themeIcon01.setVisibility(View.VISIBLE);
			currentHeart=heartsSet[randomHeart[1]];
			theImage = getResources().getDrawable(currentHeart);
			themeIcon02.setBackgroundDrawable(theImage);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);

			break;
		case 3://spring
			int[] eggSet={(R.drawable.global_confetti_0_easter),
					(R.drawable.global_confetti_1_easter),
					(R.drawable.global_confetti_2_easter),
					(R.drawable.global_confetti_3_easter),
					(R.drawable.global_confetti_4_easter),
					(R.drawable.global_confetti_5_easter)};
			
			int eggSize=2;
			
			
			while(randomSet.size()<eggSize){
				// Same draw as the holiday confetti: two distinct indices from 0 to 5, with the
				// end values half as likely as the middle ones.
				randomSet.add((int) Math.round(Math.random()*5));
			}
			Integer[] randomSpr=new Integer[randomSet.size()];
			randomSet.toArray(randomSpr);
			for(int i:randomSpr){
				int egg=i;
			}
			int currentSpr=eggSet[randomSpr[0]];
			theImage = getResources().getDrawable(currentSpr);
			themeIcon01.setBackgroundDrawable(theImage);
			themeIcon01.setVisibility(View.VISIBLE);
			currentSpr=eggSet[randomSpr[1]];
			theImage = getResources().getDrawable(currentSpr);
			themeIcon02.setBackgroundDrawable(theImage);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);

			break;
		case 4://summer
			int[] summerSet={(R.drawable.global_confetti_0_summer),
					(R.drawable.global_confetti_1_summer),
					(R.drawable.global_confetti_2_summer),
					(R.drawable.global_confetti_3_summer),
					(R.drawable.global_confetti_4_summer),
					(R.drawable.global_confetti_5_summer)};
			
			int sumSize=2;
			
			
			while(randomSet.size()<sumSize){
				// Two distinct indices again, so the left and right summer pictures always differ.
				randomSet.add((int) Math.round(Math.random()*5));
			}
			Integer[] randomSum=new Integer[randomSet.size()];
			randomSet.toArray(randomSum);
			for(int i:randomSum){
				int sum=i;
			}
			int currentSum=summerSet[randomSum[0]];
			theImage = getResources().getDrawable(currentSum);
			themeIcon01.setBackgroundDrawable(theImage);
			themeIcon01.setVisibility(View.VISIBLE);
			currentSum=summerSet[randomSum[1]];
			theImage = getResources().getDrawable(currentSum);
			themeIcon02.setBackgroundDrawable(theImage);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			break;
		case 5://fall
			int[] fallSet={(R.drawable.global_confetti_0_fall),
					(R.drawable.global_confetti_1_fall),
					(R.drawable.global_confetti_2_fall),
					(R.drawable.global_confetti_3_fall),
					(R.drawable.global_confetti_4_fall),
					(R.drawable.global_confetti_5_fall)};
			
			int fallSize=2;
			
			
			while(randomSet.size()<fallSize){
				// Same two-distinct-index draw for the fall pictures.
				randomSet.add((int) Math.round(Math.random()*5));
			}
			Integer[] randomFall=new Integer[randomSet.size()];
			randomSet.toArray(randomFall);
			for(int i:randomFall){
				int fall=i;
			}
			int currentfall=fallSet[randomFall[0]];
			theImage = getResources().getDrawable(currentfall);
			themeIcon01.setBackgroundDrawable(theImage);
			themeIcon01.setVisibility(View.VISIBLE);
			currentfall=fallSet[randomFall[1]];
			theImage = getResources().getDrawable(currentfall);
			themeIcon02.setBackgroundDrawable(theImage);
			themeIcon02.setVisibility(View.VISIBLE);
			themeIcon01.setVisibility(View.VISIBLE);
			themeIcon02.setVisibility(View.VISIBLE);
			break;
		default:
			// Theme 0, and any value outside 1 to 5, shows no decoration.
			themeIcon01.setVisibility(View.GONE);
			themeIcon02.setVisibility(View.GONE);
			break;
		
		}
	}
	/**
	 * Sizes and places the two theme icons from the intrinsic size of their current backgrounds,
	 * so getThemeDrawables must already have set them for this theme. The local theme hides the
	 * field and is read fresh from preferences. Theme 0 and any value above 5 leave the layout
	 * parameters as they were.
	 */
	public void setThemeLayout(){
		int padding;
		int distanceFromSides;
		int distanceFromTop;
		int boundW;
		int boundH;
		int scaledWidth;
		int scaledHeight;
		double drawableAspectRatio;
		int theme=getCurrentTheme();
		switch(theme){
			case 0:
				break;
			// Holiday layout: both pictures are stretched to full width with their height kept to
			// aspect; for a 400x200 picture and deviceWidth 720 the height is 360.
			case 1:
				// themeIcon01
				boundW = themeIcon01.getBackground().getIntrinsicWidth();
				boundH = themeIcon01.getBackground().getIntrinsicHeight();
				scaledWidth=deviceWidth;
				drawableAspectRatio= (double) boundH / (double) boundW;
				scaledHeight=(int) ((double) scaledWidth * drawableAspectRatio);
				RelativeLayout.LayoutParams themeIcon01Params = new RelativeLayout.LayoutParams(
						scaledWidth, scaledHeight);
				themeIcon01Params.height=scaledHeight;
				themeIcon01.setLayoutParams(themeIcon01Params);
				
				// themeIcon02
				boundW = themeIcon02.getBackground().getIntrinsicWidth();
				boundH = themeIcon02.getBackground().getIntrinsicHeight();
				scaledWidth=deviceWidth;
				drawableAspectRatio= (double) boundH / (double) boundW;
				scaledHeight=(int) ((double) scaledWidth * drawableAspectRatio);
				RelativeLayout.LayoutParams themeIcon02Params = new RelativeLayout.LayoutParams(
						scaledWidth, scaledHeight);
				// Puts the second picture's bottom edge at contentArea's height minus scrollMenu's
				// height; for 1200, 150 and a 100-pixel picture the top margin is 950. These
				// heights are zero before the first layout pass.
				int margTop=contentArea.getHeight()-scrollMenu.getHeight()-scaledHeight;
				themeIcon02Params.topMargin=margTop;
				themeIcon02.setLayoutParams(themeIcon02Params);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// Corner layout for themes 2 to 5. With deviceWidth 720 the padding is 18, the
				// icon width 144, and the height follows the first picture's height-to-width
				// ratio.
				padding=(int)((double)deviceWidth * .025);
				distanceFromSides=padding;
				distanceFromTop=padding;
				boundW = themeIcon01.getBackground().getIntrinsicWidth();
				boundH = themeIcon01.getBackground().getIntrinsicHeight();
				scaledWidth=(int) ((double)deviceWidth * .2);
				drawableAspectRatio= (double) boundH / (double) boundW;
				scaledHeight=(int) ((double) scaledWidth * drawableAspectRatio);
				RelativeLayout.LayoutParams contrParams = new RelativeLayout.LayoutParams(
						scaledWidth, scaledHeight);
				contrParams.topMargin=distanceFromTop;
				contrParams.leftMargin=distanceFromSides;
				themeIcon01.setLayoutParams(contrParams);
				
				boundW = themeIcon02.getBackground().getIntrinsicWidth();
				boundH = themeIcon02.getBackground().getIntrinsicHeight();
				drawableAspectRatio= (double) boundH / (double) boundW;
				int icon2Height=(int) ((double) scaledWidth * drawableAspectRatio);
				// the second icon reuses the first icon's size
				RelativeLayout.LayoutParams spicParams = new RelativeLayout.LayoutParams(
						scaledWidth, scaledHeight);
				// Mirrors the first icon on the right edge: 720 - 18 - 144 gives a left margin of
				// 558, so both icons sit 18 pixels in from their sides.
				int spicXCoor=(int) (deviceWidth - distanceFromSides - (int) (scaledWidth));
				spicParams.topMargin=distanceFromTop;
				spicParams.leftMargin=spicXCoor;
				themeIcon02.setLayoutParams(spicParams);
				break;
			
		}
		
	}

	/**
	 * Lays out the title and the select buttons, sets their localized text, and picks fonts for
	 * the stored language. It runs on the first focus change and again after the language confirm,
	 * so a new language gets its font family. For deviceWidth 1000 the title box is 500x125 at
	 * left 250, and the buttons are 551x100 at left 224.
	 */
	private void setSettingsLayout() {
		int tempMargin;
		// title
		int tempLayoutWidth;
		int tempLayoutHeight;

		// settings title layout
		float titleLayoutWidth = .5F;
		tempLayoutWidth = (int) (deviceWidth * titleLayoutWidth);
		tempLayoutHeight = (int) (deviceWidth * TITLE_LAYOUT_HEIGHT / .8F);

		// calculate text shrink offset
		float titleShrink = 0.19999999F;
		// Adds just under half of a fifth of the box height below the title line. For a 125-pixel
		// box the float product truncates to 12, so titleBottom is 260 + 12 = 272 and the top
		// margin is 272 - 125 = 147.
		tempMargin = (int) (tempLayoutHeight * titleShrink / 2.0F);
		int titleBottom = (int) (deviceWidth * TITLE_LAYOUT_BOTTOM + tempMargin);
		int tempLeftMargin = (deviceWidth - tempLayoutWidth) / 2;
		int tempTopMargin = titleBottom - tempLayoutHeight;
		// A tenth of the title width, used as left and right padding inside both select buttons;
		// 50 pixels for a 500-pixel title.
		int buttonWidthPad = (int) ((double)tempLayoutWidth*.1);

		// set settings title wrapper layer layout
		RelativeLayout.LayoutParams titleWrapParams = new RelativeLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		titleWrapParams.topMargin = tempTopMargin;
		titleWrapParams.leftMargin = tempLeftMargin;
		titleWrapper.setLayoutParams(titleWrapParams);
		titleWrapper.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams settingsTitleParams = new RelativeLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		settingsTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		settingsTitle.setLayoutParams(settingsTitleParams);
		settingsTitle.setText(localizedText.get("SETTINGS_TITLE"));
		settingsTitle.setTextColor(Color.WHITE);
		settingsTitle.setGravity(Gravity.CENTER);


		// select language button
		tempLayoutWidth = (int) ((double) deviceWidth * (double) .5515);
		tempLayoutHeight = (int) ((double) deviceWidth * (double) .1);
		tempLeftMargin = (deviceWidth - tempLayoutWidth) / 2;
		// The language button's top edge sits at 60% of deviceWidth, and the theme button below it
		// at 75%; with a button height of 10% that leaves a gap of 5% of the width between them.
		tempMargin=(int) ((double)deviceWidth*.6);
		RelativeLayout.LayoutParams langSelectParams = new RelativeLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		langSelectParams.leftMargin=tempLeftMargin;
		langSelectParams.topMargin=tempMargin;
		langSelect.setLayoutParams(langSelectParams);
		langSelect.setText(localizedText.get("SETTINGS_SELECT_LANGUAGE"));
		langSelect.setTextColor(Color.BLACK);
		langSelect.setGravity(Gravity.CENTER);
		langSelect.setPadding(buttonWidthPad, 0, buttonWidthPad, 0);
		
		// select theme button
		if (theme!=-1){
			tempLayoutWidth = (int) ((double) deviceWidth * (double) .5515);
			tempLayoutHeight = (int) ((double) deviceWidth * (double) .1);
			tempLeftMargin = (deviceWidth - tempLayoutWidth) / 2;
			tempMargin=(int) ((double)deviceWidth*.75);
			RelativeLayout.LayoutParams themeSelectParams = new RelativeLayout.LayoutParams(
					tempLayoutWidth, tempLayoutHeight);
			themeSelectParams.leftMargin=tempLeftMargin;
			themeSelectParams.topMargin=tempMargin;
			themeSelect.setLayoutParams(themeSelectParams);
			themeSelect.setText(localizedText.get("SETTINGS_SELECT_THEME"));
			themeSelect.setTextColor(Color.BLACK);
			themeSelect.setGravity(Gravity.CENTER);
			themeSelect.setPadding(buttonWidthPad, 0, buttonWidthPad, 0);
		}
		settingsTitle.setTypeface(fontPopulaireIntl);
		langSelect.setTypeface(fontPopulaireIntl);
		if (themeSelect != null) themeSelect.setTypeface(fontPopulaireIntl);

		// Languages 2, 3 and 8 use fontPopulaire instead of the international font on all three
		// labels.
		if (getLanguage() == 2 || getLanguage() == 3 || getLanguage() == 8) {
			langSelect.setTypeface(fontPopulaire);
			if (themeSelect != null) themeSelect.setTypeface(fontPopulaire);
			settingsTitle.setTypeface(fontPopulaire);

		}
		
		// DisplayUtil.setHelpFont runs after the typeface choices above, so whatever it applies
		// for the language is what the labels end up with.
		DisplayUtil.setHelpFont(getApplicationContext(), settingsTitle,
				getLanguage());
		DisplayUtil.setHelpFont(getApplicationContext(), langSelect,
				getLanguage());
		if (themeSelect != null) DisplayUtil.setHelpFont(getApplicationContext(), themeSelect,
				getLanguage());

		// Fitting runs last, after text and typeface are final, so it measures the string and font
		// that will actually show.
		DisplayUtil.fitTextSingleLine(settingsTitle);
		DisplayUtil.fitTextSingleLine(langSelect);
		if (themeSelect != null) DisplayUtil.fitTextSingleLine(themeSelect);
	}
	/**
	 * Sizes and styles the language overlay from deviceWidth and marks the stored language's
	 * button as selected. For deviceWidth 1000 the panel is 934x996 with 89-pixel padding, each
	 * language row is 775x115, and the scroll area is 345 tall, showing exactly three rows. It
	 * also sets chineseSelectSize and regularSelectSize, which the click handlers read later.
	 */
	public void configureChooseLanguage() {
		int tempMargin;
		int tempLayoutWidth;
		int tempLayoutHeight;

		// Alpha 204 out of 255 makes the backdrop about 80% opaque, so the settings screen shows
		// faintly behind the panel.
		chooseMainWrapper
				.setBackgroundColor(Color.argb(204, 230, 230, 218));

		// set the layer's layout and position
		RelativeLayout.LayoutParams langSelWrapParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .9343), (int) (deviceWidth * .9968));
		langSelWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		langSelectWrapper.setLayoutParams(langSelWrapParams);
		
		// set padding for langselect wrapper
		tempMargin = (int) (deviceWidth * .089);
		langSelectWrapper.setPadding(tempMargin, tempMargin, tempMargin,
				tempMargin);

		// title wrapper
		RelativeLayout.LayoutParams textWrapParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .4275), (int) (deviceWidth * .175));
		textWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textWrapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textWrapper.setLayoutParams(textWrapParams);
		// set select title text and color
		selectText.setText(localizedText
				.get("LANGUAGE_SELECTION_TITLE1"));
		selectText.setTextColor(Color.WHITE);
		selectText.setTypeface(fontHel);
		selectText.setIncludeFontPadding(false);
		yourLanguageText.setText(localizedText
				.get("LANGUAGE_SELECTION_TITLE2"));
		yourLanguageText.setTextColor(Color.argb(250, 28, 226, 255));
		yourLanguageText.setTypeface(fontHel);
		yourLanguageText.setIncludeFontPadding(false);

		// scrollable area layout
		tempLayoutWidth = (int) (deviceWidth * .775);
		tempLayoutHeight = (int) (deviceWidth * .1156);
		RelativeLayout.LayoutParams langScrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tempLayoutHeight * 3);
		langScrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		langScroll.setLayoutParams(langScrollParams);

		// localize ui elements
		LinearLayout.LayoutParams bEnParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonEn.setLayoutParams(bEnParams);
		buttonEn.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonEn.setGravity(Gravity.CENTER_VERTICAL);
		buttonEn.setTypeface(fontHel);
		// The left padding reuses the panel padding value, so each language name starts 89 pixels
		// into its row at a 1000-pixel width.
		buttonEn.setPadding(tempMargin, 0, 0, 0);
		buttonEn.setTextColor(Color.BLACK);
		// Language names come from string resources rather than localizedText, so the list looks
		// the same whatever language is selected.
		buttonEn.setText(R.string.english);

		LinearLayout.LayoutParams bFrParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonFr.setLayoutParams(bFrParams);
		buttonFr.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonFr.setGravity(Gravity.CENTER_VERTICAL);
		buttonFr.setTypeface(fontHel);
		buttonFr.setPadding(tempMargin, 0, 0, 0);
		buttonFr.setTextColor(Color.BLACK);
		buttonFr.setText(R.string.french);

		LinearLayout.LayoutParams bCnParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonCn.setLayoutParams(bCnParams);
		buttonCn.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonCn.setGravity(Gravity.CENTER_VERTICAL);
		buttonCn.setTypeface(fontHel);
		buttonCn.setPadding(tempMargin, 0, 0, 0);
		buttonCn.setTextColor(Color.BLACK);
		buttonCn.setText(R.string.chinese);
		
		buttonEn.setVisibility(View.VISIBLE);
		buttonFr.setVisibility(View.VISIBLE);
		buttonCn.setVisibility(View.VISIBLE);
		yourLanguageText.setVisibility(View.VISIBLE);
		selectText.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams bJaParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonJa.setLayoutParams(bJaParams);
		buttonJa.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonJa.setGravity(Gravity.CENTER_VERTICAL);
		buttonJa.setTypeface(fontHel);
		buttonJa.setPadding(tempMargin, 0, 0, 0);
		buttonJa.setTextColor(Color.BLACK);
		buttonJa.setText(R.string.japanese);

		LinearLayout.LayoutParams bEsParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonEs.setLayoutParams(bEsParams);
		buttonEs.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonEs.setGravity(Gravity.CENTER_VERTICAL);
		buttonEs.setTypeface(fontHel);
		buttonEs.setPadding(tempMargin, 0, 0, 0);
		buttonEs.setTextColor(Color.BLACK);
		buttonEs.setText(R.string.spanish);

		LinearLayout.LayoutParams bDeParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonDe.setLayoutParams(bDeParams);
		buttonDe.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonDe.setGravity(Gravity.CENTER_VERTICAL);
		buttonDe.setTypeface(fontHel);
		buttonDe.setPadding(tempMargin, 0, 0, 0);
		buttonDe.setTextColor(Color.BLACK);
		buttonDe.setText(R.string.german);

		LinearLayout.LayoutParams bNlParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonNl.setLayoutParams(bNlParams);
		buttonNl.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonNl.setGravity(Gravity.CENTER_VERTICAL);
		buttonNl.setTypeface(fontHel);
		buttonNl.setPadding(tempMargin, 0, 0, 0);
		buttonNl.setTextColor(Color.BLACK);
		buttonNl.setText(R.string.dutch);

		LinearLayout.LayoutParams bRuParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonRu.setLayoutParams(bRuParams);
		buttonRu.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonRu.setGravity(Gravity.CENTER_VERTICAL);
		buttonRu.setTypeface(fontHel);
		buttonRu.setPadding(tempMargin, 0, 0, 0);
		buttonRu.setText(R.string.russian);
		buttonRu.setTextColor(Color.BLACK);

		LinearLayout.LayoutParams bKoParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonKo.setLayoutParams(bKoParams);
		buttonKo.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonKo.setGravity(Gravity.CENTER_VERTICAL);
		buttonKo.setTypeface(fontHel);
		buttonKo.setPadding(tempMargin, 0, 0, 0);
		buttonKo.setTextColor(Color.BLACK);
		buttonKo.setText(R.string.korean);

		LinearLayout.LayoutParams bDaParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonDa.setLayoutParams(bDaParams);
		buttonDa.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonDa.setGravity(Gravity.CENTER_VERTICAL);
		buttonDa.setTypeface(fontHel);
		buttonDa.setPadding(tempMargin, 0, 0, 0);
		buttonDa.setTextColor(Color.BLACK);
		buttonDa.setText(R.string.danish);

		LinearLayout.LayoutParams bFiParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonFi.setLayoutParams(bFiParams);
		buttonFi.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonFi.setGravity(Gravity.CENTER_VERTICAL);
		buttonFi.setTypeface(fontHel);
		buttonFi.setPadding(tempMargin, 0, 0, 0);
		buttonFi.setTextColor(Color.BLACK);
		buttonFi.setText(R.string.finnish);

		LinearLayout.LayoutParams bNbParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonNb.setLayoutParams(bNbParams);
		buttonNb.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonNb.setGravity(Gravity.CENTER_VERTICAL);
		buttonNb.setTypeface(fontHel);
		buttonNb.setPadding(tempMargin, 0, 0, 0);
		buttonNb.setTextColor(Color.BLACK);
		buttonNb.setText(R.string.norwegian);

		LinearLayout.LayoutParams bSvParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonSv.setLayoutParams(bSvParams);
		buttonSv.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonSv.setGravity(Gravity.CENTER_VERTICAL);
		buttonSv.setTypeface(fontHel);
		buttonSv.setPadding(tempMargin, 0, 0, 0);
		buttonSv.setTextColor(Color.BLACK);
		buttonSv.setText(R.string.swedish);

		LinearLayout.LayoutParams bPlParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonPl.setLayoutParams(bPlParams);
		buttonPl.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonPl.setGravity(Gravity.CENTER_VERTICAL);
		buttonPl.setTypeface(fontHel);
		buttonPl.setPadding(tempMargin, 0, 0, 0);
		buttonPl.setTextColor(Color.BLACK);
		buttonPl.setText(R.string.polish);

		LinearLayout.LayoutParams bTrParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonTr.setLayoutParams(bTrParams);
		buttonTr.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonTr.setGravity(Gravity.CENTER_VERTICAL);
		buttonTr.setTypeface(fontHel);
		buttonTr.setPadding(tempMargin, 0, 0, 0);
		buttonTr.setTextColor(Color.BLACK);
		buttonTr.setText(R.string.turkish);

		LinearLayout.LayoutParams bPtParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonPt.setLayoutParams(bPtParams);
		buttonPt.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonPt.setGravity(Gravity.CENTER_VERTICAL);
		buttonPt.setTypeface(fontHel);
		buttonPt.setPadding(tempMargin, 0, 0, 0);
		buttonPt.setTextColor(Color.BLACK);
		buttonPt.setText(R.string.portuguese);

		LinearLayout.LayoutParams bItParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonIt.setLayoutParams(bItParams);
		buttonIt.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonIt.setGravity(Gravity.CENTER_VERTICAL);
		buttonIt.setTypeface(fontHel);
		buttonIt.setPadding(tempMargin, 0, 0, 0);
		buttonIt.setTextColor(Color.BLACK);
		buttonIt.setText(R.string.italian);

		// set the confirm button position and size
		RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .385), (int) (deviceWidth * .1265));
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		confirmButton.setLayoutParams(confirmParams);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTypeface(fontHel);
		confirmButton.setText(localizedText.get("GLOBAL_CONFIRM_BTN"));

		// List order must match the lang values written by langButtonClick (English 0, French 1,
		// Chinese 2, Japanese 3, Spanish 4 … Italian 16), because the stored value is used
		// directly as an index.
		buttonListLangs.add(buttonEn);
		buttonListLangs.add(buttonFr);
		buttonListLangs.add(buttonCn);
		buttonListLangs.add(buttonJa);
		buttonListLangs.add(buttonEs);
		buttonListLangs.add(buttonDe);
		buttonListLangs.add(buttonNl);
		buttonListLangs.add(buttonRu);
		buttonListLangs.add(buttonKo);
		buttonListLangs.add(buttonDa);
		buttonListLangs.add(buttonFi);
		buttonListLangs.add(buttonNb);
		buttonListLangs.add(buttonSv);
		buttonListLangs.add(buttonPl);
		buttonListLangs.add(buttonTr);
		buttonListLangs.add(buttonPt);
		buttonListLangs.add(buttonIt);

		// set the selected language background
		BitmapDrawable selected = new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(),
						R.drawable.languageselection_languagebtn_selected));
		// language must be 0 to 16 to index this list; every value langButtonClick writes falls in
		// that range.
		buttonListLangs.get(language).setBackgroundDrawable(selected);

		// screen size
		if (screenSize == 1) {
			chineseSelectSize = 68;
			regularSelectSize = 44;
			selectText.setTextSize(44);
			yourLanguageText.setTextSize(40);
			confirmButton.setTextSize(44);
			int buttonTextSize = 40;
			buttonEn.setTextSize(buttonTextSize);
			buttonFr.setTextSize(buttonTextSize);
			buttonCn.setTextSize(buttonTextSize);
			buttonJa.setTextSize(buttonTextSize);
			buttonEs.setTextSize(buttonTextSize);
			buttonDe.setTextSize(buttonTextSize);
			buttonNl.setTextSize(buttonTextSize);
			buttonRu.setTextSize(buttonTextSize);
			buttonKo.setTextSize(buttonTextSize);
			buttonDa.setTextSize(buttonTextSize);
			buttonFi.setTextSize(buttonTextSize);
			buttonNb.setTextSize(buttonTextSize);
			buttonSv.setTextSize(buttonTextSize);
			buttonPl.setTextSize(buttonTextSize);
			buttonTr.setTextSize(buttonTextSize);
			buttonPt.setTextSize(buttonTextSize);
			buttonIt.setTextSize(buttonTextSize);

		} else if (screenSize == 2) {
			chineseSelectSize = 34;
			regularSelectSize = 24;
			selectText.setTextSize(24);
			yourLanguageText.setTextSize(20);
			confirmButton.setTextSize(22);
			int buttonTextSize = 22;
			buttonEn.setTextSize(buttonTextSize);
			buttonFr.setTextSize(buttonTextSize);
			buttonCn.setTextSize(buttonTextSize);
			buttonJa.setTextSize(buttonTextSize);
			buttonEs.setTextSize(buttonTextSize);
			buttonDe.setTextSize(buttonTextSize);
			buttonNl.setTextSize(buttonTextSize);
			buttonRu.setTextSize(buttonTextSize);
			buttonKo.setTextSize(buttonTextSize);
			buttonDa.setTextSize(buttonTextSize);
			buttonFi.setTextSize(buttonTextSize);
			buttonNb.setTextSize(buttonTextSize);
			buttonSv.setTextSize(buttonTextSize);
			buttonPl.setTextSize(buttonTextSize);
			buttonTr.setTextSize(buttonTextSize);
			buttonPt.setTextSize(buttonTextSize);
			buttonIt.setTextSize(buttonTextSize);

		} else if (screenSize == 3) {
			chineseSelectSize = 30;
			regularSelectSize = 22;
			selectText.setTextSize(22);
			yourLanguageText.setTextSize(18);
			confirmButton.setTextSize(20);
			int buttonTextSize = 20;
			buttonEn.setTextSize(buttonTextSize);
			buttonFr.setTextSize(buttonTextSize);
			buttonCn.setTextSize(buttonTextSize);
			buttonJa.setTextSize(buttonTextSize);
			buttonEs.setTextSize(buttonTextSize);
			buttonDe.setTextSize(buttonTextSize);
			buttonNl.setTextSize(buttonTextSize);
			buttonRu.setTextSize(buttonTextSize);
			buttonKo.setTextSize(buttonTextSize);
			buttonDa.setTextSize(buttonTextSize);
			buttonFi.setTextSize(buttonTextSize);
			buttonNb.setTextSize(buttonTextSize);
			buttonSv.setTextSize(buttonTextSize);
			buttonPl.setTextSize(buttonTextSize);
			buttonTr.setTextSize(buttonTextSize);
			buttonPt.setTextSize(buttonTextSize);
			buttonIt.setTextSize(buttonTextSize);

		} else {
			Log.e(TAG, "unkown screen size");
			chineseSelectSize = 30;
			regularSelectSize = 22;
			selectText.setTextSize(22);
			yourLanguageText.setTextSize(18);
			confirmButton.setTextSize(20);
			int buttonTextSize = 20;
			buttonEn.setTextSize(buttonTextSize);
			buttonFr.setTextSize(buttonTextSize);
			buttonCn.setTextSize(buttonTextSize);
			buttonJa.setTextSize(buttonTextSize);
			buttonEs.setTextSize(buttonTextSize);
			buttonDe.setTextSize(buttonTextSize);
			buttonNl.setTextSize(buttonTextSize);
			buttonRu.setTextSize(buttonTextSize);
			buttonKo.setTextSize(buttonTextSize);
			buttonDa.setTextSize(buttonTextSize);
			buttonFi.setTextSize(buttonTextSize);
			buttonNb.setTextSize(buttonTextSize);
			buttonSv.setTextSize(buttonTextSize);
			buttonPl.setTextSize(buttonTextSize);
			buttonTr.setTextSize(buttonTextSize);
			buttonPt.setTextSize(buttonTextSize);
			buttonIt.setTextSize(buttonTextSize);
		}

		// For language 2 the second title line is removed from the layout and the first uses the
		// larger size, e.g. 30 instead of 22 on a normal screen.
		if (language == 2) {
			yourLanguageText.setVisibility(View.GONE);
			selectText.setTextSize(chineseSelectSize);
		}
		// Russian shrinks the confirm text to 0.8 of the regular size (17.6 on a normal screen)
		// and Japanese shrinks the title to 0.75 (16.5).
		if (getLanguage() == 7)
			confirmButton.setTextSize(((float) regularSelectSize * (float) .8));
		if (getLanguage() == 3)
			selectText.setTextSize(((float) regularSelectSize * (float) .75));
	}
	/**
	 * Gives the theme overlay the same geometry as the language overlay, apart from a narrower
	 * confirm button (337 pixels at a width of 1000), and labels the six options from
	 * localizedText. Because it runs on every focus change, the option list is filled and the
	 * current theme highlighted only the first time.
	 */
	public void configureChooseTheme() {
		int tempMargin;
		int tempLayoutWidth;
		int tempLayoutHeight;

		chooseMainWrapperTheme
				.setBackgroundColor(Color.argb(204, 230, 230, 218));

		// set the layer's layout and position
		RelativeLayout.LayoutParams themeSelWrapParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .9343), (int) (deviceWidth * .9968));
		themeSelWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		themeSelectWrapper.setLayoutParams(themeSelWrapParams);
		
		// set padding for themeselect wrapper
		tempMargin = (int) (deviceWidth * .089);
		themeSelectWrapper.setPadding(tempMargin, tempMargin, tempMargin,
				tempMargin);

		// title wrapper
		RelativeLayout.LayoutParams textWrapThemeParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .4275), (int) (deviceWidth * .175));
		textWrapThemeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textWrapThemeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textWrapperTheme.setLayoutParams(textWrapThemeParams);
		// set select title text and color
		selectTextTheme.setText(localizedText.get("THEME_SELECTION_TITLE1"));
		selectTextTheme.setTextColor(Color.WHITE);
		selectTextTheme.setTypeface(fontHel);
		selectTextTheme.setIncludeFontPadding(false);
		yourThemeText.setText(localizedText.get("THEME_SELECTION_TITLE2"));
		yourThemeText.setTextColor(Color.argb(250, 28, 226, 255));
		yourThemeText.setTypeface(fontHel);
		yourThemeText.setIncludeFontPadding(false);

		// scrollable area layout
		tempLayoutWidth = (int) (deviceWidth * .775);
		tempLayoutHeight = (int) (deviceWidth * .1156);
		RelativeLayout.LayoutParams themeScrollParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tempLayoutHeight * 3);
		themeScrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		themeScroll.setLayoutParams(themeScrollParams);

		// localize ui elements
		LinearLayout.LayoutParams bBaseParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonBase.setLayoutParams(bBaseParams);
		buttonBase.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonBase.setGravity(Gravity.CENTER_VERTICAL);
		buttonBase.setTypeface(fontHel);
		buttonBase.setPadding(tempMargin, 0, 0, 0);
		buttonBase.setTextColor(Color.BLACK);
		buttonBase.setText(localizedText.get("THEME_OPTION_0"));

		LinearLayout.LayoutParams bHolidaysParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonHolidays.setLayoutParams(bHolidaysParams);
		buttonHolidays.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonHolidays.setGravity(Gravity.CENTER_VERTICAL);
		buttonHolidays.setTypeface(fontHel);
		buttonHolidays.setPadding(tempMargin, 0, 0, 0);
		buttonHolidays.setTextColor(Color.BLACK);
		buttonHolidays.setText(localizedText.get("THEME_OPTION_1"));

		LinearLayout.LayoutParams bValentinesParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonValentines.setLayoutParams(bValentinesParams);
		buttonValentines.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonValentines.setGravity(Gravity.CENTER_VERTICAL);
		buttonValentines.setTypeface(fontHel);
		buttonValentines.setPadding(tempMargin, 0, 0, 0);
		buttonValentines.setText(localizedText.get("THEME_OPTION_2"));

		LinearLayout.LayoutParams bSpringParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonSpring.setLayoutParams(bSpringParams);
		buttonSpring.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonSpring.setGravity(Gravity.CENTER_VERTICAL);
		buttonSpring.setTypeface(fontHel);
		buttonSpring.setPadding(tempMargin, 0, 0, 0);
		buttonSpring.setText(localizedText.get("THEME_OPTION_3"));
		

		LinearLayout.LayoutParams bSummerParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonSummer.setLayoutParams(bSummerParams);
		buttonSummer.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonSummer.setGravity(Gravity.CENTER_VERTICAL);
		buttonSummer.setTypeface(fontHel);
		buttonSummer.setPadding(tempMargin, 0, 0, 0);
		buttonSummer.setText(localizedText.get("THEME_OPTION_4"));
		
		LinearLayout.LayoutParams bFallParams = new LinearLayout.LayoutParams(
				tempLayoutWidth, tempLayoutHeight);
		buttonFall.setLayoutParams(bFallParams);
		buttonFall.setBackgroundResource(R.drawable.languageselection_languagebtn);
		buttonFall.setGravity(Gravity.CENTER_VERTICAL);
		buttonFall.setTypeface(fontHel);
		buttonFall.setPadding(tempMargin, 0, 0, 0);
		buttonFall.setText(localizedText.get("THEME_OPTION_5"));



		// set the confirm button position and size
		RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
				(int) (deviceWidth * .3375), (int) (deviceWidth * .1265));
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		confirmButtonTheme.setLayoutParams(confirmParams);
		confirmButtonTheme.setTextColor(Color.WHITE);
		confirmButtonTheme.setTypeface(fontHel);
		confirmButtonTheme.setText(localizedText.get("GLOBAL_CONFIRM_BTN"));

		// The size check stops repeated calls from appending the six buttons again. List positions
		// 0 to 5 must match the theme values written by themeButtonClick, since the stored theme
		// is used as the index.
		if (buttonListThemes.size()<1){
			buttonListThemes.add(buttonBase);
			buttonListThemes.add(buttonHolidays);
			buttonListThemes.add(buttonValentines);
			buttonListThemes.add(buttonSpring);
			buttonListThemes.add(buttonSummer);
			buttonListThemes.add(buttonFall);
			
			buttonListThemes.get(getCurrentTheme()).setBackgroundResource(R.drawable.languageselection_languagebtn_selected);
		}
		// This local hides the language field, so the stored language is read fresh for the text
		// sizing below.
		int language = getLanguage();
		changeButtonTextTheme(language);
	}

	/**
	 * Re-applies the language overlay's title text and size before it is shown, after
	 * loadLocalizedText has refreshed the map. For language 2 the second line becomes INVISIBLE,
	 * keeping its space, where configureChooseLanguage used GONE. Both size fields are recomputed
	 * here with the same screen-size table.
	 */
	private void changeButtonTextLang(int language) {
		if (screenSize == 1) {
			chineseSelectSize = 68;
			regularSelectSize = 44;
		} else if (screenSize == 2) {
			chineseSelectSize = 34;
			regularSelectSize = 24;
		} else if (screenSize == 3) {
			chineseSelectSize = 30;
			regularSelectSize = 22;
		} else {
			Log.e(TAG, "unkown screen size");
			chineseSelectSize = 30;
			regularSelectSize = 22;
		}

		if (language == 2) {
			selectText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE1"));
			selectText.setTextSize(chineseSelectSize);
			yourLanguageText.setVisibility(View.INVISIBLE);
			confirmButton.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		} else {
			selectText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE1"));
			selectText.setTextSize(regularSelectSize);
			yourLanguageText.setVisibility(View.VISIBLE);
			yourLanguageText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE2"));
			confirmButton.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		}
		// Japanese shrinks the title to three quarters of the regular size; on a large screen 24
		// becomes 18.
		if (getLanguage() == 3) {
			selectText.setTextSize(0.75f * regularSelectSize);
		}
	}
	/**
	 * Relabels the six theme options from the current strings and applies the screen-size text
	 * table to the theme overlay. It is called from configureChooseTheme and when the chooser
	 * opens. The argument picks the language 2 and Russian special cases.
	 */
	private void changeButtonTextTheme(int language) {
		buttonBase.setText(localizedText.get("THEME_OPTION_0"));
		buttonHolidays.setText(localizedText.get("THEME_OPTION_1"));
		buttonValentines.setText(localizedText.get("THEME_OPTION_2"));
		buttonSpring.setText(localizedText.get("THEME_OPTION_3"));
		buttonSummer.setText(localizedText.get("THEME_OPTION_4"));
		buttonFall.setText(localizedText.get("THEME_OPTION_5"));

		if (screenSize == 1) {
			chineseSelectSize = 68;
			regularSelectSize = 44;
			selectTextTheme.setTextSize(44);
			yourThemeText.setTextSize(40);
			confirmButtonTheme.setTextSize(44);
			int buttonTextSize = 40;
			buttonBase.setTextSize(buttonTextSize);
			buttonHolidays.setTextSize(buttonTextSize);
			buttonValentines.setTextSize(buttonTextSize);
			buttonSpring.setTextSize(buttonTextSize);
			buttonSummer.setTextSize(buttonTextSize);
			buttonFall.setTextSize(buttonTextSize);

		} else if (screenSize == 2) {
			chineseSelectSize = 34;
			regularSelectSize = 24;
			selectTextTheme.setTextSize(24);
			yourThemeText.setTextSize(20);
			confirmButtonTheme.setTextSize(22);
			int buttonTextSize = 22;
			buttonBase.setTextSize(buttonTextSize);
			buttonHolidays.setTextSize(buttonTextSize);
			buttonValentines.setTextSize(buttonTextSize);
			buttonSpring.setTextSize(buttonTextSize);
			buttonSummer.setTextSize(buttonTextSize);
			buttonFall.setTextSize(buttonTextSize);
		} else if (screenSize == 3) {
			chineseSelectSize = 30;
			regularSelectSize = 22;
			selectTextTheme.setTextSize(22);
			yourThemeText.setTextSize(18);
			confirmButtonTheme.setTextSize(20);
			int buttonTextSize = 20;
			buttonBase.setTextSize(buttonTextSize);
			buttonHolidays.setTextSize(buttonTextSize);
			buttonValentines.setTextSize(buttonTextSize);
			buttonSpring.setTextSize(buttonTextSize);
			buttonSummer.setTextSize(buttonTextSize);
			buttonFall.setTextSize(buttonTextSize);

		} else {
			Log.e(TAG, "unkown screen size");
			chineseSelectSize = 30;
			regularSelectSize = 22;
			selectTextTheme.setTextSize(22);
			yourThemeText.setTextSize(18);
			confirmButtonTheme.setTextSize(20);
			int buttonTextSize = 20;
			buttonBase.setTextSize(buttonTextSize);
			buttonHolidays.setTextSize(buttonTextSize);
			buttonValentines.setTextSize(buttonTextSize);
			buttonSpring.setTextSize(buttonTextSize);
			buttonSummer.setTextSize(buttonTextSize);
			buttonFall.setTextSize(buttonTextSize);
		}

		// The later language 2 block sets the same view to INVISIBLE, so for language 2 the second
		// line finally keeps its space but is not shown.
		if (language == 2) {
			yourThemeText.setVisibility(View.GONE);
			selectTextTheme.setTextSize(chineseSelectSize);
		}

		if (language == 2) {
			selectTextTheme.setText(localizedText
					.get("THEME_SELECTION_TITLE1"));
			selectTextTheme.setTextSize(chineseSelectSize);
			yourThemeText.setVisibility(View.INVISIBLE);
			confirmButtonTheme.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		} else {
			selectTextTheme.setText(localizedText
					.get("THEME_SELECTION_TITLE1"));
			selectTextTheme.setTextSize(regularSelectSize);
			yourThemeText.setVisibility(View.VISIBLE);
			yourThemeText.setText(localizedText
					.get("THEME_SELECTION_TITLE2"));
			confirmButtonTheme.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		}
		// Russian shrinks the theme confirm text to 0.65 of the regular size; on a normal screen
		// 22 becomes 14.3.
		if (getLanguage() == 7) {
			confirmButtonTheme
					.setTextSize(((float) regularSelectSize * (float) .65));
		}
	}
	/**
	 * Re-reads both stored values into the fields and puts one decoded selected-background bitmap
	 * on the matching language and theme buttons. The size checks skip a list that has not been
	 * filled yet.
	 */
	public void currentButtonSelected() {
		theme=getCurrentTheme();
		language = getLanguage();
		BitmapDrawable selected = new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(),
						R.drawable.languageselection_languagebtn_selected));
		if (buttonListLangs.size() > 2) {
			buttonListLangs.get(language).setBackgroundDrawable(
					selected);
		}
		if (theme!=-1){
			if (buttonListThemes.size()>1){
				buttonListThemes.get(getCurrentTheme()).setBackgroundDrawable(
						selected);
			}
		}
	}

	/**
	 * Handles a tap on a language row. It highlights only the tapped row, maps the tapped view's
	 * resource entry name to a lang value and commits it, then reloads the strings so the overlay
	 * switches language at once. The loop casts every child of scrollLayout to Button, so that
	 * layout must hold only buttons.
	 */
	public void langButtonClick(View v) {
		SoundPlayer.play(SoundPlayer.click);
		for (int i = 0; i < scrollLayout.getChildCount(); i++) {
			((Button) scrollLayout.getChildAt(i))
					.setBackgroundResource(R.drawable.languageselection_languagebtn);
		}
		v.setBackgroundResource(R.drawable.languageselection_languagebtn_selected);

		settingButton = v.getId();

		// The resource entry name, such as "buttonFr", identifies the row; renaming a button id in
		// the layout changes what this chain matches.
		String name = getResources().getResourceEntryName(v.getId());
		Logger.log(TAG, "button name is: " + name);

		SharedPreferences settings = getSharedPreferences(
				"global", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// determine what to do based on what button has been pressed
		if (name.equals("buttonEn")) {
			editor.putInt("lang", 0);
		} else if (name.equals("buttonFr")) {
			editor.putInt("lang", 1);
		} else if (name.equals("buttonCn")) {
			editor.putInt("lang", 2);
		} else if (name.equals("buttonJa")) {
			editor.putInt("lang", 3);
		} else if (name.equals("buttonEs")) {
			editor.putInt("lang", 4);
		} else if (name.equals("buttonDe")) {
			editor.putInt("lang", 5);
		} else if (name.equals("buttonNl")) {
			editor.putInt("lang", 6);
		} else if (name.equals("buttonRu")) {
			editor.putInt("lang", 7);
		} else if (name.equals("buttonKo")) {
			editor.putInt("lang", 8);
		} else if (name.equals("buttonDa")) {
			editor.putInt("lang", 9);
		} else if (name.equals("buttonFi")) {
			editor.putInt("lang", 10);
		} else if (name.equals("buttonNb")) {
			editor.putInt("lang", 11);
		} else if (name.equals("buttonSv")) {
			editor.putInt("lang", 12);
		} else if (name.equals("buttonPl")) {
			editor.putInt("lang", 13);
		} else if (name.equals("buttonTr")) {
			editor.putInt("lang", 14);
		} else if (name.equals("buttonPt")) {
			editor.putInt("lang", 15);
		} else if (name.equals("buttonIt")) {
			editor.putInt("lang", 16);
		} else {
			Logger.log(TAG, "error in language selection button");
		}
		// commit writes synchronously, so the getLanguage call that follows already reads the new
		// value.
		editor.commit();
		localizedText.clear();

		// This local hides the field on purpose: the field keeps the language the screen had
		// before, which confirmButtonClick compares against to decide whether to tag a change.
		int language = getLanguage();
		theme = getCurrentTheme();
		loadLocalizedText(language);
		if (language == 2) {
			selectText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE1"));
			// The size fields were set earlier by configureChooseLanguage or changeButtonTextLang,
			// and the click relies on those values.
			selectText.setTextSize(chineseSelectSize);
			yourLanguageText.setVisibility(View.INVISIBLE);
			confirmButton.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		} else {
			selectText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE1"));
			selectText.setTextSize(regularSelectSize);
			yourLanguageText.setVisibility(View.VISIBLE);
			yourLanguageText.setText(localizedText
					.get("LANGUAGE_SELECTION_TITLE2"));
			confirmButton.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		}
		if (language == 7) {
			confirmButton
					.setTextSize(((float) regularSelectSize * (float) .8));
		}
		if (getLanguage() == 3) {
			selectText.setTextSize(((float) regularSelectSize * (float) .75));
		}

	}
	/**
	 * Handles a tap on a theme option in the same way: highlight, map the entry name to a value
	 * from 0 to 5, commit, then redraw the decoration icons only if the theme changed since the
	 * chooser opened. The map is cleared and reloaded so the overlay text stays filled. The loop
	 * casts every child of scrollLayoutTheme to Button.
	 */
	public void themeButtonClick(View v) {
		SoundPlayer.play(SoundPlayer.click);
		for (int i = 0; i < scrollLayoutTheme.getChildCount(); i++) {
			((Button) scrollLayoutTheme.getChildAt(i))
					.setBackgroundResource(R.drawable.languageselection_languagebtn);
		}
		v.setBackgroundResource(R.drawable.languageselection_languagebtn_selected);

		settingButton = v.getId();

		String name = getResources().getResourceEntryName(v.getId());
		Logger.log(TAG, "button name is: " + name);

		SharedPreferences settings = getSharedPreferences(
				"global", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// determine what to do based on what button has been pressed
		if (name.equals("buttonBase")) {
			editor.putInt("theme", 0);
		} else if (name.equals("buttonHolidays")) {
			editor.putInt("theme", 1);
		} else if (name.equals("buttonValentines")) {
			editor.putInt("theme", 2);
		} else if (name.equals("buttonSpring")) {
			editor.putInt("theme", 3);
		} else if (name.equals("buttonSummer")) {
			editor.putInt("theme", 4);
		} else if (name.equals("buttonFall")) {
			editor.putInt("theme", 5);
		} else {
			Logger.log(TAG, "error in theme selection button");
		}
		editor.commit();
		localizedText.clear();

		int language = getLanguage();
		theme = getCurrentTheme();
		// Re-randomizing only on a real change keeps the icons steady when the same option is
		// tapped twice; prevTheme then follows the new value so the next tap compares against it.
		if (prevTheme != theme) {
			getThemeDrawables();
			prevTheme=theme;
		}
		// Layout runs after the drawables so it measures the new pictures; it runs even when the
		// theme did not change.
		if (theme!=-1)setThemeLayout();
		loadLocalizedText(language);
		if (language == 2) {
			selectTextTheme.setText(localizedText
					.get("THEME_SELECTION_TITLE1"));
			selectTextTheme.setTextSize(chineseSelectSize);
			yourThemeText.setVisibility(View.INVISIBLE);
			confirmButtonTheme.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		} else {
			selectTextTheme.setText(localizedText
					.get("THEME_SELECTION_TITLE1"));
			selectTextTheme.setTextSize(regularSelectSize);
			yourThemeText.setVisibility(View.VISIBLE);
			yourThemeText.setText(localizedText
					.get("THEME_SELECTION_TITLE2"));
			confirmButtonTheme.setText(localizedText
					.get("GLOBAL_CONFIRM_BTN"));
		}
		if (getLanguage() == 3) {
			selectText.setTextSize(((float) regularSelectSize * (float) .75));
		}

	}

	/**
	 * Closes the language overlay. It refreshes the settings labels from the reloaded map and tags
	 * an analytics event when the stored language differs from the language field, which then
	 * takes the new value as the index into Analytics.LANGUAGES. setSettingsLayout re-runs because
	 * fonts and fitted text depend on the language.
	 */
	public void confirmButtonClick(View v) {
		SoundPlayer.play(SoundPlayer.click);

		settingsTitle.setText(localizedText.get("SETTINGS_TITLE"));
		langSelect.setText(localizedText
				.get("SETTINGS_SELECT_LANGUAGE"));
		if (language!=getLanguage()) {
			language=getLanguage();
			Analytics.tagEvent("language_changed_to", "language", Analytics.LANGUAGES[language]);
		}
		if (theme!=-1) themeSelect.setText(localizedText
				.get("SETTINGS_SELECT_THEME"));
		setSettingsLayout();

		// Every control disabled by chooseLangClick is enabled again and the menu touch blocker
		// removed; langSelect was never disabled, so it is not touched here.
		chooseMainWrapper.setVisibility(View.GONE);
		if (themeSelect != null) themeSelect.setClickable(true);
		pantryButton.setClickable(true);
		deliButton.setClickable(true);
		translatorButton.setClickable(true);
		dictionaryButton.setClickable(true);
		helpButton.setClickable(true);
		musicButton.setClickable(true);
		settingsButton.setClickable(true);
		scrollEnabled(true, scrollMenu);

	}
	/**
	 * Closes the theme overlay and refreshes the settings labels. themeSelect is not null here,
	 * because the theme overlay and its confirm button exist only when onCreate took the theme
	 * branch, where themeSelect is set.
	 */
	public void confirmButtonClickTheme(View v) {
		SoundPlayer.play(SoundPlayer.click);

		settingsTitle.setText(localizedText.get("SETTINGS_TITLE"));
		langSelect.setText(localizedText
				.get("SETTINGS_SELECT_LANGUAGE"));
		themeSelect.setText(localizedText
				.get("SETTINGS_SELECT_THEME"));
		int newTheme=getCurrentTheme();
		// initialTheme takes the new value, so a confirm without a further change does not tag
		// again.
		if (initialTheme!=newTheme){
			initialTheme=newTheme;
			if (newTheme>=0&&theme<=3)
				Analytics.tagEvent("theme_changed_to", "theme", Analytics.THEMES[newTheme]);
			
		}
		
		chooseMainWrapperTheme.setVisibility(View.GONE);
		langSelect.setClickable(true);
		pantryButton.setClickable(true);
		deliButton.setClickable(true);
		translatorButton.setClickable(true);
		dictionaryButton.setClickable(true);
		helpButton.setClickable(true);
		musicButton.setClickable(true);
		settingsButton.setClickable(true);
		scrollEnabled(true, scrollMenu);

	}

	/**
	 * Opens the language overlay. Strings are reloaded and the overlay text resized before it
	 * becomes visible. Then every other control and menu scrolling are blocked, so only the
	 * overlay responds until confirmButtonClick undoes this.
	 */
	public void chooseLangClick(View v) {
		int language = getLanguage();
		loadLocalizedText(language);
		changeButtonTextLang(getLanguage());

		settingButton = v.getId();

		SoundPlayer.play(SoundPlayer.click);

		chooseMainWrapper.setVisibility(View.VISIBLE);

		if (themeSelect != null) themeSelect.setClickable(false);
		pantryButton.setClickable(false);
		deliButton.setClickable(false);
		translatorButton.setClickable(false);
		dictionaryButton.setClickable(false);
		helpButton.setClickable(false);
		musicButton.setClickable(false);
		settingsButton.setClickable(false);
		scrollEnabled(false, scrollMenu);
	}
	/**
	 * Records the current theme first, so themeButtonClick can tell whether the user really
	 * changed it, then opens the theme overlay and blocks the other controls as the language
	 * chooser does.
	 */
	public void chooseThemeClick(View v) {
		prevTheme=getCurrentTheme();
		int language = getLanguage();
		loadLocalizedText(language);
		changeButtonTextTheme(getLanguage());

		settingButton = v.getId();

		SoundPlayer.play(SoundPlayer.click);

		chooseMainWrapperTheme.setVisibility(View.VISIBLE);

		langSelect.setClickable(false);
		pantryButton.setClickable(false);
		deliButton.setClickable(false);
		translatorButton.setClickable(false);
		dictionaryButton.setClickable(false);
		helpButton.setClickable(false);
		musicButton.setClickable(false);
		settingsButton.setClickable(false);
		scrollEnabled(false, scrollMenu);
	}

	/**
	 * Blocking works by a touch listener that returns true: it consumes every touch before the
	 * view's own touch handling, so the menu cannot scroll. Passing true removes the listener and
	 * restores normal touch handling.
	 */
	private void scrollEnabled(boolean b, View v) {
		if (b) {
			v.setOnTouchListener(null);
		} else {
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}
	}

	/**
	 * Merges four string arrays for the given language (settings, language selection, theme
	 * selection and global buttons) into localizedText. A later array overwrites an earlier key of
	 * the same name. Any value outside 0 to 16 loads the English arrays. The map is not cleared
	 * here, so new entries overwrite old ones but old keys stay until a caller clears it.
	 */
	public void loadLocalizedText(int language) {
		Logger.log(TAG, "language is: " + language);

		// establish temporary String array for text and load in appropriate
		// language strings
		String[] tempArray = null;
		String[] tempArray2 = null;
		String[] tempArray3 = null;
		String[] tempArray4 = null;

		// switch case to determine which language to put into temporary string
		switch (language) {
		case 0: // English
			Log.i(TAG, "language loaded is English:");
			tempArray = getResources().getStringArray(R.array.settings_en);
			tempArray2 = getResources().getStringArray(R.array.language_selection_en);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_en);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_en);
			break;
		case 1: // French
			Log.i(TAG, "language loaded is French:");
			tempArray = getResources().getStringArray(R.array.settings_fr);
			tempArray2 = getResources().getStringArray(R.array.language_selection_fr);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_fr);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_fr);
			break;
		case 2: // Mandarin
			Log.i(TAG, "language loaded is Mandarin:");
			tempArray = getResources().getStringArray(R.array.settings_cn);
			tempArray2 = getResources().getStringArray(R.array.language_selection_cn);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_cn);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_cn);
			break;
		case 3: // Japanese
			Log.i(TAG, "language loaded is Japanese:");
			tempArray = getResources().getStringArray(R.array.settings_ja);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ja);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_ja);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_ja);
			break;
		case 4: // Spanish
			Log.i(TAG, "language loaded is Spanish:");
			tempArray = getResources().getStringArray(R.array.settings_es);
			tempArray2 = getResources().getStringArray(R.array.language_selection_es);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_es);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_es);
			break;
		case 5: // German
			Log.i(TAG, "language loaded is German:");
			tempArray = getResources().getStringArray(R.array.settings_de);
			tempArray2 = getResources().getStringArray(R.array.language_selection_de);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_de);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_de);
			break;
		case 6: // Dutch
			Log.i(TAG, "language loaded is Dutch:");
			tempArray = getResources().getStringArray(R.array.settings_nl);
			tempArray2 = getResources().getStringArray(R.array.language_selection_nl);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_nl);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_nl);
			break;
		case 7: // Russian
			Log.i(TAG, "language loaded is Russian:");
			tempArray = getResources().getStringArray(R.array.settings_ru);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ru);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_ru);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_ru);
			break;
		case 8: // Korean
			Log.i(TAG, "language loaded is Korean:");
			tempArray = getResources().getStringArray(R.array.settings_ko);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ko);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_ko);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_ko);
			break;
		case 9: // Danish
			Log.i(TAG, "language loaded is Danish:");
			tempArray = getResources().getStringArray(R.array.settings_da);
			tempArray2 = getResources().getStringArray(R.array.language_selection_da);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_da);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_da);
			break;
		case 10: // Finnish
			Log.i(TAG, "language loaded is Finnish:");
			tempArray = getResources().getStringArray(R.array.settings_fi);
			tempArray2 = getResources().getStringArray(R.array.language_selection_fi);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_fi);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_fi);
			break;
		case 11: // Norwegian
			Log.i(TAG, "language loaded is Norwegian:");
			tempArray = getResources().getStringArray(R.array.settings_nb);
			tempArray2 = getResources().getStringArray(R.array.language_selection_nb);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_nb);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_nb);
			break;
		case 12: // Swedish
			Log.i(TAG, "language loaded is Swedish:");
			tempArray = getResources().getStringArray(R.array.settings_sv);
			tempArray2 = getResources().getStringArray(R.array.language_selection_sv);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_sv);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_sv);
			break;
		case 13: // Polish
			Log.i(TAG, "language loaded is Polish:");
			tempArray = getResources().getStringArray(R.array.settings_pl);
			tempArray2 = getResources().getStringArray(R.array.language_selection_pl);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_pl);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_pl);
			break;
		case 14: // Turkish
			Log.i(TAG, "language loaded is Turkish:");
			tempArray = getResources().getStringArray(R.array.settings_tr);
			tempArray2 = getResources().getStringArray(R.array.language_selection_tr);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_tr);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_tr);
			break;
		case 15: // Portuguese
			Log.i(TAG, "language loaded is Portuguese:");
			tempArray = getResources().getStringArray(R.array.settings_pt);
			tempArray2 = getResources().getStringArray(R.array.language_selection_pt);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_pt);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_pt);
			break;
		case 16: // Italian
			Log.i(TAG, "language loaded is Italian:");
			tempArray = getResources().getStringArray(R.array.settings_it);
			tempArray2 = getResources().getStringArray(R.array.language_selection_it);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_it);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_it);
			break;
		default:
			Log.e(TAG, "error in switch statement. loading default");
			tempArray = getResources().getStringArray(R.array.settings_en);
			tempArray2 = getResources().getStringArray(R.array.language_selection_en);
			tempArray3 = getResources().getStringArray(R.array.theme_selection_en);
			tempArray4 = getResources().getStringArray(R.array.global_buttons_en);
			break;
		}

		// load array into hash map
		loadArrayToHashmap(tempArray, localizedText);
		loadArrayToHashmap(tempArray2, localizedText);
		loadArrayToHashmap(tempArray3, localizedText);
		loadArrayToHashmap(tempArray4, localizedText);
	}

	/**
	 * Each entry has the form "KEY|text", and the pipe is escaped because split takes a regex. For
	 * "SETTINGS_TITLE|Settings" the key is "SETTINGS_TITLE" and the value "Settings". An entry
	 * with no pipe, or with nothing after it, splits to one part and maps to an empty string,
	 * since split drops trailing empty parts. Only the part after the first pipe is kept, and a
	 * repeated key takes the last value.
	 */
	public void loadArrayToHashmap(String[] localizedString,
			HashMap<String, String> localizationHashMap) {
		// split the entries and put them in the dictionary hashmap
		for (int i = 0; i < localizedString.length; ++i) {
			Logger.log(TAG, "entry is: " + localizedString[i]);
			String[] tempLine = localizedString[i].split("\\|");
			if (tempLine.length == 1) {
				localizationHashMap.put(tempLine[0], "");
			} else {
				localizationHashMap.put(tempLine[0], tempLine[1]);
			}
		}
	}

	/**
	 * Reads "lang" from the "global" preferences each time, without caching, so callers always see
	 * the last committed choice. A missing entry gives 0, so a first run shows English.
	 */
	@Override
	public int getLanguage() {
		int lang;
		SharedPreferences appData = getSharedPreferences(
				"global", MODE_PRIVATE);
		if (appData != null) {
			lang = appData.getInt("lang", 0);
			Logger.log(TAG, "shared preferences exist. lang is: " + lang);
		} else {
			lang = 0;
			Log.e(TAG, "shared preferences cannot be found!");
		}
		return lang;
	}
	/**
	 * A missing "theme" entry gives 0, so the theme UI is off (-1) only when -1 has been stored
	 * explicitly.
	 */
	public int getCurrentTheme() {
		int theme;
		SharedPreferences appData = getSharedPreferences(
				"global", MODE_PRIVATE);
		if (appData != null) {
			theme = appData.getInt("theme", 0);
		} else {
			theme = 0;
		}
		return theme;
	}

	/**
	 * Masks the screen-layout size bits and maps them to this class's codes: x-large 1, large 2,
	 * normal 3, small 4. An undetermined size stays 0, which the text-size code treats like a
	 * normal screen.
	 */
	@Override
	public int getScreenSize() {
		int size = 0;
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();

		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			Logger.log(TAG, "Small Screen");
			size = 4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			Logger.log(TAG, "Normal Screen");
			size = 3;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			Logger.log(TAG, "Large Screen");
			size = 2;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			Logger.log(TAG, "X-Large Screen");
			size = 1;
			break;
		default:
			Log.e(TAG, "Screen Size not determined");
		}
		return size;
	}

	/**
	 * Holds the splash until both a minimum time has passed and the first layout is finished. It
	 * spins for 1000 ms, then spins on isLoaded, and finally posts the view changes to the UI
	 * thread, because views may only be changed there.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Naming the worker thread after this class makes it easy to pick out in thread dumps
			// and logs.
			Thread.currentThread().setName(
					" -AsyncTask  " + String.valueOf(this.getClass()));

			// simple timer thread
			long startTime = System.currentTimeMillis();
			Logger.log(TAG, "start time is: " + startTime);
			while (System.currentTimeMillis() - startTime < 1000) {

			}
			long endTime = System.currentTimeMillis();
			Logger.log(TAG, "end time is: " + endTime);
			Logger.log(TAG, "elapsed time was " + (endTime - startTime));

			// wait until loading is done
			while (!isLoaded) {
				// When isClosed becomes true before the layout finishes, the task returns without
				// touching any view.
				if (isClosed) return null;
			}

			Logger.log(TAG, "is loaded is TRUE");

			// hide the splash and show the menu
			runOnUiThread(new Runnable() {
				public void run() {
					Logger.log(TAG, "making GUI visible");
					splashImage.setVisibility(View.GONE);
					if (splashImage != null) {
						// Dropping the background and the reference lets the splash image be freed
						// once it is hidden; progressCircle is nulled for the same reason.
						splashImage.setBackgroundDrawable(null);
						splashImage = null;
					}
					progressCircle.setVisibility(View.GONE);
					progressCircle=null;
					// Showing the menu here is the last step of start-up, matching the INVISIBLE
					// set in onCreate.
					scrollMenu.setVisibility(View.VISIBLE);
				}
			});

			return null;
		}

	}

	// instance variables for splash screen
	ImageView splashImage;
	/**
	 * Spinner shown during start-up; SplashTimer hides it and sets it to null.
	 */
	ProgressBar progressCircle;
	/**
	 * Found by the helpArt id and resized once to deviceWidth by 1.5 times deviceWidth.
	 */
	ImageView settingsBackground;

	boolean firstTimeGTD = true;

	// screen size value
	int screenSize;

	// define custom font properties
	Typeface fontHel;
	Typeface fontPopulaire;
	Typeface fontPopulaireIntl;

	// abstract page in the settings page
	RelativeLayout chooseMainWrapper;
	RelativeLayout langSelectWrapper;
	RelativeLayout titleWrapper;
	TextView settingsTitle;
	/**
	 * Both icons stay null when the stored theme is -1, because onCreate never looks them up in
	 * that case.
	 */
	ImageView themeIcon01;
	ImageView themeIcon02;
	Button langSelect;
	LinearLayout textWrapper;
	TextView selectText;
	TextView yourLanguageText;
	ScrollView langScroll;
	LinearLayout scrollLayout;
	Button confirmButton;
	Button buttonEn;
	Button buttonFr;
	Button buttonCn;
	Button buttonEs;
	Button buttonJa;
	Button buttonDe;
	Button buttonNl;
	Button buttonRu;
	Button buttonKo;
	Button buttonDa;
	Button buttonFi;
	Button buttonNb;
	Button buttonSv;
	Button buttonPl;
	Button buttonTr;
	Button buttonPt;
	Button buttonIt;
	/**
	 * Position equals the stored lang value, from English at 0 to Italian at 16;
	 * configureChooseLanguage fills it and langButtonClick's values match its order.
	 */
	ArrayList<Button> buttonListLangs;
	/**
	 * Position equals the stored theme value from 0 to 5; it is filled only once, by
	 * configureChooseTheme.
	 */
	ArrayList<Button> buttonListThemes;

	/**
	 * Title text size for language 2, chosen by screen size: 68, 34 or 30 sp. Several methods
	 * reassign it, and the click handlers read whatever was set last.
	 */
	int chineseSelectSize;
	/**
	 * Title text size for the other languages (44, 24 or 22 sp by screen size); Russian and
	 * Japanese scale it down by 0.8, 0.75 or 0.65.
	 */
	int regularSelectSize;

	RelativeLayout chooseMainWrapperTheme;
	RelativeLayout themeSelectWrapper;
	/**
	 * Null when the stored theme is -1; every optional use of it checks for null first.
	 */
	Button themeSelect;
	LinearLayout textWrapperTheme;
	TextView selectTextTheme;
	TextView yourThemeText;
	ScrollView themeScroll;
	LinearLayout scrollLayoutTheme;
	Button confirmButtonTheme;
	Button buttonBase;
	Button buttonHolidays;
	Button buttonValentines;
	Button buttonSpring;
	Button buttonSummer;
	Button buttonFall;	
	
}
