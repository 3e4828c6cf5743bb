package com.eltelor.furby;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltelor.furby.host.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import notes.NoteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches FurbyLauncher as the phone's launcher does, then runs the steps file named by
 * -Dsteps=FILE (on a phone set to -Dlocale=TAG, e.g. fr-FR, if given), one action a line, and after each step prints the activity in front and the texts on
 * screen. Actions: tap NAME (a view's id name or its shown text), fling NAME up|down|left|right,
 * drag NAME DX DY (or drag X,Y DX DY from that pixel), back, launch (the app's icon tapped again), wait MS, shot NAME (PNG under target/shots/), toy PERSONALITY, say CODE.
 * Blank lines and lines starting with # are skipped. Touches are real MotionEvents dispatched
 * through the window, so the app's own listeners and gesture detectors see them as on a phone.
 * Tests use the same actions through {@link #step(Device, String)}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		String steps = System.getProperty("steps");
		String locale = System.getProperty("locale");
		if (locale != null) {
			language(locale);
		}
		// the message server's stand-in, when the run gives its line (-Dnotes=LINE, -Dnotes.fr=LINE)
		NoteServer.fromProperties();
		Device device = new Device();
		device.launch(FurbyLauncher.class);
		device.run(500);
		System.out.println(screen(device));
		if (steps == null) {
			return;
		}
		for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			step(device, line);
			System.out.println(screen(device));
		}
	}

	/** Sets the phone's language and country, e.g. fr-FR, before the app starts. */
	public static void language(String tag) {
		Locale locale = Locale.forLanguageTag(tag);
		RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
		Locale.setDefault(locale);
	}

	/** Runs one line of a steps file. */
	public static void step(Device device, String line) {
		String[] w = line.trim().split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "tap":
			tap(device, rest);
			break;
		case "fling": {
			int cut = rest.lastIndexOf(' ');
			fling(device, rest.substring(0, cut), rest.substring(cut + 1));
			break;
		}
		case "drag": {
			String[] a = rest.split("\\s+");
			drag(device, a[0], Integer.parseInt(a[1]), Integer.parseInt(a[2]));
			break;
		}
		case "launch":
			device.launch(FurbyLauncher.class);
			device.run(300);
			break;
		case "back":
			device.back();
			device.run(300);
			break;
		case "wait":
			device.run(Long.parseLong(rest));
			break;
		case "shot":
			shot(device, rest);
			break;
		case "toy":
			device.toy(rest);
			break;
		case "say":
			device.say(rest);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** A finger taps the view: down and up at its middle; NAME X,Y taps that pixel of the window. */
	public static void tap(Device device, String name) {
		gesture(device, name, 0, 0, 1, 80);
	}

	/** A quick swipe from the view's middle a third of the screen in that direction. */
	public static void fling(Device device, String name, String direction) {
		View v = ready(device, name);
		float[] at = middle(v);
		int d = v.getRootView().getHeight() / 3;
		float dx = direction.equals("left") ? -d : direction.equals("right") ? d : 0;
		float dy = direction.equals("up") ? -d : direction.equals("down") ? d : 0;
		if (dx == 0 && dy == 0) {
			throw new IllegalArgumentException("fling direction up|down|left|right: " + direction);
		}
		touch(device, v, at[0], at[1], at[0] + dx, at[1] + dy, 6, 120);
		device.run(300);
	}

	/** A slow move of the finger from the view's middle by dx, dy pixels; NAME X,Y starts at that pixel of the window. */
	public static void drag(Device device, String name, int dx, int dy) {
		gesture(device, name, dx, dy, 20, 800);
	}

	/** Down at the view's middle (or at pixel X,Y of the window), moves by dx, dy over ms, then up. */
	private static void gesture(Device device, String name, int dx, int dy, int moves, long ms) {
		View v;
		float[] at;
		if (name.matches("\\d+,\\d+")) {
			v = roots(device).get(0);
			at = new float[] { Integer.parseInt(name.split(",")[0]), Integer.parseInt(name.split(",")[1]) };
		} else {
			v = ready(device, name);
			at = middle(v);
		}
		touch(device, v, at[0], at[1], at[0] + dx, at[1] + dy, moves, ms);
		device.run(300);
	}

	/** Saves a PNG of the screen (the window and any dialogs over it) as target/shots/NAME.png. */
	public static File shot(Device device, String name) {
		List<View> roots = roots(device);
		View base = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			root.draw(canvas);
		}
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("[start] shot " + file.getAbsolutePath());
		return file;
	}

	/** The activity in front and the texts shown on screen, one line; "[screen] none" when the app was left. */
	public static String screen(Device device) {
		Activity a = device.top();
		// a back on the last screen leaves the app: nothing is in front until the next launch
		return a == null ? "[screen] none" : "[screen] " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts(device));
	}

	/** The texts shown on screen, the window's first and then any dialog's. */
	public static List<String> texts(Device device) {
		List<String> texts = new ArrayList<String>();
		for (View root : roots(device)) {
			texts(root, texts);
		}
		return texts;
	}

	/** The shown view with this id name (or number) or this text, in the topmost window that has one. */
	public static View find(Device device, String name) {
		List<View> roots = roots(device);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			// a number is an id the code gives a view it makes (setId), such as BoomPopup's buttons
			int id = name.matches("\\d+") ? Integer.parseInt(name)
					: root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
			View v = id != 0 ? root.findViewById(id) : null;
			if (v == null || !v.isShown()) {
				v = withText(root, name);
			}
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view '" + name + "' on " + screen(device));
	}

	private static List<View> roots(Device device) {
		List<View> roots = new ArrayList<View>();
		Activity a = device.top();
		if (a == null) {
			throw new AssertionError("no activity in front");
		}
		roots.add(a.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		return roots;
	}

	private static void texts(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), texts);
			}
		}
	}

	private static View withText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		return null;
	}

	/** Waits, as a person does, up to 10 s for the view to be shown, laid out and in sight; then finds it. */
	static View ready(Device device, String name) {
		device.runUntil(() -> {
			try {
				View v = find(device, name);
				middle(v);
				return !v.isLayoutRequested();
			} catch (AssertionError e) {
				return false;
			}
		}, 10000);
		return find(device, name);
	}

	/** The view's middle in its window's coordinates; it must be in sight (scrolled into view). */
	private static float[] middle(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float[] middle = { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
		Rect seen = new Rect();
		if (!v.getGlobalVisibleRect(seen) || !seen.contains((int) middle[0], (int) middle[1])) {
			throw new AssertionError("out of sight (scroll it into view first): " + v);
		}
		return middle;
	}

	/** Down at (x0, y0), moves in steps to (x1, y1) over ms, then up; through the window's root. */
	private static void touch(Device device, View v, float x0, float y0, float x1, float y1, int moves, long ms) {
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		send(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The events carry the finger's own times, and the clock moves on by just those steps, so
		// a busy machine neither slows the gesture nor turns it into a long press.
		long step = ms / (moves + 1);
		for (int i = 1; i <= moves; i++) {
			between(device, step);
			float f = i / (float) moves;
			send(root, MotionEvent.obtain(down, down + i * step, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
		}
		between(device, step);
		send(root, MotionEvent.obtain(down, down + (moves + 1) * step, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The time between two events of a gesture: ms of real time, and of the app's clock. */
	private static void between(Device device, long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		device.run(0);
	}

	private static void send(View root, MotionEvent e) {
		root.dispatchTouchEvent(e);
		e.recycle();
	}
}
