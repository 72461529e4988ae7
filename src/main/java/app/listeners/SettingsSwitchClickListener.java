/*
 * Handles a click on the overlay settings row. When the switch is off, the click only turns it on.
 * When the switch is already on, the click opens OverlaySettingsActivity, so the first click
 * enables the feature and later clicks open its settings.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;
import com.pelmetec.muvizedge.activity.SettingsActivity;

public class SettingsSwitchClickListener implements View.OnClickListener {

    public final SettingsActivity settingsActivity;
    public final SwitchCompat switchCompat;

    public SettingsSwitchClickListener(SettingsActivity activity, SwitchCompat switchCompat) {
        this.settingsActivity = activity;
        this.switchCompat = switchCompat;
    }

    @Override
    public void onClick(View view) {
        // The switch state is read before acting, so opening the screen requires the option to be
        // on already.
        if (switchCompat.isChecked()) {
            Intent intent = new Intent(settingsActivity.appContext, OverlaySettingsActivity.class);
            settingsActivity.startActivity(intent);
        } else switchCompat.setChecked(true);
    }
}
