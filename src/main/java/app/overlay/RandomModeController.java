/*
 * Drives the edge visualizer overlay windows, the dim layer and the random mode switch around a
 * start/stop lifecycle. start adds a 1x1 touch window, lays out the dim and visualizer windows,
 * inflates the switch, attaches the visualizer state listener, registers two broadcast receivers
 * and starts a polling loop; stop undoes all of it. The poll, the power-save broadcast and
 * repeated start calls all end in refreshOverlay, which uses shouldShowOverlay to choose between
 * showing (updateRenderer then showDimOverlay) and hideOverlay. isStarted gates the polling loop
 * and isShowing keeps a visible overlay from being shown again. The dim layer fades in through
 * dimRunnable after a delay, and CloseListener fades it out on outside touches and schedules it
 * again.
 */
package app.overlay;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.billing.ColorDatabase;
import app.billing.PrefsHolder;
import app.dialog.BackKeyLayout;
import app.dialog.DimOverlayView;
import app.dialog.VisibilityOnStartListener;
import app.overlay.renderer.ConfigChangedListener;
import app.overlay.renderer.VizRenderer;
import app.overlay.renderer.VizRendererView;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.OverlayLayout;
import com.pelmetec.muvizedge.view.edgeviz.VizView;

/**
 * Manages the visualizer overlay windows, the dim layer and the random mode switch.
 */
public class RandomModeController {

    /**
     * Shared instance from AudioVisualizer.getInstance; its state drives the random switch, and
     * its stalled flag and state feed the show and dim checks.
     */
    public final AudioVisualizer visualizer;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the poll and dim
     * runnables run there and the constructor must run on a thread that has one.
     */
    public final Handler handler = new Handler();

    /**
     * Above API level R this is a VizRendererView, otherwise a VizView; both are cast to View when
     * added as windows.
     */
    public final VizRenderer vizView;
    public final PrefsHolder prefs;
    public final Context context;
    /**
     * isStarted gates start's setup and the poll loop, isShowing stops refreshOverlay from showing
     * twice, and the other three are read by the show, dim and layout checks.
     */
    public boolean isStarted, isShowing, isSuppressed, isFullscreen, isLandscape;

    public BackKeyLayout touchLayer;
    /**
     * Shared by the dim and visualizer windows: not touchable and not focusable so touches pass
     * through, shown over the lock screen, and resized to the real display in updateLayoutParams.
     */
    public final WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, AppUtils.getOverlayWindowType(), FLAG_HARDWARE_ACCELERATED | FLAG_SHOW_WHEN_LOCKED | FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    /**
     * start shrinks this window to 1x1; with FLAG_WATCH_OUTSIDE_TOUCH and no focus it is told of
     * touches outside itself while they still reach what lies beneath.
     */
    public final WindowManager.LayoutParams touchParams = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, AppUtils.getOverlayWindowType(), FLAG_NOT_FOCUSABLE | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
    /**
     * Full width and wrapped height, and touchable so the switch's buttons receive clicks; gravity
     * and offsets are set each time state 2 shows it.
     */
    public final WindowManager.LayoutParams randomParams = new WindowManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT, AppUtils.getOverlayWindowType(), FLAG_HARDWARE_ACCELERATED | FLAG_WATCH_OUTSIDE_TOUCH | FLAG_LAYOUT_NO_LIMITS | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

