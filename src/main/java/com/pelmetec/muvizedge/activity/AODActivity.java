/*
 * Shows a full-screen always-on-display screen over the lock screen: a battery fragment plus a
 * visualizer view whose rendering follows music playback, incoming notifications and the proximity
 * sensor. onCreate sets the window flags, registers the proximity listener, can start fingerprint
 * authentication, and adds the fragment picked by the stored screen id. onStart registers the
 * receivers, schedules the timeout, binds AppService and starts a 2-second refresh loop, and
 * onStop undoes the binding and the loop. The bound service calls back through vizUpdateListener
 * and serviceCallback. The flags screenTimedOut, onBattery, screenOffAllowed and
 * notificationShowing are shared by every callback to decide whether FLAG_KEEP_SCREEN_ON is held
 * and whether the view renders.
 */
package com.pelmetec.muvizedge.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import common.util.CurveHelper;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.service.AppService;
import com.pelmetec.muvizedge.view.edgeviz.VizView;

import app.billing.AppUtils;
import app.billing.ColorDatabase;
import app.billing.PrefsHolder;
import app.billing.ScreenFactory;
import app.dialog.DoubleTapListener;
import app.listeners.FingerprintAuthCallback;
import app.model.ConfigItem;
import app.model.NotificationEvent;
import app.overlay.ScreenStateManager;
import app.ui.base.BaseBatteryFragment;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import static android.os.Build.VERSION.SDK_INT;
import static android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

public class AODActivity extends AppCompatActivity {

    public final String className = getClass().getName();

    /**
     * Per-instance handler that runs only the refresh loop; onStop removes that loop from it.
     */
    public final Handler handler = new Handler();

    /**
     * Static, so it is shared by every instance of this activity; the timeout, immersive and
     * resume runnables posted here stay queued until onDestroy removes them.
     */
    public static final Handler mainHandler = new Handler();

    public PowerManager powerManager;
    public PrefsHolder prefs;
    public ColorDatabase screenDatabase;
    public VizView vizView;
    public CancellationSignal cancelSignal;
    public BaseBatteryFragment vizFragment;
    public AudioManager audioManager;
    public SensorManager sensorManager;

    public KeyStore keyStore;
    public Cipher cipher;

    public AppService appService;
    public boolean serviceBound;
    /**
     * True for the 3 seconds after a notification arrives; while it is set, the music checks do
     * not stop rendering, so the notification effect is not cut short.
     */
    public boolean notificationShowing;
    /**
     * Set only by timeoutRunnable and never reset, so after the timeout no listener in this
     * instance adds FLAG_KEEP_SCREEN_ON again.
     */
    public boolean screenTimedOut;
    /**
     * Set by the battery receiver in mode 2 when the device is neither charging nor full; it stops
     * the proximity listener from putting the keep-on flag back.
     */
    public boolean onBattery = false;
    /**
     * Set in mode 3 while no music plays; it has the same blocking role as onBattery for the
     * proximity listener.
     */
    public boolean screenOffAllowed;

    public Context appContext;
    public Sensor proximitySensor;

