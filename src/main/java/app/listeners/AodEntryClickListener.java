package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.AODSettingsActivity;
import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Opens the AOD settings activity when the row is tapped while AOD is enabled.
 */
public class AodEntryClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final SwitchCompat switchView;

    public AodEntryClickListener(SettingsActivity activity, SwitchCompat switchView) {
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        // The first tap on a disabled row only enables it. The settings screen opens on a later
        // tap.
        if (switchView.isChecked()) {
            activity.startActivity(new Intent(activity.appContext, AODSettingsActivity.class));
        } else {
            // If disabled, enable it first
            switchView.setChecked(true);
        }
    }
}
