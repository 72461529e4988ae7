/*
 * Reports when the app as a whole comes to the foreground and when it leaves, by watching the
 * start and stop callbacks of every activity and sending action 3 through AppUtils with true or
 * false. Activities on the exclusion list are ignored, so moving into or out of them never counts
 * as a start or a stop. The two name fields are shared state between the callbacks: a start is
 * sent only when both are null, and a stop only when the stopped activity is the last one started.
 * Destroying the home activity also sends the stop value.
 */
package com.pelmetec.muvizedge.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.billing.AppUtils;

import com.google.android.gms.ads.AdActivity;

import java.util.ArrayList;
import java.util.List;

public class MuvizEdgeApp extends Application {

    /**
     * Used as the log tag; holds the simple class name.
     */
    public final String logTag = getClass().getSimpleName();
    public final String homeActivityName = HomeActivity.class.getName();
    /**
     * Fully qualified names of activities whose start and stop are ignored; filled once in
     * onCreate before the callbacks are registered.
     */
    public final List<String> excludedActivityNames = new ArrayList<>();
    public Context appContext;
    /**
     * Name of the most recently started non-excluded activity, or null when the app is treated as
     * stopped.
     */
    public String currentActivityName;
    /**
     * Name of the last stopped non-excluded activity; it can stay set after a stop that did not
     * end the app.
     */
    public String stoppedActivityName;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        excludedActivityNames.add(DesignsActivity.class.getName());
        excludedActivityNames.add(EditActivity.class.getName());
        excludedActivityNames.add(ColorBuyActivity.class.getName());
        excludedActivityNames.add(AdActivity.class.getName());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                //NA
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                boolean isExcluded = excludedActivityNames.contains(activity.getClass().getName());
                if (!isExcluded) {
                    // Both are null only before the first start or right after a detected stop.
                    // Example: HomeActivity starts, so both are null and true is sent. The user
                    // then opens a non-excluded settings screen: its start sees current set to
                    // Home, so nothing is sent and current becomes the settings screen.
                    if (stoppedActivityName == null && currentActivityName == null) {
                        AppUtils.sendActionWithData(appContext, 3, true, null);
                        Log.d(logTag, "App Start");
                    }
                    currentActivityName = activity.getClass().getName();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                //NA
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                //NA
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                boolean isExcluded = excludedActivityNames.contains(activity.getClass().getName());
                if (!isExcluded) {
                    stoppedActivityName = activity.getClass().getName();
                    // Continuing the example, Home's stop sets stopped to Home, which does not
                    // match the settings screen, so nothing is sent. When the settings screen
                    // itself stops, the names match, both fields reset and false is sent.
                    if (stoppedActivityName.equals(currentActivityName)) {
                        currentActivityName = null;
                        stoppedActivityName = null;
                        AppUtils.sendActionWithData(appContext, 3, false, null);
                        Log.d(logTag, "App Stop");
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                //NA
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Runs for any activity, excluded or not, but sends the stop value only for
                // HomeActivity; the tracking fields are left unchanged.
                if (homeActivityName.equals(activity.getClass().getName())) {
                    AppUtils.sendActionWithData(appContext, 3, false, null);
                    Log.d(logTag, "App Destroy");
                }
            }
        });
    }
}
