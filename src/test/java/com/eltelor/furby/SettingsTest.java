/*
 * Opens Settings through FurbyLauncher and drives its language and theme overlays by tapping,
 * checking the values they store in the "global" shared preferences and the texts and icons
 * redrawn; one test starts Landing on a stored theme. Its static helpers are shared with other
 * screen tests: launcherStarted readies analytics and sounds, leaveBeforeFocus runs a screen
 * through its lifecycle without focus and waits out its SplashTimer thread, and shown waits for a
 * screen with its nav bar visible. Each test gets its own Device.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Settings (issue 12): the language and theme overlays, as the nav bar's settings button opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	Context app = RuntimeEnvironment.getApplication();
	Device device = new Device();

	@Before
	public void sounds() throws Exception {
		launcherStarted(app);
	}

	/** What the launcher's first start sets up before any screen: analytics and the click sounds. */
	static void launcherStarted(Context app) throws IOException {
		// SoundPlayer's instance is made before initSounds and loadDefaultSounds run, the default
		// sounds loading last.
		Analytics.getInstance(app);
		SoundPlayer.getInstance();
		SoundPlayer.initSounds(app);
		SoundPlayer.loadDefaultSounds();
	}

	/**
	 * Home pressed while the screen opens, before its window first gets focus: it pauses and is
	 * destroyed without a crash, and its splash wait ends with it.
	 */
	static void leaveBeforeFocus(Device d, Class<? extends Activity> screen) {
		// Built outside the Device and taken from create through destroy, so the window never gets
		// focus.
		Robolectric.buildActivity(screen).create().start().resume().pause().stop().destroy();
		// The timer is found by its nested class name in any live thread's stack; the wait passes
		// once no frame names it, within 3 s.
		String splash = screen.getName() + "$SplashTimer";
		assertTrue(d.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(e -> e.getClassName().equals(splash)), 3000));
	}

	static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("global", Context.MODE_PRIVATE);
	}

	/** Waits until an activity of this type is in front with its nav bar shown (its splash over). */
	static Activity shown(Device d, Class<? extends Activity> type) {
		assertTrue(type.getSimpleName(), d.runUntil(() -> type.isInstance(d.top())
				&& d.top().findViewById(R.id.scrollMenu).getVisibility() == View.VISIBLE, 20000));
		return d.top();
	}

	Activity openSettings() {
		Intent launcher = new Intent(app, FurbyLauncher.class);
		Bundle b = new Bundle();
		// Splash 14 in the "bundle" extra makes FurbyLauncher open Settings, as the nav bar's
		// settings button does.
		b.putInt("splash", 14);
		launcher.putExtra("bundle", b);
		device.start(launcher);
		return shown(device, Settings.class);
	}

	static void tap(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view with none fails
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void languageChosenAndConfirmedChangesTheTexts() {
		Activity settings = openSettings();
		assertEquals("Settings", text(settings, R.id.settingsTitle));
		Start.step(device, "tap languageSelect");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.chooseMainWrapper).getVisibility());
		Start.step(device, "tap buttonFr");
		Start.step(device, "tap confirmButton");
		// French is stored as lang 1.
		assertEquals(1, prefs(app).getInt("lang", 0));
		assertEquals(View.GONE, settings.findViewById(R.id.chooseMainWrapper).getVisibility());
		assertEquals("Réglages", text(settings, R.id.settingsTitle));
		assertEquals("Choisir un thème", text(settings, R.id.themeSelect));
	}

	@Test
	public void themeChosenAndConfirmedChangesTheIcons() {
		prefs(app).edit().putInt("theme", 0).commit();
		Activity settings = openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.settingsThemeIcon1).getVisibility());
		Start.step(device, "tap themeSelect");
		assertEquals("Fall", text(settings, R.id.buttonFall));
		// Drags the theme list up 400 px so buttonFall is reachable before it is tapped.
		Start.step(device, "drag themeScroll 0 -400");
		Start.step(device, "tap buttonFall");
		Start.step(device, "tap confirmButtonTheme");
		// Fall is stored as theme 5.
		assertEquals(5, prefs(app).getInt("theme", 0));
		assertEquals(View.GONE, settings.findViewById(R.id.chooseMainWrapperTheme).getVisibility());
		ImageView icon = settings.findViewById(R.id.settingsThemeIcon1);
		assertEquals(View.VISIBLE, icon.getVisibility());
		String name = app.getResources().getResourceEntryName(shadowOf(icon.getBackground()).getCreatedFromResId());
		// The icon is one of six fall confetti drawables, numbered 0 to 5, and any of them passes.
		assertTrue(name, name.matches("global_confetti_[0-5]_fall"));
	}

	@Test
	public void landingShowsTheStoredTheme() {
		// Theme 5 is stored with both first-run flags cleared before Landing starts.
		prefs(app).edit().putInt("theme", 5).putBoolean("firstTime", false).putBoolean("secondTime", false).commit();
		device.start(new Intent(app, Landing.class));
		Landing landing = (Landing) device.top();
		device.run(300);
		assertEquals(R.drawable.landing_bg_fall, shadowOf(landing.background.getDrawable()).getCreatedFromResId());
	}
}
