/*
 * Writes the checked state of a compound button to the HIDE_ON_LANDSCAPE boolean through
 * CurveHelper.putBoolean and the overlay settings activity's shared preferences, each time the
 * button changes state.
 */
package app.listeners;

import android.widget.CompoundButton;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

public class OverlayLandscapeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettingsActivity activity;

    public OverlayLandscapeCheckListener(OverlaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "HIDE_ON_LANDSCAPE", isChecked);
    }
}