    /**
     * Re-evaluates the rendering and keep-screen-on state. It is called by the service controller,
     * by resumeRunnable when a notification burst ends, and every 2 seconds by refreshRunnable.
     */
    public final ScreenStateManager.DismissListener vizUpdateListener = new ScreenStateManager.DismissListener() {
        @Override
        public void onDismiss() {
            vizFragment.onBatteryReceiverAttached();
            vizView.refreshTheme();
            if (audioManager.isMusicActive()) {
                // In mode 3 the screen is held on only while music plays. Once the timeout has
                // fired, or while the proximity sensor hides the layout, the flag is not re-added
                // here.
                if (prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0) == 3) {
                    if (!screenTimedOut) {
                        screenOffAllowed = false;
                        if (findViewById(R.id.aod_layout_container).getVisibility() == View.VISIBLE)
                            getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
                    }
                }
                // Music plays and lighting on music applies: render, and force random colors
                // unless TURN_OFF_RANDOM is set.
                if (shouldLightOnMusic(AODActivity.this)) {
                    vizView.startRendering();

                    vizView.setForceRandom(!prefs.sharedPreferences.getBoolean("TURN_OFF_RANDOM", false));

                } else if (!notificationShowing) {
                    vizView.stopRendering(true);
                    vizView.setForceRandom(false);
                }
            } else {
                // No music in mode 3 releases the screen so the system timeout can turn it off.
                if (prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0) == 3) {
                    screenOffAllowed = true;
                    getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
                }
                if (!notificationShowing) {
                    vizView.stopRendering(true);
                    vizView.setForceRandom(false);
                }
            }
        }
    };

    /**
     * Decides whether music playback should light the visualizer. If the layout is hidden, for
     * example by the proximity sensor, the result is always false.
     */
    public static boolean shouldLightOnMusic(AODActivity activity) {
        //only while the AOD layout is visible and lighting on music is enabled
        if (activity.findViewById(R.id.aod_layout_container).getVisibility() == View.VISIBLE &&
                activity.prefs.sharedPreferences.getBoolean("AOD_LIGHT_ON_MUSIC", false)) {
                //when limited to media apps, the playing package has to be one of the selected ones
            return !activity.prefs.sharedPreferences.getBoolean("IS_ONLY_MEDIA_APPS", false) ||
                    activity.prefs.getStringList(AppUtils.isEmptyCollection(activity.prefs.getStringList("SOURCE_PKGS")) ?
                            "MEDIA_APP_PKGS" : "SOURCE_PKGS").contains(AppUtils.getPlayingPackage(activity.appContext));
        }
        return false;
    }

    /**
     * Runs for each notification pushed by the service. It caches the notification only when
     * AOD_SHOW_NOTIFICATIONS is on, but always renders with forced random colors.
     */
    public final ScreenStateManager.ItemChangeListener serviceCallback = new ScreenStateManager.ItemChangeListener() {
        @Override
        public void onItemChanged(NotificationEvent notification) {
            if (prefs.sharedPreferences.getBoolean("AOD_SHOW_NOTIFICATIONS", false)) {
                vizFragment.cacheItem(notification);
            }
            notificationShowing = true;
            vizView.startRendering();
            vizView.setForceRandom(true);
            // Restarts the 3-second window on every notification. With notifications at 0 s and 2
            // s, resumeRunnable runs at 5 s, not at 3 s.
            mainHandler.removeCallbacks(resumeRunnable);
            mainHandler.postDelayed(resumeRunnable, 3000);
        }

    };

    /**
     * On connect, installs both listeners on the service. onStop clears them before unbinding, so
     * the service stops calling into this activity.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appService = ((AppService.LocalBinder) service).getService();
            appService.controller.actionListener = vizUpdateListener;
            appService.callback = serviceCallback;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appService = null;
        }
    };

    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            // A missing extra gives -1, which counts as not charging.
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            // In mode 2 the screen is held on only while charging or full and before the timeout,
            // and not while the proximity sensor hides the layout. onBattery records this so the
            // proximity listener does not re-add the flag.
            if (prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0) == 2) {
                if (isCharging && !screenTimedOut) {
                    onBattery = false;
                    if (findViewById(R.id.aod_layout_container).getVisibility() == View.VISIBLE)
                        getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
                } else {
                    onBattery = true;
                    getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
                }
            }
            // Checked on every battery broadcast. The receiver is registered only when AOD_SHOW_ON
            // is 2 or HIDE_ON_POWER_SAVE is on, so this exit never happens otherwise.
            if (prefs.sharedPreferences.getBoolean("HIDE_ON_POWER_SAVE", false) &&
                    powerManager.isPowerSaveMode()) {
                exitActivity();
            }
        }
    };

    /**
     * Ends the activity each time the display turns off.
     */
    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    public final SensorEventListener proximityListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            //NOP
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            View view = findViewById(R.id.aod_layout_container);
            // Near means a reading at most 10% of the sensor's maximum range. With a maximum of
            // 5.0 the threshold is 0.5, so a reading of 0 hides the layout and 5.0 shows it again.
            if (event.values[0] <= proximitySensor.getMaximumRange() * 0.1) {
                view.setVisibility(View.GONE);
                getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
                vizView.stopRendering(false);
            } else {
                view.setVisibility(View.VISIBLE);
                // The keep-on flag is restored only if neither the battery rule, the mode 3 music
                // rule nor the timeout has released the screen.
                if (!onBattery && !screenOffAllowed && !screenTimedOut) {
                    getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
                }
                if (shouldLightOnMusic(AODActivity.this)) {
                    vizView.startRendering();
                }
            }
        }
    };

    /**
     * Fires once after the scheduled AOD timeout and releases the screen for good.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            screenTimedOut = true;
            getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
        }
    };

    /**
     * Reapplies the same immersive system UI flags that onCreate sets.
     */
    public final Runnable immersiveRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    };

    /**
     * Ends a notification burst and lets vizUpdateListener decide again whether music should keep
     * rendering.
     */
    public final Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            notificationShowing = false;
            vizUpdateListener.onDismiss();
        }
    };

    /**
     * Handed to the fragment only; super is not called, so Back does not finish the activity by
     * itself.
     */
    @Override
    public void onBackPressed() {
        vizFragment.onBackPressed();
    }

    /**
     * Whenever the system bars change visibility, for example after a swipe, they are hidden again
     * one second later.
     */
    public final View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            mainHandler.postDelayed(immersiveRunnable, 1000);
        }
    };

    /**
     * Reposts itself every 2000 ms on the instance handler, so the music state is re-checked even
     * without service events, until onStop removes it.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            vizUpdateListener.onDismiss();
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        prefs = new PrefsHolder(appContext);
        screenDatabase = new ColorDatabase(appContext);
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

        // The returned proximity sensor drives proximityListener, which onDestroy unregisters.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(proximityListener, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        cancelSignal = new CancellationSignal();

        setContentView(R.layout.activity_aod);

        vizView = findViewById(R.id.aod_viz);

        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Keeps the screen on, shows over the lock screen and dismisses the keyguard; the keep-on
        // flag is later removed or re-added by the mode, timeout and proximity rules.
        window.addFlags(FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        // FLAG_TURN_SCREEN_ON is added in a posted runnable, so it is set after onCreate returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(FLAG_TURN_SCREEN_ON);
            }
        });

        if (SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        View container = findViewById(R.id.aod_layout_container);
        // AOD_BRIGHTNESS is a percentage turned into alpha: 60 gives 0.6, and the default 0 gives
        // a fully transparent container.
        container.setAlpha(prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0)/100f);

        // When AOD_FINGERPRINT_CLOSE is on, fingerprint authentication starts one second after
        // creation. It needs API 23 or later, detected hardware and an enrolled fingerprint, and
        // otherwise returns quietly.
        if (prefs.sharedPreferences.getBoolean("AOD_FINGERPRINT_CLOSE", false)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SDK_INT >= Build.VERSION_CODES.M) {
                        FingerprintManager fingerprintManager =
                                (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

                        if (fingerprintManager == null ||
                                !fingerprintManager.isHardwareDetected() ||
                                !fingerprintManager.hasEnrolledFingerprints()) {
                            return;
                        }

                        KeyGenerator keyGenerator;
                        try {
                            keyStore = KeyStore.getInstance("AndroidKeyStore");
                        } catch (Exception t) {
                            t.printStackTrace();
                        }

                        try {
                            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                            throw new RuntimeException("Failed to get KeyGenerator instance", e);
                        }

                        try {
                            keyStore.load(null);
                            // Generates an AES/CBC/PKCS7 key under the alias "muvizEdgeAod" that
                            // requires user authentication. The cipher below loads the key by the
                            // same alias, so both strings must match.
                            keyGenerator.init(new
                                    KeyGenParameterSpec.Builder("muvizEdgeAod",
                                    KeyProperties.PURPOSE_ENCRYPT |
                                            KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setUserAuthenticationRequired(true)
                                    .setEncryptionPaddings(
                                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .build());
                            keyGenerator.generateKey();
                        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                                | CertificateException | IOException exc) {
                            throw new RuntimeException(exc);
                        }

                    /*  Cipher used to authorise authmanager
                    *   supports-(SDK >= 23)
                    */
                        try {
                            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                        } catch (NoSuchAlgorithmException |
                                NoSuchPaddingException e) {
                            throw new RuntimeException("Failed to get Cipher", e);
                        }

                        // If the key is permanently invalidated, authentication is skipped; every
                        // other key or cipher failure is rethrown as a RuntimeException.
                        boolean cipherInitSuccess = false;
                        try {
                            keyStore.load(null);
                            SecretKey key = (SecretKey) keyStore.getKey("muvizEdgeAod",
                                    null);
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            cipherInitSuccess = true;
                        } catch (KeyPermanentlyInvalidatedException e) {
                            cipherInitSuccess = false;
                        } catch (KeyStoreException | CertificateException
                                | UnrecoverableKeyException | IOException
                                | NoSuchAlgorithmException | InvalidKeyException e) {
                            throw new RuntimeException("Failed to init Cipher", e);
                        }

                        // Authentication is tied to cancelSignal, which onDestroy cancels. The
                        // outcome goes to FingerprintAuthCallback, which receives this activity.
                        if (cipherInitSuccess) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                            fingerprintManager.authenticate(cryptoObject,
                                    cancelSignal,
                                    0, /* flags */
                                    new FingerprintAuthCallback(AODActivity.this),
                                    null);
                        }
                    }
                }
            }, 1000);
        }
        // The hosted fragment comes from the screen stored under LIVE_SCREEN_ID, default 0, and is
        // placed in the container that the proximity sensor hides and shows.
        ConfigItem scheme = screenDatabase.getScreenItem(screenDatabase.prefs.sharedPreferences.getInt
                ("LIVE_SCREEN_ID", 0));
        vizFragment = ScreenFactory.createScreen(scheme);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.aod_layout_container, vizFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cleanup shares one try block, so an exception skips the steps after it. The battery
        // receiver is registered only under some settings and is unregistered last, so a failure
        // there cannot skip the other steps.
        try {
            sensorManager.unregisterListener(proximityListener);
            appContext.unregisterReceiver(screenOffReceiver);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            mainHandler.removeCallbacks(immersiveRunnable);
            mainHandler.removeCallbacks(timeoutRunnable);
            mainHandler.removeCallbacks(resumeRunnable);
            cancelSignal.cancel();
            appContext.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {}
        // Paired with onStart, which sets AOD_SHOWN to true.
        CurveHelper.putBoolean(prefs.sharedPreferences, "AOD_SHOWN", false);
    }

    @Override
    public void onStart() {
        super.onStart();

        CurveHelper.putBoolean(prefs.sharedPreferences, "AOD_SHOWN", true);

        // Registered on the application context; onDestroy unregisters it from the same context.
        appContext.registerReceiver(screenOffReceiver, new IntentFilter(
                Intent.ACTION_SCREEN_OFF));

        if (prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0) == 2 ||
                prefs.sharedPreferences.getBoolean("HIDE_ON_POWER_SAVE", false)) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state as soon as it registers.
            appContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // The system screen-off timeout in milliseconds, or 0 if it cannot be read.
        int timeout;
        try {
            timeout = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            timeout = 0;
        }

        // AOD_TIMEOUT values of 65 or more schedule no timeout. Otherwise the delay is AOD_TIMEOUT
        // minutes minus the system timeout: 5 with a system timeout of 30000 gives 300000 - 30000
        // = 270000 ms.
        if (prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) < 65) {
            mainHandler.postDelayed(timeoutRunnable, 60000 * prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0) - timeout);
        }

        ViewGroup view = findViewById(R.id.aod_layout_container);
        view.setOnClickListener(new DoubleTapListener(this) {
        });
        view.setAnimation(AnimationUtils.loadAnimation(appContext, R.anim.fade_in));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);

        // serviceBound records whether the bind was made, so onStop unbinds only in that case.
        if (AppUtils.hasRequiredPermissions(appContext)) {
            bindService(new Intent(appContext, AppService.class), serviceConnection, BIND_AUTO_CREATE);
            serviceBound = true;
        }

        // Sent with true here and with false in onStop.
        AppUtils.sendActionWithData(appContext, 3, true, null);

        vizView.refreshTheme();
        vizView.setZOrderOnTop(true);
        vizView.setRendererData(screenDatabase.getSelectedStyle());
        // Starts the 2-second refresh loop, which onStop removes.
        handler.post(refreshRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listeners first, so the service does not call into the activity after this
        // point.
        if (appService != null) {
            appService.controller.actionListener = null;
            appService.callback = null;
            appService = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        AppUtils.sendActionWithData(appContext, 3, false, null);
        vizView.stopRendering(false);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change. If SHOW_VIZ has been turned off, the activity exits.
        vizFragment.onPreferencesChanged();
        if (!prefs.sharedPreferences.getBoolean("SHOW_VIZ", false)) {
            exitActivity();
        }
    }

    /**
     * Finishes with no enter animation and the platform fade-out for the exit.
     */
    public void exitActivity() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
