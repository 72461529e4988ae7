/*
 * Turns seek bar progress into an AOD timeout, stores it under AOD_TIMEOUT and labels it with the
 * activity's getTimeoutLabel for the stored value.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodTimeoutSeekListener extends SeekBarListenerBase {
    public final AODSettingsActivity activity;
    public final TextView label;

    public AodTimeoutSeekListener(AODSettingsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Steps of 5 starting at 5: progress 0 gives 5, progress 3 gives 20.
        CurveHelper.putInt(activity.prefs.sharedPreferences, "AOD_TIMEOUT", (progress + 1) * 5);
        label.setText(activity.getTimeoutLabel(activity.prefs.sharedPreferences.getInt("AOD_TIMEOUT", 0)));
    }
}
