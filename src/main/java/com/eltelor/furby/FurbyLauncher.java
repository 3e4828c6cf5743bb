/*
 * Runs the app's splash screen and routes the user to the next screen. A launch with no "bundle"
 * extra seeds flags in the "global" shared preferences, shows a portrait splash, may overlay a
 * one-time language picker, and starts three background tasks: a splash timer, a message fetch and
 * a country check. When the timer ends or the user confirms a language, the splash image turns 180
 * degrees, and the end of that animation picks the next screen from firstRun, secondRun and the
 * stored showBoom flag. A launch that carries the extra instead uses its "splash" number to pick a
 * loading image and a target screen, started after a fixed delay. Shown text comes from
 * "key|value" string arrays merged into localizedText for the language index stored under "lang".
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltelor.furby.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every preference read or written here uses the private "global" file, so this activity, its
 * inner tasks and the screens it starts share state through those keys rather than through fields.
 */
public class FurbyLauncher extends Activity {

	/**
	 * Log tag, taken from the class's simple name.
	 */
	private static final String TAG = FurbyLauncher.class.getSimpleName();

	/**
	 * Read from "versionCode", or -1 when the key is absent; any value below 17 makes onCreate
	 * queue theme 5 and versionCode 17.
	 */
	int versionCode;
	/**
	 * Read from "fromVideo". When true, onCreate requests reverse portrait, SplashTimer waits 1000
	 * ms instead of waitTime, and rotateSplash turns from 180 to 180 degrees, so the image stays
	 * upside down instead of turning over.
	 */
	boolean fromVideo;

	/**
	 * Key to text map that loadLocalizedText fills and the language picker reads. It must exist
	 * before the first load, and langButtonClick clears it before loading another language so keys
	 * from the old language do not remain.
	 */
	HashMap<String, String> localizedText;
	ImageView splashImage;
	ProgressBar progressBar;
	/**
	 * Code from getScreenSize: 1 xlarge, 2 large, 3 normal, 4 small, 0 otherwise.
	 * configureChooseLanguage sets text sizes only for codes 1 to 3.
	 */
	int screenSize;
	/**
	 * Pixel width of the default display. Every width, height and padding in the language picker
	 * is a fraction of this one value, so the picker keeps its shape across screens.
	 */
	int deviceWidth;

	/**
	 * One button per language. langButtonClick and getLanguage map them, in this order of indices,
	 * to En 0, Fr 1, Cn 2, Ja 3, Es 4, De 5, Nl 6, Ru 7, Ko 8, Da 9, Fi 10, Nb 11, Sv 12, Pl 13,
	 * Tr 14, Pt 15 and It 16. They stay null unless inflateLanguageLayout has run.
	 */
	Button buttonEn;
	Button buttonFr;
	Button buttonCn;
	Button buttonJa;
	Button buttonEs;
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
	
	// Controlled by Preference variable "showLangSel"
	boolean showLangSel;
	
	/**
	 * These picker views are found only after inflateLanguageLayout adds the picker layout, so
	 * they are null on any launch that does not show the picker.
	 */
	RelativeLayout chooseMainWrapper;
	RelativeLayout langSelectWrapper;
	LinearLayout textWrapper;
	TextView selectText;
	TextView yourLanguageText;
	ScrollView langScroll;
	LinearLayout scrollLayout;
	Button confirmButton;

	/**
	 * Language index read once in onCreate. langButtonClick writes a new index to preferences but
	 * not to this field, which is why later checks call getLanguage instead.
	 */
	int language;
	/**
	 * Read from "theme", default 1.
	 */
	int theme;
	int deviceHeight;
	Typeface font;
	Typeface fontHel;
	/**
	 * Title text sizes chosen by configureChooseLanguage for the current screen size and reused by
	 * langButtonClick when the language changes. Both stay 0 when screenSize is 0 or 4.
	 */
	int chineseSelectSize;
	int regularSelectSize;

	/**
	 * Both come from "firstTime" and "secondTime", defaulting to true. This class only reads them.
	 * They choose the tips screen shown after the rotation and whether a fetched message is shown.
	 */
	boolean firstRun;
	boolean secondRun;

	/**
	 * Milliseconds. It is the delay in both callIntent methods and the non-video busy wait in
	 * SplashTimer.
	 */
	private final int waitTime = 4000; // 4 seconds

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate batches preference changes on one editor. On the no-bundle path they are
		// written by the commit after firstRunSleep is queued. On the bundle path the editor is
		// replaced in case 15 and otherwise is not committed.
		super.onCreate(savedInstanceState);
		// Sets up analytics with the application context before onPause and onResume close and
		// resume its session.
		Analytics.getInstance(this.getApplicationContext());

		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// A missing key reads as true, so a fresh install counts as both the first and the second
		// run.
		firstRun = settings.getBoolean("firstTime", true);
		secondRun = settings.getBoolean("secondTime", true);
		fromVideo = settings.getBoolean("fromVideo", false);
		showLangSel = settings.getBoolean("showLangSel", true);

		versionCode = settings.getInt("versionCode", -1);
		// The test covers -1 as well. For example, a stored 12 or a missing key both queue theme 5
		// and versionCode 17.
		if(versionCode == -1 || versionCode < 17) {
			editor.putInt("theme", 5);
			editor.putInt("versionCode", 17);
		}

