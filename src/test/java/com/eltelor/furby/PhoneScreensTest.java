/*
 * Walks a fresh launch in French on a small portrait phone through the language choice, the tips,
 * Landing, Settings, the help pages and the translator, checking each control before it is tapped
 * and the contrast of chosen texts. touch asserts that the control has a size, lies fully inside
 * the window and is not covered where a finger would land, then taps it through Start. readable
 * decodes a screenshot and compares pixels under the text with the text colour using WCAG relative
 * luminance and contrast ratio. shown waits for a screen to be in front with its splash gone.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screens on a phone of 360 by 740 dp (issue 23), walked by touch from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class PhoneScreensTest {

	@Test
	public void eachControlOfTheWalkFromTheStartIsOnScreenAndTakesTheTouch() {
		Start.language("fr-FR");
		Device device = new Device();
		device.launch(FurbyLauncher.class);
		device.run(1000);
		touch(device, "buttonFr");
		touch(device, "confirmButton");
		// Up to 15 s for the tips screen to come up after the language is confirmed.
		assertTrue(device.runUntil(() -> device.top() instanceof UpsideDownTips, 15000));
		readable(device, "à l'envers");
		touch(device, "Continuer");
		touch(device, "Continuer");
		assertTrue(device.top() instanceof Landing);

		readable(device, "Réglages");
		touch(device, "Réglages");
		shown(device, Settings.class);
		touch(device, "languageSelect");
		readable(device, "selectText");
		touch(device, "buttonFr");
		touch(device, "confirmButton");

		// The nav bar is flung left so that helpButton, further along it, is on screen before
		// touch checks it.
		Start.step(device, "fling scrollMenu left");
		touch(device, "helpButton");
		shown(device, LearnMore.class);
		touch(device, "translatorHelpButton");
		shown(device, TranslatorHelp.class);
		readable(device, "titleText");
		touch(device, "rightArrowButton");
		// Half a second for the next help page before its text is checked.
		device.run(500);
		readable(device, "helpText");

		touch(device, "translatorButton");
		shown(device, Translator.class);
		readable(device, "J'écoute ton ami...");
	}

	/** Waits for the screen to be in front with its loading splash gone. */
	private static void shown(Device device, Class<?> screen) {
		assertTrue(screen.getSimpleName() + " shown", device.runUntil(() -> {
			// The splash is looked up only when the screen is in front; a screen without a
			// splashImage view counts as shown at once.
			View splash = screen.isInstance(device.top()) ? device.top().findViewById(R.id.splashImage) : null;
			return screen.isInstance(device.top()) && (splash == null || !splash.isShown());
		}, 15000));
	}

	/** The control has a size, lies inside the window, and a finger at its middle reaches it; then it is tapped. */
	private static void touch(Device device, String name) {
		View v = Start.ready(device, name);
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		String where = name + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + " on " + Start.screen(device);
		// A view measured at 0 px wide or high could never be touched.
		assertTrue("0 px: " + where, v.getWidth() > 0 && v.getHeight() > 0);
		// Bounds are checked against the root view, so a control that runs even partly past any
		// edge fails.
		assertTrue("off the screen: " + where, at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth()
				&& at[1] + v.getHeight() <= root.getHeight());
		// The middle of the view in window pixels; a view at 100,200 sized 80x40 gives 140,220.
		View reached = reached(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		// a label takes no touch itself: the control under it must
		assertNotNull("no control under " + where, reached);
		// A clickable control fails when what the touch reaches is neither the control nor a view
		// inside it, such as an overlay drawn above.
		assertTrue("covered by " + reached + ": " + where, !v.isClickable() || reached == v || isAncestor(v, reached));
		Start.tap(device, name);
	}

	/** The view a touch at x, y of the window goes to: the topmost clickable one there. */
	private static View reached(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Invisible views, and views whose bounds miss the point, reach nothing; the right and
		// bottom edges are exclusive.
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are tried last first, since later children draw on top and are offered the
			// touch first.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = reached(g.getChildAt(i), x, y);
				if (found != null) {
					return found;
				}
			}
		}
		// A view with no clickable child at the point takes the touch only when it is clickable
		// itself.
		return v.isClickable() ? v : null;
	}

	private static boolean isAncestor(View ancestor, View v) {
		// Climbs parents until one is no longer a View, which ends the walk at the top of the
		// window.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** Most of the screen under the text stands apart from the text's colour (a contrast of 3 or more). */
	private static void readable(Device device, String name) {
		TextView v = (TextView) Start.find(device, name);
		Bitmap screen = BitmapFactory.decodeFile(Start.shot(device, "phone-" + device.top().getClass().getSimpleName()).getPath());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int apart = 0;
		int all = 0;
		// Every second pixel in x and y, clipped to the bitmap; a text box of 100x40 samples 50 ×
		// 20 = 1000 pixels.
		for (int x = Math.max(0, at[0]); x < Math.min(screen.getWidth(), at[0] + v.getWidth()); x += 2) {
			for (int y = Math.max(0, at[1]); y < Math.min(screen.getHeight(), at[1] + v.getHeight()); y += 2) {
				all++;
				if (contrast(screen.getPixel(x, y), v.getCurrentTextColor()) >= 3) {
					apart++;
				}
			}
		}
		// More than half the samples must reach 3:1, so the glyph pixels, which match the text
		// colour, are outweighed by the background; all > 0 fails a text lying wholly off the
		// shot.
		assertTrue(name + " in the colour of what lies behind it on " + Start.screen(device), all > 0 && apart * 2 > all);
	}

	private static double contrast(int a, int b) {
		double la = luminance(a);
		double lb = luminance(b);
		// Lighter luminance plus 0.05 over darker plus 0.05, from 1 for equal colours to 21 for
		// black on white.
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static double luminance(int c) {
		return 0.2126 * linear(Color.red(c)) + 0.7152 * linear(Color.green(c)) + 0.0722 * linear(Color.blue(c));
	}

	private static double linear(int channel) {
		double s = channel / 255.0;
		// sRGB channel to linear light: at or below 0.03928 it is divided by 12.92, above it is
		// offset and raised to 2.4; a channel of 128 gives s ≈ 0.502 and about 0.216.
		return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
	}
}