    public final AudioVisualizer.StateListener stateListener = new AudioVisualizer.StateListener() {
        @Override
        public void onStateChanged(int newState) {
            // State 2 slides the switch in unless TURN_OFF_RANDOM is set, the controller is
            // suppressed, a call is active or the overlay should not show; when DONT_SHOW_RANDOM
            // is set, case 2 falls through and hides it like states 1 and 3. Any other state does
            // nothing.
            switch (newState) {
                case 2:
                    if (!prefs.sharedPreferences.getBoolean("DONT_SHOW_RANDOM", false)) {
                        if (!prefs.sharedPreferences.getBoolean("TURN_OFF_RANDOM", false)
                                && !isSuppressed && !AppUtils.isInCall(context)
                                && shouldShowOverlay()) {
                            try {
                                randomParams.gravity = Gravity.BOTTOM;
                                randomParams.x = 0;
                                randomParams.y = 0;
                                // addView throws if the switch is already attached; that is
                                // ignored so the slide-in animation still replays on the existing
                                // window.
                                try {
                                    windowManager.addView(randomLayout, randomParams);
                                } catch (Exception ignored) {
                                }
                                View overlayLayout = randomLayout.findViewById(R.id.random_mode_layout);
                                overlayLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.move_in_from_bottom));
                            } catch (Exception ignored) {
                            }
                        }
                        // Returning here keeps the shown (or skipped) switch from falling through
                        // into the hide cases.
                        return;
                    }
                    // random mode switch was dismissed: hide it
                case 1:
                case 3:
                    hideRandomLayout(RandomModeController.this);
                    break;
            }
        }
    };

    /**
     * Declared as the interface, but the receiver and TurnOffRandomClickListener cast it to
     * CloseListener to call onOutsideTouch.
     */
    public final BackKeyLayout.CustomTouchEventListener touchListener = new CloseListener();

    /**
     * Base requirement is SHOW_VIZ and SHOW_OVERLAY, and not HIDE_ON_POWER_SAVE during power save
     * mode. The foreground app is the package of the last ACTIVITY_RESUMED event in the past hour.
     * The result is true when not suppressed and either a call is active or audio is playing with
     * the screen interactive and none of the fullscreen, landscape or media-app exclusions apply;
     * both paths also need the visualizer not stalled and the app filter to pass. Example:
     * IS_APPS_SELECTED on, last resumed app not in SHOW_ON_PKGS and not this app, so false.
     */
    public final boolean shouldShowOverlay() {
        boolean isShowOverlay = prefs.sharedPreferences.getBoolean("SHOW_VIZ", false) && prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false) && !(prefs.sharedPreferences.getBoolean("HIDE_ON_POWER_SAVE", false) && powerManager.isPowerSaveMode());

        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is 60*60*1000 = 3,600,000 ms, ending now.
        UsageEvents usageEvents = usageStatsManager.queryEvents(now - 60*60*1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String currentApp = "";
        // Events come in order, so each later ACTIVITY_RESUMED overwrites the earlier one and the
        // most recent resume wins.
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                currentApp = event.getPackageName();
            }
        }
        // Passes when the app filter is off, the foreground app is listed in SHOW_ON_PKGS, or this
        // app itself is in front.
        boolean isShowForCurrentApp = !prefs.sharedPreferences.getBoolean("IS_APPS_SELECTED", false) || prefs.getStringList("SHOW_ON_PKGS").contains(currentApp) || context.getPackageName().equals(currentApp);

        // During a call the screen, audio, fullscreen, landscape and media-app checks are all
        // skipped.
        boolean showInCall = isShowOverlay && !visualizer.stalled && AppUtils.isInCall(context) && isShowForCurrentApp;
        // With IS_ONLY_MEDIA_APPS on, the playing package must be in SOURCE_PKGS, or in
        // MEDIA_APP_PKGS when SOURCE_PKGS is empty.
        boolean showWithAudio = powerManager.isInteractive() && !visualizer.stalled && isShowOverlay && AppUtils.isAudioActive(context) && !(prefs.sharedPreferences.getBoolean("HIDE_ON_FULLSCREEN", false) && isFullscreen) && !(prefs.sharedPreferences.getBoolean("HIDE_ON_LANDSCAPE", false) && isLandscape) && !(prefs.sharedPreferences.getBoolean("IS_ONLY_MEDIA_APPS", false) && !prefs.getStringList(AppUtils.isEmptyCollection(prefs.getStringList("SOURCE_PKGS")) ? "MEDIA_APP_PKGS" : "SOURCE_PKGS").contains(AppUtils.getPlayingPackage(context))) && isShowForCurrentApp;
        // isSuppressed overrides both paths.
        return !isSuppressed && (showInCall || showWithAudio);
    }

    /**
     * Given to vizView in start and cleared in stop.
     */
    public final ConfigChangedListener configListener = new ConfigChangeHandler();

    /**
     * Registered in start for ACTION_CLOSE_SYSTEM_DIALOGS; it treats the broadcast like an outside
     * touch and then slides the switch out.
     */
    public final BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ((CloseListener) touchListener).onOutsideTouch();
            hideRandomLayout(RandomModeController.this);
        }
    };
    /**
     * Created in start and null before it; updateRenderer checks isStarted and hideOverlay catches
     * exceptions, so both tolerate an unstarted controller.
     */
    public DimOverlayView dimLayer;
    /**
     * Re-evaluates the overlay when power save mode changes, since HIDE_ON_POWER_SAVE depends on
     * it.
     */
    public final BroadcastReceiver powerSaveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOverlay();
        }
    };
    /**
     * Inflated in start; it becomes a window only when visualizer state 2 shows the switch.
     */
    public OverlayLayout randomLayout;

    /**
     * Dims only in portrait, not fullscreen, not in a call, with IS_DIM_BG on, visualizer state 1
     * and the overlay allowed; otherwise the dim layer fades out.
     */
    public final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            // dim background visualizer
            if (!isLandscape && !isFullscreen && !AppUtils.isInCall(context) && prefs.sharedPreferences.getBoolean("IS_DIM_BG", false) && visualizer.state == 1 && shouldShowOverlay()) {
                DimOverlayView dimView = dimLayer;
                // Both running fades are cancelled first so an old fade does not fight the new
                // one.
                if (dimView.fadeInAnimator != null) {
                    dimView.fadeInAnimator.cancel();
                }
                if (dimView.fadeOutAnimator != null) {
                    dimView.fadeOutAnimator.cancel();
                }
                // Alpha is DIM_PERCENT / 100, and the fade time is 1000 / alpha ms. For example,
                // 40 gives alpha 0.4 over 2500 ms, and 100 gives 1.0 over 1000 ms. An unset
                // DIM_PERCENT (0) keeps the animator's default duration.
                float alpha = dimView.prefs.sharedPreferences.getInt("DIM_PERCENT", 0) / 100.0F;
                // With one value, ObjectAnimator animates from the view's current alpha to this
                // target.
                dimView.fadeInAnimator = ObjectAnimator.ofFloat(dimView, "alpha", alpha);
                if (alpha > 0)
                    dimView.fadeInAnimator.setDuration((long) (1000.0F / alpha));
                dimView.fadeInAnimator.addListener(new VisibilityOnStartListener(dimView));
                dimView.fadeInAnimator.start();
            } else {
                dimLayer.fadeOut(false);
            }
        }
    };

    /**
     * Re-posts itself only while isStarted, so clearing it in stop ends the loop. The interval is
     * 1000 ms when the screen is interactive, audio is active and the app filter is on, so
     * foreground app changes are noticed quickly; otherwise 5000 ms.
     */
    public final Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            if (isStarted) {
                refreshOverlay();
                handler.postDelayed(this, powerManager.isInteractive() && AppUtils.isAudioActive(context) && prefs.sharedPreferences.getBoolean("IS_APPS_SELECTED", false) ? 1000 : 5000);
            }
        }
    };
    public final WindowManager windowManager;
    public final PowerManager powerManager;

    /**
     * Only looks up services and builds the renderer; no window is added until start.
     */
    public RandomModeController(Context context) {
        this.context = context;
        prefs = new PrefsHolder(this.context);
        visualizer = AudioVisualizer.getInstance(this.context);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        vizView = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? new VizRendererView(context) : new VizView(context, null, 0);
    }

    /**
     * Loads the slide-out animation whose end listener removes the switch window, so the window
     * stays until the animation finishes. Exceptions are swallowed, including a null randomLayout
     * before start.
     */
    public static void hideRandomLayout(RandomModeController randomModeController) {
        try {
            Animation overlayOutAnimation = AnimationUtils.loadAnimation(randomModeController.context, R.anim.move_out_to_bottom);
            overlayOutAnimation.setAnimationListener(new HideOverlayAnimationListener(randomModeController));
            View overlayLayout = randomModeController.randomLayout.findViewById(R.id.random_mode_layout);
            overlayLayout.startAnimation(overlayOutAnimation);
        } catch (Exception e) {
        }
    }

    /**
     * Rendering starts first. With IS_DIM_BG on, the touch layer is made visible so outside
     * touches reach CloseListener, and dimRunnable runs after DIM_BG_IN_MS (0 if unset, which
     * posts it for the next loop turn).
     */
    public final void showDimOverlay() {
        vizView.startRendering();
        if (prefs.sharedPreferences.getBoolean("IS_DIM_BG", false)) {
            touchLayer.setVisibility(View.VISIBLE);
            handler.postDelayed(dimRunnable, prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0));
        }
    }

    /**
     * Acts only when isShowing is false, so a visible overlay is left alone; lacking the required
     * permissions, it hides instead of showing.
     */
    public final void refreshOverlay() {
        if (shouldShowOverlay()) {
            try {
                if (!isShowing) {
                    if (AppUtils.hasRequiredPermissions(context)) {
                        // Set before the renderer and dim setup so a later refresh does not repeat
                        // them.
                        isShowing = true;
                        updateRenderer();
                        showDimOverlay();
                    } else {
                        hideOverlay();
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            hideOverlay();
        }
    }

    /**
     * Each step is inside one try, so a null touchLayer or dimLayer before start skips the rest;
     * isShowing is still cleared so the next refresh may show again.
     */
    public final void hideOverlay() {
        try {
            vizView.stop();
            touchLayer.setVisibility(View.GONE);
            handler.removeCallbacks(dimRunnable);
            dimLayer.fadeOut(false);
        } catch (Exception e) {
        }
        isShowing = false;
    }

    /**
     * Needs SHOW_VIZ and SHOW_OVERLAY, otherwise it stops. The first call does the full setup;
     * later calls only refresh.
     */
    public void start() {
        if (prefs.sharedPreferences.getBoolean("SHOW_VIZ", false) && prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false)) {
            if (!isStarted) {
                isStarted = true;
                // The dim layer must exist before updateLayoutParams adds it as a window and
                // updateRenderer updates its palette.
                dimLayer = new DimOverlayView(context);
                vizView.setOnConfigChangedListener(configListener);
                updateLayoutParams();
                touchLayer = new BackKeyLayout(context);
                touchLayer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                touchLayer.setCustomTouchEventListener(touchListener);
                // A 1x1 window is enough to receive outside-touch events.
                touchParams.height = 1;
                touchParams.width = 1;
                try {
                    windowManager.addView(touchLayer, touchParams);
                } catch (Exception e) {
                }
                // Kept hidden until showDimOverlay shows it while dimming is on.
                touchLayer.setVisibility(View.GONE);
                LayoutInflater overlayInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                randomLayout = (OverlayLayout) overlayInflater.inflate(R.layout.random_mode_switch, null);
                randomLayout.setCustomKeyEventListener(new OverlayKeyListener(this));
                randomLayout.findViewById(R.id.dont_show_random).setOnClickListener(new DontShowClickListener(this));
                randomLayout.findViewById(R.id.turn_off_random).setOnClickListener(new TurnOffRandomClickListener(this));
                // Attached after randomLayout is inflated, because the listener adds and animates
                // that layout.
                visualizer.setStateListener(stateListener);

                // Both receivers use the application context, matching the unregister calls in
                // stop.
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                (context.getApplicationContext()).registerReceiver(closeDialogReceiver, intentFilter);
                IntentFilter powerSaveFilter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                (context.getApplicationContext()).registerReceiver(powerSaveReceiver, powerSaveFilter);
                // Removing first keeps a single poll loop if one is already posted.
                handler.removeCallbacks(pollRunnable);
                handler.post(pollRunnable);
            } else {
                refreshOverlay();
            }
        } else {
            stop();
        }
    }

    /**
     * isStarted is cleared first so a poll already queued does nothing. Each window removal and
     * unregister has its own try, so one that was never added or registered does not stop the
     * rest; repeated calls only land in those catches.
     */
    public void stop() {
        isStarted = false;
        if (vizView != null) {
            hideOverlay();
            vizView.setOnConfigChangedListener(null);
        }
        try {
            windowManager.removeView((View) vizView);
        } catch (Exception ignored) {
        }
        try {
            windowManager.removeView(dimLayer);
        } catch (Exception ignored) {
        }
        try {
            windowManager.removeView(touchLayer);
        } catch (Exception ignored) {
        }
        try {
            windowManager.removeView(randomLayout);
        } catch (Exception ignored) {
        }
        try {
            context.getApplicationContext().unregisterReceiver(closeDialogReceiver);
        } catch (Exception ignored) {
        }
        try {
            context.getApplicationContext().unregisterReceiver(powerSaveReceiver);
        } catch (Exception ignored) {
        }
        visualizer.setStateListener(null);
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Reloads the selected style on every call. Unless suppressed, random is forced whenever
     * TURN_OFF_RANDOM is unset; theme and palette are refreshed only after start, when dimLayer
     * exists.
     */
    public final void updateRenderer() {
        try {
            ColorDatabase colorDatabase = new ColorDatabase(context);
            vizView.setRendererData(colorDatabase.getSelectedStyle());
            if (!isSuppressed) {
                vizView.setForceRandom(!prefs.sharedPreferences.getBoolean("TURN_OFF_RANDOM", false));
            }
            if (isStarted) {
                vizView.refreshTheme();
                dimLayer.updatePaletteColor();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Whether vizView has a parent is the test for both windows. On the first layout the dim layer
     * is passed while vizView is still detached, so it is removed and added, then vizView is
     * added; once vizView is attached, both are only updated in place. Removing before adding
     * avoids a duplicate-add error.
     */
    public final void updateOverlayView(View overlayLayout, WindowManager.LayoutParams windowParams) {
        if (vizView != null) {
            if (((View) vizView).getParent() != null) {
                windowManager.updateViewLayout(overlayLayout, windowParams);
            } else {
                try {
                    windowManager.removeViewImmediate(overlayLayout);
                } catch (Exception ignored) {
                }
                try {
                    windowManager.addView(overlayLayout, windowParams);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sizes both windows to the real display size, top-end aligned.
     */
    public final void updateLayoutParams() {
        overlayParams.y = 0;
        overlayParams.x = 0;
        overlayParams.gravity = Gravity.END | Gravity.TOP;
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        overlayParams.height = point.y;
        Point point2 = new Point();
        windowManager.getDefaultDisplay().getRealSize(point2);
        overlayParams.width = point2.x;
        // Cleared before the dim layer is laid out and set again only for the visualizer window's
        // update below.
        overlayParams.flags &= ~FLAG_KEEP_SCREEN_ON;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            overlayParams.alpha = 0.8f;
        }

        // checks whether the navigation bar is 16dp high
        boolean isFrameless = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Resources resources = context.getResources();
            int navigationBarHeight = 0;
            @SuppressLint("InternalInsetResource") int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(id);
            }
            float density = Resources.getSystem().getDisplayMetrics().density;
            int dp = (int) (navigationBarHeight / density);
            if (dp == 16) {
                isFrameless = true;
            }
        }

        // Only a framed, non-fullscreen landscape layout changes gravity: START, or END when the
        // display is rotated 270 degrees on API levels above N_MR1.
        if (!isFrameless) {
            if (!isFullscreen) {
                if (isLandscape) {
                    overlayParams.gravity = Gravity.START;
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) && (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270)) {
                        overlayParams.gravity = Gravity.END;
                    }
                }
            }
        }

        updateOverlayView(dimLayer, overlayParams);
        if (prefs.sharedPreferences.getBoolean("KEEP_SCREEN_ON", false)) {
            overlayParams.flags |= FLAG_KEEP_SCREEN_ON;
        }
        updateOverlayView((View) vizView, overlayParams);
        updateRenderer();
        // Runs after both windows are laid out and the renderer data is set.
        vizView.registerUiListener();
    }

    /**
     * An outside touch cancels any pending dim, fades the dim layer out, and with IS_DIM_BG on
     * schedules dimRunnable after DIM_BG_IN_MS, so dimming returns only after that idle time.
     */
    public class CloseListener implements BackKeyLayout.CustomTouchEventListener {
        public void onOutsideTouch() {
            handler.removeCallbacks(dimRunnable);
            dimLayer.fadeOut(true);
            if (prefs.sharedPreferences.getBoolean("IS_DIM_BG", false)) {
                handler.postDelayed(dimRunnable, prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0));
            }
        }
    }

    /**
     * Lets the renderers reach this controller when the system UI goes full screen.
     */
    public class ConfigChangeHandler implements ConfigChangedListener {
        /**
         * The enclosing controller, reachable by renderers that receive this listener.
         */
        public final RandomModeController controller = RandomModeController.this;
    }
}
