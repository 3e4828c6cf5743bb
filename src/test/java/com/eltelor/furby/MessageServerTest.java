/*
 * Tests how the launcher handles a message line served by NoteServer: what Landing shows, which
 * preferences are stored, and when the Boom promotion appears. launch() serves a line (or none),
 * launches FurbyLauncher and waits for two requests. quit() finishes the top screen and closes the
 * server, so one test can launch again with another line. reaches() waits for a given screen on
 * top. @Before sets en-US and marks the app as already run. @After closes any server and restores
 * the default Locale.
 */
package com.eltelor.furby;

import static com.eltelor.furby.SettingsTest.prefs;
import static com.eltelor.furby.SettingsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltelor.furby.host.Device;

import java.util.Locale;

import notes.NoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The message server (its stand-in serving a line), Landing's message, the promotion (issue 14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageServerTest {

	/**
	 * The data string that both store intents must carry.
	 */
	static final String STORE = "market://details?id=com.eltelor.FurbyBoom";

	Context app = RuntimeEnvironment.getApplication();
	Device device;
	NoteServer server;
	Locale locale = Locale.getDefault();

	@Before
	public void installedBefore() {
		Start.language("en-US");
		device = new Device();
		// a phone that has run the app before: no tips, no language picker
		prefs(app).edit().putBoolean("firstTime", false).putBoolean("secondTime", false)
				.putBoolean("showLangSel", false).commit();
	}

	@After
	public void stop() {
		if (server != null) {
			server.close();
		}
		Locale.setDefault(locale);
	}

	/** Starts the app (the stand-in serving this line, or none) and waits for its requests. */
	void launch(String line) throws Exception {
		// A null line starts no server, and launch then only runs 300 ms.
		server = line == null ? null : NoteServer.start(line);
		device.launch(FurbyLauncher.class);
		if (server != null) {
			// The launcher must make two requests to the server within 5000 ms.
			assertTrue(device.runUntil(() -> server.requests.size() == 2, 5000));
		}
		device.run(300);
	}

	/** Leaves the launcher before its splash ends and stops the stand-in. */
	void quit() {
		// Finishing the top screen and running once lets the launcher close before the next
		// launch.
		device.top().finish();
		device.run(0);
		if (server != null) {
			server.close();
		}
	}

	<T extends Activity> T reaches(Class<T> type) {
		// Waits up to 20000 ms. On failure, the message names the awaited class.
		assertTrue(type.getSimpleName(), device.runUntil(() -> type.isInstance(device.top()), 20000));
		device.run(300);
		return type.cast(device.top());
	}

	/** The popup's own layout, which the code fills with its background and buttons. */
	static View popupLayout(Activity popup) {
		// The popup's layout is the first child of boomPopupLayout.
		return ((ViewGroup) popup.findViewById(R.id.boomPopupLayout)).getChildAt(0);
	}

	void openSettingsFromLanding() {
		Start.step(device, "tap Settings");
		shown(device, Settings.class);
	}

	@Test
	public void serverMessageShowsOnLandingAndOkClosesIt() throws Exception {
		// The line's fields are split by '|'. The first is stored as NotePrefix, and the third
		// decides ShowMessage (1 shows, 0 does not).
		launch("DE-1|1700000000|1|Hello from the server");
		reaches(Landing.class);
		assertTrue(Start.texts(device).contains("Hello from the server"));
		Start.step(device, "tap OK");
		assertFalse(Start.texts(device).contains("Hello from the server"));
		openSettingsFromLanding();
		// With a DE prefix the launcher stays on Landing and Settings hides the Boom button.
		assertEquals(View.GONE, device.top().findViewById(R.id.boomButtonNoBadge).getVisibility());
	}

	@Test
	public void listedCountryShowsBoomPopupAndTheBoomButton() throws Exception {
		// With a US prefix the Boom popup appears first. Its Boom button leads on to Landing, and
		// Settings then shows the button.
		launch("US-1|1700000000|1|Hello from the server");
		BoomPopup popup = reaches(BoomPopup.class);
		assertTrue(popup.findViewById(popup.BOOM_BUTTON_ID).performClick());
		reaches(Landing.class);
		Start.step(device, "tap OK");
		openSettingsFromLanding();
		assertEquals(View.VISIBLE, device.top().findViewById(R.id.boomButtonNoBadge).getVisibility());
	}

	@Test
	public void boomFromTheNavButtonHandsTheStoreLinkToTheSystem() throws Exception {
		// showBoom is stored before start. The bundle's splash value of 14 makes the launcher go
		// to Settings.
		prefs(app).edit().putBoolean("showBoom", true).commit();
		SettingsTest.launcherStarted(app);
		Intent launcher = new Intent(app, FurbyLauncher.class);
		Bundle b = new Bundle();
		b.putInt("splash", 14);
		launcher.putExtra("bundle", b);
		device.start(launcher);
		assertTrue(shown(device, Settings.class).findViewById(R.id.boomButtonNoBadge).performClick());
		Boom boom = (Boom) shown(device, Boom.class);
		ImageView art = boom.findViewById(R.id.helpArt);
		// The page art and the popup background use the same drawable.
		assertEquals(R.drawable.boom_bg_0820, shadowOf(art.getDrawable()).getCreatedFromResId());
		assertTrue(boom.findViewById(boom.BOOM_LINK_BUTTON_ID).performClick());
		device.run(0);
		assertEquals(STORE, device.leftApp.get(device.leftApp.size() - 1).getDataString());
	}

	@Test
	public void boomPopupHandsTheStoreLinkToTheSystem() throws Exception {
		SettingsTest.launcherStarted(app);
		device.start(new Intent(app, BoomPopup.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		BoomPopup popup = reaches(BoomPopup.class);
		assertEquals(R.drawable.boom_bg_0820, shadowOf(popupLayout(popup).getBackground()).getCreatedFromResId());
		assertTrue(popup.findViewById(popup.BOOM_LINK_BUTTON_ID).performClick());
		device.run(0);
		assertEquals(STORE, device.leftApp.get(device.leftApp.size() - 1).getDataString());
		// Handing the link out leaves the popup on top.
		assertTrue(popup == device.top());
	}

	@Test
	public void messageLineParseAndItsDisplayFlag() throws Exception {
		// The stored time and text match the served line. Flag 0 then leaves ShowMessage false,
		// while the prefix is still stored.
		prefs(app).edit().putLong("NoteTime", 5).putString("NoteMessageText", "Same").commit();
		launch("FR-1|5|0|Same");
		assertFalse(prefs(app).getBoolean("ShowMessage", true));
		assertEquals("FR-1", prefs(app).getString("NotePrefix", null));
		quit();
		launch("FR-1|5|1|Same");
		assertTrue(prefs(app).getBoolean("ShowMessage", false));
		quit();
		// A line that does not parse leaves ShowMessage false.
		launch("not a message");
		assertFalse(prefs(app).getBoolean("ShowMessage", true));
		quit();
		// no server: on the second run the stored message is shown again
		prefs(app).edit().putBoolean("secondTime", true).commit();
		launch(null);
		assertTrue(device.runUntil(() -> prefs(app).getBoolean("ShowMessage", false), 5000));
	}

	@Test
	public void countryListAgainstTheDeviceLanguageFallback() throws Exception {
		// NZ and FR prefixes decide showBoom through the country list. With no server, the device
		// language decides: en-GB sets it and fr-FR clears it.
		launch("NZ-1|5|0|");
		assertTrue(prefs(app).getBoolean("showBoom", false));
		quit();
		launch("FR-1|5|0|");
		assertFalse(prefs(app).getBoolean("showBoom", true));
		quit();
		Start.language("en-GB");
		launch(null);
		assertTrue(device.runUntil(() -> prefs(app).getBoolean("showBoom", false), 5000));
		quit();
		Start.language("fr-FR");
		launch(null);
		assertTrue(device.runUntil(() -> !prefs(app).getBoolean("showBoom", true), 5000));
	}
}
