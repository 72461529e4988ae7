/*
 * Drives AppService end to end under Robolectric. Intents the app starts are captured by the
 * shadow application and replayed by deliver into one ServiceController, so the service is
 * created, restarted and destroyed as Android would do it. Time moves only through idle, in 100 ms
 * steps on a looper with a paused choreographer, and FFT frames are injected with frame through
 * ShadowVisualizerRange; play combines both to simulate music. Most tests start the overlay from
 * the quick-settings tile, then assert on RandomModeController's isShowing, the window manager's
 * views, preferences and started activities.
 */
package com.pelmetec.muvizedge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.service.quicksettings.Tile;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.billing.AppUtils;
import app.billing.AudioVisualizer;
import app.billing.PrefsHolder;
import app.billing.ShadowVisualizerRange;
import app.model.NotificationEvent;
import app.model.StyleItem;
import app.overlay.RandomModeController;
import app.overlay.ScreenStateManager;
import app.overlay.renderer.VizRendererView;

import com.pelmetec.muvizedge.activity.AODActivity;
import com.pelmetec.muvizedge.activity.HomeActivity;
import com.pelmetec.muvizedge.activity.PermissionActivity;
import com.pelmetec.muvizedge.receiver.ChangeStatusReceiver;
import com.ranjeets.edgeanime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// AudioVisualizer times the silence with System.currentTimeMillis: instrumented, it follows the looper clock
@Config(shadows = ShadowVisualizerRange.class, instrumentedPackages = "app.billing.AudioVisualizer")
public class AppServiceTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Null until the first delivered intent builds the service, and null again after it stops
     * itself.
     */
    private ServiceController<AppService> service;
    /**
     * Counts across all deliveries so every startCommand gets a new id, as Android gives a running
     * service.
     */
    private int startId;

    @Before
    public void setUp() {
        // Both singletons are static and would otherwise carry state from the previous test.
        AudioVisualizer.instance = null;
        ScreenStateManager.instance = null;
        ShadowChoreographer.setPaused(true); // animation frames follow the looper clock
        // With a 50 ms frame delay, each 100 ms idle step runs two animation frames.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Music is reported as active for every test; the AOD test switches it off to check its
        // rule.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
        // first-launch defaults as Home writes them
        prefs.edit().putBoolean("SHOW_OVERLAY", true).putInt("DIM_PERCENT", 60).putLong("DIM_BG_IN_MS", 10000).commit();
        idle(1000); // the beat statistics start after the first second
    }

    /** Hands every intent the app sent to AppService over to it, as Android would; a service that stopped itself is destroyed. */
    private void deliver() {
        Intent intent;
        // Commands the service starts while handling an intent are queued too and get picked up by
        // the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the first intent creates the service; later ones go to the running instance, as
            // onStartCommand would.
            if (service == null) {
                service = Robolectric.buildService(AppService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf is destroyed, so the next intent builds a new
            // instance with no state carried over.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        // idle(0) runs no timed steps and only drains what is already due.
        idle(0);
    }

    /** Delivers the commands sent, then music plays for ms: a frame every 100 ms and the overlay's polls. */
    private void play(long ms) {
        deliver();
        // Each pass injects one frame, then advances 100 ms, so play(6000) gives 60 frames over
        // six seconds.
        for (long t = 0; t < ms; t += 100) {
            frame(5);
            idle(100);
        }
    }

    /** Lets ms of time pass, in 100 ms steps so animation frames keep up. */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            // The last step is partial: idle(250) advances 100, 100 and then 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
        }
        // Runs tasks posted at the current time after the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One FFT frame from the output mix, every byte = value. */
    private void frame(int value) {
        Visualizer visualizer = AudioVisualizer.getInstance(app).visualizer;
        // No frame is sent before the service has built and enabled the visualizer, so play before
        // startup only lets time pass.
        if (visualizer == null || !visualizer.getEnabled()) {
            return;
        }
        ShadowVisualizerRange.capture(visualizer, ShadowVisualizerRange.frame(value, 0, 0));
        idle(0);
    }

    private List<View> windows() {
        // The service's own window manager lists the views the overlay added as windows.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The tile turns the visualizer on; music plays and FFT data arrives. */
    private RandomModeController startFromTile() {
        AppTileService tile = Robolectric.buildService(AppTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        // The click must turn the tile active before the intents it queued are delivered to the
        // service.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        deliver();
        frame(5);
        // The overlay controller belongs to the service instance that deliver created.
        return service.get().controller.overlayController;
    }

    @Test
    public void tileStartsForegroundOverlayUntilSuppressedOrStopped() {
        RandomModeController overlay = startFromTile();
        assertTrue(prefs.getBoolean("SHOW_VIZ", false));
        // The service must be in the foreground with notification id 45.
        assertEquals(45, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(overlay.isShowing);
        assertTrue(windows().contains((View) overlay.vizView));
        assertEquals(View.VISIBLE, ((View) overlay.vizView).getVisibility());

        AppUtils.sendActionWithData(app, 3, true, null); // the app's own UI comes to the front
        deliver();
        assertFalse(overlay.isShowing);

        AppUtils.sendAction(app, 7); // overlay switched off
        deliver();
        // Action 7 removes the view from the window manager, not only hides it.
        assertFalse(windows().contains((View) overlay.vizView));
    }

    @Test
    public void dimFadesInAfterDelayAndOutsideTouchLiftsIt() {
        // With a 2000 ms delay and 50 percent, the dim layer should end at alpha 0.5.
        prefs.edit().putBoolean("IS_DIM_BG", true).putLong("DIM_BG_IN_MS", 2000).putInt("DIM_PERCENT", 50).commit();
        RandomModeController overlay = startFromTile();
        assertEquals(0f, overlay.dimLayer.getAlpha(), 0.01f);
        // 5000 ms covers the 2000 ms delay plus the fade-in.
        idle(5000);
        assertEquals(View.VISIBLE, overlay.dimLayer.getVisibility());
        assertEquals(0.5f, overlay.dimLayer.getAlpha(), 0.01f);

        // ACTION_OUTSIDE is the event a window watching outside touches gets; the fade-out then
        // runs within 300 ms.
        overlay.touchLayer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle(300);
        assertEquals(0f, overlay.dimLayer.getAlpha(), 0.01f);
        assertEquals(View.GONE, overlay.dimLayer.getVisibility());
    }

    @Test
    public void dimWithNoPercentSetEndsItsFadeOut() {
        // With no DIM_PERCENT stored, the test checks that the fade-out animator still finishes
        // and the layer ends gone.
        prefs.edit().remove("DIM_PERCENT").commit();
        RandomModeController overlay = startFromTile();
        AppUtils.sendActionWithData(app, 3, true, null); // the app's own UI comes to the front
        deliver();
        idle(300);
        assertFalse(overlay.dimLayer.fadeOutAnimator.isRunning());
        assertEquals(View.GONE, overlay.dimLayer.getVisibility());
    }

    /** Starts the overlay from the tile and lets four silent seconds pass, so the random bar shows. */
    RandomModeController showRandomBar() {
        RandomModeController overlay = startFromTile();
        // One silent frame starts the silence, 4100 ms pass on the looper clock, and a second
        // silent frame lets the silence length be measured past four seconds.
        frame(0);
        idle(4100);
        frame(0);
        assertTrue(windows().contains(overlay.randomLayout));
        return overlay;
    }

    @Test
    public void randomBarShowsAfterFourSilentSecondsAndButtonsStoreChoice() {
        RandomModeController overlay = showRandomBar();

        // Both buttons are clicked, then a second passes so the bar's removal can run.
        overlay.randomLayout.findViewById(R.id.turn_off_random).performClick();
        overlay.randomLayout.findViewById(R.id.dont_show_random).performClick();
        idle(1000);
        assertTrue(prefs.getBoolean("TURN_OFF_RANDOM", false));
        assertTrue(prefs.getBoolean("DONT_SHOW_RANDOM", false));
        assertFalse(windows().contains(overlay.randomLayout));
    }

    @Test
    public void overlaySwitchedOffTakesTheRandomBarAway() {
        RandomModeController overlay = showRandomBar();

        AppUtils.sendAction(app, 7); // overlay switched off
        deliver();
        assertFalse(windows().contains(overlay.randomLayout));
    }

    @Test
    public void filtersHideOverlay() {
        RandomModeController overlay = startFromTile();
        // landscape
        prefs.edit().putBoolean("HIDE_ON_LANDSCAPE", true).commit();
        // The copy leaves the application's configuration untouched; only the service is told of
        // landscape.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.get().onConfigurationChanged(config);
        assertFalse(overlay.isShowing);
        prefs.edit().putBoolean("HIDE_ON_LANDSCAPE", false).commit();
        // Once the filter is cleared, five seconds give the overlay's periodic check time to run,
        // and a frame is needed before it shows again.
        idle(5000);
        frame(5);
        assertTrue(overlay.isShowing);
        // power save
        prefs.edit().putBoolean("HIDE_ON_POWER_SAVE", true).commit();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        // The broadcast makes the service read power-save mode, which the shadow now reports as
        // on.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle(500);
        assertFalse(overlay.isShowing);
        prefs.edit().putBoolean("HIDE_ON_POWER_SAVE", false).commit();
        idle(5000);
        frame(5);
        assertTrue(overlay.isShowing);
        // selected apps: the foreground app (usage stats) is not one of them
        new PrefsHolder(app).putStringList("SHOW_ON_PKGS", Arrays.asList("com.other"));
        prefs.edit().putBoolean("IS_APPS_SELECTED", true).commit();
        // A resumed event for com.music makes it the foreground app, and it is not in
        // SHOW_ON_PKGS.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.music", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        idle(5000);
        assertFalse(overlay.isShowing);
        prefs.edit().putBoolean("IS_APPS_SELECTED", false).commit();
        idle(5000);
        frame(5);
        assertTrue(overlay.isShowing);
        // only media apps: nothing of SOURCE_PKGS is playing
        new PrefsHolder(app).putStringList("SOURCE_PKGS", Arrays.asList("com.music"));
        prefs.edit().putBoolean("IS_ONLY_MEDIA_APPS", true).commit();
        idle(5000);
        assertFalse(overlay.isShowing);
    }

    @Test
    public void screenOffStartsAodWhenItsRuleHolds() {
        prefs.edit().putBoolean("SHOW_AOD", true).putInt("AOD_SHOW_ON", 3).commit(); // only while audio plays
        startFromTile();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        // The test expects screen-off to start AODActivity while music is active.
        assertEquals(AODActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // After music stops, a second screen-off starts nothing; the first activity was already
        // popped, so null means no new one was started.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void postedNotificationReachesBoundAodAndMediaAppIsRecorded() {
        startFromTile();
        // One-element array so the lambda can store the event it receives.
        NotificationEvent[] received = new NotificationEvent[1];
        // The local binder hands out the running service, so the callback is set on the same
        // instance that handles notifications.
        AppService bound = ((AppService.LocalBinder) service.get().onBind(new Intent())).getService();
        bound.callback = model -> received[0] = model;

        // Enables AppNotificationListener in secure settings and adds a session from com.music
        // that is playing, so posting can record that package as a media app.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + AppNotificationListener.class.getName());
        MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(player).setPackageName("com.music");
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);

        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Anna").setContentText("See you").build();
        StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 7, "tag", 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
        // The listener is created and bound before the notification is posted; deliver then passes
        // the commands it sent to AppService.
        ServiceController<AppNotificationListener> listener = Robolectric.buildService(AppNotificationListener.class).create().bind();
        listener.get().onNotificationPosted(sbn);
        deliver();

        // The event must carry the notification's key with its title and text.
        assertEquals(sbn.getKey(), received[0].key);
        assertEquals("Anna", received[0].title);
        assertEquals("See you", received[0].text);
        assertTrue(new PrefsHolder(app).getStringList("MEDIA_APP_PKGS").contains("com.music"));
    }

    @Test
    public void tileOffAndOnAgainShowsTheLiveDesignWhileFramesArrive() {
        // Starting with SHOW_VIZ on means the first click turns the visualizer off and the second
        // turns it on again.
        prefs.edit().putBoolean("SHOW_VIZ", true).putInt("LIVE_RENDERER_ID", 8).commit();
        AppTileService tile = Robolectric.buildService(AppTileService.class).create().get();
        tile.onStartListening();
        tile.onClick(); // off
        deliver();
        tile.onClick(); // on again
        deliver();
        idle(1000); // the overlay's first poll comes before the first frame
        play(10000);
        RandomModeController overlay = service.get().controller.overlayController;
        assertTrue(overlay.isShowing);
        assertTrue(windows().contains((View) overlay.vizView));
        // The renderer must use the stored LIVE_RENDERER_ID, 8.
        assertEquals(8, ((VizRendererView) overlay.vizView).renderer.styleId);

        // a partner app turns it off and on again
        for (boolean status : new boolean[]{false, true}) {
            app.sendBroadcast(new Intent(app, ChangeStatusReceiver.class).putExtra("appName", "partner").putExtra("status", status));
            idle(0);
        }
        play(10000);
        assertTrue(service.get().controller.overlayController.isShowing);
    }

    @Test
    public void overlayTurnedOnFromTheAppsOwnScreensWaitsUntilTheAppLeaves() {
        prefs.edit().putBoolean("SHOW_OVERLAY", false).commit(); // SHOW_VIZ is off
        ActivityController<PermissionActivity> start = Robolectric.buildActivity(PermissionActivity.class).setup();
        // Turning the overlay on while PermissionActivity is resumed must not show it during six
        // seconds of music.
        start.get().findViewById(R.id.overlay_lt).performClick();
        play(6000);
        assertFalse(service.get().controller.overlayController.isShowing);
        start.pause().stop(); // the app's last screen stops
        play(6000);
        assertTrue(service.get().controller.overlayController.isShowing);

        // turned off; Home, bound to the service, applies a free design
        prefs.edit().putBoolean("SHOW_VIZ", false).putBoolean("IS_FIRST_LAUNCH", false).commit();
        AppUtils.stopVisualizerService(app);
        deliver();
        // A separate AppService instance only supplies the binder that Home gets from bindService.
        AppService bound = Robolectric.buildService(AppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), bound.onBind(null));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = home.get().findViewById(R.id.design_pager);
        // Moves the pager to the design whose StyleItem equals StyleItem(3).
        pager.setCurrentItem(home.get().renderers.indexOf(new StyleItem(3)));
        idle(100);
        // Pages are tagged "view" plus their position, so the apply button is looked up on the
        // current page.
        pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.apply_btn).performClick();
        play(6000);
        RandomModeController overlay = service.get().controller.overlayController;
        assertFalse(overlay.isShowing);
        home.pause().stop();
        play(6000);
        assertTrue(overlay.isShowing);
        // Home coming back to the front hides the overlay again once its commands are delivered.
        home.restart().start().resume(); // the app returns
        deliver();
        assertFalse(overlay.isShowing);
    }

    private static boolean translucent(Activity activity) {
        // Reads windowIsTranslucent from the theme; if the attribute is missing, the activity
        // counts as opaque.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /** Opens the activity the screen below asked for; as on Android, the one below stops only under an opaque one. */
    private ActivityController<Activity> open(ActivityController<? extends Activity> below, Intent intent) throws Exception {
        // The class comes from the intent's component; the unchecked cast lets any activity be
        // built from it.
        ActivityController<Activity> top = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        // Pausing below, setting up the top, then stopping below only under an opaque top matches
        // Android's order.
        below.pause();
        top.setup();
        if (!translucent(top.get())) below.stop();
        return top;
    }

    /** Opens the sheet the screen below asked for: it is translucent, and with music playing no overlay shows. */
    private ActivityController<Activity> openSheet(ActivityController<? extends Activity> below) throws Exception {
        // Opens the activity the screen below last asked for, popping it from that activity's
        // queue.
        ActivityController<Activity> sheet = open(below, shadowOf(below.get()).getNextStartedActivity());
        assertTrue(translucent(sheet.get()));
        play(6000);
        assertFalse(service.get().controller.overlayController.isShowing);
        return sheet;
    }

    @Test
    public void sheetsOverTheAppKeepTheOverlaySuppressed() throws Exception {
        prefs.edit().putBoolean("SHOW_VIZ", true).commit();
        AppUtils.startVisualizerService(app);
        deliver();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), service.get().onBind(null));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(100);
        ViewPager pager = home.get().findViewById(R.id.design_pager);
        // The edit button on Home's current design page asks for a sheet.
        pager.findViewWithTag("view" + pager.getCurrentItem()).findViewById(R.id.edit_btn).performClick();
        // Each sheet is torn down and Home resumed before the next one is opened.
        openSheet(home).pause().stop().destroy();
        home.resume();

        home.get().openDesigns(null);
        openSheet(home).pause().stop().destroy();
        home.resume();

        home.get().openColor(null);
        // The colours screen opens as a normal activity over Home, and its buy button asks for the
        // sheet checked last.
        ActivityController<Activity> colors = open(home, shadowOf(home.get()).getNextStartedActivity());
        colors.get().findViewById(R.id.color_buy_btn).performClick();
        openSheet(colors);
    }
}
