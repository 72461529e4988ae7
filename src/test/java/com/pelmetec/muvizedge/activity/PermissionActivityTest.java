/*
 * Starts PermissionActivity the way a launcher does and checks both of its states. With
 * permissions missing it shows a row per permission, asks for audio in the app first, and after a
 * countdown sends the user to the matching system settings page with request code 1 or 2. With
 * both granted it hides the rows, runs the preview and lets the user pick AOD or overlay mode. Its
 * get started button stores that it was shown and moves to Home, where later launches go straight
 * away.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.material.button.MaterialButton;
import com.ranjeets.edgeanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);

    /** Starts the app as the launcher does. */
    private PermissionActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent first proves the manifest makes PermissionActivity the
        // entry point.
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(PermissionActivity.class.getName(), name);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    /**
     * Advances the main looper clock and runs every task due within that many seconds, letting the
     * screen's countdowns expire.
     */
    private static void countdown(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void missingPermissionsShowTheirRowsAndLeadToTheirSettings() {
        PermissionActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_audio_lt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.draw_over_lt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.get_started_lt).getVisibility());

        activity.findViewById(R.id.record_audio_lt).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Asked before and no rationale due: a 5 s countdown, then the app's details page.
        activity.findViewById(R.id.record_audio_lt).performClick();
        // Six seconds pass one beyond the 5 s countdown, so its last tick has run.
        countdown(6);
        ShadowActivity.IntentForResult details = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals("package:" + app.getPackageName(), details.intent.getDataString());
        assertEquals(1, details.requestCode);
        // With audio granted before the result returns, the audio row must become disabled.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadow.receiveResult(details.intent, Activity.RESULT_OK, null);
        assertFalse(activity.findViewById(R.id.record_audio_lt).isEnabled());

        activity.findViewById(R.id.draw_over_lt).performClick();
        // Four seconds are enough for the overlay settings start, so its wait is shorter than the
        // audio row's.
        countdown(4);
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertEquals(2, overlay.requestCode);
    }

    @Test
    public void grantedPermissionsOfferTheModesThenHome() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        PermissionActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.permissions_lt).getVisibility());
        ViewGroup start = activity.findViewById(R.id.get_started_lt);
        assertEquals(View.VISIBLE, start.getVisibility());
        // The preview runs on the get started view; a later launch that forwards to Home must
        // leave it stopped.
        assertTrue(activity.vizView.running);

        CompoundButton aod = activity.findViewById(R.id.aod_switch);
        // After setChecked(false) the switch must still be checked and SHOW_AOD stored as true.
        aod.setChecked(false);
        assertTrue(aod.isChecked());
        assertTrue(prefs.getBoolean("SHOW_AOD", false));

        activity.findViewById(R.id.overlay_lt).performClick();
        assertTrue(prefs.getBoolean("SHOW_OVERLAY", false));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false));

        View getStarted = null;
        // Keeps the last MaterialButton among the layout's direct children, as each match
        // overwrites the one before.
        for (int i = 0; i < start.getChildCount(); i++) {
            if (start.getChildAt(i) instanceof MaterialButton) getStarted = start.getChildAt(i);
        }
        getStarted.performClick();
        assertTrue(prefs.getBoolean("IS_STARTED_SHOWN", false));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // With IS_STARTED_SHOWN stored, a second launch must forward to Home at once.
        PermissionActivity next = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertFalse(next.vizView.running);
    }
}
