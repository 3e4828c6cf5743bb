/*
 * Runs a screen of six horizontally scrolling rows of deli items (InfiniteHorizontalScrollDeli
 * views). A downward swipe stacks the front item of each row into a sandwich, flies it into the
 * fling panel fp2, and picks a tone from Constants.AW_TONES using the summed flavor and texture
 * weights of the six items. The nested StateThread task loops on the shared stateMode field
 * (HANDSHAKE, SCROLL, ANIMATE, FLING, RETURN, ANIMATE_HELP), listening and sending through
 * ComAirWrapper, while UI callbacks also call setState. onCreate loads items and row lists first;
 * onWindowFocusChanged then builds the rows and starts StateThread, which starts SnapTimer;
 * setting isLoaded lets SplashTimer remove the splash.
 */
package com.eltelor.furby;

import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tortenia.com.GPLib.ComAirWrapper;
import tortenia.com.GPLib.ComAirWrapper.ComAirCommand;
import tortenia.com.GPLib.ComAirWrapper.eAudioDecodeMode;
import tortenia.com.GPLib.ComAirWrapper.eAudioEncodeMode;
import tortenia.com.GPLib.ComAirWrapper.eComAirErrCode;
import tortenia.com.GPLib.ComAirWrapper.eComAirProperty;
import tortenia.com.GPLib.ComAirWrapper.eComAirPropertyTarget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most fields below are shared between the UI thread and the three AsyncTask classes. stateMode,
 * the touch flags and the row references are read from background loops while touch and animation
 * callbacks change them.
 */
