/*
 * Tests the Music screen with a Toy peer, plus MusicHelp and the frame timing of
 * MyAnimationDrawable. Tapping an instrument moves it, grows it and plays its intro, then sends
 * its song code before the intro ends. open() pairs a new Toy and starts the screen, then waits
 * for the splash to clear. tap() presses through the root view. allFourBack() reads the static
 * Music.music_current_state plus each instrument's width and visibility to tell the screen has
 * reset. partFrames() samples the current frame of each running, shown part animation under
 * R.id.music.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eltelor.furby.Music.musicStateMachine;
import com.eltelor.furby.host.Device;
import com.eltelor.furby.util.MyAnimationDrawable;

import java.time.Duration;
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

/** Music (opened as FurbyLauncher's splash 12 opens it) with the toy stand-in, MusicHelp, MyAnimationDrawable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class MusicTest {

	private Device device;
	private Toy toy;

	@Before
	public void setUp() throws Exception {
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	@After
	public void leave() {
		// Leaves the screen, so its microphone task ends before the next test's toy speaks.
		device.back();
		device.run(500);
	}

	private Music open() {
		// A new Toy for each open, so heard() holds only this test's codes.
		toy = new Toy(900);
		device.setPeer(toy);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Music.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Music m = (Music) device.start(intent);
		assertTrue(device.runUntil(() -> m.splashImage == null, 3000));
		// 300 ms more lets the screen settle before the first tap.
		device.run(300);
		return m;
	}

	/** A finger taps the view in its middle. */
	private void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays down 80 ms before lifting. Then 100 ms runs so the click is handled.
		device.run(80);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		device.run(100);
	}

	private View instrument(Music m, int id) {
		return m.findViewById(id);
	}

	/** The four instruments are back in their corners, each shown alone and at its first size. */
	private boolean allFourBack(Music m) {
		// The stored widths are cast to int to compare with getWidth().
		return Music.music_current_state == musicStateMachine.MUSIC_INITIALIZED_STATE
				&& m.backButton.getVisibility() == View.GONE
				&& instrument(m, Music.GUITAR_ID).getWidth() == (int) m.guitarW && instrument(m, Music.GUITAR_ID).isShown()
				&& instrument(m, Music.BOOMBOX_ID).getWidth() == (int) m.boomboxW && instrument(m, Music.BOOMBOX_ID).isShown()
				&& instrument(m, Music.GRAMOPHONE_ID).getWidth() == (int) m.gramophoneW && instrument(m, Music.GRAMOPHONE_ID).isShown()
				&& instrument(m, Music.MIC_ID).getWidth() == (int) m.micW && instrument(m, Music.MIC_ID).isShown();
	}

	/** The frame each running part animation shows now. */
	private List<Drawable> partFrames(Music m) {
		List<Drawable> frames = new ArrayList<Drawable>();
		ViewGroup music = (ViewGroup) m.findViewById(R.id.music);
		for (int i = 0; i < music.getChildCount(); i++) {
			Drawable b = music.getChildAt(i).getBackground();
			// Only running MyAnimationDrawable backgrounds on shown children count. getCurrent()
			// gives the frame on screen now.
			if (b instanceof MyAnimationDrawable && ((MyAnimationDrawable) b).isRunning() && music.getChildAt(i).isShown()) {
				frames.add(b.getCurrent());
			}
		}
		return frames;
	}

	@Test
	public void tappingTheGramophonePlaysItsIntroGrowsItAndSends722DuringTheIntro() {
		Music m = open();
		tap(instrument(m, Music.GRAMOPHONE_ID));
		// Right after the tap, the screen is in the move state, Back shows, and the other
		// instruments are hidden.
		assertEquals(musicStateMachine.MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE, Music.music_current_state);
		assertEquals(View.VISIBLE, m.backButton.getVisibility());
		assertFalse(instrument(m, Music.BOOMBOX_ID).isShown());
		// At 7000 ms the gramophone has grown past its first width and nothing has been heard yet.
		device.run(7000);
		assertEquals(musicStateMachine.MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE, Music.music_current_state);
		assertTrue(instrument(m, Music.GRAMOPHONE_ID).getWidth() > m.gramophoneW);
		assertEquals(Arrays.asList(), toy.heard());
		// 9287 ms of intro, the song code 1335 ms before its end.
		assertTrue(device.runUntil(() -> toy.heard().contains(722), 2000));
		assertEquals(musicStateMachine.MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE, Music.music_current_state);
	}

	@Test
	public void theSongAnimatesTheBoomboxPartsThenTheCheerAndTheScreenResets() {
		Music m = open();
		tap(instrument(m, Music.BOOMBOX_ID));
		assertTrue(device.runUntil(() -> Music.music_current_state == musicStateMachine.MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE, 15000));
		device.run(300);
		List<Drawable> before = partFrames(m);
		// Eight part animations run in place of the boombox itself. 700 ms later at least one has
		// moved to another frame.
		assertEquals(8, before.size());
		assertFalse(instrument(m, Music.BOOMBOX_ID).isShown());
		device.run(700);
		assertNotEquals(before, partFrames(m));
		// The 6 s song ends: the parts speed up while the cheer plays, then the boombox shrinks back.
		assertTrue(device.runUntil(() -> Music.music_current_state == musicStateMachine.MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE, 9000));
		assertTrue(device.runUntil(() -> allFourBack(m), 12000));
		// Only the boombox code, 723, is heard across the whole song.
		assertEquals(Arrays.asList(723), toy.heard());
	}

	@Test
	public void backDuringTheMoveReturnsTheMicEarlyAndItsCodeIsNeverSent() {
		Music m = open();
		tap(instrument(m, Music.MIC_ID));
		// Back comes at 2000 ms. That is well before the mic's code would be due (11585 - 1380 =
		// 10205 ms), and 9000 ms more pass with no code.
		device.run(2000);
		tap(m.backButton);
		assertTrue(device.runUntil(() -> allFourBack(m), 3000));
		device.run(9000);
		assertEquals(Arrays.asList(), toy.heard());
		assertEquals(musicStateMachine.MUSIC_INITIALIZED_STATE, Music.music_current_state);
	}

	@Test
	public void backDuringTheGrowthReturnsTheGramophoneAndItsCodeIsNeverSent() {
		Music m = open();
		tap(instrument(m, Music.GRAMOPHONE_ID));
		// Back during growth, before the gramophone's code time of 7952 ms, so the code never goes
		// out.
		assertTrue(device.runUntil(() -> Music.music_current_state == musicStateMachine.MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE, 9000));
		tap(m.backButton);
		assertTrue(device.runUntil(() -> allFourBack(m), 4000));
		device.run(3000);
		assertEquals(Arrays.asList(), toy.heard());
	}

	@Test
	public void afterHomeAndBackAnInstrumentStillPlaysItsSong() {
		Music m = open();
		// Leaving and coming back must not stop the tap, growth and song from working.
		device.homeAndReturn();
		tap(instrument(m, Music.BOOMBOX_ID));
		assertTrue(device.runUntil(() -> toy.heard().contains(723), 14000));
	}

	@Test
	public void eachInstrumentSendsItsSongCodeAtItsTime() {
		Music m = open();
		int[] ids = { Music.BOOMBOX_ID, Music.GRAMOPHONE_ID, Music.GUITAR_ID, Music.MIC_ID };
		int[] codes = { 723, 722, 724, 721 };
		// intro length less the lead before its end, in ms
		long[] at = { 10018 - 1405, 9287 - 1335, 10697 - 1020, 11585 - 1380 };
		for (int i = 0; i < ids.length; i++) {
			// The count before the tap, so the new code sits at index heard.
			int heard = toy.heard().size();
			long tapped = SystemClock.uptimeMillis();
			tap(instrument(m, ids[i]));
			assertTrue("no code from instrument " + ids[i], device.runUntil(() -> toy.heard().size() > heard, 14000));
			long took = SystemClock.uptimeMillis() - tapped;
			assertEquals(codes[i], (int) toy.heard().get(heard));
			// Allows 800 ms of drift, which also covers the tap's own 180 ms.
			assertTrue("code " + codes[i] + " after " + took + " ms", Math.abs(took - at[i]) < 800);
			// Back resets the screen before the next instrument is tried.
			tap(m.backButton);
			assertTrue(device.runUntil(() -> allFourBack(m), 4000));
		}
	}

	@Test
	public void aLoopOfFramesRunsItsFrameTimeEachAndAThirdOfItAfterAccelerate() {
		MyAnimationDrawable anim = new MyAnimationDrawable();
		Drawable[] frames = { new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3), new ColorDrawable(4) };
		for (Drawable f : frames) {
			anim.addFrame(f, 0);
		}
		// Each frame then lasts 300 ms: frame 0 holds through 299 ms and frame 1 shows at 300 ms.
		anim.setDuration(300);
		anim.setOneShot(false);
		Handler handler = new Handler(Looper.getMainLooper());
		// Scheduled frame changes are posted on the main looper with the drawable as token, so
		// idle() drives the animation.
		anim.setCallback(new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) {
			}

			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				handler.postAtTime(what, who, when);
			}

			public void unscheduleDrawable(Drawable who, Runnable what) {
				handler.removeCallbacks(what, who);
			}
		});
		anim.setVisible(true, false);
		anim.start();
		idle(299);
		assertEquals(frames[0], anim.getCurrent());
		idle(1);
		assertEquals(frames[1], anim.getCurrent());
		// At 1200 ms the four 300 ms frames have run once and frame 0 shows again.
		idle(900);
		assertEquals(frames[0], anim.getCurrent());
		// The frame already on screen keeps its time; the frames after it take 100 ms.
		anim.accelerate(3);
		// Frame 0 keeps its 300 ms, until 1500 ms. Frames 1 to 3 then take 100 ms each, so frame 0
		// returns at 1800 ms, frame 1 at 1900 ms and frame 0 again at 2200 ms.
		idle(300);
		assertEquals(frames[1], anim.getCurrent());
		idle(399);
		assertEquals(frames[0], anim.getCurrent());
		idle(1);
		assertEquals(frames[1], anim.getCurrent());
		idle(300);
		assertEquals(frames[0], anim.getCurrent());
	}

	private static void idle(long ms) {
		// idleFor moves the looper clock forward and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void helpPagesThroughItsThreePages() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		MusicHelp h = (MusicHelp) device.start(intent);
		// Only the splash must be hidden. This help screen's isLoaded is not checked.
		assertTrue(device.runUntil(() -> !h.splashImage.isShown(), 3000));
		assertEquals("Sing Along", h.titleText.getText().toString());
		Start.step(device, "tap rightArrowButton");
		assertEquals("Tap an instrument to start its song.", h.helpText.getText().toString());
		Start.step(device, "tap rightArrowButton");
		assertEquals(R.drawable.learnmore_furbyoke_2, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		// Three pages in all: the title page, a label page, and learnmore_furbyoke_2 with no right
		// arrow.
		assertEquals(View.GONE, h.rightButton.getVisibility());
		Start.step(device, "tap leftArrowButton");
		assertEquals(R.drawable.learnmore_furbyoke_1, shadowOf(h.image.getDrawable()).getCreatedFromResId());
	}
}
