/*
 * Checks the two app pickers built on AppListAdapter. SelectAppsActivity lists installed
 * launchable apps and saves the ticked ones to SHOW_ON_PKGS on pause; SelectSourceActivity lists
 * only the stored media packages still installed and saves ticks to SOURCE_PKGS. setUp installs
 * three packages, each with a launcher activity, and marks com.example.home as a launcher package.
 * Async tasks run directly on the calling thread, so the lists have loaded once the looper is
 * idled.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ranjeets.edgeanime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import app.billing.PrefsHolder;
import app.model.SortableEntry;

@RunWith(RobolectricTestRunner.class)
public class SelectAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);
    private final PrefsHolder holder = new PrefsHolder(app);

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.music", "Music");
        install("com.example.notes", "Notes");
        install("com.example.home", "Launcher");
        holder.putStringList("LAUNCHER_PKGS", Arrays.asList("com.example.home"));
    }

    /**
     * A package needs both an installed PackageInfo and a MAIN/LAUNCHER activity to be listed;
     * nonLocalizedLabel gives the label the rows are sorted and matched by.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Taps the list row showing the label. */
    private static void tick(ListView list, String label) {
        // Matches on sortKey, so every row sharing the label is clicked; getView with a null
        // convertView builds a fresh row for position i to click.
        List<SortableEntry> apps = ((app.home.ui.AppListAdapter) list.getAdapter()).apps;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).sortKey.equals(label)) list.getAdapter().getView(i, null, list).performClick();
        }
    }

    @Test
    public void tickedAppsAreSavedOnPause() {
        ActivityController<SelectAppsActivity> controller = Robolectric.buildActivity(SelectAppsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.apps_list);
        List<SortableEntry> apps = controller.get().adapter.apps;
        // The launcher package is listed first, under the label Homescreen rather than its own
        // label Launcher.
        assertEquals("Homescreen", apps.get(0).sortKey);
        assertEquals(4, apps.size());
        tick(list, "Homescreen");
        tick(list, "Music");
        controller.pause();
        // Saved order follows list order: home first, then music.
        assertEquals(Arrays.asList("com.example.home", "com.example.music"), holder.getStringList("SHOW_ON_PKGS"));
        assertTrue(prefs.getBoolean("IS_APPS_SELECTED", false));

        controller.resume();
        // After resume, one tap on all_checkbox must leave nothing saved and the flag false on the
        // next pause.
        controller.get().findViewById(R.id.all_checkbox).performClick();
        controller.pause();
        assertTrue(holder.getStringList("SHOW_ON_PKGS").isEmpty());
        assertFalse(prefs.getBoolean("IS_APPS_SELECTED", true));
    }

    @Test
    public void installedMediaAppsAreTheSources() {
        // com.example.removed was never installed; opening the source picker must prune it from
        // MEDIA_APP_PKGS.
        holder.putStringList("MEDIA_APP_PKGS", Arrays.asList("com.example.music", "com.example.removed"));
        ActivityController<SelectSourceActivity> controller = Robolectric.buildActivity(SelectSourceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.music"), holder.getStringList("MEDIA_APP_PKGS"));
        ListView list = controller.get().findViewById(R.id.apps_list);
        assertEquals(1, list.getAdapter().getCount());
        tick(list, "Music");
        controller.pause();
        assertEquals(Arrays.asList("com.example.music"), holder.getStringList("SOURCE_PKGS"));

        holder.putStringList("MEDIA_APP_PKGS", Arrays.asList("com.example.removed"));
        // When no stored media app is installed, the picker must show the no-data view with the
        // play_music_msg text.
        SelectSourceActivity empty = Robolectric.buildActivity(SelectSourceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) empty.findViewById(R.id.no_data_view)).getText().toString()
                .contains(empty.getString(R.string.play_music_msg)));
    }
}
