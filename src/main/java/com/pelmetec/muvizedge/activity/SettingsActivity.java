/*
 * Builds the settings screen. Each time the activity starts, onStart reads the shared preferences
 * held in the inherited prefs, sets every switch and subtitle to the stored values, and attaches
 * listener objects that handle toggles and row taps. syncVisualizer derives SHOW_VIZ from the two
 * display-mode flags and starts or stops the visualizer service to match, so it belongs after any
 * change to either flag. The only-media-apps row is built by refreshOnlyMediaApps. onStart calls
 * it, and onActivityResult calls it again when the user returns from the notification-access
 * request sent with code 1.
 */
package com.pelmetec.muvizedge.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.billing.AppUtils;
import app.billing.ServiceController;
import app.listeners.AodEntryClickListener;
import app.listeners.AodOverlaySwitchListener;
import app.listeners.BaseActivity;
import app.listeners.OverlaySwitchListener;
import app.listeners.PowerSaveSwitchListener;
import app.listeners.RandomToggleListener;
import app.listeners.SettingsOpenIntentListener;
import app.listeners.SettingsSwitchClickListener;
import app.listeners.RandomModeRowClickListener;
import app.listeners.SwitchToggleClickListener;
import app.listeners.UrlOpenListener;

import common.util.CurveHelper;

import com.ranjeets.edgeanime.R;

