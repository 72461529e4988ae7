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
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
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
        prefs.edit().putBoolean("SHOW_AOD", false).commit();
        home.openAODScreens(null);
        AODScreensActivity screens = Robolectric.buildActivity(AODScreensActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(2, screens.screens.size());

        screens.screenPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Jun21Screen preview = (Jun21Screen) screens.getCurrentFragment();
        assertFalse(((TextView) preview.getView().findViewById(R.id.hrs_tv)).getText().toString().isEmpty());

        shadowOf(app).clearStartedServices();
        MaterialButton apply = screens.findViewById(R.id.apply_btn);
        apply.performClick();
        assertEquals(2, prefs.getInt("LIVE_SCREEN_ID", 0));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false) && prefs.getBoolean("SHOW_AOD", false));
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.applied_label), apply.getText().toString());
        assertFalse(apply.isEnabled());

        ShadowActivity shadow = shadowOf(screens);
        screens.openEdit(null);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(2, edit.intent.getIntExtra("screenId", 0));
        AODScreenEditActivity editor = Robolectric.buildActivity(AODScreenEditActivity.class, edit.intent).setup().get();
        editor.resetPref(null);
        long saved = System.currentTimeMillis();
        editor.saveScreen(null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        ColorDatabase db = new ColorDatabase(app);
        Cursor row = db.dbHelper.getReadableDatabase().query("aod_screen_data_tbl", null, "screen_id= ?", new String[]{"2"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getLong(row.getColumnIndex("last_updated")) >= saved);
        row.close();
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);

        screens.openSettings(null);
        assertEquals(AODSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
