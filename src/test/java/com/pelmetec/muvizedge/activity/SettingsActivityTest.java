/*
 * Checks SettingsActivity: the AOD and overlay rows turn their mode on at the first tap and open
 * their own settings screen at the next, each change sending AppService an action, while the
 * option rows write preferences or start outside intents. Its static helpers serve other screen
 * tests too: serviceActions drains and returns the actionType of every recorded service start,
 * started reads the next activity a screen started, and clickRow finds a row by its text. grant
 * sets the permissions and an empty notification listener list before each test.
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
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmetec.muvizedge.service.AppNotificationListener;
import com.ranjeets.edgeanime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", 0);

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // NotificationManagerCompat keeps the last listener list it read while the setting is unset
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /** actionType of every AppService start so far. */
    static List<Integer> serviceActions(Application app) {
        List<Integer> actions = new ArrayList<>();
        // Draining means a later call returns only starts made after this one; a start without
        // actionType counts as 0.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) actions.add(i.getIntExtra("actionType", 0));
        return actions;
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks the row holding the given label, as the layout's onClick rows are found by their text. */
    static void clickRow(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views with the label's text and clicks the first match's
        // parent; if nothing matches, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void modeSwitchesSyncTheVisualizerAndOpenTheirScreens() {
        SettingsActivity activity = open();
        // The first tap turns AOD on, sets SHOW_VIZ as well, and must send action 1.
        activity.findViewById(R.id.aod_lt).performClick();
        assertTrue(prefs.getBoolean("SHOW_AOD", false));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false));
        assertTrue(serviceActions(app).contains(1));
        activity.findViewById(R.id.aod_lt).performClick();
        assertEquals(AODSettingsActivity.class.getName(), started(activity));

        activity.findViewById(R.id.overlay_lt).performClick();
        assertTrue(prefs.getBoolean("SHOW_OVERLAY", false));
        assertTrue(serviceActions(app).contains(6));
        activity.findViewById(R.id.overlay_lt).performClick();
        assertEquals(OverlaySettingsActivity.class.getName(), started(activity));

        ((CompoundButton) activity.findViewById(R.id.aod_switch)).setChecked(false);
        ((CompoundButton) activity.findViewById(R.id.overlay_switch)).setChecked(false);
        // With both switches off, SHOW_VIZ must be cleared and action 2 sent.
        assertFalse(prefs.getBoolean("SHOW_VIZ", true));
        assertTrue(serviceActions(app).contains(2));
    }

    @Test
    public void optionsStoreTheirKeysAndRowsSendTheirIntents() {
        SettingsActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        // Without listener access the switch stays off and the row asks for the notification
        // listener settings instead.
        activity.findViewById(R.id.only_media_apps_lt).performClick();
        assertFalse(((CompoundButton) activity.findViewById(R.id.only_media_apps_switch)).isChecked());
        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.intent.getAction());
        // Listing this app's listener component in the secure setting before the result returns
        // lets the screen find access granted and store IS_ONLY_MEDIA_APPS.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + AppNotificationListener.class.getName());
        shadow.receiveResult(access.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("IS_ONLY_MEDIA_APPS", false));
        // With the option on, the same row now opens the source picker.
        activity.findViewById(R.id.only_media_apps_lt).performClick();
        assertEquals(SelectSourceActivity.class.getName(), started(activity));

        activity.findViewById(R.id.random_mode_lt).performClick();
        assertTrue(prefs.getBoolean("TURN_OFF_RANDOM", false));
        // Turning random mode off hides its subtext.
        assertEquals(View.GONE, activity.findViewById(R.id.random_mode_subtext).getVisibility());
        activity.findViewById(R.id.hide_on_power_save_lt).performClick();
        assertTrue(prefs.getBoolean("HIDE_ON_POWER_SAVE", false));

        assertEquals(activity.getString(R.string.app_name) + " 1.3.1.1*",
                ((TextView) activity.findViewById(R.id.app_name_tv)).getText().toString());
        clickRow(activity, R.string.check_update_label);
        // The update row opens the store listing through a market URI built from the package name;
        // the support row starts an ACTION_SENDTO intent.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        clickRow(activity, R.string.contact_support_label);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
    }
}
