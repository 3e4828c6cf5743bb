/*
 * Checks Dictionary and DictionaryHelp under Robolectric through a host Device. open starts a
 * screen with no animation and waits for window focus or isLoaded, and dictionary waits for
 * isLoaded as well. shown renders the visible word as its big letters, the play button's text and
 * its meaning. Arrow taps go through performClick, while drags and letter touches are raw touch
 * events dispatched to the activity. The tests cover word order and wrap, sound playback, the band
 * swap, the letter column, the help finger, the help pages and the word parser.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dictionary and DictionaryHelp, opened with the intents the nav bar and Learn More send. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	private Device device;

	@Before
	public void setUp() throws Exception {
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	private Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Activity a = device.start(intent);
		// The cast is reached only while the screen lacks focus, so a screen that is not a
		// MasterActivity must take focus to pass.
		assertTrue(device.runUntil(() -> a.hasWindowFocus() || ((MasterActivity) a).isLoaded, 3000));
		// A further 100 ms lets work posted on focus run.
		device.run(100);
		return a;
	}

	private Dictionary dictionary() {
		Dictionary d = (Dictionary) open(Dictionary.class);
		assertTrue(device.runUntil(() -> d.isLoaded, 3000));
		return d;
	}

	/** A first tap, and the help finger gone if it came before it (a loaded machine is slow to get here). */
	private void firstTap(Dictionary d, int id) {
		tap(d, id);
		assertTrue(device.runUntil(() -> d.animateWrapper == null, 4000));
	}

	private static String shown(Dictionary d) {
		// For example, "Aa ah-noo = again" for the first word.
		return d.bigTopLetters.getText() + " " + d.playFurbishButton.getText() + " = " + d.languagePhrase.getText();
	}

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// 50 ms lets work posted by the click run before the test reads the screen.
		device.run(50);
	}

	/** A finger moving across the screen at y, from x0 to x1. */
	private void drag(Activity a, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		// The three events are 40 ms apart, with the move at the midpoint; a drag from 500 to 100
		// moves through 300.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y, 0));
		device.run(50);
	}

	private static int resOf(Drawable d) {
		// The resource id the drawable was loaded from, as Robolectric records it.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void showsTheFirstWordWithItsLettersMeaningAndDoodle() {
		Dictionary d = dictionary();
		assertEquals("Aa ah-noo = again", shown(d));
		assertEquals("TOY TALK", ((TextView) d.findViewById(R.id.furbishHeader)).getText().toString());
		// The doodle resource is looked up by name, so the check does not depend on its generated
		// id.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier("doodle_again", "drawable", "com.eltelor.furby"),
				resOf(d.doodleImage.getBackground()));
	}

	@Test
	public void arrowsAndSwipesStepThroughTheWordsAndWrap() {
		Dictionary d = dictionary();
		// Left from the first word wraps to the last one, which has no doodle.
		firstTap(d, R.id.leftArrow);
		assertEquals("Mm may-noh = sing", shown(d));
		assertNull(d.doodleImage.getBackground());
		tap(d, R.id.rightArrow);
		assertEquals("Aa ah-noo = again", shown(d));
		// A right-to-left drag steps forward and a left-to-right drag steps back.
		drag(d, 500, 100, 420);
		assertEquals("Aa ah-tay = happy", shown(d));
		drag(d, 100, 500, 420);
		assertEquals("Aa ah-noo = again", shown(d));
	}

	@Test
	public void playButtonPlaysTheWordsSound() {
		Dictionary d = dictionary();
		tap(d, R.id.rightArrow);
		tap(d, R.id.playFurbishButton);
		assertTrue(device.runUntil(() -> device.played.toString().contains("mp3s/dictionary/ahtay.mp3"), 1000));
	}

	@Test
	public void modeButtonSwapsTheBandsAndKeepsTheWord() {
		Dictionary d = dictionary();
		tap(d, R.id.rightArrow);
		int furbishTop = ((View) d.furbishArea).getTop();
		tap(d, R.id.furbishButton);
		// 800 ms covers the swap animation.
		device.run(800);
		assertTrue(d.furbishAtBottom);
		// The Furbish band has moved down the screen.
		assertTrue(d.furbishArea.getTop() > furbishTop);
		// The word stays, but the big letters now follow its meaning.
		assertEquals("Hh ah-tay = happy", shown(d));
		tap(d, R.id.rightArrow);
		// In this mode, stepping right from happy reaches sing.
		assertEquals("Ss may-noh = sing", shown(d));
	}

	@Test
	public void letterColumnJumpsToALettersFirstWordAndSkipsEmptyLetters() {
		Dictionary d = dictionary();
		firstTap(d, R.id.rightArrow);
		// Letters without words stay in sortedKeys; C is one of them and is drawn grey.
		assertEquals("[A, B, C, D, K, M]", d.sortedKeys.toString());
		TextView c = (TextView) d.letterSelect.getChildAt(2);
		assertEquals(android.graphics.Color.GRAY, c.getCurrentTextColor());
		// Touching D jumps to its first word; touching C, which has no words, leaves the word as
		// it was.
		touchLetter(d, 3);
		assertEquals("Dd dah-mee = dance", shown(d));
		touchLetter(d, 2);
		assertEquals("Dd dah-mee = dance", shown(d));
	}

	private void touchLetter(Dictionary d, int row) {
		// Touches the letter's centre in window coordinates, so the test does not depend on where
		// the column sits on screen.
		View letter = d.letterSelect.getChildAt(row);
		int[] at = new int[2];
		letter.getLocationInWindow(at);
		float x = at[0] + letter.getWidth() / 2f;
		float y = at[1] + letter.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		device.run(50);
	}

	@Test
	public void helpFingerPlaysWhenUntouchedAndATouchStopsIt() {
		Dictionary d = dictionary();
		// Left untouched, the finger appears within 6000 ms and gets an animated background.
		assertTrue(device.runUntil(() -> d.finger != null, 6000));
		assertTrue(device.runUntil(() -> d.finger.getBackground() instanceof AnimationDrawable, 1000));
		// A click on the overlay removes both it and the finger.
		d.animateWrapper.performClick();
		assertTrue(device.runUntil(() -> d.animateWrapper == null, 3000));
		assertNull(d.finger);
	}

	@Test
	public void helpPagesStepThroughTheArtAndTexts() {
		DictionaryHelp h = (DictionaryHelp) open(DictionaryHelp.class);
		assertEquals("Dictionary", h.titleText.getText().toString());
		assertEquals(R.drawable.learnmore_dictionary_0, resOf(h.image.getDrawable()));
		// Relies on learnmore_dictionary_0 to _4 having consecutive resource ids.
		for (int page = 1; page <= 4; page++) {
			tap(h, R.id.rightArrowButton);
			assertEquals(R.drawable.learnmore_dictionary_0 + page, resOf(h.image.getDrawable()));
		}
		assertEquals("Touch a letter on the right to jump to it.", h.helpText.getText().toString());
		// On the last page the right arrow is gone.
		assertEquals(View.GONE, h.findViewById(R.id.rightArrowButton).getVisibility());
		tap(h, R.id.leftArrowButton);
		assertEquals("Tap the buttons at the top to swap the bands.", h.helpText.getText().toString());
	}

	@Test
	public void wordParseTellsHeadingsFromWordsAndEmptyLetters() {
		Dictionary d = dictionary();
		// Fresh lists, so only the entries below are counted.
		d.localizedWordsFurb = new ArrayList<FurbishWord>();
		d.letterIndexesFurb = new HashMap<String, LetterObject>();
		// Entries without '|' are letter headings, and each word takes the latest heading as its
		// letter. Q and Z get no word, so their hasWords is false.
		d.loadFurbish(new String[] { "P", "pa|pa-pa|one|doodle_big", "Q", "R", "ro|ro-ro|two", "Z" });
		assertEquals(2, d.localizedWordsFurb.size());
		assertEquals("P doodle_big", d.localizedWordsFurb.get(0).letter + " " + d.localizedWordsFurb.get(0).imageFile);
		// A word with only three fields gets imageFile "0", and its soundFile is its first field.
		assertEquals("R 0 ro", d.localizedWordsFurb.get(1).letter + " " + d.localizedWordsFurb.get(1).imageFile + " " + d.localizedWordsFurb.get(1).soundFile);
		// R's index is 1, its first word's place in the list.
		assertEquals("index is: 1 hasWords: true", d.letterIndexesFurb.get("R").toString());
		assertFalse(d.letterIndexesFurb.get("Q").hasWords);
		assertFalse(d.letterIndexesFurb.get("Z").hasWords);
	}

	@Test
	public void swapBackKeepsTheWordAndTheLanguageListWraps() {
		Dictionary d = dictionary();
		tap(d, R.id.furbishButton);
		device.run(800);
		// With the bands swapped, left from the first word wraps to sing, shown under S.
		tap(d, R.id.leftArrow);
		assertEquals("Ss may-noh = sing", shown(d));
		tap(d, R.id.rightArrow);
		assertEquals("Aa ah-noo = again", shown(d));
		tap(d, R.id.leftArrow);
		// Swapping back keeps sing and shows it under M.
		tap(d, R.id.languageButton);
		device.run(800);
		assertFalse(d.furbishAtBottom);
		assertEquals("Mm may-noh = sing", shown(d));
	}

	@Test
	public void leavingBeforeTheFirstFocusClosesTheScreenCleanly() {
		SettingsTest.leaveBeforeFocus(device, Dictionary.class);
	}
}
