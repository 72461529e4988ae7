package app.listeners;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.billing.AppUtils;
import com.ranjeets.edgeanime.R;
import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Toggles the AOD setting, refreshes the mode summary, updates the label
 * text and logs the mode selection.
 */
public class AodOverlaySwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;
    public final TextView valueHint;

    public AodOverlaySwitchListener(SettingsActivity activity, TextView valueHint) {
        this.activity = activity;
        this.valueHint = valueHint;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before syncVisualizer so it reads the new state.
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "SHOW_AOD", isChecked);
        SettingsActivity.syncVisualizer(activity);
        // Label follows the switch: the mode-on text when enabled, the AOD description when
        // disabled.
        valueHint.setText(activity.getString(isChecked ? R.string.mode_on_sub_label : R.string.aod_desc_sub_label));
        // Logged on both transitions, after the preference is saved.
        AppUtils.logModeSelection(activity.appContext);
    }
}
