/*
 * Lets a whole settings row act on its switch, so each click on the row flips the switch exactly
 * once.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Toggles a switch when its parent container is clicked.
 */
public class RandomModeRowClickListener implements View.OnClickListener {

    /**
     * The switch this row drives; it is fixed at construction.
     */
    public final SwitchCompat switchCompat;

    public RandomModeRowClickListener(SettingsActivity activity, SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    @Override
    public void onClick(View v) {
        // Toggling fires the switch's change listener, so clicking the container acts like tapping
        // the switch.
        switchCompat.toggle();
    }
}
