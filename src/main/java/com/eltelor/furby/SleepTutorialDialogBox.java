/*
 * Shows a themed dialog with an instruction text and a confirm button, both using the strings and
 * fonts passed to the constructor. onCreate only inflates the layout. The views are looked up,
 * styled and sized in onWindowFocusChanged, so this setup runs again on every focus change. The
 * button's size comes from the screen dimensions in DisplayUtil, and the text size comes from the
 * device's screen-size class. Tapping the button plays the shared click sound through SoundPlayer
 * and dismisses the dialog.
 */
package com.eltelor.furby;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelor.furby.util.DisplayUtil;

/**
 * Dialog box showing sleep tutorial instructions with a confirm button
 * that closes it.
 */
public class SleepTutorialDialogBox extends Dialog implements View.OnClickListener {
	TextView tvTextInstructions, tvTextInstructions2;
	String strTextInstructions, strTextInstructions2, strButtonText;
	Button confirmButton;
	Context context;
	android.widget.HorizontalScrollView scrollMenu;
	Typeface fontText, fontButton;
	public static final String TAG = SleepTutorialDialogBox.class.getSimpleName();

	public SleepTutorialDialogBox(Context context, String strTextInstructions, String strButtonText, 
								  Typeface fontText, Typeface fontButton) {
		super(context, R.style.dialog_box_theme);
		this.context = context;
		this.strTextInstructions = strTextInstructions;
		this.strButtonText = strButtonText;
		this.fontText = fontText;
		this.fontButton = fontButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_tutorial_dialog_box_layout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs after onCreate has inflated the layout, so findViewById can resolve the views.
		// initTextInstructions must come before setSizes, because setSizes resizes the
		// tvTextInstructions that it assigns.
		initTextInstructions();
		initButton();
		setSizes();
	}

	private void initTextInstructions() {
		tvTextInstructions = (TextView) findViewById(R.id.textInstructions);
		tvTextInstructions.setTypeface(fontText, Typeface.BOLD);
		tvTextInstructions.setText(strTextInstructions);
	}
	private void initButton() {

		confirmButton = (Button) findViewById(R.id.confirmButton);

		// The background drawable's natural size supplies the aspect ratio kept below.
		int currentWidth = confirmButton.getBackground().getIntrinsicWidth();
		int currentHeight = confirmButton.getBackground().getIntrinsicHeight();
		// scale the button to a third of the screen width, keeping its aspect ratio
		int newWidth = (int) DisplayUtil.deviceWidth / 3;
		// Multiplying before dividing keeps integer precision. For example, a 300x100 background
		// on a 1080-pixel-wide screen gives a width of 360 and a height of 100*360/300 = 120.
		int newHeight = currentHeight * newWidth / currentWidth;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
		// Centres the button horizontally: with the numbers above, (1080-360)/2 = 360. The top
		// edge then sits at three quarters of the screen height.
		layoutParams.leftMargin = (DisplayUtil.deviceWidth - newWidth) / 2;
		layoutParams.topMargin = (int) (.75 * DisplayUtil.deviceHeight); 
		confirmButton.setLayoutParams(layoutParams);
		confirmButton.setOnClickListener(this);
		confirmButton.setTypeface(fontButton, Typeface.BOLD);
		// The text size is 35% of the new button height in pixels, so 0.35*120 = 42 px in the
		// example above.
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmButton.getLayoutParams().height * 0.35f);
		confirmButton.setText(strButtonText);
	}
	private void setSizes() {
		// Masking screenLayout keeps only the size-class bits: small, normal, large or xlarge.
		int screenSize = context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		// These sizes are scaled pixels, because setTextSize(float) uses sp. Normal and large
		// share 24, and any unrecognised size class gets the small value of 18.
		switch(screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			tvTextInstructions.setTextSize(18f);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			tvTextInstructions.setTextSize(24f);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			tvTextInstructions.setTextSize(24f);
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			tvTextInstructions.setTextSize(50f);
			break;
		default:
			tvTextInstructions.setTextSize(18f);	
		}
	}
	@Override
	public void onClick(View v) {
		// Uses the click ID that SoundPlayer.loadDefaultSounds stored.
		SoundPlayer.play(SoundPlayer.click);
		dismiss();
	}
}
