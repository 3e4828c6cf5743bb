/*
 * Runs a recording screen for the toy. It shows a back-camera preview on a SurfaceView, sends a
 * ComAir command for each action button pressed, and records, plays, shares or keeps a film.
 * onCreate builds the views, buttons and localized labels and starts a HandlerThread for the
 * ComAir listener. The ComManager is built only on the first window focus, so action taps before
 * then send nothing. The camera lives from surfaceCreated to surfaceDestroyed; startRecording
 * lends it to a MediaRecorder and stopRecording takes it back, while the recording flag and the
 * film field gate play and share.
 */
package com.eltelor.furby;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltelor.furby.com.ComManager;
import com.eltelor.furby.com.LoggingComAirHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Video Activity: films the toy with the back camera while the action buttons make it act, plays
 * the last film back, and shares or keeps it.
 */
public class Video extends MasterActivity implements SurfaceHolder.Callback {

	public static final String TAG = Video.class.getSimpleName();

	/* ComAir Furby command codes, the ones Sleep lists under the same names */
	final int BURP_MSG 			= 864;
	final int SILLY_MSG			= 869;
	final int CAFFEINE_MSG 		= 889;
	final int LAUGH_MSG	 		= 883;
	final int LOW_VOICE_MSG 	= 830;
	final int HIGH_VOICE_MSG 	= 832;
	final int COLD_MSG 			= 882;
	final int HOT_MSG 			= 887;
	final int SINGLE_SONG_MSG 	= 868;
	final int GROUP_SONG_MSG 	= 721;
	final int VOMIT_MSG			= 880;
	final int ZZZ_MSG			= 862;
	final int FART_MSG			= 865;
	final int PURR_MSG			= 866;
	final int SNEEZE_MSG		= 867;

	/**
	 * Parallel tables: the button at each index sends the command at the same index and shows the
	 * images at the same index.
	 */
	final int[] actionButtonIds = { R.id.burpButton, R.id.sillyButton, R.id.caffeineButton, R.id.laughButton,
			R.id.lowVoiceButton, R.id.highVoiceButton, R.id.coldButton, R.id.hotButton, R.id.singleSongButton,
			R.id.groupSongButton, R.id.vomitButton, R.id.zzzButton, R.id.fartButton, R.id.purrButton,
			R.id.sneezeButton };
	/**
	 * All four tables must hold the same number of entries in the same order. onCreate and
	 * commandFor loop to actionButtonIds.length and read the others at that index, so a shorter
	 * table throws ArrayIndexOutOfBoundsException and a reordered one sends the wrong command or
	 * shows the wrong image. GROUP_SONG_MSG sits at index 9 and is the one entry that commandFor
	 * varies.
	 */
	final int[] actionCommands = { BURP_MSG, SILLY_MSG, CAFFEINE_MSG, LAUGH_MSG, LOW_VOICE_MSG, HIGH_VOICE_MSG,
			COLD_MSG, HOT_MSG, SINGLE_SONG_MSG, GROUP_SONG_MSG, VOMIT_MSG, ZZZ_MSG, FART_MSG, PURR_MSG, SNEEZE_MSG };
	final int[] actionImages = { R.drawable.video_action_btn_0, R.drawable.video_action_btn_1,
			R.drawable.video_action_btn_2, R.drawable.video_action_btn_3, R.drawable.video_action_btn_4,
			R.drawable.video_action_btn_5, R.drawable.video_action_btn_6, R.drawable.video_action_btn_7,
			R.drawable.video_action_btn_8, R.drawable.video_action_btn_9, R.drawable.video_action_btn_10,
			R.drawable.video_action_btn_11, R.drawable.video_action_btn_12, R.drawable.video_action_btn_13,
			R.drawable.video_action_btn_14 };
	final int[] actionImagesOn = { R.drawable.video_action_btn_0_on, R.drawable.video_action_btn_1_on,
			R.drawable.video_action_btn_2_on, R.drawable.video_action_btn_3_on, R.drawable.video_action_btn_4_on,
			R.drawable.video_action_btn_5_on, R.drawable.video_action_btn_6_on, R.drawable.video_action_btn_7_on,
			R.drawable.video_action_btn_8_on, R.drawable.video_action_btn_9_on, R.drawable.video_action_btn_10_on,
			R.drawable.video_action_btn_11_on, R.drawable.video_action_btn_12_on, R.drawable.video_action_btn_13_on,
			R.drawable.video_action_btn_14_on };

	/** the video_* label arrays, indexed by the stored language */
	final int[] videoArrays = { R.array.video_en, R.array.video_fr, R.array.video_cn, R.array.video_ja,
			R.array.video_es, R.array.video_de, R.array.video_nl, R.array.video_ru, R.array.video_ko,
			R.array.video_da, R.array.video_fi, R.array.video_nb, R.array.video_sv, R.array.video_pl,
			R.array.video_tr, R.array.video_pt, R.array.video_it };

