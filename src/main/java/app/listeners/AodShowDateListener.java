/*
 * Saves the compound button's state as the AOD_SHOW_DATE boolean in the activity's shared
 * preferences on every change.
 */
package app.listeners;

import android.widget.CompoundButton;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

/**
 * Toggles the "Show Date" AOD setting.
 */
public class AodShowDateListener implements CompoundButton.OnCheckedChangeListener {

    public final AODSettingsActivity aodActivity;

    public AodShowDateListener(AODSettingsActivity activity) {
        this.aodActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // aodActivity.prefs must already be set when the button changes, or this line throws.
        CurveHelper.putBoolean(aodActivity.prefs.sharedPreferences, "AOD_SHOW_DATE", isChecked);
    }
}
