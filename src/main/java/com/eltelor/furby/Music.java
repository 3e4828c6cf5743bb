/*
 * Runs a screen with four instrument images, one in each corner of the screen. Tapping one moves
 * it, grows it and animates its parts while a chain of intro, song and cheer sounds plays, and a
 * timed command is sent through ComManager during the intro. Progress lives in the static
 * music_current_state. Click handlers move it from idle to selected; animation-end listeners and
 * the MediaPlayer completion listener advance it one step at a time; startMusicAnimation acts on
 * whatever state it finds. Delayed command work runs on a HandlerThread through
 * MusicWorkflowHandler. The back button, the global Music button and the lifecycle methods unwind
 * the sequence through onBackClicked and resetActivity, and the shuttingDown flag makes late
 * callbacks do nothing.
 */
package com.eltelor.furby;

import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltelor.furby.com.ComManager;
import com.eltelor.furby.com.LoggingComAirHandler;
import com.eltelor.furby.util.DeviceUtil;
import com.eltelor.furby.util.DisplayUtil;
import com.eltelor.furby.util.DisplayUtil.anchor_type;
import com.eltelor.furby.util.ImageGroup;
import com.eltelor.furby.util.ImgAsset;
import com.eltelor.furby.util.MyAnimation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Random;

/**
 * Several members used here are not declared in this class and come from MasterActivity:
 * deviceWidth, contentArea, splashImage, progressCircle, musicButton, scrollMenu, localizedText,
 * audioManager, maxAlarmVolume, screenSize and the debug, isLoaded and firstTime flags. The same
 * holds for unbindDrawables, getScreenSize and SplashTimer.
 */
public class Music extends MasterActivity {
  /**
   * Set by onBackClicked and cleared only by the end listeners of the translation, growth and
   * shrink animations. While it is true, managePartsAnimation ignores every request. The same
   * listeners then call resetActivity instead of moving on to the next animation step.
   */
  protected boolean backClicked = false;
  protected boolean shrinkOnly = false;

  public static final String TAG = Music.class.getSimpleName();

  /**
   * Read by the animation listeners and the MediaPlayer completion listener, and written by
   * onResume, onPause and onDestroy. It is volatile so that a write is visible to whichever thread
   * delivers a callback.
   */
  volatile boolean shuttingDown = false;

  /**
   * Created once, on the first window focus, and stopped and nulled in onDestroy.
   * MusicWorkflowHandler dereferences it on the workflow thread. onResume and onPause switch its
   * recording while holding its own monitor.
   */
  private ComManager comMgr;

  /**
   * Lead time in ms: startComProcess schedules MSG_STOP_QUIET this much earlier than the song
   * command.
   */
  private static final long BUFFER_BEFORE_CMD = 3500;

  static final boolean high_res = false;
  static final int BACKGROUND_IMAGE_WIDTH = 640;
  /**
   * Passed unchanged to every DisplayUtil.getImageLayoutParamWithRatio call and to every
   * MyAnimation built here, so all four instruments are laid out and animated with the same
   * factor.
   */
  static double background_ratio = 1.3125;
  static double wave_ratio = 0.22975206611570248;
  static double top_ratio = 0.34963325183374083;
  static double bottom_ratio = 0.7995642701525054;
  static double guitar_ratio = 3.2745098039215685;

  /**
   * Static, so it outlives a single activity instance. It stays null until the first instrument
   * tap, which is why onBackClicked checks for null. The switches in resetActivity, resetViewSize,
   * shrinkInPlace and managePartsAnimation all expect a non-null value.
   */
  public static instrumentTypes current_instrument_selected;

  /**
   * Home margins and size of each static instrument image, copied in onCreate from the layout
   * params DisplayUtil produced. resetViewSize and shrinkInPlace use the stored widths and heights
   * to bring a grown view back to its original size.
   */
  public float guitarX, guitarY, guitarW, guitarH;
  public float boomboxX, boomboxY, boomboxW, boomboxH;
  public float micX, micY, micW, micH;
  public float gramophoneX, gramophoneY, gramophoneW, gramophoneH;

  /**
   * workflowThread runs MusicWorkflowHandler for delayed command messages. comAirListenerThread
   * runs the LoggingComAirHandler that is handed to ComManager. Both threads are started in
   * onCreate and quit in onDestroy.
   */
  private HandlerThread workflowThread;
  private HandlerThread comAirListenerThread;
  private MusicWorkflowHandler workflowHandler;
  private Handler comAirListenerHandler;
  private Looper workflowLooper;
  private Looper comAirListenerLooper;

  /**
   * One ImageGroup per instrument holds its static image plus its layered part animations. Each
   * listener object is kept so that disableInstrumentClicks can detach it and later re-attach the
   * very same instance.
   */
  ImageGroup ampGroup;
  InstrumentOnClickListener ampListener;
  ImageGroup boomboxGroup;
  InstrumentOnClickListener boomboxListener;
  ImageGroup gramophoneGroup;
  InstrumentOnClickListener gramophoneListener;
  ImageGroup micGroup;
  InstrumentOnClickListener micListener;
  Button backButton;
  Interpolator interpolator;

  /**
   * Message codes for MusicWorkflowHandler. MSG_SEND_CMD carries its command in arg1.
   * MSG_START_QUIET re-posts itself every 2 s until MSG_STOP_QUIET removes the queued copy.
   */
  private static final int MSG_SEND_CMD = 1;
  private static final int MSG_PLAY_SONG = 2;
  private static final int MSG_START_QUIET = 3;
  private static final int MSG_STOP_QUIET = 4;

  /**
   * Keys into MUSIC_DURATION_MAP and MUSIC_CMD_MAP, passed to startComProcess by the click
   * handlers. They are separate from the view ids GUITAR_ID..BOOMBOX_ID and from the ordinals of
   * instrumentTypes.
   */
  private static final int MUSIC_BOOMBOX = 1;
  private static final int MUSIC_GRAMOPHONE = 2;
  private static final int MUSIC_MICROPHONE = 3;
  private static final int MUSIC_GUITAR = 4;
  /**
   * Per instrument, {intro length, command lead} in ms. For the guitar, {10697, 1020} places the
   * command at 10697 − 1020 = 9677 ms after the tap and the quiet stop at 9677 − 3500 = 6177 ms.
   * Each intro length equals that instrument's MUSIC_*_ANIMATION_LENGTH.
   */
  private static final SparseArray<long[]> MUSIC_DURATION_MAP;

  private static final long CHEER_DURATION = 7095L;

  static {
    MUSIC_DURATION_MAP = new SparseArray<long[]>();
    MUSIC_DURATION_MAP.put(MUSIC_BOOMBOX, new long[] { 10018, 1405 });
    MUSIC_DURATION_MAP.put(MUSIC_GRAMOPHONE, new long[] { 9287, 1335 });
    MUSIC_DURATION_MAP.put(MUSIC_GUITAR, new long[] { 10697, 1020 });
    MUSIC_DURATION_MAP.put(MUSIC_MICROPHONE, new long[] { 11585, 1380 });
  }

  /**
   * Command handed to comMgr.sendComAirCmd for each instrument. The same number appears in the
   * name of the song resource loadSounds gives that instrument; for example, 723 belongs to the
   * boombox, which plays magicgrpsong_723.
   */
  private static final SparseIntArray MUSIC_CMD_MAP;
  static {
    MUSIC_CMD_MAP = new SparseIntArray();
    MUSIC_CMD_MAP.put(MUSIC_BOOMBOX, 723);
    MUSIC_CMD_MAP.put(MUSIC_GRAMOPHONE, 722);
    MUSIC_CMD_MAP.put(MUSIC_GUITAR, 724);
    MUSIC_CMD_MAP.put(MUSIC_MICROPHONE, 721);
  }

  /**
   * Nine players, created and prepared asynchronously in loadSounds. Each intro is chained to its
   * song, and every song is chained to the one shared cheer player, so a single tap plays intro,
   * song and cheer back to back.
   */
  private MusicMediaPlayer mMediaPlayerBoomBoxSong;
  private MusicMediaPlayer mMediaPlayerGuitarSong;
  private MusicMediaPlayer mMediaPlayerGramophoneSong;
  private MusicMediaPlayer mMediaPlayerMicrophoneSong;
  private MusicMediaPlayer mMediaPlayerBoomBoxIntro;
  private MusicMediaPlayer mMediaPlayerGuitarIntro;
  private MusicMediaPlayer mMediaPlayerGramophoneIntro;
  private MusicMediaPlayer mMediaPlayerMicrophoneIntro;

  private MusicMediaPlayer mMediaPlayerCheers;

  /**
   * Static and shared by every instance, so onCreate resets it. The click handlers, the
   * animation-end listeners and soundCompletedListener each move it one step, and
   * startMusicAnimation reacts to the value it finds.
   */
  public static musicStateMachine music_current_state = musicStateMachine.MUSIC_INITIALIZED_STATE;

  /**
   * Wall-clock time in ms at which the current intro was started, set by each click handler right
   * after start(). The TYPE_INTRO branch of soundCompletedListener subtracts it from the time at
   * completion.
   */
  long startedIntroAt;

  /**
   * Initial single-frame layer for each amp part, handed to the ImageGroup in onCreate.
   * managePartsAnimation later supplies full frame sets for the same four layers, in the same
   * order: waves, top, bottom, guitar.
   */
  ImgAsset[] ampAnim = {
      new ImgAsset(R.drawable.furbyoke_amp_wave_0,
          (int) MUSIC_AMP_WAVES_X_POSITION, (int) MUSIC_AMP_WAVES_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_amp_top_0,
          (int) MUSIC_AMP_TOP_X_POSITION, (int) MUSIC_AMP_TOP_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_amp_bottom_0,
          (int) MUSIC_AMP_BOTTOM_X_POSITION, (int) MUSIC_AMP_BOTTOM_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_amp_guitar,
          (int) MUSIC_AMP_GUITAR_X_POSITION, (int) MUSIC_AMP_GUITAR_Y_POSITION) };

  /**
   * Cycle time of each amp layer in ms. These are collected into ampAnimDuration in the same order
   * as the layers in ampAnim.
   */
  final int MUSIC_AMP_WAVE_ANIMATION_DURATION = 1000;
  final int MUSIC_AMP_SONG_BEAT = 130;
  final int MUSIC_AMP_BOTTOM_ANIMATION_DURATION = 484;
  final int MUSIC_AMP_TOP_ANIMATION_DURATION = 1600;

  /**
   * Part offsets that are truncated to int when passed to ImgAsset, so 206.002 becomes 206.
   * ImageGroup receives BACKGROUND_IMAGE_WIDTH and deviceWidth together with these offsets.
   */
  static final double MUSIC_AMP_GUITAR_X_POSITION = 206.002;
  static final double MUSIC_AMP_GUITAR_Y_POSITION = 60.1475;
  static final double MUSIC_AMP_TOP_X_POSITION = 24.498;
  static final double MUSIC_AMP_TOP_Y_POSITION = 142.336;
  static final double MUSIC_AMP_BOTTOM_X_POSITION = 11.998;
  static final double MUSIC_AMP_BOTTOM_Y_POSITION = 208.697;
  static final double MUSIC_AMP_WAVES_X_POSITION = 8.75;
  static final double MUSIC_AMP_WAVES_Y_POSITION = 32.369;
  /**
   * Total time from the tap to the song for the guitar. onGuitarClick splits it into 4278 ms of
   * translation and 6419 ms of growth.
   */
  static final int MUSIC_AMP_ANIMATION_LENGTH = 10697;

  final int MUSIC_GRAMOPHONE_NOTES_ANIMATION_DURATION = 4000;
  /**
   * Integer arithmetic: 12 × 4000 = 48000, and 48000 / 30 = 1600 ms.
   */
  final int MUSIC_GRAMOPHONE_BASE_ANIMATION_DURATION = (12 * MUSIC_GRAMOPHONE_NOTES_ANIMATION_DURATION) / 30;
  final int MUSIC_GRAMOPHONE_SONG_BEAT = 115;
  final int MUSIC_GRAMOPHONE_HORN_ANIMATION_DURATION = 547;

  static final double MUSIC_GRAMOPHONE_NOTES_X_POSITION = 1.500;
  static final double MUSIC_GRAMOPHONE_NOTES_Y_POSITION = 7.500;
  static final double MUSIC_GRAMOPHONE_BASE_X_POSITION = 103.487;
  static final double MUSIC_GRAMOPHONE_BASE_Y_POSITION = 185.3765;
  static final double MUSIC_GRAMOPHONE_HORN_X_POSITION = 18.513;
  static final double MUSIC_GRAMOPHONE_HORN_Y_POSITION = 39.6865;
  /**
   * onGramoPhoneClick splits this into 3714 ms of translation (0.4 × 9287 = 3714.8, truncated) and
   * 9287 − 3714 = 5573 ms of growth.
   */
  static final int MUSIC_GRAMOPHONE_ANIMATION_LENGTH = 9287;

  final int MUSIC_SPARKLE_ANIMATION_DURATION = 500;
  final int MUSIC_MIC_SONG_BEAT = 120;
  /**
   * Held as a double; micAnimDuration casts it to 525 for the mic layer.
   */
  final double MUSIC_MIC_ANIMATION_DURATION = 525.0;

  final int MUSIC_RAY_ANIMATION_DURATION = 500;

