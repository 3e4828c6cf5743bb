/*
 * Drives FurbulatorV2 and FurbulatorHelp through the simulated Device, and checks the codes a Toy
 * peer hears and how the screen's views change. Each test opens the screen with open(), which can
 * first pair a Toy so the handshake gets an answer, and then waits for the state thread to exist
 * and the splash to clear. pick() taps an item and waits for FLING mode. flingUp() then drags the
 * item up through the root view. heardAfterHandshake() drops the first heard code, so assertions
 * list only what followed the handshake. The @After hook backs out of the screen before the next
 * test.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eltelor.furby.host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import toy.Toy;

/** FurbulatorV2 (opened as FurbyLauncher's splash 11 opens it) with the toy stand-in, and FurbulatorHelp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class FurbulatorTest {

	/**
	 * Built fresh in setUp for every test, so played sounds and started screens never carry over
	 * between tests.
	 */
	private Device device;
	/**
	 * Set only by open(true). In tests that call open(false) it stays null, so those tests must
	 * not call heardAfterHandshake().
	 */
	private Toy toy;

	@Before
	public void setUp() throws Exception {
		// Runs the shared launcher-start setup on the application before the Device is built and
		// any screen opens.
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	@After
	public void leave() {
		// Leaves the screen, so its microphone task ends before the next test's toy speaks.
		device.back();
		device.run(500);
	}

	private FurbulatorV2 open(boolean withToy) {
		if (withToy) {
			// The toy becomes the device's peer before the screen starts, so it can answer the
			// very first code the screen sends.
			toy = new Toy(900);
			device.setPeer(toy);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FurbulatorV2.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		FurbulatorV2 f = (FurbulatorV2) device.start(intent);
		// Both conditions are needed within 3000 ms: the state thread must be running and the
		// splash must be gone, so the taps that follow reach the screen itself.
		assertTrue(device.runUntil(() -> f.stateThread != null && f.splashImage == null, 3000));
		return f;
	}

	/** Taps the high or low item; it flies down to the middle and waits there to be flung. */
	private void pick(FurbulatorV2 f, String item) {
		Start.step(device, "tap " + item);
		// FLING mode means the item has finished its fly-down to the middle. The 6000 ms bound
		// covers that flight.
		assertTrue(device.runUntil(() -> f.stateMode == FurbulatorV2.FLING, 6000));
		// A further 300 ms lets the item settle before its position is read or it is dragged.
		device.run(300);
	}

	/** A finger flings the item, where it waits, up off the top of the screen. */
	private void flingUp(FurbulatorV2 f) {
		int[] at = new int[2];
		f.fp.getLocationInWindow(at);
		// Window coordinates of the item's centre: the panel's window offset, plus the item's
		// position inside the panel, plus half its size.
		float x = at[0] + f.fp.item.getX() + f.fp.item.getWidth() / 2f;
		float y = at[1] + f.fp.item.getY() + f.fp.item.getHeight() / 2f;
		View root = f.fp.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Six moves come 20 ms apart, each 70 px higher than the last. The finger lifts 20 ms
		// later at 420 px up (6 × 70), which is 420 px in about 140 ms, fast enough to count as a
		// fling.
		for (int i = 1; i <= 6; i++) {
			device.run(20);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 70 * i, 0));
		}
		device.run(20);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 420, 0));
		// 300 ms lets the fling's own animation run before the caller checks anything.
		device.run(300);
	}

	/** The codes the toy heard after its first answer to the handshake. */
	private List<Integer> heardAfterHandshake() {
		// Copies the heard codes, then views them from index 1 so the handshake's code is left
		// out. If nothing was heard, subList throws.
		List<Integer> heard = new ArrayList<Integer>(toy.heard());
		return heard.subList(1, heard.size());
	}

	private boolean shown(View wrapper) {
		// A wrapper counts as shown only if it is visible and also holds at least one child. One
		// left visible but emptied reads as hidden.
		return wrapper.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) wrapper).getChildCount() > 0;
	}

	@Test
	public void handshakeSends820AndTheToysAnswerMovesOn() {
		FurbulatorV2 f = open(true);
		assertTrue(device.runUntil(() -> f.stateMode == FurbulatorV2.SCROLL, 5000));
		assertTrue(f.handshakeSuccess);
		// With a toy answering, exactly one code, 820, is heard before the screen reaches SCROLL.
		assertEquals(Arrays.asList(820), toy.heard());
	}

	@Test
	public void handshakeSends820AgainAfterFiveSecondsWithNoAnswer() {
		FurbulatorV2 f = open(false);
		// With no peer, only the first 820 has played after 4000 ms. The second played sound must
		// arrive within the next 6000 ms.
		device.run(4000);
		assertEquals(1, device.played.size());
		// 5 s on, the select hint plays first; the 820 goes again when it is over.
		assertTrue(device.runUntil(() -> device.played.size() == 2, 6000));
		assertFalse(f.handshakeSuccess);
	}

	@Test
	public void pickFliesTheItemDownAndSends831() {
		FurbulatorV2 f = open(true);
		assertTrue(device.runUntil(() -> f.handshakeSuccess, 5000));
		pick(f, "highButton");
		// After the pick, the shelf is gone, resId holds the high item's drawable, and the item
		// sits below the top (Y > 0).
		assertEquals(View.GONE, f.scrollWrapperF.getVisibility());
		assertEquals(R.drawable.furbulator_v2_high, f.resId);
		assertTrue(f.fp.item.getY() > 0);
		assertEquals(Arrays.asList(831), heardAfterHandshake());
	}

	@Test
	public void flingHintAfterFiveSecondsAndTheShelfComesBackAfterFifteenIdle() {
		FurbulatorV2 f = open(true);
		assertTrue(device.runUntil(() -> f.handshakeSuccess, 5000));
		pick(f, "highButton");
		// The hint is still absent at 4000 ms after the pick and must appear within 2000 ms more.
		device.run(4000);
		assertFalse(shown(f.flingAnimateWrapper));
		assertTrue(device.runUntil(() -> shown(f.flingAnimateWrapper), 2000));
		// Tapping the hint does not leave FLING mode.
		Start.step(device, "tap flingAnimateWrapper");
		assertEquals(FurbulatorV2.FLING, f.stateMode);
		// After 14000 ms more the shelf is still hidden. It must come back within the next 3000
		// ms.
		device.run(14000);
		assertEquals(View.GONE, f.scrollWrapperF.getVisibility());
		assertTrue(device.runUntil(() -> f.scrollWrapperF.getVisibility() == View.VISIBLE, 3000));
	}

	@Test
	public void flingOffTheTopSends877AndTheVoiceChangeFollows() {
		FurbulatorV2 f = open(true);
		assertTrue(device.runUntil(() -> f.handshakeSuccess, 5000));
		pick(f, "highButton");
		flingUp(f);
		assertTrue(device.runUntil(() -> toy.heard().contains(877), 3000));
		assertTrue(device.runUntil(() -> toy.heard().contains(857), 10000));
		// For the high item the order is 831 on the pick, 877 on the fling, then 832, then 857.
		assertEquals(Arrays.asList(831, 877, 832, 857), heardAfterHandshake());
	}

	@Test
	public void withNoAnswerTheErrorWindowDropsInAndTheShelfFadesBack() {
		FurbulatorV2 f = open(false);
		// No handshake happened, yet picking and flinging still work. The failure only shows after
		// the fling.
		pick(f, "lowButton");
		flingUp(f);
		// The error window fills within 9000 ms while the shelf stays hidden. Within 7000 ms more,
		// the shelf is visible again and the error window is emptied.
		assertTrue(device.runUntil(() -> shown(f.errorAnimateWrapper), 9000));
		assertEquals(View.GONE, f.scrollWrapperF.getVisibility());
		assertTrue(device.runUntil(() -> f.scrollWrapperF.getVisibility() == View.VISIBLE && !shown(f.errorAnimateWrapper), 7000));
	}

	@Test
	public void theLowItemSendsItsOwnVoiceCode() {
		FurbulatorV2 f = open(true);
		assertTrue(device.runUntil(() -> f.handshakeSuccess, 5000));
		pick(f, "lowButton");
		flingUp(f);
		assertTrue(device.runUntil(() -> toy.heard().contains(857), 13000));
		// The low item sends 830 where the high item sent 832. The other codes and their order are
		// the same.
		assertEquals(Arrays.asList(831, 877, 830, 857), heardAfterHandshake());
	}

	@Test
	public void helpPagesThroughItsFourPages() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FurbulatorHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		FurbulatorHelp h = (FurbulatorHelp) device.start(intent);
		// The page is ready only when isLoaded is set and the splash no longer shows.
		assertTrue(device.runUntil(() -> h.isLoaded && !h.splashImage.isShown(), 3000));
		assertEquals("Voice Changer", h.titleText.getText().toString());
		Start.step(device, "tap rightArrowButton");
		Start.step(device, "tap rightArrowButton");
		// Two right taps reach the drawable learnmore_furbulator_2.
		assertEquals(R.drawable.learnmore_furbulator_2, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		// A page still follows, so the right arrow turns to the last page.
		Start.step(device, "tap rightArrowButton");
		assertEquals(R.drawable.learnmore_furbulator_3, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		assertEquals("Listen: your friend now talks in a new voice.", h.helpText.getText().toString());
		// On the last page the right arrow is hidden, so four pages are all it can show.
		assertEquals(View.GONE, h.rightButton.getVisibility());
		Start.step(device, "tap leftArrowButton");
		assertEquals(R.drawable.learnmore_furbulator_2, shadowOf(h.image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leavingBeforeTheFirstFocusClosesTheScreenCleanly() {
		// Leaving the screen before it first gains focus must finish it without leaving anything
		// running.
		SettingsTest.leaveBeforeFocus(device, FurbulatorV2.class);
	}
}
