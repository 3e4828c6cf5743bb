package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import toy.Toy;

/** Sleep and its help, reached from Landing as a returning user reaches them, with the toy in the room. */
@RunWith(RobolectricTestRunner.class)
public class SleepTest {

	private final Device device = new Device();
	private final Toy toy = new Toy(903);

	/** The app started on a French phone that has been through its first run in French: it opens on Landing. */
	private Landing landing() {
		Locale.setDefault(Locale.FRANCE);
		RuntimeEnvironment.getApplication().getSharedPreferences("global", 0).edit().putBoolean("firstTime", false)
				.putBoolean("secondTime", false).putBoolean("showLangSel", false).putInt("lang", 1).commit();
		device.setPeer(toy);
		device.launch(FurbyLauncher.class);
		assertTrue(device.runUntil(() -> device.top() instanceof Landing, 15000));
		device.run(500);
		return (Landing) device.top();
	}

	/** Landing's sleep button, through FurbyLauncher's splash 15. */
	private Sleep sleep() {
		touch(landing().shleep_btn, 0, 0, 1, 80);
		assertTrue(device.runUntil(() -> device.top() instanceof Sleep, 5000));
		device.run(500);
		return (Sleep) device.top();
	}

	/** Sleep with its tutorial read and closed: the pen of six grazing sheep. */
	private ShleepFlingPanel pen() {
		Sleep sleep = sleep();
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton), 0, 0, 1, 80);
		device.run(300);
		return sleep.sleepPenFlingPanel;
	}

	/** A finger on the view's middle, moved by dx, dy in steps over ms, then lifted. */
	private void touch(View v, int dx, int dy, int moves, long ms) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, dx, dy, moves, ms);
	}

	private void touch(View root, float x, float y, int dx, int dy, int moves, long ms) {
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i < moves; i++) {
			device.run(ms / moves);
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + dx * i / moves, y + dy * i / moves, 0));
		}
		device.run(ms / moves);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		device.run(100);
	}

	/** A finger drags the view by dx and rests before it lifts, so nothing flings. */
	private void drag(View v, int dx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			device.run(50);
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		device.run(300);
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
		device.run(300);
	}

	/** A finger picks the sheep up and throws it up over the fence. */
	private void toss(ShleepFlingPanel pen, ShleepItem sheep) {
		float x = sheep.getX() + sheep.getWidth() / 2f;
		float y = sheep.getY() + sheep.getHeight() / 2f;
		int[] at = new int[2];
		pen.getLocationInWindow(at);
		touch(pen.getRootView(), at[0] + x, at[1] + y, 0, (int) (pen.getFenceBottom() / 2 - y), 6, 300);
	}

	private boolean landed(ShleepItem sheep) {
		return sheep.getState() == ShleepItem.FlingState.INIT || sheep.getState() == ShleepItem.FlingState.WALKINGON;
	}

	@Test
	public void theTutorialShowsOnTheFirstVisitOnly() {
		Sleep first = sleep();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial.isShowing());
		assertEquals("Prends un mouton et lance-le par-dessus la clôture.\n\nChaque mouton qui saute rend ton ami un peu plus endormi.",
				((TextView) tutorial.findViewById(R.id.textInstructions)).getText().toString());
		TextView confirm = (TextView) tutorial.findViewById(R.id.confirmButton);
		assertEquals("Continuer", confirm.getText().toString());
		touch(confirm, 0, 0, 1, 80);
		device.run(300);
		assertFalse(tutorial.isShowing());

		// the nav bar, scrolled along, opens Sleep again
		drag(first.scrollMenu, -600);
		touch(first.shleepButton, 0, 0, 1, 80);
		assertTrue(device.runUntil(() -> device.top() instanceof Sleep && device.top() != first, 5000));
		device.run(500);
		assertSame(tutorial, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backLeavesSleepAndItsBackgroundAudioEndsCleanly() {
		sleep();
		device.back();
		device.run(1000);
		assertNull(device.top());
	}

	@Test
	public void sixTossesPutTheToyToSleepAndTheHerdWalksBackOn() {
		ShleepFlingPanel pen = pen();
		for (ShleepItem sheep : pen.sheep) {
			assertEquals(ShleepItem.FlingState.GRAZING, sheep.getState());
			toss(pen, sheep);
			assertTrue(device.runUntil(() -> landed(sheep), 6000));
		}
		assertTrue(device.runUntil(() -> toy.heard().size() == 6, 20000));
		assertEquals(List.of(820, 861, 820, 862, 820, 758), toy.heard());
		// all six over: they walk back on and graze on the grass below the fence
		assertTrue(device.runUntil(() -> {
			for (ShleepItem sheep : pen.sheep) {
				if (sheep.getState() != ShleepItem.FlingState.GRAZING || sheep.getY() < pen.getFenceBottom() - sheep.getHeight() / 2) {
					return false;
				}
			}
			return true;
		}, 20000));
	}

	@Test
	public void theHelpPagesThroughItsThreePages() {
		landing();
		ShleepHelp help = (ShleepHelp) device.start(new Intent(RuntimeEnvironment.getApplication(), ShleepHelp.class));
		assertTrue(device.runUntil(() -> help.splashImage.getVisibility() == View.GONE, 5000));
		assertEquals("L'heure de dormir", help.titleText.getText().toString());
		touch(help.rightButton, 0, 0, 1, 80);
		assertEquals("Prends un mouton et lance-le par-dessus la clôture.", help.helpText.getText().toString());
		touch(help.rightButton, 0, 0, 1, 80);
		assertEquals("Chaque mouton qui saute rend ton ami un peu plus endormi.", help.helpText.getText().toString());
		assertEquals(View.GONE, help.rightButton.getVisibility());
		touch(help.leftButton, 0, 0, 1, 80);
		assertEquals(1, help.currentImage);
	}

	/** The command follows the count of sheep already landed, not the count of tosses. */
	@Test
	public void aSheepTossedBeforeTheLastHasLandedGetsTheSameCommand() {
		ShleepFlingPanel pen = pen();
		toss(pen, pen.sheep[0]);
		assertTrue(device.runUntil(() -> landed(pen.sheep[0]), 6000));
		toss(pen, pen.sheep[1]);
		toss(pen, pen.sheep[2]);
		assertTrue(device.runUntil(() -> toy.heard().size() == 3, 20000));
		assertEquals(List.of(820, 861, 861), toy.heard());
	}

	/** Released on the grass a sheep slides and stays in the pen; a touch alone lifts it and sets it down. */
	@Test
	public void aSheepReleasedBelowTheFenceSlidesAndStaysInThePen() {
		ShleepFlingPanel pen = pen();
		ShleepItem sheep = pen.sheep[4];
		int x = sheep.getX();
		int y = sheep.getY();
		int[] at = new int[2];
		pen.getLocationInWindow(at);
		float fx = at[0] + x + sheep.getWidth() / 2f;
		float fy = at[1] + y + sheep.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		pen.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fx, fy, 0));
		device.run(100);
		assertEquals(ShleepItem.FlingState.DANGLING, sheep.getState());
		pen.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, fx, fy, 0));
		device.run(100);
		assertEquals(ShleepItem.FlingState.GRAZING, sheep.getState());
		assertEquals(x, sheep.getX());

		touch(pen.getRootView(), fx, fy, 200, -100, 4, 200);
		assertNotEquals(ShleepItem.FlingState.FLYINGUP, sheep.getState());
		assertTrue(device.runUntil(() -> sheep.getState() == ShleepItem.FlingState.GRAZING, 5000));
		assertTrue(sheep.getY() >= pen.getFenceBottom() - sheep.getHeight() / 5);
		assertTrue(x != sheep.getX());
		device.run(4000);
		assertTrue(toy.heard().isEmpty());
	}

	@Test
	public void leavingBeforeTheFirstFocusClosesTheScreenCleanly() throws Exception {
		// What the launcher sets up at the app's start, which this test skips.
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		SettingsTest.leaveBeforeFocus(device, Sleep.class);
	}
}
