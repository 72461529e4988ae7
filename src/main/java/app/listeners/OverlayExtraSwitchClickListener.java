/*
 * Flips the given SwitchCompat whenever the view this listener is attached to is clicked; toggle()
 * sets the opposite checked state, so the switch's own checked-change listener runs.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

public class OverlayExtraSwitchClickListener implements View.OnClickListener {
    public final SwitchCompat toggle;

    public OverlayExtraSwitchClickListener(OverlaySettingsActivity activity, SwitchCompat toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View v) {
        toggle.toggle();
    }
}