  static final double MUSIC_MIC_RAY_X_POSITION = 27;
  static final double MUSIC_MIC_RAY_Y_POSITION = 100.2405;
  static final double MUSIC_MIC_X_POSITION = 33.445;
  static final double MUSIC_MIC_Y_POSITION = 60.3525;
  /**
   * Twelve sparkles, so MUSIC_MIC_SPARKLES_COORD holds 24 ints, with x at index 2i and y at index
   * 2i+1.
   */
  static final int MUSIC_MIC_NUM_SPARKLES = 12;
  static final int[] MUSIC_MIC_SPARKLES_COORD = new int[MUSIC_MIC_NUM_SPARKLES * 2];
  static {
    // Initialize the coordinates for the sparkles in the mic animation.
    MUSIC_MIC_SPARKLES_COORD[2] = (int) (MUSIC_MIC_RAY_X_POSITION + 38);
    // Each value is an offset from the ray position, truncated toward zero. Index 2 is (int)(27 +
    // 38) = 65 and index 3 is (int)(100.2405 − 57) = 43. Indices 0 and 1 are never assigned and
    // keep Java's default of 0.
    MUSIC_MIC_SPARKLES_COORD[3] = (int) (MUSIC_MIC_RAY_Y_POSITION - 57);
    MUSIC_MIC_SPARKLES_COORD[4] = (int) (MUSIC_MIC_RAY_X_POSITION + 63);
    MUSIC_MIC_SPARKLES_COORD[5] = (int) (MUSIC_MIC_RAY_Y_POSITION - 78);
    MUSIC_MIC_SPARKLES_COORD[6] = (int) (MUSIC_MIC_RAY_X_POSITION - 14);
    MUSIC_MIC_SPARKLES_COORD[7] = (int) (MUSIC_MIC_RAY_Y_POSITION + 21);
    MUSIC_MIC_SPARKLES_COORD[8] = (int) (MUSIC_MIC_RAY_X_POSITION + 31);
    MUSIC_MIC_SPARKLES_COORD[9] = (int) (MUSIC_MIC_RAY_Y_POSITION + 61);
    MUSIC_MIC_SPARKLES_COORD[10] = (int) (MUSIC_MIC_RAY_X_POSITION - 23);
    MUSIC_MIC_SPARKLES_COORD[11] = (int) (MUSIC_MIC_RAY_Y_POSITION + 175);
    MUSIC_MIC_SPARKLES_COORD[12] = (int) (MUSIC_MIC_RAY_X_POSITION + 224);
    MUSIC_MIC_SPARKLES_COORD[13] = (int) (MUSIC_MIC_RAY_Y_POSITION - 84);
    MUSIC_MIC_SPARKLES_COORD[14] = (int) (MUSIC_MIC_RAY_X_POSITION + 195);
    MUSIC_MIC_SPARKLES_COORD[15] = (int) (MUSIC_MIC_RAY_Y_POSITION + 68);
    MUSIC_MIC_SPARKLES_COORD[16] = (int) (MUSIC_MIC_RAY_X_POSITION + 225);
    MUSIC_MIC_SPARKLES_COORD[17] = (int) (MUSIC_MIC_RAY_Y_POSITION + 149);
    MUSIC_MIC_SPARKLES_COORD[18] = (int) (MUSIC_MIC_RAY_X_POSITION + 147);
    MUSIC_MIC_SPARKLES_COORD[19] = (int) (MUSIC_MIC_RAY_Y_POSITION + 197);
    MUSIC_MIC_SPARKLES_COORD[20] = (int) (MUSIC_MIC_RAY_X_POSITION + 189);
    MUSIC_MIC_SPARKLES_COORD[21] = (int) (MUSIC_MIC_RAY_Y_POSITION + 230);
    MUSIC_MIC_SPARKLES_COORD[22] = (int) (MUSIC_MIC_RAY_X_POSITION + 243);
    MUSIC_MIC_SPARKLES_COORD[23] = (int) (MUSIC_MIC_RAY_Y_POSITION + 200);
  }
  /**
   * Also the mic intro length in MUSIC_DURATION_MAP. onMicClick's 4634 ms translation is 0.4 ×
   * 11585 = 4634.
   */
  static final int MUSIC_MIC_ANIMATION_LENGTH = 11585;

  /**
   * Cycle times in ms for boomboxAnimDuration, listed in the order of the boombox layers.
   */
  final int MUSIC_BOOMBOX_RAY_ANIMATION_DURATION = 500;
  final int MUSIC_BOOMBOX_BUTTONS_ANIMATION_DURATION = 2000;
  final int MUSIC_BOOMBOX_EQ_ANIMATION_DURATION = 2000;
  final int MUSIC_BOOMBOX_LEFT_TWEETER_ANIMATION_DURATION = 2000;
  final int MUSIC_BOOMBOX_RIGHT_TWEETER_ANIMATION_DURATION = 2000;
  final int MUSIC_BOOMBOX_SONG_BEAT = 105;
  final int MUSIC_BOOMBOX_SPEAKER_ANIMATION_DURATION = 599;

  /**
   * Six alternative three-frame sparkle sequences. Each time the mic animation is prepared,
   * managePartsAnimation picks one of them at random for each of the twelve sparkle positions.
   */
  static final int[][] SPARKLES = {
      { R.drawable.furbyoke_mic_sparkle_0_0,
          R.drawable.furbyoke_mic_sparkle_0_1,
          R.drawable.furbyoke_mic_sparkle_0_2 },
      { R.drawable.furbyoke_mic_sparkle_1_0,
          R.drawable.furbyoke_mic_sparkle_1_1,
          R.drawable.furbyoke_mic_sparkle_1_2 },
      { R.drawable.furbyoke_mic_sparkle_2_0,
          R.drawable.furbyoke_mic_sparkle_2_1,
          R.drawable.furbyoke_mic_sparkle_2_2 },
      { R.drawable.furbyoke_mic_sparkle_3_0,
          R.drawable.furbyoke_mic_sparkle_3_1,
          R.drawable.furbyoke_mic_sparkle_3_2 },
      { R.drawable.furbyoke_mic_sparkle_4_0,
          R.drawable.furbyoke_mic_sparkle_4_1,
          R.drawable.furbyoke_mic_sparkle_4_2 },
      { R.drawable.furbyoke_mic_sparkle_5_0,
          R.drawable.furbyoke_mic_sparkle_5_1,
          R.drawable.furbyoke_mic_sparkle_5_2 } };

