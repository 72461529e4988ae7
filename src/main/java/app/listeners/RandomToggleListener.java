/*
 * Saves the inverse of the switch as TURN_OFF_RANDOM, resets DONT_SHOW_RANDOM to false on every
 * change, and shows the subtext only while the switch is on.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.util.CurveHelper;
import com.pelmetec.muvizedge.activity.SettingsActivity;

/**
 * Saves the random setting and shows or hides the related text view.
 */
public class RandomToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsActivity activity;
    public final TextView subtext;

    public RandomToggleListener(SettingsActivity activity, TextView subtext) {
        this.activity = activity;
        this.subtext = subtext;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "DONT_SHOW_RANDOM", false);
        // The key is negated: checked saves false and unchecked saves true.
        CurveHelper.putBoolean(activity.prefs.sharedPreferences, "TURN_OFF_RANDOM", !isChecked);
        // GONE, unlike INVISIBLE, also frees the subtext's space in the layout.
        subtext.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
