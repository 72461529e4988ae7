/*
 * Stores the checked state under KEEP_SCREEN_ON and then sends action code 4 through
 * AppUtils.sendAction with the application context.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.billing.AppUtils;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

public class OverlayScreenOnCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettingsActivity activity;

    public OverlayScreenOnCheckListener(OverlaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "KEEP_SCREEN_ON", isChecked);
        // Sent after the write, so the preference already holds the new value when the action goes
        // out.
        AppUtils.sendAction(activity.appContext, 4);
    }
}
