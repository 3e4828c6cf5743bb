/*
 * Runs the pantry screen: the user picks a food icon from four scrolling rows, flings the enlarged
 * item off screen, and the app plays it as an audio tone through ComAirWrapper and decodes the
 * toy's reply tone. onCreate parses the item definitions and localized strings and builds the
 * fling panel. Once layout sizes exist, onWindowFocusChanged builds the rows and starts
 * StateThread, whose onPreExecute starts decoding and SnapTimer. StateThread loops every 20 ms
 * over stateMode, while UI listeners and animation callbacks change the same field through
 * setState, so mode changes come from both the UI thread and the background loop. Replies reach
 * lastReceivedCommand through PantryComAirHandler, and the loop uses them to choose the character,
 * the returned item or a return to the rows.
 */
package com.eltelor.furby;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tortenia.com.GPLib.ComAirWrapper;
import tortenia.com.GPLib.ComAirWrapper.ComAirCommand;
import tortenia.com.GPLib.ComAirWrapper.eAudioDecodeMode;
import tortenia.com.GPLib.ComAirWrapper.eAudioEncodeMode;
import tortenia.com.GPLib.ComAirWrapper.eComAirProperty;
import tortenia.com.GPLib.ComAirWrapper.eComAirPropertyTarget;

import static tortenia.com.GPLib.ComAirWrapper.eComAirErrCode.COMAIR_NOERR;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Subclass of MasterActivity that overrides setState, getLanguage, getScreenSize,
 * globalPantryClick and unbindDrawables, which the parent declares; fields such as contentArea,
 * scrollMenu, pantryButton, deviceWidth and audioManager are inherited from it.
 */
public class Pantry extends MasterActivity {

  public static final String               TAG                   = Pantry.class.getSimpleName();

  // For finding the current Pantry state
  static final int                         HANDSHAKE             = 0;

  /**
   * SCROLL: the rows are shown and clickable. The loop only watches for a first touch and may
   * start the select help finger 5 s after the last handshake send.
   */
  static final int                         SCROLL                = 1;

  /**
   * ANIMATE: set while a clicked icon flies to the fling panel or the rows fade in. Item clicks,
   * fling-panel touches and globalPantryClick all ignore input in this mode, and the loop only
   * records the mode change.
   */
  static final int                         ANIMATE               = 2;

  /**
   * FLING: the item sits in the fling panel. Each loop pass enables touch, checks whether the item
   * has left the screen after being sent, and tracks how long the ball has been idle.
   */
  static final int                         FLING                 = 3;

  /**
   * RETURN: a tone has been sent, and the loop waits up to 5 s for a reply that picks the next
   * item, sends the user back to the rows, or shows the error window.
   */
  static final int                         RETURN                = 4;

  /**
   * ANIMATE_HELP: a finger help or the error window is on screen. The loop idles until a touch
   * listener, a frame poller or the error timer sets another mode.
   */
  static final int                         ANIMATE_HELP          = 5;

  // UI Views
  FlingPanel                               fp                    = null;

  /**
   * Shows the localized fortune text. Its size, padding and position are computed at run time in
   * the RETURN branch from the FORTUNE_* constants.
   */
  TextView                                 fortuneTextView;

  /**
   * The four rows are created once in onWindowFocusChanged from subList1 to subList4 and stay null
   * until then; checkSnaps reads all four without null checks.
   */
  InfiniteHorizontalScroll                 row1                  = null;

  InfiniteHorizontalScroll                 row2                  = null;

  InfiniteHorizontalScroll                 row3                  = null;

  InfiniteHorizontalScroll                 row4                  = null;

  /**
   * Holds the fling panel fp.
   */
  LinearLayout                             flingWrapper          = null;

  /**
   * Parent of the four rows. It is hidden while a clicked item is in flight and brought back by
   * fadeInScrolls or setupScroll.
   */
  LinearLayout                             scrollWrapper         = null;

  /**
   * Overlay used in turn for the flying icon, the finger help and the error window. Each use ends
   * by emptying it and setting it GONE.
   */
  RelativeLayout                           animateWrapper        = null;

  /**
   * Wrapper for the fortune text. The RETURN branch gives it a top margin that puts its bottom
   * edge on top of the scroll menu.
   */
  RelativeLayout                           fortuneLayout;

  RelativeLayout                           testFortuneWrapper;

  ImageView                                splashView;

  ImageView                                backgroundImage;

  /**
   * The view whose animation is cleared when a help or error overlay is cancelled; it is set to
   * the finger or to the error image.
   */
  ImageView                                currentAnimation      = null;

  /**
   * Finger help view. clearFinger and the frame pollers release its drawable and set it back to
   * null.
   */
  ImageView                                finger                = null;

  ProgressBar                              progCircle            = null;

  ProgressBar                              progressCircle;

  ImageView                                splashImage;

  // boolean to force test fortune
  boolean                                  testFortune           = false;

  // enables extra debug logs
  boolean                                  debug                 = true;

  /**
   * Written by setState from both the UI thread and StateThread, and read on every 20 ms pass of
   * StateThread's loop. It starts at HANDSHAKE, so the first pass sends the handshake tone.
   */
  int                                      stateMode             = HANDSHAKE;

  /**
   * Set in onWindowFocusChanged and set back to null by StateThread itself when its loop exits.
   * onDestroy spins until it is null, and setupScroll changes the mode only while it is non-null.
   */
  StateThread                              stateThread;

  // pantry specific objects
  ArrayList<String>                        pantryImagePaths;

  /**
   * Items from 'P' lines, keyed by "pantryitem_" plus the item name. A clicked row icon's tag is
   * looked up here.
   */
  HashMap<String, PantryObject>            pantryHash;

  /**
   * Items from 'R' lines, with the same key form. RETURN looks up the item named by the current
   * item's return name for the replying character.
   */
  HashMap<String, PantryObject>            returnHash;

  /**
   * Raw '|'-separated definition lines from the pantryComponents string array, parsed by
   * loadAllPantryItems.
   */
  String[]                                 pantryComponents;

  /**
   * Button image for pantryButton, built in onCreate with a pressed state and a default state.
   */
  StateListDrawable                        selectedButton;

  /**
   * Started by StateThread.onPreExecute and cancelled in onDestroy.
   */
  SnapTimer                                snapTimer;

  // lists for keeping track of items in rows
  ArrayList<String>                        subList1;

  ArrayList<String>                        subList2;

  ArrayList<String>                        subList3;

  ArrayList<String>                        subList4;

  /**
   * One listener shared by every icon in all four rows.
   */
  View.OnClickListener                     clickListener;

  int                                      rowHeight;

  /**
   * Factor by which a clicked icon grows during its flight to the fling panel; it also scales the
   * end point of that flight.
   */
  static float                             scaleSize             = 2;

  /**
   * Shuffled in place at creation and whenever getFortune wraps around, because Arrays.asList
   * writes through to this array.
   */
  String[]                                 fortuneArray          = { "fortune_0", "fortune_1", "fortune_2",
      "fortune_3", "fortune_4", "fortune_5", "fortune_6", "fortune_7"                                                  };

  /**
   * Next position getFortune reads from fortuneArray.
   */
  int                                      fortuneIndex          = 0;

  /**
   * Number of 'P' lines seen by loadAllPantryItems; randomizeAndDivideList slices the path list
   * with it.
   */
  int                                      pantryCount           = 0;

  /**
   * Item currently in the fling panel. A click sets it from pantryHash, and RETURN replaces it
   * with a returnHash entry so a reply can chain into another fling. It becomes null when a return
   * name has no entry.
   */
  PantryObject                             currentPantryItem;

  /**
   * True from an icon click until its flight animation starts, so a second tap in between is
   * ignored.
   */
  boolean                                  itemClicked           = false;

  // animation specific variables
  volatile boolean                         animationCanceled     = false;

  // game state booleans
  boolean                                  scrollTouched         = false;

  /**
   * Once true, the fling help finger no longer starts. Any touch on fp or on the fling help
   * overlay sets it, and this class never clears it.
   */
  boolean                                  flingTouched          = false;

  /**
   * Set when a valid character code arrives in HANDSHAKE. It decides whether an ended or touched
   * select help goes to SCROLL or back to HANDSHAKE.
   */
  boolean                                  handshakeSuccess      = false;

  /**
   * Set in onPause and onDestroy; StateThread.onPreExecute reads it so the loop never runs for a
   * screen that has already gone.
   */
  boolean                                  isDestroyed           = false;

  // for splash screen
  volatile boolean                         isLoaded;

  /**
   * True until the first focus change has built the rows and started StateThread.
   */
  boolean                                  firstTime;

  /**
   * Code from getScreenSize: 1 x-large, 2 large, 3 normal or unknown, 4 small.
   * displayErrorAnimation picks its text sizes from it.
   */
  int                                      screenSize;

  // localized text
  HashMap<String, String>                  localizedText;

  /**
   * Bold font from assets, used for the error window's title and message.
   */
  Typeface                                 fontHel;

  /**
   * Language code 0 to 16 read from preferences; loadLocalizedText uses the English arrays for any
   * other value.
   */
  int                                      language;

  // sound effect to load.
  int                                      slideSound;

  // Pantry Constants
  private static final double              FORTUNE_TRANSLATION_HEIGHT = 0.555;

  /**
   * Width of the fortune text box as a fraction of deviceWidth. The left margin of deviceWidth / 2
   * puts the box's left edge at the screen's center.
   */
  private static final double              FORTUNE_TRANSLATION_WIDTH  = 0.5;

  /**
   * Divisor in the RETURN branch's line-count formula. For 100 characters, 100 / 155.55 + 1 ≈
   * 1.64, which rounds up to 2 lines.
   */
  private static final double              CHAR_PER_LINE              = 155.55554937433337;

  /**
   * Multiplier of the text size for the left and right padding; half of it is used for the top
   * padding, and twice it is added to the line count for the box height.
   */
  private static final double              FORTUNE_TEXT_PADDING       = 1;

  /**
   * Text size in pixels as a fraction of the box width: a 360 px box gives 0.09 × 360 = 32.4 px
   * text.
   */
  private static final float               FORTUNE_TEXT_SIZE          = 0.09f;

  /**
   * Static and holding StateThread only weakly, so queued messages keep neither the thread nor the
   * activity alive. StateThread creates it in its constructor on the UI thread, so messages are
   * handled on the main looper.
   */
  private static class PantryComAirHandler extends Handler {
    private WeakReference<StateThread> weakStateThread;

    public PantryComAirHandler( StateThread stateThread ) {
      this.weakStateThread = new WeakReference<StateThread>( stateThread );
    }

    @Override
    public void handleMessage( Message msg ) {
      // && binds tighter than ||, so accepted values are 900 to 911 or -2. -2 is stored as well:
      // HANDSHAKE discards it as a bad character ID, while RETURN treats any value other than -1
      // as a reply.
      if ( msg.arg1 >= 900 && msg.arg1 <= 911 || msg.arg1 == -2 ) {
        StateThread stateThread = weakStateThread.get();
        if ( stateThread != null ) {
          // If StateThread has already been collected, the value is dropped while the success line
          // is still logged.
          stateThread.lastReceivedCommand = msg.arg1;
        }

        Logger.log( TAG, " success in storing lastRecievedCommand" );
      } else {
        Logger.log( TAG, "error in storing last received command" );
      }
    }
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    // requestWindowFeature has to come before setContentView, or Android throws.
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView( R.layout.master_layout );
    super.onCreate( savedInstanceState );

    // turn on screen wake lock
    getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

    // add specific content to master layout
    View pantry = getLayoutInflater().inflate( R.layout.pantry_layout, null );
    // Adds the pantry layout to the parent's contentArea; every view looked up by id below comes
    // from these two layouts.
    contentArea.addView( pantry );

    // set the menu to invisible
    scrollMenu.setVisibility( View.INVISIBLE );

    // set splash screen progress bar and image
    splashImage = (ImageView) findViewById( R.id.splashImage );
    // The progress circle and the splash image stay up until SplashTimer hides them.
    progressCircle = (ProgressBar) findViewById( R.id.progressCircle );
    splashImage.setBackgroundResource( R.drawable.loading_0 );

    // screen size calculation
    screenSize = getScreenSize();

    // grab localized text from currently loaded lang
    localizedText = new HashMap<String, String>();
    // localizedText must exist before loadLocalizedText puts entries into it.
    language = getLanguage();
    loadLocalizedText( language );
    fontHel = Typeface.createFromAsset( getAssets(), "fonts/HelveticaNeueBold.ttf" );

