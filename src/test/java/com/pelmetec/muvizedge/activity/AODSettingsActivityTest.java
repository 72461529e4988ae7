/*
 * Drives AODSettingsActivity's toggle groups, seek bars, rows and notification switch, and checks
 * what each one writes to the app's preference file. The helpers pick and seek each act on one
 * control and return the stored int or the label shown. The notification step also plays through
 * the round trip to the listener settings screen and back as an activity result.
 */
package com.pelmetec.muvizedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.pelmetec.muvizedge.service.AppNotificationListener;
import com.ranjeets.edgeanime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** AOD settings (issue 11, job 5): each option writes its key. */
@RunWith(RobolectricTestRunner.class)
public class AODSettingsActivityTest {
    AODSettingsActivity activity;
    SharedPreferences prefs;

    /**
     * Clicks the toggle with the given tag and idles the main looper. It then reads the key that
     * belongs to the group: AOD_SHOW_ON, AOD_TAP_CLOSE_ON, or AOD_BATTERY_STATUS for any other
     * group. A result of 0 means nothing was written.
     */
    int pick(int group, String tag) {
        SingleSelectToggleGroup toggles = activity.findViewById(group);
        toggles.findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getInt(group == R.id.show_aod_toggle ? "AOD_SHOW_ON" : group == R.id.close_tap_toggle ? "AOD_TAP_CLOSE_ON" : "AOD_BATTERY_STATUS", 0);
    }

    /**
     * setProgress from code reaches the change listener with fromUser false, so the label and
     * preference updates must not depend on a user drag.
     */
    String seek(int bar, int label, int progress) {
        ((SeekBar) activity.findViewById(bar)).setProgress(progress);
        return ((TextView) activity.findViewById(label)).getText().toString();
    }

    @Test
    public void optionsWriteTheirKeysAndNotificationsAskForAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Fetched before the activity exists; within one process the same file name gives the
        // instance the activity writes to.
        prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);
        activity = Robolectric.buildActivity(AODSettingsActivity.class).setup().get();
        assertEquals(2, pick(R.id.show_aod_toggle, "2"));
        assertEquals(3, pick(R.id.show_aod_toggle, "3"));
        assertEquals(5, pick(R.id.close_tap_toggle, "5"));
        assertEquals(2, pick(R.id.battery_status_toggle, "2"));

        // The brightness label for progress 7 is 100%, and progress 0 shows 30% and stores 30.
        assertEquals("100%", seek(R.id.aod_brightness_seek, R.id.aod_brightness_val, 7));
        assertEquals("30%", seek(R.id.aod_brightness_seek, R.id.aod_brightness_val, 0));
        assertEquals(30, prefs.getInt("AOD_BRIGHTNESS", 0));
        String never = app.getString(R.string.aod_never_label);
        // Progress 12 shows the never label and stores 65, the same value startAod uses as its
        // default.
        assertEquals(never, seek(R.id.aod_timeout_seek, R.id.aod_timeout_val, 12));
        assertEquals(65, prefs.getInt("AOD_TIMEOUT", 0));
        assertEquals("20 mins", seek(R.id.aod_timeout_seek, R.id.aod_timeout_val, 3));
        // For the controls timeout, progress 6 means never and is stored as 70, and progress 0
        // shows 10 secs.
        assertEquals(never, seek(R.id.controls_timeout_seek, R.id.controls_timeout_val, 6));
        assertEquals(70, prefs.getInt("AOD_CONTROLS_TIMEOUT", 0));
        assertEquals("10 secs", seek(R.id.controls_timeout_seek, R.id.controls_timeout_val, 0));

        // Clicking the row, not the switch, turns the stored flag from its default false to true.
        activity.findViewById(R.id.show_date_lt).performClick();
        assertTrue(prefs.getBoolean("AOD_SHOW_DATE", false));
        activity.findViewById(R.id.light_on_music_lt).performClick();
        assertTrue(prefs.getBoolean("AOD_LIGHT_ON_MUSIC", false));

        // without notification access the switch stays off and access is asked for
        CompoundButton notify = activity.findViewById(R.id.show_notify_switch);
        activity.findViewById(R.id.show_notify_lt).performClick();
        assertFalse(notify.isChecked());
        // The access request goes out as a started-for-result listener settings screen with
        // request code 2.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, ask.intent.getAction());
        assertEquals(2, ask.requestCode);
        // The listener is listed in the secure setting before the result arrives; on RESULT_OK the
        // activity then stores true and checks the switch.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AppNotificationListener.class).flattenToString());
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("AOD_SHOW_NOTIFICATIONS", false));
        assertTrue(notify.isChecked());
    }
}
