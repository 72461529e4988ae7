/*
 * Tests the app's broadcast receivers and its IPC binder under Robolectric, checking their effects
 * through the shared preferences, the shadow application's queue of started services, and a
 * listener in the same process. Every receiver test sends its intent through broadcast, which
 * drains the main looper, so the receiver has finished before the assertions read MUVIZ_EDGE_PREF.
 * setUp resets the AudioVisualizer singleton and grants audio and overlay permission, so the IPC
 * test builds a fresh visualizer that can capture.
 */
package com.pelmetec.muvizedge.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import app.billing.AudioVisualizer;
import app.billing.PrefsHolder;
import app.billing.ShadowVisualizerRange;

import com.pelmetec.muvizedge.ipc.FftDataListener;
import com.pelmetec.muvizedge.service.IpcService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisualizerRange.class)
public class ReceiversAndIpcTest {
    /**
     * Interface token written at the start of every transaction; the binder compares it with its
     * own descriptor before it handles the call.
     */
    private static final String IPC = "com.pelmetec.muvizedge.service.v1.IpcInterface";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The static instance would otherwise survive from an earlier test, so getInstance now
        // builds one on this test's application.
        AudioVisualizer.instance = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        prefs = app.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs onReceive before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeStatusTurnsVisualizerOnAndOff() {
        // A true status stores SHOW_VIZ and the source name and starts a service with actionType
        // 1. getNextStartedService pops intents in order, so the second check sees only the intent
        // from the false broadcast, which carries 2.
        broadcast(new Intent(app, ChangeStatusReceiver.class).putExtra("appName", "partner").putExtra("status", true));
        assertTrue(prefs.getBoolean("SHOW_VIZ", false));
        assertEquals("partner", prefs.getString("STATUS_CHANGE_SOURCE", ""));
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("actionType", 0));

        broadcast(new Intent(app, ChangeStatusReceiver.class).putExtra("appName", "partner").putExtra("status", false));
        assertFalse(prefs.getBoolean("SHOW_VIZ", true));
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("actionType", 0));
    }

    @Test
    public void appModifyDropsRemovedAppAndAddsNewLauncher() {
        PrefsHolder holder = new PrefsHolder(app);
        holder.putStringList("SHOW_ON_PKGS", Arrays.asList("com.gone"));
        holder.putStringList("MEDIA_APP_PKGS", Arrays.asList("com.gone", "com.music"));
        prefs.edit().putBoolean("IS_APPS_SELECTED", true).commit();
        // com.gone is dropped from both lists; SHOW_ON_PKGS is left empty, and the test expects
        // IS_APPS_SELECTED to be cleared as well.
        broadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.gone")).setClass(app, AppModifyReceiver.class));
        assertTrue(holder.getStringList("SHOW_ON_PKGS").isEmpty());
        assertEquals(Arrays.asList("com.music"), holder.getStringList("MEDIA_APP_PKGS"));
        assertFalse(prefs.getBoolean("IS_APPS_SELECTED", true));

        // the home screen was selected; a second launcher gets installed
        holder.putStringList("LAUNCHER_PKGS", Arrays.asList("com.launcher"));
        holder.putStringList("SHOW_ON_PKGS", Arrays.asList("com.launcher"));
        // Both packages are registered as home-category resolvers, so a query for launchers
        // returns the old one and the newly installed one.
        for (String pkg : new String[]{"com.launcher", "com.newlauncher"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Home";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), info);
        }
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.newlauncher")).setClass(app, AppModifyReceiver.class));
        // The new launcher is appended after the existing entry in both SHOW_ON_PKGS and
        // LAUNCHER_PKGS.
        assertEquals(Arrays.asList("com.launcher", "com.newlauncher"), holder.getStringList("SHOW_ON_PKGS"));
        assertEquals(Arrays.asList("com.launcher", "com.newlauncher"), holder.getStringList("LAUNCHER_PKGS"));
    }

    /** A client app's FFT listener living in the same process. */
    static class Client extends FftDataListener.Stub {
        /**
         * Last array handed to sendFftData; null until the first frame arrives.
         */
        byte[] received;

        Client() {
            // Attaching the listener descriptor lets a local interface lookup on this binder
            // return the object itself, so the service calls sendFftData directly without
            // parceling.
            attachInterface(this, "com.pelmetec.muvizedge.service.v1.IpcFftDataListener");
        }

        @Override
        public void sendFftData(byte[] data) {
            received = data;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Test
    public void ipcAnswersPermissionsAndStreamsFft() throws Exception {
        // The binder comes straight from onBind on a created service, so transact runs
        // synchronously in this process.
        IBinder binder = Robolectric.buildService(IpcService.class).create().get().onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IPC);
        binder.transact(1, data, reply, 0);
        // The reply must be rewound before reading; readException throws if the service wrote an
        // exception header, and only then comes the int result, expected to be 1.
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt());

        Client client = new Client();
        data = Parcel.obtain();
        data.writeInterfaceToken(IPC);
        // Transaction code 2 takes the client binder and registers it as an FFT listener.
        data.writeStrongBinder(client);
        binder.transact(2, data, Parcel.obtain(), 0);

        // The expected array is as long as whatever the client received and is filled with 9, so
        // every delivered byte must be 9; if nothing arrived, received is null and reading its
        // length fails the test.
        ShadowVisualizerRange.capture(AudioVisualizer.getInstance(app).visualizer, ShadowVisualizerRange.frame(9, 0, 0));
        byte[] expected = new byte[client.received.length];
        Arrays.fill(expected, (byte) 9);
        assertArrayEquals(expected, client.received);
    }
}
