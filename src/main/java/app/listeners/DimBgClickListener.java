/*
 * Handles a click on the dim-background row. When the switch is off, the click turns it on. When
 * it is already on, the click opens DimBgActivity, so the first click enables the option and later
 * clicks open its settings.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.pelmetec.muvizedge.activity.DimBgActivity;
import com.pelmetec.muvizedge.activity.OverlaySettingsActivity;

public class DimBgClickListener implements View.OnClickListener {
    public final OverlaySettingsActivity activity;
    public final SwitchCompat switchCompat;

    public DimBgClickListener(OverlaySettingsActivity activity, SwitchCompat switchCompat) {
        this.activity = activity;
        this.switchCompat = switchCompat;
    }

    @Override
    public void onClick(View view) {
        // The switch state is checked before acting, so a click on an unchecked switch only checks
        // it and opens nothing.
        if (switchCompat.isChecked()) {
            Intent intent = new Intent(this.activity.appContext, DimBgActivity.class);
            activity.startActivity(intent);
        } else switchCompat.setChecked(true);
    }
}
