/*
 * Lets a click on a row flip the switch it holds.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.AODSettingsActivity;

/**
 * Toggles a switch when its row is clicked.
 */
public class AodSwitchClickListener2 implements View.OnClickListener {

    public final SwitchCompat switchView;

    public AodSwitchClickListener2(AODSettingsActivity activity, SwitchCompat switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        // toggle goes through setChecked, so the switch's checked-change listener runs just as for
        // a direct tap.
        switchView.toggle();
    }
}
