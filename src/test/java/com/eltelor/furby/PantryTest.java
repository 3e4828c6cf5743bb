/*
 * Drives the Pantry screen and its help screen in Robolectric through a simulated Device, sending
 * MotionEvents to the window so taps, drags and flicks go through the screen's own touch handling.
 * Each Pantry test opens the screen with open(), with or without a Toy as the device's peer, then
 * waits on Pantry's stateMode as it moves between HANDSHAKE, SCROLL, FLING, RETURN and
 * ANIMATE_HELP. The helpers build on one another: touch sends the raw events, tap and feed use it,
 * and cell drags rows with it until a matching food is in sight. What the toy heard is read from
 * toy.heard(), and sounds played are counted from device.played under that list's own lock.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltelor.furby.host.Device;

import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import toy.Toy;

/** Pantry, opened with the intent the nav bar's pantry button sends, and PantryHelp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PantryTest {

	/**
	 * Made anew in setUp for each test, after the analytics and click sounds are ready.
	 */
	private Device device;

	@Before
	public void setUp() throws IOException {
		// Pantry is started directly rather than through FurbyLauncher, so the setup the launcher
		// does at its first start is repeated here.
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	@After
	public void leave() {
		// The user leaves the screen: it stops recording and its threads end.
		if (device.top() != null) {
			device.top().finish();
			// Half a second of simulated time lets the finish take effect before the next test
			// builds its own Device.
			device.run(500);
		}
	}

	/** Opens the pantry as MasterActivity.globalPantryClick does, with the toy (or none) by the phone. */
	private Pantry open(Toy toy) {
		// A null toy sets no peer here, so the handshake goes out with nothing set to answer it.
		if (toy != null) {
			device.setPeer(toy);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pantry.class);
		Bundle b = new Bundle();
		// Splash 0 inside the "bundle" extra is what the nav bar's pantry button sends.
		b.putInt("splash", 0);
		intent.putExtra("bundle", b);
		Pantry p = (Pantry) device.start(intent);
		// Waits up to 8 s for Pantry to drop splashImage, so every caller gets the screen past its
		// splash.
		assertTrue(device.runUntil(() -> p.splashImage == null, 8000));
		return p;
	}

	/** A finger down at (x0, y0), moving to (x1, y1) over ms, held there for hold ms, then up. */
	private void touch(Activity p, float x0, float y0, float x1, float y1, int moves, long ms, long hold) {
		// Events go to the decor view, so they pass through the whole window hierarchy as a
		// finger's would.
		View root = p.getWindow().getDecorView();
		// Every event of the gesture shares this down time.
		long down = SystemClock.uptimeMillis();
		send(root, down, MotionEvent.ACTION_DOWN, x0, y0);
		// The time ms is split into moves + 1 equal gaps, one before each move and one before the
		// up; with moves 8 and ms 300 each gap is 300 / 9 = 33 ms, and move i lies at i / 8 of the
		// way, so move 8 lands on (x1, y1).
		for (int i = 1; i <= moves; i++) {
			device.run(ms / (moves + 1));
			float f = i / (float) moves;
			send(root, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
		}
		// The hold repeats the end point every 50 ms, so the finger rests there before lifting;
		// with hold 0 the loop is skipped.
		for (long t = 0; t < hold; t += 50) {
			device.run(50);
			send(root, down, MotionEvent.ACTION_MOVE, x1, y1);
		}
		device.run(ms / (moves + 1));
		send(root, down, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void send(View root, long down, int action, float x, float y) {
		// The event time is the clock at send, after the preceding device.run, so successive
		// events are spaced by those runs.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(e);
		// The event is recycled straight after dispatch, so nothing may keep it past this call.
		e.recycle();
	}

	private static InfiniteHorizontalScroll row(Pantry p, int i) {
		// Index 0 to 3 picks row1 to row4; any other index throws ArrayIndexOutOfBoundsException.
		return new InfiniteHorizontalScroll[] { p.row1, p.row2, p.row3, p.row4 }[i];
	}

	/** A cell in sight whose food matches, dragging a row that holds one two cells on at a time. */
	private ImageView cell(Pantry p, Predicate<PantryObject> food) {
		// Up to 20 rounds, each first looking for a matching child in sight, then dragging one row
		// that holds a matching food and looking again.
		for (int turn = 0; turn < 20; turn++) {
			for (int r = 0; r < 4; r++) {
				InfiniteHorizontalScroll row = row(p, r);
				for (int c = 0; c < row.contentWrapper.getChildCount(); c++) {
					ImageView v = (ImageView) row.contentWrapper.getChildAt(c);
					int[] at = new int[2];
					v.getLocationInWindow(at);
					int middle = at[0] + v.getWidth() / 2;
					// A middle between 20 and 700 px counts as in sight, keeping clear of cells
					// cut off at either edge; the view's tag is the name pantryHash is keyed by.
					if (middle > 20 && middle < 700 && food.test(p.pantryHash.get(v.getTag()))) {
						return v;
					}
				}
			}
			for (int r = 0; r < 4; r++) {
				// Only the first row whose imageResourceList holds a matching name is dragged in a
				// round; the break keeps the other rows still.
				if (row(p, r).imageResourceList.stream().anyMatch(name -> food.test(p.pantryHash.get(name)))) {
					int[] at = new int[2];
					row(p, r).getLocationInWindow(at);
					touch(p, 660, at[1] + 100, 180, at[1] + 100, 8, 300, 300);
					device.run(300);
					break;
				}
			}
		}
		// Reached after 20 rounds with no match in sight, which includes when no row holds such a
		// food at all.
		throw new AssertionError("no such food in the rows");
	}

	private void tap(Pantry p, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Down and up at the view's centre with one move to the same point: 80 / 2 = 40 ms before
		// the move and 40 ms before the up, with no hold.
		touch(p, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, 1, 80, 0);
	}

	/** Taps the cell, waits for the food to land in the panel, then flings it off the top. */
	private void feed(Pantry p, ImageView cell) {
		tap(p, cell);
		// The tap lifts the food into the panel, which Pantry shows as stateMode FLING.
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.FLING, 3000));
		device.run(300);
		// An upward flick from y 720 to 250, 6 moves over 120 ms, about 17 ms apart; feed returns
		// only once Pantry reaches RETURN, so callers start from that state.
		touch(p, 360, 720, 360, 250, 6, 120, 0);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.RETURN, 3000));
	}

	private int played(String asset) {
		synchronized (device.played) {
			// Counts every played file whose path ends with the asset name; comAirSends takes the
			// same lock.
			return (int) device.played.stream().filter(f -> f.getPath().endsWith(asset)).count();
		}
	}

	@Test
	public void handshakeTakesTheToysReplyAsTheCharacter() {
		Toy toy = new Toy(903);
		Pantry p = open(toy);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 10000));
		// The current character is the id the Toy was built with, taken from its reply, and the
		// handshake leaves exactly one value heard.
		assertEquals(903, p.stateThread.currentCharacter);
		assertEquals(List.of(820), toy.heard());
		assertEquals(4, p.scrollWrapper.getChildCount());
		assertEquals(View.VISIBLE, p.scrollWrapper.getVisibility());
	}

	@Test
	public void rowsScrollWithATickPerCellAndSnap() {
		Pantry p = open(new Toy(903));
		InfiniteHorizontalScroll row = p.row2;
		Object shown = row.firstChild.getTag();
		int index = row.imageResourceList.indexOf(shown);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// a quick swipe to the left; the row coasts, settles and snaps a cell to the left edge
		touch(p, 660, at[1] + 100, 60, at[1] + 100, 6, 150, 0);
		device.run(3000);
		// Each cell that passes plays one rollover tick, so a swipe that coasts two cells or more
		// plays at least two.
		int ticks = played("modern_nav_rollover_09.mp3");
		assertTrue("ticks " + ticks, ticks >= 2);
		row.firstChild.getLocationOnScreen(at);
		// Snapped means the first child starts at screen x 0.
		assertEquals(0, at[0]);
		// Cells moved, counted forward around the circular list; adding the size before % keeps it
		// non-negative, so with 10 names, going from index 8 to 2 gives (2 - 8 + 10) % 10 = 4.
		int moved = (row.imageResourceList.indexOf(row.firstChild.getTag()) - index + row.imageResourceList.size()) % row.imageResourceList.size();
		// moved is accepted at ticks or ticks + 1 cells, both taken modulo the list size, so a
		// full lap counts as none.
		assertTrue(moved + " cells, " + ticks + " ticks", moved == ticks % row.imageResourceList.size() || moved == (ticks + 1) % row.imageResourceList.size());
	}

	@Test
	public void aTappedFoodFlungOffTheTopSendsItsToneForTheCharacter() {
		Toy toy = new Toy(903);
		Pantry p = open(toy);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 10000));
		// Column 3 is the one character 903 maps to, and a return id of 0 there picks a food that
		// leaves nothing behind after the flick.
		ImageView cell = cell(p, food -> food.getReturnId(3) == 0);
		feed(p, cell);
		PantryObject food = p.pantryHash.get(cell.getTag());
		assertTrue(device.runUntil(() -> toy.heard().size() == 2, 5000));
		// After the handshake's value, the toy hears the food's tone for column 3.
		assertEquals(List.of(820, food.getTone(3)), toy.heard());
		// the toy's reply brings the rows back
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 8000));
		assertEquals(View.VISIBLE, p.scrollWrapper.getVisibility());
	}

	@Test
	public void aFoodWithAReturnDropsBackAndCanBeFlungAgain() {
		Toy toy = new Toy(903);
		Pantry p = open(toy);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 10000));
		// fortune_cookie2 is left out, as its return is a fortune rather than an item; only the
		// food is kept from this lookup and feed gets its cell from a second search by identity.
		PantryObject food = p.pantryHash.get(cell(p, f -> f.getReturnId(3) != 0 && !f.getItemName().equals("fortune_cookie2")).getTag());
		feed(p, cell(p, f -> f == food));
		// After RETURN the return item drops into the panel, and Pantry goes back to FLING with it
		// as currentPantryItem.
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.FLING, 10000));
		PantryObject back = p.currentPantryItem;
		assertEquals(food.getReturnName(3), back.getItemName());
		// A top above y 0 means the item has dropped into view; the flick starts 240 px below that
		// top.
		assertTrue(device.runUntil(() -> p.fp.item.getY() > 0, 3000));
		touch(p, 360, p.fp.item.getY() + 240, 360, 100, 6, 120, 0);
		assertTrue(device.runUntil(() -> toy.heard().size() == 3, 5000));
		// The third value heard is the return item's tone for the same column.
		assertEquals(back.getTone(3), (int) toy.heard().get(2));
	}

	@Test
	public void theFortuneCookieShowsAFortune() {
		Toy toy = new Toy(903);
		Pantry p = open(toy);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 10000));
		feed(p, cell(p, f -> f.getItemName().equals("fortune_cookie2")));
		assertTrue(device.runUntil(() -> p.fortuneTextView.getVisibility() == View.VISIBLE, 10000));
		String fortune = p.fortuneTextView.getText().toString();
		assertTrue(fortune, Start.texts(device).contains(fortune));
		assertTrue(fortune, fortune.length() > 0);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.FLING, 10000));
		// After the fortune, the panel holds fortune_good_music, ready to be flung.
		assertEquals("fortune_good_music", p.currentPantryItem.getItemName());
	}

	@Test
	public void withNoReplyTheErrorWindowDropsInAndTheRowsComeBack() {
		Toy toy = new Toy(903);
		Pantry p = open(toy);
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL, 10000));
		// the toy walks away
		device.setPeer(null);
		// f -> true takes the first food in sight, whatever it is.
		feed(p, cell(p, f -> true));
		assertTrue(device.runUntil(() -> Start.texts(device).contains("No reply"), 8000));
		assertTrue(Start.texts(device).contains("Nothing was heard. Hold the device closer and try again."));
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.SCROLL && p.scrollWrapper.isShown(), 8000));
		// The error text is gone once the rows are back.
		assertFalse(Start.texts(device).contains("No reply"));
	}

	@Test
	public void helpPagesForwardByArrowsAndBackBySwipes() {
		// What LearnMore.onHelpClick sends for the pantry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PantryHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		PantryHelp h = (PantryHelp) device.start(intent);
		assertTrue(device.runUntil(() -> h.isLoaded, 3000));
		assertEquals("Pantry", h.titleText.getText().toString());
		Start.step(device, "tap rightArrowButton");
		Start.step(device, "tap rightArrowButton");
		// Two taps from page 0 reach page 2, the last, where the right arrow is hidden.
		assertEquals(2, h.currentImage);
		assertEquals("Flick it up off the screen to feed your friend.", h.helpText.getText().toString());
		assertEquals(View.GONE, h.rightButton.getVisibility());
		// A fling to the right goes back one page, and its text and picture both change.
		Start.step(device, "fling helpArt right");
		assertEquals(1, h.currentImage);
		assertEquals("Tap a food in the rows to pick it up.", h.helpText.getText().toString());
		assertEquals(R.drawable.learnmore_pantry_1, shadowOf(h.image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void componentLinesParseIntoFoodsAndReturnsEnoughForTheRows() {
		Pantry p = open(null);
		assertEquals(112, p.pantryCount);
		PantryObject apple = p.pantryHash.get("pantryitem_apple_update");
		// Type 'P' marks a food that goes into the rows.
		assertEquals('P', apple.getItemType());
		assertEquals(1, apple.getItemID());
		// the six groups after type, id and name, one per character column, the "-" fields skipped
		int[] tones = { 354, 368, 377, 385, 394, 402 };
		for (int column = 0; column < 6; column++) {
			assertEquals(tones[column], apple.getTone(column));
			// Every column of the apple has the same return, id 200 named apple_core2, while its
			// tones differ per column.
			assertEquals(200, apple.getReturnId(column));
			assertEquals("apple_core2", apple.getReturnName(column));
		}
		// "R" lines are only returns, looked up by name, and never in the rows
		assertTrue(p.returnHash.containsKey("pantryitem_apple_core2"));
		assertFalse(p.pantryHash.containsKey("pantryitem_apple_core2"));
		// subList1 holds 27 names and subList4 holds 30, and a return item is in neither.
		assertEquals(27, p.subList1.size());
		assertEquals(30, p.subList4.size());
		assertFalse(p.subList1.contains("pantryitem_apple_core2"));
	}

	@Test
	public void characterIdsMapToTheirColumns() {
		Pantry p = open(null);
		// Ids paired with the column each maps to, from 0 to 5; -1 and 820 both fall into column
		// 1.
		int[] ids = { 900, 901, 906, 902, 907, 903, 908, 904, 909, 911, 905, 910, -1, 820 };
		int[] columns = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 1, 1 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("id " + ids[i], columns[i], p.stateThread.getCharacterIndex(ids[i]));
		}
	}

	@Test
	public void withNoToyTheFingerShowsAfterFiveSecondsAndTheHandshakeIsSentAgain() {
		Pantry p = open(null);
		// A count of 1 means the first handshake send has been played.
		assertTrue(device.runUntil(() -> comAirSends() == 1, 3000));
		// With no reply, ANIMATE_HELP follows within 7 s and the finger hint shows.
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.ANIMATE_HELP, 7000));
		assertTrue(device.runUntil(() -> p.finger != null && p.finger.isShown(), 1000));
		// the finger goes and the handshake starts over
		assertTrue(device.runUntil(() -> p.stateMode == Pantry.HANDSHAKE && comAirSends() >= 2, 7000));
		assertFalse(p.handshakeSuccess);
	}

	/** The sounds ComAir played (the app's own sounds come from mp3s/ in its assets). */
	private int comAirSends() {
		synchronized (device.played) {
			// A file counts when "mp3s/" appears nowhere in its path, so each handshake send adds
			// one.
			return (int) device.played.stream().filter(f -> !f.getPath().contains("mp3s/")).count();
		}
	}

	@Test
	public void leavingBeforeTheFirstFocusClosesTheScreenCleanly() {
		// Runs the pause-before-focus check on Pantry and on PantryHelp in turn, each waiting for
		// its own SplashTimer thread to end.
		SettingsTest.leaveBeforeFocus(device, Pantry.class);
		SettingsTest.leaveBeforeFocus(device, PantryHelp.class);
	}
}
