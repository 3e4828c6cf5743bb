package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltelor.furby.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Translator (opened through FurbyLauncher's splash 2, as the nav bar does) and TranslatorHelp. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

	private Device device;

	@Before
	public void setUp() {
		// What FurbyLauncher does when the app starts.
		SoundPlayer.getInstance();
		SoundPlayer.initSounds(RuntimeEnvironment.getApplication());
		Analytics.getInstance(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		device.run(50);
	}

	@Test
	public void helpPagesStepThroughTheArtAndTexts() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslatorHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		TranslatorHelp h = (TranslatorHelp) device.start(intent);
		assertTrue(device.runUntil(() -> h.isLoaded, 3000));
		assertEquals("Translator", h.titleText.getText().toString());
		for (int page = 1; page <= 3; page++) {
			tap(h, R.id.rightArrowButton);
			assertEquals(R.drawable.learnmore_translator_0 + page, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		}
		assertEquals("Tap a phrase to hear it again.", h.helpText.getText().toString());
		assertEquals(View.GONE, h.findViewById(R.id.rightArrowButton).getVisibility());
	}
}
