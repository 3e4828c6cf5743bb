/*
 * Runs ComManager against a Toy of personality 903. A main-looper Handler collects copies of each
 * message whose what is not 2, and next() waits up to 8 s for the first one. Each test calls
 * start() first; stop() in @After stops the manager.
 */
package com.eltelor.furby.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.eltelor.furby.host.Device;

import toy.Toy;
import tortenia.com.GPLib.ComAirWrapper;

@RunWith(RobolectricTestRunner.class)
public class ComManagerTest {
	private final List<Message> got = new ArrayList<Message>();
	/**
	 * The Looper recycles a Message after handleMessage, so a copy is kept.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			if (m.what != 2)
				synchronized (got) {
					got.add(Message.obtain(m));
				}
		}
	};
	private final Device device = new Device();
	private final Toy toy = new Toy(903);
	private ComManager com;

	private ComManager start() {
		device.setPeer(toy);
		Activity a = Robolectric.setupActivity(Activity.class);
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		com = new ComManager(handler, am, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		com.start();
		return com;
	}

	/** the first message the handler takes within 8 s of real time */
	private Message next() {
		assertTrue(device.runUntil(() -> {
			synchronized (got) {
				return !got.isEmpty();
			}
		}, 8000));
		return got.get(0);
	}

	@After
	public void stop() {
		if (com != null)
			com.stop();
	}

	@Test
	public void toyHearsTheCodeSentAndItsAnswerReachesTheHandler() {
		start().sendComAirCmd(820);
		Message m = next();
		assertEquals(1, m.what);
		assertEquals(903, m.arg1);
		assertEquals(List.of(820), toy.heard());
	}

	@Test
	public void aPairWhoseFirstValueIsAbove31GivesMinus2() {
		start();
		// 33 * 32 + 8 = 1064: the pair's first value is 33, which is above 31, so the handler gets
		// arg1 of -2.
		toy.say(33 * 32 + 8);
		assertEquals(-2, next().arg1);
	}

	@Test
	public void aValueOutOfRangeGivesTheOneByteErrorAndPlaysNothing() {
		ComAirWrapper w = new ComAirWrapper(handler);
		// Encoding 64 fails with error 10. It is logged under the tag "ComAirWrapper : Encode
		// Error", and player stays null.
		w.PlayComAirCmd(64, 1f);
		assertNull(w.player);
		assertTrue(ShadowLog.getLogsForTag("ComAirWrapper : Encode Error").get(0).msg.endsWith("err =10"));
	}
}
