/*
 * Lets a sender switch the visualizer on or off by broadcast: the sender's "appName" extra is
 * saved as STATUS_CHANGE_SOURCE, the "status" extra becomes SHOW_VIZ, and the visualizer service
 * is started or stopped to match. Broadcasts without a non-empty appName are ignored.
 */
package com.pelmetec.muvizedge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.billing.AppUtils;

public class ChangeStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("MUVIZ_EDGE_PREF", Context.MODE_PRIVATE);
        if (intent != null && !AppUtils.isNullOrEmpty(intent.getStringExtra("appName"))) {
            String source = intent.getStringExtra("appName");
            boolean newStatus = intent.getBooleanExtra("status", false);

            // The source is committed in its own edit before SHOW_VIZ, so it is already stored by
            // the time the visibility flag changes.
            SharedPreferences.Editor sourceEditor = prefs.edit();
            sourceEditor.putString("STATUS_CHANGE_SOURCE", source);
            sourceEditor.commit();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SHOW_VIZ", newStatus);
            editor.commit();

            if (newStatus) {
                AppUtils.startVisualizerService(context);
            } else {
                AppUtils.stopVisualizerService(context);
            }
        }
    }
}
