/*
 * Forwards a click to the given SwitchCompat by toggling it, so tapping the view this listener is
 * set on flips the switch and fires its checked-change listener.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.AODSettingsActivity;

public class AodSwitchClickListener implements View.OnClickListener {
    public final SwitchCompat toggle;

    public AodSwitchClickListener(AODSettingsActivity activity, SwitchCompat toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        toggle.toggle();
    }
}
