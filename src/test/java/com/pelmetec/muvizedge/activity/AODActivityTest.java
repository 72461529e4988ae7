/*
 * Drives AODActivity end to end under Robolectric. startAod writes preferences, posts a sticky
 * battery broadcast, builds and resumes the activity, and advances the main looper so posted and
 * delayed work runs. Each test then acts through broadcasts, clicks, a bound service, sensor
 * events or looper time. It reads back the screen fragment's text views, the window's
 * keep-screen-on flag, view visibility or the registered receivers.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelmetec.muvizedge.fragment.aodscreen.Jun21Screen;
import com.pelmetec.muvizedge.service.AppService;
import com.ranjeets.edgeanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import app.model.NotificationEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AODActivityTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by every startAod call, so it always controls the most recently started
     * activity, which the teardown test relies on.
     */
    ActivityController<AODActivity> aod;

    /** Starts the AOD as ScreenStateManager does, with the given int prefs (pairs of key, value). */
    AODActivity startAod(Object... prefs) {
        // Defaults go in first, so a pair passed in for the same key, such as AOD_TIMEOUT 5,
        // replaces them.
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit()
                .putBoolean("SHOW_VIZ", true).putInt("AOD_BRIGHTNESS", 60).putInt("AOD_TIMEOUT", 65).putInt("AOD_CONTROLS_TIMEOUT", 70);
        // prefs must alternate a String key with a Boolean or Integer value; any other value type
        // fails the cast, and an odd count runs past the end of the array.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) editor.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else editor.putInt((String) prefs[i], (Integer) prefs[i + 1]);
        }
        // commit is synchronous, so the values are stored before setup lets the activity read
        // them.
        editor.commit();
        // as on a phone, the battery state is a sticky broadcast
        app.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Intent intent = new Intent(app, AODActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setup runs create, start and resume and makes the window visible; the one-second idle
        // after it lets work posted during startup run.
        aod = Robolectric.buildActivity(AODActivity.class, intent).setup();
        AODActivity activity = aod.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Scale 100 makes the level a percentage directly.
     */
    static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Looks the id up in the screen fragment's view and casts it to TextView.
     */
    static String text(AODActivity activity, int id) {
        return ((TextView) activity.vizFragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsClockBatteryAndMediaOfTheLiveScreen() {
        // The controller, with title and artist set, is registered before the activity starts, so
        // it is already listed when the screen reads media state.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);

        // Taken before the start: the minute may turn while the activity starts, so the minutes at
        // both ends are accepted.
        long before = System.currentTimeMillis();
        AODActivity activity = startAod("LIVE_SCREEN_ID", 2, "AOD_SHOW_DATE", true);
        // A later non-sticky change to 45% charging must reach the screen's receiver and replace
        // the 80% discharging state.
        app.sendBroadcast(battery(45, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Jun21Screen screen = (Jun21Screen) activity.vizFragment;
        List<String> minutes = new ArrayList<>();
        for (long time : new long[]{before, System.currentTimeMillis()}) minutes.add(DateFormat.format("mm", time).toString());
        assertTrue(minutes.contains(text(activity, R.id.mins_tv)));
        assertEquals(DateFormat.format(screen.timeFormat, before).toString(), text(activity, R.id.hrs_tv));
        assertEquals(DateFormat.format("EEEE, dd MMMM", before).toString(), text(activity, R.id.date_tv));
        // Level and status are joined by two spaces, a middle dot and two spaces.
        assertEquals("45%  \u00B7  Charging", text(activity, R.id.bottom_tv));
        assertEquals("Song", text(activity, R.id.title_tv));
        assertEquals("Band", text(activity, R.id.artist_tv));
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.player_container).getVisibility());

        screen.getView().findViewById(R.id.play_pause_btn).performClick();
        screen.getView().findViewById(R.id.next_btn).performClick();
        List<Integer> keys = new ArrayList<>();
        // Keeping only ACTION_DOWN events gives one entry per click, in click order.
        for (KeyEvent key : shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            if (key.getAction() == KeyEvent.ACTION_DOWN) keys.add(key.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT), keys);
    }

    @Test
    public void notificationFromTheServiceShowsABannerThenAnIcon() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // The created service's binder is handed out for bindService on the AppService component,
        // so when the AOD binds, it reaches this same instance.
        AppService service = Robolectric.buildService(AppService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppService.class), service.onBind(null));
        AODActivity activity = startAod("LIVE_SCREEN_ID", 1, "AOD_SHOW_NOTIFICATIONS", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a minute turning between the first ticks lays the clock out again

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock_layout).getVisibility());
        NotificationEvent event = new NotificationEvent();
        event.key = "chat";
        event.title = "Ann";
        event.text = "Hello";
        event.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // actionType 8 with a NotificationEvent in actionData, delivered as a start command, must
        // reach the bound AOD.
        service.onStartCommand(new Intent(app, AppService.class).putExtra("actionType", 8).putExtra("actionData", event), 0, 1);
        // After 600 ms the banner shows the event's title and text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Ann", text(activity, R.id.notification_title));
        assertEquals("Hello", text(activity, R.id.notification_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_lt).getVisibility());

        // Five seconds later the active-icons row is visible and holds one child for the one
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup icons = activity.findViewById(R.id.active_icons_lt);
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertEquals(1, icons.getChildCount());
    }

    @Test
    public void chargingModeKeepsTheScreenOnOnlyOnTheChargerAndHidesBatteryTextOffIt() {
        // With these values and the sticky 80% discharging state, the window is not kept on and
        // the battery line is empty.
        AODActivity activity = startAod("AOD_SHOW_ON", 2, "AOD_BATTERY_STATUS", 2, "LIVE_SCREEN_ID", 2);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("", text(activity, R.id.bottom_tv));
        // A FULL status counts as charging here: the keep-on flag is set and the line reads 100%
        // Charged.
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        // idle runs the pending receiver work without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("100%  \u00B7  Charged", text(activity, R.id.bottom_tv));
    }

    @Test
    public void doubleTapOrSingleTapClosesAndTimeoutEndsKeepOn() {
        // With AOD_TAP_CLOSE_ON 4, the first click leaves the activity open and a second click
        // straight after finishes it.
        AODActivity activity = startAod("AOD_TAP_CLOSE_ON", 4);
        View container = activity.findViewById(R.id.aod_layout_container);
        container.performClick();
        assertFalse(activity.isFinishing());
        container.performClick();
        assertTrue(activity.isFinishing());

        // With 5, a single click finishes it.
        AODActivity single = startAod("AOD_TAP_CLOSE_ON", 5);
        single.findViewById(R.id.aod_layout_container).performClick();
        assertTrue(single.isFinishing());
        // AOD_TIMEOUT 5 replaces the default 65: the window starts kept on, and after five minutes
        // of looper time the flag is cleared.
        activity = startAod("AOD_TIMEOUT", 5);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void closingTheAodReleasesTheScreensBatteryReceiver() {
        // The receiver instance is captured before teardown so it can be compared by identity
        // afterwards.
        BroadcastReceiver receiver = startAod("LIVE_SCREEN_ID", 2).vizFragment.batteryReceiver;
        // Full teardown through the stored controller; after it, no registered receiver may be
        // that instance.
        aod.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(receiver, registered.broadcastReceiver);
        }
    }

    @Test
    public void coveredSensorLetsTheScreenSleepWhileMusicPlaysInMusicMode() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The proximity sensor with range 5, and the active-music state, are set before the AOD
        // starts, so both are in place when it starts.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        AODActivity activity = startAod("AOD_SHOW_ON", 3, "LIVE_SCREEN_ID", 2);
        // a reading of 0 cm is near: the phone is in a pocket
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        // Four seconds of looper time let any delayed reaction to the reading run, after which the
        // keep-on flag must be clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