  /**
   * Starting layers for the gramophone ImageGroup: notes, base, horn. This is the same order as
   * gramophoneAnimDuration and as the frame sets built in managePartsAnimation.
   */
  ImgAsset[] gramophoneAnim = {
      new ImgAsset(R.drawable.furbyoke_gramophone_notes_0,
          (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
          (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_gramophone_base_0,
          (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
          (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_gramophone_horn_0,
          (int) MUSIC_GRAMOPHONE_HORN_X_POSITION,
          (int) MUSIC_GRAMOPHONE_HORN_Y_POSITION) };
  /**
   * Fourteen layers: the ray, twelve sparkles placed at the MUSIC_MIC_SPARKLES_COORD pairs, and
   * the mic itself last. micAnimDuration has one entry for each layer, in this order.
   */
  ImgAsset[] micAnim = {
      new ImgAsset(R.drawable.furbyoke_mic_ray_0,
          (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[0], MUSIC_MIC_SPARKLES_COORD[1]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[2], MUSIC_MIC_SPARKLES_COORD[3]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[4], MUSIC_MIC_SPARKLES_COORD[5]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[6], MUSIC_MIC_SPARKLES_COORD[7]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[8], MUSIC_MIC_SPARKLES_COORD[9]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[10], MUSIC_MIC_SPARKLES_COORD[11]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[12], MUSIC_MIC_SPARKLES_COORD[13]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[14], MUSIC_MIC_SPARKLES_COORD[15]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[16], MUSIC_MIC_SPARKLES_COORD[17]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[18], MUSIC_MIC_SPARKLES_COORD[19]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[20], MUSIC_MIC_SPARKLES_COORD[21]),
      new ImgAsset(R.drawable.furbyoke_mic_sparkle_0_0,
          MUSIC_MIC_SPARKLES_COORD[22], MUSIC_MIC_SPARKLES_COORD[23]),
      new ImgAsset(R.drawable.furbyoke_mic_0,
          (int) MUSIC_MIC_X_POSITION, (int) MUSIC_MIC_Y_POSITION) };
  /**
   * Extra mic image that is added to contentArea when the mic parts are prepared and rocked by
   * micImageViewAnim while they run. Both are cancelled and dropped on stop or on a back press.
   */
  ImageView micImageView = null;
  Animation micImageViewAnim = null;
  ImgAsset micImgAsset = new ImgAsset(R.drawable.furbyoke_mic_0, (int) MUSIC_MIC_X_POSITION, (int) MUSIC_MIC_Y_POSITION);
  /**
   * Nine layers: two rays, the boombox body, buttons, equalizer, left tweeter, right tweeter, left
   * speaker and right speaker. The rays reuse the mic ray drawable.
   */
  ImgAsset[] boomboxAnim = {
      new ImgAsset(R.drawable.furbyoke_mic_ray_0,
          (int) MUSIC_BOOMBOX_RAY_0_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_mic_ray_0,
          (int) MUSIC_BOOMBOX_RAY_1_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox,
          (int) MUSIC_BOOMBOX_X_POSITION, (int) MUSIC_BOOMBOX_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_buttons_0,
          (int) MUSIC_BOOMBOX_BUTTONS_X_POSITION, (int) MUSIC_BOOMBOX_BUTTONS_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_eq_0,
          (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_tweeter_0,
          (int) MUSIC_BOOMBOX_TWEETER_LEFT_X_POSITION, (int) MUSIC_BOOMBOX_TWEETER_LEFT_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_tweeter_right_0,
          (int) MUSIC_BOOMBOX_TWEETER_RIGHT_X_POSITION, (int) MUSIC_BOOMBOX_TWEETER_RIGHT_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_speaker_0,
          (int) MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION, (int) MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION),
      new ImgAsset(R.drawable.furbyoke_boombox_speaker_0,
          (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION, (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION) };

  /**
   * One entry per amp layer; the single-frame guitar layer gets 0.
   */
  int[] ampAnimDuration = { MUSIC_AMP_WAVE_ANIMATION_DURATION,
      MUSIC_AMP_TOP_ANIMATION_DURATION, MUSIC_AMP_BOTTOM_ANIMATION_DURATION,
      0 };

  /**
   * Notes 4000 ms, base 1600 ms, horn 547 ms, matching the layer order of gramophoneAnim.
   */
  int[] gramophoneAnimDuration = { MUSIC_GRAMOPHONE_NOTES_ANIMATION_DURATION,
      MUSIC_GRAMOPHONE_BASE_ANIMATION_DURATION,
      MUSIC_GRAMOPHONE_HORN_ANIMATION_DURATION };

  int translation_animation_duration; // Varies based on music file duration
  int growth_animation_duration; // Varies based on music file duration

  /**
   * Length of the full return in initShrink. onBackClicked also uses it as the reference length it
   * scales when it reverses a partly finished translation.
   */
  final static int shrink_animation_duration = 1000;

  /**
   * Fourteen entries: 500 for the ray, 500 for each of the twelve sparkles, and 525 for the mic
   * layer.
   */
  int[] micAnimDuration = { MUSIC_RAY_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      MUSIC_SPARKLE_ANIMATION_DURATION, MUSIC_SPARKLE_ANIMATION_DURATION,
      (int) MUSIC_MIC_ANIMATION_DURATION };

  /**
   * Nine entries aligned with boomboxAnim; the single-frame body layer at index 2 gets 0.
   */
  int[] boomboxAnimDuration = { MUSIC_BOOMBOX_RAY_ANIMATION_DURATION,
      MUSIC_BOOMBOX_RAY_ANIMATION_DURATION, 0,
      MUSIC_BOOMBOX_BUTTONS_ANIMATION_DURATION,
      MUSIC_BOOMBOX_EQ_ANIMATION_DURATION,
      MUSIC_BOOMBOX_LEFT_TWEETER_ANIMATION_DURATION,
      MUSIC_BOOMBOX_RIGHT_TWEETER_ANIMATION_DURATION,
      MUSIC_BOOMBOX_SPEAKER_ANIMATION_DURATION,
      MUSIC_BOOMBOX_SPEAKER_ANIMATION_DURATION };

  // View ids of the instruments' static images
  final static int GUITAR_ID = 1;
  /**
   * onCreate assigns these ids with setId, and InstrumentOnClickListener switches on them.
   * GUITAR_ID is given to the amp image.
   */
  final static int MIC_ID = 2;
  final static int GRAMOPHONE_ID = 3;
  final static int BOOMBOX_ID = 4;

  /**
   * Requests understood by managePartsAnimation: build the frames, start, speed up, stop. The
   * value of MUSIC_ACCELERATE_PART_ANIMATION, 3, is also the argument every accelerateAnimation
   * call receives.
   */
  final static int MUSIC_PREPARE_PART_ANIMATION = 1;
  final static int MUSIC_RUN_PART_ANIMATION = 2;
  final static int MUSIC_ACCELERATE_PART_ANIMATION = 3;
  final static int MUSIC_STOP_PART_ANIMATION = 4;

  /**
   * Boombox part offsets. Both speakers share a y of 193.0165, and both rays share an x of 27, the
   * same value as MUSIC_MIC_RAY_X_POSITION, which the boombox ray frames actually use.
   */
  static final double MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION = 17.2335;
  static final double MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION = 193.0165;
  static final double MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION = 186.7665;
  static final double MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION = 193.0165;
  static final double MUSIC_BOOMBOX_RAY_0_X_POSITION = 27;
  static final double MUSIC_BOOMBOX_RAY_0_Y_POSITION = 36.991;
  static final double MUSIC_BOOMBOX_RAY_1_X_POSITION = 27;
  static final double MUSIC_BOOMBOX_RAY_1_Y_POSITION = 145.188;
  static final double MUSIC_BOOMBOX_TWEETER_LEFT_X_POSITION = 31.291;
  static final double MUSIC_BOOMBOX_TWEETER_LEFT_Y_POSITION = 162.279;
  static final double MUSIC_BOOMBOX_TWEETER_RIGHT_X_POSITION = 236.209;
  static final double MUSIC_BOOMBOX_TWEETER_RIGHT_Y_POSITION = 161.869;
  static final double MUSIC_BOOMBOX_BUTTONS_X_POSITION = 89.627;
  static final double MUSIC_BOOMBOX_BUTTONS_Y_POSITION = 159.090;
  static final double MUSIC_BOOMBOX_EQ_X_POSITION = 127.250;
  static final double MUSIC_BOOMBOX_EQ_Y_POSITION = 201.400;
  static final double MUSIC_BOOMBOX_X_POSITION = 13.750;
  static final double MUSIC_BOOMBOX_Y_POSITION = 101.200;
  /**
   * onBoomBoxClick splits this into 4007 ms of translation (0.4 × 10018 = 4007.2, truncated) and
   * 10018 − 4007 = 6011 ms of growth.
   */
  static final int MUSIC_BOOMBOX_ANIMATION_LENGTH = 10018;
  final static double MUSIC_FIRST_ANIMATION_PERCENTAGE = 0.4;

  /**
   * Registered on all nine players by initMediaPlayer. When a song ends, the parts speed up; when
   * the cheer ends, the instrument shrinks back home. In both cases the next player in the chain
   * is then started. Nothing at all happens while shuttingDown is set, so a sound that finishes
   * after onPause neither changes the state nor starts its successor.
   */
  private MediaPlayer.OnCompletionListener soundCompletedListener = new MediaPlayer.OnCompletionListener() {

    @Override
    public void onCompletion(MediaPlayer mp) {
      if (!shuttingDown) {
        // The cast holds because initMediaPlayer is only ever called with the MusicMediaPlayer
        // instances built in loadSounds.
        MusicMediaPlayer mmp = (MusicMediaPlayer) mp;
        MusicMediaPlayer.SoundType type = mmp.getType();
        switch (type) {
          case TYPE_INTRO:
            // An intro's end only measures the time since startedIntroAt. The song itself is
            // started further down through the chain.
            long now = new Date().getTime();
            long elapsedTime = now - startedIntroAt;
            break;
            
          case TYPE_SONG:
            // Song finished: startMusicAnimation speeds up the parts while the cheer, started
            // below, plays.
            music_current_state = musicStateMachine.MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE;
            startMusicAnimation();
            break;
            
          case TYPE_CHEER:
            // Cheer finished: startMusicAnimation shrinks the instrument home, and initShrink's
            // end listener then returns the screen to MUSIC_INITIALIZED_STATE.
            music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE;
            startMusicAnimation();
            break;
        }

        // Start the player chained after this one, if any.
        MediaPlayer nextPlayer = mmp.getNextMediaPlayerToStart();
        if (nextPlayer != null) {
          // start() throws IllegalStateException when the next player is not in a startable state.
          // The exception is dropped and the chain simply ends at this player.
          try {
            nextPlayer.start();
          } catch (IllegalStateException e) {
            // Ignored
          }
        }
      }
    }
  };

  // Used to register a listener that sets a flag in the MediaPlayer when it is
  // ready to start.
  private MediaPlayer.OnPreparedListener soundPreparedListener = new MediaPlayer.OnPreparedListener() {

    @Override
    public void onPrepared(MediaPlayer mp) {
      // The flag this sets gates the click handlers: an instrument can only start once its intro
      // player has reached this callback.
      MusicMediaPlayer mmp = (MusicMediaPlayer) mp;
      mmp.setPrepared();
    }
  };

  /**
   * Override run when the splash finishes. It drops the splash and progress drawables and shows
   * the four static instrument images that onCreate had hidden.
   */
  @Override
  public void userDefinedCallbackOnSplashScreenCompletion() {
    splashImage.setBackgroundDrawable(null);
    splashImage = null;
    progressCircle.setBackgroundDrawable(null);
    progressCircle = null;

    if (splashImage != null) {
      if (splashImage.getBackground() != null) {
        splashImage.getBackground().setCallback(null);
        splashImage = null;
      }
    }
    musicResetAllViews();
  }

  /**
   * Builds the four instrument groups inside music_layout, each anchored to one corner, and
   * records their home geometry. It hides them behind the splash, starts the workflow and listener
   * threads, and prepares the sounds. The click handlers need backButton and the workflow handler
   * needs comMgr; both are created later, in onWindowFocusChanged.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.master_layout);
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // Inflated without a parent. The groups add their views into this RelativeLayout, which is
    // attached to contentArea only after all four groups are built.
    View v = getLayoutInflater().inflate(R.layout.music_layout, null);

    // Amp
    ImgAsset staticAmpImage = new ImgAsset(R.drawable.furbyoke_amp_bg, 0, 0);
    // Every group is built the same way: a static background at (0, 0), its animated layers, then
    // layout params anchored to one screen corner. The amp sits at BOTTOM_RIGHT, the boombox at
    // TOP_LEFT, the mic at BOTTOM_LEFT and the gramophone at TOP_RIGHT.
    ampGroup = new ImageGroup(this, (RelativeLayout) v, deviceWidth,
        BACKGROUND_IMAGE_WIDTH, staticAmpImage, ampAnim);
    ImageView ampStaticView = ampGroup.getStaticView();
    ampStaticView.setLayoutParams(DisplayUtil.getImageLayoutParamWithRatio(
        this, R.drawable.furbyoke_amp_bg, BACKGROUND_IMAGE_WIDTH, background_ratio, 0,
        0, deviceWidth, 0.5, anchor_type.BOTTOM_RIGHT));
    // The id is what lets InstrumentOnClickListener route a tap on this view to onGuitarClick.
    ampStaticView.setId(GUITAR_ID);
    ampListener = new InstrumentOnClickListener();
    ampStaticView.setOnClickListener(ampListener);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ampStaticView
        .getLayoutParams();
    // Copied before any animation touches the params. resetViewSize and shrinkInPlace later
    // restore the view's size from these values.
    this.guitarX = params.leftMargin;
    this.guitarY = params.topMargin;
    this.guitarW = params.width;
    this.guitarH = params.height;

    // Boombox
    ImgAsset staticBoomboxImage = new ImgAsset(R.drawable.furbyoke_boombox_bg,
        0, 0);
    boomboxGroup = new ImageGroup(this, (RelativeLayout) v, deviceWidth,
        BACKGROUND_IMAGE_WIDTH, staticBoomboxImage, boomboxAnim);
    ImageView boomboxStaticView = boomboxGroup.getStaticView();
    boomboxStaticView.setLayoutParams(DisplayUtil.getImageLayoutParamWithRatio(
        this, R.drawable.furbyoke_boombox_bg, BACKGROUND_IMAGE_WIDTH,
        background_ratio, 0, 0, deviceWidth, 0.5, anchor_type.TOP_LEFT));
    boomboxStaticView.setId(BOOMBOX_ID);
    boomboxListener = new InstrumentOnClickListener();
    boomboxStaticView.setOnClickListener(boomboxListener);
    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) boomboxStaticView
        .getLayoutParams();
    this.boomboxX = params1.leftMargin;
    this.boomboxY = params1.topMargin;
    this.boomboxW = params1.width;
    this.boomboxH = params1.height;

    // Mic
    ImgAsset staticMicImage = new ImgAsset(R.drawable.furbyoke_mic_0,
        (int) MUSIC_MIC_X_POSITION, (int) MUSIC_MIC_Y_POSITION);
    // Unlike the other three, the mic's static image is offset by the mic position rather than
    // placed at (0, 0).
    micGroup = new ImageGroup(this, (RelativeLayout) v, deviceWidth,
        BACKGROUND_IMAGE_WIDTH, staticMicImage, micAnim);
    ImageView micStaticView = micGroup.getStaticView();
    micStaticView.setLayoutParams(DisplayUtil.getImageLayoutParamWithRatio(this,
        R.drawable.furbyoke_mic_0, BACKGROUND_IMAGE_WIDTH, background_ratio,
        MUSIC_MIC_X_POSITION, MUSIC_MIC_Y_POSITION, deviceWidth, 0.5,
        anchor_type.BOTTOM_LEFT));
    micStaticView.setId(MIC_ID);
    micListener = new InstrumentOnClickListener();
    micStaticView.setOnClickListener(micListener);
    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) micStaticView
        .getLayoutParams();
    this.micX = params2.leftMargin;
    this.micY = params2.topMargin;
    this.micW = params2.width;
    this.micH = params2.height;

    // Gramophone
    ImgAsset staticGramophoneImage = new ImgAsset(
        R.drawable.furbyoke_gramophone_bg, 0, 0);
    gramophoneGroup = new ImageGroup(this, (RelativeLayout) v, deviceWidth,
        BACKGROUND_IMAGE_WIDTH, staticGramophoneImage, gramophoneAnim);
    ImageView gramophoneStaticView = gramophoneGroup.getStaticView();
    gramophoneStaticView.setLayoutParams(DisplayUtil
        .getImageLayoutParamWithRatio(this, R.drawable.furbyoke_gramophone_bg,
            BACKGROUND_IMAGE_WIDTH, background_ratio, 0, 0, deviceWidth, 0.5,
            anchor_type.TOP_RIGHT));
    gramophoneStaticView.setId(GRAMOPHONE_ID);
    gramophoneListener = new InstrumentOnClickListener();
    gramophoneStaticView.setOnClickListener(gramophoneListener);
    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) gramophoneStaticView
        .getLayoutParams();
    this.gramophoneX = params3.leftMargin;
    this.gramophoneY = params3.topMargin;
    this.gramophoneW = params3.width;
    this.gramophoneH = params3.height;

    contentArea.addView(v);

    // The scrolling menu is hidden while this screen is shown.
    this.scrollMenu.setVisibility(android.view.View.INVISIBLE);

    // Change Music button to glow
    StateListDrawable selectedButton = new StateListDrawable();
    Drawable d = getResources().getDrawable(R.drawable.global_btn_7_glow);
    // An empty state set matches every state, so the glow drawable is shown whether or not the
    // button is pressed.
    selectedButton.addState(new int[] {}, d);
    musicButton.setImageDrawable(selectedButton);

    progressCircle = (ProgressBar) findViewById(R.id.progressCircle);
    // The instrument images stay hidden until userDefinedCallbackOnSplashScreenCompletion calls
    // musicResetAllViews.
    musicTurnOffAllViews();
    splashImage = (ImageView) findViewById(R.id.splashImage);
    splashImage.setBackgroundResource(R.drawable.loading_7);
    // Reset here because the field is static and may still hold a state left over by an earlier
    // instance.
    music_current_state = musicStateMachine.MUSIC_INITIALIZED_STATE;
    screenSize = getScreenSize();
    if (debug) {
    }
    isLoaded = false;
    // Lets onWindowFocusChanged run its one-time setup on this instance's first focus.
    firstTime = true;
    new SplashTimer().execute();

    // Worker thread for the music workflow messages.
    workflowThread = new HandlerThread("musicWorkflow");
    workflowThread.start();
    // getLooper waits until the thread has created its looper, so the handler can be built
    // immediately after start().
    workflowLooper = workflowThread.getLooper();
    workflowHandler = new MusicWorkflowHandler(workflowLooper, this);

    // Listener thread for ComAir messages.
    comAirListenerThread = new HandlerThread("comAirListener");
    comAirListenerThread.start();
    comAirListenerLooper = comAirListenerThread.getLooper();
    comAirListenerHandler = new LoggingComAirHandler(comAirListenerLooper);

    // Done last. Each player prepares asynchronously and marks itself through
    // soundPreparedListener.
    loadSounds();
  }

  /**
   * Returns the screen to its idle layout. In MUSIC_INITIALIZED_STATE it only hides the back
   * button and re-enables taps. In any other state it also stops the selected group, clears its
   * view animation, restores its home layout, drops every pending workflow message, shows all
   * static images and rewinds any playing sound.
   */
  public void resetActivity() {
    backButton.setVisibility(View.GONE);
    backButton.setBackgroundDrawable(null);
    disableInstrumentClicks(false);
    System.gc();

    switch (music_current_state) {

      case MUSIC_INITIALIZED_STATE:
        break;
      default:
        // Any non-idle state is reached only after a click handler has set
        // current_instrument_selected, which the inner switch depends on.
        music_current_state = musicStateMachine.MUSIC_INITIALIZED_STATE;

        ImageView staticView = null;
        switch (current_instrument_selected) {

          case MIC:
            micGroup.stopAnimation();
            staticView = micGroup.getStaticView();
            staticView.clearAnimation();
            // These are the same arguments as in onCreate, so the view returns to its home corner
            // and size.
            staticView.setLayoutParams(DisplayUtil
                .getImageLayoutParamWithRatio(this, R.drawable.furbyoke_mic_0,
                    BACKGROUND_IMAGE_WIDTH, background_ratio, MUSIC_MIC_X_POSITION,
                    MUSIC_MIC_Y_POSITION, deviceWidth, 0.5,
                    anchor_type.BOTTOM_LEFT));
            break;

          case BOOMBOX:
            boomboxGroup.stopAnimation();
            staticView = boomboxGroup.getStaticView();
            staticView.clearAnimation();
            staticView.setLayoutParams(DisplayUtil
                .getImageLayoutParamWithRatio(this,
                    R.drawable.furbyoke_boombox_bg, BACKGROUND_IMAGE_WIDTH,
                    background_ratio, 0, 0, deviceWidth, 0.5,
                    anchor_type.TOP_LEFT));
            break;

          case GRAMOPHONE:
            gramophoneGroup.stopAnimation();
            staticView = gramophoneGroup.getStaticView();
            staticView.clearAnimation();
            staticView.setLayoutParams(DisplayUtil
                .getImageLayoutParamWithRatio(this,
                    R.drawable.furbyoke_gramophone_bg, BACKGROUND_IMAGE_WIDTH,
                    background_ratio, 0, 0, deviceWidth, 0.5,
                    anchor_type.TOP_RIGHT));
            break;

          case GUITAR:
            ampGroup.stopAnimation();
            staticView = ampGroup.getStaticView();
            staticView.clearAnimation();
            staticView.setLayoutParams(DisplayUtil
                .getImageLayoutParamWithRatio(this,
                    R.drawable.furbyoke_amp_bg, BACKGROUND_IMAGE_WIDTH,
                    background_ratio, 0, 0, deviceWidth, 0.5,
                    anchor_type.BOTTOM_RIGHT));
            break;
        }
        // With a null token, every pending message is removed: MSG_STOP_QUIET, MSG_SEND_CMD and
        // any looping MSG_START_QUIET. As a result, no command goes out after the reset.
        workflowHandler.removeCallbacksAndMessages(null);
        musicResetAllViews();
        // Rewinds rather than stops, so the players stay prepared and the next tap's isPrepared
        // check still passes.
        stopSound(true);
        break;
    }
    System.gc();
  }

  public void musicResetAllViews() {
    musicSetDefaultVisibility(instrumentTypes.MIC, true);
    musicSetDefaultVisibility(instrumentTypes.GRAMOPHONE, true);
    musicSetDefaultVisibility(instrumentTypes.GUITAR, true);
    musicSetDefaultVisibility(instrumentTypes.BOOMBOX, true);
  }

  public void musicTurnOffAllViews() {
    musicSetDefaultVisibility(instrumentTypes.MIC, false);
    musicSetDefaultVisibility(instrumentTypes.GRAMOPHONE, false);
    musicSetDefaultVisibility(instrumentTypes.GUITAR, false);
    musicSetDefaultVisibility(instrumentTypes.BOOMBOX, false);
  }

  /**
   * Maps an instrumentTypes value to its group; GUITAR maps to ampGroup.
   */
  public void musicSetDefaultVisibility(instrumentTypes asset, boolean turnOn) {
    switch (asset) {
      case MIC:
        micGroup.showOnlyStaticImage(turnOn);
        break;

      case BOOMBOX:
        boomboxGroup.showOnlyStaticImage(turnOn);
        break;

      case GRAMOPHONE:
        gramophoneGroup.showOnlyStaticImage(turnOn);
        break;

      case GUITAR:
        ampGroup.showOnlyStaticImage(turnOn);
        break;
    }
  }

  /**
   * Called from onDestroy before the media players are released.
   */
  public void musicReleaseAssets() {
    // Mic release assets
    micGroup.releaseAssets();

    // Amp release assets
    ampGroup.releaseAssets();

    // Gramophone release assets
    gramophoneGroup.releaseAssets();

    // Boombox release assets
    boomboxGroup.releaseAssets();
  }

  /**
   * Fills localizedText from two string arrays chosen by language code: 0 uses the _en arrays, 1
   * the _fr, 2 the _cn and 4 the _es. Any other code, 3 included, falls back to _en.
   */
  public void loadLocalizedText(int language) {
    String[] tempArray;
    String[] fortuneArray;

    switch (language) {

      case 0:
        tempArray = getResources().getStringArray(R.array.error_window_en);
        fortuneArray = getResources().getStringArray(R.array.pantry_en);
        break;

      case 1:
        tempArray = getResources().getStringArray(R.array.error_window_fr);
        fortuneArray = getResources().getStringArray(R.array.pantry_fr);
        break;

      case 2:
        tempArray = getResources().getStringArray(R.array.error_window_cn);
        fortuneArray = getResources().getStringArray(R.array.pantry_cn);
        break;

      case 4:
        tempArray = getResources().getStringArray(R.array.error_window_es);
        fortuneArray = getResources().getStringArray(R.array.pantry_es);
        break;

      default:
        tempArray = getResources().getStringArray(R.array.error_window_en);
        fortuneArray = getResources().getStringArray(R.array.pantry_en);
        break;

    }

    // split takes a regex, so the pipe is escaped. An entry "key|text" stores text under key. Only
    // the first two pieces are used, and an entry without a '|' throws
    // ArrayIndexOutOfBoundsException at tempLine[1].
    for (int i = 0; i < tempArray.length; i++) {
      String[] tempLine = tempArray[i].split("\\|");
      localizedText.put(tempLine[0], tempLine[1]);
    }
    // Loaded second, so a pantry key that repeats an error-window key replaces that key's text.
    for (int i = 0; i < fortuneArray.length; i++) {
      String[] tempLine = fortuneArray[i].split("\\|");
      localizedText.put(tempLine[0], tempLine[1]);
    }
  }

  /**
   * One-time setup on this instance's first focus: builds the back button, creates and starts
   * ComManager, and only then sets isLoaded.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (firstTime) {
      firstTime = false;

      // Back button
      backButton = new Button(this);
      final Drawable backBtnDrawable = getResources().getDrawable(
          R.drawable.furbyoke_back_btn);
      backButton.setBackgroundDrawable(backBtnDrawable);
      contentArea.addView(backButton);
      backButton.setVisibility(View.GONE);

      final int h = backBtnDrawable.getIntrinsicHeight();
      final int w = backBtnDrawable.getIntrinsicWidth();
      final double aspectRatio = (double) w / (double) h;
      // The back button is made 15% of the screen width wide.
      final int newWidth = (int) (0.15 * deviceWidth);
      final int newHeight = (int) (newWidth * aspectRatio);

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          newWidth, newHeight);
      backButton.setLayoutParams(params);
      backButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          onBackClicked(v);
        }
      });

      System.gc();

      // Built with the listener thread's handler, so ComManager's messages are handled on
      // comAirListenerThread.
      comMgr = new ComManager(comAirListenerHandler, audioManager,
          maxAlarmVolume);
      comMgr.setVolumeS3(0.5f);
      comMgr.start();
      isLoaded = true;
      System.gc();
    }
  }

  /**
   * Clears shuttingDown so callbacks act again, and turns ComManager recording back on if a pause
   * had turned it off.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Cleared before anything else so that callbacks arriving after the resume are honoured.
    shuttingDown = false;
    if (comMgr != null) {
      if (!comMgr.recording) {
        synchronized(comMgr) {
          comMgr.setRecord(true);
        }
      }
    }   
  }

  /**
   * Mirrors onResume: it stops ComManager recording under the same lock, then silences every
   * player.
   */
  @Override
  protected void onPause() {
    super.onPause();

    if (comMgr != null && comMgr.recording) {
      synchronized(comMgr) {
        comMgr.setRecord(false);
      }
    }

    // Rewinds rather than stops, so the players stay prepared for the next resume.
    stopSound(true);

    // Set last. Until the next resume, the animation and completion listeners do nothing.
    shuttingDown = true;
  }

  /**
   * Tears down in this order: images and players first, then the workflow thread, whose quit
   * discards its pending messages, then ComManager, the listener thread and the view tree.
   * shuttingDown is set before super.onDestroy so any callback still delivered does nothing.
   */
  @Override
  protected void onDestroy() {
    // Reset bitmaps before calling super

    musicReleaseAssets();
    releaseMediaPlayers();

    if (workflowThread != null && workflowThread.quit()) {
    }
    workflowHandler = null;
    workflowThread = null;

    if (splashImage != null) {
      if (splashImage.getBackground() != null) {
        splashImage.getBackground().setCallback(null);
        splashImage = null;
      }
    }

    if (comMgr != null) {
      comMgr.stop();
      comMgr = null;
    }

    // Shut down the listener thread.
    if (comAirListenerThread != null) {
      comAirListenerThread.quit();
    }
    comAirListenerHandler = null;
    comAirListenerThread = null;

    progressCircle = null;

    // Unbinds the drawables of the music layout and of every child of contentArea before removing
    // the views and dropping the reference.
    unbindDrawables(findViewById(R.id.music));
    unbindDrawables(contentArea);
    contentArea.removeAllViews();
    contentArea.clearDisappearingChildren();
    contentArea = null;
    shuttingDown = true;

    if (backButton != null) {
      if (backButton.getBackground() != null) {
        backButton.setBackgroundDrawable(null);
        backButton = null;
      }
    }

    System.gc();
    super.onDestroy();
  }

  /**
   * A tap on the Music button while this screen is already shown plays the click sound and, if an
   * instrument sequence is running, resets it.
   */
  @Override
  public void globalMusicClick(View v) {
    if (v.getId() == R.id.musicButton) {
      SoundPlayer.play(SoundPlayer.click);
      if (music_current_state != musicStateMachine.MUSIC_INITIALIZED_STATE) {
        resetActivity();
      }
    }
  }

  /**
   * Taps are blocked by detaching the listeners rather than disabling the views. Passing false
   * re-attaches the same saved listener objects.
   */
  public void disableInstrumentClicks(boolean disableTrue) {
    if (disableTrue) {
      ampGroup.getStaticView().setOnClickListener(null);
      micGroup.getStaticView().setOnClickListener(null);
      gramophoneGroup.getStaticView().setOnClickListener(null);
      boomboxGroup.getStaticView().setOnClickListener(null);
    } else {
      ampGroup.getStaticView().setOnClickListener(ampListener);
      micGroup.getStaticView().setOnClickListener(micListener);
      gramophoneGroup.getStaticView().setOnClickListener(gramophoneListener);
      boomboxGroup.getStaticView().setOnClickListener(boomboxListener);
    }
  }

  /**
   * Starts the guitar sequence, but only from MUSIC_INITIALIZED_STATE and only once the intro
   * player is prepared. The back button is shown and taps are disabled even when that check fails,
   * which leaves the back button as the way out.
   */
  public void onGuitarClick(View view) {
    final Drawable backBtnDrawable = getResources().getDrawable(
        R.drawable.furbyoke_back_btn);
    backButton.setBackgroundDrawable(backBtnDrawable);
    backButton.setVisibility(View.VISIBLE);
    disableInstrumentClicks(true);

    if (music_current_state == musicStateMachine.MUSIC_INITIALIZED_STATE
        && mMediaPlayerGuitarIntro.isPrepared()) {
      music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SELECTED_STATE;
      current_instrument_selected = instrumentTypes.GUITAR;

      // Translation takes the first 40% of the animation length.
      translation_animation_duration = 4278;
      // 0.4 × 10697 = 4278.8, truncated to 4278. Growth takes the remaining 10697 − 4278 = 6419
      // ms, so translation plus growth spans the 10697 ms intro length given in
      // MUSIC_DURATION_MAP.
      growth_animation_duration = MUSIC_AMP_ANIMATION_LENGTH
          - translation_animation_duration;

      // Called while the state is SELECTED, which startMusicAnimation turns into the translation
      // step.
      startMusicAnimation();

      // Turn the guitar on.
      startComProcess(MUSIC_GUITAR);
      // Only the intro is started here. Its completion starts the chained song, and the song's
      // completion starts the cheer.
      mMediaPlayerGuitarIntro.start();
      startedIntroAt = new Date().getTime();
    }
  }

  /**
   * Same sequence as onGuitarClick for the mic, gated by the mic intro's prepared flag.
   */
  public void onMicClick(View view) {
    final Drawable backBtnDrawable = getResources().getDrawable(
        R.drawable.furbyoke_back_btn);
    backButton.setBackgroundDrawable(backBtnDrawable);
    backButton.setVisibility(View.VISIBLE);
    disableInstrumentClicks(true);
    if (music_current_state == musicStateMachine.MUSIC_INITIALIZED_STATE
        && mMediaPlayerMicrophoneIntro.isPrepared()) {
      current_instrument_selected = instrumentTypes.MIC;
      music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SELECTED_STATE;

      // Translation takes the first 40% of the animation length.
      translation_animation_duration = 4634;
      // The 4634 ms translation above is 0.4 × 11585, the mic intro length in MUSIC_DURATION_MAP.
      growth_animation_duration = MUSIC_AMP_ANIMATION_LENGTH - translation_animation_duration;

      startMusicAnimation();

      // Turn the mic on.
      startComProcess(MUSIC_MICROPHONE);
      mMediaPlayerMicrophoneIntro.start();
      startedIntroAt = new Date().getTime();
    }
  }

  /**
   * Same sequence as onGuitarClick for the gramophone, gated by the gramophone intro's prepared
   * flag.
   */
  public void onGramoPhoneClick(View view) {
    final Drawable backBtnDrawable = getResources().getDrawable(
        R.drawable.furbyoke_back_btn);
    backButton.setBackgroundDrawable(backBtnDrawable);
    backButton.setVisibility(View.VISIBLE);
    disableInstrumentClicks(true);

    if (music_current_state == musicStateMachine.MUSIC_INITIALIZED_STATE
        && mMediaPlayerGramophoneIntro.isPrepared()) {
      current_instrument_selected = instrumentTypes.GRAMOPHONE;
      music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SELECTED_STATE;

      // Translation takes the first 40% of the animation length.
      translation_animation_duration = 3714;
      // 0.4 × 9287 = 3714.8, truncated to 3714, leaving 5573 ms for growth; together they match
      // the 9287 ms intro.
      growth_animation_duration = MUSIC_GRAMOPHONE_ANIMATION_LENGTH - translation_animation_duration;

      startMusicAnimation();

      // Turn the gramophone on.
      startComProcess(MUSIC_GRAMOPHONE);
      if (mMediaPlayerGramophoneIntro != null) {
        mMediaPlayerGramophoneIntro.start();
        startedIntroAt = new Date().getTime();
      }
    }
  }

  /**
   * Same sequence as onGuitarClick for the boombox, gated by the boombox intro's prepared flag.
   */
  public void onBoomBoxClick(View view) {
    final Drawable backBtnDrawable = getResources().getDrawable(
        R.drawable.furbyoke_back_btn);
    backButton.setBackgroundDrawable(backBtnDrawable);
    backButton.setVisibility(View.VISIBLE);
    disableInstrumentClicks(true);

    if (music_current_state == musicStateMachine.MUSIC_INITIALIZED_STATE
        && mMediaPlayerBoomBoxIntro.isPrepared()) {
      current_instrument_selected = instrumentTypes.BOOMBOX;
      music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SELECTED_STATE;

      // Translation takes the first 40% of the animation length.
      translation_animation_duration = 4007;
      // 0.4 × 10018 = 4007.2, truncated to 4007, leaving 6011 ms for growth; together they match
      // the 10018 ms intro.
      growth_animation_duration = MUSIC_BOOMBOX_ANIMATION_LENGTH - translation_animation_duration;
      startMusicAnimation();

      // Turn the boombox on.
      startComProcess(MUSIC_BOOMBOX);
      mMediaPlayerBoomBoxIntro.start();
      startedIntroAt = new Date().getTime();

    }
  }

  /**
   * Interrupts a running sequence. It silences the sound, shows every static image again and reads
   * the running MyAnimation's slopes so it can reverse them. It then picks a return based on how
   * far the sequence got: a reversed partial translation, a shrink in place followed by a
   * translation home, or the normal shrink-and-translate. backClicked stays set until one of those
   * animations' end listeners consumes it.
   */
  public void onBackClicked(View v) {
    // Before any instrument has been chosen there is nothing to unwind, so only the idle reset
    // runs.
    if (current_instrument_selected == null) {
      resetActivity();
      return;
    }
    // Disable instrument selections if any, and GC.
    disableInstrumentClicks(true);
    System.gc();

    // While this is set, managePartsAnimation ignores every call. That is why the parts and the
    // mic overlay are stopped directly further down.
    backClicked = true;

    stopSound(true);
    musicResetAllViews();

    ImageGroup imageGroup = null;
    ImageView staticView = null;
    double xsl = 0;
    double ysl = 0;
    DisplayUtil.anchor_type src = null;
    MyAnimation anim;
    int maxXsl;
    double ratio;

    switch (current_instrument_selected) {
      case MIC:

        // The mic overlay is torn down here because managePartsAnimation's stop step is skipped
        // while backClicked is set.
        if (micImageViewAnim != null) {
          micImageViewAnim.cancel();
        }
        if (micImageView != null) {
          micImageView.clearAnimation();
          micImageView.setBackgroundDrawable(null);
          micImageView = null;
        }

        staticView = micGroup.getStaticView();
        imageGroup = micGroup;
        // getAnimation returns the animation currently on the view. Negating its slopes gives the
        // way back, and the anchor is the corner opposite the outward one; the mic left from
        // BOTTOM_LEFT and returns with TOP_RIGHT. With no animation attached, the slopes stay 0
        // and the anchor stays null.
        anim = (MyAnimation) staticView.getAnimation();
        if (anim != null) {
          xsl = -anim.getXslope();
          ysl = -anim.getYslope();
          src = anchor_type.TOP_RIGHT;
        }

        break;

      case BOOMBOX:
        staticView = boomboxGroup.getStaticView();
        imageGroup = boomboxGroup;
        anim = (MyAnimation) staticView.getAnimation();
        if (anim != null) {
          xsl = -anim.getXslope();
          ysl = -anim.getYslope();
          src = anchor_type.BOTTOM_RIGHT;
        }

        break;

      case GRAMOPHONE:
        staticView = gramophoneGroup.getStaticView();
        imageGroup = gramophoneGroup;
        anim = (MyAnimation) staticView.getAnimation();
        if (anim != null) {
          xsl = -anim.getXslope();
          ysl = -anim.getYslope();
          src = anchor_type.BOTTOM_LEFT;
        }

        break;

      case GUITAR:
        staticView = ampGroup.getStaticView();
        imageGroup = ampGroup;
        anim = (MyAnimation) staticView.getAnimation();
        if (anim != null) {
          xsl = -anim.getXslope();
          ysl = -anim.getYslope();
          src = anchor_type.TOP_LEFT;
        }

        break;
    }
    System.gc();
    System.gc();
    System.gc();

    // Hidden right away so it cannot be pressed again during the return.
    backButton.setVisibility(View.INVISIBLE);
    backButton.setBackgroundDrawable(null);

    // Backpress act differently depending on the MusicState
    switch (music_current_state) {
      // Idle or just selected: nothing is moving yet, so nothing is reversed here.
      case MUSIC_INITIALIZED_STATE:
        break;

      case MUSIC_INSTRUMENT_SELECTED_STATE:
        break;

      case MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE: // Returned animation,
                                                         // no translation

        int maxDevWidth = deviceWidth;
        // xsl is compared with deviceWidth / 4, the slope startMusicAnimation uses for the outward
        // move, so the return lasts shrink_animation_duration scaled by that share. With
        // deviceWidth 800, maxXsl is 200; an xsl of −100 gives a ratio of −0.5, and the return
        // takes |1000 × −0.5| = 500 ms.
        maxXsl = maxDevWidth / 4;
        ratio = (double) xsl / (double) maxXsl;

        // Invoke a shorter translation_animation_duration
        translation_animation_duration = Math.abs((int) (shrink_animation_duration * ratio));

        // Runs with the state still set to translation. initTranslation's end listener sees
        // backClicked and ends the run with resetActivity.
        initTranslation(staticView, xsl, ysl, background_ratio, deviceWidth,
            src);

        break;

      case MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE: // Returned animation,
                                                    // shrink in current
                                                    // position
        double localX = deviceWidth / 4;
        double localY = deviceWidth / 4;

        // Mid-growth, the view is first scaled back about its centre. shrinkInPlace's end listener
        // then translates it home.
        shrinkInPlace(staticView);
        imageGroup.stopAnimation();
        // Drops the pending quiet stop and command so nothing is sent after the back press.
        workflowHandler.removeCallbacksAndMessages(null);
        break;

      case MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE:
      case MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE: // Shrink and
                                                        // translate back

        imageGroup.stopAnimation();

        // The shrink step's managePartsAnimation(STOP) call is ignored while backClicked is set,
        // hence the direct stopAnimation above. initShrink's end listener clears backClicked and
        // calls resetActivity.
        music_current_state = musicStateMachine.MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE;
        startMusicAnimation();

        break;

      // Already on the way home; the running shrink finishes on its own.
      case MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE:
        break;
    }
    System.gc();
    System.gc();
    System.gc();
  }

  /**
   * Gives the selected static view its home width and height while keeping its current centre. For
   * example, a 400 px view at left 100 with a home width of 200 gets leftMargin 100 + (400 − 200)
   * / 2 = 200, so its centre stays at 300.
   */
  public void resetViewSize() {
    float origW = 0;
    float origH = 0;
    View v = null;

    switch (current_instrument_selected) {

      case MIC:
        v = micGroup.getStaticView();
        origW = micW;
        origH = micH;
        break;

      case BOOMBOX:
        v = boomboxGroup.getStaticView();
        origW = boomboxW;
        origH = boomboxH;
        break;

      case GRAMOPHONE:
        v = gramophoneGroup.getStaticView();
        origW = gramophoneW;
        origH = gramophoneH;
        break;

      case GUITAR:
        v = ampGroup.getStaticView();
        origW = guitarW;
        origH = guitarH;
        break;
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        (int) origW, (int) origH);
    params.leftMargin = v.getLeft() + (int) ((v.getWidth() - origW) / 2f);
    params.topMargin = v.getTop() + (int) ((v.getHeight() - origH) / 2f);
    v.setLayoutParams(params);
  }

  /**
   * Scales the view from its current size to its home size about its centre. When that ends, it
   * sets the real layout size back and moves the view home with a 600 ms translation.
   */
  public void shrinkInPlace(View v) {
    disableInstrumentClicks(true);

    float scaleX, scaleY;
    float origW = 0f, origH = 0f;
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
        .getLayoutParams();

    switch (current_instrument_selected) {
      case MIC:
        origW = micW;
        origH = micH;
        break;
      case BOOMBOX:
        origW = boomboxW;
        origH = boomboxH;
        break;
      case GRAMOPHONE:
        origW = gramophoneW;
        origH = gramophoneH;
        break;
      case GUITAR:
        origW = guitarW;
        origH = guitarH;
        break;
    }
    float w = v.getWidth();
    float h = v.getHeight();
    // A view grown to twice its home width gives scaleX 0.5 and a duration of 400 / 0.5 = 800 ms,
    // so larger views take longer to shrink.
    scaleX = origW / w;
    scaleY = origH / h;
    Animation shrinkInPlace = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    shrinkInPlace.setDuration((int) (400f / scaleX));
    // fillAfter keeps the shrunk look until resetViewSize changes the real layout size in the end
    // listener.
    shrinkInPlace.setFillAfter(true);
    v.startAnimation(shrinkInPlace);

    shrinkInPlace.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if (!shuttingDown) {
          resetViewSize();

          // Set before initTranslation so that the translation's end listener skips the advance
          // step and, because backClicked is still set, calls resetActivity.
          music_current_state = musicStateMachine.MUSIC_INITIALIZED_STATE;

          translation_animation_duration = 600;
          ImageView staticView = null;
          double xsl = 0;
          double ysl = 0;
          DisplayUtil.anchor_type src = null;
          switch (current_instrument_selected) {
            case MIC:
              staticView = micGroup.getStaticView();
              // Slopes and anchors here are the reverse of the outward move in
              // startMusicAnimation. The mic went out with (+w/4, −w/4) from BOTTOM_LEFT and
              // returns with (−w/4, +w/4) and TOP_RIGHT. Integer division applies, so a
              // deviceWidth of 720 gives ±180.
              xsl = -deviceWidth / 4;
              ysl = deviceWidth / 4;
              src = anchor_type.TOP_RIGHT;
              break;
            case BOOMBOX:
              staticView = boomboxGroup.getStaticView();
              xsl = -deviceWidth / 4;
              ysl = -deviceWidth / 4;
              src = anchor_type.BOTTOM_RIGHT;
              break;
            case GRAMOPHONE:
              staticView = gramophoneGroup.getStaticView();
              xsl = deviceWidth / 4;
              ysl = -deviceWidth / 4;
              src = anchor_type.BOTTOM_LEFT;
              break;
            case GUITAR:
              staticView = ampGroup.getStaticView();
              xsl = deviceWidth / 4;
              ysl = deviceWidth / 4;
              src = anchor_type.TOP_LEFT;
              break;
          }
          initTranslation(staticView, xsl, ysl, background_ratio, deviceWidth,
              src);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }

    });
  }

  /**
   * Drives the part animations of the selected instrument. PREPARE builds the frame sets and hands
   * them to its ImageGroup, RUN starts them, ACCELERATE speeds them up and STOP stops them.
   * startMusicAnimation issues these requests in that order as the state advances, and all of them
   * are ignored while backClicked is set.
   */
  public void managePartsAnimation(int state) {
    if (!backClicked) {

      switch (current_instrument_selected) {
        case MIC:

          switch (state) {
            case MUSIC_PREPARE_PART_ANIMATION:
              ImgAsset micAnim1[];

              // Slot 0 holds the ray frames and slots 1–12 hold the sparkles, following the layer
              // order of micAnim.
              ImgAsset[][] micAnimFrames = new ImgAsset[14][];

              micAnim1 = new ImgAsset[5];
              micAnim1[0] = new ImgAsset(R.drawable.furbyoke_mic_ray_0,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION);
              micAnim1[1] = new ImgAsset(R.drawable.furbyoke_mic_ray_1,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION);
              micAnim1[2] = new ImgAsset(R.drawable.furbyoke_mic_ray_2,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION);
              micAnim1[3] = new ImgAsset(R.drawable.furbyoke_mic_ray_3,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION);
              micAnim1[4] = new ImgAsset(R.drawable.furbyoke_mic_ray_4,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_MIC_RAY_Y_POSITION);
              micAnimFrames[0] = micAnim1;

              int[] sparklesCoord = MUSIC_MIC_SPARKLES_COORD;
              Random randInt = new Random();
              // Sparkle i draws a random sequence from SPARKLES and sits at coordinate indices 2i
              // and 2i+1, so the positions stay fixed while the look changes from run to run.
              for (int i = 0; i < MUSIC_MIC_NUM_SPARKLES; i++) {
                int index = randInt.nextInt(SPARKLES.length);

                int j = 0;
                for (int value : SPARKLES[index]) {
                  if (j == 0) {
                    // The row is allocated on the first frame so its length follows the chosen
                    // sequence; every SPARKLES entry has three frames.
                    micAnimFrames[i + 1] = new ImgAsset[SPARKLES[index].length];
                  }
                  micAnimFrames[i + 1][j] = new ImgAsset(value,
                      sparklesCoord[i * 2], sparklesCoord[i * 2 + 1]);
                  j++;
                }
              }
              micGroup.prepareAnimation(this, micAnimFrames, micAnimDuration);
              // The extra mic image is added hidden now and only shown at RUN, so it stays
              // invisible during growth.
              micImageView = new ImageView(this);
              contentArea.addView(micImageView);
              micImageView.setLayoutParams(DisplayUtil.getImageLayoutParam(
                  this, R.drawable.furbyoke_mic_0, BACKGROUND_IMAGE_WIDTH,
                  MUSIC_MIC_X_POSITION, MUSIC_MIC_Y_POSITION, deviceWidth));
              micImageView.setVisibility(View.INVISIBLE);
              micImageView
                  .setBackgroundResource(R.drawable.furbyoke_mic_0);
              break;

            case MUSIC_RUN_PART_ANIMATION:
              micImageView.setVisibility(View.VISIBLE);
              micGroup.startAnimation();
              // Rocks the overlay between 0° and 20° about its centre, back and forth without end,
              // with 500 / 4 = 125 ms per swing.
              micImageViewAnim = new RotateAnimation(0, 20,
                  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                  0.5f);
              micImageViewAnim.setRepeatCount(RotateAnimation.INFINITE);
              micImageViewAnim.setRepeatMode(RotateAnimation.REVERSE);
              micImageViewAnim
                  .setDuration(MUSIC_SPARKLE_ANIMATION_DURATION / 4);
              micImageView.startAnimation(micImageViewAnim);
              break;

            case MUSIC_ACCELERATE_PART_ANIMATION:
              micGroup.accelerateAnimation(MUSIC_ACCELERATE_PART_ANIMATION);
              // Reached when the song ends; each swing drops to 500 / 100 = 5 ms while the cheer
              // plays.
              micImageViewAnim
                  .setDuration(MUSIC_SPARKLE_ANIMATION_DURATION / 100);
              break;

            case MUSIC_STOP_PART_ANIMATION:
              micGroup.stopAnimation();
              micImageViewAnim.cancel();
              if (micImageView != null) {
                micImageView.clearAnimation();
                micImageView.setBackgroundDrawable(null);
                micImageView = null;
              }
              break;
          }

          break;

        case BOOMBOX:
          switch (state) {

            case MUSIC_PREPARE_PART_ANIMATION:
              ImgAsset boomboxAnim0[];
              ImgAsset boomboxAnim1[];
              ImgAsset boomboxAnim2[];
              ImgAsset boomboxAnim3[];
              ImgAsset boomboxAnim4[];
              ImgAsset boomboxAnim5[];
              ImgAsset boomboxAnim6[];
              ImgAsset boomboxAnim7[];
              ImgAsset boomboxAnim8[];

              ImgAsset[][] boomboxAnimFrames;

              boomboxAnim0 = new ImgAsset[5];
              // The boombox rays use the mic ray x together with each boombox ray's own y.
              boomboxAnim0[0] = new ImgAsset(R.drawable.furbyoke_mic_ray_0,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION);
              boomboxAnim0[1] = new ImgAsset(R.drawable.furbyoke_mic_ray_1,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION);
              boomboxAnim0[2] = new ImgAsset(R.drawable.furbyoke_mic_ray_2,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION);
              boomboxAnim0[3] = new ImgAsset(R.drawable.furbyoke_mic_ray_3,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION);
              boomboxAnim0[4] = new ImgAsset(R.drawable.furbyoke_mic_ray_4,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_0_Y_POSITION);

              boomboxAnim1 = new ImgAsset[5];
              boomboxAnim1[0] = new ImgAsset(R.drawable.furbyoke_mic_ray_0,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION);
              boomboxAnim1[1] = new ImgAsset(R.drawable.furbyoke_mic_ray_1,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION);
              boomboxAnim1[2] = new ImgAsset(R.drawable.furbyoke_mic_ray_2,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION);
              boomboxAnim1[3] = new ImgAsset(R.drawable.furbyoke_mic_ray_3,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION);
              boomboxAnim1[4] = new ImgAsset(R.drawable.furbyoke_mic_ray_4,
                  (int) MUSIC_MIC_RAY_X_POSITION, (int) MUSIC_BOOMBOX_RAY_1_Y_POSITION);

              boomboxAnim2 = new ImgAsset[1];
              boomboxAnim2[0] = new ImgAsset(R.drawable.furbyoke_boombox,
                  (int) MUSIC_BOOMBOX_X_POSITION, (int) MUSIC_BOOMBOX_Y_POSITION);

              boomboxAnim3 = new ImgAsset[4];
              boomboxAnim3[0] = new ImgAsset(
                  R.drawable.furbyoke_boombox_buttons_0,
                  (int) MUSIC_BOOMBOX_BUTTONS_X_POSITION,
                  (int) MUSIC_BOOMBOX_BUTTONS_Y_POSITION);
              boomboxAnim3[1] = new ImgAsset(
                  R.drawable.furbyoke_boombox_buttons_1,
                  (int) MUSIC_BOOMBOX_BUTTONS_X_POSITION,
                  (int) MUSIC_BOOMBOX_BUTTONS_Y_POSITION);
              boomboxAnim3[2] = new ImgAsset(
                  R.drawable.furbyoke_boombox_buttons_2,
                  (int) MUSIC_BOOMBOX_BUTTONS_X_POSITION,
                  (int) MUSIC_BOOMBOX_BUTTONS_Y_POSITION);
              boomboxAnim3[3] = new ImgAsset(
                  R.drawable.furbyoke_boombox_buttons_3,
                  (int) MUSIC_BOOMBOX_BUTTONS_X_POSITION,
                  (int) MUSIC_BOOMBOX_BUTTONS_Y_POSITION);

              boomboxAnim4 = new ImgAsset[8];
              boomboxAnim4[0] = new ImgAsset(R.drawable.furbyoke_boombox_eq_0,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[1] = new ImgAsset(R.drawable.furbyoke_boombox_eq_1,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[2] = new ImgAsset(R.drawable.furbyoke_boombox_eq_2,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[3] = new ImgAsset(R.drawable.furbyoke_boombox_eq_3,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[4] = new ImgAsset(R.drawable.furbyoke_boombox_eq_4,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[5] = new ImgAsset(R.drawable.furbyoke_boombox_eq_5,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[6] = new ImgAsset(R.drawable.furbyoke_boombox_eq_6,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);
              boomboxAnim4[7] = new ImgAsset(R.drawable.furbyoke_boombox_eq_7,
                  (int) MUSIC_BOOMBOX_EQ_X_POSITION, (int) MUSIC_BOOMBOX_EQ_Y_POSITION);

              boomboxAnim5 = new ImgAsset[2];
              boomboxAnim5[0] = new ImgAsset(
                  R.drawable.furbyoke_boombox_tweeter_0,
                  (int) MUSIC_BOOMBOX_TWEETER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_TWEETER_LEFT_Y_POSITION);
              boomboxAnim5[1] = new ImgAsset(
                  R.drawable.furbyoke_boombox_tweeter_1,
                  (int) MUSIC_BOOMBOX_TWEETER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_TWEETER_LEFT_Y_POSITION);

              boomboxAnim6 = new ImgAsset[2];
              boomboxAnim6[0] = new ImgAsset(
                  R.drawable.furbyoke_boombox_tweeter_right_0,
                  (int) MUSIC_BOOMBOX_TWEETER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_TWEETER_RIGHT_Y_POSITION);
              boomboxAnim6[1] = new ImgAsset(
                  R.drawable.furbyoke_boombox_tweeter_right_1,
                  (int) MUSIC_BOOMBOX_TWEETER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_TWEETER_RIGHT_Y_POSITION);

              boomboxAnim7 = new ImgAsset[4];
              boomboxAnim7[0] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_0,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION);
              boomboxAnim7[1] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_1,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION);
              boomboxAnim7[2] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_2,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION);
              boomboxAnim7[3] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_3,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_LEFT_Y_POSITION);

              boomboxAnim8 = new ImgAsset[4];
              boomboxAnim8[0] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_0,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION);
              boomboxAnim8[1] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_1,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION);
              boomboxAnim8[2] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_2,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION);
              boomboxAnim8[3] = new ImgAsset(
                  R.drawable.furbyoke_boombox_speaker_3,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_X_POSITION,
                  (int) MUSIC_BOOMBOX_SPEAKER_RIGHT_Y_POSITION);

              // This order must match boomboxAnimDuration: rays, body, buttons, equalizer,
              // tweeters, speakers.
              boomboxAnimFrames = new ImgAsset[][] { boomboxAnim0,
                  boomboxAnim1, boomboxAnim2, boomboxAnim3, boomboxAnim4,
                  boomboxAnim5, boomboxAnim6, boomboxAnim7, boomboxAnim8 };

              boomboxGroup.prepareAnimation(this, boomboxAnimFrames,
                  boomboxAnimDuration);
              break;

            case MUSIC_RUN_PART_ANIMATION:
              boomboxGroup.startAnimation();
              break;

            case MUSIC_ACCELERATE_PART_ANIMATION:
              boomboxGroup
                  .accelerateAnimation(MUSIC_ACCELERATE_PART_ANIMATION);
              break;

            case MUSIC_STOP_PART_ANIMATION:
              boomboxGroup.stopAnimation();
              break;
          }

          break;

        case GRAMOPHONE:
          switch (state) {

            case MUSIC_PREPARE_PART_ANIMATION:
              ImgAsset gramophoneAnim0[];
              ImgAsset gramophoneAnim1[];
              ImgAsset gramophoneAnim2[];

              ImgAsset[][] gramophoneAnimFrames;

              // Thirteen notes frames, cycled over 4000 ms.
              gramophoneAnim0 = new ImgAsset[13];
              gramophoneAnim0[0] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_0,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[1] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_1,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[2] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_2,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[3] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_3,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[4] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_4,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[5] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_5,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[6] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_6,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[7] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_7,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[8] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_8,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[9] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_9,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[10] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_10,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[11] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_11,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);
              gramophoneAnim0[12] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_notes_12,
                  (int) MUSIC_GRAMOPHONE_NOTES_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_NOTES_Y_POSITION);

              gramophoneAnim1 = new ImgAsset[8];
              gramophoneAnim1[0] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_0,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[1] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_1,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[2] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_2,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[3] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_3,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[4] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_4,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[5] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_5,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[6] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_6,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);
              gramophoneAnim1[7] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_base_7,
                  (int) MUSIC_GRAMOPHONE_BASE_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_BASE_Y_POSITION);

              gramophoneAnim2 = new ImgAsset[3];
              gramophoneAnim2[0] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_horn_0,
                  (int) MUSIC_GRAMOPHONE_HORN_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_HORN_Y_POSITION);
              gramophoneAnim2[1] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_horn_1,
                  (int) MUSIC_GRAMOPHONE_HORN_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_HORN_Y_POSITION);
              gramophoneAnim2[2] = new ImgAsset(
                  R.drawable.furbyoke_gramophone_horn_2,
                  (int) MUSIC_GRAMOPHONE_HORN_X_POSITION,
                  (int) MUSIC_GRAMOPHONE_HORN_Y_POSITION);

              gramophoneAnimFrames = new ImgAsset[][] { gramophoneAnim0,
                  gramophoneAnim1, gramophoneAnim2 };

              gramophoneGroup.prepareAnimation(this, gramophoneAnimFrames,
                  gramophoneAnimDuration);
              break;

            case MUSIC_RUN_PART_ANIMATION:
              gramophoneGroup.startAnimation();
              break;

            case MUSIC_ACCELERATE_PART_ANIMATION:
              gramophoneGroup
                  .accelerateAnimation(MUSIC_ACCELERATE_PART_ANIMATION);
              break;

            case MUSIC_STOP_PART_ANIMATION:
              gramophoneGroup.stopAnimation();
              break;
          }

          break;

        case GUITAR:
          switch (state) {

            case MUSIC_PREPARE_PART_ANIMATION:
              ImgAsset guitarAnim0[];
              ImgAsset guitarAnim1[];
              ImgAsset guitarAnim2[];
              ImgAsset guitarAnim3[];

              ImgAsset[][] ampAnimFrames;

              // Thirteen frames that run from 0 up to 7 and back down from 6 to 2, so the wave
              // rises and falls within a single cycle.
              guitarAnim0 = new ImgAsset[13];
              guitarAnim0[0] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_0, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[1] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_1, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[2] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_2, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[3] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_3, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[4] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_4, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[5] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_5, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[6] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_6, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[7] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_7, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[8] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_6, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[9] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_5, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[10] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_4, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[11] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_3, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);
              guitarAnim0[12] = new ImgAsset(
                  R.drawable.furbyoke_amp_wave_2, (int) MUSIC_AMP_WAVES_X_POSITION,
                  (int) MUSIC_AMP_WAVES_Y_POSITION);

              guitarAnim1 = new ImgAsset[8];
              guitarAnim1[0] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_0, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[1] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_1, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[2] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_2, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[3] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_3, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[4] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_4, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[5] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_5, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[6] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_6, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);
              guitarAnim1[7] = new ImgAsset(
                  R.drawable.furbyoke_amp_top_7, (int) MUSIC_AMP_TOP_X_POSITION,
                  (int) MUSIC_AMP_TOP_Y_POSITION);

              guitarAnim2 = new ImgAsset[4];
              guitarAnim2[0] = new ImgAsset(
                  R.drawable.furbyoke_amp_bottom_0, (int) MUSIC_AMP_BOTTOM_X_POSITION,
                  (int) MUSIC_AMP_BOTTOM_Y_POSITION);
              guitarAnim2[1] = new ImgAsset(
                  R.drawable.furbyoke_amp_bottom_1, (int) MUSIC_AMP_BOTTOM_X_POSITION,
                  (int) MUSIC_AMP_BOTTOM_Y_POSITION);
              guitarAnim2[2] = new ImgAsset(
                  R.drawable.furbyoke_amp_bottom_2, (int) MUSIC_AMP_BOTTOM_X_POSITION,
                  (int) MUSIC_AMP_BOTTOM_Y_POSITION);
              guitarAnim2[3] = new ImgAsset(
                  R.drawable.furbyoke_amp_bottom_3, (int) MUSIC_AMP_BOTTOM_X_POSITION,
                  (int) MUSIC_AMP_BOTTOM_Y_POSITION);

              // A single static frame; its cycle time in ampAnimDuration is 0.
              guitarAnim3 = new ImgAsset[1];
              guitarAnim3[0] = new ImgAsset(
                  R.drawable.furbyoke_amp_guitar, (int) MUSIC_AMP_GUITAR_X_POSITION,
                  (int) MUSIC_AMP_GUITAR_Y_POSITION);

              ampAnimFrames = new ImgAsset[][] { guitarAnim0, guitarAnim1,
                  guitarAnim2, guitarAnim3 };

              ampGroup.prepareAnimation(this, ampAnimFrames, ampAnimDuration);
              break;

            case MUSIC_RUN_PART_ANIMATION:
              ampGroup.startAnimation();
              break;

            case MUSIC_ACCELERATE_PART_ANIMATION:
              ampGroup.accelerateAnimation(MUSIC_ACCELERATE_PART_ANIMATION);
              break;

            case MUSIC_STOP_PART_ANIMATION:
              ampGroup.stopAnimation();
              break;
          }

