/*
 * Drives Deli and DeliHelp under Robolectric through a host Device, with native graphics so that
 * drawn pixels can be read. open goes through FurbyLauncher with splash 1 in a bundle. For a
 * nonzero personality it first puts a Toy by the phone, whose heard list then shows every tone
 * Deli sent. The tests cover the handshake, the six scrolling rows, the drag that stacks a
 * sandwich and sets comAirToSend, and the fling with its reply or error window. They also check
 * how the tone is chosen, the help pages, and leaving before the first focus.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelor.furby.host.Device;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import toy.Toy;

/** Deli (opened through FurbyLauncher's splash 1, as the nav bar and Landing do) and DeliHelp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliTest {

	/** The first piece of each row: flavour 3 weighs 8 and texture 2 weighs 4, so tone 3 * 5 + 2. */
	private static final int FIRST_SANDWICH = Constants.AW_TONES[17];

	private Device device;
	/**
	 * Null when the test opened Deli with personality 0.
	 */
	private Toy toy;

	@Before
	public void setUp() throws Exception {
		SettingsTest.launcherStarted(RuntimeEnvironment.getApplication());
		device = new Device();
	}

	/** Leaves the screen, so that it stops its endless tasks as it does on a phone. */
	@After
	public void tearDown() {
		device.back();
	}

	/** Opens Deli as the deli button does, with a toy of this personality by the phone, or none. */
	private Deli open(int personality) {
		// Personality 0 leaves the phone with no peer, so nothing answers Deli's tones.
		if (personality != 0) {
			toy = new Toy(personality);
			device.setPeer(toy);
		}
		Intent launcher = new Intent(RuntimeEnvironment.getApplication(), FurbyLauncher.class);
		Bundle b = new Bundle();
		b.putInt("splash", 1);
		launcher.putExtra("bundle", b);
		device.start(launcher);
		// Waits for Deli to be on top with its splash gone, and fails after 15000 ms.
		assertTrue(device.runUntil(() -> device.top() instanceof Deli && ((Deli) device.top()).splashGone, 15000));
		return (Deli) device.top();
	}

	private InfiniteHorizontalScrollDeli[] rows(Deli deli) {
		return new InfiniteHorizontalScrollDeli[] { deli.row0, deli.row1, deli.row2, deli.row3, deli.row4, deli.row5 };
	}

	/** A tap on the rows (it also ends the help finger), then a drag down. */
	private void makeSandwich(Deli deli) {
		Start.tap(device, "scrollWrapper");
		Start.drag(device, "scrollWrapper", 0, 300);
		// FLING is reached once the stack has formed; the extra 300 ms lets the fling panel draw
		// it.
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.FLING, 5000));
		device.run(300);
	}

	@Test
	public void handshakeSends820AndTakesTheToysReply() {
		Deli deli = open(905);
		assertTrue(device.runUntil(() -> deli.handshakeSuccess, 15000));
		// Before any sandwich, 820 is the only tone the toy has heard.
		assertEquals(Arrays.asList(820), toy.heard());
		// The toy's reply gives Deli its personality, 905 here.
		assertEquals(905, deli.stateThread.currentCharacter);
	}

	@Test
	public void sixEndlessRowsCentreTheirLayer() {
		Deli deli = open(0);
		int[] at = new int[2];
		for (InfiniteHorizontalScrollDeli row : rows(deli)) {
			row.firstChild.getLocationOnScreen(at);
			// Each row centres its first child at x 360.
			assertEquals(360, at[0] + row.firstChild.getWidth() / 2);
		}
		assertEquals("deliitem_sliced_pickles", deli.row3.firstChild.getTag());
		// Dragging 360 to the left must end with row 3's first child at x 180 and holding another
		// piece, so the row rotates its pieces rather than only moving them.
		Start.drag(device, "scrollWrapper", -360, 0);
		assertTrue(device.runUntil(() -> {
			deli.row3.firstChild.getLocationOnScreen(at);
			return at[0] == 180 && !deli.row3.firstChild.getTag().equals("deliitem_sliced_pickles");
		}, 5000));
	}

	@Test
	public void dragDownStacksTheCentrePiecesAndPicksTheirTone() {
		Deli deli = open(0);
		Start.tap(device, "scrollWrapper");
		Start.drag(device, "scrollWrapper", 0, 300);
		// The rows vanish and the tone is set as soon as the drag ends, before the stack reaches
		// FLING.
		assertEquals(View.GONE, deli.scrollWrapper.getVisibility());
		assertEquals(FIRST_SANDWICH, deli.comAirToSend);
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.FLING, 5000));
		// The stack settles at (120, 480) in the fling panel.
		assertEquals(120, deli.fp2.item.getX());
		assertEquals(480, deli.fp2.item.getY());
		// the fling panel draws the stack over its background
		device.run(300);
		Bitmap frame = Device.frameOf(deli.fp2);
		// A corner pixel and one in the middle of the panel differ, so the stack was drawn over
		// the background.
		assertNotEquals(frame.getPixel(20, 20), frame.getPixel(360, 700));
	}

	@Test
	public void flingSendsTheToneOnceAndTheReplyBringsTheRowsBack() {
		Deli deli = open(905);
		assertTrue(device.runUntil(() -> deli.handshakeSuccess, 15000));
		makeSandwich(deli);
		Start.fling(device, "flingWrapper", "up");
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.RETURN, 3000));
		// The wait from RETURN back to SCROLL is measured on the wall clock and must last at least
		// 3000 ms.
		long sent = System.currentTimeMillis();
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.SCROLL, 10000));
		assertTrue(System.currentTimeMillis() - sent >= 3000);
		assertEquals(View.VISIBLE, deli.scrollWrapper.getVisibility());
		// The toy heard the handshake and then exactly one tone, the sandwich.
		assertEquals(Arrays.asList(820, FIRST_SANDWICH), toy.heard());
	}

	@Test
	public void flingWithNoReplyShowsTheErrorWindow() {
		Deli deli = open(0);
		makeSandwich(deli);
		Start.fling(device, "flingWrapper", "up");
		// With no toy, the error window arrives as the single RelativeLayout in animateWrapper,
		// with the no-reply texts.
		assertTrue(device.runUntil(() -> deli.animateWrapper.getChildCount() == 1
				&& deli.animateWrapper.getChildAt(0) instanceof RelativeLayout, 10000));
		assertTrue(Start.texts(device).containsAll(Arrays.asList("No reply",
				"Nothing was heard. Hold the device closer and try again.")));
		// After the error the rows come back, just as after a reply.
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.SCROLL
				&& deli.scrollWrapper.getVisibility() == View.VISIBLE, 10000));
	}

	/** Weights add up per flavour and texture; the heaviest wins and a tie keeps the lower id. */
	@Test
	public void toneComesFromTheHeaviestFlavourAndTexture() {
		Deli deli = open(0);
		// flavours 3 and 5 tie at 4, textures 1 and 3 at 3
		assertEquals(Constants.AW_TONES[3 * 5 + 1], sandwichOf(deli, "white_bread", "salami", "swiss_cheese",
				"sliced_pickles", "ice_cream", "rye_bread"));
		// The deli button takes the screen back to the rows for a second sandwich.
		Start.tap(device, "deliButton");
		assertTrue(device.runUntil(() -> deli.stateMode == Deli.SCROLL, 5000));
		// one piece of flavour 9 (weight 5) outweighs three of flavour 3 (weights 2, 1, 0)
		assertEquals(Constants.AW_TONES[9 * 5 + 1], sandwichOf(deli, "white_bread", "smoked_salmon", "swiss_cheese",
				"lettuce", "sock", "rye_bread"));
	}

	/** Turns each row on to this piece, as its scrolling does, and drags a sandwich. */
	private int sandwichOf(Deli deli, String... pieces) {
		InfiniteHorizontalScrollDeli[] rows = rows(deli);
		for (int i = 0; i < rows.length; i++) {
			// Rotates row i until its first piece is the one named. A name absent from that row
			// would loop forever, so each of the six names must belong to its row.
			while (!rows[i].firstChild.getTag().equals("deliitem_" + pieces[i])) {
				rows[i].swapLeftToRight();
			}
		}
		makeSandwich(deli);
		return deli.comAirToSend;
	}

	@Test
	public void helpPagesByArrowsAndSwipes() {
		// DeliHelp is started directly, without the splash path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliHelp.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		DeliHelp h = (DeliHelp) device.start(intent);
		assertTrue(device.runUntil(() -> h.splashImage.getVisibility() == View.GONE, 5000));
		assertEquals("Deli", h.titleText.getText().toString());
		// Two arrow taps go from page 0 to 2 and a left fling goes to page 3, the last, where the
		// right arrow hides. A right fling and a left tap then return to page 1, where the left
		// arrow still shows.
		Start.tap(device, "rightArrowButton");
		Start.tap(device, "rightArrowButton");
		assertEquals(R.drawable.learnmore_deli_2, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		assertEquals("Drag down to stack the six layers.", h.helpText.getText().toString());
		Start.fling(device, "helpArt", "left");
		assertEquals("Flick the sandwich up off the screen to serve it.", h.helpText.getText().toString());
		assertEquals(View.GONE, h.rightButton.getVisibility());
		Start.fling(device, "helpArt", "right");
		Start.tap(device, "leftArrowButton");
		assertEquals(R.drawable.learnmore_deli_1, shadowOf(h.image.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, h.leftButton.getVisibility());
	}

	@Test
	public void leavingBeforeTheFirstFocusClosesTheScreenCleanly() {
		SettingsTest.leaveBeforeFocus(device, Deli.class);
	}
}
