/*
 * Ties screen events to the overlay and the always-on display. Screen-on and user-present
 * broadcasts both call overlayController.start, which either sets the overlay up or refreshes it.
 * Screen-off decides from preferences, call state, power save and the AOD_SHOWN flag whether to
 * launch AODActivity. registerReceivers reads context, prefs, powerManager and overlayController,
 * so they must be assigned before it is called.
 */
package app.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import app.billing.AppUtils;
import app.billing.PrefsHolder;
import app.model.NotificationEvent;

import common.util.CurveHelper;

import com.pelmetec.muvizedge.activity.AODActivity;

public class ScreenStateManager {

    public static ScreenStateManager instance;
    public DismissListener actionListener;
    public BroadcastReceiver userPresentReceiver;
    public String mediaPackage = "";
    public Context context;
    public PrefsHolder prefs;
    public BroadcastReceiver screenOnReceiver;
    public BroadcastReceiver screenOffReceiver;
    public RandomModeController overlayController;
    public PowerManager powerManager;

    /**
     * Creates three receivers and registers each on the application context.
     */
    public final void registerReceivers() {
        screenOnReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                overlayController.start();
            }
        };
        screenOffReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // AOD needs SHOW_VIZ and SHOW_AOD, no active call, not HIDE_ON_POWER_SAVE during
                // power save, and AOD_SHOWN unset.
                boolean isShowAOD = prefs.sharedPreferences.getBoolean("SHOW_VIZ", false) && prefs.sharedPreferences.getBoolean("SHOW_AOD", false) && !AppUtils.isInCall(ScreenStateManager.this.context) && !(prefs.sharedPreferences.getBoolean("HIDE_ON_POWER_SAVE", false) && powerManager.isPowerSaveMode()) && !prefs.sharedPreferences.getBoolean("AOD_SHOWN", false);
                boolean showRequired = false;
                if (isShowAOD) {
                    // AOD_SHOW_ON 2 shows only while charging or full, 3 only while audio is
                    // active; any other value, including an unset 0, always shows.
                    switch(prefs.sharedPreferences.getInt("AOD_SHOW_ON", 0)) {
                        case 2:
                            // Registering a null receiver for the sticky battery broadcast returns
                            // its last intent without registering anything.
                            Intent batteryChanged = ScreenStateManager.this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                            int status = batteryChanged.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                            showRequired = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                            break;
                        case 3:
                            showRequired = AppUtils.isAudioActive(ScreenStateManager.this.context);
                            break;
                        default:
                            showRequired = true;
                            break;
                    }
                }
                if (showRequired) {
                    Intent aodIntent = new Intent(context, AODActivity.class);
                    // NEW_TASK is needed when starting from a non-activity context; CLEAR_TASK
                    // starts it in a fresh task.
                    aodIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ScreenStateManager.this.context.startActivity(aodIntent);
                } else {
                    // Clearing the flag means AOD_SHOWN skips exactly one screen-off: with it set,
                    // no AOD is shown and it is reset, so the next screen-off is checked normally.
                    CurveHelper.putBoolean(prefs.sharedPreferences, "AOD_SHOWN", false);
                }
            }
        };

        userPresentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                overlayController.start();
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        (context.getApplicationContext()).registerReceiver(userPresentReceiver, intentFilter);
        intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        (context.getApplicationContext()).registerReceiver(screenOnReceiver, intentFilter);
        intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        (context.getApplicationContext()).registerReceiver(screenOffReceiver, intentFilter);
    }

    /**
     * Callback for a changed NotificationEvent.
     */
    public interface ItemChangeListener {
        void onItemChanged(NotificationEvent model);
    }

    /**
     * Callback for a dismissal.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