          break;

      }

    }
  }

  /**
   * Acts on music_current_state for the selected instrument. TRANSLATION hides the other three and
   * moves it; GROWTH grows it and prepares its parts; PARTS runs them; PARTS_FAST speeds them up;
   * SHRINK shows all images again, shrinks it home and stops the parts. The only state change made
   * here is SELECTED to TRANSLATION; the listeners of the animations started here make the later
   * ones.
   */
  public void startMusicAnimation() {

    if (music_current_state == musicStateMachine.MUSIC_INSTRUMENT_SELECTED_STATE) {
      music_current_state = musicStateMachine.MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE;
    }

    // Visits every instrument so that the three not selected are hidden, and only during the
    // translation step.
    for (instrumentTypes instr : instrumentTypes.values()) {
      if (current_instrument_selected != instr) {

        if (music_current_state == musicStateMachine.MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE) {
          musicSetDefaultVisibility(instr, false);
        }

      } else {

        ImageView staticView = null;
        double xsl, ysl;
        // Integer division happens before widening: a deviceWidth of 720 gives an xdis of 180.
        double xdis = deviceWidth / 4;

        anchor_type src = null;
        switch (current_instrument_selected) {
          case MIC:
            switch (music_current_state) {

              case MUSIC_INITIALIZED_STATE: // Do not assign the image to
                                            // background twice
                break;

              // The mic starts at BOTTOM_LEFT, so its slopes are x positive and y negative.
              case MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE:
                staticView = micGroup.getStaticView();
                xsl = xdis;
                ysl = -xdis;
                src = anchor_type.BOTTOM_LEFT;
                initTranslation(staticView, xsl, ysl, background_ratio,
                    deviceWidth, src);

                break;

              // Growth and part preparation start together, so the frame sets are ready by the
              // time the growth end listener moves to the parts state.
              case MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE:
                staticView = micGroup.getStaticView();
                initGrowth(staticView, MUSIC_MIC_X_POSITION,
                    MUSIC_MIC_Y_POSITION, anchor_type.BOTTOM_LEFT);
                managePartsAnimation(MUSIC_PREPARE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE:
                managePartsAnimation(MUSIC_RUN_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE:
                managePartsAnimation(MUSIC_ACCELERATE_PART_ANIMATION);

                break;

              // musicResetAllViews brings the other three images back before this one shrinks
              // home.
              case MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE:
                musicResetAllViews();
                staticView = micGroup.getStaticView();
                initShrink(staticView, MUSIC_MIC_X_POSITION,
                    MUSIC_MIC_Y_POSITION, anchor_type.BOTTOM_LEFT,
                    background_ratio);
                managePartsAnimation(MUSIC_STOP_PART_ANIMATION);

                break;
            }

            break;

          case BOOMBOX:
            switch (music_current_state) {

              case MUSIC_INITIALIZED_STATE: // Do not assign the image to
                                            // background twice
                break;

              // The boombox starts at TOP_LEFT, so both of its slopes are positive.
              case MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE:
                staticView = boomboxGroup.getStaticView();
                xsl = xdis;
                ysl = xdis;
                src = anchor_type.TOP_LEFT;
                initTranslation(staticView, xsl, ysl, background_ratio,
                    deviceWidth, src);

                break;

              case MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE:
                staticView = boomboxGroup.getStaticView();
                initGrowth(staticView, 0, 0, anchor_type.TOP_LEFT);
                managePartsAnimation(MUSIC_PREPARE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE:
                managePartsAnimation(MUSIC_RUN_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE:
                managePartsAnimation(MUSIC_ACCELERATE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE:
                musicResetAllViews();
                staticView = boomboxGroup.getStaticView();
                initShrink(staticView, 0, 0, anchor_type.TOP_LEFT,
                    background_ratio);
                managePartsAnimation(MUSIC_STOP_PART_ANIMATION);

                break;
            }

            break;

          case GRAMOPHONE:
            switch (music_current_state) {

              case MUSIC_INITIALIZED_STATE: // Do not assign the image to
                                            // background twice
                break;

              case MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE:
                staticView = gramophoneGroup.getStaticView();
                xsl = -xdis;
                ysl = xdis;
                src = anchor_type.TOP_RIGHT;
                initTranslation(staticView, xsl, ysl, background_ratio,
                    deviceWidth, src);

                break;

              case MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE:
                staticView = gramophoneGroup.getStaticView();
                initGrowth(staticView, 0, 0, anchor_type.TOP_RIGHT);
                managePartsAnimation(MUSIC_PREPARE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE:
                managePartsAnimation(MUSIC_RUN_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE:
                managePartsAnimation(MUSIC_ACCELERATE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE:
                musicResetAllViews();
                staticView = gramophoneGroup.getStaticView();
                initShrink(staticView, 0, 0, anchor_type.TOP_RIGHT,
                    background_ratio);
                managePartsAnimation(MUSIC_STOP_PART_ANIMATION);

                break;
            }

            break;

          case GUITAR:
            switch (music_current_state) {

              case MUSIC_INITIALIZED_STATE: // Do not assign the image to
                                            // background twice
                break;

              case MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE:
                staticView = ampGroup.getStaticView();
                xsl = -xdis;
                ysl = -xdis;
                src = anchor_type.BOTTOM_RIGHT;
                initTranslation(staticView, xsl, ysl, background_ratio,
                    deviceWidth, src);

                break;

              case MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE:
                staticView = ampGroup.getStaticView();
                initGrowth(staticView, 0, 0, anchor_type.BOTTOM_RIGHT);
                managePartsAnimation(MUSIC_PREPARE_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE:

                managePartsAnimation(MUSIC_RUN_PART_ANIMATION);

                break;

              case MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE:
                managePartsAnimation(MUSIC_ACCELERATE_PART_ANIMATION);
                break;

              case MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE:
                musicResetAllViews();
                staticView = ampGroup.getStaticView();
                initShrink(staticView, 0, 0, anchor_type.BOTTOM_RIGHT,
                    background_ratio);
                managePartsAnimation(MUSIC_STOP_PART_ANIMATION);

                break;
            }

            break;
        }
      }
    }
  }

  /**
   * Starts a MyAnimation GROW lasting growth_animation_duration ms, so callers must set that field
   * first. Its end listener moves GROWTH to PARTS and re-enters startMusicAnimation; after a back
   * press it instead clears backClicked and resets.
   */
  public void initGrowth(View view, final double x, final double y,
      DisplayUtil.anchor_type anchor) {

    Animation grow = new MyAnimation(view,
        MyAnimation.animation_type.GROW, x, y, background_ratio,
        deviceWidth, anchor);

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
        .getLayoutParams();

    grow.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if(!shuttingDown) {
          if(backClicked) {
            backClicked = false;
            resetActivity();
          } else {
            // Checked again because a reset or back press may have changed the state while the
            // view was growing.
            if(music_current_state == musicStateMachine.MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE) {
              music_current_state = musicStateMachine.MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE;
              startMusicAnimation();    
            }
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });

    grow.setDuration(growth_animation_duration);

    view.startAnimation(grow);
  }

  /**
   * Runs a MyAnimation TRANSLATE_AND_SHRINK for shrink_animation_duration (1000 ms) and hides the
   * back button for that time. At the end it returns to MUSIC_INITIALIZED_STATE if the state is
   * still the shrink state, clears backClicked and calls resetActivity.
   */
  public void initShrink(View view, final double x, final double y,
      DisplayUtil.anchor_type src, double backgroundRatio) {

    Animation shrink = new MyAnimation(
        view,
        MyAnimation.animation_type.TRANSLATE_AND_SHRINK, x, y,
        backgroundRatio, deviceWidth, src);

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
        .getLayoutParams();

    shrink.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if(!shuttingDown) {
          if(music_current_state == musicStateMachine.MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE) {
            music_current_state = musicStateMachine.MUSIC_INITIALIZED_STATE;
          }
          if(backClicked) {
            backClicked = false;
          }
          resetActivity();
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });

    backButton.setVisibility(View.GONE);
    backButton.setBackgroundDrawable(null);

    shrink.setDuration(shrink_animation_duration);

    view.startAnimation(shrink);

  }

  /**
   * Runs a MyAnimation TRANSLATE_TO_CENTER with the given slopes for
   * translation_animation_duration ms, so callers must set that field first. The deviceWidth
   * parameter shadows the inherited field, and every caller passes that field. At the end, a
   * translation still in its own state advances to growth unless back was pressed.
   */
  public void initTranslation(View view, final double xslope,
      final double yslope, double backgroundRatio, int deviceWidth,
      DisplayUtil.anchor_type src) {

    Animation translate = new MyAnimation(view,
        MyAnimation.animation_type.TRANSLATE_TO_CENTER, xslope, yslope,
        backgroundRatio, deviceWidth, src);

    translate.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        if(!shuttingDown) {
          // With backClicked set, the state is left at TRANSLATION, so startMusicAnimation repeats
          // the translation step. The resetActivity call just below then clears that view's
          // animation and restores the idle layout.
          if(music_current_state == musicStateMachine.MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE) {
            if(!backClicked) {
              music_current_state = musicStateMachine.MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE;
            }
            startMusicAnimation();
          }
          if(backClicked) {
            backClicked = false;
            resetActivity();
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationStart(Animation animation) {
      }
    });

    translate.setDuration(translation_animation_duration);
    view.startAnimation(translate);
  }

  /**
   * values() returns the constants in declaration order, which is the order in which
   * startMusicAnimation visits the instruments.
   */
  public static enum instrumentTypes {
    MIC, BOOMBOX, GRAMOPHONE, GUITAR
  }

  /**
   * States in the order a full run passes through them. Back presses and resets jump straight to
   * MUSIC_INITIALIZED_STATE.
   */
  public static enum musicStateMachine {
    MUSIC_INITIALIZED_STATE, MUSIC_INSTRUMENT_SELECTED_STATE, MUSIC_INSTRUMENT_TRANSLATION_ANIMATION_STATE, MUSIC_INSTRUMENT_GROWTH_ANIMATION_STATE, MUSIC_INSTRUMENT_PARTS_ANIMATION_STATE, MUSIC_INSTRUMENT_PARTS_FAST_ANIMATION_STATE, MUSIC_INSTRUMENT_SHINK_AND_TRANSLATION_ANIMATION_STATE
  }

  /**
   * Schedules the command timeline for one instrument, measured from the tap. Pending messages
   * from an earlier run are dropped first. For the boombox, {10018, 1405} places MSG_SEND_CMD with
   * command 723 at 10018 − 1405 = 8613 ms and MSG_STOP_QUIET at 8613 − 3500 = 5113 ms.
   */
  private void startComProcess(int musicId) {
    workflowHandler.removeCallbacksAndMessages(null);

    int selectedMusic = musicId;
    long introDuration = MUSIC_DURATION_MAP.get(selectedMusic)[0];
    long delay = MUSIC_DURATION_MAP.get(selectedMusic)[1];

    // Cancel the quiet loop shortly before the song command is sent.
    int cmd = MUSIC_CMD_MAP.get(selectedMusic);
    // The quiet stop is queued before the command, so any MSG_START_QUIET loop is cancelled 3500
    // ms ahead of the command.
    Message msg = workflowHandler.obtainMessage(MSG_STOP_QUIET);
    workflowHandler.sendMessageDelayed(msg, introDuration - delay
        - BUFFER_BEFORE_CMD);
    msg = workflowHandler.obtainMessage(MSG_SEND_CMD);
    msg.arg1 = cmd;
    long sendCmdDelayMs = introDuration - delay;
    workflowHandler.sendMessageDelayed(msg, sendCmdDelayMs);

    long playSongDelay = introDuration;
    workflowHandler.obtainMessage(MSG_PLAY_SONG, playSongDelay);
  }

  /**
   * Creates the players in reverse chain order (cheer, songs, intros) because each constructor
   * takes the player to start next, which must already exist. It then prepares all nine
   * asynchronously.
   */
  private void loadSounds() {
    // Instantiate all the media players we need to play on this page.
    // Cheering
    mMediaPlayerCheers = new MusicMediaPlayer(0,
        MusicMediaPlayer.SoundType.TYPE_CHEER);

    // Songs are followed by the cheer, intros by their song.
    mMediaPlayerBoomBoxSong = new MusicMediaPlayer(1,
        MusicMediaPlayer.SoundType.TYPE_SONG, mMediaPlayerCheers);
    mMediaPlayerGuitarSong = new MusicMediaPlayer(2,
        MusicMediaPlayer.SoundType.TYPE_SONG, mMediaPlayerCheers);
    mMediaPlayerGramophoneSong = new MusicMediaPlayer(3,
        MusicMediaPlayer.SoundType.TYPE_SONG, mMediaPlayerCheers);
    mMediaPlayerMicrophoneSong = new MusicMediaPlayer(4,
        MusicMediaPlayer.SoundType.TYPE_SONG, mMediaPlayerCheers);

    // Each intro gets its own instrument's song as the next player; a missing link here would end
    // that instrument's sequence after the intro.
    mMediaPlayerBoomBoxIntro = new MusicMediaPlayer(
        5, MusicMediaPlayer.SoundType.TYPE_INTRO,
        mMediaPlayerBoomBoxSong);
    mMediaPlayerGuitarIntro = new MusicMediaPlayer(6,
        MusicMediaPlayer.SoundType.TYPE_INTRO, mMediaPlayerGuitarSong);
    mMediaPlayerGramophoneIntro = new MusicMediaPlayer(
        7, MusicMediaPlayer.SoundType.TYPE_INTRO,
        mMediaPlayerGramophoneSong);
    mMediaPlayerMicrophoneIntro = new MusicMediaPlayer(
        8, MusicMediaPlayer.SoundType.TYPE_INTRO,
        mMediaPlayerMicrophoneSong);

    // PREPARE all the Intro MediaPlayers
    initMediaPlayer(mMediaPlayerBoomBoxIntro, R.raw.boomboxintro_with820);
    initMediaPlayer(mMediaPlayerGramophoneIntro,
        R.raw.gramophoneintro_with820);
    initMediaPlayer(mMediaPlayerGuitarIntro, R.raw.guitarintro_with820);
    initMediaPlayer(mMediaPlayerMicrophoneIntro, R.raw.microphoneintro_with820);

    // PREPARE all the Song MediaPlayers
    initMediaPlayer(mMediaPlayerBoomBoxSong, R.raw.magicgrpsong_723);
    initMediaPlayer(mMediaPlayerGramophoneSong, R.raw.magicgrpsong_722);
    initMediaPlayer(mMediaPlayerGuitarSong, R.raw.magicgrpsong_724);
    initMediaPlayer(mMediaPlayerMicrophoneSong, R.raw.magicgrpsong_721);

    // PREPARE cheer, this one doesn't have an Intro.
    initMediaPlayer(mMediaPlayerCheers, R.raw.sfx_crowdcheer1_820);
  }

  /**
   * Initializes the passed MediaPlayer and binds it to the passed resourceId
   */
  private void initMediaPlayer(MediaPlayer mp, int resId) {
    // If openRawResourceFd yields null, the player is left unconfigured, isPrepared never turns
    // true, and the matching instrument cannot start.
    AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
    if (afd != null) {
      try {
        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
            afd.getLength());
        afd.close();
      } catch (IllegalArgumentException iae) {
        // Ignored
      } catch (IllegalStateException ise) {
        // Ignored
      } catch (IOException ioe) {
        // Ignored
      }
      mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mp.setOnPreparedListener(soundPreparedListener);
      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener. The reset returns the player to its idle state.
      mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
          if (mp != null) {
            mp.reset();
          }
          return true;
        }
      });
      mp.setOnCompletionListener(soundCompletedListener);
      // Preparation finishes later in soundPreparedListener, which sets the flag the click
      // handlers check.
      mp.prepareAsync();

      // On Galaxy S3 devices each player is also set to half volume on both channels.
      if (DeviceUtil.isGalaxyS3()) {
        mp.setVolume(0.5f, 0.5f);
      }
    }
  }

  /**
   * Stop all MediaPlayers
   * 
   * @param rewind true to pause and rewind, false to stop.
   */
  private void stopSound(boolean rewind) {
    // Only players reporting isPlaying are changed. pause plus seekTo(0) keeps a player prepared
    // so start can be called again, while stop would need a fresh prepare before the next start.
    if (mMediaPlayerBoomBoxSong != null) {
      if (mMediaPlayerBoomBoxSong.isPlaying()) {
        if (rewind) {
          mMediaPlayerBoomBoxSong.pause();
          mMediaPlayerBoomBoxSong.seekTo(0);
        } else {
          mMediaPlayerBoomBoxSong.stop();
        }
      }
    }
    if (mMediaPlayerGuitarSong != null) {
      if (mMediaPlayerGuitarSong.isPlaying()) {
        if (rewind) {
          mMediaPlayerGuitarSong.pause();
          mMediaPlayerGuitarSong.seekTo(0);
        } else {
          mMediaPlayerGuitarSong.stop();
        }
      }
    }
    if (mMediaPlayerGramophoneSong != null) {
      if (mMediaPlayerGramophoneSong.isPlaying()) {
        if (rewind) {
          mMediaPlayerGramophoneSong.pause();
          mMediaPlayerGramophoneSong.seekTo(0);
        } else {
          mMediaPlayerGramophoneSong.stop();
        }
      }
    }
    if (mMediaPlayerMicrophoneSong != null) {
      if (mMediaPlayerMicrophoneSong.isPlaying()) {
        if (rewind) {
          mMediaPlayerMicrophoneSong.pause();
          mMediaPlayerMicrophoneSong.seekTo(0);
        } else {
          mMediaPlayerMicrophoneSong.stop();
        }
      }
    }
    if (mMediaPlayerBoomBoxIntro != null) {
      if (mMediaPlayerBoomBoxIntro.isPlaying()) {
        if (rewind) {
          mMediaPlayerBoomBoxIntro.pause();
          mMediaPlayerBoomBoxIntro.seekTo(0);
        } else {
          mMediaPlayerBoomBoxIntro.stop();
        }
      }
    }
    if (mMediaPlayerGuitarIntro != null) {
      if (mMediaPlayerGuitarIntro.isPlaying()) {
        if (rewind) {
          mMediaPlayerGuitarIntro.pause();
          mMediaPlayerGuitarIntro.seekTo(0);
        } else {
          mMediaPlayerGuitarIntro.stop();
        }
      }
    }
    if (mMediaPlayerGramophoneIntro != null) {
      if (mMediaPlayerGramophoneIntro.isPlaying()) {
        if (rewind) {
          mMediaPlayerGramophoneIntro.pause();
          mMediaPlayerGramophoneIntro.seekTo(0);
        } else {
          mMediaPlayerGramophoneIntro.stop();
        }
      }
    }
    if (mMediaPlayerMicrophoneIntro != null) {
      if (mMediaPlayerMicrophoneIntro.isPlaying()) {
        if (rewind) {
          mMediaPlayerMicrophoneIntro.pause();
          mMediaPlayerMicrophoneIntro.seekTo(0);
        } else {
          mMediaPlayerMicrophoneIntro.stop();
        }
      }
    }
    if (mMediaPlayerCheers != null) {
      if (mMediaPlayerCheers.isPlaying()) {
        if (rewind) {
          mMediaPlayerCheers.pause();
          mMediaPlayerCheers.seekTo(0);
        } else {
          mMediaPlayerCheers.stop();
        }
      }
    }
  }

  /**
   * Release all MediaPlayers
   */
  private void releaseMediaPlayers() {
    // Called only from onDestroy. A released player cannot be used again.
    if (mMediaPlayerBoomBoxSong != null)
      mMediaPlayerBoomBoxSong.release();
    if (mMediaPlayerGuitarSong != null)
      mMediaPlayerGuitarSong.release();
    if (mMediaPlayerGramophoneSong != null)
      mMediaPlayerGramophoneSong.release();
    if (mMediaPlayerMicrophoneSong != null)
      mMediaPlayerMicrophoneSong.release();

    if (mMediaPlayerBoomBoxIntro != null)
      mMediaPlayerBoomBoxIntro.release();
    if (mMediaPlayerGuitarIntro != null)
      mMediaPlayerGuitarIntro.release();
    if (mMediaPlayerGramophoneIntro != null)
      mMediaPlayerGramophoneIntro.release();
    if (mMediaPlayerMicrophoneIntro != null)
      mMediaPlayerMicrophoneIntro.release();

    if (mMediaPlayerCheers != null)
      mMediaPlayerCheers.release();
  }

  /**
   * MediaPlayer subclass that carries what soundCompletedListener needs: the sound's type, the
   * player to start after it, and a prepared flag set by soundPreparedListener. Both constructors
   * replace the default type.
   */
  private static class MusicMediaPlayer extends MediaPlayer {
    public static enum SoundType {
      TYPE_INTRO, TYPE_SONG, TYPE_CHEER
    }

    private int musicId;
    /**
     * Set by setPrepared and never cleared in this class.
     */
    private boolean isPrepared = false;
    private SoundType type = SoundType.TYPE_INTRO;
    private MediaPlayer nextMediaPlayer;

    public MusicMediaPlayer(int musicId, SoundType type) {
      super();
      this.musicId = musicId;
      this.type = type;
    }

    public MusicMediaPlayer(int musicId, SoundType type,
        MediaPlayer nextMediaPlayer) {
      super();
      this.musicId = musicId;
      this.type = type;
      this.nextMediaPlayer = nextMediaPlayer;
    }

    public int getMusicId() {
      return musicId;
    }

    public void setPrepared() {
      isPrepared = true;
    }

    public boolean isPrepared() {
      return isPrepared;
    }

    public void setType(SoundType type) {
      this.type = type;
    }

    public SoundType getType() {
      return type;
    }

    public void setNextMediaPlayerToStart(MediaPlayer player) {
      this.nextMediaPlayer = player;
    }

    public MediaPlayer getNextMediaPlayerToStart() {
      return nextMediaPlayer;
    }

  }

  /**
   * Runs on workflowThread and performs the timed ComManager work that startComProcess schedules.
   * It holds the activity only through a weak reference, so queued delayed messages do not keep a
   * finished activity reachable. Once the activity is collected, messages are dropped.
   */
  public static class MusicWorkflowHandler extends Handler {
    private static final String TAG = MusicWorkflowHandler.class
        .getCanonicalName();
    private WeakReference<Music> weakActivityRef;

    public MusicWorkflowHandler(Looper looper, Music musicActivity) {
      super(looper);
      this.weakActivityRef = new WeakReference<Music>(musicActivity);
    }

    public void handleMessage(Message msg) {
      Music musicActivity = weakActivityRef.get();
      if (musicActivity != null) {
        // The volume is read once per message and written back after the switch, so the lowered
        // level lasts only for this message. For example, 0.8 becomes 0.6 for the send and is set
        // back to 0.8 afterwards.
        float tempGlobalVol = musicActivity.comMgr.getVolumeGlobal();

        switch (msg.what) {
          case MSG_SEND_CMD:

            int furbyCmd = msg.arg1;

            // Lower the global volume while the command is sent.
            musicActivity.comMgr.setVolumeGlobal(tempGlobalVol * 0.75f);
            musicActivity.comMgr.sendComAirCmd(furbyCmd);

            break;

          // Sends 820 and re-posts itself every 2000 ms. The loop ends only through MSG_STOP_QUIET
          // or removeCallbacksAndMessages.
          case MSG_START_QUIET:
            musicActivity.comMgr.sendComAirCmd(820);
            Message _msg = obtainMessage(MSG_START_QUIET);
            sendMessageDelayed(_msg, 2000L);
            break;

          case MSG_STOP_QUIET:
            // Removes only queued MSG_START_QUIET messages; one that is already being handled
            // still finishes its send.
            removeMessages(MSG_START_QUIET);
            break;
        }
        musicActivity.comMgr.setVolumeGlobal(tempGlobalVol);
        super.handleMessage(msg);
      }
    }
  }

  /**
   * One instance per instrument, so disableInstrumentClicks can re-attach each. It routes a tap by
   * the view id set in onCreate; the amp image carries GUITAR_ID.
   */
  public class InstrumentOnClickListener implements android.view.View.OnClickListener {
    public void onClick(View v) {
      int id = v.getId();
      switch(id) {
        case GUITAR_ID :
          onGuitarClick(v);
          break;
        case MIC_ID :
          onMicClick(v);
          break;
        case GRAMOPHONE_ID :
          onGramoPhoneClick(v);
          break;
        case BOOMBOX_ID :
          onBoomBoxClick(v);
          break;
        }
    }
  }
}
