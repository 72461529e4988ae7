/*
 * Base fragment for screens showing a clock and battery status. onCreateView inflates the given
 * layout, sets the context and prefs and starts a Poller whose tick refreshes calendar before
 * calling onClockTick. The battery receiver turns ACTION_BATTERY_CHANGED into a charging flag and
 * a percent text passed to onBatteryStatus; subclasses register it through refreshBatteryReceiver,
 * which only registers once onCreateView has set context. onDestroyView stops the poller and
 * unregisters the receiver, and subclasses supply settings, a source name and overlay state and
 * override the empty hooks.
 */
package app.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.billing.Poller;
import app.billing.PrefsHolder;
import app.model.EntryStore;
import app.model.NotificationEvent;
import app.model.PropertyMap;

import common.util.CurveHelper;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base fragment that inflates its layout and reports battery status changes to subclasses.
 */
public abstract class BaseBatteryFragment extends Fragment {

    private final String TAG = getClass().getName();
    public final Handler handler = new Handler();
    public final Poller scheduler;

    public final Calendar calendar = Calendar.getInstance();
    /**
     * Insertion-ordered; cacheItem moves a replaced key to the end.
     */
    public final Map<String, NotificationEvent> itemsByKey = new LinkedHashMap<>();
    public PrefsHolder prefs;
    public Context context;
    public View rootView;
    public int layoutId;

    public boolean charging;
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                                    || status == BatteryManager.BATTERY_STATUS_FULL);
            // Integer percent, truncated: level 45 of scale 100 gives "45%", level 2 of scale 3
            // gives 66.66, so "66%".
            String percent = (int) ((float) (level * 100) / scale) + "%";
            if (isCharging) {
                // A full level while charging or full reads Charged, otherwise Charging, joined
                // with a middle dot.
                percent = (level == scale)
                        ? CurveHelper.newBuilder(percent).append("  \u00B7  Charged").toString()
                        : CurveHelper.newBuilder(percent).append("  \u00B7  Charging").toString();
            }
            // Stored before the hook so onBatteryStatus overrides can read the field.
            charging = isCharging;
            onBatteryStatus(isCharging, percent);
        }
    };

    public BaseBatteryFragment(PropertyMap settings, int layoutId) {
        // create the scheduler
        scheduler = new Poller(new Poller.Callback() {
            // The calendar is updated before onClockTick, so overrides read the current time.
            @Override
            public void onTick() {
                // keep the clock current
                calendar.setTimeInMillis(System.currentTimeMillis());
                onClockTick();
            }
        });

        // fall back to the subclass settings
        if (settings == null) {
            settings = getSettings();
        }

        // initialize layout specified
        this.layoutId = layoutId;
    }

    /**
     * Unregistering first means repeated calls leave a single registration; the sticky battery
     * broadcast is delivered as soon as it registers, giving the current status at once.
     * onBatteryReceiverAttached runs even when context is still null.
     */
    public void refreshBatteryReceiver() {
        if (context != null) {
            try {
                // remove if already registered
                context.unregisterReceiver(batteryReceiver);
            } catch (Exception ignored) {
            }
            // register battery status receiver
            context.registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        onBatteryReceiverAttached();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the UI widget layout for this fragment
        rootView = inflater.inflate(layoutId, container, false);

        // context for receivers
        context = getContext();

        // init prefs
        prefs = new PrefsHolder(context);

        // start the scheduler's periodic task
        scheduler.running = true;
        // running is set before the first run, which happens immediately rather than after a
        // delay.
        scheduler.task.run();

        // return inflated rootView
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop the scheduler
        scheduler.running = false;
        // Drops any tick still queued so onClockTick does not run after the view is gone.
        scheduler.handler.removeCallbacks(scheduler.task);
        // The battery updates go with the view; a new view registers them again.
        try {
            context.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * remove before put moves a replaced key to the end of the insertion order; put alone would
     * keep its old position.
     */
    public void cacheItem(NotificationEvent model) {
        // overwrite older item
        itemsByKey.remove(model.key);
        itemsByKey.put(model.key, model);
    }

    /**
     * Empty hooks below for subclasses to override as needed.
     */
    public void onScreenTap() {
    }

    public void onClockTick() {
    }

    public void onBackPressed() {
    }

    public void onBatteryReceiverAttached() {
    }

    public void onPreferencesChanged() {
    }

    public void onBatteryStatus(boolean isCharging, String status) {

    }

    /**
     * Subclass settings, used by the constructor when none are passed in.
     */
    public abstract PropertyMap getSettings();

    public abstract String getSourceName();

    public abstract EntryStore getOverlayState();
}
