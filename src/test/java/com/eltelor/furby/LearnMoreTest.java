/*
 * Tests the Learn More list and the screens its rows open, using Device and helpers from
 * SettingsTest. openLearnMore() starts the list and returns it once shown. openRow() taps one of
 * its rows and returns the screen that follows. @Before sets hasCamera so the video row is
 * present, and single tests override lang and hasCamera in the same preferences before opening the
 * list. swipe() pages art by sending a whole gesture through the root view with made-up event
 * times.
 */
package com.eltelor.furby;

import static com.eltelor.furby.SettingsTest.prefs;
import static com.eltelor.furby.SettingsTest.shown;
import static com.eltelor.furby.SettingsTest.tap;
import static com.eltelor.furby.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltelor.furby.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The Learn More list and the pages it opens: Product Info, Video Help, the privacy page (issue 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnMoreTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own Device and application
	 * reference.
	 */
	Context app = RuntimeEnvironment.getApplication();
	Device device = new Device();

	@Before
	public void sounds() throws Exception {
		SettingsTest.launcherStarted(app);
		// commit() writes synchronously, so the flag is stored before any screen reads it.
		prefs(app).edit().putBoolean("hasCamera", true).commit();
	}

	/** As the nav bar's help button opens it (globalHelpClick). */
	Activity openLearnMore() {
		device.start(new Intent(app, LearnMore.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		return shown(device, LearnMore.class);
	}

	Activity openRow(int button, Class<? extends Activity> screen) {
		// the last rows lie below the fold of the list: clicked as the list's own click handler gets them
		tap(openLearnMore(), button);
		return shown(device, screen);
	}

	/**
	 * A quick swipe across the page art through the window, its events sent at once with the
	 * finger's times (no looper run between them: on a loaded machine the clock could pass the long
	 * press timeout mid-swipe and the detector would see a long press, not a fling).
	 */
	static void swipe(View art, float dx) {
		View root = art.getRootView();
		int[] at = new int[2];
		art.getLocationInWindow(at);
		// Start point is the centre of the art in window coordinates, because the events go to the
		// root view.
		float x = at[0] + art.getWidth() / 2f, y = at[1] + art.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			// Six moves 17 ms apart, each a sixth further along dx. The finger lifts at 119 ms (7
			// × 17) at the full dx. For dx = -420 that is 70 px per step to the left.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 17, MotionEvent.ACTION_MOVE, x + dx * i / 6, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 119, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void eachRowOpensItsScreen() {
		Activity list = openLearnMore();
		assertEquals("Pantry", text(list, R.id.pantryText));
		int[] rows = { R.id.pantryHelpButton, R.id.deliHelpButton, R.id.translatorHelpButton,
				R.id.dictionaryHelpButton, R.id.videoHelpButton, R.id.shleepHelpButton, R.id.furbulatorHelpButton,
				R.id.musicHelpButton, R.id.productInfoButton, R.id.privacyPolicyButton };
		Class<?>[] screens = { PantryHelp.class, DeliHelp.class, TranslatorHelp.class, DictionaryHelp.class,
				VideoHelp.class, ShleepHelp.class, FurbulatorHelp.class, MusicHelp.class, ProductInfo.class,
				PrivacyPolicy.class };
		for (int i = 0; i < rows.length; i++) {
			// With a camera and the default language, every row's wrapper is visible.
			assertEquals(View.VISIBLE, ((View) list.findViewById(rows[i]).getParent()).getVisibility());
			tap(list, rows[i]);
			// taken from the queue before the device opens it: each row's screen has its own test
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only the target class name is compared. The screen itself is never opened here.
			assertEquals(screens[i].getName(), sent.getComponent().getClassName());
		}
	}

	@Test
	public void privacyRowOnlyInEnglishVideoRowOnlyWithCamera() {
		// lang 1 switches the list's text, which the pantry label shows. That language hides the
		// privacy row, and hasCamera false hides the video row.
		prefs(app).edit().putInt("lang", 1).putBoolean("hasCamera", false).commit();
		Activity list = openLearnMore();
		assertEquals("Garde-manger", text(list, R.id.pantryText));
		assertEquals(View.GONE, list.findViewById(R.id.privacyPolicyWrapper).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.videoWrapper).getVisibility());
	}

	@Test
	public void productInfoPagesToTheEndAndBack() {
		Activity info = openRow(R.id.productInfoButton, ProductInfo.class);
		View art = info.findViewById(R.id.helpArt);
		// Page 0 has no left arrow.
		assertEquals(View.GONE, info.findViewById(R.id.leftArrowButton).getVisibility());
		// The arrow moves to page 1. Each leftward swipe then moves one page forward, to 2 through
		// 12.
		Start.step(device, "tap rightArrowButton");
		assertEquals("Turn the volume up.", text(info, R.id.helpText));
		for (int page = 2; page <= 12; page++) {
			swipe(art, -420);
			assertEquals(page, ((ProductInfo) info).currentImage);
		}
		// On page 12 the right arrow is gone and tip1 shows.
		assertEquals(View.GONE, info.findViewById(R.id.rightArrowButton).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tip1).getVisibility());
		assertEquals(R.drawable.learnmore_handling_12, shadowOf(((android.widget.ImageView) art).getDrawable()).getCreatedFromResId());
		// Twelve rightward swipes (page 11 down to 0) walk back to page 0.
		for (int page = 11; page >= 0; page--) {
			swipe(art, 420);
		}
		assertEquals(0, ((ProductInfo) info).currentImage);
		assertEquals(View.GONE, info.findViewById(R.id.leftArrowButton).getVisibility());
	}

	@Test
	public void videoHelpPagesShowTheVideoLabels() {
		Activity help = openRow(R.id.videoHelpButton, VideoHelp.class);
		String[] labels = { "Tap to start.", "Record a clip.", "Watch it again.", "Share with friends.", "Tap here to leave." };
		// Five taps of the right arrow walk pages 1 to 5. Each page's label is checked as it
		// appears.
		for (String label : labels) {
			Start.step(device, "tap rightArrowButton");
			assertEquals(label, text(help, R.id.helpText));
		}
		assertEquals(View.GONE, help.findViewById(R.id.rightArrowButton).getVisibility());
		// Five left taps go back to the title page, where titleText shows again.
		for (int page = 4; page >= 0; page--) {
			Start.step(device, "tap leftArrowButton");
		}
		assertEquals(View.VISIBLE, help.findViewById(R.id.titleText).getVisibility());
		assertEquals("Video help", text(help, R.id.titleText));
	}

	@Test
	public void privacyPageFromTheListHandsItsLinkToTheSystem() {
		Activity page = openRow(R.id.privacyPolicyButton, PrivacyPolicy.class);
		// Opened from the list, the privacy page hides its continue button.
		assertEquals(View.GONE, page.findViewById(R.id.continueButton).getVisibility());
		Start.step(device, "tap privacyPolicyImage");
		// run(0) lets the click's posted work run. The last intent in leftApp is then the one
		// handed out of the app.
		device.run(0);
		Intent link = device.leftApp.get(device.leftApp.size() - 1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.toymaker.example/app_privacy.cfm", link.getDataString());
	}

	@Test
	public void languageStoredIsReadByVideoHelp() {
		// A stored lang of 4 changes the first page's label. This shows VideoHelp reads the
		// language from the stored preferences.
		prefs(app).edit().putInt("lang", 4).commit();
		Activity help = openRow(R.id.videoHelpButton, VideoHelp.class);
		Start.step(device, "tap rightArrowButton");
		assertEquals("Toca para empezar.", text(help, R.id.helpText));
	}
}
