/*
 * Mirrors the checked state of a compound button into the HIDE_ON_FULLSCREEN boolean, written
 * through CurveHelper.putBoolean into the overlay settings activity's shared preferences each time
 * the state changes.
 */
package app.listeners;

import android.widget.CompoundButton;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

public class OverlayFullscreenCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlaySettingsActivity activity;

    public OverlayFullscreenCheckListener(OverlaySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "HIDE_ON_FULLSCREEN", isChecked);
    }
}
