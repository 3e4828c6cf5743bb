package com.eltelor.furby.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import toy.Toy;
import tortenia.com.GPLib.ComAirWrapper;

@RunWith(RobolectricTestRunner.class)
public class ComManagerTest {
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			if (m.what != 2)
				synchronized (got) {
					got.add(Message.obtain(m));
				}
		}
	};
	private ComManager com;

	/** the sound file each player plays goes to hear (what the host's Device does), the microphone reads mic */
	private void device(final java.util.function.Consumer<File> hear, final Toy mic) {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			File f = new File(path(ds));
			hear.accept(f);
			return new MediaInfo((int) (f.length() * 1000 / 88200), 0);
		});
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int off, int len, boolean blocking) {
				return mic.read(data, off, len);
			}
		});
	}

	private static String path(DataSource ds) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			return (String) f.get(ds);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private ComManager start() {
		Activity a = Robolectric.setupActivity(Activity.class);
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		com = new ComManager(handler, am, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
		com.start();
		return com;
	}

	/** runs the main looper in real time until a message comes or 8 s pass */
	private Message next() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (got) {
				if (!got.isEmpty())
					return got.remove(0);
			}
			Thread.sleep(20);
		}
		return null;
	}

	@After
	public void stop() {
		if (com != null)
			com.stop();
	}

	@Test
	public void toyHearsTheCodeSentAndItsAnswerReachesTheHandler() throws Exception {
		final Toy toy = new Toy(903);
		device(toy::hear, toy);
		start().sendComAirCmd(820);
		Message m = next();
		assertEquals(1, m.what);
		assertEquals(903, m.arg1);
		assertEquals(List.of(820), toy.heard());
	}

	@Test
	public void aPairWhoseFirstValueIsAbove31GivesMinus2() throws Exception {
		Toy toy = new Toy(903);
		device(toy::hear, toy);
		start();
		toy.say(33 * 32 + 8);
		assertEquals(-2, next().arg1);
	}

	@Test
	public void aValueOutOfRangeGivesTheOneByteErrorAndPlaysNothing() {
		ShadowLog.clear();
		ComAirWrapper w = new ComAirWrapper(handler);
		w.PlayComAirCmd(64, 1f);
		assertNull(w.player);
		assertTrue(ShadowLog.getLogsForTag("ComAirWrapper : Encode Error").get(0).msg.endsWith("err =10"));
	}
}
