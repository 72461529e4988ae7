/*
 * Lets the user tick which launchable apps the overlay shows on. On each onStart, LoadAppsTask
 * builds the list off the main thread from installed apps and the saved SHOW_ON_PKGS selection,
 * then sets up the adapter. All launcher packages are folded into one "Homescreen" entry kept at
 * the top, and that entry expands back into every LAUNCHER_PKGS package when the selection is
 * saved in onPause. Ticking none or every entry is stored as an empty list with IS_APPS_SELECTED
 * set to false.
 */
package com.pelmetec.muvizedge.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.core.widget.ContentLoadingProgressBar;

import common.util.CurveHelper;
import app.billing.AppUtils;
import app.listeners.BaseActivity;
import app.listeners.SelectAppsSelectAllListener;
import app.model.SortableEntry;
import app.home.ui.AppListAdapter;

import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAppsActivity extends BaseActivity {

    private final String logTag = getClass().getName();
    public AppListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            int selectedAppCount = 0;
            List<SortableEntry> appList = adapter.apps;
            List<String> pinnedApps = new ArrayList<>();
            for (SortableEntry app : appList) {
                if (app.favorite) {
                    // The launcher placeholder entry stands for all launchers, so ticking it saves
                    // every stored launcher package instead of the placeholder name.
                    if ("com.perfectapps._launcheridentifier".equals(app.label)) {
                        pinnedApps.addAll(prefs.getStringList("LAUNCHER_PKGS"));
                    } else {
                        pinnedApps.add(app.label);
                    }
                    // This counts entries rather than saved packages, because one ticked
                    // placeholder can add several packages.
                    selectedAppCount++;
                }
            }
            // Example: 10 entries with 3 ticked gives true, and the ticked packages are saved.
            // With all 10 ticked, or none, it is false and an empty list is saved, which is why
            // entries are counted and not the expanded package list.
            boolean isAppsSelected = !AppUtils.isEmptyCollection(pinnedApps) && appList.size() != selectedAppCount;
            CurveHelper.putBoolean(prefs.sharedPreferences, "IS_APPS_SELECTED", isAppsSelected);
            if (!isAppsSelected) {
                pinnedApps = new ArrayList<>();
            }
            prefs.putStringList("SHOW_ON_PKGS", pinnedApps);
        } else {
            finishActivity(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so the list is rebuilt from current installed apps and the saved
        // selection each time the screen returns.
        new LoadAppsTask().execute();
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, List<SortableEntry>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ContentLoadingProgressBar appLoadingBar = findViewById(R.id.loading_bar);
            appLoadingBar.show();
        }

        @Override
        public List<SortableEntry> doInBackground(Void... voids) {
            List<String> installedAppPackages = AppUtils.getLauncherPackages(appContext.getPackageManager());
            List<SortableEntry> installedApps = new ArrayList<>();
            List<String> selectedApps = prefs.getStringList("SHOW_ON_PKGS");
            boolean isFavorite = false;
            List<String> launcherPkgList = prefs.getStringList("LAUNCHER_PKGS");
            // The home entry is ticked if any launcher package is in the selection. Every launcher
            // is removed from the app list so it appears only through that single entry.
            for (String homeApp : launcherPkgList) {
                if (selectedApps.contains(homeApp)) {
                    isFavorite = true;
                }
                installedAppPackages.remove(homeApp);
            }

            for (String pkg : installedAppPackages) {
                SortableEntry sortableEntry = new SortableEntry();
                // label holds the package name, which is what gets saved, while sortKey holds the
                // app's display name used for ordering.
                sortableEntry.label = pkg;
                sortableEntry.sortKey = AppUtils.getAppLabel(appContext.getPackageManager(), pkg);
                if (selectedApps.contains(pkg)) {
                    sortableEntry.favorite = true;
                }
                installedApps.add(sortableEntry);
            }
            Collections.sort(installedApps);

            //Add a single home screen entry standing for all launchers
            SortableEntry homeScrn = new SortableEntry();
            homeScrn.label = "com.perfectapps._launcheridentifier";
            homeScrn.sortKey = "Homescreen";
            homeScrn.favorite = isFavorite;
            // Inserted at index 0 after sorting, so the home entry stays first whatever its name.
            installedApps.add(0, homeScrn);
            return installedApps;
        }

        @Override
        public void onPostExecute(List<SortableEntry> installedApps) {
            super.onPostExecute(installedApps);
            if (AppUtils.isEmptyCollection(installedApps)) {
                View noDataLt = findViewById(R.id.no_data_view);
                noDataLt.setVisibility(View.VISIBLE);
            } else {
                ListView appListView = findViewById(R.id.apps_list);
                adapter = new AppListAdapter(installedApps, SelectAppsActivity.this);
                appListView.setAdapter(adapter);
                CheckBox allCBox = findViewById(R.id.all_checkbox);
                // The all-items checkbox is wired and shown only once an adapter exists.
                allCBox.setOnCheckedChangeListener(new SelectAppsSelectAllListener(SelectAppsActivity.this));
                allCBox.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden in both branches.
            ContentLoadingProgressBar appLoadingBar = findViewById(R.id.loading_bar);
            appLoadingBar.hide();
        }
    }
}
