/*
 * Drives the Translator screen the way the app reaches it: FurbyLauncher is started with a
 * "bundle" extra, the launcher opens Translator, and a Toy is the Device's peer, or null for no
 * toy. The tests check calibration, the rows added for heard phrases, replay, the level meter, nav
 * buttons, the help pages and phrase-table parsing. open() waits for Translator to be in front and
 * loaded, and on() also waits for translatorIsOn. The Table subclass swaps the string-array
 * resource so that loadTranslatorData parses given lines.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import toy.Toy;

/** Translator (opened as the nav bar opens it) and TranslatorHelp (as Learn More opens it). */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

	private Device device;

	@Before
	public void setUp() throws Exception {
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	/** Closes the screens, so that their background loops end. */
	@After
	public void tearDown() {
		// Device.step only pops an activity that is finishing while the looper runs, so each
		// finish() is followed by run(50). The count of 5 keeps the loop finite if a screen stays
		// on top.
		for (int i = 0; i < 5 && device.top() != null; i++) {
			device.top().finish();
			device.run(50);
		}
	}

	private Translator open(Toy toy) {
		device.setPeer(toy);
		Bundle b = new Bundle();
		b.putInt("splash", 2);
		device.start(new Intent(RuntimeEnvironment.getApplication(), FurbyLauncher.class).putExtra("bundle", b));
		// Translator is not started here; the launcher starts it, and Device.run picks up that
		// started intent. So this waits instead of reading top() at once.
		assertTrue(device.runUntil(() -> device.top() instanceof Translator, 5000));
		Translator t = (Translator) device.top();
		assertTrue(device.runUntil(() -> t.isLoaded, 5000));
		return t;
	}

	private Translator on(Toy toy) {
		Translator t = open(toy);
		// This wait is longer than open's because the screen only turns on after calibration gets
		// an answer from the toy.
		assertTrue(device.runUntil(() -> t.translatorIsOn, 15000));
		return t;
	}

	/**
	 * Each row of scrollTable is a LinearLayout whose first two children are TextViews. Their
	 * trimmed texts are joined with " | ", e.g. "kibo lah-tee | Hello, friend!".
	 */
	private static String row(Translator t, int i) {
		LinearLayout row = (LinearLayout) t.scrollTable.getChildAt(i);
		return ((TextView) row.getChildAt(0)).getText().toString().trim() + " | " + ((TextView) row.getChildAt(1)).getText().toString().trim();
	}

	private int sends() {
		// Counts the played files whose name starts with "encpcm". Device.played records every
		// file the app plays, in order.
		return (int) device.played.stream().filter(f -> f.getName().startsWith("encpcm")).count();
	}

	@Test
	public void calibratesUntilTheToyAnswersThenTurnsOn() {
		Toy toy = new Toy(902);
		Translator t = open(toy);
		// While calibrating, the table's only child is the localized TRANSLATOR_CALIBRATING text.
		// That row is gone once the screen is on.
		assertEquals(t.localizedText.get("TRANSLATOR_CALIBRATING"), ((TextView) t.scrollTable.getChildAt(0)).getText());
		assertTrue(device.runUntil(() -> t.translatorIsOn, 15000));
		assertEquals(0, t.scrollTable.getChildCount());
		assertEquals(View.VISIBLE, t.light1.getVisibility());
		assertEquals(View.GONE, t.beakView.getVisibility());
		// The toy first hears 813. Only some time after the screen is on does it also hear 705.
		assertTrue(device.runUntil(() -> toy.heard().contains(705), 8000));
		assertEquals(813, (int) toy.heard().get(0));
	}

	@Test
	public void withNoToyTheHelpAlertShowsAfterTheFourthCall() {
		Translator t = open(null);
		// With no peer, Device feeds the microphone silence, so no answer ever comes. The help
		// alert appears only after at least four encpcm sends.
		assertTrue(device.runUntil(() -> t.helpWrapper.getVisibility() == View.VISIBLE, 30000));
		assertTrue(sends() >= 4);
		assertEquals(R.drawable.translator_alert_1, shadowOf(t.helpImage.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, t.alert1Title.getVisibility());
		// The second alert follows the first within 7 s. It swaps the help art to
		// translator_alert_2 and hides the first alert's title.
		assertTrue(device.runUntil(() -> t.alert2Title.getVisibility() == View.VISIBLE, 7000));
		assertEquals(R.drawable.translator_alert_2, shadowOf(t.helpImage.getBackground()).getCreatedFromResId());
		assertEquals("Turn the volume up.", t.alert2Text1.getText().toString());
		assertEquals(View.GONE, t.alert1Title.getVisibility());
	}

	@Test
	public void eachPhraseTheToySaysAddsARowOnTop() {
		Toy toy = new Toy(902);
		Translator t = on(toy);
		toy.say(128);
		assertTrue(device.runUntil(() -> t.scrollTable.getChildCount() == 1, 10000));
		// The phrase said second (672) ends up in row 0, and the earlier one (128) moves down to
		// row 1.
		toy.say(672);
		assertTrue(device.runUntil(() -> t.scrollTable.getChildCount() == 2, 10000));
		assertEquals("ay-lo boo-dah | Tell me a story.", row(t, 0));
		assertEquals("kibo lah-tee | Hello, friend!", row(t, 1));
	}

	@Test
	public void tappingARowsHalvesReplaysItsSounds() {
		Toy toy = new Toy(902);
		Translator t = on(toy);
		toy.say(350);
		assertTrue(device.runUntil(() -> t.scrollTable.getChildCount() == 1, 10000));
		LinearLayout row = (LinearLayout) t.scrollTable.getChildAt(0);
		row.getChildAt(0).performClick();
		row.getChildAt(1).performClick();
		device.run(100);
		String played = device.played.toString();
		// The Furbish half plays f350.mp3 and the English half plays e350.mp3. Both are matched in
		// the played list's text.
		assertTrue(played, played.contains("mp3s/translator/furbish/f350.mp3"));
		assertTrue(played, played.contains("mp3s/translator/english/e350.mp3"));
	}

	@Test
	public void theMeterFollowsTheMicrophonesLevel() {
		Toy toy = new Toy(902);
		Translator t = open(toy);
		// The meter starts at 0 and only rises above 1000 while the toy's peer feeds the
		// microphone.
		assertEquals(0, t.meter.level);
		assertTrue(device.runUntil(() -> t.meter.level > 1000, 15000));
	}

	@Test
	public void aNavButtonClosesTheBeakAndOpensItsScreen() {
		Translator t = on(new Toy(902));
		// The click turns the translator off and shows the beak at once. Dictionary becomes the
		// top activity only once the looper runs.
		t.findViewById(R.id.dictionaryButton).performClick();
		assertFalse(t.translatorIsOn);
		assertEquals(View.VISIBLE, t.beakView.getVisibility());
		assertTrue(device.runUntil(() -> device.top() instanceof Dictionary && ((Dictionary) device.top()).isLoaded, 5000));
		assertTrue(t.isFinishing());
	}

	@Test
	public void helpPagesStepThroughTheArtAndTexts() {
		// TranslatorHelp is started directly, without the launcher, with animations off.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslatorHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		TranslatorHelp h = (TranslatorHelp) device.start(intent);
		assertTrue(device.runUntil(() -> h.isLoaded, 3000));
		assertEquals("Translator", h.titleText.getText().toString());
		for (int page = 1; page <= 3; page++) {
			h.findViewById(R.id.rightArrowButton).performClick();
			// Page n shows learnmore_translator_0 + n. This relies on learnmore_translator_1 to _3
			// following _0 in R.
			assertEquals(R.drawable.learnmore_translator_0 + page, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		}
		assertEquals("Tap a phrase to hear it again.", h.helpText.getText().toString());
		assertEquals(View.GONE, h.findViewById(R.id.rightArrowButton).getVisibility());

		// in any other language the help has two pages: page 1 is the last
		h.finish();
		// commit() writes "lang" 1 before the next TranslatorHelp starts and reads it.
		SettingsTest.prefs(RuntimeEnvironment.getApplication()).edit().putInt("lang", 1).commit();
		TranslatorHelp fr = (TranslatorHelp) device.start(intent);
		assertTrue(device.runUntil(() -> fr.isLoaded, 3000));
		fr.findViewById(R.id.rightArrowButton).performClick();
		assertEquals(View.GONE, fr.findViewById(R.id.rightArrowButton).getVisibility());
		// The fling is real MotionEvents sent through the window. Afterwards page 1 is still the
		// one shown.
		Start.step(device, "fling helpArt left");
		assertEquals(1, fr.currentImage);
		assertEquals(R.drawable.learnmore_translator_1, shadowOf(fr.image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void replies906To911GoStraightToTranslating() {
		Toy toy = new Toy(908);
		Translator t = on(toy);
		// With personality 908 the screen reaches TRANSLATE mode within 2 s. In 6 s more the toy
		// never hears 705.
		assertTrue(device.runUntil(() -> t.stateMode == Translator.TRANSLATE, 2000));
		device.run(6000);
		assertFalse(toy.heard().contains(705));
	}

	/** A Translator whose phrase table is the given lines. */
	static class Table extends Translator {
		final String[] lines;

		Table(String... lines) {
			this.lines = lines;
			translatorHash = new HashMap<Integer, TranslatorObject>();
		}

		@Override
		public Resources getResources() {
			Resources r = RuntimeEnvironment.getApplication().getResources();
			return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					return lines;
				}
			};
		}
	}

	@Test
	public void phraseParseKeepsFiveFieldLinesUpToTheLast() {
		Table t = new Table("1|A1|one|un|0.5", "2|a2|two|deux", "3|a3|three|trois|1.5|x", "4|a4|four|quatre|2");
		t.loadTranslatorData();
		assertEquals("[1, 4]", t.translatorHash.keySet().toString());
		TranslatorObject one = t.translatorHash.get(1);
		assertEquals("a1 one un 0.5", one.getAudioId() + " " + one.getEnglish() + " " + one.getFurbish() + " " + one.getDuration());
	}
}
