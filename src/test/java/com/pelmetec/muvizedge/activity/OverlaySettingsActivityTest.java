/*
 * Exercises OverlaySettingsActivity: each option row writes its preference key, the dim background
 * row opens DimBgActivity, whose seek bars map steps to a percent and a delay, and the visible
 * apps row asks for usage access before opening the app picker. overlayOn gives every test audio
 * and overlay grants with SHOW_VIZ and SHOW_OVERLAY set, and open builds the screen. Service
 * starts are read with SettingsActivityTest.serviceActions, which drains them, so each check sees
 * only the starts since the last call.
 */
package com.pelmetec.muvizedge.activity;

import static com.pelmetec.muvizedge.activity.SettingsActivityTest.serviceActions;
import static com.pelmetec.muvizedge.activity.SettingsActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ranjeets.edgeanime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;

import app.billing.PrefsHolder;

@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);

    @Before
    public void overlayOn() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes synchronously, so the screen reads these values when it is built.
        prefs.edit().putBoolean("SHOW_VIZ", true).putBoolean("SHOW_OVERLAY", true).commit();
    }

    private OverlaySettingsActivity open() {
        return Robolectric.buildActivity(OverlaySettingsActivity.class, new Intent(app, OverlaySettingsActivity.class)).setup().get();
    }

    @Test
    public void optionsStoreTheirKeysAndDimBgSetsAmountAndDelay() {
        OverlaySettingsActivity activity = open();
        // Discards the starts made while the screen opened, so the next check sees only those the
        // click causes.
        serviceActions(app);
        activity.findViewById(R.id.dim_bg_lt).performClick();
        assertTrue(prefs.getBoolean("IS_DIM_BG", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dim_bg_subtext).getVisibility());
        // with the app's screen in front, a command comes after an action 3 that keeps the overlay suppressed
        assertEquals(Arrays.asList(3, 4), serviceActions(app));
        activity.findViewById(R.id.screen_on_lt).performClick();
        assertTrue(prefs.getBoolean("KEEP_SCREEN_ON", false));
        assertEquals(Arrays.asList(3, 4), serviceActions(app));
        assertEquals(View.GONE, activity.findViewById(R.id.hide_on_fs_lt).getVisibility());
        activity.findViewById(R.id.hide_on_ls_lt).performClick();
        assertTrue(prefs.getBoolean("HIDE_ON_LANDSCAPE", false));

        // A second click on the dim row, now that the option is on, opens DimBgActivity instead of
        // toggling it.
        activity.findViewById(R.id.dim_bg_lt).performClick();
        Intent dimIntent = shadowOf(activity).getNextStartedActivity();
        DimBgActivity dim = Robolectric.buildActivity(DimBgActivity.class, dimIntent).setup().get();
        ((SeekBar) dim.findViewById(R.id.dim_amnt_seek)).setProgress(2);
        // Progress step 2 on the amount bar must store 60 and show 60%.
        assertEquals(60, prefs.getInt("DIM_PERCENT", 0));
        assertEquals("60%", ((TextView) dim.findViewById(R.id.dim_amnt_val)).getText().toString());
        ((SeekBar) dim.findViewById(R.id.dim_delay_seek)).setProgress(5);
        // Progress step 5 on the delay bar must store 30000 ms and show 30 sec.
        assertEquals(30000L, prefs.getLong("DIM_BG_IN_MS", 0L));
        assertEquals("30 sec", ((TextView) dim.findViewById(R.id.dim_delay_val)).getText().toString());
    }

    @Test
    public void visibleAppsAskForUsageAccessThenListTheChosenApps() {
        // Registers a settings activity that answers the usage access intent, so the screen can
        // resolve and start it for a result.
        ComponentName usageScreen = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        IntentFilter filter = new IntentFilter("android.settings.USAGE_ACCESS_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usageScreen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usageScreen, filter);

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage access, so the summary asks for access and the row click
        // requests it with code 1.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        OverlaySettingsActivity activity = open();
        TextView summary = activity.findViewById(R.id.select_apps_subtext);
        assertEquals(activity.getString(R.string.usage_access_label), summary.getText().toString());
        activity.findViewById(R.id.select_apps_lt).performClick();
        // The start is read only after 5 s of looper time, so a start the screen delays still
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", request.intent.getAction());
        assertEquals(1, request.requestCode);

        // Granting access before the result returns must send the user on to SelectAppsActivity.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(SelectAppsActivity.class.getName(), started(activity));

        // With the launcher package both known and chosen, a fresh screen must summarise the
        // choice with the label Homescreen, the name the app list gives that package.
        PrefsHolder holder = new PrefsHolder(app);
        holder.putStringList("LAUNCHER_PKGS", Arrays.asList("com.example.home"));
        holder.putStringList("SHOW_ON_PKGS", Arrays.asList("com.example.home"));
        summary = open().findViewById(R.id.select_apps_subtext);
        assertEquals(String.format(activity.getString(R.string.visible_apps_sub_label), "Homescreen"), summary.getText().toString());
    }
}
