/*
 * Starts Video directly with a Toy of personality 903 as the peer. The tests check the camera
 * preview, recording, playback, sharing, the first-visit tutorial, the back button and the code
 * each action button maps to. JUnit makes a new instance for each test, so each test gets its own
 * Device and Toy. sounds() sets up SoundPlayer before each test. open() waits up to 10 s for the
 * scroll menu that shows the splash is over.
 */
package com.eltelor.furby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.eltelor.furby.host.Device;
import com.eltelor.furby.host.HostVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;

import toy.Toy;

/** Video (issue 13), started as FurbyLauncher starts it, with the toy stand-in by the phone. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * The Device constructor adds a back-facing camera to ShadowCamera, so Video has a camera to
	 * open.
	 */
	Context app = RuntimeEnvironment.getApplication();
	Device device = new Device();
	Toy toy = new Toy(903);

	@Before
	public void sounds() {
		// the launcher's first start sets up the sounds every screen plays
		SoundPlayer.getInstance();
		SoundPlayer.initSounds(app);
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("global", Context.MODE_PRIVATE);
	}

	/** Video as FurbyLauncher starts it, its splash over */
	Video open() {
		device.setPeer(toy);
		device.start(new Intent(app, Video.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		assertTrue(device.runUntil(() -> device.top().findViewById(R.id.scrollMenu).getVisibility() == View.VISIBLE, 10000));
		return (Video) device.top();
	}

	static void tap(Video v, int id) {
		// performClick returns true only if a click listener ran, so each tap also asserts that
		// the button has one.
		assertTrue(v.findViewById(id).performClick());
	}

	static int visibility(Video v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/** records a film and stops */
	static MediaRecorder film(Video v) {
		// The recorder is read between the two taps because stopping sets v.recorder to null.
		tap(v, R.id.recordButton);
		MediaRecorder r = v.recorder;
		tap(v, R.id.recordButton);
		return r;
	}

	@Test
	public void previewShowsAndRecordStartsAndStopsAFilm() {
		Video v = open();
		assertTrue(shadowOf(v.camera).isPreviewing());
		// The preview is drawn on videoView's holder.
		assertEquals(v.videoView.getHolder(), shadowOf(v.camera).getPreviewDisplay());
		tap(v, R.id.recordButton);
		ShadowMediaRecorder recorder = shadowOf(v.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(v.film.getPath(), recorder.getOutputPath());
		tap(v, R.id.recordButton);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertNull(v.recorder);
	}

	@Test
	public void actionButtonsMakeTheToyAct() {
		Video v = open();
		tap(v, R.id.burpButton);
		assertTrue(device.runUntil(() -> toy.heard().contains(864), 5000));
		tap(v, R.id.groupSongButton);
		// The burp sent 864 first. The group song is a second code, anywhere from 721 to 724.
		assertTrue(device.runUntil(() -> toy.heard().size() == 2, 5000));
		int song = toy.heard().get(1);
		assertTrue(song + "", song >= 721 && song <= 724);
	}

	@Test
	public void playShowsTheLastFilmUntilExit() {
		Video v = open();
		film(v);
		tap(v, R.id.playButton);
		assertEquals(View.VISIBLE, visibility(v, R.id.videoPlayWrapper));
		// The VideoView's shadow is a HostVideoView, which exposes the path it was given.
		HostVideoView player = Shadow.extract(v.videoFramePlay);
		assertEquals(v.film.getPath(), player.videoPath());
		assertTrue(v.videoFramePlay.isPlaying());
		tap(v, R.id.exitPlayButton);
		assertEquals(View.GONE, visibility(v, R.id.videoPlayWrapper));
		assertFalse(v.videoFramePlay.isPlaying());
	}

	@Test
	public void shareHandsTheFilmToTheSystemOrKeepsIt() {
		Video v = open();
		film(v);
		tap(v, R.id.shareButton);
		assertEquals(View.VISIBLE, visibility(v, R.id.shareWrapper));
		tap(v, R.id.youtubeBtn);
		// run(0) lets Device open the chooser. Its component is null, so Device records it in
		// leftApp instead of starting it.
		device.run(0);
		Intent chooser = device.leftApp.get(device.leftApp.size() - 1);
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(v.film), share.getParcelableExtra(Intent.EXTRA_STREAM));
		tap(v, R.id.shareButton);
		tap(v, R.id.saveBtn);
		// Save broadcasts a media-scanner request for the film file and closes the share panel.
		Intent scan = shadowOf(v.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(v.film), scan.getData());
		assertEquals(View.GONE, visibility(v, R.id.shareWrapper));
	}

	@Test
	public void firstVisitShowsTheTutorialUntilTapped() {
		Video v = open();
		assertEquals(View.VISIBLE, visibility(v, R.id.videoTutorialWrapper));
		assertEquals("Record a clip.", ((TextView) v.findViewById(R.id.recordTutorial)).getText().toString());
		tap(v, R.id.videoTutorialWrapper);
		assertEquals(View.GONE, visibility(v, R.id.videoTutorialWrapper));
		assertEquals(View.GONE, visibility(v, R.id.videoTutorialBgWrapper));
		// The tap stores firstRunVideo as false in the "global" preferences, so the tutorial is
		// not shown again.
		assertFalse(prefs().getBoolean("firstRunVideo", true));
	}

	@Test
	public void backStoresFromVideoAndStartsTheLauncherWithNoBundle() {
		Video v = open();
		tap(v, R.id.backButton);
		assertTrue(prefs().getBoolean("fromVideo", false));
		// No run follows the tap, so the launcher intent is read from the shadow rather than from
		// Device's stack.
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(FurbyLauncher.class.getName(), next.getComponent().getClassName());
		assertNull(next.getBundleExtra("bundle"));
		assertTrue(v.isFinishing());
	}

	@Test
	public void eachActionButtonSendsSleepsCodeForIt() {
		Video v = open();
		int[] ids = { R.id.burpButton, R.id.sillyButton, R.id.caffeineButton, R.id.laughButton, R.id.lowVoiceButton,
				R.id.highVoiceButton, R.id.coldButton, R.id.hotButton, R.id.singleSongButton, R.id.vomitButton,
				R.id.zzzButton, R.id.fartButton, R.id.purrButton, R.id.sneezeButton };
		// codes[i] is the expected command for ids[i].
		int[] codes = { 864, 869, 889, 883, 830, 832, 882, 887, 868, 880, 862, 865, 866, 867 };
		for (int i = 0; i < ids.length; i++)
			assertEquals(codes[i], v.commandFor(ids[i]));
		// Twenty draws check that the random group-song code always stays between 721 and 724.
		for (int i = 0; i < 20; i++) {
			int song = v.commandFor(R.id.groupSongButton);
			assertTrue(song + "", song >= 721 && song <= 724);
		}
	}
}
