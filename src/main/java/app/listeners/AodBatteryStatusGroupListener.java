/*
 * Turns a selection in a single-select toggle group into a stored integer: the checked
 * LabelToggle's tag is parsed and passed to CurveHelper.putInt under AOD_BATTERY_STATUS.
 */
package app.listeners;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodBatteryStatusGroupListener implements SingleSelectToggleGroup.OnCheckedChangeListener {
    public final AODSettingsActivity activity;

    public AodBatteryStatusGroupListener(AODSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
        LabelToggle labelToggle = group.findViewById(checkedId);
        if (labelToggle != null) {
            // The tag must be a String of digits, so a tag of "2" stores 2; any other tag throws.
            int id = Integer.parseInt((String) labelToggle.getTag());
            CurveHelper.putInt(activity.prefs.sharedPreferences, "AOD_BATTERY_STATUS", id);
        }
    }
}
