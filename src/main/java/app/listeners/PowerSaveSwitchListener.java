/*
 * On every change of the power-save switch, saves its state under "HIDE_ON_POWER_SAVE" in the
 * settings activity's shared preferences.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.pelmetec.muvizedge.activity.SettingsActivity;

import common.util.CurveHelper;

public class PowerSaveSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity settingsActivity;

    public PowerSaveSwitchListener(SettingsActivity activity) {
        this.settingsActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        CurveHelper.putBoolean(settingsActivity.prefs.sharedPreferences, "HIDE_ON_POWER_SAVE", checked);
    }
}