import java.util.List;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. Views are looked up and bound in onStart, so the bindings
        // are redone with current preference values every time the activity becomes visible again.
        setContentView(R.layout.activity_settings);
    }

    /**
     * SHOW_VIZ becomes true when at least one of SHOW_OVERLAY or SHOW_AOD is true, e.g. overlay
     * off and AOD on gives true. Only both off gives false, which stops the service.
     */
    public static void syncVisualizer(SettingsActivity activity) {
        SharedPreferences.Editor editor;
        if (!activity.prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false)
                && !activity.prefs.sharedPreferences.getBoolean("SHOW_AOD", false)) {
            editor = activity.prefs.sharedPreferences.edit();
            editor.putBoolean("SHOW_VIZ", false);
        } else {
            editor = activity.prefs.sharedPreferences.edit();
            editor.putBoolean("SHOW_VIZ", true);
        }
        // commit is synchronous, so the read just below already sees the SHOW_VIZ value written
        // above.
        editor.commit();
        if (activity.prefs.sharedPreferences.getBoolean("SHOW_VIZ", false)) {
            AppUtils.startVisualizerService(activity.appContext);
            // The shared ServiceController instance is refreshed only on the enabled path, right
            // after the service start is requested.
            ServiceController.getInstance(activity.appContext).refresh();
        } else {
            AppUtils.stopVisualizerService(activity.appContext);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup the Enable AOD button
        ViewGroup aodLt = findViewById(R.id.aod_lt);
        SwitchCompat aodSwitch = findViewById(R.id.aod_switch);
        TextView aodsubtextTv = findViewById(R.id.aod_subtext);
        // The subtitle and the checked state are both restored from SHOW_AOD before the new
        // listener is attached.
        aodsubtextTv.setText(getString(
                prefs.sharedPreferences.getBoolean("SHOW_AOD", false) ? R.string.mode_on_sub_label : R.string.aod_desc_sub_label));
        aodSwitch.setChecked(prefs.sharedPreferences.getBoolean("SHOW_AOD", false));
        aodSwitch.setOnCheckedChangeListener(new AodOverlaySwitchListener(this, aodsubtextTv));
        // A tap anywhere on the row goes through AodEntryClickListener, which is handed the
        // switch.
        aodLt.setOnClickListener(new AodEntryClickListener(this, aodSwitch));
        // ------------------

        // Setup the Overlay On Edge button
        ViewGroup overlayLt = findViewById(R.id.overlay_lt);
        SwitchCompat overlaySwitch = findViewById(R.id.overlay_switch);
        TextView overlaysubtextTv = findViewById(R.id.overlay_subtext);
        if (prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false)) {
            overlaysubtextTv.setText(getString(R.string.mode_on_sub_label));
            // Each start re-sends the overlay state through AppUtils.sendAction, with action 6
            // when the overlay is on and 7 when it is off.
            AppUtils.sendAction(appContext, 6);
        } else {
            overlaysubtextTv.setText(getString(R.string.overlay_desc_sub_label));
            AppUtils.sendAction(appContext, 7);
        }
        overlaySwitch.setChecked(prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false));
        overlaySwitch.setOnCheckedChangeListener(new OverlaySwitchListener(this, overlaysubtextTv));
        overlayLt.setOnClickListener(new SettingsSwitchClickListener(this, overlaySwitch));
        // ------------------

        // Setup the only media apps button
        refreshOnlyMediaApps();
        // ------------------

        // Setup the turn off random mode button
        ViewGroup randomLt = findViewById(R.id.random_mode_lt);
        SwitchCompat randomSwitch = findViewById(R.id.random_mode_switch);
        TextView randomSubtext = findViewById(R.id.random_mode_subtext);
        // The stored flag is inverted. TURN_OFF_RANDOM false, the default, shows the switch as on,
        // and the subtitle is visible only while the switch is on.
        randomSwitch.setChecked(!prefs.sharedPreferences.getBoolean("TURN_OFF_RANDOM", false));
        if (randomSwitch.isChecked()) {
            randomSubtext.setVisibility(View.VISIBLE);
        } else {
            randomSubtext.setVisibility(View.GONE);
        }
        randomSwitch.setOnCheckedChangeListener(new RandomToggleListener(this, randomSubtext));
        randomLt.setOnClickListener(new RandomModeRowClickListener(this, randomSwitch));
        // ------------------

        // Setup the power save button
        ViewGroup powerSaverLt = findViewById(R.id.hide_on_power_save_lt);
        SwitchCompat powerSaverSwitch = findViewById(R.id.hide_on_power_save_switch);
        powerSaverSwitch.setChecked(prefs.sharedPreferences.getBoolean("HIDE_ON_POWER_SAVE", false));
        powerSaverSwitch.setOnCheckedChangeListener(new PowerSaveSwitchListener(this));
        // The power-save row has no subtitle. A tap on the row goes to SwitchToggleClickListener
        // with the switch.
        powerSaverLt.setOnClickListener(new SwitchToggleClickListener(this, powerSaverSwitch));
        // ------------------

        // Setup the Auto Start button
        ViewGroup autoStartLt = findViewById(R.id.auto_start_lt);
        // Builds an explicit intent to a maker-specific auto-start settings screen. It is chosen
        // by Build.MANUFACTURER, compared case-insensitively, and five makers are mapped. Any
        // other maker leaves the intent without a component.
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // The row is shown only if at least one activity on this device resolves for the
            // intent, so a tap never points at a missing screen.
            List<?> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                autoStartLt.setVisibility(View.VISIBLE);
                autoStartLt.setOnClickListener(new SettingsOpenIntentListener(this, intent));
            } else {
                autoStartLt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while building or resolving the intent hides the row, so it is never
            // left visible without a click listener.
            autoStartLt.setVisibility(View.GONE);
        }
        // ---------------------

        String translationUrl = AppUtils.getTranslationUrl(appContext);
        // Setup the translation button
        ViewGroup translationLt = findViewById(R.id.translation_lt);
        // The translation row starts as GONE and becomes visible, with a tap that opens the link,
        // only when AppUtils returns a non-empty URL.
        int visibility = View.GONE;
        if (!AppUtils.isNullOrEmpty(translationUrl)) {
            translationLt.setOnClickListener(new UrlOpenListener(this, translationUrl));
            visibility = View.VISIBLE;
        }
        translationLt.setVisibility(visibility);
        // ------------------

        // Setup the app name and version label
        TextView appNameTv = findViewById(R.id.app_name_tv);
        // The label is the app name, a space and the version string.
        String appLabel = getString(R.string.app_name).concat(" ").concat("1.3.1.1");
        // An asterisk is appended through CurveHelper.append when AppUtils does not report the app
        // as installed from the store.
        if (!AppUtils.isInstalledFromPlayStore(appContext)) {
            appLabel = CurveHelper.append(appLabel, "*");
        }
        appNameTv.setText(appLabel);
        // ------------------
    }

    /**
     * Each of these three handlers takes a View, the form Android requires for click handlers
     * named in a layout's onClick attribute. The argument is not used.
     */
    public void openDefineOutline(View view) {
        startActivity(new Intent(appContext, DefineScreenActivity.class));
    }

    public void checkForUpdate(View view) {
        AppUtils.openPlayStore(appContext.getPackageName(), appContext);
    }

    public void contactSupport(View view) {
        AppUtils.sendFeedbackEmail(appContext);
    }

    /**
     * Rebuilds the only-media-apps row on each call and replaces both listeners. With notification
     * access, the subtitle lists the chosen source packages and shows only while
     * IS_ONLY_MEDIA_APPS is on. Without access, the flag is forced off and the subtitle becomes a
     * warning-coloured prompt that stays visible.
     */
    public final void refreshOnlyMediaApps() {
        ViewGroup onlyMediaAppsLt = findViewById(R.id.only_media_apps_lt);
        SwitchCompat onlyMediaAppsSwitch = findViewById(R.id.only_media_apps_switch);
        TextView subTextTv = findViewById(R.id.only_media_apps_subtext);
        // The subtitle is visible by default, and only the granted-access branch may hide it
        // again.
        subTextTv.setVisibility(View.VISIBLE);
        if (AppUtils.isNotificationListenerEnabled(appContext)) {
            // Show the list of only media apps
            String subTextLabel = AppUtils.buildAppNamesLabel(
                    prefs.getStringList("SOURCE_PKGS"),
                    getString(R.string.only_media_apps_sub_label),
                    getPackageManager()
            );
            subTextTv.setText(subTextLabel);
            subTextTv.setTextColor(ContextCompat.getColor(appContext, R.color.liteGray));
            if (!prefs.sharedPreferences.getBoolean("IS_ONLY_MEDIA_APPS", false)) {
                subTextTv.setVisibility(View.GONE);
            }
        } else {
            // Showing link to enable the right to read notifications
            // and automatically disable it
            SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
            // The option cannot stay on without notification access, so the flag is cleared and
            // committed before the switch reads it below.
            editor.putBoolean("IS_ONLY_MEDIA_APPS", false);
            editor.commit();
            subTextTv.setText(R.string.notification_access_label);
            subTextTv.setTextColor(ContextCompat.getColor(appContext, R.color.warning));
        }

        onlyMediaAppsSwitch.setChecked(prefs.sharedPreferences.getBoolean("IS_ONLY_MEDIA_APPS", false));
        onlyMediaAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
                // Access is checked again at toggle time rather than reusing the result from the
                // refresh above.
                if (AppUtils.isNotificationListenerEnabled(appContext)) {
                    CurveHelper.putBoolean(prefs.sharedPreferences, "IS_ONLY_MEDIA_APPS", isChecked);
                    if (isChecked) {
                        subTextTv.setVisibility(View.VISIBLE);
                    } else {
                        subTextTv.setVisibility(View.GONE);
                    }
                } else {
                    // Without access the switch goes back off, and the access request is launched
                    // with request code 1. onActivityResult matches that code to turn the option
                    // on once access is granted.
                    switchView.setChecked(false);
                    AppUtils.requestNotificationAccess(SettingsActivity.this, 1);
                }
            }
        });
        // A row tap on a switch that is on opens SelectSourceActivity to pick apps. On a switch
        // that is off, it only turns the switch on, which runs the checked-change listener and its
        // access check.
        onlyMediaAppsLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the switch is on
                if (onlyMediaAppsSwitch.isChecked()) {
                    // Open the select only media apps page
                    startActivity(new Intent(appContext, SelectSourceActivity.class));
                } else {
                    // Turn on the toggle
                    onlyMediaAppsSwitch.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to requestNotificationAccess. If access is still
        // missing on return, nothing changes and the switch stays off.
        if (requestCode == 1) {
            if (AppUtils.isNotificationListenerEnabled(appContext)) {
                SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                editor.putBoolean("IS_ONLY_MEDIA_APPS", true);
                editor.commit();
                // The flag is committed before the refresh so the rebuilt switch and subtitle show
                // the option as on.
                refreshOnlyMediaApps();
            }
        }
    }
}
