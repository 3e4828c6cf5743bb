/*
 * Tests the launch path under Robolectric on a phone set to French: FurbyLauncher's language
 * picker, the tip screens, Landing, and the flags kept in the global preferences. Each test either
 * starts clean for a first run or first writes firstTime, secondTime, showLangSel and lang, then
 * launches the app. It follows taps by their text or view name through Start.step and checks the
 * screens reached and the flags left behind. reaches waits until a given screen class is on top.
 */
package com.eltelor.furby;

import static com.eltelor.furby.Start.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.eltelor.furby.host.Device;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and the first screens: the language picker, the tips, Landing and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	Device device;
	SharedPreferences prefs;

	@Before
	public void phone() {
		// A phone in French: with no message server the promotion stays off (English turns it on).
		Start.language("fr-FR");
		device = new Device();
		// The same global preferences the screens read and write; mode 0 is MODE_PRIVATE.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("global", 0);
	}

	@Test
	public void firstRunPicksLanguageAndReachesLanding() {
		device.launch(FurbyLauncher.class);
		assertTrue(Start.texts(device).containsAll(Arrays.asList("English", "中文", "Italiano")));
		step(device, "tap buttonCn");
		step(device, "tap 确认");
		// Picking the Chinese button stores language 2.
		assertEquals(2, prefs.getInt("lang", 0));
		assertTrue(reaches(UpsideDownTips.class, 15000));
		step(device, "tap 继续");
		assertTrue(device.top() instanceof AppTips);
		assertTrue(Start.texts(device).contains("提示"));
		step(device, "tap 继续");
		assertTrue(device.top() instanceof Landing);
		assertTrue(Start.texts(device).containsAll(Arrays.asList("食品柜", "熟食店", "翻译器", "词典", "变声", "音乐",
				"设置", "信息", "视频", "睡觉")));
		// A finished first run turns firstTime off and secondTime on, so the next start shows the
		// theme tip.
		assertFalse(prefs.getBoolean("firstTime", true));
		assertTrue(prefs.getBoolean("secondTime", false));
	}

	@Test
	public void laterStartGoesStraightToLanding() {
		// Flags of a later start: no language picker, and language 1.
		prefs.edit().putBoolean("firstTime", false).putBoolean("secondTime", false).putBoolean("showLangSel", false).putInt("lang", 1).commit();
		device.launch(FurbyLauncher.class);
		assertFalse(Start.texts(device).contains("English"));
		// The launcher moves on by itself within 20000 ms.
		assertTrue(device.runUntil(() -> !(device.top() instanceof FurbyLauncher), 20000));
		assertTrue(device.top() instanceof Landing);
		// A theme is stored on this start although none was set before; otherwise the read default
		// -1 would come back.
		assertEquals(5, prefs.getInt("theme", -1));
		// All ten Landing labels appear.
		assertTrue(device.runUntil(() -> Start.texts(device).size() == 10, 10000));
	}

	@Test
	public void backOnLandingLeavesTheAppAndLaunchStartsItAgain() {
		prefs.edit().putBoolean("firstTime", false).putBoolean("secondTime", false).putBoolean("showLangSel", false).putInt("lang", 1).commit();
		device.launch(FurbyLauncher.class);
		assertTrue(reaches(Landing.class, 20000));
		step(device, "back");
		// After back, no screen is left.
		assertEquals("[screen] none", Start.screen(device));
		step(device, "launch");
		assertTrue(reaches(Landing.class, 20000));
	}

	@Test
	public void landingButtonStartsItsScreensSplash() {
		prefs.edit().putBoolean("firstTime", false).putBoolean("secondTime", false).putBoolean("showLangSel", false).putInt("lang", 1).commit();
		device.launch(FurbyLauncher.class);
		assertTrue(reaches(Landing.class, 20000));
		Activity landing = device.top();
		// the music button, on top, overlaps the deli button: the deli label must still reach the deli
		step(device, "tap Traiteur");
		// Landing finishes as it hands over to the splash.
		assertTrue(landing.isFinishing());
		Activity splash = device.top();
		assertTrue(splash instanceof FurbyLauncher);
		Bundle b = splash.getIntent().getBundleExtra("bundle");
		// The deli label starts FurbyLauncher with splash 1, the same bundle DeliTest uses to open
		// Deli.
		assertEquals(1, b.getInt("splash"));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.progressCircle).getVisibility());
	}

	@Test
	public void secondStartShowsThemeTipAndStoredMessage() {
		// A start with secondTime still true and a stored message.
		prefs.edit().putBoolean("firstTime", false).putBoolean("secondTime", true).putBoolean("showLangSel", false).putInt("lang", 1)
				.putString("NoteMessageText", "Bonjour").commit();
		device.launch(FurbyLauncher.class);
		assertTrue(reaches(ThemeTips.class, 20000));
		assertTrue(Start.texts(device).contains("Nouveaux décors ! Choisissez un thème dans Réglages."));
		step(device, "tap Continuer");
		assertTrue(device.top() instanceof Landing);
		List<String> texts = Start.texts(device);
		// The stored message and its OK button are the last two texts on Landing.
		assertEquals(Arrays.asList("Bonjour", "OK"), texts.subList(texts.size() - 2, texts.size()));
		step(device, "tap OK");
		assertFalse(Start.texts(device).contains("Bonjour"));
		// secondTime is cleared, so the theme tip shows only once.
		assertFalse(prefs.getBoolean("secondTime", true));
	}

	@Test
	public void englishGoesThroughPrivacyPolicyWhoseLinkLeavesTheApp() {
		device.launch(FurbyLauncher.class);
		// Confirming without picking keeps English, and that path adds the privacy policy step.
		step(device, "tap confirmButton");
		assertTrue(reaches(UpsideDownTips.class, 15000));
		step(device, "tap Continue");
		assertTrue(device.top() instanceof PrivacyPolicy);
		step(device, "tap privacyPolicyImage");
		// Tapping the policy image hands the policy address to another app, and device.leftApp
		// records that intent.
		assertEquals("http://www.toymaker.example/app_privacy.cfm", device.leftApp.get(0).getData().toString());
		step(device, "tap Continue");
		assertTrue(device.top() instanceof AppTips);
	}

	private boolean reaches(Class<? extends Activity> screen, long ms) {
		return device.runUntil(() -> screen.isInstance(device.top()), ms);
	}
}
