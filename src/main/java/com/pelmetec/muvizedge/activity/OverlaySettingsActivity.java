/*
 * Settings screen for the overlay, made of switch rows for dim background, keep screen on, hide on
 * fullscreen and hide on landscape, plus a row for picking visible apps. onStart reads each row's
 * saved state from preferences and attaches listeners from app.listeners that handle later
 * changes, so the values refresh each time the screen comes back into view. The visible-apps row
 * depends on usage access: with it, the saved selection is shown as a label of app names. Without
 * it, the saved selection is cleared and a warning text is shown. A result for request code 1
 * opens SelectAppsActivity once usage access has been granted.
 */
package com.pelmetec.muvizedge.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import common.util.CurveHelper;
import app.billing.AppUtils;
import app.listeners.BaseActivity;
import app.listeners.DimBgClickListener;
import app.listeners.DimBgSwitchListener;
import app.listeners.OverlayExtraSwitchClickListener;
import app.listeners.OverlayFullscreenCheckListener;
import app.listeners.OverlayLandscapeCheckListener;
import app.listeners.OverlayScreenOnCheckListener;
import app.listeners.OverlaySwitchClickListener;
import app.listeners.OverlayToggleClickListener;
import app.listeners.OverlayUsageAccessClickListener;

import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.List;

public class OverlaySettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_settings);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Dim Background
        ViewGroup dimBgLt = findViewById(R.id.dim_bg_lt);
        SwitchCompat dimBgSwitch = findViewById(R.id.dim_bg_switch);
        TextView subText = findViewById(R.id.dim_bg_subtext);
        // Example: DIM_PERCENT of 40 gives "40%". Every key read here defaults to zero or false
        // when it has never been written.
        String dimPercent = String.valueOf(prefs.sharedPreferences.getInt("DIM_PERCENT", 0)).concat("%");
        // Stored in milliseconds and shown in whole seconds; integer division truncates, so 5500
        // ms shows as 5.
        String dimSeconds = String.valueOf(prefs.sharedPreferences.getLong("DIM_BG_IN_MS", 0L) / 1000L);
        subText.setText(String.format(getString(R.string.dim_bg_sub_label), dimPercent, dimSeconds));
        // The summary line is shown only while dimming is on; the switch listener gets the same
        // view so it can change that visibility when toggled.
        if (prefs.sharedPreferences.getBoolean("IS_DIM_BG", false)) {
            subText.setVisibility(View.VISIBLE);
        } else {
            subText.setVisibility(View.GONE);
        }
        dimBgSwitch.setChecked(prefs.sharedPreferences.getBoolean("IS_DIM_BG", false));
        dimBgSwitch.setOnCheckedChangeListener(new DimBgSwitchListener(this, subText));
        // Tapping anywhere on the row is handed to a listener that holds the switch, so the whole
        // row acts on the switch.
        dimBgLt.setOnClickListener(new DimBgClickListener(this, dimBgSwitch));

        //Keep screen on
        ViewGroup screenOnLt = findViewById(R.id.screen_on_lt);
        SwitchCompat screenOnSwitch = findViewById(R.id.screen_on_switch);
        screenOnSwitch.setChecked(prefs.sharedPreferences.getBoolean("KEEP_SCREEN_ON", false));
        screenOnSwitch.setOnCheckedChangeListener(new OverlayScreenOnCheckListener(this));
        screenOnLt.setOnClickListener(new OverlaySwitchClickListener(this, screenOnSwitch));

        //Hide on fullscreen, not offered from Android 11 on
        ViewGroup hideOnFsLt = findViewById(R.id.hide_on_fs_lt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hideOnFsLt.setVisibility(View.GONE);
        } else {
            // The switch is looked up and wired only when the row is shown, below API 30.
            SwitchCompat hideOnFsSwitch = findViewById(R.id.hide_on_fs_switch);
            hideOnFsSwitch.setChecked(prefs.sharedPreferences.getBoolean("HIDE_ON_FULLSCREEN", false));
            hideOnFsSwitch.setOnCheckedChangeListener(new OverlayFullscreenCheckListener(this));
            hideOnFsLt.setOnClickListener(new OverlayToggleClickListener(this, hideOnFsSwitch));
        }

        //Hide on landscape
        ViewGroup hideOnLandscapeLt = findViewById(R.id.hide_on_ls_lt);
        SwitchCompat hideOnLandscapeSwitch = findViewById(R.id.hide_on_ls_switch);
        hideOnLandscapeSwitch.setChecked(prefs.sharedPreferences.getBoolean("HIDE_ON_LANDSCAPE", false));
        hideOnLandscapeSwitch.setOnCheckedChangeListener(new OverlayLandscapeCheckListener(this));
        hideOnLandscapeLt.setOnClickListener(new OverlayExtraSwitchClickListener(this, hideOnLandscapeSwitch));

        //Visible apps
        ViewGroup selectAppsLt = findViewById(R.id.select_apps_lt);
        TextView selectAppsSubText = findViewById(R.id.select_apps_subtext);
        // The label and the warning depend only on whether usage access is granted at this moment,
        // checked again on every onStart.
        if (AppUtils.hasUsageAccess(appContext)) {
            List<String> selectedPackages = prefs.getStringList("SHOW_ON_PKGS");
            List<String> launcherPackages = prefs.getStringList("LAUNCHER_PKGS");
            // removeAll returns true only if at least one launcher package was selected; all
            // launchers then show as one placeholder entry. Example: selected [launcherA,
            // musicApp] and launchers [launcherA, launcherB] give [musicApp, placeholder].
            if (selectedPackages.removeAll(launcherPackages)) {
                selectedPackages.add("com.perfectapps._launcheridentifier");
            }
            String appNames = AppUtils.buildAppNamesLabel(selectedPackages, getString(R.string.visible_apps_sub_label), getPackageManager());
            selectAppsSubText.setText(appNames);
            selectAppsSubText.setTextColor(ContextCompat.getColor(appContext, R.color.liteGray));
        } else {
            // Without usage access, the selection flag is set to false and an empty package list
            // is stored, so any earlier selection is dropped.
            CurveHelper.putBoolean(prefs.sharedPreferences, "IS_APPS_SELECTED", false);
            List<String> selectedPackages = new ArrayList<>();
            prefs.putStringList("SHOW_ON_PKGS", selectedPackages);
            selectAppsSubText.setText(R.string.usage_access_label);
            selectAppsSubText.setTextColor(ContextCompat.getColor(appContext, R.color.warning));
        }
        // Attached in both branches, so the row stays tappable whether or not access is granted.
        selectAppsLt.setOnClickListener(new OverlayUsageAccessClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result for request code 1 arrives and usage access is now granted, the
        // app-selection screen opens directly. Without access, nothing happens here, and the next
        // onStart shows the warning again.
        if (requestCode == 1) {
            if (AppUtils.hasUsageAccess(appContext)) {
                startActivity(new Intent(appContext, SelectAppsActivity.class));
            }
        }
    }
}
