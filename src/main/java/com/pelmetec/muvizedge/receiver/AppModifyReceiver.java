/*
 * Keeps the package lists saved in preferences in step with apps being installed or fully removed.
 * Updates of an already installed app arrive with EXTRA_REPLACING set and change nothing. A
 * removal drops the package from the SHOW_ON_PKGS, SOURCE_PKGS and MEDIA_APP_PKGS lists and clears
 * dependent flags. An install can add the new package to SHOW_ON_PKGS when the set of home
 * launchers changed. Both paths end by saving the current launcher list, so the next broadcast
 * compares against it.
 */
package com.pelmetec.muvizedge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.billing.AppUtils;
import app.billing.PrefsHolder;

import java.util.List;

public class AppModifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PrefsHolder prefs = new PrefsHolder(context);
            // Each list is read fresh on every broadcast, changed locally and written back, so the
            // preferences hold the only lasting state.
            List<String> launcherPackages = prefs.getStringList("LAUNCHER_PKGS");
            List<String> selectedPackages = prefs.getStringList("SHOW_ON_PKGS");
            List<String> sourcePackages = prefs.getStringList("SOURCE_PKGS");
            List<String> mediaPackages = prefs.getStringList("MEDIA_APP_PKGS");

            List<String> currentLauncherPackages = AppUtils.getHomeLauncherPackages(context);

            // A package broadcast carries a URI such as package:com.example.app, whose
            // scheme-specific part is the bare package name; an intent without data throws here
            // and the catch below ends the call with nothing saved.
            String packageName = intent.getData().getSchemeSpecificPart();

            // Do nothing if replacing happens
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
                    selectedPackages.remove(packageName);
                    sourcePackages.remove(packageName);
                    mediaPackages.remove(packageName);
                    prefs.putStringList("SHOW_ON_PKGS", selectedPackages);
                    prefs.putStringList("SOURCE_PKGS", sourcePackages);
                    prefs.putStringList("MEDIA_APP_PKGS", mediaPackages);
                    // Once the last selected app is gone, IS_APPS_SELECTED is reset so the stored
                    // flag never claims a selection that is empty.
                    if (selectedPackages.size() <= 0) {
                        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                        editor.putBoolean("IS_APPS_SELECTED", false);
                        editor.commit();
                    }
                    if ("com.perfectapps.muviz".equals(packageName)) {
                        SharedPreferences.Editor editor = prefs.sharedPreferences.edit();
                        editor.putBoolean("IS_UPDATE_NAVBAR_SHOWN", false);
                        editor.commit();
                    }
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    // A changed launcher count means the install added or changed a home app. For
                    // example, stored launchers [a] against current [a, b] give 1 ≠ 2, and if a
                    // was selected the new package is selected too. An empty stored list skips
                    // this, since there is no first launcher to compare.
                    if (launcherPackages.size() != currentLauncherPackages.size() && launcherPackages.size() > 0) {
                        String launcherPkg = launcherPackages.get(0);
                        if (selectedPackages.contains(launcherPkg)) {
                            selectedPackages.add(packageName);
                            prefs.putStringList("SHOW_ON_PKGS", selectedPackages);
                        }
                    }
                }
                // Runs after either branch, so the stored launcher list always matches the
                // system's after any install or removal that is not a replacement.
                prefs.putStringList("LAUNCHER_PKGS", currentLauncherPackages);
            }
        } catch (Exception e) {
        }
    }
}
