/*
 * Lets a tap on a whole row flip its switch.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Toggles a switch on row container click.
 */
public class SwitchToggleClickListener implements View.OnClickListener {

    public final SwitchCompat switchView;

    public SwitchToggleClickListener(SettingsActivity activity, SwitchCompat sw) {
        this.switchView = sw;
    }

    @Override
    public void onClick(View v) {
        // toggle goes through setChecked, so the switch's checked-change listener runs just as for
        // a direct tap.
        switchView.toggle();
    }
}