    // add fling panel to fling wrapper
    fp = new FlingPanel( getApplicationContext(), R.drawable.large_pantryitem_apple_update, 0, -1000, null );
    // Adds the fling panel to its wrapper before the touch listeners below refer to it.
    flingWrapper = (LinearLayout) findViewById( R.id.flingWrapper );
    flingWrapper.addView( fp );

    // touch listener for when row(s) are touched. Not added to row, as we need
    // it to surround the rows.
    scrollWrapper = (LinearLayout) findViewById( R.id.scrollWrapper );
    // Returns true to consume each touch that reaches the wrapper itself. Touches recorded by the
    // rows are also picked up, by StateThread through firstItemTouched.
    scrollWrapper.setOnTouchListener( new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        scrollTouched = true;
        Logger.log( TAG, "scroll touched is now true" );
        return true;
      }
    } );

    // touch listener for when the fling panel is touched
    fp.setOnTouchListener( new View.OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {
        // Set before the mode check, so a touch even during ANIMATE counts and stops the fling
        // help finger from starting later.
        flingTouched = true;

        // ignore touches while the item animation is playing
        if ( stateMode == ANIMATE || fp.item == null ) {
          // Returning false, here and at the end, lets the fling panel's own touch handling still
          // receive the event.
          return false;
        }

        // Once the item has been sent and is off screen, a touch brings the rows back: fling touch
        // is turned off, any help finger is torn down, then fadeInScrolls runs.
        if ( fp.item.isOffScreen() && fp.item.checkIfSent() ) {
          fp.setTouchEnabled( false );

          if ( stateMode == ANIMATE_HELP ) {
            // Makes the frame poller end the help finger on its next check.
            animationCanceled = true;
            animateWrapper.setVisibility( View.GONE );
            currentAnimation.clearAnimation();
            animateWrapper.removeAllViews();
            animateWrapper.clearDisappearingChildren();
          }
          fadeInScrolls();
        }

        Logger.log( TAG, "fling touched is now true" );
        Logger.log( TAG, "mode is: " + stateMode );
        return false;
      }
    } );

    // calculate view component widths and heights
    int pantryHeight = scrollWrapper.getHeight();
    if ( debug ) {
      Logger.log( TAG, "device width is: " + deviceWidth );
      Logger.log( TAG, "pantryHeight is:" + pantryHeight );
    }

    // create wrapper to use for fling -> scroll animation
    animateWrapper = (RelativeLayout) findViewById( R.id.animateWrapper );
    animateWrapper.setBackgroundColor( Color.TRANSPARENT );
    animateWrapper.setVisibility( View.GONE );

    // set fortune layout to translate when needed for fortune cookies
    fortuneLayout = (RelativeLayout) findViewById( R.id.fortuneWrapper );
    fortuneTextView = (TextView) findViewById( R.id.fortuneTranslationText );
    testFortuneWrapper = (RelativeLayout) findViewById( R.id.fortuneTestWrapper );

    // prepare all pantry components
    pantryComponents = getResources().getStringArray( R.array.pantryComponents );
    // Both maps and the path list must exist before loadAllPantryItems fills them. pantryCount is
    // also counted there, and randomizeAndDivideList below depends on it.
    pantryHash = new HashMap<String, PantryObject>();
    returnHash = new HashMap<String, PantryObject>();
    pantryImagePaths = new ArrayList<String>();
    loadAllPantryItems( getScreenSize() );

    // shuffle the fortune array
    List<String> shuffleList = Arrays.asList( fortuneArray );
    // Arrays.asList is backed by fortuneArray, so this shuffles the array itself; getFortune then
    // reads it in order.
    Collections.shuffle( shuffleList );

    // create new button listeners for scroll
    clickListener = createItemClickListener();

    // randomize and divide the list for scrolls
    randomizeAndDivideList();

    // create state list drawable for button for pantry menu
    selectedButton = new StateListDrawable();
    // StateListDrawable uses the first entry whose states match, so the pressed entry must be
    // added before the empty default, which matches every state.
    Drawable pressed = getResources().getDrawable( R.drawable.global_btn_0 );
    selectedButton.addState( new int[] { android.R.attr.state_pressed }, pressed );
    Drawable normal = getResources().getDrawable( R.drawable.global_btn_0_glow );
    // default state
    selectedButton.addState( new int[] {}, normal );
    // pantryButton is inherited and now shows global_btn_0 when pressed and the glow image
    // otherwise.
    pantryButton.setImageDrawable( selectedButton );

    // set loaded to false for splash screen
    isLoaded = false;
    // Lets the first onWindowFocusChanged build the rows and start StateThread.
    firstTime = true;
    // show the splash screen until loading is done
    new SplashTimer().execute();
  }

  /**
   * Keeps the splash up for at least one second and until onWindowFocusChanged sets isLoaded, then
   * switches to the scroll menu on the UI thread.
   */
  public class SplashTimer extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground( Void... params ) {

      // Busy-waits one second by polling the clock, with no sleep.
      long start = System.currentTimeMillis();
      Logger.log( TAG, "start time is: " + start );

      // wait one second
      while ( System.currentTimeMillis() - start < 1000 ) {
        // do nothing till time is up
      }

      long end = System.currentTimeMillis();
      Logger.log( TAG, "end time is: " + end );
      Logger.log( TAG, "elapsed time was " + ( end - start ) );

      // Spins without sleeping. isLoaded is volatile, so the write from the UI thread becomes
      // visible here. If the parent's isClosed becomes true first, the task ends and leaves the
      // splash as it is.
      while ( !isLoaded ) {
        // do nothing till we're loaded
        if ( isClosed ) return null;
      }

      Logger.log( TAG, "is loaded is TRUE" );
      // View changes must run on the UI thread, so the swap is posted there.
      runOnUiThread( new Runnable() {

        @Override
        public void run() {

          Logger.log( TAG, "making GUI visible" );
          splashImage.setVisibility( View.GONE );
          if ( splashImage != null ) {
            // Dropping the background and the reference lets the splash image be freed.
            splashImage.setBackgroundDrawable( null );
            splashImage = null;
          }
          progressCircle.setVisibility( View.GONE );
          progressCircle = null;
          // The scroll menu, hidden in onCreate, first becomes visible here.
          scrollMenu.setVisibility( View.VISIBLE );

        }
      } );
      return null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.log( TAG, "in onResume" );

    // 0 is a fully transparent color, so both wrappers show what lies behind them.
    scrollWrapper.setBackgroundColor( 0 );
    animateWrapper.setBackgroundColor( Color.TRANSPARENT );

    // check if thread has been created before restarting it.
    if ( fp.mThread == null ) {
      // A new FlingPanel has no thread yet, so the first resume starts it; later resumes only
      // unpause it below.
      fp.startAnimation();
      Logger.log( TAG, "onResume, fp.mThread was null, starting animation" );
    }
    // fp.mThread is expected to be non-null from here on: either it existed already or
    // startAnimation just created it.
    fp.mThread.setPaused( false );
    fp.setTouchEnabled( true );

    if ( fp.item == null ) {
      Logger.log( TAG, "item is null" );
    }

    if ( fp.mThread.isAlive() ) {
      Logger.log( TAG, "thread is alive" );
    } else {
      Logger.log( TAG, "thread is not alive" );
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Set first, so a StateThread that has not yet reached onPreExecute starts no loop.
    isDestroyed = true;
    Logger.log( TAG, "in on pause" );
    fp.pauseAnimation();

    // set comair to not record
    if ( stateThread != null && stateThread.recording == true ) {
      // Switching to SCROLL stops the loop from waiting for a handshake or reply before decoding
      // is turned off.
      this.stateMode = SCROLL;
      synchronized ( stateThread ) {
        stateThread.setRecord( false );
      }
    }

    // Finishing here means leaving the screen always ends the activity; onDestroy follows and a
    // return builds a new instance.
    finish();
  }

  // Unloads all resources held by the pantry
  @Override
  protected void onDestroy() {

    // Also read by StateThread.onPreExecute, so a thread queued late does not start its loop.
    isDestroyed = true;

    // Clearing the background's callback keeps the drawable from holding the splash view.
    if ( splashImage != null ) {
      if ( splashImage.getBackground() != null ) {
        splashImage.getBackground().setCallback( null );
        splashImage = null;
      }
    }

    // stop incoming comair from affecting game
    Log.e( TAG, "in on destroy" );
    // cancel(false) only sets the cancelled flag without interrupting. StateThread's loop checks
    // isCancelled on each pass, exits, and then sets stateThread to null.
    if ( stateThread != null ) {
      synchronized ( stateThread ) {
        stateThread.cancel( false );

        // isCancelled is true right after cancel, so this loop ends at once. The wait for the
        // thread to actually finish is the null check further down.
        while ( stateThread != null && !stateThread.isCancelled() ) {
          Logger.log( TAG, "state thread is not canceled yet" );
        }
      }
    }

    if ( snapTimer != null ) {
      synchronized ( snapTimer ) {
        // SnapTimer is cancelled the same way; its own loop sees isCancelled within one 50 ms
        // sleep.
        snapTimer.cancel( false );

        while ( snapTimer != null && !snapTimer.isCancelled() ) {
        }
      }
    }

    // stop animation
    if ( fp.mThread != null ) {
      // Stops the fling panel's drawing thread before the views it draws into are released.
      fp.stopAnimation();
    }

    // Spins until StateThread's doInBackground reaches its end and sets the field to null. That
    // depends on the loop having seen the cancel above.
    while ( stateThread != null ) {
      Logger.log( TAG, "state thread is not null yet!" );
    }

    // unload all components
    // first clear the scroll row listeners and all other animations
    if ( row1 != null ) {
      // All four rows are created together in onWindowFocusChanged, so only row1 is null-checked
      // before row2 to row4 are also torn down. Each icon view is cast to ImageView and loses its
      // click listener.
      for ( int i = 0; i < row1.contentWrapper.getChildCount() - 1; i++ ) {
        Logger.log( TAG, "loop: " + i );
        ImageView check = (ImageView) row1.contentWrapper.getChildAt( i );
        check.setOnClickListener( null );
      }

      // Drops the row's reference to its first child before its views and lists are cleared.
      row1.firstChild = null;
      row1.contentWrapper.removeAllViews();
      row1.contentWrapper.clearDisappearingChildren();
      row1.imageList.clear();
      row1.imageResourceList.clear();
      row1.removeAllViews();
      row1.clearDisappearingChildren();
      row1 = null;

      for ( int i = 0; i < row2.contentWrapper.getChildCount() - 1; i++ ) {
        ImageView check = (ImageView) row2.contentWrapper.getChildAt( i );
        check.setOnClickListener( null );
      }
      row2.contentWrapper.removeAllViews();
      row2.contentWrapper.clearDisappearingChildren();
      row2.imageList.clear();
      row2.imageResourceList.clear();
      row2.removeAllViews();
      row2.clearDisappearingChildren();
      row2 = null;

      for ( int i = 0; i < row3.contentWrapper.getChildCount() - 1; i++ ) {
        ImageView check = (ImageView) row3.contentWrapper.getChildAt( i );
        check.setOnClickListener( null );
      }
      row3.contentWrapper.removeAllViews();
      row3.contentWrapper.clearDisappearingChildren();
      row3.imageList.clear();
      row3.imageResourceList.clear();
      row3.removeAllViews();
      row3.clearDisappearingChildren();
      row3 = null;

      // Row 4 also recycles the bitmaps of its icons.
      for ( int i = 0; i < row4.contentWrapper.getChildCount() - 1; i++ ) {
        ImageView check = (ImageView) row4.contentWrapper.getChildAt( i );
        check.setOnClickListener( null );
        Drawable d = check.getDrawable();
        if ( d instanceof BitmapDrawable ) {
          Logger.log( TAG, "image is a bitmapdrawable" );
          BitmapDrawable bd = (BitmapDrawable) d;
          Bitmap b = bd.getBitmap();
          if ( b != null && !b.isRecycled() ) {
            // recycle frees the pixel memory at once; the bitmap cannot be drawn after this.
            b.recycle();
          }
        }
      }
      row4.contentWrapper.removeAllViews();
      row4.contentWrapper.clearDisappearingChildren();
      row4.imageList.clear();
      row4.imageResourceList.clear();
      row4.removeAllViews();
      row4.clearDisappearingChildren();
      row4 = null;
    }

    // clear animations

    if ( currentAnimation != null ) {
      // Stops any running view animation before the reference is dropped.
      currentAnimation.clearAnimation();
      currentAnimation = null;
    }

    if ( finger != null ) {
      finger.clearAnimation();
      // clearFinger releases the finger's background and nulls the field.
      clearFinger();
    }

    if ( animateWrapper != null ) {
      // unbindDrawables detaches background callbacks and also removes all children.
      unbindDrawables( animateWrapper );
      animateWrapper.removeAllViews();
      animateWrapper.clearDisappearingChildren();
      animateWrapper.setVisibility( View.GONE );
      animateWrapper.setOnTouchListener( null );
    }

    // clear content area, which holds all pantry relevant assets
    unbindDrawables( findViewById( R.id.pantry ) );
    // The fling and scroll wrappers are unbound separately before the scroll wrapper's children
    // are removed.
    unbindDrawables( flingWrapper );
    unbindDrawables( scrollWrapper );
    scrollWrapper.removeAllViews();
    scrollWrapper.clearDisappearingChildren();

    progCircle = null;
    splashView = null;
    backgroundImage = null;
    currentAnimation = null;

    // The lists and maps built in onCreate are cleared and dropped; nothing may use them after
    // this point.
    pantryImagePaths.clear();
    pantryImagePaths = null;
    pantryHash.clear();
    pantryHash = null;
    returnHash.clear();
    returnHash = null;
    pantryComponents = null;
    currentPantryItem = null;

    subList1.clear();
    subList2.clear();
    subList3.clear();
    subList4.clear();
    subList1 = null;
    subList2 = null;
    subList3 = null;
    subList4 = null;

    // Drops the fling panel's thread so a later onResume check would start a new one.
    fp.mThread = null;

    // Makes any pending frame poller end on its next check.
    animationCanceled = true;

    // unbind everything from master layout
    unbindDrawables( contentArea );
    // Everything this screen added to the parent's content area is unbound and removed before the
    // parent's onDestroy runs.
    contentArea.removeAllViews();
    contentArea.clearDisappearingChildren();
    contentArea = null;

    // Collect all loose ends
    System.gc();

    // The parent's onDestroy runs last, after this class has released its own resources.
    super.onDestroy();
  }

  /**
   * Background poller that calls checkSnaps every 50 ms until cancelled. It is started from
   * StateThread.onPreExecute, after all four rows exist, because checkSnaps reads each row without
   * a null check.
   */
  class SnapTimer extends AsyncTask<Void, Void, Void> {
    /**
     * Loop flag, cleared by onCancelled or when the loop sees isCancelled.
     */
    public boolean running = true;

    @Override
    protected void onCancelled() {
      // Runs on the UI thread only after doInBackground has returned.
      running = false;
      Logger.log( TAG, "in oncancelled" );
    }

    @Override
    protected Void doInBackground( Void... params ) {
      // periodically checks whether any row needs to snap into place
      while ( running ) {

        // Checks isCancelled on each pass as well, because onCancelled runs only after
        // doInBackground returns and could not stop this loop by itself.
        if ( !isCancelled() ) {
          checkSnaps();

          try {

            // 50 ms between snap checks.
            Thread.sleep( 50 );
          } catch ( InterruptedException e ) {
            e.printStackTrace();
          }
        } else {
          Logger.log( TAG, "cancel was called. canceling thread." );
          running = false;
          break;
        }
      }

      return null;
    }
  }

  // Background loop that drives the pantry modes and the ComAir exchange with
  // the toy.
  class StateThread extends AsyncTask<Void, Void, Void> {
    /**
     * Created in onPreExecute with the handler; used both to send tones and to decode replies.
     */
    private ComAirWrapper    comairWrapper;

    /**
     * Set to 1 when a help finger starts; the select help starts only while it is still 0.
     */
    int                      pantryAnimationCount = 0;

    int                      flingAnimationCount  = 0;

    /**
     * Cleared by onCancelled or by the loop itself when it sees isCancelled.
     */
    volatile boolean         running              = true;

    /**
     * Mirrors the last setRecord call; onPause reads it to decide whether decoding must be
     * stopped.
     */
    volatile boolean         recording            = false;

    volatile boolean         itemSent             = false;

    volatile boolean         itemHidden           = false;

    /**
     * Last character code. It starts at 901, which getCharacterIndex maps to 1. Replies in
     * HANDSHAKE and RETURN overwrite it, so the next fling sends the tone for the latest reply.
     */
    volatile int             currentCharacter     = 901;

    /**
     * Set by the fling help, cleared again whenever FLING is entered.
     */
    boolean                  animationStarted     = false;

    /**
     * When true, the HANDSHAKE case resends its tone and restarts the 5 s timer; a sent fling tone
     * sets it again.
     */
    volatile boolean         firstTimeInHandshake = true;

    /**
     * -1 means no reply is pending. PantryComAirHandler stores 900 to 911 or -2, and every branch
     * that acts on a reply sets it back to -1.
     */
    int                      lastReceivedCommand  = -1;

    int                      lastSentCommand      = -1;

    /**
     * Time of the last handshake send. SCROLL also measures its 5 s help delay from it.
     */
    long                     handshakeStartTime;

    long                     flingStartTime;

    /**
     * Time the ball was first seen idle in FLING; 0 means the idle timer is not running.
     */
    long                     ballNotMovingDate    = 0;

    /**
     * Number of handshake retries so far, capped at 5.
     */
    int                      handshakeAttemptCount;

    Handler                  handler;

    /**
     * Last mode the loop saw. Comparing it with stateMode detects the first pass after a mode
     * change, where entry work such as starting timers runs.
     */
    int                      previousMode         = -1;

    /**
     * Set on entry to RETURN; the 5 s reply timeout is measured from it.
     */
    long                     returnStartTime      = 0;

    /**
     * Only ever set to true, so the fling help finger plays at most once per StateThread.
     */
    boolean                  animationAlreadyPlayed = false;

    /**
     * Runs on the UI thread inside onWindowFocusChanged, so the no-argument Handler constructor
     * binds the reply handler to the main looper.
     */
    public StateThread() {
      super();
      handler = new PantryComAirHandler( this );

    }

    @Override
    protected void onPreExecute() {

      // If the activity is already going away, the loop is switched off before it starts; decoding
      // and SnapTimer below still start.
      if ( isDestroyed ) {
        running = false;
      }

      // allocate pantry comairwrapper
      comairWrapper = new ComAirWrapper( handler );

      // comairWrapper must exist before setRecord uses it, and decoding starts before the loop so
      // the reply to the first handshake tone can be heard.
      setRecord( true );

      // create new snap timer and run it
      snapTimer = new SnapTimer();
      snapTimer.execute();
    }

    @Override
    protected void onPostExecute( Void result ) {
      // AsyncTask calls onPostExecute only when doInBackground returns without a cancel, so
      // decoding is stopped here only on that path; a cancelled task gets onCancelled instead.
      setRecord( false );
      super.onPostExecute( result );
    }

    @Override
    protected void onCancelled() {
      // Also stops the loop if it is still running.
      running = false;
      Logger.log( TAG, "in oncancelled" );
      super.onCancelled();
    }

    @Override
    protected Void doInBackground( Void... params ) {

      // main loop. Each pass handles the current mode, then sleeps briefly.
      while ( running ) {

        // isCancelled is checked on every pass because cancel(false) in onDestroy does not
        // interrupt the thread.
        if ( !isCancelled() ) {

          switch ( stateMode ) {
          case HANDSHAKE:
            if ( firstTimeInHandshake ) {
              // Sends handshake code 820; sendComAirCmd turns it into the pair 25 and 52 (820 >> 5
              // = 25, 820 & 31 = 20, plus 32).
              sendComAirCmd( 820 );
              lastSentCommand = 820;
              handshakeStartTime = System.currentTimeMillis();
              firstTimeInHandshake = false;
              if ( stateMode != previousMode ) {
                Log.i( TAG, "enter handshake mode" );
                previousMode = stateMode;
              }

            }

            // Retries after 5 s of silence: the flag makes the next pass resend and restart the
            // timer. With at most 5 retries, no more than 6 handshake tones are sent before the
            // loop just waits.
            if ( System.currentTimeMillis() - handshakeStartTime > 5000 && lastReceivedCommand == -1
                && handshakeAttemptCount < 5 ) {

              firstTimeInHandshake = true;
              handshakeAttemptCount++;
              Logger.log( TAG, "handshake attempt: " + handshakeAttemptCount );
              Logger.log( TAG, "over 5 seconds, start again + " + ( System.currentTimeMillis() - handshakeStartTime ) );
            }

            // we can check to confirm a successful handshake instantly
            // as this is not a flagged mode.
            // we will use lastReceived for both in case we want to use
            // commands in the future in the handshake mode.
            if ( lastReceivedCommand != -1 ) {
              // Only codes 900 to 911 are accepted as a character; -2, the other value the handler
              // stores, falls to the else branch.
              if ( lastReceivedCommand >= 900 && lastReceivedCommand <= 911 ) {
                // setCurrentCharacter also reports the previous and new codes to Analytics.
                setCurrentCharacter( lastReceivedCommand );
                // set character index to grab correct return name and tone
                getCharacterIndex( currentCharacter );
                // Cleared so this handshake reply is not later taken as a reply in RETURN.
                lastReceivedCommand = -1;
                handshakeSuccess = true;
                Logger.log( TAG, "handshake success, setup scroll" );
                setState( SCROLL );
              }
              // received an invalid tone, so we discard it and start the
              // handshake
              // process over
              else {
                // Reached with -2, the only other value the handler stores; the handshake
                // continues and may be retried on its timer.
                Logger.log( TAG, "bad character ID" );
                lastReceivedCommand = -1;
              }
            }

            // Besides touches that reach scrollWrapper, a first touch recorded by any row also
            // counts. The rows are read on the UI thread, so the flag may flip a pass or more
            // later.
            if ( !scrollTouched ) {
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  if ( ( row1 != null && row1.firstItemTouched ) || ( row2 != null && row2.firstItemTouched )
                      || ( row3 != null && row3.firstItemTouched ) || ( row4 != null && row4.firstItemTouched ) ) {
                    scrollTouched = true;
                  }
                }
              } );
            }

            // only run the finger if user has not touched screen yet and
            // there has been 5 seconds of no talk. can be set to a different
            // time if needed
            // also ensure this only runs once!
            if ( System.currentTimeMillis() - handshakeStartTime > 5000 && pantryAnimationCount == 0 && !scrollTouched
                && !animationStarted ) {
              // Runnable that will be run on the UI thread of the activity.
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  Logger.log( TAG, "before start animate mode" );
                  // Switching to ANIMATE_HELP stops this check from running in later passes;
                  // pantryAnimationCount is set here on the UI thread, inside the posted runnable.
                  setState( ANIMATE_HELP );
                  pantryAnimationCount = 1;
                  playFingerSelectAnimation();
                }
              } );
            }

            break;
          case SCROLL:
            // Logs only once per entry into SCROLL.
            if ( stateMode != previousMode ) {
              Log.i( TAG, "enter scroll mode" );
              previousMode = stateMode;
            }

            // Same row-touch check as in HANDSHAKE, since the rows can be touched in either mode.
            if ( !scrollTouched ) {
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  if ( ( row1 != null && row1.firstItemTouched ) || ( row2 != null && row2.firstItemTouched )
                      || ( row3 != null && row3.firstItemTouched ) || ( row4 != null && row4.firstItemTouched ) ) {
                    scrollTouched = true;
                  }
                }
              } );
            }

            // only run the finger if user has not touched screen yet and
            // there has been 5 seconds of no talk. can be set to a different
            // time if needed
            // also ensure this only runs once!
            if ( System.currentTimeMillis() - handshakeStartTime > 5000 && pantryAnimationCount == 0 && !scrollTouched
                && !animationStarted ) {

              // Runnable that will be run on the UI thread of the activity.
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  Logger.log( TAG, "before start animate mode" );
                  setState( ANIMATE_HELP );
                  pantryAnimationCount = 1;
                  playFingerSelectAnimation();
                }
              } );

            }

            break;
          case ANIMATE:
            // Nothing to do while an item flies or the rows fade in; the animation listener moves
            // on to FLING or SCROLL.
            if ( stateMode != previousMode ) {
              Log.i( TAG, "enter animate mode" );
              previousMode = stateMode;
            }

            break;
          case FLING:

            // turn on the item touch
            if ( fp != null ) {
              // Re-enabled on every 20 ms pass, so fling touch stays on for as long as FLING lasts
              // even if a listener turned it off.
              fp.setTouchEnabled( true );
            }

            // Idle timer example: the ball stops at t = 0, so the first pass stores t; a pass at
            // 15.02 s falls inside the 15 to 20 s window, resets the timer and fades the rows back
            // in. Any movement or touch on the ball sets the timer back to 0.
            if ( !fp.item.isMoving() && !fp.isTouchingBall ) {
              if ( ballNotMovingDate == 0 ) {
                ballNotMovingDate = System.currentTimeMillis();
              } else {
                long now = System.currentTimeMillis();

                if ( now - ballNotMovingDate > 15000 && now - ballNotMovingDate < 20000 && ballNotMovingDate != 0 ) {

                  ballNotMovingDate = 0;
                  runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                      Logger.log( TAG, "calling fade in scrolls from fling check" );
                      fadeInScrolls();
                    }
                  } );
                }
              }
            } else {
              Logger.log( TAG, "date is now 0" );
              ballNotMovingDate = 0;
            }

            if ( stateMode != previousMode ) {
              Log.i( TAG, "entered fling mode" );
              previousMode = stateMode;
              // The 5 s fling help delay is measured from this entry time.
              flingStartTime = System.currentTimeMillis();
              animationStarted = false;

              ballNotMovingDate = 0;
              // set animation wrapper to invisible
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  animateWrapper.setVisibility( View.GONE );
                  Logger.log( TAG, "animateWrapper visibility is set to GONE" );
                }
              } );
            }
            // The item counts as thrown only when it is both off screen and marked sent by its own
            // logic; the tone for the current character is then sent once and the mode moves to
            // RETURN.
            if ( fp.item.isOffScreen() && fp.item.checkIfSent() ) {
              // Example: currentCharacter 907 gives index 2, so getTone(2) picks the tone sent
              // below.
              int index = getCharacterIndex( currentCharacter );
              Log.e( TAG, "CURRENT INDEX IS: " + index );
              Log.e( TAG, currentPantryItem.toString() );

              int commandToSend = currentPantryItem.getTone( index );
              sendComAirCmd( commandToSend );

              lastSentCommand = commandToSend;
              // Hidden while the loop waits for the reply.
              fp.item.setItemHidden( true );
              // Also sets the handshake flag, so a later HANDSHAKE pass resends at once.
              firstTimeInHandshake = true;
              setState( RETURN );

              Logger.log( TAG, "item sent" );
              // Fling touch stays off until a RETURN branch turns it on for the next item.
              fp.setTouchEnabled( false );
            }
            // After 5 s in FLING without any touch on fp, the fling help finger plays;
            // animationStarted and animationAlreadyPlayed keep it from being posted again.
            if ( !animationAlreadyPlayed && System.currentTimeMillis() - flingStartTime > 5000 && !flingTouched
                && !animationStarted ) {

              pantryAnimationCount = 1;
              animationStarted = true;
              animationAlreadyPlayed = true;

              // Runnable that will be run on the UI thread of the activity.
              runOnUiThread( new Runnable() {
                @Override
                public void run() {

                  setState( ANIMATE_HELP );
                  playFingerFlingAnimation();
                }
              } );

            }
            break;
          case RETURN:
            if ( stateMode != previousMode ) {
              Log.i( TAG, "entered return mode" );
              previousMode = stateMode;
              // Set only on entry, so the 5 s reply timeout counts from when the tone was sent.
              returnStartTime = System.currentTimeMillis();
            }

            // handle fortune cookies
            if ( currentPantryItem.getItemName().equals( "fortune_cookie2" ) && lastReceivedCommand != -1 ) {
              // Returns a name such as "fortune_3", which becomes "pantryitem_fortune_3" and the
              // drawable "large_pantryitem_fortune_3".
              String fortune = getFortune();
              String fortuneChoice = "pantryitem_" + fortune;

              // The character is updated from the reply before the tone lookups below, so the wait
              // length is taken for the replying character.
              setCurrentCharacter( lastReceivedCommand );

              Logger.log(
                  TAG,
                  "currentCharacter is: " + currentCharacter + "   index is: " + getCharacterIndex( currentCharacter )
                      + "return name is: "
                      + currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) ) );
              // set up image. Available in right frame
              int resid = getResources().getIdentifier( "large_" + fortuneChoice, "drawable", getPackageName() );

              // Constants maps the tone to an index for getSFXDuration. The duration is in
              // seconds, so 2.5 s becomes a 2500 ms sleep below.
              int index = Constants.getIndexForTone( currentPantryItem
                  .getTone( getCharacterIndex( currentCharacter ) ) );

              // "fortune_3" becomes the key "PANTRY_FORTUNE_3"; a key missing from localizedText
              // makes the text view show nothing.
              String finalFortune = "PANTRY_" + fortune.toUpperCase();
              String translatedFortune = localizedText.get( finalFortune );
              fortuneTextView.setText( translatedFortune );

              Logger.log( TAG, "current character is: " + currentCharacter + "and tone is: "
                  + currentPantryItem.getTone( getCharacterIndex( currentCharacter ) ) + "and index is: " + index );
              float waitTime = Constants.getSFXDuration( index, currentCharacter );

              int waitTimeMS = (int) ( 1000 * waitTime );
              Logger.log( TAG, "waitTimeMS is: " + waitTimeMS );

              // sleep for speech duration
              long millis = waitTimeMS;

              try {
                // Blocks the loop, so no other mode is handled until the wait ends.
                Thread.sleep( millis );
              } catch ( InterruptedException e ) {
                e.printStackTrace();
              }

              // replace contents of ball box with correct file
              fp.item.setBitmap( getResources(), deviceWidth / 2 - fp.item.getWidth() / 2, 0 - fp.item.getHeight(),
                  resid );
              // The new image starts centered horizontally at y = -height, one item height above
              // the top edge, with speed (0, 60).
              fp.item.setSpeed( 0, 60f );

              // Length of the busy-wait further down that keeps the fortune text on screen.
              int animDuration = 3000;

              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  // Example with deviceWidth 720: the box is 360 px wide, the text 0.09 × 360 =
                  // 32.4 px, padding 32 px left and right and 16 px on top.
                  fortuneTextView.getLayoutParams().width = (int) ( FORTUNE_TRANSLATION_WIDTH * deviceWidth );
                  fortuneTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, FORTUNE_TEXT_SIZE
                      * fortuneTextView.getLayoutParams().width );
                  fortuneTextView.setPadding( (int) ( fortuneTextView.getTextSize() * FORTUNE_TEXT_PADDING ),
                      (int) ( fortuneTextView.getTextSize() * FORTUNE_TEXT_PADDING ) / 2,
                      (int) ( fortuneTextView.getTextSize() * FORTUNE_TEXT_PADDING ), 0 );
                  // Example: 100 characters give ceil(100 / 155.55 + 1) = 2 lines, so the height
                  // is (int)(32.4 × (2 + 2) / 0.555) = 233 px.
                  int numLines = (int) Math.ceil( ( fortuneTextView.getText().length() / CHAR_PER_LINE ) + 1 );
                  fortuneTextView.getLayoutParams().height = (int) ( fortuneTextView.getTextSize()
                      * ( numLines + ( FORTUNE_TEXT_PADDING * 2 ) ) / FORTUNE_TRANSLATION_HEIGHT );
                  RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(
                      fortuneTextView.getLayoutParams().width, fortuneTextView.getLayoutParams().height );
                  // The top margin places the box's bottom edge on top of the scroll menu: content
                  // height minus menu height minus box height.
                  wrapperParams.topMargin = contentArea.getHeight() - scrollMenu.getHeight()
                      - fortuneTextView.getLayoutParams().height;
                  // The box's left edge sits at the screen's center.
                  wrapperParams.leftMargin = deviceWidth / 2;
                  fortuneLayout.setLayoutParams( wrapperParams );
                  fortuneTextView.setVisibility( View.VISIBLE );
                  Logger.log( TAG, "fortuneTextView set to VISIBLE" );
                }
              } );

              // extra note check
              fp.setTouchEnabled( true );
              // Busy-waits 3000 ms measured with SystemClock.currentThreadTimeMillis, which counts
              // this thread's own running time; because the loop spins, that advances with the
              // wait.
              float t = SystemClock.currentThreadTimeMillis();
              while ( SystemClock.currentThreadTimeMillis() - t < animDuration ) {
                // wait till animation is finished, this is easier than
                // creating a new listener
              }

              runOnUiThread( new Runnable() {

                @Override
                public void run() {
                  // hide the text view
                  fortuneTextView.setVisibility( View.GONE );
                }
              } );


              // set up proper pantry item
              String name = currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) );
              Log.e( TAG, "CURRENT NAME IS: " + name );

              // The returned item is found by its return name for the replying character and
              // becomes the item for the next fling; a name with no returnHash entry leaves
              // currentPantryItem null.
              currentPantryItem = returnHash.get( ( "pantryitem_" + name ) );
              lastReceivedCommand = -1;
              // go to fling mode to repeat the process
              setState( FLING );
              break;
            } else if ( currentPantryItem.getReturnId( getCharacterIndex( currentCharacter ) ) != 0
                && lastReceivedCommand != -1 ) {
              // This branch runs when the item's return id is non-zero for the character held
              // before this reply; the name and image below are then read for the replying
              // character.
              Logger.log(
                  TAG,
                  "return ID is: "
                      + currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) ) );

              setCurrentCharacter( lastReceivedCommand );

              Logger.log(
                  TAG,
                  "currentCharacter is: " + currentCharacter + "   index is: " + getCharacterIndex( currentCharacter )
                      + "return name is: "
                      + currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) ) );
              // set up image. Available in right frame
              int resid = getResources().getIdentifier(
                  "large_pantryitem_"
                      + currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) ),
                  "drawable", getPackageName() );

              Logger.log( TAG, " RES ID IS: " + resid );

              if ( resid == 0 ) {
                Logger.log( TAG, "resId was 0" );
                // continue skips the 20 ms sleep and leaves lastReceivedCommand set, so the next
                // pass tries this branch again with the updated character.
                continue;
              }

              // Same tone-to-duration lookup as in the fortune branch, here for the replying
              // character.
              int index = Constants.getIndexForTone( currentPantryItem.getTone( getCharacterIndex( currentCharacter ) ) );

              Logger.log( TAG, "current character is: " + currentCharacter + "and tone is: "
                  + currentPantryItem.getTone( getCharacterIndex( currentCharacter ) ) + "and index is: " + index );
              float waitTime = Constants.getSFXDuration( index, currentCharacter );
              Logger.log( TAG, "wait time is: " + waitTime );

              int waitTimeMS = (int) ( 1000 * waitTime );
              Logger.log( TAG, "waitTimeMS is: " + waitTimeMS );

              // sleep for speech duration
              long millis = waitTimeMS;

              try {
                Thread.sleep( millis );
                Logger.log( TAG, "SLEEPING" );
              } catch ( InterruptedException e ) {
                e.printStackTrace();
                Logger.log( TAG, "NOT SLEEPING" );
              }

              // replace contents of ball box with correct file
              fp.item.setBitmap( getResources(), deviceWidth / 2 - fp.item.getWidth() / 2, 0 - fp.item.getHeight(),
                  resid );
              fp.item.setSpeed( 0, 60f );

              // Fling touch is turned on again so the returned item can be flung next.
              fp.setTouchEnabled( true );

              // set up proper pantry item
              currentPantryItem = returnHash.get( "pantryitem_"
                  + currentPantryItem.getReturnName( getCharacterIndex( currentCharacter ) ) );
              // Reply consumed; FLING handles the returned item from the next pass.
              lastReceivedCommand = -1;
              // go to fling mode to repeat the process
              setState( FLING );
              break;
            } else if ( lastReceivedCommand != -1 ) {

              // Any other reply, such as for an item with no return for that character, sends the
              // user back to the rows after 3 s.
              setCurrentCharacter( lastReceivedCommand );

              Logger.log( TAG, "go to scroll" );
              // give us some time to process the message that was sent
              try {
                // Blocks the loop for 3 s before the rows are set up.
                Thread.sleep( 3000 );
              } catch ( InterruptedException e ) {
                e.printStackTrace();
              }

              runOnUiThread( new Runnable() {
                @Override
                public void run() {

                  // setupScroll changes views, so it is posted to the UI thread.
                  setupScroll();
                  Logger.log( TAG, "SETUP SCROLL CALLED" );
                }
              } );

              lastReceivedCommand = -1;
              setState( SCROLL );
              break;
            }

            // nothing received in time, so show the error
            if ( System.currentTimeMillis() - returnStartTime > 5000 && lastReceivedCommand == -1 ) {
              // set to an error tone
              currentCharacter = lastReceivedCommand;
              Logger.log( TAG, "no comair recieved, display error" );
              lastReceivedCommand = -1;
              // No reply within 5 s of entering RETURN: lastReceivedCommand is -1 here, so
              // currentCharacter became -1, which getCharacterIndex maps to index 1 on the next
              // send. ANIMATE_HELP keeps the loop idle while the error window shows.
              setState( ANIMATE_HELP );
              // Runnable that will be run on the UI thread of the activity.
              runOnUiThread( new Runnable() {
                @Override
                public void run() {
                  displayErrorAnimation();
                }
              } );
            }

            break;
          case ANIMATE_HELP:
            // Left by a frame poller, a touch listener, or the error window's timer.
            if ( stateMode != previousMode ) {
              Log.i( TAG, "enter animate help mode" );
              previousMode = stateMode;
            }

            break;

          default:
            // Reached only if stateMode holds a value outside the six modes.
            Log.e( TAG + ", StateThread", " error in mode settings" );
            break;
          }

          try {

            // 20 ms pause between passes; every branch that breaks out of the switch passes
            // through it.
            Thread.sleep( 20 );
          } catch ( InterruptedException e ) {
            e.printStackTrace();
          }
        } else {
          Logger.log( TAG, "cancel was called. canceling thread." );
          running = false;
          break;
        }
      }

      // Written from this background thread when the loop has ended; onDestroy spins until it sees
      // null.
      stateThread = null;

      return null;
    }

    public void setCurrentCharacter( int character ) {
      // Analytics gets the previous and the new code, so this call must come before the
      // assignment.
      Analytics.tagPersonality( currentCharacter, character );
      // store the last character recieved
      currentCharacter = character;
    }

    /**
     * Maps a character code to the index used by getTone, getReturnId and getReturnName: 900 → 0,
     * 901 or 906 → 1, 902 or 907 → 2, 903 or 908 → 3, 904, 909 or 911 → 4, 905 or 910 → 5. Any
     * other code, including -1 and -2, gives 1, the same as the starting code 901.
     */
    public int getCharacterIndex( int character ) {
      int index;
      switch ( character ) {
      case 900:
        index = 0;
        break;
      case 901:
      case 906:
        index = 1;
        break;
      case 902:
      case 907:
        index = 2;
        break;
      case 903:
      case 908:
        index = 3;
        break;
      case 904:
      case 909:
      case 911:
        index = 4;
        break;
      case 905:
      case 910:
        index = 5;
        break;
      // default to index 1
      default:
        index = 1;
        break;
      }

      return index;
    }

    /**
     * Starts or stops decoding and keeps recording in step; the flag is set whatever error code
     * the wrapper returns.
     */
    public void setRecord( boolean turnOn ) {

      if ( turnOn ) {

        startComAirRecording();

        recording = true;
        Logger.log( TAG + "StateThread", "comair recording enabled" );
      } else {

        stopComAirRecording();
        recording = false;
        Logger.log( TAG + "StateThread", "comair recording disabled" );
      }
    }

    /**
     * Sends a Tone out to the speaker(s)
     * 
     * @param cmd
     *          the command to send
     */
    private void sendComAirCmd( int cmd ) {

      Logger.log( TAG, "sent command: " + cmd );

      // split the command into two 5-bit values
      Integer ccmd = cmd;
      // For 820: 820 >> 5 = 25 and 820 & 31 = 20, giving 25 then 52. The low half is shifted by 32
      // so the two halves use 0–31 and 32–63; bits above bit 9 are dropped, so only codes 0 to
      // 1023 are sent unchanged.
      int ccmd1 = ( ( ( ( ccmd ) >> 5 ) & 0x001F ) );
      int ccmd2 = ( ( ( ( ccmd ) & 0x001F ) ) + 32 );
      ComAirCommand means[] = { comairWrapper.new ComAirCommand( ccmd1, 0.5f ),
          comairWrapper.new ComAirCommand( ccmd2, 0.0f ) };
      Integer centralFreq = Integer.valueOf( 17500 );
      String regCode = "ZewEhexk";
      // The encode settings are applied before every send: the 0.5 s encode mode, the central
      // frequency for encoding, and the registration code for both encoding and decoding.
      comairWrapper.SetComAirEncodeMode( eAudioEncodeMode.eEncodeMode_05Sec.getVal() );
      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Encode.ordinal(),
          eComAirProperty.eComAirProperty_CentralFreq.ordinal(), centralFreq );
      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Both.ordinal(),
          eComAirProperty.eComAirProperty_RegCode.ordinal(), regCode );

      // Play volume for devices without a special case.
      float volume = 0.5f;

      // volume variances
      if ( Constants.getDeviceName().equals( "Samsung GT-I9300" ) ) {
        // For one named device the music stream is set to level 14 and the play volume to 1.0; for
        // a second it goes to the inherited maxAlarmVolume with play volume 0.125; every other
        // device gets maxAlarmVolume and 0.5. The stream volume is set again on each send.
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, 14, 0 );
        volume = 1.0f;
      } else if ( Constants.getDeviceName().equals( "Samsung SAMSUNG-SGH-I777" ) ) {
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxAlarmVolume, 0 );
        volume = 0.125f;
      } else {
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxAlarmVolume, 0 );
      }

      // Plays both halves of the command in one call.
      comairWrapper.PlayComAirCmdList( means.length, means, volume );
    }

    public void startComAirRecording() {
      Integer centralFreq = Integer.valueOf( 17500 );
      String regCode = "ZewEhexk";

      // Configures the decoder with wave form type 0, threshold 64, the 0.5 s decode mode, the
      // same central frequency and registration code used for sending, and volume control 100,
      // then starts decoding.
      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
          eComAirProperty.eComAirProperty_WaveFormType.ordinal(), Integer.valueOf( 0 ) );

      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
          eComAirProperty.eComAirProperty_Threshold.ordinal(), Integer.valueOf( 64 ) );

      comairWrapper.SetComAirDecodeMode( eAudioDecodeMode.eDecodeMode_05Sec.getVal() );

      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
          eComAirProperty.eComAirProperty_CentralFreq.ordinal(), centralFreq );

      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
          eComAirProperty.eComAirProperty_RegCode.ordinal(), regCode );

      comairWrapper.SetComAirProperty( eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
          eComAirProperty.eComAirProperty_VolumeCtrl.ordinal(), Integer.valueOf( 100 ) );

      // The result is compared with the ordinal of COMAIR_NOERR and only logged; setRecord still
      // marks recording as on.
      int errCode = comairWrapper.StartComAirDecodeProcess();

      if ( COMAIR_NOERR.ordinal() == errCode ) {
        Logger.log( "TAG", "no error for StartComAirDecodeProcess" );

      } else {
        Logger.log( TAG, "error with StartComAirDecodeProcess: " + errCode );
      }
    }

    public void stopComAirRecording() {

      // As with starting, a failure is only logged and setRecord still marks recording as off.
      int errCode = comairWrapper.StopComAirDecodeProcess();

      if ( COMAIR_NOERR.ordinal() == errCode ) {
        Logger.log( TAG, "no error for StopComAirDecodeProcess" );

      } else {
        Logger.log( TAG, "error with StopComAirDecodeProcess: " + errCode );
      }
    }
  }

  // snaps rows into place once they have stopped scrolling
  public void checkSnaps() {
    // Runs on SnapTimer's background thread: it reads each row's flags there and posts
    // checkSnapPosition to the UI thread. A row snaps only when its state has changed, it is not
    // being touched and its scroll has finished; clearing stateChanged first gives one snap per
    // stop.
    if ( row1.stateChanged && !row1.currentlyTouching && row1.isFinished() ) {
      row1.stateChanged = false;
      Logger.log( TAG, "row 1 needs to check snap position" );
      runOnUiThread( new Runnable() {
        @Override
        public void run() {
          row1.checkSnapPosition();
        }
      } );
    }

    if ( row2.stateChanged && !row2.currentlyTouching && row2.isFinished() ) {
      row2.stateChanged = false;
      Logger.log( TAG, "row 2 needs to check snap position" );
      runOnUiThread( new Runnable() {
        @Override
        public void run() {
          row2.checkSnapPosition();
        }
      } );
    }

    if ( row3.stateChanged && !row3.currentlyTouching && row3.isFinished() ) {
      row3.stateChanged = false;
      Logger.log( TAG, "row 3 needs to check snap position" );
      runOnUiThread( new Runnable() {
        @Override
        public void run() {
          row3.checkSnapPosition();
        }
      } );
    }

    if ( row4.stateChanged && !row4.currentlyTouching && row4.isFinished() ) {
      Logger.log( TAG, "row 4 needs to check snap position" );
      row4.stateChanged = false;
      runOnUiThread( new Runnable() {
        @Override
        public void run() {
          row4.checkSnapPosition();
        }
      } );
    }
  }

  // The items are randomized using this method
  public void randomizeAndDivideList() {

    // we only want to randomize up to the last food object in the array, so
    // copy it to a temp array and randomize that array
    ArrayList<String> tempList = new ArrayList<String>( pantryImagePaths.subList( 0, pantryCount - 1 ) );
    // pantryImagePaths holds 'P' and 'R' paths in line order, so this slice covers only pantry
    // items if every 'P' line comes first. Shuffling the copy keeps pantryImagePaths in its
    // original order.
    Collections.shuffle( tempList );

    // define sub lists for the scroll rows
    int i = 0;
    // Rows 1 to 3 take 27 items each (indices 0–26, 27–53, 54–80) and row 4 takes the rest.
    // tempList needs at least 81 entries or get throws IndexOutOfBoundsException. Example:
    // pantryCount 110 gives 109 entries, so row 4 gets indices 81–108, 28 items.
    subList1 = new ArrayList<String>();
    for ( i = 0; i < 27; i++ ) {
      subList1.add( tempList.get( i ) );
      Log.e( TAG, "last loaded: " + i );
    }
    Log.e( TAG, "first row loaded" );

    subList2 = new ArrayList<String>();
    for ( i = 27; i < 54; i++ ) {
      subList2.add( tempList.get( i ) );
      Log.e( TAG, "last loaded: " + i );
    }
    Log.e( TAG, "second row loaded" );

    subList3 = new ArrayList<String>();
    for ( i = 54; i < 81; i++ ) {
      subList3.add( tempList.get( i ) );
      Log.e( TAG, "last loaded: " + i );
    }
    Log.e( TAG, "third row loaded" );

    subList4 = new ArrayList<String>();
    for ( i = 81; i < pantryCount - 1; i++ ) {
      subList4.add( tempList.get( i ) );
      Log.e( TAG, "last loaded: " + i );
    }

    Log.e( TAG, "fourth row loaded" );
  }

  // sets the state of the program. Each mode has
  // its own behavior described in the header constants
  @Override
  public void setState( int state ) {
    // A plain write with no other effect. Both the UI thread and StateThread call it, and
    // StateThread acts on the new mode on its next pass.
    stateMode = state;
  }

  // setup scroll will re-enable the scrolling menu. It is called after
  // every fling mode, and after an animation has completed.
  public void setupScroll() {
    scrollWrapper.setVisibility( View.VISIBLE );
    scrollWrapper.setClickable( true );
    // Raises scrollWrapper above its sibling views in the parent's drawing order.
    scrollWrapper.bringToFront();

    // Without fp or StateThread the rows are shown, but the item and the mode are left as they
    // are.
    if ( fp != null && stateThread != null ) {
      // Parks the item at (0, -1000), the same off-screen spot fadeInScrolls uses.
      fp.item.setPosition( 0, -1000 );
      stateThread.itemSent = false;
      fp.item.setItemHidden( true );
      setState( SCROLL );
    }
  }

  // onClicklistener for scroll row items. Called when a scroll menu icon is
  // touched
  public View.OnClickListener createItemClickListener() {
    // The view's tag serves both as the pantryHash key and as the drawable name after "large_".
    return new OnClickListener() {
      @Override
      public void onClick( final View v ) {

        // Ignored while an item is flying (ANIMATE) or a click is still waiting for its animation
        // to start.
        if ( stateMode != ANIMATE && !itemClicked ) {
          SoundPlayer.play( SoundPlayer.slide );
          scrollTouched = true;
          animateWrapper.setOnClickListener( null );
          animateWrapper.setClickable( false );
          itemClicked = true;

          Logger.log( TAG, "button's id is: " + v.getTag() );
          // find item in hash
          currentPantryItem = pantryHash.get( v.getTag() );
          // A tag that is not in pantryHash gives null, and toString here would then throw.
          Logger.log( TAG, currentPantryItem.toString() );

          Analytics.tagEvent( "pantry_food_selection", "food", currentPantryItem.getItemName() );

          // get the button's position on screen
          int[] startPos = new int[2];
          // Screen coordinates include the status bar, which is subtracted below.
          v.getLocationOnScreen( startPos );

          // get height of status bar. Find height of content area.
          DisplayMetrics metrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics( metrics );
          // Example: a 1280 px display with a 1230 px content area gives a 50 px offset, which
          // turns the icon's screen y into a y inside the content area.
          int statusHeight = metrics.heightPixels - contentArea.getMeasuredHeight();

          // create new image view at same position
          ImageView movingItem = new ImageView( getBaseContext() );
          // Uses the app's package name directly. A tag with no matching "large_" drawable gives
          // 0, and getDrawable(0) throws Resources.NotFoundException.
          int resid = getResources().getIdentifier( "large_" + v.getTag().toString(), "drawable", "com.eltelor.furby" );
          movingItem.setBackgroundDrawable( getResources().getDrawable( resid ) );

          animateWrapper.addView( movingItem );
          animateWrapper.setVisibility( View.VISIBLE );
          animateWrapper.setOnTouchListener( null );
          // The flying copy starts at one third of the screen width, square.
          int initialWidth = deviceWidth / 3;
          movingItem.getLayoutParams().width = initialWidth;
          movingItem.getLayoutParams().height = initialWidth;

          // calculate original and final destination
          int endLocationY = deviceWidth - (int) ( initialWidth * scaleSize ) / 2;
          // Example with deviceWidth 720 and scaleSize 2: initialWidth 240, finalWidth 480,
          // endLocationY = 720 − 240 = 480, endLocationX = (int)((360 − 240) / 2) + 60 = 120.
          int finalWidth = (int) ( initialWidth * scaleSize );
          int endLocationX = (int) ( ( deviceWidth / 2 - finalWidth / 2 ) / scaleSize ) + ( initialWidth / 4 );
          startPos[1] = startPos[1] - statusHeight;

          if ( debug ) {
            Logger.log( TAG, "deviceWidth is" + deviceWidth );
            Logger.log( TAG, "deviceHeight is" + deviceHeight );
            Logger.log( TAG, "endLocationX is " + endLocationX );
            Logger.log( TAG, "endLocationY is " + endLocationY );
            Logger.log( TAG, "largeImageSize = " + finalWidth );
          }

          // For the same example, endY = 480 / 2 + 60 = 300, the y target of the translation.
          float endY = endLocationY / scaleSize + ( initialWidth / 4 );
          TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.ABSOLUTE, startPos[0],
              TranslateAnimation.ABSOLUTE, endLocationX, TranslateAnimation.ABSOLUTE, startPos[1],
              TranslateAnimation.ABSOLUTE, endY );

          // Scales 1 to 2 about the pixel point (120, 120) for a 240 px icon, the icon's own
          // center.
          ScaleAnimation scale = new ScaleAnimation( 1f, scaleSize, 1f, scaleSize, initialWidth / 2, initialWidth / 2 );

          // Shares one interpolator across both animations, runs both over 1000 ms, and keeps the
          // last frame until the copy is removed.
          AnimationSet as = new AnimationSet( true );
          as.addAnimation( trans );
          as.addAnimation( scale );
          as.setFillAfter( true );
          as.setDuration( 1000 );

          // The fling panel gets the same large image, off screen at (0, -1000), before the flight
          // starts.
          fp.setNewImage( resid, 0, -1000 );

          as.setAnimationListener( new AnimationListener() {
            @Override
            public void onAnimationEnd( Animation animation ) {
              // update the position of the item to override onDraw
              fp.updatePosition( endLocationX, endLocationY );

              // The flown copy is removed only after updatePosition has moved the panel's item to
              // the end point, so the item is handed over to the panel.
              animateWrapper.setClickable( true );

              animateWrapper.removeAllViews();
              animateWrapper.clearDisappearingChildren();
              fp.setTouchEnabled( true );

              Logger.log( TAG, "SET STATE TO FLING NOW" );
              // From here on, StateThread's FLING case enables touch and watches for the throw.
              setState( FLING );
            }

            @Override
            public void onAnimationRepeat( Animation animation ) {
            }

            @Override
            public void onAnimationStart( Animation animation ) {
              // At the start the rows disappear, the panel's item becomes visible, and ANIMATE
              // blocks clicks and fling touches.
              fp.setTouchEnabled( false );
              scrollWrapper.setVisibility( View.GONE );
              fp.item.setItemHidden( false );

              Logger.log( TAG, "SET STATE TO ANIMATE NOW" );
              setState( ANIMATE );
              // Cleared here because ANIMATE now blocks further clicks on its own.
              itemClicked = false;
            }
          } );
          // Starts the flight; the listener above drives every mode change that follows.
          movingItem.startAnimation( as );
        }
      }
    };
  }

  // polls until the finger animation reaches its last frame, then cleans up
  private void checkIfAnimationDone( final AnimationDrawable anim, final View v ) {

    // Polls every 100 ms by rescheduling itself until the frame animation is finished or
    // cancelled.
    final int timeBetweenChecks = 100;
    // Handler() binds to the calling thread's looper; this method is called from runnables posted
    // on the UI thread.
    final Handler h = new Handler();
    final AnimationDrawable animDrawable = anim;
    final View view = v;

    h.postDelayed( new Runnable() {
      public void run() {
        // Done when the current frame is the last frame, or when a touch has set
        // animationCanceled; otherwise the check is scheduled again.
        if ( ( animDrawable.getCurrent() != animDrawable.getFrame( animDrawable.getNumberOfFrames() - 1 ) )
            && !animationCanceled ) {
          Logger.log( TAG, "animationdrawable not finished" );
          checkIfAnimationDone( animDrawable, v );
        } else {
          Logger.log( TAG, "animation drawable has finished" );
          if ( view != null ) {
            view.clearAnimation();
          }

          if ( finger != null ) {
            finger.getBackground().setCallback( null );
            finger.setBackgroundDrawable( null );
          }
          finger = null;

          animateWrapper.removeAllViews();
          animateWrapper.clearDisappearingChildren();
          animateWrapper.setVisibility( View.GONE );
          animateWrapper.setOnTouchListener( null );

          // After a successful handshake the rows are set up again; before one, the loop goes back
          // to HANDSHAKE.
          if ( handshakeSuccess ) {
            setState( SCROLL );
            setupScroll();
          } else {
            setState( HANDSHAKE );
          }
        }
      }
    }, timeBetweenChecks );
  }

  /**
   * Same 100 ms poll as checkIfAnimationDone, but always returns to FLING when done; v must be
   * non-null, since clearAnimation is called on it.
   */
  private void checkIfFlingAnimationDone( final AnimationDrawable anim, final View v ) {

    final int timeBetweenChecks = 100;
    final Handler h = new Handler();
    final AnimationDrawable animDrawable = anim;
    final View view = v;

    h.postDelayed( new Runnable() {
      public void run() {

        if ( ( animDrawable.getCurrent() != animDrawable.getFrame( animDrawable.getNumberOfFrames() - 1 ) )
            && !animationCanceled ) {
          Logger.log( TAG, "animationdrawable not finished" );
          checkIfFlingAnimationDone( animDrawable, v );
        } else {
          Logger.log( TAG, "animation drawable has finished" );
          // clear finger
          view.clearAnimation();
          // Releases the finger's drawable and nulls the field.
          clearFinger();

          // clear animation wrapper
          animateWrapper.removeAllViews();
          animateWrapper.clearDisappearingChildren();
          animateWrapper.setVisibility( View.GONE );
          animateWrapper.setOnTouchListener( null );

          setState( FLING );
        }
      }
    }, timeBetweenChecks );
  }

  // plays the finger animation showing how to fling the item
  public void playFingerFlingAnimation() {
    Logger.log( TAG, "finger fling animation called" );

    // The finger is recorded as currentAnimation so a fling-panel touch can cancel it.
    finger = new ImageView( this );
    currentAnimation = finger;

    animateWrapper.addView( finger );
    animateWrapper.setVisibility( View.VISIBLE );
    // Cleared so the new poller runs until the last frame unless a touch cancels it.
    animationCanceled = false;

    finger.setBackgroundColor( Color.TRANSPARENT );
    finger.setImageBitmap( null );
    // The frame animation is set as the background and cast back to AnimationDrawable when the
    // slide ends.
    finger.setBackgroundResource( R.anim.pantry_fling_animation );

    // Example: deviceWidth 720 gives a 520 × 456 px finger.
    int fingerWidth = (int) ( deviceWidth * 0.7234 );
    int fingerHeight = (int) ( deviceWidth * 0.6343 );
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( fingerWidth, fingerHeight );
    // The left margin of deviceWidth puts the view off the right edge until the slide starts.
    imageParams.setMargins( deviceWidth, 0, 0, 0 );
    finger.setLayoutParams( imageParams );

    int endLocationX = (int) ( deviceWidth * 0.55 );
    int endLocationY = (int) ( deviceWidth / 1.9 );

    // Slides horizontally from x = deviceWidth to 0.55 × width at a fixed y of width / 1.9; for
    // 720 that is from 720 to 396 at y = 378, over 2 s.
    TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.ABSOLUTE, deviceWidth,
        TranslateAnimation.ABSOLUTE, endLocationX, TranslateAnimation.ABSOLUTE, endLocationY,
        TranslateAnimation.ABSOLUTE, endLocationY );
    trans.setDuration( 2000 );

    trans.setAnimationListener( new AnimationListener() {
      @Override
      public void onAnimationEnd( Animation a ) {
        finger.clearAnimation();

        animateWrapper.setOnClickListener( null );

        Logger.log( TAG, "animation ended" );
        Logger.log( TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop() );
        // Lays the view out at the end position by hand so it stays there once the translation is
        // cleared.
        finger.layout( endLocationX, endLocationY, endLocationX + fingerWidth, endLocationY + fingerHeight );
        Logger.log( TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop() );

        // Set a new AnimationDrawable
        final AnimationDrawable clickAnimation = (AnimationDrawable) finger.getBackground();

        // Post a Runnable on the finger's view and use it to start the
        // animation.
        finger.post( new Runnable() {
          public void run() {

            Logger.log( TAG, "starting animationdrawable" );
            if ( clickAnimation != null ) {
              clickAnimation.start();
            }

            // Starts polling for the last frame of the fling animation.
            checkIfFlingAnimationDone( clickAnimation, finger );
          }
        } );

      }

      @Override
      public void onAnimationRepeat( Animation a ) {

      }

      @Override
      public void onAnimationStart( Animation a ) {
        Logger.log( TAG, "finger fling animation started" );

        // clear the off-screen margin
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( fingerWidth, fingerHeight );
        // With the margin gone, the slide's absolute coordinates are measured from the wrapper's
        // origin.
        imageParams.setMargins( 0, 0, 0, 0 );
        finger.setLayoutParams( imageParams );
      }
    } );

    // Any touch on the overlay cancels the help: the poller ends on its next check and the loop
    // returns to FLING.
    animateWrapper.setOnTouchListener( new OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {

        Logger.log( TAG, "animation touched" );
        animationCanceled = true;
        finger.clearAnimation();

        // set flingTouched to true. so if an error occurs, no additional error
        // animation will play.
        flingTouched = true;

        animateWrapper.removeAllViews();
        animateWrapper.setVisibility( View.GONE );
        animateWrapper.setOnTouchListener( null );
        setState( FLING );
        // Returning false lets the touch continue to the rest of the touch handling.
        return false;
      }
    } );

    // starts animation
    finger.startAnimation( trans );
  }

  // plays select animation to prompt user to scroll through items/interact with
  // Furby if an error occurs or if a long scrolling delay occurs
  public void playFingerSelectAnimation() {
    // Shown first so the overlay covers the rows while the finger plays.
    animateWrapper.setVisibility( View.VISIBLE );
    Logger.log( TAG, "finger select animation called" );

    finger = new ImageView( this );
    currentAnimation = finger;
    animateWrapper.addView( finger );
    // Cleared so the new poller runs until the last frame unless a touch cancels it.
    animationCanceled = false;

    // turn off scroll
    scrollWrapper.setClickable( false );

    finger.setBackgroundColor( Color.TRANSPARENT );
    finger.setImageBitmap( null );
    // Same setup as the fling help but with the select animation; scroll clicks stay off until the
    // rows are set up again.
    finger.setBackgroundResource( R.anim.pantry_select_animation );

    int fingerWidth = (int) ( deviceWidth * 0.7234 );
    int fingerHeight = (int) ( deviceWidth * 0.6343 );
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( fingerWidth, fingerHeight );
    // Off the right edge until onAnimationStart removes the margin.
    imageParams.setMargins( deviceWidth, 0, 0, 0 );
    finger.setLayoutParams( imageParams );

    int endLocationX = (int) ( deviceWidth * 0.55 );
    int endLocationY = (int) ( deviceWidth / 1.9 );

    TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.ABSOLUTE, deviceWidth,
        TranslateAnimation.ABSOLUTE, endLocationX, TranslateAnimation.ABSOLUTE, endLocationY,
        TranslateAnimation.ABSOLUTE, endLocationY );
    trans.setDuration( 2000 );
    // With fill before and after off, the translation affects the view only while it runs; the
    // manual layout in onAnimationEnd keeps the end position.
    trans.setFillBefore( false );
    trans.setFillAfter( false );

    trans.setAnimationListener( new AnimationListener() {
      @Override
      public void onAnimationEnd( Animation a ) {

        finger.clearAnimation();
        animateWrapper.setOnClickListener( null );

        Logger.log( TAG, "animation ended" );
        Logger.log( TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop() );
        // Keeps the finger at the slide's end point once its translation is cleared.
        finger.layout( endLocationX, endLocationY, endLocationX + fingerWidth, endLocationY + fingerHeight );
        Logger.log( TAG, " left position: " + finger.getLeft() + " top positiom " + finger.getTop() );

        // Set a new AnimationDrawable
        final AnimationDrawable clickAnimation = (AnimationDrawable) finger.getBackground();

        finger.post( new Runnable() {
          public void run() {

            Logger.log( TAG, "starting animationdrawable" );
            if ( clickAnimation != null ) {
              clickAnimation.start();
            }

            // Starts polling for the last frame, which ends the select help.
            checkIfAnimationDone( clickAnimation, finger );
          }
        } );

      }

      @Override
      public void onAnimationRepeat( Animation a ) {

      }

      @Override
      public void onAnimationStart( Animation a ) {

        // clear the off-screen margin
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( fingerWidth, fingerHeight );
        imageParams.setMargins( 0, 0, 0, 0 );
        finger.setLayoutParams( imageParams );
      }
    } );

    animateWrapper.setOnTouchListener( new OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {

        Logger.log( TAG, "animation touched" );
        animationCanceled = true;
        finger.clearAnimation();

        animateWrapper.removeAllViews();
        animateWrapper.setVisibility( View.GONE );
        animateWrapper.setOnTouchListener( null );
        // A touch ends the help the same way the poller does: SCROLL after a successful handshake,
        // HANDSHAKE before one.
        if ( handshakeSuccess ) {
          setState( SCROLL );
        } else {
          setState( HANDSHAKE );
        }
        return false;
      }
    } );

    finger.startAnimation( trans );
  }

  /**
   * Returns fortuneArray entries in order; when fortuneIndex reaches fortuneArray.length - 1, it
   * restarts at 0 and the array is reshuffled in place through Arrays.asList before reading.
   */
  public String getFortune() {
    if ( fortuneIndex == fortuneArray.length - 1 ) {
      fortuneIndex = 0;
      List<String> shuffleList = Arrays.asList( fortuneArray );
      Collections.shuffle( shuffleList );
    }
    String test = fortuneArray[fortuneIndex];

    fortuneIndex++;

    return test;
  }

  @Override
  public int getLanguage() {
    // Reads the "lang" int from the "global" preferences, 0 when absent; loadLocalizedText maps 0
    // to the English arrays.
    SharedPreferences appData = getSharedPreferences( "global", MODE_PRIVATE );
    int lang;
    if ( appData != null ) {
      lang = appData.getInt( "lang", 0 );
      Logger.log( TAG, "shared preferences exist. lang is: " + lang );
    } else {
      lang = 0;
      Log.e( TAG, "shared preferences cannot be found!" );
    }
    return lang;
  }

  // clears the finger when needed
  public void clearFinger() {
    if ( finger != null ) {
      // Detaching the callback keeps the animation drawable from holding the view; a non-null
      // finger must have a background here, or getBackground returns null and this throws.
      finger.getBackground().setCallback( null );
      finger.setBackgroundDrawable( null );
    }
    finger = null;
  }

  // when appropriate, the fp is hidden and the scroll menu fades in
  public void fadeInScrolls() {

    // Made visible first so the fade has something to draw.
    scrollWrapper.setVisibility( View.VISIBLE );

    // Fades the rows from transparent to opaque over 1 s; fillAfter is off because the final
    // opacity matches the view's normal state.
    AlphaAnimation aa = new AlphaAnimation( 0.0f, 1.0f );
    aa.setDuration( 1000 );
    aa.setFillAfter( false );
    aa.setAnimationListener( new AnimationListener() {

      @Override
      public void onAnimationEnd( Animation arg0 ) {
        // After the fade the rows take input again and the item stays parked.
        setState( SCROLL );
        setupScroll();
      }

      @Override
      public void onAnimationRepeat( Animation arg0 ) {
      }

      @Override
      public void onAnimationStart( Animation arg0 ) {
        // ANIMATE during the fade blocks clicks and fling touches, and the item is moved off
        // screen at once.
        setState( ANIMATE );
        fp.item.setPosition( 0, -1000 );


      }
    } );
    scrollWrapper.startAnimation( aa );
  }

  // plays error animation if required. Then, the scroll board resets
  public void displayErrorAnimation() {

    // Cleared so a later touch can cancel this window.
    animationCanceled = false;
    if ( Analytics.ANALYTICS_connectedToFurby ) {
      // Counts a failed pantry exchange only while the Analytics connection flag is set.
      Analytics.ANALYTICS_pantryFail++;
    }

    // setup image
    final ImageView img = new ImageView( this );
    currentAnimation = img;
    img.setBackgroundDrawable( getResources().getDrawable( R.drawable.errorwindow ) );

    // Same box as the finger: 520 × 456 px for a 720 px wide screen.
    int errorWidth = (int) ( deviceWidth * 0.7234 );
    int errorHeight = (int) ( deviceWidth * 0.6343 );

    // text wrapper
    RelativeLayout textWrapper = new RelativeLayout( this );
    RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams( errorWidth, errorHeight );
    textWrapper.setLayoutParams( wrapperParams );
    textWrapper.addView( img );

    // text view at top
    final TextView title = new TextView( this );
    // Title strip height is 0.1171 × width, 84 px at 720.
    RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
        (int) ( deviceWidth * 0.1171 ) );
    topViewParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
    topViewParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
    title.setLayoutParams( topViewParams );
    // Keys come from the error-window array loaded by loadLocalizedText; a missing key shows no
    // text.
    title.setText( localizedText.get( "ERRORWINDOW_TITLE" ) );
    title.setTypeface( fontHel );
    title.setTextColor( Color.WHITE );
    title.setGravity( Gravity.CENTER );

    // text view in middle
    final TextView msg = new TextView( this );
    RelativeLayout.LayoutParams midViewParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, (int) ( deviceWidth * 0.1562 ) );
    midViewParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
    // The message starts 0.125 × width down, 90 px at 720, with a strip height of 112 px.
    midViewParams.setMargins( 0, (int) ( deviceWidth * 0.125 ), 0, 0 );
    msg.setLayoutParams( midViewParams );
    msg.setText( localizedText.get( "ERRORWINDOW_MESSAGE" ) );
    msg.setTypeface( fontHel );
    msg.setTextColor( Color.WHITE );
    msg.setGravity( Gravity.CENTER );
    msg.setSingleLine( false );

    textWrapper.addView( title );
    textWrapper.addView( msg );

    // set background for animate layout
    animateWrapper.removeAllViews();
    animateWrapper.clearDisappearingChildren();
    animateWrapper.addView( textWrapper );
    animateWrapper.setVisibility( View.VISIBLE );

    // Set size of text based on screen size
    if ( screenSize == 1 ) {
      Logger.log( TAG, "screen size is 1" );
      // setTextSize with one argument uses sp; x-large screens get 36/30, large 18/14, and normal,
      // small or unknown 14/12.
      title.setTextSize( 36 );
      msg.setTextSize( 30 );
    } else if ( screenSize == 2 ) {
      Logger.log( TAG, "screen size is 2" );
      title.setTextSize( 18 );
      msg.setTextSize( 14 );
    } else if ( screenSize == 3 ) {
      Logger.log( TAG, "screen size is 3" );
      title.setTextSize( 14 );
      msg.setTextSize( 12 );
    } else {
      Logger.log( TAG, "screen size is unknown" );
      title.setTextSize( 14 );
      msg.setTextSize( 12 );
    }

    // set up animation for image to appear from offscreen
    img.getLayoutParams().width = errorWidth;
    img.getLayoutParams().height = errorHeight;

    // Example at 720: the box slides from y = -456 to y = 720 − 456 = 264 at a fixed x of 360 −
    // 260 = 100, over 1 s.
    int endLocationX = deviceWidth / 2 - errorWidth / 2;
    int endLocationY = deviceWidth - errorHeight;

    TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.ABSOLUTE, endLocationX,
        TranslateAnimation.ABSOLUTE, endLocationX, TranslateAnimation.ABSOLUTE, 0 - errorHeight,
        TranslateAnimation.ABSOLUTE, endLocationY );
    trans.setDuration( 1000 );

    trans.setAnimationListener( new AnimationListener() {
      @Override
      public void onAnimationEnd( Animation a ) {
        // update textwrapper
        textWrapper.layout( endLocationX, endLocationY, endLocationX + errorWidth, endLocationY + errorHeight );
        // A zero-distance translation over 4000 ms acts as a hold timer; when it ends the window
        // closes.
        TranslateAnimation trans = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0 );
        trans.setDuration( 4000 );

        trans.setAnimationListener( new AnimationListener() {
          @Override
          public void onAnimationEnd( Animation arg0 ) {
            animateWrapper.removeAllViews();
            animateWrapper.setVisibility( View.GONE );
            // Closing removes the window, fades the rows in and sets up SCROLL.
            fadeInScrolls();
            setState( SCROLL );
            setupScroll();
          }

          @Override
          public void onAnimationRepeat( Animation arg0 ) {
          }

          @Override
          public void onAnimationStart( Animation arg0 ) {
          }
        } );
        textWrapper.startAnimation( trans );
      }

      @Override
      public void onAnimationRepeat( Animation a ) {
      }

      @Override
      public void onAnimationStart( Animation a ) {
      }
    } );

    // set touch listener for error message
    animateWrapper.setOnTouchListener( new OnTouchListener() {
      @Override
      public boolean onTouch( View v, MotionEvent event ) {

        // A touch closes the window early and brings the rows back the same way the timer would.
        animationCanceled = true;
        Logger.log( TAG, "error message canceled" );
        img.clearAnimation();

        animateWrapper.removeAllViews();
        animateWrapper.clearDisappearingChildren();
        animateWrapper.setVisibility( View.GONE );
        fadeInScrolls();
        Logger.log( TAG, "ERROR MSG SHOULD BE REMOVED" );
        setupScroll();

        return false;
      }
    } );

    // Starts the slide-in; the listeners above handle the hold and the close.
    textWrapper.startAnimation( trans );
  }

  // Loads localized text for the error window and the fortune cookie
  // translations
  public void loadLocalizedText( int language ) {
    Logger.log( TAG, "language is: " + language );

    String[] local;
    String[] pantry;

    // Codes 0 to 16 each select one error-window array and one pantry array; any other code logs
    // an error and uses the English arrays.
    switch ( language ) {
    case 0:
      Log.i( TAG, "language loaded is English:" );
      local = getResources().getStringArray( R.array.error_window_en );
      pantry = getResources().getStringArray( R.array.pantry_en );
      break;
    case 1:
      Log.i( TAG, "language loaded is French:" );
      local = getResources().getStringArray( R.array.error_window_fr );
      pantry = getResources().getStringArray( R.array.pantry_fr );
      break;
    case 2:
      Log.i( TAG, "language loaded is Mandarin:" );
      local = getResources().getStringArray( R.array.error_window_cn );
      pantry = getResources().getStringArray( R.array.pantry_cn );
      break;
    case 3:
      Log.i( TAG, "language loaded is Japanese:" );
      local = getResources().getStringArray( R.array.error_window_ja );
      pantry = getResources().getStringArray( R.array.pantry_ja );
      break;
    case 4:
      Log.i( TAG, "language loaded is Spanish:" );
      local = getResources().getStringArray( R.array.error_window_es );
      pantry = getResources().getStringArray( R.array.pantry_es );
      break;
    case 5:
      Log.i( TAG, "language loaded is German:" );
      local = getResources().getStringArray( R.array.error_window_de );
      pantry = getResources().getStringArray( R.array.pantry_de );
      break;
    case 6:
      Log.i( TAG, "language loaded is Dutch:" );
      local = getResources().getStringArray( R.array.error_window_nl );
      pantry = getResources().getStringArray( R.array.pantry_nl );
      break;
    case 7:
      Log.i( TAG, "language loaded is Russian:" );
      local = getResources().getStringArray( R.array.error_window_ru );
      pantry = getResources().getStringArray( R.array.pantry_ru );
      break;
    case 8:
      Log.i( TAG, "language loaded is KOREAN:" );
      local = getResources().getStringArray( R.array.error_window_ko );
      pantry = getResources().getStringArray( R.array.pantry_ko );
      break;
    case 9:
      Log.i( TAG, "language loaded is Danish:" );
      local = getResources().getStringArray( R.array.error_window_da );
      pantry = getResources().getStringArray( R.array.pantry_da );
      break;
    case 10:
      Log.i( TAG, "language loaded is Finnish:" );
      local = getResources().getStringArray( R.array.error_window_fi );
      pantry = getResources().getStringArray( R.array.pantry_fi );
      break;
    case 11:
      Log.i( TAG, "language loaded is Norwegian:" );
      local = getResources().getStringArray( R.array.error_window_nb );
      pantry = getResources().getStringArray( R.array.pantry_nb );
      break;
    case 12:
      Log.i( TAG, "language loaded is Swedish:" );
      local = getResources().getStringArray( R.array.error_window_sv );
      pantry = getResources().getStringArray( R.array.pantry_sv );
      break;
    case 13:
      Log.i( TAG, "language loaded is POLISH:" );
      local = getResources().getStringArray( R.array.error_window_pl );
      pantry = getResources().getStringArray( R.array.pantry_pl );
      break;
    case 14:
      Log.i( TAG, "language loaded is TURKISH:" );
      local = getResources().getStringArray( R.array.error_window_tr );
      pantry = getResources().getStringArray( R.array.pantry_tr );
      break;
    case 15:
      Log.i( TAG, "language loaded is PORTUGUESE:" );
      local = getResources().getStringArray( R.array.error_window_pt );
      pantry = getResources().getStringArray( R.array.pantry_pt );
      break;
    case 16:
      Log.i( TAG, "language loaded is Italian:" );
      local = getResources().getStringArray( R.array.error_window_it );
      pantry = getResources().getStringArray( R.array.pantry_it );
      break;
    default:
      Log.e( TAG, "error in switch statement. loading default" );
      local = getResources().getStringArray( R.array.error_window_en );
      pantry = getResources().getStringArray( R.array.pantry_en );
      break;
    }

    Logger.log( TAG, "localized content length is: " + local.length );

    int i = 0;
    for ( i = 0; i < local.length; i++ ) {
      // store values into array
      Logger.log( TAG, "entry is: " + local[i] );
      // Each entry is split on a literal '|', escaped because split takes a regex, and "KEY|text"
      // stores text under KEY. An entry without '|' makes temp[1] throw
      // ArrayIndexOutOfBoundsException, and text after a second '|' is dropped.
      String[] temp = local[i].split( "\\|" );
      localizedText.put( temp[0], temp[1] );
    }

    for ( i = 0; i < pantry.length; i++ ) {
      // store values into array
      Logger.log( TAG, "entry is: " + pantry[i] );
      String[] temp = pantry[i].split( "\\|" );
      // Pantry entries are stored after the error-window ones, so a duplicate key keeps the pantry
      // text.
      localizedText.put( temp[0], temp[1] );
    }
  }

  // A utility method to parse an array of strings and load all pantry specific
  // items
  public void loadAllPantryItems( int screenSize ) {

    // for each line in the pantryComponents string array
    for ( int i = 0; i < pantryComponents.length; i++ ) {

      // split the line into a string array and create object to store values in
      Logger.log( TAG, "pantryComponents is are: " + pantryComponents[i] );
      // Spaces are removed from the whole line before splitting, so no field, names included, can
      // keep a space.
      String line = pantryComponents[i].replace( " ", "" );
      String[] p = line.split( "\\|" );
      // 'P' marks a pantry item shown in the rows, 'R' an item that can only arrive as a return.
      char itemType = p[0].charAt( 0 );
      // increment pantry count if not returns
      if ( itemType == 'P' ) {
        // Only 'P' lines are counted; randomizeAndDivideList relies on this count.
        pantryCount++;
      }

      // A non-numeric id or tone makes parseInt throw NumberFormatException, and loading stops
      // there.
      int itemId = Integer.parseInt( p[1] );
      String itemName = p[2];

      // round out base character logic
      int baseTone = Integer.parseInt( p[3] );
      // Fields come in groups of four per character starting at index 3: tone, return id, return
      // name and one unused field. The six groups end at index 25, so a line needs at least 26
      // fields.
      int baseReturnId = Integer.parseInt( p[4] );
      String baseReturnName = p[5];

      // skip over big note
      int princessTone = Integer.parseInt( p[7] );
      int princessReturnId = Integer.parseInt( p[8] );
      String princessReturnName = p[9];

      // skip over big note
      int divaTone = Integer.parseInt( p[11] );
      int divaReturnId = Integer.parseInt( p[12] );
      String divaReturnName = p[13];

      // skip over big note
      int warriorTone = Integer.parseInt( p[15] );
      int warriorReturnId = Integer.parseInt( p[16] );
      String warriorReturnName = p[17];

      // skip over big note
      int jokerTone = Integer.parseInt( p[19] );
      int jokerReturnId = Integer.parseInt( p[20] );
      String jokerReturnName = p[21];

      // skip over big note
      int gossipTone = Integer.parseInt( p[23] );
      int gossipReturnId = Integer.parseInt( p[24] );
      String gossipReturnName = p[25];

      // create object and store values
      PantryObject item = new PantryObject( itemType, itemId, itemName );
      // The six attribute sets are stored in the same order as the groups in the line.
      item.setBaseAttributes( baseTone, baseReturnId, baseReturnName );
      item.setPrincessAttributes( princessTone, princessReturnId, princessReturnName );
      item.setDivaAttributes( divaTone, divaReturnId, divaReturnName );
      item.setWarriorAttributes( warriorTone, warriorReturnId, warriorReturnName );
      item.setJokerAttributes( jokerTone, jokerReturnId, jokerReturnName );
      item.setGossipQueenAttributes( gossipTone, gossipReturnId, gossipReturnName );

      // add item image path to array list and hash map
      pantryImagePaths.add( "pantryitem_" + itemName );

      // The path above is added for every line, even one of an unknown type; a duplicate name
      // replaces the earlier map entry.
      if ( itemType == 'P' ) {
        pantryHash.put( ( "pantryitem_" + itemName ), item );
      } else if ( itemType == 'R' ) {
        returnHash.put( ( "pantryitem_" + itemName ), item );
      } else {
        Log.e( TAG, "error loading item. not p or r" );
      }

      if ( debug ) {
        Logger.log( TAG, "pantryItem toString(): " + item.toString() );
      }
    }

  }

  // sets up the screen size. Can return 4 options:
  // x-large, large, normal, small
  @Override
  public int getScreenSize() {

    Configuration config = new Configuration();

    config.setToDefaults();

    int size;

    // Masking screenLayout with SCREENLAYOUT_SIZE_MASK gives the size class. Codes run from 1 for
    // x-large to 4 for small, and an unknown class falls back to 3, like normal.
    switch ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) {
    case Configuration.SCREENLAYOUT_SIZE_LARGE:
      Logger.log( TAG, "Large Screen" );
      size = 2;
      break;
    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
      Logger.log( TAG, "Normal Screen" );
      size = 3;
      break;
    case Configuration.SCREENLAYOUT_SIZE_SMALL:
      Logger.log( TAG, "Small Screen" );
      size = 4;
      break;
    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
      Logger.log( TAG, "X-Large Screen" );
      size = 1;
      break;
    default:
      Log.e( TAG, "Screen Size not determined" );
      size = 3;
      break;
    }
    return size;
  }

  // overriden so that if the user touches the animation, it removes the
  // animation
  // and moves on to the scroll menu
  @Override
  public void globalPantryClick( View v ) {

    // first turn scroll touched on. this will make error animation not play if
    // user
    // clicks
    scrollTouched = true;

    // if animation isnt already playing
    if ( stateMode != ANIMATE ) {
      // Plays the click only when the button acts, not during ANIMATE.
      SoundPlayer.play( SoundPlayer.click );

      // if animation is playing
      if ( stateMode == ANIMATE_HELP ) {
        // Cancels the help or error overlay so its poller stops, then fades the rows in.
        animationCanceled = true;
        animateWrapper.setVisibility( View.GONE );
        currentAnimation.clearAnimation();
        animateWrapper.removeAllViews();
        animateWrapper.clearDisappearingChildren();
      }
      fadeInScrolls();
    }
  }

  // called after the view loads in. bulk of the heavy lifing is done here
  @Override
  public void onWindowFocusChanged( boolean hasFocus ) {
    super.onWindowFocusChanged( hasFocus );

    // Focus is gained after the first layout, so contentArea now has its real height; firstTime
    // limits the build to the first focus change.
    if ( firstTime ) {
      firstTime = false;
      // only calculate the pantry height after entire scroll board is visible
      int pantryMenuHeight = deviceWidth / 5;
      // Example: a 1100 px content area and a 720 px width give a 144 px menu, 956 px for the rows
      // and 239 px per row.
      int pantryHeight = contentArea.getHeight() - pantryMenuHeight;
      int rowHeight = pantryHeight / 4;

      // final position the fling panel should be at the end of the setup
      fp.item.setPosition( 0, -1000 );

      // default columnCount is 7
      int columnCount = 7;

      // 27 columns when Constants reports optimized scrolling; otherwise three named devices get
      // 7, 10 or 12 columns and every other device 7.
      if ( Constants.supportsOptimizedScroll() ) {
        columnCount = 27;
      } else {
        String deviceType = Constants.getDeviceName();
        if ( deviceType.equals( "Motorola XT910" ) ) {
          columnCount = 7;
        } else if ( deviceType.equals( "Samsung GT-I9300" ) ) {
          columnCount = 10;
        } else if ( deviceType.equals( "Samsung GT-P5110" ) ) {
          columnCount = 12;
        } else {
          columnCount = 7;
        }
      }
      Logger.log( TAG, "scroll column count is: " + columnCount );

      // free memory before building the rows
      System.gc();

      // Each row is built only if still null and added to scrollWrapper in order, row 1 on top.
      if ( row1 == null ) {
        row1 = new InfiniteHorizontalScroll( this, subList1, clickListener, rowHeight, 3, columnCount, 0, screenSize );
        scrollWrapper.addView( row1 );
      }

      if ( row2 == null ) {
        row2 = new InfiniteHorizontalScroll( this, subList2, clickListener, rowHeight, 3, columnCount, 0, screenSize );
        scrollWrapper.addView( row2 );
      }

      if ( row3 == null ) {
        row3 = new InfiniteHorizontalScroll( this, subList3, clickListener, rowHeight, 3, columnCount, 0, screenSize );
        scrollWrapper.addView( row3 );
      }

      if ( row4 == null ) {
        row4 = new InfiniteHorizontalScroll( this, subList4, clickListener, rowHeight, 3, columnCount, 0, screenSize );
        scrollWrapper.addView( row4 );
      }
      // Started only after all four rows exist, because onPreExecute starts SnapTimer, which reads
      // every row.
      stateThread = new StateThread();
      stateThread.execute();

      // Lets SplashTimer hide the splash and show the menu.
      isLoaded = true;

      System.gc();
      System.gc();
      System.gc();
      System.gc();

    }
  }

  /**
   * Recursive method used to destroy background resources
   * 
   * @param view
   *          the root of the view tree to unbind
   */
  @Override
  public void unbindDrawables( View view ) {
    // Detaches each background's callback so the drawable no longer holds the view. Children are
    // visited first and removed only after the loop, so the child count stays fixed while the loop
    // walks them.
    if ( view.getBackground() != null ) {
      view.getBackground().setCallback( null );
    }
    if ( view instanceof ViewGroup ) {
      for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ ) {
        unbindDrawables( ( (ViewGroup) view ).getChildAt( i ) );

      }
      ( (ViewGroup) view ).removeAllViews();
    }
  }

}
