/*
 * Keeps one process-wide SoundPool and AudioManager in static fields and plays short effects
 * through them by ID. initSounds must run first to create the pool and fetch the audio service.
 * loadDefaultSounds then loads each effect from the app's assets and stores the returned IDs in
 * the package-visible static ints that callers pass to play. play and playLooped scale volume to
 * the current music-stream level. killSoundPlayer releases the pool and clears the static state,
 * so initSounds must run again before any other call.
 */
package com.eltelor.furby;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * This is a singleton class for playing sounds.
 * Simply make calls like:
 * SoundPlayer.play(SoundPlayer.click);
 * 
 */
public class SoundPlayer {
	/**
	 * Each field holds the ID returned by SoundPool.load and stays 0 until loadDefaultSounds runs.
	 */
	static int click, tick, swoosh, slide, wobble, sandwich, pageFlip, pew, bell, beak,
	videoButton, videoButton2x;
	static int furbulatorNeedle = 0;
	/**
	 * A playback rate of 1.0 plays each sound at normal speed.
	 */
	private static float rate = 1.0f;
	private static AudioManager  mAudioManager; 
	private static SoundPlayer _instance;
	private static Context mContext;
	private static SoundPool mSoundPool;

	private SoundPlayer() {
	}

	/**
	 * The instance carries no state of its own; every field and every other method is static.
	 */
	public static synchronized SoundPlayer getInstance() {
		if (_instance == null) {
			_instance = new SoundPlayer();
			Logger.log("SoundPlayer", "instance was null, creating new instance");
		}
		return _instance;
	}

	public static void initSounds(Context theContext) {
		mContext = theContext;	
		// Up to 50 streams can play at once, all on the music stream.
		mSoundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static int load(AssetFileDescriptor afd) {
		// The value 1 is the load priority. The returned ID is what play and playLooped expect.
		// Loading is asynchronous, so a sound played immediately afterwards may not be ready yet.
		return mSoundPool.load(afd, 1);
	}

	/**
	 * If any asset fails to open, the IOException stops the loading there, and later IDs keep
	 * their previous values.
	 */
	public static void loadDefaultSounds() throws IOException {
		
		furbulatorNeedle = load(mContext.getAssets().openFd("mp3s/furbulator/SFX_Needle.mp3"));
		
		tick = load(mContext.getAssets().openFd("mp3s/global/modern_nav_rollover_09.mp3"));
		click = load(mContext.getAssets().openFd("mp3s/global/smooth_button_click25.mp3"));
		pageFlip = load(mContext.getAssets().openFd("mp3s/global/sfx_pageflip_02.mp3"));
		
		sandwich = load(mContext.getAssets().openFd("mp3s/sandwich/sfx_sandwich_01.mp3"));
		slide = load(mContext.getAssets().openFd("mp3s/sandwich/slide_07.mp3"));
		swoosh = load(mContext.getAssets().openFd("mp3s/sandwich/swoosh02.mp3"));
		
		pew = load(mContext.getAssets().openFd("mp3s/settings/pew_pew_lei.mp3"));
		
		bell = load(mContext.getAssets().openFd("mp3s/translator/badbell.mp3"));
		beak = load(mContext.getAssets().openFd("mp3s/translator/sfx_beakopen_02.mp3"));
		wobble = load(mContext.getAssets().openFd("mp3s/translator/sfx_translatorsync_02_loop_demo.mp3"));
		
		videoButton = load(mContext.getAssets().openFd("mp3s/video/videoButton.mp3"));
		videoButton2x = load(mContext.getAssets().openFd("mp3s/video/videoButton2x.mp3"));

		Log.i("soundpool", "wobble id in sound pool is: "+wobble);
	}

	public static int play(int sound_id) {
		float curVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the stream's current level divided by its maximum. For example, 9 of 15 gives
		// 0.6, which is applied to both the left and right channels.
		curVolume = curVolume / maxVolume;
		Logger.log("soundplayer", "volume is: " + curVolume);
		// Priority 1 with loop 0 plays the sound once. The return value is a stream ID, 0 on
		// failure, which differs from the load ID and is what stop takes.
		int soundIDToReturn = mSoundPool.play(sound_id, curVolume, curVolume, 1, 0, rate);
		Logger.log("soundplayer", "sound ID to play is: " + sound_id + " and returned sound ID is: " + soundIDToReturn);
		return soundIDToReturn;
	}

	public static int playLooped(int sound_id) {
		float curVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float)mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = curVolume / maxVolume;
		Logger.log("soundplayer", "volume is: " + curVolume);
		// A loop value of -1 repeats the sound until it is stopped, so the caller must keep the
		// returned stream ID to pass to stop.
		int soundIDToReturn = mSoundPool.play(sound_id, curVolume, curVolume, 1, -1, rate);
		Log.e("soundplayer", "playing looped sound id: " + soundIDToReturn);
		return soundIDToReturn;
	}
	
	public static void stop(int sound_id) {
		// Expects a stream ID from play or playLooped, not a load ID.
		mSoundPool.stop(sound_id);
	}
	
	public static void killSoundPlayer() {
		// After the pool has been nulled, a repeated call returns here at once.
		if(mSoundPool==null) return;
		mSoundPool.autoPause();
		mSoundPool.release();
		mSoundPool = null;
		_instance = null;
		mContext = null;
		Logger.log("SoundPlayer","killSoundPlayer()");
	}

	public static SoundPool getSoundPool() {
		return mSoundPool;
	}
	
	public static void pause() {
		mSoundPool.autoPause();
	}
	
	public static void setVolumeForId(int id, int lev){
		// id is a stream ID. SoundPool volumes run from 0.0 to 1.0, so an int level of 0 mutes the
		// stream and 1 sets it to full volume.
		mSoundPool.setVolume(id, lev, lev);
	}
}