		// querying if the device has a camera or not
		if(DeviceUtil.getDeviceName().equals("Amazon Kindle Fire")) {
			// For this one device name the camera API is not queried, and hasCamera is simply
			// queued as false.
			editor.putBoolean("hasCamera", false);
		} else {
			int numberOfCameras 	   = Camera.getNumberOfCameras();
			android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
			// The default false is queued first. Each back-facing camera found then queues true,
			// and the last value queued on the editor wins. For example, one front and one back
			// camera give true, and only front cameras leave false.
			editor.putBoolean("hasCamera", false);
			for (int i = 0; i < numberOfCameras; i++)
			{
				android.hardware.Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					editor.putBoolean("hasCamera", true);
					Log.e(TAG, "hasCamera true in shared prefs");
				}
			}
		}

		// A window feature must be requested before setContentView. The platform rejects the
		// request once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(fromVideo) {
			// SCREEN_ORIENTATION_REVERSE_PORTRAIT (9)
			setRequestedOrientation(9);
		}
		// The splash layout must be set before the findViewById calls below, which return null
		// without it.
		setContentView(R.layout.splash_layout);

		Intent callingIntent = getIntent();
		// The "bundle" extra chooses between the two launch paths below. A plain launch has none,
		// so b is null.
		Bundle b = callingIntent.getBundleExtra("bundle");

		splashImage = (ImageView) findViewById(R.id.splashImage);
		progressBar = (ProgressBar) findViewById(R.id.progressCircle);

		Display display = getWindowManager().getDefaultDisplay();
		// These older Display getters return raw pixel sizes. deviceWidth drives every size in the
		// language picker.
		deviceWidth 	= display.getWidth();
		deviceHeight 	= display.getHeight();

		language  = getLanguage();
		theme 	  = getCurrentTheme();
		localizedText = new HashMap<String, String>();
		// loadLocalizedText adds into localizedText, so the map has to be created on the line
		// above first.
		loadLocalizedText(language);

		screenSize = getScreenSize();

		font    = Typeface.createFromAsset(getAssets(),"fonts/Populaire.ttf");
		fontHel = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueBold.ttf");

		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		boolean firstTime = false;
		if (appData != null) {
			firstTime = appData.getBoolean("firstTime", true);
		}

		if (b == null) {
			if (splashImage != null) {
				// Before a new image is set, the bitmap behind the current splash drawable is
				// recycled so two splash bitmaps are not held together. The callback is detached
				// first so the drawable no longer points at the view.
				BitmapDrawable d = (BitmapDrawable) splashImage.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				if (d instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = d;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if ((bitmap != null) && (bitmap.isRecycled() == false))
					{
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			// The plain launch always forces normal portrait, even when fromVideo asked for
			// reverse portrait above.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.default_portrait)));
			progressBar.setVisibility(View.GONE);

			// inflateLanguageLayout leaves the picker hidden after adding it, so it is made
			// visible here only once it has been configured.
			if(showLangSel) {
				inflateLanguageLayout();
				configureChooseLanguage();
				langSelectWrapper.setVisibility(View.VISIBLE);
			}

			// firstRunSleep is forced true on every plain launch. The commit also writes the
			// theme, version and camera values queued earlier.
			editor.putBoolean("firstRunSleep", true);
			editor.commit();

			// The SplashTimer ends by calling rotateSplash, except on a first run that did not
			// come from video. On that path the rotation starts only from confirmButtonClick.
			new SplashTimer().execute();

			NotificationTask mNotificationTask = new NotificationTask();
			// The two network tasks run without being awaited. They report only through
			// SHOW_MESSAGE and showBoom in preferences, which later screens and
			// callIntentBoomPopupOrLanding read.
			mNotificationTask.execute();

			BoomTask mBoomTask = new BoomTask();
			mBoomTask.execute();

			// Code to initialize Audio Util 
			SoundPlayer.getInstance();
			// Sounds are set up after the singleton is obtained. A failed default load is only
			// printed, and the launch goes on.
			SoundPlayer.initSounds(this.getApplicationContext());
			try {
				SoundPlayer.loadDefaultSounds();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// SCREEN_ORIENTATION_REVERSE_PORTRAIT (9)
			setRequestedOrientation(9);

			// A bundle without a "splash" key gives 5.
			int intentToCall = b.getInt("splash", 5);
			progressBar.setVisibility(View.VISIBLE);

			// Asks for a collection before the old and new splash bitmaps are swapped below.
			System.gc();

			if (splashImage != null) {
				BitmapDrawable d = (BitmapDrawable) splashImage.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				if (d instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = d;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if ((bitmap != null) && (bitmap.isRecycled() == false))
					{
						bitmap.recycle();
						bitmap = null;
					}
				}
			}

			// Each case shows a loading image and hands a target screen to callIntent, which
			// starts it after waitTime and finishes this activity. Cases 9 and 14 lead to the same
			// screen and image. Cases 4 to 8 and case 10 share one image. A value outside 0 to 16
			// matches no case, so nothing is started and this activity stays on screen.
			switch(intentToCall) {
			case 0:
				Bitmap myBitmap_0 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_0);
				BitmapDrawable d_0 = new BitmapDrawable(myBitmap_0);
				splashImage.setImageDrawable(d_0);
				callIntent(new Intent(this, Pantry.class));
				break;
			case 1:
				Bitmap myBitmap_1 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_1);
				BitmapDrawable d_1 = new BitmapDrawable(myBitmap_1);
				splashImage.setImageDrawable(d_1);
				callIntent(new Intent(this, Deli.class));
				break;
			case 2:
				Bitmap myBitmap_2 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_2);
				BitmapDrawable d_2 = new BitmapDrawable(myBitmap_2);
				splashImage.setImageDrawable(d_2);
				callIntent(new Intent(this, Translator.class));
				break;
			case 3:
				Bitmap myBitmap_3 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_3);
				BitmapDrawable d_3 = new BitmapDrawable(myBitmap_3);
				splashImage.setImageDrawable(d_3);
				callIntent(new Intent(this, Dictionary.class));
				break;
			case 4:
				splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.loading_4)));
				callIntent(new Intent(this, LearnMore.class));
				break;
			case 5:
				splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.loading_4)));
				callIntent(new Intent(this, PantryHelp.class));
				break;
			case 6:
				splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.loading_4)));
				callIntent(new Intent(this, DeliHelp.class));
				break;
			case 7:
				splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.loading_4)));
				callIntent(new Intent(this, TranslatorHelp.class));
				break;
			case 8:
				splashImage.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.loading_4)));
				callIntent(new Intent(this, DictionaryHelp.class));
				break;
			case 9:
				Bitmap myBitmap_9 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_5);
				BitmapDrawable d_9 = new BitmapDrawable(myBitmap_9);
				splashImage.setImageDrawable(d_9);
				callIntent(new Intent(this, Settings.class));
				break;
			case 10:
				Bitmap myBitmap_10 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_4);
				BitmapDrawable d_10 = new BitmapDrawable(myBitmap_10);
				splashImage.setImageDrawable(d_10);
				callIntent(new Intent(this, ProductInfo.class));
				break;
			case 11:
				Bitmap myBitmap_11 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_6);
				BitmapDrawable d_11 = new BitmapDrawable(myBitmap_11);
				splashImage.setImageDrawable(d_11);
				callIntent(new Intent(this, FurbulatorV2.class));
				break;
			case 12:
				Bitmap myBitmap_12 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_7);
				BitmapDrawable d_12 = new BitmapDrawable(myBitmap_12);
				splashImage.setImageDrawable(d_12);
				callIntent(new Intent(this, Music.class));
				break;
			case 13:
				Bitmap myBitmap_13 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_8);
				BitmapDrawable d_13 = new BitmapDrawable(myBitmap_13);
				splashImage.setImageDrawable(d_13);
				callIntent(new Intent(this, Video.class));
				break;
			case 14:
				Bitmap myBitmap_14 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_5);
				BitmapDrawable d_14 = new BitmapDrawable(myBitmap_14);
				splashImage.setImageDrawable(d_14);
				callIntent(new Intent(this, Settings.class));
				break;
			case 15:
				SharedPreferences settings_15 = getSharedPreferences("global", MODE_PRIVATE);
				// Writes firstRunSleep back unchanged, so the key exists afterward with its
				// default of true if it was missing. The editor from the top of onCreate is
				// dropped here, so its queued values are not committed on this path.
				boolean firstRunSleep = settings_15.getBoolean("firstRunSleep", true);
				editor = settings_15.edit();
				editor.putBoolean("firstRunSleep", firstRunSleep);
				editor.commit();

				Bitmap myBitmap_15 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_9_sleep);
				BitmapDrawable d_15 = new BitmapDrawable(myBitmap_15);
				splashImage.setImageDrawable(d_15);
				callIntent(new Intent(this, Sleep.class));
				break;
			case 16:
				Bitmap myBitmap_16 = BitmapFactory.decodeResource(getResources(), R.drawable.loading_16_boom);
				BitmapDrawable d_16 = new BitmapDrawable(myBitmap_16);
				splashImage.setImageDrawable(d_16);
				callIntent(new Intent(this, Boom.class));
				break;
			}
		}

		// Runs after both paths and detaches the callback from whichever drawable is now showing.
		if (splashImage != null) {
			BitmapDrawable d = (BitmapDrawable) splashImage.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			if (d instanceof BitmapDrawable) {

			}
		}
	}

	/**
	 * Writes showLangSel false right away, before the user confirms, so the picker appears at most
	 * once even if the app is left from it. The picker layout is added over the splash with
	 * match-parent size. For example, a width of 720 gives a background of 672 by 717 pixels. The
	 * picker is hidden here, and the caller shows it. This must run before
	 * configureChooseLanguage, which uses every view found here.
	 */
	private void inflateLanguageLayout() {
		RelativeLayout.LayoutParams chooseParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("showLangSel", false);
		editor.commit();

		addContentView(getLayoutInflater().inflate(R.layout.choose_lang_layout, null), chooseParams);
		chooseMainWrapper	= (RelativeLayout) findViewById(R.id.chooseMainWrapper);
		langSelectWrapper = (RelativeLayout) findViewById(R.id.langSelectWrapper);
		langSelectWrapper.setBackgroundDrawable(Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_bg, (int)(deviceWidth * 0.9343), (int)(deviceWidth * 0.9968)));
		langSelectWrapper.setVisibility(View.GONE);

		textWrapper 	  = (LinearLayout) findViewById(R.id.textWrapper);
		selectText 		  = (TextView) findViewById(R.id.selectText);
		yourLanguageText  = (TextView) findViewById(R.id.yourLanguageText);
		langScroll 		  = (ScrollView) findViewById(R.id.langScroll);
		scrollLayout 	  = (LinearLayout) findViewById(R.id.scrollLayout);
		confirmButton 	  = (Button) findViewById(R.id.confirmButton);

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
	}

	/**
	 * The analytics session is closed before the platform pause runs, and a collection is
	 * requested afterward.
	 */
	@Override
	protected void onPause() {
		Analytics.closeSession();
		super.onPause();
		System.gc();
	}

	/**
	 * The analytics session resumes only after the platform resume has run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.resumeSession();
	}

	/**
	 * The picker buttons are checked for null because they exist only when the picker was
	 * inflated. Their backgrounds are cleared rather than recycled, so the later unbindDrawables
	 * pass finds no background on them.
	 */
	@Override
	protected void onDestroy() {
		if (buttonEn != null) {
			buttonEn.setBackgroundDrawable(null);
			buttonEn = null;
		}

		if (buttonFr != null) {
			buttonFr.setBackgroundDrawable(null);
			buttonFr = null;
		}

		if (buttonCn != null) {
			buttonCn.setBackgroundDrawable(null);
			buttonCn = null;
		}

		if (buttonJa != null) {
			buttonJa.setBackgroundDrawable(null);
			buttonJa = null;
		}

		if (buttonEs != null) {
			buttonEs.setBackgroundDrawable(null);
			buttonEs = null;
		}

		if (buttonDe != null) {
			buttonDe.setBackgroundDrawable(null);
			buttonDe = null;
		}

		if (buttonNl != null) {
			buttonNl.setBackgroundDrawable(null);
			buttonNl = null;
		}

		if (buttonRu != null) {
			buttonRu.setBackgroundDrawable(null);
			buttonRu = null;
		}

		if (buttonKo != null) {
			buttonKo.setBackgroundDrawable(null);
			buttonKo = null;
		}

		if (buttonDa != null) {
			buttonDa.setBackgroundDrawable(null);
			buttonDa = null;
		}

		if (buttonFi != null) {
			buttonFi.setBackgroundDrawable(null);
			buttonFi = null;
		}

		if (buttonNb != null) {
			buttonNb.setBackgroundDrawable(null);
			buttonNb = null;
		}

		if (buttonSv != null) {
			buttonSv.setBackgroundDrawable(null);
			buttonSv = null;
		}

		if (buttonPl != null) {
			buttonPl.setBackgroundDrawable(null);
			buttonPl = null;
		}

		if (buttonTr != null) {
			buttonTr.setBackgroundDrawable(null);
			buttonTr = null;
		}

		if (buttonPt != null) {
			buttonPt.setBackgroundDrawable(null);
			buttonPt = null;
		}

		if (buttonIt != null) {
			buttonIt.setBackgroundDrawable(null);
			buttonIt = null;
		}

		if (confirmButton != null) {
			confirmButton.setBackgroundDrawable(null);
			confirmButton = null;
		}

		// Recycles the splash view's background bitmap, and then the block below recycles its
		// image bitmap, which unbindDrawables does not touch.
		unbindDrawables(splashImage);

		if (splashImage != null) {
			BitmapDrawable d = (BitmapDrawable) splashImage.getDrawable();
			if (d != null) {
				d.setCallback(null);
			}
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = d;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if ((bitmap != null) && (bitmap.isRecycled() == false))
				{
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		// findViewById gives null when the picker was never added, and unbindDrawables returns at
		// once on null. Both trees are also emptied of their children.
		unbindDrawables(findViewById(R.id.chooseMainWrapper));
		unbindDrawables(findViewById(R.id.splashLayout));
		splashImage = null;
		progressBar = null;
		super.onDestroy();
	}

	/**
	 * Waits waitTime ms on a new thread, then starts the intent with its animation turned off and
	 * finishes this activity so Back does not return to the splash. The wait needs the thread's
	 * own monitor, hence the synchronized block. An interrupt only ends the wait early, because
	 * the finally block still starts the screen. setFlags replaces any flags already on the
	 * intent.
	 */
	public void callIntent(final Intent intent) {
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						wait(waitTime);
					}
				} catch (InterruptedException ex) {
				} finally {
					// Ask for a collection before the next activity loads its bitmaps
					System.runFinalization();
					System.gc();
					System.gc();
					System.gc();
					
					// No-animation flag together with the zero pending transition keeps the switch
					// from animating.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0); // this removes the transition animation
					finish();
				}
			}
		};

		splashThread.start();
	}

	/**
	 * Same delayed start as callIntent(Intent), except that the intent is built here for the given
	 * class with this activity as its context. rotateSplash uses this form for the tips screens.
	 */
	public void callIntent(Class classToCall) {
		final Intent intent = new Intent(this, classToCall);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						wait(waitTime);
					}
				} catch (InterruptedException ex) {
				} finally {
					// Ask for a collection before the next activity loads its bitmaps
					System.runFinalization();
					System.gc();
					System.gc();
					System.gc();
					
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0); // this removes the transition animation
					finish();
					finish();
				}
			}
		};
		splashThread.start();
	}

	private Intent createIntent(Class classToCall) {
		Intent intent = new Intent(this, classToCall);
		return intent;
	}

	/**
	 * Lays out the picker from deviceWidth alone. For a width of 720: the box is 672 by 717 with
	 * 64 padding, the title block is 307 by 126, each button is 558 by 83, the scroll area is 249
	 * high and shows three buttons at once, and the confirm button is 270 by 91. Each button gets
	 * its own scaled background bitmap.
	 */
	public void configureChooseLanguage() {
		// Translucent overlay behind the language selection box
		this.chooseMainWrapper.setBackgroundColor(Color.argb(204, 230, 230, 218));

		// The 0.9343 and 0.9968 factors match the scaled background loaded in
		// inflateLanguageLayout, so the box and its image keep the same size.
		RelativeLayout.LayoutParams langSelWrapParams = new RelativeLayout.LayoutParams((int)(deviceWidth * 0.9343), (int)(deviceWidth * 0.9968));
		langSelWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		langSelectWrapper.setLayoutParams(langSelWrapParams);
		int padding = (int)(deviceWidth * .089);
		langSelectWrapper.setPadding(padding, padding, padding, padding);

		RelativeLayout.LayoutParams textWrapParams = new RelativeLayout.LayoutParams((int)(deviceWidth * 0.4275), (int)(deviceWidth * 0.175));
		textWrapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textWrapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		textWrapper.setLayoutParams(textWrapParams);

		selectText.setText(localizedText.get("LANGUAGE_SELECTION_TITLE1"));
		selectText.setTextColor(Color.WHITE);
		selectText.setTypeface(fontHel);
		selectText.setIncludeFontPadding(false); // for vertically aligning the text in textWrapper

		yourLanguageText.setText(localizedText.get("LANGUAGE_SELECTION_TITLE2"));
		yourLanguageText.setTextColor(Color.argb(250, 28, 226, 255));
		yourLanguageText.setTypeface(fontHel);
		yourLanguageText.setIncludeFontPadding(false); // for vertically aligning the text in textWrapper

		int buttonWidth  = (int)(deviceWidth * 0.775);
		int buttonHeight = (int)(deviceWidth * 0.1156);

		// The height is three button heights, so three languages show at a time and the rest
		// scroll.
		RelativeLayout.LayoutParams langScrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (buttonHeight * 3));
		langScrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		langScroll.setLayoutParams(langScrollParams);

		LinearLayout.LayoutParams bEnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonEn.setLayoutParams(bEnParams);

		BitmapDrawable d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonEn.setBackgroundDrawable(d);
		buttonEn.setGravity(Gravity.CENTER_VERTICAL);
		buttonEn.setTypeface(fontHel);
		buttonEn.setPadding(padding, 0, 0, 0);
		buttonEn.setTextColor(Color.BLACK);
		buttonEn.setText(R.string.english);

		LinearLayout.LayoutParams bFrParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonFr.setLayoutParams(bFrParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonFr.setBackgroundDrawable(d);
		buttonFr.setGravity(Gravity.CENTER_VERTICAL);
		buttonFr.setTypeface(fontHel);
		buttonFr.setPadding(padding, 0, 0, 0);
		buttonFr.setTextColor(Color.BLACK);
		buttonFr.setText(R.string.french);

		LinearLayout.LayoutParams bCnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonCn.setLayoutParams(bCnParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonCn.setBackgroundDrawable(d);
		buttonCn.setGravity(Gravity.CENTER_VERTICAL);
		buttonCn.setTypeface(fontHel);
		buttonCn.setPadding(padding, 0, 0, 0);
		buttonCn.setTextColor(Color.BLACK);
		buttonCn.setText(R.string.chinese);

		LinearLayout.LayoutParams bJaParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonJa.setLayoutParams(bJaParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonJa.setBackgroundDrawable(d);
		buttonJa.setGravity(Gravity.CENTER_VERTICAL);
		buttonJa.setTypeface(fontHel);
		buttonJa.setPadding(padding, 0, 0, 0);
		buttonJa.setTextColor(Color.BLACK);
		buttonJa.setText(R.string.japanese);

		LinearLayout.LayoutParams bEsParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonEs.setLayoutParams(bEsParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonEs.setBackgroundDrawable(d);
		buttonEs.setGravity(Gravity.CENTER_VERTICAL);
		buttonEs.setTypeface(fontHel);
		buttonEs.setPadding(padding, 0, 0, 0);
		buttonEs.setTextColor(Color.BLACK);
		buttonEs.setText(R.string.spanish);

		LinearLayout.LayoutParams bDeParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonDe.setLayoutParams(bDeParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonDe.setBackgroundDrawable(d);
		buttonDe.setGravity(Gravity.CENTER_VERTICAL);
		buttonDe.setTypeface(fontHel);
		buttonDe.setPadding(padding, 0, 0, 0);
		buttonDe.setTextColor(Color.BLACK);
		buttonDe.setText(R.string.german);

		LinearLayout.LayoutParams bNlParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonNl.setLayoutParams(bNlParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonNl.setBackgroundDrawable(d);
		buttonNl.setGravity(Gravity.CENTER_VERTICAL);
		buttonNl.setTypeface(fontHel);
		buttonNl.setPadding(padding, 0, 0, 0);
		buttonNl.setTextColor(Color.BLACK);
		buttonNl.setText(R.string.dutch);

		LinearLayout.LayoutParams bRuParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonRu.setLayoutParams(bRuParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonRu.setBackgroundDrawable(d);
		buttonRu.setGravity(Gravity.CENTER_VERTICAL);
		buttonRu.setTypeface(fontHel);
		buttonRu.setPadding(padding, 0, 0, 0);
		buttonRu.setTextColor(Color.BLACK);
		buttonRu.setText(R.string.russian);

		LinearLayout.LayoutParams bKoParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonKo.setLayoutParams(bKoParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonKo.setBackgroundDrawable(d);
		buttonKo.setGravity(Gravity.CENTER_VERTICAL);
		buttonKo.setTypeface(fontHel);
		buttonKo.setPadding(padding, 0, 0, 0);
		buttonKo.setTextColor(Color.BLACK);
		buttonKo.setText(R.string.korean);

		LinearLayout.LayoutParams bDaParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonDa.setLayoutParams(bDaParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonDa.setBackgroundDrawable(d);
		buttonDa.setGravity(Gravity.CENTER_VERTICAL);
		buttonDa.setTypeface(fontHel);
		buttonDa.setPadding(padding, 0, 0, 0);
		buttonDa.setTextColor(Color.BLACK);
		buttonDa.setText(R.string.danish);

		LinearLayout.LayoutParams bFiParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonFi.setLayoutParams(bFiParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonFi.setBackgroundDrawable(d);
		buttonFi.setGravity(Gravity.CENTER_VERTICAL);
		buttonFi.setTypeface(fontHel);
		buttonFi.setPadding(padding, 0, 0, 0);
		buttonFi.setTextColor(Color.BLACK);
		buttonFi.setText(R.string.finnish);

		LinearLayout.LayoutParams bNbParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonNb.setLayoutParams(bNbParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonNb.setBackgroundDrawable(d);
		buttonNb.setGravity(Gravity.CENTER_VERTICAL);
		buttonNb.setTypeface(fontHel);
		buttonNb.setPadding(padding, 0, 0, 0);
		buttonNb.setTextColor(Color.BLACK);
		buttonNb.setText(R.string.norwegian);

		LinearLayout.LayoutParams bSvParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonSv.setLayoutParams(bSvParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonSv.setBackgroundDrawable(d);
		buttonSv.setGravity(Gravity.CENTER_VERTICAL);
		buttonSv.setTypeface(fontHel);
		buttonSv.setPadding(padding, 0, 0, 0);
		buttonSv.setTextColor(Color.BLACK);
		buttonSv.setText(R.string.swedish);

		LinearLayout.LayoutParams bPlParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonPl.setLayoutParams(bPlParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonPl.setBackgroundDrawable(d);
		buttonPl.setGravity(Gravity.CENTER_VERTICAL);
		buttonPl.setTypeface(fontHel);
		buttonPl.setPadding(padding, 0, 0, 0);
		buttonPl.setTextColor(Color.BLACK);
		buttonPl.setText(R.string.polish);

		LinearLayout.LayoutParams bTrParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonTr.setLayoutParams(bTrParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonTr.setBackgroundDrawable(d);
		buttonTr.setGravity(Gravity.CENTER_VERTICAL);
		buttonTr.setTypeface(fontHel);
		buttonTr.setPadding(padding, 0, 0, 0);
		buttonTr.setTextColor(Color.BLACK);
		buttonTr.setText(R.string.turkish);

		LinearLayout.LayoutParams bPtParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonPt.setLayoutParams(bPtParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonPt.setBackgroundDrawable(d);
		buttonPt.setGravity(Gravity.CENTER_VERTICAL);
		buttonPt.setTypeface(fontHel);
		buttonPt.setPadding(padding, 0, 0, 0);
		buttonPt.setTextColor(Color.BLACK);
		buttonPt.setText(R.string.portuguese);

		LinearLayout.LayoutParams bItParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonIt.setLayoutParams(bItParams);

		d = Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight);
		buttonIt.setBackgroundDrawable(d);
		buttonIt.setGravity(Gravity.CENTER_VERTICAL);
		buttonIt.setTypeface(fontHel);
		buttonIt.setPadding(padding, 0, 0, 0);
		buttonIt.setTextColor(Color.BLACK);
		buttonIt.setText(R.string.italian);

		RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams((int)(deviceWidth * 0.375), (int)(deviceWidth * 0.1265));
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		confirmButton.setLayoutParams(confirmParams);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setTypeface(fontHel);
		confirmButton.setText(localizedText.get("GLOBAL_CONFIRM_BTN"));

		// The selected button gets the resource drawable directly, replacing its scaled copy. Any
		// index outside 0 to 16 highlights English, which matches the English text that
		// loadLocalizedText falls back to.
		int selectedButton = R.drawable.languageselection_languagebtn_selected;
		switch(getLanguage()) {
		case 0:
			buttonEn.setBackgroundResource(selectedButton);
			break;
		case 1:
			buttonFr.setBackgroundResource(selectedButton);
			break;
		case 2:
			buttonCn.setBackgroundResource(selectedButton);
			break;
		case 3:
			buttonJa.setBackgroundResource(selectedButton);
			break;
		case 4:
			buttonEs.setBackgroundResource(selectedButton);
			break;
		case 5:
			buttonDe.setBackgroundResource(selectedButton);
			break;
		case 6:
			buttonNl.setBackgroundResource(selectedButton);
			break;
		case 7:
			buttonRu.setBackgroundResource(selectedButton);
			break;
		case 8:
			buttonKo.setBackgroundResource(selectedButton);
			break;
		case 9:
			buttonDa.setBackgroundResource(selectedButton);
			break;
		case 10:
			buttonFi.setBackgroundResource(selectedButton);
			break;
		case 11:
			buttonNb.setBackgroundResource(selectedButton);
			break;
		case 12:
			buttonSv.setBackgroundResource(selectedButton);
			break;
		case 13:
			buttonPl.setBackgroundResource(selectedButton);
			break;
		case 14:
			buttonTr.setBackgroundResource(selectedButton);
			break;
		case 15:
			buttonPt.setBackgroundResource(selectedButton);
			break;
		case 16:
			buttonIt.setBackgroundResource(selectedButton);
			break;
		default:
			buttonEn.setBackgroundResource(selectedButton);
			break;
		}

		// Sizes are in the platform's default text units. Screen codes 0 and 4 match no branch, so
		// they keep the layout's own sizes and leave both title sizes at 0.
		if(screenSize == 1) {

			// resized chinese text to fit in the textWrapper
			chineseSelectSize = 68;
			regularSelectSize = 44;
			selectText.setTextSize(44.0f);
			yourLanguageText.setTextSize(40.0f);
			confirmButton.setTextSize(44.0f);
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

		} else if(screenSize == 2) {

			// resized chinese text to fit in the textWrapper
			chineseSelectSize = 34;
			regularSelectSize = 24;
			selectText.setTextSize(24.0f);
			yourLanguageText.setTextSize(20.0f);
			confirmButton.setTextSize(22.0f);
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

		} else if(screenSize == 3) {

			// resized chinese text to fit in the textWrapper
			chineseSelectSize = 30;
			regularSelectSize = 22;
			selectText.setTextSize(22.0f);
			yourLanguageText.setTextSize(18.0f);
			confirmButton.setTextSize(20.0f);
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

		// Chinese hides the second title line and enlarges the first
		if(language == 2) {
			// Here the hidden line is removed from layout with GONE, while langButtonClick uses
			// INVISIBLE, which keeps its space.
			yourLanguageText.setVisibility(View.GONE);
			selectText.setTextSize(chineseSelectSize);
		}

		if(getLanguage() == 7) {
			// For example, screenSize 2 gives 24 times 0.8, so 19.2 for index 7's confirm text,
			// and index 3's title becomes 24 times 0.75, so 18.
			confirmButton.setTextSize(regularSelectSize * 0.8f);
		}

		if(getLanguage() == 3) {
			selectText.setTextSize(regularSelectSize * .75f);
		}
	}


	/**
	 * Hides both picker layers, logs the chosen language by looking its index up in
	 * Analytics.LANGUAGES, and then starts the rotation, which leads to the next screen. The index
	 * must lie within that array.
	 */
	public void confirmButtonClick(View v) {
		SoundPlayer.play(SoundPlayer.click);
		chooseMainWrapper.setVisibility(View.GONE);
		langSelectWrapper.setVisibility(View.GONE);

		Analytics.tagEvent("first_language_selection", "language", Analytics.LANGUAGES[getLanguage()]);

		rotateSplash();
	}


	/**
	 * Reads "lang" fresh on every call, so it sees a commit made by langButtonClick at once. A
	 * missing key, or no preferences object, gives 0, the English button.
	 */
	public int getLanguage() {
		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		int lang = 0;
		if (appData != null) {
			lang = appData.getInt("lang", 0);
		}
		return lang;
	}

	/**
	 * A missing key gives 1. The value 0 occurs only if no preferences object is returned.
	 */
	public int getCurrentTheme() {
		SharedPreferences appData = getSharedPreferences("global", MODE_PRIVATE);
		int theme = 0;
		if (appData != null) {
			theme = appData.getInt("theme", 1);
		}
		return theme;
	}

	/**
	 * Masks the size bits out of screenLayout and maps them. Any size not listed, such as
	 * undefined, returns 0.
	 */
	public int getScreenSize() {
		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int size = 0;
		int longDimen = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch(longDimen) {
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
		}
		return size;
	}

	/**
	 * First resets every child of scrollLayout to the unselected scaled background and then marks
	 * the tapped view, so exactly one button looks selected. This assumes every child of
	 * scrollLayout is a language button. The language is found from the view's resource entry
	 * name. An unknown name writes no "lang", so the stored language stays the same.
	 */
	public void langButtonClick(View v) {
		SoundPlayer.play(SoundPlayer.click);

		int buttonWidth  = (int)(deviceWidth * 0.775);
		int buttonHeight = (int)(deviceWidth * 0.1156);
		
		for(int i=0; i<scrollLayout.getChildCount(); i++){
			scrollLayout.getChildAt(i).setBackgroundDrawable(Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn, buttonWidth, buttonHeight));
		}
		v.setBackgroundDrawable(Constants.loadScaledBitmap(getResources(), R.drawable.languageselection_languagebtn_selected, buttonWidth, buttonHeight));

		String name = getResources().getResourceEntryName(v.getId());
		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if(name.equals("buttonEn")) {
			editor.putInt("lang", 0);
		} else if(name.equals("buttonFr")) {
			editor.putInt("lang", 1);
		} else if(name.equals("buttonCn")) {
			editor.putInt("lang", 2);
		} else if(name.equals("buttonJa")) {
			editor.putInt("lang", 3);
		} else if(name.equals("buttonEs")) {
			editor.putInt("lang", 4);
		} else if(name.equals("buttonDe")) {
			editor.putInt("lang", 5);
		} else if(name.equals("buttonNl")) {
			editor.putInt("lang", 6);
		} else if(name.equals("buttonRu")) {
			editor.putInt("lang", 7);
		} else if(name.equals("buttonKo")) {
			editor.putInt("lang", 8);
		} else if(name.equals("buttonDa")) {
			editor.putInt("lang", 9);
		} else if(name.equals("buttonFi")) {
			editor.putInt("lang", 10);
		} else if(name.equals("buttonNb")) {
			editor.putInt("lang", 11);
		} else if(name.equals("buttonSv")) {
			editor.putInt("lang", 12);
		} else if(name.equals("buttonPl")) {
			editor.putInt("lang", 13);
		} else if(name.equals("buttonTr")) {
			editor.putInt("lang", 14);
		} else if(name.equals("buttonPt")) {
			editor.putInt("lang", 15);
		} else if(name.equals("buttonIt")) {
			editor.putInt("lang", 16);
		}
		editor.commit();

		// The map is cleared before the new language loads, so a key that exists only in the old
		// language cannot still be shown.
		localizedText.clear();
		int currentLang = getLanguage();
		loadLocalizedText(currentLang);

		// The title sizes come from configureChooseLanguage. For example, on a large screen, index
		// 2 sets the title to 34 and other indices set it to 24.
		if(currentLang == 2) {
			selectText.setText(localizedText.get("LANGUAGE_SELECTION_TITLE1"));
			selectText.setTextSize(chineseSelectSize);
			yourLanguageText.setVisibility(View.INVISIBLE);
			confirmButton.setText(localizedText.get("GLOBAL_CONFIRM_BTN"));
		} else {
			selectText.setText(localizedText.get("LANGUAGE_SELECTION_TITLE1"));
			selectText.setTextSize(regularSelectSize);
			yourLanguageText.setVisibility(View.VISIBLE);
			yourLanguageText.setText(localizedText.get("LANGUAGE_SELECTION_TITLE2"));
			confirmButton.setText(localizedText.get("GLOBAL_CONFIRM_BTN"));
		}

		if(getLanguage() == 7) {
			confirmButton.setTextSize(regularSelectSize * 0.8f);
		}

		if(getLanguage() == 3) {
			selectText.setTextSize(regularSelectSize * .75f);
		}
	}

	/**
	 * Loads three arrays for the index: settings, language selection and global buttons. An index
	 * outside 0 to 16 loads English. They are merged in that order, so a key that appears in a
	 * later array overwrites the earlier value. The map is not cleared here.
	 */
	public void loadLocalizedText(int language) {
		String[] tempArray;
		String[] tempArray2;
		String[] tempArray3;
		switch(language) {
		case 0:
			tempArray = getResources().getStringArray(R.array.settings_en);
			tempArray2 = getResources().getStringArray(R.array.language_selection_en);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_en);
			break;
		case 1:
			tempArray = getResources().getStringArray(R.array.settings_fr);
			tempArray2 = getResources().getStringArray(R.array.language_selection_fr);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_fr);
			break;
		case 2:
			tempArray = getResources().getStringArray(R.array.settings_cn);
			tempArray2 = getResources().getStringArray(R.array.language_selection_cn);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_cn);
			break;
		case 3:
			tempArray = getResources().getStringArray(R.array.settings_ja);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ja);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_ja);
			break;
		case 4:
			tempArray = getResources().getStringArray(R.array.settings_es);
			tempArray2 = getResources().getStringArray(R.array.language_selection_es);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_es);
			break;
		case 5:
			tempArray = getResources().getStringArray(R.array.settings_de);
			tempArray2 = getResources().getStringArray(R.array.language_selection_de);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_de);
			break;
		case 6:
			tempArray = getResources().getStringArray(R.array.settings_nl);
			tempArray2 = getResources().getStringArray(R.array.language_selection_nl);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_nl);
			break;
		case 7:
			tempArray = getResources().getStringArray(R.array.settings_ru);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ru);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_ru);
			break;
		case 8:
			tempArray = getResources().getStringArray(R.array.settings_ko);
			tempArray2 = getResources().getStringArray(R.array.language_selection_ko);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_ko);
			break;
		case 9:
			tempArray = getResources().getStringArray(R.array.settings_da);
			tempArray2 = getResources().getStringArray(R.array.language_selection_da);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_da);
			break;
		case 10:
			tempArray = getResources().getStringArray(R.array.settings_fi);
			tempArray2 = getResources().getStringArray(R.array.language_selection_fi);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_fi);
			break;
		case 11:
			tempArray = getResources().getStringArray(R.array.settings_nb);
			tempArray2 = getResources().getStringArray(R.array.language_selection_nb);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_nb);
			break;
		case 12:
			tempArray = getResources().getStringArray(R.array.settings_sv);
			tempArray2 = getResources().getStringArray(R.array.language_selection_sv);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_sv);
			break;
		case 13:
			tempArray = getResources().getStringArray(R.array.settings_pl);
			tempArray2 = getResources().getStringArray(R.array.language_selection_pl);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_pl);
			break;
		case 14:
			tempArray = getResources().getStringArray(R.array.settings_tr);
			tempArray2 = getResources().getStringArray(R.array.language_selection_tr);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_tr);
			break;
		case 15:
			tempArray = getResources().getStringArray(R.array.settings_pt);
			tempArray2 = getResources().getStringArray(R.array.language_selection_pt);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_pt);
			break;
		case 16:
			tempArray = getResources().getStringArray(R.array.settings_it);
			tempArray2 = getResources().getStringArray(R.array.language_selection_it);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_it);
			break;
		default:
			tempArray = getResources().getStringArray(R.array.settings_en);
			tempArray2 = getResources().getStringArray(R.array.language_selection_en);
			tempArray3 = getResources().getStringArray(R.array.global_buttons_en);
			break;
		}
		loadArrayToHashmap(tempArray, localizedText);
		loadArrayToHashmap(tempArray2, localizedText);
		loadArrayToHashmap(tempArray3, localizedText);
	}

	//DEBUGGING
	public String getCountryCode() {
		// Logs the default locale and then tries showBoom under test locales made from the listed
		// countries, first with language "en" and then with "xx". Locale.setDefault changes the
		// process-wide default, and it is left at the last test locale when this returns. The
		// returned code is the country captured before the loop.
		Locale loc = Locale.getDefault();
		String code = loc.getCountry();
		String iso3country = loc.getISO3Country();
		String iso3language = loc.getISO3Language();
		Log.e(TAG, "loc: " + loc + ", code: " + code + ", iso3country: " + iso3country + ", iso3language: " + iso3language);
		Log.e(TAG, "loc: " + loc + ", code: " + code + ", iso3country: " + loc.getISO3Country() + ", iso3language: " + loc.getISO3Language());
		Log.e(TAG, "Locale.getAvailableLocales()");

		String[] countries = { "US", "GB", "AU", "SG", "HK", "CA", "XX", "GN" };
		boolean showBoom = true;
		Locale testLocale = null;

		for (String c : countries) {
			testLocale = new Locale("en", c);
			Locale.setDefault(testLocale);
			showBoom = showBoom();
			Log.e(TAG, "showBoom: " + showBoom + "(language = en) COUNTRY CODE: " + c + " -- testLocale.getCountry(): " + testLocale.getCountry() + ", testLocale.getLanguage(): " + testLocale.getLanguage() + ", testLocale.iso3country: " + testLocale.getISO3Country() + ", testLocale.iso3language: " + testLocale.getISO3Language());
		}
		for (String c : countries) {
			testLocale = new Locale("xx", c);
			Locale.setDefault(testLocale);
			showBoom = showBoom();
			Log.e(TAG, "showBoom: " + showBoom + "(language = xx) COUNTRY CODE: " + c + " -- testLocale.getCountry(): " + testLocale.getCountry() + ", testLocale.getLanguage(): " + testLocale.getLanguage() + ", testLocale.iso3country: " + testLocale.getISO3Country() + ", testLocale.iso3language: " + testLocale.getISO3Language());
		}

		return code;
	}
	/**
	 * Check for displaying the Boom intercept page.
	 * @return true is show boom page
	 */

	public boolean showBoom() {
		// Returns true when the default locale's country is in Constants.BOOM_COUNTRY_CODES.
		// Otherwise it returns true only when the language code equals the exact string "EN",
		// which is a case-sensitive comparison. Each country comparison is logged.
		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		String country;
		String language;

		Locale loc = Locale.getDefault();
		country = loc.getCountry(); //2 letter country code
		Log.e(TAG, country);
		language = loc.getLanguage(); //language code

		boolean boomCountry = false;

		for (String l : Constants.BOOM_LANGUAGE_CODES) {
			if (l.equals(language)) {
			}
		}

		for (String c : Constants.BOOM_COUNTRY_CODES) {
			Log.e(TAG, c + ".equals(" + country + ")");
			if (c.equals(country)) {
				boomCountry = true;
			}
		}

		boolean retVal = false;
		if (boomCountry) { //only check for a boom country
			retVal = true;
		} else if (language.equals("EN")) { //if boomCountry false, then check for language
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Splits each entry on a literal "|", because the regex escape is needed. The first part is
	 * the key and the second part is the value. Extra parts are ignored, a repeated key keeps the
	 * last value, and split drops trailing empty strings. For example, "A|b|c" stores A as b, and
	 * both "K|" and "K" store K as an empty string.
	 */
	public void loadArrayToHashmap(String[] localizedString, HashMap<String, String> localizationHashMap) {
		for(int i=0; i<localizedString.length; i++) {
			String[] tempLine = localizedString[i].split("\\|");
			if(tempLine.length == 1) {
				localizationHashMap.put(tempLine[0], "");
			} else {
				localizationHashMap.put(tempLine[0], tempLine[1]);
			}
		}
	}

	/**
	 * Turns the splash around its centre for 2000 ms. After a video the turn goes from 180 to 180,
	 * so the image stays upside down and the progress bar shows. Otherwise it turns from 0 to 180.
	 * If the view has not been laid out yet, its size is 0 and the pivot falls at the top-left
	 * corner.
	 */
	public void rotateSplash() {
		RotateAnimation rotate;
		if(fromVideo) {
			progressBar.setVisibility(View.VISIBLE);
			rotate = new RotateAnimation(180, 180, splashImage.getWidth()/2, splashImage.getHeight()/2);
			rotate.setDuration(2000);
		} else {
			rotate = new RotateAnimation(0, 180, splashImage.getWidth()/2, splashImage.getHeight()/2);
			rotate.setDuration(2000);
		}

		if(rotate != null) {
			// Without fillAfter the image would jump back to its starting angle when the animation
			// ends.
			rotate.setFillAfter(true); // keeps rotates in rotated position
			rotate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					// The order of checks means a first run always goes to the first tips screen,
					// a second run to the theme tips, and only later runs to the boom popup or
					// landing choice. Each path goes through callIntent, so it waits another
					// waitTime after the 2000 ms turn.
					if(firstRun) {
						callIntent(UpsideDownTips.class);
					} else if (secondRun) {
						callIntent(ThemeTips.class);
					} else {
						callIntentBoomPopupOrLanding();
					}
					overridePendingTransition(0, 0); // this removes the transition animation
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}
		if(splashImage != null && rotate != null)  {
			splashImage.startAnimation(rotate);
		}
	}

	/**
	 * Schedules landingTimer on the UI thread after 2000 ms using a Timer thread. It goes straight
	 * to the landing screen without any rotation.
	 */
	public void showSplash() {
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timerMethod();
			}
		};
		timer.schedule(timerTask, 2000);
	}

	/**
	 * startActivity and finish are sent to the UI thread because the TimerTask runs on the Timer's
	 * own thread.
	 */
	private void timerMethod() {
		this.runOnUiThread(landingTimer);
	}

	/**
	 * Created with the activity. It uses the application context for the intent and the same
	 * no-animation settings as callIntent.
	 */
	private Runnable landingTimer = new Runnable() {
		public void run() {

			Intent landingIntent = new Intent(getApplicationContext(), Landing.class);
			landingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(landingIntent);
			overridePendingTransition(0, 0); // this removes the transition animation
			finish();
		}
	};

	/**
	 * unbindDrawables
	 */
	public void unbindDrawables(View view) {

		// For each view with a BitmapDrawable background, the background's callback is detached
		// and its bitmap is recycled, and then the same is done for every child in the tree.
		// ViewGroup children are removed after they have been visited. A recycled bitmap cannot be
		// drawn again, so this is only for views that are going away.
		if (view != null)
		{
			if (view.getBackground() != null)
			{
				view.getBackground().setCallback(null);
				Drawable d = view.getBackground();
				if (d instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) d;

					Bitmap bitmap = bitmapDrawable.getBitmap();
					if ((bitmap != null) && (bitmap.isRecycled() == false))
					{
						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Returns the two-letter code for the stored language index and is used as the Accept-Language
	 * header value. An index outside 0 to 16 keeps the default "en". For example, index 2 gives
	 * "zh" and index 11 gives "no".
	 */
	private String setAcceptLanguageProperty() {
		String retVal = "en";

		switch(getLanguage()) {
		case 0:
			retVal = "en";
			break;
		case 1:
			retVal = "fr";
			break;
		case 2:
			retVal = "zh";
			break;
		case 3:
			retVal = "ja";
			break;
		case 4:
			retVal = "es";
			break;
		case 5:
			retVal = "de";
			break;
		case 6:
			retVal = "nl";
			break;
		case 7:
			retVal = "ru";
			break;
		case 8:
			retVal = "ko";
			break;

		case 9:
			retVal = "da";
			break;
		case 10:
			retVal = "fi";
			break;
		case 11:
			retVal = "no";
			break;
		case 12:
			retVal = "sv";
			break;
		case 13:
			retVal = "pl";
			break;
		case 14:
			retVal = "tr";
			break;
		case 15:
			retVal = "pt";
			break;
		case 16:
			retVal = "it";
			break;
		}  
		return retVal;
	}

	//----------------------------------------------------------------------------------------------

	/**
	 * NotificationTask
	 */
	public class NotificationTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Fetches one line from a fixed address on a background thread and stores its four
		 * "|"-separated fields, prefix, time, display flag and text, under these keys.
		 * SHOW_MESSAGE, which says whether a message is pending, is reset and then recomputed from
		 * the result.
		 */
		public static final String NOTE_PREFIX       = "NotePrefix";
		public static final String NOTE_TIME         = "NoteTime";
		public static final String NOTE_DISPLAY_FLAG = "NoteDisplayFlag";
		public static final String NOTE_MESSAGE_TEXT = "NoteMessageText";
		public static final String SHOW_MESSAGE      = "ShowMessage";

		/**
		 * Position of each field in the split line. A line is used only when it splits into
		 * exactly NUM_FIELDS parts.
		 */
		private static final int FIELD_PREFIX        = 0;
		private static final int FIELD_TIME          = 1;
		private static final int FIELD_DISPLAY_FLAG  = 2;
		private static final int FIELD_MESSAGE_TEXT  = 3;
		private static final int NUM_FIELDS          = 4;

		/**
		 * Runs off the main thread. Any exception, such as a network failure or timeout, a number
		 * that does not parse, or a null line at end of stream, lands in the catch block and falls
		 * back to the stored message.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName(" -AsyncTask  " + String.valueOf(getClass()));

			URL url = getMessageURL();
			if (url != null) {
				try {
					SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
					SharedPreferences.Editor edit = settings.edit();

					// message show is false on start (unless store and forward case below)
					edit.putBoolean(SHOW_MESSAGE, false);
					// SHOW_MESSAGE is committed as false before any network work, so a slow or
					// failed fetch never leaves the previous run's true in place.
					edit.commit();

					URLConnection urlConnection = url.openConnection();
					urlConnection.setConnectTimeout(URL_CONNECTION_TIMEOUT);
					// Both timeouts are 1000 ms, so a stalled server fails fast and goes to the
					// fallback instead of holding the task.
					urlConnection.setReadTimeout(URL_READ_TIMEOUT);

					// Request the message in the selected app language
					String lang = FurbyLauncher.this.setAcceptLanguageProperty();
					// The header carries the app's chosen language, not the device locale.
					urlConnection.setRequestProperty ( "Accept-Language", lang );

					BufferedReader bufferedReaderIn =
							new BufferedReader(
									new InputStreamReader(urlConnection.getInputStream()));
					// Only the first line of the response is read.
					String messageIn = bufferedReaderIn.readLine();
					bufferedReaderIn.close();

					parseMessageAndSetDisplayFlag(messageIn);

				} catch (Exception e) {
					e.printStackTrace();
					setShowMessageForNoConnection();
				}
			}
			else {
				setShowMessageForNoConnection();
			}
			return null;
		}

		/**
		 * Builds the fixed address. If it cannot be parsed, the fallback is applied and null is
		 * returned, and doInBackground then applies the fallback as well.
		 */
		private URL getMessageURL() {
			URL url = null;
			try {
				url = new URL("http://notes.example");
			} catch (MalformedURLException e) {
				setShowMessageForNoConnection();
			}
			return url;
		}

		/**
		 * setShowMessageForNoConnection
		 *
		 * if this is first or second run of the app, then and there are no other messages,
		 * set the SHOW_MESSAGE flag to false and exit.
		 * This is used for store and forward
		 */
		private void setShowMessageForNoConnection() {
			// On a first run SHOW_MESSAGE becomes false. On a second run it becomes true only if a
			// non-empty text was stored before, and that text is written back unchanged. On any
			// later run it becomes false.
			SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			String oldMessageText = settings.getString(NOTE_MESSAGE_TEXT, null);
			boolean bShowMessage = false;

			if (firstRun) {
				bShowMessage = false;
			}
			else if (secondRun && !firstRun) {
				// Show the stored message, if any, for the store and forward use case
				if (oldMessageText != null) {
					if (!oldMessageText.isEmpty()) {
						edit.putString(NOTE_MESSAGE_TEXT, oldMessageText);
						bShowMessage = true;
					}
					else {
						bShowMessage = false;
					}
				}
			}
			edit.putBoolean(SHOW_MESSAGE, bShowMessage);
			edit.commit();
		}

		/**
		 * parseMessageAndSetDisplayFlag
		 * @param in
		 */
		private void parseMessageAndSetDisplayFlag(String in) {
			// Builds the show decision in steps: a new time, a non-zero display flag, or new
			// non-empty text each turn it on. A first run then turns it off, and a second run
			// turns it on when there is text. All of this goes to preferences in one commit at the
			// end.
			boolean bShowMessage = false;
			SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();

			String[] eltelorMessage = in.split("\\|");
			// split drops trailing empty strings, so a line whose last field is empty, such as
			// "p|5|1|", gives three parts and is rejected here with SHOW_MESSAGE false.
			if (eltelorMessage.length != NUM_FIELDS) {
				edit.putBoolean(SHOW_MESSAGE, bShowMessage);
				edit.commit();
			}
			else {

				// Save prefix
				edit.putString(NOTE_PREFIX, eltelorMessage[FIELD_PREFIX]);

				// Save time and show message if changed
				long messageTime = Long.parseLong(eltelorMessage[FIELD_TIME]);
				// A stored time of 0 is the default, so any non-zero time shows the message the
				// first time it is seen. For example, a stored 100 and an incoming 100 add
				// nothing, while an incoming 101 shows the message.
				if (messageTime != settings.getLong(NOTE_TIME, 0)) {
					bShowMessage = true;
				}
				edit.putLong(NOTE_TIME, messageTime);

				// Save display flag and show message if flag is set
				if (eltelorMessage[FIELD_DISPLAY_FLAG].equals("0")) {
					// Only the exact text "0" counts as off. Any other flag value, even an empty
					// one, counts as on.
					edit.putBoolean(NOTE_DISPLAY_FLAG, false);
				}
				else {
					edit.putBoolean(NOTE_DISPLAY_FLAG, true);
					bShowMessage = true;
				}

				// Save message and show message if change to message for current language
				String oldMessageText = settings.getString(NOTE_MESSAGE_TEXT, null);
				// New text is stored only when it is non-empty and differs from the stored text.
				// For example, stored "Hi" and incoming "Hi" leave the stored value as it is and
				// do not turn on showing.
				String newMessageText = eltelorMessage[FIELD_MESSAGE_TEXT];
				if (!newMessageText.equals(oldMessageText) && !newMessageText.isEmpty()) {
					bShowMessage = true;
					edit.putString(NOTE_MESSAGE_TEXT, newMessageText);
				}

				// firstRun wins over every reason found above, so a first run never shows a
				// message, even a new one.
				if (firstRun) {
					bShowMessage = false;
				}
				else if (secondRun && !firstRun) {
					// Show message if has message and not blank,
					// otherwise fall back to the stored one
					if (!newMessageText.isEmpty()) {
						// On a second run, any non-empty text shows the message, even one that was
						// already seen.
						edit.putString(NOTE_MESSAGE_TEXT, newMessageText);
						bShowMessage = true;
					}
					else {
						if (!oldMessageText.isEmpty()) {
							edit.putString(NOTE_MESSAGE_TEXT, oldMessageText);
							bShowMessage = true;
						}
						else {
							bShowMessage = false;
						}
					}
				}

				edit.putBoolean(SHOW_MESSAGE, bShowMessage);
				edit.commit();
			}

		} // private void parseMessageAndSetDisplayFlag(String in)

		/**
		 * Connection and read timeouts, in milliseconds.
		 */
		private static final int URL_CONNECTION_TIMEOUT = 1000;
		private static final int URL_READ_TIMEOUT       = 1000;

	}

	/**
	 * BoomTask
	 */
	public class BoomTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Both fields are created when the task object is constructed, on the thread that creates
		 * it. Every method queues its showBoom value on this shared editor, and doInBackground
		 * commits once more at the end.
		 */
		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		/**
		 * Reads the first line from the fixed address and decides showBoom from the country code
		 * it starts with. Any failure falls back to the device language instead. If the address is
		 * null, the fallback has already run inside getMessageURL.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Thread.currentThread().setName(" -AsyncTask  " + String.valueOf(getClass()));

			URL url = getMessageURL();
			if (url != null) {
				try {
					URLConnection urlConnection = url.openConnection();
					urlConnection.setConnectTimeout(URL_CONNECTION_TIMEOUT);
					// The read timeout reuses the connection timeout constant, so both are 1000
					// ms.
					urlConnection.setReadTimeout(URL_CONNECTION_TIMEOUT);

					BufferedReader bufferedReaderIn =
							new BufferedReader(
									new InputStreamReader(urlConnection.getInputStream()));
					String messageIn = bufferedReaderIn.readLine();
					bufferedReaderIn.close();
					parseBoomMessageAndSetShowBoom(messageIn);

				} catch (Exception e) {
					setShowBoomBasedOnDeviceLanguage();
				}
			}
			edit.commit();
			return null;
		}

		private URL getMessageURL() {
			URL url = null;
			try {
				url = new URL("http://notes.example");
			} catch (Exception e) {
				setShowBoomBasedOnDeviceLanguage();
			}
			return url;
		}


		/**
		 * setShowBoomBasedOnDeviceLanguage
		 *
		 * language en = true, every other language = false.
		 */
		private void setShowBoomBasedOnDeviceLanguage() {
			// The comparison ignores case, so "en" and "EN" both set showBoom true.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
				edit.putBoolean("showBoom", true);
			}
			else {
				edit.putBoolean("showBoom", false);
			}
			edit.commit();
		}

		/**
		 * The country is the part before the first "-" in the first "|" field. For example,
		 * "GB-abc|rest" gives GB, which is in the list, so the result is true. A code outside the
		 * eight listed gives false, and the comparison ignores case.
		 */
		private void parseBoomMessageAndSetShowBoom(String in) {
			String[] eltelorMessage = in.split("\\|");

			String[] countryWord = eltelorMessage[0].split("\\-");
			String countryCode   = countryWord[0];

			if (countryCode.equalsIgnoreCase("US") ||
					countryCode.equalsIgnoreCase("GB") ||
					countryCode.equalsIgnoreCase("CA") ||
					countryCode.equalsIgnoreCase("AU") ||
					countryCode.equalsIgnoreCase("NZ") ||
					countryCode.equalsIgnoreCase("SG") ||
					countryCode.equalsIgnoreCase("MY") ||
					countryCode.equalsIgnoreCase("HK")) {
				edit.putBoolean("showBoom", true);
			}
			else {
				edit.putBoolean("showBoom", false);
			}
			edit.commit();
		}
		private static final int URL_CONNECTION_TIMEOUT = 1000;

	}

	/**
	 * SplashTimer
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {

		/**
		 * Spins on the task's background thread for 1000 ms after a video, or for waitTime
		 * otherwise, and then posts the rotation to the UI thread. The isFinishing check stops a
		 * rotation once the activity is already closing. On a first run without video nothing is
		 * rotated here, so confirmButtonClick has to start it.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			Thread.currentThread().setName(" -AsyncTask  " + String.valueOf(getClass()));
			final long startTime = System.currentTimeMillis();

			if(fromVideo) {
				while(System.currentTimeMillis() - startTime < 1000) {
				}
			} else {
				while(System.currentTimeMillis() - startTime < waitTime) {
				}
			}
			final long endTime = System.currentTimeMillis();

			runOnUiThread(new Runnable() {
				public void run() {
					if(!isFinishing()) {
						if(fromVideo) {
							rotateSplash();
						} else if(!firstRun) {
							rotateSplash();
						}
					}
				}
			});

			return null;
		}
	}
	/**
	 * Reads showBoom with a default of false, so if BoomTask has not committed yet, the landing
	 * screen is chosen. Either target starts through callIntent, which adds another waitTime
	 * delay.
	 */
	void callIntentBoomPopupOrLanding() {
		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		boolean showBoom = settings.getBoolean("showBoom", false);

		if(showBoom != false) {
			callIntent(new Intent(this, BoomPopup.class));
		} else {
			callIntent(new Intent(this, Landing.class));
		}
	}
}