	RelativeLayout viewGroupVideo;
	SurfaceView videoView;
	VideoView videoFramePlay;
	RelativeLayout videoPlayWrapper;
	RelativeLayout shareWrapper;
	RelativeLayout videoTutorialWrapper;
	RelativeLayout videoTutorialBgWrapper;
	ImageButton recordButton;
	/**
	 * True until the first window focus; onWindowFocusChanged clears it so the ComManager is built
	 * once.
	 */
	boolean firstTime;

	/**
	 * Held between surfaceCreated and surfaceDestroyed, and null before and after. It also stays
	 * null if Camera.open threw, and startRecording does nothing while it is null.
	 */
	Camera camera;
	/**
	 * Set only by startRecording, and reset to null by its failure path and by stopRecording.
	 */
	MediaRecorder recorder;
	/**
	 * Set true only after recorder.start succeeds. Play and share are refused while it is true,
	 * and surfaceDestroyed uses it to stop a running recording before the camera goes.
	 */
	boolean recording = false;
	/** the last film recorded, or null */
	File film;

	/*ComAir vars*/
	private HandlerThread comAirListenerThread;
	/**
	 * Built on comAirListenerThread's looper in onCreate, so the messages it receives are handled
	 * on that thread rather than the main one; it is handed to the ComManager.
	 */
	private LoggingComAirHandler comAirListenerHandler;
	/**
	 * Null until the first focus and again after onDestroy; each use checks for null.
	 */
	private ComManager comMgr;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to be called before any content is set, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.master_layout);

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Analytics.setActivityMode(5);

		// Inflated with contentArea as parent for its layout params but not attached, so the next
		// line adds it exactly once; attaching here as well would make addView throw.
		viewGroupVideo = (RelativeLayout)getLayoutInflater().inflate(R.layout.video_layout, contentArea, false);
		contentArea.addView(viewGroupVideo);
		scrollMenu.setVisibility(View.INVISIBLE);

		// Change Video button to glow
		StateListDrawable selectedButton = new StateListDrawable();
		// An empty state set matches every state, so the glow image shows whether or not the
		// button is pressed.
		selectedButton.addState(new int[] {}, getResources().getDrawable(R.drawable.global_btn_6_glow));
		videoButton.setImageDrawable(selectedButton);

		localizedText = new HashMap<String, String>();
		loadLocalizedText(getLanguage());

		videoView = (SurfaceView)findViewById(R.id.videoView);
		// Registering this activity as the callback is what drives surfaceCreated and
		// surfaceDestroyed, and so the camera's whole life.
		videoView.getHolder().addCallback(this);
		// Camera preview surfaces need the push-buffers type on older Android versions; newer ones
		// set it themselves and ignore this call.
		videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoFramePlay = (VideoView)findViewById(R.id.videoFramePlay);
		videoPlayWrapper = (RelativeLayout)findViewById(R.id.videoPlayWrapper);
		shareWrapper = (RelativeLayout)findViewById(R.id.shareWrapper);
		videoTutorialWrapper = (RelativeLayout)findViewById(R.id.videoTutorialWrapper);
		videoTutorialBgWrapper = (RelativeLayout)findViewById(R.id.videoTutorialBgWrapper);
		recordButton = (ImageButton)findViewById(R.id.recordButton);

		// One listener serves every action button; commandFor tells them apart by view id.
		View.OnClickListener actionListener = new View.OnClickListener() {
			public void onClick(View v) {
				onActionClicked(v);
			}
		};
		for (int i = 0; i < actionButtonIds.length; i++) {
			ImageButton button = (ImageButton)findViewById(actionButtonIds[i]);
			// Button i gets its images from index i of the two image tables, with the pressed one
			// taken from actionImagesOn.
			button.setImageDrawable(pressable(actionImages[i], actionImagesOn[i]));
			button.setOnClickListener(actionListener);
		}
		((ImageButton)findViewById(R.id.playButton)).setImageDrawable(pressable(R.drawable.video_play_btn, R.drawable.video_play_btn_on));
		((ImageButton)findViewById(R.id.shareButton)).setImageDrawable(pressable(R.drawable.video_share_btn, R.drawable.video_share_btn_on));
		((ImageButton)findViewById(R.id.backButton)).setImageDrawable(pressable(R.drawable.video_back_btn, R.drawable.video_back_btn_on));
		// The record button gets a plain image rather than a pressable one because startRecording
		// and stopRecording swap it to show whether a film is being made.
		recordButton.setImageResource(R.drawable.video_record_btn);

		((TextView)findViewById(R.id.actionTutorial)).setText(localizedText.get("VIDEO_ACTIONBTN"));
		((TextView)findViewById(R.id.recordTutorial)).setText(localizedText.get("VIDEO_RECORD"));
		((TextView)findViewById(R.id.playTutorial)).setText(localizedText.get("VIDEO_PLAY"));
		((TextView)findViewById(R.id.shareTutorial)).setText(localizedText.get("VIDEO_SHARE"));
		((TextView)findViewById(R.id.exitTutorial)).setText(localizedText.get("VIDEO_EXIT"));

		// The tutorial shows on the first visit only.
		SharedPreferences settings = getSharedPreferences("global", MODE_PRIVATE);
		// The default true makes a missing key count as a first visit. The flag is written false
		// at once with commit, so the tutorial does not return even if this visit ends early.
		if (settings.getBoolean("firstRunVideo", true)) {
			videoTutorialBgWrapper.setVisibility(View.VISIBLE);
			videoTutorialWrapper.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("firstRunVideo", false);
			editor.commit();
		}

		splashImage = (ImageView)findViewById(R.id.splashImageVideo);
		progressCircle = (ProgressBar)findViewById(R.id.progressCircleVideo);
		splashImage.setBackgroundResource(R.drawable.loading_8);
		// isLoaded stays false until onWindowFocusChanged sets it after starting the ComManager.
		isLoaded = false;
		firstTime = true;
		new SplashTimer().execute();

		// The thread must be started before getLooper, which returns null for a thread that is not
		// running.
		comAirListenerThread = new HandlerThread("comAirListener");
		comAirListenerThread.start();
		comAirListenerHandler = new LoggingComAirHandler(comAirListenerThread.getLooper());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus gain. The screen only sends, so the decoder stays off.
		if (firstTime) {
			firstTime = false;
			comMgr = new ComManager(comAirListenerHandler, audioManager, maxAlarmVolume);
			comMgr.disableRecordMode(true);
			comMgr.start();
			// isLoaded turns true only once the ComManager has started.
			isLoaded = true;
		}
	}

	/**
	 * The pressed state must be added first. A StateListDrawable uses the first entry whose states
	 * match, and the empty set matches every state, so in the other order the pressed image would
	 * never show.
	 */
	private StateListDrawable pressable(int image, int imageOn) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(imageOn));
		d.addState(new int[] {}, getResources().getDrawable(image));
		return d;
	}

	/** the command the action button with this id sends: group song picks 721 to 724 at random */
	int commandFor(int buttonId) {
		// Linear search over the button ids. A view id not in the table returns -1, which
		// onActionClicked drops.
		for (int i = 0; i < actionButtonIds.length; i++) {
			if (actionButtonIds[i] == buttonId) {
				int action = actionCommands[i];
				if (action == GROUP_SONG_MSG) {
					// Math.random() * 3 lies in [0, 3) and rounding gives 0 to 3. For example, 0.4
					// gives round(1.2) = 1, so 722 is sent.
					action += (int) Math.round(Math.random() * 3);
				}
				return action;
			}
		}
		return -1;
	}

	public void onActionClicked(View v) {
		int action = commandFor(v.getId());
		Log.d(TAG, "action: " + action);
		SoundPlayer.play(SoundPlayer.videoButton);
		// A tap before the first focus finds comMgr null and only plays the button sound.
		if (comMgr != null && action != -1) {
			comMgr.sendComAirCmd(action);
		}
	}

	/* The camera preview lives as long as videoView's surface. */

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// An exception from any of these three calls is only logged. If open failed, camera
			// stays null and recording is refused; otherwise the camera is held without a running
			// preview.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "no camera preview: " + e);
		}
	}

	/**
	 * Size changes are ignored; the preview started in surfaceCreated keeps running.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is using the camera, so it is stopped and the camera relocked before the
		// camera is released.
		if (recording) {
			stopRecording();
		}
		if (camera != null) {
			// Reset to null so that startRecording refuses until a later surfaceCreated opens the
			// camera afresh.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void onRecordClicked(View v) {
		SoundPlayer.play(SoundPlayer.videoButton2x);
		// The one button toggles: the first tap starts a film and the next tap ends it.
		if (recording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	private void startRecording() {
		// Without a camera there is nothing to record, and film, recorder and the button stay as
		// they were.
		if (camera == null) {
			return;
		}
		// The result of mkdirs is not checked. If the folder cannot be made, prepare below throws
		// IOException and the catch cleans up.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		dir.mkdirs();
		// The millisecond clock gives each film its own name, of the form film_<millis>.mp4 in the
		// Movies folder.
		film = new File(dir, "film_" + System.currentTimeMillis() + ".mp4");
		// unlock lets MediaRecorder take the camera from this process and must come before
		// setCamera. lock in the catch below and in stopRecording takes the camera back.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then encoders and output
		// file, then prepare and start. Any other order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(film.getPath());
		// The recorder draws its preview onto the same surface the camera preview already uses.
		recorder.setPreviewDisplay(videoView.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
			// recording and the button image change only once start has succeeded.
			recording = true;
			recordButton.setImageResource(R.drawable.video_record_btn_on);
			Log.d(TAG, "recording to " + film);
		} catch (IOException e) {
			// On failure the recorder is released and the camera relocked, so recording stays
			// false and the camera is usable for preview again.
			Log.e(TAG, "cannot record: " + e);
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	private void stopRecording() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no data was captured; the output file is then unusable
			Log.e(TAG, "nothing recorded: " + e);
			// Clearing film makes play and share refuse until the next good recording.
			film.delete();
			film = null;
		}
		// Release and relock run on both paths, so the camera is back with this process for the
		// preview and the next recording.
		recorder.release();
		recorder = null;
		camera.lock();
		recording = false;
		recordButton.setImageResource(R.drawable.video_record_btn);
		// After a failed stop this logs null, because film was cleared above.
		Log.d(TAG, "recorded " + film);
	}

	public void onPlayClicked(View v) {
		SoundPlayer.play(SoundPlayer.videoButton2x);
		// There is nothing to play before the first good recording, and playing is refused while
		// one runs.
		if (film == null || recording) {
			return;
		}
		videoPlayWrapper.setVisibility(View.VISIBLE);
		// VideoView opens the file by path; the overlay stays until onExitPlayClicked stops
		// playback.
		videoFramePlay.setVideoPath(film.getPath());
		videoFramePlay.start();
	}

	public void onExitPlayClicked(View v) {
		SoundPlayer.play(SoundPlayer.click);
		// stopPlayback releases the player, and the next play sets the path again, so a film
		// always starts from its beginning.
		videoFramePlay.stopPlayback();
		videoPlayWrapper.setVisibility(View.GONE);
	}

	public void onShareClicked(View v) {
		SoundPlayer.play(SoundPlayer.videoButton2x);
		if (film == null || recording) {
			return;
		}
		// The same button opens and closes the share panel, and it only opens when there is a film
		// and no recording runs.
		shareWrapper.setVisibility(shareWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** hands the film to the apps that share videos */
	public void onYoutubeClicked(View v) {
		SoundPlayer.play(SoundPlayer.click);
		shareWrapper.setVisibility(View.GONE);
		// ACTION_SEND with type video/mp4 and the file as EXTRA_STREAM lets the chooser list every
		// app that accepts an mp4. A null title leaves the chooser with the system's default
		// title.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/mp4");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(film));
		startActivity(Intent.createChooser(share, null));
	}

	/** keeps the film: the media scanner adds it to the phone's videos */
	public void onSaveClicked(View v) {
		SoundPlayer.play(SoundPlayer.click);
		shareWrapper.setVisibility(View.GONE);
		// The scanner broadcast asks Android to index this file so that gallery apps list it; the
		// file itself already sits in the Movies folder.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(film)));
	}

	public void onTutorialClicked(View v) {
		// Hides both tutorial layers; they show again only on a visit where firstRunVideo reads
		// true.
		videoTutorialBgWrapper.setVisibility(View.GONE);
		videoTutorialWrapper.setVisibility(View.GONE);
	}

	public void onBackClicked(View v) {
		SoundPlayer.play(SoundPlayer.click);
		// Landing and the launcher read this flag to come back from video.
		SharedPreferences.Editor editor = getSharedPreferences("global", MODE_PRIVATE).edit();
		editor.putBoolean("fromVideo", true);
		// commit writes at once, before callIntent starts the launcher that reads the flag.
		editor.commit();
		callIntent(new Intent(this, FurbyLauncher.class));
	}

	@Override
	public void onDestroy() {
		// The ComManager is stopped before the thread its handler runs on quits, and quit drops
		// any messages still queued. comMgr is null here if the screen closed before its first
		// focus.
		if (comMgr != null) {
			comMgr.stop();
			comMgr = null;
		}
		if (comAirListenerThread != null) {
			comAirListenerThread.quit();
		}
		comAirListenerHandler = null;
		comAirListenerThread = null;
		super.onDestroy();
	}

	private void loadLocalizedText(int language) {
		// A language outside 0 to 16 falls back to English; for example, language 2 reads
		// video_cn.
		int array = language >= 0 && language < videoArrays.length ? videoArrays[language] : R.array.video_en;
		String[] tempArray = getResources().getStringArray(array);
		// Entries take the form "KEY|value".
		for (int i = 0; i < tempArray.length; i++) {
			// split takes a regular expression, so the bar is escaped; unescaped, it would split
			// between every character. Each entry needs a '|': text after a second bar is dropped,
			// and an entry without one throws ArrayIndexOutOfBoundsException. A repeated key keeps
			// its last value.
			String[] tempLine = tempArray[i].split("\\|");
			localizedText.put(tempLine[0], tempLine[1]);
		}
	}
}
