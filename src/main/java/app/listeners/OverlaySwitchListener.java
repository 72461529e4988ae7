package app.listeners;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.billing.AppUtils;
import common.util.CurveHelper;
import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Toggles the top-level overlay setting, refreshes the mode summary, updates
 * the label text and sends the matching overlay action.
 */
public class OverlaySwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;
    public final TextView valueHint;

    public OverlaySwitchListener(SettingsActivity activity, TextView valueHint) {
        this.activity = activity;
        this.valueHint = valueHint;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved before syncVisualizer so it reads the new state.
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "SHOW_OVERLAY", isChecked);
        SettingsActivity.syncVisualizer(activity);

        int action;
        if (isChecked) {
            valueHint.setText(activity.getString(R.string.mode_on_sub_label));
            // Enabling sends action 6 and disabling sends action 7 through AppUtils.sendAction,
            // each time after the label is updated.
            action = 6;
        } else {
            valueHint.setText(activity.getString(R.string.overlay_desc_sub_label));
            action = 7;
        }
        AppUtils.sendAction(activity.appContext, action);
        // Logged on both transitions, after the preference is saved and the action sent.
        AppUtils.logModeSelection(activity.appContext);
    }
}
