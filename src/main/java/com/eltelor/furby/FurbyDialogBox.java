/*
 * A themed dialog that shows a message in a scroll box with one button, which plays a click sound
 * and dismisses the dialog. The constructor records the display size. onCreate inflates the layout
 * and then sizes the wrapper, the scroll view and the button as fixed fractions of the device
 * width, so the proportions hold across screens. Text size is then picked from the screen-size
 * class. The init helpers look up views by id, so they only work after setContentView in onCreate.
 * onCreate also reads a showBoom flag from the "global" preferences.
 */
package com.eltelor.furby;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class FurbyDialogBox extends Dialog implements View.OnClickListener {

	public static final String TAG = FurbyDialogBox.class.getSimpleName();

	String mMessage;
	String mOkText;

	Context mContext;
	Button mConfirmButton;
	TextView mTextView, messageBox;
	RelativeLayout innerWrapper;
	ScrollView scrollView;
	LinearLayout scrollLayout;

	/**
	 * Every layout size below is derived from mDeviceWidth.
	 */
	int mDeviceWidth;
	int mDeviceHeight;

	boolean showBoom;

	public FurbyDialogBox(Context context, String message, String okText) {
		super(context, R.style.dialog_box_theme);
		mContext = context;
		mMessage = message;
		mOkText = okText;

		// save device width and height for formulas to calculate layout sizes.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mDeviceWidth = display.getWidth();
		mDeviceHeight = display.getHeight();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_box_layout);

		// get showboom
		SharedPreferences settings = mContext.getSharedPreferences("global",
				Context.MODE_PRIVATE);
		// Defaults to false when the preference has never been written.
		showBoom = settings.getBoolean("showBoom", false);

		// set up the top level relative layout from xml
		initInnerWrapper();
		// initialize scroll box and its children
		initScrollBox();
		// initialize confirmation button
		initButton();
		// this function sets all the text sizes according to screen size
		setSizes();
	}

	private void initInnerWrapper() {
		innerWrapper = (RelativeLayout) findViewById(R.id.innerWrapper);
		// this sets the size and margins of the entire dialogue box.
		RelativeLayout.LayoutParams innerWrapperParams = new RelativeLayout.LayoutParams(
				(int) (mDeviceWidth * 0.9343), (int) (mDeviceWidth * 0.9968));
		innerWrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		innerWrapper.setLayoutParams(innerWrapperParams);
		int padding = (int) (mDeviceWidth * 0.089);
		innerWrapper.setPadding(padding, padding, padding, padding);
	}

	private void initScrollBox() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollLayout = (LinearLayout) findViewById(R.id.scrollLayout);
		messageBox = (TextView) findViewById(R.id.messageBox);
		// The scroll area is three button heights tall: 0.1156 × 720 gives 83, so the scroll area
		// is 249 px.
		int buttonHeight = (int) (mDeviceWidth * 0.1156);

		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight * 3);
		scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollView.setLayoutParams(scrollViewParams);
		// this determines the value in the message box
		messageBox.setText(mMessage);
		messageBox.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	private void initButton() {
		mConfirmButton = (Button) findViewById(R.id.confirmButton);
		mConfirmButton.setOnClickListener(this);
		// button layout
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				(int) (mDeviceWidth * 0.385), (int) (mDeviceWidth * 0.1265));
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mConfirmButton.setLayoutParams(buttonParams);
		// set button text
		mConfirmButton.setText(mOkText);
	}

	private void setSizes() {
		// set text size by screen size
		int screenSize = mContext.getResources().getConfiguration().screenLayout;
		// Keeps only the screen-size bits of screenLayout, so the switch can match the size class.
		screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			// setTextSize(float) takes scaled pixels (sp), so these sizes also follow the user's
			// font scale.
			mConfirmButton.setTextSize(18);
			messageBox.setTextSize(18);
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			mConfirmButton.setTextSize(18);
			messageBox.setTextSize(18);
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			mConfirmButton.setTextSize(26);
			messageBox.setTextSize(26);
			break;
		case 4:
			mConfirmButton.setTextSize(34);
			messageBox.setTextSize(34);
			// 4 is extra large
			break;
		default:
			// Unknown or undefined size classes fall back to the small and normal size.
			mConfirmButton.setTextSize(18);
			messageBox.setTextSize(18);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The click sound plays before the dialog closes.
		SoundPlayer.play(SoundPlayer.click);
		dismiss();
	}

}