public class Deli extends MasterActivity {
    public static final String TAG = Deli.class.getSimpleName();
    /**
     * These are the values of stateMode, and StateThread switches on them each pass. HANDSHAKE
     * waits for a reply to the opening command and SCROLL is row browsing. ANIMATE makes the deli
     * button and panel taps return early. FLING lets the sandwich be thrown, RETURN waits for a
     * reply after a throw, and ANIMATE_HELP covers a help or error overlay.
     */
    static final int HANDSHAKE = 0;
    static final int SCROLL = 1;
    static final int ANIMATE = 2;
    static final int FLING = 3;
    static final int RETURN = 4;
    static final int ANIMATE_HELP = 5;
    /**
     * Vertical gap in pixels between stacked sandwich layers, before the division by scaleSize.
     * makeSandwich sets it to 2% of deviceWidth, which is 14 on a 720-pixel-wide screen.
     */
    static public int sandwichOffset;
    /**
     * Factor the flying sandwich images grow by. makeSandwich also divides their end coordinates
     * by it, so changing it moves where the stack lands as well as its size.
     */
    static float scaleSize = 2.0f;
    boolean debug = false;
    /**
     * Tone chosen by makeSandwich and waiting to be sent; -1 means none is pending. The FLING
     * branch sends it once the item leaves the screen and then resets it to -1, so one sandwich
     * yields at most one send.
     */
    int comAirToSend = -1;
    StateThread stateThread;
    SnapTimer snapTimer;
    /**
     * Current mode, written by setState from both the UI thread and StateThread. It starts as
     * HANDSHAKE, so the first StateThread pass sends the opening command.
     */
    int stateMode = HANDSHAKE;
    int rowHeight;
    RelativeLayout animateWrapper;
    /**
     * Raw item records from R.array.deliComponents, each in the form
     * name|flavorId|flavorWeight|textureId|textureWeight. loadAllDeliItems parses them.
     */
    String[] deliComponents;
    /**
     * Maps the key "deliitem_" + name to its parsed DeliObject. makeSandwich looks up each row
     * image's tag here, so the tags and the row sublists must carry the same prefix.
     */
    HashMap<String, DeliObject> deliHash;
    /**
     * The overlay view of the help or error animation now running. A tap on the fling panel or the
     * deli button uses it to clear that animation.
     */
    ImageView currentAnimation;
    /**
     * Item keys for each of the six rows, in resource order. loadDeliRows builds them and
     * onWindowFocusChanged hands them to the row views.
     */
    ArrayList<String> subList0;
    ArrayList<String> subList1;
    ArrayList<String> subList2;
    ArrayList<String> subList3;
    ArrayList<String> subList4;
    ArrayList<String> subList5;
    /**
     * Makes onWindowFocusChanged build the rows and start StateThread on the first focus change
     * only.
     */
    boolean firstTime;
    LinearLayout flingWrapper;
    LinearLayout scrollWrapper;
    View.OnClickListener clickListener;
    StateListDrawable selectedButton;
    ImageView finger;
    ProgressBar progCircle;
    ImageView splashView;
    int screenSize;
    Typeface fontHel;
    HashMap<String, String> localizedText;
    int language;
    FlingPanel2 fp2;
    /**
     * Read by the 100 ms frame polls, which take their finishing branch on the next tick once it
     * is true. displayErrorAnimation and both finger animations reset it to false; taps and
     * onDestroy set it.
     */
    volatile boolean animationCanceled = false;
    /**
     * Becomes true on any touch dispatched in HANDSHAKE or SCROLL, or when a row reports its first
     * item touched. Once it is true, the select help animation is never started.
     */
    boolean scrollTouched = false;
    /**
     * True once the fling panel or the fling help overlay has been touched. makeSandwich clears it
     * so the fling help can start after 5 seconds in FLING without a touch.
     */
    boolean flingTouched = false;
    /**
     * Set by StateThread when a reply in the 900–911 range arrives during HANDSHAKE. It decides
     * whether ending the select help returns to SCROLL or back to HANDSHAKE.
     */
    boolean handshakeSuccess = false;
    /**
     * Running horizontal total of the current gesture in dispatchTouchEvent. It is reset on
     * ACTION_UP, on ACTION_CANCEL and when a sandwich swipe fires.
     */
    float totalXDistance;
    float startY = 0;
    float startX = 0;
    /**
     * The six row views are created together in onWindowFocusChanged and torn down together in
     * onDestroy. checkSnaps and makeSandwich use all six without null checks, so both must run
     * only after the rows exist.
     */
    InfiniteHorizontalScrollDeli row0;
    InfiniteHorizontalScrollDeli row1;
    InfiniteHorizontalScrollDeli row2;
    InfiniteHorizontalScrollDeli row3;
    InfiniteHorizontalScrollDeli row4;
    InfiniteHorizontalScrollDeli row5;
    ImageView splashImage;
    ProgressBar progressCircle;
    /**
     * Set in onPause and onDestroy. A StateThread whose onPreExecute sees it true never enters its
     * loop.
     */
    boolean isDestroyed = false;
    /**
     * Set once the rows are built. SplashTimer spins on it from a background thread, so the write
     * must be visible across threads, which volatile provides.
     */
    volatile boolean isLoaded;
    /**
     * Set when SplashTimer removes the splash. Until then the fling panel's touch listener takes
     * no action.
     */
    boolean splashGone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView, or the platform throws; it gives the screen no
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.master_layout);
        super.onCreate(savedInstanceState);
        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The deli layout goes inside contentArea of the master layout, and scrollWrapper,
        // flingWrapper and animateWrapper are looked up from it below.
        View v = getLayoutInflater().inflate(R.layout.deli_layout, null);
        contentArea.addView(v);

        // The shared menu stays hidden behind the splash until SplashTimer shows it.
        scrollMenu.setVisibility(View.INVISIBLE);

        // splash screen
        splashImage = (ImageView) findViewById(R.id.splashImage);

        progressCircle = (ProgressBar) findViewById(R.id.progressCircle);

        // The loading art stays up until SplashTimer hides it after the rows are built.
        Drawable d = getResources().getDrawable(R.drawable.loading_1);
        splashImage.setImageDrawable(d);

        // Size code from getScreenSize, from 1 for the largest screens to 4 for the smallest. It
        // sets the error text sizes and is passed to each row.
        screenSize = getScreenSize();

        localizedText = new HashMap<String, String>();
        // The language index must be read before loadLocalizedText, which fills localizedText with
        // the error-window strings for that index.
        language = getLanguage();
        loadLocalizedText(language);
        fontHel = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueBold.ttf");

        // The fling panel starts with a placeholder image parked at (0, -1000), the same
        // off-screen spot that setupScroll and fadeInScrolls use. Its touch stays off until a
        // sandwich arrives.
        fp2 = new FlingPanel2(this, R.drawable.large_pantryitem_apple_update, 0,
                -1000, null);
        fp2.setTouchEnabled(false);
        // adding the fling panel to flingwrapper layout
        flingWrapper = (LinearLayout) findViewById(R.id.flingWrapper);
        flingWrapper.addView(fp2);

        scrollWrapper = (LinearLayout) findViewById(R.id.scrollWrapper);

        // Tapping the panel after a thrown item has gone off screen brings the rows back, first
        // clearing a help overlay if one is up. Returning false lets the panel still handle the
        // same touch itself.
        fp2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flingTouched = true;
                if (fp2 != null) {
                    // Acts only after the splash is gone, with the item off screen and reported
                    // sent, and never during ANIMATE, so an animation in flight is not
                    // interrupted.
                    if (splashGone) {
                        if (fp2.item.isOffScreen()) {
                            if (fp2.item.checkIfSent()) {
                                if (stateMode == ANIMATE) {
                                    return false;
                                }
                                // A help overlay is torn down before the fade, and
                                // animationCanceled makes its frame poll finish on the next tick.
                                if (stateMode == ANIMATE_HELP) {
                                    Logger.log(TAG, "mode is ANIMATE HELP");
                                    animationCanceled = true;
                                    animateWrapper.setVisibility(View.GONE);
                                    currentAnimation.clearAnimation();
                                    animateWrapper.removeAllViews();
                                    animateWrapper.clearDisappearingChildren();
                                }

                                // fadeInScrolls holds ANIMATE while fading and then sets SCROLL
                                // through setupScroll.
                                fadeInScrolls();
                            }
                        }
                    }
                }
                Log.e(TAG, "fling touched is now true");
                return false;
            }
        });

        // Overlay for the sandwich, help and error animations; it stays hidden until one of them
        // fills it.
        animateWrapper = (RelativeLayout) findViewById(R.id.animateWrapper);
        animateWrapper.setBackgroundColor(Color.TRANSPARENT);
        animateWrapper.setVisibility(View.GONE);

        // Must be loaded before loadAllDeliItems, which parses it into deliHash. loadDeliRows then
        // builds the row key lists that are looked up in that map.
        deliComponents = getResources().getStringArray(R.array.deliComponents);
        deliHash = new HashMap<String, DeliObject>();

        loadAllDeliItems();
        loadDeliRows();

        // The pressed state is added before the empty state set because a StateListDrawable uses
        // the first entry that matches, and the empty set matches every state. In the reverse
        // order the glow image would always show.
        selectedButton = new StateListDrawable();
        d = getResources().getDrawable(R.drawable.global_btn_1);
        selectedButton.addState(new int[] { android.R.attr.state_pressed }, d);
        d = getResources().getDrawable(R.drawable.global_btn_1_glow);
        selectedButton.addState(new int[] {}, d);

        deliButton.setImageDrawable(selectedButton);

        // Reset here so SplashTimer waits for onWindowFocusChanged to build the rows, and so that
        // build runs on the first focus change.
        isLoaded = false;
        firstTime = true;

        // Starts the splash wait, which holds the splash for at least one second.
        new SplashTimer().execute();
    }

    /**
     * Leaving the foreground ends this screen. The fling animation is paused, ComAir decoding is
     * turned off if StateThread was recording, and finish() closes the activity, so coming back
     * needs a fresh launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isDestroyed = true;
        Log.e(TAG, "in on pause");
        fp2.pauseAnimation();
        // stateMode is moved to SCROLL, which sends no commands, before decoding is stopped under
        // the task's monitor. onDestroy holds the same monitor while cancelling.
        if (stateThread != null && stateThread.recording) {
            stateMode = SCROLL;
            synchronized (stateThread) {
                stateThread.setRecord(false);
            }
        }
        finish();
    }

    /**
     * Restarts the panel's animation thread if none exists and unpauses it, undoing pauseAnimation
     * from onPause. The alive check only logs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "in onResume");
        if (fp2.mThread == null) {
            fp2.startAnimation();
            Logger.log(TAG, "onResume, fp2.mThread was null, starting animation");
        }
        fp2.mThread.setPaused(false);

        if (fp2.mThread.isAlive()) {
            Logger.log(TAG, "thread is alive");
        } else {
            Logger.log(TAG, "thread is not alive");
        }
    }

    /**
     * Tears down in this order: stop both background loops, stop the panel thread, free row
     * bitmaps and views, clear the overlay, then drop data and view references. After that, none
     * of these fields hold the screen's views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        Log.e(TAG, "in on destroy");

        if (stateThread != null) {
            synchronized (stateThread) {
                // cancel(false) requests cancellation without interrupting the thread.
                // doInBackground tests isCancelled() at the top of each pass and leaves its loop.
                // The while loop here waits until isCancelled() reports true.
                stateThread.cancel(false);
                while (stateThread != null && stateThread.isCancelled() == false) {
                    Logger.log(TAG, "state thread is not canceled yet");
                }
            }
        }
        if (snapTimer != null) {
            synchronized (snapTimer) {
                // Same cancel-and-wait for the snap poller, whose loop also tests isCancelled() on
                // each 50 ms pass.
                snapTimer.cancel(false);
                while (snapTimer != null && snapTimer.isCancelled() == false) {
                    Logger.log(TAG, "snap timer is not canceled yet");
                }
            }
        }
        if (fp2.mThread != null) {
            fp2.stopAnimation();
        }
        // Rows are created together in onWindowFocusChanged, so testing row0 stands for all six.
        // For each row, any bitmap held by a BitmapDrawable is recycled unless already recycled.
        // Then the row's children, first-child reference and resource list are cleared and the row
        // is dropped.
        if (row0 != null) {
            RelativeLayout rl;
            ImageView view;
            // Each content child is taken to be a RelativeLayout whose first child is the item's
            // ImageView; both casts depend on that shape.
            for (int i = 0; i < row0.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row0.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row0.firstChild = null;
            row0.contentWrapper.removeAllViews();
            row0.contentWrapper.clearDisappearingChildren();
            row0.imageResourceList.clear();
            row0.removeAllViews();
            row0.clearDisappearingChildren();
            row0 = null;
            // Row 1, and rows 2 to 5 after it, get the same release as row 0.
            for (int i = 0; i < row1.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row1.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row1.firstChild = null;
            row1.contentWrapper.removeAllViews();
            row1.contentWrapper.clearDisappearingChildren();
            row1.imageResourceList.clear();
            row1.removeAllViews();
            row1.clearDisappearingChildren();
            row1 = null;

            for (int i = 0; i < row2.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row2.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row2.firstChild = null;
            row2.contentWrapper.removeAllViews();
            row2.contentWrapper.clearDisappearingChildren();
            row2.imageResourceList.clear();
            row2.removeAllViews();
            row2.clearDisappearingChildren();
            row2 = null;
            for (int i = 0; i < row3.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row3.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row3.firstChild = null;
            row3.contentWrapper.removeAllViews();
            row3.contentWrapper.clearDisappearingChildren();
            row3.imageResourceList.clear();
            row3.removeAllViews();
            row3.clearDisappearingChildren();
            row3 = null;
            for (int i = 0; i < row4.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row4.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row4.firstChild = null;
            row4.contentWrapper.removeAllViews();
            row4.contentWrapper.clearDisappearingChildren();
            row4.imageResourceList.clear();
            row4.removeAllViews();
            row4.clearDisappearingChildren();
            row4 = null;
            for (int i = 0; i < row5.contentWrapper.getChildCount() - 1; i++) {
                Logger.log(TAG, "loop: " + i);
                rl = (RelativeLayout) row5.contentWrapper.getChildAt(i);
                view = (ImageView) rl.getChildAt(0);
                Drawable drawable = view.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Logger.log(TAG, "image is a bitmapdrawable");
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            row5.firstChild = null;
            row5.contentWrapper.removeAllViews();
            row5.contentWrapper.clearDisappearingChildren();
            row5.imageResourceList.clear();
            row5.removeAllViews();
            row5.clearDisappearingChildren();
            row5 = null;
        }
        // The finger's frame-animation background loses its callback before being dropped, so the
        // drawable no longer refers back to the view.
        if (finger != null) {
            finger.clearAnimation();
            finger.getBackground().setCallback(null);
            finger.setBackgroundDrawable(null);
            finger.setImageDrawable(null);
            animateWrapper.removeAllViews();
            animateWrapper.clearDisappearingChildren();
            finger = null;
        }
        // Walks the whole deli layout, detaching background callbacks and emptying every group.
        unbindDrawables(findViewById(R.id.deli));
        progCircle = null;
        splashView = null;
        currentAnimation = null;
        deliHash.clear();
        deliHash = null;
        deliComponents = null;
        // The sublists are emptied and dropped; the rows built from them are already gone.
        subList0.clear();
        subList1.clear();
        subList2.clear();
        subList3.clear();
        subList4.clear();
        subList5.clear();
        subList0 = null;
        subList1 = null;
        subList2 = null;
        subList3 = null;
        subList4 = null;
        subList5 = null;
        fp2.mThread = null;
        fp2 = null;
        // Makes a frame poll still queued from a help animation take its finishing branch instead
        // of rescheduling itself.
        animationCanceled = true;
        contentArea.removeAllViews();
        contentArea.clearDisappearingChildren();
        if (splashImage != null) {
            if (splashImage.getBackground() != null) {
                splashImage.getBackground().setCallback(null);
                splashImage = null;
            }
        }
        if (splashImage != null) {
            splashImage.setBackgroundDrawable(null);
            splashImage = null;
        }
        contentArea = null;
        // Asks the VM to collect the released bitmaps and views; the VM may ignore the request.
        System.gc();
    }

    /**
     * Polls every 100 ms whether the select help's frame animation has reached its last frame, and
     * each unfinished check posts the next one. The Handler is bound to the calling thread's
     * looper. The first call comes from a runnable posted to the finger, so every poll runs on the
     * UI thread. When the last frame shows or animationCanceled is set, it clears the finger and
     * overlay. It then returns to SCROLL with setupScroll if the handshake succeeded, otherwise to
     * HANDSHAKE.
     */
    private void checkIfAnimationDone(final AnimationDrawable anim, final View v) {
        int timeBetweenChecks = 100;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Frames are compared by identity with the last frame, so a one-frame animation
                // counts as finished on the first check.
                if (anim.getCurrent() != anim.getFrame(anim
                        .getNumberOfFrames() - 1) && animationCanceled == false) {
                    Logger.log(TAG, "animationdrawable not finished");
                    checkIfAnimationDone(anim, v);
                } else {
                    Logger.log(TAG, "animation drawable has finished");
                    if (v != null) {
                        v.clearAnimation();
                    }
                    clearFinger();
                    animateWrapper.removeAllViews();
                    animateWrapper.clearDisappearingChildren();
                    animateWrapper.setVisibility(View.GONE);
                    animateWrapper.setOnTouchListener(null);
                    if (handshakeSuccess) {
                        setState(SCROLL);
                        setupScroll();
                    } else {
                        setState(HANDSHAKE);
                    }
                }
            }
        }, timeBetweenChecks);
    }

    /**
     * Same 100 ms poll for the fling help animation, but it always ends in FLING so the sandwich
     * can still be thrown.
     */
    private void checkIfFlingAnimationDone(final AnimationDrawable anim,
            final View v) {
        int timeBetweenChecks = 100;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                if (anim.getCurrent() != anim.getFrame(anim
                        .getNumberOfFrames() - 1) && animationCanceled == false) {
                    Logger.log(TAG, "animationdrawable not finished");
                    checkIfFlingAnimationDone(anim, v);
                } else {
                    Logger.log(TAG, "animation drawable has finished");
                    v.clearAnimation();
                    clearFinger();
                    animateWrapper.removeAllViews();
                    animateWrapper.clearDisappearingChildren();
                    animateWrapper.setVisibility(View.GONE);
                    animateWrapper.setOnTouchListener(null);
                    setState(FLING);
                }
            }
        }, timeBetweenChecks);
    }

    /**
     * Called by SnapTimer every 50 ms off the UI thread. A row qualifies when it is not being
     * touched, has finished scrolling and has stateChanged set. The flag is cleared at once, so
     * the next tick does not queue a second snap. checkSnapPosition is then posted to the UI
     * thread, which owns the views.
     */
    public void checkSnaps() {
        if (row0.currentlyTouching == false && row0.isFinished()) {
            if (row0.stateChanged) {
                row0.stateChanged = false;
                Logger.log(TAG, "row 0 needs to check snap position");
                runOnUiThread(new Runnable() {
                    public void run() {
                        row0.checkSnapPosition();
                    }
                });
            }
        }
        if (row1.currentlyTouching == false && row1.isFinished()) {
            if (row1.stateChanged) {
                row1.stateChanged = false;
                Logger.log(TAG, "row 1 needs to check snap position");
                runOnUiThread(new Runnable() {
                    public void run() {
                        row1.checkSnapPosition();
                    }
                });
            }
        }
        if (row2.currentlyTouching == false && row2.isFinished()) {
            if (row2.stateChanged) {
                row2.stateChanged = false;
                Logger.log(TAG, "row 2 needs to check snap position");
                runOnUiThread(new Runnable() {
                    public void run() {
                        row2.checkSnapPosition();
                    }
                });
            }
        }
        if (row3.currentlyTouching == false && row3.isFinished()) {
            if (row3.stateChanged) {
                row3.stateChanged = false;
                Logger.log(TAG, "row 3 needs to check snap position");
                runOnUiThread(new Runnable() {
                    public void run() {
                        row3.checkSnapPosition();
                    }
                });
            }
        }
        if (row4.currentlyTouching == false && row4.isFinished()) {
            if (row4.stateChanged) {
                Logger.log(TAG, "row 4 needs to check snap position");
                row4.stateChanged = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        row4.checkSnapPosition();
                    }
                });
            }
        }
        if (row5.currentlyTouching == false && row5.isFinished()) {
            if (row5.stateChanged) {
                Logger.log(TAG, "row 5 needs to check snap position");
                row5.stateChanged = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        row5.checkSnapPosition();
                    }
                });
            }
        }
    }

    /**
     * Drops the finger's background drawable and reference. When no finger exists it only clears
     * the field.
     */
    public void clearFinger() {
        if (finger != null) {
            finger.setBackgroundDrawable(null);
        }
        finger = null;
    }

    /**
     * Sees every touch before the child views do. Only in HANDSHAKE or SCROLL does it mark
     * scrollTouched and look for a downward swipe. On a move, the horizontal total must stay under
     * 15% of deviceWidth and the finger must be more than 25% of deviceWidth below where it went
     * down. If so, it enters ANIMATE, builds the sandwich and consumes the event. On a
     * 720-pixel-wide screen that means under 108 pixels sideways and over 180 pixels down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touch detection for deli screen
        if (stateMode == HANDSHAKE || stateMode == SCROLL) {
            scrollTouched = true;
            if (stateMode == ANIMATE) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                totalXDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                totalXDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float newPosition = event.getX();
                // Each move adds its offset from the down point, not the step since the previous
                // move, so the total grows with every event. After a down at x = 100, moves at 110
                // and 120 give 10 + 20 = 30.
                totalXDistance += newPosition - startX;
                if (Math.abs(totalXDistance) < deviceWidth * 0.15) {
                    if ((event.getY() - startY) > (deviceWidth * 0.25)) {
                        totalXDistance = 0;
                        setState(ANIMATE);
                        makeSandwich();
                        return true;
                    }
                }
                break;
            default:
                Logger.log(TAG, "unknown touch event");
                break;
            }
        }// end of touch detection for scroll mode
        // Every other event, in any mode, still reaches the views, and the method reports it
        // handled either way.
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * Builds an error window from the errorwindow image plus the localized title and message. The
     * window slides down from just above the screen over 1 s, holds for 4 s, then is removed while
     * the rows fade back in. A tap on the overlay ends it early the same way. StateThread posts
     * this from RETURN when no reply arrives within 5 s.
     */
    public void displayErrorAnimation() {
        animationCanceled = false;

        final ImageView errorImage = new ImageView(this);
        currentAnimation = errorImage;

        errorImage.setImageDrawable(getResources().getDrawable(
                R.drawable.errorwindow));

        // The window is 72.34% by 63.43% of deviceWidth, which is 520 by 456 on a 720-pixel-wide
        // screen. The finger animations use the same box.
        int imageWidth = (int) (deviceWidth * 0.7234);
        int imageHeight = (int) (deviceWidth * 0.6343);

        final RelativeLayout errorWrapper = new RelativeLayout(this);
        RelativeLayout.LayoutParams errorWrapParams = new RelativeLayout.LayoutParams(
                imageWidth, imageHeight);

        errorWrapper.setLayoutParams(errorWrapParams);
        errorWrapper.addView(errorImage);

        TextView errorTitle = new TextView(this);
        RelativeLayout.LayoutParams errorTitleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (deviceWidth * 0.1171));

        errorTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        errorTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorTitle.setLayoutParams(errorTitleParams);
        errorTitle.setText(localizedText.get("ERRORWINDOW_TITLE"));
        errorTitle.setTypeface(fontHel);
        errorTitle.setTextColor(Color.WHITE);
        errorTitle.setGravity(Gravity.CENTER);

        TextView errorMsg = new TextView(this);
        RelativeLayout.LayoutParams errorMsgParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (deviceWidth * 0.1562));

        errorMsgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorMsgParams.setMargins(0, (int) (deviceWidth * 0.125), 0, 0);
        errorMsg.setLayoutParams(errorMsgParams);
        errorMsg.setText(localizedText.get("ERRORWINDOW_MESSAGE"));
        errorMsg.setTypeface(fontHel);
        errorMsg.setTextColor(Color.WHITE);
        errorMsg.setGravity(Gravity.CENTER);
        errorMsg.setSingleLine(false);

        errorWrapper.addView(errorTitle);
        errorWrapper.addView(errorMsg);
        animateWrapper.removeAllViews();
        animateWrapper.clearDisappearingChildren();
        animateWrapper.addView(errorWrapper);
        animateWrapper.setVisibility(View.VISIBLE);

        // Text size follows the getScreenSize code. Code 4, for small screens, falls to the last
        // branch together with unknown values.
        if (screenSize == 1) {
            Logger.log(TAG, "screen size is 1");
            errorTitle.setTextSize(36.0f);
            errorMsg.setTextSize(30.0f);
        } else if (screenSize == 2) {
            Logger.log(TAG, "screen size is 2");
            errorTitle.setTextSize(18.0f);
            errorMsg.setTextSize(14.0f);
        } else if (screenSize == 3) {
            Logger.log(TAG, "screen size is 3");
            errorTitle.setTextSize(14.0f);
            errorMsg.setTextSize(12.0f);
        } else {
            Logger.log(TAG, "screen size is unknown");
            errorTitle.setTextSize(14.0f);
            errorMsg.setTextSize(12.0f);
        }

        errorImage.getLayoutParams().width = imageWidth;
        errorImage.getLayoutParams().height = imageHeight;

        // end locations
        final int endLocationX = (deviceWidth / 2 - imageWidth / 2);
        // With the 720 example, the window is centred at x = 360 - 260 = 100 and ends at y = 720 -
        // 456 = 264, so its bottom edge sits at deviceWidth. It starts at y = -456, fully above
        // the overlay.
        final int endLocationY = deviceWidth - imageHeight;

        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                endLocationX, TranslateAnimation.ABSOLUTE, endLocationX,
                TranslateAnimation.ABSOLUTE, 0 - imageHeight,
                TranslateAnimation.ABSOLUTE, endLocationY);
        trans.setDuration(1000);
        trans.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A translation only moves the drawing, so the wrapper is laid out at the end
                // position to stay there once the slide ends.
                errorWrapper.layout(endLocationX, endLocationY, endLocationX
                        + imageWidth, endLocationY + imageHeight);
                // keep the error window on screen for 4 seconds before fading
                // the scrolls back in
                TranslateAnimation trans2 = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                        0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                // The zero-distance translation serves only as a 4-second timer, and its end
                // callback removes the window.
                trans2.setDuration(4000);
                trans2.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // SCROLL is set directly here and again when the fade started by
                        // fadeInScrolls ends.
                        animateWrapper.removeAllViews();
                        animateWrapper.setVisibility(View.GONE);
                        fadeInScrolls();
                        setState(SCROLL);
                        setupScroll();
                    }
                });
                errorWrapper.startAnimation(trans2);
            }
        });

        // A tap sets animationCanceled and removes the window early; returning false leaves the
        // event unconsumed. Here SCROLL comes from the end of the fade that fadeInScrolls starts.
        animateWrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                animationCanceled = true;
                Logger.log(TAG, "error message canceled");
                errorImage.clearAnimation();
                animateWrapper.removeAllViews();
                animateWrapper.clearDisappearingChildren();
                animateWrapper.setVisibility(View.GONE);
                fadeInScrolls();
                Logger.log(TAG, "ERROR MSG SHOULD BE REMOVED");
                setupScroll();
                return false;
            }
        });

        // slide the error window down from above the screen
        errorWrapper.startAnimation(trans);
    }

    /**
     * Shows the rows and fades them from transparent to opaque over 1 s. While fading it holds
     * ANIMATE, so deli button and panel taps do nothing, and parks the panel item off screen. At
     * the end it sets SCROLL and calls setupScroll.
     */
    public void fadeInScrolls() {
        // scrollWrapper must be visible to fade in the scrolls
        scrollWrapper.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        alpha.setFillAfter(false);
        alpha.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // setting state mode to animate will prevent us from resetting
                // animation on click
                // when click happens, we should set state to SCROLL
                setState(ANIMATE);
                fp2.item.setPosition(0, -1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setState(SCROLL);
                setupScroll();
            }
        });
        scrollWrapper.startAnimation(alpha);
    }

    /**
     * Reads the int "lang" from the private "global" preferences, defaulting to 0.
     * loadLocalizedText maps 0, and any index outside 0–16, to English.
     */
    @Override
    public int getLanguage() {
        SharedPreferences appData = getSharedPreferences("global",
                MODE_PRIVATE);
        int lang;
        if (appData != null) {
            lang = appData.getInt("lang", 0);
            Logger.log(TAG, "shared preferences exist. lang is: " + lang);
            return lang;
        } else {
            Log.e(TAG, "shared preferences cannot be found!");
        }
        return 0;
    }

    // Utility function to determine what the device's screen size is
    @Override
    public int getScreenSize() {
        // Maps the screen size class to a code, with larger screens getting lower codes: xlarge 1,
        // large 2, normal 3, small 4, anything else 3. Every branch replaces the starting value of
        // 2.
        int screenSize = 2;
        Configuration myConfig = new Configuration();
        myConfig.setToDefaults();
        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            Logger.log(TAG, "Small Screen");
            screenSize = 4;
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            Logger.log(TAG, "Normal Screen");
            screenSize = 3;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            Logger.log(TAG, "Large Screen");
            screenSize = 2;
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            Logger.log(TAG, "X-Large Screen");
            screenSize = 1;
            break;
        default:
            Log.e(TAG, "Screen Size not determined");
            screenSize = 3;
            break;
        }
        return screenSize;
    }

    /**
     * Deli button handler, ignored during ANIMATE. Otherwise it plays the click sound, cancels a
     * running help overlay and fades the rows back in, which also resets the panel through
     * setupScroll.
     */
    @Override
    public void globalDeliClick(View v) {
        Logger.log(TAG, "deli button clicked");
        if (stateMode == ANIMATE) {
            Logger.log(TAG, "mode is animate");
            return;
        } else {
            Logger.log(TAG, "deli button, else. mode is: " + stateMode);
            SoundPlayer.play(SoundPlayer.click);

            if (stateMode == ANIMATE_HELP) {
                Logger.log(TAG, "mode is ANIMATE HELP");
                animationCanceled = true;
                animateWrapper.setVisibility(View.GONE);
                currentAnimation.clearAnimation();
                animateWrapper.removeAllViews();
                animateWrapper.clearDisappearingChildren();
            }
            fadeInScrolls();
        }
    }

    @Override
    public void globalPantryClick(View v) {
        // Opens the launcher activity with no transition animation, passing a bundle whose
        // "splash" value is 0. onPause then finishes this activity.
        SoundPlayer.play(SoundPlayer.click);
        Intent launcher = new Intent(this, FurbyLauncher.class);
        Bundle b = new Bundle();
        b.putInt("splash", 0); // 0 disables the splash screen
        launcher.putExtra("bundle", b);
        this.startActivity(launcher);

        this.overridePendingTransition(0, 0);
    }

    /**
     * Parses each record by stripping all spaces and splitting on '|'. A made-up entry "x | 3 | 2
     * | 1 | 4" becomes key "deliitem_x" with flavor 3 weighing 2 and texture 1 weighing 4. Fewer
     * than five fields, or a non-number, throws out of onCreate. Names lose any inner spaces, and
     * a repeated name replaces the earlier entry. makeSandwich needs flavor ids 0–10 and texture
     * ids 0–4.
     */
    public void loadAllDeliItems() {
        for (int i = 0; i < deliComponents.length; i++) {
            Logger.log(TAG, "deliComponents is are: " + deliComponents[i]);
            String[] itemData = deliComponents[i].replace(" ", "").split("\\|");

            String itemName = itemData[0];
            int flavorId = Integer.parseInt(itemData[1]);
            int flavorWeight = Integer.parseInt(itemData[2]);
            int textureId = Integer.parseInt(itemData[3]);
            int textureWeight = Integer.parseInt(itemData[4]);
            DeliObject deliItem = new DeliObject(itemName, flavorId, flavorWeight,
                    textureId, textureWeight);
            deliHash.put("deliitem_" + itemName, deliItem);
            Logger.log(TAG, "deliItem toString(): " + deliItem.toString());
        }
    }

    /**
     * Turns the six row arrays into key lists by adding the "deliitem_" prefix, so they match
     * deliHash keys. Resource order is kept, and an empty array gives an empty row list.
     */
    public void loadDeliRows() {
        String[] row0Temp = getResources().getStringArray(R.array.deli_row0);
        String[] row1Temp = getResources().getStringArray(R.array.deli_row1);
        String[] row2Temp = getResources().getStringArray(R.array.deli_row2);
        String[] row3Temp = getResources().getStringArray(R.array.deli_row3);
        String[] row4Temp = getResources().getStringArray(R.array.deli_row4);
        String[] row5Temp = getResources().getStringArray(R.array.deli_row5);

        subList0 = new ArrayList<String>();
        for (int i = 0; i < row0Temp.length; i++) {
            subList0.add("deliitem_" + row0Temp[i]);
            Log.e(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 0 loaded");

        subList1 = new ArrayList<String>();
        for (int i = 0; i < row1Temp.length; i++) {
            subList1.add("deliitem_" + row1Temp[i]);
            Logger.log(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 1 loaded");

        subList2 = new ArrayList<String>();
        for (int i = 0; i < row2Temp.length; i++) {
            subList2.add("deliitem_" + row2Temp[i]);
            Logger.log(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 2 loaded");

        subList3 = new ArrayList<String>();
        for (int i = 0; i < row3Temp.length; i++) {
            subList3.add("deliitem_" + row3Temp[i]);
            Logger.log(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 3 loaded");

        subList4 = new ArrayList<String>();
        for (int i = 0; i < row4Temp.length; i++) {
            subList4.add("deliitem_" + row4Temp[i]);
            Logger.log(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 4 loaded");

        subList5 = new ArrayList<String>();
        for (int i = 0; i < row5Temp.length; i++) {
            subList5.add("deliitem_" + row5Temp[i]);
            Logger.log(TAG, "last loaded: " + i);
        }
        Logger.log(TAG, "row 5 loaded");
    }

    /**
     * Picks the error_window array for the language index, using English for 0 and for any index
     * outside 0–16. displayErrorAnimation then reads ERRORWINDOW_TITLE and ERRORWINDOW_MESSAGE
     * from the map.
     */
    public void loadLocalizedText(int language) {
        Logger.log(TAG, "language is: " + language);
        String[] tempArray;
        switch (language) {
        case 0: {
            Log.i(TAG, "language loaded is English:");
            tempArray = getResources().getStringArray(R.array.error_window_en);
            break;
        }
        case 1: {
            Log.i(TAG, "language loaded is French:");
            tempArray = getResources().getStringArray(R.array.error_window_fr);
            break;
        }
        case 2: {
            Log.i(TAG, "language loaded is Mandarin:");
            tempArray = getResources().getStringArray(R.array.error_window_cn);
            break;
        }
        case 3: {
            Log.i(TAG, "language loaded is Japanese:");
            tempArray = getResources().getStringArray(R.array.error_window_ja);
            break;
        }
        case 4: {
            Log.i(TAG, "language loaded is Spanish:");
            tempArray = getResources().getStringArray(R.array.error_window_es);
            break;
        }
        case 5: {
            Log.i(TAG, "language loaded is German:");
            tempArray = getResources().getStringArray(R.array.error_window_de);
            break;
        }
        case 6: {
            Log.i(TAG, "language loaded is Dutch:");
            tempArray = getResources().getStringArray(R.array.error_window_nl);
            break;
        }
        case 7: {
            Log.i(TAG, "language loaded is Russian:");
            tempArray = getResources().getStringArray(R.array.error_window_ru);
            break;
        }
        case 8: {
            Log.i(TAG, "language loaded is Korean:");
            tempArray = getResources().getStringArray(R.array.error_window_ko);
            break;
        }
        case 9: {
            Log.i(TAG, "language loaded is Danish:");
            tempArray = getResources().getStringArray(R.array.error_window_da);
            break;
        }
        case 10: {
            Log.i(TAG, "language loaded is Finnish:");
            tempArray = getResources().getStringArray(R.array.error_window_fi);
            break;
        }
        case 11: {
            Log.i(TAG, "language loaded is Norwegian:");
            tempArray = getResources().getStringArray(R.array.error_window_nb);
            break;
        }
        case 12: {
            Log.i(TAG, "language loaded is Swedish:");
            tempArray = getResources().getStringArray(R.array.error_window_sv);
            break;
        }
        case 13: {
            Log.i(TAG, "language loaded is Polish:");
            tempArray = getResources().getStringArray(R.array.error_window_pl);
            break;
        }
        case 14: {
            Log.i(TAG, "language loaded is Turkish:");
            tempArray = getResources().getStringArray(R.array.error_window_tr);
            break;
        }
        case 15: {
            Log.i(TAG, "language loaded is Portuguese:");
            tempArray = getResources().getStringArray(R.array.error_window_pt);
            break;
        }
        case 16: {
            Log.i(TAG, "language loaded is Italian:");
            tempArray = getResources().getStringArray(R.array.error_window_it);
            break;
        }
        default: {
            Log.e(TAG, "error in switch statement. loading default");
            tempArray = getResources().getStringArray(R.array.error_window_en);
            break;
        }
        }

        Logger.log(TAG, "localized content length is: " + tempArray.length);

        // Each entry is "KEY|text". An entry without '|' throws, anything after a second '|' is
        // dropped, and a repeated key keeps the last text.
        for (int i = 0; i < tempArray.length; i++) {
            Logger.log(TAG, "entry is: " + tempArray[i]);
            String[] tempLine = tempArray[i].split("\\|");
            localizedText.put(tempLine[0], tempLine[1]);
        }
    }

    /**
     * Called from the swipe check in dispatchTouchEvent. It snaps all six rows and takes each
     * row's first child as one layer. The layers' summed weights choose the tone to send. Six
     * large copies then fly from their on-screen places to a stack near the bottom. When they
     * land, the stack is handed to the fling panel and the mode becomes FLING.
     */
    public void makeSandwich() {
        scrollWrapper.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height of everything above the content area. Subtracting it from screen coordinates
        // gives positions inside the overlay.
        int topOffset = dm.heightPixels - contentArea.getMeasuredHeight();

        // make components come together into proper positions
        row0.checkSnapPosition();
        // Snapping first makes firstChild the aligned item in each row, and that item is the layer
        // read below.
        row1.checkSnapPosition();
        row2.checkSnapPosition();
        row3.checkSnapPosition();
        row4.checkSnapPosition();
        row5.checkSnapPosition();

        // making the sandwich and sending it to fling panel
        RelativeLayout temp0 = row0.firstChild;
        RelativeLayout temp1 = row1.firstChild;
        RelativeLayout temp2 = row2.firstChild;
        RelativeLayout temp3 = row3.firstChild;
        RelativeLayout temp4 = row4.firstChild;
        RelativeLayout temp5 = row5.firstChild;
        ImageView tempImg0 = (ImageView) temp0.getChildAt(0);
        ImageView tempImg1 = (ImageView) temp1.getChildAt(0);
        ImageView tempImg2 = (ImageView) temp2.getChildAt(0);
        ImageView tempImg3 = (ImageView) temp3.getChildAt(0);
        ImageView tempImg4 = (ImageView) temp4.getChildAt(0);
        ImageView tempImg5 = (ImageView) temp5.getChildAt(0);
        DeliObject[] sandwichParts = new DeliObject[6];
        // Image tags are deliHash keys. A tag with no entry gives null, and the weight loop below
        // would then throw.
        sandwichParts[0] = deliHash.get(tempImg0.getTag());
        sandwichParts[1] = deliHash.get(tempImg1.getTag());
        sandwichParts[2] = deliHash.get(tempImg2.getTag());
        sandwichParts[3] = deliHash.get(tempImg3.getTag());
        sandwichParts[4] = deliHash.get(tempImg4.getTag());
        sandwichParts[5] = deliHash.get(tempImg5.getTag());
        // Five texture buckets and eleven flavor buckets, indexed by id; an id outside 0–4 or 0–10
        // throws ArrayIndexOutOfBoundsException.
        int[] textureCategoryTotals = new int[5];
        int[] flavorCategoryTotals = new int[11];
        for (int i = 0; i < sandwichParts.length; i++) {
            textureCategoryTotals[sandwichParts[i].getTextureId()] +=
                    sandwichParts[i].getTextureWeight();

            flavorCategoryTotals[sandwichParts[i].getFlavorId()] +=
                    sandwichParts[i].getFlavorWeight();

            // add analytic events
            Analytics.tagEvent("deli_selection", "component", sandwichParts[i].getName());
        }

        // Keeps the first id with the highest total. The strict > keeps the lower id on ties, so
        // all-zero totals choose id 0.
        int maxFlavorAWIndexValue = 0;
        int flavorID = 0;
        int max = flavorCategoryTotals[0];
        for (int i = 1; i < 11; i++) {
            if (flavorCategoryTotals[i] > max) {
                maxFlavorAWIndexValue = i;
                flavorID = i;
                max = flavorCategoryTotals[i];
            }
        }

        int maxTextureAWIndexValue = 0;
        int textureID = 0;
        max = textureCategoryTotals[0];
        for (int i = 1; i < 5; i++) {
            if (textureCategoryTotals[i] > max) {
                maxTextureAWIndexValue = i;
                textureID = i;
                max = textureCategoryTotals[i];
            }
        }

        // Tones are laid out five textures per flavor. Flavor 3 with texture 2 gives index 3 × 5 +
        // 2 = 17, so indexes run 0–54 and AW_TONES needs 55 entries.
        maxFlavorAWIndexValue = flavorID * 5;
        int index = maxTextureAWIndexValue + maxFlavorAWIndexValue;

        comAirToSend = Constants.AW_TONES[index];
        Logger.log(TAG, "index is: " + index + "  and comAir is: " + comAirToSend);

        final int[] loc0 = new int[2];
        // The screen positions of the six snapped items are the start points of their flights.
        tempImg0.getLocationOnScreen(loc0);
        final int[] loc1 = new int[2];
        tempImg1.getLocationOnScreen(loc1);
        final int[] loc2 = new int[2];
        tempImg2.getLocationOnScreen(loc2);
        final int[] loc3 = new int[2];
        tempImg3.getLocationOnScreen(loc3);
        final int[] loc4 = new int[2];
        tempImg4.getLocationOnScreen(loc4);
        final int[] loc5 = new int[2];
        tempImg5.getLocationOnScreen(loc5);

        // Each flying copy is a square a third of deviceWidth wide, 240 on a 720-pixel-wide
        // screen.
        final int img0Width = deviceWidth / 3;

        final ImageView movingImage0 = new ImageView(this);
        final ImageView movingImage1 = new ImageView(this);
        final ImageView movingImage2 = new ImageView(this);
        final ImageView movingImage3 = new ImageView(this);
        final ImageView movingImage4 = new ImageView(this);
        final ImageView movingImage5 = new ImageView(this);

        movingImage0.setDrawingCacheEnabled(true);
        movingImage1.setDrawingCacheEnabled(true);
        movingImage2.setDrawingCacheEnabled(true);
        movingImage3.setDrawingCacheEnabled(true);
        movingImage4.setDrawingCacheEnabled(true);
        movingImage5.setDrawingCacheEnabled(true);
        int resId = 0;
        // The large art is found by name, "large_" plus the tag, among this package's drawables.
        // getIdentifier returns 0 when no match exists, and setBackgroundResource(0) then leaves
        // no background.
        resId =
                getResources().getIdentifier(
                        "large_" + tempImg0.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId0 = resId;

        resId =
                getResources().getIdentifier(
                        "large_" + tempImg1.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId1 = resId;

        resId =
                getResources().getIdentifier(
                        "large_" + tempImg2.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId2 = resId;

        resId =
                getResources().getIdentifier(
                        "large_" + tempImg3.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId3 = resId;

        resId =
                getResources().getIdentifier(
                        "large_" + tempImg4.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId4 = resId;

        resId =
                getResources().getIdentifier(
                        "large_" + tempImg5.getTag().toString(), "drawable",
                        "com.eltelor.furby");
        final int resId5 = resId;

        movingImage0.setBackgroundResource(resId0);
        movingImage1.setBackgroundResource(resId1);
        movingImage2.setBackgroundResource(resId2);
        movingImage3.setBackgroundResource(resId3);
        movingImage4.setBackgroundResource(resId4);
        movingImage5.setBackgroundResource(resId5);

        animateWrapper.setVisibility(View.VISIBLE);
        animateWrapper.setOnTouchListener(null);
        // The bottom layer is added first, so image 0, the top row's item, is drawn over the rest.
        animateWrapper.addView(movingImage5);
        animateWrapper.addView(movingImage4);
        animateWrapper.addView(movingImage3);
        animateWrapper.addView(movingImage2);
        animateWrapper.addView(movingImage1);
        animateWrapper.addView(movingImage0);

        final int imageSize = img0Width;
        Logger.log(TAG, "img0Width is: " + img0Width);

        // Sizes are set after adding, because the views get their layout params from
        // animateWrapper when they are added.
        movingImage0.getLayoutParams().width = imageSize;
        movingImage0.getLayoutParams().height = imageSize;
        movingImage1.getLayoutParams().width = imageSize;
        movingImage1.getLayoutParams().height = imageSize;
        movingImage2.getLayoutParams().width = imageSize;
        movingImage2.getLayoutParams().height = imageSize;
        movingImage3.getLayoutParams().width = imageSize;
        movingImage3.getLayoutParams().height = imageSize;
        movingImage4.getLayoutParams().width = imageSize;
        movingImage4.getLayoutParams().height = imageSize;
        movingImage5.getLayoutParams().width = imageSize;
        movingImage5.getLayoutParams().height = imageSize;

        // Size after the 2× scale: 480 for the 240 example.
        int largeImageSize = (int) (imageSize * scaleSize);

        // End X is the same for every layer. With width 720 it is (360 - 240) / 2 + 240 / 4 = 60 +
        // 60 = 120, and end Y is 720 - 480 / 2 = 480.
        final int endLocationX0 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY0 = (this.deviceWidth - largeImageSize / 2);
        final int endLocationX1 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY1 = (this.deviceWidth - largeImageSize / 2);
        final int endLocationX2 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY2 = (this.deviceWidth - largeImageSize / 2);
        final int endLocationX3 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY3 = (this.deviceWidth - largeImageSize / 2);
        final int endLocationX4 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY4 = (this.deviceWidth - largeImageSize / 2);
        final int endLocationX5 =
                (int) ((this.deviceWidth / 2 - largeImageSize / 2) / scaleSize)
                        + imageSize / 4;
        final int endLocationY5 = (this.deviceWidth - largeImageSize / 2);

        // convert screen positions to positions inside the content area
        loc0[1] -= topOffset;
        // Screen Y minus topOffset gives Y inside the overlay, so each flight starts over its row
        // item.
        loc1[1] -= topOffset;
        loc2[1] -= topOffset;
        loc3[1] -= topOffset;
        loc4[1] -= topOffset;
        loc5[1] -= topOffset;

        sandwichOffset = (int) (this.deviceWidth * .02);

        // each layer ends slightly above the one below it
        TranslateAnimation trans0 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc0[0], TranslateAnimation.ABSOLUTE, endLocationX0,
                TranslateAnimation.ABSOLUTE, loc0[1], TranslateAnimation.ABSOLUTE,
                (endLocationY0 - sandwichOffset * 5) / scaleSize + imageSize / 4);
        // Layer n ends (5 - n) offsets above the bottom layer before the division. In the 720
        // example, layer 0 ends at (480 - 70) / 2 + 60 = 265 and layer 1 at 272, down to layer 5
        // at 300, so the stack steps 7 pixels per layer.
        TranslateAnimation trans1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc1[0], TranslateAnimation.ABSOLUTE, endLocationX1,
                TranslateAnimation.ABSOLUTE, loc1[1], TranslateAnimation.ABSOLUTE,
                (endLocationY1 - sandwichOffset * 4) / scaleSize + imageSize / 4);
        TranslateAnimation trans2 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc2[0], TranslateAnimation.ABSOLUTE, endLocationX2,
                TranslateAnimation.ABSOLUTE, loc2[1], TranslateAnimation.ABSOLUTE,
                (endLocationY2 - sandwichOffset * 3) / scaleSize + imageSize / 4);
        TranslateAnimation trans3 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc3[0], TranslateAnimation.ABSOLUTE, endLocationX3,
                TranslateAnimation.ABSOLUTE, loc3[1], TranslateAnimation.ABSOLUTE,
                (endLocationY3 - sandwichOffset * 2) / scaleSize + imageSize / 4);
        TranslateAnimation trans4 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc4[0], TranslateAnimation.ABSOLUTE, endLocationX4,
                TranslateAnimation.ABSOLUTE, loc4[1], TranslateAnimation.ABSOLUTE,
                (endLocationY4 - sandwichOffset) / scaleSize + imageSize / 4);
        TranslateAnimation trans5 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                loc5[0], TranslateAnimation.ABSOLUTE, endLocationX5,
                TranslateAnimation.ABSOLUTE, loc5[1], TranslateAnimation.ABSOLUTE, endLocationY5
                        / scaleSize + imageSize / 4);
        // Scales from 1× to 2× about the pixel point (imageSize / 2, imageSize / 2), the centre of
        // each square. This one instance is shared by all six sets.
        ScaleAnimation scale = new ScaleAnimation(1, scaleSize, 1, scaleSize, imageSize / 2,
                imageSize / 2);

        int animateDuration = 1000;

        // Each set combines its layer's flight with the shared scale, lasts 1 s and keeps its end
        // frame, so the stack stays in place until the end callback removes the copies.
        AnimationSet as0 = new AnimationSet(true);
        as0.addAnimation(trans0);
        as0.addAnimation(scale);
        as0.setFillAfter(true);
        as0.setDuration(animateDuration);
        AnimationSet as1 = new AnimationSet(true);
        as1.addAnimation(trans1);
        as1.addAnimation(scale);
        as1.setFillAfter(true);
        as1.setDuration(animateDuration);
        AnimationSet as2 = new AnimationSet(true);
        as2.addAnimation(trans2);
        as2.addAnimation(scale);
        as2.setFillAfter(true);
        as2.setDuration(animateDuration);
        AnimationSet as3 = new AnimationSet(true);
        as3.addAnimation(trans3);
        as3.addAnimation(scale);
        as3.setFillAfter(true);
        as3.setDuration(animateDuration);
        AnimationSet as4 = new AnimationSet(true);
        as4.addAnimation(trans4);
        as4.addAnimation(scale);
        as4.setFillAfter(true);
        as4.setDuration(animateDuration);
        AnimationSet as5 = new AnimationSet(true);
        as5.addAnimation(trans5);
        as5.addAnimation(scale);
        as5.setFillAfter(true);
        as5.setDuration(animateDuration);

        // The panel receives the six large images while its item stays parked at (0, -1000). Only
        // the first set has a listener, which covers all six because they start and end together.
        fp2.setNewImage(resId0, resId1, resId2, resId3, resId4, resId5, 0, -1000);
        as0.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start the rows hide, the panel item is unhidden, and the panel is locked
                // in ANIMATE while the sound plays.
                scrollWrapper.setVisibility(View.GONE); // hide
                                                        // scrollwrapper
                fp2.item.setItemHidden(false);
                setState(ANIMATE);
                fp2.setTouchEnabled(false); // make the sandwich at the bottom
                                            // of the screen untouchable
                SoundPlayer.play(SoundPlayer.sandwich);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // On landing, the copies are removed and the panel item moves to (endLocationX5,
            // endLocationY5), which is (120, 480) in the example. Clearing flingTouched lets
            // StateThread time the fling help from entering FLING.
            @Override
            public void onAnimationEnd(Animation animation) {
                movingImage0.clearAnimation(); // to be safe
                movingImage1.clearAnimation(); // to be safe
                movingImage2.clearAnimation(); // to be safe
                movingImage3.clearAnimation(); // to be safe
                movingImage4.clearAnimation(); // to be safe
                movingImage5.clearAnimation(); // to be safe
                animateWrapper.setClickable(true);
                animateWrapper.removeAllViews();
                animateWrapper.clearDisappearingChildren();
                fp2.updatePosition(endLocationX5, endLocationY5);
                fp2.setTouchEnabled(true);
                flingTouched = false;
                // now that sandwich is at bottom of screen, proceed to fling
                setState(FLING);
            }
        });

        movingImage0.startAnimation(as0);
        movingImage1.startAnimation(as1);
        movingImage2.startAnimation(as2);
        movingImage3.startAnimation(as3);
        movingImage4.startAnimation(as4);
        movingImage5.startAnimation(as5);
    }

    /**
     * Builds the rows on the first focus change, when contentArea has been laid out and its height
     * is known; later calls only pass through to super.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "WINDOW FOCUS CHANGED CALLED");
        if (firstTime) {
            firstTime = false;
            // Splits the content height. With width 720 and a content height of 1100, the menu
            // takes 144 and the top gap 90, leaving 866 for six rows of 144 each by integer
            // division.
            int menuHeight = deviceWidth / 5;
            int topOffset = (int) ((deviceWidth) * 0.125);
            int pantryHeight = contentArea.getHeight() - menuHeight - topOffset;
            int rowHeight = pantryHeight / 6;
            fp2.item.setPosition(0, -1000);
            System.gc();

            // adding an empty space to fill in top blank area
            LinearLayout emptySpace = new LinearLayout(this);
            LayoutParams emptySpaceParams = new LayoutParams(deviceWidth,
                    topOffset);
            emptySpace.setLayoutParams(emptySpaceParams);
            // The empty strip keeps the rows below the top gap.
            scrollWrapper.addView(emptySpace);

            String device = Constants.getDeviceName();

            int numColumns0;
            int numColumns1;
            int numColumns2;
            int numColumns3;
            int numColumns4;
            int numColumns5;

            // Column counts either equal each row's item count or are a fixed number chosen by
            // device name: 10 or 8 for two names, and 7 otherwise.
            if (Constants.supportsOptimizedScroll()) {
                numColumns0 = subList0.size();
                numColumns1 = subList1.size();
                numColumns2 = subList2.size();
                numColumns3 = subList3.size();
                numColumns4 = subList4.size();
                numColumns5 = subList5.size();
            } else {
                if (device.equals("Motorola XT910")) {
                    numColumns0 = 7;
                    numColumns1 = numColumns0;
                    numColumns2 = numColumns0;
                    numColumns3 = numColumns0;
                    numColumns4 = numColumns0;
                    numColumns5 = numColumns0;
                } else if (device.equals("Samsung GT-I9300")) {
                    numColumns0 = 10;
                    numColumns1 = numColumns0;
                    numColumns2 = numColumns0;
                    numColumns3 = numColumns0;
                    numColumns4 = numColumns0;
                    numColumns5 = numColumns0;
                } else if (device.equals("Samsung GT-P5110")) {
                    numColumns0 = 8;
                    numColumns1 = numColumns0;
                    numColumns2 = numColumns0;
                    numColumns3 = numColumns0;
                    numColumns4 = numColumns0;
                    numColumns5 = numColumns0;
                } else {
                    numColumns0 = 7;
                    numColumns1 = numColumns0;
                    numColumns2 = numColumns0;
                    numColumns3 = numColumns0;
                    numColumns4 = numColumns0;
                    numColumns5 = numColumns0;
                }
            }

            // Each row is built only if absent and appended in order 0 to 5. That is also the
            // sandwich's top-to-bottom order.
            if (row0 == null) {
                row0 = new InfiniteHorizontalScrollDeli(this, subList0, clickListener,
                        rowHeight, 2, numColumns0, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row0);
            }
            if (row1 == null) {
                row1 = new InfiniteHorizontalScrollDeli(this, subList1, clickListener,
                        rowHeight, 2, numColumns1, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row1);
            }
            if (row2 == null) {
                row2 = new InfiniteHorizontalScrollDeli(this, subList2, clickListener,
                        rowHeight, 2, numColumns2, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row2);
            }
            if (row3 == null) {
                row3 = new InfiniteHorizontalScrollDeli(this, subList3, clickListener,
                        rowHeight, 2, numColumns3, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row3);
            }
            if (row4 == null) {
                row4 = new InfiniteHorizontalScrollDeli(this, subList4, clickListener,
                        rowHeight, 2, numColumns4, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row4);
            }
            if (row5 == null) {
                row5 = new InfiniteHorizontalScrollDeli(this, subList5, clickListener,
                        rowHeight, 2, numColumns5, this.deviceWidth / 2 / 2, screenSize);
                scrollWrapper.addView(row5);
            }

            // StateThread starts only after every row exists, since its passes and SnapTimer read
            // the rows. isLoaded then lets SplashTimer drop the splash.
            stateThread = new StateThread();
            stateThread.execute();
            isLoaded = true;
            System.gc();
        }// end first time
    }

    /**
     * Shows the fling help. A finger whose background is the pantry_fling_animation frame list
     * slides in from the right over 2 s. Its frames then play, and checkIfFlingAnimationDone waits
     * for the last one before returning to FLING. StateThread starts this once per task, after 5 s
     * in FLING without a touch.
     */
    public void playFingerFlingAnimation() {
        Logger.log(TAG, "finger fling animation called");

        finger = new ImageView(this);

        currentAnimation = finger;
        animateWrapper.addView(finger);
        animateWrapper.setVisibility(View.VISIBLE);
        animationCanceled = false;

        finger.setImageBitmap(null);
        finger.setBackgroundColor(Color.TRANSPARENT);
        finger.setBackgroundResource(R.anim.pantry_fling_animation);
        int imageWidth = (int) (deviceWidth * .7234);
        int imageHeight = (int) (deviceWidth * .6343);

        RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                imageWidth, imageHeight);
        // A left margin of deviceWidth keeps the finger off screen until the slide starts. The
        // start callback zeroes it so the translation's absolute coordinates count from the
        // overlay's left edge.
        fingerParams.setMargins(deviceWidth, 0, 0, 0);
        finger.setLayoutParams(fingerParams);
        // On a 720-pixel-wide screen the finger moves from x = 720 to x = 396 at a fixed y of 378.
        int endLocationX = (int) (deviceWidth * .55);
        int endLocationY = (int) (deviceWidth / 1.9);

        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                deviceWidth, TranslateAnimation.ABSOLUTE, endLocationX,
                TranslateAnimation.ABSOLUTE, endLocationY, TranslateAnimation.ABSOLUTE,
                endLocationY);
        trans.setDuration(2000);
        trans.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.log(TAG, "finger fling animation started");

                RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                        imageWidth, imageHeight);
                fingerParams.setMargins(0, 0, 0, 0);
                finger.setLayoutParams(fingerParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finger.clearAnimation();
                animateWrapper.setOnClickListener(null); // prevent
                                                         // spurious
                                                         // events
                Logger.log(TAG, "animation ended");

                // The view is laid out where the slide ended, since the translation alone does not
                // move it.
                finger.layout(endLocationX, endLocationY, endLocationX + imageWidth,
                        endLocationY + imageHeight);
                Logger.log(TAG,
                        " left position: " + finger.getLeft() + " top positiom "
                                + finger.getTop());

                final AnimationDrawable clickAnimation = (AnimationDrawable) finger
                        .getBackground();
                // The frame animation starts in a runnable posted to the finger, and the poll that
                // waits for its last frame is started from the same runnable.
                finger.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "starting animationdrawable");
                        if (clickAnimation != null) {
                            clickAnimation.start();
                        }
                        checkIfFlingAnimationDone(clickAnimation, finger);
                    }
                });
            }
        });

        // A tap ends the help at once, marks flingTouched so the help does not return, and
        // switches to FLING.
        animateWrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG, "animation touched");
                animationCanceled = true;
                finger.clearAnimation();
                flingTouched = true;
                animateWrapper.removeAllViews();
                animateWrapper.setVisibility(View.GONE);
                animateWrapper.setOnTouchListener(null);
                setState(FLING);
                return false;
            }
        });

        finger.startAnimation(trans);
    }

    /**
     * Same slide and frame sequence as the fling help, but it uses deli_select_animation and makes
     * scrollWrapper unclickable until setupScroll restores it. When the frames finish or the
     * overlay is tapped, it returns to SCROLL if the handshake succeeded, else to HANDSHAKE.
     */
    public void playFingerSelectAnimation() {
        animateWrapper.setVisibility(View.VISIBLE);
        Logger.log(TAG, "finger select animation called");

        finger = new ImageView(this);

        currentAnimation = finger;
        animateWrapper.addView(finger);
        animationCanceled = false;

        scrollWrapper.setClickable(false);

        finger.setImageBitmap(null);
        finger.setBackgroundColor(Color.TRANSPARENT);
        finger.setBackgroundResource(R.anim.deli_select_animation);
        int imageWidth = (int) (deviceWidth * .7234);
        int imageHeight = (int) (deviceWidth * .6343);

        RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                imageWidth, imageHeight);
        fingerParams.setMargins(deviceWidth, 0, 0, 0);
        finger.setLayoutParams(fingerParams);
        int endLocationX = (int) (deviceWidth * .55);
        int endLocationY = (int) (deviceWidth / 1.9);

        TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                deviceWidth, TranslateAnimation.ABSOLUTE, endLocationX,
                TranslateAnimation.ABSOLUTE, endLocationY, TranslateAnimation.ABSOLUTE,
                endLocationY);
        trans.setDuration(2000);
        // Neither fill flag holds the translation, so the end callback lays the finger out at the
        // end point itself.
        trans.setFillBefore(false);
        trans.setFillAfter(false);
        trans.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams fingerParams = new RelativeLayout.LayoutParams(
                        imageWidth, imageHeight);
                fingerParams.setMargins(0, 0, 0, 0);
                finger.setLayoutParams(fingerParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finger.clearAnimation();
                animateWrapper.setOnClickListener(null);
                Logger.log(TAG, "animation ended");
                Logger.log(TAG,
                        " left position: " + finger.getLeft() + " top positiom "
                                + finger.getTop());
                finger.layout(endLocationX, endLocationY, endLocationX + imageWidth,
                        endLocationY + imageHeight);

                Logger.log(TAG,
                        " left position: " + finger.getLeft() + " top positiom "
                                + finger.getTop());

                AnimationDrawable clickAnimation = (AnimationDrawable) finger
                        .getBackground();

                final AnimationDrawable clickAnimationFinal = clickAnimation;
                finger.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "starting animationdrawable");
                        if (clickAnimationFinal != null) {
                            clickAnimationFinal.start();
                        }
                        checkIfAnimationDone(clickAnimationFinal, finger);
                    }
                });
            }
        });

        animateWrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG, "animation touched");
                animationCanceled = true;
                finger.clearAnimation();
                animateWrapper.removeAllViews();
                animateWrapper.setVisibility(View.GONE);
                animateWrapper.setOnTouchListener(null);
                // A tap picks the next mode from handshakeSuccess, as the poll's finishing branch
                // does.
                if (handshakeSuccess) {
                    setState(SCROLL);
                } else {
                    setState(HANDSHAKE);
                }
                return false;
            }
        });

        finger.startAnimation(trans);
    }

    /**
     * Plain write of stateMode, called from UI callbacks and from StateThread. The loop acts on
     * the new value in its next pass, within about 20 ms.
     */
    @Override
    public void setState(int state) {
        stateMode = state;
    }

    /**
     * Restores browsing: the rows become visible, clickable and frontmost, the panel item is
     * parked and hidden, StateThread's itemSent is cleared, and the mode is set to 1, which is
     * SCROLL. With no StateThread, as before onWindowFocusChanged or after the task has ended, it
     * only shows the rows and logs.
     */
    public void setupScroll() {
        scrollWrapper.setVisibility(View.VISIBLE);
        scrollWrapper.setClickable(true);
        scrollWrapper.bringToFront();

        if (fp2 != null && stateThread != null) {
            fp2.item.setPosition(0, -1000);
            stateThread.itemSent = false;
            fp2.item.setItemHidden(true); // when it's invisible, we don't
                                          // send the buttons
            setState(1);
        } else {
            Log.e("Deli", "fp or stateThread is null");
        }
    }

    /**
     * Recursively clears each view's background callback, then empties each group after its
     * children are handled, so no drawable keeps pointing back at a view.
     */
    @Override
    public void unbindDrawables(View view) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    // Async threads, (background threads)
    class SnapTimer extends AsyncTask<Void, Void, Void> {
        /**
         * Loop flag. onCancelled sets it, but onCancelled runs on the UI thread after
         * doInBackground returns, so the loop ends through its own isCancelled() test.
         */
        public boolean running = true;

        SnapTimer() {
        }

        @Override
        protected void onCancelled() {
            running = false;
            Logger.log(TAG, "in oncancelled");
        }

        /**
         * Calls checkSnaps every 50 ms until cancelled. The six rows checkSnaps needs already
         * exist, because StateThread starts this task only after they are built.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            while (running) {
                if (this.isCancelled()) {
                    Logger.log(TAG, "cancel was called. canceling thread.");
                    running = false;
                    break; // break from loop
                }
                checkSnaps();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Keeps the splash up for at least one second, then until isLoaded is true, by busy-waiting on
     * the background thread. If isClosed becomes true first, it returns without touching the UI.
     * Otherwise, on the UI thread, it hides the splash and progress circle, shows the menu and
     * sets splashGone.
     */
    public class SplashTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            Logger.log(TAG, "start time is: " + startTime);
            while ((System.currentTimeMillis() - startTime) < 1000) {
            }

            long endTime = System.currentTimeMillis();
            Logger.log(TAG, "end time is: " + endTime);
            Logger.log(TAG, "elapsed time was " + (endTime - startTime));
            while (isLoaded == false) {
                if (isClosed) return null;
            }
            Logger.log(TAG, "is loaded is TRUE");
            runOnUiThread(new Runnable() {
                public void run() {
                    Logger.log(TAG, "making GUI visible");
                    if (splashImage != null) {
                        splashImage.setVisibility(View.GONE);
                        splashImage.setBackgroundDrawable(null);
                        splashImage = null;
                    }
                    progressCircle.setVisibility(View.GONE);
                    progressCircle = null;
                    scrollMenu.setVisibility(View.VISIBLE);
                    splashGone = true;
                }
            });
            return null;
        }
    }

    // Threads are single use, you have to create a new instance each time
    class StateThread extends AsyncTask<Void, Void, Void> {
        /**
         * Loop flag; it is false when onPreExecute finds the activity destroyed, and onCancelled
         * also clears it.
         */
        volatile boolean running = true;
        /**
         * Whether ComAir decoding is on; onPause reads it to decide whether to stop decoding.
         */
        volatile boolean recording = false;
        volatile boolean itemSent = false;
        volatile boolean itemHidden = false;
        /**
         * Last accepted reply value, starting at 1; setCurrentCharacter reports each change to
         * Analytics.
         */
        volatile int currentCharacter = 1;
        boolean animationStarted = false;
        /**
         * When true, the HANDSHAKE branch sends command 820 and restarts its 5 s clock. It is set
         * again on a timeout retry and after each throw.
         */
        volatile boolean firstTimeInHandshake = true;
        /**
         * Counts resends after timeouts, capped at five, so 820 is sent at most six times without
         * a reply.
         */
        int handshakeAttemptCount;
        /**
         * -1 means nothing is pending. The handler stores replies here, and the loop consumes one
         * by setting it back to -1.
         */
        int lastReceivedCommand = -1;
        int lastSentCommand = -1;
        /**
         * Start of the panel item's current idle stretch in FLING; 0 means no stretch is being
         * timed.
         */
        long ballNotMovingDate = 0;

        /**
         * Mode seen on the previous pass, used to detect entry into a mode; entering FLING
         * restarts flingStartTime.
         */
        int previousMode = -1;
        /**
         * Set to 1 once a help animation is scheduled. The select help in HANDSHAKE and SCROLL
         * waits for it to be 0.
         */
        int pantryAnimationCount = 0;

        private ComAirWrapper comairWrapper;

        long flingStartTime;
        long returnStartTime = 0;
        long handshakeStartTime;

        /**
         * Limits the fling help to one showing for the life of the task.
         */
        boolean animationAlreadyPlayed = false;

        // receives decoded ComAir commands
        Handler handler = new Handler() {
            // The handler is created with the task on the UI thread, so its messages arrive on the
            // main looper. arg1 values 900–911 or -2 are stored for the loop; anything else is
            // logged and dropped. In HANDSHAKE a stored -2 fails the 900–911 test and is cleared,
            // while in RETURN any stored value counts as a reply.
            @Override
            public void handleMessage(Message msg) {
                Logger.log(TAG, " In handler: message received: " + msg.arg1);
                Logger.log(TAG, " In handler: last received was: " + msg.arg1
                        + " and last sent was: " + lastSentCommand);
                if ((msg.arg1 >= 900 && msg.arg1 <= 911) || msg.arg1 == -2) {
                    lastReceivedCommand = msg.arg1;
                    Logger.log(TAG, " success in storing lastRecievedCommand");
                } else {
                    Logger.log(TAG, "error in storing last received command");
                }
                Logger.log(TAG, " current command stored is: " + lastReceivedCommand);
            }
        };

        /**
         * Runs on the UI thread before the loop. It creates the ComAir wrapper around the handler,
         * starts decoding and starts SnapTimer, so snapping and listening both begin with
         * StateThread.
         */
        @Override
        protected void onPreExecute() {
            if (isDestroyed) {
                running = false;
            }
            comairWrapper = new ComAirWrapper(handler);
            setRecord(true);

            // start the snap timer
            snapTimer = new SnapTimer();
            snapTimer.execute();
        }

        /**
         * Runs only when doInBackground returns without cancellation, and stops decoding; a
         * cancelled task gets onCancelled instead.
         */
        @Override
        protected void onPostExecute(Void result) {
            setRecord(false);
        }

        @Override
        protected void onCancelled() {
            running = false;
            Logger.log(TAG, "in oncancelled");
        }

        /**
         * Each pass, every 20 ms, acts on the current stateMode. UI work is posted with
         * runOnUiThread, and timers use System.currentTimeMillis() values kept in the task.
         * Leaving the loop clears the activity's stateThread field, which setupScroll and
         * onDestroy test.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            while (running) {
                if (this.isCancelled()) {
                    Logger.log(TAG, "cancel was called. canceling thread.");
                    running = false;
                    break; // break from loop
                }
                switch (stateMode) {
                case HANDSHAKE:
                    // Sends 820 on entry to HANDSHAKE and whenever a retry resets the flag, then
                    // restarts the 5 s timer.
                    if (firstTimeInHandshake) {
                        sendComAirCmd(820);
                        lastSentCommand = 820;
                        handshakeStartTime = System.currentTimeMillis();
                        firstTimeInHandshake = false;
                        if (stateMode != previousMode) {
                            Log.i(TAG, "enter handshake mode");
                            previousMode = stateMode;
                        }
                    }
                    // With no reply after 5 s and fewer than five retries, the flag is reset so
                    // the next pass resends. Sends thus happen at about 0, 5, 10, 15, 20 and 25 s,
                    // then stop.
                    if (System.currentTimeMillis() - handshakeStartTime > 5000) {
                        // we have not received the command we're looking for
                        if (lastReceivedCommand == -1) {
                            if (handshakeAttemptCount < 5) {
                                // restart from beginning
                                firstTimeInHandshake = true;
                                handshakeAttemptCount++;
                                Logger.log(TAG, "handshake attempt: " + handshakeAttemptCount);
                                Logger.log(
                                        TAG,
                                        "over 5 seconds, start again + "
                                                + (System.currentTimeMillis() - handshakeStartTime));
                            }
                        }
                    }
                    // A pending value outside 900–911 is discarded. One inside the range becomes
                    // the current character, marks the handshake as done and switches to SCROLL.
                    if (lastReceivedCommand != -1) {
                        if (lastReceivedCommand < 900 || lastReceivedCommand > 911) {
                            Logger.log(TAG, "bad character ID");
                            lastReceivedCommand = -1;
                        } else { // success
                            setCurrentCharacter(lastReceivedCommand);
                            getCharacterIndex(currentCharacter);
                            lastReceivedCommand = -1;
                            Log.e(TAG, "current character is: " + currentCharacter);
                            handshakeSuccess = true;
                            setState(SCROLL);
                        }
                    }

                    // Row touch flags are read on the UI thread, which owns the rows. Once any row
                    // reports its first item touched, scrollTouched ends these checks.
                    if (scrollTouched == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // check to see if the user touched anything
                                // if they did, make scrollTouched true so we can
                                // stop checking in the future
                                if (row0 != null && row0.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row1 != null && row1.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row2 != null && row2.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row3 != null && row3.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row4 != null && row4.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row5 != null && row5.firstItemTouched) {
                                    scrollTouched = true;
                                }
                            }
                        });
                    }

                    // After 5 s from the last handshake send with no touch and no help yet, the
                    // select help is posted. ANIMATE_HELP, set inside that runnable, then keeps
                    // this branch from running.
                    if (System.currentTimeMillis() - handshakeStartTime > 5000) {
                        if (pantryAnimationCount == 0 && scrollTouched == false && !animationStarted) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Logger.log(TAG, "before start animate mode");
                                    setState(ANIMATE_HELP);
                                    pantryAnimationCount = 1;
                                    playFingerSelectAnimation();
                                }
                            });
                        }
                    }
                    break;
                // Same touch watch as HANDSHAKE, and the 5 s is still measured from the last
                // handshake send. pantryAnimationCount is set before posting, so only one select
                // help is queued.
                case SCROLL:
                    if (stateMode != previousMode) {
                        Log.i(TAG, "enter scroll mode");
                        previousMode = stateMode;
                    }
                    if (scrollTouched == false) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // check to see if the user touched anything
                                // if they did, make scrollTouched true so we can
                                // stop checking in the future
                                if (row0 != null && row0.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row1 != null && row1.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row2 != null && row2.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row3 != null && row3.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row4 != null && row4.firstItemTouched) {
                                    scrollTouched = true;
                                }
                                if (row5 != null && row5.firstItemTouched) {
                                    scrollTouched = true;
                                }
                            }
                        });
                    }
                    if (System.currentTimeMillis() - handshakeStartTime > 5000) {
                        if (pantryAnimationCount == 0 && scrollTouched == false) {
                            pantryAnimationCount = 1;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setState(ANIMATE_HELP);
                                    playFingerSelectAnimation();
                                }
                            });
                        }
                    }
                    break;

                case ANIMATE:
                    if (stateMode != previousMode) {
                        Log.i(TAG, "enter animate mode");
                        previousMode = stateMode;
                    }
                    break;

                // Keeps the panel touchable, times how long the item sits still and watches for it
                // leaving the screen.
                case FLING:
                    if (fp2 != null) {
                        fp2.setTouchEnabled(true);
                    }

                    // Idle means neither moving nor held. The first idle pass records the time. A
                    // pass that finds 15 to 20 s elapsed clears the timer and fades the rows back,
                    // returning an untouched sandwich to browsing. Any movement or hold resets the
                    // timer to 0.
                    if (fp2.item.isMoving() == false && fp2.isTouchingBall == false) {
                        if (ballNotMovingDate == 0) {
                            Logger.log(TAG, "date was 0");
                            ballNotMovingDate = System.currentTimeMillis();
                            Logger.log(TAG, "date is now " + ballNotMovingDate);
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if ((currentTime - ballNotMovingDate) > 15000) {
                                if ((currentTime - ballNotMovingDate) < 20000) {
                                    if (ballNotMovingDate != 0) {
                                        ballNotMovingDate = 0;
                                        Logger.log(TAG, "elapsed time is "
                                                + (currentTime - ballNotMovingDate));
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                fadeInScrolls();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else {
                        Logger.log(TAG, "date is now 0");
                        ballNotMovingDate = 0;
                    }

                    // The overlay is hidden on every pass, so nothing covers the panel during a
                    // throw.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            animateWrapper.setVisibility(View.GONE);
                        }
                    });

                    // Entering FLING starts the 5 s fling-help clock.
                    if (stateMode != previousMode) {
                        Log.i(TAG, "entered fling mode");
                        previousMode = stateMode;
                        flingStartTime = System.currentTimeMillis();
                        animationStarted = false;
                    }
                    // When the item is off screen and checkIfSent() returns true, the pending tone
                    // is sent once, the item is hidden, the panel is locked and the mode moves to
                    // RETURN. firstTimeInHandshake is set so a later HANDSHAKE sends 820 again.
                    if (fp2.item.isOffScreen()) {
                        if (fp2.item.checkIfSent()) {
                            int index = getCharacterIndex(currentCharacter);
                            Log.e(TAG, "CURRENT INDEX IS: " + index);

                            if (comAirToSend != -1) {
                                sendComAirCmd(comAirToSend);
                                comAirToSend = -1;
                            }
                            fp2.item.setItemHidden(true);
                            Log.e(TAG, "item location is: " + fp2.item.getX() + " "
                                    + fp2.item.getY());
                            firstTimeInHandshake = true; // switches the state
                                                         // mode in handshake
                                                         // mode when we return
                            setState(RETURN);
                            Logger.log(TAG, "item sent");
                            fp2.setTouchEnabled(false); // the fall animation
                                                        // begins at this
                                                        // location
                        }
                    }

                    Logger.log(TAG, "animationAlreadyPlayed is: " + animationAlreadyPlayed
                            + " elapsed time is: " + (System.currentTimeMillis() - flingStartTime)
                            + " fling touched is: " + flingTouched + "  animationStarted is: "
                            + animationStarted);
                    // The fling help plays once per task, and only after 5 s in FLING with no
                    // touch.
                    if (animationAlreadyPlayed == false
                            && (System.currentTimeMillis() - flingStartTime) > 5000 && flingTouched == false
                            && animationStarted == false) {
                        pantryAnimationCount = 1;
                        animationStarted = true;
                        animationAlreadyPlayed = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setState(ANIMATE_HELP);
                                playFingerFlingAnimation();
                            }
                        });
                    }
                    break;
                // Waits up to 5 s after a throw for any stored reply.
                case RETURN:
                    if (stateMode != previousMode) {
                        Log.i(TAG, "entered return mode");
                        previousMode = stateMode;
                        returnStartTime = System.currentTimeMillis();
                    }
                    // looks for character update.
                    if (lastReceivedCommand != -1) {
                        // A reply is recorded, then the loop sleeps 3 s on this background thread
                        // and handles no mode in that time. Afterwards it posts setupScroll and
                        // switches to SCROLL.
                        setCurrentCharacter(lastReceivedCommand);
                        Logger.log(TAG, "go to scroll");
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setupScroll();
                                Logger.log(TAG, "SETUP SCROLL CALLED");
                            }
                        });
                        lastReceivedCommand = -1;
                        setState(SCROLL);
                    } else if ((System.currentTimeMillis() - returnStartTime) > 5000
                            && lastReceivedCommand == -1) {
                        // we have not received the command we're looking for
                        currentCharacter = lastReceivedCommand;
                        // With no reply within 5 s, the mode goes to ANIMATE_HELP, which the loop
                        // only logs, and the error window is posted. The window's own end or a tap
                        // brings back SCROLL.
                        Logger.log(TAG, "no comair recieved, display error");
                        lastReceivedCommand = -1;
                        setState(ANIMATE_HELP);
                        // display error animation panel
                        runOnUiThread(new Runnable() {
                            public void run() {
                                displayErrorAnimation();
                            }
                        });
                    }

                    // if we receive something, we go to scroll, else
                    // go to red error image
                    break;
                // Only logs entry; help and error overlays leave this mode through their
                // callbacks.
                case ANIMATE_HELP:
                    if (stateMode != previousMode) {
                        Log.i(TAG, "enter animate help mode");
                        previousMode = stateMode;
                    }

                    break;
                default:
                    Log.e(TAG + ", StateThread", "error in mode settings");
                    break;
                }
                // A pass posts to the UI thread, so the loop paces itself as Pantry's does.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Clears the activity's reference once the loop has ended.
            stateThread = null;
            return null;
        }

        /**
         * Reports the old and new value to Analytics before storing the new one.
         */
        public void setCurrentCharacter(int character) {
            Analytics.tagPersonality(currentCharacter, character);
            currentCharacter = character;
        }

        /**
         * Maps a reply to a small index: 904, 909 and 911 give 4; 902, 903, 907 and 908 give 3;
         * 901 and 906 give 1; 900 gives 0; 905 and 910 give 5. Any other value, such as -2, also
         * gives 1.
         */
        public int getCharacterIndex(int character) {
            int index;
            switch (character) {
            case 904:
            case 909:
            case 911:
                index = 4;
                break;
            case 902:
            case 903:
            case 907:
            case 908:
                index = 3;
                break;
            case 901:
            case 906:
                index = 1;
                break;
            case 900:
                index = 0;
                break;
            case 905:
            case 910:
                index = 5;
                break;
            default:
                index = 1;
                break;
            }
            return index;
        }

        /**
         * Starts or stops ComAir decoding and mirrors the result in recording, which onPause
         * reads.
         */
        public void setRecord(boolean enable) {
            if (enable) {
                startComAirRecording();
                recording = true;
                Logger.log(TAG + "StateThread", "comair recording enabled");
            } else {
                stopComAirRecording();
                recording = false;
                Logger.log(TAG + "StateThread", "comair recording disabled");
            }
        }

        /**
         * Configures the decoder before starting it: wave form type 0, threshold 64, the 0.5 s
         * decode mode, central frequency 17500, the eComAirProperty_RegCode string that
         * sendComAirCmd also sets, and volume control 100. The start result is compared with
         * COMAIR_NOERR and only logged, and nothing retries.
         */
        public void startComAirRecording() {
            Integer i32Freq = 17500;
            String strReg = "ZewEhexk";
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
                            eComAirProperty.eComAirProperty_WaveFormType.ordinal(),
                            0);
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
                            eComAirProperty.eComAirProperty_Threshold.ordinal(), 64);
            comairWrapper.SetComAirDecodeMode(eAudioDecodeMode.eDecodeMode_05Sec.getVal());
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
                            eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
                            eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Decode.ordinal(),
                            eComAirProperty.eComAirProperty_VolumeCtrl.ordinal(), 100);

            int iRst = comairWrapper.StartComAirDecodeProcess();
            if (eComAirErrCode.COMAIR_NOERR.ordinal() == iRst) {
                Logger.log("TAG", "no error for StartComAirDecodeProcess");
            } else {
                Logger.log(TAG, "error with StartComAirDecodeProcess: " + iRst);
            }
        }

        /**
         * Stops the decoder; the result is only logged.
         */
        public void stopComAirRecording() {
            int iRst = comairWrapper.StopComAirDecodeProcess();
            if (eComAirErrCode.COMAIR_NOERR.ordinal() == iRst) {
                Logger.log(TAG, "no error for StopComAirDecodeProcess");
            } else {
                Logger.log(TAG, "error with StopComAirDecodeProcess: " + iRst);
            }
        }

        /**
         * Encodes cmd as two ComAir commands: bits 5–9 form the first, and the low five bits plus
         * 32 form the second. For 820 = 25 × 32 + 20, it sends 25 then 52. Bits above 9 are masked
         * away, so only values 0–1023 pass through intact.
         */
        private void sendComAirCmd(int cmd) {
            Logger.log(TAG, "sent command: " + cmd);
            Integer i32Freq;
            Integer i32TxValue = cmd;
            // split the command into two 5-bit halves
            int i32TxCmd0 = (i32TxValue >> 5) & 0x1F;
            int i32TxCmd1 = (i32TxValue & 0x1F) + 32;
            ComAirCommand cmd0, cmd1;
            cmd0 = comairWrapper.new ComAirCommand(i32TxCmd0, (float) 0.5);
            cmd1 = comairWrapper.new ComAirCommand(i32TxCmd1, (float) 0);
            ComAirCommand[] cmdList = new ComAirCommand[2];
            cmdList[0] = cmd0;
            cmdList[1] = cmd1;

            // Set send property
            Integer i32EncodeMode = eAudioEncodeMode.eEncodeMode_05Sec.getVal();
            // Encoder settings match the decoder's: the same central frequency and
            // eComAirProperty_RegCode string, the latter set on both targets.
            i32Freq = 17500;
            String strReg = "ZewEhexk";
            comairWrapper.SetComAirEncodeMode(i32EncodeMode);
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Encode.ordinal(),
                            eComAirProperty.eComAirProperty_CentralFreq.ordinal(), i32Freq);
            comairWrapper
                    .SetComAirProperty(
                            eComAirPropertyTarget.eComAirPropertyTarget_Both.ordinal(),
                            eComAirProperty.eComAirProperty_RegCode.ordinal(), strReg);

            // Playback level depends on the device name. One name gets stream volume 14 and
            // playback volume 1.0, another gets maxAlarmVolume with 0.125, and every other device
            // gets maxAlarmVolume with 0.5. audioManager and maxAlarmVolume are inherited fields.
            float volume = 0.5f;
            String device = Constants.getDeviceName();
            if (device.equals("Samsung GT-I9300")) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
                volume = 1.0f;
            } else if (device.equals("Samsung SAMSUNG-SGH-I777")) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxAlarmVolume, 0);
                volume = 0.125f;
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxAlarmVolume, 0);
            }

            // Plays both halves in order at the chosen volume.
            comairWrapper.PlayComAirCmdList(cmdList.length, cmdList, volume);
        }
    }
}
