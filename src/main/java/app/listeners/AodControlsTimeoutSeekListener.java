/*
 * Converts seek bar progress into a controls timeout value, stores it under AOD_CONTROLS_TIMEOUT
 * and shows it through the activity's getControlsTimeoutLabel.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodControlsTimeoutSeekListener extends SeekBarListenerBase {
    public final AODSettingsActivity activity;
    public final TextView label;

    public AodControlsTimeoutSeekListener(AODSettingsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is offset by one so the lowest step is 10, not 0; progress 5 gives 60.
        CurveHelper.putInt(activity.prefs.sharedPreferences, "AOD_CONTROLS_TIMEOUT", (progress + 1) * 10);
        label.setText(activity.getControlsTimeoutLabel(activity.prefs.sharedPreferences.getInt("AOD_CONTROLS_TIMEOUT", 0)));
    }
}
