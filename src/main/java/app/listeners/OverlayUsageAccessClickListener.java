/*
 * Sends the user to app selection when usage access is already granted, and otherwise toward the
 * system usage access settings. Without access, a CountdownDialog first shows the HTML-formatted
 * usage_access_msg with 4000 passed as its countdown value; only in its completion callback is the
 * settings intent resolved and started for a result with request code 1, with a toast when no
 * settings screen is found or launching fails.
 */
package app.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import app.billing.AppUtils;
import app.dialog.CountdownDialog;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;
import com.pelmetec.muvizedge.activity.SelectAppsActivity;

public class OverlayUsageAccessClickListener implements View.OnClickListener {
    public final OverlaySettingsActivity activity;

    public OverlayUsageAccessClickListener(OverlaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.hasUsageAccess(activity.appContext))
            activity.startActivity(new Intent(activity.appContext, SelectAppsActivity.class));
        else
            new CountdownDialog(activity)
                    .showCountdown(Html.fromHtml(activity.getString(R.string.usage_access_msg)),
                            4000, new CountdownDialog.CompletionCallback() {
                                @Override
                                public void onComplete() {
                                    try {
                                        // queryIntentActivities with MATCH_DEFAULT_ONLY lists the
                                        // activities that can handle the usage access action; an
                                        // empty list means there is nothing to open.
                                        if (!AppUtils.isEmptyCollection(activity.appContext.getPackageManager()
                                                .queryIntentActivities(new Intent("android.settings.USAGE_ACCESS_SETTINGS"),
                                                        PackageManager.MATCH_DEFAULT_ONLY)))
                                            activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 1);
                                        else
                                            Toast.makeText(activity.appContext, R.string.no_settings_msg, Toast.LENGTH_LONG)
                                                    .show();
                                    } catch (Exception e) {
                                        // Any exception from the lookup or the launch ends in the
                                        // same no_settings_msg toast as an empty lookup.
                                        Toast.makeText(activity.appContext, R.string.no_settings_msg, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
    }
}
