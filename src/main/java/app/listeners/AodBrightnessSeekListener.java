/*
 * Maps seek bar progress to a brightness percentage, stores it under AOD_BRIGHTNESS and shows the
 * stored value in the label.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodBrightnessSeekListener extends SeekBarListenerBase {
    public final AODSettingsActivity activity;
    public final TextView label;

    public AodBrightnessSeekListener(AODSettingsActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives 30 and progress 7 gives 100, so each step adds 10.
        CurveHelper.putInt(activity.prefs.sharedPreferences, "AOD_BRIGHTNESS", (progress + 3) * 10);
        label.setText(activity.prefs.sharedPreferences.getInt("AOD_BRIGHTNESS", 0) + "%");
    }
}
