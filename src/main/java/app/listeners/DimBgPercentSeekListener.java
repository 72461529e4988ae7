/*
 * Converts seek bar progress into a dim percentage, stores it under DIM_PERCENT and shows the
 * stored value with a percent sign in the label.
 */
package app.listeners;

import android.widget.SeekBar;
import android.widget.TextView;

import app.billing.SeekBarListenerBase;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.DimBgActivity;

public class DimBgPercentSeekListener extends SeekBarListenerBase {
    public final DimBgActivity activity;
    public final TextView label;

    public DimBgPercentSeekListener(DimBgActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Starts at 40: progress 0 gives 40 and progress 6 gives 100.
        CurveHelper.putInt(activity.prefs.sharedPreferences, "DIM_PERCENT", (progress + 4) * 10);
        label.setText(activity.prefs.sharedPreferences.getInt("DIM_PERCENT", 0) + "%");
    }
}
