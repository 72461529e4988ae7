/*
 * Checks the AppUtils helpers on a Robolectric application: the permission gate, the start,
 * command and stop intents sent to AppService, the foreground notification channel, colour
 * sorting, and loading outline settings from shared preferences. Each test calls the static
 * helpers with the shared application and a PrefsHolder over it. It then reads the outcome from
 * Robolectric shadows or from the returned objects.
 */
package app.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import com.google.gson.Gson;
import com.pelmetec.muvizedge.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.dialog.screen.DefineScreenPadSettings;
import common.util.CurveHelper;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * One application serves the whole class, and the PrefsHolder below writes to the same
     * preferences that loadOutlineSettings reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsHolder prefs = new PrefsHolder(app);

    /**
     * Sets both conditions the gate checks: RECORD_AUDIO is granted or denied on the shadow
     * application, and overlay drawing is switched through the static ShadowSettings setter.
     */
    private void permissions(boolean recordAudio, boolean overlay) {
        if (recordAudio) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    @Test
    public void requiredPermissionsAreRecordAudioAndOverlay() {
        permissions(true, true);
        assertTrue(AppUtils.hasRequiredPermissions(app));
        // Neither condition is enough on its own: dropping either one makes the check false.
        permissions(false, true);
        assertFalse(AppUtils.hasRequiredPermissions(app));
        permissions(true, false);
        assertFalse(AppUtils.hasRequiredPermissions(app));
    }

    @Test
    public void commandsReachAppServiceWhileVisualizerIsOn() {
        permissions(true, true);
        // SHOW_VIZ is not set yet, so this command must start no service at all.
        AppUtils.sendAction(app, 6);
        assertNull(shadowOf(app).getNextStartedService());

        // With SHOW_VIZ on, the start, the command and the stop each queue a started-service
        // intent. getNextStartedService pops them oldest first, so the asserts read action 1, then
        // 3 with state true, then 2.
        CurveHelper.putBoolean(prefs.sharedPreferences, "SHOW_VIZ", true);
        AppUtils.startVisualizerService(app);
        AppUtils.sendActionWithData(app, 3, true, null);
        AppUtils.stopVisualizerService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("actionType", -1));
        Intent suppress = shadowOf(app).getNextStartedService();
        assertEquals(3, suppress.getIntExtra("actionType", -1));
        assertTrue(suppress.getBooleanExtra("actionState", false));
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("actionType", -1));
    }

    @Test
    public void foregroundNotificationCreatesItsChannel() {
        // Building the notification must also register its channel, so the lookup on the next line
        // finds it with no other setup.
        assertEquals("app_active_channel", ServiceController.getInstance(app).notificationHelper.build().getChannelId());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("app_active_channel") != null);
    }

    @Test
    public void sortByLuminancePutsBrightestLast() {
        int[] colors = {Color.WHITE, Color.BLACK, Color.RED};
        // Sorts in place, dimmest first: black, then red, then white.
        AppUtils.sortByLuminance(colors);
        assertArrayEquals(new int[]{Color.BLACK, Color.RED, Color.WHITE}, colors);
        // A null array must be accepted; the test fails only if this throws.
        AppUtils.sortByLuminance(null);
    }

    @Test
    public void outlineSettingsAreDefaultsOrStoredAndFreshEachCall() {
        DefineScreenPadSettings first = AppUtils.loadOutlineSettings(app);
        assertEquals(new DefineScreenPadSettings().cornerRadius, first.cornerRadius);
        // Changing the returned object must not change later loads, so each call builds a new
        // instance and topPad still reads back as 0.
        first.topPad = 40f;
        assertNotSame(first, AppUtils.loadOutlineSettings(app));
        assertEquals(0f, AppUtils.loadOutlineSettings(app).topPad, 0f);

        // commit writes synchronously, so the next load parses the Gson JSON stored under
        // OUTLINE_DATA and returns topPad 40.
        prefs.sharedPreferences.edit().putString("OUTLINE_DATA", new Gson().toJson(first)).commit();
        assertEquals(40f, AppUtils.loadOutlineSettings(app).topPad, 0f);
    }
}
