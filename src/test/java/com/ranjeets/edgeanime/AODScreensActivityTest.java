/*
 * Tests the AOD screens gallery: paging, applying a screen, the editor's round trip through
 * ColorDatabase, opening settings, stopping its ticks on close, and the layout of a screen both in
 * the gallery and full screen in AODActivity. Each test starts Home, then builds the next activity
 * from the intent Home or the gallery started. It idles the main looper two seconds so clock ticks
 * and fragment layout can run before views are read.
 */
package com.ranjeets.edgeanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.pelmetec.muvizedge.activity.AODActivity;
import com.pelmetec.muvizedge.activity.AODScreenEditActivity;
import com.pelmetec.muvizedge.activity.AODScreensActivity;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;
import com.pelmetec.muvizedge.activity.HomeActivity;
import com.pelmetec.muvizedge.fragment.aodscreen.Jun21Screen;
import com.pelmetec.muvizedge.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.billing.ColorDatabase;

/** The AOD screens gallery (issue 11, job 4), opened from Home. */
@RunWith(RobolectricTestRunner.class)
public class AODScreensActivityTest {

    @Test
    public void swipeApplyEditAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = HomeActivityTest.startHome().get();
        SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);
        // SHOW_AOD is stored false first, so apply must be what sets it.
        prefs.edit().putBoolean("SHOW_AOD", false).commit();
        home.openAODScreens(null);
        AODScreensActivity screens = Robolectric.buildActivity(AODScreensActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The gallery holds two screens.
        assertEquals(2, screens.screens.size());

        screens.screenPager.setCurrentItem(1);
        // Two seconds let the pager settle and the clock tick fill hrs_tv on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Jun21Screen preview = (Jun21Screen) screens.getCurrentFragment();
        assertFalse(((TextView) preview.getView().findViewById(R.id.hrs_tv)).getText().toString().isEmpty());

        // Clearing earlier services makes the next one popped the service that apply starts.
        shadowOf(app).clearStartedServices();
        MaterialButton apply = screens.findViewById(R.id.apply_btn);
        apply.performClick();
        // The second page, index 1, is stored as LIVE_SCREEN_ID 2.
        assertEquals(2, prefs.getInt("LIVE_SCREEN_ID", 0));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false) && prefs.getBoolean("SHOW_AOD", false));
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.applied_label), apply.getText().toString());
        // Once its screen is live, the button shows the applied label and is disabled.
        assertFalse(apply.isEnabled());

        ShadowActivity shadow = shadowOf(screens);
        screens.openEdit(null);
        // The editor is started for a result, with the current screen's id in the screenId extra.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(2, edit.intent.getIntExtra("screenId", 0));
        AODScreenEditActivity editor = Robolectric.buildActivity(AODScreenEditActivity.class, edit.intent).setup().get();
        editor.resetPref(null);
        // The time is taken before saving, so the stored last_updated must be at least this value.
        long saved = System.currentTimeMillis();
        editor.saveScreen(null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        ColorDatabase db = new ColorDatabase(app);
        // Reads the saved row for screen 2 straight from the table.
        Cursor row = db.dbHelper.getReadableDatabase().query("aod_screen_data_tbl", null, "screen_id= ?", new String[]{"2"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getLong(row.getColumnIndex("last_updated")) >= saved);
        row.close();
        // Feeds the editor's OK result back to the gallery.
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);

        screens.openSettings(null);
        assertEquals(AODSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorStartedWithoutAScreenIdOnlyFinishes() {
        HomeActivityTest.startHome();
        AODScreenEditActivity editor = Robolectric.buildActivity(AODScreenEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AODScreenEditActivity.class)).setup().get();
        // Without a screenId extra the editor finishes during setup and adds no fragment.
        assertTrue(editor.isFinishing());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void closingTheGalleryStopsItsTicks() {
        HomeActivity home = HomeActivityTest.startHome().get();
        home.openAODScreens(null);
        ActivityController<AODScreensActivity> controller = Robolectric.buildActivity(AODScreensActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AODScreensActivity screens = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop().destroy();
        // After destroy the handler must hold no pending updateRunnable, or clock ticks would keep
        // running after the gallery closes.
        assertFalse(screens.handler.hasCallbacks(screens.updateRunnable));
    }

    /**
     * Bounds are in window coordinates, so views under different parents can be compared.
     */
    static Rect bounds(View page, int id) {
        View view = page.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void may21ScreenKeepsClockAndPlayerApartInTheGalleryAndShowsAllLinesFullScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A session with a title and artist and a sticky battery broadcast at 80 of 100, charging,
        // give the player and battery lines text.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        HomeActivity home = HomeActivityTest.startHome().get();
        home.openAODScreens(null);
        AODScreensActivity screens = Robolectric.buildActivity(AODScreensActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        screens.screenPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View page = screens.getCurrentFragment().getView();
        // In the gallery the page must be shorter than the window.
        assertTrue(page.getHeight() < screens.getWindow().getDecorView().getHeight());
        assertEquals("Song", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The minutes and the title must not overlap.
        assertFalse(Rect.intersects(bounds(page, R.id.mins_tv), bounds(page, R.id.title_tv)));

        // Screen 1 is made live with the date shown before AODActivity is built.
        app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit().putInt("LIVE_SCREEN_ID", 1).putBoolean("AOD_SHOW_DATE", true).commit();
        AODActivity aod = Robolectric.buildActivity(AODActivity.class, new Intent(app, AODActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View full = aod.vizFragment.getView();
        for (int id : new int[]{R.id.hrs_tv, R.id.mins_tv, R.id.date_tv, R.id.title_tv, R.id.bottom_tv}) {
            TextView line = full.findViewById(id);
            // Each line must be visible, at least one line tall and non-empty.
            assertTrue(line.isShown() && line.getHeight() >= line.getLineHeight() && line.getText().length() > 0);
        }
        assertFalse(Rect.intersects(bounds(full, R.id.date_tv), bounds(full, R.id.title_tv)));
    }
}
