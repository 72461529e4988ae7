/*
 * Records the overlay choice under SHOW_OVERLAY, derives SHOW_VIZ from it and SHOW_AOD, then sends
 * action 6 when checked or 7 when unchecked and calls AppUtils.logModeSelection.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.billing.AppUtils;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.PermissionActivity;

public class PermissionOverlayCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final PermissionActivity activity;

    public PermissionOverlayCheckListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "SHOW_OVERLAY", isChecked);
        // Reads SHOW_OVERLAY back after the write; the expression reduces to SHOW_OVERLAY or
        // SHOW_AOD, so with overlay off and AOD on SHOW_VIZ is true, and with both off it is
        // false.
        CurveHelper.putBoolean(activity.prefs.sharedPreferences,
                "SHOW_VIZ",
                !((!activity.prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false)
                        && !activity.prefs.sharedPreferences.getBoolean("SHOW_AOD", false))
                        || (!activity.prefs.sharedPreferences.getBoolean("SHOW_OVERLAY", false)
                        && !activity.prefs.sharedPreferences.getBoolean("SHOW_AOD", false))));
        AppUtils.sendAction(isChecked ? activity.appContext : activity.appContext, isChecked ? 6 : 7);
        AppUtils.logModeSelection(activity.appContext);
    }
}
