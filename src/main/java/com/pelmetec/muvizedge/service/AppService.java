/*
 * Runs the visualizer's overlay as a service and dispatches numbered commands to it. onCreate
 * builds one shared ScreenStateManager under a lock on its class, giving it the context,
 * preferences, power manager, overlay controller, playing media package and receivers, and starts
 * the overlay. Every AppService instance then points controller at that shared manager.
 * onStartCommand reads an integer "actionType" extra, plus optional "actionState" and
 * "actionData", and switches on it to go foreground, stop, suppress or rebuild the overlay,
 * refresh the media app, or forward a notification event. onDestroy stops the overlay, unregisters
 * receivers and clears the shared instance, so the next onCreate builds a fresh manager.
 */
package com.pelmetec.muvizedge.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;

import app.billing.AudioVisualizer;
import app.billing.AppUtils;
import app.billing.PrefsHolder;
import app.billing.ServiceController;
import app.model.NotificationEvent;
import app.overlay.RandomModeController;
import app.overlay.ScreenStateManager;

import com.pelmetec.muvizedge.receiver.AppModifyReceiver;

import java.util.List;

public class AppService extends Service {
    public final LocalBinder binder = new LocalBinder();
    public ScreenStateManager controller;

    /**
     * Receives the NotificationEvent delivered by action 8; while it is null those events are
     * dropped.
     */
    public ScreenStateManager.ItemChangeListener callback;
    public final AppModifyReceiver appModifyReceiver = new AppModifyReceiver();

    @Override
    public IBinder onBind(Intent i) {
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RandomModeController overlay = controller.overlayController;
        // Orientation is stored even when the overlay is hidden, so it is laid out correctly the
        // next time it shows.
        overlay.isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (overlay.isShowing) {
            overlay.updateLayoutParams();
            overlay.refreshOverlay();
            ((RandomModeController.CloseListener) overlay.touchListener).onOutsideTouch();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getSharedPreferences("MUVIZ_EDGE_PREF", MODE_PRIVATE);
        // Locking on the class makes concurrent creations build only one manager; later instances
        // just reuse it.
        synchronized (ScreenStateManager.class) {
            if (ScreenStateManager.instance == null) {
                ScreenStateManager manager = new ScreenStateManager();
                ScreenStateManager.instance = manager;
                manager.context = this;
                manager.prefs = new PrefsHolder(this);
                manager.powerManager = (PowerManager) manager.context.getSystemService(POWER_SERVICE);
                AudioVisualizer.getInstance(this);
                manager.overlayController = new RandomModeController(this);
                manager.mediaPackage = AppUtils.getPlayingPackage(this);
                manager.registerReceivers();

                // watch for newly installed apps
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                // Registered on the application context, so the receiver is tied to the
                // application rather than to this service instance; onDestroy unregisters it the
                // same way.
                manager.context.getApplicationContext().registerReceiver(appModifyReceiver, filter);
                manager.overlayController.start();
            }
            controller = ScreenStateManager.instance;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ScreenStateManager manager = this.controller;
        try {
            manager.overlayController.stop();
            if (manager.screenOnReceiver != null) {
                manager.context.getApplicationContext().unregisterReceiver(manager.screenOnReceiver);
                manager.context.getApplicationContext().unregisterReceiver(manager.screenOffReceiver);
                manager.context.getApplicationContext().unregisterReceiver(manager.userPresentReceiver);
            }
            getApplicationContext().unregisterReceiver(appModifyReceiver);
        } catch (Exception e) {
        }
        // Cleared after teardown even if an unregister call threw, because the try block swallows
        // exceptions.
        ScreenStateManager.instance = null;

        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int actionType = intent.getIntExtra("actionType", -1);
            boolean actionState = intent.getBooleanExtra("actionState", false);
            Parcelable actionData = intent.getParcelableExtra("actionData");

            switch (actionType) {
                case 1: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Foreground notification id 45. From Android 11 the service also declares
                        // the microphone foreground type, which the platform requires before a
                        // foreground service may keep using the microphone.
                        startForeground(45, ServiceController.getInstance(this).notificationHelper.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                    } else {
                        startForeground(45, ServiceController.getInstance(this).notificationHelper.build());
                    }
                    break;
                }
                case 2: {
                    stopForeground(true);
                    stopSelf();
                    break;
                }
                case 3: {
                    RandomModeController overlay = this.controller.overlayController;
                    // actionState true suppresses the overlay. Layout parameters are recomputed
                    // only when the suppression is lifted.
                    overlay.isSuppressed = actionState;
                    if (overlay.isShowing) {
                        overlay.refreshOverlay();
                        if (!actionState) {
                            overlay.updateLayoutParams();
                        }
                    }
                    break;
                }
                case 4: {
                    // dim / keep-screen-on changed: show the overlay again with the new settings
                    RandomModeController overlay = this.controller.overlayController;
                    if (overlay.isStarted) {
                        overlay.hideOverlay();
                        overlay.updateLayoutParams();
                        overlay.refreshOverlay();
                    }
                    break;
                }
                case 5: {
                    // refresh the currently playing media app
                    ScreenStateManager manager = this.controller;
                    // Only with notification-listener access is the playing package re-read and
                    // added once to MEDIA_APP_PKGS. The list is written back even when unchanged,
                    // and the dismiss listener below runs with or without that access.
                    if (AppUtils.isNotificationListenerEnabled(manager.context)) {
                        manager.mediaPackage = AppUtils.getPlayingPackage(manager.context);
                        List<String> mediaPackages = manager.prefs.getStringList("MEDIA_APP_PKGS");
                        if (!AppUtils.isNullOrEmpty(manager.mediaPackage)) {
                            if (!mediaPackages.contains(manager.mediaPackage)) {
                                mediaPackages.add(manager.mediaPackage);
                            }
                        }
                        manager.prefs.putStringList("MEDIA_APP_PKGS", mediaPackages);
                    }
                    ScreenStateManager.DismissListener mediaListener = manager.actionListener;
                    if (mediaListener != null) {
                        mediaListener.onDismiss();
                    }
                    break;
                }
                case 6: {
                    this.controller.overlayController.start();
                    break;
                }
                case 7: {
                    this.controller.overlayController.stop();
                    break;
                }
                case 8: {
                    ScreenStateManager.ItemChangeListener listener = this.callback;
                    if (listener != null) {
                        // actionData must be a NotificationEvent for this action; anything else
                        // makes the cast fail.
                        listener.onItemChanged((NotificationEvent) actionData);
                    }
                    break;
                }
                default:
            }
        }

        // Sticky services are restarted by the system after being killed, with a null intent,
        // which the null check above treats as no action.
        return START_STICKY;
    }

    /**
     * Hands in-process clients this exact service object, which is how they can set callback and
     * read controller.
     */
    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }
}
