package com.eltelor.furby.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import toy.Toy;

/**
 * Does for the app what a phone does and Robolectric leaves to the host: starts the activities the
 * app starts and finishes those that call finish(), gives the shown window focus, creates the
 * surfaces of SurfaceViews, has a back camera, runs the main looper and the clock in step with real
 * time, and feeds the microphone (silence, or a peer such as the toy stand-in). No logic of the app
 * is here.
 */
public class Device {

	/** What hears the files the app plays and speaks into the microphone. */
	public interface Peer {
		void hear(File played);

		int read(short[] buffer, int offset, int length);
	}

	static volatile Device current;

	private final Application application = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, Boolean> focused = new IdentityHashMap<Activity, Boolean>();
	private final Map<Dialog, Boolean> focusedDialogs = new IdentityHashMap<Dialog, Boolean>();
	/** Intents that leave the app (a browser link, a store link, a share), in order. */
	public final List<Intent> leftApp = new ArrayList<Intent>();
	/** Files the app played, in order. */
	public final List<File> played = new ArrayList<File>();
	private volatile Peer peer;
	/** Real pixels (GraphicsMode NATIVE): the host draws frames as a phone does, so view animations run. */
	private final boolean drawsFrames = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
	private Bitmap frame;
	private long lastFrame;
	/** How far the clock ran ahead of real time within run(). */
	private long ahead;

	public Device() {
		current = this;
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Velocity trackers pooled by an earlier test hold touches from that test's clock: take them
		// out of the pool, so that gestures start with new ones.
		for (int i = 0; i < 4; i++) {
			VelocityTracker.obtain();
		}
		ShadowView.setUseRealViewAnimations(drawsFrames);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int length, boolean blocking) {
				Peer p = peer;
				return p != null ? p.read(data, offset, length) : silence(data, offset, length);
			}
		});
	}

	public void setPeer(Peer peer) {
		this.peer = peer;
	}

	/** Puts the toy stand-in with this personality (900-911) by the phone: it hears and answers. */
	public void toy(String personality) {
		setPeer(new Toy(Integer.parseInt(personality.trim())));
	}

	/** The toy stand-in says this code. */
	public void say(String code) {
		Peer p = peer;
		if (!(p instanceof Toy)) {
			throw new IllegalStateException("say " + code + ": no toy by the phone (a toy line comes first)");
		}
		((Toy) p).say(Integer.parseInt(code.trim()));
	}

	/** Starts the app with the launcher intent of its main activity. */
	public Activity launch(Class<? extends Activity> main) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(application, main));
		return start(intent);
	}

	/** Starts an activity of the app with this intent, as another screen of the app would. */
	public Activity start(Intent intent) {
		open(intent);
		run(0);
		return top();
	}

	/** The activity in front, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms of real time, with the main looper and the clock in step. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		do {
			long now = System.currentTimeMillis();
			// Robolectric's Choreographer moves the clock on to its next frame whenever a view asks
			// for one (each drawn frame of a running animation): time it ran ahead is not idled again.
			long idle = drawsFrames ? Math.max(0, now - last - ahead) : now - last;
			ahead -= now - last - idle;
			long before = android.os.SystemClock.uptimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idle));
			last = now;
			step();
			if (drawsFrames) {
				ahead += android.os.SystemClock.uptimeMillis() - before - idle;
			}
			if (now >= end) {
				break;
			}
			try {
				Thread.sleep(Math.min(10, end - now));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (true);
	}

	/** Runs until the condition holds or ms of real time pass; returns whether it holds. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			run(20);
		}
		return true;
	}

	/** Presses the back key on the activity in front. */
	public void back() {
		Activity a = top();
		if (a != null) {
			a.onBackPressed();
			run(0);
		}
	}

	/** The home key, then the app brought back: the activity in front pauses and stops, then comes back. */
	public void homeAndReturn() {
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		c.pause();
		dropSurfaces(c.get().getWindow().getDecorView());
		c.stop();
		run(500);
		c.restart().resume();
		run(0);
	}

	/** The last frame posted on a SurfaceView's surface, or null. */
	public static Bitmap frameOf(SurfaceView view) {
		HostSurfaceView shadow = Shadow.extract(view);
		return shadow.frame();
	}

	void played(File file) {
		synchronized (played) {
			played.add(file);
		}
		Peer p = peer;
		if (p != null) {
			p.hear(file);
		}
	}

	private void step() {
		Intent next;
		while ((next = shadowOf(application).getNextStartedActivity()) != null) {
			open(next);
		}
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(stack)) {
			if (c.get().isFinishing()) {
				boolean wasTop = c.get() == top();
				if (wasTop) {
					c.pause();
				}
				dropSurfaces(c.get().getWindow().getDecorView());
				c.stop().destroy();
				stack.remove(c);
				focused.remove(c.get());
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		Activity a = top();
		if (a == null) {
			return;
		}
		View decor = a.getWindow().getDecorView();
		// As on a phone, a shown window's surfaces exist before it gets focus.
		surfaces(decor);
		if (decor.getWidth() > 0 && focused.put(a, Boolean.TRUE) == null) {
			stack.get(stack.size() - 1).windowFocusChanged(true);
		}
		// A dialog's window gets focus when it is shown, as on a phone.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View dialogDecor = d.getWindow().getDecorView();
			if (d.isShowing() && dialogDecor.getWidth() > 0 && dialogDecor.getViewRootImpl() != null
					&& focusedDialogs.put(d, Boolean.TRUE) == null) {
				((ShadowViewRootImpl) Shadow.extract(dialogDecor.getViewRootImpl())).callWindowFocusChanged(true);
			}
		}
		draw(decor);
	}

	/** Draws a frame of the window at most every 16 ms, at the clock's time, as the display does. */
	private void draw(View decor) {
		long now = android.os.SystemClock.uptimeMillis();
		if (!drawsFrames || decor.getWidth() <= 0 || decor.getHeight() <= 0 || now - lastFrame < 16) {
			return;
		}
		lastFrame = now;
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
			frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		}
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", now);
		decor.draw(new android.graphics.Canvas(frame));
	}

	private void open(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(application.getPackageName())) {
			leftApp.add(intent);
			System.out.println("[device] leaves the app: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + component, e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		if (below != null) {
			dropSurfaces(below.get().getWindow().getDecorView());
			below.stop();
		}
		System.out.println("[device] started " + type.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
	}

	private void dropSurfaces(View view) {
		surfaces(view, false);
	}

	private void surfaces(View view) {
		surfaces(view, true);
	}

	private void surfaces(View view, boolean mayShow) {
		if (view instanceof SurfaceView) {
			HostSurfaceView surface = Shadow.extract(view);
			boolean shown = mayShow && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
			if (shown && !surface.created()) {
				surface.create(view.getWidth(), view.getHeight());
			} else if (!shown && surface.created()) {
				surface.destroy();
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				surfaces(group.getChildAt(i), mayShow);
			}
		}
	}

	private static int silence(short[] data, int offset, int length) {
		try {
			Thread.sleep(length * 1000L / 44100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Arrays.fill(data, offset, offset + length, (short) 0);
		return length;
	}
}
