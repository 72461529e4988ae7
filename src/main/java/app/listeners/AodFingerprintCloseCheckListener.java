/*
 * Writes the checked state of a compound button straight to the AOD_FINGERPRINT_CLOSE boolean
 * through CurveHelper.putBoolean and the settings activity's shared preferences, on every change,
 * whether it comes from the user or from code.
 */
package app.listeners;

import android.widget.CompoundButton;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodFingerprintCloseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AODSettingsActivity activity;

    public AodFingerprintCloseCheckListener(AODSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "AOD_FINGERPRINT_CLOSE", isChecked);
    }
}
