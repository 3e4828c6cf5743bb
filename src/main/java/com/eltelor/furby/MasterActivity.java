/*
 * Base screen for a menu of image buttons that launch the app's other activities. onCreate reads
 * the "global" preferences to hide or show the video and boom buttons, sizes every button from the
 * screen width, and forces the music stream to a fixed level after saving the user's level, which
 * onDestroy writes back. Each click handler checks the view id, plays a click, starts its target
 * with no transition and finishes this activity. SplashTimer runs off the UI thread, polling the
 * volatile isLoaded and isClosed flags, then swaps the splash views for the menu and calls the
 * overridable completion hook.
 */
package com.eltelor.furby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class MasterActivity extends Activity {
	/**
	 * Log tag used by every click handler and by unbindDrawables.
	 */
	public static final String TAG = MasterActivity.class.getSimpleName();
	
	ImageButton translatorButton, pantryButton, deliButton, furbulatorButton, helpButton, dictionaryButton;
	
	//We get the current screen width and use it to scale the button size so that
	//the buttons will be the same on every screen.
	double scaleAmount = 5;
	/**
	 * Raw pixel size of the default display, captured once in onCreate; deviceWidth drives every
	 * button size.
	 */
	int deviceWidth, deviceHeight;
	
	boolean debug = true;
	/**
	 * Read from the "hasCamera" preference, defaulting to true; false hides the video button.
	 */
	private boolean hasCamera;
	/**
	 * Read from the "showBoom" preference, defaulting to false; false hides whichever boom button
	 * was chosen.
	 */
	boolean showBoom = false;  
	/**
	 * Read once in onCreate to pick between the two boom button views; it is false unless set
	 * before onCreate runs.
	 */
	boolean showBadge = false;
	boolean firstTime;
	
	/**
	 * Written only through setState; nothing in this class reads it.
	 */
	int stateMode = 0;
	
	//helvetica font
	Typeface fontHel;
	
	HorizontalScrollView scrollMenu;
	
	int language;
	boolean handshakeSuccess = false;
	
	//These guys are for the boom furby button in the nav
	ImageButton boomButton;
	ImageButton musicButton, shleepButton, settingsButton, videoButton;
	
	//Configuring some basic loading functionality for the MasterActivity
	volatile boolean isLoaded;
	/** Set at destroy, so that a splash wait begun before the first focus ends with the screen. */
	volatile boolean isClosed;
	ProgressBar progressCircle;
	ImageView splashImage;
	RelativeLayout contentArea;
	HashMap<String, String> localizedText;
	int screenSize;
	
	//the user's music volume, saved so it can be restored when we leave
	int userAlarmVolume;
	AudioManager audioManager;
	int maxAlarmVolume;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_layout);
		//load the stored info for handshake
		SharedPreferences settings = getSharedPreferences("global", 0);
		hasCamera = settings.getBoolean("hasCamera", true);
		showBoom = settings.getBoolean("showBoom", false);
		
		//Grab the screen width so we can use it to scale our buttons
		Display display = getWindowManager().getDefaultDisplay();
		deviceWidth = display.getWidth();			
		deviceHeight = display.getHeight();
		
		//Buttons.
		pantryButton = (ImageButton)findViewById(R.id.pantryButton);
		deliButton = (ImageButton)findViewById(R.id.deliButton);
		translatorButton = (ImageButton)findViewById(R.id.translatorButton);
		dictionaryButton = (ImageButton)findViewById(R.id.dictionaryButton);
		furbulatorButton = (ImageButton)findViewById(R.id.furbulatorButton);
		musicButton = (ImageButton)findViewById(R.id.musicButton);
		shleepButton = (ImageButton)findViewById(R.id.shleepButton);
		settingsButton = (ImageButton)findViewById(R.id.settingsButton);
		helpButton = (ImageButton)findViewById(R.id.helpButton);
		videoButton = (ImageButton)findViewById(R.id.videoButton);
		boomButton = (ImageButton)findViewById(R.id.boomButtonNoBadge);
		// Only one boom view is kept, so the sizing and hiding below apply to the badge or the
		// no-badge variant, not both.
		if (showBadge) {
			boomButton = (ImageButton)findViewById(R.id.boomButtonBadge);
		}
		
		
		// Buttons are one fifth of the screen width tall, for example 720 px wide gives 144 px.
		int globalButtonSize = (int)(deviceWidth / scaleAmount);
		scrollMenu = (HorizontalScrollView)findViewById(R.id.scrollMenu);
		
		//Now resize the buttons based on the screen width
		double scale = .9;
		pantryButton.getLayoutParams().height = globalButtonSize;
		pantryButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		deliButton.getLayoutParams().height = globalButtonSize;
		deliButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		translatorButton.getLayoutParams().height = globalButtonSize;
		translatorButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		dictionaryButton.getLayoutParams().height = globalButtonSize;
		dictionaryButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		furbulatorButton.getLayoutParams().height = globalButtonSize;
		furbulatorButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		musicButton.getLayoutParams().height = globalButtonSize;
		musicButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		shleepButton.getLayoutParams().height = globalButtonSize;
		shleepButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		settingsButton.getLayoutParams().height = globalButtonSize;
		settingsButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		helpButton.getLayoutParams().height = globalButtonSize;
		helpButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		videoButton.getLayoutParams().height = globalButtonSize;
		videoButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		// GONE takes the button out of layout so it leaves no empty slot in the scroll menu.
		if (!hasCamera)
			videoButton.setVisibility(View.GONE);
		
		
		boomButton.getLayoutParams().height = globalButtonSize;
		boomButton.getLayoutParams().width = (int)(globalButtonSize * scale);
		
		if (!showBoom) {
			boomButton.setVisibility(View.GONE);
		}
		

		contentArea = (RelativeLayout) findViewById(R.id.contentArea);		
				
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		userAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 changes the level without showing the system volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		
		Analytics.setStartTime();
		
	}
	
	
	@Override
	protected void onPause() {
		Analytics.closeSession();
	    super.onPause();
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();
	    Analytics.resumeSession();
	  }
	  /**
	   * isClosed goes first so a SplashTimer still waiting for isLoaded stops instead of touching
	   * views that are about to be unbound.
	   */
	  @Override
		protected void onDestroy() {
			isClosed = true;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.userAlarmVolume, 0);
			unbindDrawables(findViewById(R.id.masterLayout));
			super.onDestroy();
		}
	  
	/**
	 * Background task that shows the splash for at least one second and then until loading is
	 * reported done.
	 */
	public class SplashTimer extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {  
			// Names the worker thread after this class so it can be told apart in thread dumps.
			Thread.currentThread().setName(" -AsyncTask  " + String.valueOf(this.getClass() ) );
			long currentMills;
			long SplashLoadTime = System.currentTimeMillis();
			// Spins without sleeping until 1000 ms have passed since the task began.
			while ((currentMills = System.currentTimeMillis()) - SplashLoadTime < 1000) {}  //wait at least 1 second for splash screen	    		
			currentMills = System.currentTimeMillis();  //get current time
			// The isClosed check lets the task end if the activity is destroyed before loading
			// finishes; returning there skips the view changes.
			while (!isLoaded) { //wait until isLoaded is set to true
				if (isClosed) return null;
			}
	    	// View visibility may only change on the UI thread, so the swap is posted there;
	    	// splashImage, progressCircle and scrollMenu must be set by then.
	    	runOnUiThread(new Runnable() {
				public void run() {				
					splashImage.setVisibility(View.GONE);		 				
					progressCircle.setVisibility(View.GONE);					
					scrollMenu.setVisibility(View.VISIBLE);
					userDefinedCallbackOnSplashScreenCompletion();
					
				}// End run();
			});
			return null;
		}
	}
	
	/**
	 * Empty hook called on the UI thread right after the menu is shown; subclasses override it.
	 */
	public void userDefinedCallbackOnSplashScreenCompletion() {}
	
	/**
	 * The flag and the zero transition together suppress the animation, and finish() removes this
	 * screen so Back does not return to it.
	 */
	public void callIntent(Intent intent)
	{
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	
	/**
	 * The target is chosen by the "splash" int inside a nested Bundle stored under the "bundle"
	 * extra: FurbyLauncher gets 1 from deli, 2 translator, 11 furbulator, 12 music, 13 video, 14
	 * settings, 15 shleep, 16 boom, and Pantry gets 0.
	 */
	public void globalDeliClick(View v) {
		if (v.getId() == R.id.deliButton)
		{
			Log.e(TAG, "deliButton pressed");
			SoundPlayer.play(SoundPlayer.click);
			Intent launcher = new Intent(this, FurbyLauncher.class);				
			Bundle b = new Bundle();
			b.putInt("splash", 1); 			
			launcher.putExtra("bundle", b);
			startActivity(launcher);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
/**
 * Routed through callIntent, so unlike the bundle handlers this intent also carries
 * FLAG_ACTIVITY_NO_ANIMATION and no "splash" extra.
 */
public void globalDictionaryClick(View v) {
		if (v.getId() == R.id.dictionaryButton)
		{
			Log.e(TAG, "dictionaryButton pressed");
			SoundPlayer.play(SoundPlayer.click);
			callIntent(new Intent(this, Dictionary.class));				
			
			
		}
	}

public void globalHelpClick(View v) {
	if (v.getId() == R.id.helpButton)
	{
		Log.e(TAG, "helpButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		callIntent(new Intent(this, LearnMore.class));				
	}
}
public void globalPantryClick(View v) {
	if (v.getId() == R.id.pantryButton)
	{
		Log.e(TAG, "pantryButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, Pantry.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 0); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

public void globalTranslatorClick(View v) {
	if (v.getId() == R.id.translatorButton)
	{
		Log.e(TAG, "translatorButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 2); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

public void globalFurbulatorClick(View v) {
	if (v.getId() == R.id.furbulatorButton)
	{
		Log.e(TAG, "furbulatorButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 11); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}


public void globalMusicClick(View v) {
	if (v.getId() == R.id.musicButton)
	{
		Log.e(TAG, "musicButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 12); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

public void globalSettingsClick(View v) {
	if (v.getId() == R.id.settingsButton)
	{
		Log.e(TAG, "musicButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 14); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

public void globalVideoClick(View v) {
	if (v.getId() == R.id.videoButton)
	{
		Log.e(TAG, "videoButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 13); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}
public void globalShleepClick(View v) {
	if (v.getId() == R.id.shleepButton)
	{
		Log.e(TAG, "sleepButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 15); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

public void globalBoomClick(View v) {
	// Both ids are accepted because onCreate keeps either the badge or the no-badge view,
	// depending on showBadge.
	if (v.getId() == R.id.boomButtonBadge || v.getId() == R.id.boomButtonNoBadge)
	{
		Log.e(TAG, "boomButton pressed");
		SoundPlayer.play(SoundPlayer.click);
		Intent launcher = new Intent(this, FurbyLauncher.class);				
		Bundle b = new Bundle();
		b.putInt("splash", 16); 			
		launcher.putExtra("bundle", b);
		startActivity(launcher);
		overridePendingTransition(0, 0);
		finish();
	}
}

		
	    /**
	     * Walks the tree depth first, clearing each background's callback so the drawable no
	     * longer points at its view; children are visited before removeAllViews because removal
	     * empties the list the loop reads. The view must not be null.
	     */
	    public void unbindDrawables(View view) {
	    	Log.e(TAG, "unbinding from MasterActivity");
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
	    
	    public int getDeviceWidth() {
	    	return deviceWidth;
	    }
	    

		/**
		 * Overloads rather than overrides onStart; the framework calls the no-argument onStart, so
		 * this runs only when called directly.
		 */
		public void onStart(Bundle savedInstanceState) {
		}
		


	    //smaller screens give larger values: small=4, normal=3, large=2, xlarge=1
	    protected int getScreenSize() {
			Configuration myConfig = new Configuration();
			myConfig.setToDefaults();
			
			int screenLayout = getResources().getConfiguration().screenLayout;
			// Masking keeps only the size bits, dropping the other flags packed into screenLayout,
			// so the switch compares sizes alone; for example a normal phone yields 3.
			screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK; 
			int result=0;;

			switch (screenLayout) { 
				case Configuration.SCREENLAYOUT_SIZE_SMALL: 
					result=4; 
					break; 
				case Configuration.SCREENLAYOUT_SIZE_NORMAL: 
					result=3; 
					break;     	
				case Configuration.SCREENLAYOUT_SIZE_LARGE: 
					result=2;  
					break;
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					result=1;   
					break;  

				// An undefined or unrecognised size falls back to 3, the same as normal.
				default: 
					result=3;  
			} 

			return result;
		}

		/**
		 * Reads "lang" from the preferences on every call, defaulting to 0, rather than using the
		 * language field.
		 */
		public int getLanguage() {
			SharedPreferences appData = getSharedPreferences("global", 0);
			int lang = 0;
			if (appData != null)
			{
				lang = appData.getInt("lang", 0);
			}
			return lang;
		}
		public void setState(int state) {
			this.stateMode = state;
		}
}// End MasterActivity.java
