/*
 * Lets the user choose which media apps act as sources. On each onStart, LoadSourcesTask first
 * prunes the stored MEDIA_APP_PKGS down to packages still returned as launchable and saves that
 * list back. It then drops launcher packages and this app's own package, builds entries pre-ticked
 * from SOURCE_PKGS and sorts them. onPause saves the ticked packages as SOURCE_PKGS, so any saved
 * source no longer shown in the list is dropped at that point. An empty list shows a message in
 * place of the list.
 */
package com.pelmetec.muvizedge.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import app.billing.AppUtils;
import app.listeners.BaseActivity;
import app.model.SortableEntry;
import app.home.ui.AppListAdapter;

import com.ranjeets.edgeanime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectSourceActivity extends BaseActivity {

    private final String logTag = getClass().getName();
    public AppListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_source);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Unlike app selection, every ticked package is saved as it is, with no all-or-none
            // rule; if none are ticked, an empty list is stored.
            List<SortableEntry> appList = adapter.apps;
            List<String> pinnedApps = new ArrayList<>();
            for (SortableEntry app : appList) {
                if (app.favorite) {
                    pinnedApps.add(app.label);
                }
            }
            prefs.putStringList("SOURCE_PKGS", pinnedApps);
        } else {
            finishActivity(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        new LoadSourcesTask().execute();
    }

    public class LoadSourcesTask extends AsyncTask<Void, Void, List<SortableEntry>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ContentLoadingProgressBar appLoadingBar = findViewById(R.id.loading_bar);
            appLoadingBar.show();
        }

        @Override
        public List<SortableEntry> doInBackground(Void... voids) {
            List<String> installedApps, mediaApps = prefs.getStringList("MEDIA_APP_PKGS");
            //Remove uninstalled apps
            installedApps = AppUtils.getLauncherPackages(getPackageManager());
            // The loop walks a copy because removing from the list a for-each is iterating would
            // throw ConcurrentModificationException.
            List<String> mediaAppsCopy = new ArrayList<>(mediaApps);
            for (String app : mediaAppsCopy) {
                if (!installedApps.contains(app)) {
                    mediaApps.remove(app);
                }
            }
            // Only the removal of uninstalled apps is saved; the launcher and own-package removals
            // that follow affect only what is shown.
            prefs.putStringList("MEDIA_APP_PKGS", mediaApps);
            List<SortableEntry> mediaAppEntries = new ArrayList<>();
            List<String> launcherApps = prefs.getStringList("LAUNCHER_PKGS");
            mediaApps.removeAll(launcherApps);
            //Don't allow this app itself to be a media source
            mediaApps.remove(appContext.getPackageName());
            List<String> selectedMediaApps = prefs.getStringList("SOURCE_PKGS");
            for (String pkg : mediaApps) {
                SortableEntry sortableEntry = new SortableEntry();
                sortableEntry.label = pkg;
                sortableEntry.sortKey = AppUtils.getAppLabel(appContext.getPackageManager(), pkg);
                // Entries are pre-ticked from the saved sources, so opening and leaving the screen
                // keeps the selection for every app still listed.
                if (selectedMediaApps.contains(pkg)) {
                    sortableEntry.favorite = true;
                }
                mediaAppEntries.add(sortableEntry);
            }
            // Sorted with SortableEntry's own ordering, using the display names set above.
            Collections.sort(mediaAppEntries);

            return mediaAppEntries;
        }

        @Override
        public void onPostExecute(List<SortableEntry> mediaAppEntries) {
            super.onPostExecute(mediaAppEntries);
            if (AppUtils.isEmptyCollection(mediaAppEntries)) {
                TextView noDataLt = findViewById(R.id.no_data_view);
                // The empty-state text is two messages separated by a blank line, followed by two
                // spaces and a trailing character.
                String requirement = getString(R.string.no_media_apps_msg)
                        .concat("\n\n")
                        .concat(getString(R.string.play_music_msg))
                        .concat("  \ud83c\udfb5");
                noDataLt.setText(requirement);
                noDataLt.setVisibility(View.VISIBLE);
            } else {
                ListView appListView = findViewById(R.id.apps_list);
                adapter = new AppListAdapter(mediaAppEntries, SelectSourceActivity.this);
                appListView.setAdapter(adapter);
                appListView.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden whether or not any media apps were found.
            ContentLoadingProgressBar appLoadingBar = findViewById(R.id.loading_bar);
            appLoadingBar.hide();
        }
    }
}
