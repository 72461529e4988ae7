/*
 * Checks, through recorded service starts, how the app's screens tell AppService to suppress the
 * overlay, and where a screen sends a user who lacks permissions. suppressCommands drains every
 * recorded service start and keeps the actionState of those with actionType 3, so each call sees
 * only what happened since the previous one.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MuvizEdgeAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Boolean> suppressCommands() {
        List<Boolean> states = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getIntExtra("actionType", -1) == 3) {
                // A start of action 3 that carries no actionState counts as false.
                states.add(intent.getBooleanExtra("actionState", false));
            }
        }
        return states;
    }

    @Test
    public void appInForegroundSuppressesOverlayUntilItStops() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("MUVIZ_EDGE_PREF", 0).edit().putBoolean("SHOW_VIZ", true).commit();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(List.of(true, true), suppressCommands()); // the app's start, and ahead of Settings' overlay command
        // Pausing and stopping Settings, the only screen open, must send exactly one release: a
        // single false.
        settings.pause().stop();
        assertEquals(List.of(false), suppressCommands());
    }

    @Test
    public void screenWithoutPermissionsSendsUserToPermissionActivity() {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
    }
}
