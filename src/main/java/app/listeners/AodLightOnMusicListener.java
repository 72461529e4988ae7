/*
 * Saves the compound button's state as the AOD_LIGHT_ON_MUSIC boolean in the activity's shared
 * preferences on every change.
 */
package app.listeners;

import android.widget.CompoundButton;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.AODSettingsActivity;

/**
 * Toggles the "Light on Music" AOD setting.
 */
public class AodLightOnMusicListener implements CompoundButton.OnCheckedChangeListener {

    public final AODSettingsActivity aodActivity;

    public AodLightOnMusicListener(AODSettingsActivity activity) {
        this.aodActivity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // aodActivity.prefs must already be set when the button changes, or this line throws.
        CurveHelper.putBoolean(aodActivity.prefs.sharedPreferences, "AOD_LIGHT_ON_MUSIC", isChecked);
    }
}
